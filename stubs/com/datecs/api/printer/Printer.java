/*
 * Stand-in for the Datecs printer SDK (com.datecs.api.printer), which no registry serves. There is
 * no printer here: the tagged text is written as it is given (UTF-8) to
 * target/printer-out/datecs-printer.txt (standin.PrinterOutput; the system property printer.out
 * names another folder), and a paper feed as one newline. The streams are kept but not used.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.PrinterOutput;

public class Printer {

    private final InputStream in;
    private final OutputStream out;

    public Printer(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void reset() throws IOException {
    }

    public void printTaggedText(String text) throws IOException {
        PrinterOutput.write("datecs-printer", text);
    }

    public void feedPaper(int lines) throws IOException {
        PrinterOutput.write("datecs-printer", "\n");
    }

    public void flush() throws IOException {
    }
}
