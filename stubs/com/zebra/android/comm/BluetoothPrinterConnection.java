/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.comm), which no registry serves. There is
 * no Zebra printer here: an open connection appends every byte written to it to the file
 * standin.PrinterOutput.fileFor("zebra") (target/printer-out/zebra.txt unless the system property
 * printer.out names another folder). Writing to a connection that is not open fails, as on a
 * device.
 */
package com.zebra.android.comm;

import java.io.IOException;

import standin.PrinterOutput;

public class BluetoothPrinterConnection implements ZebraPrinterConnection {

    private final String macAddress;
    private boolean open;

    public BluetoothPrinterConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ZebraPrinterConnectionException {
        if (macAddress == null || macAddress.trim().isEmpty()) {
            throw new ZebraPrinterConnectionException("No printer address");
        }
        open = true;
    }

    @Override
    public void close() throws ZebraPrinterConnectionException {
        open = false;
    }

    @Override
    public boolean isConnected() {
        return open;
    }

    @Override
    public void write(byte[] data) throws ZebraPrinterConnectionException {
        if (!open) {
            throw new ZebraPrinterConnectionException("Connection to " + macAddress + " is not open");
        }
        try {
            PrinterOutput.write("zebra", data);
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException("Write to " + macAddress + " failed", e);
        }
    }
}
