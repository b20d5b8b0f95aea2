/*
 * Builds a plain-text end-of-stock report from a list of stock items, saves it as a text file and
 * returns it. writeEndStock puts a CRLF in front of the text from endStockBody, passes it to
 * writeTextFile and returns the same string. endStockBody writes a header with the print date,
 * route and salesman, then column headings, one row per item and a closing total of all
 * quantities.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;

import java.util.ArrayList;

import static app.util.AppUtils.*;

public class EndStockReport {

    /**
     * CRLF break placed after every report line, and also at the very start by writeEndStock.
     */
    public String newLine = "\r\n";

    public String writeEndStock(ArrayList<StockItem> endStock) {
        String fileContent = newLine + endStockBody(endStock);
        writeTextFile(fileContent, "EndStockMMIE.txt");
        return fileContent;
    }

    public final String endStockBody(ArrayList<StockItem> endStock) {
        String bodyString = "END STOCK REPORT" + newLine;
        bodyString += "---------------" + newLine;
        bodyString += padString("Print Date", 11, 'R') + padString(":", 2, 'R')
                + formatCurrentDate("dd/MM/yyyy h:mm a") + newLine;
        bodyString += padString("Route     ", 11, 'R') + padString(":", 2, 'R')
                + padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + newLine;
        bodyString += padString("Salesman  ", 11, 'R') + padString(":", 2, 'R')
                + padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(),
                67, 'R') + newLine + newLine;
        bodyString += padString("Item", 8, 'R') + padString("", 19, 'R') + padString("Description", 24, 'R')
                + padString("", 5, 'R') + padString("UOM", 8, 'R') + padString("", 4, 'R') + padString("Qty", 8, 'R')
                + padString("", 2, 'R') + newLine;
        bodyString += repeatString("-", 14) + padString("", 4, 'R') + repeatString("-", 33) + padString("", 3, 'R')
                + repeatString("-", 8) + padString("", 4, 'R') + repeatString("-", 8) + newLine;

        // Every item's quantity is added, including zero or negative ones. An empty list gives a
        // report with headings, no rows and a total of 0.0.
        double totalQuantity = 0;
        for (int ii = 0; ii < endStock.size(); ii++) {
            StockItem itemDetails = endStock.get(ii);
            String item = itemDetails.getItemCode();
            String desc = itemDetails.getDescription();
            String uom = itemDetails.getUom();
            double quantity = itemDetails.getQuantity();
            totalQuantity = totalQuantity + quantity;

            // The quantity goes through String.valueOf, so a whole number prints with a decimal
            // part, for example 5 shows as "5.0".
            bodyString += padString(item, 12, 'R') + padString("", 6, 'R') + padString(desc, 32, 'R')
                    + padString("", 4, 'R') + padString(uom, 8, 'L') + padString("", 4, 'R')
                    + padString(String.valueOf(quantity), 8, 'L') + newLine;
        }
        bodyString += padString("", 58, 'R') + repeatString("-", 16) + newLine;
        // The total is appended as a raw double: items of 2.0, 1.5 and 0.5 print "Total Qty"
        // followed by 4.0.
        bodyString += padString("", 55, 'R') + padString("Total Qty", 14, 'R') + totalQuantity + newLine;
        // The closing rule has no line break after it, so the report ends on this line.
        bodyString += padString("", 58, 'R') + repeatString("-", 16);
        return bodyString;
    }
}
