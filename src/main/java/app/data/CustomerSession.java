/*
 * Keeps the currently selected customer's profile in static fields shared by the whole app, and
 * reads and writes that customer's rows in the local database through XnappPreSalesMain.database.
 * Constructing an instance resets most fields and captures the application object.
 * loadCustomerDetails then fills the fields from RtCustomer, xoRetailerInfo and the location and
 * customer parameter tables, calling loadExclusionKeys, loadSurveyKeys and loadTaskKeys along the
 * way; the last two build their filters from the hierarchy and category fields it has just stored.
 * Static helpers such as saveCustomerGeoCode, updateCustomerGeoCode, getTodaysInvoiceTotal and
 * updateCustomerPoints act on whichever customer ID is currently stored, so they must run after
 * that ID is set. Database failures inside the methods are caught and logged with FileLogger, and
 * the method returns a default value or null instead of throwing.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class contains customer profile-related attributes.
 *
 */
public class CustomerSession {
    /**
     * Attributes of a customer profile.
     */
    public static Context context;

    /**
     * Static, so one copy is shared by every instance and every caller. The fields describe one
     * customer at a time, and loading another customer overwrites them. String fields are null
     * until the constructor or loadCustomerDetails assigns them.
     */
    public static int customerId;
    public static String customerCode;
    public static String customerName;
    public static String address1;
    public static String address2;
    public static String address3;
    public static String city;
    public static String state;
    public static String zip;
    public static String phone;
    public static String fax;
    public static String email;
    public static String contactPerson;
    /**
     * loadCustomerDetails reads these through COALESCE, so a coordinate missing in RtCustomer
     * becomes 0. setGeoCodeX and setGeoCodeY change only these in-memory copies, not the database.
     */
    public static double geoCodeX;
    public static double geoCodeY;

    /**
     * Byte fields are filled by casting an int column with (byte), which keeps only the low 8
     * bits. A stored 1 stays 1, but 200 would become -56.
     */
    public static byte customerStatus;
    public static byte salesMode;
    public static byte paymentType;
    public static byte customerPriceLevel;
    /**
     * loadCustomerDetails reads these keys with COALESCE(...,0), so 0 means the column was NULL or
     * no customer has been loaded since the constructor ran.
     */
    public static int authorizedItemListKey;
    public static int customerPricingKey;
    public static int salesPromotionKey;
    public static int returnPromotionKey;
    public static int surveyKey;
    /**
     * A comma-separated list built by loadSurveyKeys, for example "4,7". An empty string means no
     * mapping row matched, or the survey load was skipped.
     */
    public static String surveyKeyList;
    public static int messageKey2;
    public static String barcodeCheckDigit;
    public static byte taxable;
    public static String taxId;
    public static String billToCustomer;
    /**
     * The constructor does not assign this field, so it is null until loadCustomerDetails reads
     * it. loadSurveyKeys and loadTaskKeys prefix-match mapping rows against it.
     */
    public static String hierarchyCode;
    /**
     * In loadSurveyKeys and loadTaskKeys each value is compared with
     * RtCustomerCategory.CategoryNumber for the category type of the same number. The constructor
     * leaves these nine fields untouched, so they keep the last loaded customer's values until the
     * next load.
     */
    public static int categoryCode1;
    public static int categoryCode2;
    public static int categoryCode3;
    public static int categoryCode4;
    public static int categoryCode5;
    public static int categoryCode6;
    public static int categoryCode7;
    public static int categoryCode8;
    public static int categoryCode9;
    /**
     * Both strings are comma-separated key lists. taskKeys is not reset by the constructor and
     * stays null until loadCustomerDetails has run.
     */
    public static String exclusionKeys;
    public static String taskKeys;
    /**
     * Set by loadCustomerDetails to true when xoRetailerInfo has a row for the loaded customer.
     * The constructor does not reset it.
     */
    public static boolean retailerCustomer;

    /**
     * Filled by the parameter query in loadCustomerDetails, where a row in RtCustomerParameters
     * overrides the same ParameterID in RtLocationParameters. Each field stores only the low byte
     * of the value.
     */
    public static byte parameter101Value;
    public static byte parameter103Value;
    public static byte parameter104Value;
    public static byte parameter105Value;
    public static byte parameter108Value;
    public static byte parameter109Value;
    public static byte extraFlag;
    public static byte parameter118Value;
    public static byte parameter120Value;

    public static byte officeAccount;
    /**
     * Unlike the byte parameter fields, this one keeps the full int value read from the parameter
     * query.
     */
    public static int parameter131Value;

    /**
     * Instance field, set only by the constructor. loadCustomerDetails, loadSurveyKeys,
     * loadTaskKeys, loadExclusionKeys and getAverageSales query through it, so they need an object
     * built with a Context.
     */
    public XnappPreSalesMain app;

    /**
     * Instantiates a CustomerSession object and initializes all of its attributes.
     */
    public CustomerSession(Context context) {
        // The Context is stored in a static field from the constructor, so the most recently built
        // instance decides which Context loadCustomerDetails uses to look up the English language
        // label.
        this.context = context;
        // The cast requires the application object to be XnappPreSalesMain. Any other Application
        // class makes this throw ClassCastException before any profile field is reset.
        this.app = (XnappPreSalesMain) this.context.getApplicationContext();

        // Clears the shared profile so values from a previously selected customer do not carry
        // over. hierarchyCode, the nine category codes, taskKeys and retailerCustomer are not
        // touched here and keep their old values until loadCustomerDetails sets them.
        customerId = 0;
        customerCode = "";
        customerName = "";
        address1 = "";
        address2 = "";
        address3 = "";
        city = "";
        state = "";
        zip = "";
        phone = "";
        fax = "";
        email = "";
        contactPerson = "";
        geoCodeX = 0;
        geoCodeY = 0;

        customerStatus = 0;
        salesMode = 0;
        paymentType = 0;
        customerPriceLevel = 0;
        authorizedItemListKey = 0;
        customerPricingKey = 0;
        salesPromotionKey = 0;
        returnPromotionKey = 0;
        surveyKey = 0;
        surveyKeyList = "";
        messageKey2 = 0;
        barcodeCheckDigit = "";
        taxable = 0;
        taxId = "";
        billToCustomer = "";
        exclusionKeys = "";
        parameter101Value = 0;
        parameter103Value = 0;
        parameter104Value = 0;
        parameter105Value = 0;
        parameter108Value = 0;
        parameter109Value = 0;
        extraFlag = 0;
        parameter118Value = 0;
        parameter120Value = 0;
        officeAccount = 0;
        parameter131Value = 0;
    }

    /**
     * Gets the Customer's e-mail address.
     *
     * @return The e-mail address of the Customer.
     */
    public static String getEmail() {
        return email;
    }

    public static byte getExtraFlag() {
        return extraFlag;
    }

    public static byte getParameter109Value() {
        return parameter109Value;
    }

    public static byte getParameter108Value() {
        return parameter108Value;
    }

    public static byte getParameter118Value() {
        return parameter118Value;
    }

    public static byte getParameter105Value() {
        return parameter105Value;
    }

    public static byte getParameter104Value() {
        return parameter104Value;
    }

    public static byte getParameter120Value() {
        return parameter120Value;
    }

    public static byte getParameter103Value() {
        return parameter103Value;
    }

    /**
     * Gets the exclusion keys of the selected Customer,
     *
     * @return The exclusion keys.
     */
    public static String getExclusionKeys() {
        return exclusionKeys;
    }

    public static String getFax() {
        return fax;
    }

    public static double getGeoCodeX() {
        return geoCodeX;
    }

    public static double getGeoCodeY() {
        return geoCodeY;
    }

    /**
     * Gets the Customer's hierarchy code.
     *
     * @return The hierarchy code.
     */
    public static String getHierarchyCode() {
        // Can return null, because the constructor never assigns hierarchyCode; it only has a
        // value after loadCustomerDetails.
        return hierarchyCode;
    }

    /**
     * Gets the value of parameter 131.
     *
     * @return The value of parameter 131.
     */
    public static int getParameter131Value() {
        return parameter131Value;
    }

    public static byte getTaxable() {
        return taxable;
    }

    public static int getMessageKey2() {
        return messageKey2;
    }

    public static byte getOfficeAccount() {
        return officeAccount;
    }

    public static byte getPaymentType() {
        return paymentType;
    }

    public static String getPhone() {
        return phone;
    }

    public static int getReturnPromotionKey() {
        return returnPromotionKey;
    }

    public static byte getSalesMode() {
        return salesMode;
    }

    public static int getSalesPromotionKey() {
        return salesPromotionKey;
    }

    public static String getState() {
        return state;
    }

    public static int getSurveyKey() {
        return surveyKey;
    }

    public static String getSurveyKeyList() {
        return surveyKeyList;
    }

    /**
     * Gets the task keys.
     *
     * @return The task keys.
     */
    public static String getTaskKeys() {
        // Returns null before the first loadCustomerDetails call. Afterwards it returns the
        // comma-joined result of loadTaskKeys, or "" when nothing matched.
        return taskKeys;
    }

    /**
     * Gets the Customer's tax ID.
     *
     * @return The tax ID.
     */
    public static String getTaxId() {
        return taxId;
    }

    /**
     * Gets the Customer's first address.
     *
     * @return The first address of the Customer.
     */
    public static String getAddress1() {
        return address1;
    }

    /**
     * Gets the Customer's zip code.
     *
     * @return The zip code of the Customer.
     */
    public static String getZip() {
        return zip;
    }

    /**
     * Gets the Customer's second address.
     *
     * @return The second address of the Customer.
     */
    public static String getAddress2() {
        return address2;
    }

    /**
     * False until loadCustomerDetails finds a matching xoRetailerInfo row.
     */
    public static boolean isRetailerCustomer() {
        return retailerCustomer;
    }

    /**
     * Gets the Customer's third address.
     *
     * @return The third address of the Customer.
     */
    public static String getAddress3() {
        return address3;
    }

    /**
     * Gets the Customer's parameter101Value.
     *
     * @return The value of parameter101Value.
     */
    public static byte getParameter101Value() {
        return parameter101Value;
    }

    /**
     * Gets the Customer's authorized item list key.
     *
     * @return The list key.
     */
    public static int getAuthorizedItemListKey() {
        return authorizedItemListKey;
    }

    /**
     * Gets the Customer's barcode check digit.
     *
     * @return The check digit of the barcode.
     */
    public static String getBarcodeCheckDigit() {
        return barcodeCheckDigit;
    }

    /**
     * Gets the bill to customer.
     *
     * @return The bill to customer.
     */
    public static String getBillToCustomer() {
        return billToCustomer;
    }

    /**
     * Gets the category code 1.
     *
     * @return The first category code.
     */
    public static int getCategoryCode1() {
        return categoryCode1;
    }

    /**
     * Gets the category code 2.
     *
     * @return The second category code.
     */
    public static int getCategoryCode2() {
        return categoryCode2;
    }

    /**
     * Gets the category code 3.
     *
     * @return The third category code.
     */
    public static int getCategoryCode3() {
        return categoryCode3;
    }

    /**
     * Gets the category code 4.
     *
     * @return The fourth category code.
     */
    public static int getCategoryCode4() {
        return categoryCode4;
    }

    /**
     * Gets the category code 5.
     *
     * @return The fifth category code.
     */
    public static int getCategoryCode5() {
        return categoryCode5;
    }

    /**
     * Gets the category code 6.
     *
     * @return The sixth category code.
     */
    public static int getCategoryCode6() {
        return categoryCode6;
    }

    /**
     * Gets the category code 7.
     *
     * @return The seventh category code.
     */
    public static int getCategoryCode7() {
        return categoryCode7;
    }

    /**
     * Gets the category code 8.
     *
     * @return The eight category code.
     */
    public static int getCategoryCode8() {
        return categoryCode8;
    }

    /**
     * Gets the category code 9.
     *
     * @return The ninth category code.
     */
    public static int getCategoryCode9() {
        return categoryCode9;
    }

    /**
     * Gets the Customer's city.
     *
     * @return The city where the Customer belongs.
     */
    public static String getCity() {
        return city;
    }

    /**
     * Gets the Customer's contact person.
     *
     * @return The contact person of the Customer..
     */
    public static String getContactPerson() {
        return contactPerson;
    }

    /**
     * Gets the Customer code.
     *
     * @return The Customer code.
     */
    public static String getCustomerCode() {
        return customerCode;
    }

    /**
     * Gets the Customer's ID.
     *
     * @return The ID of the Customer.
     */
    public static int getCustomerId() {
        return customerId;
    }

    /**
     * Gets the Customer's name.
     *
     * @return The name of the Customer.
     */
    public static String getCustomerName() {
        return customerName;
    }

    /**
     * Gets the Customer's price level.
     *
     * @return The price level of the Customer.
     */
    public static byte getCustomerPriceLevel() {
        return customerPriceLevel;
    }

    /**
     * Gets the Customer's pricing key.
     *
     * @return The pricing key of the Customer.
     */
    public static int getCustomerPricingKey() {
        return customerPricingKey;
    }

    /**
     * Gets the Customer's current status.
     *
     * @return The status of the Customer.
     */
    public static byte getCustomerStatus() {
        return customerStatus;
    }

    /**
     * Builds records of customer category codes and its corresponding descriptions.
     *
     * @param context An Android Context value.
     * @return A Cursor object.
     */
    public static Cursor getListSelection5Descriptions(Context context) {
        XnappPreSalesMain app;
        Cursor cursor = null;
        String sql = "";

        // Returns an open cursor over (ListIDCode, Description) for list type 5, and the caller
        // owns it and must close it. If the application cast or the query throws, the exception is
        // logged and null is returned, so callers need a null check.
        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            sql = "SELECT "
                    + "ListIDCode,"
                    + "Description "
                    + "FROM RtListSelection "
                    + "WHERE ListTypeCode=5";

            cursor = app.database.query(sql, null);
        } catch (Exception ex) {
            FileLogger.logException("getCustomerCategoryDescription", ex, context.getClass().getSimpleName());
        }

        return cursor;
    }

    /**
     * Builds records of customer category codes and its corresponding descriptions.
     *
     * @param context      An Android Context value.
     * @param categoryType The category type.
     * @param categoryCode The category code.
     * @return A Cursor object.
     */
    public static Cursor getCustomerCategories(Context context, int categoryType, int categoryCode) {
        XnappPreSalesMain app;
        Cursor cursor = null;
        String sql = "";

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            // A categoryCode of -1 means "every category of categoryType". For example, (2, -1)
            // selects all rows with CategoryType 2, while (2, 5) ignores the type and selects the
            // rows whose CategoryNumber is 5.
            if (categoryCode != -1) {
                sql = "SELECT "
                        + "CategoryNumber,"
                        + "CategoryCode,"
                        + "CategoryDescription "
                        + "FROM RtCustomerCategory "
                        + "WHERE CategoryNumber=" + categoryCode;
            } else {
                sql = "SELECT "
                        + "CategoryNumber,"
                        + "CategoryCode,"
                        + "CategoryDescription "
                        + "FROM RtCustomerCategory "
                        + "WHERE CategoryType=" + categoryType;
            }

            // The cursor is handed back open for the caller to close. If an exception occurs it
            // remains null.
            cursor = app.database.query(sql, null);
        } catch (Exception ex) {
            FileLogger.logException("getCustomerCategoryDescription", ex, context.getClass().getSimpleName());
        }

        return cursor;
    }

    /**
     * Updates the geocode X of the selected customer.
     *
     * @param geoCodeX The Longitude.
     */
    public static void setGeoCodeX(double geoCodeX) {
        CustomerSession.geoCodeX = geoCodeX;
    }

    /**
     * Saves the geocode X and geocode Y of the Customer.
     *
     * @param context  A Context value.
     * @param geoCodeX The Longitude.
     * @param geoCodeY The Latitude.
     */
    public static void saveCustomerGeoCode(Context context, double geoCodeX, double geoCodeY) {
        ContentValues values;
        XnappPreSalesMain app;
        String geoCodeDate;
        String whereClause;
        int count;

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            // The pattern uses a 24-hour HH field, and the same string is written in both the
            // update and the insert branch.
            geoCodeDate = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
            // The row is keyed by the customer ID stored in this class, not by a parameter, so
            // setCustomerId or loadCustomerDetails must have run first. The same string serves as
            // the update filter.
            whereClause = "CustomerID = " + CustomerSession.getCustomerId();
            // Counting first turns the write into an upsert. When at least one RtCstGeoCode row
            // exists for the customer, every such row is updated; otherwise a new row is inserted.
            count = app.database.count("GeoCodeX", whereClause, "RtCstGeoCode");

            // Only RtCstGeoCode is written here. Neither the RtCustomer coordinates nor the static
            // geoCodeX and geoCodeY fields change; updateCustomerGeoCode and the setters cover
            // those.
            if (count > 0) {
                values = new ContentValues();
                values.put("GeoCodeX", geoCodeX);
                values.put("GeoCodeY", geoCodeY);
                values.put("GeoCodeDate", geoCodeDate);

                app.database.update(values, "RtCstGeoCode", whereClause, null);
            } else {
                // A new row also records the location and the route key current at capture time.
                // The update branch leaves those columns of existing rows as they were.
                values = new ContentValues();
                values.put("LocationID", LocationConfig.getLocationId());
                values.put("RouteKey", RouteControlDao.getRouteKey());
                values.put("CustomerID", CustomerSession.getCustomerId());
                values.put("GeoCodeDate", geoCodeDate);
                values.put("GeoCodeX", geoCodeX);
                values.put("GeoCodeY", geoCodeY);

                // Reached only when the count is zero. For example, the first save for customer 15
                // creates the row, and a second save for the same customer takes the update branch
                // instead.
                app.database.insert(values, "RtCstGeoCode", null);
            }
        } catch (Exception ex) {
            FileLogger.logException("insertCustomerCstGeoCode", ex, context.getClass().getSimpleName());
        }
    }


    public static void setAddress1(String address1) {
        CustomerSession.address1 = address1;
    }


    public static boolean hasSalesOrderThisMonth(Context context, int customerId) {
        XnappPreSalesMain app;
        boolean hasSalesOrderThisMonth;
        String sql = "";

        try {
            // Starts false and stays false when the count is zero or when anything throws, so a
            // failed query reads the same as "no order this month".
            hasSalesOrderThisMonth = false;
            app = (XnappPreSalesMain) context.getApplicationContext();
            // substr(TransactionDateTime,1,7) takes the "yyyy-MM" prefix of a yyyy-MM-dd layout.
            // strftime('%Y-%m','now') gives the current year and month in the same form in
            // UTC. Both the year and the month are compared.
            sql = "select Count(*) from xoSOHeader Where CustomerID = "+ customerId +" AND substr(TransactionDateTime,1,7)  = strftime('%Y-%m','now')";


            if (!sql.equals("")) {
                // queryScalar yields the Count(*) result, and any positive value gives true. For
                // example, 3 orders dated in the current month return true.
                if (app.database.queryScalar(sql) > 0) {
                    hasSalesOrderThisMonth = true;
                }
            }
        } catch (Exception ex) {
            hasSalesOrderThisMonth = false;
            FileLogger.logException("getB2BCustomerExist", ex, context.getClass().getSimpleName());
        }

        return hasSalesOrderThisMonth;
    }

    public static String[] getCustomerCategoryColorCodes(CustomerDetails cd, Context context) {
        // Index 0 receives the code from the row whose second column is "3", and index 1 the code
        // from the row whose second column is "5". An entry stays null when no such row comes
        // back.
        String[] colorCodes = new String[2];
        Map<String, String> parameters = new HashMap<>();
        XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
        Cursor cursor = null;
        String sql;

        try {
            // The nine placeholders are filled from the CustomerDetails argument rather than from
            // this class's static fields, so colours can be looked up for any customer record.
            parameters.put("\\?CategoryCode1", AppUtils.sqlQuoteOrNull(cd.getCategoryCode1()));
            parameters.put("\\?CategoryCode2", AppUtils.sqlQuoteOrNull(cd.getCategoryCode2()));
            parameters.put("\\?CategoryCode3", AppUtils.sqlQuoteOrNull(cd.getCategoryCode3()));
            parameters.put("\\?CategoryCode4", AppUtils.sqlQuoteOrNull(cd.getCategoryCode4()));
            parameters.put("\\?CategoryCode5", AppUtils.sqlQuoteOrNull(cd.getCategoryCode5()));
            parameters.put("\\?CategoryCode6", AppUtils.sqlQuoteOrNull(cd.getCategoryCode6()));
            parameters.put("\\?CategoryCode7", AppUtils.sqlQuoteOrNull(cd.getCategoryCode7()));
            parameters.put("\\?CategoryCode8", AppUtils.sqlQuoteOrNull(cd.getCategoryCode8()));
            parameters.put("\\?CategoryCode9", AppUtils.sqlQuoteOrNull(cd.getCategoryCode9()));

            // queryProcedure turns the named procedure and the parameter map into SQL text, which
            // is then run as an ordinary query.
            sql = app.database.queryProcedure("clrCustomer_GetCustomerCategoryColorCodes", parameters);

            cursor = app.database.query(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows are scanned in order, and a later row of the same type overwrites an
                    // earlier one: with two type "3" rows, the second row's code is kept. A null
                    // in column 1 makes equals throw; the exception is logged and the partly
                    // filled array is still returned.
                    if (cursor.getString(1).equals("3")) {
                        colorCodes[0] = cursor.getString(0);
                    } else if (cursor.getString(1).equals("5")) {
                        colorCodes[1] = cursor.getString(0);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FileLogger.logException("getCustomerCategoryColorCodes", ex, context.getClass().getSimpleName());
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return colorCodes;
    }


    public static Cursor getListSelection49Descriptions(Context context) {
        XnappPreSalesMain app;
        Cursor cursor = null;
        String sql = "";

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            // Same contract as getListSelection5Descriptions but for list type 49. It returns an
            // open cursor for the caller to close, or null after a logged failure.
            sql = "SELECT "
                    + "ListIDCode,"
                    + "Description "
                    + "FROM RtListSelection "
                    + "WHERE ListTypeCode=49";

            cursor = app.database.query(sql, null);
        } catch (Exception ex) {
            FileLogger.logException("getCustomerCategoryDescription", ex, context.getClass().getSimpleName());
        }

        return cursor;
    }

    public static void setGeoCodeY(double geoCodeY) {
        CustomerSession.geoCodeY = geoCodeY;
    }


    public static void updateCustomerGeoCode(Context context, double geoCodeX, double geoCodeY) {
        ContentValues values;
        XnappPreSalesMain app;
        String whereClause;

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            // Only RtCustomer is written here. RtCstGeoCode is handled by saveCustomerGeoCode, and
            // the static geoCodeX and geoCodeY fields stay as they are, so callers who want them
            // in step also call setGeoCodeX and setGeoCodeY.
            values = new ContentValues();
            values.put("GeoCodeX", geoCodeX);
            values.put("GeoCodeY", geoCodeY);
            // Filtered by the stored customer ID, so the update always lands on the currently
            // loaded customer, whatever coordinates are passed.
            whereClause = "CustomerID = " + CustomerSession.getCustomerId();

            // RtCustomer table
            app.database.update(values, "RtCustomer", whereClause, null);
        } catch (Exception ex) {
            FileLogger.logException("updateCustomerGeoCode", ex, context.getClass().getSimpleName());
        }
    }

    public static void setAddress2(String address2) {
        CustomerSession.address2 = address2;
    }


    public static boolean hasRetailerInfo(Context context, int customerId) {
        XnappPreSalesMain app;
        boolean hasRetailerInfo;
        String sql = "";

        try {
            hasRetailerInfo = false;
            app = (XnappPreSalesMain) context.getApplicationContext();
            // Counts the customer's xoRetailerInfo rows, and one or more rows gives true.
            // loadCustomerDetails derives the same fact through a LEFT JOIN and stores it in
            // retailerCustomer.
            sql = "SELECT COUNT(B.CustomerID) As RetailerCustomerCount FROM xoRetailerInfo AS B  Where B.CustomerID = "+ customerId;

            if (!sql.equals("")) {
                if (app.database.queryScalar(sql) > 0) {
                    hasRetailerInfo = true;
                }
            }
        } catch (Exception ex) {
            hasRetailerInfo = false;
            FileLogger.logException("getB2BCustomerExist", ex, context.getClass().getSimpleName());
        }

        return hasRetailerInfo;
    }


    public static double getTodaysInvoiceTotal(Context context){
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        double invoiceTotal = 0.0;
        String sql = "";
        XnappPreSalesMain app;

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            // Uses the stored customer ID and the division from CreditControl, so the total
            // follows whichever customer is currently loaded.
            parameters.put("\\?CustomerID", Integer.toString(CustomerSession.customerId));
            parameters.put("\\?DivisionID", Integer.toString(CreditControl.getDivisionId()));

            sql = app.database.queryProcedure("clsCustomer_GetTodaysInvoice", parameters);

            // An empty SQL string or any exception leaves the total at 0.0, so a zero result looks
            // the same as "no invoices today".
            if (!sql.equals("")){
                invoiceTotal = app.database.queryScalar(sql);
            }
        } catch (Exception ex) {
            FileLogger.logException("getTodaysInvoices", ex, context.getClass().getSimpleName());
        }
        return invoiceTotal;
    }

    /**
     * Retrieves the forcecustomerbarcodescan value of the customer from RtCustomerInfo.
     */
    public static int getForceCustomerBarcodeScan(Context context, int customerId) {
        XnappPreSalesMain app;
        Cursor cursor = null;
        String sql = "";
        int forceCustomerBarcodeScan = 0;

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            sql = "SELECT ForceCustomerBarcodeScan "
                    + "FROM RtCustomerInfo "
                    + "WHERE CustomerID = " + customerId;
            cursor = app.database.query(sql, null);

            // Only the first row is read. With no RtCustomerInfo row for the customer, or after a
            // logged exception, the method returns 0.
            if (cursor != null && cursor.moveToFirst()) {
                forceCustomerBarcodeScan = cursor.getInt(cursor.getColumnIndex("ForceCustomerBarcodeScan"));
            }
        } catch (Exception ex) {
            FileLogger.logException("getForceCustomerBarcodeScan", ex, context.getClass()
                    .getSimpleName());
        } finally {
            // The cursor is closed in finally on both paths. The isClosed check skips a cursor
            // that is already closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return forceCustomerBarcodeScan;
    }

    public static void setAddress3(String address3) {
        CustomerSession.address3 = address3;
    }

    public static void updateCustomerPoints(Context context, int pointsAccumulated) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        XnappPreSalesMain app;
        String sql;

        try {
            app = (XnappPreSalesMain) context.getApplicationContext();

            // The points are sent as their decimal string, so 25 becomes "25". The target customer
            // is the one currently stored in this class, not a parameter.
            parameters.put("\\?PointsAccumulated", String.valueOf(pointsAccumulated));
            parameters.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));

            sql = app.database.queryProcedure("clsCustomer_UpdateCustomerPoints", parameters);

            // The procedure SQL runs through execute, with no result read back. If the procedure
            // text comes back empty, nothing is executed.
            if (!sql.equals("")) {
                app.database.execute(sql);
            }
        } catch (Exception ex) {
            FileLogger.logException("updateCustomerPoints", ex, context.getClass().getSimpleName());
        } finally {
            parameters.clear();
        }
    }

    public static void setCustomerId(int customerId) {
        CustomerSession.customerId = customerId;
    }

    public static void setCity(String city) {
        CustomerSession.city = city;
    }

    public static void setContactPerson(String contactPerson) {
        CustomerSession.contactPerson = contactPerson;
    }

    public static void setCustomerCode(String customerCode) {
        CustomerSession.customerCode = customerCode;
    }

    public static void setCustomerName(String customerName) {
        CustomerSession.customerName = customerName;
    }

    public static void setEmail(String email) {
        CustomerSession.email = email;
    }

    public static void setFax(String fax) {
        CustomerSession.fax = fax;
    }

    public static void setPhone(String phone) {
        CustomerSession.phone = phone;
    }

    public static void setState(String state) {
        CustomerSession.state = state;
    }

    public static void setZip(String zip) {
        CustomerSession.zip = zip;
    }

    /**
     * Reads hierarchyCode and the nine categoryCode fields, so it only gives meaningful results
     * after loadCustomerDetails has stored them. It queries through the instance app field and
     * therefore needs a constructed object.
     */
    public final String loadSurveyKeys() {
        Cursor cursor = null;
        String surveyKeys = "";
        String sql = "";

        // The hierarchy test is a prefix match. SUBSTR takes as many leading characters of the
        // customer's code as the mapping's code has, so a mapping code "AB" matches customer "ABC"
        // (SUBSTR gives "AB") but not "ACD". Because the customer's prefix is the LIKE pattern, a
        // % or _ inside the customer's code acts as a wildcard.
        try {
            // A mapping row applies when every criterion it fills in matches, and a NULL criterion
            // acts as a wildcard. Each CategoryCodeN is resolved through RtCustomerCategory of
            // type N to a CategoryNumber and compared with categoryCodeN. The LEFT JOIN keeps rows
            // whose code is NULL, so the IS NULL branch can pass them.
            sql = "SELECT DISTINCT SurveyKey "
                    + "FROM xnCustomerSurveyMapping AS B "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC1 ON CC1.CategoryType  = 1 AND CC1.CategoryCode = B.CategoryCode1 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC2 ON CC2.CategoryType  = 2 AND CC2.CategoryCode = B.CategoryCode2 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC3 ON CC3.CategoryType  = 3 AND CC3.CategoryCode = B.CategoryCode3 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC4 ON CC4.CategoryType  = 4 AND CC4.CategoryCode = B.CategoryCode4 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC5 ON CC5.CategoryType  = 5 AND CC5.CategoryCode = B.CategoryCode5 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC6 ON CC6.CategoryType  = 6 AND CC6.CategoryCode = B.CategoryCode6 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC7 ON CC7.CategoryType  = 7 AND CC7.CategoryCode = B.CategoryCode7 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC8 ON CC8.CategoryType  = 8 AND CC8.CategoryCode = B.CategoryCode8 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC9 ON CC9.CategoryType  = 9 AND CC9.CategoryCode = B.CategoryCode9 "
                    + "WHERE (B.CustomerHierarchyCode LIKE "
                    + "SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()) + ", 1,length(B.CustomerHierarchyCode)) "
                    + "OR B.CustomerHierarchyCode IS NULL)"
                    + " AND (CC1.CategoryNumber  = "
                    + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL)"
                    + " AND (CC2.CategoryNumber = " + CustomerSession.getCategoryCode2() + " OR B.CategoryCode2 IS NULL)"
                    + " AND (CC3.CategoryNumber = " + CustomerSession.getCategoryCode3() + " OR B.CategoryCode3 IS NULL)"
                    + " AND (CC4.CategoryNumber = " + CustomerSession.getCategoryCode4() + " OR B.CategoryCode4 IS NULL)"
                    + " AND (CC5.CategoryNumber = " + CustomerSession.getCategoryCode5() + " OR B.CategoryCode5 IS NULL)"
                    + " AND (CC6.CategoryNumber = " + CustomerSession.getCategoryCode6() + " OR B.CategoryCode6 IS NULL)"
                    + " AND (CC7.CategoryNumber = " + CustomerSession.getCategoryCode7() + " OR B.CategoryCode7 IS NULL)"
                    + " AND (CC8.CategoryNumber = " + CustomerSession.getCategoryCode8() + " OR B.CategoryCode8 IS NULL)"
                    + " AND (CC9.CategoryNumber = " + CustomerSession.getCategoryCode9() + " OR B.CategoryCode9 IS NULL)";


            if (!sql.equals("")) {
                cursor = app.database.query(sql, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each key is appended with a trailing comma, so keys 4 and 7 build "4,7,".
                    // DISTINCT in the query keeps any key from appearing twice.
                    surveyKeys += cursor.getString(cursor.getColumnIndex("SurveyKey"));
                    surveyKeys += ",";
                } while (cursor.moveToNext());

                // Reached only after at least one row was read, so there is always a trailing
                // comma to cut, giving "4,7". With no rows the method returns "".
                surveyKeys = surveyKeys.substring(0, surveyKeys.length() - 1);
            }
        } catch (Exception ex) {
            FileLogger.logException("getCustomerSurveyKey", ex, this.getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return surveyKeys;
    }

    /**
     * Retrieves the Average Sales of the customer
     *
     * @return Average sales
     */

    public String getAverageSales(int customerId) {
        String sql = "";
        // The result is returned as text. The default "0" is kept when RptCustomerInformation has
        // no row for the customer or the query throws. String.valueOf(double) turns a stored
        // 1250.5 into "1250.5" and a whole 1200 into "1200.0".
        String avgSale = "0";

        try {

            sql = "SELECT AverageSales " +
                    "From RptCustomerInformation " +
                    "where CustomerId = " + customerId;

            Cursor cursor = null;

            if (sql != null && !sql.equals("")) {
                cursor = this.app.database.query(sql, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    avgSale = String.valueOf(cursor.getDouble(cursor.getColumnIndex("AverageSales")));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("getAvgSale", ex, CustomerSession.class.getSimpleName());
        }

        return avgSale;
    }


    /**
     * Same matching rules and comma-joined result as loadSurveyKeys, but over
     * xnCustomerTaskMapping. It needs the same hierarchy and category fields to be loaded first.
     */
    public final String loadTaskKeys() {
        Cursor cursor = null;
        String taskKeys = "";
        String sql = "";

        try {
            // This query has one extra criterion: a mapping row must name the stored customer ID
            // or leave CustomerID NULL. After loading customer 15, only rows with CustomerID 15 or
            // NULL go on to the hierarchy and category tests.
            sql = "SELECT DISTINCT TaskKey "
                    + "FROM xnCustomerTaskMapping AS B "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC1 ON CC1.CategoryType  = 1 AND CC1.CategoryCode = B.CategoryCode1 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC2 ON CC2.CategoryType  = 2 AND CC2.CategoryCode = B.CategoryCode2 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC3 ON CC3.CategoryType  = 3 AND CC3.CategoryCode = B.CategoryCode3 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC4 ON CC4.CategoryType  = 4 AND CC4.CategoryCode = B.CategoryCode4 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC5 ON CC5.CategoryType  = 5 AND CC5.CategoryCode = B.CategoryCode5 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC6 ON CC6.CategoryType  = 6 AND CC6.CategoryCode = B.CategoryCode6 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC7 ON CC7.CategoryType  = 7 AND CC7.CategoryCode = B.CategoryCode7 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC8 ON CC8.CategoryType  = 8 AND CC8.CategoryCode = B.CategoryCode8 "
                    + "LEFT OUTER JOIN RtCustomerCategory AS CC9 ON CC9.CategoryType  = 9 AND CC9.CategoryCode = B.CategoryCode9 "
                    + "WHERE (B.CustomerID = " + CustomerSession.getCustomerId() + " OR B.CustomerID IS NULL)"
                    + " AND (B.CustomerHierarchyCode LIKE "
                    + "SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()) + ", 1,length(B.CustomerHierarchyCode)) "
                    + "OR B.CustomerHierarchyCode IS NULL)"
                    + " AND (CC1.CategoryNumber  = "
                    + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL)"
                    + " AND (CC2.CategoryNumber = " + CustomerSession.getCategoryCode2() + " OR B.CategoryCode2 IS NULL)"
                    + " AND (CC3.CategoryNumber = " + CustomerSession.getCategoryCode3() + " OR B.CategoryCode3 IS NULL)"
                    + " AND (CC4.CategoryNumber = " + CustomerSession.getCategoryCode4() + " OR B.CategoryCode4 IS NULL)"
                    + " AND (CC5.CategoryNumber = " + CustomerSession.getCategoryCode5() + " OR B.CategoryCode5 IS NULL)"
                    + " AND (CC6.CategoryNumber = " + CustomerSession.getCategoryCode6() + " OR B.CategoryCode6 IS NULL)"
                    + " AND (CC7.CategoryNumber = " + CustomerSession.getCategoryCode7() + " OR B.CategoryCode7 IS NULL)"
                    + " AND (CC8.CategoryNumber = " + CustomerSession.getCategoryCode8() + " OR B.CategoryCode8 IS NULL)"
                    + " AND (CC9.CategoryNumber = " + CustomerSession.getCategoryCode9() + " OR B.CategoryCode9 IS NULL)";

            if (!sql.equals("")) {
                cursor = app.database.query(sql, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    taskKeys += cursor.getString(cursor.getColumnIndex("TaskKey"));
                    taskKeys += ",";
                } while (cursor.moveToNext());

                // Cuts the trailing comma added after the last key. It runs only when at least one
                // key was appended; otherwise the result stays "".
                taskKeys = taskKeys.substring(0, taskKeys.length() - 1);
            }
        } catch (Exception ex) {
            FileLogger.logException("getCustomerTaskKey", ex, this.getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskKeys;
    }

    /**
     * Must be called on a constructed instance, because it reads through the instance app field
     * and the static context. The order inside matters: the hierarchy and category fields are
     * stored before loadSurveyKeys and loadTaskKeys run, because both build their filters from
     * them.
     */
    public void loadCustomerDetails(int customerId) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        Cursor cursor;
        String sql = "";
        // Column holding the displayed name and the column read alongside it, swapped by language
        String nameColumn = "CustomerNameA";
        String alternateNameColumn = "CustomerName";

        try {
            // COALESCE makes text columns come back as "" and numeric keys as 0 instead of NULL.
            // CustomerNameA falls back to CustomerName, so either name column can be displayed.
            // The LEFT JOIN keeps the customer even without an xoRetailerInfo row, giving
            // RetailerCustomerID 0.
            sql = "SELECT A.CustomerID, "
                    + "CustomerCode, "
                    + "CustomerName, "
                    + "COALESCE(CustomerNameA, CustomerName) AS CustomerNameA, "
                    + "COALESCE(Address1,'') AS Address1, "
                    + "COALESCE(Address2,'') AS Address2, "
                    + "COALESCE(Address3,'') AS Address3, "
                    + "COALESCE(City,'') AS City, "
                    + "COALESCE(State,'') AS State, "
                    + "COALESCE(Zip,'') AS Zip, "
                    + "COALESCE(Phone,'') AS Phone, "
                    + "COALESCE(Fax,'') AS Fax, "
                    + "COALESCE(Email,'') AS Email, "
                    + "COALESCE(ContactPerson,'') AS ContactPerson, "
                    + "CategoryCode1,"
                    + "CategoryCode2,"
                    + "CategoryCode3,"
                    + "CategoryCode4,"
                    + "CategoryCode5,"
                    + "CategoryCode6,"
                    + "CategoryCode7,"
                    + "CategoryCode8,"
                    + "CategoryCode9, "
                    + "COALESCE(GeoCodeX, 0) AS GeoCodeX, "
                    + "COALESCE(GeoCodeY, 0) AS GeoCodeY, "
                    + "CustomerStatus,"
                    + "OfficeAccount, "
                    + "SalesMode, "
                    + "PaymentType, "
                    + "CustomerPriceLevel, "
                    + "COALESCE(AuthorizedItemListKey,0) AS AuthorizedItemListKey, "
                    + "COALESCE(CustomerPricingKey,0) AS CustomerPricingKey, "
                    + "COALESCE(SalesPromotionKey,0) AS SalesPromotionKey, "
                    + "COALESCE(ReturnPromotionkey,0) AS ReturnPromotionkey, "
                    + "COALESCE(SurveyKey,0) AS SurveyKey, "
                    + "COALESCE(MessageKey1,0) AS MessageKey1, "
                    + "COALESCE(MessageKey2,0) AS MessageKey2, "
                    + "COALESCE(MessageKey3,0) AS MessageKey3, "
                    + "COALESCE(MessageKey4,0) AS MessageKey4, "
                    + "COALESCE(BarcodeCheckDigit,'') AS BarcodeCheckDigit, "
                    + "COALESCE(TotalCreditLimit,0) AS TotalCreditLimit, "
                    + "COALESCE(TotalBalanceDue,0) AS TotalBalanceDue, "
                    + "COALESCE(IsTaxable,0) AS IsTaxable, "
                    + "COALESCE(TaxID,'') AS TaxID, PointsAccumulated, "
                    + "COALESCE(RunRate, 0) AS RunRate, "
                    + "COALESCE(BillToCustomer,'') AS BillToCustomer, "
                    + "HierarchyCode, "
                    + "EANNumber, "
                    + "COALESCE(B.CustomerID, 0) As RetailerCustomerID "
                    + "FROM RtCustomer AS A "
                    + "LEFT OUTER JOIN xoRetailerInfo AS B ON A.CustomerID = B.CustomerID "
                    + "WHERE A.CustomerID = " + customerId;

            if (sql != null && !sql.equals("")) {
                cursor = app.database.query(sql, null);
            } else {
                cursor = null;
            }


            // English, or no language set, displays CustomerName. Any other language displays
            // CustomerNameA, which the query already replaces with CustomerName when it is NULL.
            if (AppConfig.language == null || AppConfig.language.length() == 0 ||
                    AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                alternateNameColumn = "CustomerNameA";
                nameColumn = "CustomerName";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    // Qualified with the class name because the customerId parameter hides the
                    // static field; without the qualifier the value would go into the parameter.
                    CustomerSession.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                    customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                    customerName = cursor.getString(cursor.getColumnIndex(nameColumn));
                    cursor.getString(cursor.getColumnIndex(alternateNameColumn));
                    address1 = cursor.getString(cursor.getColumnIndex("Address1"));
                    address2 = cursor.getString(cursor.getColumnIndex("Address2"));
                    address3 = cursor.getString(cursor.getColumnIndex("Address3"));
                    city = cursor.getString(cursor.getColumnIndex("City"));
                    state = cursor.getString(cursor.getColumnIndex("State"));
                    zip = cursor.getString(cursor.getColumnIndex("Zip"));
                    phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    fax = cursor.getString(cursor.getColumnIndex("Fax"));
                    email = cursor.getString(cursor.getColumnIndex("Email"));
                    contactPerson = cursor.getString(cursor.getColumnIndex("ContactPerson"));
                    // The query turned NULL coordinates into 0, so a customer that was never
                    // geocoded loads as 0,0.
                    geoCodeX = cursor.getDouble(cursor.getColumnIndex("GeoCodeX"));
                    geoCodeY = cursor.getDouble(cursor.getColumnIndex("GeoCodeY"));

                    // The (byte) casts keep the low 8 bits, so these columns are expected to hold
                    // small codes: a stored 2 stays 2.
                    customerStatus = (byte) cursor.getInt(cursor.getColumnIndex("CustomerStatus"));
                    officeAccount = (byte) cursor.getInt(cursor.getColumnIndex("OfficeAccount"));
                    salesMode = (byte) cursor.getInt(cursor.getColumnIndex("SalesMode"));
                    paymentType = (byte) cursor.getInt(cursor.getColumnIndex("PaymentType"));
                    customerPriceLevel = (byte) cursor.getInt(cursor.getColumnIndex("CustomerPriceLevel"));
                    authorizedItemListKey = cursor
                            .getInt(cursor.getColumnIndex("AuthorizedItemListKey"));
                    customerPricingKey = cursor.getInt(cursor.getColumnIndex("CustomerPricingKey"));
                    salesPromotionKey = cursor.getInt(cursor.getColumnIndex("SalesPromotionKey"));
                    returnPromotionKey = cursor.getInt(cursor.getColumnIndex("ReturnPromotionkey"));
                    surveyKey = cursor.getInt(cursor.getColumnIndex("SurveyKey"));
                    cursor.getInt(cursor.getColumnIndex("MessageKey1"));
                    messageKey2 = cursor.getInt(cursor.getColumnIndex("MessageKey2"));
                    cursor.getInt(cursor.getColumnIndex("MessageKey3"));
                    cursor.getInt(cursor.getColumnIndex("MessageKey4"));
                    barcodeCheckDigit = cursor.getString(cursor.getColumnIndex("BarcodeCheckDigit"));
                    cursor.getDouble(cursor.getColumnIndex("TotalCreditLimit"));
                    cursor.getDouble(cursor.getColumnIndex("TotalBalanceDue"));
                    taxable = (byte) cursor.getInt(cursor.getColumnIndex("IsTaxable"));
                    taxId = cursor.getString(cursor.getColumnIndex("TaxID"));
                    cursor.getShort(cursor.getColumnIndex("PointsAccumulated"));
                    cursor.getShort(cursor.getColumnIndex("RunRate"));
                    billToCustomer = cursor.getString(cursor.getColumnIndex("BillToCustomer"));
                    // Read without COALESCE, so a NULL column leaves hierarchyCode null, and the
                    // hierarchy prefix tests later in this method are built from that value.
                    hierarchyCode = cursor.getString(cursor.getColumnIndex("HierarchyCode"));
                    // These category fields must be stored before loadSurveyKeys and loadTaskKeys
                    // run further down, since both read them through the static getters.
                    categoryCode1 = cursor.getInt(cursor.getColumnIndex("CategoryCode1"));
                    categoryCode2 = cursor.getInt(cursor.getColumnIndex("CategoryCode2"));
                    categoryCode3 = cursor.getInt(cursor.getColumnIndex("CategoryCode3"));
                    categoryCode4 = cursor.getInt(cursor.getColumnIndex("CategoryCode4"));
                    categoryCode5 = cursor.getInt(cursor.getColumnIndex("CategoryCode5"));
                    categoryCode6 = cursor.getInt(cursor.getColumnIndex("CategoryCode6"));
                    categoryCode7 = cursor.getInt(cursor.getColumnIndex("CategoryCode7"));
                    categoryCode8 = cursor.getInt(cursor.getColumnIndex("CategoryCode8"));
                    categoryCode9 = cursor.getInt(cursor.getColumnIndex("CategoryCode9"));
                    // Exclusion keys come from a separate query run while this cursor is still
                    // open. That query uses the method's customerId argument.
                    exclusionKeys = this.loadExclusionKeys(customerId);
                    cursor.getString(cursor.getColumnIndex("EANNumber"));
                    // COALESCE turned a missing retailer row into 0, so 0 means "not a retailer"
                    // and any other ID means an xoRetailerInfo row exists.
                    int retailerCustomerId = cursor.getInt(cursor.getColumnIndex("RetailerCustomerID"));

                    if (retailerCustomerId == 0) {
                        retailerCustomer = false;
                    } else {
                        retailerCustomer = true;
                    }
                }

                // With no row for the customer, the cursor is closed and every profile field keeps
                // its earlier value. The survey, task and parameter loads below still run.
                cursor.close();
            }

            // Survey keys are reloaded only when the location flag is 1. Otherwise surveyKeyList
            // keeps its earlier value, which is "" right after the constructor.
            if (LocationConfig.getFlag528() == 1) {
                surveyKeyList = loadSurveyKeys();
            }

            taskKeys = loadTaskKeys();

            // Every RtLocationParameters row is returned, and the customer's own value replaces it
            // when RtCustomerParameters has the same ParameterID for this customer. For example,
            // location value 1 for parameter 105 with customer value 0 yields 0. A parameter
            // present only in RtCustomerParameters does not appear.
            sql = "SELECT COALESCE(B.ParameterID, A.ParameterID) AS ParameterID, COALESCE(B.ParameterValue, A.ParameterValue)"
                    + " AS ParameterValue FROM RtLocationParameters  AS A LEFT JOIN RtCustomerParameters AS B ON A.ParameterID = B.ParameterID "
                    + "AND B.CustomerID = " + customerId;

            if (sql != null && !sql.equals("")) {
                cursor = app.database.query(sql, null);
            }

            // The cursor variable is reused here, because the customer cursor was already closed
            // above.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Parameter IDs that match no case change nothing. Fields whose ID is missing
                    // from the result keep their previous values, because nothing in this method
                    // resets them.
                    switch (cursor.getInt(cursor.getColumnIndex("ParameterID"))) {
                        case 101: {
                            parameter101Value = (byte) cursor
                                    .getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 102: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 103: {
                            parameter103Value = (byte) cursor
                                    .getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 104: {
                            parameter104Value = (byte) cursor
                                    .getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 105: {
                            parameter105Value = (byte) cursor
                                    .getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 106: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 107: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 108: {
                            parameter108Value = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 109: {
                            parameter109Value = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 112: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 113: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 114: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 115: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 116: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 117: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 118: {
                            parameter118Value = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 119: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 120: {
                            parameter120Value = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 121: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 122: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 123: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 124: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 125: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 126: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 127: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 128: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 129: {
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                        case 131: {
                            // Parameter 131 keeps the full int, so a value such as 300 is stored
                            // as 300. The byte fields above would keep only 44 of it.
                            parameter131Value = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            FileLogger.logException("getCustomerDetails", ex, this.getClass().getSimpleName());
        } finally {
            try {
                parameters.clear();
            } catch (Exception ex) {
                FileLogger.logException("getCustomerDetails 1", ex, CustomerSession.class.getSimpleName());
            }
        }
    }


    public final String loadExclusionKeys(int customerId) {
        LinkedHashMap<String, String> parameters;
        String sql = "";
        String exclusionKeys = "";
        Cursor cursor = null;

        try {
            parameters = new LinkedHashMap<>();

            // The procedure receives the customerId argument, not the stored one, so it can run
            // for any customer.
            parameters.put("\\?CustomerID", String.valueOf(customerId));

            sql = app.database.queryProcedure("clsCustomer_GetExclusionKeys", parameters);

            if (sql != null && !sql.equals("")) {
                cursor = app.database.query(sql, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int exclusionKey = cursor.getInt(cursor.getColumnIndex("ExclusionKey"));
                        // Each key is appended with a comma, so keys 3 and 9 build "3,9," before
                        // the final comma is cut.
                        exclusionKeys = exclusionKeys + exclusionKey + ",";
                    } while (cursor.moveToNext());
                }

                // The length check stops substring from running on an empty string when no rows
                // came back. In that case the result stays "".
                if (exclusionKeys != null && exclusionKeys.length() > 0) {
                    exclusionKeys = exclusionKeys.substring(0, exclusionKeys.length() - 1);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getExclusionKeys", ex, this.getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exclusionKeys;
    }

    // The names some queries use for the customer's values.
    public static int getPricingKey() { return getCustomerPricingKey(); }
    public static String getCustomerHierarchyCode() { return getHierarchyCode(); }
    /** The key the customer's sales promotions are assigned by (RtCustomerPromotion.CustomerKey). */
    public static int getCustomerKey() { return getSalesPromotionKey(); }
    /** The key the customer's return promotions are assigned by. */
    public static int getCustomerKeyAlt() { return getReturnPromotionKey(); }
    /**
     * Returns the tax ID string, the same value as getTaxId.
     */
    public static String getTaxCode() { return getTaxId(); }
    public static byte getTaxApplicable() { return getTaxable(); }
    /**
     * Not backed by a field of this class: it returns whatever CustomerData.getDivisionFlag
     * returns.
     */
    public static byte getDivisionLookupFlag() { return CustomerData.getDivisionFlag(); }
}
