/*
 * Shows the current customer's promotion plans in a list, lets the user mark plans active or
 * inactive, and lets them add plans from a candidate list. loadPromotionList reads a cursor into
 * one of two static lists: promoList in normal mode, or addPromoList when the static addMode flag
 * is set. Rows are skipped for excluded customers, for quota checks that fail and, in add mode,
 * for plans already listed. PromoListAdapter renders whichever list it was built with and writes
 * checkbox changes back into it. Done runs on a worker thread, which posts a result code to the
 * handler; the handler then moves to free-good adjustment, finishes, or leaves add mode on the
 * main thread. initializeViews must run before loading, because it sets listView and the editable
 * flag that the adapter and loader read.
 */
package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.PromotionCalculator;
import app.data.PromotionQueries;
import app.data.PromotionQueries3;
import app.model.PromotionPlan;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CustPromotionList extends XnappBaseActivity {
    /**
     * Static, so the active-plan list outlives this activity and is shared by every instance; it
     * is cleared and refilled on each normal-mode load.
     */
    public static ArrayList<PromotionPlan> promoList = new ArrayList<PromotionPlan>();
    /**
     * Starts as the very same list object as promoList, so changes made through either field show
     * through the other as long as neither field is reassigned.
     */
    public static ArrayList<PromotionPlan> promotionPlans = promoList;
    /**
     * Candidate plans shown in add mode; each entry's checked flag, not its active indicator,
     * records whether the user picked it.
     */
    public static ArrayList<PromotionPlan> addPromoList = new ArrayList<PromotionPlan>();
    /**
     * Set by the PromoListAdapter constructor, so building any new adapter also retargets the list
     * that older adapters and row listeners read and write.
     */
    private ArrayList<PromotionPlan> currentList;
    /**
     * Decided in initializeViews from customer parameters; when false, rows hide their checkbox,
     * and an empty load finishes the screen with RESULT_FIRST_USER.
     */
    private boolean editable = true;
    /**
     * Static and shared across instances; it chooses which query and list loadPromotionList uses,
     * and which field a row's checkbox updates.
     */
    public static boolean addMode = false;
    private ListView listView;

    /**
     * Both types are read from the launching intent in onCreate and passed on to the promotion
     * calculator and to the free-good adjustment screen.
     */
    private int transactionType = 0;
    private byte itemTransactionType = 0;

    ProgressDialog progressDialog;
    /**
     * Guards Done against a repeat: the worker sets it only after the calculation has run, and it
     * is cleared again by result code 1 or by a worker exception.
     */
    private boolean doneClicked = false;

    /**
     * Built on the thread that creates the activity, so its messages run where views may be
     * touched. Codes: 1 means calculation lines exist, 2 means none, 3 means the candidate list is
     * empty, 4 means at least one candidate is checked, 5 means none is checked.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch(msg.what) {
                case 1:

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // Re-arms Done so the user can run the calculation again if they come back
                    // from free-good adjustment.
                    doneClicked = false;
                    Intent navIntent;
                    navIntent = new Intent(CustPromotionList.this, FreeGoodAdjustment.class);
                    navIntent.putExtra("ItemTransactionType", itemTransactionType);
                    navIntent.putExtra("TransactionType", transactionType);
                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(navIntent, 1);

                    break;

                case 2:

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    FileLogger.writeTaggedLog("Finish OK", getClass().getSimpleName(), Log.INFO, "NAV");
                    // With no promotion lines, free-good adjustment is skipped and this screen
                    // reports success straight away.
                    CustPromotionList.this.setResult(RESULT_OK);
                    CustPromotionList.this.finish();
                    break;

                case 3:

                    // An empty candidate list just drops back to the normal list and shows the add
                    // item again.
                    addMode = false;
                    listView.setAdapter((new PromoListAdapter(CustPromotionList.this, R.layout.promo_list_main, promoList)));
                    footerToolbar.getMenu().findItem(101).setVisible(true);
                    break;

                case 4:

                    // Runs on the main thread because it shows toasts and resets the list adapter.
                    addPromoToList();
                    break;

                case 5:
                    Toast.makeText(CustPromotionList.this, getString(R.string.LblText_Select_Promo), Toast.LENGTH_LONG).show();
                    FileLogger.writeTaggedLog("Toast - Select a Promotion", getClass().getSimpleName(), Log.INFO, "NAV");
                    break;
            }

            // Covers codes 3, 4, 5 and 0, which do not close the dialog themselves; for codes 1
            // and 2 the dialog is simply dismissed a second time.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    };

    /**
     * Opens the details screen with startActivity, not for a result, so nothing comes back here;
     * the calling-class tag tells that screen it was opened from this list.
     */
    public void openPromotionDetails(int promoNo, String quotaCode, int allowQuota, int type, int rWD, int allowCapQ) {
        try {

            Intent navIntent;
            navIntent = new Intent(this, PromotionDetailsMainV1.class);
            navIntent.putExtra("PromoPlanNumber", promoNo);
            navIntent.putExtra("QuotaCode", quotaCode);
            navIntent.putExtra("AllowQuota", allowQuota);
            navIntent.putExtra("PromoTypeCode", type);
            navIntent.putExtra("PromoQualification", rWD);
            navIntent.putExtra("CallingClass", "CustPromoList");
            navIntent.putExtra("CustomerID", CustomerData.getCustomerId());
            navIntent.putExtra("AllowCapQuota", allowCapQ);
            startActivity(navIntent);
        } catch (Exception e) {

            FileLogger.logException("btnPromoDetails", e, CustPromotionList.class.getSimpleName());
        }
    }

    /**
     * Holds a row's looked-up child views in the row's tag, so a recycled row skips findViewById.
     */
    public class PromoViewHolder {
        public CheckBox checkBox; // chkbox
        public TextView itemText; //tvItem
        public TextView orderText; //tvOrder
        public ImageView separator; //imgSep1
        public LinearLayout container; //linCustList
    }

    public class PromoListAdapter extends BaseAdapter {
        public int layoutId;

        /**
         * The context argument is not read; the adapter inflates through the outer activity and
         * reads the outer currentList.
         */
        public PromoListAdapter(Context context, int textViewResourceId, ArrayList<PromotionPlan> promotions) {
            super();
            currentList = promotions;
            layoutId = textViewResourceId;
        }

        public int getCount() {
            return currentList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when Android supplies no recycled view. Otherwise it reuses the
         * holder from the tag and rebinds text, checkbox state and click handling for this
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            PromoViewHolder viewHolder;

            try {

                if (convertView == null) {

                    viewHolder = new PromoViewHolder();

                    LayoutInflater li = (LayoutInflater)CustPromotionList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = li.inflate(layoutId, null);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chkbox);
                    viewHolder.itemText = (TextView) convertView.findViewById(R.id.tvItem);
                    viewHolder.orderText = (TextView) convertView.findViewById(R.id.tvOrder);
                    viewHolder.separator = (ImageView) convertView.findViewById(R.id.imgSep1);
                    viewHolder.container = (LinearLayout) convertView.findViewById(R.id.linCustList);

                    convertView.setTag(viewHolder);
                }
                else {

                    viewHolder = (PromoViewHolder) convertView.getTag();
                }

                if (viewHolder != null) {
                    // Captured as final so the checkbox listener updates this exact plan object
                    // even after the row view is recycled for another position.
                    final PromotionPlan PromoList = currentList.get(position);

                    viewHolder.itemText.setText(PromoList.getPromotionCode());
                    viewHolder.orderText.setText(PromoList.getPromotionDescription());
                    if (editable) {
                        // The listener is replaced before setChecked below, so on a recycled row
                        // the programmatic change updates the plan now shown, not the one the view
                        // held before. That call writes back the value the plan already had.
                        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                if (!addMode) {
                                    // In normal mode the checkbox maps to ActiveIndicator, 1 for
                                    // checked and 0 for unchecked, and is mirrored into promoList
                                    // at the same position. In add mode only the plan's checked
                                    // flag and addPromoList change.
                                    PromoList.setActiveIndicator((isChecked) ? 1 : 0);
                                    currentList.set(position, PromoList);
                                    promoList.set(position, PromoList);
                                } else {
                                    PromoList.setChecked(isChecked);
                                    currentList.set(position, PromoList);
                                    addPromoList.set(position, PromoList);
                                }
                            }

                        });

                        if (!addMode) {
                            if (PromoList.getActiveIndicator() == 1)
                                viewHolder.checkBox.setChecked(true);
                            else
                                viewHolder.checkBox.setChecked(false);

                        } else {

                            viewHolder.checkBox.setChecked(PromoList.isChecked());
                        }
                    } else {

                        // Read-only rows lose their checkbox and separator, but the row click
                        // below still opens details.
                        viewHolder.checkBox.setVisibility(View.GONE);
                        viewHolder.separator.setVisibility(View.GONE);
                    }
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads currentList when the click happens, not when the row was
                            // bound, so a later adapter swap changes which list this position
                            // refers to.
                            openPromotionDetails(currentList.get(position).getPlanNumber(),
                                    currentList.get(position).getPromotionQuotaCode(),
                                    currentList.get(position).getAllowPromotionQuota(),
                                    Integer.parseInt(currentList.get(position).getPromotionTypeCode()),
                                    currentList.get(position).getRangeBasis(),
                                    currentList.get(position).getAllowCapQuota());
                        }

                    });
                }

            }
            catch (Exception e) {
                FileLogger.logException("getView", e, PromoListAdapter.class.getSimpleName());
            }

            return convertView;
        }

    }

    /**
     * The View parameter matches the signature Android needs for a layout onClick handler and is
     * not read; each call flips the outlet-name panel between shown and gone.
     */
    public void btnCollapseExpand(View v) {
        try {

            LinearLayout outletName = (LinearLayout) findViewById(R.id.linOutletName);
            if (outletName.getVisibility() == View.GONE)
                outletName.setVisibility(View.VISIBLE);
            else
                outletName.setVisibility(View.GONE);
        } catch (Exception e) {

            FileLogger.logException("btnCollapseExpand", e, CustPromotionList.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {
        // A right swipe acts like Back: it leaves add mode, or else cancels the screen.
        handleBackPressed();
    }

    @Override
    public void onSwipeLeft() {
        // A left swipe acts like Done.
        onDoneClicked();
    }

    /**
     * Copies each checked candidate into promoList unless a plan with the same number is already
     * there. For example, with plans 7 and 9 checked and 9 already listed, plan 7 is added and a
     * toast says 9 already exists. Only the fields set below are copied; columns such as ProRata,
     * the quota code and condition type are not carried over.
     */
    private void addPromoToList() {
        try {

            int planNo = 0;
            boolean isMatched = false;
            FileLogger.writeTaggedLog("addPromToList", getClass().getSimpleName(), Log.INFO, "NAV");
            for (PromotionPlan addPromo : addPromoList) {

                if (addPromo.isChecked()) {

                    planNo = addPromo.getPlanNumber();
                    isMatched = false;
                    for (PromotionPlan objPromo : promoList) {

                        if (addPromo.getPlanNumber() == objPromo.getPlanNumber()) {

                            isMatched = true;
                            break;
                        }
                    }

                    if (!isMatched) {

                        PromotionPlan promo = new PromotionPlan();
                        promo.setPlanNumber(planNo);
                        promo.setPromotionCode(addPromo.getPromotionCode());
                        promo.setAllowPromotionQuota(addPromo.getAllowPromotionQuota());
                        promo.setAllowLocationQuota(addPromo.getAllowLocationQuota());
                        promo.setAllowCapQuota(addPromo.getAllowCapQuota());
                        promo.setPromotionDescription(addPromo.getPromotionDescription());
                        promo.setPromotionTypeCode(addPromo.getPromotionTypeCode());
                        promo.setQualificationGroup(addPromo.getQualificationGroup());
                        promo.setAssignmentGroup(addPromo.getAssignmentGroup());
                        promo.setPerformCriteriaKey(addPromo.getPerformCriteriaKey());
                        promo.setRangeBasis(addPromo.getRangeBasis());
                        promo.setAmountBasis(addPromo.getAmountBasis());
                        promo.setExclusionOption(addPromo.getExclusionOption());

                        // New plans start active with sequence 1, and they take this screen's
                        // transaction types rather than any stored values.
                        promo.setActiveIndicator(1); //included the promo into the promotion plan list
                        promo.setSequenceNumber(1); //sequence number of the promo
                        promo.setTransactionType(transactionType);
                        promo.setItemTransactionType(itemTransactionType);

                        // Wrapped on its own so a failure while copying the minimum SKU is logged
                        // and the plan is still added.
                        try {
                            promo.setMinSku(addPromo.getMinSku());
                        } catch (Exception ex) {
                            FileLogger.logException("addPromoToList - setMinSKU", ex, this.getClass().getSimpleName());
                        }

                        promoList.add(promo);

                        Toast.makeText(CustPromotionList.this, "Promo Plan Added", Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(CustPromotionList.this, "Promo Plan No " + planNo + " already exist", Toast.LENGTH_LONG).show();

                    // Runs once for each checked candidate, so with several picks the list is
                    // rebuilt several times and ends showing promoList in normal mode.
                    addMode = false;
                    listView.setAdapter((new PromoListAdapter(CustPromotionList.this, R.layout.promo_list_main, promoList)));
                    footerToolbar.getMenu().findItem(101).setVisible(true);
                }
            }

        } catch (Exception e) {

            FileLogger.logException("addPromoToList", e, CustPromotionList.class.getSimpleName());
        }
    }

    public void showAddPromotions() {

        try {

            FileLogger.writeTaggedLog("btnAdd", getClass().getSimpleName(), Log.INFO, "NAV");
            // addMode must be set before loading, because loadPromotionList checks it to run the
            // candidate query and fill addPromoList.
            addMode = true;
            footerToolbar.getMenu().findItem(101).setVisible(false);
            loadPromotionList(CustPromotionList.this, true, this.transactionType);
        } catch (Exception e) {

            FileLogger.logException("btnAdd", e, CustPromotionList.class.getSimpleName());
        }
    }

    public void onDoneClicked() {

        try {

            FileLogger.writeTaggedLog("btnDone", getClass().getSimpleName(), Log.INFO, "NAV");
            // The flag only becomes true once the worker has finished the calculation, so this
            // check blocks taps made after that point.
            if (doneClicked) {

                FileLogger.writeTaggedLog("btnDone - second click restricted", getClass().getSimpleName(), Log.INFO, "NAV");
                return;
            }

            // The dialog is dismissed by the handler for every code the worker posts, including
            // the error code 0.
            progressDialog = ProgressDialog.show(CustPromotionList.this, "", getString(R.string.Msg_Loading));
            Thread thread = new Thread() {

                public void run() {

                    try {

                        boolean fnd = false;
                        Message msg = Message.obtain();
                        FileLogger.writeTaggedLog("CustPromotionList - btnDone", getClass().getSimpleName(), Log.INFO, "NAV");
                        if (!addMode) {
                            // The calculation runs on the worker thread, and its outcome is read
                            // from the static PromotionCalculator.promoLines; an empty result
                            // leads to code 2.
                            PromotionCalculator promoCalc = new PromotionCalculator(CustPromotionList.this);
                            promoCalc.promotionCalculation(transactionType, itemTransactionType);

                            doneClicked = true;
                            if (PromotionCalculator.promoLines.size() > 0) {

                                msg.what = 1;
                            } else
                                msg.what = 2;

                        } else {

                            // In add mode no calculation runs; the worker only checks whether the
                            // candidate list is empty and whether any candidate is checked.
                            if (addPromoList == null || addPromoList.size() == 0) {

                                msg.what = 3;
                            } else {
                                for (PromotionPlan addPromo : addPromoList) {

                                    if (addPromo.isChecked()) {
                                        fnd = true;
                                        break;
                                    }
                                }

                                if (fnd)
                                    msg.what = 4;
                                else
                                    msg.what = 5;
                            }
                        }

                        // The worker never touches views; all navigation and toasts happen in the
                        // handler.
                        handler.sendMessage(msg);

                    } catch (Exception ex) {
                        System.out.println("loading Products: " + ex.toString());
                        // Re-enables Done; code 0 matches no case, so the handler only closes the dialog.
                        doneClicked = false;
                        handler.sendEmptyMessage(0);
                        FileLogger.logException("CustPromotionList - loadingProducts", ex, this.getClass().getSimpleName());
                    }
                }
            };

            thread.start();
        } catch (Exception e) {

            FileLogger.logException("CustPromotionList - btnDone",
                    e, CustPromotionList.class.getSimpleName());
        }
    }


    /**
     * In add mode Back drops the candidate picks without adding them and shows promoList again;
     * otherwise the screen finishes with RESULT_CANCELED.
     */
    private void handleBackPressed() {

        try {

            if (addMode) {

                FileLogger.writeTaggedLog("setBackView with addPromo", getClass().getSimpleName(), Log.INFO, "NAV");
                addMode = false;
                listView.setAdapter((new PromoListAdapter(CustPromotionList.this, R.layout.promo_list_main, promoList)));
                footerToolbar.getMenu().findItem(101).setVisible(true);
            } else {

                FileLogger.writeTaggedLog("setBackView Finish-Cancelled", getClass().getSimpleName(), Log.INFO, "NAV");
                CustPromotionList.this.setResult(RESULT_CANCELED);
                CustPromotionList.this.finish();
            }

        } catch (Exception e) {

            FileLogger.logException("setBackView", e, CustPromotionList.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        FileLogger.writeTaggedLog("onActivityResult " + requestCode + ", " + resultCode
                , CustPromotionList.class.getSimpleName(), Log.INFO, "NAV");
        // Handles only the free-good adjustment screen launched by handler code 1.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                FileLogger.writeTaggedLog("Finish-Ok", CustPromotionList.class.getSimpleName(), Log.INFO, "NAV");
                CustPromotionList.this.setResult(RESULT_OK);
                // Success from the next screen is passed straight back to whoever opened this
                // list.
                CustPromotionList.this.finish();
            } else if (resultCode == RESULT_CANCELED) {

                // When defaultQuantity is nonzero, a cancel from the next screen leaves this list
                // open so the user can change it. When it is zero, loading ran Done at once and
                // the list was never shown, so the static promoList is cleared and this screen
                // cancels as well.
                if (AppConfig.defaultQuantity != 0)
                    return;

                promoList.clear();
                FileLogger.writeTaggedLog("Finish-Cancelled", CustPromotionList.class.getSimpleName(), Log.INFO, "NAV");
                CustPromotionList.this.setResult(RESULT_CANCELED);
                CustPromotionList.this.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the app's language on every resume, so a language change made on another screen
        // shows up here too.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // If the helper reports this activity as already loaded, this instance finishes before
            // any layout or data setup.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.promotionlist);

            // 101 is the add-promotion menu item
            setupToolbars(true, true, true, false,
                        false, new int[] {101, R.id.item_next}, new int[] {},
                    getString(R.string.LblText_CustomerPromotion));

            FileLogger.writeTaggedLog("CustPromotionList - onCreate", getClass().getSimpleName(), Log.INFO, "NAV");

            // Without extras, the screen uses FlagHolder.defaultMode as the transaction type and 1
            // as the item transaction type.
            transactionType = getIntent().getIntExtra("TransactionType", FlagHolder.defaultMode);
            itemTransactionType = getIntent().getByteExtra("ItemTransactionType", (byte) 1);

            // Must come before loadPromotionList, which needs listView and the editable flag set
            // here.
            initializeViews();

            loadPromotionList(CustPromotionList.this, true, transactionType);
        } catch (Exception e) {

            FileLogger.logException("onCreate", e, CustPromotionList.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled; repeated events from a held key fall through and
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            handleBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {

        AppUtils.clearDestroyedActivity(this, "CustPromotionList - onDestroy");
        super.onDestroy();
    }

    /**
     * Builds the active list in normal mode, or the candidate list in add mode, from the matching
     * query. When refresh is true it then binds the adapter and may finish the screen or run Done.
     * Item codes are always collected, but only the add-mode query uses them.
     */
    public void loadPromotionList(Context context, boolean refresh, int transactionType) {
        Cursor c;
        try {

            PromotionQueries3 pq3 = new PromotionQueries3(context);
            String itemCodes = pq3.collectPromotionItemCodes(transactionType);
            if (addMode) {
                PromotionQueries pq = new PromotionQueries();

                c = pq.getPromotionList(itemCodes, context);
            }
            else {

                c = pq3.queryCustPromotionList(transactionType);
            }

            // Only the list for the current mode is cleared, so promoList survives while
            // candidates are loaded for add mode.
            if (!addMode)
                promoList.clear();
            else
                addPromoList.clear();

            if (c != null) {

                if (c.moveToFirst()) {

                    do {

                        boolean isToExclude = false;
                        String custcode = "";
                        // The exclusion column is optional in the cursor; without it no row is
                        // excluded.
                        if (c.getColumnIndex("ExclusionCustomerCodes") != -1)
                            custcode = c.getString(c.getColumnIndex("ExclusionCustomerCodes"));

                        if (custcode != null && !custcode.equals("")) {

                            // Only the whole customer code excludes the row, not a part of a
                            // longer code listed in the column.
                            if(Pattern.compile("(?<!\\w)" + Pattern.quote(CustomerData.getCustomerCode()) + "(?!\\w)").matcher(custcode).find()) {

                                isToExclude=true;
                            }
                        }

                        // Inside this do-while, continue jumps to the moveToNext test, so only
                        // this row is skipped and the loop goes on.
                        if (isToExclude)
                            continue;

                        PromotionPlan promo = new PromotionPlan();

                        promo.setPlanNumber(c.getInt(c.getColumnIndex("PromotionPlanNumber")));
                        promo.setPromotionCode(c.getString(c.getColumnIndex("PromotionCode")));
                        promo.setPromotionDescription(c.getString(c.getColumnIndex("PromotionDescription")));
                        promo.setPromotionTypeCode(c.getInt(c.getColumnIndex("PromotionTypeCode")));
                        promo.setPromotionType(c.getString(c.getColumnIndex("PromotionType")));
                        promo.setQualification(c.getString(c.getColumnIndex("Qualification")));
                        promo.setQualificationGroup(c.getInt(c.getColumnIndex("QualificationGroup")));
                        promo.setAssignmentGroup(c.getInt(c.getColumnIndex("AssignmentGroup")));
                        promo.setPerformCriteriaKey(c.getString(c.getColumnIndex("PerformCriteriaKey")));
                        promo.setRangeBasis(c.getInt(c.getColumnIndex("RangeBasis")));
                        promo.setAmountBasis(c.getInt(c.getColumnIndex("AmountBasis")));
                        promo.setPromotionIndicator(c.getString(c.getColumnIndex("PromotionIndicator")));
                        promo.setExclusionOption(c.getString(c.getColumnIndex("ExclusionOption")));
                        promo.setAllowPromotionQuota(c.getInt(c.getColumnIndex("AllowPromotionQuota")));

                        // These optional columns share one try block, so if one of them fails, the
                        // setters after it in the block are skipped for this row while the rest of
                        // the row still loads.
                        try {
                            promo.setConditionType(c.getString(c.getColumnIndex("ConditionType")));
                            promo.setDisplayType(c.getInt(c.getColumnIndex("DisplayType")));
                            promo.setPromotionMechanics(c.getString(c.getColumnIndex("PromotionMechanics")));

                            promo.setAllowLocationQuota(c.getInt(c.getColumnIndex("AllowLocationQuota")));
                            promo.setAllowCapQuota(c.getInt(c.getColumnIndex("AllowCapQuota")));
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {

                            promo.setMinSku(c.getInt(c.getColumnIndex("MinimumSKU")));
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // ProRata defaults to "Y" both when the value is null and when the column
                        // cannot be read.
                        try {
                            if (c.getString(c.getColumnIndex("ProRata")) != null)
                                promo.setProRata(c.getString(c.getColumnIndex("ProRata")));
                            else
                                promo.setProRata("Y");
                        } catch (Exception e){
                            promo.setProRata("Y");
                        }

                        try {
                            promo.setPromotionQuotaCode(c.getString(c.getColumnIndex("PromotionQuotaCode")));
                            promo.setHasQualifyProducts(c.getInt(c.getColumnIndex("HasQualifyProducts")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // HeaderPromoToLineLevelMode is read only when the cursor has that column.
                        if (c.getColumnIndex("HeaderPromoToLineLevelMode") != -1)
                            promo.setHeaderPromoToLineLevelMode(c.getInt(c.getColumnIndex("HeaderPromoToLineLevelMode")));

                        // Normal-mode rows carry stored state such as active flag, sequence,
                        // types, quota and achieved amount. Candidate rows only carry IsChecked,
                        // compared as the string "1".
                        if (!addMode) {

                            promo.setActiveIndicator(c.getInt(c.getColumnIndex("ActiveIndicator")));
                            promo.setSequenceNumber(c.getInt(c.getColumnIndex("SequenceNumber")));
                            promo.setTransactionType(c.getInt(c.getColumnIndex("TransactionType")));
                            promo.setItemTransactionType(c.getInt(c.getColumnIndex("ItemTransactionType")));
                            promo.setPromotionQuota(c.getDouble(c.getColumnIndex("PromotionQuota")));
                            promo.setPromotionAchieved(c.getDouble(c.getColumnIndex("PromotionAchieved")));
                        }
                        else {

                            if (c.getString(c.getColumnIndex("IsChecked")).equals("1"))
                                promo.setChecked(true);
                            else
                                promo.setChecked(false);
                        }

                        if (!addMode) {

                            // Plans that use a promotion quota are kept only if DbCommon accepts
                            // the plan, sequence, transaction type and quota code; other plans are
                            // always kept.
                            if (promo.getAllowPromotionQuota() != 0) {

                                if (DbCommon.isPromotionValidForQuota(context, promo.getPlanNumber(), promo.getSequenceNumber(), promo.getTransactionType(), promo.getPromotionQuotaCode()))
                                    promoList.add(promo);
                            } else
                                promoList.add(promo);
                        }
                        else {

                            // Skips candidates whose plan number is already in promoList by
                            // scanning it in full. For example, with plans 3 and 5 listed,
                            // candidate 5 is dropped and candidate 8 is kept.
                            boolean exists = false;
                            if (promoList != null) {

                                int i = 0;
                                while (i < promoList.size()) {
                                    if (promoList.get(i).getPlanNumber() == promo.getPlanNumber()) {
                                        exists = true;
                                        break;
                                    }
                                    i++;
                                }

                                if (exists)
                                    continue;
                            }

                            if (promo.getAllowPromotionQuota() != 0) {

                                if (DbCommon.isPromotionValidForQuota(context, promo.getPlanNumber(), promo.getSequenceNumber(), promo.getTransactionType(), promo.getPromotionQuotaCode()))
                                    addPromoList.add(promo);
                            } else
                                addPromoList.add(promo);
                        }

                    } while (c.moveToNext());
                }

                // The cursor is closed only after the whole pass, and only when the query returned
                // one.
                c.close();
            }

            if (refresh) {

                if (!addMode)
                    listView.setAdapter(new PromoListAdapter(context, R.layout.promo_list_main, promoList));
                else
                    listView.setAdapter(new PromoListAdapter(context, R.layout.promo_list_main, addPromoList));

                // A read-only screen with no active plans closes with RESULT_FIRST_USER, so the
                // caller can tell it apart from OK and cancel.
                if (!editable && promoList.size() == 0) {

                    FileLogger.writeTaggedLog("Finish - First User", getClass().getSimpleName(), Log.INFO, "NAV");
                    CustPromotionList.this.setResult(RESULT_FIRST_USER);
                    CustPromotionList.this.finish();
                }
                else if (AppConfig.defaultQuantity == 0) {
                    setContentView(R.layout.order_summary);
                    onDoneClicked();
                }
            }
        } catch (Exception e) {

            FileLogger.logException("loadCustomerPromotionList", e,
                    CustPromotionList.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            // Menu item 101 opens the candidate list and the next item runs Done. Any other item
            // returns false so the caller can handle it; a handled item returns true even if its
            // action threw.
            switch (item.getItemId()) {
                case 101:
                    showAddPromotions();
                    break;

                case R.id.item_next:
                    onDoneClicked();
                    break;

                default:
                    return false;
            }
        } catch (Exception e) {
            FileLogger.logException("onOptionsItemSelected2", e, CustPromotionList.class.getSimpleName());
        }
        return true;
    }
    private void initializeViews(){

        try {

            TextView tv = (TextView) findViewById(R.id.tvOutletName);
            tv.setText(CustomerData.getCustomerName());

            listView = (ListView) findViewById(R.id.listView_CustPromoList);
            // The editable rule comes from customer parameter 104 in the default mode and from
            // parameter 105 when the transaction type is 2. Value 0 is read-only with add hidden,
            // 1 is editable, and 2 is read-only with add hidden only for item type 1. Value 3 is
            // editable unless the item type is 1, and 4 is editable only for item type 1. Other
            // values or types keep the default of true.
            if (this.transactionType == FlagHolder.defaultMode) {

                if (CustomerData.getParameter104Value() == 0){
                    editable = false;

                    footerToolbar.getMenu().findItem(101).setVisible(false);
                    findViewById(R.id.tvSr).setVisibility(View.GONE);
                    findViewById(R.id.imageView1).setVisibility(View.GONE);
                }
                else if (CustomerData.getParameter104Value() == 1) {
                    editable = true;
                }
                else if (CustomerData.getParameter104Value() == 2) {
                    editable = false;

                    if (itemTransactionType == 1) {

                        footerToolbar.getMenu().findItem(101).setVisible(false);
                        findViewById(R.id.tvSr).setVisibility(View.GONE);
                        findViewById(R.id.imageView1).setVisibility(View.GONE);
                    }
                }
                else if (CustomerData.getParameter104Value() == 3) {
                    // For example, parameter value 3 with item type 1 makes the list read-only but
                    // leaves the add item visible.
                    editable = (itemTransactionType != 1);
                }
                else if (CustomerData.getParameter104Value() == 4) {
                    editable = (itemTransactionType == 1);
                }
            }
            else if (this.transactionType == 2) {

                if (CustomerData.getParameter105Value() == 0){
                    editable = false;
                    footerToolbar.getMenu().findItem(101).setVisible(false);
                    findViewById(R.id.tvSr).setVisibility(View.GONE);
                    findViewById(R.id.imageView1).setVisibility(View.GONE);
                }
                else if (CustomerData.getParameter105Value() == 1) {
                    editable = true;
                }
                else if (CustomerData.getParameter105Value() == 2) {
                    editable = false;

                    if (itemTransactionType == 1) {

                        footerToolbar.getMenu().findItem(101).setVisible(false);
                        findViewById(R.id.tvSr).setVisibility(View.GONE);
                        findViewById(R.id.imageView1).setVisibility(View.GONE);
                    }
                }
                else if (CustomerData.getParameter105Value() == 3) {
                    editable = (itemTransactionType != 1);
                }
                else if (CustomerData.getParameter105Value() == 4) {
                    editable = (itemTransactionType == 1);
                }
            }

            // Whatever branch ran, a read-only list always hides the two header views that sit
            // above the checkbox column.
            if (!editable) {

                findViewById(R.id.tvSr).setVisibility(View.GONE);
                findViewById(R.id.imageView1).setVisibility(View.GONE);
            }
        } catch (Exception e) {

            FileLogger.logException("initialize", e, CustPromotionList.class.getSimpleName());
        }
    }

}
