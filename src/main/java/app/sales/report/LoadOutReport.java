/*
 * Formats a load-out sheet as plain text from item rows held as string maps. loadOutBody reads the
 * inventory document prefix and number, the salesman and the route for the header. It then prints
 * each item on two lines: code, load quantity and alternative quantity first, then the
 * description. After the items come the two totals and the salesman and supervisor signature
 * lines. loadOutReport only puts a CRLF in front of that text and returns it, without saving a
 * file.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;

import java.util.ArrayList;
import java.util.HashMap;

import static app.util.AppUtils.*;
import static app.util.FileLogger.logException;

public class LoadOutReport {
    public String newLine = "\r\n";

    /**
     * Each map must hold the keys ItemCode, Desc, LoadQuantity and AlternativeQty. Any exception,
     * such as a missing Desc, is logged, and the text built up to that point is returned, so a
     * caller can receive a cut-off sheet instead of an error.
     */
    public final String loadOutBody(ArrayList<HashMap<String, String>> details) {
        String bodyString = "";
        try {
            String documentPrefixCode = RtDocumentDb.getInventoryPrefix();
            // The load sheet's own number: it was stored before it is printed, so the counter
            // holds it, as the load request reports print it.
            int currentDocumentNo = RtDocumentDb.getInventoryNumber();
            bodyString = "LOAD OUT REPORT" + newLine;
            bodyString += repeatString("-", 30) + newLine;
            bodyString += padString("Print Date", 11, 'R') + padString(":", 2, 'R')
                    + formatCurrentDate("dd/MM/yyyy h:mm a") + newLine;
            bodyString += padString("Salesman  ", 11, 'R') + padString(":", 2, 'R')
                    + padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67,
                    'R') + newLine;
            bodyString += padString("Route     ", 11, 'R') + padString(":", 2, 'R')
                    + padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + newLine;
            bodyString += padString("Document  ", 11, 'R') + padString(":", 2, 'R') + documentPrefixCode + "-"
                    + currentDocumentNo + newLine + newLine;
            bodyString += repeatString("-", 50) + newLine;
            // The heading spans two lines to match each item row, with code, quantity and weight
            // on the first line and the description under them.
            bodyString += padString("Item", 10, 'R') + repeatSpace(2) + padString("Qty", 12, 'L') + repeatSpace(5)
                    + padString("Weight", 10, 'L') + repeatSpace(2) + newLine + padString("Description", 35, 'R') + newLine;
            bodyString += repeatString("-", 50) + newLine;

            double totalQuantity = 0;
            double totalAlternativeQty = 0;

            for (int ii = 0; ii < details.size(); ii++) {
                HashMap<String, String> itemDetails = details.get(ii);
                String item = itemDetails.get("ItemCode");
                String desc = itemDetails.get("Desc");
                double quantity = parseDoubleSafe(itemDetails.get("LoadQuantity"));
                // The alternative quantity fills the Weight column and is totalled apart from the
                // load quantity.
                double alternativeQty = parseDoubleSafe(itemDetails.get("AlternativeQty"));
                totalQuantity += quantity;
                totalAlternativeQty += alternativeQty;

                // Descriptions longer than 40 characters are cut to 40. Shorter ones stay whole,
                // because Math.min picks their own length as the end.
                desc = desc.substring(0, Math.min(desc.length(), 40));

                bodyString += padString(item, 10, 'R') + repeatSpace(2) + padString(String.valueOf(quantity), 12, 'L')
                        + repeatSpace(5) + padString(String.valueOf(alternativeQty), 10, 'L') + newLine
                        + padString(desc, 35, 'R') + newLine;
            }

            bodyString += repeatString("-", 50) + newLine;
            // Totals are raw doubles from String.valueOf: loads of 10 and 2.5 print 12.5, and a
            // whole sum such as 12 prints as 12.0.
            bodyString += padString("Total", 10, 'R') + repeatSpace(2) + padString(String.valueOf(totalQuantity), 12, 'L')
                    + repeatSpace(5) + padString(String.valueOf(totalAlternativeQty), 10, 'L') + newLine;
            bodyString += repeatString("-", 50);
            bodyString += newLine + newLine;

            bodyString += newLine + padString("SalesMan:  ", 11, 'R') + " " + repeatString("_", 25) + newLine + newLine;
            bodyString += padString("Supervisor:", 11, 'R') + " " + repeatString("_", 25) + newLine + newLine;
            bodyString += padString(" ", 100, 'R');
        } catch (Exception e) {
            // The log tag is printLoadSheetBody, not this method's name, which matters when
            // searching the log.
            logException("printLoadSheetBody", e, LoadOutReport.class.getSimpleName());
        }
        return bodyString;
    }

    public String loadOutReport(ArrayList<HashMap<String, String>> details) {
        return newLine + loadOutBody(details);
    }
}
