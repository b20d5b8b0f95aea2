package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import app.data.AppDataGateway;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.robolectric.RuntimeEnvironment;

/** The steps of a customer visit the survey, merchandising, promotion and reprint tests share. */
final class VisitSteps {
    private VisitSteps() {
    }

    /** Logs in (route database in place) and opens the customer's profile from today's customer list, as a salesman does. */
    static Activity profile(int customerId) throws Exception {
        AppRun.startServer();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        // the visit menu's screen flow: one step digit per menu, "11111" lists every menu
        db.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CreditRouteCode', '11111')");
        db.close();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        Activity main = AppRun.mainMenu;
        main.startActivity(new Intent(main, CustomerSelection.class)); // the menus start the list without extras
        list = AppRun.next(main);
        return pick(customerId);
    }

    /** The customer list {@link #profile} opened, which a closed visit comes back to, and the profile last picked on it. */
    static Activity list, picked;

    /** Picks the customer on {@link #list} and returns its profile. */
    static Activity pick(int customerId) {
        ListView customers = list.findViewById(android.R.id.list);
        for (int i = 0; i < customers.getAdapter().getCount(); i++) {
            if (((app.model.CustomerDetails) customers.getAdapter().getItem(i)).getCustomerId() == customerId) {
                ReportsMainV1Test.tapRow(customers, i);
                picked = AppRun.next(list);
                assertEquals(AppRun.screen(picked), "CustomerProfile", picked.getClass().getSimpleName());
                return picked;
            }
        }
        throw new IllegalStateException("customer " + customerId + " is not on " + AppRun.screen(list));
    }

    /** The visit to {@code customerId}, opened from its profile's operation option. */
    static OperationMenu visitMenu(int customerId) throws Exception {
        return visitMenu(profile(customerId));
    }

    /** The visit opened from {@code profile}'s operation option. */
    static OperationMenu visitMenu(Activity profile) {
        shadowOf(profile).clickMenuItem(3);
        AppRun.idle(500);
        Activity visit = AppRun.next(profile);
        assertEquals(AppRun.screen(visit), "OperationMenu", visit.getClass().getSimpleName());
        return (OperationMenu) visit;
    }

    /** Runs {@code sql} on the route database through the app's own connection. */
    static Cursor query(String sql) {
        return ((com.evdenor.xnapppresales.common.XnappPreSalesMain) RuntimeEnvironment.getApplication()).database.rawQuery(sql, null);
    }

    /** Taps the visit menu's row for operation {@code id} (OperationMenu's cases: 5 survey, 7 print...). */
    static Activity operation(OperationMenu menu, int id) {
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).id == id) {
                ReportsMainV1Test.tapRow(menu.menuListView, i);
                return AppRun.next(menu);
            }
        }
        throw new IllegalStateException("no operation " + id + " on " + AppRun.screen(menu));
    }

    /** The visit's merchandising menu: the visit menu's survey/merchandise option in the route's merchandising mode. */
    static Activity merchandizeMenu(int customerId) throws Exception {
        Activity menu = operation(visitMenu(customerId), 5);
        assertEquals(AppRun.screen(menu), "MerchandizeMenu", menu.getClass().getSimpleName());
        return menu;
    }

    /** Taps the merchandising menu's row for {@code actionCode}. */
    static Activity open(Activity menu, int actionCode) {
        MerchandizeMenu merch = (MerchandizeMenu) menu;
        for (int i = 0; i < merch.menuItems.size(); i++) {
            if (merch.menuItems.get(i).actionCode == actionCode) {
                ReportsMainV1Test.tapRow(menu.findViewById(R.id.lv_MainMenu), i);
                return AppRun.next(menu);
            }
        }
        throw new IllegalStateException("no action " + actionCode + " on " + AppRun.screen(menu));
    }
}
