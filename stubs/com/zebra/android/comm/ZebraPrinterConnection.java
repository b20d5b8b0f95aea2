/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.comm), which no registry serves: a
 * connection to a printer that is opened, written to and closed.
 */
package com.zebra.android.comm;

public interface ZebraPrinterConnection {
    void open() throws ZebraPrinterConnectionException;

    void close() throws ZebraPrinterConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ZebraPrinterConnectionException;
}
