/*
 * Shows a list of filter category groups passed in by the calling screen and returns the tapped
 * row's position as the activity result. initialize reads a bundle whose entries are parcelable
 * lists stored under "data1", "data2" and so on, then hands the resulting list of groups to a
 * BaseAdapter that shows one row per group. Each row is labelled with the description of the last
 * category in its group. Tapping a row puts its position under responseDataKey, sets RESULT_OK and
 * finishes. onCreate must set the layout before initialize runs, or the list view lookup finds
 * nothing.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterProspect extends Activity {
    public ListView listView;
    /**
     * Set by the adapter constructor to the same list passed to populateList; getCount and getItem
     * read it, while getView reads labels from filterGroups, so both must hold the same groups in
     * the same order.
     */
    public ArrayList<ArrayList<DbCategoryBase>> adapterGroups;
    /**
     * One entry per category group read from the intent, in key order data1, data2, and so on.
     */
    public ArrayList<ArrayList<DbCategoryBase>> filterGroups;
    /**
     * Prefix of the per-group keys inside the filterCategoryKey bundle: group i is stored under
     * "data" + (i + 1), so the first group is "data1".
     */
    public static String dataKey = "data";
    public static String responseDataKey = "responseData";
    public static String selectedIdKey = "selectedId";
    public static String filterCategoryKey = "filterCategory";
    public static String filterTypeKey = "filterType";
    public static String screenTypeKey = "screenType";
    public static String selectedFilterKey = "SelectedFilter";


    /**
     * Parcelable pair of a selected id and a text. Fields are written and read in the same order,
     * int then string, which the Parcel format relies on. writeInt unboxes selectedId, so it must
     * be non-null before the object is written.
     */
    public static class FilterResponse implements Parcelable {
        public Integer selectedId;
        public String text;

        public FilterResponse() {

        }
        public FilterResponse(Parcel source) {
            selectedId = source.readInt();
            text = source.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel target, int flags) {
            target.writeInt(selectedId);
            target.writeString(text);
        }
        /**
         * Lets the platform rebuild instances from a Parcel through the Parcel constructor, as
         * Parcelable requires.
         */
        public static final Creator<FilterResponse> CREATOR = new Creator<FilterResponse>() {
            public FilterResponse createFromParcel(Parcel source) {
                return new FilterResponse(source);
            }

            public FilterResponse[] newArray(int size) {
                return new FilterResponse[size];
            }
        };
    }

    /**
     * Reads the groups from the intent, binds the adapter and installs the click listener. Any
     * exception is logged and leaves the list unbound; for example, a missing filterCategoryKey
     * bundle makes answerData null, and its size() call throws.
     */
    public final void initialize() {
        //get the form controls
        try {
            this.listView = (ListView) this.findViewById(R.id.list);
            this.filterGroups = new ArrayList<ArrayList<DbCategoryBase>>();
            ArrayList<DbCategoryBase> filterGroup = new ArrayList<DbCategoryBase>();
            Map<Byte,?> additionalSelectedIds = new HashMap<>();
            //set the data from the intent
            this.filterGroups.clear();
            //get the bundle of filter categories
            Bundle answerData = getIntent().getBundleExtra(filterCategoryKey);
            List<String> selectedIds = getIntent().getStringArrayListExtra(selectedIdKey);

            final Byte filterType = getIntent().getByteExtra(filterTypeKey, (byte) 0);
            final int caller = getIntent().getIntExtra(screenTypeKey, 0);
            // Runs once per bundle entry and assumes the keys are exactly data1..dataN; a bundle
            // with three entries is read as data1, data2 and data3.
            for (int i =0; i < answerData.size(); i++) {
                filterGroup = answerData.getParcelableArrayList(dataKey + (i + 1));
                this.filterGroups.add(filterGroup);
            }
            final int selectedFilterId = getIntent().getIntExtra(selectedFilterKey,-1);
            // The groups must be fully loaded first, because the adapter keeps a reference to this
            // list rather than a copy.
            populateList(filterGroups);
            //attach the on selection listener. The selected position is returned as the response.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View childView, int position, long id) {
                    // The launching intent is reused as the reply, so every extra the caller sent
                    // comes back along with the clicked position.
                    Intent answerIntent = getIntent();
                    answerIntent.putExtra(responseDataKey, position);
                    setResult(RESULT_OK, answerIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            AppLogger.logException("intialize", e, FilterProspect.class.getSimpleName());
        }
    }
    //methods to implement the custom adapter for the prospect list
    public void populateList(ArrayList<ArrayList<DbCategoryBase>> filterGroup) {
        ListAdapter adapter = new FilterExpandableListAdapter(filterGroup);
        //attach the list view and adapter to the list control.
        listView.setAdapter(adapter);
    }

    /**
     * Click handler for the return button; it finishes without calling setResult.
     */
    public void btnReturnResponse(View v) {
        try {
            this.finish();
        } catch (Exception e) {
            AppLogger.logException("btnReturnResponse", e, FilterProspect.class.getSimpleName());
        }

    }
    //adapter for the prospect list
    public class FilterExpandableListAdapter extends BaseAdapter {

        /**
         * Stores the list in the outer activity's adapterGroups field rather than in the adapter,
         * so a second adapter would replace the list the first one reads.
         */
        public FilterExpandableListAdapter( ArrayList<ArrayList<DbCategoryBase>> masterCategories) {
            try {
                adapterGroups = masterCategories;
            } catch (Exception e) {
                AppLogger.logException("FilterExpandableListAdapter", e, FilterExpandableListAdapter.class.getSimpleName());
            }
        }


        @Override
        public int getCount() {
            return adapterGroups.size();
        }

        @Override
        public Object getItem(int i) {
            return adapterGroups.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the row id.
            return i;
        }

        /**
         * Reuses a recycled row through the GroupViewHolder kept in its tag, so only new rows
         * inflate the layout and look up the TextView. Exceptions are logged and the view is
         * returned as it stands.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                GroupViewHolder holder;
                ArrayList<DbCategoryBase> filterGroup;
                if (view == null) {
                    holder = new GroupViewHolder();
                    LayoutInflater infalInflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    view = infalInflater.inflate(R.layout.filter_groupview_layout, null);

                    holder.questionText = (TextView) view
                            .findViewById(R.id.txt_Question);
                    view.setTag(holder);
                } else {
                    holder = (GroupViewHolder) view.getTag();
                }
                if (holder != null) {
                    filterGroup = filterGroups.get(i);
                    // Starting at -1 and counting each category leaves indexToShow at size - 1: a
                    // group of three goes 0, 1, 2, so the third description is shown. An empty
                    // group keeps -1, get(-1) throws, and the row keeps its previous text.
                    int groupCount = -1;
                    int indexToShow = -1;
                    for (DbCategoryBase category : filterGroup) {
                        groupCount++;
                        indexToShow = groupCount;
                    }
                    //the last category will be displayed
                    holder.questionText.setText(filterGroup.get(indexToShow).getCategoryDescription());
                }

            } catch (Exception e) {
                AppLogger.logException("getView", e, FilterExpandableListAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    public class GroupViewHolder {
        public TextView questionText;
    }
    /**
     * Reapplies the app language after a configuration change, and again on every resume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    /**
     * The no-title feature must be requested before setContentView. If checkActivityLoaded returns
     * true, the activity finishes before any layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(AppUtils.checkActivityLoaded((Context)this)){finish();return;}
        this.setContentView(R.layout.filter_prospect_layout);
        initialize();

    }
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this,"FilterProspect - onDestroy");
        super.onDestroy();
    }
    @Override
    public void onResume() {

        super.onResume();
        AppUtils.setLanguage(this);
    }


}
