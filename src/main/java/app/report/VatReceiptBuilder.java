/*
 * Builds the plain-text VAT receipt for one order, laid out between 48-dash rules and joined with
 * CR LF. buildReport has a header built from the order metadata and location settings, then the
 * item lines, promotion and scheme lines, a sales summary and a closing message, and emits that
 * body twice, each under a title marked [Original] or [Duplicate]. The methods share state through
 * public fields: appendOrderHeader must run first because it sets the document number, prefix,
 * payment type and balance text that buildItemDetails reads. Every building method except
 * buildReceiptTitle catches its own exceptions, logs them and returns the text built so far.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Map;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

/**
 * Per-report state lives in public fields, so one instance builds one receipt at a time;
 * buildItemDetails resets the totals on each call.
 */
public class VatReceiptBuilder {

    public Context context = null;
    public String lineSeparator = "\r\n";  // CR LF
    public String presoldPrefix = "";
    /**
     * documentNumber and documentPrefix are set by appendOrderHeader from metadata, and
     * buildItemDetails passes them to the promotion query, so the header must be built before the
     * details.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    public double grandTotal = 0;
    /**
     * Starts true; buildReceiptTitle clears it after printing [Original], and buildReport sets it
     * back after both copies so the next report starts with [Original] again.
     */
    public boolean originalPending = true;
    /**
     * Raw BalanceDueAmount text from the metadata; buildItemDetails reformats it and prints it as
     * the Amount Payable value.
     */
    public String balanceDue = "0.0";

    public String itemName;
    public String itemCode;
    public int orderType;
    /**
     * Reset to zero at the start of buildItemDetails, summed there over one order, and printed in
     * the sales summary.
     */
    public double discountTotal, subtotal, vatTotal;
    public double netPayable, currentUnitPrice, lineTotal;
    /**
     * Items with type 1 or a positive discount, collected in the first pass of buildItemDetails
     * and printed in the scheme section.
     */
    public ArrayList<OrderItem> schemeItems;
    public ArrayList<PromotionEntry> promotions = new ArrayList<>();
    /**
     * Receives every item code in the first pass and again for each scheme item, so a scheme
     * item's code appears twice.
     */
    public ArrayList<String> itemCodes;
    /**
     * Cast from the PaymentType metadata; 0 posts the net payable as cash, and any other value
     * posts it as outstanding balance.
     */
    public byte paymentType;


    /**
     * Header and details are built once into reportContentBuilder, and the loop then emits title,
     * body, title, body. Both branches call the same method, and the Original or Duplicate text
     * comes only from originalPending, which must be true on entry or both copies read
     * [Duplicate]. isTotalCopy is passed to the header as its copy count.
     */
    public String buildReport(Context context, ArrayList<OrderItem> orderItems ,
                                       Map<String, String> metadata, int isTotalCopy) {
        StringBuilder variableBuilder = null;

        try {
            this.context = context;
            StringBuilder reportContentBuilder = new StringBuilder();
            variableBuilder = new StringBuilder();
            String prnTitle = "";

            // Appending the header to the report
            appendOrderHeader(reportContentBuilder, metadata, isTotalCopy, orderItems.size(), orderItems);

            // Appending order details to the report
            appendOrderDetails(reportContentBuilder, orderItems, metadata);

            // Two copies of the same content, each with its own title ([Original] first, then [Duplicate])
            for (int copy = 0; copy <= 1; copy++) {
                if(copy == 0){
                    prnTitle = buildReceiptTitle().toString();
                }
                else{
                    prnTitle = buildReceiptTitle().toString();
                }

                variableBuilder.append(prnTitle);
                variableBuilder.append(reportContentBuilder);
            }
            // Restores the flag that the first title cleared, so a later call on the same instance
            // again begins with [Original].
            originalPending = true;

        } catch (Exception ex) {
            // After a failure the result holds only the copies appended before the exception,
            // which may be an empty string.
            FileLogger.logException("generateOrderReport", ex, VatReceiptBuilder.class.getSimpleName());
        }
        return variableBuilder.toString();
    }

    /**
     * Builds the item lines, the promotion and scheme section, the sales summary and the footer,
     * and leaves the totals in fields. The first pass prints only non-FOC items; FOC and
     * discounted items are also kept for the second section. On an exception the text built so far
     * is returned.
     */
    public final String buildItemDetails(ArrayList<OrderItem> orderItems, String custCode) {
        String details = null;
        try {

            // Totals and lists are cleared here so that repeated calls on one instance do not
            // carry amounts over.
            itemCodes = new ArrayList<>();
            subtotal = 0.0;
            vatTotal = 0.0;
            discountTotal = 0.0;
            schemeItems = new ArrayList<>();
            details = "";

            double cummulative = 0.0;
            int row = 0;
            double taxPercent = 0;
            double taxAmount;

            for (int i = 0; i < orderItems.size(); i++) {


                OrderItem orderItem = orderItems.get(i);

                // A discounted non-FOC item is printed in the main list and again in the scheme
                // section.
                if ((orderItem.getType() == 1) || (orderItem.getDiscount() > 0))
                {
                    schemeItems.add(orderItem);
                }


                orderType = orderItem.getLineNo();
                orderItem.getGroup();
                // Keeps at most the first 25 characters, so a 30-character name keeps 25.
                itemName = orderItem.getName().substring(0, Math.min(orderItem.getName().length(), 25));
                itemCode = orderItem.getCode();
                itemCodes.add(itemCode);

                // FOC items are priced at zero
                if (orderItem.getType() == 1) {
                    currentUnitPrice = 0.0;
                } else {
                    currentUnitPrice = orderItem.getUnitPrice();
                    AppUtils.roundDecimal(orderItem.getDiscount(), AppStartup.getDecimalPlaces());
                }

                orderItem.getFreeQuantity();

                // Uses the stored unit price even for FOC items, but only non-FOC lines add to
                // subtotal. For example, unit price 10 and quantity 3 give 30.
                lineTotal = orderItem.getUnitPrice() * orderItem.getQuantity();
                if (orderItem.getType() != 1) {
                    subtotal += lineTotal;
                }
                if (orderType == 5) {
                    cummulative = AppUtils.roundDecimal(cummulative + lineTotal, AppStartup.getDecimalPlaces());
                }

                if (row == 0) {
                    row = 1;
                }

                if (orderItem.getType() != 1) {
                    // Item Name
                    details = details + AppUtils.padString(itemName, 15, 'R') + AppUtils.buildSpaces(2);

                    // Qty
                    if (orderItem.getType() == 1) {
                        details = details + AppUtils.padString("FOC", 8, 'R') + AppUtils.buildSpaces(1);
                    } else {
                        details = details + AppUtils.padString(String.valueOf(orderItem.getQuantity()), 8, 'R');
                    }


                    // amount
                    lineTotal = AppUtils.roundDecimal(lineTotal, AppStartup.getDecimalPlaces());

                    // A positive getDiscountPercent value is applied as this line's VAT rate; with
                    // zero the line prints the untaxed price and amount.
                    if (orderItem.getDiscountPercent() > 0) {

                        // The value survives the loop, and the summary's VAT label prints it.
                        taxPercent = orderItem.getDiscountPercent();

                        // Line level VAT
                        vatTotal = vatTotal + ((orderItem.getUnitPrice() - orderItem.getDiscount()) * (taxPercent / 100) * orderItem.getQuantity());

                        // Tax-inclusive amount: a lineTotal of 30 at 5% gives 30 * 0.05 + 30 =
                        // 31.5. vatTotal instead gains (10 - discount) * 0.05 * 3, which is 1.5
                        // when the discount is 0.
                        taxAmount = (((lineTotal) * (taxPercent / 100)) + (lineTotal));

                        // The price column shows the unit price with tax added: 10 at 5% prints
                        // 10.5, padded to 7 characters, then the 11-character amount.
                        details = details + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), currentUnitPrice
                                + (currentUnitPrice * (taxPercent / 100))), 7, 'L')
                                + AppUtils.buildSpaces(1)
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), taxAmount), 11, 'L') + lineSeparator;
                    } else {
                        details = details + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), currentUnitPrice), 7, 'L')
                                + AppUtils
                                .buildSpaces(1)
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineTotal), 11, 'L') + lineSeparator;
                        // On an untaxed line taxPercent keeps its earlier rate once any VAT has
                        // accrued, and is 0 only while vatTotal is still 0.
                        taxPercent = vatTotal > 0 ? taxPercent : 0;
                    }
                }
            }
            details = details + AppUtils.repeatString("-", 48) + lineSeparator;
            // Queried with the number and prefix set by appendOrderHeader; a null cursor skips the
            // promotion step and leaves the promotions list as it was.
            Cursor promotionInformation = PromotionQueries.getPromotionInformation(context, documentNumber, documentPrefix);
            if (promotionInformation != null) {
                promotions = new ArrayList<>();
                // Rows with the same plan number are merged into one entry
                ArrayList<Integer> planNumbers = new ArrayList<Integer>();
                // moveToFirst is false for an empty result, so no entries are added and the list
                // stays empty.
                if (promotionInformation.moveToFirst()) {
                    do {
                        PromotionEntry anotherEntry = new PromotionEntry();
                        String description = promotionInformation.getString(promotionInformation.getColumnIndex("PromotionDescription"));
                        int promotionPlanNumber = promotionInformation.getInt(promotionInformation.getColumnIndex("PromotionPlanNumber"));
                        double promotionFreeItemAmount = promotionInformation.getDouble(promotionInformation.getColumnIndex("PromotionAmount"));
                        double promotionFreeItemQuantity = promotionInformation.getDouble(promotionInformation.getColumnIndex("PromotionQuantity"));
                        // Both lists are empty only on the first row, which starts a new entry as
                        // the final branch does. Example: amount 4.0 with quantity 0 stores 4.0,
                        // and with quantity 2 it stores 8.0.
                        if (planNumbers.size() == 0 && promotions.size() == 0) {
                            planNumbers.add(promotionPlanNumber);
                            if (promotionFreeItemQuantity > 0) {
                                anotherEntry.setAmount(promotionFreeItemAmount * promotionFreeItemQuantity);
                            } else {
                                anotherEntry.setAmount(promotionFreeItemAmount);
                            }
                            anotherEntry.setQuantity(promotionFreeItemQuantity);
                            anotherEntry.setDescription(description);
                            anotherEntry.setPlanNumber(promotionPlanNumber);
                            promotions.add(anotherEntry);
                        }
                        else if (planNumbers.contains(promotionPlanNumber)) {
                            for (int indx = 0; indx < promotions.size(); indx++) {
                                if (promotions.get(indx).getPlanNumber() == promotionPlanNumber) {
                                    PromotionEntry promotionEntry = promotions.get(indx);
                                    // Later rows of the same plan add amount * quantity, or the
                                    // bare amount when quantity is 0. For example, rows (2.0, 3)
                                    // and (1.5, 2) give amount 9.0 and quantity 5, and the
                                    // description becomes the last row's.
                                    promotionEntry.setAmount(
                                            promotions.get(indx).getAmount() + (promotionFreeItemQuantity > 0 ? promotionFreeItemAmount * promotionFreeItemQuantity : promotionFreeItemAmount));
                                    promotionEntry.setQuantity(promotions.get(indx).getQuantity() + promotionFreeItemQuantity);
                                    promotionEntry.setDescription(description);
                                    promotionEntry.setPlanNumber(promotionPlanNumber);
                                    promotions.set(indx, promotionEntry);
                                    break;
                                }
                            }
                        } else {
                            // A new plan number gets its own entry and is recorded in planNumbers,
                            // so later rows with the same plan merge into it.
                            planNumbers.add(promotionPlanNumber);
                            if (promotionFreeItemQuantity > 0) {
                                anotherEntry.setAmount(promotionFreeItemAmount * promotionFreeItemQuantity);
                            } else {
                                anotherEntry.setAmount(promotionFreeItemAmount);
                            }
                            anotherEntry.setQuantity(promotionFreeItemQuantity);
                            anotherEntry.setDescription(description);
                            anotherEntry.setPlanNumber(promotionPlanNumber);
                            promotions.add(anotherEntry);
                        }
                    } while (promotionInformation.moveToNext());
                }
                promotionInformation.close();
            }


            // The scheme section and its heading print only when the first pass found FOC or
            // discounted items.
            if (schemeItems.size() > 0) {
                details = details + AppUtils.padString(" ", 15, 'L') + "Scheme Description" + lineSeparator;
                details = details + AppUtils.repeatString("-", 48) + lineSeparator;
                for (int i = 0; i < schemeItems.size(); i++) {
                    OrderItem orderItem = schemeItems.get(i);

                    orderType = orderItem.getLineNo();

                    itemName = orderItem.getName().substring(0, Math.min(orderItem.getName().length(), 25));
                    itemCode = orderItem.getCode();
                    itemCodes.add(itemCode);

                    // A FOC item prints its name padded to 24, its code padded to 9 and a quantity
                    // column fixed at 0.0 rather than the item's quantity.
                    if (orderItem.getType() == 1) {
                        currentUnitPrice = 0.0;

                        // Item Name
                        details = details + AppUtils.padString(itemName, 24, 'R') + AppUtils.buildSpaces(1);

                        // Code
                        details = details + AppUtils.padString(itemCode, 9, 'R');

                        // Pack/Qty
                        details = details + AppUtils.padString(String.valueOf(0.0), 10, 'L') + lineSeparator;
                    }
                    // Promotion lines print under a scheme item whose line number is not 4 or 7.
                    // The list is cleared afterwards, so they appear under the first such item
                    // only and discountTotal counts each promotion once.
                    if (orderType != 4 && orderType != 7 &&
                            promotions.size() > 0) {
                        for (int indx = 0; indx < promotions.size(); indx++) {
                            itemName = promotions.get(indx).getDescription().
                                    substring(0, Math.min(promotions.get(indx).getDescription().length(), 25));
                            itemCode = "";
                            // The rounded amount is printed as "-" plus Java's default double
                            // text, so 9.0 prints as -9.0.
                            double tot_discount = AppUtils.roundDecimal(promotions.get(indx).getAmount(), AppStartup.getDecimalPlaces());
                            // discountTotal is reset at the start of this method, so it holds
                            // only this order's promotions.
                            discountTotal = discountTotal + tot_discount;

                            // Item Name
                            details = details + AppUtils.padString(itemName, 24, 'R') + AppUtils.buildSpaces(1);

                            // Code
                            details = details + AppUtils.padString(itemCode, 9, 'R');

                            // discount
                            details = details + AppUtils.padString("-" + tot_discount, 10, 'L') + lineSeparator;
                        }
                        promotions.clear();
                    }

                }
            }

            // grandTotal holds the subtotal before discounts and VAT.
            grandTotal = subtotal;
            // Worked: subtotal 30, discountTotal 9 and vatTotal 1.5 give 30 - 9 + 1.5 = 22.5.
            netPayable = AppUtils.roundDecimal(subtotal - discountTotal + vatTotal, AppStartup.getDecimalPlaces());

            // Payment type 0 is paid in cash; any other type goes to the outstanding balance
            double cashPost, creditPost;
            // With netPayable 22.5, type 0 prints cash 22.5 and outstanding 0.0; any other type
            // prints cash 0.0 and outstanding 22.5.
            if (paymentType != 0) {
                cashPost = 0.0;
                creditPost = netPayable;
            } else {
                cashPost = netPayable;
                creditPost = 0.0;
            }

            // balanceDue is reformatted with the configured decimal places before the summary, so
            // it matches the other printed amounts.
            details = details + AppUtils.repeatString("-", 48) + lineSeparator;
            // Null or non-numeric text is parsed safely, so the summary block is still printed.
            balanceDue = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), AppUtils.parseDoubleSafe(balanceDue));

            // Summary rows pad the label to 21 and the colon to 2, then the value to 20.
            details = details + AppUtils.padString(" ", 15, 'L') + "Sales Summary" + AppUtils.padString(" ", 10, 'R') + lineSeparator;
            details = details + AppUtils.repeatString("-", 48) + lineSeparator;
            details = details + AppUtils.padString("Total Amount", 21, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), subtotal), 20, 'R') + lineSeparator;
            details = details + AppUtils.padString("Total Discount", 21, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), discountTotal), 20, 'R') + lineSeparator;
            // taxPercent still holds the rate of the last taxed line printed, or 0 if no VAT was
            // charged, so this label reflects only that line and not a mix of rates.
            details = details + AppUtils.padString("VAT@ " + taxPercent + "%", 21, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vatTotal), 20, 'R') + lineSeparator;
            // The payable figure is the BalanceDueAmount from the metadata, not the netPayable
            // computed above.
            details = details + AppUtils.padString("Amount Payable", 21, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(balanceDue, 20, 'R') + lineSeparator;
            details = details + AppUtils.padString("Cash Collected", 21, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), cashPost), 20, 'R') + lineSeparator;

            details = details + AppUtils.padString("Outstanding Balance", 21, 'R') + AppUtils.padString(":", 2, 'R')
                    + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), creditPost), 20, 'R') + lineSeparator;
            details = details + AppUtils.repeatString("-", 48) + lineSeparator;


            details = details + "* Thank You for your Business" + lineSeparator;
            // The footer names the location from LocationConfig, padded to 15.
            details = details + "* For " + AppUtils.padString(LocationConfig.getLocationName(), 15, 'R') + lineSeparator;


        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, VatReceiptBuilder.class.getSimpleName());
        }
        return details;
    }

    /**
     * Builds the title block. The first title of each report is marked [Original], because the
     * flag is cleared here and buildReport sets it back after both copies. Later calls within the
     * same report print [Duplicate].
     */
    public StringBuilder buildReceiptTitle() {
        StringBuilder reportBuilder = new StringBuilder();
        reportBuilder.append(lineSeparator);

        // The company line prints only for the two known license notes; any other note prints no
        // company line.
        if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ACME_COAST_LICENSE))
            reportBuilder.append(AppUtils.padString(" ", 14, 'L') + "Acme Foods Coast"  + AppUtils.padString(" ", 7, 'R') + lineSeparator);
        else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ACME_DELTA_LICENSE))
            reportBuilder.append(AppUtils.padString(" ", 14, 'L') + "Acme Foods Delta"  + AppUtils.padString(" ", 7, 'R') + lineSeparator);

        reportBuilder.append(AppUtils.padString(" ", 14, 'L') + LocationConfig.getLocationName() + AppUtils.padString(" ", 7, 'R') + lineSeparator);
        reportBuilder.append(AppUtils.padString(" ", 20, 'L') + "VAT Receipt" + AppUtils.padString(" ", 12, 'R') + lineSeparator);

        if (originalPending) {
            reportBuilder.append(AppUtils.padString(" ", 20, 'L') + "[Original]" + AppUtils.padString(" ", 12, 'R') + lineSeparator);
            originalPending = false;
        }
        else
            reportBuilder.append(AppUtils.padString(" ", 20, 'L') + "[Duplicate]" + AppUtils.padString(" ", 12, 'R') + lineSeparator);

        return reportBuilder;
    }

    /**
     * Appends the text from buildItemDetails, a blank line and the database message text to the
     * caller's builder, and returns that same builder.
     */
    public final StringBuilder appendOrderDetails(StringBuilder reportContent, ArrayList<OrderItem> orderItems,
                                             Map<String, String> metadata) {
        try {
            String details = buildItemDetails(orderItems, metadata.get("CustomerID"));
            reportContent.append(details);

            // The net-off amount is rounded, then negated when the balance due is negative, so 5.0
            // with a balance of -20 becomes -5.0.
            double netOffFreeSales = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(metadata.get("NetOffAmount")), AppStartup.getDecimalPlaces());
            if (AppUtils.parseDoubleSafe(metadata.get("BalanceDueAmount")) < 0)
                netOffFreeSales *= -1.0;

            AppUtils.roundDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(metadata.get("BalanceDueAmount")) + netOffFreeSales, AppStartup.getDecimalPlaces()) - netOffFreeSales, AppStartup.getDecimalPlaces());

            reportContent.append(lineSeparator);
            // The message text from DbCommon follows the blank line and ends the body.
            reportContent.append(DbCommon.getMessageText(context) + lineSeparator);


        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, VatReceiptBuilder.class.getSimpleName());
        }
        return reportContent;
    }

    /**
     * Copies order metadata into the shared fields, then writes the contact, outlet, invoice and
     * column-title blocks. It must run before appendOrderDetails, since the promotion query, the
     * payment split and the payable line depend on fields set here.
     */
    public final StringBuilder appendOrderHeader(StringBuilder reportContent, Map<String, String> metadata,
                                            int totalCopies, int orderItemsSize, ArrayList<OrderItem> orderItems) {

        try {
            CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();
            documentPrefix= metadata.get("DocumentPrefix");
            documentNumber = AppUtils.parseIntSafe(metadata.get("DocumentNumber"));
            // The printed date is the device's current date in dd/MM/yyyy, not a date from the
            // metadata.
            String billDate = AppUtils.formatCurrentDate("dd/MM/yyyy");

            DbCommon.getDivisionDescription(context, AppUtils.parseIntSafe(metadata.get("DivisionID")));

            // The cast keeps the low 8 bits, so 256 becomes 0 and is posted as cash.
            paymentType = (byte) AppUtils.parseIntSafe(metadata.get("PaymentType"));
            String deliveryDate = metadata.get("OrderDeliveryDate");
            String deliveryRoute = metadata.get("OrderDeliveryRoute");

            balanceDue = metadata.get("BalanceDueAmount");
            String DSDNumbers = metadata.get("DSDNumber");
            AppUtils.parseDoubleSafe(metadata.get("NetOffAmount"));

            // Kept in a field for use outside this method; this method does not print it.
            presoldPrefix = metadata.get("PresoldOrderPrefix");
            // The literal text "null" in metadata is treated as no prefix. A missing key is
            // treated the same way.
            if (presoldPrefix == null || presoldPrefix.equals("null"))
                presoldPrefix = "";

            AppUtils.parseDoubleSafe(metadata.get("TotalDebitSales"));
            AppUtils.parseDoubleSafe(metadata.get("TotalOtherItems"));
            AppUtils.parseDoubleSafe(metadata.get("TotalCreditSales"));

            reportContent.append(AppUtils.repeatString("-", 48) + lineSeparator);
            reportContent.append(AppUtils.padString("TEL", 10, 'R') + AppUtils.padString(":", 1, 'R')
                    + AppUtils.padString(LocationConfig.getPhone(), 14, 'R') + lineSeparator);
            reportContent.append(AppUtils.padString("VAT NUMBER", 10, 'R') + AppUtils.padString(":", 1, 'R')
                    + AppUtils.padString(" ", 0, 'R') + lineSeparator);
            reportContent.append(AppUtils.padString("LOCATION", 10, 'R') + AppUtils.padString(":", 1, 'R')
                    + AppUtils.padString(LocationConfig.getAddress(), 28, 'R') + lineSeparator);

            reportContent.append(AppUtils.repeatString("-", 48) + lineSeparator);
            reportContent.append(AppUtils.padString("Outlet Name : ", 13, 'R') + AppUtils.padString(customerName, 34, 'R') + lineSeparator);
            // The prefix is followed directly by the number, so prefix INV and number 42 print
            // INV42.
            reportContent.append(AppUtils.padString("Invoice No : ", 12, 'R') + AppUtils.padString(documentPrefix+documentNumber, 15, 'R')
                    + AppUtils.padString("Date : ", 6, 'R') + AppUtils.padString(billDate, 12, 'R') + lineSeparator);
            reportContent.append(AppUtils.padString("PJP Code : ", 11, 'R') + AppUtils.padString(RouteSettings.getRouteCode(), 8, 'R')
                    + AppUtils.padString("Section :", 9, 'R') + AppUtils.padString(" ", 16, 'R') + lineSeparator);
            reportContent.append(AppUtils.padString("DSR Name : ", 11, 'R') + AppUtils.padString(SalesmanRepository.getLocalizedSalesmanName(), 34, 'R') + lineSeparator);

            reportContent.append(AppUtils.repeatString("-", 48) + lineSeparator);
            // Column titles use the widths of the detail rows: 15 for the name, 8 for quantity, 7
            // for price and 11 for amount, with the last two padded with 'L' like the figures.
            reportContent.append(AppUtils.padString("Sku", 15, 'R') + AppUtils.padString(" ", 1, 'R')
                    + AppUtils.padString("Qty", 8, 'R') + AppUtils.padString(" ", 1, 'R')
                    + AppUtils.padString("Price", 7, 'L') + AppUtils.padString(" ", 1, 'R')
                    + AppUtils.padString("Amount", 11, 'L') + lineSeparator);
            reportContent.append(AppUtils.repeatString("-", 48) + lineSeparator);
        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, VatReceiptBuilder.class.getSimpleName());
        }
        return reportContent;
    }

    /**
     * A non-static inner class, so instances are created through an enclosing VatReceiptBuilder.
     * type 1 marks a free-of-charge item, and lineNo is read as the order type and compared with
     * 4, 5 and 7.
     */
    public class OrderItem{

        /**
         * buildItemDetails treats discountPercent as the VAT rate, and subtracts discount from the
         * unit price only when computing the VAT amount.
         */
        public double quantity, freeQuantity, discount, discountPercent, unitPrice;
        public int lineNo, type;
        public String name, code, group;

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public void setFreeQuantity(double freeQuantity) {
            this.freeQuantity = freeQuantity;
        }

        public void setRate(double rate) {}

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setDiscountPercent(double discountPercent) {
            this.discountPercent = discountPercent;
        }

        public void setLevelTotal(double levelTotal) {}

        public void setLevelDiscount(double levelDiscount) {}

        public void setNetTotal(double netTotal) {}


        public void setType(int type) {
            this.type = type;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getGroup() {
            return group;
        }


        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLabel(String label) {}

        public double getFreeQuantity() {
            return freeQuantity;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getDiscount() {
            return discount;
        }

        public double getDiscountPercent() {
            return discountPercent;
        }

        public String getName() {
            return name;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setLineNo(int lineNo) {
            this.lineNo = lineNo;
        }

        public int getLineNo() {
            return lineNo;
        }
    }

    /**
     * After merging there is one entry per plan number: amount sums amount times quantity, or the
     * bare amount when quantity is 0, quantity sums the row quantities, and description is the
     * last row's.
     */
    public class PromotionEntry{
        public int planNumber;
        public String description;
        public double amount,quantity;

        public void setDescription(String description) {
            this.description = description;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPlanNumber(int planNumber) {
            this.planNumber = planNumber;
        }

        public String getDescription() {
            return description;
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
}
