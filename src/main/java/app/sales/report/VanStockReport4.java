/*
 * Builds van stock reports as plain text, in one of four titled variants, and saves them to a text
 * file. The constructor keeps the Context and the application object, and buildLineItem uses that
 * object's database to read each item's pack sizes from RtProduct. printVanStock joins the header
 * from buildVanStockHeader, a line break and the body from buildVanStockBody. The body renders
 * each StockItem through buildLineItem and then appends the signature lines. An item with several
 * pack sizes is split across rows ordered by Numerator descending, with each row's remainder
 * carried to the next.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;

public class VanStockReport4 {

    // region Properties
    public XnappPreSalesMain salesMain;

    public String lineSeparator = "\r\n";
    public Context context;

    // endregion

    // region Constructor

    public VanStockReport4(Context context) {
        super();
        this.context = context;
        // The application object must be an XnappPreSalesMain, or this cast throws
        // ClassCastException and no report object is created.
        salesMain = (XnappPreSalesMain) context.getApplicationContext();
    }

    // endregion

    // region Methods

    /**
     * Build Line Item; an item with several pack sizes is split into one line per pack size
     *
     * @param itemCode item code to look up in RtProduct
     * @param qty      quantity in base units
     * @param number   serial number shown on the first line
     */
    public static String buildLineItem(String itemCode, double qty, int number, XnappPreSalesMain salesMain, String lineSeparator, Context context) {
        // This method is static, so the database holder, line ending and Context are passed in
        // rather than read from fields.
        String lineItem = "";
        String itemDescription = "";
        String strSql;
        Cursor cursor;
        int displayNumberTracker = 1;

        double numerator;
        double denominator;
        double packQty;
        double singles;

        try {
            // Build Line Item SQL
            strSql = "SELECT ItemCode, ItemDescription, UnitsOfMeasure, Numerator, Denominator FROM RtProduct WHERE ITEMCODE = ?" + " ORDER BY Numerator DESC, Denominator";

            // Get Line Items
            cursor = salesMain.database.rawQuery(strSql, new String[]{String.valueOf(itemCode)});

            // Each row is one pack size of the item. Rows come back with the largest Numerator
            // first, and ties are ordered by Denominator.
            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

            if (cursor != null) {

                // Move to First Record
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.put("ItemDescription", cursor.getString(cursor.getColumnIndex("ItemDescription")));
                        item.put("UnitsOfMeasure", cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));

                        item.put("Numerator", cursor.getString(cursor.getColumnIndex("Numerator")));
                        item.put("Denominator", cursor.getString(cursor.getColumnIndex("Denominator")));
                        items.add(item);
                    } while (cursor.moveToNext());
                }// if
                cursor.close();
            }// if


            // With one row there is no pack split. The description is cut to 33 characters and the
            // quantity prints as Java double text, e.g. 12 prints as "12.0".
            if (items.size() == 1) {
                itemDescription = items.get(0).get("ItemDescription").substring(0, Math.min(items.get(0).get("ItemDescription").length(), 33));
                lineItem = AppUtils.padString(String.valueOf(number), 4, 'R') + AppUtils.padString("", 2, 'R');
                lineItem = lineItem + AppUtils.padString(items.get(0).get("ItemCode"), 14, 'R') + AppUtils.padString("", 2, 'R')
                        + AppUtils.padString(itemDescription, 34, 'R')
                        + AppUtils.padString("", 2, 'R') + AppUtils.padString(items.get(0).get("UnitsOfMeasure"), 6, 'L')
                        + AppUtils.padString("", 2, 'R') + AppUtils.padString(String.valueOf(qty), 10, 'L') + lineSeparator;
            }// if
            else if (items.size() > 1) {
                // Example: qty 27 with pack rows 12/1 and 1/1. The first row prints 2.0 packs and
                // leaves 3; the second prints 3.0 and leaves 0.
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> item = items.get(i);

                    // Modify Qty if 2 Packsize
                    packQty = AppUtils.parseDoubleSafe(item.get("Numerator"));
                    denominator = AppUtils.parseDoubleSafe(item.get("Denominator"));
                    // Pack size in base units is Numerator divided by Denominator, e.g. 12/1 gives
                    // 12.
                    packQty = packQty / denominator;

                    numerator = Math.floor(qty / packQty);
                    singles = Math.round(qty % packQty);

                    // Only the remainder goes on to the next, smaller pack row, so no base unit is
                    // counted twice.
                    qty = singles;

                    // A pack size whose count is 0 is skipped. The serial number appears only on
                    // the first printed row, and later rows leave that column blank.
                    if (numerator > 0) {
                        lineItem = lineItem
                                + AppUtils.padString(displayNumberTracker == 1 ? String.valueOf(number) : "", 4, 'R')
                                + AppUtils.padString("", 2, 'R');
                        lineItem = lineItem + AppUtils.padString(item.get("ItemCode"), 14, 'R') + AppUtils.padString("", 2, 'R')
                                + AppUtils.padString(item.get("ItemDescription"), 34, 'R')
                                + AppUtils.padString("", 2, 'R') + AppUtils.padString(item.get("UnitsOfMeasure"), 6, 'L')
                                + AppUtils.padString("", 2, 'R') + AppUtils.padString(String.valueOf(numerator), 10, 'L') + lineSeparator;

                        displayNumberTracker++;
                    }// if
                }// foreach
            }// else
        } catch (Exception ex) {
            // An item with no RtProduct rows produces an empty string. On an exception the rows
            // built so far are returned.
            FileLogger.logException("displayLineItem", ex, context.getClass().getSimpleName());
        }

        return lineItem;
    }

    /**
     * Build Vanstock Header
     */
    public final String buildVanStockHeader(int nVanStockType) {
        // Type 0 is van stock, 1 damages, 2 spoils and 3 gifts. Any other value leaves the title
        // empty but still builds the rest of the header.
        String vanStockRpt = "";

        try {

            // Header
            switch (nVanStockType) {
                case 0:
                    vanStockRpt = "VAN STOCK REPORT";
                    break;
                case 1:
                    vanStockRpt = "VAN DAMAGES STOCK REPORT";
                    break;
                case 2:
                    vanStockRpt = "VAN SPOILS STOCK REPORT";
                    break;
                case 3:
                    vanStockRpt = "VAN GIFT STOCK REPORT";
                    break;
            }
            vanStockRpt = vanStockRpt + lineSeparator;
            vanStockRpt = vanStockRpt + AppUtils.repeatString("-", 46) + lineSeparator;

            // The page label is always "PAGE# 1", placed after 37 spaces following the print date.
            vanStockRpt = vanStockRpt + AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + AppUtils.repeatSpace(37)
                    + AppUtils.padString("PAGE# 1", 7, 'R') + lineSeparator;

            vanStockRpt = vanStockRpt + AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineSeparator;

            vanStockRpt = vanStockRpt + AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator + lineSeparator;

            vanStockRpt = vanStockRpt + AppUtils.padString("Sr", 4, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("Item", 14, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("Description", 34, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("UOM", 6, 'L') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString("Qty", 10, 'L') + AppUtils.padString("", 1, 'R') + lineSeparator;

            // The last heading line has no line ending; printVanStock adds one before the body.
            vanStockRpt = vanStockRpt + AppUtils.repeatString("-", 4) + AppUtils.padString("", 2, 'R')
                    + AppUtils.repeatString("-", 14) + AppUtils.padString("", 2, 'R')
                    + AppUtils.repeatString("-", 34) + AppUtils.padString("", 2, 'R')
                    + AppUtils.repeatString("-", 6) + AppUtils.padString("", 2, 'R')
                    + AppUtils.repeatString("-", 10);
        } catch (Exception ex) {
            FileLogger.logException("printVanstockHeader", ex, VanStockReport4.class.getSimpleName());
        }

        return vanStockRpt;
    }

    public String printVanStock(int nVanStockRptType, ArrayList<StockItem> vanStockItems) {
        String vanStockRpt = "";

        try {
            // Header
            vanStockRpt = buildVanStockHeader(nVanStockRptType);

            // Body
            vanStockRpt = vanStockRpt + lineSeparator;
            vanStockRpt = vanStockRpt + buildVanStockBody(vanStockItems);

            // The file is written only after the header and body are both built.
            AppUtils.writeTextFile(vanStockRpt, "VanStockIFFCO.txt");
        } catch (Exception ex) {
            FileLogger.logException("printVanStock", ex, VanStockReport4.class.getSimpleName());
            // An empty string is returned here, so a caller gets no partial text once an exception
            // reaches this method.
            return "";
        }

        return vanStockRpt;
    }

    /**
     * Build Van Stock Body
     */
    public final String buildVanStockBody(ArrayList<StockItem> vanStockItems) {
        String vanStockRpt = "";
        double qty;
        String itemCode = "";

        try {
            // Line Items - Begin
            for (int i = 0; i < vanStockItems.size(); i++) {
                StockItem stockItem = vanStockItems.get(i);
                itemCode = stockItem.getItemCode();

                qty = stockItem.getQty();

                // The zero-based list index is passed as the serial number, so the first item
                // shows 0.
                vanStockRpt = vanStockRpt + buildLineItem(itemCode, qty, i, salesMain, lineSeparator, context);
            }// for
            // Line Items - End

            // Footer
            vanStockRpt = vanStockRpt + lineSeparator
            +lineSeparator;

            // Signature lines are 25 underscores after the salesman and supervisor labels.
            vanStockRpt = vanStockRpt + lineSeparator + AppUtils.padString("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineSeparator
                    + lineSeparator;

            vanStockRpt = vanStockRpt + AppUtils.padString("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineSeparator
                    + lineSeparator;
            // The body ends with a 100-space line that has no line ending after it.
            vanStockRpt = vanStockRpt + AppUtils.padString(" ", 100, 'R');
        } catch (Exception ex) {
            FileLogger.logException("printVanStockBody", ex, VanStockReport4.class.getSimpleName());
        }

        return vanStockRpt;
    }

    // endregion
}
