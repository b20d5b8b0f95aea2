/*
 * Shows the report screens as pages in a ViewPager with a SlidingTabLayout strip. Route control
 * details are loaded, then loadTabs gives each present tab a position from the route type and the
 * chat flag and counts them. The count builds the ReportsPagerAdapter before the strip is bound
 * and selectDefaultTab picks a page. That order is required, because the adapter and the default
 * selection both read what loadTabs set.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;

import app.adapter.ReportsPagerAdapter;
import app.data.RouteControl;
import app.data.RouteSettings;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulca.R;

public class ReportsMainV1 extends XnappBaseFragmentActivity {

    /**
     * Static positions shared by every instance and open to other classes; -1 means the tab is
     * absent. Each loadTabs call resets all five.
     */
    public static int orderTabIndex, invoiceTabIndex, collectionTabIndex, returnsTabIndex, extraTabIndex;

    public SlidingTabLayout tabLayout;
    public ViewPager pager;

    public boolean fromChat = false;
    public int tabCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            this.finish();
            return;
        }

        setContentView(R.layout.reports_main_layout_v1);

        configureToolbars(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Reports));

        Intent intent = getIntent();
        boolean callingFromRepair = intent.getBooleanExtra("CALLING_FROM_REPAIR", false);
        fromChat = intent.getBooleanExtra("CALLING_FROM_CHAT", false);

        // Opened from chat, the Mark Visit menu item is hidden. loadTabs also drops the collection
        // and returns tabs.
        if (fromChat) {
            MenuItem menuItem = headerToolbar.getMenu().findItem(R.id.Menu_MarkVisit);
            menuItem.setVisible(false);
        }

        //Init RC class
        RouteControl rc = new RouteControl(this);
        rc.loadRouteControlDetails(callingFromRepair);

        //Init tab items
        loadTabs();

        //Init tab view
        pager = (ViewPager) findViewById(R.id.pager_reports_details);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_reports_details);

        //Init tab pager
        pager.setAdapter(new ReportsPagerAdapter(getSupportFragmentManager(), this, tabCount, fromChat));
        //Init tab layout
        tabLayout.setViewPager(pager);

        selectDefaultTab();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ReportsMain - onDestroy");
        super.onDestroy();
    }

    /* back key closes the screen */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    public final void loadTabs() {
        try {
            orderTabIndex = -1;
            invoiceTabIndex = -1;
            collectionTabIndex = -1;
            returnsTabIndex = -1;
            extraTabIndex = -1;
            tabCount = 0;

            // Example: route 4, not from chat, extra flag 1 gives order 0, collection 1, returns
            // 2, extra 3 and tabCount 4. Route 1 from chat gives only invoice 0 and tabCount 1.
            if (RouteControl.getRouteType() == 4 || RouteControl.getRouteType() == 3) {
                orderTabIndex = tabCount++;
            } else {
                invoiceTabIndex = tabCount++;
            }

            if (!fromChat) {
                collectionTabIndex = tabCount++;
                returnsTabIndex = tabCount++;
            }

            if (RouteControl.getRouteType() == 4 && RouteSettings.getExtraTabFlag() == 1) {
                extraTabIndex = tabCount++;
            }

        } catch (Exception ex) {
            FileLogger.logException("loadTabs", ex, ReportsMainV1.class.getSimpleName());
        }
    }

    /**
     * loadTabs always gives position 0 to the order or invoice tab when it completes, so this
     * normally selects 0. The later branches only matter if loadTabs stopped early, and when
     * nothing is set the pager is left unchanged.
     */
    public final void selectDefaultTab() {
        int defaultTab = -1;

        //Choose available tab in order of Order taken -> Invoice -> Collection -> Returns -> Extra
        if (orderTabIndex != -1) defaultTab = orderTabIndex;
        else if (invoiceTabIndex != -1) defaultTab = invoiceTabIndex;
        else if (collectionTabIndex != -1) defaultTab = collectionTabIndex;
        else if (returnsTabIndex != -1) defaultTab = returnsTabIndex;
        else if (extraTabIndex != -1) defaultTab = extraTabIndex;


        if (defaultTab != -1) pager.setCurrentItem(defaultTab);
    }
}
