/*
 * Turns route inventory shortages into a sales invoice. getInventoryShortages selects items whose
 * end stock exceeds LIPICount and passes that cursor to saveInvoice. saveInvoice makes sure a
 * visit exists, totals the rows and fills matching items from them, and adds tax when the tax
 * level is 1. It then writes the transaction header, advances the invoice number, writes one
 * detail row per item and deducts sold stock. Finally saveTaxDetails flushes the static
 * pendingTaxLines list. Detail and tax rows take their route, visit and transaction keys from
 * static getters, read after the header insert.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.core.model.StockData;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.TaxCalculator2;
import app.data.TransactionRecord;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Writes invoice, order, and related transaction data.
 */
public class TransactionWriter {
    public XnappPreSalesMain app;
    public Context context;
    /**
     * Static and shared by all instances. Each StockRecord here reuses its fields: closing count
     * is the tax code, cost value the taxable amount, retail value the tax amount, opening count
     * the item number and min quantity the quantity. saveTaxDetails always empties the list.
     */
    public static ArrayList<StockData.StockRecord> pendingTaxLines = new ArrayList<>();

    public TransactionWriter(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        this.context = context;
    }

    /**
     * Writes one tax detail row per pending line through a named query. When the secondary limit
     * is 1, it also writes rows to RtTrnTaxDetailUOM. The list is cleared in finally, so lines
     * left unwritten after an exception are dropped, not retried.
     */
    public final void saveTaxDetails() {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        try {
            for (StockData.StockRecord stockRecord : pendingTaxLines) {
                values.clear();
                values.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
                values.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                values.put("\\?TransactionKey", String.valueOf(TransactionRecord.getTransactionKey()));
                values.put("\\?TaxCode", String.valueOf(stockRecord.getClosingCount()));
                values.put("\\?TaxableAmount", String.valueOf(stockRecord.getCostValue()));
                values.put("\\?TaxAmount", String.valueOf(stockRecord.getRetailValue()));
                // An item number of 0 is written as SQL null. For example, opening count 0 gives
                // "null" and 12 gives "12".
                values.put("\\?ItemNumber", stockRecord.getOpeningCount() == 0 ? "null" : String.valueOf(stockRecord.getOpeningCount()));
                app.database.executeNamedQuery("clsOrderTransaction_SetTrnTaxDetail", values);

                if (LocationConfig.getSecondaryLimit() == 1) {
                    double qty = 0.0;
                    // A positive quantity is split into a UOM breakdown, giving one row per entry
                    // whose quantity is above 0. Otherwise a single row is written with a null
                    // item number and the record's own amounts.
                    if (stockRecord.getMinQuantity() > 0) {
                        String defaultUOM = UomConverter.setAutoSOWithFlag(context, stockRecord.getItemCode(), stockRecord.getMinQuantity(), true);
                        List<StockData.StockRecord> uomList = UomConverter.getDetailUOMForPromotion(context, defaultUOM, stockRecord);

                        for (StockData.StockRecord stockUOMRecord : uomList) {
                            qty = stockUOMRecord.getMinQuantity();
                            int itemNo = stockUOMRecord.getOpeningCount();
                            double costValue = stockUOMRecord.getCostValue();
                            double retailValue = stockUOMRecord.getRetailValue();

                            if (qty > 0) {
                                // The values are joined straight into the SQL text, so doubles
                                // appear in Java's default string form, such as 10.0.
                                String query = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) " +
                                        "VALUES ( " + RouteControlDao.getRouteKey() + "," + DbCstOpControl.getVisitKey() +
                                        "," + TransactionRecord.getTransactionKey() + "," + itemNo + "," + stockRecord.getClosingCount()
                                        + "," + costValue + "," + retailValue + ")";

                                app.database.executeSql(query);
                            }
                        }
                    } else {
                        String query = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) " +
                                "VALUES ( " + RouteControlDao.getRouteKey() + "," + DbCstOpControl.getVisitKey() +
                                "," + TransactionRecord.getTransactionKey() + "," + "null" + "," + stockRecord.getClosingCount()
                                + "," + stockRecord.getCostValue() + "," + stockRecord.getRetailValue() + ")";

                        app.database.executeSql(query);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setTrnTaxDetail", e, getClass().getSimpleName());

        } finally {
            values.clear();
            pendingTaxLines.clear();
        }
    }

    /**
     * Stores the formatted display quantity on the item first; both the detail row and every UOM
     * row reuse it. salesValue goes into ItemExciseTax. For example, total tax 12 and tax1 5 give
     * 7. A total of 0 or less is written unchanged.
     */
    public void saveOrderDetail(StockItem stockItem) {
        try {
            stockItem.setDisplayItemQuantity(UomConverter.setAutoSOWithFlag(context, stockItem.getItemCode(), stockItem.getItemQuantity(), false));

            double salesValue = 0;
            salesValue = stockItem.getTotalTaxAmount() > 0 ? stockItem.getTotalTaxAmount() - stockItem.getItemTaxAmount1() : stockItem.getTotalTaxAmount();
            String query = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey," +
                    "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit," +
                    "ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) " +
                    "VALUES ( " + RouteControlDao.getLocationId() +
                    ", " + RouteControlDao.getRouteKey() +
                    ", " + DbCstOpControl.getVisitKey() +
                    ", " + TransactionRecord.getTransactionKey() +
                    ", 1" +
                    "," + stockItem.getItemNumber() +
                    "," + stockItem.getItemQuantity() +
                    "," + 0 + "," + 0 +
                    "," + stockItem.getItemPrice() + ", 0" +
                    "," + 0 + "," + salesValue +
                    "," + 0 + "," + 0 +
                    ", '" + stockItem.getDisplayItemQuantity() + "'" +
                    ", " + stockItem.getItemTaxAmount1() +
                    ", " + stockItem.getMrp() +
                    ")";
            app.database.executeSql(query);

            // For each breakdown entry with a positive quantity, writes the entry's item number
            // and quantity. The entry's price goes into ItemPrice while UnitCost stays 0.
            if (LocationConfig.getSecondaryLimit() == 1) {
                for (StockItem stockUOMRecord : UomConverter.getDetailUOMForItem(context, stockItem.getDisplayItemQuantity(), stockItem)) {
                    double qty = stockUOMRecord.getUomQuantity();
                    int itemNo = stockUOMRecord.getItemNumber();
                    double unitCost = stockUOMRecord.getItemPrice();

                    if (qty > 0) {
                        query = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey," +
                                "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( "
                                + RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey() + ", " + TransactionRecord.getTransactionKey() +
                                ", 1, " + itemNo + ", " + qty + ", " + 0 + ", " + 0 + ", " + unitCost + ", " + 0 + " , " + 0 + ", " + 0 + ", " + 0 + ", " + 0
                                + ", '" + stockItem.getDisplayItemQuantity() + "', " + stockItem.getItemTaxAmount1() + ", " + stockItem.getMrp() + ")";
                        app.database.executeSql(query);
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only logged. saveInvoice cannot see it, so it goes on to update
            // inventory for this item.
            FileLogger.logException("saveOrderDetail", e, TransactionWriter.class.getSimpleName());
        }
    }

    /**
     * The visit check looks up the current customer from CustomerData, but a new visit is created
     * for the customerId argument. It returns true once all writes finish and false if any step
     * throws.
     */
    public boolean saveInvoice(int customerId, Cursor cursor, ArrayList<StockItem> items) {
        try {
            ArrayList<StockItem> invoicedItems = new ArrayList<>();

            if (!AppUtils.convertIntToBoolean(new CustomerOperations(context).getMaxVisitKeyByCustomer(CustomerData.getCustomerId()))) {
                DbCstOpControl dbCstOpControl = new DbCstOpControl(context);
                dbCstOpControl.setCustomerId(customerId);
                dbCstOpControl.insertVisit();
            }

            int lineNumber = 0;
            double totalQty = 0.0;
            double totalSales = 0.0;

            // Each row adds its quantity and sales amount to the totals and increments lineNumber,
            // even when no item matches. For example, rows of 3 at 10 and 2 at 10 give totalQty 5,
            // totalSales 50 and 2 lines.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    totalQty += cursor.getDouble(cursor.getColumnIndex("ITEMQUANTITY"));
                    totalSales += cursor.getDouble(cursor.getColumnIndex("TOTALSALESAMT"));

                    // The item number is read as a double and compared with the int item number
                    // through numeric widening.
                    double orderedItemNumber = cursor.getDouble(cursor.getColumnIndex("ItemNumber"));
                    double orderedQty = cursor.getDouble(cursor.getColumnIndex("ITEMQUANTITY"));
                    double orderedValue = cursor.getDouble(cursor.getColumnIndex("ITEMPRICE"));
                    double unitCost = cursor.getDouble(cursor.getColumnIndex("UnitCost"));
                    double mrp = cursor.getDouble(cursor.getColumnIndex("MRP"));
                    String itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
                    lineNumber++;

                    int taxId = cursor.getInt(cursor.getColumnIndex("TaxID"));
                    int taxId1 = cursor.getInt(cursor.getColumnIndex("TaxID1"));

                    // Every item with a matching number is filled and added, so duplicate entries
                    // in items are invoiced and deducted once per entry.
                    for (int i = 0; i < items.size(); i++) {
                        StockItem stockItem = items.get(i);
                        if (stockItem.getItemNumber() == orderedItemNumber) {
                            stockItem.setItemPrice(orderedValue);
                            stockItem.setItemQuantity(orderedQty);
                            stockItem.setItemCode(itemCode);
                            stockItem.setUnitCost(unitCost);
                            stockItem.setTaxId(taxId);
                            stockItem.setTaxId1(taxId1);
                            stockItem.setMrp(mrp);
                            invoicedItems.add(stockItem);
                        }
                    }

                } while (cursor.moveToNext());
            }

            // Only at tax level 1 is the tax from the calculator added to totalSales, and with it
            // to the balance due.
            if (RouteSettings.getTaxLevel() == 1) {
                TaxCalculator2 taxCalculator2 = new TaxCalculator2(context);
                totalSales = totalSales + taxCalculator2.calculateTaxes(invoicedItems);
            }

            DbCommon.updateDivisionID(customerId, context);
            TransactionRecord transactionRecord = new TransactionRecord(context);
            transactionRecord.setOrderType(2);
            // The same scheme as the inventory numbers: the header takes the current number plus
            // 1, and the stored number is advanced only after the header insert.
            transactionRecord.setDocumentNumber(RtDocumentDb.getInvoiceNumber() + 1);
            transactionRecord.setDocumentPrefix(RtDocumentDb.getInvoicePrefix());
            transactionRecord.setPaymentType(CustomerData.getSalesMode());
            transactionRecord.setTotalQuantity(totalQty);
            transactionRecord.setTotalDebitSales(totalSales);
            transactionRecord.setBalanceDueAmount(totalSales);
            transactionRecord.setFiscalDate(RouteControlDao.getFiscalDate());
            transactionRecord.setTotalLines(lineNumber);
            transactionRecord.insertTransactionHeader(customerId);

            RtDocumentDb.setInvoiceNumber(RtDocumentDb.getInvoiceNumber() + 1);
            RtDocumentDb.saveDocumentNumber(context, "InvoicePrefix");

            // Each item gets its detail rows first. Then SaleQty rises and EndStockQty falls by
            // the same quantity in the current route inventory.
            for (int i = 0; i < invoicedItems.size(); i++) {
                StockItem item = invoicedItems.get(i);
                saveOrderDetail(item);
                String query = " UPDATE RTROUTEINVENTORY  SET SALEQTY = SALEQTY + " + item.getItemQuantity()
                        + ", ENDSTOCKQTY = ENDSTOCKQTY - " + item.getItemQuantity()
                        + " WHERE ITEMNUMBER = " + item.getItemNumber()
                        + "\tAND ROUTEKEY = " + RouteControlDao.getRouteKey()
                        + " AND INVENTORYKEY = " + RtDocumentDb.getInventoryKey();
                app.database.executeSql(query);
            }

            // Runs after the header and details so the tax rows share the same transaction key.
            saveTaxDetails();
            return true;

        } catch (Exception ex) {
            FileLogger.logException("saveInvoiceDetails", ex, TransactionWriter.class.getSimpleName());
            return false;
        }

    }

    /**
     * The shortage is EndStockQty minus LIPICount, kept only when positive and priced at
     * DefaultDebitPrice. For example, 10 minus 7 gives quantity 3 and sales of 3 times the price.
     * Only rows with the highest InventoryKey in the whole table are used. With no rows it returns
     * true without writing an invoice. An exception returns false, and the cursor is closed after
     * saveInvoice has read it.
     */
    public boolean getInventoryShortages(int customerId, ArrayList<StockItem> items) {
        Cursor cursor = null;
        Boolean success = false;
        String query;

        try {
            query =
                    " SELECT (INV.EndStockQty - INV.LIPICount) AS ITEMQUANTITY, INV.ITEMNUMBER, P.DefaultDebitPrice AS ITEMPRICE, " +
                            "(INV.EndStockQty - INV.LIPICount) * P.DefaultDebitPrice AS TOTALSALESAMT, " +
                            "P.ItemCode, P.UnitCost, P.TaxID, P.TaxID1 AS TaxID1, P.MRP AS MRP " +
                            "FROM  RtRouteInventory AS INV " +
                            "INNER JOIN  RtProduct AS P ON INV.ItemNumber = P.ItemNumber" +
                            " WHERE RouteKey = " + RouteControlDao.getRouteKey() +
                            " AND (INV.EndStockQty - INV.LIPICount) > 0" +
                            " AND  INV.InventoryKey IN (SELECT MAX(InventoryKey) FROM RtRouteInventory)  ";

            if (query != null && !query.equals("")) {
                cursor = app.database.selectQuery(query, (String[]) null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                success = saveInvoice(customerId, cursor, items);
            } else {
                success = true;
            }

        } catch (Exception ex) {
            FileLogger.logException("getInventoryShortageList", ex, TransactionWriter.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return success;
    }
}
