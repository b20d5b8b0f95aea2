/*
 * Builds a ZPL print job for a cash invoice as one string of positioned text fields, using
 * buildZplField and advanceY inherited from ZplFieldBuilder. buildReport stores the Android
 * context, prints the title, then calls appendHeader and appendItems in that order; appendItems
 * delegates the item table and totals to buildItemLines. appendHeader must run before
 * buildItemLines because it resets totalDiscount and loads totalTaxes from the header map, and
 * both are read while the totals are computed. Totals live in public instance fields shared by
 * these methods, and each method catches any exception, logs it and returns whatever it had built
 * before the failure.
 */
package app.report;

import android.content.Context;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.NumberToWords;

import com.evdenor.xnappsales.ulca.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Item and total values are kept as instance fields rather than locals, so after a report is built
 * they still hold the last row's values and the computed totals.
 */
public class InvoicePrinter2 extends ZplFieldBuilder {
    /**
     * Assigned by buildReport; every getString label lookup goes through it, so the append methods
     * need buildReport to have run first.
     */
    public Context context = null;
    public String itemCode;
    public String itemDescription;
    public String unitOfMeasure;
    public int quantity;
    public double unitPrice;
    public double lineTotal;
    public int rowType;
    public double discount;
    public double grandTotal;
    /**
     * These two sums and taxableAmount and returnsTotal start at zero on a new instance and are
     * not cleared by buildItemLines, so they keep adding across calls on the same object.
     */
    public double runningPrice = 0.0d;
    public double runningAmount = 0.0d;
    public double discountedPrice;
    public double taxableAmount;
    public double returnsTotal;
    public double taxBase;
    public double subtotalBeforeTax;
    public double netTotal;
    public int totalQuantity;
    public double totalBeforeTax;
    public double totalTaxes;
    public double totalDiscount;
    /**
     * Not assigned in this class; when positive it is added to totalBeforeTax after the last item
     * row, so it changes the printed totals but no individual line.
     */
    public double roundingAdjustment;
    /**
     * Number of characters in each separator rule printed across the full width.
     */
    public int lineWidth = 118;

    public InvoicePrinter2() {
        new DecimalFormat("0.000");
        new DecimalFormat("0.00");
    }


    /**
     * One printable line; type 1 marks a free item printed as FOC with zero prices, while code
     * classifies the row for the running subtotals (1, 2 or 3, and 5).
     */
    public class ReceiptItem {
        public int code;
        public String itemCode, description, unit;
        public int type;
        public double quantity, unitPrice, amount, discount, netPrice;

        public int getType() {
            return type;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setDiscountPercent(double discountPercent) {
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getDiscount() {
            return discount;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getDescription() {
            return description;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setNetPrice(double netPrice) {
            this.netPrice = netPrice;
        }

        public double getAmount() {
            return amount;
        }

        public double getNetPrice() {
            return netPrice;
        }

        public int getCode() {
            return code;
        }

        public String getUnit() {
            return unit;
        }
    }

    /**
     * Prints one row per item, then a totals block and the final total spelled out digit by digit
     * after the decimal point; it also fills the subtotal fields as a side effect.
     */
    public final String buildItemLines(ArrayList<ReceiptItem> items) {
        String output = null;
        try {
            output = "";

            // Only these totals are reset per call; the other accumulators keep their previous
            // values.
            totalQuantity = 0;
            totalBeforeTax = 0;
            double summaryTotal = 0.0;

            boolean isFirstRow = false;

            for (int i = 0; i < items.size(); i++) {
                ReceiptItem item = items.get(i);

                rowType = item.getCode();
                itemCode = item.getItemCode();
                itemDescription = item.getDescription();
                // A null description throws here, which aborts the remaining rows and the totals
                // and leaves only what was appended before.
                if (itemDescription.length() > 22) {
                    itemDescription = itemDescription.substring(0, 22);
                }
                // The cast truncates toward zero, e.g. 2.9 becomes 2, and that truncated count
                // feeds every later sum and the printed quantity.
                quantity = (int) item.getQuantity();
                unitOfMeasure = item.getUnit();

                // Free items contribute nothing to runningPrice or runningAmount, but their net
                // price is still added to totalBeforeTax below.
                if (item.getType() == 1) {
                    unitPrice = 0;
                    discountedPrice = 0;
                } else {
                    unitPrice = item.getUnitPrice();
                    discountedPrice = AppUtils.roundDecimal(item.getAmount(), 3);
                }

                runningPrice += unitPrice * quantity;
                runningAmount += discountedPrice * quantity;

                discount = item.getDiscount();
                // The net price rounded to three places is both the printed amount and the value
                // summed, e.g. 12.3456 becomes 12.346.
                double itemNetValue = AppUtils.roundDecimal(item.getNetPrice(), 3);
                lineTotal = itemNetValue;

                totalQuantity += quantity;

                // Rounding after each addition keeps the running total at the same three-decimal
                // precision as the printed line amounts.
                totalBeforeTax = AppUtils.roundDecimal(totalBeforeTax + itemNetValue, 3);

                if (rowType == 5) {
                    summaryTotal = AppUtils.roundDecimal(summaryTotal + itemNetValue, 3);
                }

                // For code 1 rows subtotalBeforeTax takes the running total so far, and quantity
                // times discount is added to taxableAmount, e.g. 3 units with discount 0.5 add
                // 1.5.
                if (rowType == 1) {
                    subtotalBeforeTax = totalBeforeTax;
                    taxableAmount = taxableAmount + (quantity * discount);
                    taxableAmount = AppUtils.roundDecimal(taxableAmount, 3);
                }

                // The non-short-circuit | evaluates both comparisons, which gives the same result
                // as || for these booleans; code 2 and 3 rows set grandTotal to the running total
                // so far and add to returnsTotal.
                if (rowType == 2 | rowType == 3) {
                    grandTotal = totalBeforeTax;
                    returnsTotal = returnsTotal + (quantity * discount);
                    returnsTotal = AppUtils.roundDecimal(returnsTotal, 3);
                }

                if (isFirstRow == false) {
                    isFirstRow = true;
                }

                // The x positions 20, 130, 350, 420, 480, 580 and 680 match the column headings
                // printed by appendHeader, and the final true is passed only on the last field of
                // each printed row.
                output += buildZplField(itemCode, 20, -1, false, false);
                output += buildZplField(itemDescription, 130, -1, true, false);

                // Both branches print the quantity the same way; only the unit column differs,
                // showing FOC for free items.
                if (item.getType() == 1) {
                    output += buildZplField("FOC", 350, -1, true, false);
                    output += buildZplField(String.valueOf(quantity), 420, -1, false, false);
                } else {
                    output += buildZplField(unitOfMeasure, 350, -1, true, false);
                    output += buildZplField(String.valueOf(quantity), 420, -1, false, false);
                }

                double roundedUnitPrice = AppUtils.roundDecimal(unitPrice, 3);
                double roundedLineTotal = AppUtils.roundDecimal(lineTotal, 3);

                output += buildZplField(AppUtils.formatDecimal(roundedUnitPrice), 480, -1, false, false);
                output += buildZplField(AppUtils.formatDecimal(discountedPrice), 580, -1, false, false);
                output += buildZplField(AppUtils.formatDecimal(roundedLineTotal), 680, -1, false, true);

                // Applied only once, after the last row has been printed.
                if (i == (items.size() - 1)) {
                    if (roundingAdjustment > 0) {
                        totalBeforeTax = AppUtils.roundDecimal(totalBeforeTax + roundingAdjustment, 3);
                    }
                }
            }

            // finalTotal adds the header's tax figure to the item total, e.g. 100.000 plus 15.000
            // gives 115.0.
            double roundedBeforeTax = AppUtils.roundDecimal(totalBeforeTax, 3);
            double roundedTaxes = AppUtils.roundDecimal(totalTaxes, 3);
            double finalTotal = AppUtils.roundDecimal(totalBeforeTax + totalTaxes, 3);

            output += buildZplField(AppUtils.repeatString("-", lineWidth), 0, -1, false, true);
            // Each label loses any colons and gets one leading colon, so a label ending in a colon
            // prints with the colon moved to the front.
            output += buildZplField(":" + context.getString(R.string.PrintLable_TotalQTY).replace(":", ""), 480, -1, true, false);
            output += buildZplField(String.valueOf(totalQuantity), 680, -1, false, true);

            output += buildZplField(":" + context.getString(R.string.PrintLable_TotalBeforeTAX).replace(":", ""), 480, -1, true, false);
            output += buildZplField(AppUtils.formatDecimal(roundedBeforeTax), 680, -1, false, true);

            output += buildZplField(context.getString(R.string.PrintLable_TAX).replace(":", ""), 480, -1, true, false);
            // The percentage comes from a static field of TaxCalculator, so it reflects whatever
            // that class last stored.
            output += buildZplField(TaxCalculator.lastTaxPercentage + "% :", 540, -1, false, false);
            output += buildZplField(AppUtils.formatDecimal(roundedTaxes), 680, -1, false, true);

            output += buildZplField(":" + context.getString(R.string.PrintLable_FinalTotal).replace(":", ""), 480, -1, true, false);
            output += buildZplField(AppUtils.formatDecimal(finalTotal), 680, -1, false, true);

            // total in words: the whole part, then each decimal digit spelled out
            int wholePart = (int) Math.floor(finalTotal);
            // The fraction is taken from the double's string form, e.g. 115.25 gives "25", so the
            // words are toWords(115), a dot, then toWords(2) and toWords(5); 115.0 gives "0" and
            // spells a single zero.
            String grandTotalString = String.valueOf(finalTotal);
            String decimalPart = grandTotalString.substring(grandTotalString.indexOf("."));
            decimalPart = decimalPart.replace(".", "");

            String words = NumberToWords.toWords(wholePart) + " . ";
            // Splitting on the empty string yields one-character pieces; the isEmpty check skips
            // any empty piece so Integer.valueOf never sees an empty string.
            String[] decimalDigits = decimalPart.split("");

            for (int x = 0; x < decimalDigits.length; x++) {
                if (decimalDigits[x].isEmpty()) continue;
                words += NumberToWords.toWords(Integer.valueOf(decimalDigits[x]));
                words += " ";
            }

            String totalInWords = words.toUpperCase();
            // Appended as plain padded text with alignText rather than through buildZplField, with
            // widths 7 and 110 for the label and the words.
            output += AppUtils.alignText("Total: ", 7, 'R');
            output += AppUtils.alignText(totalInWords, 110, 'L');

            // totalDiscount is set to zero by appendHeader, so after a normal run netTotal equals
            // grandTotal rounded.
            netTotal = AppUtils.roundDecimal(grandTotal - totalDiscount, 3);
            taxBase = AppUtils.roundDecimal(subtotalBeforeTax, 3);

        } catch (Exception ex) {
            // The label passed to the logger differs from the method name, so search logs by that
            // label.
            FileLogger.logException("generateItemTrnDetails", ex, InvoicePrinter2.class.getSimpleName());
        }
        return output;
    }

    /**
     * Appends the item table, then a footer with a message line and two signature lines.
     */
    public final StringBuilder appendItems(StringBuilder zplData, ArrayList<ReceiptItem> items, Map<String, String> header) {
        try {
            zplData.append(buildItemLines(items));

            double cashPayment = AppUtils.parseDoubleSafe(header.get("NetOffAmount"));
            cashPayment = AppUtils.roundDecimal(cashPayment, 3);

            double invoiceTotal = AppUtils.parseDoubleSafe(header.get("BalanceDueAmount"));
            // A negative balance flips the cash amount's sign so both values share a sign, e.g.
            // balance -50 with cash 20 gives cash -20, grand total -70 and cash balance -50.
            if (invoiceTotal < 0) {
                cashPayment = cashPayment * -1;
            }

            // This local shadows the grandTotal field, which keeps the value set by
            // buildItemLines.
            double grandTotal = AppUtils.roundDecimal(invoiceTotal + cashPayment, 3);
            double cashBalance = AppUtils.roundDecimal(grandTotal - cashPayment, 3);

            zplData.append(buildZplField(AppUtils.repeatString("-", lineWidth), 0, -1, false, true));
            advanceY();

            // The message text comes from DbCommon, and each signature line is 20 underscores
            // placed after its label, at x 130 and x 550.
            zplData.append(buildZplField(DbCommon.getMessageText(context), 20, -1, true, true));
            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_CUSTOMERSIGN).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(AppUtils.repeatString("_", 20), 130, -1, true, false));
            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_SALESMANSIGN).replace(":", ""), 450, -1, true, false));
            zplData.append(buildZplField(AppUtils.repeatString("_", 20), 550, -1, true, true));

            advanceY();
            advanceY();


        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex, InvoicePrinter2.class.getSimpleName());
        }

        return zplData;
    }

    /**
     * Prints branch, customer, route, salesman, division, document number and date, then the item
     * column headings; it must run before the items because it sets totalDiscount and totalTaxes.
     */
    public final StringBuilder appendHeader(StringBuilder zplData, Map<String, String> header) {
        try {


            String customerCode = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();


            String documentNumberPart = header.get("DocumentPrefix");
            // The number is parsed to an int before being joined to the prefix, so leading zeros
            // are lost, e.g. prefix "INV" with "0042" prints "INV42".
            int documentNumber = AppUtils.parseIntSafe(header.get("DocumentNumber"));

            totalDiscount = 0d;
            // A missing or unparsable value goes through parseDoubleSafe rather than being parsed
            // directly, and the result becomes the tax shown and added in the totals block.
            totalTaxes = AppUtils.parseDoubleSafe(header.get("TotalTaxes"));

            // The pattern gives day/month/year with a 12-hour clock and an AM/PM marker.
            String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");

            String divisionLabel = DbCommon.getDivisionDescription(context, AppUtils.parseIntSafe(header.get("DivisionID")));

            int paymentType = AppUtils.parseIntSafe(header.get("PaymentType"));
            String deliveryDate = header.get("OrderDeliveryDate");
            String deliveryRoute = header.get("OrderDeliveryRoute");
            String dsdNumber = header.get("DSDNumber");


            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_BRANCH).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(LocationConfig.getLocationName(), 130, -1, true, true));

            zplData.append(buildZplField(AppUtils.repeatString("-", lineWidth), 0, -1, false, true));


            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_CUSTOMER).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(customerCode + " - " + customerName, 130, -1, true, true));

            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_TEL).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(CustomerData.getPhone(), 130, -1, true, false));
            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_CONTACTNAME).replace(":", ""), 420, -1, true, false));
            zplData.append(buildZplField(CustomerData.getContactPerson(), 500, -1, true, true));

            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_ADDRESS).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(CustomerData.getAddress1(), 130, -1, true, true));
            // The second and third address lines are joined with no separator between them.
            zplData.append(buildZplField(CustomerData.getAddress2() + CustomerData.getAddress3(), 130, -1, true, true));

            zplData.append(buildZplField(AppUtils.repeatString("-", lineWidth), 0, -1, false, true));


            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_ROUTENO).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(RouteSettings.getRouteCode(), 130, -1, true, false));
            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_SALESMAN).replace(":", ""), 420, -1, true, false));
            zplData.append(buildZplField(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 500, -1, true, true));
            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_DIVISION).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(divisionLabel, 130, -1, true, true));

            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_INVOICENO).replace(":", ""), 20, -1, true, false));
            zplData.append(buildZplField(documentNumberPart + documentNumber, 130, -1, true, false));
            zplData.append(buildZplField(":" + context.getString(R.string.PrintLable_DATE).replace(":", ""), 420, -1, true, false));
            zplData.append(buildZplField(currentDate, 500, -1, true, true));

            zplData.append(buildZplField(AppUtils.repeatString("-", lineWidth), 0, -1, false, true));
            // These heading x positions must stay in step with the item field positions in
            // buildItemLines or the columns will not line up.
            zplData.append(buildZplField(context.getString(R.string.PrintLable_ItemCode), 20, -1, true, false));
            zplData.append(buildZplField(context.getString(R.string.PrintLable_ItemDescription), 130, -1, true, false));
            zplData.append(buildZplField(context.getString(R.string.PrintLable_UOM), 350, -1, true, false));
            zplData.append(buildZplField(context.getString(R.string.PrintLable_QTY), 420, -1, true, false));
            zplData.append(buildZplField(context.getString(R.string.PrintLable_UnitPrice), 480, -1, true, false));
            zplData.append(buildZplField(context.getString(R.string.PrintLable_Discount), 580, -1, true, false));
            zplData.append(buildZplField(context.getString(R.string.PrintLable_Amount), 680, -1, true, true));
            zplData.append(buildZplField(AppUtils.repeatString("-", lineWidth), 0, -1, false, true));


        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, InvoicePrinter2.class.getSimpleName());
        }

        return zplData;
    }

    /**
     * Entry point: the context must be set before any label lookup, and the header must precede
     * the items because of the shared total fields.
     */
    public String buildReport(Context activityContext, ArrayList<ReceiptItem> items, Map<String, String> mapDataHeader) {
        StringBuilder zplBuilder = null;
        try {

            this.context = activityContext;

            zplBuilder = new StringBuilder();
            // Four advanceY calls run before the title is printed at x 320.
            advanceY();
            advanceY();
            advanceY();
            advanceY();
            zplBuilder.append(buildZplField(this.context.getString(R.string.PrintLable_CASHINVOICE), 320, -1, true, true));
            advanceY();
            appendHeader(zplBuilder, mapDataHeader);
            appendItems(zplBuilder, items, mapDataHeader);
            advanceY();
            advanceY();

        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, InvoicePrinter2.class.getSimpleName());
        }
        // Returns the text accumulated so far even when a step failed, because each append method
        // logs its own exception and returns normally.
        return zplBuilder.toString();
    }

}
