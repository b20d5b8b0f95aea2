package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's order history lists the customer's earlier orders; a pick opens the order's summary. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryListTest {

    @Test
    public void theCustomersEarlierOrdersAreListedAndSummarised() throws Exception {
        OrderHistoryList history = cornerGroceryOrderHistory();
        assertEquals(2, history.orders.size()); // orders 8801 and 8802 of the last two weeks

        shadowOf(history.listView).performItemClick(0);
        AppRun.idle(300);
        Activity summary = AppRun.next(history);
        assertEquals("OrderHistorySummary", summary.getClass().getSimpleName());
        String shown = AppRun.screen(summary);
        assertTrue(shown, shown.contains("880"));
    }

    /** The V1 profile (second selection mode) of a customer with extra info opens with its menu and its order history item. */
    @Test
    public void theV1ProfileListsTheOrderHistory() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelectionV2.class));
        Activity list = AppRun.next(main);
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0); // Corner Grocery, with an RtCustomerInfo row
        AppRun.idle(300);
        Activity profile = AppRun.next(list);
        assertEquals("CustomerProfileV1", profile.getClass().getSimpleName());
        assertTrue(AppRun.screen(profile), AppRun.clickToolbarItem(profile, 15)); // the toolbar menu's Order history
        AppRun.idle(300);
        OrderHistoryList history = (OrderHistoryList) AppRun.next(profile);
        assertEquals(2, history.orders.size());
    }

    /** The status filter left with back, with no status picked, keeps the list as it was. */
    @Test
    public void theStatusFilterLeftWithBackKeepsTheList() throws Exception {
        OrderHistoryList history = cornerGroceryOrderHistory();

        assertTrue(AppRun.screen(history), AppRun.clickToolbarItem(history, com.evdenor.xnappsales.ulca.R.id.item_filter));
        Activity filter = AppRun.next(history);
        assertEquals("FilterOrderHistory", filter.getClass().getSimpleName());
        filter.onBackPressed();
        shadowOf(history).receiveResult(AppRun.lastIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.idle(300);
        assertEquals(2, history.listView.getAdapter().getCount());
    }

    /** Logged in on the shipped route: Corner Grocery's profile, then its Order history item. */
    static OrderHistoryList cornerGroceryOrderHistory() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity profile = MediaMainTest.cornerGroceryProfile();
        profile.startActivity(new Intent(profile, OrderHistoryList.class)); // the profile's Order history item
        return (OrderHistoryList) AppRun.next(profile);
    }
}
