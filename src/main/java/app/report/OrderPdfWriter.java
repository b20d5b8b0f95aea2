/*
 * Draws an order as an A4 PDF through Android's PdfDocument, saves it to a fixed file whose name
 * depends on the licence note, and returns that file's path. generatePdf reads optional
 * saved-document values and sets up fonts and paints. printBody hands over to printPages, which
 * starts each page and prints the page number and, on page 1 only, the customer header.
 * printItemRows then draws rows from the shared index itemSlNo. On the last page printFooter draws
 * the summary and totals, and a stored signature image is added when one is found. The print
 * methods each catch and log their own exceptions, so a failure cuts that part short while the
 * file is still written.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;
import app.util.UomConverter;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class OrderPdfWriter {

    /**
     * Created anew by each generatePdf call and closed at its end; pages can only be started while
     * it is open.
     */
    public PdfDocument pdfDocument;
    /**
     * Holds the result of getPageCount; printFooter also uses it as the page number of its
     * overflow page.
     */
    public int pageCount = 1;
    /**
     * printTopHeader replaces this with "Pre Order Document" under the pre-order licence, and the
     * change stays on the instance for later calls.
     */
    public String headerText = "ORDER REPORT";

    /**
     * Index of the next order line to draw. printItemRows resumes from it and advances it, which
     * is how rows continue onto the next page. It is never reset, so a second generatePdf on the
     * same writer starts after the rows already drawn.
     */
    public int itemSlNo = 0;

    public PdfDocument.PageInfo pageInfo;
    public Canvas canvas;

    // Variables to hold data at runtime
    public Typeface stdFont, boldFont;
    /**
     * Set when more than one page is needed; only then does printItemRows stop after 40 rows per
     * page.
     */
    public boolean multiPage = false;
    /**
     * Printed row number, starting at 1 and continuing across pages.
     */
    public int rowNo = 1;
    /**
     * subTotal and totalValue add up the lines whose free flag is 0, across every page.
     * promotionAmount stays 0 unless a DTPromotionAmount parameter is given.
     */
    public double totalValue, subTotal, promotionAmount;
    /** The document's VAT: the order's, or a saved document's TotalTaxes. */
    public double taxTotal = OrderTransaction.getTaxTotal();
    /**
     * Each list gets one entry per drawn row; itemCodes gets each row's display text, which
     * printSummary totals.
     */
    public ArrayList<String> itemCodes, quantities, totalAmounts, netAmounts;
    /**
     * printFooter compares this with 30 to decide where the summary goes; it starts at 0.
     */
    public int rowCount = 0;
    public Context context;
    /**
     * Line height in points. height is the current text baseline: printPages sets it back to 0 at
     * the start of each page, and only advanceLine and advanceY move it down.
     */
    public float mLineHeight = 15F;
    public float height = 0;
    /**
     * X positions in points on the 595-point page. The description starts at columnConst and the
     * pack size at columnOfDiscount, while Price/Case and Order Taken are right-aligned to
     * columnforCase and columnforOrderTaken. Summary labels end at definedColumnString.
     * Transaction type 12 moves the first three to the right.
     */
    public float definedColumnString = 480F, columnConst = 95F, columnOfDiscount = 290F, columnforCase = 410F,
            columnforOrderTaken = 505F;
    /**
     * Both paints are shared by every drawing method: one draws left-aligned text, the other
     * right-aligned text ending at the given x. printItemRows switches their typeface to bold for
     * its header row and then back.
     */
    public Paint pdfBodyTextPaint = new Paint();
    public Paint pdfBodyTextPaintRightAline = new Paint();
    /**
     * Filled from the document parameters; the three keys and documentNumber are used by
     * getSignaturePath to find the saved signature, and transactionType 12 selects the EAN layout.
     */
    public String visitKey, routeKey, documentPrefix;
    public int transactionType;
    public int documentNumber;

    // 40 rows per page; one more page when the last page holds more than 30 rows
    public final int getPageCount(int recordCount) {
        // A result above 1 makes printPages cap each page at 40 rows. The extra page added when
        // more than 30 rows would remain on the last page is where printPages draws the summary,
        // with no item rows on it.
        int iPageCount = 0;
        try {
            // Examples: 80 lines give 3 pages (40, 40, summary), and 85 give 3 (40, 40, 5). 75 also give 3, because
            // the 35 rows left after page one exceed 30, so the summary gets a page of its own. 0
            // lines give 0.
            iPageCount = recordCount / 40;
            if ((recordCount % 40) > 0) {
                iPageCount = iPageCount + 1;
                if ((recordCount % 40) > 30) {
                    iPageCount++;
                }
            } else if (recordCount > 0) {
                iPageCount++;
            }
        } catch (Exception ex) {
            FileLogger.logException("getPageCount", ex, OrderPdfWriter.class.getSimpleName());
        }
        return iPageCount;
    }

    /**
     * The order document of the items being ordered, with no saved order behind it (no document
     * parameters); returns the PDF's path.
     */
    public String create(Context context, ArrayList<OrderLine> orderLines) {
        // A null map leaves transactionType, promotionAmount, the lookup keys and taxTotal as they
        // are. A new writer therefore prints with type 0, no discount and the tax total read from
        // OrderTransaction when the writer was constructed.
        return generatePdf(context, orderLines, null);
    }

    /**
     * Builds the whole document and returns the fixed output path. The order of steps matters: the
     * parameters must be read before the type 12 column shift, and the fonts and paints must be
     * set before printBody draws anything.
     */
    @SuppressLint("NewApi")
    public String generatePdf(Context argContext, ArrayList<OrderLine> orderLines, Map<String, String> argOrderParams) {
        pdfDocument = new PdfDocument();

        context = argContext;
        itemCodes = new ArrayList<>();
        quantities = new ArrayList<>();
        totalAmounts = new ArrayList<>();
        netAmounts = new ArrayList<>();

        if (argOrderParams != null) {
            visitKey = argOrderParams.get("VisitKey");
            routeKey = argOrderParams.get("RouteKey");
            documentPrefix = argOrderParams.get("DocumentPrefix");
            // TransactionType and DTPromotionAmount go through Integer.parseInt and
            // Double.parseDouble outside any try. Both keys must therefore be present and numeric,
            // or generatePdf throws before a page is drawn. The other two numbers go through
            // AppUtils helpers.
            transactionType = Integer.parseInt(argOrderParams.get("TransactionType"));
            promotionAmount = Double.parseDouble(argOrderParams.get("DTPromotionAmount"));
            documentNumber = AppUtils.parseIntSafe(argOrderParams.get("DocumentNumber"));
            // A saved document's TotalTaxes replaces the tax total taken from OrderTransaction at
            // construction.
            taxTotal = AppUtils.parseDoubleSafe(argOrderParams.get("TotalTaxes"));
        }

        // Both font files are loaded from the app's assets: stdFont is the regular face for body
        // text, boldFont the face for the title and column headers.
        stdFont = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
        boldFont = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");

        // transaction type 12 prints the EAN code, so the columns move right
        if (transactionType == 12) {
            columnConst = 110F;
            columnOfDiscount = 300F;
            columnforCase = 420F;
        }
        // 595 x 842 points is A4 at 72 points per inch. Every page uses this one PageInfo, and
        // 297, where the title is centred, is half its width.
        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

        pdfBodyTextPaint.setColor(Color.BLACK);
        pdfBodyTextPaint.setTextSize(9);
        pdfBodyTextPaint.setTypeface(stdFont);

        pdfBodyTextPaintRightAline.setColor(Color.BLACK);
        pdfBodyTextPaintRightAline.setTextSize(9);
        pdfBodyTextPaintRightAline.setTextAlign(Paint.Align.RIGHT);
        pdfBodyTextPaintRightAline.setTypeface(stdFont);
        advanceLine();
        printBody(orderLines);

        String strFullFilePath =  "";

        // equals is called on the licence note, so it must not be null. The pre-order licence
        // writes PreOrderDocument.pdf and every other value writes OrderDocument.pdf; each run
        // overwrites the previous file of that name.
        if(LocationConfig.getLicenseNote().equals(AppConstants.PRE_ORDER_LICENSE))
        {
            strFullFilePath = AppConstants.FILE_PATH + "/" + "PreOrderDocument.pdf";
        }
        else
        {
           strFullFilePath = AppConstants.FILE_PATH + "/" + "OrderDocument.pdf";
        }


        // write the document content
        File filePath = new File(strFullFilePath);
        // An existing file is deleted and a missing one is created. FileOutputStream then creates
        // or truncates it either way, so the file holds only this document. An IOException is
        // printed, not rethrown, and the path is returned regardless.
        try {
            if(filePath.exists()){
                filePath.delete();
            }
            else{
                filePath.createNewFile();
            }
            try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                pdfDocument.writeTo(outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing frees the document's resources, so it must come after writeTo.
        pdfDocument.close();
        return strFullFilePath;
    }

    /**
     * Adds up slash-separated quantities part by part, aligned on the right. Example: for "2/5"
     * and "7" the widest entry has two parts, so "7" is padded to "0/7" and the sums give "2/12";
     * no part carries into the one before it. An empty list returns an empty string, and an
     * exception returns whatever was joined so far.
     */
    public final String calculateDisplayQty(ArrayList<String> displayQty) {
        String sDisplayQty = "";

        try {
            String[] separateQTY;
            String[] editedQTY;
            ArrayList<String[]> separateQty = new ArrayList<>();
            int editCount = 0;
            int maxFractionQty = 0;
            int[] totalFractionQty;
            // The first pass finds the largest number of parts, which sets the width every entry
            // is padded to.
            for (int i = 0; i < displayQty.size(); i++) {
                separateQTY = displayQty.get(i).split("/");
                if (separateQTY.length > maxFractionQty) {
                    maxFractionQty = separateQTY.length;
                }
            }

            for (int i = 0; i < displayQty.size(); i++) {
                separateQTY = displayQty.get(i).split("/");
                editedQTY = new String[maxFractionQty];

                // shorter quantities are padded with leading zeros
                editCount = 0;
                if (separateQTY.length < maxFractionQty) {
                    for (int j = 0; j < maxFractionQty - separateQTY.length; j++) {
                        editedQTY[editCount] = "0";
                        editCount = editCount + 1;
                    }
                }

                for (String aSeparateQTY : separateQTY) {
                    editedQTY[editCount] = aSeparateQTY;
                    editCount = editCount + 1;
                }

                separateQty.add(editedQTY);
            }

            totalFractionQty = new int[maxFractionQty];

            // Sums position i over all entries, then appends the sum to the result, with a slash
            // before every part except the first.
            for (int i = 0; i < maxFractionQty; i++) {
                for (int j = 0; j < separateQty.size(); j++) {
                    separateQTY = separateQty.get(j);
                    totalFractionQty[i] = totalFractionQty[i] + AppUtils.parseIntSafe(separateQTY[i]);
                }

                if (i == 0) {
                    sDisplayQty = String.valueOf(totalFractionQty[i]);
                } else {
                    sDisplayQty = sDisplayQty + "/" + String.valueOf(totalFractionQty[i]);
                }
            }


        } catch (Exception ex) {
            FileLogger.logException("calculateDisplayQTY", ex, OrderPdfWriter.class.getSimpleName());
        }

        return sDisplayQty;
    }

    /**
     * Moves the baseline down one 15-point line.
     */
    public final void advanceLine() {
        height = height + mLineHeight;
    }

    /**
     * Moves down by jump lines; advanceY(5) on a fresh page lands at y 75.
     */
    public final void advanceY(int jump) {
        height = height + (jump * mLineHeight);
    }

    /**
     * Draws the customer and route block as label/value pairs. Left labels end at x 110 with
     * values from x 120, and right labels end at x 470 with values from x 480. Every row moves
     * height down one line, page 1 adds two more for the title, and each optional address line
     * adds one.
     */
    public final void printTopHeader(int currentPageNumber, int argPageCount) {
        try {
            advanceLine();

            String sLicenseNote = LocationConfig.getLicenseNote();
            // Changes headerText for this call and every later call on the instance.
            if(sLicenseNote.equals(AppConstants.PRE_ORDER_LICENSE))
            {
                headerText = "Pre Order Document";
            }


            // The title is drawn only on page 1, centred on x 297 with a fresh Paint set to the
            // bold face.
            if (currentPageNumber == 1) {
                Paint title = new Paint();
                title.setTypeface(boldFont);
                title.setTextAlign(Paint.Align.CENTER);

                canvas.drawText(headerText, 297, height, title);
                advanceLine();
                advanceLine();
            }

            canvas.drawText(" " + " Customer Code:", 110, height, pdfBodyTextPaintRightAline);
            canvas.drawText(CustomerData.getCustomerCode(), 120, height, pdfBodyTextPaint);

            canvas.drawText("Date:", 470, height, pdfBodyTextPaintRightAline);
            canvas.drawText(AppUtils.formatCurrentDate("dd/MM/yyyy"), 480, height, pdfBodyTextPaint);

            advanceLine();

            String month = AppUtils.formatCurrentDate("dd/MM/yyyy").substring(3, 5);

            canvas.drawText("Customer Name:", 110, height, pdfBodyTextPaintRightAline);
            canvas.drawText(CustomerData.getCustomerName(), 120, height, pdfBodyTextPaint);

            canvas.drawText("Sales Route:", 470, height, pdfBodyTextPaintRightAline);
            canvas.drawText(RouteSettings.getRouteCode(), 480, height, pdfBodyTextPaint);
            advanceLine();

            canvas.drawText("Address:", 110, height, pdfBodyTextPaintRightAline);
            canvas.drawText(CustomerData.getAddress1(), 120, height, pdfBodyTextPaint);

            canvas.drawText("Salesman Name:", 470, height, pdfBodyTextPaintRightAline);
            String salesmanNme = AppUtils.toTitleCase(SalesmanRepository.getLocalizedSalesmanName());
            String fixedsalesmanNme = "";
            // Names longer than 26 characters are cut to their first 26.
            if (salesmanNme.length() > 26) {
                fixedsalesmanNme = salesmanNme.substring(0, 26);
                canvas.drawText(fixedsalesmanNme, 480, height, pdfBodyTextPaint);
            } else {
                canvas.drawText(salesmanNme, 480, height, pdfBodyTextPaint);
            }
            advanceLine();


            // The second and third address lines have no label, and each takes a line only when
            // present and non-empty, so the telephone row moves up when they are missing.
            if (CustomerData.getAddress2() != null) {
                if (CustomerData.getAddress2().length() > 0) {
                    canvas.drawText(CustomerData.getAddress2(), 120, height, pdfBodyTextPaint);
                    advanceLine();
                }
            }



            if (CustomerData.getAddress3() != null) {
                if (CustomerData.getAddress3().length() > 0) {

                    canvas.drawText(CustomerData.getAddress3(), 120, height, pdfBodyTextPaint);
                    advanceLine();
                }
            }


            canvas.drawText("Telephone:", 110, height, pdfBodyTextPaintRightAline);
            canvas.drawText(CustomerData.getPhone(), 120, height, pdfBodyTextPaint);
            advanceLine();
        } catch (Exception ex) {
            FileLogger.logException("printTopHeader", ex, OrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Draws the column headers, then the order lines from itemSlNo onward: up to 40 on a
     * multi-page document, all of them otherwise. Each non-free line is added to the running
     * totals, and each text is cut to a fixed length before drawing. An exception is logged and
     * ends the rows for this page.
     */
    public final void printItemRows(ArrayList<OrderLine> argTransactionLines) {
        int lineCount = 0;
        String sItemCode = "";
        String sItemDescription = "";
        String sPackType = "";
        String sPrice = "";
        String sStockType = "";
        String sUOM = "";
        String orderTakenByCase="";


        try {
            advanceLine();

            //Print headers for item columns
            String sPageNo;
            sPageNo = "No.";

            String sItemCodeText = "";
            if (transactionType == 12) {
                sItemCodeText = "EAN No.";
            } else {
                sItemCodeText = "Item Code";
            }

            // Only the header row is bold, and the regular face is restored right after it;
            // because the paints are shared, leaving them bold would also bold the rows and the
            // summary.
            pdfBodyTextPaint.setTypeface(boldFont);

            canvas.drawText(sPageNo, 20, height, pdfBodyTextPaint);
            canvas.drawText(sItemCodeText, 40, height, pdfBodyTextPaint);
            canvas.drawText("Item Description", columnConst, height, pdfBodyTextPaint);
            canvas.drawText("Pack/Case", columnOfDiscount, height, pdfBodyTextPaint);
            pdfBodyTextPaintRightAline.setTypeface(boldFont);
            canvas.drawText("Price/Case", columnforCase, height, pdfBodyTextPaintRightAline);
            canvas.drawText("Order Taken", columnforOrderTaken, height, pdfBodyTextPaintRightAline);
            canvas.drawText("Total Amount", 580, height, pdfBodyTextPaintRightAline);

            advanceLine();

            pdfBodyTextPaint.setTypeface(stdFont);
            pdfBodyTextPaintRightAline.setTypeface(stdFont);

            String routeId = "";

            //loop to print data rows
            for (int i = itemSlNo; i < argTransactionLines.size(); i++) {

                // The loop starts at itemSlNo, not 0, so it continues where the previous page
                // stopped. lineCount counts the line about to be drawn, so the 41st line breaks
                // out before itemSlNo moves, and that line opens the next page.
                lineCount = lineCount + 1;

                if (multiPage) {
                    if (lineCount > 40) {
                        break;
                    }
                }

                // itemSlNo moves before anything is drawn, so a line whose drawing throws is not
                // drawn again on a later page.
                itemSlNo = itemSlNo + 1;
                OrderLine transactionLine = argTransactionLines.get(i);


                // The No. column shows rowNo, numbered across pages and cut to three characters.
                sPageNo = String.valueOf(rowNo);
                if (sPageNo.length() > 3) {
                    sPageNo = sPageNo.substring(0, 3);
                }
                int descCharWidth = 35;
                // Type 12 shows up to 13 characters of the EAN in place of the item code and
                // narrows the description to 30 characters. Other types show up to 9 characters of
                // the item code. A null code prints as empty.
                if (transactionType == 12) {
                    String ean = "";
                    if (transactionLine.getEanCode() != null) {
                        ean = transactionLine.getEanCode();
                    }

                    if (ean.length() > 13) {
                        ean = ean.substring(0, 13);
                    }
                    sItemCode = ean;
                    descCharWidth = 30;
                } else {
                    sItemCode = "";
                    if (transactionLine.getItemCode() != null) {
                        sItemCode = transactionLine.getItemCode();
                    }
                    if (sItemCode.length() > 9) {
                        sItemCode = sItemCode.substring(0, 9);
                    }
                }
                sItemDescription = AppUtils.toTitleCase(transactionLine.getDescription());
                if (sItemDescription.length() > descCharWidth) {
                    sItemDescription = sItemDescription.substring(0, descCharWidth);
                }

                // The cast drops any fraction of the conversion factor; the whole number is both
                // printed as Pack/Case and used for the case price.
                int conversionFactor = (int) UomConverter.getConversionFactor(context, transactionLine.getItemCode());
                sPackType = String.valueOf(conversionFactor);
                if (sPackType.length() > 6) {
                    sPackType = sPackType.substring(0, 6);
                }

                //Work for Qty
                String dItemQy = UomConverter.setAutoSOWithFlag(context, transactionLine.getItemCode(), transactionLine.getQuantity(), true);
                sUOM = String.valueOf(dItemQy);
                if (sUOM.length() > 7) {
                    sUOM = sUOM.substring(0, 7);
                }
                quantities.add(sUOM);

                // The order-taken figure adds case, piece, bonus and free quantities together,
                // e.g. 2 + 3 + 1 + 0 = 6, before UomConverter formats it.
                double dTotalAmt = transactionLine.getCaseQty() + transactionLine.getPieceQty()+ transactionLine.getBonusQty() + transactionLine.getFreeQty();
                String dOrdertakenCase = UomConverter.setAutoSOWithFlag(context, transactionLine.getItemCode(), dTotalAmt, true);
                orderTakenByCase = String.valueOf(dOrdertakenCase);

                if (orderTakenByCase.length() > 8) {
                    orderTakenByCase = orderTakenByCase.substring(0, 8);
                }
                totalAmounts.add(orderTakenByCase);


                String dItemAmt = UomConverter.setAutoSOWithFlag(context, transactionLine.getItemCode(), transactionLine.getAmount(), true);
                String netAmount = String.valueOf(dItemAmt);
                if (netAmount.length() > 8) {
                    netAmount = netAmount.substring(0, 8);
                }

                netAmounts.add(netAmount);

                // The Order Taken column shows the line's display text cut to 10 characters, while
                // itemCodes keeps the full text for the summary total.
                String itemKye = String.valueOf(transactionLine.getDisplayText());
                if (itemKye.length() > 10) {
                    itemKye = itemKye.substring(0, 10);
                }
                sPrice = itemKye;




                // Case price, rounded to the configured decimals. Example: a unit price of 10.00
                // and a factor of 12 give 120.00.
                double unitWithTax = transactionLine.getUnitPrice() * conversionFactor;

                String unitTax = AppUtils.formatDecimal2(AppUtils.roundValue(unitWithTax, AppStartup.getDecimalPlaces()));
                if (unitTax.length() > 10) {
                    unitTax = unitTax.substring(0, 10);
                }



                sStockType = String.valueOf(transactionLine.getUnitPrice());
                if (sStockType.length() > 10) {
                    sStockType = sStockType.substring(0, 10);
                }
                String statusFlag = String.valueOf(transactionLine.getUnitTax());
                if (statusFlag.length() > 9) {
                    statusFlag = statusFlag.substring(0, 9);
                }
                String convertionFactor = String.valueOf(transactionLine.getStatusFlag());
                if (convertionFactor.length() > 6) {
                    convertionFactor = convertionFactor.substring(0, 6);
                }
                routeId = String.valueOf(TaxCalculator.lastTaxPercentage);
                if (routeId.length() > 5) {
                    routeId = routeId.substring(0, 5);
                }
                // The Total Amount cell is the line amount rounded to the configured decimals,
                // formatted by formatDoubleWithDots and cut to 12 characters.
                routeId = AppUtils.formatDoubleWithDots(AppUtils.roundValue(transactionLine.getLineAmount(), AppStartup.getDecimalPlaces()), true);
                if (routeId.length() > 12) {
                    routeId = routeId.substring(0, 12);
                }

                itemCodes.add(transactionLine.getDisplayText());

                // Only lines with free flag 0 count toward subTotal and totalValue. Lines with
                // flag 1 print **Free** instead of an amount, and any other flag value prints an
                // amount that is not counted.
                if (transactionLine.getFreeFlag() == 0) {
                    subTotal = subTotal + transactionLine.getLineAmount();
                    totalValue = totalValue + transactionLine.getNetValue();
                }

                if (transactionLine.getFreeFlag() == 1) {
                    routeId = "**Free**";
                }

                // From left to right, No., code, description and pack start at their x position,
                // while case price, Order Taken and Total Amount end at theirs.
                canvas.drawText(sPageNo, 20, height, pdfBodyTextPaint);
                canvas.drawText(sItemCode, 40, height, pdfBodyTextPaint);
                canvas.drawText(sItemDescription, columnConst, height, pdfBodyTextPaint);
                canvas.drawText(sPackType, columnOfDiscount, height, pdfBodyTextPaint);
                canvas.drawText(unitTax, columnforCase, height, pdfBodyTextPaintRightAline);
                canvas.drawText(sPrice, columnforOrderTaken, height, pdfBodyTextPaintRightAline);
                canvas.drawText(routeId, 580, height, pdfBodyTextPaintRightAline);

                advanceLine();
                rowNo=rowNo+1;

            }


        } catch (Exception ex) {
            FileLogger.logException("getItemHeaderLabels", ex, OrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Looks up the signature saved with this document. It takes the first SignaturePath in
     * RtOrderComments for the same route and visit whose TransactionKey belongs to a header with
     * this document prefix and number. The values are pasted into the SQL text; when the keys were
     * never set they appear as null, which SQL's = never matches, so an empty string comes back. A
     * query error is logged and also yields an empty string.
     */
    public final String getSignaturePath() {
        String sSignaturePath = "";

        try {
            String commentQuery = "SELECT SignaturePath FROM RtOrderComments WHERE RouteKey = " + routeKey +
                    " AND VisitKey = " + visitKey + " AND TransactionKey IN(" +
                    "SELECT TransactionKey from RtCstTrnHeader " +
                    "where DocumentPrefix = '" + documentPrefix + "' and DocumentNumber = " + documentNumber + ")";
            Cursor cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.rawQuery(commentQuery, null);


            // Only the first row is read, and the cursor is closed whether or not a row was found.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sSignaturePath = cursor.getString(cursor.getColumnIndex("SignaturePath"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getSignaturePath", ex, OrderPdfWriter.class.getSimpleName());
        }

        return sSignaturePath;
    }

    /**
     * Drops five lines (to y 75 on a fresh page) and writes "Page :n/m" starting at x 480.
     */
    public final void printPageNo(int currentPageNumber, int argPageCount) {
        try {
            advanceY(5);
            canvas.drawText("Page :" + currentPageNumber + "/" + argPageCount, definedColumnString, height, pdfBodyTextPaint);
        } catch (Exception ex) {
            FileLogger.logException("printPageNo", ex, OrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Draws the closing block: the summed Order Taken quantity, a notice line, the subtotal in
     * words, then the Amount, DT Discount, Net Amount, VAT and Total Amount rows. The row labels
     * are right-aligned to x 480 and the figures to x 580.
     */
    public final void printSummary() {
        try {

            advanceLine();
            advanceLine();
            // Totals the display texts kept in itemCodes and draws the result under the Order
            // Taken column; e.g. rows "1/2" and "3" give "1/5".
            String totalorderTaken=String.valueOf(calculateDisplayQty(itemCodes));
            canvas.drawText(totalorderTaken , columnforOrderTaken , height, pdfBodyTextPaintRightAline);

            advanceLine();
            advanceLine();
            canvas.drawText("**Above Orders Are Subject To Availability And May Change Without Prior Notice**", 20, height, pdfBodyTextPaint);



            advanceLine();

            double TAXValue = AppUtils.roundValue(subTotal, AppStartup.getDecimalPlaces());
            // The whole part of the rounded subtotal becomes the pesos figure, e.g. 1234 for
            // 1234.56.
            int dTax = (int) Math.floor((TAXValue));
            String Tax = String.valueOf(AppUtils.getFormattedDecimalValue(TAXValue));

            // keep only the digits after the decimal point
            if (Tax.contains(".")) {
                Tax = Tax.substring(Tax.indexOf(".")).replace(".", "");
            }

            String sRoundValueInCents = Tax;
            int roundDouble = 0;

            // A fraction of exactly "00" means zero centavos. Otherwise any comma is removed
            // before parsing, e.g. "56" gives 56.
            if (!sRoundValueInCents.equalsIgnoreCase("00")) {
                sRoundValueInCents = sRoundValueInCents.replace(",", "");
                roundDouble = Integer.parseInt(sRoundValueInCents);
            }
            String Pesos = "Peso";
            String Centavo = "Centavo";
            // Zero and one keep the singular words; only values above 1 switch to Pesos and
            // Centavos.
            if (dTax > 1) {
                Pesos = "Pesos";
            }
            if (roundDouble > 1) {
                Centavo = "Centavos";
            }

            String aRoundString = NumberToWords.toWords(dTax);
            String bRoundString = NumberToWords.toWords(roundDouble);
            String Result = aRoundString + " " + Pesos + " And " + bRoundString + " " + Centavo;
            Result = AppUtils.toTitleCase(Result);
            // Only \r\n breaks split the wrapped text. The first line gets the "Amount in Words:"
            // label, and later lines are indented with spaces.
            Result = AppUtils.wrapText(Result, 90);
            String[] ResultInBreaks = Result.split("\r\n");
            int WrapCounter = 0;
            for (String line : ResultInBreaks) {
                if (WrapCounter == 0) {
                    canvas.drawText("Amount in Words: " + line, 20, height, pdfBodyTextPaint);

                    advanceLine();
                    WrapCounter += 1;
                } else {
                    canvas.drawText("                              " + line, 20, height, pdfBodyTextPaint);

                    advanceLine();
                }

            }

            advanceY(2);

            // Each figure in this block is rounded to the configured decimals on its own.
            canvas.drawText("Amount", definedColumnString, height, pdfBodyTextPaintRightAline);
            String netAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(subTotal, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(netAmount, 580, height, pdfBodyTextPaintRightAline);
            advanceLine();
            canvas.drawText("DT Discount", definedColumnString, height, pdfBodyTextPaintRightAline);
            netAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(promotionAmount, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(netAmount, 580, height, pdfBodyTextPaintRightAline);
            advanceLine();
            // Net Amount is the subtotal minus the promotion, e.g. 1000.00 - 50.00 = 950.00. The
            // VAT row takes its amount from taxTotal and its rate from
            // TaxCalculator.lastTaxPercentage; Total Amount is Net Amount plus VAT.
            double combinetAmount = subTotal - promotionAmount;
            canvas.drawText("Net Amount", definedColumnString, height, pdfBodyTextPaintRightAline);
            netAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(combinetAmount, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(netAmount, 580, height, pdfBodyTextPaintRightAline);
            advanceLine();
            canvas.drawText("VAT  " + TaxCalculator.lastTaxPercentage + " %", definedColumnString, height, pdfBodyTextPaintRightAline);
            netAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(taxTotal, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(netAmount, 580, height, pdfBodyTextPaintRightAline);
            advanceLine();
            // With the 950.00 above and a taxTotal of 114.00, this prints 1064.00. The unrounded
            // sum is rounded once, so it can differ by one unit in the last decimal from adding
            // the printed Net Amount and VAT rows.
            canvas.drawText("Total Amount", definedColumnString, height, pdfBodyTextPaintRightAline);
            netAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(combinetAmount + taxTotal, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(netAmount, 580, height, pdfBodyTextPaintRightAline);
            advanceLine();


        } catch (Exception ex) {
            FileLogger.logException("getFooter", ex, OrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Places the summary. When rowCount is 30 or below (it starts at 0), the summary goes two
     * lines under the rows on the current page. Above 30, a new page gets the page number,
     * customer header and summary, and is finished here.
     */
    public final void printFooter() {
        try {

            if (rowCount <= 30) {
                advanceY(2);
                printSummary();

            } else if (rowCount > 30) {

                PdfDocument.Page page = pdfDocument.startPage(pageInfo);

                canvas = page.getCanvas();
                printPageNo(pageCount, pageCount);
                printTopHeader(pageCount, pageCount);

                advanceY(2);
                printSummary();

                pdfDocument.finishPage(page);
            }


        } catch (Exception ex) {
            FileLogger.logException("getFooter", ex, OrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Drives the pages. getPageCount sets pageCount, and each pass resets height, starts a page,
     * prints its heading and rows, and finishes it. Example: 75 lines give 3 pages, with 40 rows,
     * then 35 rows, then only the column header and the summary. 20 lines give one page holding
     * the rows and the summary.
     */
    public final void printPages(ArrayList<OrderLine> argTrancactionLines) {
        int pageNumber = 0;
        try {
            pageCount = getPageCount(argTrancactionLines.size());
            if (pageCount > 1) {
                multiPage = true;
            }

            // The do-while runs at least once, so an empty order still yields one page with the
            // header and column titles. With pageCount 0 the last-page test never matches, so no
            // summary or signature is drawn.
            do {
                height = 0;
                pageNumber = pageNumber + 1;

                PdfDocument.Page page = pdfDocument.startPage(pageInfo);

                canvas = page.getCanvas();
                if (pageNumber == 1) {
                    printPageNo(pageNumber, pageCount);
                    printTopHeader(pageNumber, pageCount);
                } else {
                    // Later pages have no customer block. The two blank lines after the page
                    // number put the column headers at y 120 and the 40th row at y 720, inside the
                    // 842-point page.
                    printPageNo(pageNumber, pageCount);
                    advanceY(2);
                }

                printItemRows(argTrancactionLines);

                // Only the last page gets the summary and the signature, drawn after its rows.
                if (pageNumber == pageCount) {
                    printFooter();

                    //print signature
                    String signaturePath = getSignaturePath();
                    // The signature is drawn only when the path is non-blank and the file exists.
                    // Its top-left corner sits two lines below the summary, at x columnforCase.
                    if(signaturePath != null) {
                        if (signaturePath.length() > 0 && !signaturePath.trim().equals("")) {
                            File signature = new File(signaturePath);
                            if (signature.exists()) {
                                Paint paint = new Paint();
                                Bitmap scaledbmp = AppUtils.loadScaledBitmap(signaturePath, 50, 50);

                                advanceY(2);
                                canvas.drawBitmap(scaledbmp, columnforCase, height, paint);

                            }
                        }
                    }
                }

                pdfDocument.finishPage(page);


            } while (pageNumber < pageCount);
        } catch (Exception ex) {
            FileLogger.logException("getHeaderSection", ex, OrderPdfWriter.class.getSimpleName());
        }
    }

    /**
     * generatePdf's entry to the page drawing; the three lines added after printPages only move
     * height and draw nothing.
     */
    public final void printBody(ArrayList<OrderLine> orderLines) {
        try {
            printPages(orderLines);

            advanceLine();
            advanceLine();
            advanceLine();

        } catch (Exception ex) {
            FileLogger.logException("printPreOrderDocumentBody", ex, OrderPdfWriter.class.getSimpleName());
        }

    }
}
