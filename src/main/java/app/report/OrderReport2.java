/*
 * Renders an order receipt as fixed-width text lines ending in CR LF, with columns laid out by
 * AppUtils padding and alignment helpers. generateReport stores the context, resets the running
 * totals, then calls appendHeader, appendOrderDetails and appendFooter in that order on one
 * StringBuilder. The header must run first: it reads balanceDue, netOffAmount and totalTax from
 * the order map into fields, which generateItemDetails later prints or adds to while it sums
 * subtotal and itemCount over the lines. Each step catches and logs its own exceptions, so a
 * failure cuts short only that section's text.
 */
package app.report;

import android.content.Context;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a fixed-width text receipt for an order. generateReport sets subtotal and itemCount back to
 * 0 and the header sets totalTax, so each receipt's totals count only its own lines.
 */
public class OrderReport2 extends ReceiptBase {


    /**
     * Sum of every line's base amount, printed on the total line.
     */
    public double subtotal=0.00;
    /**
     * Starts as the order's TotalTaxes value and grows by each line's surcharge times quantity.
     */
    public double totalTax=0.00;
    /**
     * Both are parsed from the order map in appendHeader; balanceDue is printed as the
     * tax-inclusive total and netOffAmount as the document discount.
     */
    public double balanceDue=0.00,netOffAmount=0.0;
    public String newline = "\r\n";
    /**
     * Remarks of the chargeable lines, rebuilt on each generateItemDetails call; free-of-charge
     * lines are never added.
     */
    public ArrayList<String> itemCodes;
    /**
     * Sum of line quantities, cast to int after each addition, so 2 + 1.5 becomes 3.
     */
    public int itemCount = 0;

    /**
     * Builds the printable text receipt for an order.
     */
    public String generateReport(Context context, ArrayList<LineItem> lineItems, Map<String, String> orderData) {

        StringBuilder sb = null;

        try {
            // Stored for appendHeader, which passes it to DbCommon to look up the customer
            // category text.
            this.context = context;
            subtotal = 0; itemCount = 0;
            sb = new StringBuilder();

            OrderLabels orderLabels = new OrderLabels();
            // The salesman phone label is replaced only when the locale tag equals this exact
            // value.
            if (LocationConfig.getLocaleTag().equals("E:MMRLE01.TTF")) {
                orderLabels.setSalesmanTelLabel("Salesman Ph:");
            }
            orderLabels.setItemNetValueLabel("Net Value");
            // This local holds the number of lines and shadows the field, which instead
            // accumulates quantities during generateItemDetails.
            int itemCount = lineItems.size();

            // Header
            sb = appendHeader(sb, orderData, itemCount, lineItems, orderLabels);

            // Order details
            sb = appendOrderDetails(sb, lineItems, orderData, orderLabels);

            // Footer
            sb = appendFooter(sb, orderLabels);

        } catch (Exception e) {
            // On failure the text appended before the exception is still returned.
            FileLogger.logException("generateOrderReport", e, OrderReport2.class.getSimpleName() );
        }

        return sb.toString();
    }

    public final StringBuilder appendFooter(StringBuilder sb, OrderLabels orderLabels) {
        try {
            // Three 12-character signature rules separated by three spaces, with the delivery,
            // customer and salesman captions on the line below.
            sb.append(AppUtils.repeatString("_", 12) + AppUtils.repeatSpace(3) +  AppUtils.repeatString("_", 12) +
                    AppUtils.repeatSpace(3) +  AppUtils.repeatString("_", 12) + newline);
            sb.append(AppUtils.alignText(orderLabels.getDeliveryLabel(), 15, 'R') + AppUtils.repeatSpace(1) + AppUtils.alignText(orderLabels.getCustomerLabel(), 15, 'R') +
                    AppUtils.repeatSpace(2) + AppUtils.alignText(orderLabels.getSalesmanHeaderLabel(), 15, 'R') + newline);
            sb.append( newline + newline);
        }catch(Exception e){
            FileLogger.logException("generateFootersDetails", e, OrderReport2.class.getSimpleName() );
        }
        return sb;
    }

    /**
     * Append order items
     */
    public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<LineItem> lineItems, Map<String, String> orderData, OrderLabels orderLabels) {

        try {
            String custPriceCode = orderData.get("CustomerID");
            sb.append(generateItemDetails(lineItems, custPriceCode, orderLabels));
        }catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReport2.class.getSimpleName() );
        }
        return sb;
    }

    /**
     * Append header information
     */
    public final StringBuilder appendHeader(StringBuilder sb, Map<String, String> orderData, int orderItemsCount, ArrayList<LineItem> lineItems, OrderLabels orderLabels) {

        try {

            String docNum_1 = orderData.get("DocumentPrefix");
            // The number goes through an int parse, so a value such as 00042 prints as 42 after
            // the prefix and a hyphen.
            String docNum_2 = String.valueOf(AppUtils.parseIntSafe(orderData.get("DocumentNumber")));

            // A missing or non-numeric amount is read as 0, so the header is still written.
            balanceDue = AppUtils.parseDoubleSafe(orderData.get("BalanceDueAmount"));
            netOffAmount = AppUtils.parseDoubleSafe(orderData.get("NetOffAmount"));

            // The long form with time heads the receipt; the short date form goes on the order
            // number line.
            String dbDate = AppUtils.formatCurrentDate("dd-MMM-yy hh:mm aa");
            String currentDate = AppUtils.formatCurrentDate("dd-MMM-yy");

            totalTax = AppUtils.parseDoubleSafe(orderData.get("TotalTaxes"));

            String custName = CustomerData.getCustomerName();
            // Category code 3 of the current customer is turned into its description through the
            // database, using the stored context.
            String category = DbCommon.getCategoryDescription(context, String.valueOf(CustomerData.getCategoryCode3()), 3);


            sb.append(newline);
            sb.append(AppUtils.alignText(orderLabels.getOrderDateLabel(), 15, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignText(dbDate, 18, 'R') + newline);
            sb.append(AppUtils.alignText(LocationConfig.getLocationName(), 23, 'R') + newline);
            sb.append(AppUtils.wrapText(LocationConfig.getAddress(), 50) + newline);
            sb.append(AppUtils.alignText(LocationConfig.getPhone(), 40, 'R') + newline);
            sb.append(AppUtils.alignText(orderLabels.getOrderNoLabel(), 10, 'R') + AppUtils.alignText(" ", 1, 'R') + AppUtils.alignText(docNum_1 + "-" + docNum_2, 15, 'R') +
                    AppUtils.buildSpaces(2) + AppUtils.alignText(orderLabels.getOrderDateLabel(), 11, 'R') + AppUtils.alignText(currentDate, 10, 'R') + newline);

            sb.append(AppUtils.alignText(orderLabels.getSalesmanLabel(), 10, 'R') + AppUtils.alignText(SalesmanRepository.getLocalizedSalesmanName(), 15, 'R') + newline);
            sb.append(AppUtils.alignText(orderLabels.getCustNoLabel(), 7, 'R') + AppUtils.alignText(CustomerData.getCustomerCode(), 30, 'R') + newline);
            sb.append(AppUtils.alignText(orderLabels.getNameLabel(), 5, 'R') + AppUtils.alignText(" ", 1, 'R') + AppUtils.alignText(custName, 40, 'R') + newline);
            sb.append(AppUtils.alignText(orderLabels.getPsTypeLabel(), 8, 'R') + AppUtils.alignText(" ", 1, 'R') + AppUtils.alignText(category, 35, 'R') + newline);

            String address_1 = AppUtils.wrapText(CustomerData.getAddress1(), 50);
            String address_2 = AppUtils.wrapText(CustomerData.getAddress2(), 50);
            String address_3 = AppUtils.wrapText(CustomerData.getAddress3(), 50);

            // The address label has no line break, so address_1, or the next text written when it
            // is blank, continues on the same line.
            sb.append(AppUtils.alignText(orderLabels.getAddressLabel(), 4, 'R') + AppUtils.alignText(" ", 1, 'R'));
            if (address_1 != null && address_1.trim().length() > 0) {
                sb.append(address_1 + newline);
            }

            // address_2 is indented five spaces under the label only when both it and address_1
            // have text; otherwise it is written as is.
            if (address_2 != null && address_2.trim().length() > 0 && address_1.trim().length() > 0) {
                sb.append(AppUtils.alignText(" ", 5, 'R') + address_2 + newline);
            } else {
                sb.append(address_2 + newline);
            }

            // address_3 is indented when it and address_1 both have text, or whenever address_2
            // has text.
            if ((address_3 != null && address_3.trim().length() > 0 && address_1.trim().length() > 0) || (address_2.trim().length() > 0)) {
                sb.append(AppUtils.alignText(" ", 5, 'R') + address_3 + newline);
            } else {
                sb.append(address_3 + newline);
            }

            String zipCode = CustomerData.getZip();
            // The zip line is written only for a non-empty zip code, indented like the address
            // lines.
            if (zipCode.length() > 0) {
                sb.append(AppUtils.alignText(" ", 5, 'R') + zipCode + newline);
            }

            sb.append(AppUtils.alignText(orderLabels.getTelLabel(), 5, 'R') + AppUtils.alignText(CustomerData.getPhone(), 15, 'R') +
                    AppUtils.buildSpaces(2) + AppUtils.alignText(orderLabels.getSalesmanTelLabel(), 15, 'R') + AppUtils.alignText(SalesmanRepository.getPhone(), 10, 'R') + newline);

            // A 48-dash rule closes the header, the same width used throughout the item section.
            sb.append(AppUtils.repeatString("-", 48) + newline);

        } catch (Exception e){
            FileLogger.logException("generateOrderHeader", e, OrderReport2.class.getSimpleName() );
        }
        return sb;
    }

    public final String generateItemDetails(ArrayList<LineItem> items, String custPriceCode, OrderLabels orderLabels) {

        String orderDetails = null;

        try {
            // Starts a fresh list each call, so codes from an earlier receipt are not carried
            // over.
            itemCodes = new ArrayList<>();

            orderDetails =  "";
            orderDetails +=  AppUtils.padString(orderLabels.getItemNoLabel(), 13, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(orderLabels.getItemDescriptionLabel(), 25, 'R') +
                    AppUtils.repeatSpace(2) + AppUtils.padString(orderLabels.getLineDiscLabel(), 15, 'R') + AppUtils.buildSpaces(2) + AppUtils.padString(orderLabels.getItemNetValueLabel(), 15, 'L') +  newline;

            orderDetails += AppUtils.padString(orderLabels.getPcPriceLabel(), 17, 'R') + AppUtils.buildSpaces(1) + AppUtils.padString(orderLabels.getQtyLabel(), 12, 'R') +
                            AppUtils.buildSpaces(18) +  AppUtils.padString("(Kyats)", 8, 'R') +  newline;

            orderDetails += AppUtils.repeatString("-", 48);
            orderDetails +=  newline;

            for (int i = 0; i < items.size(); i++) {

                LineItem Item = items.get(i);

                String itemCode = Item.getItemCode();
                Item.getUom();
                // The remark, not the unit of measure, fills the unit column and is what itemCodes
                // collects.
                String uom = Item.getRemark();
                double Qty = Item.getQuantity();
                double price = Item.getUnitPrice();
                // Despite its name this is the whole line's discount: a per-unit discount of 50 on
                // quantity 3 gives 150.
                double discountPerUnit = Item.getDiscountPerUnit() * Qty;
                double netValue = Item.getBaseAmount();


                String itemDesc = Item.getDescription();

                // Surcharge is added per unit, so 10 per unit on quantity 4 adds 40 to the
                // header's tax value.
                totalTax += (Item.getUnitSurcharge() * Qty);

                subtotal = subtotal + netValue;
                itemCount = (int) (itemCount + Qty);

                String free;
                double disc;
                String amount;

                // Free lines show "Free" in the amount column and print no discount; chargeable
                // lines show the formatted base amount.
                if (Item.getFreeOfCharge() == 1) {
                    free = "Free";
                    disc = 0.0;
                }else {
                    itemCodes.add(uom);
                    // Numbers are formatted with a Locale built from
                    // LocationConfig.getMapDataUrl(), the same for every amount on the receipt.
                    amount = AppUtils.formatNumber(netValue, new Locale(LocationConfig.getMapDataUrl()));
                    free = amount;
                    disc = discountPerUnit;
                }

                String priceFormatted = AppUtils.formatNumber(price, new Locale((LocationConfig.getMapDataUrl())));

                // Column widths shift to keep the row aligned: a price with a thousands comma,
                // e.g. 1,250.00, gets a 23-wide price column and a 13-wide discount column (12
                // with no discount); without a comma the price column is 21 and the discount 14 or
                // 13.
                int discSize = 13;
                int pcPriceSectionSize = 21;
                if (priceFormatted.contains(",")) {
                    pcPriceSectionSize = 23;
                    discSize = (disc != 0.0) ? 13 : 12;
                } else {
                    if (disc != 0.0) {
                        pcPriceSectionSize = 21;
                        discSize = 14;
                    } else {
                        pcPriceSectionSize = 21;
                        discSize = 13;
                    }
                }

                // Each item takes two rows: code and description first, then price, remark,
                // discount and amount.
                orderDetails +=  AppUtils.alignText(itemCode, 10, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignText(itemDesc, 35, 'R') + newline;

                // A zero price prints 0.00 and widens the remark column from 15 to 17.
                if (price == 0.0) {
                    orderDetails +=  AppUtils.padString("0.00", pcPriceSectionSize, 'R');
                    orderDetails +=  AppUtils.padString(uom, 17, 'R');
                } else {
                    orderDetails += AppUtils.padString(priceFormatted, pcPriceSectionSize, 'R');
                    orderDetails +=  AppUtils.padString(uom, 15, 'R');
                }


                if (disc == 0.0) {
                    orderDetails += AppUtils.padString("0.00", discSize, 'R');
                } else {
                    orderDetails += AppUtils.padString(AppUtils.formatNumber(disc, new Locale((LocationConfig.getMapDataUrl()))), discSize, 'R');
                }


                // A zero base amount prints 0.00 even on a free line, so Free shows only when the
                // base amount is non-zero.
                if (netValue == 0.0) {
                    orderDetails +=  AppUtils.alignText("0.00", 10, 'L') + newline;
                } else {
                    orderDetails += AppUtils.alignText(free, 10, 'L') +  newline;
                }
            }

            orderDetails += AppUtils.repeatString("-", 48);
            orderDetails += newline;

            // The total row shows 0/ followed by the summed quantity, then the subtotal
            // right-aligned.
            orderDetails += AppUtils.padString(orderLabels.getTotalLabel(),20,'R') + AppUtils.padString("0/" + itemCount, 17, 'R')
                    + AppUtils.padString(AppUtils.formatNumber(subtotal, new Locale(LocationConfig.getMapDataUrl())), 29, 'L') + newline;

            orderDetails += AppUtils.alignText(orderLabels.getDocDiscLabel(),24,'R');

            // A zero net-off amount prints as a literal 0.00 rather than going through the
            // formatter.
            if (netOffAmount == 0.0){
                orderDetails += AppUtils.alignText("0.00", 24, 'L')+ newline;
            }
            else{
                orderDetails += AppUtils.alignText(AppUtils.formatNumber(netOffAmount, new Locale(LocationConfig.getMapDataUrl())), 24, 'L') + newline;
            }
	           orderDetails += AppUtils.repeatString("-", 48) +  newline;
            // The precision setting is used as a tax rate: with 5 the share is 5 / 105, so a
            // balance of 2100 shows a tax amount of 100; with 0 the tax row is left out.
            if (LocationConfig.getCurrencyPrecision() > 0) {
                // share of the tax-inclusive balance that is tax
                double taxPercent = (double) LocationConfig.getCurrencyPrecision() / ((double) LocationConfig.getCurrencyPrecision() + (double) 100);
                double taxAmount = balanceDue * taxPercent;

                 orderDetails += AppUtils.alignText("Tax Amount", 21, 'R') + AppUtils.alignText(AppUtils.formatNumber(taxAmount, new Locale(LocationConfig.getMapDataUrl())), 27, 'L') + newline;

            }

            // Three blank lines after the total give the paper room before the footer.
            orderDetails += AppUtils.alignText("Total Amount(Tax Inc)", 21, 'R') + AppUtils.alignText(AppUtils.formatNumber(balanceDue, new Locale(LocationConfig.getMapDataUrl())), 27, 'L') + newline +  newline + newline + newline;


        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReport2.class.getSimpleName() );
        }
        return orderDetails;
    }

}
