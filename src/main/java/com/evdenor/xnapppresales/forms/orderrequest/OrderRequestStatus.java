/*
 * Lists order requests with a status label worked out from each row's transaction type, request
 * status and void flag, and lets the user narrow them by status and by search text.
 * loadOrderStatusDetails fills allItems; filterByStatus and searchItems choose a subset, and
 * setAdapterItems binds it through an adapter whose constructor makes it displayedItems, the list
 * that click positions index into. A tap opens ZaldaLixDeficit for editable rows; a long press
 * opens cancel and remark dialogs whose OK runs ConfirmClickListener. Filter results arrive in
 * onActivityResult under request code 10, and quota-reset results reach handler.
 */
package com.evdenor.xnapppresales.forms.orderrequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.zaldalix.OrderConfirmChecker;
import app.sync.transport.OrderSyncThread;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Order Request Status module
 */
public class OrderRequestStatus extends XnappBaseActivity {
    /**
     * Always the list the current adapter shows, set in OrderRequestAdapter's constructor; click
     * and long-click positions index into it, so it must only change together with a new adapter.
     */
    public ArrayList<OrderRequestItem> displayedItems; //used in adapter
    /**
     * Every row read by loadOrderStatusDetails, cleared and refilled on each load; filters and
     * searches read it and do not change it.
     */
    public ArrayList<OrderRequestItem> allItems = new ArrayList<>();
    /**
     * Last query from onSearchQueryChanged; the empty string means no search.
     */
    public CharSequence searchText = "";
    /**
     * Result of the last filterByStatus call with a status filter; searches use it instead of
     * allItems whenever filterType is not 0.
     */
    public ArrayList<OrderRequestItem> filteredItems;
    public TextView filterLabel;
    /**
     * Filter choices handed to FilterOrderRequestStatus, filled by loadAdvanceSpinner.
     */
    public ArrayList<DbCategoryBase> filterCategories;
    /**
     * Status filter chosen on the filter screen: 0 for all, 4 for re-requisition.
     */
    public int filterType = 0;
    public static String returnExtraKey;
    /**
     * Set when a filter result arrives and cleared when a row is tapped; while set, onResume keeps
     * the current list instead of reloading.
     */
    public boolean filterActive = false;
    public ListView listView;
    /**
     * Shown by ConfirmClickListener during the quota reset and dismissed by handler.
     */
    public ProgressDialog progressDialog;
    /**
     * Recreated on each loadOrderStatusDetails call; also used by ConfirmClickListener and for the
     * remarks lookups.
     */
    public OrderConfirmChecker dbHelper;
    /**
     * The application object, read for printing, prefs and the uploading flag.
     */
    public XnappPreSalesMain app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_requet_status_layout);

        try {

            // Setting up the AppToolbar
            super.setupToolbars(false, false, true,
                    true, true, null,
                    new int[]{102},
                    getString(R.string.MenuBtnText_OrderStatus));

            // When AppUtils.checkActivityLoaded reports true, the activity finishes before any
            // setup runs.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            FileLogger.writeTaggedLog("OrderRequestStatus oncreate:",
                    this.getClass().getSimpleName(),
                    2, "NAV");

            // Order matters: initialize sets listView and dbHelper, which loading and the
            // listeners use, and loadAdvanceSpinner must have run before the filter button is
            // used. Because filterActive starts false, the first onResume loads the rows again.
            initialize();
            loadOrderStatusDetails();
            onItemClickListener();
            onItemLongClickListener();
            loadAdvanceSpinner();

        } catch (Exception e) {
            FileLogger.logException("onCreate", e, OrderRequestStatus.class.getSimpleName());
        }
    }

    /**
     * Filter Button click.
     *
     * @param view view
     */
    public void onBtnFilter(View view) {
        // -1 is passed as the preselected filter.
        openMultipleFilterActivity(-1);
    }

    /**
     * Opens FilterOrderRequestStatus for a result, with i as the selected filter; the answer comes
     * back in onActivityResult under request code 10.
     */
    public final void openMultipleFilterActivity(int i) {
        try {
            ArrayList<String> selectedId = new ArrayList<>();
            // Reads the first category, so it throws, and is logged, if loadAdvanceSpinner has not
            // filled the list; with the list it builds this is "0" for All.
            selectedId.add(filterCategories.get(0).getCategoryNumber());

            // Start the FilterActivity
            Intent intentFilter = new Intent(this, FilterOrderRequestStatus.class);
            Bundle bundle = new Bundle();
            // The categories travel inside a Bundle under dataExtra with the suffix "1".
            bundle.putParcelableArrayList(FilterOrderRequestStatus.dataExtra + "1", filterCategories);
            intentFilter.putExtra(FilterOrderRequestStatus.filterCategoryExtra, bundle);
            intentFilter.putExtra(FilterOrderRequestStatus.filterTypeExtra, LocationConfig.getReceiptMode());
            intentFilter.putExtra(FilterOrderRequestStatus.screenTypeExtra, 1);
            intentFilter.putExtra(FilterOrderRequestStatus.callingScreenExtra, "ORDERREQUESTSTATUS");
            intentFilter.putExtra(FilterOrderRequestStatus.selectedFilterExtra, i);
            intentFilter.putStringArrayListExtra(FilterOrderRequestStatus.selectedIdExtra, selectedId);
            startActivityForResult(intentFilter, 10);
        } catch (Exception e) {
            FileLogger.logException("btnCollapseExpandInfo", e, OrderRequestStatus.class.getSimpleName());
        }
    }

    /**
     * Lets the user pick cancel, or also view remarks when pendingRemarks is non-null; each choice
     * opens showConfirmDialog and closes this list.
     */
    public final void showCancelChoiceDialog(final String pendingRemarks, final int transactionKey, final int customerId, final int requestStatus) {
        AlertDialog.Builder loAlertBuilder = new AlertDialog.Builder(this);

        loAlertBuilder.setTitle(R.string.Msg_Prompt);
        if (pendingRemarks != null) {
            // Index 0 shows the remarks and index 1 the cancel confirmation; the onClick below
            // relies on this order.
            CharSequence[] items = new CharSequence[]{getString(R.string.Msg_Remark), getString(R.string.LblText_OrderStatusCancelConfOrder)};

            loAlertBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int flag) {
                    if (flag == 0) {
                        // actionType 0 with zero status and customer makes OK only close the
                        // dialog, apart from the quota step in ConfirmClickListener.
                        openConfirmDialog(OrderRequestStatus.this, getString(R.string.AdvList_OrderVal), pendingRemarks, 0, transactionKey, 0, 0);
                    } else {
                        openConfirmDialog(OrderRequestStatus.this, getString(R.string.LblText_OrderStatusCancelConfOrder), getString(R.string.Msg_CancelOrdertMSG), 1, transactionKey, requestStatus, customerId);
                    }
                    dialog.cancel();
                }
            });
        } else {
            CharSequence[] items = new CharSequence[]{getString(R.string.LblText_OrderStatusCancelConfOrder)};
            // Only one choice here, so any tap means cancel.
            loAlertBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int flag) {
                    openConfirmDialog(OrderRequestStatus.this, getString(R.string.LblText_OrderStatusCancelConfOrder), getString(R.string.Msg_CancelOrdertMSG), 1, transactionKey, requestStatus, customerId);
                    dialog.cancel();
                }
            });
        }
        AlertDialog loAlert = loAlertBuilder.create();
        loAlert.show();
    }

    /**
     * Builds a dialog whose OK runs ConfirmClickListener with these values; actionType 1 means
     * cancel, 0 means information only.
     */
    public final void showConfirmDialog(final String title, final String message, final int actionType, final int transactionKey, final int requestStatus, final int customerId) {
        try {

            AlertDialog.Builder loAlertBuilder = new AlertDialog.Builder(this);
            // set title
            loAlertBuilder.setTitle(title);

            // set dialog message
            loAlertBuilder.setMessage(message);
            // setCancelable(false) stops back presses and outside taps from closing it, so only a
            // button ends it.
            loAlertBuilder.setCancelable(false).setPositiveButton(getString(R.string.Msg_Ok),
                    new ConfirmClickListener(OrderRequestStatus.this, actionType, requestStatus, transactionKey, customerId));
            loAlertBuilder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // create alert dialog
            final AlertDialog loAlertDialog = loAlertBuilder.create();
            loAlertDialog.show();
            // The button is looked up after show(), when the dialog's buttons exist.
            Button negativeButton = loAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Remarks-only dialogs need just OK, so No is hidden.
            if (actionType == 0) {
                negativeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FileLogger.logException("showAlertDialog", e, OrderRequestStatus.class.getSimpleName());
        }

    }

    /**
     * Static helpers that forward to the instance methods, used from the anonymous listeners.
     */
    public static void openCancelDialog(OrderRequestStatus ctx, String pendingRemarks, int transactionKey, int customerId, int requestStatus) {
        ctx.showCancelChoiceDialog(pendingRemarks, transactionKey, customerId, requestStatus);
    }

    public static void openConfirmDialog(OrderRequestStatus ctx, String title, String message, int actionType, int transactionKey, int requestStatus, int customerId) {
        ctx.showConfirmDialog(title, message, actionType, transactionKey, requestStatus, customerId);
    }

    /**
     * Keeps rows whose customer code or name contains searchText, ignoring case, and binds them;
     * an empty search binds the given list as is, and a null list changes nothing. Example: search
     * "ab" keeps code "XAB1" and name "Abel". A null code or name throws, which is logged and
     * leaves the current list shown.
     */
    public final void searchItems(ArrayList<OrderRequestItem> filteredItemList) {
        if (filteredItemList != null) {
            try {
                ArrayList<OrderRequestItem> resultData = new ArrayList<>();
                if (!searchText.equals("")) {
                    for (int i = 0; i < filteredItemList.size(); i++) {
                        OrderRequestItem item = filteredItemList.get(i);
                        if (item.getCustomerCode().toUpperCase().contains(searchText.toString().toUpperCase()) ||
                                item.getCustomerName().toUpperCase().contains(searchText.toString().toUpperCase())) {
                            //add to array
                            resultData.add(item);
                        }

                    }
                    if (!searchText.equals("")) {
                        setAdapterItems(resultData);
                        return;
                    }
                }
                setAdapterItems(filteredItemList);
            } catch (Exception e) {
                FileLogger.logException("searchText", e, OrderRequestStatus.class.getSimpleName());
            }
        }
    }

    /**
     * Rebuilds filteredItems from rows whose label matches the chosen status, ignoring case, and
     * binds them. Filter 0 binds filteredList itself and leaves filteredItems empty. Values
     * outside 0 to 6 return without rebinding, and a null list leaves the adapter unchanged.
     * Matching is by label text, so it depends on labels set from the same string resources in
     * loadOrderStatusDetails.
     */
    public final void filterByStatus(ArrayList<OrderRequestItem> filteredList, int filter) {
        try {

            filteredItems = new ArrayList<>();
            if (filteredList != null) {
                if (filter == 0) {
                    setAdapterItems(filteredList);
                    return;
                } else if (filter == 1) {
                    //CONFIRMED
                    filteredItems.clear();
                    for (int i = 0; i < filteredList.size(); i++) {
                        OrderRequestItem item = filteredList.get(i);
                        if (getString(R.string.LblText_OrderStatusConfirmed).equalsIgnoreCase(item.getStatusLabel())) {
                            filteredItems.add(item);
                        }
                    }
                } else if (filter == 2) {
                    //Unconfirmed
                    filteredItems.clear();
                    for (int i = 0; i < filteredList.size(); i++) {
                        OrderRequestItem item = filteredList.get(i);
                        if (getString(R.string.LblText_OrderStatusUnconfirmed).equalsIgnoreCase(item.getStatusLabel())) {
                            filteredItems.add(item);
                        }
                    }
                } else if (filter == 3) {
                    //Sent Confirmation
                    filteredItems.clear();
                    for (int i = 0; i < filteredList.size(); i++) {
                        OrderRequestItem item = filteredList.get(i);
                        if (getString(R.string.LblText_OrderStatusSentConfirmation).equalsIgnoreCase(item.getStatusLabel())) {
                            filteredItems.add(item);
                        }
                    }
                } else if (filter == 4) {
                    //Re Requisition
                    filteredItems.clear();
                    for (int i = 0; i < filteredList.size(); i++) {
                        OrderRequestItem item = filteredList.get(i);
                        if (getString(R.string.LblText_OrderStatusReRequisition).equalsIgnoreCase(item.getStatusLabel())) {
                            filteredItems.add(item);
                        }
                    }
                } else if (filter == 5) {
                    //Re Requisition Edited
                    filteredItems.clear();
                    for (int i = 0; i < filteredList.size(); i++) {
                        OrderRequestItem item = filteredList.get(i);
                        if (getString(R.string.LblText_OrderStatusReRequisitionEdited).equalsIgnoreCase(item.getStatusLabel())) {
                            filteredItems.add(item);
                        }
                    }
                } else if (filter == 6) {
                    //cancelled
                    filteredItems.clear();
                    for (int i = 0; i < filteredList.size(); i++) {
                        OrderRequestItem item = filteredList.get(i);
                        if (getString(R.string.LblText_OrderStatusCancelled).equalsIgnoreCase(item.getStatusLabel())) {
                            filteredItems.add(item);
                        }
                    }
                } else {
                    return;
                }
                setAdapterItems(filteredItems);
            }

        } catch (Exception e) {
            FileLogger.logException("filteredData", e, OrderRequestStatus.class.getSimpleName());
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even though ResultRunnable sends from a background thread; the message's what field carries
     * the result code.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strMessage = "";
            FileLogger.writeTaggedLog("messageHandler :  " + msg.what, this.getClass().getSimpleName(), 5, "TRACE");
            // The progress dialog from ConfirmClickListener is closed first, whatever the result.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Code 31 has its own message; other codes are mapped by AppUtils.getSyncErrorMessage,
            // and an empty text leads to the branch below.
            if (msg.what == 31) {
                strMessage = getResources().getString(R.string.Msg_Quota_Update_Network_Error);
            } else {
                strMessage = AppUtils.getSyncErrorMessage(msg.what);
            }

            if (!strMessage.isEmpty()) {

                Toast.makeText(OrderRequestStatus.this, strMessage,
                        Toast.LENGTH_LONG).show();
            } else {
                // With no error text, only code 1 resets the local promotion quota and reports
                // success; any other code ends without a message.
                if (!strMessage.isEmpty() || msg.what != 1) {
                    return;
                }
                PromotionQueries.resetPromotionQuota(OrderRequestStatus.this);
                strMessage = OrderRequestStatus.this.getString(R.string.LblText_Location_QuotaUpdated);
                FileLogger.writeTaggedLog("resetPromotionQuota :  " + strMessage, this.getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(OrderRequestStatus.this, strMessage,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Each call makes a new adapter whose constructor replaces displayedItems, keeping clicks and
     * shown rows in step.
     */
    public void setAdapterItems(ArrayList<OrderRequestItem> items) {
        OrderRequestAdapter adapter = new OrderRequestAdapter(this, R.layout.order_request_status_main,
                items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // The search applies to allItems when no filter is set, otherwise to filteredItems, so it
        // narrows the current filter.
        searchText = query;
        searchItems(filterType == 0 ? allItems : filteredItems);

        AppUtils.saveHistory(this, query);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // When a minutes delay is configured, app.prefs is signaled on each return here,
            // before the result is handled.
            if (LocationConfig.getMinutesDelay() > 0 && app.prefs != null) {
                app.prefs.signal();
            }
        } catch (Exception e) {
            FileLogger.logException("onActivityResult - dbUpdateThreadEvent", e, OrderRequestStatus.class.getSimpleName());
        }
        if (requestCode == 10) {
            // A cancelled result leaves the filter untouched.
            if (resultCode == RESULT_OK) {
                // Set before the switch, so onResume keeps the chosen list. A missing extra gives
                // -1 and matches no case, leaving label and list as they were while filterType
                // still changes.
                filterActive = true;
                int filterType = intent.getIntExtra(FilterOrderRequestStatus.responseDataExtra, -1);
                this.filterType = filterType;
                switch (filterType) {
                    // Only 0 and 4 are handled, matching the categories built in
                    // loadAdvanceSpinner.
                    case 0:
                        filterLabel.setText(getString(R.string.TitleText_Prospect_Filter_All));

                        filterByStatus(allItems, 0);
                        break;
                    case 4:
                        filterLabel.setText(getString(R.string.LblText_OrderStatusReRequisition));
                        filterByStatus(allItems, 4);

                        break;
                }
            }
        }

    }

    public final void initialize() {
        // Must run before any load, since dbHelper and listView are used by loading and by the
        // listeners.
        app = (XnappPreSalesMain) this.getApplicationContext();
        listView = (ListView) findViewById(R.id.listView_OrderStatus);
        filterLabel = (TextView) findViewById(R.id.tvFilter);
        filterCategories = new ArrayList<>();
        dbHelper = new OrderConfirmChecker(this);

        // Clears the app's uploading flag and stores "FALSE" under
        // OrderSyncThread.orderReceivedAction each time this screen is created.
        try {
            ((XnappPreSalesMain) this.getApplicationContext()).uploading = false;
            AppUtils.saveStringPref(OrderSyncThread.orderReceivedAction, "FALSE", this);
        } catch (Exception e) {
            FileLogger.logException("initialize", e, OrderRequestStatus.class.getSimpleName());
        }
    }


    /**
     * Builds the two filter categories, 0 for All and 4 for re-requisition; clearing first keeps
     * repeated calls from adding duplicates.
     */
    public void loadAdvanceSpinner() {
        try {
            filterCategories.clear();
            DbCategoryBase item = new DbCategoryBase();
            item.setCategoryNumber("0");
            item.setType(0);
            item.setCategoryDescription(getString(R.string.Msg_All));
            filterCategories.add(item);
            item = new DbCategoryBase();
            item.setCategoryNumber("4");
            item.setType(4);
            item.setCategoryDescription(getString(R.string.LblText_OrderStatusReRequisition));
            filterCategories.add(item);
        } catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinner", e, OrderRequestStatus.class.getSimpleName());
        }
    }

    /**
     * Reads every row of dbHelper.getStatusCursor into allItems and binds allItems to the list.
     */
    public final void loadOrderStatusDetails() {
        // The name column is CustomerName unless a language is set that differs from the English
        // label, which selects CustomerNameA.
        String language = "CustomerName";
        if (AppConfig.language != null && AppConfig.language.length() != 0) {
            if (!AppConfig.language.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
                language = "CustomerNameA";
            }
        }
        Cursor c = null;
        try {
            allItems.clear();
            // A new helper replaces the one from initialize on every load.
            dbHelper = new OrderConfirmChecker(this);
            c = dbHelper.getStatusCursor();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        OrderRequestItem item = new OrderRequestItem();
                        item.setCustomerCode(c.getString(c.getColumnIndex("CustomerCode")));
                        item.setCustomerName(c.getString(c.getColumnIndex(language)));
                        item.setDocumentPrefix(c.getString(c.getColumnIndex("DocumentPrefix")));
                        item.setDocumentNumber(c.getString(c.getColumnIndex("DocumentNumber")));
                        item.setCustomerId(c.getInt(c.getColumnIndex("CustomerID")));
                        item.setTransactionKey(c.getInt(c.getColumnIndex("TransactionKey")));
                        item.setVoidIndicator(c.getInt(c.getColumnIndex("VoidIndicator")));
                        int transactionType = c.getInt(c.getColumnIndex("TransactionType"));
                        int requestStatus = c.getInt(c.getColumnIndex("RequestStatus"));
                        item.setRequestStatus(requestStatus);
                        // The default-mode transaction type is tested first and wins; type 9 rows
                        // take their label from requestStatus and the void flag. Example: type 9,
                        // status 5, void 1 gives Cancelled; type 9, status 6 matches nothing and
                        // keeps a null label but is still added.
                        if (transactionType == FlagHolder.defaultMode) {
                            //Confirmed
                            item.setStatusLabel(getString(R.string.LblText_OrderStatusConfirmed));
                        } else if (transactionType == 9 && requestStatus == 1) {
                            //Unconfirmed
                            item.setStatusLabel(getString(R.string.LblText_OrderStatusUnconfirmed));
                        } else if (transactionType == 9 &&
                                (requestStatus == 2 || requestStatus == 3)) {
                            //Sent Confirmation
                            item.setStatusLabel(getString(R.string.LblText_OrderStatusSentConfirmation));
                        } else if (transactionType == 9 &&
                                requestStatus == 4) {
                            // A voided re-requisition shows as Cancelled.
                            if (item.getVoidIndicator() != 1) {
                                //Re Requsition
                                item.setStatusLabel(getString(R.string.LblText_OrderStatusReRequisition));
                            } else {
                                item.setStatusLabel(getString(R.string.LblText_OrderStatusCancelled));
                            }
                        } else if (transactionType == 9 &&
                                requestStatus == 5) {
                            if (item.getVoidIndicator() != 1) {
                                //Re Requsition Edited
                                item.setStatusLabel(getString(R.string.LblText_OrderStatusReRequisitionEdited));
                            } else {
                                item.setStatusLabel(getString(R.string.LblText_OrderStatusCancelled));
                            }
                        } else if (transactionType == 9 &&
                                requestStatus == 7) {
                            // Status 7 is labeled only when voided; otherwise the label stays
                            // null.
                            if (item.getVoidIndicator() == 1) {
                                //Cancelled
                                item.setStatusLabel(getString(R.string.LblText_OrderStatusCancelled));
                            }
                        }
                        allItems.add(item);
                    } while (c.moveToNext());

                }
                // The finally block also closes it when an exception skips this line.
                c.close();
            }
            // Binds allItems directly, so later searches and filters start from this list.
            setAdapterItems(allItems);

        } catch (Exception e) {
            FileLogger.logException("loadOrderStatusDetails", e, this.getClass().getSimpleName());
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * A tap opens ZaldaLixDeficit only for request status 1, 4 or 5 when the row is not voided;
     * other rows do nothing. While app.printing is set, a dialog is shown instead.
     */
    public final void onItemClickListener() {
        try {
            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (app.printing) {
                        AppUtils.showDatabaseUpdateDialog();
                    } else {
                        // Position indexes displayedItems, the list the current adapter shows.
                        OrderRequestItem item = displayedItems.get(position);
                        int requestStatus = item.getRequestStatus();
                        if (requestStatus == 1 || requestStatus == 4 || requestStatus == 5) {
                            int customerId = item.getCustomerId();
                            int transactionKey = item.getTransactionKey();
                            String docNo = item.getDocumentNumber();
                            if (item.getVoidIndicator() != 1) {
                                // Cleared so that returning from ZaldaLixDeficit makes onResume
                                // reload the full list with the All filter.
                                filterActive = false;
                                Intent intent = new Intent(OrderRequestStatus.this, ZaldaLixDeficit.class);
                                intent.putExtra("CustomerID", customerId);
                                intent.putExtra("DocumentNo", docNo);
                                intent.putExtra("TransactionKey", transactionKey);
                                intent.putExtra("RequestStatus", requestStatus);
                                startActivity(intent);
                                FileLogger.writeTaggedLog("OrderRequestStatus onItemClick - startactivity ZaldaLixDeficit:", this.getClass().getSimpleName(),
                                        2, "NAV");
                                // When this screen was started with the returnExtraKey extra, it
                                // closes after launching the next one.
                                if (getIntent().hasExtra(returnExtraKey)) {
                                    finish();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            FileLogger.logException("onItemClick", e, OrderRequestStatus.class.getSimpleName());
        }
    }

    /**
     * Long-press dialogs depend on the row state. Confirmed rows and status 4, 5 or 7 rows look up
     * remarks. With non-blank remarks, a non-Confirmed, non-voided row gets the cancel-or-remarks
     * choice, and others get a remarks-only dialog. Without remarks, a non-Confirmed row, or a
     * Confirmed non-voided status-5 row, gets the cancel-only choice. Unconfirmed rows go straight
     * to a cancel confirmation with status 1, which ConfirmClickListener turns into a quota update
     * and request removal.
     */
    public final void onItemLongClickListener() {
        try {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (app.printing) {
                        AppUtils.showDatabaseUpdateDialog();
                    } else {
                        OrderRequestItem item = displayedItems.get(position);
                        // A null label becomes empty so the comparisons below cannot throw.
                        String statusLabel = item.getStatusLabel() != null ? item.getStatusLabel() : "";
                        int requestStatus = item.getRequestStatus();
                        int customerId = item.getCustomerId();
                        int transactionKey = item.getTransactionKey();
                        int voidIndicator = item.getVoidIndicator();
                        if (statusLabel.equalsIgnoreCase(getString(R.string.LblText_OrderStatusConfirmed)) || requestStatus == 4 || requestStatus == 5 || requestStatus == 7) {
                            // Remarks are keyed by customer and document number.
                            String pendingRemarks = dbHelper.getPendingRemarks(customerId, item.getDocumentNumber());
                            if (pendingRemarks != null && pendingRemarks.trim().length() > 0) {
                                if (!statusLabel.equalsIgnoreCase(getString(R.string.LblText_OrderStatusConfirmed)) && voidIndicator != 1) {
                                    // show dialog with cancel and remark option
                                    openCancelDialog(OrderRequestStatus.this, pendingRemarks, transactionKey, customerId, requestStatus);
                                } else {
                                    // show remarks for confirmed order
                                    openConfirmDialog(OrderRequestStatus.this, getString(R.string.AdvList_OrderVal), pendingRemarks, 0, transactionKey, 0, 0); //status 0 hides the cancel button
                                }
                            } else if ((!statusLabel.equalsIgnoreCase(getString(R.string.LblText_OrderStatusConfirmed))) ||
                                    (requestStatus == 5 && voidIndicator != 1)) {
                                openCancelDialog(OrderRequestStatus.this, null, transactionKey, customerId, requestStatus);
                            }
                        } else if (statusLabel.equalsIgnoreCase(getString(R.string.LblText_OrderStatusUnconfirmed))) {
                            //cancel order confirmation
                            openConfirmDialog(OrderRequestStatus.this, getString(R.string.LblText_OrderStatusCancelConfOrder), getString(R.string.Msg_CancelOrdertMSG), 1, transactionKey, 1, customerId);
                        }
                    }
                    // Returning true consumes the press, so the item click listener does not also
                    // fire.
                    return true;
                }
            });
        } catch (Exception e) {
            FileLogger.logException("onItemLongClick", e, OrderRequestStatus.class.getSimpleName());
        }
    }

    /**
     * Finishes before saving history; the back key ends here too.
     */
    public final void goBack() {
        finish();
        AppUtils.saveHistoryToFile(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
        try {
            if (LocationConfig.getMinutesDelay() > 0 && app.prefs != null) {
                app.prefs.signal();
            }
        } catch (Exception e) {
            FileLogger.logException("onResume - dbUpdateThreadEvent", e, OrderRequestStatus.class.getSimpleName());
        }

        // Without an active filter, the label and filterType reset to All and rows reload from the
        // database, which also picks up changes made by ConfirmClickListener.
        if (!filterActive) {
            filterLabel.setText(getString(R.string.TitleText_Prospect_Filter_All));
            filterType = 0;
            loadOrderStatusDetails();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack and is consumed; other keys return false without calling super,
        // so default key handling does not run for them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {

        // Runs before super.onDestroy().
        AppUtils.clearDestroyedActivity(this,"OrderRequestStatus - onDestroy");
        super.onDestroy();

    }

    /**
     * One list row with plain public fields; statusLabel stays null for status combinations that
     * loadOrderStatusDetails does not label.
     */
    public class OrderRequestItem {
        public String customerCode;
        public String customerName;
        public String statusLabel;
        public String documentPrefix;
        public String documentNumber;
        public int requestStatus;
        public int transactionKey;
        public int customerId;
        public int voidIndicator;

        public String getStatusLabel() {
            return statusLabel;
        }

        public void setCustomerId(int customerId) {
            this.customerId = customerId;
        }

        public void setStatusLabel(String statusLabel) {
            this.statusLabel = statusLabel;
        }

        public String getCustomerCode() {
            return customerCode;
        }

        public void setRequestStatus(int requestStatus) {
            this.requestStatus = requestStatus;
        }

        public void setCustomerCode(String customerCode) {
            this.customerCode = customerCode;
        }

        public int getCustomerId() {
            return customerId;
        }

        public void setTransactionKey(int transactionKey) {
            this.transactionKey = transactionKey;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getCustomerName() {
            return customerName;
        }


        public void setVoidIndicator(int voidIndicator) {
            this.voidIndicator = voidIndicator;
        }


        public void setDocumentNumber(String documentNumber) {
            this.documentNumber = documentNumber;
        }

        public String getDocumentNumber() {
            return documentNumber;
        }

        public void setDocumentPrefix(String documentPrefix) {
            this.documentPrefix = documentPrefix;
        }

        public String getDocumentPrefix() {
            return documentPrefix;
        }

        public int getRequestStatus() {

            return requestStatus;
        }

        public int getTransactionKey() {

            return transactionKey;
        }


        public int getVoidIndicator() {

            return voidIndicator;
        }
    }


    /**
     * Keeps no list of its own: getCount and getView read the outer displayedItems, which the
     * constructor sets, so the newest adapter's list is the one any adapter reads.
     */
    public class OrderRequestAdapter extends BaseAdapter {

        public int layoutResourceId;

        public OrderRequestAdapter(Context context, int layoutResourceId, ArrayList<OrderRequestItem> resourceIdArray) {
            OrderRequestStatus.this.displayedItems = resourceIdArray;
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        /**
         * Row data is reached through displayedItems, not through getItem or getItemId.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup
                parent) {

            RowViewHolder holder;
            OrderRequestItem item = displayedItems.get(position);
            try {
                // A new row view is inflated and its views cached in a RowViewHolder tag; recycled
                // views reuse that tag.
                if (convertView == null) {
                    holder = new RowViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResourceId, null);

                    holder.customerCodeView = (TextView) convertView.findViewById(R.id.tvCustomerCode);
                    holder.docNumberView = (TextView) convertView.findViewById(R.id.tvDocNumber);
                    holder.statusView = (TextView) convertView.findViewById(R.id.tvCurrentStatus);
                    holder.customerNameView=(TextView)convertView.findViewById(R.id.tvCustomerName);
                    convertView.setTag(holder);
                } else {
                    holder = (RowViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    // Shown as prefix, dash and number, so SO and 1001 give SO-1001; a null part
                    // prints as "null".
                    String doc = item.getDocumentPrefix() + "-" + item.getDocumentNumber();
                    holder.docNumberView.setText(doc);
                    holder.customerCodeView.setText(item.getCustomerCode());
                    holder.customerNameView.setText(item.getCustomerName());
                    holder.statusView.setText(item.getStatusLabel());
                    // Status shown in bold when the order has remarks
                    final String pendingRemarks = dbHelper.getPendingRemarks(item.getCustomerId(), item.getDocumentNumber());
                    // The lookup runs for each bound row; both branches set the typeface so a
                    // recycled view does not keep bold from its earlier row.
                    if (pendingRemarks != null && !pendingRemarks.trim().equals("")) {

                        holder.statusView.setTypeface(null, Typeface.BOLD);
                    } else {
                        holder.statusView.setTypeface(null, Typeface.NORMAL);
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getView", e, OrderRequestAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Caches a row's four text views so getView avoids repeated findViewById calls.
     */
    public class RowViewHolder {
        public TextView customerCodeView;
        public TextView customerNameView;
        public TextView statusView;
        public TextView docNumberView;
    }
}
