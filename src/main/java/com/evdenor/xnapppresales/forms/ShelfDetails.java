/*
 * Lists the items on one planogram shelf as a read-only table. setupList reads the shelf id from
 * the ShelfId extra, creates an empty rows list and calls loadItems. loadItems copies each cursor
 * row from Planogram.getShelfDetails into a map keyed by columnKeys. The filled list is then
 * handed to ReadOnlyListAdapter together with the column weights.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.data.Planogram;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class ShelfDetails.
 */
public class ShelfDetails extends XnappBaseActivity {

    /** The shelf id key. */
    public static String SHELF_ID_KEY = "ShelfId";
    /** The shelf id. */
    public int shelfId;
    /** The rows. */
    public ArrayList<HashMap<String, String>> rows;

    /** The col keys. */
    public String[] columnKeys = new String[]{"Description",
            "facing", "side", "qty"};
    /** The field width. */
    public float[] columnWeights = new float[]{10, 4, 2, 2, 2};

    /**
     * The search text is ignored on this screen.
     */
    @Override
    public void onSearchQueryChanged(String str) {

    }

    /**
     * Load items.
     */
    public final void loadItems() {
        try {
            Planogram plano = new Planogram(this);
            // If the cursor is null, no rows are added and there is nothing to close.
            Cursor cursor = plano.getShelfDetails(this.shelfId);
            HashMap<String, String> row;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        row = new HashMap<String, String>();
                        // Cursor columns map in order onto columnKeys: ItemDescription to
                        // Description, FacingQty to facing, SideQty to side and Quantity to qty.
                        // All four are read as strings.
                        row.put(columnKeys[0],
                                cursor.getString(cursor
                                        .getColumnIndex("ItemDescription")));
                        row.put(columnKeys[1],
                                cursor.getString(cursor
                                        .getColumnIndex("FacingQty")));
                        row.put(columnKeys[2],
                                cursor.getString(cursor
                                        .getColumnIndex("SideQty")));
                        row.put(columnKeys[3],
                                cursor.getString(cursor
                                        .getColumnIndex("Quantity")));
                        // rows must already exist; setupList creates it before calling this
                        // method.
                        rows.add(row);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed once all rows have been copied.
                cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("getShelfDetails", ex,
                    ShelfDetails.class.getSimpleName());
        }
    }

    /**
     * Setup list.
     */
    public final void setupList() {
        try {
            ListView lv = (ListView) findViewById(R.id.listView_shelfdetails);
            // A missing extra gives shelf id 0.
            shelfId = getIntent().getIntExtra(SHELF_ID_KEY, 0);
            rows = new ArrayList<HashMap<String, String>>();
            loadItems();
            // The adapter is told to use one column per key, so four columns.
            lv.setAdapter(new ReadOnlyListAdapter(ShelfDetails.this,
                    R.layout.common_listview, columnKeys, rows,
                    columnWeights, columnKeys.length, -1));
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex,
                    ShelfDetails.class.getSimpleName());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A duplicate instance closes at once, before any layout is set.
            if(AppUtils.checkActivityLoaded(this))
            {
                finish();
                return;
            }
            setContentView(R.layout.shelf_details);
            setupToolbars(false, false, true, true, true, null,
                    new int[]{102}, getString(R.string.TitleText_ShelfDetail));

            setupList();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex,
                    ShelfDetails.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Removes this activity from AppUtils's record before the base teardown runs.
        AppUtils.clearDestroyedActivity(this, "ShelfDetails - onDestroy");
        super.onDestroy();

    }
}
