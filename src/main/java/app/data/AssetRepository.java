/*
 * Reads assets and their verification results from the local database and records new verification
 * results for the current route and visit. Each method builds a SQL string from its arguments plus
 * the route key, visit key and customer id kept in the session holders, and runs it through the
 * application's database object. The two read methods return an open cursor that the caller must
 * close, or null after logging a failure. saveAssetVerification calls isAssetVerified first and,
 * depending on its answer, inserts a new verification row or updates the matching one.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetRepository {

    /**
     * Application object taken from the context; its database member runs every query in this
     * class.
     */
    public XnappPreSalesMain app;

    /**
     * Sets the context and creates context object to use DBASE class
     *
     * @param context
     */
    public AssetRepository(Context context) {
        // The application context is cast directly, so construction throws ClassCastException if
        // the application is of any other class.
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /* Description: Retrieve the details of the given asset for the current customer
            Returns: Cursor that points to the asset details
    */
    public Cursor getAssetDescription(int pos)
    {
        // Stays null when building or running the query throws, so callers must check for null
        // before reading.
        Cursor assetDescriptionCursor = null;
        try {

            // The customer comes from CustomerSession rather than a parameter, and pos is matched
            // against AssetID as is, so pos 7 returns the details of asset 7 of whichever customer
            // is current.
            String assetsQuery = "SELECT  AssetCode ,SerialNo, EANNo, Branding, Capacity, MaintenanceExpiryDate,AdditionalInfo  FROM RtAssetDetails  WHERE CustomerID = " + CustomerSession.getCustomerId() + " AND AssetID = " + pos;

            if(assetsQuery != null && !assetsQuery.equals(""))
            {
                // The cursor is handed back open; closing it is the caller's job.
                assetDescriptionCursor = app.database.query(assetsQuery, null);
            }

        }catch (Exception ex)
        {
            FileLogger.logException("getAssetDescription", ex, AssetRepository.class.getSimpleName());
        }

        return assetDescriptionCursor;

    }

    /* Description: Retrieve assets based on workflow identifier
                        and support asset verification process if available
                        when a new workflow identifier is added, it can select here and can be handled in Asset dashboard
        Returns: Cursor that points to Assets based on workflow identifier
*/
    public Cursor getAssetByCustID(int customerId, int assetWorkflowIdentifier)
    {
        Map<String, String> paramMap = new LinkedHashMap<>();
        Cursor locationCursor = null;

        try
        {
            paramMap.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            paramMap.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            paramMap.put("\\?CustomerID", Integer.toString(customerId));

            // The left joins keep every asset of the customer even without a verification row for
            // this route, visit and workflow; such rows get IsVerified 0 through COALESCE and a
            // null scan date, remark and photo path. Model, make and type descriptions come from
            // RtListSelection by id and are null when no entry matches.
            String locationQuery = "" +
                    "SELECT A.AssetID, A.AssetCode, A.AssetDescription, A.SerialNo, A.EANNo, A.CustomerID, A.AssetImage, B.ScanDate, A.PurchaseDate, A.PurchaseValue, B.RouteRemark, COALESCE(B.IsVerified, 0) AS IsVerified, A.IsModified, A.Width, A.Height, A.Depth, A.Branding, A.Capacity, C.Description AS Model, D.Description AS Make, E.Description AS AssetType, B.AssetPhotoPath As AssetPhotoPath, B.ProcessIdentifier " +
                    "FROM RtAssetDetails AS A " +
                    "LEFT OUTER JOIN RtAssetVerification AS B ON A.AssetID = B.AssetID AND B.RouteKey = " + RouteSession.getRouteKey() + " AND B.VisitKey = " + VisitSession.getVisitKey() + " AND B.ProcessIdentifier = " + assetWorkflowIdentifier +
                    " LEFT OUTER JOIN RtListSelection C ON A.ModelID=C.ListIDCode" +
                    " LEFT OUTER JOIN RtListSelection D ON A.MakeID=D.ListIDCode" +
                    " LEFT OUTER JOIN RtListSelection E ON A.AssetType=E.ListIDCode" +
                    " WHERE A.CustomerID = " + customerId;

            if(locationQuery != null && !locationQuery.equals(""))
            {
                locationCursor = app.database.query(locationQuery, null);
            }

        }
        catch(Exception e)
        {
            FileLogger.logException("getAssetByCustID", e, AssetRepository.class.getSimpleName());
        }

        // Null after a logged failure, otherwise an open cursor over the customer's assets.
        return locationCursor;
    }


    /* Description: Checks whether the current asset verification is done
       Returns: true if available / else false
     */
    public boolean isAssetVerified(String assetId,
                                     String customerId,
                                     String workflowId,
                                     int assetVerificationScanSource,
                                     String barcode
    ){
        String query = null;
        boolean status = false;
        Cursor cursor = null;

        try{
            // Scan source 1 looks the row up by barcode; every other value, including 0, looks it
            // up by AssetID. workflowId and customerId are placed unquoted, so they have to be
            // numeric text for the SQL to parse.
            if (assetVerificationScanSource == 1) //barcode
            {
                // escapeQuotes doubles embedded quotes, so a barcode AB'1 is sent as AB''1 and
                // stays inside its literal.
                query = "SELECT Count(*) AS CountValues FROM RtAssetVerification WHERE Barcode = '" + escapeQuotes(barcode) + "' AND RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND ProcessIdentifier = " + workflowId + " AND CustomerID = " + customerId + "";
            }
            else
            {
                query = "SELECT Count(*) AS CountValues FROM RtAssetVerification WHERE AssetID = " + assetId + " AND RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND ProcessIdentifier = " + workflowId + " AND CustomerID = " + customerId + "";
            }

            cursor = app.database.query(query, null);

            // Any count of one or more means verified; an empty result, a null cursor or an
            // exception all leave status false.
            if (cursor != null && cursor.moveToFirst())
            {
                if (cursor.getInt(cursor.getColumnIndex("CountValues")) > 0)
                {
                    status = true;
                }
            }

        }catch (Exception ex)
        {
            FileLogger.logException("getAssetByCustID", ex, getClass().getSimpleName());
        }finally {
            // Closed on every path here, since only the boolean leaves this method.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return status;
    }

    /* Description: Insert or updates asset verification details
       Returns: true if done inserting or updating properly / else false
     */
    public boolean saveAssetVerification(Map<String, Map<String, String>> assetModelMap, int assetVerificationScanSource)
    {
        try
        {
            String query = "";
            // The map must hold an Asset entry; without it assetValues is null, the next call
            // throws, and the method reports false.
            Map<String, String> assetValues = assetModelMap.get("Asset");

            // The lookup uses the same scan source as the update below, so a source 1 save finds
            // and updates its row by barcode and every other source by AssetID.
            if(!isAssetVerified(
                    assetValues.get("AssetID"),
                    assetValues.get("CustomerID"),
                    assetValues.get("ProcessIdentifier"),
                    assetVerificationScanSource,
                    assetValues.get("Barcode")))
            {
                // A first save writes every column from the map at once, whatever the scan source,
                // with the current time as ScanDate.
                query = "INSERT INTO RtAssetVerification ( " +
                        "RouteKey, VisitKey, AssetID, CustomerID, IsVerified, ScanDate, RouteRemark, ProcessIdentifier, Barcode, AssetPhotoPath " +
                        ") " +
                        "VALUES (" + RouteSession.getRouteKey() + ", " +
                        VisitSession.getVisitKey() + "," + AppUtils.sqlQuoteOrNull(assetValues.get("AssetID")) + ", " +
                        AppUtils.sqlQuoteOrNull(assetValues.get("CustomerID")) + ", " +
                        AppUtils.sqlQuoteOrNull(assetValues.get("IsVerified")) + ", " +
                        AppUtils.sqlQuoteOrNull(AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")) + ", " +
                        AppUtils.sqlQuoteOrNull(assetValues.get("RouteRemark")) + ", " +
                        AppUtils.sqlQuoteOrNull(assetValues.get("ProcessIdentifier")) + ", " +
                        AppUtils.sqlQuoteOrNull(assetValues.get("Barcode")) + "," +
                        AppUtils.sqlQuoteOrNull(assetValues.get("AssetPhotoPath")) +
                        ")";
            }
            else
            {
                String updateValues = "";

                // An existing row only changes the columns tied to the source: 0 and 1 set
                // barcode, verified flag and remark, 2 the photo path, 3 the remark, so a source 2
                // save leaves IsVerified as stored. ScanDate is refreshed in every case.
                if (assetVerificationScanSource == 0 || assetVerificationScanSource == 1)
                {
                    updateValues = "Barcode = '" + escapeQuotes(assetValues.get("Barcode")) + "',IsVerified = '" + escapeQuotes(assetValues.get("IsVerified")) + "',RouteRemark = '" + escapeQuotes(assetValues.get("RouteRemark")) + "'";
                }
                else if (assetVerificationScanSource == 2)
                {
                    updateValues = "AssetPhotoPath = '" + escapeQuotes(assetValues.get("AssetPhotoPath")) + "'";
                }
                else if (assetVerificationScanSource == 3)
                {
                    updateValues = "RouteRemark = '" + escapeQuotes(assetValues.get("RouteRemark")) + "'";
                }


                // Both filters take the customer from CustomerSession, not from the map's
                // CustomerID that the lookup above used.
                if (assetVerificationScanSource == 1)
                {
                    query = "UPDATE RtAssetVerification SET " + updateValues + ", ScanDate = " + AppUtils.sqlQuoteOrNull(AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")) + " WHERE RouteKey = " + RouteSession.getRouteKey() + " AND  VisitKey = " + VisitSession.getVisitKey() + " AND CustomerID = " + CustomerSession.getCustomerId() + " AND ProcessIdentifier = " + AppUtils.sqlQuoteOrNull(assetValues.get("ProcessIdentifier")) + " AND Barcode = '" + escapeQuotes(assetValues.get("Barcode")) + "'";
                } else
                {
                    query = "UPDATE RtAssetVerification SET " + updateValues + ", ScanDate = " + AppUtils.sqlQuoteOrNull(AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")) + " WHERE AssetID =  " + assetValues.get("AssetID") + " AND RouteKey = " + RouteSession.getRouteKey() + " AND  VisitKey = " + VisitSession.getVisitKey() + " AND CustomerID = " + CustomerSession.getCustomerId() + " AND ProcessIdentifier = " + AppUtils.sqlQuoteOrNull(assetValues.get("ProcessIdentifier")) + "";
                }
            }

            // Insert and update both go through execute; any exception from here or from building
            // the statement is logged and turns into false.
            app.database.execute(query);

        }catch (Exception ex)
        {
            FileLogger.logException("assetVerification", ex, AssetRepository.class.getSimpleName());
            return false;
        }

        return true;
    }

    /* Doubles single quotes so that the value can be placed inside a quoted SQL literal */
    private static String escapeQuotes(String value) {
        // Each single quote becomes two, so a'b becomes a''b; null is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }
}
