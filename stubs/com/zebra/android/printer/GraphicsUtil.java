/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.printer), which no registry serves: prints
 * an image file.
 */
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnectionException;

public interface GraphicsUtil {
    void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat)
            throws ZebraPrinterConnectionException;
}
