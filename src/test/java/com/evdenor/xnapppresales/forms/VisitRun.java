package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.robolectric.RuntimeEnvironment;

import app.data.AppDataGateway;

/** A customer visit as the app opens it: login, the customer list, the profile's Next, then the visit menu. */
final class VisitRun {
    private VisitRun() {
    }

    /** Logs in, opens today's customer list, picks the customer at {@code row} and presses Next on its profile. */
    static Activity openVisitMenu(int row) throws Exception {
        return openVisitMenu(row, null);
    }

    /** As {@link #openVisitMenu(int)}, after running {@code setupSql} (statements split on ';') on the route database. */
    static Activity openVisitMenu(int row, String setupSql) throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        // the visit menu's screen flow: one step digit per menu, "11111" lists all five, usable at once
        setupSql = "DELETE FROM RtAppSettings WHERE SettingName = 'CreditRouteCode';"
                + "INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CreditRouteCode', '11111');"
                + (setupSql == null ? "" : setupSql);
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            for (String sql : setupSql.split(";")) if (!sql.trim().isEmpty()) db.execSQL(sql);
            db.close();
        }
        Activity login = AppRun.launch();
        Activity main = AppRun.login(AppRun.mainMenu, login, "101", "1234");
        main.startActivity(new Intent(main, CustomerSelection.class)); // the menus start the list without extras
        Activity list = AppRun.next(main);
        ListView customers = list.findViewById(android.R.id.list);
        customers.performItemClick(customers.getAdapter().getView(row, null, customers), row, row);
        AppRun.idle(300);
        Activity profile = AppRun.next(list);
        if (profile instanceof OperationMenu) return profile; // the profile moved on by itself
        profile.findViewById(R.id.btnRightArrow).performClick();
        AppRun.idle(300);
        Activity next = AppRun.next(profile);
        if (next instanceof CustomerDashboard) { // the customer dashboard comes first; its Next hands back to the profile
            ((CustomerDashboard) next).onSwipeLeft();
            AppRun.idle(300);
            org.robolectric.Shadows.shadowOf(profile).receiveResult(AppRun.lastIntent,
                    org.robolectric.Shadows.shadowOf(next).getResultCode(), null);
            AppRun.idle(300);
            next = AppRun.next(profile);
        }
        return next;
    }

    /** A presales route (type 4): the visit menu takes orders instead of invoices. */
    static final String PRESALES = "UPDATE RtRouteControl SET RouteType = 4";

    /** Clicks the visit menu's entry whose title is {@code title}. */
    static void clickMenu(OperationMenu menu, String title) {
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (title.equals(menu.menuItems.get(i).title)) {
                menu.menuListView.performItemClick(null, i, i);
                AppRun.idle(300);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title + " in " + AppRun.screen(menu));
    }

    /** The first column of the first row of {@code sql} on the route database, or null. */
    static String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
