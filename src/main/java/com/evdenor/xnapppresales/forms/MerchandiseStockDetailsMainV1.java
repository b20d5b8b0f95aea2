/*
 * Hosts a two-tab pager for editing stock details of one category or one item, with a shared
 * keypad whose values go to the fragment on the visible tab. onCreate copies the launch extras
 * into static fields, runs a position lookup in the stock-check or replenish lists depending on
 * screen type, then computes the tab indices before it builds the pager adapter and selects the
 * first tab. The static fields are shared with other screens and keep their values after this
 * activity closes. btnDone saves category or item values through other screens' static methods,
 * returns RESULT_OK and finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.adapter.MerchandiseStockPagerAdapter;
import app.adapter.RowActionListener;
import app.reports.order.DetailsFragmentFactory;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypadFragment;
import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulca.R;

/**
 * keypadLayout and keypadContainer are only assigned in onCreate, so the keypad callbacks below
 * expect onCreate to have run and would throw NullPointerException on null views otherwise.
 */
public class MerchandiseStockDetailsMainV1 extends CustomKeypadFragment implements RowActionListener{

    // ID NUMBER FOR CATEGORY-ID OR ITEM-ID WHICH IS VISIBLE INITIALLY
    public static int idNumber;
    /**
     * Static, so it keeps the last launched value across instances; onCreate sets it from the
     * BRAND_OR_ITEM extra, defaulting to true, and it chooses the save path in btnDone and the
     * second tab in prepareTabs.
     */
    public static boolean brandOrItem = true; // CATEGORY TAB OR ITEM TAB
    public static int categoryType = 0; // CATEGORY TYPE FROM THE CALLING SCREEN
    /**
     * Defaults to 1 when the SCREEN_TYPE extra is missing; a value other than 1 or 2 skips the
     * position lookup in onCreate and the extra save step in btnDone.
     */
    public static int screenType; // SCREENTYPE -> 1 STOCK CHECK, 2 STOCK REPLENISH
    /**
     * A value of -1 means that tab is absent from the current layout; prepareTabs resets all three
     * to -1 before setting the ones in use.
     */
    public static int summaryTabIndex;
    public static int brandTabIndex;
    public static int itemTabIndex;

    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;

    // NUMBER OF TABS
    public int tabCount = 0;

    /**
     * Hidden by onLoad and shown again by onBack, independently of keypadContainer, which wraps
     * the whole keypad area.
     */
    public LinearLayout keypadLayout = null;
    // The keypad area (value field and keypad panel) that a summary field's touch opens.
    public View keypadContainer;

    @Override
    public void onLoad() {
        // btnKeyPadOk calls this before showKeypad, so the inner layout is hidden while its
        // container is shown.
        keypadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSelect(String value) {
        setKeypadText(value);
    }

    @Override
    public void onBack() {
        // bringToFront moves the layout to the end of its parent's child order so it draws above
        // its siblings.
        keypadLayout.setVisibility(View.VISIBLE);
        keypadLayout.bringToFront();
    }

    /**
     * For screen type 1, the category path also saves promo values and the item path also updates
     * expiry stock quantities. If any save throws, the exception is logged and the activity stays
     * open with no result set.
     */
    public void btnDone(View v)
    {
        try {
            if(brandOrItem) {
                MerchandiseStockDetails.saveCategoryValues();
                if(screenType == 1)
                    MerchandiseStockDetailsCmpPromo.saveValue();
            }
            else
            {
                MerchandiseStockDetails.saveItemValues();

                if(screenType == 1)
                    MerchandiseStockDetailsExpiry.updateStockQty();
            }

            // The caller receives only RESULT_OK; the returned Intent carries no extras.
            setResult(RESULT_OK, new Intent());
            finish();
        }
        catch (Exception ex)
        {
            FileLogger.logException("btnDone", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    @Override
    public void btnKeyPadOk(View v)
    {
        try
        {
            onLoad();
            showKeypad();
            // Clearing FLAG_FORCE_NOT_FULLSCREEN is needed because that flag would otherwise
            // override the FLAG_FULLSCREEN added above.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        catch (Exception ex)
        {
            FileLogger.logException("btnKeyPadOk", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    @Override
    public void onCancel() {
        // Hides the whole keypad area, including keypadLayout, whatever visibility that inner
        // layout has.
        keypadContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDone() {
        setAllowDecimal(false);
    }

    @Override
    public void onValueChanged(String value) {
        try {
            // GETTING FRAGMENT BASED ON SELECTED TAB INDEX AND PASSING THE VALUE TO THAT FRAGMENT
            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_stocks_details + ":" + viewPager.getCurrentItem());
            // A null result, meaning the page has not been created yet, drops the value. A page
            // that is not a DetailsFragmentFactory causes a ClassCastException, which is logged.
            if(page != null)
                ((DetailsFragmentFactory) page).setValue(value);
        }
        catch (Exception ex)
        {
            FileLogger.logException("setValue", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    /**
     * METHOD TO FIND THE LOCATION OF POSITION BASED ON ID NUMBER.
     */
    public final void findStockCheckPosition()
    {
        try
        {
            // Each row number is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException and is logged below; the loop stops at the first row that
            // equals idNumber.
            if(brandOrItem) {

                for(int i = 0; i < MerchandiseStockCheck.categoryStockList.size(); i++)
                {
                    if(idNumber == Integer.valueOf(MerchandiseStockCheck.categoryStockList.get(i).getCategoryNumber()))
                    {
                        break;
                    }
                }
            }
            else
            {
                for(int i = 0; i < MerchandiseStockCheck.itemStockList.size(); i++)
                {
                    if(idNumber == Integer.valueOf(MerchandiseStockCheck.itemStockList.get(i).getItemNumber()))
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("getStockCheckItemPosition", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    /**
     * METHOD TO LOAD TABS
     */
    public final void prepareTabs()
    {
        try
        {
            // Resetting first matters because these fields are static and would otherwise keep the
            // previous launch's indices.
            summaryTabIndex = -1;
            brandTabIndex = -1;
            itemTabIndex = -1;

            tabCount = 0;

            // Example: with brandOrItem true, tabCount becomes 2, summaryTabIndex 0, brandTabIndex
            // 1 and itemTabIndex -1; with false, itemTabIndex is 1 and brandTabIndex is -1.
            tabCount++;
            summaryTabIndex = 0;

            if (brandOrItem) {
                tabCount++;
                brandTabIndex = 1;
            } else {
                tabCount++;
                itemTabIndex = 1;
            }
        }
        catch(Exception ex)
        {
            FileLogger.logException("loadTabs", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    /**
     * METHOD TO FIND THE LOCATION OF POSITION BASED ON ID NUMBER.
     */
    public final void findReplenishPosition()
    {
        try
        {
            // Same matching as findStockCheckPosition, but against MerchandiseReplenish rows; it
            // runs when screenType is 2.
            if(brandOrItem) {

                for(int i = 0; i < MerchandiseReplenish.categoryStockRows.size(); i++)
                {
                    if(idNumber == Integer.valueOf(MerchandiseReplenish.categoryStockRows.get(i).getCategoryNumber()))
                    {
                        break;
                    }
                }
            }
            else
            {
                for(int i = 0; i < MerchandiseReplenish.itemStockRows.size(); i++)
                {
                    if(idNumber == Integer.valueOf(MerchandiseReplenish.itemStockRows.get(i).getItemNumber()))
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("replenishItemPosition", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    public final void selectInitialTab()
    {
        int index;

        // Picks the first existing tab in the order summary, brand, item; since prepareTabs sets
        // summaryTabIndex to 0, page 0 is selected, and if all three are -1 nothing changes.
        if(summaryTabIndex != -1)
        {
            index = summaryTabIndex;
        }
        else if (brandTabIndex != -1)
        {
            index = brandTabIndex;
        }
        else if (itemTabIndex != -1)
        {
            index = itemTabIndex;
        }
        else
            return;

        viewPager.setCurrentItem(index);
    }

    public void showKeypad()
    {
        keypadContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If AppUtils reports the activity as already loaded, it finishes before any layout is set
        // or extras are read.
        if(AppUtils.checkActivityLoaded(this))
        {
            finish();
            return;
        }

        setContentView(R.layout.merchandise_stockdetail_main_v1);

        configureToolbars(false, false, true, false, false, null, null, getString(R.string.TxtTitle_MerchandizeStockDetails));

        try {
            keypadLayout = (LinearLayout)findViewById(R.id.linKeypad);
            keypadContainer = findViewById(R.id.linKeypadContainer);
            // These extras must be read before the position lookup and prepareTabs, which depend
            // on brandOrItem, screenType and idNumber.
            brandOrItem = getIntent().getBooleanExtra("BRAND_OR_ITEM", true);
            categoryType = getIntent().getIntExtra("CATEGORY_TYPE", 0);
            screenType = getIntent().getIntExtra("SCREEN_TYPE", 1);
            idNumber = getIntent().getIntExtra("ID_NUMBER", 0);
            // Writes into another screen's static field; it defaults to 0 when the extra is
            // absent.
            MerchandiseStockDetailsMain.merchLocationId = getIntent().getIntExtra("MERCH_LOCATION_ID", 0);

            if(screenType == 1)
                findStockCheckPosition();
            else if(screenType == 2)
                findReplenishPosition();

            // This must run before the adapter is created, because tabCount is passed to the
            // adapter's constructor.
            prepareTabs();

            viewPager = (ViewPager)findViewById(R.id.pager_stocks_details);
            tabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs_stocks_details);

            MerchandiseStockPagerAdapter adapter = new MerchandiseStockPagerAdapter(getSupportFragmentManager(), MerchandiseStockDetailsMainV1.this, tabCount);
            viewPager.setAdapter(adapter);

            // The tab strip is attached only after the pager has its adapter, so it can read the
            // pages.
            tabLayout.setViewPager(viewPager);

            // SELECTION OF INITIAL TAB
            selectInitialTab();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, MerchandiseStockDetailsMainV1.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Clears this activity from AppUtils' tracking before the framework teardown in
        // super.onDestroy.
        AppUtils.clearDestroyedActivity(this, "MerchandiseStockDetailsMain - onDestroy");
        super.onDestroy();
    }
}
