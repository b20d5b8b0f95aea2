package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 56: the customer's promotions are shown from its profile (CustomerProfile → PromotionInfo). */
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
        assertEquals(shown, 2, PromotionInfo.promotionItems.size()); // the cola discount and the water free good
        assertEquals(shown, "2", ((android.widget.TextView) promotions.findViewById(com.evdenor.xnappsales.ulca.R.id.ItemCount)).getText().toString());
    }
}
