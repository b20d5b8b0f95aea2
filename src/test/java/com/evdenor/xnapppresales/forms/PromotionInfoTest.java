package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer's promotions are shown from its profile (CustomerProfile → PromotionInfo). */
@RunWith(RobolectricTestRunner.class)
public class PromotionInfoTest {

    @Test
    public void theCustomersPromotionsAreShown() throws Exception {
        AppRun.installRouteDatabase();
        Activity profile = VisitSteps.profile(1001);
        shadowOf(profile).clickMenuItem(10); // customer promotions
        AppRun.idle(300);
        Activity promotions = AppRun.next(profile);
        assertEquals("PromotionInfo", promotions.getClass().getSimpleName());
        assertEquals(1001, AppRun.lastIntent.getIntExtra("CUSTOMERPROMOTION", 0));
        String shown = AppRun.screen(promotions);
        assertTrue(shown, shown.contains("Cola: 1.00 off a case"));
        assertEquals(shown, 3, PromotionInfo.promotionItems.size()); // the cola discount, the water free good and the peanuts scratch card
        assertEquals(shown, "3", ((android.widget.TextView) promotions.findViewById(com.evdenor.xnappsales.ulca.R.id.ItemCount)).getText().toString());
    }

    /** The Filter keeps the promotions of the picked condition type, COLA1's 'LP' as the server may send it. */
    @Test
    public void theFilterKeepsThePickedConditionType() throws Exception {
        PromotionInfo promotions = promotionsOf1001("UPDATE RtPromotionControl SET ConditionType = 'LP' WHERE PromotionCode = 'COLA1'"); // new input
        assertEquals("LP: COLA1 (1)", pick(promotions, "LP"));
        assertEquals("DT: (0)", pick(promotions, "DT"));
        assertEquals("ALL: COLA1 WATER5 NUTS2 (3)", pick(promotions, "ALL"));
    }

    /** The route data changed by {@code sql} as the server may send it, then 1001's profile > customer promotions. */
    static PromotionInfo promotionsOf1001(String... sql) throws Exception {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        for (String statement : sql) db.execSQL(statement);
        db.close();
        Activity profile = VisitSteps.profile(1001);
        shadowOf(profile).clickMenuItem(10); // customer promotions
        AppRun.idle(300);
        return (PromotionInfo) AppRun.next(profile);
    }

    /** Taps Filter, picks {@code entry} and hands the answer back, as Android does: the label, the listed codes, the count. */
    static String pick(PromotionInfo promotions, String entry) {
        android.view.ViewGroup bar = (android.view.ViewGroup) promotions.itemCountView.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the Filter button
        OrderTakingTest.pick(promotions, (android.app.ExpandableListActivity) AppRun.next(promotions), 0, entry);
        StringBuilder shown = new StringBuilder(promotions.filterLabelView.getText() + ":");
        android.widget.Adapter listed = promotions.listView.getAdapter();
        for (int i = 0; i < listed.getCount(); i++) shown.append(' ').append(((PromotionInfo.PromotionListAdapter) listed).items.get(i).getProductCode());
        return shown.append(" (").append(promotions.itemCountView.getText()).append(')').toString();
    }

    /** The Info menu's promo prices list the route's price promotions, amounts in the route's decimals. */
    @Test
    public void promoPricesListTheRoutesPromotions() throws Exception {
        AppRun.startServer();
        java.io.File db = AppRun.installRouteDatabase();
        android.database.sqlite.SQLiteDatabase routeDb = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0);
        routeDb.execSQL("UPDATE RtPromotionAssignment SET PromotionAmount = 0.75 WHERE PromotionPlanNumber = 1"); // new input
        routeDb.close();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        Activity main = AppRun.mainMenu;
        main.startActivity(new android.content.Intent(main, InfoMenu.class)); // the menu's Info item
        Activity info = AppRun.next(main);
        shadowOf((android.widget.ListView) info.findViewById(com.evdenor.xnappsales.ulca.R.id.lv_Menu)).performItemClick(2);
        AppRun.idle(300);
        Activity tpr = AppRun.next(info);
        AppRun.idle(1500); // the list loads in the background
        String shown = AppRun.screen(tpr);
        assertEquals(shown, "TPRInfo", tpr.getClass().getSimpleName());
        assertTrue(shown, shown.contains("P2001") && shown.contains("Cola: 1.00 off a case") && shown.contains("0.75") && shown.contains(": 1"));
    }

    /** WATER5 tapped on 1001's Promotion Info (route type 4) shows its details and its tabs' rows; its MinimumSKU 2 as the server may send it. */
    @Test
    public void aTappedPromotionShowsItsDetails() throws Exception {
        PromotionInfo promotions = promotionsOf1001(VisitRun.PRESALES, "UPDATE RtPromotionControl SET MinimumSKU = 2 WHERE PromotionCode = 'WATER5'"); // new input
        promotions.listView.getAdapter().getView(1, null, promotions.listView).findViewById(com.evdenor.xnappsales.ulca.R.id.lstRowPromotionMain).performClick(); // WATER5's row
        AppRun.idle(300);
        PromotionDetailsMainV1 details = (PromotionDetailsMainV1) AppRun.next(promotions);
        String shown = AppRun.screen(details);
        assertTrue(shown, shown.contains("Water: 5 + 1 free") && shown.contains("Free goods (Exclusive)"));
        assertEquals("FG:2", ((android.widget.TextView) details.findViewById(com.evdenor.xnappsales.ulca.R.id.tvConditionType)).getText() + ":" + ((android.widget.TextView) details.findViewById(com.evdenor.xnappsales.ulca.R.id.txt_MinSKUValue)).getText());
        assertEquals("Range: 5 CS 1 CS 9,999 | Qualification: P2003 Still Water 500ml x12 5 CS 102 | Assignment: P2003 Still Water 500ml x12 1 CS 103", tabs(details));
    }

    /** A long press on WATER5's 1,000-case slab (a second range, as the server may send it) opens the qualification for that slab: 5 cases per 5 scaled to 1,000. */
    @Test
    public void aLongPressOnAThousandCaseSlabShowsItsQualification() throws Exception {
        PromotionInfo promotions = promotionsOf1001("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, GroupNumber, RangeLow, RangeHigh, RepeatingRange, PromotionAmount, AssignmentType)"
                + " VALUES (2, 103, 1000, 9999, 0, 200, 2)"); // new input
        promotions.listView.getAdapter().getView(1, null, promotions.listView).findViewById(com.evdenor.xnappsales.ulca.R.id.lstRowPromotionMain).performClick(); // WATER5's row
        AppRun.idle(300);
        PromotionDetailsMainV1 details = (PromotionDetailsMainV1) AppRun.next(promotions);
        app.reports.order.PromotionMinMaxFragment ranges = (app.reports.order.PromotionMinMaxFragment) details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.evdenor.xnappsales.ulca.R.id.pager_promotion_details + ":0");
        assertEquals("1,000", ranges.qualificationLongClick.get(1).get("min"));
        android.widget.ListView range = ranges.getView().findViewById(com.evdenor.xnappsales.ulca.R.id.listView_promotionMain);
        range.getAdapter().getView(1, null, range).findViewById(com.evdenor.xnappsales.ulca.R.id.tv1).performLongClick(); // the 1,000 slab's minimum
        AppRun.idle(300);
        assertEquals(PromotionDetailsMainV1.qualificationTab, details.pager.getCurrentItem());
        app.reports.order.QualificationFragment qualification = (app.reports.order.QualificationFragment) details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.evdenor.xnappsales.ulca.R.id.pager_promotion_details + ":" + PromotionDetailsMainV1.qualificationTab);
        app.reports.order.QualificationFragment.ProductRow water = qualification.groups.get(0);
        assertEquals("P2003 1000 CS", water.code + " " + water.quantity + " " + water.unitOfMeasure); // 5 x 1000 / 5 (was the whole group's 5)
    }

    /** Each of the details' tabs selected in turn, with its rows: the ranges (min, promotion, max), the products (code, name, quantity, group). */
    static String tabs(PromotionDetailsMainV1 details) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < details.pager.getAdapter().getCount(); i++) {
            details.pager.setCurrentItem(i);
            AppRun.idle(200);
            Object tab = details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.evdenor.xnappsales.ulca.R.id.pager_promotion_details + ":" + i);
            shown.append(i == 0 ? "" : " | ").append(details.pager.getAdapter().getPageTitle(i)).append(':');
            if (tab instanceof app.reports.order.PromotionMinMaxFragment)
                for (java.util.Map<String, String> r : ((app.reports.order.PromotionMinMaxFragment) tab).qualificationLongClick)
                    shown.append(' ').append(r.get("min") + " " + r.get("uomMin") + " " + r.get("promo") + " " + r.get("uomPromo") + " " + r.get("max"));
            else
                for (app.reports.order.QualificationFragment.ProductRow r : ((app.reports.order.QualificationFragment) tab).groups)
                    shown.append(' ').append(r.code + " " + r.description + " " + r.quantity + " " + r.unitOfMeasure + " " + r.groupNumber);
        }
        return shown.toString();
    }

    /** WATER5's Range tab shows Repeat "Yes" (RepeatingRange 1: a free case again for every 5). */
    @Test
    public void water5sRangeRepeats() throws Exception {
        PromotionInfo promotions = promotionsOf1001();
        promotions.listView.getAdapter().getView(1, null, promotions.listView).findViewById(com.evdenor.xnappsales.ulca.R.id.lstRowPromotionMain).performClick(); // WATER5's row
        AppRun.idle(300);
        PromotionDetailsMainV1 details = (PromotionDetailsMainV1) AppRun.next(promotions);
        android.widget.ListView range = ((app.reports.order.PromotionMinMaxFragment) details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.evdenor.xnappsales.ulca.R.id.pager_promotion_details + ":0")).getView().findViewById(com.evdenor.xnappsales.ulca.R.id.listView_promotionMain);
        assertEquals("Yes", ((android.widget.TextView) range.getAdapter().getView(0, null, range).findViewById(com.evdenor.xnappsales.ulca.R.id.tv6)).getText().toString());
    }
}
