/*
 * Renders the stock replenishment load sheet as an A4 PDF and saves it as LoadSheetDetails.pdf
 * under the export path. printLoadSheet parses the rows, optionally splits them per unit of
 * measure, counts the positive rows to get the page count, then runs one page at a time: header or
 * top margin, body, and the footer on the last page. The fields are shared drawing state across
 * those calls. yPosition is the pen's vertical position, reset for each page. linesPrinted and
 * itemNumber carry the body cursor and serial number from one page to the next. One instance
 * therefore draws one document.
 */
package app.sales.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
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
import java.util.HashMap;

public class LoadSheetPdfWriter {

    public PdfDocument pdfDocument;
    public Canvas canvas;
    /**
     * Serial number of the next drawn row. It is not reset per page, so numbering continues across
     * pages.
     */
    public int itemNumber = 1;
    public Paint textPaint = new Paint();
    /**
     * Vertical step in points per text line. yPosition is the baseline for the next drawText.
     */
    public float lineHeight = 15f, yPosition = 0;
    public Paint labelPaint = new Paint();
    /**
     * Left x positions in points of the five columns. The serial and quantity columns use
     * labelPaint, which is right-aligned, so their text ends near these positions.
     */
    public float colSlX = 40f, colItemX = 80f, colDescX = 170f, colUomX = 450f, colQtyX = 530f;
    /**
     * Index into the body list where the next page resumes. It counts every row passed over,
     * including rows that are skipped.
     */
    public int linesPrinted = 0;
    public Context context;
    public Typeface garudaNormalTF, boldTypeface;
    // set when there are more than 40 lines, so the body is split over pages
    public boolean singlePage = false;

    /**
     * Turns each row with a positive load quantity into one row per unit-of-measure entry with a
     * positive quantity. Each new row copies the item number, code and description, and takes the
     * UOM and its quantity from the breakdown. The lookup uses the context field, which
     * printLoadSheet sets before any call. On an exception it returns the rows built so far.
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
            FileLogger.logException("getRequestDetailsUOM", ex, LoadSheetPdfWriter.class.getSimpleName());
        }
        return details;
    }

    /**
     * Reads the string maps by fixed keys. A missing or non-numeric ItemNumber or LoadQuantity
     * throws, which is logged, and only the rows parsed before it are returned.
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
            FileLogger.logException("getDetailsArrayList", ex, LoadSheetPdfWriter.class.getSimpleName());
        }
        return stockItems;
    }

    public final void advanceLine() {
        yPosition = yPosition + lineHeight;
    }

    public final void advanceLines(int lineCount) {
        // Example: advanceLines(5) moves the pen 75 points down, the top margin used on pages
        // after the first.
        yPosition = yPosition + (lineCount * lineHeight);
    }

    /**
     * Counts only positive-quantity rows. printLoadSheet passes the rows as printBody draws them,
     * after any UOM split, and this count alone decides the page count.
     */
    public final int countLines(ArrayList<StockItem> arrayList) {
        double loadRequestQty = 0;
        int totalLinesCount = 0;
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                StockItem stockItem = arrayList.get(i);
                loadRequestQty = stockItem.getLoadQuantity();
                if (loadRequestQty > 0) {
                    totalLinesCount++;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex, LoadSheetPdfWriter.class.getSimpleName());
        }
        return totalLinesCount;
    }

    /**
     * Leaves a gap of 2 lines, then draws the salesman signature line, then 3 more lines down the
     * supervisor line. It is drawn only on the last page.
     */
    public final void printFooter() {
        try {
            advanceLines(2);
            canvas.drawText("SalesMan: " + AppUtils.repeatString("_", 25), colSlX, yPosition, textPaint);
            advanceLines(3);
            canvas.drawText("Supervisor: " + AppUtils.repeatString("_", 25), colSlX, yPosition, textPaint);
        } catch (Exception ex) {
            FileLogger.logException("printFooter", ex, LoadSheetPdfWriter.class.getSimpleName());
        }
    }

    @SuppressLint("NewApi")
    public void printLoadSheet(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        try {
            ArrayList<StockItem> details = parseDetails(list);
            pdfDocument = new PdfDocument();
            // 595 by 842 points is A4 size. Every page reuses this one PageInfo.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9f);
            garudaNormalTF = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(garudaNormalTF);

            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(9f);
            // Right alignment makes labels and numbers end at the x passed to drawText, so "Print
            // Date: " ends at 110 and values start at 120.
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            labelPaint.setTypeface(garudaNormalTF);

            int pageCount = 0;

            // The count must use the same list printBody draws, so when the secondary limit is
            // nonzero the rows are expanded per UOM before counting.
            int linesCount = countLines(LocationConfig.getSecondaryLimit() == 0 ? details : expandByUom(this.context, details));
            // More than 40 positive rows turns on the 40-row page break in printBody. With 40 or
            // fewer, one body call draws every row.
            if (linesCount > 40) {
                singlePage = true;
            }

            int totalPages = AppUtils.getPageCount(linesCount, 40);

            // A do-while loop always produces at least one page, even with no rows, so the file is
            // written either way.
            do {
                yPosition = 0;
                pageCount++;
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                if (pageCount == 1) {
                    printHeader();
                } else {
                    // Pages after the first skip 5 lines (75 points) instead of the header. Their
                    // 40 rows then run from y 75 to 660.
                    advanceLines(5);
                }
                if (LocationConfig.getSecondaryLimit() == 0) {
                    printBody(details);
                } else {
                    // The expanded list is rebuilt for each page. Because linesPrinted indexes
                    // into it, each build must give the rows in the same order.
                    printBody(expandByUom(this.context, details));
                }
                // The footer goes only on the last page. On page 1, 40 rows end at y 750, and the
                // footer adds 30 and 45 points to reach 825, inside the 842 page height.
                if (pageCount == totalPages) {
                    printFooter();
                }
                pdfDocument.finishPage(page);
            } while (pageCount < totalPages);
            String filePath = AppConstants.exportPath + "/LoadSheetDetails.pdf";
            File file = new File(filePath);
            // Any earlier file is deleted first, so each run replaces LoadSheetDetails.pdf.
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }
        } catch (Exception ex) {
            FileLogger.logException("printLSDetails", ex, this.getClass().getSimpleName());
        } finally {
            // The document is closed whether writing succeeds or fails.
            pdfDocument.close();
        }
    }

    /**
     * Draws the title 4 lines down at y 60, then the print date, salesman, route and document
     * lines at 75 to 120, and the bold column headings at 135. The first body row starts at y 150.
     * The document number is the stored inventory number with no increment. textPaint is switched
     * to bold and back, so body text stays in the normal face.
     */
    public final void printHeader() {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat fixedDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String printDateTime = fixedDateTime.format(c.getTime());

            String title = "Stock Replenishment Report";
            textPaint.setTypeface(boldTypeface);
            advanceLines(4);
            canvas.drawText(title, 297f, yPosition, textPaint);
            advanceLine();
            textPaint.setTypeface(garudaNormalTF);

            canvas.drawText("Print Date: ", 110f, yPosition, labelPaint);
            canvas.drawText(printDateTime, 120f, yPosition, textPaint);

            advanceLine();
            canvas.drawText("Salesman: ", 110f, yPosition, labelPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 120f, yPosition, textPaint);
            advanceLine();
            canvas.drawText("Route: ", 110f, yPosition, labelPaint);
            canvas.drawText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 120f, yPosition, textPaint);

            advanceLine();
            canvas.drawText("Document: ", 110f, yPosition, labelPaint);
            canvas.drawText(RtDocumentDb.getInventoryPrefix() + "-" + RtDocumentDb.getInventoryNumber(), 120f, yPosition, textPaint);
            advanceLine();
            textPaint.setTypeface(boldTypeface);
            canvas.drawText("S.No", colSlX, yPosition, textPaint);
            canvas.drawText("Item", colItemX, yPosition, textPaint);
            canvas.drawText("Description", colDescX, yPosition, textPaint);
            canvas.drawText("UOM", colUomX, yPosition, textPaint);
            canvas.drawText("Qty", colQtyX, yPosition, textPaint);
            advanceLine();
            textPaint.setTypeface(garudaNormalTF);
        } catch (Exception ex) {
            FileLogger.logException("printHeader", ex, LoadSheetPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Draws rows from linesPrinted onward at the current yPosition. Only rows with positive
     * quantity are drawn and moved past. Example: 95 positive rows give page 1 indexes 0 to 39.
     * The 41st row returns with linesPrinted at 40, and page 2 starts there.
     */
    public final void printBody(ArrayList<StockItem> stockItems) {
        try {
            int currentPageLines = 0;

            double loadRequestQty = 0;
            StockItem stockItem;

            // continues from the line where the previous page stopped
            for (int i = linesPrinted; i < stockItems.size(); i++) {
                stockItem = stockItems.get(i);
                loadRequestQty = stockItem.getLoadQuantity();
                // Counts only positive rows, the ones that move yPosition and itemNumber.
                if (loadRequestQty > 0) {
                    currentPageLines++;
                }
                // The 41st positive row ends the page before linesPrinted counts it, so the next
                // page starts with that row.
                if (singlePage && currentPageLines > 40) {
                    return;
                }
                // This is incremented before the quantity check, so rows that are not drawn still
                // move the resume index forward.
                linesPrinted++;
                if (loadRequestQty > 0) {
                    String itemCode = stockItem.getItemCode();
                    String desc = stockItem.getDesc();
                    String UOM = stockItem.getUom();
                    // Serial numbers are right-aligned to end at x 50, so one-digit and two-digit
                    // numbers line up.
                    canvas.drawText(String.valueOf(itemNumber), (colSlX + 10f), yPosition, labelPaint);
                    canvas.drawText(itemCode, colItemX, yPosition, textPaint);
                    canvas.drawText(desc, colDescX, yPosition, textPaint);
                    canvas.drawText(UOM, colUomX, yPosition, textPaint);
                    // The quantity is rounded to the configured decimal places before formatting
                    // and right-aligned to end at x 550.
                    canvas.drawText(
                            String.valueOf(
                                    AppUtils.getFormattedDecimalValue(AppUtils.roundValue(loadRequestQty, AppStartup.getDecimalPlaces()))
                            ),
                            colQtyX + 20f, yPosition, labelPaint);

                    advanceLine();
                    itemNumber++;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("printLRBody", ex, LoadSheetPdfWriter.class.getSimpleName());
        }
    }

}
