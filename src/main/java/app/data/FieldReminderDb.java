/*
 * Keeps the current visit's field reminders for a customer in the app database in step with the
 * visit's work, and reads them back. Each method fills a map of placeholder keys and text values
 * and passes it, with a named query, to the application's database object. The generated SQL runs
 * only when it is not empty. The asset and stock-check passes walk a cursor of assets or
 * merchandising locations and run count queries for each row. They insert a reminder when work is
 * missing, using checkDescriptionExists to avoid duplicates, and delete it once the work is
 * complete.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class FieldReminderDb {
    public XnappPreSalesMain app;

    public FieldReminderDb(Context context) {
        // Only the application context is kept, so this object does not hold on to an activity.
        // The cast throws ClassCastException if the application is not an XnappPreSalesMain.
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns an open cursor of the customer's reminders of one type for the current route and
     * visit, and the caller must close it. Returns null when the query text comes back empty, or
     * when any step throws, because the exception is only logged.
     */
    public Cursor getFieldReminderList(int iCustomerID, int iReminderTypeID) {
        String cSql;
        Cursor oCur = null;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<>();

        try {
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
            mapParams.put("\\?ReminderTypeID", Integer.toString(iReminderTypeID));

            cSql = app.database.getSqlQuery("clsFieldReminder_GetFieldReminderList", mapParams);

            if(cSql != null && !cSql.equals(""))
                oCur = app.database.rawQuery(cSql, null);

        } catch (Exception ex) {
            FileLogger.logException("getFieldReminderList", ex,"DbFieldReminder");
        }

        return oCur;
    }

    /**
     * Adds or removes type 2 reminders for each of the customer's assets. A verification count of
     * 0 adds the reminder if it is absent, and a count of 1 deletes it if it is present. Any other
     * count leaves the reminder as it is. An exception is logged and closes the cursor, which
     * stops the remaining assets, but reminders already inserted or deleted stay.
     */
    public void setFieldReminderToAssets(int iCustomerID) {
        String cSql;
        int iCount = 0;
        boolean isExists;
        Cursor oCursor = null;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<>();

        try{
            mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));

            cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToAssets_GetAssetDetails", mapParams);
            if (cSql != null && !cSql.equals(""))
                oCursor = app.database.rawQuery(cSql, null);
            // Cleared so that the per-asset count query gets a fresh map. The loop clears it again
            // after the count, so the insert and delete parameters do not carry AssetID.
            mapParams.clear();

            if (oCursor != null) {
                if (oCursor.moveToFirst()) {
                    do {
                        // get list of assets under current visit based on customer and then
                        // check if the asset is verified or not
                        String cAssetID = oCursor.getString(oCursor.getColumnIndex("AssetID"));
                        String cAssetDescription = oCursor.getString(oCursor.getColumnIndex("AssetDescription"));

                        mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
                        mapParams.put("\\?AssetID", cAssetID);
                        mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));

                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToAssets_CountOfAssetVerified", mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iCount = (int) app.database.executeScalar(cSql);
                        mapParams.clear();

                        // This one string goes to the existence check and, as the Description
                        // parameter, to the insert and the delete, which keeps the three calls
                        // matched to the same reminder text.
                        String cDescription = "Asset is Not Verified - " + cAssetDescription;

                        mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
                        mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
                        mapParams.put("\\?ReminderTypeID", Integer.toString(2));
                        // Single quotes are doubled before the text reaches the SQL, so "Kid's
                        // Cooler" becomes "Kid''s Cooler".
                        mapParams.put("\\?Description", escapeSqlText(cDescription));

                        // if count of asset verified is zero, insert the reminder unless it already exists
                        if (iCount == 0) {
                            // The raw text is passed because checkDescriptionExists escapes it
                            // itself. Checking first stops repeated calls from inserting a second
                            // reminder for the same asset.
                            isExists = checkDescriptionExists(iCustomerID,cDescription);
                            if (!isExists)
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToAssets_InsertFieldReminder", mapParams);}
                        // else if count of asset verified is one, and if description is already exists, delete the reminder
                        else if (iCount == 1)
                        {
                            isExists = checkDescriptionExists(iCustomerID,cDescription);
                            if (isExists)
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToAssets_DeleteFieldReminder", mapParams);
                        }
                    } while(oCursor.moveToNext());
                }
                // This closes the cursor on the normal path. The catch block closes it when an
                // exception skips this line.
                oCursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("setFieldReminderToAssets", ex, "DbFieldReminder");
            if (oCursor != null && !oCursor.isClosed()) oCursor.close();
        }
    }

    /**
     * Counts reminders for the customer in the current route and visit that have exactly this
     * description, and returns true when the count is above zero. The description is escaped here,
     * so callers pass plain text. Returns false when no row matches and also when the query text
     * is empty or the query throws, so a failure looks the same as absence.
     */
    public final boolean checkDescriptionExists(int iCustomerID, String cDescription) {
        boolean bResponse = false;
        int iCount = 0;
        String cSql;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<>();

        try {
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
            mapParams.put("\\?Description", escapeSqlText(cDescription));

            cSql = app.database.getSqlQuery("clsFieldReminder_CheckDescriptionExists", mapParams);
            if (cSql != null && !cSql.equals(""))
                iCount = (int) app.database.executeScalar(cSql);
            if (iCount > 0)
                bResponse = true;
        } catch (Exception ex) {
            FileLogger.logException("checkDescriptionExists", ex,"DbFieldReminder");
        }
        return bResponse;
    }

    /**
     * Writes a reminder response using Remarks, Reason and Description from oParam. The customer
     * comes from CustomerSession, not from an argument. Returns true unless an exception was
     * thrown and logged.
     */
    public boolean commitCheckListResponse(Map<String, String> oParam){

        boolean bResponse = true;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<>();

        try {
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            mapParams.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
            mapParams.put("\\?Remarks", AppUtils.sqlQuoteOrNull(oParam.get("Remarks")));
            mapParams.put("\\?Reason", escapeSqlText(oParam.get("Reason")));
            mapParams.put("\\?Description", AppUtils.sqlQuoteOrNull(oParam.get("Description")));

            app.database.executeQuery("clsFieldReminder_CommitReminderResponse", mapParams);

        } catch (Exception ex) {
            FileLogger.logException("commitCheckListResponse", ex, this.getClass().getSimpleName());
            bResponse = false;
        } finally {
            mapParams.clear();
        }
        return bResponse;
    }

    /**
     * Syncs type 1 reminders for each merchandising location of the customer. Six count queries
     * run per location. Four checks follow: quantity and expiry are measured against the item
     * count, and facing and promotion against the category count. A reminder is inserted when its
     * captured count falls short of the total or both are zero. It is deleted when the total is
     * positive and fully matched. An exception is logged and closes the cursor, which stops the
     * remaining locations.
     */
    public void setFieldReminderToStockCheck(int iCustomerID) {
        int iQtyCount = 0;
        int iExpiryItemCount = 0;
        int iFacingCount = 0;
        int iCmpPromoCount = 0;
        int iItemCount = 0;
        int iCategoryCount = 0;

        String cSql;
        Cursor oCursor = null;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<>();

        try {
            mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
            cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetLocations", mapParams);

            if (cSql != null && !cSql.equals(""))
                oCursor = app.database.rawQuery(cSql, null);
            mapParams.clear();

            if (oCursor != null) {
                if (oCursor.moveToFirst()) {
                    do {
                        String cMerchLocationID = oCursor.getString(oCursor.getColumnIndex("MerchLocationID"));
                        String cMerchLocationName = oCursor.getString(oCursor.getColumnIndex("MerchLocationName"));

                        mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
                        mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
                        mapParams.put("\\?MerchLocationID", cMerchLocationID);
                        // All six count queries share this map of CustomerID, RouteKey, VisitKey
                        // and this location's MerchLocationID.
                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetCountOfItems",mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iItemCount = (int) app.database.executeScalar(cSql);

                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetCountOfCategory",mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iCategoryCount = (int) app.database.executeScalar(cSql);

                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetCountOfQty",mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iQtyCount = (int) app.database.executeScalar(cSql);

                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetCountOfExpiryItems",mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iExpiryItemCount = (int) app.database.executeScalar(cSql);

                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetCountOfFacing",mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iFacingCount = (int) app.database.executeScalar(cSql);

                        cSql = app.database.getSqlQuery("clsFieldReminder_SetFieldReminderToStockCheck_GetCountOfCmpPromo",mapParams);
                        if (cSql != null && !cSql.equals(""))
                            iCmpPromoCount = (int) app.database.executeScalar(cSql);

                        String cQtyDesc = "Qty not taken for some of the items in Stock Check - " + cMerchLocationName;
                        String cFacingDesc = "Facing not taken for some of the items in Stock Check - " + cMerchLocationName;
                        String cExpiryDesc = "Expiry not taken for some of the Category in Stock Check - " + cMerchLocationName;
                        String cCmpPromoDesc = "Promotion not taken for some of the Category in Stock Check - " + cMerchLocationName;

                        // Cleared so that the reminder insert and delete get the route, visit,
                        // customer and type keys in place of MerchLocationID.
                        mapParams.clear();

                        mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
                        mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
                        mapParams.put("\\?ReminderTypeID", Integer.toString(1));

                        // Example: 10 items with quantity taken for 7 gives 10 > 7, so the
                        // quantity reminder is added. 0 items with 0 quantities also adds it. 10
                        // items with 10 quantities adds nothing here and is handled by the delete
                        // step below.
                        if(iItemCount > iQtyCount || (iItemCount == 0 && iQtyCount == 0)) {
                            boolean isExists = checkDescriptionExists(iCustomerID, cQtyDesc);
                            if (!isExists) {
                                // Description is put only when an insert runs. Each put replaces
                                // the value left by an earlier check, so the other four keys are
                                // shared by all four inserts.
                                mapParams.put("\\?Description", escapeSqlText(cQtyDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_InsertFieldReminder", mapParams);
                            }
                        }
                        // Expiry is compared with the item count, while facing and promotion below
                        // use the category count.
                        if(iItemCount > iExpiryItemCount || (iItemCount == 0 && iExpiryItemCount == 0)) {
                            boolean isExists = checkDescriptionExists(iCustomerID, cExpiryDesc);
                            if (!isExists) {
                                mapParams.put("\\?Description", escapeSqlText(cExpiryDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_InsertFieldReminder", mapParams);
                            }
                        }
                        if(iCategoryCount > iFacingCount || (iCategoryCount == 0 && iFacingCount == 0)) {
                            boolean isExists = checkDescriptionExists(iCustomerID, cFacingDesc);
                            if (!isExists) {
                                mapParams.put("\\?Description", escapeSqlText(cFacingDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_InsertFieldReminder", mapParams);
                            }
                        }
                        if(iCategoryCount > iCmpPromoCount  || (iCategoryCount == 0 && iCmpPromoCount  == 0)) {
                            boolean isExists = checkDescriptionExists(iCustomerID, cCmpPromoDesc);
                            if (!isExists) {
                                mapParams.put("\\?Description", escapeSqlText(cCmpPromoDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_InsertFieldReminder", mapParams);
                            }
                        }

                        // code for deleting stock check reminder when all items are properly covered
                        mapParams.clear();
                        // The map is rebuilt from the same four keys without a Description. Each
                        // delete then puts its own description.
                        mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
                        mapParams.put("\\?CustomerID", Integer.toString(iCustomerID));
                        mapParams.put("\\?ReminderTypeID", Integer.toString(1));

                        // A delete needs a positive total, so the 0-and-0 case above keeps its
                        // reminder. 10 items with 10 quantities removes the quantity reminder. 10
                        // items with 12 quantities neither inserts nor deletes.
                        if (iItemCount > 0) {
                            if (iItemCount == iQtyCount) {
                                mapParams.put("\\?Description", escapeSqlText(cQtyDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_DeleteFieldReminder", mapParams);
                            }
                            if (iItemCount == iExpiryItemCount) {
                                mapParams.put("\\?Description", escapeSqlText(cExpiryDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_DeleteFieldReminder", mapParams);
                            }
                        }

                        if (iCategoryCount > 0) {
                            if (iCategoryCount == iFacingCount) {
                                mapParams.put("\\?Description", escapeSqlText(cFacingDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_DeleteFieldReminder", mapParams);
                            }
                            if (iCategoryCount == iCmpPromoCount) {
                                mapParams.put("\\?Description", escapeSqlText(cCmpPromoDesc));
                                app.database.executeQuery("clsFieldReminder_SetFieldReminderToStockCheck_DeleteFieldReminder", mapParams);
                            }
                        }

                        // Cleared so the next location's count queries start from an empty map.
                        mapParams.clear();
                    } while (oCursor.moveToNext());
                }
                oCursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("setFieldReminderToStockCheck", ex, "DbFieldReminder");
            if (oCursor != null && !oCursor.isClosed()) oCursor.close();
        }
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal. Null is returned
     * unchanged.
     */
    private static String escapeSqlText(String cValue) {
        return cValue == null ? null : cValue.replace("'", "''");
    }

    /** After the stock check the customer's stock-check reminders are set (see setFieldReminderToStockCheck). */
    public void markCustomerDone(int customerId) {
        // Each call repeats the whole per-location pass, including all six count queries for every
        // location.
        setFieldReminderToStockCheck(customerId);
    }
}
