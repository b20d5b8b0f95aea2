/*
 * Dialog-styled activity that lets the user pick an order status to filter by. The rows come from
 * the static list OrderHistoryList.orderStatuses. Picking a row finishes with RESULT_OK and that
 * status's ID under the extra SELECTEDID. The clear toolbar item and the back key also finish with
 * RESULT_OK, but with -2 as the ID.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class FilterOrderHistory extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.writeTaggedLog("oncreate : start", "FilterOrderHistory", Log.VERBOSE, "TRACE");
        // The window feature and theme are set before setContentView, since Android requires
        // window features to be requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(AppUtils.getDialogThemeResId(AppConfig.appTheme));
        setContentView(R.layout.filtersingle_listview);
        ListView list = (ListView) findViewById(R.id.listViewDetails);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
        toolbar.inflateMenu(R.menu.menu_toolbar_header_filter_v2);
        // The done item is hidden because tapping a row already returns the choice and closes the
        // screen.
        toolbar.findViewById(R.id.item_done).setVisibility(View.GONE);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.item_clear) {
                    AppLogger.writeTaggedLog("Filter Cleared", "FilterOrderHistory", Log.VERBOSE, "TRACE");
                    clearFilter();
                }
                // Returns false for every item, including the clear item it acts on.
                return false;
            }
        });

        // No adapter is set when the list is empty, so the screen shows no rows.
        if (OrderHistoryList.orderStatuses.size() > 0) {
            AppLogger.writeTaggedLog("Setting Adapter", "FilterOrderHistory", Log.VERBOSE, "TRACE");
            FilterAdapter adapter = new FilterAdapter(OrderHistoryList.orderStatuses);
            list.setAdapter(adapter);
        }

        list.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> a, View v, int position, long id) {
                AppLogger.writeTaggedLog("Filter Selected", "FilterOrderHistory", Log.VERBOSE, "TRACE");
                // The position indexes the same static list the adapter displays, so the row
                // tapped maps to its status ID.
                int selFilterId = OrderHistoryList.orderStatuses.get(position).getStatusId();
                Intent output = new Intent();
                output.putExtra("SELECTEDID", selFilterId);
                setResult(RESULT_OK, output);
                finish();
            }
        });
    }

    public void clearFilter() {
        try {
            AppLogger.writeTaggedLog("setBackView", "FilterOrderHistory", Log.VERBOSE, "TRACE");
            Intent output = new Intent();
            // -2 marks a cleared filter; it is returned with RESULT_OK rather than as a cancel.
            output.putExtra("SELECTEDID", -2);
            setResult(RESULT_OK, output);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("setBackView", ex, FilterOrderHistory.class.getSimpleName());
        }
    }

    /**
     * Wraps the caller's list by reference rather than copying it.
     */
    public class FilterAdapter extends BaseAdapter {
        public ArrayList<OrderHistoryList.OrderStatus> Filter = new ArrayList<>();

        public FilterAdapter(ArrayList<OrderHistoryList.OrderStatus> items) {
            try {
                Filter = items;
            } catch (Exception ex) {
                AppLogger.logException("SingleTextFilter", ex, FilterAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return Filter.size();
        }

        @Override
        public Object getItem(int position) {
            return Filter.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder;
            try {
                if (convertView == null) {
                    holder = new FilterViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.filtersingle_row, null);
                    holder.filterNameView = (TextView) convertView.findViewById(R.id.tvFilterName);
                    convertView.setTag(holder);
                } else {
                    holder = (FilterViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    OrderHistoryList.OrderStatus object = Filter.get(position);
                    // When AppConfig.language is non-empty and differs from the English label
                    // string, getDescriptionA is shown; a null or empty language falls back to
                    // getDescription.
                    if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                        holder.filterNameView.setText(object.getDescriptionA());
                    } else {
                        holder.filterNameView.setText(object.getDescription());
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, FilterAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    public class FilterViewHolder {
        public TextView filterNameView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Every back press, repeats included, clears the filter and returns -2. The method returns
        // false for all keys and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLogger.writeTaggedLog("Back Press", "FilterOrderHistory", Log.VERBOSE, "TRACE");
            clearFilter();
        }
        return consume;
    }
}
