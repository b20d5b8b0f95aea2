/*
 * Shows the promotions that apply to one customer and lets the user narrow them by category and by
 * search text. onCreate runs initViews, which queries the promotion rows for the customer and
 * segment passed in the Intent; loadPromotions then turns each row into a PresoldOrderLine,
 * attaches quota figures and drops rows that fail DbCommon.validRoutePromotionQuota before binding
 * the list. The category filter screen is opened with request code 10, and its result picks which
 * entries of the static promotionItems are copied into the static filteredItems. Search runs over
 * whichever of those two lists matches filterId, and tapping a row opens PromotionDetailsMainV1.
 * The quota helpers write into the shared currentPromotion field, so they only work after
 * loadPromotions has set it for the current row.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PresoldOrderLine;
import app.data.PromotionQueries;
import app.data.PromotionQueries2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.orderrequest.FilterOrderRequestStatus;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class PromotionInfo extends XnappBaseActivity {
    /**
     * Holds the result of the last category filter. It is null until applyCategoryFilter first
     * runs, and it is static, so every instance of this screen shares it.
     */
    public static ArrayList<PresoldOrderLine> filteredItems = null;
    /**
     * Full list built by loadPromotions. It is static and cleared on each load, so it always holds
     * the rows of the latest load.
     */
    public static ArrayList<PresoldOrderLine> promotionItems = new ArrayList<PresoldOrderLine>();
    public TextView itemCountView, filterLabelView;
    public ListView listView;

    /**
     * Row currently being built by loadPromotions; loadPromoQuotas and loadPromoQuotasAlt read and
     * write this object instead of taking it as a parameter.
     */
    public PresoldOrderLine currentPromotion;
    public ArrayList<DbCategoryBase> filterCategories;
    public PromotionQueries2 promotionDb;
    /**
     * Promotion rows from getPromotionList; loadPromotions reads it once and closes it.
     */
    public Cursor cursor;
    /**
     * resultCount is the number of entries last bound to the list. filterId is the category chosen
     * on the filter screen, where 0 means all promotions, and it decides which list search runs
     * over.
     */
    public int resultCount = 0,
            filterId = 0;
    /**
     * Current search query; an empty value makes applySearchFilter bind the whole list it is
     * given.
     */
    public CharSequence searchText = "";

    /*Promotion ListView header items*/
    public TextView remQuotaLabel, schemeCodeLabel, qualificationLabel;
    /**
     * Header views for the remaining-quota column; they start hidden and the adapter shows them
     * when any listed promotion has a quota.
     */
    public ImageView remQuotaIcon;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppUtils.checkActivityLoaded returns true, the activity finishes before any layout
        // is set, so none of the view setup below runs.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.promotion_info);
        super.setupToolbars(true, false, true, true, true, new int[]{}, new int[]{102}, getString(R.string.TitleText_PromotionInfo));

        // initViews must run before loadFilterCategories because it creates the filterCategories
        // list that loadFilterCategories clears and fills.
        initViews();
        loadFilterCategories();
	}

    /*Initialize the necessary controls*/
	public final void initViews(){
        try{
            // The query helper has to exist before getPromotionList is called further down.
            promotionDb = new PromotionQueries2(PromotionInfo.this);
            listView = (ListView) findViewById(R.id.listView_PromotionInfo);
            filterLabelView = (TextView) findViewById(R.id.tvFilter);

            /*Initialize View Items for ListView*/
            remQuotaLabel = (TextView) findViewById(R.id.lstTitleRemQuota);
            schemeCodeLabel = (TextView) findViewById(R.id.lstTitleTextSchemeCode);
            qualificationLabel = (TextView) findViewById(R.id.lstTitleTextQualification);
            remQuotaIcon = (ImageView) findViewById(R.id.imageViewRemQuota);

            // The remaining-quota header stays hidden unless getView finds at least one listed
            // promotion with a quota.
            remQuotaLabel.setVisibility(View.GONE);
            remQuotaIcon.setVisibility(View.GONE);

            filterCategories = new ArrayList<>();

            // Both ids default to 0 when the caller leaves out the extra, and that 0 is passed
            // straight on to the query.
            int customerId = getIntent().getIntExtra("CUSTOMERPROMOTION", 0);
            int segmentId = getIntent().getIntExtra("CUSTOMER_SEGMENT_ID", 0);

            cursor = promotionDb.getPromotionList(customerId, segmentId);

            // loadPromotions fills promotionItems and binds the adapter, so the count can only be
            // read after it returns.
            loadPromotions();
            resultCount = promotionItems.size();
            // The count view is looked up only after loading, and each update checks it for null
            // in case the layout has no such view.
            itemCountView = (TextView) findViewById(R.id.ItemCount);
            if(itemCountView != null)
                itemCountView.setText(String.valueOf(resultCount));
        }catch(Exception ex){
            AppLogger.logException("initialize", ex, PromotionInfo.class.getSimpleName());
        }
    }

    /**
     * Passes -1 as the selected index to the filter screen.
     */
    public void onBtnFilter(View view){
        openFilterOrderRequest(-1);
    }

    public final void openFilterOrderRequest(int filter) {
        try {
            ArrayList<String> idContainer = new ArrayList<>();

            // The first category has code "0" (all), so that is always sent as the selected id. If
            // loadFilterCategories has not filled the list, get(0) throws and the screen is not
            // opened; the exception is logged.
            idContainer.add(filterCategories.get(0).getCode());
            Intent filterIntent = new Intent(PromotionInfo.this, FilterOrderRequestStatus.class);
            Bundle extras = new Bundle();

            // The key gets "1" appended to the shared category-list extra name, and the categories
            // go inside a Bundle that is itself put under EXTRA_BUNDLE.
            extras.putParcelableArrayList(FilterOrderRequestStatus.EXTRA_CATEGORY_LIST+"1", filterCategories);
            filterIntent.putExtra(FilterOrderRequestStatus.EXTRA_BUNDLE, extras);
            filterIntent.putExtra(FilterOrderRequestStatus.EXTRA_RECEIPT_MODE, LocationConfig.getReceiptMode());
            filterIntent.putExtra(FilterOrderRequestStatus.EXTRA_FILTER_MODE, 1);
            filterIntent.putExtra(FilterOrderRequestStatus.EXTRA_CALLING_CLASS, "PROMOTIONINFO");
            filterIntent.putExtra(FilterOrderRequestStatus.EXTRA_SELECTED_INDEX, filter); // chosen index
            filterIntent.putStringArrayListExtra(FilterOrderRequestStatus.EXTRA_SELECTED_IDS, idContainer);
            // Request code 10 is the one onActivityResult checks to apply the chosen filter.
            startActivityForResult(filterIntent, 10);
        } catch (Exception ex) {
            AppLogger.logException("btnCollapseExpandInfo", ex, PromotionInfo.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen category comes back as an index from 0 to 3, matching the codes set
                // in loadFilterCategories. It is stored in filterId before the switch, so a value
                // outside 0 to 3 still changes which list search uses, but no filter is applied
                // and the label is not changed.
                int id = data.getIntExtra(FilterOrderRequestStatus.EXTRA_SELECTED_ID, -1);
                filterId = id;
                switch (id) {
                    case 0:
                        filterLabelView.setText(getString(R.string.Msg_All));
                        // Each case applies its filter to the full promotionItems, never to an
                        // earlier filtered list, so filters replace one another instead of
                        // stacking.
                        applyCategoryFilter(promotionItems, id);
                        break;

                    case 1:
                        filterLabelView.setText(getString(R.string.Filter_LblText_LP));
                        applyCategoryFilter(promotionItems, id);
                        break;

                    case 2:
                        filterLabelView.setText(getString(R.string.Filter_LblText_DT));
                        applyCategoryFilter(promotionItems, id);
                        break;
                    case 3:
                        filterLabelView.setText(getString(R.string.Filter_LblText_ONI));
                        applyCategoryFilter(promotionItems, id);
                        break;
                }
            }
        }
    }

    /*Load PromotionListView*/
    public final void loadPromotions(){
        // A null cursor leaves promotionItems untouched and binds no adapter.
        if(cursor != null){
            promotionItems.clear();;
            try{

                if(cursor.moveToFirst()){
                    do{
                        boolean isValid;
                        currentPromotion = new PresoldOrderLine();

                        // Column-to-field mapping used across the screen: LineNumber holds the
                        // plan number, Category holds ConditionType (the value the category filter
                        // compares), Quantity holds RangeBasis, Status holds QualificationGroup,
                        // and DiscountType holds AssignmentGroup, which is later used to look up
                        // the product group.
                        currentPromotion.setLineNumber(cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber")));
                        currentPromotion.setProductName(cursor.getString(cursor.getColumnIndex("PromotionDescription")));
                        currentPromotion.setDescription(cursor.getString(cursor.getColumnIndex("ConditionType")));
                        currentPromotion.setCategory(cursor.getString(cursor.getColumnIndex("ConditionType")));
                        currentPromotion.setUom(cursor.getString(cursor.getColumnIndex("PromotionType")));
                        currentPromotion.setPriority(cursor.getInt(cursor.getColumnIndex("PromotionTypeCode")));
                        currentPromotion.setQuantity(cursor.getInt(cursor.getColumnIndex("RangeBasis")));
                        currentPromotion.setRemarks(cursor.getString(cursor.getColumnIndex("Qualification")));
                        currentPromotion.setStatus(cursor.getInt(cursor.getColumnIndex("QualificationGroup")));
                        currentPromotion.setDiscountType(cursor.getInt(cursor.getColumnIndex("AssignmentGroup")));
                        currentPromotion.setProductCode(cursor.getString(cursor.getColumnIndex("PromotionCode")));
                        // These columns are read in their own try. If one read throws, the
                        // exception is printed, the reads after it in this block are skipped, and
                        // the row is still processed with those fields left as PresoldOrderLine
                        // sets them by default.
                        try{
                            currentPromotion.setPromoCode(cursor.getString(cursor.getColumnIndex("PromotionQuotaCode")));
                            currentPromotion.setSequence(cursor.getInt(cursor.getColumnIndex("AllowPromotionQuota")));
                            currentPromotion.setDisplayType(cursor.getInt(cursor.getColumnIndex("DisplayType")));
                            currentPromotion.setMinimumSku(cursor.getInt(cursor.getColumnIndex("MinimumSKU")));
                            currentPromotion.setNote(cursor.getString(cursor.getColumnIndex("PromotionMechanics")));
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // MinQuantity holds AllowCapQuota and MaxQuantity holds
                        // AllowLocationQuota; MaxQuantity picks the quota branch below.
                        currentPromotion.setMinQuantity(cursor.getInt(cursor.getColumnIndex("AllowCapQuota")));
                        currentPromotion.setMaxQuantity(cursor.getInt(cursor.getColumnIndex("AllowLocationQuota")));
                        boolean isPromo3_5;
                        // The Sequence field holds AllowPromotionQuota, and the values 2 and 3
                        // mark the rows that get the extra pending-quota check.
                        if (currentPromotion.getSequence() == 2 || currentPromotion.getSequence() == 3){
                            isPromo3_5 = true;
                        }
                        else{
                            isPromo3_5 = false;
                        }
                        // Computed for every row, with the customer id read again from the Intent
                        // and the quota code just read from the cursor.
                        double p3_5avail = PromotionQueries.getPendingCustomerQuota(PromotionInfo.this, currentPromotion.getLineNumber(), getIntent().getIntExtra("CUSTOMERPROMOTION", 0), currentPromotion.getPromoCode());
                        // The customer-quota path is taken when MaxQuantity is 1 and
                        // LocationConfig.getSessionTimeout() is 0, or when that value is 1 and the
                        // row is not sequence 2 or 3 or its pending quota is -1. For example,
                        // MaxQuantity 1, timeout 1, Sequence 2 and a pending quota of 5 fail this
                        // test and go to the else branch.
                        if(currentPromotion.getMaxQuantity() == 1 && (LocationConfig.getSessionTimeout() == 0 || (LocationConfig.getSessionTimeout() == 1 && (!isPromo3_5 || (isPromo3_5 && p3_5avail == -1))))){
                            loadPromoQuotas(currentPromotion.getLineNumber(), currentPromotion.getPromoCode(), currentPromotion.getDisplayType());
                            // loadPromoQuotas has just stored the quota in UnitPrice and the
                            // achieved amount in DiscountAmount, and those are the values
                            // validated here.
                            isValid = DbCommon.validRoutePromotionQuota(PromotionInfo.this, currentPromotion.getLineNumber(), currentPromotion.getUnitPrice(), currentPromotion.getDiscountAmount(), currentPromotion.getPromoCode());
                            if(!isValid) {
                                // continue in a do-while jumps to the moveToNext condition, so the
                                // row is dropped and the loop goes on to the next row.
                                continue;//skip adding data for listview if no valid items
                            }
                            promotionItems.add(currentPromotion);
                        }
                        else{
                            // Rows with Sequence 0 are listed with no quota lookup and no
                            // validation; any other value uses the getRemQuota query instead.
                            if(currentPromotion.getSequence() != 0){
                                loadPromoQuotasAlt(currentPromotion.getLineNumber(), currentPromotion.getPromoCode(), currentPromotion.getDisplayType());
                                isValid = DbCommon.validRoutePromotionQuota(PromotionInfo.this, currentPromotion.getLineNumber(), currentPromotion.getUnitPrice(), currentPromotion.getDiscountAmount(), currentPromotion.getPromoCode());
                                if(!isValid) {
                                    continue;//skip adding data for listview if no valid items
                                }
                                promotionItems.add(currentPromotion);
                            }
                            else{
                                promotionItems.add(currentPromotion);
                            }
                        }
                    }while(cursor.moveToNext());
                }
                // The cursor is closed only on the success path; an exception thrown before this
                // point skips both the close and the binding.
                cursor.close();

                bindListAdapter(promotionItems);

            }catch(Exception ex){
                AppLogger.logException("loadListView", ex, PromotionInfo.class.getSimpleName());
            }
        }
    }

    /**
     * Copies PromotionQuota into UnitPrice and PromotionAchieved into DiscountAmount on
     * currentPromotion. With several rows the last row wins, and a null or empty result sets
     * UnitPrice to -1, the value the adapter shows as blank.
     */
    public final void loadPromoQuotas(int promoNo, String promoCode, int promoType){
        Cursor promoCursor = promotionDb.getCustPromoQuota(promoNo, promoCode, promoType);
        try{
            if(promoCursor != null){
                if(promoCursor.moveToFirst()){
                    do{
                        currentPromotion.setUnitPrice(promoCursor.getDouble(promoCursor.getColumnIndex("PromotionQuota")));
                        currentPromotion.setDiscountAmount(promoCursor.getDouble(promoCursor.getColumnIndex("PromotionAchieved")));
                    }while(promoCursor.moveToNext());
                }
                if(promoCursor.getCount() == 0){
                    currentPromotion.setUnitPrice(-1);
                }
                promoCursor.close();
            }
            else{
            	currentPromotion.setUnitPrice(-1);
            }
            // The product group is looked up by the AssignmentGroup value stored in DiscountType,
            // and column 6 of the first row is taken as the group code.
            Cursor pgTemp = promotionDb.getPromoProductGroup(currentPromotion.getDiscountType(),false);
            if(pgTemp != null){
                if(pgTemp.moveToFirst()){
                    currentPromotion.setProductGroupCode(pgTemp.getString(6));
                }
                pgTemp.close();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as loadPromoQuotas, except the quota rows come from getRemQuota instead of
     * getCustPromoQuota.
     */
    public final void loadPromoQuotasAlt(int promoNo, String promoCode, int promoType){
        Cursor promoCursor = promotionDb.getRemQuota(promoNo, promoCode, promoType);
        try{
            if(promoCursor != null){
                if(promoCursor.moveToFirst()){
                    do{
                        currentPromotion.setUnitPrice(promoCursor.getDouble(promoCursor.getColumnIndex("PromotionQuota")));
                        currentPromotion.setDiscountAmount(promoCursor.getDouble(promoCursor.getColumnIndex("PromotionAchieved")));
                    }while(promoCursor.moveToNext());
                }
                if(promoCursor.getCount() == 0){
                    currentPromotion.setUnitPrice(-1);
                }
                promoCursor.close();
            }
            else{
            	currentPromotion.setUnitPrice(-1);
            }
            Cursor pgTemp = promotionDb.getPromoProductGroup(currentPromotion.getDiscountType(),false);
            if(pgTemp != null){
                if(pgTemp.moveToFirst()){
                    currentPromotion.setProductGroupCode(pgTemp.getString(6));
                }
                pgTemp.close();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the four fixed categories in index order 0 to 3, each with its code equal to its
     * index. The filter screen and onActivityResult both depend on that order, and the label
     * strings here are the same ones applyCategoryFilter compares against.
     */
    public final void loadFilterCategories(){
        DbCategoryBase ctgry;
        try{
            filterCategories.clear();
            ctgry = new DbCategoryBase();
            ctgry.setCode("0");
            ctgry.setIndex(0);
            ctgry.setName(getString(R.string.Msg_All));
            filterCategories.add(ctgry);

            ctgry = new DbCategoryBase();
            ctgry.setCode("1");
            ctgry.setIndex(1);
            ctgry.setName(getString(R.string.Filter_LblText_LP));
            filterCategories.add(ctgry);

            ctgry = new DbCategoryBase();
            ctgry.setCode("2");
            ctgry.setIndex(2);
            ctgry.setName(getString(R.string.Filter_LblText_DT));
            filterCategories.add(ctgry);

            ctgry = new DbCategoryBase();
            ctgry.setCode("3");
            ctgry.setIndex(3);
            ctgry.setName(getString(R.string.Filter_LblText_ONI));
            filterCategories.add(ctgry);
        }
        catch(Exception ex){
            AppLogger.logException("loadAdvanceSpinner", ex, PromotionInfo.class.getSimpleName());
        }
    }

    /**
     * Passes the row's plan number, quota code, AllowPromotionQuota value, PromotionTypeCode,
     * RangeBasis and AllowCapQuota to the details screen, along with the current filterId and a
     * fixed customer id of 0.
     */
    public void openPromotionDetails(int promoNo, String promoCode, int promoType, int promoTypeCode, int qualification, int limit){
        try{

            Intent promoDetailsIntent = new Intent(PromotionInfo.this, PromotionDetailsMainV1.class);

            promoDetailsIntent.putExtra("PromoPlanNumber", promoNo);
            promoDetailsIntent.putExtra("QuotaCode", promoCode);
            promoDetailsIntent.putExtra("AllowQuota", promoType);
            promoDetailsIntent.putExtra("PromoTypeCode", promoTypeCode);
            promoDetailsIntent.putExtra("PromoQualification", qualification);
            promoDetailsIntent.putExtra("CallingClass", "PromotionInfo");
            promoDetailsIntent.putExtra("CustomerID", 0);
            promoDetailsIntent.putExtra("FilterID", filterId);
            promoDetailsIntent.putExtra("AllowCapQuota", limit);
            
            startActivity(promoDetailsIntent);

        }
        catch(Exception ex){
            AppLogger.logException("btnPromoDetails", ex, PromotionInfo.class.getSimpleName());
        }
    }

    /*Adapter Start*/
    public class PromotionListAdapter extends BaseAdapter{

        /**
         * This points at the list given to the constructor, which is either promotionItems or a
         * filtered or searched copy, and it is not copied.
         */
        public ArrayList<PresoldOrderLine> items = new ArrayList<PresoldOrderLine>();

        public PromotionListAdapter(Context c, ArrayList<PresoldOrderLine> dataItems){
            try{
                items = dataItems;
            }catch(Exception ex){
                AppLogger.logException("PromoInfoListViewAdapter", ex, PromotionListAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            // The count comes from the bound list; getItem and getItemId do not give row data, so
            // clicks are handled by the row listeners set in getView.
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            final int pos = position;
            try{
                // Rows are inflated once and then reused through the ViewHolder stored as the
                // view's tag.
                if(convertView == null){
                    holder = new ViewHolder();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.promotion_info_main, null);

                    holder.titleView = (TextView) convertView.findViewById(R.id.tvSchemeDesc);
                    holder.qualificationView = (TextView) convertView.findViewById(R.id.tvQualification);
                    holder.schemeCodeView = (TextView) convertView.findViewById(R.id.tvSchemeCode);
                    holder.remQuotaView = (TextView) convertView.findViewById(R.id.tvRemQuota);
                    holder.remQuotaIconView = (ImageView) convertView.findViewById(R.id.imageViewRemQuotaMain);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRowPromotionMain);

                    convertView.setTag(holder);
                }
                else{
                    holder = (ViewHolder) convertView.getTag();
                }
                if(holder != null){
                    // UnitPrice holds the quota and DiscountAmount holds the amount achieved. For
                    // example, a quota of 100 with 120 achieved gives -20, which the check below
                    // raises to 0. A quota of -1 with nothing achieved stays at -1 and is shown
                    // blank.
                    double quotaAmount = items.get(position).getUnitPrice(); //RemQuota with decimal (QuotaAmount)
                    double remQuotaAmount = quotaAmount - items.get(position).getDiscountAmount(); //RemQuota with decimal
                    //set quota amount to zero (0) if less than zero (except -1)
                    if(quotaAmount > 0.00 && remQuotaAmount < 0)
                        remQuotaAmount = 0;
                    // Scans the whole bound list on every getView call, so the quota column is
                    // shown for all rows as soon as any item has a positive quota or the -1
                    // marker.
                    int cntr, hasquota2=0;
                    for(cntr=0; cntr < items.size(); cntr++){
                        if(items.get(cntr).getUnitPrice() > 0.00 || items.get(cntr).getUnitPrice() == -1){
                            hasquota2 = 1;
                            break;
                        }
                    }
                    holder.titleView.setText(String.valueOf(items.get(position).getProductName()));
                    holder.qualificationView.setText(String.valueOf(items.get(position).getRemarks()));
                    if(hasquota2 != 0){
                        getRemQuotaTitle().setVisibility(View.VISIBLE);
                        // Weights of 4, 4 and 3 share the header width between scheme code,
                        // qualification and remaining quota; the row views below get the same
                        // weights so the columns line up.
                        getSchemeCodeTitle().setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, (float) 4));
                        getQualificationTitle().setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, (float) 4));
                        getRemQuotaTitle().setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, (float) 3));
                        holder.remQuotaView.setVisibility(View.VISIBLE);
                        holder.schemeCodeView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, (float) 4));
                        holder.qualificationView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, (float) 4));
                        holder.remQuotaView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, (float) 3));
                        holder.remQuotaIconView.setVisibility(View.VISIBLE);
                        getRemQuotaImage().setVisibility(View.VISIBLE);
                        holder.remQuotaView.setText(remQuotaAmount == -1 ? "" : AppUtils.formatDecimal(remQuotaAmount));
                    }

                    // A non-empty quota code is shown as the scheme code; otherwise the
                    // PromotionCode value is shown.
                    if(items.get(position).getPromoCode() != null && items.get(position).getPromoCode().length() > 0)
                        holder.schemeCodeView.setText(String.valueOf(items.get(position).getPromoCode()));
                    else
                        holder.schemeCodeView.setText(String.valueOf(items.get(position).getProductCode()));

                    //listener
                    holder.rowLayout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            openPromotionDetails(items.get(pos).getLineNumber(), items.get(pos).getPromoCode(),
                                    items.get(pos).getSequence(), items.get(pos).getPriority(), items.get(pos).getQuantity(), items.get(pos).getMinQuantity());
                        }
                    });
                    holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener(){
                        @Override
                        public boolean onLongClick(View view) {
                            openPromotionDetails(items.get(pos).getLineNumber(), items.get(pos).getPromoCode(),
                                    items.get(pos).getSequence(), items.get(pos).getPriority(), items.get(pos).getQuantity(), items.get(pos).getMinQuantity());
                            // Returning true consumes the long press, so a normal click is not
                            // fired after it.
                            return true;
                        }
                    });
                }
            }catch(Exception ex){
                AppLogger.logException("getView", ex, PromotionListAdapter.class.getSimpleName());
            }
            return convertView;
        }

        /**
         * These accessors hand the adapter the activity's header views, so binding a row can
         * change the list header too.
         */
        private TextView getRemQuotaTitle(){
            return remQuotaLabel;
        }

        private TextView getSchemeCodeTitle(){
            return schemeCodeLabel;
        }

        private TextView getQualificationTitle(){
            return qualificationLabel;
        }

        private ImageView getRemQuotaImage(){
            return remQuotaIcon;
        }
    }

    /**
     * Caches the views found in one inflated row so that reused rows skip findViewById.
     */
    public class ViewHolder{
        public TextView titleView;
        public TextView qualificationView;
        public TextView schemeCodeView;
        public TextView remQuotaView;
        public ImageView remQuotaIconView;
        public LinearLayout rowLayout;
    }
    /*Adapter End*/

    public final void applyCategoryFilter(ArrayList<PresoldOrderLine> items, int filter){
        try{
            // A new list is created on every call. Filter 0 leaves it empty and binds the full
            // list passed in.
            filteredItems = new ArrayList<PresoldOrderLine>();
            if(items != null){
                if(filter == 0){
                    bindListAdapter(items);
                    resultCount = items.size();
                }
                else{
                    if(filter == 1){
                        filteredItems.clear();
                        for(int cntr = 0; cntr < items.size(); cntr++){
                            PresoldOrderLine o = items.get(cntr);
                            if(o.getCategory() != null){
                                // Matches when ConditionType equals the category label, ignoring
                                // case, so a row is only listed if its text matches the string
                                // resource used for the label. Rows with a null category are never
                                // listed.
                                if(o.getCategory().toUpperCase().equalsIgnoreCase(getString(R.string.Filter_LblText_LP))){
                                    filteredItems.add(items.get(cntr));
                                }
                            }
                        }
                        resultCount = filteredItems.size();
                        bindListAdapter(filteredItems);
                    }
                    else if(filter == 2){
                        filteredItems.clear();
                        for(int cntr = 0; cntr < items.size(); cntr++){
                            PresoldOrderLine o = items.get(cntr);
                            if(o.getCategory() != null){
                                if(o.getCategory().toUpperCase().equalsIgnoreCase(getString(R.string.Filter_LblText_DT))){
                                    filteredItems.add(items.get(cntr));
                                }
                            }
                        }
                        resultCount = filteredItems.size();
                        bindListAdapter(filteredItems);
                    }
                    else if(filter == 3){
                        filteredItems.clear();
                        for(int cntr = 0; cntr < items.size(); cntr++){
                            PresoldOrderLine o = items.get(cntr);
                            if(o.getCategory() != null){
                                if(o.getCategory().toUpperCase().equalsIgnoreCase(getString(R.string.Filter_LblText_ONI))){
                                    filteredItems.add(items.get(cntr));
                                }
                            }
                        }
                        resultCount = filteredItems.size();
                        bindListAdapter(filteredItems);
                    }
                }
                // This runs for any filter value, so a value other than 0 to 3 rewrites the count
                // view with the previous resultCount.
                itemCountView.setText(String.valueOf(resultCount));
            }
        }
        catch(Exception ex){
            AppLogger.logException("filteredData",ex, PromotionInfo.class.getSimpleName());
        }
    }

    /**
     * Binds the matches to the list without changing the list it was given. The count view is
     * updated on both paths, but only when it exists.
     */
    public final void applySearchFilter(ArrayList<PresoldOrderLine> items){
        if(items != null){
            try{
                if(searchText.equals("")){
                    bindListAdapter(items);
                    resultCount = items.size();
                    if(itemCountView != null)
                        itemCountView.setText(String.valueOf(resultCount));
                }
                else{
                    PresoldOrderLine o;
                    ArrayList<PresoldOrderLine> list = new ArrayList<PresoldOrderLine>();
                    boolean isMatch = false;
                    try{
                        for(int cntr = 0; cntr < items.size(); cntr++){
                            o = items.get(cntr);
                            // Each item is tested with matchesSearchText, which reads the current
                            // searchText field.
                            isMatch = matchesSearchText(o);
                            if(isMatch){
                                list.add(o);
                            }
                        }
                        bindListAdapter(list);
                        resultCount = list.size();
                        if(itemCountView != null)
                            itemCountView.setText(String.valueOf(resultCount));
                    }
                    catch(Exception ex){
                        AppLogger.logException("searchText", ex, getClass().getSimpleName());
                    }
                }
            }
            catch(Exception ex){
                AppLogger.logException("searchText", ex, PromotionInfo.class.getSimpleName());
            }
        }
    }

    /**
     * Splits the query on single spaces, and every word must appear, ignoring case, in the name or
     * in the code. For example, "abc 12" matches name "ABC Promo" with code "P12", but "abc 99"
     * does not. Two spaces in a row give an empty word, which every string contains. If an
     * exception is thrown, it is logged and the current value of allFound is returned.
     */
    public final boolean matchesSearchText(PresoldOrderLine o){
        boolean allFound = false;
        String[] findCriteria;
        int length;
        try{
            if(String.valueOf(searchText).contains(" ")){
                findCriteria = String.valueOf(searchText).split(" ");
            }
            else{
                findCriteria = new String[]{String.valueOf(searchText)};
            }
            length = findCriteria.length;
            for(int count = 0; count < length; count++){
                String checker = findCriteria[count];
                if(o.getProductName().toUpperCase().contains(checker.toUpperCase()) || o.getProductCode().toUpperCase().contains(checker.toUpperCase())){
                    // Each word overwrites the flag, and the first miss breaks out with false, so
                    // true is only kept when every word has matched.
                    allFound = true;
                } else {
                    allFound = false;
                    break;
                }
            }
        }catch(Exception ex){
            AppLogger.logException("wildCardFilter", ex, PromotionInfo.class.getSimpleName());
        }
        return allFound;
    }

    public final void bindListAdapter(ArrayList<PresoldOrderLine> items){
        // A new adapter is created on every bind instead of swapping data in the old one, so
        // getView's header-column check runs again for the new list.
        listView.setAdapter(new PromotionListAdapter(PromotionInfo.this, items));
    }

    //listeners
    @Override
    public void onSwipeRight(){
        finish();
    }
    @Override
    public void onSearchQueryChanged(String query) {
        // The search is applied to the full list when filterId is 0, and to the last category
        // result otherwise. The query is then saved to history.
        searchText = query;
        applySearchFilter(filterId == 0 ? promotionItems : filteredItems);
        AppUtils.saveHistory(this, query);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so held-down repeats are ignored. Any other key
        // returns false without reaching the superclass handler.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            handleBackPress();
            return true;
        }
        return false;
    }

    public final void handleBackPress() {
        try{
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_header);
            if(toolbar != null){
                // An open search view is collapsed and the query cleared before the screen
                // finishes; history is then written to file.
                if(toolbar.hasExpandedActionView()){
                    toolbar.collapseActionView();
                    searchText = "";
                }
            }
            finish();
            AppUtils.saveHistoryToFile(this);
        }
        catch(Exception ex){
            AppLogger.logException("setBackView", ex, PromotionInfo.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy(){
        // The AppUtils cleanup runs before the superclass's onDestroy.
        AppUtils.clearDestroyedActivity(this, "PromotionInfo - onDestroy");
        super.onDestroy();
    }
}
