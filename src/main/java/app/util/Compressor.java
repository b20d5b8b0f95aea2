package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Compression for sync and files. compress(String)/decompress(byte[]) turn the text exchanged with
 * the sync server into GZIP bytes (sent as Base64) and back. compress() zips the files given to
 * the constructor into one zip file; extract(...) unpacks a zip file into a folder.
 */
public class Compressor {
    private static final int BUFFER = 8192;

    public String[] files;
    public String zipFile;
    public String destination;

    public Compressor() {
    }

    // files: full paths of the files to zip; zipFile: the zip to write.
    public Compressor(String[] files, String zipFile) {
        this.files = files;
        this.zipFile = zipFile;
    }

    // destination: the folder to extract into; zipFile: the zip to read.
    public Compressor(String destination, String[] files, String zipFile) {
        this.destination = destination;
        this.files = files;
        this.zipFile = zipFile;
    }

    public byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        gzip.close();
        return bytes.toByteArray();
    }

    public String decompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        copy(gzip, text);
        gzip.close();
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    // Zips the files, each under its own name; a missing file is skipped.
    public void compress() throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            for (String path : files) {
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    // Unpacks every entry of the zip into destination, keeping the entries' folders. With
    // overwrite false, files that already exist are kept. name is the zip's name for the log.
    public void extract(boolean overwrite, String name) throws IOException {
        File folder = new File(destination);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !overwrite) {
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target), BUFFER);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        FileLogger.logWithTag("Extracted " + name + " to " + destination, Compressor.class.getSimpleName());
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
