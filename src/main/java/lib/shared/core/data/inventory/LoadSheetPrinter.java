package lib.shared.core.data.inventory;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.LoadSheetAdj;

import java.util.ArrayList;

/**
 * The adjusted load sheet: the load sheet's items with the quantity loaded, the quantity after
 * adjustment, the difference, the unit price and the reason, under the invoice number the
 * adjustment was made against. Saved as LoadSheetAdjustment.txt and returned.
 */
public class LoadSheetPrinter {

    public String newLine = "\r\n";

    public String printAdjustedLoadSheet(String invoiceNumber, ArrayList<LoadSheetAdj.LoadSheetItem> items) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(newLine);
            sb.append("LOAD SHEET ADJUSTMENT").append(newLine);
            sb.append(AppUtils.repeatString("-", 21)).append(newLine);
            sb.append(AppUtils.padString("Print Date", 11, 'R')).append(": ")
                    .append(AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a")).append(newLine);
            sb.append(AppUtils.padString("Route", 11, 'R')).append(": ")
                    .append(RouteSettings.getRouteCode() + "-" + RouteSettings.getRouteName()).append(newLine);
            sb.append(AppUtils.padString("Document", 11, 'R')).append(": ")
                    .append(RtDocumentDb.getInventoryPrefix()).append("-").append(RtDocumentDb.getInventoryNumber())
                    .append(newLine);
            sb.append(AppUtils.padString("Invoice No", 11, 'R')).append(": ")
                    .append(invoiceNumber == null ? "" : invoiceNumber).append(newLine).append(newLine);

            sb.append(AppUtils.padString("Item", 8, 'R')).append(' ')
                    .append(AppUtils.padString("Description", 25, 'R')).append(' ')
                    .append(AppUtils.padString("Loaded", 7, 'L')).append(' ')
                    .append(AppUtils.padString("Adjusted", 8, 'L')).append(' ')
                    .append(AppUtils.padString("Diff", 6, 'L')).append(' ')
                    .append(AppUtils.padString("Price", 9, 'L')).append(' ')
                    .append("Reason").append(newLine);
            sb.append(AppUtils.repeatString("-", 80)).append(newLine);

            int totalLoaded = 0, totalAdjusted = 0;
            double totalValue = 0;
            for (LoadSheetAdj.LoadSheetItem item : items) {
                int loaded = item.getLoadQuantity();
                int adjusted = item.getAdjustedQty();
                totalLoaded += loaded;
                totalAdjusted += adjusted;
                totalValue += adjusted * item.getDefaultDebitPrice();
                sb.append(AppUtils.padString(String.valueOf(item.getItemCode()), 8, 'R')).append(' ')
                        .append(AppUtils.padString(item.getDescription() == null ? "" : item.getDescription(), 25, 'R')).append(' ')
                        .append(AppUtils.padString(String.valueOf(loaded), 7, 'L')).append(' ')
                        .append(AppUtils.padString(String.valueOf(adjusted), 8, 'L')).append(' ')
                        .append(AppUtils.padString(String.valueOf(adjusted - loaded), 6, 'L')).append(' ')
                        .append(AppUtils.padString(AppUtils.getFormattedDecimalValue(item.getDefaultDebitPrice()), 9, 'L')).append(' ')
                        .append(item.getReasonDesc() == null ? "" : item.getReasonDesc()).append(newLine);
            }
            sb.append(AppUtils.repeatString("-", 80)).append(newLine);
            sb.append(AppUtils.padString("TOTAL", 34, 'R')).append(' ')
                    .append(AppUtils.padString(String.valueOf(totalLoaded), 7, 'L')).append(' ')
                    .append(AppUtils.padString(String.valueOf(totalAdjusted), 8, 'L')).append(' ')
                    .append(AppUtils.padString(String.valueOf(totalAdjusted - totalLoaded), 6, 'L')).append(' ')
                    .append(AppUtils.padString(AppUtils.getFormattedDecimalValue(totalValue), 9, 'L')).append(newLine);
            sb.append(newLine).append(newLine);
            sb.append(AppUtils.padString("Salesman:", 11, 'R')).append(' ').append(AppUtils.repeatString("_", 25)).append(newLine).append(newLine);
            sb.append(AppUtils.padString("Checker:", 11, 'R')).append(' ').append(AppUtils.repeatString("_", 25)).append(newLine);

            AppUtils.writeTextFile(sb.toString(), "LoadSheetAdjustment.txt");
        } catch (Exception ex) {
            FileLogger.logException("printAdjustedLoadSheet", ex, LoadSheetPrinter.class.getSimpleName());
        }
        return sb.toString();
    }
}
