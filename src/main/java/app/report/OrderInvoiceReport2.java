/*
 * Builds the plain-text invoice or order printout for one document and returns it as a single
 * string, mostly 46 characters wide. buildReport resets grossTotal, writes the centered title,
 * then runs generateOrderHeader, generateOrderDetails and generateFootersDetails on one
 * StringBuilder in that order. The order matters: the header step reads BalanceDueAmount and
 * NetOffAmount into the balanceDue and netOffAmount fields, which the item step later prints, and
 * the item step adds each line amount into grossTotal. Customer, location and salesman details
 * come from static accessors rather than the header map. Each step logs and swallows its own
 * exceptions, so the rest of the text is still appended after a failure.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OrderInvoiceReport2 extends ReceiptBase {

    /**
     * Set back to 0 by buildReport and then added to line by line, so each report totals only its
     * own lines.
     */
    public double grossTotal = 0;
    /**
     * Filled by generateOrderHeader from BalanceDueAmount and printed by generateItemTrnDetails as
     * the net invoice value and in words; buildReport does not reset it.
     */
    public double balanceDue = 0;
    /**
     * Filled by generateOrderHeader from NetOffAmount and printed on the DISC line; nothing here
     * subtracts it from grossTotal.
     */
    public double netOffAmount = 0;
    public String newLine = "\r\n";

    private String generateItemTrnDetails(ArrayList<LineItem> tempList, String customerId) {
        // On an exception the text built so far is returned, so a failed table is printed in part.
        String value = null;
        try {

            value = "";
            value = AppUtils.repeatString("_", 46) + newLine;

            // The six widths sum to 41, and five 1-character gaps bring each row to 46, the width
            // of the underscore rules.
            int col1 = 9; // item code
            int col2 = 4; // uom
            int col3 = 4; // qty
            int col4 = 8; // rate
            int col5 = 8;  // disc
            int col6 = 8;  //amount
            int space = 1; //each column


            //Header
            value += AppUtils.alignText("ITEM CODE", col1, 'R') + AppUtils.buildSpaces(space) + AppUtils.alignText("UOM", col2, 'R') + AppUtils.buildSpaces(space) + AppUtils.alignText("QTY", col3, 'R') + AppUtils.buildSpaces(space) + AppUtils.alignText("RATE", col4, 'R')+ AppUtils.buildSpaces(space) + AppUtils.alignText("DISC", col5, 'R')+ AppUtils.buildSpaces(space) + AppUtils.alignText("AMOUNT", col6, 'R') + newLine;

            value += AppUtils.repeatString("_", 46);
            value += newLine;


            for (int index = 0; index < tempList.size(); index++) {
                LineItem item = tempList.get(index);

                String itemCode = item.getItemCode();
                String uom = item.getUom();
                String itemDescription = item.getDescription();

                double qty = item.getQuantity();
                double rate = item.getUnitPrice();
                // The discount is per unit, so it scales with quantity: qty 3, rate 10.00 and
                // discount 0.50 give disc 1.50 and amount 30.00 - 1.50 = 28.50.
                double disc = qty * item.getDiscountPerUnit();
                double amount = qty * rate - disc;

                // grossTotal therefore sums amounts after line discounts, and the TOTAL line
                // prints that sum.
                grossTotal = grossTotal + amount;

                //Main Data Temp
                value += AppUtils.alignText(itemCode, col1, 'R') +
                        AppUtils.buildSpaces(space) +
                        AppUtils.alignText(uom, col2, 'R') +
                        AppUtils.buildSpaces(space) +
                        AppUtils.alignText(qty == Math.floor(qty) ? String.valueOf((long) qty) : String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), qty)), col3, 'R') +
                        AppUtils.buildSpaces(space) +
                        AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), rate)), col4, 'R') +
                        AppUtils.buildSpaces(space) +
                        AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), disc)), col5, 'R') +
                        AppUtils.buildSpaces(space) +
                        AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amount)), col6, 'R') +
                        newLine;

                // Each item's description gets its own 46-wide line under the figures.
                value += AppUtils.alignText(itemDescription, 46, 'R') + newLine;

            }

            value += AppUtils.repeatString("_", 46);
            value += newLine;

            // The balance is rounded to the configured decimal places first, so the printed net
            // value and the words agree.
            double ftBalanceDue = AppUtils.roundValue(balanceDue, AppStartup.getDecimalPlaces());
            double absBalanceDue = Math.abs(ftBalanceDue);
            int i = (int) Math.floor(absBalanceDue);
            // The fraction is always scaled by 100. 123.45 gives 123 and 45, and with 3 decimal
            // places 10.125 gives 10 and 13. The sign is set aside, so -5.25 splits into 5 and 25.
            int j = (int) Math.round(AppUtils.roundDecimal(absBalanceDue - Math.floor(absBalanceDue), AppStartup.getDecimalPlaces()) * 100);

            // A negative balance gets the "Minus " prefix, and the text always names Dirhams and
            // Fils, whatever the configured decimal places.
            String balanceDueinWords = (ftBalanceDue < 0 ? "Minus " : "") + NumberToWords.convert(i) + " Dirhams and " + NumberToWords.convert(j) + " Fils Only";

            // Each total line is a 30-wide label, a 7-wide currency field, one space and an 8-wide
            // amount, 46 in all.
            value += AppUtils.alignText("TOTAL: ", 30, 'R') + AppUtils.alignText("AED", 7, 'L') + AppUtils.buildSpaces(space) +AppUtils.alignText( String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), grossTotal)), 8, 'R') + newLine;
            value += AppUtils.alignText("DISC: ", 30, 'R') + AppUtils.alignText("AED", 7, 'L') + AppUtils.buildSpaces(space) +AppUtils.alignText( String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), netOffAmount)), 8, 'R') + newLine;
            // Formatted with the configured decimal places, like the other amounts.
            value += AppUtils.alignText("NET INVOICE VALUE: ", 30, 'R') + AppUtils.alignText("AED", 7, 'L') + AppUtils.buildSpaces(space) +AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), ftBalanceDue)), 8, 'R') + newLine;
            value += AppUtils.alignText("Amount in Words: ", 17, 'R') + newLine;
            // The words are wrapped to 46 characters because they can run past one line.
            value += AppUtils.wrapText(balanceDueinWords, 46) + newLine;
            value += AppUtils.repeatString("_", 46) + newLine;
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex,
                    OrderInvoiceReport2.class.getSimpleName());
        }
        return value;
    }

    private StringBuilder generateOrderDetails(StringBuilder sb, ArrayList<LineItem> tempList, Map<String, String> row) {
        try {
            // The row's CustomerID is passed on; any exception is logged and the builder is
            // returned with whatever was appended.
            sb.append(generateItemTrnDetails(tempList, row.get("CustomerID")));
        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex, OrderInvoiceReport2.class.getSimpleName());
        }

        return sb;
    }

    @Override
    public String buildReport(Context context, ArrayList<LineItem> mList, Map<String, String> orderHeader, int values)
    {
        String data = null;
        StringBuilder sb = null;
        try
        {
            // The context is stored on the inherited context field before anything is built.
            this.context = context;
            grossTotal = 0;
            sb = new StringBuilder();

            String mpreviewHead = "INVOICE";

            // Any mode other than FlagHolder.defaultMode keeps the INVOICE title.
            if(values == FlagHolder.defaultMode){

                mpreviewHead = "ORDER";
            }

            sb.append(newLine);
            // Eighteen spaces before the title and twenty after place it near the middle of the
            // line.
            sb.append(AppUtils.alignText(" ",18 , 'R'));
            sb.append(mpreviewHead);
            sb.append(AppUtils.alignText(" ", 20 * 1, 'R'));
            sb.append(newLine);

            generateOrderHeader(sb, orderHeader, mList.size(), mList);
            generateOrderDetails(sb, mList, orderHeader);
            generateFootersDetails(sb);
        }
        catch (Exception ex)
        {
            FileLogger.logException("generateOrderReport", ex, OrderInvoiceReport2.class.getSimpleName());
        }

        if (sb != null)
        {
            // The text built before any exception is still returned; data stays null only when no
            // builder was created.
            data = sb.toString();
        }

        return data;
    }

    //Start Print Bottom Details
    public final StringBuilder generateFootersDetails(StringBuilder sb) {

        try {
            //Customer Sign
            sb.append(newLine);
            // The two signature captions share one line, with a single space between their fields.
            sb.append(AppUtils.alignText("CUSTOMER SIGNATURE", 22, 'R'));
            sb.append(AppUtils.buildSpaces(1));
            sb.append(AppUtils.alignText("SALESMAN SIGNATURE", 27, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.repeatString("_", 46));
            sb.append(newLine);

            // These five rows each pair a 22-wide blank field with a 23-wide field holding a bar,
            // leaving writing space under both captions.
            sb.append(AppUtils.alignText(" ", 22, 'R'));
            sb.append(AppUtils.alignText("|", 23, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(" ", 22, 'R'));
            sb.append(AppUtils.alignText("|", 23, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(" ", 22, 'R'));
            sb.append(AppUtils.alignText("|", 23, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(" ", 22, 'R'));
            sb.append(AppUtils.alignText("|", 23, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(" ", 22, 'R'));
            sb.append(AppUtils.alignText("|", 23, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.repeatString("_", 46));
            sb.append(newLine);

            //Remarks
            sb.append(AppUtils.alignText("Remarks", 7, 'R'));
            sb.append(newLine);
            sb.append(newLine);

            sb.append(AppUtils.repeatString("_", 46));
            sb.append(newLine);

            // The two fixed terms are printed on every document, invoice or order.
            sb.append(AppUtils.alignText("1.Received complete qty in good condition.", 46, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("2.Official receipt is mandatory for payments.", 46, 'R'));
            sb.append(newLine);
            sb.append(newLine);

            // Four line breaks after the closing text end the output with blank lines.
            sb.append(AppUtils.alignText("Thank You", 28, 'L'));
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);
            sb.append(newLine);

        } catch (Exception ex) {
            FileLogger.logException("generateFootersDetails", ex, OrderInvoiceReport2.class.getSimpleName());
        }

        return sb;
    }
    //End Print Bottom Details

    public final StringBuilder generateOrderHeader(StringBuilder sb,Map<String, String> orderHeader, int itemCount, ArrayList<LineItem> sqOrderHeader) {

        try {
            // A missing DocumentPrefix is joined as "null", so the number line would read "null-"
            // followed by the number.
            String invoicePrefix = orderHeader.get("DocumentPrefix");

            // Both amounts are read before anything is appended. A missing or non-numeric
            // amount is read as 0, so the header block is still written.
            int invoiceNumber = AppUtils.parseIntSafe(orderHeader.get("DocumentNumber"));

            // These assignments overwrite the values left by any earlier document built on this
            // instance.
            balanceDue = AppUtils.parseDoubleSafe(orderHeader.get("BalanceDueAmount"));
            netOffAmount =AppUtils.parseDoubleSafe(orderHeader.get("NetOffAmount"));

            // Get today's date
            Date date = new Date();

            // Define the desired format
            DateFormat dateFormat = DateFormat.getDateTimeInstance();

            // Format the date
            String invoiceDate = dateFormat.format(date);


            String customerCode = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();
            String customerTelePhone = CustomerData.getPhone();


            // Only the salesman phone is guarded against null; a null customer phone would print
            // as "Tel: null".
            String salesmanPhone = (SalesmanRepository.getPhone() != null) ? SalesmanRepository.getPhone() : "";

            sb.append(newLine);

            sb.append(AppUtils.alignText("Invoice Number: ", 16, 'R'));
            sb.append(AppUtils.alignText(invoicePrefix + "-" + invoiceNumber, 30, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("Invoice Date: ", 14, 'R'));
            sb.append(AppUtils.alignText(invoiceDate, 32, 'R'));
            sb.append(newLine);

            sb.append(newLine);

            // Address blocks use 40-wide fields, narrower than the 46-wide item table.
            sb.append(AppUtils.alignText("SHIP TO: ", 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(customerName, 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("Code: "+customerCode, 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(CustomerData.getAddress1(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(CustomerData.getCity(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("Tel: "+customerTelePhone, 40, 'R'));
            sb.append(newLine);
            sb.append(newLine);

            sb.append(AppUtils.alignText("SHIP FROM: ", 40, 'R'));
            sb.append(newLine);

            // Each location value gets its own line, in the order name, address, zip code, city,
            // state, country and phone.
            sb.append(AppUtils.alignText(LocationConfig.getLocationName(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(LocationConfig.getAddress(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(LocationConfig.getZipCode(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(LocationConfig.getCity(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(LocationConfig.getState(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText(LocationConfig.getCountry(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("Tel: "+LocationConfig.getPhone(), 40, 'R'));
            sb.append(newLine);
            sb.append(newLine);

            sb.append(AppUtils.alignText("SALESMAN: ", 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("Name: "+SalesmanRepository.getLocalizedSalesmanName(), 40, 'R'));
            sb.append(newLine);

            sb.append(AppUtils.alignText("Tel: "+salesmanPhone, 40, 'R'));
            sb.append(newLine);

            sb.append(newLine);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, OrderInvoiceReport2.class.getSimpleName());
        }

        return sb;
    }
}
