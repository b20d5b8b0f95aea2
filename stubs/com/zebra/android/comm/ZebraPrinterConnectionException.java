/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.comm), which no registry serves: the
 * checked exception of a printer connection.
 */
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception {
    public ZebraPrinterConnectionException(String message) {
        super(message);
    }

    public ZebraPrinterConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
