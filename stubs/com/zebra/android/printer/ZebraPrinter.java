/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.printer), which no registry serves: a
 * printer reached through a connection.
 */
package com.zebra.android.printer;

public interface ZebraPrinter {
    ToolsUtil getToolsUtil();

    GraphicsUtil getGraphicsUtil();
}
