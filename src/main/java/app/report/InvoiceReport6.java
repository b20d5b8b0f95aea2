/*
 * Builds a plain-text French invoice, ruled at 73 columns, from a list of order items and a map of
 * payment fields. buildReport first has appendOrderHeader write the shop, customer and
 * invoice-number block and the column headings. appendItems then adds the item rows, the promotion
 * section and the sales summary from buildItemDetails, plus a closing message. buildReport then
 * writes that same body twice, each time after a title from buildTitle. State passes through
 * instance fields: appendOrderHeader stores documentPrefix, documentNumber, paymentType and
 * balanceDue, which buildItemDetails reads later for the promotion lookup and the summary, so the
 * header has to be built first.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Map;

import app.util.AppUtils;
import app.util.FileLogger;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.RouteSettings;
import app.data.SalesmanRepository;

/**
 * Its public fields hold the state of the report being built, and each call to buildReport
 * overwrites them.
 */
public class InvoiceReport6 {
    /**
     * Every printed row ends with CR LF.
     */
    public String newline = "\r\n";
    public Context context = null;
    /**
     * Set from PresoldOrderPrefix in the header step, where the literal text "null" becomes an
     * empty prefix.
     */
    public String presoldPrefix = "";
    /**
     * Set by appendOrderHeader. Together with documentPrefix it is printed as the invoice number
     * and used as the key for the promotion query.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    /**
     * itemType, shortName, unitPrice, unit and lineAmount are scratch values that each loop pass
     * overwrites. After a build they hold the values of the last item or promotion processed.
     */
    public int itemType;
    public String shortName;
    /**
     * Snapshot of grossTotal, taken once the summary totals are final.
     */
    public double grossTotalCopy = 0;
    public double unitPrice;
    public String unit;
    public double lineAmount;
    /**
     * Sum of price × quantity over non-FOC items, before discounts and tax.
     */
    public double grossTotal;
    /**
     * Sum of the rounded promotion amounts printed in the promotion section.
     */
    public double discountTotal;
    /**
     * grossTotal − discountTotal + taxTotal, rounded to the configured decimal places.
     */
    public double netTotal;
    public double taxTotal;
    /**
     * Gets one unit per order item, then the unit again for each discounted or FOC item, so such
     * items appear twice.
     */
    public ArrayList<String> unitNames;
    public boolean firstCopy = true;
    /**
     * Replaced only when the promotion query returns a cursor. It is emptied once the promotion
     * rows have been printed.
     */
    public ArrayList<Promotion> promotions;
    /**
     * A value of 0 prints the net total as cash collected. Any other value prints it as still to
     * pay.
     */
    public byte paymentType;
    /**
     * Raw balance-due text from the payment map, reformatted to the configured decimal places in
     * buildItemDetails.
     */
    public String balanceDue = "0.0";
    /**
     * Items that are FOC (foc == 1) or have a positive discountValue. It drives the promotion
     * section.
     */
    public ArrayList<OrderItem> discountedItems;

    /**
     * The body is built once and written twice, each copy after its own title. The copy count is
     * fixed at two by the loop, and orderTotalCopies is only passed on to appendOrderHeader.
     */
    public String buildReport(Context mcontext, ArrayList<OrderItem> orderItemList, Map<String, String> orderPayment, int orderTotalCopies) {
        StringBuilder orderDetail = null;
        try {
            context = mcontext;
            StringBuilder orderBody = new StringBuilder();
            orderDetail = new StringBuilder();
            // Must run before appendItems, because buildItemDetails reads documentNumber,
            // documentPrefix, paymentType and balanceDue, which this call sets.
            appendOrderHeader(orderBody, orderPayment, orderTotalCopies, orderItemList.size(),orderItemList);
            appendItems(orderBody, orderItemList, orderPayment);

            for (int copyCounter = 0; copyCounter <= 1; copyCounter++) {

                // buildTitle clears firstCopy on its first call, so pass 0 gets the "[Originale]"
                // title and pass 1 gets "[Copie]".
                orderDetail.append((copyCounter == 0) ? buildTitle() : buildTitle());
                // The same builder is appended both times, so both copies have identical body
                // text.
                orderDetail.append(orderBody);
            }
            // Resets the title state so the next report from this instance starts with the
            // original title again.
            firstCopy = true;
        } catch (Exception e) {
            // The helpers catch their own exceptions, so a failure there still yields a returned
            // report with whatever text was written.
            FileLogger.logException("generateOrderReport", e, InvoiceReport6.class.getSimpleName());
        }
        return orderDetail.toString();
    }

    /**
     * Has a side effect. The first call prints "[Originale]" and clears firstCopy, and every later
     * call prints "[Copie]". buildReport sets firstCopy back to true after both titles are
     * written, so another report from the same instance starts with the original again.
     */
    public StringBuilder buildTitle() {
        StringBuilder orderHeader = new StringBuilder();
        orderHeader.append(newline);
        orderHeader.append(AppUtils.alignString(" ", 20, 'L') + LocationConfig.getLocationName() + AppUtils.alignString(" ", 7, 'R') + newline);
        orderHeader.append(AppUtils.alignString(" ", 30, 'L') + "FACTURE" + AppUtils.alignString(" ", 12, 'R') + newline);

        if (firstCopy) {
            orderHeader.append(AppUtils.alignString(" ", 30, 'L') + "[Originale]" + AppUtils.alignString(" ", 12, 'R') + newline);
            firstCopy = false;
        } else {
            orderHeader.append(AppUtils.alignString(" ", 30, 'L') + "[Copie]" + AppUtils.alignString(" ", 12, 'R') + newline);
        }

        return orderHeader;
    }

    /**
     * Appends the item, promotion and summary text from buildItemDetails, then a blank line and a
     * message text from DbCommon.
     */
    public final StringBuilder appendItems(StringBuilder orderBody, ArrayList<OrderItem> orderItemList, Map<String, String> orderPayment) {
        try {
            orderBody.append(buildItemDetails(orderItemList, orderPayment.get("CustomerID")));

            //1. Paid Outstanding Invoices
            double outstandingPaidAmount = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(orderPayment.get("NetOffAmount")), AppStartup.getDecimalPlaces());

            // A negative balance due flips the sign of the net-off amount. For example, balance
            // −20 and net-off 5 give −5, so balanceAmount is −25 and cashRecieved is −25 − (−5) =
            // −20.
            if (AppUtils.parseDoubleSafe(orderPayment.get("BalanceDueAmount")) < 0)
                outstandingPaidAmount = -1 * outstandingPaidAmount;


            //2. Calculate balance amount
            double balanceAmount = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(orderPayment.get("BalanceDueAmount")) + outstandingPaidAmount, AppStartup.getDecimalPlaces());
            double cashRecieved = AppUtils.roundDecimal(balanceAmount - outstandingPaidAmount, AppStartup.getDecimalPlaces());


            orderBody.append(newline);

            // The message text from DbCommon closes the body, below the summary block.
            orderBody.append(DbCommon.getMessageText(context) + newline);

        } catch (Exception e) {
            // On failure the builder is returned holding whatever was appended before the
            // exception.
            FileLogger.logException("generateOrderDetails", e, InvoiceReport6.class.getSimpleName());
        }

        return orderBody;
    }

    /**
     * Reads customer, route and salesman data from the static app.data classes. It stores the
     * payment-map values that later steps need in fields, then writes the contact block, the
     * customer and invoice block and the column headings.
     */
    public final StringBuilder appendOrderHeader(StringBuilder orderHeader, Map<String, String> orderPayment, int orderTotalCopies, int itemQtyLine, ArrayList<OrderItem> orderItemList) {
        try {
            String customerCode = CustomerData.getCustomerCode();
            String customerName = CustomerData.getCustomerName();
            documentPrefix = orderPayment.get("DocumentPrefix");
            documentNumber = AppUtils.parseIntSafe(orderPayment.get("DocumentNumber"));
            // The printed date is the device's current date when the report is built, not a value
            // from the payment map.
            String orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy");

            String division = "";
            division = DbCommon.getDivisionDescription(context, AppUtils.parseIntSafe(orderPayment.get("DivisionID")));

            // The payment type is narrowed to a byte and compared with 0 when the summary is
            // built.
            paymentType = (byte) AppUtils.parseIntSafe(orderPayment.get("PaymentType"));

            String orderDeliveryDate = orderPayment.get("OrderDeliveryDate");
            String orderDeliveryRoute = orderPayment.get("OrderDeliveryRoute");

            // Kept as raw text. buildItemDetails parses it and reformats it to the configured
            // decimal places.
            balanceDue = orderPayment.get("BalanceDueAmount");

            String dsdNumber = orderPayment.get("DSDNumber");
            double outstandingPaidAmount = AppUtils.parseDoubleSafe(orderPayment.get("NetOffAmount"));

            presoldPrefix = orderPayment.get("PresoldOrderPrefix");
            // A map value spelled "null" is treated as no prefix.
            if (presoldPrefix.equals("null"))
                presoldPrefix = "";

            double totalDebitSales = AppUtils.parseDoubleSafe(orderPayment.get("TotalDebitSales"));
            double totalOther = AppUtils.parseDoubleSafe(orderPayment.get("TotalOtherItems"));
            double totalCredit = AppUtils.parseDoubleSafe(orderPayment.get("TotalCreditSales"));

            // Every append comes after all map reads, so a failure while reading leaves the header
            // empty rather than half-written.
            orderHeader.append(AppUtils.repeatString("-", 73) + newline);

            orderHeader.append(AppUtils.alignString("Tél", 15, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.alignString(LocationConfig.getPhone(), 14, 'R') + newline);
            orderHeader.append(AppUtils.alignString("CC", 14, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.alignString(" ", 0, 'R') + newline);
            orderHeader.append(AppUtils.alignString("Localisation", 12, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.alignString(LocationConfig.getAddress(), 28, 'R') + newline);
            orderHeader.append(AppUtils.repeatString("-", 73) + newline);
            orderHeader.append(AppUtils.alignString("Nom du client : ", 16, 'R') + AppUtils.alignString(customerName, 34, 'R') + newline);
            // The invoice number is the prefix joined directly to the number. For example, prefix
            // "A" and number 42 print "A42".
            orderHeader.append(AppUtils.alignString("N° facture : ", 13, 'R') + AppUtils.alignString(documentPrefix + documentNumber, 23, 'R') + newline);
            orderHeader.append(AppUtils.alignString("Date : ", 8, 'R') + AppUtils.alignString(orderDate, 12, 'R') + newline);
            orderHeader.append(AppUtils.alignString("Code PJP : ", 12, 'R') + AppUtils.alignString(RouteSettings.getRouteCode(), 8, 'R') + newline);
            orderHeader.append(AppUtils.alignString("Section :", 10, 'R') + AppUtils.alignString(" ", 16, 'R') + newline);
            orderHeader.append(AppUtils.alignString("Vendeur : ", 10, 'R') + AppUtils.alignString(SalesmanRepository.getLocalizedSalesmanName(), 34, 'R') + newline);
            orderHeader.append(AppUtils.repeatString("-", 73) + newline);

            orderHeader.append(AppUtils.alignString("Article", 32, 'R') + AppUtils.alignString(" ", 1, 'R') + AppUtils.alignString("Qté", 8, 'R') + AppUtils.alignString(" ", 1, 'R') + AppUtils.alignString("Prix", 10, 'L') + AppUtils.alignString(" ", 1, 'R') + AppUtils.alignString("Montant", 13, 'L') + newline);
            orderHeader.append(AppUtils.repeatString("-", 73) + newline);

        } catch (Exception e) {
            FileLogger.logException("generateOrderHeader", e, InvoiceReport6.class.getSimpleName());
        }

        return orderHeader;
    }

    /**
     * grossTotal, taxTotal, discountTotal, unitNames and discountedItems are reset on each call.
     */
    public final String buildItemDetails(ArrayList<OrderItem> orderItemList, String customerID) {
        String itemDetails = null;

        try {
            unitNames = new ArrayList<>();

            grossTotal = 0;
            taxTotal = 0;
            discountTotal = 0;
            itemDetails = "";
            int itemsFound = 0;
            double lumSumTotal = 0;
            double taxRate = 0;
            discountedItems = new ArrayList<>();

            Promotion tmpPromotion;

            for (int i = 0; i < orderItemList.size(); i++) {
                OrderItem orderItem = orderItemList.get(i);

                // An item can both get a normal row and be listed here. Discounted items that are
                // not FOC appear in both places.
                if (orderItem.getFoc() == 1 || orderItem.getDiscountValue() > 0)
                    discountedItems.add(orderItem);


                itemType = orderItem.getType();
                // Descriptions are cut to at most 15 characters. Shorter ones are kept whole.
                shortName = orderItem.getDescription().substring(0, Math.min(orderItem.getDescription().length(), 15));
                unit = orderItem.getUnit();
                unitNames.add(unit);


                if (orderItem.getFoc() == 1 ) {
                    unitPrice = 0;
                }else{
                    unitPrice = orderItem.getPrice();
                    AppUtils.roundDecimal(orderItem.getDiscountValue(), AppStartup.getDecimalPlaces());
                }

                double itemDiscountPerUnit = orderItem.getDiscountPerUnit();
                // Uses the full price whatever the FOC flag or discount. For example, price 2.50
                // and quantity 4 give 10.00.
                lineAmount = orderItem.getPrice() * orderItem.getQuantity();

                // FOC items add nothing to the gross total.
                if (orderItem.getFoc() != 1)
                    grossTotal = grossTotal + lineAmount;


                // Type 5 items also add to a running lump-sum total, which is rounded at each
                // step.
                if (itemType == 5)
                    lumSumTotal = AppUtils.roundDecimal(lumSumTotal + lineAmount, AppStartup.getDecimalPlaces());

                itemsFound = 1;

                // Only non-FOC items get a row in the item list.
                if (orderItem.getFoc() != 1) {
                    itemDetails = itemDetails + AppUtils.alignString(shortName, 20, 'R') + AppUtils.buildSpaces(2);
                    itemDetails = (orderItem.getFoc() == 1) ? (itemDetails + AppUtils.alignString("FOC", 10, 'R') + AppUtils.buildSpaces(1)) : (itemDetails + AppUtils.alignString(unit, 10, 'R'));
                    // Rounded for printing only. grossTotal has already taken the unrounded
                    // amount.
                    lineAmount = AppUtils.roundDecimal(lineAmount, AppStartup.getDecimalPlaces());

                    //check for tax
                    if (orderItem.getTaxRate() > 0) {
                        // Holds the rate of the last taxed item. The summary label prints only
                        // this one rate.
                        taxRate = orderItem.getTaxRate();
                        taxTotal = taxTotal + (((orderItem.getPrice() - orderItem.getDiscountValue()) * (taxRate / 100)) * orderItem.getQuantity());

                        itemDetails = itemDetails + AppUtils.alignString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), unitPrice + unitPrice * (taxRate / 100)), 10, 'L') + AppUtils.buildSpaces(1) + AppUtils.alignString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount + lineAmount * (taxRate / 100)), 13, 'L') + newline;
                    } else {
                        // A later untaxed, non-FOC item sets the rate back to 0, so the summary
                        // label shows the rate of the last non-FOC item.
                        taxRate = 0;
                        itemDetails = itemDetails + AppUtils.alignString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), unitPrice), 10, 'L') + AppUtils.buildSpaces(1) + AppUtils.alignString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineAmount), 13, 'L') + newline;
                    }
                }

            }

            itemDetails = itemDetails + AppUtils.repeatString("-", 73) + newline;

            // The invoice's promotions are looked up by the prefix and number that
            // appendOrderHeader stored.
            Cursor cursor = PromotionQueries.getPromotionInformation(context, documentNumber, documentPrefix);

            // When the query returns null, the promotions field is not replaced.
            if (cursor != null) {
                promotions = new ArrayList<>();
                ArrayList<Integer> planList = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        Promotion promotion = new Promotion();

                        String description = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                        int planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                        double amount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double qualifyingQuantity = cursor.getDouble(cursor.getColumnIndex("PromotionQuantity"));

                        // Rows are merged per plan number. The first row of a plan sets the amount
                        // to amount × quantity, or the bare amount when the quantity is 0. Later
                        // rows of the same plan add their amount the same way. For example, plan 7
                        // rows (5.0, qty 2) and (5.0, qty 1) give amount 15.0 and quantity 3. The
                        // description is taken from the latest row.
                        if (planList.size() == 0 && promotions.size() == 0) {
                            planList.add(planNumber);

                            if (qualifyingQuantity > 0)
                                promotion.setAmount(amount * qualifyingQuantity);
                            else
                                promotion.setAmount(amount);

                            promotion.setQuantity(qualifyingQuantity);
                            promotion.setDescription(description);
                            promotion.setPlanNumber(planNumber);
                            promotions.add(promotion);

                        } else {
                            // planList holds the same plan numbers as promotions, in the same
                            // order, so a membership test here means a merged entry already
                            // exists.
                            boolean fixedPlan = planList.contains(planNumber);

                            if (fixedPlan) {
                                // Linear search for the entry of this plan. The break stops at the
                                // first match, since each plan has only one entry.
                                for (int k = 0; k < promotions.size(); k++) {
                                    if (promotions.get(k).getPlanNumber() == planNumber) {
                                        tmpPromotion = promotions.get(k);

                                        tmpPromotion.setAmount(promotions.get(k).getAmount() + (qualifyingQuantity > 0 ? amount * qualifyingQuantity : amount));
                                        tmpPromotion.setQuantity(promotions.get(k).getQuantity() + qualifyingQuantity);
                                        tmpPromotion.setDescription(description);
                                        tmpPromotion.setPlanNumber(planNumber);
                                        promotions.set(k, tmpPromotion);

                                        break;
                                    }
                                }
                            } else {

                                planList.add(planNumber);

                                if (qualifyingQuantity > 0)
                                    promotion.setAmount(amount * qualifyingQuantity);
                                else
                                    promotion.setAmount(amount);

                                promotion.setQuantity(qualifyingQuantity);
                                promotion.setDescription(description);
                                promotion.setPlanNumber(planNumber);
                                promotions.add(promotion);
                            }
                        }


                    } while (cursor.moveToNext());
                }

                // The cursor is closed once every row has been read and merged.
                cursor.close();
            }



            // The promotion section is printed only when at least one item is FOC or discounted.
            if(discountedItems.size() > 0) {
                itemDetails = itemDetails + AppUtils.alignString(" ", 15, 'L') + "Promotion" + newline;
                itemDetails = itemDetails + AppUtils.repeatString("-", 73) + newline;

                for (int q=0; q < discountedItems.size(); q++) {
                    OrderItem orderItem = discountedItems.get(q);

                    itemType = orderItem.getType();
                    shortName = orderItem.getDescription().substring(0, Math.min(orderItem.getDescription().length(), 15));
                    unit = orderItem.getUnit();
                    unitNames.add(unit);


                    // An FOC item gets its own row in this section with an amount of 0.0.
                    if (orderItem.getFoc() == 1 ) {
                        unitPrice = 0;

                        itemDetails = itemDetails + AppUtils.alignString(shortName, 20, 'R') + AppUtils.buildSpaces(1);
                        itemDetails = itemDetails + AppUtils.alignString(unit, 10, 'R');
                        itemDetails = itemDetails + AppUtils.alignString(String.valueOf(0.0), 20, 'L') + newline;
                    }


                    // Items of type 4 or 7 print no promotion rows.
                    if (itemType == 4 || itemType == 7) {
                        continue;
                    } else {
                        //process only discounted items
                        if (promotions.size() > 0) {
                            for (int k = 0; k < promotions.size(); k++) {
                                // Promotion descriptions are cut to 20 characters, not the 15 used
                                // for item names.
                                shortName = promotions.get(k).getDescription().substring(0, Math.min(promotions.get(k).getDescription().length(), 20));
                                unit = "";

                                double promoAmount = AppUtils.roundDecimal(promotions.get(k).getAmount(), AppStartup.getDecimalPlaces());
                                discountTotal = discountTotal + promoAmount;

                                itemDetails = itemDetails + AppUtils.alignString(shortName, 20, 'R') + AppUtils.buildSpaces(1);
                                itemDetails = itemDetails + AppUtils.alignString(unit, 10, 'R');
                                // The amount is joined to the text as a plain double, so 15.0
                                // prints as "-15.0" and is not padded to the configured decimal
                                // places.
                                itemDetails = itemDetails + AppUtils.alignString("-" + promoAmount, 20, 'L') + newline;
                            }
                            promotions.clear();
                        }
                    }

                }

                itemDetails = itemDetails + AppUtils.repeatString("-", 73) + newline;
            }

            grossTotalCopy = grossTotal;
            // For example, gross 100, discount 18 and tax 16.4 give a net of 98.4.
            netTotal = grossTotal - discountTotal + taxTotal;

            netTotal = AppUtils.roundDecimal(netTotal, AppStartup.getDecimalPlaces());
            // Payment type 0 prints the whole net total as cash collected and 0 as still to pay.
            // Any other type prints the reverse.
            double amountPaid = (paymentType == 0) ? netTotal : 0;
            double outstanding = (paymentType == 0) ? 0 : netTotal;
            balanceDue = AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), Double.parseDouble(this.balanceDue));

            itemDetails = itemDetails + AppUtils.alignString(" ", 30, 'L') + "Résumé de la Vente" + AppUtils.alignString(" ", 5, 'R') + newline;
            itemDetails = itemDetails + AppUtils.repeatString("-", 73) + newline;


            itemDetails = itemDetails + AppUtils.padString("Montant Total", 45, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), grossTotal), 44, 'R') + newline;
            itemDetails = itemDetails + AppUtils.padString("Remise Totale", 44, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), discountTotal), 44, 'R') + newline;
            // The rate is joined as a double, so 20 prints as "TVA@ 20.0%".
            itemDetails = itemDetails + AppUtils.padString("TVA@ " + taxRate + "%", 40, 'R') + AppUtils.padString(":", 3, 'R') + AppUtils.alignString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), taxTotal), 38, 'R') + newline;
            // The amount due shown is the balance from the payment map, not netTotal.
            itemDetails = itemDetails + AppUtils.padString("Montant dû", 43, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.padString(balanceDue, 44, 'R') + newline;
            itemDetails = itemDetails + AppUtils.padString("Cash collecté", 45, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amountPaid), 44, 'R') + newline;
            itemDetails = itemDetails + AppUtils.padString("Reste à Payer", 45, 'R') + AppUtils.alignString(":", 2, 'R') + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), outstanding), 43, 'R') + newline;

            itemDetails = itemDetails + AppUtils.repeatString("-", 73) + newline;
            itemDetails = itemDetails + "* Merci pour votre fidélité ! " + newline;

            return itemDetails;
        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, InvoiceReport6.class.getSimpleName());
        }
        // Reached only after an exception. It returns the text built before the failure.
        return itemDetails;
    }


    /**
     * Holds one order line as the report reads it. Several setters accept a value and store
     * nothing, so those values do not reach the report.
     */
    public class OrderItem {

        public String description;
        /**
         * The report treats types 4, 5 and 7 specially. The other values are printed the same way.
         */
        public int type;
        public double quantity;
        /**
         * A positive value puts the item in the promotion section and lowers the base used for
         * tax.
         */
        public double discountValue;
        public double discountPerUnit;
        public double price;
        public String unit;
        /**
         * 1 marks a free-of-charge item. Any other value is a charged item.
         */
        public int foc;
        public double taxRate;

        public void setDescription(String valItem) {
            description = valItem;
        }

        public String getUnit() {
            return unit;
        }

        public void setExtraCharge(double valItem) {
        }

        public void setFoc(int valItem) {
            foc = valItem;
        }


        public void setUnit(String valItem) {
            unit = valItem;
        }

        public int getFoc() {
            return foc;
        }

        public void setDiscountPerUnit(double valItem) {
            discountPerUnit = valItem;
        }

        public void setType(int valItem) {
            type = valItem;
        }

        public void setNote(String valItem) {
        }

        public double getDiscountPerUnit() {
            return discountPerUnit;
        }

        public void setFee(double valItem) {
        }

        public String getDescription() {
            return description;
        }

        public void setPrice(double valItem) {
            price = valItem;
        }

        public void setLabel(String valItem) {
        }

        public double getPrice() {
            return price;
        }

        public void setQuantity(double valItem) {
            quantity = valItem;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setDiscountValue(double valItem) {
            discountValue = valItem;
        }

        public double getDiscountValue() {
            return discountValue;
        }

        public void setCredit(double valItem) {
        }

        public double getTaxRate() {
            return taxRate;
        }

        public void setSurchargeRate(double valItem) {
        }

        public int getType() {
            return type;
        }

        public void setTaxRate(double valItem) {
            taxRate = valItem;
        }
    }

    /**
     * Holds one promotion plan after rows with the same plan number are merged: amount and
     * quantity are running sums, and the description comes from the latest row.
     */
    public class Promotion {
        public double amount;
        public double quantity;
        public int planNumber;
        public String description;

        public String getDescription() {
            return description;
        }

        public void setAmount(double valItem) {
            amount = valItem;
        }

        public void setPlanNumber(int valItem) {
            planNumber = valItem;
        }

        public void setDescription(String valItem) {
            description = valItem;
        }

        public double getAmount() {
            return amount;
        }

        public void setQuantity(double valItem) {
            quantity = valItem;
        }

        public double getQuantity() {
            return quantity;
        }

        public int getPlanNumber() {
            return planNumber;
        }
    }

}
