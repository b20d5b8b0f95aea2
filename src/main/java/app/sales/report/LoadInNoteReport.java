/*
 * Builds the plain-text load in note for a list of stock items and returns it as one string with
 * CRLF line breaks. buildLoadInNote writes a header with the next inventory document number, the
 * date and the salesman, then a 70-column item table, a total quantity line and two signature
 * lines. printLoadIn only prefixes a blank line to that text.
 */
package app.sales.report;

import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

/**
 * this class builds the load in note text
 */
public class LoadInNoteReport {
    /**
     * Line separator used between every line of the note, CRLF so the text keeps its breaks on
     * Windows-style readers and printers.
     */
    public String newLine = "\r\n";

    /**
     * creates load in note
     *
     * @param stockItemArrayList load in items
     * @return load in note string
     */
    public final String buildLoadInNote(ArrayList<StockItem> stockItemArrayList) {
        // Starts empty so a failure before the first line returns an empty note. A later failure
        // returns the lines built so far.
        String traxData = "";
        try {
            String LiPrefix = RtDocumentDb.getInventoryPrefix();
            // The note shows the number one past the stored inventory number. Nothing in this
            // method writes that number back.
            int LiNumber = RtDocumentDb.getInventoryNumber() + 1;

            traxData = "LOAD IN NOTE" + newLine;
            traxData = traxData + "------------" + newLine;
            traxData = traxData + AppUtils.alignText("Document No", 12, 'R') + AppUtils.alignText(":", 2, 'R') + LiPrefix + "-" + LiNumber + newLine;
            traxData = traxData + AppUtils.alignText("Load Date  ", 12, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newLine;
            traxData = traxData + AppUtils.alignText("Salesman   ", 12, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 66, 'R') + newLine;

            traxData = traxData + AppUtils.repeatString("-", 70) + newLine;
            // Column widths 3+1+12+6+32+4+8+1+3 add up to 70, the width of the dash rules above
            // and below.
            traxData = traxData + AppUtils.alignText("SL#", 3, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText("ITEM CODE", 12, 'R') + AppUtils.alignText("", 6, 'R') + AppUtils.alignText("DESCRIPTION", 32, 'R') + AppUtils.alignText("", 4, 'R') + AppUtils.alignText("UOM", 8, 'R') + AppUtils.repeatSpace(1) + AppUtils.alignText("QTY", 3, 'L') + newLine;
            traxData = traxData + AppUtils.repeatString("-", 70) + newLine;

            int itemCount = 0;
            double totalLoadIn = 0;
            for (int i = 0; i < stockItemArrayList.size(); i++) {
                StockItem stockItem = stockItemArrayList.get(i);
                double LiQuantity = stockItem.getQuantity();
                // Only zero-quantity rows are skipped. Negative quantities are still printed and
                // subtracted from the total.
                if (LiQuantity != 0) {
                    String itemCode = stockItem.getItemCode();
                    String desc = stockItem.getDesc();
                    String UOM = stockItem.getUom();

                    totalLoadIn = totalLoadIn + LiQuantity;
                    itemCount++;

                    // Serial numbers come from itemCount, so skipped rows leave no gaps. Row
                    // widths are 2+1+1+12+6+32+4+8+1+3 = 70, matching the header.
                    traxData = traxData + AppUtils.alignText(String.valueOf(itemCount), 2, 'L') + "." + AppUtils.repeatSpace(1) + AppUtils.alignText(itemCode, 12, 'R') + AppUtils.alignText("", 6, 'R') + AppUtils.alignText(desc, 32, 'R') + AppUtils.alignText("", 4, 'R') + AppUtils.alignText(UOM, 8, 'R') + AppUtils.alignText("", 1, 'R') + AppUtils.alignText(String.valueOf(LiQuantity), 3, 'L') + newLine;
                }
            }

            traxData = traxData + AppUtils.repeatString("-", 70) + "";
            // Padding of 50, a 12-wide label and an 8-wide value give 70 columns, putting the
            // total under the quantity column.
            traxData = traxData + AppUtils.alignText("", 50, 'R') + AppUtils.alignText("Total Qty", 12, 'R') + AppUtils.alignText(String.valueOf(totalLoadIn), 8, 'L');
            traxData = traxData + AppUtils.alignText("", 50, 'R') + AppUtils.repeatString("-", 20);

            traxData = traxData + "" + newLine + newLine;
            traxData = traxData + AppUtils.alignText("SalesMan    :", 15, 'R') + AppUtils.repeatString("_", 35);
            traxData = traxData + "" + newLine + newLine;
            traxData = traxData + AppUtils.alignText("Store Keeper:", 15, 'R') + AppUtils.repeatString("_", 35) + newLine + AppUtils.repeatString(" ", 80) + newLine;


        } catch (Exception ex) {
            // The exception is logged and not rethrown, so callers get partial text instead of an
            // error.
            FileLogger.logException("printLIPrintBody", ex, LoadInNoteReport.class.getSimpleName());
        }
        return traxData;
    }

    /**
     * builds the load in note text; the result is not used further
     *
     * @param stockItemArrayList load in items
     */
    public void printLoadIn(ArrayList<StockItem> stockItemArrayList) {
        String Tdata = newLine;
        Tdata = Tdata + buildLoadInNote(stockItemArrayList);
    }

}
