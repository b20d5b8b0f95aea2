package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Takes one file out of a downloaded zip (the route database or the real-time sync file) and
 * writes it under its own name into the destination folder, replacing an older copy. A leading
 * "/" in the entry name is ignored. A zip without that entry throws FileNotFoundException.
 */
public class ZipExtractor {
    public String zipFile;
    public String entryName;
    public String destination;

    public ZipExtractor(String zipFile, String entryName, String destination) {
        this.zipFile = zipFile;
        this.entryName = entryName;
        this.destination = destination;
    }

    public void extract() throws IOException {
        String wanted = entryName.startsWith("/") ? entryName.substring(1) : entryName;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                String baseName = name.substring(name.lastIndexOf('/') + 1);
                if (entry.isDirectory() || !(name.equals(wanted) || baseName.equals(wanted))) {
                    continue;
                }
                File folder = new File(destination);
                if (!folder.isDirectory()) {
                    folder.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(folder, baseName)));
                try {
                    Compressor.copy(in, out);
                } finally {
                    out.close();
                }
                return;
            }
        } finally {
            in.close();
        }
        throw new FileNotFoundException(wanted + " not found in " + zipFile);
    }
}
