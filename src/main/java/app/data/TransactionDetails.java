/*
 * Holds one transaction header row from RtCstTrnHeader and exposes its fields through getters.
 * loadTransactionDetails chooses which row to read from the session's route type and copies its
 * columns into the public fields. The getters return only those stored values, so they show
 * defaults until a load finds a row. hasOrderComments is independent and counts RtOrderComments
 * rows for a given key.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class TransactionDetails {

    /**
     * These fields hold the last row read by loadTransactionDetails. A later load that finds no
     * row leaves the earlier values in place.
     */
    public Context context;
    public int transactionKey;
    public int routeKey;
    public int visitKey;
    public String documentPrefix;
    public int documentNumber;
    public double balanceDueAmount;
    public double totalQuantity;

    public TransactionDetails(Context context){
        this.context = context;
    }

    public double getBalanceDueAmount() {
        return balanceDueAmount;
    }

    /**
     * Returns true when at least one RtOrderComments row has this key. Returns false when the
     * count is zero or any exception occurs.
     */
    public boolean hasOrderComments(int transactionKey){
        boolean hasComments = false;
        try{
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String queryString = "SELECT Count(*) as TransactionKey from RtOrderComments WHERE TransactionKey=" + transactionKey;
            if((queryString != null) && (!queryString.equals(""))){
                int count = (int) app.database.queryLong(queryString);
                if(count > 0){
                    hasComments = true;
                }
            }
        }
        catch(Exception ex){
            FileLogger.logException("getNoSalesTransactionKey",ex,TransactionDetails.class.getSimpleName());
        }
        return hasComments;
    }

    public int getDocumentNumber() {
        return documentNumber;
    }

    public void loadTransactionDetails(int TransactionKey){
        try{
            // the transaction type to look up depends on the route type
            int transactionType = 2;
            // Route type 6 looks up type 10, route type 4 uses FlagHolder.defaultMode, and any
            // other route type uses 2.
            if (RouteSession.getRouteType() == 6) {
                transactionType = 10;
            } else if (RouteSession.getRouteType() == 4) {
                transactionType =  FlagHolder.defaultMode;
            }

            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String queryStr = "Select TransactionKey,RouteKey,VisitKey,DocumentPrefix,DocumentNumber,BalanceDueAmount,TotalQuantity FROM RtCstTrnHeader ";

            // When the chosen type equals FlagHolder.defaultMode, the row is fetched by the
            // TransactionKey argument. Otherwise the argument is ignored and the newest header of
            // that type is taken, so route type 6 ends the query with WHERE TransactionType = 10
            // ORDER BY TransactionKey desc limit 1.
            if(transactionType == FlagHolder.defaultMode){
                queryStr = queryStr + "WHERE TransactionKey =" + TransactionKey;
            }
            else{
                queryStr = queryStr + "WHERE TransactionType = " + transactionType + " ORDER BY TransactionKey desc limit 1";
            }
            Cursor rsResult = null;
            if((queryStr != null) && (!queryStr.equals(""))){
                rsResult = app.database.rawQuery(queryStr,null);
            }
            if((rsResult != null) && (rsResult.getCount() > 0) ){

                if(rsResult.moveToFirst()){
                    // Each row overwrites every field, so if several rows come back, the last one
                    // read wins.
                    do{
                        this.transactionKey = rsResult.getInt(rsResult.getColumnIndex("TransactionKey"));
                        this.routeKey = rsResult.getInt(rsResult.getColumnIndex("RouteKey"));
                        this.visitKey = rsResult.getInt(rsResult.getColumnIndex("VisitKey"));
                        this.documentPrefix = rsResult.getString(rsResult.getColumnIndex("DocumentPrefix"));
                        this.documentNumber = rsResult.getInt(rsResult.getColumnIndex("DocumentNumber"));
                        this.balanceDueAmount = rsResult.getDouble(rsResult.getColumnIndex("BalanceDueAmount"));
                        this.totalQuantity = rsResult.getDouble(rsResult.getColumnIndex("TotalQuantity"));
                    }while(rsResult.moveToNext());
                }
            }
            if(rsResult != null){
                // The cursor is closed after its values are copied, so the fields and getters
                // never depend on it staying open.
                rsResult.close();
            }

        }
        catch(Exception ex){
            FileLogger.logException("getTransactionDetails", ex, context.getClass().getSimpleName());
        }

    }

    public String getDocumentPrefix() {
        return documentPrefix;
    }

    public int getRouteKey() {
        return routeKey;
    }

    public double getTotalQuantity() {
        return totalQuantity;
    }

    public int getTransactionKey() {
        return transactionKey;
    }

    public int getVisitKey() {
        return visitKey;
    }
}
