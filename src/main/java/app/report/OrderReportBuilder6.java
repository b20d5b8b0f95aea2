/*
 * Builds a fixed-width, 78-column plain-text order or invoice report from a list of item lines and
 * a header map. generateOrderReport writes the title, then calls generateOrderHeader and
 * generateOrderDetails in that order. generateOrderDetails calls generateItemTrnDetails for the
 * item rows and totals, then adds the amount in words, a message and the signature lines. The
 * steps share state through instance fields: the header resets prepaidAmount and orderSubtotal,
 * and the item pass accumulates quantities and amounts that the footer then reads. Each step
 * catches and logs its own exceptions, so a failure leaves whatever text was already built.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * One instance holds the running totals of a report. grossAmount, totalDiscount, cumulativeValue
 * and taxableAmount are never reset by the methods here, so a second call on the same instance
 * adds to the first call's figures.
 */
public class OrderReportBuilder6 {
    public String itemCode;
    public String itemDescription;

    /**
     * Holds the item quantity truncated to an int, so a line quantity of 2.5 is printed and summed
     * as 2.
     */
    public int quantity;
    public String uom;
    public double unitPrice;
    public double unitDiscount;
    /**
     * Running sum of rounded line totals for the current item pass; it is reset at the start of
     * generateItemTrnDetails.
     */
    public double totalAmount;

    public int totalQuantity;

    /**
     * Snapshot of the running totalAmount taken at the latest type-1 line, so it includes lines of
     * any type that came before it.
     */
    public double netAmount;
    /**
     * Snapshot of the running totalAmount taken at the latest type-2 or type-3 line.
     */
    public double invoiceAmount;

    public int lineType;
    /**
     * Sum of quantity times unit tax over type-1 lines, rounded after each addition.
     */
    public double cumulativeValue;

    /**
     * Sum of quantity times unit tax over type-2 and type-3 lines, rounded after each addition.
     */
    public double taxableAmount;
    public String newLine = "\r\n";

    public Context context = null;

    public double unitTax;

    /**
     * Sum of the printed line totals shown as "Amount Total"; it includes the added-back discount
     * when the amount-in-words note is active.
     */
    public double grossAmount = 0.00;
    public double totalDiscount = 0.00;

    public double pendingAmount;
    public double netPayable;
    public double orderSubtotal;
    public double prepaidAmount;
    public byte paymentType;

    DecimalFormat qtyFmt = new DecimalFormat("0.000");
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Returns the whole report text. Only orderMode equal to FlagHolder.defaultMode or 2 gets a
     * title line; any other mode goes straight to the header.
     */
    public String generateOrderReport(Context ctx, ArrayList<OrderLine> items, Map<String, String> header, int orderMode) {
        StringBuilder reportContent = null;

        try {
            // Stored before any other step because the item pass and the footer use this context
            // for tax lookups and message text.
            context = ctx;
            reportContent = new StringBuilder();

            if (orderMode == FlagHolder.defaultMode) {
                reportContent.append(AppUtils.padString(" ", 25, 'R')).append("PURCHASE ORDER").append(AppUtils.padString(" ", 32, 'R')).append(newLine);
                reportContent.append(newLine);
            } else if (orderMode == 2) {
                reportContent.append(AppUtils.padString(" ", 25, 'R')).append("SALES INVOICE").append(AppUtils.padString(" ", 32, 'R')).append(newLine);
                reportContent.append(newLine);
            }
            // The header must run first, because it zeroes prepaidAmount and orderSubtotal, which
            // the item totals subtract.
            generateOrderHeader(reportContent, header, orderMode);
            generateOrderDetails(reportContent, items, header);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, getClass().getSimpleName());
        }
        return reportContent != null ? reportContent.toString() : null;
    }

    /**
     * Builds one text row per item, plus the three total rows, and fills the summary fields as a
     * side effect. customerID must parse as an integer when flag 519 is set; otherwise
     * Integer.valueOf throws, and the text built so far is returned.
     */
    public final String generateItemTrnDetails(ArrayList<OrderLine> items, String customerID) {
        String detailsText = null;
        double totalDiscountSum = 0;
        double type5Amount = 0;
        int counter = 0;
        OrderLine currentItem;

        try {
            totalQuantity = 0;
            totalAmount = 0;
            detailsText = "";

            for (int i = 0; i < items.size(); i++) {
                currentItem = items.get(i);

                lineType = currentItem.getLineType();
                itemCode = currentItem.getItemCode();

                itemDescription = currentItem.getDescription();

                quantity = (int) currentItem.getQuantity();
                uom = currentItem.getUom();


                // Free-of-charge lines print a zero price and add no discount, but their line
                // total still comes from the base amount below.
                if (currentItem.getFreeOfCharge() == 1) {
                    unitPrice = 0;
                    unitDiscount = 0;
                } else {
                    unitPrice = currentItem.getUnitPrice();
                    unitDiscount = currentItem.getDiscountPerUnit();
                }

                totalDiscountSum = totalDiscountSum + (unitDiscount * quantity);
                unitTax = currentItem.getTaxPerUnit();

                double lineTotal;
                double finalLineTotal;

                // With flag 519 set, the header tax percentage is added to the base amount, and
                // the result is rounded to the configured decimal places. For example, base 100.00
                // with tax 5 gives 105.00.
                if (LocationConfig.getFlag519() == 1) {
                    TaxCalculator taxCalculator = new TaxCalculator(context);
                    double tax = taxCalculator.getHeaderTax(Integer.valueOf(customerID));
                    lineTotal = AppUtils.roundDecimal(currentItem.getBaseAmount() + ((currentItem.getBaseAmount() * tax) / 100), AppStartup.getDecimalPlaces());
                    totalQuantity = totalQuantity + quantity;
                    totalAmount=AppUtils.roundDecimal(totalAmount+lineTotal,AppStartup.getDecimalPlaces());
                    finalLineTotal = lineTotal;
                } else {
                    // Without the flag, the line total is the base amount rounded to the
                    // configured decimal places.
                    lineTotal = AppUtils.roundDecimal(currentItem.getBaseAmount(), AppStartup.getDecimalPlaces());
                    totalQuantity = totalQuantity + quantity;
                    totalAmount=AppUtils.roundDecimal(totalAmount+lineTotal,AppStartup.getDecimalPlaces());
                    finalLineTotal = lineTotal;
                }

                // Type-5 lines get a separate running subtotal.
                if (lineType == 5) {
                    type5Amount = AppUtils.roundDecimal(type5Amount + lineTotal, AppStartup.getDecimalPlaces());
                }

                if (lineType == 1) {
                    netAmount = totalAmount;
                    cumulativeValue = cumulativeValue + (quantity * unitTax);
                    cumulativeValue = AppUtils.roundDecimal(cumulativeValue, AppStartup.getDecimalPlaces());
                }

                // Both operands are plain comparisons, so the non-short-circuit | behaves the same
                // as ||.
                if (lineType == 2 | lineType == 3) {
                    invoiceAmount = totalAmount;
                    taxableAmount = taxableAmount + (quantity * unitTax);
                    taxableAmount = AppUtils.roundDecimal(taxableAmount, AppStartup.getDecimalPlaces());
                }

                if (counter == 0) {
                    counter = 1;
                }

                // Row layout is code 11, gap 2, description 33, gap 2, UOM 4, gap 2, quantity 4,
                // gap 2, price 7, gap 2, amount 9, which totals 78 and matches the column headings
                // and dashed rules.
                detailsText = detailsText + AppUtils.padString(itemCode, 11, 'R') + AppUtils.buildSpaces(2) +
                        AppUtils.padString(itemDescription, 33, 'R') + AppUtils.buildSpaces(2);

                if (currentItem.getFreeOfCharge() == 1) {
                    // FOC lines print the text "FOC" in place of the unit of measure.
                    detailsText = detailsText + AppUtils.padString("FOC", 4, 'R') + AppUtils.buildSpaces(2) + AppUtils.padString(String.valueOf(quantity), 4, 'L');
                } else {
                    detailsText = detailsText + AppUtils.padString(uom, 4, 'R') + AppUtils.buildSpaces(2) + AppUtils.padString(String.valueOf(quantity), 4, 'L');
                }

                // With the note active, the printed line total has the line discount added back.
                // For example, 90.00 with 5 units at 2.00 discount prints 100.00, and that figure
                // feeds grossAmount.
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.AMOUNT_IN_WORDS_NOTE))
                    finalLineTotal = finalLineTotal + (unitDiscount * quantity);

                grossAmount = grossAmount + finalLineTotal;
                totalDiscount = totalDiscount + (unitDiscount * quantity);

                // The same header tax percentage is applied to the printed unit price. For
                // example, 20.00 at 5 percent prints 21.00.
                if (LocationConfig.getFlag519() == 1) {
                    TaxCalculator taxCalculator = new TaxCalculator(context);
                    double tax = taxCalculator.getHeaderTax(Integer.valueOf(customerID));
                    double taxedUnitPrice = unitPrice + ((unitPrice * tax) / 100);
                    detailsText = detailsText
                            + AppUtils.buildSpaces(2) + AppUtils.padString(AppUtils.getFormattedDecimalValue(taxedUnitPrice), 7, 'L')
                            + AppUtils.buildSpaces(2) + AppUtils.padString(AppUtils.getFormattedDecimalValue(finalLineTotal), 9, 'L') + newLine;
                } else
                    detailsText = detailsText
                            + AppUtils.buildSpaces(2) + AppUtils.padString(AppUtils.getFormattedDecimalValue(unitPrice), 7, 'L')
                            + AppUtils.buildSpaces(2) + AppUtils.padString(AppUtils.getFormattedDecimalValue(finalLineTotal), 9, 'L') + newLine;

                // Without the note, the last line's discount is added back into the total
                if (!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.AMOUNT_IN_WORDS_NOTE))
                    if (i == items.size()-1 && (unitDiscount * quantity) > 0) {
                        // Only the last row's discount counts, and only when it is positive. For
                        // example, 3 units at 1.50 discount raise totalAmount by 4.50.
                        totalAmount = AppUtils.roundDecimal(totalAmount + (unitDiscount * quantity), AppStartup.getDecimalPlaces());
                    }
            }

            detailsText = detailsText + AppUtils.repeatString("-", 78) + newLine;

            // The three total rows each start with 40 spaces, and their label and value widths add
            // up to the 78-column width.
            detailsText = detailsText + AppUtils.repeatString(" ", 40) + AppUtils.padString("Amount Total", 19, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(grossAmount), 19, 'L') + newLine;

            detailsText = detailsText + AppUtils.repeatString(" ", 40) + AppUtils.padString("Disc Total", 18, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalDiscount), 20, 'L') + newLine;

            // TOTAL shows the summed quantity and totalAmount less prepaidAmount. When reached
            // through generateOrderReport, prepaidAmount has just been set to 0 by the header.
            detailsText = detailsText + AppUtils.repeatString(" ", 40) + AppUtils.padString("TOTAL", 12, 'R') + AppUtils.padString(String.valueOf(totalQuantity), 6, 'L') +
                    AppUtils.padString(AppUtils.getFormattedDecimalValue(totalAmount - prepaidAmount), 20, 'L') + newLine;

            // orderSubtotal is zeroed by the header, so in the normal flow this equals
            // invoiceAmount rounded to 2 places.
            pendingAmount = invoiceAmount - orderSubtotal;
            pendingAmount = AppUtils.roundDecimal(pendingAmount, 2);

            netPayable = AppUtils.roundDecimal(netAmount - prepaidAmount, 2);
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex, getClass().getSimpleName());
        }
        return detailsText;
    }

    /**
     * Appends the item section and then the footer to the given builder, and returns that same
     * builder.
     */
    public final StringBuilder generateOrderDetails(StringBuilder reportContent, ArrayList<OrderLine> items, Map<String, String> header) {
        try {
            reportContent.append(generateItemTrnDetails(items, header.get("CustomerID")));

            double netOffAmount = 0;
            double actualBalance = 0;

            netOffAmount = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(header.get("NetOffAmount")), 2);

            if (AppUtils.parseDoubleSafe(header.get("BalanceDueAmount")) < 0) {
                netOffAmount = netOffAmount * (-1);
            }

            actualBalance = AppUtils.roundDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(header.get("BalanceDueAmount")) + netOffAmount, 2) - netOffAmount, 2);

            // This check is case-sensitive, while the item pass compares the same note ignoring
            // case.
            if (LocationConfig.getLicenseNote().equals(AppConstants.AMOUNT_IN_WORDS_NOTE)) {
                // Payable amount in words: whole part, then each decimal digit
                double payblAmount = (totalAmount - prepaidAmount);
                // The whole part is spelled as one number. The fractional digits come from the
                // double's string form and are spelled one digit at a time, so 12.75 becomes the
                // words for 12, then ".", then the words for 7 and 5.
                int whole_part = (int) java.lang.Math.floor(payblAmount);
                String payblAmountS = String.valueOf(payblAmount);
                // String.valueOf writes values of ten million or more in exponent form, such as
                // "1.0E7". The "E" then fails Integer.valueOf, and the exception skips the rest of
                // the footer.
                String totAmount = payblAmountS.substring(payblAmountS.indexOf("."));
                totAmount = totAmount.replace(".", "");
                String totAmountWords = "";
                totAmountWords = NumberToWords.toWords(whole_part) + " . ";
                // Splitting on the empty string yields single characters; the loop skips any empty
                // piece the split may produce.
                String[] totAmountArray = totAmount.split("");
                for (int i = 0; i < totAmountArray.length; i++) {
                    if (totAmountArray[i].isEmpty()) continue;
                    totAmountWords = totAmountWords + NumberToWords.toWords(Integer.valueOf(totAmountArray[i])) + " ";
                }
                totAmountWords = totAmountWords.toUpperCase();

                // The words are right-aligned in 70 columns after a 7-column label.
                reportContent.append(newLine).append(AppUtils.padString("Total: ", 7, 'R')).append(AppUtils.padString(totAmountWords, 70, 'L')).append(newLine);
            }
            reportContent.append(AppUtils.repeatString("-", 78)).append(newLine);


            reportContent.append(newLine).append(DbCommon.getMessageText(context)).append(newLine);

            // Signature row: two 14-column labels, each followed by 24 underscores, with 2 spaces
            // between them, for 78 columns in total.
            reportContent.append(newLine).append(newLine).append(AppUtils.padString("CUSTOMER SIGN:", 14, 'R')).append(AppUtils.repeatString("_", 24)).append(AppUtils.repeatString(" ", 2)).append(
                    AppUtils.padString("SALESMAN SIGN:", 14, 'R')).append(AppUtils.repeatString("_", 24)).append(newLine);


            // Ends the report with a line of 80 spaces and six blank lines.
            reportContent.append(AppUtils.repeatString(" ", 80)).append(newLine).append(newLine).append(newLine).append(newLine).append(newLine).append(newLine);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex, getClass().getSimpleName());
        }
        return reportContent;
    }

    /**
     * Writes the payment-type title, the branch, customer, route and document lines, and the
     * column headings. It also zeroes prepaidAmount and orderSubtotal for the item pass that
     * follows.
     */
    public final StringBuilder generateOrderHeader(StringBuilder reportContent, Map<String, String> header, int orderMode) {
        try {
            // Customer details come from CustomerData, not from the header map.
            String customerNum = CustomerData.getCustomerCode();
            String customerNames = CustomerData.getCustomerName();

            String orderPrefix = header.get("DocumentPrefix");
            int orderNumber = AppUtils.parseIntSafe(header.get("DocumentNumber"));
            prepaidAmount = 0;
            orderSubtotal = 0;

            // The printed date is the current device time at report generation.
            String dateTime = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
            String strDivisionName = DbCommon.getDivisionDescription(context, AppUtils.parseIntSafe(header.get("DivisionID")));

            // The value is narrowed to a byte, so 256 would become 0. Zero selects the cash
            // titles, and any other value selects the credit titles.
            paymentType = (byte) AppUtils.parseIntSafe(header.get("PaymentType"));
            String deliveryDate = header.get("OrderDeliveryDate");
            String deliveryRoute = header.get("OrderDeliveryRoute");

            String dsdOrderIdentifier = header.get("DSDNumber");

            if (paymentType == 0) {
                if (orderMode == FlagHolder.defaultMode) {
                    reportContent.append(AppUtils.padString(" ", 28, 'R')).append("CASH ORDER").append(AppUtils.padString(" ", 34, 'R')).append(newLine);
                    reportContent.append(newLine);
                } else if (orderMode == 2) {
                    reportContent.append(AppUtils.padString(" ", 28, 'R')).append("CASH INVOICE").append(AppUtils.padString(" ", 34, 'R')).append(newLine);
                    reportContent.append(newLine);
                }
            } else {
                if (orderMode == FlagHolder.defaultMode) {
                    reportContent.append(AppUtils.padString(" ", 28, 'R')).append("CREDIT ORDER").append(AppUtils.padString(" ", 33, 'R')).append(newLine);
                    reportContent.append(newLine);
                } else if (orderMode == 2) {
                    reportContent.append(AppUtils.padString(" ", 28, 'R')).append("CREDIT INVOICE").append(AppUtils.padString(" ", 33, 'R')).append(newLine);
                    reportContent.append(newLine);
                }
            }

            String branchName = LocationConfig.getLocationName();
            String branchPhone = LocationConfig.getPhone();

            // Branch name is left-aligned in 50 columns and the phone right-aligned in 28, filling
            // 78.
            reportContent.append(AppUtils.padString("BRANCH: " + branchName, 50, 'R')).append(AppUtils.padString("PHONE: " + branchPhone, 28, 'L')).append(newLine);

            reportContent.append(AppUtils.repeatString("-", 78)).append(newLine);
            reportContent.append(AppUtils.padString("CUSTOMER: ", 10, 'R')).append(AppUtils.padString(customerNum + " - " + customerNames, 68, 'R')).append(newLine);

            String tel = CustomerData.getPhone();
            reportContent.append(AppUtils.padString("TEL     : ", 10, 'R')).append(AppUtils.padString(tel, 25, 'R')).append(AppUtils.padString("CONTACT NAME : " + CustomerData.getContactPerson(), 43, 'L')).append(newLine);

            String address1 = CustomerData.getAddress1();
            reportContent.append(AppUtils.padString("ADDRESS : ", 10, 'R')).append(AppUtils.padString(address1, 68, 'R')).append(newLine);

            String address2 = CustomerData.getAddress2();
            String address3 = CustomerData.getAddress3();

            reportContent.append(AppUtils.padString(address2 + address3, 68, 'R')).append(newLine);

            reportContent.append(AppUtils.repeatString("-", 78)).append(newLine);

            // Widths 12, 5, 10, 23 and 28 fill the 78 columns.
            reportContent.append(AppUtils.padString("ROUTE NO:", 12, 'R')).append(AppUtils.padString(RouteSettings.getRouteCode(), 5, 'R')).append(AppUtils.padString("SALESMAN: ", 10, 'R'))
                    .append(AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 23, 'R')).append(AppUtils.padString("DIVISION: " + strDivisionName, 28, 'L')).append(newLine);

            // For modes other than defaultMode and 2, the label stays empty and prints as 12
            // blanks.
            String preText="";
            if (orderMode == FlagHolder.defaultMode) {
                preText= "ORDER NO:";
            } else if (orderMode == 2) {
                preText= "INVOICE NO:";
            }reportContent.append(AppUtils.padString(preText, 12, 'R')).append(AppUtils.padString(orderPrefix + orderNumber, 28,
                    'R')).append(AppUtils.padString("DATE: " + dateTime, 38, 'L')).append(newLine);

            reportContent.append(AppUtils.repeatString("-", 78)).append(newLine);

            // Heading widths mirror the item row layout in generateItemTrnDetails, so the columns
            // line up.
            reportContent.append(AppUtils.padString("Item Code", 11, 'R')).append(AppUtils.buildSpaces(2)).append(AppUtils.padString("Item Description", 33, 'R')).append(AppUtils.buildSpaces(2))
                    .append(AppUtils.padString("UOM", 4, 'R')).append(AppUtils.buildSpaces(2)).append(AppUtils.padString("QTY", 4, 'L')).append(AppUtils.buildSpaces(2))
                    .append(AppUtils.padString("U.Price", 7, 'L')).append(AppUtils.buildSpaces(2)).append(AppUtils.padString("Amount", 9, 'L')).append(newLine);
            reportContent.append(AppUtils.repeatString("-", 78)).append(newLine);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, getClass().getSimpleName());
        }
        return reportContent;
    }


    /**
     * An inner class, so each instance needs an enclosing OrderReportBuilder6 instance. The report
     * reads its line type, code, description, quantity, UOM, price, discount, tax per unit, base
     * amount and free-of-charge flag.
     */
    public class OrderLine {
        /**
         * The report treats types 1, 2, 3 and 5 specially; other values only print a row and add
         * to the totals.
         */
        public int lineType;
        public String itemCode;
        public String description;

        public double quantity;
        public String uom;

        public double unitPrice;
        public double reserveAmount;
        public double unitSurcharge;
        public double unitDiscount;
        public double taxPerUnit;
        /**
         * Line amount before any header tax; the report uses this, not price times quantity, as
         * the line total.
         */
        public double baseAmount;
        public double costPrice;
        public String remark;
        /**
         * A value of 1 marks the line as free of charge.
         */
        public int freeOfCharge;

        public double getCostPrice() {
            return costPrice;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setCostPrice(double costPrice) {
            this.costPrice = costPrice;
        }

        public void setFreeOfCharge(int freeOfCharge) {
            this.freeOfCharge = freeOfCharge;
        }

        public double getReserveAmount() {
            return reserveAmount;
        }

        public void setReserveAmount(double reserveAmount) {
            this.reserveAmount = reserveAmount;
        }

        public void setLineType(int lineType) {
            this.lineType = lineType;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getRemark() {
            return remark;
        }

        public void setTaxPerUnit(double taxPerUnit) {
            this.taxPerUnit = taxPerUnit;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getFreeOfCharge() {
            return freeOfCharge;
        }

        public void setUnitSurcharge(double unitSurcharge) {
            this.unitSurcharge = unitSurcharge;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getTaxPerUnit() {
            return taxPerUnit;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Stores into unitDiscount; the report reads it back through getDiscountPerUnit.
         */
        public void setDiscountPerUnit(double unitDiscount) {
            this.unitDiscount = unitDiscount;
        }

        public double getUnitSurcharge() {
            return unitSurcharge;
        }

        public void setSurchargeNoOp(double unitSurcharge) {
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setBaseAmount(double baseAmount) {
            this.baseAmount = baseAmount;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getDiscountPerUnit() {
            return unitDiscount;
        }

        public double getBaseAmount() {
            return baseAmount;
        }

        public int getLineType() {
            return lineType;
        }

        public String getUom() {
            return uom;
        }

    }
}
