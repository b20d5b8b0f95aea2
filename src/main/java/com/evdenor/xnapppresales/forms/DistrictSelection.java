/*
 * Lets the user pick a district from a searchable list and returns the chosen row's index to the
 * caller. loadDistrictData reads district codes and descriptions into a static list and shows it.
 * An empty search query reloads that list; any other query builds a static filtered list of the
 * rows that match every word. Choosing a row sets the result to its position, records in a static
 * flag whether that position refers to the filtered or the full list, and closes the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.data.CustomerOperations;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DistrictSelection extends XnappBaseActivity {

    public ListView districtListView;
    /**
     * Keys used in each row map: index 0 holds the street code and index 1 its description, and
     * both matching and the list adapters use these keys.
     */
    public String[] columnKeys = {"Id", "Desc"};
    public float[] columnWeights = {2, 1, 1};
    public static ArrayList<HashMap<String, String>> districtList = null;
    public static boolean fromFilteredList;
    public static ArrayList<HashMap<String, String>> filteredDistricts;
    public CharSequence filterText = "";

    /**
     * Every space-separated word must appear, ignoring case, in either the description or the
     * code; the first word found in neither returns false. For example, "nor 12" matches code
     * "120" with description "North". A filter of only spaces splits into no words, so isMatching
     * stays false and nothing matches. A missing map value throws, which is logged and treated as
     * a non-match.
     */
    public final boolean matchesFilter(final HashMap<String, String> data) {
        boolean isMatching = false;
        try {
            String[] wildCardCollection = (String.valueOf(filterText).contains(" ")) ? String.valueOf(filterText).split(" ") : new String[]{String.valueOf(filterText)};

            // Check if words match the filter in any sequence. All words should match.
            for (String word : wildCardCollection) {
                if ((data.get(columnKeys[1]).toUpperCase().contains(word.toUpperCase())) ||
                        (data.get(columnKeys[0]).toUpperCase().contains(word.toUpperCase()))) {
                    isMatching = true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, DistrictSelection.class.getSimpleName());
        }
        return isMatching;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        filterText = query;
        // The query is saved to history after the list is filtered, on every change.
        applyFilter();
        AppUtils.saveHistory(this, query);
    }

    public final void applyFilter() {
        // An empty filter reloads the full list from the database instead of reusing the cached
        // one.
        if (filterText.equals("")) {
            loadDistrictData();
            return;
        }
        // Until a load has produced a list there is nothing to search, so the displayed list is
        // left unchanged.
        if (districtList != null) {

            filteredDistricts = new ArrayList<HashMap<String, String>>();
            try {
                for (int i = 0; i < districtList.size(); i++) {

                    HashMap<String, String> data = districtList.get(i);
                    if (matchesFilter(data)) {
                        filteredDistricts.add(data);
                    }
                }
                districtListView.setAdapter(new ReadOnlyListAdapter(DistrictSelection.this, R.layout.common_listview_readonly, columnKeys, filteredDistricts, columnWeights, columnKeys.length, -1));
                districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        fromFilteredList = true;
                        Intent returnData = new Intent();
                        // The extra carries the row position, not a name; fromFilteredList records
                        // whether that position indexes filteredDistricts or districtList.
                        returnData.putExtra("DistrictName", position);
                        setResult(RESULT_OK, returnData);
                        DistrictSelection.this.finish();
                    }
                });

            } catch (Exception ex) {
                FileLogger.logException("filterdData", ex, DistrictSelection.class.getSimpleName());
            }
        }
    }

    public final void loadDistrictData() {

        Cursor myCursor = null;
        try {
            CustomerOperations customerOperations = new CustomerOperations(this);
            myCursor = customerOperations.getDistrictList();
            districtList = new ArrayList<HashMap<String, String>>();
            // A null or empty cursor leaves districtList empty but still displayed, so any later
            // filter finds nothing.
            if (myCursor != null && myCursor.moveToFirst()) {
                while (!myCursor.isAfterLast()) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(columnKeys[0], myCursor.getString(myCursor.getColumnIndex("StreetCode")));
                    map.put(columnKeys[1], myCursor.getString(myCursor.getColumnIndex("StreetDescription")));
                    districtList.add(map);
                    myCursor.moveToNext();
                }
            }
            districtListView.setAdapter(new ReadOnlyListAdapter(DistrictSelection.this, R.layout.common_listview_readonly, columnKeys, districtList, columnWeights, columnKeys.length, -1));
            districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fromFilteredList = false;
                    Intent returnData = new Intent();
                    returnData.putExtra("DistrictName", position);
                    setResult(RESULT_OK, returnData);
                    DistrictSelection.this.finish();
                }
            });

        } catch (Exception ex) {
            FileLogger.logException("loadDistrictData", ex, DistrictSelection.class.getSimpleName());
        } finally {
            // The cursor is closed whether reading succeeds or throws.
            if (myCursor != null) {
                myCursor.close();
            }
        }
    }

    public final void goBack() {
        try {
            Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_header);

            // An open search view is collapsed and the filter cleared before the activity
            // finishes; the history is written to file after that.
            if (toolBar != null && toolBar.hasExpandedActionView()) {
                toolBar.collapseActionView();
                filterText = "";
            }
            DistrictSelection.this.finish();
            AppUtils.saveHistoryToFile(this);
        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, DistrictSelection.class.getSimpleName());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.distrct_layout);

        setupToolbars(false, false, true, true, true, null, new int[]{ 102 }, getString(R.string.TitleText_SelectDistrict));

        // The list view must be found before loading, because loadDistrictData sets its adapter
        // and click listener.
        districtListView = (ListView) findViewById(R.id.listView_district);
        loadDistrictData();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "DistrictSelection - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key event, repeats included, goes through goBack rather than the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }
}
