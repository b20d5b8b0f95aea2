/*
 * Builds the plain-text load out report with quantity and weight columns as one string for
 * printing. The header takes the inventory prefix and number from RtDocumentDb and the salesman
 * and route from their stores. Each row map supplies ItemCode, Desc, LoadQuantity and
 * AlternativeQty, and the last is printed as weight. Quantity and weight are summed across rows
 * for the Total line, and signature lines for salesman and supervisor close the sheet. On any
 * exception the text built so far is returned after logging.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LoadSheetReport
 *
 * Purpose:
 * - Load sheet generation.
 */
public class LoadSheetReport {

    /**
     * Public and mutable; the next build, and the leading break from reportWithNewline, use
     * whatever value it holds, CRLF by default.
     */
    public String newline = "\r\n";

    public final String buildReport(ArrayList<HashMap<String, String>> dt) {

        String InvPrefix = "";
        int InvNumber = 0;

        String lineText = "";
        String PRINTER_DATA = "";

        // Both totals start at 0.0, so an empty row list still prints a Total line of 0.0 and 0.0.
        double totQuantity = 0.00;
        double totWeight = 0.00;

        try {

            InvPrefix = RtDocumentDb.getInventoryPrefix();
            // The sheet's own number: it was stored (LoadSheet2.saveTransactionControl) before it is
            // printed, so the counter already holds it.
            InvNumber = RtDocumentDb.getInventoryNumber();

            // Header
            PRINTER_DATA = "LOAD OUT REPORT" + newline;
            PRINTER_DATA = PRINTER_DATA + AppUtils.repeatString("-", 30) + newline;

            // Each header line is a label at width 11, a colon at width 2, then the value;
            // salesman and route are passed at width 67.
            lineText = "Print Date";
            lineText = AppUtils.alignText(lineText, 11, 'R');
            lineText += AppUtils.alignText(":", 2, 'R');
            lineText += AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = "Salesman  ";
            lineText = AppUtils.alignText(lineText, 11, 'R');
            lineText += AppUtils.alignText(":", 2, 'R');
            lineText += AppUtils.alignText(
                    SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(),
                    67,
                    'R');
            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = "Route     ";
            lineText = AppUtils.alignText(lineText, 11, 'R');
            lineText += AppUtils.alignText(":", 2, 'R');
            lineText += AppUtils.alignText(
                    RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(),
                    67,
                    'R');
            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = "Document  ";
            lineText = AppUtils.alignText(lineText, 11, 'R');
            lineText += AppUtils.alignText(":", 2, 'R');
            // Prints prefix, hyphen and number, so prefix LS with number 12 shows LS-12, followed
            // by a blank line.
            lineText += InvPrefix + "-" + InvNumber;
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            // Columns header
            lineText = "Item";
            // Heading widths are Item 8, Description 25, Qty 6 and Weight 9, each followed by a
            // 1-wide gap.
            lineText = AppUtils.alignText(lineText, 8, 'R');
            lineText += AppUtils.alignText("", 1, 'R');

            lineText += AppUtils.alignText("Description", 25, 'R');
            lineText += AppUtils.alignText("", 1, 'R');

            lineText += AppUtils.alignText("Qty", 6, 'L');
            lineText += AppUtils.alignText("", 1, 'R');

            lineText += AppUtils.alignText("Weight", 9, 'L');
            lineText += AppUtils.alignText("", 1, 'R');

            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            PRINTER_DATA = PRINTER_DATA + AppUtils.repeatString("-", 8)
                    + AppUtils.alignText("", 2, 'R')
                    + AppUtils.repeatString("-", 25)
                    + AppUtils.alignText("", 2, 'R')
                    + AppUtils.repeatString("-", 6)
                    + AppUtils.alignText("", 2, 'R')
                    + AppUtils.repeatString("-", 10)
                    + newline;

            // Rows
            for (int i = 0; i < dt.size(); i++) {

                HashMap<String, String> row = dt.get(i);

                String ItemCode = row.get("ItemCode");
                // Every row needs a Desc value: if it is null, substring below throws, and the
                // report ends at the previous row.
                String Desc = row.get("Desc");

                double quantity = AppUtils.parseDoubleSafe(row.get("LoadQuantity"));
                // AlternativeQty is what the Weight column and weight total show.
                double weight = AppUtils.parseDoubleSafe(row.get("AlternativeQty"));

                totQuantity += quantity;
                totWeight += weight;

                // Cuts descriptions to the 25-character column: a 30-character one keeps its first
                // 25, and a 10-character one is kept whole.
                String desc = Desc.substring(0, Math.min(Desc.length(), 25));

                lineText = AppUtils.alignText(ItemCode, 8, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText(desc, 25, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                // String.valueOf on a double always includes a decimal point, so a quantity of 4
                // prints as "4.0".
                lineText += AppUtils.alignText(String.valueOf(quantity), 6, 'L');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText(String.valueOf(weight), 9, 'L');

                PRINTER_DATA = PRINTER_DATA + lineText + newline;
            }

            // Total row
            lineText = AppUtils.alignText("", 25, 'R');
            lineText += AppUtils.repeatString("-", 30);
            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = AppUtils.alignText("", 25, 'R');
            lineText += AppUtils.alignText("Total", 5, 'R');
            lineText += AppUtils.alignText("", 1, 'R');

            lineText += AppUtils.alignText(String.valueOf(totQuantity), 13, 'L');
            lineText += AppUtils.alignText("", 1, 'R');

            lineText += AppUtils.alignText(String.valueOf(totWeight), 8, 'L');

            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = AppUtils.alignText("", 25, 'R');
            lineText += AppUtils.repeatString("-", 30);
            // The closing rule gets no newline; the footer adds two before the signature lines.
            PRINTER_DATA = PRINTER_DATA + lineText;

            // Footer
            PRINTER_DATA += newline + newline;

            lineText = newline;
            // The leading newline adds one more blank line before the salesman signature line.
            lineText += AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            lineText = AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            lineText = AppUtils.alignText(" ", 100, 'R');
            PRINTER_DATA = PRINTER_DATA + lineText;

        } catch (Exception e) {
            // After logging, the partially built PRINTER_DATA is still returned, so a failure
            // mid-row yields a truncated sheet rather than an exception.
            FileLogger.logException("printLoadSheetBody", e, LoadSheetReport.class.getSimpleName());
        }

        return PRINTER_DATA;
    }

    public String reportWithNewline(ArrayList<HashMap<String, String>> dt) {
        // The result always starts with newline, even when buildReport returned an empty or
        // partial text.
        return newline + buildReport(dt);
    }
}
