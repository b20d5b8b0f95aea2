/*
 * Shows a full-screen score card for the current customer: a header with the salesman's name, the
 * visit start time, the current date and a visited count, above a list of labelled progress bars.
 * onCreate calls loadRows, which builds a fresh app.data.ScoreCard into cardData and turns its
 * totals into seven ScoreRow entries in the shared rows list. The inner ScoreListAdapter then
 * reads that list to draw one bar per row. Touches pass through dispatchTouchEvent to a
 * GestureDetector that calls back into this activity, so a left-to-right fling closes the screen.
 * The status-bar toggle shows the system status bar for a fixed time and then hides it again.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.CustomerData;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class ScoreCard.
 */
public class ScoreCard extends Activity implements OnGestureListener {

    /** The cardData. */
    // Local Variables
    public app.data.ScoreCard cardData;
    /** The gestureDetector. */
    public GestureDetector gestureDetector;
    /** The rows. */
    public ArrayList<ScoreRow> rows = new ArrayList<ScoreRow>();

    // Events

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event first goes through normal dispatch so the list and other views still receive
        // it. The return value comes from the gesture detector alone, so whether a view consumed
        // the touch does not affect it.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's language setting whenever the configuration changes while this
        // activity is running.
        AppUtils.setLanguage(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // If AppUtils reports this activity as already loaded, the new instance closes at once
            // without building any views.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }
            setContentView(R.layout.score_card);
            final ListView lv = (ListView) findViewById(R.id.lv_Score);

            final String id = this.getIntent().getStringExtra(
                    Contracts.CUSTOMER_CODE_EXTRA);
            // Rows must be loaded before the adapter is attached, because the adapter's count and
            // views read the rows list directly.
            loadRows(id);
            lv.setAdapter(new ScoreListAdapter(this));

            TextView tv = (TextView)findViewById(R.id.textView2);
            tv.setText("Stores");
            tv = (TextView) findViewById(R.id.textViewScore);
            // Both totals are doubles cut to int before they are joined. For example, 5.0 visited
            // of 12.0 shows as 5/12, and 4.9 would show as 4.
            tv.setText((int) cardData.getOpControlVisited() + "/"
                    + (int) cardData.getRouteSequenceVisited());

            tv = (TextView) findViewById(R.id.textViewHeaderTitle);
            tv.setText(getString(R.string.TitleText_ScoreCard) + " : "
                    + SalesmanRepository.getLocalizedSalesmanName());
            tv = (TextView) findViewById(R.id.tvVisitStartTime);
            tv.setText(cardData.getVisitStartTime());
            tv = (TextView) findViewById(R.id.tvCurrentTime);
            tv.setText(cardData.getCurrentDate());
            // Switches the window to full screen. onToggleStatusbar reverses these two flags for a
            // while and then restores them.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // The detector is created last on the normal path. dispatchTouchEvent and onTouchEvent
            // both call it, which is why the catch block also creates it.
            gestureDetector = new GestureDetector(this);
        } catch (Exception ex) {
            // A failure is only logged. The activity stays open with whatever was set up before
            // it, and the detector is still created so that touches can be handled.
            AppLogger.logException("onCreate", ex,
                    ScoreCard.class.getSimpleName());
            gestureDetector = new GestureDetector(this);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ScoreCard - onDestroy");
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            // dx is positive when the finger moves right. dy is measured from the end point back
            // to the start, so it is positive for an upward move.
            final float dx = e2.getX() - e1.getX();
            final float dy = e1.getY() - e2.getY();
            // A horizontal fling needs vertical drift under 250, horizontal speed of 200 or more
            // and horizontal distance of 120 or more. Example: dx 150, dy 30 and velocityX 400
            // pass the test, and because dx is positive the screen closes.
            if (Math.abs(dy) < 250.0F
                    && Math.abs(velocityX) >= 200.0F
                    && Math.abs(dx) >= 120.0F) {

                // swipe from left to right detected
                if (dx > 0) {
                    finish();
                }

                // A right-to-left fling also passes the test and is reported as handled, but the
                // screen stays open.
                return true;

            } else if (Math.abs(dx) < 250.0F
                    && Math.abs(velocityY) >= 200.0F
                    && Math.abs(dy) >= 120.0F) {

                // vertical swipe detected
                return true;

            }
        } catch (Exception ex) {
            AppLogger.logException("onFling", ex,
                    ScoreCard.class.getSimpleName());
        }
        // Reached when neither fling test passes or an exception was logged. A vertical fling,
        // tested with the mirrored limits, is consumed above without any action.
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * On toggle statusbar.
     *
     * @param v the v
     */
    // Other Functions
    public void onToggleStatusbar(View v) {
        try {
            // Shows the status bar by swapping the two flags set in onCreate.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A new one-shot Timer is made on each call. Its task cancels the timer first, so the
            // timer's background thread ends after this single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // Window changes must be made on the UI thread, so the timer thread posts the
                    // restore step back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow()
                                    .clearFlags(
                                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                        }
                    });
                }
            }, AppConstants.STATUS_BAR_DISPLAY_TIME);
        } catch (Exception ex) {
            AppLogger.logException("onToggleStatusbar", ex,
                    ScoreCard.class.getSimpleName());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always reports the touch as handled, whatever the detector returned.
        return true;
    }

    /**
     * Load rows.
     *
     * @param customerCode the customer code
     */
    public final void loadRows(String customerCode) {
        try {
            // The list is cleared first, so calling loadRows again replaces the rows instead of
            // adding a second set.
            rows.clear();
            // A new data object is built on each call and loaded for the customer id held by
            // CustomerData. onCreate also reads cardData for the header texts, so it must be set
            // before those lines run.
            cardData = new app.data.ScoreCard(this);
            cardData.loadScoreCard(CustomerData.getCustomerId());
            // Each row pairs a total from cardData as maxValue with the amount reached as
            // currentValue. The rows are shown in the order they are added here.
            ScoreRow row = new ScoreRow();
            row.label = getString(R.string.LblText_Score);
            row.maxValue = cardData.getRouteSequenceVisited();
            row.currentValue = cardData.getOpControlVisited();
            rows.add(row);

            ScoreRow row2 = new ScoreRow();
            row2.label = getString(R.string.LblText_Replenishment);
            row2.maxValue = cardData.getTotalPogQty();
            row2.currentValue = cardData.getTotalQtyAfter();
            rows.add(row2);

            ScoreRow row3 = new ScoreRow();
            row3.label = getString(R.string.LblText_POG_Compliance);
            row3.maxValue = cardData.getTotalPogFacing();
            row3.currentValue = cardData.getTotalFacing();
            rows.add(row3);

            // row3 is reused for the remaining rows, but it gets a new object each time before
            // being filled, so rows already in the list are not changed.
            row3 = new ScoreRow();
            row3.label = getString(R.string.MenuBtnText_Displays);
            row3.maxValue = cardData.getReservedCount();
            row3.currentValue = cardData.getReservedAmount();
            rows.add(row3);

            row3 = new ScoreRow();
            row3.label = getString(R.string.LblText_Survey);
            row3.maxValue = cardData.getTotalSurvey();
            row3.currentValue = cardData.getTotalSurveyCompleted();
            rows.add(row3);


            row3 = new ScoreRow();
            row3.label = getString(R.string.MenuBtnText_CheckList);
            row3.maxValue = cardData.getTotalCheckList();
            row3.currentValue = cardData.getTotalCheckListVerified();
            rows.add(row3);


            row3 = new ScoreRow();
            row3.label = getString(R.string.LblText_Objectives);
            row3.maxValue = cardData.getTotalAssets();
            row3.currentValue = cardData.getTotalAssetsVerified();
            rows.add(row3);

        } catch (Exception ex) {
            // On failure only the rows added before the error remain, so the list may show fewer
            // than seven bars.
            AppLogger.logException("getScoreCard", ex,
                    ScoreCard.class.getSimpleName());
        }
    }

    // ListView Adapter

    /**
     * The Class ScoreRow.
     */
    public class ScoreRow {

        /** The label. */
        public String label;
        /** The max value. */
        public double maxValue;
        /** The current value. */
        public double currentValue;

        /**
         * Instantiates a new score row.
         */
        public ScoreRow() {
            // Only the label gets a start value here; both numbers stay at 0.0 until loadRows sets
            // them.
            this.label = "";
        }


    }

    /**
     * The Class ScoreListAdapter.
     */
    public class ScoreListAdapter extends BaseAdapter {

        /** The inflater. */
        public LayoutInflater inflater;

        /**
         * Instantiates a new score list adapter.
         *
         * @param context the context
         */
        public ScoreListAdapter(Context context) {
            try {
                // The inflater is kept for getView. If creation fails, the field stays null and
                // each getView call ends in its catch block.
                inflater = LayoutInflater.from(context);
            } catch (Exception ex) {
                AppLogger.logException("ListViewAdapter", ex,
                        ScoreListAdapter.class.getSimpleName());
            }
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // There is one list entry per ScoreRow, read live from the outer activity's rows list.
            return rows.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ScoreRow at that position.
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A recycled view is reused; only a missing one is inflated from score_card_child.
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.score_card_child, null, true);
                }
                // If inflation returned nothing, no text or bar is filled in.
                if (convertView == null) {
                    return convertView;
                }
                TextView tv;
                tv = (TextView) convertView.findViewById(R.id.textViewType);
                ScoreRow itemRow = new ScoreRow();
                itemRow = rows.get(position);
                tv.setText(itemRow.label);
                ProgressBar bar = (ProgressBar) convertView
                        .findViewById(R.id.progressBar1);
                // Max is set before progress because setProgress clamps to the current max, which
                // on a recycled view would be the previous row's. For example, maxValue 12.0 and
                // currentValue 5.0 give a bar at 5 of 12; the int casts drop any fraction.
                bar.setMax((int)itemRow.maxValue);
                bar.setProgress((int)itemRow.currentValue);
            } catch (Exception ex) {
                AppLogger.logException("getView", ex,
                        ScoreListAdapter.class.getSimpleName());
            }

            // On error the view is still returned, possibly holding text or bar values left from a
            // recycled row.
            return convertView;
        }
    }
}
