/*
 * Builds the text of a VAT receipt for an order. generateOrderReport first calls
 * appendOrderHeader, which reads the order-data map into fields such as documentNumber,
 * documentPrefix, paymentType and balanceDue. It then calls appendOrderDetails, whose call to
 * generateItemTrnDetails reads those fields to query promotions and compute the sales summary. The
 * header and detail text is built once and written twice, each time after a company block from
 * buildCompanyHeader, whose firstCopy flag labels the copies [Original] and [Duplicate]. Totals
 * and lists are instance fields reset at the start of generateItemTrnDetails, so concurrent calls
 * on one instance would share them.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Generates receipt/report text for orders.
 */
public class ReceiptGenerator {

    /**
     * Set by generateOrderReport and used for the promotion query and the database lookups in the
     * header and details, so those methods need it set before they are called directly.
     */
    public Context context = null;
    /**
     * Line ending appended after every receipt row; the whole report uses CRLF.
     */
    public String newLine = "\r\n";
    public String presoldPrefix = "";
    /**
     * documentNumber and documentPrefix are filled by appendOrderHeader from DocumentNumber and
     * DocumentPrefix, then used as the key for the promotion lookup in generateItemTrnDetails.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    /**
     * Like totalAmount and vatAmount, this is reset by generateItemTrnDetails, so it holds only
     * the current order's promotion discounts.
     */
    public double totalDiscount;
    public double totalAmount;
    public double vatAmount;
    /**
     * unitPrice and lineAmount are working values for the line being formatted; after a call they
     * hold the values of the last line processed.
     */
    public double unitPrice;
    public double lineAmount;
    /**
     * Copied from totalAmount at the end of generateItemTrnDetails, while netAmount takes the net
     * after discount and VAT.
     */
    public double grossTotal = 0;
    public String description;
    public String itemCode;
    /**
     * Parsed from PaymentType and narrowed to a byte. 0 shows the net as cash collected; any other
     * value shows it as outstanding.
     */
    public byte paymentType;
    /**
     * Holds the line number of the line being processed, not a value from the order data; the
     * scheme section compares it against 4 and 7.
     */
    public int orderType;
    public double netAmount;
    /**
     * This is cleared by the first buildCompanyHeader call and set back by generateOrderReport
     * after both copies, so each report from a reused instance starts with [Original].
     */
    public boolean firstCopy = true;
    /**
     * Raw BalanceDueAmount text from the order data, replaced by its formatted number during
     * generateItemTrnDetails.
     */
    public String balanceDue = "0.0";
    /**
     * Promotion totals per plan number for the current document. The list is filled from the
     * cursor and emptied once printed.
     */
    public ArrayList<PromotionItem> promotions = new ArrayList<>();
    /**
     * Lines whose type is 1 or whose discount amount is positive, gathered during the detail pass
     * for the scheme section.
     */
    public ArrayList<OrderLine> schemeItems;
    /**
     * Descriptions of each detail line and each scheme line in processing order, so a line in both
     * passes appears twice.
     */
    public ArrayList<String> descriptions;

    /**
     * One merged promotion row, whose amount holds the merged total rather than a per-unit amount.
     * As a non-static inner class, it can only be created through a ReceiptGenerator instance.
     */
    public class PromotionItem {
        public String description;
        public double amount;
        public double quantity;
        public int planNumber;

        public String getDescription() {
            return description;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPlanNumber(int planNumber) {
            this.planNumber = planNumber;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getAmount() {
            return amount;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getQuantity() {
            return quantity;
        }

        public int getPlanNumber() {
            return planNumber;
        }
    }

    /**
     * Input line read by generateItemTrnDetails. Type 1 lines are left out of the detail rows and
     * totals and listed in the scheme section at 0.0. discountPercent is used as the line's VAT
     * rate, and discountAmount is subtracted from the unit price only when that VAT is worked out.
     */
    public class OrderLine {
        public int lineNumber;
        public String productName;
        public String sku;
        public String description;
        public double unitPrice;
        public double quantity;
        public double lineDiscount;
        public int type;
        public double discountPercent;
        public double discountAmount;

        public String getDescription() {
            return description;
        }

        public void setTaxRate(double rate) {

        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getType() {
            return type;
        }

        public void setLineDiscount(double lineDiscount) {
            this.lineDiscount = lineDiscount;
        }

        public void setLineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductName() {
            return productName;
        }

        public void setCost(double cost) {

        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public double getLineDiscount() {
            return lineDiscount;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setUnit(String unit) {

        }

        public String getSku() {
            return sku;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setDiscountAmount(double discountAmount) {
            this.discountAmount = discountAmount;
        }

        public double getQuantity() {
            return quantity;
        }



        public void setWeight(double weight) {

        }

        public double getDiscountAmount() {
            return discountAmount;
        }

        public void setVolume(double volume) {

        }

        public double getDiscountPercent() {
            return discountPercent;
        }

        public void setDiscountPercent(double discountPercent) {
            this.discountPercent = discountPercent;
        }

        public int getLineNumber() {
            return lineNumber;
        }
    }

    /**
     * Builds order report text.
     *
     * @param ctx context
     * @param lines order lines
     * @param orderData order data map
     * @param someInt unused
     * @return report text
     */
    public String generateOrderReport(Context ctx, ArrayList<OrderLine> lines, Map<String, String> orderData, int someInt) {
        StringBuilder userSaleData = null;
        try {
            // Stored first because the header's division lookup, the promotion query and the
            // message text all use it.
            this.context = ctx;
            StringBuilder orderText = new StringBuilder();
            userSaleData = new StringBuilder();
            // The header must run before the details, because it sets documentNumber,
            // documentPrefix, paymentType and balanceDue, which generateItemTrnDetails reads.
            appendOrderHeader(orderText, orderData, someInt, lines.size(), lines);
            appendOrderDetails(orderText, lines, orderData);

            // Two passes give two copies. Each pass adds a fresh company block followed by the
            // same header and detail text, so the result reads original block, text, duplicate
            // block, text.
            for (int i = 0; i <= 1; i++) {
                StringBuilder companyStringBuilder;

                if (i == 0) {
                    companyStringBuilder = buildCompanyHeader();
                } else {
                    companyStringBuilder = buildCompanyHeader();
                }

                userSaleData.append(companyStringBuilder);
                userSaleData.append(orderText);
            }
            firstCopy = true;

        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, ReceiptGenerator.class.getSimpleName());
        }
        return userSaleData.toString();
    }

    /**
     * Builds the detail lines for the receipt.
     *
     * @param orderLines order lines
     * @param customerCode customer code
     * @return receipt detail text
     */
    public final String generateItemTrnDetails(ArrayList<OrderLine> orderLines, String customerCode) {
        String strOrderDetails = null;

        try {
            double sumSkip = 0;
            // Fields are reset here, so a second call on the same instance starts its totals and
            // scheme list from zero. The promotions list is replaced only when the query returns a
            // cursor.
            descriptions = new ArrayList<>();
            totalAmount = 0;
            vatAmount = 0;
            totalDiscount = 0;
            schemeItems = new ArrayList<>();
            strOrderDetails = "";

            int flag = 0;
            double vatRate = 0;

            for (int i = 0; i < orderLines.size(); i++) {

                OrderLine ol = orderLines.get(i);

                // A line goes to the scheme section when it is type 1 or carries a positive
                // discount amount, so a discounted line is listed in both sections.
                if (ol.getType() == 1 || ol.getDiscountAmount() > 0) {
                    schemeItems.add(ol);
                }

                this.orderType = ol.getLineNumber();

                ol.getProductName();
                // The SKU is cut to at most seven characters for the detail column; shorter SKUs
                // are kept whole.
                itemCode = ol.getSku().substring(0, Math.min(ol.getSku().length(), 7));

                description = ol.getDescription();
                descriptions.add(description);
                // Type 1 lines get a unit price of 0 in the field, though lineAmount below still
                // uses the line's own unit price.
                if (ol.getType() == 1)
                    this.unitPrice = 0;
                else {
                    this.unitPrice = ol.getUnitPrice();
                    AppUtils.roundDecimal(ol.getDiscountAmount(), AppStartup.getDecimalPlaces());
                }

                ol.getLineDiscount();
                // lineAmount is unit price × quantity, e.g. 10 × 3 = 30. It adds to totalAmount
                // only for lines that are not type 1.
                lineAmount = ol.getUnitPrice() * ol.getQuantity();

                if (ol.getType() != 1)
                    totalAmount += lineAmount;

                if (this.orderType == 5) {
                    sumSkip = AppUtils.roundDecimal(sumSkip + lineAmount, AppStartup.getDecimalPlaces());
                }

                if (flag == 0) {
                    flag = 1;
                }

                // Only lines that are not type 1 get a detail row: SKU, quantity, price and
                // amount.
                if (ol.getType() != 1) {
                    strOrderDetails += AppUtils.padString(itemCode, 7, 'R') + AppUtils.buildSpaces(2);
                    if (ol.getType() == 1) {
                        strOrderDetails +=
                                AppUtils.padString("FOC", 7, 'R') + AppUtils.buildSpaces(1);
                    } else
                        strOrderDetails += AppUtils.padString(String.valueOf(ol.getQuantity()), 7, 'R');

                    this.lineAmount = AppUtils.roundDecimal(lineAmount, AppStartup.getDecimalPlaces());
                    // A positive discountPercent acts as the VAT rate. Example: unit price 10,
                    // discount amount 0, quantity 3 and rate 5 give VAT 10 × 0.05 × 3 = 1.5, a
                    // printed price of 10.5 and an amount of 31.5 before formatting.
                    if (ol.getDiscountPercent() > 0) {
                        vatRate = ol.getDiscountPercent();
                        vatAmount = vatAmount + ((ol.getUnitPrice() - ol.getDiscountAmount()) * (vatRate / 100) * ol.getQuantity());
                        strOrderDetails += AppUtils.padString
                                (AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), unitPrice + unitPrice * (vatRate / 100)), 6,
                                        'L') + AppUtils.buildSpaces(1) + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount + lineAmount * (vatRate / 100)), 9, 'L') + newLine;
                    } else {
                        strOrderDetails += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), unitPrice), 6, 'L')
                                + AppUtils.buildSpaces(1) + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount), 9, 'L') + newLine;
                        // vatRate keeps the rate of the last taxed line, which is what the VAT
                        // label in the summary shows. It is 0 only when no VAT has been charged.
                        vatRate = vatAmount > 0 ? vatRate : 0;

                    }
                }
            }

            strOrderDetails += AppUtils.repeatString("-", 32) + newLine;

            // Promotion Details
            Cursor cursor = PromotionQueries.getPromotionInformation(context, this.documentNumber, this.documentPrefix);

            // Promotion rows are merged by plan number. Each row of a plan counts amount ×
            // quantity, or the plain amount when quantity is not positive. Later rows add that
            // and their quantity, and the latest description wins. Example: rows (plan 3, amount
            // 2, quantity 4) and (plan 3, amount 2, quantity 1) give amount 10 and quantity 5.
            if (cursor != null) {
                // Rows for this document's number and prefix are collected into a fresh list on
                // each call. When the query returns null, the list from before is kept.
                promotions = new ArrayList<>();
                ArrayList<Integer> planNumbers = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        PromotionItem pItem = new PromotionItem();
                        String desc = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                        int planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                        double amount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double quantity = cursor.getDouble(cursor.getColumnIndex("PromotionQuantity"));

                        // Only the first row reaches this branch. A continue inside a do-while
                        // still evaluates moveToNext, so the loop moves on to the next row instead
                        // of stopping.
                        if (planNumbers.size() == 0 && promotions.size() == 0) {
                            planNumbers.add(planNumber);

                            if (quantity > 0) {
                                pItem.setAmount(amount * quantity);
                            } else {
                                pItem.setAmount(amount);
                            }
                            pItem.setQuantity(quantity);
                            pItem.setDescription(desc);
                            pItem.setPlanNumber(planNumber);
                            promotions.add(pItem);
                            continue;
                        }

                        // When the plan is already present, the item built above is dropped and
                        // the stored item is updated in place.
                        if (planNumbers.contains(planNumber)) {
                            for (int i = 0; i < promotions.size(); i++) {
                                if (promotions.get(i).getPlanNumber() == planNumber) {
                                    pItem = promotions.get(i);
                                    pItem.setAmount(promotions.get(i).getAmount() + (quantity > 0 ? amount * quantity : amount));
                                    pItem.setQuantity(promotions.get(i).getQuantity() + quantity);
                                    pItem.setDescription(desc);
                                    pItem.setPlanNumber(planNumber);
                                    promotions.set(i, pItem);
                                    break;
                                }
                            }
                            continue;
                        }

                        planNumbers.add(planNumber);

                        if (quantity > 0) {
                            pItem.setAmount(amount * quantity);
                        } else {
                            pItem.setAmount(amount);
                        }
                        pItem.setQuantity(quantity);
                        pItem.setDescription(desc);
                        pItem.setPlanNumber(planNumber);

                        promotions.add(pItem);

                    } while (cursor.moveToNext());
                }
                // The cursor is closed only after every row has been read.
                cursor.close();
            }

            // The scheme section is written only when at least one scheme line exists; promotions
            // alone do not produce it.
            if (schemeItems.size() > 0) {
                strOrderDetails += AppUtils.padString(" ", 2, 'L') + "Scheme Description" + newLine;
                strOrderDetails += AppUtils.repeatString("-", 32) + newLine;

                for (int i = 0; i < schemeItems.size(); i++) {

                    OrderLine ol = schemeItems.get(i);

                    this.orderType = ol.getLineNumber();

                    // Here the SKU is cut to twelve characters for the wider scheme column.
                    itemCode = ol.getSku().substring(0, Math.min(ol.getSku().length(), 12));

                    description = ol.getDescription();
                    descriptions.add(description);

                    // Type 1 lines print SKU, description and 0.0. Discounted lines that are not
                    // type 1 print no row of their own here.
                    if (ol.getType() == 1) {
                        this.unitPrice = 0;
                        strOrderDetails +=
                                AppUtils.padString(itemCode, 12, 'R') + AppUtils.buildSpaces(1);
                        strOrderDetails += AppUtils.padString(description, 9, 'R');
                        strOrderDetails += AppUtils.padString(String.valueOf(0.0), 10, 'L') + newLine;
                    }

                    // Promotions are printed beneath the first scheme line whose line number is
                    // neither 4 nor 7 and are then cleared, so they appear once and add to
                    // totalDiscount once. If every scheme line has number 4 or 7, no promotions
                    // are printed or counted.
                    if (orderType != 4 && orderType != 7) {
                        if (promotions.size() > 0) {     // Promotion Items
                            for (int j = 0; j < promotions.size(); j++) {
                                itemCode = promotions.get(j).getDescription().substring(0, Math.min(promotions.get(j).getDescription().length(), 25));
                                this.description = "";
                                double discAmount = AppUtils.roundDecimal(promotions.get(j).getAmount(), AppStartup.getDecimalPlaces());
                                totalDiscount += discAmount;

                                // Each promotion row shows its description in the code column, an
                                // empty description, and the rounded amount with a leading minus.
                                strOrderDetails +=
                                        AppUtils.padString(itemCode, 12, 'R') + AppUtils.buildSpaces(1);
                                strOrderDetails += AppUtils.padString(description, 9, 'R');
                                strOrderDetails +=
                                        AppUtils.padString("-" + discAmount, 10, 'L') + newLine;
                            }
                            promotions.clear();
                        }
                    }
                }
            }
            /** Sales Summary */

            double totalNetAmount = AppUtils.roundDecimal(totalAmount - totalDiscount + vatAmount, AppStartup.getDecimalPlaces());

            // grossTotal keeps the pre-discount total. netAmount keeps the net computed just above
            // as total − discount + VAT, e.g. 30 − 2 + 1.5 = 29.5, rounded to the app's decimal
            // places.
            this.grossTotal = totalAmount;
            this.netAmount = totalNetAmount;
            double payment;
            double balanceDueDouble;

            // With paymentType 0, the whole net goes under Cash Collected and nothing is
            // outstanding. Any other value reverses this, e.g. a net of 29.5 prints 0 collected
            // and 29.5 outstanding.
            if (this.paymentType == 0) {
                payment = totalNetAmount;
                balanceDueDouble = 0;
            } else {
                payment = 0;
                balanceDueDouble = totalNetAmount;
            }

            strOrderDetails += AppUtils.repeatString("-", 32) + newLine;
            // Amount Payable prints the BalanceDueAmount passed in the order data, not the net
            // computed here. A null or non-numeric value prints as 0.
            balanceDue = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), AppUtils.parseDoubleSafe(balanceDue));

            strOrderDetails += AppUtils.padString(" ", 2, 'L') + "Sales Summary" +
                    AppUtils.padString(" ", 10, 'R') + newLine;

            strOrderDetails += AppUtils.repeatString("-", 32) + newLine;

            strOrderDetails += AppUtils.padString("Total Amount", 21, 'R') + AppUtils.padString(":", 1, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalAmount), 10, 'R') + newLine;
            strOrderDetails += AppUtils.padString("Total Discount", 21, 'R') + AppUtils.padString(":", 1, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalDiscount), 10, 'R') + newLine;
            // The label joins the double rate directly, so a rate of 5 prints as "VAT@ 5.0%".
            strOrderDetails += AppUtils.padString("VAT@ " + vatRate + "%", 21, 'R') + AppUtils.padString(":", 1, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vatAmount), 10, 'R') + newLine;
            strOrderDetails += AppUtils.padString("Amount Payable", 21, 'R') + AppUtils.padString(":", 1, 'R') +
                    AppUtils.padString(balanceDue, 10, 'R') + newLine;
            strOrderDetails += AppUtils.padString("Cash Collected", 21, 'R') + AppUtils.padString(":", 1, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), payment), 10, 'R') + newLine;
            strOrderDetails += AppUtils.padString("Outstanding Balance", 21, 'R') + AppUtils.padString(":", 1, 'R') +
                    AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), balanceDueDouble), 10, 'R') + newLine;

            strOrderDetails += AppUtils.repeatString("-", 32) + newLine;
            strOrderDetails += "* Thank You for your Business" + newLine;
            // The closing lines thank the customer and name the location from LocationConfig.
            strOrderDetails += "* For " + AppUtils.padString(LocationConfig.getLocationName(), 15, 'R') + newLine;

        } catch (Exception ex) {
            // On an exception, the text built so far is returned.
            FileLogger.logException("generateItemTrnDetails", ex, ReceiptGenerator.class.getSimpleName());
        }
        return strOrderDetails;
    }

    /**
     * Builds the header section for receipt copies.
     */
    public StringBuilder buildCompanyHeader() {

        // Returns the company block for one receipt copy. Each call after the first in a report
        // gets the [Duplicate] label.
        StringBuilder userSaleData = new StringBuilder();
        userSaleData.append(newLine);
        // A blank line, then the company name, the location name from LocationConfig and the
        // receipt title, each on its own line.
        userSaleData.append(AppUtils.padString(" ", 3, 'L') + "Example Trading Ltd" + AppUtils.padString(" ", 7, 'R') + newLine);
        userSaleData.append(AppUtils.padString(" ", 3, 'L') + LocationConfig.getLocationName() + AppUtils.padString(" ", 7, 'R') + newLine);
        userSaleData.append(AppUtils.padString(" ", 7, 'L') + "VAT Receipt" + AppUtils.padString(" ", 12, 'R') + newLine);
        if (firstCopy) {
            userSaleData.append(AppUtils.padString(" ", 3, 'L') + "[Original]" + AppUtils.padString(" ", 12, 'R') + newLine);
            firstCopy = false;
        } else {
            userSaleData.append(AppUtils.padString(" ", 3, 'L') + "[Duplicate]" + AppUtils.padString(" ", 12, 'R') + newLine);
        }




        return userSaleData;
    }

    /**
     * Appends order line details to the report.
     */
    public final StringBuilder appendOrderDetails(StringBuilder strBuffer, ArrayList<OrderLine> orderLines, Map<String, String> dataArguments) {

        try {

            // The detail text depends on fields set by appendOrderHeader, so this method runs
            // after it.
            strBuffer.append(generateItemTrnDetails(orderLines, dataArguments.get("CustomerID")));

            double netOffAmount = AppUtils.parseDoubleSafe(dataArguments.get("NetOffAmount"));
            netOffAmount = AppUtils.roundDecimal(netOffAmount, AppStartup.getDecimalPlaces());

            // A negative BalanceDueAmount flips the sign of NetOffAmount. Example: NetOffAmount 20
            // and BalanceDueAmount -50 give -20, an invoiceTotal of -70 and a balanceDue of -50,
            // which is the BalanceDueAmount again.
            if (AppUtils.parseDoubleSafe(dataArguments.get("BalanceDueAmount")) < 0) {
                netOffAmount *= -1;
            }

            double invoiceTotal = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(dataArguments.get("BalanceDueAmount")) + netOffAmount, AppStartup.getDecimalPlaces());
            double balanceDue = AppUtils.roundDecimal(invoiceTotal - netOffAmount, AppStartup.getDecimalPlaces());
            strBuffer.append(newLine);

            // The message text from DbCommon follows a blank line after the summary.
            String message = DbCommon.getMessageText(context) + newLine;
            strBuffer.append(message);
        } catch (Exception ex) {
            // On failure, the buffer is returned with whatever was appended before the exception.
            FileLogger.logException("generateOrderDetails", ex, ReceiptGenerator.class.getSimpleName());
        }

        return strBuffer;
    }

    /**
     * Appends the order header information to the report.
     */
    public final StringBuilder appendOrderHeader(StringBuilder stringBuilder, Map<String, String> orderArguments, int isFirstCopy, int lineCount, ArrayList<OrderLine> lines) {

        try {

            // Customer code and name come from CustomerData, not from the order map; only the name
            // is printed.
            String customerCode = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();

            // These fields are set here for generateItemTrnDetails, which reads them later in the
            // same report.
            this.documentPrefix = orderArguments.get("DocumentPrefix");
            this.documentNumber = AppUtils.parseIntSafe(orderArguments.get("DocumentNumber"));

            // The printed date is the device's current date, not the order delivery date.
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");

            int divisionId = AppUtils.parseIntSafe(orderArguments.get("DivisionID"));
            String divisionDescription = DbCommon.getDivisionDescription(context, divisionId);

            // Narrowed to a byte; the summary only distinguishes 0 from any other value.
            this.paymentType = (byte) AppUtils.parseIntSafe(orderArguments.get("PaymentType"));

            String orderDeliveryDate = orderArguments.get("OrderDeliveryDate");
            String deliveryRoute = orderArguments.get("OrderDeliveryRoute");
            // Kept as raw text here and formatted later in generateItemTrnDetails.
            this.balanceDue = orderArguments.get("BalanceDueAmount");

            String dsdNumber = orderArguments.get("DSDNumber");

            double totalDueDouble = AppUtils.parseDoubleSafe(orderArguments.get("NetOffAmount"));

            /** Presold order prefix */
            this.presoldPrefix = orderArguments.get("PresoldOrderPrefix");
            // An absent key or the literal text "null" is mapped to an empty prefix.
            if (presoldPrefix == null || presoldPrefix.equals("null")) {
                presoldPrefix = "";
            }

            double saleTotalF = AppUtils.parseDoubleSafe(orderArguments.get("TotalDebitSales"));
            double againsttotal = AppUtils.parseDoubleSafe(orderArguments.get("TotalOtherItems"));
            double unfreeze = AppUtils.parseDoubleSafe(orderArguments.get("TotalCreditSales"));

            // The header has three parts: a contact block, a customer and invoice block, and a
            // column heading. Each part is closed by a 32-dash rule matching the detail width.
            stringBuilder.append(AppUtils.repeatString("-", 32) + newLine);
            stringBuilder.append(AppUtils.padString("TEL", 10, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(LocationConfig.getPhone(), 20, 'R') + newLine);
            stringBuilder.append(AppUtils.padString("VAT NUMBER", 10, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(" ", 20, 'R') + newLine);
            stringBuilder.append(AppUtils.padString("LOCATION", 10, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(LocationConfig.getAddress(), 30, 'R') + newLine);
            stringBuilder.append(AppUtils.repeatString("-", 32) + newLine);
            stringBuilder.append(AppUtils.padString("Outlet Name : ", 14, 'R') + AppUtils.padString(customerName, 18, 'R') + newLine);
            // The invoice number is the prefix joined directly to the number, e.g. prefix "INV"
            // and 42 give "INV42".
            stringBuilder.append(AppUtils.padString("Invoice No : ", 13, 'R') + AppUtils.padString((documentPrefix + documentNumber), 15, 'R') + newLine);
            stringBuilder.append(AppUtils.padString("Date : ", 6, 'R') + AppUtils.padString(date, 18, 'R') + newLine);
            stringBuilder.append(AppUtils.padString("PJP Code : ", 11, 'R') + AppUtils.padString(RouteSettings.getRouteCode(), 8, 'R') + newLine);
            stringBuilder.append(AppUtils.padString("Section :", 9, 'R') + AppUtils.padString(" ", 16, 'R') + newLine);
            stringBuilder.append(AppUtils.padString("DSR Name : ", 11, 'R') + AppUtils.padString(SalesmanRepository.getLocalizedSalesmanName(), 21, 'R') + newLine);
            stringBuilder.append(AppUtils.repeatString("-", 32) + newLine);

            // The column widths of 7, 7, 6 and 9 match the SKU, quantity, price and amount widths
            // used in the detail rows.
            stringBuilder.append(AppUtils.padString("Sku", 7, 'R') + AppUtils.padString(" ", 1, 'R') + AppUtils.padString("Qty", 7, 'R') +  AppUtils.padString(" ", 1, 'R') + AppUtils.padString("Price", 6, 'L') + AppUtils.padString(" ", 1, 'R') + AppUtils.padString("Amount", 9, 'L') +  newLine);
            stringBuilder.append(AppUtils.repeatString("-", 32) + newLine);

        } catch (Exception ex) {
            // On failure, the returned builder holds what was appended before the exception.
            FileLogger.logException("generateOrderHeader", ex, ReceiptGenerator.class.getSimpleName());
        }
        return stringBuilder;
    }
}
