/*
 * Builds the plain-text load out report with batch numbers as one string for printing. It reads
 * the inventory prefix and number from RtDocumentDb, the salesman and route from their stores, and
 * the shift mode from LocationConfig. It then appends a header, a column heading, one line per row
 * map and a quantity total, followed by signature lines. Shift mode 1 leaves out the batch-number
 * column, while any other value adds it. On any exception the text built so far is returned after
 * logging, and reportWithNewline only prefixes a line break.
 */
package app.sales.report;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LoadSheetBatchReport
 *
 * Purpose:
 * - Load sheet batch report data generation.
 */
public class LoadSheetBatchReport {

    /**
     * Public and mutable; every line break in the next build, and the one reportWithNewline
     * prepends, uses this value, which is CRLF by default.
     */
    public String newline = "\r\n";

    public final String buildReport(ArrayList<HashMap<String, String>> dt) {

        String InvPrefix = "";
        int InvNumber = 0;

        String PRINTER_DATA = "";

        // Running sum of LoadQuantity over all rows, printed on the Total line; an empty list
        // leaves it at 0.0.
        double totQuantity = 0.00;

        try {

            InvPrefix = RtDocumentDb.getInventoryPrefix();
            InvNumber = RtDocumentDb.getInventoryNumber();

            // Header
            PRINTER_DATA = "LOAD OUT REPORT" + newline;
            PRINTER_DATA = PRINTER_DATA + AppUtils.repeatString("-", 30) + newline;

            // Each header line is a label at width 11 and a colon at width 2, followed by the
            // value; the salesman and route values are passed at width 67.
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
            // Prefix and number are joined by a hyphen, so prefix LS with number 12 prints LS-12,
            // followed by a blank line.
            lineText += InvPrefix + "-" + InvNumber;
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            // Columns header
            if (LocationConfig.getShiftMode() == 1) {
                lineText = "Item";
                lineText = AppUtils.alignText(lineText, 17, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText("Description", 30, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText("UOM", 6, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText("Qty", 5, 'L');
                lineText += AppUtils.alignText("", 2, 'R');

            } else {
                lineText = "Item";
                lineText = AppUtils.alignText(lineText, 17, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText("Description", 30, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText("UOM", 6, 'R');
                lineText += AppUtils.alignText("", 1, 'R');

                // Outside mode 1, a 12-wide Batch No column follows UOM after a 1-wide gap, in
                // place of the 2-wide gap used in mode 1.
                lineText += AppUtils.alignText("Batch No", 12, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText("Qty", 5, 'L');
                lineText += AppUtils.alignText("", 2, 'R');
            }

            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            PRINTER_DATA = PRINTER_DATA
                    + AppUtils.repeatString("-", 17) + AppUtils.alignText("", 2, 'R')
                    + AppUtils.repeatString("-", 30) + AppUtils.alignText("", 2, 'R')
                    + AppUtils.repeatString("-", 5) + AppUtils.alignText("", 2, 'R')
                    + AppUtils.repeatString("-", 8) + newline;

            // Rows
            for (int i = 0; i < dt.size(); i++) {

                HashMap<String, String> row = dt.get(i);

                String ItemCode = row.get("ItemCode");
                String ItemDescription = row.get("ItemDescription");
                String UnitsOfMeasure = row.get("UnitsOfMeasure");

                double quantity = AppUtils.parseDoubleSafe(row.get("LoadQuantity"));
                double weight = AppUtils.parseDoubleSafe(row.get("AlternativeQty"));
                String BatchNumber = row.get("BatchNumber");

                // Only the quantity is totalled; there is no weight total on this sheet.
                totQuantity += quantity;

                String desc = ItemDescription;

                lineText = AppUtils.alignText(ItemCode, 17, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText(desc, 30, 'R');
                lineText += AppUtils.alignText("", 2, 'R');

                lineText += AppUtils.alignText(UnitsOfMeasure, 6, 'R');
                // Repeats the heading's branch so each row has the same column sequence as the
                // heading for the current shift mode.
                if (LocationConfig.getShiftMode() == 1) {
                    lineText += AppUtils.alignText("", 2, 'R');
                } else {
                    lineText += AppUtils.alignText("", 1, 'R');
                    lineText += AppUtils.alignText(BatchNumber, 12, 'R');
                    lineText += AppUtils.alignText("", 2, 'R');
                }

                // String.valueOf on a double always includes a decimal point, so a quantity of 3
                // prints as "3.0" in the 5-wide column.
                lineText += AppUtils.alignText(String.valueOf(quantity), 5, 'L');


                PRINTER_DATA = PRINTER_DATA + lineText + newline;
            }

            // Total row
            lineText = AppUtils.alignText("", 43, 'R');
            lineText += AppUtils.repeatString("-", 21);
            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = AppUtils.alignText("", 43, 'R');
            lineText += AppUtils.alignText("Total", 12, 'R');
            lineText += AppUtils.alignText("", 2, 'R');

            // The sum is a double, so rows of 2 and 3.5 print as "5.5", and whole totals print as,
            // for example, "5.0".
            lineText += AppUtils.alignText(String.valueOf(totQuantity), 5, 'L');

            PRINTER_DATA = PRINTER_DATA + lineText + newline;

            lineText = AppUtils.alignText("", 43, 'R');
            lineText += AppUtils.repeatString("-", 21);
            // No newline is added here; the footer begins by appending two.
            PRINTER_DATA = PRINTER_DATA + lineText;

            // Footer
            PRINTER_DATA += newline + newline;

            lineText = newline;
            // lineText starts with a newline, so one more blank line comes before the salesman and
            // supervisor signature lines.
            lineText += AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            lineText = AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + lineText + newline + newline;

            lineText = AppUtils.alignText(" ", 100, 'R');
            // The last line has no trailing break; reportWithNewline adds a break only at the
            // front.
            PRINTER_DATA = PRINTER_DATA + lineText;

        } catch (Exception e) {
            // Swallows the failure; the caller gets whatever PRINTER_DATA held when the exception
            // was thrown, which may be empty.
            FileLogger.logException("printLoadSheetBatchBody", e, LoadSheetBatchReport.class.getSimpleName());
        }

        return PRINTER_DATA;
    }

    public String reportWithNewline(ArrayList<HashMap<String, String>> dt) {
        // The result always starts with newline, even when buildReport returned an empty or
        // partial text.
        return newline + buildReport(dt);
    }
}
