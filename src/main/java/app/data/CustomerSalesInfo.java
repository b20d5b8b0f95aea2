/*
 * Holds the current customer's sales summary and outlet profile in static fields, and computes
 * month-to-date figures from the local SQLite tables. An instance needs a Context whose
 * application is XnappPreSalesMain. Building one resets the shared fields; loadCustomerSaleData
 * then fills the summary through a named query and calls loadCustomerAssetInfo to read the
 * RtCustomerInfo row. Because the fields are static, every instance and every static getter sees
 * one set of values, and the last construction or load wins. The static compute and find methods
 * stand alone: each takes its own Context, builds its own SQL and returns 0 or an empty string
 * when anything throws.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class CustomerSalesInfo {

    /**
     * Since the fields are static, constructing an instance wipes whatever an earlier instance
     * loaded. The profile defaults set here match the else branch of loadCustomerAssetInfo field
     * for field.
     */
    public CustomerSalesInfo(Context context) {

        // The cast requires the Context's application to be XnappPreSalesMain. Its database is
        // what both load methods query.
        application = (XnappPreSalesMain)context.getApplicationContext();

        resetSaleData();
        perfectStoreEnrollEligible = 0;
        perfectStoreEnrollStatus = 0;
        spwEnrollEligible = 0;
        spwEnrollStatus = 0;
        scanAllCabinetFlag = 0;
        scanWaiveFlag = 0;
        assetOwnershipStatus = "";
        tinNumber = "";
        accountNumber = "";
        printFormat = 0;
        outletOwnerType = 0;
        address1 = "";
        address2 = "";
        address3 = "";
        bankCreditEnabled = 0;
        minimumOrderQuantity = 0.00;
        minimumOrderValue = 0.00;
    }

    /**
     * Sales summary filled by loadCustomerSaleData; resetSaleData puts each back to 0 or an empty
     * string.
     */
    public static double averageSales;
    public static double mtdSales;
    public static int pointsAccumulated;
    public static String pointsExpiryDate;
    public static String schemeCode;

    /**
     * Starts at -1 and stays there until the first instance is built. A reader before any
     * construction therefore sees -1 rather than the 0 the constructor sets.
     */
    public static int perfectStoreEnrollEligible = -1;
    public static int perfectStoreEnrollStatus = -1;
    public static int spwEnrollEligible;
    public static int spwEnrollStatus;
    public static int scanAllCabinetFlag;
    public static int scanWaiveFlag;
    public static String assetOwnershipStatus;
    public static String accountNumber;
    public static String tinNumber;
    public static double minimumOrderValue;
    public static double minimumOrderQuantity;

    public static int printFormat;
    public static String address1;
    public static String address2;
    public static String address3;
    public static int outletOwnerType;
    public static int bankCreditEnabled;

    /**
     * Per-instance handle used only for its database; the static methods take their own Context
     * instead.
     */
    public XnappPreSalesMain application;

    public static double getAverageSales() {
        return averageSales;
    }

    public static double getMtdSales() {
        return mtdSales;
    }

    /**
     * Formats the int, so 150 becomes "150" and the result is never null.
     */
    public static String getPointsAccumulatedText() {
        return String.valueOf(pointsAccumulated);
    }

    public static String getPointsExpiryDate() {
        return pointsExpiryDate;
    }

    public static String getSchemeCode() {
        return schemeCode;
    }

    /**
     * Being final, this method cannot be overridden, so a subclass cannot change what the
     * constructor runs.
     */
    public final void resetSaleData() {
        averageSales = 0.00;
        mtdSales = 0.00;
        pointsAccumulated = 0;
        pointsExpiryDate = "";
        schemeCode = "";
    }

    /**
     * Loads the sales summary for customerId into the static fields, falling back to zeros when
     * the named query is blank or gives no row, then loads the outlet profile. An exception is
     * logged under this method's label. If it happens before the profile call, the profile keeps
     * its previous values.
     */
    public void loadCustomerSaleData(int customerId)
    {
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();
        String queryText;
        Cursor cursor = null;

        try {

            // The placeholder key is written with an escaped question mark, the same form every
            // getQueryText call in these files uses.
            queryParams.put("\\?CustomerID", String.valueOf(customerId));

            // Get the Current Sales data
            queryText = application.database.getQueryText("clrCustomerSalesInfo_GetCustomerSaleInfo", queryParams);
            // A null or empty query text leaves the cursor null, which the next test handles the
            // same as an empty result.
            if(queryText != null && queryText.equals("") == false) {
                cursor = application.database.executeQuery(queryText, null);
            }

            // Only the first row is read.
            if(cursor != null && cursor.moveToFirst()) {
                // Not Used for PreSales
                String lastInvoiceDate = cursor.getString(cursor.getColumnIndex("LastInvoiceDate"));
                double lastInvoiceAmount = cursor.getDouble(cursor.getColumnIndex("LastInvoiceAmount"));
                String lastReceiptDate = cursor.getString(cursor.getColumnIndex("LastReceiptDate"));
                double lastReceiptAmount = cursor.getDouble(cursor.getColumnIndex("LastReceiptAmount"));
                String lastVisitDate = cursor.getString(cursor.getColumnIndex("LastVisitDate"));

                averageSales = cursor.getDouble(cursor.getColumnIndex("AverageSales"));
                mtdSales = cursor.getDouble(cursor.getColumnIndex("MTDSales"));

                String perfectStatus = cursor.getString(cursor.getColumnIndex("PerfectStatus"));

                pointsAccumulated = cursor.getInt(cursor.getColumnIndex("PointsAccumulated"));
                pointsExpiryDate = cursor.getString(cursor.getColumnIndex("PointsExpiryDate"));
                schemeCode = cursor.getString(cursor.getColumnIndex("SchemeCode"));
            }
            else {
                // No query or no row: the summary returns to zeros rather than keeping the
                // previous customer's figures.
                resetSaleData();
            }

            // Runs whether or not a sales row was found, so the profile is refreshed for the same
            // customer id.
            loadCustomerAssetInfo(customerId);
        }
        catch (Exception e) {
            FileLogger.logException("getCustomerSaleData", e, getClass().getSimpleName());
        }
        finally {
            queryParams.clear();
            // The cursor is closed on every path, including after an exception.
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Reads the outlet profile for customerId from RtCustomerInfo, with SQL built in place and the
     * id appended as a number. Only a null cursor resets the profile fields; a cursor with no row
     * leaves them holding whatever was loaded before. COALESCE turns a null AssetOwnershipStatus
     * or TINNumber into an empty string, while AccountNumber and the address columns arrive as the
     * cursor returns them.
     */
    public final void loadCustomerAssetInfo(int customerId)
    {
        String queryText;
        Cursor cursor = null;
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<String, String>();

        try {

            queryParams.put("\\?CustomerID", String.valueOf(customerId));

            // Get the PerfectStore Asset info for this customer
            queryText = "SELECT PerfectStoreEnrollEligible, PerfectStoreEnrollStatus, SPWEnrollEligible, " +
                    "SPWEnrollStatus, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, " +
                    "CategoryCode6,CategoryCode7, CategoryCode8, CategoryCode9, ScanAllCabinetFlag, " +
                    "ScanWaiveFlag, COALESCE(AssetOwnershipStatus, '') AS AssetOwnershipStatus, BusinessType, " +
                    "OutletOwnerType, COALESCE(TINNumber,'') AS TINNumber, AccountNumber, PrintFormat, Address1, Address2, Address3, " +
                    "BankCreditEnabled, MinimumOrderQuantity , MinimumOrderQuantityUOM, MinimumOrderValue, EnrollEligibility " +
                    "FROM RtCustomerInfo WHERE CustomerID = " +
                    String.valueOf(customerId);

            if(queryText.equals("") == false) {
                cursor = application.database.executeQuery(queryText, null);
            }
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    perfectStoreEnrollEligible = cursor.getInt(cursor.getColumnIndex("PerfectStoreEnrollEligible"));
                    perfectStoreEnrollStatus = cursor.getInt(cursor.getColumnIndex("PerfectStoreEnrollStatus"));
                    spwEnrollEligible = cursor.getInt(cursor.getColumnIndex("SPWEnrollEligible"));
                    spwEnrollStatus = cursor.getInt(cursor.getColumnIndex("SPWEnrollStatus"));

                    // Read all the category codes.
                    int categoryCode1 = cursor.getInt(cursor.getColumnIndex("CategoryCode1"));

                    int categoryCode2 = cursor.getInt(cursor.getColumnIndex("CategoryCode2"));
                    int categoryCode3 = cursor.getInt(cursor.getColumnIndex("CategoryCode3"));
                    int categoryCode4 = cursor.getInt(cursor.getColumnIndex("CategoryCode4"));
                    int categoryCode5 = cursor.getInt(cursor.getColumnIndex("CategoryCode5"));
                    int categoryCode6 = cursor.getInt(cursor.getColumnIndex("CategoryCode6"));
                    int categoryCode7 = cursor.getInt(cursor.getColumnIndex("CategoryCode7"));
                    int categoryCode8 = cursor.getInt(cursor.getColumnIndex("CategoryCode8"));
                    int categoryCode9 = cursor.getInt(cursor.getColumnIndex("CategoryCode9"));

                    scanAllCabinetFlag = cursor.getInt(cursor.getColumnIndex("ScanAllCabinetFlag"));
                    scanWaiveFlag = cursor.getInt(cursor.getColumnIndex("ScanWaiveFlag"));
                    assetOwnershipStatus = cursor.getString(cursor.getColumnIndex("AssetOwnershipStatus"));

                    int businessType = cursor.getInt(cursor.getColumnIndex("BusinessType"));
                    tinNumber = cursor.getString(cursor.getColumnIndex("TINNumber"));
                    accountNumber = cursor.getString(cursor.getColumnIndex("AccountNumber"));
                    printFormat = cursor.getInt(cursor.getColumnIndex("PrintFormat"));
                    outletOwnerType = cursor.getInt(cursor.getColumnIndex("OutletOwnerType"));

                    address1 = cursor.getString(cursor.getColumnIndex("Address1"));
                    address2 = cursor.getString(cursor.getColumnIndex("Address2"));
                    address3 = cursor.getString(cursor.getColumnIndex("Address3"));
                    bankCreditEnabled = cursor.getInt(cursor.getColumnIndex("BankCreditEnabled"));

                    minimumOrderValue = cursor.getDouble(cursor.getColumnIndex("MinimumOrderValue"));
                    String minimumOrderQuantityUOM = cursor.getString(cursor.getColumnIndex("MinimumOrderQuantityUOM"));
                    minimumOrderQuantity = cursor.getDouble(cursor.getColumnIndex("MinimumOrderQuantity"));

                    int enrollEligibility = cursor.getInt(cursor.getColumnIndex("EnrollEligibility"));
                }
            }
            else {
                // Reached only when executeQuery returned null, not when the customer simply has
                // no row.
                perfectStoreEnrollEligible = 0;
                perfectStoreEnrollStatus = 0;
                spwEnrollEligible = 0;
                spwEnrollStatus = 0;
                scanAllCabinetFlag = 0;
                scanWaiveFlag = 0;
                assetOwnershipStatus = "";
                tinNumber = "";
                accountNumber = "";
                printFormat = 0;
                outletOwnerType = 0;
                address1 = "";
                address2 = "";
                address3 = "";
                bankCreditEnabled = 0;
                minimumOrderValue = 0.00;
                minimumOrderQuantity = 0.00;
            }
        }
        catch (Exception e) {
            // Fields assigned before the exception keep their new values, and the rest keep their
            // old ones.
            FileLogger.logException("getCustomerAssetInfo", e, getClass().getSimpleName());
        }
        finally {
            queryParams.clear();
            if(cursor != null) cursor.close();
        }
    }

    /**
     * This and the flag getters below return what the last constructor or loadCustomerAssetInfo
     * call left in the shared fields.
     */
    public static int getPerfectStoreEnrollEligible() {
        return perfectStoreEnrollEligible;
    }

    public static int getPerfectStoreEnrollStatus() {
        return perfectStoreEnrollStatus;
    }

    public static int getSpwEnrollEligible() {
        return spwEnrollEligible;
    }

    public static int getSpwEnrollStatus() {
        return spwEnrollStatus;
    }

    public static int getScanAllCabinetFlag() {
        return scanAllCabinetFlag;
    }

    public static int getScanWaiveFlag() {
        return scanWaiveFlag;
    }

    public static String getAssetOwnershipStatus() {
        return assetOwnershipStatus;
    }

    /**
     *
     * @return Retrun the Account Number
     */
    public static String getAccountNumber() {
        return accountNumber;
    }
    /**
     *
     * @return Retrun the Customer TIN number
     */
    public static String getTinNumber() {
        return tinNumber;
    }

    public static double getMinimumOrderValue() {
        return minimumOrderValue;
    }

    public static double getMinimumOrderQuantity() {
        return minimumOrderQuantity;
    }

    public static int getPrintFormat() {
        return printFormat;
    }

    public static String getAddress1() {
        return address1;
    }

    public static String getAddress2() {
        return address2;
    }

    public static String getAddress3() {
        return address3;
    }

    public static int getOutletOwnerType() {
        return outletOwnerType;
    }

    public static int getBankCreditEnabled() {
        return bankCreditEnabled;
    }

    /**
     * Month-to-date net sales: invoice amounts from the first of the current month to today, minus
     * returns raised against those invoices. LocationConfig.getPrintCopies2() picks the measure: 0
     * uses the gross DocumentAmount, 1 takes TaxAmount off it, and 2 uses TotalDebitSales for
     * invoices and TotalCreditSales for returns. For example, invoices of 500 and 300, with a 120
     * return against one of them, give 800 - 120 = 680.
     */
    public static double computeMtdNetSales(Context context, int customerId, int documentSource) {
        Cursor cursor = null;
        double netSales = 0.00;

        try {
            String queryText;
            double documentAmount = 0.00;
            String selectedColumn = "";
            String addCustomerId = "";

            switch(LocationConfig.getPrintCopies2()) {
                case 0:
                    selectedColumn = "SH.DocumentAmount";
                    break;
                case 1:
                    selectedColumn = "SH.DocumentAmount - SH.TaxAmount";
                    break;
                case 2:
                    selectedColumn = "SH.TotalDebitSales";
                    break;
            }

            // Only -1 drops the customer filter and sums all customers; any other id, including 0,
            // adds the condition.
            if(customerId != -1) {
                addCustomerId = " AND SH.CustomerID = " + customerId;
            }

            XnappPreSalesMain application = (XnappPreSalesMain)context.getApplicationContext();
            // Only invoices with a matching RtorderHistory row count. DISTINCT on number and
            // amount stops an invoice that matches several history rows from being added more than
            // once.
            queryText = "SELECT DISTINCT SH.DocumentNumber, " + selectedColumn + " AS MTD " +
                    "FROM xdSalesHeader AS SH  INNER JOIN RtorderHistory AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber " +
                    "WHERE DocumentSource = " + documentSource + " AND date(SH.DocumentDate) BETWEEN date('now','start of month','0 month','0 days') AND date('now') " + addCustomerId;

            cursor = application.database.executeQuery(queryText, null);
            // Each distinct invoice row adds its MTD value; an empty result leaves the total at 0.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    documentAmount += cursor.getDouble(cursor.getColumnIndex("MTD"));
                } while (cursor.moveToNext());
            }

            // The setting is read again so the return sum uses the matching measure on the return
            // header.
            switch(LocationConfig.getPrintCopies2()) {
                case 0:
                    selectedColumn = "SRH.DocumentAmount";
                    break;
                case 1:
                    selectedColumn = "SRH.DocumentAmount - SRH.TaxAmount";
                    break;
                case 2:
                    selectedColumn = "SRH.TotalCreditSales";
                    break;
            }

            // Returns are tied to their invoice by SalesInvoiceNo, and the month window tests the
            // invoice's date, not the return's. The history table is first reduced to distinct
            // customer and order pairs, so the join cannot repeat a return. With no returns, SUM
            // is null and COALESCE supplies the text '0', which Double.valueOf reads as 0.0.
            queryText = "SELECT COALESCE(CAST(SUM(" + selectedColumn + ") AS CHAR),'0') AS MTD FROM xdSalesHeader AS SH INNER JOIN xdSRHeader AS SRH  " +
                    "ON SH.CustomerID = SRH.CustomerID AND SH.DocumentNumber = SRH.SalesInvoiceNo   INNER JOIN (SELECT DISTINCT CustomerID, SAPNo FROM RtOrderHistory) AS OH ON " +
                    "OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber  WHERE SRH.DocumentSource = " + documentSource +
                    " AND date(SH.DocumentDate) BETWEEN date('now','start of month','0 month','0 days') AND date('now') " +
                    "AND  SRH.SalesInvoiceNo NOT NULL AND SRH.SalesInvoiceNo <> ''" + addCustomerId;

            documentAmount -= Double.valueOf(application.database.queryScalar(queryText));
            netSales = documentAmount;
        }
        catch (Exception e) {
            // The failure is logged with the caller's Context class name and reported as 0, the
            // same value as a month with no sales.
            FileLogger.logException("getActualMTDB2b", e, context.getClass().getSimpleName());
            netSales = 0.00;
        }
        finally {
            if(cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return netSales;
    }

    /**
     * Counts distinct invoices from the first of the month to today that have an order-history
     * row, less those returned in full. A return counts only when its DocumentAmount equals the
     * invoice's, so a partial return leaves the bill counted. Example: 10 invoices, one fully and
     * one partly returned, give 10 - 1 = 9. A customerId of -1 counts all customers; an exception
     * gives 0.
     */
    public static long computeMtdBillCount(Context context, int customerId, int documentSource) {
        Cursor cursor = null;
        long billCount = 0;

        try {
            String queryText;
            long totalInvoiceCount = 0;
            long totalReturnCount = 0;
            String addCustomerId = "";

            if(customerId != -1) {
                addCustomerId = " AND SH.CustomerID = " + customerId;
            }

            XnappPreSalesMain application = (XnappPreSalesMain)context.getApplicationContext();
            queryText = "SELECT DISTINCT SH.DocumentNumber FROM xdSalesHeader AS SH  INNER JOIN RtOrderHistory AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber  " +
                    "WHERE DocumentSource = " + documentSource + " AND date(SH.DocumentDate)  BETWEEN   date('now','start of month','0 month','0 days') AND date('now') " + addCustomerId;
            cursor = application.database.executeQuery(queryText, null);
            // The invoice count is the number of rows in the distinct cursor; a null cursor counts
            // as 0.
            totalInvoiceCount = (cursor != null) ? cursor.getCount() : 0;

            queryText = "SELECT COUNT(*) FROM xdSalesHeader AS SH INNER JOIN xdSRHeader AS SRH " +
                    "ON SH.CustomerID = SRH.CustomerID AND SH.DocumentNumber = SRH.SalesInvoiceNo  INNER JOIN (SELECT DISTINCT CustomerID, SAPNo FROM RtOrderHistory) AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber  " +
                    "WHERE SRH.DocumentSource = " + documentSource + " AND date(SH.DocumentDate)  BETWEEN   date('now','start of month','0 month','0 days') AND date('now') " +
                    "AND  SH.DocumentAmount = SRH.DocumentAmount AND SRH.SalesInvoiceNo NOT NULL AND SRH.SalesInvoiceNo <> '' " + addCustomerId;

            totalReturnCount = application.database.queryLong(queryText);

            billCount = totalInvoiceCount - totalReturnCount;
        }
        catch (Exception e) {
            FileLogger.logException("getBillCount", e, context.getClass().getSimpleName());
            billCount = 0;
        }
        finally {
            if(cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return billCount;
    }

    /**
     * Latest invoice date this month for one customer. An invoice qualifies only if it has an
     * order-history row whose HHTOrderNo equals a XoSOHeader prefix joined to its number. Unlike
     * the other methods here, -1 is not read as all customers. The text is converted from
     * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd"; an exception gives an empty string.
     */
    public static String findLastBillDate(Context context, int customerId, int documentSource) {

        Cursor cursor = null;
        String lastBillDate = "";

        try {
            String queryText;

            XnappPreSalesMain application = (XnappPreSalesMain)context.getApplicationContext();
            // The LEFT OUTER JOIN combined with SRH.SalesInvoiceNo IS NULL keeps only invoices
            // that no return references at all.
            queryText = "SELECT MAX(SH.DocumentDate) AS LastInvoiced " +
                    "FROM xdSalesHeader AS SH INNER JOIN RtOrderHistory AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber " +
                    "INNER JOIN XoSOHeader AS SOH ON SOH.CustomerID = SH.CustomerID AND OH.HHTOrderNo = SOH.DocumentPrefix || SOH.DocumentNumber " +
                    "LEFT OUTER JOIN xdSRHeader AS SRH ON SRH.SalesInvoiceNo = SH.DocumentNumber  WHERE SH.DocumentSource = " + documentSource + " AND date(SH.DocumentDate)  " +
                    "BETWEEN   date('now','start of month','0 month','0 days') AND date('now') " +
                    " AND SRH.SalesInvoiceNo IS NULL AND SH.CustomerID = " + customerId;

            cursor = application.database.executeQuery(queryText, null);
            if(cursor != null && cursor.moveToFirst()) {
                // MAX without GROUP BY always yields one row, so this branch runs even when
                // nothing matches; the value handed to convertDateString is then the column's
                // null.
                lastBillDate = AppUtils.convertDateString(cursor.getString(cursor.getColumnIndex("LastInvoiced")), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            }
        }
        catch (Exception e) {
            FileLogger.logException("getLastBillDate", e, context.getClass().getSimpleName());
            lastBillDate = "";
        }
        finally {
            if(cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return lastBillDate;
    }

    /**
     * Month-to-date line count: detail lines of invoices dated this month that have an
     * order-history row, minus return detail lines whose invoice falls in the same window. Both
     * counts are whole, but the result is a double; 25 invoice lines and 3 returned lines give
     * 22.0. A customerId of -1 counts all customers; an exception gives 0. No cursor is opened, so
     * nothing needs closing.
     */
    public static double computeMtdLineCount(Context context, int customerId, int documentSource) {
        double lineCount = 0;

        try {
            String queryText;
            long totalInvoiceNumber = 0;
            long totalReturnNumber = 0;
            String addCustomerId = "";

            if(customerId != -1) {
                addCustomerId = " AND SH.CustomerID = " + customerId;
            }

            XnappPreSalesMain application = (XnappPreSalesMain)context.getApplicationContext();
            queryText = "SELECT COUNT(*) FROM xdSalesDetail AS SD  " +
                    "INNER JOIN xdSalesHeader AS SH ON SD.InternalDocumentNo = SH.InternalDocumentNo  " +
                    "INNER JOIN RtOrderHistory AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber  " +
                    "WHERE DocumentSource = " + documentSource + " AND date(SH.DocumentDate) BETWEEN date('now','start of month','0 month','0 days') AND date('now') " + addCustomerId;

            totalInvoiceNumber = application.database.queryLong(queryText);

            queryText = "SELECT COUNT(*) FROM xdSRDetail AS SRD  INNER JOIN xdSRHeader AS SRH ON SRD.InternalDocumentNo = SRH.InternalDocumentNo  " +
                    " INNER JOIN xdSalesHeader AS SH ON SRH.SalesInvoiceNo = SH.DocumentNumber INNER JOIN RtOrderHistory AS OH ON OH.CustomerID = SH.CustomerID " +
                    "AND OH.SAPNo = SH.DocumentNumber WHERE SRH.DocumentSource = " + documentSource + " AND date(SH.DocumentDate) BETWEEN date('now','start of month','0 month','0 days') " +
                    "AND date('now') " + addCustomerId;

            totalReturnNumber = application.database.queryLong(queryText);

            lineCount = ((double)totalInvoiceNumber - (double)totalReturnNumber);
        }
        catch (Exception e) {
            FileLogger.logException("getLinesCount", e, context.getClass().getSimpleName());
            lineCount = 0;
        }
        return lineCount;
    }

    // The names the order report and the perfect-store screen use.
    /** The outlet owner type, which the unit look-ups filter by (DbCommon.getAllUOMByItemCode). */
    public static int getDeptId() { return getOutletOwnerType(); }
    /**
     * The delivery address getters return the outlet's own Address1 to Address3; there are no
     * separate delivery fields.
     */
    public static String getDeliveryAddress1() { return getAddress1(); }
    public static String getDeliveryAddress2() { return getAddress2(); }
    public static String getDeliveryAddress3() { return getAddress3(); }
    /**
     * These short names return exactly the same static fields as the longer enrolment getters.
     */
    public static int getPerfectStoreEligibility() { return getPerfectStoreEnrollEligible(); }
    public static int getPerfectStoreStatus() { return getPerfectStoreEnrollStatus(); }
}
