/*
 * Builds an 80-column plain-text tax invoice for a sales order: centred company lines, a header
 * with document, customer, payment and salesman details, a two-line block per order line, totals,
 * the amount in words and signature lines. buildOrderReport drives the rest. It takes the line
 * items as given or reloads them from the print-log database, then calls appendOrderHeader before
 * appendOrderDetails, which calls buildItemDetails. The order matters because the header stores
 * balanceDue, which the totals and the amount in words read. Running totals, the payment type and
 * the duplicate suffix live in public fields shared by these methods, and each step logs and
 * swallows its own exceptions.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The totals are only ever added to, so every buildItemDetails call on one instance adds onto the
 * amounts of earlier calls.
 */
public class OrderReportBuilder2 {
    public ArrayList<OrderLines.OrderLine> items;
    public String newLine = "\r\n";
    /**
     * balanceDue comes from the header data, and the other totals are sums built by
     * buildItemDetails; itemQty also holds the current line's decimal quantity while that loop
     * runs.
     */
    public double balanceDue, totalExciseTax, grossValue, itemQty, totalDiscount = 0, totalVat;
    public byte paymentType;
    /**
     * Set to " (Duplicate)" in appendOrderHeader and not cleared here, so later reports from the
     * same instance keep it.
     */
    public String duplicateSuffix = "";
    public Context context = null;
    public PrintLogRepository dbHelper;
    /**
     * Printable width in characters; the item table columns add up to it:
     * 20+1+10+1+13+1+12+1+10+1+10 = 80.
     */
    public int lineWidth = 80;

    /**
     * Returns the report text, or null only when creating the print-log repository fails before
     * the builder exists; a later exception is logged and the text built so far is returned.
     */
    public String buildOrderReport(Context context,
                                   ArrayList<OrderLines.OrderLine> lineItems,
                                   Map<String, String> headerData,
                                   int printType,
                                   int transactionId) {

        StringBuilder reportBuilder = null;

        try {
            this.context = context;
            // Both context and dbHelper must be set before loadTransactionDetails runs, since it
            // reads a language string from the context and queries through the repository.
            dbHelper = new PrintLogRepository(context);

            reportBuilder = new StringBuilder();

            // company address and contact lines, centred
            String company = "Unit 4, Example Business Centre, Sample City";
            // Integer division with a fixed width of 61: (80 - 61) / 2 = 9, so the text goes into
            // a 70-wide field.
            int padding1 = (lineWidth - 61) / 2;
            reportBuilder.append(AppUtils.alignText(company, padding1 + 61, 'L'));
            reportBuilder.append(newLine);

            String company2 = "Tel:00-0000000,00-0000000,00-0000000,00-0000000";
            int padding2 = (lineWidth - 47) / 2;
            reportBuilder.append(AppUtils.alignText(company2, padding2 + 47, 'L'));
            reportBuilder.append(newLine);

            String vatNo = "VAT Registration Number: " + AppUtils.trimNonNull(LocationConfig.getSalesTaxNumber());
            // Here the padding uses the real length: a 40-character line gets (80 - 40) / 2 = 20
            // and a 60-wide field.
            int padding3 = (lineWidth - vatNo.length()) / 2;
            reportBuilder.append(AppUtils.alignText(vatNo, padding3 + vatNo.length(), 'L'));
            reportBuilder.append(newLine);
            reportBuilder.append(newLine);


            // use the given lines, or load them for the visit
            if (LocationConfig.getSecondaryLimit() == 0) {
                items = lineItems;
            } else {
                // A missing or non-numeric VisitKey throws here; the catch below logs it and the
                // report ends after the company lines.
                int headerId = Integer.parseInt(headerData.get("VisitKey"));
                loadTransactionDetails(transactionId, headerId);
            }

            // Generate header
            appendOrderHeader(reportBuilder, headerData, printType);

            // Generate detail lines
            appendOrderDetails(reportBuilder, items, headerData);

        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, OrderReportBuilder2.class.getSimpleName());
        }
        return reportBuilder != null ? reportBuilder.toString() : null;
    }

    /**
     * Builds the item rows and the summary block. Each line adds to grossValue, totalDiscount,
     * totalExciseTax and totalVat; the printed invoice value is balanceDue minus totalExciseTax,
     * so appendOrderHeader must set balanceDue first. On an exception the rows built so far are
     * returned without totals.
     */
    public final String buildItemDetails(ArrayList<OrderLines.OrderLine> orderItems, String custNo) {

        double itemValue, totalValue = 0, unitPrice, unitDisc, excise;
        double localTotalValue = 0, lineDiscount;
        int itemQtyL = 0, localTotalQty = 0;
        String itemCode, description, uom, quantityStr;
        StringBuilder itemSb = new StringBuilder();

        try {
            for (int i = 0, length = orderItems.size(); i < length; i++) {
                OrderLines.OrderLine orderLine = orderItems.get(i);

                itemCode = orderLine.getItemCode();
                description = orderLine.getItemDescription();
                uom = orderLine.getUnitOfMeasure();

                if (LocationConfig.getSecondaryLimit() == 0) {
                    // decimal quantity
                    itemQty = orderLine.getQuantity();
                    // Unit tax times quantity gives the VAT value shown beside the UOM and summed
                    // into totalVat, e.g. 4 × 0.25 = 1.00.
                    itemValue = itemQty * orderLine.getUnitTax();
                    excise = itemQty * orderLine.getUnitExciseTax();
                } else {

                    // The cast drops the fraction, so a quantity of 2.7 prints and prices as 2.
                    itemQtyL = (int) orderLine.getQuantity();

                    itemValue = itemQtyL * orderLine.getUnitTax();
                    excise = itemQtyL * orderLine.getUnitExciseTax();

                }

                // Free goods print with zero price and discount and add nothing to gross value or
                // discount, but their amount still comes from the line's net amount.
                if (orderLine.getFreeGoodFlag() == 1) {
                    unitPrice = unitDisc = 0;
                } else {
                    unitPrice = orderLine.getUnitPrice();
                    unitDisc = orderLine.getUnitDiscount();
                }

                lineDiscount = 0;
                // Per-unit discount times quantity, e.g. 0.50 × 4 = 2.00 added to totalDiscount.
                lineDiscount += unitDisc * (LocationConfig.getSecondaryLimit() == 0 ? itemQty : itemQtyL);

                // The printed amount is the stored net amount, rounded, and is not recomputed from
                // price, discount and tax.
                double amount = orderLine.getNetAmount();
                amount = AppUtils.roundDecimal(amount, AppStartup.getDecimalPlaces());
                if (LocationConfig.getSecondaryLimit() == 0) {
                    totalValue += itemQty;
                    // grossValue takes the price before the header tax is added below, so with a
                    // price of 10 and a 5% header tax gross grows by 10 per unit while the row
                    // shows 10.50.
                    grossValue += itemQty * unitPrice;
                } else {
                    localTotalQty += itemQtyL;
                    grossValue += itemQtyL * unitPrice;
                }

                localTotalValue = AppUtils.roundDecimal(localTotalValue + amount, AppStartup.getDecimalPlaces());

                if (LocationConfig.getSecondaryLimit() == 0) {
                    // Commas are stripped so the text can be parsed back as a double.
                    quantityStr = AppUtils.getFormattedDecimalValue(
                            AppUtils.roundDecimal(itemQty, AppStartup.getDecimalPlaces())).replace(",", "");
                    int len = (int) Math.floor(Double.parseDouble(quantityStr));

                    // Short values are formatted again from the parsed number; one whose integer
                    // part has five or more digits, such as 12345, keeps the comma-free text.
                    if (quantityStr.length() <= 10 && String.valueOf(len).length() <= 4) {
                        quantityStr = AppUtils.getFormattedDecimalValue(Double.parseDouble(quantityStr));
                    }
                } else {
                    quantityStr = String.valueOf(itemQtyL);
                }

                totalDiscount += lineDiscount;

                // add the customer's header tax to the unit price
                if (LocationConfig.getFlag519() == 1) {
                    // Integer.valueOf throws on a null or non-numeric customer id, which ends the
                    // loop with only the rows built so far. The tax is applied as price + price ×
                    // tax / 100.
                    unitPrice = unitPrice + (unitPrice * new TaxCalculator(context).getHeaderTax(Integer.valueOf(custNo)) / 100);
                }
                totalExciseTax += excise;

                totalVat += itemValue;

                // First row per line: code, quantity, unit price, discount, excise and amount, in
                // the same widths as the column headings in appendOrderHeader.
                itemSb.append(AppUtils.alignText(itemCode, 20, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(quantityStr, 10, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(unitPrice, AppStartup.getDecimalPlaces())), 13, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(unitDisc, AppStartup.getDecimalPlaces())), 12, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(excise, AppStartup.getDecimalPlaces())), 10, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(amount, AppStartup.getDecimalPlaces())), 10, 'L'))
                        .append(newLine);

                // Second row per line: description, unit of measure and the line's VAT value.
                itemSb.append(AppUtils.alignText(description, 45, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(uom, 12, 'R'))
                        .append(AppUtils.buildSpaces(1))
                        .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(itemValue), 8, 'R'))
                        .append(newLine);

            }

            String quantity;
            if (LocationConfig.getSecondaryLimit() == 0) {
                // totalValue sums the decimal quantities, not money, and localTotalQty sums the
                // whole-number ones.
                quantity = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalValue, AppStartup.getDecimalPlaces())).replace(",", ""));
            } else {
                quantity = String.valueOf(localTotalQty);
            }
            itemSb.append(AppUtils.repeatString("-", lineWidth)).append(newLine);

            // Append summary data
            itemSb.append(AppUtils.alignText("TOTAL", 20, 'R'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.alignText(quantity, 10, 'R')).
                    append(newLine)
                    .append(newLine);

            itemSb.append(AppUtils.alignText("Gross Value", 60, 'R'))
                    .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(grossValue), 20, 'L'))
                    .append(newLine);
            itemSb.append(AppUtils.alignText("Total Discount", 60, 'R'))
                    .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(totalDiscount), 20, 'L'))
                    .append(newLine);
            itemSb.append(AppUtils.alignText("Total Excise Tax", 60, 'R'))
                    .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(totalExciseTax), 20, 'L'))
                    .append(newLine);
            itemSb.append(AppUtils.alignText("Total Vat", 60, 'R'))
                    .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(totalVat), 20, 'L'))
                    .append(newLine);
            // For example a balance due of 105.00 with 5.00 excise prints 100.00.
            itemSb.append(AppUtils.alignText("Total Invoice Value", 60, 'R'))
                    .append(AppUtils.alignText(AppUtils.getFormattedDecimalValue(balanceDue - totalExciseTax), 20, 'L'))
                    .append(newLine);

            return itemSb.toString();
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReportBuilder2.class.getSimpleName());
        }

        return itemSb.toString();
    }

    /**
     * Appends the item table, then the amount in words and three signature blocks.
     * buildItemDetails runs first here, so the subtraction below sees the excise it just summed,
     * while balanceDue must already come from appendOrderHeader.
     */
    public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<OrderLines.OrderLine> items, Map<String, String> headerData) {


        try {
            sb.append(buildItemDetails(items, headerData.get("CustomerID")));

            // The same value printed as Total Invoice Value, rounded before it is split into whole
            // and fractional parts.
            double total = balanceDue - totalExciseTax;
            total = AppUtils.roundValue(total, AppStartup.getDecimalPlaces());
            int wholeNumber;
            wholeNumber = (int) Math.floor(total);
            // fractional part in hundredths, rounded to avoid binary truncation
            int fraction = (int) Math.round(AppUtils.roundDecimal(total - Math.floor(total), AppStartup.getDecimalPlaces()) * 100);

            String inWords = " AED  " + NumberToWords.toWords(wholeNumber)
                    + " & " + NumberToWords.toWords(fraction)
                    + " Fills ONLY ";

            sb.append(AppUtils.alignText("Total Amount(in words): ", 25, 'R'));
            // The words go into a 55-wide wrapped block after the 25-wide label, filling the 80
            // columns.
            sb.append(AppUtils.wrapText(inWords, 55));
            sb.append(newLine);


            sb.append(newLine);

            sb.append(newLine);
            sb.append(newLine);
            sb.append(AppUtils.alignText("All Products Received in Good Condition", 78, 'R'));
            sb.append(newLine);
            sb.append(newLine);
            // Each signature block indents 35 spaces, draws a 35-character line and prints its
            // label beneath at the same indent.
            sb.append(AppUtils.repeatString(" ", 35));
            sb.append(AppUtils.repeatString("_", 35));
            sb.append(newLine);
            sb.append(AppUtils.repeatString(" ", 35));
            sb.append(AppUtils.alignText("Customer Sign:", 25, 'R'));
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(AppUtils.repeatString(" ", 35));
            sb.append(AppUtils.repeatString("_", 35));
            sb.append(newLine);
            sb.append(AppUtils.repeatString(" ", 35));
            sb.append(AppUtils.alignText("Salesman Sign:", 25, 'R'));
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(AppUtils.repeatString(" ", 35));
            sb.append(AppUtils.repeatString("_", 35));
            sb.append(newLine);
            sb.append(AppUtils.repeatString(" ", 35));
            sb.append(AppUtils.alignText("Supervisor Sign: ", 25, 'R'));
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);

        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReportBuilder2.class.getSimpleName());
        }

        return sb;
    }

    /**
     * Appends the title, document, customer, payment and salesman lines and the two-row column
     * headings. Besides writing text it stores paymentType and balanceDue for the later methods
     * and may set duplicateSuffix.
     */
    public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> headerData, int mode) {

        try {

            String customerId = CustomerData.getCustomerCode();
            String name = CustomerData.getCustomerName();

            String orderType = headerData.get("DocumentPrefix");
            int orderNo = AppUtils.parseIntSafe(headerData.get("DocumentNumber"));
            String deliveryDate = headerData.get("OrderDeliveryDate");
            String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            paymentType = (byte) AppUtils.parseIntSafe(headerData.get("PaymentType"));

            // balanceDue is set only here. A missing or non-numeric value is read as 0, and the
            // header goes on.
            balanceDue = AppUtils.parseDoubleSafe(headerData.get("BalanceDueAmount"));

            // Any active PrintTransaction instance marks this print as a duplicate.
            if (PrintTransaction.activeInstances > 0) {
                duplicateSuffix = " (Duplicate)";
            }
            sb.append(AppUtils.alignText("TAX INVOICE" + duplicateSuffix, 35, 'R'));
            sb.append(newLine);
            sb.append(AppUtils.repeatString("-", 39));
            sb.append(newLine);
            int fieldLength = 25;

            String docLabel = "";
            // FlagHolder.defaultMode labels the number as an order and 2 as an invoice; any other
            // mode leaves the label empty.
            if (mode == FlagHolder.defaultMode)
                docLabel = "ORDER NO:";
            else if (mode == 2)
                docLabel = "INVOICE NO:";
            String type;
            // Only 0 prints CASH; every other value prints CREDIT.
            if (paymentType == 0)
                type = "CASH";
            else
                type = "CREDIT";

            // Order Info
            sb.append(AppUtils.alignText(docLabel + " " + orderType + orderNo, fieldLength, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            // Keeps the first ten characters of the delivery date; a null or shorter value throws,
            // and the catch logs it with the header written only partway.
            sb.append(AppUtils.alignText("DATE: " + deliveryDate.substring(0, 10), 30, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("PRINT DATE: " + currentDate, 23, 'R'));
            sb.append(newLine);

            // customer info
            sb.append(AppUtils.alignText("CUSTOMER NO: " + customerId, fieldLength, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("CUSTOMER: " + name, 50, 'R'));
            sb.append(newLine);

            // Each part goes through nullToEmpty, unlike the phone below; the commas are printed
            // whatever the parts hold.
            sb.append(AppUtils.alignText("CUSTOMER ADDRESS: " + AppUtils.nullToEmpty(CustomerData.getAddress3())
                    + "," + AppUtils.nullToEmpty(CustomerData.getCity())
                    + "," + AppUtils.nullToEmpty(CustomerData.getFax()), lineWidth, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("TEL: " + CustomerData.getPhone(), 30, 'R'));
            sb.append(newLine);
            sb.append(AppUtils.alignText("MODE OF PAYMENT: " + type, 26, 'R'));
            sb.append(AppUtils.alignText("Region: " + AppUtils.nullToEmpty(CustomerData.getCity()), 50, 'R'));
            sb.append(newLine);
            sb.append(AppUtils.alignText("SALESMAN CD: " + SalesmanRepository.getSalesmanId(), 25, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("SALESMAN: " + SalesmanRepository.getLocalizedSalesmanName(), 25, 'R'));
            sb.append(newLine);
            sb.append(newLine);

            sb.append(AppUtils.alignText("Sales", 39, 'R'));
            sb.append(newLine);
            sb.append(AppUtils.repeatString("-", 39));
            sb.append(newLine);
            sb.append(AppUtils.alignText("Customer Vat Reg. Number: " + AppUtils.trimNonNull(CustomerSalesInfo.getTinNumber()), 70, 'R'));
            sb.append(newLine);
            sb.append(newLine);

            sb.append(AppUtils.repeatString("-", lineWidth));
            sb.append(newLine);
            // Column headers
            sb.append(AppUtils.alignText("Item Code", 20, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("Qty", 10, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("Unit Price", 13, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("Value Disc", 12, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("Excise Tax", 10, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("Amount", 10, 'L'))
                    .append(newLine);

            // Second heading row: 45+1+12+1+10+6+5 = 80 columns.
            sb.append(AppUtils.alignText("Item Description", 45, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("UOM", 12, 'R'))
                    .append(AppUtils.buildSpaces(1))
                    .append(AppUtils.alignText("VAT @ 5%", 10, 'R'))
                    .append(AppUtils.buildSpaces(6))
                    .append(AppUtils.alignText("AED", 5, 'R'))
                    .append(newLine);

            sb.append(AppUtils.buildSpaces(61))
                    .append(AppUtils.alignText("AED", 10, 'R'))
                    .append(newLine);

            sb.append(AppUtils.repeatString("-", lineWidth));
            sb.append(newLine);

        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, OrderReportBuilder2.class.getSimpleName());
        }

        return sb;
    }

    /**
     * Replaces items with the repository rows for the transaction and visit header. Needs context
     * and dbHelper from buildOrderReport; a null cursor leaves items as it was, and a cursor with
     * no rows leaves it an empty list.
     */
    public final void loadTransactionDetails(int transactionId, int headerId) {

        String sqlField, descField;
        // With no language set, or with English, the main description comes from ItemDescription
        // and the local one from ItemDescriptionA; any other language swaps the two columns.
        if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            sqlField = "ItemDescriptionA";
            descField = "ItemDescription";
        } else {
            sqlField = "ItemDescription";
            descField = "ItemDescriptionA";
        }

        Cursor cursor = null;

        try {
            cursor = dbHelper.getTransactionItems(transactionId, headerId);

            if (cursor != null) {

                items = new ArrayList<>();

                if (cursor.moveToFirst()) {

                    do {
                        OrderLines orderLines = new OrderLines();
                        OrderLines.OrderLine lineItem = orderLines.new OrderLine();

                        lineItem.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        lineItem.setItemDescription(cursor.getString(cursor.getColumnIndex(descField)));
                        lineItem.setLocalItemDescription(cursor.getString(cursor.getColumnIndex(sqlField)));

                        lineItem.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        // Quantity is read with getInt, matching the whole-number path that a
                        // non-zero secondary limit takes in buildItemDetails.
                        lineItem.setQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        lineItem.setUnitPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        lineItem.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                        lineItem.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        lineItem.setFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));

                        lineItem.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                        lineItem.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        lineItem.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));

                        lineItem.setPromotionTypeCode(cursor.getString(cursor.getColumnIndex("PromotionTypeCode")));
                        // ItemExciseTax fills both the excise tax and the excise tax amount.
                        lineItem.setExciseTaxAmount(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        lineItem.setTaxAmount1(cursor.getDouble(cursor.getColumnIndex("ItemTaxAmount1")));

                        items.add(lineItem);

                    } while (cursor.moveToNext());

                }

                cursor.close();

            }

        } catch (Exception e) {
            FileLogger.logException("getTransactionDetailsData", e, OrderReportBuilder2.class.getSimpleName());
        }

    }
}
