package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.data.ContractDb;
import app.data.CustomerData;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract management from the merchandising menu: the visited customer's contracts
 * (ContractDb.getContracts). A chosen contract opens ContractsV1, whose primary and secondary
 * tabs read the contract's id from the intent under CUSTOMER_CODE_EXTRA.
 */
public class Contracts extends XnappBaseActivity {

    public static final String CUSTOMER_CODE_EXTRA = "CUSTOMER_CODE";

    public ArrayList<HashMap<String, String>> contractRows = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.main);
        setupToolbars(false, false, true, false, false, new int[0], new int[0],
                getString(R.string.MenuBtnText_Contracts));

        try {
            findViewById(R.id.imageView1).setVisibility(View.GONE);
            loadContracts();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, Contracts.class.getSimpleName());
        }
    }

    /**
     * One row per contract: code and description, then its start and end dates.
     */
    public final void loadContracts() {
        contractRows.clear();
        Cursor cursor = new ContractDb(this).getContracts(CustomerData.getCustomerId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("ContractID", cursor.getString(cursor.getColumnIndex("ContractID")));
                    row.put("Title", AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("ContractCode")))
                            + " - " + AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("ContractDescription"))));
                    row.put("Period", AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("StartDate")))
                            + " - " + AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("EndDate"))));
                    contractRows.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contractRows.isEmpty()) {
            Toast.makeText(this, getString(R.string.Msg_NoContracts), Toast.LENGTH_LONG).show();
        }

        ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
        listView.setAdapter(new SimpleAdapter(this, contractRows, android.R.layout.simple_list_item_2,
                new String[]{"Title", "Period"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                openContract(position);
            }
        });
    }

    public final void openContract(int position) {
        try {
            Intent intent = new Intent(Contracts.this, ContractsV1.class);
            intent.putExtra(CUSTOMER_CODE_EXTRA, contractRows.get(position).get("ContractID"));
            startActivity(intent);
        } catch (Exception ex) {
            FileLogger.logException("openContract", ex, Contracts.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "Contracts - onDestroy");
        super.onDestroy();
    }
}
