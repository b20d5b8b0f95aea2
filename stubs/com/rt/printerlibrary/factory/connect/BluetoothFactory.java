/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: makes a
 * classic-Bluetooth printer link.
 */
package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PrinterInterface;

public class BluetoothFactory {
    public PrinterInterface create() {
        return new PrinterInterface();
    }
}
