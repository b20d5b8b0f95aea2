/*
 * Hosts the detail screen for one selected category or item as two tabs, and saves their edits
 * when the screen closes. onCreate reads the intent extras and finds the row index of ID_NUMBER in
 * the stock-check or replenish lists. It publishes that index and merchLocationId in static
 * fields, which the tab activities read in their own initialise. The first tab is always
 * MerchandiseStockDetails; the second is the cmp promo tab for a category or the expiry tab for an
 * item. btnDone, reached by the button or a right-to-left swipe, calls the tabs' static save
 * methods and returns RESULT_OK, while a left-to-right swipe returns RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

public class MerchandiseStockDetailsMain extends TabActivity implements GestureDetector.OnGestureListener {

    public GestureDetector gestureDetector;
    public int categoryType, screenType, idNumber;
    /**
     * Static so that the tab activities can read them; onCreate sets them before loadTabs starts
     * the tabs.
     */
    public static int itemPosition, merchLocationId;
    /**
     * true selects a category row, false selects an item row.
     */
    public boolean brandOrItem = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        // Every touch reaches the views first and then the detector, so swipes are seen even over
        // the tab contents; the returned value reports only whether the detector consumed the
        // event.
        return gestureDetector.onTouchEvent(ev);
    }

    // <editor-fold defaultstate="collapsed" desc="OverRideSection">
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before the early return, so the touch handlers never find it null, even on an
        // instance that is finishing.
        gestureDetector = new GestureDetector(this);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.merchandise_stockdetail_main);
        try {
            brandOrItem = getIntent().getBooleanExtra("BRAND_OR_ITEM",
                    true);
            categoryType = getIntent().getIntExtra("CATEGORY_TYPE", 0);
            // 1 = stock check, 2 = replenishment
            screenType = getIntent().getIntExtra("SCREEN_TYPE",
                    1);
            idNumber = getIntent().getIntExtra("ID_NUMBER", 0);
            merchLocationId = getIntent().getIntExtra("MERCH_LOCATION_ID", 0);
            // Reset so that an index left by an earlier screen is not reused; it stays -1 when no
            // row matches.
            itemPosition = -1;
            // The search must run before the title lookup and loadTabs, which both index the lists
            // with itemPosition. With no match, get(-1) throws, the exception is logged, and the
            // tabs are not added.
            if (screenType == 1) {
                findStockCheckPosition();
            } else if (screenType == 2) {
                findReplenishPosition();
            }
            ((TextView) findViewById(R.id.textView1))
                    .setText(screenType == 2
                            ? (brandOrItem ? MerchandiseReplenish.categoryStockRows.get(itemPosition).getCategoryDescription()
                            : MerchandiseReplenish.itemStockRows.get(itemPosition).getItemDescription())
                            : (brandOrItem ? MerchandiseStockCheck.categoryStockList.get(itemPosition).getCategoryDescription()
                            : MerchandiseStockCheck.itemStockList.get(itemPosition).getItemDescription()));
            loadTabs();
            // The title bar was removed before setContentView, as requestWindowFeature requires;
            // fullscreen is applied afterwards.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, MerchandiseStockDetailsMain.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "MerchandiseStockDetailsMain - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            boolean result = false;
            // Values are in pixels and pixels per second. A horizontal swipe needs at least 120 px
            // of horizontal travel, at least 200 px/s of horizontal speed and less than 250 px of
            // vertical drift; a 150 px leftward drag at 400 px/s with 30 px of drift saves.
            float swipeMinDistance = 120;
            float swipeThresholdVelocity = 200;
            float swipeMaxOffPath = 250;
            float diffAbs = Math.abs(e1.getY() - e2.getY());
            float diff = e1.getY() - e2.getY();

            if (diffAbs < swipeMaxOffPath && Math.abs(velocityX) >= swipeThresholdVelocity
                    && Math.abs(e2.getX() - e1.getX()) >= swipeMinDistance) {
                // Left to right cancels, right to left saves
                if (e2.getX() - e1.getX() > 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else
                    btnDone(null);
                result = true;
            } else if (Math.abs(e1.getX() - e2.getX()) < swipeMaxOffPath
                    && Math.abs(velocityY) >= swipeThresholdVelocity && Math.abs(diff) >= swipeMinDistance) {

                // A vertical swipe is reported as consumed but triggers no action.
                result = true;
            }
            return result;
        } catch (Exception ex) {
            AppLogger.logException("onFling", ex, MerchandiseStockDetailsMain.class.getSimpleName());
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always claims the event, so the later events of the gesture keep arriving.
        gestureDetector.onTouchEvent(event);
        return true;
    }
    // </editor-fold>

    public final void findStockCheckPosition() {
        // Compares idNumber with each category number on a category screen, or each item number on
        // an item screen, and keeps the first match. A non-numeric number throws, which is logged
        // and ends the search.
        try {
            if (brandOrItem) {
                for (int i = 0; i < MerchandiseStockCheck.categoryStockList.size(); i++) {

                    if (idNumber == Integer.valueOf(MerchandiseStockCheck.categoryStockList.get(i).getCategoryNumber())) {
                        itemPosition = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < MerchandiseStockCheck.itemStockList.size(); i++) {
                    if (idNumber == Integer.valueOf(MerchandiseStockCheck.itemStockList.get(i).getItemNumber())) {
                        itemPosition = i;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getStockCheckItemPosition", ex, MerchandiseStockDetailsMain.class.getSimpleName());
        }
    }

    public final void findReplenishPosition() {
        // Runs the same search over the replenish lists.
        try {
            if (brandOrItem) {
                for (int i = 0; i < MerchandiseReplenish.categoryStockRows.size(); i++) {

                    if (idNumber == Integer.valueOf(MerchandiseReplenish.categoryStockRows.get(i).getCategoryNumber())) {
                        itemPosition = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < MerchandiseReplenish.itemStockRows.size(); i++) {
                    if (idNumber == Integer.valueOf(MerchandiseReplenish.itemStockRows.get(i).getItemNumber())) {
                        itemPosition = i;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("replenishItemPosition", ex, MerchandiseStockDetailsMain.class.getSimpleName());
        }
    }

    public final void loadTabs() {
        try {
            Resources res = getResources();
            TabHost tabHost = getTabHost();
            TabHost.TabSpec spec;
            Intent intent;
            // Only the first tab receives extras; the second tab reads the static itemPosition and
            // merchLocationId instead.
            intent = new Intent().setClass(this, MerchandiseStockDetails.class);
            intent.putExtra("CATEGORY_TYPE", categoryType);
            intent.putExtra("SCREEN_TYPE", screenType);
            intent.putExtra("BRAND_OR_ITEM", brandOrItem);
            intent.putExtra("ID_NUMBER", idNumber);
            spec = tabHost.newTabSpec(getString(R.string.TitleText_Details))
                    .setIndicator(getString(R.string.TitleText_Details), res.getDrawable(R.drawable.tab_icon_more_details))
                    .setContent(intent);
            tabHost.addTab(spec);
            if (brandOrItem) {
                intent = new Intent().setClass(this, MerchandiseStockDetailsCmpPromo.class);
                spec = tabHost
                        .newTabSpec("Cmp Promo")
                        .setIndicator("Cmp Promo", res.getDrawable(R.drawable.tab_icon_promotion))
                        .setContent(intent);
            } else {
                intent = new Intent().setClass(this, MerchandiseStockDetailsExpiry.class);
                spec = tabHost.newTabSpec("Expiry").setIndicator("Expiry", res.getDrawable(R.drawable.tab_icon_expiry))
                        .setContent(intent);
            }
            tabHost.addTab(spec);
            // The screen opens on the details tab.
            tabHost.setCurrentTab(0);
        } catch (Exception ex) {
            AppLogger.logException("loadTabs", ex, MerchandiseStockDetailsMain.class.getSimpleName());
        }

    }

    public void btnDone(View view) {
        try {
            // The save calls are static because each tab is a separate activity instance. The
            // promo and expiry saves run only when screenType is 1, since those tabs are read-only
            // in replenish mode.
            if (brandOrItem) {
                MerchandiseStockDetails.saveCategoryValues();
                if (screenType == 1)
                    MerchandiseStockDetailsCmpPromo.saveValue();
            } else {
                MerchandiseStockDetails.saveItemValues();
                if (screenType == 1)
                    MerchandiseStockDetailsExpiry.updateStockQty();
            }

            // An empty intent is passed, so the caller receives RESULT_OK with non-null data.
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (Exception ex) {
            AppLogger.logException("btnDone", ex, MerchandiseStockDetailsMain.class.getSimpleName());
        }
    }
}
