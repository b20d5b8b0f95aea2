/*
 * Builds a fixed-width plain-text end-of-stock report from rows given as string maps, with one
 * printed row per map. generate calls buildBody, which lays out a header from route and salesman
 * settings, a column table, a quantity total and signature labels. It then writes the text to
 * EndStockBatch.txt and returns that same string.
 */
package app.sales.report;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EndStockBatchReport {

    /**
     * CRLF ends every report line, including the blank lines that separate its sections.
     */
    private final String lineSeparator = "\r\n";

    /**
     * The text is built before it is written, so the saved file and the returned string hold the
     * same content.
     */
    public String generate(ArrayList<HashMap<String, String>> stockItems) {

        String result = "";
        result = buildBody(stockItems);
        AppUtils.writeTextFile(result, "EndStockBatch.txt");
        return result;
    }


    /**
     * Each map is read by the keys ItemCode, ItemDescription, UnitsOfMeasure, BatchNumber and Qty.
     * The Qty string goes through AppUtils.parseDoubleSafe before it is added to the running
     * total.
     */
    public final String buildBody(ArrayList<HashMap<String, String>> stockItems) {
        String text = "";
        HashMap<String, String> stockItem;

        String itemID, description, uom, batchNo;
        double totQty = 0;
        double Qty;

        text += "END STOCK REPORT" + lineSeparator;

        text += AppUtils.repeatString("-", 16) + lineSeparator;
        text += AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;
        text += AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator;
        text += AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineSeparator + lineSeparator;
        // mode 1 shows the expiry date column, otherwise the batch number
        if (LocationConfig.getShiftMode() == 1) {
            // Both header variants use the same widths (17, 30, 6, 12 and 5, with 2-character
            // gaps), so the data rows line up under either one.
            text += AppUtils.alignText("Item", 17, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Description", 30, 'R') + AppUtils.alignText("", 2, 'R') +
                    AppUtils.alignText("UOM", 6, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Expiry Date", 12, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Qty", 5, 'L') + AppUtils.alignText("", 2, 'R') + lineSeparator;
            text += AppUtils.repeatString("-", 17) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 30) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 6) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 12) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 5) + lineSeparator;
        } else {
            text += AppUtils.alignText("Item", 17, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Description", 30, 'R') + AppUtils.alignText("", 2, 'R') +
                    AppUtils.alignText("UOM", 6, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Batch No", 12, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Qty", 5, 'L') + AppUtils.alignText("", 2, 'R') + lineSeparator;
            text += AppUtils.repeatString("-", 17) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 30) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 6) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 12) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 5) + lineSeparator;
        }

        for (int i = 0; i < stockItems.size(); i++) {
            stockItem = stockItems.get(i);
            itemID = stockItem.get("ItemCode");
            description = stockItem.get("ItemDescription");
            uom = stockItem.get("UnitsOfMeasure");
            batchNo = stockItem.get("BatchNumber");
            // The quantity prints in Java's double form, so a value of 3 appears as 3.0 in both
            // the row and the total.
            Qty = AppUtils.parseDoubleSafe(stockItem.get("Qty"));
            totQty += Qty;
            text += (AppUtils.alignText(itemID, 17, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(description, 30, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(uom, 6, 'L') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(batchNo, 12, 'L') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(String.valueOf(Qty), 5, 'L')) + lineSeparator;
        }
        // The Qty column starts at 17+2+30+2+6+2+12+2 = 73. The 59-space indent, the 12-wide label
        // and the 2-space gap put the total at that same column, and the 21-character rules run
        // from 59 to 80.
        text += AppUtils.alignText("", 59, 'R') + AppUtils.repeatString("-", 21) + lineSeparator;
        text += AppUtils.alignText("", 59, 'R') + AppUtils.alignText("" + "Total Qty" + "", 12, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(String.valueOf(totQty), 5, 'L') + lineSeparator;
        text += AppUtils.alignText("", 59, 'R') + AppUtils.repeatString("=", 21);
        text += lineSeparator + lineSeparator;

        // Both signature labels are 11 wide and followed by one space, so the salesman and
        // supervisor lines start their blanks at the same column.
        text += lineSeparator + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator + lineSeparator;
        text += AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator + lineSeparator;
        text += AppUtils.alignText(" ", 100, 'R');

        return text;
    }


}
