/*
 * Builds an 80-column plain-text invoice, order or credit note as one string with CRLF line
 * breaks. buildReport takes the lines from the caller's list, or reloads them through
 * PrintLogRepository when LocationConfig.getSecondaryLimit() is not zero. appendOrderHeader writes
 * the title, document, customer, salesman and tax registration blocks and the column headings, and
 * sets balanceDue. appendOrderDetails then calls buildItemDetails for the item rows, totals,
 * summary and amount in words, and adds signature and footer lines. State passes between these
 * calls through public fields, so the header must be built before the details, and every method
 * catches and logs its own exceptions, leaving partial text instead of throwing.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.Map;

/**
 * Instances keep per-report state in public fields; the running totals start at zero on
 * construction and are only ever added to, so a second report built on the same instance starts
 * from the first report's sums.
 */
public class InvoiceReportBuilder4 {

    /**
     * Set from PaymentType in appendOrderHeader: 1 gives CREDIT, 0 gives CASH, and any other value
     * keeps the previous label, the empty string on a new instance.
     */
    public String paymentLabel = "";
    /**
     * Chosen in appendOrderHeader; when no case matches (a non-negative quantity and a report type
     * that is neither 2 nor FlagHolder.defaultMode) it keeps its previous value.
     */
    public String reportTitle = "";
    /**
     * Written by appendOrderHeader and read by buildItemDetails, which prints balanceDue minus
     * totalExciseTax as both the TOTAL and the Total Invoice Value; a balance of 118.90 with
     * excise of 10.00 shows 108.90 in both places.
     */
    public double balanceDue = 0;
    // Variables to store item transaction details
    public String itemCode;
    public String itemDescription;
    public String unitOfMeasure;
    /**
     * Overwritten on every loop pass in buildItemDetails, so after a build these fields hold the
     * last line's values; in whole-quantity mode this field is still set but a truncated local
     * copy prices the line.
     */
    public double quantity;
    /**
     * Set to 0.0 for a free line but reloaded from the next line before use, so the zero only
     * affects the printed row.
     */
    public double unitPrice;
    public double unitDiscount;
    /**
     * Quantity times unit discount, zeroed for free lines before it is printed or summed.
     */
    public double valueDiscount;
    public double netAmount;
    /**
     * Needed by the repository constructor and, whenever a language is set, by the language check
     * in loadTransactionDetails.
     */
    public Context context = null;
    /**
     * Type 2 titles the document as an invoice and FlagHolder.defaultMode as an order, unless the
     * total quantity is negative.
     */
    public int reportType;


    /**
     * Replaced by a new repository on each buildReport call; loadTransactionDetails reads line
     * rows and tax percentages through it.
     */
    public PrintLogRepository dataSource;

    /**
     * CRLF line breaks are used throughout the report text.
     */
    public String newLine = "\r\n";

    // totals
    public double grossValue;
    /**
     * grossValue and totalDiscount gather only lines that are not free goods, while totalVat and
     * totalExciseTax gather every line.
     */
    public double totalDiscount;
    public double totalVat;
    public double totalExciseTax;
    /**
     * The current line's excise, quantity times unit excise tax, before it is added to
     * totalExciseTax.
     */
    public double exciseTax;
    /**
     * Reset at the start of each buildItemDetails and updated only in fractional-quantity mode; in
     * the other mode it stays 0 and a local int sum is printed instead.
     */
    public int totalQuantity;
    /**
     * Starts as the caller's list; loadTransactionDetails may replace it with rows read through
     * the cursor.
     */
    public ArrayList<OrderLine> items;

    /**
     * Returns the whole report text. A failure after the builder exists returns what was gathered
     * so far, so a missing or non-numeric VisitKey gives an empty string; null comes back only
     * when the failure precedes the builder, such as in the repository constructor.
     */
    public String buildReport(Context ctx,ArrayList<OrderLine> itemsList, Map<String, String> headerMap, int receipt_reprint_type, int transactionId)    {
        String result = null;
        StringBuilder stringBuilder = null;
        try{
            // Logic to generate order report
            this.context = ctx;
            this.reportType = receipt_reprint_type;
            items = itemsList;
            dataSource = new PrintLogRepository(context);
            stringBuilder = new StringBuilder();
            // With a secondary limit of zero the caller's lines are printed as given; otherwise
            // they are reloaded by transaction and visit key, and if the query yields no cursor
            // the caller's list stays in place.
            if(LocationConfig.getSecondaryLimit() == 0) {
                items  = itemsList;
            }else{
                int visitKey = Integer.parseInt(headerMap.get("VisitKey"));
                loadTransactionDetails(transactionId,visitKey);
            }
            // The header must run first because it sets balanceDue, from which the totals in
            // appendOrderDetails subtract excise.
            appendOrderHeader(stringBuilder, headerMap);
            appendOrderDetails(stringBuilder, items, headerMap);
        }
        catch (Exception ex)
        {
            FileLogger.logException("generateOrderReport", ex, InvoiceReportBuilder4.class.getSimpleName());
        }
        return stringBuilder != null ? stringBuilder.toString() : result;
    }

    /**
     * Appends the header block and column headings to the given builder and returns it. All
     * parsing and the title choice happen before the first append, so a parse failure there leaves
     * the builder untouched; a PaymentType failure also leaves balanceDue unset.
     */
    public final StringBuilder appendOrderHeader(StringBuilder stringBuilder,Map<String, String> headerMap) {
        try {
            String docPrefix = headerMap.get("DocumentPrefix");
            String customerPhone = "";
            //DocumentNumber
            int docNumber = AppUtils.parseIntSafe(headerMap.get("DocumentNumber"));
            // The printed date is the device's date at build time, not a date from headerMap.
            String dateStr = AppUtils.getCurrentDate("dd/MM/yy");
            int divisionKey = AppUtils.parseIntSafe(headerMap.get("DivisionID"));
            DbCommon.getDivisionDescription(context, divisionKey);
            //headerMap.get("PaymentType") 0 or 1 ;0 is cash and 1 is Credit;
            int paymentType = AppUtils.parseIntSafe(headerMap.get("PaymentType"));
            // This strict parse replaces the safe one above, so a missing or non-numeric
            // PaymentType throws here and ends the header.
            paymentType = Integer.parseInt(headerMap.get("PaymentType"));
            String totQty= headerMap.get("TotalQuantity");
            // A missing or non-numeric BalanceDueAmount is read as 0, and the totals below
            // subtract excise from that.
            balanceDue = AppUtils.parseDoubleSafe(headerMap.get("BalanceDueAmount"));


            if (paymentType == 1) {
                paymentLabel = "CREDIT";
            } else if (paymentType == 0) {
                paymentLabel = "CASH";
            }
            // A negative total quantity wins over the report type, so a total of -3 gives Credit
            // Note; a missing or non-numeric TotalQuantity throws here, after balanceDue is set
            // but before any text is added.
            if(Double.parseDouble(totQty) < 0) {
                reportTitle = "Credit Note";
            }else if (reportType == 2)
            {
                reportTitle = paymentLabel + " INVOICE ";
            } else if (reportType == FlagHolder.defaultMode)
            {
                reportTitle = paymentLabel + " ORDER ";
            }



            stringBuilder.append(AppUtils.repeatString(" ", 35));
            stringBuilder.append(AppUtils.alignString("TAX INVOICE", 12, 'R'));
            stringBuilder.append(newLine);

            // The value from SalesmanRepository.getPhone() is appended to both the SALESMAN and
            // CITY lines; a null leaves an empty string there.
            String customerPhone1 =  SalesmanRepository.getPhone();
            if (customerPhone1 != null) {
                customerPhone = customerPhone1;
            }


            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.alignString(reportTitle, 35, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.repeatString("-", 20));
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.alignString("INVOICE NO: " + docPrefix + "-" + docNumber, 30, 'R'));
            stringBuilder.append(AppUtils.repeatSpace(1));
            stringBuilder.append(AppUtils.alignString("DATE: " + dateStr, 25, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.alignString("CUSTOMER NO: " + CustomerData.getCustomerCode(), 30, 'R'));
            stringBuilder.append(AppUtils.repeatSpace(1));
            stringBuilder.append(AppUtils.alignString("CUSTOMER: " +  CustomerData.getCustomerName(), 45, 'R'));
            stringBuilder.append(newLine);


            stringBuilder.append(AppUtils.alignString("SALESMAN CD: " + SalesmanRepository.getSalesmanId(), 30, 'R'));

            stringBuilder.append(AppUtils.repeatSpace(1));
            stringBuilder.append(AppUtils.alignString("SALESMAN: " + SalesmanRepository.getLocalizedSalesmanName()
                    + "  " + customerPhone, 40, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.alignString(" ", 31, 'R'));

            stringBuilder.append(AppUtils.alignString("CITY: " +  CustomerData.getCity()
                    + "  " + customerPhone, 40, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(newLine);




            stringBuilder.append(AppUtils.alignString("VAT Registration Number: " + AppUtils.trimNonNull(LocationConfig.getSalesTaxNumber()), 70, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.alignString("Excise Reg Number: " + AppUtils.trimNonNull(LocationConfig.getTenderStamp()), 70, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.alignString("Customer Vat Reg. Number: " +  AppUtils.trimNonNull(CustomerSalesInfo.getTinNumber()), 70, 'R'));
            stringBuilder.append(newLine);
            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.alignString("Sales", 6, 'R'));
            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.repeatString("-", 6));
            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.repeatString("-", 80));
            stringBuilder.append(newLine);


            // The widths and gaps of this heading line add to 80
            // (12+1+4+1+6+1+11+1+11+1+11+2+6+1+11), matching the dashed dividers; rows in
            // buildItemDetails repeat them, with a VAT field one wider and the gap before it one
            // narrower so Amount still lines up.
            stringBuilder.append(AppUtils.alignString("Item Code", 12, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(1));
            stringBuilder.append(AppUtils.alignString("UOM", 4, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(1));
            stringBuilder.append(AppUtils.alignString("Qty", 6, 'L'));
            stringBuilder.append(AppUtils.buildSpaces(1));
            stringBuilder.append(AppUtils.alignString("Unit Price", 11, 'L'));
            stringBuilder.append(AppUtils.buildSpaces(1));
            stringBuilder.append(AppUtils.alignString("Value Disc", 11, 'L'));
            stringBuilder.append(AppUtils.buildSpaces(1));
            stringBuilder.append(AppUtils.alignString("Rate of Tax", 11, 'L'));
            stringBuilder.append(AppUtils.buildSpaces(2));
            stringBuilder.append(AppUtils.alignString("VAT", 6, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(1));
            stringBuilder.append(AppUtils.alignString("Amount", 11, 'L'));

            stringBuilder.append(newLine);

            // This line sits over each row's second line, which holds the description and the
            // excise value.
            stringBuilder.append(AppUtils.alignString("Item Description", 30, 'R'));
            stringBuilder.append(AppUtils.alignString("AED", 5, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(6));
            stringBuilder.append(AppUtils.alignString("AED", 5, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(7));
            stringBuilder.append(AppUtils.alignString("(VAT)", 5, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(4));
            stringBuilder.append(AppUtils.alignString("Excise Tax", 10, 'R'));
            stringBuilder.append(AppUtils.buildSpaces(4));
            stringBuilder.append(AppUtils.alignString("AED", 3, 'R'));

            stringBuilder.append(newLine);
            // Append divider line
            stringBuilder.append(AppUtils.repeatString("-", 80));
            stringBuilder.append(newLine);
        }
        catch (Exception ex){
            FileLogger.logException("generateOrderHeader",ex,InvoiceReportBuilder4.class.getSimpleName());
        }
        return stringBuilder;
    }

    /**
     * Appends the output of buildItemDetails, then the signature and footer lines; headerMap is
     * not read here. buildItemDetails returns partial text on failure, so the footer follows
     * whatever rows were built.
     */
    public final StringBuilder appendOrderDetails(StringBuilder stringBuilder,ArrayList<OrderLine> list, Map<String, String> headerMap) {
        try {
            stringBuilder.append(buildItemDetails(list));


            stringBuilder.append(newLine);
            // Three 20-wide underscore blanks with 10-space gaps fill 80 columns, and the labels
            // below take the same positions.
            stringBuilder.append(AppUtils.repeatString("_", 20));
            stringBuilder.append(AppUtils.repeatString(" ", 10));
            stringBuilder.append(AppUtils.repeatString("_", 20));
            stringBuilder.append(AppUtils.repeatString(" ", 10));
            stringBuilder.append(AppUtils.repeatString("_", 20));
            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.alignString("Recipient", 20, 'R'));
            stringBuilder.append(AppUtils.repeatString(" ", 10));
            stringBuilder.append(AppUtils.alignString("Salesman", 20, 'R'));
            stringBuilder.append(AppUtils.repeatString(" ", 10));
            stringBuilder.append(AppUtils.alignString("Supervisor", 20, 'R'));
            stringBuilder.append(newLine);
            stringBuilder.append(newLine);
            stringBuilder.append(newLine);

            stringBuilder.append(AppUtils.repeatString(" ", 20));
            stringBuilder.append(AppUtils.alignString("A MEMBER OF NORTHWIND HOLDINGS", 80, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.alignString("P.O.Box:1234, Sample City, Sample Country, Tel: +000-5550100,Fax: +000-5550101", 80, 'R'));
            stringBuilder.append(newLine);
            stringBuilder.append(AppUtils.alignString("Toll-free: 800-5550100,E-Mail:info@vendor.example, www.vendor.example", 80, 'R'));
            stringBuilder.append(newLine);

            stringBuilder.append(newLine);
            stringBuilder.append(newLine);
        }
        catch (Exception ex)
        {
            FileLogger.logException("generateOrderDetails",ex,InvoiceReportBuilder4.class.getSimpleName());
        }
        return stringBuilder;
    }

    /**
     * Writes two text lines per item, then the quantity and money totals, a summary and the amount
     * in words. Each line's amounts come from its quantity and unit values, are printed, and are
     * added to the total fields. On an exception the text built so far is returned, so a
     * non-numeric sequence number on the third line drops that line and everything after it,
     * totals included.
     */
    public final String buildItemDetails(ArrayList<OrderLine> list) {
        String details = null;
        try {
            details = "";
            // Initialize total quantity
            totalQuantity = 0;

            int totQty = 0; // total quantity
            double totalQtyExact = 0; // total quantity with fractions

            // Iterate through each OrderLine in the list
            for (int i = 0; i < list.size(); i++) {
                OrderLine line = list.get(i);

                // Sequence number is expected to be numeric
                Integer.parseInt(line.getSequenceNumber());

                // Extract item details
                itemCode = line.getItemCode();
                this.quantity = line.getQuantity();
                itemDescription = line.getItemDescription();
                unitOfMeasure = line.getUnitOfMeasure();
                line.getItemDescriptionAlt();
                line.getLineAmount();
                unitDiscount = line.getUnitDiscount();
                unitPrice = line.getUnitPrice();

                double taxableAmount;
                double lineGross;
                String qtyText;
                // Fractional mode: quantity 2, unit price 10, unit discount 1 and unit VAT 0.45
                // give VAT 0.90, value discount 2, gross 20 and net 2 × 9 + 0.90 = 18.90.
                if (LocationConfig.getSecondaryLimit() == 0) {
                    quantity = line.getQuantity();
                    exciseTax = quantity * line.getUnitExciseTax();
                    taxableAmount = this.quantity * line.getUnitVat();
                    netAmount = (this.quantity * (line.getUnitPrice() - unitDiscount)) + taxableAmount;

                    valueDiscount = this.quantity * unitDiscount;
                    lineGross = this.quantity * unitPrice;
                    // The running sum is kept as a double, and the int field holds its whole part.
                    // Lines of 2.5 and 1.5 give 4.
                    totalQtyExact += this.quantity;
                    totalQuantity = (int) totalQtyExact;
                    // The quantity is rounded to the startup decimal places and commas are removed
                    // from the formatted text.
                    qtyText = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(quantity, AppStartup.getDecimalPlaces())).replace(",", "");
                } else {
                    // Whole-quantity mode truncates toward zero before any amount is computed, so
                    // 2.7 is priced as 2 and -1.5 as -1.
                    int baseQty = (int) line.getQuantity();
                    exciseTax = baseQty * line.getUnitExciseTax();
                    taxableAmount = baseQty * line.getUnitVat();
                    netAmount = (baseQty * (line.getUnitPrice() - unitDiscount)) + taxableAmount;

                    valueDiscount = baseQty * unitDiscount;
                    lineGross = baseQty * unitPrice;

                    totQty += baseQty;
                    qtyText = String.valueOf(baseQty);
                }

                // A free line prints FOC with zero price and discount and stays out of the gross
                // and discount totals, but its VAT, excise and net amount are still printed and
                // its VAT and excise still summed.
                if (line.getIsFreeGood() == 1) // Free Item
                {
                    unitOfMeasure = "FOC";
                    unitPrice = 0.0;
                    valueDiscount = 0.0;
                }else
                {
                    unitOfMeasure = line.getUnitOfMeasure();
                    this.grossValue = this.grossValue + lineGross;
                    this.totalDiscount = this.totalDiscount + valueDiscount;
                }

                this.totalExciseTax = this.totalExciseTax + exciseTax;
                this.totalVat = this.totalVat + taxableAmount;


                // Build item details string
                details += AppUtils.alignString(itemCode, 12, 'R');
                details += AppUtils.buildSpaces(1);
                details += AppUtils.alignString(unitOfMeasure, 4, 'R');
                details += AppUtils.buildSpaces(1);
                details += AppUtils.alignString(qtyText, 6, 'L');
                details += AppUtils.buildSpaces(1);
                // Money values are rounded to AppStartup.getDecimalPlaces() before formatting, as
                // elsewhere in the report.
                details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue(unitPrice, AppStartup.getDecimalPlaces()))), 11, 'L');
                details += AppUtils.buildSpaces(1);
                details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue(valueDiscount, AppStartup.getDecimalPlaces()))), 11, 'L');
                details += AppUtils.buildSpaces(1);
                details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue(line.getTaxPercentage(), AppStartup.getDecimalPlaces()))) + "%", 11, 'L');
                details += AppUtils.buildSpaces(1);

                details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue(taxableAmount, AppStartup.getDecimalPlaces()))), 7, 'L');

                details += AppUtils.buildSpaces(1);
                details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue(netAmount, AppStartup.getDecimalPlaces()))), 11, 'L');
                details += newLine;

                // The second line puts the description in 57 columns and, after one space, the
                // line's excise tax in 10.
                details += AppUtils.alignString(itemDescription, 57, 'R');
                details += AppUtils.buildSpaces(1);
                details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue(exciseTax, AppStartup.getDecimalPlaces()))), 10, 'L');

                details += newLine;
            }

            String qty = "";
            // The total quantity follows the same mode as the lines: the fractional sum, or
            // the int sum of whole quantities.
            if (LocationConfig.getSecondaryLimit() == 0) {
                qty= AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalQtyExact, AppStartup.getDecimalPlaces())).replace(",", "");
            } else {
                qty = String.valueOf(totQty); //int
            }

            // The TOTAL row shows the summed quantity and balanceDue less totalExciseTax, not a
            // sum of the printed line amounts.
            details += AppUtils.repeatString("-", 80);
            details += newLine;
            details += AppUtils.alignString("TOTAL", 13, 'R');
            details += AppUtils.repeatSpace(1);
            details += AppUtils.alignString(qty, 10, 'L');
            details += AppUtils.repeatSpace(26);
            details += AppUtils.alignString("TOTAL", 10, 'L');
            details += AppUtils.alignString((AppUtils.getFormattedDecimalValue(AppUtils.roundValue((balanceDue - totalExciseTax), AppStartup.getDecimalPlaces()))), 20, 'L');
            details += newLine;
            details += newLine;
            details += AppUtils.alignString("Summary in AED", 60, 'R');
            details += newLine;

            details += AppUtils.alignString("Gross Value", 60, 'R');
            details += AppUtils.alignString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(grossValue, AppStartup.getDecimalPlaces())), 20, 'L');
            details += newLine;

            details += AppUtils.alignString("Total Discount", 60, 'R');
            details += AppUtils.alignString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalDiscount, AppStartup.getDecimalPlaces())), 20, 'L');
            details += newLine;

            details += AppUtils.alignString("Total Vat", 60, 'R');
            // The VAT and excise totals are formatted without the roundValue step applied to the
            // other amounts.
            details += AppUtils.alignString(AppUtils.getFormattedDecimalValue(totalVat), 20, 'L');
            details += newLine;

            details += AppUtils.alignString("Total Excise Tax", 60, 'R');
            details += AppUtils.alignString(AppUtils.getFormattedDecimalValue(totalExciseTax), 20, 'L');
            details += newLine;

            details += AppUtils.alignString("Total Invoice Value", 60, 'R');
            details += AppUtils.alignString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue((balanceDue - totalExciseTax), AppStartup.getDecimalPlaces())), 20, 'L');
            details += newLine;

            // The same figure as Total Invoice Value, split into whole and fractional parts for
            // the words line; the int cast truncates toward zero.
            double totInv = AppUtils.roundValue((balanceDue - totalExciseTax), AppStartup.getDecimalPlaces());
            int inrPart = (int) totInv;
            // The fraction is scaled by 100 and rounded, so only two minor digits survive:
            // 123.45 gives 123 and 45. A negative total of -3.25 gives -3 and 25.
            int paisePart = (int) Math.round(AppUtils.roundDecimal(Math.abs(totInv - inrPart), AppStartup.getDecimalPlaces()) * 100);
            // With 108.90, this gives the words for 108, then AED, then the words for 90 and Fills
            // ONLY.
            String numberToWords = NumberToWords.convertToWords(inrPart) + " AED  & " +
                    NumberToWords.convertToWords(paisePart) + " Fills ONLY ";

            // The 25-wide label plus text wrapped at 55 fills the 80-column width.
            details += AppUtils.alignString("Total Amount(in words): ", 25, 'R');
            details += AppUtils.wrapText(numberToWords, 55);
            details += newLine;
            details += newLine;
            details += newLine;
            details += newLine;
        }
        catch (Exception ex)
        {
            FileLogger.logException("generateItemTrnDetails",ex,InvoiceReportBuilder4.class.getSimpleName());
        }
        return details;
    }

    /**
     * Replaces items with rows read through dataSource for the transaction and visit key, so
     * dataSource must be set, and context too when a language is set, as buildReport does first. A
     * null cursor leaves items unchanged and an empty cursor leaves an empty list; if a row fails
     * to read, earlier rows stay in the list.
     */
    public final void loadTransactionDetails(int transactionId, int visitKey) {

        // Defaults for any language other than English: ItemDescriptionA is printed and
        // ItemDescription is kept as the alternate.
        String nameColumn = "ItemDescriptionA";
        String otherNameColumn = "ItemDescription";

        // English (or no language set) reads the primary description first
        String activeLanguage = AppConfig.language;
        if (activeLanguage == null || activeLanguage.length() == 0 || activeLanguage.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            nameColumn = "ItemDescription";
            otherNameColumn = "ItemDescriptionA";
        }

        Cursor cursor = null;
        try {
            cursor = dataSource.getTransactionItemsSimple(transactionId, visitKey);
            if (cursor != null) {
                items = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        OrderLines orderLines = new OrderLines();
                        OrderLines.OrderLine orderItem = orderLines.new OrderLine();

                        orderItem.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        orderItem.setItemDescription(cursor.getString(cursor.getColumnIndex(nameColumn)));
                        orderItem.setItemDescriptionAlt(cursor.getString(cursor.getColumnIndex(otherNameColumn)));
                        orderItem.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));

                        // Quantity is read as an int, so reloaded lines never carry a fraction,
                        // matching the whole-quantity mode that reloads them.
                        int qty = cursor.getInt(cursor.getColumnIndex("ItemQuantity"));
                        orderItem.setQuantity(qty);

                        orderItem.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        orderItem.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                        // ItemExciseTax feeds both this setter and setExciseTaxValue below.
                        orderItem.setItemExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        orderItem.setIsFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                        orderItem.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                        orderItem.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        orderItem.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                        orderItem.setExciseTaxValue(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        orderItem.setTaxAmount(cursor.getDouble(cursor.getColumnIndex("ItemTaxAmount1")));
                        orderItem.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                        // TaxID is stored and also drives one tax percentage lookup per row
                        // through dataSource.
                        orderItem.setTaxPercentage(dataSource.getTaxPercentage(cursor.getInt(cursor.getColumnIndex("TaxID"))));



                        items.add(orderItem);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getTransactionDetailsData", e, InvoiceReportBuilder4.class.getSimpleName());
        } finally {
            // Closing in finally releases the cursor whether the loop finishes or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
