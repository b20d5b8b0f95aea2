/*
 * Renders a price list as a PDF of fixed-size pages, writes it to one file under the app storage
 * path and returns that path. create hands off to generatePriceListPdf, which sets up the
 * document, paints and typefaces; printBody and printPages then draw one page at a time, with
 * printTopHeader writing the title, calculation note, hierarchy, page number and date, and
 * printItemRows writing the column headings and as many item rows as fit. Paging works through
 * shared fields: yPosition is the running baseline, reset per page, itemIndex carries the next
 * item across pages, lineNumber numbers rows continuously, and multiPage limits a page to 40
 * slots. Each row's price is the matching unit conversion times the scaled quantity plus tax,
 * shown at 0, 1, 2 and 3 percent off.
 */
package app.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.PageInfo;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.TaxCalculator;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;

/**
 * Create a canvas to write a PDF document with all necessary settings
 * This class has methods to write the price list into a pdf document
 */
public class PriceListPdfWriter {

    /**
     * Loaded from the app's font assets in generatePriceListPdf; printTopHeader and printItemRows
     * switch the paints between them.
     */
    public Typeface regularTypeface, boldTypeface;
    /**
     * Position in the item list where the next page's rows start; printItemRows advances it for
     * each item it handles, whether or not a row is drawn.
     */
    public int itemIndex = 0;
    /**
     * Set by printPages when the content needs more than 40 lines; only then does printItemRows
     * stop a page at 40 slots.
     */
    public boolean multiPage = false;
    /**
     * Running row number printed in the first column and continued across pages; it advances for
     * every handled item, so items whose line type is not 0 leave gaps in the numbering.
     */
    public int lineNumber = 1;

    //text painting; labelPaint draws right-aligned labels and amounts
    public Paint textPaint = new Paint();
    public Paint labelPaint = new Paint();
    /**
     * A new document is created on each generation and closed after writing; the canvas and page
     * info below belong to it.
     */
    public PdfDocument pdfDocument;
    /**
     * Canvas of the page currently open in printPages; the drawing methods use it and must run
     * only between startPage and finishPage.
     */
    public Canvas canvas;
    public PageInfo pageInfo;
    public Context context;
    /**
     * Current vertical drawing position on the page
     */
    public float yPosition = 0f;

    /**
     * Vertical step in points for one text line; advanceLine and advanceLines move yPosition by
     * multiples of it.
     */
    public float lineHeight = 15;


    /**
     * Quantity multiplier chosen by the caller; -1 means none, and then
     * LocationConfig.getBufferSize() is the multiplier and LocationConfig.getDefaultLocale()
     * replaces selectedFilter.
     */
    public int calcCount = -1;
    /**
     * Unit name that a unit option must match, ignoring case, to set a row's conversion ratio.
     */
    public String selectedFilter = "";

    /**
     * return how many pages needed to print
     */

    public final int getPageCount(int items) {
        // This is the ceiling of items / 40: 85 lines give 2 full pages plus 1 for the 5 left
        // over, so 3; 0 items give 0 pages, although printPages still draws one page.
        int pages = 0;
        try {
            pages = items / 40;
            if (items % 40 > 0) {
                pages++;
            }
        } catch (Exception ex) {
            FileLogger.logException("getPageCount", ex,
                    PriceListPdfWriter.class.getSimpleName());
        }
        return pages;
    }

    /** The price list PDF for the chosen quantity set (calcCount -1 for none); returns its path. */
    public String create(Context context, ArrayList<OrderLine> items, int calcCount, String selectedFilter) {
        return generatePriceListPdf(context, items, calcCount, selectedFilter);
    }

    public String generatePriceListPdf(Context context, ArrayList<OrderLine> items, int calcCount, String selectedFilter) {


        pdfDocument = new PdfDocument();
        this.context = context;
        this.calcCount = calcCount;
        this.selectedFilter = selectedFilter;

        // Every page is 595 by 842 points, the A4 size, and this one PageInfo is reused for every
        // page started.
        pageInfo = new PageInfo.Builder(595, 842, 1).create();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(9f);
        // Both paints are set to 9-point black; textPaint keeps the default left alignment while
        // labelPaint is right-aligned.
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(),
                "Garuda.ttf"); // regular
        boldTypeface = Typeface.createFromAsset(this.context.getAssets(),
                "Garuda-Bold.ttf"); // bold

        textPaint.setTypeface(regularTypeface);

        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(9f);
        labelPaint.setTextAlign(Align.RIGHT);
        labelPaint.setTypeface(regularTypeface);


        advanceLine();

        printBody(items);

        // Any earlier file at this fixed path is deleted and replaced, so only the latest price
        // list is kept; an IOException is only logged and the same path is still returned.
        String filePath = AppConstants.storagePath + "/PriceListDocument.pdf";
        File file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }
        } catch (IOException e) {
            FileLogger.logException("printPriceList", e,
                    PriceListPdfWriter.class.getSimpleName());
        }
        // The document is closed whether or not the write succeeded, releasing its pages.
        pdfDocument.close();
        return filePath;
    }


    public final void advanceLine() {
        yPosition += lineHeight;
    }

    /**
     * Draws the header section of the page
     */
    public final void printTopHeader(int currentPageNo, int totalPages) {
        try {
            // Each page starts four lines down; page 1 adds the bold 12-point title at x 297 and
            // two more lines, while later pages add one line.
            advanceLines(4);
            if (currentPageNo == 1) {
                Paint priceListHeadTextPaint = new Paint();
                priceListHeadTextPaint.setTypeface(boldTypeface);
                priceListHeadTextPaint.setTextSize(12f);
                canvas.drawText(context.getString(R.string.LblText_PriceList),
                        297, yPosition, priceListHeadTextPaint);
                advanceLines(2);
            } else {
                advanceLine();
            }
            textPaint.setTypeface(regularTypeface);
            textPaint.setColor(Color.RED);
            // The red note names the quantity and unit behind every price: the caller's calcCount
            // and filter, or, when calcCount is -1, the buffer size and default locale from
            // LocationConfig.
            if (calcCount != -1) {
                canvas.drawText(
                        "* " + context.getString(R.string.LblText_AllCalculations) + " '"
                                + calcCount + " " + selectedFilter + "'", 23, yPosition,
                        textPaint);
            } else {
                canvas.drawText(
                        "* " + context.getString(R.string.LblText_AllCalculations) + " '"
                                + LocationConfig.getBufferSize() + " "
                                + LocationConfig.getDefaultLocale() + "'", 23,
                        yPosition, textPaint);
            }

            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(boldTypeface);

            advanceLine();


            // Two hierarchy descriptions for the customer's hierarchy code, at the levels given by
            // LocationConfig.getIndentLevel and getAlignMode, fill the CLS and CAT lines.
            String hieararchyForCLS = DbCommon.getHierarchyDescription(context,
                    CustomerData.getHierarchyCode(),
                    String.valueOf(LocationConfig.getIndentLevel()));
            String hieararchyForCat = DbCommon.getHierarchyDescription(context,
                    CustomerData.getHierarchyCode(),
                    String.valueOf(LocationConfig.getAlignMode()));

            labelPaint.setTypeface(boldTypeface);
            // labelPaint right-aligns the labels to x 100 and 490, and their values start 10
            // points later at 110 and 500, so each label sits just left of its value.
            canvas.drawText(context.getString(R.string.LblText_CLS), 100, yPosition, labelPaint);
            canvas.drawText(hieararchyForCLS, 110, yPosition, textPaint);

            canvas.drawText(context.getString(R.string.LblText_Page), 490, yPosition, labelPaint);
            canvas.drawText(currentPageNo + "/" + totalPages, 500, yPosition, textPaint);

            advanceLine();

            canvas.drawText(context.getString(R.string.LblText_CAT), 100, yPosition, labelPaint);
            canvas.drawText(hieararchyForCat, 110, yPosition, textPaint);

            canvas.drawText(context.getString(R.string.LblText_Date) + ":", 490, yPosition, labelPaint);
            canvas.drawText(AppUtils.formatCurrentDate("dd/MM/yyyy"), 500, yPosition,
                    textPaint);

            // labelPaint returns to regular weight because printItemRows draws row numbers and
            // amounts with it.
            labelPaint.setTypeface(regularTypeface);
            advanceLine();

        } catch (Exception ex) {
            FileLogger.logException("printTopHeader", ex,
                    PriceListPdfWriter.class.getSimpleName());
        }
    }

    /**
     * Print header and item rows of the pages
     */
    public final void printPages(ArrayList<OrderLine> items) {
        int totalLines = 0, totalPages = 0;
        int cPage = 0;
        try {
            // Notes count as extra lines, so the multi-page decision and the page total rest on
            // items plus notes, not items alone.
            totalLines = countLines(items);
            if (totalLines > 40) {
                multiPage = true;
            }
            totalPages = getPageCount(totalLines);
            // at least one page is always written
            do {
                // yPosition restarts at 0 for each page so the header and rows are laid out from
                // the top of the new page.
                yPosition = 0f;
                cPage++;
                //All rows from main table will goes to first page and continuation items will goes to overload page
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                printTopHeader(cPage, totalPages);
                // printItemRows resumes from itemIndex, so successive pages draw consecutive
                // slices of the list.
                printItemRows(items);
                pdfDocument.finishPage(page);
            } while (cPage < totalPages);

        } catch (Exception ex) {
            FileLogger.logException("getHeaderSection", ex,
                    PriceListPdfWriter.class.getSimpleName());
        }
    }

    public final void advanceLines(int lines) {
        yPosition += (lines * lineHeight);
    }

    public final void printItemRows(ArrayList<OrderLine> items) {
        try {

            int bufferSize = 0;
            double lineAmt = 0.0;
            double cehckdoubleval = 0.0;

            // The column headings take two lines: the four discount column names, then a VAT label
            // under each.
            advanceLine();

            canvas.drawText(context.getString(R.string.LblText_No), 25, yPosition, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Itemcode), 50, yPosition, textPaint);
            canvas.drawText(context.getString(R.string.LblText_ItemDescription), 110, yPosition, textPaint);

            // For a configured language other than English the discount headings sit 5 points
            // further left, and below, their amounts end 5 points further right.
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                canvas.drawText(context.getString(R.string.LblText_ZeroVoldisc), 285, yPosition, textPaint);
                canvas.drawText(context.getString(R.string.LblText_OneVoldisc), 355, yPosition, textPaint);
                canvas.drawText(context.getString(R.string.LblText_TwoVoldisc), 435, yPosition, textPaint);
                canvas.drawText(context.getString(R.string.LblText_ThreeVoldisc), 515, yPosition, textPaint);
            } else {
                canvas.drawText(context.getString(R.string.LblText_ZeroVoldisc), 290, yPosition, textPaint);
                canvas.drawText(context.getString(R.string.LblText_OneVoldisc), 360, yPosition, textPaint);
                canvas.drawText(context.getString(R.string.LblText_TwoVoldisc), 440, yPosition, textPaint);
                canvas.drawText(context.getString(R.string.LblText_ThreeVoldisc), 520, yPosition, textPaint);
            }

            advanceLine();
            canvas.drawText(context.getString(R.string.LblText_Vat), 305, yPosition, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Vat), 375, yPosition, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Vat), 455, yPosition, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Vat), 535, yPosition, textPaint);
            advanceLine();

            textPaint.setTypeface(regularTypeface);

            // Starts at the shared itemIndex; index counts this page's slots, one per item plus
            // one per note, and with multiPage set the loop stops once the count passes 40, before
            // itemIndex advances, so the item that did not fit opens the next page.
            for (int i = itemIndex, index = 0; i < items.size(); i++) {
                index++;
                if (multiPage == true && index > 40) {
                    break;
                }
                itemIndex++;
                OrderLine item = items.get(i);
                String itemNo = item.getItemCode();
                lineAmt = 0.0;

                // Units are loaded from UomConverter when the item has none and stored back on the
                // item, so the caller's list is changed and the loaded units are reused if the
                // item is handled again.
                if (item.getUnitOptions() == null || item.getUnitOptions().size() == 0) {
                    item.setUnitOptions(UomConverter.getBUOMListByItemCode(context, item.getItemCode(), true));
                }

                ArrayList<UnitOption> unitOptions = item.getUnitOptions();
                for (int j = 0; j < unitOptions.size(); j++) {
                    // The unit name compared is the local name for a non-English language and the
                    // English name otherwise.
                    String selectedOrderLines = AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English)) ? unitOptions.get(j).getLocalName() : unitOptions.get(j).getEnglishName();

                    if (calcCount == -1) {
                        selectedFilter = LocationConfig.getDefaultLocale();
                    }
                    // For a matching unit the ratio is qty / baseQty, applied to the quantity
                    // minus the deducted quantity; if several units match, the last one wins.
                    if (selectedFilter.equalsIgnoreCase(selectedOrderLines)) {
                        cehckdoubleval = unitOptions.get(j).getQty() / unitOptions.get(j).getBaseQty();
                        lineAmt = (item.getQuantity() - item.getDeductedQty()) * cehckdoubleval;
                    }

                }

                double zerovolDisc = 0.0;
                double onevolDisc = 0.0;
                double twovolDisc = 0.0;
                double thrrevolDisc = 0.0;
                double tot = 0.0;

                if (calcCount != -1) {
                    bufferSize = calcCount;
                } else {
                    bufferSize = LocationConfig.getBufferSize();
                }

                // the line amount itself is scaled; an item with no matching unit stays at 0
                lineAmt *= bufferSize;
                // Tax comes first, then the discounts: quantity 10, deducted 0, ratio 12 and
                // multiplier 2 give 240; 5 percent tax makes 252; the columns become 252, 249.48,
                // 246.96 and 244.44 for 0, 1, 2 and 3 percent off.
                tot = lineAmt;
                tot += tot * TaxCalculator.lastTaxPercentage / 100;

                zerovolDisc = tot;
                onevolDisc = tot - (1 * tot / 100);
                twovolDisc = tot - (2 * tot / 100);
                thrrevolDisc = tot - (3 * tot / 100);

                // Each price is rounded to the configured decimal places before it is formatted
                // for display.
                zerovolDisc = AppUtils.roundDecimal(zerovolDisc, AppStartup.getDecimalPlaces());
                onevolDisc = AppUtils.roundDecimal(onevolDisc, AppStartup.getDecimalPlaces());
                twovolDisc = AppUtils.roundDecimal(twovolDisc, AppStartup.getDecimalPlaces());
                thrrevolDisc = AppUtils.roundDecimal(thrrevolDisc, AppStartup.getDecimalPlaces());

                String zeroVolDisc = AppUtils.formatDoubleWithDots(zerovolDisc, true);
                String oneVolDisc = AppUtils.formatDoubleWithDots(onevolDisc, true);
                String twoVolDisc = AppUtils.formatDoubleWithDots(twovolDisc, true);
                String threeVolDisc = AppUtils.formatDoubleWithDots(thrrevolDisc, true);


                // Only line type 0 draws a row; items of other types still use a slot and a row
                // number.
                if (item.getLineType() == 0) {
                    String rowNumber = String.valueOf(lineNumber);
                    // Fields are cut to fixed lengths, 3, 9 and 35 characters and 10 for each
                    // amount, so text stays within its column; an amount longer than 10 characters
                    // loses its trailing characters.
                    if (rowNumber.length() > 3) {
                        rowNumber = rowNumber.substring(0, 3);
                    }
                    if (itemNo.length() > 9) {
                        itemNo = itemNo.substring(0, 9);
                    }
                    String description = AppUtils.toTitleCase(item.getItemName());
                    if (description.length() > 35) {
                        description = description.substring(0, 35);
                    }

                    if (zeroVolDisc.length() > 10) {
                        zeroVolDisc = zeroVolDisc.substring(0, 10);
                    }

                    if (oneVolDisc.length() > 10) {
                        oneVolDisc = oneVolDisc.substring(0, 10);
                    }

                    if (twoVolDisc.length() > 10) {
                        twoVolDisc = twoVolDisc.substring(0, 10);
                    }

                    if (threeVolDisc.length() > 10) {
                        threeVolDisc = threeVolDisc.substring(0, 10);
                    }

                    // labelPaint right-aligns the row number to x 35 and each amount to its
                    // discount column's right edge.
                    canvas.drawText(rowNumber, 35, yPosition, labelPaint);
                    canvas.drawText(itemNo, 50, yPosition, textPaint);
                    canvas.drawText(description, 110, yPosition, textPaint);

                    if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                        canvas.drawText(zeroVolDisc, 345, yPosition,
                                labelPaint);
                        canvas.drawText(oneVolDisc, 415, yPosition,
                                labelPaint);
                        canvas.drawText(twoVolDisc, 495, yPosition,
                                labelPaint);
                        canvas.drawText(threeVolDisc, 575, yPosition,
                                labelPaint);
                    } else {
                        canvas.drawText(zeroVolDisc, 340, yPosition,
                                labelPaint);
                        canvas.drawText(oneVolDisc, 410, yPosition,
                                labelPaint);
                        canvas.drawText(twoVolDisc, 490, yPosition,
                                labelPaint);
                        canvas.drawText(threeVolDisc, 570, yPosition,
                                labelPaint);
                    }

                    advanceLine();

                    // A note uses a slot whether or not any text is found; it is drawn only when
                    // the promotion description is neither blank nor the text "null", and a note
                    // id that is not an integer throws, ending this page's rows through the catch.
                    if (item.getNoteFlag().equals("1")) {
                        index++;
                        String promoNotes = DbCommon.getPromotionDesc(context,
                                Integer.parseInt(item.getNoteId()));
                        if (!promoNotes.trim().equals("") && !promoNotes.trim().equals("null")) {
                            canvas.drawText("* " + promoNotes + " *", 110,
                                    yPosition, textPaint);
                            advanceLine();
                        }
                    }

                }

                lineNumber++;
            }
        } catch (Exception ex) {
            FileLogger.logException("getItemHeaderLabels", ex,
                    PriceListPdfWriter.class.getSimpleName());
        }
    }

    public final int countLines(ArrayList<OrderLine> items) {
        int totalLines = 0;
        try {
            for (OrderLine item : items) {
                // Each item counts one line, plus one more when its note flag is "1"; a null note
                // flag throws, and the count reached so far is returned after logging.
                totalLines++;
                if (item.getNoteFlag().equals("1")) {
                    totalLines++;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex,
                    PriceListPdfWriter.class.getSimpleName());
        }
        return totalLines;
    }

    /**
     * Writes the pages of the price list
     */
    public final void printBody(ArrayList<OrderLine> items) {
        try {
            printPages(items);
            advanceLines(2);
        } catch (Exception ex) {
            FileLogger.logException("printPreOrderDocumentBody", ex,
                    PriceListPdfWriter.class.getSimpleName());
        }

    }

}
