/*
 * Builds a plain-text load request for a list of stock items and writes it to
 * LoadRequestLRBatch.txt. exportLoadRequestBatch calls buildBatchText, saves the text and returns
 * it. buildBatchText writes a header from the current document prefix and number, route, salesman
 * and van, then one row per item with positive quantity, then a request total. Set the credit
 * limit and outstanding balance before building, because they decide whether a warning block is
 * inserted.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.util.AppUtils;
import app.util.FileLogger;
import app.model.StockItem;

import java.util.ArrayList;

public class LoadRequestBatchReport {
    /**
     * Both default to 0.0, so if neither is set, any request with a positive total shows the
     * load-limit warning.
     */
    public double creditLimit, outstandingBalance;

    public double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public double getOutstandingBalance() {
        return outstandingBalance;
    }

    public void setOutstandingBalance(double outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    /**
     * Any exception while building or saving is logged and an empty string is returned, even if
     * the text was already built.
     */
    public String exportLoadRequestBatch(ArrayList<StockItem> items) {
        String outp = "";
        try {
            outp = buildBatchText(items);
            AppUtils.saveToFile(outp, "LoadRequestLRBatch.txt");
        }
        catch (Exception e)
        { FileLogger.logException("printLRDetailsBatch", e, LoadRequestBatchReport.class.getSimpleName()); outp = "";}

        return outp;
    }

    /**
     * Exceptions are logged and not rethrown, so the caller gets whatever text was built before
     * the failure. For a null list, that is the header and column titles with the ^^^ marker still
     * in place.
     */
    public String buildBatchText(ArrayList<StockItem> items ) {
        String oData = "";
        try {
            String docType = RtDocumentDb.getInventoryPrefix();
            int docSequence = RtDocumentDb.getInventoryNumber();
            oData = "LOAD REQUEST" + "\r\n";
            oData = oData + AppUtils.repeatText("-", 24) + "\r\n";
            oData = oData + AppUtils.padText("Document", 11, 'R') + AppUtils.padText(":", 2, 'R') + docType + AppUtils.filler(1)  + docSequence + "\r\n";
            oData = oData + AppUtils.padText("Print Date", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a")  + "\r\n";
            oData = oData + AppUtils.padText("Route", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.padText(RouteSettings.getRouteCode() + "_" + RouteSettings.getRouteName(), 67, 'R') + "\r\n";
            oData = oData + AppUtils.padText("Salesman  ", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.padText(SalesmanRepository.getSalesmanCode() + "_" + SalesmanRepository.getSalesmanName(), 67, 'R')  + "\r\n";
            oData = oData + AppUtils.padText("Van Code  ", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.padText(VehicleDetails.getVanCode() + "_" + VehicleDetails.getVanName(), 67, 'R') + "\r\n\r\n";

            // The warning block is twelve asterisks, a WARNING line whose ### stands for the
            // excess amount, and twelve more asterisks.
            String sLine1 = AppUtils.repeatText("*", 12) + "\r\n";
            String sLine2 = sLine1 + AppUtils.padText("WARNING", 11, 'R') + AppUtils.padText(":", 2, 'R') + "LOAD LIMIT EXCEEDED BY ###\r\n";
            String sLine = sLine2 + AppUtils.repeatText("*", 12) + "\r\n";
            // The excess is known only after the item loop, so this marker keeps the warning's
            // place and is replaced at the end.
            oData = oData + "^^^\r\n";

            // Line items
            oData = oData + AppUtils.padText("Item", 10, 'R') + AppUtils.padText("", 2, 'R') + AppUtils.padText("Description", 30, 'R') + AppUtils.padText("", 2, 'R') + AppUtils.padText("UOM", 6, 'R') + AppUtils.padText("", 5, 'R') + AppUtils.padText("Qty", 6, 'R') + "\r\n";
            oData = oData + AppUtils.repeatText("-", 10) + AppUtils.padText("", 2, 'R') + AppUtils.repeatText("-", 30) + AppUtils.padText("", 2, 'R') + AppUtils.repeatText("-", 6) + AppUtils.padText("", 2, 'R') + AppUtils.repeatText("-", 6) + "\r\n";
            double lineTotal;
            double lineAmount = 0.0;
            for (int i = 0; i < items.size(); i++) {
                StockItem lr = items.get(i);
                // Items with zero or negative quantity are left out of both the printed rows and
                // the total.
                if ((lr.getQuantity() > 0)) {
                    lineTotal = lr.getQuantity() * lr.getPrice();
                    oData = oData +
                            AppUtils.padText(lr.getItemCode(), 10, 'R') + AppUtils.padText("", 2, 'R') +
                            AppUtils.padText(lr.getDescription(), 30, 'R') + AppUtils.padText("", 2, 'R') +
                            AppUtils.padText(lr.getUom(), 6, 'R') + AppUtils.padText("", 2, 'R') +
                            AppUtils.padText(String.valueOf(lr.getQuantity()), 6, 'L') + "\r\n";

                    // lineTotal is quantity times price; for example, 4 units at 2.5 add 10.0 to
                    // the total.
                    lineAmount += lineTotal;
                }
            }
            oData = oData + AppUtils.padText("", 10, 'R') + AppUtils.repeatText("-", 49) + "\r\n";
            // The total goes through String.valueOf, so it prints in Java's default double form,
            // such as 10.0, not with fixed decimals.
            oData = oData + AppUtils.padText("", 30, 'R') + AppUtils.padText("Total Request Value", 20, 'R') + AppUtils.padText(String.valueOf(lineAmount), 7, 'L') + "\r\n";
            oData = oData + AppUtils.padText("", 10, 'R') + AppUtils.repeatText("=", 49);
            // Excess is the total plus the outstanding balance minus the credit limit. For
            // example, a total of 900, a balance of 300 and a limit of 1000 give 200, so the text
            // reads LOAD LIMIT EXCEEDED BY 200.0. An excess of exactly zero counts as within the
            // limit.
            if ((lineAmount+getOutstandingBalance())-getCreditLimit() > 0) {
                oData = oData.replace("^^^", sLine);
                oData = oData.replace("###", String.valueOf((lineAmount+getOutstandingBalance())-getCreditLimit()));
            } else {
                // Within the limit, the marker becomes AppUtils.filler(2), so no warning lines
                // appear.
                oData = oData.replace("^^^", AppUtils.filler(2));
            }

            // signature fields
            oData = oData + "\r\n\r\n";
            oData = oData + "\r\n" + AppUtils.padText("SalesMan:", 11, 'R') + " " + AppUtils.repeatText("_", 25) + "\r\n\r\n";
            oData = oData + AppUtils.padText("Supervisor:", 11, 'R') + " " + AppUtils.repeatText("_", 25) + "\r\n\r\n";
            oData = oData + AppUtils.padText(" ", 100, 'R') + "\r\n";
        }
        catch (Exception e) {FileLogger.logException("printLRDetailsBody", e, LoadRequestBatchReport.class.getSimpleName());}
        return oData;
    }
}
