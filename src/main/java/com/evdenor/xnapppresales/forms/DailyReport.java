/*
 * Shows a summary of the salesperson's current route day. onCreate inflates the layout, binds ten
 * text views, and then fills them from a report loaded for the route week and day. Those two
 * numbers are first worked out from today's date through a route session. Each step logs its own
 * failures instead of throwing.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.RouteSession;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

public class DailyReport extends XnappBaseActivity {

    public TextView outletVisitView;
    public TextView totalSalesView;
    public TextView totalSkusView;
    public TextView avgSkusView;
    public TextView totalAmtView;
    public TextView productivityView;
    public TextView totalDiscountValueView;
    public TextView totalDiscountVolumeView;
    public TextView totalPromotionView;
    public TextView totalPosmItemsView;

    /**
     * Must run after setContentView and before loadDailyReport, because loadDailyReport writes
     * into every field bound here.
     */
    public final void bindViews() {
        try {
            outletVisitView = (TextView) findViewById(R.id.tvOutletvisit);
            totalSalesView = (TextView) findViewById(R.id.tvTotalSales);
            totalSkusView = (TextView) findViewById(R.id.tvTotalSKUs);
            avgSkusView = (TextView) findViewById(R.id.tvAvgSKUs);
            totalAmtView = (TextView) findViewById(R.id.tvTotalAmt);
            productivityView = (TextView) findViewById(R.id.tvProductivity);
            totalDiscountValueView = (TextView) findViewById(R.id.tvTotalDiscountValue);
            totalDiscountVolumeView = (TextView) findViewById(R.id.tvTotalDiscountVolume);
            totalPromotionView = (TextView) findViewById(R.id.tvTotalPromotion);
            totalPosmItemsView = (TextView) findViewById(R.id.tvTotalPosmItems);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, DailyReport.class.getSimpleName());
        }
    }

    public final void loadDailyReport() {
        try {
            // The week and day are recalculated from today's date before the static getters below
            // read them, so the report follows the device date rather than an earlier session
            // value.
            setWeekAndDay();
            app.data.DailyReport report = new app.data.DailyReport(this);
            report.loadReport(RouteSession.getRouteWeekNumber(), RouteSession.getRouteDayNumber());

            outletVisitView.setText(report.getBeatProgress());
            // Counts and amounts use the app-wide decimal setting, while the SKU average and the
            // coverage percentage below are fixed at two places.
            totalSalesView.setText(AppUtils.formatDoubleLocalized(report.getSalesOrderCount(), AppStartup.getDecimalPlaces()));
            totalSkusView.setText(AppUtils.formatDoubleLocalized(report.getSkuCount(), AppStartup.getDecimalPlaces()));
            avgSkusView.setText(AppUtils.formatDoubleLocalized(report.getSkuPerOrder(), 2));
            totalAmtView.setText(AppUtils.formatDoubleLocalized(report.getSalesAmount(), AppStartup.getDecimalPlaces()));
            // For example, a coverage of 87.5 shows as "87.50%", with the localized decimal
            // separator.
            productivityView.setText(AppUtils.formatDoubleLocalized(report.getBeatCoveragePercent(), 2) + "%");
            totalDiscountValueView.setText(AppUtils.formatDoubleLocalized(report.getDiscountValue(), AppStartup.getDecimalPlaces()));
            // The quantity comes first and the count follows in parentheses, so a quantity of 12
            // and a count of 3 with zero decimal places show as "12 (3)".
            totalDiscountVolumeView.setText(AppUtils.formatDoubleLocalized(report.getZaldaLixQuantity(), AppStartup.getDecimalPlaces()) + " (" + AppUtils.formatDoubleLocalized(report.getZaldaLixCount(), AppStartup.getDecimalPlaces()) + ")");
            totalPromotionView.setText(AppUtils.formatDoubleLocalized(report.getInvoiceDeduction(), AppStartup.getDecimalPlaces()));
            totalPosmItemsView.setText(report.getPosmCount());
        } catch (Exception ex) {
            // One catch covers the whole sequence, so a failure part-way leaves the later views
            // with their layout text while the earlier ones keep their new values.
            FileLogger.logException("loadDailyReport", ex, DailyReport.class.getSimpleName());
        }
    }

    public final void setWeekAndDay() {
        try {
           RouteSession routeSession = new RouteSession(this);
            routeSession.calculateWeekDay(AppUtils.formatCurrentDate("yyyy-MM-dd"));
        } catch (Exception ex) {
            FileLogger.logException("setWeekAndDay", ex, DailyReport.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the check reports the activity as already loaded, this instance closes before any
        // layout is set.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.daily_report);

        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_DailyReport));

        bindViews();

        loadDailyReport();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The language is applied again on every resume, and a failure is only logged.
            AppUtils.setLanguage(this);
        } catch (Exception ex) {
            FileLogger.logException("onResume", ex, DailyReport.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "DailyReport - onDestroy");
        super.onDestroy();
    }

}
