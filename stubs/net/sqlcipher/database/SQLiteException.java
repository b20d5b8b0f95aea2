/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on a host JVM, so this
 * stand-in hands every call on to android.database.sqlite. The database password is accepted and not used.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/** Stand-in for net.sqlcipher.database.SQLiteException; android.database.sqlite errors are turned into it. */
public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }

    static SQLiteException of(RuntimeException e) {
        return new SQLiteException(e.getMessage(), e);
    }
}
