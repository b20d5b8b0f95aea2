/*
 * Builds a plain-text VAT receipt, 38 columns wide, for one order and returns it as a single
 * string holding two copies. buildReport fills one shared body: appendOrderHeader writes the
 * store, customer, invoice block and column titles, and appendOrderDetails writes the item table,
 * the scheme and promotion section, the sales summary and a message text. buildReport then puts a
 * banner from buildReceiptHeader in front of each copy of that body. Fields carry state between
 * the steps. appendOrderHeader sets documentPrefix, documentNumber, paymentType and balanceDue,
 * and buildItemLines reads them, so the header step must run before the details step. Every step
 * except buildReceiptHeader catches and logs its own exceptions.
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

public class ReceiptBuilder {

    /**
     * Set by buildReport and passed to the database lookups in the other methods. It is null until
     * buildReport runs, so calling the append methods on their own first passes a null context.
     */
    public Context context = null;

    /**
     * Each printed row ends with this CRLF pair.
     */
    public String newLine = "\r\n";
    public String itemName;
    public String itemCode;
    /**
     * Parsed from the header's PaymentType. A value of 0 puts the payable total under Cash
     * Collected, and any other value puts it under Outstanding Balance.
     */
    public byte paymentType;
    /**
     * appendOrderHeader sets both from the header. Together they print as the invoice number and
     * are the key for the promotion query.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    /**
     * Holds quantity × price for the current line. It is rounded just before a non-FOC row prints
     * it.
     */
    public double lineAmount;
    /**
     * Sum of the rounded promotion amounts that were printed, each shown as a negative row.
     */
    public double discountTotal;
    /**
     * Sum of the unrounded line amounts of non-FOC lines only.
     */
    public double grossTotal;
    /**
     * Set equal to grossTotal before the payable total is computed.
     */
    public double netTotal = 0;
    /**
     * Computed as netTotal - discountTotal + vatTotal, then rounded.
     */
    public double payableTotal;
    public double vatTotal;

    /**
     * Decides which copy mark buildReceiptHeader prints. buildReportfor sets it back to true after
     * both copies are built.
     */
    public boolean firstCopy = true;
    /**
     * Holds the raw BalanceDueAmount string from the header until buildItemLines replaces it with
     * formatted text.
     */
    public String balanceDue = "0.0";

    /**
     * Gets the code of every order line and again of every scheme line, so a line listed in both
     * places is added twice.
     */
    public ArrayList<String> itemCodes;
    /**
     * Holds one entry per promotion plan number. It is rebuilt whenever the promotion query
     * returns a cursor, and cleared once printed.
     */
    public ArrayList<Promotion> promotions = new ArrayList<>();

    /**
     * Holds the lines that are FOC or have a lineTotal above 0, in order-line order.
     */
    public ArrayList<OrderLine> schemeItems;
    public int category;
    /**
     * Holds the value printed in the Qty column: the line quantity, or 0 for FOC lines.
     */
    public double unitPrice;
    /**
     * Gets the header's PresoldOrderPrefix, with an empty string for missing or "null".
     */
    public String presoldPrefix = "";

    public ReceiptBuilder() {
    }

    /**
     * Builds the body once and reuses it for both copies, so the two copies differ only in the
     * copy mark. If an exception is thrown after the builders exist, the text built so far is
     * returned.
     */
    public String buildReport(Context context, ArrayList<OrderLine> items, Map<String, String> orderHeader, int reprintOrder) {
        StringBuilder orderItemsBuilder = null;
        StringBuilder outputBuilder = null;

        try {
            this.context = context;

            orderItemsBuilder = new StringBuilder();
            outputBuilder = new StringBuilder();

            // The header must run first because it sets the document number, prefix, payment type
            // and balance text that the details step reads.
            appendOrderHeader(orderItemsBuilder, orderHeader, reprintOrder, items.size(), items);
            appendOrderDetails(orderItemsBuilder, items, orderHeader);

            // Runs two passes. Both branches do the same thing, and the first pass prints
            // [Original] while the second prints [Duplicate] because buildReceiptHeader flips
            // firstCopy.
            for (int i = 0; i <= 1; i++) {
                if (i == 0) {
                    outputBuilder.append(buildReceiptHeader());
                } else {
                    outputBuilder.append(buildReceiptHeader());
                }
                outputBuilder.append(orderItemsBuilder);
            }
            // Resetting here lets the next report on this instance start with [Original] again.
            firstCopy = true;

        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, ReceiptBuilder.class.getSimpleName());
        }
        return outputBuilder.toString();
    }

    /**
     * Builds the item table, the scheme and promotion section and the sales summary. Each call
     * resets itemCodes, grossTotal, vatTotal, discountTotal and schemeItems.
     */
    public final String buildItemLines(ArrayList<OrderLine> orderItems, String customerCode) {
        String itemLines = null;
        int firstPg = 0;
        double vatRate = 0;

        try {
            itemCodes = new ArrayList<>();
            grossTotal = 0;
            vatTotal = 0;
            discountTotal = 0;
            schemeItems = new ArrayList<>();
            itemLines = "";
            double discountRate = 0;
            double totalUnitCost = 0;
            // Each line adds to the running totals. Only non-FOC lines produce a row in this first
            // table.
            for (int i = 0; i < orderItems.size(); i++) {

                OrderLine item = orderItems.get(i);

                // A paid line with lineTotal above 0 is listed both in the item table and in the
                // scheme section.
                if (item.getFocType() == 1 || item.getLineTotal() > 0) {
                    schemeItems.add(item);
                }
                // The category comes from getCategory, which returns the line's lineNumber field.
                category = item.getCategory();

                String schemeTypeCategory = item.getLabel();

                // Names are cut to the 15-character Sku column, and shorter names are kept whole.
                itemName = item.getName().substring(0, Math.min(item.getName().length(), 15));
                itemCode = item.getCode();
                itemCodes.add(itemCode);

                if (item.getFocType() == 1) {
                    unitPrice = 0;
                } else {
                    unitPrice = item.getQuantity();
                    AppUtils.roundDecimal(item.getLineTotal(), AppStartup.getDecimalPlaces());
                }

                discountRate = item.getDiscount();

                // Example: quantity 3 × price 2.50 gives 7.50. This unrounded value feeds
                // grossTotal.
                lineAmount = item.getQuantity() * item.getPrice();

                // FOC lines add nothing to the gross total.
                if (item.getFocType() != 1) {
                    grossTotal += lineAmount;
                }

                // Lines with category 5 also add to totalUnitCost, which is rounded after each
                // add.
                if (category == 5) {
                    totalUnitCost = AppUtils.roundDecimal(totalUnitCost + lineAmount, AppStartup.getDecimalPlaces());
                }

                if (firstPg == 0) {
                    firstPg = 1;
                }

                // FOC lines are skipped in this table and appear only in the scheme section. Row
                // widths 15 + 1 + 6 + 1 + 6 + 1 + 8 = 38 match the 38-dash rule.
                if (item.getFocType() != 1) {
                    itemLines += AppUtils.padString(itemName, 15, 'R') + AppUtils.buildSpaces(1);
                    itemLines += item.getFocType() == 1 ? AppUtils.padString("FOC", 6, 'R') + AppUtils.buildSpaces(1) : AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), unitPrice), 6, 'L') + AppUtils.buildSpaces(1);
                    lineAmount = AppUtils.roundDecimal(lineAmount, AppStartup.getDecimalPlaces());
                    if (item.getVatRate() > 0) {
                        // vatRate keeps the rate of the last taxed non-FOC line and is 0 only when
                        // no VAT has been charged. The summary's VAT@ label prints that value.
                        vatRate = item.getVatRate();
                        // Example: quantity 3, lineTotal 0, price 2.00 and rate 5 add (3 - 0) ×
                        // 0.05 × 2.00 = 0.30 to vatTotal.
                        vatTotal += (item.getQuantity() - item.getLineTotal()) * (vatRate / 100) * item.getPrice();
                        // Taxed rows print VAT-inclusive figures. A price of 2.00 at 5% prints as
                        // 2.10, and a line amount of 6.00 prints as 6.30.
                        itemLines += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), item.getPrice() + item.getPrice() * (vatRate / 100)), 6, 'L') + AppUtils.buildSpaces(1);
                        itemLines += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount + lineAmount * (vatRate / 100)), 8, 'L') + newLine;
                    } else {
                        // Untaxed rows print the plain price and the rounded line amount.
                        itemLines += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), item.getPrice()), 6, 'L') + AppUtils.buildSpaces(1);
                        itemLines += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount), 8, 'L') + newLine;
                        vatRate = vatTotal > 0 ? vatRate : 0;
                    }
                }
            }

            // This rule closes the item table before the promotion and scheme output.
            itemLines += AppUtils.repeatString("-", 38) + newLine;
            // If the query returns null, promotions keeps whatever it held before, which may be an
            // empty list after an earlier print.
            Cursor promotionsCursor = PromotionQueries.getPromotionInformation(context, documentNumber, documentPrefix);
            if (promotionsCursor != null) {
                promotions = new ArrayList<>();
                // Records each plan number already entered in promotions, so that a repeated plan
                // can be found and merged.
                ArrayList<Integer> planNumbers = new ArrayList<>();
                if (promotionsCursor.moveToFirst()) {
                    do {
                        Promotion promoItem = new Promotion();

                        String promotionDescription = promotionsCursor.getString(promotionsCursor.getColumnIndex("PromotionDescription"));
                        int planNumber = promotionsCursor.getInt(promotionsCursor.getColumnIndex("PromotionPlanNumber"));
                        double promotionAmount = promotionsCursor.getDouble(promotionsCursor.getColumnIndex("PromotionAmount"));
                        double promotionQuantity = promotionsCursor.getDouble(promotionsCursor.getColumnIndex("PromotionQuantity"));

                        // The first row read always starts a new entry. Example: a row with amount
                        // 1.50 and quantity 0 stores amount 1.50.
                        if (planNumbers.size() == 0 && promotions.size() == 0) {
                            planNumbers.add(planNumber);
                            if (promotionQuantity > 0) {
                                promoItem.setAmount(promotionAmount * promotionQuantity);
                            } else {
                                promoItem.setAmount(promotionAmount);
                            }
                            promoItem.setQuantity(promotionQuantity);
                            promoItem.setDescription(promotionDescription);
                            promoItem.setPlanNumber(planNumber);
                            promotions.add(promoItem);

                        } else {

                            if (planNumbers.contains(planNumber)) {

                                // accumulate into the existing entry for this plan
                                for (int y = 0; y < promotions.size(); y++) {
                                    if (promotions.get(y).getPlanNumber() == planNumber) {
                                        Promotion existing = promotions.get(y);
                                        // Later rows for a plan add amount × quantity, or the bare
                                        // amount when quantity is 0 or less, sum the quantities and
                                        // overwrite the description. For example, rows (2.00, 3)
                                        // then (2.00, 1) give amount 8.00 and quantity 4.
                                        existing.setAmount(promotions.get(y).getAmount() + (promotionQuantity > 0 ? promotionAmount * promotionQuantity : promotionAmount));
                                        existing.setQuantity(promotions.get(y).getQuantity() + promotionQuantity);
                                        existing.setDescription(promotionDescription);
                                        existing.setPlanNumber(planNumber);
                                        promotions.set(y, existing);
                                        break;
                                    }
                                }
                            } else {
                                // A plan number not seen before starts its own entry, using the
                                // same amount rule as the first row.
                                planNumbers.add(planNumber);
                                if (promotionQuantity > 0) {
                                    promoItem.setAmount(promotionAmount * promotionQuantity);
                                } else {
                                    promoItem.setAmount(promotionAmount);
                                }
                                promoItem.setQuantity(promotionQuantity);
                                promoItem.setDescription(promotionDescription);
                                promoItem.setPlanNumber(planNumber);
                                promotions.add(promoItem);
                            }
                        }
                    }
                    while (promotionsCursor.moveToNext());
                }
                // The cursor is closed once every row has been read.
                promotionsCursor.close();
            }

            // The whole section, promotions included, prints only when at least one scheme line
            // exists.
            if (schemeItems.size() > 0) {
                itemLines += AppUtils.padString(" ", 2, 'L') + "Scheme Description" + newLine;
                itemLines += AppUtils.repeatString("-", 38) + newLine;
                for (int j = 0; j < schemeItems.size(); j++) {
                    OrderLine focItem = schemeItems.get(j);
                    category = focItem.getCategory();
                    itemName = focItem.getName().substring(0, Math.min(focItem.getName().length(), 15));
                    itemCode = focItem.getCode();
                    itemCodes.add(itemCode);

                    // Only FOC lines get a row here: the name (15), the code (9) and "0.0" (10),
                    // which is what Java gives for "" + 0.00.
                    if (focItem.getFocType() == 1) {
                        unitPrice = 0;

                        itemLines += AppUtils.padString(itemName, 15, 'R') + AppUtils.buildSpaces(1);
                        itemLines += AppUtils.padString(itemCode, 9, 'R');
                        itemLines += AppUtils.padString("" + 0.00, 10, 'L') + newLine;
                    }

                    // Promotions print under the first scheme line whose category is neither 4 nor
                    // 7. Clearing the list afterwards keeps later scheme lines from printing them
                    // again.
                    if (category != 4 && category != 7) {
                        if (promotions.size() > 0) {
                            for (int i = 0; i < promotions.size(); i++) {
                                itemName = promotions.get(i).getDescription().substring(0, Math.min(promotions.get(i).getDescription().length(), 15));
                                itemCode = "";
                                double promoAmount = promotions.get(i).getAmount();
                                promoAmount = AppUtils.roundDecimal(promoAmount, AppStartup.getDecimalPlaces());

                                discountTotal += promoAmount;

                                itemLines += AppUtils.padString(itemName, 15, 'R') + AppUtils.buildSpaces(1);
                                itemLines += AppUtils.padString(itemCode, 9, 'R');
                                // Each amount prints as a minus sign joined to the rounded double,
                                // so 8.0 prints as "-8.0".
                                itemLines += AppUtils.padString("-" + promoAmount, 10, 'L') + newLine;
                            }
                            promotions.clear();
                        }
                    }
                }
            }

            netTotal = grossTotal;
            double outstandingBalance = 0.00;

            // Example: gross 100.00, discount 8.00 and VAT 4.60 give a payable total of 96.60.
            payableTotal = AppUtils.roundDecimal(netTotal - discountTotal + vatTotal, AppStartup.getDecimalPlaces());
            double cashCollected = 0.00;

            // The payable total goes to exactly one of the two summary fields, and the other stays
            // 0.00.
            if (paymentType == 0) {
                cashCollected = payableTotal;
            } else {
                outstandingBalance = payableTotal;
            }

            itemLines += AppUtils.repeatString("-", 38) + newLine;
            // Amount Payable prints the header's BalanceDueAmount, not payableTotal. A null or
            // non-numeric value prints as 0, so the summary is still printed.
            balanceDue = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), AppUtils.parseDoubleSafe(balanceDue));
            itemLines += AppUtils.padString(" ", 2, 'L') + "Sales Summary" + AppUtils.padString(" ", 10, 'R') + newLine;
            itemLines += AppUtils.repeatString("-", 38) + newLine;
            // Each summary row is a 21-character label, a 1-character colon and a 10-character
            // value.
            itemLines += AppUtils.padString("Total Amount", 21, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), grossTotal), 10, 'R') + newLine;
            itemLines += AppUtils.padString("Total Discount", 21, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), discountTotal), 10, 'R') + newLine;
            // The rate prints as Java's text for the double, so a 5% rate shows as "VAT@ 5.0%".
            itemLines += AppUtils.padString("VAT@ " + vatRate + "%", 21, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vatTotal), 10, 'R') + newLine;
            itemLines += AppUtils.padString("Amount Payable", 21, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(balanceDue, 10, 'R') + newLine;
            itemLines += AppUtils.padString("Cash Collected", 21, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), cashCollected), 10, 'R') + newLine;
            itemLines += AppUtils.padString("Outstanding Balance", 21, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), outstandingBalance), 10, 'R') + newLine;
            itemLines += AppUtils.repeatString("-", 38) + newLine;
            itemLines += "* Thank You for your Business" + newLine;
            // The location name is fitted to 15 characters, and four line endings follow the last
            // row.
            itemLines += "* For " + AppUtils.padString(LocationConfig.getLocationName(), 15, 'R') + newLine + newLine + newLine + newLine;

        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, ReceiptBuilder.class.getSimpleName());
        }
        // After a logged exception, the text built up to that point is returned.
        return itemLines;
    }

    /**
     * Builds the banner for one copy: a blank line, the company name, the location name, the "VAT
     * Receipt" title and the copy mark. It has no try block of its own, so an exception here
     * reaches the catch in buildReport.
     */
    public StringBuilder buildReceiptHeader() {
        StringBuilder orderHeader = new StringBuilder();
        orderHeader.append(newLine);
        orderHeader.append(AppUtils.padString(" ", 10, 'L') + "Sample Trading Co" + AppUtils.padString(" ", 7, 'R') + newLine);
        orderHeader.append(AppUtils.padString(" ", 10, 'L') + LocationConfig.getLocationName() + AppUtils.padString(" ", 7, 'R') + newLine);
        orderHeader.append(AppUtils.padString(" ", 15, 'L') + "VAT Receipt" + AppUtils.padString(" ", 12, 'R') + newLine);
        // Only the first header of each report is marked [Original]. Every later one in the same
        // report is [Duplicate]; buildReport sets firstCopy back after both copies.
        if (firstCopy) {
            orderHeader.append(AppUtils.padString(" ", 12, 'L') + "[Original]" + AppUtils.padString(" ", 12, 'R') + newLine);
            firstCopy = false;
        } else {
            orderHeader.append(AppUtils.padString(" ", 12, 'L') + "[Duplicate]" + AppUtils.padString(" ", 12, 'R') + newLine);
        }
        return orderHeader;
    }

    /**
     * Appends the item lines, priced from the header's CustomerID, then a blank line and the
     * message text to the builder it is given, and returns that same builder.
     */
    public final StringBuilder appendOrderDetails(StringBuilder orderInfoBuilder, ArrayList<OrderLine> orderItems, Map<String, String> orderHeader) {
        try {
            orderInfoBuilder.append(buildItemLines(orderItems, orderHeader.get("CustomerID")));

            double netOffAmount = AppUtils.parseDoubleSafe(orderHeader.get("NetOffAmount"));
            netOffAmount = AppUtils.roundDecimal(netOffAmount, AppStartup.getDecimalPlaces());
            double balanceDueAmount = AppUtils.parseDoubleSafe(orderHeader.get("BalanceDueAmount"));

            // The net-off amount takes a negative sign when BalanceDueAmount is negative. For
            // example, a balance of -10 and a net-off of 4 give -4.
            netOffAmount = balanceDueAmount < 0 ? -1 * netOffAmount : netOffAmount;

            // With those numbers this gives -10 + -4 = -14, and the next step gives -14 - -4 =
            // -10, which is the rounded balance again.
            double cashCollectedAmount = AppUtils.roundDecimal(balanceDueAmount + netOffAmount, AppStartup.getDecimalPlaces());

            cashCollectedAmount = AppUtils.roundDecimal(cashCollectedAmount - netOffAmount, AppStartup.getDecimalPlaces());

            orderInfoBuilder.append(newLine);

            // The message text is the last part of the shared body, so it appears at the end of
            // both copies.
            orderInfoBuilder.append(DbCommon.getMessageText(context) + newLine);

        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, ReceiptBuilder.class.getSimpleName());
        }
        return orderInfoBuilder;
    }

    /**
     * Reads the header map and static settings, fills the outlet, invoice and column-title block,
     * and stores on fields the values that buildItemLines needs. The body is logged and cut short
     * if any lookup throws.
     */
    public final StringBuilder appendOrderHeader(StringBuilder orderHeaderBuilder, Map<String, String> orderHeader, int reprintOrder, int ordersCount, ArrayList<OrderLine> orderItems) {
        try {
            String customerCode = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();


            documentPrefix = orderHeader.get("DocumentPrefix");
            documentNumber = AppUtils.parseIntSafe(orderHeader.get("DocumentNumber"));
            // The printed date is the device's current date in dd/MM/yyyy form, not a date read
            // from the header.
            String orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            int divisionId = AppUtils.parseIntSafe(orderHeader.get("DivisionID"));

            String focCode = DbCommon.getDivisionDescription(context, divisionId);

            // The parsed integer is cast to byte, keeping only its low 8 bits.
            paymentType = (byte) AppUtils.parseIntSafe(orderHeader.get("PaymentType"));
            String orderDeliveryDate = orderHeader.get("OrderDeliveryDate");
            String orderDeliveryRoute = orderHeader.get("OrderDeliveryRoute");

            // The raw string is kept so that the summary can print it as Amount Payable.
            balanceDue = orderHeader.get("BalanceDueAmount");
            String dsdNumber = orderHeader.get("DSDNumber");
            double netOffAmt = AppUtils.parseDoubleSafe(orderHeader.get("NetOffAmount"));
            double debitSalesTotal , otherItemsTotal , creditSalesTotal ;


            presoldPrefix = orderHeader.get("PresoldOrderPrefix");
            // A missing PresoldOrderPrefix key or the literal string "null" maps to an empty
            // prefix.
            presoldPrefix = presoldPrefix == null || presoldPrefix.equals("null") ? "" : presoldPrefix;

            // These three header totals are parsed here.
            debitSalesTotal = AppUtils.parseDoubleSafe(orderHeader.get("TotalDebitSales"));
            otherItemsTotal = AppUtils.parseDoubleSafe(orderHeader.get("TotalOtherItems"));
            creditSalesTotal = AppUtils.parseDoubleSafe(orderHeader.get("TotalCreditSales"));

            orderHeaderBuilder.append(AppUtils.repeatString("-", 38) + newLine);
            // Each contact row is a 10-character label, a colon and a value padded to its own
            // width.
            orderHeaderBuilder.append(AppUtils.padString("TEL", 10, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(LocationConfig.getPhone(), 27, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.padString("VAT NUMBER", 10, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(" ", 0, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.padString("LOCATION", 10, 'R') + AppUtils.padString(":", 1, 'R') + AppUtils.padString(LocationConfig.getAddress(), 30, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.repeatString("-", 38) + newLine);
            orderHeaderBuilder.append(AppUtils.padString("Outlet Name : ", 14, 'R') + AppUtils.padString(customerName, 18, 'R') + newLine);
            // The invoice number is the prefix joined to the number, so "INV" and 42 give "INV42".
            // A null prefix gives "null42" under Java string joining.
            orderHeaderBuilder.append(AppUtils.padString("Invoice No : ", 13, 'R') + AppUtils.padString(documentPrefix + documentNumber, 15, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.padString("Date : ", 6, 'R') + AppUtils.padString(orderDate, 18, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.padString("PJP Code : ", 11, 'R') + AppUtils.padString(RouteSettings.getRouteCode(), 8, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.padString("Section :", 9, 'R') + AppUtils.padString(" ", 16, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.padString("DSR Name : ", 11, 'R') + AppUtils.padString(SalesmanRepository.getLocalizedSalesmanName(), 27, 'R') + newLine);
            orderHeaderBuilder.append(AppUtils.repeatString("-", 38) + newLine);
            // The column titles use the same widths as the item rows: 15, 1, 6, 1, 6, 1 and 8.
            orderHeaderBuilder.append(AppUtils.padString("Sku", 15, 'R') + AppUtils.padString(" ", 1, 'R') + AppUtils.padString("Qty", 6, 'R') + AppUtils.padString(" ", 1, 'R') + AppUtils.padString("Price", 6, 'L') + AppUtils.padString(" ", 1, 'R') + AppUtils.padString("Amount", 8, 'L') + newLine);
            orderHeaderBuilder.append(AppUtils.repeatString("-", 38) + newLine);
        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, ReceiptBuilder.class.getSimpleName());
        }
        return orderHeaderBuilder;
    }

    /**
     * One merged promotion per plan number, with its description, total amount and total quantity.
     * As a non-static inner class it needs an enclosing ReceiptBuilder instance to create it.
     */
    public class Promotion {

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String description;
        /**
         * Holds the merged amount, either the sum of amount × quantity or the bare amount, as
         * buildItemLines works it out.
         */
        public double amount;

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPlanNumber(int planNumber) {
            this.planNumber = planNumber;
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

        public double quantity;

        public int getPlanNumber() {
            return planNumber;
        }

        public int planNumber;
    }

    /**
     * Inner class for sale/order line items
     */
    public class OrderLine {
        public String code;
        public String name;
        public double quantity;
        public double price;
        /**
         * Used in two ways: a value above 0 puts the line in the scheme section, and it is
         * subtracted from the quantity in the VAT sum.
         */
        public double lineTotal;
        public double discount;
        /**
         * A rate above 0 makes the row print VAT-inclusive figures and adds to vatTotal.
         */
        public double vatRate;
        public int focType;        // 1 = free of charge (FOC)
        public String label;
        /**
         * This is the value that getCategory returns, so the category checks for 4, 5 and 7 test
         * it.
         */
        public int lineNumber;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public double getQuantity() { return quantity; }
        public void setQuantity(double quantity) { this.quantity = quantity; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
        /**
         * setMarkup, setNote, setRebate, setUnitCost and setTaxBase accept a value and store
         * nothing.
         */
        public void setMarkup(double markup) { }
        public double getLineTotal() { return lineTotal; }
        public void setLineTotal(double lineTotal) { this.lineTotal = lineTotal; }
        public void setNote(String note) { }
        public double getDiscount() { return discount; }
        public void setDiscount(double discount) { this.discount = discount; }
        public void setRebate(double rebate) { }
        public void setUnitCost(double unitCost) { }
        public double getVatRate() { return vatRate; }
        public void setVatRate(double vatRate) { this.vatRate = vatRate; }
        public int getFocType() { return focType; }
        public void setFocType(int focType) { this.focType = focType; }
        public void setTaxBase(double base) { }
        /**
         * Returns lineNumber, because no separate category field exists.
         */
        public int getCategory() { return lineNumber; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
        public void setLineNumber(int number) { this.lineNumber = number; }
    }
}
