/*
 * Lists the loyalty schemes returned by LoyaltyDb.getLoyaltyPrograms and lets the user narrow them
 * with a search query. initViews creates the store and loads every cursor row into the schemes
 * field, which is bound to the ListView through LoyaltyInfoAdapter. Each search builds the shown
 * list again from that full list and binds a new adapter. A row tap reads the adapter's own list,
 * so a tap on a filtered row opens the matching scheme in LoyaltyschemePromotionDetails, and this
 * screen then finishes. The item count label follows the size of the list last shown.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.LoyaltyDb;
import app.model.LoyaltyScheme;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class LoyaltyProgramsList extends XnappBaseActivity {
    public ListView listView;
    public LoyaltyDb schemeStore;
    /**
     * The full, unfiltered result of the last load; filtering never changes it and only copies
     * matching items into a new list.
     */
    public ArrayList<LoyaltyScheme> schemes;
    public TextView itemCountView;
    /**
     * The search text; it stays null until the first call to onSearchQueryChanged.
     */
    public String filterText;
    /**
     * The number of rows shown, written by loadSchemeData and applyFilter and copied into
     * itemCountView.
     */
    public int itemCount = 0;

    /**
     * A null list changes nothing. Empty filter text binds the given list itself. Any other text
     * binds a new list holding only the schemes that pass matchesFilter, in their original order.
     * For example, three schemes of which one matches "gold" give one row and a count of 1.
     */
    public final void applyFilter(ArrayList<LoyaltyScheme> aSchemeArrayList) {
        try {
            if (aSchemeArrayList != null) {
                if (this.filterText.equals("")) {
                    bindAdapter(aSchemeArrayList);

                    itemCount = aSchemeArrayList.size();

                    if (itemCountView != null)
                        itemCountView.setText(String.valueOf(itemCount));
                } else {
                    ArrayList<LoyaltyScheme> objSchemeFilterArrayList = new ArrayList<LoyaltyScheme>();
                    try {
                        for (int i = 0; i < aSchemeArrayList.size(); i++) {
                            LoyaltyScheme aScheme = aSchemeArrayList.get(i);
                            if (matchesFilter(aScheme))
                                objSchemeFilterArrayList.add(aScheme);
                        }
                        bindAdapter(objSchemeFilterArrayList);

                        itemCount = objSchemeFilterArrayList.size();

                        if (itemCountView != null)
                            itemCountView.setText(String.valueOf(itemCount));
                    } catch (Exception ex) {
                        AppLogger.logException("searchText", ex, this.getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("searchText", ex, LoyaltyProgramsList.class.getSimpleName());
        }
    }

    /**
     * Every word must match. The filter is split on single spaces, and each word must appear,
     * ignoring case, in the description or, when it is not null, in the localized description. The
     * loop stops at the first word that fails, so "gold cash" matches "Gold Cashback" but not
     * "Gold Plan". Consecutive spaces produce empty words, which every string contains, so they
     * never reject a scheme. On an exception, the error is logged and the flag is returned as it
     * stood at that moment.
     */
    public final boolean matchesFilter(LoyaltyScheme mScheme) {
        boolean flag = false;
        try {
            String[] words;
            if (String.valueOf(filterText).contains(" ")) {
                words = (String.valueOf(filterText)).split(" ");
            } else {
                words = new String[]{String.valueOf(filterText)};
            }
            for (String word : words) {
                if (mScheme.getSchemeDescription().toUpperCase().contains(word.toUpperCase()) || (mScheme.getLocalizedSchemeDescription() != null && mScheme.getLocalizedSchemeDescription().toUpperCase().contains(word.toUpperCase()))) {
                    flag = true;
                } else {
                    flag = false;
                    break;
                }
            }
            return flag;
        } catch (Exception ex) {
            AppLogger.logException("wildCardFilter", ex, LoyaltyProgramsList.class.getSimpleName());
        }
        return flag;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        filterText = query;
        applyFilter(schemes);
        AppUtils.saveHistory(this, query);
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    /**
     * Builds a fresh adapter on every call. The adapter keeps the given list itself, so binding
     * schemes shares that list with the activity.
     */
    public final void bindAdapter(ArrayList<LoyaltyScheme> appSchemes) {
        ListAdapter adapter = new LoyaltyInfoAdapter(this, appSchemes);
        listView.setAdapter(adapter);
    }

    /**
     * Order matters. schemes and schemeStore must exist, and listView must be found, before
     * loadSchemeData fills the list and binds it. itemCountView is looked up afterwards, so it
     * shows the count set by the load, or 0 when nothing was loaded.
     */
    public final void initViews() {
        try {
            //ArrayList to store the schemes
            schemes = new ArrayList<>();

            schemeStore = new LoyaltyDb(this);

            listView = findViewById(R.id.listView_loyalty);
            loadSchemeData();

            itemCountView = findViewById(R.id.ItemCount);
            if (itemCountView != null)
                itemCountView.setText(String.valueOf(this.itemCount));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // the adapter holds the list currently shown, which may be filtered
                    LoyaltyScheme aScheme = ((LoyaltyInfoAdapter) listView.getAdapter()).schemes.get(position);

                    // The details screen reads the scheme with getSerializableExtra, so it goes in
                    // as a Serializable extra under schemeExtraKey. This list finishes right after
                    // starting that screen.
                    final Intent i = new Intent(LoyaltyProgramsList.this, LoyaltyschemePromotionDetails.class);
                    i.putExtra(LoyaltyschemePromotionDetails.schemeExtraKey, aScheme);
                    startActivity(i);

                    finish();
                }
            });

        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, LoyaltyProgramsList.class.getSimpleName());
        }
    }

    /**
     * Clears schemes first, so a repeated call replaces the list instead of adding to it. Each
     * cursor row becomes one LoyaltyScheme, read by column name, and the cursor is closed after
     * the last row. The adapter is bound and itemCount updated only when at least one row was
     * read, so an empty result leaves the list without an adapter and the count unchanged.
     */
    public void loadSchemeData() {
        try {
            schemes.clear();

            Cursor aCursor = schemeStore.getLoyaltyPrograms();
            if (aCursor != null) {
                if (aCursor.moveToFirst()) {
                    do {
                        LoyaltyScheme aScheme = new LoyaltyScheme();
                        aScheme.setSchemeId(aCursor.getInt(aCursor.getColumnIndex("SchemeID")));
                        aScheme.setSchemeCode(aCursor.getString(aCursor.getColumnIndex("SchemeCode")));
                        aScheme.setSchemeDescription(aCursor.getString(aCursor.getColumnIndex("SchemeDescription")));
                        aScheme.setSchemeDescriptionLocal(aCursor.getString(aCursor.getColumnIndex("SchemeDescriptionA")));

                        aScheme.setGroupCode(aCursor.getString(aCursor.getColumnIndex("GroupCode")));
                        aScheme.setGroupDescription(aCursor.getString(aCursor.getColumnIndex("GroupDescription")));
                        aScheme.setGroupDescriptionLocal(aCursor.getString(aCursor.getColumnIndex("GroupDescriptionA")));

                        aScheme.setStartDate(aCursor.getString(aCursor.getColumnIndex("StartDate")));
                        aScheme.setEndDate(aCursor.getString(aCursor.getColumnIndex("EndDate")));
                        aScheme.setPaymentStartDate(aCursor.getString(aCursor.getColumnIndex("PaymentStartDate")));
                        aScheme.setPaymentEndDate(aCursor.getString(aCursor.getColumnIndex("PaymentEndDate")));

                        aScheme.setSchemeType(aCursor.getInt(aCursor.getColumnIndex("SchemeType")));
                        aScheme.setEnrollStatus(aCursor.getInt(aCursor.getColumnIndex("EnrollStatus")));

                        // Amounts are read with getDouble, so a stored 1250.75 stays 1250.75.
                        aScheme.setTargetAmount(aCursor.getDouble(aCursor.getColumnIndex("TargetAmount")));
                        aScheme.setAchievedAmount(aCursor.getDouble(aCursor.getColumnIndex("AchievedAmount")));

                        schemes.add(aScheme);
                    }
                    while (aCursor.moveToNext());
                }
                aCursor.close();
            }
            if (schemes.size() > 0) {
                itemCount = schemes.size();
                bindAdapter(schemes);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadLoyaltySchemeData", ex, LoyaltyProgramsList.class.getSimpleName());
        }
    }

    //back button
    public final void goBack() {
        try {
            finish();
        } catch (Exception ex) {
            AppLogger.logException("setBackView", ex, LoyaltyProgramsList.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.loyalty_programs);
            // Sets up the toolbar with this screen's title before initViews fills the list.
            setupToolbars(true, false, true, true, true, new int[]{}, new int[]{102}, getString(R.string.LblText_LoyaltyPrograms));
            initViews();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, LoyaltyProgramsList.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "LoyaltyProgramonDestroy - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event, ignoring auto-repeat, closes the screen through goBack.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Shows one row per scheme in its own list. A holder stored in each row's tag lets recycled
     * rows skip the view lookups.
     */
    public class LoyaltyInfoAdapter extends BaseAdapter {

        /**
         * The constructor replaces this with the caller's list itself, not a copy; the item click
         * handler reads it directly by position.
         */
        public ArrayList<LoyaltyScheme> schemes = new ArrayList<>();

        public LoyaltyInfoAdapter(Context context, ArrayList<LoyaltyScheme> lInfoArrayList) {
            try {
                this.schemes = lInfoArrayList;
            } catch (Exception ex) {
                AppLogger.logException("LoyaltyInfoListViewAdapter",
                        ex, this.getClass().getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return this.schemes.size();
        }

        /**
         * Always returns null, and getItemId always returns 0, so callers take schemes by position
         * from the schemes field instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is passed in; otherwise it reuses that view
         * and its holder. The row shows the localized code and description when AppConfig.language
         * is set and differs, ignoring case, from the English label string. It shows the default
         * code and description otherwise, including when the language is null or empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListRowHolder holder;
            View listRow = null;
            try {
                if (convertView == null) {
                    holder = new ListRowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    listRow = inflater.inflate(R.layout.loyalty_programs_row, null);

                    holder.codeView = listRow.findViewById(R.id.tvSchemeCode);
                    holder.descriptionView = listRow.findViewById(R.id.tvSchemeDescription);

                    listRow.setTag(holder);
                } else {
                    listRow = convertView;
                    holder = (ListRowHolder) listRow.getTag();
                }
                if (holder != null) {
                    LoyaltyScheme aScheme = schemes.get(position);

                    if (AppConfig.language != null && AppConfig.language.length() != 0 &&
                            !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                        holder.codeView.setText(aScheme.getLocalizedSchemeCode());
                        holder.descriptionView.setText(aScheme.getLocalizedSchemeDescription());
                    } else {
                        holder.codeView.setText(aScheme.getSchemeCode());
                        holder.descriptionView.setText(aScheme.getSchemeDescription());
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, LoyaltyInfoAdapter.class.getSimpleName());
            }
            return (listRow);
        }
    }

    /**
     * Caches the two text views of a row, so getView looks them up only once per inflated row.
     */
    public class ListRowHolder {
        public TextView codeView;
        public TextView descriptionView;
    }
}
