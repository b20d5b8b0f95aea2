/*
 * Renders an order's lines into an A4 PDF invoice, writes it to InvoicePrint.pdf under the app's
 * base directory, and returns that path. createInvoicePdf sets up fonts, paints and payment data,
 * then hands off to drawPreOrderBody, which runs drawCopies. drawCopies prints two copies when the
 * payment type is 0 and three otherwise. Each copy resets its item position and totals, then draws
 * pages of title, top header and up to 24 item rows, adding the footer on the last page. All
 * methods share the public fields as mutable state, so the header must run before the footer,
 * which reads the taxes and net-off amount the header loads.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.evdenor.xnappsales.ulca.R;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.core.model.OrderLines.OrderLine;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;
import app.util.ThaiAmountFormatter;
import app.util.UomConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the layout position, page counters and running totals in fields that the draw methods read
 * and update in turn, so the draw methods only work once createInvoicePdf has set the context,
 * fonts, paints and document.
 */
public class InvoicePdfWriter {

    public Context context;
    public PdfDocument pdfDocument;
    /**
     * Page being drawn; canvas is taken from it and replaced each time a page is started.
     */
    public PdfDocument.Page currentPage;
    public Canvas canvas;

    public Typeface regularFont;
    public Typeface boldFont;

    /**
     * Index in the item list where the next page resumes; drawItemTable advances it per drawn row
     * and drawCopies resets it to 0 for each copy.
     */
    public int itemIndex;
    /**
     * Rows counted while lastPage is true; drawFooterOnPage uses it to work out how far down to
     * push the footer.
     */
    public int lastPageItemCount;
    public boolean lastPage;
    /**
     * True when a copy needs more than one page; only then does drawItemTable stop a page after 24
     * rows.
     */
    public boolean paginated;
    public boolean thai;

    /**
     * 0 gives two copies and "Immediate" terms; any other value gives three copies and "Due net".
     */
    public byte paymentType;
    /**
     * Percentage added to each line total and printed beside the VAT label in the footer.
     */
    public int headerLevelTax;

    public int pageCount;
    /**
     * Running row number shown in the first column; it continues across the pages of one copy and
     * restarts at 1 for the next copy.
     */
    public int lineNumber;

    /**
     * Quantity text of every drawn row; drawCopies creates a new list per copy, so drawing items
     * before drawCopies has run hits a null list and the row drawing is abandoned through the
     * catch.
     */
    public ArrayList<String> itemDocNumbers;

    public double subtotal;
    public double totalItemDiscount;
    public double netOffAmount;
    public double totalTaxes;
    public double grandTotal;
    public double totalAfterDiscount;
    /**
     * Sum of case counts over the drawn rows, printed under the case column in the footer.
     */
    public int totalQuantity;
    /**
     * Sum of loose pieces over the drawn rows, printed under the pieces column in the footer.
     */
    public int totalValue;

    /**
     * Vertical step in points used by advanceLine and advanceLines; every row on a page is spaced
     * by it.
     */
    public float lineHeight;
    public float yPosition;
    public float leftMargin;
    public float packColumnX;
    public float quantityColumnX;

    public Paint textPaint;
    public Paint rightAlignPaint;

    public PdfDocument.PageInfo pageInfo;

    public InvoicePdfWriter() {
        // Shared defaults used across all page layouts
        lineHeight = 15f;
        yPosition = 0f;
        leftMargin = 30f;
        packColumnX = 300f;
        quantityColumnX = 350f;

        totalQuantity = 0;
        totalValue = 0;

        // drawCopies recomputes this from the item count for each copy, so this value only holds
        // until then.
        pageCount = 1;
        itemIndex = 0;
        paginated = false;
        lineNumber = 1;

        textPaint = new Paint();
        rightAlignPaint = new Paint();
        lastPageItemCount = 0;
        lastPage = false;
        thai = false;

        // drawTopHeader overwrites this from the print data map on every page.
        netOffAmount = 0.00;
    }

    /**
     * Rounds up the item count divided by 24 rows per page, e.g. 24 items give 1, 25 give 2 (24 +
     * 1), 48 give 2, 49 give 3, and 0 items give 0.
     */
    public final int getPageCount(int itemCount) {
        int result = 0;
        try {
            int itemsPerPage = 24;
            result = itemCount / itemsPerPage;
            if ((itemCount % itemsPerPage) > 0) {
                result += 1;

                if ((itemCount % itemsPerPage) > itemsPerPage) {
                    result += 1;
                }
            }
            return result;
        } catch (Exception e) {
            FileLogger.logException("getPageCount", e, InvoicePdfWriter.class.getSimpleName());
        }
        return result;
    }

    /**
     * Builds the whole PDF for the given order lines and print data, writes it to a fixed file and
     * returns that file's path even when writing failed.
     */
    public String createInvoicePdf(Context context, ArrayList<OrderLine> alPrintReasons, Map<String, String> printDataMap) {

        this.context = context;
        pdfDocument = new PdfDocument();

        // Both fonts are read from the app assets; createFromAsset throws if an asset is missing,
        // and this method does not catch that.
        regularFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
        boldFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(9f);
        textPaint.setTypeface(regularFont);

        rightAlignPaint.setColor(Color.BLACK);
        rightAlignPaint.setTextSize(9f);
        rightAlignPaint.setTextAlign(Paint.Align.RIGHT);
        rightAlignPaint.setTypeface(regularFont);

        // The parsed value is narrowed to a byte, so a number outside -128..127 wraps, e.g. 256
        // becomes 0 and then reads as the "Immediate" payment type.
        paymentType = (byte) AppUtils.parseIntSafe(printDataMap.get("PaymentType"));
        headerLevelTax = AppUtils.parseIntSafe(printDataMap.get("HeaderLevelTax"));

        // Switches every label set in the draw methods to the Thai texts when the configured
        // language matches the Thai label resource, ignoring case.
        if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai)))
            this.thai = true;

        // 595 by 842 points is A4; every page of every copy is started from this same page info.
        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

        advanceLine();

        // All copies and pages are drawn and finished here, before anything is written to disk.
        drawPreOrderBody(alPrintReasons, printDataMap);
        String path = AppConstants.baseDir + "/InvoicePrint.pdf";
        File file = new File(path);
        try {

            // An existing file is removed first; FileOutputStream then creates the file again in
            // either branch before writing.
            if (file.exists())
                file.delete();
            else
                file.createNewFile();

            // try-with-resources closes the stream even when writeTo fails part way.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }
        } catch (IOException e) {
            // A write failure is only printed, so the caller still receives the path and must not
            // assume the file is complete.
            e.printStackTrace();
        }

        // Closing must come after writeTo; every page has already been finished by drawCopies at
        // this point.
        pdfDocument.close();
        return path;

    }

    /**
     * Draws the totals block on the current page: case and piece totals, the grand total in words,
     * value, discount, total after discount, VAT, grand total, and signature and remark lines.
     */
    public final void drawFooter() {

        try {

            String amount;
            String total;
            String value;
            String totalDiscount;
            String totalAfterDiscountLabel;
            String vat;
            String totalAmount;
            String signatureIssueBy;
            String remark;
            String signatureReceivedBy;

            if (thai) {
                amount = "ยอดรวม";
                total = "จำนวนรวม";
                value = "มูลค่าสินค้า";
                totalDiscount = "ส่วนลด";
                totalAfterDiscountLabel = "ยอดรวมหลังหักส่วนลด";
                vat = "ภาษีมูลค่าเพิ่ม";
                totalAmount = "ยอดรวมสุทธิ";
                signatureIssueBy = "ลงชื่อผู้ส่งสินค้า";
                remark = "หมายเหตุ:";
                signatureReceivedBy = "ลงชื่อผู้รับสินค้า";
            } else {
                amount = "Amount";
                total = "Total";
                value = "Value";
                totalDiscount = "Total discount";
                totalAfterDiscountLabel = "Total after discount";
                vat = "Vat";
                totalAmount = "Total Amount";
                signatureIssueBy = "Signature Issue by";
                remark = "Remark";
                signatureReceivedBy = "Signature received by";
            }

            advanceLine();
            // 113 underscores drawn from x 15 give a rule across the page width.
            canvas.drawText(AppUtils.repeatString("_", 113), 15, yPosition, textPaint);
            advanceLine();

            canvas.drawText(amount, leftMargin, yPosition, textPaint);
            // The case and piece totals use the same x offsets as the item rows (330, and 370 Thai
            // or 380 English for pieces), so they line up under the row values.
            canvas.drawText(total, packColumnX - 50f, yPosition, textPaint);
            canvas.drawText(String.valueOf(totalQuantity), quantityColumnX - 20f, yPosition, rightAlignPaint);

            if (thai) {
                canvas.drawText(String.valueOf(totalValue), quantityColumnX + 20f, yPosition, rightAlignPaint);
            } else {
                canvas.drawText(String.valueOf(totalValue), quantityColumnX + 30f, yPosition, rightAlignPaint);
            }

            advanceLine();
            advanceLine();

            // Example: subtotal 1000, net-off 50 and taxes 66.5 give 950 after discount and a
            // grand total of 1016.5; netOffAmount and totalTaxes must already be loaded by
            // drawTopHeader.
            totalAfterDiscount = subtotal - netOffAmount;
            grandTotal = totalAfterDiscount + totalTaxes;

            double grandTotal_rounded = AppUtils.roundValue(grandTotal, AppStartup.getDecimalPlaces());

            // Only the Thai and English language settings print the amount in words and the value,
            // discount and after-discount rows; any other language skips straight to the VAT row.
            if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))) {
                ThaiAmountFormatter thb = new ThaiAmountFormatter(context);
                String dis = thb.format(AppUtils.roundDecimal(grandTotal_rounded, AppStartup.getDecimalPlaces()), false);
                // Spaces are stripped before splitting, so the chunks break by length rather than
                // at words.
                dis = dis.replace(" ", "");

                // The words are cut into at most three pieces, one per row beside the value,
                // discount and after-discount rows; the length checks keep a shorter result from
                // indexing past its end.
                String[] splitMsg = AppUtils.splitIntoChunks(dis, 100, 3);
                if (splitMsg.length > 0) { // amount in words
                    canvas.drawText(AppUtils.nullToEmpty(splitMsg[0]), leftMargin, yPosition, textPaint);
                }

                // Labels are right-aligned at x 500 and amounts right-aligned at x 580 in every
                // footer row, giving a fixed label column and amount column.
                canvas.drawText(value, 500, yPosition, rightAlignPaint);
                String totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(subtotal, AppStartup.getDecimalPlaces()), true);
                canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

                advanceLine();
                if (splitMsg.length > 1)
                {
                    canvas.drawText(AppUtils.nullToEmpty(splitMsg[1]), leftMargin, yPosition, textPaint);
                }
                canvas.drawText(totalDiscount, 500, yPosition, rightAlignPaint);
                totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(netOffAmount, AppStartup.getDecimalPlaces()), true);
                canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

                advanceLine();
                if (splitMsg.length > 2)
                {
                    canvas.drawText(AppUtils.nullToEmpty(splitMsg[2]), leftMargin, yPosition, textPaint);
                }
                canvas.drawText(totalAfterDiscountLabel, 500, yPosition, rightAlignPaint);
                totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalAfterDiscount, AppStartup.getDecimalPlaces()), true);
                canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

                advanceLine();
            } else if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                // Example: 1016.50 gives 1016 for the Baht part and "50" from the text after the
                // point for the Satang part; "00" counts as 0.
                int totalAmountMoon = (int) Math.floor(grandTotal_rounded);
                String totalAmountMoonSub = String.valueOf(AppUtils.getFormattedDecimalValue(grandTotal_rounded));
                // The formatted value must contain a point; if it does not, indexOf returns -1,
                // substring throws, and the rest of the footer is skipped through the catch.
                totalAmountMoonSub = totalAmountMoonSub.substring(totalAmountMoonSub.indexOf("."));
                totalAmountMoonSub = totalAmountMoonSub.replace(".", "");
                int subvalue = 0;
                if (!totalAmountMoonSub.equalsIgnoreCase("00"))
                    subvalue = Integer.parseInt(totalAmountMoonSub);
                String msg = NumberToWords.convert(totalAmountMoon) + " Baht " + NumberToWords.convert(subvalue) + " Satang";
                msg = AppUtils.toTitleCase(msg);
                // Wrapped at 90 characters and split on CRLF, so each wrapped line fills one of
                // the three rows.
                String strMsg = AppUtils.wrapText(msg, 90);
                String[] splitMsg = strMsg.split("\r\n");

                if (splitMsg.length > 0)
                    canvas.drawText(AppUtils.nullToEmpty(splitMsg[0]), leftMargin, yPosition, textPaint);
                canvas.drawText(value, 500, yPosition, rightAlignPaint);
                String totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(subtotal, AppStartup.getDecimalPlaces()), true);
                canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

                advanceLine();
                if (splitMsg.length > 1)
                    canvas.drawText(AppUtils.nullToEmpty(splitMsg[1]), leftMargin, yPosition, textPaint);
                canvas.drawText(totalDiscount, 500, yPosition, rightAlignPaint);
                totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(netOffAmount, AppStartup.getDecimalPlaces()), true);
                canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

                advanceLine();
                if (splitMsg.length > 2)
                    canvas.drawText(AppUtils.nullToEmpty(splitMsg[2]), leftMargin, yPosition, textPaint);

                canvas.drawText(totalAfterDiscountLabel, 500, yPosition, rightAlignPaint);
                totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalAfterDiscount, AppStartup.getDecimalPlaces()), true);
                canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

                advanceLine();
            }

            advanceLine();
            // The signature line shares its row with the VAT amount, which shows the header-level
            // tax percentage and totalTaxes.
            canvas.drawText(signatureIssueBy + "   " + AppUtils.repeatString("_", 40), leftMargin, yPosition, textPaint);
            canvas.drawText(vat + " " + headerLevelTax + " %", 500, yPosition, rightAlignPaint);
            String totalText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalTaxes, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

            advanceLine();
            // A short rule under the amount column, right-aligned at the same x as the amounts,
            // sets the grand total apart.
            canvas.drawText(AppUtils.repeatString("_", 15), 580, yPosition, rightAlignPaint);
            advanceLine();
            totalText = AppUtils.formatDoubleWithDots(grandTotal, true);

            canvas.drawText(totalAmount, 500, yPosition, rightAlignPaint);
            canvas.drawText(totalText, 580, yPosition, rightAlignPaint);

            advanceLine();

            // The remark and received-by lines share the last row; a second short rule under the
            // amounts closes the block.
            canvas.drawText(remark + "   " + AppUtils.repeatString("_", 20) + "   " + signatureReceivedBy + "   " + AppUtils.repeatString("_", 20), leftMargin, yPosition, textPaint);
            canvas.drawText(AppUtils.repeatString("_", 15), 580, yPosition, rightAlignPaint);

        } catch (Exception e) {
            FileLogger.logException("getFooter", e, InvoicePdfWriter.class.getSimpleName());
        }

    }

    /**
     * Draws the page number and six rows of location, customer, document and salesman details,
     * then the payment terms, and loads totalTaxes and netOffAmount from the print data for the
     * footer.
     */
    public final void drawTopHeader(int pageNumber, int totalPages, Map<String, String> printDataMap) {

        try {

            String documentPrefix = printDataMap.get("DocumentPrefix");
            int documentNumber = AppUtils.parseIntSafe(printDataMap.get("DocumentNumber"));

            String invoiceDate = AppUtils.formatCurrentDate("dd.MM.yyyy");
            // Loaded on every page so the footer always sees the values for the current copy after
            // drawCopies has reset them to 0.
            totalTaxes = AppUtils.parseDoubleSafe(printDataMap.get("TotalTaxes"));
            netOffAmount = AppUtils.parseDoubleSafe(printDataMap.get("NetOffAmount"));

            // Bilingual labels
            String pageLabel;
            String invoceNumberLabel;
            String orderNumberLabel;
            String invoiceDateLabel;
            String paymentTermsLabel;
            String salesmanIdLabel;
            String salesmanNameLabel;
            String customerCodeLabel;
            String customerNameLabel;
            String telephoneLabel;
            String dtOfficeTelLabel;
            String addressLabel;
            String periodLabel;
            String taxRegistrationLabel;
            String postalCodeLabel;
            String taxIdLabel;

            if (this.thai) {
                pageLabel = "หน้า";
                invoceNumberLabel = "เลขที่ใบแจ้งหนี้ :";
                orderNumberLabel = "เลขที่ใบสั่งซื้อ :";
                invoiceDateLabel = "วันที่ใบแจ้งหนี้:";
                paymentTermsLabel = "ประเภทการชำระ :";
                salesmanIdLabel = "รหัสพนักงาน :";
                salesmanNameLabel = "ชื่อพนักงาน :";
                customerCodeLabel = "รหัสร้านค้า :";
                customerNameLabel = "ชื่อร้านค้า :";
                telephoneLabel = "โทร :";
                dtOfficeTelLabel = "โทร :";
                addressLabel = "ที่อยู่ :";
                periodLabel = "รอบ :";
                taxRegistrationLabel = "เลขประจำตัวผู้เสียภาษี :";
                postalCodeLabel = "รหัสไปรษณีย์ :";
                taxIdLabel = "เลขประจำตัวผู้เสียภาษีร้านค้า :";
            } else {
                pageLabel = "Page";
                invoceNumberLabel = "Invoice No :";
                orderNumberLabel = "Order No :";
                invoiceDateLabel = "Invoice Date :";
                paymentTermsLabel = "Terms :";
                salesmanIdLabel = "Salesman Code :";
                salesmanNameLabel = "Salesman Name:";
                customerCodeLabel = "Outlet Code :";
                customerNameLabel = "Outlet Name :";
                telephoneLabel = "Tel :";
                dtOfficeTelLabel = "DT Tel :";
                addressLabel = "Address :";
                periodLabel = "Period :";
                taxRegistrationLabel = "Tax Reg ID :";
                postalCodeLabel = "Post Code :";
                taxIdLabel = "Tax ID :";
            }

            // --- Page number ---
            canvas.drawText(pageLabel + ": " + pageNumber + "/" + totalPages, 500, yPosition, textPaint);
            advanceLine();

            // Row 1: Location name | Outlet code + invoice number
            canvas.drawText(LocationConfig.getLocationName(), leftMargin, yPosition, textPaint);
            // Labels are right-aligned ending at x 230 or 465 and their values start 10 points
            // further right at 240 or 475, so each pair lines up on a shared edge.
            canvas.drawText(customerCodeLabel, 230, yPosition, rightAlignPaint);
            canvas.drawText(CustomerData.getCustomerCode(), 240, yPosition, textPaint);
            canvas.drawText(invoceNumberLabel, 465, yPosition, rightAlignPaint);
            // The invoice number is the location code followed by prefix and number, while the
            // order number below omits the location code; the number is parsed to an int first, so
            // it prints in integer form.
            canvas.drawText(LocationConfig.getLocationCode() + documentPrefix + documentNumber, 475, yPosition, textPaint);
            advanceLine();

            // Row 2: Address | Outlet name + order number
            canvas.drawText(LocationConfig.getAddress(), leftMargin, yPosition, textPaint);
            canvas.drawText(customerNameLabel, 230, yPosition, rightAlignPaint);
            canvas.drawText(CustomerData.getCustomerName(), 240, yPosition, textPaint);
            canvas.drawText(orderNumberLabel, 465, yPosition, rightAlignPaint);
            canvas.drawText(documentPrefix + documentNumber, 475, yPosition, textPaint);
            advanceLine();

            // Row 3: Postal code | Outlet address + invoice date
            canvas.drawText(LocationConfig.getZipCode(), leftMargin, yPosition, textPaint);
            canvas.drawText(addressLabel, 230, yPosition, rightAlignPaint);
            canvas.drawText(CustomerData.getAddress1() + " " + CustomerData.getAddress2() + " " + CustomerData.getAddress3(), 240, yPosition, textPaint);
            canvas.drawText(invoiceDateLabel, 465, yPosition, rightAlignPaint);
            canvas.drawText(invoiceDate, 475, yPosition, textPaint);
            advanceLine();

            // Row 4: DT tel | Outlet postal code + period
            canvas.drawText(dtOfficeTelLabel, 100, yPosition, rightAlignPaint);
            canvas.drawText(LocationConfig.getPhone(), 110, yPosition, textPaint);
            canvas.drawText(postalCodeLabel, 230, yPosition, rightAlignPaint);
            canvas.drawText(CustomerData.getZip(), 240, yPosition, textPaint);
            // Characters 3 and 4 of a dd.MM.yyyy text are the month, which is printed as the
            // period.
            String period = String.valueOf(invoiceDate.substring(3, 5));
            canvas.drawText(periodLabel, 465, yPosition, rightAlignPaint);
            canvas.drawText(period, 475, yPosition, textPaint);
            advanceLine();

            // Row 5: Tax registration | Outlet tel + salesman code
            canvas.drawText(taxRegistrationLabel, 100, yPosition, rightAlignPaint);
            canvas.drawText(AppUtils.trimNonNull(LocationConfig.getTradeId()), 110, yPosition, textPaint);
            canvas.drawText(telephoneLabel, 230, yPosition, rightAlignPaint);
            canvas.drawText(CustomerData.getPhone(), 240, yPosition, textPaint);
            canvas.drawText(salesmanIdLabel, 465, yPosition, rightAlignPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId(), 475, yPosition, textPaint);
            advanceLine();

            // Row 6: Salesman name | Outlet tax ID
            canvas.drawText(salesmanNameLabel, 465, yPosition, rightAlignPaint);
            canvas.drawText(SalesmanRepository.getLocalizedSalesmanName(), 475, yPosition, textPaint);
            canvas.drawText(taxIdLabel, 230, yPosition, rightAlignPaint);
            canvas.drawText(CustomerSalesInfo.getTinNumber(), 240, yPosition, textPaint);
            advanceLine();

            // Payment terms
            String paymentTerms = this.paymentType == 0 ? "Immediate" : "Due net";
            canvas.drawText(paymentTermsLabel, 465, yPosition, rightAlignPaint);
            canvas.drawText(paymentTerms, 475, yPosition, textPaint);

        } catch (Exception e) {
            FileLogger.logException("printTopHeader", e, InvoicePdfWriter.class.getSimpleName());
        }

    }

    /**
     * Draws a bold, centred title five lines below the current position; with yPosition reset to 0
     * it lands at 75 points, and x 297 is about half the 595-point page width.
     */
    public final void drawSectionTitle(String title) {

        Paint centrePaint = new Paint();
        centrePaint.setTypeface(boldFont);
        centrePaint.setTextAlign(Paint.Align.CENTER);

        advanceLines(5);
        canvas.drawText(title, 297, yPosition, centrePaint);
        advanceLine();

    }

    /**
     * Draws the two-row column header and then item rows from itemIndex onward, adding to the
     * copy's totals as it goes, and marks non-final pages of multi-page copies with a next-page
     * note.
     */
    public final void drawItemTable(ArrayList<OrderLine> items) {

        try {

            // Section headers
            String headerNo;
            String headerProductCode;
            String headerProductName;
            String headerPackSize;
            String headerQuantity;
            String headerCarton;
            String headerPieces;
            String headerPricePerCarton;
            String headerDiscount;
            String headerNetPrice;

            advanceLine();
            // The header rows are drawn bold, and both paints go back to the regular font before
            // the item rows; without the reset every row would come out bold.
            textPaint.setTypeface(boldFont);
            rightAlignPaint.setTypeface(boldFont);

            if (this.thai) {
                headerNo = "เลขที่";
                headerProductCode = "รหัสสินค้า";
                headerProductName = "ชื่อสินค้า";
                headerPackSize = "ขนาดบรรจุ";
                headerQuantity = "จำนวน";
                headerCarton = "หีบ";
                headerPieces = "ชิ้น";
                headerPricePerCarton = "ราคาต่อหีบ";
                headerDiscount = "ส่วนลดตามรายการ";
                headerNetPrice = "มูลค่าสินค้า";
            } else {
                headerNo = "No.";
                headerProductCode = "Product";
                headerProductName = "Product Desc";
                headerPackSize = "Pack size";
                headerQuantity = "Quantitiy";
                headerCarton = "case";
                headerPieces = "pieces";
                headerPricePerCarton = "Price/case";
                headerDiscount = "Discount by line";
                headerNetPrice = "Net price";
            }

            canvas.drawText(AppUtils.repeatString("_", 113), 15, yPosition, textPaint);
            advanceLine();

            canvas.drawText(headerNo, leftMargin, yPosition, rightAlignPaint);
            canvas.drawText(headerProductCode, 45, yPosition, textPaint);
            canvas.drawText(headerProductName, 95, yPosition, textPaint);
            canvas.drawText(headerPackSize, packColumnX, yPosition, rightAlignPaint);
            canvas.drawText(headerQuantity, 360, yPosition, rightAlignPaint);
            canvas.drawText(headerPricePerCarton, 430, yPosition, rightAlignPaint);
            canvas.drawText(headerDiscount, 520, yPosition, rightAlignPaint);
            canvas.drawText(headerNetPrice, 580, yPosition, rightAlignPaint);
            advanceLine();

            // Second header row placing the case and piece captions under the quantity caption;
            // Thai captions sit 10 points further right.
            if (this.thai) {

                canvas.drawText(headerCarton, 320, yPosition, textPaint);
                canvas.drawText(headerPieces, 360, yPosition, textPaint);
            } else {
                canvas.drawText(headerCarton, 310, yPosition, textPaint);
                canvas.drawText(headerPieces, 350, yPosition, textPaint);
            }
            advanceLine();

            canvas.drawText(AppUtils.repeatString("_", 113), 15, yPosition, textPaint);
            advanceLine();
            textPaint.setTypeface(regularFont);
            rightAlignPaint.setTypeface(regularFont);

            // Counts rows on this page only, while itemIndex keeps the position in the whole list.
            int current = 0;

            // At most 24 items per page once the document spans several pages
            for (int i = this.itemIndex; i < items.size(); i++) {

                current++;
                // Counted before the cap check, so on the last page every visited item adds to
                // lastPageItemCount.
                if (this.lastPage)
                    this.lastPageItemCount++;

                // Single-page copies draw every remaining item; multi-page copies stop after 24
                // and resume there on the next page.
                if (!paginated || current <= 24) {

                    this.itemIndex++;
                    OrderLine item = items.get(i);

                    String itemNo = String.valueOf(lineNumber);
                    // Each text is cut to a fixed width (3, 9, 35, 6, 10 and 12 characters) so a
                    // long value cannot run into the next column.
                    if (itemNo.length() > 3)
                        itemNo = itemNo.substring(0, 3);

                    String productCode = item.getItemCode();
                    if (productCode.length() > 9)
                        productCode = productCode.substring(0, 9);

                    String productName = AppUtils.toTitleCase(item.getItemDescription());

                    if (productName.length() > 35)
                        productName = productName.substring(0, 35);

                    // The conversion factor is cut to an int, so any fraction is dropped before
                    // the case and piece math.
                    int packSize = (int) UomConverter.getConversionFactor(context, item.getItemCode());
                    String packSizeString = String.valueOf(packSize);

                    if (packSizeString.length() > 6)
                        packSizeString = packSizeString.substring(0, 6);

                    double unitPrice = item.getUnitPrice();
                    // Price per case, e.g. a pack size of 12 at a unit price of 10 gives 120.
                    double itemPrice = packSize * unitPrice;

                    String netPrice = AppUtils.formatDoubleWithDots(AppUtils.roundValue(itemPrice, AppStartup.getDecimalPlaces()), true);

                    if (netPrice.length() > 10)
                        netPrice = netPrice.substring(0, 10);

                    // The case count is the text before the first "/" of the quantity text. A
                    // value that is not a number (empty when no quantity text was set) counts as
                    // 0 cases, so the whole of grossAmount shows as pieces.
                    String strCases = item.getQuantityText().split("/")[0];
                    double grossAmount = item.getGrossAmount();

                    // Example: quantity text "2/5", gross amount 29 and pack size 12 give 29 - 2 *
                    // 12 = 5 pieces; the 2 cases and 5 pieces are then added to the footer totals.
                    int pieces = (int) (grossAmount - (AppUtils.parseIntSafe(strCases) * packSize));
                    String strPieces = String.valueOf(pieces);

                    totalQuantity += AppUtils.parseIntSafe(strCases);
                    totalValue += pieces;

                    if (strCases.length() > 10)
                        strCases = strCases.substring(0, 10);
                    if (strPieces.length() > 10)
                        strPieces = strPieces.substring(0, 10);

                    item.getLineTax();

                    // Example: list price 10, discount 1, special discount 0 and tax 7 % give 9,
                    // plus 0.63 tax, times a gross amount of 29, i.e. 279.27.
                    double itemTotal = item.getListPrice() - item.getDiscountAmount() - item.getSpecialDiscount();
                    int discountTaxPer = this.headerLevelTax;
                    double netTaxItem = itemTotal * discountTaxPer / 100.00;
                    itemTotal += netTaxItem;
                    itemTotal *= item.getGrossAmount();

                    String strItemTotal = AppUtils.formatDoubleWithDots(AppUtils.roundValue(itemTotal, AppStartup.getDecimalPlaces()), true);

                    if (strItemTotal.length() > 12)
                        strItemTotal = strItemTotal.substring(0, 12);

                    this.itemDocNumbers.add(item.getQuantityText());

                    // Only line type 0 adds to the subtotal and item discount used by the footer;
                    // type 1 rows print the free label in place of an amount.
                    if (item.getLineType() == 0) {
                        this.subtotal += item.getLineTax();
                        this.totalItemDiscount += item.getItemDiscount();
                    }

                    if (item.getLineType() == 1)
                        strItemTotal = context.getString(R.string.LabelFree);

                    // Example: unit price 11 over list price 10 adds 1, plus a line discount of 1
                    // makes 2, times a gross amount of 29 prints 58.
                    double discountAmount = 0.00;
                    if (item.getUnitPrice() > item.getListPrice())
                        discountAmount = item.getUnitPrice() - item.getListPrice();

                    discountAmount += item.getDiscountAmount();
                    String discountAmountStr = AppUtils.formatDoubleWithDots(AppUtils.roundValue((item.getGrossAmount() * discountAmount), AppStartup.getDecimalPlaces()), true);

                    // Item rows use their own x positions, such as 290 for pack size, close to but
                    // not always equal to the header positions.
                    canvas.drawText(itemNo, 30, yPosition, rightAlignPaint);// count
                    canvas.drawText(productCode, 45, yPosition, textPaint); // product code
                    canvas.drawText(productName, 95, yPosition, textPaint); // product name
                    canvas.drawText(packSizeString, 290, yPosition, rightAlignPaint); // pack size
                    canvas.drawText(netPrice, 430, yPosition, rightAlignPaint); // price per case
                    canvas.drawText(discountAmountStr, 520, yPosition, rightAlignPaint);// discount amount
                    canvas.drawText(strItemTotal, 580, yPosition, rightAlignPaint);// item total

                    // Cases are right-aligned at 330 and pieces at 370 Thai or 380 English, the
                    // same offsets the footer totals use.
                    canvas.drawText(strCases, quantityColumnX - 20f, yPosition, rightAlignPaint);// cases
                    if (thai)
                        canvas.drawText(strPieces, quantityColumnX + 20f, yPosition, rightAlignPaint);// pieces
                    else
                        canvas.drawText(strPieces, quantityColumnX + 30f, yPosition, rightAlignPaint);// pieces
                    advanceLine();
                    this.lineNumber++;

                } else {
                    break;
                }
            }

            // Only documents of more than 24 items get the next-page note, and only on pages
            // before the last.
            if (items.size() > 24 && !this.lastPage) {

                advanceLines(2);

                if (this.thai) {
                    canvas.drawText("หน้าถัดไป", 20, yPosition, textPaint);
                } else {
                    canvas.drawText("Next page", 20, yPosition, textPaint);
                }
                advanceLine();
            }

        } catch (Exception e) {
            FileLogger.logException("getItemHeaderLabels", e, InvoicePdfWriter.class.getSimpleName());
        }

    }

    /**
     * Draws every copy of the invoice, each as a full run of pages with its own title, row numbers
     * and totals.
     */
    @SuppressLint("NewApi")
    public final void drawCopies(ArrayList<OrderLine> items, Map<String, String> printDataMap) {

        try {

            String title;
            // Payment type 0 gives two copies, original and copy; any other type adds a third
            // receipt copy.
            int pages = paymentType == 0 ? 2 : 3;

            for (int copyNumber = 1; copyNumber <= pages; copyNumber++) {

                int pg = 0;
                // Every position and total is reset per copy, so each copy repeats the same rows
                // and sums instead of adding to the previous copy's.
                this.itemIndex = 0;
                this.lineNumber = 1;
                this.itemDocNumbers = new ArrayList<String>();
                this.netOffAmount = 0.00;
                this.grandTotal = 0.00;
                this.totalTaxes = 0.00;
                this.subtotal = 0;
                this.totalItemDiscount = 0;
                this.totalAfterDiscount = 0;
                this.totalQuantity = 0;
                this.totalValue = 0;

                this.lastPage = false;
                this.paginated = false;
                this.lastPageItemCount = 0;
                // Example: 30 items give 2 pages per copy, so 2 copies print 4 pages and 3 copies
                // print 6.
                pageCount = getPageCount(items.size());

                if (copyNumber == 1) {
                    if (paymentType == 0) {
                        title = this.thai ? "ต้นฉบับใบกำกับภาษี/ใบเสร็จรับเงิน/ใบส่งของ (ส่วนของร้านค้า)" : "Original Tax invoice/Receipt/Delivery";
                    } else {
                        title = this.thai ? "ต้นฉบับใบกำกับภาษี/ใบส่งของ  (ส่วนของร้านค้า)" : "Original invoice/Receipt/Delivery (keep for Outlet)";
                    }
                } else if (copyNumber == 2) {
                    if (paymentType == 0) {
                        title = this.thai ? "สำเนาใบกำกับภาษี/ใบเสร็จรับเงิน/ใบส่งของ (ส่วนของศูนย์ฯ)" : "Copy of Tax invoice/receipt/delivery slip";
                    } else {
                        title = this.thai ? "สำเนาใบกำกับภาษี/ในเสร็จรับเงิน/ใบส่งของ (ส่วนของศูนย์ฯ)" : "Copy of tax invoice/receipt/delivery slip (keep for DT)";
                    }
                } else {
                    title = this.thai ? "ใบเสร็จรับเงิน/ใบส่งของ (เมื่อส่งของให้ศูนย์เก็บไว้ จนกว่าจะได้รับเงิน จึงให้ให้ร้านค้าเก็บไว้)" : "Receipt/Delivery (When the store to keep the center. Until it gets paid Please keep the store.)";
                }

                if (pageCount > 1) {
                    this.paginated = true;
                }

                // The loop body runs at least once, so an empty item list still yields one page
                // per copy; with pageCount 0, pg never equals it, so that page gets no footer.
                do {

                    // Each page starts drawing from the top, whatever position the previous page
                    // ended at.
                    yPosition = 0;
                    pg++;
                    currentPage = pdfDocument.startPage(pageInfo);
                    canvas = currentPage.getCanvas();

                    // Set before drawItemTable so the rows on this page count toward
                    // lastPageItemCount.
                    if (pg == pageCount) // last page
                    {
                        this.lastPage = true;
                    }

                    drawSectionTitle(title);
                    drawTopHeader(pg, pageCount, printDataMap);
                    drawItemTable(items);

                    if (pg == pageCount)
                        drawFooterOnPage(printDataMap);

                    // Closes the page started above; drawFooterOnPage may already have finished it
                    // and started another page in its overflow branch.
                    pdfDocument.finishPage(currentPage);

                } while (pg < pageCount);

            }

        } catch (Exception e) {
            FileLogger.logException("getHeaderSection", e, InvoicePdfWriter.class.getSimpleName());
        }

    }

    /**
     * Places the footer on the last page, pushing it down so it sits at a similar height whatever
     * the row count, or moving it to a new page with a fresh header.
     */
    public final void drawFooterOnPage(Map<String, String> printDataMap) {

        try {

            // Example: 6 rows on the last page move the position down 25 - 6 - 2 = 17 lines, i.e.
            // 255 points, before the footer.
            if (this.lastPageItemCount <= 25) {
                int totalItemForLastPage = 25;
                advanceLines(totalItemForLastPage - lastPageItemCount - 2);

                drawFooter();

            } else if (this.lastPageItemCount > 25) {
                // Finishes the current page and puts the header and footer on a new page, which is
                // finished here; yPosition is not reset first.
                pdfDocument.finishPage(currentPage);

                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                drawTopHeader(pageCount, pageCount, printDataMap);
                advanceLines(2);

                drawFooter();
                pdfDocument.finishPage(page);

            }

        } catch (Exception e) {
            FileLogger.logException("getFooter", e, InvoicePdfWriter.class.getSimpleName());
        }

    }

    /**
     * Moves the drawing position one row down; the draw methods call this between rows instead of
     * tracking y values themselves.
     */
    public final void advanceLine() {
        yPosition += lineHeight;
    }

    /**
     * Moves down several rows at once; a negative count moves up.
     */
    public final void advanceLines(int lines) {
        yPosition += (lines * lineHeight);
    }


    /**
     * Draws all copies and then steps one row down; any exception from drawCopies is logged rather
     * than passed to createInvoicePdf.
     */
    public final void drawPreOrderBody(ArrayList<OrderLine> items, Map<String, String> printDataMap) {
        try {

            drawCopies(items, printDataMap);
            advanceLines(1);
        } catch (Exception e) {
            FileLogger.logException("printPreOrderDocumentBody", e, InvoicePdfWriter.class.getSimpleName());

        }
    }
}
