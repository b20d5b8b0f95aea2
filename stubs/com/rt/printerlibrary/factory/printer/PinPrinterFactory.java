/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: makes a
 * pin (dot-matrix) printer.
 */
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

public class PinPrinterFactory {
    public RTPrinter create() {
        return new RTPrinter();
    }
}
