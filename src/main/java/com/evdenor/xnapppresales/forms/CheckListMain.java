/*
 * Shows the checklist and field reminder screens as two tabs, each running its own child activity,
 * and keeps one shared list type (1 to 3) that it pushes into whichever tab is showing through
 * applyListType. The type is pushed on resume, on every tab change and after nextType or prevType
 * cycles it, with the title text kept in step. All touches pass through a GestureDetector: a
 * horizontal fling to the right closes the screen, and one to the left saves through btnDone and
 * closes. The window is kept fullscreen, and onToggleStatusbar shows the status bar until a timer
 * restores fullscreen.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own gesture listener, so the detector built in onCreate reports back to onFling; the
 * other listener callbacks do nothing and return false.
 */
public class CheckListMain extends TabActivity implements GestureDetector.OnGestureListener {

    // ------------ Class internal variables ------------
    public GestureDetector gestureDetector;
    /**
     * Shows the name of the current list type; nextType and prevType set it together with
     * listType.
     */
    public TextView titleText;
    // 1 = stock location, 2 = assets, 3 = POS
    public int listType = 1;
    /**
     * onConfigurationChanged closes and clears this menu whenever it is not null.
     */
    public Menu optionsMenu;
    /**
     * Holds the latest timer started by onToggleStatusbar, so onDestroy can cancel a pending
     * return to fullscreen.
     */
    private Timer statusbarTimer;
    // --------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Set to current configuration set by user
        AppUtils.setLanguage(this);

        //Close the opened options menu
        if (optionsMenu != null) {
            // Closing and then clearing drops the menu items that were built before the
            // configuration change.
            optionsMenu.close();

            optionsMenu.clear();
        }
    }

    /**
     * Called when this activity is loaded for the first time
     * Sets up the checklist and field reminder tabs
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView, otherwise it
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When AppUtils.checkActivityLoaded returns true, the activity finishes before any
            // layout is set, and the return skips the rest of setup.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.checklist_main_layout);

            // This activity is passed as the listener, so flings found in the touches fed in by
            // dispatchTouchEvent and onTouchEvent arrive at onFling.
            gestureDetector = new GestureDetector(this);

            Resources res = getResources(); // Resource object to get Drawables
            TabHost tabHost = getTabHost();  // The activity TabHost
            TabHost.TabSpec spec;  // Resusable TabSpec for each tab
            Intent intent;  // Reusable Intent for each tab

            titleText = (TextView) findViewById(R.id.tvTitle_checklist_type);
            // Matches the starting listType of 1.
            titleText.setText(getString(R.string.LblText_Stock_Location));

            /**
             * === TAB - CHECKLIST TAB ===
             */
            // Create an Intent to launch an Activity for the tab (to be reused)
            intent = new Intent().setClass(this, CheckList.class);

            // Initialize a TabSpec for each tab and add it to the TabHost
            spec = tabHost.newTabSpec(getString(R.string.TabPage_CheckList))
                    .setIndicator(getString(R.string.TabPage_CheckList), res.getDrawable(R.drawable.tab_icon_checklist))
                    .setContent(intent);
            // Added first, so the checklist is tab index 0.
            tabHost.addTab(spec);

            /**
             * === TAB - FIELD REMINDER TAB ===
             */
            // Create an Intent to launch an Activity for the tab (to be reused)
            intent = new Intent().setClass(this, FieldReminder.class);

            // Initialize a TabSpec for each tab and add it to the TabHost
            spec = tabHost.newTabSpec(getString(R.string.TabPage_FieldReminder))
                    .setIndicator(getString(R.string.TabPage_FieldReminder), res.getDrawable(R.drawable.tab_icon_feedback))
                    .setContent(intent);
            // Added second, so the field reminder is tab index 1.
            tabHost.addTab(spec);

            // 1st tab is the default tab
            tabHost.setCurrentTab(0);

            // Refresh the current list when switching between tabs
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Sends the current listType to the newly shown tab's activity, so both tabs
                    // show the same type.
                    refreshCurrentList(CheckListMain.this);
                }
            });

            // Starts in fullscreen; the timer in onToggleStatusbar sets this same pair of flags
            // again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } catch (Exception e) {
            // Any setup failure is logged and swallowed, so the activity can stay open with only
            // part of its setup done.
            AppLogger.logException("onCreate", e, CheckListMain.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // The field is null if the status bar was never toggled.
        if (statusbarTimer != null) {
            statusbarTimer.cancel();
        }
        AppUtils.clearDestroyedActivity(this, "CheckListMain - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {
        try {
            // A positive xDistance means the finger moved right, and a positive yDistance means it
            // moved up.
            final float xDistance = event2.getX() - event1.getX();
            final float yDistance = event1.getY() - event2.getY();

            //left - right swipe
            if (Math.abs(yDistance) < 250) {
                // Example: a move from x=100 to x=300 with 50 px of vertical drift at velocityX
                // 800 gives xDistance 200 (at least 120) with |yDistance| under 250, so it counts
                // as a rightward fling and finishes; the same move leftward calls btnDone instead.
                if ((Math.abs(velocityX) >= 200) && (Math.abs(xDistance) >= 120)) {
                    if (xDistance > 0) {
                        finish();
                    } else {
                        btnDone(null);
                    }
                    return true;
                }
            }
            if (Math.abs(xDistance) < 250) {
                if ((Math.abs(velocityY) >= 200) && (Math.abs(yDistance) >= 120)) {
                    // Vertical flings are consumed but trigger nothing.
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore mis-fling
            AppLogger.logException("onFling", e, CheckListMain.class.getSimpleName());
        }

        // Also reached after an exception, so a failed fling counts as unhandled.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Only the first down event of a held Back key closes; repeats fall through and return
            // false.
            if (event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        }
        // Other keys return false without calling the superclass handler.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Called when goes back to this activity
     * Load checklist data for this outlet
     */
    @Override
    public void onResume() {
        super.onResume();

        AppUtils.setLanguage(this);

        // Pushes listType again so the current tab reloads its data when the user returns.
        applyListType();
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

    //Temporarily show the statusbar, then go back to full screen
    public void onToggleStatusbar(View v) {
        try {
            // Swapping the flags makes the status bar appear.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer timer = new Timer();
            // Each call makes a new timer and overwrites this field, so onDestroy can cancel only
            // the latest one.
            statusbarTimer = timer;
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // The timer cancels itself after its single run, which ends its
                                   // background thread.
                                   timer.cancel();

                                   // The TimerTask runs on the timer's thread, so the window flags
                                   // are changed back on the UI thread.
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                       }
                                   });
                               }
                           },
                    AppConstants.RESET_FULL_SCREEN_TIMEOUT);
        } catch (Exception e) {
            AppLogger.logException("onToggleStatusbar", e, CheckListMain.class.getSimpleName());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Call onFling event
        gestureDetector.onTouchEvent(event);
        // Always returns true, so every touch reaching the activity counts as consumed.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The superclass dispatch runs first so the tabs and their views still get the event; the
        // result returned comes from the gesture detector, not from that dispatch.
        super.dispatchTouchEvent(ev);
        //Call onFling event
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Save items checked result and close
     */
    public void btnDone(View v) {
        // getCurrentActivity returns the activity of the selected tab, so results are saved only
        // when the checklist tab is showing; from the field reminder tab this just closes.
        Activity act = getCurrentActivity();
        if (act instanceof CheckList) {
            ((CheckList) act).saveCheckListResults();
        }
        this.finish();
    }

    public void nextType(View v) {
        // Cycles forward 1 → 2 → 3 → 1; any value other than 1 or 2 also resets to 1.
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

        // Refresh the current list
        applyListType();
    }

    public void prevType(View v) {
        // Cycles backward 1 → 3 → 2 → 1; 2 or any unknown value goes to 1.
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

        // Refresh the current list
        applyListType();
    }

    // --------------------------------------------- Class methods -------------------------------------------

    public static void refreshCurrentList(CheckListMain act) {
        // Static entry point used by the tab change listener.
        act.applyListType();
    }

    public final void applyListType() {
        try {
            // Only the selected tab's activity is told to load; the other tab picks up the type
            // when it is switched to.
            Activity act = getCurrentActivity();
            if (act instanceof CheckList) {
                ((CheckList) act).loadCheckList(this.listType);
            }
            if (act instanceof FieldReminder) {
                ((FieldReminder) act).loadFieldReminders(this.listType);
            }
        } catch (Exception e) {
            // Failures while loading are logged under the name "changeLists" and otherwise
            // ignored.
            AppLogger.logException("changeLists", e, CheckListMain.class.getSimpleName());
        }
    }

    // ------------------------------------------ End of class methods ----------------------------------------/

}
