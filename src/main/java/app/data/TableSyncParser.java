/*
 * Streams JSON arrays of row objects from a sync download into database tables, or reads past them
 * without storing anything. parseAndInsertInTable compiles one positional INSERT sized to the
 * table's real column count. For each object it clears the bindings, lets bindNextField bind every
 * key found in the comma-separated column list, and executes the insert. parseAndSkipInTable walks
 * the same structure through skipNextField without binding. parseColumnDetails reads a separate
 * array of descriptors into a map of CodeRecord objects, each holding a table name, column list,
 * column types, sync type and sequence number.
 */
package app.data;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import app.model.CodeRecord;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.IOException;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteStatement;

public class TableSyncParser {
    /**
     * Returns the number of objects inserted. columns and columnTypes are parallel comma-separated
     * lists, so the i-th type code (I, D, or anything else for text) applies to the i-th column
     * name, and names match JSON keys ignoring case. The reader must be positioned at the start of
     * the array. A failure while reading or inserting is logged and rethrown, and the statement is
     * closed either way.
     */
    public int parseAndInsertInTable(Context context, JsonReader reader, String tableName, String columns, String columnTypes, String mode) throws IOException {
        int recordsCount = 0;
        // Entries are not trimmed, so a space around a comma becomes part of the name and stops it
        // matching a JSON key.
        String[] fields =  (columns.split(","));
        String[] fieldTypes = (columnTypes.split(","));
        String query = "";
        XnappPreSalesMain xnappPreSales = (XnappPreSalesMain) context.getApplicationContext();
        // The placeholder count comes from the table's own columns, not the sync column list, so
        // each insert has a slot for every table column. A slot with no matching key stays unbound
        // after clearBindings and is stored as NULL.
        String[] dbColumns = xnappPreSales.database.getColumnNames(tableName);
        // Example: a table with three columns gives "?,?,?".
        String values = placeholders(dbColumns.length);
        query = "INSERT INTO " + tableName + " VALUES(" + values + ");";
        // ROWSYNC replaces rows that collide on a unique key, and TABLESYNC empties the table and
        // then plain-inserts. Any other mode keeps the plain INSERT built above and leaves
        // existing rows in place, so a key conflict there makes the insert throw.
        if(mode.equalsIgnoreCase("ROWSYNC")) {
            query = "INSERT OR REPLACE INTO " + tableName + " VALUES(" + values + ");";
            FileLogger.writeTaggedLog("parseAndInsertInTableV2 - Insert or replace table - : " + tableName,
                    "DbSyncDownloadParser", 2, "TRACE");
        } else if(mode.equalsIgnoreCase("TABLESYNC")) {
            query = "INSERT INTO " + tableName + " VALUES(" + values + ");";
            FileLogger.writeTaggedLog("parseAndInsertInTableV2 - Insert table - : " + tableName,
                    "DbSyncDownloadParser", 2, "TRACE");
            // The delete runs before the first row is parsed, so rows removed here are not
            // restored by this method if parsing later fails.
            xnappPreSales.database.deleteWhere("1 = 1", tableName);
        }

        // One compiled statement is reused for every row, and the finally block closes it even
        // when parsing throws.
        SQLiteStatement statement = xnappPreSales.database.compileStatement(query);
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                // Clearing first stops values bound for the previous object from carrying over
                // into keys this object leaves out.
                statement.clearBindings();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    bindNextField(name, reader, statement, fields, fieldTypes, dbColumns);
                }
                reader.endObject();
                // Execute the statement
                statement.executeInsert();
                recordsCount++;
            }
            reader.endArray();
        } catch (Exception ex) {
            FileLogger.logException("parseAndInsertInTableV2 ", ex, AppConstants.LOG_TAG);
            throw ex;
        } finally {
            statement.close();
        }
        return recordsCount;
    }

    /**
     * Appends "?," len times and trims the trailing comma only when something was appended, so len
     * 0 gives an empty string. Example: len 2 builds "?,?," and returns "?,?".
     */
    public final String placeholders(int len) {
        String prms = "";
        int idx = 0;
        for (idx=0; idx<len; idx++) {
            prms = prms + "?,";
        }
        if ( prms.length() > 1) {
            prms = prms.substring(0, prms.length() - 1);
        }
        return prms;
    }

    /**
     * Finds the entry in f equal to name ignoring case, looks up that name's position in
     * dbColumns, and reads the current JSON value with the reader method for its type code in fT.
     * A matched value is always consumed but is only bound when the table has that column, so a
     * sync column missing from the table is read and dropped. Returns the statement it was given.
     */
    public final SQLiteStatement bindNextField(String name, JsonReader reader, SQLiteStatement statement, String[] f, String[] fT, String[] dbColumns) {
        try {
            for(int index= 0; index < f.length; index++) {
                if (f[index].compareToIgnoreCase(name) == 0) {
                    int position = AppUtils.indexOfIgnoreCase(dbColumns, name);
                    // Null is checked before the type switch because nextInt, nextDouble and
                    // nextString throw on a NULL token, and JSON null binds SQL NULL whatever the
                    // type code.
                    if (reader.peek() == JsonToken.NULL) {
                        if (position != -1) {
                            statement.bindNull(position);
                        }
                        reader.nextNull();
                        return statement;
                    }

                    switch (fT[index]) {
                        case "I":
                            if (position != -1) {
                                statement.bindLong(position, reader.nextInt());
                                return statement;
                            }
                            reader.nextInt();
                            return statement;
                        case "D":
                            if (position != -1) {
                                statement.bindDouble(position, reader.nextDouble());
                                return statement;
                            }
                            reader.nextDouble();
                            return statement;
                        default:
                            if (position != -1) {
                                statement.bindString(position, reader.nextString());
                                return statement;
                            }
                            reader.nextString();
                            return statement;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including an fT shorter than f, is logged and rethrown unchecked, and
            // parseAndInsertInTable's catch then rethrows it to its caller.
            FileLogger.logException("checkNextFieldInTable ", ex, AppConstants.LOG_TAG);
            throw new RuntimeException(ex);
        }
        return statement;
    }

    /**
     * Reads the same array layout as parseAndInsertInTable with no database access, and always
     * returns 0 rather than the number of objects read.
     */
    public int parseAndSkipInTable(JsonReader reader, String columns, String columnTypes) throws IOException {
        String[] fields =  (columns.split(","));
        String[] fieldTypes = (columnTypes.split(","));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    skipNextField(name, reader, fields, fieldTypes);
                }
                reader.endObject();
            }
            reader.endArray();
        } catch (Exception ex) {
            FileLogger.logException("parseAndSkipInTableV2 ", ex, AppConstants.LOG_TAG);
            throw ex;
        }
        return 0;
    }

    /**
     * Uses the same type dispatch as bindNextField so each value is read by the same reader
     * method. Failures are only logged, not rethrown, so the outer loop continues from wherever
     * the reader stopped.
     */
    public final void skipNextField(String name, JsonReader reader, String[] f, String[] fT) {
        try {
            for(int index= 0; index < f.length; index++) {
                if (f[index].compareToIgnoreCase(name) == 0) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                        return;
                    }
                    switch (fT[index]) {
                        case "I":
                            reader.nextInt();
                            return;
                        case "D":
                            reader.nextDouble();
                            return;
                        default:
                            reader.nextString();
                            return;
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("checkNextFieldForSkipTable ", ex, AppConstants.LOG_TAG);
        }

    }

    /**
     * Builds a raw HashMap of CodeRecord values keyed by each descriptor's TABLENAME value. A
     * later descriptor with the same table name replaces the earlier one.
     */
    public HashMap parseColumnDetails(JsonReader reader) {
        HashMap localColumnsCache = new HashMap();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                String name = "";
                // A fresh record per object keeps fields from one descriptor out of the next.
                CodeRecord columnDetails =  new CodeRecord();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        columnDetails = setColumnDetailField(name, reader, columnDetails);
                    }
                    reader.endObject();
                    // key the column details by their table name
                    localColumnsCache.put(columnDetails.getPrimaryKey(), columnDetails);
                } catch(Exception ex) {
                    FileLogger.logException("parseColumnDetails Previous Table: " + columnDetails.getPrimaryKey() + " Next Column - " + name,  ex, AppConstants.LOG_TAG);
                    // When one descriptor fails part-way, its remaining values are skipped and the
                    // object is closed so the loop can go on to the next descriptor. The failed
                    // one is left out of the map.
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                    reader.endObject();
                }
            }
            reader.endArray();
        } catch (Exception ex) {
            // A failure outside a single descriptor stops parsing, and the entries gathered so far
            // are still returned.
            FileLogger.logException("parseColumnDetails ", ex, AppConstants.LOG_TAG);
        }
        return localColumnsCache;
    }

    /**
     * Matches keys ignoring case through toUpperCase; for example "TableName" becomes "TABLENAME"
     * and sets the primary key. A failed read is logged and the record is returned unchanged, so
     * the caller's loop keeps going.
     */
    public final CodeRecord setColumnDetailField(String name, JsonReader reader, CodeRecord detail) {
        try {
            switch (name.toUpperCase()) {
                case "SEQNO":
                    detail.setReserved(reader.nextInt());
                    break;
                case "TABLENAME":
                    detail.setPrimaryKey(reader.nextString());
                    break;
                case "COLUMNNAMES":
                    detail.setLabel(reader.nextString());
                    break;
                case "COLUMNTYPES":
                    detail.setValue(reader.nextString());
                    break;
                case "SYNCTYPE":
                    detail.setSecondaryKey(reader.nextString());
                    break;
            }
        } catch (Exception ex) {
            FileLogger.logException("checkNextFieldInColumnDetails ", ex, AppConstants.LOG_TAG);
        }
        return detail;
    }

}
