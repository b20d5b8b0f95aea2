/*
 * Renders a load request as fixed-width plain text for the stock items passed in. The text has a
 * document header, one line per positive-quantity item and a value total. buildRequest pulls
 * document, route, vehicle and salesman details from the data classes and pads every column
 * through AppUtils. saveRequest prefixes a blank line and writes the result to
 * LoadRequestDetails.txt. Every line ends with the CRLF held in the newline field.
 */
package app.sales.report;

import app.data.AppStartup;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class LoadRequestPrinter {
    public String newline = "\r\n";

    public final String buildRequest(ArrayList<StockItem> load_request_items) {
        String printString = "";
        //Declare header & Footer
        String strHeader = "";
        // Header, body and footer are built in separate strings so the catch block can still
        // return whatever parts were finished before a failure.
        String strReport = "";
        String strFooter = "";
        try {
            String inventoryPrefix = RtDocumentDb.getInventoryPrefix();
            int inventoryNumber = RtDocumentDb.getInventoryNumber();
            String strDocument = inventoryPrefix + "-" + inventoryNumber;
            String routeDetails = RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName();
            String vehicleDetails = VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle();
            String salesmanDetails = SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName();

            String str_tab = "";
            // labelWidth is the label width; with the 2-wide colon, every header value starts after 13
            // characters. blankLineWidth is the width of the blank line that ends the output.
            int labelWidth = 11;
            int blankLineWidth = 100;
            //Header Information
            strHeader = strHeader + "LOAD REQUEST" + newline;
            strHeader = strHeader + AppUtils.repeatString("-", 24) + newline;
            strHeader = strHeader + AppUtils.alignText("Document  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + strDocument + newline;
            // Uses a 12-hour pattern with an am/pm marker.
            strHeader = strHeader + AppUtils.alignText("Print Date", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newline;
            strHeader = strHeader + AppUtils.alignText("Route     ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(routeDetails, 67, 'R') + newline;
            strHeader = strHeader + AppUtils.alignText("Salesman  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(salesmanDetails, 67, 'R') + newline;
            strHeader = strHeader + AppUtils.alignText("Van Code  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(vehicleDetails, 67, 'R') + newline;

            //Body header
            strHeader = strHeader + AppUtils.alignText("Item", 10, 'R') + AppUtils.alignText(str_tab, 1, 'R')
                    + AppUtils.alignText("Description", 14, 'R') + AppUtils.alignText(str_tab, 1, 'R')
                    + AppUtils.alignText("UOM", 5, 'L') + AppUtils.alignText(str_tab, 1, 'R')
                    + AppUtils.alignText("Qty", 5, 'L') + AppUtils.alignText(str_tab, 1, 'R')
                    + AppUtils.alignText("Price", 7, 'L') + AppUtils.alignText(str_tab, 1, 'R')
                    + AppUtils.alignText("Amt", 9, 'L') + newline;
            // These dash widths repeat the column widths 10, 14, 5, 5, 7 and 9 with five 1-wide
            // separators, giving 55 characters per line. The heading above and each item row use
            // the same widths, so a width change must be made in all three places.
            strHeader = strHeader + AppUtils.repeatString("-", 10) + AppUtils.alignText(str_tab, 1, 'R') + AppUtils.repeatString("-", 14)
                    + AppUtils.alignText(str_tab, 1, 'R') + AppUtils.repeatString("-", 5) + AppUtils.alignText(str_tab, 1, 'R') + AppUtils.repeatString("-", 5)
                    + AppUtils.alignText(str_tab, 1, 'R') + AppUtils.repeatString("-", 7) + AppUtils.alignText(str_tab, 1, 'R') + AppUtils.repeatString("-", 9) + newline;

            //Load Reqeust Body information

            double total = 0;
            // An empty list still prints both headers, a total of zero and the footer.
            for (int i = 0; i < load_request_items.size(); i++) {
                StockItem stockItem = load_request_items.get(i);
                // Items with a zero or negative quantity are neither printed nor added to the
                // total.
                if (stockItem.getQty() > 0) {
                    String item_code = stockItem.getItemCode();
                    String description = stockItem.getDescription();
                    String uom = stockItem.getUom();
                    double qty = stockItem.getQty();
                    double price = stockItem.getPrice();
                    double extension = qty * price;
                    // The cast truncates toward zero, so a quantity of 2.7 prints as 2 while the
                    // extension is still computed with 2.7.
                    String strQty = "" + (int) qty;
                    String strPrice = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), price);
                    String strExtension = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), extension);
                    strReport = strReport + AppUtils.alignText(item_code, 10, 'R') + AppUtils.alignText(str_tab, 1, 'R')
                            + AppUtils.alignText(description, 14, 'R') + AppUtils.alignText(str_tab, 1, 'R')
                            + AppUtils.alignText(uom, 5, 'L') + AppUtils.alignText(str_tab, 1, 'R')
                            + AppUtils.alignText(strQty, 5, 'L') + AppUtils.alignText(str_tab, 1, 'R')
                            + AppUtils.alignText(strPrice, 7, 'L') + AppUtils.alignText(str_tab, 1, 'R')
                            + AppUtils.alignText(strExtension, 9, 'L') + newline;
                    // The total sums the unformatted extensions and is formatted only once, with
                    // the same decimal places, in the footer.
                    total = total + extension;
                }
            }

            //Footer Information
            strFooter = strFooter + AppUtils.alignText("", 18, 'R') + AppUtils.repeatString("-", 37) + newline;
            // The rule above and the double rule below both use 18 blanks plus 37 characters, 55
            // columns like an item row. Here the 28-wide caption plus the 9-wide value puts the
            // total in columns 47 to 55, directly under Amt, since 10+1+14+1+5+1+5+1+7+1 = 46
            // columns come before it.
            strFooter = strFooter + AppUtils.alignText("", 18, 'R') + AppUtils.alignText("Total Request Value", 28, 'R')
                    + AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), total), 9, 'L') + newline;
            strFooter = strFooter + AppUtils.alignText("", 18, 'R') + AppUtils.repeatString("=", 37);

            strFooter = strFooter + newline + newline;
            strFooter = strFooter + newline + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newline + newline;
            strFooter = strFooter + AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newline + newline + newline + newline;

            strFooter = strFooter + AppUtils.alignText(" ", blankLineWidth, 'R') + newline + newline;

            printString = strHeader + strReport + strFooter;
        } catch (Exception ex) {
            // Returns the parts built so far. A failure mid-loop therefore yields the header, the
            // rows already formatted and an empty footer.
            printString = strHeader + strReport + strFooter;
            FileLogger.logException("printLRBody", ex, LoadRequestPrinter.class.getSimpleName());
        }

        return printString;
    }

    public void setRequestTotal(double requestTotal) {
    }

    public String saveRequest(ArrayList<StockItem> load_request_items) {
        // The leading newline is part of both the written file and the returned string.
        String strRecords = newline + buildRequest(load_request_items);
        AppUtils.writeTextFile(strRecords, "LoadRequestDetails.txt");
        return strRecords;
    }

    public void setRequestValue(double requestValue) {
    }

}
