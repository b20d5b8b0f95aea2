package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.model.OrderLines;
import app.model.PromotionPlan;
import app.presales.finalise.InvoiceWriter;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

/**
 * Works out the promotions of the order being taken (transaction type FlagHolder.defaultMode, the lines of
 * OrderTaking.orderLines) or of the invoice (type 2, InvoiceSales.mainOrderList), for the plans the customer's
 * promotion list holds (CustPromotionList.promotionPlans).
 *
 * A plan (RtPromotionControl) qualifies when the sales lines of its qualification group (RtProductGroup rows of
 * GroupNumber = QualificationGroup) reach the group's quantities: the items flagged UseInOr together reach the
 * largest of their quantities, every other item its own quantity. Its reward is PromotionAmount by
 * PromotionTypeCode: types 4 and 7 are free goods, chosen by the user among the items of the plan's assignment
 * group (promoLines and productGroups, applied by applyZaldaLix); type 6 is a percentage of the qualified
 * amount; types 5 and 8 a money amount; types 1 to 3 an amount per qualified unit; type 9 (scratch card) marks
 * the qualifying lines of an eligible customer for the summary's scratch card. Each other reward becomes a
 * promotion line (OrderTransaction.OrderLine) of OrderTransaction.orderLines or InvoiceWriter.promotionLines,
 * which the order and invoice writers store in RtPromoDetail.
 */
public class PromotionCalculator {

    /** Free goods to be chosen: one line per item of a qualified plan's assignment group. */
    public static ArrayList<PromoLine> promoLines = new ArrayList<>();
    /** The items of the assignment groups of promoLines. */
    public static ArrayList<ProductGroupItem> productGroups = new ArrayList<>();
    /** The groups whose free goods were applied. */
    public static ArrayList<ProductGroupItem> selectedGroups = new ArrayList<>();

    /** Transaction type of the last calculation (FlagHolder.defaultMode for orders, 2 for invoices). */
    private static int lastTransactionType = FlagHolder.defaultMode;

    private final Context context;
    private final XnappPreSalesMain app;
    private OrderTransaction order;

    public PromotionCalculator(Context context) {
        this.context = context;
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /** A free good the user may take: see the field comments for what each value holds. */
    public static class PromoLine {
        /** Promotion plan number */
        public int planNumber;
        /** Assignment group number */
        public int groupNo;
        /** Item number of the free good */
        public String itemName = "";
        /** Item code of the free good (also used as the reason shown when stock is short) */
        public String itemCode = "";
        public String reason = "";
        /** Van stock of the free good */
        public double ratio;
        /** Numerator and denominator of the free good's unit in its base row's units, as text (ProductGroupItem's) */
        public String status = "1";
        public String comment = "1";
        /** Free quantity of the plan */
        public double discountAmount;
        /** Least quantity a line may take */
        public double totalAmount;
        /** Quantity the user took (set by the adjustment screen) */
        public double unitPrice;
        /** Promotion type code */
        public int sequence;
        /** Item transaction type (1 sales) the promotion is for */
        public int type;
        public int level;
        /** Promotion code and description */
        public String note = "";
        public String description = "";
        public String currency = "";
        public String uom = "";
        public int count;
        public int minQty;
        public int maxQty;
        public int flags;

        public int getPlanNumber() { return planNumber; }
        public int getGroupNo() { return groupNo; }
        public String getItemName() { return itemName; }
        public String getItemCode() { return itemCode; }
        public String getReason() { return reason; }
        public double getRatio() { return ratio; }
        public String getStatus() { return status; }
        public String getComment() { return comment; }
        public double getDiscountAmount() { return discountAmount; }
        public double getTotalAmount() { return totalAmount; }
        public double getUnitPrice() { return unitPrice; }
        public void setUnitPrice(double unitPrice) { this.unitPrice = unitPrice; }
        public int getSequence() { return sequence; }
        public int getType() { return type; }
        public int getLevel() { return level; }
        public String getNote() { return note; }
        public String getDescription() { return description; }
        public String getCurrency() { return currency; }
        public String getUom() { return uom; }
        public int getCount() { return count; }
        public int getMinQty() { return minQty; }
        public int getMaxQty() { return maxQty; }
        public int getFlags() { return flags; }
    }

    /** An item of a promotion's product group. */
    public static class ProductGroupItem {
        public int groupNumber;
        public String itemNumber = "";
        public String itemCode = "";
        public String itemDescription = "";
        /** The item's unit in its base row's units (the unit the van stock is kept in), as numerator and denominator */
        public String numerator = "1";
        public String denominator = "1";
        /** The base row's own Numerator/Denominator (pieces of the base unit) */
        public double baseUnits = 1;
        public int itemTypeCode;
        public String unitsOfMeasure = "";
        public double price;

        public int getGroupNumber() { return groupNumber; }
        public String getItemNumber() { return itemNumber; }
        public String getItemCode() { return itemCode; }
        public String getItemDescription() { return itemDescription; }
        public String getNumerator() { return numerator; }
        public String getDenominator() { return denominator; }
        public int getItemTypeCode() { return itemTypeCode; }
    }

    // ------------------------------------------------------------------ order lines

    private static ArrayList<OrderLines.OrderLine> salesLines(int transactionType) {
        if (transactionType == 2)
            return InvoiceSales.mainOrderList;
        return OrderTaking.orderLines;
    }

    private static ArrayList<OrderTransaction.OrderLine> promotionTarget(int transactionType) {
        if (transactionType == 2)
            return InvoiceWriter.promotionLines;
        return OrderTransaction.orderLines;
    }

    private static double quantityOf(OrderLines.OrderLine line) {
        return line.getQuantity() > 0 ? line.getQuantity() : line.getItemQuantity();
    }

    /** A sales line the user ordered (not a free good a promotion added). */
    private static boolean isOrderedSale(OrderLines.OrderLine line) {
        String type = line.getTransactionType();
        boolean sale = type == null || type.trim().isEmpty() || type.trim().equals("1");
        return sale && line.getFreeGood() == 0 && line.getStatusFlag() != 1 && quantityOf(line) > 0;
    }

    // ------------------------------------------------------------------ calculation

    /** The plan's control row: PromotionTypeCode, QualificationGroup, AssignmentGroup; its PromotionAmount from its assignment (lowest range). */
    private static class PlanControl {
        int typeCode;
        double amount;
        int qualificationGroup;
        int assignmentGroup;
        String code = "";
        String description = "";
        /** The assignment's type (RtPromotionAssignment.AssignmentType): the free-goods kind the adjustment screen checks. */
        int assignmentType;
        /** The assignment's RangeLow and RepeatingRange (1 = repeating): a repeating range gives the reward again for every RangeLow. */
        double rangeLow, repeatingRange;
    }

    private PlanControl loadControl(int planNumber) {
        Cursor c = null;
        try {
            c = app.database.rawQuery("SELECT C.PromotionTypeCode, COALESCE((SELECT A.PromotionAmount FROM RtPromotionAssignment AS A "
                    + "WHERE A.PromotionPlanNumber = C.PromotionPlanNumber ORDER BY A.RangeLow LIMIT 1), 0), C.QualificationGroup, "
                    + "COALESCE(C.AssignmentGroup, 0), COALESCE(C.PromotionCode, ''), COALESCE(C.PromotionDescription, ''), "
                    + "COALESCE((SELECT A.AssignmentType FROM RtPromotionAssignment AS A "
                    + "WHERE A.PromotionPlanNumber = C.PromotionPlanNumber ORDER BY A.RangeLow LIMIT 1), 0), "
                    + "COALESCE((SELECT A.RangeLow FROM RtPromotionAssignment AS A WHERE A.PromotionPlanNumber = C.PromotionPlanNumber "
                    + "ORDER BY A.RangeLow LIMIT 1), 0), COALESCE((SELECT A.RepeatingRange FROM RtPromotionAssignment AS A "
                    + "WHERE A.PromotionPlanNumber = C.PromotionPlanNumber ORDER BY A.RangeLow LIMIT 1), 0) "
                    + "FROM RtPromotionControl AS C WHERE C.PromotionPlanNumber = ?", new String[]{String.valueOf(planNumber)});
            if (c != null && c.moveToFirst()) {
                PlanControl p = new PlanControl();
                p.typeCode = c.getInt(0);
                p.amount = c.getDouble(1);
                p.qualificationGroup = c.getInt(2);
                p.assignmentGroup = c.getInt(3);
                p.code = c.getString(4);
                p.description = c.getString(5);
                p.assignmentType = c.getInt(6);
                p.rangeLow = c.getDouble(7);
                p.repeatingRange = c.getDouble(8);
                return p;
            }
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /** Quantity and amount of the sales lines that qualify the group; null when the group is not reached. */
    private double[] qualify(int group, ArrayList<OrderLines.OrderLine> lines) {
        Cursor c = null;
        double orQuantity = 0, orRequired = 0, quantity = 0, amount = 0;
        boolean hasOr = false, reached = true, any = false;
        try {
            // the group's quantity is in its unit (UnitsOfMeasure): counted in the item's base unit, as the lines are
            c = app.database.rawQuery("SELECT G.ItemNumber, COALESCE(G.Quantity, 0) * COALESCE((SELECT 1.0 * U.Numerator / U.Denominator "
                    + "* B.Denominator / B.Numerator FROM RtProduct AS B INNER JOIN RtProduct AS U ON U.ItemCode = B.ItemCode "
                    + "WHERE B.ItemNumber = G.ItemNumber AND U.UnitsOfMeasure = G.UnitsOfMeasure ORDER BY U.IsBUOM DESC LIMIT 1), 1), COALESCE(G.UseInOr, 0) "
                    + "FROM RtProductGroup AS G WHERE G.GroupNumber = ? AND G.ItemNumber IS NOT NULL", new String[]{String.valueOf(group)});
            while (c != null && c.moveToNext()) {
                any = true;
                String item = c.getString(0);
                double required = c.getDouble(1);
                boolean useInOr = c.getInt(2) == 1;
                double q = 0, a = 0;
                for (OrderLines.OrderLine line : lines) {
                    if (isOrderedSale(line) && item.equals(line.getItemNumber())) {
                        q += quantityOf(line);
                        a += quantityOf(line) * line.getItemPrice();
                    }
                }
                if (useInOr) {
                    hasOr = true;
                    orQuantity += q;
                    orRequired = Math.max(orRequired, required);
                } else if (q < required || q <= 0) {
                    reached = false;
                }
                quantity += q;
                amount += a;
            }
        } finally {
            if (c != null)
                c.close();
        }
        if (!any || !reached || (hasOr && (orQuantity <= 0 || orQuantity < orRequired)) || quantity <= 0)
            return null;
        return new double[]{quantity, amount};
    }

    private OrderTransaction.OrderLine newPromotionLine(int itemTransactionType, int planNumber, int typeCode, String code) {
        if (order == null)
            order = new OrderTransaction(context);
        OrderTransaction.OrderLine line = order.new OrderLine();
        line.setLineId(itemTransactionType);
        line.setLineFlag(planNumber);
        line.setLineType(typeCode);
        line.setLineCodeType(code);
        line.setLineChangeIndicator((byte) 0);
        return line;
    }

    /**
     * Works out the promotions of the lines for the customer's plans: the money rewards become promotion lines,
     * the free goods become promoLines for the user to choose (none qualifying leaves promoLines empty).
     */
    public void promotionCalculation(int transactionType, byte itemTransactionType) {
        lastTransactionType = transactionType;
        promoLines.clear();
        productGroups.clear();
        selectedGroups.clear();
        ArrayList<OrderTransaction.OrderLine> target = promotionTarget(transactionType);
        Iterator<OrderTransaction.OrderLine> it = target.iterator();
        while (it.hasNext())
            if (it.next().getLineId() == itemTransactionType)
                it.remove();
        ArrayList<OrderLines.OrderLine> lines = salesLines(transactionType);
        if (lines == null || CustPromotionList.promotionPlans == null)
            return;
        for (OrderLines.OrderLine line : lines)
            if (isOrderedSale(line)) {
                line.setPromotionDiscount(0);
                line.setPromotionQty(0);
                line.setScratchAmount(0);
            }
        try {
            for (PromotionPlan plan : CustPromotionList.promotionPlans) {
                if (plan.getActiveIndicator() != 1)
                    continue;
                int planNumber = plan.getPlanNumber() != 0 ? plan.getPlanNumber() : plan.getPromotionPlanNumber();
                PlanControl control = loadControl(planNumber);
                if (control == null)
                    continue;
                double[] qualified = qualify(control.qualificationGroup, lines);
                if (qualified == null)
                    continue;
                double quantity = qualified[0], amount = qualified[1];
                switch (control.typeCode) {
                    case 4:
                    case 7:
                        if (control.repeatingRange == 1 && control.rangeLow > 0)
                            control.amount *= Math.floor(quantity / control.rangeLow);
                        addFreeGoods(planNumber, control, itemTransactionType);
                        break;
                    case 6: {
                        OrderTransaction.OrderLine line = newPromotionLine(itemTransactionType, planNumber, control.typeCode, control.code);
                        line.setLineAmount(AppUtils.roundDecimal(amount * control.amount / 100.0, AppStartup.getDecimalPlaces()));
                        line.setLineQuantity(quantity);
                        target.add(line);
                        break;
                    }
                    case 9:
                        // a scratch-card plan: an eligible customer's qualifying lines carry its amount, for which the
                        // order summary offers the scratch card (ScratchCardGame)
                        if (ScratchCardStore.isScratchCardEligible(context, CustomerData.getCustomerId()))
                            scratchLines(control, lines);
                        break;
                    case 5:
                    case 8: {
                        OrderTransaction.OrderLine line = newPromotionLine(itemTransactionType, planNumber, control.typeCode, control.code);
                        line.setLineAmount(control.amount);
                        line.setLineQuantity(quantity);
                        target.add(line);
                        break;
                    }
                    default:
                        discountLines(control, lines, planNumber, itemTransactionType, target);
                        break;
                }
            }
            // An order line's net amount takes off its promotion per unit (OrderTakingV2.updateOrderQuantities).
            if (transactionType != 2)
                for (OrderLines.OrderLine line : lines)
                    if (isOrderedSale(line))
                        OrderTakingV2.updateOrderQuantities(context, line.getQuantity(), line);
        } catch (Exception e) {
            FileLogger.logException("promotionCalculation", e, PromotionCalculator.class.getSimpleName());
        }
    }

    /**
     * A line-item plan (types 1 to 3) takes its reward off each unit of the qualifying lines' items: type 1 an
     * amount, type 2 a percentage of the price, type 3 down to a net price. The line's promotion discount is per unit
     * (an order's line only: an invoice line's price already takes the plan off, DbCommon.getDiscountedItemPrice);
     * each line's item gets a promotion line of the plan (its amount, the line's quantity).
     */
    private void discountLines(PlanControl control, ArrayList<OrderLines.OrderLine> lines, int planNumber, int itemTransactionType,
                               ArrayList<OrderTransaction.OrderLine> target) {
        Cursor c = null;
        try {
            c = app.database.rawQuery("SELECT ItemNumber FROM RtProductGroup WHERE GroupNumber = ? AND ItemNumber IS NOT NULL",
                    new String[]{String.valueOf(control.qualificationGroup)});
            while (c != null && c.moveToNext()) {
                String item = c.getString(0);
                for (OrderLines.OrderLine line : lines) {
                    if (!isOrderedSale(line) || !item.equals(line.getItemNumber()))
                        continue;
                    double price = line.getItemPrice();
                    double unit = control.typeCode == 2 ? price * control.amount / 100.0
                            : control.typeCode == 3 ? Math.max(price - control.amount, 0) : control.amount;
                    if (lastTransactionType != 2)
                        line.setPromotionDiscount(line.getPromotionDiscount() + unit);
                    line.setPromotionQty((int) quantityOf(line));
                    OrderTransaction.OrderLine promo = newPromotionLine(itemTransactionType, planNumber, control.typeCode, control.code);
                    promo.setLineItemNumber(AppUtils.parseIntSafe(item));
                    promo.setLineAmount(control.amount);
                    promo.setLineQuantity(quantityOf(line));
                    target.add(promo);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** A scratch-card plan (type 9): each qualifying line of the plan's items carries the plan's amount as its scratch amount. */
    private void scratchLines(PlanControl control, ArrayList<OrderLines.OrderLine> lines) {
        Cursor c = null;
        try {
            c = app.database.rawQuery("SELECT ItemNumber FROM RtProductGroup WHERE GroupNumber = ? AND ItemNumber IS NOT NULL",
                    new String[]{String.valueOf(control.qualificationGroup)});
            while (c != null && c.moveToNext())
                for (OrderLines.OrderLine line : lines)
                    if (isOrderedSale(line) && c.getString(0).equals(line.getItemNumber()))
                        line.setScratchAmount(control.amount);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** One promoLine and one productGroups entry per active item of the plan's assignment group. */
    private void addFreeGoods(int planNumber, PlanControl control, int itemTransactionType) {
        Cursor c = null;
        try {
            c = app.database.rawQuery("SELECT B.ItemNumber, B.ItemCode, B.ItemDescription, COALESCE(B.Numerator, 1), "
                    + "COALESCE(B.Denominator, 1), COALESCE(B.ItemTypeCode, 0), COALESCE(B.UnitsOfMeasure, ''), "
                    + "COALESCE(B.DefaultDebitPrice, 0), COALESCE((SELECT 1.0 * U.Numerator / U.Denominator FROM RtProduct AS U "
                    + "WHERE U.ItemCode = B.ItemCode AND U.IsBUOM = 1 LIMIT 1), 1) FROM RtProductGroup AS A "
                    + "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber = ? AND B.IsActive = 1 "
                    + "ORDER BY B.ItemCode", new String[]{String.valueOf(control.assignmentGroup)});
            while (c != null && c.moveToNext()) {
                ProductGroupItem item = new ProductGroupItem();
                item.groupNumber = control.assignmentGroup;
                item.itemNumber = c.getString(0);
                item.itemCode = c.getString(1);
                item.itemDescription = c.getString(2);
                item.numerator = AppUtils.nullToEmpty(c.getString(3));
                item.baseUnits = c.getDouble(8);
                item.denominator = String.valueOf(c.getDouble(4) * item.baseUnits); // over the base row's: 1 for a base row
                item.itemTypeCode = c.getInt(5);
                item.unitsOfMeasure = c.getString(6);
                item.price = c.getDouble(7);
                // the free good is valued at the customer's price, the one its line in the order carries
                for (OrderLines.OrderLine line : salesLines(lastTransactionType))
                    if (line.getFreeGood() == 0 && item.itemNumber.equals(line.getItemNumber()) && line.getItemPrice() > 0)
                        item.price = line.getItemPrice();
                boolean known = false;
                for (ProductGroupItem g : productGroups)
                    if (g.groupNumber == item.groupNumber && g.itemNumber.equals(item.itemNumber))
                        known = true;
                if (!known)
                    productGroups.add(item);

                PromoLine line = new PromoLine();
                line.planNumber = planNumber;
                line.groupNo = control.assignmentGroup;
                line.itemName = item.itemNumber;
                line.itemCode = item.itemCode;
                line.reason = item.itemCode;
                line.ratio = DbCommon.getVanStockByItemNumber(context, item.itemNumber);
                line.status = item.numerator;
                line.comment = item.denominator;
                line.discountAmount = control.amount;
                line.sequence = control.assignmentType;
                line.type = itemTransactionType;
                line.level = itemTransactionType;
                line.note = control.code;
                line.description = control.description;
                line.uom = item.unitsOfMeasure;
                promoLines.add(line);
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Adds the free good the user took: a free order line of the item (quantity, no price) and its promotion
     * line (type of the plan, quantity) for the plan.
     */
    public void applyZaldaLix(int promotionType, int itemTransactionType, ProductGroupItem item, double quantity, PromotionPlan plan) {
        if (quantity <= 0)
            return;
        ArrayList<OrderLines.OrderLine> lines = salesLines(lastTransactionType);
        OrderLines.OrderLine free = new OrderLines().new OrderLine();
        free.setItemNumber(item.getItemNumber());
        free.setItemCode(item.getItemCode());
        free.setItemDescription(item.getItemDescription());
        free.setUnitsOfMeasure(item.unitsOfMeasure);
        free.setTransactionType(String.valueOf(itemTransactionType));
        free.setQuantity(quantity);
        free.setItemQuantity(quantity);
        // the quantity text in the item's base units, as InvoiceSalesV2.updateOrderQuantities gives a sale line
        free.setQtyText(String.valueOf(quantity * (AppUtils.parseDoubleSafe(item.getNumerator()) / AppUtils.parseDoubleSafe(item.getDenominator())) * item.baseUnits));
        free.setItemPrice(0);
        free.setPrice(0);
        free.setFreeGood(1);
        free.setIsFreeGood(1);
        free.setLineType(1); // the summaries' free line
        free.setStatusFlag(1);
        // the order summary reads every line's sequence as a number
        free.setSequenceNumber("0");
        free.setItemTypeCode(item.getItemTypeCode());
        if (lines != null)
            lines.add(free);

        // promotionType is the screen's free-goods kind (the assignment type); the promotion line takes the plan's type
        int planNumber = plan.getPlanNumber() != 0 ? plan.getPlanNumber() : plan.getPromotionPlanNumber();
        PlanControl control = loadControl(planNumber);
        OrderTransaction.OrderLine promo = newPromotionLine(itemTransactionType, planNumber,
                control != null ? control.typeCode : promotionType, control != null ? control.code : "");
        promo.setLineItemNumber(AppUtils.parseIntSafe(item.getItemNumber()));
        promo.setLineItemCode(item.getItemCode());
        promo.setLineQuantity(quantity);
        promo.setLineAltQuantity(quantity);
        promo.setLineAmount(item.price);
        promo.setLineUom(item.getItemCode());
        promotionTarget(lastTransactionType).add(promo);
        selectedGroups.add(item);
    }

    /** Number of the customer's plans whose qualification group the line's item reaches on its own. */
    public int getPromotionData(int transactionType, OrderLines.OrderLine item) {
        int count = 0;
        if (CustPromotionList.promotionPlans == null)
            return 0;
        double quantity = transactionType == 2 ? item.getSplitQty() : item.getQuantity();
        Cursor c = null;
        try {
            for (PromotionPlan plan : CustPromotionList.promotionPlans) {
                int planNumber = plan.getPlanNumber() != 0 ? plan.getPlanNumber() : plan.getPromotionPlanNumber();
                c = app.database.rawQuery("SELECT COALESCE(A.Quantity, 0) FROM RtProductGroup AS A INNER JOIN RtPromotionControl AS C "
                        + "ON A.GroupNumber = C.QualificationGroup WHERE C.PromotionPlanNumber = ? AND A.ItemNumber = ?",
                        new String[]{String.valueOf(planNumber), item.getItemNumber()});
                if (c != null && c.moveToFirst() && quantity >= c.getDouble(0))
                    count++;
                if (c != null)
                    c.close();
                c = null;
            }
        } catch (Exception e) {
            FileLogger.logException("getPromotionData", e, PromotionCalculator.class.getSimpleName());
        } finally {
            if (c != null)
                c.close();
        }
        return count;
    }

    /**
     * Puts a promotion line for the item into the order's (transaction type FlagHolder.defaultMode) or invoice's
     * promotion lines, in place of one the item already had for the same plan and line number.
     */
    public void insertPromoDetail(int transactionType, int lineNumber, int itemNumber, String indicator, double quantity,
                                  double amount, int promotionTypeCode, int planNumber, int quotaType, PromotionPlan plan,
                                  int changeIndicator) {
        ArrayList<OrderTransaction.OrderLine> target = promotionTarget(transactionType);
        Iterator<OrderTransaction.OrderLine> it = target.iterator();
        while (it.hasNext()) {
            OrderTransaction.OrderLine l = it.next();
            if (l.getLineItemNumber() == itemNumber && l.getLineFlag() == planNumber && l.getLineSeq() == lineNumber)
                it.remove();
        }
        OrderTransaction.OrderLine line = newPromotionLine(FlagHolder.defaultMode, planNumber, promotionTypeCode, indicator);
        line.setLineSeq(lineNumber);
        line.setLineItemNumber(itemNumber);
        line.setLineQuantity(quantity);
        line.setLineAmount(amount);
        line.setLineQuotaType(quotaType);
        line.setLineChangeIndicator((byte) changeIndicator);
        line.setLineText1(plan == null ? "" : AppUtils.nullToEmpty(plan.getDescription()));
        target.add(line);
    }

    /**
     * Takes back the promotions worked out for the order: the line amounts are cleared, the free goods the
     * promotions added are removed, and the promotion lists are emptied.
     */
    public void cancelPreviousPromotion() {
        try {
            resetLines(OrderTaking.orderLines);
            resetLines(ReturnsDamages.returnsItems);
            resetLines(InvoiceSales.mainOrderList);
            promoLines.clear();
            productGroups.clear();
            selectedGroups.clear();
            OrderTransaction.orderLines.clear();
            InvoiceWriter.promotionLines.clear();
        } catch (Exception e) {
            FileLogger.logException("cancelPreviousPromotion", e, PromotionCalculator.class.getSimpleName());
        }
    }

    private static void resetLines(ArrayList<OrderLines.OrderLine> lines) {
        if (lines == null)
            return;
        Iterator<OrderLines.OrderLine> it = lines.iterator();
        while (it.hasNext()) {
            OrderLines.OrderLine line = it.next();
            if (line.getStatusFlag() == 1) {
                it.remove();
                continue;
            }
            line.setGrossAmount(0);
            line.setDiscountAmount(0);
            line.setTaxAmount(0);
            line.setNetAmount(0);
            line.setPromotionDiscount(0);
            line.setPromotionQty(0);
        }
    }

    // ------------------------------------------------------------------ order-taking look-ups

    /** The customer's debit price of the item; the given price when it has none. */
    public static double calculatePrice(Context context, String itemNumber, double price) {
        double p = PromotionQueries.getItemPrice(context, AppUtils.parseIntSafe(itemNumber), 1);
        return p > 0 ? p : price;
    }

    /** The item's van stock. */
    public static double getClosingStock(Context context, String itemNumber) {
        return DbCommon.getVanStockByItemNumber(context, itemNumber);
    }

    /** The item's warehouse stock, as text. */
    public static String getStockQuantity(Context context, int itemNumber) {
        return DbCommon.getWarehouseStockByItem(context, itemNumber);
    }

    public static Cursor getSalesHistory(Context context, String itemNumber) {
        return DbCommon.getSalesHistory(context, itemNumber);
    }

    /** The product row of the item exchanged in the transaction (RtReturnExchange); no row when it was not. */
    public static Cursor getOtherItems(Context context, String itemNumber, int transactionKey) {
        XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
        return app.database.rawQuery("SELECT DISTINCT P.ItemNumber, P.ItemCode, P.ItemDescription, P.ItemDescriptionA, "
                + "P.ItemTypeCode, P.UnitsOfMeasure, P.Numerator, P.Denominator FROM RtProduct AS P "
                + "INNER JOIN RtReturnExchange AS R ON R.ItemNumber = P.ItemNumber "
                + "WHERE R.TransactionKey = ? AND R.ItemNumber = ?", new String[]{String.valueOf(transactionKey), itemNumber});
    }

    /**
     * Whether the quota promotion (by its code or plan number) still has quota left on the route
     * (RtRoutePromotionQuota; a quota of -1 is unlimited).
     */
    public static boolean isQuotaAvailable(Context context, String promotionCode) {
        Cursor c = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            c = app.database.rawQuery("SELECT COUNT(*) FROM RtRoutePromotionQuota AS Q INNER JOIN RtPromotionControl AS C "
                    + "ON C.PromotionPlanNumber = Q.PromotionPlanNumber WHERE (C.PromotionCode = ? OR C.PromotionPlanNumber = ?) "
                    + "AND (Q.PromotionQuota = -1 OR Q.PromotionQuota - COALESCE(Q.PromotionAchieved, 0) > 0)",
                    new String[]{promotionCode, String.valueOf(AppUtils.parseIntSafe(promotionCode))});
            return c != null && c.moveToFirst() && c.getLong(0) > 0;
        } catch (Exception e) {
            FileLogger.logException("isQuotaAvailable", e, PromotionCalculator.class.getSimpleName());
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public static boolean isPromotionQuotaAvailable(Context context, int planNumber, String quotaCode, double quota, double achieved) {
        return DbCommon.validRoutePromotionQuota(context, planNumber, quota, achieved, quotaCode);
    }

    /** Sends the location and customer promotion quota to the server (see DbCommon.resetPreviousLocationQuota). */
    public static Message updateLocationQuota(Context context, int customerId) {
        return DbCommon.resetPreviousLocationQuota(context, customerId);
    }

    /** Stores the photo's path in the column of the transaction's RtOrderComments row (the row is made if missing). */
    public static void savePhotoPath(Context context, int routeNumber, String outletCode, int transactionKey, String path, String column) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            ContentValues values = new ContentValues();
            values.put(column, path);
            String[] key = {String.valueOf(RouteControlDao.getRouteKey()), String.valueOf(VisitSession.getVisitKey()),
                    String.valueOf(transactionKey)};
            int rows = app.database.update(values, "RtOrderComments", "RouteKey = ? AND VisitKey = ? AND TransactionKey = ?", key);
            if (rows == 0) {
                values.put("RouteKey", RouteControlDao.getRouteKey());
                values.put("VisitKey", VisitSession.getVisitKey());
                values.put("TransactionKey", transactionKey);
                app.database.insert(values, "RtOrderComments", null);
            }
        } catch (Exception e) {
            FileLogger.logException("savePhotoPath " + outletCode + " " + routeNumber, e, PromotionCalculator.class.getSimpleName());
        }
    }
}
