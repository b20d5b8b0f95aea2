package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.adapter.DebouncedItemClickListener;
import app.data.UnservicedCustomers;
import app.util.AppConfig;
import app.util.AppLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * End of day: today's planned customers that were neither visited nor given a no-service reason
 * (UnservicedCustomers.getCustomerList, rows without a ReasonCode). A tap asks NoSales for the
 * reason of that customer; the footer's unserviced-customers item (122) asks one reason for every customer of
 * unservicedList (NoSales with CustomerId 0). The list is read again after each reason and the
 * screen closes when no customer is left.
 */
public class UnservicedCustomer extends XnappBaseActivity {

    public static final int REASON_REQUEST = 1;
    public static final int MENU_SELECT_ALL = 122;

    /** The customers still without a reason: CustomerID, CustomerCode, CustomerName (NoSales reads CustomerID). */
    public static ArrayList<HashMap<String, String>> unservicedList = new ArrayList<>();

    public ListView customerListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.location_list);
            setupToolbars(true, false, true, false, false, new int[]{MENU_SELECT_ALL}, null,
                    getString(R.string.TitleText_Unserviced_Customer));
            customerListView = (ListView) findViewById(R.id.listView);
            customerListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> customer = unservicedList.get(position);
                    askReason(Integer.parseInt(customer.get("CustomerID")), customer.get("CustomerName"));
                }
            });
            loadCustomers();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, UnservicedCustomer.class.getSimpleName());
        }
    }

    public final void loadCustomers() {
        unservicedList = new ArrayList<>();
        Cursor cursor = new UnservicedCustomers(this).getCustomerList();
        if (cursor != null) {
            try {
                boolean localName = AppConfig.language != null && AppConfig.language.length() != 0
                        && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English));
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(cursor.getColumnIndex("ReasonCode")))
                        continue;
                    HashMap<String, String> customer = new HashMap<>();
                    customer.put("CustomerID", String.valueOf(cursor.getInt(cursor.getColumnIndex("CustomerID"))));
                    customer.put("CustomerCode", cursor.getString(cursor.getColumnIndex("CustomerCode")));
                    customer.put("CustomerName", cursor.getString(cursor.getColumnIndex(localName ? "CustomerNameA" : "CustomerName")));
                    unservicedList.add(customer);
                }
            } finally {
                cursor.close();
            }
        }
        customerListView.setAdapter(new SimpleAdapter(this, unservicedList, android.R.layout.simple_list_item_2,
                new String[]{"CustomerName", "CustomerCode"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** customerId 0: one reason for every customer of unservicedList. */
    public final void askReason(int customerId, String customerName) {
        Intent intent = new Intent(this, NoSales.class);
        intent.putExtra("CustomerId", customerId);
        intent.putExtra("Unserviced", true);
        intent.putExtra("CustomerName", customerName);
        startActivityForResult(intent, REASON_REQUEST);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == MENU_SELECT_ALL) {
            if (!unservicedList.isEmpty())
                askReason(0, getString(R.string.LblText_SelectAll));
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REASON_REQUEST && resultCode == RESULT_OK) {
            loadCustomers();
            if (unservicedList.isEmpty())
                finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
