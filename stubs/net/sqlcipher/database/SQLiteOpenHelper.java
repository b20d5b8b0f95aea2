/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on a host JVM, so this
 * stand-in hands every call on to android.database.sqlite. The database password is accepted and not used:
 * the files are plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper: opens (or creates) the file, runs onCreate on a new file
 * and onUpgrade when the version stored in the file is lower than the helper's.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private File file() {
        File f = new File(name);
        if (!f.isAbsolute() && context != null)
            f = context.getDatabasePath(name);
        return f;
    }

    /** The password is accepted and not used (see the file header). */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen())
            return database;
        File f = file();
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        SQLiteDatabase db;
        try {
            db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(f, null));
        } catch (android.database.SQLException e) {
            throw SQLiteException.of(e);
        }
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0)
                    onCreate(db);
                else
                    onUpgrade(db, current, version);
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public synchronized void close() {
        if (database != null && database.isOpen())
            database.close();
        database = null;
    }
}
