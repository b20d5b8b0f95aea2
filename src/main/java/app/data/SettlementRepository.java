/*
 * Manages settlement rows by running SQL text looked up by key through app.database.getQuery and
 * executeNamedQuery, so no SQL is written in this class. setSettlementData applies inserts, then
 * updates, then deletes; inserts and updates take maps keyed by end-of-day ID, and deletes take a
 * list of IDs. The remaining methods read a cash total, a row count, the largest new end-of-day
 * ID, or the settlement rows themselves. Each method catches and logs its own exceptions; those
 * with a result fall back to 0, true or null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SettlementRepository {
    /**
     * Application object whose database runs the named queries.
     */
    public XnappPreSalesMain app;

    /**
     * The context is not kept, only its application object, which must be XnappPreSalesMain or the
     * cast throws.
     */
    public SettlementRepository(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * The result is cast to int before widening back to double, so the fraction is dropped: a
     * total of 125.75 comes back as 125.0. Null or empty query text, or a failure, gives 0.
     */
    public double getCashSettlementAmount() {
        double cashSettlementAmount = 0;
        try {
            String strQuery = app.database.getQuery("clsSettlement_GetCashSettlementAmount");

            if (strQuery != null && !strQuery.equals("")) {
                cashSettlementAmount = (int) app.database.getNumericResult(strQuery);
            }
        } catch (Exception ex) {
            FileLogger.logException("getCashSettlementAmount", ex, SettlementRepository.class.getSimpleName());
        }
        return cashSettlementAmount;
    }

    /**
     * Runs the delete query once per ID, reusing one map whose ?EndDayID entry is overwritten on
     * each pass. The catch is outside the loop, so an exception skips the remaining IDs. The map
     * is cleared in finally either way.
     */
    public final void deleteSettlementData(ArrayList<Integer> endDayID) {
        LinkedHashMap<String, String> hashMapData = new LinkedHashMap<String, String>();
        try {
            for (int index = 0; index < endDayID.size(); index++) {
                hashMapData.put("\\?EndDayID", endDayID.get(index).toString());

                app.database.executeNamedQuery("clsSettlement_SetSettlementData_Delete", hashMapData);
            }
        } catch (Exception ex) {
            FileLogger.logException("deleteSettlementData", ex, getClass().getSimpleName());
        } finally {
            hashMapData.clear();
        }
    }

    /**
     * Each entry's inner map supplies DetailTypeCode, ListTypeCode and Amount, and the current
     * route key is added. A key missing from the inner map puts null into the parameters. Entries
     * run in HashMap order, and the first failure ends the loop.
     */
    public final void insertSettlementData(HashMap<Integer, HashMap<String, String>> insertData) {
        LinkedHashMap<String, String> hashMapData = new LinkedHashMap<String, String>();
        try {
            for (Integer endDayID : insertData.keySet()) {
                HashMap<String, String> miscReceiptData = insertData.get(endDayID);

                hashMapData.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
                hashMapData.put("\\?DetailTypeCode", miscReceiptData.get("DetailTypeCode"));
                hashMapData.put("\\?ListTypeCode", miscReceiptData.get("ListTypeCode"));
                hashMapData.put("\\?Amount", miscReceiptData.get("Amount"));

                app.database.executeNamedQuery("clsSettlement_SetSettlementData_Insert", hashMapData);
            }
        } catch (Exception ex) {
            FileLogger.logException("insertSettlementData", ex, getClass().getSimpleName());
        } finally {
            hashMapData.clear();
        }
    }

    /**
     * Runs inserts, then updates, then deletes, skipping any null argument. Each step catches its
     * own exceptions, so a failed insert does not stop the update and delete from running.
     */
    public void setSettlementData(HashMap<Integer, HashMap<String, String>> insertData,
                  HashMap<Integer, HashMap<String, String>> updateData,
                  ArrayList<Integer> endDayID) {
        try {
            if (insertData != null)
                insertSettlementData(insertData);
            if (updateData != null)
                updateSettlementData(updateData);
            if (endDayID != null)
                deleteSettlementData(endDayID);
        } catch (Exception ex) {
            FileLogger.logException("setSettlementData", ex, SettlementRepository.class.getSimpleName());
        }
    }

    /**
     * Integer.parseInt throws on null or non-numeric text; the exception is caught and logged, and
     * 0 is returned.
     */
    public int getMaxNewEndDayID() {
        int endDayID = 0;
        try {
            String strQuery = app.database.getQuery("clsSettlement_getMaxNewEndDayID");

            if (strQuery != null && !strQuery.equals("")) {
                endDayID = Integer.parseInt(app.database.getStringResult(strQuery));
            }

        } catch (Exception ex) {
            FileLogger.logException("getMaxNewEndDayID", ex, getClass().getSimpleName());
        }
        return endDayID;
    }

    /**
     * Each entry takes ListTypeCode and Amount from its inner map, with the outer key as
     * ?EndDayID. As in the other writes, the first failure stops the loop, and the shared map is
     * cleared afterwards.
     */
    public final void updateSettlementData(HashMap<Integer, HashMap<String, String>> updateData) {
        LinkedHashMap<String, String> hashMapData = new LinkedHashMap<String, String>();
        try {
            for (Integer endDayID : updateData.keySet()) {
                HashMap<String, String> miscReceiptData = updateData.get(endDayID);

                hashMapData.put("\\?ListTypeCode", miscReceiptData.get("ListTypeCode"));
                hashMapData.put("\\?EndDayID", endDayID.toString());
                hashMapData.put("\\?Amount", miscReceiptData.get("Amount"));

                app.database.executeNamedQuery("clsSettlement_SetSettlementData_Update", hashMapData);
            }
        } catch (Exception ex) {
            FileLogger.logException("updateSettlementData", ex, getClass().getSimpleName());
        } finally {
            hashMapData.clear();
        }

    }

    /**
     * Starts as true, so a missing query or a failure reports the settlement as empty. Only a
     * count above 0 makes it false.
     */
    public boolean isSettlementEmpty() {
        boolean isEmpty = true;
        try {
            String strQuery = app.database.getQuery("clsSettlement_GetSettlementCount");

            if (strQuery != null && !strQuery.equals("")) {
                int itemCount = (int) app.database.getNumericResult(strQuery);

                if (itemCount > 0) {
                    isEmpty = false;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getSettlementCount", ex, SettlementRepository.class.getSimpleName());
        }
        return isEmpty;
    }

    /**
     * Returns a cursor over the stored settlement rows, or null when the query text is missing or
     * the query fails; the caller must close it.
     */
    public Cursor getSettlementData() {
        Cursor cursor = null;
        try {
            String strQuery = app.database.getQuery("clsSettlement_GetSettlementData");

            if (strQuery != null && !strQuery.equals("")) {
                cursor = app.database.rawQuery(strQuery, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getSettlementData", ex, SettlementRepository.class.getSimpleName());
        }
        return cursor;
    }
}
