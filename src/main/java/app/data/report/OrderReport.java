/*
 * Builds a plain-text order receipt from a list of line items and a map of document values,
 * returning it as one string of CRLF-terminated lines. generateOrderReport appends three sections
 * in order to a single StringBuilder: a header of location, document, customer and salesman
 * details; an item table with totals; and signature lines. The header must run before the item
 * table, because it loads balanceDue, netOffAmount and totalTaxes from the map, and the item
 * table's total lines read them. Each section catches and logs its own exceptions, so a failure in
 * one section leaves that section's text cut short while the sections after it are still appended.
 */
package app.data.report;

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

public class OrderReport extends ReceiptBase {
    /**
     * Codes of the non-free items printed by the last generateItemTrnDetails call, in item order.
     * The list is replaced with a new empty list at the start of each call.
     */
    public ArrayList<String> itemCodes;
    /**
     * netTotal, itemCount and the per-line taxes added to totalTaxes build up across
     * generateItemTrnDetails calls on the same instance, because that method adds to them and
     * never resets them.
     */
    public double netTotal;
    public double totalTaxes;
    /**
     * Tax-inclusive balance read from the map's "BalanceDueAmount" by the header. The item table
     * prints it as the final total and derives the tax line from it.
     */
    public double balanceDue;
    public double netOffAmount;
    public String newline;
    /**
     * Running sum of line quantities, truncated to an int each time a line is added. For example,
     * 3 plus a quantity of 2.5 gives 5.5, which is stored as 5.
     */
    public int itemCount;

    public OrderReport() {
        this.netTotal = 0.0;
        this.totalTaxes = 0.0;
        this.balanceDue = 0.0;
        this.netOffAmount = 0.0;
        this.newline = "\r\n";
        this.itemCount = 0;
    }

    public String generateOrderReport(Context context, ArrayList<LineItem> items, Map<String, String> map) {
        StringBuilder builder = null;

        try {
            this.context = context;
            builder = new StringBuilder();
            ReportLabels labels = new ReportLabels();
            // When the location's locale tag equals this exact string, the label next to the
            // document date is replaced. It is the only label changed this way.
            if (LocationConfig.getLocaleTag().equals("E:MMRLE01.TTF")) {
                labels.setDocumentDateLabel("Salesman Ph:");
            }

            labels.setFirstColumnLabel("Net Value");
            // items.size() is passed as the line count.
            this.generateOrderHeader(builder, map, items.size(), items, labels);
            this.generateOrderDetails(builder, items, map, labels);
            this.generateFootersDetails(builder, labels);
        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, OrderReport.class.getSimpleName());
        }

        return builder.toString();
    }

    public final StringBuilder generateOrderHeader(StringBuilder builder, Map<String, String> map, int lineCount, ArrayList<LineItem> items, ReportLabels labels) {
        try {
            String prefix = map.get("DocumentPrefix");
            int documentNumber = AppUtils.parseIntSafe(map.get("DocumentNumber"));
            // All three parses run before anything is appended. A missing or non-numeric value
            // is read as 0.0 so the header is still written.
            this.balanceDue = AppUtils.parseDoubleSafe(map.get("BalanceDueAmount"));
            this.netOffAmount = AppUtils.parseDoubleSafe(map.get("NetOffAmount"));
            String printDate = AppUtils.formatCurrentDate("dd-MMM-yy hh:mm aa");
            String documentDate = AppUtils.formatCurrentDate("dd-MMM-yy");
            this.totalTaxes = AppUtils.parseDoubleSafe(map.get("TotalTaxes"));
            String customerName = CustomerData.getCustomerName();
            String categoryDescription = DbCommon.getCategoryDescription(this.context, String.valueOf(CustomerData.getCategoryCode3()), 3);
            builder.append(this.newline);
            builder.append(AppUtils.alignText(labels.getPrintDateLabel(), 15, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignText(printDate, 18, 'R') + this.newline);
            builder.append(AppUtils.alignText(LocationConfig.getLocationName(), 23, 'R') + this.newline);
            builder.append(AppUtils.wrapText(LocationConfig.getAddress(), 50) + this.newline);
            builder.append(AppUtils.alignText(LocationConfig.getPhone(), 40, 'R') + this.newline);
            builder.append(this.newline);
            // The document number prints as prefix, hyphen, number. A prefix "SO" and a number 17
            // give "SO-17".
            builder.append(AppUtils.alignText(labels.getDocumentNumberLabel(), 10, 'R') + AppUtils.alignText(" ", 1, 'R') + AppUtils.alignText(prefix + "-" + documentNumber, 15, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignText(labels.getDocumentDateLabel(), 11, 'R') + AppUtils.alignText(documentDate, 10, 'R') + this.newline + this.newline);
            builder.append(AppUtils.alignText(labels.getSalesmanLabel(), 10, 'R') + AppUtils.alignText(SalesmanRepository.getLocalizedSalesmanName(), 15, 'R') + this.newline + this.newline);
            builder.append(AppUtils.alignText(labels.getCustomerCodeLabel(), 7, 'R') + AppUtils.alignText(CustomerData.getCustomerCode(), 30, 'R') + this.newline + this.newline);
            builder.append(AppUtils.alignText(labels.getCustomerNameLabel(), 5, 'R') + AppUtils.alignText(" ", 1, 'R') + AppUtils.alignText(customerName, 40, 'R') + this.newline);
            builder.append(this.newline);
            builder.append(AppUtils.alignText(labels.getCategoryLabel(), 8, 'R') + AppUtils.alignText(" ", 1, 'R') + AppUtils.alignText(categoryDescription, 40, 'R') + this.newline);
            builder.append(this.newline);
            String address1 = AppUtils.wrapText(CustomerData.getAddress1(), 50);
            String address2 = AppUtils.wrapText(CustomerData.getAddress2(), 50);
            String address3 = AppUtils.wrapText(CustomerData.getAddress3(), 50);
            builder.append(AppUtils.alignText(labels.getAddressLabel(), 4, 'R') + AppUtils.alignText(" ", 1, 'R'));
            // address1 goes on the same line as the Address label. When it is blank, nothing
            // follows the label here.
            if (address1 != null && address1.trim().length() > 0) {
                builder.append(address1 + this.newline);
                builder.append(this.newline);
            }

            // address2 is indented five spaces to sit under address1 only when both are non-blank.
            // Otherwise it is written flush, which puts it directly after the Address label when
            // address1 was blank.
            if (address2 != null && address2.trim().length() > 0 && address1.trim().length() > 0) {
                builder.append(AppUtils.alignText(" ", 5, 'R') + address2 + this.newline);
                builder.append(this.newline);
            } else {
                builder.append(address2 + this.newline);
                builder.append(this.newline);
            }

            // address3 is printed indented unless both address2 and address3 are blank. In that
            // case the blank address2 is written instead.
            if ((address3 == null || address3.trim().length() <= 0) && address2.trim().length() <= 0) {
                builder.append(address2 + this.newline);
                builder.append(this.newline);
            } else {
                builder.append(AppUtils.alignText(" ", 5, 'R') + address3 + this.newline);
                builder.append(this.newline);
            }

            String zip = CustomerData.getZip();
            // The zip line is written only for a non-empty zip, and unlike the address lines it
            // has no blank line after it.
            if (zip.length() > 0) {
                builder.append(AppUtils.alignText(" ", 5, 'R') + zip + this.newline);
            }

            builder.append(AppUtils.alignText(labels.getCustomerPhoneLabel(), 5, 'R') + AppUtils.alignText(CustomerData.getPhone(), 20, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignText(labels.getSalesmanPhoneLabel(), 15, 'R') + AppUtils.alignText(SalesmanRepository.getPhone(), 10, 'R') + this.newline);
            // The 75-dash rule matches the width of the rules in the item table, so the header and
            // the table line up.
            builder.append(AppUtils.repeatString("-", 75) + this.newline);
        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, OrderReport.class.getSimpleName());
        }

        return builder;
    }

    public final StringBuilder generateOrderDetails(StringBuilder builder, ArrayList<LineItem> items, Map<String, String> map, ReportLabels labels) {
        try {
            // The table text is built as a separate string and then appended in one step.
            builder.append(this.generateItemTrnDetails(items, map.get("CustomerID"), labels));
        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReport.class.getSimpleName());
        }

        return builder;
    }

    public final String generateItemTrnDetails(ArrayList<LineItem> items, String customerId, ReportLabels labels) {
        String report = null;

        try {
            this.itemCodes = new ArrayList<>();
            report = "";
            // Column headings span two lines from the label set, followed by a 75-dash rule. The
            // second line ends with a fixed "(Kyats)" heading.
            report = report + AppUtils.padString(labels.getFirstColumnLabel(), 15, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(labels.getSecondColumnLabel(), 25, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(labels.getThirdColumnLabel(), 18, 'R') + AppUtils.buildSpaces(2) + AppUtils.padString(labels.getFourthColumnLabel(), 24, 'L') + this.newline;
            report = report + AppUtils.padString(labels.getFifthColumnLabel(), 21, 'R') + AppUtils.buildSpaces(2) + AppUtils.padString(labels.getSixthColumnLabel(), 50, 'R') + AppUtils.buildSpaces(2) + AppUtils.padString("(Kyats)", 10, 'R') + this.newline;
            report = report + AppUtils.repeatString("-", 75);
            report = report + this.newline;

            for (int i = 0; i < items.size(); ++i) {
                LineItem item = items.get(i);
                String itemNumber = item.getItemNumber();
                item.getLineNumber();
                String itemCode = item.getItemCode();
                double quantity = item.getQuantity();
                double price = item.getPrice();
                // Gross line amount is the unit amount times the line's own quantity; 2 units at
                // 500 give 1000. This and lineTax are computed before quantity is overwritten
                // below.
                double amount = item.getUnitAmount() * quantity;
                double netAmount = item.getNetAmount();
                String itemName = item.getItemName();
                double lineTax = item.getUnitTax() * quantity;
                this.totalTaxes += lineTax;
                this.netTotal += netAmount;
                // quantity is reused to carry the running count. After this point it no longer
                // holds the line's own quantity.
                quantity += (double) this.itemCount;
                this.itemCount = (int) quantity;
                String netText;
                // A free line (flag 1) shows "Free" in the net column and a zero gross amount, and
                // its code is left out of itemCodes.
                if (item.getFreeFlag() == 1) {
                    netText = "Free";
                    amount = 0.0;
                } else {
                    this.itemCodes.add(itemCode);
                    netText = AppUtils.formatNumber(netAmount, new Locale(LocationConfig.getMapDataUrl()));
                }

                String priceText = AppUtils.formatNumber(price, new Locale(LocationConfig.getMapDataUrl()));
                // Column widths shift when the formatted price carries a thousands separator
                int priceWidth;
                int amountWidth;
                // A price with a thousands separator shifts the layout. "1,250.00" with a non-zero
                // amount gives price width 26 and amount width 21, while "850.00" gives 24 and 22.
                if (priceText.contains(",")) {
                    if (amount == 0.0) {
                        amountWidth = 19;
                    } else {
                        amountWidth = 21;
                    }

                    priceWidth = 26;
                } else {
                    if (amount == 0.0) {
                        amountWidth = 20;
                    } else {
                        amountWidth = 22;
                    }

                    priceWidth = 24;
                }

                // Each item takes two lines: number and name first, then price, code, gross amount
                // and net amount, followed by a blank line.
                report = report + AppUtils.alignText(itemNumber, 10, 'R') + AppUtils.buildSpaces(2) + AppUtils.alignText(itemName, 35, 'R') + this.newline;
                // A zero price prints a literal "0.00" and widens the code column from 21 to 23.
                if (price == 0.0) {
                    report = report + AppUtils.padString("0.00", priceWidth, 'R');
                    report = report + AppUtils.padString(itemCode, 23, 'R');
                } else {
                    report = report + AppUtils.padString(priceText, priceWidth, 'R');
                    report = report + AppUtils.padString(itemCode, 21, 'R');
                }

                if (amount == 0.0) {
                    report = report + AppUtils.padString("0.00", amountWidth, 'R');
                } else {
                    report = report + AppUtils.padString(AppUtils.formatNumber(amount, new Locale(LocationConfig.getMapDataUrl())), amountWidth, 'R');
                }

                // A zero net amount prints "0.00" even on a free line, so "Free" appears only when
                // the free line's net amount is non-zero.
                if (netAmount == 0.0) {
                    report = report + AppUtils.alignText("0.00", 10, 'L') + this.newline + this.newline;
                } else {
                    report = report + AppUtils.alignText(netText, 10, 'L') + this.newline + this.newline;
                }
            }

            // Narrower label columns leave room for amounts of four or more digits
            int totalWidth = this.netTotal >= 1000.0 ? 20 : 18;
            // Net-off and grand-total labels follow the same four-digit threshold. A net-off of
            // 1200 gives width 36 and 800 gives 39; a balance of 2500 gives 33 and 900 gives 36.
            int netOffWidth;
            if (this.netOffAmount >= 1000.0) {
                netOffWidth = 36;
            } else {
                netOffWidth = 39;
            }

            int grandTotalWidth;
            if (this.balanceDue >= 1000.0) {
                grandTotalWidth = 33;
            } else {
                grandTotalWidth = 36;
            }

            report = report + AppUtils.repeatString("-", 75);
            report = report + this.newline;
            // The total row shows "0/" followed by the accumulated itemCount, then the summed net
            // amounts.
            report = report + AppUtils.padString(labels.getTotalLabel(), 29, 'R') + AppUtils.padString("0/" + this.itemCount, totalWidth, 'R') + AppUtils.padString(AppUtils.formatNumber(this.netTotal, new Locale(LocationConfig.getMapDataUrl())), 35, 'L') + this.newline;
            report = report + AppUtils.alignText(labels.getNetOffLabel(), netOffWidth, 'R');
            // A zero net-off prints a literal "0.00" instead of a formatted number.
            if (this.netOffAmount == 0.0) {
                report = report + AppUtils.alignText("0.00", 31, 'L') + this.newline;
            } else {
                report = report + AppUtils.alignText(AppUtils.formatNumber(this.netOffAmount, new Locale(LocationConfig.getMapDataUrl())), 31, 'L') + this.newline;
            }

            report = report + AppUtils.repeatString("-", 75) + this.newline;
            // The tax line is printed only when getCurrencyPrecision returns a positive value.
            if (LocationConfig.getCurrencyPrecision() > 0) {
                // Tax share contained in the tax-inclusive balance
                double taxRate = LocationConfig.getCurrencyPrecision();
                double taxBase = LocationConfig.getCurrencyPrecision() + 100;
                // The tax is the part of the tax-inclusive balance at the given rate. With a value
                // of 5 the base is 105, and a balance of 2100 yields 2100 × 5 / 105 = 100.
                double taxAmount = this.balanceDue * (taxRate / taxBase);
                report = report + AppUtils.alignText("Tax Amount", 28, 'R') + AppUtils.alignText(AppUtils.formatNumber(taxAmount, new Locale(LocationConfig.getMapDataUrl())), 38, 'L') + this.newline;
            }

            // The grand total is balanceDue from the map, not the summed line amounts, and it is
            // followed by three blank lines.
            report = report + AppUtils.alignText("Total Amount(Tax Inc)", grandTotalWidth, 'R') + AppUtils.alignText(AppUtils.formatNumber(this.balanceDue, new Locale(LocationConfig.getMapDataUrl())), 33, 'L') + this.newline + this.newline + this.newline + this.newline;
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderReport.class.getSimpleName());
        }

        return report;
    }

    public final StringBuilder generateFootersDetails(StringBuilder builder, ReportLabels labels) {
        try {
            // Three 12-character underscore blanks separated by three spaces, with the three
            // signature labels on the line below.
            builder.append(AppUtils.repeatString("_", 12) + AppUtils.repeatSpace(3) + AppUtils.repeatString("_", 12) + AppUtils.repeatSpace(3) + AppUtils.repeatString("_", 12) + this.newline);
            builder.append(AppUtils.alignText(labels.getFirstSignatureLabel(), 20, 'R') + AppUtils.repeatSpace(3) + AppUtils.alignText(labels.getSecondSignatureLabel(), 19, 'R') + AppUtils.repeatSpace(2) + AppUtils.alignText(labels.getThirdSignatureLabel(), 20, 'R') + this.newline);
            builder.append(this.newline + this.newline + this.newline + this.newline);
        } catch (Exception e) {
            FileLogger.logException("generateFootersDetails", e, OrderReport.class.getSimpleName());
        }

        return builder;
    }
}
