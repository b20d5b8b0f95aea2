/*
 * Hosts a ViewPager of media tabs with a SlidingTabLayout strip linked to it. initialize calls
 * loadTabs, which gives the three tabs the indices 0, 1 and 2 and sets tabCount to 3; it then
 * gives tabCount to a MediaPagerAdapter, links the strip to the pager and selects the first tab
 * whose index is not -1. The tab indices are static, so every instance shares them. Back closes
 * the activity.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import app.core.common.adapter.MediaPagerAdapter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulca.R;

public class MediaMain extends XnappBaseFragmentActivity  {
        //Tab count and tab indices; an index of -1 means the tab is not shown.
        public int tabCount = 0;
        /**
         * Static, so loadTabs in any instance resets them for all.
         */
        public static int firstTabIndex;
        public static int secondTabIndex;
        public static int thirdTabIndex;

        public ViewPager viewPager = null;
        public SlidingTabLayout tabLayout = null;

        /* (non-Javadoc)
         * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try{
                //Check if Activity is already loaded.
                if (AppUtils.checkActivityLoaded(this)) {
                    finish();
                    return;
                }

                setContentView(R.layout.mediamain);

                configureToolbars(false, false, true, false, false, null, null, getString(R.string.LblText_Media)); 

                //Initialize views.
                initialize();
            }
            catch(Exception e){
                FileLogger.logException("onCreate", e, MediaMain.class.getSimpleName());
            }
        }

        /* (non-Javadoc)
         * @see android.support.v4.app.FragmentActivity#onDestroy()
         */
        @Override
        public void onDestroy() {
            AppUtils.clearDestroyedActivity(this, "VideoList - onDestroy");
            super.onDestroy();
        }

        /**
         * Initializes the views.
         */
        public void initialize(){
            try{
                LinearLayout infoLayout;
                infoLayout = (LinearLayout) findViewById(R.id.linPromoViewPager);
                infoLayout = (LinearLayout) findViewById(R.id.linInfo);

                // Must run before the adapter is built, because tabCount sets the adapter's page
                // count.
                loadTabs();

                // Initializing the ViewPager
                viewPager = (ViewPager) findViewById(R.id.pager_promotion_details);

                // Initializing the TabLayout using library
                tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_promotion_details);

                // Assigning ViewPager View and setting the adapter
                viewPager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), this, tabCount));

                // Assiging the Sliding Tab Layout View
                tabLayout.setViewPager(viewPager);

                selectCurrentTab();
            }
            catch (Exception ex) {
                //Log error message.
                FileLogger.logException("initialize", ex,MediaMain.class.getSimpleName());
            }
        }

        /**
         * Load the tabs. 
         */
        public final void loadTabs() {
            // Processing TabLayout Members
            try{
                // Every index starts at -1 (not shown) before each shown tab takes the next
                // position.
                firstTabIndex = -1;
                secondTabIndex = -1;
                thirdTabIndex = -1;
                tabCount = 0;

                // Post-increment: with tabCount 0, firstTabIndex becomes 0 and tabCount becomes 1,
                // and the same step repeats for the next two tabs.
                firstTabIndex = tabCount++;
                secondTabIndex = tabCount++;
                thirdTabIndex = tabCount++;
        }
        catch(Exception ex){
            FileLogger.logException("loadTabs", ex,MediaMain.class.getSimpleName());
        }
    }

        /**
        * Select the first available tab.
        */
        public final void selectCurrentTab() {
            // As loadTabs sets them, firstTabIndex is 0, so the first branch is taken; the later
            // branches apply only when earlier tabs are -1.
            if (firstTabIndex != -1) {
                //Show first tab
                viewPager.setCurrentItem(firstTabIndex);
            }
            else if (secondTabIndex != -1) {
                //Show second tab.
                viewPager.setCurrentItem(secondTabIndex);
            }
            else if (thirdTabIndex != -1) {
                //Show third tab.
                viewPager.setCurrentItem(thirdTabIndex);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Requiring repeat count 0 means a held key closes the activity once; any other key
            // returns false, unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();

                return true;
            }
            return false;
        }
}
