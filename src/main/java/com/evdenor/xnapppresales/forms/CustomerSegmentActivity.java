/*
 * Shows the customer segments read from the local store as a list and opens the promotion screen
 * for the segment the user taps. onCreate must call initListView before bindAdapter, because the
 * adapter is set on the ListView that initListView looks up. loadSegments fills the segments list,
 * and the adapter then reads that same list by reference. A tap passes the segment's index and the
 * current customer ID to PromotionInfo. The back key and goBack close the screen and save the
 * navigation history to file.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerData;
import app.data.PromotionQueries2;
import app.data.SelectionItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class CustomerSegmentActivity extends XnappBaseActivity {

    /**
     * Set by initListView; if it is still null, bindAdapter's call throws and the exception is
     * only logged.
     */
    public ListView segmentListView;
    /**
     * Filled by loadSegments and shared by reference with the adapter and the click handler, so
     * both see the same rows in the same order.
     */
    public ArrayList<SelectionItem> segments = new ArrayList<>();


    public final void initListView() {
        try {
            segmentListView = (ListView) findViewById(R.id.lv_CustomerSegment);
            segmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CustomerSegmentActivity.this, PromotionInfo.class);
                    // The row position indexes the activity's list directly, not the adapter's
                    // getItem, which returns null. This works because the adapter wraps this same
                    // list.
                    intent.putExtra("CUSTOMER_SEGMENT_ID", segments.get(position).getIndex());
                    intent.putExtra("CUSTOMERPROMOTION", CustomerData.getCustomerId());
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, CustomerSegmentActivity.class.getSimpleName());
        }
    }

    public final void loadSegments() {
        Cursor cursor = null;
        try {
            // Clearing first means a repeated load replaces the rows instead of adding duplicates.
            segments.clear();

            PromotionQueries2 promotionQueries2 = new PromotionQueries2(this);
            cursor = promotionQueries2.getCustomerSegment();
            // A null or empty cursor leaves the list empty, so the screen shows no rows.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    SelectionItem segment = new SelectionItem();
                    segment.setIndex(cursor.getInt(cursor.getColumnIndex("SegmentID")));
                    segment.setLabel(cursor.getString(cursor.getColumnIndex("SegmentCode")));
                    // A null, empty or English language setting reads SegmentDescription; any
                    // other language reads SegmentDescriptionA. For example, a setting equal to
                    // the English label string in any letter case picks the first column.
                    if(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                        segment.setDetail(cursor.getString(cursor.getColumnIndex("SegmentDescription")));
                    } else {
                        segment.setDetail(cursor.getString(cursor.getColumnIndex("SegmentDescriptionA")));
                    }
                    segments.add(segment);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            // If a row fails to read, the rows already added stay in the list and the rest are
            // skipped.
            FileLogger.logException("loadList", ex, getClass().getSimpleName());
        } finally {
            // Closes the cursor whether the loop ended normally or threw.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public final void bindAdapter() {
        try {
            segmentListView.setAdapter(new CustomerSegmentAdapter(segments));
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, CustomerSegmentActivity.class.getSimpleName());
        }
    }

    public final void goBack() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
            if (toolbar != null && toolbar.hasExpandedActionView()) {
                toolbar.collapseActionView();
            }

            finish();
            // finish() only marks the activity to close, so the history save still runs in this
            // same call.
            AppUtils.saveHistoryToFile(this);
        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, CustomerSegmentActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When checkActivityLoaded reports true, this instance finishes without inflating its
        // layout or loading any data.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_customer_segment);

        setupToolbars(false, false, true, true, false,
                new int[]{}, null,
                getString(R.string.LblText_CustSegments));

        initListView();
        loadSegments();
        bindAdapter();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CustomerSegment - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of a press is handled. Repeats sent while the key is
                // held have a count above zero, fall through and return false, so holding back
                // closes the screen once.
                if (event.getRepeatCount() == 0) {
                    goBack();
                    return true;
                }
                break;
        }

        // Any other key returns false without calling the superclass handler.
        return false;
    }

    /**
     * Binds each SelectionItem to a row, showing its label as the segment code and its detail as
     * the description.
     */
    public class CustomerSegmentAdapter extends BaseAdapter {

        public ArrayList<SelectionItem> segments = new ArrayList<SelectionItem>();

        public CustomerSegmentAdapter(ArrayList<SelectionItem> entities) {
            try {
                // Keeps a reference, not a copy, so later changes to the activity's list show up
                // once the list view refreshes.
                segments = entities;
            } catch (Exception ex) {
                FileLogger.logException("CustomerSegmentListViewAdapter", ex, CustomerSegmentAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return segments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                SegmentViewHolder holder;

                // Rows are recycled. A new row is inflated and its holder stored as the tag only
                // when the list view offers no old view; otherwise the stored holder is reused.
                if (view == null)
                /* There is no view at this position, we create a new one.
                   In this case by inflating an xml layout */
                {
                    holder = new SegmentViewHolder();
                    LayoutInflater viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = viewInflater.inflate(R.layout.customer_segment_info_main, null);

                    holder.segmentCode = (TextView)view.findViewById(R.id.tvSegmentCode);
                    holder.description = (TextView)view.findViewById(R.id.tvDescription);
                    LinearLayout row1Layout = (LinearLayout)view.findViewById(R.id.mainLayout);

                    view.setTag(holder);
                } else {
                    holder = (SegmentViewHolder)view.getTag();
                }

                // A recycled view that has no holder tag is returned without being filled.
                if (holder != null) {
                    holder.segmentCode.setText(segments.get(position).getLabel());
                    holder.description.setText(segments.get(position).getDetail());
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, CustomerSegmentAdapter.class.getSimpleName());
            }
            return view;
        }

        public class SegmentViewHolder {
            public TextView segmentCode;
            public TextView description;
        }
    }
}
