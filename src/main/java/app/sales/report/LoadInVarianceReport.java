/*
 * Produces a plain-text load-in variance report with CRLF line breaks from the static
 * Load_PI_Check.allItems list, listing each counted item whose count differs from the system
 * quantity. buildVarianceText assembles the text, and saveReport writes it to "LIVariance.txt" and
 * returns it.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;

public class LoadInVarianceReport {

    /**
     * Returns the text that was written; any exception is logged and an empty string is returned.
     */
    public String saveReport() {
        try {
            String contents = buildVarianceText();
            AppUtils.writeTextFile(contents, "LIVariance.txt");
            return contents;
        } catch (Exception e) {
            FileLogger.logException("printLoadInVariance", e, LoadInVarianceReport.class.getSimpleName());
            return "";
        }
    }


    /**
     * Headings and dashed rules use the same column widths as the item rows (12, 40, 10 and 10
     * with two-space gaps) so the columns line up. Returns null when anything throws.
     */
    public final String buildVarianceText() {
        try {
            String contents = "LOAD IN VARIANCE REPORT " + "\r\n";
            contents += AppUtils.repeatString("-", 46) + "\r\n";
            contents += AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + "\r\n";
            contents += AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + "\r\n";
            contents += AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + "\r\n\r\n";
            contents += AppUtils.padString("Item", 12, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("Description", 40, 'R') + AppUtils.repeatSpace(2)
                    + AppUtils.padString("UOM", 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("Qty", 10, 'L') + "\r\n";
            contents += AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 40) + AppUtils.repeatSpace(2)
                    + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 10) + "\r\n";

            for (int i = 0; i < Load_PI_Check.allItems.size(); i++) {
                StockItem hmRow = Load_PI_Check.allItems.get(i);
                // only counted items whose count differs from the system quantity
                if (hmRow.getSystemQty() != hmRow.getCountedQty() && hmRow.getCountedQty() != 0) {
                    String itemCode = hmRow.getItemCode();
                    String description = hmRow.getItemDescription();
                    String uom = hmRow.getUom();
                    // Variance is counted minus system: system 10 and counted 7 give -3, which is
                    // passed to truncateToPrecision with precision 1.
                    double qty = hmRow.getCountedQty() - hmRow.getSystemQty();
                    contents += AppUtils.padString(itemCode, 12, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(description, 40, 'R') + AppUtils.repeatSpace(2)
                            + AppUtils.padString(uom, 10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(AppUtils.truncateToPrecision(qty, 1), 10, 'L') + "\r\n";
                }
            }
            contents += "\r\n\r\n";
            // Signature lines for salesman and supervisor, each a label padded to 11 followed by
            // 25 underscores.
            contents += "\r\n" + AppUtils.padString("SalesMan:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + "\r\n\r\n";
            contents += AppUtils.padString("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + "\r\n\r\n";
            // Ends with a 100-wide field padded from a single space.
            contents += AppUtils.padString(" ", 100, 'R');
            return contents;
        } catch (Exception e) {
            FileLogger.logException("printLoadInVarianceBody", e, LoadInVarianceReport.class.getSimpleName());
            return null;
        }
    }
}
