/*
 * Fetches sales history item details of the current session customer for one transaction type
 * through a named query, returning an open cursor or null.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class SalesHistoryRepository {

    public XnappPreSalesMain app;

    /**
     * Sets the context and creates context object to use DBASE class
     *
     * @param context
     */
    public SalesHistoryRepository(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * The customer comes from CustomerSession, so results follow whichever customer is current; a
     * missing query or an exception gives null, and a returned cursor must be closed by the
     * caller.
     */
    public Cursor getSalesHistoryItemDetail(int transactionType) {

        Map<String, String> paramMap = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            paramMap.put("\\?CustomerID", Integer.toString(CustomerSession.getCustomerId()));
            paramMap.put("\\?TransactionType", Integer.toString(transactionType));

            String query = app.database.getNamedQuery("clsSalesHistory_GetSalesHistoryItemDetail", paramMap);

            if (query != null && !query.equals("")) {
                cursor = app.database.query(query, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getSalesHistoryItemDetail", ex, getClass().getSimpleName());
        } finally {
            paramMap.clear();
        }

        return cursor;
    }

}
