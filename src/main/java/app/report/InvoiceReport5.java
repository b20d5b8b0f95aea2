/*
 * Builds a fixed-width plain-text invoice, 92 characters wide with CRLF line ends, from a header
 * map and a list of order lines. generateOrderReport first calls appendHeader, which copies the
 * document prefix, number, payment type and balance from the map into fields. It then calls
 * appendOrderDetails, whose buildItemDetails reads those fields to query this document's
 * promotions, so swapping the two calls would query with stale values. buildItemDetails prints the
 * billable lines, scheme details, a scheme summary with merged promotion discounts, and a sales
 * summary. The report methods catch and log their own exceptions instead of throwing.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Map;

public class InvoiceReport5 {
    public Context context;
    public String lineSeparator;
    public String presoldPrefix;
    /**
     * Set by appendHeader from the header map and later passed, with documentPrefix, to the
     * promotion query in buildItemDetails.
     */
    public int documentNumber;
    public String documentPrefix;
    public String itemCode;
    public String storeCode;
    public String itemDescription;
    /**
     * Scratch value overwritten for each line in buildItemDetails; the scheme summary's promotion
     * check reads whatever value the current scheme line last stored here.
     */
    public int lineType;
    public ArrayList<String> descriptions;
    public double unitPrice;
    public double lineAmount;
    public double totalAmount;
    /**
     * Built only from merged promotion amounts printed in the scheme summary, not from each line's
     * own discountAmount.
     */
    public double totalDiscount;
    public double amountPayable;
    public ArrayList<OrderLine> schemeLines, freeSchemeLines;
    public ArrayList<InvoiceReport5.PromotionEntry> promotions;
    /**
     * Header text that buildItemDetails parses as a double, so it must hold a number; the default
     * "0.0" parses when appendHeader has not run.
     */
    public String balanceDue;
    /**
     * Narrowed from the parsed int in appendHeader; 0 marks the invoice as paid in cash, and any
     * other value leaves it outstanding.
     */
    public byte paymentType;

    public InvoiceReport5() {
        this.context = null;
        // Ends every line of the report, including lines built in formatItemLines and
        // buildItemDetails.
        this.lineSeparator = "\r\n";
        this.presoldPrefix = "";
        this.documentNumber = 0;
        this.documentPrefix = null;
        this.balanceDue = "0.0";
    }

    public String generateOrderReport(Context context, ArrayList<OrderLine> items, Map<String, String> header, int reportType) {
        StringBuilder dataString = null;

        try {
            this.context = context;
            dataString = new StringBuilder();
            // The header must be appended first because it stores the document fields that the
            // detail section's promotion query needs.
            this.appendHeader(dataString, header, reportType, items.size(), items);
            this.appendOrderDetails(dataString, items, header);
        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, InvoiceReport5.class.getSimpleName());
        }

        // If a step throws, the text appended before the failure is still returned.
        return dataString.toString();
    }

    /**
     * Returns the left offset that centers text of the given length within the given width.
     */
    public final int centerOffset(int input, int num) {
        // Integer division floors each half, so a width of 92 and a text length of 7 give 46 - 3 =
        // 43 leading spaces.
        int len = 0;
        try {
            len = (input / 2) - (num / 2);
        } catch (Exception e) {
            FileLogger.logException("getLength", e, InvoiceReport5.class.getSimpleName());
        }
        return len;
    }

    /**
     * Formats an item block; the first line carries the quantity, price and amount columns.
     */
    public final String formatItemLines(String text, String description, double price, double amount) {
        String line = "";

        try {
            // Wrapped text arrives as CRLF-separated pieces, and each piece becomes its own report
            // line.
            String[] items = text.split("\r\n");
            line = "";


            for (int i = 0; i < items.length; i++) {
                // Every piece is padded to 50 characters plus 5 spaces, matching the 20 + 35 width
                // of the "SKU Code/Description" heading. Only the first piece skips the separator
                // here, because the value columns follow on the same line.
                line = line + AppUtils.padString(items[i], 50, 'R') + AppUtils.repeatSpace(5) + (i == 0 ? "" : this.lineSeparator);
                if (i == 0) {
                    // Column widths 8, 5, 7, 5 and 11 match the Qty, gap, Price, gap and Amount
                    // headings in appendHeader, so the description argument lands under the Qty
                    // heading. Price and amount are rounded to the configured decimal places and
                    // right-aligned.
                    line = line + AppUtils.padString(description, 8, 'R') + AppUtils.repeatSpace(5) + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(price, AppStartup.getDecimalPlaces()), false), 7, 'L') + AppUtils.buildSpaces(5) + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(amount, AppStartup.getDecimalPlaces()), false), 11, 'L') + this.lineSeparator;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getMultiLine", e, InvoiceReport5.class.getSimpleName());
        }

        return line;
    }

    public final String buildItemDetails(ArrayList<OrderLine> items, String customerId) {
        String line = null;

        try {
            // The lists and totals are reset on every call, so a reused instance does not carry
            // figures over from an earlier invoice.
            this.descriptions = new ArrayList();
            this.totalAmount = 0.0D;
            this.totalDiscount = 0.0D;
            this.schemeLines = new ArrayList();
            this.freeSchemeLines = new ArrayList();
            line = "";

            for (int i = 0; i < items.size(); ++i) {
                OrderLine item = items.get(i);
                // Scheme type 1 marks a free line. It is kept for the Scheme Details block and
                // left out of the priced body and the total.
                if (item.getSchemeType() == 1) {
                    this.freeSchemeLines.add(item);
                }

                // Any line with a positive discount is queued for the Scheme Summary, whether or
                // not it is a free line.
                if (item.getDiscountAmount() > 0.0D) {
                    this.schemeLines.add(item);
                }

                this.lineType = item.getLineType();
                this.itemCode = item.getCode();
                this.storeCode = item.getName();
                this.itemDescription = item.getDescription();
                this.descriptions.add(this.itemDescription);
                if (item.getSchemeType() == 1) {
                    this.unitPrice = 0.0D;
                } else {
                    this.unitPrice = item.getPrice();
                    AppUtils.roundDecimal(item.getDiscountAmount(), AppStartup.getDecimalPlaces());
                }

                item.getOriginalPrice();
                // The line amount is price times quantity; for example, price 2.5 and quantity 4
                // give 10. Only non-free lines add it to totalAmount.
                this.lineAmount = item.getPrice() * item.getQuantity();
                if (item.getSchemeType() != 1) {
                    // Code and name are joined as "code-name" and wrapped to 50 characters before
                    // formatting, so long names continue on extra lines.
                    line = line + this.formatItemLines(AppUtils.wrapText(this.itemCode + "-" + this.storeCode, 50), this.itemDescription, this.unitPrice, this.lineAmount);
                    this.totalAmount += this.lineAmount;
                }
            }

            line = line + AppUtils.repeatString("-", 92) + this.lineSeparator;
            // The promotion list is created for every invoice and filled only when the cursor is
            // non-null, and the cursor is closed after all its rows are read.
            this.promotions = new ArrayList();
            Cursor promotionInfo = PromotionQueries.getPromotionInformation(this.context, this.documentNumber, this.documentPrefix);
            if (promotionInfo != null) {
                ArrayList<Integer> planNumbers = new ArrayList();
                // moveToFirst returns false for an empty result, which leaves the promotion list
                // empty.
                if (promotionInfo.moveToFirst()) {
                    // Rows of the same promotion plan are merged into one entry
                    do {
                        InvoiceReport5.PromotionEntry entry = new InvoiceReport5.PromotionEntry();
                        String description = promotionInfo.getString(promotionInfo.getColumnIndex("PromotionDescription"));
                        int planNumber = promotionInfo.getInt(promotionInfo.getColumnIndex("PromotionPlanNumber"));
                        double amount = promotionInfo.getDouble(promotionInfo.getColumnIndex("PromotionAmount"));
                        double quantity = promotionInfo.getDouble(promotionInfo.getColumnIndex("PromotionQuantity"));
                        // The first row of the result takes the same path as a new plan number:
                        // quantity above zero multiplies the amount, otherwise the amount is used
                        // as given.
                        if (planNumbers.size() == 0 && this.promotions.size() == 0) {
                            planNumbers.add(planNumber);
                            if (quantity > 0.0D) {
                                entry.setAmount(amount * quantity);
                            } else {
                                entry.setAmount(amount);
                            }

                            entry.setQuantity(quantity);
                            entry.setDescription(description);
                            entry.setPlanNumber(planNumber);
                            this.promotions.add(entry);
                        } else if (planNumbers.contains(planNumber)) {
                            for (int i = 0; i < this.promotions.size(); ++i) {
                                if (this.promotions.get(i).getPlanNumber() == planNumber) {
                                    InvoiceReport5.PromotionEntry existing = this.promotions.get(i);
                                    // Later rows of a known plan add their amount, multiplied out
                                    // when quantity is positive, and their quantity, and the last
                                    // row's description wins. For example,
                                    // rows (amount 2, qty 5) and (amount 1, qty 4) give amount 14,
                                    // qty 9.
                                    existing.setAmount(this.promotions.get(i).getAmount() + (quantity > 0.0D ? amount * quantity : amount));
                                    existing.setQuantity(this.promotions.get(i).getQuantity() + quantity);
                                    existing.setDescription(description);
                                    existing.setPlanNumber(planNumber);
                                    this.promotions.set(i, existing);
                                    break;
                                }
                            }
                        } else {
                            planNumbers.add(planNumber);
                            if (quantity > 0.0D) {
                                entry.setAmount(amount * quantity);
                            } else {
                                entry.setAmount(amount);
                            }

                            entry.setQuantity(quantity);
                            entry.setDescription(description);
                            entry.setPlanNumber(planNumber);
                            this.promotions.add(entry);
                        }
                    } while (promotionInfo.moveToNext());
                }

                promotionInfo.close();
            }
            

            // Free lines are listed by name with their quantity cast to int, which truncates it;
            // for example, 2.9 prints as 2.
            if (this.freeSchemeLines.size() > 0) {
                line = line + AppUtils.padString(" ", 40, 'L') + "Scheme Details" + this.lineSeparator;
                line = line + AppUtils.repeatString("-", 92) + this.lineSeparator;
                for (int i = 0; i < this.freeSchemeLines.size(); ++i) {
                    OrderLine schemeLine = this.freeSchemeLines.get(i);
                    this.lineType = schemeLine.getLineType();
                    this.storeCode = schemeLine.getName();
                    this.itemDescription = schemeLine.getDescription();
                    int quantity = (int) schemeLine.getQuantity();
                    this.descriptions.add(this.itemDescription);
                    if (schemeLine.getSchemeType() == 1) {
                        this.unitPrice = 0.0D;
                        line = line + AppUtils.padString(this.storeCode + ": " + quantity, 90, 'R') + this.lineSeparator;
                    }
                }

                line = line + AppUtils.repeatString("-", 92) + this.lineSeparator;
            }

            if (this.schemeLines.size() > 0) {
                line = line + AppUtils.padString(" ", 40, 'L') + "Scheme Summary" + this.lineSeparator;
                line = line + AppUtils.repeatString("-", 92) + this.lineSeparator;
                for (int i = 0; i < this.schemeLines.size(); ++i) {
                    OrderLine schemeLine = this.schemeLines.get(i);
                    this.lineType = schemeLine.getLineType();
                    this.storeCode = schemeLine.getName();
                    this.itemDescription = schemeLine.getDescription();
                    int quantity = (int) schemeLine.getQuantity();
                    this.descriptions.add(this.itemDescription);
                    if (schemeLine.getSchemeType() == 1) {
                        this.unitPrice = 0.0D;
                        line = line + AppUtils.padString(this.storeCode + ": " + quantity, 90, 'R') + this.lineSeparator;
                    }

                    // Every merged promotion is printed under the first discounted line whose line
                    // type is neither 4 nor 7. Its amount is added to totalDiscount, and the list
                    // is then cleared so later lines print no promotions and the discount is
                    // counted once.
                    if (lineType != 4 && lineType != 7 && this.promotions.size() > 0) {
                        for (int j = 0; j < this.promotions.size(); j++) {
                            // Promotion descriptions are cut to at most 35 characters so each
                            // label fits the 90-character row.
                            this.storeCode = this.promotions.get(j).getDescription().substring(0, Math.min(this.promotions.get(j).getDescription().length(), 35));
                            double discount = this.promotions.get(j).getAmount();
                            totalDiscount += discount;
                            line = line + AppUtils.padString(this.storeCode + ": " + AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(discount, AppStartup.getDecimalPlaces()), false), 90, 'R') + this.lineSeparator;
                        }

                        this.promotions.clear();
                    }
                }

                line = line + AppUtils.repeatString("-", 92) + this.lineSeparator;
            }

            double outstandingBalance = 0.0D;
            double cashCollected = 0.0D;

            // For example, a total amount of 100 and merged promotions of 14 give 86 payable.
            // Payment type 0 shows 86 collected and 0 outstanding; any other type shows 0
            // collected and 86 outstanding.
            amountPayable = totalAmount - this.totalDiscount;
            // Payment type 0 counts the payable amount as collected; any other type leaves it outstanding
            if (this.paymentType == 0) {
                outstandingBalance = 0.0D;
                cashCollected = amountPayable;
            } else {
                outstandingBalance = amountPayable;
                cashCollected = 0.0D;
            }


            // A null or non-numeric balance throws here, and the catch then returns the text built
            // so far without the sales summary.
            this.balanceDue = AppUtils.trimTrailingZeros(Double.parseDouble(this.balanceDue), AppStartup.getDecimalPlaces());
            line = line + AppUtils.padString(" ", 40, 'L') + "Sales Summary" + AppUtils.padString(" ", 10, 'R') + this.lineSeparator;
            line = line + AppUtils.repeatString("-", 92) + this.lineSeparator;
            // Each summary row is a 21-character label, a 2-character colon field and a
            // 15-character right-aligned value rounded to the configured decimal places.
            line = line + AppUtils.padString("Total Amount", 21, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces()), false), 15, 'L') + this.lineSeparator;
            line = line + AppUtils.padString("Total Trade Discount", 21, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(this.totalDiscount, AppStartup.getDecimalPlaces()), false), 15, 'L') + this.lineSeparator;
            line = line + AppUtils.padString("Amount Payable", 21, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(amountPayable, AppStartup.getDecimalPlaces()), false), 15, 'L') + this.lineSeparator;
            line = line + AppUtils.padString("Cash Collected", 21, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(cashCollected, AppStartup.getDecimalPlaces()), false), 15, 'L') + this.lineSeparator;
            line = line + AppUtils.padString("Outstanding Balance", 21, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDots(AppUtils.roundDecimal(outstandingBalance, AppStartup.getDecimalPlaces()), false), 15, 'L') + this.lineSeparator + this.lineSeparator;
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, InvoiceReport5.class.getSimpleName());
        }

        return line;
    }

    public final StringBuilder appendOrderDetails(StringBuilder dataString, ArrayList<OrderLine> items, Map<String, String> header) {
        try {
            // The extra separator after the details leaves a blank line at the end of the report.
            dataString.append(this.buildItemDetails(items, header.get("CustomerID")));
            dataString.append(this.lineSeparator);
        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, InvoiceReport5.class.getSimpleName());
        }

        return dataString;
    }

    public final StringBuilder appendHeader(StringBuilder dataString, Map<String, String> headerMap, int reportType, int
            lineCount, ArrayList<OrderLine> items) {

        try {
            String outletCode = CustomerData.getCustomerCode();
            String outletName = CustomerData.getCustomerName();
            this.documentPrefix = headerMap.get("DocumentPrefix");
            // These header fields feed the promotion query and the payment split in
            // buildItemDetails, which runs after this method.
            this.documentNumber = AppUtils.parseIntSafe(headerMap.get("DocumentNumber"));
            String dataValue = AppUtils.formatCurrentDate("dd/MM/yyyy");
            this.paymentType = (byte) AppUtils.parseIntSafe(headerMap.get("PaymentType"));
            this.balanceDue = headerMap.get("BalanceDueAmount");
            AppUtils.parseDoubleSafe(headerMap.get("NetOffAmount"));
            this.presoldPrefix = headerMap.get("PresoldOrderPrefix");
            // A literal "null" string is treated as no presold prefix. A missing key throws here
            // instead, and the catch skips the rest of the header.
            if (this.presoldPrefix.equals("null")) {
                this.presoldPrefix = "";
            }

            dataString.append(this.lineSeparator + this.lineSeparator);
            // The 2 added to the length counts the parentheses around the location code; for
            // example, a 10-character name and a 4-character code give 46 - 8 = 38 leading spaces.
            int leng = this.centerOffset(92, LocationConfig.getLocationName().length() + LocationConfig.getLocationCode().length() + 2);
            dataString.append(AppUtils.repeatString(" ", leng) + LocationConfig.getLocationName() + "(" + LocationConfig.getLocationCode() + ")");
            dataString.append(this.lineSeparator);

            // The address block is skipped when the stored address is the literal "null" or blank.
            // Otherwise each newline-separated line is centered on its own length, then wrapped to
            // 50 characters.
            if (!LocationConfig.getAddress().equals("null") && !LocationConfig.getAddress().trim().equals("")) {
                String[] addressLines = AppUtils.splitString(LocationConfig.getAddress(), "\n");

                for (int i = 0; i < addressLines.length; ++i) {
                    leng = this.centerOffset(92, addressLines[i].length());
                    dataString.append(AppUtils.repeatString(" ", leng) + AppUtils.wrapText(addressLines[i], 50));
                    dataString.append(this.lineSeparator);
                }
            }

            // The 4 added to the length accounts for the "Tel:" label.
            leng = this.centerOffset(92, LocationConfig.getPhone().length() + 4);
            dataString.append(AppUtils.repeatString(" ", leng) + "Tel:" + LocationConfig.getPhone());
            dataString.append(this.lineSeparator);
            leng = this.centerOffset(92, 7);
            dataString.append(AppUtils.repeatString(" ", leng) + "Invoice");
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.repeatString("-", 92));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Outlet Code : ", 13, 'R') + AppUtils.padString(outletCode, 35, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Outlet Name : ", 13, 'R') + AppUtils.padString(outletName, 35, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Outlet Address : ", 17, 'R') + AppUtils.padString(CustomerData.getAddress1(), 35, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Outlet Tel : ", 13, 'R') + AppUtils.padString(CustomerData.getPhone(), 35, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Date : ", 6, 'R') + AppUtils.padString(dataValue, 35, 'R'));
            dataString.append(this.lineSeparator);
            // The invoice number is the prefix followed by the number with no separator; a missing
            // prefix prints as "null".
            dataString.append(AppUtils.padString("Invoice No : ", 12, 'R') + AppUtils.padString(this.documentPrefix + this.documentNumber, 35, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Sales Rep Name : ", 16, 'R') + AppUtils.padString(SalesmanRepository.getLocalizedSalesmanName(), 35, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.padString("Sales Rep Mobile Number : ", 26, 'R') + AppUtils.padString(SalesmanRepository.getPhone(), 30, 'R'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.repeatString("-", 92));
            dataString.append(this.lineSeparator);
            // These heading widths set the column layout that formatItemLines uses for every item
            // row.
            dataString.append(AppUtils.padString("SKU Code/Description", 20, 'R') + AppUtils.padString(" ", 35, 'R')
                    + AppUtils.padString("Qty", 8, 'R') + AppUtils.padString(" ", 5, 'R')
                    + AppUtils.padString("Price", 7, 'L') + AppUtils.padString(" ", 5, 'R')
                    + AppUtils.padString("Amount", 11, 'L'));
            dataString.append(this.lineSeparator);
            dataString.append(AppUtils.repeatString("-", 92) + this.lineSeparator);
        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, InvoiceReport5.class.getSimpleName());
        }

        return dataString;
    }

    /**
     * Holds one promotion plan after merging: the summed amount and quantity, the latest
     * description and the plan number. It is an inner class, so each instance belongs to an
     * InvoiceReport5 instance.
     */
    public class PromotionEntry {
        public String description;
        public double amount;
        public double quantity;
        public int planNumber;

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getAmount() {
            return this.amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getQuantity() {
            return this.quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public int getPlanNumber() {
            return this.planNumber;
        }

        public void setPlanNumber(int planNumber) {
            this.planNumber = planNumber;
        }
    }

    /**
     * Carries one order line into buildItemDetails, where schemeType 1 marks a free line and a
     * positive discountAmount queues it for the scheme summary.
     */
    public class OrderLine {
        public int lineType;
        public String code;
        public String name;
        public double quantity;
        public int schemeType;
        public double price;
        public double discountAmount;
        public double originalPrice;
        public String description;

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getSchemeType() {
            return this.schemeType;
        }

        public void setSchemeType(int schemeType) {
            this.schemeType = schemeType;
        }

        public String getCode() {
            return this.code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return this.price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setTaxAmount(double value) {
        }

        public void setTaxPercent(double value) {
        }

        public int getLineType() {
            return this.lineType;
        }

        public void setLineType(int lineType) {
            this.lineType = lineType;
        }

        public void setSchemeQuantity(double value) {
        }

        public double getQuantity() {
            return this.quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getDiscountAmount() {
            return this.discountAmount;
        }

        public void setDiscountAmount(double discountAmount) {
            this.discountAmount = discountAmount;
        }

        public void setNetAmount(double value) {
        }

        public double getOriginalPrice() {
            return this.originalPrice;
        }

        public void setOriginalPrice(double originalPrice) {
            this.originalPrice = originalPrice;
        }

        public void setTotalAmount(double value) {
        }

        public void setUom(String value) {
        }
    }
}
