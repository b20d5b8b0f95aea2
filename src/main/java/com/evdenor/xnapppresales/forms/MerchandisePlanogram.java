/*
 * Shows the shelves of one planogram as a table and can swap that table for the customer's
 * planogram image. onCreate sets the layout and passes menu id 128 to setupToolbars, then
 * initViews reads the id extra, finds the views, loads the rows and sets the click listener.
 * loadRows turns each cursor row into a map keyed by columnKeys and binds PlanogramAdapter, which
 * draws from the shared rows list. Tapping a row opens ShelfDetails with that row's shelf id; menu
 * item 128 calls toggleImage to flip between the table and the image.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerSession;
import app.data.Planogram;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchandisePlanogram extends XnappBaseActivity {

    public ListView listView;
    /**
     * Read from the MerchandiseStockCheck.locationIdKey extra, with 0 when it is absent, and
     * passed to Planogram.getShelfLists.
     */
    public int position;
    /**
     * Keys of each row map. Index 0 holds the shelf id used for navigation and is not displayed;
     * indexes 1 to 6 fill cell1 to cell6 in PlanogramAdapter.
     */
    public String[] columnKeys = {"shelfId", "shelf", "totalItem", "facing", "side", "qty", "Dimension"};
    public ArrayList<HashMap<String, String>> rows;
    public LinearLayout titleLayout;
    public ImageView planogramImage;

    @Override
    public boolean handleCustomMenuItem(MenuItem mi) {
        try {
            int id = mi.getItemId();

            switch (id) {
                // Menu item 128 switches between the shelf list and the planogram image
                case 128:
                    toggleImage();
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            AppLogger.logException("onOptionsItemSelected2", e, MerchandisePlanogram.class.getSimpleName());
        }
        // Reached for id 128 and also after an exception is caught, so the item still counts as
        // handled; every other id returns false above.
        return true;
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    public final void initViews() {
        try {
            position = getIntent().getIntExtra(MerchandiseStockCheck.locationIdKey, 0);
            listView = (ListView) findViewById(R.id.listView_Planogram);
            rows = new ArrayList<>();
            titleLayout = (LinearLayout) findViewById(R.id.linTitle);
            planogramImage = (ImageView) findViewById(R.id.ivPlanogramImage);

            // Rows are loaded before the listener is attached. The listener reads rows by
            // position, so the list and the adapter must share this one rows object.
            loadRows();


            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    Intent intent = new Intent(MerchandisePlanogram.this, ShelfDetails.class);
                    // Parses the ShelfID string stored under columnKeys[0] for the tapped row; for
                    // example, a tap on the second row sends that row's ShelfID, not the displayed
                    // shelf number 2.
                    intent.putExtra(ShelfDetails.SHELF_ID_KEY, Integer.parseInt(rows.get(pos).get(columnKeys[0])));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            AppLogger.logException("initialize", e, MerchandisePlanogram.class.getSimpleName());
        }
    }

    /**
     * The visibility of titleLayout is the only state: visible means the table is showing. The
     * image bytes are fetched and decoded again on each switch to the image. If getPlanogramImage
     * returns null, the title and list are hidden with no image shown, and the next toggle
     * restores them because titleLayout is then gone.
     */
    public void toggleImage() {
        try {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                Planogram plan = new Planogram(this);
                byte[] image = plan.getPlanogramImage(CustomerSession.getCustomerId());

                if (image != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                    planogramImage.setImageBitmap(bmp);
                    planogramImage.setVisibility(View.VISIBLE);
                }
            } else {
                planogramImage.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException("loadImage", e, MerchandisePlanogram.class.getSimpleName());
        }
    }

    /**
     * Numbers shelves by cursor order starting at 1, independent of ShelfID, so the third cursor
     * row is shown as shelf "3" whatever its ID. Rows are appended, not cleared, and initViews
     * creates the list fresh just before this call. A null or empty cursor leaves rows empty, and
     * the adapter is still set, so the list shows nothing.
     */
    public final void loadRows() {
        try {
            HashMap<String, String> row;
            int i = 1;

            Planogram plan = new Planogram(this);
            Cursor cur = plan.getShelfLists(position);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        row = new HashMap<>();
                        row.put(columnKeys[0], cur.getString(cur.getColumnIndex("ShelfID")));
                        row.put(columnKeys[1], String.valueOf(i));
                        row.put(columnKeys[2], cur.getString(cur.getColumnIndex("TotalItems")));
                        row.put(columnKeys[3], cur.getString(cur.getColumnIndex("TotalFacing")));
                        row.put(columnKeys[4], cur.getString(cur.getColumnIndex("TotalSide")));
                        row.put(columnKeys[5], cur.getString(cur.getColumnIndex("TotalQty")));
                        row.put(columnKeys[6], cur.getString(cur.getColumnIndex("Dimensions")));
                        rows.add(row);
                        i++;
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            listView.setAdapter(new PlanogramAdapter());

        } catch (Exception e) {
            AppLogger.logException("loadPlanogramData", e, MerchandisePlanogram.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.merchandise_planogram);
        setupToolbars(true, true, true, false, false,
                new int[]{128},
                new int[]{},
                getString(R.string.TitleText_Planogram));
        initViews();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "MerchandisePlanogram - onDestroy");
        super.onDestroy();
    }

    /**
     * Has no items of its own and reads the activity's rows list directly. getItem and getItemId
     * return fixed values, so clicks rely on the position.
     */
    public class PlanogramAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public PlanogramAdapter() {
            inflater = LayoutInflater.from(MerchandisePlanogram.this);
        }

        @Override
        public int getCount() {
            return rows.size();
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
            try {
                PlanogramViewHolder holder = null;
                // Uses the same recycling pattern as the location list: the six cells are looked
                // up once per inflated row and kept in the view's tag.
                if (convertView == null) {
                    holder = new PlanogramViewHolder();
                    convertView = inflater.inflate(R.layout.merchandise_planogram_child, null, true);

                    holder.cell1 = (TextView) convertView.findViewById(R.id.tv1);
                    holder.cell2 = (TextView) convertView.findViewById(R.id.tv2);
                    holder.cell3 = (TextView) convertView.findViewById(R.id.tv3);
                    holder.cell4 = (TextView) convertView.findViewById(R.id.tv4);
                    holder.cell5 = (TextView) convertView.findViewById(R.id.tv5);
                    holder.cell6 = (TextView) convertView.findViewById(R.id.tv6);
                    convertView.setTag(holder);
                } else {
                    holder = (PlanogramViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    HashMap<String, String> row = rows.get(position);
                    // Shelf number, total items, facings, sides, quantity and dimensions, in that
                    // order, taken from columnKeys 1 to 6.
                    holder.cell1.setText(row.get(columnKeys[1]));
                    holder.cell2.setText(row.get(columnKeys[2]));
                    holder.cell3.setText(row.get(columnKeys[3]));
                    holder.cell4.setText(row.get(columnKeys[4]));
                    holder.cell5.setText(row.get(columnKeys[5]));
                    holder.cell6.setText(row.get(columnKeys[6]));
                }
            } catch (Exception e) {
                AppLogger.logException("getView", e, PlanogramAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Holds the six text cells of one row view.
     */
    public class PlanogramViewHolder {
        public TextView cell1, cell2, cell3, cell4, cell5, cell6;
    }
}
