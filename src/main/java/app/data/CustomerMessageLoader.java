/*
 * Builds and runs the customer-message query for the customer held in CustomerSession.
 * getCustomerMessage fills a placeholder map with the given message type and the session's
 * customer ID, hierarchy code and nine category codes. It asks the shared database to build the
 * named statement from that map and returns the resulting Cursor.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class CustomerMessageLoader {

    public XnappPreSalesMain app;

    public CustomerMessageLoader(Context context) {

        // Casting the application context means construction throws ClassCastException under any
        // other Application class; every query goes through this field's database.
        this.app = ((XnappPreSalesMain) context.getApplicationContext());
    }

    /**
     * Returns null when the built statement is empty or any step throws, and the exception is
     * logged. Otherwise the caller gets an open Cursor and must close it.
     */
    public Cursor getCustomerMessage(String messageType) {

        LinkedHashMap< String , String > statementMap=new LinkedHashMap< String, String >();
        Cursor cursor = null;

        try {

            statementMap.clear();

            // String values pass through sqlQuoteOrNull, while numeric IDs and codes go in as
            // decimal text via String.valueOf, so a category code of 0 becomes the text 0.
            statementMap.put("\\?MessageType", AppUtils.sqlQuoteOrNull(messageType));
            statementMap.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));
            statementMap.put("\\?HierarchyCode", AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()));
            statementMap.put("\\?CategoryCode1", String.valueOf(CustomerSession.getCategoryCode1()));
            statementMap.put("\\?CategoryCode2", String.valueOf(CustomerSession.getCategoryCode2()));
            statementMap.put("\\?CategoryCode3", String.valueOf(CustomerSession.getCategoryCode3()));
            statementMap.put("\\?CategoryCode4", String.valueOf(CustomerSession.getCategoryCode4()));
            statementMap.put("\\?CategoryCode5", String.valueOf(CustomerSession.getCategoryCode5()));
            statementMap.put("\\?CategoryCode6", String.valueOf(CustomerSession.getCategoryCode6()));
            statementMap.put("\\?CategoryCode7", String.valueOf(CustomerSession.getCategoryCode7()));
            statementMap.put("\\?CategoryCode8", String.valueOf(CustomerSession.getCategoryCode8()));
            statementMap.put("\\?CategoryCode9", String.valueOf(CustomerSession.getCategoryCode9()));

            String statement = this.app.database.buildStatement(
                    "clsCustomerMessage_GetCustomerMessage", statementMap);

            if (!statement.equals("")) {
                cursor = this.app.database.rawQuery(statement, null);
            }
        }
        catch(Exception ex){
            FileLogger.logException("getCustomerMessage", ex, getClass().getSimpleName());
        }
        finally {
            // The map is local, so clearing it only drops its entries; the returned cursor is not
            // affected.
            statementMap.clear();
        }


        return cursor;

    }
}
