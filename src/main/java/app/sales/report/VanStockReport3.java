/*
 * Builds a plain-text van stock report from a list of items, writes it to a fixed file name and
 * returns it. Each row shows item code, description, unit of measure and stock quantity, and the
 * rows are followed by a quantity total and signature lines. The title is chosen by the stock
 * type. buildBody reads route and salesman from static sources and wraps all its work in one try
 * block, so an exception is logged and the text built so far is returned.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class VanStockReport3 {
    public String newLine = "\r\n";

    // ================= PUBLIC METHOD =================
    public String saveReport(int vanStockType, ArrayList<StockItem> data) {

        // The leading newLine adds a blank line above the title; a failed build still reaches the
        // file write with its partial text.
        String body = newLine + buildBody(vanStockType, data);

        // Save to file
        AppUtils.writeTextFile(body, "VanStock.txt");

        return body; // return final content
    }

    // ================= BUILD CONTENT =================
    public final String buildBody(int vanStockType, ArrayList<StockItem> data) {

        String body = "";

        try {
            // ===== TITLE =====
            String title = "";

            // Types 0 to 3 select a title; any other value leaves it empty, printing a blank first
            // line above the dashes.
            switch (vanStockType) {
                case 0: title = "VAN STOCK REPORT"; break;
                case 1: title = "VAN DAMAGES STOCK REPORT"; break;
                case 2: title = "VAN SPOILS STOCK REPORT"; break;
                case 3: title = "VAN GIFT STOCK REPORT"; break;
            }

            body += title + newLine;
            body += AppUtils.repeatString("-", 46) + newLine;

            // ===== HEADER INFO =====
            body += AppUtils.alignText("Print Date", 11, 'R') +
                    AppUtils.alignText(":", 2, 'R') +
                    AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newLine;

            body += AppUtils.alignText("Route     ", 11, 'R') +
                    AppUtils.alignText(":", 2, 'R') +
                    AppUtils.alignText(
                            RouteSettings.getRouteCode() + " - " +
                                    RouteSettings.getRouteName(), 67, 'R') + newLine;

            body += AppUtils.alignText("Salesman  ", 11, 'R') +
                    AppUtils.alignText(":", 2, 'R') +
                    AppUtils.alignText(
                            SalesmanRepository.getSalesmanId() + " - " +
                                    SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + newLine + newLine;

            // ===== COLUMN HEADER =====
            body += AppUtils.alignText("Item", 8, 'R') +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.alignText("Description", 40, 'R') +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.alignText("UOM", 6, 'R') +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.alignText("Qty", 10, 'L') +
                    AppUtils.alignText("", 1, 'R') +
                    newLine;

            body += AppUtils.repeatString("-", 8) +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.repeatString("-", 40) +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.repeatString("-", 6) +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.repeatString("-", 10) +
                    newLine;

            // ===== ITEM LOOP =====
            double qtyTotal = 0;

            // An empty list prints no rows, and the total shows 0.0.
            for (int i = 0; i < data.size(); i++) {
                StockItem item = data.get(i);

                String itemCode = item.getItemCode();
                String desc = item.getItemDescription();
                String uom = item.getUom();
                // Every row's stock quantity is added to the total; rows of 1.5 and 2.0 give 3.5.
                double qty = item.getStockQty();

                qtyTotal += qty;

                // Descriptions are cut to at most 39 characters before going into the 40-wide
                // field, so a 50-character name keeps its first 39. Shorter or empty ones pass
                // unchanged, and a null one throws, which ends the build through the catch.
                desc = desc.substring(0, Math.min(desc.length(), 39));

                body += AppUtils.alignText(itemCode, 8, 'R') +
                        AppUtils.alignText("", 2, 'R') +
                        AppUtils.alignText(desc, 40, 'R') +
                        AppUtils.alignText("", 2, 'R') +
                        AppUtils.alignText(uom, 6, 'L') +
                        AppUtils.alignText("", 2, 'R') +
                        AppUtils.alignText(String.valueOf(qty), 10, 'L') +
                        newLine;
            }

            // ===== FOOTER =====
            body += AppUtils.alignText("", 48, 'R') +
                    AppUtils.repeatString("-", 25) + newLine;

            // The total goes through String.valueOf, so whole sums print with a trailing .0.
            body += AppUtils.alignText("", 48, 'R') +
                    AppUtils.alignText("Total Qty", 10, 'R') +
                    AppUtils.alignText("", 7, 'R') +
                    AppUtils.alignText(String.valueOf(qtyTotal), 5, 'L') +
                    newLine;

            body += AppUtils.alignText("", 48, 'R') +
                    AppUtils.repeatString("=", 25);

            // ===== SIGNATURE =====
            body += newLine + newLine;

            // The extra newLine adds a third blank line before the signatures, and each label is
            // followed by 25 underscores to write on.
            body += newLine +
                    AppUtils.alignText("SalesMan:", 11, 'R') + " " +
                    AppUtils.repeatString("_", 25) + newLine + newLine;

            body += AppUtils.alignText("Supervisor:", 11, 'R') + " " +
                    AppUtils.repeatString("_", 25) + newLine + newLine + newLine + newLine;

            // Two newLines follow the final padding, so this report's text ends with a line break,
            // unlike the load-in and batch reports.
            body += AppUtils.alignText(" ", 100, 'R') + newLine + newLine;

        } catch (Exception ex) {
            // The exception is logged with this label and the class's simple name and is not
            // rethrown, so the method returns whatever body holds.
            FileLogger.logException("printVanStockBody", ex, VanStockReport3.class.getSimpleName());
        }

        return body;
    }
}
