/*
 * Builds a plain-text stock report with a title chosen by a numeric type, writes it to a fixed
 * file name and returns it. Each row shows item code, description, unit of measure and stock
 * quantity, plus a batch number unless the location shift mode is 1. buildBody reads route,
 * salesman and the shift mode from static sources and appends the header, rows, a quantity total
 * and signature lines. All of this sits in one try block, so an exception is logged and the text
 * built up to that point is returned.
 */
package app.sales.report;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class VanStockBatchReport {
    public String newLine = "\r\n";

    // ================= PUBLIC METHOD =================
    public String saveReport(int vanStockType, ArrayList<StockItem> data) {

        // Because buildBody catches its own exceptions, a partial or empty body is still written
        // and returned here.
        String body = newLine + buildBody(vanStockType, data);

        // Save to file
        AppUtils.writeTextFile(body, "VanStockBatch.txt");

        return body; // return full content
    }

    // ================= BUILD CONTENT =================
    public final String buildBody(int vanStockType, ArrayList<StockItem> data) {

        String body = "";

        // If any step throws, the sections already appended stay in body and the rest, including
        // the signature lines, is skipped.
        try {
            // ===== Title =====
            String title = "";
            // Types 0 to 2 pick a title; any other value leaves title empty, so the report starts
            // with a blank line above the dash rule.
            switch (vanStockType) {
                case 0: title = "VAN STOCK REPORT"; break;
                case 1: title = "DAMAGES STOCK REPORT"; break;
                case 2: title = "VAN SPOILS STOCK REPORT"; break;
            }

            body += title + newLine;
            body += AppUtils.repeatString("-", 48) + newLine;

            // ===== Header =====
            body += AppUtils.alignText("Print Date", 11, 'R') +
                    AppUtils.alignText(":", 2, 'R') +
                    AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newLine;

            // Route code and name are joined with a bare hyphen, while the salesman line uses a
            // spaced one.
            body += AppUtils.alignText("Route", 11, 'R') +
                    AppUtils.alignText(":", 2, 'R') +
                    AppUtils.alignText(
                            RouteSettings.getRouteCode() + "-" +
                                    RouteSettings.getRouteName(), 67, 'R') + newLine;

            body += AppUtils.alignText("Salesman  ", 11, 'R') +
                    AppUtils.alignText(":", 2, 'R') +
                    AppUtils.alignText(
                            SalesmanRepository.getSalesmanId() + " - " +
                                    SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + newLine + newLine;

            // ===== Columns =====
            if (LocationConfig.getShiftMode() == 1) {

                // The shift mode is read here and again for every row, so header and rows match
                // only while the mode stays the same during the build.
                body += AppUtils.alignText("Item", 10, 'R') +
                        AppUtils.alignText("", 2, 'R') +
                        AppUtils.alignText("Description", 16, 'R') +
                        AppUtils.alignText("", 1, 'R') +
                        AppUtils.alignText("UOM", 5, 'R') +
                        AppUtils.alignText("", 1, 'R') +
                        AppUtils.alignText("Qty", 4, 'L') +
                        AppUtils.alignText("", 2, 'R') +
                        newLine;

            } else {

                body += AppUtils.alignText("Item", 10, 'R') +
                        AppUtils.alignText("", 1, 'R') +
                        AppUtils.alignText("Description", 16, 'R') +
                        AppUtils.alignText("", 1, 'R') +
                        AppUtils.alignText("UOM", 5, 'R') +
                        AppUtils.alignText("", 1, 'R') +
                        AppUtils.alignText("Batch No", 10, 'R') +
                        AppUtils.alignText("", 1, 'R') +
                        AppUtils.alignText("Qty", 4, 'L') +
                        AppUtils.alignText("", 2, 'R') +
                        newLine;
            }

            // ===== Line =====
            body += AppUtils.repeatString("-", 10) +
                    AppUtils.alignText("", 1, 'R') +
                    AppUtils.repeatString("-", 15) +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.repeatString("-", 5) +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.repeatString("-", 5) +
                    newLine;

            // ===== Data =====
            double qtyTotal = 0;

            // An empty list prints no rows and a total of 0.0.
            for (int i = 0; i < data.size(); i++) {
                StockItem item = data.get(i);

                String itemCode = item.getItemCode();
                // A null description throws at the substring call below, and the catch then ends
                // the build with the text so far.
                String desc = item.getItemDescription();
                String uom = item.getUom();
                // Stock quantities are summed for every row in both layouts; 4.0 and 2.5 give 6.5.
                double qty = item.getStockQty();
                // batch number is printed only when the Batch No column is shown
                String batchNo = item.getBatchNo();

                qtyTotal += qty;

                // result is not used; the full description is printed
                desc.substring(0, Math.min(desc.length(), 29));

                if (LocationConfig.getShiftMode() == 1) {
                    // In shift mode 1, row widths are 10+2+23+1+4+5+5 = 50.
                    body += AppUtils.alignText(itemCode, 10, 'R') +
                            AppUtils.alignText("", 2, 'R') +
                            AppUtils.alignText(desc, 23, 'R') +
                            AppUtils.alignText("", 1, 'R') +
                            AppUtils.alignText(uom, 4, 'L') +
                            AppUtils.alignText("", 5, 'R') +
                            AppUtils.alignText(String.valueOf(qty), 5, 'L') +
                            newLine;
                } else {
                    // The batch layout gives the description 16 characters instead of 23 so that
                    // the 10-wide batch number fits on the row.
                    body += AppUtils.alignText(itemCode, 10, 'R') +
                            AppUtils.alignText("", 1, 'R') +
                            AppUtils.alignText(desc, 16, 'R') +
                            AppUtils.alignText("", 1, 'R') +
                            AppUtils.alignText(uom, 5, 'R') +
                            AppUtils.alignText("", 1, 'R') +
                            AppUtils.alignText(batchNo, 10, 'R') +
                            AppUtils.alignText("", 1, 'R') +
                            AppUtils.alignText(String.valueOf(qty), 5, 'L') +
                            newLine;
                }
            }

            // ===== Footer =====
            body += AppUtils.alignText("", 24, 'R') +
                    AppUtils.repeatString("-", 15) + newLine;

            // The total goes through String.valueOf, so a whole number such as 6 prints as 6.0.
            body += AppUtils.alignText("", 24, 'R') +
                    AppUtils.alignText("Total Qty", 10, 'R') +
                    AppUtils.alignText("", 2, 'R') +
                    AppUtils.alignText(String.valueOf(qtyTotal), 6, 'L') +
                    newLine;

            body += AppUtils.alignText("", 24, 'R') +
                    AppUtils.repeatString("=", 15);

            // ===== Signature =====
            body += newLine + newLine + newLine;

            // Each signature line is a label followed by 25 underscores to write on.
            body += AppUtils.alignText("SalesMan:  ", 11, 'R') + " " +
                    AppUtils.repeatString("_", 25) + newLine + newLine;

            body += AppUtils.alignText("Supervisor:", 11, 'R') + " " +
                    AppUtils.repeatString("_", 25) + newLine + newLine;

            // No newLine follows this final field, so the text ends on it.
            body += AppUtils.alignText(" ", 100, 'R');

        } catch (Exception ex) {
            // The exception is logged under this label and the class's simple name and is not
            // rethrown; the method returns normally with whatever body holds.
            FileLogger.logException("printVanStockBatchBody", ex, VanStockBatchReport.class.getSimpleName());
        }

        return body;
    }
}
