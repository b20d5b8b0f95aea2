/*
 * Lists the route's beats, one per week and day sequence, marks today's beat and sends the user on
 * to beat review or customer selection. onCreate binds the views and then loadBeats, which fills
 * beatItems, counts rows, finds today's beat through updateTodayBeat and sets the adapter.
 * Afterwards the footer and the click listener are set, and when the third default flag is '0', a
 * today beat exists and the screen was not opened from a shortcut, it goes straight to customer
 * selection. Picking a different beat asks for confirmation, stores week, day, beat id and name in
 * RouteControlDao and AppConstants static state, then navigateNext picks review or customer
 * selection by the fourth flag. onActivityResult chains those screens by request code.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedDialogClickListener;
import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.AppSettings;
import app.data.DbCommon;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.map.XnappMapActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("FieldCanBeLocal")
public class BeatSelection extends XnappBaseActivity {

    /**
     * Static, so it is shared across instances; set in onCreate from the ShortCutButton extra and
     * read by finishWithResult to decide whether RESULT_OK is set.
     */
    public static boolean fromShortcut;

    // region Members
    public ArrayList<HashMap<String, String>> beatItems;                    // ArrayList used for ListAdapter mapping

    public TextView todayBeatView;
    public TextView totalBeatsView;
    public TextView dateView;
    public ListView beatListView;

    /**
     * Counts every cursor row, including rows loadBeats leaves out of the list, and is shown as
     * the total in the footer.
     */
    public int beatCount = 0;

    // used for list layout only
    public float[] columnWeights = new float[]{10f, 2f, 3f, 5f};

    /**
     * Index into beatItems of the current beat, -1 when none matches; set by updateTodayBeat or by
     * a confirmed change, and passed to the adapter and to setSelection.
     */
    public int selectedIndex = -1;

    /**
     * The two request codes let onActivityResult tell a return from review apart from a return
     * from customer selection.
     */
    public int reviewRequestCode = 1;
    public int customerRequestCode = 2;

    /**
     * loadBeats writes these keys by index, so the order here must match that use, while the click
     * listener and updateTodayBeat read the same keys by their literal names.
     */
    public String itemKeys[] = new String[]{
            "WeekName",
            "DayName",
            "BeatName",
            "WeekNumber",
            "DayNumber",
            "WorkingDay",
            "BeatID"
    };

    // endregion

    // region Methods

    public final void updateBeatChange(int weekNumber, int dayNumber) {
        try {

            // These static values are what onActivityResult and onCreate later read back when
            // building the customer-selection intent.
            RouteControlDao.setRouteWeekNumber(weekNumber);
            RouteControlDao.setRouteDayNumber(dayNumber);
        } catch (Exception e) {
            AppLogger.logException("updateBeatChange", e, BeatSelection.class.getSimpleName());
        }
    }

    public final void navigateNext(int weekNumber, int dayNumber, int workingDay) {

        // With the fourth flag not '0', review opens first and the week, day and working day are
        // not passed; onActivityResult reads them back from RouteControlDao when review returns
        // RESULT_OK.
        if (AppConfig.defaultFlags.charAt(3) != '0') {
            startActivityForResult(new Intent(this,
                    BeatReview.class), reviewRequestCode);
        } else {

            Intent i;

            // Selection mode 1 opens CustomerSelectionV2; any other mode opens CustomerSelection.
            if (RouteSettings.getSelectionMode() == 1) {
                i = new Intent(this, CustomerSelectionV2.class);
            } else {
                i = new Intent(this, CustomerSelection.class);
            }

            i.putExtra("WeekNumber", weekNumber);
            i.putExtra("DayNumber", dayNumber);
            i.putExtra("WorkingDay", workingDay);

            startActivityForResult(i, customerRequestCode);
        }
    }

    @Override
    public void prepareSubMenu(Menu menu) {
        try {

            // The menu is rebuilt with a single item whose id 1 is the case matched in
            // handleCustomMenuItem.
            menu.clear();

            menu.add(1, 1, 0, R.string.show_map);
            menu.findItem(1).setIcon(R.drawable.action_map);

        } catch (Exception ex) {
            AppLogger.logException("onPrepareOptionsMenu", ex, BeatSelection.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {

        try {
            switch (item.getItemId()) {

                case 1:
                    AppLogger.writeTaggedLog("onOptionsItemSelected Case 0:", getClass().getSimpleName(), Log.VERBOSE, "NAV");

                    // A failure to open the map is logged here, so the method still returns true
                    // for id 1.
                    try {
                        //Show the map

                        Intent i = new Intent(BeatSelection.this, XnappMapActivity.class);

                        i.putExtra(XnappMapActivity.MAP_ACTIVITY_EXTRA, 1);
                        startActivity(i);

                    } catch (Exception ex) {
                        AppLogger.logException("onOptionsItemSelected", ex, getClass().getSimpleName());
                    }
                    break;

                default:
                    // Ids other than 1 return false so they are left unhandled by this method.
                    return false;
            }
        } catch (Exception e) {
            AppLogger.logException("onOptionsItemSelected2", e, BeatSelection.class.getSimpleName());
        }

        return true;
    }

    @Override
    public void onSwipeRight() {

        finishWithResult();
    }

    public final void loadBeats() {

        try {

            HashMap<String, String> beatItem;
            // Each cursor row becomes one map keyed by itemKeys.
            Cursor beatSequences = DbCommon.getRouteSequenceDetails(this);

            if (beatSequences != null) {
                if (beatSequences.moveToFirst()) {
                    do {

                        beatItem = new HashMap<>();

                        String weekName = getString(R.string.AdvList_Week) + " " + beatSequences.getString(beatSequences.getColumnIndex("SequenceWeek"));
                        String dayName = AppUtils.getDayName(beatSequences.getInt(beatSequences.getColumnIndex("SequenceDay")));
                        // parseIntSafe turns the WorkingDay text into the count that is appended
                        // in brackets when above zero.
                        int workingDay = AppUtils.parseIntSafe(beatSequences.getString(beatSequences.getColumnIndex("WorkingDay")));

                        // With pageSize 0 the display name is built from week and day: for week
                        // label W, SequenceWeek 2, day name D and working day 3 it is "W 2 D (3)",
                        // and "W 2 D" when the working day is 0; otherwise the cursor's BeatName
                        // gets the same suffix.
                        if (AppConfig.pageSize == 0) {

                            beatItem.put(itemKeys[0], weekName);
                            beatItem.put(itemKeys[1], dayName);
                            String name = (workingDay > 0) ? weekName + " " + dayName + " (" + workingDay + ")" : weekName + " " + dayName;
                            beatItem.put(itemKeys[2], name);
                            beatItem.put(itemKeys[3], beatSequences.getString(beatSequences.getColumnIndex("SequenceWeek")));
                            beatItem.put(itemKeys[4], beatSequences.getString(beatSequences.getColumnIndex("SequenceDay")));

                        } else {

                            beatItem.put(itemKeys[0], weekName);
                            beatItem.put(itemKeys[1], dayName);
                            String beatName = beatSequences.getString(beatSequences.getColumnIndex("BeatName"));
                            if (workingDay > 0) {
                                beatItem.put(itemKeys[2], beatName + " (" + workingDay + ")");
                            } else {
                                beatItem.put(itemKeys[2], beatName);
                            }

                            beatItem.put(itemKeys[3], beatSequences.getString(beatSequences.getColumnIndex("SequenceWeek")));

                            beatItem.put(itemKeys[4], beatSequences.getString(beatSequences.getColumnIndex("SequenceDay")));
                        }

                        beatItem.put(itemKeys[5], String.valueOf(workingDay));

                        beatItem.put(itemKeys[6], beatSequences.getString(beatSequences.getColumnIndex("BeatID")));

                        // Rows with SequenceWeek "0" or an empty day name are left out of the list
                        // yet still counted: with 7 rows of which 1 has week 0, six are listed and
                        // the footer shows 7.
                        if (!"0".equals(beatItem.get(itemKeys[3])) && !dayName.equals("")) {
                            beatItems.add(beatItem);
                        }

                        beatCount++;

                    } while (beatSequences.moveToNext());
                }
                // Today's beat and the adapter are set only when a cursor was returned; with a
                // null cursor the list gets no adapter.
                beatSequences.close();
                updateTodayBeat();
                setupAdapter();
            }

        } catch (Exception e) {
            AppLogger.logException("loadBeatSelectionData", e, BeatSelection.class.getSimpleName());
        }
    }

    public final void bindViews() {
        try {
            // The list is created here, so bindViews must run before loadBeats adds to it.
            beatItems = new ArrayList<>();

            todayBeatView = (TextView) findViewById(R.id.txtTodayBeat);
            totalBeatsView = (TextView) findViewById(R.id.txtTotalBeats);
            dateView = (TextView) findViewById(R.id.txtDate);
            beatListView = (ListView) findViewById(R.id.listView_BeatSelection);

        } catch (Exception ex) {
            AppLogger.logException("loadControls", ex, BeatSelection.class.getSimpleName());
        }
    }

    public final void setupAdapter() {
        // selectedIndex goes to the adapter and to setSelection, so today's or the confirmed beat
        // is the row scrolled to.
        beatListView.setAdapter(new ReadOnlyListAdapter(this,
                R.layout.common_listview,
                itemKeys,
                beatItems,
                columnWeights,
                itemKeys.length - 2,
                selectedIndex));
        beatListView.setSelection(selectedIndex);
    }

    public final void finishWithResult() {
        // Outside shortcut launches the caller receives whatever result was last set, since none
        // is set here.
        if (fromShortcut) {
            setResult(RESULT_OK);
        }
        finish();
    }

    public final void setBeatClickListener() {

        try {
            beatListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        final HashMap<String, String> selectedBeat;
                        // position indexes beatItems directly because the adapter was built on
                        // that same list.
                        selectedBeat = beatItems.get(position);

                        final int weekNumber = AppUtils.parseIntSafe(selectedBeat.get("WeekNumber"));
                        final int dayNumber = AppUtils.parseIntSafe(selectedBeat.get("DayNumber"));
                        final int workingDay = AppUtils.parseIntSafe(selectedBeat.get("WorkingDay"));

                        // The beat id and route code are stored as soon as the row is clicked,
                        // before the confirmation dialog.
                        RouteControlDao.setBeatId(AppUtils.parseIntSafe(selectedBeat.get("BeatID")));

                        final String beatName = selectedBeat.get("BeatName");

                        RouteControlDao.setRouteCode(beatName);

                        // A row other than the current one needs confirmation; clicking the
                        // current row goes straight on without a dialog.
                        if (position != selectedIndex) {

                            new AlertDialog.Builder(BeatSelection.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getString(R.string.Msg_BeatchangeQues))
                                    .setMessage(getString(R.string.Msg_ChangeBeatTo) + " " + selectedBeat.get("BeatName") + "?")
                                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void onSafeDialogClick(DialogInterface dialog, int which) {

                                            AppLogger.writeTaggedLog("BeatSelection - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                            // Disabling the Yes button to avoid double-click
                                            final Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                                            positiveButton.setEnabled(false);

                                            AppConstants.selectedBeatName = beatName;

                                            // Stores the chosen week and day in RouteControlDao
                                            // static state.
                                            updateBeatChange(weekNumber, dayNumber);

                                            HashMap<String, String> isTodayBeat;

                                            // Finds the row with the chosen week and day, records
                                            // it as selectedIndex and shows its name in the
                                            // header; the loop stops at the first match.
                                            for (int index = 0; index < beatItems.size(); index++) {

                                                HashMap<String, String> item = beatItems.get(index);

                                                if (item.get("WeekNumber").equals(String.valueOf(weekNumber)) && item.get("DayNumber").equals(String.valueOf(dayNumber))) {
                                                    selectedIndex = index;
                                                    isTodayBeat = item;
                                                    todayBeatView.setText("Today Beat : " + isTodayBeat.get("BeatName"));
                                                    break;
                                                }
                                            }

                                            // Runs after the static state is updated, so a later
                                            // onActivityResult reads the newly chosen week and
                                            // day.
                                            navigateNext(weekNumber, dayNumber, workingDay);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.Msg_No), null).show();
                        } else {
                            // The selected beat is already the current beat, so no change is needed.
                            navigateNext(weekNumber, dayNumber, workingDay);
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("setBeatSelectionListener", ex, getClass().getSimpleName());
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException("setBeatSelectionListener", e, BeatSelection.class.getSimpleName());
        }
    }

    public final void updateFooter() {
        try {

            // Shows beatCount, which includes rows filtered out of the list.
            totalBeatsView.
                    setText(
                            getResources().getString(R.string.LblText_Total_Beats_Title) + " " + beatCount);
            // The timestamp is formatted with the time and cut to its first 10 characters, which
            // are exactly the dd/MM/yyyy part.
            dateView.
                    setText(
                            AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss").substring(0, 10));

        } catch (Exception ex) {
            AppLogger.logException("setFooterData", ex, BeatSelection.class.getSimpleName());
        }
    }

    public final void updateTodayBeat() {

        try {

            // Derives today's week and day from the yyyy-MM-dd date, then applies them; the loops
            // below read the static week and day these calls leave behind.
            RouteControlDao controlHelper = new RouteControlDao(this);

            String date = AppUtils.formatCurrentDate("yyyy-MM-dd");

            controlHelper.calculateWeekDay(date);

            controlHelper.updateWeekAndDays(RouteControlDao.getRouteWeekNumber(), RouteControlDao.getRouteDayNumber());

            // Sets the route total to the working day of a row matching today's week and day; with
            // several matches the last one wins, and with none the total is left as it was.
            for (HashMap<String, String> item : beatItems) {

                if (item.get("WeekNumber").equals(String.valueOf(RouteControlDao.getRouteWeekNumber())) && item.get("DayNumber").equals(String.valueOf(RouteControlDao.getRouteDayNumber()))) {
                    RouteControlDao.setRouteTotal(AppUtils.parseIntSafe(item.get("WorkingDay")));
                }
            }

            // Stops at the first matching row, making it the selected index, the stored beat name
            // and the header text.
            for (int index = 0; index < beatItems.size(); index++) {

                HashMap<String, String> item = beatItems.get(index);
                if (item.get("WeekNumber").equals(String.valueOf(RouteControlDao.getRouteWeekNumber())) && item.get("DayNumber").equals(String.valueOf(RouteControlDao.getRouteDayNumber()))) {
                    selectedIndex = index;
                    AppConstants.selectedBeatName = item.get("BeatName");
                    todayBeatView.setText(getString(R.string.LblText_TodayBeat) + item.get("BeatName"));
                    break;
                }
            }

            // No matching row leaves selectedIndex at -1 and shows the no-beat label.
            if (selectedIndex == -1) {
                todayBeatView.setText(getString(R.string.LblText_NoBeat));
            }

        } catch (Exception ex) {
            AppLogger.logException("setWeekAndDay", ex, BeatSelection.class.getSimpleName());
        }
    }

    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // An OK from review opens customer selection using the week, day and route total
            // stored in RouteControlDao.
            if (requestCode == reviewRequestCode && resultCode == RESULT_OK) {

                Intent i;

                if (RouteSettings.getSelectionMode() == 1) {
                    i = new Intent(this, CustomerSelectionV2.class);
                } else {
                    i = new Intent(this, CustomerSelection.class);
                }

                i.putExtra("WeekNumber", RouteControlDao.getRouteWeekNumber());
                i.putExtra("DayNumber", RouteControlDao.getRouteDayNumber());
                i.putExtra("WorkingDay", RouteControlDao.getRouteTotal());

                startActivityForResult(i, customerRequestCode);
            } else if ((AppSettings.getLicenseNote().contains("AUJAN")
                    || AppSettings.getLicenseNote().contains(AppConstants.altLicenseMarker))
                    && AppConfig.defaultFlags.charAt(2) == '0') {

                finishWithResult();
            } else if (requestCode == reviewRequestCode) {
                setupAdapter();
            }

            // Whether review is shown again depends on the static BeatSelectionV2.isReviewEnabled;
            // when it is false this screen finishes without setting a result.
            if (requestCode == customerRequestCode) {
                // Returning from customer selection
                if (BeatSelectionV2.isReviewEnabled) {
                    if (AppConfig.defaultFlags.charAt(3) != '0') {
                        Intent i = new Intent(this, BeatReview.class);
                        // isBackKey marks that review was reached by coming back from customer
                        // selection, which BeatReview checks before skipping itself.
                        i.putExtra("isBackKey", true);
                        startActivityForResult(i, reviewRequestCode);
                    } else if ((AppSettings.getLicenseNote().contains("AUJAN")
                            || AppSettings.getLicenseNote().contains(AppConstants.altLicenseMarker))
                            && AppConfig.defaultFlags.charAt(2) == '0') {
                        finishWithResult();
                    }
                } else {
                    finish();
                }
            }

        } catch (Exception e) {
            AppLogger.logException("onActivityResult", e, BeatSelection.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // When the check reports the activity as already loaded, this instance finishes before
            // any layout or data work.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.beat_selection);

            setupToolbars(true,
                    true,
                    true,
                    false,
                    false,
                    new int[]{103},
                    null,
                    getString(R.string.TitleText_BeatSelection));

            // Order matters: views and the list must exist before loadBeats, and the footer runs
            // after it so beatCount is complete.
            bindViews();
            loadBeats();

            updateFooter();
            setBeatClickListener();

            // Read after loadBeats, so the shortcut flag affects only the auto-forward below and
            // later exits, not the list.
            fromShortcut = getIntent().getBooleanExtra("ShortCutButton", false);

            // With the third flag '0', a today beat found and no shortcut launch, customer
            // selection opens at once using today's row for the beat id.
            if (AppConfig.defaultFlags.charAt(2) == '0' && selectedIndex != -1 && !fromShortcut) {

                final HashMap<String, String> selectedBeat = beatItems.get(selectedIndex);

                RouteControlDao.setBeatId(AppUtils.parseIntSafe(selectedBeat.get("BeatID")));

                Intent i;
                if (RouteSettings.getSelectionMode() == 1) {
                    i = new Intent(this, CustomerSelectionV2.class);
                } else {
                    i = new Intent(this, CustomerSelection.class);
                }
                i.putExtra("WeekNumber", RouteControlDao.getRouteWeekNumber());
                i.putExtra("DayNumber", RouteControlDao.getRouteDayNumber());
                i.putExtra("WorkingDay", RouteControlDao.getRouteTotal());

                startActivityForResult(i, customerRequestCode);
            }

            AppLogger.writeTaggedLog("BeatSelection - onCreate", getClass().getSimpleName(), Log.VERBOSE, "NAV");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, BeatSelection.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "BeatSelection - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppLogger.writeTaggedLog("KEYCODE_BACK", BeatSelection.class.getSimpleName(), Log.VERBOSE, "NAV");
            finishWithResult();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Language is applied before super.onResume, unlike BeatReview, which applies it after.
        AppUtils.setLanguage(this);
        super.onResume();
    }
}
