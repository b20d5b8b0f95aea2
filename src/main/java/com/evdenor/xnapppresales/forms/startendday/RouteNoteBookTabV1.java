/*
 * Fragment-based form of the route notebook: a ViewPager with a sliding tab strip, whose pages
 * come from RouteNoteBookPagerAdapter with tabCount as the page count. initTabIndices must run
 * before the adapter is created, because it sets the static tab indices and tabCount.
 * selectInitialTab then moves the pager to the first index that is set. The back key closes the
 * screen.
 */
package com.evdenor.xnapppresales.forms.startendday;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.adapter.RouteNoteBookPagerAdapter;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulca.R;

/**
 * This extends XnappBaseFragmentActivity and uses SlidingTabs
 * View approach.
 */
public class RouteNoteBookTabV1 extends XnappBaseFragmentActivity {

    public ViewPager pager;
    public int tabCount=0;
    public SlidingTabLayout slidingTabs;

    /**
     * Static, so these hold the indices from the most recently initialised instance.
     */
    public static int firstTabIndex;
    public static int secondTabIndex;
    public static int thirdTabIndex;
    public static int fourthTabIndex;
    public static int fifthTabIndex;

    public final void initTabIndices() {

        try {
            // Every index is reset to -1 first, meaning unused, and then each is given the next
            // position. Traced: first 0, second 1, third 2, fourth 3, fifth 4, leaving tabCount at
            // 5.
            firstTabIndex = -1;
            secondTabIndex = -1;
            thirdTabIndex = -1;
            fourthTabIndex = -1;
            fifthTabIndex = -1;
            tabCount = 0;

            int index = tabCount;

            firstTabIndex = index;
            tabCount = ++index;

            secondTabIndex = index;
            tabCount = ++index;

            thirdTabIndex = index;
            tabCount = ++index;

            fourthTabIndex = index;
            tabCount = ++index;

            fifthTabIndex = index;
            tabCount = ++index;
        }
        catch(Exception ex){
            FileLogger.logException("loadTabs", ex, RouteNoteBookTabV1.class.getSimpleName());
        }
    }

    public final void selectInitialTab() {
        // After initTabIndices, firstTabIndex is 0, so the pager opens on the first page. If no
        // index is set, pos stays -1 and the pager is left where it is.
        int pos = -1;

        if(firstTabIndex!=-1)
            pos = firstTabIndex;
        else if(secondTabIndex!=-1)
            pos = secondTabIndex;
        else if(thirdTabIndex!=-1)
            pos = thirdTabIndex;
        else if(fourthTabIndex!=-1)
            pos = fourthTabIndex;
        else if(fifthTabIndex!=-1)
            pos = fifthTabIndex;

        if(pos != -1)
            pager.setCurrentItem(pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_note_book_tab_v1);
        this.configureToolbars(false,false,true,false,false,null,null,getString(R.string.TitleText_RouteNoteBook));

        initTabIndices();

        pager = (ViewPager)findViewById(R.id.pager_route_note);
        slidingTabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs_route_note);

        // The adapter is sized from tabCount, which is why initTabIndices runs earlier in
        // onCreate.
        pager.setAdapter(new RouteNoteBookPagerAdapter(getSupportFragmentManager(),this, tabCount));
        slidingTabs.setViewPager(pager);
        // Runs after the adapter and tab strip are attached, so the pager has pages to move to.
        selectInitialTab();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {

            float diffX,diffY;
            diffX = e2.getX() - e1.getX();
            diffY = e1.getY() - e2.getY();

            // Uses the same limits as the other notebook screen. Here both horizontal and vertical
            // flings are only consumed, and neither closes the screen.
            if((Math.abs(diffY) < 250) && (Math.abs(velocityX) >= 200) && (Math.abs(diffX) >= 120))
            {
                return true;
            }
            else if((Math.abs(diffX) < 250) && (Math.abs(velocityY) >= 200) && (Math.abs(diffY) >= 120))
            {
                return true;
            }
        }
        catch(Exception ex)
        {
            FileLogger.logException("onFling",ex, RouteNoteBookTabV1.class.getSimpleName());
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen only on the first press. Other keys return false without calling
        // super.
        if (((keyCode == KeyEvent.KEYCODE_BACK)) && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return false;
    }
}
