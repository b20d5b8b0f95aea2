package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapter.DebouncedDialogClickListener;
import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuItemAdapter;
import app.core.model.PreOrderManager;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.CustomerOperations;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.OrderDeliveryRepository;
import app.data.OrderTransaction;
import app.data.PaymentCollector;
import app.data.PresoldOrderQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.SessionControlStore;
import app.data.SurveyDao;
import app.data.TaskDataAccess;
import app.data.TenantLoader;
import app.data.TransactionRecord;
import app.gps.GpsCaptureSession;
import app.model.MenuItem2;
import app.presales.finalise.InvoiceWriter;
import app.report.PrintLogRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CenterToast;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;
import com.evdenor.xnapppresales.forms.invoice.PresoldOrder;
import com.evdenor.xnapppresales.forms.invoice.UnDeliveredOrder;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * OperationMenu is the main navigation activity for a customer visit.
 * It presents menu buttons (Order, Invoice, Collection, Return, Print, No Sale, etc.)
 * based on the current route type, customer status and screen flow configuration.
 */
public class OperationMenu extends XnappBaseActivity {

    // --- Screen flow entry: step, menu position and enabled state ---
    public class MenuFlag {
        /**
         * step comes from one digit of the credit route code. Step 0 keeps the menu out of the
         * list, and step 1 starts enabled. index is the digit position and picks the menu: 0
         * Collections, 1 Survey/Merchandize/Asset Tracking/Task Item, 2 Stock Take, 3
         * Order/Invoice, 4 Returns. enabled holds 1 or 0.
         */
        public int step;
        public int index;
        public int enabled;
        public int getEnabled() {
            return enabled;
        }
        public void setEnabled2(int enabled) {
            this.enabled = enabled;
        }
        public int getStep() {
            return step;
        }
        public void setStep(int step) {
            this.step = step;
        }
        public int getIndex() {
            return index;
        }
        public void setIndex(int index) {
            this.index = index;
        }
    }

    // --- Menu models ---
    public ArrayList<MenuItem2> menuItems; // Dynamic menu items based on configuration
    public ListView menuListView; // ListView for menu navigation

    // --- Application singleton ---
    public XnappPreSalesMain app;

    // --- When set, performScreenFlow starts the print/back flow once ---
    public static boolean pendingAutoPrint;

    // --- When set, onResume clicks the Collections button once ---
    public static boolean pendingCollectionsJump;

    /**
     * Cleared on the first performScreenFlow call, so the defaultFlags check there runs once per
     * activity instance.
     */
    public boolean firstFlowCheck = true; // First performScreenFlow call flag — for Screen Flow Configuration

    /**
     * Stays 0.0 until updateGeoDistance runs, which happens only when the cash flag is 1. The
     * Order click tests distance == 0.
     */
    public double distance = 0.0; // Outlet inventory value
    public double maxDistance = 0.0; // Total volume value

    // Flow flags - for screen flow configuration
    public ArrayList<MenuFlag> menuFlags = new ArrayList<MenuFlag>();
    /**
     * -1 means nothing has been selected yet, and performScreenFlow then starts at step 1.
     * Otherwise it holds a flag index from 0 to 4.
     */
    public int lastSelectedIndex = -1; // Last selected menu item index
    /**
     * Once it reaches 5, performScreenFlow stops auto-clicking.
     */
    public int selectionCount = 0; // Total selection count

    public PreOrderManager menuHelper;
    /**
     * Stays null unless pre-order mode is 2. Null and empty both mean no pre-orders in
     * startOrderTaking.
     */
    public ArrayList<String> preOrderIds = null; // PreOrder IDs
    /**
     * Refreshed by confirmPrintThenBack and read by completeTransaction, so it holds the value
     * from the last back attempt.
     */
    public boolean hasPendingTransaction = false; // Whether a task was taken for the current customer

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            app = (XnappPreSalesMain) getApplicationContext();

            // --- Finish immediately when this activity is already loaded ---
            if(AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.main);

            // --- Set up the toolbar with the customer name ---
            setupToolbars(false, false, true, false, false, null, null, CustomerData.getCustomerName());
            ImageView imageView = (ImageView) findViewById(R.id.imageView1);
            imageView.setVisibility(View.GONE); // Hide the image view
            app = (XnappPreSalesMain) this.getApplicationContext();

            menuHelper = new PreOrderManager(this);
            // AppConfig fields are static, so route type 3 changes them for the rest of the
            // process. totalRetries 1 switches on the auto no-sale insert in
            // setGeoCodeMatchAndAutoNoSales and switches off the required-order guard in
            // completeTransaction. uploadBatchSize 1 lets performScreenFlow serve
            // pendingAutoPrint.
            if (RouteControlDao.getRouteType() == 3) {
                AppConfig.uploadBatchSize = 1;
                AppConfig.totalRetries = 1;
            }

            // "0" or an empty code means no screen flow, and menuFlags stays empty.
            String screenFlowCode = RouteSettings.getCreditRouteCode();
            if (!screenFlowCode.equals("0") && !screenFlowCode.equals("")) {
                // Example: "31200" gives Collections step 3, survey group step 1 (enabled), Stock
                // Take step 2, and step 0 for Order/Invoice and Returns, which are then not
                // listed. A letter gives 10 or more and any other non-digit gives -1; neither is
                // 0, so that menu still shows. Digits past the fifth create flags that no menu
                // reads.
                for (int i = 0; i < screenFlowCode.length(); i++) { // Each digit is the step of the menu at that position.
                    MenuFlag lobjMenuFlag = new MenuFlag();
                    lobjMenuFlag.setStep(Character.getNumericValue(screenFlowCode.charAt(i)));
                    lobjMenuFlag.setIndex(i); // 0 based
                    if (lobjMenuFlag.getStep() == 1) // First step is initially enabled
                        lobjMenuFlag.setEnabled2(1);
                    else
                        lobjMenuFlag.setEnabled2(0);
                    menuFlags.add(lobjMenuFlag);
                }
            }

            CustomerInventory.mandatoryStockChecked = false; // Reset mandatory stock check flag

            FileLogger.writeTaggedLog("OperationMenu - onCreate", this.getClass().getSimpleName(), 2, "NAV");

            // --- Auto-open AssetTracking when RouteSettings.getAutoOpenMenu() == 1 ---
            if (RouteSettings.getAutoOpenMenu() == 1)
                startAssetTracking("OPERATIONMENU");
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, OperationMenu.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "OperationMenu - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            AppUtils.setLanguage(this);

            // The menu is rebuilt on every resume, so flags enabled by markItemSelected while
            // another screen was open become visible. It must run before setListViewData, whose
            // adapter takes menuItems.
            loadOperationMenu(); // Load menu items based on current route and configuration
            setListViewData(); // Set up list view with menu items and click listeners
            // Runs before performScreenFlow, so an Order click it triggers sees the current
            // distance. With cash flag not 1, distance stays 0.0.
            if(LocationConfig.getCashFlag() == 1)
                updateGeoDistance();
            // Apply screen-flow configuration
            performScreenFlow();

            // --- Auto-trigger the Collection button once when requested ---
            if (pendingCollectionsJump) {
                // Cleared before the click, so a resume caused by the screen it opens does not
                // repeat the jump. Nothing happens when Collections is not in the list.
                pendingCollectionsJump = false;
                performClick(getString(R.string.MenuBtnText_Collections));
            }
        } catch (Exception e) {
            FileLogger.logException("onResume", e, OperationMenu.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request codes: 1 is AssetTracking (startAssetTracking, including the auto-open in
            // onCreate), 2 is Survey from Perfect Store, 3 is UnDeliveredOrder. A non-OK result
            // for code 1 does nothing.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // AssetTracking completed — proceed with order taking or invoice process
                if (RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) {
                    startOrderTaking();
                } else {
                    startInvoiceProcess();
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                // Survey completed — proceed with print check and back navigation
                confirmPrintThenBack(2);
            } else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
                // Survey was cancelled — finish current activity
                finish();
            } else if (requestCode == 3) {
                // UndeliveredOrder returned — complete the transaction flow
                completeTransaction(0);
            }
        } catch (Exception e) {
            FileLogger.logException("onActivityResult", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Called on swipe-right gesture — runs the print check and back navigation.
     */
    @Override
    public void onSwipeRight() {
        confirmPrintThenBack(0);
    }

    @Override
    public void onSwipeLeft() {
        // No forward swipe
    }

    /**
     * Handles the Back and Home key presses.
     * Back uses confirmPrintThenBack(0) — the same path used by swipe-right.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // --- KEYCODE_BACK (hardware back / gesture back) ---
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // getRepeatCount() == 0 so a held key starts only one back flow.
            confirmPrintThenBack(0);
            return true;
        }

        // Disable Home key
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores whether a task was taken for this customer and, when document printing is forced
     * and nothing was printed yet, asks the user to print or exit before navigating back.
     *
     * @param backAction Calling event passed on to setBackView()
     */
    public final void confirmPrintThenBack(int backAction) {
        // --- Check if a task was taken for the current customer ---
        hasPendingTransaction = new TaskDataAccess(this)
                .checkTaskTakenForCustomer(CustomerData.getCustomerId());
        // The dialog appears only when forced print is on and nothing was printed for this
        // customer. Print opens PrintTransaction and leaves the visit open; Exit continues with
        // setBackView.
        if (RouteSettings.getForceDocumentPrint() == 1
                && !new PrintLogRepository(this)
                .isDocumentPrinted(CustomerData.getCustomerId())) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Title_Alert))
                    .setMessage(getString(R.string.Msg_ForceDocument_Print))
                    .setPositiveButton(getString(R.string.TitleText_Print),
                            new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface d, int w) {
                            startPrintTransaction();
                        }
                    })
                    .setNegativeButton(getString(R.string.LblText_Exit),
                            new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface d, int w) {
                            setBackView(backAction);
                        }
                    })
                    .show();
        } else {
            setBackView(backAction);
            // finish() inside setBackView only schedules closing, so this status update still runs
            // afterwards. It runs only on this path, never after the print dialog.
            if (RouteControlDao.getRouteType() == 3 && hasPendingTransaction)
                new CustomerOperations(this)
                        .updateCustomerStatus(CustomerData.getCustomerId(), 1);
        }
    }

    /**
     * Sets up the back-view behavior:
     * - Triggers KPI real-time update
     * - If route is delivery type and undelivered orders exist, show reason prompt
     * - Otherwise proceeds directly to completeTransaction()
     *
     * @param backAction Calling event; 2 skips the undelivered order prompt
     */
    public final void setBackView(final int backAction) {
        FileLogger.writeTaggedLog("setBackView", OperationMenu.class.getSimpleName(), 2, "NAV");

        // KPI refresh runs for categories 1, 2 and 3 in that order, on every back attempt, even
        // when completeTransaction later blocks. It is skipped in debug mode or when there are no
        // indicators.
        ArrayList<String> kpiNorms = DbCommon.getKPIIndicators(this);
        if (!app.debugMode && kpiNorms.size() > 0) {
            DbCommon.nonNormsRealTimeUpdate(this, 1, kpiNorms);
            DbCommon.nonNormsRealTimeUpdate(this, 2, kpiNorms);
            DbCommon.nonNormsRealTimeUpdate(this, 3, kpiNorms);
        }
        // --- if the active route is delivery type and undelivered orders exist: ask for the reason ---
        if (RouteControlDao.getRouteType() == 6 && new OrderDeliveryRepository(this).isUnDeliveredOrderExist(CustomerData.getCustomerId()) && backAction != 2) {
            // Yes opens UnDeliveredOrder with request code 3. onActivityResult then calls
            // completeTransaction(0) whatever the result, so the required-order guard applies
            // there. No continues with the original backAction.
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_UndeliveredOrderReasonUpdate))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(OperationMenu.this, UnDeliveredOrder.class);
                            intent.putExtra("CustomerID", CustomerData.getCustomerId());
                            startActivityForResult(intent, 3);
                        }
                    }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            completeTransaction(backAction);
                        }
                    }).show();
        } else {
            completeTransaction(backAction);
        }
    }

    /**
     * Validates that an order or no-sale exists, then closes the customer visit.
     *
     * <p>Decision flow:</p>
     * <ol>
     *   <li>Outside print flow: if no transaction exists and auto no-sale is off, block and show alert</li>
     *   <li>Check no-sale transaction and apply the geo-match / auto no-sale logic</li>
     *   <li>Update visit end date/time and visit duration</li>
     *   <li>If enabled: start GPS capture</li>
     * </ol>
     *
     * @param callingEvent Context for this call; 2 skips the required-order check
     */
    public final void completeTransaction(int callingEvent) {
        OrderTransaction orderTransaction = new OrderTransaction(this);

        boolean isGeoIn = false;
        // Debug mode skips the guard, the no-sale checks and the stored geo-match flag. isGeoIn
        // then comes only from checkSalesTransaction below.
        if ( !app.debugMode ) {
            // --- Non-print flows: an order or no-sale reason is required ---
            if (callingEvent != 2) {
                // --- Only run the required-order guard when auto no-sale is off ---
                if (!DbCommon.checkTransactionExists(this, CustomerData.getCustomerId()) && AppConfig.totalRetries == 0) {
                    // Closing is blocked only when there is no transaction and totalRetries is 0.
                    // With totalRetries 1, setGeoCodeMatchAndAutoNoSales inserts a no-sale
                    // instead. Any other value neither blocks nor inserts.
                    AppUtils.showAlertDialog(this, getString(R.string.Msg_Prompt),
                            getString(R.string.Msg_NoSalesReasonMandatory));
                    return;
                }
            }

            orderTransaction.checkNoSalesTransaction(CustomerData.getCustomerId());
            CustomerInventory.setCustomerInventorySaved(false);

            // --- Geo-match / auto no-sale result, also passed to the GPS capture below ---
            isGeoIn = setGeoCodeMatchAndAutoNoSales();
            // Stores the result of setGeoCodeMatchAndAutoNoSales before the fallback below can
            // change isGeoIn.
            DbCstOpControl.setGeoCodeMatchAndAutoNoSales(this, isGeoIn);
        }

        // --- Fall back to the sales transaction state ---
        if(!isGeoIn) {
            isGeoIn = orderTransaction.checkSalesTransaction(CustomerData.getCustomerId());
        }

        // --- Stamp the visit end date/time ---
        DbCstOpControl.updateVisitEndDateTime(this, CustomerData.getCustomerId());
        // updateVisitTime resets AppConstants.startTime to 0. A second completeTransaction in the
        // same visit therefore leaves the total visit time as written the first time.
        updateVisitTime();

        // numberOfRows 1 turns on GPS capture at visit end. On route type 3, a task taken for the
        // customer forces the last argument to true.
        if (AppConfig.numberOfRows == 1) {
            if(RouteControlDao.getRouteType() == 3 && hasPendingTransaction)
                isGeoIn = true;
            new GpsCaptureSession(this, true, CustomerData.getCustomerId(), true, isGeoIn).startGps();
        }

        // The activity closes even after GPS capture starts; the guard above is the only early
        // return.
        finish();
        return;

    }

    /**
     * Performs geo-code validation and auto no-sale logic.
     *
     * <p>Logic flow:</p>
     * <ol>
     *   <li>Check if order or no-sale transaction exists</li>
     *   <li>If no order and no no-sale and auto no-sale is on: record a no-sale</li>
     * </ol>
     *
     * @return true if a sales transaction exists
     */
    public boolean setGeoCodeMatchAndAutoNoSales() {
        // Stays false if anything below throws, and completeTransaction then retries
        // checkSalesTransaction.
        boolean eventFalue = false;
        try {
            OrderTransaction orderTransaction = new OrderTransaction(this);

            orderTransaction.checkNoSalesTransaction(CustomerData.getCustomerId());
            eventFalue = orderTransaction.checkSalesTransaction(CustomerData.getCustomerId());
            boolean blnNoSaleTrn = orderTransaction.hasTransactionOfType(CustomerData.getCustomerId(), 4);

            CustomerOperations customerOperations = new CustomerOperations(this);

            // Only with totalRetries 1, the setting under which completeTransaction lets the visit
            // close without a transaction. It is skipped when a type 4 (no-sale) transaction
            // already exists.
            if (!eventFalue && !blnNoSaleTrn && AppConfig.totalRetries == 1) {

                TransactionRecord transactionRecord = new TransactionRecord(this);
                transactionRecord.setOrderType(4);
                transactionRecord.setDivisionId(CreditControl.getDivisionId());
                transactionRecord.setNoSaleReasonCode(customerOperations.getNoSaleReason());
                transactionRecord.insertTransactionHeader(CustomerData.getCustomerId());

            }

        } catch (Exception e) {
            FileLogger.logException("setGeoCodeMatchAndAutoNoSales", e, OperationMenu.class.getSimpleName());
        }
        return eventFalue;
    }

    /**
     * Updates the discount rate from total volume and outlet inventory.
     *
     * <p>Calculation flow:</p>
     * <ol>
     *   <li>Get total volume and outlet inventory from database</li>
     *   <li>Calculate diff = total volume - outlet inventory</li>
     *   <li>If diff < 0: set discount to 0</li>
     *   <li>Otherwise: set discount to diff</li>
     * </ol>
     */
    public final void updateGeoDistance() {
        try {
            String totalVolume = DbCommon.getTotalVolume(CustomerData.getCustomerId(), this);
            // A null total volume keeps maxDistance from the previous call, which is 0.0 on first
            // use.
            if (totalVolume != null) {
                maxDistance = AppUtils.parseDoubleSafe(totalVolume);
            }

            distance = DbCommon.getOutletInventory(CustomerData.getCustomerId(), this);

            // Example: total volume 120.0 and outlet inventory 45.5 give a discount rate of 74.5;
            // 40.0 and 45.5 give -5.5, stored as 0.
            double diff = maxDistance - distance;

            if (diff < 0)
                OrderTransaction.setDiscountRate(0);
            else
                OrderTransaction.setDiscountRate(diff);

        } catch (Exception e) {
            // On failure the discount rate keeps its earlier value.
            e.printStackTrace();
        }
    }

    /**
     * Sets up the menu list view with the adapter and click listener.
     *
     * <p>Click handler logic:</p>
     * <ul>
     *   <li>Case 0: Stock Take — navigates to StockTake or StockTakeV2 screen</li>
     *   <li>Case 1: Order — checks cash flow, stock mandatory, then asset status</li>
     *   <li>Case 2: Invoice/Delivery — checks asset status</li>
     *   <li>Case 3: Returns — starts returns and damages</li>
     *   <li>Case 4: Collections — checks for pending invoices, then shows payment options or starts Collection screen</li>
     *   <li>Case 5: Merchandize/Survey — navigates to SurveyMenu, SurveyMenuV2 or MerchandizeMenu</li>
     *   <li>Case 6: No Sale — navigates to NoSales screen</li>
     *   <li>Case 7: Print Transaction — navigates to PrintTransaction screen</li>
     *   <li>Case 8: Asset Tracking — navigates to AssetTracking screen</li>
     *   <li>Case 9: Task Item Management — navigates to TaskList screen</li>
     * </ul>
     *
     * <p>Cases 0 to 5 mark the screen flow step via markItemSelected().</p>
     */
    public final void setListViewData() {
        menuListView = (ListView) findViewById(R.id.lv_MainMenu);

        // A new adapter and listener are set on each call. Callers that change menuItems rebuild
        // both by calling loadOperationMenu and then this method.
        MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this, menuItems);
        menuListView.setAdapter(menuItemAdapter);

        menuListView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes menuItems, which holds only the listed items, so it differs
                    // from the item id.
                    MenuItem2 selectedItem = menuItems.get(position);
                    int selectedCase = selectedItem.id;

                    // Disabled items are shown but ignore clicks, including clicks made by
                    // performClick from the screen flow.
                    if (!selectedItem.enabled) return;

                    switch (selectedCase) {
                        case 0: // (STOCKTAKE)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 0", getClass().getSimpleName(), 2, "NAV");
                            if (LocationConfig.getStockTakeMode() == 1) {
                                startActivity(new Intent(OperationMenu.this, StockTakeV2.class));
                            } else {
                                startActivity(new Intent(OperationMenu.this, StockTake.class));
                            }
                            // markItemSelected takes the flag index (0 Collections, 1 survey
                            // group, 2 Stock Take, 3 Order/Invoice, 4 Returns), not the menu id.
                            markItemSelected(2);
                            break;
                        case 1: // (ORDER)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 1", getClass().getSimpleName(), 2, "NAV");
                            if (LocationConfig.getCashFlag() == 1) {
                                // With outlet inventory 0 and asset status "C", the user confirms
                                // before ordering.
                                if (distance == 0 && CustomerSalesInfo.getAssetOwnershipStatus() != null && CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("C"))
                                    new AlertDialog.Builder(OperationMenu.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(getString(R.string.MenuBtnText_Order))
                                            .setMessage(getString(R.string.Msg_Txt_continueOrderTaking))
                                            .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    checkAssetStatus();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // menuFlags positions equal flag indexes, so get(3)
                                                    // is the Order/Invoice flag. Declining turns it on
                                                    // and rebuilds the list and listener.
                                                    if (!menuFlags.isEmpty()) menuFlags.get(3).setEnabled2(1);
                                                    loadOperationMenu();
                                                    setListViewData();
                                                }
                                            })
                                            .show();
                                else
                                    checkAssetStatus();
                            } else {
                                // Order taking versions other than 0 skip the mandatory stock
                                // check.
                                if (RouteSettings.getOrderTakingVersion() != 0) {
                                    checkAssetStatus();
                                } else {
                                    if (new CustomerInventory(OperationMenu.this).isMandatoryStockAvailable(CustomerData.getCustomerId()))
                                        checkAssetStatus();
                                    else {
                                        new AlertDialog.Builder(OperationMenu.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setCancelable(false).setMessage(getString(R.string.Msg_StockMandatory))
                                                .setNeutralButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // get(2) is the Stock Take flag. OK enables it and
                                                        // rebuilds the menu, so stock can be taken before
                                                        // ordering.
                                                        if (!menuFlags.isEmpty()) menuFlags.get(2).setEnabled2(1);
                                                        loadOperationMenu();
                                                        setListViewData();
                                                    }
                                                }).show();
                                    }
                                }
                            }
                            // Runs as soon as the branch is chosen, before any dialog above is
                            // answered. The next step is therefore enabled even if the user
                            // declines or no order is taken.
                            markItemSelected(3);
                            break;
                        case 2: // (INVOICE)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 2", getClass().getSimpleName(), 2, "NAV");
                            checkAssetStatus();
                            markItemSelected(3);
                            break;
                        case 3: // (RETURNS)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 3", getClass().getSimpleName(), 2, "NAV");
                            startReturnsDamages();
                            markItemSelected(4);
                            break;
                        case 4: //(COLLECTIONS)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 4", getClass().getSimpleName(), 2, "NAV");
                            // Marked before the pending invoice check, so the next step is enabled
                            // even when the no-pending-invoice alert ends the flow.
                            markItemSelected(0);
                            PaymentCollector paymentHelper = new PaymentCollector(OperationMenu.this);
                            int invCount = paymentHelper.countPendingInvoices();
                            // The alert shows only when there are no pending invoices and the
                            // pending invoice check setting is 0. Otherwise Collections opens even
                            // with nothing pending.
                            if (invCount == 0 && RouteSettings.getPendingInvoiceCheck() == 0) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(OperationMenu.this).create();

                                alertDialog.setTitle(getString(R.string.Msg_Prompt));
                                alertDialog.setMessage(getString(R.string.Msg_No_Pending_Invoice));

                                alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("No pending invoice - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                        // The button is disabled first so a second tap cannot
                                        // rerun onResume.
                                        if (alertDialog != null && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        // Calling onResume directly rebuilds the menu and reruns
                                        // performScreenFlow, which may auto-click the next step.
                                        onResume();
                                    }
                                });
                                alertDialog.show();

                            } else {
                                // Collections versions other than 0 and 1 open nothing.
                                if (RouteSettings.getCollectionsVersion() == 0)
                                    startActivity(new Intent(OperationMenu.this, CollectionsV2.class));
                                else if (RouteSettings.getCollectionsVersion() == 1)
                                    showPaymentOptions();
                            }
                            break;
                        case 5: // (MERCHANDIZE / SURVEY)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 5", getClass().getSimpleName(), 2, "NAV");
                            // connectTimeout 7 opens MerchandizeMenu; any other value opens
                            // SurveyMenuV2 or SurveyMenu by survey version.
                            if (AppConfig.connectTimeout != 7) {
                                if(RouteSettings.getSurveyVersion() == 1)
                                    startActivity(new Intent(OperationMenu.this, SurveyMenuV2.class));
                                else
                                    startActivity(new Intent(OperationMenu.this, SurveyMenu.class));
                            } else {
                                startActivity(new Intent(OperationMenu.this, MerchandizeMenu.class));
                            }
                            markItemSelected(1);
                            break;
                        case 6: // (NO SALE REASON)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 6", getClass().getSimpleName(), 2, "NAV");
                            startNoSales();
                            break;
                        case 7: // (PRINT TRANSACTION)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 7", getClass().getSimpleName(), 2, "NAV");
                            startPrintTransaction();
                            break;
                        case 8: // (ASSET TRACKING)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 8", getClass().getSimpleName(), 2, "NAV");
                            startAssetTracking("OPERATIONMENU");
                            break;
                        case 9: // (TASK ITEM MANAGEMENT)
                            FileLogger.writeTaggedLog("setListViewData -setOnItemClickListener Case 10", getClass().getSimpleName(), 2, "NAV");
                            startActivity(new Intent(OperationMenu.this, TaskList.class));
                            break;
                    }
                } catch (Exception e) {
                    FileLogger.logException("onItemClick", e, this.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Loads the dynamic operation menu items based on current route type and customer status.
     * Populates menuItems ArrayList with configured menu items and their enabled/disabled states.
     *
     * <p>Decision logic:</p>
     * <ol>
     *   <li>Create all possible menu items with icons and titles</li>
     *   <li>Apply configuration-based enabled/disable (from menuFlags)</li>
     *   <li>Apply customer status rules (active, credit-blocked, debug mode)</li>
     *   <li>Apply route-specific menu inclusion</li>
     *   <li>Conditionally add menu items based on the screen flow configuration</li>
     * </ol>
     *
     * <p>Special rules:</p>
     * <ul>
     *   <li>Debug mode: enable Order/Invoice only, disable others</li>
     *   <li>Inactive or credit-blocked customer: allow only Collections and No Sale</li>
     * </ul>
     */
    public final void loadOperationMenu() {
        try {
            // Initializing the MenuItem2 elements.
            menuItems = new ArrayList<MenuItem2>();

            MenuItem2 menuStockTake = new MenuItem2(); // Stock Take button
            menuStockTake.iconRes = R.drawable.menu_icon_stocktake;
            menuStockTake.title = getString(R.string.MenuBtnText_StockTake);
            menuStockTake.id = 0;
            menuStockTake.disabledIconRes = R.drawable.menu_icon_stocktake_disabled;

            MenuItem2 menuOrder = new MenuItem2(); // Order button
            menuOrder.iconRes = R.drawable.menu_icon_order;
            menuOrder.title = getString(R.string.MenuBtnText_Order);
            menuOrder.id = 1;
            menuOrder.disabledIconRes = R.drawable.menu_icon_order_disabled;

            MenuItem2 menuInvoice = new MenuItem2();
            // Invoice button
            menuInvoice.iconRes = R.drawable.menu_icon_invoice;
            // Location sequence 2: the menu item title is "Delivery Note"
            if (LocationConfig.getLocationSeq()==2)
                menuInvoice.title = getString(R.string.MenuBtnText_Delivery_Note);
            // Delivery route type: the title is "Delivery"
            else if (RouteControlDao.getRouteType()==6)
                menuInvoice.title = getString(R.string.MenuBtnText_Delivery);
            else
                menuInvoice.title = getString(R.string.MenuBtnText_Invoice);
            // performScreenFlow builds the same title with the same tests. Both must change
            // together, since performClick matches titles exactly.
            menuInvoice.id = 2;
            menuInvoice.disabledIconRes = R.drawable.menu_icon_invoice_disabled;

            MenuItem2 menuReturns = new MenuItem2(); // Returns button
            menuReturns.iconRes = R.drawable.menu_icon_returns;
            menuReturns.title = getString(R.string.MenuBtnText_Returns);
            menuReturns.id = 3;
            menuReturns.disabledIconRes = R.drawable.menu_icon_returns_disabled;

            MenuItem2 menuCollections = new MenuItem2(); // Collections button
            menuCollections.iconRes = R.drawable.menu_icon_collections;
            menuCollections.title = getString(R.string.MenuBtnText_Collections);
            menuCollections.id = 4;
            menuCollections.disabledIconRes = R.drawable.menu_icon_collections_disabled;

            MenuItem2 menuMerchandize = new MenuItem2(); // Merchandize button

            MenuItem2 menuAssetTracking = new MenuItem2(); // Asset Tracking button

            // connectTimeout chooses which of Survey (id 5), Asset Tracking (id 8) and Task Item
            // (id 9) are set up. Values outside 0 to 6 give a single Merchandize item with id 5.
            // Items not set up for the mode are not added below.
            MenuItem2 menuSurvey = new MenuItem2(); // Survey button
            // Mode 0: Survey
            if (AppConfig.connectTimeout == 0) {
                menuSurvey.iconRes = R.drawable.menu_icon_survey;
                menuSurvey.title = getString(R.string.MenuBtnText_Survey);
                menuSurvey.disabledIconRes = R.drawable.menu_icon_survey_disabled;
                menuSurvey.id = 5;
                // Mode 1: Asset Tracking
            } else if (AppConfig.connectTimeout == 1) {
                menuAssetTracking.iconRes = R.drawable.menu_icon_assets;
                menuAssetTracking.title = getString(R.string.TitleText_AssetTracking);
                menuAssetTracking.id = 8;
                // Mode 2: Survey + Asset Tracking
            } else if (AppConfig.connectTimeout == 2) {
                menuSurvey.iconRes = R.drawable.menu_icon_survey;
                menuSurvey.title = getString(R.string.MenuBtnText_Survey);
                menuSurvey.disabledIconRes = R.drawable.menu_icon_survey_disabled;
                menuSurvey.id = 5;
                menuAssetTracking.iconRes = R.drawable.menu_icon_assets;
                menuAssetTracking.title = getString(R.string.TitleText_AssetTracking);
                menuAssetTracking.id = 8;
                // Mode 3: Task Item
            } else if (AppConfig.connectTimeout == 3) {
                menuMerchandize.iconRes = R.drawable.menu_icon_merchandize;
                menuMerchandize.title = getString(R.string.MenuBtnText_TaskItem);
                menuMerchandize.disabledIconRes = R.drawable.menu_icon_merchandize_disabled;
                menuMerchandize.id = 9;
                // Mode 4: Survey + Task Item
            } else if (AppConfig.connectTimeout == 4) {
                menuSurvey.iconRes = R.drawable.menu_icon_survey;
                menuSurvey.title = getString(R.string.MenuBtnText_Survey);
                menuSurvey.disabledIconRes = R.drawable.menu_icon_survey_disabled;
                menuSurvey.id = 5;
                menuMerchandize.iconRes = R.drawable.menu_icon_merchandize;
                menuMerchandize.title = getString(R.string.MenuBtnText_TaskItem);
                menuMerchandize.disabledIconRes = R.drawable.menu_icon_merchandize_disabled;
                menuMerchandize.id = 9;
                // Mode 5: Task Item + Asset Tracking
            } else if (AppConfig.connectTimeout == 5) {
                menuMerchandize.iconRes = R.drawable.menu_icon_merchandize;
                menuMerchandize.title = getString(R.string.MenuBtnText_TaskItem);
                menuMerchandize.disabledIconRes = R.drawable.menu_icon_merchandize_disabled;
                menuMerchandize.id = 9;
                menuAssetTracking.iconRes = R.drawable.menu_icon_assets;
                menuAssetTracking.title = getString(R.string.TitleText_AssetTracking);
                menuAssetTracking.id = 8;
                // Mode 6: Survey + Asset Tracking + Task Item
            } else if (AppConfig.connectTimeout == 6) {
                menuSurvey.iconRes = R.drawable.menu_icon_survey;
                menuSurvey.title = getString(R.string.MenuBtnText_Survey);
                menuSurvey.disabledIconRes = R.drawable.menu_icon_survey_disabled;
                menuSurvey.id = 5;
                menuAssetTracking.iconRes = R.drawable.menu_icon_assets;
                menuAssetTracking.title = getString(R.string.TitleText_AssetTracking);
                menuAssetTracking.id = 8;
                menuMerchandize.iconRes = R.drawable.menu_icon_merchandize;
                menuMerchandize.title = getString(R.string.MenuBtnText_TaskItem);
                menuMerchandize.disabledIconRes = R.drawable.menu_icon_merchandize_disabled;
                menuMerchandize.id = 9;
                // Any other mode: Merchandize
            } else {
                menuMerchandize.iconRes = R.drawable.menu_icon_merchandize;
                menuMerchandize.title = getString(R.string.MenuBtnText_Merchandize);
                menuMerchandize.disabledIconRes = R.drawable.menu_icon_merchandize_disabled;
                menuMerchandize.id = 5;
            }

            MenuItem2 menuNoSales = new MenuItem2(); // No Sales button
            menuNoSales.iconRes = R.drawable.menu_icon_no_sales;
            menuNoSales.title = getString(R.string.MenuBtnText_NoSales);
            menuNoSales.id = 6;
            menuNoSales.disabledIconRes = R.drawable.menu_icon_no_sale_disabled;

            MenuItem2 menuPrintTransaction = new MenuItem2(); // Print button
            menuPrintTransaction.iconRes = R.drawable.menu_icon_print;
            menuPrintTransaction.title = getString(R.string.TitleText_PrintTransaction);
            menuPrintTransaction.id = 7;

            // From here menuFlags.get(0) to get(4) are read directly, so a flow code needs at
            // least five digits; a shorter one leaves fewer flags, get() throws, and the catch at
            // the end leaves menuItems empty. An empty or "0" code leaves no flags: every item is
            // then listed, enabled unless the rules below say otherwise.
            menuItems.clear();

            // Set enabled state based on menuFlags
            for (int i = 0; i < menuFlags.size(); i++) {
                MenuFlag menuFlag = menuFlags.get(i);
                // Menu positions in the screen flow configuration.
                switch (menuFlag.getIndex()) {
                    // Flags with index 5 or more match no case and are ignored. No Sale and Print
                    // have no flag; they are set by the rules below.
                    case 4: menuReturns.enabled = menuFlag.getEnabled() == 1 ? true : false; break;
                    // One flag drives Merchandize, Survey and Asset Tracking together; Order and
                    // Invoice likewise share index 3.
                    case 1: menuMerchandize.enabled = menuFlag.getEnabled() == 1 ? true : false; menuSurvey.enabled = menuFlag.getEnabled() == 1 ? true : false; menuAssetTracking.enabled = menuFlag.getEnabled() == 1 ? true : false; break;
                    case 0: menuCollections.enabled = menuFlag.getEnabled() == 1 ? true : false; break;
                    case 2: menuStockTake.enabled = menuFlag.getEnabled() == 1 ? true : false; break;
                    case 3: menuOrder.enabled = menuFlag.getEnabled() == 1 ? true : false; menuInvoice.enabled = menuFlag.getEnabled() == 1 ? true : false; break;
                }
            }

            // When Debug mode is enabled, only order and invoice are enabled, remaining menus will be disabled
            if (app.debugMode) {
                menuOrder.enabled = true;
                menuInvoice.enabled = true;
                menuStockTake.enabled = false;
                menuCollections.enabled = false;
                menuReturns.enabled = false;
                menuMerchandize.enabled = false;
                menuSurvey.enabled = false;
                menuAssetTracking.enabled = false;
                menuNoSales.enabled = false;
            } else {
                // Customer inactive or credit blocked: only Collections and No Sale are allowed
                if (CustomerData.getCustomerStatus2() == 0 || CreditControl.getBlocked() == 1) {
                    // Status 0 or credit blocked overrides the flags: only Collections (forced on)
                    // and No Sale stay usable. Any other status keeps the flag states.
                    menuOrder.enabled = false;
                    menuInvoice.enabled = false;
                    menuStockTake.enabled = false;
                    menuCollections.enabled = true;
                    menuReturns.enabled = false;
                    menuMerchandize.enabled = false;
                    menuAssetTracking.enabled = false;
                    menuSurvey.enabled = false;
                }
                menuNoSales.enabled = true;
            }

            // Adds StockTake to menu if available
            if (menuFlags.isEmpty() || menuFlags.get(2).getStep() != 0 ) {
                CustomerInventory CstInventoryHelper = new CustomerInventory(OperationMenu.this);

                if (CstInventoryHelper.isStockTakeAvailable(CustomerData.getCustomerId())) {
                    // Adding the Stock Take button to the dynamic menu.
                    menuItems.add(menuStockTake);
                }
            }

            // Adds Order or Invoice based on route type and screen flow configuration
            if (menuFlags.isEmpty() || menuFlags.get(3).getStep() != 0 )
                switch (RouteControlDao.getRouteType()) {
                    // Route types 0, 1, 2, 5, 6 and 7 list Invoice only when the application state
                    // is 3 or the force GPS off flag is 0. Types 3 and 4 list Order. Any other
                    // route type lists neither.
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7: // Invoice is added when application state is 3 or the force GPS off flag is 0
                        if (SessionControlStore.getApplicationState() == 3 || RouteSettings.getForceGpsOffFlagValue() == 0) menuItems.add(menuInvoice); break;
                    case 4: // Order routes
                    case 3:
                        menuItems.add(menuOrder); break;
                }

            // Overrides when accessed from the Customer Profile screen
            if (getIntent().getStringExtra("Calling Class") != null && getIntent().getStringExtra("Calling Class").equals("CustomerProfile")) {
                // Customer Profile entry on route type 3 disables the sales items. Stock Take and
                // the survey group keep their earlier state. These changes still show although
                // some items were already added, because the list holds the same objects.
                if (RouteControlDao.getRouteType() == 3) {
                    menuOrder.enabled = false;
                    menuInvoice.enabled = false;
                    menuCollections.enabled = false;
                    menuReturns.enabled = false;
                    menuNoSales.enabled = false;
                }
                else {
                    if (app.debugMode) {
                        menuOrder.enabled = true;
                        menuInvoice.enabled = true;
                        menuStockTake.enabled = false;
                        menuCollections.enabled = false;
                        menuReturns.enabled = false;
                        menuMerchandize.enabled = false;
                        menuAssetTracking.enabled = false;
                        menuSurvey.enabled = false;
                        menuNoSales.enabled = false;
                    } else {
                        // Inactive or credit blocked customer: disable sales but allow collections
                        if (CustomerData.getCustomerStatus2() == 0 || CreditControl.getBlocked() == 1) {
                            menuOrder.enabled = false;
                            menuInvoice.enabled = false;
                            menuStockTake.enabled = false;
                            menuCollections.enabled = true;
                            menuReturns.enabled = false;
                            menuMerchandize.enabled = false;
                            menuAssetTracking.enabled = false;
                            menuSurvey.enabled = false;
                        } else if (CustomerData.getCustomerStatus2() == 1) {
                            // Here status 1 enables every sales item regardless of the flow flags,
                            // unlike the normal path, where status 1 keeps the flag states.
                            menuOrder.enabled = true;
                            menuInvoice.enabled = true;
                            menuStockTake.enabled = true; 
                            menuCollections.enabled = true;
                            menuReturns.enabled = true;
                            menuMerchandize.enabled = true;
                            menuAssetTracking.enabled = true;
                            menuSurvey.enabled = true;
                        }
                        menuNoSales.enabled = true;
                    }
                }
            }

            // Items are appended in display order: Stock Take, Order or Invoice, Returns,
            // Collections, the survey group, then No Sale and Print. This order differs from the
            // flag index order.
            if (menuFlags.isEmpty() || menuFlags.get(4).getStep() != 0 )
                menuItems.add(menuReturns);
            // Adds Collections menu item if enabled in screen flow configuration
            if (menuFlags.isEmpty() || menuFlags.get(0).getStep() != 0 )
                menuItems.add(menuCollections);
            // Add survey / merchandize / asset tracking menu items based on mode and screen flow configuration
            if (menuFlags.isEmpty() || menuFlags.get(1).getStep() != 0 ) {
                // Mode 3 and values outside 0 to 6 fall to the last branch, which adds
                // menuMerchandize titled Task Item or Merchandize.
                if (AppConfig.connectTimeout == 0)
                    menuItems.add(menuSurvey);
                else if (AppConfig.connectTimeout == 1)
                    menuItems.add(menuAssetTracking);
                else if (AppConfig.connectTimeout == 2) {
                    menuItems.add(menuAssetTracking);
                    menuItems.add(menuSurvey);
                } else if (AppConfig.connectTimeout == 4) {
                    menuItems.add(menuSurvey);
                    menuItems.add(menuMerchandize);
                } else if (AppConfig.connectTimeout == 5) {
                    menuItems.add(menuAssetTracking);
                    menuItems.add(menuMerchandize);
                } else if (AppConfig.connectTimeout == 6) {
                    menuItems.add(menuSurvey);
                    menuItems.add(menuAssetTracking);
                    menuItems.add(menuMerchandize);
                } else
                    menuItems.add(menuMerchandize);
            }

            // Route type 3 does not show No Sales and Print.
            if( RouteControlDao.getRouteType()!=3 ) {
                // No Sale and Print are appended last; route type 3 lists neither.
                menuItems.add(menuNoSales); // Adds No Sales  menu item
                menuItems.add(menuPrintTransaction); // Adds Print Transaction menu item
            }

            // Disables the print button if the 'default quantity' location configuration is "000".
            if (LocationConfig.getDefaultQty().equals("000"))
                menuPrintTransaction.enabled = false;

        } catch (Exception e) {
            // On failure menuItems holds only the items added before the exception.
            FileLogger.logException("loadOperationMenu", e, OperationMenu.class.getSimpleName());
        }
    }

    // Apply screen-flow configuration to auto-navigate to the next required screen
    public final void performScreenFlow() {
        try {
            // "11111" makes all five menus step 1 and enabled from the start, so there is nothing
            // to step through.
            String screenFlowCode = RouteSettings.getCreditRouteCode();

            // Opened from Customer Profile: only the pending auto print is handled
            if (getIntent().getStringExtra("Calling Class") != null && getIntent().getStringExtra("Calling Class").equals("CustomerProfile")) {
                // onCreate sets uploadBatchSize to 1 on route type 3. The pending auto print is
                // served once and cleared after the call.
                if (AppConfig.uploadBatchSize == 1 && pendingAutoPrint) {
                    confirmPrintThenBack(0);
                    pendingAutoPrint = false;
                }
                return;
            }

            // Opened from Perfect Store -> open Survey screen
            if (getIntent().getStringExtra("Calling Class") != null && getIntent().getStringExtra("Calling Class").equals("PerfectStore")) {

                // This branch runs on every resume while the intent carries "PerfectStore". A
                // cancelled survey finishes this activity through request code 2.
                SurveyDao surveyDao = new SurveyDao(this);
                int surveyId = surveyDao.findSurveyIdByType(6);

                Intent surveyIntent = new Intent(this, Survey.class);
                surveyIntent.putExtra(Survey.surveyIdExtra, surveyId);
                surveyIntent.putExtra(Survey.callingClassExtra, "PerfectStore");

                // prefill only if there are responses for that survey
                if (!surveyDao.hasSurveyResponses(surveyId))
                    surveyIntent.putExtra(Survey.prefillExtra, false);
                else
                    surveyIntent.putExtra(Survey.prefillExtra, true);

                // Request code 2: an OK result runs confirmPrintThenBack(2), which skips the
                // undelivered prompt and the required-order guard.
                startActivityForResult(surveyIntent, 2);
                return;
            }

            // Auto-navigation is on when enabled and the flow code is not "11111"
            boolean processing = (AppConfig.pingInterval == 1 && !screenFlowCode.equals("11111")) ? true : false;

            // First call only: the default flags can also turn it on
            if (firstFlowCheck) {
                // The default flags can only switch auto-navigation on, and only on the first call
                // after creation. With pingInterval not 1, the flow therefore auto-clicks once, on
                // the first resume, when character 7 of defaultFlags is '0'. defaultFlags needs at
                // least eight characters; a shorter string throws, the catch below ends the flow,
                // and firstFlowCheck is already false.
                firstFlowCheck = false;
                if (AppConfig.defaultFlags.charAt(7) == '0') {
                    processing = true;
                }
            }
            // Skip auto-navigation when off, in debug mode, for inactive or blocked customers, or after 5 selections
            if (!processing || app.debugMode || CustomerData.getCustomerStatus2() != 1 ||
                    CreditControl.getBlocked() != 0 || selectionCount >= 5) {
                // The pending auto print is also served on this early return, so it runs even when
                // auto-navigation is off.
                if (AppConfig.uploadBatchSize == 1 && pendingAutoPrint) {
                    confirmPrintThenBack(0);
                    pendingAutoPrint = false;
                }
                return;
            }


            // Stays 0 when no flag has the wanted step, for example after the last step, so
            // Collections is clicked then. selectionCount limits the flow to 5 selections.
            int nextIndex = 0;

            // Example with flow code "31200": the first resume clicks the survey group (step 1).
            // Its markItemSelected(1) sets lastSelectedIndex to 1, so the next resume looks for
            // step 2 and clicks Stock Take, and the one after that looks for step 3 and clicks
            // Collections.
            if (lastSelectedIndex != -1) {
                int nextStep = 0;
                // Determine the next step based on the last selected index
                for (int i = 0; i < menuFlags.size(); i++) {
                    MenuFlag lobjMenuFlag = menuFlags.get(i);
                    if (lobjMenuFlag.getIndex() == lastSelectedIndex) {
                        nextStep = lobjMenuFlag.getStep() + 1;
                        break;
                    }
                }
                // Find the flag index with the next step
                for (int i = 0; i < menuFlags.size(); i++) {
                    // The first flag with the wanted step wins when several share it. menuFlags
                    // positions equal flag indexes, so i is also the flag index.
                    if (menuFlags.get(i).getStep() == nextStep) {
                        nextIndex = i;
                        break;
                    }
                }
            } else {
                // Start with step 1
                for (int i = 0; i < menuFlags.size(); i++) {
                    if (menuFlags.get(i).getStep() == 1) {
                        nextIndex = i;
                        break;
                    }
                }
            }

            // Perform click based on the index
            String menuText = "";
            // nextIndex is a menuFlags position, which equals the flag index. Titles here must
            // match those set in loadOperationMenu, as performClick compares titles exactly.
            switch (nextIndex) {
                case 0: menuText = getString(R.string.MenuBtnText_Collections); break;
                case 1: 
                    if (AppConfig.connectTimeout == 0 || AppConfig.connectTimeout == 2 || AppConfig.connectTimeout == 4 || AppConfig.connectTimeout == 6) menuText = getString(R.string.MenuBtnText_Survey);
                    else if (AppConfig.connectTimeout == 1) menuText = getString(R.string.TitleText_AssetTracking);
                    else if (AppConfig.connectTimeout == 3 || AppConfig.connectTimeout == 5) menuText = getString(R.string.MenuBtnText_TaskItem);
                    else menuText = getString(R.string.MenuBtnText_Merchandize); 
                    break;
                case 2: menuText = getString(R.string.MenuBtnText_StockTake); break;
                case 3: menuText = (RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) 
                                  ? getString(R.string.MenuBtnText_Order) : (LocationConfig.getLocationSeq()==2 ? getString(R.string.MenuBtnText_Delivery_Note) : RouteControlDao.getRouteType()==6 ? getString(R.string.MenuBtnText_Delivery) : getString(R.string.MenuBtnText_Invoice));
                    break;
                case 4: menuText = getString(R.string.MenuBtnText_Returns); break;
                // Flags past index 4 have no menu, so nothing is clicked.
                default: return;
            }
            // The click goes through the list listener. It ignores disabled items, and for flow
            // items it calls markItemSelected, which moves lastSelectedIndex on for the next
            // resume.
            performClick(menuText);

        } catch (NumberFormatException e) {
            FileLogger.logException("performScreenFlow", e, OperationMenu.class.getSimpleName());
        } catch (Exception e) {
            FileLogger.logException("performScreenFlow", e, OperationMenu.class.getSimpleName());
        }
    }

    // Helper: mark the selected menu item and update next step enable flags
    public final void markItemSelected(int index) {
        // Counted for every call, even when the chosen screen is left without doing anything.
        lastSelectedIndex = index;
        selectionCount++;
        // Find the step following the selected index
        int currentStep = 0;
        for (int i = 0; i < menuFlags.size(); i++) {
            MenuFlag lobjMenuFlag = menuFlags.get(i);
            if (lobjMenuFlag.getIndex() == index) {
                // Example: Stock Take at step 2 is selected, so currentStep is 3 and every flag
                // with step 3 is enabled. An index with no flag leaves currentStep 0 and enables
                // step 0 flags, whose items are never listed.
                currentStep = lobjMenuFlag.getStep() + 1;
                break;
            }
        }
        // Enable the items with the next step
        for (int i = 0; i < menuFlags.size(); i++) {
            MenuFlag lobjMenuFlag = menuFlags.get(i);
            // Enabling only adds; nothing here disables an earlier step, so selected steps stay
            // clickable.
            if (lobjMenuFlag.getStep() == currentStep) {
                lobjMenuFlag.setEnabled2(1);
            }
        }
    }

    /**
     * Programmatically performs a click on the ListView item with a matching title.
     * Performs a case-sensitive title match against menuItems ArrayList, then calls
     * menuListView.performItemClick() to trigger the item's click listener.
     *
     * @param menuText Title of the menu item to click (case-sensitive exact match)
     */
    public final void performClick(String menuText) {
        try {
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem2 lobjmenuitem = menuItems.get(i);
                if (lobjmenuitem.title.equals(menuText)) {
                    // Only the first matching title is clicked. The listener uses only the
                    // position, not the view passed here.
                    menuListView.performItemClick(getCurrentFocus(), i, i);
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("performClick", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Launches the no-sale screen.
     * Validates no order exists for current customer before allowing no-sale to be recorded.
     *
     * <p>Logic:</p>
     * <ol>
     *   <li>Check if transaction/order already exists for current customer</li>
     *   <li>If exists: show alert and block no-sale action</li>
     *   <li>If not exists: launch NoSales screen to record reason</li>
     * </ol>
     */
    public final void startNoSales() {
        try {
            // Mirrors the completeTransaction guard: a no-sale can be recorded only while no
            // transaction exists.
            if (!DbCommon.checkTransactionExists(OperationMenu.this, CustomerData.getCustomerId())) { // No order exists, safe to proceed with no-sale action
                Intent intent = new Intent(OperationMenu.this, NoSales.class);
                startActivity(intent);
            } else { // Order exists, cannot proceed with no-sale action
                AppUtils.showAlertDialog(this, getString(R.string.Msg_Prompt),
                    getString(R.string.Msg_OrderAvailableCantProceedNoSale));
            }
        } catch (Exception e) {
            FileLogger.logException("startNoSales", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Opens the returns and damages entry screen.
     *
     * <ul>
     *   <li>Order routes (3, 4): load previous return header/detail cursors; if installVersion == 1
     *       and returns exist, open PreviousTransaction in edit mode, else ReturnsDamages</li>
     *   <li>Other routes: reset the invoice state and open ReturnsDamages</li>
     * </ul>
     */
    public final void startReturnsDamages() {
        try {
            Intent newIntent;

            if(RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) {
                // Clear the order state from the previous customer
                OrderTransaction.resetOrderState();
                OrderTransaction returnTransaction = new OrderTransaction(this);
                // The cursors are handed to ReturnsDamages through static fields and are replaced
                // on each call.
                ReturnsDamages.invoiceCursor = returnTransaction.getPreviousReturnTrnHeader(app.debugMode);

                // Previously saved returns for this customer
                ReturnsDamages.returnsCursor = returnTransaction.getPreviousReturnTrnDetail(app.debugMode);

                // If return history exists, open PreviousTransaction in edit mode
                if (AppConfig.installVersion == 1 && ReturnsDamages.returnsCursor.getCount() > 0) {
                    newIntent = new Intent(this, PreviousTransaction.class);
                    newIntent.putExtra("EDIT_TRANSACTION", 2);
                }
                else {
                    // Initialize the transaction header values when no order is saved yet
                    if (!OrderTransaction.isOrderSaved()) {
                        // The (short) cast keeps only the low 16 bits, so a route sequence of
                        // 40000 becomes -25536.
                        OrderTransaction.ignoreShort((short) RouteControlDao.getRouteSequence());
                        OrderTransaction.setPriceTierText(RouteControlDao.getDefaultDelDate());
                        OrderTransaction.ignoreString(CustomerData.getCustomerCode());
                    }
                    newIntent = new Intent(this, ReturnsDamages.class);
                }

            } else { // For other route types, reset the invoice state and set up for returns transaction
                InvoiceWriter.resetInvoiceState();

                // Same short cast as the order route path. The reset above clears the previous
                // customer's invoice values before these are set.
                InvoiceWriter.setIgnoredShort((short) RouteControlDao.getRouteSequence());
                InvoiceWriter.setDeliveryNote(AppUtils.formatCurrentDate("yyyy-MM-dd"));
                InvoiceWriter.setOrderNumber(CustomerData.getCustomerCode());

                // Launch ReturnsDamages for new entry
                newIntent = new Intent(this, ReturnsDamages.class);
            }

            startActivity(newIntent);

        } catch (Exception e) {
            FileLogger.logException("startReturnsDamages", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Shows the "no asset" alert with a single OK button that dismisses it.
     */
    public final void showNoAssetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(getString(R.string.Msg_No_Asset)).setCancelable(false)
                .setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asset ownership status decision workflow:
     * 1. If status == "R": proceed to order taking (routes 3, 4) or invoice taking
     * 2. Else if status == "N": show the no-asset alert
     * 3. Else if status == "C": if the scan waive flag is 0 open asset tracking,
     *    otherwise proceed to order taking or invoice taking
     * 4. Fallback: proceed to order taking or invoice taking based on route type
     */
    public final void checkAssetStatus() {
        try {
            // A null or empty ownership status skips the asset checks entirely. The comparisons
            // below ignore case, so "r" counts as "R".
            if (CustomerSalesInfo.getAssetOwnershipStatus() == null || CustomerSalesInfo.getAssetOwnershipStatus().length() <= 0) {
                // No asset ownership data — go directly to invoice or order
                if (RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) {
                    startOrderTaking();
                    return;
                }
                startInvoiceTakingActivity();
                return;
            }

            if (CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("R")) {
                // Route depends on route type
                if (RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) {
                    startOrderTaking();
                } else
                    startInvoiceTakingActivity();
                return;
            } else if (CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("N")) {
                showNoAssetDialog();
                return;
            } else if (CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("C")) {
                int scanWaiver = CustomerSalesInfo.getScanWaiveFlag();
                // Scan waiver 0 sends the user to AssetTracking with "FROMASSET". The OK result
                // for request code 1 goes straight to startInvoiceProcess on non-order routes, not
                // through the presold check in startInvoiceTakingActivity.
                if (scanWaiver == 0) {
                    // Launch asset scanning activity
                    startAssetTracking("FROMASSET");
                    return;
                } else {
                    // Route depends on type
                    if (RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) {
                        startOrderTaking();
                    } else
                        startInvoiceTakingActivity();
                    return;
                }
            } else {
                // Fallback for any other ownership status
                if (RouteControlDao.getRouteType() == 4 || RouteControlDao.getRouteType() == 3) {
                    startOrderTaking();
                    return;
                }
            }

            // Reached only from the fallback branch, for route types other than 3 and 4.
            startInvoiceTakingActivity();
        } catch (Exception e) {
            FileLogger.logException("checkAssetStatus", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Opens asset tracking screen for result (request code 1).
     * The "SCREEN" extra identifies the calling context.
     */
    public final void startAssetTracking(String calledScreen) {
        try {
            Intent assetTrackingIntent = new Intent(OperationMenu.this, AssetTracking.class);
            // Store calling screen context
            assetTrackingIntent.putExtra("SCREEN", calledScreen);
            // Request code 1 also comes from the auto-open in onCreate with "OPERATIONMENU". An OK
            // result there starts order taking or the invoice process too.
            startActivityForResult(assetTrackingIntent, 1);
        } catch (Exception e) {
            FileLogger.logException("startAssetTracking", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Starts the order taking flow.
     *
     * <p>Workflow:</p>
     * <ol>
     *   <li>Create held order table if missing</li>
     *   <li>Fetch pre-order names if pre-order mode is 2</li>
     *   <li>If retailer customer AND salesman support mode is enabled:
     *       launch or install the salesman support app</li>
     *   <li>Otherwise: check for held orders, pre-orders and previous transactions</li>
     * </ol>
     */
    public final void startOrderTaking() {
        try {
            FileLogger.writeTaggedLog("startOrderTaking", this.getClass().getSimpleName(), 2, "NAV");
            // Ensure the held order table exists
            HeldOrderDao.createHeldOrderTable(this);
            // In other modes preOrderIds keeps whatever an earlier call set, null by default.
            if (RouteSettings.getPreOrderMode() == 2) {
                preOrderIds = PreOrderManager.listPreOrderNames(CustomerData.getCustomerId());
            }
            if (CustomerData.isRetailerCustomer() && RouteSettings.getSalesmanSupportMode() == 1) {
                XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();

                // Package name for salesman support app
                String packageName = LocationConfig.getReceiptFooter();
                // The receipt footer value is used as the package name. An empty value shows the
                // invalid-name toast instead.
                if (!LocationConfig.getReceiptFooter().isEmpty()) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        // NEW_TASK with CLEAR_TASK starts the other app in a fresh task of its
                        // own.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // start in a new, cleared task
                        launchIntent.setAction("com.evdenor.xnapppresales.INTENT_ACTION_START_SALESMAN_SUPPORT_APP");
                        launchIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINCIPLE_CODE", TenantLoader.getPrincipleCode());
                        launchIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_TENANT_CODE", LocationConfig.getTenantCode());
                        launchIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMER_CODE", CustomerData.getCustomerCode());
                        launchIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_SALESMAN_CODE", SalesmanRepository.getSalesmanId());
                        launchIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_RESET_SUPPORT_DB", AppConfig.resetSupportAppDb);

                        // Launch the app via launch intent.
                        startActivity(launchIntent);

                        // Reset the value as it is now passed to the support app
                        AppConfig.resetSupportAppDb = 0;
                        // Persisted as RESETSUPPORTAPPDB in the "AppConfig" preferences so the
                        // reset request is passed only once, even after a restart. apply() writes
                        // in the background.
                        SharedPreferences appDetails = getSharedPreferences("AppConfig", MODE_PRIVATE);
                        SharedPreferences.Editor sharedPrefEditor = appDetails.edit();
                        sharedPrefEditor.putInt("RESETSUPPORTAPPDB", AppConfig.resetSupportAppDb);
                        sharedPrefEditor.apply();

                    } else {
                        // Salesman support app is not installed
                        // Launch market to install the app
                        Intent playStoreIntent = null;
                        try {
                            // The market: scheme needs a store app. Without one,
                            // ActivityNotFoundException falls back to the web page. If that also
                            // fails, the outer catch logs it and no toast is shown.
                            playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            startActivity(playStoreIntent);
                        } catch (ActivityNotFoundException ex) {
                            playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            startActivity(playStoreIntent);
                        }
                        CenterToast activationToast = CenterToast.create(this, 
                            "Please Install Salesman Support App", 
                            CenterToast.sharedDefault);
                        activationToast.show();
                    }
                } else {
                    CenterToast activationToast = CenterToast.create(this, 
                        "Salesman Support Application Package Name Not Valid", 
                        CenterToast.sharedDefault);
                    activationToast.show();
                }
            } else {
                // Standard flow: check for held orders and pre-orders
                if (HeldOrderDao.getHeldOrderCount(this, (byte) FlagHolder.defaultMode) > 0) {
                    // Held orders exist: prompt user to accept or discard
                    FileLogger.writeTaggedLog("HeldOrder alert", this.getClass().getSimpleName(), 2, "NAV");
                    // Accept continues the held order with OrderType 1. Discard deletes the held
                    // orders, then runs the same pre-order and previous transaction checks as the
                    // path without held orders.
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.MenuBtnText_Order))
                            .setMessage(getString(R.string.Msg_AcceptOrDiscardHeldOrder))
                            .setPositiveButton(getString(R.string.Msg_Accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog("HeldOrder alert accept clicked", getClass().getSimpleName(), 2, "NAV");
                                    // Prevent double-click by disabling the button immediately
                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                    // Launch order taking with order type 1
                                    startOrderTakingActivity(1, false, false);
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_Discard), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog("HeldOrder alert discard clicked", getClass().getSimpleName(), 2, "NAV");
                                    // Prevent double-click by disabling the cancel button immediately
                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                                    // Discard the held orders
                                    HeldOrderDao.deleteHeldOrders(OperationMenu.this, (byte) FlagHolder.defaultMode);

                                    // Check for pre-orders
                                    if (RouteSettings.getOrderTakingVersion() == 1 && menuHelper.hasPreOrder(CustomerData.getCustomerId()) ||
                                        (preOrderIds != null && preOrderIds.size() > 0)) {
                                        // && binds tighter than ||. The pre-order prompt shows
                                        // when order taking version 1 has a pre-order, or when
                                        // preOrderIds has entries.
                                        new AlertDialog.Builder(OperationMenu.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(getString(R.string.MenuBtnText_Order))
                                            .setMessage(getString(R.string.Msg_AcceptPreOrder))
                                            .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FileLogger.writeTaggedLog("PreOrder from json alert accept clicked", getClass().getSimpleName(), 2, "NAV");
                                                    // Prevent double-click by disabling the button
                                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                    // Launch order taking with pre-order flag
                                                    startOrderTakingActivity(4, false, true);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FileLogger.writeTaggedLog("PreOrder from json  alert discard clicked", getClass().getSimpleName(), 2, "NAV");
                                                    // Prevent double-click by disabling the cancel button
                                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

                                                    // Check if previous transaction data exists
                                                    if (AppConfig.maxRetryCount == 1 && OrderTransaction.checkPreviousTransactionData(OperationMenu.this, app.debugMode, FlagHolder.defaultMode)) {
                                                        // maxRetryCount 1 with previous data opens
                                                        // PreviousTransaction; otherwise a new order starts
                                                        // with OrderType 0.
                                                        FileLogger.writeTaggedLog("start previous transaction", getClass().getSimpleName(), 2, "NAV");
                                                        Intent intent = new Intent(OperationMenu.this, PreviousTransaction.class);
                                                        startActivity(intent);
                                                    } else {
                                                        // Start fresh order without pre-order
                                                        FileLogger.writeTaggedLog("start new order", getClass().getSimpleName(), 2, "NAV");
                                                        startOrderTakingActivity(0, false, false);
                                                    }
                                                }
                                            })
                                            .show();
                                    } else {
                                        // No pre-orders: start new order directly
                                        startOrderTakingActivity(0, false, false);
                                    }
                                }
                            }).show();
                } else {
                    // Check for pre-order availability
                    if ((RouteSettings.getOrderTakingVersion() == 1 && menuHelper.hasPreOrder(CustomerData.getCustomerId())) || 
                            (preOrderIds != null && preOrderIds.size() > 0)) {
                        // Same pre-order prompt as after discarding held orders; Yes passes
                        // OrderType 4 with preOrderMode true.
                        new AlertDialog.Builder(OperationMenu.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.MenuBtnText_Order))
                                .setMessage(getString(R.string.Msg_AcceptPreOrder))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("PreOrder from json alert accept clicked", getClass().getSimpleName(), 2, "NAV");
                                        // Prevent double-click by disabling the button
                                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                        // Launch order taking with pre-order flag
                                        startOrderTakingActivity(4, false, true);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("PreOrder from json  alert discard clicked", getClass().getSimpleName(), 2, "NAV");
                                        // Prevent double-click by disabling the cancel button
                                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

                                        // Check if previous transaction data exists
                                        if (AppConfig.maxRetryCount == 1 && OrderTransaction.checkPreviousTransactionData(OperationMenu.this, app.debugMode, FlagHolder.defaultMode)) {
                                            FileLogger.writeTaggedLog("start previous transaction", getClass().getSimpleName(), 2, "NAV");
                                            Intent intent = new Intent(OperationMenu.this, PreviousTransaction.class);
                                            startActivity(intent);
                                        } else {
                                            // Start fresh order without pre-order
                                            FileLogger.writeTaggedLog("start new order", getClass().getSimpleName(), 2, "NAV");
                                            startOrderTakingActivity(0, false, false);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // No pre-orders: check if previous transactions exist
                        if (AppConfig.maxRetryCount == 1 && OrderTransaction.checkPreviousTransactionData(this, app.debugMode, FlagHolder.defaultMode)) {
                            // Previous transactions exist: show previous transaction screen
                            FileLogger.writeTaggedLog("start previous transaction", this.getClass().getSimpleName(), 2, "NAV");
                            Intent intent = new Intent(this, PreviousTransaction.class);
                            startActivity(intent);
                        } else {
                            // No previous transactions: start fresh order
                            FileLogger.writeTaggedLog("start new order", this.getClass().getSimpleName(), 2, "NAV");
                            startOrderTakingActivity(0, false, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("startOrderTaking", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Launches the print transaction screen without additional validation.
     */
    public final void startPrintTransaction() {
        // Also reached from the forced-print dialog, where the visit stays open.
        Intent intent = new Intent(OperationMenu.this, PrintTransaction.class);
        startActivity(intent);
    }

    /**
     * Opens InvoiceSales or InvoiceSalesV2 based on RouteSettings configuration,
     * with held invoice handling.
     *
     * <p>Workflow:</p>
     * <ol>
     *   <li>Set delivery note date to current date</li>
     *   <li>Set order number from customer data</li>
     *   <li>Create held order table if it does not already exist</li>
     *   <li>Check for held orders of type 2</li>
     *   <li>If held orders exist: show accept/discard dialog</li>
     *   <li>If no held orders: launch invoice screen directly</li>
     * </ol>
     */
    public final void startInvoiceProcess() {
        try {
            // Set the delivery note date to today and the current customer number in the invoice process
            InvoiceWriter.setDeliveryNote(AppUtils.formatCurrentDate("yyyy-MM-dd"));
            InvoiceWriter.setOrderNumber(CustomerData.getCustomerCode());

            // Ensure the held order table exists
            HeldOrderDao.createHeldOrderTable(this);

            // Check if there are any held invoices
            if (HeldOrderDao.getHeldOrderCount(this, 2) > 0) {
                // Held invoices exist: prompt user to accept or discard
                new AlertDialog.Builder(OperationMenu.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_AcceptOrDiscardHeldInvoice))
                        .setPositiveButton(getString(R.string.Msg_Accept), new DialogInterface.OnClickListener() {
                            // Accept continues the held invoice with OrderType 1; Discard deletes
                            // type 2 held orders and starts with OrderType 0.
                            public void onClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Start Invoice Process - Accept clicked", getClass().getSimpleName(), 3, "NAV");
                                // Prevent double-click by disabling the button immediately
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                                Intent intent;
                                // Launch appropriate invoice screen based on configuration
                                if (RouteSettings.getInvoiceVersion() == 1) {
                                    intent = new Intent(OperationMenu.this, InvoiceSalesV2.class);
                                } else {
                                    intent = new Intent(OperationMenu.this, InvoiceSales.class);
                                }
                                // Continue with the held invoice (OrderType 1)
                                intent.putExtra("OrderType", 1);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_Discard), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Start Invoice Process - Discard clicked", getClass().getSimpleName(), 3, "NAV");
                                // Prevent double-click by disabling the cancel button immediately
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

                                // Discard the held invoices
                                HeldOrderDao.deleteHeldOrders(OperationMenu.this, 2);

                                Intent intent;
                                // Launch appropriate invoice screen based on configuration
                                if (RouteSettings.getInvoiceVersion() == 1) {
                                    intent = new Intent(OperationMenu.this, InvoiceSalesV2.class);
                                } else {
                                    intent = new Intent(OperationMenu.this, InvoiceSales.class);
                                }
                                // Start a new invoice (OrderType 0)
                                intent.putExtra("OrderType", 0);
                                startActivity(intent);
                            }
                        })
                        .show();
            } else {
                // No held invoices: launch invoice screen directly
                Intent intent;
                // No OrderType extra is put on this path, unlike the dialog paths, which pass 1 or
                // 0.
                if (RouteSettings.getInvoiceVersion() == 1) {
                    intent = new Intent(OperationMenu.this, InvoiceSalesV2.class);
                } else {
                    intent = new Intent(OperationMenu.this, InvoiceSales.class);
                }

                startActivity(intent);
            }
        } catch (Exception e) {
            FileLogger.logException("startInvoiceProcess", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Opens the invoice process or the presold order selection screen.
     *
     * <p>Decision logic:</p>
     * <ol>
     *   <li>If location sequence is 2, presold is off, or there are no presold orders
     *       on a non-delivery route: start the invoice process</li>
     *   <li>Otherwise: set delivery note date and customer number, then open PresoldOrder</li>
     * </ol>
     */
    public final void startInvoiceTakingActivity() {
        try {
            // Check if presold order is possible
            if (LocationConfig.getLocationSeq() == 2 || AppConfig.defaultPrecision != 1 ||
                    (PresoldOrderQueries.getPresoldOrderStatus(this) <= 0 && RouteControlDao.getRouteType() != 6))
            {
                // The presold screen opens only when the location sequence is not 2,
                // defaultPrecision is 1, and either the presold status is above 0 or the route
                // type is 6.
                startInvoiceProcess();
            }
            else {
                // Set the date as of today and set the current customer number in the invoice process
                InvoiceWriter.setDeliveryNote(AppUtils.formatCurrentDate("yyyy-MM-dd"));
                InvoiceWriter.setOrderNumber(CustomerData.getCustomerCode());

                // Launch presold order selection screen
                Intent intent = new Intent(OperationMenu.this, PresoldOrder.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            FileLogger.logException("startInvoiceTakingActivity", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Opens the order taking screen.
     * When pre-order mode is 2 and preOrderMode is set, PreOrderTransaction is opened instead.
     *
     * @param launchOrdertaking Value of the "OrderType" extra
     * @param heldMode Value of the "PreOrder" extra
     * @param preOrderMode When true and pre-order mode is 2, opens PreOrderTransaction
     */
    public final void startOrderTakingActivity(int launchOrdertaking, boolean heldMode, boolean preOrderMode) {
        try {
            // On this path launchOrdertaking and heldMode are not passed on.
            if (RouteSettings.getPreOrderMode() == 2 && preOrderMode) {
                // Launch pre-order selection screen
                Intent preOrderController = new Intent(OperationMenu.this, PreOrderTransaction.class);
                preOrderController.putExtra("isFromOperationMenu", true);
                startActivity(preOrderController);
            } else { // Launch order taking screen directly
                // Resets the order transaction state
                OrderTransaction.resetOrderState();

                // Set the route sequence, delivery date and the current customer code in the order process
                OrderTransaction.ignoreShort((short)RouteControlDao.getRouteSequence());
                OrderTransaction.setPriceTierText(RouteControlDao.getDefaultDelDate());
                OrderTransaction.ignoreString(CustomerData.getCustomerCode());
                Intent intent;
                // Launch new order screen
                if (RouteSettings.getOrderTakingVersion() != 0)
                    intent = new Intent(OperationMenu.this, OrderTakingV2.class);
                else
                    intent = new Intent(OperationMenu.this, OrderTaking.class);
                // Callers pass 0 for a new order, 1 to continue a held order and 4 for a
                // pre-order.
                intent.putExtra("OrderType", launchOrdertaking);
                intent.putExtra("PreOrder", heldMode);
                startActivity(intent);
            }
        } catch (Exception e) {
            FileLogger.logException("startOrderTakingActivity", e, OperationMenu.class.getSimpleName());
        }
    }

    /**
     * Shows payment options dialog for collections.
     *
     * <p>User choices:</p>
     * <ul>
     *   <li>Allocation: launches CollectionsV2 with allocation parameter = true</li>
     *   <li>Collection: launches CollectionsV2 with allocation parameter = false</li>
     * </ul>
     *
     * <p>This dialog appears when RouteSettings.getCollectionsVersion() == 1.</p>
     */
    public final void showPaymentOptions() {
        new AlertDialog.Builder(OperationMenu.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getString(R.string.Msg_Payments))
            .setMessage(getString(R.string.Msg_CollectionORAllocation))
            .setPositiveButton(getString(R.string.LblText_Collection), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    // The positive button is Collection and passes false; the negative is
                    // Allocation and passes true.
                    Intent intent = new Intent(OperationMenu.this, CollectionsV2.class);
                    intent.putExtra(CollectionsV2.allocationExtra, false);
                    startActivity(intent);
                }
            })
            .setNegativeButton(getString(R.string.Msg_Allocation), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(OperationMenu.this, CollectionsV2.class);
                    intent.putExtra(CollectionsV2.allocationExtra, true);
                    startActivity(intent);
                }
            })
            .show();
    }

    /**
     * Updates the total visit time.
     *
     * <p>Calculation:</p>
     * <ol>
     *   <li>Get start time from AppConstants</li>
     *   <li>Calculate time difference in minutes</li>
     *   <li>If difference < 1 minute: set to 1</li>
     *   <li>Update database with calculated time and reset AppConstants.startTime</li>
     * </ol>
     *
     * <p>Runs only when start time is not 0.</p>
     */
    public final void updateVisitTime() {
        try {
            // 0 means the time was already written or never set, and the stored total visit time
            // is left as is.
            if (AppConstants.startTime != 0) {
                long endTime = System.currentTimeMillis();
                float difference = (float) (endTime - AppConstants.startTime);
                // Calculating the visit time in minutes
                float visittime = difference / 60000;
                // Example: 150000 ms is 2.5 minutes, stored as 2 by the long cast; 30000 ms is
                // 0.5, raised to 1.
                if (visittime < 1) {
                    visittime = 1;
                }
                DbCstOpControl.updateTotalVisitTime(this, (long) visittime, CustomerData.getCustomerId());
                FileLogger.logTrace("OperationMenu - " + "StartTime -> " + AppConstants.startTime + " , CurrentTimeMillis -> " + endTime
                        + ", difference -> " + visittime);
                // Reset the start time to clear the previous customer value
                AppConstants.startTime = 0;
            } else{
                FileLogger.logTrace("OperationMenu - " + "When StartTime = 0 ");
            }
        } catch (Exception e) {
            FileLogger.logException("updateVisitTime", e, OperationMenu.class.getSimpleName());
        }
    }

}
