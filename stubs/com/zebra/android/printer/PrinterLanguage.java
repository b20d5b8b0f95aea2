/*
 * Stand-in for the Zebra printer SDK (com.zebra.android.printer), which no registry serves: the
 * printer command languages.
 */
package com.zebra.android.printer;

public enum PrinterLanguage {
    CPCL,
    ZPL
}
