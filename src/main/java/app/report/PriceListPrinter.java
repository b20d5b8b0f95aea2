/*
 * Builds a fixed-width plain-text price list from order lines and saves it as a document file.
 * printPriceList stores the context and calculation choice in fields, then buildDocumentBody calls
 * buildFullReport, which counts the output lines, derives a page count at 40 lines per page, and
 * calls buildPageHeader then buildDetailRows once per page. Instance fields carry state across
 * these calls: rowIndex marks where the next page resumes, rowNumber keeps the printed numbering
 * running, and pageLimited caps each page once the list exceeds 40 lines. Each method logs and
 * swallows its own exceptions instead of throwing.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulca.R;

import app.data.AppStartup;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.sales.core.data.NumberFormatConfig;
import app.data.TaxCalculator;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import java.io.File;
import java.util.ArrayList;

public class PriceListPrinter {
    /**
     * Line break used everywhere in the output, a carriage return plus line feed.
     */
    public String newLine;
    public Context context;
    /**
     * rowIndex is the next list position to print and rowNumber the next printed row number; both
     * persist between buildDetailRows calls so pages continue from one another.
     */
    public int rowNumber, rowIndex, calcNumber;
    public String calcLabel;
    public boolean pageLimited;

    public PriceListPrinter() {
        newLine = "\r\n";
        rowIndex = 0;
        pageLimited = false;
        rowNumber = 1;
        // The sentinel -1 means no explicit calculation was chosen, so quantity and unit name come
        // from LocationConfig instead.
        calcNumber = -1;
        calcLabel = "";
    }

    /**
     * Ceiling division by 40 lines per page: 85 lines gives 85/40 = 2 plus 1 for the remainder 5,
     * so 3 pages; 80 gives exactly 2; 0 gives 0.
     */
    public final int getPageCount(int rowCounts) {
        int result = 0;
        try {
            result = rowCounts / 40;
            if (rowCounts % 40 > 0)
                result += 1;
        } catch (Exception ex) {
            FileLogger.logException("getPageCount", ex, PriceListPrinter.class.getSimpleName());
        }
        return result;
    }

    /**
     * Must run before the build methods, because they read context, calcNumber and calcLabel from
     * the fields set here. The returned text begins with one extra line break and is also written
     * to PriceListDocument.txt.
     */
    public String printPriceList(Context context, ArrayList<OrderLine> lineItems, int calcNumber, String calcLabel) {
        this.context = context;
        String result = "";
        try {
            this.calcNumber = calcNumber;
            this.calcLabel = calcLabel;
            result = newLine + buildDocumentBody(lineItems);
            String documentName = "PriceListDocument.txt";
            // Any earlier file of the same name in the document folder is removed first so the new
            // report replaces it.
            File fileToDelete = new File(AppConstants.documentFolderPath + "/" + documentName);
            if (fileToDelete.exists()) {
                fileToDelete.delete();
                FileLogger.logWithTag("Already existing File Deleted " + fileToDelete.getName(), getClass().getName());
            }
            AppUtils.writeTextFile(result, documentName);
        } catch (Exception ex) {
            FileLogger.logException("printPriceList", ex, PriceListPrinter.class.getSimpleName());
        }
        // If building or writing fails, the exception is logged and whatever was assigned so far
        // is returned, an empty string if the body was never built.
        return result;
    }

    public final StringBuilder buildPageHeader(int pageNumber, int pageCount) {
        StringBuilder result = null;
        try {
            result = new StringBuilder();
            // buildFullReport numbers pages from 1, so these four blank lines precede every page,
            // the first included.
            if (pageNumber > 0) {
                result.append(newLine);
                result.append(newLine);
                result.append(newLine);
                result.append(newLine);
            }
            // The same hierarchy lookup runs twice with different LocationConfig values as its
            // last argument; this result goes on the CLS line, the next one on the CAT line.
            String heirarchyDescription = DbCommon.getHierarchyDescription(context, app.data.CustomerData.getHierarchyCode(), String.valueOf(LocationConfig.getIndentLevel()));
            String heirarchyName = DbCommon.getHierarchyDescription(context, app.data.CustomerData.getHierarchyCode(), String.valueOf(LocationConfig.getAlignMode()));
            result.append(AppUtils.repeatString(" ", 40));
            // The price list title appears only on the first page; later pages keep the 40-space
            // indent with an empty title.
            result.append(pageNumber > 1 ? "" : context.getString(R.string.LblText_PriceList));
            result.append(newLine);
            result.append(newLine);
            // An explicit calculation prints its number and label; otherwise the line shows the
            // configured buffer size and default locale, the same pair buildDetailRows falls back
            // to for quantity and unit name.
            if (calcNumber != -1) {
                result.append(AppUtils.alignText("* " + context.getString(R.string.LblText_AllCalculations) + " '" + calcNumber + " " + calcLabel + "'", 80, 'R'));
                result.append(newLine);
            } else {
                result.append(AppUtils.alignText("* " + context.getString(R.string.LblText_AllCalculations) + " '" + LocationConfig.getBufferSize() + " " + LocationConfig.getDefaultLocale() + "'", 80, 'R'));
                result.append(newLine);
            }
            result.append(AppUtils.alignText(context.getString(R.string.LblText_CLS), 13, 'R'));
            result.append(AppUtils.alignText(heirarchyDescription, 53, 'R'));
            result.append(context.getString(R.string.LblText_Page));
            result.append(pageNumber);
            result.append("/");
            result.append(pageCount);
            result.append(newLine);
            result.append(AppUtils.alignText(context.getString(R.string.LblText_CAT), 16, 'R'));
            result.append(AppUtils.alignText(heirarchyName, 50, 'R'));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_Date) + " :" + AppUtils.formatCurrentDate("dd/MM/yyyy"), 18, 'R'));
            result.append(newLine);
        } catch (Exception ex) {
            FileLogger.logException("printTopHeader", ex, PriceListPrinter.class.getSimpleName());
        }
        // On an exception the partly built header is returned.
        return result;
    }

    public final StringBuilder buildDetailRows(ArrayList<OrderLine> lineItems) {
        StringBuilder result = null;
        try {
            String itemCode, itemDescription, promoDesc, calcZeroValue, calcOneValue, calcTwoValue, calcThreeValue;
            result = new StringBuilder();
            double calcValue = 0;
            int qtyToCalcute;
            int rowCounter = 0;
            result.append(AppUtils.repeatString("-", 84));
            result.append(newLine);
            result.append(AppUtils.alignText(context.getString(R.string.LblText_No), 3, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_Itemcode), 9, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_ItemDescription), 25, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_ZeroVoldisc), 10, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_OneVoldisc), 10, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_TwoVoldisc), 10, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.alignText(context.getString(R.string.LblText_ThreeVoldisc), 10, 'R'));
            result.append(newLine);
            result.append(AppUtils.repeatString("-", 84));
            result.append(newLine);
            // Starts at rowIndex rather than 0, so each call resumes after the last item the
            // previous page consumed.
            for (int i = rowIndex; i < lineItems.size(); i++) {
                // rowCounter counts lines on this page; the check runs before the item is read, so
                // once it passes 40 the loop breaks without advancing rowIndex and that item opens
                // the next page.
                rowCounter++;
                // when the list spans several pages, each call prints at most 40 rows
                if (!pageLimited || rowCounter <= 40) {
                    rowIndex++;
                    OrderLine item = lineItems.get(i);
                    calcValue = 0;
                    itemCode = item.getItemCode();
                    final ArrayList<UnitOption> unitOptions = item.getUnitOptions();
                    // With no explicit calculation the calcLabel field itself is overwritten with
                    // the default locale, and that value stays for later calls.
                    if (calcNumber == -1) {
                        calcLabel = LocationConfig.getDefaultLocale();
                    }
                    // Every unit option whose name matches calcLabel, ignoring case, sets
                    // calcValue, so a later match overrides an earlier one; with no match all four
                    // prices print as zero.
                    for (int j = 0; j < unitOptions.size(); j++) {
                        if (calcLabel.equalsIgnoreCase(unitOptions.get(j).getUnitName())) {
                            double unitRate = unitOptions.get(j).getUnitRate();
                            int baseUnitQty = unitOptions.get(j).getBaseUnitQuantity();
                            calcValue = (unitRate / baseUnitQty) * (item.getUnitPrice() - item.getDiscountAmount());
                        }
                    }
                    qtyToCalcute = calcNumber != -1 ? calcNumber : LocationConfig.getBufferSize();
                    // Worked example: unit price 10, discount 0, unit rate 1, base quantity 1 and
                    // quantity 12 give 120; with lastTaxPercentage 10 the taxed value below
                    // becomes 132.
                    calcValue = calcValue * qtyToCalcute;
                    // Add tax
                    calcValue = calcValue + (calcValue * TaxCalculator.lastTaxPercentage / 100);
                        // The four columns are the taxed value less 0, 1, 2 and 3 percent, each
                        // rounded to the configured decimal places: for 132 they are 132, 130.68,
                        // 129.36 and 128.04.
                        calcZeroValue = AppUtils.formatDoubleWithDots(AppUtils.roundValue(calcValue, NumberFormatConfig.getDecimalPlaces()), true);
                        calcOneValue = AppUtils.formatDoubleWithDots(AppUtils.roundValue(calcValue - (calcValue * 1 / 100), NumberFormatConfig.getDecimalPlaces()), true);
                        calcTwoValue = AppUtils.formatDoubleWithDots(AppUtils.roundValue(calcValue - (calcValue * 2 / 100), NumberFormatConfig.getDecimalPlaces()), true);
                        calcThreeValue = AppUtils.formatDoubleWithDots(AppUtils.roundValue(calcValue - (calcValue * 3 / 100), NumberFormatConfig.getDecimalPlaces()), true);
                    // only rows with status 0 are printed
                    if (item.getStatus() == 0) {
                        itemDescription = item.getItemDescription();
                        result.append(AppUtils.alignText(String.valueOf(rowNumber), 3, 'R'));
                        result.append(AppUtils.repeatSpace(1));
                        result.append(AppUtils.alignText(String.valueOf(itemCode), 9, 'R'));
                        result.append(AppUtils.repeatSpace(1));
                        result.append(AppUtils.alignText(itemDescription, 25, 'R'));
                        result.append(AppUtils.repeatSpace(1));
                        result.append(AppUtils.alignText(calcZeroValue, 10, 'L'));
                        result.append(AppUtils.repeatSpace(1));
                        result.append(AppUtils.alignText(calcOneValue, 10, 'L'));
                        result.append(AppUtils.repeatSpace(1));
                        result.append(AppUtils.alignText(calcTwoValue, 10, 'L'));
                        result.append(AppUtils.repeatSpace(1));
                        result.append(AppUtils.alignText(calcThreeValue, 10, 'L'));
                        result.append(newLine);
                        // A promotion adds a second line under the row, indented 14 spaces, and
                        // counts toward this page's 40 lines; the counter was checked before this
                        // increment, so the row still prints even when its promotion line is the
                        // 41st.
                        if (item.getPromotionFlag().equals("1")) {
                            rowCounter += 1;
                            promoDesc = DbCommon.getPromotionDesc(context, Integer.parseInt(item.getPromotionId()));
                            result.append(AppUtils.repeatSpace(14));
                            result.append(AppUtils.alignText(promoDesc, 40, 'R'));
                            result.append(newLine);
                        }
                    }
                    // rowNumber advances for every processed item, printed or not, so items with a
                    // nonzero status leave gaps in the numbering.
                    rowNumber++;
                } else {
                    break;
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("getReportDetails", ex, PriceListPrinter.class.getSimpleName());
        }
        return result;
    }

    /**
     * Each item counts one line, plus one when its promotion flag is "1" and its status is 0.
     * This total sizes the pages.
     */
    public final int getTotalLinesCount(ArrayList<OrderLine> lineItems) {
        int totalItems = 0;
        try {
            for (int i = 0; i < lineItems.size(); i++) {
                OrderLine item = lineItems.get(i);
                totalItems++;
                if (item.getStatus() == 0 && item.getPromotionFlag().equals("1")) {
                    totalItems++;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex, PriceListPrinter.class.getSimpleName());
        }
        return totalItems;
    }


    public final String buildFullReport(ArrayList<OrderLine> lineItems) {
        StringBuilder result = null;
        try {
            result = new StringBuilder();
            int pageNumber = 0;
            int totalLines = getTotalLinesCount(lineItems);
            // pageLimited is set only here and only when the line count passes 40; otherwise a
            // single buildDetailRows call prints every item.
            if (totalLines > 40)
                pageLimited = true;
            int pageCount = getPageCount(totalLines);
            // The do-while builds at least one page, so an empty list still yields a header and
            // column titles, with the page shown as 1/0.
            do {
                pageNumber++;
                result.append(buildPageHeader(pageNumber, pageCount));
                result.append(buildDetailRows(lineItems));
            } while (pageNumber < pageCount);
        } catch (Exception ex) {
            FileLogger.logException("printFullReport", ex, PriceListPrinter.class.getSimpleName());
        }
        return result != null ? result.toString() : null;
    }

    /**
     * Appends three trailing line breaks after the full report; printPriceList prepends the single
     * leading one.
     */
    public final String buildDocumentBody(ArrayList<OrderLine> lineItems) {
        StringBuilder result = null;
        try {
            result = new StringBuilder();
            result.append(buildFullReport(lineItems));
            result.append(newLine);
            result.append(newLine);
            result.append(newLine);
        } catch (Exception ex) {
            FileLogger.logException("printPreOrderDocumentBody", ex, PriceListPrinter.class.getSimpleName());
        }
        return result != null ? result.toString() : null;
    }
}
