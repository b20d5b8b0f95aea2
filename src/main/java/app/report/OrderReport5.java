/*
 * Builds an 80-column plain-text order, invoice or credit-note printout for the current customer,
 * with lines joined by CRLF. buildReport is the entry point: it stores the context, opens
 * SalesDbHelper, picks the order lines (the list passed in, or rows read by loadTransactionItems
 * when LocationConfig's secondary limit is non-zero), then appends the header and the footer.
 * appendOrderFooter calls buildItemLines first; that method writes the item rows and the summary
 * and fills the running totals kept in instance fields, and the footer then reads totalAmount for
 * the amount in words. Customer, salesman and tax details come from static accessors, not from the
 * header map.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps per-report state in public fields. grossValue, netValue, totalDiscount, totalVat and
 * totalExciseTax are added to by buildItemLines and are never cleared in this class, so they start
 * at zero only on a new instance; a second report on the same instance carries the earlier sums
 * forward.
 */
public class OrderReport5 {
    /**
     * Every printed line ends with CR LF rather than the platform separator.
     */
    public String lineSeparator = "\r\n";
    public String itemCode;
    public String itemDesc;
    public String totalQuantityText;
    public double unitPrice;
    public double totalQty;
    public double totalDiscountRaw;
    public double totalAmount;
    public double totalDiscount = 0;
    public double grossValue;
    public double netValue = 0;
    public double unitFactor;
    public double totalVat;
    public double totalExciseTax;
    public double unitDisc;
    public String uom;
    /**
     * Stored as a byte; 0 selects the cash titles in appendOrderHeader and any other value selects
     * the credit titles.
     */
    public byte paymentType;
    /**
     * Created in buildReport; loadTransactionItems uses it for both the item cursor and the
     * per-row tax percentage.
     */
    public SalesDbHelper itemData;
    /**
     * Either the list passed to buildReport or a new list built by loadTransactionItems.
     */
    public ArrayList<OrderLines.OrderLine> items;
    /**
     * Set only by buildReport, and loadTransactionItems and TaxCalculator read it, so buildReport
     * must run before either of those is called directly.
     */
    public Context context = null;
    /**
     * Once set to " (Duplicate)" it is never reset here, so later reports from the same instance
     * keep the suffix.
     */
    public String duplicateSuffix = "";

    public String buildReport(Context context, ArrayList<OrderLines.OrderLine> orderItems, Map<String, String> header,
                              int printMode, int orderID) {

        StringBuilder sb = null;
        try{
            this.context = context;
            itemData = new SalesDbHelper(context);
            sb = new StringBuilder();
            // The report opens with an empty line before the title.
            sb.append(lineSeparator);
            // With a zero secondary limit the caller's lines are printed as given; otherwise they
            // are reloaded from the database, and a missing or non-numeric VisitKey throws before
            // any header is written.
            if (LocationConfig.getSecondaryLimit() == 0)
                items = orderItems;
            else
                loadTransactionItems(orderID, Integer.parseInt(header.get("VisitKey")));
            // The header must come first: the footer's buildItemLines computes the totals that the
            // footer then prints.
            appendOrderHeader(sb, header, printMode);
            appendOrderFooter(sb, items, header);
        }catch (Exception ex){
            // appendOrderHeader rethrows its failures, so they end up here and the text built so
            // far is still returned.
            FileLogger.logException("generateOrderReport", ex, OrderReport5.class.getSimpleName());
        }
        // sb is null only when the failure comes before the builder exists, that is, while
        // constructing SalesDbHelper.
        return sb != null ? sb.toString() : null;
    }

    public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> header, int printMode) {
        try{

            String customerID = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();
            String documentPrefix = header.get("DocumentPrefix");
            int documentNumber = AppUtils.parseIntSafe(header.get("DocumentNumber"));
            // totalDiscountRaw is only ever set to zero in this class, so the footer's amount in
            // words equals totalAmount.
            totalDiscountRaw = 0;
            String deliveryDate = header.get("OrderDeliveryDate");
            String printDate = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
            int len = 0;

            paymentType = (byte) AppUtils.parseIntSafe(header.get("PaymentType"));
            // Kept as text and parsed with Double.parseDouble below; a missing or non-numeric
            // value throws, which is logged and rethrown as a RuntimeException.
            totalQuantityText = header.get("TotalQuantity");

            // Any other live PrintTransaction instance marks this print as a copy.
            if (PrintTransaction.activeInstances > 0) {
                duplicateSuffix = " (Duplicate)";
            }

            // Example: paymentType 1, printMode 2 and TotalQuantity "-3" print "CREDIT NOTE"
            // padded to 35 columns followed by "TAX CREDIT NOTE"; a cash payment never gets a
            // credit-note title. defaultMode is tested before 2, so it wins if the two are equal.
            if (paymentType == 0) {
                if (printMode == FlagHolder.defaultMode) {
                    sb.append(AppUtils.padString("CASH ORDER" + duplicateSuffix, 35, 'R'));
                    sb.append("TAX INVOICE");
                    sb.append(lineSeparator);
                    // The title length sizes the underline: "CASH ORDER (Duplicate)" is 10 + 12 =
                    // 22 characters, giving 22 dashes.
                    len = ("CASH ORDER" + duplicateSuffix).length();
                } else if (printMode == 2) {
                    sb.append(AppUtils.padString("CASH INVOICE" + duplicateSuffix, 35, 'R'));
                    sb.append("TAX INVOICE");
                    sb.append(lineSeparator);
                    len = ("CASH INVOICE" + duplicateSuffix).length();
                }
            } else {
                if (printMode == FlagHolder.defaultMode) {
                    if (Double.parseDouble(totalQuantityText) < 0) {
                        sb.append(AppUtils.padString("CREDIT NOTE" + duplicateSuffix, 35, 'R'));
                        sb.append("TAX CREDIT NOTE");
                        sb.append(lineSeparator);
                        len = ("CREDIT NOTE" + duplicateSuffix).length();
                    } else {
                        sb.append(AppUtils.padString("CREDIT ORDER" + duplicateSuffix, 35, 'R'));
                        sb.append("TAX INVOICE");
                        sb.append(lineSeparator);
                        len = ("CREDIT ORDER" + duplicateSuffix).length();
                    }
                } else if (printMode == 2) {
                    if (Double.parseDouble(totalQuantityText) < 0) {
                        sb.append(AppUtils.padString("CREDIT NOTE" + duplicateSuffix, 35, 'R'));
                        sb.append("TAX CREDIT NOTE");
                        sb.append(lineSeparator);
                        len = ("CREDIT NOTE" + duplicateSuffix).length();
                    } else {
                        sb.append(AppUtils.padString("CREDIT INVOICE" + duplicateSuffix, 35, 'R'));
                        sb.append("TAX INVOICE");
                        sb.append(lineSeparator);
                        len = ("CREDIT INVOICE" + duplicateSuffix).length();
                    }
                }
            }

            // When printMode matches neither branch, no title is written and len stays 0, so this
            // underline is empty.
            sb.append(AppUtils.repeatString("-", len));
            sb.append(lineSeparator);

            String hdrDocNumber = "";
            // Any other printMode leaves the label empty, and the line starts with just the prefix
            // and number.
            if (printMode == FlagHolder.defaultMode)
                hdrDocNumber = "ORDER NO:";
            else if (printMode == 2)
                hdrDocNumber = "Invoice No:";

            // The three fields take 25 + 1 + 25 + 1 + 27 = 79 columns.
            sb.append(AppUtils.padString(hdrDocNumber + " " + documentPrefix + documentNumber, 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Date: " + deliveryDate, 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("P Date: " + printDate, 27, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Customer No: " + customerID, 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Name: " + customerName, 50, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Salesman CD: " + SalesmanRepository.getSalesmanId(), 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Address: " + CustomerData.getAddress1(), 50, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("PO Box: " + CustomerData.getAddress3(), 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Tel: " + CustomerData.getPhone(), 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("City: " + CustomerData.getCity(), 25, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Salesman: " + SalesmanRepository.getLocalizedSalesmanName(), 70, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            // Both registration numbers pass through trimNonNull before being printed at full
            // 80-column width.
            sb.append(AppUtils.padString("VAT Registration Number: "
                    + AppUtils.trimNonNull(LocationConfig.getSalesTaxNumber()), 80, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Customer Vat Reg. Number: "
                    + AppUtils.trimNonNull(CustomerSalesInfo.getTinNumber()), 80, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            // A zero total quantity counts as a sale here, and only negative totals are labelled
            // as returns.
            if (Double.parseDouble(totalQuantityText) < 0) {
                sb.append(AppUtils.padString("RETURNS", 20, 'R'));
                sb.append(lineSeparator);
            } else {
                sb.append(AppUtils.padString("SALES", 20, 'R'));
                sb.append(lineSeparator);
            }

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineSeparator);

            // Column widths 12, 5, 7, 11, 11, 11, 6 and 10 plus seven single spaces add up to
            // exactly 80, and buildItemLines uses the same widths so the rows line up under these
            // titles.
            sb.append(AppUtils.padString("Item Code", 12, 'R'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("UOM", 5, 'R'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("Qty", 7, 'L'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("Unit Price", 11, 'L'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("Unit Disc.", 11, 'L'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("Rate of Tax", 11, 'L'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("VAT", 6, 'L'));
            sb.append(AppUtils.buildSpaces(1));

            sb.append(AppUtils.padString("Amount", 10, 'L'));
            sb.append(lineSeparator);

            // The second title line also sums to 80 columns (29+2+5+6+5+18+5+5+5); the gaps place
            // each "(AED)" under the Unit Price, Unit Disc., VAT and Amount columns.
            sb.append(AppUtils.padString("Item Description", 29, 'R'));
            sb.append(AppUtils.buildSpaces(2));

            sb.append(AppUtils.padString("(AED)", 5, 'R'));
            sb.append(AppUtils.buildSpaces(6));

            sb.append(AppUtils.padString("(AED)", 5, 'R'));
            sb.append(AppUtils.buildSpaces(18));

            sb.append(AppUtils.padString("(AED)", 5, 'R'));
            sb.append(AppUtils.buildSpaces(5));

            sb.append(AppUtils.padString("(AED)", 5, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineSeparator);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, OrderReport5.class.getSimpleName());
            // Rethrowing hands the failure to buildReport, which logs it again and returns the
            // partial text.
            throw new RuntimeException(ex);
        }

        return sb;
    }

    public final StringBuilder appendOrderFooter(StringBuilder sb, ArrayList<OrderLines.OrderLine> items,
                                                 Map<String, String> header) {

        try{

            // Writing the item rows first also fills totalAmount, which the amount in words below
            // depends on.
            sb.append(buildItemLines(items, header.get("CustomerID")));

            double netOffAmount = AppUtils.parseDoubleSafe(header.get("NetOffAmount"));
            int decimalPlaces = 2;
            netOffAmount = AppUtils.roundDecimal(netOffAmount, decimalPlaces);

            double balanceDueAmount = AppUtils.parseDoubleSafe(header.get("BalanceDueAmount"));
            // The net-off amount takes the sign of the balance due, so both are added with
            // matching signs.
            if (balanceDueAmount < 0) {
                netOffAmount = (netOffAmount * -1);
            }

            // The sum is rounded to 2 places before netOffAmount is taken back off; for example
            // balance -10.004 with net-off 5 becomes -15.004, then -15.00, then -10.00.
            balanceDueAmount = AppUtils.roundDecimal(
                    AppUtils.roundDecimal((balanceDueAmount + netOffAmount), decimalPlaces) - netOffAmount,
                    decimalPlaces);
            double netAmountWithoutDiscount = (totalAmount - totalDiscountRaw);

            netAmountWithoutDiscount = AppUtils.roundValue(netAmountWithoutDiscount,
                    AppStartup.getDecimalPlaces());

            // Words are built from the absolute value: -123.45 gives 123 whole units and a
            // fraction rounded to 0.45, which becomes 45 Fills, and "Minus " is prefixed.
            int amountInt = (int) Math.abs(netAmountWithoutDiscount);
            double fractionalPart = Math.abs(netAmountWithoutDiscount) - amountInt;
            fractionalPart = AppUtils.roundDecimal(fractionalPart, AppStartup.getDecimalPlaces());
            // The fraction is always scaled by 100, whatever AppStartup's decimal-place setting
            // is; with three places, 0.455 becomes 46.
            int fills = (int) Math.round(fractionalPart * 100);
            String wordAmount = (netAmountWithoutDiscount < 0 ? "Minus " : "") + NumberToWords.toWords(amountInt) + " AED " + " & " +
                    NumberToWords.toWords(fills) + " Fills ONLY ";

            // The 17-column label is followed by the words wrapped at 55 columns.
            sb.append(AppUtils.padString("Amount in Word: ", 17, 'R'));
            sb.append(AppUtils.wrapText(wordAmount, 55));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Dear Customer: Please always ask receipt from the salesmen for all the", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.repeatSpace(15));
            sb.append(AppUtils.padString("payments made to the company.All payment made to the Company", 63, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.repeatSpace(15));
            sb.append(AppUtils.padString("should be valid only when supported by Examplo preprinted", 63, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.repeatSpace(15));
            sb.append(AppUtils.padString("payment receipt and signed by concerned salesmen", 63, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            // Two 26-dash signature lines with 18 spaces between them start the second line at
            // column 44, which the 44-wide label below and the 32 + 12 spacing of the dates match.
            sb.append(AppUtils.repeatString("-", 26));
            sb.append(AppUtils.repeatSpace(18));
            sb.append(AppUtils.repeatString("-", 26));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Customer Stamp & Signature", 44, 'R'));
            sb.append(AppUtils.padString("Salesman Signature", 25, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Date:", 32, 'R'));
            sb.append(AppUtils.repeatString(" ", 12));
            sb.append(AppUtils.padString("Date:", 15, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            // Fixed company name and contact block printed at the end of every report.
            sb.append(AppUtils.repeatSpace(14));
            sb.append(AppUtils.padString("A MEMBER OF PLACEHOLDER HOLDINGS", 50, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("EXAMPLO DISTRIBUTION CO", 40, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("PO Box 0000 Sample City. Phone:+000 0 0000000 Fax:+000 0 0000000", 80, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padString("Toll #  800 00000           info@examplo.example       www.examplo.example", 80, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);

        } catch (Exception ex) {
            // Unlike the header, failures here are only logged, so the text appended so far is
            // returned as is.
            FileLogger.logException("generateOrderDetails", ex, OrderReport5.class.getSimpleName());
        }

        return sb;
    }

    public final String buildItemLines(ArrayList<OrderLines.OrderLine> orderLines, String customerID) {

        String resultLines = null;
        // Only totalQty and totalAmount are cleared per call; the other running totals keep adding
        // on this instance.
        totalQty = 0;
        totalAmount = 0;
        double discountValue = 0;
        double lineAmount = 0;
        double lineQuantity = 0;
        int orderedQuantity = 0;
        int totalTransactionQty = 0;
        int firstItemFlag = 0;
        resultLines = "";

        try{
            OrderLines.OrderLine line;

            for (int currentIndex = 0; currentIndex < orderLines.size(); currentIndex++) {
                line = orderLines.get(currentIndex);
                Integer.parseInt(line.getSequenceNumber());
                double exciseTax = line.getExciseTax();
                itemCode = line.getItemCode();
                itemDesc = line.getItemDesc();

                // Free goods print a zero unit price and discount and add nothing to the gross
                // value, but their line amount still comes from the line itself.
                if (line.getIsFreeGood() == 1) {
                    unitPrice = 0;
                    unitDisc = 0;
                } else {
                    unitPrice = line.getUnitPrice();
                    unitDisc = line.getUnitDiscount();
                }

                // With a zero secondary limit the unit factor acts as the quantity multiplier;
                // otherwise it is truncated to an int first, so a factor of 2.9 counts as 2.
                if (LocationConfig.getSecondaryLimit() == 0) {
                    unitFactor = line.getUnitFactor();
                    lineQuantity = (line.getQuantity() * unitFactor);
                    discountValue = (unitDisc * unitFactor);

                } else {
                    orderedQuantity = (int) line.getUnitFactor();
                    lineQuantity = (line.getQuantity() * orderedQuantity);
                    discountValue = (unitDisc * orderedQuantity);
                }

                // When flag 519 is set, the line amount is grossed up by the customer's header
                // tax: 100 at 5% becomes 105. customerID must parse as an integer or the loop
                // stops here.
                if (LocationConfig.getFlag519() == 1) {
                    double taxRate = new TaxCalculator(context).getHeaderTax(Integer.valueOf(customerID));
                    lineAmount = line.getLineAmount() + line.getLineAmount() * taxRate / 100;
                } else {
                    lineAmount = line.getLineAmount();
                }
                // Each line amount is rounded before it is added, so the totals are sums of
                // rounded values.
                lineAmount = AppUtils.roundDecimal(lineAmount,
                        AppStartup.getDecimalPlaces());

                if (LocationConfig.getSecondaryLimit() == 0) {
                    // In this mode totalQty sums the unit factors, not the line quantities.
                    totalQty = totalQty + unitFactor;
                    grossValue = grossValue + (unitPrice * unitFactor);
                } else {
                    totalTransactionQty += orderedQuantity;
                    grossValue = (grossValue + (unitPrice * orderedQuantity));
                }

                // Rounding after every addition keeps floating-point drift out of the total used
                // for the amount in words.
                totalAmount = (AppUtils.roundDecimal((totalAmount + lineAmount), AppStartup.getDecimalPlaces()));

                if (firstItemFlag == 0)
                    firstItemFlag = 1;

                String quantity;
                // The printed Qty is the unit factor, formatted without commas, or the truncated
                // integer factor in the other mode.
                if (LocationConfig.getSecondaryLimit() == 0) {
                    double rawQty = AppUtils.roundDecimal(unitFactor, AppStartup.getDecimalPlaces());
                    quantity = AppUtils.getFormattedDecimalValue(rawQty).replace(",", "");
                    int intPart = (int) Math.floor(Double.parseDouble(quantity));
                    String intStr = Integer.toString(intPart);
                    // Only text of at most 10 characters whose integer part has at most 4 digits
                    // is reformatted; longer values keep the comma-free text.
                    if (quantity.length() <= 10 && intStr.length() <= 4) {
                        quantity = AppUtils.getFormattedDecimalValue(Double.parseDouble(quantity));
                    }
                } else {
                    quantity = String.valueOf(orderedQuantity);
                }

                // netValue is not rounded as it is added, unlike totalAmount.
                netValue = (netValue + lineAmount);
                totalDiscount = (totalDiscount + discountValue);

                // The printed unit price gets the same header-tax gross-up as the line amount when
                // flag 519 is set.
                double unitPriceWithTax = unitPrice;
                if (LocationConfig.getFlag519() == 1) {
                    double taxRate = new TaxCalculator(context).getHeaderTax(Integer.valueOf(customerID));
                    unitPriceWithTax = unitPrice + unitPrice * taxRate / 100;
                }

                totalExciseTax = (totalExciseTax + exciseTax);
                // totalVat sums lineQuantity (quantity times unit factor), and the VAT column
                // below prints that same per-line value.
                totalVat = (totalVat + lineQuantity);
                uom = line.getUom();

                // Each item takes two lines: this fixed-width 80-column row in the header's column
                // order, then its description.
                resultLines = resultLines
                        + AppUtils.padString(itemCode, 12, 'R')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(uom, 5, 'R')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(quantity, 7, 'L')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(
                        AppUtils.getFormattedDecimalValue(AppUtils.roundValue(unitPriceWithTax, AppStartup.getDecimalPlaces())),
                        11, 'L')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(
                        AppUtils.getFormattedDecimalValue(AppUtils.roundValue(unitDisc, AppStartup.getDecimalPlaces())),
                        11, 'L')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(
                        AppUtils.getFormattedDecimalValue(AppUtils.roundValue(line.getTaxRate(), AppStartup.getDecimalPlaces())) + "%",
                        11, 'L')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(
                        AppUtils.getFormattedDecimalValue(AppUtils.roundValue(lineQuantity, AppStartup.getDecimalPlaces())),
                        6, 'L')
                        + AppUtils.buildSpaces(1)
                        + AppUtils.padString(
                        AppUtils.getFormattedDecimalValue(AppUtils.roundValue(lineAmount, AppStartup.getDecimalPlaces())),
                        10, 'L')
                        + lineSeparator;

                // The description goes on its own line, padded to 50 columns.
                resultLines += AppUtils.padString(itemDesc, 50, 'R') + lineSeparator;
            }

            String totalQtyText;
            // The total quantity follows the same mode split as the per-line quantity.
            if (LocationConfig.getSecondaryLimit() == 0)
                totalQtyText = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalQty,
                        AppStartup.getDecimalPlaces())).replace(",", "");
            else
                totalQtyText = String.valueOf(totalTransactionQty);

            String line1 = "Total Invoice Value";
            String line2 = "Signing the invoice by customer or his";
            String line3 = "representative will be recognized as the";
            String line4 = "above goods are received in good";
            String line5 = "condition and the customer will be";
            String line6 = "responsible to pay this invoice in";
            String line7 = "full within mutually agreed time frame.";
            int width = 0;

            // The acceptance notice beside the summary is printed only for sales
            if (Double.parseDouble(totalQuantityText) > 0) {
                width = 40;
            } else {
                // A total quantity of exactly zero prints neither the notice nor the credit-note
                // label, and with a width of 0 the right-hand column is left empty.
                line2 = line3 = line4 = line5 = line6 = line7 = "";
            }

            int widthPlus = 0;

            // "Total Credit Note Value" is 23 characters, 4 more than "Net Value(Excl VAT)", so
            // every summary label widens from 19 to 23 columns.
            if (Double.parseDouble(totalQuantityText) < 0) {
                line1 = "Total Credit Note Value";
                widthPlus = 4;
            }

            // Total Qty row: 7 + 10 + 1 + 8 columns, then 18 spaces and 12 + 24 columns, ending at
            // column 80.
            resultLines += AppUtils.repeatString("-", 80) + lineSeparator;
            resultLines += AppUtils.repeatSpace(7)
                    + AppUtils.padString("Total Qty", 10, 'R') + AppUtils.repeatSpace(1)
                    + AppUtils.padString(totalQtyText, 8, 'L');
            resultLines += AppUtils.repeatSpace(18)
                    + AppUtils.padString("Total Amount", 12, 'L')
                    + AppUtils.padString(AppUtils.getFormattedDecimalValue(netValue), 24, 'L')
                    + lineSeparator;
            resultLines += lineSeparator + lineSeparator;
            resultLines += AppUtils.padString("Summary in-AED", 14, 'R') + lineSeparator;
            resultLines += AppUtils.repeatString("-", 14) + lineSeparator;
            // Summary rows are label (19 or 23), value (15), four spaces, then one line of the
            // acceptance notice.
            resultLines += AppUtils.padString("Gross Value", 19 + widthPlus, 'R')
                    + AppUtils.padString(AppUtils.getFormattedDecimalValue(grossValue), 15, 'L')
                    + AppUtils.repeatSpace(4)
                    + AppUtils.padString(line2, width, 'R')
                    + lineSeparator;
            resultLines += AppUtils.padString("Less-Discount", 19 + widthPlus, 'R')
                    + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalDiscount), 15, 'L')
                    + AppUtils.repeatSpace(4)
                    + AppUtils.padString(line3, width, 'R')
                    + lineSeparator;
            // The net value excluding VAT is netValue minus the summed totalVat.
            resultLines += AppUtils.padString("Net Value(Excl VAT)", 19 + widthPlus, 'R')
                    + AppUtils.padString(AppUtils.getFormattedDecimalValue(netValue - totalVat), 15, 'L')
                    + AppUtils.repeatSpace(4)
                    + AppUtils.padString(line4, width, 'R')
                    + lineSeparator;
            resultLines += AppUtils.padString("Add-VAT", 19 + widthPlus, 'R')
                    + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalVat), 15, 'L')
                    + AppUtils.repeatSpace(4)
                    + AppUtils.padString(line5, width, 'R')
                    + lineSeparator;
            // The 38 spaces equal 19 + 15 + 4, so the notice's last line lines up under the
            // earlier notice lines; this holds because the notice is printed only when widthPlus
            // is 0.
            resultLines += AppUtils.padString(line1, 19 + widthPlus, 'R')
                    + AppUtils.padString(AppUtils.getFormattedDecimalValue(netValue), 15, 'L')
                    + AppUtils.repeatSpace(4)
                    + AppUtils.padString(line6, width, 'R')
                    + lineSeparator
                    + AppUtils.repeatSpace(38)
                    + AppUtils.padString(line7, width, 'R')
                    + lineSeparator
                    + lineSeparator;
        }catch (Exception ex){
            // On failure, the rows built before the exception are still returned, without the
            // summary block.
            FileLogger.logException("generateItemTrnDetails", ex, OrderReport5.class.getSimpleName());
        }

        // Returns an empty string when there are no lines, although the summary is still written
        // in that case.
        return resultLines;
    }

    public final void loadTransactionItems(int orderID, int visitKey) {
        String locDescColumn = "ItemDescriptionA";
        String engDescColumn = "ItemDescription";

        // With no language set, or English, the printed description comes from ItemDescription and
        // the other column from ItemDescriptionA; for any other language they swap.
        if (AppConfig.language == null || AppConfig.language.length() == 0
                || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            locDescColumn = "ItemDescription";
            engDescColumn = "ItemDescriptionA";
        }

        Cursor cursor = null;
        try {
            cursor = itemData.getTransactionItems(orderID, visitKey);
            // A null cursor returns without assigning items, so items keeps whatever value it had
            // before.
            if (cursor == null) {
                return;
            }

            // A fresh list replaces any earlier items, so a cursor with no rows leaves an empty
            // list.
            items = new ArrayList<>();

            if (cursor.moveToFirst()) {
                do {
                    // An OrderLines instance is needed for each row only to create the inner
                    // OrderLine.
                    OrderLines orderLines = new OrderLines();
                    OrderLines.OrderLine line = orderLines.new OrderLine();

                    line.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                    line.setItemDesc(cursor.getString(cursor.getColumnIndex(locDescColumn)));
                    line.setItemDescLocal(cursor.getString(cursor.getColumnIndex(engDescColumn)));
                    line.setUom(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                    line.setQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                    line.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                    line.setPromotionTotal(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                    line.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                    line.setFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                    line.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                    line.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                    line.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                    line.setPromotionTypeCode(cursor.getString(cursor.getColumnIndex("PromotionTypeCode")));

                    // The tax rate is looked up from the row's TaxID for every row, rather than
                    // read from a column.
                    int taxId = cursor.getInt(cursor.getColumnIndex("TaxID"));
                    line.setTaxRate(itemData.getTaxPercentage(taxId));

                    items.add(line);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            FileLogger.logException("getTransactionDetailsData", ex, OrderReport5.class.getSimpleName());
        } finally {
            // The cursor is closed on every path, including the early return and any exception.
            if (cursor != null)
                cursor.close();
        }
    }
}
