package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.data.RouteReports;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The route dashboard's review lists, chosen by the extra ROUTEREVIEW_TYPE: 1 (Collection) lists
 * the route's pending invoices that still have a balance (RouteReports.getPendingInvoices),
 * 2 (Messages/Notes) the route messages (RouteReports.getRouteMessages). Back answers result 1,
 * which the dashboard does not pass on.
 */
public class RouteReview extends XnappBaseActivity {

    public static final String TYPE_EXTRA = "ROUTEREVIEW_TYPE";
    public static final int TYPE_COLLECTION = 1;
    public static final int TYPE_MESSAGES = 2;

    public int reviewType = TYPE_COLLECTION;
    public ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    public ListView reviewListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            reviewType = getIntent().getIntExtra(TYPE_EXTRA, TYPE_COLLECTION);
            setContentView(R.layout.location_list);
            setupToolbars(false, false, true, false, false, null, null,
                    getString(R.string.TitleText_RouteReview) + " - "
                            + getString(reviewType == TYPE_MESSAGES ? R.string.LblText_MessagesNotes : R.string.LblText_Collection));

            reviewListView = (ListView) findViewById(R.id.listView);
            if (reviewType == TYPE_MESSAGES)
                loadMessages();
            else
                loadPendingInvoices();

            reviewListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"line1", "line2"}, new int[]{android.R.id.text1, android.R.id.text2}));
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, RouteReview.class.getSimpleName());
        }
    }

    public final void loadPendingInvoices() {
        Cursor cursor = new RouteReports(this).getPendingInvoices();
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                String prefix = cursor.getString(cursor.getColumnIndex("InvoicePrefix"));
                row.put("line1", (prefix == null ? "" : prefix) + cursor.getString(cursor.getColumnIndex("InvoiceNumber"))
                        + "  (" + cursor.getInt(cursor.getColumnIndex("CustomerID")) + ")");
                row.put("line2", cursor.getString(cursor.getColumnIndex("InvoiceDate")) + "  "
                        + AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount"))) + " / "
                        + AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("BalanceAmount"))));
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
    }

    public final void loadMessages() {
        Cursor cursor = new RouteReports(this).getRouteMessages();
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("line1", cursor.getString(cursor.getColumnIndex("Message")));
                row.put("line2", cursor.getString(cursor.getColumnIndex("MessageCode")));
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSwipeRight() {
        setResult(1);
        finish();
    }
}
