/*
 * Renders a customer's invoice balances into an A4 PDF and writes it to a file. generatePdf sets
 * up the paints and fonts, counts the rows, then loops once per page: page one gets
 * drawReportHeader, later pages a blank top margin, every page gets drawRows, and the last page
 * also gets printFooter. All drawing methods share canvas and cursorY, which advanceLine and
 * advanceLines move down. drawRows resumes from processedRows and adds into totalAmount and
 * totalBalance, so pages must be drawn in order for the footer totals to cover every row.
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

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.CollectionsV2;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CustomerBalanceReport {

    public Context context =null;
    public PdfDocument pdfDocument;
    public Paint textPaint = new Paint();
    /**
     * Vertical step in PDF points between text baselines; advanceLines(5) moves down 75 points.
     */
    public float lineSpacing = 15;
    /**
     * Baseline of the next line on the current page; generatePdf sets it to 0 for each page and
     * only the advance methods move it.
     */
    public float cursorY= 0;
    /**
     * Right-aligned, so text drawn with it ends at the given x: header labels end at 110 and
     * amounts end at their column x plus 35.
     */
    public Paint labelPaint = new Paint();
    /**
     * Left x of each table column, shared by the header column titles and the rows so they line
     * up.
     */
    public float dateColumnX = 70;
    public float documentColumnX = 150;
    public float amountColumnX = 330;
    public float balanceColumnX = 430;
    public Canvas canvas;

    /**
     * Index of the next invoice to draw; it persists between drawRows calls so each page continues
     * where the previous one stopped.
     */
    public int processedRows = 0;
    /**
     * Set when there are more than 40 rows; only then does drawRows stop after 40 rows per page.
     */
    public boolean multiPage = false;


    /**
     * Running sums filled by drawRows and printed by printFooter; like processedRows they start at
     * zero only when the object is created.
     */
    public double totalAmount =0.00;
    public double totalBalance =0.00;

    //Fonts
    public Typeface regularFont;
    public Typeface boldFont;


    /**
     * Draws the title, the print and statement dates (both taken from the current date), customer,
     * salesman and route lines, then the column titles, leaving cursorY on the first row's line.
     */
    public final void drawReportHeader(){

        try {

            String strCurrentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String strStatementDate = AppUtils.formatCurrentDate("dd/MM/yyyy");

            textPaint.setTypeface(boldFont);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Five lines of 15 put the title at y 75; x 297 is about half the 595 point page
            // width, and CENTER alignment centres the text there.
            advanceLines(5);
            canvas.drawText("Customer Balance Details", 297, cursorY, textPaint);

            textPaint.setTypeface(regularFont);
            // Back to left alignment, otherwise every later value drawn with textPaint would be
            // centred on its x.
            textPaint.setTextAlign(Paint.Align.LEFT);
            advanceLines(3);
            canvas.drawText("Print Date: ", 110, cursorY, labelPaint);
            canvas.drawText(strCurrentDate, 120, cursorY, textPaint);
            advanceLine();

            canvas.drawText("Statement Date: ", 110, cursorY, labelPaint);
            canvas.drawText(strStatementDate, 120, cursorY, textPaint);
            advanceLine();

            canvas.drawText("Customer: ", 110, cursorY, labelPaint);
            canvas.drawText(CustomerData.getCustomerName() + "-" + CustomerData.getCustomerCode(), 120, cursorY, textPaint);
            canvas.drawText("Ph: ", 450, cursorY, labelPaint);
            canvas.drawText(CustomerData.getPhone(), 460, cursorY, textPaint);
            advanceLine();

            canvas.drawText("Salesman: ", 110, cursorY, labelPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + "," + SalesmanRepository.getLocalizedSalesmanName(), 120, cursorY, textPaint);
            canvas.drawText("Ph: ", 450, cursorY, labelPaint);
            canvas.drawText(AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 460, cursorY, textPaint);
            advanceLine();

            canvas.drawText("Route: ", 110, cursorY, labelPaint);
            canvas.drawText(RouteSettings.getRouteCode() + "," + RouteSettings.getRouteName(), 120, cursorY, textPaint);
            advanceLines(2);

            textPaint.setTypeface(boldFont);

            canvas.drawText("DATE", dateColumnX, cursorY, textPaint);
            canvas.drawText("DOCUMENT NUMBER", documentColumnX, cursorY, textPaint);
            canvas.drawText("AMOUNT", amountColumnX, cursorY, textPaint);
            canvas.drawText("BALANCE", balanceColumnX, cursorY, textPaint);

            // Rows are drawn with textPaint too, so the regular face must be restored after the
            // bold column titles.
            textPaint.setTypeface(regularFont);
            advanceLine();

        }  catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, CustomerBalanceReport.class.getSimpleName());
        }
    }

    /**
     * Moves the cursor down by whole lines; for example 3 lines add 45 points.
     */
    public final void advanceLines(int numberOfLineSpaces) {
        cursorY += ((float) numberOfLineSpaces * lineSpacing);
    }

    /**
     * Builds the whole report from the given invoices and writes it to the file returned by
     * AppUtils.preparePdfFile; any failure is logged, and the document is still closed in finally.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void generatePdf(Context context, ArrayList<CollectionsV2.Invoice> collectionArrayList) {

        try {
            this.context = context;
            pdfDocument = new PdfDocument();
            int currentPageNumber = 0;

            // create a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);

            // Both faces come from the app assets; drawReportHeader switches textPaint between
            // them.
            this.regularFont = Typeface.createFromAsset(context.getAssets(),"Garuda.ttf");
            this.boldFont = Typeface.createFromAsset(context.getAssets(),"Garuda-Bold.ttf");
            textPaint.setTypeface(regularFont);

            this.labelPaint.setColor(Color.BLACK);
            this.labelPaint.setTextSize(9);
            this.labelPaint.setTextAlign(Paint.Align.RIGHT);
            this.labelPaint.setTypeface(regularFont);

            // Each invoice is one line, so 41 or more invoices mean more than one page of 40 rows.
            int totalLines = countLines(collectionArrayList);
            if (totalLines > 40) {
                this.multiPage = true;
            }
            // The do-while below draws at least one page even if this count is below one.
            int totalPages = AppUtils.getPageCount(totalLines, 40);

            do {
                // Each page starts at the top; page one gets the header, later pages only a 75
                // point margin before their rows.
                cursorY = 0;
                currentPageNumber = currentPageNumber + 1;
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                if (currentPageNumber == 1) {
                    drawReportHeader();
                } else {
                    advanceLines(5);
                }

                drawRows(collectionArrayList);
                // The footer goes only on the last page, after drawRows has added every row into
                // the totals.
                if (currentPageNumber == totalPages) {
                    printFooter();
                }

                // PdfDocument allows one open page at a time, so each page is finished before the
                // loop starts the next.
                pdfDocument.finishPage(page);
            } while(currentPageNumber < totalPages);

            // write the document content
            File to = AppUtils.preparePdfFile("CustomerBalanceReport.pdf");
            // try-with-resources closes the stream even when writeTo throws; the exception then
            // reaches the outer catch and is logged.
            try (FileOutputStream out = new FileOutputStream(to)) {
                pdfDocument.writeTo(out);
            }
        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, getClass().getSimpleName());
        } finally {
            // close the document
            pdfDocument.close();
        }
    }

    /**
     * Draws rows from processedRows onward: with multiPage set it stops after 40, otherwise it
     * draws every remaining row. For 95 invoices the three pages show rows 0 to 39, 40 to 79 and
     * 80 to 94.
     */
    public final void drawRows(ArrayList<CollectionsV2.Invoice> collectionArrayList) {

        try {
            // The list is re-sorted on every call; both comparators depend only on the invoices,
            // so the order is the same on each page and processedRows keeps pointing at the same
            // invoice. Collections.sort is stable, so the second sort by due date keeps the prefix
            // order among equal dates.
            Collections.sort(collectionArrayList, new NumberComparator());
            Collections.sort(collectionArrayList, new DateComparator());

            int counter = 0;
            for (int i = this.processedRows; i < collectionArrayList.size(); i++) {

                counter = counter + 1;
                // The 41st row returns before processedRows is incremented, so that row becomes
                // the first one on the next page.
                if (multiPage && counter > 40) {
                    return;
                }
                processedRows = processedRows + 1;

                CollectionsV2.Invoice col = collectionArrayList.get(i);

                totalAmount += col.getTotalInvoiceAmount();
                totalBalance += col.getBalanceAmount();

                String duedatTxt = "";
                if (col.getDueDate() != null) {
                    if (!col.getDueDate().equals("")) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date duedate = sdf.parse(col.getDueDate());
                            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yy");
                            duedatTxt = fmt.format(duedate);
                        } catch (ParseException pe) {
                            duedatTxt = "";
                        }
                    }
                }
                String sInvoicePrefix = col.getInvoicePrefix();


                // A nonzero invoice number is appended to the prefix, so prefix INV with number
                // 123 prints as INV123; a zero number leaves the prefix as it is.
                if (col.getInvoiceNumber() != 0) {
                    sInvoicePrefix = sInvoicePrefix + col.getInvoiceNumber();
                }

                canvas.drawText(AppUtils.formatDate(col.getInvoiceDate(), 1), dateColumnX, cursorY, textPaint);
                canvas.drawText(sInvoicePrefix, documentColumnX, cursorY, textPaint);
                // The right-aligned labelPaint at column x plus 35 lines the digits up on a right
                // edge at 365 for amounts and 465 for balances.
                canvas.drawText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), col.getTotalInvoiceAmount()), amountColumnX + 35, cursorY, labelPaint);
                canvas.drawText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), col.getBalanceAmount()), balanceColumnX + 35, cursorY, labelPaint);

                advanceLine();

            }
        }catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, CustomerBalanceReport.class.getSimpleName());
        }
    }


    /**
     * Returns one line per invoice, which equals the list size; a null list throws inside the try,
     * is logged, and gives 0.
     */
    public final int countLines (ArrayList<CollectionsV2.Invoice> collectionArrayList) {

        int totalLines = 0;

        try {
            for(int i=0;i<collectionArrayList.size();i++){
                totalLines = totalLines + 1;
            }
        }

        catch (Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex, CustomerBalanceReport.class.getSimpleName());
        }

        return totalLines;
    }

    public final void advanceLine() {
        cursorY += lineSpacing;
    }

    /**
     * Draws the Total row one line below the last row, using the sums gathered by drawRows across
     * all pages, right-aligned under the amount and balance columns.
     */
    public final void printFooter(){
        try {
            // Add Amount total
            advanceLine();
            canvas.drawText("Total", (documentColumnX + 100), cursorY, textPaint);
            canvas.drawText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalAmount), amountColumnX + 35, cursorY, labelPaint);
            canvas.drawText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalBalance), balanceColumnX + 35, cursorY, labelPaint);


        } catch (Exception ex) {
            FileLogger.logException("printFooter", ex, CustomerBalanceReport.class.getSimpleName());
        }
    }


    // Orders by due date, then by the numeric invoice prefix
    public class DateComparator implements Comparator<CollectionsV2.Invoice> {
        /**
         * An earlier due date sorts first; equal dates, or two unreadable ones, fall back to the
         * numeric prefix. A later first date returns 1, and an earlier one or any exception ends
         * at return -1.
         */
        @Override
        public int compare(CollectionsV2.Invoice l1, CollectionsV2.Invoice l2) {
            try {
                Date ld1 = parseDueDate(l1.getDueDate());
                Date ld2 = parseDueDate(l2.getDueDate());
                // A missing or unreadable due date sorts before any readable one
                int dateOrder = (ld1 == null || ld2 == null)
                        ? Boolean.compare(ld1 != null, ld2 != null) : ld1.compareTo(ld2);
                // Boolean.compare(false, true) is -1, so an unreadable date goes first; two
                // unreadable dates give 0 and fall through to the prefix comparison.
                if (dateOrder > 0)
                    return 1;
                else if (dateOrder == 0){

                    Long numberL1 =  0L;
                    // An empty prefix counts as 0; any other prefix is read by parsePrefix.
                    if (l1.getInvoicePrefix().equals("")) {
                        numberL1 = 0L;
                    } else {
                        numberL1 = parsePrefix(l1.getInvoicePrefix());
                    }

                    Long numberL2 =  0L;
                    if (l2.getInvoicePrefix().equals("")) {
                        numberL2 = 0L;
                    } else {
                        numberL2 = parsePrefix(l2.getInvoicePrefix());
                    }

                    return numberL1.compareTo(numberL2);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return -1;
        }

        /**
         * Returns null for a null, empty or unparseable string, since SimpleDateFormat.parse
         * throws in each case and the exception is caught.
         */
        private Date parseDueDate(String dueDate) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(dueDate);
            } catch (Exception e) {
                return null;
            }
        }
    }

    // Orders by the numeric invoice prefix
    public class NumberComparator implements Comparator<CollectionsV2.Invoice> {
        /**
         * Only the prefix decides the order; an exception, such as from a null prefix, makes it
         * return -1.
         */
        @Override
        public int compare(CollectionsV2.Invoice l1, CollectionsV2.Invoice l2) {
            try {

                Long numberL1 =  0L;
                // An empty prefix counts as 0; a prefix that does not parse as a long sorts after
                // every number.
                if (l1.getInvoicePrefix().equals("")) {
                    numberL1 = 0L;
                } else {
                    numberL1 = parsePrefix(l1.getInvoicePrefix());
                }

                Long numberL2 =  0L;
                if (l2.getInvoicePrefix().equals("")) {
                    numberL2 = 0L;
                } else {
                    numberL2 = parsePrefix(l2.getInvoicePrefix());
                }

                return numberL1.compareTo(numberL2);
            } catch (Exception e) {
                System.out.println(e.toString());
            }

            return -1;
        }
    }

    // The prefix trimmed and read as a long; one that does not parse sorts after every number
    private static long parsePrefix(String prefix) {
        // Surrounding spaces are ignored, so " 42 " reads as 42; a prefix of only spaces trims to
        // empty and gets Long.MAX_VALUE, whereas an exactly empty prefix is turned into 0 by the
        // comparators before this is called.
        try {
            return Long.parseLong(prefix.trim());
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }
}
