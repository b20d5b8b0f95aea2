/*
 * Shows the reports menu: loadMenuItems builds four entries in a fixed order, and setupMenuList
 * maps each clicked position to the activity it opens. The two must keep the same order, since the
 * click switch goes by position alone. onCreate runs setupEnvironment before building items and
 * list, and any failure in onCreate is logged and swallowed. Clicks arrive through
 * DebouncedItemClickListener's onSafeItemClick.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuAdapter;
import app.model.MenuItem3;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class ReportsMenu extends XnappBaseActivity {

    /**
     * The list index of each entry is the position that the click switch in setupMenuList reads.
     */
    public ArrayList<MenuItem3> menuItems;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (AppUtils.checkActivityLoaded(this)) {
                this.finish();
                return;
            }
            setContentView(R.layout.reports_menu);

            setupToolbars(false, false, true, false, false, null, null, "");

            // Sets the app and logger contexts before the menu is built; a failure here is only
            // logged, and onCreate goes on.
            setupEnvironment();
            loadMenuItems();
            setupMenuList();


            FileLogger.writeTaggedLog("ReportsMenu onCreate", getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            FileLogger.logException("ReportsMenu onCreate ", ex, AppConstants.logTag);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ReportsMenu - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    public final void setupEnvironment() {
        try {
            AppUtils.setAppContext(this);
            FileLogger.setContext(this);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, AppConstants.logTag);
        }
    }

    /**
     * Entries 0 to 3 are reports, daily report, outlet balance and sales achievement; adding or
     * moving one needs a matching case in setupMenuList.
     */
    public final void loadMenuItems() {
        try {
            menuItems = new ArrayList<MenuItem3>();

            MenuItem3 menuItem = new MenuItem3();
            menuItem.iconResId = R.drawable.menu_icon_review;
            menuItem.title = getString(R.string.MenuBtnText_ReportMenu);
            menuItems.add(menuItem);

            menuItem = new MenuItem3();
            menuItem.iconResId = R.drawable.menu_icon_inventory;
            menuItem.title = getString(R.string.MenuBtnText_DailyReport);
            menuItems.add(menuItem);

            menuItem = new MenuItem3();
            menuItem.iconResId = R.drawable.menu_icon_round;
            menuItem.title = getString(R.string.MenuBtnText_OutletBalance);
            menuItems.add(menuItem);

            menuItem = new MenuItem3();
            menuItem.iconResId = R.drawable.menu_icon_round;
            menuItem.title = getString(R.string.MenuBtnText_SalesAchievement);
            menuItems.add(menuItem);

        } catch (Exception ex) {
            FileLogger.logException("LoadMenuItems", ex, AppConstants.logTag);
        }
    }

    /**
     * Must run after loadMenuItems, because the adapter is given menuItems as it stands.
     */
    public final void setupMenuList() {
        ListView menuListView = (ListView) findViewById(R.id.lv_Menu);
        MenuAdapter menuAdapter = new MenuAdapter(this, menuItems);

        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new DebouncedItemClickListener() {

            @Override
            public void onSafeItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {

                // Positions follow loadMenuItems: 0 opens ReportsMainV1, 1 DailyReport, 2
                // OutletBalanceReport and 3 SalesAchievementReport. Any other position does
                // nothing.
                switch (itemPosition) {
                    case 0: {
                        // Inside the anonymous listener, this.getClass() names the listener's
                        // class, not ReportsMenu.
                        FileLogger.writeTaggedLog("ReportsMenu setloadReportsMenusList Case 0", this.getClass().getSimpleName(), 2, "NAV");
                        startActivity(new Intent(ReportsMenu.this, ReportsMainV1.class));

                        break;
                    }

                    case 1: {
                        FileLogger.writeTaggedLog("ReportsMenu setloadReportsMenusList Case 1", this.getClass().getSimpleName(), 2, "NAV");
                        startActivity(new Intent(ReportsMenu.this, DailyReport.class));
                        break;
                    }


                    case 2: {
                        FileLogger.writeTaggedLog("ReportsMenu setloadReportsMenusList Case 2", this.getClass().getSimpleName(), 2, "NAV");
                        startActivity(new Intent(ReportsMenu.this, OutletBalanceReport.class));
                        break;
                    }

                    case 3: {
                        FileLogger.writeTaggedLog("ReportsMenu setloadReportsMenusList Case 3", this.getClass().getSimpleName(), 2, "NAV");
                        startActivity(new Intent(ReportsMenu.this, SalesAchievementReport.class));
                        break;
                    }
                }

            }
        });
    }
}
