package app.zaldalix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Order requests (RtCstTrnHeader rows of TransactionType 9) and the fulfilment data (SOF) the
 * server sends back for them in RtSOFHeader and RtSOFDetail.
 * RequestStatus: 1 unconfirmed, 2 sent, 3 answered by the server, 4 re-requisition, 7 cancelled.
 * SOF OrderStatus 1 confirms the order, 2 asks for a re-requisition.
 */
public class OrderConfirmChecker {

    public XnappPreSalesMain app;

    public OrderConfirmChecker(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public int countByRequestStatus(int requestStatus) {
        return queryInt("SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = 9 AND VoidIndicator = 0 AND RequestStatus = ?",
                String.valueOf(requestStatus));
    }

    public boolean hasUnconfirmedOrder() {
        return countByRequestStatus(1) > 0;
    }

    /**
     * Stores one downloaded SOF header and marks the sent order request it answers as answered
     * (RequestStatus 2 to 3). Returns the new row id, or -1.
     */
    public long insertSofHeader(String locationId, String internalDocumentNo, String syncKey, String routeNumber,
                                String customerId, String documentPrefix, String documentNumber,
                                String orderStatus, String remarks, String downloadStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("LocationID", locationId);
            values.put("InternalDocumentNo", internalDocumentNo);
            values.put("SyncKey", syncKey);
            values.put("RouteNumber", routeNumber);
            values.put("CustomerID", customerId);
            values.put("DocumentPrefix", documentPrefix);
            values.put("DocumentNumber", documentNumber);
            values.put("OrderStatus", orderStatus);
            values.put("Remarks", remarks);
            values.put("DownloadStatus", downloadStatus);
            long rowId = app.database.insert(values, "RtSOFHeader", null);
            if (rowId > -1) {
                ContentValues status = new ContentValues();
                status.put("RequestStatus", 3);
                app.database.update(status, "RtCstTrnHeader",
                        "TransactionType = 9 AND RequestStatus = 2 AND DocumentPrefix = ? AND DocumentNumber = ?",
                        new String[]{documentPrefix, documentNumber});
            }
            return rowId;
        } catch (Exception e) {
            AppLogger.logException("insertSofHeader", e, getClass().getSimpleName());
            return -1L;
        }
    }

    public long insertSofDetail(String locationId, String lineId, String internalDocumentNo, String transactionType,
                                String itemNumber, String orderQuantity, String fulfillQuantity, String isFreeGood) {
        try {
            ContentValues values = new ContentValues();
            values.put("LocationID", locationId);
            values.put("SOFLineID", lineId);
            values.put("InternalDocumentNo", internalDocumentNo);
            values.put("TransactionType", transactionType);
            values.put("ItemNumber", itemNumber);
            values.put("OrderQuantity", orderQuantity);
            values.put("FulfillQuantity", fulfillQuantity);
            values.put("IsFreeGood", isFreeGood);
            return app.database.insert(values, "RtSOFDetail", null);
        } catch (Exception e) {
            AppLogger.logException("insertSofDetail", e, getClass().getSimpleName());
            return -1L;
        }
    }

    /**
     * Sets column to value on the answered order requests whose pending SOF header has the given
     * OrderStatus.
     */
    public void updateStatusColumn(String column, int value, int orderStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            app.database.update(values, "RtCstTrnHeader",
                    "TransactionType = 9 AND RequestStatus = 3 AND EXISTS (SELECT 1 FROM RtSOFHeader AS B"
                            + " WHERE B.DocumentPrefix = RtCstTrnHeader.DocumentPrefix AND B.DocumentNumber = RtCstTrnHeader.DocumentNumber"
                            + " AND B.OrderStatus = ? AND B.DownloadStatus = 0)",
                    new String[]{String.valueOf(orderStatus)});
        } catch (Exception e) {
            AppLogger.logException("updateStatusColumn", e, getClass().getSimpleName());
        }
    }

    /** Marks every pending SOF header as handled, once its status went back to the server. */
    public void completeStatusUpdate() {
        try {
            ContentValues values = new ContentValues();
            values.put("DownloadStatus", 1);
            app.database.update(values, "RtSOFHeader", "DownloadStatus = ?", new String[]{"0"});
        } catch (Exception e) {
            AppLogger.logException("completeStatusUpdate", e, getClass().getSimpleName());
        }
    }

    /** The order requests with their customer, newest first. */
    public Cursor getStatusCursor() {
        try {
            return app.database.rawQuery("SELECT C.CustomerCode, C.CustomerName, COALESCE(C.CustomerNameA, '') AS CustomerNameA,"
                    + " A.DocumentPrefix, A.DocumentNumber, A.CustomerID, A.TransactionKey, A.VoidIndicator,"
                    + " A.TransactionType, A.RequestStatus"
                    + " FROM RtCstTrnHeader AS A INNER JOIN RtCustomer AS C ON C.CustomerID = A.CustomerID"
                    + " WHERE A.RequestStatus > ? ORDER BY A.TransactionKey DESC", new String[]{"0"});
        } catch (Exception e) {
            AppLogger.logException("getStatusCursor", e, getClass().getSimpleName());
            return null;
        }
    }

    /** The remarks of the latest SOF header for this customer's document, or "". */
    public String getPendingRemarks(int customerId, String documentNumber) {
        Cursor cursor = null;
        try {
            cursor = app.database.rawQuery("SELECT COALESCE(Remarks, '') FROM RtSOFHeader WHERE CustomerID = ? AND DocumentNumber = ?"
                    + " ORDER BY InternalDocumentNo DESC LIMIT 1", new String[]{String.valueOf(customerId), documentNumber});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppLogger.logException("getPendingRemarks", e, getClass().getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /** True when the latest SOF of the document fulfils the item's whole ordered quantity. */
    public boolean isFullFilled(String documentNumber, Object itemNumber) {
        return queryInt("SELECT COUNT(*) FROM RtSOFDetail AS D INNER JOIN RtSOFHeader AS H ON H.InternalDocumentNo = D.InternalDocumentNo"
                        + " WHERE H.DocumentNumber = ? AND D.ItemNumber = ? AND D.FulfillQuantity > 0 AND D.FulfillQuantity >= D.OrderQuantity"
                        + " AND H.InternalDocumentNo = (SELECT MAX(InternalDocumentNo) FROM RtSOFHeader WHERE DocumentNumber = ?)",
                documentNumber, String.valueOf(itemNumber), documentNumber) > 0;
    }

    public boolean isConfirmed(String documentNumber, Object itemNumber) {
        return isFullFilled(documentNumber, itemNumber);
    }

    /** Cancels an order request that was never fulfilled: voided and RequestStatus 7. */
    public void cancelOrder(int transactionKey) {
        setRequestStatus(transactionKey, 7, true);
    }

    public void confirmOrderVoid(int transactionKey) {
        cancelOrder(transactionKey);
    }

    public void removeRequest(int transactionKey) {
        cancelOrder(transactionKey);
    }

    /** Closes the fulfilment of a re-requisition whose order was cancelled: RequestStatus 7. */
    public void cancelFullFill(int transactionKey) {
        setRequestStatus(transactionKey, 7, false);
    }

    public void confirmOrderCancel(int transactionKey) {
        cancelFullFill(transactionKey);
    }

    public void clearRequestConfirmation(int transactionKey) {
        cancelFullFill(transactionKey);
    }

    private void setRequestStatus(int transactionKey, int requestStatus, boolean voidIt) {
        try {
            ContentValues values = new ContentValues();
            values.put("RequestStatus", requestStatus);
            if (voidIt) {
                values.put("VoidIndicator", 1);
            }
            app.database.update(values, "RtCstTrnHeader", "TransactionKey = ? AND TransactionType = 9",
                    new String[]{String.valueOf(transactionKey)});
        } catch (Exception e) {
            AppLogger.logException("setRequestStatus", e, getClass().getSimpleName());
        }
    }

    private int queryInt(String sql, String... args) {
        Cursor cursor = null;
        try {
            cursor = app.database.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            AppLogger.logException("queryInt", e, getClass().getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }
}
