/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.printer), which no registry serves: sends
 * commands to the printer.
 */
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnectionException;

public interface ToolsUtil {
    void sendCommand(String command) throws ZebraPrinterConnectionException;

    void reset() throws ZebraPrinterConnectionException;
}
