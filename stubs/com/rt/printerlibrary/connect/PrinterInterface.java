/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: the link
 * to a printer, holding its settings.
 */
package com.rt.printerlibrary.connect;

public class PrinterInterface {
    private Object configObject;

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }
}
