/*
 * Builds a fixed-width van stock report whose title depends on reportType, and writes it to
 * VanStock.txt. generate puts a CRLF before the text from buildBody, which holds a header from
 * route and salesman settings, a 67-column item table, a quantity total and underscore signature
 * lines. When the location's license note equals AppConstants.TRUNCATE_DECIMAL_KEY, quantities and
 * the total print without their decimal part. Any exception inside buildBody is logged, and the
 * text built up to that point is returned and written.
 */
package app.sales.report;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class VanStockReport5 {

    public String lineSeparator = "\r\n";

    public String generate(int reportType, ArrayList<StockItem> stockItems) {
        String result = lineSeparator + buildBody(reportType, stockItems);
        AppUtils.writeTextFile(result, "VanStock.txt");
        return result;
    }


    /**
     * reportType values 0 to 3 pick the title. Any other value leaves the title empty, so the
     * report opens with a bare line break.
     */
    public final String buildBody(int reportType, ArrayList<StockItem> stockItems) {
        String text = "";
        try {
            // available holds the running total as text and is overwritten on each row, so after
            // the loop it carries the full total. With an empty list it stays empty, and the total
            // line shows no number.
            String available="",totalQtyStr;
            double totQty=0,qty;
            String headerTitle="";
            if (reportType == 0) headerTitle = "VAN STOCK REPORT";
            else if (reportType == 1) headerTitle = "VAN DAMAGES STOCK REPORT";
            else if (reportType == 2) headerTitle = "VAN SPOILS STOCK REPORT";
            else if (reportType == 3) headerTitle = "VAN GIFT STOCK REPORT";
            text = headerTitle + lineSeparator;
            text += AppUtils.repeatString("-", 46) + lineSeparator;
            text += AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;
            text += AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator;
            text += AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineSeparator + lineSeparator;
            // The header labels, the dash rule and the data rows all use 15 + 2 + 30 + 2 + 6 + 2 +
            // 10 = 67.
            text += AppUtils.alignText("Item", 15, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Description", 30, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("UOM", 6, 'L') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText("Qty", 10, 'L') + AppUtils.alignText("", 1, 'R')  + lineSeparator;
            text +=  AppUtils.repeatString("-", 15) +AppUtils.alignText("", 2, 'R') +  AppUtils.repeatString("-", 30) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 6) + AppUtils.alignText("", 2, 'R') + AppUtils.repeatString("-", 10) + lineSeparator;
            for (int i = 0; i < stockItems.size(); i++) {
                StockItem stockItem = stockItems.get(i);
                String itemID = stockItem.getItemCode();
                String description = stockItem.getDescription();
                String uom = stockItem.getUom();
                qty = stockItem.getQty();
                totQty += qty;
                // The description is cut to 30 characters to fit its column; shorter descriptions
                // pass through unchanged.
                String maxDescription = description.substring(0, Math.min(description.length(), 30));

                // cut off the decimal part of the quantities
                if (LocationConfig.getLicenseNote().equals(AppConstants.TRUNCATE_DECIMAL_KEY)) {
                    totalQtyStr = String.valueOf(qty);
                    available = String.valueOf(totQty);
                    // The value is cut at the first dot without rounding, so 2.75 prints as 2. The
                    // total is summed from the full values: rows of 1.5 and 1.5 print as 1 and 1,
                    // while the total prints as 3.
                    totalQtyStr = totalQtyStr.substring(0, totalQtyStr.indexOf("."));
                    available = available.substring(0, available.indexOf("."));
                } else {
                    totalQtyStr = String.valueOf(qty);
                    available = String.valueOf(totQty);
                }

                text += (AppUtils.alignText(itemID, 15, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(maxDescription, 30, 'R') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(uom, 6, 'L') + AppUtils.alignText("", 2, 'R') + AppUtils.alignText(totalQtyStr, 10, 'L')) +lineSeparator ;
            }

            // The Qty column starts at 15+2+30+2+6+2 = 57. The 42-space indent plus the 15-wide
            // label also reaches 57, so the total sits under the quantities, and the rules span
            // columns 42 to 67.
            text += AppUtils.alignText("", 42, 'R') + AppUtils.repeatString("-", 25) + lineSeparator;
            text += AppUtils.alignText("", 42, 'R') + AppUtils.alignText("" + "Total Qty" + "", 15, 'R') + AppUtils.alignText(available, 10, 'L') + lineSeparator;
            text += AppUtils.alignText("", 42, 'R') + AppUtils.repeatString("=", 25);
            text += lineSeparator + lineSeparator;

            text += lineSeparator + AppUtils.alignText("SalesMan:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineSeparator + lineSeparator;
            text += AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineSeparator + lineSeparator + lineSeparator + lineSeparator;
            text += AppUtils.alignText(" ", 100, 'R') + lineSeparator + lineSeparator;

        } catch (Exception exc) {
            FileLogger.logException("printVanStockBody", exc, VanStockReport5.class.getSimpleName());
        }
        return text;
    }


}
