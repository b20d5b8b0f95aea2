/*
 * Loads and updates the pick list for a customer visit, either by item or by product category.
 * Reads fill a stored query template through app.database.getProcedureQuery with the customer plus
 * the route and visit keys, which are read from RouteSession and VisitSession at call time. They
 * return the open cursor for the caller to close, or null when the template yields nothing or an
 * exception is logged. updatePickItemStatus writes back each row map through one of two stored
 * procedures, chosen by whether rows are categories or items.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.MerchandisePickList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PickListRepository {

    /**
     * Held only so updatePickItemStatus can reach the application object again.
     */
    public Context context;
    public XnappPreSalesMain app;

    public PickListRepository(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * This method is used to get the pick list data by items
     *
     * @param customerId identifier
     * @return cursor object
     */
    public Cursor getPickListByItems(int customerId) {
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            String procedureName = "clsPickList_GetPickListByItems", query;

            // RouteKey and VisitKey come from the session, so results depend on the route and
            // visit active when this runs, not only on customerId.
            lhmDic.put("\\?CustomerID", Integer.toString(customerId));
            lhmDic.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            lhmDic.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));

            query = app.database.getProcedureQuery(procedureName, lhmDic);

            // Both null and empty mean there is no query, leaving the cursor null.
            if (query != null && !query.equals(""))
                cursor = app.database.rawQuery(query, null);

        } catch (Exception e) {
            FileLogger.logException("getPickListByItems", e, PickListRepository.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used to get the pick list data by category
     *
     * @param categoryType identifier
     * @param customerId identifier
     * @return cursor object
     */
    public Cursor getPickListByCategory(int categoryType, int customerId) {
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            String procedureName = "clsPickList_GetPickListByCategory", query;

            // Adds only CategoryType to the parameters of getPickListByItems; its values are
            // interpreted by the stored query alone.
            lhmDic.put("\\?CategoryType", Integer.toString(categoryType));
            lhmDic.put("\\?CustomerID", Integer.toString(customerId));
            lhmDic.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            lhmDic.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));

            query = app.database.getProcedureQuery(procedureName, lhmDic);

            if (query != null && !query.equals(""))
                cursor = app.database.rawQuery(query, null);

        } catch (Exception e) {
            FileLogger.logException("getPickListByCategory", e, PickListRepository.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used to update the items status on pick list screen
     *
     * @param isCategory flag
     * @param pickData item collection
     * @return boolean value
     */
    public boolean updatePickItemStatus(boolean isCategory,
            ArrayList<HashMap<String,String>> pickData) {
        try {
            LinkedHashMap<String, String> lhmDic;
            XnappPreSalesMain objAppGateway;

            // Each map is one pick row, keyed by MerchandisePickList.pickColumns: index 0 holds
            // the item number or category code, 3 the status, 4 the reorder flag and 5 the merch
            // location. An empty list runs nothing and returns true.
            for (int indexer = 0, count = pickData.size(); indexer < count; indexer++) {
                // A fresh map per row, so keys set for one row never carry over to the next.
                lhmDic = new LinkedHashMap<>();

                lhmDic.put("\\?Status", pickData.get(indexer).get(
                        MerchandisePickList.pickColumns[3]));
                lhmDic.put("\\?IsReordered",pickData.get(indexer).get(
                        MerchandisePickList.pickColumns[4]));

                lhmDic.put("\\?CustomerID", String.valueOf(
                        CustomerSession.getCustomerId()));
                // String.valueOf turns a missing value into the text "null" here, while Status and
                // IsReordered above are put as they are, null included.
                lhmDic.put("\\?MerchLocationID", String.valueOf(pickData.get(indexer).get(
                        MerchandisePickList.pickColumns[5])));
                lhmDic.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                lhmDic.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));

                // The same application object the app field already holds.
                objAppGateway = (XnappPreSalesMain) context.getApplicationContext();

                // Only the identifying key and the procedure differ between the two modes; the
                // other parameters are shared.
                if (isCategory) {
                    lhmDic.put("\\?ProductCategoryCode", String.valueOf(pickData.get(indexer).get(
                            MerchandisePickList.pickColumns[0])));

                    objAppGateway.database.executeProcedure("clsPickList_UpdatePickItemStatus_ByCategory", lhmDic);
                } else {
                    lhmDic.put("\\?ItemNumber", String.valueOf(pickData.get(indexer).get(
                            MerchandisePickList.pickColumns[0])));

                    objAppGateway.database.executeProcedure("clsPickList_UpdatePickItemStatus_ByItem", lhmDic);
                }
            }

            // Reached only if every row's procedure ran without throwing.
            return true;
        } catch (Exception e) {
            // A failure stops the loop and false is returned; rows already executed are not undone
            // here.
            FileLogger.logException("updatePickItemStatus", e, PickListRepository.class.getSimpleName());
        }

        return false;
    }
}
