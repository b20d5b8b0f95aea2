/*
 * Renders a load request as an A4 portrait PDF of 595 by 842 points and writes it to
 * LoadRequestDetails.pdf under the app storage path. createPdf sets up the paints and fonts,
 * counts the rows to print, then starts pages in a loop. The first page gets drawHeader, later
 * pages start five lines down, and drawRows draws the next batch of rows. The canvas, the vertical
 * cursor yPosition, the serial number and rowIndex are fields, so each drawRows call resumes where
 * the previous page stopped. The last page ends with drawFooter.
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
import app.data.VehicleDetails;
import app.util.AppConstants;
import app.util.UomConverter;
import app.model.StockItem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static app.util.AppUtils.*;
import static app.util.FileLogger.logException;

public class LoadRequestPdf {
    public Context context;
    public PdfDocument document;
    public Canvas canvas;
    public Typeface boldFont;
    public Typeface regularFont;
    /**
     * Serial number shown in the S.No column; it grows only for drawn rows and keeps counting
     * across pages.
     */
    public int lineNumber = 1;
    public Paint textPaint = new Paint();
    public float lineHeight = 15.0f;
    /**
     * Baseline of the next text line, in points from the page top. It is reset to 0 when each page
     * starts and only moves in steps of lineHeight.
     */
    public float yPosition = 0.0f;
    public Paint numberPaint = new Paint();
    /**
     * X positions of the table columns. Header and rows share them, so headings line up with
     * values.
     */
    public float colSno = 40.0f;
    public float colItem = 80.0f;
    public float colDesc = 170.0f;
    public float colUom = 450.0f;
    public float colQty = 530.0f;
    /**
     * Index of the next list entry drawRows will examine. It also moves past zero-quantity
     * entries, so it is a list position, not a row count.
     */
    public int rowIndex = 0;
    /**
     * Set by createPdf when there are more than 40 rows; only then does drawRows stop after a
     * page's worth.
     */
    public boolean multiPage = false;


    /**
     * Counts entries with a positive quantity, the same test drawRows uses to decide what to draw,
     * so the page count fits the rows drawn. On an exception the count reached so far is returned.
     */
    public final int countLines(ArrayList<StockItem> requestDetails) {
        int lines = 0;
        try {
            for (int ii = 0; ii < requestDetails.size(); ii++) {
                StockItem itemDetails = requestDetails.get(ii);
                if (itemDetails.getQuantity() > 0) {
                    lines++;
                }
            }
        } catch (Exception e) {
            logException("getTotalLinesCount", e, LoadRequestPdf.class.getSimpleName());
        }
        return lines;
    }

    // One line per unit of measure that holds a positive quantity
    public final ArrayList<StockItem> splitByUom(Context context, ArrayList<StockItem> itemDetails) {
        // The converter receives the context field, not the parameter, so createPdf must set that
        // field first. Each new line keeps the parent's id, code and description and takes its UOM
        // and quantity from the converter. On an exception the lines built so far are returned.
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
            logException("getRequestDetailsUOM", e, LoadRequestPdf.class.getSimpleName());
        }
        return splitUom;
    }

    public final void advanceLine() {
        yPosition += lineHeight;
    }

    public final void advanceLines(int lines) {
        yPosition += (lines * lineHeight);
    }

    /**
     * The loop starts at rowIndex, so each call continues from where the last one returned. The
     * empty string is returned in every case.
     */
    public final String drawRows(ArrayList<StockItem> loadRequestDetails) {
        try {
            for (int ii = rowIndex, rows = 0; ii < loadRequestDetails.size(); ii++) {
                // rows counts the positive-quantity entries examined in this call.
                if (loadRequestDetails.get(ii).getQuantity() > 0) {
                    rows++;
                }
                // Page is full; the remaining rows continue on the next page
                if (multiPage && rows > 40) {
                    // Returning before rowIndex++ leaves this row's index in place, so the next
                    // page draws it first.
                    return "";
                }
                rowIndex++;
                StockItem itemDetails = loadRequestDetails.get(ii);
                if (itemDetails.getQuantity() > 0) {
                    String item = itemDetails.getItemCode();
                    String desc = itemDetails.getDescription();
                    String uom = itemDetails.getUom();
                    double quantity = itemDetails.getQuantity();

                    if (desc.length() > 45) {
                        desc = desc.substring(0, 45);
                    }
                    // numberPaint is right-aligned, so the serial number ends at x 50 and the
                    // quantity ends at x 550.
                    canvas.drawText(String.valueOf(lineNumber), colSno + 10.0f, yPosition, numberPaint);
                    canvas.drawText(item, colItem, yPosition, textPaint);
                    canvas.drawText(desc, colDesc, yPosition, textPaint);
                    canvas.drawText(uom, colUom, yPosition, textPaint);
                    canvas.drawText(String.valueOf(getFormattedDecimalValue(roundValue(quantity, AppStartup.getDecimalPlaces()))), colQty + 20.0f,
                            yPosition, numberPaint);
                    advanceLine();
                    lineNumber++;
                }
            }
        } catch (Exception e) {
            logException("printLRBody", e, LoadRequestPdf.class.getSimpleName());
        }
        return "";
    }

    public final void drawFooter() {
        try {
            // The footer takes five line steps in all, two before the salesman line and three
            // before the supervisor line. This is the height the page-bottom check in createPdf
            // reserves.
            advanceLines(2);
            canvas.drawText("SalesMan: " + repeatString("_", 25), colSno, yPosition, textPaint);
            advanceLines(3);
            canvas.drawText("Supervisor: " + repeatString("_", 25), colSno, yPosition, textPaint);
        } catch (Exception e) {
            logException("printFooter", e, LoadRequestPdf.class.getSimpleName());
        }
    }

    @SuppressLint("NewApi")
    public void createPdf(Context context, ArrayList<StockItem> loadRequestDetails) {
        this.context = context;
        try {
            document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9.0f);
            regularFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(regularFont);

            numberPaint.setColor(Color.BLACK);
            numberPaint.setTextSize(9.0f);
            numberPaint.setTextAlign(Paint.Align.RIGHT);
            numberPaint.setTypeface(regularFont);

            int pages = 0;
            // With a nonzero secondary limit, rows are per-UOM lines, so both the count and the
            // drawing use splitByUom on the same input.
            int totalLines = LocationConfig.getSecondaryLimit() == 0 ? countLines(loadRequestDetails)
                    : countLines(splitByUom(this.context, loadRequestDetails));
            // At most 40 rows are drawn per page
            if (totalLines > 40) {
                this.multiPage = true;
            }
            // The page count comes from the row count at 40 rows per page.
            int totalPages = getPageCount(totalLines, 40);
            // A do-while, so at least one page with the footer is made even when no row has a
            // positive quantity.
            do {
                this.yPosition = 0.0f;
                pages++;
                PdfDocument.Page page = document.startPage(pageInfo);
                this.canvas = page.getCanvas();
                if (pages == 1) {
                    drawHeader();
                } else {
                    // Later pages skip the header but keep five lines of top margin, so their
                    // first row sits at y 75.
                    advanceLines(5);
                }
                if (LocationConfig.getSecondaryLimit() == 0) {
                    drawRows(loadRequestDetails);
                } else {
                    // splitByUom builds a fresh list on every page and rowIndex indexes into it.
                    // This relies on each rebuilt list holding the same entries in the same order.
                    drawRows(splitByUom(this.context, loadRequestDetails));
                }
                // Example: the header leaves the first row at y 210, so 40 rows end at 810, and
                // 810 + 75 passes 842, which moves the footer to an extra page. A later page of 40
                // rows ends at 675 and keeps its footer.
                if (pages == totalPages) {
                    // The footer needs five more lines; it moves to a fresh page when it would pass the page bottom.
                    if (yPosition + 5 * lineHeight > pageInfo.getPageHeight()) {
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        this.canvas = page.getCanvas();
                        this.yPosition = 0.0f;
                        advanceLines(5);
                    }
                    drawFooter();
                }
                document.finishPage(page);
            } while (pages < totalPages);

            File pdfFile = new File(AppConstants.storagePath + "/LoadRequestDetails.pdf");
            // Any earlier file is deleted, so the new PDF replaces it.
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            // try-with-resources closes the stream, while the document itself is closed in finally
            // even when drawing fails.
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                document.writeTo(out);
            }
        } catch (Exception e) {
            logException("printLRDetails", e, getClass().getSimpleName());
        } finally {
            document.close();
        }
    }

    /**
     * The title sits at y 60 and the five label lines run from 90 to 150. Column headings are at
     * 195, leaving the first row at 210. Labels end at x 110 through the right-aligned
     * numberPaint, and values start at x 120.
     */
    public final void drawHeader() {
        try {
            Calendar cinstance = Calendar.getInstance();
            SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String printDateTime = sf.format(cinstance.getTime());

            // textPaint is shared with drawRows, so after the title and after the headings it is
            // set back to the regular face.
            textPaint.setTypeface(boldFont);
            advanceLines(4);
            canvas.drawText("LOAD REQUEST", 297.0f, yPosition, textPaint);
            advanceLines(2);
            textPaint.setTypeface(regularFont);
            canvas.drawText("Document: ", 110.0f, yPosition, numberPaint);
            canvas.drawText(RtDocumentDb.getInventoryPrefix() + "-" + RtDocumentDb.getInventoryNumber(), 120.0f, yPosition,
                    textPaint);
            advanceLine();
            canvas.drawText("Print Date: ", 110.0f, yPosition, numberPaint);
            canvas.drawText(printDateTime, 120.0f, yPosition, textPaint);
            advanceLine();
            canvas.drawText("Route: ", 110.0f, yPosition, numberPaint);
            canvas.drawText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 120.0f, yPosition, textPaint);
            advanceLine();
            canvas.drawText("Salesman: ", 110.0f, yPosition, numberPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 120.0f,
                    yPosition, textPaint);
            advanceLine();
            canvas.drawText("Van Code: ", 110.0f, yPosition, numberPaint);
            canvas.drawText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle(), 120.0f, yPosition, textPaint);

            advanceLines(3);

            textPaint.setTypeface(boldFont);
            canvas.drawText("S.No", colSno, yPosition, textPaint);
            canvas.drawText("Item", colItem, yPosition, textPaint);
            canvas.drawText("Description", colDesc, yPosition, textPaint);
            canvas.drawText("UOM", colUom, yPosition, textPaint);
            canvas.drawText("Qty", colQty + 5, yPosition, textPaint);
            advanceLine();
            textPaint.setTypeface(regularFont);
        } catch (Exception e) {
            logException("printHeader", e, LoadRequestPdf.class.getSimpleName());
        }
    }
}
