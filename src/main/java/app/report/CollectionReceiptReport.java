/*
 * Draws a one-page collection receipt, or an allocation note, onto an Android PdfDocument and
 * writes it to the file that AppUtils.preparePdfFile returns for Collections.pdf. createReport
 * sets up the paints and fonts, picks allocation mode from the first payment entry, opens one 595
 * by 842 page, then calls drawHeader and drawDetails in that order. Both draw methods share the
 * canvas, the two paints and yOffset, the running baseline that each printed row moves down by
 * lineSpacing, so they only work after createReport has opened the page. Exceptions in each stage
 * are logged through FileLogger and not rethrown.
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
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds drawing state across calls, so an instance carries the title, payment label and vertical
 * position from one report step to the next.
 */
public class CollectionReceiptReport {
    /**
     * Created anew by each createReport call and closed in its finally block.
     */
    public PdfDocument pdfDocument;
    /**
     * Valid only while the page is open, between startPage and finishPage in createReport.
     */
    public Canvas canvas;

    /**
     * These four lines form the default letterhead, used only when the location footer text is
     * blank.
     */
    public String companyName = "EXAMPLE TRADING CO";
    public String poBox = "PO Box: 0000, PH: 00-0000000, Fax:00-0000000";
    public String regOffice = "Reg off : PO Box 00000, PH 00-0000000 Fax :00-0000000/0000000";
    public String city = "Example City, Example Country";
    /**
     * Replaced by the allocation title when the first payment amount is zero.
     */
    public String title = "RECEIPT VOUCHER";
    public Typeface regularTypeface;
    public Typeface boldTypeface;

    public Paint textPaint;
    public Paint rightAlignPaint;

    /**
     * Baseline of the next text row in page units. It starts at zero in the constructor and only
     * grows.
     */
    public float yOffset;
    public float lineSpacing;

    /**
     * Printed as the mode of cash rows and tested in drawDetails to decide whether already-paid
     * amounts are subtracted.
     */
    public String paymentType = "CASH";

    /**
     * When true, drawDetails orders the outstanding documents by paid amount instead of map order.
     */
    public boolean isAllocation = false;

    /**
     * Only the paints and spacing are set here; colour, size, typeface and alignment are applied
     * in createReport, so the draw methods depend on it having run first.
     */
    public CollectionReceiptReport() {
        textPaint = new Paint();
        lineSpacing = 15.0F;
        yOffset = 0.0F;
        rightAlignPaint = new Paint();
    }

    public final void newLine() {
        this.yOffset += lineSpacing;
    }

    /**
     * For example, skipLines(5) moves the baseline down 5 × 15 = 75 units, the top margin left
     * before the header.
     */
    public final void skipLines(int n) {
        this.yOffset += n * lineSpacing;
    }

    /**
     * PdfDocument needs API level 19, which the annotation declares for this method.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createReport(Context context, String fileName, HashMap<Integer, HashMap<String, String>> customerPayments, HashMap<String, HashMap<String, String>> customerDocuments, HashMap<String, String> receiptData) {
        try {
            pdfDocument = new PdfDocument();
            // One page, numbered 1; all content must fit on it because no second page is started.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9F);
            // createFromAsset throws if the font asset is missing, which ends this method through
            // the catch with no file written.
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");
            textPaint.setTypeface(regularTypeface);

            rightAlignPaint.setColor(Color.BLACK);
            rightAlignPaint.setTextSize(9f);
            rightAlignPaint.setTextAlign(Paint.Align.RIGHT);
            rightAlignPaint.setTypeface(regularTypeface);

            // A zero amount on the first payment turns the receipt into an allocation note
            Iterator<Integer> paymentIterator = customerPayments.keySet().iterator();
            // The first payment is whichever key the HashMap iterator yields first, which a
            // HashMap does not tie to the smallest key. An empty payments map leaves the report as
            // a receipt.
            if (paymentIterator.hasNext() && AppUtils.parseDoubleSafe(customerPayments.get(paymentIterator.next()).get("Amount")) == 0D) {
                isAllocation = true;
                title = "ALLOCATION NOTE";
                paymentType = "ALLOC";
            }

            // The page must be started before the draw methods run, because they draw through the
            // canvas taken from it.
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            canvas = page.getCanvas();

            skipLines(5);
            drawHeader(receiptData);
            drawDetails(customerPayments, customerDocuments);

            // The page is finished even when a draw method failed midway, because those methods
            // catch their own exceptions, so a partly drawn page can still be written.
            pdfDocument.finishPage(page);

            // The stream is closed by try-with-resources before the finally block closes the
            // document.
            try (FileOutputStream outputStream = new FileOutputStream(AppUtils.preparePdfFile("Collections.pdf"))) {
                pdfDocument.writeTo(outputStream);
            }
        } catch (Exception e) {
            FileLogger.logException("generateCollectionReport", e, this.getClass().getSimpleName());
        } finally {
            // Runs after writeTo, so the document is written before its resources are released,
            // and it runs on failure as well.
            pdfDocument.close();
        }
    }

    /**
     * Draws the centred letterhead and title, then labelled receipt, date, salesman, route and
     * customer rows, and leaves yOffset four lines below the address for drawDetails.
     */
    public final void drawHeader(HashMap<String, String> receiptData) {
        try {
            String prefix = receiptData.get("DocumentPrefix");
            int receiptNumber = AppUtils.parseIntSafe(receiptData.get("DocumentNumber"));
            CustomerData.getCustomerCode();
            CustomerData.getCustomerName();
            CustomerData.getPhone();
            String receiptDate = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");

            // Centre alignment at x = 297 puts each line near the middle of the 595-wide page.
            textPaint.setTextAlign(Paint.Align.CENTER);

            // A non-blank location footer switches the letterhead to the credit-control division
            // description plus each line of its remarks. The remarks split on CRLF, CR or LF, so
            // one row is drawn per line whatever the line-break style.
            if (!LocationConfig.getFooterText().trim().equals("")) {
                // Overwrites the field, so the default company name is no longer held after this
                // branch runs.
                companyName = CreditControl.getDivisionDescription();
                canvas.drawText(companyName, 297, yOffset, textPaint);
                newLine();
                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    String[] lines = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for (String line : lines) {
                        canvas.drawText(line, 297, yOffset, textPaint);
                        newLine();
                    }
                }
            } else {
                canvas.drawText(companyName, 297, yOffset, textPaint);
                newLine();
                canvas.drawText(poBox, 297, yOffset, textPaint);
                newLine();
                canvas.drawText(regOffice, 297, yOffset, textPaint);
                newLine();
                canvas.drawText(city, 297, yOffset, textPaint);
                newLine();
            }
            canvas.drawText(title, 297, yOffset, textPaint);

            skipLines(3);

            // Labels are drawn with rightAlignPaint ending at x = 110 and values with left-aligned
            // textPaint starting at x = 120, which leaves a 10-unit gap between them.
            textPaint.setTextAlign(Paint.Align.LEFT);

            canvas.drawText("Receipt NO: ", 110, yOffset, rightAlignPaint);
            canvas.drawText(prefix + "-" + receiptNumber, 120, yOffset, textPaint);
            newLine();

            canvas.drawText("DATE: ", 110, yOffset, rightAlignPaint);
            canvas.drawText(receiptDate, 120, yOffset, textPaint);
            newLine();

            canvas.drawText("SALESMAN: ", 110, yOffset, rightAlignPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId() + "," + SalesmanRepository.getLocalizedSalesmanName(), 120, yOffset, textPaint);
            // The salesman phone shares the salesman row, its label ending at x = 490 and the
            // value starting at 500.
            canvas.drawText("Ph: ", 490, yOffset, rightAlignPaint);
            canvas.drawText(AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 500, yOffset, textPaint);
            newLine();

            canvas.drawText("ROUTE: ", 110, yOffset, rightAlignPaint);
            canvas.drawText(RouteSettings.getRouteCode() + "," + RouteSettings.getRouteName(), 120, yOffset, textPaint);
            newLine();

            canvas.drawText("CUSTOMER: ", 110, yOffset, rightAlignPaint);
            canvas.drawText(CustomerData.getCustomerCode() + "," + CustomerData.getCustomerName(), 120, yOffset, textPaint);
            newLine();

            canvas.drawText(CustomerData.getAddress1()+CustomerData.getAddress2()+CustomerData.getAddress3(), 120, yOffset, textPaint);

            skipLines(4);
        } catch (Exception e) {
            FileLogger.logException("generateCollectionHeader", e, CollectionReceiptReport.class.getSimpleName());
        }
    }

    /**
     * Draws the payments table, then one row per outstanding document with its amount, paid and
     * balance, then the total paid, signature lines and a generation timestamp. An exception at
     * any row stops the drawing there and leaves the rest of the page blank.
     */
    public final void drawDetails(HashMap<Integer, HashMap<String, String>> customerPayments, HashMap<String, HashMap<String, String>> customerDocuments) {
        try {
            textPaint.setTypeface(boldTypeface);
            canvas.drawText("Payment", 20, yOffset, textPaint);
            canvas.drawText("Cheque", 90, yOffset, textPaint);
            canvas.drawText("Cheque", 150, yOffset, textPaint);
            canvas.drawText("Amount", 250, yOffset, textPaint);
            canvas.drawText("Bank & Branch", 360, yOffset, textPaint);

            newLine();

            canvas.drawText("Mode", 20, yOffset, textPaint);
            canvas.drawText("No.", 90, yOffset, textPaint);
            canvas.drawText("Date", 150, yOffset, textPaint);
            newLine();

            textPaint.setTypeface(regularTypeface);

            // A row of 185 dashes is the rule line used under each table header and after the
            // payment rows.
            canvas.drawText(AppUtils.repeatString("-", 185), 20, yOffset, textPaint);
            newLine();

            Iterator<Integer> iterator = customerPayments.keySet().iterator();
            while (iterator.hasNext()) {
                HashMap<String, String> keyValues = customerPayments.get(iterator.next());
                String chequeKey, bankDetailsKey, checkDateKey, amountKey;

                // TypeCode 1 is drawn as a cash row and TypeCode 2 as a cheque row; entries with
                // any other code produce no row.
                if (AppUtils.parseIntSafe(keyValues.get("TypeCode")) == 1) {
                    amountKey = "Amount";
                    // Double.valueOf throws on a missing or non-numeric amount, which ends the
                    // details drawing through the catch.
                    double amount = Double.valueOf(keyValues.get(amountKey));
                    // The mode column shows paymentType, so in allocation mode the row reads ALLOC
                    // instead of CASH.
                    canvas.drawText(paymentType, 20, yOffset, textPaint);
                    canvas.drawText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amount)), 250, yOffset, textPaint);
                    newLine();
                }

                if (AppUtils.parseIntSafe(keyValues.get("TypeCode")) == 2) {
                    chequeKey = "CheckNumber";
                    bankDetailsKey = "BankDetails";
                    checkDateKey = "CheckDate";

                    String chequeNumber = keyValues.get(chequeKey);
                    String bankDetails = keyValues.get(bankDetailsKey);
                    // The cheque date is reformatted through the helper with an English-locale
                    // dd/MM/yyyy pattern.
                    String chequeDate = AppUtils.formatDateWithYearFlag(keyValues.get(checkDateKey), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                    amountKey = "Amount";
                    double amount = Double.valueOf(keyValues.get(amountKey));
                    canvas.drawText("Cheque", 20, yOffset, textPaint);
                    canvas.drawText(chequeNumber, 90, yOffset, textPaint);
                    canvas.drawText(chequeDate, 150, yOffset, textPaint);
                    canvas.drawText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amount)), 250, yOffset, textPaint);
                    canvas.drawText(bankDetails, 360, yOffset, textPaint);
                    newLine();
                }
            }

            double totalPayment = 0;

            canvas.drawText(AppUtils.repeatString("-", 185), 20, yOffset, textPaint);
            skipLines(2);
            canvas.drawText("towards the following outstanding :", 20, yOffset, textPaint);
            skipLines(2);

            textPaint.setTypeface(boldTypeface);

            canvas.drawText("Sr", 20, yOffset, textPaint);
            canvas.drawText("Doc No.", 90, yOffset, textPaint);
            canvas.drawText("Doc Date.", 150, yOffset, textPaint);
            canvas.drawText("Amount", 250, yOffset, textPaint);
            canvas.drawText("Paid", 360, yOffset, textPaint);
            canvas.drawText("Balance", 410, yOffset, textPaint);
            newLine();

            textPaint.setTypeface(regularTypeface);

            canvas.drawText(AppUtils.repeatString("-", 185), 20, yOffset, textPaint);
            newLine();

            // Rows are collected in the documents map's key order, which is the print order unless
            // allocation mode re-sorts them.
            List<InvoiceRow> invoiceList = new ArrayList<>();

            for (String key : customerDocuments.keySet()) {
                HashMap<String, String> values = customerDocuments.get(key);
                InvoiceRow invoiceRow = new InvoiceRow();
                invoiceRow.setDocumentKey(key);
                invoiceRow.setInvoicePrefix(values.get("InvoicePrefix"));
                invoiceRow.setBalanceAmount(values.get("BalanceAmount"));
                invoiceRow.setAlreadyPaid(values.get("AlreadyPaid"));
                invoiceRow.setPaidAmount(values.get("PaidAmount"));
                invoiceRow.setInvoiceNumber(values.get("InvoiceNumber"));
                invoiceRow.setInvoiceDate(values.get("InvoiceDate"));
                invoiceRow.setTotalInvoiceAmount(values.get("TotalInvoiceAmount"));
                invoiceList.add(invoiceRow);
            }

            // The comparator puts larger paid amounts first and the reverse then flips the list,
            // so rows print from smallest to largest paid. For paid amounts 50, 200 and 10 the
            // sort gives 200, 50, 10 and the reverse gives 10, 50, 200.
            if (isAllocation) {
                Collections.sort(invoiceList, new PaidAmountComparator());
                Collections.reverse(invoiceList);
            }

            int serial = 0;

            for (int i = 0; i < invoiceList.size(); i++) {
                serial++;
                InvoiceRow row = invoiceList.get(i);
                String invoicePrefix = row.getInvoicePrefix();
                // A prefix that is null, empty or contains the text null is printed as On-Account.
                invoicePrefix = invoicePrefix == null || invoicePrefix.equalsIgnoreCase("null") || invoicePrefix.contains("null") || invoicePrefix.length() == 0 ? "On-Account" : invoicePrefix;
                int invoiceNumber = AppUtils.parseIntSafe(row.getInvoiceNumber());
                // A number that parses to 0 adds no suffix, so prefix INV with number 42 gives
                // INV-42, while a null prefix with number 0 gives On-Account.
                String invoiceCode = invoicePrefix + (invoiceNumber == 0 ? "" : "-" + invoiceNumber);
                double paidAmount = AppUtils.parseDoubleSafe(row.getPaidAmount());
                double balanceAmount = AppUtils.parseDoubleSafe(row.getBalanceAmount());

                if (!paymentType.equalsIgnoreCase("ALLOC")) {
                    // Outside allocation mode the paid column shows only this receipt's share. For
                    // example, PaidAmount 300 and AlreadyPaid 100 give 200.
                    paidAmount = paidAmount - AppUtils.parseDoubleSafe(row.getAlreadyPaid());
                }
                double absolutePaid = Math.abs(paidAmount);

                String invoiceDate = AppUtils.formatDateWithYearFlag(row.getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);

                canvas.drawText(String.valueOf(serial), 20, yOffset, textPaint);
                canvas.drawText(invoiceCode, 90, yOffset, textPaint);
                canvas.drawText(invoiceDate, 150, yOffset, textPaint);
                // The Amount column is the absolute paid plus the balance, so paid 200 with
                // balance 50 shows 250, and paid -200 also shows 250.
                canvas.drawText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), (absolutePaid + balanceAmount))), 250, yOffset, textPaint);
                canvas.drawText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), paidAmount)), 360, yOffset, textPaint);
                canvas.drawText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), balanceAmount)), 410, yOffset, textPaint);
                newLine();

                // The total adds the signed paid amounts, not the absolute ones shown in the
                // Amount calculation.
                totalPayment += paidAmount;
            }

            // The shorter 80-dash rule starts at x = 150, above the Total row.
            canvas.drawText(AppUtils.repeatString("-", 80), 150, yOffset, textPaint);
            newLine();
            canvas.drawText("Total", 150, yOffset, textPaint);
            canvas.drawText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalPayment), 360, yOffset, textPaint);

            skipLines(5);
            canvas.drawText("Salesman Signature", 20, yOffset, textPaint);

            // Right alignment at x = 550 makes this label end at 550, opposite the salesman label
            // on the left margin.
            canvas.drawText("Customer Signature", 550, yOffset, rightAlignPaint);

            skipLines(2);
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // hh gives a 12-hour hour, followed by the AM/PM marker.
            String time = AppUtils.formatCurrentDate("hh:mm aa");

            // Date and time are read from the clock here, separately from the header's receipt
            // date.
            canvas.drawText("Computer generated document on " + date + " at " + time, 20, yOffset, textPaint);

            skipLines(4);
        } catch (Exception e) {
            FileLogger.logException("generateCollectionDetails", e, CollectionReceiptReport.class.getSimpleName());
        }
    }

    /**
     * Inner class, so each row is tied to the enclosing report instance. It keeps the raw strings
     * from the documents map, and drawDetails does all parsing.
     */
    public class InvoiceRow {
        public String invoicePrefix;
        public String balanceAmount;
        public String alreadyPaid;
        public String paidAmount;
        public String invoiceNumber;
        public String invoiceDate;

        // The document key is not kept
        public void setDocumentKey(String key) {
        }

        public String getAlreadyPaid() {
            return alreadyPaid;
        }

        public void setAlreadyPaid(String alreadyPaid) {
            this.alreadyPaid = alreadyPaid;
        }

        public String getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(String balanceAmount) {
            this.balanceAmount = balanceAmount;
        }

        // The total invoice amount is not kept
        public void setTotalInvoiceAmount(String amount) {
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public void setInvoicePrefix(String invoicePrefix) {
            this.invoicePrefix = invoicePrefix;
        }

        public String getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(String paidAmount) {
            this.paidAmount = paidAmount;
        }
    }

    /**
     * Used only in allocation mode, together with Collections.reverse, to order the outstanding
     * documents by paid amount.
     */
    public class PaidAmountComparator implements Comparator<InvoiceRow> {

        @Override
        public int compare(InvoiceRow invoiceRow1, InvoiceRow invoiceRow2) {
            // Returns a positive value when the first paid amount is smaller, so the sort puts larger
            // amounts first. Equal amounts give 0. Double.parseDouble throws on a null or
            // non-numeric paid amount, and that ends drawDetails through its catch.
            return Double.compare(Double.parseDouble(invoiceRow2.getPaidAmount()), Double.parseDouble(invoiceRow1.getPaidAmount()));
        }
    }
}
