/*
 * Builds a plain-text load request document, checks the requested total against a load limit and
 * writes the result to LoadRequestRSDN.txt. printLoadRequestBody fills the header from static
 * route, salesman, vehicle and document-number sources and lists every item with a positive
 * quantity. Once the total is known, it fills a placeholder line with either a warning or blanks.
 * exportLoadRequest adds a leading separator, saves the text and returns it. The two amount fields
 * are read through their getters at print time, and if never set they count as 0.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class LoadRequestPrinter2 {

    public double loadedAmount;
    public double stockAllowance;

    public String lineSeparator = "\r\n";

    /**
     * Any exception is logged under the tag printLRBody. The text built up to that point is
     * returned, which may be empty or may still hold the ^^^ marker.
     */
    public final String printLoadRequestBody(ArrayList<StockItem> pagedataSource) {

        String inventoryPrefix;
        int inventoryNumber;
        String fileData = "";

        try {
            inventoryPrefix = RtDocumentDb.getInventoryPrefix();
            inventoryNumber = RtDocumentDb.getInventoryNumber();


            fileData = "Load Request" + lineSeparator;
            fileData += AppUtils.repeatString("-", 12) + lineSeparator;
            fileData += AppUtils.alignText("Document No ",12, 'R') + AppUtils.alignText(":",2, 'R') + inventoryPrefix+"-"+inventoryNumber +   lineSeparator;
            fileData += AppUtils.alignText("Request Date",12, 'R') + AppUtils.alignText(":",2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") +   lineSeparator;
            fileData += AppUtils.alignText("Route       ",12, 'R') + AppUtils.alignText(":",2, 'R') + AppUtils.alignText(RouteSettings.getRouteCode()+" - "+RouteSettings.getRouteName(),66, 'R') + lineSeparator;
            fileData += AppUtils.alignText("Salesman    ",12, 'R') + AppUtils.alignText(":",2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId()+" - "+SalesmanRepository.getLocalizedSalesmanName(),66, 'R') + lineSeparator;
            fileData += AppUtils.alignText("Van Code    ",12, 'R') + AppUtils.alignText(":",2, 'R') +VehicleDetails.getVehicleCode()+" - "+VehicleDetails.getVehicleTitle()+ lineSeparator;

            // Placeholder for the load-limit warning, filled in once the total is known
            fileData += "^^^"+ lineSeparator;

            String underline = AppUtils.repeatString("*", 45) + lineSeparator;
            // The ### marker in this warning is replaced with the excess amount only when the
            // warning is actually used.
            String SCVMessage = underline + AppUtils.alignText("WARNING",13, 'R') + AppUtils.alignText(":",2, 'R')+ "LOAD LIMIT EXCEEDED BY ###" + lineSeparator;

            SCVMessage = SCVMessage+ AppUtils.repeatString("*", 45) ;

            SCVMessage += lineSeparator;

            fileData += AppUtils.repeatString("-", 70) + lineSeparator;

            fileData +=     AppUtils.alignText("CODE",8, 'R') + AppUtils.alignText("",2,'R')  +
                    AppUtils.alignText("ITEM DESCRIPTION",40, 'R') + AppUtils.alignText("",2,'R') +
                    AppUtils.alignText("UOM",6, 'R') + AppUtils.alignText("",2,'R') +
                    AppUtils.alignText("QTY",8, 'L') +
                    ""+ lineSeparator;

            fileData += AppUtils.repeatString("-", 70) + lineSeparator;

            int i;
            double itemGroupTotal = 0;

            for (i = 0; i < pagedataSource.size(); i++) {
                StockItem lineItem = pagedataSource.get(i);

                // Lines with zero or negative quantity are left out of both the listing and the
                // total.
                if(lineItem.getQty()>0)
                {


                    String itemCode = String.valueOf(lineItem.getItemNumber());
                    String itemDesc = lineItem.getDescription();
                    String itemUOM = lineItem.getUom();
                    double itemQty = lineItem.getQty();
                    // refresh is called only after code, description, UOM and quantity have been
                    // copied into locals, so the printed line uses the values read before it.
                    lineItem.refresh();

                    itemGroupTotal += itemQty;

                    fileData += AppUtils.alignText(itemCode,8, 'R') + AppUtils.alignText("",2,'R') +
                            AppUtils.alignText(itemDesc,40, 'R') + AppUtils.alignText("",2,'R') +
                            AppUtils.alignText(itemUOM,6, 'R') + AppUtils.alignText("",2,'R') +
                            AppUtils.alignText(String.valueOf(itemQty),8, 'L') +
                            ""+ lineSeparator;
                }

            }

            fileData += AppUtils.repeatString("-", 70) + lineSeparator;

            fileData += AppUtils.alignText("",45, 'R') + AppUtils.alignText("Total Quantity",15, 'R') +   AppUtils.alignText(String.valueOf(itemGroupTotal),8, 'L') + lineSeparator;

            fileData += AppUtils.repeatString("-", 70);

            // The excess is total + getStockAllowance() - getLoadedAmount(). For example, a total
            // of 120 with 10 and 100 gives 30.0, so the ^^^ line becomes the starred warning
            // ending LOAD LIMIT EXCEEDED BY 30.0. An excess of 0 or less takes the else branch.
            if((itemGroupTotal+getStockAllowance()-getLoadedAmount())>0)
            {
                fileData = fileData.replace("^^^",SCVMessage);
                fileData = fileData.replace("###",String.valueOf((itemGroupTotal+getStockAllowance()-getLoadedAmount())));
            }
            else
            {
                // Three spaces keep the placeholder line in place, so the header has the same
                // number of lines with or without the warning.
                fileData = fileData.replace("^^^","   ");
            }


            fileData += lineSeparator + lineSeparator;

            fileData += lineSeparator + AppUtils.alignText("Salesman:",15, 'R') + AppUtils.repeatString("_", 38) + lineSeparator + lineSeparator;
            fileData += AppUtils.alignText("Store Keeper:",15, 'R') + AppUtils.repeatString("_", 38) + lineSeparator + lineSeparator;
            fileData += AppUtils.alignText(" ",100, 'R');

        } catch (Exception e) {
            FileLogger.logException("printLRBody", e, LoadRequestPrinter2.class.getSimpleName());
        }

        return fileData;

    }

    public double getLoadedAmount() {
        return stockAllowance;
    }

    public void setLoadedAmount(double loadedAmount) {
        this.stockAllowance = loadedAmount;
    }

    public double getStockAllowance() {
        return loadedAmount;
    }

    public String exportLoadRequest(ArrayList<StockItem> pagedataSource) {
        // The leading separator is part of both the saved file and the returned string.
        String LRBodyData = lineSeparator + printLoadRequestBody(pagedataSource);
        String filename = "LoadRequestRSDN.txt";
        AppUtils.writeTextFile(LRBodyData, filename);
        return LRBodyData;
    }

    public void setStockAllowance(double stockAllowance) {
        this.loadedAmount = stockAllowance;
    }
}
