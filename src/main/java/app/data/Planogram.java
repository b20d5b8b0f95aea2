/*
 * Reads planogram data from the local database: a customer's planogram image as bytes, the shelves
 * of a merch location, and one shelf's details. Each method fills a stored query template through
 * app.database.getProcedureQuery and runs it. The image method copies the blob out and closes its
 * cursor, while the shelf methods return an open cursor for the caller to close. Failures are
 * logged and give null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class Planogram {

    public XnappPreSalesMain app;

    public Planogram(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Gets planogram image from storage
     *
     *
     * @return Image data in bytes
     */
    public byte[] getPlanogramImage(int customerId) {
        // Stays null when there is no query, no row, or an error.
        byte[] imageData = null;
        String query;
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();
        Cursor cursor = null;

        try {
            lhmDic.put("\\?CustomerID", Integer.toString(customerId));

            query = app.database.getProcedureQuery("clsPlanograms_GetPlanogramImage", lhmDic);

            if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }

            // If the customer has several rows, only the first row's PlanogramImage is used.
            if (cursor != null && cursor.moveToFirst()) {
                imageData = cursor.getBlob(cursor.getColumnIndex("PlanogramImage"));
            }
        } catch (Exception e) {
            FileLogger.logException("getPlanogramImage", e, getClass().getSimpleName());
        } finally {
            // Safe to close because getBlob has already handed the bytes to imageData.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return imageData;
    }

    /**
     * Gets the details of a planogram shelf
     *
     * @param shelfId shelf identifier
     * @return cursor object
     */

    public Cursor getShelfDetails(int shelfId) {
        String query;
        Cursor cursor = null;
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();

        try {

            // The shelf ID is the only parameter; the stored template decides which columns come
            // back.
            lhmDic.put("\\?ShelfID", Integer.toString(shelfId));
            query = app.database.getProcedureQuery("clsPlanograms_GetShelfDetails", lhmDic);

            if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getShelfDetails", e, Planogram.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Gets list of planogram shelves for a merch location
     *
     * @param merchLocationId merch location identifier
     * @return cursor object
     */

    public Cursor getShelfLists(int merchLocationId) {
        String query;
        Cursor cursor = null;
        LinkedHashMap<String, String> lhmDic = new LinkedHashMap<>();

        try {

            // Lists shelves per merch location, where getShelfDetails works on one shelf ID.
            lhmDic.put("\\?MerchLocationID", Integer.toString(merchLocationId));
            query = app.database.getProcedureQuery("clsPlanograms_GetPlanogramDetails_ShelfDetails", lhmDic);

            if (query != null && !query.equals("")) {
                cursor = app.database.rawQuery(query, null);
            }
        } catch (Exception e) {
            FileLogger.logException("getShelfLists", e, Planogram.class.getSimpleName());
        }

        return cursor;
    }
}
