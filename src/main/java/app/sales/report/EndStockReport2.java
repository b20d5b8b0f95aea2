/*
 * Builds a plain-text end stock report for the current route and salesman and saves it to a text
 * file. printEndStock puts one line break in front of the text from buildEndStockBody, passes the
 * whole string to AppUtils.writeTextFile and returns it to the caller. The body is built in one
 * pass by string concatenation: a fixed header, one row per StockItem in list order with a running
 * quantity total, then the total lines and the signature labels. Every line ends with the public
 * lineSeparator field, which is CRLF unless a caller changes it first.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EndStockReport2 {

    // region Properties
    public String lineSeparator = "\r\n";

    // endregion

    // region Constructor
    public EndStockReport2() {

    }
    // endregion

    // region Methods

    /**
     * Print End Stock
     */
    public String printEndStock(ArrayList<StockItem> endStockItems) {
        // The report opens with one blank line above the title, and both the saved file and the
        // returned string include it.
        String endStockRpt = lineSeparator;

        endStockRpt = endStockRpt + buildEndStockBody(endStockItems);

        // The file is written on each call, always under the same name, before the text is
        // returned.
        AppUtils.writeTextFile(endStockRpt, "EndStock.txt");

        return endStockRpt;
    }

    /**
     * Build End Stock Body
     */
    public final String buildEndStockBody(ArrayList<StockItem> endStockItems) {
        StockItem stockItem;
        String endStockRpt = "";
        double qty = 0;
        double totalQty = 0;
        // Quantities always show three decimals, so 2.5 prints as 2.500 and 12 as 12.000. Finer
        // values are rounded by DecimalFormat's default half-even mode.
        DecimalFormat frmQty = new DecimalFormat("0.000");
        String itemCode = "";
        String itemDescription = "";
        String itemUOM = "";

        // Header
        endStockRpt = "END STOCK REPORT" + lineSeparator
                + AppUtils.repeatString("-", 16) + lineSeparator;

        // The print date is the device time when the body is built: day/month/year, then a 12-hour
        // time with an AM/PM marker.
        endStockRpt = endStockRpt + AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R')
                + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;
        endStockRpt = endStockRpt + AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R')
                + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator;

        endStockRpt = endStockRpt + AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R')
                + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineSeparator
                + lineSeparator;

        // The header widths add up to 70 (8+2+40+5+3+1+10+1). The underline and each item row also
        // add up to 70 (8+2+40+2+6+2+10). The footer rules of 38 spaces plus 32 characters end at
        // that same column.
        endStockRpt = endStockRpt + AppUtils.padString("Item", 8, 'R') + AppUtils.padString("", 2, 'R')
                + AppUtils.padString("Description", 40, 'R') + AppUtils.padString("", 5, 'R')
                + AppUtils.padString("UOM", 3, 'R') + AppUtils.padString("", 1, 'R')
                + AppUtils.padString("Qty", 10, 'L') + AppUtils.padString("", 1, 'R') + lineSeparator;

        endStockRpt = endStockRpt + AppUtils.repeatString("-", 8) + AppUtils.padString("", 2, 'R')
                + AppUtils.repeatString("-", 40) + AppUtils.padString("", 2, 'R')
                + AppUtils.repeatString("-", 6) + AppUtils.padString("", 2, 'R')
                + AppUtils.repeatString("-", 10) + lineSeparator;

        // Line Items - Begin
        for (int i = 0; i < endStockItems.size(); i++) {
            // An empty list gives the header, then a footer showing Total Qty 0.000. A null list
            // throws at the size check, so nothing is written to the file.
            stockItem = endStockItems.get(i);

            // Stock Details
            itemCode = stockItem.getItemCode();
            itemDescription = stockItem.getItemDescription();
            itemUOM = stockItem.getUom();
            // The total is a plain sum across items whatever their unit of measure, e.g. 2 and 1.5
            // give 3.500.
            qty = stockItem.getQty();

            // Get Total Qty
            totalQty = totalQty + qty;

            // View Line Item
            endStockRpt = endStockRpt + AppUtils.padString(itemCode, 8, 'R') + AppUtils.padString("", 2, 'R')
                    + AppUtils.padString(itemDescription, 40, 'R')
                    + AppUtils.padString("", 2, 'R') + AppUtils.padString(itemUOM, 6, 'L')
                    + AppUtils.padString("", 2, 'R') + AppUtils.padString(frmQty.format(qty), 10, 'L') + lineSeparator;
        }// for
        // Line Items - End

        // Footer
        endStockRpt = endStockRpt + AppUtils.padString("", 38, 'R') + AppUtils.repeatString("-", 32) + lineSeparator;
        // The total goes into a 13-wide numeric field after 57 characters, so it ends at column 70
        // like the row quantities.
        endStockRpt = endStockRpt + AppUtils.padString("", 40, 'R') + AppUtils.padString("Total Qty", 10, 'R') + AppUtils.padString("", 7, 'R')
                + AppUtils.padString(frmQty.format(totalQty), 13, 'L') + lineSeparator;
        endStockRpt = endStockRpt + AppUtils.padString("", 38, 'R') + AppUtils.repeatString("=", 32);

        endStockRpt = endStockRpt + lineSeparator
                + lineSeparator;

        // The salesman and supervisor labels come after the closing double rule and two blank
        // lines.
        endStockRpt = endStockRpt + lineSeparator + AppUtils.padString("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator
                + lineSeparator;
        endStockRpt = endStockRpt + AppUtils.padString("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator
                + lineSeparator
                + lineSeparator
                + lineSeparator;
        // A line of 100 spaces and further blank lines pad the end of the text.
        endStockRpt = endStockRpt + AppUtils.padString(" ", 100, 'R') + lineSeparator
                + lineSeparator;
        return endStockRpt;
    }
}
