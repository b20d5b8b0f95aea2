package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import app.core.model.OrderLines;
import app.data.OrderTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a route whose promotions come before the summary, the order's Next opens the customer's promotions;
 * the shipped COLA1 (1.00 off a case of P2001) met by the order takes 3.00 off its three cases in the order and
 * the summary; the shipped WATER5 (one free case for five of P2003) met by the order lets the seller take its free
 * case in FreeGoodAdjustment, which the order then holds free of charge.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPromotionTest {

    @Test
    public void aPromotionTheOrderMeetsGivesItsDiscountInTheOrderAndSummary() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')");
        OrderTakingTest.enter(order, "P2002", "1");
        OrderTakingTest.enter(order, "P2001", "3");

        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        Activity promotions = AppRun.next(order);
        assertEquals("CustPromotionList", promotions.getClass().getSimpleName());
        // the customer's plans for the order's promotion items: COLA1 (P2001) alone, WATER5 needs P2003
        assertEquals(1, CustPromotionList.promoList.size());
        assertEquals("COLA1", CustPromotionList.promoList.get(0).getPromotionCode());

        AppRun.clickToolbarItem(promotions, R.id.item_next);
        AppRun.idle(1500);
        assertTrue(promotions.isFinishing());
        // the order holds the plan's promotion line and P2001's discount of 1.00 a case
        assertEquals(1, OrderTransaction.orderLines.size());
        assertEquals(1, OrderTransaction.orderLines.get(0).getLineFlag());
        for (OrderLines.OrderLine line : OrderTaking.orderLines) {
            if (line.getQuantity() > 0)
                assertEquals(line.getItemCode(), line.getItemCode().equals("P2001") ? 1.0 : 0.0, line.getUnitDiscount(), 0.001);
        }

        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        OrderSummaryV2 summary = (OrderSummaryV2) AppRun.next(order);
        assertEquals(2, summary.orderLines.size());
        for (OrderSummaryV2.OrderLine line : summary.orderLines)
            assertEquals(line.getItemCode(), line.getItemCode().equals("P2001") ? "3" : "0", line.getPromoAmount());
        assertEquals(summary.getString(R.string.LblText_Discount) + "3",
                ((TextView) summary.findViewById(R.id.txtSchVal)).getText().toString());
        // the total takes the 3.00 off: (36.00 - 3.00 + 11.00) + the customer's 5% VAT
        assertEquals("46.2", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());

        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
        // the saved order keeps P2001's promotion of 1.00 a case and COLA1's promotion detail
        assertEquals("2001:3.0:1.0 2002:1.0:0.0", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ItemQuantity"
                + " || ':' || ItemTotalPromotion, ' ') FROM (SELECT * FROM RtCstTrnDetail ORDER BY ItemNumber)"));
        assertEquals("1:1:1.0:3.0", VisitRun.query("SELECT PromotionPlanNumber || ':' || PromotionTypeCode || ':' || PromotionAmount"
                + " || ':' || PromotionQuantity FROM RtPromoDetail"));
        assertEquals("44.0:46.2", VisitRun.query("SELECT TotalDebitSales || ':' || ROUND(BalanceDueAmount, 2) FROM RtCstTrnHeader"));
    }

    @Test
    public void aFreeGoodsPromotionTheOrderMeetsAddsItsFreeGoodToTheOrder() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')");
        OrderTakingTest.enter(order, "P2003", "5");
        OrderTakingTest.enter(order, "P2001", "3");
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        Activity promotions = AppRun.next(order);
        assertEquals(2, CustPromotionList.promoList.size());
        AppRun.clickToolbarItem(promotions, R.id.item_next);
        AppRun.idle(1500);

        // WATER5's free case is chosen among its assignment group's items: P2003, one case
        Activity freeGoods = AppRun.next(promotions);
        assertEquals("FreeGoodAdjustment", freeGoods.getClass().getSimpleName());
        assertEquals(freeGoods.getString(R.string.LblText_ZaldaLix) + ":1.0",
                ((TextView) freeGoods.findViewById(R.id.textViewFreeGood)).getText().toString());
        assertEquals("P2003", ((TextView) freeGoods.findViewById(R.id.tv1)).getText().toString());
        TextView quantity = freeGoods.findViewById(R.id.edtQty);
        quantity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        freeGoods.findViewById(R.id.btnKeyPad1).performClick();
        AppRun.clickToolbarItem(freeGoods, R.id.item_next);
        AppRun.idle(800);
        assertTrue(freeGoods.isFinishing());

        // the order holds the free case at no price and WATER5's free-goods promotion line, beside COLA1's
        OrderLines.OrderLine free = null;
        for (OrderLines.OrderLine line : OrderTaking.orderLines)
            if (line.getIsFreeGood() == 1) free = line;
        assertEquals("P2003", free.getItemCode());
        assertEquals(1.0, free.getQuantity(), 0);
        assertEquals(0.0, free.getItemPrice(), 0);
        assertEquals(2, OrderTransaction.orderLines.size());
        assertEquals(4, OrderTransaction.orderLines.get(1).getLineType());
        assertEquals("P2003", OrderTransaction.orderLines.get(1).getLineItemCode());

        shadowOf(promotions).receiveResult(AppRun.lastIntent, shadowOf(freeGoods).getResultCode(), null);
        AppRun.idle(800);
        shadowOf(order).receiveResult(new android.content.Intent(order, CustPromotionList.class), shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        // the summary counts the free case (3 + 5 + 1) and charges the ordered cases only, less COLA1's 3.00:
        // (36.00 - 3.00 + 24.00) + 5% tax
        OrderSummaryV2 summary = (OrderSummaryV2) AppRun.next(order);
        assertEquals("9.00", ((TextView) summary.findViewById(R.id.txtTotalQty)).getText().toString());
        assertEquals("59.85", ((TextView) summary.findViewById(R.id.txtTotalVal)).getText().toString());
        // the free case has a row of its own beside the five ordered
        assertEquals(3, summary.orderLines.size());
        assertEquals("P2003:1.0", summary.orderLines.get(2).getItemCode() + ":" + summary.orderLines.get(2).getQuantity());
    }

    /**
     * WATER5 repeats every 5 cases: customer 1003's P2003 x10 meets it twice, 2 free cases, valued at 1003's 4.50 a
     * case; the saved promotion details name their items (COLA1 on P2001 x2, 1.00 a case).
     */
    @Test
    public void aPlanMetTwiceGivesTwiceItsFreeGoodsAtTheCustomersPrice() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder(1003,
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')");
        OrderTakingTest.enter(order, "P2003", "10");
        OrderTakingTest.enter(order, "P2001", "2");
        Activity promotions = promotionsPassed(order);
        Activity freeGoods = AppRun.next(promotions);
        // 10 cases = the first 5 + one repeat of 5: 1 + 1 free cases
        assertEquals(freeGoods.getString(R.string.LblText_ZaldaLix) + ":2.0",
                ((TextView) freeGoods.findViewById(R.id.textViewFreeGood)).getText().toString());
        freeGoods.findViewById(R.id.edtQty).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        freeGoods.findViewById(R.id.btnKeyPad2).performClick();
        AppRun.clickToolbarItem(freeGoods, R.id.item_next);
        AppRun.idle(800);
        shadowOf(promotions).receiveResult(AppRun.lastIntent, shadowOf(freeGoods).getResultCode(), null);
        AppRun.idle(800);
        shadowOf(order).receiveResult(new android.content.Intent(order, CustPromotionList.class), shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        OrderSummaryV2 summary = (OrderSummaryV2) AppRun.next(order);
        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
        // item:plan:type:amount:quantity; COLA1 1.00 off each of P2001's 2 cases, WATER5's 2 free P2003 at 4.50
        assertEquals("2001:1:1:1.0:2.0 2003:2:4:4.5:2.0", VisitRun.query("SELECT group_concat(ItemNumber || ':' || PromotionPlanNumber"
                + " || ':' || PromotionTypeCode || ':' || PromotionAmount || ':' || PromotionQuantity, ' ') FROM"
                + " (SELECT * FROM RtPromoDetail ORDER BY ItemNumber)"));
    }

    /** COLA1, mapped to every customer but C10021, is still offered to customer C1002, whose code is only a part of it. */
    @Test
    public void aPromotionExcludingALongerCustomerCodeIsStillOffered() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')"
                + ";DELETE FROM RtCustomerPromotion WHERE PromotionPlanNumber = 1"
                + ";UPDATE RtCustomerPromotionMapping SET ExclusionCustomerCodes = 'C10021' WHERE PromotionPlanNumber = 1");
        OrderTakingTest.enter(order, "P2002", "1");
        OrderTakingTest.enter(order, "P2001", "3");
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        assertEquals("CustPromotionList", AppRun.next(order).getClass().getSimpleName());
        assertEquals(1, CustPromotionList.promoList.size()); // was 0: C1002 taken as excluded
        assertEquals("COLA1", CustPromotionList.promoList.get(0).getPromotionCode());
    }

    /** With parameter 108 the promotions lead to PromotionReview, which lists the order's promoted line. */
    @Test
    public void promotionReviewListsTheOrdersPromotedLines() throws Exception {
        OrderTakingV2 order = orderForThePromotionReview();
        Activity promotions = promotionsPassed(order);
        // 4 cases of P2003 just miss WATER5's 5: no free goods to choose
        assertTrue(promotions.isFinishing());
        assertEquals(0, app.data.PromotionCalculator.promoLines.size());
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        PromotionReview review = (PromotionReview) AppRun.next(order);
        assertEquals("Net Price", review.discountRadio.getText().toString());
        // P2001 alone, 1.00 off 1003's 11.40 a case (8.77%), 2 cases: 2.00 in all
        assertEquals(1, review.promoItems.size());
        PromotionReview.PromoItem row = review.promoItems.get(0);
        assertEquals("P2001", row.getItemCode());
        assertEquals("1.0:2.0:2.0", row.getAmount() + ":" + row.getPromoValue() + ":" + row.getTotal());
        assertEquals(8.77, row.getPercentage(), 0.005);
    }

    /** A percentage is weighed against 100, not against the price: 20% off 1003's 11.40 a case of P2001. */
    @Test
    public void promotionReviewTakesAPercentageAboveThePricesFigure() throws Exception {
        OrderTakingV2 order = orderForThePromotionReview();
        Activity promotions = promotionsPassed(order);
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        PromotionReview review = (PromotionReview) AppRun.next(order);
        shadowOf(review.promotionList).populateItems();
        review.promotionList.getChildAt(0).findViewById(R.id.tvPercentage)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        review.findViewById(R.id.btnKeyPad2).performClick();
        review.findViewById(R.id.btnKeyPad0).performClick();
        AppRun.idle(300);
        // 20% of 11.40 is 2.28 a case, 4.56 on the 2 cases
        PromotionReview.PromoItem row = review.promoItems.get(0);
        assertEquals(20.0, row.getPercentage(), 0.005);
        assertEquals(2.28, row.getAmount(), 0.005);
        assertEquals(4.56, row.getTotal(), 0.005);
    }

    @Test
    public void aPromotedLinesToolbarItemOpensItsPromotion() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder();
        android.support.v7.widget.Toolbar header = order.findViewById(R.id.toolbar_header);
        // P2003 is on WATER5: its row offers the promotions item, which opens the promotion's details
        tap(order, "P2002");
        assertTrue(!header.getMenu().findItem(R.id.item_promotions).isVisible());
        tap(order, "P2003");
        assertTrue(header.getMenu().findItem(R.id.item_promotions).isVisible());
        AppRun.clickToolbarItem(order, R.id.item_promotions);
        AppRun.idle(500);
        android.content.Intent details = shadowOf(order).getNextStartedActivity();
        assertEquals("PromotionDetailsMainV1", details.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("P2003", details.getStringExtra("PromoItemNumber"));
        assertEquals(4, details.getIntExtra("PromoTypeCode", 0));
        // the details show P2003's own plan, WATER5
        Activity shown = org.robolectric.Robolectric.buildActivity(PromotionDetailsMainV1.class, details).setup().get();
        String screen = AppRun.screen(shown);
        assertTrue(screen, screen.contains("Water: 5 + 1 free") && !screen.contains("Cola"));
    }

    /** Taps the product's row (selects it, its keypad opens). */
    private static void tap(OrderTakingV2 order, String itemCode) {
        android.widget.ExpandableListView list = order.findViewById(R.id.expandableList);
        for (int i = 0; i < order.itemList.size(); i++) {
            if (order.itemList.get(i).getItemCode().equals(itemCode)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                AppRun.idle(300);
                return;
            }
        }
    }

    /** 1002's P2003 promotions item shows WATER5's details with its Range, Qualification and Assignment rows. */
    @Test
    public void aPromotedLinesPromotionShowsItsTabs() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder();
        tap(order, "P2003");
        AppRun.clickToolbarItem(order, R.id.item_promotions);
        AppRun.idle(500);
        PromotionDetailsMainV1 details = (PromotionDetailsMainV1) AppRun.next(order);
        String shown = AppRun.screen(details);
        assertTrue(shown, shown.contains("Water: 5 + 1 free") && shown.contains("Free goods (Exclusive)"));
        assertEquals("Range: 5 CS 1 CS 9,999 | Qualification: P2003 Still Water 500ml x12 5 CS 102 | Assignment: P2003 Still Water 500ml x12 1 CS 103",
                PromotionInfoTest.tabs(details));
    }

    /** Customer 1003's order of 4 P2003 and 2 P2001, promotions on (PromotionMode 1) and reviewed (parameter 108). */
    static OrderTakingV2 orderForThePromotionReview() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder(1003,
                "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')"
                + ";INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (108, '1')");
        OrderTakingTest.enter(order, "P2003", "4");
        OrderTakingTest.enter(order, "P2001", "2");
        return order;
    }

    /** Next on the order, then Next on the customer's promotions it opens: that promotions screen. */
    static Activity promotionsPassed(OrderTakingV2 order) {
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        Activity promotions = AppRun.next(order);
        AppRun.clickToolbarItem(promotions, R.id.item_next);
        AppRun.idle(1500);
        return promotions;
    }
}
