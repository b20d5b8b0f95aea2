/*
 * Builds the fixed-width end-of-stock report from StockItem objects and writes it to EndStock.txt.
 * When the location's secondary limit is nonzero, generate first passes the items through
 * getRequestDetailsUOM, which asks UomConverter to break each positive quantity into one line per
 * unit of measure; otherwise the items print as given. buildBody then lays out header fields from
 * route, vehicle and salesman settings, an 80-column table with three-decimal quantities, a total
 * and signature labels. generate stores the Context in a field that getRequestDetailsUOM reads, so
 * generate has to set it before the split runs.
 */
package app.sales.report;

import android.content.Context;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EndStockReport3 {

    public String lineSeparator = "\r\n";
    /**
     * Set by generate and read by getRequestDetailsUOM, which hands this field to UomConverter
     * rather than its own context parameter.
     */
    public Context context;

    /**
     * The returned text starts with one extra CRLF before the report title, and the same string is
     * written to the file.
     */
    public String generate(Context context, ArrayList<StockItem> stockItems) {
        this.context = context;
        String result;
        // Only a secondary limit of exactly 0 skips the unit split; any other value, negative ones
        // included, triggers it.
        if (LocationConfig.getSecondaryLimit() == 0) {
            result = lineSeparator + buildBody(stockItems);
        } else {
            // split each item's quantity into its units of measure
            stockItems = getRequestDetailsUOM(this.context, stockItems);
            result = lineSeparator + buildBody(stockItems);
        }


        AppUtils.writeTextFile(result, "EndStock.txt");
        return result;
    }

    public final String buildBody(ArrayList<StockItem> stockItems) {
        String text = "";
        StockItem stockItem;

        String itemID, description, uom;
        double Qty;
        // Every quantity and the total show at least one integer digit and exactly three decimals:
        // 2.5 prints as 2.500 and 0 as 0.000.
        DecimalFormat age_wisedf = new DecimalFormat("0.000");
        double totQty = 0;

        text += "END STOCK REPORT" + lineSeparator;
        text += AppUtils.repeatString("-", 16) + lineSeparator;
        text += AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss") + lineSeparator;
        text += AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + lineSeparator;
        text += AppUtils.alignText("Van Code  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 67, 'R') + lineSeparator;
        text += AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + lineSeparator + lineSeparator;
        // The columns are 16+1+46+1+5+1+10 = 80 characters wide, the same width as the dash rule
        // below and the total block.
        text += AppUtils.alignText("Item", 16, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("Description", 46, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("" + "UOM", 5, 'L') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("Qty", 10, 'L') + lineSeparator;
        text += AppUtils.repeatString("-", 16) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 46) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 5) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 10) + lineSeparator;

        for (int i = 0; i < stockItems.size(); i++) {
            stockItem = stockItems.get(i);
            itemID = stockItem.getItemCode();
            description = stockItem.getDescription();
            uom = stockItem.getUom();
            Qty = stockItem.getQty();
            totQty += Qty;
            text += AppUtils.alignText(itemID, 16, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(description, 46, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(uom, 5, 'L') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(age_wisedf.format(Qty), 10, 'L') + lineSeparator;
        }


        // Row quantities fill columns 70 to 80. The total line puts a 13-wide value after 50+10+7
        // = 67 characters, so it also ends at column 80, under the quantities.
        text += AppUtils.alignText("", 48, 'R') + AppUtils.repeatString("-", 32) + lineSeparator;
        text += AppUtils.alignText("", 50, 'R') + AppUtils.alignText("" + "Total Qty" + "", 10, 'R') + AppUtils.alignText("", 7, 'R') + AppUtils.alignText(age_wisedf.format(totQty), 13, 'L') + lineSeparator;
        text += AppUtils.alignText("", 48, 'R') + AppUtils.repeatString("=", 32);
        text += lineSeparator + lineSeparator;

        text += lineSeparator + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator + lineSeparator;
        text += AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("", 25) + lineSeparator + lineSeparator + lineSeparator + lineSeparator;
        text += AppUtils.alignText(" ", 100, 'R') + lineSeparator + lineSeparator;

        return text;
    }

    /**
     * Returns a new list and leaves the input as it is. Items with a quantity of 0 or less are
     * dropped. Each remaining item becomes one StockItem per converter entry, copying line id,
     * item code and description from the source item and taking UOM and quantity from the entry.
     */
    public final ArrayList<StockItem> getRequestDetailsUOM(Context context, ArrayList<StockItem> requestDetails) {
        ArrayList<StockItem> requestDetail = new ArrayList<>();
        try {

            for (StockItem tWBS3 : requestDetails) {

                if (tWBS3.getQty() > 0) {

                    ArrayList<StockItem> detailUomList = UomConverter.getDetailUOMForPromotion(this.context, tWBS3.getLookupCode(), tWBS3);
                    for (StockItem detailUom : detailUomList) {
                        double qty = detailUom.getQty();
                        // Converter entries with no positive quantity are skipped, so the report
                        // never shows a 0.000 line for a unit the item does not fill.
                        if (qty > 0) {
                            StockItem tWBS32 = new StockItem();
                            tWBS32.setLineId(tWBS3.getLineId());
                            tWBS32.setItemCode(tWBS3.getItemCode());
                            tWBS32.setDescription(tWBS3.getDescription());
                            tWBS32.setUom(detailUom.getUom());
                            tWBS32.setQty(qty);
                            requestDetail.add(tWBS32);
                        }
                    }
                }
            }

        } catch (Exception exc) {
            // Any exception is logged and the items are returned unsplit, so the report then
            // prints the full list in its original units.
            FileLogger.logException("getRequestDetailsUOM", exc, EndStockReport3.class.getSimpleName());
            return requestDetails;
        }
        return requestDetail;
    }


}
