/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves. There is
 * no printer here: once connected, every message is appended as it is (raw bytes) to
 * target/printer-out/rongta.txt (standin.PrinterOutput; the system property printer.out names
 * another folder). Connecting needs a link with a Bluetooth device; writing while not connected
 * is dropped, as the asynchronous write of the SDK does not report to its caller.
 */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;

import java.io.IOException;

import standin.PrinterOutput;

public class RTPrinter {

    private PrinterInterface printerInterface;
    private boolean connected;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public void connect(BluetoothEdrConfigBean config) throws Exception {
        if (printerInterface == null) {
            throw new IllegalStateException("No printer interface set");
        }
        if (config == null || config.bluetoothDevice == null) {
            throw new IOException("No Bluetooth device to connect to");
        }
        connected = true;
    }

    public void writeMsgAsync(byte[] message) {
        if (!connected) {
            return;
        }
        try {
            PrinterOutput.write("rongta", message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disConnect() {
        connected = false;
    }
}
