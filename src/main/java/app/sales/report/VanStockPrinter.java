/*
 * Draws a van stock report into an A4-sized PDF and writes it to VanStock.pdf under
 * AppConstants.storagePath. printVanStock counts the rows, then opens pages one at a time. Page
 * one gets printHeader while later pages get a top margin; every page gets printItems, and the
 * last page gets printFooter. Shared fields hold the drawing state: canvas is the current page,
 * currentY the baseline, and itemIndex and lineNumber carry the next row and serial number across
 * pages. A nonzero secondary limit first expands each item into one row per unit of measure.
 */
package app.sales.report;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.model.StockItem;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VanStockPrinter {
    public PdfDocument document;
    public Canvas canvas;
    public Context context;
    /**
     * This serial number and itemIndex are never reset. One instance therefore yields one report,
     * and a second printVanStock call continues after the rows already drawn.
     */
    public int lineNumber = 1;
    public Paint textPaint = new Paint();
    public boolean longList = false;
    /**
     * This is the vertical step in points. Each page restarts currentY at 0, so page one's header
     * places the first row at y=180, while later pages start rows at y=75 after a five-line
     * margin.
     */
    public float lineHeight = 15;
    public float currentY = 0;
    public Typeface regularFont;
    public Typeface boldFont;
    public Paint labelPaint = new Paint();
    /**
     * These are the left x positions of the columns in points. The serial number and quantity are
     * drawn with the right-aligned labelPaint at serialX+10 and qtyX+20, so those values end at
     * x=50 and x=550.
     */
    public float serialX = 40;
    public float itemX = 80;
    public float descriptionX = 170;
    public float uomX = 450;
    public float qtyX = 530;
    /**
     * This is the index of the next list entry to visit. It is kept across pages so each page's
     * printItems call resumes where the previous one stopped.
     */
    public int itemIndex = 0;


    /**
     * Counts only rows with a positive quantity. On a failure, the count reached so far is
     * returned.
     */
    public final int getTotalLinesCount(ArrayList<StockItem> load_request_items) {
        int totalLines = 0;
        try {
            for (int i = 0; i < load_request_items.size(); i++) {
                StockItem stockItem = load_request_items.get(i);
                if (stockItem.getQty() > 0) {
                    totalLines++;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex, VanStockPrinter.class.getSimpleName());
        }
        return totalLines;
    }

    /**
     * UomConverter splits each positive-quantity row into parts. Each part with a positive
     * quantity becomes a new row that keeps the original line id, code and description but takes
     * the part's UOM and quantity. The conversion reads this.context, which printVanStock sets
     * first. On a failure, the rows built so far are returned.
     */
    public final ArrayList<StockItem> getRequestDetailsUOM(Context context, ArrayList<StockItem> load_request_items) {
        ArrayList<StockItem> transactions = new ArrayList<>();
        try {
            for (StockItem row : load_request_items) {
                if (row.getQty() > 0) {
                    double promoQty = 0.0;
                    String itemKey = row.getItemKey();
                    ArrayList<StockItem> items = UomConverter.getDetailUOMForPromotion(this.context, itemKey, row);
                    for (StockItem item : items) {
                        promoQty = item.getQty();
                        if (promoQty > 0) {
                            StockItem stockItem = new StockItem();
                            stockItem.setLineId(row.getLineId());
                            stockItem.setItemCode(row.getItemCode());
                            stockItem.setDescription(row.getDescription());
                            stockItem.setUom(item.getUom());
                            stockItem.setQty(promoQty);
                            transactions.add(stockItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getRequestDetailsUOM", ex, VanStockPrinter.class.getSimpleName());
        }

        return transactions;
    }


    public final void nextLine() {
        currentY = currentY + lineHeight;
    }

    public final void nextLine(int count) {
        currentY = currentY + (count * lineHeight);
    }


    public final void printFooter() {
        try {
            // Leaves two line steps after the last row, then three more between the two signature
            // lines.
            nextLine(2);
            String sales_rep = "SalesMan: " + AppUtils.repeatString("_", 25);
            canvas.drawText(sales_rep, serialX, currentY, textPaint);
            nextLine(3);
            String rsales_man = "Supervisor: " + AppUtils.repeatString("_", 25);
            canvas.drawText(rsales_man, serialX, currentY, textPaint);

        } catch (Exception ex) {
            FileLogger.logException("printFooter", ex, VanStockPrinter.class.getSimpleName());
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printVanStock(final Context context, ArrayList<StockItem> load_request_items) {

        this.context = context;

        try {

            document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            regularFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(regularFont);
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(9);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            labelPaint.setTypeface(regularFont);

            int pageNumber = 0;
            int page = 40;
            // The count uses the same list, expanded or not, that printItems draws, so the page
            // breaks match the drawn rows.
            int totalLines = getTotalLinesCount(LocationConfig.getSecondaryLimit() == 0 ? load_request_items : getRequestDetailsUOM(this.context, load_request_items));
            // When longList is false, printItems draws every row on the current page without
            // stopping at 40.
            if (totalLines > page) longList = true;
            int pageCount = AppUtils.getPageCount(totalLines, page);

            do {
                currentY = 0;
                pageNumber = pageNumber + 1;
                PdfDocument.Page pdfPage = document.startPage(pageInfo);
                canvas = pdfPage.getCanvas();

                if (pageNumber == 1) printHeader();
                else nextLine(5);

                // In the expanded case, the list is rebuilt for every page and itemIndex indexes
                // into it. The conversion must therefore return the same rows in the same order on
                // each call.
                if (LocationConfig.getSecondaryLimit() == 0) {
                    printItems(load_request_items);
                } else {
                    // EXPANDING ITEM USING SECONDARY UOM
                    printItems(getRequestDetailsUOM(this.context, load_request_items));
                }

                if (pageNumber == pageCount) printFooter();

                document.finishPage(pdfPage);
            }
            while (pageNumber < pageCount);

            String filePath = AppConstants.storagePath + "/VanStock.pdf";
            File file = new File(filePath);
            // Any existing file is removed before the new one is written. The try-with-resources
            // block closes the stream even when writeTo throws.
            if (file.exists()) file.delete();

            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }

        } catch (Exception ex) {
            FileLogger.logException("printVSDetails", ex, this.getClass().getSimpleName());
        } finally {
            // close the document
            document.close();
        }
    }

    /**
     * Every entry visited advances itemIndex, including zero or negative rows, which draw nothing.
     * Only rows with a positive quantity count toward the 40 slots.
     */
    public final void printItems(ArrayList<StockItem> load_request_items) {
        try {
            int note_count = 0;
            for (int i = itemIndex; i < load_request_items.size(); i++) {
                if (load_request_items.get(i).getQty() > 0) note_count = note_count + 1;
                // The count is taken before this check. The 41st positive row therefore returns
                // without advancing itemIndex and becomes the first row of the next page, so 95
                // rows fill pages as 40, 40 and 15.
                if (longList && note_count > 40) return;

                itemIndex = itemIndex + 1;

                StockItem stockItem = load_request_items.get(i);
                double qty = stockItem.getQty();
                if (qty > 0) {
                    String item_code = stockItem.getItemCode();
                    String description = stockItem.getDescription();
                    String uom = stockItem.getUom();

                    if (description.length() > 45) description = description.substring(0, 45);

                    canvas.drawText(String.valueOf(lineNumber), serialX + 10, currentY, labelPaint);
                    canvas.drawText(item_code, itemX, currentY, textPaint);
                    canvas.drawText(description, descriptionX, currentY, textPaint);
                    canvas.drawText(uom, uomX, currentY, textPaint);
                    canvas.drawText(String.valueOf(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(qty, AppStartup.getDecimalPlaces()))), qtyX + 20, currentY, labelPaint);

                    nextLine();
                    // Only drawn rows advance the serial number and the baseline, so skipped
                    // zero-quantity rows leave no gap.
                    lineNumber = lineNumber + 1;
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("printLRBody", ex, VanStockPrinter.class.getSimpleName());
        }
    }

    public final void printHeader() {
        try {
            Calendar instance = Calendar.getInstance();
            // Uses 24-hour time with seconds, unlike the 12-hour pattern in the text reports.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String transDate = format.format(instance.getTime());

            textPaint.setTypeface(boldFont);
            nextLine(4);
            // The title is drawn left-aligned with textPaint, so it begins at x=297, about half
            // the 595-point page width, rather than being centred there.
            canvas.drawText("Van Stock Report", 297, currentY, textPaint);
            nextLine(2);

            textPaint.setTypeface(regularFont);
            // Labels are right-aligned to end at x=110 and values start at x=120, leaving a
            // 10-point gap between them.
            canvas.drawText("Print Date: ", 110, currentY, labelPaint);
            canvas.drawText(transDate, 120, currentY, textPaint);
            nextLine();
            canvas.drawText("Route: ", 110, currentY, labelPaint);
            canvas.drawText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 120, currentY, textPaint);
            nextLine();
            canvas.drawText("Salesman: ", 110, currentY, labelPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 120, currentY, textPaint);
            nextLine();
            canvas.drawText("Van Code: ", 110, currentY, labelPaint);
            canvas.drawText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 120, currentY, textPaint);
            nextLine(2);

            textPaint.setTypeface(boldFont);
            canvas.drawText("S.No", serialX, currentY, textPaint);
            canvas.drawText("Item", itemX, currentY, textPaint);
            canvas.drawText("Description", descriptionX, currentY, textPaint);
            canvas.drawText("UOM", uomX, currentY, textPaint);
            canvas.drawText("Qty", qtyX + 5, currentY, textPaint);
            nextLine();

            textPaint.setTypeface(regularFont);
        } catch (Exception ex) {
            FileLogger.logException("printHeader", ex, VanStockPrinter.class.getSimpleName());
        }
    }

}
