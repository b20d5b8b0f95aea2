// Part of the sync server stand-in: builds the route database that the full download hands to the device
// (schema.sql, queries.sql and data.sql of src/main/assets/db) and zips it as XnappSync.processFullDownload
// expects (one entry XnappPresalesDB.s3db, extracted into the device's Common folder).
package syncserver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RouteDbBuilder {

    public static final String DB_ENTRY = "XnappPresalesDB.s3db";
    static final String[] SCRIPTS = {"schema.sql", "queries.sql", "data.sql"};

    /** The folder with the scripts: -Droutedb.dir, else src/main/assets/db under the working dir or a parent. */
    static File sqlDir() {
        String dir = System.getProperty("routedb.dir");
        if (dir != null) return new File(dir);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "src/main/assets/db");
            if (new File(f, "schema.sql").isFile()) return f;
        }
        throw new IllegalStateException("src/main/assets/db not found");
    }

    public static File build(File dbFile) throws Exception {
        return build(dbFile, sqlDir());
    }

    public static File build(File dbFile, File sqlDir) throws Exception {
        if (dbFile.getParentFile() != null) dbFile.getParentFile().mkdirs();
        // Built beside the file and moved into place in one step, so a connection still open on the old file (a
        // background thread of the app) never meets the new file's journal half-way.
        File building = new File(dbFile.getPath() + ".building");
        Files.deleteIfExists(building.toPath());
        // The driver is called directly: under Robolectric's class loader DriverManager does not find it.
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + building.getAbsolutePath(), new java.util.Properties());
             Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            for (String script : SCRIPTS)
                for (String sql : split(new String(Files.readAllBytes(new File(sqlDir, script).toPath()), StandardCharsets.UTF_8)))
                    st.executeUpdate(sql);
            c.commit();
        }
        Files.move(building.toPath(), dbFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        return dbFile;
    }

    /** Splits a script at the semicolons outside quotes, leaving out the -- comments. */
    static java.util.List<String> split(String script) {
        java.util.List<String> out = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < script.length(); i++) {
            char ch = script.charAt(i);
            if (!quoted && ch == '-' && script.startsWith("--", i)) {
                while (i < script.length() && script.charAt(i) != '\n') i++;
                continue;
            }
            if (ch == '\'') quoted = !quoted;
            if (!quoted && ch == ';') {
                if (cur.toString().trim().length() > 0) out.add(cur.toString().trim());
                cur.setLength(0);
            } else cur.append(ch);
        }
        if (cur.toString().trim().length() > 0) out.add(cur.toString().trim());
        return out;
    }

    public static File zip(File dbFile, File zipFile) throws Exception {
        if (zipFile.getParentFile() != null) zipFile.getParentFile().mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zos.putNextEntry(new ZipEntry(DB_ENTRY));
            Files.copy(dbFile.toPath(), zos);
            zos.closeEntry();
        }
        return zipFile;
    }
}
