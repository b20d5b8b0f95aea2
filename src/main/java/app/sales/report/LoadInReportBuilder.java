/*
 * Builds the load-in report as fixed-width plain text. It starts with a header holding the next
 * inventory document number, the print time, the salesman and the route. Each row whose UnloadQty
 * is nonzero gets a line, and the quantities are summed into a total. Signature lines for salesman
 * and supervisor follow.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the text content for the load-in print report.
 */
public class LoadInReportBuilder {
    /**
     * Ends every report line; it is a public mutable field, so a caller can change it before
     * building.
     */
    public String lineSeparator = "\r\n";

    /**
     * Each map is one row keyed by column name: ItemCode, ItemDescription and UnloadQty. The
     * document number is read but not stored. With prefix P and current number 7 the header shows
     * "P-8", the same number assignTransactionControl would assign next.
     */
    public final String buildReport(ArrayList<HashMap<String, String>> cursor) {
        String furtherTab = " ";

        String invoicePrefix = RtDocumentDb.getInventoryPrefix();
        int invoiceNumber = RtDocumentDb.getInventoryNumber() + 1;

        String width = "LOAD IN REPORT" + lineSeparator;
        width += AppUtils.repeatString("-", 28) + lineSeparator;
        width += AppUtils.padString("Document  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + invoicePrefix + "-" + invoiceNumber + lineSeparator;
        width += AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.getCurrentDateTime("dd/MM/yyyy h:mm a") + lineSeparator;
        width += AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(SalesmanRepository.getSalesmanCode() + " - " + SalesmanRepository.getSalesmanName(), 67, 'R') + lineSeparator;
        width += AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator + lineSeparator;
        // The heading and the dashed rule below it use the same widths as each item row (8, 4, 40,
        // 4, 10), so the columns line up.
        width += AppUtils.padString("Item", 8, 'R') + AppUtils.padString("", 4, 'R') + AppUtils.padString("Description", 40, 'R') + AppUtils.padString("", 4, 'R') + AppUtils.padString("QTY", 10, 'L') + lineSeparator;
        width += AppUtils.repeatString("-", 8) + AppUtils.padString("", 4, 'R') + AppUtils.repeatString("-", 40) + AppUtils.padString("", 4, 'R') + AppUtils.repeatString("-", 10) + lineSeparator;
        Double totalQty = 0.0;
        for (int i = 0; i < cursor.size(); i++) {
            HashMap<String, String> item = cursor.get(i);

            // Rows are skipped when UnloadQty parses to integer 0. Only printed rows add to
            // totalQty, so two rows of 3.0 and 2.0 print a total of 5.0.
            if (AppUtils.parseIntSafe(item.get("UnloadQty")) != 0) {
                String item_code = item.get("ItemCode");
                String description = item.get("ItemDescription");
                Double unload_qty = AppUtils.parseDoubleSafe(item.get("UnloadQty"));
                totalQty += unload_qty;
                width +=
                        AppUtils.padString(item_code, 8, 'R') + AppUtils.padString("", 4, 'R') +
                                AppUtils.padString(description, 40, 'R') + AppUtils.padString("", 4, 'R') +
                                AppUtils.padString(String.valueOf(unload_qty), 10, 'L') +
                                lineSeparator;
            }
        }
        width += AppUtils.padString("", 38, 'R') + AppUtils.repeatString("-", 28) + lineSeparator;

        // The total is padded to width 5 under the 38-space indent, aligned with the rules drawn
        // above and below it.
        width += AppUtils.padString("", 38, 'R') + AppUtils.padString("Total Qty", 9, 'R') +  AppUtils.padString(String.valueOf(totalQty), 5, 'L')  + lineSeparator;
        width += AppUtils.padString("", 38, 'R') + AppUtils.repeatString("=", 28) ;
        width += lineSeparator + lineSeparator;

        width += lineSeparator + AppUtils.padString("SalesMan:  ", 11, 'R') + furtherTab + AppUtils.repeatString("",25) + lineSeparator + lineSeparator;
        width += AppUtils.padString("Supervisor:", 11, 'R') + furtherTab + AppUtils.repeatString("",25) + lineSeparator + lineSeparator;

        width += AppUtils.padString(" ", 100, 'R');

        return width;
    }

    public void printReport(ArrayList<HashMap<String, String>> cursor) {
        String print =
                lineSeparator +
                        buildReport(cursor);
    }
}
