/*
 * Renders the daily sales list into a 595 × 842 point PDF and saves it as DailySalesReport.pdf in
 * the export directory, replacing any earlier file. generatePdf opens pages in a loop. Page one
 * gets the company header and column titles, later pages get only a top margin, and on each page
 * printItems resumes at row index totalLines. The drawing cursor yPosition and the running totals
 * are instance fields: printItems adds non-cancelled net amounts into the sales, returns or
 * damages totals by transaction type. onPrintReport prints those totals after the last row once
 * seven lines of space remain, or else on one further page.
 */
package app.report;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SalesReportPdf {

    public Context context = null;
    public PdfDocument document;
    public Canvas canvas;
    public Typeface regularFont, boldFont;

    /**
     * printItems adds type 3 rows into damagesTotal, type 2 rows into returnsTotal and every other
     * type into salesTotal. Rows whose cancelled flag is "1" add nothing.
     */
    public double damagesTotal = 0.0, returnsTotal = 0.0, salesTotal = 0.0;
    /**
     * Per-row scratch values that printItems overwrites for each row it draws; they carry no
     * meaning from one row to the next.
     */
    public int docNumber, transactionType, quantity;
    public String docPrefix, customerName, uom, itemDesc;
    public double rate, discount, netAmount;

    // Paints for drawing text on the PDF
    public Paint textPaint = new Paint();
    /**
     * yPosition is the baseline of the next text line in page points, counted downward from the
     * top. Every drawing step advances it by multiples of lineHeight.
     */
    public float lineHeight = 15;
    public float yPosition = 0;
    public Paint numberTextPaint = new Paint();
    public float leftMargin = 20;
    /**
     * Left x of each column on the 595-point-wide page. Numbers are drawn right-aligned at a fixed
     * offset past their column's x.
     */
    public float col2 = 90;
    public float col3 = 200;
    public float col4 = 300;
    public float col5 = 360;
    public float col6 = 410;
    public float col7 = 480;
    public float col8 = 550;
    // index of the next item to print, carried over between pages
    public int totalLines = 0;
    /**
     * Set only when there are more than 40 rows. While it is false, printItems draws the
     * remaining rows down to the page bottom.
     */
    public boolean isMultipageDocument = false;

    /**
     * Draws the list title and the column headings in bold, then restores the regular face for the
     * rows, moving the cursor down three lines in all. The labels read Order when
     * RouteControlDao.getRouteType() returns 4 and Invoice otherwise.
     */
    public final void generateReportDetailsPage() {
        try {
            String listTitle, numberLabel;
            if (RouteControlDao.getRouteType() == 4) {
                listTitle = "ORDER LIST";
                numberLabel = "Order No.";
            } else {
                listTitle = "INVOICE LIST";
                numberLabel = "Invoice No.";
            }
            textPaint.setTypeface(boldFont);
            canvas.drawText(listTitle, leftMargin, yPosition, textPaint);
            yPosition += 2 * lineHeight;
            canvas.drawText(numberLabel, leftMargin, yPosition, textPaint);
            canvas.drawText("Customer Name", col2, yPosition, textPaint);
            canvas.drawText("Item Description", col3, yPosition, textPaint);
            canvas.drawText("UOM", col4, yPosition, textPaint);
            canvas.drawText("Qty", col5, yPosition, textPaint);
            canvas.drawText("Rate", col6, yPosition, textPaint);
            canvas.drawText("Disc", col7, yPosition, textPaint);
            canvas.drawText("Net", col8, yPosition, textPaint);
            yPosition += lineHeight;

            textPaint.setTypeface(regularFont);
        } catch (Exception ex) {
            FileLogger.logException("generateReportDetailsPage", ex, SalesReportPdf.class.getSimpleName());
        }
    }

    /**
     * Moves the cursor down count lines; for example, count 2 adds 30 points.
     */
    public final void skipLines(int count) {
        yPosition += count * lineHeight;
    }

    /**
     * Builds and saves the whole report from items in list order, with both typefaces loaded from
     * the app's assets. Any failure is logged, and the document is still closed in finally.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void generatePdf(Context context, ArrayList<OrderLines.DailySalesRow> items) {
        try {
            this.context = context;
            document = new PdfDocument();
            // Every page shares this size. The height, 842, is also the bottom limit used by
            // printItems and by the totals check.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

            // text paint with 9 point size
            textPaint.setColor(Color.BLACK);// black
            textPaint.setTextSize(9);
            this.regularFont = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            this.boldFont = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(this.regularFont);

            // printing line items numbers with 9 font size
            numberTextPaint.setColor(Color.BLACK);
            numberTextPaint.setTextSize(9);
            numberTextPaint.setTextAlign(Paint.Align.RIGHT);
            numberTextPaint.setTypeface(this.regularFont);

            // at most 40 item lines fit on a page
            int lineCount = countLines(items);
            // With 40 rows or fewer the flag stays false, and printItems prints them down to the
            // page bottom.
            if (lineCount > 40)
                isMultipageDocument = true;
            int currentPageNumber = 0;
            boolean totalsPrinted = false;
            do {
                yPosition = 0;
                currentPageNumber += 1;
                PdfDocument.Page page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                // On page one the header leaves the cursor at 240 and the column titles at 285, so
                // rows fall at 285, 300 and so on, and at most 38 fit before y passes 842. Later
                // pages start at 75, where the 40-row limit is reached first.
                if (currentPageNumber == 1) //first page
                {
                    generateReportHeader();
                    generateReportDetailsPage();// first page contains the company header and column titles
                } else {
                    // later pages contain only items, below a top margin
                    yPosition += 5 * lineHeight;
                }

                // Printing picks up at totalLines, so each page continues where the previous one
                // stopped, at 40 rows or the page bottom.
                printItems(items);
                // Fitting the totals requires y ≤ 737 (842 minus 105). When the last rows leave
                // less room, the loop opens another page, where printItems draws nothing and the
                // totals start from y 75.
                if (totalLines >= lineCount && yPosition + 7 * lineHeight <= 842) // totals follow the last row, where they fit
                {
                    onPrintReport();
                    totalsPrinted = true;
                }
                document.finishPage(page);
            } while (!totalsPrinted);

            // Any existing file is deleted and the document is written anew; try-with-resources
            // closes the stream even when writing fails.
            String pdfPath = AppConstants.exportDir + "/DailySalesReport.pdf";
            File file = new File(pdfPath);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (Exception exc) {
            FileLogger.logException("generateOrderReport", exc, getClass().getSimpleName());
        } finally {
            document.close();
        }
    }

    /**
     * Draws rows from index totalLines onward and advances totalLines for each row drawn, so the
     * next call resumes after the last printed row.
     */
    public final void printItems(ArrayList<OrderLines.DailySalesRow> items) {
        try {
            int linesPrinted = 0;
            for (int j = totalLines; j < items.size(); j++) {
                linesPrinted += 1;
                if (isMultipageDocument) {
                    // linesPrinted is incremented before this check, so the 41st pass returns and
                    // exactly 40 rows are drawn on a full page.
                    if (linesPrinted > 40) {
                        return;
                    }
                }
                // A row that would fall below the page bottom is likewise left for the next page.
                if (yPosition > 842) {
                    return;
                }
                totalLines += 1;
                OrderLines.DailySalesRow item = items.get(j);
                docNumber = item.getDocumentNumber();
                docPrefix = item.getDocumentPrefix();
                itemDesc = item.getItemDescription();
                customerName = item.getCustomerName();
                uom = item.getUom();
                quantity = item.getQuantity();
                rate = item.getRate();
                discount = item.getDiscount();
                transactionType = item.getTransactionType();
                netAmount = item.getNetAmount();

                // The cancelled flag is compared with "1", so any other value, including an empty
                // one, counts the row toward a total.
                if (transactionType == 3 && !item.getCancelledFlag().equals("1")) {
                    damagesTotal += netAmount;
                } else if (transactionType == 2 && !item.getCancelledFlag().equals("1")) {
                    returnsTotal += netAmount;
                } else {
                    if (!item.getCancelledFlag().equals("1"))
                        salesTotal += netAmount;
                }

                // Each value is rounded to the configured places and formatted, and grouping
                // commas are stripped, for example "1,234.50" becomes "1234.50".
                String amount = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(discount, AppStartup.getDecimalPlaces()));
                amount = amount.replace(",", "");
                String netamount = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces()));
                netamount = netamount.replace(",", "");
                String rateAmount = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(rate, AppStartup.getDecimalPlaces()));
                rateAmount = rateAmount.replace(",", "");

                // Type 2 and type 3 rows show a leading minus in the net column, while
                // onPrintReport strips any minus sign from the returns and damages totals.
                if (transactionType == 2 || transactionType == 3) {
                    netamount = "-" + netamount;
                }

                // Cancelled rows still print their document, customer, item, UOM and quantity, but
                // rate, discount and net show 0.00.
                if (item.getCancelledFlag().equals("1")) {
                    amount = "0.00";
                    netamount = "0.00";
                    rateAmount = "0.00";
                }

                // A description over 15 characters is cut to 15. A customer name over 16
                // characters is also cut to 15, so a name of exactly 16 stays whole.
                if (itemDesc.length() > 15) {
                    itemDesc = itemDesc.substring(0, 15);
                }
                if (customerName.length() > 16) {
                    customerName = customerName.substring(0, 15);
                }

                canvas.drawText(docPrefix + "-" + docNumber, leftMargin, yPosition, textPaint);
                canvas.drawText(customerName, col2, yPosition, textPaint);
                canvas.drawText(itemDesc, col3, yPosition, textPaint);
                canvas.drawText(uom, col4, yPosition, textPaint);
                // numberTextPaint is right-aligned, so these x values mark where each number ends:
                // 10 points past col5 for quantity and 20 points past the other columns.
                canvas.drawText(String.valueOf(quantity), col5 + 10, yPosition, numberTextPaint);
                canvas.drawText(rateAmount, col6 + 20, yPosition, numberTextPaint);
                canvas.drawText(amount, col7 + 20, yPosition, numberTextPaint);
                canvas.drawText(netamount, col8 + 20, yPosition, numberTextPaint);
                yPosition += lineHeight;
            }

        } catch (Exception exc) {
            FileLogger.logException("generateItemTrnDetails", exc, SalesReportPdf.class.getSimpleName());
        }
    }

    /**
     * Counts the rows one by one, which gives items.size(). A null list throws inside the loop,
     * the error is logged, and the count is 0.
     */
    public final int countLines(ArrayList<OrderLines.DailySalesRow> items) {
        int totalLines = 0;
        try {
            for (int j = 0; j < items.size(); j++) {
                totalLines += 1;
            }
        } catch (Exception exc) {
            FileLogger.logException("getTotalLinesCount", exc, SalesReportPdf.class.getSimpleName());
        }
        return totalLines;
    }

    /**
     * Centres the company lines and the report title at x 297, the page's horizontal middle. It
     * then writes the salesman, route and date rows with labels ending at x 80 and values starting
     * at x 90. Starting from y 0, it leaves the cursor at 240.
     */
    public final void generateReportHeader() {
        try {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String strDt = simpleDate.format(currentTime);
            textPaint.setTextAlign(Paint.Align.CENTER);
            yPosition += 4 * lineHeight;

            canvas.drawText("ACME TRADING COMPANY", 297, yPosition, textPaint);
            yPosition += lineHeight;
            canvas.drawText("PO Box: 0000, PH: 00-0000000, Fax:00-0000000", 297, yPosition, textPaint);
            yPosition += lineHeight;
            canvas.drawText("Reg off : PO Box 00000, PH 00-0000000 Fax :00-0000000/0000000", 297, yPosition, textPaint);
            yPosition += lineHeight;
            canvas.drawText("Sample City, Country", 297, yPosition, textPaint);
            yPosition += lineHeight;

            canvas.drawText("DAILY SALES REPORT", 297, yPosition, textPaint);
            yPosition += 3 * lineHeight;

            // textPaint goes back to left alignment for the values. The labels are drawn with
            // numberTextPaint, whose right alignment makes them end at x 80.
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("SALESMAN: ", 80, yPosition, numberTextPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 90, yPosition, textPaint);
            yPosition += lineHeight;

            canvas.drawText("ROUTE: ", 80, yPosition, numberTextPaint);
            canvas.drawText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 90, yPosition, textPaint);
            yPosition += lineHeight;

            canvas.drawText("DATE: ", 80, yPosition, numberTextPaint);
            canvas.drawText(strDt, 90, yPosition, textPaint);
            yPosition += 3 * lineHeight;
        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, SalesReportPdf.class.getSimpleName());
        }
    }

    public final void nextLine() {
        yPosition += lineHeight;
    }

    /**
     * Prints the sales, returns and damages totals beside the Rate column, values right-aligned
     * past col8, then a generated-on line with the date and 12-hour time. It uses 2 + 1 + 1 + 1 +
     * 2 = 7 lines, matching the space check in generatePdf.
     */
    public final void onPrintReport() {
        try {
            String salesValue = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(salesTotal, AppStartup.getDecimalPlaces()));
            salesValue = salesValue.replace(",", "");
            String returnsValue = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(returnsTotal, AppStartup.getDecimalPlaces()));
            returnsValue = returnsValue.replace(",", "");
            String damageValue = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(damagesTotal, AppStartup.getDecimalPlaces()));
            damageValue = damageValue.replace(",", "");

            yPosition += 2 * lineHeight;
            canvas.drawText("Sales", col6 + 10, yPosition, textPaint);
            canvas.drawText(salesValue, col8 + 10, yPosition, numberTextPaint);
            yPosition += lineHeight;
            canvas.drawText("Returns", col6 + 10, yPosition, textPaint);
            canvas.drawText(returnsValue.replace("-", ""), col8 + 10, yPosition, numberTextPaint);
            yPosition += lineHeight;
            canvas.drawText("Damages", col6 + 10, yPosition, textPaint);
            canvas.drawText(damageValue.replace("-", ""), col8 + 10, yPosition, numberTextPaint);
            yPosition += lineHeight;

            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String time = AppUtils.formatCurrentDate("hh:mm aa");
            yPosition += 2 * lineHeight;
            canvas.drawText("Computer generated document on " + date + " at " + time, leftMargin, yPosition, textPaint);

        } catch (Exception ex) {
            FileLogger.logException("printFooter", ex, SalesReportPdf.class.getSimpleName());
        }
    }

}
