/*
 * Builds a narrower 52-column van stock report for the same four report types and writes it to
 * VanStock.txt, the file name VanStockReport5 also uses. generate puts a CRLF before the text from
 * buildBody, which holds a header from route and salesman settings, one row per StockItem, a
 * quantity total and underscore signature lines. Quantities print in Java's full double form with
 * no truncation setting. Any exception in buildBody is logged, and the partial text built so far
 * is returned.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class VanStockTypeReport {

    public String lineSeparator = "\r\n";

    public String generate(int reportType, ArrayList<StockItem> stockItems) {
        String result = lineSeparator + buildBody(reportType, stockItems);
        AppUtils.writeTextFile(result, "VanStock.txt");
        return result;
    }


    public final String buildBody(int reportType, ArrayList<StockItem> stockItems) {
        String text = "";
        try {
            double totQty = 0;
            String headerTitle = "";
            // Only report types 0 to 3 have a title; any other value gives an empty first line.
            if (reportType == 0) headerTitle = "VAN STOCK REPORT";
            else if (reportType == 1) headerTitle = "VAN DAMAGES STOCK REPORT";
            else if (reportType == 2) headerTitle = "VAN SPOILS STOCK REPORT";
            else if (reportType == 3) headerTitle = "VAN GIFT STOCK REPORT";
            text = headerTitle + lineSeparator;
            text += AppUtils.repeatString("-", 52) + lineSeparator;
            text += AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;
            text += AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator;
            text += AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineSeparator + lineSeparator;
            // The columns are 10+1+25+1+5+10 = 52 characters, matching both dash rules. UOM and
            // Qty have no gap between them.
            text += AppUtils.alignText("Item", 10, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("Description", 25, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("" + "UOM", 5, 'R') + AppUtils.alignText("Qty", 10, 'L') + lineSeparator;
            text += AppUtils.repeatString("-", 52) + lineSeparator;
            double Qty;

            for (int i = 0; i < stockItems.size(); i++) {
                StockItem stockItem = stockItems.get(i);
                String itemID = stockItem.getItemCode();
                String description = stockItem.getDescription();
                String uom = stockItem.getUom();
                Qty = stockItem.getQty();
                totQty += Qty;

                // Descriptions longer than 25 characters are cut to fit their column.
                String maxDescription = description.substring(0, Math.min(description.length(), 25));
                // String.valueOf prints a whole quantity with a trailing decimal, so 4 appears as
                // 4.0.
                text += (AppUtils.alignText(itemID, 10, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(maxDescription, 25, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(uom, 5, 'R') + AppUtils.alignText(String.valueOf(Qty), 10, 'L')) + lineSeparator;

            }
            // The Qty column starts at 10+1+25+1+5 = 42, which equals the 27-space indent plus the
            // 15-wide label. That puts the total under the quantities, and the rules cover columns
            // 27 to 52.
            text += AppUtils.alignText("", 27, 'R') + AppUtils.repeatString("-", 25) + lineSeparator;
            text += AppUtils.alignText("", 27, 'R') + AppUtils.alignText("" + "Total Qty" + "", 15, 'R') + AppUtils.alignText(String.valueOf(totQty), 10, 'L') + lineSeparator;
            text += AppUtils.alignText("", 27, 'R') + AppUtils.repeatString("=", 25);
            text += lineSeparator + lineSeparator;

            text += lineSeparator + AppUtils.alignText("SalesMan:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineSeparator + lineSeparator;
            text += AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineSeparator + lineSeparator + lineSeparator + lineSeparator;
            text += AppUtils.alignText(" ", 100, 'R') + lineSeparator + lineSeparator;

        } catch (Exception exc) {
            FileLogger.logException("printVanStockBody", exc, VanStockTypeReport.class.getSimpleName());
        }
        return text;
    }

}
