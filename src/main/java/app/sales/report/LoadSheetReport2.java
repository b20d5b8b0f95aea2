/*
 * Builds the stock replenishment load sheet as fixed-width text, writes it to LoadSheetDetails.txt
 * and returns it. buildLoadSheet parses the row maps and, when the secondary limit is nonzero,
 * expands each row into one line per unit of measure. It then hands the list to buildReportText.
 * That method produces the header with print time, salesman, route and document number, an
 * 80-column item table of positive-quantity rows, and two signature lines.
 */
package app.sales.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class LoadSheetReport2 {

    public String newLine = "\r\n";
    /**
     * Set by buildLoadSheet and read by expandByUom for the unit-of-measure lookup, so the field
     * must be set before expansion.
     */
    public Context context;

    /**
     * Gives one row per unit-of-measure entry with a positive quantity, for source rows with a
     * positive load quantity. Each new row keeps the source item number, code and description. On
     * an exception the rows built so far are returned.
     */
    public final ArrayList<StockItem> expandByUom(Context context, ArrayList<StockItem> rawData) {
        ArrayList<StockItem> details = new ArrayList<>();
        try {
            StockItem stockItem;
            for (StockItem si : rawData) {
                double loadQty = si.getLoadQuantity();
                if (loadQty > 0) {
                    for (StockItem uomStockItems : UomConverter.getDetailUOMForPromotion(this.context, si.getProductCode(), si)) {
                        double uomQty = uomStockItems.getUomQuantity();
                        if (uomQty > 0) {
                            stockItem = new StockItem();
                            stockItem.setItemNumber(si.getItemNumber());
                            stockItem.setItemCode(si.getItemCode());
                            stockItem.setDesc(si.getDesc());
                            stockItem.setUom(uomStockItems.getUom());
                            stockItem.setLoadQuantity(uomQty);
                            details.add(stockItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getRequestDetailsUOM", ex, LoadSheetReport2.class.getSimpleName());
        }
        return details;
    }

    /**
     * Maps each entry by fixed keys. A missing or non-numeric ItemNumber or LoadQuantity ends
     * parsing, and the rows parsed so far are returned.
     */
    public final ArrayList<StockItem> parseDetails(ArrayList<HashMap<String, String>> list) {
        ArrayList<StockItem> stockItems = new ArrayList<>();
        try {
            HashMap<String, String> map;
            for (int i = 0; i < list.size(); i++) {
                map = list.get(i);
                StockItem stockItem = new StockItem();
                stockItem.setItemNumber(Integer.parseInt(map.get("ItemNumber")));
                stockItem.setItemCode(map.get("ItemCode"));
                stockItem.setLoadQuantity(Double.parseDouble(map.get("LoadQuantity")));
                stockItem.setDesc(map.get("Desc"));
                stockItem.setUom(map.get("UnitsOfMeasure"));
                stockItem.setLoadQuantityDisplay(map.get("LoadQuantityDisplay"));
                stockItems.add(stockItem);
            }
        } catch (Exception ex) {
            FileLogger.logException("getDetailsArrayList", ex, LoadSheetReport2.class.getSimpleName());
        }
        return stockItems;
    }

    public String buildLoadSheet(Context context, ArrayList<HashMap<String, String>> list) {
        ArrayList<StockItem> details = null;
        this.context = context;
        // The report starts with a line break ahead of the title.
        String report = newLine;
        details = parseDetails(list);
        if (LocationConfig.getSecondaryLimit() == 0) {
            report = report + buildReportText(details);
        } else {
            details = expandByUom(this.context, details);
            report = report + buildReportText(details);
        }
        // The file is written even when buildReportText failed and returned empty or partial text.
        AppUtils.writeTextFile(report, "LoadSheetDetails.txt");
        return report;
    }

    public final String buildReportText(ArrayList<StockItem> stockItems) {
        String report = "";
        try {
            String LRPrefix = RtDocumentDb.getInventoryPrefix();
            // This uses the stored inventory number as is, like the PDF header.
            int LRCount = RtDocumentDb.getInventoryNumber();

            Calendar c = Calendar.getInstance();
            SimpleDateFormat fixedDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String printDateTime = fixedDateTime.format(c.getTime());

            report = "Stock Replenishment Report" + newLine;
            report += AppUtils.repeatString("-", 24) + newLine;
            report += AppUtils.alignText("Print Date", 11, 'R') + AppUtils.alignText(":", 2, 'R') + printDateTime + newLine;
            report += AppUtils.alignText("Salesman  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + newLine;
            report += AppUtils.alignText("Route     ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + newLine;

            report += AppUtils.alignText("Document  ", 11, 'R') + AppUtils.alignText(":", 2, 'R') + LRPrefix + "-" + LRCount + newLine + newLine;

            // Column widths 5+1+16+1+40+1+5+1+10 add up to 80. The dash line below uses the same
            // widths so each rule sits under its heading.
            report += AppUtils.alignText("S.No", 5, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("Item", 16, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("Description", 40, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("UOM", 5, 'L') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("Qty", 10, 'L') + newLine;
			report += AppUtils.repeatString("-", 5) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 16) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 40) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 5) + AppUtils.alignText("", 1, 'R') + AppUtils.repeatString("-", 10) + newLine;

			int count = 1;
			double loadRequestQty = 0;
			StockItem stockItem;
            for (int i = 0; i < stockItems.size(); i++) {
                stockItem = stockItems.get(i);
                loadRequestQty = stockItem.getLoadQuantity();
                // Rows with zero or negative quantity are left out. count increases only for
                // printed rows, so serial numbers have no gaps.
                if (loadRequestQty > 0) {
                    String itemCode = stockItem.getItemCode();
                    String desc = stockItem.getDesc();
                    String UOM = stockItem.getUom();

                    // The quantity is rounded to the configured decimal places, then formatted
                    // into the 10-wide right column.
                    report += AppUtils.alignText(String.valueOf(count), 5, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(itemCode, 16, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(desc, 40, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(UOM, 5, 'L') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(String.valueOf(
                            AppUtils.getFormattedDecimalValue(AppUtils.roundValue(loadRequestQty, AppStartup.getDecimalPlaces()))),
                            10, 'L') + newLine;
                    count++;
                }
            }


            report += "" + newLine + newLine;
            report += AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newLine + newLine ;
            report += AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newLine +newLine +newLine + newLine;
            // The trailing line is padded to 100 characters after the signature block.
            report += AppUtils.alignText(" ", 100, 'R') + newLine + newLine;


        } catch (Exception ex) {
            // The exception is logged and not rethrown, so the caller gets whatever text was built
            // before the failure.
            FileLogger.logException("printLRBody", ex, LoadSheetReport2.class.getSimpleName());
        }
        return report;
    }

}
