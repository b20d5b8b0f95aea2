/*
 * Turns an order's line items and a header map into a multi-page A4 PDF and writes it to a report
 * file. generateOrderReport sets up the paints and fonts and picks the lines, either the caller's
 * list or a list reloaded from the database by getTransactionDetailsData. It then derives the
 * document title and file name and loops over pages. Page 1 gets generateOrderHeader and
 * generateColumnHeader, every page gets rows from generateItemTrnDetails, and generateOrderFooter
 * runs once there is room after the last row. The methods share the current canvas, the yPosition
 * cursor, the next-line index itemIndex and running totals held in fields.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/* Builds the order / invoice report as a multi-page A4 PDF.
 * Item descriptions are cut to a single line.
 */

public class OrderReportPrinter2
{
    /**
     * Set by generateOrderReport and used later for assets, string resources and the language
     * check, so it must be assigned before any other method runs.
     */
    public Context context=null;

    /**
     * Sum of discount amount times quantity over non-free lines, added to row by row across all
     * pages and printed in the footer. generateOrderReport never resets it, so a second report on
     * the same instance adds to the first one's sum.
     */
    public double grandTotal=0.00;
    /**
     * Read from BalanceDueAmount in generateOrderHeader and printed under the Net column of the
     * footer's total row.
     */
    public double balanceDue=0.00;

    public Typeface regularTypeface, boldTypeface;

    public String companyName= "EXAMPLE TRADING COMPANY";

    /**
     * Either the caller's list or a list rebuilt from the database; every page reads from it by
     * index.
     */
    public ArrayList<OrderLines.OrderLine> lineItems;
    public SalesDbHelper queryHelper;

    public String transactionLabel="";
    public String documentTitle="";
    public String paymentMode="";
    /**
     * Both are reset at the start of each generateItemTrnDetails call, which runs once per page.
     * totalAmount sums decimal quantities, not money, when the secondary limit is 0; totalUnits
     * sums integer quantities otherwise.
     */
    public int totalUnits;
    public double totalAmount;
    /**
     * Its sign picks the transaction label and whether the received-in-good-condition line is
     * printed; it is parsed with parseDouble, so a non-numeric value throws.
     */
    public String totalQuantity;
    /**
     * Index of the next line not yet printed, shared across pages. It advances before a row is
     * drawn.
     */
    public int itemIndex=0;
    /**
     * True when there are more than 40 lines, which caps each page at 40 rows.
     */
    public boolean overLimit=false;

    /**
     * Printed in the S.# column, starting at 1 and continuing across pages.
     */
    public int serialNumber = 1;
    public Paint textPaint = new Paint(); // Paint for text
    public float lineHeight = 15; // Vertical space between lines
    /**
     * Baseline of the next text row. It is reset to 0 for each page and moved only by newLine.
     */
    public float yPosition = 0; // Vertical position to start the content
    /**
     * Column positions in points. Text is drawn left-aligned at these, while numbers use the
     * right-aligned numberPaint at the position plus an offset, so the quantity column ends at x
     * 370.
     */
    public float snColumnX = 20;
    public float itemCodeX = 40;
    public float descriptionX = 120;
    public float uomX = 300;
    public float quantityX = 360;
    public float rateX = 410;
    public float discountX = 480;
    public float netAmountX = 550;
    public String itemCode;
    public String description;
    public String uom;
    public double unitPrice;
    public double discountAmount;
    public double netAmount;
    /**
     * Right-aligned, so the x given to drawText is the right edge of the text.
     */
    public Paint numberPaint = new Paint();

    public PdfDocument pdfDocument;
    public Canvas canvas;
    /**
     * Stays empty unless formType is 2 or the default mode.
     */
    public String fileName="";

    /**
     * Entry point that builds the whole report. Any exception is logged, no file is written if it
     * happens before the write step, and the document is closed in every case.
     */
    @SuppressLint("NewApi")
    public void generateOrderReport(Context ctx, ArrayList<OrderLines.OrderLine> itemLines, Map<String, String> headerData, int formType, int txnType)
    {
        try
        {
            // Row limit used to set overLimit; the per-page check in generateItemTrnDetails uses
            // the literal 40.
            int maxRows =40;

            context =ctx;
            queryHelper =new SalesDbHelper(ctx);
            pdfDocument = new PdfDocument();

            int pageWidth = 595;  // A4 width in points (595 points = 210mm)
            int pageHeight = 842; // A4 height in points (842 points = 297mm)

            // Every page is started from this one PageInfo.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();

            textPaint.setColor(Color.BLACK); // Set text color
            textPaint.setTextSize(9); // Set text size

            // Fonts come from the app's assets; a load failure throws and ends the report through
            // the catch below.
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");

            textPaint.setTypeface(regularTypeface);

            numberPaint.setColor(Color.BLACK); // Set text color
            numberPaint.setTextSize(9); // Set text size
            numberPaint.setTextAlign(Paint.Align.RIGHT);

            numberPaint.setTypeface(regularTypeface);

            // A secondary limit of 0 keeps the caller's list with decimal quantities. Any other
            // value reloads the lines for the VisitKey, passing txnType as the form type, and
            // quantities are then treated as integers throughout.
            if (LocationConfig.getSecondaryLimit() == 0)
                lineItems = itemLines;
            else
            {
                getTransactionDetailsData(txnType,Integer.parseInt(headerData.get("VisitKey")));
            }

            totalQuantity= headerData.get("TotalQuantity");

            // Payment type 1 gives CREDIT and 0 gives CASH; any other value leaves paymentMode as
            // it was, which is empty on a fresh instance.
            int paymentType = Integer.parseInt(headerData.get("PaymentType"));

            if(paymentType==1)
                paymentMode="CREDIT";
            else if(paymentType==0)
                paymentMode="CASH";



            // A negative total quantity takes its label from the first line's document type: 3
            // gives DAMAGE and 2 gives RETURN, and any other type leaves the label unchanged. Zero
            // or more gives SALES.
            if(Double.parseDouble(totalQuantity) <0)
            {
                if(lineItems.get(0).getDocumentType().equalsIgnoreCase(String.valueOf(3)))
                    transactionLabel="DAMAGE";
                else if(lineItems.get(0).getDocumentType().equalsIgnoreCase(String.valueOf(2)))
                    transactionLabel="RETURN";

            }else
                transactionLabel="SALES";


            // formType 2 makes an invoice and FlagHolder.defaultMode makes an order; any other
            // value leaves the title and file name as they were.
            if(formType==2)
            {
                documentTitle= transactionLabel + " INVOICE - "+ paymentMode;
                fileName="Invoice.pdf";
            }
            else if(formType==FlagHolder.defaultMode)
            {
                documentTitle= transactionLabel + " ORDER - "+ paymentMode;
                fileName="Order.pdf";
            }


            // Equals the number of lines in lineItems.
            int totalRecords= getTotalLinesCount(lineItems);

            // For example, 45 lines set overLimit, so a page stops after 40 rows and the remaining
            // 5 go to the next page.
            if (totalRecords> maxRows)
                overLimit=true;


            // Draw content on each page; at least one page is always written
            int pageNumber = 0;
            boolean footerPrinted = false;
            // do-while guarantees at least one page even with no lines. The header and column
            // titles go on page 1 only, and the footer after the last line, on the first page with
            // room for its 18 lines.
            do
            {
                // Remembers where this page started so that a page which prints no rows can be
                // detected below.
                int firstIndex = itemIndex;
                // Each page has its own canvas coordinates, so the cursor starts again from the
                // top.
                yPosition = 0;
                pageNumber++;
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();

                // Draw header only on the first page

                if (pageNumber==1)
                {
                    // Order matters: the header leaves textPaint left-aligned and the cursor under
                    // the address, and the column titles add two more lines before the first row.
                    generateOrderHeader(headerData);
                    generateColumnHeader(lineItems);
                }
                else
                    newLine(5);

                generateItemTrnDetails(lineItems);

                // The footer follows the last line where its 18 lines fit. A page that printed none
                // of the remaining lines (their sort failed) takes it too, so no blank pages follow.
                if ((itemIndex >= totalRecords || itemIndex == firstIndex) && yPosition + 18 * lineHeight <= 842)
                {
                    // 18 lines × 15 points = 270, so the footer starts only when yPosition is at
                    // most 572. With 45 lines, page 2 prints 5 rows at 75 to 135 and ends at 150;
                    // 420 ≤ 842, so the footer goes there. If a page ends lower, the loop opens a
                    // page with no rows left and the footer starts at y 75.
                    generateOrderFooter();
                    footerPrinted = true;
                }

                // A page must be finished before the next startPage call and before writeTo.
                pdfDocument.finishPage(page); // Finish the page
            }
            while (!footerPrinted);


            // Write the PDF to the report file
            try (FileOutputStream fos = new FileOutputStream(AppUtils.preparePdfFile(fileName)))
            {
                // Runs only after the loop, once every page has been finished.
                pdfDocument.writeTo(fos);
            }

        } catch (Exception e)
        {
            // Logged under this class's simple name; the close in finally still runs.
            FileLogger.logException("generateOrderReport",e,this.getClass().getSimpleName());
        }
        finally
        {
            pdfDocument.close();
        }
    }

    /**
     * Draws the centred company block, document title and duplicate banner, then rows of label and
     * value. It also stores balanceDue, which the footer relies on, so it must run on page 1
     * before the footer.
     */
    public final void generateOrderHeader(Map<String,String> headerData)
    {
        try
        {
            final String directPrintKey = headerData.get("DocumentPrefix");
            // The number goes through parseIntSafe, but the prefix is used as it is, so a missing
            // prefix prints as "null" by string concatenation.
            final int directPrintValue = AppUtils.parseIntSafe(headerData.get("DocumentNumber"));

            balanceDue= AppUtils.parseDoubleSafe(headerData.get("BalanceDueAmount"));

            String visitDateTime;
            java.text.SimpleDateFormat sdf;

            // The printed date is the device's current time in 24-hour form, not a value taken
            // from headerData.
            Calendar calendar = Calendar.getInstance();
            sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            visitDateTime = sdf.format(calendar.getTime());

            // Centred text is drawn at x 297, which is 595 / 2 in integer division.
            textPaint.setTextAlign(Paint.Align.CENTER);

            newLine(4);

                // Non-blank footer text selects the division description and remarks. The remarks
                // are split on CRLF, CR or LF, and each part becomes its own centred row.
                if (!LocationConfig.getFooterText().trim().equals(""))
                {
                    companyName= CreditControl.getDivisionDescription();
                    canvas.drawText(companyName, 595 / 2, yPosition, textPaint);
                    newLine();
                    if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty())
                    {
                        for (String line:CreditControl.getDivisionRemarks().split("\r\n|\r|\n"))
                        {
                            canvas.drawText(line, 595 / 2, yPosition, textPaint);
                            newLine();
                        }
                    }
                }
                else
                {
                    // Otherwise the fixed company name and contact lines are printed.
                    canvas.drawText(companyName, 595 / 2, yPosition, textPaint);
                    newLine();
                    canvas.drawText("PO Box: 0000, PH: 00-0000000, Fax:00-0000000", 595 / 2, yPosition, textPaint);
                    newLine();
                    canvas.drawText("Reg off : PO Box 00000, PH 00-0000000 Fax :00-0000000/0000000", 595 / 2, yPosition, textPaint);
                    newLine();
                    canvas.drawText("Example City, Example Country", 595 / 2, yPosition, textPaint);
                    newLine();
                }

            canvas.drawText(documentTitle,595/2,yPosition,textPaint);
            // While activeInstances is above 0, a framed DUPLICATE COPY banner is added, four rows
            // high.
            if(PrintTransaction.activeInstances >0)
            {
                newLine();
                canvas.drawText(AppUtils.repeatString("*",42),595/2,yPosition,textPaint);
                newLine();
                canvas.drawText("DUPLICATE COPY",595/2,yPosition,textPaint);
                newLine();
                canvas.drawText(AppUtils.repeatString("*",42),595/2,yPosition,textPaint);
                newLine();
            }

            newLine(2);

            // Restores left alignment for the value columns here and for every later row drawn
            // with textPaint.
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Labels use numberPaint, so they end at x 110, and values start at 120, leaving a
            // 10-point gap.
            canvas.drawText("DocumentNo: ",110,yPosition,numberPaint);
            canvas.drawText(directPrintKey + "-" + directPrintValue,120,yPosition,textPaint);
            newLine();

            canvas.drawText("DATE: ",110,yPosition,numberPaint);
            canvas.drawText(visitDateTime,120,yPosition,textPaint);
            newLine();
            canvas.drawText("SALESMAN: ",110,yPosition,numberPaint);
            canvas.drawText(SalesmanRepository.getSalesmanId()+","+SalesmanRepository.getLocalizedSalesmanName(),120,yPosition,textPaint);
            // The phone label and number share the salesman's row, with the label ending at x 490.
            canvas.drawText("Ph: ",490,yPosition,numberPaint);
            canvas.drawText(AppUtils.nullToEmpty(SalesmanRepository.getPhone()),500,yPosition,textPaint);
            newLine();
            canvas.drawText("ROUTE: ",110,yPosition,numberPaint);
            canvas.drawText(RouteSettings.getRouteCode()+","+RouteSettings.getRouteName(),120,yPosition,textPaint);
            newLine();
            canvas.drawText("CUSTOMER: ",110,yPosition,numberPaint);
            canvas.drawText(CustomerData.getCustomerCode()+","+CustomerData.getCustomerName(),120,yPosition,textPaint);
            newLine();
            // The three address parts are joined with no separator, and no newLine follows;
            // generateColumnHeader adds the gap.
            canvas.drawText(CustomerData.getAddress1()+CustomerData.getAddress2()+CustomerData.getAddress3(),120,yPosition,textPaint);

        } catch (Exception e)
        {
            FileLogger.logException("generateOrderHeader",e,OrderReportPrinter2.class.getSimpleName());
        }
    }

    /**
     * Draws the column titles in bold at the same x positions as the row text, using the left
     * alignment left by the header.
     */
    public final void generateColumnHeader(ArrayList<OrderLines.OrderLine> lineItems)
    {
        try
        {
            newLine(2);

            textPaint.setTypeface(boldTypeface);
            canvas.drawText("S.#", snColumnX, yPosition, textPaint);
            canvas.drawText("Item Code", itemCodeX, yPosition, textPaint);
            canvas.drawText("Item Description", descriptionX, yPosition, textPaint);
            canvas.drawText("UOM", uomX, yPosition, textPaint);
            canvas.drawText("Qty", quantityX, yPosition, textPaint);
            canvas.drawText("Rate", rateX, yPosition, textPaint);
            canvas.drawText("Disc", discountX, yPosition, textPaint);
            canvas.drawText("Net", netAmountX, yPosition, textPaint);
            newLine();

            // Switches back to the regular face so that the data rows are not bold.
            textPaint.setTypeface(regularTypeface);

        } catch (Exception e)
        {
            FileLogger.logException("generateOrderHeader",e, OrderReportPrinter2.class.getSimpleName());
        }
    }

    /**
     * Draws rows starting from itemIndex until the list ends, 40 rows are reached with overLimit,
     * or the cursor passes the page bottom.
     */
    public final void generateItemTrnDetails(ArrayList<OrderLines.OrderLine> items)
    {
        String quantity = "", price = "", netAmountText;
        int qty=0;
        double qtyDecimal=0;
        double disAmt=0;
        double netAmt,uomPrice;

        int counter=0;

        int firstLine=0;

        try
        {
            // Reset on every call, so these hold only the current page's sums.
            totalAmount =0.00;
            totalUnits=0;

            // Sorting descending and then reversing leaves the lines in ascending sequence number.
            // Collections.sort works in place, so when no reload happened this reorders the
            // caller's list. The sort runs on the first page only, so later pages keep the order
            // that itemIndex depends on.
            if (LocationConfig.getDayCloseHour()==1 && itemIndex==0)
            {
                Collections.sort(items, new ItemSorter());
                Collections.reverse(items);
            }

            // Continues from the first line not yet printed on an earlier page
            for (int j = itemIndex; j < items.size(); j++)
            {
                // Counts the rows taken on this page only.
                counter++;
                // The page limit is hardcoded here and must stay equal to maxRows. The check runs
                // before itemIndex is advanced, so the 41st line, or a line below the page bottom,
                // is not consumed and is left for the next page.
                if ((overLimit && counter>40) || yPosition > 842)
                    return;


                // Advancing before the row is drawn means an exception later in the row leaves
                // this line counted as printed, and the catch ends the page.
                itemIndex++;

                OrderLines.OrderLine orderItem = items.get(j);

                itemCode = orderItem.getItemCode();
                // The description column takes the line's item description and is cut to 27
                // characters so it fits before the UOM column.
                description= orderItem.getItemDescription();

                // Decimal quantity with a secondary limit of 0, otherwise the quantity truncated
                // to an int.
                if (LocationConfig.getSecondaryLimit()==0)
                    qtyDecimal = orderItem.getQuantity();
                else
                    qty = (int)orderItem.getQuantity();

                uom = orderItem.getUom();

                disAmt=0.00;

                // Free goods print a zero price, zero discount, FOC in the rate column and 0.00 as
                // net.
                if (orderItem.isFreeGood()==1)
                    unitPrice = 0;
                else
                {
                    // Promotion type 2 turns the discount into a percentage: a discount of 5 on a
                    // price of 50 gives 10, later printed with a % suffix. A zero price gives an
                    // infinite or NaN double, not an exception, and a non-numeric code throws
                    // NumberFormatException into the catch.
                    unitPrice = orderItem.getUnitPrice();

                    // Promotion type 2 is shown as a percentage of the unit price
                    if (orderItem.getPromotionTypeCode() != null && Integer.parseInt(orderItem.getPromotionTypeCode()) == 2)
                        disAmt = orderItem.getDiscountAmount()/orderItem.getUnitPrice()*100;
                    else
                        disAmt = orderItem.getDiscountAmount();
                }

                discountAmount = disAmt;

                netAmount = orderItem.getNetAmount();

                // Adds the quantity, not a money value, to the page totals.
                if (LocationConfig.getSecondaryLimit()==0)
                    totalAmount+= qtyDecimal;
                else
                    totalUnits+=qty;

                if (firstLine==0)
                    firstLine=1;

                // A 30-character description keeps its first 27 characters; a null description
                // throws here.
                if (description.length()>27)
                    description = description.substring(0,27);

                // Print serial number
                canvas.drawText(String.valueOf(serialNumber), snColumnX+5, yPosition, numberPaint);
                // Print columns
                canvas.drawText(itemCode, itemCodeX, yPosition, textPaint);
                canvas.drawText(description, descriptionX, yPosition, textPaint);
                canvas.drawText(uom, uomX, yPosition, textPaint);

                if (LocationConfig.getSecondaryLimit()==0)
                {
                    // The quantity is rounded, formatted and stripped of commas. If that text is
                    // at most 7 characters with an integer part of at most 4 digits, it is
                    // formatted again from the parsed value without stripping. For example,
                    // "1234.50" qualifies, while "12345.00" (8 characters) is kept as is.
                    quantity=AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(qtyDecimal,AppStartup.getDecimalPlaces())).replace(",","");

                    int intQty = (int)Math.floor(Double.parseDouble(quantity));

                    if (quantity.length()<= 7 && String.valueOf(intQty).length()<= 4)
                        quantity= AppUtils.getFormattedDecimalValue(Double.parseDouble(quantity));
                }
                else
                    quantity= String.valueOf(qty);


                // Right-aligned so the quantity ends at x 370.
                canvas.drawText(String.valueOf(quantity), quantityX+10 , yPosition, numberPaint);

                uomPrice = AppUtils.roundDecimal(unitPrice, AppStartup.getDecimalPlaces());
                netAmt= AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces());

                // Double.toString gives the raw text. 12.5 becomes "12.5" (4 characters, integer
                // part 12), which is then formatted; 1234.5 has a 4-digit integer part and stays
                // "1234.5".
                price=String.valueOf(uomPrice).replace(",","");
                int intPrice = (int)Math.floor(uomPrice);

                if (price.length()<= 6 && String.valueOf(intPrice).length()<= 3)
                    price= AppUtils.getFormattedDecimalValue(uomPrice).replace(",","");

                if (orderItem.isFreeGood()==1)
                {
                    canvas.drawText("FOC", rateX + 20, yPosition, numberPaint);
                }
                else
                {
                    // Only non-free lines add to grandTotal, each adding its discount amount times
                    // its quantity.
                    if (LocationConfig.getSecondaryLimit()==0)
                        grandTotal=grandTotal+ (orderItem.getDiscountAmount()*qtyDecimal);
                    else
                        grandTotal=grandTotal+ (orderItem.getDiscountAmount()*qty);

                    canvas.drawText(price, rateX + 20, yPosition, numberPaint);
                }


                // The discount follows the same rule as the price: formatted only when it is at
                // most 6 characters with an integer part of at most 3 digits.
                String dAmt= String.valueOf(AppUtils.roundDecimal(disAmt,AppStartup.getDecimalPlaces())).replace(",","");

                intPrice = (int)Math.floor(AppUtils.roundDecimal(disAmt,AppStartup.getDecimalPlaces()));

                if (dAmt.length()<= 6 && String.valueOf(intPrice).length()<= 3)
                    dAmt= AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(disAmt,AppStartup.getDecimalPlaces())).replace(",","");


                if (orderItem.isFreeGood()==1)
                    netAmountText="0.00";
                else
                {
                    // The net amount keeps its raw text when that text exceeds 9 characters or the
                    // integer part exceeds 6 digits. For example, 1234567.5 has 7 integer digits
                    // and prints as "1234567.5".
                    String netValue= String.valueOf(AppUtils.roundDecimal(netAmt, AppStartup.getDecimalPlaces())).replace(",","");

                    intPrice = (int)Math.floor(AppUtils.roundDecimal(netAmt,AppStartup.getDecimalPlaces()));

                    if (netValue.length()> 9 || String.valueOf(intPrice).length()> 6)
                        netAmountText = netValue;
                    else
                        netAmountText = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(netAmt,AppStartup.getDecimalPlaces())).replace(",","");

                }


                int promoTypeCode =0;
                if (orderItem.getPromotionTypeCode()!=null)
                    promoTypeCode = Integer.parseInt(orderItem.getPromotionTypeCode());

                // The percent sign is appended after formatting, so it follows the digits.
                if (promoTypeCode==2)
                    dAmt+="%";

                // Right edges are x 505 for the discount and x 565 for the net amount.
                canvas.drawText(dAmt, discountX + 25, yPosition, numberPaint);

                canvas.drawText(netAmountText, netAmountX + 15, yPosition, numberPaint);

                newLine();

                // Advances only after the row's drawing calls have run without an exception.
                serialNumber++;
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("generateItemTrnDetails",ex,OrderReportPrinter2.class.getSimpleName());
        }
    }

    /**
     * Draws the totals row, signature areas, wrapped note and timestamp downward from the current
     * yPosition. From a start y0, the total row sits at y0+15, the received line at y0+60, the
     * signatures at y0+105, the underlines at y0+150, the seal at y0+180 and the note from y0+225.
     * With a one-line note the timestamp lands at y0+270, the 18-line reserve the page loop
     * checks.
     */
    public final void generateOrderFooter()
    {
        String totalQty="";
        String netAmt,dueAmount;

        try
        {
            // The due amount is rounded here and again when formatted, with the same number of
            // decimal places both times.
            double roundedDue=AppUtils.roundDecimal(balanceDue,AppStartup.getDecimalPlaces());

            // totalAmount and totalUnits hold the sums from the last generateItemTrnDetails call,
            // which resets them at the start of each page.
            if (LocationConfig.getSecondaryLimit()==0)
                totalQty = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalAmount,AppStartup.getDecimalPlaces())).replace(",","");
            else
                totalQty= String.valueOf(totalUnits);

            // grandTotal is printed under the Disc column and the balance due under the Net
            // column.
            netAmt=AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(grandTotal,AppStartup.getDecimalPlaces())).replace(",","");

            //Net Due- Balance Due
            dueAmount=AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(roundedDue,AppStartup.getDecimalPlaces())).replace(",","");

            // A rule of 185 dashes starting at x 20 separates the rows from the totals.
            canvas.drawText(AppUtils.repeatString("-",185),snColumnX,yPosition,textPaint); newLine();
            canvas.drawText("Total:",uomX,yPosition,textPaint);

            canvas.drawText((totalQty + ""),quantityX+10,yPosition,numberPaint);


            canvas.drawText((netAmt + ""),discountX+25,yPosition,numberPaint);

            canvas.drawText((dueAmount + ""),netAmountX+15,yPosition,numberPaint);

            newLine(3);

            // The received-in-good-condition line appears only when the total quantity is zero or
            // more; it is right-aligned to x 550.
            if(Double.parseDouble(totalQuantity) >=0)
                canvas.drawText("Item received in good condition.",netAmountX,yPosition,numberPaint);

            newLine(3);

            canvas.drawText("Salesman Signature",snColumnX,yPosition,textPaint);
            canvas.drawText("Customer Signature",netAmountX,yPosition,numberPaint);

            newLine(3);
            canvas.drawText(AppUtils.repeatString("_",18),snColumnX,yPosition,textPaint);
            canvas.drawText("Receiver's Name " + AppUtils.repeatString("_",18),quantityX+20,yPosition,textPaint);

            newLine(2);

            canvas.drawText("Customer Seal",netAmountX,yPosition,numberPaint); newLine(3);

            // The note comes from a string resource, is wrapped at 80 characters and is drawn one
            // row per line.
            String note = context.getString(R.string.Note_IFFCOOrderInvoice);

            for (String line : AppUtils.wrapText(note, 80).split("\\r?\\n"))
            {
                canvas.drawText(line,snColumnX,yPosition,textPaint);
                newLine();
            }

            newLine(2);

            String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // The time uses a 12-hour clock with an AM/PM marker, unlike the 24-hour time in the
            // header.
            String currentTime = AppUtils.formatCurrentDate("hh:mm aa");

            canvas.drawText("Computer generated document on "+ currentDate +" at "+ currentTime, snColumnX,  yPosition, textPaint);
        }
        catch (Exception ex)
        {

        }
    }

    public final void newLine()
    {
        yPosition += lineHeight; // Move down to the next line
    }

    public final void newLine(int lines)
    {
        yPosition += lineHeight*lines; // Move down by the given number of lines
    }

    /**
     * Counts the list by iterating over it, giving the same value as size(); a null list throws
     * inside the try, is logged, and gives 0.
     */
    public final int getTotalLinesCount(ArrayList<OrderLines.OrderLine> items)
    {
        int totalRecords=0;
        try
        {
            for (int j = 0; j < items.size(); j++)
            {
                totalRecords++;
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("getTotalLinesCount",ex,OrderReportPrinter2.class.getSimpleName());
        }

        return totalRecords;
    }

    // Orders lines by descending sequence number
    public class ItemSorter implements Comparator<OrderLines.OrderLine>
    {

        @Override
        public int compare(OrderLines.OrderLine itemA, OrderLines.OrderLine itemB) {
            // Larger sequence numbers sort first. Equal sequence numbers return 0. A non-numeric sequence
            // number throws NumberFormatException out of the sort.
            return Integer.compare(Integer.parseInt(itemB.getSequenceNumber()), Integer.parseInt(itemA.getSequenceNumber()));
        }
    }

    /**
     * Rebuilds lineItems from the cursor returned for this form type and visit, one OrderLine per
     * row.
     */
    public final void getTransactionDetailsData(int formType, int visitKey)
    {
        // A null or empty language, or English, reads ItemDescription as the main description and
        // ItemDescriptionA as the alternate; any other language swaps the two.
        String itemDescDBColumn = "ItemDescriptionA";
        String itemDescDBColumnAlt = "ItemDescription";
        String language = AppConfig.language;

        if (language == null || language.length() == 0 || language.equalsIgnoreCase(context.getString(R.string.LblText_English)))
        {
            itemDescDBColumn = "ItemDescription";
            itemDescDBColumnAlt = "ItemDescriptionA";
        }

        try
        {
            Cursor cursor = queryHelper.getTransactionItems(formType,visitKey);

            // A null cursor leaves lineItems as it was.
            if (cursor != null)
            {
                // Replaces any earlier list, so an empty cursor yields an empty list.
                lineItems = new ArrayList<>();

                if (cursor.moveToFirst())
                {
                    do
                    {
                        OrderLines ordrLines = new OrderLines();
                        // OrderLine is an inner class, so each row needs an OrderLines instance to
                        // create it.
                        OrderLines.OrderLine ordrLine = ordrLines.new OrderLine();

                        ordrLine.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        ordrLine.setItemDescription(cursor.getString(cursor.getColumnIndex(itemDescDBColumn)));
                        ordrLine.setItemDescriptionAlt(cursor.getString(cursor.getColumnIndex(itemDescDBColumnAlt)));
                        ordrLine.setUom(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        // The quantity is read as an int, which matches the integer quantity path
                        // used when the secondary limit is not 0.
                        ordrLine.setQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));

                        ordrLine.setUnitPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        ordrLine.setPromotionTotal(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                        ordrLine.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        ordrLine.setFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                        ordrLine.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                        ordrLine.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        // Kept as a string here; ItemSorter parses it when sorting.
                        ordrLine.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                        ordrLine.setPromotionTypeCode(cursor.getString(cursor.getColumnIndex("PromotionTypeCode")));

                        lineItems.add(ordrLine);

                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("getTransactionDetailsData",ex,OrderReportPrinter2.class.getSimpleName());
        }
    }

}
