/*
 * Builds the summary form of the load out report as one string for printing, with item,
 * description, quantity and weight columns. Header values come from RtDocumentDb for the document,
 * and from the salesman and route stores. Each row map must provide ItemCode and Desc, plus
 * LoadQuantity and AlternativeQty, which are parsed, printed and summed into the Total line.
 * Signature lines for salesman and supervisor end the text. Exceptions are logged and the partial
 * text is returned, and reportWithNewline only prepends a line break.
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
 * LoadSheetSummaryReport
 *
 * Purpose:
 * - Load sheet summary generation.
 */
public class LoadSheetSummaryReport {

    /**
     * Public and mutable; all line breaks in the next build, and the one reportWithNewline
     * prepends, come from this value, CRLF by default.
     */
    public String newline = "\r\n";

    public final String buildReport(ArrayList<HashMap<String, String>> dt) {

        String InvPrefix = "";
        int InvNumber = 0;

        String PRINTER_DATA = "";

        // Both sums start at 0.0, so with no rows the Total line shows 0.0 for quantity and
        // weight.
        double totQuantity = 0.00;
        double totWeight = 0.00;

        try {

            InvPrefix = RtDocumentDb.getInventoryPrefix();
            // The sheet's own number: it was stored before it is printed, so the counter holds it.
            InvNumber = RtDocumentDb.getInventoryNumber();

            // Header
            PRINTER_DATA = "LOAD OUT REPORT" + newline;
            PRINTER_DATA = PRINTER_DATA + AppUtils.repeatString("-", 30) + newline;

            // Header lines put a label at width 11 and a colon at width 2 before the value;
            // salesman and route values are passed at width 67.
            String lineText = "Print Date";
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
            // Prefix and number are joined by a hyphen, so prefix LS with number 7 prints LS-7.
            lineText += InvPrefix + "-" + InvNumber;
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            // Columns header
            lineText = "Item";
            // Item is 8 wide with a 2-wide gap, and Description, Qty and Weight are 25, 6 and 9
            // wide with 1-wide gaps.
            lineText = AppUtils.alignText(lineText, 8, 'R');
            lineText += AppUtils.alignText("", 2, 'R');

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
                // A null Desc makes substring below throw, which ends the sheet at the previous
                // row.
                String Desc = row.get("Desc");

                double quantity = AppUtils.parseDoubleSafe(row.get("LoadQuantity"));
                double weight = AppUtils.parseDoubleSafe(row.get("AlternativeQty"));

                totQuantity += quantity;
                totWeight += weight;

                // Keeps at most 25 characters: "ABCDEFGHIJKLMNOPQRSTUVWXYZ" (26) loses its final
                // Z.
                String desc = Desc.substring(0, Math.min(Desc.length(), 25));

                lineText = AppUtils.alignText(ItemCode, 8, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText(desc, 25, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                // String.valueOf on a double always includes a decimal point, so 12 prints as
                // "12.0" in the 6-wide column.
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

            // Totals are doubles, so rows of 1.5 and 2 give "3.5" and whole sums show a trailing
            // ".0".
            lineText += AppUtils.alignText(String.valueOf(totQuantity), 12, 'L');
            lineText += AppUtils.alignText("", 1, 'R');

            lineText += AppUtils.alignText(String.valueOf(totWeight), 10, 'L');

            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = AppUtils.alignText("", 25, 'R');
            lineText += AppUtils.repeatString("-", 30);
            // No newline here; the footer adds two before the signature lines.
            PRINTER_DATA = PRINTER_DATA + lineText;

            // Footer
            PRINTER_DATA += newline + newline;

            lineText = newline;
            // lineText begins with a newline, so one extra blank line comes before the salesman
            // signature line.
            lineText += AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            lineText = AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            lineText = AppUtils.alignText(" ", 100, 'R');
            PRINTER_DATA = PRINTER_DATA + lineText;

        } catch (Exception e) {
            // After logging, the partially built PRINTER_DATA is still returned instead of
            // rethrowing.
            FileLogger.logException("printLoadSheetBody", e, LoadSheetSummaryReport.class.getSimpleName());
        }

        return PRINTER_DATA;
    }

    public String reportWithNewline(ArrayList<HashMap<String, String>> dt) {
        // The result always starts with newline, even when buildReport returned an empty or
        // partial text.
        return newline + buildReport(dt);
    }
}
