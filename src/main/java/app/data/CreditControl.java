/*
 * Keeps the credit figures of one customer and division in static fields that other code reads
 * through static getters, and fills them from the local database. The constructor stores the
 * application object and resets every field to zero or an empty string; loadCreditDetails then
 * either reads limits, balance and invoice rules from RtCreditDetail or clears them and derives
 * only a balance, depending on settingsID. isAgedInvoicePresent and refreshAgedDays rely on the
 * divisionId, invoiceCount and daysOfInvoices left by that load, and setCustomerBalance writes a
 * pending amount back and adds it to the cached balance. Because app is static too, an instance
 * has to be built before any static method that queries the database runs.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class CreditControl {

    /**
     * These fields are shared by every instance and caller, so they hold whatever the latest
     * construction or load left in them.
     */
    public static double creditLimit;
    public static double intradayCreditLimit;
    public static double invoiceCreditLimit;
    public static double customerBalanceDue;
    /**
     * Taken from the Blocked column by an int-to-byte cast, which keeps only the low eight bits.
     */
    public static byte blocked;
    /**
     * Open-invoice threshold; isAgedInvoicePresent returns true once the count of open invoices
     * reaches it.
     */
    public static int invoiceCount;
    /**
     * Age limit in days for open invoices; zero switches off the age count in isAgedInvoicePresent
     * and drives agedDays to zero.
     */
    public static int daysOfInvoices;
    /**
     * daysOfInvoices minus the day difference to the oldest open invoice, clamped at zero.
     */
    public static int agedDays;
    public static double orderAmount;
    public static int divisionId;
    public static String divisionDescription;
    public static String divisionRemarks;

    /**
     * Static, so the instance built last sets it for all static methods; it is null until one is
     * built.
     */
    public static XnappPreSalesMain app;

    /**
     * Sets the context and creates context object to use DBASE class
     *
     * @param context
     */
    public CreditControl(Context context) {
        // Building an instance clears the shared credit state, so figures loaded earlier are lost
        // to every reader.
        app = (XnappPreSalesMain)context.getApplicationContext();
        divisionId = 0;
        divisionDescription = "";
        creditLimit = 0;
        customerBalanceDue = 0;
        invoiceCount = 0;
        daysOfInvoices = 0;
        agedDays = 0;
        orderAmount = 0;
        blocked = 0;
        intradayCreditLimit = 0;
        invoiceCreditLimit = 0;
        divisionRemarks = "";
    }

    public static byte getBlocked() {
        return blocked;
    }
    public static void setCustomerBalance(double pendingOrderAmount) {
        // Applies the amount to the customer held in CustomerSession.
        setCustomerBalance(pendingOrderAmount, CustomerSession.getCustomerId());
    }

    /** As above, stored for the given customer, e.g. the one whose details were loaded. */
    public static void setCustomerBalance(double pendingOrderAmount, int customerId) {

        Map<String,String> paramMap = new LinkedHashMap<>();

        try {

            paramMap.put("\\?CustomerBalanceDue", String.valueOf(pendingOrderAmount));
            paramMap.put("\\?CustomerID", Integer.toString(customerId));
            // The stored update is keyed by the division set by the last load, not by a parameter.
            paramMap.put("\\?DivisionID",Integer.toString(divisionId));

            app.database.executeNamedQuery("clsCreditDetails_SetCustomerBalance", paramMap);
            // The cached balance rises only after the update ran without throwing, e.g. 1000 due
            // and a 250 pending amount give 1250; after an exception it keeps its old value.
            customerBalanceDue = customerBalanceDue + pendingOrderAmount;
        } catch (Exception ex) {
            FileLogger.logException("setCustomerBalance", ex, "XNAPPPRESALES_DBCREDITCONTROL");
        }
    }

    public static double getCreditLimit() {
        return creditLimit;
    }

    public static double getCustomerBalanceDue() {
        return customerBalanceDue;
    }

    public static String getDivisionDescription() {
        return divisionDescription;
    }

    public static int getDivisionId() {
        return divisionId;
    }

    public static String getDivisionRemarks() {
        return divisionRemarks;
    }

    public static double getIntradayCreditLimit() {
        return intradayCreditLimit;
    }

    public static double getInvoiceCreditLimit() {
        return invoiceCreditLimit;
    }

    public static double getOrderAmount() {
        return orderAmount;
    }

    public static int getAgedDays() {
        return agedDays;
    }

    public static int getDaysOfInvoices() {
        return daysOfInvoices;
    }

    /**
     * True when the customer has at least invoiceCount open invoices in the division or, with a
     * non-zero daysOfInvoices, any open invoice older than that limit. For example invoiceCount 3
     * with 2 open invoices, none too old, gives false; invoiceCount 0 gives true on every
     * successful call. An exception is logged and gives false.
     */
    public static Boolean isAgedInvoicePresent() {

        int pendingCount = 0;
        int agedCount = 0;
        String pendingQuery;
        String agedQuery;
        Boolean result = false;
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

        try {
            // Open means BalanceAmount above zero, for the session customer and the loaded
            // divisionId.
            pendingQuery = "SELECT COUNT(InvoiceNumber) AS TotPending FROM RtPendingInvoice  WHERE CustomerID = " + CustomerSession.getCustomerId() + " AND DivisionID = " + divisionId + " AND BalanceAmount > 0";

            if (pendingQuery != null && !pendingQuery.equals("")) {
                pendingCount =  (int)app.database.executeScalar(pendingQuery);
            }

            if(daysOfInvoices != 0)
            {
                // julianday('now') minus julianday(InvoiceDate) is the invoice age in days with
                // the time of day included, so a fractional age is compared against the whole-day
                // limit.
                agedQuery = "SELECT COUNT(InvoiceNumber) AS TotPending FROM RtPendingInvoice  WHERE CustomerID = " + CustomerSession.getCustomerId() + " AND (julianday('now') - julianday(InvoiceDate)) > " + daysOfInvoices + " AND DivisionID = " + divisionId + " AND BalanceAmount > 0";

                if (agedQuery != null && !agedQuery.equals(""))
                {
                    agedCount = (int) app.database.executeScalar(agedQuery);
                }

                if((pendingCount < invoiceCount) && (agedCount <=0))
                {
                    return result;
                }

            }
            else
            {
                if(pendingCount < invoiceCount)
                {
                    return result;
                }
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logException("isAgedInvoicePresent", ex, "DbCreditControl");
        } finally {
            paramMap.clear();
        }
        return result;
    }

    /**
     * Recomputes agedDays for the session customer and loaded division from the OldestDate the
     * named query returns: daysOfInvoices minus the day difference from today, floored at zero.
     * With daysOfInvoices 30, a difference of 12 gives 18 and a difference of 40 gives 0; an empty
     * date or no row keeps the full 30.
     */
    public static void refreshAgedDays() {
        Map<String, String> paramMap = new LinkedHashMap<>();
        String query;
        Cursor cursor = null;

        try {
            paramMap.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
            paramMap.put("\\?DivisionID",Integer.toString(divisionId));

            // The map carries the customer and division that the named query needs for its
            // oldest-date lookup.
            query = app.database.getNamedQuery("clsCreditDetails_GetMinInvoiceDate", paramMap);

            if (!query.equals("")) {
                cursor = app.database.query(query, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getString(cursor.getColumnIndex("OldestDate")) != null && !cursor.getString(cursor.getColumnIndex("OldestDate")).isEmpty()) {
                        agedDays = (int) AppUtils.calculateDaysDifference(AppUtils.formatCurrentDate("yyyy-MM-dd"), cursor.getString(cursor.getColumnIndex("OldestDate")));
                        agedDays = daysOfInvoices - agedDays;
                        agedDays = (agedDays < 0) ? 0 : agedDays;
                    } else {
                        agedDays = daysOfInvoices;
                    }
                } else {
                    agedDays = daysOfInvoices;
                }
                cursor.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("setCustomerBalance", ex, "DbCreditControl");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With settingsID 1 the full credit row is read for defaultAbsDivID while divID becomes the
     * active division, so limits and thresholds come from the default division and later queries,
     * the aged-day lookup among them, use divID. Any other settingsID clears the limits and keeps
     * only a balance and the division texts for divID.
     */
    public void loadCreditDetails(int CustomerID, int divID, int defaultAbsDivID, byte settingsID) {

        Map<String, String> paramMap = new LinkedHashMap<>();
        String query = "";
        Cursor cursor = null;

        Cursor creditCursor = null;
        try {


            if (settingsID == 1) {
                paramMap.put("\\?CustomerID", String.valueOf(CustomerID));
                paramMap.put("\\?DivisionID", String.valueOf(defaultAbsDivID));

                // An inner join, so a credit row whose division is missing from RtDivisions
                // returns nothing and every field, divisionId included, keeps its earlier value.
                query = "SELECT A.CreditLimit, A.CustomerBalanceDue, A.TotalNumberofInvoices, A.TotalDaysOfInvoices, A.OrderAmount, A.Blocked, A.PDCTotal, A.IntradayCreditLimit, A.InvoiceCreditLimit, A.Pending30, A.Pending60, A.Pending90, A.Pending120, B.DivisionID, B.DivisionCode, B.DivisionDescription , B.DivisionRemarks " +
                        "FROM RtCreditDetail AS A INNER JOIN RtDivisions AS B ON A.DivisionID = B.DivisionID " +
                        "WHERE A.CustomerID = " + CustomerID + " AND A.DivisionID = " + defaultAbsDivID;

                if (!query.equals("")) {
                    creditCursor = app.database.query(query, null);
                }

                if (creditCursor != null) {
                    if (creditCursor.moveToFirst()) {
                        // divisionId takes divID, not the division the row was read for.
                        divisionId = divID;
                        creditCursor.getString(creditCursor.getColumnIndex("DivisionCode"));
                        divisionDescription = creditCursor.getString(creditCursor.getColumnIndex("DivisionDescription"));
                        creditLimit = creditCursor.getDouble(creditCursor.getColumnIndex("CreditLimit"));
                        customerBalanceDue = creditCursor.getDouble(creditCursor.getColumnIndex("CustomerBalanceDue"));
                        invoiceCount = creditCursor.getInt(creditCursor.getColumnIndex("TotalNumberofInvoices"));
                        daysOfInvoices = creditCursor.getInt(creditCursor.getColumnIndex("TotalDaysOfInvoices"));
                        orderAmount = creditCursor.getDouble(creditCursor.getColumnIndex("OrderAmount"));

                        creditCursor.getDouble(creditCursor.getColumnIndex("PDCTotal"));

                        blocked = (byte) creditCursor.getInt(creditCursor.getColumnIndex("Blocked"));
                        intradayCreditLimit = creditCursor.getDouble(creditCursor.getColumnIndex("IntradayCreditLimit"));
                        invoiceCreditLimit = creditCursor.getDouble(creditCursor.getColumnIndex("InvoiceCreditLimit"));

                        creditCursor.getDouble(creditCursor.getColumnIndex("Pending30"));
                        creditCursor.getDouble(creditCursor.getColumnIndex("Pending60"));
                        creditCursor.getDouble(creditCursor.getColumnIndex("Pending90"));
                        creditCursor.getDouble(creditCursor.getColumnIndex("Pending120"));
                        divisionRemarks = creditCursor.getString(creditCursor.getColumnIndex("DivisionRemarks"));
                    }
                    creditCursor.close();
                }

                // Division texts are re-read for divID only when a footer text is set and divID
                // differs from the default; otherwise the texts of the default division from the
                // join stay.
                if (!(AppSettings.getFooterText().isEmpty()) && (divID != defaultAbsDivID)) {
                    query = "SELECT A.DivisionDescription , A.DivisionRemarks " +
                            "FROM RtDivisions AS A " +
                            "WHERE A.DivisionID = " + divID;

                    if (!query.equals("")) {
                        creditCursor = app.database.query(query, null);
                    }

                    if (creditCursor != null) {
                        if (creditCursor.moveToFirst()) {
                            divisionDescription = creditCursor.getString(creditCursor.getColumnIndex("DivisionDescription"));
                            divisionRemarks = creditCursor.getString(creditCursor.getColumnIndex("DivisionRemarks"));
                        }
                        creditCursor.close();
                    }
                }

                // Putting divID under the same key replaces defaultAbsDivID, so the oldest-date
                // lookup covers the active division.
                paramMap.put("\\?DivisionID", String.valueOf(divID));
                query = app.database.getNamedQuery("clsCreditDetails_GetMinInvoiceDate", paramMap);

                if (!query.equals("")) {
                    cursor = app.database.query(query, null);
                }

                // Unlike refreshAgedDays, an empty result leaves agedDays as it was, while a null
                // cursor sets it to the full daysOfInvoices.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getString(cursor.getColumnIndex("OldestDate")) != null && !cursor.getString(cursor.getColumnIndex("OldestDate")).isEmpty()) {
                            agedDays = (int) AppUtils.calculateDaysDifference(AppUtils.formatCurrentDate("yyyy-MM-dd"), cursor.getString(cursor.getColumnIndex("OldestDate")));
                            agedDays = daysOfInvoices - agedDays;
                            agedDays = (agedDays < 0) ? 0 : agedDays;
                        } else {
                            agedDays = daysOfInvoices;
                        }
                    }
                    cursor.close();
                } else {
                    agedDays = daysOfInvoices;
                }
            } else {
                // Everything but agedDays is reset; with invoiceCount and daysOfInvoices at zero,
                // isAgedInvoicePresent then returns true on success.
                this.divisionId = divID;
                this.divisionDescription = "";
                this.creditLimit = 0;
                this.customerBalanceDue = 0;
                this.invoiceCount = 0;
                this.daysOfInvoices = 0;
                this.orderAmount = 0;
                this.blocked = 0;
                this.intradayCreditLimit = 0;
                this.invoiceCreditLimit = 0;
                this.divisionRemarks = "";


                // Mode 1 reads the stored balance for the default division; any other mode sums
                // invoice balances for divID when route credit is in use and uses zero otherwise.
                if (OrderMode.getMode() == 1) {
                    query = "SELECT CustomerBalanceDue FROM RtCreditDetail WHERE CustomerID = " + CustomerID + " AND DivisionID = " + defaultAbsDivID;

                    creditCursor = app.database.query(query, null);

                    if (creditCursor != null) {
                        if (creditCursor.moveToFirst()) {
                            customerBalanceDue = creditCursor.getDouble(creditCursor.getColumnIndex("CustomerBalanceDue"));
                        }
                        creditCursor.close();
                    }
                } else {
                    if (!(PricingSettings.getUsedRouteCredit() > 0)) {
                        customerBalanceDue = 0;
                    } else {

                        {
                            // COALESCE gives 0 when the division has no invoices; every row
                            // counts, so balances of 120, 80 and 0 sum to 200.
                            query = " SELECT  COALESCE(SUM(BalanceAmount), 0) AS BalanceAmount " +
                                    " FROM RtPendingInvoice " +
                                    " WHERE CustomerID = " + CustomerID +
                                    "  AND DivisionID = " + divID;

                            creditCursor = app.database.query(query, null);

                            if (creditCursor != null) {
                                if (creditCursor.moveToFirst()) {
                                    customerBalanceDue = creditCursor.getDouble(creditCursor.getColumnIndex("BalanceAmount"));
                                }
                                creditCursor.close();
                            }
                        }
                    }
                }

                // In this branch the texts always come from divID, without the footer condition
                // used above.
                query = "SELECT DivisionDescription , DivisionRemarks FROM RtDivisions Where DivisionID = " + divID;

                creditCursor = app.database.query(query, null);

                if (creditCursor != null) {
                    if (creditCursor.moveToFirst()) {
                        divisionDescription = creditCursor.getString(creditCursor.getColumnIndex("DivisionDescription"));
                        divisionRemarks = creditCursor.getString(creditCursor.getColumnIndex("DivisionRemarks"));
                    }
                    creditCursor.close();
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("getCreditDetails", ex, CreditControl.class.getSimpleName());
        } finally {
            // Covers cursors left open when an exception interrupts the reads above.
            if (creditCursor != null) {
                creditCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The customer's outstanding balance (see getCustomerBalanceDue). */
    public static double getOutstandingBalance() {
        return getCustomerBalanceDue();
    }
}
