/*
 * Builds a load request as plain text, saves it to LoadRequestDetails.txt and returns it.
 * exportLoadRequest stores the context and, when the secondary limit is nonzero, splits each item
 * into one line per unit of measure. It then passes the list to loadRequestBody and puts a CRLF in
 * front of the result. loadRequestBody writes a header with document number, print date, route,
 * salesman and van, then a numbered table of the positive-quantity lines, then salesman and
 * supervisor signature lines.
 */
package app.sales.report;

import android.content.Context;

import app.data.LocationConfig;
import app.data.AppStartup;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.util.UomConverter;
import app.model.StockItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static app.util.AppUtils.*;
import static app.util.FileLogger.logException;

public class LoadRequestReport2 {

    /**
     * Set by exportLoadRequest; splitByUom passes this field, not its own parameter, to the
     * converter.
     */
    public Context context;
    public String newLine = "\r\n";

    /**
     * Any exception is logged and the text built so far is returned, so a failure partway through
     * the table gives a cut-off report without the signature lines.
     */
    public final String loadRequestBody(ArrayList<StockItem> requestDetailsUOM) {
        String bodyString = "";
        try {
            String documentPrefixCode = RtDocumentDb.getInventoryPrefix();
            int currentDocumentNo = RtDocumentDb.getInventoryNumber();
            Calendar cinstance = Calendar.getInstance();
            SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String printDateTime = sf.format(cinstance.getTime());

            bodyString = "LOAD REQUEST" + newLine;
            bodyString += repeatString("-", 24) + newLine;
            bodyString += padString("Document  ", 11, 'R') + padString(":", 2, 'R') + documentPrefixCode + "-"
                    + currentDocumentNo + newLine;
            bodyString += padString("Print Date", 11, 'R') + padString(":", 2, 'R') + printDateTime + newLine;
            bodyString += padString("Route     ", 11, 'R') + padString(":", 2, 'R')
                    + padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + newLine;
            bodyString += padString("Salesman  ", 11, 'R') + padString(":", 2, 'R')
                    + padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(),
                    67, 'R') + newLine;
            bodyString += padString("Van Code  ", 11, 'R') + padString(":", 2, 'R')
                    + padString(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 67, 'R')
                    + newLine + newLine;
            bodyString += padString("S.No", 5, 'R') + padString("", 1, 'R') + padString("Item", 16, 'R')
                    + padString("", 1, 'R') + padString("Description", 40, 'R') + padString("", 1, 'R')
                    + padString("UOM", 5, 'L') + padString("", 1, 'R') + padString("Qty", 10, 'L') + newLine;
            bodyString += repeatString("-", 5) + padString("", 1, 'R') + repeatString("-", 16) + padString("", 1, 'R')
                    + repeatString("-", 40) + padString("", 1, 'R') + repeatString("-", 5) + padString("", 1, 'R')
                    + repeatString("-", 10) + newLine;

            // Serial numbers count only printed rows: quantities 2, 0 and 3 print as rows 1 and 2.
            int lines = 1;
            for (int ii = 0; ii < requestDetailsUOM.size(); ii++) {
                StockItem itemDetails = requestDetailsUOM.get(ii);
                if (itemDetails.getQuantity() > 0) {
                    String item = itemDetails.getItemCode();
                    String desc = itemDetails.getDescription();
                    String uom = itemDetails.getUom();
                    double quantity = itemDetails.getQuantity();

                    // The quantity is rounded to the configured decimal places, then formatted
                    // before padding.
                    bodyString += padString(String.valueOf(lines), 5, 'R') + padString("", 1, 'R') + padString(item, 16, 'R')
                            + padString("", 1, 'R') + padString(desc, 40, 'R') + padString("", 1, 'R')
                            + padString(uom, 5, 'L') + padString("", 1, 'R')
                            + padString(String.valueOf(getFormattedDecimalValue(roundValue(quantity, AppStartup.getDecimalPlaces()))), 10, 'L')
                            + newLine;
                    lines++;
                }
            }
            bodyString += newLine + newLine + padString("SalesMan:  ", 11, 'R') + " " + repeatString("_", 25) + newLine + newLine;
            bodyString += padString("Supervisor:", 11, 'R') + " " + repeatString("_", 25) + newLine + newLine + newLine + newLine;
            bodyString += padString(" ", 100, 'R') + newLine + newLine;
        } catch (Exception e) {
            logException("printLRBody", e, LoadRequestReport2.class.getSimpleName());
        }
        return bodyString;
    }

    // One line per unit of measure that holds a positive quantity
    public final ArrayList<StockItem> splitByUom(Context context, ArrayList<StockItem> itemDetails) {
        // Each new line copies id, code and description from its parent and takes its UOM and
        // quantity from the converter. Items without a positive quantity, and converter lines
        // without one, are dropped. On an exception the lines built so far are returned.
        ArrayList<StockItem> splitUom = new ArrayList<>();
        try {
            for (StockItem item : itemDetails) {
                if (item.getQuantity() > 0) {
                    int itemId = item.getId();
                    String itemCode = item.getItemCode();
                    String desc = item.getDescription();
                    ArrayList<StockItem> uomItems = UomConverter.getDetailUOMForPromotion(this.context, item.getItemId(), item);
                    for (StockItem subItem : uomItems) {
                        double qty = subItem.getQuantity();
                        if (qty > 0) {
                            StockItem stockItem = new StockItem();
                            stockItem.setId(itemId);
                            stockItem.setItemCode(itemCode);
                            stockItem.setDescription(desc);
                            stockItem.setUom(subItem.getUom());
                            stockItem.setQuantity(qty);
                            splitUom.add(stockItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException("getRequestDetailsUOM", e, LoadRequestReport2.class.getSimpleName());
        }
        return splitUom;
    }

    /**
     * The context must be stored before splitByUom runs, because that method reads the field.
     */
    public String exportLoadRequest(Context context, ArrayList<StockItem> itemDetails) {
        this.context = context;
        String fileContent;
        // With a zero secondary limit the items are printed as given, one line per item.
        if (LocationConfig.getSecondaryLimit() == 0) {
            fileContent = newLine + loadRequestBody(itemDetails);
        } else {
            itemDetails = splitByUom(this.context, itemDetails);
            fileContent = newLine + loadRequestBody(itemDetails);
        }
        // The text written to the file is the same string returned to the caller, leading CRLF
        // included.
        writeTextFile(fileContent, "LoadRequestDetails.txt");
        return fileContent;
    }
}
