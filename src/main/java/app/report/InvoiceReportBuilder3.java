/*
 * Builds the text of a fixed-width, 80-column invoice for one order from a summary map and a list
 * of order lines. generateOrderReport is the entry point: it picks the line source, sets the title
 * and payment mode, then calls generateOrderHeader and generateOrderItems, which calls
 * generateItemTrnDetails for the rows and footer. These steps share instance fields, so their
 * order matters: documentType, subTitle, paymentMode and totalQuantity must be set before the
 * header, and balanceDue is set by the header and read by the footer. The running totals are only
 * zeroed where they are declared, so each instance should build a single report.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.ViewOrder;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the 80-column invoice report for order transactions.
 *
 * This class generates a fixed-width invoice with header details, item rows,
 * and totals formatted using spaces and line separators.
 */
public class InvoiceReportBuilder3 {
    /** Application context used for resource strings. */
    public Context context = null;

    /**
     * Line separator used in the printed report.
     */
    public String newline = "\r\n";

    /**
     * Running totals for VAT, subtotal, and invoice amount.
     */
    public double totalVat = 0;
    /**
     * Sum of netAmount over the lines that are not free goods; it is printed at the far right of
     * the Sub Total row.
     */
    public double subTotal = 0;
    /**
     * Sum of each line's lineTotal, free goods included; it is printed in the Total VAT row and
     * zeroed there for non-taxable customers.
     */
    public double totalAmount = 0;
    /**
     * Scratch values for the current row; each loop pass in generateItemTrnDetails overwrites
     * them.
     */
    public String description;
    public String uom;
    public double rate;
    /**
     * Either the raw discount value, or for discount type 2 that value as a percentage of the
     * rate; free goods get 0.
     */
    public double discount;
    /**
     * Set from BalanceDueAmount when the header is built and printed as Total Invoice Value, so
     * the header must be built before the footer.
     */
    public double balanceDue;
    /**
     * Raw TotalQuantity text from the summary map; it is parsed again in the footer, so it must
     * hold a number.
     */
    public String totalQuantity;
    /**
     * Heading used in the default header branch; the division description replaces it when footer
     * text is configured.
     */
    public String companyName = "NORTHWIND SUPPLY CO";
    /**
     * Default address line; the default header branch appends the tax number to it.
     */
    public String companyAddress = "Example City, XX. ";
    /**
     * Stays empty when orderType is neither 2 nor PRE_SALES, or when the quantity is negative and
     * the first line's transaction type is neither 2 nor 3; the header then centres an empty line.
     */
    public String documentType = "";

    /**
     * Also read in the footer, where 2 with a positive total quantity adds three blank lines.
     */
    public int orderType;
    /**
     * Decimal quantity total used when the secondary limit is 0; generateItemTrnDetails resets it
     * at the start of each call.
     */
    public double quantitySum;
    /**
     * Either the caller's list or a list freshly loaded from the database; the rows and the title
     * choice both read this field.
     */
    public ArrayList<OrderLine> items;
    /**
     * Left empty unless PaymentType is 0 (CASH) or 1 (CREDIT).
     */
    public String paymentMode = "";
    /**
     * Set only for a sales order with a negative quantity and print format 1, and printed only
     * when non-blank.
     */
    public String subTitle = "";

    /**
     * Database helper for item and tax lookups.
     */
    public SalesDbHelper dbHelper;

    /**
     * Builds the full order report and returns it as a string.
     *
     * @param context            application context
     * @param items              item rows for the report
     * @param summaryValues      summary values of the transaction
     * @param orderType          order type (2 = sales order, otherwise pre-sales)
     * @param orderTransactionId local order transaction id
     * @return formatted invoice string, or null if the report could not be generated
     */
    public String generateOrderReport(Context context, ArrayList<OrderLine> items,
                                      Map<String, String> summaryValues, int orderType, int orderTransactionId) {
        StringBuilder sb = null;
        try {
            // The context must be stored before loadTransactionDetails runs, because that method
            // reads a string resource through it.
            this.context = context;
            this.orderType = orderType;
            // set up data helper and output builder
            dbHelper = new SalesDbHelper(context);
            sb = new StringBuilder();

            // Use the passed items or load them from the local database, depending on config
            if (LocationConfig.getSecondaryLimit() == 0) {
                // The passed list is used as is; it must not be null, because the loop below calls
                // size on it.
                this.items = items;
            } else {
                // A missing or non-numeric VisitKey throws here before anything is appended, so
                // the caught exception makes the method return null.
                int vistKey = Integer.parseInt(summaryValues.get("VisitKey"));
                // This branch ignores the items argument; if the query returns no cursor,
                // this.items keeps whatever value it already had.
                loadTransactionDetails(orderTransactionId, vistKey);
            }

            // A missing TotalQuantity makes Double.parseDouble throw below, which makes the method
            // return null.
            String totQuantity = summaryValues.get("TotalQuantity");
            totalQuantity = totQuantity;

            // Only the first line's transaction type picks the title. Example: orderType 2,
            // TotalQuantity "-5", first type "2" and print format 1 give subTitle "TAX CREDIT
            // NOTE" and documentType "RETURN"; with another print format the title is "RETURN TAX
            // INVOICE".
            if (this.orderType == 2) {
                if (Double.parseDouble(totQuantity) < 0) {
                    // If the line list is empty, get(0) throws, and the method returns null.
                    if (this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3))) {
                        if (CustomerSalesInfo.getPrintFormat() == 1) {
                            subTitle = "TAX CREDIT NOTE";
                            documentType = "DAMAGE";
                        } else
                            documentType = "DAMAGE TAX INVOICE";

                    } else if (this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2))) {
                        if (CustomerSalesInfo.getPrintFormat() == 1) {
                            subTitle = "TAX CREDIT NOTE";
                            documentType = "RETURN";
                        } else
                            documentType = "RETURN TAX INVOICE";
                    }
                } else
                    documentType = "TAX INVOICE";

            } else if (this.orderType == ViewOrder.PRE_SALES) {
                // Pre-sales titles never set a subtitle; the same first-line rule picks damage or
                // return.
                if (Double.parseDouble(totQuantity) < 0) {
                    if (this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3))) {
                        documentType = "PRE SALES DAMAGE";
                    } else if (this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2))) {
                        documentType = "PRE SALES RETURN";
                    }
                } else
                    documentType = "PRE SALES ORDER";

            }

            // A missing or non-numeric PaymentType throws and the method returns null; any value
            // other than 0 or 1 leaves the payment line blank.
            int paymentType = Integer.parseInt(summaryValues.get("PaymentType"));
            if (paymentType == 1) {
                paymentMode = "CREDIT";
            } else if (paymentType == 0) {
                paymentMode = "CASH";
            }

            // Pass summaryValues map to generateOrderHeader
            generateOrderHeader(sb, summaryValues);
            // Use local items for the item table (already set earlier based on config)
            generateOrderItems(sb, this.items);

            // Eight line breaks end the report as blank feed after the last printed line.
            String addressPadtt = AppUtils.repeatString(newline, 8);
            sb.append(addressPadtt);
        } catch (Exception exception) {
            // Exceptions rethrown by the item or loading methods also land here, so the partial
            // text is dropped and the caller gets null.
            String errorMessage = "generateOrderReport";
            FileLogger.logException(errorMessage, exception, InvoiceReportBuilder3.class.getSimpleName());
            return null;
        }
        // Null is returned whenever report generation fails.
        return sb != null ? sb.toString() : null;
    }

    /**
     * Builds item rows plus footer totals and notes.
     *
     * @param list order items
     * @return formatted item section as a string
     */
    public final String generateItemTrnDetails(ArrayList<OrderLine> list) {
        // Maps each tax rate to the sum of lineTotal over the lines that carry that rate.
        HashMap<Double, Double> taxdetail = null;
        String itemValues = "";
        int qty = 0;
        int sno = 1;
        int itemQuantity = 0;
        try {
            taxdetail = new HashMap<Double, Double>();
            // Keeps one tax description per rate, looked up when the rate is first added to the
            // map.
            HashMap<Double, String> taxDescription = new HashMap<>();
            quantitySum = 0;
            // The sort applies to this.items and not to the list argument; the printed order
            // changes only when both refer to the same list, as they do when called from
            // generateOrderReport. Sorting descending and then reversing gives ascending order:
            // sequences 3, 1, 2 become 3, 2, 1 and then 1, 2, 3.
            if (LocationConfig.getDayCloseHour() == 1) {
                Collections.sort(items, new ItemSequenceComparator());
                Collections.reverse(items);
            }
            for (int j = 0; j < list.size(); j++) {

                //order transaction details
                OrderLine h = list.get(j);
                String productNumber = h.getItemCode();
                if ((productNumber == null) || (productNumber.length() == 0)) {
                    // A null item code becomes an empty string so alignment gets text.
                    productNumber = "";
                }
                String eanNumber = h.getBarcode();
                description = h.getDescription();
                // The line's tax rate is the key for grouping lines in the VAT breakup.
                double TRN = h.getTaxRate();
                double lineTotal = 0;
                double quantity = 0;

                double Discount = 0;

                // Calculate quantity and line total based on config
                if (LocationConfig.getSecondaryLimit() == 0) {
                    // Standard calculation: quantity × unit price
                    quantity = h.getQuantity();
                    // Example: quantity 3 at unit price 1.5 gives lineTotal 4.5, which goes into
                    // totalAmount, the per-rate sums and the VAT Amt column.
                    lineTotal = quantity * h.getUnitPrice();
                } else {
                    // Whole-unit quantity × unit price
                    itemQuantity = (int) h.getQuantity();
                    lineTotal = itemQuantity * h.getUnitPrice();
                }

                // Free goods are included here, unlike subTotal.
                totalAmount += lineTotal;
                uom = h.getUom();
                if (h.getFreeGood() == 1) {
                    // Free goods have no rate or discount
                    rate = 0;
                    discount = 0;
                } else {
                    rate = h.getRate();
                    // A discount type that is set but not numeric makes parseInt throw and fails
                    // the whole report. Example: discount value 5 on rate 50 with type 2 gives 10,
                    // printed later as a percentage.
                    if (h.getDiscountType() != null && (Integer.parseInt(h.getDiscountType()) == 2)) {
                        discount = (h.getDiscountValue() / h.getRate()) * 100;
                    } else {
                        discount = h.getDiscountValue();
                    }
                }

                // netAmount is the line's stored total minus unit price times quantity. Example:
                // stored total 52.5, unit price 2.5 and quantity 3 give 45. It fills the LineTotal
                // column and feeds subTotal.
                double netAmount = 0;
                if (LocationConfig.getSecondaryLimit() == 0) {
                    quantitySum += quantity;
                    netAmount = h.getLineTotal() - (h.getUnitPrice() * quantity);
                } else {
                    qty += itemQuantity;
                    netAmount = h.getLineTotal() - (h.getUnitPrice() * itemQuantity);
                }
                // Checks each existing key: a matching rate adds lineTotal and stops; if the rate
                // is absent, it is inserted only when count reaches the map size, that is while
                // the last existing key is being checked, so each distinct rate gets one entry.
                // Example: rates 5, 0, 5 give {5: first + third, 0: second}.
                if (taxdetail.size() != 0) {
                    Iterator<Double> it = taxdetail.keySet().iterator();
                    int count = 1;
                    double value = 0;
                    while (it.hasNext()) {

                        double taxPerc = it.next();
                        if (taxPerc == TRN) {
                            value = taxdetail.get(taxPerc);
                            value = value + lineTotal;
                            taxdetail.put(taxPerc, value);
                            break;
                        } else if (!taxdetail.containsKey(TRN)) {
                            // add a new tax rate once all existing keys were checked
                            if (count == taxdetail.size()) {
                                value = lineTotal;
                                taxdetail.put(TRN, lineTotal);
                                taxDescription.put(TRN, dbHelper.getTaxDescription(h.getTaxId()));
                            }
                            count++;
                        } else {
                            count++;
                            // The rate is already present under another key, so this key is
                            // skipped until the matching one is reached.
                            continue;
                        }
                    }
                } else {
                    // insert first tax
                    taxdetail.put(TRN, lineTotal);
                    taxDescription.put(TRN, dbHelper.getTaxDescription(h.getTaxId()));
                }

                // Free goods are left out of subTotal, so the footer subtotal covers only charged
                // lines.
                if (h.getFreeGood() != 1) {
                    subTotal += netAmount;
                }

                // First row of an item: serial, item code, barcode and description in fields of
                // 3+1+15+1+15+1+44 = 80 columns, matching the table heading.
                itemValues += AppUtils.alignText(String.valueOf(sno++), 3, 'R') + AppUtils.buildSpaces(1)
                        + AppUtils.alignText(productNumber, 15, 'R') + AppUtils.buildSpaces(1)
                        + AppUtils.alignText(eanNumber, 15, 'R') + AppUtils.buildSpaces(1)
                        + AppUtils.alignText(description, 44, 'R') + newline;
                // Second row: after four spaces of indent come UOM, Qty, Rate, Disc, VAT %, VAT
                // Amt and LineTotal, using the same widths as the second heading row.
                itemValues += AppUtils.buildSpaces(4) + AppUtils.alignText(uom, 3, 'R') + AppUtils.buildSpaces(1);

                String sQty = "";
                String lineTotalStr = "";
                String rateStr = "";
                if (LocationConfig.getSecondaryLimit() == 0) {
                    // The quantity is rounded to the configured decimal places and stripped of
                    // commas. It is reformatted only when the text is at most 7 characters and the
                    // whole part has at most 4 digits; longer values keep the plain comma-free
                    // text.
                    sQty = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(quantity, AppStartup.getDecimalPlaces())).replace(",", "");
                    int qtyLength = (int) Math.floor(Double.parseDouble(sQty));
                    if (!(sQty.length() > 7) && !(String.valueOf(qtyLength).length() > 4)) {
                        sQty = AppUtils.getFormattedDecimalValue(Double.parseDouble(sQty));
                    }
                } else {
                    sQty = String.valueOf(itemQuantity);
                }
                itemValues += AppUtils.alignText(sQty, 10, 'L') + AppUtils.buildSpaces(1);

                double dRate = AppUtils.roundDecimal(rate, AppStartup.getDecimalPlaces());
                double dLineTotal = AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces());
                // Double-to-string conversion gives a plain form such as "125.5". Formatting is
                // applied only when that text is at most 6 characters and the whole part has at
                // most 3 digits, so 125.5 is formatted but 1250.0 stays as "1250.0".
                rateStr = dRate + "";
                rateStr = rateStr.replace(",", "");

                int iRate = (int) Math.floor(dRate);
                if (!(rateStr.length() > 6) && !(String.valueOf(iRate).length() > 3)) {
                    rateStr = AppUtils.getFormattedDecimalValue(dRate);
                    rateStr = rateStr.replace(",", "");
                }
                // Display "FOC" for free goods instead of the rate value
                if (h.getFreeGood() == 1) {
                    itemValues += AppUtils.alignText("FOC", 9, 'L') + AppUtils.buildSpaces(1);
                } else {
                    if (LocationConfig.getSecondaryLimit() == 0) {
                        // For charged lines totalVat adds the line's discount value times the
                        // quantity; this sum is printed in the middle of the Sub Total row.
                        totalVat += h.getDiscountValue() * quantity;
                    } else {
                        totalVat += h.getDiscountValue() * itemQuantity;
                    }
                    itemValues += AppUtils.alignText(rateStr, 9, 'L') + AppUtils.buildSpaces(1);
                }

                Discount = discount;
                // The rounded copy is used only to decide the text length; the text itself comes
                // from the rounded discount field.
                Discount = AppUtils.roundDecimal(Discount, AppStartup.getDecimalPlaces());

                String sdiscount = Discount + "";
                sdiscount = sdiscount.replace(",", "");
                int iDiscount = (int) Math.floor(Discount);
                // Same length rule as the rate: at most 6 characters and at most 3 whole digits
                // before the formatted form is used.
                if (!(sdiscount.length() > 6) && !(String.valueOf(iDiscount).length() > 3)) {
                    sdiscount = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(discount, AppStartup.getDecimalPlaces()));
                    sdiscount = sdiscount.replace(",", "");
                }

                // Display "0.00" for free goods
                if (h.getFreeGood() == 1) {
                    lineTotalStr = "0.00";
                } else {
                    lineTotalStr = AppUtils.roundDecimal(dLineTotal, AppStartup.getDecimalPlaces()) + "";
                    lineTotalStr = lineTotalStr.replace(",", "");
                    int iLineTotal = (int) Math.floor(AppUtils.roundDecimal(dLineTotal, AppStartup.getDecimalPlaces()));
                    // Line totals get wider limits: formatted only when the text is at most 9
                    // characters and the whole part has at most 6 digits.
                    if (!(lineTotalStr.length() > 9) && !(String.valueOf(iLineTotal).length() > 6)) {
                        lineTotalStr = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(dLineTotal, AppStartup.getDecimalPlaces()));
                        lineTotalStr = lineTotalStr.replace(",", "");
                    }
                }

                // Format discount based on discount type
                if (h.getDiscountType() != null && (Integer.parseInt(h.getDiscountType()) == 2)) {
                    // Percentage discount
                    sdiscount = sdiscount + "%";
                }

                // For a non-taxable customer only the printed VAT % and VAT Amt become zero;
                // totalAmount and the per-rate sums already include this line.
                if (CustomerData.getTaxable() == 0) {
                    lineTotal = 0;
                    TRN = 0;
                }
                // Finishes the second row: discount 9, VAT % 10, VAT Amt 13 and LineTotal 15, each
                // separated by one space.
                itemValues += AppUtils.alignText(sdiscount, 9, 'L') + AppUtils.buildSpaces(1)
                        + AppUtils.alignText(AppUtils.getFormattedDecimalValue(TRN), 10, 'L') + AppUtils.buildSpaces(1)
                        + AppUtils.alignText(AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(lineTotal, AppStartup.getDecimalPlaces()))
                        , 13, 'L') + AppUtils.buildSpaces(1)
                        + AppUtils.alignText(lineTotalStr, 15, 'L') + newline;

            }

            // An 80-dash rule closes the item rows before the totals.
            String footerLine = AppUtils.repeatString("-", 80) + newline;
            itemValues += footerLine;

            double subTot = AppUtils.roundDecimal(subTotal, AppStartup.getDecimalPlaces());
            double totAmount = AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces());
            String totalQty;
            if (LocationConfig.getSecondaryLimit() == 0) {
                // With the secondary limit 0 the total is the decimal quantitySum; otherwise it is
                // the whole-unit count qty.
                totalQty = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(quantitySum, AppStartup.getDecimalPlaces()));
                totalQty = totalQty.replace(",", "");
            } else {
                totalQty = String.valueOf(qty);
            }
            String totalTax = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalVat, AppStartup.getDecimalPlaces()));
            totalTax = totalTax.replace(",", "");
            String subTotalStr = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(subTot, AppStartup.getDecimalPlaces()));
            subTotalStr = subTotalStr.replace(",", "");
            String totalAmountStr = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces()));
            totalAmountStr = totalAmountStr.replace(",", "");
            // balanceDue comes from the header, so an unparseable BalanceDueAmount prints whatever
            // parseDoubleSafe returned for it.
            String balance = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(balanceDue, AppStartup.getDecimalPlaces()));
            balance = balance.replace(",", "");

            int iTotalQty = (totalQty.length());
            int iTotalTaxValue = (totalTax.length());
            int iSubTotalValue = (subTotalStr.length());

            String spacett = AppUtils.repeatString(" ", 4);
            // Sub Total row: indent 4, label 9, space 1 and quantity 4 give 18 columns; 11 spaces
            // and totalVat in 9 reach 38; 27 spaces and subTotal in 15 reach 80.
            itemValues += spacett + AppUtils.alignText("Sub Total:", 9, 'R') + AppUtils.repeatString(" ", 1) + AppUtils.alignText(totalQty, 4, 'L');
            String addressPadtt = AppUtils.repeatString(" ", 11);
            itemValues += addressPadtt + AppUtils.alignText(totalTax, 9, 'L');
            addressPadtt = AppUtils.repeatSpace(27);
            itemValues += addressPadtt + AppUtils.alignText(subTotalStr, 15, 'L') + newline;

            itemValues += newline;
            String vatBreakup = "";
            // Prints one breakup line per rate in HashMap iteration order, not in the order the
            // rates first appeared. Each line is followed by 21 spaces, so the next line lines up
            // under the first one, which starts after the 10-space indent and the 11-wide label.
            Iterator<Double> it1 = taxdetail.keySet().iterator();
            while (it1.hasNext()) {
                double taxPerc = it1.next();
                spacett = AppUtils.repeatString(" ", 8);
                vatBreakup += spacett + AppUtils.alignText(taxDescription.get(taxPerc), 12, 'R');
                addressPadtt = AppUtils.repeatString(" ", 10);
                vatBreakup += addressPadtt + AppUtils.alignText(AppUtils.getFormattedDecimalValue(taxPerc), 12, 'R');
                addressPadtt = AppUtils.repeatString(" ", 10);
                vatBreakup += addressPadtt
                        + AppUtils.alignText(
                        AppUtils.getFormattedDecimalValue(
                                AppUtils.roundDecimal(taxdetail.get(taxPerc), AppStartup.getDecimalPlaces())),
                        7, 'L')
                        + newline;
                vatBreakup += AppUtils.repeatString(" ", 21);
            }
            // For non-taxable customers the breakup built above is replaced by one zero row, and
            // the Total VAT amount is set to zero.
            if (CustomerData.getTaxable() == 0) {
                totalAmountStr = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(0, AppStartup.getDecimalPlaces()));
                spacett = AppUtils.repeatString(" ", 8);
                vatBreakup = spacett + AppUtils.alignText(" ", 12, 'R');
                addressPadtt = AppUtils.repeatString(" ", 10);
                vatBreakup += addressPadtt + AppUtils.alignText(AppUtils.getFormattedDecimalValue(0), 12, 'R');
                addressPadtt = AppUtils.repeatString(" ", 10);
                vatBreakup += addressPadtt
                        + AppUtils.alignText(AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(0, AppStartup.getDecimalPlaces())), 7, 'L')
                        + newline;

                vatBreakup += AppUtils.repeatString(" ", 21);
            }
            spacett = AppUtils.repeatString(" ", 10);
            // The breakup text is placed straight after the label, so its first line shares the
            // label's row.
            itemValues += spacett + AppUtils.alignText("VAT Breakup: ", 11, 'R') + vatBreakup + newline;
            addressPadtt = AppUtils.repeatString(" ", 51);
            // Total VAT row: 51 spaces, label 10, 12 spaces and amount 7, for 80 columns; it
            // prints the formatted totalAmount.
            itemValues += addressPadtt + AppUtils.alignText("Total VAT", 10, 'R') + AppUtils.repeatString(" ", 12)
                    + AppUtils.alignText(totalAmountStr, 7, 'L') + newline;
            addressPadtt = AppUtils.repeatString(" ", 40);
            // The invoice value printed is the balance due from the summary map, not a total
            // computed here; 40 + 20 + 13 + 7 = 80 columns.
            itemValues += addressPadtt
                    + AppUtils.alignText("Total Invoice Value", 20, 'L') + AppUtils.repeatString(" ", 13)
                    + AppUtils.alignText(balance, 7, 'L') + newline + newline;

            // The condition note is left out for negative totals, that is for return and damage
            // documents.
            if (Double.parseDouble(totalQuantity) >= 0)
                itemValues += AppUtils.repeatSpace(48) + AppUtils.alignText("Item received in good condition.", 32, 'L') + newline;

            itemValues += newline + newline + newline;
            // The two signature labels sit 42 spaces apart, one at each side of the page.
            itemValues += AppUtils.alignText("Salesman Signature", 18, 'R') + AppUtils.repeatSpace(42)
                    + AppUtils.alignText("Customer Signature", 18, 'L') + newline + newline + newline;

            itemValues += AppUtils.repeatString("_", 20) + AppUtils.repeatSpace(23) + AppUtils.alignText("Receiver's Name", 18, 'L')
                    + AppUtils.repeatSpace(1) + AppUtils.repeatString("_", 17) + newline + newline;

            itemValues += AppUtils.repeatString(" ", 66) + AppUtils.alignText("Customer Seal", 18, 'R') + newline + newline;

            // The note comes from a string resource and is wrapped to the 80-column page width.
            String noteDggtt = AppUtils.wrapText(context.getString(R.string.Note_IFFCOOrderInvoice), 80);
            itemValues += noteDggtt + newline + newline;
            // The print time is the device's current date and time when the text is built, not the
            // order date.
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String time = AppUtils.formatCurrentDate("hh:mm aa");
            itemValues += AppUtils.alignText("Printed on ", 11, 'R') + AppUtils.alignText(date, 10, 'R')
                    + AppUtils.alignText(" at ", 4, 'R') + AppUtils.alignText(time, 8, 'R') + newline + newline;

            // Only sales orders with a positive quantity get three extra blank lines at the end.
            if (orderType == 2) {
                if (Double.parseDouble(totalQuantity) > 0) {
                    itemValues += newline + newline + newline;
                }
            }
            return itemValues;

        } catch (Exception exception) {
            // Logs the error and rethrows it wrapped, so generateOrderReport returns null instead
            // of printing a report without its table.
            String errorMessage = "generateItemTrnDetails";
            FileLogger.logException(errorMessage, exception, InvoiceReportBuilder3.class.getSimpleName());
            throw new RuntimeException(exception);
        }
    }

    /**
     * Appends the items table header and item lines.
     *
     * @param sb   string builder to append to
     * @param list order items
     * @return the updated string builder
     */
    public final StringBuilder generateOrderItems(StringBuilder sb, ArrayList<OrderLine> list) {
        try {
            // The heading uses the same field widths as the rows in generateItemTrnDetails; a
            // width change must be made in both places.
            String lineSep = AppUtils.repeatString("-", 80);
            sb.append(lineSep);
            sb.append(newline);
            sb.append(AppUtils.alignText("S.#", 3, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Item Code", 15, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("BarCode", 15, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Item Description", 44, 'R'));
            sb.append(newline);
            sb.append(AppUtils.repeatSpace(4));
            sb.append(AppUtils.alignText("UOM", 3, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Qty", 10, 'L'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Rate", 9, 'L'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Disc", 9, 'L'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("VAT %", 10, 'L'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("VAT Amt", 13, 'L'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("LineTotal", 15, 'L'));
            sb.append(newline);
            sb.append(lineSep);
            sb.append(newline);
            // Row and footer errors come back as a RuntimeException and are caught below.
            sb.append(generateItemTrnDetails(list));
        } catch (Exception exception) {
            String errorMessage = "generateOrderHeader";
            // Logs the error and rethrows it wrapped, so the report as a whole returns null.
            FileLogger.logException(errorMessage, exception, InvoiceReportBuilder3.class.getSimpleName());
            throw new RuntimeException(exception);
        }
        return sb;
    }

    /**
     * Appends the invoice header section.
     *
     * @param sb        string builder to append to
     * @param arrValues summary values of the transaction
     * @return the updated string builder
     */
    public final StringBuilder generateOrderHeader(StringBuilder sb, Map<String, String> arrValues) {
        try {

            // A missing DocumentPrefix is joined as the text "null" in the invoice-number line.
            String prefixRef = arrValues.get("DocumentPrefix");
            String refCode = arrValues.get("Comments");
            // balanceDue must be set here, before the footer reads it.
            balanceDue = AppUtils.parseDoubleSafe(arrValues.get("BalanceDueAmount"));
            // A missing reference, or the literal text "null", prints as an empty Reference field.
            if (refCode == null || refCode.equalsIgnoreCase("null"))
                refCode = "";
            int documentNumber = AppUtils.parseIntSafe(arrValues.get("DocumentNumber"));
            String dateStr = arrValues.get("OrderDeliveryDate");

            // A non-blank footer text switches the heading to the division description and its
            // remarks; otherwise the default name, fixed address lines and tax number are printed.
            if (!LocationConfig.getFooterText().trim().equals("")) {
                // Show division info when header footer text exists
                companyName = CreditControl.getDivisionDescription();
                int startSpaces = 0;
                // Centring uses (83 - length) / 2 as the offset and a field width of offset plus
                // length. Example: a 19-character name gives offset 32 and width 51.
                startSpaces = (83 - companyName.length()) / 2;
                sb.append(AppUtils.alignText(companyName, startSpaces + companyName.length(), 'L'));
                sb.append(newline);

                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    int line = 1;
                    // Remarks are split on CRLF, CR or LF, and each piece is centred on its own
                    // line with the same rule as the name.
                    String[] divisionRemarks = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for (String remark : divisionRemarks) {
                        if (line == divisionRemarks.length) {
                            sb.append(AppUtils.alignText(remark, ((83 - remark.length()) / 2) + remark.length(), 'L'));
                            sb.append(newline);
                        } else {
                            sb.append(AppUtils.alignText(remark, ((83 - remark.length()) / 2) + remark.length(), 'L'));
                            sb.append(newline);
                        }
                        line++;
                    }
                }
            } else {
                //When no footer config, show default address info
                String address = "PO Box: 1234, PH: 00-5550100, Fax:00-5550101";
                int startSpaces = (83 - companyName.length()) / 2;
                sb.append(AppUtils.alignText(companyName, startSpaces + companyName.length(), 'L'));
                sb.append(newline);
                sb.append(AppUtils.alignText(address, 63, 'L'));
                sb.append(newline);
                address = "Reg off : PO Box 12345, PH 00-5550102 Fax :00-5550103/5550104";
                sb.append(AppUtils.alignText(address, 72, 'L'));
                sb.append(newline);
                // The tax number is appended to companyAddress before that text is centred.
                companyAddress += "TIN:" + AppUtils.trimNonNull(LocationConfig.getSalesTaxNumber());
                startSpaces = (83 - companyAddress.length()) / 2;
                sb.append(AppUtils.alignText(companyAddress, startSpaces + companyAddress.length(), 'L'));
                sb.append(newline);
            }

            // The subtitle line appears only for the credit-note case chosen in
            // generateOrderReport.
            if (subTitle.length() > 0 && !subTitle.trim().equals("")) {
                int startSpaces = (83 - subTitle.length()) / 2;
                sb.append(AppUtils.alignText(subTitle, startSpaces + subTitle.length(), 'L'));
                sb.append(newline);
            }

            // An empty documentType still takes up one line, centred as blank space.
            int startSpaces = (83 - documentType.length()) / 2;
            sb.append(AppUtils.alignText(documentType, startSpaces + documentType.length(), 'L'));
            sb.append(newline);

            startSpaces = (83 - paymentMode.length()) / 2;
            sb.append(AppUtils.alignText(paymentMode, startSpaces + paymentMode.length(), 'L'));
            sb.append(newline);
            sb.append(newline);

            // The banner of asterisks and DUPLICATE COPY is printed while that counter is
            // positive.
            if (PrintTransaction.activeInstances > 0) {
                String value = AppUtils.repeatSpace(21) + AppUtils.repeatString("*", 42);
                sb.append(value);
                sb.append(newline);
                sb.append(AppUtils.alignText("DUPLICATE COPY", 48, 'L'));
                sb.append(newline);
                value = AppUtils.repeatSpace(21) + AppUtils.repeatString("*", 42);
                sb.append(value);
                sb.append(newline);
                sb.append(newline);
            }

            String customerName = CustomerData.getCustomerName();

            // Everything from the last hyphen on is removed: "SMITH STORES-104" prints as "SMITH
            // STORES". A null name throws; the error is logged and the header stops at this point.
            if (customerName.contains("-")) {
                customerName = CustomerData.getCustomerName().substring(0, CustomerData.getCustomerName().lastIndexOf('-'));
            } else {
                customerName = CustomerData.getCustomerName();
            }

            String prefixLine = AppUtils.alignText("InvoiceNo: ", 12, 'R');
            prefixLine += AppUtils.alignText(prefixRef + "-" + documentNumber, 68, 'R');
            sb.append(prefixLine);
            sb.append(newline);

            String custLine = AppUtils.alignText("DATE      : ", 12, 'R');
            custLine += AppUtils.alignText(dateStr + "", 68, 'R');
            sb.append(custLine);
            sb.append(newline);

            // Salesman line: label 12, id and name 49, space 1, phone 17, for 79 columns.
            String sales = AppUtils.alignText("SALESMAN  : ", 12, 'R');
            sales += AppUtils.alignText(SalesmanRepository.getSalesmanId() + ","
                    + SalesmanRepository.getLocalizedSalesmanName(), 49, 'R');
            sales += AppUtils.repeatSpace(1);
            sales += AppUtils.alignText("Ph: " + AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 17, 'R');
            sb.append(sales);
            sb.append(newline);

            String salesman = AppUtils.alignText("ROUTE     : ", 12, 'R');
            salesman += AppUtils.alignText(RouteSettings.getRouteCode() + "," + RouteSettings.getRouteName(), 68, 'R');
            sb.append(salesman);
            sb.append(newline);

            String custaddress = AppUtils.alignText("CUSTOMER  : ", 12, 'R');
            custaddress += AppUtils.alignText(customerName, 68, 'R');
            sb.append(custaddress);
            sb.append(newline);

            // The continuation line is indented 12 spaces so the code and address line up under
            // the customer name.
            custaddress = AppUtils.repeatString(" ", 12);
            custaddress += AppUtils.alignText(CustomerData.getCustomerCode() + "," + CustomerData.getAddress1() + " " + CustomerData.getAddress2()
                    + " " + CustomerData.getAddress3(), 68, 'R');
            sb.append(custaddress);
            sb.append(newline);

            String keySalesman = AppUtils.alignText("CUST TRN  : ", 12, 'R');
            keySalesman += AppUtils.alignText(CustomerSalesInfo.getTinNumber(), 68, 'R');
            sb.append(keySalesman);
            sb.append(newline);

            // This label is 11 wide, one narrower than the other header labels.
            String interpID = AppUtils.alignText("Reference : ", 11, 'R');
            interpID += AppUtils.alignText(refCode, 68, 'R');
            sb.append(interpID);
            sb.append(newline);
        } catch (Exception exception) {
            // Header errors are only logged and not rethrown, so the report continues with
            // whatever header text was appended before the failure.
            String errorMessage = "generateOrderHeader";
            FileLogger.logException(errorMessage, exception, InvoiceReportBuilder3.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Loads item details from the local DB for a transaction.
     *
     * @param transId  local transaction id
     * @param VisitKey visit id
     */
    public final void loadTransactionDetails(int transId, int VisitKey) {
        // The primary description column is ItemDescriptionA unless the language is unset, empty
        // or equal to the English label; in that case the two columns swap roles.
        String descriptionColumnName = "ItemDescriptionA";
        String descriptionColumnAltName = "ItemDescription";

        if (AppConfig.language == null || AppConfig.language.length() == 0
                || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            descriptionColumnName = "ItemDescription";
            descriptionColumnAltName = "ItemDescriptionA";
        }

        try {
            // Rows come from the transaction id together with the visit key.
            Cursor cursor = dbHelper.queryItems(transId, VisitKey);
            if (cursor != null) {
                // The list is replaced only when a cursor is returned; an empty cursor leaves an
                // empty list, and a negative quantity then makes get(0) in generateOrderReport
                // fail.
                items = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        OrderLines orderLines = new OrderLines();
                        OrderLine orderLine = orderLines.new OrderLine();
                        orderLine.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        orderLine.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        orderLine.setDescription(cursor.getString(cursor.getColumnIndex(descriptionColumnName)));
                        orderLine.setDescriptionAlt(cursor.getString(cursor.getColumnIndex(descriptionColumnAltName)));
                        orderLine.setUom(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        // Quantity is read as an integer, so fractional quantities from the table
                        // lose their fraction.
                        orderLine.setQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        orderLine.setUnitPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        orderLine.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                        orderLine.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        orderLine.setFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                        orderLine.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                        orderLine.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        orderLine.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                        orderLine.setPromotionType(cursor.getString(cursor.getColumnIndex("PromotionTypeCode")));
                        orderLine.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                        // Each row makes one more database lookup to turn its tax id into a tax
                        // code.
                        orderLine.setTaxCode(dbHelper.getTaxCode(cursor.getInt(cursor.getColumnIndex("TaxID"))));
                        items.add(orderLine);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

        } catch (Exception exception) {
            // Logs the error and rethrows it wrapped; generateOrderReport catches it and returns
            // null.
            String errorMessage = "getTransactionDetailsData";
            FileLogger.logException(errorMessage, exception, InvoiceReportBuilder3.class.getSimpleName());
            throw new RuntimeException(exception);
        }
    }

    /**
     * Orders items by descending sequence number.
     */
    public class ItemSequenceComparator implements Comparator<OrderLine> {
        @Override
        public int compare(OrderLine o1, OrderLine o2) {
            // The arguments are swapped to give descending order, so 3 comes before 1; a null or
            // non-numeric sequence number throws during the sort.
            return Integer.compare(Integer.parseInt(o2.getSequenceNumber()), Integer.parseInt(o1.getSequenceNumber()));
        }
    }
}
