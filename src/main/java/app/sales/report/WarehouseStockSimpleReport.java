/*
 * Builds a narrow text version of the warehouse stock report from WarehouseStock.stockItems, 51
 * characters between rules, with two lines per item: code and description, then UOM, quantity and
 * expiring quantity. saveReport writes it to "wareHouseStock.txt", the same file name
 * WarehouseStockReport uses, and returns the text.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;

import java.util.HashMap;

public class WarehouseStockSimpleReport {

    public String buildReport() {
        try {
            // Two blank lines come before the title.
            String contents = "\r\n";
            contents += "\r\n" + "WAREHOUSE STOCK REPORT" + "\r\n";

            contents += AppUtils.repeatString("-", 22) + "\r\n";
            contents += AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + "\r\n";
            // Route and salesman values get a 15-wide field here instead of 67.
            contents += AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 15, 'R') + "\r\n\r\n";
            contents += AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 15, 'R') + "\r\n";
            contents += AppUtils.repeatString("-", 51) + "\r\n";
            contents += AppUtils.padString("ITEM", 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("DESCRIPTION", 41, 'R') + AppUtils.repeatSpace(2) + "\r\n";
            contents += AppUtils.padString("UOM", 10, 'R') + AppUtils.repeatSpace(4) + AppUtils.padString("QUANTITY", 10, 'L') + AppUtils.repeatSpace(5)
                    + AppUtils.padString("EXPIRING QTY", 12, 'L') + AppUtils.repeatSpace(2) + "\r\n";

            contents += AppUtils.repeatString("-", 51) + "\r\n";

            double total = 0;
            // total sums each item's DisplayQuantity, parsed by parseDoubleSafe and printed via
            // String.valueOf, e.g. "5.0".
            for (int i = 0; i < WarehouseStock.stockItems.size(); i++) {
                HashMap<String, String> itemDetails = WarehouseStock.stockItems.get(i);
                String itemCode = itemDetails.get("ItemCode");
                String itemDesc = itemDetails.get("ItemDescription");
                String uom = itemDetails.get("UnitsOfMeasure");
                double quantity = AppUtils.parseDoubleSafe(itemDetails.get("DisplayQuantity"));
                double expiringQty = AppUtils.parseDoubleSafe(itemDetails.get("DisplayExpiringQty"));
                total += quantity;
                // The first item line holds the code in 10, one space, then the description in 41.
                contents += AppUtils.padString(itemCode, 10, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(itemDesc, 41, 'R') + AppUtils.repeatSpace(2) + "\r\n";
                contents += AppUtils.padString(uom, 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(String.valueOf(quantity), 10, 'L') + AppUtils.repeatSpace(5)
                        + AppUtils.padString(String.valueOf(expiringQty), 12, 'L') + "\r\n";
            }
            contents += AppUtils.repeatString("-", 51) + "\r\n";
            // The total label takes 12 and its value 10, followed by a closing rule and a blank
            // line.
            contents += AppUtils.padString("Total Qty", 12, 'R') + AppUtils.padString(String.valueOf(total), 10, 'L') + "\r\n";
            contents += AppUtils.repeatString("-", 51) + "\r\n\r\n";
            return contents;
        } catch (Exception e) {
            // Any exception is logged and null is returned.
            FileLogger.logException("PrintWareHouseBody", e, WarehouseStockSimpleReport.class.getSimpleName());
            return null;
        }
    }

    /**
     * Returns the written text, or "" if building or writing throws.
     */
    public String saveReport() {
        try {
            String contents = buildReport();
            AppUtils.writeTextFile(contents, "wareHouseStock.txt");
            return contents;
        } catch (Exception e) {
            FileLogger.logException("printWareHouseStockDetails", e, WarehouseStockSimpleReport.class.getSimpleName());
            return "";
        }
    }
}
