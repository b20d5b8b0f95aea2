/*
 * Draws a pre-order document as an A4 PDF, paginated at 30 item rows per page, and saves it to a
 * fixed file path. generatePdf sets up the fonts, paints and page size, then printBody runs
 * printPages. For each page, printPages calls printPageHeader, then printItemRows, and on the last
 * page printFooter, which calls printFooterTotals. Every draw reads and advances the shared
 * yPosition, and the running item index, serial number and totals live in public fields. Those
 * fields carry over from one page to the next.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.OrderTransaction;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;
import app.util.ThaiAmountFormatter;
import app.util.UomConverter;

public class PreOrderPdfWriter {

    /**
     * Page size built once in generatePdf (595 x 842 points) and reused for every page that is
     * started.
     */
    public PdfDocument.PageInfo pageInfo;

    /**
     * Canvas of the page being drawn; printPages and printFooter replace it whenever they start a
     * page.
     */
    public Canvas canvas;

    /**
     * Baseline of the next text row. It is reset to 0 at the start of each page and moved by
     * advanceLine and moveDown.
     */
    public float yPosition;

    public Context context;

    /**
     * Created fresh in generatePdf and closed there after writing, so the draw methods only work
     * between those two points.
     */
    public PdfDocument document;

    /**
     * Collects each drawn line's quantity text (not its item code), one entry per row in drawing
     * order.
     */
    public ArrayList<String> documentItemCodes;

    public Typeface regularFont;

    public Typeface boldFont;

    /**
     * Sum of case counts over all drawn rows, printed under the case column in the footer. Like
     * the other counters, it is set only when the writer is constructed, and generatePdf does not
     * reset it.
     */
    public int totalQuantity = 0;

    /**
     * Sum of loose pieces over all drawn rows, printed under the piece column in the footer.
     */
    public int totalPieces = 0;

    /**
     * Total page count from getPageCount, used for the "n/m" page label and to detect the last
     * page.
     */
    public int pageCount = 1;

    /**
     * Index of the next item to draw. Because it persists across pages, each page's row loop
     * resumes where the previous page stopped.
     */
    public int itemIndex = 0;

    /**
     * True when more than one page is needed; only then does printItemRows cap a page at 30 rows.
     */
    public boolean multiPage = false;

    /**
     * Serial number shown in the first column, continuing across pages rather than restarting at
     * 1.
     */
    public int lineNumber = 1;

    /**
     * Vertical step in points for one text row; all vertical layout is expressed as multiples of
     * it.
     */
    public float lineHeight = 15;

    /**
     * Right edge of the header labels, which are drawn with the right-aligned paint. English adds
     * 10 for one page, then it is reset to 80.
     */
    public float leftX = 80;

    /**
     * Left edge of the header values, 10 points right of the labels.
     */
    public float valueX = 90;

    /**
     * Right edge of the case column, shared by the item rows and the footer case total so the
     * total lines up with the column.
     */
    public float quantityX = 450;

    /**
     * Right edge of the piece column, shared the same way as quantityX.
     */
    public float pieceX = 505;

    /**
     * Left-aligned paint. Its typeface is switched to bold for column headings and back to regular
     * for rows.
     */
    public Paint textPaint = new Paint();

    /**
     * Right-aligned paint, so any x passed with it is where the text ends, not where it starts.
     */
    public Paint rightPaint = new Paint();

    /**
     * Counts rows drawn while lastPage is true. printFooter uses it to work out how far to move
     * down before the totals.
     */
    public int overflowItemCount = 0;

    /**
     * Set once the loop reaches the final page; it suppresses the continue label and enables
     * overflow counting.
     */
    public boolean lastPage = false;

    /**
     * Sum of the line amounts of non-free rows, used as the footer's gross amount.
     */
    public double totalAmount;

    /**
     * Sum of the discount amounts of non-free rows.
     */
    public double totalDiscount;

    /**
     * Pages needed at 30 rows each, rounding up. Example: 65 items give 2 full pages plus 1 for
     * the 5 left over, so 3; 60 give exactly 2; 0 give 0.
     */
    public final int getPageCount(int itemCount) {

        int numberOfPages = 0;

        try {
            int fullPages = itemCount / 30;
            int lastPageItems = itemCount % 30;

            // Add full pages
            numberOfPages += fullPages;

            // Add a page if there are items beyond the last full page
            if (lastPageItems > 0) {
                // The partial page holds the remainder, which is always under 30 because it comes
                // from % 30.
                numberOfPages++;

                if(lastPageItems > 30){
                    numberOfPages++;
                }
            }
        }catch (Exception exception){
            // On an exception it returns whatever count was reached, which is 0 if the division
            // itself never completed.
            FileLogger.logException("getPageCount",exception,PreOrderPdfWriter.class.getSimpleName());
        }

        return numberOfPages;
    }

    /**
     * Entry point for the body once fonts, paints and the document are ready. It draws every page,
     * then moves yPosition down three more rows.
     */
    public final void printBody(ArrayList<OrderLines.OrderLine> preOrderItems){
        try{

            // Any exception that escapes printPages is logged here rather than thrown, so
            // generatePdf still writes whatever pages were finished.
            printPages(preOrderItems);
            advanceLine();
            advanceLine();
            advanceLine();
        }catch (Exception exception){
            FileLogger.logException("printPreOrderDocumentBody", exception,PreOrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Draws every page in order, relying on printItemRows to advance itemIndex by up to 30 rows
     * per call.
     */
    public final void printPages(ArrayList<OrderLines.OrderLine> preOrderItems){
        try{
            // With 0 items pageCount is 0. The do-while below still draws one page, but
            // currentPage never equals pageCount, so lastPage stays false and no footer is drawn.
            pageCount = getPageCount(preOrderItems.size());
            if(pageCount> 1){
                multiPage = true;
            }

            int currentPage = 0;
            // do-while guarantees at least one page, since startPage and finishPage must pair up
            // for the document to contain anything.
            do {

                // Each page starts drawing from the top edge; the header's first moveDown(2) puts
                // its first row at y = 30.
                yPosition = 0;

                currentPage++;
                // Every page reuses the same PageInfo, so all pages share the A4 size and page
                // number 1 in their info.
                PdfDocument.Page page = document.startPage(pageInfo);
                canvas = page.getCanvas();

                // Must be set before printItemRows runs so that the last page counts overflow rows
                // and omits the continue label.
                if(currentPage == pageCount){
                    lastPage = true;
                }

                // English text is shifted 10 points right on this page only. The reset after
                // finishPage stops the shift from accumulating over pages.
                if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))){
                    leftX = leftX + 10;
                    valueX = valueX + 10;
                }

                // The header advances yPosition, so the item table starts below it.
                printPageHeader(currentPage,pageCount);
                printItemRows(preOrderItems);

                // Totals go on the last page's canvas, and printFooter must run before finishPage
                // closes it.
                if(currentPage == pageCount){
                    printFooter();
                }

                document.finishPage(page);

                // Restore the default header offsets so the next page's language check starts
                // again from 80 and 90.
                leftX = 80;
                valueX=90;
            } while(currentPage< pageCount);
        }catch (Exception exception){
            FileLogger.logException("getHeaderSection",exception, PreOrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Draws the footer block from the current yPosition downward: case and piece totals, the
     * amount in words, then five right-aligned money rows whose labels end at x 500 and values at
     * x 580.
     */
    public final void printFooterTotals(){
        try{
            advanceLine();
            // The totals reuse the column edges of the item rows so they sit directly under the
            // case and piece columns.
            canvas.drawText(String.valueOf(totalQuantity),quantityX,yPosition,rightPaint);
            canvas.drawText(String.valueOf(totalPieces),pieceX,yPosition,rightPaint);

            advanceLine();
            advanceLine();

            // Rounded balance due from the order; it is both the source of the amount in words and
            // the final total row.
            double orderTotal = AppUtils.roundValue(OrderTransaction.getBalanceDue(),AppStartup.getDecimalPlaces());

            String amountInWords = "";
            // Thai words come from ThaiAmountFormatter and are wrapped at 120; English builds
            // "<baht> Baht <satang> Satang", title-cases it and wraps it at 80.
            if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){

                ThaiAmountFormatter amountFormatter = new ThaiAmountFormatter(context);
                amountInWords = amountFormatter.toWords(AppUtils.roundDecimal(OrderTransaction.getBalanceDue(),AppStartup.getDecimalPlaces()),true);
                amountInWords =
                        AppUtils.wrapText(amountInWords,120);
            }else if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))){

                // Whole baht are the floor of the total. For a value printed as 1234.56, baht is
                // 1234.
                int bahtValue = (int) Math.floor(orderTotal);
                // Satang are read from the text after the decimal point of the two-decimal form.
                // For 1234.56 that is ".56", which becomes "56" and then 56.
                String satangValue = String.valueOf(AppUtils.toTwoDecimals(orderTotal));
                satangValue = satangValue.substring(satangValue.indexOf("."));
                satangValue = satangValue.replace(".","");

                int decimalValue = 0;

                // "00" is left as 0 without parsing, so a whole amount gives zero satang.
                if(!satangValue.equalsIgnoreCase("00")) {
                    decimalValue = Integer.parseInt(satangValue);
                }

                String baht = NumberToWords.convert(bahtValue);

                String satang = NumberToWords.convert(decimalValue);

                amountInWords = baht + " " + "Baht" + " " +(satang + " " + "Satang");
                amountInWords = AppUtils.wrapText(AppUtils.toTitleCase(amountInWords),80);
            }

            // The wrapped text is split on CRLF into display lines. A single element means the
            // amount fit on one line.
            String lines[] = amountInWords.split("\r\n");
            String[] wordsArray = amountInWords.split("\r\n");
            int wordCount = 0;

            // The first line is drawn beside the bold "amount in words" caption; later lines are
            // drawn at the same x below it.
            for(String word: wordsArray){

                if(wordCount == 0){

                    Paint firstRowPaint = new Paint();
                    firstRowPaint.setTextSize(9);
                    firstRowPaint.setTypeface(boldFont);
                    // Thai puts the caption at x 60 and the text at x 114; other languages use x
                    // 45 and x 136.
                    float xPosition = 0;

                    if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){
                        xPosition = 114;

                        canvas.drawText(context.getString(R.string.LabelAmtInwords),60,yPosition,firstRowPaint);
                    }else{
                        xPosition = 136;

                        canvas.drawText(context.getString(R.string.LabelAmtInwords),45,yPosition,firstRowPaint);
                    }

                    // When the words wrap, the first line ends with a hyphen. Thai lines also have
                    // their spaces removed before drawing.
                    if(lines.length > 1){

                        String printText = "";

                        if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){
                            printText = word;
                            printText = printText.replace(" ","") +"-";
                        }else{
                            printText = word +"-";
                        }
                        canvas.drawText(printText,xPosition,yPosition,textPaint);
                    }else{
                        if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){
                            String printText = word;
                            printText = printText.replace(" ","");
                            canvas.drawText(printText,xPosition,yPosition,textPaint);
                        }else{
                            canvas.drawText(word,xPosition,yPosition,textPaint);
                        }
                    }

                    advanceLine();
                    wordCount++;
                }else{
                    // Continuation lines get the same x and the same Thai space removal as the
                    // first line, without the caption or hyphen.
                    float xPosition = 0;

                    if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){
                        xPosition = 114;


                        if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){
                            word = word.replace(" ","");
                            canvas.drawText(word,xPosition,yPosition,textPaint);
                        }else{
                            canvas.drawText(word,xPosition,yPosition,textPaint);
                        }
                    }else if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))){
                        xPosition = 136;
                        word = word.replace(" ","");
                        canvas.drawText(word,xPosition,yPosition,textPaint);
                    }else{
                        xPosition = 136;
                        canvas.drawText(word,xPosition,yPosition,textPaint);
                    }

                    advanceLine();
                }
            }

            // A blank row separates the words from the money rows.
            advanceLine();

            //Draw total amount.
            canvas.drawText(context.getString(R.string.LabelAmount),500,yPosition,rightPaint);
            // The gross amount is totalAmount accumulated from the rows, rounded to the configured
            // decimal places.
            String totalAmountText =  AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalAmount,AppStartup.getDecimalPlaces()),true);
            canvas.drawText(totalAmountText,580,yPosition,rightPaint);

            advanceLine();

            //Volume discount.
            canvas.drawText(context.getString(R.string.LabelVolumeDisc),500,yPosition,rightPaint);
            String volumeDiscountText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getPromoDiscountTotal(),AppStartup.getDecimalPlaces()),true);
            canvas.drawText(volumeDiscountText,580,yPosition,rightPaint);

            advanceLine();

            // Net is the gross minus the order's promotion discount total. Example: 1000 gross
            // with 50 promo discount gives 950.
            double netAmount = totalAmount - OrderTransaction.getPromoDiscountTotal();

            //Net amount.
            canvas.drawText(context.getString(R.string.LabelNetAmt),500,yPosition,rightPaint);
            String netAmountText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(netAmount,AppStartup.getDecimalPlaces()),true);
            canvas.drawText(netAmountText,580,yPosition,rightPaint);

            advanceLine();

            //Vat Amount
            canvas.drawText(context.getString(R.string.LabelVat) + " "  + (int)TaxCalculator.lastTaxPercentage + " "  + "%",500,yPosition,rightPaint);
            // The label above shows the tax percentage cast to int, so a fractional rate such as
            // 7.5 is shown as 7.
            String vatAmountText = AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getTaxTotal(),AppStartup.getDecimalPlaces()),true);
            canvas.drawText(vatAmountText,580,yPosition,rightPaint);

            advanceLine();

            //Total amount.
            canvas.drawText(context.getString(R.string.LabelTotalAmtFooter),500,yPosition,rightPaint);
            // The last row prints the rounded balance due from the order rather than a sum
            // computed here.
            String orderTotalText = AppUtils.formatDoubleWithDots(orderTotal,true);
            canvas.drawText(orderTotalText,580,yPosition,rightPaint);

            advanceLine();
        }catch (Exception exception){
            FileLogger.logException("getFooter",exception,PreOrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Moves the baseline down by one row of lineHeight (15 points).
     */
    public final void advanceLine() {
        yPosition += lineHeight;
    }

    /**
     * Draws the column headings, then item rows from itemIndex onward. In multi-page mode it stops
     * after 30 rows, and on non-last pages it ends with a continue label.
     */
    public final void printItemRows(ArrayList<OrderLines.OrderLine> preOrderItems) {
        try {

            // One blank row between the header block and the table headings.
            advanceLine();

            //Column labels in bold.
            textPaint.setTypeface(boldFont);
            rightPaint.setTypeface(boldFont);

            // Headings drawn with rightPaint end at their x (serial, pack, price, case, piece,
            // total). Those with textPaint start at it (item code, description), and the row cells
            // below use the same x values.
            String srNoLabel = context.getString(R.string.LabelSrNo);
            canvas.drawText(srNoLabel, 30, yPosition, rightPaint);

            String itemLabel = context.getString(R.string.LabelItemCode);
            canvas.drawText(itemLabel, 45, yPosition, textPaint);

            String itemDescriptionLabel = context.getString(R.string.LabelItemDescription);
            canvas.drawText(itemDescriptionLabel, 105, yPosition, textPaint);

            String packCaseLabel = context.getString(R.string.LabelPackCase);
            canvas.drawText(packCaseLabel, 340, yPosition, rightPaint);

            String priceCaseLabel = context.getString(R.string.LabelPriceCase);
            canvas.drawText(priceCaseLabel, 400, yPosition, rightPaint);

            String caseLabel = context.getString(R.string.LabelCase);
            canvas.drawText(caseLabel, 450, yPosition, rightPaint);

            String pieceLabel = context.getString(R.string.LabelPiece);
            canvas.drawText(pieceLabel, 505, yPosition, rightPaint);

            String totalAmountLabel = context.getString(R.string.LabelTotalAmt);
            canvas.drawText(totalAmountLabel, 580, yPosition, rightPaint);

            advanceLine();

            // Back to the regular typeface so the rows are not bold; the next page's headings set
            // bold again.
            textPaint.setTypeface(regularFont);
            rightPaint.setTypeface(regularFont);

            // Counts rows on this page only, while itemIndex carries on across pages.
            int itemAddedOnPage = 0;

            for (int i = itemIndex; i < preOrderItems.size(); i++) {

                try {

                    // The count goes up before the cap test, so the 31st candidate triggers the
                    // break without being drawn or advancing itemIndex. The next page then starts
                    // with it.
                    itemAddedOnPage++;
                    if (lastPage) {
                        overflowItemCount++;
                    }

                    // A single page has no cap, but getPageCount already limits single-page
                    // documents to 30 items.
                    if (multiPage) {
                        if (itemAddedOnPage > 30) {
                            break;
                        }
                    }

                    itemIndex++;
                    OrderLines.OrderLine item = preOrderItems.get(i);

                    // Each cell is cut to a fixed character count (serial 3, code 9, description
                    // 35, pack 6, price 10, case and pieces 10, total 12) so it fits its column.
                    String srNumber = String.valueOf(lineNumber);
                    if (srNumber.length() > 3) {
                        srNumber = srNumber.substring(0, 3);
                    }

                    String itemCode = item.getItemCode();
                    if (itemCode.length() > 9) {
                        itemCode = itemCode.substring(0, 9);
                    }

                    String itemDescription = AppUtils.toTitleCase(item.getItemDescription());
                    if (itemDescription.length() > 35) {
                        itemDescription = itemDescription.substring(0, 35);
                    }

                    // Units per case, truncated to int; it drives the pack column, the case price
                    // and the piece split.
                    int cf = (int) UomConverter.getConversionFactor(context, item.getItemCode());

                    String packCase = String.valueOf(cf);
                    if (packCase.length() > 6) {
                        packCase = packCase.substring(0, 6);
                    }

                    // Price of one case is units per case times unit price. Example: 12 units at
                    // 2.50 gives 30.00.
                    double quantity = cf * item.getUnitPrice();
                    String priceCaseValue = AppUtils.formatDoubleWithDots(AppUtils.roundValue(quantity,AppStartup.getDecimalPlaces()),true);
                    if(priceCaseValue.length() > 10){
                        priceCaseValue = priceCaseValue.substring(0,10);
                    }

                    // The case count is the part of the quantity text before the first "/", and
                    // the whole quantity is taken from getQuantity.
                    String[] caseArr = item.getQuantityText().split("/");
                    double totalQty = item.getQuantity();

                    String caseText = caseArr[0];
                    // A case count that is not a number (empty when no quantity text was set)
                    // counts as 0 cases, so the whole quantity shows as pieces.
                    int cases = AppUtils.parseIntSafe(caseArr[0]);
                    // Loose pieces are the whole quantity minus the units in full cases. Example:
                    // quantity 26, 12 per case, text "2/2" gives 2 cases and 26 - 24 = 2 pieces.
                    int pieces = (int)(totalQty-(cases*cf));

                    String piecesText = String.valueOf(pieces);

                    // Totals are accumulated per drawn row, so the footer reflects only rows that
                    // reached this point.
                    totalQuantity += AppUtils.parseIntSafe(caseArr[0]);
                    totalPieces += pieces;

                    if(caseText.length() > 10){
                        caseText = caseText.substring(0,10);
                    }
                    if(piecesText.length() > 10){
                        piecesText = piecesText.substring(0,10);
                    }

                    // Line total is (base price - per-unit discount - promotion discount) plus
                    // tax, times quantity. Example: 100 - 5 - 5 = 90, plus 7% gives 96.30, and
                    // times 2 gives 192.60.
                    double unitGrossAmount =
                            item.getBasePrice() - item.getDiscountPerUnit() - item.getPromotionDiscount();
                    double vatAmount = (unitGrossAmount * TaxCalculator.lastTaxPercentage) / 100.0d;
                    double netUnitPrice = unitGrossAmount + vatAmount;

                    double totalAmt = netUnitPrice * item.getQuantity();

                    String totalAmountValue =
                            AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalAmt,AppStartup.getDecimalPlaces()),true);
                    if(totalAmountValue.length() > 12){
                        totalAmountValue = totalAmountValue.substring(0,12);
                    }

                    documentItemCodes.add(item.getQuantityText());

                    // Only lines with free indicator 0 add to the footer sums, using the line's
                    // own amount rather than the total computed above. Indicator 1 shows the
                    // "free" label in place of the amount.
                    if(item.getFreeIndicator() == 0) {
                        totalAmount += item.getLineAmount();
                        totalDiscount += item.getDiscountAmount();
                    }else if(item.getFreeIndicator() == 1) {
                        totalAmountValue = context.getString(R.string.LabelFree);
                    }

                    // Case and piece cells use quantityX and pieceX so the footer totals align
                    // under them.
                    canvas.drawText(srNumber, 30, yPosition, rightPaint);
                    canvas.drawText(itemCode, 45, yPosition, textPaint);
                    canvas.drawText(itemDescription, 105, yPosition, textPaint);
                    canvas.drawText(packCase, 340, yPosition, rightPaint);
                    canvas.drawText(priceCaseValue,400,yPosition,rightPaint);
                    canvas.drawText(caseText, quantityX, yPosition, rightPaint);
                    canvas.drawText(piecesText, pieceX, yPosition, rightPaint);
                    canvas.drawText(totalAmountValue, 580, yPosition, rightPaint);
                    advanceLine();

                    // The serial number only moves on after a row is fully drawn.
                    lineNumber++;
                }catch (Exception exception){
                    // An exception on one row logs it and leaves the method. Later rows on this
                    // page and the continue label are not drawn, but the page is still finished by
                    // printPages.
                    FileLogger.logException("getItemHeaderLabels",exception,PreOrderPdfWriter.class.getSimpleName());
                    return;
                }
            }

            // Pages before the last end two rows below the table with a continue label.
            if (!lastPage) {
                moveDown(2);
                String continueLabel = context.getString(R.string.LabelContinue);
                canvas.drawText(continueLabel, 20, yPosition, textPaint);

                advanceLine();
            }
        } catch (Exception exception) {
            FileLogger.logException("getItemHeaderLabels",exception, PreOrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Places the footer totals on the last page, padding down as if the page's table had 30 rows,
     * or on a fresh page when the count exceeds 30.
     */
    @SuppressLint("NewApi")
    public final void printFooter(){
        try{
            // Pads by the unused rows plus 2 so the totals start at the same height whatever the
            // row count. Example: 5 rows on the last page gives moveDown(27), which is 405 points.
            if(overflowItemCount <= 30){
                //Move down.
                moveDown(30 - overflowItemCount + 2);
                printFooterTotals();
            }else if(overflowItemCount > 30){
                // The overflow branch starts its own page, draws the header, skips 32 rows and
                // draws the totals there.
                PdfDocument.Page finalPage =
                        document.startPage(pageInfo);

                canvas = finalPage.getCanvas();

                //Print a header.
                printPageHeader(pageCount,pageCount);

                //Move down.
                moveDown(32);
                printFooterTotals();

                /*
                Footer of the last page. Because 30+ items are present on the last page, a separate
                page will be allocated.
                 */
                document.finishPage(finalPage);
            }
        }catch (Exception exception){
            FileLogger.logException("getFooter",exception,PreOrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Moves the baseline down by the given number of rows. Example: moveDown(2) adds 30 points.
     */
    public final void moveDown(int lines) {
        yPosition += lines * lineHeight;
    }

    /**
     * Draws the page header from the current yPosition: the "page n/m" label, the title on the
     * first page only, then two columns of customer and order details.
     */
    public final void printPageHeader(int currentPage,int pages) {
        try{
            // Two rows of top margin; with yPosition reset to 0 this puts the page label at y =
            // 30.
            moveDown(2);

            // Page label such as "<label> 2/3", drawn left-aligned from x 500.
            String pageText = context.getString(R.string.LabelPage) + " " + currentPage + "/" + pages;
            canvas.drawText(pageText,500, yPosition, textPaint);

            advanceLine();

            // Title
            if(currentPage == 1) {
                // The title is drawn with a fresh bold paint at default size, not the 9-point text
                // paints, at x 297, about the middle of the 595-point page.
                Paint paint = new Paint();
                paint.setTypeface(boldFont);
                String title = context.getString(R.string.LabelPreOrder);
                canvas.drawText(title, 297, yPosition, paint);
                advanceLine();
            }

            String customerCodeLabel = context.getString(R.string.LabelCustCode);
            // Left column: labels end at leftX and values begin at valueX. Right column: labels
            // end at x 445 and values begin at x 455.
            canvas.drawText(customerCodeLabel,leftX, yPosition,rightPaint);

            String customerCodeValue = CustomerData.getCustomerCode();
            canvas.drawText(customerCodeValue,valueX, yPosition,textPaint);

            String orderDateLabel = context.getString(R.string.LabelDate);
            canvas.drawText(orderDateLabel,445, yPosition,rightPaint);

            String orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            canvas.drawText(orderDate,455,yPosition,textPaint);

            advanceLine();

            // The period shown is the characters at positions 3 and 4 of the dd/MM/yyyy date,
            // which is the two-digit month.
            String month = AppUtils.formatCurrentDate("dd/MM/yyyy");
            month = month.substring(3,5);

            String customerNameLabel = context.getString(R.string.LabelCustName);
            canvas.drawText(customerNameLabel,leftX, yPosition,rightPaint);

            String customerName = CustomerData.getCustomerName();
            canvas.drawText(customerName,valueX, yPosition,textPaint);

            String monthLabel = context.getString(R.string.LabelPeriod);
            canvas.drawText(monthLabel,445, yPosition,rightPaint);

            canvas.drawText(month,455, yPosition,textPaint);

            advanceLine();

            String addressLabel = context.getString(R.string.LabelAddress);
            canvas.drawText(addressLabel,leftX, yPosition,rightPaint);

            // Each address line is drawn only when present and is cut to 35 characters.
            if(CustomerData.getAddress1() != null && CustomerData.getAddress1().length() > 0){
                String address = CustomerData.getAddress1();
                if(address.length() > 35){
                    address = address.substring(0,35);
                }
                canvas.drawText(address,valueX, yPosition,textPaint);
            }

            String deliverDateLabel = context.getString(R.string.LabelSalesRoute);
            canvas.drawText(deliverDateLabel,445, yPosition,rightPaint);

            String routeName = RouteSettings.getRouteCode();
            if(routeName.length() > 26){
                routeName = routeName.substring(0,26);
            }
            canvas.drawText(routeName,455, yPosition,textPaint);

            advanceLine();

            // The second address line adds a row only when present, so every row below moves up by
            // one when it is absent.
            if(CustomerData.getAddress2() != null && CustomerData.getAddress2().length() > 0){
                String address2 = CustomerData.getAddress2();
                if(address2.length() > 35){
                    address2 = address2.substring(0,35);
                }

                canvas.drawText(address2,valueX, yPosition,textPaint);

                advanceLine();
            }
            //Salesman
            String salesmanName = AppUtils.toTitleCase(SalesmanRepository.getLocalizedSalesmanName());
            // The salesman name is title-cased and cut to 26 characters, the same limit as the
            // route code.
            if(salesmanName.length() > 26){
                salesmanName = salesmanName.substring(0,26);
            }

            String salesManLabel = context.getString(R.string.LabelSalesman);
            canvas.drawText(salesManLabel,445,yPosition,rightPaint);
            canvas.drawText(salesmanName,455,yPosition,textPaint);

            // The third address line and the zip share the salesman row. The zip is appended after
            // a comma, or drawn alone when there is no third line.
            if(CustomerData.getAddress3() != null && CustomerData.getAddress3().length() > 0){
                String address3 = CustomerData.getAddress3();
                if(address3.length() > 35){
                    address3 = address3.substring(0,35);
                }

                address3 = address3 + ", " + CustomerData.getZip();

                canvas.drawText(address3,valueX, yPosition,textPaint);
            }else {
                canvas.drawText(CustomerData.getZip(),valueX, yPosition,textPaint);
            }

            // Telephone goes on its own row after the address block, and a closing advanceLine
            // leaves yPosition below the header for the table.
            advanceLine();

            // Customer phone
            String phoneLabel = context.getString(R.string.LabelTelphone);
            canvas.drawText(phoneLabel,leftX, yPosition,rightPaint);

            String phone = CustomerData.getPhone();
            canvas.drawText(phone,valueX, yPosition,textPaint);

            advanceLine();
        }catch (Exception exception){
            FileLogger.logException("printTopHeader",exception,PreOrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * The pre-order document; with printBarcode the layout with each item's barcode that
     * PreOrderPdf writes. Returns the PDF's path, or null when it could not be written.
     */
    public String create(Context context, ArrayList<OrderLines.OrderLine> preOrderItems, boolean printBarcode) {
        if (printBarcode) {
            return new PreOrderPdf().generatePdf(context, preOrderItems, true);
        }
        return generatePdf(context, preOrderItems);
    }

    /**
     * Builds the whole PDF: fonts and paints, then the body, then the write to a fixed file. It
     * returns the path, or null if writing failed.
     */
    public String generatePdf(Context parentContext,
                              ArrayList<OrderLines.OrderLine> preOrderItems) {


        // A new document for each call. The page and total counters in the fields are not reset
        // here.
        document = new PdfDocument();
        String pdfFilePath;
        this.context = parentContext;

        documentItemCodes = new ArrayList<>();

        //Initialise a fonts
        regularFont = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
        // Thai-capable fonts are loaded from the app's assets; both must exist there or
        // createFromAsset fails.
        boldFont = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");

        // 595 x 842 points is the A4 page size; the last argument is the page number stored in the
        // page info.
        pageInfo =
                new PdfDocument.PageInfo.Builder(595,
                        842, 1).create();

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(9);
        textPaint.setTypeface(regularFont);

        // Both paints use black 9-point text. Only rightPaint is right-aligned, which is why its x
        // values are right edges.
        rightPaint.setColor(Color.BLACK);
        rightPaint.setTextSize(9);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setTypeface(regularFont);

        advanceLine();

        printBody(preOrderItems);

        // The file name is fixed, so each call replaces the previous pre-order PDF in the document
        // directory.
        pdfFilePath = AppConstants.documentDirectory + "/" + "PreOrderDocument" + ".pdf";

        File file = new File(pdfFilePath);

        try {
            // An existing file is deleted first; the FileOutputStream below creates the file again
            // when it opens.
            if(file.exists()){
                file.delete();
            }else{
                file.createNewFile();
            }

            // try-with-resources closes the stream after writeTo, even if writing throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException during delete, create or write turns the result into null.
            pdfFilePath = null;
        }

        // The document is closed on both the success and failure paths, which frees its pages.
        document.close();

        // The path is null when writing failed.
        return pdfFilePath;
    }
}
