/*
 * Builds a printable invoice as one fixed-width text string from a list of order lines, a header
 * map and static location, customer and salesman settings, with every row ending in a carriage
 * return and line feed. generateOrderReport is the entry point: it decodes the layout flags,
 * counts the rows the body will need to size the pages, moves free items (itemType 1) after the
 * regular lines and passes the merged list to getFullReport. getFullReport writes each page as a
 * top block, a title, the document header and the item rows, and adds the summary footer and
 * signature on the last page only. The page methods share instance state. currentLine carries the
 * next row index from page to page, and getOrderDetails fills the tax summaries and the case and
 * piece totals. printDocumentHeader sets comments and balanceDue, so the items and the header must
 * be written before printSummaryFooter reads them.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnapppresales.forms.PrintTransaction;

import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.AppStartup;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

//======================================================================================
// Class that generates the printable invoice report string
//======================================================================================
public class InvoiceReport {

    /**
     * Set by generateOrderReport and passed to UomConverter when each row's quantity is split into
     * cases and pieces.
     */
    public Context context = null;
    /**
     * Every printed row ends with this carriage-return and line-feed pair, and blank padding
     * repeats it once per empty row.
     */
    public String newline = "\r\n";
    /**
     * Index into the merged order list of the next row to print; it starts at 0. getOrderDetails
     * starts from it and advances it per item, so each page resumes where the previous one
     * stopped.
     */
    public int currentLine = 0;
    /**
     * Filled from the header's Comments entry by printDocumentHeader and printed after
     * Explanation: in the footer.
     */
    public String comments = "";
    /**
     * Holds one entry per distinct tax rate, filled by getOrderDetails as rows print. While rows
     * are being written it stays index-aligned with taxRateKeys, and printSummaryFooter later
     * sorts it on its own.
     */
    public ArrayList<TaxSummary> taxSummaries;
    /**
     * The String.valueOf text of each rate already summarised, such as 6.0. A row's rate is looked
     * up here to decide whether it joins an existing summary or starts a new one.
     */
    public ArrayList<String> taxRateKeys;
    /**
     * Total due, parsed from the header's BalanceDueAmount by printDocumentHeader. The footer
     * prints it as the grand total and subtracts the summed tax from it to get the pre-tax total.
     */
    public double balanceDue = 0;
    /**
     * Number of entries in the merged order list; getOrderDetails prints up to this index.
     */
    public int totalLines;
    /**
     * Running case and piece counts shown on the footer's totals line. getOrderDetails adds each
     * printed row's split quantity to them, so they grow across pages.
     */
    public int totalPacks = 0;
    public int totalPieces = 0;

    /**
     * Layout switches decoded from LocationConfig.getFooterFormat. Characters 0 to 4 set these
     * five flags and character 6 sets gstEnabled, each true only when its character is 1.
     */
    public boolean showCompanyHeader = false;
    public boolean showCustomerInfo = false;
    public boolean showFieldLabels = false;
    public boolean showItemHeader = false;
    public boolean showSignature = false;
    /**
     * Switches on the tax-invoice wording, the zero-rate marker, the tax table and the GST total
     * lines. It also keeps the page body at 18 rows instead of 23.
     */
    public boolean gstEnabled = false;
    /**
     * Set by getPageCount from the counted rows. getFullReport numbers the pages against it and
     * prints the footer on the page whose number equals it.
     */
    public int pageCount = 1;
    /**
     * True when the counted rows exceed one page. It caps the rows per page in getOrderDetails and
     * adds trailing blank rows after each page.
     */
    public boolean paginated = false;
    /**
     * Prefix of the page marker, so page 2 of 3 prints as PAGE 2/3.
     */
    public String pageLabel = "PAGE ";
    public double netOffAmount = 0;
    /**
     * Body rows per page. generateOrderReport adds 5 when GST is off, giving 23, and
     * getOrderDetails pads each page body up to this count.
     */
    public int linesPerPage = 18;

    public ArrayList<OrderLine> orderLines = new ArrayList<>();

    /**
     * Rounds the row count up to whole pages. With 23 rows per page, 40 rows give 40 / 23 = 1 with
     * 17 left over, so 2 pages; 46 rows give exactly 2, and 0 rows give 0.
     */
    public final int getPageCount(int totalLines) {
        int pages = 0;

        try {
            pages = totalLines / linesPerPage;

            if(totalLines % linesPerPage > 0) {
                pages += 1;
            }
        }
        catch(Exception ex) {
            FileLogger.logException("getPageCount", ex, InvoiceReport.class.getSimpleName());
        }

        return pages;
    }

    /**
     * Counts the rows getOrderDetails will print: one per order line, plus one barcode row per
     * line when the licence note is the subtotal or GST value and the customer's print format is
     * 1. Ten lines with barcode rows count as 20. A null list throws inside the try, and 0 is
     * returned after logging.
     */
    public final int getTotalLinesCount(ArrayList<OrderLine> orderLines) {
        int total = 0;

        try {
            for(int i=0; i<orderLines.size(); i++) {
                OrderLine orderLine = orderLines.get(i);

                total += 1;

                // These are the conditions under which getOrderDetails appends a barcode row, so
                // pagination counts that row here as well.
                if( (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SUBTOTAL) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST))
                        && CustomerSalesInfo.getPrintFormat() == 1 ) {
                    total++;
                }
            }
        }
        catch(Exception ex) {
            FileLogger.logException("getTotalLinesCount", ex, InvoiceReport.class.getSimpleName());
        }

        return total;
    }

    //region Nested classes
    public class OrderLine {
        /**
         * Sort key used only when LocationConfig.getDayCloseHour() returns 1; the regular rows are
         * then printed in ascending sequence.
         */
        public int sequence;
        public String description;
        public String code;
        /**
         * getOrderDetails passes it to UomConverter for the case and piece columns, and multiplies
         * it by the per-unit prices and the per-unit tax.
         */
        public double quantity;
        public double unitPrice;
        public double unitTax;
        public double taxRate;
        /**
         * 0 marks a regular line and 1 a free item. Free items print last with zeroed net columns,
         * and only types 0 and 1 recompute the list-price column.
         */
        public int itemType;
        /**
         * Only its whole part reaches the total column, because getOrderDetails truncates it to an
         * int.
         */
        public double amount;
        public double basePrice;
        public String barcode;
        /**
         * Per-unit discount. It is added back to basePrice for the list-price column and
         * subtracted from unitPrice for the net price.
         */
        public double discount = 0;

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int seq) {
            sequence = seq;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        public void setUnitLabel(String label) { }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getQuantity() {
            return this.quantity;
        }

        public void setUnitPrice(double price) {
            this.unitPrice = price;
        }

        public double getUnitPrice() {
            return this.unitPrice;
        }

        public void setAmountPaid(double amtPaid) { }

        public void setUnitTax(double tax) {
            this.unitTax = tax;
        }

        public double getUnitTax() {
            return this.unitTax;
        }

        public void setLineTotal(double lineTotal) { }

        public void setTaxRate(double taxRate) {
            this.taxRate = taxRate;
        }

        public double getTaxRate() {
            return this.taxRate;
        }

        public void setLineNumber(int lineNumber) { }

        public void setItemType(int type) {
            this.itemType = type;
        }

        public int getItemType() {
            return this.itemType;
        }

        public void setRemark(String remark) { }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setTotalAmount(double amount) { }

        public double getAmount() {
            return this.amount;
        }

        public void setCostPrice(double price) { }

        /**
         * Stores into basePrice, so the value set here is what getBasePrice returns for the price
         * columns.
         */
        public void setNetPrice(double netPrice) {
            this.basePrice = netPrice;
        }

        public double getBasePrice() {
            return this.basePrice;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public double getDiscount() {
            return this.discount;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getBarcode() {
            return this.barcode;
        }
    }

    /**
     * Running totals for one tax rate: the taxable amount, the rate and the tax. Use the
     * accessors, not the fields. setTaxableAmount and getTaxAmount work on the field named
     * taxRate, while setTaxRate and getTaxRate work on the field named taxAmount, so each getter
     * returns what its paired setter stored.
     */
    public class TaxSummary {
        public double taxRate;
        public double taxTotal;

        public double taxAmount;

        public double getTaxAmount() {
            return this.taxRate;
        }

        public void setTaxableAmount(double amount) {
            this.taxRate = amount;
        }

        public double getTaxRate() {
            return this.taxAmount;
        }

        public void setTaxRate(double amount) {
            this.taxAmount = amount;
        }

        public double getTaxTotal() {
            return this.taxTotal;
        }

        public void setTaxTotal(double amount) {
            this.taxTotal = amount;
        }
    }

    /**
     * Orders summaries by ascending rate as returned by getTaxRate, so the footer lists lower
     * rates first, for example 0.0 before 6.0.
     */
    public class TaxRateComparator implements Comparator<TaxSummary> {
        @Override
        public int compare(TaxSummary first, TaxSummary second) {

            if (first.getTaxRate() > second.getTaxRate()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Integer.compare with its arguments swapped gives descending order, such as sequences 3, 2,
     * 1.
     */
    public class ItemSequenceComparator implements Comparator<OrderLine> {
        @Override
        public int compare(OrderLine first, OrderLine second) {

            return Integer.compare(second.getSequence(), first.getSequence());
        }
    }

    //endregion

    //region Public methods
    public String generateOrderReport(Context context, ArrayList<OrderLine> orderLines, Map<String, String> orderHeader, int orderType) {
        // Comes back as null only if getFullReport returns null. An exception earlier in the
        // method leaves the empty builder in place, so an empty string is returned.
        String xReport = null;
        StringBuilder orderReport = null;
        // Kept on the instance because getOrderDetails passes it to UomConverter while the rows
        // print.
        this.context = context;

        try {
            // Fresh tax lists for this report; getOrderDetails fills them and printSummaryFooter
            // reads them.
            this.taxSummaries = new ArrayList<>();
            this.taxRateKeys = new ArrayList<>();
            orderReport = new StringBuilder();

            // A missing or non-numeric NetOffAmount is read as 0.
            this.netOffAmount = AppUtils.parseDoubleSafe(orderHeader.get("NetOffAmount"));

            //print format
            String formatFlags = LocationConfig.getFooterFormat();

            // A non-empty flag string must hold at least five characters. A shorter one throws
            // here, the catch logs it and an empty string is returned. An empty string leaves
            // every flag at its current value, which is false on a new instance, and character 5
            // is never read.
            if(formatFlags.length() > 0) {
                // For example, 1101101 turns on the company header, customer info, item header and
                // signature, leaves field labels off and enables GST.
                this.showCompanyHeader = String.valueOf(formatFlags.charAt(0)).equals("1");
                this.showCustomerInfo = String.valueOf(formatFlags.charAt(1)).equals("1");
                this.showFieldLabels = String.valueOf(formatFlags.charAt(2)).equals("1");
                this.showItemHeader = String.valueOf(formatFlags.charAt(3)).equals("1");
                this.showSignature = String.valueOf(formatFlags.charAt(4)).equals("1");

                //gst
                if(formatFlags.length() > 6) {
                    this.gstEnabled = String.valueOf(formatFlags.charAt(6)).equals("1");
                }
            }

            // Rows the body will need, barcode rows included; this count decides pagination and
            // the page count below.
            int noOfLines = getTotalLinesCount(orderLines);

            // Without GST each page body holds 23 rows instead of 18.
            if(!gstEnabled) {
                linesPerPage += 5;
            }

            // Only a count above one page turns pagination on, so exactly linesPerPage rows stay
            // on one unpaginated page. For example, 30 rows with GST off exceed 23, pagination is
            // on and getPageCount gives 2 pages.
            if(noOfLines > linesPerPage) {
                paginated = true;
            }

            pageCount = getPageCount(noOfLines);

            //ensures free items are displayed last
            ArrayList<OrderLine> freeItems = new ArrayList<>();
            // Regular rows are appended to the instance list and free rows are collected
            // separately, each group keeping its input order. Any itemType other than 1 counts as
            // regular.
            for(int i=0; i<orderLines.size(); i++) {
                OrderLine tempOrorderString = orderLines.get(i);

                if (tempOrorderString.getItemType() == 1) {
                    freeItems.add(tempOrorderString);
                } else {
                    this.orderLines.add(tempOrorderString);
                }
            }

            // Sorting by sequence happens only when LocationConfig.getDayCloseHour() returns 1;
            // otherwise the regular lines keep their input order.
            if(LocationConfig.getDayCloseHour() == 1) {
                // ItemSequenceComparator sorts by descending sequence, and reversing gives
                // ascending order. This covers the regular lines held in this.orderLines. Free
                // items are appended below in their given order.
                Collections.sort(this.orderLines, new ItemSequenceComparator());
                Collections.reverse(this.orderLines);
            }

            // Free items go after the regular lines. Both branches set totalLines to the size of
            // the merged list, which is where getOrderDetails stops.
            if(freeItems.size() > 0) {
                totalLines = freeItems.size() + this.orderLines.size();
                this.orderLines.addAll(freeItems);
            }
            else {
                totalLines = this.orderLines.size();
            }

            // Pages are built from the merged instance list rather than the caller's list, which
            // is what puts free items last.
            orderReport = getFullReport(this.orderLines, orderHeader, orderType);
        }
        catch(Exception ex) {
            FileLogger.logException("generateOrderReport", ex, InvoiceReport.class.getSimpleName());
        }

        if(orderReport != null) {
            xReport = orderReport.toString();
        }

        return xReport;
    }
    //endregion

    public final String getOrderDetails(ArrayList<OrderLine> orderLines, String customerCode) {
        // Rows written on this page, barcode rows included. It decides where the page breaks and
        // how many blank rows pad the body.
        int linesPrinted = 0;
        double listPrice = 0.0f;
        double netPrice = 0;
        double amountWithoutTax = 0.0f;

        // Holds this page's rows only; printItemSection appends it after the column header.
        String lineDetails = "";

        try {
            // Starts at the shared currentLine, so a later page resumes at the first row the
            // previous page did not print.
            for (int i = currentLine; i < totalLines; i++) {
                linesPrinted++;

                // linesPrinted is raised before this test, so the break comes on the item after
                // the page is full, and that item is left for the next page. With 18 rows per page
                // and one row per item, items 1 to 18 print and the 19th breaks. With a barcode
                // row per item, nine items fill 18 rows and the tenth breaks. Without pagination
                // every row prints.
                if(paginated && linesPrinted > linesPerPage) {
                    break;
                }

                // This advances the instance field, because the local of the same name is declared
                // on the next line. Advancing the field here is what makes the next page start
                // after this row.
                currentLine++;

                OrderLine currentLine = orderLines.get(i);

                String itemCode = currentLine.getCode();
                String description = currentLine.getDescription();

                // The fraction is dropped before this value multiplies unitPrice, so 3.7 becomes
                // 3.
                int amount = (int) currentLine.getAmount();

                // UomConverter returns the quantity as text, which is split below on a slash into
                // cases and pieces.
                String uomSO = UomConverter.setAutoSOWithFlag(context, itemCode, currentLine.getQuantity(), true);

                String[] splitValues;
                int noOfCases = 0;
                int noOfPieces = 0;

                // With a slash, the first part is cases and the last part is pieces, so 2/5 gives
                // 2 cases and 5 pieces. Without one, the whole text is pieces, so 7 gives 0 cases
                // and 7 pieces. Text that is not an integer throws, and the catch returns the rows
                // built so far without the blank padding.
                if(uomSO.contains("/")) {
                    splitValues = uomSO.split("/");

                    noOfCases = Integer.parseInt(splitValues[0]);
                    noOfPieces = Integer.parseInt(splitValues[splitValues.length-1]);
                }
                else {
                    noOfPieces = Integer.parseInt(uomSO);
                }

                // These fields are added to only here and are never cleared between pages, so the
                // footer on the last page shows the whole invoice.
                this.totalPacks += noOfCases;
                this.totalPieces += noOfPieces;

                if (currentLine.getItemType() == 0 || currentLine.getItemType() == 1) {
                    // listPrice is recomputed for itemType 0 and free items (itemType 1). For
                    // other types it keeps the previous row's value, or 0 on the first row.
                    listPrice = (currentLine.getBasePrice() + currentLine.getDiscount()) * currentLine.getQuantity();
                }

                // netPrice is unitPrice less basePrice and discount, and amountWithoutTax is that
                // times the quantity. unitPrice 10, basePrice 8, discount 0.5 and quantity 4 give
                // 1.5 and 6.0.
                netPrice = (currentLine.getUnitPrice() - currentLine.getBasePrice() - currentLine.getDiscount());
                amountWithoutTax = (netPrice) * currentLine.getQuantity();

                String rowTotal = "0.00";
                String rowNetPrice = "0.00";
                String rowTotalDiscount = "0.00";
                String rowNetAmount = "0.00";

                // Uses the truncated amount, so amount 3.7 and unitPrice 10 give 30.
                double rowTotalFormat = amount * currentLine.getUnitPrice();

                // When flag523 is 2, values are formatted through formatCentsValue with commas
                // removed. Any other value rounds to AppStartup's decimal places and formats with
                // AppUtils.formatDecimal.
                if (LocationConfig.getFlag523() == 2) {
                    rowTotal = CommonMethodsV2.formatCentsValue(rowTotalFormat).replace(",","");
                    rowTotalDiscount = CommonMethodsV2.formatCentsValue(listPrice).replace(",","");
                    rowNetAmount = CommonMethodsV2.formatCentsValue(amountWithoutTax).replace(",","");
                    rowNetPrice = CommonMethodsV2.formatCentsValue(netPrice).replace(",","");
                } else {
                    rowTotal = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(rowTotalFormat, AppStartup.getDecimalPlaces())));
                    rowTotalDiscount = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(listPrice, AppStartup.getDecimalPlaces())));
                    rowNetAmount = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(amountWithoutTax, AppStartup.getDecimalPlaces())));
                    rowNetPrice = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(netPrice, AppStartup.getDecimalPlaces())));
                }

                //tax capture
                if (this.taxSummaries.size() > 0) {
                    // taxRateKeys and taxSummaries are index-aligned here, so key j names the rate
                    // of summary j. Rates are matched by their String.valueOf text, such as 6.0.
                    for (int j = 0; j < this.taxRateKeys.size(); j++) {
                        TaxSummary taxSummary = this.taxSummaries.get(j);

                        double lineTax = 0;

                        // A matching key adds this row's pre-tax amount to that rate's taxable
                        // total and its unitTax times quantity to the tax, then stops. Two 6.0
                        // rows worth 10 and 5, with tax 0.6 and 0.3, leave taxable 15 and tax 0.9.
                        if (this.taxRateKeys.get(j).equalsIgnoreCase(String.valueOf(currentLine.getTaxRate()))) {
                            taxSummary.setTaxableAmount(taxSummary.getTaxAmount() + amountWithoutTax);

                            if(currentLine.getTaxRate() > 0) {
                                lineTax = currentLine.getUnitTax() * currentLine.getQuantity();
                                taxSummary.setTaxTotal(taxSummary.getTaxTotal() + lineTax);
                            }
                            else {
                                // A rate of 0 or below keeps the group's tax total at 0.
                                taxSummary.setTaxTotal(0);
                            }

                            // Puts back the same object that was read, whose totals have already
                            // been updated.
                            this.taxSummaries.set(j, taxSummary);
                            break;
                        } else if (!this.taxRateKeys.contains(String.valueOf(currentLine.getTaxRate()))) {
                            taxSummary = new TaxSummary();
                            taxSummary.setTaxRate(currentLine.getTaxRate());
                            taxSummary.setTaxableAmount(amountWithoutTax);

                            if(currentLine.getTaxRate() > 0) {
                                lineTax = currentLine.getUnitTax() * currentLine.getQuantity();
                                taxSummary.setTaxTotal(lineTax);
                            }
                            else {
                                taxSummary.setTaxTotal(0);
                            }

                            this.taxSummaries.add(taxSummary);
                            this.taxRateKeys.add(String.valueOf(currentLine.getTaxRate()));

                            break;
                        }
                    }
                } else {
                    // The first row printed in the report starts both lists with its own rate;
                    // later rows and pages use the lookup above.
                    TaxSummary taxSummary = new TaxSummary();
                    taxSummary.setTaxRate(currentLine.getTaxRate());
                    taxSummary.setTaxableAmount(amountWithoutTax);

                    double lineTax = 0;
                    if(currentLine.getTaxRate() > 0) {
                        lineTax = currentLine.getUnitTax() * currentLine.getQuantity();
                        taxSummary.setTaxTotal(lineTax);
                    }
                    else {
                        taxSummary.setTaxTotal(0);
                    }

                    this.taxSummaries.add(taxSummary);
                    this.taxRateKeys.add(String.valueOf(currentLine.getTaxRate()));
                }

                // A formatter result such as .50 gets a leading zero and reads 0.50, and .00
                // becomes 0.00. The same is done for the other three columns below.
                if (rowTotal.equals(".00")) {
                    rowTotal = "0.00";
                } else if (rowTotal.startsWith(".")) {
                    rowTotal = "0" + rowTotal;
                }

                if (rowTotalDiscount.equals(".00")) {
                    rowTotalDiscount = "0.00";
                } else if (rowTotalDiscount.startsWith(".")) {
                    rowTotalDiscount = "0" + rowTotalDiscount;
                }

                if (rowNetAmount.equals(".00")) {
                    rowNetAmount = "0.00";
                } else if (rowNetAmount.startsWith(".")) {
                    rowNetAmount = "0" + rowNetAmount;
                }

                if (rowNetPrice.equals(".00")) {
                    rowNetPrice = "0.00";
                } else if (rowNetPrice.startsWith(".")) {
                    rowNetPrice = "0" + rowNetPrice;
                }

                //tax rate indicator
                String taxIndicator = " ";
                // Only a regular row with a zero rate on a GST invoice gets the marker, which is
                // put in front of the description within the description field.
                if(currentLine.getTaxRate() == 0 && currentLine.getItemType()==0 && gstEnabled) {
                    taxIndicator = "*";
                }

                // If each field takes its stated width, the widths 9+1+41+1 put the total column
                // at offset 52 and the later columns at 60, 64, 69, 77 and 85. These are the
                // offsets the column header in printItemSection uses.
                lineDetails += AppUtils.alignField(itemCode, 9, 'R') + AppUtils.buildSpaces(1);
                lineDetails += AppUtils.alignField(taxIndicator+description, 41, 'R') + AppUtils.buildSpaces(1);
                lineDetails += AppUtils.alignField(rowTotal, 7, 'L') + AppUtils.buildSpaces(1);
                lineDetails += AppUtils.alignField(String.valueOf(noOfCases), 3, 'L') + AppUtils.buildSpaces(1);
                lineDetails += AppUtils.alignField(String.valueOf(noOfPieces), 4, 'L') + AppUtils.buildSpaces(1);
                lineDetails += AppUtils.alignField(rowTotalDiscount, 7, 'L') + AppUtils.buildSpaces(1);

                // Free items show 0.00 in the net amount and net price columns, whatever their
                // prices.
                if (currentLine.getItemType() == 1) {
                    lineDetails += AppUtils.alignField("0.00", 7, 'L') + AppUtils.buildSpaces(1);
                    lineDetails += AppUtils.alignField("0.00", 5, 'L') + newline;
                } else {
                    lineDetails += AppUtils.alignField(rowNetAmount, 7, 'L') + AppUtils.buildSpaces(1);
                    lineDetails += AppUtils.alignField(rowNetPrice, 5, 'L') + newline;
                }

                // Each barcode row raises linesPrinted, which matches the extra row
                // getTotalLinesCount adds under the same condition.
                if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST) && CustomerSalesInfo.getPrintFormat() == 1) {
                    linesPrinted++;
                    lineDetails += AppUtils.repeatString(" ", 11) + AppUtils.alignField("BAR CODE: " + currentLine.getBarcode(), 30, 'R') + newline;
                }

                // The subtotal licence prints a differently labelled barcode row, counted the same
                // way.
                if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SUBTOTAL) && CustomerSalesInfo.getPrintFormat() == 1) {
                    linesPrinted++;
                    lineDetails += AppUtils.alignField("Barcode", 7, 'R') + AppUtils.repeatString(" ", 4) + AppUtils.alignField(currentLine.getBarcode(), 20, 'R') + newline;
                }
            }

            //fill empty lines
            if(linesPrinted < linesPerPage) {
                // Pads the body to linesPerPage rows, so 5 rows printed with 18 per page add 13
                // blank rows. A page that broke early has linesPrinted one past the limit and gets
                // no padding.
                int remainderLines = linesPerPage - linesPrinted;

                lineDetails += AppUtils.repeatString(newline, remainderLines);
            }
        }
        catch(Exception ex) {
            FileLogger.logException("getOrderDetails", ex, InvoiceReport.class.getSimpleName());
        }

        return lineDetails;
    }

    /**
     * Builds the company block for one page. It holds the location name, the address with the page
     * marker beside its first row, zip and city, phone, fax, the GST registration when it applies
     * and the trade id, and it ends with a blank row.
     */
    public final StringBuilder printCompanyHeader(int currentPage, int totalPages) {
        StringBuilder printData = null;

        try {
            printData = new StringBuilder();

            printData.append(newline);

            // An address of 51 to 100 characters is split into its first 50 characters and the
            // rest. Any other length stays whole in address1, and address2 stays null.
            String address1 = "";
            String address2 = null;

            if(LocationConfig.getAddress().length() > 50 && LocationConfig.getAddress().length() <= 100) {
                address1 = LocationConfig.getAddress().substring(0,50);
                address2 = LocationConfig.getAddress().substring(50);
            }
            else {
                address1 = LocationConfig.getAddress();
            }

            // locationCenter is half the space left over in 100 columns, and the field is that
            // much wider than the name. A 20-character name gives (100 - 20) / 2 = 40 and a field
            // width of 60.
            int locationCenter = (100 - LocationConfig.getLocationName().length()) / 2;
            printData.append(AppUtils.alignField(LocationConfig.getLocationName(), locationCenter + LocationConfig.getLocationName().length(), 'L') + newline);
            printData.append(AppUtils.alignField(" ",25,'R'));
            printData.append(AppUtils.alignField(address1, 50, 'R'));

            printData.append(AppUtils.alignField(" ", 5, 'R'));
            // Page marker, such as PAGE 1/2, on the first address row.
            printData.append(AppUtils.alignField(pageLabel + currentPage + "/" + totalPages, 11, 'R'));
            printData.append(newline);

            // The second address row is written for any address longer than 25 characters, using
            // address2 from the split above.
            if(LocationConfig.getAddress().length() > 25) {
                printData.append(AppUtils.alignField(" ",25,'R'));
                printData.append(AppUtils.alignField(address2, 50, 'R'));
                printData.append(newline);
            }

            printData.append(AppUtils.alignField(" ",25,'R'));
            printData.append(AppUtils.alignField(LocationConfig.getZipCode() + " " + LocationConfig.getCity(),25, 'R'));

            printData.append(newline);
            printData.append(AppUtils.alignField(" ",25,'R'));
            printData.append(AppUtils.alignField("TEL:",5,'R'));
            printData.append(AppUtils.alignField(LocationConfig.getPhone(),25, 'R'));

            printData.append(newline);
            printData.append(AppUtils.alignField(" ", 25, 'R'));
            printData.append(AppUtils.alignField("FAX:", 5, 'R'));
            printData.append(AppUtils.alignField(LocationConfig.getFax(), 25, 'R'));

            // The registration number prints only when the licence note equals the GST constant
            // exactly, case included, and gstEnabled is set.
            if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_GST) && gstEnabled) {
                printData.append(newline);
                printData.append(AppUtils.alignField(" ", 25, 'R'));
                printData.append(AppUtils.alignField("GST REG NO:",12,'R'));
                printData.append(AppUtils.alignField(LocationConfig.getSalesTaxNumber(),20,'R'));
            }

            printData.append(newline);
            printData.append(AppUtils.alignField(" ", 25, 'R'));
            printData.append(AppUtils.alignField("COMPANY REG NO:",15,'R'));
            printData.append(AppUtils.alignField(LocationConfig.getTradeId(),20,'R'));
            printData.append(newline);
            printData.append(newline);
        }
        catch(Exception ex) {
            // Logged under the name printTopHeader. The returned builder holds whatever was
            // appended before the failure.
            FileLogger.logException("printTopHeader", ex, InvoiceReport.class.getSimpleName());
        }

        return printData;
    }

    /**
     * Appends the last page's footer to the given builder: the tax table, the totals line, the
     * per-rate tax lines, the grand total, the delivery address and the explanation. It relies on
     * getOrderDetails having filled taxSummaries and the case and piece totals, and on
     * printDocumentHeader having set balanceDue and comments.
     */
    public final StringBuilder printSummaryFooter(StringBuilder invoiceReport) {
        double taxTotal = 0;
        String appendValue = "";
        try {
            invoiceReport.append(newline);

            // Sorting here, after every row has been summarised, puts the rates in ascending order
            // for both tax loops below. After this, taxSummaries and taxRateKeys no longer line up
            // by index.
            Collections.sort(taxSummaries, new TaxRateComparator());
            String taxLabel = "";
            String taxAmount = "";

            //summary section
            if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_GST) || LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_VAT)) {
                if(gstEnabled) {
                    // The tax table's column header appears only with GST on.
                    invoiceReport.append(AppUtils.alignField("GST Summary", 11, 'R'));
                    invoiceReport.append(AppUtils.buildSpaces(1));
                    invoiceReport.append(AppUtils.alignField("Amount (RM)", 11, 'R'));
                    invoiceReport.append(AppUtils.buildSpaces(1));
                    invoiceReport.append(AppUtils.alignField("Tax (RM)", 10, 'L'));
                    invoiceReport.append(newline);
                }

                //fill empty lines
                if (taxSummaries.size() == 0) {
                    // With no summaries, two blank rows stand in for the table.
                    invoiceReport.append(AppUtils.repeatString(newline, 2));
                }

                for (int i = 0; i < taxSummaries.size(); i++) {
                    TaxSummary taxSummary = taxSummaries.get(i);
                    // The rate's String.valueOf text, so a zero rate reads 0.0 and is shown as
                    // *0.0, the same star that marks zero-rate item rows.
                    taxLabel = String.valueOf(taxSummary.getTaxRate());

                    if (taxLabel.equalsIgnoreCase("0.0")) {
                        taxLabel = "*" + taxLabel;
                    }

                    // Summed for every rate, printed or not, but only under the GST or VAT
                    // licence. With any other licence taxTotal stays 0 and the pre-tax total
                    // equals balanceDue.
                    taxTotal += taxSummary.getTaxTotal();

                    if (LocationConfig.getFlag523() == 2) {
                        // Both branches print the group's taxable amount as gathered.
                        taxAmount = CommonMethodsV2.formatCentsValue(taxSummary.getTaxAmount());

                        // A zero tax total prints as the literal 0.00 instead of going through the
                        // formatter.
                        if (taxSummary.getTaxTotal() != 0)
                            appendValue = CommonMethodsV2.formatCentsValue(taxSummary.getTaxTotal());
                        else
                            appendValue = "0.00";
                    } else {
                        taxAmount = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(taxSummary.getTaxAmount(), AppStartup.getDecimalPlaces())));

                        if (taxSummary.getTaxTotal() != 0)
                            appendValue = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(taxSummary.getTaxTotal(), AppStartup.getDecimalPlaces())));
                        else
                            appendValue = "0.00";
                    }

                    // A table row prints only for a positive taxable amount on a GST invoice.
                    if(taxSummary.getTaxAmount() > 0 && gstEnabled) {
                        invoiceReport.append(AppUtils.alignField(taxLabel + "%", 11, 'L'));
                        invoiceReport.append(AppUtils.buildSpaces(1));
                        invoiceReport.append(AppUtils.alignField(taxAmount, 11, 'L'));
                        invoiceReport.append(AppUtils.buildSpaces(1));
                        invoiceReport.append(AppUtils.alignField(appendValue, 10, 'L'));
                        invoiceReport.append(newline);
                    }
                }
            }

            // A licence note that is none of GST, VAT or subtotal leaves this label empty.
            String summaryLabel = "";
            // The pre-tax total is the balance due less all summarised tax, rounded to
            // AppStartup's decimal places, so 106.00 due with 6.00 tax gives 100.00.
            double balDueWithoutGST = balanceDue - taxTotal;
            balDueWithoutGST = AppUtils.roundDecimal(balDueWithoutGST, AppStartup.getDecimalPlaces());

            //section to print total and gst
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_VAT)) {
                if(gstEnabled) {
                    summaryLabel = "Total Value Excluding GST";
                }
                else {
                    summaryLabel = "Total Value";
                }
            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SUBTOTAL)) {
                summaryLabel = "Sub Total";
            }

            // Formatted in the same two ways as the row amounts, chosen by flag523.
            if (LocationConfig.getFlag523() == 2)
                appendValue = CommonMethodsV2.formatCentsValue(balDueWithoutGST);
            else
                appendValue = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(balDueWithoutGST, AppStartup.getDecimalPlaces())));

            // Totals line: the label, then the case and piece sums from the item rows, then the
            // pre-tax amount.
            invoiceReport.append(AppUtils.buildSpaces(18));
            invoiceReport.append(AppUtils.alignField(summaryLabel,25,'L'));
            invoiceReport.append(AppUtils.buildSpaces(1));
            invoiceReport.append(AppUtils.alignField(String.valueOf(totalPacks), 19, 'L'));
            invoiceReport.append(AppUtils.buildSpaces(1));
            invoiceReport.append(AppUtils.alignField(String.valueOf(totalPieces), 4, 'L'));
            invoiceReport.append(AppUtils.alignField(appendValue,15,'L'));
            invoiceReport.append(newline);


            // Label for the per-rate lines, with the rate and a percent sign appended below, so a
            // 6.0 rate prints as Add GST6.0%.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_VAT)) {
                if(gstEnabled) {
                    summaryLabel = "Add GST";
                }
            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SUBTOTAL)) {
                summaryLabel = "GST Amount";
            }

            // A second pass over the sorted summaries that writes one tax line per rate.
            for (int i = 0; i < taxSummaries.size(); i++) {
                TaxSummary taxSummary = taxSummaries.get(i);
                taxLabel = String.valueOf(taxSummary.getTaxRate());

                if (LocationConfig.getFlag523() == 2) {
                    appendValue = CommonMethodsV2.formatCentsValue(taxSummary.getTaxTotal());
                }
                else {
                    appendValue = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(taxSummary.getTaxTotal(), AppStartup.getDecimalPlaces())));
                }

                // Zero-rate groups and non-GST invoices get no per-rate line.
                if (!taxLabel.equalsIgnoreCase("0.0") && gstEnabled) {
                    invoiceReport.append(AppUtils.buildSpaces(18));
                    invoiceReport.append(AppUtils.alignField(summaryLabel + taxSummary.getTaxRate() + "%", 25, 'L'));
                    invoiceReport.append(AppUtils.buildSpaces(25));
                    invoiceReport.append(AppUtils.alignField(appendValue, 14, 'L'));
                    invoiceReport.append(newline);
                }
            }

            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_VAT)) {
                if(gstEnabled) {
                    summaryLabel = "Total Value Including GST";
                }
                else {
                    summaryLabel = "";
                }
            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SUBTOTAL)) {
                // Under the subtotal licence the last line is labelled Total. This line and the
                // others below print only when gstEnabled is set.
                summaryLabel = "Total";
            }

            if (LocationConfig.getFlag523() == 2) {
                appendValue = CommonMethodsV2.formatCentsValue(balanceDue);
            }
            else {
                appendValue = String.valueOf(AppUtils.formatDecimal(AppUtils.roundValue(balanceDue, AppStartup.getDecimalPlaces())));
            }

            // The grand total line shows balanceDue itself and prints only on GST invoices.
            if(gstEnabled) {
                invoiceReport.append(AppUtils.buildSpaces(18));
                invoiceReport.append(AppUtils.alignField(summaryLabel, 25, 'L'));
                invoiceReport.append(AppUtils.buildSpaces(25));
                invoiceReport.append(AppUtils.alignField(appendValue, 16, 'L'));
                invoiceReport.append(newline);
            }

            // Under the GST licence the delivery address joins the three CustomerSalesInfo address
            // lines with spaces; otherwise it is CustomerData's first address line.
            if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST)) {
                invoiceReport.append(AppUtils.alignField("Delivery Add:", 13, 'R'));
                invoiceReport.append(AppUtils.alignField(CustomerSalesInfo.getAddress1() + " " + CustomerSalesInfo.getAddress2() + " " + CustomerSalesInfo.getAddress3(), 90, 'R'));
                invoiceReport.append(newline);
            }
            else {
                invoiceReport.append(AppUtils.alignField("Delivery Add:", 13, 'R'));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress1(), 90, 'R'));
                invoiceReport.append(newline);
            }

            invoiceReport.append(AppUtils.alignField("Explanation:", 12, 'R'));

            // Nothing follows the label when comments is null or holds the text null in any case.
            if(comments != null && !comments.equalsIgnoreCase("null")) {
                invoiceReport.append(AppUtils.alignField(comments, 25, 'R'));
            }

            invoiceReport.append(newline);
        }
        catch(Exception ex) {
            FileLogger.logException("printFooter", ex, InvoiceReport.class.getSimpleName());
        }

        return invoiceReport;
    }

    /**
     * Writes the three-row column header, or ten blank rows when the header is off, then this
     * page's item rows from getOrderDetails. Only orderLines and the CustomerID entry are passed
     * on.
     */
    public final StringBuilder printItemSection(StringBuilder invoiceReport, Map<String, String> orderHeader, int orderType, int totalLines, ArrayList<OrderLine> orderLines) {
        try {
            if(showItemHeader) {
                invoiceReport.append(newline);

                //column header (row 1)
                invoiceReport.append(AppUtils.repeatSpace(2));
                // If each field takes its stated width, the offsets 2+6+1+11+30+2 bring List to
                // column 52. Rows 2 and 3 start with 52 spaces so that Price and the currency sit
                // under it, and Total and Unit line up at 77 and 85 in the same way.
                invoiceReport.append(AppUtils.alignField("Code", 6, 'R'));
                invoiceReport.append(AppUtils.repeatSpace(1));
                invoiceReport.append(AppUtils.repeatSpace(11));
                invoiceReport.append(AppUtils.alignField("Product Description", 30, 'R'));

                invoiceReport.append(AppUtils.repeatSpace(2));
                invoiceReport.append(AppUtils.alignField("List", 7, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));

                invoiceReport.append(AppUtils.alignField("QTY", 6, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));

                invoiceReport.append(AppUtils.repeatString(" ", 10));
                invoiceReport.append(AppUtils.alignField("Total", 7, 'L'));

                invoiceReport.append(AppUtils.repeatSpace(1));
                invoiceReport.append(AppUtils.alignField("Unit", 5, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));
                invoiceReport.append(newline);

                //row 2
                invoiceReport.append(AppUtils.repeatSpace(52));
                invoiceReport.append(AppUtils.alignField("Price", 7, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));

                invoiceReport.append(AppUtils.repeatString(" ", 17));
                invoiceReport.append(AppUtils.alignField("Price", 7, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));

                invoiceReport.append(AppUtils.alignField("Price", 5, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));
                invoiceReport.append(newline);

                //row 3
                invoiceReport.append(AppUtils.repeatSpace(52));
                invoiceReport.append(AppUtils.alignField(LocationConfig.getCurrencyCode(), 7, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));
                // Row 3 splits the quantity area into CS at 60 and Unit at 64, matching the case
                // and piece fields of the item rows, with Disc at 69.
                invoiceReport.append(AppUtils.alignField("CS", 3, 'L'));

                invoiceReport.append(AppUtils.buildSpaces(1));
                invoiceReport.append(AppUtils.alignField("Unit", 4, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));

                invoiceReport.append(AppUtils.alignField("Disc", 7, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));
                invoiceReport.append(AppUtils.alignField(LocationConfig.getCurrencyCode(), 7, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));
                invoiceReport.append(AppUtils.alignField(LocationConfig.getCurrencyCode(), 5, 'L'));
                invoiceReport.append(AppUtils.repeatSpace(1));

                invoiceReport.append(newline);
            }
            else {
                // Ten blank rows take the header's place when it is off.
                invoiceReport.append(AppUtils.repeatString(newline, 10));
            }

            //order items
            invoiceReport.append(getOrderDetails(orderLines, orderHeader.get("CustomerID")));
        }
        catch(Exception ex) {
            FileLogger.logException("printItemSection", ex, InvoiceReport.class.getSimpleName());
        }

        return invoiceReport;
    }

    /**
     * Builds every page in order. Each page gets a top block, the title, the document header and
     * the item section. The footer and signature follow only on the page whose number equals
     * pageCount, by which time every row has been summarised.
     */
    public final StringBuilder getFullReport(ArrayList<OrderLine> orderLines, Map<String, String> orderHeader, int orderType) {
        StringBuilder invoiceReport  = null;

        try {
            invoiceReport = new StringBuilder();
            int totalPages = pageCount;
            int currentPage = 1;

            // A do-while, so at least one page is built even when pageCount is 0.
            do {
                StringBuilder templateReport;

                // With the company header off, blank rows and a page marker such as PAGE 1/2 take
                // its place.
                if(showCompanyHeader) {
                    templateReport = printCompanyHeader(currentPage, totalPages);
                }
                else {
                    templateReport = new StringBuilder();
                    templateReport.append(newline);
                    templateReport.append(newline);
                    templateReport.append(AppUtils.alignField(" ",55,'R'));
                    templateReport.append(AppUtils.alignField(pageLabel + currentPage + "/" + totalPages, 25, 'R'));
                    templateReport.append(newline);

                    templateReport.append(AppUtils.repeatString(newline, 5));
                }

                //invoice
                printInvoiceTitle(templateReport);

                //header
                printDocumentHeader(templateReport, orderHeader, orderType, orderLines.size(), orderLines);

                //body
                printItemSection(templateReport, orderHeader, orderType, orderLines.size(), orderLines);

                // The document header is written on every page before this point, so comments and
                // balanceDue are set by the time the footer reads them.
                if(currentPage == totalPages) {
                    //summary
                    printSummaryFooter(templateReport);

                    if(showSignature) {
                        //footer
                        printSignature(templateReport);
                    }
                }

                // Paginated output adds 23 blank rows after each page with GST on, and 18 without.
                if(paginated) {
                    templateReport.append((gstEnabled) ? AppUtils.repeatString(newline, 23) : AppUtils.repeatString(newline, 18));
                }

                invoiceReport.append(templateReport);

                currentPage++;
            } while(currentPage <= totalPages);
        }
        catch(Exception ex) {
            FileLogger.logException("getFullReport", ex, InvoiceReport.class.getSimpleName());
        }

        return invoiceReport;
    }

    /**
     * Writes the title row. Under the GST or VAT licence it shows TAX INVOICE with GST on and
     * INVOICE with GST off, after a 60-wide blank field; any other licence shows INVOICE after a
     * 32-wide one. A REPRINT row follows whenever PrintTransaction.activeInstances is above zero.
     */
    public StringBuilder printInvoiceTitle(StringBuilder docHeader) {

        docHeader.append(newline);

        if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_GST) ||
                LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_VAT)) {
            if(gstEnabled) {
                docHeader.append(AppUtils.alignField(" ", 60, 'R'));
                docHeader.append(AppUtils.alignField("TAX INVOICE", 11, 'R'));
            }
            else {
                docHeader.append(AppUtils.alignField(" ", 60, 'R'));
                docHeader.append(AppUtils.alignField("INVOICE", 11, 'R'));
            }
        }
        else {
            docHeader.append(AppUtils.alignField(" ", 32, 'R'));
            docHeader.append(AppUtils.alignField("INVOICE", 10, 'R'));
        }

        docHeader.append(newline);

        if(PrintTransaction.activeInstances > 0) {
            docHeader.append(AppUtils.alignField(" ", 32, 'R'));
            docHeader.append(AppUtils.alignField("REPRINT", 10, 'R'));
            docHeader.append(newline);
        }

        return docHeader;
    }

    /**
     * Writes eight rows in two blocks. The left block holds the customer code, name, three address
     * lines, city and zip, and phone. The right block holds the payment type, invoice number,
     * order number, date, alternate account, terms, PO number and salesman. Labels switched off
     * are replaced by the same number of spaces, so the values stay in place. It also stores
     * comments and balanceDue for the footer.
     */
    public final StringBuilder printDocumentHeader(StringBuilder invoiceReport, Map<String, String> orderHeader, int orderType, int totalLines, ArrayList<OrderLine> orderLines) {

        try {
            invoiceReport.append(newline);

            String fieldText;
            String orderDate = "";
            String poNumber = "";
            String invoicePrefix = orderHeader.get("DocumentPrefix");
            String invoiceNumber = "";

            // Read on every page; the footer prints it under Explanation.
            comments = orderHeader.get("Comments");

            poNumber = orderHeader.get("PONumber");

            // The document number is used as an int, and the padded invoice number below is built
            // from it.
            int billNo = AppUtils.parseIntSafe(orderHeader.get("DocumentNumber"));
            invoiceNumber = String.valueOf(billNo);

            // A missing or non-numeric balance is read as 0, so the header rows below still print.
            balanceDue = AppUtils.parseDoubleSafe(orderHeader.get("BalanceDueAmount"));
            // The date text comes from AppUtils.formatCurrentDate with the pattern dd/MM/yyyy, not
            // from orderHeader.
            orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy");

            // A missing PO number, or the text null in any case, prints as blank.
            if(poNumber == null) {
                poNumber = "";
            }
            else if(poNumber.equalsIgnoreCase("null")) {
                poNumber = "";
            }

            fieldText = "";

            // Sales mode 0 prints CASH and 1 prints CREDIT; any other mode leaves the payment type
            // blank.
            if (CustomerData.getSalesMode() == 0) {
                fieldText = "CASH";
            } else if (CustomerData.getSalesMode() == 1) {
                fieldText = "CREDIT";
            }

            //payment type
            if(showCustomerInfo) {
                // The 14-wide label, the 45-wide value and 3 spaces reach column 62, where the
                // right block's 16-wide label and 18-wide value begin.
                invoiceReport.append(AppUtils.alignField("CUSTOMER NO. :", 14, 'R'));
                invoiceReport.append(AppUtils.alignField(CustomerData.getCustomerCode(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                // showFieldLabels picks the right-block label or 16 spaces; the value is printed
                // the same way in both cases.
                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("PAYMENT TYPE   :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(fieldText, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(fieldText, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                // Same row without the label, where 14 spaces keep the customer code in its
                // column.
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getCustomerCode(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("PAYMENT TYPE   :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(fieldText, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(fieldText, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            //invoice number
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GST) || LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_VAT)) {
                // Tax Invoice No.: is used only for GST or VAT invoices with GST on.
                if(gstEnabled) {
                    fieldText = "Tax Invoice No.:";
                }
                else {
                    fieldText = "Invoice No.:";
                }
            } else {
                fieldText = "Invoice No.    :";
            }

            String invNo = String.valueOf(invoiceNumber);
            int noOfCharsInInvoiceNumber = invNo.length();
            String routeCode = RouteSettings.getRouteCode();

            // A four-character route code is cut to its last two characters, so 0412 becomes 12;
            // other lengths are used whole.
            if(routeCode.length() == 4) {
                routeCode = routeCode.substring(routeCode.length() - 2);
            }

            //ensure invoice number length is maintained at 9 characters
            if(noOfCharsInInvoiceNumber < 9) {
                // Left-pads with zeros to nine digits, so bill 123 needs six zeros and gives
                // 000000123. A number of nine or more digits is used as it is.
                int numberOfPrefixChars = 9 - noOfCharsInInvoiceNumber;

                String prefix = "";

                for(int i=0; i<numberOfPrefixChars; i++) {
                    prefix += "0";
                }

                invNo = prefix + billNo;
            }

            if(showCustomerInfo) {
                invoiceReport.append(AppUtils.alignField("CUSTOMER NAME:", 14, 'R'));
                invoiceReport.append(AppUtils.alignField(CustomerData.getCustomerName(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField(fieldText, 16, 'R'));
                    // Printed as I, then the route code, then the padded number, so route 12 and
                    // bill 123 give I12000000123.
                    invoiceReport.append(AppUtils.alignField("I" + routeCode + invNo, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField("I" + routeCode + invNo, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getCustomerName(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField(fieldText, 16, 'R'));
                    invoiceReport.append(AppUtils.alignField("I" + routeCode + invNo, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField("I" + routeCode + invNo, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            //order number
            fieldText = "ORDER NO.      :";

            // The order-number value is a blank field in every branch.
            if(showCustomerInfo) {
                invoiceReport.append(AppUtils.alignField("ADDRESS      :", 14, 'R'));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress1(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    if(orderType == FlagHolder.defaultMode) {
                        invoiceReport.append(AppUtils.alignField(fieldText, 16, 'R'));
                        invoiceReport.append(AppUtils.alignField(" ", 18, 'R'));
                        invoiceReport.append(newline);
                    }
                    else if (orderType == 2) {
                        invoiceReport.append(AppUtils.alignField(fieldText, 16, 'R'));
                        invoiceReport.append(AppUtils.alignField(" ", 18, 'R'));
                        invoiceReport.append(newline);
                    }
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(" ", 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress1(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    if(orderType == FlagHolder.defaultMode) {
                        invoiceReport.append(AppUtils.alignField(fieldText, 16, 'R'));
                        invoiceReport.append(AppUtils.alignField(" ", 18, 'R'));
                        invoiceReport.append(newline);
                    }
                    else if (orderType == 2) {
                        invoiceReport.append(AppUtils.alignField(fieldText, 16, 'R'));
                        invoiceReport.append(AppUtils.alignField(" ", 18, 'R'));
                        invoiceReport.append(newline);
                    }
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(" ", 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            //date
            if(showCustomerInfo) {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress2(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("DATE           :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(orderDate, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(orderDate, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress2(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("DATE           :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(orderDate, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(orderDate, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            if(showCustomerInfo) {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress3(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("ALT.CUSTOMER NO:", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(CustomerSalesInfo.getAccountNumber(), 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(CustomerSalesInfo.getAccountNumber(), 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getAddress3(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("ALT.CUSTOMER NO:", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(CustomerSalesInfo.getAccountNumber(), 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(CustomerSalesInfo.getAccountNumber(), 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            //terms
            String creditTerms = "";

            // Credit customers show their invoice days as terms, for example 30 DAYS; other sales
            // modes leave the terms blank.
            if (CustomerData.getSalesMode() == 1) { //customer credit terms
                creditTerms = CreditControl.getDaysOfInvoices() + " DAYS";
            }

            if(showCustomerInfo) {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                // City at 19, a space and zip at 25 fill the same 45 columns as the other
                // left-block values.
                invoiceReport.append(AppUtils.alignField(CustomerData.getCity(), 19, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 1));
                invoiceReport.append(AppUtils.alignField(CustomerData.getZip(), 25, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("TERM           :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(creditTerms, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(creditTerms, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField(CustomerData.getCity(), 19, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 1));
                invoiceReport.append(AppUtils.alignField(CustomerData.getZip(), 25, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("TERM           :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(creditTerms, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(creditTerms, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            //po
            if(showCustomerInfo) {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                // The left value is TEL: joined to the phone number inside the 45-wide field.
                invoiceReport.append(AppUtils.alignField("TEL:" + CustomerData.getPhone(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("PO NUMBER      :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(poNumber, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(poNumber, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 14));
                invoiceReport.append(AppUtils.alignField("TEL:" + CustomerData.getPhone(), 45, 'R'));
                invoiceReport.append(AppUtils.repeatString(" ", 3));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("PO NUMBER      :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(poNumber, 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(poNumber, 18, 'R'));
                    invoiceReport.append(newline);
                }
            }

            //salesman
            if(showCustomerInfo) {
                // The salesman row has no left-block value, so 62 spaces bring it to the right
                // block's column.
                invoiceReport.append(AppUtils.repeatString(" ", 62));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("SALESMAN       :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(SalesmanRepository.getSalesmanId(), 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(SalesmanRepository.getSalesmanId(), 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
            else {
                invoiceReport.append(AppUtils.repeatString(" ", 62));

                if (showFieldLabels) {
                    invoiceReport.append(AppUtils.alignField("SALESMAN       :", 16, 'R'));
                    invoiceReport.append(AppUtils.alignField(SalesmanRepository.getSalesmanId(), 18, 'R'));
                    invoiceReport.append(newline);
                } else {
                    invoiceReport.append(AppUtils.repeatString(" ", 16));
                    invoiceReport.append(AppUtils.alignField(SalesmanRepository.getSalesmanId(), 18, 'R'));
                    invoiceReport.append(newline);
                }
            }
        }
        catch(Exception ex) {
            // Logged under the name printTopHeader, the same name printCompanyHeader uses.
            FileLogger.logException("printTopHeader", ex, InvoiceReport.class.getSimpleName());
        }

        return invoiceReport;
    }

    /**
     * Appends a blank row and the two signature lines under the footer. getFullReport calls it
     * only on the last page and only when showSignature is set.
     */
    public final StringBuilder printSignature(StringBuilder invoiceReport) {

        try {
            invoiceReport.append(newline);

            invoiceReport.append(AppUtils.alignField("CUSTOMER CHOP & SIGN", 24, 'R'));
            invoiceReport.append(newline);

            invoiceReport.append(AppUtils.alignField("RECEIVED THE GOODS IN GOOD CONDITION", 36, 'R'));
            invoiceReport.append(newline);
        }
        catch(Exception ex) {
            FileLogger.logException("printFooter", ex, InvoiceReport.class.getSimpleName());
        }

        return invoiceReport;
    }
}
