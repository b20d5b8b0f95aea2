/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: makes an
 * ESC/POS command builder.
 */
package com.rt.printerlibrary.cmd;

public class EscFactory {
    public Cmd create() {
        return new Cmd();
    }
}
