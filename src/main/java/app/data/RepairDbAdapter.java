/*
 * Wraps a separate SQLCipher-encrypted SQLite file in the Repair folder under the base directory.
 * The constructor loads the native libraries and builds the helper. openDatabase must then set the
 * database field before any query, and closeDatabase or close releases it through the helper.
 * Opening tries a key derived from the Firebase instance token and falls back to two fixed keys,
 * re-keying to the derived key when a fallback opens. Failed reads are retried up to
 * AppConfig.loadSheetMode times and end with -1, null or "". decryptRepairDbToFile exports the
 * whole contents to a separate file through an attached database.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.CryptoUtil;
import app.util.FileLogger;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class RepairDbAdapter {
    public Context context;
    public DatabaseHelper helper;
    /**
     * Stays null until openDatabase succeeds, so every method that uses it fails with
     * NullPointerException before then.
     */
    public SQLiteDatabase database;

    public RepairDbAdapter(Context context) {
        // The native SQLCipher libraries must be loaded before the helper opens any database.
        SQLiteDatabase.loadLibs(context);
        this.context = context;
        String dbName = "XnappPresalesDB_Repair.s3db";
        // Version 1 is passed, so the helper calls onCreate for a new file and onUpgrade only for
        // a file stored at a lower version.
        helper = new DatabaseHelper(this.context, AppConstants.baseDir + "/Repair/" + "/" + dbName,
                null, 1);
    }


    // Executes all queries in a single transaction
    public int executeQueries(String query[]) {
        try {
            // All statements run in one transaction; for example, if the second of three fails,
            // the transaction ends without being marked successful, the first is rolled back, the
            // third never runs, and -1 is returned.
            database.beginTransaction();
            for (String aQuery : query) {
                try {
                    database.execSQL(aQuery);
                } catch (SQLException e) {
                    database.endTransaction();
                    FileLogger.writeTaggedLog("executeDbLogQueries - " + e.toString(), getClass().getSimpleName(), 5, "REPAIR");
                    return -1;
                }
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            FileLogger.writeTaggedLog("executeDbLogQueries", getClass().getSimpleName(), 5, "REPAIR");
            return 1;
        } catch (SQLException e) {
            FileLogger.writeTaggedLog("executeDbLogQueries - " + e.toString(), getClass().getSimpleName(), 5, "REPAIR");
            return -1;
        } finally {
            // The helper is closed after every call, success or failure, so openDatabase must run
            // again before the next use of the database.
            helper.close();
        }
    }



    public Cursor queryRecords(String query, String[] params) {
        try {
            return database.rawQuery(query, params);
        } catch (SQLiteException e) {
            FileLogger.logWithTag("Exception in getRecordsWithRawQuery " + e.getMessage() + query, "RepairDBAdapter");
            // Retry the query up to the configured number of times
            for (int i = 0; i < AppConfig.loadSheetMode; i++) {
                try {
                    return database.rawQuery(query, params);

                } catch (SQLException e1) {
                    FileLogger.logWithTag("Exception in getRecordsWithRawQuery " + e.getMessage() + query, "RepairDBAdapter");
                }
            }
            return null;
        }
    }


    /**
     * Close the database helper
     */
    public void closeDatabase() {
        try {
            helper.close();
            FileLogger.logWithTag("closed", "RepairDBAdapter");
        } catch (Exception e) {
            FileLogger.logException("close", e, "RepairDBAdapter");
        }

    }

    /**
     * Change SQLCipher database Password
     *
     * @param passPhrase the new passphrase
     */
    public void changePassphrase(String passPhrase) {
        try {
            database.rawExecSQL("PRAGMA rekey = '" + passPhrase + "'");
        } catch (Exception e) {
            FileLogger.logException("Exception in ChangePassPhrase ", e, "XnappPreSalesDBAdapter");
        }
    }


    public int getRouteKey() {
        // Returns the RouteKey of the first row, or -1 when the table is empty or every attempt
        // fails; the cursor is closed before returning.
        int routekey = -1;
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT RouteKey FROM RtRouteControl", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    routekey = cursor.getInt(cursor.getColumnIndex("RouteKey"));
                }
                cursor.close();
            }
            return routekey;
        } catch (Exception e) {
            FileLogger.logException("getRouteKey", e, RepairDbAdapter.class.getSimpleName());
            // Retries the same read up to loadSheetMode times and returns after the first attempt
            // that does not throw.
            for (int i = 0; i < AppConfig.loadSheetMode; i++) {
                try {
                    cursor = database.rawQuery("SELECT RouteKey FROM RtRouteControl", null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            routekey = cursor.getInt(cursor.getColumnIndex("RouteKey"));
                        }
                        cursor.close();
                    }
                    return routekey;

                } catch (SQLException e1) {
                    FileLogger.logException("getRouteKey", e, RepairDbAdapter.class.getSimpleName());
                }
            }

            return routekey;
        }

    }

    public void decryptRepairDb(String plainTextPath) {
        try {
            // sqlcipher_export copies the schema and data of the main database into the attached
            // one. The DETACH runs in finally so the attachment is removed even if the export
            // fails.
            database.rawExecSQL(String.format("ATTACH DATABASE '%s' as plaintext KEY '';", plainTextPath));
            try {
                database.rawExecSQL("SELECT sqlcipher_export('plaintext');");
            } finally {
                database.rawExecSQL("DETACH DATABASE plaintext;");
            }
        } catch (Exception e) {
            FileLogger.logException("decryptRepairDB", e, "XnappPreSalesDBAdapter");
        }
    }

    public String decryptRepairDbToFile(String plainTextPath) {
        try {
            File file = new File(AppConstants.baseDir + "/UploadLogs/Repair/");
            // Creates the UploadLogs/Repair folder, which need not be the folder of plainTextPath.
            if (!file.isDirectory() && !file.exists()) {
                file.mkdirs();
            }
            File dbFile = new File(plainTextPath);
            if (dbFile.exists()) {
                // An existing target file is deleted first, so the export writes into a freshly
                // attached file.
                dbFile.delete();
            }
            openDatabase();
            decryptRepairDb(plainTextPath);
            // The path is returned even if the export failed, because decryptRepairDb logs and
            // swallows its errors; "" is returned only when an exception escapes here. The
            // database is left open.
            return dbFile.getAbsolutePath();
        } catch (Exception e) {
            FileLogger.logException("decryptRepairDB", e, "XnappPreSalesDBAdapter");
        }
        return "";
    }


    /**
     * Open the database with the app instance key, falling back to the
     * default keys and re-keying to the app instance key when one exists.
     */
    public void openDatabase() {
        try {
            String key = "";
            // Without a token the key stays empty and the fixed-key branch runs instead.
            if (FirebaseInstanceId.getInstance().getToken() != null)
                // Derive the key from a hash of the instance token
                key = CryptoUtil.computeMd5Hash(FirebaseInstanceId.getInstance()
                        .getToken().getBytes());
            if (!key.isEmpty()) {
                try {
                    // Attempts run in order: the derived key, then the first fixed key, then the
                    // second. If all fail, the field keeps its previous value and "DB opened" is
                    // still logged.
                    database = helper.getWritableDatabase(key);
                } catch (SQLiteException e) {
                    FileLogger.logWithTag("Exception in DB Open with AppInstance Key " + e, "XnappPreSalesDBAdapter");
                    try {
                        database = helper.getWritableDatabase("DEFAULT_DB_KEY_PLACEHOLDER");
                        // Re-keying after a fallback opens means the next open succeeds with the
                        // derived key on the first try.
                        changePassphrase(key);
                    } catch (SQLiteException e1) {
                        FileLogger.logWithTag("Exception in DB Open with Default Key " + e1, "XnappPreSalesDBAdapter");
                        try {
                            database = helper.getWritableDatabase("LEGACY_DB_KEY_PLACEHOLDER");
                            changePassphrase(key);
                        } catch (SQLiteException e2) {
                            FileLogger.logWithTag("Exception in DB Open with Legacy Default Key " + e2, "XnappPreSalesDBAdapter");
                        }
                    }
                }
            } else {
                try {
                    // With no token there is nothing to re-key to, so the file stays on whichever
                    // fixed key opened it.
                    database = helper.getWritableDatabase("DEFAULT_DB_KEY_PLACEHOLDER");
                } catch (SQLiteException e1) {
                    FileLogger.logWithTag("Exception in DB Open with Default Key with empty App instance key " + e1, "XnappPreSalesDBAdapter");
                    try {
                        database = helper.getWritableDatabase("LEGACY_DB_KEY_PLACEHOLDER");
                    } catch (SQLiteException e2) {
                        FileLogger.logWithTag("Exception in DB Open with Legacy Default Key with empty App instance key " + e2, "XnappPreSalesDBAdapter");
                    }
                }
            }
            FileLogger.logWithTag("DB opened", "RepairDBAdapter");
        } catch (SQLiteException e) {
            FileLogger.logWithTag("Exception in DB open " + e.getMessage(), "RepairDBAdapter");
        }
    }

    /**
     * Get the SQL statement stored under the given query name
     *
     * @param name the query name
     * @return the stored SQL, or an empty string if it could not be read
     */
    public String getQuery(String name) {
        String queryString = "";
        try {
            // LIKE makes % and _ in the name act as wildcards, and the first matching row supplies
            // the SQL text.
            String sql = "SELECT QuerySql FROM RtCoreSql WHERE QueryName LIKE ?";
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                // A null name is bound as the text "null".
                statement.bindString(1, String.valueOf(name));
                queryString = statement.simpleQueryForString();
            } finally {
                statement.close();
            }
            FileLogger.writeTaggedLog("getQuery", getClass().getSimpleName(), 5, "REPAIR");
            return queryString;
        } catch (Exception e) {
            FileLogger.logException("getQuery", e, "XnappPreSalesRepairDBAdapter");
            // If the lookup throws, the same lookup is repeated up to loadSheetMode times; if
            // every attempt fails, "" is returned.
            for (int i = 0; i < AppConfig.loadSheetMode; i++) {
                try {
                    String sql = "SELECT QuerySql FROM RtCoreSql WHERE QueryName LIKE ?";
                    SQLiteStatement stmt = database.compileStatement(sql);
                    try {
                        stmt.bindString(1, String.valueOf(name));
                        queryString = stmt.simpleQueryForString();
                    } finally {
                        stmt.close();
                    }
                    FileLogger.writeTaggedLog("getQuery", getClass().getSimpleName(), 5, "REPAIR");
                    return queryString;
                } catch (SQLException e1) {
                    FileLogger.logException("getQuery", e, "XnappPreSalesRepairDBAdapter");
                }
            }
            return queryString;
        }

    }


    /**
     * The callbacks only write log entries; this helper creates no tables and changes no schema.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            try {
                FileLogger.logWithTag("Creating new database", "Repair");
                FileLogger.logWithTag("DB created", "Repair");
            } catch (Exception e) {
                FileLogger.logWithTag("Exception in onCreate " + e.getMessage(), "Repair");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.w("GeoCodeDBAdapter", "Upgrading Version");
            try {
                FileLogger.logWithTag("DB upgraded", "Repair");
                FileLogger.logWithTag("Upgrading to new version " + oldVersion + "->" + newVersion, "Repair");
            } catch (SQLException e) {
                FileLogger.logWithTag("Exception in onUpgrade " + e.getMessage(), "Repair");
            }
        }
    }

    /**
     * Same as closeDatabase: it closes the helper and logs any error instead of throwing it.
     */
    public void close() {
        closeDatabase();
    }
}
