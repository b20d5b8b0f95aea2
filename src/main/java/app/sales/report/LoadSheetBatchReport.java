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

    public String newline = "\r\n";

    /**
     * Builds the batch load-out sheet from rows keyed ItemCode, ItemDescription, UnitsOfMeasure
     * and LoadQuantity. Errors are logged, and the partial text is returned.
     */
    public final String buildReport(ArrayList<HashMap<String, String>> dt) {

        String InvPrefix = "";
        int InvNumber = 0;

        String PRINTER_DATA = "";

        double totQuantity = 0.00;

        try {

            InvPrefix = RtDocumentDb.getInventoryPrefix();
            // Unlike the other two load sheets, this shows the stored inventory number as is,
            // without adding one.
            InvNumber = RtDocumentDb.getInventoryNumber();

            // Header
            PRINTER_DATA = "LOAD OUT REPORT" + newline;
            PRINTER_DATA = PRINTER_DATA + AppUtils.repeatString("-", 30) + newline;

            String tempData = "Print Date";
            tempData = AppUtils.alignText(tempData, 11, 'R');
            tempData += AppUtils.alignText(":", 2, 'R');
            tempData += AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
            PRINTER_DATA = PRINTER_DATA + tempData + newline;

            tempData = "Salesman  ";
            tempData = AppUtils.alignText(tempData, 11, 'R');
            tempData += AppUtils.alignText(":", 2, 'R');
            tempData += AppUtils.alignText(
                    SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(),
                    67,
                    'R');
            PRINTER_DATA = PRINTER_DATA + tempData + newline;

            tempData = "Route     ";
            tempData = AppUtils.alignText(tempData, 11, 'R');
            tempData += AppUtils.alignText(":", 2, 'R');
            tempData += AppUtils.alignText(
                    RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(),
                    67,
                    'R');
            PRINTER_DATA = PRINTER_DATA + tempData + newline;

            tempData = "Document  ";
            tempData = AppUtils.alignText(tempData, 11, 'R');
            tempData += AppUtils.alignText(":", 2, 'R');
            tempData += InvPrefix + "-" + InvNumber;
            PRINTER_DATA = PRINTER_DATA + tempData + newline + newline;

            // Columns header
            if (LocationConfig.getShiftMode() == 1) {
                tempData = "Item";
                tempData = AppUtils.alignText(tempData, 17, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText("Description", 30, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText("UOM", 6, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText("Qty", 5, 'L');
                tempData += AppUtils.alignText("", 2, 'R');

            } else {
                tempData = "Item";
                tempData = AppUtils.alignText(tempData, 17, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText("Description", 30, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText("UOM", 6, 'R');
                // The gap after UOM is 1 in this branch and 2 in the other.
                tempData += AppUtils.alignText("", 1, 'R');

                tempData += AppUtils.alignText("Batch No", 12, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText("Qty", 5, 'L');
                tempData += AppUtils.alignText("", 2, 'R');
            }

            PRINTER_DATA = PRINTER_DATA + tempData + newline;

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

                // Only quantity is totalled in this report.
                totQuantity += quantity;

                // Unlike the other load sheets, the description goes uncut into the 30-character
                // column.
                String desc = ItemDescription;

                tempData = AppUtils.alignText(ItemCode, 17, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText(desc, 30, 'R');
                tempData += AppUtils.alignText("", 2, 'R');

                tempData += AppUtils.alignText(UnitsOfMeasure, 6, 'R');
                if (LocationConfig.getShiftMode() == 1) {
                    tempData += AppUtils.alignText("", 2, 'R');
                } else {
                    tempData += AppUtils.alignText("", 1, 'R');
                    tempData += AppUtils.alignText(BatchNumber, 12, 'R');
                    tempData += AppUtils.alignText("", 2, 'R');
                }

                // Quantity prints in Java double form, e.g. 3 prints as "3.0" in a 5-wide column.
                tempData += AppUtils.alignText(String.valueOf(quantity), 5, 'L');


                PRINTER_DATA = PRINTER_DATA + tempData + newline;
            }

            // Total row
            tempData = AppUtils.alignText("", 43, 'R');
            tempData += AppUtils.repeatString("-", 21);
            PRINTER_DATA = PRINTER_DATA + tempData + newline;

            tempData = AppUtils.alignText("", 43, 'R');
            // The 12-wide Total label plus a 2-space gap puts the total quantity at column 58.
            tempData += AppUtils.alignText("Total", 12, 'R');
            tempData += AppUtils.alignText("", 2, 'R');

            tempData += AppUtils.alignText(String.valueOf(totQuantity), 5, 'L');

            PRINTER_DATA = PRINTER_DATA + tempData + newline;

            tempData = AppUtils.alignText("", 43, 'R');
            tempData += AppUtils.repeatString("-", 21);
            PRINTER_DATA = PRINTER_DATA + tempData;

            // Footer
            PRINTER_DATA += newline + newline;

            // The leading CRLF gives three line breaks before the salesman signature line.
            tempData = newline;
            tempData += AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + tempData + newline + newline;

            tempData = AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25);
            PRINTER_DATA = PRINTER_DATA + tempData + newline + newline;

            // Ends the text with a line of 100 spaces and no trailing CRLF.
            tempData = AppUtils.alignText(" ", 100, 'R');
            PRINTER_DATA = PRINTER_DATA + tempData;

        } catch (Exception e) {
            FileLogger.logException("printLoadSheetBatchBody", e, LoadSheetBatchReport.class.getSimpleName());
        }

        return PRINTER_DATA;
    }

    /**
     * Puts one CRLF before the report text.
     */
    public String reportWithNewline(ArrayList<HashMap<String, String>> dt) {
        return newline + buildReport(dt);
    }
}
