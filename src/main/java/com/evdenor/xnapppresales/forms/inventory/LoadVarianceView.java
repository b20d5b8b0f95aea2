/*
 * Shows the stock items held in Load_PI_Check.allItems as a list of quantity differences for
 * either a load in or a load out check, chosen by the PI_CHECK intent extra. onCreate reads the
 * mode, sets the title, print menu and header columns, then binds the full list through
 * displayItems, which wraps it in a VarianceAdapter and updates the item count. Search queries
 * arrive through onSearchQueryChanged, which narrows the same shared list with filterItems and
 * rebinds it. In load in mode the print menu item builds a variance report, sends it to the label
 * printer and closes the screen.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.sales.report.LoadInVarianceReport;
import app.model.StockItem;
import app.printing.LabelPrinter;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * LoadVarianceView displays the stock item variance screen during load in or load out operations.
 */
public class LoadVarianceView extends XnappBaseActivity {

    public ListView varianceList;
    public TextView itemCountView;

    /**
     * List the adapter reads from; each new VarianceAdapter replaces it with the list it was
     * given, so it always holds whatever was bound last.
     */
    public ArrayList<StockItem> items = new ArrayList<>();
    /**
     * Current search query; an empty value means every item is shown.
     */
    public CharSequence filterText = "";
    /**
     * Mode read from the PI_CHECK extra in onCreate and compared with Load_PI_Check.LOAD_IN_MODE
     * and LOAD_OUT_MODE when building the header and each row.
     */
    public int piCheckType;

    /**
     * Caches a row's child views on the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    public class ItemViewHolder {
        public TextView codeView;
        public TextView uomView;
        public TextView descView;
        public TextView qtyView;
        public TextView stockView;
        public ImageView valueImage;
        public LinearLayout rowLayout;
    }

    /**************************************************************************************
     * Adapter to bind stock item data to see difference of load in.
     **************************************************************************************/
    public class VarianceAdapter extends BaseAdapter {

        /**
         * The adapter keeps no list of its own; it writes the given list into the activity's items
         * field, which getCount and getView then read.
         */
        public VarianceAdapter(ArrayList<StockItem> arrItems) {
            LoadVarianceView.this.items = arrItems;
        }

        @Override
        public int getCount() {
            return LoadVarianceView.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            try {

                ItemViewHolder holder;

                // A null convertView means no recycled row is available, so a new row is inflated
                // and its holder built; otherwise the holder stored on the recycled row is reused.
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = vi.inflate(R.layout.li_variance_list_main, null);

                    holder.codeView = (TextView) itemView.findViewById(R.id.tvItemCode);
                    holder.uomView = (TextView) itemView.findViewById(R.id.tvUom);
                    holder.descView = (TextView) itemView.findViewById(R.id.tvItemDesc);
                    holder.qtyView = (TextView) itemView.findViewById(R.id.tvQty);
                    holder.stockView = (TextView) itemView.findViewById(R.id.tvTotalStock);
                    holder.valueImage = (ImageView) itemView.findViewById(R.id.imageViewValue);
                    holder.rowLayout = (LinearLayout) itemView.findViewById(R.id.linLipiCheckList);

                    itemView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) itemView.getTag();
                }

                if (holder != null) {
                    StockItem data = LoadVarianceView.this.items.get(position);
                    holder.codeView.setText(data.getItemCode());
                    holder.uomView.setText(data.getUom());
                    holder.descView.setText(data.getDescription());

                    // Value shown in the quantity column, computed differently in each mode.
                    double variance;
                    if (piCheckType == Load_PI_Check.LOAD_OUT_MODE) {
                        // Load out shows what remains after the variance: for example load 10,
                        // add-on 2 and variance 3 give 9.
                        variance = data.getLoadQty() + data.getAddOnQty() - data.getVarianceQty();

                        //Hide Stock from display due to Load Out Check Variance
                        holder.stockView.setVisibility(View.GONE);
                        // With the stock column gone, the quantity column takes a weight of 2 so
                        // it fills the freed space, matching the header set up in onCreate.
                        holder.qtyView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
                        holder.valueImage.setVisibility(View.GONE);

                    } else {
                        // Load in shows the variance qty as is, with the stock column showing the
                        // item's stock.
                        variance = data.getVarianceQty();
                        holder.stockView.setText(UomConverter.getUnitDisplay(LoadVarianceView.this, data.getItemCode(), data.getTotalStock(), false));
                    }

                    // Negative values are formatted from their absolute value with a leading "- ",
                    // so load 2, add-on 0 and variance 5 give -3, shown as "- " followed by the
                    // unit display of 3.
                    if (variance < 0.0) {
                        String qty = "- " + UomConverter.getUnitDisplay(LoadVarianceView.this, data.getItemCode(), Math.abs(variance), false);
                        holder.qtyView.setText(qty);
                    } else {
                        holder.qtyView.setText(UomConverter.getUnitDisplay(LoadVarianceView.this, data.getItemCode(), variance, false));
                    }

                    //Highlight rows that have a variance quantity
                    if (holder.rowLayout != null) {
                        // The highlight follows the raw variance quantity, not the displayed
                        // value, so in load out mode a row showing 9 with a variance of 0 keeps
                        // the plain background.
                        if (data.getVarianceQty() > 0.0) {
                            holder.rowLayout.setBackgroundResource(R.drawable.lstrow_qty);
                        } else {
                            holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                        }
                    }
                }

            } catch (Exception ex) {
                // Any failure while binding is logged here and the row is returned as it stands
                // instead of the exception propagating.
                AppLogger.logException("getView", ex, VarianceAdapter.class.getSimpleName());
            }

            return itemView;
        }
    }

    /**
     * Rebinds the list with a fresh adapter on every call and shows how many items were passed in.
     */
    public final void displayItems(ArrayList<StockItem> items) {
        VarianceAdapter adapter = new VarianceAdapter(items);
        varianceList.setAdapter(adapter);

        itemCountView.setText(String.valueOf(items.size()));
    }

    @Override
    public boolean handleCustomMenuItem(final MenuItem item) {
        //107 is the print menu item
        if (item.getItemId() == 107) {
            printReport();
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeRight() {
        //Go back to parent
        finish();
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // Stores the query, refilters the shared list and records the query in the search history.
        filterText = query;

        filterItems();
        AppUtils.saveHistory(this, query);
    }

    /**
     * Builds the load in variance report text, prints it as a label and closes the screen; if any
     * step throws, the error is logged and the screen stays open.
     */
    public void printReport() {
        try {
            LoadInVarianceReport report = new LoadInVarianceReport();
            String data = report.saveReport();

            //Print the Label
            LabelPrinter labelPrinter = new LabelPrinter(LoadVarianceView.this);
            labelPrinter.printLabel(data, "", "");

            finish();
        } catch (Exception err) {
            AppLogger.logException("btnPrint", err, LoadVarianceView.class.getSimpleName());
        }
    }

    /**
     * An empty query rebinds the full Load_PI_Check.allItems list; any other query keeps items
     * whose description, item code or alternate description contains it in upper case, so "cola"
     * matches the code "COLA01". When allItems is null and a query is set, nothing is rebound.
     */
    public final void filterItems() {

        if (filterText.equals("")) {
            displayItems(Load_PI_Check.allItems);
        } else {
            if (Load_PI_Check.allItems != null) {
                ArrayList<StockItem> filteredItems = new ArrayList<>();

                try {
                    for (int index = 0; index < Load_PI_Check.allItems.size(); index++) {
                        StockItem item = Load_PI_Check.allItems.get(index);
                        if (item.getDescription().toUpperCase().contains(filterText.toString().toUpperCase()) || item.getItemCode().toUpperCase().contains(filterText.toString().toUpperCase()) || (item.getDescriptionAlt() != null && item.getDescriptionAlt().toUpperCase().contains(filterText.toString().toUpperCase()))) {
                            filteredItems.add(item);
                        }
                    }

                    displayItems(filteredItems);
                    itemCountView.setText(String.valueOf(filteredItems.size()));
                } catch (Exception err) {
                    AppLogger.logException("filterdData", err, LoadVarianceView.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Looks up the list and the count label; both must be set before displayItems runs.
     */
    public final void initViews() {
        try {
            //Initialize UI Elements
            varianceList = findViewById(R.id.lv_VarianceView);
            itemCountView = findViewById(R.id.tvItemCount);
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, LoadVarianceView.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_variance_view);

        try {
            //Read Intent Data
            Bundle extras = getIntent().getExtras();
            // getExtras returns null when the intent carries no extras; this line then throws, the
            // error is logged below and nothing is bound.
            piCheckType = extras.getInt("PI_CHECK");

            String title;
            int[] optionMenus;
            // Only load in mode gets the print menu item; every other mode takes the load out
            // title and header layout.
            if (piCheckType == Load_PI_Check.LOAD_IN_MODE) {
                optionMenus = new int[]{107};
                title = getString(R.string.TitleText_LoadInVarianceView);
            } else {
                optionMenus = new int[]{};
                title = getString(R.string.TitleText_LoadOutVarianceView);

                // Gives the item header the same weight of 2 that the rows use in load out mode
                // and hides the stock header columns that the rows also hide.
                View itemHeader = findViewById(R.id.lstTitleText1);
                LinearLayout.LayoutParams prm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
                itemHeader.setLayoutParams(prm);

                findViewById(R.id.imageView2).setVisibility(View.GONE);
                findViewById(R.id.lstTitleText2).setVisibility(View.GONE);
            }

            setupToolbars(true, true, true, true, true, optionMenus, new int[]{102}, title);

            // Views must be looked up before displayItems uses varianceList and itemCountView.
            initViews();
            displayItems(Load_PI_Check.allItems);

        } catch (Exception err) {
            AppLogger.logException("onCreate", err, LoadVarianceView.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back key event, ignoring repeats; load out warns that the check
        // was cancelled, load in saves the search history to a file, and both then close the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (piCheckType == Load_PI_Check.LOAD_OUT_MODE) {
                Toast toast = Toast.makeText(this, getString(R.string.Msg_OutLoad_Cancelled), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                AppUtils.saveHistoryToFile(this);
            }
            finish();
        }
        return false;
    }
}
