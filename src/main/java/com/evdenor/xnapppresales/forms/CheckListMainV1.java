/*
 * Shows the checklist and field reminder pages in a ViewPager with a sliding tab strip, built from
 * a CheckListPagerAdapter. onCreate first runs loadTabs, which assigns each tab a static index and
 * counts the pages into startPage, then builds the adapter and uses selectSavedTab to move to the
 * first tab that has an index. nextType and prevType cycle listType and the title, but here they
 * load nothing. Horizontal and vertical flings are consumed without any action.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.adapter.CheckListPagerAdapter;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulca.R;

public class CheckListMainV1 extends XnappBaseFragmentActivity {


    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;

    // ------------ Class internal variables ------------
    public static int checkListTabIndex;
    public static int fieldReminderTabIndex;

    /**
     * After loadTabs this equals the number of tabs added, 2, and it is passed to the adapter.
     */
    public int startPage = 0;
    public TextView titleText;
    // 1 = stock location, 2 = assets, 3 = POS
    public int listType = 1;
    // --------------------------------------------------

    /**
     * Called when this activity is loaded for the first time
     * Sets up the checklist tabs
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // When AppUtils.checkActivityLoaded returns true, the activity closes before setting
            // its layout.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.checklist_main_layout_v1);

            configureToolbars (true, false, true, false, false, null, null, getString(R.string.TabPage_CheckList));

            titleText = (TextView) findViewById(R.id.tvTitle_checklist_type);
            titleText.setText(getString(R.string.LblText_Stock_Location));

            // Must run before the adapter is built, because the adapter reads startPage and
            // selectSavedTab reads the tab indexes.
            loadTabs();


            viewPager = (ViewPager) this.findViewById(R.id.pager_checklist);
            tabLayout = (SlidingTabLayout) this.findViewById(R.id.sliding_tabs_checklist);
            viewPager.setAdapter(new CheckListPagerAdapter(getSupportFragmentManager(), this, startPage));
            // Attached after setAdapter so the tab strip can read the adapter's pages.
            tabLayout.setViewPager(viewPager);
            selectSavedTab();
        } catch (Exception e) {
            // Setup failures are logged and swallowed.
            AppLogger.logException("onCreate", e, CheckListMainV1.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CheckListMain - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {
        try {
            final float xDistance = event2.getX() - event1.getX();
            final float yDistance = event1.getY() - event2.getY();

            //left - right swipe
            if (Math.abs(yDistance) < 250) {
                if ((Math.abs(velocityX) >= 200) && (Math.abs(xDistance) >= 120)) {
                    // Horizontal flings are consumed with no action.
                    return true;
                }
            }
            if (Math.abs(xDistance) < 250) {
                if ((Math.abs(velocityY) >= 200) && (Math.abs(yDistance) >= 120)) {
                    // Vertical flings are consumed in the same way.
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore mis-fling
            AppLogger.logException("onFling", e, CheckListMainV1.class.getSimpleName());
        }

        return false;
    }


    /**
     * Called when goes back to this activity
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    /**
     * Save items checked result and close
     */
    public void btnDone(View v) {
        // Saves only when getParent returns a CheckList; in every case the screen then closes.
        Activity act = getParent();
        if (act instanceof CheckList) {
            ((CheckList) act).saveCheckListResults();
        }
        this.finish();
    }

    public void nextType(View v) {
        // Same cycle as the tab-based screen (1 → 2 → 3 → 1), but only the title changes here.
        if (this.listType == 1) {
            this.listType = 2;
            titleText.setText(getString(R.string.MenuBtnText_Assets));
        } else if (this.listType == 2) {
            this.listType = 3;
            titleText.setText(getString(R.string.LblText_POS));
        } else {
            this.listType = 1;
            titleText.setText(getString(R.string.LblText_Stock_Location));
        }
    }

    public void prevType(View v) {
        // Reverse cycle 1 → 3 → 2 → 1; an unknown value resets to 1.
        if (this.listType == 1) {
            this.listType = 3;
            titleText.setText(getString(R.string.LblText_POS));
        } else if (this.listType == 3) {
            this.listType = 2;
            titleText.setText(getString(R.string.MenuBtnText_Assets));
        } else {
            this.listType = 1;
            titleText.setText(getString(R.string.LblText_Stock_Location));
        }
    }

    // --------------------------------------------- Class methods -------------------------------------------

    public final void loadTabs() {
        try {
            // Reset the tab indexes
            CheckListMainV1.checkListTabIndex = -1;
            CheckListMainV1.fieldReminderTabIndex = -1;

            // Init the starting page to zero
            startPage = 0;

            // Checklist tab
            startPage++;
            // Each tab's index is the count before it was added: the first increment makes
            // startPage 1, giving index 0, and the second makes it 2, giving index 1.
            CheckListMainV1.checkListTabIndex = startPage - 1;

            // Field reminder tab
            startPage++;
            CheckListMainV1.fieldReminderTabIndex = startPage - 1;

        } catch (Exception e) {
            AppLogger.logException("loadTabs", e, CheckListMainV1.class.getSimpleName());
        }
    }

    public final void selectSavedTab() {
        // Nothing is loaded intially
        if (CheckListMainV1.checkListTabIndex == -1) {
            if (CheckListMainV1.fieldReminderTabIndex == -1) {
                return;
            } else {
                viewPager.setCurrentItem(CheckListMainV1.fieldReminderTabIndex);
            }
        } else {
            viewPager.setCurrentItem(CheckListMainV1.checkListTabIndex);
        }
    }

    // ------------------------------------------ End of class methods ----------------------------------------/

}
