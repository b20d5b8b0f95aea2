/*
 * Builds a plain-text, fixed-column invoice printout from a list of order summary items, split
 * into pages of at most 20 items. buildReport resets the per-report state, reads print options
 * from the location's footer format and works out the page count. It then hands off to
 * buildAllPages, which puts together each page from a header (compact, full distributor block or
 * blank lines), the customer section and the item section, and adds the totals footer and optional
 * signature lines on the last page only. Item rows come from buildItemLines, which resumes at the
 * shared lineIndex so that consecutive pages print consecutive slices, and which adds to the
 * totals that buildFooter prints. Each builder catches and logs its own exceptions and returns
 * whatever text it had built.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2.SummaryItem;

import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static app.util.AppUtils.alignText;
import static app.util.AppUtils.buildSpaces;
import static app.util.AppUtils.formatCurrentDate;
import static app.util.AppUtils.repeatSpace;
import static app.util.AppUtils.repeatString;

/**
 * All fields are public and change while a report is built; buildReport resets the paging and
 * total fields, but the print option flags keep their previous values unless a non-empty footer
 * format replaces them.
 */
public class InvoiceReportBuilder2 {

    public String poNumber = "";
    public String explanation = "";
    public boolean showDistributor = false ;
    public boolean showCustomerDetails = false ;
    public boolean showDates = false ;
    public boolean showFullHeader = false ;
    public boolean showSignature = false ;
    public boolean compactHeader = false ;
    public boolean showGstNo = false ;
    /**
     * Passed on to UomConverter and DbCommon lookups when item rows are built.
     */
    public Context context = null;
    /**
     * Kept as a double because it comes from a division; buildAllPages truncates it to an int loop
     * bound.
     */
    public double pageCount =1;
    /**
     * Used for every line break, so the output always has CRLF line endings.
     */
    public String newline = "\r\n";
    /**
     * When true, buildItemLines stops after 20 items per page and buildAllPages appends 22 blank
     * lines after each page; set by buildReport for more than 20 items and by buildItemLines for
     * more than 15.
     */
    public boolean longReport =false;
    /**
     * Sorted by buildItemLines with LineComparator after each batch of rows.
     */
    public ArrayList<ReportLine>lines;
    /**
     * Index of the next item to print; buildItemLines advances it, so each page's call continues
     * where the previous page stopped.
     */
    public int lineIndex = 0;
    /**
     * Sum of the case counts (the part before the slash in the converted quantity); the footer
     * prints it under the cases column.
     */
    public int totalQuantity = 0 ;
    /**
     * Sum of the unit counts (the last slash-separated part, or the whole value when there is no
     * slash); the footer prints it under the units column.
     */
    public int totalCases = 0 ;


    /**
     * Entry point for a report. It must run before the section builders, because it clears
     * lineIndex and the totals that buildItemLines advances; without that, a second report would
     * start after the last printed item and add onto the old totals.
     */
    public String buildReport(Context context, ArrayList<SummaryItem> orderSummaryList,
                              String poNumber, String explanation) {
        ArrayList<SummaryItem> orderList = new ArrayList<>();
        StringBuilder repData = null;
        try {
            this.context = context;
            lines = new ArrayList<>();
            // These are reset on every call because pages read and update them as they are built.
            pageCount = 1; longReport = false; lineIndex = totalQuantity = totalCases = 0;
            orderList = new ArrayList<>();
            repData = new StringBuilder();

            this.poNumber = poNumber;
            this.explanation = explanation;

            // each position of the format string switches one print option on ("1") or off
            String footerFormat= LocationConfig.getFooterFormat();
            if (footerFormat.length()>0){
                showDistributor = String.valueOf(footerFormat.charAt(0)).equals("1");
                showCustomerDetails =String.valueOf(footerFormat.charAt(1)).equals("1");
                showDates = String.valueOf(footerFormat.charAt(2)).equals("1");
                showFullHeader =String.valueOf(footerFormat.charAt(3)).equals("1");
                showSignature = String.valueOf(footerFormat.charAt(4)).equals("1");
                compactHeader =String.valueOf(footerFormat.charAt(5)).equals("1");
                if(footerFormat.length()>6){
                    showGstNo =String.valueOf(footerFormat.charAt(6)).equals("1");
                }
            }

            if (orderSummaryList.size() > 20) {
                longReport = true;
                // Pages are 20 items each, e.g. 45 items give 45 / 20.0 = 2.25 before rounding up to
                // zero decimals. With 20 or fewer items pageCount stays at the 1 set above.
                pageCount = orderSummaryList.size() / 20.0;
                // roundDecimalUp gives text, which is parsed back; 45 items give 2.25, which
                // becomes "3" and then 3.0. If the text is empty, pageCount becomes 0 and
                // buildAllPages produces no pages.
                pageCount = Double.parseDouble(AppUtils.roundDecimalUp(pageCount, 0).length()>0?AppUtils.roundDecimalUp(pageCount, 0) :"0");
            }

            // Every page and its content are built in this one call, after the options and
            // pageCount above are set.
            repData =  buildAllPages(orderSummaryList);

        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, InvoiceReportBuilder2.class.getSimpleName());
        }

        // Normally the built text; an exception in the option parsing above still returns the
        // empty string, since repData already exists.
        return repData != null ? repData.toString() : null;
    }

    /**
     * Prints the distributor block in a right-hand column: each line is a 59-wide blank field
     * followed by a 39-wide value field.
     */
    public final StringBuilder buildTopHeader()  {
        StringBuilder sb = null;
        try {

            String address =LocationConfig.getLocationName();
            // The address is wrapped at 38 so each piece fits the 39-wide column; only the first
            // three wrapped lines are printed, and empty pieces are skipped.
            String[] splitAddress = AppUtils.wrapText(address, 38).split("\\r?\\n");
            sb = new StringBuilder();

            sb.append(AppUtils.alignText(" ", 59, 'R'));
            sb.append(AppUtils.alignText("DISTRIBUTED BY", 39, 'R'));
            sb.append(newline);
            if (splitAddress.length > 0 && splitAddress[0] != null && splitAddress[0].length()>0) {
                sb.append(AppUtils.alignText(" ", 59, 'R'));
                sb.append(AppUtils.alignText(splitAddress[0], 39, 'R'));
                sb.append(newline);
            }
            if (splitAddress.length > 1 && splitAddress[1] != null&& splitAddress[1].length()>0) {
                sb.append(AppUtils.alignText(" ", 59, 'R'));
                sb.append(AppUtils.alignText(splitAddress[1], 39, 'R'));
                sb.append(newline);
            }
            if (splitAddress.length > 2 && splitAddress[2] != null&& splitAddress[2].length()>0) {
                sb.append(AppUtils.alignText(" ", 59, 'R'));
                sb.append(AppUtils.alignText(splitAddress[2], 39, 'R'));
                sb.append(newline);
            }
            // A zip code takes precedence and is printed in the right column with four extra
            // width; with no zip the city is printed at the left margin in a 20-wide field; with
            // neither only a line break is added.
            sb.append(LocationConfig.getZipCode() != null ?
                    AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText(LocationConfig.getZipCode(), LocationConfig.getZipCode().length() + 4, 'R') + newline :
                    LocationConfig.getCity() != null ? AppUtils.alignText(LocationConfig.getCity(), 20, 'R') + newline : newline);

            // The TEL and FAX labels print even when the value is null, so these lines appear
            // whether or not the values are set.
            sb.append(LocationConfig.getPhone() != null ?
                    AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("TEL:" + LocationConfig.getPhone(), 39, 'R')
                            + newline : AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("TEL:", 39, 'R')
                            + newline);

            sb.append(LocationConfig.getFax() != null ?
                    AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("FAX:" + LocationConfig.getFax(), 39, 'R')
                            + newline :
                    AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("FAX:", 39, 'R') + newline);
            // The GST line appears only when the seventh character of the footer format is "1".
            if(showGstNo){
                sb.append(LocationConfig.getSalesTaxNumber() != null ?
                        AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("GST REG NO:" + LocationConfig.getSalesTaxNumber(), 39, 'R')
                                + newline : AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("GST REG NO:", 39, 'R') + newline);
            }
            sb.append(LocationConfig.getTradeId() != null ?
                    AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("COMPANY REG NO:" + LocationConfig.getTradeId(), 39, 'R')
                            + newline : AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("COMPANY REG NO:", 39, 'R') + newline);

            // A blank line separates this block from the customer section that follows.
            sb.append(newline);

        } catch (Exception e) {
            FileLogger.logException("printTopHeader", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }


    /**
     * Appends to the page builder passed in and returns that same builder; buildAllPages calls it
     * on the last page only, once all pages' totals are accumulated.
     */
    public final StringBuilder buildFooter(StringBuilder sb) {
        try {
            sb.append(repeatString(newline, 4));
            sb.append(repeatString(" ", 59));
            // The widths 59 + 10 + 1 give 70, the same as an item row's prefix
            // (9+1+10+2+40+3+3+2), so totalQuantity lines up under the cases column and
            // totalCases, at 70+4+1 = 75, under the units column.
            sb.append(alignText("TOTAL:", 10, 'R'));
            sb.append(buildSpaces(1));
            sb.append(alignText(String.valueOf(totalQuantity), 4, 'L'));
            sb.append(buildSpaces(1));
            sb.append(alignText(String.valueOf(totalCases), 4, 'L'));
            sb.append(newline);

            sb.append(repeatString(newline, 4));
            // The delivery address comes from CustomerSalesInfo, while the customer section takes
            // its address lines from CustomerData.
            sb.append(alignText("DELIVERY ADDRESS:"+ CustomerSalesInfo.getAddress1() + " " + CustomerSalesInfo.getAddress2() + " " + CustomerSalesInfo.getAddress3(), 90, 'R'));
            sb.append(newline);
            sb.append(alignText("EXPLANATION:", 12 ,'R'));
            sb.append(newline);
            // Skipped both for null and for the literal text "null", so an unset value stored as
            // that text does not print.
            if(explanation!=null && !explanation.equalsIgnoreCase("null")){
                sb.append(alignText(explanation,25,'R'));
            }
            sb.append(repeatString(newline, 2));
        } catch (Exception e) {
            FileLogger.logException("printFooter", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }



    /**
     * Writes the column headings when the full-header option is on, otherwise ten blank lines,
     * then the rows from buildItemLines; it appends to and returns the given builder.
     */
    public final StringBuilder buildItemSection(StringBuilder sb, int orderListSize,
                                          ArrayList<SummaryItem> orderSummaryList) {
        try {
           if(showFullHeader){
                sb.append(newline);
                sb.append(repeatString(" ", 65));
                // This first heading line only holds the upper halves of the UNIT/CS and QTY
                // labels; the second line below completes them.
                sb.append(alignText("UNIT", 4 ,'R'));
                sb.append(repeatSpace(5));
                sb.append(alignText("QTY", 3 ,'R'));
                sb.append(newline);

                sb.append(alignText("CODE", 9 ,'R'));
                sb.append(repeatSpace(1));
                sb.append(alignText("ITEM CODE", 10 , 'R'));
                sb.append(repeatSpace(2));
                sb.append(alignText("PRODUCT DESCRIPTION", 40 , 'R'));
                sb.append(repeatSpace(3));
                sb.append(alignText("/CS",3,'R'));
                sb.append(repeatSpace(4));
                sb.append(alignText("CS",2,'L'));
                sb.append(repeatSpace(2));
                sb.append(alignText("UNIT",4,'L'));
                sb.append(repeatSpace(1));
                sb.append(alignText("REMARKS",7,'R'));
                sb.append(newline);

                sb.append(newline);


            }else{
                sb.append(repeatString(newline,10));
            }

            // buildItemLines reads and advances lineIndex, so calling this once per page prints
            // the next slice of items each time.
            sb.append(buildItemLines(orderSummaryList));

        } catch (Exception e) {
            FileLogger.logException("printItemSection", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Builds the pages one after another into one builder; every page repeats the header and
     * customer section, and only the last page gets the footer.
     */
    public final StringBuilder buildAllPages(ArrayList<SummaryItem> orderSummaryList){
        StringBuilder sb = null;
        try {
            sb = new StringBuilder();

            // pageCount is already whole after rounding up, so truncating here loses nothing, e.g.
            // 3.0 becomes 3 pages.
            int totalPages = (int)pageCount;
            for (int p_no=0;p_no<totalPages;p_no++){
                StringBuilder sbp = new StringBuilder();
                sbp.append(newline);
                sbp.append(alignText(" ", 87, 'R'));
                // Page label, e.g. "PAGE 2/3" on the second of three pages.
                sbp.append(alignText("PAGE "+(p_no+1)+"/"+totalPages, 25, 'R'));

                sbp.append(newline);
                // The compact header takes precedence; without it, an unset distributor option
                // leaves ten blank lines instead of the top header.
                if(compactHeader){
                    sbp.append(buildCompactHeader());
                } else if(!showDistributor){
                    sbp.append(repeatString(newline,10));
                } else {
                    sbp.append(buildTopHeader());
                }
                // While any PrintTransaction instance is active, a line made of the word and the
                // page total (e.g. "Reprint3") is added.
                if(PrintTransaction.activeInstances>0) {
                    sbp.append(alignText(" ", 78, 'R'));
                    sbp.append(alignText("Reprint"+totalPages, 25, 'R'));
                    sbp.append(newline);
                }


                sbp.append(newline);
                buildCustomerSection(sbp, orderSummaryList.size(), orderSummaryList);
                // Each call prints the next up to 20 items, because buildItemLines resumes at
                // lineIndex.
                buildItemSection(sbp, orderSummaryList.size(), orderSummaryList);
                // The footer goes on the last page only, so its totals include the items from
                // every page.
                if(p_no == totalPages-1){
                    buildFooter(sbp);
                    if(showSignature){
                        buildSignatureFooter(sbp);
                    }
                }

                // longReport may have been switched on by buildItemLines during this same page, so
                // the gap can appear even on a single-page report.
                if(longReport){
                    sbp.append(repeatString(newline,22));
                }
                sb.append(sbp);
            }


        } catch (Exception e) {
            FileLogger.logException("getFullReport", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Returns the item rows for one page as text, starting at lineIndex and adding each row's case
     * and unit counts to the totals.
     */
    public String buildItemLines(ArrayList<SummaryItem> orderSummaryList) {
        String itemDetailsPrint = "";
        try {
            StringBuilder sb = null;
            // More than 15 items switches on the 20-per-page cap and the 22-line gap after each
            // page, even when buildReport found no more than 20 items and kept a single page.
            if(orderSummaryList.size()>15){
                longReport=true;
            }
            String itemDetails = "";
            int printcount = 0;
            // printcount is raised before the check, so the 21st pass stops the loop before
            // lineIndex moves; 45 items print as indexes 0-19, 20-39 and 40-44 over three pages.
            for (int i = lineIndex; i < orderSummaryList.size(); i++) {
                printcount++;
                if(longReport && printcount>20){
                    break;
                }
                lineIndex++;
                sb = new StringBuilder();

                SummaryItem orderData = orderSummaryList.get(i);

                String itemNo = orderData.getItemCode();
                String itemDesc = orderData.getItemDesc();
                String casePrice = String.valueOf((int) orderData.getRawPrice());

                // The converted quantity is either "cases/units" or a plain unit count.
                itemDetails = UomConverter.setAutoSOWithFlag(context, itemNo, orderData.getAchievedQty(),true);
                String autoSO = itemDetails;

                int cases = 0;
                int units = 0;
                // "3/4" gives 3 cases and 4 units, and "7" gives 0 cases and 7 units; the last
                // segment is always taken as units. A non-numeric part throws, the catch logs it
                // and the rows built so far are returned, with lineIndex already past that item.
                if (autoSO.contains("/")) {
                    String[] auto = autoSO.split("/");
                    cases = Integer.parseInt(auto[0]);
                    units = Integer.parseInt(auto[auto.length - 1]);
                } else {
                    units = Integer.parseInt(autoSO);
                }
                totalQuantity += cases;
                totalCases += units;
                // Looks up the customer's own code for this item using the bill-to customer and
                // the item's price summary.
                String customerItemCode = DbCommon.getCustomerItemCode(context, CustomerData.getBillToCustomer(),orderData.getPriceSummary());

                sb.append(alignText(itemNo, 9, 'R'));
                sb.append(buildSpaces(1));
                sb.append(alignText(customerItemCode, 10, 'R'));
                sb.append(buildSpaces(2));
                sb.append(alignText(itemDesc, 40, 'R'));
                sb.append(buildSpaces(3));
                // The price was cast to int when it was read, so 12.9 prints as "12" in a 3-wide
                // field.
                sb.append(alignText(casePrice,3,'L'));
                sb.append(buildSpaces(2));
                sb.append(alignText(String.valueOf(cases), 4, 'L'));
                sb.append(buildSpaces(1));
                sb.append(alignText(String.valueOf(units), 4, 'L'));
                sb.append(buildSpaces(1));
                // Line type 1 prints "FREE"; other types get seven spaces, so every row has the
                // same width.
                if(orderData.getLineType()==1){
                    sb.append(alignText("FREE", 7, 'L'));
                    sb.append(newline);
                }else{
                    sb.append(repeatString(" ", 7));
                    sb.append(newline);
                }
                itemDetailsPrint +=sb.toString();
            }
            // Sorts the shared lines list in ascending sortKey order.
            Collections.sort(lines, new LineComparator());

            // Short pages are padded to 13 rows, e.g. 5 items add 8 blank lines; a page cut at 20
            // items leaves printcount at 21, so it gets no padding.
            if(printcount<13){
                itemDetailsPrint +=(repeatString(newline,13-printcount));
            }
        } catch (Exception e) {
            FileLogger.logException("getOrderDetails", e, InvoiceReportBuilder2.class.getSimpleName());
        }

        return itemDetailsPrint;

    }

    /**
     * Prints a fixed company and address block on the left and, when showDistributor is on, the
     * location's details beside it and in the right-hand column below.
     */
    public final StringBuilder buildCompactHeader(){
        StringBuilder sb = null;
        try {
            sb = new StringBuilder();


            String company = "SAMPLE COMPANY LTD (0000-X)";

            String address =LocationConfig.getAddress();
            // The location address is wrapped at 34 and only its first two pieces are placed
            // beside the fixed address lines.
            String[] splitAddress = AppUtils.wrapText(address, 34).split("\\r?\\n");
            // With the distributor shown, the company field is 38 wide followed by the label;
            // without it, only the company line is printed.
            if(showDistributor){
                sb.append(AppUtils.alignText(" ", 16, 'R'));
                sb.append(AppUtils.alignText(company, 38, 'R'));
                sb.append(AppUtils.alignText(" ", 4, 'R'));
                sb.append(AppUtils.alignText("DISTRIBUTED BY", 15, 'R'));
                sb.append(newline);
            } else{
                sb.append(AppUtils.alignText(" ", 16, 'R'));
                sb.append(AppUtils.alignText(company, 37, 'R'));
                sb.append(newline);
            }


            if(showDistributor){
                sb.append(AppUtils.alignText(" ", 24, 'R'));
                sb.append(AppUtils.alignText("LEVEL 1, SAMPLE TOWER", 22, 'R'));
                sb.append(AppUtils.alignText(" ", 13, 'R'));
                sb.append(AppUtils.alignText(LocationConfig.getLocationName(), 39, 'R'));
                sb.append(newline);
            } else{
                sb.append(AppUtils.alignText(" ", 24, 'R'));
                sb.append(AppUtils.alignText("LEVEL 1, SAMPLE TOWER", 22, 'R'));
                sb.append(newline);
            }

            if(showDistributor){
                sb.append(AppUtils.alignText(" ", 26, 'R'));
                sb.append(AppUtils.alignText("1 EXAMPLE ROAD,", 18, 'R'));
                if(splitAddress.length>0 ){
                    if(splitAddress[0] !=null && splitAddress[0].length()>0){
                        sb.append(AppUtils.alignText(" ", 14, 'R'));
                        sb.append(AppUtils.alignText(splitAddress[0], 35, 'R'));
                        sb.append(newline);
                    }
                }else{
                    sb.append(AppUtils.alignText(" ", 11, 'R'));
                    sb.append(newline);

                }
            } else{
                sb.append(AppUtils.alignText(" ", 26, 'R'));
                sb.append(AppUtils.alignText("1 EXAMPLE ROAD,", 18, 'R'));
                sb.append(newline);
            }

            if(showDistributor){
                sb.append(AppUtils.alignText(" ", 26, 'R'));
                sb.append(AppUtils.alignText("00000 SAMPLE CITY.", 19, 'R'));
                if(splitAddress.length>1){
                    if(splitAddress[1] !=null&& splitAddress[1].length()>0){
                        sb.append(AppUtils.alignText(" ", 14, 'R'));
                        sb.append(AppUtils.alignText(splitAddress[1], 35, 'R'));
                        sb.append(newline);
                    }
                }else{
                    sb.append(AppUtils.alignText(" ", 11, 'R'));
                    sb.append(newline);

                }
            } else{
                sb.append(AppUtils.alignText(" ", 26, 'R'));
                sb.append(AppUtils.alignText("00000 SAMPLE CITY.", 19, 'R'));
                sb.append(newline);
            }

            // With the distributor shown, the zip code (width = length + 4) and, if present, the
            // city follow the fixed phone text on the same line.
            if(showDistributor){
                sb.append(AppUtils.alignText(" ", 28, 'R'));
                sb.append(AppUtils.alignText("TEL: 00-00000000", 16, 'R'));
                if(LocationConfig.getZipCode()!=null){
                    sb.append(AppUtils.alignText(" ", 14, 'R'));
                    sb.append(AppUtils.alignText(LocationConfig.getZipCode(), LocationConfig.getZipCode().length()+4, 'R'));
                    if(LocationConfig.getCity()!=null){
                        sb.append(AppUtils.alignText(LocationConfig.getCity(), 20, 'R'));
                        sb.append(newline);
                    } else{
                        sb.append(newline);
                    }
                }
            } else{
                sb.append(AppUtils.alignText(" ", 28, 'R'));
                sb.append(AppUtils.alignText("TEL: 00-00000000", 16, 'R'));
                sb.append(newline);
            }

            // The phone, fax, GST and trade-id lines use the same 59 + 39 layout as buildTopHeader
            // and appear only when the distributor is shown.
            if(showDistributor){
                sb.append(LocationConfig.getPhone() != null ?
                        AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("TEL:" + LocationConfig.getPhone(), 39, 'R')
                                + newline : AppUtils.alignText(" ", 59, 'R')+
                                AppUtils.alignText("TEL:", 39, 'R')
                                + newline);
            }

            if(showDistributor){
                sb.append(LocationConfig.getFax() != null ?
                        AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("FAX:" + LocationConfig.getFax(), 39, 'R')
                                + newline :
                        AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("FAX:", 39, 'R') + newline);
            }
            if(showDistributor && showGstNo){
                sb.append(LocationConfig.getSalesTaxNumber() != null ?
                        AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("GST REG NO:" + LocationConfig.getSalesTaxNumber(), 39, 'R')
                                + newline : AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("GST REG NO:", 39, 'R') + newline);
            }

            if(showDistributor){
                sb.append(LocationConfig.getTradeId() != null ?
                        AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("COMPANY REG NO:" + LocationConfig.getTradeId(), 39, 'R')
                                + newline : AppUtils.alignText(" ", 59, 'R')+AppUtils.alignText("COMPANY REG NO:", 39, 'R') + newline);
            }
            sb.append(newline);

        } catch (Exception e) {
            FileLogger.logException("printTopHeader", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }


    /**
     * Adds the customer acknowledgement lines under the footer when the signature option is on; it
     * appends to and returns the given builder.
     */
    public StringBuilder buildSignatureFooter(StringBuilder sb){
        try {
            sb.append(alignText("CUSTOMER CHOP & SIGN",24,'R'));
            sb.append(newline);

            sb.append(alignText("RECEIVED THE GOODS IN GOOD CONDITION",36,'R'));
            sb.append(newline);

        } catch (Exception e) {
            FileLogger.logException("printFooter", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Left column: a 14-wide label, a 47-wide value and one space, 62 characters in all, matching
     * the 62-wide indent of the first two rows. Right column: a 16-wide label and an 18-wide
     * value.
     */
    public final StringBuilder buildCustomerSection(StringBuilder sb, int orderListSize
            , ArrayList<SummaryItem> orderSummaryList) {


        try {
            final String currentDate = formatCurrentDate("dd/MM/yyyy");
            // Sales mode 0 prints CASH, 1 prints CREDIT, and any other value leaves the field
            // empty.
            final String paymentType = CustomerData.getSalesMode() == 0 ? "CASH" :
                    CustomerData.getSalesMode() == 1 ? "CREDIT" : "";

            String routeCode = RouteSettings.getRouteCode();
            // Keeps only the last two characters, e.g. "R105" becomes "05"; shorter codes are used
            // as they are.
            if (routeCode.length() > 2) {
                routeCode = routeCode.substring(routeCode.length() - 2, routeCode.length());
            }
            String invoiceNo = String.valueOf(RtDocumentDb.getDeliveryNoteNumber());

            // Left-pads with zeros to seven digits, e.g. 1234 becomes "0001234"; longer numbers
            // are not cut.
            if (invoiceNo.length() < 7) {
                invoiceNo = repeatString("0", (7 - invoiceNo.length())) + invoiceNo;

            }
            // A reference code "KL", route "05" and number "0001234" give "KLA050001234"; with no
            // reference code the result starts at "A".
            String despatchNo = LocationConfig.getReferenceCode()!= null ?LocationConfig.getReferenceCode()+"A"+ routeCode + invoiceNo :
            "A"+ routeCode + invoiceNo;


            sb.append(alignText(" ", 62, 'R')+alignText("PAYMENT TYPE:",16, 'L')+alignText(paymentType,18,'R'));
            sb.append(newline);
            sb.append(alignText(" ", 62, 'R')+alignText("DESPATCH NO:",16, 'L')+alignText(despatchNo,18,'R'));
            sb.append(newline);


            // With customer details off, the label is replaced by 14 spaces, so the value stays in
            // the same column.
            sb.append(showCustomerDetails?
                    alignText("CUSTOMER NAME:",14, 'L')+alignText(CustomerData.getCustomerName(), 47, 'R') + repeatString(" ", 1):
                    repeatString(" ", 14) + alignText(CustomerData.getCustomerName(), 47, 'R') + repeatString(" ", 1));
            // The date-option flag controls only the right-column labels; the values below them
            // print either way.
            if(showDates){
                sb.append(alignText("DESPATCH DATE:", 16, 'L')+alignText(currentDate, 18, 'R'));
                sb.append(newline);
            }  else{
                sb.append(repeatString(" ", 16) + alignText(currentDate, 18, 'R'));
                sb.append(newline);
            }


            sb.append(showCustomerDetails?
                    alignText("ADDRESS:",14, 'L')+alignText(CustomerData.getAddress1(), 47, 'R') + repeatString(" ", 1):
                    repeatString(" ", 14) + alignText(CustomerData.getAddress1(), 47, 'R') + repeatString(" ", 1));
            if(showDates){
                // The order number field always prints empty.
                sb.append(alignText("ORDER NO:", 16, 'L')+alignText("", 18, 'R'));
                sb.append(newline);
            }  else{
                sb.append(repeatString(" ", 16) + alignText("", 18, 'R'));
                sb.append(newline);
            }


            sb.append(showCustomerDetails?repeatString(" ", 14) + alignText(CustomerData.getAddress2(), 47, 'R') + repeatString(" ", 1):
                    repeatString(" ", 14) + alignText(CustomerData.getAddress2(), 47, 'R') + repeatString(" ", 1));

            if(showDates){
                sb.append(alignText("ACCOUNT NO:", 16, 'L')+alignText(CustomerSalesInfo.getAccountNumber(), 18, 'R'));
                sb.append(newline);
            }  else{
                sb.append(repeatString(" ", 16) + alignText(CustomerSalesInfo.getAccountNumber(), 18, 'R'));
                sb.append(newline);
            }

            sb.append(showCustomerDetails?repeatString(" ", 14) + alignText(CustomerData.getAddress3(), 46, 'R') + repeatString(" ", 1):
                    repeatString(" ", 14) + alignText(CustomerData.getAddress3(), 47, 'R') + repeatString(" ", 1));

            if(showDates){
                sb.append(alignText("TERM:", 16, 'L')+alignText("TRANSFER ORDER", 18, 'R'));
                sb.append(newline);
            }  else{
                sb.append(repeatString(" ", 16) + alignText("TRANSFER ORDER", 18, 'R'));
                sb.append(newline);
            }



            // Without customer details, the zip (9 wide) and the city (15 wide) share this line.
            sb.append(showCustomerDetails?repeatString(" ", 14) + alignText(CustomerData.getZip(), 47, 'R') + repeatString(" ", 1):
                    repeatString(" ", 14) + alignText(CustomerData.getZip(), 9, 'R')+ repeatString(" ", 1)+alignText(CustomerData.getCity(), 15, 'R')+ repeatString(" ",3));

            if(showDates){
                sb.append(alignText("PO NUMBER:", 16, 'L')+alignText(poNumber, 18, 'R'));
                sb.append(newline);
            }  else{
                sb.append(repeatString(" ", 16) + alignText(poNumber, 18, 'R'));
                sb.append(newline);
            }

            sb.append(showCustomerDetails?
                    alignText("TEL:",14, 'L')+alignText(CustomerData.getPhone(), 47, 'R') + repeatString(" ", 1):
                    repeatString(" ", 14) + alignText("TEL:" + CustomerData.getPhone(), 25, 'R')+ repeatString(" ", 1));
            if(showDates){
                sb.append(alignText("SALESMAN:", 16, 'L')+alignText(SalesmanRepository.getSalesmanId(), 18, 'R'));
                sb.append(newline);
            }  else{
                sb.append(repeatString(" ", 16) + alignText(SalesmanRepository.getSalesmanId(), 18, 'R'));
                sb.append(newline);
            }

        } catch (Exception e) {
            FileLogger.logException("printTopHeader", e, InvoiceReportBuilder2.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Holds the sort key that LineComparator orders the lines list by.
     */
    public class ReportLine {
        public double sortKey;

        public double getSortKey() {
            return sortKey;
        }

    }
    /**
     * Orders lines by ascending sortKey; Double.compare puts NaN after every other value and -0.0
     * before 0.0.
     */
    public class LineComparator implements Comparator<ReportLine> {
        @Override
        public int compare(ReportLine o1, ReportLine o2) {
            return Double.compare(o1.getSortKey(), o2.getSortKey());
        }
    }
}
