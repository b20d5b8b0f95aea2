/*
 * Stand-in for the Datecs fiscal printer SDK (com.datecs.fiscalprinter.tza), which no registry
 * serves. Every command is written as a line to target/printer-out/datecs-fmp10tza.txt (see
 * FiscalDeviceStandIn); nothing is sent to a device.
 */
package com.datecs.fiscalprinter.tza;

import com.datecs.fiscalprinter.FiscalDeviceStandIn;
import com.datecs.fiscalprinter.FiscalPrinterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FMP10TZA extends FiscalDeviceStandIn {

    public FMP10TZA(InputStream in, OutputStream out) {
        super("datecs-fmp10tza", in, out);
    }

    public void openFiscalCheck() throws IOException, FiscalPrinterException {
        send("openFiscalCheck");
    }

    public void cmd38v0b0() throws IOException, FiscalPrinterException {
        send("cmd38v0b0");
    }

    public void cmd48v0b0(String a, String b, String c) throws IOException, FiscalPrinterException {
        send("cmd48v0b0", a, b, c);
    }

    public void cmd49v0b1(String a, String b, String c, String d, String e, String f, String g)
            throws IOException, FiscalPrinterException {
        send("cmd49v0b1", a, b, c, d, e, f, g);
    }

    public void cmd49v0b2(String a, String b, String c, String d, String e, String f, String g)
            throws IOException, FiscalPrinterException {
        send("cmd49v0b2", a, b, c, d, e, f, g);
    }

    public void cmd51v0b2(String a, String b) throws IOException, FiscalPrinterException {
        send("cmd51v0b2", a, b);
    }

    public void cmd54v0b0(String text) throws IOException, FiscalPrinterException {
        send("cmd54v0b0", text);
    }

    public void cmd92v0b0(String a) throws IOException, FiscalPrinterException {
        send("cmd92v0b0", a);
    }
}
