/*
 * Shows contract details as swipeable tabs: onCreate sizes the pager from loadTabs, links the tab
 * strip to the pager and then opens the starting page through selectInitialTab. The tab indexes
 * are static fields, so every instance of the activity shares them, and each loadTabs call resets
 * them. loadTabs must run before the adapter is built because the adapter takes tabCount.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import app.adapter.ContractsPagerAdapter;
import app.util.AppUtils;
import app.util.AppLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulca.R;

public class ContractsV1 extends XnappBaseFragmentActivity {

    /**
     * Index of the tab to open first, or -1 for none; being static, a later instance overwrites
     * it.
     */
    public static int selectedTab;

    public static int defaultTab;

    public int tabCount = 0;

    public ViewPager viewPager;
    public SlidingTabLayout slidingTabs;

    /**
     * Counts the tabs one at a time and records each tab's index as it is added, so after a run
     * tabCount is 2, selectedTab is 0 and defaultTab is 1.
     */
    public final void loadTabs() {
        try
        {
            selectedTab = -1;
            defaultTab = -1;
            tabCount = 0;

            int count = 0;
            count++;
            tabCount = count;
            selectedTab = count - 1;
            count++;
            tabCount = count;
            defaultTab = count - 1;
        }
        catch (Exception e)
        {
            AppLogger.logException("loadTabs", e, ContractsV1.class.getSimpleName());
        }
    }

    /**
     * Opens selectedTab and falls back to defaultTab when it is -1, so loadTabs' values of 0 and 1
     * open page 0.
     */
    public final void selectInitialTab() {
        if (selectedTab == -1 && defaultTab == -1) return;
        int tabToLoad = (selectedTab == -1) ? defaultTab : selectedTab;
        viewPager.setCurrentItem(tabToLoad);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            if (AppUtils.shouldCloseActivity((Context) this)) {
                finish();
                return;
            }

            setContentView(R.layout.contracts_details_layout_v1);

            configureToolbars(true, false, true, false,
                    false, null, null,
                    getString(R.string.MenuBtnText_Contracts_Detail));

            loadTabs();

            viewPager = (ViewPager)findViewById(R.id.pager_contracts);

            slidingTabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs_contracts);

            //Adapter
            viewPager.setAdapter(new ContractsPagerAdapter(getSupportFragmentManager(), this, tabCount));

            slidingTabs.setViewPager(viewPager);

            // Runs after setAdapter so that the pager already has pages to move to.
            selectInitialTab();
        }
        catch (Exception ex) {
            AppLogger.logException("onCreate", ex, ContractsV1.class.getSimpleName());
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        try {
            float diffX = event2.getX() - event1.getX();
            float diffY = event1.getY() - event2.getY();
            // A fling counts as horizontal when it drifts under 250 vertically while covering at
            // least 120 horizontally with a velocity of at least 200; the next branch is the same
            // test with the axes swapped. Either kind is reported as handled with no further
            // action.
            if (Math.abs(diffY) < 250 && Math.abs(velocityX) >= 200 && Math.abs(diffX) >= 120) {
                return true;
            }
            else if (Math.abs(diffX) < 250 && Math.abs(velocityY) >= 200 && Math.abs(diffY) >= 120) {
                return true;
            }

            return false;
        }
        catch (Exception ex)
        {
            AppLogger.logException("onFling", ex, ContractsV1.class.getSimpleName());
            return false;
        }
    }
}
