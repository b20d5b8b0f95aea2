/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on a host JVM, so this
 * stand-in hands every call on to android.database.sqlite. The database password is accepted and not used:
 * the files are plain SQLite. Only the members the app calls are here.
 */
package net.sqlcipher;

/** Stand-in for net.sqlcipher.SQLException (see the file header). */
public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
