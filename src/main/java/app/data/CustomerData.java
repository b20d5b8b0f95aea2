package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

/**
 * The current customer under the name most screens import: CustomerSession holds the customer
 * (loadCustomerDetails fills it); the members below are the other names the callers use for its values,
 * and the customer flags read from the customer's RtCustomer row.
 */
public class CustomerData extends CustomerSession {

    public CustomerData(Context context) {
        super(context);
    }

    public static byte getCustomerStatus2() { return getCustomerStatus(); }
    public static String getDsdNumber() { return getCustomerCode(); }
    /** The customer's authorized item list (the list the unit look-ups are limited to). */
    public static int getListKey() { return getAuthorizedItemListKey(); }
    public static String getTelephoneNo() { return getPhone(); }
    public static String getAddressLine1() { return getAddress1(); }
    public static String getAddressLine2() { return getAddress2(); }
    public static String getAddressLine3() { return getAddress3(); }
    public static String getBillToCode() { return getBillToCustomer(); }
    public static String getExternCustomerCode() { return getCustomerCode(); }
    public static int getRetailerCustomer() { return isRetailerCustomer() ? 1 : 0; }
    public static boolean isB2bEnrolled() { return isRetailerCustomer(); }
    public static byte getPriceLevel() { return getCustomerPriceLevel(); }
    public static String getExclusionKey() { return getExclusionKeys(); }
    public static byte getCustomerSalesType() { return getSalesMode(); }

    public static Cursor getProductSectorDescriptions(Context context) { return getListSelection5Descriptions(context); }
    public static Cursor getCompetitorDescriptions(Context context) { return getListSelection49Descriptions(context); }

    /** The value of a column of the current customer's RtCustomer row, as text; null if there is none. */
    private static String customerColumn(String column) {
        if (context == null)
            return null;
        Cursor c = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            c = app.database.rawQuery("SELECT * FROM RtCustomer WHERE CustomerID = ?",
                    new String[]{String.valueOf(getCustomerId())});
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(column);
                if (idx >= 0 && !c.isNull(idx))
                    return c.getString(idx);
            }
        } catch (Exception e) {
            FileLogger.logException("customerColumn " + column, e, CustomerData.class.getSimpleName());
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    private static byte customerFlag(String column) {
        String v = customerColumn(column);
        try {
            return v == null ? 0 : (byte) Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The customer's division filter flag (RtCustomer.DivisionFlag): 1 limits the sale to the route's divisions. */
    public static byte getDivisionFlag() { return customerFlag("DivisionFlag"); }
    public static byte getUseDivisionFilter() { return getDivisionFlag(); }
    public static byte getDivisionFilterFlag() { return getDivisionFlag(); }
    public static byte getDivisionMode() { return getDivisionFlag(); }
    public static byte getCustomerDivisionMode() { return getDivisionFlag(); }
    public static byte getDivisionExclusionMode() { return getDivisionFlag(); }
    public static byte getHeaderDiscountEnabled() { return customerFlag("HeaderDiscountEnabled"); }
    public static byte getPromotionReviewMode() { return customerFlag("PromotionReviewMode"); }

    /** The presold (order-delivery) customer code of the customer, "" when it has none. */
    public static String getPreSoldCustomer() {
        String v = customerColumn("PreSoldCustomer");
        return v == null ? "" : v;
    }

    private static long countByName(Context context, String sql, String name) {
        Cursor c = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            c = app.database.rawQuery(sql, new String[]{name});
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            FileLogger.logException("getB2BCustomerExist", e, CustomerData.class.getSimpleName());
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** A B2B customer has retailer info (xoRetailerInfo). */
    public static boolean isB2bCustomer(Context context, String customerName) {
        return countByName(context, "SELECT COUNT(B.CustomerID) FROM xoRetailerInfo AS B INNER JOIN RtCustomer AS A"
                + " ON A.CustomerID = B.CustomerID WHERE A.CustomerName = ?", customerName) > 0;
    }

    /** A B2B customer is approved once it has a B2B sales order (xoSOHeader) this month. */
    public static boolean isB2bApproved(Context context, String customerName) {
        return countByName(context, "SELECT COUNT(*) FROM xoSOHeader AS S INNER JOIN RtCustomer AS A"
                + " ON A.CustomerID = S.CustomerID WHERE A.CustomerName = ?"
                + " AND substr(S.TransactionDateTime,1,7) = strftime('%Y-%m','now')", customerName) > 0;
    }
}
