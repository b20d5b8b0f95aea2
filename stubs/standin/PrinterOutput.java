/*
 * Part of the device stand-ins (not a real library): the one place where the printer stand-ins
 * (Zebra, Datecs, Rongta) put what they are sent, so that a run can read what was printed.
 * Each printer appends to <dir>/<printer>.txt, where <dir> is the system property "printer.out"
 * and defaults to target/printer-out under the working directory.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class PrinterOutput {

    private PrinterOutput() {
    }

    /** The file that the named printer writes to. */
    public static File fileFor(String printer) {
        File dir = new File(System.getProperty("printer.out", "target/printer-out"));
        return new File(dir, printer + ".txt");
    }

    /** Appends the bytes to the named printer's file. */
    public static synchronized void write(String printer, byte[] data) throws IOException {
        File file = fileFor(printer);
        File dir = file.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        }
    }

    /** Appends the text (UTF-8) to the named printer's file. */
    public static void write(String printer, String text) throws IOException {
        write(printer, text.getBytes(StandardCharsets.UTF_8));
    }
}
