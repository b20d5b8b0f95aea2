/*
 * Draws a pre-order document onto a new A4 PdfDocument, writes it to a file under the app's common
 * path and returns that path. generatePdf loads the fonts and sets up the paints, then printBody
 * runs printPages, which opens one page at a time and draws the page number, the customer header
 * on page one and the item table on every page; the last page also gets the footer. All drawing
 * goes through the shared canvas and the running yPosition, and printItemTable resumes from
 * iCount_Start_Index so each page continues where the previous one stopped. While drawing rows it
 * collects column strings and a money total that printFooterDetails later sums and prints, so the
 * footer has to run after every row is drawn.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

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
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;
import app.util.UomConverter;

public class PreOrderPdf {


     /**
      * Loaded from assets in generatePdf; rows use the regular face, and the table header switches
      * both paints to bold and back again.
      */
     public Typeface regularTypeface, boldTypeface;

     //variables to calculate the total values
     public double netAmount,totalQty = 0.0;

     /**
      * Total page count from getPageCount; set in printPages and also read by printFooter when it
      * opens an extra page.
      */
     public int pageCount = 1;

     /**
      * Text size for both paints; generatePdf lowers it to 8.5 when barcodes are printed.
      */
     public float fontSize = 9;

     /**
      * Per-row column strings gathered by printItemTable: quantities holds the IG column,
      * lineTotals the End Invty column, netAmounts the LOQ column and itemCodes the Pre-Order
      * column. printFooterDetails sums each list with getCalculatedQty and prints the sum under
      * its column.
      */
     public ArrayList<String> quantities,lineTotals,netAmounts, itemCodes;
     /**
      * Baseline of the next text line, in points from the top of the page; printPages resets it to
      * 0 for each page and every print step moves it down.
      */
     public float yPosition;
    /**
     * Context used for the font assets and for the UomConverter lookups on each row.
     */
    public Context con;

     /**
      * Index of the next order line to draw; printItemTable advances it once per drawn row, so the
      * next page starts at the first line not yet printed.
      */
     public int iCount_Start_Index = 0;

    // Decide whether to print the full Item Code or the BarCode of the item.
    public boolean bPrint_Barcode = false;

    /**
     * Created once in generatePdf and reused for every page that is started, including the extra
     * footer page.
     */
    public PdfDocument.PageInfo pageInfo;
    /**
     * paint draws text that starts at the given x; rightAlignedPaint draws text that ends at the
     * given x, so labels and amounts line up on their right edges.
     */
    public Paint paint = new Paint(),rightAlignedPaint = new Paint();
    /**
     * Canvas of the page that is currently open; replaced each time a page is started.
     */
    public Canvas canvas;
    public PdfDocument document;

    public  PreOrderPdf(){

    }

   /**
    * Allows 40 rows a page and keeps room for the footer on the last page. A leftover of 1 to 30
    * rows fits together with the footer, a leftover of 31 to 39 pushes the footer onto an extra
    * page, and an exact multiple of 40 (including 0) adds one page for the footer. For example, 75
    * items give one full page plus 35 rows plus a footer page, so 3; 70 items give 2, 40 items
    * give 2 and 0 items give 1.
    */
   public final int getPageCount(int itemCount) {
        int page_Count=0;
        try{
            page_Count = itemCount / 40; //Item Count per page= 40
            int rem = itemCount % 40;

            if(rem>0){
                page_Count+=1;
                //if the last page has no space left for the footer add 1 extra page
                if(rem <=30)
                    page_Count+=0;
                else
                    page_Count+=1;
            }
            else if(rem ==0){
                page_Count+=1;
            }
            else
                page_Count+=0;
            return page_Count;
        }
        catch (Exception ex){
            FileLogger.logException("getPageCount", ex, PreOrderPdf.class.getSimpleName());
        }

       return page_Count;
    }


    /**
     * Running row number shown in the No. column; it keeps counting across pages and is never
     * reset.
     */
    public int lineNumber = 1;
    /**
     * Vertical step in points between text lines.
     */
    public float lineHeight = 15;
    /**
     * When true, printItemTable stops after 40 rows per call; printPages sets it only when more
     * than one page is expected, so a single page takes every row.
     */
    public boolean bMoveToNextLine = false;


         /**
          * x of the page number and the right edge of the right-hand labels; money values end at
          * labelX + 100 = 580, and the header's left-hand labels end at labelX - 370 = 110 with
          * their values starting at 120.
          */
         public float labelX = 480;
        // left side label mapping

         public float descriptionX = 95;


    // x - positions on the page.
    public float IG_X = 290,End_Invty_X = 325,LOQX = 370,Pre_OrderX = 410;
    /**
     * Row count that printFooter compares with 30 to decide whether the footer stays on the
     * current page.
     */
    public int lineCount = 0;

    /**
     * Builds the whole pre-order PDF and returns its path. The lists are recreated here, but
     * netAmount, totalQty, lineNumber, iCount_Start_Index and lineCount are not reset, so each
     * document needs a new instance. The path is null when writing failed.
     */
    public String generatePdf(Context context, ArrayList<OrderLines.OrderLine> itemTableList, boolean bPrint_Barcode_Flag) {

        // A new document per call; printPages adds the pages and the document is closed after
        // writing.
        document = new PdfDocument();
        con=context;
        itemCodes = new ArrayList<>();
        quantities = new ArrayList<>();
        lineTotals = new ArrayList<>();
        netAmounts = new ArrayList<>();

        {


            // Both typefaces have to be set before any drawing, because the paints and
            // printItemTable switch between them.
            regularTypeface = Typeface.createFromAsset(con.getAssets(), "Garuda.ttf");
            // Create a Typeface with the bold font from the file
            boldTypeface = Typeface.createFromAsset(con.getAssets(), "Garuda-Bold.ttf");
            this.bPrint_Barcode = bPrint_Barcode_Flag;

            // A barcode takes up to 18 characters where an item code takes 9, so the text is made
            // smaller; printItemTable also moves the description column from 95 to 120.
            if (bPrint_Barcode)
                fontSize = 8.5f;

            // 595 x 842 points is A4; this single PageInfo, with page number 1, serves every page.
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

            paint.setColor(Color.BLACK);
            paint.setTextSize(fontSize);
            paint.setTypeface(regularTypeface);

            rightAlignedPaint.setColor(Color.BLACK);
            rightAlignedPaint.setTextSize(fontSize);
            rightAlignedPaint.setTextAlign(Paint.Align.RIGHT);
            rightAlignedPaint.setTypeface(regularTypeface);


            advanceLine();
            // Draws all pages, including the footer; netAmount and the column lists the footer
            // uses are filled in during this call.
            printBody(itemTableList);

            String sCommonPath_inner = AppConstants.commonPath;
            // The name depends only on the route code, so a new document for the same route
            // replaces the previous file.
            String targetPdf = sCommonPath_inner + "/" + "PreOrderDocument" + RouteSettings.getRouteCode() + ".pdf";
            File filePath;
            filePath = new File(targetPdf);
            try {
                // An existing file is deleted first; the FileOutputStream below creates the file
                // again in either case.
                if (filePath.exists()) {
                    filePath.delete();
                } else {
                    filePath.createNewFile();
                }
                // The path is null when writing failed.
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    document.writeTo(out);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // The stack trace goes to standard error rather than to FileLogger, which the
                // other steps use.
                targetPdf = null;
            }
            // Runs after a successful write and after an IOException, releasing the document's
            // pages before returning.
            document.close();
            return  targetPdf;
        }

    }

    /**
     * Sums quantities written as slash-separated parts, position by position. Each string is split
     * on '/', and shorter ones are padded with leading zeros up to the longest part count, so
     * parts line up from the right; each position is then summed with parseIntSafe. For example,
     * "1/2" and "3" become [1,2] and [0,3], giving "1/5". An empty list returns "", and an
     * exception is logged and returns whatever has been built so far.
     */
    public final String getCalculatedQty(ArrayList<String> qty_sting_array){
        String sFinal_qty = "";
        try{
            String sItemQty  [] = null;
            String sPaddedQty [] = null;
            ArrayList <String[]> listValues = new ArrayList<String []>();
            int iLength_max = 0;
            // Identify the Max length with "/"
            for (int j1 = 0; j1 < qty_sting_array.size(); j1++) {
                sItemQty = qty_sting_array.get(j1).split("/");
                if (sItemQty.length > iLength_max)
                    iLength_max = sItemQty.length;
            }

            for (int j1 = 0; j1 < qty_sting_array.size(); j1++) {
                sItemQty = qty_sting_array.get(j1).split("/");
                sPaddedQty = new String[iLength_max];
                int padCount =0;
                // PAD "0"
                if(sItemQty.length<iLength_max){
                    for(int j=0 ;j < iLength_max-sItemQty.length;j++) {
                        sPaddedQty[padCount] = "0";
                        padCount++;
                    }
                }
                //COPY the values after padding
                int index = padCount;
                for (String aSItemQty : sItemQty) {
                    sPaddedQty[index] = aSItemQty;
                    index++;
                }

                listValues.add(sPaddedQty);
            }

            //Calculate the final Qty
            int iVal = 0;
            // The outer loop walks part positions and the inner loop adds that position across
            // every row.
            for (int k =0;k< iLength_max;k++) {
                iVal = 0;
                for (int iArraycount = 0; iArraycount < listValues.size(); iArraycount++) {
                    iVal = iVal + AppUtils.parseIntSafe(listValues.get(iArraycount)[k]);
                }
                if(k ==0){
                    sFinal_qty =String.valueOf(iVal);
                }
                else  {
                    sFinal_qty+="/" + iVal;
                }
            }

        }catch (Exception ex){
            FileLogger.logException("calculateDisplayQTY", ex, PreOrderPdf.class.getSimpleName());
        }
        return sFinal_qty;
    }

    /**
     * Draws the footer on the current page when lineCount is at most 30; otherwise it starts a
     * separate page with the page number and customer header and draws the footer there.
     */
    @SuppressLint("NewApi")
    public final void printFooter(){
        try {
            // IF FOOTER is part of the existing page
            if (lineCount <=30) {
                printFooterDetails();
            } else if (lineCount > 30) {
                // move to next page and print the footer.
                PdfDocument.Page page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                printPageNo(pageCount, pageCount);
                printTopHeader(pageCount, pageCount);
                printFooterDetails();
                document.finishPage(page);
            }
        }catch (Exception ex){
            FileLogger.logException("getFooter", ex, PreOrderPdf.class.getSimpleName());
        }
    }

    /**
     * Moves down five lines (75 points) before drawing; since each page starts at yPosition 0,
     * this is the top margin. The label is left-aligned at labelX.
     */
    public final void printPageNo(int PageNo, int TotalPage) {
        try {
            yPosition = yPosition + (lineHeight*5);
            canvas.drawText("Page :" + PageNo + "/" + TotalPage, labelX, yPosition, paint);
        }catch (Exception ex){
            FileLogger.logException("printPageNo", ex, PreOrderPdf.class.getSimpleName());
        }
    }

    /**
     * Draws the column sums under the table, the availability notice, the balance due in words and
     * the right-hand money summary, moving yPosition down after each line. It reads netAmount, so
     * it has to run after printItemTable has drawn every row.
     */
    public final void printFooterDetails(){
        try {
            yPosition = yPosition+ lineHeight;
            /* Start of Print Footer-left side */
            yPosition = yPosition + lineHeight;
            // The End Invty and Pre-Order sums go on one line and the IG and LOQ sums on the line
            // below, each at its column's x.
            canvas.drawText(String.valueOf(getCalculatedQty (lineTotals)), End_Invty_X, yPosition, paint);
            canvas.drawText(String.valueOf(getCalculatedQty (itemCodes)), Pre_OrderX, yPosition, paint);
            yPosition = yPosition + lineHeight;
            canvas.drawText(String.valueOf(getCalculatedQty (quantities)), IG_X, yPosition, paint);
            canvas.drawText(String.valueOf(getCalculatedQty (netAmounts)), LOQX, yPosition, paint);
            yPosition = yPosition + lineHeight;
            yPosition = yPosition + lineHeight;

            // This Should  be printed at the bottom.
            canvas.drawText("**Above Orders Are Subject To Availability And May Change Without Prior Notice**", 20, yPosition, paint);
            yPosition = yPosition + lineHeight;

            // Balance due rounded to the configured decimal places; it is also what Total Amount
            // shows at the end.
            double dAmount = AppUtils.roundValue(OrderTransaction.getBalanceDue(), AppStartup.getDecimalPlaces());
            // Whole part used for the words; for example, 1234.50 gives x = 1234.
            double dWholeAmount = Math.floor(dAmount);
            int x = (int) dWholeAmount;
            // The cents come from the digits after '.' in the formatted amount; if 1234.50 formats
            // as 1234.50, this leaves "50" and iAmount is 50. If the formatted text has no '.',
            // substring(-1) throws and the catch below ends the footer at this point.
            String sAmount = String.valueOf(AppUtils.getFormattedDecimalValue(dAmount));
            sAmount = sAmount.substring(sAmount.indexOf("."));
            sAmount = sAmount.replace(".", "");
            int iAmount = 0;
            if (!sAmount.equalsIgnoreCase("00")) {
                iAmount = Integer.parseInt(sAmount);
            }

            String sPesos,sCents;
            sPesos = "Peso";
            sCents = "Centavo";
            // Singular for 0 and 1 and plural above 1; the same rule applies to centavos.
            if(x>1)
                 sPesos = "Pesos";

            if(iAmount>1)
                sCents = "Centavos";

            String sAmountInwords =  NumberToWords.convert(x) + " " + sPesos + " And " + NumberToWords.convert(iAmount) + " " + sCents;
            sAmountInwords  = AppUtils.toTitleCase(sAmountInwords);
            // Split words in lines
            sAmountInwords = AppUtils.wrapText(sAmountInwords,90);
            String[] arrLine = sAmountInwords.split("\r\n");
            int iPrintLine = 0;
            for(String s : arrLine) {
                if(iPrintLine==0) {
                    canvas.drawText("Amount in Words: " + s, 20, yPosition, paint);
                    yPosition = yPosition + lineHeight;
                    iPrintLine++;
                }
                else
                {
                    canvas.drawText("                              " + s, 20, yPosition, paint);
                    yPosition = yPosition + lineHeight;
                }
            }



              /* Start of Print Footer-right side. */
            canvas.drawText("Amount", labelX, yPosition, rightAlignedPaint);
            // Amount is netAmount, the sum of getLineTotal over the non-free rows gathered by
            // printItemTable.
            String sNetAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(netAmount, AppStartup.getDecimalPlaces()), true);
            canvas.drawText(sNetAmount, labelX + 100, yPosition, rightAlignedPaint);
            yPosition = yPosition + lineHeight;

            canvas.drawText("DT Discount", labelX, yPosition, rightAlignedPaint);
            String sDiscount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getDiscountByConditionType("DT", false),
                    AppStartup.getDecimalPlaces()),true);
            canvas.drawText(sDiscount, labelX + 100, yPosition, rightAlignedPaint);
            yPosition = yPosition + lineHeight;

            canvas.drawText("Net Amount", labelX , yPosition, rightAlignedPaint);
            // Net Amount is computed here by subtracting the DT discount from netAmount.
            sNetAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(netAmount - OrderTransaction.getDiscountByConditionType("DT", false),AppStartup.getDecimalPlaces()),true);
            canvas.drawText(sNetAmount, labelX + 100, yPosition, rightAlignedPaint);
            yPosition = yPosition + lineHeight;

            // The label shows the last rate TaxCalculator used, which is the same rate added to
            // the row prices.
            canvas.drawText("VAT  " + TaxCalculator.lastTaxPercentage + " %", labelX, yPosition, rightAlignedPaint);
            String sVAT = AppUtils.formatDoubleWithDots(
                    AppUtils.roundValue(OrderTransaction.getTaxTotal(),AppStartup.getDecimalPlaces()),true);
            canvas.drawText(sVAT, labelX + 100, yPosition, rightAlignedPaint);
            yPosition = yPosition + lineHeight;

            canvas.drawText("Total Amount", labelX, yPosition, rightAlignedPaint);
            // Total Amount is the rounded balance due from OrderTransaction, not a sum of the
            // lines above it.
            String sBalanceDue = AppUtils.formatDoubleWithDots(dAmount,true);
            canvas.drawText(sBalanceDue, labelX+ 100, yPosition, rightAlignedPaint);
            yPosition = yPosition + lineHeight;

        }catch (Exception ex){
            FileLogger.logException("getFooter", ex, PreOrderPdf.class.getSimpleName());
        }
    }

    /**
     * Moves down count lines without drawing; printPages uses it for blank space on pages after
     * the first.
     */
    public final void advanceLines (int count)
    {
        yPosition = yPosition + (count * lineHeight);
    }


    public final void printTopHeader(int pageNo, int pageNoCount) {

        try {
            yPosition = yPosition + lineHeight;
            if(pageNo==1) {
                // A separate Paint keeps the bold title from changing the shared paints.
                Paint titlePaint = new Paint();
                titlePaint.setTypeface(boldTypeface);
                canvas.drawText("Pre-Order", 297, yPosition, titlePaint);
                yPosition = yPosition + lineHeight;
            }

            // first line - Customer code and Date
            canvas.drawText("  Customer Code:", labelX - 370, yPosition, rightAlignedPaint);
            canvas.drawText(CustomerData.getCustomerCode(), labelX - 360, yPosition, paint);

            canvas.drawText("Date:", labelX - 10, yPosition, rightAlignedPaint);
            String sDateCurrent = AppUtils.formatCurrentDate("dd/MM/yyyy");
            canvas.drawText(sDateCurrent, labelX, yPosition, paint);

            yPosition = yPosition + lineHeight;
            sDateCurrent = AppUtils.formatCurrentDate("dd/MM/yyyy").substring(3, 5);


            //Second Line - Customer Name and Route Code
            canvas.drawText("Customer Name:", labelX - 370, yPosition, rightAlignedPaint);
            canvas.drawText(CustomerData.getCustomerName(), labelX - 360, yPosition, paint);

            canvas.drawText("Sales Route:", labelX - 10, yPosition, rightAlignedPaint);
            canvas.drawText(RouteSettings.getRouteCode(), labelX, yPosition, paint);

            yPosition = yPosition + lineHeight;

            // Third Line - Address line1 and Salesman Name
            // address 1
            canvas.drawText("Address:", labelX - 370, yPosition, rightAlignedPaint);
            String address1 = CustomerData.getAddress1();

            canvas.drawText(address1, labelX - 360, yPosition, paint);

            //Salesman Name
            canvas.drawText("Salesman Name:", labelX - 10, yPosition, rightAlignedPaint);
            String sSlsName = AppUtils.toTitleCase(SalesmanRepository.getLocalizedSalesmanName());
            int length = sSlsName.length();
            // Names longer than 26 characters lose their end.
            if(length>26)
                sSlsName = sSlsName.substring(0,26);
            canvas.drawText(sSlsName, labelX, yPosition, paint);
            yPosition = yPosition + lineHeight;

            // Fourth line - address line2
            if (CustomerData.getAddress2() != null) {
                if (CustomerData.getAddress2().length() > 0) {
                    canvas.drawText(CustomerData.getAddress2(), labelX-360, yPosition, paint);
                    yPosition = yPosition + lineHeight;
                }
            }
            // Fourth line - address line3
            if (CustomerData.getAddress3() != null) {
                if (CustomerData.getAddress3().length() > 0) {
                    canvas.drawText(CustomerData.getAddress3(), labelX-360, yPosition, paint);
                    yPosition = yPosition + lineHeight;
                }
            }

            canvas.drawText("Telephone:", labelX-370, yPosition, rightAlignedPaint);
            canvas.drawText(CustomerData.getPhone(), labelX-360, yPosition, paint);

            yPosition = yPosition + lineHeight;
        }catch (Exception ex){
            FileLogger.logException("printTopHeader", ex, PreOrderPdf.class.getSimpleName());
        }
    }

    /**
     * Draws each page in turn. Page one gets the page number and the customer header; later pages
     * get the page number and two blank lines. Every page draws the table header and continues the
     * rows from iCount_Start_Index, and the last page also gets the footer. An exception is logged
     * and stops the remaining pages.
     */
    public final void printPages(ArrayList<OrderLines.OrderLine> orderLines) {
        int pageNoPrint = 1;
        try {
            pageCount = getPageCount(orderLines.size());
            // With 31 to 39 items getPageCount gives 2, so the 40-row limit is on, yet all rows
            // fit on page one and page two holds only the table header and the footer.
            if(pageCount>1)
                bMoveToNextLine = true;

            do {
                // Each page starts drawing from the top; yPosition is not carried over from the
                // previous page.
                yPosition = 0;

                PdfDocument.Page page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                // Print the Page Number
                if (pageNoPrint == 1) {
                    printPageNo(pageNoPrint, pageCount);
                    printTopHeader(pageNoPrint, pageCount);
                } else {
                    printPageNo(pageNoPrint, pageCount);
                    advanceLines (2);
                }

                printItemTable(orderLines);

                if(pageNoPrint==pageCount) {
                //Print Footer on the last page
                    printFooter();
                }

                document.finishPage(page);
                pageNoPrint = pageNoPrint + 1;
            }while(pageNoPrint < pageCount+1);
        }catch (Exception ex){
            FileLogger.logException("getHeaderSection", ex, PreOrderPdf.class.getSimpleName());
        }

    }
    public final void advanceLine()
    {
        yPosition = yPosition + lineHeight;
    }

    /**
     * Draws the table header in bold, then rows from iCount_Start_Index until the list ends or,
     * when bMoveToNextLine is set, until 40 rows are drawn. Each row truncates its texts to fixed
     * widths, converts quantities with UomConverter, records the column strings for the footer
     * sums, adds the totals of non-free lines to netAmount and totalQty, and draws every column on
     * one line.
     */
    public final void printItemTable(ArrayList<OrderLines.OrderLine> orderLinesToPrint){

        try{
            yPosition = yPosition + lineHeight;
            paint.setTypeface(boldTypeface);
            canvas.drawText("No.", 20, yPosition, paint);

            String headerSlNo = "Item Code";

            if (bPrint_Barcode) {
                headerSlNo = "BarCode";
                descriptionX = 120;
            }
            canvas.drawText(headerSlNo, 40, yPosition, paint);
            canvas.drawText("Item Description", descriptionX, yPosition, paint);
            canvas.drawText("IG", IG_X, yPosition, paint);
            canvas.drawText("End Invty", End_Invty_X, yPosition, paint);
            canvas.drawText("LOQ",LOQX, yPosition, paint);
            canvas.drawText("Pre-Order", Pre_OrderX, yPosition, paint);

            rightAlignedPaint.setTypeface(boldTypeface);
            canvas.drawText("Price/CS", labelX + 25, yPosition, rightAlignedPaint);
            canvas.drawText("Total Amt", labelX + 100, yPosition, rightAlignedPaint);
            advanceLine();
            //bold settings off
            paint.setTypeface(regularTypeface);
            rightAlignedPaint.setTypeface(regularTypeface);
            int iCount = 0;
            for (int i = iCount_Start_Index; i < orderLinesToPrint.size(); i++) {

                iCount +=1;
                if(bMoveToNextLine){
                    // The 41st row is counted but the method returns before iCount_Start_Index
                    // moves, so that row becomes the first row of the next page.
                    if(iCount>40)
                        return;
                }
                iCount_Start_Index +=1;
              OrderLines.OrderLine  orderLine = orderLinesToPrint.get(i);

                String sItemNo = String.valueOf(lineNumber);
                // Row numbers above 999 keep only their first three digits; for example, 1000
                // prints as 100.
                if (sItemNo.length() > 3) {
                    sItemNo = sItemNo.substring(0, 3);
                }
                String sCode = orderLine.getItemCode();
                String sBarCode = orderLine.getBarCode();
                if (bPrint_Barcode) {
                    if (sBarCode.length() > 18) {
                        sBarCode = sBarCode.substring(0, 18);
                    }
                } else {
                    if (sCode.length() > 9) {
                        sCode = sCode.substring(0, 9);
                    }
                }
                String sDescription = AppUtils.toTitleCase(orderLine.getDescription());
                if (sDescription.length() > 37) {
                    sDescription = sDescription.substring(0, 37);
                }

                // Conversion factor truncated to an int; it multiplies the unit price below to
                // give the per-case price.
                int l = (int) UomConverter.getConversionFactor(con,orderLine.getItemCode());
                String PCS = String.valueOf(l);

                if(PCS.length()>6)
                    PCS = PCS.substring(0,6);
                String sIgQty;

                sIgQty = String.valueOf(UomConverter.setAutoSOWithFlag(con,orderLine.getItemCode(),
                        orderLine.getIgQty(), true));

                if (sIgQty.length() > 7) {
                    sIgQty = sIgQty.substring(0, 7);
                }

                quantities.add(sIgQty);
                double Qty=0;

                // End inventory is the sum of its four parts, converted as one quantity.
                Qty = orderLine.getEndInvtyQtyPart1() + orderLine.getEndInvtyQtyPart2() +
                            orderLine.getEndInvtyQtyPart3() + orderLine.getEndInvtyQtyPart4();
                String sTotalQty = String.valueOf(UomConverter.setAutoSOWithFlag(con,orderLine.getItemCode(),Qty,true));

                    if(sTotalQty.length()>8)
                        sTotalQty = sTotalQty.substring(0,8);
                    lineTotals.add(sTotalQty);

                    // LOQ
                    String sLoqQty = String.valueOf(UomConverter.setAutoSOWithFlag(con,orderLine.getItemCode(),
                            orderLine.getLoqQty(), true));

                    if (sLoqQty.length() > 8) {
                        sLoqQty = sLoqQty.substring(0, 8);
                    }
                    netAmounts.add(sLoqQty);
                    String sPreOrderQty = String.valueOf(orderLine.getPreOrderQty());
                    if(sPreOrderQty.length()>10)
                        sPreOrderQty = sPreOrderQty.substring(0,10);

                // Price per case including tax: unit price times the factor, plus that product
                // times the tax rate. For example, unit price 10, factor 12 and rate 12 give 120 +
                // 14.4 = 134.40 before formatting.
                String sUnitPrice = AppUtils.formatDecimal2(AppUtils.roundValue(orderLine.getUnitPrice() * (double) l +
                                (orderLine.getUnitPrice() * l) * TaxCalculator.lastTaxPercentage / 100.00,
                        AppStartup.getDecimalPlaces()));

                if (sUnitPrice.length() > 10) {
                    sUnitPrice = sUnitPrice.substring(0, 10);
                }

                // Row amount: price after both discounts, plus tax, times quantity. For example,
                // 10 - 1 - 0 = 9, which with 12 percent tax is 10.08, and times 5 is 50.40.
                double dNetPrice = orderLine.getUnitPrice() - orderLine.getDiscount() - orderLine.getAdditionalDiscount();
                String sNetAmount = AppUtils.formatDoubleWithDots(AppUtils.roundValue(
                        (dNetPrice + TaxCalculator.lastTaxPercentage * dNetPrice / 100.00) * orderLine.getQuantity(),
                        AppStartup.getDecimalPlaces()), true);
                if (sNetAmount.length() > 12) {
                    sNetAmount = sNetAmount.substring(0, 12);
                }


                itemCodes.add(String.valueOf(orderLine.getPreOrderQty()));
                if (orderLine.getFreeItemFlag() == 0) { // order line total will be added only if the order line is not free
                    // netAmount adds getLineTotal, not the taxed row amount drawn in the last
                    // column.
                    netAmount = netAmount + orderLine.getLineTotal();
                    totalQty = totalQty + orderLine.getLineQty();
                }

                // A flag of 1 replaces the amount with **Free**, but the row still counts in the
                // quantity columns and their footer sums.
                if(orderLine.getFreeItemFlag()==1){
                    sNetAmount ="**Free**";
                }
                canvas.drawText(sItemNo, 20, yPosition, paint);
                canvas.drawText((bPrint_Barcode ? String.valueOf(sBarCode) : String.valueOf(sCode)),
                        40, yPosition, paint);


                canvas.drawText(String.valueOf(sDescription), descriptionX, yPosition, paint);
                canvas.drawText(String.valueOf(sIgQty), IG_X, yPosition, paint);
                canvas.drawText(String.valueOf(sTotalQty), End_Invty_X, yPosition, paint);
                // LOQ
                canvas.drawText(String.valueOf(sLoqQty), LOQX, yPosition, paint);
                canvas.drawText(String.valueOf(sPreOrderQty), Pre_OrderX, yPosition, paint);
                canvas.drawText(sUnitPrice, labelX+25, yPosition, rightAlignedPaint);
                canvas.drawText(sNetAmount, labelX + 100, yPosition, rightAlignedPaint);
                advanceLine();
                lineNumber++;
            }
        }catch (Exception ex){
            FileLogger.logException("getItemHeaderLabels", ex, PreOrderPdf.class.getSimpleName());
        }

    }

    /**
     * Wraps printPages so that an exception is logged here instead of reaching generatePdf, which
     * then goes on to write the file.
     */
    public final void printBody(ArrayList<OrderLines.OrderLine> orderLines) {

        try {
            printPages(orderLines);
            advanceLine();
            advanceLine();
            advanceLine();
        } catch (Exception ex) {
            FileLogger.logException("printPreOrderDocumentBody", ex, PreOrderPdf.class.getSimpleName());
        }
    }
}
