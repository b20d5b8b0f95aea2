/*
 * Builds a text warehouse stock report from the static WarehouseStock.stockItems list, where each
 * item is a map of string fields; saveReport writes it to "wareHouseStock.txt". Two layouts exist,
 * chosen by whether the location's license note contains AppConstants.LICENSE_FEATURE: the
 * licensed one uses a 30-wide description column, the other a 41-wide one with different quantity
 * padding. Both sum the displayed quantities into a total printed under the quantity column.
 */
package app.sales.report;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;

import java.util.HashMap;

public class WarehouseStockReport {

    public String buildReport() {
        // The license check runs before the try, so an exception there is neither caught nor
        // logged by this method.
        boolean isLicensed = LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_FEATURE);
        try {
            if (isLicensed) {
                // The licensed layout starts with a blank line.
                String contents = "\r\n" + "WAREHOUSE STOCK REPORT" + "\r\n";

                contents += AppUtils.repeatString("-", 22) + "\r\n";
                contents += AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + "\r\n";
                contents += AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + "\r\n\r\n";
                contents += AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + "\r\n\r\n";
                double total = 0;
                // Heading widths match the data columns: "ITEM" at 8 plus 9 spaces covers the
                // 15-wide code column and its 2-space gap, and "UOM" at 8 plus 4 covers 10 plus 2.
                contents += AppUtils.padString("ITEM", 8, 'R') + AppUtils.repeatSpace(9) + AppUtils.padString("UOM", 8, 'R') + AppUtils.repeatSpace(4)
                        + AppUtils.padString("DESCRIPTION", 30, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("QUANTITY", 8, 'R') + AppUtils.repeatSpace(2)
                        + AppUtils.padString("EXPIRING QTY", 12, 'R') + AppUtils.repeatSpace(2) + "\r\n";
                contents += AppUtils.repeatString("-", 15) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(2)
                        + AppUtils.repeatString("-", 30) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 8) + AppUtils.repeatSpace(2)
                        + AppUtils.repeatString("-", 12) + "\r\n";
                for (int i = 0; i < WarehouseStock.stockItems.size(); i++) {
                    HashMap<String, String> itemDetails = WarehouseStock.stockItems.get(i);
                    String itemCode = itemDetails.get("ItemCode");
                    String itemDesc = itemDetails.get("ItemDescription");
                    String uom = itemDetails.get("UnitsOfMeasure");
                    // Quantities are parsed with parseDoubleSafe and printed with String.valueOf,
                    // so 12 shows as "12.0".
                    double quantity = AppUtils.parseDoubleSafe(itemDetails.get("DisplayQuantity"));
                    double expiringQty = AppUtils.parseDoubleSafe(itemDetails.get("DisplayExpiringQty"));
                    // total sums DisplayQuantity only; expiring quantities are not totalled.
                    total = total + quantity;
                    contents += AppUtils.padString(itemCode, 15, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(uom, 10, 'R') + AppUtils.repeatSpace(2)
                            + AppUtils.padString(itemDesc, 30, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(String.valueOf(quantity), 8, 'L') + AppUtils.repeatSpace(2)
                            + AppUtils.padString(String.valueOf(expiringQty), 12, 'L') + "\r\n";
                }
                contents += AppUtils.repeatSpace(41 + 13) + AppUtils.repeatString("-", 16) + "\r\n";
                // The total's field ends at column 69 (41 + 14 + 14), matching the end of the
                // quantity column (15+2+10+2+30+2+8 = 69).
                contents += AppUtils.repeatSpace(41) + AppUtils.padString("Total Qty", 14, 'R') + AppUtils.padString(String.valueOf(total), 14, 'L') + "\r\n";
                contents += AppUtils.repeatSpace(56 + 8) + AppUtils.repeatString("-", 12);
                return contents;
            } else {
                // The unlicensed layout has no leading blank line and widens the description
                // column to 41.
                String contents = "WAREHOUSE STOCK REPORT" + "\r\n";
                contents += AppUtils.repeatString("-", 22) + "\r\n";
                contents += AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + "\r\n";
                contents += AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + "\r\n\r\n";
                contents += AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + "\r\n\r\n";
                double total = 0;
                contents += AppUtils.padString("ITEM", 8, 'R') + AppUtils.repeatSpace(9) + AppUtils.padString("UOM", 8, 'R') + AppUtils.repeatSpace(4)
                        + AppUtils.padString("DESCRIPTION", 41, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("QUANTITY", 8, 'R') + AppUtils.repeatSpace(2)
                        + AppUtils.padString("EXPIRING QTY", 16, 'R') + AppUtils.repeatSpace(2) + "\r\n";
                contents += AppUtils.repeatString("-", 15) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(2)
                        + AppUtils.repeatString("-", 41) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 8) + AppUtils.repeatSpace(2)
                        + AppUtils.repeatString("-", 12) + "\r\n";
                for (int i = 0; i < WarehouseStock.stockItems.size(); i++) {
                    HashMap<String, String> itemDetails = WarehouseStock.stockItems.get(i);
                    String itemCode = itemDetails.get("ItemCode");
                    String itemDesc = itemDetails.get("ItemDescription");
                    String uom = itemDetails.get("UnitsOfMeasure");
                    double quantity = AppUtils.parseDoubleSafe(itemDetails.get("DisplayQuantity"));
                    double expiringQty = AppUtils.parseDoubleSafe(itemDetails.get("DisplayExpiringQty"));
                    total = total + quantity;
                    // Quantity and expiring quantity are padded with 'R' at width 8 here, unlike
                    // 'L' at widths 8 and 12 in the licensed layout.
                    contents += AppUtils.padString(itemCode, 15, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(uom, 10, 'R') + AppUtils.repeatSpace(2)
                            + AppUtils.padString(itemDesc, 41, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(String.valueOf(quantity), 8, 'R') + AppUtils.repeatSpace(2)
                            + AppUtils.padString(String.valueOf(expiringQty), 8, 'R') + "\r\n";

                }
                contents += AppUtils.repeatSpace(55 + 9) + AppUtils.repeatString("-", 16) + "\r\n";
                // Here the total ends at column 80 (51 + 14 + 15), as does the quantity column
                // (15+2+10+2+41+2+8).
                contents += AppUtils.repeatSpace(50 + 1) + AppUtils.padString("Total Qty", 14, 'R') + AppUtils.padString(String.valueOf(total), 15, 'L') + "\r\n";
                contents += AppUtils.repeatSpace(55 + 9) + AppUtils.repeatString("-", 16);
                return contents;
            }
        } catch (Exception e) {
            // Any exception is logged and null is returned.
            FileLogger.logException("PrintWareHouseBody", e, WarehouseStockReport.class.getSimpleName());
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
            FileLogger.logException("printWareHouseStockDetails", e, WarehouseStockReport.class.getSimpleName());
            return "";
        }
    }
}
