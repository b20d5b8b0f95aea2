/*
 * Reads and writes per-asset survey answers in the RtAssetResponse table, always scoped to the
 * current route, visit and customer taken from RouteSession, VisitSession and CustomerSession. The
 * constructor takes the application object from the context, and every method runs its SQL through
 * that object's database. AssetResponse carries one asset's five answers and a response time:
 * saveAssetResponse inserts them as a new row, and updateAssetResponse rewrites the matching row.
 * getAssetResponseCount and hasAssetResponse count rows for the visit. Every failure is logged
 * with FileLogger and swallowed, so callers get 0, false or a null cursor rather than an
 * exception.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.AppUtils;
import app.util.FileLogger;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetResponseStore {

    /**
     * Set once by the constructor; every query in this class depends on its database being open.
     */
    public XnappPreSalesMain app = null;

    // getters & setters
    public class AssetResponse {
        public String assetId;
        public String response1;
        public String response2;
        public String response3;
        public String response4;
        public String response5;
        public String responseDateTime;

        public String getAssetId() {
            return assetId;
        }

        public void setAssetId(String assetId) {
            this.assetId = assetId;
        }

        public String getResponse1() {
            return response1;
        }

        public void setResponse1(String response1) {
            this.response1 = response1;
        }

        public String getResponse2() {
            return response2;
        }

        public void setResponse2(String response2) {
            this.response2 = response2;
        }

        public String getResponse3() {
            return response3;
        }

        public void setResponse3(String response3) {
            this.response3 = response3;
        }

        /**
         * Unlike the other four getters, this one turns a null answer into "", so save and update
         * pass Response4 to sqlQuoteOrNull as an empty string, never as null.
         */
        public String getResponse4() {
            if (response4 != null)
                return response4;
            else
                return "";
        }
        public void setResponse4(String response4) {
            this.response4 = response4;
        }

        public String getResponse5() {
            return response5;
        }

        public void setResponse5(String response5) {
            this.response5 = response5;
        }

        public String getResponseDateTime() {
            return responseDateTime;
        }

        public void setResponseDateTime(String responseDateTime) {
            this.responseDateTime = responseDateTime;
        }
    }

    /**
     * The cast throws ClassCastException if the application object is of another class.
     */
    public AssetResponseStore(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Counts the visit's answered assets across all asset ids. It returns 0 both when there are
     * none and when the query fails.
     */
    public int getAssetResponseCount() {

        String sql;
        int iCount = 0;

        try {
            // Route and visit keys are concatenated as bare numbers, while the customer id is
            // converted to text and passed through sqlQuoteOrNull.
            sql = "SELECT COUNT(*) FROM RtAssetResponse " +
                    " WHERE RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND CustomerID = " + AppUtils.sqlQuoteOrNull(String.valueOf(CustomerSession.getCustomerId()));

            if (!sql.equals(""))
                iCount = (int) app.database.executeScalar(sql);
        } catch (Exception ex) {
            // The log tag is getAssetStatus, the same tag hasAssetResponse uses, so log lines from
            // the two are told apart only by the stack trace.
            FileLogger.logException("getAssetStatus", ex, AssetResponseStore.class.getSimpleName());
        }

        return iCount;
    }

    /**
     * Get the Asset Response details of the given asset
     *
     * @param assetId - The assetId for which the response is to be retrieved.
     *
     * @return Cursor
     */
    public Cursor getAssetSurveyDetails(String assetId) {

        // The asset id is concatenated unquoted. The returned cursor is left open for the caller
        // to close, and it is null if the query threw.
        String sql;
        Cursor cr = null;

        try {
            sql = "SELECT Response1, Response2, Response3, Response4, Response5 " +
                    "FROM RtAssetResponse " +
                    "WHERE AssetID = " + assetId +
                    " AND RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND CustomerID = " + AppUtils.sqlQuoteOrNull(String.valueOf(CustomerSession.getCustomerId()));

            if (!sql.equals(""))
                cr = app.database.rawQuery(sql, null);
        } catch (Exception ex) {
            FileLogger.logException("getAssetSurveyDetails", ex, AssetResponseStore.class.getSimpleName());
        }
        return cr;
    }

    /**
     * Always inserts. Whether a second save for the same asset and visit adds a row or fails
     * depends on the table's keys, and a failure here is only logged.
     */
    public void 	saveAssetResponse(AssetResponse assetResponse) {
        {
            StringBuilder buffer;
            Map<String,String> filterTokens = new LinkedHashMap<String,String>();

            try {
                // The transaction opens before the SQL is built. An exception anywhere below skips
                // setTransactionSuccessful, and the endTransaction in finally then rolls the
                // insert back.
                app.database.beginTransaction();
                filterTokens.clear();

                String response1 = assetResponse.getResponse1();
                String response2 = assetResponse.getResponse2();
                String response3 = assetResponse.getResponse3();
                String response4 = assetResponse.getResponse4();
                String response5 = assetResponse.getResponse5();
                String responseDateTime = assetResponse.getResponseDateTime();

                filterTokens.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                filterTokens.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                filterTokens.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));
                filterTokens.put("\\?AssetID", String.valueOf(assetResponse.getAssetId()));
                filterTokens.put("\\?Response1", AppUtils.sqlQuoteOrNull(response1));
                filterTokens.put("\\?Response2", AppUtils.sqlQuoteOrNull(response2));
                filterTokens.put("\\?Response3", AppUtils.sqlQuoteOrNull(response3));
                filterTokens.put("\\?Response4", AppUtils.sqlQuoteOrNull(response4));
                filterTokens.put("\\?Response5", AppUtils.sqlQuoteOrNull(response5));
                filterTokens.put("\\?ResponseDateTime", AppUtils.sqlQuoteOrNull(responseDateTime));
                
                buffer = new StringBuilder();
                buffer.append("INSERT INTO RtAssetResponse (");
                // ResponseDateTime comes before Response1 to Response5 in the column list, and the
                // values below are appended in exactly that order. Keep the two lists aligned.
                buffer.append(" RouteKey, VisitKey, CustomerID, AssetID, ResponseDateTime, Response1, Response2, Response3,Response4,Response5)");
                buffer.append(" VALUES(");
                buffer.append(RouteSession.getRouteKey());
                buffer.append("," + VisitSession.getVisitKey());
                // Customer and asset ids are inserted as quoted text, while route and visit keys
                // go in as bare numbers.
                buffer.append("," + AppUtils.sqlQuoteOrNull(String.valueOf(CustomerSession.getCustomerId())));
                buffer.append("," + AppUtils.sqlQuoteOrNull(String.valueOf(assetResponse.getAssetId())));
                buffer.append("," + AppUtils.sqlQuoteOrNull(responseDateTime));
                buffer.append("," + AppUtils.sqlQuoteOrNull(response1));
                buffer.append("," + AppUtils.sqlQuoteOrNull(response2));
                buffer.append("," + AppUtils.sqlQuoteOrNull(response3));
                buffer.append("," + AppUtils.sqlQuoteOrNull(response4));
                buffer.append("," + AppUtils.sqlQuoteOrNull(response5));
                buffer.append(")");

                app.database.execSQL(buffer.toString());
                app.database.setTransactionSuccessful();
            }catch (Exception ex) {
                FileLogger.logException("setAssetResponse", ex, AssetResponseStore.class.getSimpleName());

            } finally {
                // Runs on success and on failure alike. It commits only when
                // setTransactionSuccessful was reached.
                app.database.endTransaction();
            }
        }
    }

    /**
     * True once at least one row exists for this asset in the current route, visit and customer.
     * It returns false when the query fails.
     */
    public boolean hasAssetResponse(int assetId) {

        String sql;
        boolean bFound = false;

        try {
            sql = "SELECT COUNT(*) FROM RtAssetResponse " +
                    "WHERE RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND AssetID = " + assetId + " AND CustomerID = " + AppUtils.sqlQuoteOrNull(String.valueOf(CustomerSession.getCustomerId()));

            if (!sql.equals(""))
                bFound = ((int) app.database.executeScalar(sql) > 0);
        } catch (Exception ex) {
            FileLogger.logException("getAssetStatus", ex, AssetResponseStore.class.getSimpleName());
        }

        return bFound;
    }

    /**
     * To update the asset response in the database
     */
    public void updateAssetResponse(AssetResponse assetResponse) {
        String sql;

        try {
            app.database.beginTransaction();

            String response1 = assetResponse.getResponse1();
            String response2 = assetResponse.getResponse2();
            String response3 = assetResponse.getResponse3();
            String response4 = assetResponse.getResponse4();
            String response5 = assetResponse.getResponse5();

            // Here the asset id is quoted as text, whereas hasAssetResponse compares it unquoted
            // as a number.
            sql = "UPDATE RtAssetResponse SET " +
                    "ResponseDateTime = " + AppUtils.sqlQuoteOrNull(assetResponse.getResponseDateTime()) + ", " +
                    "Response1 = " + AppUtils.sqlQuoteOrNull(response1) + "," +
                    "Response2 = " + AppUtils.sqlQuoteOrNull(response2) + ", " +
                    "Response3 = " + AppUtils.sqlQuoteOrNull(response3) + "," +
                    "Response4 = " + AppUtils.sqlQuoteOrNull(response4) + ", " +
                    "Response5 = " + AppUtils.sqlQuoteOrNull(response5) +
                    " WHERE AssetID = " + AppUtils.sqlQuoteOrNull(String.valueOf(assetResponse.getAssetId())) +
                    " AND RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND CustomerID = " + AppUtils.sqlQuoteOrNull(String.valueOf(CustomerSession.getCustomerId()));

            app.database.execSQL(sql);
            app.database.setTransactionSuccessful();
        } catch (Exception ex) {
            FileLogger.logException("setAssetResponse", ex, AssetResponseStore.class.getSimpleName());
        } finally {
            app.database.endTransaction();
        }
    }

}
