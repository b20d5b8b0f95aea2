/*
 * Renders a list of sale, return and damage documents into an A4 PDF of one or more pages and
 * writes it to a file. generateSummaryReport sets up the paints and fonts, then loops page by
 * page. The first page gets the company header and column headings, and on every page drawItemRows
 * resumes from currentRow, drawing rows and summing the footer totals. The loop stops once all
 * rows are drawn and a page has room for printFooter's ten lines. Every draw method shares the
 * canvas field and the offsetY cursor, which only setNewLine and increaseOffsetLines advance.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.data.AppStartup;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class SalesSummaryPdf{

    public Context context = null;
    public PdfDocument pdfDocument;
    public Canvas canvas;
    public Typeface regularFont;
    public Typeface boldFont;

    /**
     * Payment label of the row being drawn, cleared at the start of each row.
     */
    public String paymentType = "";
    /**
     * Footer totals that start at zero and are only added to, by drawItemRows as each row is
     * drawn.
     */
    public double totalSales = 0.00, totalReturns = 0.00, totalDamages = 0.00, totalCash = 0.00, totalCredit = 0.00;

    public Paint textPaint = new Paint();
    /**
     * Each line step is 15 points; the page height of 842 points serves as the bottom limit in the
     * row and footer checks.
     */
    public float defaultLineHeight = 15;
    /**
     * Baseline y for the next drawText; reset to 0 at the start of each page.
     */
    public float offsetY = 0;
    /**
     * Right-aligned, so an x given with this paint marks where the text ends; it is used for
     * amounts, footer values and header labels.
     */
    public Paint amountPaint = new Paint();
    /**
     * Column positions chain from the margin: date at 100, code at 150, name at 250, net at 370,
     * payment type at 420, transaction type at 490; some draws add 10 or 20 to these.
     */
    public float marginX = 20, dateX = marginX + 80, custCodeX = dateX + 50,custNameX = custCodeX + 100, netX = custNameX + 120,
            paymetTypeX = netX + 50, transactionTypeX = paymetTypeX + 70;
    /**
     * Index of the next order to draw; it carries across pages so each page continues where the
     * previous one stopped.
     */
    public int currentRow = 0;
    /**
     * True when there are more than 40 rows, which caps each page at 40 rows on top of the height
     * check.
     */
    public boolean isExceedLimit = false;

    @SuppressLint("NewApi")
    public void generateSummaryReport(Context context, ArrayList<HashMap<String, String>> orders)
    {
        try {
            this.context = context;
            pdfDocument = new PdfDocument();
            // 595 by 842 points is A4; this single PageInfo, numbered 1, is reused for every page.
            PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            //configuring textPaint for page columns and rows
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            // Both fonts load from app assets; if either is missing, the exception ends the whole
            // report through the outer catch.
            regularFont = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(regularFont);

            //configuring amountPaint for page totals
            amountPaint.setColor(Color.BLACK);
            amountPaint.setTextSize(9);
            amountPaint.setTextAlign(Paint.Align.RIGHT);
            amountPaint.setTypeface(regularFont);

            //get total lines and number of pages
            int totalLines = 0;
            // The count equals orders.size().
            totalLines = getTotalLinesCount(orders);

            // Rows are limited to 40 per page only when there are more than 40 in total. Otherwise
            // rows run to the bottom of each page.
            if (totalLines > 40)
                isExceedLimit = true;

            // pageCount only decides which page gets the header; footerPrinted alone ends the
            // loop.
            int pageCount = 0;
            boolean footerPrinted = false;
            //print order details for each page
            do {
                //reset offset y value
                offsetY = 0;
                pageCount++;
                PdfDocument.Page orderPage = pdfDocument.startPage(myPageInfo);
                // Each page has its own canvas, stored in the field so the draw methods paint onto
                // the current page.
                canvas = orderPage.getCanvas();

                // On page 1 the header and headings leave offsetY at 270, so rows start there.
                if (pageCount == 1) {
                    //generate page header
                    drawHeader();

                    //generate column headers
                    drawColumnHeaders();
                }else
                {
                    // Later pages start their rows at y=5 instead of 0.
                    offsetY = offsetY + 5;
                }

                //print document rows
                drawItemRows(orders);

                // The footer totals are summed while rows are drawn, so the footer must come after
                // the last page's rows, on a page with room for its 10 lines.
                if (currentRow >= orders.size() && offsetY + 10 * defaultLineHeight <= 842) {
                    //generate page footer
                    printFooter();
                    // If the rows end too low for the footer, the loop opens another page on which
                    // drawItemRows draws nothing and the footer starts near the top.
                    footerPrinted = true;
                }

                pdfDocument.finishPage(orderPage);
            } while (!footerPrinted);

            //creating an instance of file
            String targetPdf = AppUtils.preparePdfFile("SalesSummary_Report.pdf").getPath();
            // FileOutputStream truncates any existing file at this path, so the fixed name means
            // each run replaces the earlier report.
            File finalFile = new File(targetPdf);

            //writing the pdfDocument content to the file
            try (FileOutputStream out = new FileOutputStream(finalFile)) {
                pdfDocument.writeTo(out);
            }

        } catch (Exception ex) {
            FileLogger.logException("generateSummaryReport", ex, getClass().getSimpleName());

        } finally {
            // Runs on every path, after writing or after a failure, to release the document.
            pdfDocument.close();        //closing the pdfDocument
        }
    }

    //Print document rows: number, date, customer, net amount, payment type and transaction type
    public final void drawItemRows(ArrayList<HashMap<String, String>> orders)
    {
        try {

            int length = 0;
            for (int i = currentRow; i < orders.size(); i++)
            {
                length++;
                //check if number of printed items reach the maximum limit
                if ((isExceedLimit && length > 40) || offsetY > 842)
                    break;

                // Advanced before drawing, so a row whose drawing throws is still treated as done
                // and the catch ends this page's rows.
                currentRow++;

                //Loop variables to get object details
                String docPrefix = orders.get(i).get("DocumentPrefix");
                int docNumber = AppUtils.parseIntSafe(orders.get(i).get("DocumentNumber"));
                String docDate = AppUtils.formatSimpleDate(orders.get(i).get("TransactionDateTime"), new SimpleDateFormat("dd/MM/yy", new Locale("en")));
                String customerName = orders.get(i).get("CustomerName");
                double netAmount = AppUtils.parseDoubleSafe(orders.get(i).get("BalanceDueAmount"));
                String customerCode = orders.get(i).get("CustomerCode");
                String typeName = "";

                // TransactionType 3 is a damage and 2 a return; any other value counts as a sale,
                // and a missing value throws here.
                if (orders.get(i).get("TransactionType").equalsIgnoreCase(String.valueOf(3))) {
                    typeName = "DAMAGE";
                    totalDamages = totalDamages + netAmount;
                } else if (orders.get(i).get("TransactionType").equalsIgnoreCase(String.valueOf(2))) {
                    typeName = "RETURN";
                    totalReturns = totalReturns + netAmount;
                } else {
                    totalSales = totalSales + netAmount;
                    typeName = "SALES";
                }

                //payment type
                paymentType = "";
                // PaymentType 1 is credit and 0 cash, other codes print blank; only sale rows add
                // to the cash and credit totals.
                if (Integer.parseInt(orders.get(i).get("PaymentType")) == 1) {
                    paymentType = "CREDIT";
                    if (typeName.equals("SALES"))
                        totalCredit = totalCredit + netAmount;
                } else if (Integer.parseInt(orders.get(i).get("PaymentType")) == 0) {
                    paymentType = "CASH";
                    if (typeName.equals("SALES"))
                        totalCash = totalCash + netAmount;
                }

                //print document number
                canvas.drawText(docPrefix + "-" + docNumber, marginX, offsetY, textPaint);

                //print doc date
                canvas.drawText(docDate, dateX, offsetY, textPaint);

                //print customer code
                canvas.drawText(customerCode, custCodeX + 10, offsetY, textPaint);

                //print customer
                canvas.drawText(customerName, custNameX, offsetY, textPaint);

                //print order net total
                canvas.drawText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(netAmount, AppStartup.getDecimalPlaces())), netX + 20, offsetY, amountPaint);

                //print payment type
                canvas.drawText(paymentType, paymetTypeX + 20, offsetY, textPaint);

                //print order status
                canvas.drawText(typeName, transactionTypeX + 20, offsetY, textPaint);

                //next line
                setNewLine();
            }
        } catch (Exception ex)
        {
            FileLogger.logException("generateItemTrnDetails", ex, SalesSummaryPdf.class.getSimpleName());
        }
    }

    //Print list title and column headers
    public final void drawColumnHeaders() {

        try {
            //set font type to bold
            textPaint.setTypeface(boldFont);
            // Route type 4 titles the list ORDER LIST; any other type gives INVOICE LIST.
            String routeName = (RouteControlDao.getRouteType() == 4) ? "ORDER LIST" : "INVOICE LIST";
            //generate column headers
            canvas.drawText(routeName, marginX, offsetY, textPaint);
            increaseOffsetLines(2);

            //print document number
            canvas.drawText("Document No.", marginX, offsetY, textPaint);

            //print doc date
            canvas.drawText("Date", dateX, offsetY, textPaint);

            //print customer code
            canvas.drawText("Code", custCodeX + 10, offsetY, textPaint);

            //print customer
            canvas.drawText("Customer Name", custNameX, offsetY, textPaint);

            //print order net total
            canvas.drawText("Net", netX, offsetY, textPaint);

            //print payment type
            canvas.drawText("Type", paymetTypeX + 20, offsetY, textPaint);

            //print order status
            canvas.drawText("Trx Type", transactionTypeX + 20, offsetY, textPaint);

            //next line
            setNewLine();

            //reset typeface
            textPaint.setTypeface(regularFont);

        } catch (Exception ex) {
            FileLogger.logException("generateReportDetailsPage", ex, SalesSummaryPdf.class.getSimpleName());
        }

    }

    /**
     * Counts one per entry, which equals orders.size(); a null list is logged and gives 0.
     */
    public final int getTotalLinesCount(ArrayList<HashMap<String, String>> orders) {
        int totalLines = 0;
        try {

            for (int i = 0; i < orders.size(); i++) {
                totalLines++;
            }

        } catch (Exception ex)
        {
            FileLogger.logException("getTotalLinesCount", ex, SalesSummaryPdf.class.getSimpleName());
        }
        return totalLines;
    }

    //Generate header
    public final void drawHeader() {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String currentdatetime = sdf.format(cal.getTime());
            // Header lines are centred on x=297, about half the 595-point width.
            textPaint.setTextAlign(Paint.Align.CENTER);

            //company details header
            increaseOffsetLines(4);
            canvas.drawText("ACME TRADING CO", 297, offsetY, textPaint);
            setNewLine();
            canvas.drawText("PO Box: 1000, PH: 00-0000000, Fax:00-0000001", 297, offsetY, textPaint);
            setNewLine();
            canvas.drawText("Reg off : PO Box 2000, PH 00-0000002 Fax :00-0000003/0000004", 297, offsetY, textPaint);
            setNewLine();
            canvas.drawText("Example City", 297, offsetY, textPaint);
            setNewLine();
            canvas.drawText("SALES SUMMARY REPORT", 297, offsetY, textPaint);
            increaseOffsetLines(3);

            //align left
            textPaint.setTextAlign(Paint.Align.LEFT);

            //print sales man details
            canvas.drawText("SALESMAN: ", 80, offsetY, amountPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 90, offsetY, textPaint);

            //print route details
            setNewLine();
            canvas.drawText("ROUTE: ", 80, offsetY, amountPaint);
            canvas.drawText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 90, offsetY, textPaint);
            //print date
            setNewLine();
            canvas.drawText("DATE: ", 80, offsetY, amountPaint);
            canvas.drawText(currentdatetime, 90, offsetY, textPaint);
            increaseOffsetLines(2);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, SalesSummaryPdf.class.getSimpleName());
        }
    }

    //Generate footer
    public final void printFooter() {
        try {

            // The footer advances ten line steps in all (3, five single steps, then 2), matching
            // the 150 points checked in generateSummaryReport.
            increaseOffsetLines(3);
            //print sales
            canvas.drawText("Sales", paymetTypeX, offsetY, textPaint);
            // Values end at x=550. Sales keeps its sign; the other four totals have every minus
            // sign removed, so returns of -120.00 print as 120.00.
            canvas.drawText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalSales, AppStartup.getDecimalPlaces())), 550, offsetY, amountPaint);
            //print returns
            setNewLine();
            canvas.drawText("Returns", paymetTypeX, offsetY, textPaint);
            canvas.drawText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalReturns, AppStartup.getDecimalPlaces())).replace("-", ""), 550, offsetY, amountPaint);
            //print damages
            setNewLine();
            canvas.drawText("Damages", paymetTypeX, offsetY, textPaint);
            canvas.drawText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalDamages, AppStartup.getDecimalPlaces())).replace("-", ""), 550, offsetY, amountPaint);
            //print Cash
            setNewLine();
            canvas.drawText("Cash", paymetTypeX, offsetY, textPaint);
            canvas.drawText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalCash, AppStartup.getDecimalPlaces())).replace("-", ""), 550, offsetY, amountPaint);
            //print Credit
            setNewLine();
            canvas.drawText("Credit", paymetTypeX, offsetY, textPaint);
            canvas.drawText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalCredit, AppStartup.getDecimalPlaces())).replace("-", ""), 550, offsetY, amountPaint);

            setNewLine();
            //get date and time
            String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String currentTime = AppUtils.formatCurrentDate("hh:mm aa");
            //print date and time
            increaseOffsetLines(2);
            // Date and time come from the moment the footer is drawn.
            canvas.drawText("Computer generated document on " + currentDate + " at " + currentTime, marginX, offsetY, textPaint);


        } catch (Exception ex) {
            FileLogger.logException("printFooter", ex, SalesSummaryPdf.class.getSimpleName());
        }
    }

    //Set new line
    public final void setNewLine()
    {
        // One line step: 15 points with the default height.
        offsetY = offsetY + defaultLineHeight;
    }

    //Increase the vertical offset to number of lines given
    public final void increaseOffsetLines(int numberOfLines) {
        // Several steps at once, e.g. 3 lines add 45 points.
        offsetY = offsetY + (numberOfLines * defaultLineHeight);
    }

}
