/*
 * Builds a plain-text physical inventory check report and saves it as inventoryCheck.txt.
 * exportInventoryCheck puts one line separator in front of the text from buildInventoryCheck,
 * writes it to the file and returns the same string. buildInventoryCheck fills the header from
 * static route, salesman and vehicle accessors. It then lists each item and adds up the physical
 * quantities for the total line.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.util.AppUtils;

import app.sales.report.PhysicalInventoryUpdater.PhysicalStockItem;

import java.util.ArrayList;

public class InventoryCheckPrinter {


    /**
     * Every line break in the report uses this CRLF value. The field is public and not final, so
     * changing it before a build changes every separator, including the leading one added on
     * export.
     */
    public String lineSeparator = "\r\n";

    public String exportInventoryCheck(ArrayList<PhysicalStockItem> physicalStockItems)
    {

        // The extra leading separator goes into both the saved file and the returned string, so
        // callers get exactly what was written.
        String inventoryCheckBodyData  = lineSeparator + buildInventoryCheck(physicalStockItems);
        AppUtils.writeTextFile(inventoryCheckBodyData, "inventoryCheck.txt");
        return inventoryCheckBodyData;

    }

    public final String buildInventoryCheck(ArrayList<PhysicalStockItem> physicalStockItems) {

        StringBuilder inventoryCheckBuilder = new StringBuilder();
        inventoryCheckBuilder.append("PHYSICAL INVENTORY CHECK" + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.repeatString("-", 48) + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText("Print Date",11, 'R') + AppUtils.alignText(":",2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") +   lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText("Route     ",11, 'R') + AppUtils.alignText(":",2, 'R') + RouteSettings.getRouteCode()+" - "+RouteSettings.getRouteName() + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText("Salesman  ",11, 'R') + AppUtils.alignText(":",2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId()+" - "+SalesmanRepository.getLocalizedSalesmanName(),67, 'R') + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText("Van Code  ",11, 'R') + AppUtils.alignText(":",2, 'R') +VehicleDetails.getVehicleCode()+" - "+VehicleDetails.getVehicleTitle()+ lineSeparator+ lineSeparator);


        // The header widths 8+4+40+4+10 add up to 66, the same as the 38 blanks plus 28 dashes
        // used by the rules under the item lines.
        inventoryCheckBuilder.append(AppUtils.alignText("Item",8, 'R') + AppUtils.alignText("",4,'R')  + AppUtils.alignText("Description", 40, 'R')+ AppUtils.alignText("",4,'R')  + AppUtils.alignText("Qty",10, 'L') + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.repeatString("-", 8) + AppUtils.alignText("",4,'R')  + AppUtils.repeatString("-", 40) + AppUtils.alignText("",4,'R')  + AppUtils.repeatString("-",10) + lineSeparator);

        int i;
        double itemGroupTotal = 0;
        PhysicalStockItem lineItem;
        String itemCode;
        String itemDesc;
        double physicalItemQty;

        for (i = 0; i < physicalStockItems.size(); i++)
        {
            lineItem = physicalStockItems.get(i);

            itemCode  = lineItem.getItemCode();
            itemDesc  = lineItem.getDescription();
            physicalItemQty = lineItem.getPhysicalQty();

            // Quantities are summed as doubles with no rounding. An empty list leaves the total at
            // 0, so only the header, the rules and a Total Qty of 0.0 are printed.
            itemGroupTotal += physicalItemQty;

            inventoryCheckBuilder.append(AppUtils.alignText(itemCode, 8, 'R') + AppUtils.alignText("",4,'R')  + AppUtils.alignText(itemDesc, 40, 'R')+ AppUtils.alignText("",4,'R')  + AppUtils.alignText(String.valueOf(physicalItemQty),10, 'L') + lineSeparator);

        }

        inventoryCheckBuilder.append(AppUtils.alignText("",38, 'R') + AppUtils.repeatString("-", 28)
                + lineSeparator);

        // The total is printed through String.valueOf, so a sum of 12 shows as 12.0. The widths
        // 52+9+5 also add up to 66, matching the rules above and below.
        inventoryCheckBuilder.append(AppUtils.alignText("",52, 'R') + AppUtils.alignText("Total Qty",9, 'R') + AppUtils.alignText(String.valueOf(itemGroupTotal),5, 'L') + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText("",38, 'R') + AppUtils.repeatString("=", 28));

        inventoryCheckBuilder.append(lineSeparator + lineSeparator);

        inventoryCheckBuilder.append(lineSeparator + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator + lineSeparator);
        inventoryCheckBuilder.append(AppUtils.alignText(" ", 100, 'R'));
        return inventoryCheckBuilder.toString();
    }
}
