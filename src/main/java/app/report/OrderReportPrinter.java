package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a human-readable order/invoice report.
 * The report is composed of a header (customer details), an order
 * body (line items, promotion totals, comments) and a footer (signature
 * lines).
 */
public class OrderReportPrinter {

    public Context context = null;
    public String documentPrefix;
    public int documentNumber;
    public double netTotal = 0;
    public double vatAmount;
    public double grossTotal = 0;
    /**
     * Every builder ends its lines with this field. formatItemRow still splits descriptions on a
     * literal \r\n, so changing this field does not change how descriptions are split.
     */
    public String newline = "\r\n";
    public String visitKey;
    public String routeKey;
    public boolean firstCopy = true;
    public String comments = null; // can contain multiple comments or null
    /**
     * Totals and the free-item list build up in instance fields and are never reset in this class,
     * so each report needs a fresh instance. A second buildItemRows call adds to the earlier
     * totals and prints the earlier free items again.
     */
    public double promotionTotal = 0;
    public ArrayList<OrderItem> freeItems = new ArrayList<OrderItem>();

    /**
     * Builds the complete printable report (two copies, each with a title
     * followed by header, body and footer) for the given order line items.
     *
     * @param context   Android context used for database look-ups
     * @param orderList line items of the order being printed
     * @param info      order header information keyed by field name
     * @return the formatted report text
     */
    public String buildReport(Context context, ArrayList<OrderItem> orderList, Map<String, String> info) {

        StringBuilder printBuffer = null;

        try {
            this.context = context;

            // The header must be built before the details. appendOrderHeader sets documentPrefix,
            // documentNumber, visitKey, routeKey, comments and netTotal, and buildItemRows reads
            // all of them. The body is built once and appended unchanged to both copies.
            StringBuilder bodySection = new StringBuilder();
            printBuffer = new StringBuilder();

            //order header information
            this.appendOrderHeader(bodySection, info, orderList.size(), orderList);

            //order details
            this.appendOrderDetails(bodySection, orderList, info);

            //footer info
            this.appendFooter(bodySection);

            // two copies: the first is titled Original, the second Copy
            for (int i = 0; i <= 1; i++) {

                // The title is chosen by the firstCopy flag inside buildPrintHeader, not by i. The
                // first call in a report gives Original and every later call gives Copy.
                StringBuilder bufferHd = i == 0 ? this.buildPrintHeader() : this.buildPrintHeader();
                printBuffer.append(bufferHd);
                printBuffer.append(bodySection);// Add report body to buffer
            }
            firstCopy = true;

        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, OrderReportPrinter.class.getSimpleName());
        }

        // An exception after the buffer exists is logged, and whatever text was appended so far is
        // returned. Null comes back only if the buffer was never created.
        return printBuffer != null ? printBuffer.toString() : null;
    }

    /**
     * Formats one line item as a fixed-width row, wrapping long descriptions
     * over multiple lines.
     */
    public final String formatItemRow(String sku, String description, String qty, String value) {

        // The total row width is 10 + 1 + 25 + 1 + 8 + 1 + 7 = 53 characters, matching the column
        // headings in buildItemRows. A null description throws and returns an empty string.
        String printBuffer = "";

        try {

            //split description to lines
            String[] descriptionArray = description.split("\r\n");

            // Each description line becomes its own row. Only the first row carries the SKU,
            // quantity and value, and continuation rows end right after the description. Only a
            // literal \r\n splits lines here, so a bare \n stays inside one row. An empty
            // description still yields one row.
            for (int i = 0; i < descriptionArray.length; i++) {

                String detailsLine = "";

                //sku
                detailsLine = detailsLine + AppUtils.padString(i == 0 ? sku : "", 10, 'R') +
                        AppUtils.buildSpaces(1);

                //description
                detailsLine = detailsLine + AppUtils.padString(descriptionArray[i], 25, 'R') +
                        AppUtils.repeatSpace(1) +
                        (i == 0 ? "" : this.newline); // delay the newline if the description is multiline

                //qty and value are only printed on the first line
                if (i == 0) {
                    detailsLine = detailsLine + AppUtils.padString(qty, 8, 'R') +
                            AppUtils.buildSpaces(1) +
                            AppUtils.padString(value, 7, 'L') +
                            this.newline;// Add line to buffer
                }

                printBuffer = printBuffer + detailsLine;
            }
        } catch (Exception e) {
            FileLogger.logException("getMultiLine", e, OrderReportPrinter.class.getSimpleName());
        }

        return printBuffer;
    }

    /**
     * Builds the tabular item section: column headings, one row per order
     * line (free items are collected separately and printed at the end),
     * promotion rows, comments and the summary/totals block.
     * Returns null when the VAT rate lookup fails.
     */
    public final String buildItemRows(ArrayList<OrderItem> orderList, String customerID) {
        String printBuffer = "";
        double headerVatRate;

        try {
            //get vat rate
            TaxCalculator taxCalculator = new TaxCalculator(this.context);
            headerVatRate = taxCalculator.getCascadeHeaderTax(CustomerData.getCustomerId());
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReportPrinter.class.getSimpleName());
            // A failed rate lookup returns null before any column heading is built.
            // appendOrderDetails appends nothing in that case.
            return null;
        }

        try {
            //generate item column description
            printBuffer = AppUtils.padString("SKU", 10, 'R') + AppUtils.repeatSpace(1) +
                    AppUtils.padString("Description", 25, 'R') + AppUtils.repeatSpace(1) +
                    AppUtils.padString("QTY", 8, 'R') + AppUtils.repeatSpace(1) +
                    AppUtils.padString("Value", 7, 'L') + this.newline;//get item trn details print header

            //append - lines
            printBuffer = printBuffer + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(1) +
                    AppUtils.repeatString("-", 25) + AppUtils.repeatSpace(1) +
                    AppUtils.repeatString("-", 8) + AppUtils.repeatSpace(1) +
                    AppUtils.repeatString("-", 7) +
                    this.newline; //get item trn details print header

            //generate order items details
            double rowPrice = 0;
            String sku = "", packSize = "", description = "";
            double qtyValue = 0;
            double itemTotal = 0;
            double itemDiscountTotal = 0;
            double vatRate = 0;

            for (int i = 0; i < orderList.size(); i++) {

                //values
                OrderItem orderItem = orderList.get(i);
                sku = orderItem.getSku();
                packSize = orderItem.getPackSize();
                qtyValue = orderItem.getQuantity();
                itemTotal = orderItem.getUnitPrice() * qtyValue;
                description = AppUtils.wrapText(orderItem.getDescription(), 25);

                // With the licence note, a two-part pack size gets a zero middle part, e.g. 12/500
                // becomes 12/0/500. Sizes with one part or three or more parts are left unchanged.
                if (LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_VALUE)) {
                    //insert a zero middle part into two-part pack sizes
                    if (packSize.contains("/")) {
                        String[] packSizeArray = packSize.split("/");

                        if (packSizeArray.length == 2)
                            packSize = packSizeArray[0] + "/0/" + packSizeArray[1];
                    }
                }

                //calculate row price
                if (LocationConfig.getPrinterLines() == 1) {
                    // The row price is the selling price grossed up by VAT, e.g. 100 at 15% gives
                    // 115. With a single printer line, every row uses the header rate. Otherwise
                    // each item uses its own rate.
                    rowPrice = orderItem.getSellingPrice() + ((orderItem.getSellingPrice() * headerVatRate) / 100);
                    vatRate = headerVatRate;

                } else {
                    // vatRate keeps the rate of the last item in the loop, free items included.
                    // The summary VAT line and VAT amount below use that rate.
                    vatRate = orderItem.getVatRate();
                    rowPrice = orderItem.getSellingPrice() + ((orderItem.getSellingPrice() * vatRate) / 100);
                }

                // itemDiscountTotal adds unitPrice × quantity for every item, free ones too, since
                // this runs before the free-item skip. With the licence note, the gross total adds
                // (cost − unit) × qty; otherwise it adds cost × qty. For cost 10, unit 2 and qty
                // 3, that is 24 versus 30.
                itemDiscountTotal = itemDiscountTotal + itemTotal;

                //calc gross total
                grossTotal = LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_VALUE) ?
                        grossTotal + ((orderItem.getCostPrice() - orderItem.getUnitPrice()) * orderItem.getQuantity()) :
                        grossTotal + (orderItem.getCostPrice() * orderItem.getQuantity());

                //check free flag status
                if (orderItem.getFreeFlag() == 1) { //add free item to free list

                    // Free items have already been counted in both totals above. They print only
                    // after all priced rows.
                    freeItems.add(orderItem);
                    continue;
                } else {
                    // The pack size goes into the QTY column; the numeric quantity is not printed.
                    // Commas are removed so a grouped value such as 1,234.50 fits the 7-wide
                    // column as 1234.50.
                    printBuffer = printBuffer + this.formatItemRow(
                            sku,
                            description,
                            packSize,
                            AppUtils.formatNumber(AppUtils.roundValue(rowPrice, AppStartup.getDecimalPlaces()),
                                    new Locale(LocationConfig.getMapDataUrl()))
                                    .replace(",", ""));
                }
            }

            //process free items
            String message = "";

            for (int i = 0; i < freeItems.size(); i++) {

                OrderItem orderItem = freeItems.get(i);
                sku = orderItem.getSku();
                packSize = orderItem.getPackSize();
                description = AppUtils.wrapText(orderItem.getDescription(), 25);
                if (orderItem.getFreeFlag() == 1) {
                    message = "Free";
                }

                printBuffer = printBuffer + this.formatItemRow(
                        sku,
                        description,
                        packSize,
                        message);
            }
            //add end line
            printBuffer = printBuffer + this.newline;

            ArrayList<HashMap<String, String>> queryData = DbCommon.getPromotionDetails(context, routeKey, visitKey, documentPrefix, documentNumber);

            if (queryData.size() > 0) {
                for (int i = 0; i < queryData.size(); i++) {

                    // Promotion descriptions are cut to at most 15 characters. A row missing
                    // either key throws, and everything from that point to the end of the section
                    // is lost.
                    String promoDesc = (queryData.get(i)).get("PromotionDescription").substring(0, Math.min((queryData.get(i)).get("PromotionDescription").length(), 15));
                    double promoAmount = AppUtils.parseDoubleSafe((queryData.get(i)).get("PromotionAmount"));

                    //add to print buffer
                    printBuffer = printBuffer + AppUtils.padString(promoDesc, 25, 'R') +
                            AppUtils.buildSpaces(20) +
                            AppUtils.padString("-" + AppUtils.formatNumber(promoAmount, new Locale(LocationConfig.getMapDataUrl())).replace(",", ""), 7, 'R') +
                            this.newline;

                    //promotion total
                    promotionTotal = promotionTotal + promoAmount;
                }
            }

            //comments section
            if (comments != null && comments.length() > 0 && !comments.equalsIgnoreCase("null")) {

                // Comment lines are split on \n and each is wrapped to 50 characters. A comment
                // holding the literal text null is treated as absent.
                String[] commentArray = AppUtils.splitString(this.comments, "\n");

                for (int i = 0, len = commentArray.length; i < len; i++) {

                    printBuffer = printBuffer + AppUtils.wrapText(commentArray[i], 50) + this.newline;
                }
            }

            printBuffer = printBuffer + AppUtils.repeatString("-", 55);
            printBuffer = printBuffer + this.newline;

            grossTotal = AppUtils.roundValue(grossTotal, AppStartup.getDecimalPlaces());
            vatAmount = AppUtils.roundValue(vatAmount, AppStartup.getDecimalPlaces());

            printBuffer = printBuffer + AppUtils.repeatString(" ", 18) +
                    AppUtils.padString("Sales Summary", 15, 'R') +
                    this.newline;

            //gross total
            printBuffer = printBuffer + AppUtils.padString("Gross Total(R)", 25, 'R') +
                    AppUtils.repeatString(" ", 4) +
                    AppUtils.padString(AppUtils.formatNumber(
                            grossTotal, new Locale(LocationConfig.getMapDataUrl()))
                            .replace(",", ""), 10, 'L') +
                    this.newline;

            // With the licence note, VAT is charged on the gross total less promotions. For gross
            // 200, promotions 20 and a 15% rate, the discounted gross is 180.00 and VAT is 27.00.
            if (LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_VALUE)) {
                //gross total after promotions
                double discountedGross = grossTotal - promotionTotal;
                vatAmount = ((discountedGross) * vatRate) / 100;

                discountedGross = AppUtils.roundValue(discountedGross, AppStartup.getDecimalPlaces());
                vatAmount = AppUtils.roundValue(vatAmount, AppStartup.getDecimalPlaces());

                printBuffer = printBuffer + AppUtils.padString("Gross Total after ", 25, 'R') +
                        this.newline;

                printBuffer = printBuffer + AppUtils.padString("header discount:", 25, 'R') +
                        AppUtils.repeatString(" ", 4)
                        + AppUtils.padString(AppUtils.formatNumber(discountedGross,
                        new Locale(LocationConfig.getMapDataUrl())).replace(",", ""), 10, 'L') +
                        this.newline;


                //vat rate
                String vatDescription = "VAT@" + vatRate + "%";
                // Zero VAT prints the fixed text 0.00, whatever the configured number of decimal
                // places.
                String total = vatAmount == 0 ? "0.00" : AppUtils.formatNumber(vatAmount,
                        new Locale(LocationConfig.getMapDataUrl())).replace(",", "");

                printBuffer = printBuffer + AppUtils.padString(vatDescription, 25, 'R') +
                        AppUtils.repeatString(" ", 4) +
                        AppUtils.padString(total, 10, 'L') +
                        this.newline;

            } else {

                // Without the licence note, the discount line is itemDiscountTotal plus
                // promotions, and VAT is charged on the gross total less that sum. For gross 300,
                // item total 250, promotions 10 and 15%, the discount is 260 and VAT is 6.00.
                double discountTotal = itemDiscountTotal + promotionTotal;
                vatAmount = ((grossTotal - discountTotal) * vatRate) / 100;

                discountTotal = AppUtils.roundValue(discountTotal, AppStartup.getDecimalPlaces());
                vatAmount = AppUtils.roundValue(vatAmount, AppStartup.getDecimalPlaces());

                printBuffer = printBuffer + AppUtils.padString("Discount(R):", 25, 'R') +
                        AppUtils.repeatString(" ", 4) +
                        AppUtils.padString("-" + AppUtils.formatNumber(discountTotal,
                                new Locale(LocationConfig.getMapDataUrl())), 10, 'L') +
                        this.newline;

                //vat rate
                String vatDescription = "VAT@" + vatRate + "%";

                String total = vatAmount == 0 ? "0.00" : AppUtils.formatNumber(vatAmount,
                        new Locale(LocationConfig.getMapDataUrl())).replace(",", "");

                printBuffer = printBuffer + AppUtils.padString(vatDescription, 25, 'R') +
                        AppUtils.repeatString(" ", 4) +
                        AppUtils.padString(total, 10, 'L') +
                        this.newline;
            }

            //net total
            netTotal = AppUtils.roundValue(netTotal, AppStartup.getDecimalPlaces());

            // The net total is the BalanceDueAmount read in the header, rounded. It is not derived
            // from the rows, promotions or VAT shown above.
            printBuffer = printBuffer + AppUtils.padString("Net Total(R)", 25, 'R') +
                    AppUtils.repeatString(" ", 4) +
                    AppUtils.padString(AppUtils.formatNumber(netTotal,
                            new Locale(LocationConfig.getMapDataUrl())).replace(",", ""), 10, 'L') +
                    this.newline;

            //lines at end of price section
            printBuffer = printBuffer + AppUtils.repeatString("-", 55) +
                    this.newline;

        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReportPrinter.class.getSimpleName());
        }

        return printBuffer;
    }

    /**
     * Returns the report title block (with the original/copy tag) shown at
     * the top of the printed report.
     */
    public StringBuilder buildPrintHeader() {

        StringBuilder printBuffer = null;

        try {

            // The title block is a leading blank line, the title padded to 55, then two line
            // breaks.
            printBuffer = new StringBuilder();

            //add first line
            printBuffer.append(newline);

            //add title row; the first call prints the Original, later calls the Copy
            String title;
            // Checking and clearing the flag in one step makes only the first header of a report
            // say Original. buildReport sets the flag back after both copies, so a second report
            // on the same instance starts with Original again.
            if (firstCopy) {
                title = "Delivery Note/Invoice" + "(Original)";
                firstCopy = false;
            } else {
                title = "Delivery Note/Invoice" + "(Copy)";
            }

            printBuffer.append(AppUtils.padString(title, 55, 'R'));

            //add 2 lines
            printBuffer.append(newline);
            printBuffer.append(newline);

        } catch (Exception e) {
            FileLogger.logException("getPrintHeader", e, OrderReportPrinter.class.getSimpleName());
        }

        return printBuffer;
    }

    /**
     * Appends the signature block (receipt date/name/signature lines)
     * to the end of the report.
     */
    public final StringBuilder appendFooter(StringBuilder printBuffer) {

        try {

            printBuffer.append(newline);

            // Each signature line is 15 + 28 + 12 = 55 characters wide, the same as the separator
            // rules.
            printBuffer.append(AppUtils.padString("Received On: ", 15, 'R'));
            printBuffer.append(AppUtils.repeatString("_", 28));
            printBuffer.append(AppUtils.padString("(Date)", 12, 'R'));
            printBuffer.append(newline);
            printBuffer.append(newline);

            printBuffer.append(AppUtils.padString("Received By: ", 15, 'R'));
            printBuffer.append(AppUtils.repeatString("_", 28));
            printBuffer.append(AppUtils.padString("(Name)", 12, 'R'));
            printBuffer.append(newline);
            printBuffer.append(newline);

            printBuffer.append(AppUtils.padString("Received By: ", 15, 'R'));
            printBuffer.append(AppUtils.repeatString("_", 28));
            printBuffer.append(AppUtils.padString("(Signature)", 12, 'R'));
            printBuffer.append(newline);
            printBuffer.append(newline);

        } catch (Exception e) {
            FileLogger.logException("generateFootersDetails", e, OrderReportPrinter.class.getSimpleName());
        }

        return printBuffer;
    }


    /**
     * Appends the order item details to the report buffer.
     */
    public final StringBuilder appendOrderDetails(StringBuilder printBuffer, ArrayList<OrderItem> orderList, Map<String, String> orderDetails) {

        try {

            //order item information
            String itemRows = this.buildItemRows(orderList, orderDetails.get("CustomerID"));
            if (itemRows != null) {
                printBuffer.append(itemRows);
            }

        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReportPrinter.class.getSimpleName());
        }

        return printBuffer;
    }

    /**
     * Appends the document header (company address, customer details
     * and document numbers) to the report buffer.
     */
    public final StringBuilder appendOrderHeader(StringBuilder printBuffer, Map<String, String> orderDetails, int orderTypeFlag, ArrayList<OrderItem> orderList) {

        try {
            String tinNumber = "";
            String address1 = "", address2 = "", address3 = "", city = "", state = "";

            //print document prefix and number
            documentPrefix = orderDetails.get("DocumentPrefix");
            comments = orderDetails.get("Comments");
            // Like the document number, a missing or non-numeric BalanceDueAmount is read as 0,
            // so the header goes on and sets visitKey and routeKey, which the promotion lookup in
            // buildItemRows depends on.
            documentNumber = AppUtils.parseIntSafe(orderDetails.get("DocumentNumber"));

            //get other details
            netTotal = AppUtils.parseDoubleSafe(orderDetails.get("BalanceDueAmount"));
            AppUtils.formatCurrentDate("dd-MMM-yy hh:mm aa");
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");

            visitKey = orderDetails.get("VisitKey");
            routeKey = orderDetails.get("RouteKey");
            String orderType = orderDetails.get("TransactionType");
            // The literal text null is printed as an empty reference. An absent key throws at the
            // equals check below and ends the header.
            String refNo = orderDetails.get("PresoldOrderPrefix");

            //check if value is corrupted and fix
            if (refNo.equals("null"))
                refNo = "";

            printBuffer.append(newline); //blank line
            //get company address info for the report
            String[] addressArray = DbCommon.getCustomerType(context, CustomerData.getCustomerId());
            // Index 1 of this lookup holds the company address as \n-separated lines, each padded
            // to 55. Index 0 holds the customer type code read further down.
            if (addressArray[1] != null && !addressArray[1].equalsIgnoreCase("")) {

                String[] addLines = AppUtils.splitString(addressArray[1], "\n");

                //print address lines
                for (String line : addLines) {
                    printBuffer.append(AppUtils.padString(line, 55, 'R'));
                    printBuffer.append(newline);
                } //end for
            }//end if
            String mCustomerName = CustomerData.getCustomerName();
            address1 = CustomerData.getAddress1();
            address2 = CustomerData.getAddress2();
            address3 = CustomerData.getAddress3();
            city = CustomerData.getCity();
            state = CustomerData.getState();
            CustomerData.getPhone();
            String customerId = CustomerData.getCustomerCode();
            tinNumber = CustomerSalesInfo.getTinNumber();
            String customerType = "";
            String[] customerTypeList = DbCommon.getCustomerType(this.context, CustomerData.getCustomerId());
            String routeName = RouteSettings.getRouteCode() + RouteSettings.getRouteName();

            if (customerTypeList[0] != null && !customerTypeList[0].trim().equals("")) {

                String cType = customerTypeList[0].trim();

                // DT, in any case, prints DISTRIBUTOR POP. Any other non-blank code prints COMPANY
                // POP, and a blank or null code prints no type row.
                if (cType.equalsIgnoreCase("DT")) {
                    customerType = "DISTRIBUTOR POP";
                } else {
                    customerType = "COMPANY POP";
                }

            } else {
                customerType = "";
            }
            //add customer name details
            printBuffer.append(newline);
            printBuffer.append(AppUtils.padString("Tax Invoice For:", 50, 'R'));
            printBuffer.append(newline);

            //add company customer actual name
            if (mCustomerName != null && !mCustomerName.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString(mCustomerName, 50, 'R'));
                printBuffer.append(newline);
            }
            if (address1 != null && !address1.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString(address1, 50, 'R'));
                printBuffer.append(newline);
            }
            if (address2 != null && !address2.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString(address2, 50, 'R'));
                printBuffer.append(newline);
            }
            if (address3 != null && !address3.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString(address3, 50, 'R'));
                printBuffer.append(newline);
            }
            if (city != null && !city.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString(city, 20, 'R'));
                printBuffer.append(newline);
            }
            if (state != null && !state.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString(state, 20, 'R'));
                printBuffer.append(newline);
            }
            if (customerId != null && !customerId.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString("Cust No.: ", 11, 'R'));
                printBuffer.append(AppUtils.padString(customerId, 35, 'R'));
                printBuffer.append(newline);
            }

            // A missing or empty VAT number still prints a VAT row, reading NA.
            if (tinNumber != null && !tinNumber.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString("VAT No.: ", 10, 'R'));
                printBuffer.append(AppUtils.padString(tinNumber, 35, 'R'));
                printBuffer.append(newline);
            } else {
                printBuffer.append(AppUtils.repeatString(" ", 5));
                printBuffer.append(AppUtils.padString("VAT No.: ", 13, 'R'));
                printBuffer.append(AppUtils.padString("NA", 35, 'R'));
                printBuffer.append(newline);
            }

            //add customer pop row
            if (!customerType.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.padString(customerType, 35, 'R'));
                printBuffer.append(newline);
            }
            printBuffer.append(AppUtils.padString("Cust Order No: " + refNo, 50, 'R'));
            printBuffer.append(newline);
            //issueDate
            printBuffer.append(AppUtils.padString("DOC No.: " + documentNumber, 25, 'R'));
            printBuffer.append(AppUtils.padString("Date: " + date, 25, 'R'));
            printBuffer.append(newline);

            if (routeName != null && !routeName.equalsIgnoreCase("")) {
                printBuffer.append(AppUtils.padString("PJP: " + routeName, 50, 'R'));
                printBuffer.append(newline);
            }

            //create line
            printBuffer.append(AppUtils.repeatString("-", 55));
            printBuffer.append(newline);

        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, OrderReportPrinter.class.getSimpleName());
        }

        return printBuffer;
    }

    /**
     * Mutable line item; carries the SKU, description, pack size, quantities,
     * prices, VAT rate and free flag used when printing the order.
     */
    public class OrderItem {

        /**
         * Being an inner class, an OrderItem can only be created through an OrderReportPrinter
         * instance. Only the fields below are read when printing.
         */
        public String sku;
        public String description;
        public double quantity;
        public int freeFlag;
        public double costPrice;
        public double unitPrice;
        public double sellingPrice;
        public String packSize;
        public double vatRate;

        public String getPackSize() {
            return packSize;
        }

        /**
         * This setter accepts its argument and discards it; no field receives it. The same holds
         * for the other setters marked "value is not kept".
         */
        public void setTotalAmount(double totalAmount) {
            // value is not kept
        }

        public void setFreeFlag(int freeFlag) {
            this.freeFlag = freeFlag;
        }

        public void setPackSize(String packSize) {
            this.packSize = packSize;
        }

        public int getFreeFlag() {
            return freeFlag;
        }

        public void setTaxAmount(double taxAmount) {
            // value is not kept
        }

        public void setLineNumber(int lineNumber) {
            // value is not kept
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getSku() {
            return this.sku;
        }

        public void setNetAmount(double netAmount) {
            // value is not kept
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        public void setCostPrice(double costPrice) {
            this.costPrice = costPrice;
        }

        public void setRemarks(String remarks) {
            // value is not kept
        }

        public double getCostPrice() {
            return this.costPrice;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getQuantity() {
            return this.quantity;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getUnitPrice() {
            return this.unitPrice;
        }

        public void setDiscountAmount(double discountAmount) {
            // value is not kept
        }

        public double getSellingPrice() {
            return sellingPrice;
        }

        public void setSellingPrice(double sellingPrice) {
            this.sellingPrice = sellingPrice;
        }

        public double getVatRate() {
            return vatRate;
        }

        public void setVatRate(double vatRate) {
            this.vatRate = vatRate;
        }

    }

}
