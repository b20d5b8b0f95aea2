/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.printer), which no registry serves: gives
 * the printer for a connection. Without a language the stand-in takes ZPL (a real printer would be
 * asked).
 */
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.internal.ZebraPrinterZpl;

public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(ZebraPrinterConnection connection) throws ZebraPrinterConnectionException {
        return getInstance(PrinterLanguage.ZPL, connection);
    }

    public static ZebraPrinter getInstance(PrinterLanguage language, ZebraPrinterConnection connection)
            throws ZebraPrinterConnectionException {
        return new ZebraPrinterZpl(connection, language);
    }
}
