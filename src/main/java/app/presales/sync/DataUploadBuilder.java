package app.presales.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import app.data.AppSettings;
import app.sales.report.LoadControlStore;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataUploadBuilder {
    public Context context;
    public XnappPreSalesMain app;

    public DataUploadBuilder(Context context){
        this.context = context;
        // The application context is cast to XnappPreSalesMain, so the constructor throws
        // ClassCastException for any other application type. Every query and statement in this
        // class runs through that object's database member.
        app  = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Escapes the text of an element's content. The ampersand is replaced first so that the
     * ampersands inside the entities added afterwards are not escaped a second time: "a<b&c"
     * becomes "a&lt;b&amp;c". Quotes are left as they are. A null input returns null, which
     * StringBuilder.append writes as the four letters null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns XML shaped as NewDataSet > one element per result row named after the configured
     * table > one element per column holding the value. The configuration rows come from
     * XnappFullUpload, DELETE excluded. If there are no configuration rows the result is an empty
     * string. After any exception outside the per-value catch, the text built so far is returned
     * without its closing tags.
     */
    public String getFullUploadXml(int OldVisitId ){
        StringBuilder result = new StringBuilder();
        String UploadQuery;
        Cursor cursor = null;
        Cursor cursorUpload = null;

        try {

            double salesOrder = 0;
            // Counts non-void transaction headers of types 1, 2 and 3. The only use of this count
            // is to decide whether the two promotion quota tables are included further down.
            salesOrder = app.database.executeScalar("SELECT COUNT(*) AS TotalSalesOrder FROM RtCstTrnHeader WHERE TransactionType IN (1, 2, 3) AND VoidIndicator = 0");

            // Priority order fixes the order in which the tables appear in the document.
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappFullUpload' AND UploadTableType <> 'DELETE' ORDER BY Priority", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result.append("<NewDataSet>");
                    do {

                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                        String UploadTableName = cursor.getString(cursor.getColumnIndex("UploadTableName"));
                        String UploadParameters = cursor.getString(cursor.getColumnIndex("UploadParameters"));

                        // Promotion quota tables are only uploaded when there are sales orders
                        if(UploadTableName.equalsIgnoreCase("RtRoutePromotionQuotaV1") || UploadTableName.equalsIgnoreCase("RtCustomerPromotionQuotaV1"))
                        {
                            if (salesOrder == 0)
                            {
                                // Inside a do-while, continue jumps to the while condition, so
                                // cursor.moveToNext() still runs and the skipped configuration row
                                // does not stall the loop.
                                continue;
                            }
                        }



                        if (null != UploadParameters && !UploadParameters.equals("")) {
                            // A non-empty UploadParameters value means the stored query ends where
                            // the visit id belongs. With the query "... WHERE VisitId =" and
                            // OldVisitId 42, the text becomes "... WHERE VisitId = 42".
                            UploadQuery = UploadQuery + " " + OldVisitId;
                        }

                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            cursorUpload = app.database.rawQuery(UploadQuery, null);
                            // A query that returns no rows adds nothing for its table, not even an
                            // empty element.
                            if (cursorUpload != null && cursorUpload.moveToFirst()) {
                                do {
                                    Cursor cursorDataTypes = null;
                                    HashMap<String, String> mapColumnDataTypes = null;
                                    result.append("<" + UploadTableName + ">");
                                    try {
                                        // Column types decide how numeric values are read
                                        cursorDataTypes = app.database.rawQuery("PRAGMA table_info(" + UploadTableName + ")", null);
                                        // The declared column types are read again for every
                                        // result row. They come from the table named in the
                                        // configuration row, not from whatever the query selects,
                                        // so a column absent from that table has no entry and is
                                        // read as text.
                                        mapColumnDataTypes = new HashMap<>();
                                        if (cursorDataTypes.moveToFirst()) {
                                            do {
                                                mapColumnDataTypes.put(cursorDataTypes.getString(cursorDataTypes.getColumnIndex("name")),
                                                        cursorDataTypes.getString(cursorDataTypes.getColumnIndex("type")));
                                            }
                                            while (cursorDataTypes.moveToNext());
                                        }
                                        if (cursorDataTypes != null && !cursorDataTypes.isClosed()) {
                                            cursorDataTypes.close();
                                        }
                                    } catch (Exception tableEx) {
                                        AppLogger.logException("fillingFullUploadData", tableEx, getClass().getSimpleName());

                                    }


                                    for (int i = 0; i < cursorUpload.getColumnCount(); i++) {
                                        // Element names are the result column names, so aliases in
                                        // the stored query decide the tag names.
                                        result.append("<" + cursorUpload.getColumnName(i) + ">");
                                        try {
                                            // Only the declared types "double" and "float" count,
                                            // compared case-insensitively. A column declared REAL
                                            // or NUMERIC, for example, is read with getString.
                                            if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("double"))
                                            {
                                                // StringBuilder.append(double) uses Double.toString:
                                                // 1234.5 gives "1234.5", but 12345678.0 gives
                                                // "1.2345678E7".
                                                result.append(cursorUpload.getDouble(i));
                                            }

                                            else if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("float"))
                                            {
                                                result.append(cursorUpload.getFloat(i));
                                            }
                                            else {
                                                // A NULL column value reaches append as a null
                                                // String and is written as the text null inside the
                                                // element.
                                                result.append(escapeXml(cursorUpload.getString(i)));
                                            }
                                        } catch (Exception binaryEx) {
                                            // BLOB columns cannot be read as text; send them Base64-encoded
                                            if (binaryEx.getMessage().equals("unknown error: Unable to convert BLOB to string")) {
                                                // Base64.DEFAULT inserts line breaks into long
                                                // output and ends it with a newline. For any
                                                // exception other than this exact message, nothing
                                                // is appended, and the element is still closed below
                                                // as an empty element.
                                                result.append(Base64.encodeToString(cursorUpload.getBlob(i), Base64.DEFAULT));
                                            }
                                        }
                                        result.append("</" + cursorUpload.getColumnName(i) + ">");
                                    }
                                    result.append("</" + UploadTableName + ">");
                                }
                                while (cursorUpload.moveToNext());
                            }

                            cursorUpload.close();
                        }

                    } while (cursor.moveToNext());
                    // The root element is only opened and closed when at least one configuration
                    // row exists.
                    result.append("</NewDataSet>");
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch(Exception ex) {
            // A failure here abandons the remaining tables. The return below still hands back the
            // partial text.
            AppLogger.logException("fillingFullUploadData", ex, getClass().getSimpleName());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(cursorUpload != null) {
                cursorUpload.close();
            }
        }
        return result.toString();
    }



/**
 * Points an upload query at the UOM variant of four transaction tables by appending "UOM" to the
 * table name. Any other table name returns the query unchanged. If tableName is null, trim()
 * throws; the exception is logged and the original query is returned.
 */
public final String getNewUOMTableQuery(String tableName, String uploadQuery){
    try {
        switch (tableName.trim()) {
            case "RtCstTrnDetail":
                // String.replace rewrites every occurrence of the name in the query text, not just
                // the FROM clause. "SELECT * FROM RtCstTrnDetail WHERE RtCstTrnDetail.VisitId ="
                // becomes "SELECT * FROM RtCstTrnDetailUOM WHERE RtCstTrnDetailUOM.VisitId =".
                uploadQuery = uploadQuery.replace("RtCstTrnDetail", "RtCstTrnDetailUOM");
                break;
            case "RtReturnExchange":
                uploadQuery = uploadQuery.replace("RtReturnExchange", "RtReturnExchangeUOM");
                break;
            case "RtPromoDetail":
                uploadQuery = uploadQuery.replace("RtPromoDetail", "RtPromoDetailUOM");
                break;
            case "RtTrnTaxDetail":
                uploadQuery = uploadQuery.replace("RtTrnTaxDetail", "RtTrnTaxDetailUOM");
                break;

        }
    } catch (Exception ex) {
        AppLogger.logException("getNewUOMTableQuery", ex, DataUploadBuilder.class.getSimpleName());
    }
    return uploadQuery;
}




    /**
     * Deletes files in the Logs folder under the application path whose last-modified time is
     * older than a cutoff counted in days back from now. The day count is the value returned by
     * AppSettings.getScanTimeoutSec().
     */
    public void deleteOldLogFiles() {
        try
        {
            String AppPath =  AppConstants.appPath + "/Logs/";
            File dir = new File(AppPath);
            // File.listFiles returns null when the folder does not exist. The loop then throws
            // NullPointerException, which the catch below only prints.
            File[] files = dir.listFiles();

            Date now = new Date(System.currentTimeMillis());
            Calendar calDelete = Calendar.getInstance();
            calDelete.setTime(now);
            // The day count is subtracted from the current time. With a value of 7, the cutoff is
            // exactly seven days before now, and a file modified eight days ago is removed.
            calDelete.add(Calendar.DAY_OF_YEAR, AppSettings.getScanTimeoutSec() * -1);
            long deleteFileTime = calDelete.getTimeInMillis();

            for (File file : files) {
                long fileLastModifiedTime = file.lastModified();
                if(fileLastModifiedTime < deleteFileTime) {
                    // The boolean result of delete is ignored, so a file that cannot be removed is
                    // skipped silently.
                    file.delete();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs every XnappMiddayAutoUpload statement whose UploadTableType equals UploadType, in
     * Priority order. getMidDayAutoUploadJson calls it with "UPDATE" before building its payload
     * and with "ROLLBACK" after a failure.
     */
    public void uploadRealTimeData(String UploadType){
        String UploadQuery;
        Cursor cursor = null;
        try {
            // UploadType is placed inside a quoted SQL literal, so it must match the stored
            // UploadTableType exactly, letter case included.
            String query = "SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappMiddayAutoUpload' AND UploadTableType = '" + UploadType + "' ORDER BY Priority";


            if (null != query && !query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));

                        if(UploadQuery != null && UploadQuery.contains("@LagTime"))
                        {
                            // Every occurrence of the @LagTime placeholder is replaced with the
                            // number from AppSettings.getRetryCount(). With a value of 5,
                            // "@LagTime" becomes "5".
                            String newQuery =  UploadQuery.replace("@LagTime", String.valueOf(AppSettings.getRetryCount()));
                            UploadQuery = newQuery;
                        }

                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            // Statements run one by one in Priority order. The first one that
                            // throws ends the loop, so no statement after it runs.
                            app.database.execSQL(UploadQuery);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("realTimeUploadData", e, getClass().getSimpleName());
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns JSON shaped as { "NewDataSet": [ { "TableA": [ {row}, {row} ], "TableB": [ ... ] } ]
     * }. The single object holds one array per table whose query returned rows. Every value,
     * numbers included, is written as a JSON string. If there are no XnappFullUpload configuration
     * rows, the result is an empty string.
     */
    public String getFullUploadJson(int OldVisitId) {
        StringBuilder result = new StringBuilder();
        String UploadQuery;
        Cursor cursor = null;
        Cursor cursorUpload = null;
        try {
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappFullUpload' AND UploadTableType <> 'DELETE' ORDER BY Priority", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result.append("{ \"NewDataSet\": [ {");

                    String outerLoopSeparator = "";
                    do {

                        String UploadTableName = cursor.getString(cursor.getColumnIndex("UploadTableName"));
                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                        // The UOM rewrite happens before the visit id is appended, so the id
                        // always follows the rewritten text.
                        if (AppSettings.getSecondaryLimit() == 1) {
                            UploadQuery = getNewUOMTableQuery(UploadTableName, UploadQuery);
                        }
                        String UploadParameters = cursor.getString(cursor.getColumnIndex("UploadParameters"));
                        if (null != UploadParameters && !UploadParameters.equals("")) {
                            UploadQuery = UploadQuery + " " + OldVisitId;
                        }

                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            cursorUpload = app.database.rawQuery(UploadQuery, null);
                            if (cursorUpload != null && cursorUpload.moveToFirst()) {
                                // The comma goes in front of a table key only after an earlier
                                // table was written. Tables whose queries return no rows therefore
                                // add neither a key nor a stray comma.
                                result.append(outerLoopSeparator);
                                result.append("\""+UploadTableName+"\": [ ");
                                Cursor cursorDataTypes = null;
                                HashMap<String, String> mapColumnDataTypes = null;

                                try {
                                    // Column types decide how numeric values are read
                                    cursorDataTypes = app.database.rawQuery("PRAGMA table_info(" + UploadTableName + ")", null);
                                    mapColumnDataTypes = new HashMap<>();
                                    if (cursorDataTypes.moveToFirst()) {
                                        do {
                                            mapColumnDataTypes.put(cursorDataTypes.getString(cursorDataTypes.getColumnIndex("name")),
                                                    cursorDataTypes.getString(cursorDataTypes.getColumnIndex("type")));
                                        }
                                        while (cursorDataTypes.moveToNext());
                                    }
                                    if (cursorDataTypes != null && !cursorDataTypes.isClosed()) {
                                        cursorDataTypes.close();
                                    }
                                } catch (Exception tableEx) {
                                    AppLogger.logException("fillingFullUploadData", tableEx, getClass().getSimpleName());

                                }

                                // rowSeparator is empty for the first row and a comma afterwards,
                                // so three rows give {..},{..},{..} with no trailing comma.
                                String rowSeparator = "";
                                do {
                                    result.append(rowSeparator);
                                    result.append("{");
                                    String innerLoopSeparator = "";
                                    for (int i = 0; i < cursorUpload.getColumnCount(); i++) {
                                        result.append(innerLoopSeparator);
                                        result.append("\"" + cursorUpload.getColumnName(i) + "\": ");
                                        try {
                                            if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null
                                                    && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("double")) {
                                                // Numbers are quoted like text. A value of 2.5
                                                // becomes "2.5", and a large one follows
                                                // Double.toString, for example "1.0E7".
                                                result.append("\"" + cursorUpload.getDouble(i) + "\"");
                                            } else if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null
                                                    && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("float")) {
                                                result.append("\"" + cursorUpload.getFloat(i) + "\"");
                                            } else {
                                                // A NULL column gives a null String, so the output
                                                // is the quoted text "null", not a JSON null.
                                                result.append("\"" + escapeJson(cursorUpload.getString(i)) + "\"");
                                            }
                                        } catch (Exception binaryEx) {
                                            // BLOB columns cannot be read as text; send them Base64-encoded
                                            if (binaryEx.getMessage().equals("unknown error: Unable to convert BLOB to string")) {
                                                // NO_WRAP keeps the encoded value on one line. A raw
                                                // line break from the DEFAULT flag would not be
                                                // valid inside a JSON string.
                                                result.append("\"" + Base64.encodeToString(cursorUpload.getBlob(i), Base64.NO_WRAP) + "\"");
                                            }
                                        }
                                        innerLoopSeparator = ",";
                                    }
                                    result.append("}");

                                    // Moving past the last row closes the table's array here, and
                                    // sets the comma needed before the next table key.
                                    if (!cursorUpload.moveToNext()) {
                                        result.append("]");
                                        outerLoopSeparator = ",";
                                        break;
                                    }

                                    rowSeparator = ",";

                                }
                                while (true);

                            }
                            cursorUpload.close();
                            // Nulling the reference keeps the finally block from closing this
                            // cursor a second time.
                            cursorUpload = null;
                        }

                    } while (cursor.moveToNext());

                    // These three characters close the shared object, the NewDataSet array and the
                    // outer object. They are only written when the opening text was written above.
                    result.append("}");
                    result.append("]");
                    result.append("}");
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            // On failure the partial, unterminated JSON built so far is returned.
            AppLogger.logException("fillingFullUploadData", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorUpload != null) {
                cursorUpload.close();
            }
        }
        return result.toString();
    }




    /**
     * Runs the XnappMiddayUpload statements of type DELETE in Priority order, each through
     * execSQL. The same UOM rewrite as the builders is applied when
     * AppSettings.getSecondaryLimit() returns 1. The first failing statement stops the rest, and
     * the error is logged.
     */
    public void deleteMidDayUploadData() {
        String UploadQuery;
        Cursor cursor = null;
        try {
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappMiddayUpload' AND UploadTableType = 'DELETE' ORDER BY Priority", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        String UploadTableName = cursor.getString(cursor.getColumnIndex("UploadTableName"));
                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                        if (AppSettings.getSecondaryLimit() == 1) {
                            // The rewrite uses the same configuration row's table name, so the
                            // rows it removes are in the tables that the UOM-aware builders read
                            // from.
                            UploadQuery = getNewUOMTableQuery(UploadTableName, UploadQuery);
                        }
                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            app.database.execSQL(UploadQuery);
                        }

                    } while (cursor.moveToNext());

                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("deleteMidDayUploadData", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Executes the DELETE-type full-upload statements in Priority order, once the full upload went
     * through. The loop stops at the first failing statement.
     */
    public void onFullUploadCompleted() {
        Cursor cursor = null;
        try {
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappFullUpload' AND UploadTableType = 'DELETE' ORDER BY Priority", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                    // The table name for the UOM switch is read from the same configuration row as
                    // the query.
                    if (AppSettings.getSecondaryLimit() == 1) {
                        UploadQuery = getNewUOMTableQuery(cursor.getString(cursor.getColumnIndex("UploadTableName")), UploadQuery);
                    }
                    if (null != UploadQuery && !UploadQuery.equals("")) {
                        app.database.execSQL(UploadQuery);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("onFullUploadCompleted", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the XnappMiddayUpload rows as XML in the same shape as getFullUploadXml. This
     * variant does not rewrite queries to the UOM tables, does not append a visit id and does not
     * skip any table.
     */
    public String getMidDayUploadXml(){
        StringBuilder result = new StringBuilder();
        String UploadQuery;
        Cursor cursor = null;
        Cursor cursorUpload = null;
        try {
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappMiddayUpload' AND UploadTableType <> 'DELETE' ORDER BY Priority", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result.append("<NewDataSet>");
                    do {

                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                        String UploadTableName = cursor.getString(cursor.getColumnIndex("UploadTableName"));
                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            // Each configuration row is used as stored. A row with an empty or
                            // null query contributes nothing.
                            cursorUpload = app.database.rawQuery(UploadQuery, null);
                            if (cursorUpload != null && cursorUpload.moveToFirst()) {
                                do {
                                    Cursor cursorDataTypes=null;
                                    HashMap<String, String> mapColumnDataTypes = null;
                                    result.append("<" + UploadTableName + ">");
                                    try
                                    {
                                        // Column types decide how numeric values are read
                                        cursorDataTypes = app.database.rawQuery("PRAGMA table_info(" + UploadTableName + ")", null);
                                        // The column types are read again for each result row,
                                        // from the table named in the configuration row.
                                        mapColumnDataTypes = new HashMap<>();
                                        if (cursorDataTypes.moveToFirst()) {
                                            do {
                                                mapColumnDataTypes.put(cursorDataTypes.getString(cursorDataTypes.getColumnIndex("name")),
                                                        cursorDataTypes.getString(cursorDataTypes.getColumnIndex("type")));
                                            }
                                            while (cursorDataTypes.moveToNext());
                                        }
                                        if (cursorDataTypes != null && !cursorDataTypes.isClosed()) {
                                            cursorDataTypes.close();
                                        }
                                    }
                                    catch (Exception tableEx)
                                    {
                                        AppLogger.logException("fillingMidDayUploadData", tableEx, getClass().getSimpleName());
                                    }

                                    // There is no per-value catch here. A column that cannot be
                                    // read, such as a BLOB, throws to the outer catch, which ends
                                    // the document at that point.
                                    for (int i = 0; i < cursorUpload.getColumnCount(); i++) {
                                        result.append("<" + cursorUpload.getColumnName(i) + ">");
                                            if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("double"))
                                            {
                                                result.append(cursorUpload.getDouble(i));
                                            }

                                            else if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("float"))
                                            {
                                                result.append(cursorUpload.getFloat(i));
                                            }

                                            else
                                            {
                                            // A NULL value is written as the text null, as in the
                                            // full upload.
                                            result.append(escapeXml(cursorUpload.getString(i)));}

                                        result.append("</" + cursorUpload.getColumnName(i) + ">");
                                    }
                                    result.append("</" + UploadTableName + ">");
                                }
                                while (cursorUpload.moveToNext());
                            }
                            cursorUpload.close();
                        }

                    } while (cursor.moveToNext());
                    result.append("</NewDataSet>");
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch(Exception ex) {
            // The text built before the failure is returned without its closing tags.
            AppLogger.logException("FillingMidDayUploadData", ex, getClass().getSimpleName());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(cursorUpload != null) {
                cursorUpload.close();
            }
        }
        return result.toString();
    }



    /**
     * Reads loadsheet.xml from the application path and inserts one RtLoadControl row for each
     * closing RtLoadControl element. It returns true when at least one insert returned a number
     * above -1. Any exception is logged and ends the import, and the method returns whatever flag
     * it had reached.
     */
    public boolean importLoadSheetData(int OldVisitId ){
        boolean loadSheetDataFilled = false;
        FileInputStream fis = null;
        try {
            AppLogger.logWithTag("fillingLoadSheetData started", getClass().getName());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Because the parser is namespace aware, getName returns the local name without any
            // prefix, so prefixed tags still match the names below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            File inputFile = new File(AppConstants.appPath + "/loadsheet.xml");
            fis = new FileInputStream(inputFile);
            xpp.setInput(new InputStreamReader(fis));

            // The table is emptied before any parsing. A missing or malformed file therefore
            // leaves RtLoadControl empty, or filled only up to the element where parsing stopped.
            app.database.clearTable("RtLoadControl");

            int eventType = xpp.getEventType();

            String currentTag = "";
            String RouteKey = "";
            String ItemNumber = "";
            String BatchNumber = "";
            String LoadQty="";
            String AlternativePackagingQty="";
            String LoadRouteWeek="";
            String LoadRouteDay="";
            String Status="";


            while (eventType != XmlPullParser.END_DOCUMENT) {




                if (eventType == XmlPullParser.START_TAG) {
                    // currentTag records the most recent start tag. The following TEXT event is
                    // stored into the matching field.
                    currentTag = xpp.getName().trim();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The element name is matched case-sensitively here. The field tags below are
                    // matched case-insensitively.
                    if (xpp.getName().trim().equals("RtLoadControl")) {


                        // Field variables are reset after each insert. An element missing a
                        // field stores "" for it.
                        long newLoadNumber = new LoadControlStore(context).insertLoadControl(RouteKey, ItemNumber, BatchNumber,LoadQty,AlternativePackagingQty,LoadRouteWeek,LoadRouteDay,Status);

                        // The flag only turns on and is never reset. One successful insert is
                        // enough for true, even if later inserts fail.
                        if (newLoadNumber > -1) {
                            loadSheetDataFilled = true;
                        }
                        RouteKey = "";
                        ItemNumber = "";
                        BatchNumber = "";
                        LoadQty = "";
                        AlternativePackagingQty = "";
                        LoadRouteWeek = "";
                        LoadRouteDay = "";
                        Status = "";
                    }

                    // Every end tag clears currentTag. Whitespace text between elements, such as
                    // the newline after </ItemNumber>, then matches no field and cannot overwrite
                    // the value just read.
                    currentTag = "";
                }

                else if (eventType == XmlPullParser.TEXT) {

                    if (currentTag.trim().equalsIgnoreCase("RouteKey")) {
                        // Only text that is exactly one space is ignored. Other whitespace, such
                        // as two spaces or a newline, is stored as the value.
                        if (!xpp.getText().equals(" ")) {
                            RouteKey = xpp.getText();
                        }
                    }  else if (currentTag.trim().equalsIgnoreCase("ItemNumber")) {
                        if (!xpp.getText().equals(" ")) {
                            ItemNumber = xpp.getText();
                        }
                    } else if (currentTag.trim().equalsIgnoreCase("BatchNumber")) {
                        if (!xpp.getText().equals(" ")) {
                            BatchNumber = xpp.getText();
                        }
                    }
                    else if (currentTag.trim().equalsIgnoreCase("LoadQuantity")) {
                        if (!xpp.getText().equals(" ")) {
                            // The LoadQuantity tag fills LoadQty. Further down, AlternativeQty
                            // fills AlternativePackagingQty, so the XML tag names differ from the
                            // insert's argument names.
                            LoadQty = xpp.getText();
                        }
                    }
                    else if (currentTag.trim().equalsIgnoreCase("AlternativeQty")) {
                        if (!xpp.getText().equals(" ")) {
                            AlternativePackagingQty = xpp.getText();
                        }
                    }
                    else if (currentTag.trim().equalsIgnoreCase("LoadRouteWeek")) {
                        if (!xpp.getText().equals(" ")) {
                            LoadRouteWeek = xpp.getText();
                        }
                    }
                    else if (currentTag.trim().equalsIgnoreCase("LoadRouteDay")) {
                        if (!xpp.getText().equals(" ")) {
                            LoadRouteDay = xpp.getText();
                        }
                    }
                    else if (currentTag.trim().equalsIgnoreCase("Status")) {
                        if (!xpp.getText().equals(" ")) {
                            Status = xpp.getText();
                        }
                    }

                }
                // next() moves to the following event. The loop ends at END_DOCUMENT, so any text
                // after the last RtLoadControl element is read but never inserted.
                eventType = xpp.next();

            }
            AppLogger.logWithTag("fillingLoadSheetData ended ", getClass().getName());
        } catch (Exception ex) {
            AppLogger.logException("fillingLoadSheetData", ex, DataUploadBuilder.class.getSimpleName());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception closeEx) {
                    AppLogger.logException("fillingLoadSheetData", closeEx, DataUploadBuilder.class.getSimpleName());
                }
            }
        }
        // The input stream is closed in the finally block before this flag is returned.
        return loadSheetDataFilled;
    }

    /**
     * Builds the XnappMiddayUpload rows as JSON in the same shape as getFullUploadJson, including
     * the UOM rewrite. No visit id is appended, and the promotion quota tables are not filtered.
     */
    public String getMidDayUploadJson() {
        StringBuilder result = new StringBuilder();
        String UploadQuery;
        Cursor cursor = null;
        Cursor cursorUpload = null;
        try {
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappMiddayUpload' AND UploadTableType <> 'DELETE' ORDER BY Priority", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    result.append("{ \"NewDataSet\": [ {");

                    String outerLoopSeparator = "";
                    do {

                        String UploadTableName = cursor.getString(cursor.getColumnIndex("UploadTableName"));

                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                        if (AppSettings.getSecondaryLimit() == 1) {
                            UploadQuery = getNewUOMTableQuery(UploadTableName, UploadQuery);
                        }
                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            cursorUpload = app.database.rawQuery(UploadQuery, null);
                            // Only tables whose query returns at least one row get a key. The
                            // outer separator becomes a comma once a table has been written.
                            if (cursorUpload != null && cursorUpload.moveToFirst()) {
                                result.append(outerLoopSeparator);
                                result.append("\""+UploadTableName+"\": [ ");
                                Cursor cursorDataTypes=null;
                                HashMap<String, String> mapColumnDataTypes = null;

                                try {
                                    // Column types decide how numeric values are read
                                    cursorDataTypes = app.database.rawQuery("PRAGMA table_info(" + UploadTableName + ")", null);
                                    mapColumnDataTypes = new HashMap<>();
                                    if (cursorDataTypes.moveToFirst()) {
                                        do {
                                            mapColumnDataTypes.put(cursorDataTypes.getString(cursorDataTypes.getColumnIndex("name")),
                                                    cursorDataTypes.getString(cursorDataTypes.getColumnIndex("type")));
                                        }
                                        while (cursorDataTypes.moveToNext());
                                    }
                                    if (cursorDataTypes != null && !cursorDataTypes.isClosed()) {
                                        cursorDataTypes.close();
                                    }
                                } catch (Exception tableEx) {
                                    AppLogger.logException("fillingFullUploadData", tableEx, getClass().getSimpleName());

                                }

                                String rowSeparator = "";
                                do {
                                    result.append(rowSeparator);
                                    result.append("{");
                                    String innerLoopSeparator = "";
                                    for (int i = 0; i < cursorUpload.getColumnCount(); i++) {
                                        result.append(innerLoopSeparator);
                                        result.append("\""+cursorUpload.getColumnName(i)+"\": ");
                                        try {
                                            if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null
                                                    && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("double")) {
                                                // Values declared double or float are written as
                                                // quoted Double.toString or Float.toString text, for
                                                // example "0.25".
                                                result.append("\""+cursorUpload.getDouble(i)+"\"");
                                            } else if (mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null
                                                    && mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("float")) {
                                                result.append("\""+cursorUpload.getFloat(i)+"\"");
                                            } else {
                                                result.append("\""+escapeJson(cursorUpload.getString(i))+"\"");
                                            }
                                        }
                                        catch (Exception binaryEx) {
                                            // BLOB columns cannot be read as text; send them Base64-encoded
                                            if (binaryEx.getMessage().equals("unknown error: Unable to convert BLOB to string")) {
                                                result.append("\"" + Base64.encodeToString(cursorUpload.getBlob(i), Base64.NO_WRAP) + "\"");
                                            }
                                        }
                                        innerLoopSeparator = ",";
                                    }
                                    result.append("}");

                                    // The last row closes the array and arms the comma for the
                                    // next table.
                                    if (!cursorUpload.moveToNext()) {
                                        result.append("]");
                                        outerLoopSeparator = ",";
                                        break;
                                    }

                                    rowSeparator = ",";
                                }
                                while (true);

                            }
                            cursorUpload.close();
                            cursorUpload = null;
                        }

                    } while (cursor.moveToNext());

                    result.append("}");
                    result.append("]");
                    result.append("}");


                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch(Exception ex) {
            AppLogger.logException("fillingFullUploadData", ex, getClass().getSimpleName());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(cursorUpload != null) {
                cursorUpload.close();
            }
        }
        return result.toString();
    }

    /**
     * Runs the XnappMiddayAutoUpload UPDATE statements, then builds JSON from the INSERT and OTHER
     * queries in the same shape as the other JSON builders. If any step throws, the ROLLBACK
     * statements are run. The JSON built before the failure is still returned.
     */
    public String getMidDayAutoUploadJson() {
        StringBuilder result = new StringBuilder();
        String UploadQuery;
        Cursor cursor = null;
        Cursor cursorUpload = null;
        try {
            cursor = app.database.rawQuery("SELECT * FROM RtUploadTables WHERE WebmethodName = 'XnappMiddayAutoUpload' AND (UploadTableType = 'INSERT' OR UploadTableType = 'OTHER') ORDER BY Priority", null);

            if (cursor != null) {
                // The UPDATE statements run only after the configuration query returned a cursor,
                // and before any upload query is read. The INSERT and OTHER queries therefore see
                // the data as those statements left it.
                uploadRealTimeData("UPDATE");
                if (cursor.moveToFirst()) {

                    result.append("{ \"NewDataSet\": [ {");

                    String outerLoopSeparator = "";
                    do {

                        String UploadTableName = cursor.getString(cursor.getColumnIndex("UploadTableName"));

                        UploadQuery = cursor.getString(cursor.getColumnIndex("UploadQuery"));
                        if (AppSettings.getSecondaryLimit() == 1) {
                            UploadQuery = getNewUOMTableQuery(UploadTableName, UploadQuery);
                        }
                        if (null != UploadQuery && !UploadQuery.equals("")) {
                            cursorUpload = app.database.rawQuery(UploadQuery, null);
                            if (cursorUpload != null && cursorUpload.moveToFirst()) {
                                result.append(outerLoopSeparator);
                                result.append("\""+UploadTableName+"\": [ ");
                                HashMap<String, String> mapColumnDataTypes = null;
                                try{
                                    // Column types decide how numeric values are read
                                    Cursor cursorDataTypes=null;
                                    // The column types are read once per table, from the table
                                    // named in the configuration row.
                                    cursorDataTypes = app.database.rawQuery("PRAGMA table_info(" + UploadTableName + ")", null);
                                    mapColumnDataTypes = new HashMap<>();
                                    if (cursorDataTypes.moveToFirst()) {
                                        do {
                                            mapColumnDataTypes.put(cursorDataTypes.getString(cursorDataTypes.getColumnIndex("name")),
                                                    cursorDataTypes.getString(cursorDataTypes.getColumnIndex("type")));
                                        }
                                        while (cursorDataTypes.moveToNext());
                                    }
                                    if (cursorDataTypes != null && !cursorDataTypes.isClosed()) {
                                        cursorDataTypes.close();
                                    }
                                }
                                catch (Exception tableEx) {
                                    AppLogger.logException("fillingFullUploadData", tableEx, getClass().getSimpleName());

                                }

                                String uploadData = "";
                                do {

                                    String innerLoopSeparator = "";

                                    result.append(uploadData);
                                    result.append("{");
                                    for (int i = 0; i < cursorUpload.getColumnCount(); i++) {
                                        result.append(innerLoopSeparator);
                                        result.append("\""+cursorUpload.getColumnName(i)+"\": ");
                                        try {
                                            // Double and float columns are both read with
                                            // getDouble and formatted through
                                            // AppUtils.formatDoubleUnbounded. All other columns go
                                            // through escapeJson. Either way the value is quoted.
                                            result.append(mapColumnDataTypes != null && mapColumnDataTypes.get(cursorUpload.getColumnName(i)) != null
                                                    && (mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("double")
                                                    || mapColumnDataTypes.get(cursorUpload.getColumnName(i)).equalsIgnoreCase("float"))? "\"" + AppUtils.formatDoubleUnbounded(cursorUpload.getDouble(i)) + "\"" : "\"" + escapeJson(cursorUpload.getString(i)) + "\"");
                                        } catch (Exception binaryEx) {
                                            // BLOB columns cannot be read as text; send them Base64-encoded
                                            if (binaryEx.getMessage().equals("unknown error: Unable to convert BLOB to string")) {
                                                result.append("\"" + Base64.encodeToString(cursorUpload.getBlob(i), Base64.NO_WRAP) + "\"");
                                            } else {
                                                // Unlike the other builders, any exception except
                                                // the BLOB message is rethrown. It ends the build in
                                                // the outer catch, which runs the ROLLBACK
                                                // statements.
                                                throw binaryEx;
                                            }
                                        }
                                        innerLoopSeparator = ",";
                                    }
                                    result.append("}");
                                    // uploadData is the row separator: empty before the first row,
                                    // a comma after it.
                                    uploadData = ",";
                                    if (!cursorUpload.moveToNext()) {
                                        result.append("]");
                                        outerLoopSeparator = ",";
                                        break;
                                    }
                                }
                                while (true);

                            }

                            // The cursor is closed here but the reference is kept. When a later
                            // table fails before a new query is assigned, the finally block closes
                            // this same cursor again.
                            cursorUpload.close();
                        }

                    } while (cursor.moveToNext());

                    result.append("}");
                    result.append("]");
                    result.append("}");


                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch(Exception ex) {
            AppLogger.logException("fillingFullUploadData", ex, getClass().getSimpleName());
            // The ROLLBACK statements run after any failure in the build. uploadRealTimeData
            // catches and logs its own errors, so a failure here cannot escape the catch block.
            uploadRealTimeData("ROLLBACK");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(cursorUpload != null) {
                cursorUpload.close();
            }
        }
        return result.toString();
    }
}
