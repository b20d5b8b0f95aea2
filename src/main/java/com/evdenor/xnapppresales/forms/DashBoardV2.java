/*
 * Builds the route dashboard screen. On creation it may first offer a sync when the time since the
 * last end-of-day upload (or start-of-day download) exceeds a configured limit. It then fills the
 * header, the assortment figures and, when enabled, the cap-quota panel. loadData reads target
 * rows from a cursor, splits them into main targets and order targets, and collects invoice and
 * open-order totals. It then calls bindTargetRow, which rewrites the invoice row's achieved
 * amount, percentages and balance before the expandable list adapter is built. The database field
 * is shared: loadData and loadQuota assign it and bindTargetRow reads it. The screen closes with a
 * result code: RESULT_OK through goNext, RESULT_CANCELED on back or main menu, and 100 from the
 * sync prompt.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.DashboardExpandableAdapter;
import app.data.LocationConfig;
import app.data.RouteReports;
import app.data.RouteSession;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.DashboardRow;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DashBoardV2 extends XnappBaseActivity {

    /**
     * Request code for the beat selection screen; when it returns RESULT_OK, onActivityResult
     * closes this screen with that same result.
     */
    public static int beatSelectionRequestCode = 10;
    /**
     * Request code for the B2B dashboard; a RESULT_OK return from it leads to goNext.
     */
    public static int b2bDashboardRequestCode = 100;

    /**
     * Reports store that loadData and loadQuota assign and bindTargetRow queries, so it must be
     * set before bindTargetRow runs.
     */
    public RouteReports database;
    public ExpandableListView expandableList;
    /**
     * Main rows for the expandable list, rebuilt on every loadData; bindTargetRow edits one entry
     * in place before the adapter receives the list.
     */
    public ArrayList<DashboardRow> targets;
    /**
     * Cap quota panel, made visible by loadQuota only when a positive quota limit is read.
     */
    public LinearLayout quotaLayout;
    public TextView capQuotaView;
    public TextView availableCapQuotaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppUtils.checkActivityLoaded returns true, the activity finishes before any layout
        // is set, so none of the view work below runs.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.xv2_dashboard);
        setupToolbars(true, true, true, false, false, new int[]{103, R.id.item_next}, null, getString(R.string.LblText_Dashboard));

        // Prompt for a sync when the last EOD/SOD sync is older than the configured limit
        boolean isFromNext = getIntent().getBooleanExtra(AppConstants.EXTRA_FROM_NEXT, false);
        // An empty end-of-day upload time means the gap is measured from the start-of-day download
        // time instead.
        String eodTime = AppUtils.getConfigValue(XnappSync.eodUploadTimeKey, this);
        if(eodTime.equals("")) {
            eodTime = AppUtils.getConfigValue(XnappSync.sodDownloadTimeKey, this);
        }
        String today = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
        // The gap is compared against LocationConfig.getStartPage() below to decide whether to
        // prompt.
        double difference = AppUtils.calculateTimeDiff(eodTime, today);

        String formattedTime = AppUtils.truncateDecimals(difference);
        // Only the part before the first '.' is shown in the message, so "26.75" appears as "26".
        // The formatted text must contain a '.', because indexOf returns -1 otherwise and
        // substring(0, -1) throws; this line is outside the try block below.
        String valueForDialog = formattedTime.substring(0, formattedTime.indexOf("."));
        // The prompt is skipped when the screen was opened with EXTRA_FROM_NEXT set, and it is
        // offered only for route types 3 and 4.
        if (!isFromNext && (RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3)) {
            // Mode 1 shows OK and Cancel; Cancel just closes the dialog and leaves the dashboard
            // open.
            if (RouteSettings.getEodSyncPromptMode() == 1 && difference > LocationConfig.getStartPage()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashBoardV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_EOD_Sync) + " '" + valueForDialog + "' " + getString(R.string.Msg_SyncNow)).setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichStore) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        // The OK button is disabled just above so a second tap cannot set the
                        // result and finish again; result code 100 goes back to the activity that
                        // started this one.
                        setResult(100);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.Msg_Cancel), null);
                alertDialog.show();
            } else if (RouteSettings.getEodSyncPromptMode() == 2 && difference > LocationConfig.getStartPage()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashBoardV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_EOD_Sync) + " '" + valueForDialog + "' " + getString(R.string.Msg_SyncNow)).setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichStore) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        setResult(100);
                        finish();
                    }
                });

                alertDialog.show();
            }
        }
        // All view setup and navigation share one try block, so an exception is logged and the
        // later steps are skipped, leaving the screen partly filled.
        try {

            expandableList = (ExpandableListView) findViewById(R.id.expandablelistView_Dashboard);
            quotaLayout = (LinearLayout) findViewById(R.id.linInfoQuota);
            capQuotaView = (TextView) findViewById(R.id.tvCapQuota);
            availableCapQuotaView = (TextView) findViewById(R.id.tvAvailableCapQuota);

            // loadData fills the target rows and headline fields; the cap quota query runs only
            // when the cap quota flag is nonzero.
            loadData();
            if (RouteSettings.getCapQuotaFlag() != 0) {
                loadQuota();
            }

            // This local RouteReports, not the field assigned in loadData, serves the customer and
            // assortment queries below.
            RouteReports database = new RouteReports(this);
            headerToolbar.setTitle(SalesmanRepository.getLocalizedSalesmanName());

            TextView t = (TextView) findViewById(R.id.tvRoute);
            t.setText(RouteSettings.getRouteName());

            // Date
            t = (TextView) findViewById(R.id.tvDate);
            t.setText(AppUtils.formatCurrentDate("dd/MM/yyyy"));

            // PJP total
            t = (TextView) findViewById(R.id.tvTotalPjp);
            t.setText(String.valueOf(database.getTotalCustomers()));

            // Assortment KPI
            if (database.hasAssortmentKpi()) {
                findViewById(R.id.assortment_outlet_details).setVisibility(View.VISIBLE);

                // countPerfectStoreRows(false) gives the target count and
                // countPerfectStoreRows(true) the achieved count.
                int target = database.countPerfectStoreRows(false);
                int achieved = database.countPerfectStoreRows(true);
                double achievedPercentage = 0;

                // With a zero target the percentage stays 0 instead of dividing by zero; 8
                // achieved of 20 gives 40.0.
                if (target > 0) {
                    achievedPercentage = (Double.valueOf(achieved) / (double) target) * 100;
                }

                ((TextView) findViewById(R.id.tgt_value)).setText(String.valueOf(target));
                ((TextView) findViewById(R.id.ach_value)).setText(String.valueOf(achieved));
                ((TextView) findViewById(R.id.ach_percentage)).setText(AppUtils.formatDecimal(achievedPercentage));
            }

            // When defaultFlags starts with '0' and the intent carries isBackKey true, the screen
            // leaves at once through goNext with RESULT_OK, after all setup above has run.
            if (AppConfig.defaultFlags.charAt(0) == '0') {
                if (getIntent().getBooleanExtra("isBackKey", false)) {
                    goNext();
                }
            }
            AppLogger.writeTaggedLog("DashBoard - onCreate", this.getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, DashBoardV2.class.getSimpleName());
        }
    }

    /**
     * Reads every target row from getRouteDashboardTarget and builds a DashboardRow for each. It
     * routes each row to targets, to orderTargets or to the invoice and open-order totals, and
     * fills the headline fields from the "Sales" row. It then binds the first invoice row,
     * attaches the adapter and sets the time-used field. Exceptions are logged and stop the rest
     * of the method.
     */
    public final void loadData() {
        String nameField;
        String altNameField;
        double bcTotaltarget = 0;
        long bcTillDateThreshold = 0;
        long bcTargetAchieved = 0;
        double bcTillDateTarget = 0;
        try {
            int bcPercentage = -1;

            Calendar calendar = Calendar.getInstance();
            // For a non-English language, TargetNameA becomes the display name and TargetName the
            // alternate; a null or empty language counts as English.
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameField = "TargetNameA";
                altNameField = "TargetName";
            } else {
                nameField = "TargetName";
                altNameField = "TargetNameA";
            }

            database = new RouteReports(this);

            targets = new ArrayList<DashboardRow>();

            // Rows whose TargetGroup is set and differs from their group name; these go to the
            // adapter as a second list and are never added to targets.
            ArrayList<DashboardRow> orderTargets = new ArrayList<DashboardRow>();
            Cursor c = database.getRouteDashboardTarget();
            DashboardRow drow;

            // A null cursor and an empty cursor both reset the three headline fields to "0".
            if (c != null) {

                if (c.moveToFirst()) {
                    do {

                        drow = new DashboardRow();
                        drow.setDisplayName(c.getString(c.getColumnIndex(nameField)));
                        drow.setAlternateName(c.getString(c.getColumnIndex(altNameField)));
                        drow.setAchieved(c.getLong(c.getColumnIndex("TargetAchieved")));
                        // Percentages are rounded to whole numbers before the colour test, so 79.6
                        // becomes 80 and passes a threshold of 80 in green.
                        drow.setPercentageAchieved(Math.round(c.getDouble(c.getColumnIndex("PercentageAchieved"))));
                        drow.setPercentageAchievedMonth(Math.round(c.getFloat(c.getColumnIndex("PercentageAchievedMonth"))));
                        drow.setDisplayIndicator(c.getInt(c.getColumnIndex("DisplayIndicator")));
                        drow.setTargetGroup(c.getString(c.getColumnIndex("TargetGroup")));
                        drow.setThreshold(Math.round(c.getDouble(c.getColumnIndex("Threshold1"))));
                        drow.setBalance(c.getDouble(c.getColumnIndex("Balance")));
                        drow.setTarget(c.getDouble(c.getColumnIndex("Target")));
                        drow.setTillDateTarget(c.getDouble(c.getColumnIndex("TillDateTarget")));
                        drow.setThresholdMonthTarget(c.getDouble(c.getColumnIndex("ThresholdMonthTarget")));
                        drow.setThresholdBalance(c.getDouble(c.getColumnIndex("ThresholdBalance")));
                        if (drow.getPercentageAchieved() >= drow.getThreshold()) {
                            drow.setColor(getResources().getColor(R.color.green));
                        } else {
                            drow.setColor(getResources().getColor(R.color.red));
                        }

                        drow.setMonthTarget(c.getLong(c.getColumnIndex("MonthTarget")));

                        // Because of the column swap above, group always holds the TargetName
                        // column in either language, so the fixed English names below still match.
                        String group = drow.getDisplayName();
                        if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                            group = drow.getAlternateName();
                        }

                        // For an open-order row only its achieved amount is kept, in
                        // bcTillDateThreshold; the row is added to neither list.
                        if (group.trim().equalsIgnoreCase("SalesOpenOrder") || group.trim().equalsIgnoreCase("Sales OpenOrder")) {
                            bcTillDateThreshold = Math.round(drow.getAchieved());
                        } else {
                            // For an invoice or value row, the totals are saved for bindTargetRow
                            // and bcPercentage is tillDateTarget over monthTarget; 4500 over 15000
                            // gives 30. Each such row is added to targets and a later one
                            // overwrites the saved totals, while only the first one is bound
                            // below.
                            if (group.trim().equalsIgnoreCase("SalesInvoice") || group.trim().equalsIgnoreCase("Sales Invoice") || group.trim().equalsIgnoreCase("Value")) {
                                bcTargetAchieved = Math.round(drow.getAchieved());
                                bcTotaltarget = Math.round(drow.getTarget());
                                bcTillDateTarget = Math.round(drow.getTillDateTarget());
                                bcPercentage = (int) Math.round(bcTillDateTarget / drow.getMonthTarget() * 100);
                                targets.add(drow);
                            } else if (drow.getTargetGroup() != null && !drow.getTargetGroup().equals("") && !(drow.getTargetGroup().equalsIgnoreCase(group))) {
                                orderTargets.add(drow);
                            } else {
                                // For TLS and TLSD rows, the day's total order count is added to
                                // the achieved amount, the balance is reduced but not below 0, and
                                // both percentages are recomputed. With achieved 40, 10 orders,
                                // target 100 and till-date target 50, the result is achieved 50,
                                // month 50% and till-date 100%; a balance of 5 would become 0.
                                if (group.trim().equalsIgnoreCase("TLS") || group.trim().equalsIgnoreCase("TLSD")) {
                                    // TLSD : TLS Distribution
                                    int tlsdOrderValue = database.getTotalOrderCount();
                                    drow.setAchieved(drow.getAchieved() + tlsdOrderValue);
                                    if (drow.getBalance() > tlsdOrderValue)
                                        drow.setBalance(drow.getBalance() - tlsdOrderValue);
                                    else
                                        drow.setBalance(0);

                                    double total = drow.getAchieved();
                                    double monthPercentage = (total / drow.getTarget()) * 100.0;
                                    if (monthPercentage < 0)
                                        monthPercentage = 0;
                                    drow.setPercentageAchievedMonth((int) Math.round(monthPercentage));
                                    double value = drow.getAchieved();
                                    double percentage = (value / drow.getTillDateTarget()) * 100.0;
                                    if (percentage < 0)
                                        percentage = 0;
                                    drow.setPercentageAchieved((int) Math.round(percentage));
                                }

                                targets.add(drow);
                            }
                        }

                        // The "Sales" row writes the headline fields directly; bindTargetRow runs
                        // after this loop and writes the same fields again when an invoice row
                        // exists.
                        if (group.trim().equalsIgnoreCase("Sales")) {
                            // With flag 526 set to 1 the headline target is the threshold month
                            // target rounded up; otherwise it is the plain target rounded.
                            if (LocationConfig.getFlag526() == 1) {
                                TextView t = (TextView) findViewById(R.id.tvTarget);
                                t.setText(AppUtils.roundDecimalUp(drow.getThresholdMonthTarget(), 0));
                            } else {
                                TextView t = (TextView) findViewById(R.id.tvTarget);
                                t.setText(AppUtils.roundToNearest(drow.getTarget()));
                            }

                            TextView t = (TextView) findViewById(R.id.tvActualMTD);
                            t.setText(AppUtils.roundToNearest(drow.getAchieved()));

                            TextView tvPY = (TextView) findViewById(R.id.tvAchieved);
                            // tvAchieved is set more than once. The final text depends on
                            // DisplayIndicator: 1 shows the achieved amount, 2 shows Pass or Fail,
                            // and any other value shows the month percentage with "%". The colour
                            // comes from the row's green or red test.
                            tvPY.setText(String.valueOf(drow.getPercentageAchievedMonth()));

                            if (drow.getDisplayIndicator() == 1) {//ACHIEVED
                                tvPY = (TextView) findViewById(R.id.tvAchieved);
                                tvPY.setText(AppUtils.roundToNearest(drow.getAchieved()));
                            } else if (drow.getDisplayIndicator() == 2) { //PASS/FAIL
                                if (drow.getPercentageAchieved() >= drow.getThreshold()) {
                                    tvPY = (TextView) findViewById(R.id.tvAchieved);
                                    tvPY.setText(getString(R.string.LblText_Pass));
                                } else {
                                    tvPY = (TextView) findViewById(R.id.tvAchieved);
                                    tvPY.setText(getString(R.string.LblText_Fail));
                                }
                            } else {
                                tvPY = (TextView) findViewById(R.id.tvAchieved);
                                tvPY.setText(AppUtils.roundToNearest(drow.getPercentageAchievedMonth()) + "%");
                            }
                            tvPY = (TextView) findViewById(R.id.tvAchieved);
                            tvPY.setTextColor(drow.getColor());

                        }
                    }
                    while (c.moveToNext());
                } else {
                    ((TextView) findViewById(R.id.tvTarget)).setText("0");
                    ((TextView) findViewById(R.id.tvActualMTD)).setText("0");
                    ((TextView) findViewById(R.id.tvAchieved)).setText("0");
                }

                c.close();
            } else {
                ((TextView) findViewById(R.id.tvTarget)).setText("0");
                ((TextView) findViewById(R.id.tvActualMTD)).setText("0");
                ((TextView) findViewById(R.id.tvAchieved)).setText("0");
            }

            // Finds the position of the first invoice or value row in targets, using the same
            // group-name rule as above, and binds only that row.
            int targetIndex = 0;
            for (DashboardRow dr : targets) {

                String group = dr.getDisplayName();

                if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    group = dr.getAlternateName();
                }

                if (group.trim().equalsIgnoreCase("SalesInvoice") || group.trim().equalsIgnoreCase("Sales Invoice") || group.trim().equalsIgnoreCase("Value")) {
                    // bcTillDateThreshold, the open-order amount, goes into the parameter named
                    // tillDateTarget, and bcTillDateTarget goes into achievedByDay.
                    bindTargetRow(targetIndex, bcTargetAchieved, bcTillDateThreshold, bcTotaltarget, bcTillDateTarget);

                    break;
                }
                targetIndex++;
            }

            // The adapter is created after binding, so the rewritten invoice row values are what
            // the list shows.
            DashboardExpandableAdapter adapter = new DashboardExpandableAdapter(this, targets, orderTargets, expandableList);
            expandableList.setAdapter(adapter);
            // Time used is the day of the month times 100 over 24 in integer arithmetic, capped at
            // 100 and at least 1; day 12 gives 50 and day 30 gives 125, which is capped to 100.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int original = (day * 100) / 24;
            int timeDayUsed = original > 100 ? 100 : original;
            if (timeDayUsed <= 0)
                timeDayUsed = 1;
            // Cashier limit 0 shows bcPercentage, or time used when no invoice row set it and it
            // is still -1. Limit 1 shows the days counted by countDaysWithoutSundays under a
            // days-remaining label. Limit 2 shows time used. Any other value leaves the field as
            // it is.
            if (LocationConfig.getCashierLimit() == 0) {
                if (bcPercentage == -1) {
                    bcPercentage = timeDayUsed;
                }


                TextView tvTd = (TextView) findViewById(R.id.tvTimeUsed);
                tvTd.setText(Html.fromHtml("<b>" + bcPercentage + "%</b>"));
            } else if (LocationConfig.getCashierLimit() == 1) {
                TextView tvTd = (TextView) findViewById(R.id.tvlabelTimeUsed);
                tvTd.setText(getString(R.string.LblText_DaysRemaining) + ":");

                tvTd = (TextView) findViewById(R.id.tvTimeUsed);
                tvTd.setText(Html.fromHtml("<b>" + database.countDaysWithoutSundays() + "</b>"));
            } else if (LocationConfig.getCashierLimit() == 2) {
                TextView tvTd = (TextView) findViewById(R.id.tvTimeUsed);
                tvTd.setText(Html.fromHtml("<b>" + timeDayUsed + "%</b>"));
            }

        } catch (Exception ex) {
            AppLogger.logException("loadData", ex, DashBoardV2.class.getSimpleName());
        }

    }

    /**
     * Recomputes the invoice row from the totals loadData gathered, writes the headline fields,
     * and stores the achieved amount, both rounded percentages and the balance back into targets
     * at targetIndex. percMTD is the total over monthlyTarget and percPY is the total over
     * achievedByDay.
     */
    public final void bindTargetRow(int targetIndex, long targetAchieved, long tillDateTarget, double monthlyTarget, double achievedByDay) {
        double Balance = 0;
        DashboardRow targetToLoad = targets.get(targetIndex);

        double percMTD = 0;
        double percPY = 0;

        if (LocationConfig.getFlag526() == 1) {
            TextView t = (TextView) findViewById(R.id.tvTarget);
            t.setText(AppUtils.roundDecimalUp(targetToLoad.getThresholdMonthTarget(), 0));
        } else {
            TextView t = (TextView) findViewById(R.id.tvTarget);
            t.setText(AppUtils.roundToNearest(targetToLoad.getTarget()));
        }

        TextView tvPY = (TextView) findViewById(R.id.tvActualMTD);
        double totalSales = targetAchieved;
        // getTotalOrderSales is queried on every call, though only refund mode 3 adds it.
        double totalSalesValue = database.getTotalOrderSales();
        TextView tvGain = (TextView) findViewById(R.id.tvAchieved);

        // Refund mode 1 uses the achieved amount alone. Mode 2 adds tillDateTarget, and mode 3
        // also adds total order sales. Mode 4 adds tillDateTarget plus
        // getTotalGrossOrderSales(false) minus getTotalGrossOrderSales(true). Any other mode gives
        // a total of 0 with both percentages 0. For example, mode 2 with 6000 achieved, 1000 open,
        // a monthly target of 20000 and achievedByDay of 5000 gives a total of 7000, percMTD 35
        // and percPY 140.
        if (LocationConfig.getRefundFlag() == 1) {
            tvPY = (TextView) findViewById(R.id.tvActualMTD);
            tvPY.setText(AppUtils.roundToNearest(totalSales));

            // Both percentages stay 0 when monthlyTarget is 0, and percPY also stays 0 when
            // achievedByDay is 0.
            if (monthlyTarget != 0) {
                percMTD = (totalSales / monthlyTarget) * 100;
                percPY = achievedByDay != 0 ? (totalSales / achievedByDay) * 100 : 0;
            }
        } else if (LocationConfig.getRefundFlag() == 2) {
            totalSales = totalSales + tillDateTarget;
            tvPY = (TextView) findViewById(R.id.tvActualMTD);
            tvPY.setText(AppUtils.roundToNearest(totalSales));

            if (monthlyTarget != 0) {
                percMTD = (totalSales / monthlyTarget) * 100;
                percPY = achievedByDay != 0 ? (totalSales / achievedByDay) * 100 : 0;
            }

        } else if (LocationConfig.getRefundFlag() == 3) {
            totalSales = totalSales + tillDateTarget;
            totalSales = totalSales + totalSalesValue;

            tvPY = (TextView) findViewById(R.id.tvActualMTD);
            tvPY.setText(AppUtils.roundToNearest(totalSales));

            if (monthlyTarget != 0) {
                percMTD = (totalSales / monthlyTarget) * 100;
                percPY = achievedByDay != 0 ? (totalSales / achievedByDay) * 100 : 0;
            }
        } else if (LocationConfig.getRefundFlag() == 4) {
            totalSales = totalSales + tillDateTarget + database.getTotalGrossOrderSales(false) - database.getTotalGrossOrderSales(true);

            tvPY = (TextView) findViewById(R.id.tvActualMTD);
            tvPY.setText(AppUtils.roundToNearest(totalSales));

            if (monthlyTarget != 0) {
                percMTD = (totalSales / monthlyTarget) * 100;
                percPY = achievedByDay != 0 ? (totalSales / achievedByDay) * 100 : 0;
            }
        } else {
            totalSales = 0;
        }

        // The total amount is the default text; each display indicator branch below sets it again.
        tvGain.setText(AppUtils.roundToNearest(totalSales));

        // In every display mode the colour depends on percPY against the threshold, even where the
        // shown figure is percMTD; 35% shown with percPY 140 against a threshold of 80 is green.
        if (targetToLoad.getDisplayIndicator() == 1) {//ACHIEVED
            tvGain = (TextView) findViewById(R.id.tvAchieved);
            tvGain.setText(AppUtils.roundToNearest(totalSales));

            if (percPY >= targetToLoad.getThreshold())//Green
                tvGain.setTextColor(getResources().getColor(R.color.clr_green_indicator));
            else
                tvGain.setTextColor(getResources().getColor(R.color.clr_red_indicator));
        } else if (targetToLoad.getDisplayIndicator() == 2) { //PASS/FAIL
            if (percPY >= targetToLoad.getThreshold()) {
                tvGain = (TextView) findViewById(R.id.tvAchieved);
                tvGain.setText(getString(R.string.LblText_Pass));
                tvGain.setTextColor(getResources().getColor(R.color.clr_green_indicator));
            } else {
                tvGain = (TextView) findViewById(R.id.tvAchieved);
                tvGain.setText(getString(R.string.LblText_Fail));
                tvGain.setTextColor(getResources().getColor(R.color.clr_red_indicator));
            }
        } else {//PERCENTAGE
            tvGain = (TextView) findViewById(R.id.tvAchieved);

            tvGain.setText(AppUtils.roundToNearest(Math.round(percMTD)) + "%");
            if (percPY >= targetToLoad.getThreshold())//Green
                tvGain.setTextColor(getResources().getColor(R.color.clr_green_indicator));
            else
                tvGain.setTextColor(getResources().getColor(R.color.clr_red_indicator));
        }

        // The balance is the monthly target minus the total, floored at 0; 20000 minus 7000 gives
        // 13000.
        Balance = monthlyTarget - totalSales;

        if (Balance < 0)
            Balance = 0;

        // Unless its name is "Value", the row is relabelled with the localized Sales text. In a
        // non-English language its alternate name becomes the literal "Sales".
        if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
            if (!targetToLoad.getAlternateName().trim().equalsIgnoreCase("Value")) {
                targetToLoad.setDisplayName(getString(R.string.LblText_Sales));
                targetToLoad.setAlternateName("Sales");
            }
        } else {
            if (!targetToLoad.getDisplayName().trim().equalsIgnoreCase("Value")) {
                targetToLoad.setDisplayName(getString(R.string.LblText_Sales));
                targetToLoad.setAlternateName(getString(R.string.LblText_Sales));
            }
        }

        // These values are written into the shared row object so the adapter created afterwards
        // displays them.
        targetToLoad.setAchieved(totalSales);

        targetToLoad.setPercentageAchievedMonth((int) Math.round(percMTD));
        targetToLoad.setPercentageAchieved((int) Math.round(percPY));
        targetToLoad.setBalance(Balance);

    }

    /**
     * Reads the quota limit and the amount used from the first row of the cap quota cursor; a null
     * or empty cursor gives 0 for both. The panel appears only for a positive limit, showing the
     * limit and the limit minus used, which can be negative. NumberFormat.getInstance() applies
     * the default locale's grouping, so 12500 shows as "12,500" in an English locale. Exceptions
     * are printed, not sent to AppLogger.
     */
    public final void loadQuota() {
        try {
            double capQuota;
            double capQuotaUsed;
            database = new RouteReports(this);
            Cursor c = database.getRouteDashboardCapQuota();
            if (c != null) {
                capQuota = 0;
                capQuotaUsed = 0;

                if (c.moveToFirst()) {
                    capQuota = c.getDouble(c.getColumnIndex("SalesQuotaLimit"));
                    capQuotaUsed = c.getDouble(c.getColumnIndex("SalesQuotaUsed"));
                }
                c.close();
            } else {
                capQuota = 0;
                capQuotaUsed = 0;
            }

            NumberFormat format = NumberFormat.getInstance();
            if (capQuota > 0) {
                quotaLayout.setVisibility(View.VISIBLE);
                capQuotaView.setText(Html.fromHtml(format.format(capQuota)));
                availableCapQuotaView.setText(Html.fromHtml(format.format(capQuota - capQuotaUsed)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the menu on every call, using the same item ids (2 to 7) that handleCustomMenuItem
     * switches on. The second and third characters of defaultFlags remove main menu (5) and PJP
     * (4) when they are not '0', and the B2B item (7) stays only when its flag is 1. defaultFlags
     * needs at least three characters; otherwise charAt throws, the error is logged and the menu
     * is left partly built.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 7, 0, R.string.MenuText_RouteB2BDashboard);
            menu.add(1, 2, 1, R.string.LblText_Collection);
            menu.add(1, 3, 2, R.string.LblText_MessagesNotes);
            menu.add(1, 4, 3, R.string.LblText_PJP);
            menu.add(1, 5, 4, R.string.TitleText_MainMenu);
            menu.add(1, 6, 5, R.string.TitleText_DailyReport);

            menu.findItem(7).setIcon(R.drawable.action_dashboard);
            menu.findItem(2).setIcon(R.drawable.action_collection);
            menu.findItem(3).setIcon(R.drawable.action_message);
            menu.findItem(4).setIcon(R.drawable.action_journey_plan);
            menu.findItem(5).setIcon(R.drawable.action_main_menu);
            menu.findItem(6).setIcon(R.drawable.action_reports);
            if (AppConfig.defaultFlags.charAt(2) != '0') {
                menu.removeItem(4);
            }

            if (AppConfig.defaultFlags.charAt(1) != '0') {
                menu.removeItem(5);
            }
            if (RouteSettings.getB2BDashboardFlag() != 1) {
                menu.removeItem(7);
            }
        } catch (Exception ex) {
            AppLogger.logException("prepareToolbarFooterOptionsMenu", ex, DashBoardV2.class.getSimpleName());
        }
    }

    /**
     * Returns true for the ids handled here and false for any other id; main menu and reports
     * return early, and the other cases fall through to the final true.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {

            case 7:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 0 B2B_DASHBOARD", DashBoardV2.class.getSimpleName(), 2, "NAV");

                Intent intent = new Intent(DashBoardV2.this, RouteB2BDashboard.class);
                startActivityForResult(intent, b2bDashboardRequestCode);
                break;

            case 2:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 1 ", DashBoardV2.class.getSimpleName(), 2, "NAV");

                intent = new Intent(DashBoardV2.this, RouteReview.class);
                intent.putExtra("ROUTEREVIEW_TYPE", 1);
                // Collection (type 1) and messages (type 2) both open RouteReview under
                // MainMenu.dashboardRequestCode, whose results onActivityResult does not act on.
                startActivityForResult(intent, MainMenu.dashboardRequestCode);
                break;
            case 3:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 2 ", DashBoardV2.class.getSimpleName(), 2, "NAV");

                intent = new Intent(DashBoardV2.this, RouteReview.class);
                intent.putExtra("ROUTEREVIEW_TYPE", 2);
                startActivityForResult(intent, MainMenu.dashboardRequestCode);
                break;
            case 4:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 3 ", DashBoardV2.class.getSimpleName(), 2, "NAV");

                // With BeatSelectionV2Flag equal to 1 the newer beat selection screen opens; in
                // both cases ShortCutButton is passed as true.
                if(RouteSettings.getBeatSelectionV2Flag() == 1) {
                    intent = new Intent(DashBoardV2.this, BeatSelectionV2.class);
                } else {
                    intent = new Intent(DashBoardV2.this, BeatSelection.class);
                }
                intent.putExtra("ShortCutButton", true);
                startActivityForResult(intent, beatSelectionRequestCode);

                break;
            case 5:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 4 ", DashBoardV2.class.getSimpleName(), 2, "NAV");
                // Main menu sets DashBoard.exitRequested to true, while the back path sets it to
                // false; both return RESULT_CANCELED.
                DashBoard.exitRequested = true;
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case 6:
                AppLogger.writeTaggedLog("DashBoard - onOptionsItemSelected Case 5", DashBoardV2.class.getSimpleName(), 2, "NAV");

                // Reports open without a request code, so their result is never seen here.
                startActivity(new Intent(DashBoardV2.this, ReportsMenu.class));
                return true;
            // The toolbar next item registered in setupToolbars.
            case R.id.item_next:
                goNext();
                break;
            default:
                return false;

        }
        return true;
    }

    /**
     * When the first defaultFlags character is not '0' the user must confirm the exit; otherwise
     * the screen closes at once. Both paths clear DashBoard.exitRequested and return
     * RESULT_CANCELED.
     */
    @SuppressWarnings("deprecation")
    public final void setBackView() {

        try {
            AppLogger.writeTaggedLog("DashBoard - setBackView", this.getClass().getSimpleName(), 2, "NAV");

            if (AppConfig.defaultFlags.charAt(0) != '0') {
                new AlertDialog.Builder(DashBoardV2.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_ExitQues))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppLogger.writeTaggedLog("go back - Yes clicked", getClass().getSimpleName(), 3, "NAV");

                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                DashBoard.exitRequested = false;
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.Msg_No), null).show();
            } else {
                DashBoard.exitRequested = false;
                setResult(RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException("setBackView", e, DashBoardV2.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so holding the key does not open several exit
        // dialogs; every other key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setBackView();
            return true;
        }
        return false;
    }

    /**
     * Clears BeatSelection.fromShortcut before returning RESULT_OK to the caller.
     */
    public void goNext() {
        AppLogger.writeTaggedLog("DashBoard - btnNext", DashBoardV2.class.getSimpleName(), 2, "NAV");
        BeatSelection.fromShortcut = false;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language setting is applied again on every resume, so a change made on another
        // screen takes effect here.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Results under MainMenu.dashboardRequestCode pass this check only when resultCode is
            // 1. Beat selection RESULT_OK closes this screen with the same result, and B2B
            // dashboard RESULT_OK leads to goNext.
            if (requestCode != MainMenu.dashboardRequestCode || resultCode == 1) {
                if (requestCode == beatSelectionRequestCode && resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                } else if (requestCode == b2bDashboardRequestCode && resultCode == RESULT_OK) {
                    goNext();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, AppConstants.LOG_TAG);
        }
    }

    @Override
    public void onDestroy() {
        // The activity is cleared through AppUtils before the framework teardown in
        // super.onDestroy.
        AppUtils.clearDestroyedActivity(this, "DashBoard - onDestroy");
        super.onDestroy();
    }

}
