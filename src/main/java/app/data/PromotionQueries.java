/*
 * Reads and adjusts promotion prices and quota balances in the app's local SQL database, which
 * every method reaches through the application object cast from its Context. Most methods build
 * SQL inline or fill a named stored query through a placeholder map, run it, and return a number,
 * an open Cursor the caller must close, or a JSON array. Failures are logged through FileLogger
 * and swallowed, so callers see the default value instead. The pending-quota readers return -1
 * when no quota row exists and clamp an overdrawn balance to 0. updatePromotionQuota hands a
 * transaction's usage back, the JSON collectors report rows with a non-zero PromotionApplied, the
 * two update methods write returned quotas only into rows whose PromotionApplied is 0, and
 * resetPromotionQuota zeroes that counter. The current customer, route, visit and location come
 * from CustomerSession, RouteSession, VisitSession and AppSettings, and the plan lists come from
 * the static CustPromotionList.promoList.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustPromotionList;

import app.model.PromotionPlan;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queries used for calculating and applying promotions and promotion quotas.
 */
public class PromotionQueries {

    /**
     * Price of one item for the current customer. The branch below picks one of three stored
     * queries from the customer's price level and pricing key, and the first matching row is read
     * as either a debit or a credit price. Returns 0.0 when no query text comes back, no row
     * matches, or anything throws.
     */
    public static double getItemPrice(Context con, int nItemNo, int nDebCredFlag) {

        // Insertion-ordered map from placeholder keys to their text values. Each key is the
        // placeholder name with a backslash before its question mark, and getQuery receives the
        // map to fill the named stored query.
        Map<String, String> queryParameterNamesWithValues =
                new LinkedHashMap<String, String>();

        Cursor cursor = null;
        String query;

        double dPrice = 0.0;
        try {
            // The database handle hangs off the application object, so any Context belonging to
            // this app resolves to the same instance.
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            int customerPricingKey = CustomerSession.getCustomerPricingKey();
            // A byte, so "PriceLevel" + pricingLevel appends its decimal value: level 3 gives the
            // PricingField PriceLevel3. Zero or a negative value skips the price-level branches.
            byte pricingLevel = CustomerSession.getCustomerPriceLevel();

            // fnGetItemPrice_ForPricingKey
            // fnGetItemPrice_ForItemNumber
            // GetPriceWithoutPricelevel
            if (pricingLevel > 0) {
                // Worked cases: level 3 with pricing key 12 sends PriceLevel3, the item number and
                // 12 to the pricing-key query. Level 3 with key 0 drops the key and uses the
                // item-number query instead.
                if (customerPricingKey != 0) {
                    queryParameterNamesWithValues.put("\\?PricingField", AppUtils.nullToEmpty(("PriceLevel" + pricingLevel)));
                    queryParameterNamesWithValues.put("\\?ItemNumber", String.valueOf(nItemNo));
                    queryParameterNamesWithValues.put("\\?PricingKey", String.valueOf(customerPricingKey));
                    query = xnApp.database.getQuery("clsPromotionQueries_fnGetItemPrice_ForPricingKey", queryParameterNamesWithValues);
                } else {
                    queryParameterNamesWithValues.put("\\?PricingField", AppUtils.nullToEmpty(("PriceLevel" + pricingLevel)));
                    queryParameterNamesWithValues.put("\\?ItemNumber", String.valueOf(nItemNo));
                    query = xnApp.database.getQuery("clsPromotionQueries_fnGetItemPrice_ForItemNumber", queryParameterNamesWithValues);
                }
            } else {
                // With no price level, a non-zero pricing key still goes to the pricing-key query,
                // only with DefaultDebitPrice as the pricing field. With neither a level nor a
                // key, only the item number is passed, to the query without a price level.
                if (customerPricingKey != 0) {
                    queryParameterNamesWithValues.put("\\?PricingField", AppUtils.nullToEmpty("DefaultDebitPrice"));
                    queryParameterNamesWithValues.put("\\?ItemNumber", String.valueOf(nItemNo));
                    queryParameterNamesWithValues.put("\\?PricingKey", String.valueOf(customerPricingKey));
                    query = xnApp.database.getQuery("clsPromotionQueries_fnGetItemPrice_ForPricingKey", queryParameterNamesWithValues);
                } else {
                    queryParameterNamesWithValues.put("\\?ItemNumber", String.valueOf(nItemNo));
                    query = xnApp.database.getQuery("clsPromotionQueries_GetPriceWithoutPricelevel", queryParameterNamesWithValues);
                }
            }

            // If getQuery yields null or empty text, the cursor stays null and the method falls
            // through to return 0.0.
            if (query != null && !query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Whatever PricingField was, the stored queries must return columns named
                    // DefaultDebitPrice and DefaultCreditPrice. Flag 1 takes the debit column, and
                    // every other value, 0 included, takes the credit column.
                    if (nDebCredFlag == 1)
                        dPrice = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("DefaultDebitPrice")));
                    else
                        dPrice = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("DefaultCreditPrice")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getItemPrice", e, con.getClass().getSimpleName());
        } finally {
            // Cleared in finally, so the map is emptied whether the lookup succeeded or threw.
            queryParameterNamesWithValues.clear();
        }
        return dPrice;
    }

    /**
     * Total quota that an existing transaction already consumed for this plan, or for any plan
     * whose PromotionQuotaCode matches cQuotaCode. A detail row counts only when its header's
     * RequestStatus is null or outside 6 and 7. Returns 0 when nothing matches or the query fails.
     */
    public static double getPreviousTrnDetail(Context con, int nTransactionKey, int nCurrentPromotionNo, int nBuyQualficationBasis, String cQuotaCode) {

        XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
        Map<String, String> queryParameterNamesWithValues =
                new LinkedHashMap<String, String>();
        double prevQuotaTrnDetail = 0;
        try {
            String query;
            Cursor cursor = null;
            queryParameterNamesWithValues.put("\\?TransactionKey", Integer.toString(nTransactionKey));
            queryParameterNamesWithValues.put("\\?PromotionPlanNumber", Integer.toString(nCurrentPromotionNo));
            queryParameterNamesWithValues.put("\\?PromoQuotaCode", AppUtils.sqlQuoteOrNull(cQuotaCode));
            // The join to RtCstTrnHeader on route, visit and transaction keys ties each
            // RTPromoDetail row to its header, so the RequestStatus filter can apply. The OR pulls
            // in other plans whose control row carries the same quota code.
            query = "Select A.PromotionQuantity, A.PromotionAmount,A.PromotionQuantityA From RTPromoDetail As A " +
                    "Inner Join RtPromotionControl As B " +
                    "ON A.PromotionPlanNumber = B.PromotionPlanNumber " +
                    "INNER JOIN RtCstTrnHeader C " +
                    "ON A.RouteKey = C.RouteKey " +
                    "AND A.VisitKey = C.VisitKey " +
                    "AND A.TransactionKey = C.TransactionKey " +
                    "Where A.TransactionKey = " + nTransactionKey + " And ( A.PromotionPlanNumber = " + nCurrentPromotionNo + " OR B.PromotionQuotaCode like " + AppUtils.sqlQuoteOrNull(cQuotaCode) + ") AND  " +
                    " (C.RequestStatus IS NULL OR C.RequestStatus NOT IN (6,7))";

            cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The weighting follows the basis: 4 or 7 sums PromotionQuantityA, 1 to 3
                        // sums PromotionQuantity × PromotionAmount, and anything else sums
                        // PromotionAmount. Example with basis 2 and rows (quantity 2, amount 5)
                        // and (1, 3): 2×5 + 1×3 = 13. updatePromotionQuota applies the same
                        // weighting, keyed on PromotionTypeCode.
                        if (nBuyQualficationBasis == 4 || nBuyQualficationBasis == 7) {
                            prevQuotaTrnDetail += cursor.getDouble(cursor.getColumnIndex("PromotionQuantityA"));
                        } else if (nBuyQualficationBasis == 1 || nBuyQualficationBasis == 2 || nBuyQualficationBasis == 3) {
                            prevQuotaTrnDetail += (cursor.getDouble(cursor.getColumnIndex("PromotionQuantity")) * cursor.getDouble(cursor.getColumnIndex("PromotionAmount")));
                        } else
                            prevQuotaTrnDetail += cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getPreviousTrnDetail", e, con.getClass().getSimpleName());
        }
        return prevQuotaTrnDetail;
    }

    /**
     * Remaining customer quota, computed as PromotionQuota − PromotionAchieved, for a plan or a
     * quota code. Returns -1 when no row is found or the lookup throws before reading, and 0 when
     * the quota is overdrawn. updatePromotionQuota reads -1 as the customer having no quota row.
     */
    public static double getPendingCustomerQuota(Context con, int nCurrentPromotionNo, int nCustomerID, String cQuotaCode) {

        Map<String, String> queryParameterNamesWithValues =
                new LinkedHashMap<String, String>();
        Cursor cursor = null;
        String query;
        // The result stays -1 unless a row is read, which keeps "no quota row" apart from a real
        // balance of 0.
        double dCustomerQuota = -1;

        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            queryParameterNamesWithValues.put("\\?PromotionPlanNumber", String.valueOf(nCurrentPromotionNo));
            queryParameterNamesWithValues.put("\\?CustomerID", String.valueOf(nCustomerID));
            queryParameterNamesWithValues.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(cQuotaCode));

            //fnGetPendingCustomerQuota
            //fnGetPendingCustomerQuota_ByCode
            if (nCustomerID == 0) {
                // Customer ID 0 queries the quota table without any customer filter and takes the
                // first matching row. A non-empty quota code wins over the plan number, both here
                // and in the stored-query branch below.
                if (cQuotaCode != null && !cQuotaCode.isEmpty()) {
                    query = "SELECT PromotionQuota - PromotionAchieved AS CustomerQuota FROM RtCustomerPromotionQuota " +
                            "WHERE PromotionQuotaCode = " + AppUtils.sqlQuoteOrNull(cQuotaCode);
                } else {
                    query = "SELECT PromotionQuota - PromotionAchieved AS CustomerQuota FROM RtCustomerPromotionQuota " +
                            "WHERE PromotionPlanNumber = " + nCurrentPromotionNo;
                }

            } else {
                if (cQuotaCode != null && !cQuotaCode.isEmpty()) {
                    // For a real customer, the stored queries receive the plan number, the
                    // customer ID and the quoted code from the map.
                    query = xnApp.database.getQuery("clsPromotionQueries_fnGetPendingCustomerQuota_ByCode", queryParameterNamesWithValues);
                } else {
                    query = xnApp.database.getQuery("clsPromotionQueries_fnGetPendingCustomerQuota", queryParameterNamesWithValues);
                }

            }
            if (query != null && !query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dCustomerQuota = cursor.getDouble(cursor.getColumnIndex("CustomerQuota"));
                    // Clamp: a quota of 100 with 120 achieved gives -20, which is returned as 0,
                    // so an overdrawn quota looks exhausted rather than missing.
                    if (dCustomerQuota < 0) {
                        dCustomerQuota = 0;
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getPendingCustomerQuota", e, con.getClass().getSimpleName());
        } finally {
            // Closed in finally, since this method does not close the cursor on its success path.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            queryParameterNamesWithValues.clear();
        }
        return dCustomerQuota;
    }

    /**
     * Remaining route quota for a plan or a quota code. It follows the same rules as the customer
     * lookup: -1 when there is no row, and a floor at 0.
     */
    public static double getPendingRouteQuota(Context con, int nCurrentPromotionNo, int nRouteNumber, String cQuotaCode, int nPromotionType) {

        Map<String, String> queryParameterNamesWithValues =
                new LinkedHashMap<String, String>();
        Cursor cursor = null;
        String query;

        double dRouteQuota = -1;
        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();

            queryParameterNamesWithValues.put("\\?PromotionPlanNumber", String.valueOf(nCurrentPromotionNo));
            queryParameterNamesWithValues.put("\\?RouteNumber", String.valueOf(nRouteNumber));
            queryParameterNamesWithValues.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(cQuotaCode));
            // With a quota code, promotion type 2 still looks up by plan number and route number
            // inline, ignoring the code, while other types use the stored by-code query. Without a
            // code, the stored by-plan query runs. Example: code Q1 with type 2 reads the row for
            // the plan and route, not the row for Q1.
            if (cQuotaCode != null && !cQuotaCode.isEmpty()) {
                if (nPromotionType == 2)
                    query = "SELECT PromotionQuota - PromotionAchieved AS RouteQuota FROM RtRoutePromotionQuota WHERE PromotionPlanNumber = " + nCurrentPromotionNo + " AND RouteNumber = " + nRouteNumber;
                else
                    query = xnApp.database.getQuery("clsPromotionQueries_fnGetPendingRouteQuota_ByCode", queryParameterNamesWithValues);
            } else {
                query = xnApp.database.getQuery("clsPromotionQueries_fnGetPendingRouteQuota", queryParameterNamesWithValues);
            }
            if (query != null && !query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dRouteQuota = cursor.getDouble(cursor.getColumnIndex("RouteQuota"));
                    // Same floor at 0 as the customer quota, so -1 is left only for the case where
                    // no row was found.
                    if (dRouteQuota < 0) {
                        dRouteQuota = 0;
                    }
                }

            }
        } catch (Exception e) {
            FileLogger.logException("getPendingRouteQuota", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            queryParameterNamesWithValues.clear();
        }
        return dRouteQuota;
    }

    /**
     * CapQuota stored for this plan or quota code at the current location from AppSettings. Unlike
     * the pending-quota readers, the value is returned as stored, with no floor at 0. -1 means no
     * row or a failure.
     */
    public static double getCapQuotaValue(Context con, int nCurrentPromotionNo, String cQuotaCode, int nMode) {

        Cursor cursor = null;
        String query;
        double dCapQuota = -1;
        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            // Mode 2 looks the quota up by PromotionPlanNumber, any other mode by PromotionQuotaCode
            if (nMode == 2) {
                query = "SELECT CapQuota FROM xdLocationPromotionQuota " +
                        "WHERE PromotionPlanNumber = " + nCurrentPromotionNo + " AND LocationID = " + AppSettings.getLocationId();
            } else {
                // The code is escaped by doubling its single quotes, and a null code becomes the
                // text null inside the quotes.
                query = "SELECT CapQuota FROM xdLocationPromotionQuota " +
                        "WHERE PromotionQuotaCode = '" + escapeSql(cQuotaCode) + "' AND LocationID = " + AppSettings.getLocationId();
            }
            // Only the first row is read; any further rows for the same key and location are
            // ignored.
            cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dCapQuota = cursor.getDouble(cursor.getColumnIndex("CapQuota"));
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getCapQuotaValue", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return dCapQuota;
    }

    /**
     * Item number of the active product flagged IsBUOM = 1 that has the given ItemCode; the int
     * argument nItemCode is compared with ItemTypeCode. The first matching row wins, and -1 means
     * no match or an error.
     */
    public static int getBUOMItemNumber(Context con, String cItemCode, int nItemCode) {

        XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
        Cursor cursor = null;
        int nItemNumberFound = -1;
        String query;
        try {
            // The item code is escaped for a quoted literal, and nItemCode is inserted as a bare
            // number.
            query = "SELECT ItemNumber FROM RtProduct WHERE IsBUOM = 1 AND IsActive = 1 " +
                    "AND ItemCode = '" + escapeSql(cItemCode) + "' AND ItemTypeCode = " + nItemCode;
            if (!query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null)
                if (cursor.moveToFirst())
                    nItemNumberFound = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
        } catch (Exception e) {
            FileLogger.logException("getBUOMItemNumber", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nItemNumberFound;
    }

    /**
     * Works in two steps: it finds the TransactionKey of the document with this prefix and number,
     * then reads that transaction's promotion lines for the current route and visit. Returns an
     * open cursor the caller must close, or null when no document matches or a query fails.
     */
    public static Cursor getPromotionInformation(Context con, int nDocNo, String cDocPrefix) {
        XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
        Cursor cursor = null;
        String query;
        try {
            // 0 is the not-found marker checked below; only a non-zero key leads to the detail
            // query.
            int nTransKey = 0;
            query = "Select TransactionKey from RtCstTrnHeader where DocumentPrefix = '" + escapeSql(cDocPrefix) + "' AND DocumentNumber =" + nDocNo;

            if (!query.equals("")) {
                Cursor transactionCursor = xnApp.database.rawQuery(query, null);
                if (transactionCursor != null) {
                    if (transactionCursor.moveToFirst()) {
                        nTransKey = transactionCursor.getInt(transactionCursor.getColumnIndex("TransactionKey"));
                    }
                    // The lookup cursor is closed here because only its key is needed, while the
                    // detail cursor is handed back open.
                    transactionCursor.close();
                }
            }

            if (nTransKey != 0) {
                // Type codes 4 and 7, the free-goods types according to the labels in
                // getPromotionList, are left out. Rows come back ordered by plan number, with
                // amount, quantity and the plan's description.
                query = "Select  A.PromotionAmount,A.PromotionQuantity,B.PromotionDescription ,B.PromotionPlanNumber From RtPromoDetail A Join RtPromotionControl B on " +
                        "\tA.PromotionPlanNumber = B.PromotionPlanNumber Where A.PromotionTypeCode NOT IN (4,7)  And RouteKey =" + RouteSession.getRouteKey() + "  AND  VisitKey = " + VisitSession.getVisitKey() + " AND TransactionKey=" + nTransKey + " Order By B.PromotionPlanNumber";

                if (!query.equals(""))
                    cursor = xnApp.database.rawQuery(query, null);
            }

        } catch (Exception e) {
            FileLogger.logException("getPromotionInformation", e, con.getClass().getSimpleName());
        }
        return cursor;
    }

    /*
        Collects the applied location promotion quota into a JSON Array
     */
    public static JSONArray getLocationPromoQuotaJson(Context con) {
        // Returns null, not an empty array, when no row has a non-zero PromotionApplied or the
        // query fails, so callers must check for null. PromotionApplied is the counter that
        // updatePromotionQuota subtracts from and resetPromotionQuota sets back to 0.
        Cursor cursor = null;
        JSONArray locationQuota = null;
        try {
            FileLogger.writeTaggedLog("getLocationPromoQuotaJson", con.getClass().getName(), 5, "TRACE");
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();

            // The filter is != 0, so negative counters are reported as well as positive ones. Rows
            // are limited to the location from AppSettings.
            String locationQuery = "SELECT LocationPromotionQuotaID, PromotionApplied  FROM xdLocationPromotionQuota  " +
                    "WHERE PromotionApplied != 0 AND LocationID = " + AppSettings.getLocationId();

            cursor = xnApp.database.rawQuery(locationQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    locationQuota = new JSONArray();
                    do {
                        JSONObject locationJsonObj = new JSONObject();
                        // The ID is read as a string and PromotionApplied as a double, and each
                        // row becomes one object with just these two keys.
                        locationJsonObj.put("LocationPromotionQuotaID", cursor.getString(cursor.getColumnIndex("LocationPromotionQuotaID")));
                        locationJsonObj.put("PromotionApplied", cursor.getDouble(cursor.getColumnIndex("PromotionApplied")));
                        locationQuota.put(locationJsonObj);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getLocationPromotionQuota", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return locationQuota;
    }

    /*
        Collects the applied customer promotion quota into a JSON Array
     */
    public static JSONArray getCustomerPromotionQuotaJson(Context con, int customerID) {
        // Same shape and null-on-empty rule as the location collector, but filtered by the
        // customerID argument rather than by session state.
        Cursor cursor = null;
        JSONArray customerQuota = null;
        try {
            FileLogger.writeTaggedLog("getCustomerPromotionQuota", con.getClass().getName(), 5, "TRACE");
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();

            String customerQuery = "SELECT CustomerPromotionQuotaID, PromotionApplied  FROM RtCustomerPromotionQuota  " +
                    "WHERE PromotionApplied != 0 AND CustomerID = " + customerID;

            cursor = xnApp.database.rawQuery(customerQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    customerQuota = new JSONArray();
                    do {
                        JSONObject customerJsonObj = new JSONObject();
                        customerJsonObj.put("CustomerPromotionQuotaID", cursor.getString(cursor.getColumnIndex("CustomerPromotionQuotaID")));
                        customerJsonObj.put("PromotionApplied", cursor.getDouble(cursor.getColumnIndex("PromotionApplied")));
                        customerQuota.put(customerJsonObj);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getCustomerPromotionQuota", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return customerQuota;
    }

    /**
     * Writes server-returned customer quotas from the CustomerPromotionQuota array of the JSON
     * text into RtCustomerPromotionQuota for the session customer. Each entry sets PromotionQuota
     * and PromotionAchieved, matching rows by plan number, or by quota code when the plan number
     * is null. A parse error or missing key stops the loop, and entries written before it stay
     * written.
     */
    public static void updateCustomerPromotionQuota(Context context, String retQuotaJson) {
        // One map is reused for every entry, and each iteration overwrites both keys. The
        // backslash-escaped key names pair with the ?PromotionQuota and ?PromotionAchieved tokens
        // in the SQL below, and the values go in as the JSON fields' string forms.
        LinkedHashMap<String, String> queryParameterNamesWithValues = new LinkedHashMap<>();
        XnappPreSalesMain xnApp = (XnappPreSalesMain) context.getApplicationContext();
        try {
            FileLogger.writeTaggedLog("updateCustomerPromotionQuota", context.getClass().getSimpleName(), 5, "TRACE");
            JSONObject jsonObject = new JSONObject(retQuotaJson);
            JSONArray customerQuota = jsonObject.getJSONArray("CustomerPromotionQuota");
            // An empty array runs no update and is not treated as an error.
            for (int count = 0; count < customerQuota.length(); count++) {
                JSONObject jsonObject1 = customerQuota.getJSONObject(count);
                queryParameterNamesWithValues.put("\\?PromotionQuota", jsonObject1.getString("PromotionQuota"));
                queryParameterNamesWithValues.put("\\?PromotionAchieved", jsonObject1.getString("PromotionAchieved"));

                int promotionPlanNumber;
                String promotionQuotaCode = "";
                // org.json renders a JSON null through getString as the text null, so this
                // case-insensitive test treats a null plan number as absent and stores -1 as the
                // marker. Example: {PromotionPlanNumber: null, PromotionQuotaCode: "Q1"} updates
                // the row for code Q1.
                if (!jsonObject1.getString("PromotionPlanNumber").equalsIgnoreCase("null"))
                    promotionPlanNumber = jsonObject1.getInt("PromotionPlanNumber");
                else
                    promotionPlanNumber = -1;

                // When the code is also null it stays "", and with no plan number the update then
                // matches only rows whose code is the empty string.
                if (!jsonObject1.getString("PromotionQuotaCode").equalsIgnoreCase("null"))
                    promotionQuotaCode = jsonObject1.getString("PromotionQuotaCode");

                // Only rows with PromotionApplied = 0 are written, so rows still holding local
                // usage keep their values until resetPromotionQuota clears them. The customer
                // comes from CustomerSession, not from the JSON.
                String sql = " UPDATE RtCustomerPromotionQuota SET PromotionQuota = ?PromotionQuota, PromotionAchieved = ?PromotionAchieved WHERE " +
                        "CustomerID = " + CustomerSession.getCustomerId() + " AND PromotionApplied = 0";

                // A plan number, when present, takes precedence over the quota code.
                if (promotionPlanNumber != -1)
                    sql = sql + " AND PromotionPlanNumber = " + promotionPlanNumber;
                else
                    sql = sql + " AND PromotionQuotaCode = '" + escapeSql(promotionQuotaCode) + "'";

                if (!sql.isEmpty())
                    xnApp.database.executeWithParameters(sql, queryParameterNamesWithValues);
            }
        } catch (Exception e) {
            FileLogger.logException("updateCustomerPromotionQuota", e, context.getClass().getSimpleName());
        } finally {
            queryParameterNamesWithValues.clear();
        }
    }

    /**
     * MinimumSKU of the control row for this plan and qualification group, read through
     * getDoubleValue on an inline query. Returns 0 if that call throws.
     */
    public static double getMinSKU(Context con, int nCurrentPromotionNo, int nQualificationGroup) {

        Map<String, String> queryParameterNamesWithValues =
                new HashMap<String, String>();
        XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
        String query;
        double dReturnMinSKU = 0;
        try {
            queryParameterNamesWithValues.put("\\?PromotionPlanNumber", Integer.toString(nCurrentPromotionNo));
            queryParameterNamesWithValues.put("\\?QualificationGroup", Integer.toString(nQualificationGroup));

            query = "select MinimumSKU from RTPromotionControl Where PromotionPlanNumber =" + nCurrentPromotionNo + " AND QualificationGroup = " + nQualificationGroup;

            if (!query.equals(""))
                dReturnMinSKU = xnApp.database.getDoubleValue(query);

        } catch (Exception e) {
            FileLogger.logException("getMinSKU", e, con.getClass().getSimpleName());
        }
        return dReturnMinSKU;
    }

    /**
     * Remaining quota at the current location, with the row chosen by mode as the inline comment
     * below describes. Like the customer and route readers, it returns -1 when no row exists and
     * floors an overdrawn balance at 0.
     */
    public static double getPendingLocationQuota(Context con, int nCurrentPromotionNo, String cQuotaCode, int nMode) {

        Cursor cursor = null;
        String query;
        double dLocationQuota = -1;

        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            // Mode 2 looks the quota up by PromotionPlanNumber, any other mode by PromotionQuotaCode
            if (nMode == 2) {
                query = "SELECT PromotionQuota - PromotionAchieved AS LocationQuota FROM xdLocationPromotionQuota " +
                        "WHERE PromotionPlanNumber = " + nCurrentPromotionNo + " AND LocationID = " + AppSettings.getLocationId();
            } else {
                query = "SELECT PromotionQuota - PromotionAchieved AS LocationQuota FROM xdLocationPromotionQuota " +
                        "WHERE PromotionQuotaCode = '" + escapeSql(cQuotaCode) + "' AND LocationID = " + AppSettings.getLocationId();
            }
            // Only the first returned row is read, with the location ID from AppSettings narrowing
            // the match.
            cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dLocationQuota = cursor.getDouble(cursor.getColumnIndex("LocationQuota"));
                    // Example: a quota of 50 with 55 achieved yields -5, which is returned as 0.
                    if (dLocationQuota < 0) {
                        dLocationQuota = 0;
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getPendingLocationQuota", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

        }
        return dLocationQuota;
    }

    /**
     * Applies the LocationPromotionQuota array of the server JSON to xdLocationPromotionQuota for
     * the current location, setting PromotionQuota, PromotionAchieved and CapQuota, then passes
     * the same JSON to updateCustomerPromotionQuota. The text must therefore hold both arrays.
     * Because both steps sit in one try block, a failure in the location loop skips the customer
     * update.
     */
    public static void updateLocationPromotionQuota(Context context, String retQuotaJson) {
        LinkedHashMap<String, String> queryParameterNamesWithValues = new LinkedHashMap<>();
        XnappPreSalesMain xnApp = (XnappPreSalesMain) context.getApplicationContext();
        try {
            FileLogger.writeTaggedLog("updateLocationPromotionQuota", context.getClass().getSimpleName(), 5, "TRACE");
            JSONObject jsonObject = new JSONObject(retQuotaJson);
            JSONArray locPromotionQuota = jsonObject.getJSONArray("LocationPromotionQuota");
            for (int count = 0; count < locPromotionQuota.length(); count++) {
                JSONObject jsonObject1 = locPromotionQuota.getJSONObject(count);
                // Every entry must carry PromotionQuota, PromotionAchieved and CapQuota, plus the
                // PromotionPlanNumber and PromotionQuotaCode keys read below. getString throws on
                // a missing key, which ends the whole update.
                queryParameterNamesWithValues.put("\\?PromotionQuota", jsonObject1.getString("PromotionQuota"));
                queryParameterNamesWithValues.put("\\?PromotionAchieved", jsonObject1.getString("PromotionAchieved"));
                queryParameterNamesWithValues.put("\\?CapQuota", jsonObject1.getString("CapQuota"));

                int promotionPlanNumber;
                String promotionQuotaCode = "";
                String sql;
                if (!jsonObject1.getString("PromotionPlanNumber").equalsIgnoreCase("null"))
                    promotionPlanNumber = jsonObject1.getInt("PromotionPlanNumber");
                else
                    promotionPlanNumber = -1;

                if (!jsonObject1.getString("PromotionQuotaCode").equalsIgnoreCase("null"))
                    promotionQuotaCode = jsonObject1.getString("PromotionQuotaCode");

                // Matches by plan number first and by code otherwise, again only on rows with
                // PromotionApplied = 0, so local usage that has not been reset is not overwritten.
                if (promotionPlanNumber != -1) {
                    sql = " UPDATE xdLocationPromotionQuota SET PromotionQuota = ?PromotionQuota, PromotionAchieved = ?PromotionAchieved, CapQuota = ?CapQuota WHERE " +
                            "LocationID = " + AppSettings.getLocationId() + " AND PromotionApplied = 0 AND PromotionPlanNumber = " + promotionPlanNumber;
                } else {
                    sql = " UPDATE xdLocationPromotionQuota SET PromotionQuota = ?PromotionQuota, PromotionAchieved = ?PromotionAchieved, CapQuota = ?CapQuota WHERE " +
                            "LocationID = " + AppSettings.getLocationId() + " AND PromotionApplied = 0 AND PromotionQuotaCode = '" + escapeSql(promotionQuotaCode) + "'";
                }

                if (!sql.isEmpty())
                    xnApp.database.executeWithParameters(sql, queryParameterNamesWithValues);
            }
            // Runs after all location rows have been written, and only if none of them threw.
            updateCustomerPromotionQuota(context, retQuotaJson);
        } catch (Exception e) {
            FileLogger.logException("updateLocationPromotionQuota", e, context.getClass().getSimpleName());
        } finally {
            queryParameterNamesWithValues.clear();
        }
    }

    /**
     * SequenceNumber of the product with this item number, or -1 when there is no such product or
     * the query fails.
     */
    public static int getItemSequenceNo(Context con, int nItemno) {

        XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
        Cursor cursor = null;
        int nSeqNo = -1;
        String query;
        try {
            query = "SELECT SequenceNumber FROM RtProduct WHERE ItemNumber = " + nItemno;
            if (!query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null)
                if (cursor.moveToFirst())
                    nSeqNo = cursor.getInt(cursor.getColumnIndex("SequenceNumber"));
        } catch (Exception e) {
            FileLogger.logException("getItemSequenceNo", e, con.getClass().getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nSeqNo;
    }

    /**
     * Item rows for every group that serves as the qualification or assignment group of the plans
     * now in CustPromotionList.promoList, with price, UOM, tax and batch fields. Returns an open
     * cursor the caller must close, or null on failure.
     */
    public static Cursor getProductgroupPMADetails(Context con) {

        String query;
        Cursor cursor = null;
        String cOuterSelect, cUniverseQuery;

        try {
            String cPromotionPlanNumber = "";
            // Builds a comma-separated plan list for the IN clause: plans 5, 9 and 12 give
            // "5,9,12".
            for (PromotionPlan promotionPlan : CustPromotionList.promoList) {
                if (cPromotionPlanNumber.length() == 0)
                    cPromotionPlanNumber = String.valueOf(promotionPlan.getPromotionPlanNumber());
                else
                    cPromotionPlanNumber = cPromotionPlanNumber + "," + promotionPlan.getPromotionPlanNumber();
            }
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            // The AS aliases set the result column names. The UNION part below must keep the same
            // number and order of columns, because a UNION matches columns by position.
            cOuterSelect = "SELECT A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode,B.ItemDescription AS ItemDescription, " +
                    "ItemDescriptionA, COALESCE(B.DefaultDebitPrice,0) AS ItemPrice,B.UnitsOfMeasure AS UnitsOfMeasure, B.IsBUOM AS IsBUOM, " +
                    "B.Weight AS ItemWeight, B.UseFixedConversion AS UseFixedConversion, B.UseAlternativeUOM AS UseAlternativeUOM, " +
                    "COALESCE(B.DefaultDepositPrice,0) AS ItemDeposit," +
                    "B.Numerator AS Numerator, B.Denominator AS Denominator, A.UseInOr AS UseInOr, " +
                    "A.Quantity AS Quantity, B.TaxID AS TaxID, B.TaxID1 AS TaxID1,B.IsBatchManaged AS IsBatchManaged, " +
                    "A.ProductHierarchyCode AS HierarchyCode, B.ItemTypeCode AS ItemTypeCode, B.MRP AS MRP ";

            // A group that one plan uses as both qualification and assignment group, or that
            // several plans share, yields repeated identical rows here. Those repeats are merged
            // only when the UNION below is added, since UNION drops duplicate rows across the
            // whole result.
            query = cOuterSelect + "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber " +
                    "INNER JOIN RtPromotionControl AS C ON A.GroupNumber = C.QualificationGroup " +
                    "OR A.GroupNumber = C.AssignmentGroup WHERE " +
                    "C.PromotionPlanNumber IN ( " + cPromotionPlanNumber + " ) " +
                    "AND B.IsActive = 1";
            // groups given by a hierarchy code also match every active base-UOM item under that hierarchy
            if(xnApp.locked){
                // Added only when xnApp.locked is true; otherwise only items linked directly by
                // ItemNumber are returned.
                query += " UNION ";
                cUniverseQuery = "SELECT A.GroupNumber,B.ItemNumber,B.ItemCode,B.ItemDescription, ItemDescriptionA, " +
                        "COALESCE(B.DefaultDebitPrice,0) AS ItemPrice,B.UnitsOfMeasure, B.IsBUOM, B.Weight AS ItemWeight, " +
                        "B.UseFixedConversion, B.UseAlternativeUOM, COALESCE(B.DefaultDepositPrice,0) AS ItemDeposit," +
                        "B.Numerator, B.Denominator, A.UseInOr, A.Quantity, B.TaxID, B.TaxID1 AS TaxID1, " +
                        "B.IsBatchManaged, A.ProductHierarchyCode AS HierarchyCode, B.ItemTypeCode AS ItemTypeCode, " +
                        "B.MRP AS MRP ";

                // An item matches when its HierarchyCode starts with the group's
                // ProductHierarchyCode, so code 01 matches 0105 and 0199 but not 0201. Only group
                // rows without an ItemNumber take this path.
                query += cUniverseQuery+ "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND A.ItemNumber IS NULL AND B.IsBUOM = 1  AND B.IsActive =  1 AND B.ItemTypeCode = 1 ) " +
                        "INNER JOIN RtPromotionControl AS C ON A.GroupNumber = C.QualificationGroup " +
                        "OR A.GroupNumber = C.AssignmentGroup " +
                        "WHERE C.PromotionPlanNumber IN ( " + cPromotionPlanNumber + " )";

            }
            if (query != null && !query.equals("")) {
                // Within each group, IsBUOM DESC puts the rows flagged 1 ahead of those flagged 0.
                query += " ORDER By A.GroupNumber ASC, IsBUOM DESC";
                cursor = xnApp.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getProductgroupPMADetails", e, con.getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Uses the same plan list as getProductgroupPMADetails, passed as a single text value to the
     * stored PMA assignment query. Returns an open cursor, or null on failure.
     */
    public static Cursor getPromotionAssignment(Context con) {
        Cursor cursor = null;

        try {
            String cPromotionPlanNumber = "";
            for (PromotionPlan promotionPlan : CustPromotionList.promoList) {
                if (cPromotionPlanNumber.length() == 0)
                    cPromotionPlanNumber = String.valueOf(promotionPlan.getPromotionPlanNumber());
                else
                    cPromotionPlanNumber = cPromotionPlanNumber + "," + promotionPlan.getPromotionPlanNumber();
            }
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();


            String query;

            LinkedHashMap<String, String> queryParameterNamesWithValues = new LinkedHashMap<>();
            queryParameterNamesWithValues.put("\\?PromotionPlanNumber", cPromotionPlanNumber);
            query = xnApp.database.getQuery("clsPromotionQueries_GetProductgroup_PMA_Details_PromotionAssignment", queryParameterNamesWithValues);

            if (query != null && !query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
        } catch (Exception e) {
            FileLogger.logException("getPromotionAssignment", e, con.getClass().getSimpleName());
        }
        return cursor;
    }


    /**
     * Description text for a ListIDCode, read through a stored query. Returns "" when no row
     * matches or the lookup fails.
     */
    public static String getPerformCriteria(Context con, int nListId) {

        Map<String, String> queryParameterNamesWithValues =
                new LinkedHashMap<String, String>();
        String query;
        Cursor cursor = null;
        String cCriteria = "";

        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            queryParameterNamesWithValues.put("\\?ListIDCode", String.valueOf(nListId));
            query = xnApp.database.getQuery("clsPromotionQueries_fnGetPerformCriteria", queryParameterNamesWithValues);

            if (query != null && !query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    cCriteria = cursor.getString(cursor.getColumnIndex("Description"));
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getPerformCriteria", e, con.getClass().getSimpleName());
        } finally {
            queryParameterNamesWithValues.clear();
        }
        return cCriteria;
    }

    /**
     * Hands back the quota a transaction used. For each RtPromoDetail line of that transaction
     * whose plan has AllowPromotionQuota > 0 or AllowLocationQuota = 1, it subtracts the line's
     * usage from PromotionAchieved and PromotionApplied in the location, route or customer quota
     * table. Statements run one at a time, so an exception stops the loop with the earlier rows
     * already changed.
     */
    public static void updatePromotionQuota(Context con, int nTransactionKey, int nCustId) {
        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();

            Cursor cQuotaCursor;
            String cQuotaCode, cQuery;
            int nPromotionPlanNo, nQuotaType, nPromotionType;
            double dPromotionQuantity = 0;
            int nDisplayType = 1;

            cQuery = "SELECT B.PromotionPlanNumber, B.PromotionQuantity, B.PromotionAmount, " +
                    " A.AllowPromotionQuota, A.PromotionQuotaCode, A.PromotionTypeCode, B.PromotionQuantityA, A.DisplayType, A.AllowLocationQuota FROM RtPromotionControl AS A INNER JOIN RtPromoDetail AS B ON " +
                    "A.PromotionPlanNumber = B.PromotionPlanNumber " +
                    "WHERE (A.AllowPromotionQuota > 0 Or A.AllowLocationQuota = 1) AND B.TransactionKey = " + nTransactionKey;

            // The cursor stays open through the loop while the updates below run against the same
            // database.
            cQuotaCursor = xnApp.database.rawQuery(cQuery, null);

            if (cQuotaCursor != null) {
                if (cQuotaCursor.moveToFirst()) {
                    do {
                        String cQuery1;
                        nQuotaType = cQuotaCursor.getInt(cQuotaCursor.getColumnIndex("AllowPromotionQuota"));
                        nPromotionType = cQuotaCursor.getInt(cQuotaCursor.getColumnIndex("PromotionTypeCode"));
                        nPromotionPlanNo = cQuotaCursor.getInt(cQuotaCursor.getColumnIndex("PromotionPlanNumber"));
                        cQuotaCode = cQuotaCursor.getString(cQuotaCursor.getColumnIndex("PromotionQuotaCode"));
                        // Usage starts as PromotionAmount and is replaced according to type: 7 or
                        // 4 take PromotionQuantityA, and 1 to 3 take PromotionQuantity ×
                        // PromotionAmount. Example: type 2 with quantity 3 and amount 4 subtracts
                        // 12.
                        dPromotionQuantity = cQuotaCursor.getDouble(cQuotaCursor.getColumnIndex("PromotionAmount"));

                        double dBuyQualQty = cQuotaCursor.getDouble(cQuotaCursor.getColumnIndex("PromotionQuantity"));

                        if (nPromotionType == 7 || nPromotionType == 4) {
                            dPromotionQuantity = cQuotaCursor.getDouble(cQuotaCursor.getColumnIndex("PromotionQuantityA"));
                        } else {
                            if (nPromotionType == 1 || nPromotionType == 2 || nPromotionType == 3) {
                                dPromotionQuantity = dBuyQualQty * dPromotionQuantity;
                            }
                        }
                        boolean isCustomerQuota = false;
                        double dCustFreeQty;

                        // Quota types 2 and 3 carry a customer quota, and this flag feeds the test
                        // that decides whether the location quota is also adjusted.
                        if (nQuotaType == 2 || nQuotaType == 3)
                            isCustomerQuota = true;

                        // -1 here means the customer has no quota row for this plan or code, or
                        // the lookup failed, which the location test below checks.
                        dCustFreeQty = getPendingCustomerQuota(con, nPromotionPlanNo, nCustId, cQuotaCode);

                        if (cQuotaCursor.getInt(cQuotaCursor.getColumnIndex("AllowLocationQuota")) == 1) {
                            // The location quota is adjusted when the
                            // AppSettings.getSessionTimeout() value is 0, or when it is 1 and
                            // either the plan has no customer quota or the customer has no row for
                            // it. Example: value 1, quota type 3 and 5 left for the customer skips
                            // the location update; with no customer row (-1), it runs.
                            if (AppSettings.getSessionTimeout() == 0 ||
                                    (AppSettings.getSessionTimeout() == 1 && (!isCustomerQuota || (isCustomerQuota && dCustFreeQty == -1)))) {
                                nDisplayType = cQuotaCursor.getInt(cQuotaCursor.getColumnIndex("DisplayType"));
                                // DisplayType 2 matches the location row by plan number; any other
                                // value matches it by quota code.
                                if (nDisplayType == 2)
                                    cQuery1 = "Update xdLocationPromotionQuota Set PromotionAchieved = PromotionAchieved - " + dPromotionQuantity + ", PromotionApplied = PromotionApplied - " + dPromotionQuantity + " WHERE PromotionPlanNumber = " + nPromotionPlanNo + " AND LocationID = " + AppSettings.getLocationId();
                                else
                                    cQuery1 = "Update xdLocationPromotionQuota Set PromotionAchieved = PromotionAchieved - " + dPromotionQuantity + ", PromotionApplied = PromotionApplied - " + dPromotionQuantity + " WHERE PromotionQuotaCode = '" + escapeSql(cQuotaCode) + "' AND LocationID = " + AppSettings.getLocationId();

                                xnApp.database.execute(cQuery1);
                            }
                        }
                        // Types 1 and 3 adjust the route row for the session route, and type 3
                        // also adjusts the customer row. Every other type, 0 included, runs the
                        // customer update in the else branch. Rows match by plan number or by a
                        // LIKE on the quota code.
                        if (nQuotaType == 1 || nQuotaType == 3) {
                            // cQuery is reused for the updates; its select has already produced
                            // the open cursor, so overwriting the text has no effect on the loop.
                            // The double is concatenated as Java prints it, for example 12.0.
                            cQuery = " Update RtRoutePromotionQuota Set " +
                                    " PromotionAchieved = PromotionAchieved - " + dPromotionQuantity +
                                    ", PromotionApplied = PromotionApplied - " + dPromotionQuantity +
                                    " Where (PromotionPlanNumber = " + nPromotionPlanNo + " Or PromotionQuotaCode Like '" + escapeSql(cQuotaCode) +
                                    "') And RouteNumber = " + RouteSession.getRouteNumber();

                            xnApp.database.execute(cQuery);
                            if (nQuotaType == 3) {
                                cQuery = " Update RtCustomerPromotionQuota Set " +
                                        " PromotionAchieved = PromotionAchieved - " + dPromotionQuantity +
                                        ", PromotionApplied = PromotionApplied - " + dPromotionQuantity +
                                        " Where (PromotionPlanNumber = " + nPromotionPlanNo + " Or PromotionQuotaCode Like '" + escapeSql(cQuotaCode) +
                                        "') And CustomerID = " + nCustId;

                                xnApp.database.execute(cQuery);
                            }
                        } else {
                            cQuery = " Update RtCustomerPromotionQuota Set " +
                                    " PromotionAchieved = PromotionAchieved - " + dPromotionQuantity +
                                    ", PromotionApplied = PromotionApplied - " + dPromotionQuantity +
                                    " Where (PromotionPlanNumber = " + nPromotionPlanNo + " Or PromotionQuotaCode Like '" + escapeSql(cQuotaCode) +
                                    "') And CustomerID = " + nCustId;

                            xnApp.database.execute(cQuery);
                        }
                    } while (cQuotaCursor.moveToNext());
                }
                cQuotaCursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("updatePromotionQuota", e, con.getClass().getSimpleName());
            // Besides the file log, the stack trace is also printed to standard error.
            e.printStackTrace();
        }
    }

    /**
     * Items of this plan's qualification group only, since assignment groups are not joined here.
     * Returns GroupNumber, ItemNumber and ItemCode in an open cursor, or null on failure. With
     * xnApp.locked, the hierarchy-prefix rows are added by UNION as in getProductgroupPMADetails,
     * and no ORDER BY is applied.
     */
    public static Cursor getPromotionProductGroups(Context con, int nPromotionPlanNumber) {
        String query;
        Cursor cursor = null;
        String cOuterSelect, cUniverseQuery;

        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            cOuterSelect = "SELECT A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode ";
            query = cOuterSelect + "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber " +
                    "INNER JOIN RtPromotionControl AS C ON A.GroupNumber = C.QualificationGroup " +
                    " WHERE " +
                    "C.PromotionPlanNumber = " + nPromotionPlanNumber + " " +
                    "AND B.IsActive = 1";
            // groups given by a hierarchy code also match every active base-UOM item under that hierarchy
            if(xnApp.locked){
                query += " UNION ";
                cUniverseQuery = "SELECT A.GroupNumber,B.ItemNumber,B.ItemCode ";
                query += cUniverseQuery+ "FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND A.ItemNumber IS NULL AND B.IsBUOM = 1  AND B.IsActive =  1 AND B.ItemTypeCode = 1 ) " +
                        "INNER JOIN RtPromotionControl AS C ON A.GroupNumber = C.QualificationGroup " +
                        "WHERE C.PromotionPlanNumber =  " + nPromotionPlanNumber; }

            if (query != null && !query.equals(""))
                cursor = xnApp.database.rawQuery(query, null);
        } catch (Exception e) {
            FileLogger.logException("getProductgroupPMADetails", e, con.getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Sets PromotionApplied back to 0 for the quota rows of the current location and the session
     * customer. The two quota update methods only write rows whose PromotionApplied is 0, so rows
     * cleared here become writable by them. The location statement runs first; if it throws, the
     * customer statement is skipped.
     */
    public static void resetPromotionQuota(Context con) {
        try {
            FileLogger.writeTaggedLog("resetPromotionQuota", con.getClass().getSimpleName(), 5, "TRACE");
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            String cQuery = " UPDATE xdLocationPromotionQuota SET  PromotionApplied = 0  " +
                    "WHERE PromotionApplied != 0  AND LocationID = " + AppSettings.getLocationId();
            String cCustQuery = " UPDATE RtCustomerPromotionQuota SET  PromotionApplied = 0  " +
                    "WHERE PromotionApplied != 0  AND CustomerID = " + CustomerSession.getCustomerId();

            xnApp.database.execute(cQuery);
            xnApp.database.execute(cCustQuery);
        } catch (Exception e) {
            FileLogger.logException("resetPromotionQuota", e, con.getClass().getSimpleName());
        }
    }


    /**
     * Returns the promotion list which is applicable for the current customer
     *
     * @return cursor over the promotions, or null
     */
    public Cursor getPromotionList(String cSelectedItems, Context con) {
        // Promotions for the current customer and the selected items, built as a UNION of three
        // selects. The first takes plans whose qualification group holds a selected item and that
        // are linked in RtCustomerPromotion to the session's sales promotion key. The second takes
        // every plan with RangeBasis 0, whatever the items or customer. The third takes plans with
        // a selected item that appear in RtCustomerPromotionMapping, carrying that mapping's
        // ExclusionCustomerCodes. Returns an open cursor, or null on failure.
        Map<String, String> queryParameterNamesWithValues =
                new LinkedHashMap<>();
        try {
            XnappPreSalesMain xnApp = (XnappPreSalesMain) con.getApplicationContext();
            String query1, query2, query3;
            queryParameterNamesWithValues.put("\\?ItemCodeList", cSelectedItems);
            // The CASE expressions turn PromotionTypeCode and RangeBasis codes into display labels
            // and yield NULL for codes outside their lists. IsChecked is a constant 0 column
            // carried on every row.
            query1 = "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,PromotionCode, PromotionDescription, PromotionTypeCode, HeaderPromoToLineLevelMode, " +
                    "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' " +
                    "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, " +
                    "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification, " +
                    "QualificationGroup, AssignmentGroup,PerformCriteriaKey,RangeBasis,AmountBasis, PromotionIndicator, ExclusionOption, AllowPromotionQuota, CAST(0 AS FLOAT) AS IsChecked, " +
                    "ConditionType, ProRata, PromotionQuotaCode, '' AS ExclusionCustomerCodes, MinimumSKU,DisplayType, AllowLocationQuota, AllowCapQuota";


            // cSelectedItems goes straight into IN (...), so it must already be a comma-separated
            // list of quoted literals such as 'A1','B2'.
            query1 += " FROM RtPromotionControl AS A INNER JOIN RtProductGroup AS B ON A.QualificationGroup = B.GroupNumber " +
                    "INNER JOIN RtProduct AS C ON B.ItemNumber = C.ItemNumber " +
                    "INNER JOIN RtCustomerPromotion AS D ON A.PromotionPlanNumber = D.PromotionPlanNumber " +
                    "WHERE C.ItemCode IN (" + cSelectedItems + ")  AND D.CustomerKey = " + CustomerSession.getSalesPromotionKey();


            if (query1 != null && !query1.equals(""))
                query1 += " UNION ";
            // All three selects must list their columns in the same order, because UNION pairs
            // them by position. UNION removes only identical rows, so a plan found by the first
            // select with '' exclusion codes and by the third with real codes comes back twice.
            query2 = query1 + "SELECT DISTINCT PromotionPlanNumber,PromotionCode, PromotionDescription, PromotionTypeCode, HeaderPromoToLineLevelMode, CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' " +
                    "WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' " +
                    "WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, " +
                    "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification," +
                    "QualificationGroup, AssignmentGroup,PerformCriteriaKey, RangeBasis, AmountBasis, PromotionIndicator, ExclusionOption,AllowPromotionQuota" +
                    ",CAST(0 AS FLOAT) AS IsChecked, ConditionType, ProRata, PromotionQuotaCode," +
                    "'' AS ExclusionCustomerCodes, MinimumSKU, DisplayType, AllowLocationQuota, AllowCapQuota " +
                    " FROM RtPromotionControl WHERE RangeBasis = 0";

            if (query2 != null && !query2.equals(""))
                query2 += " UNION ";
            query3 = query2 + "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,PromotionCode, PromotionDescription, PromotionTypeCode, HeaderPromoToLineLevelMode," +
                    "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' " +
                    "WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' " +
                    "WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, " +
                    "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification, " +
                    "QualificationGroup, AssignmentGroup,PerformCriteriaKey,RangeBasis,AmountBasis, PromotionIndicator, ExclusionOption, AllowPromotionQuota, " +
                    "CAST(0 AS FLOAT) AS IsChecked, ConditionType, ProRata, PromotionQuotaCode, " +
                    "D.ExclusionCustomerCodes AS ExclusionCustomerCodes, MinimumSKU, DisplayType, AllowLocationQuota, AllowCapQuota " +
                    "FROM RtPromotionControl AS A " +
                    "INNER JOIN RtProductGroup AS B ON A.QualificationGroup = B.GroupNumber " +
                    "INNER JOIN RtProduct AS C ON B.ItemNumber = C.ItemNumber " +
                    "INNER JOIN RtCustomerPromotionMapping AS D ON A.PromotionPlanNumber = D.PromotionPlanNumber " +
                    "WHERE C.ItemCode IN (" + cSelectedItems + ") ";

            if (query3 != null && !query3.equals("")) {
                return xnApp.database.rawQuery(query3, null);
            }
        } catch (Exception e) {
            // As an instance method, it logs its own runtime class name rather than the caller's.
            FileLogger.logException("getPromotionList", e, getClass().getSimpleName());
        } finally {
            queryParameterNamesWithValues.clear();
        }
        return null;
    }

    // doubles single quotes so a value can stand inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil. A null stays null, and the callers' string
        // concatenation then writes the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    // ---- The names the quota budget checks and the promotion screens use for the queries above.
    public static double getRouteQuotaBudget(Context con, int promotionPlanNumber, int routeNumber, String quotaCode, int promotionType) {
        // Delegates unchanged: returns -1 when no route quota row exists and 0 when the quota is
        // exhausted.
        return getPendingRouteQuota(con, promotionPlanNumber, routeNumber, quotaCode, promotionType);
    }

    public static double getCustomerQuotaBudget(Context con, int promotionPlanNumber, int customerId, String quotaCode) {
        // Delegates unchanged, so customer ID 0 reads the quota table without a customer filter.
        return getPendingCustomerQuota(con, promotionPlanNumber, customerId, quotaCode);
    }

    /** The quota the order being edited already used (see getPreviousTrnDetail). */
    public static double getOrderQuotaUsage(Context con, int transactionKey, int promotionPlanNumber, int qualificationBasis, String quotaCode) {
        // Passes the qualification basis through, and that basis selects the weighting
        // getPreviousTrnDetail applies to each detail row.
        return getPreviousTrnDetail(con, transactionKey, promotionPlanNumber, qualificationBasis, quotaCode);
    }

    /** Gives back the promotion quota the cancelled order used (see updatePromotionQuota). */
    public static void reversePromotionQuota(Context con, int transactionKey, int customerId) {
        // Subtracts the transaction's usage from the location, route and customer quota rows as
        // updatePromotionQuota decides; nothing is returned to report a failure.
        updatePromotionQuota(con, transactionKey, customerId);
    }

    /** The plan's MinimumSKU: the code the details screen hands on (its promotion or item code) names no group. */
    public static double getMinSku(Context con, int promotionPlanNumber, String code) {
        // Uses a bound ? parameter and takes MAX over every group row of the plan, so groups with
        // 2 and 3 give 3, and IFNULL turns no rows into 0. longForQuery reads the result as a
        // long, which is then widened to double. With no try block, any database error here
        // reaches the caller.
        return android.database.DatabaseUtils.longForQuery(((XnappPreSalesMain) con.getApplicationContext()).database.getDatabase(),
                "SELECT IFNULL(MAX(MinimumSKU), 0) FROM RtPromotionControl WHERE PromotionPlanNumber = ?", new String[]{String.valueOf(promotionPlanNumber)});
    }

    public static double getMinSkuCount(Context con, int promotionPlanNumber, String qualificationGroup) {
        // The group arrives as text and is turned into an int by AppUtils.parseIntSafe before the
        // plan-and-group lookup in getMinSKU.
        return getMinSKU(con, promotionPlanNumber, AppUtils.parseIntSafe(qualificationGroup));
    }

    /** The items of the promotion's qualification group (see getPromotionProductGroups). */
    public static Cursor getPromotionItems(Context con, int promotionPlanNumber) {
        // Returns the same open cursor as getPromotionProductGroups, which the caller must close.
        return getPromotionProductGroups(con, promotionPlanNumber);
    }
}
