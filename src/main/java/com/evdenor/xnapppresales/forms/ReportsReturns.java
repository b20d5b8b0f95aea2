/*
 * Shows a report of return transactions as an expandable list. Each group row is one transaction
 * with its customer name, total quantity and amount, and expanding it lists the returned items
 * under a sub-header row. onCreate inflates the layout, initViews reads the repair flag and finds
 * the views, and loadReportData reads the return report into reportRows, builds the adapter and
 * shows the grand total. The adapter re-queries the item lines through getReturnDesc every time it
 * counts or draws children, using the transaction key stored in each row. The language setting
 * chooses between the primary and alternate name columns in both queries.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.AppStartup;
import app.data.SalesReportRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ReportsReturns extends Activity
{
    private ExpandableListView expandableList;
    private TextView totalCountView;

    /**
     * Group rows, one map per transaction, keyed by columnKeys. loadReportData fills it once and
     * the adapter shares it by reference, so group positions index this list.
     */
    private ArrayList<HashMap<String, String>> reportRows;

    //this will contain keys for data mapping
    private final String[] columnKeys = {"customerName", "TLSD", "amount", "transKey", "discount"};

    /**
     * True when the intent extra CALLING_FROM_REPAIR is set. It is passed to the report query and
     * makes loadReportData close the repository's database afterwards.
     */
    private boolean fromRepair = false;

    /**
     * Caches the three text views of a group row. getGroupView stores it as the row view's tag so
     * recycled rows skip the lookups.
     */
    public class GroupViewHolder
    {
        TextView nameText;
        TextView tlsdText;
        TextView amountText;
    }

    /**
     * One returned item line of a transaction, as read by getReturnDesc. Descriptions and code
     * start empty, qty stays null until set, and totalValue starts at 0.
     */
    protected class ReturnItem
    {
        private String description;
        private String alternateDescription;
        private String itemCode;
        private String qty;
        private float totalValue;

        public ReturnItem()
        {
            description = "";
            alternateDescription = "";
            itemCode = "";
        }

        public String getItemCode()
        {
            return itemCode;
        }

        public void setTotalValue(float value)
        {
            totalValue = value;
        }

        public void setItemCode(String itemCode)
        {
            this.itemCode = itemCode;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getAlternateDescription()
        {
            return alternateDescription;
        }

        public void setAlternateDescription(String alternateDescription)
        {
            this.alternateDescription = alternateDescription;
        }


        public float getTotalValue()
        {
            return totalValue;
        }

        public void setQty(String qty)
        {
            this.qty = qty;
        }

        public String getQty()
        {
            return this.qty;
        }
    }

    /**
     * Reads the returned item lines of one transaction into ReturnItem objects in cursor order.
     * The description column is chosen by language, and an empty primary description falls back to
     * the alternate one. Any exception is logged and ends the read, and the items collected up to
     * that point are returned, so callers get a possibly empty list rather than null.
     */
    private ArrayList<ReturnItem> getReturnDesc(int transKey)
    {
        ArrayList<ReturnItem> itemDescs = new ArrayList<ReturnItem>();

        try
        {
            SalesReportRepository rptRepo = new SalesReportRepository(this);

            Cursor dataCursor = rptRepo.getReturnItemsForTransaction(transKey);

            String itemDescCol = "ItemDescription";
            String itebAltDescCol = "ItemDescriptionA";

            // A set, non-English language swaps the columns, so ItemDescriptionA is shown first
            // and ItemDescription becomes the fallback. A null or empty language keeps English.
            if (AppConfig.language != null && AppConfig.language.length() != 0
                    && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)) )
            {
                itemDescCol = "ItemDescriptionA";
                itebAltDescCol = "ItemDescription";
            }

            if(dataCursor!=null)
            {
                if (dataCursor.moveToFirst())
                {
                    do
                    {
                        ReturnItem returnItem = new ReturnItem();
                        //ItemCode
                        returnItem.setItemCode(dataCursor.getString(dataCursor.getColumnIndex("ItemCode")));
                        returnItem.setDescription(dataCursor.getString(dataCursor.getColumnIndex(itemDescCol)));
                        returnItem.setAlternateDescription(dataCursor.getString(dataCursor.getColumnIndex(itebAltDescCol)));
                        // TotalValue is read as a string and then parsed. A null or non-numeric
                        // value throws here and ends the loop through the catch below.
                        returnItem.setTotalValue(Float.valueOf(dataCursor.getString(dataCursor.getColumnIndex("TotalValue"))));
                        returnItem.setQty(dataCursor.getString(dataCursor.getColumnIndex("Qty")));

                        // A null alternate is turned into an empty string first, so the fallback
                        // below never puts null into the description.
                        if(returnItem.getAlternateDescription() == null)
                            returnItem.setAlternateDescription("");

                        if(returnItem.getDescription() == null || returnItem.getDescription().length() == 0)
                            returnItem.setDescription(returnItem.getAlternateDescription());

                        itemDescs.add(returnItem);
                    }
                    while(dataCursor.moveToNext());
                }
                dataCursor.close();
            }
        }
        catch (Exception e)
        {
            FileLogger.logException("getReturnDesc", e, ReportsReturns.class.getSimpleName());
        }
        return itemDescs;
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest by adding 0.5
     * before truncating. At density 2.0, 20 dp gives 40.5 and so 40 px.
     */
    private int dpToPx(float sizeInDp)
    {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (sizeInDp * scale + 0.5f);
    }

    private void initViews()
    {
        fromRepair = getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        expandableList = findViewById(R.id.expandableListView_ReportsOrder);

        //place the group arrow icons near the right edge of the screen
        int width;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // On a 1080 px wide screen at density 2.0, the indicator spans 1040 to 1076 px, which is
        // 40 px and 4 px in from the right edge.
        expandableList.setIndicatorBounds(width-dpToPx(20),width-dpToPx(2));

        reportRows = new ArrayList<HashMap<String, String>>();

        totalCountView = findViewById(R.id.txt_TotalCount);

        //always fullscreen everytime this form is loaded
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Adding FULLSCREEN while clearing FORCE_NOT_FULLSCREEN hides the status bar.
        // onToggleStatusbar reverses this pair and restores it after a delay.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Fills reportRows from the return report, one row per cursor record, then attaches a
     * ReturnExpandableAdapter and writes the summed Amount to the total view. Nothing is attached
     * when the repository returns a null cursor. Any exception is logged without rethrowing, so
     * the screen can stay empty.
     */
    private void loadReportData()
    {
        try
        {
            double totalAmount = 0;

            SalesReportRepository rptRepo = new SalesReportRepository(this);

            Cursor reportData = rptRepo.getReturnReport(fromRepair);

            String custNameCol = "CustomerName";
            String custNameAltCol = "CustomerNameA";

            // Applies the same language rule as getReturnDesc, here to the customer name columns.
            if (AppConfig.language != null && AppConfig.language.length() != 0
                    && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)) )
            {
                custNameCol = "CustomerNameA";
                custNameAltCol = "CustomerName";
            }

            if(reportData!=null)
            {
                if(reportData.moveToFirst())
                {
                    do
                    {
                        HashMap<String, String> orderRow = new HashMap<String, String>();
                        String customerName = reportData.getString(reportData.getColumnIndex(custNameCol));

                        // A null or empty name in the chosen language falls back to the other
                        // column.
                        if(customerName == null || customerName.length() == 0)
                            customerName = reportData.getString(reportData.getColumnIndex(custNameAltCol));

                        String TLSD = reportData.getString(reportData.getColumnIndex("TLSD"));
                        String totalQty = reportData.getString(reportData.getColumnIndex("TotalQty"));
                        double amount = reportData.getDouble(reportData.getColumnIndex("Amount"));
                        String transKey = reportData.getString(reportData.getColumnIndex("TransactionKey"));

                        //total amounts
                        totalAmount += reportData.getDouble(reportData.getColumnIndex("Amount"));

                        // The second key holds the TotalQty value. The amount is stored already
                        // formatted to the configured decimal places, so the adapter shows it as
                        // is.
                        orderRow.put(columnKeys[0], customerName);
                        orderRow.put(columnKeys[1], totalQty);
                        orderRow.put(columnKeys[2], AppUtils.formatDoubleLocalized(amount, AppStartup.getDecimalPlaces()));
                        // The transaction key is kept as text, and the adapter parses it back to
                        // an int to fetch the item lines.
                        orderRow.put(columnKeys[3], transKey);
                        // NetOffAmount is kept raw under the discount key. getGroupView appends it
                        // below the amount when it parses above zero.
                        orderRow.put(columnKeys[4], reportData.getString(reportData.getColumnIndex("NetOffAmount")));

                        reportRows.add(orderRow);
                    }
                    while(reportData.moveToNext());
                }
                reportData.close();

                ReturnExpandableAdapter listAdapter = new ReturnExpandableAdapter(reportRows.size(), reportRows, 1);
                expandableList.setAdapter(listAdapter);

                // The total is summed from the raw Amount doubles and rounded only once, to the
                // configured decimal places, before formatting.
                totalCountView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces())));
            }

            // Only the repair path closes the repository's database here.
            if(fromRepair)
                rptRepo.localDatabase.close();
        }
        catch (Exception e)
        {
            FileLogger.logException("loadReportsReturnData", e, ReportsReturns.class.getSimpleName());
        }
    }

    /**
     * Re-applies the app language after a configuration change, as onResume does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If checkActivityLoaded reports true, the activity finishes before any layout or data is
        // loaded.
        if(AppUtils.checkActivityLoaded(this))
        {
            finish();
            return;
        }

        setContentView(R.layout.reports_order_layout);
        // initViews must run first, because loadReportData writes into reportRows and into the
        // list and total views that initViews sets up.
        initViews();
        loadReportData();
    }

    @Override
    protected void onDestroy()
    {
        AppUtils.clearDestroyedActivity(this, "ReportsReturns - onDestroy");
        super.onDestroy();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    // expandable list adapter for displaying hierachical top-level transaction report data
    public class ReturnExpandableAdapter extends BaseExpandableAdapter
    {
        /**
         * Replaced in the constructor by the list passed in, so the initial empty list is not
         * kept.
         */
        private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        /**
         * listPosCount and numHints go to the base adapter. The row data is kept by reference, so
         * later changes to reportRows show through.
         */
        public ReturnExpandableAdapter(int listPosCount, ArrayList<HashMap<String, String>> dbData, int numHints)
        {
            super(listPosCount, numHints);
            try
            {
                this.rows = dbData;
            }
            catch (Exception e)
            {
                FileLogger.logException("ReturnExpandableAdapter", e, ReturnExpandableAdapter.class.getSimpleName());
            }
        }

        /**
         * Each call queries the item lines for the group's transaction. Three items give four
         * children, and a transaction with no items gives 0, so it has no sub-header either. A
         * non-numeric transaction key throws NumberFormatException out of this method, because
         * nothing here catches it.
         */
        @Override
        public int getChildrenCount(int groupPosition)
        {
            int res = 0;

            int transKey = Integer.valueOf(rows.get(groupPosition).get(columnKeys[3]));
            ArrayList<ReturnItem> itemDescs = getReturnDesc(transKey);
            if(itemDescs.size() > 0)
            {
                res = itemDescs.size() + 1; //the +1 is to account for the 1st row in child view for Sub-Headers
            }

            return res;
        }

        /**
         * Inflates a new child row on every call without using convertView, and re-reads the
         * transaction's items. Child 0 is the sub-header and child n shows item n-1. Errors are
         * logged, and the possibly partly filled view is returned, or null if inflation failed.
         */
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            View returnView = null;
            try
            {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                returnView = inflater.inflate(R.layout.reports_order_expandable_childview, null);

                if (returnView != null)
                {
                    ArrayList<ReturnItem> itemDescs = new ArrayList<ReturnItem>();
                    TextView tvCode = (TextView) returnView.findViewById(R.id.tvCode);
                    TextView tv1 = (TextView) returnView.findViewById(R.id.tv1);
                    TextView tv2 =(TextView) returnView.findViewById(R.id.tv2);
                    TextView tv3 = (TextView) returnView.findViewById(R.id.tv3);
                    tv3.requestFocus();

                    int transKey = Integer.valueOf(rows.get(groupPosition).get(columnKeys[3]));
                    itemDescs = getReturnDesc(transKey);
                    if(itemDescs.size() > 0)
                    {
                        LinearLayout lstRow1 = (LinearLayout) returnView.findViewById(R.id.lstRow1);
                        LinearLayout lstRow2 = (LinearLayout) returnView.findViewById(R.id.lstRow2);
                        LinearLayout lstRow3 = (LinearLayout) returnView.findViewById(R.id.lstRow3);

                        // For example, with children 0 to 3 for three items, child 2 shows
                        // itemDescs entry 1.
                        if(childPosition > 0)
                        {
                            tvCode.setText(itemDescs.get(childPosition-1).getItemCode());
                            tv1.setText(itemDescs.get(childPosition-1).getDescription());
                            tv2.setText(itemDescs.get(childPosition-1).getQty());
                            // The item value is rounded to the configured decimal places before
                            // formatting.
                            tv3.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(itemDescs.get(childPosition-1).getTotalValue(), AppStartup.getDecimalPlaces())));
                        }
                        else
                        {
                            // The sub-header row hides the third row layout and the description
                            // view. It leaves the texts from the layout and bolds the code,
                            // quantity and value views.
                            lstRow3.setVisibility(View.GONE);
                            tv1.setVisibility(View.GONE);
                            tvCode.setTypeface(null, Typeface.BOLD);
                            tv2.setTypeface(null,Typeface.BOLD);
                            tv3.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                FileLogger.logException("getChildView", e, ReturnExpandableAdapter.class.getSimpleName());
            }
            return returnView;
        }

        /**
         * Reuses convertView with its cached GroupViewHolder when one is given. Otherwise it
         * inflates the group layout and tags it with a new holder.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent)
        {
            try
            {
                GroupViewHolder holder;
                if (convertView == null)
                {
                    holder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);

                    holder.nameText = (TextView) convertView.findViewById(R.id.tv1);
                    holder.tlsdText = (TextView) convertView.findViewById(R.id.tv2);
                    holder.amountText = (TextView) convertView.findViewById(R.id.tv3);

                    convertView.setTag(holder);
                }
                else
                    holder = (GroupViewHolder) convertView.getTag();

                if (holder != null)
                {
                    holder.nameText.setText(this.rows.get(groupPosition).get(columnKeys[0]));
                    holder.tlsdText.setText(this.rows.get(groupPosition).get(columnKeys[1]));
                    holder.amountText.setText(this.rows.get(groupPosition).get(columnKeys[2]));

                    String discPctStr = this.rows.get(groupPosition).get(columnKeys[4]);

                    // For example, an amount of 120.00 with a NetOffAmount of 5 shows the amount,
                    // then the formatted 5 in parentheses on a second line. Zero or negative
                    // values show the amount alone.
                    if(AppUtils.parseFloatSafe(discPctStr) > 0)
                    {
                        holder.amountText.setText(
                                this.rows.get(groupPosition).get(columnKeys[2])
                                        +"\n("+AppUtils.formatDecimal(AppUtils.parseDoubleSafe(discPctStr))+")");
                    }
                    else
                    {
                        holder.amountText.setText(this.rows.get(groupPosition).get(columnKeys[2]));
                    }
                }
            }
            catch (Exception e)
            {
                FileLogger.logException("getGroupView", e, ReturnExpandableAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Click handler that shows the status bar by swapping the fullscreen flags, then restores
     * fullscreen after AppConstants.statusBarDelay milliseconds.
     */
    public void onToggleStatusbar(View v)
    {
        try
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The task cancels its own timer, so the timer's background thread ends after
                    // this single run.
                    timer.cancel();
                    // Timer tasks run off the UI thread, so the window flag changes are posted
                    // back to the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarDelay);
        }
        catch (Exception e)
        {
            FileLogger.logException("onToggleStatusbar", e, ReportsReturns.class.getSimpleName());
        }
    }
}
