/*
 * Renders an end-of-stock item list into a PDF and writes it to "EndStock.pdf". printEndStock
 * drives the work: it sets up paints and fonts, decides how many rows there are and whether to
 * paginate, then for each page draws the header (first page only) or a blank top margin, draws
 * rows through printRows, and on the last page draws the totals footer. The drawing state lives in
 * fields that all methods share: canvas is the current page, y is the current baseline, rowIndex
 * is the next row to print and totalQty is the running sum. When the location's secondary limit is
 * non-zero, the rows come from expandRequestLines, which splits each item into one row per unit of
 * measure.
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

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class EndStockPdfReport {

    public Context context;
    public PdfDocument pdfDocument;
    public Paint textPaint = new Paint();
    /**
     * Vertical distance in PDF points between baselines; each advanceLine call adds it to y.
     */
    public float lineSpacing = 15;
    public float y = 0;
    public Paint labelPaint = new Paint();
    /**
     * Left x positions of the item, description, UOM and quantity columns; quantity values are
     * right-aligned so they end at qtyX + 20.
     */
    public float leftX = 20, descX = 100, uomX = 400, qtyX = 500;
    public Canvas canvas;
    /**
     * Index of the next row to draw. It persists across pages, so each printRows call resumes
     * where the previous page stopped.
     */
    public int rowIndex = 0;
    public Typeface regularFont;
    public Typeface boldFont;
    /**
     * Set when there are more than 40 lines; only then does printRows stop each page after 40
     * rows.
     */
    public boolean multiPage = false;
    /**
     * Formats with three decimals, so 2.5 prints as "2.500".
     */
    public DecimalFormat qtyFormat = new DecimalFormat("0.000");
    /**
     * Running sum of every quantity drawn by printRows, which printFooter prints.
     */
    public double totalQty = 0;

    /**
     * Counts only items with a quantity above zero. If
     * iteration throws partway, the count so far is returned.
     */
    public final int getTotalLinesCount(ArrayList<StockItem> lstItems) {
        int lineCount = 0;
        try {
            for (int i = 0; i < lstItems.size(); i++) {
                StockItem hmItem = lstItems.get(i);
                double qty = hmItem.getQuantity();
                if (qty > 0) {
                    lineCount++;
                }
            }
            return lineCount;
        } catch (Exception e) {
            FileLogger.logException("getTotalLinesCount", e, EndStockPdfReport.class.getSimpleName());
            return lineCount;
        }
    }

    /**
     * Builds one row for each positive unit-of-measure quantity. For each input line above zero,
     * UomConverter supplies a breakdown, and each breakdown entry above zero becomes a new
     * StockItem with the source line's key, code and description plus the entry's UOM and
     * quantity. It reads the context field, so printEndStock must set it first. On an exception,
     * the rows built so far are returned.
     */
    public final ArrayList<StockItem> expandRequestLines(Context context, ArrayList<StockItem> salesLines) {
        ArrayList<StockItem> multiUomItems = new ArrayList<StockItem>();
        try {
            for (StockItem line : salesLines) {
                double requestQty = line.getQuantity();
                if (requestQty > 0) {
                    ArrayList<StockItem> itemUoms = UomConverter.getDetailUOMForPromotion(this.context, line.getKey(), line);
                    for (StockItem uomLine : itemUoms) {
                        double lineQty = uomLine.getQuantity();
                        if (lineQty > 0) {
                            StockItem expLine = new StockItem();

                            expLine.setLineKey(line.getLineKey());
                            expLine.setItemCode(line.getItemCode());
                            expLine.setItemDescription(line.getItemDescription());
                            expLine.setUom(uomLine.getUom());
                            expLine.setQuantity(lineQty);

                            multiUomItems.add(expLine);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getRequestDetailsUOM", e, EndStockPdfReport.class.getSimpleName());
        }
        return multiUomItems;
    }

    public final void advanceLine() {
        y += lineSpacing;
    }

    public final void advanceLines(int lineCount) {
        y += lineCount * lineSpacing;
    }

    /**
     * Draws the total one line down under the UOM and quantity columns, then the two signature
     * labels two lines apart each. Together these move y down 75 points (15 + 30 + 30), the five
     * lines that printEndStock reserves.
     */
    public final void printFooter() {
        try {
            advanceLine();
            canvas.drawText("Total Qty", uomX, y, textPaint);
            canvas.drawText(qtyFormat.format(totalQty), qtyX, y, textPaint);
            advanceLines(2);
            canvas.drawText("SalesMan:", leftX, y, textPaint);
            advanceLines(2);
            canvas.drawText("Supervisor:", leftX, y, textPaint);
        } catch (Exception e) {
            FileLogger.logException("printFooter", e, EndStockPdfReport.class.getSimpleName());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printEndStock(Context context, ArrayList<StockItem> lstItems) {
        this.context = context;
        int pageCount = 1;
        try {
            pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageCount).create();


            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);

            regularFont = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(regularFont);

            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(9);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            labelPaint.setTypeface(regularFont);

            // Line count decides pagination. With 95 lines, multiPage becomes true, and if
            // getPageCount returns 3, rows 0–39, 40–79 and 80–94 land on pages 1 to 3.
            int totalLines = LocationConfig.getSecondaryLimit() == 0
                    ? lstItems.size()
                    : expandRequestLines(this.context, lstItems).size();
            if (totalLines > 40) {
                multiPage = true;
            }
            int totalPages = AppUtils.getPageCount(totalLines, 40);
            PdfDocument.Page page;
            // Each pass prints one page. y is reset so drawing starts from the top, while rowIndex
            // carries the position over from the previous page.
            do {
                y = 0;
                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                if (pageCount == 1) {
                    printHeader();
                } else {
                    // Later pages skip the header but keep the same 75-point top margin, so their
                    // first row sits at y 75 instead of 195.
                    advanceLines(5);
                }

                if (LocationConfig.getSecondaryLimit() == 0) {
                    printRows(lstItems);
                } else {
                    // The expanded list is rebuilt on every page and rowIndex indexes into it, so
                    // the expansion must yield the same rows each time.
                    printRows(expandRequestLines(this.context, lstItems));
                }

                // Only the last page gets the footer. Worked: a full first page leaves y at 795
                // (195 + 40 × 15); 795 + 75 = 870 exceeds 842, so the footer moves to a new page
                // below a 75-point margin.
                if (pageCount == totalPages){
                    // The footer needs five more lines; it moves to a fresh page when it would pass the page bottom.
                    if (y + 5 * lineSpacing > pageInfo.getPageHeight()) {
                        pdfDocument.finishPage(page);
                        page = pdfDocument.startPage(pageInfo);
                        canvas = page.getCanvas();
                        y = 0;
                        advanceLines(5);
                    }
                    printFooter();
                }

                pdfDocument.finishPage(page);
                pageCount++;
            } while (pageCount <= totalPages);

            // The output path comes from AppUtils.preparePdfFile; the stream is closed in the
            // finally block even if writeTo fails.
            FileOutputStream out = new FileOutputStream(AppUtils.preparePdfFile("EndStock.pdf"));
            try {
                pdfDocument.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Only IOException is caught here. Other exceptions, such as a missing font asset,
            // propagate after the outer finally closes the document.
            FileLogger.logException("printEndStock", e, this.getClass().getSimpleName());
        } finally {
            pdfDocument.close();
        }
    }

    public final void printRows(ArrayList<StockItem> rows) {
        int rowCounter = 0;
        for (int row = rowIndex; row < rows.size(); row++) {

            // rowCounter counts rows attempted on this page. The 41st row raises it to 41 before
            // the check, so the break leaves rowIndex pointing at that row for the next page.
            rowCounter++;
            // at most 40 rows per page when the report spans several pages
            if (multiPage && rowCounter > 40) {
                break;
            }
            rowIndex++;

            StockItem hmRow = rows.get(row);
            String itemCode = hmRow.getItemCode();
            String desc = hmRow.getItemDescription();
            String uom = hmRow.getUom();
            double quantity = hmRow.getQuantity();
            totalQty += quantity;
            // Descriptions longer than 46 characters are cut to their first 46.
            if (desc.length() > 46) desc = desc.substring(0, 46);

            canvas.drawText(itemCode, leftX, y, textPaint);
            canvas.drawText(desc, descX, y, textPaint);
            canvas.drawText(uom, uomX, y, textPaint);
            // labelPaint is right-aligned, so the quantity text ends at x 520.
            canvas.drawText(qtyFormat.format(quantity), qtyX + 20, y, labelPaint);
            advanceLine();
        }
    }

    public final void printHeader() {
        try {
            textPaint.setTypeface(boldFont);

            // Five blank lines put the title at y 75. The block then places print date at 105,
            // route at 120, van at 135, salesman at 150 and column headings at 180, leaving y at
            // 195 for the first row.
            advanceLines(5);

            // The title begins at x 297, half the 595-point page width.
            canvas.drawText("END STOCK REPORT", 297, y, textPaint);
            textPaint.setTypeface(regularFont);

            advanceLines(2);
            // Labels are right-aligned to end at x 80, and their values start at x 90.
            canvas.drawText("Print Date: ", 80, y, labelPaint);
            canvas.drawText(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"), 90, y, textPaint);

            advanceLine();
            canvas.drawText("Route: ", 80, y, labelPaint);
            canvas.drawText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 90, y, textPaint);

            advanceLine();
            canvas.drawText("Van Code: ", 80, y, labelPaint);
            canvas.drawText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 90, y, textPaint);

            advanceLine();
            canvas.drawText("Salesman: ", 80, y, labelPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 90, y, textPaint);

            advanceLines(2);
            textPaint.setTypeface(boldFont);
            canvas.drawText("Item", leftX, y, textPaint);
            canvas.drawText("Description", descX, y, textPaint);
            canvas.drawText("UOM", uomX, y, textPaint);
            canvas.drawText("Qty", qtyX, y, textPaint);
            advanceLine();
            // Restores the regular typeface so rows draw in normal weight.
            textPaint.setTypeface(regularFont);

        } catch (Exception e) {
            FileLogger.logException("printHeader", e, EndStockPdfReport.class.getSimpleName());
        }
    }


}
