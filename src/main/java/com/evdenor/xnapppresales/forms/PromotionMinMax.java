/*
 * Shows the quantity ranges of one promotion as a list and lets a long press on a row open the
 * qualification or assignment tab with that row's values. On creation, the activity reads the
 * selected promotion line from PromotionDetailsMain's static fields and queries its ranges. It
 * turns each cursor row into a map of column keys to display strings and binds the list to
 * PromotionRowAdapter. LocationConfig.getFlag533() chooses between an eight-key layout with max
 * and repeat columns and a six-key layout without them. That check must agree across onCreate,
 * loadPromotionData, loadAssignment, loadQualification and getView, because each indexes the keys
 * by position. Long presses write the chosen plan number, amount and base quantity back into
 * PromotionDetailsMain's static fields, then ask the parent activity to switch tabs.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PromotionMinMax extends Activity {

    //#region Declarations

    public ArrayList<HashMap<String, String>> rows;
    /**
     * Index 0 is the row's total weight and the rest are per-column weights, so index 0 must equal
     * the sum of the others; for example 1.2 + 1.2 + 1.2 + 1.7 + 1.2 + 1.8 = 8.3. The list in rows
     * is handed to the adapter by reference, so the adapter reads what loadPromotionData appended.
     */
    public float[] columnWeights = null;

    //#endregion

    //#region Events

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app language after a configuration change so that later string lookups use
        // it.
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When the helper reports the activity as already loaded, this instance finishes before
        // any layout or query work is done.
        if (AppUtils.checkActivityLoaded(this)) {
            this.finish();
            return;
        }

        setContentView(R.layout.promotion_min_max);

        // Set the column widths
        if (LocationConfig.getFlag533() != 0) {

            // Eight-key layout: the row total of 8.3 followed by six text column weights.
            columnWeights = new float[]{8.3f, 1.2f, 1.2f, 1.2f, 1.7f, 1.2f, 1.8f};

        } else {

            // The row total of 5.3 equals 1.2 + 1.2 + 1.7 + 1.2, the weights of the four columns
            // after the first.
            columnWeights = new float[]{5.3f, 1.2f, 1.2f, 1.7f, 1.2f};
            TextView tvMax = (TextView) findViewById(R.id.tvMax);
            TextView tvRepeat = (TextView) findViewById(R.id.tvRepeat);
            LinearLayout linMinMax = (LinearLayout) findViewById(R.id.linMinMax);
            tvMax.setVisibility(View.GONE);
            tvRepeat.setVisibility(View.GONE);
            // The header's weight sum is set to the same 5.3 used for the rows, so header cells
            // line up with the list columns once max and repeat are gone.
            linMinMax.setWeightSum(5.3f);

            ImageView ivSep2 = (ImageView) findViewById(R.id.ivSep2);
            ImageView ivSep3 = (ImageView) findViewById(R.id.ivSep3);
            ivSep2.setVisibility(View.GONE);
            ivSep3.setVisibility(View.GONE);

        }

        // initRows must run first, because loadPromotionData appends to the list it creates.
        initRows();
        loadPromotionData();

    }

    @Override
    public void onDestroy() {

        // The activity is deregistered before the base class tears it down.
        AppUtils.clearDestroyedActivity(this, "PromotionMinMax - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failure while setting the language is only logged, so resuming goes on.
            AppUtils.setLanguage(this);
        } catch (Exception e) {
            FileLogger.logException("onResume", e, PromotionMinMax.class.getSimpleName());
        }
    }

    //#endregion

    //#region On Click

    public void onToggleStatusbar(View v) {

        // Shows the status bar now and schedules the return to full screen after
        // AppConstants.statusBarDelayMs.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer timerToggleStatusbar = new Timer();
            timerToggleStatusbar.schedule(new TimerTask() {

                public void run() {
                    // The timer cancels itself on its single run, which ends its background
                    // thread.
                    timerToggleStatusbar.cancel();
                    // Window flags are changed on the UI thread, because TimerTask.run executes on
                    // the timer's thread.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarDelayMs);
        } catch (Exception e) {

            FileLogger.logException("onToggleStatusbar", e, PromotionMinMax.class.getSimpleName());

        }

    }

    /**
     * Creates an empty row list and puts the window into full screen, clearing the flag that
     * forces the status bar to show.
     */
    public final void initRows() {
        rows = new ArrayList<HashMap<String, String>>();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    //#endregion

    //#region UI Methods

    public final int getRangeValue(int promotionPlanNumber, boolean isLimit) {

        // Returns a value from the first row of the minimum-promotion query for a plan: RangeLow
        // when isLimit is true, otherwise PromotionAmount. The result stays 0 when the cursor is
        // null or empty or the query throws.
        PromotionQueries2 promoQuery;
        Cursor cur = null;
        int result = 0;

        try {
            promoQuery = new PromotionQueries2(this);
            cur = promoQuery.getMinPromotions(promotionPlanNumber);

            if (cur != null) {

                if (cur.moveToFirst()) {

                    if (isLimit) {

                        result = cur.getInt(cur.getColumnIndex("RangeLow"));

                    } else {

                        result = cur.getInt(cur.getColumnIndex("PromotionAmount"));

                    }

                }

            }

        } catch (Exception ex) {
            FileLogger.logException("getMinValues", ex, PromotionMinMax.class.getSimpleName());
        } finally {
            if (cur != null) {
                // The cursor is closed in every path, including after an exception.
                cur.close();
            }
        }

        return result;
    }

    /**
     * Acts only when the assignment tab index is not 0. It stores the row's plan number and promo
     * amount, takes the plan's first PromotionAmount as the slab base quantity, then asks the
     * hosting PromotionDetailsMain to select that tab.
     */
    public final void loadAssignment(HashMap<String, String> row) {

        String[] columns;

        try {

            // Tab first -set the value of Assignment limit
            if (PromotionDetailsMain.assignmentTabIndex != 0) {

                PromotionDetailsMain.rangeType = "Range";

                // The key positions differ by layout: the plan number is key 6 and promo is key 3
                // in the eight-key list, and keys 4 and 2 in the six-key list.
                if (LocationConfig.getFlag533() != 0) {

                    columns = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};

                    PromotionDetailsMain.promoPlanNumber = AppUtils.parseIntSafe(row.get(columns[6]));
                    PromotionDetailsMain.promoAmount = AppUtils.parseIntSafe(row.get(columns[3]));

                } else {

                    columns = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};

                    PromotionDetailsMain.promoPlanNumber = AppUtils.parseIntSafe(row.get(columns[4]));
                    PromotionDetailsMain.promoAmount = AppUtils.parseIntSafe(row.get(columns[2]));

                }

                // getRangeValue reads PromotionDetailsMain.promoPlanNumber, so it must be called
                // after that field is assigned. A parent that is not a PromotionDetailsMain throws
                // here, and the catch logs it.
                PromotionDetailsMain.slabBaseQuantity = getRangeValue(PromotionDetailsMain.promoPlanNumber, false);
                ((PromotionDetailsMain) this.getParent()).selectTab(PromotionDetailsMain.assignmentTabIndex);
            }

        } catch (Exception ex) {
            FileLogger.logException("loadAssignment", ex, PromotionMinMax.class.getSimpleName());
        }

    }

    /**
     * Acts like loadAssignment but for the qualification tab. The amount comes from the row's
     * "min" value and the base quantity from the plan's first RangeLow.
     */
    public final void loadQualification(HashMap<String, String> row) {

        String[] columns;

        try {

            // Tab first -set the value of Qualification limit
            if (PromotionDetailsMain.qualificationTabIndex != 0) {

                PromotionDetailsMain.rangeType = "Range";

                if (LocationConfig.getFlag533() != 0) {

                    columns = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};

                    PromotionDetailsMain.promoPlanNumber = AppUtils.parseIntSafe(row.get(columns[6]));


                } else {

                    columns = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};

                    PromotionDetailsMain.promoPlanNumber = AppUtils.parseIntSafe(row.get(columns[4]));

                }

                // Key 0 is "min" in both layouts, so this line sits outside the layout check.
                PromotionDetailsMain.promoAmount = AppUtils.parseIntSafe(row.get(columns[0]));
                PromotionDetailsMain.slabBaseQuantity = getRangeValue(PromotionDetailsMain.promoPlanNumber, true);
                ((PromotionDetailsMain) this.getParent()).selectTab(PromotionDetailsMain.qualificationTabIndex);
            }

        } catch (Exception ex) {
            FileLogger.logException("loadQualification", ex, PromotionMinMax.class.getSimpleName());
        }

    }

    //#endregion

    //#region Data

    public final void loadPromotionData() {

        // Picks the current promotion line and reads its ranges either by promotion id or by range
        // code. It fills rows with one map per cursor row and attaches the adapter even when no
        // rows were read.
        ListView lst;
        HashMap<String, String> row;
        Cursor cur = null;
        PromotionQueries2 promoQuery;
        String[] columns;

        try {

            lst = (ListView) findViewById(R.id.listView_promotionMain);

            // The key order here sets both the map keys and the order of the six text views in
            // getView.
            if (LocationConfig.getFlag533() != 0) {
                columns = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
            } else {

                columns = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
            }

            promoQuery = new PromotionQueries2(this);

            // The promotion line is promoLines at promoPosition. The same query choice is made
            // whichever class opened the details screen.
            if (PromotionDetailsMain.callingClass.equals("CustPromoList") || PromotionDetailsMain.callingClass.equals("PromotionSummary")) {

                // A null or zero-length range code means the ranges are read by promotion id. Any
                // other code is passed as a quota code.
                if (PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getRangeCode() == null || PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getRangeCode().length() == 0) {
                    // Do not use quota
                    int promotionId = PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getPromoId();
                    cur = promoQuery.getPromoAssignment(promotionId);

                } else {
                    // Use Quota
                    String quotaCode = PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getRangeCode();
                    cur = promoQuery.getPromoRangeWithQuotaCode(quotaCode);
                }

            } else {

                if (PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getRangeCode() == null || PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getRangeCode().length() == 0) {
                    // Do not use quota
                    int promotionId = PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getPromoId();
                    cur = promoQuery.getPromoAssignment(promotionId);

                } else {
                    // Use Quota
                    String quotaCode = PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getRangeCode();
                    cur = promoQuery.getPromoRangeWithQuotaCode(quotaCode);
                }

            }

            if (cur != null) {

                if (cur.moveToFirst()) {
                    do {

                        // Qual , UOM, Assign, UOM,
                        row = new HashMap<String, String>();

                        int qualUOM;
                        int repeatFlag;
                        int promoTypeCode;

                        // RepeatingRange must be exactly the string "1" to count as repeating; any
                        // other value gives 0.
                        repeatFlag = cur.getString(cur.getColumnIndex("RepeatingRange")).equals("1") ? 1 : 0;
                        qualUOM = cur.getInt(cur.getColumnIndex("RangeBasis"));
                        promoTypeCode = cur.getInt(cur.getColumnIndex("PromotionTypeCode"));

                        if (LocationConfig.getFlag533() != 0) {

                            row.put(columns[0], AppUtils.formatDecimal(cur.getDouble(cur.getColumnIndex("RangeLow"))));

                            // A RangeBasis of 2 shows the localized amount label instead of the
                            // QualificationUOM column.
                            if (qualUOM == 2) {
                                row.put(columns[1], getString(R.string.LblText_Promo_UOM_Amt));
                            } else {
                                row.put(columns[1], cur.getString(cur.getColumnIndex("QualificationUOM")));
                            }

                            row.put(columns[2], AppUtils.formatDecimal(cur.getDouble(cur.getColumnIndex("RangeHigh"))));
                            row.put(columns[3], cur.getString(cur.getColumnIndex("PromotionAmount")));

                            // In this layout, type 1 shows the amount label, type 2 shows "%", and
                            // every other type shows the AssignmentUOM column.
                            if (promoTypeCode == 1) {
                                row.put(columns[4], getString(R.string.LblText_Promo_UOM_Amt));
                            } else {
                                if (promoTypeCode == 2) {
                                    row.put(columns[4], "%");
                                } else {
                                    row.put(columns[4], cur.getString(cur.getColumnIndex("AssignmentUOM")));
                                }
                            }

                            // The repeat column is stored as the literal text "Yes" or "No".
                            row.put(columns[5], repeatFlag == 1 ? "Yes" : "No");
                            row.put(columns[6], cur.getString(cur.getColumnIndex("PromotionPlanNumber")));
                            row.put(columns[7], cur.getString(cur.getColumnIndex("ExclusionOption")));

                        } else {

                            row.put(columns[0], AppUtils.formatDecimal(cur.getDouble(cur.getColumnIndex("RangeLow"))));

                            if (qualUOM == 2) {

                                row.put(columns[1], getString(R.string.LblText_Promo_UOM_Amt));

                            } else {

                                row.put(columns[1], cur.getString(cur.getColumnIndex("QualificationUOM")));
                            }

                            row.put(columns[2], cur.getString(cur.getColumnIndex("PromotionAmount")));

                            // Unlike the eight-key branch, types 5 and 6 are grouped with 1 and 2
                            // here.
                            if (promoTypeCode == 1 || promoTypeCode == 5) {
                                row.put(columns[3], getString(R.string.LblText_Promo_UOM_Amt));
                            } else {
                                if (promoTypeCode == 2 || promoTypeCode == 6) {
                                    row.put(columns[3], "%");
                                } else {
                                    row.put(columns[3], cur.getString(cur.getColumnIndex("AssignmentUOM")));
                                }

                            }

                            row.put(columns[4], cur.getString(cur.getColumnIndex("PromotionPlanNumber")));
                            row.put(columns[5], cur.getString(cur.getColumnIndex("ExclusionOption")));
                        }

                        // Rows are appended, so calling this a second time without initRows would
                        // duplicate the list.
                        this.rows.add(row);

                    } while (cur.moveToNext());
                }

                // The last key's index is passed as the visible column count: 7 for eight keys and
                // 5 for six keys. A separator position of -1 matches no row, so every row gets the
                // normal background.
                lst.setAdapter(new PromotionRowAdapter(this, R.layout.common_listview, columns, this.rows, this.columnWeights, columns.length - 1, -1));

            }

        } catch (Exception ex) {
            // Any failure is logged, and the list keeps whatever adapter it had.
            FileLogger.logException("loadPromotionData", ex, this.getClass().getSimpleName());

        } finally {
            // The cursor is closed even when building a row throws partway through.
            if (cur != null) {
                cur.close();
            }
        }

    }

    //#endregion


    //#region Classes

    public class PromotionRowAdapter extends BaseAdapter {

        /**
         * Binds row maps to a fixed row layout of six text views and five separator images, sized
         * with weights taken from a float array.
         */
        public Context context;
        public ArrayList<HashMap<String, String>> rows;
        public String[] columnKeys;

        public int layoutId;
        /**
         * Column-count threshold: a text view beyond this count is hidden along with the image
         * before it.
         */
        public int visibleColumns;
        /**
         * Total weight for the row layout. Columns 1 to 6 are the weights of text views 1 to 6,
         * and any not given in the array stay 0.
         */
        public float weightCol0;
        public float weightCol1;
        public float weightCol2;
        public float weightCol3;
        public float weightCol4;
        public float weightCol5;
        public float weightCol6;
        /**
         * Zero-based column indexes whose text is right-aligned with 8 pixels of end padding. The
         * list starts empty.
         */
        public ArrayList<Integer> rightAlignedColumns;
        /**
         * The position of the row that gets the dull green background.
         */
        public int separatorPosition;

        public PromotionRowAdapter(Context ctx, int resourceId, String[] colKeys, ArrayList<HashMap<String, String>> purchaseHistoryRows, float[] columnWeights, int cols, int seperatorPositionn) {

            try {

                this.context = ctx;
                LayoutInflater.from(ctx);
                this.rows = purchaseHistoryRows;
                this.columnKeys = colKeys;
                this.layoutId = resourceId;

                // Each weight is copied only when the array is long enough. A five-element array
                // leaves weightCol5 and weightCol6 at 0.
                if (columnWeights.length > 0) {
                    this.weightCol0 = columnWeights[0];
                }
                if (columnWeights.length > 1) {
                    this.weightCol1 = columnWeights[1];
                }
                if (columnWeights.length > 2) {
                    this.weightCol2 = columnWeights[2];
                }

                if (columnWeights.length > 3) {
                    this.weightCol3 = columnWeights[3];
                }
                if (columnWeights.length > 4) {
                    this.weightCol4 = columnWeights[4];
                }

                if (columnWeights.length > 5) {
                    this.weightCol5 = columnWeights[5];
                }

                if (columnWeights.length > 6) {
                    this.weightCol6 = columnWeights[6];
                }

                this.visibleColumns = cols;

                this.rightAlignedColumns = new ArrayList<Integer>();
                this.separatorPosition = seperatorPositionn;

            } catch (Exception ex) {
                FileLogger.logException("ListViewAdapter", ex, PromotionMinMax.PromotionRowAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            // One list item per row map.
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its position, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowViewHolder holder = null;
            HashMap<String, String> row;

            try {

                // A recycled view keeps its holder in its tag, so the layout is inflated and
                // looked up only for new views.
                if (convertView != null) {
                    holder = (RowViewHolder) convertView.getTag();
                } else {

                    holder = new RowViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(this.layoutId, null);

                    // Setup View Holder here
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    holder.text1 = (TextView) convertView.findViewById(R.id.tv1);
                    holder.text2 = (TextView) convertView.findViewById(R.id.tv2);
                    holder.text3 = (TextView) convertView.findViewById(R.id.tv3);
                    holder.text4 = (TextView) convertView.findViewById(R.id.tv4);
                    holder.text5 = (TextView) convertView.findViewById(R.id.tv5);
                    holder.text6 = (TextView) convertView.findViewById(R.id.tv6);

                    holder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
                    holder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
                    holder.image3 = (ImageView) convertView.findViewById(R.id.imageView3);
                    holder.image4 = (ImageView) convertView.findViewById(R.id.imageView4);
                    // The fifth image field is bound to imageView6.
                    holder.image5 = (ImageView) convertView.findViewById(R.id.imageView6);
                    holder.separatorLayout = (LinearLayout) convertView.findViewById(R.id.linPromoSeparator);

                    convertView.setTag(holder);

                }

                // Guards against a recycled view whose tag holds no holder.
                if (holder == null)
                    return convertView;

                row = this.rows.get(position);
                // The row is given the full weight total both as its own weight and as its weight
                // sum, so child weights are shares of that total.
                holder.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, this.weightCol0));

                holder.rowLayout.setWeightSum(weightCol0);

                holder.text1.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, this.weightCol1));

                holder.text1.setText(row.get(columnKeys[0]));

                // Each column beyond the first is made visible again on every bind, because
                // recycled views may have been hidden earlier. The column is then filled only if a
                // key exists for it.
                if (this.columnKeys.length > 1) {
                    holder.text2.setVisibility(TextView.VISIBLE);
                    holder.text2.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LayoutParams.WRAP_CONTENT, this.weightCol2));

                    if (this.rightAlignedColumns.contains(1)) {
                        holder.text2.setGravity(Gravity.RIGHT);
                        holder.text2.setPadding(0, 0, 8, 0);
                    }

                    holder.text2.setText(row.get(columnKeys[1]));
                }

                if (this.columnKeys.length > 2) {
                    holder.text3.setVisibility(TextView.VISIBLE);
                    holder.text3.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LayoutParams.WRAP_CONTENT, this.weightCol3));

                    if (this.rightAlignedColumns.contains(2)) {
                        holder.text3.setGravity(Gravity.RIGHT);
                        holder.text3.setPadding(0, 0, 8, 0);
                    }

                    // The third key is parsed as a double and reformatted with the app's decimal
                    // places. A null or non-numeric value throws, and the catch at the end logs
                    // it, leaving the rest of this row unbound.
                    holder.text3.setText(AppUtils.formatDoubleLocalized(Double.valueOf(row.get(columnKeys[2])), AppStartup.getDecimalPlaces()));
                }

                if (this.columnKeys.length > 3) {
                    holder.text4.setVisibility(TextView.VISIBLE);
                    holder.text4.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, this.weightCol4));
                    ProductInfo p = new ProductInfo();

                    // Fourth-column values are formatted as numbers only when the adapter's
                    // context is a ProductInfo activity. This screen passes itself, so it takes
                    // the plain-text branch.
                    if (this.context.getClass().getName().compareTo(p.getClass().getName()) == 0) {
                        holder.text4.setGravity(Gravity.RIGHT);
                        holder.text4.setText(String.valueOf(AppUtils.formatDoubleLocalized(Double.valueOf(row.get(columnKeys[3])), AppStartup.getDecimalPlaces())));

                    } else {
                        if (this.rightAlignedColumns.contains(3)) {
                            holder.text4.setGravity(Gravity.RIGHT);
                            holder.text4.setPadding(0, 0, 8, 0);
                        }

                        holder.text4.setText(row.get(columnKeys[3]));
                    }
                }

                if (this.columnKeys.length > 4) {
                    holder.text5.setVisibility(TextView.VISIBLE);
                    holder.text5.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LayoutParams.WRAP_CONTENT, this.weightCol5));

                    if (this.rightAlignedColumns.contains(4)) {
                        holder.text5.setGravity(Gravity.RIGHT);
                        holder.text5.setPadding(0, 0, 8, 0);
                    }

                    holder.text5.setText(row.get(columnKeys[4]));
                }

                if (this.columnKeys.length > 5) {
                    holder.text6.setVisibility(TextView.VISIBLE);
                    holder.text6.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LayoutParams.WRAP_CONTENT, this.weightCol6));

                    if (this.rightAlignedColumns.contains(5)) {
                        holder.text6.setGravity(Gravity.RIGHT);
                        holder.text6.setPadding(0, 0, 8, 0);
                    }

                    holder.text6.setText(row.get(columnKeys[5]));
                }

                // A zero weight hides that column and its image no matter what was bound above.
                if (this.weightCol1 == 0) {
                    holder.text1.setVisibility(TextView.GONE);
                    holder.image1.setVisibility(ImageView.GONE);
                }

                if (this.weightCol2 == 0) {
                    holder.image1.setVisibility(ImageView.GONE);
                    holder.text2.setVisibility(TextView.GONE);
                }

                // Checked from the highest column down. With a count of 5 only text6 and image5
                // are hidden, and with 7 nothing is.
                if (this.visibleColumns < 6) {
                    holder.image5.setVisibility(ImageView.GONE);
                    holder.text6.setVisibility(TextView.GONE);
                }

                if (this.visibleColumns < 5) {
                    holder.image4.setVisibility(ImageView.GONE);
                    holder.text5.setVisibility(TextView.GONE);
                }

                if (this.visibleColumns < 4) {
                    holder.image3.setVisibility(ImageView.GONE);
                    holder.text4.setVisibility(TextView.GONE);
                }

                if (this.visibleColumns < 3) {
                    holder.image2.setVisibility(ImageView.GONE);
                    holder.text3.setVisibility(TextView.GONE);
                }

                if (this.visibleColumns < 2) {
                    holder.image1.setVisibility(ImageView.GONE);
                    holder.text2.setVisibility(TextView.GONE);
                }

                String promo;
                String exclusionOption;
                String promoPlanNumber = null;

                // The screen size is tested only when choosing the large or normal row drawable.
                // The forceScreenSize check sits alongside the large-screen test.
                if (position == this.separatorPosition) {

                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen);
                    }

                } else {

                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_large);
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                    }
                }

                // The separator is hidden first on every bind, so a recycled view does not keep a
                // divider from its last row.
                holder.separatorLayout.setVisibility(View.GONE);

                // The first row has no previous row, so it never shows a divider.
                if (position > 0) {

                    String prevPromoPlanNumber;
                    String prevPromo;

                    // The key positions must match those used in loadPromotionData for the same
                    // flag value.
                    if (LocationConfig.getFlag533() != 0) {

                        promoPlanNumber = row.get(this.columnKeys[6]);
                        prevPromoPlanNumber = this.rows.get(position - 1).get(this.columnKeys[6]);

                        promo = row.get(this.columnKeys[3]);
                        prevPromo = this.rows.get(position - 1).get(this.columnKeys[3]);

                        exclusionOption = row.get(this.columnKeys[7]);


                    } else {

                        promoPlanNumber = row.get(this.columnKeys[4]);
                        prevPromoPlanNumber = this.rows.get(position - 1).get(this.columnKeys[4]);

                        promo = row.get(this.columnKeys[2]);
                        prevPromo = this.rows.get(position - 1).get(this.columnKeys[2]);

                        exclusionOption = row.get(this.columnKeys[5]);


                    }

                    // A grey divider marks where the plan number changes from the row above, for
                    // example between two rows of plan 3 and a row of plan 4.
                    if (!promoPlanNumber.equals(prevPromoPlanNumber)) {

                        holder.separatorLayout.setVisibility(View.VISIBLE);
                        holder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));

                        // The divider turns blue instead of grey when the exclusion option parses
                        // to 0 and the promotion amount equals the previous row's amount. With the
                        // flag on, promo is "promo" (key 3); with it off, promo is "promo" (key 2).
                        if (AppUtils.parseDoubleSafe(exclusionOption) == 0 && AppUtils.parseDoubleSafe(promo) == AppUtils.parseDoubleSafe(prevPromo)) {
                            holder.separatorLayout.setVisibility(View.VISIBLE);
                            holder.separatorLayout.setBackgroundColor(Color.BLUE);
                        }
                    }


                }


                // Listeners are set again on every bind so that a recycled view calls back with
                // its current row. Returning true consumes the long press.
                holder.text1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        loadQualification(row);
                        return true;
                    }

                });

                holder.text2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        loadQualification(row);
                        return true;
                    }

                });

                // The columns that start the assignment tab are promo and its unit, which sit in
                // text views 4 and 5 with the flag on and 3 and 4 without it.
                if (LocationConfig.getFlag533() != 0) {

                    holder.text4.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(row);
                            return true;
                        }

                    });

                    holder.text5.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(row);
                            return true;
                        }

                    });

                } else {

                    holder.text3.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(row);
                            return true;
                        }

                    });

                    holder.text4.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(row);
                            return true;
                        }

                    });

                }


            } catch (Exception ex) {
                // A failure while binding leaves the view partly filled but still returns it to
                // the list.
                FileLogger.logException("getView", ex, PromotionMinMax.PromotionRowAdapter.class.getSimpleName());
            }

            return convertView;
        }

        /**
         * Holds the looked-up child views of one row layout so that binding skips findViewById
         * calls.
         */
        public class RowViewHolder {

            public LinearLayout rowLayout;
            public LinearLayout separatorLayout;
            public ImageView image1;
            public ImageView image2;
            public ImageView image3;
            public ImageView image4;
            public ImageView image5;
            public TextView text1;
            public TextView text2;
            public TextView text3;
            public TextView text4;
            public TextView text5;
            public TextView text6;

        }

    }

    //#endregion


}
