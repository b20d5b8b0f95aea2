/*
 * Builds the plain-text body of a printed sales invoice from a list of order lines and a map of
 * document values, as one string laid out against a 54-character separator. buildReport calls
 * appendOrderHeader first, which copies the document prefix, number, timestamps and volume
 * discount into fields. It then calls appendInvoiceDetails, whose item pass through
 * buildItemDetails reads those fields to query promotions and compute totals. The ORIGINAL or COPY
 * banner from buildFakturHeader is built last, once dateTimeText is set, and is placed in front of
 * the body. Each step logs and swallows its own exceptions, so partial output can be returned.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.CustomerData;
import app.data.PromotionQueries;
import app.data.TaxCalculator;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.PrintTransaction;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fields written by one method are read by the next, so two reports built at once on one instance
 * would mix their values; firstCopy also stays false after the first banner for the life of the
 * instance.
 */
public class InvoiceReportBuilder5 {

    /**
     * Set by buildReport; buildItemDetails passes it to the promotion query.
     */
    public Context context = null;
    /**
     * Every report line ends with CR LF, including the blank spacer lines.
     */
    public String lineBreak = "\r\n";
    public String productCode;
    public String productName;
    public String quantityText;
    /**
     * Value printed in the 10-wide column of the current line: 0 for free goods, otherwise
     * discountAmount plus extraDiscount.
     */
    public double itemAmount;
    /**
     * Reset to 0 at the start of every buildItemDetails call and then grown one non-free line at a
     * time.
     */
    public double grossTotal;
    public ArrayList<OrderItem> freeItems;
    public ArrayList<PromoEntry> promotions;
    public String presoldOrderPrefix = "";
    /**
     * Discount of the current line multiplied by its quantity; both tax branches assign it, so it
     * never carries over from one line to the next.
     */
    public double itemDiscount = 0.0;
    /**
     * documentNumber and documentPrefix are taken from the payment map in appendOrderHeader and
     * select the rows of the promotion query.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    /**
     * Parsed from the NetOffAmountWithTax entry and subtracted from the gross to give the invoice
     * value.
     */
    public double volumeDiscount = 0.0;
    /**
     * True until the first ORIGINAL banner is printed by this instance.
     */
    public boolean firstCopy = true;
    public String dateText = null;
    /**
     * Null until appendOrderHeader runs; StringBuilder.append would print the text "null" in the
     * banner if buildFakturHeader ran first.
     */
    public String dateTimeText = null;
    public double freeQuantity = 0.0;
    /**
     * Sum of the quantities of type 1 lines, printed under Total Produk Gratis.
     */
    public int zaldaLixTotal = 0;

    /**
     * appendOrderHeader must run first because it sets documentPrefix, documentNumber,
     * volumeDiscount and dateTimeText, which the item details and the banner read. The banner is
     * created after the body but the body is appended to it, so the banner comes out on top. If
     * orderItemList is null, size() throws, the exception is logged and the empty builder created
     * just before is returned as an empty string.
     */
    public String buildReport(Context context, ArrayList<OrderItem> orderItemList, Map<String, String> paymentMethod,
                              int transactionType) {
        StringBuilder fakturHeader = null;
        StringBuilder pageBody = null;

        try {
            this.context = context;

            pageBody = new StringBuilder();
            fakturHeader = new StringBuilder();

            appendOrderHeader(pageBody, paymentMethod, transactionType, orderItemList.size(), orderItemList);
            appendInvoiceDetails(pageBody, orderItemList, paymentMethod);

            // Replaces the empty builder created above; this has to follow appendOrderHeader since
            // the banner prints dateTimeText.
            fakturHeader = buildFakturHeader();
            fakturHeader.append(pageBody);
        } catch (Exception exe) {
            FileLogger.logException("generateOrderReport", exe, InvoiceReportBuilder5.class.getSimpleName());
        }

        // Null is returned only if an exception occurs before the builders exist; later failures
        // return whatever text has been built so far.
        return fakturHeader != null ? fakturHeader.toString() : null;
    }

    /**
     * Returns the item list, the free-goods section and the gross, volume-discount and net totals.
     * It also fills freeItems, promotions, grossTotal and zaldaLixTotal on this instance.
     */
    public final String buildItemDetails(ArrayList<OrderItem> orderItems) {
        String result = null;

        try {
            // All accumulators are reset here, so a repeated call does not add onto the previous
            // report's totals or free list.
            grossTotal = 0.0;
            zaldaLixTotal = 0;
            freeItems = new ArrayList<>();
            result = "";
            for (int i = 0; i < orderItems.size(); i++) {
                OrderItem item = orderItems.get(i);

                // A line joins the free list when it is type 1 or carries any positive promo
                // discount, but the free-goods section below prints and counts only the type 1
                // lines.
                if (item.getType() == 1 ||
                        item.getPromoDiscount() > 0.0) {
                    freeItems.add(item);
                }

                int lineNumber = item.getLineNumber();
                productCode = item.getProductCode();
                productName = item.getProductName();
                // Names are wrapped at 35 characters, and 17 is passed as the indent, which equals
                // the 12-wide code column plus the 5 spaces before the name.
                productName = AppUtils.wrapText(productName, 35);
                productName = AppUtils.indentMultiLine(productName, 17);
                quantityText = item.getUnitText();

                // Example: discountAmount 200 and extraDiscount 50 print 250 in the amount column;
                // a type 1 line prints 0 whatever its stored values.
                if (item.getType() == 1) {
                    itemAmount = 0.0;
                } else {
                    itemAmount = item.getDiscountAmount() + item.getExtraDiscount();
                    double promoDiscount = item.getPromoDiscount();
                    promoDiscount = AppUtils.roundDecimal(promoDiscount, AppStartup.getDecimalPlaces());
                }

                double amount = item.getBaseQuantity();

                double price = 0.0;
                double discount = 0.0;

                // Flag519 equal to 1 grosses the promo discount up by the tax rate. The price is
                // grossed up only when getPrinterLines() is also 1, using the item's own
                // tax rate. Example: price
                // 10000, rate 10, promo discount 500, quantity 3 gives a price of 11000, a
                // discount of 550 and an itemDiscount of 1650. With another printer-lines value
                // the price stays 10000 but the discount is still 550.
                if (LocationConfig.getFlag519() == 1) { // Tax Before Disount
                    double rate = 0.0;

                    if (LocationConfig.getPrinterLines() == 1)
                    {
                        rate = item.getTaxRate();
                        price = item.getPrice();
                        price = price + (price * rate / 100);
                    } else {
                        rate = item.getTaxRate();
                        price = item.getPrice();
                    }

                    discount = item.getPromoDiscount();
                    discount = discount + (discount * rate / 100);
                    itemDiscount = discount * item.getQuantity();
                } else { // Disount Before Tax
                    // With no tax grossing, the stored price and promo discount are used as they
                    // are: price 10000, discount 500, quantity 3 give an itemDiscount of 1500.
                    price = item.getPrice();
                    discount = item.getPromoDiscount();
                    itemDiscount = discount * item.getQuantity();
                }

                // Only non-free lines add to the gross, each adding its displayed price once; two
                // lines shown at 11000 and 5000 give a TOTAL GROSS of 16000.
                if (item.getType() != 1) {
                    grossTotal += price;
                }

                // Each non-free line prints as code and name, then the quantity text (17), the
                // amount column (10), 10 spaces and the price column (15), i.e. 52 characters,
                // matching the headings written by appendInvoiceDetails.
                if (item.getType() != 1) {
                    result += AppUtils.padString(productCode, 12, 'R');
                    result += AppUtils.buildSpaces(5);
                    result += productName;
                    result += lineBreak; // 2nd Line

                    result += AppUtils.padString(quantityText, 17, 'R');

                    result += AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(itemAmount,
                            AppStartup.getDecimalPlaces())), 10, 'R');
                    result += AppUtils.repeatSpace(10); // 10 Spaces
                    result += AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(price,
                            AppStartup.getDecimalPlaces())), 15, 'L');
                    result += lineBreak;
                    // The Diskon line is shown in parentheses only when the line discount is
                    // non-zero and is followed by an extra blank line; otherwise a single blank
                    // line separates the items.
                    if (itemDiscount != 0) {
                        result += AppUtils.padString(" ", 17, 'R');
                        result += AppUtils.padString("Diskon", 20, 'R');
                        result += AppUtils.padString("(" + AppUtils.formatDecimal(AppUtils.roundValue(itemDiscount,
                                AppStartup.getDecimalPlaces())) + ")", 15, 'L');
                        result += lineBreak;
                        result += lineBreak;
                    } else {
                        result += lineBreak;
                    }

                }
            }

            result += AppUtils.repeatString("-", 54) + lineBreak;

            // The query relies on documentNumber and documentPrefix set by appendOrderHeader.
            // promotions is rebuilt only when a cursor comes back; with a null cursor it keeps
            // whatever it held before.
            Cursor cursor = PromotionQueries.getPromotionInformation(context, documentNumber, documentPrefix);
            if (cursor != null) {
                promotions = new ArrayList<>();
                ArrayList<Integer> planNumbers = new ArrayList<>();

                // Sum up promotion amounts and quantities per plan number
                if (cursor.moveToFirst()) {
                    do {
                        PromoEntry promoEntry = new PromoEntry();
                        String description = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                        int planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                        double amountDisc = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double qty = cursor.getDouble(cursor.getColumnIndex("PromotionQuantity"));

                        // Rows are merged by PromotionPlanNumber, and planNumbers holds the same
                        // plan numbers as promotions in the same order. The first row of a plan
                        // stores qty * amount when qty > 0, otherwise the amount alone, and every
                        // later row of that plan adds its amount the same way. Example: rows
                        // (plan 7, qty 2, 500) then (plan 7, qty 1, 500) give amount 1500 and
                        // quantity 3.
                        if (planNumbers.size() == 0 && promotions.size() == 0) {
                            planNumbers.add(planNumber);
                            if (qty > 0) {
                                double promoQtyAmount = qty * amountDisc;
                                promoEntry.setAmount(promoQtyAmount);
                            } else {
                                promoEntry.setAmount(amountDisc);
                            }
                            promoEntry.setQuantity(qty);

                            promoEntry.setDescription(description);
                            promoEntry.setPlanNumber(planNumber);
                            promotions.add(promoEntry);

                        } else {
                            // Because planNumbers mirrors promotions, contains guarantees that the
                            // search below finds an entry; it stops at the first entry with the
                            // same plan.
                            if (planNumbers.contains(planNumber)) {
                                for (int index = 0; index < promotions.size(); index++) {
                                    if (promotions.get(index).getPlanNumber() == planNumber) {
                                        PromoEntry updatePromo = promotions.get(index);
                                        updatePromo.setAmount(promotions.get(index).getAmount() + (qty > 0 ? qty * amountDisc : amountDisc));
                                        updatePromo.setQuantity(promotions.get(index).getQuantity() + qty);
                                        updatePromo.setDescription(description);
                                        updatePromo.setPlanNumber(planNumber);
                                        promotions.set(index, updatePromo);
                                        break;
                                    }
                                }
                            } else {
                                planNumbers.add(planNumber);
                                if (qty > 0) {
                                    double promoQtyAmount = qty * amountDisc;
                                    promoEntry.setAmount(promoQtyAmount);
                                } else {
                                    promoEntry.setAmount(amountDisc);
                                }
                                promoEntry.setQuantity(qty);

                                promoEntry.setDescription(description);
                                promoEntry.setPlanNumber(planNumber);
                                promotions.add(promoEntry);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The heading prints whenever the free list is non-empty, even when every entry got
            // there only through a promo discount and none is type 1.
            if (freeItems.size() > 0) {
                result = result + AppUtils.padString("Produk Gratis", 15, 'R');
                result += lineBreak;

                for (int i = 0; i < freeItems.size(); i++) {
                    OrderItem item = freeItems.get(i);
                    int lineNumber = item.getLineNumber();
                    productCode = item.getProductCode();
                    productName = item.getProductName();
                    productName = item.getProductName();
                    productName = AppUtils.wrapText(productName, 35);
                    productName = AppUtils.indentMultiLine(productName, 17);

                    quantityText = item.getUnitText();
                    freeQuantity = item.getQuantity();

                    // Only type 1 lines are printed and summed here; the name is wrapped and
                    // indented as in the main list. Example: free quantities 2 and 3 give a Total
                    // Produk Gratis of 5.
                    if (item.getType() == 1) {
                        itemAmount = 0.0;
                        zaldaLixTotal += freeQuantity;

                        result += AppUtils.padString(productCode, 12, 'R');
                        result += AppUtils.buildSpaces(5);
                        result += productName;
                        result += lineBreak; // 2nd Line
                        result += AppUtils.padString(quantityText, 15, 'R');
                        result += lineBreak;

                    }
                }
            }

            // The free-goods total is printed even when there are no free lines, and then shows 0.
            result += AppUtils.padString("Total Produk Gratis", 20, 'R');
            result += lineBreak;

            result += AppUtils.repeatSpace(4);
            result += AppUtils.padString(String.valueOf(zaldaLixTotal), 10, 'R');
            result += lineBreak;

            result += AppUtils.repeatString("-", 54) + lineBreak;

            result += AppUtils.padString(" ", 20, 'R');
            result += AppUtils.padString("TOTAL GROSS", 15, 'R');
            result += AppUtils.buildSpaces(5);
            result += AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(grossTotal,
                    AppStartup.getDecimalPlaces())), 12, 'L');
            result += lineBreak;

            result += AppUtils.padString(" ", 20, 'R');
            result += AppUtils.padString("VOLUME DISKON", 15, 'R');
            result += AppUtils.buildSpaces(5);
            // The volume discount is printed in parentheses, in the same 12-wide column as the
            // gross and the net.
            result += AppUtils.padString("("+AppUtils.formatDecimal(AppUtils.roundValue(volumeDiscount,
                    AppStartup.getDecimalPlaces()))+")", 12, 'L');
            result += lineBreak;

            result += AppUtils.padString(" ", 20, 'R');
            result += AppUtils.repeatString("-", 34) + lineBreak;

            // Example: gross 16000 and volume discount 1000 print NILAI FAKTUR 15000; no floor is
            // applied, so a discount larger than the gross gives a negative value.
            double netTotal = grossTotal - volumeDiscount;

            result += AppUtils.padString(" ", 20, 'R');
            result += AppUtils.padString("NILAI FAKTUR", 15, 'R');
            result += AppUtils.buildSpaces(5);
            result += AppUtils.padString(AppUtils.formatDecimal(AppUtils.roundValue(netTotal,
                    AppStartup.getDecimalPlaces())), 12, 'L');
            result += lineBreak;

            result += AppUtils.repeatString("-", 54) + lineBreak;
            result += AppUtils.padString("*) Harga Sudah Termasuk PPN", 40, 'R');
            result += lineBreak;
            result += lineBreak;
            result += lineBreak;
            result += lineBreak;

        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, InvoiceReportBuilder5.class.getSimpleName());
        }


        // If orderItems is null, the loop throws at once and an empty string is returned; any
        // later failure returns the text built up to that point.
        return result;
    }

    /**
     * The banner reads ORIGINAL only while firstCopy is true and PrintTransaction.activeInstances
     * is 0. Printing it clears firstCopy, so every later call on this instance prints COPY
     * followed by the current activeInstances value, e.g. COPY 2. The banner starts with a line
     * break.
     */
    public StringBuilder buildFakturHeader() {
        StringBuilder result = new StringBuilder();

        result.append(lineBreak);
        if (firstCopy && PrintTransaction.activeInstances == 0) {
            result.append("FAKTUR");
            result.append(AppUtils.padString(" ", 10, 'R'));
            result.append("ORIGINAL");
            result.append(AppUtils.padString(" ", 10, 'R'));
            result.append(dateTimeText);
            result.append(lineBreak);
            firstCopy=false;
        } else {

            result.append("FAKTUR");
            result.append(AppUtils.padString(" ", 10, 'R'));
            result.append("COPY ");
            result.append(PrintTransaction.activeInstances);
            result.append(AppUtils.padString(" ", 10, 'R'));
            result.append(dateTimeText);
            result.append(lineBreak);
        }

        return result;
    }

    /**
     * The column headings use the same widths as the item lines from buildItemDetails (17, 10, 10
     * spaces, 15), so the two have to change together to stay aligned.
     */
    public final StringBuilder appendInvoiceDetails(StringBuilder pageBody,
                                                    ArrayList<OrderItem> orderItemList, Map<String, String> paymentMethod) {

        try {
            pageBody.append(AppUtils.padString("Kode Produk", 17, 'R'));
            pageBody.append(AppUtils.padString("Nama Produk", 12, 'R'));
            pageBody.append(this.lineBreak);
            pageBody.append(AppUtils.padString("Qty(krt/lsn/pcs)", 17, 'R'));
            pageBody.append(AppUtils.padString("Harga/pcs", 10, 'R'));
            pageBody.append(AppUtils.repeatSpace(10));
            pageBody.append(AppUtils.padString("Total", 15, 'L'));
            pageBody.append(this.lineBreak);
            pageBody.append(AppUtils.repeatString("-", 54));
            pageBody.append(this.lineBreak);

            pageBody.append(buildItemDetails(orderItemList));

        } catch (Exception exe) {
            FileLogger.logException("generateInvoiceDetails", exe, InvoiceReportBuilder5.class.getSimpleName());
        }

        // On an exception the builder is returned holding whatever headings or item text were
        // appended before the failure.
        return pageBody;
    }

    /**
     * Reads the document values from the map and stores them in fields, then appends the location,
     * salesman, outlet and document blocks. The fields are set before anything is appended, so
     * they are still set if a later step fails.
     */
    public final StringBuilder appendOrderHeader(StringBuilder pageBody, Map<String, String> paymentMethod,
                                                 int transactionType, int itemCount, ArrayList<OrderItem> orderItemList) {


        // Map keys read below; the volume discount comes from the NetOffAmountWithTax entry.
        final String DOC_NO = "DocumentNumber";
        final String VOLUME_DISCOUNT = "NetOffAmountWithTax";
        final String PAYMENT_TYPE = "PaymentType";
        final String DUE_PREV_AMT = "BalanceDueAmount";

        try {
            documentPrefix = paymentMethod.get("DocumentPrefix");
            documentNumber = AppUtils.parseIntSafe(paymentMethod.get(DOC_NO));

            // dateTimeText feeds the banner and dateText feeds the TANGGAL line; both are
            // formatted once per call here.
            dateTimeText = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
            dateText = AppUtils.formatCurrentDate("dd/MM/yyyy");

            int paymentType = AppUtils.parseIntSafe(paymentMethod.get(PAYMENT_TYPE));

            String dueAmount = paymentMethod.get(DUE_PREV_AMT);

            volumeDiscount = AppUtils.parseDoubleSafe(paymentMethod.get(VOLUME_DISCOUNT));

            presoldOrderPrefix = paymentMethod.get("PresoldOrderPrefix");

            // The literal text "null" is treated as empty. If the key is missing, get returns null
            // and equals throws, so the exception is logged and no header lines are appended.
            if (presoldOrderPrefix.equals("null"))
            {
                presoldOrderPrefix = "";
            }

            pageBody.append(AppUtils.repeatString("-", 54));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.padString(LocationConfig.getLocationName(), 50, 'R'));
            pageBody.append(this.lineBreak);

            // The location address prints only when it is neither the text "null" nor blank; each
            // newline-separated part is wrapped at 50 characters and ends its own line.
            if (!LocationConfig.getAddress().equals("null") && !LocationConfig.getAddress().trim().equals("")) {
                String[] addresslines = AppUtils.splitString(LocationConfig.getAddress(), "\n");

                for (String address : addresslines) {
                    pageBody.append(AppUtils.wrapText(address, 50));
                    pageBody.append(this.lineBreak);
                }
            }

            pageBody.append(AppUtils.padString("TELP DT", 17, 'R'));
            pageBody.append(AppUtils.padString(":", 2, 'R'));
            pageBody.append(AppUtils.padString(LocationConfig.getPhone(), 25, 'R'));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.padString("SALESMAN ", 17, 'R'));
            pageBody.append(AppUtils.padString(":", 2, 'R'));
            pageBody.append(AppUtils.padString(RouteSettings.getRouteCode() + "/" + SalesmanRepository.getLocalizedSalesmanName(), 25, 'R'));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.repeatString("-", 54));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.padString("KODE OUTLET", 17, 'R'));
            pageBody.append(AppUtils.padString(":", 2, 'R'));
            pageBody.append(AppUtils.padString(CustomerData.getCustomerCode(), 30, 'R'));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.padString("NAMA OUTLET", 17, 'R'));
            pageBody.append(AppUtils.padString(":", 2, 'R'));
            pageBody.append(AppUtils.padString(CustomerData.getCustomerName(), 30, 'R'));
            pageBody.append(this.lineBreak);

            // Address choice: address1 if usable; otherwise address2 with address3 on an
            // unlabelled continuation line; otherwise address3 alone, even when it is blank.
            if (!CustomerData.getAddress1().trim().equals("") && !CustomerData.getAddress1().equals("null")) {
                pageBody.append(AppUtils.padString("ALAMAT", 17, 'R'));
                pageBody.append(AppUtils.padString(":", 2, 'R'));
                pageBody.append(AppUtils.padString(CustomerData.getAddress1(), 33, 'R'));
                pageBody.append(this.lineBreak);
            } else if (!CustomerData.getAddress2().trim().equals("") && !CustomerData.getAddress2().equals("null")) {
                pageBody.append(AppUtils.padString("ALAMAT", 17, 'R'));
                pageBody.append(AppUtils.padString(":", 2, 'R'));
                pageBody.append(AppUtils.padString(CustomerData.getAddress2(), 33, 'R'));
                pageBody.append(this.lineBreak);

                pageBody.append(AppUtils.padString(" ", 17, 'R'));
                pageBody.append(AppUtils.padString(CustomerData.getAddress3(), 33, 'R'));
                pageBody.append(this.lineBreak);
            } else {
                pageBody.append(AppUtils.padString("ALAMAT", 17, 'R'));
                pageBody.append(AppUtils.padString(":", 2, 'R'));
                pageBody.append(AppUtils.padString(CustomerData.getAddress3(), 33, 'R'));
                pageBody.append(this.lineBreak);

            }

            pageBody.append(AppUtils.padString("TANGGAL", 17, 'R'));
            pageBody.append(AppUtils.padString(":", 2, 'R'));
            pageBody.append(AppUtils.padString(dateText, 25, 'R'));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.padString("NO FAKTUR", 17, 'R'));
            pageBody.append(AppUtils.padString(":", 2, 'R'));
            // Prefix and number are joined directly: prefix INV and number 42 print INV42.
            pageBody.append(AppUtils.padString(documentPrefix + documentNumber, 25, 'R'));
            pageBody.append(this.lineBreak);

            pageBody.append(AppUtils.repeatString("-", 54));
            pageBody.append(this.lineBreak);

        } catch (Exception exe) {
            FileLogger.logException("generateOrderHeader", exe, InvoiceReportBuilder5.class.getSimpleName());
        }

        return pageBody;
    }

    /**
     * An inner (non-static) class, so each instance needs an enclosing InvoiceReportBuilder5. In
     * this builder, type 1 marks a free-goods line.
     */
    public class OrderItem {
        public int lineNumber;
        public String productCode;
        public String productName;
        public String unitText;
        public double extraDiscount;
        public double baseQuantity;
        public double discountAmount;
        public double quantity;
        public double price;
        public double promoDiscount;
        public double taxRate;
        public int type;


        public String getUnitText() {
            return unitText;
        }

        public void setAmountHint(double amountHint) {
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUnitText(String unitText) {
            this.unitText = unitText;
        }

        public int getType() {
            return type;
        }

        public void setBaseQuantity(double baseQuantity) {
            this.baseQuantity = baseQuantity;
        }

        public void setLineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setExtraDiscount(double extraDiscount) {
            this.extraDiscount = extraDiscount;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public double getBaseQuantity() {
            return baseQuantity;
        }

        public void setDiscountAmount(double discountAmount) {
            this.discountAmount = discountAmount;
        }

        public void setNoteText(String noteText) {
        }

        public String getProductName() {
            return productName;
        }

        /**
         * getQuantity returns the value stored here; there is no setter named setQuantity.
         */
        public void setQuantityValue(double quantityValue) {
            this.quantity = quantityValue;
        }

        public double getExtraDiscount() {
            return extraDiscount;
        }

        public void setPromoDiscount(double promoDiscount) {
            this.promoDiscount = promoDiscount;
        }

        public double getDiscountAmount() {
            return discountAmount;
        }

        public void setRateHint(double rateHint) {
        }

        public double getQuantity() {
            return quantity;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPromoDiscount() {
            return promoDiscount;
        }

        public void setTaxRate(double taxRate) {
            this.taxRate = taxRate;
        }

        public double getPrice() {
            return price;
        }

        public double getTaxRate() {
            return taxRate;
        }

        public int getLineNumber() {
            return lineNumber;
        }
    }

    /**
     * One merged entry per promotion plan, built by buildItemDetails from the promotion cursor,
     * with amount and quantity summed over the rows of the same plan.
     */
    public class PromoEntry {

        public int planNumber;
        public double amount;
        public double quantity;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPlanNumber(int planNumber) {
            this.planNumber = planNumber;
        }

        public void setDescription(String description) {
        }

        public double getQuantity() {
            return quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public int getPlanNumber() {
            return planNumber;
        }
    }
}
