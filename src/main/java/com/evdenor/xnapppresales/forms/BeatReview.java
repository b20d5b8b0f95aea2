/*
 * Shows the current beat's sales targets in an expandable list and lets the user go forward with
 * RESULT_OK or go back without setting a result. onCreate first checks whether the activity is
 * already loaded and, if not, opens a BeatTargetDao and reads the target rows once. It then builds
 * the toolbar, binds the list and may pass straight through when the fourth default flag is '0'
 * and the screen was not opened with isBackKey. onResume sets the language and rebuilds the list
 * from a fresh cursor, so the figures are re-read on every return to the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import app.adapter.DashboardExpandableAdapter;
import app.data.BeatTargetDao;
import app.data.DbCommon;
import app.data.RouteControlDao;
import app.model.DashboardRow;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class BeatReview extends XnappBaseActivity {

    /**
     * Set by bindReviewList in onCreate and filled by loadDashboardData from onResume, so binding
     * always comes before the first load.
     */
    public ExpandableListView reviewList;

    /**
     * Created in onCreate before onResume runs; loadDashboardData dereferences it with no null
     * check of its own, relying on that order.
     */
    public BeatTargetDao dataHelper;

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {

        // Only the next item is consumed here; returning false for every other id leaves those
        // items unhandled by this method.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_next) {
            goNext();

            return true;
        }

        return false;
    }

    @Override
    public void onSwipeRight() {

        finish();
    }

    @Override
    public void onSwipeLeft() {
        goNext();
    }

    public void goNext() {


        // setResult must come before finish so the caller's onActivityResult sees RESULT_OK;
        // BeatSelection opens customer selection when it gets that result from this screen.
        try {

            AppLogger.writeTaggedLog("btnNext", getClass().getSimpleName(), Log.VERBOSE, "NAV");
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            AppLogger.logException("btnNext", e, BeatReview.class.getSimpleName());
        }
    }

    public final void bindReviewList() {

        try {

            reviewList = (ExpandableListView) findViewById(R.id.expandablelistView_RouteReview);
        } catch (Exception e) {
            AppLogger.logException("initialize", e, BeatReview.class.getSimpleName());
        }
    }

    public final void loadDashboardData() {

        try {

            // Every cursor row is added to groups, and details is handed to the adapter empty.
            ArrayList<DashboardRow> groups = new ArrayList<>();

            ArrayList<DashboardRow> details = new ArrayList<>();

            Cursor dashboardData = dataHelper.loadDashboardData();

            // Picks which cursor column feeds the primary and the alternate name: with a null,
            // empty or English language setting, primary is TargetName and alternate TargetNameA;
            // for any other language the two are swapped.
            String columnTargetA = "TargetNameA";
            String columnTarget = "TargetName";

            if (AppConfig.language == null || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnTargetA = "TargetName";
                columnTarget = "TargetNameA";
            }

            // A null cursor skips the walk, but the adapter is still set below, so the list simply
            // shows no rows.
            if (dashboardData != null) {

                if (dashboardData.moveToFirst()) {
                    do {

                        DashboardRow row = new DashboardRow();

                        row.setTargetName(dashboardData.getString(dashboardData.getColumnIndex(columnTargetA)));
                        row.setTargetNameAlternate(dashboardData.getString(dashboardData.getColumnIndex(columnTarget)));
                        // Math.round on a double gives a long, so e.g. an achieved 1249.5 is
                        // stored as 1250.
                        row.setTargetAchieved(Math.round(dashboardData.getDouble(dashboardData.getColumnIndex("TargetAchieved"))));
                        // The percentage is rounded and then widened back to double, e.g. 87.4 is
                        // stored as 87.0.
                        row.setPercentageAchieved((double) Math.round(dashboardData.getDouble(dashboardData.getColumnIndex("PercentageAchieved"))));
                        row.setPercentageAchievedMonth(Math.round(dashboardData.getFloat(dashboardData.getColumnIndex("PercentageAchievedMonth"))));
                        row.setDisplayIndicator((float) dashboardData.getInt(dashboardData.getColumnIndex("DisplayIndicator")));
                        row.setTargetGroup(dashboardData.getString(dashboardData.getColumnIndex("TargetGroup")));
                        row.setThreshold(Math.round(dashboardData.getDouble(dashboardData.getColumnIndex("Threshold1"))));
                        row.setTarget(Math.round(dashboardData.getDouble(dashboardData.getColumnIndex("Target"))));
                        row.setBalance(dashboardData.getDouble(dashboardData.getColumnIndex("Balance")));
                        row.setTillDateTarget(Math.round(dashboardData.getDouble(dashboardData.getColumnIndex("TillDateTarget"))));
                        // TillDateTarget is read a second time as a float and kept rounded as a
                        // float, e.g. 12.6 becomes 13.0, next to the long stored on the line
                        // above.
                        row.setTillDateTargetRounded((float) Math.round(dashboardData.getFloat(dashboardData.getColumnIndex("TillDateTarget"))));
                        row.setMonthTarget((double) Math.round(dashboardData.getDouble(dashboardData.getColumnIndex("MonthTarget"))));
                        row.setThresholdMonthTarget(dashboardData.getDouble(dashboardData.getColumnIndex("ThresholdMonthTarget")));
                        row.setThresholdBalance(dashboardData.getDouble(dashboardData.getColumnIndex("ThresholdBalance")));

                        // Green when the achieved value reaches the required value, red otherwise
                        row.setStatusColor((row.getAchievedValue() >= row.getRequiredValue())
                                ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));

                        groups.add(row);

                    } while (dashboardData.moveToNext());
                }

                // Closed once all values are copied into DashboardRow objects; the adapter only
                // holds those rows, not the cursor.
                dashboardData.close();
            }

            // The list view itself is passed to the adapter along with the rows.
            DashboardExpandableAdapter dlAdapter = new DashboardExpandableAdapter(this, groups, details, this.reviewList);
            reviewList.setAdapter(dlAdapter);

        } catch (Exception e) {
            AppLogger.logException("loadBeatDashboardData", e, BeatReview.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // When the check reports the activity as already loaded, this instance finishes before
        // creating the DAO or setting the layout.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        dataHelper = new BeatTargetDao(this);
        // getCount reads the beat's target rows now: an order's save closes the database before it walks them.
        if ((BeatTargetDao.beatTargetCursor = dataHelper.loadDashboardData()) != null) BeatTargetDao.beatTargetCursor.getCount();

        setContentView(R.layout.beat_review_layout);

        setupToolbars(true,
                true,
                true,
                false,
                false,
                new int[]{
                        R.id.item_next
                },
                new int[0],
                getString(R.string.LblText_beatReview));

        bindReviewList();

        // The subtitle appears only after a route code has been stored, which BeatSelection does
        // when a beat is clicked.
        if (RouteControlDao.getRouteCode() != null) {
            ((Toolbar) findViewById(R.id.toolbar_header)).setSubtitle(RouteControlDao.getRouteCode());
            ((Toolbar) findViewById(R.id.toolbar_header)).setSubtitleTextColor(getResources().getColor(R.color.result_minor_text));
        }

        ArrayList<String> arrKPIIndicators;

        arrKPIIndicators = DbCommon.getKPIIndicators(this);

        // The real-time update runs with mode 2 and only when at least one KPI indicator is
        // returned.
        if (arrKPIIndicators.size() > 0) {

            DbCommon.nonNormsRealTimeUpdate(this, 2, arrKPIIndicators);

        }

        // defaultFlags needs at least four characters here, since this call sits outside any try;
        // when its fourth flag is '0' and the screen was not reopened with isBackKey, goNext
        // finishes at once with RESULT_OK, and onCreate still runs on to the log line.
        if (AppConfig.defaultFlags.charAt(3) == '0' && !getIntent().getBooleanExtra("isBackKey", false)) {
            goNext();
        }

        AppLogger.writeTaggedLog("onCreate", BeatReview.class.getSimpleName(), Log.VERBOSE, "NAV");
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "BeatReviewV2 - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Language is set before loading so any strings read while building the rows use the
        // chosen language.
        try {
            //Setting language for activity.
            AppUtils.setLanguage(this);

            loadDashboardData();
        } catch (Exception e) {
            AppLogger.logException("onResume", e, BeatReview.class.getSimpleName());
        }
    }
}
