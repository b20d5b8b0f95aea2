/*
 * Runs the order-entry screen. It loads sellable lines from the local database into the static
 * orderLines list, lets the user set quantities per line through an expandable list, an on-screen
 * keypad or a barcode scan, and saves the result as a new order or an edit of a saved one.
 * loadViewInThread fills orderLines on a worker thread according to orderType, then posts category
 * and filter setup to the UI thread. OrderListAdapter shows a filtered subset held in
 * displayedLines; keypad handlers edit a line there and copy it back into orderLines by item
 * number, with cap quotas tracked in the shared capQuotas list as the user types. Done leads
 * through an optional location-quota download, min-line rules and promotion screens to the order
 * summary, whose OK result triggers saveOrder. The signature and photo steps that follow are
 * chained through onActivityResult request codes before the screen finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.support.v7.widget.Toolbar;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.background.HttpConnections;
import app.data.AppStartup;
import app.data.BeatTargetDao;
import app.data.CustomerData;
import app.data.DbCstOpControl;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.OrderRollback;
import app.data.OrderTransaction;
import app.data.PresoldOrderLine;
import app.data.PromotionCalculator;
import app.data.PromotionQueries;
import app.data.PromotionQuery;
import app.data.RouteControlDao;
import app.data.RouteReports;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesMode;
import app.data.TaxCalculator;
import app.data.VoidTransaction;
import app.zaldalix.OrderConfirmChecker;
import app.core.model.OrderLines;
import app.report.PrintLogRepository;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OrderTaking extends TransactionBase {
    /**
     * Cap quota rows for the route, rebuilt by loadCapQuota. realTimeQty on each row holds the
     * quantity currently typed for its item, and the keypad, copy and copy-all paths sum these per
     * quota id to check the remaining balance. It is static, so it outlives one activity instance.
     */
    public static ArrayList<OrderLines.CapQuota> capQuotas;
    /**
     * Master list of every loaded line for this order. It is static, so initialize clears it
     * before loadOrderData appends. displayedLines is a filtered view whose edits are copied back
     * here by item number through updateMainOrderDetails or updateMainOrderArray. Totals, hold,
     * save and hasOrderTaken all read this list, not displayedLines.
     */
    public static ArrayList<OrderLines.OrderLine> orderLines = new ArrayList<>();
    /**
     * True while a held or saved order is laid over freshly loaded lines. The static
     * updateOrderQuantities reads it to skip UOM pricing and use the item price instead.
     * loadViewInThread sets it before loading, and loadHeldData or loadPreviousData clear it at
     * their end.
     */
    public static boolean isLoadingHeldData = false;
    /**
     * Adapter currently set on listView. onDataChanged replaces it, and keypad navigation reads
     * its group count to bound moves.
     */
    public OrderListAdapter groupAdapter;
    /**
     * Row and keypad state of this screen: the row being edited and its unit, the last expanded
     * row (-1 none), keypad up/down moves, the colour tag and sub category name of the filter
     * shown, and the quota download result the message handler checks.
     */
    public int selectedPosition = 0, selectedUnitIndex = 0, lastExpandedIndex = -1, valueViewId = 0;
    /**
     * isUnitModified is raised when a row is selected or the unit button cycles, and
     * onValueChanged lowers it after writing a unit part. keyPadDownClicked and keyPadUpClicked
     * stop onDataChanged from collapsing the open row during keypad navigation; onKeyPadSelect
     * resets both.
     */
    public boolean isUnitModified = false, keypadEdited = false, keyPadDownClicked = false, keyPadUpClicked = false;
    public String categoryTag = "", selectedSubCategoryName = "", syncResult = "";
    /**
     * Read from the OrderType extra in onCreate; prepareSubMenu offers the void item only when it
     * is 2.
     */
    public int orderType;
    /**
     * Transaction key built into the photo file name by takePicture and saved with the photo path
     * when the camera returns.
     */
    public int photoTransactionKey;
    /**
     * Order table helper created in initialize. It supplies item, previous-order, cap-quota and
     * comment cursors and performs the create, update and cancel writes.
     */
    public OrderTransaction orderDb;
    public ArrayList<OrderLines.OrderLine> displayedLines = new ArrayList<>();
    /**
     * Copied from the application's debugMode in initialize and passed as the first argument of
     * getPreviousOrder.
     */
    public boolean presalesFlag = false;
    /**
     * Set from AppConfig.isMultiDistributor in initialize and passed to orderDb.getOrderItems when
     * lines are loaded.
     */
    public int keyPadOpened = 0;
    /**
     * -1 means a new order; any other value is the key of the saved order being edited, read from
     * the PrevTransactionKey extra. Save, Done, Back, POD and photo all branch on it.
     */
    public int previousTransactionKey = -1;
    /**
     * Document number of the edited order from the DocumentNo extra; voidTransaction deletes print
     * log entries by it.
     */
    public String documentNo = "";
    /**
     * Helper used to delete the edited transaction when an order is voided.
     */
    public VoidTransaction heldOrderDb = null;
    /**
     * Offset added to group positions for the value views' ids. It is set to the line count when
     * an adapter is built, so quantity views (ids 0..n-1) and value views (ids n..2n-1) never
     * share an id.
     */
    public int quotaViewIdBase = 0;
    /**
     * Set by takePicture and rebuilt into a path when request 100 returns, so both places must
     * build the name the same way.
     */
    public String photoFileName = "";
    /**
     * isFullFill and requestStatus come from the FullFillValue and RequestStatus extras. Together
     * they choose the fulfilment branches in saveOrder and voidTransaction, and isFullFill decides
     * whether the fulfilment column is shown.
     */
    public boolean isFullFill = false;
    public int requestStatus = 0;
    /**
     * View ids recorded by getChildView for the open row. onBtnKeyPadUnit finds the unit price,
     * MRP and tax views by them to rescale the shown prices when the unit changes.
     */
    public int unitPriceViewId = 0;
    public int mrpViewId = 0;
    /**
     * Numerator over denominator of the unit on the keypad. It is set only in UOM price mode and
     * is 0.0 otherwise; getChildView multiplies item price, MRP and tax-inclusive price by it.
     * Example: a 24/1 case gives 24.0.
     */
    public double unitRatio = 0.0;
    /**
     * Keypad unit button. initialize picks the dozen-mode or the normal button, and its text is
     * matched against each unit's uomCode to find the selected unit.
     */
    public Button unitButton = null;
    public int taxViewId = 0;
    public BluetoothAdapter ad = null;
    public BI300Service bi300S = null;
    /**
     * Name put in front of every scanner toast. Message 4 from the scanner service replaces it
     * with the device_name value.
     */
    public String dname = "Barcode Scanner";
    /**
     * Receives scanner service messages. what 1 reports connection state in arg1, with 0 and 1
     * both shown as not connected; what 2 carries arg1 bytes of scanned data in obj; what 4
     * carries the device name.
     */
    public final Handler btDeviceHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 0:
                            showToast("NOT CONNECTED");
                            break;
                        case 1:
                            showToast("NOT CONNECTED");
                            break;
                        case 2:
                            showToast("CONNECTING...");
                            break;
                        case 3:
                            showToast("CONNECTED");
                            break;
                        case 4:
                            showToast("ERROR OCCURRED");
                            break;
                    }
                    break;
                case 2:
                    // The open row is collapsed before the scan is applied; a blank scan reopens
                    // it below.
                    collapseExpandedGroup();
                    byte[] data = (byte[]) msg.obj;
                    String scannedKey = new String(data, 0, msg.arg1, StandardCharsets.UTF_8);
                    // Turns the two-character text backslash-n into a real newline.
                    if (scannedKey.contains("\\n")) {
                        scannedKey = scannedKey.replace("\\n", "\n");
                    }
                    // Keeps only the text before the first carriage return, so a buffer holding
                    // A12, a carriage return and a line feed yields A12.
                    if (scannedKey.contains("\r")) {
                        scannedKey = scannedKey.substring(0, scannedKey.indexOf("\r"));
                    }
                    // A blank scan changes no quantity; if a row was open before the scan, it is
                    // reopened with the keypad shown and the footer hidden.
                    if (!scannedKey.trim().equals("")) {
                        filterScannedResult(scannedKey, false);
                    } else {
                        if (lastExpandedIndex != -1) {
                            listView.expandGroup(lastExpandedIndex);
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);
                        }
                    }
                    // Called after every data message, whether or not the scan was used.
                    bi300S.a("OK");
                    break;
                case 4:
                    dname = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    /**
     * Handles results of the location-quota threads started by onDoneClicked, voidTransaction,
     * saveOrder and the post-save dialog. It always dismisses the progress dialog, then uses
     * syncResult to tell a Done-time download (non-empty) from a refresh that left it empty. It
     * goes on to callNextOperation only when syncResult is empty and the message is 0, 1 or maps
     * to an error text.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileLogger.writeTaggedLog("messageHandler :  " + msg.what, this.getClass().getSimpleName(), 5, "TRACE");
            String errorMessage;
            // 31 is the code onDoneClicked sends when the connection check fails. Other codes go
            // through AppUtils.getSyncErrorMessage, and an empty text is treated as no error.
            if (msg.what == 31) {
                errorMessage = getResources().getString(R.string.Msg_Quota_Update_Network_Error);
            } else {
                errorMessage = AppUtils.getSyncErrorMessage(msg.what);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An error is shown, and the flow stops here if a Done-time download owns syncResult.
            // With an empty syncResult the error still falls through to callNextOperation, so a
            // failed post-save refresh does not hold back the signature and photo steps.
            if (!errorMessage.isEmpty()) {
                FileLogger.writeTaggedLog("messageHandler : error " + errorMessage, this.getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(OrderTaking.this, errorMessage, Toast.LENGTH_LONG).show();
                if (!syncResult.isEmpty())
                    return;
            } else if (errorMessage.isEmpty() && msg.what == 1) {
                // what 1 is a successful update. A non-empty syncResult means the Done-time
                // download succeeded: it is cleared, a toast is shown and nothing else runs,
                // because onDoneClicked posts proceedOrderTaking itself. With an empty syncResult
                // the promotion quota is reset and the flow continues.
                if (!syncResult.isEmpty()) {
                    syncResult = "";
                    FileLogger.writeTaggedLog("messageHandler updateLocationPromotionQuota" + getString(R.string.LblText_Location_QuotaUpdated), this.getClass().getSimpleName(), 5, "TRACE");
                    Toast.makeText(OrderTaking.this, getString(R.string.LblText_Location_QuotaUpdated), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    PromotionQueries.resetPromotionQuota(OrderTaking.this);
                    FileLogger.writeTaggedLog("messageHandler resetPromotionQuota", this.getClass().getSimpleName(), 5, "TRACE");
                }
            } else if (!errorMessage.isEmpty() || msg.what != 0 || !syncResult.isEmpty())
                return;
            // Reached after an error with an empty syncResult, after a post-save success (what 1),
            // or for what 0 with an empty syncResult.
            callNextOperation();
        }
    };

    /**
     * Sets the quantity on the line, recomputes every derived amount from it and returns the same
     * object. quantityWrtUom is the alternative quantity when UseAlternativeUOM is "1" and the
     * quantity itself otherwise, and all money values are per quantityWrtUom. Any exception is
     * logged, and the line is returned as far as it got.
     */
    public static OrderLines.OrderLine updateOrderQuantities(Context context, double quantity, OrderLines.OrderLine orderLine) {
        try {
            orderLine.setItemQuantity(quantity);
            if (orderLine.getUseAlternativeUom() != null && orderLine.getUseAlternativeUom().equals("1")) {
                orderLine.setQuantityWrtUom(orderLine.getAlternativeQty());
            } else {
                orderLine.setQuantityWrtUom(quantity);
            }
            // The base-unit quantity is quantity times numerator over denominator, stored as text.
            // Example: 3 cases with 12/1 gives "36.0".
            orderLine.setBaseUnitQty(String.valueOf(quantity * (orderLine.getNumerator() / orderLine.getDenominator()) * 1000.0 / 1000.0));
            double grossValue;
            double quantityWrtUom;
            double unitValue;
            double totalPromotion;
            // Per-UOM pricing applies only to single-UOM quantities outside held-data loading
            if (LocationConfig.getUomPriceMode() == 1 && !orderLine.getDisplayQuantity().contains("/") && !isLoadingHeldData) {
                // In UOM price mode the unit value is uomPrice, which getChildView sets as item
                // price times unitRatio, plus deposit. Example: uomPrice 30.00, deposit 1.00 and
                // quantityWrtUom 2 give a gross of 62.00.
                grossValue = (orderLine.getUomPrice() + orderLine.getItemDeposit()) * orderLine.getQuantityWrtUom();
                quantityWrtUom = orderLine.getQuantityWrtUom();
                unitValue = orderLine.getUomPrice() + orderLine.getItemDeposit();
                totalPromotion = orderLine.getItemTotalPromotion();
            } else {
                grossValue = (orderLine.getItemPrice() + orderLine.getItemDeposit()) * orderLine.getQuantityWrtUom();
                quantityWrtUom = orderLine.getQuantityWrtUom();
                unitValue = orderLine.getItemPrice() + orderLine.getItemDeposit();
                totalPromotion = orderLine.getItemTotalPromotion();
            }
            // Net value takes off the per-unit promotion, adds excise per unit and is not rounded.
            // Example: price 2.50, deposit 0.50, promotion 0.25, excise 0.10 and quantity 4 give
            // gross 12.00 and net 4 × 2.85 = 11.40.
            double netValue = quantityWrtUom * (unitValue - totalPromotion + orderLine.getItemExciseTax());
            orderLine.setValue(AppUtils.roundDecimal(grossValue, AppStartup.getDecimalPlaces()));
            orderLine.setNetValue(netValue);
            // With flag 519 on, tax is applied at header level when getPrinterLines is 1 and per
            // line otherwise. valueInclTax is then the tax-inclusive unit price times
            // quantityWrtUom, rounded to the app's decimal places.
            if (LocationConfig.getFlag519() == 1) {
                if (LocationConfig.getPrinterLines() == 1) {
                    new TaxCalculator(context).applyHeaderTax(orderLine, context);
                } else {
                    TransactionBase.calculateTax(orderLine, context);
                }
                orderLine.setValueInclTax(AppUtils.roundDecimal(orderLine.getUnitPriceInclTax() * orderLine.getQuantityWrtUom(), AppStartup.getDecimalPlaces()));
            }
        } catch (Exception ex) {
            FileLogger.logException("updateOrderQuantities", ex, context.getClass().getSimpleName());
        }
        return orderLine;
    }

    /**
     * Offers to set every shown line that has a suggested order to that quantity. The suggestion
     * is truncated to int, so 0.8 counts as none; if no line qualifies, only an information dialog
     * is shown.
     */
    public final void copyAllSuggestedOrder() {
        try {
            FileLogger.writeTaggedLog("copyAllSo", this.getClass().getSimpleName(), 4, "NAV");
            boolean soAvail = false;
            // tempOrderLines is the same list object as displayedLines at this moment, not a copy.
            // The Yes handler later edits that object even if the adapter has been rebuilt in the
            // meantime.
            final ArrayList<OrderLines.OrderLine> tempOrderLines = displayedLines;
            for (int i = 0; i < tempOrderLines.size(); i++) {
                if ((int) tempOrderLines.get(i).getSuggestedOrder() > 0) {
                    soAvail = true;
                    break;
                }
            }

            AlertDialog.Builder alertDialog;

            if (soAvail) {
                alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_CopySO))

                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {

                                // The Yes button is disabled on click, so the copy runs once per
                                // dialog.
                                FileLogger.writeTaggedLog("Copy Suggested Order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                int lineCount = 0;
                                String capQuotaLabel = "";

                                for (int i = 0; i < tempOrderLines.size(); i++) {
                                    OrderLines.OrderLine oDetails = tempOrderLines.get(i);

                                    int so = (int) oDetails.getSuggestedOrder();
                                    if (so > 0) {
                                        double totalQuotaUsed = 0;
                                        // Same cap-quota test as onValueChanged: this line's quota
                                        // row takes the suggested quantity, other items on the
                                        // same quota id add their realTimeQty, and the sum is
                                        // compared with capQuota minus capQuotaUsed. Example: cap
                                        // 100, used 70, another item holding 20 and a suggestion
                                        // of 15 sum to 35, over the 30 left, so this line is
                                        // skipped.
                                        if (RouteSettings.getCapQuotaMode() != 0 && oDetails.getCapQuota() > 0) {
                                            for (OrderLines.CapQuota quota : capQuotas) {
                                                if (quota.getQuotaId() != null && quota.getQuotaId().equals(oDetails.getCapQuotaId())) {
                                                    if (quota.getItemNumber() == Integer.valueOf(oDetails.getItemNumber())) {
                                                        quota.setRealTimeQty(so);
                                                        totalQuotaUsed = totalQuotaUsed + so;
                                                    } else
                                                        totalQuotaUsed = totalQuotaUsed + quota.getRealTimeQty();
                                                }
                                            }
                                        }
                                        // A rejected line gets its quota row reset to 0 and its
                                        // item code added to the toast text. Each code ends with a
                                        // newline, and later codes are joined with a comma. With
                                        // cap quota mode 0 the total stays 0, so this test only
                                        // fails on a negative balance.
                                        if (oDetails.getCapQuota() > 0 && totalQuotaUsed > (oDetails.getCapQuota() - oDetails.getCapQuotaUsed())) {
                                            for (OrderLines.CapQuota quota : capQuotas) {
                                                if (quota.getQuotaId() != null && quota.getQuotaId().equals(oDetails.getCapQuotaId()) && (quota.getItemNumber() == Integer.valueOf(oDetails.getItemNumber()))) {
                                                    quota.setRealTimeQty(0);
                                                }
                                            }

                                            if (capQuotaLabel.length() == 0) {
                                                capQuotaLabel = oDetails.getItemCode() + "\n";
                                            } else {
                                                capQuotaLabel = capQuotaLabel + ", " + oDetails.getItemCode() + "\n";
                                            }
                                        } else {
                                            // Accepted lines are counted and resetDisplayQty runs.
                                            // A multi-unit display (the "/" form) is converted by
                                            // applyUomConversion, and the resulting item quantity
                                            // replaces so; a single-unit display becomes the
                                            // number itself.
                                            lineCount++;
                                            resetDisplayQty(oDetails);

                                            if (oDetails.getDisplayQuantity().contains("/")) {
                                                applyUomConversion(oDetails, so, OrderTaking.this);
                                                so = (int) oDetails.getItemQuantity();
                                                setKeypadText("0");
                                            } else {
                                                String orderQtyTxt = String.valueOf(so);
                                                oDetails.setDisplayQuantity(orderQtyTxt);
                                                oDetails.setConvertedQuantity(orderQtyTxt);
                                            }

                                            // Prices the line at the final quantity. oDetails is
                                            // the object already in the list, so set(i, ...)
                                            // writes back the same reference.
                                            updateOrderQuantities(OrderTaking.this, so, oDetails);

                                            tempOrderLines.set(i, oDetails);
                                        }

                                    }
                                }

                                if (capQuotaLabel.length() > 0) {
                                    Toast.makeText(OrderTaking.this, getString(R.string.LblText_CopyAllSO_Cap_Quota_Exceeded) + " " + capQuotaLabel, Toast.LENGTH_LONG).show();
                                }

                                // Rebuilding the adapter also collapses any open row.
                                // updateMainOrderArray then copies each changed line into
                                // orderLines by item number.
                                displayedLines = tempOrderLines;

                                onDataChanged(displayedLines);

                                updateMainOrderArray(tempOrderLines);

                                // When anything was copied, the filter switches to the last entry
                                // in categories and the list is refiltered with the new
                                // quantities.
                                if (lineCount > 0) {
                                    DbCategoryBase normsRow = getNormsDetails(categories.size() - 1);
                                    normsLevel = normsRow.getId();
                                    normsType = normsRow.getCode();
                                    normsTitle = normsRow.getName();
                                    categoryTag = normsRow.getTag();

                                    filterTitle.setText(normsTitle);
                                    onFilterChanged();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), null);
            } else {
                alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_SONotFound))
                        .setNeutralButton(getString(R.string.Msg_Ok), null);
            }
            alertDialog.show();
        } catch (Exception e) {
            FileLogger.logException("copyAllSo", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Creates the scanner service once, bound to btDeviceHandler, for the device at the configured
     * scanner address passed through AppUtils.insertColons. Called from onStart when Bluetooth is
     * already on, or from onActivityResult after request 8 succeeds.
     */
    public final void enableBI300Service() {
        try {
            FileLogger.writeTaggedLog("EnableBI300Service: " + AppConfig.scannerMacAddress, this.getClass().getSimpleName(), 4, "NAV");
            if (this.bi300S == null) {
                this.bi300S = new BI300Service(this, btDeviceHandler);
                String MacId = AppUtils.insertColons(AppConfig.scannerMacAddress);
                BluetoothDevice device = this.ad.getRemoteDevice(MacId);
                this.bi300S.a(device);
            }
        } catch (Exception e) {
            FileLogger.logException("enableBI300Service", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Wires views, database helpers and list listeners. onCreate calls it before loadViewInThread,
     * which needs orderDb, listView and the cleared orderLines. It also reads the fulfilment
     * extras and picks the unit button layout for dozen mode.
     */
    public final void initialize() {
        try {
            // onActivityResult matches these fields: code 6 is answered with FilterHierarchy data
            // and code 7 with a SCAN_RESULT.
            this.requestCode = 6;
            scanRequestCode = 7;
            searchActive = false;

            // orderLines is static, so rows from an earlier screen would remain without this
            // clear; loadOrderData only appends.
            if (orderLines != null) {
                FileLogger.writeTaggedLog("marrListOrderDetails:Count " + orderLines.size(), this.getClass().getSimpleName(), 4, "NAV");
                orderLines.clear();
            }

            // achievementStore supplies norms, colour codes, assortments and min-line rules to the
            // category and min-line code below.
            achievementStore = new NormRepository(this);
            XnappPreSalesMain vansales = (XnappPreSalesMain) getApplicationContext();
            // selectedRow -1 on the application marks no saved order as selected; the edit path
            // later sets it to the transaction key.
            vansales.selectedRow = -1;
            presalesFlag = vansales.debugMode;
            keyPadOpened = AppConfig.isMultiDistributor;

            listView = (ExpandableListView) findViewById(R.id.expandableList);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);

            primaryFilterText = (TextView) findViewById(R.id.tvSpnCategory1);
            secondaryFilterText = (TextView) findViewById(R.id.tvSpnCategory2);
            filterTitle = (TextView) findViewById(R.id.tvSpnCategoryRB);

            heldOrderDb = new VoidTransaction(this);
            orderDb = new OrderTransaction(this);
            promotionQuery = new PromotionQuery(this);

            // A tap toggles a row and its keypad. A tap on the open row closes it unless
            // scannedHit is set, and scannedHit is cleared afterwards. Returning true stops the
            // list's own expand handling, so rows expand only through the calls here.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    try {
                        if (!scannedHit && expandedGroupIndex == groupPosition) {
                            listView.collapseGroup(groupPosition);
                            expandedGroupIndex = -1;
                            keypadLayout.setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                            return true;
                        }
                        onBtnKeyPadDozen_reset();
                        // Keypad visibility is read before onKeyPadSelect, which shows or hides
                        // the keypad for the new row, so the toggle below sees the state from
                        // before the tap.
                        int keyPadViewStatus = keypadLayout.getVisibility();

                        selectedUnitIndex = 0;
                        onKeyPadSelect(groupPosition);
                        if (expandedGroupIndex != groupPosition) {
                            listView.expandGroup(groupPosition);
                            expandedGroupIndex = groupPosition;
                        } else {
                            if (keyPadViewStatus == View.GONE) {
                                listView.expandGroup(groupPosition);
                                expandedGroupIndex = groupPosition;
                            } else {
                                expandedGroupIndex = -1;
                                keypadLayout.setVisibility(View.GONE);
                                footerToolbar.setVisibility(View.VISIBLE);
                            }
                        }
                        scannedHit = false;
                    } catch (Exception ex) {
                        FileLogger.logException("initialize - setOnGroupClickListener", ex, getClass().getSimpleName());
                    }
                    return true;
                }
            });

            // A long press on a row opens promotion details for the first presold line with the
            // same item code, if the line is promoted. A long press on the open child opens sales
            // details, but only in stock take mode 1. A group press is always consumed; other
            // presses return false.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
                    try {
                        int type = ExpandableListView.getPackedPositionType(id);
                        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                            int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                            OrderLines.OrderLine oDetails = displayedLines.get(groupPosition);
                            if (oDetails.getIsPromoEnabled().equals("1")) {
                                for (int i = 0; i < TransactionBase.presoldLines.size(); i++) {
                                    PresoldOrderLine presoldLine = TransactionBase.presoldLines.get(i);
                                    if (oDetails.getItemCode().equals(presoldLine.getItemCode())) {
                                        Intent openPromotions = new Intent(OrderTaking.this, PromotionDetailsMainV1.class);
                                        openPromotions.putExtra("PromoItemNumber", oDetails.getItemCode());
                                        openPromotions.putExtra("PromoTypeCode", presoldLine.getPromotionTypeCode());
                                        openPromotions.putExtra("PromoQualification", presoldLine.getQualification());
                                        openPromotions.putExtra("CallingClass", "OrderTaking");
                                        openPromotions.putExtra("CustomerID", CustomerData.getCustomerId());
                                        openPromotions.putExtra("AllowCapQuota", presoldLine.getAllowCapQuota());
                                        startActivity(openPromotions);
                                        break;
                                    }
                                }
                            }
                            return true;
                        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            if (LocationConfig.getStockTakeMode() == 1) {
                                int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                                Intent openSalesData = new Intent(OrderTaking.this, SalesDetails.class);
                                openSalesData.putExtra("ItemNumber", displayedLines.get(groupPosition).getItemNumber());
                                openSalesData.putExtra("HierarchyCode", displayedLines.get(groupPosition).getHierarchyCode());
                                startActivity(openSalesData);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        FileLogger.logException("initialize - onItemLongClick", ex, getClass().getSimpleName());
                    }
                    return false;
                }
            });
            // Each expand recomputes tax for the row and labels the copy button Clear when the row
            // already has a quantity and Copy otherwise; onBtnKeyPadCopy reads that label to
            // choose its action.
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    OrderLines.OrderLine oDetails;
                    Button myButton;
                    try {
                        lastExpandedIndex = groupPosition;
                        oDetails = displayedLines.get(groupPosition);

                        if (LocationConfig.getFlag519() == 1) {
                            if (LocationConfig.getPrinterLines() == 1)
                                new TaxCalculator(OrderTaking.this).applyHeaderTax(oDetails, OrderTaking.this);
                            else
                                calculateTax(oDetails, OrderTaking.this);
                        }
                        myButton = (Button) findViewById(R.id.btnKeyPadCopy);
                        myButton.setText(oDetails.getItemQuantity() > 0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));
                    } catch (Exception ex) {
                        FileLogger.logException("onGroupExpand", ex, getClass().getSimpleName());
                    }
                }
            });

            // On collapse, both texts are replaced by the UomConverter form of the item quantity,
            // so the closed row shows the formatted quantity.
            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    OrderLines.OrderLine oDetails = displayedLines.get(groupPosition);
                    String uomQuantity = UomConverter.setAutoSOWithFlag(OrderTaking.this, oDetails.getItemCode(), oDetails.getItemQuantity(), true);
                    oDetails.setDisplayQuantity(uomQuantity);
                    oDetails.setConvertedQuantity(uomQuantity);
                }
            });
            isFullFill = getIntent().getBooleanExtra("FullFillValue", false);
            requestStatus = getIntent().getIntExtra("RequestStatus", 0);
            // Outside fulfilment, the fulfilment header and available quantity columns are hidden
            // and the title row's weight sum is set to 6, the same value getGroupView gives its
            // rows.
            if (!isFullFill) {
                findViewById(R.id.imageViewFullFillHeader).setVisibility(View.GONE);
                findViewById(R.id.tvAvlQty).setVisibility(View.GONE);
                final LinearLayout linTitle = (LinearLayout) findViewById(R.id.linTitle);
                linTitle.setWeightSum(6.0f);
            }

            dozenButton = (Button) findViewById(R.id.btnKeyPadDozen);
            // In dozen mode the dozen-layout unit button and the dozen toggle are shown, with the
            // toggle starting at the configured default. Otherwise dozenDisabled is set, so group
            // rows show the typed text.
            if (LocationConfig.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || LocationConfig.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                unitButton = (Button) findViewById(R.id.btnKeyPadUnitDzn);
                findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                unitButton.setVisibility(View.VISIBLE);
                dozenButton.setVisibility(View.VISIBLE);
                dozenButton.setText(LocationConfig.getDefaultDozenMode() == 0 ? getResources().getString(R.string.LblText_Unit) : getResources().getString(R.string.LblText_Dozen));
            } else {
                TransactionBase.dozenDisabled = true;
                unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
            }
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Builds fresh lines with loadOrderData, then lays the held order rows of the default mode
     * over them by item number. Each match takes the held quantity and display text, is repriced
     * once and is marked as price-loaded. Held rows with no matching line are ignored.
     */
    public final void loadHeldData() {
        try {
            loadOrderData();
            Cursor curHeldOrder = HeldOrderDao.getHeldOrder(this, FlagHolder.defaultMode);

            if (curHeldOrder != null) {
                for (boolean b = curHeldOrder.moveToFirst(); b; b = curHeldOrder.moveToNext()) {
                    for (int i = 0; i < orderLines.size(); i++) {
                        OrderLines.OrderLine oDetails = orderLines.get(i);
                        String itemNumber = curHeldOrder.getString(curHeldOrder.getColumnIndex("ItemNumber"));
                        if (oDetails.getItemNumber().equals(itemNumber)) {
                            double qty = AppUtils.parseDoubleSafe(curHeldOrder.getString(curHeldOrder.getColumnIndex("ItemQuantity")));
                            oDetails.setDisplayQuantity(curHeldOrder.getString(curHeldOrder.getColumnIndex("DisplayItemQuantity")));
                            oDetails.setConvertedQuantity(curHeldOrder.getString(curHeldOrder.getColumnIndex("DisplayItemQuantity")));
                            oDetails.setTransactionType(curHeldOrder.getString(curHeldOrder.getColumnIndex("TransactionType")));
                            // Repricing here and setting priceLoaded keeps onKeyPadSelect from
                            // repricing the line again.
                            oDetails.setItemPrice(PromotionCalculator.calculatePrice(this, oDetails.getItemNumber(), oDetails.getItemPrice()));
                            oDetails.setPriceLoaded(true);

                            // isLoadingHeldData is still true here, so the item price rather than
                            // the UOM price is used.
                            updateOrderQuantities(this, qty, oDetails);

                            orderLines.set(i, oDetails);
                            break;
                        }
                    }
                }

                curHeldOrder.close();
            }
            isLoadingHeldData = false;
        } catch (Exception ex) {
            FileLogger.logException("loadHeldData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * True when any line in orderLines, shown or not, has a quantity above zero; an empty list
     * gives false.
     */
    public final boolean hasOrderTaken() {
        boolean orderStatus = false;
        try {
            for (int i = 0; i < orderLines.size(); i++) {
                OrderLines.OrderLine oDetails = orderLines.get(i);
                if (oDetails.getItemQuantity() > 0)
                    orderStatus = true;
            }
        } catch (Exception ex) {
            FileLogger.logException("checkOrderTaken", ex, this.getClass().getSimpleName());
        }
        return orderStatus;
    }

    /**
     * Appends one line per base-unit item row to orderLines. setPromotionData runs first because
     * the promo flag below is set from presoldLines. Rows come from getOrderItems(keyPadOpened);
     * quantities, prices and tax ids are copied from the row, while both display texts start at
     * "0".
     */
    public final void loadOrderData() {
        try {
            Cursor curOrder;
            setPromotionData();
            OrderLines oDetailsList;
            OrderLines.OrderLine oDetails;
            String columnName = "ItemDescriptionA";
            String columnName2 = "ItemDescription";
            // With no language set, or English, the main description is ItemDescription; otherwise
            // it is ItemDescriptionA, and the other column becomes the alternative.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnName = "ItemDescription";
                columnName2 = "ItemDescriptionA";
            }
            curOrder = orderDb.getOrderItems(keyPadOpened);
            if (curOrder != null) {
                for (boolean b = curOrder.moveToFirst(); b; b = curOrder.moveToNext()) {
                    if (curOrder.getInt(curOrder.getColumnIndex("IsBUOM")) == 1) {
                        oDetailsList = new OrderLines();
                        oDetails = oDetailsList.new OrderLine();
                        oDetails.setTransactionType(curOrder.getString(curOrder.getColumnIndex("TransactionType")));
                        oDetails.setItemNumber(curOrder.getString(curOrder.getColumnIndex("ItemNumber")));
                        oDetails.setItemCode(curOrder.getString(curOrder.getColumnIndex("ItemCode")));
                        oDetails.setEanNumber(curOrder.getString(curOrder.getColumnIndex("EANNumber")));
                        oDetails.setItemDescription(curOrder.getString(curOrder.getColumnIndex(columnName)));
                        oDetails.setItemDescriptionAlt(curOrder.getString(curOrder.getColumnIndex(columnName2)));
                        // Category and hierarchy columns are read in their own try, so an
                        // exception here leaves them unset but keeps the row.
                        try {
                            oDetails.setCategoryCode1(curOrder.getString(curOrder.getColumnIndex("CategoryCode" + LocationConfig.getCategoryLevel1())));
                            oDetails.setCategoryCode2(curOrder.getString(curOrder.getColumnIndex("CategoryCode" + LocationConfig.getCategoryLevel2())));
                            oDetails.setHierarchyCode(curOrder.getString(curOrder.getColumnIndex("HierarchyCode")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        oDetails.setIsBuom(curOrder.getString(curOrder.getColumnIndex("IsBUOM")));
                        oDetails.setUnitsOfMeasure(curOrder.getString(curOrder.getColumnIndex("UnitsOfMeasure")));
                        oDetails.setNumerator(curOrder.getDouble(curOrder.getColumnIndex("Numerator")));
                        oDetails.setDenominator(curOrder.getDouble(curOrder.getColumnIndex("Denominator")));
                        oDetails.setTaxId(curOrder.getInt(curOrder.getColumnIndex("TaxID")));
                        oDetails.setUnitCost(curOrder.getDouble(curOrder.getColumnIndex("UnitCost")));
                        oDetails.setItemQuantity(curOrder.getDouble(curOrder.getColumnIndex("ItemQuantity")));
                        oDetails.setSuggestedOrder(curOrder.getDouble(curOrder.getColumnIndex("SuggestedOrder")));
                        oDetails.setAlternativeQty(curOrder.getDouble(curOrder.getColumnIndex("AlternativeQty")));
                        oDetails.setItemPrice(curOrder.getDouble(curOrder.getColumnIndex("ItemPrice")));
                        oDetails.setItemDeposit(curOrder.getDouble(curOrder.getColumnIndex("ItemDeposit")));
                        oDetails.setUseAlternativeUom(curOrder.getString(curOrder.getColumnIndex("UseAlternativeUOM")));
                        oDetails.setChangeLimit(curOrder.getDouble(curOrder.getColumnIndex("ChangeLimit")));
                        oDetails.setOriginalPrice(curOrder.getDouble(curOrder.getColumnIndex("OriginalPrice")));
                        oDetails.setItemWeight(curOrder.getString(curOrder.getColumnIndex("ItemWeight")));
                        oDetails.setItemExciseTax(curOrder.getDouble(curOrder.getColumnIndex("ItemExciseTax")));
                        oDetails.setItemTotalPromotion(curOrder.getDouble(curOrder.getColumnIndex("ItemTotalPromotion")));
                        oDetails.setPriceChangeIndicator(curOrder.getInt(curOrder.getColumnIndex("PriceChgIndicator")));
                        oDetails.setIsFreeGood(curOrder.getInt(curOrder.getColumnIndex("IsFreeGood")));
                        oDetails.setQuantityWrtUom(curOrder.getDouble(curOrder.getColumnIndex("ldtcQtywrtUOM")));
                        oDetails.setBaseUnitQty(curOrder.getString(curOrder.getColumnIndex("BaseUnitQty")));
                        oDetails.setIsChanged(curOrder.getString(curOrder.getColumnIndex("IsChanged")));
                        oDetails.setIsPromoEnabled(curOrder.getString(curOrder.getColumnIndex("IsPromoEnabled")));
                        oDetails.setSequenceNumber(curOrder.getString(curOrder.getColumnIndex("SequenceNumber")));
                        oDetails.setVolume(curOrder.getDouble(curOrder.getColumnIndex("Volume")));
                        oDetails.setShortDescription(curOrder.getString(curOrder.getColumnIndex("ShortDescription")));
                        oDetails.setTaxId1(curOrder.getInt(curOrder.getColumnIndex("TaxID1")));
                        oDetails.setMrp(curOrder.getDouble(curOrder.getColumnIndex("MRP")));
                        if (oDetails.getItemQuantity() > 0)
                            oDetails.setOrdered(true);
                        else
                            oDetails.setOrdered(false);

                        for (int i = 0; i < TransactionBase.presoldLines.size(); i++) {
                            PresoldOrderLine item = TransactionBase.presoldLines.get(i);
                            // A presold line with the same item code enables the promo flag unless
                            // its type code is 5 or 6. Those types count only while
                            // PromotionCalculator reports quota for the promotion code. && binds
                            // before ||, so the quota test is the alternative to the whole type
                            // test.
                            if (oDetails.getItemCode().equals(item.getItemCode())
                                    && (item.getPromoTypeCode() != 5 && item.getPromoTypeCode() != 6 || PromotionCalculator.isQuotaAvailable(this, item.getPromotionCode()))) {
                                oDetails.setIsPromoEnabled("1");
                                break;
                            }
                        }
                        if (oDetails.getItemDescriptionAlt() == null)
                            oDetails.setItemDescriptionAlt("");
                        // An empty main description falls back to the alternative, which was just
                        // made non-null.
                        if (oDetails.getItemDescription() == null || oDetails.getItemDescription().length() == 0)
                            oDetails.setItemDescription(oDetails.getItemDescriptionAlt());
                        // Display texts start at "0" even when ItemQuantity is above zero; the
                        // held and previous loads overwrite them afterwards.
                        oDetails.setDisplayQuantity("0");
                        oDetails.setConvertedQuantity("0");
                        oDetails.setColorCode("0,0,0");
                        oDetails.setPriceLoaded(false);
                        oDetails.setSuggestedOrderText("0");

                        if (AppConfig.stockTakeMode == 1)
                            oDetails.setClosingStockQty(PromotionCalculator.getClosingStock(this, oDetails.getItemNumber()));
                        else
                            oDetails.setClosingStockQty(0);
                        oDetails.setFreeQuantity(0);

                        // Cap quota fields are copied only when quotas are on, because
                        // loadCapQuota fills capQuotas only in that case.
                        if (RouteSettings.getCapQuotaMode() != 0) {
                            loadItemCapQuota(oDetails);
                        }

                        // Priced-items mode 0 keeps every line, mode 1 keeps only lines with a
                        // price above zero, and any other value keeps none.
                        if (LocationConfig.getPricedItemsMode() == 0) {
                            orderLines.add(oDetails);
                        } else if (LocationConfig.getPricedItemsMode() == 1 && oDetails.getItemPrice() > 0) {
                            orderLines.add(oDetails);
                        }
                    }
                }

                curOrder.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadOrderData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Replaces categories with the ORDER norms and colour codes from achievementStore, then
     * completes the list with built-in filters. With no stored norms it builds a fixed set: ids 2
     * ALL, 3 PromoProducts and 4 SpecialItems, 5 stock take (stock take mode only), 1 order taken,
     * and 6 assortment (only when assortments exist). With stored norms, only the stock take,
     * order taken and assortment entries are appended.
     */
    public void loadNormsCategory() {
        try {
            if (categories != null) {
                categories.clear();
            }

            categories = achievementStore.getNorms("ORDER");
            colorCodes = achievementStore.getColorCodes();

            achievementStore.close();

            DbCategoryBase objNorms;
            DbCategoryBase categoryClass;
            if (categories == null || categories.size() == 0) {
                objNorms = new DbCategoryBase();
                objNorms.setId(2);
                objNorms.setCode("ALL");
                objNorms.setName(getString(R.string.Msg_All));
                categories.add(objNorms);

                objNorms = new DbCategoryBase();
                objNorms.setId(3);
                objNorms.setCode("PromoProducts");
                objNorms.setName(getString(R.string.LblText_PromoProducts));
                categories.add(objNorms);

                objNorms = new DbCategoryBase();
                objNorms.setId(4);
                objNorms.setCode("SpecialItems");
                objNorms.setName(getString(R.string.LblText_SpecialItems));
                categories.add(objNorms);

                if (AppConfig.stockTakeMode == 1 || LocationConfig.getStockTakeMode() == 1) {
                    objNorms = new DbCategoryBase();
                    objNorms.setId(5);
                    objNorms.setCode("StkTakeOrder");
                    objNorms.setName(getString(R.string.LblText_StockTakenShort));
                    categories.add(objNorms);
                }
                objNorms = new DbCategoryBase();
                objNorms.setId(1);
                objNorms.setCode(getString(R.string.LblText_OrderTaken));
                objNorms.setName(getString(R.string.LblText_OrderTaken));
                categories.add(objNorms);

                ArrayList<DbCategoryBase> cats = achievementStore.getAssortments();
                if (cats != null && cats.size() > 0) {
                    categoryClass = new DbCategoryBase();
                    categoryClass.setId(6);
                    categoryClass.setCode("ASSORTMENT");
                    categoryClass.setName(getString(R.string.Text_Assortment));
                    categoryClass.setChildren(cats);
                    categories.add(categoryClass);
                }
            } else {
                if (AppConfig.stockTakeMode == 1 || LocationConfig.getStockTakeMode() == 1) {
                    objNorms = new DbCategoryBase();
                    // getMaxId(categories) + 1 is evaluated again after each append, so each
                    // entry's id is computed against a list that already holds the entry before
                    // it.
                    objNorms.setId(getMaxId(categories) + 1);
                    objNorms.setCode("StkTakeOrder");
                    objNorms.setName(getString(R.string.LblText_StockTakenShort));
                    categories.add(objNorms);
                }
                objNorms = new DbCategoryBase();
                objNorms.setId(getMaxId(categories) + 1);
                objNorms.setCode(getString(R.string.LblText_OrderTaken));
                objNorms.setName(getString(R.string.LblText_OrderTaken));
                categories.add(objNorms);

                ArrayList<DbCategoryBase> cats = achievementStore.getAssortments();
                if (cats != null && cats.size() > 0) {
                    categoryClass = new DbCategoryBase();
                    categoryClass.setId(getMaxId(categories) + 1);
                    categoryClass.setCode("ASSORTMENT");
                    categoryClass.setName(getString(R.string.Text_Assortment));
                    categoryClass.setChildren(cats);

                    categories.add(categoryClass);
                }
            }
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (DbCategoryBase norms : categories) {
                mAdapter.add(norms.getCode());
            }
            setAdvanceSpinnerDefault();
        } catch (Exception ex) {
            FileLogger.logException("loadNormsCategory", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Fills cachedItems for a category chosen on the summary screen (result 2 or 3 of request 1).
     * An assortment is queried with the third argument false, other categories with it true.
     * Summary mode 0 keeps lines with no quantity; any other mode works per hierarchy group.
     */
    public final void setOrderSummaryCategory(int categoryID, String categoryCode) {
        try {
            cachedItems.clear();

            String exceedSelectedItems = "";
            ArrayList<OrderLines.OrderLine> tempItems;

            if (categoryCode.equalsIgnoreCase("ASSORTMENT"))
                tempItems = getNormsDataList(this, categoryID, false, orderLines, true);
            else
                tempItems = getNormsDataList(this, categoryID, true, orderLines, true);

            if (LocationConfig.getOrderSummaryMode() == 0) {
                for (OrderLines.OrderLine row : tempItems) {
                    if (row.getItemQuantity() == 0)
                        cachedItems.add(row);
                }
            } else {
                // First pass marks hierarchy groups whose ordered quantity already covers the suggested order
                for (OrderLines.OrderLine row : tempItems) {
                    double capQty = 0;
                    for (OrderLines.OrderLine item : orderLines) {
                        if (row.getHierarchyCode() != null && item.getHierarchyCode() != null && row.getHierarchyCode().equals(item.getHierarchyCode()))
                            capQty = capQty + item.getItemQuantity();
                    }

                    // A group is marked as soon as any of its rows has a group total at or above
                    // that row's suggested order. Example: H1 lines ordered 4 and 3 with a
                    // suggestion of 6 give 7 ≥ 6, so H1 is marked. The list grows as ",H1,H2", and
                    // the extra comma added before contains makes ",H1," match whole codes only.
                    if (row.getHierarchyCode() != null && !(exceedSelectedItems + ",").contains("," + row.getHierarchyCode() + ",") && capQty >= row.getSuggestedOrder()) {
                        exceedSelectedItems = exceedSelectedItems + "," + row.getHierarchyCode();
                    }
                }
                // The second pass keeps unmarked rows whose group total is still below their
                // suggested order; rows with no hierarchy code are never kept in this mode.
                for (OrderLines.OrderLine row : tempItems) {
                    double capQty = 0;
                    for (OrderLines.OrderLine item : orderLines) {
                        if (row.getHierarchyCode() != null && item.getHierarchyCode() != null && row.getHierarchyCode().equals(item.getHierarchyCode()))
                            capQty = capQty + item.getItemQuantity();
                    }

                    if (row.getHierarchyCode() != null && !(exceedSelectedItems + ",").contains("," + row.getHierarchyCode() + ",") && (capQty == 0 || capQty < row.getSuggestedOrder())) {
                        cachedItems.add(row);
                    }
                }
            }
            // onFilterChanged filters cachedItems only while showingCachedItems is set; the
            // summary-result branch sets it before calling here.
            onFilterChanged();
        } catch (Exception e) {
            try {
                FileLogger.logException("setOrderSummaryCategoryData", e, this.getClass().getSimpleName());
            } catch (Exception e2) {
                FileLogger.logException("setOrderSummaryCategoryData", e2, OrderTaking.class.getSimpleName());
            }
        }
    }

    /**
     * Rebuilds the lines for editing saved transaction tnxID. Cap-quota usage is adjusted first so
     * that loadItemCapQuota, run inside loadOrderData, copies the edited values. Each previous row
     * is then matched by item number and gives its quantity, display text and fulfilment state,
     * and rows of transaction type 5 also add a separate other-item line. Comments are loaded
     * last.
     */
    public final void loadPreviousData(int tnxID, boolean isFullFillIndicator, boolean isFreeGoodTransaction) {
        try {
            if (RouteSettings.getCapQuotaMode() != 0) {
                loadPreviousCapQuotaData(tnxID);
            }
            loadOrderData();
            String columnName = "ItemDescriptionA";
            String columnName2 = "ItemDescription";
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnName = "ItemDescription";
                columnName2 = "ItemDescriptionA";
            }

            Cursor curPreviousOrder = orderDb.getPreviousOrder(presalesFlag, isFullFillIndicator, isFreeGoodTransaction, tnxID);
            // A null cursor leaves only the fresh lines from loadOrderData and skips the comment
            // load.
            if (curPreviousOrder == null) {
                return;
            }

            for (boolean b = curPreviousOrder.moveToFirst(); b; b = curPreviousOrder.moveToNext()) {
                String itemnumber = curPreviousOrder.getString(curPreviousOrder.getColumnIndex("ItemNumber"));
                AppUtils.parseIntSafe(curPreviousOrder.getString(curPreviousOrder.getColumnIndex("TransactionKey")));
                double qty = curPreviousOrder.getDouble(curPreviousOrder.getColumnIndex("ItemQuantity"));
                String displayItemQty = curPreviousOrder.getString(curPreviousOrder.getColumnIndex("DisplayItemQuantity"));
                int fulfillQty;
                String referenceDocumentNo;
                // Fulfilment edits read the fulfilled quantity and the internal document number
                // used for the per-item fulfilled check; otherwise these are an empty reference
                // and 0.
                if (isFullFillIndicator) {
                    fulfillQty = AppUtils.parseIntSafe(curPreviousOrder.getString(curPreviousOrder.getColumnIndex("FulfillQuantity")));
                    referenceDocumentNo = curPreviousOrder.getString(curPreviousOrder.getColumnIndex("InternalDocumentNo"));
                } else {
                    referenceDocumentNo = "";
                    fulfillQty = 0;
                }
                OrderLines oDetailsList;
                OrderLines.OrderLine oDetails;
                for (int i = 0; i < orderLines.size(); i++) {
                    oDetails = orderLines.get(i);
                    if (oDetails.getItemNumber().equals(itemnumber)) {
                        oDetails.setItemPrice(PromotionCalculator.calculatePrice(this, oDetails.getItemNumber(), oDetails.getItemPrice()));
                        oDetails.setPriceLoaded(true);
                        // Priced at the previous quantity while isLoadingHeldData is true; the
                        // stored display text then replaces whatever updateOrderQuantities left.
                        updateOrderQuantities(this, qty, oDetails);

                        oDetails.setDisplayQuantity(displayItemQty);
                        oDetails.setConvertedQuantity(displayItemQty);
                        oDetails.setFulfillQuantity(fulfillQty);
                        // Non-fulfilment rows pass an empty, non-null reference, so any line with
                        // a quantity is marked ordered. fullFilled needs both the fulfilment flag
                        // and OrderConfirmChecker's agreement for this item.
                        if (oDetails.getItemQuantity() > 0 && referenceDocumentNo != null) {
                            oDetails.setOrdered(true);
                            OrderConfirmChecker checkFullFillingStatus = new OrderConfirmChecker(this);
                            if (isFullFillIndicator && checkFullFillingStatus.isFullFilled(referenceDocumentNo, oDetails.getItemNumber())) {
                                oDetails.setFullFilled(true);
                            } else {
                                oDetails.setFullFilled(false);
                            }
                        } else {
                            oDetails.setFullFilled(false);
                            oDetails.setOrdered(false);
                        }
                        oDetails.setFulfillDisplay(UomConverter.setAutoSOWithFlag(this, oDetails.getItemCode(), (double) oDetails.getFulfillQuantity(), true));
                        orderLines.set(i, oDetails);

                        break;
                    }
                }

                try {
                    // A type-5 row adds an extra line for the item from getOtherItems. It is
                    // appended after the loaded lines with the same quantity, unit cost 0, promo
                    // off and display text from UomConverter. The test runs for every previous
                    // row, matched or not.
                    if (AppUtils.parseIntSafe(curPreviousOrder.getString(curPreviousOrder.getColumnIndex("TransactionType"))) == 5) {

                        Cursor cursor = PromotionCalculator.getOtherItems(this, itemnumber, tnxID);

                        if (cursor != null && cursor.moveToFirst()) {

                            oDetailsList = new OrderLines();
                            oDetails = oDetailsList.new OrderLine();
                            oDetails.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                            oDetails.setItemDescription(cursor.getString(cursor.getColumnIndex(columnName)));
                            oDetails.setItemDescriptionAlt(cursor.getString(cursor.getColumnIndex(columnName2)));
                            oDetails.setIsFreeGood(0);
                            oDetails.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                            oDetails.setHierarchyCode("");
                            oDetails.setTransactionType(String.valueOf(5));
                            oDetails.setItemTypeCode(cursor.getInt(cursor.getColumnIndex("ItemTypeCode")));
                            oDetails.setIsPromoEnabled("0");
                            oDetails.setUnitCost(0);
                            oDetails.setPriceChangeIndicator(0);
                            oDetails.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                            oDetails.setPromotionQty(0);
                            try {
                                oDetails.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
                                oDetails.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (oDetails.getItemDescriptionAlt() == null)
                                oDetails.setItemDescriptionAlt("");
                            if (oDetails.getItemDescription() == null || oDetails.getItemDescription().length() == 0)
                                oDetails.setItemDescription(oDetails.getItemDescriptionAlt());
                            oDetails.setItemQuantity(qty);
                            oDetails.setOtherItem(true);

                            String convertedQty = UomConverter.setAutoSOWithFlag(this, oDetails.getItemCode(), oDetails.getItemQuantity(), true);
                            oDetails.setDisplayQuantity(convertedQty);
                            oDetails.setConvertedQuantity(convertedQty);
                            orderLines.add(oDetails);
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                } catch (Exception ex) {
                    FileLogger.logException("loadPreviousData-otheritems", ex, this.getClass().getSimpleName());
                }
            }

            curPreviousOrder.close();

            loadOrderComments(tnxID);

            isLoadingHeldData = false;
        } catch (Exception ex) {
            FileLogger.logException("loadPreviousData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Menu ids 1 to 6 are the ids handleCustomMenuItem switches on. Void (6) is added only when
     * editing a saved order (type 2) with void mode 1 or 2.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_Filter);
            menu.add(1, 2, 1, R.string.TitleText_Copy_SO);
            menu.add(1, 3, 2, R.string.TitleText_Past_Sales);
            menu.add(1, 4, 3, R.string.scan_barcode);
            menu.add(1, 5, 4, R.string.MenuBtnText_Config);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);
            if ((orderType == 2) && (RouteSettings.getVoidMode() == 1 || RouteSettings.getVoidMode() == 2)) {
                menu.add(1, 6, 5, R.string.LblText_VOID_Transaction);
                menu.findItem(6).setIcon(R.drawable.action_order_void);
            }

        } catch (Exception ex) {
            FileLogger.logException("onPrepareOptionsMenu", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Copies the promotion descriptors from the current cursor row onto item. A failing column
     * read stops the copy at that field and leaves the rest unset.
     */
    public final void readPromotionFields(PresoldOrderLine item, Cursor curPromotions) {
        try {
            item.setPromotionCode(curPromotions.getString(curPromotions.getColumnIndex("PromotionCode")));
            item.setPromotionDescription(curPromotions.getString(curPromotions.getColumnIndex("PromotionDescription")));
            item.setPromotionType(curPromotions.getString(curPromotions.getColumnIndex("PromotionType")));
            item.setQualification(curPromotions.getString(curPromotions.getColumnIndex("Qualification")));
            item.setQualificationGroup(curPromotions.getInt(curPromotions.getColumnIndex("QualificationGroup")));
            item.setAssignmentGroup(curPromotions.getInt(curPromotions.getColumnIndex("AssignmentGroup")));
            item.setPerformCriteriaKey(curPromotions.getInt(curPromotions.getColumnIndex("PerformCriteriaKey")));
            item.setAmountBasis(curPromotions.getInt(curPromotions.getColumnIndex("AmountBasis")));
            item.setPromotionIndicator(curPromotions.getInt(curPromotions.getColumnIndex("PromotionIndicator")));
            item.setExclusionOption(curPromotions.getInt(curPromotions.getColumnIndex("ExclusionOption")));
            item.setActiveIndicator(curPromotions.getInt(curPromotions.getColumnIndex("ActiveIndicator")));
            item.setSequenceNumber(curPromotions.getInt(curPromotions.getColumnIndex("SequenceNumber")));
            item.setItemNumber(curPromotions.getString(curPromotions.getColumnIndex("ItemNumber")));
            item.setPromotionTypeCode(curPromotions.getInt(curPromotions.getColumnIndex("PromotionTypeCode")));
            item.setRangeBasis(curPromotions.getInt(curPromotions.getColumnIndex("RangeBasis")));
            item.setItemCode(curPromotions.getString(curPromotions.getColumnIndex("ItemCode")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refills the shared presoldLines with item-wise promotions of type 1 for the transaction
     * date. Quota fields are read first in their own try. A line with a location quota is kept
     * only while PromotionCalculator reports quota left for its plan and code, and
     * readPromotionFields runs only for kept lines.
     */
    public final void setPromotionData() {
        try {
            Cursor curPromotion;

            if (TransactionBase.presoldLines != null)
                TransactionBase.presoldLines.clear();

            curPromotion = promotionQuery.getItemWisePromotionList(1, OrderTransaction.getTransactionDateText());

            if (curPromotion != null) {
                for (boolean b = curPromotion.moveToFirst(); b; b = curPromotion.moveToNext()) {
                    PresoldOrderLine item = new PresoldOrderLine();
                    try {
                        item.setPromotionPlanNumber(curPromotion.getInt(curPromotion.getColumnIndex("PromotionPlanNumber")));
                        item.setPromotionQuotaCode(curPromotion.getString(curPromotion.getColumnIndex("PromotionQuotaCode")));
                        item.setAllowPromotionQuota(curPromotion.getInt(curPromotion.getColumnIndex("AllowPromotionQuota")));
                        item.setPromotionQuota(curPromotion.getDouble(curPromotion.getColumnIndex("PromotionQuota")));
                        item.setPromotionAchieved(curPromotion.getDouble(curPromotion.getColumnIndex("PromotionAchieved")));
                        item.setDisplayType(curPromotion.getInt(curPromotion.getColumnIndex("DisplayType")));
                        item.setAllowCapQuota(curPromotion.getInt(curPromotion.getColumnIndex("AllowCapQuota")));
                        item.setAllowLocationQuota(curPromotion.getInt(curPromotion.getColumnIndex("AllowLocationQuota")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (item.getAllowLocationQuota() != 0) {
                        if (PromotionCalculator.isPromotionQuotaAvailable(this, item.getPromotionPlanNumber(), item.getPromotionQuotaCode(), item.getPromotionQuota(), item.getPromotionAchieved())) {
                            readPromotionFields(item, curPromotion);
                            TransactionBase.presoldLines.add(item);
                        }
                    } else {
                        readPromotionFields(item, curPromotion);
                        TransactionBase.presoldLines.add(item);
                    }
                }
                curPromotion.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("setPromotionData", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Opens past sales with request 2; its return resets the filter to the last category.
     */
    public final void showPastSales() {
        try {
            FileLogger.writeTaggedLog("showPastSales", this.getClass().getSimpleName(), 4, "NAV");

            Intent passSalesOrder = new Intent(this, PastSalesOrder.class);
            passSalesOrder.putExtra("TransactionType", FlagHolder.defaultMode);
            startActivityForResult(passSalesOrder, 2);
        } catch (Exception ex) {
            FileLogger.logException("showPastSales", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * POD capture uses the edited order's key, or the current transaction key for a new order.
     * Request 5 returns into the photo step.
     */
    public final void startCapturePOD() {
        try {
            Intent capturePOD = new Intent(this, CapturePOD.class);
            capturePOD.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey", previousTransactionKey != -1 ? previousTransactionKey : orderDb.getTransactionKey());
            startActivityForResult(capturePOD, 5);
        } catch (Exception ex) {
            FileLogger.logException("startCapturePOD", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Common exit for saved, held, voided-free and photo-finished flows: flags OperationMenu to
     * auto print, then finishes with RESULT_OK.
     */
    public final void finishWithResult() {
        FileLogger.writeTaggedLog("startOperationMenu OrderTaking - Finish OK", OrderTaking.class.getSimpleName(), 4, "NAV");
        OperationMenu.pendingAutoPrint = true;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * prepareSummary runs before OrderSummary opens with request 1; an OK result from it triggers
     * saveOrder.
     */
    public final void startOrderSummary() {
        try {
            FileLogger.writeTaggedLog("startOrderSummary", this.getClass().getSimpleName(), 4, "NAV");

            orderDb.prepareSummary();

            Intent orderSummary = new Intent(this, OrderSummary.class);
            orderSummary.putExtra("PrevTransactionKey", previousTransactionKey);
            startActivityForResult(orderSummary, 1);
        } catch (Exception ex) {
            FileLogger.logException("startOrderSummary", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Starts the camera for a photo named from route, outlet and transaction key, for example
     * digitalPhoto_12_OUT7_345.jpg, and asks for result 100.
     */
    public final void takePicture() {
        try {
            File root = getExternalFilesDir("/DigitalPhoto/");
            if (!root.exists()) {
                root.mkdir();
            }
            photoTransactionKey = previousTransactionKey != -1 ? previousTransactionKey : orderDb.getTransactionKey();

            photoFileName = "digitalPhoto_" + RouteControlDao.getRouteNumber() + "_" + DbCstOpControl.getOutletCode() + "_" + photoTransactionKey + ".jpg";
            FileLogger.writeTaggedLog("CaptureImage " + photoFileName, this.getClass().getSimpleName(), 4, "NAV");
            // The path is root.getPath() followed directly by the file name, and onActivityResult
            // rebuilds it the same way to find the photo, so both must change together. An
            // existing file is removed first because the result check only tests whether the file
            // exists.
            File file = new File(root.getPath() + photoFileName);
            if (file.exists()) {
                file.delete();
                FileLogger.logWithTag("Already existing File Deleted " + file.getName(), this.getClass().getName());
            }
            Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Above Lollipop the output is a Uri from CommonMethodsV2, and read permission is
            // granted with it; older versions get a file Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, CommonMethodsV2.getCaptureImageOutputUri(this, root.getPath(), photoFileName));
                captureImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                captureImage.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(file));
            }
            startActivityForResult(captureImage, 100);
        } catch (Exception ex) {
            FileLogger.logException("takePicture", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Asks before voiding. Yes calls voidTransaction; No only closes the dialog.
     */
    public final void confirmCancelOrder() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_CancelOrdertMSG))

                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog(" Do you want to cancel this order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(which).setEnabled(false);
                        voidTransaction();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog(" Do you want to cancel this order - No clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(which).setEnabled(false);

                if (dialog != null)
                    dialog.dismiss();
            }
        }).show();
    }

    /**
     * Cancels saved order previousTransactionKey and finishes with RESULT_OK. With fulfilment
     * active (mode 1 and a fulfilment count), a fulfilment order in status 4 or 5 is deleted,
     * cancelled and its fulfilment cancelled, while other orders get their promotion quota
     * reversed and are cancelled through OrderConfirmChecker. Without fulfilment, the quota is
     * reversed and the transaction deleted.
     */
    public final void voidTransaction() {
        try {
            if (AppConfig.fulfillmentMode == 1 && LocationConfig.getFulfillmentCount() > 0) {
                if (isFullFill && (requestStatus == 4 || requestStatus == 5)) {
                    heldOrderDb.deleteTransaction(previousTransactionKey);
                    orderDb.cancelOrder(previousTransactionKey, isFullFill, CustomerData.getCustomerId());
                    OrderConfirmChecker orderConfirmChecker = new OrderConfirmChecker(this);
                    orderConfirmChecker.cancelFullFill(previousTransactionKey);
                } else {
                    PromotionQueries.reversePromotionQuota(this, previousTransactionKey, CustomerData.getCustomerId());
                    OrderConfirmChecker orderConfirmChecker = new OrderConfirmChecker(this);
                    orderConfirmChecker.cancelOrder(previousTransactionKey);
                }
            } else {
                PromotionQueries.reversePromotionQuota(this, previousTransactionKey, CustomerData.getCustomerId());
                heldOrderDb.deleteTransaction(previousTransactionKey);
            }
            // The location-quota refresh runs on its own thread and reports to messageHandler; the
            // activity does not wait for it and finishes below.
            if (LocationConfig.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Location_QuotaLoading));

                Thread updateQuota = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = PromotionCalculator.updateLocationQuota(OrderTaking.this, CustomerData.getCustomerId());
                        messageHandler.sendMessage(msg);
                    }
                });
                updateQuota.start();
            }

            // Print log entries of the document and the route achievements for this key are
            // updated before leaving.
            new PrintLogRepository(this).deletePrintLog(documentNo);
            TransactionBase.updateAchievements(this, null, previousTransactionKey);

            Toast.makeText(this, getString(R.string.Msg_Cancel_Order_Success), Toast.LENGTH_SHORT).show();
            FileLogger.writeTaggedLog("OrderTaking - Finish: OK - Order Cancelled", this.getClass().getSimpleName(), 4, "NAV");
            resetSubNormsFilter();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            FileLogger.logException("voidTransaction", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Done handler. In location quota mode 1 it first downloads the location promotion quota on a
     * worker thread. The raw result or an error code is stored in syncResult so messageHandler
     * knows it is handling a Done-time message. proceedOrderTaking is then posted to the UI thread
     * whatever the outcome.
     */
    public void onDoneClicked() {
        try {
            if (LocationConfig.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Location_QuotaLoading));

                Thread updateQuota = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String str = HttpConnections.checkConnection(AppConfig.serverUrl, OrderTaking.this);
                        Message msg = Message.obtain();
                        // The connection check must return the InternetPassed text; anything else
                        // is sent as code 31 with a network error code in syncResult.
                        if (str.equals(OrderTaking.this.getString(R.string.LblText_InternetPassed))) {
                            SyncManager _syncService = new SyncManager(OrderTaking.this, AppConfig.syncUser, AppConfig.syncPassword, AppConfig.serverUrl);
                            syncResult = _syncService.getLocationPromotionQuota();
                            // An empty or "Null" download counts as failure (code -1). Otherwise
                            // the quota table is updated and code 1 is sent.
                            if (!(syncResult.isEmpty()) && !(syncResult.equalsIgnoreCase("Null"))) {
                                PromotionQueries.updateLocationPromotionQuota(OrderTaking.this, syncResult);
                                msg.what = 1;
                            } else {
                                msg.what = -1;
                                syncResult = "SYNCERROR_DOWNLOAD_ERROR";
                            }

                        } else {
                            msg.what = 31;
                            syncResult = "SYNCERROR_NETWORKERROR";
                        }
                        messageHandler.sendMessage(msg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                proceedOrderTaking();
                            }
                        });
                    }
                });
                updateQuota.start();

            } else {
                proceedOrderTaking();
            }
            // History is saved at once, before any worker thread finishes.
            AppUtils.saveHistoryToFile(this);
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Checks run after Done. It closes search and the keypad, stops an edited order that has no
     * quantity and a new order that has none, and otherwise moves on. New orders in min-lines mode
     * 1 go to the min-line rules; other orders go to the customer promotion list in promotion mode
     * 1 or to the summary.
     */
    public final void proceedOrderTaking() {
        try {
            Toolbar searchToolbar = (Toolbar) findViewById(R.id.toolbar_header);
            if (searchToolbar.hasExpandedActionView()) {
                searchToolbar.collapseActionView();
                searchText = "";
            }
            keypadLayout.setVisibility(View.GONE);

            selectedUnitIndex = 0;
            boolean orderTaken = hasOrderTaken();

            FileLogger.writeTaggedLog("OrderTaking - btnDone Prev Transaction Key:" + previousTransactionKey + "  isOrderTaken:" + orderTaken, this.getClass().getSimpleName(), 3, "NAV");
            // An edited order cannot be left with no quantities; the dialog stops the flow here.
            if (previousTransactionKey != -1 && !orderTaken) {
                FileLogger.writeTaggedLog("Order Cancel Not Allowed", this.getClass().getSimpleName(), 3, "TRACE");
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_OrderCancelNotAllow))
                        .setNeutralButton(getString(R.string.Msg_Ok), null)
                        .show();
                return;
            }

            if (orderTaken) {
                if (LocationConfig.getMinLinesMode() == 1 && previousTransactionKey == -1) {
                    checkMinLinesRules();
                } else {
                    // Next is disabled while the next screen is open; onActivityResult re-enables
                    // it when control comes back without finishing.
                    footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                    if (RouteSettings.getPromotionMode() == 1) {
                        startCustPromotionList();
                    } else {
                        startOrderSummary();
                    }
                }
            } else {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_OrderNotTaken))
                        .setNeutralButton(getString(R.string.Msg_Ok), null)
                        .show();
            }
        } catch (Exception ex) {
            FileLogger.logException("proceedOrderTacking", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Writes orderLines as a new order, or as an update of previousTransactionKey, inside one
     * database transaction and returns true on commit. It returns false when no line has a
     * quantity, when SAVEORDER is already in historyList, or on any exception.
     */
    public final boolean saveOrder() {

        boolean voidPayment;

        XnappPreSalesMain vansales = (XnappPreSalesMain) getApplicationContext();
        try {

            boolean isEmpty = true;
            for (OrderLines.OrderLine line : orderLines) {
                double qty = line.getItemQuantity();
                if (qty > 0)
                    isEmpty = false;
            }
            // The SAVEORDER marker in historyList blocks a second save while one is running;
            // finally removes it on every exit.
            if (!isEmpty && !vansales.historyList.contains("SAVEORDER")) {
                vansales.historyList.add("SAVEORDER");

                vansales.database.beginTransaction();

                // The held copy is dropped because the order is now being saved.
                HeldOrderDao.deleteHeldOrder(this, FlagHolder.defaultMode);

                if (previousTransactionKey != -1) {
                    int oldFullFillCount;
                    // A fulfilment order in status 4 with an existing fulfilment count is
                    // replaced: the old order is cancelled and a new header with the same count
                    // gets the lines. With a count of 0 this branch writes nothing. Other edits
                    // update the order in place.
                    if (isFullFill && requestStatus == 4) {
                        oldFullFillCount = orderDb.getFullFillCount(previousTransactionKey);
                        if (oldFullFillCount > 0) {
                            orderDb.cancelOrder(previousTransactionKey, isFullFill, CustomerData.getCustomerId());
                            orderDb.createOrderHeader(isFullFill, oldFullFillCount, "");
                            orderDb.saveOrderDetails(orderDb.getTransactionKey(), orderLines);
                        }
                    } else {
                        orderDb.updateOrder(previousTransactionKey, orderLines);
                    }

                    // A progress dialog is shown on the UI thread for every edit; messageHandler
                    // dismisses it when a quota message arrives.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog = ProgressDialog.show(OrderTaking.this, "", getString(R.string.LblText_Location_QuotaLoading));
                        }
                    });

                    if (LocationConfig.getLocationQuotaMode() == 1) {

                        Thread threadUpdateQuota = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = PromotionCalculator.updateLocationQuota(OrderTaking.this, CustomerData.getCustomerId());
                                messageHandler.sendMessage(msg);
                            }
                        });
                        threadUpdateQuota.start();
                    }
                } else {
                    // For a new order with fulfilment, the header takes the next document number.
                    // The lines are then saved under the new transaction key, and the last
                    // document number is advanced and stored under OrderPrefix.
                    if (AppConfig.fulfillmentMode == 1 && LocationConfig.getFulfillmentCount() > 0) {
                        int docNo = RtDocumentDb.getLastDocumentNumber() + 1;
                        orderDb.createOrderHeader(false, docNo, "");
                    } else {
                        orderDb.createOrder();
                    }
                    orderDb.saveOrderDetails(orderDb.getTransactionKey(), orderLines);
                    RtDocumentDb.setLastDocumentNumber(RtDocumentDb.getLastDocumentNumber() + 1);
                    RtDocumentDb.saveDocumentNumber(this, "OrderPrefix");
                }
                if (RouteSettings.getCapQuotaMode() != 0)
                    new RouteReports(this).updateCapQuotaReport();

                // The summary text is built on both paths but is mailed only in mail mode 1.
                String msgOrderTakenSummary = orderDb.getOrderSummaryText(this, previousTransactionKey, orderLines);
                if (AppConfig.mailMode == 1) {
                    AppUtils.sendMail(AppConfig.mailAddress, 1, msgOrderTakenSummary, null);
                }
                // Commit comes after the mail, so if sending throws, the catch ends the
                // transaction without success and none of the writes are kept.
                vansales.database.setTransactionSuccessful();
                vansales.database.endTransaction();

                // Beat target achievement is updated after the commit, outside the transaction.
                BeatTargetDao.updateBeatTargetAchievement(OrderTaking.this, RouteControlDao.getRouteWeekNumber(), RouteControlDao.getRouteDayNumber());

            } else {
                return false;
            }
        } catch (Exception ex) {
            // Ending the transaction without setTransactionSuccessful rolls back every write
            // above.
            vansales.database.endTransaction();
            FileLogger.logException("saveOrder", ex, this.getClass().getSimpleName());
            return (false);

        } finally {
            // finally runs on every return, including the early false; the return value already
            // chosen in the try or catch is not changed by setting voidPayment here.
            voidPayment = true;
            OrderTransaction.clearOrderState();
            vansales.historyList.remove("SAVEORDER");
        }
        return (voidPayment);
    }

    /**
     * Loads on a background thread behind a dialog that cannot be cancelled. orderType 0 is a new
     * order, 1 resumes the held order, and 2 edits the saved order in PrevTransactionKey. View
     * work is posted to handler.
     */
    public final void loadViewInThread() {
        try {
            FileLogger.writeTaggedLog("OrderTaking - LoadViewInThread Progress started", this.getClass().getSimpleName(), 4, "NAV");
            progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);

            Thread loadResourceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileLogger.writeTaggedLog("OrderTaking - LoadViewInThread with order type:" + orderType, this.getClass().getSimpleName(), 4, "NAV");
                        // Cap quotas are loaded before any branch because loadOrderData copies
                        // them into lines and the edit branch adjusts them.
                        if (RouteSettings.getCapQuotaMode() != 0) {
                            previousTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);
                            loadCapQuota(previousTransactionKey);
                        }
                        // For a new order, the header texts are reset and the visit key set before
                        // lines are loaded.
                        if (orderType == 0) {
                            OrderTransaction.setReferenceNumber("");
                            OrderTransaction.setDeliveryInstruction("");
                            OrderTransaction.setInvoiceComment("");
                            OrderTransaction.setVisitKey(RouteControlDao.getVisitKey());
                            loadOrderData();

                            // Adapter, category and filter setup touch views, so they are posted
                            // to the UI thread after loading.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onDataChanged(orderLines);
                                    loadNormsCategory();
                                    onFilterChanged();

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });

                        } else if (orderType == 1) {
                            // For a held order, isLoadingHeldData makes pricing ignore UOM price
                            // mode until loadHeldData finishes.
                            isLoadingHeldData = true;

                            OrderTransaction.setVisitKey(RouteControlDao.getVisitKey());
                            loadHeldData();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadNormsCategory();
                                    onFilterChanged();
                                    // After the first filter pass the view switches to the last
                                    // entry in categories and is filtered again.
                                    DbCategoryBase normsRow = getNormsDetails(categories.size() - 1);
                                    normsLevel = normsRow.getId();
                                    normsType = normsRow.getCode();
                                    normsTitle = normsRow.getName();
                                    categoryTag = normsRow.getTag();
                                    filterTitle.setText(normsTitle);
                                    onFilterChanged();

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        } else if (orderType == 2) {
                            isLoadingHeldData = true;

                            // For an edit, the saved order's key, document number, fulfilment flag
                            // and the zaldaLix extra, passed as the free-good flag, all come from
                            // the intent.
                            previousTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);
                            ((XnappPreSalesMain) getApplicationContext()).selectedRow = previousTransactionKey;
                            documentNo = getIntent().getStringExtra("DocumentNo");
                            isFullFill = getIntent().getBooleanExtra("FullFillValue", false);
                            boolean isFreeGoodTransaction = getIntent().getBooleanExtra("zaldaLix", false);
                            loadPreviousData(previousTransactionKey, isFullFill, isFreeGoodTransaction);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadNormsCategory();
                                    onFilterChanged();
                                    DbCategoryBase normsRow = getNormsDetails(categories.size() - 1);
                                    normsLevel = normsRow.getId();
                                    normsType = normsRow.getCode();
                                    normsTitle = normsRow.getName();
                                    categoryTag = normsRow.getTag();
                                    filterTitle.setText(normsTitle);
                                    onFilterChanged();

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }

                        FileLogger.writeTaggedLog("OrderTaking - LoadViewInThread completed with count: " + orderLines.size(), this.getClass().getSimpleName(), 4, "NAV");

                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, this.getClass().getSimpleName());
                    }
                }
            });
            loadResourceThread.start();

        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, this.getClass().getSimpleName());
        }
    }

    public final void showBalanceCapacityAlert(double balanceCapacity) {
        if (SalesMode.getMode().equalsIgnoreCase("C")) {
            FileLogger.writeTaggedLog("Alert:Display Balance Capacity", OrderTaking.class.getSimpleName(), 4, "NAV");
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.TitleText_Messages))
                    .setMessage(getString(R.string.MsgTxt_Balance_Capacity) + AppUtils.roundDecimal(balanceCapacity, AppStartup.getDecimalPlaces()))
                    .setPositiveButton(getString(R.string.Msg_Ok), null)
                    .show();
        }
    }

    /**
     * Makes row selPosition the keypad target. It keeps the scroll position, rebuilds the adapter,
     * loads the row's unit list if needed, picks the starting unit and prices the row once.
     */
    @Override
    public void onKeyPadSelect(int selPosition) {
        unitRatio = 0.0;
        // The first visible position and the top offset of its view are kept in selectedGroupIndex
        // and selectedChildIndex; an up or down move shifts the kept position by one within the
        // group count.
        selectedGroupIndex = listView.getFirstVisiblePosition();
        View firstRow = listView.getChildAt(0);
        selectedChildIndex = (firstRow == null) ? 0 : firstRow.getTop();

        if (keyPadUpClicked) {
            if (selectedGroupIndex != 0)
                selectedGroupIndex = selectedGroupIndex - 1;
        }
        if (keyPadDownClicked && selectedGroupIndex < groupAdapter.getGroupCount() - 1) {
            selectedGroupIndex = selectedGroupIndex + 1;
        }
        // onDataChanged runs while the up/down flags are still set, so a keypad move does not
        // collapse the open row; the flags are cleared right after.
        onDataChanged(displayedLines);
        keyPadDownClicked = false;
        keyPadUpClicked = false;
        listView.setSelectionFromTop(selPosition, -1);
        selectedPosition = selPosition;
        if (selPosition < displayedLines.size()) {
            OrderLines.OrderLine orderLine = displayedLines.get(selPosition);
            // The keypad shows the item quantity with two decimals.
            setKeypadText(AppUtils.formatDecimal(orderLine.getItemQuantity(), 2));
            if (orderLine.getUomList() == null || orderLine.getUomList().size() == 0)
                orderLine.setUomList(UomConverter.getBUOMListByItemCode(this, orderLine.getItemCode(), true));
            // A unit list that is present but empty means units are switched off. The keypad stays
            // hidden and a toast says so.
            if (orderLine.getUomList() != null && orderLine.getUomList().size() == 0) {
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                Toast.makeText(OrderTaking.this, "UOM is disable", Toast.LENGTH_SHORT).show();
            } else {
                keypadLayout.setVisibility(View.VISIBLE);
                footerToolbar.setVisibility(View.GONE);
            }
            keypadLayout.bringToFront();
            isUnitModified = true;
            orderLine.setPreviousQuantity(orderLine.getItemQuantity());
            resetDisplayQty(orderLine);
            String scanned;
            // The starting unit is the scanned code if one is set, otherwise the default unit,
            // compared in upper case with each unit's code and description. Example: units CS 12/1
            // and EA 1/1 with default "ea" select index 1 and, in UOM price mode, unitRatio 1.0.
            if (!scannedCode.equals("")) {
                scanned = scannedCode;
            } else
                scanned = AppConfig.defaultUom.toUpperCase();
            ArrayList<OrderLines.UnitOption> buomList = orderLine.getUomList();
            boolean isUnitMatched = false;
            for (int i = 0; i < buomList.size(); i++) {
                OrderLines.UnitOption item = buomList.get(i);
                if (scanned.equals(item.getUomCode().toUpperCase()) || scanned.equals(item.getUomDescription().toUpperCase())) {
                    selectedUnitIndex = i;
                    if (LocationConfig.getUomPriceMode() == 1)
                        unitRatio = buomList.get(i).getNumerator() / buomList.get(i).getDenominator();
                    unitButton.setText(buomList.get(i).getUomCode());
                    isUnitMatched = true;
                    break;
                }
            }
            // With no match the last unit in the list is used. With no units, the line's own unit
            // text and ratio are used and selectedUnitIndex keeps the caller's value.
            if (!isUnitMatched) {
                if (orderLine.getUomList() != null && orderLine.getUomList().size() > 0) {
                    if (LocationConfig.getUomPriceMode() == 1) {
                        unitRatio = orderLine.getUomList().get(orderLine.getUomList().size() - 1).getNumerator() / orderLine.getUomList().get(orderLine.getUomList().size() - 1).getDenominator();
                    }
                    unitButton.setText(orderLine.getUomList().get(orderLine.getUomList().size() - 1).getUomCode());
                    selectedUnitIndex = orderLine.getUomList().size() - 1;
                } else {
                    if (LocationConfig.getUomPriceMode() == 1)
                        unitRatio = orderLine.getNumerator() / orderLine.getDenominator();
                    unitButton.setText(orderLine.getUnitsOfMeasure());
                }
            }

            // A line not yet priced is priced once here and recomputed at its current quantity.
            if (!orderLine.isPriceLoaded()) {
                orderLine.setItemPrice(PromotionCalculator.calculatePrice(this, orderLine.getItemNumber(), orderLine.getItemPrice()));
                orderLine.setPriceLoaded(true);
                updateOrderQuantities(this, orderLine.getItemQuantity(), orderLine);
            }
        }
    }

    /**
     * 102 is consumed with no action, 301 opens the summary and item_next runs Done; the rest are
     * the submenu ids from prepareSubMenu. Filter, copy and past sales clear showingCachedItems,
     * so later filtering uses orderLines.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 102) {
            return true;
        }
        if (itemId == 301) {
            startOrderSummary();
            return true;
        }
        if (itemId == R.id.item_next) {
            onDoneClicked();
            return true;
        }
        switch (itemId) {
            case 1:
                showingCachedItems = false;
                refreshFilters();
                break;
            case 2:
                showingCachedItems = false;
                copyAllSuggestedOrder();
                break;
            case 3:
                showingCachedItems = false;
                showPastSales();
                break;
            case 4:
                scanBarcode();
                break;
            case 5:
                Intent intentConfig = new Intent(this, ConfigV1.class);
                intentConfig.putExtra("CallingActivity", "orderTaking");
                startActivity(intentConfig);
                break;
            case 6:
                confirmCancelOrder();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Removes the last typed character from the selected line's quantity. For multi-unit lines
     * only the selected unit's part changes, and the item quantity is the sum of each part times
     * its numerator over denominator. Example: "2/15" with CS 12/1 and EA 1/1 on EA becomes "2/1",
     * quantity 2 × 12 + 1 = 25.
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            OrderLines.OrderLine orderLine = displayedLines.get(selectedPosition);
            resetDisplayQty(orderLine);
            boolean isMultiUom = orderLine.getDisplayQuantity().contains("/");
            String display = "0";
            double orderQty;
            if (isMultiUom) {
                // With the dozen label shown in dozen mode the converted text is edited; otherwise
                // the typed text.
                String[] uomSO = (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                        && !TransactionBase.dozenDisabled ? orderLine.getConvertedQuantity() : orderLine.getDisplayQuantity()).split("/");
                if (selectedUnitIndex <= uomSO.length - 1) {
                    String current = uomSO[selectedUnitIndex];
                    // A part reduced to nothing becomes "0", and a trailing dot is dropped, so
                    // "1.5" becomes "1." and then "1".
                    display = current.substring(0, current.length() - 1);
                    if (display.length() == 0) {
                        display = "0";
                    } else if (display.endsWith(".")) {
                        display = display.replace(".", " ").trim();
                    }
                    uomSO[selectedUnitIndex] = display;
                } else {
                    // A unit index past the parts leaves every part as it was.
                    display = "0";
                }
                ArrayList<OrderLines.UnitOption> buomList = orderLine.getUomList();
                orderQty = 0.0;
                for (int i = 0; i < uomSO.length; i++) {
                    OrderLines.UnitOption unit = buomList.get(i);
                    orderQty += AppUtils.parseDoubleSafe(uomSO[i]) * unit.getNumerator() / unit.getDenominator();
                    if (i == 0) {
                        display = uomSO[i];
                    } else {
                        display = display + "/" + uomSO[i];
                    }
                }
                String[] displayParts = display.split("/");
                ArrayList<OrderLines.UnitOption> unitList = orderLine.getUomList();
                // The keypad shows the part of the unit currently on the unit button; a non-zero
                // part clears keypadEdited.
                for (int i = 0; i < displayParts.length; i++) {
                    if (unitList.get(i).getUomCode().equals(unitButton.getText().toString())) {
                        setKeypadText(uomSO[i]);
                        if (!uomSO[i].equals("0")) {
                            keypadEdited = false;
                        }
                    }
                }
            } else {
                String currentQty;
                // Outside dozen mode the typed text is trimmed, in dozen mode the converted text.
                // Example: "125" becomes "12".
                if (!LocationConfig.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) && !LocationConfig.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                    currentQty = orderLine.getDisplayQuantity();
                } else {
                    currentQty = String.valueOf(orderLine.getConvertedQuantity());
                }
                String trimmed = currentQty.substring(0, currentQty.length() - 1);
                if (trimmed.length() != 0) {
                    if (trimmed.endsWith(".")) {
                        display = trimmed.replace(".", " ").trim();
                    } else {
                        display = trimmed;
                    }
                }
                orderQty = AppUtils.parseDoubleSafe(display);
                setKeypadText(AppUtils.formatDecimalPlaces(orderQty, 2));
                ArrayList<OrderLines.UnitOption> buomList = orderLine.getUomList();
                // A single unit larger than 1, outside UOM price mode, turns the typed number into
                // a base quantity. Example: a 24/1 unit and "2" give 48.
                if (buomList != null && buomList.size() == 1) {
                    OrderLines.UnitOption unit = buomList.get(0);
                    if (LocationConfig.getUomPriceMode() != 1 && unit.getNumerator() / unit.getDenominator() > 1.0) {
                        orderQty = AppUtils.parseDoubleSafe(display) * unit.getNumerator() / unit.getDenominator();
                    }
                }
            }
            // The quota row takes the new quantity here with no limit check.
            if (RouteSettings.getCapQuotaMode() != 0 && orderLine.getCapQuota() > 0.0) {
                for (OrderLines.CapQuota quota : capQuotas) {
                    if (quota.getQuotaId() != null && quota.getQuotaId().equals(orderLine.getCapQuotaId()) && quota.getItemNumber() == Integer.valueOf(orderLine.getItemNumber())) {
                        quota.setRealTimeQty(orderQty);
                    }
                }
            }
            // Both texts get the trimmed display; the line is repriced, written back to
            // displayedLines and orderLines, and the copy button relabelled.
            orderLine.setDisplayQuantity(display);
            orderLine.setConvertedQuantity(display);
            updateOrderQuantities(this, orderQty, orderLine);
            displayedLines.set(selectedPosition, orderLine);
            updateMainOrderDetails(orderLine);
            ((Button) findViewById(R.id.btnKeyPadCopy))
                    .setText(orderLine.getItemQuantity() > 0.0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));
            groupAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadBackSpace", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Lowers the selected quantity by 12 when the dozen label is active and by 1 otherwise, never
     * below 0, and sends the result to onValueChanged as text. Multi-unit lines step the selected
     * unit's part of the converted text. Example: 3.0 − 1 gives 2.0, sent as "2".
     */
    @Override
    public void btnKeyPadMinus(View view) {
        try {
            OrderLines.OrderLine orderLine = displayedLines.get(selectedPosition);
            resetDisplayQty(orderLine);
            boolean isMultiUom = orderLine.getDisplayQuantity().contains("/");
            double orderQty;
            if (isMultiUom) {
                double current;
                double step;
                if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                        && !TransactionBase.dozenDisabled) {
                    current = AppUtils.parseDoubleSafe(orderLine.getConvertedQuantity().split("/")[selectedUnitIndex]);
                    step = 12.0;
                } else {
                    current = AppUtils.parseDoubleSafe(orderLine.getConvertedQuantity().split("/")[selectedUnitIndex]);
                    step = 1.0;
                }
                orderQty = current - step;
            } else if ((EditText) findViewById(R.id.edtKeypadValue) != null) {
                keypadEdited = true;
                float current;
                float step;
                if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                        && !TransactionBase.dozenDisabled) {
                    current = AppUtils.parseFloatSafe(orderLine.getConvertedQuantity());
                    step = 12.0F;
                } else {
                    current = AppUtils.parseFloatSafe(orderLine.getDisplayQuantity());
                    step = 1.0F;
                }
                orderQty = current - step;
            } else {
                orderQty = 0.0;
            }
            double newQty = !(orderQty < 0.0) ? orderQty : 0.0;
            isUnitModified = true;
            String qtyText = String.valueOf(newQty);
            String display = qtyText.endsWith(".0") ? qtyText.substring(0, qtyText.length() - 2) : qtyText;
            // dozenDisabled is raised before onValueChanged, which lowers it again in dozen mode
            // once the change is accepted.
            TransactionBase.dozenDisabled = true;
            onValueChanged(display);
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadMinus", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Same as btnKeyPadMinus but adds the step and has no lower bound; without the keypad field on
     * a single-unit line the quantity sent is 0.
     */
    @Override
    public void btnKeyPadPlus(View view) {
        double orderQty = 0.0;
        try {
            OrderLines.OrderLine orderLine = displayedLines.get(selectedPosition);
            resetDisplayQty(orderLine);
            if (orderLine.getDisplayQuantity().contains("/")) {
                double current;
                double step;
                if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                        && !TransactionBase.dozenDisabled) {
                    current = AppUtils.parseDoubleSafe(orderLine.getConvertedQuantity().split("/")[selectedUnitIndex]);
                    step = 12.0;
                } else {
                    current = AppUtils.parseDoubleSafe(orderLine.getConvertedQuantity().split("/")[selectedUnitIndex]);
                    step = 1.0;
                }
                orderQty = current + step;
            } else if ((EditText) findViewById(R.id.edtKeypadValue) != null) {
                keypadEdited = true;
                float current;
                float step;
                if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))
                        && !TransactionBase.dozenDisabled) {
                    current = AppUtils.parseFloatSafe(orderLine.getConvertedQuantity());
                    step = 12.0F;
                } else {
                    current = AppUtils.parseFloatSafe(orderLine.getDisplayQuantity());
                    step = 1.0F;
                }
                orderQty = current + step;
            }
            isUnitModified = true;
            String qtyText = String.valueOf(orderQty);
            String display = qtyText.endsWith(".0") ? qtyText.substring(0, qtyText.length() - 2) : qtyText;
            TransactionBase.dozenDisabled = true;
            onValueChanged(display);
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadPlus", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Back key. A new order with quantities asks Hold or Cancel: Hold replaces the held order of
     * the default mode with orderLines, Cancel deletes it, and both finish with RESULT_OK. Edits
     * and empty orders finish at once.
     */
    @Override
    public void onGoBack() {
        try {

            boolean orderTaken = hasOrderTaken();

            if (previousTransactionKey == -1 && orderTaken) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(getString(R.string.Msg_HoldOrCancelOrder))

                        .setPositiveButton(getString(R.string.Msg_Hold), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Hold the order - Hold clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                HeldOrderDao.deleteHeldOrder(OrderTaking.this, FlagHolder.defaultMode);
                                HeldOrderDao.saveHeldOrder(OrderTaking.this, orderLines, FlagHolder.defaultMode);
                                finishWithResult();
                                FileLogger.writeTaggedLog("setBackView - HeldOrder yes", getClass().getSimpleName(), 4, "NAV");
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_Cancel), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Cancel the order - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                HeldOrderDao.deleteHeldOrder(OrderTaking.this, FlagHolder.defaultMode);
                                finishWithResult();
                                FileLogger.writeTaggedLog("setBackView - HeldOrder no", getClass().getSimpleName(), 4, "NAV");
                            }
                        });

                alertDialog.show();
            } else {
                finishWithResult();
                FileLogger.writeTaggedLog("setBackView - startOperationMenu", this.getClass().getSimpleName(), 4, "NAV");
            }
            // Runs as soon as the dialog is shown, before the user chooses.
            AppUtils.saveHistoryToFile(this);

        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Refreshes the footer from orderLines. The value sums valueInclTax (flag 519) or value over
     * lines with a quantity, then rounds. Example: values 10.004 and 5.002 at two places give
     * 15.01. Footer mode 1 shows the line count (2); otherwise the total quantity is shown.
     */
    @Override
    public void onListUpdated() {
        try {
            int lines = 0;
            double value = 0;
            double itemQty = 0;
            double grossValue;
            for (OrderLines.OrderLine oDetails : orderLines) {
                if (oDetails.getItemQuantity() > 0) {
                    if (LocationConfig.getFlag519() == 1) {
                        grossValue = oDetails.getValueInclTax();
                    } else {
                        grossValue = oDetails.getValue();
                    }
                    value = value + grossValue;
                    itemQty = itemQty + oDetails.getItemQuantity();
                    lines++;
                }
            }
            value = AppUtils.roundDecimal(value, AppStartup.getDecimalPlaces());
            itemQty = AppUtils.roundDecimal(itemQty, AppStartup.getDecimalPlaces());
            if (AppConfig.footerMode == 1) {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLines) + lines);
            } else {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalCount) + itemQty);
            }

            ((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue) + AppUtils.formatDecimal(value));

        } catch (Exception ex) {
            FileLogger.logException("setFooter", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Opens the customer promotion list with request 3 and item transaction type 1.
     */
    public final void startCustPromotionList() {
        FileLogger.writeLevelLog("applyPromotion - CustPromotionList", OrderTaking.class.getSimpleName(), 4);
        Intent customerPromotion = new Intent(this, CustPromotionList.class);
        customerPromotion.putExtra("TransactionType", FlagHolder.defaultMode);
        customerPromotion.putExtra("ItemTransactionType", (byte) 1);
        startActivityForResult(customerPromotion, 3);
    }

    /**
     * For each min-line norm of the customer, counts the norm lines (base unit, norm item, item
     * number equal to the norm id) and how many of them have a quantity. A norm whose MinLines
     * exceeds the ordered count, and that has any such line, is listed. A non-empty list makes the
     * user choose between adding lines and going on; an empty list continues as proceedOrderTaking
     * does.
     */
    public final void checkMinLinesRules() {
        try {

            Cursor curMinSales = achievementStore.getMinLineNorms(CustomerData.getCustomerId());

            ArrayList<String> itemNames = new ArrayList<>();

            if (curMinSales != null) {
                if (curMinSales.moveToFirst()) {
                    do {
                        // Counters restart for each norm of the customer
                        int totalMatch = 0;
                        int matchCount = 0;
                        int normID = curMinSales.getInt(curMinSales.getColumnIndex("NormID"));
                        int minSales = curMinSales.getInt(curMinSales.getColumnIndex("MinLines"));
                        String itemName = achievementStore.getNormDetails(String.valueOf(normID)).getName();

                        ArrayList<OrderLines.OrderLine> items = getNormsDataList(this, normID, false, orderLines, false);

                        for (OrderLines.OrderLine item : items) {
                            if (item.getIsBuom().equals("1") && item.getIsNormItem().equals("1") && item.getItemQuantity() > 0
                                    && item.getItemNumber().equals(String.valueOf(normID)))
                                matchCount++;

                            if (item.getIsBuom().equals("1") && item.getIsNormItem().equals("1") && item.getItemNumber().equals(String.valueOf(normID)))
                                totalMatch++;
                        }

                        if (minSales > matchCount && totalMatch != 0)
                            itemNames.add(itemName + " is " + minSales + " and");

                    } while (curMinSales.moveToNext());
                }
                curMinSales.close();
            }

            if (itemNames.size() > 0) {
                String message = getString(R.string.Msg_MinLineToSold);
                for (String line : itemNames) {
                    message = message + " " + line;
                }
                // Each entry ends with " and", so the last four characters are cut before the
                // closing text. Example: "A is 3 and" and "B is 2 and" give "<msg> A is 3 and B is
                // 2. <more>".
                message = message.substring(0, message.length() - 4) + ". " + getString(R.string.Msg_WishToBookMore);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(message)

                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Minimum lines to sold - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                // Yes keeps the user on the list and refilters; Next stays
                                // enabled.
                                onFilterChanged();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                // No goes straight to the summary, skipping the promotion list.
                                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                                startOrderSummary();
                            }
                        });

                alertDialog.show();
            } else {
                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                if (RouteSettings.getPromotionMode() == 1)
                    startCustPromotionList();
                else
                    startOrderSummary();
            }

        } catch (Exception ex) {
            FileLogger.logException("checkMinLinesRules", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Steps after saving. Signature mode 1 asks for a POD signature and mode 2 starts it outright;
     * both return through request 5, where the photo step continues. Without a signature, photo
     * mode 1 asks for a photo, mode 2 takes one, and any other value finishes.
     */
    public final void callNextOperation() {
        try {
            AlertDialog alertDialog;
            if (AppConfig.signatureMode == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderTaking.this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                startCapturePOD();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finishWithResult();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
                return;
            } else if (AppConfig.signatureMode == 2) {
                startCapturePOD();
                return;
            }
            if (AppConfig.photoMode != 1 && AppConfig.photoMode != 2) {
                finishWithResult();
            } else if (AppConfig.photoMode == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderTaking.this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                checkCameraPermission();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finishWithResult();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            } else if (AppConfig.photoMode == 2) {
                checkCameraPermission();
            }
        } catch (Exception ex) {
            FileLogger.logException("callNextOperation", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds the adapter from the lines of list not marked excluded, which become the new
     * displayedLines. Closes the open row unless up or down navigation is moving it.
     */
    @Override
    public void onDataChanged(ArrayList<OrderLines.OrderLine> list) {
        try {
            ArrayList<OrderLines.OrderLine> tempOrderDetailsList = new ArrayList<>();
            for (OrderLines.OrderLine _dto : list) {
                if (!_dto.isExcluded()) {
                    tempOrderDetailsList.add(_dto);
                }
            }

            if (expandedGroupIndex != -1 && !keyPadUpClicked && !keyPadDownClicked) {
                listView.collapseGroup(expandedGroupIndex);
                expandedGroupIndex = -1;
                selectedPosition = 0;
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
            }

            // The adapter constructor also replaces displayedLines and quotaViewIdBase.
            groupAdapter = new OrderListAdapter(tempOrderDetailsList);
            listView.setAdapter(groupAdapter);
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Filters the summary-chosen cachedItems while showingCachedItems is set, and orderLines
     * otherwise, through applyFilters.
     */
    @Override
    public void onFilterChanged() {
        if (showingCachedItems)
            applyFilters(cachedItems);
        else
            applyFilters(orderLines);
    }

    /**
     * Posts a short toast, prefixed with the scanner name, to the UI thread.
     */
    public final void showToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OrderTaking.this, dname + " - " + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request codes: 1 summary, 2 past sales, 3 promotion list, 4 promotion review, 5 POD,
     * this.requestCode and scanRequestCode from initialize, 8 Bluetooth enable, 100 camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.setLanguage(this);
        FileLogger.writeTaggedLog("OnActivityResult-req:" + requestCode + ",res:" + resultCode, OrderTaking.class.getSimpleName(), 4, "NAV");

        if (requestCode == 1) {
            // For request 1 (summary), every ordered line is repriced first, whatever the result
            // code.
            for (int i = 0; i < orderLines.size(); i++) {
                OrderLines.OrderLine oDetails = orderLines.get(i);
                if (oDetails.getItemQuantity() > 0) {
                    updateOrderQuantities(this, oDetails.getItemQuantity(), oDetails);
                    orderLines.set(i, oDetails);
                }
            }
            // The order is saved and success is shown, and the next step waits
            // for the tap on OK.
            if (resultCode == RESULT_OK) {
                if (saveOrder()) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                            .setTitle(getString(R.string.MenuBtnText_Order))
                            .setMessage(getString(R.string.Msg_OrderTakenSuccess))
                            .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog("Order Taken Successfully - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                    ((AlertDialog) dialog).getButton(which).setEnabled(false);
                                    // In location quota mode 1, the thread clears syncResult so
                                    // messageHandler treats the refresh as post-save and continues
                                    // to callNextOperation.
                                    if (LocationConfig.getLocationQuotaMode() == 1) {
                                        progressDialog = ProgressDialog.show(OrderTaking.this, "", getString(R.string.LblText_Location_QuotaLoading));
                                        Thread updateQuota = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                syncResult = "";
                                                Message msg = PromotionCalculator.updateLocationQuota(OrderTaking.this, CustomerData.getCustomerId());
                                                messageHandler.sendMessage(msg);
                                            }
                                        });
                                        updateQuota.start();
                                    } else {
                                        callNextOperation();
                                    }
                                }
                            })
                            .show();
                } else {
                    // A failed save is rolled back through OrderRollback and the screen finishes;
                    // the result stays the RESULT_CANCELED set in onCreate.
                    Toast.makeText(getApplicationContext(), getString(R.string.Msg_Order_taking_failed), Toast.LENGTH_LONG).show();
                    new OrderRollback(this).rollback();
                    resetSubNormsFilter();
                    FileLogger.writeTaggedLog("OrderTaking - Finish: Ordertaking Failed", OrderTaking.class.getSimpleName(), 4, "NAV");
                    finish();
                }
                return;
            }
            // Results 2 and 3 choose a category on the summary. normID matches a category id, an
            // ASSORTMENT code matches the assortment entry, and otherwise a child id is searched.
            // The matching parent and child become the filter, and the list switches to
            // cachedItems.
            if (resultCode == 2 || resultCode == 3) {
                int catId = data.getIntExtra("normID", 0);
                String catCode = data.getStringExtra("normCode");
                for (int i = 0; i < categories.size(); i++) {
                    boolean isParentFound = false;
                    DbCategoryBase norms = categories.get(i);
                    if (norms.getId() == catId || (norms.getCode().equalsIgnoreCase("ASSORTMENT")
                            && catCode != null &&
                            catCode.equalsIgnoreCase("ASSORTMENT"))) {
                        isParentFound = true;
                        normsLevel = norms.getId();
                        normsType = norms.getCode();
                        normsTitle = norms.getName();
                        categoryTag = norms.getTag();
                        subNormsLevel = 0;
                    } else {
                        if (norms.getChildren() != null) {
                            for (int j = 0; j < norms.getChildren().size(); j++) {
                                DbCategoryBase subNorms = norms.getChildren().get(j);
                                if (subNorms.getId() == catId) {
                                    isParentFound = true;
                                    normsLevel = norms.getId();
                                    normsType = norms.getCode();
                                    normsTitle = norms.getName();
                                    categoryTag = norms.getTag();
                                    subNormsLevel = subNorms.getId();
                                    selectedSubCategoryName = subNorms.getName();
                                    subNorms.getTag();
                                }
                                if (isParentFound) break;
                            }
                        }
                    }

                    if (isParentFound) break;
                }

                showingCachedItems = true;
                int cateId;

                if (subNormsLevel == 0) {
                    filterTitle.setText(normsTitle);
                    cateId = normsLevel;
                } else {
                    filterTitle.setText(selectedSubCategoryName);
                    cateId = subNormsLevel;
                }
                setOrderSummaryCategory(cateId, normsType);
            } else if (resultCode != RESULT_CANCELED) {
                // Any other result except cancel returns here; cancel falls through to re-enable
                // Next.
                return;
            }
        } else if (requestCode == 2) {
            // On return from past sales, Next is re-enabled and the filter reset to the last
            // category.
            footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            DbCategoryBase normsRow = getNormsDetails(categories.size() - 1);
            normsLevel = normsRow.getId();
            normsType = normsRow.getCode();
            normsTitle = normsRow.getName();
            categoryTag = normsRow.getTag();
            filterTitle.setText(normsTitle);
            onFilterChanged();
            return;
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Promotion list OK opens promotion review (request 4) when review mode is not 0,
            // otherwise the summary.
            if (CustomerData.getPromotionReviewMode() != 0) {
                Intent customerPromotion = new Intent(this, PromotionReview.class);
                customerPromotion.putExtra("TransactionType", FlagHolder.defaultMode);
                startActivityForResult(customerPromotion, 4);
                return;
            }
            startOrderSummary();
            return;
        } else if (requestCode == 3 && resultCode == RESULT_CANCELED) {
            // Promotion list cancelled: ordered lines are repriced, then Next is re-enabled below.
            for (int i = 0; i < orderLines.size(); i++) {
                OrderLines.OrderLine oDetails = orderLines.get(i);
                if (oDetails.getItemQuantity() > 0) {
                    updateOrderQuantities(this, oDetails.getItemQuantity(), oDetails);
                    orderLines.set(i, oDetails);
                }
            }
        } else if ((requestCode == 3 && resultCode == RESULT_FIRST_USER) || (requestCode == 4 && resultCode == RESULT_OK)) {
            // RESULT_FIRST_USER from the promotion list and OK from the review both go to the
            // summary.
            startOrderSummary();
            return;
        } else if (requestCode == 4 && resultCode == RESULT_CANCELED) {
            // only the next button is re-enabled below
        } else if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // The filter screen (request 6) returns key/value pairs: 0 primary category, 1
            // secondary category, 2 norm id, 3 sub norm id.
            footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            ArrayList<FilterHierarchy.FilterResponse> filterResponseList = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            resetSubNormsFilter();
            for (FilterHierarchy.FilterResponse filterData : filterResponseList) {
                switch (filterData.getKey()) {
                    case 0:
                        primarySelection = filterData.getValue();
                        for (DbCategoryBase category : primaryCategories) {
                            if (category.getCode().equals(primarySelection)) {
                                primaryFilterText.setText(category.getCategoryDescription());
                                break;
                            }
                        }
                        // The first primary and secondary results only set searchActive and
                        // filterActive; later results also refilter.
                        if (searchActive)
                            onFilterChanged();
                        searchActive = true;
                        break;
                    case 1:
                        secondarySelection = filterData.getValue();
                        for (DbCategoryBase category : secondaryCategories) {
                            if (category.getCode().equals(secondarySelection)) {
                                secondaryFilterText.setText(category.getCategoryDescription());
                                break;
                            }
                        }

                        if (filterActive)
                            onFilterChanged();
                        filterActive = true;
                        break;
                    case 2:
                        normsLevel = Integer.valueOf(filterData.getValue());
                        for (DbCategoryBase category : categories) {
                            if (category.getId() == Integer.valueOf(filterData.getValue())) {
                                normsType = category.getCode();
                                normsTitle = category.getName();
                                categoryTag = category.getTag();
                                break;
                            }
                        }
                        filterTitle.setText(normsTitle);
                        onFilterChanged();

                        if (!primarySelection.equals("0")) {
                            primarySelection.equals(getString(R.string.Msg_All));
                        }
                        break;
                    case 3:
                        // A sub norm value of "0" means none and changes nothing.
                        if (!filterData.getValue().equals("0")) {
                            subNormsLevel = Integer.valueOf(filterData.getValue());
                            DbCategoryBase subCategoryData = achievementStore.getNormDetails(filterData.getValue());
                            selectedSubCategoryName = subCategoryData.getName();
                            normsType = subCategoryData.getCode();
                            subCategoryData.getTag();
                            filterTitle.setText(selectedSubCategoryName);
                            onFilterChanged();
                        }
                        break;
                }
            }
            return;
        } else if (requestCode == scanRequestCode) {
            // Scan (request 7): OK applies the SCAN_RESULT text; cancel reopens the last row and
            // shows a toast.
            footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
            if (resultCode == RESULT_OK) {
                filterScannedResult(data.getStringExtra("SCAN_RESULT"), false);
                return;
            }
            if (resultCode == RESULT_CANCELED) {
                if (lastExpandedIndex != -1) {
                    listView.expandGroup(lastExpandedIndex);
                    keypadLayout.setVisibility(View.VISIBLE);
                    footerToolbar.setVisibility(View.GONE);
                }
                Toast.makeText(OrderTaking.this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (resultCode == RESULT_CANCELED && requestCode == 100 && AppConfig.photoMode == 2) {
            // Photo mode 2 makes the photo mandatory: cancelling the camera shows a dialog whose
            // only button opens it again.
            FileLogger.writeTaggedLog("Alert:Photo Capture Mandatory", OrderTaking.class.getSimpleName(), 4, "NAV");
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderTaking.this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_Photo_Mandatory))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            checkCameraPermission();
                        }
                    });
            builder.create().show();
            return;
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // Camera OK: the path is saved only if the file exists, and the screen finishes either
            // way.
            File td = getExternalFilesDir("/DigitalPhoto/");
            if (!td.exists()) {
                td.mkdirs();
            }
            File file = new File(td.getPath() + photoFileName);
            if (file.exists()) {
                PromotionCalculator.savePhotoPath(OrderTaking.this, RouteControlDao.getRouteNumber(), DbCstOpControl.getOutletCode(), photoTransactionKey, file.getPath(), "DigitalPhotoPath");
            }
            finishWithResult();
            return;
        } else if (requestCode == 5) {
            // POD return: photo mode 1 asks, mode 2 opens the camera, and anything else finishes.
            int capturePODSetting = AppConfig.photoMode;
            if (capturePODSetting == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderTaking.this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                checkCameraPermission();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                finishWithResult();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else if (capturePODSetting == 2) {
                checkCameraPermission();
            } else
                finishWithResult();
            return;
        } else if (resultCode == RESULT_CANCELED && requestCode == 100) {
            // A camera cancel outside mandatory mode just finishes.
            finishWithResult();
            return;
        } else {
            // Request 8 is the Bluetooth enable request from onStart.
            if (requestCode == 8 && resultCode == RESULT_OK)
                enableBI300Service();
            return;
        }
        // Reached by request 1 with result 2, 3 or cancel, and by cancelled requests 3 and 4; Next
        // was disabled when those screens opened.
        footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
    }

    /**
     * Applies keypad text to the selected line. For multi-unit lines it replaces the selected
     * unit's part. The text is then converted to a primary quantity, checked against cap quota and
     * priced. display ends as the converted text and displayQty as the typed text.
     */
    @Override
    public void onValueChanged(String display) {
        String displayQty = display;
        try {
            FileLogger.writeTaggedLog("setValue - " + display, this.getClass().getSimpleName(), 2, "NAV");
            // "0." becomes ".", so the multi-unit branch can keep a lone decimal point typed onto
            // a zero part.
            if (display.equals("0.")) {
                display = ".";
            }
            double orderQty = 0;
            OrderLines.OrderLine orderLine = displayedLines.get(selectedPosition);

            double unitSO;

            FileLogger.writeTaggedLog("DisplayQty - " + orderLine.getDisplayQuantity() + " ItemNumber:" + orderLine.getItemNumber() + ", ItemCode:" + orderLine.getItemCode(), this.getClass().getSimpleName(), 2, "NAV");
            if (display != null) {
                if (orderLine.getDisplayQuantity().contains("/")) {
                    String[] uomSO = orderLine.getDisplayQuantity().split("/");
                    String[] so = orderLine.getConvertedQuantity().split("/");
                    // Only the selected unit's part is replaced: the typed text goes into the
                    // display part and dozenCalculation of it into the converted part. A "." on a
                    // zero part is kept as "0." with the converted part unchanged.
                    if (selectedUnitIndex <= (uomSO.length - 1)) {
                        if (AppUtils.parseDoubleSafe(uomSO[selectedUnitIndex]) == 0 && display.equals(".")) {
                            uomSO[selectedUnitIndex] = "0.";
                        } else if (AppUtils.parseDoubleSafe(uomSO[selectedUnitIndex]) == 0) {
                            uomSO[selectedUnitIndex] = display;
                            so[selectedUnitIndex] = dozenCalculation(display);
                        } else if (isUnitModified) {
                            uomSO[selectedUnitIndex] = display;
                            so[selectedUnitIndex] = dozenCalculation(display);
                        } else {
                            uomSO[selectedUnitIndex] = display;
                            so[selectedUnitIndex] = dozenCalculation(uomSO[selectedUnitIndex]);
                        }
                        isUnitModified = false;
                    }
                    ArrayList<OrderLines.UnitOption> buomList = orderLine.getUomList();
                    display = "";
                    displayQty = "0";
                    // The item quantity sums each converted part times numerator over denominator.
                    // Example: parts 1 and 5 with CS 12/1 and EA 1/1 give 17.
                    for (int i = 0; i < uomSO.length; i++) {
                        OrderLines.UnitOption item = buomList.get(i);
                        FileLogger.writeTaggedLog("ItemNumber:" + item.getItemNumber() + ", Numerator:" + item.getNumerator() + ", Denominator " + item.getDenominator(), this.getClass().getSimpleName(), 2, "NAV");
                        unitSO = AppUtils.parseDoubleSafe(so[i]);
                        orderQty = orderQty + ((unitSO * item.getNumerator()) / (item.getDenominator()));

                        if (i == 0) {
                            displayQty = uomSO[i];
                            display = so[i];
                        } else {
                            displayQty = displayQty + "/" + uomSO[i];
                            display = display + "/" + so[i];
                        }
                    }

                } else {

                    // Single-unit: the converted text sets the quantity, scaled by a single unit
                    // above 1 outside UOM price mode. Example: a 24/1 unit and a converted "2"
                    // give 48.
                    String convertedDisplay = dozenCalculation(display);

                    ArrayList<OrderLines.UnitOption> buomList = orderLine.getUomList();
                    orderQty = AppUtils.parseDoubleSafe(convertedDisplay);
                    setKeypadText(AppUtils.formatDecimalPlaces(AppUtils.parseDoubleSafe(display), 2));

                    if (buomList != null && buomList.size() == 1) {
                        OrderLines.UnitOption item = buomList.get(0);
                        if (LocationConfig.getUomPriceMode() != 1 && item.getNumerator() / item.getDenominator() > 1) {
                            orderQty = (AppUtils.parseDoubleSafe(convertedDisplay)) * item.getNumerator() / item.getDenominator();
                        }
                    }
                    keypadEdited = false;
                    displayQty = display;
                    display = convertedDisplay;
                }
                FileLogger.writeTaggedLog("DisplayQty - " + display + " ItemNumber:" + orderLine.getItemNumber() + " ItemCode:" + orderLine.getItemCode(), this.getClass().getSimpleName(), 2, "NAV");
                FileLogger.writeTaggedLog("ItemQty - " + orderQty, this.getClass().getSimpleName(), 2, "NAV");

            } else {
                displayQty = "0";
                orderQty = 0;
            }
            // While quotas are on, this item's quota row takes the new quantity, and rows of other
            // items with the same quota id add their realTimeQty.
            double totalQuotaUsed = 0;
            if (RouteSettings.getCapQuotaMode() != 0) {
                if (orderLine.getCapQuota() > 0) {
                    for (OrderLines.CapQuota quota : capQuotas) {
                        if (quota.getQuotaId() != null && quota.getQuotaId().equals(orderLine.getCapQuotaId())) {
                            if (quota.getItemNumber() == Integer.valueOf(orderLine.getItemNumber())) {
                                quota.setRealTimeQty(orderQty);
                                totalQuotaUsed = totalQuotaUsed + orderQty;
                            } else
                                totalQuotaUsed = totalQuotaUsed + quota.getRealTimeQty();
                        }
                    }
                }
            }

            // Over the remaining balance (capQuota minus capQuotaUsed) the change is refused: the
            // keypad shows 0, this row's realTimeQty returns to 0, and the line keeps its earlier
            // quantity.
            if (orderLine.getCapQuota() > 0 && totalQuotaUsed > (orderLine.getCapQuota() - orderLine.getCapQuotaUsed())) {
                Toast.makeText(OrderTaking.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                setKeypadText("0");

                for (OrderLines.CapQuota quota : capQuotas) {
                    if ((quota.getQuotaId() != null && quota.getQuotaId().equals(orderLine.getCapQuotaId())) && quota.getItemNumber() == Integer.valueOf(orderLine.getItemNumber())) {
                        quota.setRealTimeQty(0);
                    }
                }
            } else {
                updateOrderQuantities(this, orderQty, orderLine);

                displayedLines.set(selectedPosition, orderLine);
                updateMainOrderDetails(orderLine);

                Button copy = (Button) findViewById(R.id.btnKeyPadCopy);
                copy.setText(orderLine.getItemQuantity() > 0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy));
                onListUpdated();
                // dozenDisabled is cleared in dozen mode so group rows show the converted text.
                if (LocationConfig.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE) || LocationConfig.getQuantityMode().equalsIgnoreCase(AppConstants.DOZEN_MODE_ALT)) {
                    dozenDisabled = false;
                }
                // The texts are set after updateOrderQuantities, whose UOM pricing test still
                // reads the previous display text.
                orderLine.setConvertedQuantity(display);
                orderLine.setDisplayQuantity(displayQty);
                groupAdapter.notifyDataSetChanged();
                listView.setSelection(selectedPosition);
            }
        } catch (Exception ex) {
            FileLogger.logException("setValue", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Copy button: sets the selected line to its suggested order or back to zero, depending on the
     * button label. The cap-quota test of the suggestion runs first for both labels and refuses
     * with a toast when over balance. Afterwards the row is selected and opened again.
     */
    public void onBtnKeyPadCopy(View view) {
        try {
            OrderLines.OrderLine orderLine = displayedLines.get(selectedPosition);
            resetDisplayQty(orderLine);
            double totalQuotaUsed = 0.0;
            if (RouteSettings.getCapQuotaMode() != 0 && orderLine.getCapQuota() > 0.0) {
                int so = (int) orderLine.getSuggestedOrder();
                for (OrderLines.CapQuota quota : capQuotas) {
                    if (quota.getQuotaId() != null && quota.getQuotaId().equals(orderLine.getCapQuotaId())) {
                        if (quota.getItemNumber() == Integer.valueOf(orderLine.getItemNumber())) {
                            quota.setRealTimeQty(so);
                            totalQuotaUsed += so;
                        } else {
                            totalQuotaUsed += quota.getRealTimeQty();
                        }
                    }
                }
            }
            if (orderLine.getCapQuota() > 0.0 && totalQuotaUsed > orderLine.getCapQuota() - orderLine.getCapQuotaUsed()) {
                Toast.makeText(this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                for (OrderLines.CapQuota quota : capQuotas) {
                    if (quota.getQuotaId() != null && quota.getQuotaId().equals(orderLine.getCapQuotaId()) && quota.getItemNumber() == Integer.valueOf(orderLine.getItemNumber())) {
                        quota.setRealTimeQty(0.0);
                    }
                }
                return;
            }
            // The line quantity is set to the suggestion before the label check. The final
            // quantity comes from updateOrderQuantities below, with copyQty truncated to int (7.5
            // becomes 7).
            orderLine.setItemQuantity(orderLine.getSuggestedOrder());
            int copyQty = (int) orderLine.getSuggestedOrder();
            Button button = (Button) findViewById(R.id.btnKeyPadCopy);
            String clearedQty = "0";
            boolean isCleared = false;
            // Clear writes one "0" per unit joined by "/", for example "0/0/0" for three units.
            if (button != null && button.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                setKeypadText("0");
                ArrayList<OrderLines.UnitOption> buomList = orderLine.getUomList();
                for (int i = 0; i < buomList.size(); i++) {
                    if (i > 0) {
                        clearedQty = clearedQty + "/0";
                    }
                }
                orderLine.setDisplayQuantity(clearedQty);
                orderLine.setConvertedQuantity(clearedQty);
                displayedLines.set(selectedPosition, orderLine);
                updateMainOrderDetails(orderLine);
                button.setText(getString(R.string.MenuBtnText_Copy));
                copyQty = 0;
                isCleared = true;
            } else if (button != null) {
                // Copy relabels the button Clear only when the copied amount is above 0;
                // multi-unit lines convert it through applyUomConversion.
                if (copyQty > 0) {
                    button.setText(getString(R.string.MenuBtnText_Clear));
                }
                if (orderLine.getDisplayQuantity().contains("/")) {
                    applyUomConversion(orderLine, copyQty, this);
                    copyQty = (int) orderLine.getItemQuantity();
                    setKeypadText("0");
                } else {
                    String copyQtyText = String.valueOf(copyQty);
                    orderLine.setDisplayQuantity(copyQtyText);
                    orderLine.setConvertedQuantity(copyQtyText);
                }
            }
            updateOrderQuantities(this, copyQty, orderLine);
            displayedLines.set(selectedPosition, orderLine);
            updateMainOrderDetails(orderLine);
            // After a clear the list is refiltered, which can drop the line from the current
            // filter.
            if (isCleared) {
                onFilterChanged();
            }
            // If the list still reaches lastExpandedIndex, that row is reopened; otherwise the row
            // before it. Example: a filter shrinking from 5 to 4 rows with index 4 open reopens
            // row 3.
            if (displayedLines.size() > lastExpandedIndex) {
                onKeyPadSelect(lastExpandedIndex);
                listView.expandGroup(lastExpandedIndex);
                return;
            }
            onKeyPadSelect(lastExpandedIndex - 1);
            listView.expandGroup(lastExpandedIndex - 1);
        } catch (Exception ex) {
            FileLogger.logException("btnCopy - onClick", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Moves the keypad to the next row, stopping at the last one. keyPadDownClicked keeps
     * onDataChanged from collapsing the row, and the unit resets to the first.
     */
    public void onBtnKeyPadDown(View view) {
        try {
            if (selectedPosition < groupAdapter.getGroupCount() - 1) {
                selectedPosition++;
            }
            keyPadDownClicked = true;
            if (expandedGroupIndex != -1) {
                listView.collapseGroup(expandedGroupIndex);
                expandedGroupIndex = selectedPosition;
            }
            selectedUnitIndex = 0;
            onKeyPadSelect(selectedPosition);
            listView.expandGroup(selectedPosition);
        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadDown", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Cycles the keypad unit to the next entry of the line's unit list, wrapping to the first;
     * lists with one unit or none do nothing. In UOM price mode the open row's price, MRP and tax
     * texts are rescaled by the new unitRatio. Example: price 2.00 with a 12/1 unit shows 24.00.
     */
    public void onBtnKeyPadUnit(View v) {
        try {
            OrderLines.OrderLine oDetails = displayedLines.get(selectedPosition);

            if (oDetails.getUomList() == null || oDetails.getUomList().size() == 0)
                oDetails.setUomList(UomConverter.getBUOMListByItemCode(this, oDetails.getItemCode(), true));

            ArrayList<OrderLines.UnitOption> uomList = oDetails.getUomList();

            if (uomList.size() <= 1)
                return;

            unitRatio = 0;
            // The text is read once before the loop, so changing the button inside the loop cannot
            // make a later unit match again.
            String txt = unitButton.getText().toString();
            for (int i = 0; i < uomList.size(); i++) {
                if (txt.equals(uomList.get(i).getUomCode())) {
                    String nextUnit;
                    if (i == uomList.size() - 1) {
                        nextUnit = uomList.get(0).getUomCode();
                        selectedUnitIndex = 0;
                        if (LocationConfig.getUomPriceMode() == 1)
                            unitRatio = uomList.get(0).getNumerator() / uomList.get(0).getDenominator();
                    } else {
                        nextUnit = uomList.get(i + 1).getUomCode();
                        selectedUnitIndex = i + 1;
                        if (LocationConfig.getUomPriceMode() == 1)
                            unitRatio = uomList.get(i + 1).getNumerator() / uomList.get(i + 1).getDenominator();
                    }
                    unitButton.setText(nextUnit);
                    if (LocationConfig.getUomPriceMode() == 1) {
                        String strPrice = AppUtils.formatDecimal(AppUtils.roundDecimal(oDetails.getItemPrice() * unitRatio, AppStartup.getDecimalPlaces()));
                        String strMrp = AppUtils.formatDecimal(oDetails.getMrp() * unitRatio);
                        TextView valuePrice = (TextView) findViewById(unitPriceViewId);
                        valuePrice.setText(strPrice);
                        ((TextView) findViewById(mrpViewId)).setText(strMrp);

                        String taxAmt = AppUtils.formatDecimal(oDetails.getUnitPriceInclTax() * unitRatio);
                        TextView taxAmtTxtView = (TextView) findViewById(taxViewId);
                        taxAmtTxtView.setText(taxAmt);
                    }

                    // A blank currentValue is set to "0".
                    if (currentValue.trim().equals("")) {
                        currentValue = "0";
                    }
                    setKeypadText("0");

                    // isUnitModified is raised as on row selection; onValueChanged lowers it after
                    // the next write.
                    isUnitModified = true;
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("setUnit", ex, this.getClass().getSimpleName());
        }
    }

    /** Puts the dozen button back to the configured default (unit or dozen) for the next row. */
    public void onBtnKeyPadDozen_reset() {
        if (dozenButton != null)
            dozenButton.setText(LocationConfig.getDefaultDozenMode() == 0 ? getResources().getString(R.string.LblText_Unit) : getResources().getString(R.string.LblText_Dozen));
    }

    /**
     * Toggles the label between dozen and unit. Minus, plus and backspace read the label to pick
     * their step and which text they edit.
     */
    public void onBtnKeyPadDozen(View v) {
        try {
            if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)))
                dozenButton.setText(getResources().getString(R.string.LblText_Unit));
            else
                dozenButton.setText(getResources().getString(R.string.LblText_Dozen));

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadDozen", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Expandable adapter with one child per line: group rows show the line summary, and the single
     * child shows prices, stock, lag and quota for the open line. Its constructor makes the given
     * list the screen's displayedLines.
     */
    public class OrderListAdapter extends BaseExpandableAdapter {

        public OrderListAdapter(ArrayList<OrderLines.OrderLine> orderDetailsArrayList) {
            super(orderDetailsArrayList.size(), 1);
            // Building the adapter replaces displayedLines. Every index lookup in this screen
            // refers to the lines onDataChanged last showed.
            displayedLines = orderDetailsArrayList;
            // Value views get ids offset by the line count; with 20 lines, quantity views use
            // 0..19 and value views 20..39.
            quotaViewIdBase = displayedLines.size();
        }

        /**
         * Builds the detail view of the open line from a fresh inflate each time. It sets
         * selectedPosition to the group, computes uomPrice in UOM price mode, and records the
         * price, MRP, tax and value view ids for onBtnKeyPadUnit. These are layout ids, so a later
         * findViewById returns the first matching view in the activity.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
            View childView = null;
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                childView = inflater.inflate(R.layout.order_taking_child, null);
                if (childView == null) return childView;

                listView.smoothScrollToPosition(groupPosition);
                selectedPosition = groupPosition;
                OrderLines.OrderLine oDetails = displayedLines.get(groupPosition);

                TextView tvSPQty = (TextView) childView.findViewById(R.id.tvStkValue);
                TextView tvLagValue = (TextView) childView.findViewById(R.id.tvLagValue);
                TextView unitPrText = (TextView) childView.findViewById(R.id.tvUnitPr);
                TextView unitPrValue = (TextView) childView.findViewById(R.id.tvUnitPrValue);
                LinearLayout linUnitPr = (LinearLayout) childView.findViewById(R.id.LinUnitPr);
                LinearLayout linUnitPrValue = (LinearLayout) childView.findViewById(R.id.LinUnitPrValue);
                TextView tvMRPValue = (TextView) childView.findViewById(R.id.tvMrpValue);
                TextView tvValue = (TextView) childView.findViewById(R.id.tvValue);
                TextView tvMRP = (TextView) childView.findViewById(R.id.tvMRP);
                LinearLayout linMRP = (LinearLayout) childView.findViewById(R.id.LinearLayoutMRP);
                LinearLayout linMRPValue = (LinearLayout) childView.findViewById(R.id.LinearLayoutMRPValue);
                LinearLayout linInclvTaxLPAT = (LinearLayout) childView.findViewById(R.id.LinInclvTaxLPAT);
                TextView lblInclvTax = (TextView) childView.findViewById(R.id.tvInclvTaxLPAT);
                LinearLayout linInclvTaxLPATValue = (LinearLayout) childView.findViewById(R.id.LinInclvTaxLPATValue);
                TextView tvInclvTaxValue = (TextView) childView.findViewById(R.id.tvInclvTaxLPATValue);
                TextView tvLag = (TextView) childView.findViewById(R.id.tvLag);

                if (LocationConfig.getFlag519() == 1) {
                    linInclvTaxLPAT.setVisibility(View.VISIBLE);
                    lblInclvTax.setVisibility(View.VISIBLE);
                    linInclvTaxLPATValue.setVisibility(View.VISIBLE);
                    tvInclvTaxValue.setVisibility(View.VISIBLE);
                    tvInclvTaxValue.setText(LocationConfig.getUomPriceMode() == 1 ? AppUtils.formatDecimal(oDetails.getUnitPriceInclTax() * unitRatio) : AppUtils.formatDecimal(oDetails.getUnitPriceInclTax()));
                    unitPrValue.setVisibility(View.GONE);
                    unitPrText.setVisibility(View.GONE);
                    linUnitPr.setVisibility(View.GONE);
                    linUnitPrValue.setVisibility(View.GONE);
                } else {
                    linInclvTaxLPAT.setVisibility(View.GONE);
                    lblInclvTax.setVisibility(View.GONE);
                    linInclvTaxLPATValue.setVisibility(View.GONE);
                    tvInclvTaxValue.setVisibility(View.GONE);
                    unitPrValue.setVisibility(View.VISIBLE);
                    unitPrText.setVisibility(View.VISIBLE);
                    linUnitPr.setVisibility(View.VISIBLE);
                    linUnitPrValue.setVisibility(View.VISIBLE);
                }
                if (LocationConfig.getMrpDisplayMode() == 1) {
                    linMRP.setVisibility(View.VISIBLE);
                    linMRPValue.setVisibility(View.VISIBLE);
                    tvMRP.setVisibility(View.VISIBLE);
                    tvMRPValue.setVisibility(View.VISIBLE);
                } else {
                    linMRP.setVisibility(View.GONE);
                    linMRPValue.setVisibility(View.GONE);
                    tvMRP.setVisibility(View.GONE);
                    tvMRPValue.setVisibility(View.GONE);
                }

                String itemNo = oDetails.getItemNumber();
                // Outside stock take mode the lag shows element 0 of getSalesAvgQtyAndSalesLag; in
                // stock take mode it shows the closing stock.
                if (AppConfig.stockTakeMode != 1) {
                    tvLagValue.setText(getSalesAvgQtyAndSalesLag(itemNo)[0]);
                    tvLag.setText(getString(R.string.LblText_Lag));
                } else {
                    tvLagValue.setText(String.valueOf(oDetails.getClosingStockQty()));
                    tvLag.setText(getString(R.string.LblText_CSQ));
                }

                // The stock quantity text from PromotionCalculator is parsed with Double.valueOf
                // and formatted by UomConverter.
                String costprice = PromotionCalculator.getStockQuantity(OrderTaking.this, AppUtils.parseIntSafe(itemNo));
                tvSPQty.setText(UomConverter.setAutoSOWithFlag(OrderTaking.this, oDetails.getItemCode(), Double.valueOf(costprice), true));
                // uomPrice, read by updateOrderQuantities in UOM price mode, is set here as item
                // price times unitRatio, rounded. Example: 1.25 × 12 = 15.00.
                if (LocationConfig.getUomPriceMode() == 1) {
                    oDetails.setUomPrice(AppUtils.roundDecimal(oDetails.getItemPrice() * unitRatio, AppStartup.getDecimalPlaces()));
                    unitPrValue.setText(AppUtils.formatDecimal(oDetails.getUomPrice()));
                    tvMRPValue.setText(AppUtils.formatDecimal(oDetails.getMrp() * unitRatio));
                } else {
                    unitPrValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(oDetails.getItemPrice(), AppStartup.getDecimalPlaces())));
                    tvMRPValue.setText(AppUtils.formatDecimal(oDetails.getMrp()));
                }
                tvValue.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(oDetails.getValue(), AppStartup.getDecimalPlaces())));
                TextView tvAPSO = (TextView) childView.findViewById(R.id.tvAvailableQuota);
                TextView tvAPSOValue = (TextView) childView.findViewById(R.id.tvAvailableQuotaValue);
                LinearLayout linAvilableQuota = (LinearLayout) childView.findViewById(R.id.LinAvailableQuota);
                LinearLayout linAvilableQuotaValue = (LinearLayout) childView.findViewById(R.id.LinAvailableQuotaValue);
                if (RouteSettings.getCapQuotaMode() != 0) {
                    // The balance is capQuota minus capQuotaUsed; with no quota id, every "0"
                    // character in the label text becomes "-".
                    double balaceQuota = (oDetails.getCapQuota() - oDetails.getCapQuotaUsed());
                    tvAPSO.setVisibility(View.VISIBLE);
                    tvAPSOValue.setVisibility(View.VISIBLE);
                    linAvilableQuota.setVisibility(View.VISIBLE);
                    linAvilableQuotaValue.setVisibility(View.VISIBLE);
                    tvAPSOValue.setText(UomConverter.setAutoSOWithFlag(OrderTaking.this, oDetails.getItemCode(), balaceQuota, true));
                    if (oDetails.getCapQuotaId() == null || oDetails.getCapQuotaId().length() == 0)
                        tvAPSO.setText(tvAPSO.getText().toString().replace("0", "-"));
                } else {
                    tvAPSO.setVisibility(View.GONE);
                    tvAPSOValue.setVisibility(View.GONE);
                    linAvilableQuota.setVisibility(View.GONE);
                    linAvilableQuotaValue.setVisibility(View.GONE);
                }

                valueViewId = tvValue.getId();
                unitPriceViewId = unitPrValue.getId();
                mrpViewId = tvMRPValue.getId();
                taxViewId = tvInclvTaxValue.getId();
                // The line is written back to both lists at selectedPosition, which was just set
                // to groupPosition.
                displayedLines.set(selectedPosition, oDetails);
                updateMainOrderDetails(oDetails);
            } catch (Exception ex) {
                FileLogger.logException("getChildView", ex, OrderListAdapter.class.getSimpleName());
            }

            return childView;
        }

        /**
         * Builds or recycles a row through GroupViewHolder. The quantity shows the converted text
         * while dozenDisabled is off and the typed text otherwise, and values show "0" instead of
         * "0.0". Backgrounds mark the expanded, fulfilment-over-quantity and ordered states.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            OrderLines.OrderLine oDetails;

            try {
                if (convertView != null) {
                    holder = (GroupViewHolder) convertView.getTag();
                } else {
                    holder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.order_taking_list_main, null);

                    holder.itemDesc = (TextView) convertView.findViewById(R.id.tvItemDesc);
                    holder.orderQty = (TextView) convertView.findViewById(R.id.tvOrderQty);
                    holder.itemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
                    holder.orderValue = (TextView) convertView.findViewById(R.id.tvOrderValue);
                    holder.orderSo = (TextView) convertView.findViewById(R.id.tvOrderSO);
                    holder.row1 = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    holder.row2 = (LinearLayout) convertView.findViewById(R.id.lstRow2);
                    holder.separator = (LinearLayout) convertView.findViewById(R.id.linSeparator);
                    holder.basePackSeparator = (LinearLayout) convertView.findViewById(R.id.linBasePackSeparator);
                    holder.promoIcon = (ImageView) convertView.findViewById(R.id.imgPromo);
                    holder.fullFillValue = (TextView) convertView.findViewById(R.id.tvFullFillValue);
                    holder.fullFillIcon = (ImageView) convertView.findViewById(R.id.imageViewFullFill);
                    convertView.setTag(holder);
                }

                if (holder == null) return convertView;
                oDetails = displayedLines.get(groupPosition);

                if (LocationConfig.getItemCodeDisplayMode() == 1)
                    holder.itemCode.setText(oDetails.getDisplayCode());
                else
                    holder.itemCode.setText(oDetails.getItemCode());

                // Ids are set per position so each row's quantity and value views have distinct
                // ids.
                holder.orderQty.setId(groupPosition);
                holder.itemDesc.setText(oDetails.getItemDescription());
                holder.orderQty.setText(!dozenDisabled ? oDetails.getConvertedQuantity() : oDetails.getDisplayQuantity());
                holder.orderValue.setId(quotaViewIdBase + groupPosition);
                if (isFullFill) {
                    holder.fullFillValue.setText(oDetails.getFulfillDisplay());
                } else {
                    holder.fullFillValue.setVisibility(View.GONE);
                    holder.fullFillIcon.setVisibility(View.GONE);
                    holder.row1.setWeightSum(6.0f);
                }
                String value;
                if (LocationConfig.getFlag519() == 1) {
                    value = AppUtils.formatDecimal(AppUtils.roundDecimal(oDetails.getValueInclTax(), AppStartup.getDecimalPlaces()));
                    if (value.equals("0.0"))
                        value = "0";
                    holder.orderValue.setText(value);
                } else {
                    value = AppUtils.formatDecimal(AppUtils.roundDecimal(oDetails.getValue(), AppStartup.getDecimalPlaces()));
                    if (value.equals("0.0"))
                        value = "0";
                    holder.orderValue.setText(value);
                }
                // The suggested order text starts as "0" and is formatted on first display, then
                // reused.
                if (oDetails.getSuggestedOrderText().equals("0")) {
                    oDetails.setSuggestedOrderText(UomConverter.setAutoSO(OrderTaking.this, oDetails.getItemCode(), oDetails.getSuggestedOrder()));
                }

                holder.orderSo.setText(oDetails.getSuggestedOrderText());

                boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
                if (isExpanded) {
                    holder.orderQty.setTypeface(null, Typeface.BOLD);
                    if (holder.row1 != null && holder.row2 != null) {
                        if (isLargeScreen && AppConfig.layoutType != 34) {
                            holder.row1.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                            holder.row2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
                        } else {
                            holder.row1.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                            holder.row2.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
                        }
                        holder.separator.setVisibility(View.GONE);
                    }
                } else {
                    holder.orderQty.setTypeface(null, Typeface.NORMAL);
                    if (holder.row1 != null && holder.row2 != null) {
                        double orderQty = 0;
                        if (oDetails.getItemQuantity() > 0)
                            holder.separator.setVisibility(View.VISIBLE);
                        else
                            holder.separator.setVisibility(View.GONE);

                        // A fulfilled fulfilment row whose quantity exceeds the fulfilled quantity
                        // gets the fulfilment background.
                        if (isFullFill && oDetails.getItemQuantity() > oDetails.getFulfillQuantity() && oDetails.isFullFilled()) {
                            if (isLargeScreen) {
                                holder.row1.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                                holder.row2.setBackgroundResource(R.drawable.lstrow_full_fill_qty_large);
                            } else {
                                holder.row1.setBackgroundResource(R.drawable.lstrow_full_fill_qty);
                                holder.row2.setBackgroundResource(R.drawable.lstrow_full_fill_qty);
                            }
                        } else {
                            // Highlight mode 0 marks any line with a quantity. Other modes mark
                            // hierarchy items whose own quantity or group total reaches the
                            // suggested order. Example: suggestion 6, own 2, group 7 is marked.
                            if (AppConfig.highlightMode == 0) {
                                if (oDetails.getItemQuantity() > 0) {
                                    if (isLargeScreen) {
                                        holder.row1.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                        holder.row2.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                    } else {
                                        holder.row1.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                        holder.row2.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                    }
                                } else {
                                    if (isLargeScreen) {
                                        holder.row1.setBackgroundResource(R.drawable.lstrow_row1_large);
                                        holder.row2.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    } else {
                                        holder.row1.setBackgroundResource(R.drawable.lstrow_row1);
                                        holder.row2.setBackgroundResource(R.drawable.lstrow_row1);
                                    }
                                }
                            } else {
                                if (oDetails.isHierarchyItem()) {
                                    for (OrderLines.OrderLine orderLine : orderLines) {
                                        if (orderLine.getHierarchyCode() != null && oDetails.getHierarchyCode() != null && orderLine.getHierarchyCode().equals(oDetails.getHierarchyCode())) {
                                            orderQty = orderQty + orderLine.getItemQuantity();
                                        }
                                    }

                                    if (oDetails.getItemQuantity() >= oDetails.getSuggestedOrder() || orderQty >= oDetails.getSuggestedOrder()) {
                                        if (isLargeScreen) {
                                            holder.row1.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                            holder.row2.setBackgroundResource(R.drawable.lstrow_qty_row1_large);
                                        } else {
                                            holder.row1.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                            holder.row2.setBackgroundResource(R.drawable.lstrow_qty_row1);
                                        }
                                    } else {
                                        if (isLargeScreen) {
                                            holder.row1.setBackgroundResource(R.drawable.lstrow_row1_large);
                                            holder.row2.setBackgroundResource(R.drawable.lstrow_row1_large);
                                        } else {
                                            holder.row1.setBackgroundResource(R.drawable.lstrow_row1);
                                            holder.row2.setBackgroundResource(R.drawable.lstrow_row1);
                                        }
                                    }
                                } else {
                                    if (isLargeScreen) {
                                        holder.row1.setBackgroundResource(R.drawable.lstrow_row1_large);
                                        holder.row2.setBackgroundResource(R.drawable.lstrow_row1_large);
                                    } else {
                                        holder.row1.setBackgroundResource(R.drawable.lstrow_row1);
                                        holder.row2.setBackgroundResource(R.drawable.lstrow_row1);
                                    }
                                }
                            }
                        }
                    }
                }
                if (oDetails.getIsPromoEnabled().equals("1"))
                    holder.promoIcon.setVisibility(View.VISIBLE);
                else
                    holder.promoIcon.setVisibility(View.GONE);

                int colorID;
                // A comma-separated colour code on the line wins; otherwise the category tag is
                // used, and a colour id of 0 means black text.
                if (oDetails.getColorCode() != null && oDetails.getColorCode().length() > 0 && oDetails.getColorCode().contains(",")) {
                    colorID = AppUtils.getColorId(oDetails.getColorCode().split(","));
                } else {
                    colorID = AppUtils.getColorId(new String[]{categoryTag});
                }

                if (colorID != 0) {
                    holder.itemDesc.setTextColor(colorID);
                    holder.orderSo.setTextColor(colorID);
                    holder.orderQty.setTextColor(colorID);
                    holder.itemCode.setTextColor(colorID);
                    holder.fullFillValue.setTextColor(colorID);
                    holder.orderValue.setTextColor(colorID);
                } else {
                    holder.itemDesc.setTextColor(Color.BLACK);
                    holder.orderSo.setTextColor(Color.BLACK);
                    holder.orderQty.setTextColor(Color.BLACK);
                    holder.itemCode.setTextColor(Color.BLACK);
                    holder.fullFillValue.setTextColor(Color.BLACK);
                    holder.orderValue.setTextColor(Color.BLACK);
                }
                // Separator colour marks where a new hierarchy group starts
                int configIndex = groupPosition > 0 ? (groupPosition - 1) : 0;
                // Row 0 compares with itself, so when it has a hierarchy code it always gets the
                // normal separator colour.
                if (displayedLines.get(configIndex).getHierarchyCode() != null) {
                    if (oDetails.getHierarchyCode() != null) {
                        if (oDetails.getHierarchyCode().equals(displayedLines.get(configIndex).getHierarchyCode())) {
                            holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                        } else {
                            holder.basePackSeparator.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
                        }
                    }
                }
                // Free goods are drawn in bold.
                if (oDetails.getIsFreeGood() == 1) {
                    holder.itemDesc.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.orderSo.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.orderQty.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.itemCode.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.orderValue.setTypeface(Typeface.DEFAULT_BOLD);
                }
            } catch (Exception ex) {
                FileLogger.logException("getGroupView", ex, OrderListAdapter.class.getSimpleName());
            }
            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        // Returns the sales lag in days and the average sales quantity
        public final String[] getSalesAvgQtyAndSalesLag(String itemNumber) {
            // Element 0 is the absolute date difference of the first cursor row's SalesDate, and
            // element 1 is the mean SalesQty over all rows. Example: rows of 4, 6 and 8 give
            // "6.0". A null cursor or no rows give "0" and "0".
            String[] salesData = new String[2];
            try {
                Cursor mCur = PromotionCalculator.getSalesHistory(OrderTaking.this, itemNumber);
                if (mCur == null) {
                    salesData[0] = "0";
                    salesData[1] = "0";
                    return salesData;
                }
                if (mCur.moveToFirst()) {
                    salesData[0] = String.valueOf(Math.abs(AppUtils.getDateDifference(mCur.getString(mCur.getColumnIndex("SalesDate")))));
                    double qty = 0;
                    int i = 0;
                    do {
                        qty = qty + AppUtils.parseDoubleSafe(mCur.getString(mCur.getColumnIndex("SalesQty")));
                        i += 1;
                    } while (mCur.moveToNext());
                    if (i > 0) {
                        salesData[1] = String.valueOf(qty / i);
                    } else {
                        salesData[1] = "0";
                    }
                } else {
                    salesData[0] = "0";
                    salesData[1] = "0";
                }
                mCur.close();
            } catch (Exception ex) {
                FileLogger.logException("getSalesAvgQtyAndSalesLag", ex, OrderListAdapter.class.getSimpleName());
            }
            return salesData;
        }
    }

    /**
     * Views of one group row, kept as the row's tag so recycled rows skip findViewById.
     */
    public class GroupViewHolder {
        public TextView itemDesc;
        public TextView orderQty;
        public TextView itemCode;
        public TextView orderValue;
        public TextView orderSo;
        public LinearLayout row1;
        public LinearLayout row2;
        public LinearLayout separator;
        public LinearLayout basePackSeparator;
        public ImageView promoIcon;
        public ImageView fullFillIcon;
        public TextView fullFillValue;
    }

    /**
     * Copies quota id, cap and used amount from the capQuotas rows matching the line's item
     * number; if several match, the last one wins.
     */
    public final void loadItemCapQuota(OrderLines.OrderLine orderLine) {
        try {
            for (int i = 0; i < capQuotas.size(); i++) {
                OrderLines.CapQuota quota = capQuotas.get(i);
                if (quota.getItemNumber() == Integer.valueOf(orderLine.getItemNumber())) {
                    orderLine.setCapQuotaId(quota.getQuotaId());
                    orderLine.setCapQuota(quota.getCapQuota());
                    orderLine.setCapQuotaUsed(quota.getQuotaUsed());
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadItemCapQuota", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Writes the edited object into orderLines at the first entry with the same item number.
     */
    public final void updateMainOrderDetails(OrderLines.OrderLine orderDetails) {
        try {
            for (int i = 0; i < orderLines.size(); i++) {
                OrderLines.OrderLine oDetails = orderLines.get(i);

                if (oDetails.getItemNumber().equals(orderDetails.getItemNumber())) {
                    orderLines.set(i, orderDetails);
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateMainOrderDetails", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Replaces capQuotas with the quota rows for key (the PrevTransactionKey extra, -1 for a new
     * order). Balance is computed as cap minus used, and the stored realTimeQty is kept.
     */
    public final void loadCapQuota(int key) {
        try {
            Cursor curCapQuota;

            capQuotas = new ArrayList<>();

            curCapQuota = orderDb.getCapQuotas(key);

            if (curCapQuota != null) {
                for (boolean b = curCapQuota.moveToFirst(); b; b = curCapQuota.moveToNext()) {
                    OrderLines oDetailsList = new OrderLines();
                    OrderLines.CapQuota quota = oDetailsList.new CapQuota();
                    quota.setQuotaId(curCapQuota.getString(curCapQuota.getColumnIndex("RouteProductCapQuotaID")));
                    quota.setItemNumber(curCapQuota.getInt(curCapQuota.getColumnIndex("ItemNumber")));
                    double capQuota = curCapQuota.getDouble(curCapQuota.getColumnIndex("CapQuota"));
                    quota.setCapQuota(capQuota);
                    double quotaUsed = curCapQuota.getDouble(curCapQuota.getColumnIndex("QuotaUsed"));
                    quota.setQuotaUsed(quotaUsed);
                    quota.setBalance(capQuota - quotaUsed);
                    quota.setRealTimeQty(curCapQuota.getDouble(curCapQuota.getColumnIndex("RealTimeQty")));

                    capQuotas.add(quota);
                }
                curCapQuota.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("loadCapQuota", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Sets the invoice comment from the first comment row: invoice text, else the delivery
     * instruction text, else empty.
     */
    public final void loadOrderComments(int tnxID) {
        try {
            Cursor curHierarchy;
            curHierarchy = orderDb.getOrderComments(tnxID);

            if (curHierarchy != null && curHierarchy.moveToFirst()) {

                String comments = curHierarchy.getString(curHierarchy.getColumnIndex("InvoiceCommentText"));

                if (comments == null || comments.length() == 0) {
                    comments = curHierarchy.getString(curHierarchy.getColumnIndex("DeliveryInstructText"));
                    if (comments == null || comments.length() == 0) {
                        comments = "";
                    }
                }

                OrderTransaction.setInvoiceComment(comments);
            }
            if (curHierarchy != null)
                curHierarchy.close();
        } catch (Exception ex) {
            FileLogger.logException("loadOrderComments", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Replaces every orderLines entry whose item number matches any line of orderArray; unlike
     * updateMainOrderDetails, every match is replaced, not only the first.
     */
    public final void updateMainOrderArray(ArrayList<OrderLines.OrderLine> orderArray) {
        try {
            for (int i = 0; i < orderLines.size(); i++) {
                for (OrderLines.OrderLine orderdetail : orderArray) {
                    if (orderLines.get(i).getItemNumber().equals(orderdetail.getItemNumber())) {
                        orderLines.set(i, orderdetail);
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateMainOrderArray", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Overrides quotaUsed with EditedUsedQuota for each quota id of the edited transaction.
     * loadPreviousData calls it before loadOrderData so lines copy the adjusted value.
     */
    public final void loadPreviousCapQuotaData(int tnxID) {
        try {
            Cursor curCapQuotaDetails;

            curCapQuotaDetails = orderDb.getCapQuotaDetails(tnxID);
            if (curCapQuotaDetails != null && curCapQuotaDetails.moveToFirst()) {
                do {
                    String quotaID = curCapQuotaDetails.getString(curCapQuotaDetails.getColumnIndex("RouteProductCapQuotaID"));
                    double editQuotaUsed = curCapQuotaDetails.getDouble(curCapQuotaDetails.getColumnIndex("EditedUsedQuota"));

                    for (OrderLines.CapQuota quota : capQuotas) {
                        if (quota.getQuotaId().equals(quotaID)) {
                            quota.setQuotaUsed(editQuotaUsed);
                        }
                    }

                } while (curCapQuotaDetails.moveToNext());
            }
            if (curCapQuotaDetails != null)
                curCapQuotaDetails.close();
        } catch (Exception ex) {
            FileLogger.logException("loadPreviousCapQuotaData", ex, OrderTaking.class.getSimpleName());
        }
    }

    /**
     * Finishes at once if AppUtils.checkActivityLoaded says so. Otherwise it reads orderType,
     * builds the toolbars, sets RESULT_CANCELED as the default result, runs initialize before
     * loadViewInThread, and keeps the default Bluetooth adapter for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            orderType = getIntent().getIntExtra("OrderType", 0);

            setContentView(R.layout.order_taking);

            // 301 and item_next are answered in handleCustomMenuItem; 102 is consumed there with
            // no action.
            setupToolbars(true, true, true, true, true, new int[]{301, 103, R.id.item_next}, new int[]{102}, getString(R.string.TitleText_Order_Taking));

            // RESULT_CANCELED is the default, so a finish without setResult, such as after a
            // failed save, reports cancel.
            setResult(RESULT_CANCELED);
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");

            initialize();
            hideHeaders();
            loadAdvanceSpinner();
            loadViewInThread();
            if (LocationConfig.getBalanceCapacityMode() == 1) {
                showBalanceCapacityAlert(OrderTransaction.getDiscountRate());
            }
            attachTouchListeners();

            ad = BluetoothAdapter.getDefaultAdapter();

            FileLogger.writeTaggedLog("onCreate:End", this.getClass().getSimpleName(), 4, "NAV");
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Logs the line count, clears the activity record and drops the scanner service after calling
     * bi300S.c().
     */
    @Override
    public void onDestroy() {
        if (orderLines != null) {
            FileLogger.writeTaggedLog("marrListOrderDetails:Count " + orderLines.size(), OrderTaking.class.getSimpleName(), 4, "NAV");
        }
        AppUtils.clearDestroyedActivity(this, "OrderTaking - onDestroy");

        super.onDestroy();
        if (ad != null) {
            ad = null;
        }
        if (bi300S != null) {
            bi300S.c();
            bi300S = null;
        }
    }

    /**
     * Code 2 is the camera request from checkCameraPermission; a grant starts the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if ((grantResults.length > 0) && (requestCode == 2)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, OrderTaking.class.getName());
        }
    }

    /**
     * When the camera permission is already granted the photo starts at once; the 2 here is the
     * request code onRequestPermissionsResult checks.
     */
    public final void checkCameraPermission() {
        if (CommonMethodsV2.isPermissionGranted(this,
                new String[]{Manifest.permission.CAMERA}, 2)) {
            takePicture();
        }
    }

    /**
     * The language is applied before super.onResume.
     */
    @Override
    public void onResume() {
        AppUtils.setLanguage(this);
        super.onResume();
    }

    /**
     * With a scanner address configured and scanner mode 1, an adapter that is off is asked to
     * turn on (request 8, answered by enableBI300Service), and an adapter that is on connects at
     * once. enableBI300Service does nothing when the service already exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (AppConfig.scannerMacAddress.length() > 0 && RouteSettings.getScannerMode() == 1) {
                if (!ad.isEnabled()) {
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetoothIntent, 8);
                } else {
                    enableBI300Service();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onStart", ex, this.getClass().getSimpleName());
        }
    }
}
