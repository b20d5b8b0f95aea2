package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.background.HttpConnections;
import app.presales.core.data.AppSettings;
import app.data.AppStartup;
import app.data.BeatTargetDao;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.HeldOrderDao;
import app.data.OrderTransaction;
import app.presales.core.data.PricingSettings;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.RouteReports;
import app.data.RtDocumentDb;
import app.core.model.OrderLines;
import app.presales.sync.SyncManager;
import app.presales.core.util.AppConfig;
import app.presales.core.util.AppLogger;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FlagHolder;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import java.util.ArrayList;

/**
 * Order entry screen: it loads a new, edited or viewed order in the background and saves it in one
 * database transaction.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    /**
     * A previous transaction key of -1 means a new order; any other value means a saved order is
     * being edited.
     */
    public int prevTransactionKey = -1, orderStatus = 0;
    public boolean fullFill = false;
    public Button unitButton;
    public String selectedUnit;
    public int itemCount, lineCount ;
    public String currentCycleValue;
    public final ArrayList<String> cycleValues ;
    public int cycleIndex;
    public OrderTransaction database;
    public int transactionFlag = 0;

    /**
     * Static, so the order type and pre-order flag are shared by all instances.
     */
    public static int orderType;
    public static boolean preOrder;
    public BI300Service bi300Service = null;

    public OrderTakingV2(){
        this.unitButton = null;
        cycleIndex = 0;
        selectedUnit = "";
        itemCount = 0;
        this.currentCycleValue = "";
        lineCount = 0;
        // The list is created empty here and filled from the unit-of-measure table on the first
        // pre-order quantity dialog.
        cycleValues = new ArrayList<>();
    }

    public final void loadViewInThread() {
        try {
            AppLogger.writeTaggedLog("OrderTakingv2 - LoadViewInThread with order type:" + orderType,
                    getClass().getSimpleName(), 4, "NAV");
            progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading),
                    true, false);

            // Loads the order data in the background and posts the view setup to the UI thread
            class LoadViewTask implements Runnable {
                @Override
                public void run() {
                    try {
                        //Get Transaction Key
                        if (PricingSettings.getCapQuotaFlag() != 0) {
                            // With cap quota on, the original key is taken from the intent key,
                            // which is -1 when the intent has none.
                            OrderTakingV2.setPrevTransactionKey(OrderTakingV2.this,
                                    getIntent().getIntExtra("PrevTransactionKey", -1));
                            OrderTakingV2.setOriginalTransactionKey(OrderTakingV2.this,
                                    OrderTakingV2.getPrevTransactionKey(OrderTakingV2.this));
                        }

                        Handler handler;
                        Runnable runnable;

                        //Load data as per order type
                        if (OrderTakingV2.getOrderType() == 0) {
                            OrderTransaction.setOrderRemarks("");
                            OrderTransaction.setOrderReference("");
                            OrderTransaction.setDeliveryNote("");
                            OrderTransaction.setRouteId(RouteControlDao.getRouteId());

                            // Process DB actions
                            OrderTakingV2.processDB(OrderTakingV2.this);

                            handler = OrderTakingV2.getLoadHandler(OrderTakingV2.this);
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    initLayout();

                                    //Load the views
                                    loadViews();

                                    //Populate the categories
                                    populateCategories();

                                    OrderTakingV2.refreshOrderView(OrderTakingV2.this);

                                    //Display message on initial display. So, if the focus is present
                                    // in the search box, message is not shown.
                                    showInitialMessage();

                                    //If the progress dialog is active,
                                    // dismiss it
                                    if (OrderTakingV2.getLoadDialog(OrderTakingV2.this) != null
                                            && OrderTakingV2.getLoadDialogToCheck(OrderTakingV2.this).isShowing())
                                        OrderTakingV2.getLoadDialogToDismiss(OrderTakingV2.this).dismiss();
                                }
                            };
                        } else if (OrderTakingV2.getOrderType() != 1 && OrderTakingV2.getOrderType() != 4) {
                            //via Edit Order
                            if (OrderTakingV2.getOrderType() != 2) {
                                // Order types other than 0, 1, 2 and 4 stop here and no view setup
                                // is posted.
                                return;
                            }

                            OrderTakingV2.setDeleteMode(true);

                            //Get Transaction Key
                            OrderTakingV2.setPrevTransactionKey(OrderTakingV2.this,
                                    getIntent().getIntExtra("PrevTransactionKey", -1));

                            ((XnappPreSalesMain) getApplicationContext()).prevTransKey =
                                    OrderTakingV2.getPrevTransactionKey(OrderTakingV2.this);

                            //Get the Document Number
                            OrderTakingV2.setDocumentNumber(OrderTakingV2.this,
                                    getIntent().getStringExtra("DocumentNo"));

                            //Full-Fill value
                            OrderTakingV2.setFullFill(OrderTakingV2.this,
                                    getIntent().getBooleanExtra("FullFillValue", false));

                            //Load the previous order, with the free goods lines value
                            OrderTakingV2.loadPreviousOrder(OrderTakingV2.this,
                                    OrderTakingV2.getPrevTransactionKey(OrderTakingV2.this),
                                    OrderTakingV2.isFullFill(OrderTakingV2.this),
                                    getIntent().getBooleanExtra("zaldaLix", false));

                            handler = OrderTakingV2.getEditHandler(OrderTakingV2.this);
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    initLayout();

                                    //Load the views
                                    loadViews();

                                    // Picks the last category, or the second to last when the
                                    // offset flag is 1; with 5 categories that is index 4 or 3.
                                    int index = AppSettings.getCategoryOffsetFlag() == 1
                                            ? TransactionBase.categories.size() - 2
                                            : TransactionBase.categories.size() - 1;
                                    DbCategoryBase base = OrderTakingV2.getEditCategoryAt(OrderTakingV2.this, index);
                                    OrderTakingV2.setEditCategoryType(OrderTakingV2.this, base.getType());
                                    OrderTakingV2.setEditCategoryNumber(OrderTakingV2.this, base.getCategoryNumber());
                                    OrderTakingV2.setEditCategoryDescription(OrderTakingV2.this, base.getDescription());
                                    OrderTakingV2.setEditCategoryParent(OrderTakingV2.this, base.getParent());

                                    filterResponses.clear();
                                    // Filters 0, 1 and 3 start at ALL and 4 at multi-select;
                                    // filter 2 is added next with the chosen category.
                                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));

                                    filterResponses.add(new FilterResponse(2,
                                            Integer.toString(OrderTakingV2.getEditCategoryType(OrderTakingV2.this)),
                                            OrderTakingV2.getEditCategoryDescription(OrderTakingV2.this)));
                                    TransactionBaseV2 activity = OrderTakingV2.this;
                                    CommonMethodsV2.buildFilterButtons(activity, activity.filterContainer, activity.filterResponses);

                                    // Only the first category numbered ALL sets allNormId; if
                                    // there is none, allNormId keeps its previous value.
                                    for (DbCategoryBase category : TransactionBase.categories) {
                                        if (category.getCategoryNumber().equals("ALL")) {
                                            allNormId = Integer.toString( category.getType());
                                            break;
                                        }
                                    }

                                    //Load the views
                                    loadViews();

                                    //Populate the categories
                                    populateCategories();

                                    //Display message on initial display. So, if the focus is present
                                    // in the search box, message is not shown.
                                    showInitialMessage();

                                    //If the progress dialog is active,
                                    // dismiss it
                                    if (OrderTakingV2.getEditDialog(OrderTakingV2.this) != null
                                            && OrderTakingV2.getEditDialogToCheck(OrderTakingV2.this).isShowing())
                                        OrderTakingV2.getEditDialogToDismiss(OrderTakingV2.this).dismiss();
                                }
                            };
                        } else {
                            OrderTakingV2.setDeleteMode(true);
                            OrderTransaction.setRouteId(RouteControlDao.getRouteId());
                            // Pre-orders and order type 4 load pre-order lines; other orders load
                            // saved order data.
                            if (!OrderTakingV2.isPreOrder() && OrderTakingV2.getOrderType() != 4) {
                                OrderTakingV2.loadOrderData(OrderTakingV2.this);
                            } else {
                                loadPreOrderLines();
                            }

                            handler = OrderTakingV2.getViewHandler(OrderTakingV2.this);
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    initLayout();

                                    //Load the views
                                    loadViews();

                                    // On this path the order type is 1 or 4, so the offset depends
                                    // only on the offset flag and whether this is a pre-order.
                                    int index = OrderTakingV2.getOrderType() != 0 && !OrderTakingV2.isPreOrder()
                                            && AppSettings.getCategoryOffsetFlag() == 1
                                            ? TransactionBase.categories.size() - 2
                                            : TransactionBase.categories.size() - 1;
                                    DbCategoryBase base = OrderTakingV2.getViewCategoryAt(OrderTakingV2.this, index);
                                    OrderTakingV2.setViewCategoryType(OrderTakingV2.this, base.getType());
                                    OrderTakingV2.setViewCategoryNumber(OrderTakingV2.this, base.getCategoryNumber());
                                    OrderTakingV2.setViewCategoryDescription(OrderTakingV2.this, base.getDescription());
                                    OrderTakingV2.setViewCategoryParent(OrderTakingV2.this, base.getParent());

                                    filterResponses.clear();
                                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));

                                    filterResponses.add(new FilterResponse(2,
                                            Integer.toString(OrderTakingV2.getViewCategoryType(OrderTakingV2.this)),
                                            OrderTakingV2.getViewCategoryDescription(OrderTakingV2.this)));
                                    TransactionBaseV2 activity = OrderTakingV2.this;
                                    CommonMethodsV2.buildFilterButtons(activity, activity.filterContainer, activity.filterResponses);

                                    for (DbCategoryBase category : TransactionBase.categories) {
                                        if (category.getCategoryNumber().equals("ALL")) {
                                            allNormId = Integer.toString( category.getType());
                                            break;
                                        }
                                    }

                                    //Load the views
                                    loadViews();

                                    //Populate the categories
                                    populateCategories();

                                    OrderTakingV2.refreshOrderView(OrderTakingV2.this);

                                    //Display message on initial display. So, if the focus is present
                                    // in the search box, message is not shown.
                                    showInitialMessage();

                                    //If the progress dialog is active,
                                    // dismiss it
                                    if (OrderTakingV2.getViewDialog(OrderTakingV2.this) != null
                                            && OrderTakingV2.getViewDialogToCheck(OrderTakingV2.this).isShowing())
                                        OrderTakingV2.getViewDialogToDismiss(OrderTakingV2.this).dismiss();
                                }
                            };
                        }
                        // Database loading happens on this background thread; all view work is
                        // posted to the UI thread through the handler.
                        handler.post(runnable);
                    } catch (Exception e) {
                        AppLogger.logException("onCreate - run", e,
                                LoadViewTask.class.getSimpleName());
                    }
                }
            }

            new Thread(new LoadViewTask()).start();
        } catch (Exception e) {
            AppLogger.logException("loadViewInThread", e, OrderTakingV2.class.getSimpleName());
        }
    }

    public void btnDone() {
        try {
            // The search box is collapsed and its text cleared before the order moves on.
            if (searchMenuItem.hasExpandedActionView()) {
                searchMenuItem.collapseActionView();
                searchText = "";
            }

            if (AppSettings.getLocationQuotaFlag() == 1) {
                //Show a progress dialog
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.LblText_Location_QuotaLoading));

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String connectionStatus = HttpConnections.checkConnection(
                                AppConfig.webServiceUrl, OrderTakingV2.this);

                        Message message = Message.obtain();

                        if (connectionStatus.equals(getString(R.string.LblText_InternetPassed))) {
                            // Sync Manager
                            SyncManager syncManager =
                                    new SyncManager(OrderTakingV2.this, AppConfig.webServiceUrlBase,
                                            AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
                            OrderTakingV2.setLocationQuota(OrderTakingV2.this, syncManager.getLocationPromotionQuota());

                            // An empty response or the text Null counts as a download error and
                            // nothing is written.
                            if (!OrderTakingV2.getLocationQuota(OrderTakingV2.this).isEmpty()
                                    && !OrderTakingV2.getLocationQuotaToCheck(OrderTakingV2.this).equalsIgnoreCase("Null")) {
                                //Pass data to PromotionQueries method
                                PromotionQueries.updateLocationPromotionQuota(OrderTakingV2.this,
                                        OrderTakingV2.getLocationQuotaToSave(OrderTakingV2.this));
                                message.what = 1;
                            } else {
                                message.what = -1;
                                //Set error message
                                OrderTakingV2.setDownloadErrorResult(OrderTakingV2.this, "SYNCERROR_DOWNLOAD_ERROR");
                            }
                        } else {
                            // 1 means the quota was saved, -1 a download error and 31 no
                            // connection.
                            message.what = 31;
                            //Set error message
                            OrderTakingV2.setNetworkErrorResult(OrderTakingV2.this, "SYNCERROR_NETWORKERROR");
                        }

                        // The result is sent before the UI continuation is posted.
                        OrderTakingV2.getMessageHandler(OrderTakingV2.this).sendMessage(message);

                        // The next screen opens whatever the quota result was, after the dialog is
                        // closed.
                        OrderTakingV2.getUiHandler(OrderTakingV2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                //Close the progress dialog
                                if (OrderTakingV2.getQuotaDialog(OrderTakingV2.this) != null
                                        && OrderTakingV2.getQuotaDialogToCheck(OrderTakingV2.this).isShowing())
                                    OrderTakingV2.getQuotaDialogToDismiss(OrderTakingV2.this).dismiss();

                                // The quotation screen opens only for a non-pre-order when the
                                // quotation flag is 1.
                                if (PricingSettings.getQuotationFlag() == 1 && !OrderTakingV2.isPreOrder()) {
                                    OrderTakingV2.openQuotationScreen(OrderTakingV2.this);
                                } else {
                                    OrderTakingV2.continueOrderTracking(OrderTakingV2.this);
                                }
                            }
                        });
                    }
                }).start();

            } else {
                if (PricingSettings.getQuotationFlag() == 1 && !preOrder) {
                    openingQuotationScreen();
                } else {
                    proceedOrderTracking();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("btnDone", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    /**
     * Proceed to order tracking form
     */
    public final void proceedOrderTracking() {
        try {

            // Close keypad and open FootBar
            keypadContainer.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);

            //Reset flag
            selectedItemIndex = 0;
            boolean isOrderTaken = isOrderTaken();
            AppLogger.writeTaggedLog("btnDone:ProceedOrderTracking Prev Transaction Key:"
                    + prevTransactionKey + "  isOrderTaken:" + isOrderTaken, getClass().getSimpleName(), Log.DEBUG, "NAV");

            // An existing order may not be cancelled by leaving it without any order lines
            if (prevTransactionKey != -1 && !isOrderTaken) {
                AppLogger.writeTaggedLog("Order Cancel Not Allowed", getClass().getSimpleName(), Log.DEBUG, "TRACE");

                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order)).setMessage(getString(R.string.Msg_OrderCancelNotAllow))
                        .setNeutralButton(getString(R.string.Msg_Ok), null).show();

                return;
            }


            //Check whether an order is taken or not
            if (isOrderTaken) {
                //If Stock Capture Enabled and PrvTransKey == -1
                //Navigate to Stock Capture Screen
                if (AppSettings.getStockCaptureFlag() == 1 && prevTransactionKey == -1) {
                    openStockActivity();
                }
                //Or else Redirect to invoice grid
                else {
                    // The Next item stays disabled while inventory is checked or the order is
                    // inserted.
                    footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                    if (PricingSettings.getInventoryCheckFlag() == 1)
                        checkItemInventory();
                    else
                        insertOrderTablet();
                }
            } else {
                //Prompting alert to user
                if (preOrder) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.TitleText_PreOrder)).setMessage(getString(R.string.Msg_PreOrderNotTaken))
                            .setNeutralButton(getString(R.string.Msg_Ok), null).show();
                } else {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.MenuBtnText_Order)).setMessage(getString(R.string.Msg_OrderNotTaken))
                            .setNeutralButton(getString(R.string.Msg_Ok), null).show();
                }
            }
            AppUtils.hideKeyboard(this);
        } catch (Exception ex) {
            AppLogger.logException("proceedOrderTacking", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    /**
     * Save the order to the data base
     *
     * @return true if the order was saved
     */
    public final boolean saveOrder() {
        XnappPreSalesMain salesMain = (XnappPreSalesMain) getApplicationContext();

        // Never set to true; only the catch returns it, so a failed save always reports false.
        boolean isOrderSaved = false;

        try {
            //Check whether any order line has a quantity
            boolean isOrderTaken = true;
            // The flag starts true and turns false as soon as any line has a quantity above zero,
            // so true here means no line has a quantity.
            for (OrderLines.OrderLine orderLine : OrderTaking.orderLines) {
                if (orderLine.getOrderQuantity() > 0) {
                    isOrderTaken = false;
                    break;
                }
            }

            // Skip when no line has a quantity or a save is already in progress
            if (isOrderTaken || salesMain.historyList.contains("SAVEORDER")) return false;

            //Add the process to the list
            salesMain.historyList.add("SAVEORDER");

            // Open the database
            salesMain.database.open();

            //Deleting the Order Items from HeldOrders table
            HeldOrderDao.deleteHeldOrders(this, FlagHolder.defaultMode);

            //For Save Mode
            if (prevTransactionKey != -1) {

                // Only a full-fill order with status 4 is saved as a new header and detail under
                // the old document number; every other edit updates the existing header in place.
                if (fullFill && orderStatus == 4) {

                    int orderNumber = database.getDocumentNumber(prevTransactionKey);

                    String prevOrderNo = "";

                    // The previous order number is looked up only for warning levels 1 and 2;
                    // otherwise the new header gets an empty string.
                    if (AppConfig.warningLevel == 2 || AppConfig.warningLevel == 1)
                        prevOrderNo = getPrevOrderNumber(prevTransactionKey);

                    // When the document number is not positive, nothing is written for this
                    // full-fill order, but the transaction is still committed below.
                    if (orderNumber > 0) {

                        database.updatePreviousTransaction(prevTransactionKey, fullFill, CustomerData.getCustomerId());
                        database.saveOrderHeader(fullFill, orderNumber, prevOrderNo);
                        // The detail rows take the key of the header written just before, so the
                        // header must be saved first.
                        database.saveOrderDetail(database.getLastTransactionKey(),
                                OrderTaking.orderLines);
                    }

                } else {
                    database.updateOrderHeader(prevTransactionKey, OrderTaking.orderLines);
                }

                //Show a progress dialog
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderTakingV2.setProgressDialog(OrderTakingV2.this,
                                ProgressDialog.show(OrderTakingV2.this, "",
                                        getString(R.string.LblText_Location_QuotaLoading)));
                    }
                });

                if (AppSettings.getLocationQuotaFlag() == 1) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Location quota reset runs on its own thread so the save can finish
                            // without waiting for it.
                            Message message = DbCommon.resetPreviousLocationQuota(OrderTakingV2.this, CustomerData.getCustomerId());

                            OrderTakingV2.getMessageHandler(OrderTakingV2.this).sendMessage(message);
                        }
                    }).start();
                }

            }
            // For Create Mode
            else {

                if (AppConfig.dayOffset == 1 && AppSettings.getOrderNumberStart() > 0L) {
                    // The header takes the next order number, for example 42 when 41 is stored;
                    // the increment below then stores 42, so both header paths move the stored
                    // number on by one.
                    database.saveOrderHeader(false, RtDocumentDb.getOrderNumber() + 1, "");
                } else {
                    // Updating OrderHeader
                    database.saveOrderHeaderSnapshot();
                }

                // Updating OrderDetail table
                database.saveOrderDetail(database.getLastTransactionKey(),
                        OrderTaking.orderLines);

                //Updating Order Prefix
                RtDocumentDb.setOrderNumber(RtDocumentDb.getOrderNumber() + 1);
                RtDocumentDb.setRtDocumentDetails(this, "OrderPrefix");
            }

            //Update Used Cap Quota
            if (PricingSettings.getCapQuotaFlag() != 0) {
                new RouteReports(this).updateUsedCapQuota();
            }

            // The report is built before the commit, while the connection opened above is still in
            // use.
            String fileNames = database.createOrderReport(this, prevTransactionKey, OrderTaking.orderLines);

            if (AppConfig.autoEmail == 1)
                AppUtils.sendMail(AppConfig.reportEmailId, 1, fileNames, null);

            //Committing transactions
            salesMain.database.commit();

            //Closing Connection
            salesMain.database.close();

            //Update beat target achievement
            BeatTargetDao.updateBeatTargetAchievement(this,
                    RouteControlDao.getRouteWeekNumber(), RouteControlDao.getRouteDayNumber());

            return true;
        } catch (Exception ex) {
            // Close the connection
            salesMain.database.close();
            AppLogger.logException("saveOrder", ex, getClass().getSimpleName());
            return isOrderSaved;
        } finally {
            // Runs on every exit, success, early return or exception.
            OrderTransaction.resetOrderState();

            // Remove the process from the list
            salesMain.historyList.remove("SAVEORDER");
        }
    }

    /**
     * Set quantity for pre-order
     */
    public final void setQtyForPreOrder() {
        try {
            // Units of measure are read only once; later calls reuse the list.
            if ((this.cycleValues == null) || (this.cycleValues.size() == 0)) {
                Cursor uomCursor = DbCommon.getAllUOM(this);

                if (uomCursor != null && uomCursor.moveToFirst()) {
                    do {
                        this.cycleValues.add(uomCursor.getString(uomCursor.getColumnIndex("UnitsOfMeasure")));
                    }
                    while (uomCursor.moveToNext());
                }

            }

            if ((this.selectedUnit.equals(""))) {
                // With no units of measure, get(0) throws, the exception is logged and no dialog
                // is shown.
                this.selectedUnit = this.cycleValues.get(0);
            }

            if (this.itemCount == 0) {
                // A pre-order quantity starts at 1 when none is set.
                this.itemCount = 1;
            }

            this.currentCycleValue = this.selectedUnit;
            this.lineCount = this.itemCount;
            // The cycle always restarts at index 0, whatever unit is selected.
            this.cycleIndex = 0;

            final View factoryView =
                    LayoutInflater.from(getApplicationContext()).inflate(R.layout.preorder_setqty_customlayout, null);

            AlertDialog.Builder qtyAlertBuilder = new AlertDialog.Builder(this, 1);
            qtyAlertBuilder.setTitle(R.string.MenuBtnText_PreOrderSetQty);
            qtyAlertBuilder.setView(factoryView);

            final Button btnUnit = factoryView.findViewById(R.id.btnKeyPadUnitSetPreOrdQty);
            btnUnit.setText(selectedUnit);

            final EditText text = factoryView.findViewById(R.id.etPreOrdQty);
            text.setText(String.valueOf(itemCount));

            btnUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderTakingV2.nextUnit(OrderTakingV2.this);
                    btnUnit.setText(OrderTakingV2.getCurrentUnit(OrderTakingV2.this));
                }
            });

            qtyAlertBuilder.setPositiveButton(getString(R.string.Msg_Set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    String strQty = text.getText().toString();
                    // The text must parse as an int; this callback runs after the surrounding try
                    // has finished, so a parse error is not caught there.
                    int qty = Integer.valueOf(strQty).intValue();
                    OrderTakingV2.setPreOrderQuantity(OrderTakingV2.this, qty);
                    OrderTakingV2.applyPreOrderQuantity(OrderTakingV2.this);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            qtyAlertBuilder.setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            AlertDialog qtyAlert = qtyAlertBuilder.create();
            qtyAlert.show();
        } catch (Exception ex) {
            AppLogger.logException("setQtyForPreOrder", ex, OrderTakingV2.class.getSimpleName());
        }
    }


    /**
     * Display message for Customer Capacity Balance
     * @param balanceCapacity balance capacity of the customer
     */
    public final void showBalanceCapacityAlert(final double balanceCapacity) {
        // Condition check to display balance capacity of a customer
        if (CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("C")) {
            AppLogger.writeTaggedLog("Alert:Display Balance Capacity",
                    OrderTakingV2.class.getSimpleName(),
                    Log.INFO,
                    "NAV");
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.TitleText_Messages))
                    .setMessage(getString(R.string.MsgTxt_Balance_Capacity)
                            + AppUtils.roundDecimal(balanceCapacity, AppStartup.getDecimalPlaces()))
                    .setPositiveButton(getString(R.string.Msg_Ok), null).show();
        }
    }
}
