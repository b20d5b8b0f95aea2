/*
 * Builds a plain-text load-in report from a list of stock items, writes it to a fixed file name
 * and returns it. saveReport calls buildReport, which reads the document prefix and number, the
 * salesman and the route from static sources. It then appends a header, one row per item with two
 * quantities, a summed total and signature lines, each line ended with the newLine field.
 * buildReport is public and can also be called on its own to get the text without writing a file.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;

import java.util.ArrayList;

public class LoadInReport {
    /**
     * Every line of the report ends with this value; it is public and not final, so changing it on
     * an instance changes the line endings of all later output from that instance.
     */
    public String newLine = "\r\n";

    // ================= PUBLIC METHOD =================
    public String saveReport(ArrayList<StockItem> data) {

        // The leading newLine puts a blank line above the title in both the written file and the
        // returned text, since buildReport starts directly with the title.
        String body = newLine + buildReport(data);

        // Save to file
        AppUtils.writeTextFile(body, "LipiCheck.txt");

        return body; // return full content
    }

    // ================= BUILD CONTENT =================
    public final String buildReport(ArrayList<StockItem> data) {

        // body starts empty and each section below appends in printed order, so moving a block
        // moves it in the output.
        String body = "";

        String documentPrefix = RtDocumentDb.getInventoryPrefix();
        // The stored inventory number plus one is printed, so prefix P with a stored number of 41
        // prints P-42; nothing in this method stores the new number.
        int lastDocNumber = RtDocumentDb.getInventoryNumber() + 1;

        // ===== TITLE =====
        body += "LOAD IN REPORT" + newLine;
        body += AppUtils.repeatString("-", 28) + newLine;

        // ===== HEADER INFO =====
        body += AppUtils.alignText("Document  ", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                documentPrefix + "-" + lastDocNumber +
                newLine;

        // The time is read while the report is built and uses a 12-hour clock with an AM/PM
        // marker.
        body += AppUtils.alignText("Print Date", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") +
                newLine;

        body += AppUtils.alignText("Salesman  ", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                AppUtils.alignText(
                        SalesmanRepository.getSalesmanId() + " - " +
                                SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') +
                newLine;

        body += AppUtils.alignText("Route     ", 11, 'R') +
                AppUtils.alignText(":", 2, 'R') +
                AppUtils.alignText(
                        RouteSettings.getRouteCode() + " - " +
                                RouteSettings.getRouteName(), 67, 'R') +
                newLine + newLine;

        // ===== COLUMN HEADER =====
        body += AppUtils.alignText("Item", 8, 'R') +
                AppUtils.alignText("", 4, 'R') +
                AppUtils.alignText("Description", 40, 'R') +
                AppUtils.alignText("", 4, 'R') +
                AppUtils.alignText("PIQTY", 10, 'L') +
                AppUtils.alignText("", 4, 'R') +
                AppUtils.alignText("QTY", 10, 'L') +
                newLine;

        body += AppUtils.repeatString("-", 8) +
                AppUtils.alignText("", 4, 'R') +
                AppUtils.repeatString("-", 40) +
                AppUtils.alignText("", 4, 'R') +
                AppUtils.repeatString("-", 10) +
                AppUtils.alignText("", 4, 'R') +
                AppUtils.repeatString("-", 16) +
                newLine;

        // ===== ITEM LOOP =====
        double qtyTotal = 0;

        // An empty list skips the loop, so the column header is followed directly by the footer
        // with a total of 0.0.
        for (int i = 0; i < data.size(); i++) {

            StockItem item = data.get(i);

            String itemCode = item.getItemCode();
            String itemName = item.getItemDescription();
            // The PIQTY column shows the getPiQty value and the QTY column shows the getLoadInQty
            // value; only the getLoadInQty value is added to the total.
            double qty = item.getPiQty();
            double piQty = item.getLoadInQty();

            qtyTotal += piQty;

            // String.valueOf prints doubles with a decimal point, so a quantity of 3 appears as
            // 3.0.
            body += AppUtils.alignText(itemCode, 8, 'R') +
                    AppUtils.alignText("", 4, 'R') +
                    AppUtils.alignText(itemName, 40, 'R') +
                    AppUtils.alignText("", 4, 'R') +
                    AppUtils.alignText(String.valueOf(qty), 10, 'L') +
                    AppUtils.alignText("", 4, 'R') +
                    AppUtils.alignText(String.valueOf(piQty), 10, 'L') +
                    newLine;
        }

        // ===== FOOTER =====
        body += AppUtils.alignText("", 38, 'R') +
                AppUtils.repeatString("-", 48) + newLine;

        // The total is the sum of load-in quantities; rows with 2.0 and 3.5 print 5.5.
        body += AppUtils.alignText("", 66, 'R') +
                AppUtils.alignText("Total Qty", 9, 'R') +
                AppUtils.alignText(String.valueOf(qtyTotal), 5, 'L') +
                newLine;

        body += AppUtils.alignText("", 38, 'R') +
                AppUtils.repeatString("=", 48);

        // ===== SIGNATURE =====
        body += newLine + newLine;

        body += newLine +
                AppUtils.alignText("SalesMan:  ", 11, 'R') + " " +
                AppUtils.repeatString("", 25) + newLine + newLine;

        body += AppUtils.alignText("Supervisor:", 11, 'R') + " " +
                AppUtils.repeatString("", 25) + newLine + newLine;

        // No newLine follows this last field, so the text ends on it.
        body += AppUtils.alignText(" ", 100, 'R');

        return body;
    }
}
