/*
 * Builds a cash invoice as one fixed-width string with CRLF line ends, from a list of order lines,
 * a map of document values and several static configuration sources. generateReport sets the
 * Context and writes a title and an optional location block. It then calls appendOrderHeader and
 * appendOrderDetails in that order, and appendOrderDetails calls formatItemLines for the item
 * rows, the totals and the total in words. The order matters: appendOrderHeader loads taxTotal and
 * clears taxBase, which formatItemLines reads later, and formatItemLines needs context to be set
 * already. Totals are kept in public instance fields, so callers can read the figures after a
 * report has been built.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulca.R;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every method catches and logs its own exceptions through FileLogger. A failure in one section
 * cuts that section short, and the later sections are still appended.
 */
public class InvoiceReport4 {

    public Context context = null;
    /**
     * Each method appends this CR LF pair to end its lines, rather than a platform line separator.
     */
    public String lineBreak = "\r\n";

    /**
     * Running sum of the rounded line amounts, reset at the start of formatItemLines. After the
     * last item, roundingAdjustment is added to it once if it is positive.
     */
    public double subtotal;
    /**
     * Set by appendOrderHeader from the TotalTaxes map entry and added to the subtotal in
     * formatItemLines, so the header must be built first.
     */
    public double taxTotal;

    public int totalQuantity;
    public String itemCode;
    public String uom;
    public int itemQuantity;
    public String itemDescription;
    public double unitPrice;

    public double unitTax;


    /**
     * Added to the subtotal after the last item only when it is above zero. A zero or negative
     * value leaves the subtotal unchanged.
     */
    public double roundingAdjustment;
    public int itemType;
    public double itemDiscount;

    /**
     * Copy of the running subtotal taken at the most recent item of type 2 or 3. It therefore
     * includes every earlier line of any type, not only lines of types 2 and 3.
     */
    public double taxableSubtotal;
    /**
     * Copy of the running subtotal taken at the most recent type-1 item, including all lines
     * before it.
     */
    public double type1Subtotal;

    /**
     * Sum of quantity times discount over type-1 items, rounded to three decimals after each
     * addition. formatItemLines does not reset it, so it keeps adding across calls on the same
     * instance.
     */
    public double type1Tax;
    public double type23Tax;
    /**
     * Set at the end of formatItemLines to taxableSubtotal minus taxBase. appendOrderHeader clears
     * taxBase to zero, so after a full report this equals taxableSubtotal.
     */
    public double discountTotal;
    public double taxBase;
    public double fixedTotal;


    public double lineAmount;

    public double totalTax = 0;
    public double totalAmount = 0;

    public String generateReport(Context context,
                                 ArrayList<OrderItem> items,
                                 Map<String, String> data) {
    	String invoice = null;
        StringBuilder sb = null;

        try {
            this.context = context;
            sb = new StringBuilder();
            // Title line: 35 padding columns, the cash invoice label, then 20 more, followed by
            // one blank line.
            sb.append(AppUtils.padString(" ", 35, 'R'));
            sb.append(this.context.getString(R.string.PrintLable_CASHINVOICE));
            sb.append(AppUtils.padString(" ", 20, 'R'));
            sb.append(lineBreak).append(lineBreak);
            // The location block is printed only when the license note matches the header
            // constant, ignoring case. A null note throws here, and the catch logs it, leaving
            // only the title.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LOCATION_HEADER_VALUE)) {
                sb.append(AppUtils.padString(LocationConfig.getLocationName(), 80, 'R')).append(lineBreak);
                sb.append(AppUtils.padString(LocationConfig.getAddress(), 80, 'R')).append(lineBreak);
                sb.append(AppUtils.padString(LocationConfig.getCity() + " " + LocationConfig.getState(), 80, 'R')).append(lineBreak);
                sb.append(AppUtils.padString(LocationConfig.getCountry(), 80, 'R')).append(lineBreak);
                sb.append(AppUtils.padString("Tel: " + LocationConfig.getPhone(), 80, 'R')).append(lineBreak).append(lineBreak);
            }
            appendOrderHeader(sb, data);
            appendOrderDetails(sb, items, data);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, InvoiceReport4.class.getSimpleName());
        }

        // sb is created at the start of the try, so a later exception still returns the partial
        // text. Null is returned only if the builder itself was never made.
        if (sb != null) {
            invoice = sb.toString();
        }
        return invoice;
    }

    /**
     * Builds the item rows and the lines for total quantity, before-tax total, tax, final total
     * and amount in words, and updates the public total fields along the way. An empty list yields
     * only the divider and totals, with the grand total equal to taxTotal. A null list is caught
     * and yields an empty string.
     */
    public final String formatItemLines(ArrayList<OrderItem> items) {
        String itemLines = null;

        try {
            totalQuantity = 0;
            subtotal = 0;
            itemLines = "";
            double cigaretteTotal = 0;
            boolean isFirstTotal = false;

            for (int index = 0; index < items.size(); index++) {
                OrderItem item = items.get(index);
                itemType = item.getType();
                itemCode = item.getCode();
                itemDescription = item.getDescription();
                // Descriptions are cut to 22 characters so they fit the 23-column description
                // field.
                if (itemDescription.length() > 22) {
                    itemDescription = itemDescription.substring(0, 22);
                }
                // The printed quantity is the item's amount cast to int, so any fraction is
                // dropped: 2.9 prints and is counted as 2.
                itemQuantity = (int) item.getAmount();
                uom = item.getUom();
                // a value of 1 marks a free (FOC) line, printed without prices
                if (item.getQuantity() == 1) {
                    unitPrice = 0;
                    unitTax = 0;
                } else {
                    unitPrice = item.getUnitPrice();
                    // The net unit price, rounded to three decimals, fills the second price
                    // column, the one under the Discount heading.
                    unitTax = AppUtils.roundDecimal(item.getNetUnitPrice(), 3);
                }
                this.totalAmount += unitPrice * itemQuantity;
                this.totalTax += unitTax * itemQuantity;
                itemDiscount = item.getDiscount();
                // The line amount is taken from the item's unitTax value, not computed from price
                // times quantity, and it is the value that feeds the subtotal.
                lineAmount = AppUtils.roundDecimal(item.getUnitTax(), 3);
                totalQuantity += itemQuantity;
                subtotal = AppUtils.roundDecimal(subtotal + lineAmount, 3);

                if (itemType == 5) {
                    cigaretteTotal = AppUtils.roundDecimal(cigaretteTotal + lineAmount, 3);
                }
                if (itemType == 1) {
                    // Takes a snapshot of the running subtotal. With a type-2 line of amount 5
                    // followed by a type-1 line of amount 3, this becomes 8, not 3.
                    type1Subtotal = subtotal;
                    type1Tax = AppUtils.roundDecimal(type1Tax + (itemQuantity * itemDiscount), 3);
                }
                // The non-short-circuit | evaluates both comparisons, which gives the same result
                // as || here because neither comparison has side effects.
                if (itemType == 2 | itemType == 3) {
                    taxableSubtotal = subtotal;
                    type23Tax = AppUtils.roundDecimal(type23Tax + (itemQuantity * itemDiscount), 3);
                }
                if (!isFirstTotal) {
                    isFirstTotal = true;
                }

                // Row widths: code 11, gap 2, description 23, gap 2, UOM or FOC 4, gap 2, quantity
                // 4, gap 2, unit price 7, gap 2, net price 7, gap 2, amount 9. That is 77 columns,
                // inside the 80-dash rule.
                itemLines += AppUtils.padString(itemCode, 11, 'R') + AppUtils.buildSpaces(2) +
                        AppUtils.padString(itemDescription, 23, 'R') + AppUtils.buildSpaces(2);
                if (item.getQuantity() == 1) {
                    itemLines += AppUtils.padString("FOC", 4, 'R') + AppUtils.buildSpaces(2) +
                            AppUtils.padString(String.valueOf(itemQuantity), 4, 'L');
                } else {
                    itemLines += AppUtils.padString(uom, 4, 'R') + AppUtils.buildSpaces(2) +
                            AppUtils.padString(String.valueOf(itemQuantity), 4, 'L');
                }
                itemLines += AppUtils.buildSpaces(2) +
                        AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundDecimal(unitPrice, 3)), 7, 'L') + AppUtils.buildSpaces(2) +
                        AppUtils.padString(AppUtils.formatDecimal(unitTax), 7, 'L') + AppUtils.buildSpaces(2) +
                        AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundDecimal(lineAmount, 3)), 9, 'L') + lineBreak;

                // On the last row only, a positive adjustment is added to the subtotal after the
                // rows are written. It shows in the before-tax and final totals but on no item
                // row.
                if (index == items.size() - 1 && roundingAdjustment > 0) {
                    subtotal = AppUtils.roundDecimal(subtotal + roundingAdjustment, 3);
                }
            }
            // subtotalRounded and taxRounded are used only for printing. grandTotal is rounded
            // from the raw subtotal plus taxTotal: 100.5 plus 15.075 gives 115.575.
            double subtotalRounded = AppUtils.roundDecimal(subtotal, 3);
            double taxRounded = AppUtils.roundDecimal(taxTotal, 3);
            double grandTotal = AppUtils.roundDecimal(subtotal + taxTotal, 3);
            itemLines += AppUtils.repeatString("-", 80);

            // The locale tag from LocationConfig sets the indent of the total-quantity line to 43
            // spaces instead of 41. The later total lines use 40 in both cases.
            if (LocationConfig.getLocaleTag().equals("Arabic")) {
                itemLines = itemLines + AppUtils.repeatString(" ", 43) + AppUtils.padString(context.getString(R.string.PrintLable_TotalQTY), 19, 'R') + AppUtils.padString(String.valueOf(totalQuantity), 19, 'L') + lineBreak;
            } else {
                itemLines = itemLines + AppUtils.repeatString(" ", 41) + AppUtils.padString(context.getString(R.string.PrintLable_TotalQTY), 19, 'R') + AppUtils.padString(String.valueOf(totalQuantity), 19, 'L') + lineBreak;
            }

            itemLines += AppUtils.repeatString(" ", 40) + AppUtils.padString(context.getString(R.string.PrintLable_TotalBeforeTAX), 19, 'R') + AppUtils.padString(AppUtils.formatDecimal(subtotalRounded), 19, 'L') + lineBreak;
            // The tax label shows TaxCalculator.lastTaxPercentage, a static value, not a rate
            // computed from these items. Its amount field is 20 columns wide, one more than the
            // quantity field.
            itemLines += AppUtils.repeatString(" ", 40) + AppUtils.padString(context.getString(R.string.PrintLable_TAX) + " " + TaxCalculator.lastTaxPercentage + "% :", 19, 'R') + AppUtils.padString(AppUtils.formatDecimal(taxRounded), 20, 'L') + lineBreak;
            itemLines += AppUtils.repeatString(" ", 40) + AppUtils.padString(context.getString(R.string.PrintLable_FinalTotal), 19, 'R') + AppUtils.padString(AppUtils.formatDecimal(grandTotal), 20, 'L') + lineBreak;
            itemLines += lineBreak;

            // total in words: the whole part, then the decimal digits one by one
            int beforedecimal;
            String afterdecimal = null;
            String f = null;
            double d = grandTotal;
            // Example: grandTotal 115.575 gives whole part 115, text "115.575" and decimal digits
            // "575". The phrase is NumberToWords of 115, then " . ", then NumberToWords of 5, 7
            // and 5, each digit read alone.
            beforedecimal = (int) Math.floor(d);
            f = String.valueOf(d);
            // For a whole total such as 12.0 the text is "12.0", so a single digit 0 is still read
            // out after the dot.
            afterdecimal = f.substring(f.indexOf("."));
            afterdecimal = afterdecimal.replace(".", "");
            String words = NumberToWords.convert(beforedecimal) + " . ";
            String[] chars = afterdecimal.split("");
            for (int i = 0; i < afterdecimal.length(); i++) {
                words = words + NumberToWords.convert(Integer.valueOf(String.valueOf(afterdecimal.charAt(i)))) + " ";
            }
            // The phrase is upper-cased before it is placed after the "Total: " label in a
            // 70-column field.
            words = words.toUpperCase();

            itemLines = itemLines + AppUtils.padString("Total: ", 7, 'R') + AppUtils.padString(words, 70, 'L') + lineBreak;

            // These two fields are set last, after all rows, so they use the final snapshots taken
            // in the loop.
            this.discountTotal = AppUtils.roundDecimal(taxableSubtotal - taxBase, 3);
            this.fixedTotal = AppUtils.roundDecimal(type1Subtotal, 3);
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex, InvoiceReport4.class.getSimpleName());
        }

        return itemLines;
    }

    /**
     * Appends the item section from formatItemLines, then a rule, the message text from DbCommon,
     * a signature line and trailing blank lines. Returns the same builder it was given.
     */
    public final StringBuilder appendOrderDetails(StringBuilder sb,
                                                  ArrayList<OrderItem> orderItems,
                                                  Map<String, String> data) {
        try {
            String orderLines = formatItemLines(orderItems);
            sb.append(orderLines);

            double netOffAmount = AppUtils.parseDoubleSafe(data.get("NetOffAmount"));
            netOffAmount = AppUtils.roundDecimal(netOffAmount, 3);

            double balanceDue = AppUtils.parseDoubleSafe(data.get("BalanceDueAmount"));
            int balanceSign = balanceDue < 0 ? -1 : balanceDue == 0 ? 0 : 1;

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineBreak);
            sb.append(lineBreak);
            sb.append(DbCommon.getMessageText(context));
            sb.append(lineBreak).append(lineBreak).append(lineBreak);

            // Signature line: each label is padded to 14 columns and followed by 14 underscores,
            // with 2 spaces between the halves, 58 columns in all.
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_CUSTOMERSIGN), 14, 'R'));
            sb.append(AppUtils.repeatString("_", 14));
            sb.append(AppUtils.repeatString(" ", 2));
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_SALESMANSIGN), 14, 'R'));
            sb.append(AppUtils.repeatString("_", 14));
            sb.append(lineBreak);

            // A line of 80 spaces and six line breaks end the invoice text.
            sb.append(AppUtils.repeatString(" ", 80));
            sb.append(lineBreak).append(lineBreak).append(lineBreak).append(lineBreak).append(lineBreak).append(lineBreak);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex, InvoiceReport4.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Writes the branch, customer, route, salesman, division, invoice number and date lines, then
     * the column headings for the item rows. It also clears taxBase and loads taxTotal from the
     * TotalTaxes entry, both of which formatItemLines uses later.
     */
    public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> data) {
        try {
            String customerCode = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();
            String documentPrefix = data.get("DocumentPrefix");
            // The number passes through an int before it is joined to the prefix, so a map value
            // such as "0042" is printed without its leading zeros.
            int documentNumber = AppUtils.parseIntSafe(data.get("DocumentNumber"));
            String billDate = "";
            taxBase = 0;
            taxTotal = AppUtils.parseDoubleSafe(data.get("TotalTaxes"));
            String divisionDescription = "";

            // The bill date comes from formatCurrentDate with pattern dd/MM/yyyy h:mm a, not from
            // the map.
            billDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
            divisionDescription = DbCommon.getDivisionDescription(context, AppUtils.parseIntSafe(data.get("DivisionID")));
            int paymentType = AppUtils.parseIntSafe(data.get("PaymentType"));

            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_BRANCH) + LocationConfig.getLocationName(), 80, 'R'));
            sb.append(lineBreak);

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineBreak);

            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_CUSTOMER), 10, 'R'));
            // The customer label takes 10 columns and the code and name take 68, 78 in all.
            sb.append(AppUtils.padString(customerCode + " - " + customerName, 68, 'R'));
            sb.append(lineBreak);
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_CONTACTNAME) + CustomerData.getContactPerson(), 80, 'R'));
            sb.append(lineBreak);
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_TEL), 10, 'R'));
            sb.append(AppUtils.padString(CustomerData.getPhone(), 25, 'R'));
            sb.append(lineBreak);
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_ADDRESS), 10, 'R'));
            sb.append(AppUtils.padString(CustomerData.getAddress1(), 68, 'R'));
            sb.append(lineBreak);
            sb.append(AppUtils.padString(CustomerData.getAddress2() + CustomerData.getAddress3(), 68, 'R'));
            sb.append(lineBreak);

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineBreak);

            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_ROUTENO), 12, 'R'));
            sb.append(AppUtils.padString(RouteSettings.getRouteCode(), 5, 'R'));
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_SALESMAN), 10, 'R'));
            sb.append(AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 23, 'R'));
            // The route line widths are 12, 5, 10, 23 and 28, which total 78 columns.
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_DIVISION) + divisionDescription, 28, 'L'));
            sb.append(lineBreak);

            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_INVOICENO), 12, 'R'));
            // The invoice line uses 12 columns for the label, 28 for prefix and number, and 38 for
            // the date.
            sb.append(AppUtils.padString(documentPrefix + documentNumber, 28, 'R'));
            sb.append(AppUtils.padString(context.getString(R.string.PrintLable_DATE) + billDate, 38, 'L'));
            sb.append(lineBreak);

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineBreak);

            String itemCodeLabel = context.getString(R.string.PrintLable_ItemCode);
            String itemDescriptionLabel = context.getString(R.string.PrintLable_ItemDescription);
            String uomLabel = context.getString(R.string.PrintLable_UOM);
            String qtyLabel = context.getString(R.string.PrintLable_QTY);
            String unitPriceLabel = context.getString(R.string.PrintLable_UnitPrice);
            String discountLabel = context.getString(R.string.PrintLable_Discount);
            String amountLabel = context.getString(R.string.PrintLable_Amount);

            // Arabic headings are written in reverse column order, Amount first and Item Code
            // last. Each is padded only to its own length with fixed gaps, so their positions
            // follow label lengths rather than the row widths.
            if (AppConfig.language.equalsIgnoreCase("Arabic")) {
                sb.append(AppUtils.padString(amountLabel, amountLabel.length(), 'L'));
                sb.append(AppUtils.buildSpaces(3));
                sb.append(AppUtils.padString(discountLabel, discountLabel.length(), 'L'));
                sb.append(AppUtils.buildSpaces(3));
                sb.append(AppUtils.padString(unitPriceLabel, unitPriceLabel.length(), 'L'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(qtyLabel, qtyLabel.length(), 'L'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(uomLabel, uomLabel.length(), 'L'));
                sb.append(AppUtils.buildSpaces(12));
                sb.append(AppUtils.padString(itemDescriptionLabel, itemDescriptionLabel.length(), 'L'));
                sb.append(AppUtils.buildSpaces(4));
                sb.append(AppUtils.padString(itemCodeLabel, itemCodeLabel.length(), 'L'));
                sb.append(lineBreak);
            } else {
                // Non-Arabic heading widths are 11, 2, 23, 2, 5, 2, 4, 2, 9, 2, 5, 2 and 9, 78
                // columns in all.
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_ItemCode), 11, 'R'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_ItemDescription), 23, 'R'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_UOM), 5, 'R'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_QTY), 4, 'L'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_UnitPrice), 9, 'L'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_Discount), 5, 'L'));
                sb.append(AppUtils.buildSpaces(2));
                sb.append(AppUtils.padString(context.getString(R.string.PrintLable_Amount), 9, 'L'));
                sb.append(lineBreak);
            }

            sb.append(AppUtils.repeatString("-", 80));
            sb.append(lineBreak);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, InvoiceReport4.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Holds one invoice line; as a non-static inner class, each instance needs an enclosing
     * InvoiceReport4. formatItemLines reads quantity as the free-line flag, amount as the printed
     * count, unitTax as the line amount and netUnitPrice as the second price column.
     */
    public class OrderItem {
        /**
         * Codes 1, 2 and 3 control the type-1 and type-2/3 subtotal snapshots and discount sums.
         */
        public int type;
        public int quantity;
        public String code;
        public double amount;
        /**
         * Multiplied by the truncated quantity and added to type1Tax or type23Tax, depending on
         * the item type.
         */
        public double discount;
        public double unitPrice;
        public double netUnitPrice;
        public double unitTax;
        public String uom;
        public String description;

        public int getQuantity() {
            return quantity;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void clearAmount(double amount) {
        }

        public void setType(int mType) {
            this.type = mType;
        }

        public void setDescription(String itemDescription) {
            this.description = itemDescription;
        }

        public double getDiscount() {
            return discount;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public String getDescription() {
            return description;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setNetUnitPrice(double netUnitPrice) {
            this.netUnitPrice = netUnitPrice;
        }

        public double getAmount() {
            return amount;
        }

        public void setUnitTax(double unitTax) {
            this.unitTax = unitTax;
        }

        public double getNetUnitPrice() {
            return netUnitPrice;
        }

        public double getUnitTax() {
            return unitTax;
        }

        public int getType() {
            return type;
        }

        public String getUom() {
            return uom;
        }
    }
}
