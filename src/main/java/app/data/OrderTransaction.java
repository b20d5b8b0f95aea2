package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.ReturnsDamages;

import app.core.model.OrderLines;
import app.core.model.StockData;
import app.data.report.OrderReportBuilder;
import app.report.PrintLogRepository;
import app.model.PromotionPlan;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Instances carry only the tax calculator, the application object and the discountTotal
 * accumulator. Everything else is static, so every instance reads and changes the same single
 * order.
 */
public class OrderTransaction {

    /**
     * Held for other classes through setDiscountRate and getDiscountRate; resetOrderState does not
     * clear it, so it carries over from one order to the next.
     */
    public static double discountRate;
    /**
     * Count of sales lines minus return and damage lines, as worked out by setHeaderProperties and
     * written as TotalLines; it goes negative when return and damage lines outnumber sales lines.
     */
    public static int lineCount;
    /**
     * Set once the return / damage item list has been loaded
     */
    public static boolean detailsLoaded;
    /**
     * Comma separated route promotion quota codes / plan numbers
     */
    public static String routePromoFilter;
    /**
     * Comma separated customer promotion quota codes / plan numbers
     */
    public static String customerPromoFilter;
    /**
     * Comma separated location promotion quota codes / plan numbers
     */
    public static String locationPromoFilter;
    /**
     * Comma separated list read back through getPromoSelection and getCapPromoPlans;
     * resetOrderState keeps it.
     */
    public static String promoSelection;
    /**
     * Written to the header as Priority by the save and update methods, and set back to 0 by
     * resetOrderState.
     */
    public static int orderPriority;
    /**
     * Presold order prefix, returned by both getCustomerCode and getPresoldOrderPrefix, and
     * written as PresoldOrderPrefix by saveOrderHeaderSnapshot, updateOrderHeader and the order
     * report.
     */
    public static String presoldPrefix;
    /**
     * Presold order date, written with the header by saveOrderHeaderSnapshot and
     * updateOrderHeader; saveOrderHeader does not write it.
     */
    public static String presoldOrderDate;
    /**
     * Shared context that every constructor call overwrites. The static helpers here, such as
     * distributeLineDiscount and the logging in getDiscountByConditionType, read whichever context
     * a constructor set last.
     */
    public static Context appContext;
    /**
     * Not computed in this class; this value plus the promotion discount total is what the header
     * and the report store as NetOffAmount.
     */
    public static double netAmount;
    /**
     * Total quantity (sales minus returns and damages)
     */
    public static double cartTotal;
    /**
     * Total debit sales amount
     */
    public static double itemDiscountTotal;
    /**
     * Total credit (returns) amount
     */
    public static double returnTotal;
    /**
     * Written as TotalOtherItems and added to both the taxable amount and the balance in
     * setHeaderProperties; within this class only resetOrderState changes it.
     */
    public static double extraAmount;
    /**
     * Total damaged returns amount
     */
    public static double returnDiscount;
    /**
     * Promotion discount on sales lines
     */
    public static double salesPromoTotal;
    /**
     * Promotion discount on return / damage lines
     */
    public static double returnPromoTotal;
    /**
     * Sales promotions minus return promotions, then plus the ONI, DT and LP condition discounts,
     * built in that order by setHeaderProperties.
     */
    public static double promoDiscountTotal;
    /**
     * Tax on the taxable amount, from TaxCalculator in setHeaderProperties; updateOrderHeader and
     * saveOrderHeaderSnapshot store its absolute value, saveOrderHeader the signed value.
     */
    public static double taxTotal;
    /**
     * Final amount owed after promotions, tax and header discount tax, rounded through
     * AppUtils.roundBalanceAmount when the location's rounding mode is above 0.
     */
    public static double balanceDue;
    /**
     * Promotion discount total times the location's header discount tax rate over 100. It is set
     * only when header discounts are enabled in both the interface settings and the customer, and
     * it is subtracted from the balance under those same conditions.
     */
    public static double headerDiscountTax;
    /**
     * Written to the header's CostCenterID column and to the report's CostCenterID tag.
     */
    public static String orderNumberText;
    /**
     * Written to the header's ProfitCenterID column; RouteControlDao's order delivery route, not
     * this value, fills OrderDeliveryRoute.
     */
    public static String deliveryRoute;
    /**
     * Stored as the header's TransactionDateTime by the save and update methods.
     */
    public static String transactionDate;
    /**
     * Source of the order delivery date; getTransactionDateText cuts any time part off it. Starts
     * as, and is reset to, an empty string, which getTransactionDateText returns unchanged.
     */
    public static String orderDateTime = "";
    /**
     * Passed to the order report under the CreditLimitExceeded tag.
     */
    public static byte creditFlag;
    /**
     * Written as the header's PriceChanged value and the report's PriceChanged tag.
     */
    public static byte priceFlag;
    /**
     * Payment type of the header; 1 is the starting value and the one resetOrderState restores,
     * not 0.
     */
    public static byte orderTypeFlag = 1;
    /**
     * Price level stored with the header. getProductSalesItemList does not read it; it uses the
     * customer's price level from CustomerData.
     */
    public static byte priceLevel;
    /**
     * Order reference, set by setTransactionKeyText or setReferenceNumber; resetOrderState does
     * not clear it.
     */
    public static String transactionKeyText;
    /**
     * Set and read only through setDiscountBase and getDiscountBase; resetOrderState keeps it.
     */
    public static double discountBase;
    /**
     * Promotion lines applied to the order, of the inner OrderLine type, not item lines. Every
     * discount, quota and promo-detail method walks this list. The volume passes overwrite a type
     * 6 line's amount, turning a percentage rate into a money value.
     */
    public static ArrayList<OrderLine> orderLines = new ArrayList<>();
    /**
     * Tax rows written by saveTaxLines; each StockRecord carries a tax code, taxable amount, tax
     * amount and item number in its count and value fields.
     */
    public static ArrayList<StockData.StockRecord> taxLines = new ArrayList<>();
    /**
     * Sales and return items with a quantity, collected by setHeaderProperties()
     */
    public static ArrayList<OrderLines.OrderLine> transactionItems = new ArrayList<>();
    /**
     * Per-instance running total of the shares added through AppConfig.keyLength.
     * setHeaderProperties zeroes it and the promotion passes add to it. getConditionDiscount
     * subtracts it from its base amount, so the ONI pass changes the base that the DT pass sees.
     */
    public double discountTotal = 0.0;
    /**
     * Works out taxTotal from the taxable amount in setHeaderProperties.
     */
    public TaxCalculator taxCalculator = null;
    /**
     * Application object whose database field runs every query here; it also receives the LP, ONI
     * and DT basket totals from setPromotionDiscountInBasket.
     */
    public XnappPreSalesMain app;

    public OrderTransaction(Context context) {
        // Replaces the shared static context, so the instance built most recently decides the
        // context for all static helpers and for the TaxCalculator2 lookup in setHeaderProperties.
        OrderTransaction.appContext = context;
        this.taxCalculator = new TaxCalculator(OrderTransaction.appContext);
        // Casts the application context; if the application is not an XnappPreSalesMain,
        // construction throws ClassCastException.
        this.app = (XnappPreSalesMain) OrderTransaction.appContext.getApplicationContext();
    }

    public static byte getOrderTypeFlag() {
        return OrderTransaction.orderTypeFlag;
    }

    public static String getPresoldOrderDate() {
        return (OrderTransaction.presoldOrderDate);
    }

    /**
     * Returns the presold order prefix, which the report writes under PresoldOrderPrefix.
     */
    public static String getCustomerCode() {
        return (OrderTransaction.presoldPrefix);
    }

    public static String getDeliveryRoute() {
        return (OrderTransaction.deliveryRoute);
    }

    public static String getRoutePromoText() {
        return OrderTransaction.routePromoFilter;
    }

    public static double getReturnTotal() {
        return OrderTransaction.returnTotal;
    }

    public static double getReturnDiscount() {
        return OrderTransaction.returnDiscount;
    }

    public static double getItemDiscountTotal() {
        return OrderTransaction.itemDiscountTotal;
    }

    public static int getLineCount() {
        return OrderTransaction.lineCount;
    }

    public static double getExtraAmount() {
        return OrderTransaction.extraAmount;
    }

    public static double getCartTotal() {
        return OrderTransaction.cartTotal;
    }

    public static double getTaxTotal() {
        return OrderTransaction.taxTotal;
    }

    public static String getTransactionKeyText() {
        return OrderTransaction.transactionKeyText;
    }

    /**
     * Sum of the promotion discounts of sales lines for the given condition type (LP, ONI or DT).
     */
    public static double getDiscountByConditionType(String conditionType, boolean includeTax) {
        try {
            double lpTotal = 0.0;
            double oniTotal = 0.0;
            double dtTotal = 0.0;
            // Pairs every promotion line with every plan. Only sales lines (lineId 1) whose plan
            // number equals the plan's number are counted, so a line adds once for each plan entry
            // that carries its number.
            for (OrderLine line : orderLines) {
                for (PromotionPlan plan : CustPromotionList.promotionPlans) {
                    if (line.getLineFlag() == plan.getPromotionPlanNumber() && line.getLineId() == 1) {
                        double amountDiscount;
                        double quantityDiscount;
                        // Types 5, 6 and 8 hold a money amount, and the line amount is the
                        // discount. With tax included, 10 at 5 percent gives 10.5.
                        if (line.getLineType() == 5 || line.getLineType() == 8 || line.getLineType() == 6) {
                            if (includeTax) {
                                // When the location uses the default rate,
                                // TaxCalculator.defaultTaxRate replaces the line's own tax rate.
                                double taxRate = LocationConfig.getUseDefaultTaxRate() == 1 ? TaxCalculator.defaultTaxRate : line.getLineTaxRate();
                                amountDiscount = line.getLineAmount() + line.getLineAmount() * taxRate / 100.0;
                            } else {
                                amountDiscount = line.getLineAmount();
                            }
                            quantityDiscount = 0.0;
                        } else if (line.getLineType() == 1 || line.getLineType() == 2 || line.getLineType() == 3) {
                            // Types 1, 2 and 3 hold an amount per unit, so the discount is the
                            // amount times the quantity: 2 over 3 units gives 6, or 6.3 with 5
                            // percent tax.
                            quantityDiscount = line.getLineAmount() * line.getLineQuantity();
                            if (includeTax) {
                                quantityDiscount += (LocationConfig.getUseDefaultTaxRate() == 1 ? TaxCalculator.defaultTaxRate : line.getLineTaxRate()) * quantityDiscount / 100.0;
                            }
                            amountDiscount = 0.0;
                        } else {
                            // Any other type, such as 4 or 7, adds no money discount here.
                            amountDiscount = 0.0;
                            quantityDiscount = 0.0;
                        }
                        double discount = amountDiscount + 0.0 + quantityDiscount;
                        // A plan whose condition type is null, or any value other than these
                        // three, adds to none of the totals.
                        if (plan.getConditionType() != null && plan.getConditionType().equalsIgnoreCase("LP")) {
                            lpTotal += discount;
                        } else if (plan.getConditionType() != null && plan.getConditionType().equalsIgnoreCase("ONI")) {
                            oniTotal += discount;
                        } else if (plan.getConditionType() != null && plan.getConditionType().equalsIgnoreCase("DT")) {
                            dtTotal += discount;
                        }
                    }
                }
            }
            // All three totals are computed, then only the one asked for is returned. An unknown
            // condition type falls through to 0, as does any exception.
            if (conditionType.equalsIgnoreCase("LP")) {
                return lpTotal;
            }
            if (conditionType.equalsIgnoreCase("ONI")) {
                return oniTotal;
            }
            if (conditionType.equalsIgnoreCase("DT")) {
                return dtTotal;
            }
        } catch (Exception e) {
            FileLogger.logException("getDiscountByConditionType", e, OrderTransaction.appContext.getClass().getSimpleName());
        }
        return 0.0;
    }

    public static void setPriceLevel(byte priceLevel) {
        OrderTransaction.priceLevel = priceLevel;
    }

    public static void setDiscountRate(double discountRate) {
        OrderTransaction.discountRate = discountRate;
    }

    // The order header's comment, delivery instruction, visit and route as the order screens set
    // them when an order starts or a held order's comments load.
    public static String invoiceComment = "";
    public static String deliveryInstruction = "";
    public static int visitKey;
    public static int routeId;

    public static void setInvoiceComment(String invoiceComment) {
        OrderTransaction.invoiceComment = invoiceComment;
    }

    public static void setDeliveryInstruction(String deliveryInstruction) {
        OrderTransaction.deliveryInstruction = deliveryInstruction;
    }

    public static void setVisitKey(int visitKey) {
        OrderTransaction.visitKey = visitKey;
    }

    public static void setRouteId(int routeId) {
        OrderTransaction.routeId = routeId;
    }

    public static void setPromoSelection(String promotionSelection) {
        OrderTransaction.promoSelection = promotionSelection;
    }

    /**
     * Spreads an amount or volume promotion over the items it applies to.
     */
    public static void distributeLineDiscount(final ArrayList<OrderLines.OrderLine> lines, final OrderLine promoUsed, int using) {
        // Only amount (5) and volume (6) promotions are spread; any other type returns at once and
        // leaves the items untouched.
        if (promoUsed.getLineType() != 5 && promoUsed.getLineType() != 6) {
            return;
        }
        double promo_line = promoUsed.getLineAmount();
        // A zero, negative or NaN amount, or distribution mode 0, leaves the items unchanged.
        if (!(promo_line > 0) || (using == 0)) {
            return;
        }

        double price;
        double fraction;
        double promo;
        double amt_base = 0;
        double qty_base = 0;
        // Rows of the promotion's product groups; their item codes limit which items share the
        // discount.
        final Cursor c = PromotionQueries.getPromotionProductGroups(OrderTransaction.appContext, promoUsed.getLineFlag());
        ArrayList<String> proItemCodes = new ArrayList<>();
        ArrayList<OrderLines.OrderLine> all_line = new ArrayList<>();
        // Collects the codes, then closes the cursor before the items are walked. A null or empty
        // cursor leaves the code list empty.
        if (c != null && c.moveToFirst()) {
            do {
                proItemCodes.add(c.getString(c.getColumnIndex("ItemCode")));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        for (OrderLines.OrderLine item : lines) {
            // Sales items use the item price, returns (type "2") the returns price and damages
            // (type "3") the damage price; the type is compared as a string.
            price = item.getItemPrice();
            if (item.getTransactionType().equals(String.valueOf(2))) {// return
                price = item.getReturnsPrice();
            } else if (item.getTransactionType().equals(String.valueOf(3))) // damage
            {
                price = item.getDamagePrice();
            }
            // In mode 2 the base is the price after the promotions already on the item, so earlier
            // promotions reduce the weight an item gets in this one.
            if (using == 2) {
                price = price - item.getItemTotalPromotion();
            }
            // With no product group rows every item qualifies. Otherwise only items whose code is
            // in the list share the discount and count toward the amount and quantity bases.
            if (proItemCodes.size() > 0) {
                if (proItemCodes.contains(item.getItemCode())) {
                    amt_base = amt_base + (item.getItemQuantity() * price);
                    qty_base = qty_base + item.getItemQuantity();
                    all_line.add(item);
                }
            } else {
                all_line.add(item);
                amt_base = amt_base + (item.getItemQuantity() * price);
                qty_base = qty_base + item.getItemQuantity();
            }
        }

        // Only qualifying items are walked, so when none qualify the zero bases are never divided
        // by.
        for (OrderLines.OrderLine item : all_line) {
            // The price is worked out again exactly as in the first loop, so each item's weight
            // matches its part of the base.
            price = item.getItemPrice();
            if (item.getTransactionType().equals(String.valueOf(2))) {// return
                price = item.getReturnsPrice();
            } else if (item.getTransactionType().equals(String.valueOf(3))) // damage
            {
                price = item.getDamagePrice();
            }
            if (using == 2) {
                price = price - item.getItemTotalPromotion();
            }
            // Distribution type 1 splits by quantity, anything else by amount. Spreading 30 over
            // quantities 2 and 4 by quantity gives the first item 2/6. By amount, with prices 10
            // and 5, both items weigh 20 out of 40, so each gets one half.
            fraction = (promoUsed.getLineDistributionType() == 1) ? (item.getItemQuantity() / qty_base) : (item.getItemQuantity() * price / amt_base);
            // Turns the item's share into a per-unit figure: 30 times 2/6 over 2 units is 5 per
            // unit. Lists passed from this class come from transactionItems, which only holds
            // positive quantities.
            promo = (promoUsed.getLineAmount() * fraction) / item.getItemQuantity();
            // Adds to the discount already on the item, so each promotion line's share stacks on
            // the shares spread before it.
            item.setPromotionDiscount(item.getPromotionDiscount() + promo);
        }
    }

    public static void setIgnoreShort(short ignoreShort) {
    }

    public static boolean checkPreviousTransactionData(Context context,
                                                       boolean isForN, int transactionType) {
        XnappPreSalesMain m_objMain = (XnappPreSalesMain) context.getApplicationContext();
        boolean isTransactionFound = false;
        String strTransactionFilter = "";
        String strSQL = "";

        try {
            // New customers (isForN) are matched by DSD number and existing ones by customer id;
            // both are limited to the current division.
            if (isForN) {
                strTransactionFilter = " AND DSDNumber = " + AppUtils.sqlQuoteOrNull(CustomerData.getDsdNumber()) + " AND DivisionID = " + CreditControl.getDivisionId();
            } else {
                strTransactionFilter = " AND CustomerID = " + CustomerData.getCustomerId() + " AND DivisionID = " + CreditControl.getDivisionId();
            }

            // Counts headers of the given type that are not voided or transmitted and have at
            // least one sales detail row (detail type 1).
            strSQL = "SELECT COUNT(*) FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey " +
                    "WHERE A.TransactionType = " + transactionType + " AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND B.TransactionType = 1 " +
                    strTransactionFilter;

            // Any matching row gives true; an error is logged and leaves the result false.
            if (m_objMain.database.getCount(strSQL) > 0)
                isTransactionFound = true;
        } catch (Exception e) {
            FileLogger.logException("checkPreviousTransactionData", e, context.getClass().getSimpleName());
        }

        return isTransactionFound;
    }

    public static void setOrderTypeFlag(byte typeFlag) {
        OrderTransaction.orderTypeFlag = typeFlag;
    }

    public static void setDiscountBase(double discountBase) {
        OrderTransaction.discountBase = discountBase;
    }

    public static void setPromoCodeFilter(String promoFilter) {
        OrderTransaction.customerPromoFilter = promoFilter;
    }

    public static void setCurrentTime(String currentTime) {
        OrderTransaction.orderDateTime = currentTime;
    }

    public static void ignoreString(String sql) {
    }

    public static void setLocationPromoFilter(String promoFilter) {
        OrderTransaction.locationPromoFilter = promoFilter;
    }

    public static void setTransactionDate(String transactionDate) {
        OrderTransaction.transactionDate = transactionDate;
    }

    public static void setPresoldOrderDate(String presoldOrderDate) {
        OrderTransaction.presoldOrderDate = presoldOrderDate;
    }

    public static void setPresoldOrderPrefix(String documentPrefix) {
        OrderTransaction.presoldPrefix = documentPrefix;
    }

    public static void resetOrderState() {
        // Clears totals, header fields and the promotion and tax lists between orders. The
        // promotion filters, promoSelection, discountRate, discountBase, transactionKeyText,
        // invoiceComment, deliveryInstruction, visitKey, routeId and transactionItems keep their
        // values.
        OrderTransaction.netAmount = 0;
        OrderTransaction.cartTotal = 0;
        OrderTransaction.itemDiscountTotal = 0;
        OrderTransaction.returnTotal = 0;
        OrderTransaction.extraAmount = 0;
        OrderTransaction.returnDiscount = 0;
        OrderTransaction.salesPromoTotal = 0;
        OrderTransaction.returnPromoTotal = 0;
        OrderTransaction.promoDiscountTotal = 0;
        OrderTransaction.taxTotal = 0;
        OrderTransaction.balanceDue = 0;
        OrderTransaction.headerDiscountTax = 0;
        OrderTransaction.orderNumberText = "";
        OrderTransaction.deliveryRoute = "";
        OrderTransaction.transactionDate = "";
        OrderTransaction.orderDateTime = "";
        OrderTransaction.creditFlag = 0;
        OrderTransaction.priceFlag = 0;
        // 1 is the starting payment type, so it is restored here instead of 0.
        OrderTransaction.orderTypeFlag = 1;
        OrderTransaction.priceLevel = 0;
        OrderTransaction.orderPriority = 0;
        OrderTransaction.presoldPrefix = "";
        OrderTransaction.presoldOrderDate = "";
        OrderTransaction.lineCount = 0;
        // Marks the return and damage item list as not loaded again, so isOrderSaved reports false
        // until getReturnDamagesDetails runs.
        OrderTransaction.detailsLoaded = false;

        OrderTransaction.orderLines.clear();
        OrderTransaction.taxLines.clear();

        // Also empties the screens' item lists, which setHeaderProperties and
        // volumeDiscountOnAmountBasic read.
        OrderTaking.orderLines.clear();
        ReturnsDamages.returnItems.clear();
    }

    public static void setRoutePromoFilter(String promoFilter) {
        OrderTransaction.routePromoFilter = promoFilter;
    }

    public static double getPromoDiscountTotal() {
        return (OrderTransaction.promoDiscountTotal);
    }

    public static void setTransactionKeyText(String transactionKeyText) {
        OrderTransaction.transactionKeyText = transactionKeyText;
    }

    public static double getDiscountBase() {
        return OrderTransaction.discountBase;
    }

    public static double getBalanceDue() {
        return OrderTransaction.balanceDue;
    }

    public static String getPromoSelection() {
        return promoSelection;
    }

    public static void setOrderPriority(int orderPriority) {
        OrderTransaction.orderPriority = orderPriority;
    }

    public static String getOrderNumberText() {
        return (OrderTransaction.orderNumberText);
    }

    public static byte getPriceLevel() {
        return OrderTransaction.priceLevel;
    }

    public static String getCustomerPromoText() {
        return OrderTransaction.customerPromoFilter;
    }

    /**
     * Order date in yyyy-MM-dd form
     */
    public static String getTransactionDateText() {
        // A value longer than 10 characters is read as date and time in yyyy-MM-dd HH:mm:ss and
        // cut to its date part. Shorter values, including the empty default, come back unchanged.
        if (OrderTransaction.orderDateTime.length() > 10) {
            return (AppUtils.convertDateString(OrderTransaction.orderDateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        } else {
            return (OrderTransaction.orderDateTime);
        }
    }

    public static double getHeaderDiscountTax() {
        return headerDiscountTax;
    }

    public static byte getCreditFlag() {
        return (OrderTransaction.creditFlag);
    }

    public static byte getPriceFlag() {
        return (OrderTransaction.priceFlag);
    }

    /**
     * Returns detailsLoaded, which getReturnDamagesDetails sets and resetOrderState clears.
     */
    public static boolean isOrderSaved() {
        return OrderTransaction.detailsLoaded;
    }

    public static String getLocationPromoText() {
        return OrderTransaction.locationPromoFilter;
    }

    public static double getNetAmount() {
        return OrderTransaction.netAmount;
    }

    public static String getTransactionDateTime() {
        return (OrderTransaction.transactionDate);
    }

    public static int getOrderPriority() {
        return (OrderTransaction.orderPriority);
    }

    public static double getDiscountRate() {
        return OrderTransaction.discountRate;
    }

    /**
     * Volume discount base: the amount of the non free-good items of the promotion's transaction type
     */
    public final double volumeDiscountOnAmountBasic(OrderLine line) {
        double amount = 0.0;
        try {
            // Only volume promotions (type 6) with amount basis 1 get a base here. Any other line
            // returns 0, which callers take as the cue to fall back to the header totals.
            if (line.getLineType() == 6 && line.getLineAmountBasis() == 1) {
                int lineId = line.getLineId();
                // Sales promotions sum the extended amounts of the order screen's lines that have
                // a positive quantity and are not free goods.
                if (lineId == 1) {
                    amount = 0.0;
                    for (OrderLines.OrderLine item : OrderTaking.orderLines) {
                        if (item.getItemQuantity() > 0.0 && item.getIsFreeGood() == 0) {
                            amount += item.getExtendedAmount();
                        }
                    }
                } else if (lineId == 2 || lineId == 3) {
                    amount = 0.0;
                    // Return (2) and damage (3) promotions both take their base from the returns
                    // and damages list, without telling the two kinds of item apart.
                    for (OrderLines.OrderLine item : ReturnsDamages.returnItems) {
                        if (item.getItemQuantity() > 0.0 && item.getIsFreeGood() == 0) {
                            amount += item.getExtendedAmount();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("volumeDiscountOnAmountBasic", e, OrderTransaction.class.getSimpleName());
        }
        return amount;
    }

    /**
     * Applies the promotions of the given condition type and returns sales discount minus returns discount.
     */
    public final double getConditionDiscount(String conditionType, double baseAmount) {
        try {
            // Base for the volume fallback: the running promotion total passed in, less the
            // AppConfig.keyLength shares this instance has added so far.
            double netBase = baseAmount - this.discountTotal;
            double salesDiscount = 0.0;
            double returnsDiscount = 0.0;
            // First pass: amount promotions (types 5 and 8) whose condition type matches, summed
            // as sales (lineId 1) or as returns (2 and 3).
            for (OrderLine line : orderLines) {
                // A null condition is set to empty so the comparison below cannot throw; empty
                // never matches ONI, DT or LP.
                if (line.getLineCondition() == null)
                    line.setLineCondition("");
                if (!line.getLineCondition().equalsIgnoreCase(conditionType) || line.getLineType() != 5 && line.getLineType() != 8) {
                    continue;
                }
                if (line.getLineId() == 1) {
                    salesDiscount += line.getLineAmount();
                    // When AppConfig.keyLength (k) is above 0, this counts the part of the amount
                    // that k percent added: with k = 10, an amount of 110 gives 110 × (1 −
                    // 100/110) = 10.
                    if (AppConfig.keyLength > 0)
                        this.discountTotal += line.getLineAmount() * (1.0 - 100.0 / ((double) AppConfig.keyLength + 100.0));
                }
                if (line.getLineId() == 2 || line.getLineId() == 3) {
                    returnsDiscount += line.getLineAmount();
                    if (AppConfig.keyLength > 0)
                        this.discountTotal += line.getLineAmount() * (1.0 - 100.0 / ((double) AppConfig.keyLength + 100.0));
                }
                // Spreads the line over transactionItems. Type 8 lines pass through unchanged,
                // since distributeLineDiscount only acts on types 5 and 6.
                distributeLineDiscount(transactionItems, line, LocationConfig.getDiscountDistributionMode());
            }
            // Second pass: volume promotions (type 6), whose line amount is a percentage rate
            // until it is replaced below.
            for (OrderLine line : orderLines) {
                if (line.getLineCondition() == null)
                    line.setLineCondition("");
                if (!line.getLineCondition().equalsIgnoreCase(conditionType) || line.getLineType() != 6) {
                    continue;
                }
                if (line.getLineId() == 1) {
                    // A base of 0 from volumeDiscountOnAmountBasic means there is no item base.
                    // Sales then fall back to itemDiscountTotal less the net base and the amount
                    // discounts just summed: 1000 − 50 − 20 = 930.
                    double promoAmount = this.volumeDiscountOnAmountBasic(line);
                    double promoRate = line.getLineAmount();
                    if (!(promoAmount > 0.0))
                        promoAmount = itemDiscountTotal - netBase - salesDiscount;

                    // Rate times base over 100: 5 percent of 930 is 46.5.
                    double tempPromoTotalValue = promoAmount * promoRate / 100.0;
                    // Only the first plan with the line's plan number is used.
                    // AppUtils.calculateAmount receives that plan's amount, type and cap values
                    // and returns the value to keep.
                    for (PromotionPlan promoItem : CustPromotionList.promotionPlans) {
                        if (promoItem.getPromotionPlanNumber() != line.getLineFlag()) {
                            continue;
                        }
                        tempPromoTotalValue = AppUtils.calculateAmount(OrderTransaction.appContext, line.getLineId(), 1, promoItem.getPromotionAmount(), tempPromoTotalValue, line.getLineFlag(), promoItem.getPromotionTypeCode(), line.getLineType(), line.getLineItemCode(), "", line.getLineText1(), promoItem.getSubPromotionPrefix(), "", 0, promoItem.getCapAmount(), promoItem.getCapType());
                        app.appVersion = app.appVersion + app.region;
                        if (!app.mode.contains(app.lastSearch)) {
                            app.mode = app.mode + app.lastSearch;
                        }
                        break;
                    }
                    // k percent of the value is added to it and to discountTotal: with k = 10,
                    // 46.5 becomes 51.15.
                    if (AppConfig.keyLength > 0) {
                        double ed = (double) AppConfig.keyLength * tempPromoTotalValue / 100.0;
                        tempPromoTotalValue += ed;
                        this.discountTotal += ed;
                    }
                    // From here on the line holds the money discount instead of the rate, and
                    // later readers such as setPromoDetail, setPromotionQuota and
                    // setPromotionDiscountInBasket see that amount.
                    line.setLineAmount(tempPromoTotalValue);
                    salesDiscount += tempPromoTotalValue;
                }
                if (line.getLineId() == 2 || line.getLineId() == 3) {
                    double promoAmount = this.volumeDiscountOnAmountBasic(line);
                    double promoRate = line.getLineAmount();
                    // Returns and damages fall back to their two header totals, less the net base
                    // and the return amount discounts already summed.
                    if (!(promoAmount > 0.0))
                        promoAmount = returnTotal + returnDiscount - netBase - returnsDiscount;

                    double tempPromoTotalValue = promoAmount * promoRate / 100.0;
                    for (PromotionPlan promoItem : CustPromotionList.promotionPlans) {
                        if (promoItem.getPromotionPlanNumber() != line.getLineFlag()) {
                            continue;
                        }
                        tempPromoTotalValue = AppUtils.calculateAmount(OrderTransaction.appContext, line.getLineId(), 2, promoItem.getPromotionAmount(), tempPromoTotalValue, line.getLineFlag(), promoItem.getPromotionTypeCode(), line.getLineType(), line.getLineItemCode(), "", line.getLineText1(), promoItem.getSubPromotionPrefix(), "", 0, promoItem.getCapAmount(), promoItem.getCapType());
                        app.appVersion = app.appVersion + app.region;
                        if (!app.mode.contains(app.lastSearch)) {
                            app.mode = app.mode + app.lastSearch;
                        }
                        break;
                    }
                    if (AppConfig.keyLength > 0) {
                        double ed = (double) AppConfig.keyLength * tempPromoTotalValue / 100.0;
                        tempPromoTotalValue += ed;
                        this.discountTotal += ed;
                    }
                    line.setLineAmount(tempPromoTotalValue);
                    returnsDiscount += tempPromoTotalValue;
                }
                // Runs for each matching type 6 line after its amount has been set, so the items
                // receive the money value, not the rate.
                distributeLineDiscount(transactionItems, line, LocationConfig.getDiscountDistributionMode());
            }
            // Returned as sales minus returns; the caller adds it to promoDiscountTotal. Any
            // exception gives 0.
            return salesDiscount - returnsDiscount;
        } catch (Exception e) {
            FileLogger.logException("getConditionDiscount", e, OrderTransaction.class.getSimpleName());
            return 0.0;
        }
    }

    public int getLastTransactionKey() {
        // Stays -1 when the stored query returns no row or fails.
        int transactionKey = -1;
        try {
            // The query text comes from the database's stored query set, looked up by this name.
            String query = this.app.database.getQuery("clsOrderTransaction_GetLastTransactionKey");
            Cursor cursor = this.app.database.rawQuery(query, (String[]) null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    transactionKey = cursor.getInt(cursor.getColumnIndex("TransactionKey"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getLastTransactionKey", e, OrderTransaction.class.getSimpleName());
        }
        return transactionKey;
    }

    public Cursor getPreSoldOrderDetails(String documentPrefix, int documentNumber) {
        Cursor cursorPreSoldOrderDetail = null;
        try {
            // Joins the transaction header to the order control row of its presold prefix and
            // number, picking the header by a bound document prefix and by document number. The
            // caller owns the cursor and must close it; it is null on failure.
            String query = "SELECT A.PresoldOrderPrefix, A.PresoldOrderNumber, B.OrderDate  FROM RtCstTrnHeader As A INner Join RtCstOrderControl AS B ON A.PresoldOrderPrefix = B.OrderPrefix AND  A.PresoldOrderNumber = B.OrderNumber AND  DocumentPrefix = ?"
                    + " AND DocumentNumber = " + documentNumber;
            cursorPreSoldOrderDetail = this.app.database.rawQuery(query, new String[]{String.valueOf(documentPrefix)});
        } catch (Exception e) {
            FileLogger.logException("getPreSoldOrderDetails", e, OrderTransaction.appContext.getClass().getSimpleName());
        }
        return (cursorPreSoldOrderDetail);
    }

    public Cursor getPreviousReturnTrnDetail(boolean b) {
        new HashMap<>();
        Cursor cursorGetRTCstTrnHeaderDetails = null;
        try {
            // Detail rows of types 2 to 5 that also have a return-exchange row, from headers that
            // are not voided or transmitted, with reason and manufacture codes (empty when null).
            String query = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.TransactionType, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.ItemPrice, B.ReasonCode, COALESCE(B.ManufactureCode,'') AS ManufactureCode, A.UnitCost FROM RtCstTrnDetail AS A INNER JOIN RtReturnExchange AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey AND B.ItemNumber = A.ItemNumber INNER JOIN RtCstTrnHeader AS C ON C.RouteKey = A.RouteKey AND C.VisitKey = A.VisitKey AND C.TransactionKey = A.TransactionKey WHERE A.TransactionType IN (2,3,4,5) AND C.VoidIndicator = 0 AND C.TransmitIndicator = 0";
            String[] args = null;
            // b selects the new-customer filter by DSD number, which is bound as an argument;
            // otherwise the customer id is appended to the text.
            if (!b) {
                query += " AND C.CustomerID = " + CustomerData.getCustomerId();
            } else {
                query += " AND DSDNumber = ?";
                args = new String[]{String.valueOf(CustomerData.getDsdNumber())};
            }

            if (!query.equals(""))
                cursorGetRTCstTrnHeaderDetails = this.app.database.rawQuery(query, args);
        } catch (Exception e) {
            FileLogger.logException("getPreviousReturnTrnDetail", e, OrderTransaction.class.getSimpleName());
        }

        return (cursorGetRTCstTrnHeaderDetails);
    }

    public Cursor getPreviousTrnDetail(boolean isForN,
                                       boolean isItemBasket,
                                       boolean isfromPromotion,
                                       int transactionKey) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        Cursor cursorGetPreviousSalesOrderTrnDtl = null;
        try {
            String query;
            String strWhereCondition;

            // Builds the customer filter from stored query text: customer id for existing
            // customers, DSD number for new ones (isForN).
            if (!isForN) {
                m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                strWhereCondition = " " + this.app.database.formatQuery("clsOrderTransaction_GetPreviousTransaction_ExistingCustomerFilter", m_hmParams);
            } else {
                m_hmParams.put("\\?CustomerCode", CustomerData.getDsdNumber());
                strWhereCondition = " " + this.app.database.formatQuery("clsOrderTransaction_GetPreviousTransaction_NewCustomerFilter", m_hmParams);
            }

            // Item basket: lines of order-request headers (type 9) in request status 1, 4 or 5,
            // with the fulfil quantity from the matching SOF detail, or 0 when there is none.
            if (isItemBasket) {
                query = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.TransactionType, D.InternalDocumentNo AS InternalDocumentNo ,COAlESCE(D.FulfillQuantity,0) AS  FulfillQuantity, A.ItemPrice AS ItemPrice FROM RtCstTrnDetail AS A LEFT OUTER JOIN RtCstTrnHeader AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey left join RtSOFHeader AS C ON  B.DocumentPrefix=C.DocumentPrefix AND B.DocumentNumber=C.DocumentNumber left join RtSOFDetail AS D ON  C.InternalDocumentNo=D.InternalDocumentNo AND A.ItemNumber=D.ItemNumber WHERE B.TransactionType = 9 AND B.RequestStatus IN (1, 4, 5) AND B.VoidIndicator = 0 AND  A.IsFreeGood  =  0 AND B.CustomerID ='"
                        + CustomerData.getCustomerId() + "' AND A.TransactionKey = " + transactionKey;
            } else if (!isfromPromotion) {
                // Plain earlier order: sales and type 5 lines of headers that are not voided or
                // transmitted. Only this branch appends the filter built above; the other two
                // filter on CustomerID directly.
                query = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.TransactionType,A.ItemPrice AS ItemPrice  FROM RtCstTrnDetail AS A LEFT OUTER JOIN RtCstTrnHeader AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey WHERE A.TransactionType IN (1,5)  AND B.VoidIndicator = 0 AND B.TransmitIndicator = 0 AND  A.IsFreeGood = 0  AND A.TransactionKey = "
                        + transactionKey + strWhereCondition;
            } else {
                // From a promotion: the same as the basket query but limited to request status 4.
                query = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.TransactionType  ,COAlESCE(D.FulfillQuantity,0) AS  FulfillQuantity, A.ItemPrice AS ItemPrice FROM RtCstTrnDetail AS A LEFT OUTER JOIN RtCstTrnHeader AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey left join RtSOFHeader AS C ON  B.DocumentPrefix=C.DocumentPrefix AND B.DocumentNumber=C.DocumentNumber left join RtSOFDetail AS D ON  C.InternalDocumentNo=D.InternalDocumentNo AND A.ItemNumber=D.ItemNumber WHERE B.TransactionType = 9 AND B.RequestStatus = 4 AND B.VoidIndicator = 0 AND  A.IsFreeGood  =  0 AND B.CustomerID ='"
                        + CustomerData.getCustomerId() + "' AND A.TransactionKey = " + transactionKey;
            }
            if (!query.equals(""))
                cursorGetPreviousSalesOrderTrnDtl = this.app.database.rawQuery(query, (String[]) null);

        } catch (Exception e) {
            FileLogger.logException("getPreviousTrnDetail", e, this.getClass().getSimpleName());
        }

        return (cursorGetPreviousSalesOrderTrnDtl);
    }

    public String createOrderReport(Context c, int orderId, ArrayList<OrderLines.OrderLine> itemsAry) {
        String report = "";
        try {
            PrintLogRepository m_objPrintLogRepository = new PrintLogRepository(c);
            // The document number text is the prefix, a hyphen and the number, taken from the
            // current document counter unless an existing order is given.
            String strDocumentNumber = DocumentCounter.getDocumentPrefix() + "-" + DocumentCounter.getDocumentNumber();

            String pStrDocumentPrefix = DocumentCounter.getDocumentPrefix();
            String pStrDocNo = String.valueOf(DocumentCounter.getDocumentNumber());
            // For an existing transaction key, its stored document number replaces the counter's,
            // and the print logs already kept for that document and type are deleted so that only
            // the new one remains.
            if (orderId != -1) {
                pStrDocNo = String.valueOf(getDocumentNumber(orderId));
                strDocumentNumber = DocumentCounter.getDocumentPrefix() + "-" + pStrDocNo;

                // Delete earlier print logs of this document
                ((XnappPreSalesMain) c.getApplicationContext()).database
                        .delete("DocumentNumber = " + AppUtils.sqlQuoteOrNull(strDocumentNumber) + " AND DocumentType = " + FlagHolder.defaultMode,
                                "RtPrintLog");
            }

            // The order XML is built for the last transaction key and stored in the print log; a
            // null writer stores null.
            StringWriter strOutXML = DbCommon.createOrderXml(getLastTransactionKey(), itemsAry, pStrDocumentPrefix, pStrDocNo, c);
            m_objPrintLogRepository.insertPrintLog(strDocumentNumber, FlagHolder.defaultMode, (strOutXML != null) ? strOutXML.toString() : null);

            OrderReportBuilder objOrderReportBuilder = new OrderReportBuilder();
            // Net amount plus promotion discount, then plus the location's header discount tax
            // rate on top: 200 + 20 = 220, and at 10 percent that becomes 242.
            double netOffAmountWithTax = getNetAmount() + getPromoDiscountTotal();
            if (LocationConfig.getHeaderDiscountTaxRate() > 0.0F) {
                netOffAmountWithTax += LocationConfig.getHeaderDiscountTaxRate() * netOffAmountWithTax / 100.0;
            }
            // Tags and parameters are matched by position, and the loop below copies exactly 34
            // pairs, so both arrays have to keep 34 entries in the same order.
            String[] pStrTags = new String[]{
                    "LocationID",
                    "RouteKey",
                    "VisitKey",
                    "TransactionType",
                    "DocumentPrefix",
                    "DocumentNumber",
                    "DivisionID",
                    "RouteNumber",
                    "CustomerID",
                    "FiscalDate",
                    "DSDNumber",
                    "PresoldOrderPrefix",
                    "PresoldOrderNumber",
                    "OrderDeliveryDate",
                    "OrderDeliveryRoute",
                    "NoSaleReasonCode",
                    "TotalQuantity",
                    "TotalDebitSales",
                    "TotalCreditSales",
                    "TotalOtherItems",
                    "TotalDamagedReturns",
                    "TotalTaxes",
                    "BalanceDueAmount",
                    "PaymentType",
                    "CreditLimitExceeded",
                    "PriceChanged",
                    "VoidIndicator",
                    "TransmitIndicator",
                    "NetOffAmount",
                    "Purpose",
                    "LoyaltyPoints",
                    "CostCenterID",
                    "ProfitCenterID",
                    "NetOffAmountWithTax"
            };
            // Values in the same order as the tags. OrderDeliveryDate gets the current time in
            // dd/MM/yyyy HH:mm:ss, and the blank entries fill the tags this report leaves empty.
            String[] pStrParams = new String[]{
                    Integer.toString(RouteControlDao.getLocationId()),
                    Integer.toString(RouteControlDao.getRouteKey()),
                    Integer.toString(DbCstOpControl.getVisitKey()),
                    String.valueOf(FlagHolder.defaultMode),
                    DocumentCounter.getDocumentPrefix(),
                    pStrDocNo,
                    Integer.toString(CreditControl.getDivisionId()),
                    Integer.toString(RouteControlDao.getRouteNumber()),
                    Integer.toString(CustomerData.getCustomerId()),
                    RouteControlDao.getFiscalDate(),
                    CustomerData.getDsdNumber(),
                    getCustomerCode(),
                    "",
                    AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"),
                    String.valueOf(RouteControlDao.getOrderDeliveryRoute()),
                    "",
                    String.valueOf(getCartTotal()),
                    String.valueOf(getItemDiscountTotal()),
                    String.valueOf(getReturnTotal()),
                    String.valueOf(getExtraAmount()),
                    String.valueOf(getReturnDiscount()),
                    String.valueOf(getTaxTotal()),
                    String.valueOf(getBalanceDue()),
                    String.valueOf(getOrderTypeFlag()),
                    String.valueOf(getCreditFlag()),
                    String.valueOf(getPriceFlag()),
                    "",
                    "",
                    String.valueOf(getNetAmount() + getPromoDiscountTotal()),
                    "",
                    "",
                    getOrderNumberText(),
                    getDeliveryRoute(),
                    String.valueOf(netOffAmountWithTax)
            };
            HashMap<String, String> tagsToReplace = new HashMap<String, String>();
            // Copies all 34 tag and value pairs into the map from which the builder replaces tags.
            for (int i = 0; i < 34; i++) {
                tagsToReplace.put(pStrTags[i], pStrParams[i]);
            }
            ArrayList<OrderReportBuilder.OrderLine> lineList = new ArrayList<>();
            // Only lines with a positive quantity are printed, each with the price for its
            // transaction type.
            for (OrderLines.OrderLine itemObj : itemsAry) {
                if (itemObj.getItemQuantity() > 0) {
                    OrderReportBuilder.OrderLine pObjTemp = objOrderReportBuilder.new OrderLine();
                    pObjTemp.setIsFreeGood(itemObj.getIsFreeGood());
                    pObjTemp.setItemCode(itemObj.getItemCode());
                    pObjTemp.setItemDeposit(itemObj.getItemDeposit());
                    pObjTemp.setItemDescription(itemObj.getItemDescription());

                    double price = itemObj.getItemPrice();
                    if (itemObj.getTransactionType().equals(String.valueOf(2))) {
                        price = itemObj.getReturnsPrice();
                    } else if (itemObj.getTransactionType().equals(String.valueOf(3))) {
                        price = itemObj.getDamagePrice();
                    }
                    pObjTemp.setItemPrice(price);

                    pObjTemp.setItemQuantity(itemObj.getItemQuantity());
                    pObjTemp.setItemTotalPromotion(itemObj.getItemTotalPromotion());
                    pObjTemp.setNetAmount(itemObj.getNetAmount());
                    // The transaction type is a numeric string; a non-numeric one throws, and the
                    // method then returns an empty report.
                    pObjTemp.setTransactionType(Integer.parseInt(itemObj.getTransactionType()));
                    pObjTemp.setUnitsOfMeasure(itemObj.getUnitsOfMeasure());

                    lineList.add(pObjTemp);
                }
            }

            // Returns the built report; on any exception the empty string below is returned
            // instead.
            return objOrderReportBuilder.buildReport(c, lineList, tagsToReplace, FlagHolder.defaultMode);
        } catch (Exception e) {
            FileLogger.logException("createOrderReport", e, OrderTransaction.class.getSimpleName());
        }
        return (report);
    }

    /**
     * Removes the no-sale transaction of the customer when an order transaction exists as well.
     */
    public void checkNoSalesTransaction(int customerId) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        boolean isSoFlag = false;
        boolean isNoSalesFlag = false;
        String queryFormatted = "";

        try {
            String strSQLTransaction = "";
            int TransactionType = 0;

            // Order transaction type to look for: the default mode on route type 4, 10 in order
            // mode 2 or on route type 6, otherwise 2.
            if (RouteControlDao.getRouteType() == 4) {
                TransactionType = FlagHolder.defaultMode;
            } else if (LocationConfig.getOrderMode() == 2 || RouteControlDao.getRouteType() == 6) {
                TransactionType = 10;
            } else {
                TransactionType = 2;
            }
            m_hmParams.put("\\?TransactionType", String.valueOf(TransactionType));
            m_hmParams.put("\\?CustomerID", String.valueOf(customerId));
            queryFormatted = this.app.database.formatQuery("CheckTransactionExists", m_hmParams);
            strSQLTransaction = queryFormatted;

            // An empty formatted query counts as not found.
            if (!strSQLTransaction.equals("") && this.app.database.getCount(strSQLTransaction) > 0) {
                isSoFlag = true;
            }

            m_hmParams.clear();
            // Type 4 is the no-sale transaction checked here.
            m_hmParams.put("\\?TransactionType", String.valueOf(4));
            m_hmParams.put("\\?CustomerID", String.valueOf(customerId));
            queryFormatted = this.app.database.formatQuery("CheckTransactionExists", m_hmParams);
            strSQLTransaction = queryFormatted;

            // Check for a no-sale transaction
            if (!strSQLTransaction.equals("") && this.app.database.getCount(strSQLTransaction) > 0) {
                isNoSalesFlag = true;
            }

            // The no-sale row is deleted only when the customer has both an order transaction and
            // a no-sale.
            if (isSoFlag && isNoSalesFlag) {
                m_hmParams.clear();
                m_hmParams.put("\\?TransactionType", String.valueOf(4));
                m_hmParams.put("\\?CustomerID", String.valueOf(customerId));
                this.app.database.executeQuery("DeleteNoSale", m_hmParams);
            }
        } catch (Exception e) {
            FileLogger.logException("checkNoSalesTransaction", e, OrderTransaction.class.getSimpleName());
        }
    }

    public void saveOrderDetail(int transactionKey, ArrayList<OrderLines.OrderLine> orderList) {
        String sql = "";
        try {
            double ItemPrice;
            double itemNetPrice;
            for (OrderLines.OrderLine orderLine : orderList) {
                // Lines without a positive quantity are skipped, so zero-quantity lines from the
                // screens add no rows.
                if (!(orderLine.getItemQuantity() > 0))
                    continue;

                ItemPrice = orderLine.getItemPrice();
                // Returns and damages store their own price; free goods are treated like any other
                // line here, unlike in insertTransactionDetail.
                if (orderLine.getTransactionType().equals(String.valueOf(2))) {
                    ItemPrice = orderLine.getReturnsPrice();
                } else if (orderLine.getTransactionType().equals(String.valueOf(3))) {
                    ItemPrice = orderLine.getDamagePrice();
                }
                // When excise is positive, the ItemExciseTax column gets the excise amount less
                // the item tax: 12 − 2 = 10. An excise of 0 or less is stored as it is.
                itemNetPrice = orderLine.getItemExciseTax();
                if (itemNetPrice > 0) {
                    itemNetPrice = itemNetPrice - orderLine.getItemTaxAmount();
                }
                // Values are joined directly into the SQL text; the display quantity is the only
                // one quoted.
                sql = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit,ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( ";
                sql += RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey() + ", " + transactionKey + ", " + orderLine.getTransactionType() + "," + orderLine.getItemNumber() + ",";
                sql += orderLine.getItemQuantity() + "," + orderLine.getAlternativeQty() + "," + orderLine.getUnitCost() + "," + ItemPrice + ", " + orderLine.getItemDeposit() + "," + orderLine.getItemTotalPromotion() + "," + itemNetPrice + ",";
                sql += orderLine.getPriceChgIndicator() + "," + orderLine.getIsFreeGood() + ", " + AppUtils.sqlQuoteOrNull(String.valueOf(orderLine.getDisplayItemQuantity())) + ", " + orderLine.getItemTaxAmount() + ", " + orderLine.getMrp() + ")";
                this.app.database.execSql(sql);

                // Add the cap quota used in this order to the stored quota
                if (InterfaceSettings.getCapQuotaEnabled() != 0 && orderLine.getCapQuotaId() != null) {
                    double used = 0;
                    for (OrderLines.CapQuota entry : OrderTakingV2.capQuotaList) {
                        if (entry.getCapQuotaId().equals(orderLine.getCapQuotaId())) {
                            used += entry.getQuantity();
                        }
                    }
                    if (used > 0) {
                        // Stores the summed quantity plus the line's earlier used quota as the new
                        // absolute QuotaUsed: 5 + 20 gives 25.
                        updateItemUsedCapQuota(orderLine.getCapQuotaId(), used + orderLine.getQuotaUsed());
                    }
                }

                // With units of measure on, the line is split by UomConverter, and one
                // RtCstTrnDetailUOM row is written for each unit with a positive quantity.
                if (LocationConfig.getUomEnabled() == 1) {
                    for (OrderLines.OrderLine rec : UomConverter.getDetailUOM(OrderTransaction.appContext, orderLine)) {
                        double in = rec.getItemQuantity();
                        if (in > 0) {
                            sql = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP ) VALUES ( ";
                            sql += RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey() + ", " + transactionKey + ", " + orderLine.getTransactionType() + ", ";
                            sql += rec.getItemNumber() + ", " + in + ", " + orderLine.getAlternativeQty() + ", " + rec.getUnitCost() + ", " + rec.getItemPrice() + ", ";
                            sql += orderLine.getItemDeposit() + ", " + rec.getItemTotalPromotion() + "," + rec.getItemExciseTax() + ", " + orderLine.getPriceChgIndicator() + ", " + orderLine.getIsFreeGood() + ", " + AppUtils.sqlQuoteOrNull(String.valueOf(orderLine.getDisplayItemQuantity())) + ", " + rec.getItemTaxAmount() + ", " + orderLine.getMrp() + ")";
                            this.app.database.execSql(sql);
                        }
                    }
                }
            }
            // Promotion details, promotion quotas and tax rows are written once, after all item
            // rows. An exception earlier skips them along with the remaining items.
            savePromotionDetails(transactionKey);
            saveTaxLines(transactionKey);
        } catch (Exception e) {
            FileLogger.logException("saveOrderDetail", e, OrderTransaction.class.getSimpleName());
        }
    }

    /**
     * Marks an approved or pending request of the customer as cancelled.
     */
    public void updatePreviousTransactionRequestCancelled(int transactionKey, boolean isForN, int customerId) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        try {
            // Sets request status 6 on the route's transaction only if it is in status 4 or 5,
            // then passes the transaction key and customer to
            // PromotionQueries.updatePromotionQuota.
            String query = "  UPDATE RtCstTrnHeader SET RequestStatus=6 WHERE RouteKey = " + RouteControlDao.getRouteKey()
                    + " AND TransactionKey =" + transactionKey + " AND CustomerID = " + customerId + " AND RequestStatus in (4,5)";
            this.app.database.execSql(query);
            PromotionQueries.updatePromotionQuota(OrderTransaction.appContext, transactionKey, customerId);
        } catch (Exception e) {
            FileLogger.logException("updatePreviousTransaction for RequestCancelled", e, this.getClass().getSimpleName());
        } finally {
            m_hmParams.clear();
        }
    }

    public void saveOrderHeader(boolean isForN, int documentNumber, String comment) {
        // Reads the static totals, so setHeaderProperties has to have run for them to be current.
        TransactionRecord f = new TransactionRecord(OrderTransaction.appContext);
        // Always an order request (type 9). The header gets no presold prefix or date and no
        // header discount tax offset, unlike saveOrderHeaderSnapshot.
        f.setTransactionType(9);
        f.setDocumentPrefix(DocumentCounter.getDocumentPrefix());
        f.setOrderDeliveryDate(getTransactionDateText());
        f.setOrderDeliveryRoute(RouteControlDao.getOrderDeliveryRoute());
        f.setTotalQuantity(getCartTotal());
        f.setTotalDebitSales(getItemDiscountTotal());
        f.setTotalCreditSales(getReturnTotal());
        f.setTotalDamagedReturns(getReturnDiscount());
        f.setTotalOtherItems(getExtraAmount());
        f.setTotalTaxes(getTaxTotal());
        // Net amount plus the signed promotion total, with tax stored as it is, where
        // saveOrderHeaderSnapshot uses absolute values.
        f.setNetOffAmount(getNetAmount() + getPromoDiscountTotal());
        f.setBalanceDueAmount(getBalanceDue());
        f.setCostCenterId(getOrderNumberText());
        f.setProfitCenterId(getDeliveryRoute());
        f.setDivisionId(CreditControl.getDivisionId());
        f.setFiscalDate(RouteControlDao.getFiscalDate());
        f.setDsdNumber(CustomerData.getDsdNumber());
        f.setPriceChanged(getPriceFlag());
        f.setPriceLevel(getPriceLevel());
        f.setTransactionDateTime(getTransactionDateTime());
        f.setPaymentType(getOrderTypeFlag());
        f.setTotalLines(getLineCount());
        f.setPriority(getOrderPriority());
        f.setDocumentNumber(documentNumber);
        // New customers start at request status 5 and existing ones at 1.
        f.setRequestStatus(isForN ? (byte) 5 : (byte) 1);
        // The header is inserted before the comment, which is stored against it.
        f.insertTransactionHeader(CustomerData.getCustomerId());
        f.insertOrderComment(comment);
    }

    public boolean checkTransactionExists(int customerId, int transactionType) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        boolean isTransactionFound = false;
        try {
            // Fills the stored CheckTransactionExists query with the type and customer; the result
            // is true when it counts any row, false on an empty query or an error.
            m_hmParams.put("\\?TransactionType", String.valueOf(transactionType));
            m_hmParams.put("\\?CustomerID", String.valueOf(customerId));
            String query = this.app.database.formatQuery("CheckTransactionExists", m_hmParams);
            if (!query.equals("") && this.app.database.getCount(query) > 0) {
                isTransactionFound = true;
            }
        } catch (Exception e) {
            FileLogger.logException("checkNoSalesTransaction", e, OrderTransaction.class.getSimpleName());
        }
        return isTransactionFound;
    }

    public Cursor getPreviousReturnTrnHeader(boolean b) {
        new HashMap<>();
        Cursor cursorGetRTCstTrnHeaderDetails = null;
        try {
            // Distinct sales headers (type 1), not voided or transmitted, that carry credit sales,
            // damaged returns or a negative total quantity and have at least one detail row of
            // types 2 to 5.
            String query = "SELECT DISTINCT A.RouteKey, A.VisitKey, A.TransactionKey, A.DocumentPrefix, A.DocumentNumber, A.TransactionDateTime, A.PresoldOrderPrefix, A.PresoldOrderDate, A.OrderDeliveryDate FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey  WHERE A.TransactionType = 1 AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND (A.TotalCreditSales > 0 OR A.TotalDamagedReturns > 0 OR A.TotalQuantity < 0) AND B.TransactionType IN (2, 3, 4, 5)";
            String[] args = null;
            if (!b) {
                query += " AND CustomerID = " + CustomerData.getCustomerId();
            } else {
                query += " AND DSDNumber = ?";
                args = new String[]{String.valueOf(CustomerData.getDsdNumber())};
            }
            if (!query.equals(""))
                cursorGetRTCstTrnHeaderDetails = this.app.database.rawQuery(query, args);
        } catch (Exception e) {
            FileLogger.logException("getPreviousReturnTrnHeader", e, OrderTransaction.class.getSimpleName());
        }

        return (cursorGetRTCstTrnHeaderDetails);
    }

    /**
     * Builds, without running it, the SQL for returnable products; getReturnDamagesDetails joins
     * it by UNION with the product query.
     */
    public final String getProductReturnDamageItemList() {
        String queryForReturnDamageData = null;
        try {
            // Both variants list base-unit products of item types 1 to 3 that are not in the
            // customer's current route book, typed as transaction 2 with zero quantities. Without
            // a pricing key, ItemPrice is the default debit price. With one, the pricing detail's
            // credit, damage and deposit prices come first in each fallback chain.
            if (CustomerData.getPricingKey() == 0) {
                // No pricing key
                queryForReturnDamageData = "SELECT CAST(2 AS Tinyint) AS TransactionType, P.ItemNumber AS ItemNumber , P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, P.DefaultDebitPrice AS ItemPrice, COALESCE(P.DefaultCreditPrice,P.DefaultDebitPrice) AS ItemReturnsPrice, COALESCE(P.DefaultDamagePrice,P.DefaultDebitPrice) AS ItemDamagePrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(P.DefaultCreditPrice,0) AS OriginalPrice,  COALESCE(P.DefaultCreditPrice, P.DefaultDebitPrice) AS OriginalReturnsPrice, COALESCE(P.DefaultDamagePrice,P.DefaultDebitPrice) AS OriginalDamagePrice,  COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2,  COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4,  COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                        + ProductGroupCap.getMaxCategoryId()
                        + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                        + RouteControlDao.getRouteDay()
                        + " ,   CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, CAST(0 AS FLOAT) AS MRPDetails, CAST('' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode,  CAST('' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex,  COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM RtProduct AS P WHERE  P.IsBUOM = 1  AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2 OR P.ItemTypeCode = 3) AND  (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                        + CustomerData.getCustomerId() + "))";
            } else {
                // Pricing key exists
                queryForReturnDamageData = "SELECT CAST(2 AS Tinyint) AS TransactionType, P.ItemNumber AS ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.CreditPrice,P.DefaultCreditPrice,P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.CreditPrice, P.DefaultCreditPrice, P.DefaultDebitPrice) AS ItemReturnsPrice, COALESCE(PD.DamagePrice,P.DefaultDamagePrice,P.DefaultDebitPrice) AS ItemDamagePrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.CreditPrice,P.DefaultCreditPrice,P.DefaultDebitPrice) AS OriginalPrice, COALESCE(PD.CreditPrice,P.DefaultCreditPrice,P.DefaultDebitPrice) AS OriginalReturnsPrice, COALESCE(PD.DamagePrice,P.DefaultDamagePrice,P.DefaultDebitPrice) AS OriginalDamagePrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                        + ProductGroupCap.getMaxCategoryId()
                        + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                        + RouteControlDao.getRouteDay()
                        + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged,  0 AS IsPromoEnabled, CAST(0 AS FLOAT) AS MRPDetails, CAST('' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode, CAST('' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode,  COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM RtProduct AS P  LEFT OUTER JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                        + CustomerData.getPricingKey()
                        + " WHERE P.IsBUOM = 1  AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2 OR P.ItemTypeCode = 3) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                        + CustomerData.getCustomerId() + "))";
            }

            // The division filter applies when it is enabled and either no division codes are set
            // or the customer uses the filter; when codes are set, customers without the flag see
            // every division.
            if ((LocationConfig.getDivisionFilterEnabled() == 1) && ((!LocationConfig.getDivisionCodes().trim().equals("") && (CustomerData.getUseDivisionFilter() == 1)) || LocationConfig.getDivisionCodes().trim().equals(""))) {
                queryForReturnDamageData += "  AND (P.DivisionID =  " + CreditControl.getDivisionId() + ")";
            }
        } catch (Exception e) {
            FileLogger.logException("getProductReturnDamageItemList", e, OrderTransaction.class.getSimpleName());
        }
        // Null when an exception happens before the query is assigned.
        return (queryForReturnDamageData);
    }

    public void insertReturnExchange(int transactionKey,
                                     ArrayList<OrderLines.OrderLine> orderList) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        // No exception handling here, so a failed insert reaches the caller and the remaining
        // lines are not written.
        for (OrderLines.OrderLine itemObj : orderList) {
            // The loop ends at the first sales line (type "1"), so only the return and damage
            // lines placed before it are written.
            if (itemObj.getTransactionType().equals(String.valueOf(1)))
                break;

            // Only positive quantities are stored; null reason and manufacture codes become empty
            // strings.
            if (itemObj.getItemQuantity() > 0) {
                m_hmParams.clear();
                m_hmParams.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
                m_hmParams.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                m_hmParams.put("\\?TransactionKey", String.valueOf(transactionKey));
                m_hmParams.put("\\?ItemTransactionType", String.valueOf(itemObj.getTransactionType()));
                m_hmParams.put("\\?ItemNumber", itemObj.getItemNumber());
                m_hmParams.put("\\?ReasonCode", itemObj.getReasonCode() != null ? itemObj.getReasonCode() : "");
                m_hmParams.put("\\?ItemQuantity", String.valueOf(itemObj.getItemQuantity()));
                m_hmParams.put("\\?ManufactureCode", itemObj.getManufactureCode() != null ? itemObj.getManufactureCode() : "");

                this.app.database.executeQuery("clsOrderTransaction_InsertReturnExchange", m_hmParams);

                // With units of measure on, one RtReturnExchangeUOM row is written per unit with a
                // positive quantity, carrying the line's reason and manufacture codes.
                if (LocationConfig.getUomEnabled() == 1) {
                    for (OrderLines.OrderLine rec : UomConverter.getDetailUOM(OrderTransaction.appContext, itemObj)) {
                        double in = rec.getItemQuantity();
                        if (in > 0) {
                            String query = "INSERT INTO RtReturnExchangeUOM (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, ReasonCode, ItemQuantity, ManufactureCode) VALUES ( ";
                            query += RouteControlDao.getRouteKey() + "," + DbCstOpControl.getVisitKey() + "," + transactionKey + "," + itemObj.getTransactionType() + "," + itemObj.getItemNumber() + "," + AppUtils.sqlQuoteOrNull(itemObj.getReasonCode() != null ? itemObj.getReasonCode() : "") + "," + in + "," + AppUtils.sqlQuoteOrNull(itemObj.getManufactureCode() != null ? itemObj.getManufactureCode() : "") + ")";
                            this.app.database.execSql(query);
                        }
                    }
                }
            }
        }
    }

    public void updateItemUsedCapQuota(String quotaId, double quotaSoldQty) {
        try {
            // Sets QuotaUsed to the given total instead of adding to it, so callers pass the full
            // used quantity.
            String sqlCriteria = "UPDATE RtRouteProductCapQuota SET QuotaUsed = " + quotaSoldQty + " WHERE RouteProductCapQuotaID = " + AppUtils.sqlQuoteOrNull(quotaId);

            this.app.database.execSql(sqlCriteria);
        } catch (Exception e) {
            FileLogger.logException("updateItemUsedCapQuota", e, OrderTransaction.class.getSimpleName());
        }
    }

    public boolean checkSalesTransaction(int customerId) {
        boolean isTransactionFound = false;
        String strSQL = "";

        try {
            // Counts the customer's transactions of types 1, 2, 9, 10 and 12 that are not voided,
            // whether transmitted or not.
            strSQL = "SELECT Count(*) as TotalCount FROM RtCstTrnHeader WHERE TransactionType IN (1, 2, 9, 10, 12) AND VoidIndicator = 0 AND  CustomerID = "
                    + customerId;

            if (!strSQL.equals("") && this.app.database.getCount(strSQL) > 0) {
                isTransactionFound = true;
            }
        } catch (Exception eT) {
            FileLogger.logException("checkSalesTransaction", eT, OrderTransaction.class.getSimpleName());
        }
        return (isTransactionFound);
    }

    /**
     * Create order from suggested sales
     *
     * @param fetchType 0 - suggested inventory, otherwise last order
     */
    public Cursor createOrderFromSuggestSales(int fetchType) {
        Cursor clstTrnDetailCursor = null;
        try {
            // A customer sales type of 0 means no customer sales list, so only the product list is
            // used.
            byte customerSales = CustomerData.getCustomerSalesType();
            SalesSqlBuilder m_objSalesData = new SalesSqlBuilder(OrderTransaction.appContext);
            String queryForCustomerSalesList;

            if (customerSales != 0) {
                // Suggested inventory: sales type 1 with saved customer inventory takes route
                // sales joined by UNION with uninvoiced route sales; type 1 otherwise takes the
                // sales quantity SQL; other types take nothing.
                if (fetchType == 0) {
                    if (customerSales == 1 && CustomerInventory.getCustomerInventorySaved()) {
                        String routeSales = m_objSalesData.getRouteSalesSql();
                        // A non-empty first part is followed by UNION; an empty one is used as it
                        // is, so only the second part counts.
                        queryForCustomerSalesList = (routeSales != null && !routeSales.equals("") ? routeSales + " UNION " : routeSales)
                                + m_objSalesData.getUninvoicedRouteSql();
                    } else if (customerSales == 1) {
                        queryForCustomerSalesList = m_objSalesData.getSalesQuantitySql();
                    } else {
                        queryForCustomerSalesList = "";
                    }
                } else if ("".equals(CustomerData.getPreSoldCustomer())) {
                    String lastOrder = m_objSalesData.getLastOrderSql();
                    queryForCustomerSalesList = (lastOrder != null && !lastOrder.equals("") ? lastOrder + " UNION " : lastOrder)
                            + m_objSalesData.getUninvoicedRouteSql();
                } else if (customerSales == 1 && CustomerInventory.getCustomerInventorySaved()) {
                    String routeSales = m_objSalesData.getRouteSalesSql();
                    queryForCustomerSalesList = (routeSales != null && !routeSales.equals("") ? routeSales + " UNION " : routeSales)
                            + m_objSalesData.getUninvoicedRouteSql();
                } else if (customerSales == 1) {
                    queryForCustomerSalesList = m_objSalesData.getSalesQuantitySql();
                } else {
                    queryForCustomerSalesList = "";
                }
            } else {
                queryForCustomerSalesList = "";
            }

            // Customer sales list followed by the product sales list
            String query = (queryForCustomerSalesList != null && !queryForCustomerSalesList.equals("") ? queryForCustomerSalesList + " UNION " : queryForCustomerSalesList)
                    + getProductSalesItemList();

            if (query != null && !query.equals("")) {
                query = query + " " + DbCommon.getOrderBy(OrderTransaction.appContext);
                clstTrnDetailCursor = this.app.database.rawQuery(query, (String[]) null);
            }
        } catch (Exception e) {
            FileLogger.logException("createOrderFromSuggestSales", e, OrderTransaction.class.getSimpleName());
        }

        // Null when nothing was built or an error was logged; otherwise the caller must close the
        // cursor.
        return (clstTrnDetailCursor);
    }

    public Cursor getPreviousTrnHeader(boolean isForN) {
        Cursor cursorClstTrnHeader = null;
        try {
            String strWhereCondition;
            String[] args = null;
            // Existing customers are matched by id and new ones (isForN) by a bound DSD number,
            // both within the current division.
            if (!isForN) {
                strWhereCondition = " AND CustomerID = " + CustomerData.getCustomerId() + " AND DivisionID = " + CreditControl.getDivisionId();
            } else {
                strWhereCondition = " AND DSDNumber = ? AND DivisionID = " + CreditControl.getDivisionId();
                args = new String[]{String.valueOf(CustomerData.getDsdNumber())};
            }
            // Distinct headers of the default transaction type, not voided or transmitted, that
            // have sales detail rows.
            String query = "SELECT DISTINCT A.RouteKey, A.VisitKey, A.TransactionKey, A.DocumentPrefix, A.DocumentNumber, A.TransactionDateTime, A.OrderDeliveryDate, A.PresoldOrderPrefix, A.PresoldOrderDate FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey WHERE A.TransactionType = "
                    + FlagHolder.defaultMode + " AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND B.TransactionType = 1"
                    + strWhereCondition;

            cursorClstTrnHeader = this.app.database.rawQuery(query, args);
        } catch (Exception e) {
            FileLogger.logException("getPreviousTrnHeader", e, OrderTransaction.class.getSimpleName());
        }

        return (cursorClstTrnHeader);
    }

    /**
     * Builds, without running it, the SQL for the items the customer may order, in six variants
     * chosen by authorized item list, exclusion key and pricing key.
     */
    public final String getProductSalesItemList() {
        String query = "";
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        try {
            int authListKey = CustomerData.getAuthorizedItemListKey();
            int pricingKey = CustomerData.getPricingKey();
            byte priceLevel = CustomerData.getPriceLevel();
            String exclusionKey = CustomerData.getExclusionKey();

            String strPriceTier;
            // Price column: price level 0 uses DefaultDebitPrice, and any other level n uses
            // PriceLevel n, so 3 gives PriceLevel3.
            if (priceLevel == 0) {
                strPriceTier = "DefaultDebitPrice";
            } else {
                strPriceTier = "PriceLevel" + (int) priceLevel;
            }

            // With no authorized list, the query takes all active base-unit products of item types
            // 1 and 2 that are not in the customer's current route book, typed as transaction 1.
            if (authListKey == 0) {
                if ("".equals(exclusionKey)) {
                    if (pricingKey != 0) {
                        m_hmParams.put("\\?RouteDay", String.valueOf(RouteControlDao.getRouteDay()));
                        m_hmParams.put("\\?PricingField", AppUtils.nullToEmpty(strPriceTier));
                        m_hmParams.put("\\?MAXCategoryID", String.valueOf(ProductGroupCap.getMaxCategoryId()));
                        m_hmParams.put("\\?PricingKey", String.valueOf(pricingKey));
                        m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                        // With a pricing key, the pricing detail's debit and deposit prices come
                        // before the tier column, which falls back to DefaultDebitPrice; these two
                        // variants also require mobile status 1.
                        query = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2,  P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,P."
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.DebitPrice,P."
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                                + ProductGroupCap.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteControlDao.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode  AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtProduct AS P LEFT OUTER JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                                + pricingKey
                                + " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerData.getCustomerId() + "))";
                    } else {
                        m_hmParams.put("\\?RouteDay", String.valueOf(RouteControlDao.getRouteDay()));
                        m_hmParams.put("\\?PricingField", AppUtils.nullToEmpty(strPriceTier));
                        m_hmParams.put("\\?MAXCategoryID", String.valueOf(ProductGroupCap.getMaxCategoryId()));
                        m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                        // Without a pricing key, the tier column is read unqualified and falls
                        // back to the default debit price, and the deposit comes from the product
                        // alone.
                        query = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, P.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE("
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE("
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                                + ProductGroupCap.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteControlDao.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RTPRODUCT AS P  LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 AND (P.ITEMTYPECODE = 1 OR P.ITEMTYPECODE = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerData.getCustomerId() + "))";
                    }
                } else {
                    if (pricingKey != 0) {
                        m_hmParams.put("\\?RouteDay", String.valueOf(RouteControlDao.getRouteDay()));
                        m_hmParams.put("\\?PricingField", AppUtils.nullToEmpty(strPriceTier));
                        m_hmParams.put("\\?MAXCategoryID", String.valueOf(ProductGroupCap.getMaxCategoryId()));
                        m_hmParams.put("\\?PricingKey", String.valueOf(pricingKey));
                        m_hmParams.put("\\?ExclusionKey", exclusionKey);
                        m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                        // An exclusion key removes the items listed under it in RtExclusionItem;
                        // these two variants do not check MobileStatus.
                        query = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,P."
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.DebitPrice,P."
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                                + ProductGroupCap.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteControlDao.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode  AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtProduct AS P LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                                + pricingKey
                                + " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtExclusionItem WHERE  ExclusionKey IN ("
                                + quoteKeyList(exclusionKey)
                                + "))) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerData.getCustomerId() + "))";
                    } else {
                        m_hmParams.put("\\?RouteDay", String.valueOf(RouteControlDao.getRouteDay()));
                        m_hmParams.put("\\?PricingField", AppUtils.nullToEmpty(strPriceTier));
                        m_hmParams.put("\\?MAXCategoryID", String.valueOf(ProductGroupCap.getMaxCategoryId()));
                        m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                        m_hmParams.put("\\?ExclusionKey", exclusionKey);
                        // quoteKeyList turns the comma-separated exclusion keys into the quoted
                        // list for the IN clause.
                        query = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE("
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS ItemPrice,COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE("
                                + AppUtils.nullToEmpty(strPriceTier)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight,P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion,0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                                + ProductGroupCap.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteControlDao.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct  FROM RtProduct AS P LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN (SELECT ItemNumber FROM RtExclusionItem WHERE ExclusionKey IN ("
                                + quoteKeyList(exclusionKey)
                                + "))) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerData.getCustomerId() + "))";
                    }
                }
            } else {
                // Authorized item list
                if (pricingKey != 0) {
                    m_hmParams.put("\\?RouteDay", String.valueOf(RouteControlDao.getRouteDay()));
                    m_hmParams.put("\\?PricingField", AppUtils.nullToEmpty(strPriceTier));
                    m_hmParams.put("\\?MAXCategoryID", String.valueOf(ProductGroupCap.getMaxCategoryId()));
                    m_hmParams.put("\\?PricingKey", String.valueOf(pricingKey));
                    m_hmParams.put("\\?AuthorizedItemListKey", String.valueOf(authListKey));
                    m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                    // Authorized list with a pricing key: products are inner joined to the list's
                    // items, so only authorized items remain.
                    query = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,P."
                            + AppUtils.nullToEmpty(strPriceTier)
                            + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.DebitPrice,P."
                            + AppUtils.nullToEmpty(strPriceTier)
                            + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                            + String.valueOf(ProductGroupCap.getMaxCategoryId())
                            + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                            + String.valueOf(RouteControlDao.getRouteDay())
                            + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode  AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtProduct AS P LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                            + String.valueOf(pricingKey)
                            + "  INNER JOIN RtAuthorizedItemDetail AS AI ON P.ItemNumber = AI.ItemNumber LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE AuthorizedItemListKey = "
                            + String.valueOf(authListKey)
                            + " AND P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                            + String.valueOf(CustomerData.getCustomerId()) + "))";
                } else {
                    m_hmParams.put("\\?RouteDay", String.valueOf(RouteControlDao.getRouteDay()));
                    m_hmParams.put("\\?PricingField", AppUtils.nullToEmpty(strPriceTier));
                    m_hmParams.put("\\?MAXCategoryID", String.valueOf(ProductGroupCap.getMaxCategoryId()));
                    m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                    m_hmParams.put("\\?AuthorizedItemListKey", String.valueOf(authListKey));
                    // Authorized list without a pricing key: the query starts from the list rows,
                    // and the item number comes from the list row joined to the product.
                    query = "SELECT CAST(1 AS Tinyint) AS TransactionType, AI.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE("
                            + AppUtils.nullToEmpty(strPriceTier)
                            + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE("
                            + AppUtils.nullToEmpty(strPriceTier)
                            + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                            + ProductGroupCap.getMaxCategoryId() + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                            + RouteControlDao.getRouteDay()
                            + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtAuthorizedItemDetail AS AI INNER JOIN RtProduct AS P ON AI.ItemNumber = P.ItemNumber LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.MobileStatus = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (AI.AuthorizedItemListKey = "
                            + authListKey
                            + ") AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                            + CustomerData.getCustomerId() + "))";
                }
            }

            // The same division rule as for the returns list; here the filter text comes from a
            // stored query filled with the division id.
            if ((LocationConfig.getDivisionFilterEnabled() == 1) && ((!LocationConfig.getDivisionCodes().trim().equals("") && (CustomerData.getUseDivisionFilter() == 1)) || LocationConfig.getDivisionCodes().trim().equals(""))) {
                m_hmParams.clear();
                m_hmParams.put("\\?DivisionID", String.valueOf(CreditControl.getDivisionId()));
                query = query + " " + this.app.database.formatQuery("clsOrderTransaction_DivisionFilter", m_hmParams);
            }
        } catch (Exception e) {
            FileLogger.logException("getProductSalesItemList", e, this.getClass().getSimpleName());
        } finally {
            m_hmParams.clear();
        }
        // Empty when an exception happened before the query was assigned.
        return query;
    }

    private static String quoteKeyList(String keys) {
        StringBuilder list = new StringBuilder();
        // Splits on commas, trims each key, quotes it with AppUtils.sqlQuoteOrNull and joins the
        // results with commas, so "K1, K2" gives two quoted keys.
        for (String key : keys.split(",")) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(AppUtils.sqlQuoteOrNull(key.trim()));
        }
        return list.toString();
    }

    /**
     * Writes the same detail rows as saveOrderDetail, without cap quota updates and without
     * exception handling, so a failing insert reaches the caller and the promotion and tax rows
     * are skipped.
     */
    public void insertTransactionDetail(int transactionKey, ArrayList<OrderLines.OrderLine> orderList) {
        for (OrderLines.OrderLine orderLine : orderList) {
            if (orderLine.getItemQuantity() > 0) {
                double itemPrice = orderLine.getItemPrice();
                // Free goods keep the item price whatever their transaction type; other returns
                // and damages use their own price.
                if (orderLine.getIsFreeGood() == 0) {
                    if (orderLine.getTransactionType().equals(String.valueOf(2))) {
                        itemPrice = orderLine.getReturnsPrice();
                    } else if (orderLine.getTransactionType().equals(String.valueOf(3))) {
                        itemPrice = orderLine.getDamagePrice();
                    }
                }
                double exciseTax = orderLine.getItemExciseTax();
                // ItemExciseTax is the excise less the item tax when excise is positive, as in
                // saveOrderDetail.
                double itemNetPrice = orderLine.getItemExciseTax();
                if (exciseTax > 0.0) {
                    itemNetPrice -= orderLine.getItemTaxAmount();
                }
                String sql = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit,ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( "
                        + RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey() + ", " + transactionKey + ", " + orderLine.getTransactionType() + "," + orderLine.getItemNumber() + ","
                        + orderLine.getItemQuantity() + "," + orderLine.getAlternativeQty() + "," + orderLine.getUnitCost() + "," + itemPrice + ", " + orderLine.getItemDeposit() + "," + orderLine.getItemTotalPromotion() + "," + itemNetPrice
                        + "," + orderLine.getPriceChgIndicator() + "," + orderLine.getIsFreeGood() + ", " + AppUtils.sqlQuoteOrNull(String.valueOf(orderLine.getDisplayItemQuantity())) + ", " + orderLine.getItemTaxAmount() + ", " + orderLine.getMrp() + ")";
                this.app.database.execSql(sql);
                // With units of measure on, one RtCstTrnDetailUOM row is written per unit with a
                // positive quantity, using the unit's price, cost, promotion and tax values.
                if (LocationConfig.getUomEnabled() == 1) {
                    for (OrderLines.OrderLine rec : UomConverter.getDetailUOM(OrderTransaction.appContext, orderLine)) {
                        double in = rec.getItemQuantity();
                        if (in > 0.0) {
                            String uomSql = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( "
                                    + RouteControlDao.getLocationId() + ", " + RouteControlDao.getRouteKey() + ", " + DbCstOpControl.getVisitKey() + ", " + transactionKey + ", " + orderLine.getTransactionType() + ", "
                                    + rec.getItemNumber() + ", " + in + ", " + orderLine.getAlternativeQty() + ", " + rec.getUnitCost() + ", " + rec.getItemPrice() + ", "
                                    + orderLine.getItemDeposit() + ", " + rec.getItemTotalPromotion() + "," + rec.getItemExciseTax() + ", " + orderLine.getPriceChgIndicator() + ", " + orderLine.getIsFreeGood()
                                    + ", " + AppUtils.sqlQuoteOrNull(String.valueOf(orderLine.getDisplayItemQuantity())) + ", " + rec.getItemTaxAmount() + ", " + orderLine.getMrp() + ")";
                            this.app.database.execSql(uomSql);
                        }
                    }
                }
            }
        }
        // Promotion details, quotas and taxes follow the item rows, as in saveOrderDetail.
        savePromotionDetails(transactionKey);
        saveTaxLines(transactionKey);
    }

    public Cursor getReturnDamagesDetails() {
        Cursor m_objCursor = null;
        try {
            // The product query from ProductQueryBuilder is joined by UNION with the return and
            // damage item list; if the product query is empty, the list stands alone.
            String sql = new ProductQueryBuilder(OrderTransaction.appContext).buildProductQuery();
            String strGetItemList = getProductReturnDamageItemList();

            if ((sql != null) && (sql.length() > 0) && (strGetItemList != null) && (strGetItemList.length() > 0)) {
                sql = sql + " UNION " + strGetItemList;
            } else if ((strGetItemList != null) && (strGetItemList.length() > 0)) {
                sql = strGetItemList;
            }

            if ((sql != null) && (!sql.equals(""))) {
                sql = sql + " " + DbCommon.getOrderBy(OrderTransaction.appContext);
                m_objCursor = this.app.database.rawQuery(sql, (String[]) null);
            }

            // Marks the list as loaded once the queries have been built, even when no cursor came
            // back; only an exception leaves it unset.
            detailsLoaded = true;

        } catch (Exception e) {
            FileLogger.logException("getReturnDamagesDetails", e, OrderTransaction.class.getSimpleName());
        }

        return (m_objCursor);
    }

    public void deleteTransactionDetailData(int transactionKey) {
        try {
            LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
            // The stored delete queries remove the transaction's item, plan, promotion and tax
            // detail rows by key.
            m_hmParams.put("\\?TransactionKey", Integer.toString(transactionKey));
            this.app.database.executeQuery("clsOrderTransaction_DeleteTransactionDetail_RtCstTrnDetail", m_hmParams);
            this.app.database.executeQuery("clsOrderTransaction_DeleteTransactionDetail_RtCstProPlanDetail", m_hmParams);
            this.app.database.executeQuery("clsOrderTransaction_DeleteTransactionDetail_RtPromoDetail", m_hmParams);
            this.app.database.executeQuery("clsOrderTransaction_DeleteTransactionDetail_RtTrnTaxDetail", m_hmParams);

            // Return-exchange rows are deleted directly by transaction key.
            String query = "DELETE FROM RtReturnExchange WHERE TransactionKey = " + transactionKey;
            this.app.database.execSql(query);

            // Unit-of-measure rows are removed only when units are enabled at the time of the
            // delete.
            if (LocationConfig.getUomEnabled() == 1) {
                query = "DELETE FROM RtTrnTaxDetailUOM WHERE TransactionKey = " + transactionKey;
                this.app.database.execSql(query);

                query = "DELETE FROM RtPromoDetailUOM WHERE TransactionKey = " + transactionKey;
                this.app.database.execSql(query);

                query = "DELETE FROM RtReturnExchangeUOM WHERE TransactionKey = " + transactionKey;
                this.app.database.execSql(query);

                query = "DELETE FROM RtCstTrnDetailUOM WHERE TransactionKey = " + transactionKey;
                this.app.database.execSql(query);
            }
        } catch (Exception e) {
            FileLogger.logException("deleteTransactionDetailData", e, OrderTransaction.class.getSimpleName());
        }
    }

    /**
     * Rewrites the header and all details of an existing transaction
     */
    public void updateOrderHeader(int transactionId, ArrayList<OrderLines.OrderLine> orderList) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        try {
            // Placeholders are replaced one by one below in insertion order. The totals come from
            // the static fields, so setHeaderProperties has to have run.
            m_hmParams.put("\\?TotalQuantity", String.valueOf(getCartTotal()));
            m_hmParams.put("\\?TotalDebitSales", String.valueOf(getItemDiscountTotal()));
            m_hmParams.put("\\?TotalCreditSales", String.valueOf(getReturnTotal()));
            m_hmParams.put("\\?BalanceDueAmount", String.valueOf(getBalanceDue()));
            m_hmParams.put("\\?OrderPriority", String.valueOf(getOrderPriority()));
            m_hmParams.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
            m_hmParams.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
            m_hmParams.put("\\?TransactionKey", String.valueOf(transactionId));
            m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
            m_hmParams.put("\\?TotalDamagedReturns", String.valueOf(getReturnDiscount()));
            m_hmParams.put("\\?OrderDeliveryDate", AppUtils.sqlQuoteOrNull(getTransactionDateText()));
            // Net amount plus the absolute promotion total; the header discount tax and total
            // taxes are also stored as absolute values.
            m_hmParams.put("\\?NetOffAmount", String.valueOf(getNetAmount() + Math.abs(getPromoDiscountTotal())));
            m_hmParams.put("\\?TotalLines", String.valueOf(getLineCount()));
            m_hmParams.put("\\?HeaderDiscountTaxOffset", String.valueOf(Math.abs(getHeaderDiscountTax())));
            m_hmParams.put("\\?PresoldOrderPrefix", AppUtils.sqlQuoteOrNull(getCustomerCode()));
            m_hmParams.put("\\?PresoldOrderDate", AppUtils.sqlQuoteOrNull(getPresoldOrderDate()));
            m_hmParams.put("\\?TotalTaxes", String.valueOf(Math.abs(getTaxTotal())));

            String query = "UPDATE RtCstTrnHeader SET TotalQuantity = ?TotalQuantity ,TotalDebitSales = ?TotalDebitSales ,TotalCreditSales = ?TotalCreditSales ,BalanceDueAmount = ?BalanceDueAmount,Priority = ?OrderPriority,TotalDamagedReturns = ?TotalDamagedReturns, OrderDeliveryDate = ?OrderDeliveryDate, NetOffAmount = ?NetOffAmount, TotalLines = ?TotalLines, HeaderDiscountTaxOffset = ?HeaderDiscountTaxOffset, PresoldOrderPrefix = ?PresoldOrderPrefix, PresoldOrderDate = ?PresoldOrderDate, TotalTaxes = ?TotalTaxes WHERE RouteKey = ?RouteKey AND TransactionKey = ?TransactionKey AND CustomerID = ?CustomerID";

            if (m_hmParams.size() > 0) {
                for (Map.Entry<String, String> me : m_hmParams.entrySet()) {
                    // Each key is a regular expression with the question mark escaped. No
                    // placeholder may be the start of a longer one, or the shorter key would
                    // replace part of the longer.
                    query = query.replaceAll(me.getKey(), me.getValue());
                }
            }
            this.app.database.execSql(query);

            // Called before the old details are deleted, with the transaction key and the current
            // customer.
            PromotionQueries.updatePromotionQuota(OrderTransaction.appContext, transactionId, CustomerData.getCustomerId());
            // Removing the old detail rows first keeps the rewrite from adding to them, since the
            // save methods only insert.
            deleteTransactionDetailData(transactionId);

            // Re-enter the details from the order list
            saveOrderDetail(transactionId, orderList);
            // Return-exchange rows are written after the detail rows, which saveOrderDetail ends
            // with the promotion and tax rows.
            insertReturnExchange(transactionId, orderList);
            // Updates the stored order comment for this transaction, using the default mode and
            // the transaction date.
            TransactionRecord f = new TransactionRecord(OrderTransaction.appContext);
            f.setTransactionType(FlagHolder.defaultMode);
            f.setTransactionDateTime(getTransactionDateTime());
            f.updateOrderComment(transactionId);
        } catch (Exception e) {
            FileLogger.logException("updatePreviousTransaction", e, this.getClass().getSimpleName());
        } finally {
            m_hmParams.clear();
        }
    }

    public Cursor getCapQuotaDetails(int transactionKey) {
        try {
            // Returns each cap quota and its items, with the item's quantity on this transaction's
            // non-free lines, or 0 when the item is not on it; null on failure.
            return this.app.database.rawQuery("SELECT B.RouteProductCapQuotaID, A.CapQuota, A.QuotaUsed, B.ItemNumber, COALESCE(C.ItemQuantity, 0) AS RealTimeQty FROM RtRouteProductCapQuota AS A INNER JOIN RtProductGroupCap AS B ON B.RouteProductCapQuotaID = A.RouteProductCapQuotaID LEFT JOIN RtCstTrnDetail AS C ON C.ItemNumber = B.ItemNumber AND C.IsFreeGood  = 0 and C.TransactionKey = "
                    + transactionKey, (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("getCapQuotaDetails", e, OrderTransaction.class.getSimpleName());
            return null;
        }
    }

    public void saveOrderHeaderSnapshot() {
        TransactionRecord f = new TransactionRecord(OrderTransaction.appContext);
        f.setTransactionType(FlagHolder.defaultMode);
        // Uses the document number after the counter's current one.
        f.setDocumentNumber(DocumentCounter.getDocumentNumber() + 1);
        f.setDocumentPrefix(DocumentCounter.getDocumentPrefix());
        f.setOrderDeliveryDate(getTransactionDateText());
        f.setOrderDeliveryRoute(RouteControlDao.getOrderDeliveryRoute());
        f.setTotalQuantity(getCartTotal());
        f.setTotalDebitSales(getItemDiscountTotal());
        f.setTotalCreditSales(getReturnTotal());
        f.setTotalDamagedReturns(getReturnDiscount());
        f.setTotalOtherItems(getExtraAmount());
        // Tax and promotion totals are stored as absolute values, and the presold prefix, presold
        // date and header discount tax offset are included.
        f.setTotalTaxes(Math.abs(getTaxTotal()));
        f.setNetOffAmount(getNetAmount() + Math.abs(getPromoDiscountTotal()));
        f.setBalanceDueAmount(getBalanceDue());
        f.setCostCenterId(getOrderNumberText());
        f.setProfitCenterId(getDeliveryRoute());
        f.setDivisionId(CreditControl.getDivisionId());
        f.setFiscalDate(RouteControlDao.getFiscalDate());
        f.setDsdNumber(CustomerData.getDsdNumber());
        f.setPriceChanged(getPriceFlag());
        f.setPriceLevel(getPriceLevel());
        f.setTransactionDateTime(getTransactionDateTime());
        f.setPaymentType(getOrderTypeFlag());
        f.setPriority(getOrderPriority());
        f.setHeaderDiscountTaxOffset(Math.abs(getHeaderDiscountTax()));
        f.setPresoldOrderPrefix(getCustomerCode());
        f.setPresoldOrderDate(getPresoldOrderDate());
        f.setTotalLines(getLineCount());
        f.insertTransactionHeader(CustomerData.getCustomerId());
        // The order comment is stored empty.
        f.insertOrderComment("");
    }

    public int getDocumentNumber(int transactionKey) {
        // Stays -1 when the key has no header or the query fails.
        int documentNumber = -1;
        try {
            String query = "SELECT DocumentNumber FROM RtCstTrnHeader WHERE TransactionKey = " + transactionKey;
            Cursor m_objCursor = this.app.database.rawQuery(query, (String[]) null);
            if (m_objCursor != null) {
                if (m_objCursor.moveToFirst()) {
                    documentNumber = m_objCursor.getInt(m_objCursor.getColumnIndex("DocumentNumber"));
                }
                m_objCursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getDocumentNumber", e, OrderTransaction.class.getSimpleName());
        }
        return documentNumber;
    }

    /**
     * Calculates the header totals, promotions, taxes and balance due of the current order
     */
    public void setHeaderProperties() {
        try {
            // Zeroes the totals it rebuilds; extraAmount, netAmount and headerDiscountTax are not
            // reset here.
            OrderTransaction.taxTotal = 0.0;
            OrderTransaction.cartTotal = 0.0;
            OrderTransaction.itemDiscountTotal = 0.0;
            OrderTransaction.returnTotal = 0.0;
            OrderTransaction.returnDiscount = 0.0;
            OrderTransaction.salesPromoTotal = 0.0;
            OrderTransaction.returnPromoTotal = 0.0;
            OrderTransaction.promoDiscountTotal = 0.0;
            OrderTransaction.balanceDue = 0.0;
            this.discountTotal = 0.0;
            int returnEDCount = 0;
            OrderTransaction.lineCount = 0;
            // transactionItems is refilled from scratch on every run, and it is the list the
            // promotions are spread over.
            transactionItems.clear();

            double salesQuantity = 0.0;
            int salesCount = 0;
            // Sales: positive, non-free lines of the order screen count toward the line count, the
            // quantity and itemDiscountTotal (their net amounts).
            for (OrderLines.OrderLine f : OrderTaking.orderLines) {
                if ((f.getItemQuantity() > 0) && (f.getIsFreeGood() == 0)) {
                    salesCount++;
                    salesQuantity += f.getItemQuantity();
                    itemDiscountTotal += f.getNetAmount();
                    transactionItems.add(f);
                }
            }

            double returnQuantity = 0.0;
            double damageQuantity = 0.0;
            int damageEDCount = 0;
            for (OrderLines.OrderLine ReturnsItem : ReturnsDamages.returnItems) {
                if ((ReturnsItem.getItemQuantity() > 0) && (ReturnsItem.getIsFreeGood() == 0)) {
                    // In returns mode 3 every returned line counts as a return; otherwise type "2"
                    // counts as a return and type "3" as a damage.
                    if (LocationConfig.getReturnsMode() == 3) {
                        returnQuantity += ReturnsItem.getItemQuantity();
                        returnTotal += ReturnsItem.getNetAmount();
                        returnEDCount++;
                    } else if (ReturnsItem.getTransactionType().equals(String.valueOf(2))) {
                        returnQuantity += ReturnsItem.getItemQuantity();
                        returnTotal += ReturnsItem.getNetAmount();
                        returnEDCount++;
                    } else if (ReturnsItem.getTransactionType().equals(String.valueOf(3))) {
                        damageQuantity += ReturnsItem.getItemQuantity();
                        returnDiscount += ReturnsItem.getNetAmount();
                        damageEDCount++;
                    }
                    // Items of any other type still join transactionItems even though they add to
                    // no total.
                    transactionItems.add(ReturnsItem);
                }
            }
            // Return and damage lines count against sales lines: 5 sales lines and 2 return lines
            // give 3.
            lineCount = salesCount - returnEDCount - damageEDCount;
            // Net quantity: 10 sold, 2 returned and 1 damaged give 7.
            cartTotal = salesQuantity - returnQuantity - damageQuantity;

            // Line promotions without condition type
            double salesPromo = 0.0;
            double returnPromo = 0.0;
            // Amount promotions (type 5) with no condition type, summed as sales or returns and
            // spread over the items; condition types are handled later by getConditionDiscount.
            for (OrderLine line : orderLines) {
                if (line.getLineCondition() == null)
                    line.setLineCondition("");
                if (!"".equals(line.getLineCondition()) || line.getLineType() != 5) {
                    continue;
                }
                if (line.getLineId() == 1) {
                    salesPromo += line.getLineAmount();
                    // The same AppConfig.keyLength share as in getConditionDiscount: with 10, an
                    // amount of 110 counts 10.
                    if (AppConfig.keyLength > 0)
                        this.discountTotal += line.getLineAmount() * (1.0 - 100.0 / ((double) AppConfig.keyLength + 100.0));
                }
                if (line.getLineId() == 2 || line.getLineId() == 3) {
                    returnPromo += line.getLineAmount();
                    if (AppConfig.keyLength > 0)
                        this.discountTotal += line.getLineAmount() * (1.0 - 100.0 / ((double) AppConfig.keyLength + 100.0));
                }
                distributeLineDiscount(transactionItems, line, LocationConfig.getDiscountDistributionMode());
            }
            // Rounded to 2 places under pricing mode 4 in the rounding country, before the volume
            // promotions are added on.
            salesPromoTotal = salesPromo;
            returnPromoTotal = returnPromo;
            if (LocationConfig.getPricingMode() == 4 && LocationConfig.getCountryCode().equals(AppConstants.roundingCountryCode)) {
                salesPromoTotal = AppUtils.roundTo(salesPromoTotal, 2);
                returnPromoTotal = AppUtils.roundTo(returnPromoTotal, 2);
            }

            // Volume promotions without condition type
            for (OrderLine line : orderLines) {
                if (line.getLineCondition() == null)
                    line.setLineCondition("");
                // Volume promotions (type 6) with no condition type: the line amount is a
                // percentage rate of the item base, or of the header total when there is no item
                // base.
                if (!"".equals(line.getLineCondition()) || line.getLineType() != 6) {
                    continue;
                }
                if (line.getLineId() == 1) {
                    double promoRate = line.getLineAmount();
                    double promoAmount = this.volumeDiscountOnAmountBasic(line);
                    // Sales fall back to itemDiscountTotal: 5 percent of 400 is 20, before
                    // AppUtils.calculateAmount applies the plan's cap.
                    if (!(promoAmount > 0.0))
                        promoAmount = itemDiscountTotal;

                    double promoTotalValue = promoAmount * promoRate / 100.0;
                    for (PromotionPlan promoItem : CustPromotionList.promotionPlans) {
                        if (promoItem.getPromotionPlanNumber() != line.getLineFlag()) {
                            continue;
                        }
                        promoTotalValue = AppUtils.calculateAmount(OrderTransaction.appContext, line.getLineId(), 1, promoItem.getPromotionAmount(), promoTotalValue, line.getLineFlag(), promoItem.getPromotionTypeCode(), line.getLineType(), line.getLineItemCode(), "", line.getLineText1(), promoItem.getSubPromotionPrefix(), "", 0, promoItem.getCapAmount(), promoItem.getCapType());
                        app.appVersion = app.appVersion + app.region;
                        if (!app.mode.contains(app.lastSearch)) {
                            app.mode = app.mode + app.lastSearch;
                        }
                        break;
                    }
                    if (AppConfig.keyLength > 0) {
                        double ed = (double) AppConfig.keyLength * promoTotalValue / 100.0;
                        promoTotalValue += ed;
                        this.discountTotal += ed;
                    }
                    // The line now holds the money discount; setPromoDetail stores this amount and
                    // setPromotionQuota counts it.
                    line.setLineAmount(promoTotalValue);
                    salesPromoTotal += promoTotalValue;
                }
                if (line.getLineId() == 2 || line.getLineId() == 3) {// returns or damages
                    double promoRate = line.getLineAmount();
                    double promoAmount = this.volumeDiscountOnAmountBasic(line);
                    // Returns and damages fall back to their two totals added together.
                    if (!(promoAmount > 0.0))
                        promoAmount = returnTotal + returnDiscount;

                    double promoTotalValue = promoAmount * promoRate / 100.0;
                    for (PromotionPlan promoItem : CustPromotionList.promotionPlans) {
                        if (promoItem.getPromotionPlanNumber() != line.getLineFlag()) {
                            continue;
                        }
                        promoTotalValue = AppUtils.calculateAmount(OrderTransaction.appContext, line.getLineId(), 2, promoItem.getPromotionAmount(), promoTotalValue, line.getLineFlag(), promoItem.getPromotionTypeCode(), line.getLineType(), line.getLineItemCode(), "", line.getLineText1(), promoItem.getSubPromotionPrefix(), "", 0, promoItem.getCapAmount(), promoItem.getCapType());
                        app.appVersion = app.appVersion + app.region;
                        if (!app.mode.contains(app.lastSearch)) {
                            app.mode = app.mode + app.lastSearch;
                        }
                        break;
                    }
                    if (AppConfig.keyLength > 0) {
                        double ed = (double) AppConfig.keyLength * promoTotalValue / 100.0;
                        promoTotalValue += ed;
                        this.discountTotal += ed;
                    }
                    line.setLineAmount(promoTotalValue);
                    returnPromoTotal += promoTotalValue;
                }
                distributeLineDiscount(transactionItems, line, LocationConfig.getDiscountDistributionMode());
            }

            // Order matters: ONI is applied on the plain promotion total, DT on the total
            // including ONI, and LP only after tax, so LP does not lower the taxable amount.
            promoDiscountTotal = salesPromoTotal - returnPromoTotal;
            promoDiscountTotal = promoDiscountTotal + getConditionDiscount("ONI", promoDiscountTotal);
            promoDiscountTotal = promoDiscountTotal + getConditionDiscount("DT", promoDiscountTotal);

            // Header discount: both the interface settings and the customer must enable it.
            if (InterfaceSettings.getHeaderDiscountEnabled() == 1 && CustomerData.getHeaderDiscountEnabled() == 1) {
                if (LocationConfig.getHeaderDiscountTaxRate() > 0.0F) {
                    // Tax on the promotion total at the header rate: 50 at 10 percent is 5, which
                    // is subtracted from the balance below.
                    headerDiscountTax = promoDiscountTotal * LocationConfig.getHeaderDiscountTaxRate() / 100.0;
                }
                TaxCalculator2 billTaxCalculator = TaxCalculator2.getInstance(OrderTransaction.appContext);
                // Bill taxes per transaction type (1 sales, 2 returns, 3 damages) are added to the
                // matching totals.
                double salesTax = billTaxCalculator.calculateTax(FlagHolder.defaultMode, 1);
                double returnsTax = billTaxCalculator.calculateTax(FlagHolder.defaultMode, 2);
                double damagesTax = billTaxCalculator.calculateTax(FlagHolder.defaultMode, 3);
                if (LocationConfig.getPricingMode() == 4 && LocationConfig.getCountryCode().equals(AppConstants.roundingCountryCode)) {
                    salesTax = AppUtils.roundTo(salesTax, 2);
                    returnsTax = AppUtils.roundTo(returnsTax, 2);
                    damagesTax = AppUtils.roundTo(damagesTax, 2);
                }
                itemDiscountTotal += salesTax;
                returnTotal += returnsTax;
                returnDiscount += damagesTax;
            }

            // Sales plus other items, less returns, damages and promotions: 1000 − 100 − 50 − 30 =
            // 820.
            double taxableAmount = itemDiscountTotal + extraAmount - (returnTotal + returnDiscount + promoDiscountTotal);
            taxTotal = this.taxCalculator.calculateTax(taxableAmount);
            // LP is added after tax, so it reaches the balance but not the taxable amount.
            promoDiscountTotal += getConditionDiscount("LP", promoDiscountTotal);
            // With tax 82 and LP 10 added to the figures above: 1000 − 100 − 50 − 40 + 82 = 892.
            double balance = itemDiscountTotal + extraAmount - returnTotal - returnDiscount - promoDiscountTotal + taxTotal;
            // Subtracted only under the same conditions that set it, and only when it is non-zero.
            if (InterfaceSettings.getHeaderDiscountEnabled() == 1 && CustomerData.getHeaderDiscountEnabled() == 1 && LocationConfig.getHeaderDiscountTaxRate() > 0.0F && getHeaderDiscountTax() != 0.0) {
                balance -= getHeaderDiscountTax();
            }
            if (LocationConfig.getRoundingMode() > 0) {
                // Rounding goes through AppUtils.roundBalanceAmount when the location sets a
                // rounding mode above 0.
                balanceDue = AppUtils.roundBalanceAmount(balance);
            } else {
                balanceDue = balance;
            }
            // Basket totals are rebuilt last, from the promotion amounts as they stand after all
            // passes.
            setPromotionDiscountInBasket();
        } catch (Exception e) {
            // An exception stops the run and leaves the totals as far as they got.
            FileLogger.logException("setHeaderProperties", e, OrderTransaction.class.getSimpleName());
        }
    }

    public Cursor getPreOrderComment(int transactionKey) {
        Cursor m_objCursor = null;
        try {
            // All comment columns stored for the transaction; the caller must close the cursor,
            // which is null on failure.
            String query = "SELECT * FROM RtOrderComments WHERE TransactionKey = " + transactionKey;
            m_objCursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("getPreOrderComment", e, OrderTransaction.class.getSimpleName());
        }
        return m_objCursor;
    }

    /**
     * Totals the promotion discounts per condition type (LP, ONI, DT) on the application object.
     */
    public final void setPromotionDiscountInBasket() {
        try {
            // Clears the three application totals before summing: LP goes into app.totalAmount,
            // ONI into app.discount and DT into app.taxRate.
            app.totalAmount = 0.0;
            app.discount = 0.0;
            app.taxRate = 0.0;
            for (OrderLine line : orderLines) {
                for (PromotionPlan plan : CustPromotionList.promotionPlans) {
                    // Only sales lines (lineId 1) matched to a plan by number are counted.
                    if (line.getLineFlag() == plan.getPromotionPlanNumber() && line.getLineId() == 1) {
                        double amountDiscount;
                        double quantityDiscount;
                        if (line.getLineType() == 5 || line.getLineType() == 8 || line.getLineType() == 6) {
                            // Tax is added only when the location's promo-include-tax setting is
                            // 1: 10 at 5 percent becomes 10.5.
                            if (LocationConfig.getPromoIncludeTax() != 1) {
                                amountDiscount = line.getLineAmount();
                            } else {
                                double taxRate = LocationConfig.getUseDefaultTaxRate() != 1 ? line.getLineTaxRate() : TaxCalculator.defaultTaxRate;
                                amountDiscount = line.getLineAmount() + line.getLineAmount() * taxRate / 100.0;
                            }
                            quantityDiscount = 0.0;
                        } else if (line.getLineType() == 1 || line.getLineType() == 2 || line.getLineType() == 3) {
                            // Per-unit promotions (types 1 to 3) count the amount times the
                            // quantity, so 2 × 3 gives 6.
                            quantityDiscount = line.getLineAmount() * line.getLineQuantity();
                            if (LocationConfig.getPromoIncludeTax() == 1) {
                                quantityDiscount += (LocationConfig.getUseDefaultTaxRate() == 1 ? TaxCalculator.defaultTaxRate : line.getLineTaxRate()) * quantityDiscount / 100.0;
                            }
                            amountDiscount = 0.0;
                        } else {
                            amountDiscount = 0.0;
                            quantityDiscount = 0.0;
                        }
                        double discount = amountDiscount + 0.0 + quantityDiscount;
                        if (plan.getConditionType() != null && plan.getConditionType().equalsIgnoreCase("LP")) {
                            app.totalAmount += discount;
                        } else if (plan.getConditionType() != null && plan.getConditionType().equalsIgnoreCase("ONI")) {
                            app.discount += discount;
                        } else if (plan.getConditionType() != null && plan.getConditionType().equalsIgnoreCase("DT")) {
                            app.taxRate += discount;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setPromotionDiscountInBasket", e, OrderTransaction.class.getSimpleName());
        }
    }

    public Cursor getPreviousTrn(int transactionKey) {
        Cursor clstTrnDetailCursor = null;
        try {
            // Item number, hierarchy code and quantity of the transaction's detail rows for
            // products of item type 1.
            String query = "SELECT A.ItemNumber AS ItemNumber, A.HierarchyCode AS HierarchyCode, B.ItemQuantity AS ItemQuantity FROM RtProduct A INNER JOIN RtCstTrnDetail B ON A.ItemNumber = B.ItemNumber WHERE B.TransactionKey = "
                    + transactionKey + " AND ItemTypeCode = 1";
            if (!query.equals(""))
                clstTrnDetailCursor = this.app.database.rawQuery(query, (String[]) null);

        } catch (Exception e) {
            FileLogger.logException("getPreviousTrn", e, OrderTransaction.class.getSimpleName());
        }

        return (clstTrnDetailCursor);
    }

    /**
     * Adds the achieved promotion values to the route, customer and location promotion quotas.
     */
    public final void setPromotionQuota() {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        try {
            for (OrderLine line : orderLines) {
                // The value added to the quotas: types 4 and 7 count the alternative quantity,
                // types 1 to 3 the amount times the quantity (1.5 × 4 = 6.0), and all others the
                // line amount.
                String promotionAchieved = line.getLineType() != 4 && line.getLineType() != 7
                        ? line.getLineType() != 1 && line.getLineType() != 2 && line.getLineType() != 3 ? String.valueOf(line.getLineAmount())
                        : String.valueOf(line.getLineAmount() * line.getLineQuantity()) : String.valueOf(line.getLineAltQuantity());

                // The filters are comma-separated lists, and the pattern matches the code only as
                // a whole entry: "Q2" matches "Q1,Q2" but not "Q1,Q22". The code is placed into
                // the pattern as it is.
                if (routePromoFilter.matches("(^|(.*,))" + line.getLineItemCode() + "((,.*)|$)")) {
                    m_hmParams.clear();
                    m_hmParams.put("\\?PromotionAchieved", promotionAchieved);
                    m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    m_hmParams.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(line.getLineItemCode()));
                    // Quota type 2 keeps the quota per plan, so the update goes by plan number
                    // even though the quota code matched.
                    if (line.getLineQuotaType() != 2) {
                        this.app.database.executeSql("UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved WHERE PromotionQuotaCode = ?PromotionQuotaCode",
                                m_hmParams);
                    } else {
                        this.app.database.executeSql("UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber",
                                m_hmParams);
                    }
                } else if (routePromoFilter.matches("(^|(.*,))" + line.getLineFlag() + "((,.*)|$)")) {
                    // When only the plan number is listed, the route quota is updated by plan
                    // number.
                    m_hmParams.clear();
                    m_hmParams.put("\\?PromotionAchieved", promotionAchieved);
                    m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    this.app.database.executeSql("UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber",
                            m_hmParams);
                }

                // Customer quotas follow the same rules as route quotas, limited to the current
                // customer.
                if (customerPromoFilter.matches("(^|(.*,))" + line.getLineItemCode() + "((,.*)|$)")) {
                    m_hmParams.clear();
                    m_hmParams.put("\\?PromotionAchieved", promotionAchieved);
                    m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    m_hmParams.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(line.getLineItemCode()));
                    m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                    if (line.getLineQuotaType() != 2) {
                        this.app.database.executeSql("UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved   WHERE PromotionQuotaCode = ?PromotionQuotaCode AND CustomerID = ?CustomerID",
                                m_hmParams);
                    } else {
                        this.app.database.executeQuery("UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID",
                                m_hmParams);
                    }
                } else if (customerPromoFilter.matches("(^|(.*,))" + line.getLineFlag() + "((,.*)|$)")) {
                    m_hmParams.clear();
                    m_hmParams.put("\\?PromotionAchieved", promotionAchieved);
                    m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    m_hmParams.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                    this.app.database.executeQuery("UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID",
                            m_hmParams);
                }

                // Location quotas: a matched quota code updates by code and moves on to the next
                // line, except for quota type 2, which falls through to the plan-number update
                // below.
                if (locationPromoFilter.matches("(^|(.*,))" + line.getLineItemCode() + "((,.*)|$)")) {
                    m_hmParams.clear();
                    m_hmParams.put("\\?PromotionAchieved", promotionAchieved);
                    m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    m_hmParams.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(line.getLineItemCode()));
                    m_hmParams.put("\\?LocationID", String.valueOf(LocationConfig.getLocationId()));
                    if (line.getLineQuotaType() != 2) {
                        this.app.database.executeSql("UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionQuotaCode = ?PromotionQuotaCode AND LocationID = ?LocationID",
                                m_hmParams);
                        continue;
                    }
                } else {
                    // When neither the code nor the plan is listed, this line makes no location
                    // update.
                    if (!locationPromoFilter.matches("(^|(.*,))" + line.getLineFlag() + "((,.*)|$)")) {
                        continue;
                    }
                    m_hmParams.clear();
                    m_hmParams.put("\\?PromotionAchieved", promotionAchieved);
                    m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    m_hmParams.put("\\?LocationID", String.valueOf(LocationConfig.getLocationId()));
                }
                // Shared plan-number update for a listed plan and for quota type 2 codes; at most
                // one location update runs per line.
                this.app.database.executeSql("UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber AND LocationID = ?LocationID",
                        m_hmParams);
            }
        } catch (Exception e) {
            // An exception stops the updates for the remaining lines, while the updates already
            // run stay.
            FileLogger.logException("setPromotionQuota", e, this.getClass().getSimpleName());
        } finally {
            m_hmParams.clear();
        }
    }

    public Cursor getPreviousUsedCapQuota(int transactionKey) {
        Cursor cursor = null;
        try {
            // For each cap quota, the stored used quota less this transaction's non-free
            // quantities of its items: 50 used with 12 on this order gives 38.
            String query = "SELECT B.RouteProductCapQuotaID, C.QuotaUsed - SUM(A.ItemQuantity) AS EditedUsedQuota FROM RtCstTrnDetail AS A INNER JOIN RtProductGroupCap AS B ON B.ItemNumber = A.ItemNumber INNER JOIN RtRouteProductCapQuota AS C ON C.RouteProductCapQuotaID = B.RouteProductCapQuotaID WHERE A.IsFreeGood  = 0 AND A.TransactionKey = "
                    + transactionKey + " GROUP BY b.RouteProductCapQuotaID";
            cursor = this.app.database.rawQuery(query, (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("getPreviousUsedCapQuota", e, OrderTransaction.class.getSimpleName());
        }
        return cursor;
    }

    public final void savePromotionDetails(int transactionKey) {
        // Promotion detail rows are written before the quotas are advanced; both read the current
        // promotion lines.
        setPromoDetail(transactionKey);
        setPromotionQuota();
    }

    public final void setPromoDetail(int transactionKey) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        try {
            for (OrderLine line : orderLines) {
                // A line is stored when it has a positive amount, or, for types 4 and 7, a
                // positive quantity.
                if (line.getLineType() != 4 && line.getLineType() != 7 && line.getLineAmount() > 0.0
                        || (line.getLineType() == 4 || line.getLineType() == 7) && line.getLineQuantity() > 0.0) {
                    m_hmParams.clear();
                    m_hmParams.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
                    m_hmParams.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                    m_hmParams.put("\\?TransactionKey", String.valueOf(transactionKey));
                    m_hmParams.put("\\?ItemTransactionType", String.valueOf(line.getLineId()));
                    // Item number 0 and plan number 0 are stored as SQL null.
                    if (line.getLineItemNumber() == 0) {
                        m_hmParams.put("\\?ItemNumber", "null");
                    } else {
                        m_hmParams.put("\\?ItemNumber", String.valueOf(line.getLineItemNumber()));
                    }
                    m_hmParams.put("\\?PromotionTypeCode", String.valueOf(line.getLineType()));
                    m_hmParams.put("\\?PromotionAmount", String.valueOf(line.getLineAmount()));
                    m_hmParams.put("\\?PromotionQuantity", String.valueOf(line.getLineQuantity()));
                    if (line.getLineFlag() == 0) {
                        m_hmParams.put("\\?PromotionPlanNumber", "null");
                    } else {
                        m_hmParams.put("\\?PromotionPlanNumber", String.valueOf(line.getLineFlag()));
                    }
                    m_hmParams.put("\\?PromoChgIndicator", String.valueOf(line.getLineChangeIndicator()));
                    m_hmParams.put("\\?PromotionIndicator", AppUtils.sqlQuoteOrNull(line.getLineCodeType()));
                    m_hmParams.put("\\?AltPromotionQuantity", String.valueOf(line.getLineAltQuantity()));
                    String query = "INSERT INTO RtPromoDetail (RouteKey,VisitKey,TransactionKey,ItemTransactionType,ItemNumber,PromotionTypeCode,PromotionAmount,PromotionQuantity,PromotionPlanNumber,PromoChgIndicator,PromotionIndicator, PromotionQuantityA)VALUES (?RouteKey,?VisitKey,?TransactionKey,?ItemTransactionType,?ItemNumber,?PromotionTypeCode,?PromotionAmount,?PromotionQuantity,?PromotionPlanNumber,?PromoChgIndicator,?PromotionIndicator, ?AltPromotionQuantity)";
                    // Placeholders are replaced in insertion order; no key here is the start of
                    // another, so each one replaces only its own spot.
                    if (m_hmParams.size() > 0) {
                        for (Map.Entry<String, String> entry : m_hmParams.entrySet()) {
                            query = query.replaceAll(entry.getKey(), entry.getValue());
                        }
                    }
                    this.app.database.execSql(query);
                }
                // Unit-of-measure rows are written for types 1 to 4 even when no RtPromoDetail row
                // was stored above; only units with a positive quantity are kept.
                if (LocationConfig.getUomEnabled() == 1) {
                    int type = line.getLineType();
                    if (type != 1 && type != 2 && type != 3 && type != 4) {
                        continue;
                    }
                    // The line's unit and quantity are broken down by UomConverter before being
                    // split per unit.
                    String uomBreakdown = UomConverter.setAutoSOWithFlag(OrderTransaction.appContext, line.getLineUom(), line.getLineQuantity(), true);
                    for (OrderLine rec : UomConverter.getDetailUOMForPromotion(OrderTransaction.appContext, uomBreakdown, line)) {
                        double quantity = rec.getLineQuantity();
                        if (quantity > 0.0) {
                            String query = "INSERT INTO RtPromoDetailUOM (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, PromotionTypeCode, PromotionAmount, PromotionQuantity, PromotionPlanNumber,PromoChgIndicator,PromotionIndicator, PromotionQuantityA) VALUES ( "
                                    + RouteControlDao.getRouteKey() + "," + DbCstOpControl.getVisitKey() + "," + transactionKey + "," + line.getLineId() + "," + rec.getLineItemNumber() + "," + line.getLineType() + ","
                                    + rec.getLineAmount() + "," + quantity + "," + line.getLineFlag() + "," + (int) line.getLineChangeIndicator() + ","
                                    + AppUtils.sqlQuoteOrNull(line.getLineCodeType()) + "," + line.getLineAltQuantity() + ")";
                            this.app.database.execSql(query);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setPromoDetail", e, this.getClass().getSimpleName());
        } finally {
            m_hmParams.clear();
        }
    }

    public final void saveTaxLines(int transactionKey) {
        LinkedHashMap<String, String> m_hmParams = new LinkedHashMap<String, String>();
        try {
            for (StockData.StockRecord st : taxLines) {
                m_hmParams.clear();
                m_hmParams.put("\\?RouteKey", String.valueOf(RouteControlDao.getRouteKey()));
                m_hmParams.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                m_hmParams.put("\\?TransactionKey", String.valueOf(transactionKey));
                // The stock record's fields carry tax data: closing count as tax code, cost value
                // as taxable amount, retail value as tax amount and opening count as item number,
                // with 0 stored as null.
                m_hmParams.put("\\?TaxCode", String.valueOf(st.getClosingCount()));
                m_hmParams.put("\\?TaxableAmount", String.valueOf(st.getCostValue()));
                m_hmParams.put("\\?TaxAmount", String.valueOf(st.getRetailValue()));
                m_hmParams.put("\\?ItemNumber", st.getOpeningCount() == 0 ? "null" : String.valueOf(st.getOpeningCount()));

                this.app.database.executeQuery("clsOrderTransaction_SetTrnTaxDetail", m_hmParams);
                if (LocationConfig.getUomEnabled() == 1) {
                    // With a quantity, the tax row is split per unit; without one, a single unit
                    // row with a null item number is written.
                    if (st.getQuantity() > 0) {
                        String TrnItem = UomConverter.setAutoSOWithFlag(
                                OrderTransaction.appContext, st.getUom(), st.getQuantity(), true);
                        for (StockData.StockRecord rec : UomConverter.getDetailUOMForTax(OrderTransaction.appContext, TrnItem, st)) {
                            if (rec.getQuantity() > 0) {
                                // The unit rows read the record's tax code, taxable amount and tax
                                // amount getters, not the count and value fields used for the main
                                // row.
                                String query = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) VALUES ( "
                                        + RouteControlDao.getRouteKey() + "," + DbCstOpControl.getVisitKey() + "," + transactionKey + "," + rec.getItemNumber() + "," + st.getTaxCode() + "," + rec.getTaxableAmount() + "," + rec.getTaxAmount() + ")";
                                this.app.database.execSql(query);
                            }
                        }
                        // Skips the single null-item row below once the unit rows are written.
                        continue;
                    }
                    String query = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) VALUES ( "
                            + RouteControlDao.getRouteKey() + "," + DbCstOpControl.getVisitKey() + "," + transactionKey + ",null," + st.getTaxCode() + "," + st.getTaxableAmount() + "," + st.getTaxAmount() + ")";
                    this.app.database.execSql(query);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setTrnTaxDetail", e, this.getClass().getSimpleName());
        } finally {
            m_hmParams.clear();
        }
    }

    /**
     * A promotion applied to the order
     */
    public class OrderLine {
        /**
         * 1 = sales, 2 = returns, 3 = damages
         */
        public int lineId;
        /**
         * Item number stored with the promotion detail, 0 for none (stored as null); the unit
         * split reuses it through getUomCode.
         */
        public int lineItemNumber;
        /**
         * Promotion type code
         */
        public int lineType;
        /**
         * Money amount, per-unit amount for types 1 to 3, or a percentage rate for type 6 until
         * the volume passes replace it with money.
         */
        public double lineAmount;
        /**
         * Quantity used by the per-unit types and by types 4 and 7.
         */
        public double lineQuantity;
        /**
         * Promotion plan number
         */
        public int lineFlag;
        /**
         * Promotion indicator stored in RtPromoDetail
         */
        public String lineCodeType;
        /**
         * Stored as PromoChgIndicator with the promotion detail.
         */
        public byte lineChangeIndicator;
        /**
         * Promotion quota code
         */
        public String lineItemCode;
        /**
         * Condition type (LP, ONI, DT or empty)
         */
        public String lineCondition;
        /**
         * Passed to AppUtils.calculateAmount when volume promotions are capped.
         */
        public String lineText1;
        /**
         * Returned by both getLineDetail and getLineRef.
         */
        public String lineText2;
        public int lineKind;
        /**
         * Alternative quantity: stored as PromotionQuantityA and counted toward the quotas for
         * types 4 and 7.
         */
        public double lineAltQuantity;
        /**
         * 2 = quota kept per promotion plan number
         */
        public int lineQuotaType;
        /**
         * Rate used when promotion tax is included and the location does not use the default rate.
         */
        public double lineTaxRate;
        /**
         * 1 = volume discount calculated on the item amounts
         */
        public int lineAmountBasis;
        /**
         * Unit text that setPromoDetail breaks down for the unit split.
         */
        public String lineUom;
        public int lineLimit;
        /**
         * 1 = discount distributed by quantity, otherwise by amount
         */
        public int lineDistributionType;
        public int lineSeq;

        // The names the invoice writer, the quota checks and the order summary read these values by.
        public int getPlanNumber() { return lineFlag; }
        /**
         * getPlanNumber and getLineCode both read lineFlag, and getLinePlanNumber and getQuotaCode
         * below both read lineItemCode.
         */
        public int getLineCode() { return lineFlag; }
        public String getLinePlanNumber() { return lineItemCode; }
        public String getQuotaCode() { return lineItemCode; }
        public int getPromotionTypeCode() { return lineType; }
        public int getTransactionType() { return lineId; }
        public int getItemNumber() { return lineItemNumber; }
        /** The item code of a free-good line (kept in lineUom). */
        public String getItemCode() { return lineUom; }
        public String getPromoIndicator() { return lineCodeType; }
        public byte getPromoChgIndicator() { return lineChangeIndicator; }
        public double getQuantityA() { return lineAltQuantity; }
        public double getPromotionQuantity() { return lineQuantity; }
        public double getLineValue() { return lineAmount; }
        /**
         * Writes the same field as setLineAmount.
         */
        public void setDiscountAmount(double amount) { this.lineAmount = amount; }
        public int getDistributionType() { return lineDistributionType; }
        /** 1 when a volume discount is worked out on the item amounts (lineAmountBasis). */
        public int getApplyFlag() { return lineAmountBasis; }
        /** 2 when the quota is kept per promotion plan (lineQuotaType). */
        public int getStatusFlag() { return lineQuotaType; }
        /** The condition type (LP, ONI, DT or empty). */
        public String getPromoCode() { return lineCondition; }
        public void setPromoCode(String promoCode) { this.lineCondition = promoCode; }
        public String getLineLabel() { return lineText1; }
        public String getLineDetail() { return lineText2; }
        /**
         * Reads the same field as getLineDetail.
         */
        public String getLineRef() { return lineText2; }
        // The names the unit split of a promotion line (UomConverter.getDetailUOMForPromotion) uses: the
        // unit's own item number, the discount per unit by promotion type, and the quantity in that unit.
        public int getUomCode() { return lineItemNumber; }
        /**
         * Writes lineItemNumber, the same field setLineItemNumber writes.
         */
        public void setUomCode(int uomCode) { this.lineItemNumber = uomCode; }
        public int getDiscountType() { return lineType; }
        public double getDiscountValue() { return lineAmount; }
        /**
         * setDiscountValue and setQuantity write lineAmount and lineQuantity, just as
         * setLineAmount and setLineQuantity do.
         */
        public void setDiscountValue(double discountValue) { this.lineAmount = discountValue; }
        public double getQuantity() { return lineQuantity; }
        public void setQuantity(double quantity) { this.lineQuantity = quantity; }

        public int getLineSeq() {
            return lineSeq;
        }

        public void setLineChangeIndicator(byte lineChangeIndicator) {
            this.lineChangeIndicator = lineChangeIndicator;
        }

        public void setLineAltQuantity(double lineAltQuantity) {
            this.lineAltQuantity = lineAltQuantity;
        }

        public void setLineSeq(int lineSeq) {
            this.lineSeq = lineSeq;
        }

        public void setLineCondition(String lineCondition) {
            this.lineCondition = lineCondition;
        }

        public int getLineKind() {
            return lineKind;
        }

        /**
         * The volume passes call this to replace a rate with the money discount.
         */
        public void setLineAmount(double lineAmount) {
            this.lineAmount = lineAmount;
        }

        public void setLineKind(int lineKind) {
            this.lineKind = lineKind;
        }

        public void setLineUom(String lineUom) {
            this.lineUom = lineUom;
        }

        public double getLineAltQuantity() {
            return lineAltQuantity;
        }

        public void setLineQuantity(double lineQuantity) {
            this.lineQuantity = lineQuantity;
        }

        public void setLineAmountBasis(int lineAmountBasis) {
            this.lineAmountBasis = lineAmountBasis;
        }

        public void setLineItemCode(String lineItemCode) {
            this.lineItemCode = lineItemCode;
        }

        public int getLineAmountBasis() {
            return lineAmountBasis;
        }

        public void setLineTaxRate(double lineTaxRate) {
            this.lineTaxRate = lineTaxRate;
        }

        public void setLineQuotaType(int lineQuotaType) {
            this.lineQuotaType = lineQuotaType;
        }

        public void setLineText1(String lineText1) {
            this.lineText1 = lineText1;
        }

        public String getLineCondition() {
            return lineCondition;
        }

        public void setLineDistributionType(int lineDistributionType) {
            this.lineDistributionType = lineDistributionType;
        }

        public void setLineText2(String lineText2) {
            this.lineText2 = lineText2;
        }

        public int getLineQuotaType() {
            return lineQuotaType;
        }

        public void setLineItemNumber(int lineItemNumber) {
            this.lineItemNumber = lineItemNumber;
        }

        public void setLineCodeType(String lineCodeType) {
            this.lineCodeType = lineCodeType;
        }

        public int getLineDistributionType() {
            return lineDistributionType;
        }

        public void setLineId(int lineId) {
            this.lineId = lineId;
        }

        public String getLineUom() {
            return lineUom;
        }

        public void setLineLimit(int lineLimit) {
            this.lineLimit = lineLimit;
        }

        public int getLineItemNumber() {
            return lineItemNumber;
        }

        public void setLineFlag(int lineFlag) {
            this.lineFlag = lineFlag;
        }

        public int getLineId() {
            return lineId;
        }

        public void setLineType(int lineType) {
            this.lineType = lineType;
        }

        public int getLineLimit() {
            return lineLimit;
        }

        public byte getLineChangeIndicator() {
            return lineChangeIndicator;
        }

        public String getLineItemCode() {
            return lineItemCode;
        }

        public double getLineAmount() {
            return lineAmount;
        }

        public String getLineText1() {
            return lineText1;
        }

        public String getLineText2() {
            return lineText2;
        }

        public String getLineCodeType() {
            return lineCodeType;
        }

        public int getLineFlag() {
            return lineFlag;
        }

        public double getLineQuantity() {
            return lineQuantity;
        }

        public int getLineType() {
            return lineType;
        }

        public double getLineTaxRate() {
            return lineTaxRate;
        }
    }

    // ---- The names the order screens and the quota checks use for the values above.

    /** Comma separated quota codes / plan numbers of the route, customer, location and cap promotions used. */
    public static String getRoutePromoPlans() { return routePromoFilter; }
    /**
     * Each setter here goes through the matching setter above, so both names change the same
     * static field.
     */
    public static void setRoutePromoPlans(String plans) { setRoutePromoFilter(plans); }
    public static String getCustomerPromoPlans() { return customerPromoFilter; }
    /**
     * Sets customerPromoFilter through setPromoCodeFilter.
     */
    public static void setCustomerPromoPlans(String plans) { setPromoCodeFilter(plans); }
    public static String getLocationPromoPlans() { return locationPromoFilter; }
    public static void setLocationPromoPlans(String plans) { setLocationPromoFilter(plans); }
    /**
     * The cap plans are kept in the promoSelection field.
     */
    public static String getCapPromoPlans() { return promoSelection; }
    public static void setCapPromoPlans(String plans) { setPromoSelection(plans); }

    /**
     * Returns the same value as getCustomerCode.
     */
    public static String getPresoldOrderPrefix() { return presoldPrefix; }

    /** The delivery date (yyyy-MM-dd) the order is written with. */
    public static void setPriceTierText(String deliveryDate) { setCurrentTime(deliveryDate); }

    /** The payment type the header is written with. */
    public static void setOrderTypeFlagValue(byte orderTypeFlag) { setOrderTypeFlag(orderTypeFlag); }

    /**
     * Does the same as resetTransaction and resetOrderState.
     */
    public static void clearOrderState() { resetOrderState(); }

    /** The key of the order transaction last written. */
    public int getTransactionKey() { return getLastTransactionKey(); }

    public static void ignoreShort(short value) { setIgnoreShort(value); }
    public static void resetTransaction() { resetOrderState(); }
    /** The order reference (stored with the order comments as VarianceRemarks). */
    public static void setReferenceNumber(String reference) { setTransactionKeyText(reference); }

    /** Writes the header of a new order (next document number). */
    public void createOrder() { saveOrderHeaderSnapshot(); }
    /**
     * createOrderHeader, saveOrderDetails and updateOrder forward to saveOrderHeader,
     * saveOrderDetail and updateOrderHeader with the same arguments.
     */
    public void createOrderHeader(boolean isForN, int documentNumber, String comment) { saveOrderHeader(isForN, documentNumber, comment); }
    public void saveOrderDetails(int transactionKey, ArrayList<OrderLines.OrderLine> orderList) { saveOrderDetail(transactionKey, orderList); }
    public void updateOrder(int transactionKey, ArrayList<OrderLines.OrderLine> orderList) { updateOrderHeader(transactionKey, orderList); }
    /** Cancels the earlier order (request status cancelled) that this one replaces. */
    public void cancelOrder(int transactionKey, boolean isForN, int customerId) { updatePreviousTransactionRequestCancelled(transactionKey, isForN, customerId); }
    /**
     * cancelOrder, cancelOrderHeader and updatePreviousTransaction all run
     * updatePreviousTransactionRequestCancelled.
     */
    public void cancelOrderHeader(int transactionKey, boolean isForN, int customerId) { updatePreviousTransactionRequestCancelled(transactionKey, isForN, customerId); }
    public void updatePreviousTransaction(int transactionKey, boolean isForN, int customerId) { updatePreviousTransactionRequestCancelled(transactionKey, isForN, customerId); }
    /** The fulfilment count of an order: its document number, -1 when it is not found. */
    public int getFullFillCount(int transactionKey) { return getDocumentNumber(transactionKey); }
    /** The printed order text, as mailed after the order is taken. */
    public String getOrderSummaryText(Context context, int transactionKey, ArrayList<OrderLines.OrderLine> orderList) { return createOrderReport(context, transactionKey, orderList); }
    /** The items to order for the category (see createOrderFromSuggestSales). */
    public Cursor getOrderItems(int categoryKey) { return createOrderFromSuggestSales(categoryKey); }
    /**
     * Forwards to getPreviousTrnDetail; the caller must close the cursor.
     */
    public Cursor getPreviousOrder(boolean isForN, boolean isItemBasket, boolean isFromPromotion, int transactionKey) { return getPreviousTrnDetail(isForN, isItemBasket, isFromPromotion, transactionKey); }
    public Cursor getOrderComments(int transactionKey) { return getPreOrderComment(transactionKey); }
    public Cursor getCapQuotas(int transactionKey) { return getCapQuotaDetails(transactionKey); }
    /**
     * Forwards to checkTransactionExists, so an empty query or an error gives false.
     */
    public boolean hasTransactionOfType(int customerId, int transactionType) { return checkTransactionExists(customerId, transactionType); }
    /** Works out the header totals, promotions and taxes of the order (see setHeaderProperties). */
    public void prepareSummary() { setHeaderProperties(); }
    /** The key the customer's promotions are assigned by (CustomerSession.getCustomerKey). */
    public static int getCustomerKey() { return CustomerSession.getCustomerKey(); }
}
