/*
 * Builds a load request report with item, description, unit, quantity, price and amount columns,
 * and saves it to LoadRequestDetails.txt. saveLoadRequest calls buildLoadRequest, puts one line
 * separator in front, writes the file and returns the text. The header takes the document prefix
 * and number, route, salesman and van from shared data classes. Amounts use the decimal places
 * from AppStartup. Set creditLimit and outstandingBalance before building, because they decide
 * whether a load-limit warning goes above the item table.
 */
package app.sales.report;

import app.data.AppStartup;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.util.AppUtils;
import app.util.FileLogger;
import app.model.StockItem;

import java.util.ArrayList;

public class LoadRequestReport4 {

    /**
     * Both default to 0.0, so if they are left unset, any request with a positive total shows the
     * warning.
     */
    public double creditLimit, outstandingBalance;
    /**
     * Every line break in the report uses this value, and so does the prefix that saveLoadRequest
     * adds. Changing it changes all of them.
     */
    public String lineSeparator = "\r\n";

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

    // Builds the load request text and saves it to LoadRequestDetails.txt
    public String saveLoadRequest(ArrayList<StockItem> items) {
        // buildLoadRequest wraps any failure in a RuntimeException, so on error nothing is saved
        // and the exception reaches the caller.
        String outp = lineSeparator + buildLoadRequest(items);
        AppUtils.saveToFile(outp, "LoadRequestDetails.txt");
        return outp;
    }

    /**
     * Columns are 8, 16, 5, 5, 7 and 9 characters wide, with single spaces between them. The
     * header, the dash row and every item row must use the same widths, or the table stops lining
     * up.
     */
    public final String buildLoadRequest(ArrayList<StockItem> items) {
        String oData = "";
        try {
            // Document number string

            String docType = RtDocumentDb.getInventoryPrefix();
            int docSequence = RtDocumentDb.getInventoryNumber();
            oData = "LOAD REQUEST" + lineSeparator;
            oData += AppUtils.repeatText("-", 24) + lineSeparator;
            oData += AppUtils.padText("Document  ", 11, 'R') + AppUtils.padText(":", 2, 'R') + docType + "-" + docSequence + lineSeparator;
            oData += AppUtils.padText("Print Date", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator;
            oData += AppUtils.padText("Route     ", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.padText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator;
            oData += AppUtils.padText("Salesman  ", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.padText(SalesmanRepository.getSalesmanCode() + " - " + SalesmanRepository.getSalesmanName(), 67, 'R') + lineSeparator;
            oData += AppUtils.padText("Van Code  ", 11, 'R') + AppUtils.padText(":", 2, 'R') + AppUtils.padText(VehicleDetails.getVanCode() + " - " + VehicleDetails.getVanName(), 67, 'R') + lineSeparator;
            // This marker holds the warning's place. Its content depends on the total computed
            // after the loop, so it is filled in by replace at the end.
            oData += "^^^" + lineSeparator;

            String sLine1 = AppUtils.repeatText("*", 12) + lineSeparator;
            String sLine2 = sLine1 + AppUtils.padText("WARNING", 11, 'R') + AppUtils.padText(":", 2, 'R') + "LOAD LIMIT EXCEEDED BY ###" + lineSeparator;
            String sLine = sLine2 + AppUtils.repeatText("*", 12) + lineSeparator;

            // Line Items
            oData += AppUtils.padText("Item", 8, 'R') + AppUtils.padText("", 1, 'R') +
                    AppUtils.padText("Description", 16, 'R') + AppUtils.padText("", 1, 'R') +
                    AppUtils.padText("UOM", 5, 'L') + AppUtils.padText("", 1, 'R') +
                    AppUtils.padText("Qty", 5, 'L') + AppUtils.padText("", 1, 'R') +
                    AppUtils.padText("Price", 7, 'L') + AppUtils.padText("", 1, 'R') +
                    AppUtils.padText("Amt", 9, 'L') + lineSeparator;

            oData += AppUtils.repeatText("-", 8) + AppUtils.padText("", 1, 'R') +
                    AppUtils.repeatText("-", 16) + AppUtils.padText("", 1, 'R') +
                    AppUtils.repeatText("-", 5) + AppUtils.padText("", 1, 'R') +
                    AppUtils.repeatText("-", 5) + AppUtils.padText("", 1, 'R') +
                    AppUtils.repeatText("-", 7) + AppUtils.padText("", 1, 'R') +
                    AppUtils.repeatText("-", 9) + lineSeparator;

            double lineTotal;
            double lineAmount = 0.0;
            for (int i = 0; i < items.size(); i++) {
                StockItem ind = items.get(i);
                // Only items with positive quantities are printed and counted in the total.
                if (ind.getQuantity() > 0.0) {
                    lineTotal = ind.getQuantity() * ind.getPrice();
                    // Quantity is cast to int for display, so 2.5 prints as 2, while lineTotal
                    // still uses 2.5. Price and amount are formatted with
                    // AppStartup.getDecimalPlaces().
                    oData +=
                            AppUtils.padText(ind.getItemCode(), 8, 'R') + AppUtils.padText("", 1, 'R') +
                            AppUtils.padText(ind.getDescription(), 16, 'R') + AppUtils.padText("", 1, 'R') +
                            AppUtils.padText(ind.getUom(), 5, 'L') + AppUtils.padText("", 1, 'R') +
                            AppUtils.padText(String.valueOf((int) ind.getQuantity()), 5, 'L') + AppUtils.padText("", 1, 'R') +
                            AppUtils.padText(AppUtils.formatAmount(AppStartup.getDecimalPlaces(), ind.getPrice()), 7, 'L') + AppUtils.padText("", 1, 'R') +
                            AppUtils.padText(AppUtils.formatAmount(AppStartup.getDecimalPlaces(), lineTotal), 9, 'L') + lineSeparator;
                    lineAmount += lineTotal;
                }
            }

            oData += AppUtils.padText("", 18, 'R') + AppUtils.repeatText("-", 37) + lineSeparator;
            // The 28-character label plus the 9-character amount fill exactly the 37 columns under
            // the rule above.
            oData += AppUtils.padText("", 18, 'R') + AppUtils.padText("Total Request Value", 28, 'R') + AppUtils.padText(AppUtils.formatAmount(AppStartup.getDecimalPlaces(), lineAmount), 9, 'L') + lineSeparator;
            oData += AppUtils.padText("", 18, 'R') + AppUtils.repeatText("=", 37);
            // Excess is the total plus the outstanding balance minus the credit limit. For
            // example, a total of 450, a balance of 100 and a limit of 500 give 50, formatted with
            // the configured decimal places. An excess of exactly zero counts as within the limit,
            // so no warning appears.
            if ((lineAmount + getOutstandingBalance()) - getCreditLimit() > 0) {
                oData = oData.replace("^^^", sLine);
                oData = oData.replace("###", AppUtils.formatAmount(AppStartup.getDecimalPlaces(), (lineAmount + getOutstandingBalance()) - getCreditLimit()));
            } else {
                // The marker becomes three spaces, so its line stays in the layout without a
                // warning.
                oData = oData.replace("^^^", "   ");
            }

            // Signature Fields
            oData += lineSeparator + lineSeparator;
            oData += lineSeparator + AppUtils.padText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatText("_", 25) + lineSeparator + lineSeparator;
            oData += AppUtils.padText("Supervisor:", 11, 'R') + " " + AppUtils.repeatText("_", 25) + lineSeparator + lineSeparator + lineSeparator + lineSeparator;
            oData += AppUtils.padText(" ", 100, 'R') + lineSeparator + lineSeparator;
        } catch (Exception e) {
            FileLogger.logException("printLRBody", e, LoadRequestReport4.class.getSimpleName());
            // The exception is logged, then rethrown wrapped, so callers never receive partial
            // report text.
            throw new RuntimeException(e);
        }
        return oData;
    }
}
