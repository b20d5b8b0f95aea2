/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on a host JVM, so this
 * stand-in hands every call on to android.database.sqlite. The database password is accepted and not used.
 */
package net.sqlcipher;

/** Stand-in for net.sqlcipher.Cursor: an android.database.Cursor. */
public interface Cursor extends android.database.Cursor {
}
