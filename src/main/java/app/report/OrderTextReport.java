/*
 * Builds a plain-text order or tax invoice as a single string of fixed-width, CRLF-separated
 * lines. generateOrderText writes the trade ID and title, then calls appendHeader, appendItems and
 * appendFooter in that order on one StringBuilder. The order matters: generateOrderText sets
 * documentLabel, which appendFooter reads, and appendHeader stores the document prefix, number,
 * route and visit keys, which getSignaturePath binds when the footer looks up the signature.
 * buildItemsTable adds each line's net amount and VAT into subTotal and totalVat on the instance,
 * then prints the totals and the grand total in words from them. Each step catches and logs its
 * own exceptions, so a failing section is left partial while the rest of the text is still
 * produced.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OrderTextReport {

    public Context context;
    /**
     * Copied from the order map by appendHeader; getSignaturePath binds routeKey and visitKey as
     * the first two query arguments.
     */
    public String visitKey;
    public String routeKey;
    /**
     * Parsed from the DocumentNumber entry in appendHeader, printed after the prefix as
     * prefix-number, and bound as decimal text in the signature query.
     */
    public int documentNumber;
    /**
     * Running VAT sum: each item adds its VAT per unit times quantity, and the sum feeds both the
     * VAT row and the grand total.
     */
    public double totalVat;
    /**
     * Every line break in the report is this CRLF pair, including the five-break gap written when
     * no signature path exists.
     */
    public String newline = "\r\n";
    /**
     * Running sum of item net amounts, meaning quantity times price minus the per-unit discount
     * times quantity, before VAT.
     */
    public double subTotal = 0.0;

    /**
     * documentLabel is chosen in generateOrderText and compared in appendFooter to word the first
     * term; documentPrefix comes from the order map in appendHeader.
     */
    public String documentPrefix;
    public String documentLabel;

    /**
     * orderMode equal to FlagHolder.defaultMode yields an ORDER, and any other value yields a TAX
     * INVOICE. orderMap supplies the keys that the header, the item table and the signature lookup
     * read.
     */
    public String generateOrderText(Context context, ArrayList<OrderLines.OrderLine> items,
                                    Map<String, String> orderMap, int orderMode) {
        StringBuilder builder = null;
        try {
            this.context = context;
            builder = new StringBuilder();

            String documentTitle;
            if (orderMode == FlagHolder.defaultMode) {
                documentTitle = "ORDER";
                this.documentLabel = "Order Number: ";
            } else {
                documentTitle = "TAX INVOICE";
                this.documentLabel = "Invoice Number: ";
            }

            String tradeLicense = "";
            // The trade ID is used only when it is non-null and non-empty; otherwise nothing
            // follows the "TRN/TIN : " label.
            if (LocationConfig.getTradeId() != null && LocationConfig.getTradeId().length() > 0) {
                tradeLicense = LocationConfig.getTradeId();
            }

            builder.append(AppUtils.padString(" ", 15, 'R'));
            builder.append("TRN/TIN : " + tradeLicense);
            builder.append(this.newline);
            builder.append(this.newline);
            builder.append(AppUtils.padString(" ", 23, 'R'));
            builder.append(documentTitle);
            builder.append(this.newline);
            // The header must run before the footer, because it stores the keys that the footer's
            // signature query binds.
            appendHeader(builder, orderMap);
            appendItems(builder, items, orderMap);
            appendFooter(builder);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, OrderTextReport.class.getSimpleName());
        }
        return builder != null ? builder.toString() : null;
    }

    /**
     * Writes the document number, the current date and time in the device's default format, the
     * ship-to customer block and the salesman line. Customer and salesman details come from static
     * data sources, not from orderMap. Returns the same builder it was given.
     */
    public final StringBuilder appendHeader(StringBuilder builder, Map<String, String> orderMap) {
        try {
            this.documentPrefix = orderMap.get("DocumentPrefix");
            this.documentNumber = AppUtils.parseIntSafe(orderMap.get("DocumentNumber"));
            // a missing or malformed balance reads as 0 and the header continues
            AppUtils.parseDoubleSafe(orderMap.get("BalanceDueAmount"));

            String currentDate = DateFormat.getDateTimeInstance().format(new Date());

            String customerId = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();
            String phoneNumber = CustomerData.getPhone();
            this.visitKey = orderMap.get("VisitKey");
            this.routeKey = orderMap.get("RouteKey");

            builder.append(this.newline);
            builder.append(AppUtils.padString(this.documentLabel, 16, 'R'));
            // For example, prefix "INV" and number 42 print as INV-42. A null prefix prints as
            // "null-42", because string concatenation renders null as that text.
            builder.append(AppUtils.padString(this.documentPrefix + "-" + this.documentNumber, 30, 'R'));
            builder.append(this.newline);

            builder.append(AppUtils.padString("Invoice Date: ", 14, 'R'));
            builder.append(AppUtils.padString(currentDate, 32, 'R'));
            builder.append(this.newline);

            builder.append(AppUtils.padString("SHIP TO: ", 40, 'R'));
            builder.append(this.newline);

            builder.append(AppUtils.padString(customerName, 54, 'R'));
            builder.append(this.newline);

            builder.append(AppUtils.padString("Code: " + customerId, 54, 'R'));
            builder.append(this.newline);

            String tin = CustomerSalesInfo.getTinNumber();
            builder.append(AppUtils.padString("Cust Trn/Tin No: " + tin, 54, 'R'));
            builder.append(this.newline);

            // The address and city lines are left out when the value is null, empty or the literal
            // text "null", so the block can shrink by up to two lines.
            String address1 = CustomerData.getAddress1() != null ? CustomerData.getAddress1() : "";
            if (address1 != null && !address1.equals("null") && !address1.isEmpty()) {
                builder.append(AppUtils.padString(address1, 54, 'R'));
                builder.append(this.newline);
            }

            String city = CustomerData.getCity() != null ? CustomerData.getCity() : "";
            if (city != null && !city.equals("null") && !city.isEmpty()) {
                builder.append(AppUtils.padString(city, 54, 'R'));
                builder.append(this.newline);
            }

            builder.append(AppUtils.padString("Tel: " + phoneNumber, 54, 'R'));
            builder.append(this.newline);
            builder.append(this.newline);

            // A null salesman phone prints as nothing after "Tel: ".
            String salesmanPhone = SalesmanRepository.getSalesmanPhone() != null ? SalesmanRepository.getSalesmanPhone() : "";
            builder.append(AppUtils.padString(
                    "SALESMAN: " + SalesmanRepository.getLocalizedSalesmanName() + ", " +
                            "Tel: " + salesmanPhone, 54, 'R'));
            builder.append(this.newline);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, OrderTextReport.class.getSimpleName());
        }
        return builder;
    }

    /**
     * CustomerID is read from orderMap and passed to buildItemsTable. Because buildItemsTable
     * catches its own failures, this catch only sees errors such as a null orderMap, in which case
     * the table is left out.
     */
    public final StringBuilder appendItems(StringBuilder builder, ArrayList<OrderLines.OrderLine> items,
                                           Map<String, String> orderMap) {
        try {
            String customerId = orderMap.get("CustomerID");
            builder.append(buildItemsTable(items, customerId));
        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex, OrderTextReport.class.getSimpleName());
        }
        return builder;
    }

    /**
     * Writes the signature labels, the stored signature path or blank space, the remarks area, the
     * numbered terms and a closing thanks. It depends on appendHeader having stored the keys for
     * the signature lookup.
     */
    public final StringBuilder appendFooter(StringBuilder builder) {
        try {
            builder.append(this.newline);

            String customerLabel = "CUSTOMER SIGNATURE";
            builder.append(AppUtils.padString(customerLabel, 18, 'R'));
            builder.append(AppUtils.buildSpaces(12));

            String salesmanLabel = "SALESMAN SIGNATURE";
            builder.append(AppUtils.padString(salesmanLabel, 18, 'R'));
            builder.append(this.newline);
            builder.append(AppUtils.repeatString("_", 54));
            builder.append(this.newline);

            String signaturePath = getSignaturePath();
            String insert;
            // A path counts only when it is non-null and not blank. A found path is followed by
            // one break; otherwise five breaks leave empty room under the signature labels.
            if (signaturePath != null && signaturePath.length() > 0 && !signaturePath.trim().equals("")) {
                // the signature image path is marked with '~' for the printer
                builder.append("~" + signaturePath + "~");
                insert = this.newline;
            } else {
                insert = AppUtils.repeatString(this.newline, 5);
            }
            builder.append(insert);
            builder.append(AppUtils.repeatString("_", 54));
            builder.append(this.newline);
            builder.append(AppUtils.padString("Remarks", 7, 'R'));
            builder.append(this.newline);
            builder.append(this.newline);
            builder.append(AppUtils.repeatString("_", 54));
            builder.append(this.newline);

            // The first term names the document as its title does: an order or a tax invoice.
            String line1 = "Order Number: ".equals(this.documentLabel) ? "1.This is an ORDER. Above prices are inclusive of"
                    : "1.This is a TAX INVOICE. Above prices are inclusive of";
            builder.append(AppUtils.padString(line1, 54, 'R'));
            builder.append(this.newline);

            String line2 = "  applicable VAT(value added tax) as per Oman laws.";
            builder.append(AppUtils.padString(line2, 54, 'R'));
            builder.append(this.newline);

            String line3 = "2. Received complete qty in good condition.";
            builder.append(AppUtils.padString(line3, 46, 'R'));
            builder.append(this.newline);

            String line4 = "3. Official receipt is mandatory for payments.";
            builder.append(AppUtils.padString(line4, 46, 'R'));
            builder.append(this.newline);
            builder.append(this.newline);

            String text1 = " ";
            builder.append(AppUtils.padString(text1, 20, 'R'));
            String text2 = "Thank You";

            builder.append(AppUtils.padString(text2, 10, 'R'));
            builder.append(this.newline);
            builder.append(this.newline);
            builder.append(this.newline);
            builder.append(this.newline);
        } catch (Exception ex) {
            FileLogger.logException("generateFootersDetails", ex, OrderTextReport.class.getSimpleName());
        }
        return builder;
    }

    /**
     * Builds the ruled item table: a heading row, two lines per item (the figures, then the
     * description), and the SUB TOTAL, VAT, GRAND TOTAL and amount-in-words rows. Money uses
     * AppStartup.getDecimalPlaces digits. On an empty list only the headings and the totals rows
     * appear; on failure, whatever text was built so far is returned.
     */
    public final String buildItemsTable(ArrayList<OrderLines.OrderLine> items, String customerId) {
        String itemsSummary = "";
        try {
            String dashes = AppUtils.repeatString("_", 54);
            itemsSummary += dashes + this.newline + this.newline;

            itemsSummary += AppUtils.padString("ITEMCODE", 10, 'R');
            itemsSummary += AppUtils.padString("UOM", 6, 'R');
            itemsSummary += AppUtils.padString("QTY", 6, 'L');
            itemsSummary += AppUtils.padString("RATE", 8, 'L');
            itemsSummary += AppUtils.padString("DISC", 8, 'L');
            itemsSummary += AppUtils.padString("AMOUNT", 10, 'L');
            itemsSummary += AppUtils.padString("VAT 5%", 7, 'L');
            itemsSummary += this.newline;

            itemsSummary += dashes;
            itemsSummary += this.newline + this.newline;

            for (int i = 0; i < items.size(); i++) {
                OrderLines.OrderLine item = items.get(i);
                String itemCode = item.getItemCode();
                String uom = item.getUom();
                double quantity = item.getQuantity();
                double price = item.getUnitPrice();
                // Worked example: quantity 3, price 2.000, discount 0.100 per unit and VAT 0.095
                // per unit give amount 6.000, discount 0.300, net 5.700 and VAT 0.285.
                double discount = item.getDiscountPerUnit() * quantity;
                double amount = quantity * price;
                double netAmount = amount - discount;
                String itemName = item.getDescription();

                double vat = item.getVatPerUnit() * quantity;
                // The sums are kept on the instance, and the totals rows after the loop read them
                // from there.
                subTotal += netAmount;
                totalVat += vat;

                String columnValue = "";
                columnValue += AppUtils.padString(itemCode, 10, 'R');
                columnValue += AppUtils.padString(uom, 6, 'R');
                // The quantity is cast to int for display, so 2.5 prints as "2", while the amounts
                // still use the full value.
                columnValue += AppUtils.padString(String.valueOf((int) quantity), 6, 'L');
                columnValue += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), price)), 8, 'L');
                columnValue += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), discount)), 8, 'L');
                columnValue += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), netAmount)), 10, 'L');
                columnValue += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vat)), 7, 'L');
                columnValue += this.newline;

                itemsSummary += columnValue;
                itemsSummary += AppUtils.padString(itemName, 54, 'R');
                itemsSummary += this.newline;
            }

            itemsSummary += dashes;
            itemsSummary += this.newline + this.newline;

            itemsSummary += AppUtils.padString("SUB TOTAL: ", 37, 'R');
            itemsSummary += AppUtils.padString("OMR", 3, 'L');
            itemsSummary += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), subTotal)), 12, 'L');
            itemsSummary += this.newline;

            itemsSummary += AppUtils.padString("VAT 5%: ", 37, 'R');
            itemsSummary += AppUtils.padString("OMR", 3, 'L');
            itemsSummary += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalVat)), 12, 'L');
            itemsSummary += this.newline;

            // Continuing the single-item example, 5.700 plus 0.285 prints a grand total of 5.985.
            double grandTotal = subTotal + totalVat;
            itemsSummary += AppUtils.padString("GRAND TOTAL: ", 37, 'R');
            itemsSummary += AppUtils.padString("OMR", 3, 'L');
            itemsSummary += AppUtils.padString(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), grandTotal)), 12, 'L');
            itemsSummary += this.newline;

            // The grand total is rounded to the configured places and split into whole rials and
            // fractional baisa. For example, a formatted "12.345" gives toWords(12) RIAL AND
            // toWords(345) BAISA ONLY.
            double total = AppUtils.roundValue(grandTotal, AppStartup.getDecimalPlaces());
            int rialsPart = (int) Math.floor(total);
            String decimalValue = String.valueOf(AppUtils.getFormattedDecimalValue(total));
            // This takes the digits after the first "." of the formatted value. If there is no
            // ".", substring(-1) throws, so the catch returns the table without the words rows.
            String decimalPart = String.valueOf(decimalValue.substring(decimalValue.indexOf("."))).replace(".", "");
            // A fraction of exactly "00" becomes 0; any other digits are parsed as an integer, so
            // "05" becomes 5.
            int baisaPart = !decimalPart.equalsIgnoreCase("00") ? Integer.parseInt(decimalPart) : 0;
            String amountInWords = NumberToWords.toWords(rialsPart) + " RIAL AND " +
                    NumberToWords.toWords(baisaPart) + " BAISA ONLY";
            itemsSummary += AppUtils.padString("Amount in Words: ", 17, 'R');
            itemsSummary += this.newline;
            // The words are wrapped at 46 columns, so a long amount can span several lines.
            itemsSummary += AppUtils.wrapText(amountInWords, 46);
            itemsSummary += this.newline;
            itemsSummary += AppUtils.repeatString("_", 54);
            itemsSummary += this.newline;
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex, OrderTextReport.class.getSimpleName());
        }
        return itemsSummary;
    }

    /**
     * Returns the first matching row's SignaturePath for this route, visit, prefix and number. It
     * returns "" when no row matches or the query fails.
     */
    public final String getSignaturePath() {
        String signaturePath = "";
        try {
            String query = "SELECT SignaturePath FROM RtOrderComments WHERE RouteKey = ?" +
                    " AND VisitKey = ?" +
                    " AND TransactionKey IN(SELECT TransactionKey from RtCstTrnHeader where DocumentPrefix = ?" +
                    " and DocumentNumber = ?)";
            // String.valueOf turns a null key into the text "null" rather than failing. The
            // document number is bound as decimal text, to be compared inside the subquery on
            // RtCstTrnHeader.
            String[] args = new String[]{String.valueOf(this.routeKey), String.valueOf(this.visitKey),
                    String.valueOf(this.documentPrefix), String.valueOf(this.documentNumber)};

            // The query runs on the database held by the application object, so context must
            // already be set by generateOrderText.
            Cursor cursor = ((XnappPreSalesMain) context.getApplicationContext()).database.rawQuery(query, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    signaturePath = cursor.getString(cursor.getColumnIndex("SignaturePath"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getSignaturePath", ex, OrderTextReport.class.getSimpleName());
        }
        return signaturePath;
    }
}
