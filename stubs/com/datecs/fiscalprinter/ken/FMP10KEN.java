/*
 * Stand-in for the Datecs fiscal printer SDK (com.datecs.fiscalprinter.ken), which no registry
 * serves. Every command is written as a line to target/printer-out/datecs-fmp10ken.txt (see
 * FiscalDeviceStandIn); nothing is sent to a device.
 */
package com.datecs.fiscalprinter.ken;

import com.datecs.fiscalprinter.FiscalDeviceStandIn;
import com.datecs.fiscalprinter.FiscalPrinterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FMP10KEN extends FiscalDeviceStandIn {

    public FMP10KEN(InputStream in, OutputStream out) {
        super("datecs-fmp10ken", in, out);
    }

    public void openFiscalCheckWithDefaultValues() throws IOException, FiscalPrinterException {
        send("openFiscalCheckWithDefaultValues");
    }

    public void command51Variant0Version2(String a) throws IOException, FiscalPrinterException {
        send("command51Variant0Version2", a);
    }
}
