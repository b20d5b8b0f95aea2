/*
 * Stand-in for the Datecs fiscal printer SDK (com.datecs.fiscalprinter), which no registry
 * serves: the error a fiscal printer reports. It is unchecked here because the app catches it
 * around tasks whose execute() declares no exception (BluetoothPrinter3, ZwdBluetoothPrinter).
 */
package com.datecs.fiscalprinter;

public class FiscalPrinterException extends RuntimeException {
    public FiscalPrinterException(String message) {
        super(message);
    }
}
