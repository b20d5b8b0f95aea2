/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): its native library cannot load on a host JVM, so this
 * stand-in hands every call on to android.database.sqlite. The database password is accepted and not used.
 */
package net.sqlcipher.database;

/** Stand-in for net.sqlcipher.database.SQLiteStatement, handing on to android.database.sqlite.SQLiteStatement. */
public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        try {
            statement.bindString(index, value);
        } catch (android.database.SQLException | IllegalArgumentException e) {
            throw SQLiteException.of(e);
        }
    }

    public void bindLong(int index, long value) {
        try {
            statement.bindLong(index, value);
        } catch (android.database.SQLException | IllegalArgumentException e) {
            throw SQLiteException.of(e);
        }
    }

    public void bindDouble(int index, double value) {
        try {
            statement.bindDouble(index, value);
        } catch (android.database.SQLException | IllegalArgumentException e) {
            throw SQLiteException.of(e);
        }
    }

    public void bindNull(int index) {
        try {
            statement.bindNull(index);
        } catch (android.database.SQLException | IllegalArgumentException e) {
            throw SQLiteException.of(e);
        }
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw SQLiteException.of(e);
        }
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteException.of(e);
        }
    }

    public long simpleQueryForLong() {
        try {
            return statement.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw SQLiteException.of(e);
        }
    }

    public String simpleQueryForString() {
        try {
            return statement.simpleQueryForString();
        } catch (android.database.SQLException e) {
            throw SQLiteException.of(e);
        }
    }

    public void close() {
        statement.close();
    }
}
