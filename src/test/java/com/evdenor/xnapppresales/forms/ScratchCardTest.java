package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.scratchcard.ScratchCardGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shipped NUTS2 plan (type 9, a scratch card for two cases of P2006, 48 pieces) met by the order of a customer that
 * takes scratch cards (1001) makes the summary offer the scratch card; the card played (ScratchCardGame, IScratchCard)
 * is recorded in RtScratchCard with the route, visit, customer and the transaction the order is saved under.
 */
@RunWith(RobolectricTestRunner.class)
public class ScratchCardTest {

    private static final String PROMOTIONS = "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PromotionMode', '1')";

    private OrderTakingV2 order;
    private Intent summaryIntent;

    /** The order of two cases of P2006 for the customer, through its promotions, at its summary. */
    private OrderSummaryV2 summary(int customerId) throws Exception {
        return summary(customerId, "2");
    }

    /** As {@link #summary(int)}, for the cases of P2006 given. */
    private OrderSummaryV2 summary(int customerId, String cases) throws Exception {
        order = OrderTakingTest.openOrder(customerId, PROMOTIONS);
        OrderTakingTest.enterInUnits(order, "P2006", "CS", cases);
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(800);
        Activity promotions = AppRun.next(order);
        AppRun.clickToolbarItem(promotions, R.id.item_next);
        AppRun.idle(1500);
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(promotions).getResultCode(), null);
        AppRun.idle(800);
        OrderSummaryV2 summary = (OrderSummaryV2) AppRun.next(order);
        summaryIntent = AppRun.lastIntent;
        return summary;
    }

    /** The summary's Next, confirmed. */
    private static void next(OrderSummaryV2 summary) {
        AppRun.clickToolbarItem(summary, R.id.item_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
    }

    /** The summary's result handed back to the order, which saves the order. */
    private void save(OrderSummaryV2 summary) {
        assertTrue(AppRun.screen(summary), summary.isFinishing());
        shadowOf(order).receiveResult(summaryIntent, shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);
    }

    @Test
    public void aPlayedScratchCardIsRecordedWithTheOrder() throws Exception {
        OrderSummaryV2 summary = summary(1001);

        // Next: the summary offers the scratch card before it finishes
        next(summary);
        Activity game = AppRun.next(summary);
        assertEquals(AppRun.screen(summary), "ScratchCardGame", game.getClass().getSimpleName());
        Intent gameIntent = AppRun.lastIntent;
        game.findViewById(R.id.btnStartSlot).performClick();
        AppRun.idle(4500); // the reels turn for four seconds, then a card is drawn
        Activity card = AppRun.next(game);
        assertEquals("IScratchCard", card.getClass().getSimpleName());
        card.findViewById(R.id.btnScratch).performClick();
        card.findViewById(R.id.btnScratchDone).performClick();
        shadowOf(game).receiveResult(AppRun.lastIntent, shadowOf(card).getResultCode(), null);
        AppRun.idle(300);
        shadowOf(summary).receiveResult(gameIntent, shadowOf(game).getResultCode(), null);
        AppRun.idle(800);
        String number = ScratchCardGame.selectedCard.getScratchCardNo();
        assertEquals(summary.getString(R.string.LblText_ScratchCardValue) + ScratchCardGame.selectedCard.getCardValue(),
                ((TextView) summary.findViewById(R.id.txtScratchCardValue)).getText().toString());

        // the second Next saves the order; the card played is kept with the order's route, visit and transaction
        next(summary);
        save(summary);
        assertEquals(number + ":2:1001", VisitRun.query("SELECT S.ScratchCardNo || ':' || S.CardStatus || ':' || S.CustomerID"
                + " FROM RtScratchCard AS S INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = S.RouteKey AND H.VisitKey = S.VisitKey"
                + " AND H.TransactionKey = S.TransactionKey AND H.CustomerID = 1001"));
        assertEquals("1", VisitRun.query("SELECT count(*) FROM RtScratchCard WHERE CardStatus = 1"));
    }

    @Test
    public void aCustomerThatTakesNoScratchCardsIsNotOfferedOne() throws Exception {
        // customer 1002 (ScratchCardApply 0) meets the same plan: Next saves the order at once
        OrderSummaryV2 summary = summary(1002);
        next(summary);
        assertEquals("no scratch card started", 0, summary.scratchCardState);
        save(summary);
        assertEquals("2006:48.0", VisitRun.query("SELECT ItemNumber || ':' || ItemQuantity FROM RtCstTrnDetail"));
        assertEquals("0", VisitRun.query("SELECT count(*) FROM RtScratchCard WHERE CardStatus = 2"));
    }

    @Test
    public void oneCaseBelowThePlansTwoCasesOffersNoCard() throws Exception {
        // 1001 takes cards, but 1 case (24 pieces) is short of NUTS2's 2 cases (48 pieces)
        OrderSummaryV2 summary = summary(1001, "1");
        next(summary);
        assertEquals("no scratch card started", 0, summary.scratchCardState);
        save(summary);
        assertEquals("2006:24.0", VisitRun.query("SELECT ItemNumber || ':' || ItemQuantity FROM RtCstTrnDetail"));
        assertEquals("0", VisitRun.query("SELECT count(*) FROM RtScratchCard WHERE CardStatus = 2"));
    }
}
