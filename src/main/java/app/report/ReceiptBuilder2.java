/*
 * Builds the text of a printed sales receipt as one string with brace tags such as {center} and
 * {br} for layout. buildReport stores the context and document type. It then runs appendHeader,
 * which writes the seller block, buyer lines and document number, and appendDetails, which adds
 * the block built by appendItems. The header must come first because it fills documentPrefix and
 * documentNumber, which appendItems passes to getCollectionDetails to list payments. Each stage
 * catches and logs its own exceptions, so a failure leaves a partial receipt.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReceiptBuilder2 {

    /**
     * Set by buildReport and later used by getCollectionDetails to reach the application database;
     * while it is null the payment query fails inside its catch and yields an empty list.
     */
    public Context context = null;

    /**
     * Appended after every printed line; like the other brace tags it stays in the returned string
     * for its consumer to interpret.
     */
    public String lineBreak = "{br}";
    /**
     * Filled from the order header by appendHeader and reused by appendItems for the payment
     * lookup, so they hold values only after the header step has run.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    public int itemCount = 0;
    /**
     * Running totals summed by appendItems: grossTotal includes per-unit tax, while taxableTotal
     * and exemptTotal hold quantity times net unit price, split by whether the line has VAT.
     */
    public double grossTotal = 0.00;
    public double taxableTotal = 0.00;
    /**
     * Rebuilt rather than summed on each taxed line, as the whole taxableTotal times that line's
     * rate.
     */
    public double vatTotal = 0.00;
    public double exemptTotal = 0.00;
    /**
     * Not assigned anywhere in this class, so the E-EX VAT line prints whatever the field holds,
     * 0.00 unless set from outside.
     */
    public double exemptVat = 0.00;
    /**
     * Percent of the last taxed line; it is appended as a double, so a rate of 18 prints as 18.0.
     */
    public double vatRate = 0.00;
    /**
     * Only the value 2 changes output: it makes appendItems print the payment lines.
     */
    public int documentType = 0;

    /**
     * Returns the receipt text, or null only if an exception occurs before the builder exists;
     * failures inside the helpers are logged there and the partial text is still returned.
     */
    public String buildReport(Context context, ArrayList<OrderLine> orderLines, Map<String, String> mapOrderHeader, int documentType)
    {
        StringBuilder receipt = null;
        try{
            this.context = context;

            receipt = new StringBuilder();
            // Must be stored before appendDetails runs, since appendItems reads it to decide on
            // payment lines.
            this.documentType = documentType;

            //append header
            appendHeader(receipt, mapOrderHeader);

            //append details
            appendDetails(receipt, orderLines, mapOrderHeader);

        }catch (Exception ex){
            FileLogger.logException("generateOrderReport", ex, ReceiptBuilder2.class.getSimpleName());
        }

        return receipt != null ? receipt.toString() : null;
    }

    /**
     * Appends the item, totals, payment and closing block from appendItems plus one trailing break
     * to the given builder, and returns that same builder.
     */
    public final StringBuilder appendDetails(StringBuilder receipt, ArrayList<OrderLine> orderLines, Map<String, String> mapOrderHeader)
    {
        try{

            //append order items
            receipt.append(appendItems(orderLines,mapOrderHeader.get("CustomerID"), mapOrderHeader));
            receipt.append(lineBreak);

        }catch (Exception ex)
        {
            FileLogger.logException("generateOrderDetails", ex, ReceiptBuilder2.class.getSimpleName());
        }

        return receipt;
    }

    public final StringBuilder appendHeader(StringBuilder receipt, Map<String, String> mapOrderHeader) {

        try{

            // These two fields are read later by appendItems for the payment query, so the header
            // has to be built before the details.
            documentPrefix = mapOrderHeader.get("DocumentPrefix");
            documentNumber = AppUtils.parseIntSafe(mapOrderHeader.get("DocumentNumber"));

            //company details
            receipt.append("{reset}");
            receipt.append("{center}");
            receipt.append("*** START OF LEGEL RECIEPT ***");
            receipt.append(lineBreak);
            receipt.append(lineBreak);

            // The stored address is split on newlines and each piece becomes its own centred line;
            // a null or empty address prints nothing.
            if (LocationConfig.getAddress() != null && LocationConfig.getAddress().length() > 0)
            {
                String[] addressLines = AppUtils.splitString(LocationConfig.getAddress(), "\n");
                for (String addressLine : addressLines)
                {
                    receipt.append("{reset}");
                    receipt.append("{center}");
                    receipt.append(addressLine);
                    receipt.append(lineBreak);
                }
            }

            // Phone, email and TIN lines are printed with their labels in every case; a missing
            // value leaves only the label.
            String phone = LocationConfig.getPhone() != null && LocationConfig.getPhone().length() > 0 ? LocationConfig.getPhone() : "";
            receipt.append("{reset}");
            receipt.append("{center}");
            receipt.append("CELL: ");
            receipt.append(phone);
            receipt.append(lineBreak);

            String emailAddress = LocationConfig.getEmail() != null && LocationConfig.getEmail().length() > 0 ? LocationConfig.getEmail() : "";
            receipt.append("{reset}");
            receipt.append("{center}");
            receipt.append("EMAIL: ");
            receipt.append(emailAddress);
            receipt.append(lineBreak);

            String tinNumber = LocationConfig.getTradeId() != null && LocationConfig.getTradeId().length() > 0 ? LocationConfig.getTradeId() : "";
            receipt.append("{reset}");
            receipt.append("{center}");
            receipt.append("TIN: ");
            receipt.append(tinNumber);
            receipt.append(lineBreak);

            receipt.append("{reset}");
            receipt.append("{center}");
            receipt.append("*VAT REGISTERED*");
            receipt.append(lineBreak);
            receipt.append(lineBreak);


            //order number
            receipt.append(lineBreak);
            // The 30-character cap counts the 14-character label too, so at most 16 characters of
            // the name remain; a 20-character name is cut to its first 16.
            String customerName = "BUYER'S NAME: " + CustomerData.getCustomerName();
            String formatedCustomerName;

            if (customerName.length() > 30)
            {
                formatedCustomerName  = customerName.substring(0, 30);
                receipt.append("{reset}");
                receipt.append("{left}");
                receipt.append(formatedCustomerName);
                receipt.append(lineBreak);
            }else
            {
                receipt.append("{reset}");
                receipt.append("{left}");
                receipt.append(customerName);
                receipt.append(lineBreak);
            }

            receipt.append("{reset}");
            receipt.append("{left}");
            receipt.append("BUYER'S TIN: ");
            receipt.append(CustomerSalesInfo.getTinNumber());
            receipt.append(lineBreak);

            receipt.append("{reset}");
            receipt.append("{left}");
            // Printed as prefix, dash, number, e.g. prefix INV and number 57 give INV-57; a null
            // prefix is appended as the text null.
            receipt.append("RECIEPT NUMBER: ");
            receipt.append(documentPrefix);
            receipt.append("-");
            receipt.append(documentNumber);
            receipt.append(lineBreak);

            receipt.append("{reset}");
            // 48 dashes close the header; appendItems uses the same width for each of its
            // separators.
            receipt.append(AppUtils.repeatString("-", 48));
            receipt.append(lineBreak);


        }catch (Exception ex)
        {
            FileLogger.logException("generateOrderHeader", ex, ReceiptBuilder2.class.getSimpleName());
        }

        return receipt;
    }

    /**
     * Builds into its own StringBuilder so the caller can append the whole block; if an exception
     * occurs, the lines built so far are still returned.
     */
    public final StringBuilder appendItems(ArrayList<OrderLine> orderLines, String customerId, Map<String, String> mapOrderHeader) {

        StringBuilder items = new StringBuilder();
        try {

            for (int i = 0; i < orderLines.size(); i++) {

                OrderLine orderLine = orderLines.get(i);
                // Lines with zero or negative quantity are neither printed nor counted in any
                // total or in itemCount.
                if (orderLine.getQuantity() > 0) {

                    itemCount = itemCount + 1;
                    String itemName = orderLine.getItemName();

                    // Names over 40 characters are cut to 40; a null name throws here and the
                    // outer catch ends the block.
                    if (itemName.length() > 40)
                        itemName = itemName.substring(0,40);

                    double perUnitPrice = orderLine.getUnitPrice();
                    double vatPercent = orderLine.getVatPercent();
                    // Tag printed after the line amount: E when the line has no VAT, A otherwise,
                    // matching the A and E rows of the VAT summary.
                    String vatCode = vatPercent == 0.00 ? "E" : "A";

                    //items details
                    items.append("{reset}");
                    items.append(itemName);
                    items.append(lineBreak);

                    items.append("{reset}{left}");
                    // The unit price shown includes tax: quantity 3, unit price 10.00 and unit tax
                    // 1.80 print as 3*11.80.
                    items.append(orderLine.getQuantity() + "*" + AppUtils.formatDoubleWithDots(AppUtils.roundValue(orderLine.getUnitTaxAmount() + perUnitPrice,
                            AppStartup.getDecimalPlaces()), true));
                    items.append("   ");

                    // The line total uses the same tax-inclusive price, so the example gives 35.40
                    // A, and grossTotal grows by 35.40.
                    double extPrice = (orderLine.getUnitTaxAmount() + perUnitPrice) * (orderLine.getQuantity());
                    grossTotal = grossTotal + extPrice;
                    items.append("{right}");
                    items.append(AppUtils.formatDoubleWithDots(AppUtils.roundValue(extPrice, AppStartup.getDecimalPlaces()), true) + " " + vatCode);
                    items.append(lineBreak);

                    if (vatPercent > 0.00)
                    {
                        // Only the net amount is added (3 × 10.00 = 30.00 above); vatTotal is then
                        // recomputed from the cumulative base, so taxed lines of 30.00 and 20.00
                        // at 18% give 50.00 × 0.18 = 9.00.
                        taxableTotal = taxableTotal + (orderLine.getQuantity() * perUnitPrice);
                        vatTotal = (taxableTotal * (vatPercent / 100));
                        vatRate = vatPercent;
                    }else
                    {
                        // Zero-VAT lines add their net amount here and leave vatTotal unchanged.
                        exemptTotal = exemptTotal + (orderLine.getQuantity() * perUnitPrice);
                    }
                }
            }

            items.append(AppUtils.repeatString("-", 48));
            items.append(lineBreak);
            // TOTAL is the tax-inclusive grossTotal; Items counts printed lines, not units.
            items.append("{reset}{left}{h}{b}TOTAL: " + AppUtils.formatDoubleWithDots(AppUtils.roundValue(grossTotal, AppStartup.getDecimalPlaces()), true));
            items.append(lineBreak);
            items.append("{reset}{right}Items: " + itemCount);
            items.append(lineBreak);
            items.append("{reset}" + AppUtils.repeatString("-", 48));
            items.append(lineBreak);

            //vat summary
            if (taxableTotal > 0.00)
            {
                items.append("{reset}{left}TAXABLE A-" + vatRate + "%: " + AppUtils.formatDoubleWithDots(AppUtils.roundValue(taxableTotal, AppStartup.getDecimalPlaces()), true));
                items.append(lineBreak);
                items.append("{reset}{left}VAT A-" + vatRate + "%: " + AppUtils.formatDoubleWithDots(AppUtils.roundValue(vatTotal, AppStartup.getDecimalPlaces()), true));
                items.append(lineBreak);
            }

            if (exemptTotal > 0.00)
            {
                items.append("{reset}{left}TAXABLE E-EX(0.00%): " + AppUtils.formatDoubleWithDots(AppUtils.roundValue(exemptTotal, AppStartup.getDecimalPlaces()), true));
                items.append(lineBreak);
                items.append("{reset}{left}VAT E-EX: " + AppUtils.formatDoubleWithDots(AppUtils.roundValue(exemptVat, AppStartup.getDecimalPlaces()), true));
                items.append(lineBreak);
            }

            items.append("{reset}" + AppUtils.repeatString("-", 48));
            items.append(lineBreak);

            // TOTAL VAT prints vatTotal, so it equals the VAT A line whenever that line appears,
            // and 0.00 when there are no taxed lines.
            items.append("{reset}{left}{h}{b}TOTAL VAT: " + AppUtils.formatDoubleWithDots(AppUtils.roundValue(vatTotal, AppStartup.getDecimalPlaces()), true));
            items.append(lineBreak);
            items.append("{reset}" + AppUtils.repeatString("-", 48));
            items.append(lineBreak);

            //payment details
            if (documentType == 2)
            {
                ArrayList<HashMap<String,String>> collectionsList = getCollectionDetails(documentPrefix, documentNumber);
                if(collectionsList != null && collectionsList.size() > 0)
                {
                    for (int i = 0; i < collectionsList.size(); i++)
                    {
                        // TypeCode is parsed at each comparison; a missing or non-numeric code
                        // throws, the outer catch logs it, and the date and closing lines are not
                        // appended.
                        if(Integer.parseInt(collectionsList.get(i).get("TypeCode")) == 1) //CASH
                        {
                            items.append("{reset}{left}Cash: " + AppUtils.formatDoubleWithDots(AppUtils.
                                    roundValue(Double.valueOf(collectionsList.get(i).get("Amount")), AppStartup.getDecimalPlaces()), true));
                        }
                        else if (Integer.parseInt(collectionsList.get(i).get("TypeCode")) == 2) //CHEQUE
                        {
                            // Cheque rows also print the check number and bank; MMT rows reuse the
                            // CheckNumber column as their reference number.
                            items.append("{reset}{left}Cheque: " + AppUtils.formatDoubleWithDots(AppUtils.
                                            roundValue(Double.valueOf(collectionsList.get(i).get("Amount")), AppStartup.getDecimalPlaces()), true) +
                                    ", No: " + collectionsList.get(i).get("CheckNumber")+
                                    ", Bank: " + collectionsList.get(i).get("BankDetails"));

                        }else if (Integer.parseInt(collectionsList.get(i).get("TypeCode")) == 3) //MMT
                        {
                            items.append("{reset}{left}MMT: " + AppUtils.formatDoubleWithDots(AppUtils.
                                            roundValue(Double.valueOf(collectionsList.get(i).get("Amount")), AppStartup.getDecimalPlaces()), true) +
                                    ", Ref.No: " + collectionsList.get(i).get("CheckNumber"));

                        }else
                        {
                            //other payment types are not printed
                            continue;
                        }

                        // Reached only by the three printed types, because continue skips the
                        // break for every other code.
                        items.append(lineBreak);
                    }
                }
            }

            //print date and time
            Calendar cal = Calendar.getInstance();
            // The time uses a fixed English locale rather than the device default; the date comes
            // from AppUtils and shares the same printed line.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", new Locale("en"));
            String currentTime = sdf.format(cal.getTime());
            items.append("{reset}DATE: " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            items.append("{reset}, TIME: " + currentTime);
            items.append(lineBreak);

            //end of report
            items.append("{reset}");
            items.append(AppUtils.repeatString("-", 48));
            items.append(lineBreak);
            // Closing marker, preceded by a final 48-dash separator, so the receipt ends the same
            // way every time the block completes.
            items.append("{reset}{center}*** END OF LEGEL RECIEPT ***");
            items.append(lineBreak);

        }catch (Exception ex)
        {
            FileLogger.logException("generateItemTrnDetails", ex, ReceiptBuilder2.class.getSimpleName());
        }

        return  items;
    }

    /**
     * Returns one map per payment row tied to the invoice, with each column read as a string; the
     * list is empty, not null, when nothing matches or the query fails.
     */
    public final ArrayList<HashMap<String, String>> getCollectionDetails(String invoicePrefix, int invoiceNumber)
    {

        ArrayList<HashMap<String, String>> result = new ArrayList<>();

        Cursor cursor = null;

        try {
            // Needs the context stored by buildReport; the application object supplies the open
            // database.
            XnappPreSalesMain application = (XnappPreSalesMain) context.getApplicationContext();
            // The join ties payment rows to invoice detail rows on transaction, route and visit
            // keys, then filters by invoice prefix and number.
            String sql = "SELECT RT.TypeCode,RT.CheckNumber,RT.BankDetails,RT.Amount from RtCCD as RT "
                    +   "INNER JOIN RtARDetail as AR ON AR.TransactionKey = RT.TransactionKey AND AR.RouteKey = RT.RouteKey AND AR.VisitKey = RT.VisitKey "
                    +   "WHERE AR.InvoicePrefix = ?" + " AND AR.InvoiceNumber =" + invoiceNumber;

            //prefix is bound as a parameter
            cursor = application.database.rawQuery(sql, new String[]{String.valueOf(invoicePrefix)});
            if (cursor != null) {

                // moveToFirst returns false on an empty result, leaving the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();

                        map.put("TypeCode", cursor.getString(cursor.getColumnIndex("TypeCode")));
                        map.put("CheckNumber", cursor.getString(cursor.getColumnIndex("CheckNumber")));
                        map.put("BankDetails", cursor.getString(cursor.getColumnIndex("BankDetails")));
                        map.put("Amount", cursor.getString(cursor.getColumnIndex("Amount")));

                        result.add(map);

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception ex)
        {
            FileLogger.logException("getCollectionDetails", ex, ReceiptBuilder2.class.getSimpleName());
        }finally
        {
            // Closing in finally releases the cursor whether the read succeeded or threw.
            if (cursor != null)
                cursor.close();
        }
        return  result;
    }

}
