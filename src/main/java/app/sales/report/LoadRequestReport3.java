/*
 * Builds a stock requisition listing that shows, for each item, the van stock and the requested
 * quantity, then saves it to a text file and returns it. printLoadRequest stores the Context in
 * the public field before it calls buildLoadRequestBody. The body needs that Context for the van
 * stock lookup, the LoadRequestStore query and the English label, so it must not be built until
 * the field is set. Requested items come first, with van stock read from DbCommon, and their item
 * numbers are collected into a comma list. That list goes to LoadRequestStore, and each cursor row
 * it returns is appended with a request of 0. Running totals feed the total line above the
 * signatures, and any exception is logged while the text built so far is returned.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadRequestReport3 {

    // region Properties
    public Context context;
    /**
     * Line ending for every report line, CRLF by default. It is public, so a caller can change it
     * before building.
     */
    public String lineSeparator = "\r\n";

    // endregion

    // region Constructor
    public LoadRequestReport3() {
    }

    public void setTotal(double total) {
    }
    // endregion

    // region Methods

    /**
     * Print Load Request
     *
     * @param requestItems Array List of StockItem
     */
    public String printLoadRequest(Context context, ArrayList<StockItem> requestItems) {
        String loadRequestRpt;
        // Must be assigned before buildLoadRequestBody runs, because the body reads this field
        // rather than taking a Context argument.
        this.context = context;
        loadRequestRpt = lineSeparator;
        loadRequestRpt = loadRequestRpt + buildLoadRequestBody(requestItems);

        // The text is saved under a fixed file name each time the report is printed, even when the
        // body stopped early on an exception.
        AppUtils.writeTextFile(loadRequestRpt, "LoadRequestAuzan.txt");
        return loadRequestRpt;
    }

    /**
     * Build Load Request body
     */
    public final String buildLoadRequestBody(ArrayList<StockItem> loadRequests) {
        String loadRequestRpt = "";
        String itemIdList = "";
        String documentPrefix;
        String itemDescription = "";
        String itemCode = "";
        String itemUOM = "";    // Unit of Measurement
        int nDocNum;
        int nItemNumber;

        double qty;
        double vanStockQty = 0;
        double totalQty = 0;
        double totalVanStockQty = 0;

        try {
            // Data
            documentPrefix = RtDocumentDb.getInventoryPrefix();
            // The document number prints as prefix, hyphen, number: prefix P with number 42 gives
            // P-42.
            nDocNum = RtDocumentDb.getInventoryNumber();

            // Header
            loadRequestRpt = AppUtils.padString(" ", 33, 'R') + "STOCK REQUISITION" + lineSeparator
                    + AppUtils.repeatString("-", 80) + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.padString("Branch     ", 12, 'R') + AppUtils.padString(":", 2, 'R')
                    + LocationConfig.getLocationName() + AppUtils.repeatSpace(19)
                    + AppUtils.padString("Date: ", 7, 'R')
                    + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.padString("Document No", 12, 'R') + AppUtils.padString(":", 2, 'R')
                    + documentPrefix + "-" + nDocNum + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.padString("Route      ", 12, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 66, 'R') + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.padString("Salesman   ", 12, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 66, 'R') + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.repeatString("-", 80) + lineSeparator;

            // The heading fills 80 characters including the OUT LOAD column. Item rows fill the
            // first 70 of them, through the LOAD REQUEST column.
            loadRequestRpt = loadRequestRpt + AppUtils.padString("ITEM#", 7, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("DESCRIPTION", 30, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("UOM", 4, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("VAN STOCK", 9, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("LOAD REQUEST", 12, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("OUT LOAD", 8, 'R') + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.repeatString("-", 80) + lineSeparator;

            // Print Load Request items
            for (int i = 0; i < loadRequests.size(); i++) {
                StockItem stockItem = loadRequests.get(i);

                // Because of short-circuit evaluation, the text quantity is parsed only when
                // getQty() is 0 or less. Non-numeric text there throws NumberFormatException,
                // which the outer catch turns into a logged error and a truncated report.
                if (stockItem.getQty() > 0 || Integer.parseInt(stockItem.getQtyText()) > 0) {

                    // Stock Details
                    nItemNumber = stockItem.getItemNumber();
                    itemCode = stockItem.getItemCode();
                    itemDescription = stockItem.getItemDescription();
                    itemUOM = stockItem.getUom();

                    qty = stockItem.getQty();

                    // Van stock is looked up per item through the stored Context, with the item
                    // number passed as a string.
                    vanStockQty = DbCommon.getVanStockByItemNumber(context, String.valueOf(nItemNumber));

                    // Both totals include only the items that passed the filter above.
                    totalQty = totalQty + qty;
                    totalVanStockQty = totalVanStockQty + vanStockQty;

                    // Quantities print as whole numbers through Math.round, so 2.6 shows 3, 2.5
                    // shows 3 and -2.5 shows -2.
                    loadRequestRpt = loadRequestRpt +
                            AppUtils.padString(itemCode, 7, 'R') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(itemDescription, 30, 'R') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(itemUOM, 4, 'R') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(String.valueOf(Math.round(vanStockQty)), 9, 'L') + AppUtils.padString("", 2, 'R')
                            + AppUtils.padString(String.valueOf(Math.round(qty)), 12, 'L') + lineSeparator;

                    // Each printed item number is followed by a comma, e.g. 12 then 15 give
                    // "12,15,". The trailing comma is trimmed below.
                    itemIdList = itemIdList + nItemNumber + ",";
                }// if
            }// foreach

            // Line Items - not in load Request - Begin
            LoadRequestStore loadRequestData = new LoadRequestStore(context);
            // Turns "12,15," into "12,15". If no item qualified above, the list stays empty.
            if (itemIdList.length() > 0) {
                itemIdList = itemIdList.substring(0, itemIdList.length() - 1);          // remove trailing ','
            }

            // The query runs even when no item was requested, in which case it receives an empty
            // string.
            Cursor cursor = loadRequestData.getLRVanStockList(itemIdList);
            ArrayList<HashMap<String, String>> stocks = new ArrayList<HashMap<String, String>>();
            String itemDescriptionKey = "ItemDescription";// default is english
            String otherLanguageItemDescriptionKey = "ItemDescriptionA";
            // A null or empty language keeps the English keys. Any other language that does not
            // match the English label, ignoring case, swaps the two keys so the translated
            // description is preferred.
            if (AppConfig.language != null && AppConfig.language.length() != 0) {
                if (!AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                    itemDescriptionKey = "ItemDescriptionA";
                    otherLanguageItemDescriptionKey = "ItemDescription";

                }
            }
            // A null cursor adds no extra lines. The report still continues to the totals.
            if (cursor != null) {

                // Move to First Record
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("ItemNumber", cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        item.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));


                        // The preferred description is stored under the preferred key, falling
                        // back to the other language's text when the preferred column is null or
                        // empty.
                        item.put(itemDescriptionKey, cursor.getString(cursor.getColumnIndex(itemDescriptionKey)) != null && cursor.getString(cursor.getColumnIndex(itemDescriptionKey)).length() != 0 ? cursor.getString(cursor.getColumnIndex(itemDescriptionKey)) : cursor.getString(cursor.getColumnIndex(otherLanguageItemDescriptionKey)));
                        item.put(otherLanguageItemDescriptionKey, cursor.getString(cursor.getColumnIndex(otherLanguageItemDescriptionKey)));


                        item.put("EANNumber", cursor.getString(cursor.getColumnIndex("EANNumber")));
                        item.put("UnitsOfMeasure", cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        item.put("Qty", cursor.getString(cursor.getColumnIndex("Qty")));
                        item.put("PICheckQty", cursor.getString(cursor.getColumnIndex("PICheckQty")));
                        item.put("ENDVSQty", cursor.getString(cursor.getColumnIndex("ENDVSQty")));
                        item.put("EnteredQty", cursor.getString(cursor.getColumnIndex("EnteredQty")));
                        item.put("InventoryKey", cursor.getString(cursor.getColumnIndex("InventoryKey")));

                        stocks.add(item);
                    } while (cursor.moveToNext());
                }// if

                // Close Cursor
                cursor.close();

            }// if

            // List Items
            for (int i = 0; i < stocks.size(); i++) {
                HashMap<String, String> item = stocks.get(i);
                itemCode = item.get("ItemCode");
                // Reads the preferred language key, which holds the value with fallback.
                itemDescription = item.get(itemDescriptionKey);
                itemUOM = item.get("UnitsOfMeasure");
                // These quantities are added only to the van stock total, never to the request
                // total. For example, requested rows with van stock 10 and 5 and requests 4 and 6,
                // plus an extra row with Qty 3, total 18 and 10.
                qty = AppUtils.parseDoubleSafe(item.get("Qty"));

                // Accumulate Totals
                totalVanStockQty = totalVanStockQty + qty;

                // Extra items always show a request of "0", since they were not part of the
                // request.
                loadRequestRpt = loadRequestRpt +
                        AppUtils.padString(itemCode, 7, 'R') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString(itemDescription, 30, 'R') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString(itemUOM, 4, 'R') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString(String.valueOf(Math.round(qty)), 9, 'L') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString("0", 12, 'L') + lineSeparator;
            }// foreach
            // Line Items - not in load Request - End

            loadRequestRpt = loadRequestRpt + AppUtils.padString("", 33, 'R') + AppUtils.repeatString("-", 47) + lineSeparator;

            // The widths 33+10+2+2 put the two totals under the VAN STOCK and LOAD REQUEST
            // columns, ending at column 70 like the item rows.
            loadRequestRpt = loadRequestRpt + AppUtils.padString("", 33, 'R') + AppUtils.padString("Total  Qty", 10, 'R')
                    + AppUtils.padString(":", 2, 'R') + AppUtils.repeatSpace(2)
                    + AppUtils.padString(String.valueOf(Math.round(totalVanStockQty)), 9, 'L') + AppUtils.repeatSpace(2)
                    + AppUtils.padString(String.valueOf(Math.round(totalQty)), 12, 'L') + lineSeparator;

            loadRequestRpt = loadRequestRpt + AppUtils.padString("", 33, 'R') + AppUtils.repeatString("-", 47);

            // Footer
            loadRequestRpt = loadRequestRpt + lineSeparator
                    + lineSeparator + lineSeparator
                    + lineSeparator + lineSeparator
                    + lineSeparator + lineSeparator;

            // The two dashed signature lines sit above the salesman and warehouse labels, 18 and
            // 19 characters wide, matching the label text.
            loadRequestRpt = loadRequestRpt + AppUtils.repeatString("-", 18) + AppUtils.repeatSpace(42) + AppUtils.repeatString("-", 19) + lineSeparator;
            loadRequestRpt = loadRequestRpt + AppUtils.padString("Salesman Signature", 20, 'R') + AppUtils.repeatSpace(40) + AppUtils.padString("Warehouse Signature", 20, 'R') + lineSeparator;

        } catch (Exception ex) {
            // On failure the partial text is logged and returned, and printLoadRequest still saves
            // it to the file.
            FileLogger.logException("printLRBody", ex, LoadRequestReport3.class.getSimpleName());
        }

        return loadRequestRpt;
    }

    //endregion
}
