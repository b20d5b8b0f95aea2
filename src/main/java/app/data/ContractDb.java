/*
 * Fetches a customer's contracts and each contract's primary and secondary details. Each method
 * builds SQL from a named stored procedure with one substituted parameter and runs it on the
 * application database. Each returns an open cursor that the caller must close, or null when no
 * SQL was built or an exception was logged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContractDb {

    public XnappPreSalesMain app;

    public ContractDb(Context context) {
        app = (XnappPreSalesMain)context.getApplicationContext();
    }

    public Cursor getContracts(int customerID) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {
            // The key escapes the question mark with a backslash, as every placeholder key in this
            // class does. The ID goes in as its decimal string.
            params.put("\\?CustomerID", Integer.toString(customerID));

            // The raw Map cast lets the typed LinkedHashMap pass to buildProcedureSql.
            String sql = app.database.buildProcedureSql("clsContracts_GetContracts", (Map) params);
            if (!sql.equals("") && sql != null) {
                cursor = app.database.query(sql, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getContracts", ex, ContractDb.class.getSimpleName());
        }
        // Null comes back when the procedure yields empty SQL or any step throws, so callers check
        // for it before reading.
        return cursor;

    }

    public Cursor getPrimaryContractDetails(String contractID) {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {

            // The contract ID is passed through as the given string, not parsed as a number.
            params.put("\\?ContractID", contractID);
            String sql = app.database.buildProcedureSql("clsContracts_GetContractDetailsPrimary", (Map) params);
            if (!sql.equals("") && sql != null) {
                cursor = app.database.query(sql, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getPrimaryContractDetails", ex, ContractDb.class.getSimpleName());
        }
        return cursor;

    }

    public Cursor getSecondaryContractDetails(String contractID) {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {
            params.put("\\?ContractID", contractID);

            String sql = app.database.buildProcedureSql("clsContracts_GetContractDetailsSecondary", (Map) params);
            if (!sql.equals("") & sql != null) {
                cursor = app.database.query(sql, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("getSecondaryContractDetails", ex, ContractDb.class.getSimpleName());
        }
        return cursor;

    }


}
