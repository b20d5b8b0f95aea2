/*
 * Runs read-only lookups for the current or a given customer against the application's local
 * database and returns either open cursors or values already pulled from them. Each method builds
 * its SQL by string concatenation or through app.database.buildQuery with a placeholder map, then
 * runs it with rawQuery or queryLong. Methods that take no customer id read it from
 * CustomerSession, so that session must be set first. Failures inside the try blocks are logged
 * through FileLogger and turned into a default result (empty map, null, 0 or -1) rather than
 * thrown.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds no state other than the application object, so one instance can serve any number of calls.
 */
public class CustomerQuery {
    public XnappPreSalesMain app;

    /**
     * The cast requires the context's application object to be an XnappPreSalesMain; otherwise
     * construction fails with ClassCastException.
     */
    public CustomerQuery(Context context) {
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns the open cursor unread; the caller must close it.
     */
    public Cursor getCustomerInfo(int custId) {
        String query = "SELECT * From RtCustomerInfo  where CustomerId = " + custId;
        return app.database.rawQuery(query, null);
    }

    /**
     * Gets a basic customer record from the RtCustomer or RtCstAddChgDetail table, depending
     * on the value of <code>isNewCustomer</code>.
     *
     * @param trnHeaderId    The CstID value used to query the <code>RtCstAddChgDetail</code> table.
     * @param customerId     The CustomerId value used to query the <code>RtCustomer</code> table.
     * @param isNewCustomer  Flag to indicate which table to query for the data.
     * @return               The query result as a Cursor.
     */
    public Cursor getCustomerRecord(int trnHeaderId, int customerId, Boolean isNewCustomer) {
        // isNewCustomer is unboxed on the next line, so passing null throws NullPointerException
        // outside any catch.
        String query;
        if (!isNewCustomer)
            query = "SELECT * FROM RtCustomer WHERE CustomerId = " + customerId;
        else
            query = "SELECT *, '' AS SalesMode, CustomerName AS CustomerNameA FROM RtCstAddChgDetail WHERE CstID = " + trnHeaderId;

        // The caller owns and must close the returned cursor; which key was used depends on the
        // branch, e.g. (5, 12, true) matches CstID = 5 and ignores 12.
        return app.database.rawQuery(query, null);
    }

    /**
     * Builds a CategoryNumber to CategoryDescription map; an empty table gives an empty map, and a
     * repeated CategoryNumber keeps the description of the last row read.
     */
    public HashMap<String, String> getCustomerCategories() {
        HashMap<String, String> hashMap = new HashMap<>();
        Cursor cursor = null;

        try {
            String query = "Select CategoryNumber, CategoryDescription from RTCustomerCategory";
            cursor = app.database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String id = cursor.getString(cursor.getColumnIndex("CategoryNumber"));
                    String description = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                    hashMap.put(id, description);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            // Any failure mid-loop leaves the rows already read in the map, which is still
            // returned.
            FileLogger.logException("getDateOfBirth", ex, getClass().getSimpleName());
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return hashMap;
    }

    /**
     * Returns the raw cursor; the caller must close it.
     */
    public Cursor getCustomerInformation(int customerId) {
        String queryStrForInformation = "SELECT * From RptCustomerInformation where CustomerId = " + customerId;
        return app.database.rawQuery(queryStrForInformation, null);
    }

    /**
     * Maps Hierarchy_Code to Hierarchy_Name; HashMap gives no ordering, and a repeated code keeps
     * the name from the last row.
     */
    public HashMap<String, String> getCustomerHierarchies() {
        String queryList = "SELECT Parent_Hierarchy,Hierarchy_Name,Hierarchy_NameA,Hierarchy_Code  FROM xdCustomerHierarchy";
        HashMap<String, String> hashMap = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = app.database.rawQuery(queryList, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("Hierarchy_Code"));
                    String description = cursor.getString(cursor.getColumnIndex("Hierarchy_Name"));
                    hashMap.put(id, description);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FileLogger.logException("getCustomerHierarchyList", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hashMap;
    }

    public String getDateOfBirth() {
        String birthdateStr = null;
        Map<String, String> map = new HashMap<>();
        try {
            // The key is a pattern for the placeholder that buildQuery fills in the named query
            // text, here with the session's customer id.
            map.put("\\?CustomerId", String.valueOf(CustomerSession.getCustomerId()));
            String query = this.app.database.buildQuery("clrCustomerInfo_GetDateOfBirth", map);

            Cursor cursor = null;
            // An empty string from buildQuery means no query runs, and null is returned.
            if (!query.equals("")) {
                cursor = this.app.database.rawQuery(query, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first column of the first row is read; no rows also yields null.
                    birthdateStr = cursor.getString(0);
                }
                cursor.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("getDateOfBirth", ex, CustomerQuery.class.getSimpleName());
        }
        return birthdateStr;
    }

    /**
     * Returns 0 when the built query is empty or any step fails.
     */
    public int getOrderPriority() {
        LinkedHashMap<String, String> listMap = new LinkedHashMap<>();
        int result = 0;
        try {
            listMap.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));

            String query = this.app.database.buildQuery("clsCustomerInfo_GetOrderPriority", listMap);
            if (!query.equals("")) {
                // queryLong's result is narrowed to int, so a value outside int range would wrap.
                result = (int) this.app.database.queryLong(query);
            }

        } catch (Exception ex) {
            FileLogger.logException("getOrderPriority", ex, getClass().getSimpleName());
        } finally {
            listMap.clear();
        }
        return result;
    }

    public int getPreviousTrnHeader() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // -1 is returned when no matching header row exists or the lookup fails.
        int result = -1;

        try {
            String customerFilter;
            // The customer filter depends on app.debugMode: off matches by customer id, on matches
            // by customer code, each through its own stored query fragment.
            if (!app.debugMode) {
                map.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));
                // The leading space keeps the fragment from running into the preceding clause when
                // concatenated.
                customerFilter = " " + this.app.database.buildQuery("clsOrderTransaction_GetPreviousTransaction_ExistingCustomerFilter", map);
            } else {
                map.put("\\?CustomerCode", CustomerSession.getCustomerCode());
                customerFilter = " " + this.app.database.buildQuery("clsOrderTransaction_GetPreviousTransaction_NewCustomerFilter", map);
            }

            String qry = "SELECT Priority FROM RtCstTrnHeader WHERE TransactionType = 1 AND VoidIndicator = 0 AND TransmitIndicator = 0 " + customerFilter;

            // A selectedRow other than -1 narrows the match to that one TransactionKey.
            if (app.selectedRow != -1) {
                qry += " AND TransactionKey = " + app.selectedRow;
            }

            Cursor cursor = null;
            if (!qry.equals("")) {
                cursor = this.app.database.rawQuery(qry, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // With several matching headers only the Priority of the first row returned is
                    // used.
                    result = cursor.getInt(0);
                }
                cursor.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("getPreviousTrnHeader", ex, CustomerQuery.class.getSimpleName());
        }
        return result;
    }
}
