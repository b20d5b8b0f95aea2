/*
 * Produces a fixed-width printed receipt as one text string: generateOrderReport sets the context,
 * then appends the header and then the item details to one StringBuilder. The header step copies
 * the document prefix, document number and balance due from the data map into instance fields. The
 * detail step reads those fields back to query promotions and print the sales summary, so the
 * header has to run first. The detail step walks the items twice, once for priced lines and once
 * for the trade price list, and in between folds promotion rows by plan number and prints them
 * under discounted items. Totals and per-item values live in instance fields, most of which each
 * detail run resets or overwrites, so one instance builds one receipt at a time. Each step logs
 * its own exceptions and returns what it had built, so a failure gives a shorter receipt rather
 * than none.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.RouteSettings;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Builds a fixed-width text order receipt from a list of items plus summary data.
 *
 * <p>The report generator reads promotion data, groups items, and emits a compact
 * text receipt suitable for a fixed-width printer.</p>
 */
public class ReceiptReport2
{


    /**
     * Set by generateOrderReport and passed to the promotion query and the message text lookup;
     * calling generateItemTrnDetails directly before that passes it on as null.
     */
    public Context context = null;
    /**
     * Ends every receipt line, both in the header and the details.
     */
    public String lineSeparator = "\r\n";
    // Stores transient promotion details while the receipt is assembled.
    public ArrayList<Promotion> promotions;

    /**
     * Scratch values for the item being handled, overwritten on each loop pass and left holding
     * values from the last pass once a run ends.
     */
    public String itemDescription;
    public String itemCode;
    public int itemCategory;
    public double unitPrice;
    public double lineAmount;

    /**
     * Running totals reset at the start of generateItemTrnDetails; vatTotal and discountTotal feed
     * the Sale line, and netSale is worked out from them once all items and promotions have been
     * added.
     */
    public double vatTotal;
    public double grossTotal;
    public double discountTotal;
    public double netSale;

    /**
     * discountedItems is refilled on each run with items that are FOC, carry their own net-off, or
     * belong to an order with a positive NetOffAmount; itemCodes gathers each code handled, so
     * codes of items in both sections appear twice.
     */
    public ArrayList<OrderItem> discountedItems;
    public ArrayList<String> itemCodes;
    public String presoldPrefix = "";
    /**
     * invoiceNumber and invoicePrefix are copied from the data map by generateOrderHeader and
     * serve as keys for the promotion query, so they must be set before details are built.
     */
    public int invoiceNumber = 0;
    public String invoicePrefix = null;
    /**
     * Raw BalanceDueAmount text from the header step, later replaced by its rounded form; the
     * default applies only if the header step never assigns it.
     */
    public String balanceDue = "0.0";


    /**
     * One promotion plan as printed in the scheme section; amount and quantity hold totals across
     * every cursor row that shares the plan number.
     */
    public class Promotion
    {
        public String description;
        public double amount;
        public double quantity;
        public int planNumber;
        public String getDescription()
        { return description; }
        public void setAmount(double plan_amount) {
            this.amount = plan_amount;
        }
        public void setPlanNumber(int plan_number) {
            this.planNumber = plan_number;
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


    //region  OrderItem Class Property Fields
    public class OrderItem {

        /**
         * One order line as the caller fills it in: focFlag 1 marks a free item, netOff is a
         * per-unit reduction used in the VAT sum, and discountPercent is read by
         * generateItemTrnDetails as the VAT rate.
         */
        public int category;
        public String code;
        /** @noinspection ALL*/
        public void setUnusedTotal(double total) {}
        public void setCategory(int category) {
            this.category = category;
        }
        /**
         * Returns itemCode, the value printed on receipts, not the separate code field.
         */
        public String getItemCode() {
            return itemCode;
        }
        public String description;
        public void setUnusedText(String itemPackSize) {}
        public void setCode(String code) {
            this.code = code;
        }
        public String getCode() {
            return code;
        }
        public String itemCode;
        /** @noinspection ALL*/
        public void setUnusedQuantity(double vat_rate) {}
        public void setFocFlag(int focFlag) {
            this.focFlag = focFlag;
        }
        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public int focFlag;
        public double total;
        /** @noinspection ALL*/
        public void setUnusedNetOff(double discRate) {}
        /** @noinspection ALL*/
        public void setUnusedAmount(double amount) {}
        public double unitPrice;
        public double quantity;
        public double netOff;
        public double discountPercent;
        public double getQuantity() {
            return quantity;
        }
        public void setDiscountPercent(double discountPercent) {
            this.discountPercent = discountPercent;
        }
        public void setNetOff(double discountAmount) {
            this.netOff = discountAmount;
        }
        public double getNetOff() {
            return netOff;
        }
        public void setUnitPrice(double price) {
            this.unitPrice = price;
        }
        public double getDiscountPercent() {
            return discountPercent;
        }
        public void setQuantity(double qty) {
            this.quantity = qty;
        }
        public double getTotal() {
            return total;
        }
        public double getUnitPrice() {
            return unitPrice;
        }
        public String getDescription() {
            return description;
        }
        public void setTotal(double lineAmount) {
            this.total = lineAmount;
        }
        public int getFocFlag() {
            return focFlag;
        }
        public int getCategory() {
            return category;
        }

    }
    //endregion

    /**
     * Maps Calendar weekday values to the printed day name.
     */
    public final String getWeekDay(int dayOfWeek)
    {
        // Matches against Calendar's day constants; any other value falls through to the empty
        // string below.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "SUNDAY";
            case Calendar.MONDAY:
                return "MONDAY";
            case Calendar.TUESDAY:
                return "TUESDAY";
            case Calendar.WEDNESDAY:
                return "WEDNESDAY";
            case Calendar.THURSDAY:
                return "THURSDAY";
            case Calendar.FRIDAY:
                return "FRIDAY";
            case Calendar.SATURDAY:
                return "SATURDAY";
        }
        return "";
    }//end getWeekDay


    /**
     * Builds the full order receipt report.
     *
     * @param ctx application context used for database lookups
     * @param orderItems items added to the order
     * @param data summary values used in the header, totals, and report metadata
     * @param userId value passed on to the header builder
     * @return the formatted receipt ready for printing
     */
    public String generateOrderReport(Context ctx, ArrayList<OrderItem> orderItems, java.util.Map<String, String> data, int userId)
    {
        StringBuilder reportBuffer = null;

        try{
            this.context = ctx;
            reportBuffer = new StringBuilder();
            // The header runs first because it stores invoicePrefix, invoiceNumber and balanceDue,
            // which the details step reads. A null orderItems list throws here, and the catch
            // below then returns the empty builder.
            generateOrderHeader(reportBuffer,data, userId,orderItems.size(),orderItems);
            // Both sub-steps catch their own exceptions, so a failure in one still leaves the text
            // built so far in the builder.
            generateOrderDetails(reportBuffer,orderItems, data);
        }catch(Exception e){
            FileLogger.logException("generateOrderReport",e, ReceiptReport2.class.getSimpleName());
        }
        return reportBuffer != null ? reportBuffer.toString() : null;

    }//end generateOrderReport


    /**
     * Renders the item table, promotion summary, and totals section.
     */
    public final String generateItemTrnDetails(ArrayList<OrderItem> items, String customerId, java.util.Map<String,String> data)
    {
        // The method accumulates line items first and then appends promotion
        // and summary data below the item table.
        String detailsText = null;
        try{
            // Resets the per-run collections and totals so a second call on the same instance does
            // not add to the earlier receipt; promotions is reset only when the promotion query
            // returns a cursor.
            itemCodes = new ArrayList<>();
            grossTotal = 0.0;
            discountTotal = 0.0;
            vatTotal = 0.0;
            discountedItems = new ArrayList<>();
            detailsText = "";
            double otherTotal = 0.0;
            int itemFlag = 0;
            // region Iterate through Order Items
            for(int i = 0; i < items.size(); ++i)
            {
                OrderItem li = items.get(i);

                // An order-level NetOffAmount above 0 sends every item to the scheme section, not
                // just those with their own net-off; the map value is parsed again on each pass.
                if (li.getFocFlag() == 1 || (li.getNetOff() > 0 || AppUtils.parseDoubleSafe(data.get("NetOffAmount")) > 0)) {
                        discountedItems.add(li);
                    }

                itemCategory = li.getCategory();
                li.getCode();
                itemDescription = li.getDescription();
                itemCode = li.getItemCode();
                // Slashes in the code become commas for the printed code line; a null item code
                // throws here, and the outer catch returns only the lines built so far.
                itemCode = itemCode.replace("/", ",");
                itemCodes.add(itemCode);
                // The unitPrice field is zeroed for FOC items, but lineAmount below uses the
                // item's own price, so it is nonzero for them too; only the grossTotal and
                // printing steps leave FOC lines out.
                if (li.getFocFlag() == 1) {
                    unitPrice = 0;
                }else {
                    unitPrice = li.getUnitPrice();
                    AppUtils.roundDecimal(li.getNetOff(), AppStartup.getDecimalPlaces());
                }


                li.getTotal();
                // Example: price 10 and quantity 3 give 30, which is rounded below only for the
                // printed line.
                lineAmount = li.getUnitPrice() * li.getQuantity();
                if (li.getFocFlag() != 1) { grossTotal += lineAmount;}
                if (itemCategory == 5) {
                    otherTotal = AppUtils.roundDecimal(otherTotal + lineAmount, AppStartup.getDecimalPlaces());
                }
                if (itemFlag == 0) {  itemFlag = 1;  }

                // FOC items print nothing here; they appear only in the scheme section and the
                // trade price list.
                if (li.getFocFlag() !=1) {

                    detailsText += AppUtils.padString(itemDescription, 20, 'R');
                    detailsText += AppUtils.padString(" ", 1, 'R');

                    lineAmount = AppUtils.roundDecimal(lineAmount, AppStartup.getDecimalPlaces());

                            // discountPercent is used as a VAT rate. Example: price 10, net-off 1,
                            // quantity 3, rate 15 add 9 × 0.15 × 3 = 4.05 to vatTotal, while the
                            // printed amount is 30 + 4.5 = 34.5, since the printed figure does not
                            // subtract net-off.
                            if (li.getDiscountPercent() > 0) {
                                double vatRate = li.getDiscountPercent();
                                vatTotal += (li.getUnitPrice() - li.getNetOff()) * (vatRate / 100) * li.getQuantity();
                                double vatAmount = lineAmount * (vatRate / 100);
                                double valueBeforVat = lineAmount + vatAmount;
                                detailsText += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), valueBeforVat), 11, 'L') + lineSeparator;

                            } else {
                                detailsText += AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount), 11, 'L') + lineSeparator;
                            }

                        // This check sits inside the non-FOC branch, so each line printed here
                        // gets its code in parentheses padded to 15.
                        if (li.getFocFlag() == 1) {
                            detailsText += AppUtils.padString("FOC", 7, 'R') + lineSeparator;
                        } else {
                            detailsText += AppUtils.padString("(" + itemCode + ")", 15, 'R') + lineSeparator;
                        }

                    }//endIf focFlag

            }//end foreach item
            //endregion


            detailsText += AppUtils.repeatString("-", 32) + lineSeparator;

            //region Apply Order Level Promotion
            Cursor orderPromotions = PromotionQueries.getPromotionInformation(context, invoiceNumber, invoicePrefix);
            // Rows come from the promotion query keyed by the invoice number and prefix stored by
            // the header step. A null cursor skips the section and leaves promotions holding
            // whatever it held before.
            if(orderPromotions != null) {
                promotions = new ArrayList<>();
                ArrayList<Integer> planNos = new ArrayList<>();

                if (orderPromotions.moveToFirst()) {
                    do {
                        try{
                            Promotion schemeItem =  new Promotion();
                            String promoPlanDesc = orderPromotions.getString(orderPromotions.getColumnIndex("PromotionDescription"));
                            int promoPlanNo = orderPromotions.getInt(orderPromotions.getColumnIndex("PromotionPlanNumber"));
                            double promoPlanAmt = orderPromotions.getDouble(orderPromotions.getColumnIndex("PromotionAmount"));
                            int promoQtyIndex = orderPromotions.getColumnIndex("PromotionQuantity");
                            double promoQty = orderPromotions.getDouble(promoQtyIndex);
                            // planNos and promotions grow together, so this is 0 only for the
                            // first row; that branch does the same work as the new-plan branch
                            // below.
                            int promotionCount = planNos.size() + promotions.size();

                            if (promotionCount == 0)
                            {
                                planNos.add(promoPlanNo);
                                // The plan amount is per unit when a quantity is given. Example:
                                // amount 2.5 with quantity 4 records 10, while amount 3 with
                                // quantity 0 records 3.
                                schemeItem.setAmount(promoQty > 0 ? (promoPlanAmt * promoQty) : promoPlanAmt);
                                schemeItem.setQuantity(promoQty);
                                schemeItem.setDescription(promoPlanDesc);
                                schemeItem.setPlanNumber(promoPlanNo);
                                promotions.add(schemeItem);
                            }
                            else {
                                // Rows repeating a plan number fold into the existing entry: if
                                // both rows above share one plan, the entry ends at amount 13 and
                                // quantity 4, with the description of the latest row.
                                if(planNos.contains(promoPlanNo)){
                                    for(int k=0; k<promotions.size(); ++k)
                                        if(promotions.get(k).getPlanNumber() == promoPlanNo) {
                                            schemeItem = promotions.get(k);
                                            // Later rows for a plan already seen add the same way
                                            // as a first row, the plan amount as it stands when
                                            // quantity is 0.
                                            schemeItem.setAmount(promotions.get(k).getAmount() + (promoQty > 0 ? (promoPlanAmt * promoQty) : promoPlanAmt));
                                            schemeItem.setQuantity(promotions.get(k).getQuantity() +  promoQty);
                                            schemeItem.setDescription(promoPlanDesc);
                                            schemeItem.setPlanNumber(promoPlanNo);
                                            promotions.set(k,schemeItem);
                                            break;
                                        }
                                }
                                else {
                                    planNos.add(promoPlanNo);
                                    schemeItem.setAmount(promoQty > 0 ? (promoPlanAmt * promoQty) : promoPlanAmt);
                                    schemeItem.setQuantity(promoQty);
                                    schemeItem.setDescription(promoPlanDesc);
                                    schemeItem.setPlanNumber(promoPlanNo);
                                    promotions.add(schemeItem);
                                }
                            }//end elseIf
                        }//endTry
                        catch(Exception e)
                        {
                            FileLogger.logException("generateItemTrnDetails",e, ReceiptReport2.class.getSimpleName());
                            // A failure on any row closes the cursor and returns only the item
                            // table, so the scheme, summary and footer sections are left off.
                            orderPromotions.close();
                            return detailsText;
                        }
                    } while (orderPromotions.moveToNext());
                }//end foreach promotion row

                try{
                    // Closed once the last row is read; a failure here also returns just the item
                    // table.
                    orderPromotions.close();
                }//endTry
                catch(Exception e)
                {
                    FileLogger.logException("generateItemTrnDetails",e, ReceiptReport2.class.getSimpleName());
                    return detailsText;
                }
            }//end if cursor
            //endregion


            //region Add Discounted Items of service report
            //######## Prepare addl Items for Focs and Print ########
            int index;
            double scheme_amt;
            // The scheme section prints only when at least one item was flagged in the first loop.
            if(discountedItems.size() > 0){

                detailsText += AppUtils.padString(" ",8, 'L') + "Scheme Description" + lineSeparator;

                detailsText += AppUtils.repeatString("-", 32) + lineSeparator;
                for(int i=0; i < discountedItems.size(); ++i) {

                    OrderItem li = discountedItems.get(i);
                    itemCategory = li.getCategory();
                    // Descriptions are cut to 15 characters here, against 20 and 25 elsewhere;
                    // itemCodes gets the code again without the slash replacement.
                    itemDescription = li.getDescription().substring(0, Math.min(li.getDescription().length(), 15));
                    itemCode = li.getItemCode();
                    itemCodes.add(itemCode);

                    // FOC items print a zero amount and then their code line.
                    if(li.getFocFlag() == 1){
                        unitPrice = 0;

                        detailsText += AppUtils.padString(itemDescription, 20, 'R') + AppUtils.buildSpaces(1);
                        detailsText += AppUtils.padString(String.valueOf(0.0), 10, 'L') + lineSeparator;
                        detailsText += AppUtils.padString("(" + itemCode + ")", 15, 'R') + lineSeparator;
                    }

                    // Items in categories 4 and 7 never print the promotion lines.
                    if(itemCategory != 4 && itemCategory != 7) {
                        if (promotions != null && promotions.size() > 0) {
                            for (index = 0; index < promotions.size(); ++index) {
                                String desc = promotions.get(index).getDescription();
                                itemDescription = desc.substring(0, Math.min(desc.length(), 25));
                                scheme_amt = AppUtils.roundDecimal(promotions.get(index).getAmount(),AppStartup.getDecimalPlaces());
                                discountTotal += scheme_amt;
                                detailsText += AppUtils.padString(itemDescription, 20, 'R') + AppUtils.buildSpaces(1);
                                // The amount is joined as Java's default double text after a minus
                                // sign, not through the decimal formatter used on other lines.
                                detailsText += AppUtils.padString("-" + scheme_amt, 10, 'L') + lineSeparator;
                            }
                            // Clearing after the first printing means promotion lines appear once,
                            // under the first eligible discounted item, and discountTotal counts
                            // each plan once.
                            promotions.clear();
                        }//end if
                    }//endIf
                }//end for
            }//endIf
            //endregion

            detailsText += AppUtils.repeatString("-", 32) + lineSeparator;

            // A null or non-numeric balanceDue reads as 0. The Sale line below reads back this
            // rounded value.
            balanceDue = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), AppUtils.parseDoubleSafe(balanceDue));
            detailsText += AppUtils.padString(" ",8, 'L') + "Sales Summary" +
                    AppUtils.padString(" ",5, 'R') + lineSeparator;

            // Example: balance due 100, VAT 4.05 and discount 13 give a Sale of 100 − 4.05 + 13 =
            // 108.95, while the Net line prints the balance due itself.
            netSale = Double.parseDouble(balanceDue) - vatTotal + discountTotal;
            detailsText += AppUtils.repeatString("-", 32) + lineSeparator;
            detailsText += AppUtils.padString("Sale :", 10, 'R') + AppUtils.padString(" ", 11, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), netSale), 10, 'L') + lineSeparator;
            detailsText += AppUtils.padString("VAT :", 10, 'R') + AppUtils.padString(" ", 11, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vatTotal), 10, 'L') + lineSeparator;
            detailsText += AppUtils.padString("Discount :", 10, 'R') + AppUtils.padString(" ", 11, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), discountTotal), 10, 'L') + lineSeparator;
            detailsText += AppUtils.padString("Net :", 10, 'R') + AppUtils.padString(" ", 11, 'R') + AppUtils.padString(balanceDue, 10, 'L') + lineSeparator;
            detailsText += AppUtils.repeatString("-", 32) + lineSeparator;
            detailsText += AppUtils.padString(" ",8, 'L') + "Trade Price" +
                    AppUtils.padString(" ",5, 'R') + lineSeparator;
            detailsText += AppUtils.repeatString("=", 32) + lineSeparator;
            // The trade price list covers every item, FOC ones included, each with its own unit
            // price.
            for (int j = 0; j < items.size(); ++j) {

                OrderItem li = items.get(j);


                itemDescription = li.getDescription().substring(0, Math.min(li.getDescription().length(), 20));
                unitPrice = li.getUnitPrice();

                detailsText += AppUtils.padString(itemDescription, 20, 'R') + " = " + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), unitPrice), 7, 'R')+ lineSeparator;

            }

            detailsText += AppUtils.repeatString("-", 32) + lineSeparator;
            detailsText += "* Thank You for your Business"+ lineSeparator;
            detailsText += "* For " + AppUtils.padString(LocationConfig.getLocationName(), 20, 'R') + lineSeparator;

            detailsText += AppUtils.repeatString("-", 32) + lineSeparator;

            // Only the time part of the current timestamp is printed.
            detailsText += AppUtils.padString(" ",5, 'L') + "Printing Time:"
                    + AppUtils.padString(AppUtils.formatTimePart(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"),true),10, 'R')+ lineSeparator;


        }
        catch (Exception e)
        {
            FileLogger.logException("generateItemTrnDetails",e, ReceiptReport2.class.getSimpleName());
        }
        return detailsText;
    }//end generateItemTrnDetails


    /**
     * Appends the item details and the message text block.
     */
    public final StringBuilder generateOrderDetails(StringBuilder reportBuffer,  ArrayList<OrderItem> orderItems, java.util.Map<String, String> data)
    {
        try
        {
            // Whatever the item section returns, partial text included, is appended before the
            // message block.
            reportBuffer.append(generateItemTrnDetails(orderItems, data.get("CustomerID"), data));

            AppUtils.roundDecimal(AppUtils.parseDoubleSafe(data.get("NetOffAmount")), AppStartup.getDecimalPlaces());
            double dueAmt = AppUtils.parseDoubleSafe(data.get("BalanceDueAmount"));

            int status = dueAmt < 0 ? -1 : dueAmt == 0 ? 0 : 1;

            reportBuffer.append(lineSeparator);
            // The message text from the database follows, set apart by line breaks on both sides.
            reportBuffer.append(DbCommon.getMessageText(context));
            reportBuffer.append(lineSeparator);

        }//endTry
        catch(Exception e)
        {
            FileLogger.logException("generateOrderDetails",e, ReceiptReport2.class.getSimpleName());
        }
        return reportBuffer;

    }//end generateOrderDetails




    //region     Generate Order Header

    /**
     * Appends the report header block containing company, customer, route, and
     * item table labels.
     */
    public final StringBuilder generateOrderHeader(StringBuilder reportBuffer, java.util.Map<String, String> data, int userId, int docLineCount, ArrayList<OrderItem> orderItems)
    {
        try
        {
            // Preserve the document and customer metadata used by the header.
            invoicePrefix = data.get("DocumentPrefix");
            // Read with parseIntSafe rather than Integer.parseInt; the details step passes this
            // value to the promotion query.
            invoiceNumber = AppUtils.parseIntSafe(data.get("DocumentNumber"));
            String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");


            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK always yields 1 to 7, so getWeekDay returns a full name here and the
            // substring keeps its first three letters, e.g. WED.
            String weekDay = getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
            String currentDay = weekDay.substring(0,3);

            int docStatus = AppUtils.parseIntSafe(data.get("PaymentType"));
            // Stored as raw text; the details step rounds it and uses it for both the Sale and Net
            // lines.
            balanceDue = data.get("BalanceDueAmount");

            double discAmt =  AppUtils.parseDoubleSafe(data.get("NetOffAmount"));

            //########### Set Presold Prefix ##############
            presoldPrefix = data.get("PresoldOrderPrefix");
            // The map may carry the literal text "null" for an absent prefix, and it is printed as
            // nothing, as is a missing key.
            if(presoldPrefix == null || presoldPrefix.equals("null")) {
                presoldPrefix = "";
            }

            double debitAmount = AppUtils.parseDoubleSafe(data.get("TotalDebitSales"));
            double Others = AppUtils.parseDoubleSafe(data.get("TotalOtherItems"));
            double tradePrice = AppUtils.parseDoubleSafe(data.get("TotalCreditSales"));
            //########### Print Header ########################
            //########## Fetch company and user information ##########
            reportBuffer.append(lineSeparator);
            // Each header line begins with a separator rather than ending with one, so the block
            // opens with a line break.
            reportBuffer.append(AppUtils.padString(" ", 6, 'L')).append("Example Trading Co");
            reportBuffer.append(lineSeparator).append(LocationConfig.getLocationName());
            reportBuffer.append(lineSeparator).append(AppUtils.padString(" ", 5, 'L'))
                    .append("TIN-").append(AppUtils.padString(LocationConfig.getTradeId(), 10, 'R'));
            reportBuffer.append(lineSeparator).append(AppUtils.padString(" ", 7, 'L'))
                    .append("Delivery Receipt");
            reportBuffer.append(lineSeparator).append(AppUtils.repeatString("-", 32));
            reportBuffer.append(lineSeparator).append(AppUtils.padString("POP: ", 5, 'R'))
                    .append(AppUtils.padString(CustomerData.getCustomerCode(),25, 'R'));

            reportBuffer.append(lineSeparator).append(AppUtils.padString("POP TIN No: ", 12, 'R'))
                    .append(AppUtils.padString(CustomerSalesInfo.getTinNumber(),10, 'R'));
            // A null DocumentPrefix is joined as the text null, since Java string concatenation
            // renders null that way.
            reportBuffer.append(lineSeparator).append(AppUtils.padString("Invoice No: ", 12, 'R'))
                    .append(AppUtils.padString(invoicePrefix + invoiceNumber,20, 'R'));
            reportBuffer.append(lineSeparator).append(AppUtils.padString("POP Name: ", 10, 'R'))
                    .append(AppUtils.padString(CustomerData.getCustomerName(), 20, 'R'));
            reportBuffer.append(lineSeparator).append(AppUtils.padString("Date: ", 6, 'R'))
                    .append(AppUtils.padString(currentDate, 10, 'R'));
            reportBuffer.append(lineSeparator).append(AppUtils.padString("PJP: ", 5, 'R'))
                    .append(AppUtils.padString(RouteSettings.getRouteCode(), 15, 'R'));
            reportBuffer.append(lineSeparator).append(AppUtils.padString("Order Booker: ", 14, 'R'))
                    .append(AppUtils.padString(RouteSettings.getRouteName(), 18, 'R'));
            // Shows the route name followed by a comma and the three-letter day, such as ,WED at
            // the end.
            reportBuffer.append(lineSeparator).append(AppUtils.padString("Section: ", 9, 'R'))
                    .append(AppUtils.padString(RouteSettings.getRouteName() + "," + currentDay, 23, 'R'));

            reportBuffer.append(lineSeparator).append(AppUtils.repeatString("=", 32));

            reportBuffer.append(lineSeparator).append(AppUtils.padString("SKU", 3, 'R'))
                    .append(AppUtils.padString(" ", 20, 'R'))
                    .append(AppUtils.padString("Amount", 9, 'L'));

            reportBuffer.append(lineSeparator).append(AppUtils.padString("QTY", 6, 'R'));

            // The closing separator ends with a line break so the item rows start on a fresh line.
            reportBuffer.append(lineSeparator).append(AppUtils.repeatString("=", 32))
                    .append(lineSeparator);

        }//endTry
        catch(Exception e)
        {
            // An error leaves a partial header; generateOrderReport still goes on to the details,
            // which then use whatever invoice fields were set before the failure.
            FileLogger.logException("generateOrderHeader",e, ReceiptReport2.class.getSimpleName());
        }
        return reportBuffer;
    }//end generateOrderHeader

    //endregion

}
