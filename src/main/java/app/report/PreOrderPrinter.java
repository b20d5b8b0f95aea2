/*
 * Builds a fixed-width plain-text pre-order document from a list of order lines and saves it as a
 * text file. printPreOrderDocument calls printPreOrderDocumentBody, which calls printFullReport;
 * that method counts the lines with positive quantity, derives a page count, and for each page
 * appends a header from printTopHeader and a slice of lines from getReportDetails, then appends
 * getFooter after the last page. The instance fields carry shared running state: itemIndex and
 * itemNumber keep the position across pages, and the totals build up as lines are printed, so the
 * footer must run after every detail call. The shown code never resets these fields. The layout
 * and the footer rows depend on whether the license note is the Thai or the Philippine constant.
 */
package app.report;

import android.content.Context;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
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

import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;

/**
 * This class will generate PreOrder Document Text files.
 */
public class PreOrderPrinter {

    /**
     * Set by printPreOrderDocument. getFooter needs it for its language string lookups, and
     * getReportDetails needs it for UomConverter, so both depend on that method having run first.
     */
    public Context context;
    /**
     * Carriage return plus line feed, used for every line break in the document.
     */
    public String lineSeparator = "\r\n";
    /**
     * Running case total summed over every printed line, free lines included. It is shown in the
     * first footer row.
     */
    public int totalCases = 0;
    public int totalPieces = 0;

    /**
     * Sum of gross values, added only for lines whose free flag is 0. The footer prints it as
     * "Amount" and uses it for "Net Amount".
     */
    public double totalAmount;
    public double totalDiscount;
    public double totalTax;

    /**
     * Index into the order list of the next line to print. Each printed line advances it, so the
     * next getReportDetails call resumes where the last one stopped.
     */
    public int itemIndex = 0;

    /**
     * Set by printFullReport when there are more than 30 countable lines. Only then does
     * getReportDetails stop each call after 30 lines; otherwise a single call prints every
     * remaining line.
     */
    public boolean exceedsPageLimit =false;

    /**
     * One-based running number printed in the "No." column. It continues across pages instead of
     * restarting.
     */
    public int itemNumber = 1;

    /**
     * Ceiling division of the line count by 30. For example, 61 lines gives 2 full pages with 1
     * line left over, so 3 pages. Zero lines gives 0 pages.
     */
    public final int getPageCount(int totalLinesCount) {
        int pageCount = 0;
        try {
            // 30 item lines per page
            int rest = totalLinesCount % 30;
            pageCount = totalLinesCount / 30;
            if (rest > 0) {
                pageCount++;  // An additional page is required.
            }
        } catch (Exception e) {
            FileLogger.logException("getPageCount", e, PreOrderPrinter.class.getSimpleName());
        }
        return pageCount;
    }

    /**
     * Stores the context, prefixes one blank line to the body, replaces any existing output file,
     * and returns the text. Exceptions are logged, and the text built so far is still returned.
     */
    public String printPreOrderDocument(Context context, ArrayList<OrderLines.OrderLine> orderLinesArrayList) {
        String fullReport = "";
        try {
            this.context = context;

            fullReport = lineSeparator + printPreOrderDocumentBody(orderLinesArrayList);

            String preOrderDocumentName="PreOrderDocument";
            // The delete targets the file under AppConstants.baseDir, while writeTextFile is given
            // only the file name.
            File file = new File(AppConstants.baseDir + "/" + preOrderDocumentName + ".txt");
            if (file.exists()) {
                file.delete();
                FileLogger.logWithTag("Already existing File Deleted " + file.getName(), this.getClass().getName());
            }

            AppUtils.writeTextFile(fullReport, preOrderDocumentName + ".txt");

        } catch (Exception e) {
            FileLogger.logException("printPreOrderDocument", e, PreOrderPrinter.class.getSimpleName());
        }
        return fullReport;
    }

    /**
     * Must run after all detail calls, because its first row and its "Amount" rows read the totals
     * that getReportDetails accumulated. Exceptions are logged, and the partly built footer is
     * returned.
     */
    public final StringBuilder getFooter() {
        StringBuilder footerStringBuilder = null;
        try {

            footerStringBuilder = new StringBuilder();

            footerStringBuilder.append(lineSeparator);
            // 59 spaces is the combined width of the detail columns before "Case":
            // 3+2+9+1+19+2+9+2+10+2. This puts the case and piece totals under their columns.
            footerStringBuilder.append(AppUtils.repeatSpace(59));

            footerStringBuilder.append(AppUtils.padString(String.valueOf(totalCases), 4, 'L'));
            footerStringBuilder.append(AppUtils.repeatSpace(2));
            footerStringBuilder.append(AppUtils.padString(String.valueOf(totalPieces), 5, 'L'));

            footerStringBuilder.append(lineSeparator);
            footerStringBuilder.append(lineSeparator);

            double taxPaidAmt = OrderTransaction.getTaxTotal();
            double balanceDue = OrderTransaction.getBalanceDue();
            String amountInWords = "";
            // The words spell out OrderTransaction's balance due, not totalAmount. Thai with Thai
            // language uses ThaiAmountFormatter at the configured decimal places, and Thai with
            // English splits the amount into baht and satang. Any other license note or language
            // leaves the words empty.
            if (LocationConfig.getLicenseNote().equals(AppConstants.THAI)) {
                if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))) {
                    ThaiAmountFormatter amountFormatter = new ThaiAmountFormatter(context);
                    amountInWords = amountFormatter.formatAmount(AppUtils.roundDecimal(balanceDue, AppStartup.getDecimalPlaces()), true);
                } else if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                    int baht = (int) Math.floor(balanceDue);
                    double satangDecimalValue = balanceDue - Math.floor(balanceDue);
                    double satangDecimalValueRounded = AppUtils.roundDecimal(satangDecimalValue, 2);
                    int satang = (int) Math.round(satangDecimalValueRounded * 100);
                    // Carry when the rounded fraction reaches a whole unit. For example, 12.999
                    // whose fraction rounds to 1.00 prints as 13 Baht 0 Satang rather than 12 Baht
                    // 100 Satang.
                    if (satang >= 100) {
                        baht++;
                        satang -= 100;
                    }
                    amountInWords = new StringBuilder().append(NumberToWords.toWords(baht)).append(" Baht ").append(NumberToWords.toWords(satang)).append(" Satang").toString();
                }
            } else if (LocationConfig.getLicenseNote().equals(AppConstants.PHILIPPINES)) {
                int peso = (int) Math.floor(balanceDue);
                double petangDecimalValue = balanceDue - Math.floor(balanceDue);
                // Unlike the Thai English branch, the fraction is first rounded to the configured
                // decimal places; Math.round then takes it to hundredths.
                double petangDecimalValueRounded = AppUtils.roundDecimal(petangDecimalValue, AppStartup.getDecimalPlaces());
                int centavo = (int) Math.round(petangDecimalValueRounded * 100);
                if (centavo >= 100) {
                    peso++;
                    centavo -= 100;
                }
                amountInWords = new StringBuilder().append(NumberToWords.toWords(peso)).append(" PESO AND ").append(NumberToWords.toWords(centavo)).append(" CENTAVO ONLY").toString();
            }

            // A 17-wide label, followed by the words wrapped at 67 characters.
            footerStringBuilder.append(AppUtils.padString("Amount in Words :", 17, 'R'));
            footerStringBuilder.append(AppUtils.wrapText(amountInWords, 67));

            footerStringBuilder.append(lineSeparator);
            footerStringBuilder.append(lineSeparator);

            // The right-hand summary block starts at column 44, with a 25-wide label and a 15-wide
            // value. This ends at column 84, the width of the dash rules in the details.
            footerStringBuilder.append(AppUtils.repeatSpace(44));
            footerStringBuilder.append(AppUtils.padString("Amount", 25, 'L'));
            footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots((AppUtils.roundValue(totalAmount, AppStartup.getDecimalPlaces())), true), 15, 'L'));

            footerStringBuilder.append(lineSeparator);

            // Thai prints the promotion discount and Philippines prints the DT discount. Any other
            // license note gets neither a discount row nor a "Net Amount" row.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.THAI)) {
                footerStringBuilder.append(AppUtils.repeatSpace(44));
                footerStringBuilder.append(AppUtils.padString("Volume Discount", 25, 'L'));
                footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getPromoDiscountTotal(), AppStartup.getDecimalPlaces()), true), 15, 'L'));
                footerStringBuilder.append(lineSeparator);
            }
            else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PHILIPPINES)) {
                footerStringBuilder.append(AppUtils.repeatSpace(44));
                footerStringBuilder.append(AppUtils.padString("DT Discount", 25, 'L'));

                footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getDiscountByConditionType("DT", false), AppStartup.getDecimalPlaces()), true), 15, 'L'));
                footerStringBuilder.append(lineSeparator);
            }

            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.THAI)) {
                // Thai net subtracts the promotion discount from the summed line amounts. The
                // Philippine branch below subtracts the DT discount.
                double NetAmount = totalAmount - OrderTransaction.getPromoDiscountTotal();
                footerStringBuilder.append(AppUtils.repeatSpace(44));
                footerStringBuilder.append(AppUtils.padString("Net Amount", 25, 'L'));
                footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(NetAmount, AppStartup.getDecimalPlaces()), true), 15, 'L'));
                footerStringBuilder.append(lineSeparator);
            }
            else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PHILIPPINES)) {
                footerStringBuilder.append(AppUtils.repeatSpace(44));
                footerStringBuilder.append(AppUtils.padString("Net Amount", 25, 'L'));
                footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(totalAmount - OrderTransaction.getDiscountByConditionType("DT", false), AppStartup.getDecimalPlaces()), true), 15, 'L'));
                footerStringBuilder.append(lineSeparator);
            }

            footerStringBuilder.append(AppUtils.repeatSpace(44));
            // The label shows TaxCalculator.lastTaxPercentage, the same rate getReportDetails
            // applies to each line amount. The value is OrderTransaction's tax total, not the
            // totalTax field.
            footerStringBuilder.append(AppUtils.padString("VAT " + TaxCalculator.lastTaxPercentage + " %", 25, 'L'));
            footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getTaxTotal(), AppStartup.getDecimalPlaces()), true), 15, 'L'));

            footerStringBuilder.append(lineSeparator);
            footerStringBuilder.append(lineSeparator);

            footerStringBuilder.append(AppUtils.repeatSpace(44));
            footerStringBuilder.append(AppUtils.padString("Total Amount", 25, 'L'));
            // Shows the same balance due that is spelled out in words above. It is read from
            // OrderTransaction, not derived from the rows above it.
            footerStringBuilder.append(AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundValue(OrderTransaction.getBalanceDue(), AppStartup.getDecimalPlaces()), true), 15, 'L'));

            footerStringBuilder.append(lineSeparator);
            footerStringBuilder.append(lineSeparator);
        } catch (Exception ex) {
            FileLogger.logException("getFooter", ex, PreOrderPrinter.class.getSimpleName());
        }
        return footerStringBuilder;
    }


    /**
     * printFullReport numbers pages from 1, so the eight blank lines are added before every
     * header, page 1 included. "Pre-Order" appears only on page 1, and the page label starts at
     * column 60.
     */
    public final StringBuilder printTopHeader(int currentPage, int pageCount) {
        StringBuilder topHeaderStringBuilder = null;
        try {

            topHeaderStringBuilder = new StringBuilder();
            if (currentPage > 0) {
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
                topHeaderStringBuilder.append(lineSeparator);
            }
            topHeaderStringBuilder.append(AppUtils.repeatString(" ", 60));
            topHeaderStringBuilder.append("Page " + ":" + currentPage + "/" + pageCount);
            topHeaderStringBuilder.append(lineSeparator);
            topHeaderStringBuilder.append(lineSeparator);

            topHeaderStringBuilder.append(AppUtils.repeatString(" ", 40));
            topHeaderStringBuilder.append(currentPage > 1 ? "" : "Pre-Order");
            topHeaderStringBuilder.append(lineSeparator);
            topHeaderStringBuilder.append(lineSeparator);

            String dateString = AppUtils.formatCurrentDate("dd/MM/yyyy");

            String title1 =  "Date";
            String title2 =  "Period";
            // Month part of the dd/MM/yyyy date
            String month = dateString.substring(3, 5);
            // Philippines reuses the two right-hand slots: "Date" becomes the route code and
            // "Period" becomes the salesman name. Thai keeps the date and month and shows route
            // and salesman on the address and telephone rows instead.
            if(LocationConfig.getLicenseNote().equals(AppConstants.PHILIPPINES)){
                title1 =  "Sales Route";
                dateString = RouteSettings.getRouteCode();
                title2 =  "Salesman";
                month  = SalesmanRepository.getLocalizedSalesmanName();
            }

            topHeaderStringBuilder.append(AppUtils.padString("Customer Code : ",18 , 'L'));
            topHeaderStringBuilder.append(AppUtils.padString(CustomerData.getCustomerCode(), 30, 'R'));
            topHeaderStringBuilder.append(AppUtils.repeatSpace(5));

            topHeaderStringBuilder.append(AppUtils.padString(title1 + " : ", 16, 'L'));
            topHeaderStringBuilder.append(AppUtils.padString(dateString, 10, 'R'));

            topHeaderStringBuilder.append(lineSeparator);
            topHeaderStringBuilder.append(AppUtils.padString("Customer Name : ",18 , 'L'));
            topHeaderStringBuilder.append(AppUtils.padString(CustomerData.getCustomerName(), 30, 'R'));
            topHeaderStringBuilder.append(AppUtils.repeatSpace(8));
            topHeaderStringBuilder.append(AppUtils.padString(title2 + " : ", 16, 'L'));
            topHeaderStringBuilder.append(AppUtils.padString(month, 10, 'R'));

            topHeaderStringBuilder.append(lineSeparator);
            // The address is wrapped at 27 characters and passed to indentMultiLine with 18, the
            // width of the label before it.
            String address = AppUtils.wrapText(CustomerData.getAddress1(), 27);
            String salesRoute= "";
            topHeaderStringBuilder.append(AppUtils.padString("Address: ", 18, 'L'));
            topHeaderStringBuilder.append(AppUtils.indentMultiLine(address, 18));
            topHeaderStringBuilder.append(AppUtils.repeatSpace(8));
            // Non-Thai locations still pad an empty 16-wide label and 10-wide value, which keeps
            // the row layout the same.
            if(LocationConfig.getLicenseNote().equals(AppConstants.THAI)) {
                salesRoute = "Sales Route : ";
            }

            topHeaderStringBuilder.append(AppUtils.padString(salesRoute, 16, 'L'));
            topHeaderStringBuilder.append(AppUtils.padString(LocationConfig.getLicenseNote().equals(AppConstants.THAI) ? RouteSettings.getRouteCode() : "", 10, 'R'));

            topHeaderStringBuilder.append(lineSeparator);

            topHeaderStringBuilder.append(AppUtils.padString("Telephone : ",18 , 'L'));
            topHeaderStringBuilder.append(AppUtils.padString(CustomerData.getPhone(), 30, 'R'));
            topHeaderStringBuilder.append(AppUtils.repeatSpace(5));

            String name = "";
            if(LocationConfig.getLicenseNote().equals(AppConstants.THAI)) {
                name = "Salesman : ";
            }


            topHeaderStringBuilder.append(AppUtils.padString(name, 16, 'L'));
            // Thai shows the salesman id and the localized name joined by a hyphen, padded to 10
            // characters.
            topHeaderStringBuilder.append(AppUtils.padString(LocationConfig.getLicenseNote().equals(AppConstants.THAI) ? SalesmanRepository.getSalesmanId()+ "-" +SalesmanRepository.getLocalizedSalesmanName() : "", 10, 'R'));

            topHeaderStringBuilder.append(lineSeparator);
        } catch (Exception ex) {
            FileLogger.logException("printTopHeader", ex, PreOrderPrinter.class.getSimpleName());
        }
        return topHeaderStringBuilder;
    }

    /**
     * Each call prints the column heading, then the lines from itemIndex onward. When
     * exceedsPageLimit is set, it stops after 30 lines. It also advances itemIndex and itemNumber
     * and adds to the totals, so calling it twice for one page would print and count the same
     * lines twice.
     */
    public final StringBuilder getReportDetails(ArrayList<OrderLines.OrderLine> orderLines) {
        StringBuilder detailsStringBuilder = null;
        try {
            detailsStringBuilder = new StringBuilder();

            detailsStringBuilder.append(AppUtils.repeatString("-", 84));
            detailsStringBuilder.append(lineSeparator);

            // The heading widths (3, 9, 19, 9, 10, 4, 5, 12) and the spaces between them match the
            // row widths used below, so headings sit over their values.
            detailsStringBuilder.append(AppUtils.padString("No.", 3, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(2));

            detailsStringBuilder.append(AppUtils.padString("Item Code", 9, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(1));
            detailsStringBuilder.append(AppUtils.padString("Item Description", 19, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(2));
            detailsStringBuilder.append(AppUtils.padString("Pack/Case", 9, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(2));
            detailsStringBuilder.append(AppUtils.padString("Price/Case", 10, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(2));
            detailsStringBuilder.append(AppUtils.padString("Case", 4, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(2));
            detailsStringBuilder.append(AppUtils.padString("Piece", 5, 'R'));
            detailsStringBuilder.append(AppUtils.repeatSpace(2));
            detailsStringBuilder.append(AppUtils.padString("Total Amount", 12, 'R'));
            detailsStringBuilder.append(lineSeparator);

            detailsStringBuilder.append(AppUtils.repeatString("-", 84));
            detailsStringBuilder.append(lineSeparator);

            // Continue with the lines left over from the previous page
            int no = this.itemIndex;
            for (int j = no; j < orderLines.size(); j++) {
                int line = j - no + 1;
                if(exceedsPageLimit) {
                    if (line > 30) {
                        break;
                    }
                }

                this.itemIndex++;

                OrderLines.OrderLine orderLine = orderLines.get(j);

                String itemCode = orderLine.getItemCode();
                String itemDescription = orderLine.getItemDescription();
                String packInfo = orderLine.getPackInfo();
                String packArrrays[] = packInfo.split("/");
                // The conversion factor, truncated to int. It is printed in the Pack/Case column
                // and used to derive Thai loose pieces.
                int casePackPrice = (int) UomConverter.getConversionFactor(context, orderLine.getItemCode());
                String cases = "";
                String pieces = "";
                double totals=0;
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.THAI)) {
                    cases = packArrrays[0];
                    double orderedQty = orderLine.getQuantity();
                    // Thai pack info gives only the case count, so loose pieces are derived from
                    // the quantity. For example, quantity 27 with "2" cases and a factor of 12
                    // gives 27 - 24 = 3 pieces. Case text that is not a number (empty when no unit
                    // text was set) counts as 0 cases, so the whole quantity shows as pieces.
                    pieces = String.valueOf((int) (orderedQty-(AppUtils.parseIntSafe(cases)* casePackPrice)));
                }
                else {
                    // Other locations read cases and pieces from the last two "/" segments. A
                    // one-unit line's text has no "/" (or is empty when its one unit is not listed):
                    // its quantity is in cases, with no pieces.
                    cases = packArrrays.length > 1 ? packArrrays[packArrrays.length - 2] : String.valueOf((int) orderLine.getQuantity());
                    pieces = packArrrays.length > 1 ? packArrrays[packArrrays.length - 1] : "0";
                }

                // Cases are parsed leniently, but pieces use Integer.parseInt. A pieces value that
                // is not a number throws, the exception is logged, and the lines already built are
                // returned without the rest of that page.
                totalCases = (totalCases + AppUtils.parseIntSafe(cases));
                totalPieces = (totalPieces + Integer.parseInt(pieces));

                String price = "";
                String amount = "";
                // Only lines whose free flag is 0 add to the money totals. Free lines still add to
                // the case and piece totals.
                if (orderLine.getFreeFlag() == 0) {
                    totalAmount += orderLine.getGrossValue();
                    totalDiscount += orderLine.getUnitDiscount() * orderLine.getQuantity();
                    totalTax += orderLine.getTaxAmount();
                }

                ArrayList<OrderLines.UnitOption> taxUOMs = orderLine.getUnitOptions();
                // Price per case is the second-to-last unit option's price divided by its factor,
                // times the line's gross price. For example, price 120, factor 12 and gross price
                // 12 give 120. With fewer than two options the price stays 0.
                if (taxUOMs != null && taxUOMs.size() >= 2) {
                    OrderLines.UnitOption tax = taxUOMs.get(taxUOMs.size() - 2);
                    totals = (tax.getPrice() / tax.getFactor()) * orderLine.getGrossPrice();
                }

                int freeBie = orderLine.getFreeFlag();
                // Only a flag of exactly 1 prints as free. Any other value gets a computed amount,
                // even though only 0 adds to the totals.
                if (freeBie == 1) {
                    amount = "**Free**";
                    price = "0.00";
                } else {
                    double net = orderLine.getGrossPrice() - orderLine.getUnitDiscount() - orderLine.getDiscount();
                    // The net unit price plus tax at lastTaxPercentage, times quantity, then
                    // rounded. For example, gross price 100, unit discount 5 and discount 5 give
                    // net 90; at 7% that becomes 96.3, and times 3 gives 288.9.
                    double lineAmount = AppUtils.roundValue((net + TaxCalculator.lastTaxPercentage * net / 100.0) * orderLine.getQuantity(), AppStartup.getDecimalPlaces());
                    amount = AppUtils.formatDoubleWithDots(lineAmount, true);
                    price = AppUtils.formatDoubleWithDots(AppUtils.roundValue(totals, AppStartup.getDecimalPlaces()), true);
                }

                detailsStringBuilder.append(AppUtils.padString(String.valueOf(this.itemNumber), 3, 'R'));
                detailsStringBuilder.append(AppUtils.repeatSpace(2));

                detailsStringBuilder.append(AppUtils.padString(String.valueOf(itemCode), 9, 'R'));
                detailsStringBuilder.append(AppUtils.repeatSpace(1));
                detailsStringBuilder.append(AppUtils.padString(itemDescription, 19, 'R'));
                detailsStringBuilder.append(AppUtils.repeatSpace(2));
                detailsStringBuilder.append(AppUtils.padString(String.valueOf(casePackPrice), 9, 'L'));
                detailsStringBuilder.append(AppUtils.repeatSpace(2));
                detailsStringBuilder.append(AppUtils.padString(price, 10, 'L'));
                detailsStringBuilder.append(AppUtils.repeatSpace(2));
                detailsStringBuilder.append(AppUtils.padString(cases, 4, 'L'));
                detailsStringBuilder.append(AppUtils.repeatSpace(2));
                detailsStringBuilder.append(AppUtils.padString(pieces, 5, 'L'));
                detailsStringBuilder.append(AppUtils.repeatSpace(2));
                detailsStringBuilder.append(AppUtils.padString(amount,12, 'L'));

                detailsStringBuilder.append(lineSeparator);

                this.itemNumber++;
            }

        } catch (Exception ex) {
            FileLogger.logException("getReportDetails", ex, PreOrderPrinter.class.getSimpleName());
        }

        return detailsStringBuilder;
    }

    /**
     * Counts only lines with a positive quantity. printFullReport uses this count for the page
     * count and for the switch to 30-line pages.
     */
    public final int getTotalLinesCount(ArrayList<OrderLines.OrderLine> orderLines) {
        int totalLinesCount = 0;
        try {
            for (int i = 0; i < orderLines.size(); i++) {
                OrderLines.OrderLine orderLine = orderLines.get(i);

                if(orderLine.getQuantity() > 0){
                    totalLinesCount =  totalLinesCount+1;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex, PreOrderPrinter.class.getSimpleName());
        }
        return totalLinesCount;
    }

    /**
     * For 3 pages, the loop appends headers "1/3", "2/3" and "3/3", each followed by its slice of
     * lines, and adds the footer after the third. The footer is appended only when currentPage
     * equals pageCount, which zero countable lines never reach: one page is then headed "Page
     * :1/0" and has no footer.
     */
    public final String printFullReport(ArrayList<OrderLines.OrderLine> orderLinesArrayList) {
        String fullReport = null;
        StringBuilder pageStringBuilder = null;
        try {
            pageStringBuilder = new StringBuilder();

            int totalLinesCount = getTotalLinesCount(orderLinesArrayList);
            // At 30 lines or fewer, a single details call prints everything, so no cap is set.
            if(totalLinesCount > 30) {
                exceedsPageLimit =true;
            }
            int pageCount = getPageCount(totalLinesCount);
            // The first page is always printed, even without lines
            int currentPage = 0;
            do {
                currentPage++;
                pageStringBuilder.append(printTopHeader(currentPage, pageCount));
                pageStringBuilder.append(getReportDetails(orderLinesArrayList));
                if (currentPage == pageCount) {
                    pageStringBuilder.append(getFooter());
                }
            } while (currentPage < pageCount);

        } catch (Exception ex) {
            FileLogger.logException("printFullReport", ex, PreOrderPrinter.class.getSimpleName());
        }

        if (pageStringBuilder != null) {
            fullReport = pageStringBuilder.toString();
        }
        return fullReport;
    }

    public final String printPreOrderDocumentBody(ArrayList<OrderLines.OrderLine> orderLinesArrayList) {
        String OrderDocumentBody = null;
        StringBuilder OrderDocumentBodyStringBuilder = null;
        try {
            OrderDocumentBodyStringBuilder = new StringBuilder();
            // Wraps the full report and adds three trailing blank lines.
            OrderDocumentBodyStringBuilder.append(printFullReport(orderLinesArrayList));

            OrderDocumentBodyStringBuilder.append(lineSeparator);
            OrderDocumentBodyStringBuilder.append(lineSeparator);
            OrderDocumentBodyStringBuilder.append(lineSeparator);

        } catch (Exception ex) {
            FileLogger.logException("printPreOrderDocumentBody", ex, PreOrderPrinter.class.getSimpleName());
        }
        if (OrderDocumentBodyStringBuilder != null) {
            OrderDocumentBody = OrderDocumentBodyStringBuilder.toString();
        }
        return OrderDocumentBody;
    }
}
