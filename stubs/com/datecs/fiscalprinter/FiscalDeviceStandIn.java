/*
 * Part of the stand-in for the Datecs fiscal printer SDK (not a real class of it): what the two
 * fiscal printer stand-ins share. There is no fiscal printer here: each command is written as one
 * line, its name and its arguments separated by tabs, to the printer's file under
 * standin.PrinterOutput (target/printer-out/<printer>.txt unless the system property printer.out
 * names another folder). The socket streams handed over are kept but not used, and the printer
 * answers nothing. A command on a closed printer fails with an IOException.
 */
package com.datecs.fiscalprinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.PrinterOutput;

public abstract class FiscalDeviceStandIn {

    private final String name;
    protected final InputStream in;
    protected final OutputStream out;
    private boolean closed;

    protected FiscalDeviceStandIn(String name, InputStream in, OutputStream out) {
        this.name = name;
        this.in = in;
        this.out = out;
    }

    protected final void send(String command, Object... args) throws IOException {
        if (closed) {
            throw new IOException(name + " is closed");
        }
        StringBuilder line = new StringBuilder(command);
        for (Object arg : args) {
            line.append('\t').append(arg);
        }
        PrinterOutput.write(name, line.append('\n').toString());
    }

    public void close() {
        closed = true;
    }

    public void checkAndResolve() throws IOException, FiscalPrinterException {
        send("checkAndResolve");
    }

    public void customCommand(int command, String data) throws IOException, FiscalPrinterException {
        send("customCommand", command, data);
    }

    public void totalInCash() throws IOException, FiscalPrinterException {
        send("totalInCash");
    }

    public void closeFiscalCheck() throws IOException, FiscalPrinterException {
        send("closeFiscalCheck");
    }
}
