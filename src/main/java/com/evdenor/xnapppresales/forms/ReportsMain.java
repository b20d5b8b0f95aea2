/*
 * Hosts the report screens as tabs, each backed by an activity started with an Intent that carries
 * CALLING_FROM_REPAIR. Route control details are loaded first because the route type decides the
 * first tab: the order report for type 4, the invoice report otherwise. Collection and returns
 * tabs follow, and tab 0 is selected. Every touch event also goes to a GestureDetector, so a
 * rightward horizontal fling closes the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import app.data.RouteControl;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.invoice.ReportsInvoice;
import com.evdenor.xnappsales.ulca.R;

import java.util.Timer;
import java.util.TimerTask;

public class ReportsMain extends TabActivity implements GestureDetector.OnGestureListener {
    public GestureDetector gestureDetector;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppUtils.checkActivityLoaded(this)) {
            this.finish();
            return;
        }

        setContentView(R.layout.reports_main_layout);

        Resources respurces = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost(); // The activity TabHost
        Intent intent;
        boolean callingFromRepair = this.getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        //Init RC class
        RouteControl rc = new RouteControl(this);
        // Must run before getRouteType is read below, since the route type picks the first tab.
        rc.loadRouteControlDetails(callingFromRepair);
        // Route type 4 gives an order tab; any other type gives an invoice tab. Either way it sits
        // at index 0, ahead of the collection and returns tabs.
        if (RouteControl.getRouteType() == 4) {
            // Create an Intent to launch an Activity for the tab
            intent = new Intent().setClass(this, ReportsOrder.class);
            intent.putExtra("CALLING_FROM_REPAIR", callingFromRepair);
            tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_OrderTaken)).setIndicator(getString(R.string.LblText_OrderTaken),
                            respurces.getDrawable(R.drawable.tab_icon_order))
                            .setContent(intent)
            );
        } else {
            // Create an Intent to launch an Activity for the tab
            intent = new Intent().setClass(this, ReportsInvoice.class);
            intent.putExtra("CALLING_FROM_REPAIR", callingFromRepair);
            tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_InvoiceTaken)).setIndicator(getString(R.string.LblText_InvoiceTaken),
                            respurces.getDrawable(R.drawable.tab_icon_invoice))
                            .setContent(intent)
            );
        }
        // Create an Intent to launch an Activity for the tab
        intent = new Intent().setClass(this, ReportsCollection.class);
        intent.putExtra("CALLING_FROM_REPAIR", callingFromRepair);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_CollectionShort)).setIndicator(getString(R.string.LblText_CollectionShort),
                        respurces.getDrawable(R.drawable.tab_icon_collections))
                        .setContent(intent)
        );

        // Create an Intent to launch an Activity for the tab
        intent = new Intent().setClass(this, ReportsReturns.class);
        intent.putExtra("CALLING_FROM_REPAIR", callingFromRepair);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_Return)).setIndicator(getString(R.string.LblText_Return), respurces
                        .getDrawable(R.drawable.tab_icon_returns))
                        .setContent(intent)
        );

        // Index 0 is the order or invoice tab added first.
        tabHost.setCurrentTab(0);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Gesture detection
        gestureDetector = new GestureDetector(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ReportsMain - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /* back key closes the screen */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of back closes the screen; key repeats from a held key are ignored.
        // Other keys return false without calling the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The superclass dispatches first, so tabs and child views still get every event. The
        // detector then sees the same event, and its result, not the superclass result, is
        // returned.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            // deltaX is positive when the finger moved right. deltaY is positive when it moved up.
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e1.getY() - e2.getY();

            // A horizontal fling needs vertical drift under 250 px, horizontal speed of at least
            // 200 px/s and at least 120 px of travel. Example: x moves from 100 to 300 with 40 px
            // of drift at 800 px/s, so deltaX is 200 and the screen finishes. The same fling
            // leftwards is consumed but leaves the screen open. A vertical fling is consumed with
            // no action.
            if (Math.abs(deltaY) < 250 && Math.abs(velocityX) >= 200 && Math.abs(deltaX) >= 120) {
                if (deltaX > 0) {
                    this.finish();      //Forward back navigation
                }
                return true;
            } else if (Math.abs(deltaX) < 250 && Math.abs(velocityY) >= 200 && Math.abs(deltaY) >= 120) {
                return true;
            }

        } catch (Exception ex) {
            FileLogger.logException("onFling", ex, ReportsMain.class.getSimpleName());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself also feed the detector, and they are always
        // reported as handled.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Same status bar toggle as in ReportsCollection: show the bar, then return to full screen
     * after the timeout through the main thread.
     */
    public void onToggleStatusbar(View v) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer statusbarTimer = new Timer();
            statusbarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    statusbarTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarTimeout);
        } catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, ReportsMain.class.getSimpleName());
        }
    }
}
