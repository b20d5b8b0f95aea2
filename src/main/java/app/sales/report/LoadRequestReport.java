/*
 * Builds a printable text load request from a list of stock items, totals the value of the
 * requested lines, and writes the result to a text file. Header fields come from static route,
 * salesman, vehicle and document-number lookups. loadLimit and currentLoad are read when the body
 * is built, so they should be set first; left unset, both are 0. saveLoadRequest is the entry
 * point: it adds a leading line break, calls printLRBody and saves the text.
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

public class LoadRequestReport {
    public double loadLimit, currentLoad;
    public String lineEnd = "\r\n";

    public double getCurrentLoad() {
        return currentLoad;
    }

    /**
     * Builds the report as one string with CRLF line endings. Any exception is logged and the text
     * built so far is returned, so a mid-way failure yields a cut-short report rather than an
     * error.
     */
    public final String printLRBody(ArrayList<StockItem> stockList) {
        String strLoadRequest = "";
        try {
            String invPrefix = RtDocumentDb.getInventoryPrefix();
            int invNumber = RtDocumentDb.getInventoryNumber();
            strLoadRequest = "LOAD REQUEST" + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 24) + lineEnd;

            strLoadRequest = strLoadRequest + AppUtils.alignText("Document  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + invPrefix + "-" + invNumber + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Van Code  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 67, 'R') + lineEnd;
            // ^^^ marks where the overflow warning goes. It is replaced only at the end, once the
            // total is known.
            strLoadRequest = strLoadRequest + "^^^" + lineEnd;
            // Load Limit Exceeded Warning
            String overFlowReplace = AppUtils.repeatString("*", 12) + lineEnd;
            // ### inside the warning is a second placeholder for the overflow amount, filled in
            // after the warning block has been spliced into the report.
            overFlowReplace = overFlowReplace + AppUtils.alignText("WARNING", 11, 'R') + AppUtils.alignText(":", 2, 'R') + "LOAD LIMIT EXCEEDED" + " BY " + "###" + lineEnd;
            overFlowReplace = overFlowReplace + AppUtils.repeatString("*", 12) + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 51) + lineEnd;

            // Each item prints on two lines, code and description and then UOM, quantity, price
            // and amount, under matching two-line headings.
            strLoadRequest = strLoadRequest + AppUtils.alignText("Item", 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText("Description", 25, 'R') + lineEnd +
                    AppUtils.alignText("UOM", 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText("Qty", 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText("Price", 10, 'R') + AppUtils.repeatSpace(6) + AppUtils.alignText("Amt", 10, 'R') + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 51) + lineEnd;

            double dblTotalAmount = 0;
            for(int i = 0; i < stockList.size(); i++) {
                StockItem stockItem = stockList.get(i);
                double qty = stockItem.getQty();
                // Items with zero or negative quantity are left out of both the printed lines and
                // the total.
                if (qty > 0) {
                    String itemCode = stockItem.getItemCode();
                    String itemName = stockItem.getDescription();
                    String uom = stockItem.getUom();
                    double dblPrice = stockItem.getPrice();
                    // Amount is quantity times price; for example 3 × 2.50 = 7.50. The printed
                    // quantity is cast to int, so 2.7 prints as 2 while the amount still uses 2.7.
                    double dblAmount = qty * dblPrice;
                    strLoadRequest = strLoadRequest + AppUtils.alignText(itemCode, 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText(itemName, 25, 'R') + lineEnd +
                            AppUtils.alignText(uom, 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText(String.valueOf((int)qty), 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), dblPrice), 10, 'R') + AppUtils.repeatSpace(6) + AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), dblAmount), 10, 'R') + lineEnd;
                    dblTotalAmount = dblTotalAmount + dblAmount;
                }
            }
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 51) + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Total Request Value", 40, 'R') + AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), dblTotalAmount), 10, 'R') + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 51);
            // Check Load Limit Exceeded and returns Warning message
            double loadDiff = getLoadLimit() + dblTotalAmount - getCurrentLoad();
            // Example: limit 1000, total 300 and current load 1200 give 1000 + 300 − 1200 = 100,
            // which is above 0, so the warning appears with 100 in place of ###. A result of 0 or
            // less replaces ^^^ with three spaces.
            if(loadDiff > 0) {
                // The warning block goes in before ### is replaced because ### exists only inside
                // that block. The amount is recomputed with the same expression as loadDiff.
                strLoadRequest = strLoadRequest.replace("^^^", overFlowReplace);
                overFlowReplace = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), getLoadLimit() + dblTotalAmount - getCurrentLoad());
                strLoadRequest = strLoadRequest.replace("###", overFlowReplace);
            }
            else {
                strLoadRequest = strLoadRequest.replace("^^^", "   ");
            }
            strLoadRequest = strLoadRequest + lineEnd + lineEnd;
            // Signature lines for salesman and supervisor, then a 100-wide blank line, close the
            // page.
            strLoadRequest = strLoadRequest + lineEnd + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineEnd + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineEnd + lineEnd + lineEnd + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText(" ", 100, 'R') + lineEnd + lineEnd;
        }
        catch (Exception ex) {
            FileLogger.logException("printLRBody", ex, LoadRequestReport.class.getSimpleName());
        }
        return strLoadRequest;
    }

    public void setCurrentLoad(double currentLoad) {
        this.currentLoad = currentLoad;
    }

    public double getLoadLimit() {
        return loadLimit;
    }

    /**
     * Returns the same text written to LoadRequestDetails.txt, including the extra leading line
     * break.
     */
    public String saveLoadRequest(ArrayList<StockItem> stockList) {
        String strLoadRequest = lineEnd + printLRBody(stockList);
        AppUtils.writeTextFile(strLoadRequest,"LoadRequestDetails.txt");
        return strLoadRequest;
    }

    public void setLoadLimit(double loadLimit) {
        this.loadLimit = loadLimit;
    }
}
