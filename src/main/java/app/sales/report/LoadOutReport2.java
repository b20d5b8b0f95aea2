/*
 * Builds a plain-text load-out report from a list of stock items, writes it to a fixed file name
 * and returns it. saveReport prepends a newline to the output of buildReport, which reads the
 * document prefix and number, route and salesman from static sources. It then prints one row per
 * item and a total line that carries two separate sums. Its header lists date, route, salesman and
 * document in that order, and it has no signature block.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;

import java.util.ArrayList;

public class LoadOutReport2 {
    public String newLine = "\r\n";

    // ================= PUBLIC METHOD =================

    public String saveReport(ArrayList<StockItem> data) {

        // The leading newLine puts a blank line above the title in the saved and returned text.
        String body = newLine + buildReport(data);

        // Save to file
        AppUtils.writeTextFile(body, "LOPICheck.txt");

        return body; // return content
    }

    // ================= MAIN BUILDER =================

    public final String buildReport(ArrayList<StockItem> data) {

        String body = "";

        String documentPrefix = RtDocumentDb.getInventoryPrefix();
        // The stored inventory number plus one is shown, so prefix P with a stored 41 prints P-42;
        // the number is not stored back here.
        int lastDocNumber = RtDocumentDb.getInventoryNumber() + 1;

        // ===== TITLE =====
        body += "LOAD OUT REPORT" + newLine;
        body += "---------------" + newLine;

        // ===== HEADER INFO =====
        body += AppUtils.alignText("Print Date", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") +
                newLine;

        // Route and salesman text is concatenated directly rather than passed through alignText,
        // so its length follows the source values.
        body += AppUtils.alignText("Route     ", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                RouteSettings.getRouteCode() + " - " +
                RouteSettings.getRouteName() +
                newLine;

        body += AppUtils.alignText("Salesman  ", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                SalesmanRepository.getSalesmanId() + " - " +
                SalesmanRepository.getLocalizedSalesmanName() +
                newLine;

        body += AppUtils.alignText("Document  ", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                documentPrefix + "-" + lastDocNumber +
                newLine + newLine;

        // ===== COLUMN HEADER =====
        body += AppUtils.alignText("ITEM", 15, 'R') +
                AppUtils.alignText("DESCRIPTION", 35, 'R') +
                AppUtils.alignText("PIQTY", 10, 'L') +
                AppUtils.alignText("", 3, 'R') +
                AppUtils.alignText("QTY", 10, 'L') +
                AppUtils.alignText("", 3, 'R') +
                newLine;

        body += AppUtils.repeatString("-", 10) +
                AppUtils.alignText("", 5, 'R') +
                AppUtils.repeatString("-", 30) +
                AppUtils.alignText("", 5, 'R') +
                AppUtils.repeatString("-", 10) +
                AppUtils.alignText("", 3, 'R') +
                AppUtils.repeatString("-", 13) +
                newLine;

        // ===== ITEM LOOP =====
        double pQtyTotal = 0;
        double qtyTotal = 0;

        // An empty list prints no rows, and both totals print as 0.0.
        for (int i = 0; i < data.size(); i++) {

            StockItem item = data.get(i);

            String itemCode = item.getItemCode();
            // The description comes from getDescription, while the other reports read
            // getItemDescription.
            String itemDesc = item.getDescription();
            // piQty holds getLoadOutQty and qty holds getPiQty; each row prints qty under PIQTY
            // and piQty under QTY, and each is summed into its own total.
            double piQty = item.getLoadOutQty();
            double qty = item.getPiQty();

            pQtyTotal += piQty;
            qtyTotal += qty;

            body += AppUtils.alignText(itemCode, 10, 'R') +
                    AppUtils.alignText("", 5, 'R') +
                    AppUtils.alignText(itemDesc, 30, 'R') +
                    AppUtils.alignText("", 5, 'R') +
                    AppUtils.alignText(String.valueOf(qty), 10, 'L') +
                    AppUtils.alignText("", 5, 'R') +
                    AppUtils.alignText(String.valueOf(piQty), 10, 'L') +
                    newLine;
        }

        // ===== FOOTER =====
        body += AppUtils.alignText("", 50, 'R') +
                AppUtils.repeatString("-", 26) +
                newLine;

        // Totals follow the row column order; rows (qty 2, piQty 1) and (qty 3, piQty 0.5) print
        // 5.0 then 1.5.
        body += AppUtils.alignText("", 40, 'R') +
                AppUtils.alignText("Total", 10, 'R') +
                AppUtils.alignText(String.valueOf(qtyTotal), 10, 'L') +
                AppUtils.alignText("", 5, 'R') +
                AppUtils.alignText(String.valueOf(pQtyTotal), 10, 'L') +
                newLine;

        body += AppUtils.alignText("", 50, 'R') +
                AppUtils.repeatString("-", 26);

        // No newLine is added after the closing dash rule.
        return body;
    }
}
