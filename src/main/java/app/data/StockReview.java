/*
 * Loads stock review data for a customer visit, either per item or per product category. Both
 * methods pass the customer ID, plus the route and visit keys read from RouteSession and
 * VisitSession, to a stored query template and run the result. They return the open cursor for the
 * caller to close; a missing query or a logged exception gives null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class StockReview {

    public XnappPreSalesMain app;

    public StockReview(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * This method is used get the stock review data by items
     *
     *
     * @param customerId identifier
     * @return cursor object
     */
    public Cursor getStockReviewByItems(int customerId) {
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            String procedureName = "clsStockReview_GetStockReviewByItems", query;

            // Route and visit keys are read at call time, so the same customerId can give
            // different rows on another visit.
            lhmDic.put("\\?CustomerID", Integer.toString(customerId));
            lhmDic.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            lhmDic.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));

            query = app.database.getProcedureQuery(procedureName, lhmDic);
            // Null or empty from the template means nothing runs and null is returned.
            if (query != null && !query.equals(""))
                cursor = app.database.rawQuery(query, null);
        } catch (Exception e) {
            FileLogger.logException("getStockReviewByItems", e, StockReview.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * This method is used get the stock review data by categories
     *
     *
     * @param categoryType identifier
     * @param customerId identifier
     * @return cursor object
     */
    public Cursor getStockReviewByCategory(int categoryType, int customerId) {
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            String procedureName = "clsStockReview_GetStockReviewByCategory", query;

            // The category variant adds only CategoryType; the other three parameters match
            // getStockReviewByItems.
            lhmDic.put("\\?CategoryType", Integer.toString(categoryType));
            lhmDic.put("\\?CustomerID", Integer.toString(customerId));
            lhmDic.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            lhmDic.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));

            query = app.database.getProcedureQuery(procedureName, lhmDic);
            if (query != null && !query.equals(""))
                cursor = app.database.rawQuery(query, null);
        } catch (Exception e) {
            FileLogger.logException("getStockReviewByCategory", e, StockReview.class.getSimpleName());
        }

        return cursor;
    }
}
