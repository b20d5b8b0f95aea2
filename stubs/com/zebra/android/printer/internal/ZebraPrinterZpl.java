/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.printer.internal), which no registry
 * serves. Commands go to the connection as UTF-8 bytes, so they land where the connection writes
 * (see com.zebra.android.comm.BluetoothPrinterConnection). An image is not rendered: a line naming
 * the image file and its placement is written instead, and a reset is written as a "[reset]" line.
 */
package com.zebra.android.printer.internal;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.GraphicsUtil;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ToolsUtil;
import com.zebra.android.printer.ZebraPrinter;

import java.nio.charset.StandardCharsets;

public class ZebraPrinterZpl implements ZebraPrinter {

    private final ZebraPrinterConnection connection;
    private final PrinterLanguage language;

    public ZebraPrinterZpl(ZebraPrinterConnection connection) {
        this(connection, PrinterLanguage.ZPL);
    }

    public ZebraPrinterZpl(ZebraPrinterConnection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    private void send(String text) throws ZebraPrinterConnectionException {
        connection.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ToolsUtil getToolsUtil() {
        return new ToolsUtil() {
            @Override
            public void sendCommand(String command) throws ZebraPrinterConnectionException {
                send(command);
            }

            @Override
            public void reset() throws ZebraPrinterConnectionException {
                send("\n[reset]\n");
            }
        };
    }

    @Override
    public GraphicsUtil getGraphicsUtil() {
        return new GraphicsUtil() {
            @Override
            public void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat)
                    throws ZebraPrinterConnectionException {
                if (!new java.io.File(imageFilePath).isFile()) {
                    throw new ZebraPrinterConnectionException("Image not found: " + imageFilePath);
                }
                send("\n[image " + language + " " + imageFilePath + " at " + x + "," + y + " size " + width + "x" + height + "]\n");
            }
        };
    }
}
