/*
 * Reads and writes a visit's replenishment stock-check data: rows by item and by category, the
 * captured after-quantities and facings, and one after-image per merchandising location. Each
 * query is named and filled from a placeholder map through the application's database object. The
 * route and visit come from the session classes at call time, and the customer is either passed in
 * or taken from CustomerSession. commitCapturedImage uses checkLocationImageExists to choose
 * between update and insert, and getReplenishImage reads the stored image back. Exceptions are
 * logged, and each method then returns null, false or nothing instead of throwing.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReplenishDb {
    public XnappPreSalesMain app;

    public ReplenishDb(Context context) {
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns an open cursor of stock-check rows by item for this customer and location in the
     * current route and visit, and the caller must close it. Returns null when the query text is
     * empty or an exception was logged.
     */
    public Cursor getStockCheckByItem(int CustomerID, int MerchLocationID){
        String cSql;
        Cursor oCur = null;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();


        try{
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            mapParams.put("\\?CustomerID", Integer.toString(CustomerID));
            mapParams.put("\\?MerchLocationID", Integer.toString(MerchLocationID));
            cSql = app.database.getSqlQuery("clsReplenish_GetStockCheckByItems", mapParams);

            if(cSql != null && !cSql.equals(""))
            {
                oCur = app.database.rawQuery(cSql, null);
            }

        }  catch (Exception e) {
            FileLogger.logException("getStockCheckByItem", e,ReplenishDb.class.getSimpleName());
        }
        return oCur;
    }

    /**
     * Works like getStockCheckByItem but also narrows by the category code, which is passed as
     * CategoryType.
     */
    public Cursor getStockCheckByCategory(int ProductCategoryCode, int CustomerID, int MerchLocationID){
        String cSql;
        Cursor oCur = null;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();

        try{
            mapParams.put("\\?CategoryType", Integer.toString(ProductCategoryCode));
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            mapParams.put("\\?CustomerID", Integer.toString(CustomerID));
            mapParams.put("\\?MerchLocationID", Integer.toString(MerchLocationID));

            cSql = app.database.getSqlQuery("clsReplenish_GetStockCheckByCategory", mapParams);
            if(cSql != null && !cSql.equals(""))
                oCur = app.database.rawQuery(cSql, null);

        }  catch (Exception e) {
            FileLogger.logException("getStockCheckByCategory", e,ReplenishDb.class.getSimpleName());
        }
        return oCur;
    }

    /**
     * Saves the after-image for a location. If checkLocationImageExists finds a row for the
     * session's route, visit and customer, that row is updated. Otherwise a new row is inserted
     * into RtCstStockCheckImage. The key columns are part of the values, so an insert writes a
     * complete row.
     */
    public void commitCapturedImage(int MerchLocationID,byte[] sImage){

        ContentValues cValue;
        try {
            cValue = new ContentValues();
            cValue.put("RouteKey",RouteSession.getRouteKey());
            cValue.put("VisitKey",VisitSession.getVisitKey());
            cValue.put("CustomerID",CustomerSession.getCustomerId());
            cValue.put("MerchLocationID", MerchLocationID);
            cValue.put("ImageAfter", sImage);

            if(checkLocationImageExists(MerchLocationID)){
                // The where clause matches on the same four keys that the existence check was
                // given.
                String cCaption = "RouteKey =" + RouteSession.getRouteKey()+" AND VisitKey =" + VisitSession.getVisitKey();
                cCaption += " AND CustomerID =" + CustomerSession.getCustomerId()+" AND MerchLocationID =" + MerchLocationID;
                app.database.update(cValue, "RtCstStockCheckImage",cCaption,null);
            }else
                app.database.insert(cValue,"RtCstStockCheckImage",null);


        }catch (Exception e){
            FileLogger.logException("commitCapturedImage", e,ReplenishDb.class.getSimpleName());
        }

    }

    /**
     * Writes captured after-quantities and facings. It runs one update per category code in
     * oCategory, then one per item number in oItems. Each update is scoped to the session's
     * customer, route and visit and to the given location. Values pass through
     * AppUtils.sqlQuoteOrNull. An exception is logged under the context's class name and skips the
     * remaining rows.
     */
    public void updateStockCheck(final Context oContext, HashMap<Integer, HashMap<String, String>> oCategory,HashMap<Integer, HashMap<String, String>> oItems,int iMerchLocationID) {
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();

        try {
            // The database comes from the passed context's application, not from this.app.
            XnappPreSalesMain mainApp = (XnappPreSalesMain) oContext.getApplicationContext();

            for (Integer iProductCategoryCode : oCategory.keySet()) {
                HashMap<String, String> cMap = oCategory.get(iProductCategoryCode);
                mapParams.put("\\?TotalQtyAfter", AppUtils.sqlQuoteOrNull(cMap.get("TotalQtyAfter")));
                mapParams.put("\\?TotalFacingAfter", AppUtils.sqlQuoteOrNull(cMap.get("TotalFacingAfter")));
                mapParams.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));
                mapParams.put("\\?MerchLocationID", String.valueOf(iMerchLocationID));
                mapParams.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                mapParams.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                mapParams.put("\\?ProductCategoryCode", String.valueOf(iProductCategoryCode));
                mainApp.database.executeQuery("clsReplenish_UpdateStockCheck_ByCategory", mapParams);
                mapParams.clear();
            }
            // No clear is needed inside this loop, because every pass puts the same seven keys and
            // each replaces the previous item's value.
            for (Integer iItemNumber:oItems.keySet()){
                HashMap<String, String> cMap = oItems.get(iItemNumber);

                mapParams.put("\\?TotalQtyAfter", AppUtils.sqlQuoteOrNull(cMap.get("TotalQtyAfter")));
                mapParams.put("\\?TotalFacingAfter", AppUtils.sqlQuoteOrNull(cMap.get("TotalFacingAfter")));
                mapParams.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));
                mapParams.put("\\?MerchLocationID", String.valueOf(iMerchLocationID));
                mapParams.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                mapParams.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                mapParams.put("\\?ItemNumber", String.valueOf(iItemNumber));
                mainApp.database.executeQuery("clsReplenish_UpdateStockCheck_ByItem", mapParams);

            }
        }catch (Exception e) {
            FileLogger.logException("updateStockCheck", e, oContext.getClass().getSimpleName());
        } finally {
            mapParams.clear();
        }
    }

    /**
     * Will check the existence of image.
     * @return boolean
     */
    public boolean checkLocationImageExists(int MerchLocationID){
        // Counts image rows for this location and the session's customer, route and visit. Returns
        // true when the count is above zero, and false when there is none or when any step throws.
        String cSql;
        boolean bResult = false;
        int iCount = 0;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
        try{

            mapParams.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
            mapParams.put("\\?MerchLocationID", Integer.toString(MerchLocationID));
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            cSql = app.database.getSqlQuery("clsReplenish_CheckLocationImageExists", mapParams);
            iCount = (int) app.database.executeScalar(cSql);
            if(iCount > 0)
                bResult = true;

        }  catch (Exception e) {
            FileLogger.logException("checkLocationImageExists", e,ReplenishDb.class.getSimpleName());
        }
       return bResult;
    }
    /**
     * Returns the ImageAfter blob from the first row for this location, customer, route and visit.
     * Returns null when there is no row, when the query text is empty or when an exception occurs.
     * The cursor is closed in finally, so only the byte array leaves this method.
     */
    public byte[] getReplenishImage(int MerchLocationID){
        String cSql;
        Cursor oCur = null;
        byte[] sImage = null;
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();


        try{
            mapParams.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
            mapParams.put("\\?MerchLocationID", Integer.toString(MerchLocationID));
            mapParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            mapParams.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            cSql = app.database.getSqlQuery("clsStockCheck_GetStockCheckImage",mapParams);

            if(cSql != null && !cSql.equals(""))
                oCur = app.database.rawQuery(cSql,null);
            if(oCur!=null)
                if(oCur.moveToFirst())
                    sImage = oCur.getBlob(oCur.getColumnIndex("ImageAfter"));
        }  catch (Exception e) {
            FileLogger.logException("getReplenishImage", e,ReplenishDb.class.getSimpleName());
        } finally {
            if(oCur!=null)
                oCur.close();
        }
        return sImage;
    }
}
