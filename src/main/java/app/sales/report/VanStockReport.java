/*
 * Builds a printable van stock listing of items with positive quantity and writes it to
 * VanStock.txt. writeVanStockReport is the entry point. It stores the context in the context
 * field, then prints the list as given, or, when LocationConfig.getSecondaryLimit() is nonzero,
 * first expands each item into per-UOM rows through filterStockItems. printLRBody numbers the
 * printed rows and lays them out in fixed-width columns.
 */
package app.sales.report;

import android.content.Context;

import app.data.LocationConfig;
import app.data.AppStartup;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VanStockReport {
    public Context context;
    public String lineEnd = "\r\n";

    /**
     * Any exception is logged and the text built so far is returned.
     */
    public final String printLRBody(ArrayList<StockItem> stockList) {
        String strLoadRequest = "";
        try {
            RtDocumentDb.getInventoryPrefix();
            RtDocumentDb.getInventoryNumber();
            // Serial numbers count printed rows only, starting at 1, so skipped items leave no
            // gaps in the numbering.
            int serialNo = 1;

            Calendar cal = Calendar.getInstance();
            // The print time uses a 24-hour clock with seconds, for example 14:05:09.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String reportTime = sdf.format(cal.getTime());

            strLoadRequest = "Van Stock Report" + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 24) + lineEnd;

            strLoadRequest = strLoadRequest + AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + reportTime + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Van Code  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 67, 'R') + lineEnd + lineEnd;

            // Column widths 5, 16, 40, 5 and 10 with one-character gaps add up to 80 characters
            // per row. UOM and Qty use 'L' alignment, and the other columns use 'R'.
            strLoadRequest = strLoadRequest + AppUtils.alignText("S.No", 5, 'R') + AppUtils.alignText("", 1, 'R')
                    + AppUtils.alignText("Item", 16, 'R') + AppUtils.alignText("", 1, 'R')
                    + AppUtils.alignText("Description", 40, 'R') + AppUtils.alignText("", 1, 'R')
                    + AppUtils.alignText("UOM", 5, 'L') + AppUtils.alignText("", 1, 'R')
                    + AppUtils.alignText("Qty", 10, 'L')
                    + lineEnd;
            // The dash rule uses the same widths and gaps so each run of dashes sits under its
            // heading.
            strLoadRequest = strLoadRequest + AppUtils.repeatString("-", 5) + AppUtils.alignText("", 1, 'R')
                    + AppUtils.repeatString("-", 16) + AppUtils.alignText("", 1, 'R')
                    + AppUtils.repeatString("-", 40) + AppUtils.alignText("", 1, 'R')
                    + AppUtils.repeatString("-", 5) + AppUtils.alignText("", 1, 'R')
                    + AppUtils.repeatString("-", 10) + lineEnd;

            for(int i = 0; i < stockList.size(); i++) {
                StockItem stockItem = stockList.get(i);
                double qty = stockItem.getQty();
                // Zero or negative quantities get no row and use up no serial number.
                if (qty > 0) {
                    String itemCode = stockItem.getItemCode();
                    String itemName = stockItem.getDescription();
                    String uom = stockItem.getUom();
                    // Quantity is rounded to AppStartup.getDecimalPlaces() places and then
                    // formatted into a 10-wide column.
                    strLoadRequest = strLoadRequest + AppUtils.alignText(String.valueOf(serialNo), 5, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(itemCode, 16, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(itemName, 40, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(uom, 5, 'L') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(String.valueOf(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(qty, AppStartup.getDecimalPlaces()))), 10, 'L') + lineEnd;
                    serialNo++;
                }
            }
            strLoadRequest = strLoadRequest + lineEnd;
            strLoadRequest = strLoadRequest + lineEnd + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineEnd + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + lineEnd + lineEnd + lineEnd + lineEnd;
            strLoadRequest = strLoadRequest + AppUtils.alignText(" ", 100, 'R') + lineEnd + lineEnd;
        }
        catch (Exception ex) {
            FileLogger.logException("printLRBody", ex, VanStockReport.class.getSimpleName());
        }
        return strLoadRequest;
    }

    // Expands each item with a quantity into its per-UOM detail entries
    public final ArrayList<StockItem> filterStockItems(Context context, ArrayList<StockItem> stockList) {
        // Each output entry copies code, item code and description from the source item and takes
        // UOM and quantity from the detail entry. Detail entries with zero or negative quantity
        // are dropped, and an exception is logged while the entries gathered so far are returned.
        ArrayList<StockItem> returnList = new ArrayList<>();
        try {
            for (StockItem stockItem : stockList) {
                if (stockItem.getQty() > 0) {
                    // The lookup uses the context field, not the context parameter, so the field
                    // must be set first, as writeVanStockReport does.
                    ArrayList<StockItem> detailQtyList = UomConverter.getDetailUOMForPromotion(this.context, stockItem.getItemKey(), stockItem);
                    for (StockItem returnStock : detailQtyList) {
                        if (returnStock.getQty() > 0) {
                            StockItem updateQty = new StockItem();
                            updateQty.setCode(stockItem.getCode());
                            updateQty.setItemCode(stockItem.getItemCode());
                            updateQty.setDescription(stockItem.getDescription());
                            updateQty.setUom(returnStock.getUom());
                            updateQty.setQty(returnStock.getQty());
                            returnList.add(updateQty);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getRequestDetailsUOM", ex, VanStockReport.class.getSimpleName());
        }
        return returnList;
    }

    /**
     * Both branches print the same way and differ only in whether the list is expanded first.
     * Returns the text written to VanStock.txt, including a leading line break.
     */
    public String writeVanStockReport(Context context ,ArrayList<StockItem> stockList) {
        String strLoadRequest;
        this.context = context;
        // A secondary limit of 0 prints items with their own UOM and quantity. Any other value
        // prints the per-UOM expansion instead.
        if (LocationConfig.getSecondaryLimit() == 0) {
            strLoadRequest = lineEnd + printLRBody(stockList);
        } else {
            stockList = filterStockItems(this.context, stockList);
            strLoadRequest = lineEnd + printLRBody(stockList);
        }
        AppUtils.writeTextFile(strLoadRequest,"VanStock.txt");
        return strLoadRequest;
    }
}
