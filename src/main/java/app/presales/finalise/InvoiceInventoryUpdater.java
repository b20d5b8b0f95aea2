/*
 * Keeps the route inventory table RtRouteInventory in step with invoice lines. It adds sale,
 * return, damage and exchange quantities when an invoice is posted, checks whether reversing a
 * stored transaction would give a negative result, and reverses it. Quantity changes are built in
 * two steps: a named query makes a SET fragment for the quantity column, and that fragment is then
 * placed into a named update query keyed by item number, route key and inventory key. Every
 * statement is scoped by RouteSession.getRouteKey() and RtDocumentDb.getInventoryKey(), so both
 * must refer to the current route and inventory before any call. Exceptions are caught and logged,
 * never rethrown.
 */
package app.presales.finalise;

import android.content.Context;
import android.database.Cursor;

import app.util.AppLogger;
import app.util.AppUtils;
import app.data.RouteSession;
import app.data.RtDocumentDb;
import app.core.model.OrderLines;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.invoice.BatchSelection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The only state is the application object, and its database is used for every statement.
 */
public class InvoiceInventoryUpdater {

    /**
     * Public and set once by the constructor; every method dereferences mainApp.database, so this
     * must not be null.
     */
    public XnappPreSalesMain mainApp = null;

    public InvoiceInventoryUpdater(Context mainContext)
    {
        // The cast throws ClassCastException if the application object is not an
        // XnappPreSalesMain.
        mainApp = (XnappPreSalesMain)mainContext.getApplicationContext();
    }

    /**
     * Adds each batch's selected quantity to SaleQty on the matching batch row. It only updates,
     * and if no row matches the route, inventory, item and batch, the UPDATE changes nothing.
     * Items with a selected quantity of zero or less are skipped.
     */
    public void updateBatchInventory(ArrayList<BatchSelection.BatchItem> listQtyDetails)
    {
        try
        {
            String SQL = "";
            // An empty list runs no statements. A null list throws inside the try, and that
            // exception is logged.
            for (BatchSelection.BatchItem itemQtyDetails: listQtyDetails)
            {
                if (itemQtyDetails.getSelectedQty() > 0)
                {
                    // Quantity and item number are appended unquoted. The batch number is quoted
                    // with single quotes doubled, so a batch O'K becomes 'O''K'.
                    SQL = "UPDATE RtRouteInventory SET SaleQty = SaleQty + " + itemQtyDetails.getSelectedQty() + " WHERE ItemNumber = " + itemQtyDetails.getItemNumber() + " AND RouteKey = " + RouteSession.getRouteKey() + " AND InventoryKey = " + RtDocumentDb.getInventoryKey() + " AND BatchNumber = '" + String.valueOf(itemQtyDetails.getBatchNumber()).replace("'", "''") + "'";
                    mainApp.database.execSql(SQL);
                }
            }
        }
        catch (Exception ex)
        {
            // The first failure ends the loop. Updates already run for earlier batches stay in
            // place.
            AppLogger.logException("updateInventoryOnInvoiceBatch", ex, InvoiceInventoryUpdater.class.getSimpleName());
        }
    }



    /**
     * IsAddQty true adds each line's quantity and false subtracts it. Lines whose getQuantity() is
     * zero or less are skipped. The value applied is parsed from getQuantityString(), not taken
     * from getQuantity().
     */
    public void updateInventoryOnInvoice(ArrayList<OrderLines.OrderLine> listOrderDetails, Boolean IsAddQty)
    {
        int ItemNumber;
        double transactionQty=0;
        // One map is reused for both query-building steps of every line, which is why it is
        // cleared before each step.
        LinkedHashMap<String,String> PARAMETER_REPLACE_MAP=new LinkedHashMap<>();
        String SQL = "";
        try
        {
            for (OrderLines.OrderLine itemQtyDetails: listOrderDetails)
            {
                if (itemQtyDetails.getQuantity() > 0)
                {
                    ItemNumber = AppUtils.parseIntSafe(itemQtyDetails.getItemNumber());
                    // The value goes through AppUtils.roundDecimal with 3 places, and its sign is
                    // flipped when IsAddQty is false. For example, a quantity string "4" with
                    // IsAddQty false gives -4.0, so the fragment subtracts 4.
                    transactionQty = IsAddQty ? AppUtils.roundDecimal(AppUtils.parseDoubleSafe(itemQtyDetails.getQuantityString()),3) : (AppUtils.roundDecimal(AppUtils.parseDoubleSafe(itemQtyDetails.getQuantityString()),3)*-1);

                    PARAMETER_REPLACE_MAP.clear();
                    // Transaction types are compared as strings, so "1" matches but "01" does not.
                    // Types 1 and 5 both write to the sale quantity.
                    if (itemQtyDetails.getTransactionType().equals(String.valueOf(1)) || itemQtyDetails.getTransactionType().equals(String.valueOf(5)))  //For Sales
                    {
                        // Double.toString turns the signed quantity into text such as "-4.0" for
                        // the placeholder.
                        PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(transactionQty));
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", PARAMETER_REPLACE_MAP);
                    }
                    else if (itemQtyDetails.getTransactionType().equals(String.valueOf(2)))  //For Return
                    {
                        PARAMETER_REPLACE_MAP.put("\\?ReturnQty", Double.toString(transactionQty));
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetReturnQty", PARAMETER_REPLACE_MAP);
                    }
                    else if (itemQtyDetails.getTransactionType().equals(String.valueOf(3)))  //For Damages
                    {
                        PARAMETER_REPLACE_MAP.put("\\?DamagedAddQty", Double.toString(transactionQty));
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetDamagedAddQty", PARAMETER_REPLACE_MAP);
                    }
                    else if (itemQtyDetails.getTransactionType().equals(String.valueOf(4)))  //For Exchange
                    {
                        // Exchange uses the same ?SaleQty placeholder name but a separate named
                        // query.
                        PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(transactionQty));
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetExchangeQty", PARAMETER_REPLACE_MAP);
                    }

                    // Second step. The fragment built above becomes ?SetValue in the route
                    // inventory update, together with the three key values that select the row.
                    PARAMETER_REPLACE_MAP.clear();
                    PARAMETER_REPLACE_MAP.put("\\?SetValue", SQL);
                    PARAMETER_REPLACE_MAP.put("\\?ItemNumber", Integer.toString(ItemNumber));
                    PARAMETER_REPLACE_MAP.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    PARAMETER_REPLACE_MAP.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));

                    // The existence check matches on item, route and inventory only, not batch. If
                    // any row exists for the item, the update runs; otherwise an insert is
                    // attempted.
                    if (isInventoryAvailable(ItemNumber))
                    {
                        //Update
                        mainApp.database.executeNamedQuery("clsInvoiceInventoryUpdation_UpdateRouteInventory", PARAMETER_REPLACE_MAP);
                    }
                    else
                    {
                        //Insert
                        String insertSQL;
                        // A return inserts a new row with batch 'X' and the signed quantity in
                        // ReturnQty. The seven columns from LoadQty through SaleQty are 0, and so
                        // are all later columns.
                        if (itemQtyDetails.getTransactionType().equals(String.valueOf(2)))  //For Return
                        {
                            insertSQL = "INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty,"
                                    + "LoadAddQty, LoadCutQty, LoadReqQty, TransferIn,"
                                    + "TransferOut, SaleQty, ReturnQty,"
                                    + "DamagedAddQty, DamagedCutQty, EndStockQty, UnloadQty,"
                                    + "DamagedUnloadQty, EndDamageQty, VanSpoilsQty, StockVarianceQty,"
                                    + "VanSpoilReturnsQty, EndVanSpoilsQty,"
                                    + "PrevStockQty, LOPICount, LIPICount,"
                                    + "LoadWeight, LoadAddWeight, LoadCutWeight, TransferInWeight, TransferOutWeight,"
                                    + "SaleWeight, ReturnWeight, DamagedAddWeight, DamagedCutWeight,"
                                    + "EndStockWeight, UnLoadWeight, DamagedUnLoadWeight, EndDamageWeight, VanSpoilsWeight, "
                                    + "StockVarianceWeight, VanSpoilReturnsWeight, EndVanSpoilsWeight,"
                                    + "CheckInUser, CheckOutUser) VALUES (" + RouteSession.getRouteKey() + ", " + RtDocumentDb.getInventoryKey() + ", " + ItemNumber + ", '" + String.valueOf(itemQtyDetails.getItemCode()).replace("'", "''") + "'," + "'X', 0, 0, 0, 0, 0, 0, 0," + transactionQty + ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,"
                                    + "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
                        }
                        else if (itemQtyDetails.getTransactionType().equals(String.valueOf(3)))  //For Damages
                        {
                            // A damage inserts the same shape of row, with eight zeros so that the
                            // signed quantity lands in DamagedAddQty.
                            insertSQL = "INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty,"
                                    + "LoadAddQty, LoadCutQty, LoadReqQty, TransferIn,"
                                    + "TransferOut, SaleQty, ReturnQty,"
                                    + "DamagedAddQty, DamagedCutQty, EndStockQty, UnloadQty,"
                                    + "DamagedUnloadQty, EndDamageQty, VanSpoilsQty, StockVarianceQty,"
                                    + "VanSpoilReturnsQty, EndVanSpoilsQty,"
                                    + "PrevStockQty, LOPICount, LIPICount,"
                                    + "LoadWeight, LoadAddWeight, LoadCutWeight, TransferInWeight, TransferOutWeight,"
                                    + "SaleWeight, ReturnWeight, DamagedAddWeight, DamagedCutWeight,"
                                    + "EndStockWeight, UnLoadWeight, DamagedUnLoadWeight, EndDamageWeight, VanSpoilsWeight, "
                                    + "StockVarianceWeight, VanSpoilReturnsWeight, EndVanSpoilsWeight,"
                                    + "CheckInUser, CheckOutUser) VALUES (" + RouteSession.getRouteKey() + ", " + RtDocumentDb.getInventoryKey() + ", " + ItemNumber + ", '" + String.valueOf(itemQtyDetails.getItemCode()).replace("'", "''") + "'," + "'X', 0, 0, 0, 0, 0, 0, 0, 0, " + transactionQty + ", 0, 0, 0, 0, 0, 0, 0, 0, 0,"
                                    + "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
                        }
                        else
                        {
                            // No INSERT text is built for sales or exchange types, so execSql
                            // receives an empty string here.
                            insertSQL = "";
                        }

                        mainApp.database.execSql(insertSQL);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Lines processed before the exception keep their changes.
            AppLogger.logException("updateInventoryOnInvoice", ex, InvoiceInventoryUpdater.class.getSimpleName());
        }
    }

    /**
     * Counts the rows for the item in the current route and inventory, across all batches. A count
     * of 2 gives true, and 0 gives false. Returns false when the query throws, because status
     * starts false.
     */
    public final boolean isInventoryAvailable(int ItemNumber)
    {
        String SQL;
        boolean status = false;
        try
        {
            SQL = "SELECT count(*) AS value FROM RtRouteInventory WHERE RouteKey = " + RouteSession.getRouteKey() + " AND ItemNumber = " + ItemNumber + " AND InventoryKey = " + RtDocumentDb.getInventoryKey();
            // getIntValue is given a single-column count query.
            if (mainApp.database.getIntValue(SQL) > 0)
                status = true;
            else
                status = false;
        }
        catch (Exception ex)
        {
            AppLogger.logException("isInventoryAvailable", ex, InvoiceInventoryUpdater.class.getSimpleName());
        }
        return status;
    }

    /**
     * Runs two passes over the stored lines of TransactionKey. The first pass is by item quantity,
     * and the second uses the return/exchange rows with ManufactureCode as the batch. For each
     * row, the named check query is evaluated with the row's quantity and keys. Returns false as
     * soon as any result is below zero. Returns true only when both passes finish without a
     * negative result, and false on any exception.
     */
    public Boolean isStockAvailableForRollback(int TransactionKey)
    {
        LinkedHashMap<String,String> PARAMETER_REPLACE_MAP=new LinkedHashMap<>();
        Cursor cur = null;
        Boolean Status = false;
        int ItemNumber = 0;
        String SQL = "";
        try
        {
            PARAMETER_REPLACE_MAP.put("\\?TransactionKey", Integer.toString(TransactionKey));
            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_Select",PARAMETER_REPLACE_MAP);
            // A null or empty query text leaves the cursor null, and this pass is skipped.
            if(SQL!=null && !SQL.equals(""))
            {
                cur = mainApp.database.rawQuery(SQL,null);
            }
            //---------------------- Qty Wise
            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    do
                    {
                        PARAMETER_REPLACE_MAP.clear();
                        // The row's ItemCode is turned into an ItemNumber through the SelectItem
                        // named query, parsed with AppUtils.parseIntSafe.
                        PARAMETER_REPLACE_MAP.put("\\?ItemCode", cur.getString(cur.getColumnIndex("ItemCode")));
                        String SQL1 = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SelectItem",PARAMETER_REPLACE_MAP);
                        if(SQL1!=null && SQL1.length()>0)
                            ItemNumber = AppUtils.parseIntSafe(mainApp.database.getStringValue(SQL1));

                        PARAMETER_REPLACE_MAP.clear();
                        // ItemQuantity is passed as the cursor's text value, without rounding.
                        PARAMETER_REPLACE_MAP.put("\\?Qty", cur.getString(cur.getColumnIndex("ItemQuantity")));
                        PARAMETER_REPLACE_MAP.put("\\?ItemNumber", Integer.toString(ItemNumber));
                        PARAMETER_REPLACE_MAP.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        PARAMETER_REPLACE_MAP.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_LoadQty",PARAMETER_REPLACE_MAP);
                        if(SQL!=null && SQL.length()>0)
                        {
                            // A negative result ends the check at once. The finally block still
                            // closes the cursor.
                            if(mainApp.database.getLongValue(SQL)<0)
                            {
                                return false;
                            }
                        }
                    } while (cur.moveToNext());
                }
            }
            //---------------------- Batch Wise
            cur.close();
            // Set to null after closing so that, if the next query text is empty, the finally
            // block does not close this cursor a second time.
            cur = null;
            PARAMETER_REPLACE_MAP.clear();
            PARAMETER_REPLACE_MAP.put("\\?TransactionKey", Integer.toString(TransactionKey));
            // Second pass: rows fetched by the RtReturnExchange select for the same transaction
            // key.
            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_SelectRtReturnExchange",PARAMETER_REPLACE_MAP);
            if(SQL!=null && !SQL.equals(""))
            {
                cur = mainApp.database.rawQuery(SQL,null);
            }

            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    do
                    {
                        PARAMETER_REPLACE_MAP.clear();
                        PARAMETER_REPLACE_MAP.put("\\?ItemCode", cur.getString(cur.getColumnIndex("ItemCode")));
                        String SQL1 = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SelectItem",PARAMETER_REPLACE_MAP);
                        if(SQL1!=null && SQL1.length()>0)
                            ItemNumber = AppUtils.parseIntSafe(mainApp.database.getStringValue(SQL1));

                        PARAMETER_REPLACE_MAP.clear();
                        PARAMETER_REPLACE_MAP.put("\\?Qty", cur.getString(cur.getColumnIndex("ItemQuantity")));
                        PARAMETER_REPLACE_MAP.put("\\?ItemNumber", Integer.toString(ItemNumber));
                        PARAMETER_REPLACE_MAP.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        PARAMETER_REPLACE_MAP.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                        // ManufactureCode goes through AppUtils.sqlQuoteOrNull and fills the batch
                        // placeholder of the batch-level check.
                        PARAMETER_REPLACE_MAP.put("\\?BatchNumber",AppUtils.sqlQuoteOrNull(cur.getString(cur.getColumnIndex("ManufactureCode"))));
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_LoadQty_Batch",PARAMETER_REPLACE_MAP);
                        if(SQL!=null && SQL.length()>0)
                        {
                            if(mainApp.database.getLongValue(SQL)<0)
                            {
                                return false;
                            }
                        }
                    } while (cur.moveToNext());
                }
            }
            // Reached only when no row in either pass returned a negative value.
            Status = true;
        }
        catch (Exception ex)
        {
            // Status stays false here, so a failure reads to the caller the same as "not
            // available".
            AppLogger.logException("isStockAvailableForRollback", ex, this.getClass().getSimpleName());
        }
        finally
        {
            // Closes whichever cursor is still open, including after an early return of false.
            if (cur != null)
            {
                cur.close();
            }
        }
        return Status;
    }

    /**
     * Undoes a stored transaction by applying the negated stored quantities through the same SET
     * fragments used when posting. The first pass updates item-level rows; the second updates
     * batch rows using ManufactureCode. No rows are inserted and no availability check is made
     * here, so isStockAvailableForRollback has to be called separately if needed.
     */
    public void rollbackInvoice(int TransactionKey)
    {
        LinkedHashMap<String,String> PARAMETER_REPLACE_MAP=new LinkedHashMap<>();
        Cursor cursor = null;
        int ItemNumber = 0;
        int TransactionType;
        double transactionQty = 0d;
        String SQL = "";
        try
        {
            // TransactionKey is the only placeholder for the detail select.
            PARAMETER_REPLACE_MAP.put("\\?TransactionKey", Integer.toString(TransactionKey));
            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_RollbackInvoice_SelectTrnDetail",PARAMETER_REPLACE_MAP);
            if(SQL!=null && !SQL.equals(""))
            {
                cursor = mainApp.database.rawQuery(SQL,null);
            }
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        PARAMETER_REPLACE_MAP.clear();
                        PARAMETER_REPLACE_MAP.put("\\?ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                        String SQL1 = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SelectItem",PARAMETER_REPLACE_MAP);
                        if(SQL1!=null && SQL1.length()>0)
                            ItemNumber = AppUtils.parseIntSafe(mainApp.database.getStringValue(SQL1));

                        PARAMETER_REPLACE_MAP.clear();
                        // The stored quantity is rounded to 3 places and later negated. For
                        // example, a stored sale of 3.5 becomes "-3.5" in the SaleQty fragment,
                        // cancelling the earlier +3.5.
                        transactionQty = AppUtils.roundDecimal(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")),3);
                        // Here the type is read as an int, not compared as a string. Type 5 maps
                        // to the sale fragment, the same as type 1.
                        TransactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        if (TransactionType == 1)  //For Sales
                        {
                            PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 2)  //For Return
                        {
                            PARAMETER_REPLACE_MAP.put("\\?ReturnQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetReturnQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 3)  //For Damages
                        {
                            PARAMETER_REPLACE_MAP.put("\\?DamagedAddQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetDamagedAddQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 4)  //For Exchange
                        {
                            PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetExchangeQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 5)
                        {
                            PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", PARAMETER_REPLACE_MAP);
                        }
                        else
                        {
                            // Any other type gives an empty ?SetValue, and the update template
                            // below still runs with it.
                            SQL = "";
                        }

                        PARAMETER_REPLACE_MAP.clear();
                        PARAMETER_REPLACE_MAP.put("\\?SetValue", SQL);
                        PARAMETER_REPLACE_MAP.put("\\?ItemNumber", Integer.toString(ItemNumber));
                        PARAMETER_REPLACE_MAP.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        PARAMETER_REPLACE_MAP.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                        // The update is not preceded by an existence check, so an item with no row
                        // in the current route and inventory gets no change.
                        mainApp.database.executeNamedQuery("clsInvoiceInventoryUpdation_UpdateRouteInventory", PARAMETER_REPLACE_MAP);
                    } while (cursor.moveToNext());
                }
            }

            // Closed and set to null so that the finally block does not close it again if the
            // second query text is empty.
            cursor.close();
            cursor = null;
            PARAMETER_REPLACE_MAP.clear();
            PARAMETER_REPLACE_MAP.put("\\?TransactionKey", Integer.toString(TransactionKey));
            // Second pass: rows fetched by the return select for the same transaction key, applied
            // at batch level.
            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_RollbackInvoice_SelectReturn",PARAMETER_REPLACE_MAP);
            if(SQL!=null && !SQL.equals(""))
            {
                cursor = mainApp.database.rawQuery(SQL,null);
            }
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        PARAMETER_REPLACE_MAP.clear();
                        PARAMETER_REPLACE_MAP.put("\\?ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                        // An unknown transaction type below leaves this item query as the set value
                        SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SelectItem",PARAMETER_REPLACE_MAP);
                        if(SQL!=null && SQL.length()>0)
                            ItemNumber = AppUtils.parseIntSafe(mainApp.database.getStringValue(SQL));

                        PARAMETER_REPLACE_MAP.clear();
                        // Same rounding and later negation as in the first pass.
                        transactionQty = AppUtils.roundDecimal(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")),3);
                        TransactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        if (TransactionType == 1)  //For Sales
                        {
                            PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 2)  //For Return
                        {
                            PARAMETER_REPLACE_MAP.put("\\?ReturnQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetReturnQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 3)  //For Damages
                        {
                            PARAMETER_REPLACE_MAP.put("\\?DamagedAddQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetDamagedAddQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 4)  //For Exchange
                        {
                            PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetExchangeQty", PARAMETER_REPLACE_MAP);
                        }
                        else if (TransactionType == 5)
                        {
                            PARAMETER_REPLACE_MAP.put("\\?SaleQty", Double.toString(-transactionQty));
                            SQL = mainApp.database.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", PARAMETER_REPLACE_MAP);
                        }

                        PARAMETER_REPLACE_MAP.clear();
                        // The key placeholders match the first pass, with ?BatchNumber added
                        // below.
                        PARAMETER_REPLACE_MAP.put("\\?SetValue", SQL);
                        PARAMETER_REPLACE_MAP.put("\\?ItemNumber", Integer.toString(ItemNumber));
                        PARAMETER_REPLACE_MAP.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                        PARAMETER_REPLACE_MAP.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
                        // ManufactureCode goes through AppUtils.sqlQuoteOrNull and selects the
                        // batch row for the batch-level update.
                        PARAMETER_REPLACE_MAP.put("\\?BatchNumber",AppUtils.sqlQuoteOrNull(cursor.getString(cursor.getColumnIndex("ManufactureCode"))));
                        mainApp.database.executeNamedQuery("clsInvoiceInventoryUpdation_UpdateRouteInventory_Batch", PARAMETER_REPLACE_MAP);
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (Exception ex)
        {
            // Updates run before the exception are not undone by this method. Remaining rows are
            // not processed.
            AppLogger.logException("rollbackInvoice", ex, this.getClass().getSimpleName());
        }
        finally
        {
            // Closes the cursor left open by an exception in either pass.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

}
