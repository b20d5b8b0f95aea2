package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppConstants;
import app.util.FileLogger;

/**
 * The application's gateway to the route database (XnappPreSalesMain.database).
 *
 * The database is the file that the full download unzips: {@code AppConstants.basePath + "/Common/XnappPresalesDB.s3db"}
 * (see {@link #getDatabaseFile}). All gateways of the process share one connection to that file, so a transaction
 * begun through one of them (the sync's SyncDatabase, for example) covers the statements run through the others.
 * A closed connection is opened again by the next call that needs it.
 *
 * Stored queries: the SQL of a named query is the QuerySql of the row of table RtCoreSql whose QueryName is that
 * name. Its parameters are written in the SQL as {@code ?Name}; the callers pass them as a map from the pattern
 * {@code "\\?Name"} to the value as SQL text (numbers as digits, text already quoted with AppUtils.sqlQuoteOrNull,
 * lists such as {@code (1,2)} and column names as they are). The methods that hand back SQL text put each value
 * in place of its placeholder; the methods that run a statement themselves bind each value that is a single
 * literal (a quoted text or NULL) and put the others (numbers, lists, names) in place.
 *
 * Every method that takes SQL also takes the name of a stored query: a string without blanks is looked up in
 * RtCoreSql.
 */
public class AppDataGateway {

    public static final String DB_FILE_NAME = "XnappPresalesDB.s3db";
    private static final String TAG = "AppDataGateway";

    private static SQLiteDatabase sharedDb;
    private static String sharedPath;
    private static final Object LOCK = new Object();

    private static Context appContext;

    public Context context;

    public AppDataGateway(Context context) {
        this.context = context;
        if (context != null)
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The application context of the gateways (for the static settings holders that have none). */
    public static Context getAppContext() {
        return appContext;
    }

    // ------------------------------------------------------------------ file and connection

    /** The route database file: the one the full download extracts into the Common folder. */
    public static File getDatabaseFile(Context context) {
        String base = AppConstants.basePath;
        if ((base == null || base.isEmpty()) && context != null)
            base = context.getFilesDir().getAbsolutePath();
        return new File(base + "/Common/" + DB_FILE_NAME);
    }

    /** Opens the shared connection if it is not open (the file must exist). */
    public SQLiteDatabase getDatabase() {
        synchronized (LOCK) {
            String path = getDatabaseFile(context).getAbsolutePath();
            if (sharedDb == null || !sharedDb.isOpen() || !path.equals(sharedPath)) {
                if (sharedDb != null && sharedDb.isOpen())
                    sharedDb.close();
                sharedDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                sharedPath = path;
            }
            return sharedDb;
        }
    }

    /** Opens the database; a missing file is logged and left for the full download to bring. */
    public void open() {
        try {
            getDatabase();
        } catch (SQLiteException e) {
            FileLogger.logWithTag("open: database not available " + e.getMessage(), TAG);
        }
    }

    /** Drops the current connection (the file may have been replaced) and opens the file again. */
    public void openDatabase() {
        synchronized (LOCK) {
            if (sharedDb != null && sharedDb.isOpen()) {
                if (sharedDb.inTransaction())
                    return;
                sharedDb.close();
            }
            sharedDb = null;
            settings = null;
        }
        open();
    }

    /** Makes sure the database file exists (creating its folder and an empty database if it is missing). */
    public void createDatabase() {
        File file = getDatabaseFile(context);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        if (!file.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.close();
        }
    }

    /** Closes the shared connection (not while a transaction is open); the next call opens it again. */
    public void close() {
        synchronized (LOCK) {
            if (sharedDb != null && sharedDb.isOpen()) {
                if (sharedDb.inTransaction())
                    return;
                sharedDb.close();
            }
            sharedDb = null;
        }
    }

    public void closeDatabase() {
        close();
    }

    // ------------------------------------------------------------------ named settings

    private static java.util.Map<String, String> settings;

    /**
     * A named setting of the route database (table RtAppSettings(SettingName, SettingValue)): the settings that
     * the parameter tables do not carry. Read once and kept until the database is opened again.
     */
    public static String getSetting(String name, String defaultValue) {
        synchronized (LOCK) {
            if (settings == null) {
                java.util.Map<String, String> map = new java.util.HashMap<>();
                if (appContext != null) {
                    Cursor c = null;
                    try {
                        c = new AppDataGateway(appContext).getDatabase()
                                .rawQuery("SELECT SettingName, SettingValue FROM RtAppSettings", null);
                        while (c.moveToNext())
                            map.put(c.getString(0).toLowerCase(java.util.Locale.ROOT), c.getString(1));
                        settings = map;
                    } catch (Exception e) {
                        FileLogger.logException("getSetting " + name, e, TAG);
                        return defaultValue;
                    } finally {
                        if (c != null)
                            c.close();
                    }
                } else {
                    return defaultValue;
                }
            }
            String v = settings.get(name.toLowerCase(java.util.Locale.ROOT));
            return v == null ? defaultValue : v;
        }
    }

    /** A named setting as a number; 0 when it is not set or not a number. */
    public static long getNumberSetting(String name) {
        String v = getSetting(name, null);
        if (v == null)
            return 0;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Forgets the settings read, so that they are read again from the (new) database. */
    public static void clearSettings() {
        synchronized (LOCK) {
            settings = null;
        }
    }

    // ------------------------------------------------------------------ transactions

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Marks the open transaction successful; endTransaction then commits it. */
    public void commitTransaction() {
        getDatabase().setTransactionSuccessful();
    }

    public void commit() {
        commitChanges();
    }

    /** Commits the open transaction, if there is one. */
    public void commitChanges() {
        SQLiteDatabase db = getDatabase();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ stored queries

    /** The SQL stored under the name in RtCoreSql, or "" when there is none. */
    public String getQuery(String name) {
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("SELECT QuerySql FROM RtCoreSql WHERE QueryName = ? COLLATE NOCASE",
                    new String[]{name});
            if (c.moveToFirst() && !c.isNull(0))
                return c.getString(0);
            FileLogger.logWithTag("getQuery: no stored query " + name, TAG);
        } catch (Exception e) {
            FileLogger.logException("getQuery " + name, e, TAG);
        } finally {
            if (c != null)
                c.close();
        }
        return "";
    }

    /** The stored query with each parameter put in place of its placeholder; "" when there is none. */
    public String getQuery(String name, Map<String, String> params) {
        String sql = getQuery(name);
        if (sql.isEmpty() || params == null)
            return sql;
        return applyParams(sql, params);
    }

    /** A name (no blanks) is looked up in RtCoreSql; anything else is SQL already. */
    protected String resolve(String nameOrSql) {
        if (nameOrSql == null)
            return "";
        String s = nameOrSql.trim();
        if (!s.isEmpty() && !s.matches("(?s).*\\s.*") && !s.startsWith("("))
            return getQuery(s);
        return nameOrSql;
    }

    private static Pattern keyPattern(String key) {
        String regex = key.startsWith("?") ? Pattern.quote(key) : key;
        return Pattern.compile(regex + "(?![A-Za-z0-9_])");
    }

    private static List<Map.Entry<String, String>> orderedParams(Map<String, String> params) {
        List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
        // Longer names first, so ?ItemNumberList is replaced before ?ItemNumber
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return b.getKey().length() - a.getKey().length();
            }
        });
        return list;
    }

    /** Puts each value in place of its placeholder (the map keys are the placeholder patterns). */
    public static String applyParams(String sql, Map<String, String> params) {
        if (sql == null || params == null)
            return sql;
        for (Map.Entry<String, String> e : orderedParams(params)) {
            String value = e.getValue() == null ? "NULL" : e.getValue();
            sql = keyPattern(e.getKey()).matcher(sql).replaceAll(Matcher.quoteReplacement(value));
        }
        return sql;
    }

    /** A value that is one SQL literal, as the object to bind; NO_LITERAL otherwise. */
    private static final Object NO_LITERAL = new Object();

    private static Object literalOf(String v) {
        if (v == null)
            return null;
        String t = v.trim();
        if (t.equalsIgnoreCase("NULL"))
            return null;
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
            String inner = t.substring(1, t.length() - 1);
            if (!inner.replace("''", "").contains("'"))
                return inner.replace("''", "'");
            return NO_LITERAL;
        }
        if (t.matches("-?\\d{1,18}"))
            return Long.parseLong(t);
        if (t.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?|-?\\d+[eE][-+]?\\d+"))
            return Double.parseDouble(t);
        return NO_LITERAL;
    }

    /** One statement with its literal parameters turned into bound arguments. */
    private static class Bound {
        String sql;
        Object[] args;
    }

    private static Bound bind(String statement, Map<String, String> params) {
        Bound b = new Bound();
        if (params == null || params.isEmpty()) {
            b.sql = statement;
            b.args = new Object[0];
            return b;
        }
        // Non-literal values go in as text first; the literal ones become ? in order of appearance
        Map<String, String> literalKeys = new java.util.LinkedHashMap<>();
        String sql = statement;
        for (Map.Entry<String, String> e : orderedParams(params)) {
            Object lit = literalOf(e.getValue());
            if (lit == NO_LITERAL)
                sql = keyPattern(e.getKey()).matcher(sql).replaceAll(Matcher.quoteReplacement(e.getValue()));
            else
                literalKeys.put(e.getKey(), e.getValue());
        }
        List<Object> args = new ArrayList<>();
        if (!literalKeys.isEmpty()) {
            List<Pattern> patterns = new ArrayList<>();
            List<String> keys = new ArrayList<>(literalKeys.keySet());
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String c) {
                    return c.length() - a.length();
                }
            });
            for (String k : keys)
                patterns.add(keyPattern(k));
            StringBuilder out = new StringBuilder();
            int pos = 0;
            while (pos < sql.length()) {
                int best = -1, bestEnd = -1;
                String bestKey = null;
                for (int i = 0; i < patterns.size(); i++) {
                    Matcher m = patterns.get(i).matcher(sql);
                    if (m.find(pos) && (best < 0 || m.start() < best)) {
                        best = m.start();
                        bestEnd = m.end();
                        bestKey = keys.get(i);
                    }
                }
                if (best < 0)
                    break;
                out.append(sql, pos, best);
                if (insideQuotes(sql, best) || literalOf(literalKeys.get(bestKey)) instanceof Number) {
                    // a placeholder written inside quotes in the SQL takes the value as text; a number goes in as written
                    out.append(literalKeys.get(bestKey));
                } else {
                    out.append('?');
                    args.add(literalOf(literalKeys.get(bestKey)));
                }
                pos = bestEnd;
            }
            out.append(sql.substring(pos));
            sql = out.toString();
        }
        b.sql = sql;
        b.args = args.toArray();
        return b;
    }

    private static boolean insideQuotes(String sql, int end) {
        char quote = 0;
        for (int i = 0; i < end; i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                if (ch == quote)
                    quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            }
        }
        return quote != 0;
    }

    /** Splits SQL text into its statements at the semicolons outside quotes. */
    private static List<String> splitStatements(String sql) {
        List<String> list = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                if (ch == quote)
                    quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == ';') {
                if (cur.toString().trim().length() > 0)
                    list.add(cur.toString());
                cur.setLength(0);
                continue;
            }
            cur.append(ch);
        }
        if (cur.toString().trim().length() > 0)
            list.add(cur.toString());
        return list;
    }

    private static boolean isReadStatement(String sql) {
        String t = sql.trim().toUpperCase(java.util.Locale.ROOT);
        while (t.startsWith("("))
            t = t.substring(1).trim();
        return t.startsWith("SELECT") || t.startsWith("WITH") || t.startsWith("PRAGMA") || t.startsWith("VALUES");
    }

    /** Runs every statement of the SQL (or stored query) with its parameters bound. */
    protected void runStatements(String nameOrSql, Map<String, String> params) {
        String sql = resolve(nameOrSql);
        if (sql == null || sql.trim().isEmpty())
            return;
        SQLiteDatabase db = getDatabase();
        for (String statement : splitStatements(sql)) {
            Bound b = bind(statement, params);
            if (isReadStatement(b.sql)) {
                Cursor c = db.rawQuery(b.sql, toStrings(b.args));
                c.moveToFirst();
                c.close();
            } else if (b.args.length == 0) {
                db.execSQL(b.sql);
            } else {
                db.execSQL(b.sql, b.args);
            }
        }
    }

    private static String[] toStrings(Object[] args) {
        if (args == null || args.length == 0)
            return null;
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++)
            s[i] = args[i] == null ? null : String.valueOf(args[i]);
        return s;
    }

    /** Resolves and fills in a stored query; a statement that changes data is run, and the SQL is returned. */
    protected String prepareAndRunWrites(String nameOrSql, Map<String, String> params) {
        String sql = resolve(nameOrSql);
        if (sql.isEmpty())
            return "";
        if (!isReadStatement(sql)) {
            runStatements(sql, params);
        }
        return params == null ? sql : applyParams(sql, params);
    }

    // The callers use many names for "the stored query, filled in": they all hand back SQL text ("" if none).
    public String buildNamedQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String buildProcedureQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String buildProcedureSql(String name) { return getQuery(name); }
    public String buildProcedureSql(String name, Map<String, String> params) { return getQuery(name, params); }
    public String buildQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String buildSqlTemplate(String name, Map<String, String> params) { return getQuery(name, params); }
    public String buildStatement(String name, Map<String, String> params) { return getQuery(name, params); }
    public String formatNamedSql(String name, Map<String, String> params) { return getQuery(name, params); }
    public String formatQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getNamedQuery(String name) { return getQuery(name); }
    public String getNamedQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getNamedSql(String name) { return getQuery(name); }
    public String getParameterizedQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getProcedureQuery(String name, Map params) { return getQuery(name, (Map<String, String>) params); }
    public String getProcedureSql(String name) { return getQuery(name); }
    public String getQueryText(String name) { return getQuery(name); }
    public String getQueryText(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getQueryWithParams(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getSqlByKey(String name) { return getQuery(name); }
    public String getSqlByKeyWithParams(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getSqlQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String getSqlTemplate(String name) { return getQuery(name); }
    public String getSqlWithParams(String name, Map params) { return getQuery(name, (Map<String, String>) params); }
    public String getStoredQuery(String name) { return getQuery(name); }
    public String getStoredQuery(String name, Map<String, String> params) { return getQuery(name, params); }
    public String lookupStatement(String name) { return getQuery(name); }
    public String resolveSql(String name, Map<String, String> params) { return getQuery(name, params); }
    public String queryProcedure(String name, Map<String, String> params) { return getQuery(name, params); }

    // "run" names: the callers use them both to run a stored write and to get a stored select's SQL.
    public String runNamedQuery(String name, Map<String, String> params) { return prepareAndRunWrites(name, params); }
    public String runQuery(String name, Map params) { return prepareAndRunWrites(name, (Map<String, String>) params); }
    public String runQueryTemplate(String name, Map<String, String> params) { return prepareAndRunWrites(name, params); }
    public String runStoredQuery(String name, Map<String, String> params) { return prepareAndRunWrites(name, params); }
    public String executeNamedQuery(String name, Map<String, String> params) { return prepareAndRunWrites(name, params); }

    // Run a stored (or given) statement with its parameters.
    public void executeNamed(String name, Map<String, String> params) { runStatements(name, params); }
    public void executeNamedStatement(String name, Map<String, String> params) { runStatements(name, params); }
    
    public void executeProcedure(String name, Map<String, String> params) { runStatements(name, params); }
    public void executeSqlByKey(String name, Map<String, String> params) { runStatements(name, params); }
    public void executeSqlTemplate(String name, Map<String, String> params) { runStatements(name, params); }
    public void executeStatement(String nameOrSql, Map<String, String> params) { runStatements(nameOrSql, params); }
    public void executeStoredQuery(String name, Map<String, String> params) { runStatements(name, params); }
    public void executeUpdate(String sql, Map<String, String> params) { runStatements(sql, params); }
    public void executeWithParameters(String sql, Map<String, String> params) { runStatements(sql, params); }
    public void executeWithParams(String name, Map<String, String> params) { runStatements(name, params); }
    public void executeSql(String sql, Map<String, String> params) { runStatements(sql, params); }

    /** Runs the SQL (or stored query): a query gives its cursor, any other statement is run and gives null. */
    public Cursor executeQuery(String nameOrSql, Map<String, String> params) {
        String sql = resolve(nameOrSql);
        if (sql.trim().isEmpty())
            return null;
        if (isReadStatement(sql)) {
            Bound b = bind(sql, params);
            return getDatabase().rawQuery(b.sql, toStrings(b.args));
        }
        runStatements(sql, params);
        return null;
    }

    public Cursor executeQuery(String sql) {
        return executeQuery(sql, null);
    }

    // ------------------------------------------------------------------ plain SQL

    public Cursor rawQuery(String sql, String[] args) {
        return getDatabase().rawQuery(resolve(sql), args);
    }

    public Cursor query(String sql, String[] args) { return rawQuery(sql, args); }
    public Cursor selectQuery(String sql, String[] args) { return rawQuery(sql, args); }
    public Cursor getRecordsWithRawQuery(String sql, String[] args) { return rawQuery(sql, args); }

    /** Runs each statement of the SQL text. */
    public void execSql(String sql) { runStatements(sql, null); }
    public void execSQL(String sql) { runStatements(sql, null); }
    public void executeSql(String sql) { runStatements(sql, null); }
    public void execute(String sql) { runStatements(sql, null); }

    // ------------------------------------------------------------------ single values

    /** The first column of the first row as text; null when there is no row. */
    public String queryString(String sql) {
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToFirst())
                return c.isNull(0) ? null : c.getString(0);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** The first column of the first row as a number; 0 when there is no row or it is NULL. */
    public long queryLong(String sql) {
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToFirst() && !c.isNull(0))
                return c.getLong(0);
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public double queryDouble(String sql) {
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToFirst() && !c.isNull(0))
                return c.getDouble(0);
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public long executeScalar(String sql) { return queryLong(sql); }
    public long getLongValue(String sql) { return queryLong(sql); }
    public long getNumericResult(String sql) { return queryLong(sql); }
    public long getNumericValue(String sql) { return queryLong(sql); }
    public long queryForLong(String sql) { return queryLong(sql); }
    public long queryInt(String sql) { return queryLong(sql); }
    public long querySingleNumber(String sql) { return queryLong(sql); }
    public int getIntValue(String sql) { return (int) queryLong(sql); }
    public int getCount(String sql) { return (int) queryLong(sql); }
    public int queryCount(String sql) { return (int) queryLong(sql); }
    public double getDoubleValue(String sql) { return queryDouble(sql); }
    public double parseDoubleValue(String sql) { return queryDouble(sql); }
    public double queryScalar(String sql) { return queryDouble(sql); }
    public String getScalar(String sql) { return queryString(sql); }
    public String getScalarValue(String sql) { return queryString(sql); }
    public String getStringResult(String sql) { return queryString(sql); }
    public String getStringValue(String sql) { return queryString(sql); }
    public String queryForString(String sql) { return queryString(sql); }
    public String querySingleString(String sql) { return queryString(sql); }
    public String getSingleValue(String sql) { return queryString(sql); }

    /** Number of rows of the table matching the condition that have a value in the column. */
    public int count(String column, String where, String table) {
        String sql = "SELECT COUNT(" + column + ") FROM " + table + (where == null || where.isEmpty() ? "" : " WHERE " + where);
        return (int) queryLong(sql);
    }

    // ------------------------------------------------------------------ rows

    public long insert(ContentValues values, String table, String nullColumnHack) {
        return getDatabase().insertOrThrow(table, nullColumnHack, values);
    }

    public long insertRecord(ContentValues values, String table, String nullColumnHack) { return insert(values, table, nullColumnHack); }
    public long insertRow(ContentValues values, String table, String nullColumnHack) { return insert(values, table, nullColumnHack); }
    public long saveValues(ContentValues values, String table, String nullColumnHack) { return insert(values, table, nullColumnHack); }

    public int update(ContentValues values, String table, String where, String[] whereArgs) {
        return getDatabase().update(table, values, where, whereArgs);
    }

    public int updateRecords(ContentValues values, String table, String where, String[] whereArgs) { return update(values, table, where, whereArgs); }
    public int updateValues(ContentValues values, String table, String where, String[] whereArgs) { return update(values, table, where, whereArgs); }

    /** Deletes the rows of the table that match the condition. */
    public int delete(String where, String table) {
        return getDatabase().delete(table, where, null);
    }

    public int deleteRows(String where, String table) { return delete(where, table); }
    public int deleteWhere(String where, String table) { return delete(where, table); }

    public int clearTable(String table) {
        return getDatabase().delete(table, null, null);
    }

    /** The queued statements of the table have all been applied: they are removed. */
    public int markTableUpdated(String table) {
        return clearTable(table);
    }

    /** The table's column names, in their order in the table. */
    public String[] getColumnNames(String table) {
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            return c.getColumnNames();
        } finally {
            if (c != null)
                c.close();
        }
    }

    public net.sqlcipher.database.SQLiteStatement compileStatement(String sql) {
        return new net.sqlcipher.database.SQLiteStatement(getDatabase().compileStatement(sql));
    }

    /** Each table of the database with a TransmitIndicator column: its pending rows are marked sent. */
    public static void resetPendingFlags(Context context) {
        AppDataGateway gateway = new AppDataGateway(context);
        SQLiteDatabase db = gateway.getDatabase();
        List<String> tables = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        try {
            while (c.moveToNext())
                tables.add(c.getString(0));
        } finally {
            c.close();
        }
        for (String table : tables) {
            boolean has = false;
            Cursor info = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
            try {
                int nameIdx = info.getColumnIndex("name");
                while (info.moveToNext())
                    if ("TransmitIndicator".equalsIgnoreCase(info.getString(nameIdx)))
                        has = true;
            } finally {
                info.close();
            }
            if (has) {
                ContentValues cv = new ContentValues();
                cv.put("TransmitIndicator", 1);
                db.update("\"" + table.replace("\"", "\"\"") + "\"", cv, "TransmitIndicator = ?", new String[]{"0"});
            }
        }
    }
}
