/*
 * Shows one promotion's quantity and amount ranges as rows in a list, and turns long-clicks on row
 * cells into a switch to the qualification or assignment tab of the host PromotionDetailsMainV1.
 * onCreateView picks the column layout from LocationConfig.getFlag533(), then loadPromotionData
 * picks the current promotion from PromotionDetailsMainV1's static lists and index and queries
 * PromotionQueries2. It turns each cursor row into a string map and binds the maps through
 * PromotionRowAdapter. The adapter draws up to six text columns per row and marks where the plan
 * number changes. Its long-click handlers write the plan number and range values into
 * PromotionDetailsMainV1's static fields before selecting a tab, and every piece of this code
 * re-reads the same flag to choose which key positions to use.
 */
package app.reports.order;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.LocationConfig;
import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.ProductInfo;
import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionMinMaxFragment extends Fragment {

    /**
     * One map per cursor row, keyed by the current key array; the same list object becomes the
     * adapter's rows, so clearing or filling it here changes what the list view shows.
     */
    public ArrayList<HashMap<String, String>> qualificationLongClick;
    public View rootView;
    /**
     * Replaced by a new adapter each time loadPromotionData gets a non-null cursor.
     */
    public PromotionRowAdapter rowAdapter;
    /**
     * Null until onCreateView runs; entry 0 is the row's total weight and the remaining entries
     * weight the text columns in order.
     */
    public float[] columnWeights = null;

    /**
     * Returns an int from the first row that getMinPromotions returns for the given id: RangeLow
     * when isLow is true, otherwise PromotionAmount. A null cursor, an empty cursor or any
     * exception gives 0.
     */
    public final int getRangeValue(int promoId, boolean isLow) {

        int rangeValue = 0;
        Cursor cursor = null;
        try {
            PromotionQueries2 query = new PromotionQueries2(getActivity());
            // Only the first row is read even if the query returns several.
            cursor = query.getMinPromotions(promoId);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    int columnIndex;

                    if (isLow) {
                        columnIndex = cursor.getColumnIndex("RangeLow");
                    } else {
                        columnIndex = cursor.getColumnIndex("PromotionAmount");
                    }

                    // The column is read with getInt, so any fractional part stored there is not
                    // kept in the result.
                    rangeValue = cursor.getInt(columnIndex);
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("getMinValues", ex, PromotionMinMaxFragment.class.getSimpleName());
        } finally {
            // Runs on success and on a caught exception, so the cursor is closed on both paths.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rangeValue;
    }

    /**
     * Rebuilds qualificationLongClick from the database and attaches a fresh adapter to the list.
     * It needs rootView and qualificationLongClick already set, which onCreateView does before its
     * first call.
     */
    public final void loadPromotionData() {
        ListView lstPromotion = null;
        Cursor promotionCursor = null;
        lstPromotion = (ListView) rootView.findViewById(R.id.listView_promotionMain);

        try {
            // Cleared first so that a repeated call, for example from reloadData, replaces the
            // rows instead of appending duplicates.
            qualificationLongClick.clear();

            String[] xnLstPromotionAssgnFields = null;

            // With the flag set there are eight keys, otherwise six; in both arrays the last two
            // keys (plan number and exclusion option) are stored but not displayed, and the
            // positions of the other keys differ between the two arrays.
            if (LocationConfig.getFlag533() != 0) {
                xnLstPromotionAssgnFields = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
            } else {
                xnLstPromotionAssgnFields = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
            }

            FragmentActivity context = getActivity();
            PromotionQueries2 queries = new PromotionQueries2(context);

            // When callingClass is CustPromoList or PromotionSummary the entry comes from
            // promotionPlanList and its range code; for any other caller it comes from promoList
            // and its quota code.
            if (PromotionDetailsMainV1.callingClass.equals("CustPromoList") || PromotionDetailsMainV1.callingClass.equals("PromotionSummary")) {
                // A null or empty code selects the query by promotion id; any other code selects
                // the query by code.
                if (PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getRangeCode() == null || PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getRangeCode().length() == 0) {
                    int promoId = PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getPromotionId();
                    promotionCursor = queries.getPromoAssignment(promoId);
                } else {
                    String rangeCode = PromotionDetailsMainV1.promotionPlanList.get(PromotionDetailsMainV1.currentIndex).getRangeCode();
                    promotionCursor = queries.getPromoRangeWithQuotaCode(rangeCode);
                }
            } else {
                if (PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode() == null || PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode().length() == 0) {
                    int promoId = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getPromoId();
                    promotionCursor = queries.getPromoAssignment(promoId);
                } else {
                    String rangeCode = PromotionDetailsMainV1.promoList.get(PromotionDetailsMainV1.currentIndex).getQuotaCode();
                    promotionCursor = queries.getPromoRangeWithQuotaCode(rangeCode);
                }
            }
            if (promotionCursor != null) {
                if (promotionCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> promoMap = new HashMap<>();
                        // Only the string "1" becomes "Yes"; every other value becomes "No". The
                        // result is stored only in the eight-key layout.
                        String xnAssgnRepeatingRange = promotionCursor.getString(promotionCursor.getColumnIndex("RepeatingRange"));
                        xnAssgnRepeatingRange = xnAssgnRepeatingRange.equals("1") ? "Yes" : "No";
                        int RangeBasis = promotionCursor.getInt(promotionCursor.getColumnIndex("RangeBasis"));
                        int promoTypeCode = promotionCursor.getInt(promotionCursor.getColumnIndex("PromotionTypeCode"));
                        if (LocationConfig.getFlag533() != 0) {

                            promoMap.put(xnLstPromotionAssgnFields[0], AppUtils.formatDecimal(promotionCursor.getDouble(promotionCursor.getColumnIndex("RangeLow"))));
                            // RangeBasis 2 shows the amount label string as the minimum's unit
                            // instead of the QualificationUOM column.
                            if (RangeBasis == 2) {
                                promoMap.put(xnLstPromotionAssgnFields[1], getString(R.string.LblText_Promo_UOM_Amt));
                            } else {
                                promoMap.put(xnLstPromotionAssgnFields[1], promotionCursor.getString(promotionCursor.getColumnIndex("QualificationUOM")));
                            }
                            promoMap.put(xnLstPromotionAssgnFields[2], AppUtils.formatDecimal(promotionCursor.getDouble(promotionCursor.getColumnIndex("RangeHigh"))));
                            promoMap.put(xnLstPromotionAssgnFields[3], AppUtils.formatDecimal(promotionCursor.getDouble(promotionCursor.getColumnIndex("PromotionAmount"))));
                            // In this layout type code 1 shows the amount label and 2 shows "%";
                            // every other code, 5 and 6 included, shows AssignmentUOM.
                            switch (promoTypeCode) {
                                case 1:
                                    promoMap.put(xnLstPromotionAssgnFields[4], getString(R.string.LblText_Promo_UOM_Amt));
                                    break;
                                case 2:
                                    promoMap.put(xnLstPromotionAssgnFields[4], "%");
                                    break;
                                default:
                                    promoMap.put(xnLstPromotionAssgnFields[4], promotionCursor.getString(promotionCursor.getColumnIndex("AssignmentUOM")));
                                    break;
                            }
                            promoMap.put(xnLstPromotionAssgnFields[5], xnAssgnRepeatingRange);
                            promoMap.put(xnLstPromotionAssgnFields[6], promotionCursor.getString(promotionCursor.getColumnIndex("PromotionPlanNumber")));
                            promoMap.put(xnLstPromotionAssgnFields[7], promotionCursor.getString(promotionCursor.getColumnIndex("ExclusionOption")));

                        } else {
                            // The six-key layout has no RangeHigh column; key index 2 is "promo",
                            // holding PromotionAmount.
                            promoMap.put(xnLstPromotionAssgnFields[0], AppUtils.formatDecimal(promotionCursor.getDouble(promotionCursor.getColumnIndex("RangeLow"))));
                            if (RangeBasis == 2) {
                                promoMap.put(xnLstPromotionAssgnFields[1], getString(R.string.LblText_Promo_UOM_Amt));
                            } else {
                                promoMap.put(xnLstPromotionAssgnFields[1], promotionCursor.getString(promotionCursor.getColumnIndex("QualificationUOM")));
                            }
                            promoMap.put(xnLstPromotionAssgnFields[2], AppUtils.formatDecimal(promotionCursor.getDouble(promotionCursor.getColumnIndex("PromotionAmount"))));
                            // Here codes 1 and 5 both show the amount label, and 2 and 6 both show
                            // "%".
                            switch (promoTypeCode) {
                                case 1:
                                case 5:
                                    promoMap.put(xnLstPromotionAssgnFields[3], getString(R.string.LblText_Promo_UOM_Amt));
                                    break;
                                case 2:
                                case 6:
                                    promoMap.put(xnLstPromotionAssgnFields[3], "%");
                                    break;
                                default:
                                    promoMap.put(xnLstPromotionAssgnFields[3], promotionCursor.getString(promotionCursor.getColumnIndex("AssignmentUOM")));
                                    break;
                            }
                            promoMap.put(xnLstPromotionAssgnFields[4], promotionCursor.getString(promotionCursor.getColumnIndex("PromotionPlanNumber")));
                            promoMap.put(xnLstPromotionAssgnFields[5], promotionCursor.getString(promotionCursor.getColumnIndex("ExclusionOption")));
                        }

                        // The finished map is added in cursor order, so list positions follow the
                        // query's row order.
                        qualificationLongClick.add(promoMap);
                    } while (promotionCursor.moveToNext());
                }

                // columnCount is the key count minus two, so 6 or 4 columns are shown and the
                // trailing plan-number and exclusion keys stay hidden. A highlight index of -1
                // matches no position. No adapter is set when the cursor is null.
                rowAdapter = new PromotionRowAdapter(context, R.layout.common_listview, xnLstPromotionAssgnFields, qualificationLongClick, columnWeights, xnLstPromotionAssgnFields.length - 2, -1);
                lstPromotion.setAdapter(rowAdapter);
            }
        } catch (Exception ex) {
            FileLogger.logException("loadPromotionData", ex, getClass().getSimpleName());
        } finally {
            if (promotionCursor != null && !promotionCursor.isClosed()) {
                promotionCursor.close();
            }
        }
    }

    /**
     * Long-click handler for the promotion-amount cells. It parses the row's plan number into
     * flagF and its displayed promotion amount into flagG. It then sets flagH to the
     * PromotionAmount that getRangeValue reads for that plan number and switches to the assignment
     * tab.
     */
    public final void loadAssignment(HashMap<String, String> promoMap) {
        // An assignmentTab of -1 makes the whole call do nothing.
        if (PromotionDetailsMainV1.assignmentTab != -1) {
            // All three fields are written before the tab switch; if the activity is not a
            // PromotionDetailsMainV1 the cast throws, and the exception is only logged, leaving
            // the fields already changed.
            try {
                if (LocationConfig.getFlag533() !=0){
                    String[] xnLstPromotionAssgnFields = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
                    // In the eight-key layout index 6 is promoPlanNumber and index 3 is promo.
                    PromotionDetailsMainV1.flagF = AppUtils.parseIntSafe(promoMap.get(xnLstPromotionAssgnFields[6]));
                    // The map holds the display string, so commas are removed before parseIntSafe.
                    PromotionDetailsMainV1.flagG = AppUtils.parseIntSafe(promoMap.get(xnLstPromotionAssgnFields[3]).replace(",", ""));
                    PromotionDetailsMainV1.flagH = getRangeValue(PromotionDetailsMainV1.flagF, false);
                } else {
                    String[] xnLstPromotionAssgnFields = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
                    // In the six-key layout the same values sit at index 4 (promoPlanNumber) and
                    // index 2 (promo).
                    PromotionDetailsMainV1.flagF = AppUtils.parseIntSafe(promoMap.get(xnLstPromotionAssgnFields[4]));
                    String promo = promoMap.get(xnLstPromotionAssgnFields[2]).replace(",", "");
                    PromotionDetailsMainV1.flagG = AppUtils.parseIntSafe(promo);
                    PromotionDetailsMainV1.flagH = getRangeValue(PromotionDetailsMainV1.flagF, false);

                }

                ((PromotionDetailsMainV1) getActivity()).selectTab(PromotionDetailsMainV1.assignmentTab);

            }
            catch (Exception ex) {
                FileLogger.logException("loadAssignment", ex, PromotionMinMaxFragment.class.getSimpleName());
            }
        }
    }

    /**
     * loadPromotionData already sets a new adapter when the query succeeds; the notify then
     * refreshes whichever adapter rowAdapter holds afterward.
     */
    public void reloadData() {
        loadPromotionData();
        rowAdapter.notifyDataSetChanged();
    }

    /**
     * Long-click handler for the minimum cells. It stores the row's plan number in flagF and its
     * displayed minimum in flagI. It stores the RangeLow that getRangeValue reads for that plan
     * number in flagJ, then switches to the qualification tab; a qualificationTab of -1 skips all
     * of it.
     */
    public final void loadQualification(HashMap<String, String> promoMap) {
        if (PromotionDetailsMainV1.qualificationTab != -1) {
            try {
                String[] xnLstPromotionAssgnFields;
                int xnMinPromoPlanNo;
                if (LocationConfig.getFlag533() != 0 ){
                  xnLstPromotionAssgnFields = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
                    // The plan-number key is at index 6 with the flag set and at index 4 without
                    // it; index 0 ("min") is the same in both layouts.
                    xnMinPromoPlanNo = AppUtils.parseIntSafe(promoMap.get(xnLstPromotionAssgnFields[6]));
                } else {
                    xnLstPromotionAssgnFields = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
                    xnMinPromoPlanNo = AppUtils.parseIntSafe(promoMap.get(xnLstPromotionAssgnFields[4]));
                }

                PromotionDetailsMainV1.flagF = xnMinPromoPlanNo;
                // Commas are stripped from the displayed minimum before parsing, as in
                // loadAssignment.
                String lowRange = promoMap.get(xnLstPromotionAssgnFields[0]).replace(",", "");
                PromotionDetailsMainV1.flagI = AppUtils.parseIntSafe(lowRange);
                PromotionDetailsMainV1.flagJ = getRangeValue(PromotionDetailsMainV1.flagF, true);

                ((PromotionDetailsMainV1) getActivity()).selectTab(PromotionDetailsMainV1.qualificationTab);
            } catch (Exception ex) {
                FileLogger.logException("loadQualification", ex, PromotionMinMaxFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_promotion_details_min_max, container, false);

        // The first weight equals the sum of the others, so the columns fill the row exactly:
        // 1.2+1.2+1.2+1.7+1.2+1.8 = 8.3 here, and 1.2+1.2+1.7+1.2 = 5.3 in the shorter layout.
        if (LocationConfig.getFlag533() != 0) {
            columnWeights = new float[]{8.3f, 1.2f, 1.2f, 1.2f, 1.7f, 1.2f, 1.8f};
        } else {
            // Without the flag the Max and Repeat headers and two header separators are hidden,
            // and the header's weight sum drops to 5.3 to match the row weights.
            columnWeights = new float[]{5.3f, 1.2f, 1.2f, 1.7f, 1.2f};
            TextView tvMax = (TextView) rootView.findViewById(R.id.tvMax);
            TextView tvRepeat = (TextView) rootView.findViewById(R.id.tvRepeat);
            LinearLayout linMinMax = (LinearLayout) rootView.findViewById(R.id.linMinMax);
            ImageView ivSep2 = (ImageView) rootView.findViewById(R.id.ivSep2);
            ImageView ivSep3 = (ImageView) rootView.findViewById(R.id.ivSep3);
            tvMax.setVisibility(View.GONE);
            tvRepeat.setVisibility(View.GONE);
            linMinMax.setWeightSum(5.3f);
            ivSep2.setVisibility(View.GONE);
            ivSep3.setVisibility(View.GONE);
        }

        // Created before loadPromotionData, which clears this list as its first step.
        qualificationLongClick = new ArrayList<>();
        loadPromotionData();
        return rootView;
    }

    /**
     * Binds the row maps to a reusable row layout with six text views, using the given keys,
     * column weights and visible-column count.
     */
    public class PromotionRowAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<HashMap<String, String>> rows;
        public String[] columnKeys;
        /**
         * Weight one becomes the row's weight and weight sum; weights two to seven size text
         * columns one to six. Any weight beyond the array's length stays 0.
         */
        public float firstColumnWeight = 0, secondColumnWeight = 0, thirdColumnWeight = 0, fourthColumnWeight = 0, fifthColumnWeight = 0, sixthColumnWeight = 0, seventhColumnWeight = 0;
        /**
         * Column indexes 1 to 5 whose text is drawn end-aligned with 8 pixels of end padding; the
         * list starts empty.
         */
        public ArrayList<Integer> rightAlignedColumns;
        public int highlightIndex;     // position of the row which needs to be kept highlighted. Pass -1 to avoid.
        /**
         * The number of text columns to show; every text view past this count is hidden in
         * getView.
         */
        public int columnCount;
        public int layoutId;

        public PromotionRowAdapter(Context context, int layoutId, String[] columnKeys, ArrayList<HashMap<String, String>> rows, float[] columnWeights, int columnCount, int highlightIndex) {
            try {
                this.context = context;
                LayoutInflater.from(context);
                this.rows = rows;
                this.columnKeys = columnKeys;
                this.layoutId = layoutId;
                // Each weight is copied only when the array is long enough; a null array throws
                // and is logged, leaving later fields unset.
                if (columnWeights.length > 0) {
                    this.firstColumnWeight = columnWeights[0];
                }
                if (columnWeights.length > 1) {
                    this.secondColumnWeight = columnWeights[1];
                }
                if (columnWeights.length > 2) {
                    this.thirdColumnWeight = columnWeights[2];
                }
                if (columnWeights.length > 3) {
                    this.fourthColumnWeight = columnWeights[3];
                }
                if (columnWeights.length > 4) {
                    this.fifthColumnWeight = columnWeights[4];
                }
                if (columnWeights.length > 5) {
                    this.sixthColumnWeight = columnWeights[5];
                }
                if (columnWeights.length > 6) {
                    this.seventhColumnWeight = columnWeights[6];
                }
                this.columnCount = columnCount;
                this.highlightIndex = highlightIndex;
                rightAlignedColumns = new ArrayList<Integer>();
            } catch (Exception ex) {
                FileLogger.logException("ListViewAdapter", ex, PromotionRowAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        /**
         * Returns the position itself, not the row map; a row is read from rows directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates or reuses a row, then sets widths, texts, visibility, background and separator.
         * It also rebinds the long-click handlers to this position's map.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder rowHolder = null;
            try {
                // A new row view gets a RowHolder caching its child views; a recycled view reuses
                // the holder stored in its tag.
                if (convertView == null) {
                    rowHolder = new RowHolder();
                    convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
                    // set up the ViewHolder
                    rowHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    rowHolder.firstText = (TextView) convertView.findViewById(R.id.tv1);
                    rowHolder.secondText = (TextView) convertView.findViewById(R.id.tv2);
                    rowHolder.thirdText = (TextView) convertView.findViewById(R.id.tv3);
                    rowHolder.fourthText = (TextView) convertView.findViewById(R.id.tv4);
                    rowHolder.fifthText = (TextView) convertView.findViewById(R.id.tv5);
                    rowHolder.sixthText = (TextView) convertView.findViewById(R.id.tv6);
                    rowHolder.firstImage = (ImageView) convertView.findViewById(R.id.imageView1);
                    rowHolder.secondImage = (ImageView) convertView.findViewById(R.id.imageView2);
                    rowHolder.thirdImage = (ImageView) convertView.findViewById(R.id.imageView3);
                    rowHolder.fourthImage = (ImageView) convertView.findViewById(R.id.imageView4);
                    rowHolder.sixthImage = (ImageView) convertView.findViewById(R.id.imageView6);
                    rowHolder.separatorLayout = (LinearLayout) convertView.findViewById(R.id.linPromoSeparator);

                    // store the holder with the view.
                    convertView.setTag(rowHolder);
                } else {
                    // reuse the holder stored with the recycled view
                    rowHolder = (RowHolder) convertView.getTag();
                }
                // Returns the view unbound when no holder is available.
                if (rowHolder == null) {
                    return convertView;
                }

                final HashMap<String, String> string = rows.get(position);

                // The row gets firstColumnWeight as both its own weight and its weight sum, so the
                // text weights below divide that total, e.g. 8.3 in the eight-key layout.
                LinearLayout.LayoutParams paramsImageTime = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, firstColumnWeight);
                rowHolder.rowLayout.setLayoutParams(paramsImageTime);
                rowHolder.rowLayout.setWeightSum(firstColumnWeight);

                // A zero width with a weight makes each text's width proportional to its weight,
                // e.g. 1.2 of 8.3 for the first column.
                LinearLayout.LayoutParams paramsText1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, secondColumnWeight);
                rowHolder.firstText.setLayoutParams(paramsText1);
                rowHolder.firstText.setText(string.get(columnKeys[0]));

                if (columnKeys.length > 1) {
                    // Set visible again because a recycled row may have been hidden by the checks
                    // further down.
                    rowHolder.secondText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, thirdColumnWeight);
                    rowHolder.secondText.setLayoutParams(paramsText2);
                    if (rightAlignedColumns.contains(1)) {
                        rowHolder.secondText.setGravity(Gravity.END);
                        rowHolder.secondText.setPadding(0, 0, 8, 0);
                    }
                    rowHolder.secondText.setText(string.get(columnKeys[1]));
                }

                if (columnKeys.length > 2) {
                    rowHolder.thirdText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsText3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, fourthColumnWeight);
                    rowHolder.thirdText.setLayoutParams(paramsText3);
                    if (rightAlignedColumns.contains(2)) {
                        rowHolder.thirdText.setGravity(Gravity.END);
                        rowHolder.thirdText.setPadding(0, 0, 8, 0);
                    }
                    rowHolder.thirdText.setText(string.get(columnKeys[2]));
                }

                if (columnKeys.length > 3) {
                    rowHolder.fourthText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsText4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, fifthColumnWeight);
                    rowHolder.fourthText.setLayoutParams(paramsText4);
                    ProductInfo productInfo = new ProductInfo();

                    // When the adapter's context is a ProductInfo instance (compared by class
                    // name), the fourth text is end-aligned with no added padding, whatever
                    // rightAlignedColumns holds.
                    if (context.getClass().getName().compareTo(productInfo.getClass().getName()) == 0) {
                        rowHolder.fourthText.setGravity(Gravity.END);
                        rowHolder.fourthText.setText(string.get(columnKeys[3]));

                    } else {
                        if (rightAlignedColumns.contains(3)) {
                            rowHolder.fourthText.setGravity(Gravity.END);
                            rowHolder.fourthText.setPadding(0, 0, 8, 0);
                        }
                        rowHolder.fourthText.setText(string.get(columnKeys[3]));
                    }
                }

                if (columnKeys.length > 4) {
                    rowHolder.fifthText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsText5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, sixthColumnWeight);
                    rowHolder.fifthText.setLayoutParams(paramsText5);
                    if (rightAlignedColumns.contains(4)) {
                        rowHolder.fifthText.setGravity(Gravity.END);
                        rowHolder.fifthText.setPadding(0, 0, 8, 0);
                    }
                    rowHolder.fifthText.setText(string.get(columnKeys[4]));
                }

                if (columnKeys.length > 5) {
                    rowHolder.sixthText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramsText6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, seventhColumnWeight);
                    rowHolder.sixthText.setLayoutParams(paramsText6);
                    if (rightAlignedColumns.contains(5)) {
                        rowHolder.sixthText.setGravity(Gravity.END);
                        rowHolder.sixthText.setPadding(0, 0, 8, 0);
                    }
                    rowHolder.sixthText.setText(string.get(columnKeys[5]));
                }

                // A zero weight for a text column hides that text and the image next to it.
                if (secondColumnWeight == 0) {
                    rowHolder.firstText.setVisibility(View.GONE);
                    rowHolder.firstImage.setVisibility(View.GONE);
                }

                if (thirdColumnWeight == 0) {
                    rowHolder.firstImage.setVisibility(View.GONE);
                    rowHolder.secondText.setVisibility(View.GONE);
                }

                // Trailing columns are hidden from the end: with columnCount 4 the fifth and sixth
                // texts and their images are hidden; with 6 all six texts stay.
                if (columnCount < 6) {
                    rowHolder.sixthImage.setVisibility(View.GONE);
                    rowHolder.sixthText.setVisibility(View.GONE);
                }

                if (columnCount < 5) {
                    rowHolder.fourthImage.setVisibility(View.GONE);
                    rowHolder.fifthText.setVisibility(View.GONE);
                }

                if (columnCount < 4) {
                    rowHolder.thirdImage.setVisibility(View.GONE);
                    rowHolder.fourthText.setVisibility(View.GONE);
                }

                if (columnCount < 3) {
                    rowHolder.secondImage.setVisibility(View.GONE);
                    rowHolder.thirdText.setVisibility(View.GONE);
                }

                if (columnCount < 2) {
                    rowHolder.firstImage.setVisibility(View.GONE);
                    rowHolder.secondText.setVisibility(View.GONE);
                }

                // With the -1 passed by the fragment no position matches, so every row gets the
                // plain background.
                if (position == highlightIndex)// set row background according to highlight and screen size
                {
                    // The large drawable is used only when the screen layout size is LARGE and
                    // AppConfig.forceScreenSize is not 34.
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                        rowHolder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
                    } else {
                        rowHolder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen);
                    }
                } else {
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.forceScreenSize != 34) {
                        rowHolder.rowLayout.setBackgroundResource(R.drawable.lstrow_large);
                    } else {
                        rowHolder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                    }
                }
                // Hidden first because a recycled view may still show the separator from an
                // earlier position.
                rowHolder.separatorLayout.setVisibility(View.GONE);
                // The first row never gets a separator; later rows are compared with the row just
                // above.
                if (position > 0)   // show a coloured separator where the promotion plan changes
                {
                    String proPlanNo, prevProPlanNo, rangeHigh, prevRangeHigh, repeatRange;
                    // Whatever their names say, rangeHigh reads the "promo" key and repeatRange
                    // reads the "exclusionOption" key in both layouts.
                    if (LocationConfig.getFlag533() != 0) {
                        proPlanNo = string.get(columnKeys[6]);
                        prevProPlanNo = rows.get(position - 1).get(columnKeys[6]);
                        rangeHigh = string.get(columnKeys[3]);
                        prevRangeHigh = rows.get(position - 1).get(columnKeys[3]);
                        repeatRange = string.get(columnKeys[7]);
                    } else {
                        proPlanNo = string.get(columnKeys[4]);
                        prevProPlanNo = rows.get(position - 1).get(columnKeys[4]);
                        rangeHigh = string.get(columnKeys[2]);
                        prevRangeHigh = rows.get(position - 1).get(columnKeys[2]);
                        repeatRange = string.get(columnKeys[5]);
                    }
                    // A change of plan number shows a grey separator above the row.
                    if (!proPlanNo.equals(prevProPlanNo)) {
                        rowHolder.separatorLayout.setVisibility(View.VISIBLE);
                        rowHolder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));
                        // On a plan change, the separator turns blue when the exclusion value
                        // parses to 0 and the promo amount equals the row above, e.g. plans 10
                        // then 11, both promo 5, exclusion 0.
                        if (AppUtils.parseDoubleSafe(repeatRange) == 0 && AppUtils.parseDoubleSafe(rangeHigh) == AppUtils.parseDoubleSafe(prevRangeHigh)) {
                            rowHolder.separatorLayout.setVisibility(View.VISIBLE);
                            rowHolder.separatorLayout.setBackgroundColor(Color.BLUE);
                        }
                    }
                }

                // Handlers are rebound on every call so that a recycled view acts on the row it
                // now shows, not the one it was built for.
                rowHolder.firstText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        loadQualification(string);
                        return true;
                    }
                });

                rowHolder.secondText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        loadQualification(string);
                        return true;
                    }
                });
                // The minimum cells open the qualification tab; the amount cells are the fourth
                // and fifth texts with the flag set, and the third and fourth texts without it.
                if (LocationConfig.getFlag533() != 0) {
                    rowHolder.fourthText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(string);
                            return true;
                        }
                    });

                    rowHolder.fifthText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(string);
                            return true;
                        }
                    });

                } else {
                    rowHolder.thirdText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(string);
                            return true;
                        }
                    });

                    rowHolder.fourthText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            loadAssignment(string);
                            return true;
                        }
                    });

                }
            } catch (Exception ex) {
                // An exception is logged and the view is still returned, possibly only partly
                // bound.
                FileLogger.logException("getView", ex, PromotionRowAdapter.class.getSimpleName());
            }
            return convertView;
        }

        /**
         * Caches a row's child views so findViewById runs only when the row is first inflated.
         */
        public class RowHolder {
            public LinearLayout rowLayout;
            public TextView firstText;
            public TextView secondText;
            public TextView thirdText;
            public TextView fourthText;
            public TextView fifthText;
            public TextView sixthText;
            public ImageView firstImage;
            public ImageView secondImage;
            public ImageView thirdImage;
            public ImageView fourthImage;
            public ImageView sixthImage;
            public LinearLayout separatorLayout;       // separator shown between different promotion plans
        }
    }
}
