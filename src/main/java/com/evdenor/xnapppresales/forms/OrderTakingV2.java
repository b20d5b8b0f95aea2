package com.evdenor.xnapppresales.forms;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.FileLogger;
import app.data.PromotionQueries;
import app.data.VoidTransaction;
import app.data.TaxCalculator;
import app.data.LocationConfig;
import app.core.model.PreOrderManager;
import app.core.model.OrderLines;
import app.data.OrderTransaction;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.CommonMethodsV2;
import app.util.FlagHolder;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import app.data.HeldOrderDao;
import app.data.NormRepository;
import app.data.PromotionCalculator;
import app.data.PromotionQuery;
import app.util.AppConstants;
import app.util.UomConverter;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import java.util.HashMap;
import app.data.PresoldOrderLine;
import app.core.model.ReportData;
import app.core.model.OrderLines.OrderLine;
import app.core.model.PreOrderManager.PreOrderItem;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import app.background.HttpConnections;
import app.data.BeatTargetDao;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.RouteControlDao;
import app.data.RouteReports;
import app.data.RtDocumentDb;
import app.presales.sync.SyncManager;
import app.util.AppLogger;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import app.zaldalix.OrderConfirmChecker;
import app.util.KeyPadLocation;
import app.data.ReceiptBase;
import android.net.Uri;
import android.provider.MediaStore;
import app.data.DbCstOpControl;
import app.core.model.OrderLines.UnitOption;
import app.core.model.OrderLines.CapQuotaEntry;
import java.io.File;
import app.report.PrintLogRepository;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import java.util.Iterator;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.adapter.BaseExpandableAdapter;
import app.data.PricingSettings;
import app.util.OrderMode;
import app.data.AppSettings;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import app.util.SoqType;
import app.util.VansUtils;

/**
 * Order-taking screen. preOrder and capQuotaList are static and shared by every instance.
 *
 * Order-taking screen that builds the category list, loads order lines into the shared
 * OrderTaking.orderLines, and overlays pre-order and stock-report values on them.
 *
 * Order entry screen: it loads a new, edited or viewed order in the background and saves it in one
 * database transaction.
 *
 * Order-taking screen. It applies keypad quantities to order lines, tracks cap quotas and
 * max-stock quotas per group, and opens the related screens.
 *
 * Order Taking V2 - keypad quantity entry and stock count entry.
 *
 * Order-taking screen. It cancels an earlier order, loads cap quotas and order comments for a
 * customer, and routes the results of the screens it opens by request code.
 *
 * Order-taking screen built on TransactionBaseV2. It has keypad handlers for copying a quantity,
 * toggling dozen and price entry, cycling units and marking items out of stock, plus lifecycle
 * wiring for the filter receiver and the Bluetooth scanner.
 *
 * OrderTakingV2
 * <p>
 * This Activity handles the V2 order-booking flow for pre-sales.
 */
public class OrderTakingV2 extends TransactionBaseV2  {
    public static int orderType;
    public static boolean preOrder;
    public static ArrayList<PreOrderManager.PreOrderItem> preOrderItems = new ArrayList<>();

    public boolean contextFlag = false;
    public int categoryId = 0, prevTransactionKey = -1;
    public String currentFilter = "";
    public VoidTransaction itemAdapter = null;
    public int selectedIndex = 0;
    public String photoFileName = "";

    public boolean fullFill = false;
    public int orderStatus = 0;


    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;
    public String scannerName = "Barcode Scanner";
    public String cycleCount = "";
    public int count = 0;

    public String currentCycleValue = "";

    public int numberOfLinesInFile = 0;

    public final ArrayList<String> cycleValues ;
    public int currentIndex = 0;
    public int prevSelectedPosition = -1;
    public OrderTransaction database;
    public PreOrderManager currentOrder;
    public int customerId;

    public static boolean filterRefreshPending = false;
    public String selectedSetQtyUom = "";

    public final Handler bluetoothHandler = new Handler() {

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://Connection state
                    switch (msg.arg1) {
                        case 0:
                        case 1:
                            showToastOnUiThread("NOT CONNECTED");
                            break;
                        case 2:
                            showToastOnUiThread("CONNECTING...");
                            break;
                        case 3://When device connected
                            showToastOnUiThread("CONNECTED");
                            break;
                        case 4://When error
                            showToastOnUiThread("ERROR OCCURRED");
                            break;
                    }
                    break;
                case 2://When data received from device
                    collapseSelectedGroup();
                    byte[] data = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer hold this read, so decoding stops
                    // there rather than at the array's end.
                    String extractedData = new String(data, 0, msg.arg1, StandardCharsets.UTF_8);

                    // A literal backslash followed by n is turned into a real newline before the
                    // string is filtered.
                    if (extractedData.contains("\\n"))
                        extractedData = extractedData.replace("\\n", "\n");

                    // Everything from the first carriage return on is dropped, so "123\r\n"
                    // becomes "123".
                    if (extractedData.contains("\r"))
                        extractedData = extractedData.substring(0, extractedData.indexOf("\r"));

                    // A whitespace-only read counts as no scan and only restores the previously
                    // expanded group.
                    if (!extractedData.trim().equals("")) {
                        filterScannedResult(extractedData, false);
                    } else {
                        // Barcode string is empty (no scan)
                        if (selectedGroup != -1) {
                            // Restore the previously selected group
                            groupList.expandGroup(selectedGroup);
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);
                        }
                    }

                    // This runs after every data message, whether or not anything was scanned.
                    bi300Service.a("OK");
                    break;
                case 4:
                    scannerName = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    public DialogInterface activeDialog;


    public Handler quotaHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FileLogger.writeTaggedLog("messageHandler :  " + msg.what, getClass().getSimpleName(), 5, "TRACE");

            String errMsg;

            // 31: quota update failed because of the network
            if (msg.what == 31)
                errMsg = getResources().getString(R.string.Msg_Quota_Update_Network_Error);
            else
                errMsg = AppUtils.getSyncErrorMessage(msg.what);

            // The progress dialog is closed before any outcome, including the early returns below.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (!errMsg.isEmpty()) {
                FileLogger.writeTaggedLog("messageHandler : error " + errMsg, getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(OrderTakingV2.this, errMsg, Toast.LENGTH_LONG).show();
                // With a pending location query, an error ends here; with none, the flow still
                // goes on to the signature or picture step.
                if (!lastQuery.isEmpty())
                    return;
            } else if (errMsg.isEmpty() && msg.what == 1) {
                // A success with a pending query only clears it and reports the update; a success
                // without one resets the promotion quota first.
                if (!lastQuery.isEmpty()) {
                    lastQuery = "";
                    FileLogger.writeTaggedLog("messageHandler updateLocationPromotionQuota" + getString(R.string.LblText_Location_QuotaUpdated), getClass().getSimpleName(), 5, "TRACE");
                    Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Location_QuotaUpdated), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    PromotionQueries.resetPromotionQuota(OrderTakingV2.this);
                    FileLogger.writeTaggedLog("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5, "TRACE");
                }
            } else if (!(errMsg.isEmpty() && msg.what == 0 && lastQuery.isEmpty()))
                return;

            promptSignatureOrPicture();
        }
    };

    public ArrayList<String> categoryNames;
    public Button actionButton,btnPriceOkSmall;
    public Button dozenButton;
    /** The stock icon of the row being touched, and the rows a touch started and is now on. */
    public ImageView iconView;
    public LinearLayout previousRow, currentRow;
    /** True while the quantity was typed rather than stepped. */
    public boolean manualEntry = false;
    /** The keypad's decimal key, shown when the quantity may have decimals. */
    public Button decimalButton;
    public boolean keypadEnabled = false;
    /** Norms whose colours decide a row's colour, in priority order. */
    public ArrayList<DbCategoryBase> colorCodes;

    public static ArrayList<OrderLines.CapQuota> capQuotaList;

    /**
     * Always returns the same line it was given. On an exception the error is logged and the line
     * is returned partly updated.
     */
    public static OrderLines.OrderLine updateOrderQuantities(Context mContext, double transactionQuantity, OrderLines.OrderLine presoldOrder) {
        try {
            presoldOrder.setQuantity(transactionQuantity);
            // The pre-order quantity follows the ordered quantity only while the static preOrder
            // flag is set.
            if (preOrder)
                presoldOrder.setPreOrderQuantity(transactionQuantity);

            presoldOrder.setBaseQuantity(transactionQuantity);
            // For example, a quantity of 2 with numerator 12 and denominator 4 displays as 6.0.
            double tempDouble = transactionQuantity * (presoldOrder.getNumerator() / presoldOrder.getDenominator());
            tempDouble = tempDouble * 1000d / 1000d;

            presoldOrder.setDisplayAmount(String.valueOf(tempDouble));

            // Update line totals
            tempDouble = (presoldOrder.getItemPrice() + presoldOrder.getTaxUnit()) * presoldOrder.getQuantity();

            // For example, price 10, tax 1, promotion 2, excise 0.5 and quantity 3 give a line
            // total of 33 and a net total of 28.5.
            double tempDoubleMinusDiscount = presoldOrder.getQuantity() * (presoldOrder.getItemPrice() + presoldOrder.getTaxUnit() - presoldOrder.getItemTotalPromotion() + presoldOrder.getItemExciseTax());

            presoldOrder.setLineTotal(tempDouble);
            presoldOrder.setValue(tempDouble);
            presoldOrder.setNetTotal(tempDoubleMinusDiscount);

            // Tax is applied only when flag 519 is 1. It is applied at header level when printer
            // lines is 1, otherwise per line, and the line amount is then scaled by the unit
            // factor.
            if (LocationConfig.getFlag519() == 1) {
                if (LocationConfig.getPrinterLines() == 1) {
                    new TaxCalculator(mContext).applyHeaderTax(presoldOrder, mContext);
                } else {
                    TransactionBase.calculateTax(presoldOrder, mContext);
                }
                presoldOrder.setLineAmount(presoldOrder.getLineAmount() * presoldOrder.getUnitFactor());
            }
        } catch (Exception ex) {
            FileLogger.logException("updateOrderQuantities", ex, mContext.getClass().getSimpleName());
        }
        return presoldOrder;
    }
    public static int defaultMode;

    @Override
    public void onVisibleItemsUpdated() {
        String formattedValue;
        String formattedTotalQty;

        try {
            double totalValueSum = 0;
            double totalQtySum = 0;
            int totalLinesCount = 0;

            // Only lines with a positive order quantity count toward the footer totals.
            for (OrderLines.OrderLine item : OrderTaking.orderLines) {
                if (item.getOrderQty() > 0) {
                    // With total value mode 1 the footer adds net values; any other mode adds
                    // gross values.
                    if (LocationConfig.getTotalValueMode() == 1) {
                        totalValueSum = totalValueSum + item.getNetValue();
                    } else {
                        totalValueSum = totalValueSum + item.getGrossValue();
                    }
                    totalQtySum = totalQtySum + item.getOrderQty();
                    totalLinesCount = totalLinesCount + 1;
                }
            }

            // Rounding is done once on the sums, not on each line, so per-line rounding
            // differences do not add up.
            totalValueSum = AppUtils.roundDecimal(totalValueSum, AppStartup.getDecimalPlaces());
            totalQtySum = AppUtils.roundDecimal(totalQtySum, AppStartup.getDecimalPlaces());

            // A setting of 1 shows the number of lines ordered; any other value shows the summed
            // quantity.
            if (AppConfig.syncIntervalMinutes == 1) {
                formattedTotalQty = getString(R.string.FooterText_TotalLines) + totalLinesCount;
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(formattedTotalQty);
            } else {
                formattedTotalQty = getString(R.string.FooterText_TotalCount) + totalQtySum;
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(formattedTotalQty);
            }

            formattedValue = getString(R.string.FooterText_TotalValue) + AppUtils.formatDecimal(totalValueSum);
            ((TextView) findViewById(R.id.tvTotalValue)).setText(formattedValue);
        } catch (Exception e) {
            FileLogger.logException("setFooter", e, OrderTakingV2.class.getSimpleName());
        }
    }


    public final void showDeletePreOrderDialog() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevOrderTitle))
                .setMessage(getString(R.string.Msg_DelPreOrder))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        currentOrder.deletePreOrder(CustomerData.getCustomerId());

                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
        ).show();
    }


    public final void deletePreOrderFile() {
        try {
            // The pre-order file is deleted only in default mode 4 and only when preOrder is
            // false.
            if(defaultMode == 4 && !preOrder) {
                currentOrder.deletePreOrder(CustomerData.getCustomerId());
                FileLogger.writeTaggedLog("DeletePreOrderFile CustomerID : "+CustomerData.getCustomerId(),getClass().getSimpleName(), 2, "TRACE");
            }
        }
        catch (Exception e){
            FileLogger.logException("DeletePreOrderFile",e,OrderTakingV2.class.getSimpleName());
        }
    }

    public final void checkStockMandatory() {
        try {
            // Check for only Stock Mandatory at the User Prompt
            if (isStockMandatory()) {
                FileLogger.writeTaggedLog("btnDone:ProcessStockDone: Alert:MandatoryStockNotTaken",
                        getClass().getSimpleName(), 3, "NAV");
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt)).setCancelable(false)
                        .setMessage(getString(R.string.Msg_StockMandatory))
                        .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                // Pressing OK leaves mandatory stock marked as not checked and
                                // moves the filter to the stock-mandatory category.
                                CustomerInventory.mandatoryStockChecked = false;
                                int index = -1;
                                // The loop keeps the last matching index. If no category matches,
                                // index stays -1.
                                for (int i = 0; i < TransactionBase.categories.size(); i++) {
                                    if (TransactionBase.categories.get(i).getCategoryNumber().equals(getString(R.string.Lbl_StockMandatory)))
                                        index = i;
                                }


                                DbCategoryBase tmpCategory = getCategory(OrderTakingV2.this, index);

                                setSelectedType(OrderTakingV2.this, tmpCategory.getType());
                                setSelectedDescription(OrderTakingV2.this, tmpCategory.getCategoryDescription());
                                setSelectedNumber(OrderTakingV2.this, tmpCategory.getCategoryNumber());
                                setSelectedParent(OrderTakingV2.this, tmpCategory.getParentName());

                                // Remove the alreay added category
                                for (FilterResponse filterResponse : filterResponses) {
                                    if (filterResponse.getCode() == 2) {
                                        filterResponses.remove(filterResponse);
                                        break;
                                    }
                                }
                                // Remove the alreay added filter
                                for (FilterResponse filterResponse : filterResponses) {
                                    if (filterResponse.getCode() == 3) {
                                        if (!filterResponse.getName().equalsIgnoreCase("0")) {
                                            filterResponses.remove(filterResponse);
                                            break;
                                        }
                                    }
                                }

                                // The old code-2 entry was removed above, so the list keeps a
                                // single code-2 entry, now built from the newly selected category.
                                filterResponses.add(new FilterResponse(2,
                                        Integer.toString(getSelectedCount(OrderTakingV2.this)), getSelectedLabel(OrderTakingV2.this)));

                                CommonMethodsV2.buildFilterButtons(OrderTakingV2.this, filterContainer, filterResponses);

                                refreshList();
                            }
                        }).show();
            } else {
                FileLogger.writeTaggedLog("btnDone:ProcessStockTaken", getClass().getSimpleName(),
                        3, "NAV");
                // Mandatory stock is marked as checked only when isStockMandatory returns false.
                CustomerInventory.mandatoryStockChecked = true;
                updateCustomerInventoryAlert();
            }
        } catch (Exception e) {
            FileLogger.logException("btnDone", e, OrderTakingV2.class.getSimpleName());
        }
    }

    public final void openPromotionList() {
        FileLogger.writeLevelLog("applyPromotion - CustPromotionList", OrderTakingV2.class.getSimpleName(), 4);
        Intent custPromotionListActivity = new Intent(OrderTakingV2.this, CustPromotionList.class);
        custPromotionListActivity.putExtra("TransactionType", FlagHolder.defaultMode);
        // The item transaction type is sent as a byte, so it must be read back as a byte.
        custPromotionListActivity.putExtra("ItemTransactionType", (byte) 1);
        // Request code 3 identifies this result when it returns to the activity.
        startActivityForResult(custPromotionListActivity, 3);
    }

    public final void promptSignatureOrPicture() {
        if (AppConfig.warningLevel == 1) {
            // For order status 1, 4 or 5 the signature or capture step is skipped and the screen
            // exits directly.
            if (orderStatus != 1 && orderStatus != 4 && orderStatus != 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                startSignatureCapture(OrderTakingV2.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                OrderTakingV2.exitScreen(OrderTakingV2.this, true);
                            }
                        });
                builder.create().show();
            } else {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                exitToNavigation(true);
            }
        } else if (AppConfig.warningLevel == 2) {
            if (orderStatus != 1 && orderStatus != 4 && orderStatus != 5) {
                startCapturePOD();
            } else {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                exitToNavigation(true);
            }

        } else if (AppConfig.backupCount == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            startPictureCapture(OrderTakingV2.this);
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            OrderTakingV2.exitScreen(OrderTakingV2.this, true);
                        }
                    });
            builder.create().show();
            return;
        } else if (AppConfig.backupCount == 2) {
            requestCameraPermission();
            return;
        } else {
            exitToNavigation(true);
        }
    }

    public final void requestCameraPermission() {
        // The picture is taken here only when isPermissionGranted reports the camera permission as
        // granted. The value 2 is passed along as its request code.
        if (CommonMethodsV2.isPermissionGranted(this, new String[]{Manifest.permission.CAMERA}, 2)) {
            takePicture();
        }
    }

    public final void checkMinLinesRules() {
        try {
            Cursor cursor = TransactionBase.achievementStore.getCustomerNorms(CustomerData.getCustomerId());
            ArrayList<String> arrayNormNames = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int normId = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minLines = cursor.getInt(cursor.getColumnIndex("MinLines"));
                        int itemTakenCount = 0;
                        int normLinesCount = 0;
                        String normName = TransactionBase.achievementStore.getNorm(String.valueOf(normId)).getNormName();

                        for (OrderLines.OrderLine item : TransactionBase.getNormsDataList(OrderTakingV2.this, normId, false, OrderTaking.orderLines, false)) {
                            // itemTakenCount counts only active norm lines of this norm that have
                            // a positive order quantity. normLinesCount, below, counts the same
                            // lines whatever their quantity.
                            if (item.getNormLineFlag().equals("1") && item.getActiveFlag().equals("1") && item.getOrderQty() > 0 && item.getNormId().equals(String.valueOf(normId)))
                                itemTakenCount++;
                            if (item.getNormLineFlag().equals("1") && item.getActiveFlag().equals("1") && item.getNormId().equals(String.valueOf(normId)))
                                normLinesCount++;
                        }

                        // Norms whose active norm lines do not appear in the list are skipped.
                        // This way a norm with nothing to book never triggers the minimum-lines
                        // prompt.
                        if (minLines > itemTakenCount && normLinesCount != 0) {
                            arrayNormNames.add(normName + " is " + minLines + " and");
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            if (arrayNormNames.size() > 0) {
                String alertMsg = getString(R.string.Msg_MinLineToSold);

                for (String item : arrayNormNames) {
                    alertMsg = alertMsg + " " + item;
                }
                // Each entry in arrayNormNames ends in " and", so cutting the last 4 characters
                // drops only the final " and". For example, "X is 3 and Y is 2 and" becomes "X is
                // 3 and Y is 2".
                alertMsg = alertMsg.substring(0, (alertMsg.length() - 4));
                alertMsg += ". " + getString(R.string.Msg_WishToBookMore);

                new AlertDialog.Builder(OrderTakingV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(alertMsg).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("Minimum lines to sold - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        OrderTakingV2.this.refreshList();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                        // On No, Next is disabled and the order goes on to the summary.
                        OrderTakingV2.this.footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                        OrderTakingV2.this.startOrderSummary();
                    }
                }).show();
            } else {
                // Next is disabled before leaving for promotions or the summary.
                footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);

                // With promotion mode 1 the promotion list comes before the order summary;
                // otherwise the summary opens directly.
                if(RouteSettings.getPromotionMode() == 1){
                    openPromotionList();
                }else{
                    startOrderSummary();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("checkMinLinesRules", e, OrderTakingV2.class.getSimpleName());
        }
    }

    /**
     * Returns true if any line has a positive quantity. If an exception occurs, it returns
     * whatever was found before the failure.
     */
    public final boolean hasOrderTaken() {
        boolean hasOrder = false;
        try {
            for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                OrderLines.OrderLine item = OrderTaking.orderLines.get(i);
                if (item.getOrderQty() > 0) {
                    hasOrder = true;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("checkOrderTaken", e, OrderTakingV2.class.getSimpleName());
        }
        return hasOrder;
    }

    public final void copyAllSuggestedOrder() {
        try {
            FileLogger.writeTaggedLog("copyAllSo", getClass().getSimpleName(), 4, "NAV");
            boolean validRecord = false;
            final ArrayList<OrderLines.OrderLine> items = itemList;

            for (int j = 0; j < items.size(); j++) {
                // The cast truncates, so a suggested quantity below 1, such as 0.6, counts as no
                // suggestion.
                if ((int) (items.get(j).getSuggestedQty()) > 0) {
                    validRecord = true;
                    break;
                }
            }
            if (validRecord) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order)).setMessage(getString(R.string.Msg_CopySO))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Copy Suggested Order - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                int index = 0;
                                String notCopyItem = "";
                                for (int i = 0; i < items.size(); i++) {
                                    OrderLines.OrderLine tempOrder = items.get(i);
                                    boolean displayItem = true;

                                    if (RouteSettings.getItemTypeFilterMode() == 1) {
                                        // With item type filter mode 1, only item types 0, 1 and 3
                                        // are copied. Other types are passed over silently and are
                                        // not listed as not copied.
                                        displayItem = (tempOrder.getItemType() == 1 || tempOrder.getItemType() == 0 || tempOrder.getItemType() == 3);
                                    }
                                    if (displayItem && (int) tempOrder.getSuggestedQty() > 0) {
                                        int suggestedQuantity = (int) tempOrder.getSuggestedQty();
                                        double sumCapQuotaQty = 0;
                                        // Copy All SO
                                        if (RouteSettings.getCapQuotaMode() != 0 && tempOrder.getCapQuota() > 0) {
                                            for (OrderLines.CapQuota item : capQuotaList) {
                                                if (item.getItemCode() != null && item.getItemCode().equals(tempOrder.getItemCode())) {
                                                    if (item.getNormId().equals(tempOrder.getNormId())) {
                                                        // The quantity is written into the quota entry
                                                        // before the cap check. If the check then fails, the
                                                        // entry has to be set back to 0 below.
                                                        item.setQuantity(suggestedQuantity);
                                                        sumCapQuotaQty += suggestedQuantity;
                                                    } else {
                                                        double itemCapQuota = item.getQuantity();
                                                        sumCapQuotaQty += itemCapQuota;
                                                    }
                                                }
                                            }
                                        }

                                        // Cap quota check. sumCapQuotaQty holds the suggested
                                        // quantity for this norm plus the quantities already held
                                        // for the same item code under other norms. For example,
                                        // with cap 10 and used 4, 6 remain. Suggesting 5 here
                                        // while another norm holds 3 gives 8, which is more than
                                        // 6, so the item is not copied.
                                        if ((tempOrder.getCapQuota() > 0) && (sumCapQuotaQty > tempOrder.getCapQuota() - tempOrder.getCapQuotaUsed())) {
                                            for (OrderLines.CapQuota item : capQuotaList) {
                                                if (item.getItemCode() != null && item.getItemCode().equals(tempOrder.getItemCode()) && item.getNormId().equals(tempOrder.getNormId())) {
                                                    // Undo the quantity written above, but only for this
                                                    // item's own norm. Entries under other norms keep
                                                    // their quantities.
                                                    item.setQuantity(0);
                                                }
                                            }
                                            // Names of items that were not copied are collected
                                            // for one toast. Each name ends in a newline, and
                                            // names after the first are preceded by ", ".
                                            if (notCopyItem.length() == 0) {
                                                notCopyItem = tempOrder.getItemName() + "\n";
                                            } else {
                                                notCopyItem = notCopyItem + ", " + tempOrder.getItemName() + "\n";
                                            }
                                        } else {
                                            index++;
                                            OrderTakingV2.this.resetDisplayQty(tempOrder);
                                            // Quantities whose unit of measure contains "/" go
                                            // through conversion. After conversion, the order
                                            // quantity set on the line replaces suggestedQuantity
                                            // before it is applied.
                                            if (tempOrder.getUom().contains("/")) {
                                                TransactionBase.applyUomConversion(tempOrder, suggestedQuantity, OrderTakingV2.this);
                                                suggestedQuantity = (int) tempOrder.getOrderQty();
                                                displayValue("0");
                                            } else {
                                                String tempQty = String.valueOf(suggestedQuantity);
                                                tempOrder.setOrderQtyText(tempQty);
                                                tempOrder.setDisplayQtyText(tempQty);
                                            }
                                            applyCopiedQuantity(OrderTakingV2.this, suggestedQuantity, tempOrder);
                                            items.set(i, tempOrder);
                                        }
                                    }
                                }

                                if (notCopyItem.length() > 0) {
                                    String finishedMessage = getString(R.string.LblText_CopyAllSO_Cap_Quota_Exceeded) + " " + notCopyItem;
                                    Toast.makeText(OrderTakingV2.this, finishedMessage, Toast.LENGTH_LONG).show();
                                }

                                itemList = items;
                                onFilteredListReady(itemList);
                                updateMainOrderArray(items);



                                // The category filter is reset and the list refiltered only when
                                // at least one item was actually copied.
                                if (index > 0) {
                                    int categoryIndex;
                                    // When not a pre-order and the location sequence is 1,
                                    // the second-to-last category is chosen instead of the last.
                                    if (!isPreOrder() && LocationConfig.getLocationSeq() == 1) {
                                        categoryIndex = TransactionBase.categories.size() - 2;
                                    } else {
                                        categoryIndex = TransactionBase.categories.size() - 1;
                                    }

                                    final DbCategoryBase tmpCategory = getCategoryAt(OrderTakingV2.this, categoryIndex);

                                    setFilterType(OrderTakingV2.this, tmpCategory.getType());
                                    setFilterNumber(OrderTakingV2.this, tmpCategory.getCategoryNumber());
                                    setFilterDescription(OrderTakingV2.this, tmpCategory.getCategoryDescription());
                                    setFilterParent(OrderTakingV2.this, tmpCategory.getParentName());

                                    // Remove the already added category
                                    for (FilterResponse filterResponse : filterResponses) {
                                        if (filterResponse.getCode() == 2) {
                                            filterResponses.remove(filterResponse);
                                            break;
                                        }
                                    }

                                    filterResponses.add(new FilterResponse(2,
                                            Integer.toString(OrderTakingV2.getFilterCount(OrderTakingV2.this)), OrderTakingV2.getFilterLabel(OrderTakingV2.this)));

                                    CommonMethodsV2.buildFilterButtons(OrderTakingV2.this, filterContainer, filterResponses);

                                    refreshList();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), null)
                        .show();
            } else {
                // Notify if no records found
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order)).setMessage(getString(R.string.Msg_SONotFound))
                        .setNeutralButton(getString(R.string.Msg_Ok), null)
                        .show();
            }
        } catch (Exception e) {
            FileLogger.logException("copyAllSo", e, OrderTakingV2.class.getSimpleName());
        }
    }

    public final void enableBI300Service() {
        try {
            // The service is created only once. Later calls do nothing while bi300Service is
            // non-null.
            if (bi300Service == null) {
                FileLogger.writeTaggedLog("EnableBI300Service: " + AppConfig.btScannerAddress, getClass().getSimpleName(), 4, "NAV");
                bi300Service = new BI300Service(OrderTakingV2.this, bluetoothHandler);
                // The colons are added to the stored address because getRemoteDevice accepts only
                // a colon-separated hardware address. Any other format throws
                // IllegalArgumentException, which is caught and logged below.
                String mac = AppUtils.insertColons(AppConfig.btScannerAddress);
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                bi300Service.a(device);
            }
        } catch (Exception e) {
            FileLogger.logException("enableBI300Service", e, OrderTakingV2.class.getSimpleName());
        }
    }

    public final void initializeScreen()
    {
        try
        {
            filterResponses = new ArrayList<>();
            subCategories = new ArrayList<>();
            filterRequestCode = 6;
            scanRequestCode = 7;
            selectedTitle = getString(R.string.Msg_All);
            setLocked(false);
            categoryNames = new ArrayList<>();

            // Order lines are static and shared with OrderTaking, so lines from an earlier screen
            // are cleared before this one loads.
            if (OrderTaking.orderLines != null) {
                OrderTaking.orderLines.clear();
            }

            // Replaces the shared static store with one bound to this screen.
            TransactionBase.achievementStore = new NormRepository(this);

            XnappPreSalesMain application = (XnappPreSalesMain) getApplicationContext();
            // -1 means no row is selected.
            application.selectedRow = -1;
            contextFlag = application.debugMode;
            categoryId = AppConfig.isMultiDistributor;

            groupList = findViewById(R.id.expandableList);

            keypadLayout = findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            dozenButton = findViewById(R.id.btnKeyPadDozen);
            decimalButton = findViewById(R.id.btnKeyPadDot);
            actionButton = findViewById(R.id.btnKeyPadCopy);
            btnPriceOkSmall = findViewById(R.id.btnKeyPadDot);

            // Weighing types 1, 3 and 4 swap in the small keypad layout. actionButton is rebound
            // from the normal copy button to the small one, and the normal copy and OK buttons are
            // hidden.
            byte weighingType = CustomerData.getParameter118Value();

            if(weighingType == 1 || weighingType == 3 || weighingType == 4) {
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                btnPriceOkSmall.setVisibility(View.VISIBLE);
                actionButton = findViewById(R.id.btnKeyPadCopySmall);
                actionButton.setVisibility(View.VISIBLE);
                decimalButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadCopy).setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
            }

            // Falls back to 0 when the caller passes no "RequestStatus".
            orderStatus = getIntent().getIntExtra("RequestStatus", 0);

            // Either dozen licence note switches to the unit/dozen keypad. Otherwise dozen entry
            // is disabled and the plain unit button is used.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DOZEN_LICENSE_NOTE) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DOZEN_LICENSE_NOTE_ALT)) {
                unitButton = findViewById(R.id.btnKeyPadUnitDzn);
                findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                unitButton.setVisibility(View.VISIBLE);
                dozenButton.setVisibility(View.VISIBLE);

                // When flag 532 is 0, the dozen button is labelled Unit.
                dozenButton.setText(LocationConfig.getFlag532() == 0 ? getResources().getString(R.string.LblText_Unit) :
                        getResources().getString(R.string.LblText_Dozen));
            } else {
                dozenDisabled = true;
                unitButton = findViewById(R.id.btnKeyPadUnit);
            }

            itemAdapter = new VoidTransaction(this);
            database = mDatabase = new ReceiptBase(this);
            promotionDao = new PromotionQuery(this);

            // Every path returns true and consumes the click, so the list never expands or
            // collapses on its own. Expansion is done explicitly below.
            groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView groupList, View groupView, int groupPosition, long groupId) {
                    try {
                        if (!isGroupLocked()) {
                            // One click on an already expanded group is swallowed while the group
                            // is unlocked, and the flag is cleared so only that single click is
                            // skipped.
                            if (groupList.isGroupExpanded(groupPosition) && scrollHandled) {
                                scrollHandled = false;
                                return true;
                            }
                        }
                        // Tapping the group that is already open closes its panel and runs the
                        // keypad OK action to commit the entry.
                        if (getExpandedPosition(OrderTakingV2.this) == groupPosition) {
                            setExpandedPosition(OrderTakingV2.this, -1);
                            getPanelMiddle(OrderTakingV2.this).setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                            btnKeyPadOk(null);
                            return true;
                        }

                        if (getSelectedIndex(OrderTakingV2.this) != -1) {
                            resetCalculator();
                            getGroupList(OrderTakingV2.this).collapseGroup(getSelectedGroup(OrderTakingV2.this));
                            setSelectedGroup(OrderTakingV2.this, -1);
                        }

                        hideKeyboard();
                        // Header visibility is read before the panels below change. The repeat-tap
                        // branch further down compares it with View.GONE to decide between opening
                        // the sub list and closing the sub panel.
                        int lastExpandedIndex = getHeaderView(OrderTakingV2.this).getVisibility();
                        getItemListView(OrderTakingV2.this).setSelectionFromTop(groupPosition, -1);
                        setFocusedPosition(OrderTakingV2.this, groupPosition);
                        getPanelBottom(OrderTakingV2.this).setVisibility(View.VISIBLE);
                        footerToolbar.setVisibility(View.GONE);
                        panelMiddle.setVisibility(View.GONE);
                        keypadLayout.setVisibility(View.VISIBLE);
                        isReloading = false;
                        refreshFilters();
                        getOverlayView(OrderTakingV2.this).bringToFront();
                        selectItem(groupPosition);

                        // A first tap on a different group expands it and records it. A repeated
                        // tap on the same group toggles the sub panel instead.
                        if (getLastExpandedIndex(OrderTakingV2.this) != groupPosition) {
                            getExpandableList(OrderTakingV2.this).expandGroup(groupPosition);
                            setLastExpandedIndex(OrderTakingV2.this, groupPosition);
                        } else {
                            if (lastExpandedIndex == View.GONE) {
                                getSubGroupList(OrderTakingV2.this).expandGroup(groupPosition);
                                setLastExpandedPosition(OrderTakingV2.this, groupPosition);
                            } else {
                                setExpandedSubIndex(OrderTakingV2.this, -1);
                                getSubPanel(OrderTakingV2.this).setVisibility(View.GONE);
                                footerToolbar.setVisibility(View.VISIBLE);
                            }
                        }
                        scanMatched = false;
                    } catch (Exception ex) {
                        FileLogger.logError("initialize - setOnGroupClickListener", ex, getClass().getSimpleName());
                    }
                    return true;
                }
            });

            groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!isFiltering) {
                            onPromotionItemClick(position);
                        }
                        return true; // consume the long click
                    } catch (Exception ex) {
                        FileLogger.logError("initialize - onItemLongClick", ex, getClass().getSimpleName());
                        // Returning false lets the list fall back to its default handling when the
                        // promotion handler fails.
                        return false;
                    }
                }
            });

            groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        setCurrentGroup(OrderTakingV2.this, groupPosition);
                        Button actionBtn = getActionButton(OrderTakingV2.this);
                        // The action button offers Clear when the line already has a quantity, and
                        // Copy otherwise.
                        if (itemList.get(groupPosition).getQuantity() > 0) {
                            actionBtn.setText(getString(R.string.MenuBtnText_Clear));
                        } else {
                            actionBtn.setText(getString(R.string.MenuBtnText_Copy));
                        }
                    } catch (Exception ex) {
                        FileLogger.logError("onGroupExpand", ex, getClass().getSimpleName());
                    }
                }
            });

            groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        interceptTouch = false;
                        // Hide promotion menu items when collapsing
                        headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                        headerToolbar.getMenu().findItem(135).setVisible(false);

                        // Guards the list lookup against a -1 position.
                        if (groupPosition != -1) {
                            final OrderLines.OrderLine item = itemList.get(groupPosition);
                            // Normal collapse: clamp quantity, refresh the display text and
                            // recount promotions. The reloading branch only normalises the stored
                            // amounts.
                            if (!isReloading) {
                                if (item.getQuantity() < 0) {
                                    applyQuantityChange(OrderTakingV2.this, 0, item);
                                }

                                PromotionCalculator calc;
                                String quantityDisplay;
                                quantityDisplay = UomConverter.setAutoSOWithFlag(OrderTakingV2.this, item.getItemCode(), item.getQuantity(), true);
                                item.setDisplayText(quantityDisplay);
                                item.setDisplayQtyText(quantityDisplay);

                                calc = new PromotionCalculator(OrderTakingV2.this);
                                CustPromotionList cpl = new CustPromotionList();
                                cpl.loadPromotionList(OrderTakingV2.this, false, FlagHolder.defaultMode);

                                // Promotions are counted only for lines flagged "1" with a
                                // positive quantity. Every other case, including a negative count,
                                // stores 0.
                                if (item.getPromoFlag().equals("1") && item.getQuantity() > 0) {
                                    int promoCount = calc.getPromotionData(FlagHolder.defaultMode, item);
                                    if (promoCount > 0) {
                                        item.setPromoCount(promoCount);
                                    } else {
                                        item.setPromoCount(0);
                                    }
                                } else {
                                    item.setPromoCount(0);
                                }
                            } else {
                                // Each negative component is zeroed together with its rate before
                                // it is added, so the total is never negative. For example, gross
                                // 100, tax 12, discount -5 and promo 0 give a total of 112.
                                if (item.getGrossAmount() < 0) {
                                    item.setGrossAmount(0.0);
                                    item.setGrossRate(0.0);
                                }
                                double total = 0.0 + item.getGrossAmount();
                                if (item.getTaxAmount() < 0) {
                                    item.setTaxAmount(0.0);
                                    item.setTaxRate(0.0);
                                }
                                total += item.getTaxAmount();
                                if (item.getDiscountAmount() < 0) {
                                    item.setDiscountAmount(0.0);
                                    item.setDiscountRate(0.0);
                                }
                                total += item.getDiscountAmount();
                                if (item.getPromoAmount() < 0) {
                                    item.setPromoAmount(0.0);
                                    item.setPromoRate(0.0);
                                }
                                total += item.getPromoAmount();
                                item.setTotal(total);

                                item.setGrossText(UomConverter.setAutoSOWithFlag(OrderTakingV2.this,
                                        item.getUom(), item.getGrossAmount(), true));
                                item.setTaxText(UomConverter.setAutoSOWithFlag(OrderTakingV2.this,
                                        item.getUom(), item.getTaxAmount(), true));
                                item.setDiscountText(UomConverter.setAutoSOWithFlag(OrderTakingV2.this,
                                        item.getUom(), item.getDiscountAmount(), true));
                                item.setPromoText(UomConverter.setAutoSOWithFlag(OrderTakingV2.this,
                                        item.getUom(), item.getPromoAmount(), true));
                                item.setTotalText(UomConverter.setAutoSOWithFlag(OrderTakingV2.this,
                                        item.getUom(), total, true));

                                // Writes the normalised line back into the shared order lines.
                                replaceOrderDetail(OrderTaking.orderLines, item);
                            }

                            // Runs after both branches, so price text and quantity display are
                            // refreshed on every collapse.
                            validatePriceChange(item, groupPosition, true);
                            item.setQtyText(AppUtils.formatDecimal(AppUtils.roundDecimal(item.getPrice(),
                                    AppStartup.getDecimalPlaces())));
                            item.setGrossText(item.getDisplayAmount());
                            item.setDisplayQty(AppUtils.nullToEmpty(item.getDisplayQty()));
                        }

                        // Clears the scanned code so the next collapse does not reuse it.
                        scannedSubCode = "";
                        setCollapsedIndex(OrderTakingV2.this, -1);
                    } catch (Exception ex) {
                        FileLogger.logError("setOnGroupCollapseListener", ex, getClass().getSimpleName());
                    }
                }
            });

            filterContainer = findViewById(R.id.linFilterLayout);
        }
        catch (Exception ex)
        {
            // An exception here stops setup at the failing step, so listeners and views after it
            // are left unset.
            FileLogger.logError("initialize", ex, OrderTakingV2.class.getSimpleName());
        }
    }


    /**
     * Reports whether any stock line blocks the order for missing stock. Stock mode 0 checks each
     * line alone. Any other mode first merges lines by hierarchy code, summing their stock, then
     * checks each group. Any exception, such as a status or stock string that fails to parse, is
     * logged and yields false.
     */
    public final boolean isStockMandatory(){
        try {
            if (RouteSettings.getStockMode() == 0) {
                for (OrderLines.OrderLine order : OrderTaking.orderLines) {
                    if (order.getLineType() == 2) {
                        if ((order.getStatus() != 0) && (order.getStockQty() == 0) && (order.getStatus() != 3)) {
                            return true;
                        }
                    }
                }
            }
            else {
                // One map per hierarchy code, with keys "Hierarchycode", "StockQty" and "OOS", all
                // held as strings. For example, two lines with code H1 and stock 0 and 2 end up as
                // a single entry with StockQty "2.0", so the group is not flagged.
                ArrayList<HashMap<String, String>> mapstockqty = new ArrayList<>();
                HashMap<String, String> stockMap;
                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                    OrderLines.OrderLine order = OrderTaking.orderLines.get(i);
                    if (order.getLineType() == 2) {
                            // Stock lines without a hierarchy code are left out of every group and
                            // never flagged in this mode.
                            if (order.getHierarchyCode() != null) {
                                boolean isMatched = false;
                                if (mapstockqty.size() != 0) {
                                    for (int j = 0; j < mapstockqty.size(); j++) {
                                        if (mapstockqty.get(j).get("Hierarchycode") != null
                                                && mapstockqty.get(j).get("Hierarchycode")
                                                .equals(order.getHierarchyCode())) {
                                            mapstockqty.get(j).put("StockQty",
                                                    String.valueOf(Double
                                                            .valueOf(mapstockqty.get(j).get("StockQty"))
                                                    + order.getStockQty()));
                                            // The group takes its status from its first line. A
                                            // later line replaces it only while it is still -1 and
                                            // that line's own status is not -1.
                                            if (Integer.parseInt(mapstockqty.get(j).get("OOS")) == -1
                                                    && order.getStatus() != -1) {
                                                mapstockqty.get(j).
                                                        put("OOS", String.valueOf(order.getStatus()));
                                            }
                                            isMatched = true;
                                            break;
                                        }
                                    }
                                    if (!isMatched) {
                                        stockMap = new HashMap<>();
                                        stockMap.put("Hierarchycode", order.getHierarchyCode());
                                        stockMap.put("StockQty", String.valueOf(order.getStockQty()));
                                        stockMap.put("OOS", String.valueOf(order.getStatus()));
                                    } else {
                                        // The matched group was already updated in place, so
                                        // nothing new is added for this line.
                                        continue;
                                    }
                                } else {
                                    stockMap = new HashMap<>();
                                    stockMap.put("Hierarchycode", order.getHierarchyCode());
                                    stockMap.put("StockQty", String.valueOf(order.getStockQty()));
                                    stockMap.put("OOS", String.valueOf(order.getStatus()));
                                }
                                mapstockqty.add(stockMap);
                            }
                    }
                }
                for (int i = 0; i < mapstockqty.size(); i++) {
                    // Check mode 1 flags only groups whose status is still -1 and whose summed
                    // stock is zero. Other modes flag any zero-stock group whose status is neither
                    // 0 nor 3.
                    if (RouteSettings.getStockCheckMode() == 1) {
                        if (Integer.parseInt(mapstockqty.get(i).get("OOS")) == -1
                                && Double.valueOf(mapstockqty.get(i).get("StockQty")) == 0
                                && Integer.parseInt(mapstockqty.get(i).get("OOS")) != 3) {
                            return true;
                        }
                    } else {
                        if (Integer.parseInt(mapstockqty.get(i).get("OOS")) != 0
                                && Double.valueOf(mapstockqty.get(i).get("StockQty")) == 0
                                && Integer.parseInt(mapstockqty.get(i).get("OOS")) != 3) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("isStockMadatoryCheck", ex, OrderTakingV2.class.getSimpleName());
        }
        return false;
    }

    /**
     * Rebuilds the filter list from scratch. The order of insertion is the order shown, and "ALL"
     * is always first.
     */
    public void loadAdvanceSpinner() {
        try {
            subCategories.clear();
            DbCategoryBase pCat;
            pCat = new DbCategoryBase();
            pCat.setCategoryNumber("ALL");
            pCat.setType(0);
            pCat.setCategoryDescription(getString(R.string.Msg_All));
            subCategories.add(pCat);
            // When the max discount setting is 1, only the two unfulfilled filters follow "ALL".
            // Type codes 1 and 2 mean different filters in the two branches.
            if (LocationConfig.getMaxDiscountPct() == 1)
             {
                DbCategoryBase pCat2;
                pCat2 = new DbCategoryBase();
                pCat2.setType(1);
                pCat2.setCategoryNumber("Unfulfilled_SKU");
                pCat2.setCategoryDescription(getString(R.string.LblText_Unfulfilled_SKU));
                subCategories.add(pCat2);

                pCat2 = new DbCategoryBase();
                pCat2.setType(2);
                pCat2.setCategoryNumber("Unfulfilled_QTY");
                pCat2.setCategoryDescription(getString(R.string.LblText_Unfulfilled_QTY));
                subCategories.add(pCat2);
             } else {
                 if (AppConfig.pageCount == 1 || LocationConfig.getLocationSeq() == 1)
                  {
                     DbCategoryBase tempCat;
                     tempCat = new DbCategoryBase();
                     tempCat.setType(3);
                     tempCat.setCategoryNumber("StkTakeOrder");
                     tempCat.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                     subCategories.add(tempCat);
                 }
                 // The order-not-taken filter is offered only when not in pre-order mode.
                 if (!preOrder) {
                     DbCategoryBase tempCat;
                     tempCat = new DbCategoryBase();
                     tempCat.setType(1);
                     tempCat.setCategoryNumber("OrderTaken");
                     tempCat.setCategoryDescription(getString(R.string.LblText_OrderNotTaken));
                     subCategories.add(tempCat);
                 }

                 if (LocationConfig.getLocationSeq() == 1)
                  {
                     DbCategoryBase tempCat;
                     tempCat = new DbCategoryBase();
                     tempCat.setType(2);
                     tempCat.setCategoryNumber("PreOrderTaken");
                     tempCat.setCategoryDescription(getString(R.string.LblText_PreOrderNotTaken));
                     subCategories.add(tempCat);
                 }


                 // The promo products filter is always last in this branch.
                 DbCategoryBase tempCat;
                 tempCat = new DbCategoryBase();
                 tempCat.setType(4);
                 tempCat.setCategoryNumber("PromoProducts");
                 tempCat.setCategoryDescription(getString(R.string.LblText_PromoProducts));
                 subCategories.add(tempCat);

             }
        } catch (Exception ex) {
            FileLogger.logError("loadAdvanceSpinner5", ex, OrderTakingV2.class.getSimpleName());
        }
    }
    /**
     * Clears earlier held values, then copies each held row onto the first order line with the
     * same item number. Rows with no matching line are ignored.
     */
    public final void loadHeldData() {
        try {
            clearHeldData();
            Cursor cursor = HeldOrderDao.getHeldOrderData(this, FlagHolder.defaultMode);

            // A null cursor means there is nothing to restore.
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine order = OrderTaking.orderLines.get(i);
                            String itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (order.getItemNumber().equals(itemNumber)) {
                                double itemQuantity = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                                order.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));
                                order.setDisplayQtyText(cursor.getString(cursor.getColumnIndex("DisplayItemQuantity")));
                                order.setTransactionType(cursor.getString(cursor.getColumnIndex("ItemTransactionType")));
                                order.setPreOrderQty(cursor.getDouble(cursor.getColumnIndex("PreOrderQuantity")));
                                order.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                                order.setQtyText(AppUtils.formatDecimal(AppUtils.roundDecimal(order.getPrice(),
                                        AppStartup.getDecimalPlaces())));
                                // Quantity is applied last, once price and display fields from the
                                // held row are in place.
                                applyQuantityChange(OrderTakingV2.this, itemQuantity, order);
                                OrderTaking.orderLines.set(i, order);
                                break;
                            }
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("loadHeldData", ex, OrderTakingV2.class.getSimpleName());
        }
    }
    public String selectedUnit = "";


    public void loadCategories() {
        try {
            // clear() empties the previous list object in place before the field is replaced, so
            // any other holder of that old list sees it empty.
            if (TransactionBase.categories != null)//Refresh
                TransactionBase.categories.clear();

            TransactionBase.categories = TransactionBase.achievementStore.getNormsCategory("ORDER");
            colorCodes = TransactionBase.achievementStore.getColorPriorityNorms();
            TransactionBase.achievementStore.getAllNormsSubCategoryItems();
            DbCategoryBase categoryBase = new DbCategoryBase();
            // When norm TransactionBase.categories exist, each added entry's type is an offset from
            // getMaxCategoryId(TransactionBase.categories), which is called again after every add, so each id
            // depends on which entries were added before it.
            if (TransactionBase.categories != null && TransactionBase.categories.size() != 0) {
                if (AppConfig.pageCount == 1 || LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase categoryBase1 = new DbCategoryBase();
                    categoryBase1.setType(getMaxCategoryId(TransactionBase.categories) + 1);
                    categoryBase1.setCategoryNumber("StkTakeOrder");
                    categoryBase1.setCategoryDescription(this.getString(R.string.LblText_StockTakenShort));
                    TransactionBase.categories.add(categoryBase1);
                }

                if (LocationConfig.getCashFlag() == 1) {
                    if (TransactionBase.achievementStore.hasStockTakeItems()) {
                        DbCategoryBase prmProd = new DbCategoryBase();
                        prmProd.setType(getMaxCategoryId(TransactionBase.categories) + 2);
                        prmProd.setCategoryNumber(this.getString(R.string.LblText_MSTCK));
                        prmProd.setCategoryDescription(this.getString(R.string.LblText_MSTCK));
                        TransactionBase.categories.add(prmProd);
                    }
                }

                if (RouteSettings.getStockHistoryFlag() == 1) {
                    DbCategoryBase stockHistory = new DbCategoryBase();
                    stockHistory.setType(getMaxCategoryId(TransactionBase.categories) + 3);
                    stockHistory.setCategoryNumber(this.getString(R.string.Msg_StockHistory));
                    stockHistory.setCategoryDescription(this.getString(R.string.Msg_StockHistory));
                    TransactionBase.categories.add(stockHistory);

                    DbCategoryBase stockMandatory = new DbCategoryBase();
                    stockMandatory.setType(getMaxCategoryId(TransactionBase.categories) + 4);
                    stockMandatory.setCategoryNumber(this.getString(R.string.Lbl_StockMandatory));
                    stockMandatory.setCategoryDescription(this.getString(R.string.Lbl_StockMandatory));
                    TransactionBase.categories.add(stockMandatory);
                }

                if (RouteSettings.getCapQuotaFlag() != 0) {
                    DbCategoryBase capQuota = new DbCategoryBase();
                    capQuota.setType(getMaxCategoryId(TransactionBase.categories) + 7);
                    capQuota.setCategoryNumber("CapQuota");
                    capQuota.setCategoryDescription(this.getString(R.string.TitleText_CapQuota));
                    TransactionBase.categories.add(capQuota);

                }

                //Assortment
                ArrayList<DbCategoryBase> assortmentCategories = TransactionBase.achievementStore.getAssortmentNorms();
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortment = new DbCategoryBase();
                    assortment.setType(getMaxCategoryId(TransactionBase.categories) + 8);
                    assortment.setCategoryNumber("ASSORTMENT");
                    assortment.setCategoryDescription(this.getString(R.string.Text_Assortment));
                    assortment.setChildren(assortmentCategories);
                    TransactionBase.categories.add(assortment);
                }


                // The order-taken entry is left out while the static preOrder flag is set.
                if (!preOrder) {
                    DbCategoryBase orderTaken = new DbCategoryBase();
                    orderTaken.setType(getMaxCategoryId(TransactionBase.categories) + 5);
                    orderTaken.setCategoryNumber(this.getString(R.string.LblText_OrderTaken));
                    orderTaken.setCategoryDescription(this.getString(R.string.LblText_OrderTaken));
                    TransactionBase.categories.add(orderTaken);
                }

                // The pre-order-taken entry is added only when the location sequence is 1.
                if (LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase preOrderTaken = new DbCategoryBase();
                    preOrderTaken.setType(getMaxCategoryId(TransactionBase.categories) + 6);
                    preOrderTaken.setCategoryNumber("PreOrderTaken");
                    preOrderTaken.setCategoryDescription(this.getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categories.add(preOrderTaken);
                }

            } else {
                categoryBase.setType(2);
                categoryBase.setCategoryNumber("ALL");
                categoryBase.setCategoryDescription(this.getString(R.string.Msg_All));
                TransactionBase.categories.add(categoryBase);


                DbCategoryBase prmProd = new DbCategoryBase();
                prmProd.setType(3);
                prmProd.setCategoryNumber("PromoProducts");
                prmProd.setCategoryDescription(this.getString(R.string.LblText_PromoProducts));
                TransactionBase.categories.add(prmProd);

                DbCategoryBase specialProd = new DbCategoryBase();
                specialProd.setType(4);
                specialProd.setCategoryNumber("SpecialItems");
                specialProd.setCategoryDescription(this.getString(R.string.LblText_SpecialItems));
                TransactionBase.categories.add(specialProd);

                if (AppConfig.pageCount == 1 || LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase categoryBase1 = new DbCategoryBase();
                    categoryBase1.setType(5);
                    categoryBase1.setCategoryNumber("StkTakeOrder");
                    categoryBase1.setCategoryDescription(this.getString(R.string.LblText_StockTakenShort));
                    TransactionBase.categories.add(categoryBase1);
                }

                if (LocationConfig.getCashFlag() == 1) {
                    if (TransactionBase.achievementStore.hasStockTakeItems()) {
                        DbCategoryBase mstckProd = new DbCategoryBase();
                        mstckProd.setType(6);
                        mstckProd.setCategoryNumber(this.getString(R.string.LblText_MSTCK));
                        mstckProd.setCategoryDescription(this.getString(R.string.LblText_MSTCK));
                        TransactionBase.categories.add(mstckProd);
                    }
                }

                if (RouteSettings.getStockHistoryFlag() == 1) {
                    DbCategoryBase stockHistory = new DbCategoryBase();
                    stockHistory.setType(7);
                    stockHistory.setCategoryNumber(this.getString(R.string.Msg_StockHistory));
                    stockHistory.setCategoryDescription(this.getString(R.string.Msg_StockHistory));
                    TransactionBase.categories.add(stockHistory);

                    DbCategoryBase stockMandatory = new DbCategoryBase();
                    stockMandatory.setType(8);
                    stockMandatory.setCategoryNumber(this.getString(R.string.Lbl_StockMandatory));
                    stockMandatory.setCategoryDescription(this.getString(R.string.Lbl_StockMandatory));
                    TransactionBase.categories.add(stockMandatory);
                }


                if (RouteSettings.getCapQuotaFlag() != 0) {
                    DbCategoryBase capQuota = new DbCategoryBase();
                    capQuota.setType(11);
                    capQuota.setCategoryNumber("CapQuota");
                    capQuota.setCategoryDescription(this.getString(R.string.TitleText_CapQuota));
                    TransactionBase.categories.add(capQuota);

                }


                //Assortment
                ArrayList<DbCategoryBase> assortmentCategories = TransactionBase.achievementStore.getAssortmentNorms();
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortment = new DbCategoryBase();
                    assortment.setType(12);
                    assortment.setCategoryNumber("ASSORTMENT");
                    assortment.setCategoryDescription(this.getString(R.string.Text_Assortment));
                    assortment.setChildren(assortmentCategories);
                    TransactionBase.categories.add(assortment);
                }

                if (!preOrder) {
                    DbCategoryBase orderTaken = new DbCategoryBase();
                    orderTaken.setType(9);
                    orderTaken.setCategoryNumber(this.getString(R.string.LblText_OrderTaken));
                    orderTaken.setCategoryDescription(this.getString(R.string.LblText_OrderTaken));
                    TransactionBase.categories.add(orderTaken);
                }

                if (LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase preOrderTaken = new DbCategoryBase();
                    preOrderTaken.setType(10);
                    preOrderTaken.setCategoryNumber("PreOrderTaken");
                    preOrderTaken.setCategoryDescription(this.getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categories.add(preOrderTaken);
                }
            }
            // This must run before the filter list is built, because the last filter entry reads
            // selectedCategoryId and selectedTitle.
            setThirdFilter();

            //Apply the default filter option to the TransactionBase.categories.
            filterResponses.clear();
            filterResponses.add(new FilterResponse(0, "ALL", this.getString(R.string.Msg_All)));
            filterResponses.add(new FilterResponse(1, "ALL", this.getString(R.string.Msg_All)));
            filterResponses.add(new FilterResponse(3, "ALL", this.getString(R.string.Msg_All)));
            filterResponses.add(new FilterResponse(4, "Selected", this.getString(R.string.Msg_MultiSelected)));
            // Entries are added in this order, not sorted by their first argument (0, 1, 3, 4, 2).
            filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle));
            //Apply the filter value on below function to create buttons dynamically.
            CommonMethodsV2.buildFilterButtons(this, filterContainer, filterResponses);

            //Remember the id of the "ALL" category
            for (DbCategoryBase category : TransactionBase.categories) {
                if (category.getCategoryNumber().equals("ALL")) {
                    allNormId = Integer.toString(category.getType());
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so TransactionBase.categories may be left partly built.
            FileLogger.logException("loadNormsCategory", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public final void loadOrderData() {
        try {

            loadPromotions(FlagHolder.defaultMode);

            String descriptionFieldName = "ItemDescriptionA";
            String shortDescriptionFieldName = "ItemDescription";

            // With no language set, or English, ItemDescription is the main text and
            // ItemDescriptionA the secondary one. Any other language swaps them.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
                descriptionFieldName = "ItemDescription";
                shortDescriptionFieldName = "ItemDescriptionA";
            }
            Cursor cursor = null;
            cursor = database.createOrderFromSuggestSales(categoryId);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        //Pick up only the base UOM items.
                        int isBuom = cursor.getInt(cursor.getColumnIndex("IsBUOM"));
                        // Only base-UOM rows (IsBUOM = 1) become order lines. Other rows from the
                        // cursor are skipped.
                        if (isBuom == 1) {
                            //Bind item properties with OrderLine view object.
                            OrderLines lines = new OrderLines();
                            // OrderLine is an inner class, so it needs an enclosing OrderLines
                            // instance; a new one is made for each row.
                            OrderLine currentOL = lines.new OrderLine();
                            currentOL.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                            currentOL.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                            currentOL.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                            currentOL.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                            currentOL.setDescription(cursor.getString(cursor.getColumnIndex(descriptionFieldName)));
                            currentOL.setSecondaryDescription(cursor.getString(cursor.getColumnIndex(shortDescriptionFieldName)));
                            currentOL.setIsBuom(cursor.getString(cursor.getColumnIndex("IsBUOM")));
                            currentOL.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                            currentOL.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
                            currentOL.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
                            currentOL.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                            currentOL.setUnitCost(cursor.getDouble(cursor.getColumnIndex("UnitCost")));
                            currentOL.setRoundedUnitCost(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("UnitCost"))));
                            currentOL.setQuantity(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")));
                            currentOL.setSuggestedOrder(cursor.getDouble(cursor.getColumnIndex("SuggestedOrder")));
                            currentOL.setAlternativeQty(cursor.getDouble(cursor.getColumnIndex("AlternativeQty")));
                            currentOL.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                            // ItemPrice feeds both the item price and the price fields.
                            currentOL.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                            currentOL.setItemDeposit(cursor.getDouble(cursor.getColumnIndex("ItemDeposit")));
                            currentOL.setUseAlternativeUom(cursor.getString(cursor.getColumnIndex("UseAlternativeUOM")));
                            currentOL.setChangeLimit(cursor.getDouble(cursor.getColumnIndex("ChangeLimit")));
                            currentOL.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex("OriginalPrice")));
                            currentOL.setItemWeight(cursor.getString(cursor.getColumnIndex("ItemWeight")));
                            currentOL.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                            currentOL.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                            currentOL.setPriceChgIndicator(cursor.getInt(cursor.getColumnIndex("PriceChgIndicator")));
                            currentOL.setFreeGoodFlag(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                            currentOL.setQtyWrtUom(cursor.getDouble(cursor.getColumnIndex("ldtcQtywrtUOM")));
                            currentOL.setBaseUnitQty(cursor.getString(cursor.getColumnIndex("BaseUnitQty")));
                            currentOL.setIsChanged(cursor.getString(cursor.getColumnIndex("IsChanged")));
                            currentOL.setIsPromoEnabled(cursor.getString(cursor.getColumnIndex("IsPromoEnabled")));
                            currentOL.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                            currentOL.setVolume(cursor.getDouble(cursor.getColumnIndex("Volume")));
                            currentOL.setStockStatus(0);
                            currentOL.setIndex(-1);
                            // The net total here is derived from the quantity alone, rounded to
                            // the configured decimal places, not from price times quantity.
                            currentOL.setNetTotal(AppUtils.roundDecimal(currentOL.getQuantity(), AppStartup.getDecimalPlaces()));
                            currentOL.setDefaultQty(0.0);
                            currentOL.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));
                            currentOL.setTaxId1(cursor.getInt(cursor.getColumnIndex("TaxID1")));
                            currentOL.setMrp(cursor.getDouble(cursor.getColumnIndex("MRP")));
                            if (currentOL.getRetailPrice() > 0) {
                                currentOL.setSelected(true);
                            } else {
                                currentOL.setSelected(false);
                            }

                            // The category columns are named from config numbers, so a column may
                            // not exist; this inner try keeps such a failure from dropping the
                            // row, and the fields set above are kept.
                            try {
                                currentOL.setCategoryCodeA(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                                currentOL.setCategoryCodeB(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                                currentOL.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //Set if the item is having promotion.
                            for (int i = 0; i < promotions.size(); i++) {
                                PresoldOrderLine ol = promotions.get(i);
                                if (currentOL.getItemKey().equals(ol.getItemNumber())) {
                                    currentOL.setIsPromoEnabled("1");
                                    currentOL.setPromoFlag(ol.getFlagB());
                                    break;
                                }
                            }

                            // Without a UOM the secondary description is blanked.
                            if (currentOL.getUnitsOfMeasure() == null) {
                                currentOL.setSecondaryDescription("");
                            }

                            // This runs after the UOM check above, so a line with no transaction
                            // type shows its UOM as the description, or null when the UOM is also
                            // null.
                            if (currentOL.getTransactionType() == null || currentOL.getTransactionType().length() == 0) {
                                currentOL.setDescription(currentOL.getUnitsOfMeasure());
                            }

                            // These are placeholders. loadPreOrderData replaces tax code, batch
                            // number and selectable for items found in the pre-order list.
                            currentOL.setTaxCode("0");
                            currentOL.setBatchNo("0");
                            currentOL.setGroupCode("0,0,0");
                            currentOL.setSelectable(false);
                            currentOL.setPricingCode("0");
                            currentOL.setDiscountAmt(0.0);

                            // Cap-quota data is loaded per line only when the cap-quota flag is
                            // non-zero.
                            if (RouteSettings.getCapQuotaFlag() != 0) {
                                loadItemCapQuota(currentOL);
                            }

                            currentOL.setIsB2BProduct(cursor.getString(cursor.getColumnIndex("IsB2BProduct")));

                            //0: load all items, 1: load only items with a quantity
                            if (LocationConfig.getReceiptLines() == 0)
                                OrderTaking.orderLines.add(currentOL);
                            else if (LocationConfig.getReceiptLines() == 1) {
                                if (currentOL.getQuantity() > 0)
                                    OrderTaking.orderLines.add(currentOL);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadOrderData", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public void loadPreOrderData() {
        try {

            // The order lines are rebuilt first, and pre-order values are then overlaid on lines
            // whose product key matches an item number.
            loadOrderData();

            for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                OrderLine po = OrderTaking.orderLines.get(i);
                // There is no break, so every pre-order item with a matching key is applied. With
                // duplicate keys the last one sets quantity and price, but applyPreOrderQuantity
                // runs once for each match.
                for (int n = 0; n < preOrderItems.size(); n++) {
                    PreOrderItem nt = preOrderItems.get(n);
                    String pitemno = nt.getItemNumber();
                    double presoldqty = nt.getQuantity();
                    // The pre-order display quantity is used as both the batch number and the tax
                    // code.
                    String batchno = nt.getDisplayQuantity();
                    if (po.getProductKey().equals(pitemno)) {

                        po.setPreOrderQty(presoldqty);
                        po.setQuantity(presoldqty);
                        po.setTaxCode(batchno);
                        po.setItemPrice(nt.getPrice());
                        po.setBatchNo(batchno);
                        applyPreOrderQuantity(this, presoldqty, po);
                        po.setSelectable(true);
                        OrderTaking.orderLines.set(i, po);
                    }
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("loadPreOrderData", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public void loadStockData() {
        try {
            for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                OrderLine po = OrderTaking.orderLines.get(i);
                // There is no break, so with duplicate codes in normEntries the last matching
                // entry's values win.
                for (int n = 0; n < TransactionBase.normEntries.size(); n++) {
                    ReportData.ReportDetail nt = TransactionBase.normEntries.get(n);
                    String productKey = nt.getCode();
                    if (po.getProductKey().equals(productKey)) {
                        po.setUnitPrice(nt.getUnitPrice());
                        po.setSequence(nt.getSequence());
                        po.setDiscountAmt(nt.getDiscount());

                        po.setDayCount(nt.getDayCount());
                        po.setWeekCount(nt.getWeekCount());
                        po.setMonthCount(nt.getMonthCount());
                        po.setYearCount(nt.getYearCount());
                        po.setBatchSize(nt.getBatchSize());
                        po.setStatus(nt.getStatus());
                        po.setVisitCount(nt.getVisitCount());
                        po.setNetAmount(nt.getNetAmount());
                        po.setGrossAmount(nt.getGrossAmount());
                        po.setDiscountValue(nt.getDiscount());

                        // The report's integer counts are widened to double for the
                        // minimum-quantity and sales fields.
                        po.setMinQty((double) nt.getBatchSize());
                        po.setWeekSales((double) nt.getWeekCount());
                        po.setMonthSales((double) nt.getMonthCount());
                        po.setYearSales((double) nt.getYearCount());

                        // The line index takes the report status value.
                        po.setIndex(nt.getStatus());

                        // The suggested order from the cursor is replaced by the report's unit
                        // cost.
                        po.setSuggestedOrder(nt.getUnitCost());
                        po.setLineCount(nt.getLineCount());

                        //Hierarchy set
                        po.setRegion(nt.getRegion());
                        po.setArea(nt.getArea());
                        po.setZone(nt.getZone());
                        po.setRoute(nt.getRoute());
                        po.setBranch(nt.getBranch());

                        if (nt.getName() != null && nt.getName().length() > 0) {
                            po.setInCategory(true);
                        }
                        // A discount rate is carried over only when pageCount is 1; otherwise it
                        // is reset to 0.
                        if (AppConfig.pageCount == 1) {
                            po.setDiscountRate(nt.getDiscount());
                        } else
                            po.setDiscountRate(0.0);
                        po.setRate(nt.getRate());
                        // The category key is collected once per key, only for lines with stock on
                        // hand or with stock status 0 or 3. categoryNames must be assigned before
                        // this runs. A null list throws here, the exception is logged, and the
                        // remaining lines are not processed.
                        if (po.getOnHandQty() > 0 || po.getStockStatus() == 0 || po.getStockStatus() == 3)
                        {
                            if (!categoryNames.contains(po.getCategoryKey())) {
                                categoryNames.add(po.getCategoryKey());
                            }
                        }
                        OrderTaking.orderLines.set(i, po);
                    }
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("loadStockData", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public final void loadStockTakeAtHierarchyLevel() {
        try {
            // This relies on categoryNames filled by loadStockData, so it must run after that
            // method. It only acts when route flag D0 is 1.
            if (RouteSettings.getRouteFlagD0() == 1) {
                //Mark items of the collected TransactionBase.categories that have no stock status yet
                for (int i = 0; i < categoryNames.size(); i++) {
                    for (OrderLine po : OrderTaking.orderLines) {
                        if (po.getCategoryKey() != null && categoryNames.get(i).equals(po.getCategoryKey())) {
                            // Only lines whose stock status is still -1 are marked with index 2.
                            // Lines already carrying a status keep their index.
                            if (po.getStockStatus() == -1) {
                                po.setIndex(2);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadStockTakeAtHeirarchyLevel", ex, OrderTakingV2.class.getSimpleName());
        }

    }
    public int itemCount, lineCount ;
    public int cycleIndex;
    public int transactionFlag = 0;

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
                            // The cap quotas load first: loadOrderData copies them into the lines
                            loadCapQuota(OrderTakingV2.getPrevTransactionKey(OrderTakingV2.this));
                        }

                        Handler handler;
                        Runnable runnable;

                        //Load data as per order type
                        if (OrderTakingV2.getOrderType() == 0) {
                            OrderTransaction.setInvoiceComment("");
                            OrderTransaction.setReferenceNumber("");
                            OrderTransaction.setDeliveryInstruction("");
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

                                    //Populate the TransactionBase.categories
                                    loadCategories();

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

                            ((XnappPreSalesMain) getApplicationContext()).selectedRow =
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

                                    //Populate the TransactionBase.categories
                                    loadCategories();

                                    // Picks the last category, or the second to last when the
                                    // offset flag is 1; with 5 TransactionBase.categories that is index 4 or 3.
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

                                    //Populate the TransactionBase.categories
                                    loadCategories();

                                    OrderTakingV2.refreshOrderView(OrderTakingV2.this);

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
                            // saved order data, with the held lines over them.
                            if (!OrderTakingV2.isPreOrder() && OrderTakingV2.getOrderType() != 4) {
                                OrderTakingV2.this.loadOrderData();
                                loadHeldData();
                            } else {
                                loadPreOrderData();
                            }

                            handler = OrderTakingV2.getViewHandler(OrderTakingV2.this);
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    initLayout();

                                    //Load the views
                                    loadViews();

                                    //Populate the TransactionBase.categories
                                    loadCategories();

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

                                    //Populate the TransactionBase.categories
                                    loadCategories();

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
            if (headerToolbar.hasExpandedActionView()) {
                headerToolbar.collapseActionView();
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
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);

            //Reset flag
            selectedItemIndex = 0;
            boolean isOrderTaken = hasOrderTaken();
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
                        updateCustomerInventoryAlert();
                    else
                        checkMinLinesRules();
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


    /**
     * Reloads a stored transaction into OrderTaking.orderLines. Rows whose item number matches an
     * existing line update that line's price, quantity, display text and flags. Rows of
     * TransactionType 5 also append a line built from DbCommon.getPremiumItems. Failures are
     * logged, not thrown.
     */
    public final void loadPreviousData(
            final int categoryCode,
            final boolean excludeCategory,
            final boolean product) {
        try {
                // The previous cap quota loads only when preload mode is nonzero; the order lines
                // load in every case.
                if (RouteSettings.getPreloadMode() != 0) {
                    loadPreviousCapQuotaData(categoryCode);
                }

                loadOrderData();

                Cursor previousTrnCursor = null;

                String descColumn = "ItemDescriptionA";
                String nameColumn = "ItemDescription";

                // Description and name columns are swapped for the default language
                if (AppConfig.language == null || (AppConfig.language.isEmpty() || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                    descColumn = "ItemDescription";
                    nameColumn = "ItemDescriptionA";
                }

                // A null cursor returns here, so loadOrderComments at the end is not run either.
                previousTrnCursor = this.database.getPreviousTrnDetail(this.contextFlag, excludeCategory, product, categoryCode);
                if (previousTrnCursor == null)
                    return;
                if (previousTrnCursor.moveToFirst()) {
                    do {
                        String itemNumber = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("ItemNumber"));
                        AppUtils.parseIntSafe(previousTrnCursor.getString(previousTrnCursor.getColumnIndex("TransactionKey")));
                        double itemqty = previousTrnCursor.getDouble(previousTrnCursor.getColumnIndex("ItemQuantity"));
                        double itemPrice = previousTrnCursor.getDouble(previousTrnCursor.getColumnIndex("ItemPrice"));
                        String displayItemQty = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("DisplayItemQuantity"));
                        int fulfillQty = 0;
                        String docNo = "";
                        // FulfillQuantity and InternalDocumentNo are read only with
                        // excludeCategory. Otherwise fulfillQty stays 0 and docNo stays non-null,
                        // so the check below depends on quantity alone.
                        if (excludeCategory) {
                            fulfillQty = AppUtils.parseIntSafe(previousTrnCursor.getString(previousTrnCursor.getColumnIndex("FulfillQuantity")));
                            docNo = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("InternalDocumentNo"));
                        }

                        // Only the first line with the same item number is updated, because of the
                        // break below. A row that matches no line changes nothing here.
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getItemNumber().equals(itemNumber)) {
                                // Values 1, 3 and 4 keep the stored price of the previous
                                // transaction. Any other value recalculates the price from
                                // DbCommon.getDiscountedItemPrice with the line's item price.
                                int parameterValue = CustomerData.getParameter118Value();
                                if (parameterValue != 1 && parameterValue != 3 && parameterValue != 4) {
                                    item.setPrice(
                                            DbCommon.getDiscountedItemPrice(
                                                    this,
                                                    item.getItemNumber(),
                                                    item.getItemPrice()));
                                } else {
                                    item.setPrice(itemPrice);
                                    item.setSellingPrice(
                                            AppUtils.formatDecimal(
                                                    AppUtils.roundDecimal(
                                                            item.getBaseQty(),
                                                            AppStartup.getDecimalPlaces())));
                                }
                                item.setSellingPrice(
                                        AppUtils.formatDecimal(
                                                AppUtils.roundDecimal(
                                                        item.getBaseQty(),
                                                        AppStartup.getDecimalPlaces())));
                                item.setSelected(true);
                                applyQuantityToLine(this, itemqty, item);
                                item.setDisplayQty(displayItemQty);
                                item.setDisplayText(displayItemQty);
                                item.setFulfillQty(fulfillQty);
                                double itemAmount = item.getQuantity();
                                // A positive quantity marks the line discounted. The free-goods
                                // flag is set only with excludeCategory and a confirmed
                                // document/item pair; isConfirmed is not called otherwise. Lines
                                // with no positive quantity have both flags cleared.
                                if (itemAmount > 0 && docNo != null) {
                                    item.setDiscounted(true);
                                    OrderConfirmChecker confirmChecker = new OrderConfirmChecker(this);
                                    if (excludeCategory && confirmChecker.isConfirmed(docNo, item.getItemNumber())) {
                                        item.setZaldaLixFlag(true);
                                    } else {
                                        item.setZaldaLixFlag(false);
                                    }
                                } else {
                                    item.setZaldaLixFlag(false);
                                    item.setDiscounted(false);
                                }
                                item.setAmountText(
                                        UomConverter.setAutoSOWithFlag(
                                                this,
                                                item.getItemCode(),
                                                item.getDecimals(),
                                                true));
                                OrderTaking.orderLines.set(i, item);
                                break;
                            }
                        }
                        // Premium-item errors are caught per row, so one failing row does not stop
                        // the outer loop or skip the final refresh.
                        try {
                            int transType = AppUtils.parseIntSafe(previousTrnCursor.getString(previousTrnCursor.getColumnIndex("TransactionType")));
                            if (transType == 5) {
                                Cursor otherItem = DbCommon.getPremiumItems(
                                        this,
                                        itemNumber,
                                        categoryCode);
                                // Inside a do-while, continue jumps to the moveToNext() condition,
                                // so a null premium cursor skips only this row's extra line and
                                // the loop goes on.
                                if (otherItem == null)
                                    continue;
                                if (otherItem.moveToFirst()) {
                                    // OrderLine is an inner class, so it needs an enclosing
                                    // OrderLines instance; a new one is created for each appended
                                    // line.
                                    OrderLines mOrderLines = new OrderLines();
                                    OrderLines.OrderLine line = mOrderLines.new OrderLine();
                                    line.setItemCode(otherItem.getString(otherItem.getColumnIndex("ItemCode")));
                                    // descColumn and nameColumn were swapped above by language, so description and
                                    // name come from opposite columns for the default language.
                                    line.setItemDesc(otherItem.getString(otherItem.getColumnIndex(descColumn)));
                                    line.setItemName(otherItem.getString(otherItem.getColumnIndex(nameColumn)));
                                    line.setLineStatus(0);
                                    line.setItemNumber(otherItem.getString(otherItem.getColumnIndex("ItemNumber")));
                                    line.setWidth("");
                                    line.setTransactionType(String.valueOf(5));
                                    line.setItemTypeCode(otherItem.getInt(otherItem.getColumnIndex("ItemTypeCode")));
                                    line.setDefaultUom(String.valueOf(0));
                                    line.setCost(0);
                                    line.setPromoLevel(0);
                                    line.setUnitCode(otherItem.getString(otherItem.getColumnIndex("UnitsOfMeasure")));
                                    line.setCostPrice(0);
                                    // Numerator and denominator are read in their own try, so a
                                    // failure there still lets the line be added.
                                    try {
                                        line.setNumerator(otherItem.getDouble(otherItem.getColumnIndex("Numerator")));
                                        line.setDenominator(otherItem.getDouble(otherItem.getColumnIndex("Denominator")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With no unit code the name is blanked, and an empty
                                    // description falls back to the unit code.
                                    if (line.getUnitCode() == null) {
                                        line.setItemName("");
                                    }
                                    if (line.getItemDesc() == null || line.getItemDesc().length() == 0) {
                                        line.setItemDesc(line.getUnitCode());
                                    }
                                    line.setInitialQty(itemqty);
                                    line.setDisplayQty(displayItemQty);
                                    line.setDisplayText(displayItemQty);
                                    line.setActive(true);
                                    String textLabl = UomConverter.setAutoSOWithFlag(this,
                                            line.getItemCode(),
                                            line.getQuantity(),
                                            true);
                                    line.setDisplayQty(textLabl);
                                    line.setDisplayText(textLabl);
                                    line.setDefaultFlag(String.valueOf(0));
                                    line.setBarcodeFlag(-1);
                                    // Appended lines join the list that the matching scan of later
                                    // rows walks through.
                                    OrderTaking.orderLines.add(line);
                                }
                                otherItem.close();
                            }
                        } catch (Exception e) {
                            AppLogger.logException("loadPreviousData-otheritems", e, this.getClass().getSimpleName());
                        }
                    } while (previousTrnCursor.moveToNext());
                }
                previousTrnCursor.close();
                loadOrderComments(categoryCode);
        } catch (Exception e) {
            AppLogger.logException("loadPreviousData", e, OrderTakingV2.class.getSimpleName());

        }
    }

    /**
     * Rebuilds allItems for the summary from TransactionBase.getNormsDataList. "ASSORTMENT",
     * compared without case, passes false as the third argument; any other text passes true.
     * Errors are logged, leaving allItems as far as it got.
     */
    public final void setOrderSummaryCategoryData(
            final int categoryNo,
            final String assortments) {

        try {
            allItems.clear();
            ArrayList<OrderLines.OrderLine> dbList;
            if (assortments.equalsIgnoreCase("ASSORTMENT")) {
                dbList = TransactionBase.getNormsDataList(this,
                                categoryNo,
                                false,
                                OrderTaking.orderLines,
                                true);

            } else {
                dbList = TransactionBase.getNormsDataList(this,
                                categoryNo,
                                true,
                                OrderTaking.orderLines,
                                true);

            }

            // With flag 55 at 0, only lines whose quantity is exactly 0.0 are listed.
            if (LocationConfig.getFlag55() == 0) {
                for (OrderLines.OrderLine item : dbList) {

                    if (item.getQuantity() == 0.0)
                        allItems.add(item);
                }
            } else {
                // The first pass collects sub-group codes whose total quantity across
                // OrderTaking.orderLines reaches a line's minimum. For example, lines of group G
                // with quantities 2 and 3 total 5, so a line of G with minimum 5 excludes G. Once
                // a group is in the comma-joined list, later lines of it are not checked again.
                String excluded = "";
                for (OrderLines.OrderLine orderline_fl : dbList) {

                    double minqty = 0.0;
                    for (OrderLines.OrderLine orderlines_ol : OrderTaking.orderLines) {

                        if (orderline_fl.getSubGroupCode() != null && orderlines_ol.getSubGroupCode() != null) {
                            if (orderline_fl.getSubGroupCode().equals(orderlines_ol.getSubGroupCode())) {
                                minqty = minqty + orderlines_ol.getQuantity();
                            }
                        }

                    }

                    if (orderline_fl.getSubGroupCode() != null && !excluded.contains(orderline_fl.getSubGroupCode())) {
                        if (minqty >= orderline_fl.getMinimumQuantity()) {
                            excluded = excluded + "," + orderline_fl.getSubGroupCode();
                        }
                    }
                }


                // The second pass lists lines only from groups not excluded and only when the
                // group total is 0 or below that line's minimum. For example, a total of 5 against
                // a minimum of 6 is listed. Lines without a sub-group code are never listed when
                // flag 55 is set.
                for (OrderLines.OrderLine orderline_temp : dbList) {

                    double minqty = 0.0;

                    for (OrderLines.OrderLine orderlines_ol : OrderTaking.orderLines) {

                        if (orderline_temp.getSubGroupCode() != null && orderlines_ol.getSubGroupCode() != null) {
                            if (orderline_temp.getSubGroupCode().equals(orderlines_ol.getSubGroupCode())) {
                                minqty = minqty + orderlines_ol.getQuantity();
                            }
                        }

                    }

                    if (orderline_temp.getSubGroupCode() != null && !excluded.contains(orderline_temp.getSubGroupCode())) {

                        if (minqty == 0 || minqty < orderline_temp.getMinimumQuantity()) {
                            allItems.add(orderline_temp);
                        }
                    }
                }
            }


            setOrderSummaryData(allItems);


        } catch (Exception e) {
            try {

                AppLogger.logException("setOrderSummaryCategoryData", e, getClass().getSimpleName());

            } catch (Exception ep) {
                AppLogger.logException("setOrderSummaryCategoryData", ep, OrderTakingV2.class.getSimpleName());
            }
        }
    }


    /**
     * Validates a price typed for a line. Nothing happens unless the price edit flag is 1. An
     * accepted price is stored with the level "1" unit name as sort index and the line is marked
     * edited. A refused price restores the original price for the unit shown on unitButton.
     */
    public void validatePriceChange(OrderLines.OrderLine orderLine, final int position, boolean isAddition) {
        double priceLimitSetting = AppUtils.roundDecimal(orderLine.getPriceLimit(),
                AppStartup.getDecimalPlaces());
        if (orderLine.getPriceEditFlag() == 1) {
            String curUnit = orderLine.getSelectedUnitName();

            double unitPrice = 0d;
            double initialUnitPrice = 0d;
            String unitCode = "";
            for (OrderLines.UnitOption packing : orderLine.getUnitOptions()) {
                if (packing.getUnitLevel().equals("1")) {
                    unitCode = packing.getUnitName();
                }
                if (curUnit.equalsIgnoreCase(packing.getUnitName()) ||
                        curUnit.equalsIgnoreCase(packing.getUnitAltName())) {
                    // Converts the entered base value to the selected unit. For example, base 2.50
                    // with numerator 12 and denominator 1 gives 30.00. If no option matches
                    // curUnit, unitPrice stays 0. A zero denominator gives an infinite or NaN
                    // value under double arithmetic.
                    initialUnitPrice = orderLine.getBaseQty() * (packing.getNumerator() / packing.getDenominator());
                    unitPrice = initialUnitPrice;
                }

            }

            // A negative entered value restores the original price and quantity without any limit
            // check.
            if (orderLine.getBaseQty() < 0) {
                resetOriginalPrice(unitButton.getText().toString(), orderLine);
                applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                return;
            }

            // Values 0 and 2 leave the price untouched.
            switch (CustomerData.getParameter118Value()) {
                case 0:
                case 2:
                    break;
                case 1:
                case 4:
                    // Parameter values 1 and 4 accept only prices within list price plus or minus
                    // the limit, compared after rounding. For example, list 10.00 and limit 1.00
                    // accept 9.00 to 11.00, so 11.50 is refused. A limit of 0 or less skips the
                    // check and any price is accepted.
                    if (priceLimitSetting > 0 &&
                            (AppUtils.roundDecimal(orderLine.getListPrice(),
                                    AppStartup.getDecimalPlaces()) + priceLimitSetting <
                                    AppUtils.roundDecimal(unitPrice,
                                            AppStartup.getDecimalPlaces()) ||
                                    AppUtils.roundDecimal(orderLine.getListPrice(),
                                            AppStartup.getDecimalPlaces()) - priceLimitSetting >
                                            AppUtils.roundDecimal(unitPrice,
                                                    AppStartup.getDecimalPlaces()))) {
                        Toast.makeText(this, getResources().getString(
                                R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();

                        resetOriginalPrice(unitButton.getText().toString(), orderLine);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        // When not adding, a refusal only refreshes the adapter. When adding, the
                        // row at position is reselected by a simulated click and the price label
                        // reset.
                        if (!isAddition) {
                            orderAdapter.notifyDataSetChanged();
                            return;
                        }
                        groupList.setSelectedGroup(position);
                        View selectedView = groupList.getSelectedView();
                        groupList.performItemClick(selectedView, position, position);
                        qtyPriceButton.setText(getResources().getString(
                                R.string.AdvList_Price));
                        // This break keeps a refused price from reaching the accept steps below.
                        break;
                    }
                    orderLine.setSortIndex(unitCode);
                    orderLine.setPrice(unitPrice);
                    orderLine.setEdited(true);
                    applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                    break;

                case 3:
                    // Parameter value 3 refuses prices above list price plus the limit with the
                    // limit message, and any price below list price with the cannot-lower message.
                    // For example, list 10.00 and limit 1.00 accept 10.00 to 11.00. With a limit
                    // of 0 only the lower bound applies.
                    if (priceLimitSetting > 0 &&
                            (AppUtils.roundDecimal(orderLine.getListPrice(),
                                    AppStartup.getDecimalPlaces()) + priceLimitSetting <
                                    AppUtils.roundDecimal(unitPrice,
                                            AppStartup.getDecimalPlaces()))
                    ) {
                        Toast.makeText(this, getResources().getString(
                                R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();

                        resetOriginalPrice(unitButton.getText().toString(), orderLine);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        if (!isAddition) {
                            orderAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else if (AppUtils.roundDecimal(orderLine.getListPrice(),
                            AppStartup.getDecimalPlaces()) > AppUtils.roundDecimal(unitPrice,
                            AppStartup.getDecimalPlaces())) {
                        Toast.makeText(this, getResources().getString(
                                R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();

                        resetOriginalPrice(unitButton.getText().toString(), orderLine);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        if (!isAddition) {
                            orderAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else {
                        orderLine.setSortIndex(unitCode);
                        orderLine.setPrice(unitPrice);
                        orderLine.setEdited(true);
                        applyQuantityToLine(this, orderLine.getQuantity(), orderLine);
                        // An accepted price breaks here, so the reselect block below runs only
                        // after a refusal while adding.
                        break;
                    }
                    groupList.setSelectedGroup(position);
                    View v = groupList.getSelectedView();
                    groupList.performItemClick(v, position, position);
                    qtyPriceButton.setText(getResources().getString(
                            R.string.AdvList_Price));

                    break;
            }
        }
    }


    /**
     * Ends a swipe on the expanded row. The row lookup runs first, so a position out of range
     * throws, is logged, and the touch is not consumed. With both panels set, a release is
     * consumed and other actions go to gestureDetector.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        try {
            OrderLines.OrderLine data = itemList.get(expandedPosition);

            if (panelRight != null && panelTop != null) {

                if (event.getAction() == MotionEvent.ACTION_UP) { //Release
                    if (scrolled) {
                        hideKeyboard();

                        groupList.setSelectionFromTop(expandedPosition, -1);

                        // swipeConsumed decides which branch runs: price/shelf entry or the normal
                        // keypad.
                        isPriceEdited = swipeConsumed;
                        if (interceptTouch)
                            CommonMethodsV2.resetVerticalSwipe(
                                    panelRight,
                                    panelTop,
                                    isPriceEdited,
                                    panelTop,
                                    hasPendingCount,
                                    keypadLayout,
                                    panelBottom,
                                    panelMiddle,
                                    preOrder, false, data.getStockMode());
                        if (isPriceEdited) {
                            isReloading = true;
                            if (!preOrder)
                                footerToolbar.setVisibility(View.GONE);
                            else
                                footerToolbar.setVisibility(View.VISIBLE);
                            // The price branch uses the shelf keypad and the last selected unit,
                            // falling back to the upper-cased default unit. An empty value
                            // becomes "0".
                            keypadLocation = KeyPadLocation.Shelf;
                            Button selected = findViewById(R.id.btnStkKeyPadUnit);
                            applyUomSelection(data,
                                    !selectedSetQtyUom.equals("") ? selectedSetQtyUom : AppConfig.defaultUom.toUpperCase(),
                                    selected);
                            if (value.trim().equals(""))
                                value = "0";


                            displayValue("0");
                            // The item code text holds one code per unit option, in the same
                            // order, split on "/". For example, "100/101" with options [U1, U2]
                            // and button text U2 sets value to "101".
                            if (data.getItemCodeText().contains("/")) {
                                String[] seperateCodes = data.getItemCodeText().split("/");
                                ArrayList<OrderLines.UnitOption> options = data.getUnitOptions();
                                for (int i = 0; i < seperateCodes.length; i++) {
                                    if (options.get(i).getUnitName().equals(selected.getText().toString()))
                                        value = seperateCodes[i];
                                }
                            }
                            onCategorySelected(-1);
                        } else {
                            Button selected = findViewById(R.id.btnKeyPadUnit);
                            applyUomSelection(data, AppConfig.defaultUom.toUpperCase(),
                                    selected);
                            panelMiddle.setVisibility(View.GONE);
                            keypadLayout.setVisibility(View.VISIBLE);
                            panelBottom.setVisibility(View.VISIBLE);
                            isReloading = false;
                            resetCalculator();

                            displayValue("0");

                        }
                        // Clearing the panels and scrolled keeps the next release from repeating
                        // this reset.
                        panelTop = null;
                        panelRight = null;
                        scrolled = false;

                    }

                    // Every release with both panels set clears filtering. Outside pre-order, an
                    // item with stock mode 1 also shows the stock edit error.
                    isFiltering = false;
                    if (!preOrder)
                        if (data.getStockMode() == 1)
                            showStockCannotEditAlert();
                    return true;
                } else {
                    return gestureDetector.onTouchEvent(event);
                }
            }
            if (panelTop != null && panelRight != null && scrolled) {
                isPriceEdited = swipeConsumed;
                if (interceptTouch)
                    CommonMethodsV2.resetVerticalSwipe(
                            panelRight,
                            panelTop,
                            isPriceEdited,
                            panelTop,
                            hasPendingCount,
                            keypadLayout, panelBottom,
                            panelMiddle,
                            preOrder, false, data.getStockMode());
                panelTop = null;
                panelRight = null;
                scrolled = false;
            }
            return false;
        } catch (Exception e) {
            AppLogger.logException("onDispatchTouchEvent", e, OrderTakingV2.class.getSimpleName());
            return false;
        }
    }

    /**
     * Numeric ids 1 to 8 match the entries added in prepareSubMenu. 102 is consumed with no action.
     */
    @Override
    public boolean handleCustomMenuItem(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_promotions:
                onPromotionItemClick(expandedPosition);
                return true;
            case R.id.item_filter:
                useAllItems = false;
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                collapseSelectedGroup();
                openFilterScreen();
                return true;

            // Id 301 runs both next-filter steps in this order.
            case 301:
                onBtnNextFilter();
                onBtnNextFilterSub();
                return true;
            case 1:
                useAllItems = false;
                collapseSelectedGroup();
                openFilterScreen();
                return true;
            case 2:
                useAllItems = false;

                copyAllSuggestedOrder();
                return true;
            case 3:
                useAllItems = false;
                showPastSales();
                return true;
            case R.id.item_next:
                btnDone();
                return true;
            case 4:

                scanBarcode();
                return true;
            case 5:
                Intent Ccfg = new Intent(this, ConfigV1.class);
                Ccfg.putExtra("CallingActivity", "orderTaking");
                startActivity(Ccfg);
                return true;
            case 102:
                return true;
            case 135:
                openCapQuotaInfo(expandedPosition);
                return true;
            case 6:
                confirmCancelOrder();
                return true;
            case 7:
                showDeletePreOrderDialog();
                return true;
            case 8:
                setQtyForPreOrder();
                return true;
            default:
                return false;
        }

    }


    /**
     * The menu is rebuilt from empty on each call. An exception is logged and leaves the entries
     * added so far.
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
            menu.add(1, 7, 6, R.string.MenuBtnText_PreOrderDelet);
            menu.add(1, 8, 7, R.string.MenuBtnText_PreOrderSetQty);
            menu.findItem(1).setIcon(R.drawable.action_filter);
            menu.findItem(2).setIcon(R.drawable.action_copy);
            menu.findItem(3).setIcon(R.drawable.action_sales_history);
            menu.findItem(4).setIcon(R.drawable.action_barcode);
            menu.findItem(5).setIcon(R.drawable.action_config);
            menu.findItem(7).setIcon(R.drawable.action_config);
            menu.findItem(8).setIcon(R.drawable.action_copy);

            if (orderType == 2 && (RouteSettings.getStockMode() == 1 ||
                    RouteSettings.getStockMode() == 2)) {
                // Entry 6 takes order slot 5, between config and pre-order delete, only for order
                // type 2 with stock mode 1 or 2.
                menu.add(1, 6, 5, R.string.LblText_VOID_Transaction);
                menu.findItem(6).setIcon(R.drawable.action_order_void);
            }
            // Entry 7 stays only with preOrder, order type 4 and a nonzero sales flag.
            if (!preOrder || orderType != 4 || RouteSettings.getSalesFlag() == 0) {
                menu.removeItem(7);
            }
            // Entry 8 stays only with preOrder and at least one counted item.
            if (!preOrder || (preOrder && itemCount == 0)) {
                menu.removeItem(8);
            }
        } catch (Exception e) {
            AppLogger.logException("onPrepareOptionsMenu", e, OrderTakingV2.class.getSimpleName());
        }
    }


    /**
     * Asks before setting pre-order quantities. The dialog cannot be cancelled by back; only Yes
     * or No closes it.
     */
    public final void confirmPreOrderQtySet() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.MenuBtnText_PreOrderSetQty))
                .setMessage(getString(R.string.Msg_ConfirmPreOrdQtySet))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        //Dismiss Once逻辑
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        dialog.dismiss();
                        setProgressDialog(OrderTakingV2.this, ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.Msg_SettingQty), true, false));
                        // runUpdate runs on a worker thread. List, adapter and label updates are
                        // posted through getHandler rather than made from the worker.
                        final Thread thread1 = new Thread(new Runnable() {

                            @Override
                            public void run() {

                                runUpdate(OrderTakingV2.this);
                                getHandler(OrderTakingV2.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFilteredListReady(itemList);

                                        applyItems(OrderTakingV2.this, itemList);
                                        orderAdapter.notifyDataSetChanged();
                                        onVisibleItemsUpdated();
                                        setOrderSummaryItems(OrderTakingV2.this, getOrderItems(OrderTakingV2.this));
                                        setSelectionText(OrderTakingV2.this, getSelectionText(OrderTakingV2.this));
                                        if (getBusyDialog(OrderTakingV2.this) != null &&
                                                getLoadingDialog(OrderTakingV2.this).isShowing()) {
                                            getSavingDialog(OrderTakingV2.this).dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        thread1.start();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Goes to beat review only when uploadBatchSize is 2 and isBeatReview is set. Otherwise it
     * flags the operation menu for reload and returns RESULT_OK.
     */
    public final void exitToNavigation(boolean isBeatReview) {
        if (AppConfig.uploadBatchSize == 2 && isBeatReview) {
            // finish() only schedules closing, so the startActivity call below still runs.
            finish();
            AppLogger.writeTaggedLog("start BeatReview OrderTaking - Finish OK",
                    OrderTakingV2.class.getSimpleName(), Log.INFO, "NAV");
            Intent intent = new Intent(this, BeatReview.class);

            startActivity(intent);
        } else {
            AppLogger.writeTaggedLog("startOperationMenu OrderTaking - Finish OK",
                    OrderTakingV2.class.getSimpleName(), Log.INFO, "NAV");
            OperationMenu.pendingAutoPrint = true;
            setResult(Activity.RESULT_OK);

            finish();
        }
    }
    public Button btnUnitSO = null;
    public String selectedUnitOfStock = "";
    public String selectedCycle = "";
    public int selectedSetQtyButtonIndex = -1;
    public int totalBQty = 0;
    public Button btnAction;
    public String selectedSetQtyUOM = "";
    public ReceiptBase mDatabase;

    /**
     * Applies totalBQty to every line in itemList, in the unit whose name equals selectedCycle.
     * Each matched line keeps only that unit's slot; its other unit slots are set to zero. A line
     * that lacks the unit is cleared to zero in every slot. Any exception stops the loop, and
     * lines already processed keep their new values.
     */
    public final void setValueForPreOrderSetQty() {
        try {
            // The value always comes from an int, so each line gets a whole count in the selected
            // unit.
            String keyPadText = String.valueOf(totalBQty);

            if (keyPadText != null) {
                ArrayList<OrderLines.OrderLine> itemSOList = itemList;
                String singleQtyStr = "";
                String stockOutItems = "";
                for (int itemIndex = 0; itemIndex < itemSOList.size(); itemIndex++) {
                    OrderLines.OrderLine soTrans = itemSOList.get(itemIndex);
                    loadLineUom(soTrans);

                    int selectedUOMIndex = 0;

                    ArrayList<OrderLines.UnitOption> uomOptions = soTrans.getUomList();

                    boolean isUOMMatched = false;

                    for (int i = 0; i < uomOptions.size(); i++) {

                        String name = "";

                        // Unit names are compared in the current language: the English name when
                        // the language is unset or English, the local name otherwise.
                        // selectedCycle must use the same language.
                        if (AppConfig.language == null || AppConfig.language.length() == 0
                                || AppConfig.language.equalsIgnoreCase(getString(com.evdenor.xnappsales.ulca.R.string.LblText_English))) {
                            name = uomOptions.get(i).getUnitName();
                        } else {
                            name = uomOptions.get(i).getLocalUnitName();
                        }
                        // The first unit whose name matches wins.
                        if (name.equals(selectedCycle)) {
                            selectedUOMIndex = i;
                            isUOMMatched = true;
                            break;
                        }
                    }

                    if(isUOMMatched) {

                        double orderQtyDouble = 0;


                        if (soTrans.getOrderQtyText().contains("/")) {

                            String[] soDouble = soTrans.getOrderQtyText().split("/");
                            String[] qtyDouble = soTrans.getDozenQtyText().split("/");
                            // Every slot in both arrays is zeroed, so earlier entries in other
                            // units are discarded. The dozen text must split into at least as many
                            // parts as the order text.
                            for (int i = 0; i < soDouble.length; i++) {
                                soDouble[i] = "0";
                                qtyDouble[i] = "0";
                            }

                            if (selectedUOMIndex <= soDouble.length - 1) {
                                if (AppUtils.parseDoubleSafe(soDouble[selectedUOMIndex]) == 0  && keyPadText.equals(".")) {
                                    soDouble[selectedUOMIndex] = "0.";
                                } else {
                                    soDouble[selectedUOMIndex] = keyPadText;
                                    qtyDouble[selectedUOMIndex] = soDouble[selectedUOMIndex];
                                }
                            }

                            String multiQty = "";
                            for (int i = 0; i < soDouble.length; i++) {

                                OrderLines.UnitOption uom = uomOptions.get(i);
                                // Converts each unit slot to base quantity and sums them. For
                                // example, text "2/3" with units (conversion 12, base 1) and (1,
                                // 1) gives 2*12/1 + 3*1/1 = 27. uomOptions needs at least as many
                                // entries as there are slots.
                                orderQtyDouble += (AppUtils.parseDoubleSafe(qtyDouble[i]) * uom.getConversionQty()) / uom.getBaseQty();


                                if (i == 0) {
                                    multiQty += soDouble[i];
                                    String str = qtyDouble[i];
                                    singleQtyStr += str;
                                } else {
                                    multiQty += "/" + soDouble[i];
                                    singleQtyStr += "/" + qtyDouble[i];
                                }
                            }

                        } else {

                            orderQtyDouble = AppUtils.parseDoubleSafe(keyPadText);

                            if (uomOptions != null && uomOptions.size() == 1 && isUOMMatched) {
                                OrderLines.UnitOption uom = uomOptions.get(0);
                                //calculate order qty in from uom->ex:carton will return decimal value
                                if (LocationConfig.getFlag531() != 1) {
                                    // Only a unit larger than the base unit is scaled. For
                                    // example, keypad 5 with conversion 24 and base 1 gives 120.
                                    // Units with a ratio of 1 or less keep the keypad value
                                    // unchanged.
                                    if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                        orderQtyDouble = (AppUtils.parseDoubleSafe(keyPadText) * uom.getConversionQty()) / uom.getBaseQty();
                                    }
                                } else {
                                    if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                        orderQtyDouble = (AppUtils.parseDoubleSafe(keyPadText) * uom.getConversionQty()) / uom.getBaseQty();
                                    }
                                }
                            }
                        }

                        double currentCapItemQty = 0;

                        // Adds up the cap group's ordered quantity, putting the new value in this
                        // item's entry first. For example, another item at 4 plus this item at 6
                        // gives 10. Integer.valueOf throws on a non-numeric item key, which ends
                        // the whole method.
                        if (RouteSettings.getCapQuotaFlag() != 0) {
                            if (soTrans.getCapQuota() > 0) {
                                for (OrderLines.CapQuota list : capQuotaList) {
                                    if (list.getCapGroup() != null) {
                                        if (list.getCapGroup().equals(soTrans.getCapGroup())) {
                                            if (list.getItemKey() == Integer.valueOf(soTrans.getItemKey())) {
                                                list.setOrderQty(orderQtyDouble);
                                                currentCapItemQty += orderQtyDouble;
                                            } else {
                                                currentCapItemQty += list.getOrderQty();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // When the group total passes the remaining quota (cap minus used), this
                        // item's cap entry is set back to 0 and its product code is added to
                        // stockOutItems. The line's own quantity is still applied below. This test
                        // does not check the cap flag, so capQuotaList must be non-null whenever a
                        // line has a positive cap.
                        if (soTrans.getCapQuota() > 0 && currentCapItemQty > (soTrans.getCapQuota() - soTrans.getCapQuotaUsed())) {
                            //Reset
                            for (OrderLines.CapQuota list : capQuotaList) {
                                if (list.getCapGroup() != null) {
                                    if (list.getCapGroup().equals(soTrans.getCapGroup()) && list.getItemKey() == Integer.valueOf(soTrans.getItemKey())) {
                                        list.setOrderQty(0);
                                    }
                                }
                            }

                            if (stockOutItems.length() == 0) {
                                stockOutItems = soTrans.getProductCode() + "\n";
                            } else {
                                stockOutItems = stockOutItems + ", " + soTrans.getProductCode() + "\n";
                            }
                        }

                        applyOrderQty(this, orderQtyDouble, soTrans);


                        String qty = "";

                        // The display text is rebuilt from the stored numeric quantity, so this
                        // must run after applyOrderQty. The same text goes to both the order and
                        // entered fields.
                        qty = UomConverter.setAutoSOWithFlag(this, soTrans.getProductCode(), soTrans.getOrderQty(), true);

                        soTrans.setOrderQtyText(qty);

                        soTrans.setEnteredQtyText(qty);

                    } else {

                        // Builds one zero per unit, for example "0/0/0" for three units, or "0"
                        // when the list is empty.
                        String orderQty = "0";
                        for (int i = 0; i < uomOptions.size(); i++) {

                                if (i > 0) {
                                    orderQty += "/" + "0";
                                }
                        }

                        soTrans.setOrderQtyText(orderQty);

                        soTrans.setEnteredQtyText(orderQty);
                        applyOrderQty(this, 0.0, soTrans);
                    }

                    // itemSOList is the same list object as itemList, so this write is visible
                    // right away. The reassignment after the loop changes nothing.
                    itemSOList.set(itemIndex, soTrans);
                    singleQtyStr = "";

                }

                itemList = itemSOList;
            }
        } catch (Exception e) {
            FileLogger.logException("setValueForPreOrderSetQty", e, OrderTakingV2.class.getSimpleName());
        }
    }


    // Removes the last entered digit from the quantity being edited
    @Override
    public void btnKeyPadBackSpace(View view) {

        try {
            String value = "0";
            ArrayList<OrderLines.OrderLine> dupTransList = new ArrayList<>();


            // The keypad display is reset before the edited value is shown again through
            // displayValue.
            value = "0";
            displayValue(value);

            // expandedPosition must be a valid index into itemList, or the catch below ends the
            // handler.
            OrderLines.OrderLine soTrans = itemList.get(expandedPosition);

            if (!isReloading) {

                // The keypad label decides whether order quantity or stock quantity is being
                // edited.
                if (qtyPriceButton.getText().toString().equals(getResources().getString(com.evdenor.xnappsales.ulca.R.string.AdvList_Qty))) {


                    loadLineUom(soTrans);
                    double orderQtyDouble;
                    if (soTrans.getOrderQtyText().contains("/")) {

                        String orderQtystr = soTrans.getOrderQtyText();

                        // When the unit label is Dozen and dozen entry is enabled, the dozen text
                        // is edited instead of the order text.
                        if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(com.evdenor.xnappsales.ulca.R.string.LblText_Dozen)) && !TransactionBaseV2.dozenDisabled) {
                            orderQtystr = soTrans.getDozenQtyText();
                        }

                        String[] soDouble = orderQtystr.split("/");

                        // If the selected slot index is past the end, no slot is edited, but the
                        // total is still recomputed and written back.
                        if (selectedItemIndex <= soDouble.length - 1) {

                            String orderQty1 = soDouble[selectedItemIndex];

                            // Removes the last character. Empty text makes substring throw, and
                            // the catch below absorbs it. For example, "12.5" becomes "12.", then
                            // loses the dot to become "12". "7" becomes empty, so value stays "0".
                            orderQty1 = orderQty1.substring(0, orderQty1.length() - 1);

                            //if backspace results an empty string set as 0
                            if (orderQty1.length() != 0) {
                                //remove trailing "."
                                if (orderQty1.endsWith(".")) {
                                    orderQty1 = orderQty1.replace(".", " ").trim();
                                }

                                value = orderQty1;
                            }

                            soDouble[selectedItemIndex] = value;
                        }

                        //calculate order quantity

                        orderQtyDouble = 0;

                        ArrayList<OrderLines.UnitOption> uomOptions = soTrans.getUomList();
                        for (int i = 0; i < soDouble.length; i++) {

                            OrderLines.UnitOption uom = uomOptions.get(i);
                            orderQtyDouble = orderQtyDouble + ((AppUtils.parseDoubleSafe(soDouble[i]) * uom.getConversionQty()) / uom.getBaseQty());

                            if (i == 0) {
                                value = soDouble[i];
                            } else {
                                value = value + "/" + soDouble[i];
                            }
                        }

                        String[] array = value.split("/");
                        ArrayList<OrderLines.UnitOption> productUom = soTrans.getUomList();

                        for (int i = 0; i < array.length; i++) {
                            //Match selected unit with from unit
                            String fromValue = productUom.get(i).getUnitName();

                            // Only the English unit name is matched against the unit button. The
                            // set-quantity path can match local names instead.
                            if (fromValue.equals(btnUnitSO.getText().toString())) {

                                displayValue(soDouble[i]);
                            }
                        }
                    } else {

                        String orderQty1 = "";
                        // In either dozen entry mode the dozen text is trimmed, but the result is
                        // stored as the order text below.
                        if (LocationConfig.getQtyEntryMode().equalsIgnoreCase(AppConstants.QTY_MODE_DOZEN)
                                || LocationConfig.getQtyEntryMode().equalsIgnoreCase(AppConstants.QTY_MODE_DOZEN_ALT)) {
                            orderQty1 = String.valueOf(soTrans.getDozenQtyText());
                        } else {
                            orderQty1 = soTrans.getOrderQtyText();
                        }

                        orderQty1 = orderQty1.substring(0, orderQty1.length() - 1);
                        //if backspace results an empty string set as 0
                        if (orderQty1.length() != 0) {
                            //remove trailing "."
                            if (orderQty1.endsWith(".")) {
                                orderQty1 = orderQty1.replace(".", " ").trim();
                            }

                            value = orderQty1;
                        }

                        orderQtyDouble = AppUtils.parseDoubleSafe(value);

                        displayValue(AppUtils.trimTrailingZeros(orderQtyDouble, 2));

                        ArrayList<OrderLines.UnitOption> productUom = soTrans.getUomList();

                        if (productUom != null && productUom.size() == 1) {
                            OrderLines.UnitOption uom = productUom.get(0);
                            //calculate order qty in from uom->ex:carton will return decimal value
                            if (LocationConfig.getFlag531()!= 1) {
                                if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                    orderQtyDouble = (AppUtils.parseDoubleSafe(value) * uom.getConversionQty()) / uom.getBaseQty();
                                }
                            } else {
                                if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                    orderQtyDouble = (AppUtils.parseDoubleSafe(value) * uom.getConversionQty()) / uom.getBaseQty();
                                }
                            }
                        }
                    }

                    // No quota check is needed here: removing a digit can only lower or keep a
                    // non-negative slot, so the group total cannot grow.
                    if (RouteSettings.getCapQuotaFlag() != 0) {
                        if (soTrans.getCapQuota() > 0) {
                            for (OrderLines.CapQuota list : capQuotaList) {
                                if (list.getCapGroup() != null) {
                                    if (list.getCapGroup().equals(soTrans.getCapGroup())
                                            && list.getItemKey() == Integer.valueOf(soTrans.getItemKey()))
                                        list.setOrderQty(orderQtyDouble);
                                }
                            }
                        }
                    }

                    soTrans.setOrderQtyText(value);
                    soTrans.setEnteredQtyText(value);
                    applyOrderQty(this, orderQtyDouble, soTrans);

                    itemList.set(expandedPosition, soTrans);

                    // Keeps the shared list in OrderTaking in step with this screen's copy of the
                    // line.
                    replaceOrderDetail(OrderTaking.orderLines, soTrans);

                    // The action button offers Clear while a quantity remains and Copy once it
                    // reaches zero.
                    if (soTrans.getOrderQty() > 0) {
                        btnAction.setText(this.getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Clear));
                    } else {

                        if (selectedTitle.equalsIgnoreCase(getString(com.evdenor.xnappsales.ulca.R.string.LblText_OrderTaken))) {
                            refreshList();
                        }

                        btnAction.setText(this.getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Copy));
                    }
                } else {

                    // This edits stock quantity. applyOrderQty is called again with the unchanged
                    // order quantity so the values derived from the line are refreshed.
                    String qty1Str = "";
                    qty1Str = soTrans.getStockQtyText();

                    qty1Str = qty1Str.substring(0, qty1Str.length() - 1);

                    //if backspace results an empty string set as 0
                    if (qty1Str.length() != 0) {
                        //remove trailing "."
                        if (qty1Str.endsWith(".")) {
                            qty1Str = qty1Str.replace(".", " ").trim();
                        }

                        value = qty1Str;
                    }


                    soTrans.setStockQty(AppUtils.parseDoubleSafe(value));
                    displayValue(value);

                    soTrans.setStockQtyText(value);

                    applyOrderQty(this, soTrans.getOrderQty(), soTrans);

                }
            } else {
                Button unitButton = (Button) findViewById(com.evdenor.xnappsales.ulca.R.id.btnStkKeyPadUnit);

                orderAdapter.notifyDataSetChanged();

                // Cycle lines are handed to setQtyForPreOrder and return before any quantity is
                // edited. The adapter has already been refreshed at this point.
                if (soTrans.getCycleFlag() == 1) {
                    setQtyForPreOrder();
                    return;
                }

                loadLineUom(soTrans);

                String totalQtyStr = "";
                String orderQty1;
                int cycleIndex;
                // Each location keeps its own text and its own selected slot. Shelf uses
                // selectedItemIndex. Any other location leaves the text empty, and the substring
                // below then throws.
                switch (keypadLocation) {

                    case Shelf:
                        orderQty1 = soTrans.getShelfQtyText();
                        cycleIndex = selectedItemIndex;
                        break;
                    case Back:
                        orderQty1 = soTrans.getBackQtyText();
                        cycleIndex = backIndex;
                        break;
                    case Store:
                        orderQty1 = soTrans.getStoreQtyText();
                        cycleIndex = storeIndex;
                        break;
                    case EndCap:
                        orderQty1 = soTrans.getEndCapQtyText();
                        cycleIndex = endCapIndex;
                        break;
                    default:
                        orderQty1 = "";
                        cycleIndex = 0;
                        break;
                }

                double orderQtyDouble = 0;

                if (orderQty1.contains("/")) {
                    String[] soDouble = orderQty1.split("/");

                    if (cycleIndex <= soDouble.length - 1) {
                        String cycleQty = soDouble[cycleIndex];

                        cycleQty = cycleQty.substring(0, cycleQty.length() - 1);

                        //if backspace results an empty string set as 0
                        if (cycleQty.length() != 0) {
                            //remove trailing "."
                            if (cycleQty.endsWith(".")) {
                                cycleQty = cycleQty.replace(".", " ").trim();
                            }
                            value = cycleQty;
                        }
                        soDouble[cycleIndex] = value;
                    }

                    //calculate order quantity
                    orderQtyDouble = 0;

                    ArrayList<OrderLines.UnitOption> uomOptions = soTrans.getUomList();
                    for (int i = 0; i < soDouble.length; i++) {

                        OrderLines.UnitOption uom = uomOptions.get(i);
                        orderQtyDouble = orderQtyDouble + ((AppUtils.parseDoubleSafe(soDouble[i]) * uom.getConversionQty()) / uom.getBaseQty());

                        if (i == 0) {
                            value = soDouble[i];
                        } else {
                            value = value + "/" + soDouble[i];
                        }
                    }

                    String[] array = value.split("/");
                    ArrayList<OrderLines.UnitOption> productUom = soTrans.getUomList();

                    for (int i = 0; i < array.length; i++) {

                        //Match selected unit with from unit
                        String fromValue = productUom.get(i).getUnitName();

                        if (fromValue.equals(unitButton.getText().toString())) {

                            displayValue(array[i]);
                        }
                    }
                } else {
                    String orderQty = orderQty1.substring(0, orderQty1.length() - 1);

                    //if backspace results an empty string set as 0
                    if (orderQty.length() != 0) {
                        //remove trailing "."
                        if (orderQty.endsWith(".")) {
                            orderQty = orderQty.replace(".", " ").trim();
                        }
                        value = orderQty;
                    }
                    orderQtyDouble = AppUtils.parseDoubleSafe(value);
                    displayValue(value);
                }

                switch (keypadLocation) {

                    case Shelf:
                        soTrans.setShelfQty(orderQtyDouble);
                        soTrans.setShelfQtyText(value);
                        soTrans.setShelfOrderQty(orderQtyDouble);
                        break;
                    case Back:
                        soTrans.setBackQty(orderQtyDouble);
                        soTrans.setBackQtyText(value);
                        soTrans.setBackOrderQty(orderQtyDouble);
                        break;
                    case Store:
                        soTrans.setStoreQty(orderQtyDouble);
                        soTrans.setStoreQtyText(value);
                        soTrans.setStoreOrderQty(orderQtyDouble);
                        break;
                    case EndCap:
                        soTrans.setEndCapQty(orderQtyDouble);
                        soTrans.setEndCapQtyText(value);
                        soTrans.setEndCapOrderQty(orderQtyDouble);
                        break;
                    default:
                        break;
                }

                // The line total is the sum of the four location order quantities. For example,
                // shelf 2, back 3, store 0 and end cap 1 give 6.
                orderQtyDouble = soTrans.getShelfOrderQty() + 0 + soTrans.getBackOrderQty() + soTrans.getStoreOrderQty() + soTrans.getEndCapOrderQty();
                soTrans.setTotalOrderQty(orderQtyDouble);

                if (orderQtyDouble > 0) {
                    soTrans.setOrderFlag(1);
                } else {
                    // With grouped orders, a zero total does not just unflag this line. Matching
                    // group lines in OrderTaking.orderLines are collected into dupTransList and
                    // re-flagged together further down.
                    if (RouteSettings.getGroupedOrderFlag() == 1) {
                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine soTrans1 = itemList.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    double groupQty = soTrans1.getTotalOrderQty();
                                }
                            }
                        }

                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans1 = OrderTaking.orderLines.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    if (soTrans.getItemKey().equals(soTrans1.getItemKey())) {
                                        // The same item in the shared list is unflagged when the
                                        // edited line has order mode 0, or when it has a positive
                                        // total and the shared line has mode 1.
                                        if (soTrans.getOrderMode() == 0 || (soTrans.getTotalOrderQty() > 0 && soTrans1.getOrderMode() == 1)) {
                                            soTrans1.setOrderFlag(-1);
                                        }
                                    }
                                    dupTransList.add(soTrans1);
                                    OrderTaking.orderLines.set(i, soTrans1);
                                }
                            }
                        }

                    } else {
                        soTrans.setOrderFlag(-1);
                    }
                }


                // Per-unit totals are built slot by slot across the four locations, but only when
                // all four texts have the same number of slots. Otherwise the total text stays
                // empty. For example, shelf "1/2", back "0/3", store "0/0" and end cap "1/0" give
                // "2/5".
                if (orderQty1.contains("/")) {

                    String[] soDoubleShelfQty = soTrans.getShelfQtyText().split("/");
                    String[] soDoubleBackQty = soTrans.getBackQtyText().split("/");
                    String[] soDoubleStoreQty = soTrans.getStoreQtyText().split("/");
                    String[] soDoubleEndCapQty = soTrans.getEndCapQtyText().split("/");

                    if (soDoubleShelfQty != null && soDoubleBackQty != null && soDoubleStoreQty != null && soDoubleEndCapQty != null) {

                        if (soDoubleShelfQty.length == soDoubleBackQty.length && soDoubleBackQty.length == soDoubleStoreQty.length && soDoubleStoreQty.length == soDoubleEndCapQty.length) {

                            double dValue = 0;
                            totalQtyStr = "";

                            for (int i = 0; i < soDoubleShelfQty.length; i++) {

                                dValue = (AppUtils.parseDoubleSafe(soDoubleShelfQty[i])) + (AppUtils.parseDoubleSafe(soDoubleBackQty[i])) + (AppUtils.parseDoubleSafe(soDoubleStoreQty[i]))
                                        + (AppUtils.parseDoubleSafe(soDoubleEndCapQty[i]));

                                // Rounds to the configured decimal places and drops a trailing
                                // ".0", so 2.0 is shown as "2".
                                String totalQtystr = String.valueOf(AppUtils.roundValue(dValue, AppStartup.getDecimalPlaces()));
                                if (totalQtystr.endsWith(".0")) {
                                    totalQtystr = totalQtystr.substring(0, totalQtystr.length() - 2);
                                }


                                if (i == 0) {
                                    totalQtyStr = totalQtystr;
                                } else {
                                    totalQtyStr += "/" + totalQtystr;
                                }
                            }
                        }
                    }
                } else {
                    // A single-unit total keeps Java's double form, for example "6.0".
                    totalQtyStr = String.valueOf(orderQtyDouble);
                }

                soTrans.setTotalQtyText(totalQtyStr);

                itemList.set(expandedPosition, soTrans);


                if (soTrans.isMaxStockApplied()) {
                    //check Max stock
                    if (soTrans.getMaxStock() > 0) {
                        // The group total counts this line plus other item keys in the same group
                        // in the shared list. Lines with the same item key are skipped there, so
                        // this line is counted once.
                        double totalQty = soTrans.getTotalOrderQty();
                        //check in current list
                        for (OrderLines.OrderLine soTrans1 : OrderTaking.orderLines) {

                            if (!soTrans1.getItemKey().equals(soTrans.getItemKey())) {
                                if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                    if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                        totalQty = totalQty + soTrans1.getTotalOrderQty();
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine soTrans1 = itemList.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    // The remaining allowance is the max stock minus the group
                                    // total, floored at 0. Every line in the group gets the same
                                    // base-unit quota.
                                    double maxQty = soTrans.getMaxStock() - totalQty;
                                    if (maxQty < 0) {
                                        maxQty = 0;
                                    }

                                    double quota = maxQty;

                                    soTrans1.setQuota(quota);

                                    if (soTrans1.getUomList() != null && soTrans1.getUomList().size() == 1) {
                                        OrderLines.UnitOption uom = soTrans1.getUomList().get(0);
                                        // For a single larger unit, the displayed quota is shown
                                        // in whole units of that unit. For example, 50 remaining
                                        // with conversion 12 and base 1 gives 4.16, truncated to
                                        // 4. setQuota keeps the base value.
                                        if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                            quota = quota / (uom.getConversionQty() / uom.getBaseQty());
                                            quota = (int) quota;
                                        }
                                    }

                                    soTrans1.setQuotaText(UomConverter.setAutoSOWithFlag(this, soTrans1.getProductCode(), quota, true));
                                    itemList.set(i, soTrans1);
                                }
                            }
                        }

                        //set in current list
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans2 = OrderTaking.orderLines.get(i);
                            if (soTrans2.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans2.getGroupKey().equals(soTrans.getGroupKey())) {
                                    double maxQty = soTrans.getMaxStock() - totalQty;
                                    if (maxQty < 0) {
                                        maxQty = 0;
                                    }

                                    double quota = maxQty;

                                    soTrans2.setQuota(quota);

                                    if (soTrans2.getUomList() != null && soTrans2.getUomList().size() == 1) {
                                        OrderLines.UnitOption uom = soTrans2.getUomList().get(0);
                                        if ((uom.getConversionQty() / uom.getBaseQty()) > 1) {
                                            quota = quota / (uom.getConversionQty() / uom.getBaseQty());
                                            quota = (int) quota;
                                        }
                                    }

                                    soTrans2.setQuotaText(UomConverter.setAutoSOWithFlag(this, soTrans2.getProductCode(), quota, true));

                                    OrderTaking.orderLines.set(i, soTrans2);
                                }
                            }
                        }
                    }

                } else {
                    // Only in this branch is the edited line copied into the shared list. The
                    // max-stock branch writes quota fields to the group lines instead.
                    replaceOrderDetail(OrderTaking.orderLines, soTrans);
                }

                // If any collected group line has order mode 0 or a positive total, every group
                // line with a non-zero mode is flagged 1. This can undo the -1 set above.
                // Otherwise the whole group is flagged -1.
                if (dupTransList.size() > 0) {
                    boolean isEnabled = false;
                    for (int i = 0; i < dupTransList.size(); i++) {
                        OrderLines.OrderLine soTrans1 = dupTransList.get(i);
                        double totalOrderQty = soTrans1.getShelfOrderQty() + soTrans1.getBackOrderQty() + soTrans1.getStoreOrderQty() + soTrans1.getEndCapOrderQty();

                        if (dupTransList.get(i).getOrderMode() == 0 || totalOrderQty > 0) {
                            isEnabled = true;
                        }
                    }

                    if (isEnabled) {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans1 = OrderTaking.orderLines.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {

                                    if (soTrans1.getOrderMode() != 0) {
                                        soTrans1.setOrderFlag(1);
                                    }

                                    OrderTaking.orderLines.set(i, soTrans1);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLines.OrderLine soTrans1 = OrderTaking.orderLines.get(i);
                            if (soTrans1.getGroupKey() != null && soTrans.getGroupKey() != null) {
                                if (soTrans1.getGroupKey().equals(soTrans.getGroupKey())) {
                                    soTrans1.setOrderFlag(-1);
                                    OrderTaking.orderLines.set(i, soTrans1);
                                }
                            }
                        }
                    }
                }
            }

            orderAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadBackSpace", ex,OrderTakingV2.class.getSimpleName());
        }
    }

    // Runs the base keypad handling, then collapses the expanded row
    @Override
    public void btnKeyPadOk(View view) {

        try {
            super.btnKeyPadOk(view);

            // -1 means no row is expanded, so there is nothing to collapse.
            if (expandedPosition >= 0) {
                groupList.collapseGroup(expandedPosition);
            }

        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadOk", ex,OrderTakingV2.class.getSimpleName());
        }
    }

    // Navigation to past sales
    public final void showPastSales() {

        try {

            FileLogger.writeTaggedLog("showPastSales", this.getClass().getSimpleName(), Log.INFO, "NAV");

            Intent intent = new Intent(OrderTakingV2.this, PastSalesOrder.class);
            // The mode is narrowed to a byte, so values outside -128..127 wrap around.
            intent.putExtra("TransactionType",(byte)FlagHolder.defaultMode);
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            FileLogger.logException("showPastSales", ex,OrderTakingV2.class.getSimpleName());
        }
    }


    // Load capping quota for item
    public final void loadItemCapQuota(OrderLines.OrderLine soTrans) {

        try {
            for (int i = 0; i < capQuotaList.size(); i++) {
                OrderLines.CapQuota list = capQuotaList.get(i);
                if (list.getItemKey() == Integer.valueOf(soTrans.getItemKey())) {
                    soTrans.setCapGroup(list.getCapGroup());
                    soTrans.setCapLimit(list.getLimit());
                    soTrans.setCapConsumed(list.getConsumed());
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadItemCapQuota", ex,OrderTakingV2.class.getSimpleName());
        }
    }

    // Navigation to POD capture
    public final void startCapturePOD() {

        try {
            Intent intent = new Intent(this, CapturePOD.class);

            // mDatabase is only read when there is no previous transaction key.
            int transactionKey = prevTransactionKey != -1 ? prevTransactionKey : mDatabase.getTransactionKey();

            intent.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey", transactionKey);

            startActivityForResult(intent, 5);

        } catch (Exception ex) {
            FileLogger.logException("startCapturePOD", ex,OrderTakingV2.class.getSimpleName());
        }
    }


    // Navigation to order summary (different for preorder)
    public final void startOrderSummary() {

        try {

            FileLogger.writeTaggedLog("startOrderSummary", this.getClass().getSimpleName(), Log.INFO, "NAV");

            // The header totals are set before the summary opens so it sees the current order.
            mDatabase.setHeaderProperties();

            Intent intent;
            if (RouteSettings.getOrderSummaryV2Flag() != 0) {
                intent = new Intent(this, OrderSummaryV2.class);
                // Pre-order set-quantity extras are only passed to the V2 summary.
                if (preOrder) {
                    // Pass the selected set quantity button and UOM on for pre-orders
                    intent.putExtra("SELECTED_SET_QTY", selectedSetQtyButtonIndex);
                    intent.putExtra("SELECTED_SET_QTY_UOM", selectedSetQtyUOM);
                }
            } else {
                intent = new Intent(this, OrderSummary.class);
            }
            intent.putExtra("PrevTransactionKey", prevTransactionKey);
            intent.putExtra("PreOrder", preOrder);
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            FileLogger.logException("startOrderSummary", ex,OrderTakingV2.class.getSimpleName());
        }
    }
    public Button keyPadSmallPrep;

    public VoidTransaction voidTransaction = null;
    public int lastSelectedPosition = -1;

    // ===========================================
    // onValueChanged - KEY PAD INTERACTIONS
    // ===========================================

    @Override
    public void onValueChanged(String value) {
        // Applies one keypad value to the expanded line. This is either an order quantity, with
        // cap quota checks, or a stock count for the current display mode. Any exception is logged
        // and the entry is dropped.
        try {
            ArrayList<OrderLine> tempStockList = new ArrayList<>();
            groupList.setSelection(expandedPosition);
            OrderLine line = itemList.get(expandedPosition);

            if (!isReloading) {
                if (qtyPriceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {

                    FileLogger.writeTaggedLog("setValue - " + value, this.getClass().getSimpleName(), 2, "NAV");

                    // "0." is reduced to "." so the slot logic can tell a bare decimal point from
                    // a number. On a zero slot it is rebuilt as "0.".
                    if (value.equals("0.")) {
                        value = ".";
                    }
                    double centralQty = 0;
                    // Quantities as entered, one per unit, joined with "/"
                    String baseQty;
                    if (value != null) {
                        FileLogger.writeTaggedLog("DisplayQty - " + line.getDisplayQty() + " ItemNumber:" + line.getItemNumber() + ", ItemCode:" + line.getItemCode(), this.getClass().getSimpleName(), 2, "NAV");
                        // A "/" in the display quantity means one slot per unit option, in the
                        // order of getUnitOptions(). The unit option list must have at least as
                        // many entries as there are slots.
                        if (line.getDisplayQty().contains("/")) {
                            String[] qtyList = line.getDisplayQty().split("/");
                            String[] baseQtyList = line.getBaseQtyText().split("/");
                            baseQty = "0";
                            String displayQty = "";

                            // If the selected index is past the last slot, no slot changes, but
                            // the totals are still rebuilt.
                            if (selectedItemIndex <= qtyList.length - 1) {
                                // A bare "." on a zero slot only changes the entered text. The
                                // converted list keeps its old value for that slot.
                                if (AppUtils.parseDoubleSafe(qtyList[selectedItemIndex]) == 0 && value.equals(".")) {
                                    qtyList[selectedItemIndex] = "0" + value;
                                } else if (AppUtils.parseDoubleSafe(qtyList[selectedItemIndex]) == 0) {
                                    qtyList[selectedItemIndex] = value;
                                    baseQtyList[selectedItemIndex] = applyDozenConversion(value);
                                } else if (isLocked) {
                                    qtyList[selectedItemIndex] = value;
                                    baseQtyList[selectedItemIndex] = applyDozenConversion(value);
                                } else {
                                    qtyList[selectedItemIndex] = value;
                                    baseQtyList[selectedItemIndex] = applyDozenConversion(qtyList[selectedItemIndex]);
                                }
                                // This is cleared once a slot has been written. selectItem sets it
                                // again for every newly selected line.
                                isLocked = false;
                            }

                            ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                            for (int i = 0; i < qtyList.length; i++) {
                                UnitOption option = unitOptions.get(i);
                                FileLogger.writeTaggedLog("ItemNumber:" + option.getItemNumber() + ", Numerator:" + option.getNumerator() + ", Denominator " + option.getDenominator(), this.getClass().getSimpleName(), 2, "NAV");
                                // The central quantity sums each slot's converted value times
                                // numerator over denominator. For example, slots "2/5" with
                                // options 12/1 and 1/1 give 2*12 + 5*1 = 29.
                                double convertedQty = AppUtils.parseDoubleSafe(baseQtyList[i]) * option.getNumerator() / option.getDenominator();
                                centralQty += convertedQty;
                                // baseQty collects the slots as entered, and displayQty collects
                                // the converted slots. value takes the converted string, which is
                                // later stored as the line's display quantity.
                                if (i == 0) {
                                    baseQty = qtyList[i];
                                    displayQty = baseQtyList[i];
                                    continue;
                                }
                                baseQty += "/" + qtyList[i];
                                displayQty += "/" + baseQtyList[i];
                            }
                            value = displayQty;
                        } else {
                            String convertedQty = applyDozenConversion(value);
                            ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                            centralQty = AppUtils.parseDoubleSafe(convertedQty);
                            displayValue(AppUtils.trimTrailingZeros(AppUtils.parseDoubleSafe(value), 2));

                            if (unitOptions != null) {
                                if (unitOptions.size() == 1) {
                                    UnitOption option = unitOptions.get(0);
                                    boolean multiplyFlag = LocationConfig.getFlag531() != 1 && (option.getNumerator() / option.getDenominator()) > 1
                                            || LocationConfig.getFlag531() == 1 && (option.getNumerator() / option.getDenominator()) > 1;
                                    // With a single unit whose factor is above 1, the quantity is
                                    // scaled by that factor. For example, 3 with 24/1 gives 72.
                                    if (multiplyFlag) {
                                        centralQty = AppUtils.parseDoubleSafe(convertedQty) * option.getNumerator() / option.getDenominator();
                                    }
                                }
                            }
                            manualEntry = false;
                            // The entered text is kept as the base text, and value becomes the
                            // converted text.
                            baseQty = value;
                            value = convertedQty;
                        }
                        FileLogger.writeTaggedLog("DisplayQty - " + value + " ItemNumber:" + line.getItemNumber() + " ItemCode:" + line.getItemCode(), this.getClass().getSimpleName(), 2, "NAV");
                        FileLogger.writeTaggedLog("ItemQty - " + centralQty, this.getClass().getSimpleName(), 2, "NAV");
                    } else {
                        centralQty = 0;
                        baseQty = "0";
                    }

                    double totalQty = 0;
                    // Every cap entry in the same cap group adds to the total. This line's own
                    // entry is overwritten with the new central quantity before it is added, so
                    // the total reflects the edit.
                    if (RouteSettings.getCapQuotaMode() != 0) {
                        if (line.getCapLimit() > 0) {
                            for (CapQuotaEntry capLine : capQuotaList) {
                                if (capLine.getGroupKey() != null && capLine.getGroupKey().equals(line.getCapGroupKey())) {
                                    if (capLine.getLineNumber() == Integer.valueOf(line.getItemNumber())) {
                                        capLine.setQty(centralQty);
                                        totalQty += centralQty;
                                    } else {
                                        totalQty += capLine.getQty();
                                    }
                                }
                            }
                        }
                    }

                    // With cap mode off, totalQty stays 0. In that case this check trips only when
                    // the used amount already exceeds the limit.
                    if (line.getCapLimit() > 0) {
                        // For example, a limit of 100 with 80 used allows 20. A group total of 25
                        // is rejected.
                        if (totalQty > (line.getCapLimit() - line.getCapUsed())) {
                            Toast.makeText(this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();

                            // On rejection, the last typed character is dropped from the slot of
                            // the unit shown on the unit button. That slot is shown again and the
                            // rolled-back total is written to this line's cap entry. The line's
                            // own quantities are not touched.
                            double totalQtyCal = 0;
                            String[] qtyList = value.split("/");
                            ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                            for (int i = 0; i < qtyList.length; i++) {
                                UnitOption option = unitOptions.get(i);
                                if (option.getUomName().equals(unitButton.getText().toString())) {
                                    qtyList[i] = qtyList[i].substring(0, qtyList[i].length() - 1);
                                    // An emptied slot, or one in the listed license modes while
                                    // dozen entry is enabled, is reset to "0".
                                    if (qtyList[i].length() == 0
                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeA)
                                            || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeB))
                                            && !TransactionBaseV2.dozenDisabled) {
                                        qtyList[i] = "0";
                                    } else if (qtyList[i].endsWith(".")) {
                                        // A trailing decimal point is removed so the slot parses
                                        // as a plain number, for example "12." becomes "12".
                                        qtyList[i] = qtyList[i].replace(".", " ").trim();
                                    }
                                    totalQtyCal += AppUtils.parseDoubleSafe(qtyList[i]) * option.getNumerator() / option.getDenominator();
                                    displayValue(qtyList[i]);
                                } else {
                                    totalQtyCal += AppUtils.parseDoubleSafe(qtyList[i]) * option.getNumerator() / option.getDenominator();
                                }
                            }

                            for (CapQuotaEntry capLine : capQuotaList) {
                                if (capLine.getGroupKey() != null && capLine.getGroupKey().equals(line.getCapGroupKey())) {
                                    if (capLine.getLineNumber() == Integer.valueOf(line.getItemNumber())) {
                                        capLine.setQty(totalQtyCal);
                                    }
                                }
                            }
                            // Returning here skips applyQty, the list refresh and the dozen flag
                            // reset, so the line keeps its previous quantity.
                            return;
                        }
                    }

                    // The updated line is written back to both itemList and the shared
                    // OrderTaking.orderLines so that both lists hold the new quantity.
                    applyQty(this, centralQty, line);
                    itemList.set(expandedPosition, line);
                    replaceOrderDetail(OrderTaking.orderLines, line);

                    if (line.getCartQty() > 0) {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {
                        actionButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                    onVisibleItemsUpdated();

                    // The static dozen flag is re-enabled after every accepted entry in these
                    // modes. The rollback rule above depends on this flag.
                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeA)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.modeB)) {
                        TransactionBaseV2.dozenDisabled = false;
                    }
                    // The converted string is stored as the display quantity and the entered
                    // string as the base text.
                    line.setDisplayQty(value);
                    line.setBaseQtyText(baseQty);

                } else {
                    // Under any other label, the value is stored as an entered quantity. A value
                    // that is not a number throws here and is logged by the outer catch, after the
                    // unit name has already been set.
                    line.setUnitName(unitButton.getText().toString());
                    line.setEnteredQty(Double.valueOf(value));
                    line.setEnteredText(value);
                    line.setUnitIndex(1);
                }

            } else {
                // Stock count entry (shelf / back / store / end cap)
                String displayQty = "";

                // Mandatory items are handed off at once. No count is stored and the adapter is
                // not refreshed.
                if (line.getMandatoryFlag() == 1) {
                    showStockCannotEditAlert();
                    return;
                }

                switch (keypadLocation) {
                    case Shelf:
                        displayQty = line.getShelfText();
                        break;
                    case Back:
                        displayQty = line.getBackText();
                        break;
                    case Store:
                        displayQty = line.getStoreText();
                        break;
                    case EndCap:
                        displayQty = line.getEndCapText();
                        break;
                }

                double totalQty = 0;
                String baseQty = value;
                int selectedIndex = 0;
                boolean selectedFlag = false;
                // Each count mode reads its own slot index and flag. The flag is written back
                // below to the same field it came from.
                switch (keypadLocation) {
                    case Shelf:
                        selectedIndex = selectedItemIndex;
                        selectedFlag = isLocked;
                        break;
                    case Back:
                        selectedIndex = shelfIndex;
                        selectedFlag = isBusy;
                        break;
                    case Store:
                        selectedIndex = backIndex;
                        selectedFlag = isQuotaMode;
                        break;
                    case EndCap:
                        selectedIndex = storeIndex;
                        selectedFlag = isEditing;
                        break;
                }

                // Slots here are stored as entered, with no dozen conversion. For example, "1/6"
                // with 12/1 and 1/1 counts 18.
                if (displayQty.contains("/")) {
                    baseQty = "";
                    String[] qtyList = displayQty.split("/");
                    if (selectedIndex <= qtyList.length - 1) {
                        if (AppUtils.parseDoubleSafe(qtyList[selectedIndex]) == 0 && value.equals(".")) {
                            qtyList[selectedIndex] = "0" + value;
                        } else if (AppUtils.parseDoubleSafe(qtyList[selectedIndex]) == 0) {
                            qtyList[selectedIndex] = value;
                        } else if (selectedFlag) {
                            qtyList[selectedIndex] = value;
                        } else {
                            qtyList[selectedIndex] = value;
                        }
                        selectedFlag = false;
                    }

                    ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                    for (int i = 0; i < qtyList.length; i++) {
                        UnitOption option = unitOptions.get(i);
                        double convertedQty = AppUtils.parseDoubleSafe(qtyList[i]) * option.getNumerator() / option.getDenominator();
                        totalQty += convertedQty;
                        if (i == 0) {
                            baseQty = qtyList[i];
                            continue;
                        }
                        baseQty += "/" + qtyList[i];
                    }
                } else {
                    // A single value uses the first unit option, which must exist. For example, 4
                    // with 6/1 counts 24.
                    ArrayList<UnitOption> unitOptions = line.getUnitOptions();
                    double convertedQty = AppUtils.parseDoubleSafe(value) * unitOptions.get(0).getNumerator() / unitOptions.get(0).getDenominator();
                    totalQty += convertedQty;
                    displayValue(value);
                    manualEntry = false;
                }

                switch (keypadLocation) {
                    case Shelf:
                        // The quantity and the amount both take the converted total, while the
                        // text keeps the slots as entered.
                        line.setShelfQty(totalQty);
                        line.setShelfText(baseQty);
                        line.setShelfAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isLocked = selectedFlag;
                        }
                        break;
                    case Back:
                        line.setBackQty(totalQty);
                        line.setBackText(baseQty);
                        line.setBackAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isBusy = selectedFlag;
                        }
                        break;
                    case Store:
                        line.setStoreQty(totalQty);
                        line.setStoreText(baseQty);
                        line.setStoreAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isQuotaMode = selectedFlag;
                        }
                        break;
                    case EndCap:
                        line.setEndCapQty(totalQty);
                        line.setEndCapText(baseQty);
                        line.setEndCapAmount(totalQty);
                        if (displayQty.contains("/")) {
                            isEditing = selectedFlag;
                        }
                        break;
                }

                // This ends up positive exactly when at least one of the four counts is positive.
                // It takes the first positive count, and if none is positive it ends on the end
                // cap value.
                double qty = line.getShelfQty();
                if (qty <= 0) {
                    qty = line.getBackQty();
                }
                if (qty <= 0) {
                    qty = line.getStoreQty();
                }
                if (qty <= 0) {
                    qty = line.getEndCapQty();
                }

                if (qty > 0) {
                    // For a positive count with linked items, the line's own entry is marked
                    // taken. Other members of the sub group move to 1 only from -1, 3 or 2, and a
                    // status of 0 on them is never changed.
                    if (RouteSettings.getLinkedItemMode() == 1) {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    double stockQty = line.getShelfQty() + line.getBackQty()
                                            + line.getStoreQty() + line.getEndCapQty();
                                    if (item.getItemNumber() == line.getItemNumber()) {
                                        if (stockQty > 0 || item.getStockStatus() == 0) {
                                            item.setStockStatus(1);
                                        }
                                    } else if (item.getStockStatus() == -1
                                            || item.getStockStatus() == 3
                                            || item.getStockStatus() == 2) {
                                        if (item.getStockStatus() != 0) {
                                            item.setStockStatus(1);
                                        }
                                    }
                                    OrderTaking.orderLines.set(i, item);
                                } else {
                                    // Any order line outside the sub group, or one with a missing
                                    // group key, marks the edited line itself as taken.
                                    line.setStockStatus(1);
                                }
                            } else {
                                line.setStockStatus(1);
                            }
                        }
                    } else {
                        line.setStockStatus(1);
                    }
                } else {
                    // A zero count with linked items decides the status for the whole sub group.
                    // The edited line's own entry drops to -1 first, and only then is the group
                    // checked. A former status of 0 on that line therefore no longer keeps the
                    // group marked as taken.
                    if (RouteSettings.getLinkedItemMode() == 1) {
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    if (line.getItemNumber() == item.getItemNumber()) {
                                        if (line.getStockStatus() == 0
                                                || (line.getRemainingQty() > 0
                                                        && line.getStockStatus() == 1)) {
                                            item.setStockStatus(-1);
                                        }
                                    }
                                    tempStockList.add(item);
                                    OrderTaking.orderLines.set(i, item);
                                }
                            }
                        }

                        // If any member of the group still has status 0 or a positive stock sum,
                        // every member not at 0 becomes 1. Otherwise every member becomes -1.
                        if (tempStockList.size() > 0) {
                            boolean zeroStockFlag = false;
                            for (int ti = 0; ti < tempStockList.size(); ti++) {
                                OrderLine item = tempStockList.get(ti);
                                double stockQty = item.getShelfQty() + item.getBackQty()
                                        + item.getStoreQty() + item.getEndCapQty();
                                if (tempStockList.get(ti).getStockStatus() == 0 || stockQty > 0) {
                                    zeroStockFlag = true;
                                }
                            }
                            if (zeroStockFlag) {
                                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                                    OrderLine item = OrderTaking.orderLines.get(i);
                                    if (item.getSubGroupKey() != null
                                            && line.getSubGroupKey() != null) {
                                        if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                            if (item.getStockStatus() != 0) {
                                                item.setStockStatus(1);
                                            }
                                            OrderTaking.orderLines.set(i, item);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                                    OrderLine item = OrderTaking.orderLines.get(i);
                                    if (item.getSubGroupKey() != null
                                            && line.getSubGroupKey() != null) {
                                        if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                            item.setStockStatus(-1);
                                            OrderTaking.orderLines.set(i, item);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without linked items, a zero count marks only this line as not taken.
                        iconView.setBackgroundResource(R.drawable.lv_stocknottaken);
                        line.setStockStatus(-1);
                    }
                }

                itemList.set(expandedPosition, line);

                // The remaining quantity is the line total minus this line's four stock values,
                // minus the remaining quantity of the other group members. It is floored at 0. For
                // example, 100 - (30 + 50) = 20.
                if (line.isMultiSlot()) {
                    if (line.getTotalQty() > 0) {
                        double totalStock = line.getShelfStock() + line.getBackStock()
                                + line.getStoreStock() + line.getEndCapStock();
                        // totalStock is computed once, before any member is updated, so the values
                        // written below do not feed back into it.
                        for (OrderLine item : OrderTaking.orderLines) {
                            if (!item.getItemNumber().equals(line.getItemNumber())) {
                                if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                    if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                        totalStock += item.getRemainingQty();
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLine item = itemList.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    double remainingQty = line.getTotalQty() - totalStock;
                                    if (remainingQty < 0) {
                                        remainingQty = 0;
                                    }
                                    item.setRemainingQty(remainingQty);
                                    if (item.getUnitOptions() != null) {
                                        if (item.getUnitOptions().size() == 1) {
                                            UnitOption option = item.getUnitOptions().get(0);
                                            double factor = option.getNumerator() / option.getDenominator();
                                            if (factor > 1) {
                                                // Only the display text uses whole large units,
                                                // truncated. For example, 50 with 12/1 shows 4,
                                                // while the stored remaining quantity stays 50.
                                                remainingQty = (int) (remainingQty / factor);
                                            }
                                        }
                                    }
                                    String displayText = UomConverter.setAutoSOWithFlag(this,
                                            item.getItemCode(), remainingQty, true);
                                    item.setDisplayText(displayText);
                                    itemList.set(i, item);
                                }
                            }
                        }

                        // The same update is repeated on the shared OrderTaking.orderLines so that
                        // both lists carry the same remaining quantities.
                        for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                            OrderLine item = OrderTaking.orderLines.get(i);
                            if (item.getSubGroupKey() != null && line.getSubGroupKey() != null) {
                                if (item.getSubGroupKey().equals(line.getSubGroupKey())) {
                                    double remainingQty = line.getTotalQty() - totalStock;
                                    if (remainingQty < 0) {
                                        remainingQty = 0;
                                    }
                                    item.setRemainingQty(remainingQty);
                                    if (item.getUnitOptions() != null) {
                                        if (item.getUnitOptions().size() == 1) {
                                            UnitOption option = item.getUnitOptions().get(0);
                                            double factor = option.getNumerator() / option.getDenominator();
                                            if (factor > 1) {
                                                remainingQty = (int) (remainingQty / factor);
                                            }
                                        }
                                    }
                                    String displayText = UomConverter.setAutoSOWithFlag(this,
                                            item.getItemCode(), remainingQty, true);
                                    item.setDisplayText(displayText);
                                    OrderTaking.orderLines.set(i, item);
                                }
                            }
                        }
                    }
                } else {
                    // Lines that are not multi-slot are only copied into the shared list.
                    replaceOrderDetail(OrderTaking.orderLines, line);
                }
            }

            // The selection is restored after the refresh so the edited row stays in view.
            orderAdapter.notifyDataSetChanged();
            groupList.setSelection(expandedPosition);

        } catch (Exception e) {
            FileLogger.logException("setValue", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // LIST ADAPTER
    // ===========================================

    @Override
    public void onFilteredListReady(ArrayList<OrderLine> filteredList) {
        try {
            // A new adapter is built on every call, and selectItem relies on this to show the full
            // itemList.
            orderAdapter = new OrderListAdapter(filteredList);
            groupList.setAdapter(orderAdapter);
        } catch (Exception e) {
            FileLogger.logException("setAdapter", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // TAKE PICTURE
    // ===========================================

    public final void takePicture() {
        try {
            File mediaStorageDir = getExternalFilesDir("/DigitalPhoto/");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }

            // prevTransactionKey of -1 means no previous transaction, so the database's last
            // transaction key is used instead.
            if (prevTransactionKey == -1) {
                customerId = database.getLastTransactionKey();
            } else {
                customerId = prevTransactionKey;
            }

            // For example, route 7, visit 3 and key 42 give "digitalPhoto_7_3_42.jpg".
            photoFileName = "digitalPhoto_"
                    + RouteControlDao.getRouteKey() + "_"
                    + DbCstOpControl.getVisitKey() + "_"
                    + customerId + ".jpg";

            FileLogger.writeTaggedLog("CaptureImage " + photoFileName, this.getClass().getSimpleName(), 4, "NAV");

            File file = new File(mediaStorageDir.getPath() + photoFileName);
            // Any earlier photo with the same name is deleted so that the camera writes a fresh
            // file.
            if (file.exists()) {
                file.delete();
                FileLogger.logWithTag("Already existing File Deleted " + file.getName(), getClass().getName());
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Above SDK 21, the output Uri comes from the helper and read access is granted to the
            // camera. Older versions get a file Uri.
            if (Build.VERSION.SDK_INT > 21) {
                Uri outputFileUri = CommonMethodsV2.getCaptureImageOutputUri(this, mediaStorageDir.getPath(), photoFileName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(file));
            }
            // Request code 100 identifies this capture when the activity result comes back.
            startActivityForResult(cameraIntent, 100);
        } catch (Exception e) {
            FileLogger.logException("takePicture", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // ADVANCE CYCLE
    // ===========================================

    public final void advanceCycle() {
        // Moves currentCycleValue to the next entry that differs from it, starting at cycleIndex.
        // cycleIndex then points past that entry and wraps to 0 after the last one. For example,
        // [A,B,C] with current A and index 0 gives current B and index 2. An empty list changes
        // nothing.
        boolean flag;
        int size = cycleValues.size();
        for (int i = cycleIndex; i < size; ) {
            flag = false;
            if (currentCycleValue.equals(cycleValues.get(i))) {
                int position = i;
                // When the match is the last entry, scanning resumes at index 1.
                if (position == size - 1) {
                    position = 0;
                }
                i = position + 1;
            } else {
                flag = true;
                currentCycleValue = cycleValues.get(i);
                if (i == size - 1) {
                    cycleIndex = 0;
                } else {
                    cycleIndex = i + 1;
                }
            }
            if (flag) {
                return;
            }
        }
    }

    // ===========================================
    // SELECT ITEM
    // ===========================================

    public void selectItem(int position) {
        // The adapter is rebuilt from the full itemList before scrolling, so the position refers
        // to itemList.
        interceptTouch = true;
        unitFactor = 0;

        onFilteredListReady(itemList);
        groupList.setSelectionFromTop(position, -1);

        expandedPosition = position;

        // A position past the end only updates the key pad buttons below.
        if (position < itemList.size()) {
            OrderLine line = itemList.get(position);
            // Set so that the key pad treats the next value as the start of a fresh entry.
            isLocked = true;

            line.setQtyValue(line.getCartQty());
            resetDisplayQty(line);

            // An empty unit list hides the detail panel. A null unit list still shows it.
            if (line.getUnitOptions() != null && line.getUnitOptions().size() == 0) {
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                Toast.makeText(this, "UOM is disable", Toast.LENGTH_SHORT).show();
            } else {
                keypadLayout.setVisibility(View.VISIBLE);
                footerToolbar.setVisibility(View.GONE);
            }

            keypadLayout.bringToFront();
            // The UOM filter wins over the configured default, which is uppercased.
            if (!selectedSetQtyUom.equals("")) {
                applyUomSelection(line, selectedSetQtyUom, unitButton);
            } else {
                applyUomSelection(line, AppConfig.defaultUom.toUpperCase(), unitButton);
            }

            if (value != null && value.trim().equals("")) {
                value = "0";
            }

            displayValue("0");

            // value takes the slot whose unit matches the unit button. This relies on
            // slots and unit options being in the same order.
            if (line.getDisplayQty().contains("/")) {
                String[] qtyList = line.getDisplayQty().split("/");
                ArrayList<UnitOption> unitList = line.getUnitOptions();
                for (int i = 0; i < qtyList.length; i++) {
                    if (unitList.get(i).getUomName().equals(unitButton.getText().toString())) {
                        value = qtyList[i];
                    }
                }
            }

            if (line.getPromoStatus().equals("1") &&
                    line.getPromoDisabled() == 0) {
                headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(true);
            } else {
                headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            }

            // With cap mode off, the cap menu item is left as it was.
            if (RouteSettings.getCapQuotaMode() != 0) {
                if (line.getCapLimit() > 0) {
                    headerToolbar.getMenu().findItem(135).setVisible(true);
                } else {
                    headerToolbar.getMenu().findItem(135).setVisible(false);
                }
            }
        }

        qtyPriceButton.setText(getResources().getString(R.string.AdvList_Qty));

        if (qtyPriceButton.getText().toString().equals(getString(R.string.AdvList_Qty))
                ) {
            int btnOkId=R.id.btnKeyPadOk;
            findViewById(btnOkId).setVisibility(View.VISIBLE);
            btnPriceOkSmall.setVisibility(View.GONE);
            findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
        } else {
            int btnOkId=R.id.btnKeyPadOk;
            findViewById(btnOkId).setVisibility(View.GONE);
            btnPriceOkSmall.setVisibility(View.VISIBLE);
            findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
        }
    }

    // ===========================================
    // SHOW TOAST ON UI THREAD
    // ===========================================

    public final void showToastOnUiThread(final String message) {
        // Can be called from any thread. The message is prefixed with the screen title.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(OrderTakingV2.this, getScreenTitle(OrderTakingV2.this) + " - " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ===========================================
    // UPDATE CUSTOMER INVENTORY ALERT
    // ===========================================

    public final void updateCustomerInventoryAlert() {
        try {
            // A result of 1 continues straight away with no dialog. A result of 0 or 2 shows a
            // prompt. Any other result shows the dialog with an empty message.
            final int result = updateCustomerInventory(OrderTaking.orderLines);
            String alertMsg = "";
            if (result == 1) {
                proceedOrderTracking();
                return;
            }

            if (result == 0) {
                alertMsg = getString(R.string.Msg_StockTakenFailed);
            } else if (result == 2 && CustomerInventory.mandatoryStockChecked) {
                alertMsg = getString(R.string.Msg_StockNotTakenProceed);
            } else if (result == 2) {
                alertMsg = getString(R.string.Msg_StockNotTaken);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt));

            // The dialog cannot be dismissed with Back, so only its buttons close it.
            builder.setCancelable(false)
                    .setMessage(alertMsg);

            builder.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int id) {
                    FileLogger.writeTaggedLog("Process Done  - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                    AlertDialog ad = (AlertDialog) dialog;
                    Button neutralButton = ad.getButton(AlertDialog.BUTTON_NEUTRAL);
                    // The OK button is disabled on the first tap so the follow-up runs once. It
                    // runs only for result 2.
                    neutralButton.setEnabled(false);
                    if ((result == 2 && CustomerInventory.mandatoryStockChecked) || result == 2) {
                        proceedAfterStockCheck(OrderTakingV2.this);
                    }
                }
            });

            // Cancel is offered only when the stock was not taken and mandatory stock was checked.
            if (result == 2 && CustomerInventory.mandatoryStockChecked) {
                builder.setNegativeButton(getString(R.string.LblText_cancel), null);
            }
            builder.show();

        } catch (Exception e) {
            FileLogger.logException("updateCustomerInventoryAlert", e, OrderTakingV2.class.getSimpleName());
        }
    }

    // ===========================================
    // GET SIGNATURE PATH
    // ===========================================

    public final String getSignaturePath(int customerKey) {
        try {
            // Returns SignaturePath from the first row, or "" when there is no row or the lookup
            // fails.
            Cursor cursor = database.getPreOrderComment(customerKey);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("SignaturePath"));
            }
        } catch (Exception e) {
            FileLogger.logException("getSignaturePath", e, OrderTakingV2.class.getSimpleName());
        }
        return "";
    }
    public int prevTnKey = -1;
    public String curFilter = "";
    public String fileName = "";
    public boolean getFullFill = false;

    /**
     * Voids or cancels the order keyed by prevTnKey, then clears its print log, updates
     * achievements and finishes with RESULT_OK.
     */
    public final void voidOrder()
    {
        try
        {
            // The first else pairs with the inner check on fulfilment status, the second with the
            // outer day and timeout check. Only the fulfilment path with status 4 or 5 cancels the
            // order header. The void indicator is updated on that path and on the outer else, not
            // on the inner else.
            if (AppConfig.dayOffset == 1 && LocationConfig.getIdleTimeoutMs() > 0)
                if (getFullFill && (orderStatus == 4 || orderStatus == 5))
                {
                    itemAdapter.updateVoidIndicator(prevTnKey);
                    database.cancelOrderHeader(prevTnKey, getFullFill, CustomerData.getCustomerId());
                    new OrderConfirmChecker(OrderTakingV2.this).confirmOrderCancel(prevTnKey);
                }
                else
                {
                    PromotionQueries.updatePromotionQuota(OrderTakingV2.this, prevTnKey, CustomerData.getCustomerId());
                    new OrderConfirmChecker(OrderTakingV2.this).confirmOrderVoid(prevTnKey);
                }
            else
            {
                PromotionQueries.updatePromotionQuota(OrderTakingV2.this, prevTnKey, CustomerData.getCustomerId());
                itemAdapter.updateVoidIndicator(prevTnKey);
            }

            // The quota reset runs on a worker thread and reports back through the UI handler. The
            // finish call below does not wait for it.
            if (LocationConfig.getMaxRetries() == 1)
            {
                progressDialog = ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.LblText_Location_QuotaLoading));

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Message msg = DbCommon.resetPreviousLocationQuota(OrderTakingV2.this, CustomerData.getCustomerId());
                        getUiHandler(OrderTakingV2.this).sendMessage(msg);
                    }
                }).start();
            }

            PrintLogRepository printLogRepo = new PrintLogRepository(this);
            // curFilter is passed as the print log key.
            printLogRepo.deletePrintLog(OrderTakingV2.this.curFilter);

            TransactionBase.updateAchievements(OrderTakingV2.this, null, prevTnKey);
            Toast.makeText(OrderTakingV2.this, getString(R.string.Msg_Cancel_Order_Success), Toast.LENGTH_SHORT).show();

            FileLogger.writeTaggedLog("OrderTaking - Finish: OK - Order Cancelled", getClass().getSimpleName(), Log.INFO, "NAV");
            resetSubNormsFilter();
            OrderTakingV2.this.setResult(RESULT_OK);
            OrderTakingV2.this.finish();
        }
        catch (Exception ex)
        {
            // On any failure the activity stays open and no result is set. The success toast is
            // skipped if it was not shown yet.
            FileLogger.logError("voidTransaction", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    /**
     * Asks before cancelling; Yes hands over to runVoidOrder.
     */
    public final void confirmCancelOrder()
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_DelPrevVisit))
                .setMessage(getString(R.string.Msg_CancelOrdertMSG))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener()
                {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which)
                    {
                        // The Yes button is disabled so the same dialog cannot start a second
                        // cancellation.
                        FileLogger.writeTaggedLog(" Do you want to cancel this order - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");

                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        runVoidOrder(OrderTakingV2.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FileLogger.writeTaggedLog(" Do you want to cancel this order - No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

                        if (dialog != null)
                            dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Rebuilds the static cap quota list for the given customer from the database.
     */
    public final void loadCapQuota(int customerId)
    {
        Cursor cs = null;

        try
        {

            // The shared list is replaced before querying, so a failed or empty query leaves an
            // empty list rather than the previous customer's entries.
            capQuotaList = new ArrayList<>();

            cs = database.getCapQuotaDetails(customerId);
            if (cs != null && cs.moveToFirst())
                do
                {
                    OrderLines objOrderLine = new OrderLines();
                    OrderLines.CapQuota objCapQuota = objOrderLine.new CapQuota();
                    objCapQuota.setCapQuotaId(cs.getString(cs.getColumnIndex("RouteProductCapQuotaID")));
                    objCapQuota.setItemNumber(cs.getInt(cs.getColumnIndex("ItemNumber")));
                    double capQuotaVal = cs.getDouble(cs.getColumnIndex("CapQuota"));
                    objCapQuota.setCapQuota(capQuotaVal);
                    double quotaUsedVal = cs.getDouble(cs.getColumnIndex("QuotaUsed"));
                    objCapQuota.setQuotaUsed(quotaUsedVal);
                    // Available quota is cap minus used at load time. For example, a cap of 100
                    // with 30 used gives 70, and it goes negative when used exceeds the cap.
                    objCapQuota.setAvailableQuota(capQuotaVal - quotaUsedVal);
                    objCapQuota.setRealTimeQty(cs.getDouble(cs.getColumnIndex("RealTimeQty")));
                    capQuotaList.add(objCapQuota);
                }
                while (cs.moveToNext());
        }
        catch (Exception e)
        {
            FileLogger.logError("loadCapQuota", e, getClass().getSimpleName());
        } finally
        {
            if (cs != null) cs.close();
        }
    }

    /**
     * Uses only the first row. The invoice comment wins, the delivery instruction is the fallback,
     * and an empty string is set when both are null or empty. With no row, the stored order
     * comment is left unchanged.
     */
    public final void loadOrderComments(int customerId)
    {
        Cursor cs = null;

        try
        {
            cs = database.getPreOrderComment(customerId);
            if (cs != null && cs.moveToFirst())
            {
                String text = cs.getString(cs.getColumnIndex("InvoiceCommentText"));
                if (text == null || text.length() == 0)
                {
                    text = cs.getString(cs.getColumnIndex("DeliveryInstructText"));
                    if (text == null || text.length() == 0)
                        text = "";
                    OrderTransaction.setInvoiceComment(text);
                }
                else
                    OrderTransaction.setInvoiceComment(text);

            }

        }
        catch (Exception e)
        {
            FileLogger.logError("loadOrderComments", e, OrderTakingV2.class.getSimpleName());
        }
    }

    /**
     * Depends on loadCapQuota having already filled capQuotaList for this customer. If the list is
     * null the loop throws and the error is only logged.
     */
    public final void loadPreviousCapQuotaData(int customerId)
    {
        Cursor cs = null;

        try
        {
            cs = database.getPreviousUsedCapQuota(customerId);
            if (cs != null && cs.moveToFirst())
                do
                {
                    String capQuotaId = cs.getString(cs.getColumnIndex("RouteProductCapQuotaID"));
                    double usedQuota = cs.getDouble(cs.getColumnIndex("EditedUsedQuota"));

                    for (OrderLines.CapQuota objCapQuota : capQuotaList)
                    {
                        // Only QuotaUsed is replaced here; AvailableQuota keeps the value computed
                        // in loadCapQuota. Every entry with a matching ID is updated, and a later
                        // row with the same ID overwrites an earlier one.
                        if (objCapQuota.getCapQuotaId().equals(capQuotaId))
                            objCapQuota.setQuotaUsed(usedQuota);
                    }

                }
                while (cs.moveToNext());

        }
        catch (Exception e)
        {
            FileLogger.logError("loadPreviousCapQuotaData", e, OrderTakingV2.class.getSimpleName());
        }
    }

    /**
     * Shows allItems while useAllItems is set, otherwise filters the master order lines.
     */
    @Override
    public void refreshList()
    {

        if (useAllItems)
        {
            setOrderSummaryData(allItems);
        }

        else
        {
            applyFilters(OrderTaking.orderLines);

        }
    }

    /**
     * Replaces each master line whose item code matches a line in sm. Codes missing from the
     * master list are not added, and when sm holds the same code twice the later one wins.
     */
    public final void updateMainOrderArray(ArrayList<OrderLines.OrderLine> sm)
    {
        try
        {
            //Searching the Nodes
            for (int i = 0; i < OrderTaking.orderLines.size(); i++)
            {
                for (OrderLines.OrderLine d : sm)
                {
                    if (OrderTaking.orderLines.get(i).getItemCode().equals(d.getItemCode()))
                        OrderTaking.orderLines.set(i, d);
                }
            }
        }
        catch (Exception e)
        {
            FileLogger.logError("updateMainOrderArray", e, OrderTakingV2.class.getSimpleName());
        }
    }


    /***
     * Open the Cap Quota Activity to view the Item level Cap quota
     *
     * @param position
     */
    public final void openCapQuotaInfo(int position)
    {
        try
        {
            // The position indexes itemList, the currently shown list, not the master order lines.
            // An out-of-range position is only logged.
            OrderLines.OrderLine item = itemList.get(position);
            Intent intent = new Intent(this, CapQuotaInfo.class);
            intent.putExtra("CallingClass", "OrderTaking");
            intent.putExtra("CapQuotaID", item.getCapQuotaId());
            startActivity(intent);
        }
        catch (Exception ex)
        {
            FileLogger.logError("onCapQuotaItemClick", ex, OrderTakingV2.class.getSimpleName());
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent retData)
    {
        try
        {
            // Runs before any getString call in this method.
            AppUtils.setLanguage(this);

            FileLogger.writeTaggedLog("OnActivityResult-req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), Log.INFO, "NAV");
            MenuItem nextItemMenu;

            if (requestCode == 1)
            {
                // Prices of lines with a positive quantity are reapplied for every result of
                // request 1, before the result code is checked.
                for (int index = 0; index < OrderTaking.orderLines.size(); index++)
                {
                    OrderLines.OrderLine item = OrderTaking.orderLines.get(index);

                    if (item.getQuantity() > 0)
                    {

                        //Get the SKU details and apply the price
                        applyLinePrice(OrderTakingV2.this, item.getQuantity(), item);

                        //Re-set the values to the item
                        OrderTaking.orderLines.set(index, item);
                    }
                }

                if (resultCode == RESULT_OK)
                {
                    if (preOrder)
                    {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.MenuBtnText_Order))
                                .setMessage(getString(R.string.Msg_PreOrderTakenSuccess))
                                .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener()
                                {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which)
                                    {
                                        FileLogger.writeTaggedLog("PreOrder Taken Successfully - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");

                                        // Before leaving, the previously applied promotions are
                                        // cancelled and the shared order state is reset.
                                        PromotionCalculator objCalc = new PromotionCalculator(OrderTakingV2.this);
                                        objCalc.cancelPreviousPromotion();
                                        OrderTransaction.resetOrderState();
                                        dialog.dismiss();
                                        OrderTakingV2.this.finish();
                                    }
                                }).show();

                    }
                    else
                    {
                        nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                        nextItemMenu.setEnabled(true);
                        copyAllSuggestedOrder();
                        // Indeterminate and not cancelable, so the user cannot dismiss it while
                        // the order is being saved.
                        progressDialog = ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.Msg_saving), true, false);

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // isOrderTaken runs on this worker thread. All dialog and toast
                                // work is posted back through the success or failure handler.
                                boolean back = isOrderTaken(OrderTakingV2.this);
                                if (back)
                                {
                                    getSuccessHandler(OrderTakingV2.this).post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            new AlertDialog.Builder(OrderTakingV2.this)
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setCancelable(false)
                                                    .setTitle(getString(R.string.MenuBtnText_Order))
                                                    .setMessage(getString(R.string.Msg_OrderTakenSuccess))
                                                    .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener()
                                                    {
                                                        @Override
                                                        public void onSafeDialogClick(DialogInterface dialog, int which)
                                                        {
                                                            setOrderDialog(OrderTakingV2.this, dialog);
                                                            FileLogger.writeTaggedLog("Order Taken Successfully - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                                            ((AlertDialog) dialog).getButton(which).setEnabled(false);

                                                            // With max retries 1, the location quota is reset on
                                                            // a worker thread before the flow ends. Otherwise
                                                            // the flow finishes directly.
                                                            if (LocationConfig.getMaxRetries() == 1)
                                                            {
                                                                setQuotaDialog(OrderTakingV2.this, ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.LblText_Location_QuotaLoading)));

                                                                new Thread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {

                                                                        resetFilterText(OrderTakingV2.this, "");
                                                                        getUiHandler(OrderTakingV2.this).sendMessage(DbCommon.resetPreviousLocationQuota(OrderTakingV2.this, CustomerData.getCustomerId()));
                                                                    }
                                                                }).start();
                                                            }
                                                            else
                                                            {
                                                                finishOrderFlow(OrderTakingV2.this);
                                                            }
                                                        }
                                                    }).show();

                                            if (getQuotaHolder(OrderTakingV2.this) != null && getQuotaProgress(OrderTakingV2.this).isShowing())
                                                getQuotaProgressDialog(OrderTakingV2.this).dismiss();
                                        }
                                    });

                                }
                                else
                                {
                                    // On failure, the promotions applied so far are cancelled and
                                    // the order state is cleared before the activity finishes.
                                    getFailureHandler(OrderTakingV2.this).post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            Toast.makeText(getApplicationContext(), getString(R.string.Msg_Order_taking_failed), Toast.LENGTH_LONG).show();
                                            PromotionCalculator objCalc = new PromotionCalculator(OrderTakingV2.this);
                                            objCalc.cancelPreviousPromotion();
                                            clearOrderState(OrderTakingV2.this);
                                            FileLogger.writeTaggedLog("OrderTaking - Finish: Ordertaking Failed", getClass().getSimpleName(), Log.INFO, "NAV");
                                            OrderTakingV2.this.finish();

                                            if (getFailureHolder(OrderTakingV2.this) != null && getFailureDialog(OrderTakingV2.this).isShowing())
                                                getFailureProgress(OrderTakingV2.this).dismiss();
                                        }
                                    });

                                }

                            }
                        }).start();

                    }

                }
                else if (resultCode == 2 || resultCode == 3)
                {
                    // Result codes 2 and 3 carry a norm to jump to, so retData must be non-null
                    // here.
                    resetSubNormsFilter();
                    int normId = retData.getIntExtra("normID", 0);
                    String normCode = retData.getStringExtra("normCode");
                    boolean subCategoryFound = false;

                    // Locate the category, or the sub category, that carries the returned norm
                    for (int index = 0; index < TransactionBase.categories.size(); index++)
                    {
                        DbCategoryBase category = TransactionBase.categories.get(index);
                        // A category matches when its type equals the norm ID, or when both it and
                        // the returned norm code are ASSORTMENT, ignoring case. A top-level match
                        // clears the sub category. If nothing matches, this loop assigns no
                        // selection.
                        if (category.getType() == normId
                                || (category.getCategoryNumber().equalsIgnoreCase("ASSORTMENT") && normCode != null && normCode.equalsIgnoreCase("ASSORTMENT")))
                        {
                            selectedCategoryId = category.getType();
                            selectedKind = category.getCategoryNumber();
                            selectedTitle = category.getCategoryDescription();
                            selectedLabel = category.getParentName();
                            selectedSubId = 0;
                            break;
                        }

                        if (category.getSubCategories() != null)
                        {
                            for (int subIndex = 0; subIndex < category.getSubCategories().size(); subIndex++)
                            {
                                DbCategoryBase subCategory = category.getSubCategories().get(subIndex);
                                if (subCategory.getType() == normId)
                                {
                                    selectedCategoryId = category.getType();
                                    selectedKind = category.getCategoryNumber();
                                    selectedTitle = category.getCategoryDescription();
                                    selectedLabel = category.getParentName();
                                    selectedSubId = subCategory.getType();
                                    subTitle = subCategory.getCategoryDescription();
                                    subLabel = subCategory.getParentName();
                                    subCategoryFound = true;
                                    break;
                                }
                            }
                        }

                        // Needed because the inner break only leaves the sub category loop.
                        if (subCategoryFound)
                            break;
                    }

                    // The list is cleared first, so every contains check below finds nothing and
                    // all five slots, 0 to 4, are always added afresh. Slot 3 names the sub
                    // category when one was matched, otherwise the category.
                    filterResponses.clear();
                    if (!filterResponses.contains(new FilterResponse(0, "-1")))
                        filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                    if (!filterResponses.contains(new FilterResponse(1, "-1")))
                        filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                    if (!filterResponses.contains(new FilterResponse(2, "-1")))
                        filterResponses.add(new FilterResponse(2, allNormId, getString(R.string.Msg_All)));
                    if (!filterResponses.contains(new FilterResponse(3, "-1")))
                    {
                        if (selectedSubId == 0)
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedCategoryId), selectedTitle));
                        else
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedSubId), subTitle));
                    }
                    if (!filterResponses.contains(new FilterResponse(4, "-1")))
                        filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));

                    CommonMethodsV2.buildFilterButtons(OrderTakingV2.this, filterContainer, filterResponses);
                    useAllItems = true;

                    // Items load by sub category ID when one was matched, otherwise by category
                    // ID.
                    if (selectedSubId == 0)
                        setOrderSummaryCategoryData(selectedCategoryId, selectedKind);
                    else
                        setOrderSummaryCategoryData(selectedSubId, selectedKind);

                    nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                    nextItemMenu.setEnabled(true);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                    nextItemMenu.setEnabled(true);
                }
            }

            else if (requestCode == 2)
            {
                if (filterRefreshPending)
                {
                    nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                    nextItemMenu.setEnabled(true);
                    //Broad Cotegory items
                    int categoryIndex;
                    if (!preOrder)
                    {
                        // Picks the last category, or the second to last when this is not a
                        // pre-order and the location sequence is 1. With 6 TransactionBase.categories that is
                        // index 5 or index 4.
                        if (LocationConfig.getLocationSeq() == 1)
                            categoryIndex = TransactionBase.categories.size() - 2;
                        else
                            categoryIndex = TransactionBase.categories.size() - 1;
                    }
                    else
                        categoryIndex = TransactionBase.categories.size() - 1;


                    //Set top filter values
                    DbCategoryBase selectedSubCategory = getCategoryAt(categoryIndex);
                    selectedCategoryId = selectedSubCategory.getType();
                    selectedKind = selectedSubCategory.getCategoryNumber();
                    selectedTitle = selectedSubCategory.getCategoryDescription();
                    selectedLabel = selectedSubCategory.getParentName();

                    // Only the first slot 2 entry is removed. The break right after the removal
                    // keeps the for-each from failing on the changed list.
                    for (FilterResponse frp : filterResponses)
                    {
                        if (frp.getCode() == 2)
                        {
                            filterResponses.remove(frp);
                            break;
                        }
                    }
                    filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle));

                    //Replace the filter buttons
                    CommonMethodsV2.buildFilterButtons(OrderTakingV2.this, filterContainer, filterResponses);

                    //Perform filtering
                    refreshList();

                    return;
                }

                // Request 2 always returns here, and nothing below handles it.
                return;
            }

            else if (requestCode == 3 && resultCode == RESULT_OK)
            {
                // A non-zero parameter 108 routes through promotion review as request 4. Its OK
                // result also leads to the order summary.
                if (CustomerData.getParameter108Value() != 0)
                {
                    Intent intent = new Intent(OrderTakingV2.this, PromotionReview.class);

                    intent.putExtra("TransactionType", FlagHolder.defaultMode);
                    startActivityForResult(intent, 4);
                }
                else
                {

                    startOrderSummary();
                }
            }

            else if (requestCode == 3 && resultCode == RESULT_CANCELED)
            {

                // Cancelling request 3 reprices every line with a positive quantity and re-enables
                // Next.
                for (int i = 0; i < OrderTaking.orderLines.size(); i++)
                {
                    OrderLines.OrderLine line = OrderTaking.orderLines.get(i);
                    if (line.getQuantity() > 0)
                    {
                        //Apply the new price to the item
                        applyLinePrice(this, line.getQuantity(), line);

                        //Re-set the values to the item
                        OrderTaking.orderLines.set(i, line);
                    }
                }
                nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                nextItemMenu.setEnabled(true);
            }
            else if ((requestCode == 3 && resultCode == RESULT_FIRST_USER) || (requestCode == 4 && resultCode == RESULT_OK))
                startOrderSummary();
            else if (requestCode == 4 && resultCode == RESULT_CANCELED)
            {
                nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                nextItemMenu.setEnabled(true);
            }

            else if (requestCode == filterRequestCode && resultCode == RESULT_OK)
            {
                //Enable the next button when filter is applied for either Single or Multiple normsId
                nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                nextItemMenu.setEnabled(true);

                // The returned list replaces the current filters entirely, including any built
                // earlier on this screen.
                filterResponses = retData.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
                processFilterResponse();
                //Build Filter Buttons What was selected
                CommonMethodsV2.buildFilterButtons(OrderTakingV2.this, filterContainer, filterResponses);
                return;
            }

            else if (requestCode == scanRequestCode)
            {
                //Enable the next menu
                nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                nextItemMenu.setEnabled(true);

                if (resultCode == RESULT_OK)
                {
                    String result = retData.getStringExtra("SCAN_RESULT");
                    filterScannedResult(result, false);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Toast.makeText(OrderTakingV2.this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                }
            }
            else if (resultCode == RESULT_CANCELED && requestCode == 100 && AppConfig.backupCount == 2)
            {
                FileLogger.writeTaggedLog("Alert:Photo Capture Mandatory", getClass().getSimpleName(), Log.INFO, "NAV");
                AlertDialog.Builder alert = new AlertDialog.Builder(OrderTakingV2.this);
                alert.setTitle(getString(R.string.Msg_Prompt));
                alert.setMessage(getString(R.string.Msg_Photo_Mandatory)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener()
                {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which)
                    {
                        openCamera(OrderTakingV2.this);
                    }
                });

                AlertDialog camAlertdialog = alert.create();
                camAlertdialog.show();
            }

            else if (resultCode == RESULT_OK && requestCode == 100)
            {

                File sdPathDirectory = getExternalFilesDir("/DigitalPhoto/");

                //Create the Directory
                if (!sdPathDirectory.exists())
                {
                    sdPathDirectory.mkdir();
                }

                // fileName is appended straight to the directory path with no separator added. The
                // photo path is saved only when the file exists, and navigation exits either way.
                File file = new File(sdPathDirectory.getPath() + fileName);
                if (file.exists())
                {
                    DbCommon.savePhotoPath(this, RouteControlDao.getRouteKey(), DbCstOpControl.getVisitKey(), this.customerId, file.getPath(), "DigitalPhotoPath");
                }
                exitToNavigation(true);
            }
            else if (resultCode == RESULT_CANCELED && requestCode == 100)
            {
                exitToNavigation(true);
            }
            else if (requestCode == 5)
            {
                // backupCount 1 makes the photo optional, 2 asks for camera permission, and any
                // other value leaves at once.
                if (AppConfig.backupCount == 1)
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(OrderTakingV2.this);
                    alert.setTitle(getString(R.string.Msg_Prompt));
                    alert.setMessage(getString(R.string.Msg_DoYouWantTakePicture))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener()
                            {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which)
                                {
                                    openCamera(OrderTakingV2.this);
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener()
                            {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which)
                                {
                                    leaveToNavigation(OrderTakingV2.this, true);
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alertdialog = alert.create();
                    alertdialog.show();

                }
                else if (AppConfig.backupCount == 2)
                {
                    this.requestCameraPermission();
                }
                else
                {
                    exitToNavigation(true);
                }

            }
            else if (resultCode == RESULT_OK && requestCode == 8)
            {
                enableBI300Service();
            }
            else
            {
                // Request 6 hides the keyboard and clears search focus whatever the result.
                if (requestCode == 6)
                {
                    hideKeyboard();
                    searchView.clearFocus();
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are only logged. A branch that fails part way leaves the screen as it was at
            // that point.
            FileLogger.logError("onActivityResult", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public static boolean flag;
    public int bufferSize = 0;
    public final ArrayList<String> orderTypes = new ArrayList<>();
    public int selectedPosition = -1;

    /**
     * Request code for the Bluetooth enable request started in onStart.
     */
    static final int BT_REQUEST_ENABLE = 8;


    public void onBtnKeyPadCopy(View v) {

        try {

            OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
            double historyQty = 0;
            // Any label other than Qty means the keypad is in price entry. The copy then only
            // re-applies price and qty, and skips both the quota check and the Copy/Clear toggle.
            if (!qtyPriceButton.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty))) {
                resetOriginalPrice(unitButton.getText().toString(), orderItem);
                applyQtyToLine(this, orderItem.getQtyValue(), orderItem);
                orderAdapter.notifyDataSetChanged();
                return;
            }
            resetDisplayQty(orderItem);

            // capQuotaList must be non-null whenever this mode is on and the item has a cap.
            // Otherwise the loop throws and the whole copy ends in the catch below.
            if (RouteSettings.getCapQuotaMode() != 0) {
                if (orderItem.getCapQuota() > 0) {

                    int seqNo = Integer.valueOf(orderItem.getLineNumber());
                    // The requested qty is truncated to an int for quota accounting, so 2.7 counts
                    // as 2.
                    int qty = (int) orderItem.getRequestedQty();
                    // total quota claimed by all lines of this item, the current line counted with its new qty
                    for (OrderLines.CapQuotaEntry cque : capQuotaList) {
                        if (cque.getItemCode() != null) {
                            if (cque.getItemCode().equals(orderItem.getItemCode())) {
                                if (cque.getLineNumber() == seqNo) {
                                    cque.setQty(qty);
                                    historyQty += qty;
                                } else {
                                    historyQty += cque.getQty();
                                }
                            }
                        }
                    }
                }
            }


            if (orderItem.getCapQuota() > 0) {
                // Remaining quota is the cap minus used quota, and historyQty sums every entry for
                // this item. Example: cap 10, used 4, other lines hold 3 and this line asks for 4,
                // so 7 > 6 and the quantity is rejected. When cap quota mode is 0, historyQty
                // stays 0, so this rejects only when used quota already exceeds the cap.
                if (historyQty > orderItem.getCapQuota() - orderItem.getCapQuotaUsed()) {
                    Toast.makeText(OrderTakingV2.this, getString(R.string.LblText_Cap_Quota_Exceeded), Toast.LENGTH_LONG).show();
                    int seqNo = Integer.valueOf(orderItem.getLineNumber());


                    for (OrderLines.CapQuotaEntry cque : capQuotaList) {
                        if (cque.getItemCode() != null) {
                            if (cque.getItemCode().equals(orderItem.getItemCode())) {
                                if (cque.getLineNumber() == seqNo) {
                                    // Only the current line's entry is zeroed, so the rejected
                                    // amount no longer counts toward later checks for the same
                                    // item. The line's own qty stays unchanged because the method
                                    // returns before setQty.
                                    cque.setQty(0);

                                }
                            }
                        }
                    }
                    return;
                }
            }

            orderItem.setQty(orderItem.getRequestedQty());
            int qtyVal = (int) orderItem.getRequestedQty();

            boolean ignoreRefresh = false;
            // The action button serves as both Copy and Clear. When it reads Clear, pressing it
            // zeroes the line and switches the label back to Copy.
            if (actionButton != null && actionButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))) {
                displayValue("0");

                ArrayList<OrderLines.UnitOption> unitOptionList2 = orderItem.getUnitOptions();
                String zeroText = "0";
                // One "0" per unit option, joined by "/": three options give "0/0/0", and an empty
                // option list still yields "0".
                for (int i = 0; i < unitOptionList2.size(); i++)
                {
                    if (i > 0) zeroText += "/0";
                }
                orderItem.setUnitCodes(zeroText);
                orderItem.setUnitValues(zeroText);


                // Despite its name, true makes refreshList run after the zeroed line is
                // written back into itemList.
                ignoreRefresh = true;
                refreshFilters();
                itemList.set(expandedPosition, orderItem);
                replaceOrderDetail(OrderTaking.orderLines, orderItem);
                qtyVal = 0;
                actionButton.setText(getString(R.string.MenuBtnText_Copy));
            } else
            {

                // With no action button, the unit codes and values are left as they were.
                if (actionButton != null)
                {
                    if (qtyVal > 0)
                    {
                        actionButton.setText(getString(R.string.MenuBtnText_Clear));
                    }
                    // Codes containing "/" hold one quantity per unit. applyQtyRule spreads qtyVal
                    // across them, and the line's resulting qty replaces qtyVal. Single-unit lines
                    // store the plain number as both code and value.
                    if (orderItem.getBaseUnitCodes().contains("/"))
                    {
                        TransactionBase.applyUomConversion(orderItem, qtyVal, this);
                        qtyVal = (int) orderItem.getQtyValue();
                        displayValue("0");

                    } else
                    {
                        orderItem.setUnitCodes(String.valueOf(qtyVal));
                        orderItem.setUnitValues(String.valueOf(qtyVal));
                    }
                }
                ignoreRefresh = false;
            }

            applyQtyToLine(this, qtyVal, orderItem);

            itemList.set(expandedPosition, orderItem);

            if (ignoreRefresh) refreshList();

            replaceOrderDetail(OrderTaking.orderLines, orderItem);
            // refreshFilters may have shrunk itemList. The same group is kept if it still exists;
            // otherwise selection falls back one position, and if the list is empty the empty view
            // is shown. Example: with five items and selectedGroup 5, group 4 is selected.
            if (itemList.size() > selectedGroup) {
                selectItem(selectedGroup);
                groupList.expandGroup(selectedGroup);
            } else if (itemList.size() > 0) {
                selectItem(selectedGroup - 1);
                groupList.expandGroup(selectedGroup - 1);
            } else {
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            FileLogger.logException("btnCopy - onClick", ex, OrderTakingV2.class.getSimpleName());
        }

    }

    public void onBtnKeyPadDozen(View v)
    {
        try {
            // Only the label changes here; no quantity is converted.
            if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen))) {
                dozenButton.setText(getResources().getString(R.string.LblText_Unit));
            } else {
                dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
            }

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadDozen", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    public void onBtnKeyPadOOS(View view)
    {

        try {
            FileLogger.writeTaggedLog("onBtnKeyPadOOS", this.getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
            // Locked lines cannot be marked out of stock.
            if (orderItem.getLockStatus() == 1) {
                showStockCannotEditAlert();
                return;
            }
            orderItem.setStatus(0); // (Out Of Stock)
            // Every price, cost and tax field is zeroed, so the line carries no value.
            orderItem.setPriceA(0.0);
            orderItem.setPriceB(0.0);
            orderItem.setPriceC(0.0);
            orderItem.setPriceD(0.0);
            orderItem.setTaxAmount(0.0);

            orderItem.setCostA(0.0);
            orderItem.setCostB(0.0);
            orderItem.setCostC(0.0);
            orderItem.setPriceE(0.0);

            orderItem.setPriceText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setQtyText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setAmountText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setTotalText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), 0.0, true));
            orderItem.setCodeText("0");
            iconView.setBackgroundResource(R.drawable.lv_oos);
            itemList.set(expandedPosition, orderItem);
            if (orderItem.isDetailsSet() == false) {
                replaceOrderDetail(OrderTaking.orderLines, orderItem);
            } else if (orderItem.getStockQty() > 0) {
                // Only lines whose details are set and that have stock trigger the group
                // recalculation. Lines without details are just written back.
                double totalQty = 0;
                for (OrderLines.OrderLine order : itemList) {
                    if (order.getItemGroup() != null && orderItem.getItemGroup() != null) {
                        if (order.getItemGroup().equals(orderItem.getItemGroup())) {
                            totalQty += order.getSoldQty();
                        }
                    }
                }


                for (int i = 0; i < itemList.size(); i++) {
                    OrderLines.OrderLine order = itemList.get(i);
                    if (order.getItemGroup() != null && orderItem.getItemGroup() != null) {
                        if (order.getItemGroup().equals(orderItem.getItemGroup())) {
                            // Remaining stock is the item's stock minus the sold qty of every line
                            // in the group, floored at 0. It is recomputed on each pass from the
                            // same totals, so every line in the group gets the same figure.
                            double curStockQty = orderItem.getStockQty() - totalQty;
                            if (curStockQty < 0) curStockQty = 0;
                            order.setAdjustedQty(curStockQty);
                            if (order.getUnitOptions() != null && order.getUnitOptions().size() == 1) {
                                OrderLines.UnitOption unitOption = order.getUnitOptions().get(0);
                                // A lone unit option whose factor ratio is above 1 shows the
                                // remainder in that larger unit, truncated: 50 left at a ratio of
                                // 12 shows 4.
                                if (unitOption.getUnitFactor() / unitOption.getBaseFactor() > 1) {
                                    curStockQty = (int) (curStockQty / (unitOption.getUnitFactor() / unitOption.getBaseFactor()));
                                }
                            }
                            // The text is always formatted with the out-of-stock item's UOM code,
                            // not with each group line's own code.
                            order.setDisplayText(UomConverter.setAutoSOWithFlag(this, orderItem.getUomCode(), curStockQty, true));
                            itemList.set(i, order);
                            replaceOrderDetail(OrderTaking.orderLines, orderItem);
                        }
                    }
                }
            }
            // In OOS mode 1, other lines of the same item group in status -1, 2 or 3 move to
            // status 1. The line with the same number moves only when it is -1. Status is read
            // through getOrderStatus but written through setStatus.
            if (RouteSettings.getOosMode() == 1) {
                for (int i = 0; i < OrderTaking.orderLines.size(); i++) {
                    OrderLines.OrderLine order = OrderTaking.orderLines.get(i);
                    if (order.getItemGroup() != null && orderItem.getItemGroup() != null) {
                        if (order.getItemGroup().equals(orderItem.getItemGroup())) {
                            if (order.getLineNumber() == orderItem.getLineNumber()) {
                                if (order.getOrderStatus() == -1) {
                                    order.setStatus(1);
                                }
                            } else {
                                if (order.getOrderStatus() == -1 || order.getOrderStatus() == 3 || order.getOrderStatus() == 2) {
                                    order.setStatus(1);
                                }
                            }
                            OrderTaking.orderLines.set(i, order);
                        }
                    }
                }
            }
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            panelMiddle.setVisibility(View.GONE);
            panelBottom.setVisibility(View.GONE);
            if (expandedPosition >= 0) {
                groupList.collapseGroup(expandedPosition);
            }

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadOOS", ex, OrderTakingV2.class.getSimpleName());
        }

    }

    public void onBtnKeyPadPrice(View v) {
        try {
            hideKeyboard();

            // The same key toggles between quantity and price entry. Price entry allows decimals,
            // takes up to 10 characters and uses the small OK buttons. Leaving it applies the
            // price and restores qty entry with 5 characters and no decimals.
            if (qtyPriceButton.getText().toString().equals(this.getResources().getString(R.string.AdvList_Qty))) {
                qtyPriceButton.setText(this.getResources().getString(R.string.AdvList_Price));
                actionButton.setText(getString(R.string.MenuBtnText_Clear));
                setDecimalAllowed(true);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                btnPriceOkSmall.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                setMaxLength(10);
            } else {
                OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
                validatePriceChange(orderItem, expandedPosition, false);
                qtyPriceButton.setText(this.getResources().getString(R.string.AdvList_Qty));
                setDecimalAllowed(false);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                btnPriceOkSmall.setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                setMaxLength(5);

                applyUomSelection(orderItem, unitButton.getText().toString(), unitButton);
                orderAdapter.notifyDataSetChanged();
            }

            displayValue("0");
        } catch (Exception ex) {
            FileLogger.logException("btnPrice - onClick", ex, OrderTakingV2.class.getSimpleName());
        }
    }


    public void onBtnKeyPadUnit(View v) {

        try {

            hideKeyboard();

            // When isReloading is false, this is the order keypad driven by unitButton. When it is
            // true, this is the stock keypad, whose unit button is looked up inside the clicked
            // view.
            if (!isReloading) {
                OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
                // Unit options are loaded on first use and stored on the line.
                if (orderItem.getUnitOptions() == null || orderItem.getUnitOptions().size() == 0) {
                    orderItem.setUnitOptions(UomConverter.getBUOMListByItemCode(this, orderItem.getUomCode(), true));
                }

                final ArrayList<OrderLines.UnitOption> unitOptionList = orderItem.getUnitOptions();
                int index = 0;
                // With fewer than two units there is nothing to cycle to.
                if (unitOptionList.size() <= 1) return;
                unitFactor = 0;
                // origUnit is captured before the loop, so the label changed inside it is not
                // matched again. If two options shared a code, the switch and the price scaling
                // would run once per match.
                String origUnit = unitButton.getText().toString();

                for (int i = 0; i < unitOptionList.size(); i++) {
                    OrderLines.UnitOption unit = unitOptionList.get(i);
                    if (origUnit.equals(unit.getUnitCode())) {
                        String nextUnit;
                        // The last unit wraps around to the first, since index stays 0.
                        if (i == unitOptionList.size() - 1) {
                            nextUnit = unitOptionList.get(index).getUnitCode();
                            selectedItemIndex = index;
                            // unitFactor is computed only when Flag531 is 1. Otherwise it stays 0,
                            // and the else branch below does not use it.
                            if (LocationConfig.getFlag531() == 1) {
                                if (orderItem.getPricingMode() == 1) {
                                    if (unit.getConvertFlag().equals("1") && orderItem.getSelectedUnit().equalsIgnoreCase(unit.getUnitCode()))
                                        unitFactor = unitOptionList.get(index).getUnitFactor() / unitOptionList.get(index).getBaseFactor();
                                    else if (unitOptionList.get(index).getConvertFlag().equals("1") && orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(index).getUnitCode()))
                                        unitFactor = unitOptionList.get(index).getBaseFactor() / unitOptionList.get(index).getUnitFactor();
                                    else
                                        unitFactor = unit.getBaseFactor() / unit.getUnitFactor();
                                } else {
                                    // This is the next unit's factor over its base factor, e.g. 12
                                    // / 1 = 12 when moving to a unit of 12 base units.
                                    unitFactor = unitOptionList.get(index).getUnitFactor() / unitOptionList.get(index).getBaseFactor();
                                }
                            }
                        } else {
                            nextUnit = unitOptionList.get(i + 1).getUnitCode();
                            selectedItemIndex = i + 1;
                            if (LocationConfig.getFlag531() == 1) {
                                if (orderItem.getPricingMode() == 1) {
                                    if (unit.getConvertFlag().equals("1") && orderItem.getSelectedUnit().equals(unit.getUnitCode()))
                                        unitFactor = unitOptionList.get(i + 1).getUnitFactor() / unitOptionList.get(i + 1).getBaseFactor();
                                    else if (unitOptionList.get(i + 1).getConvertFlag().equals("1") && orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(i + 1).getUnitCode()))
                                        unitFactor = unitOptionList.get(i + 1).getBaseFactor() / unitOptionList.get(i + 1).getUnitFactor();
                                    else if (unitOptionList.get(i + 1).getConvertFlag().equals("1") && !orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(i + 1).getUnitCode()))
                                        unitFactor = unit.getBaseFactor() / unit.getUnitFactor();
                                    else if (!orderItem.getSelectedUnit().equalsIgnoreCase(unitOptionList.get(i + 1).getUnitCode())) {
                                        if (orderItem.isBaseUnitOnly()) {
                                            unitFactor = unitOptionList.get(i + 1).getUnitFactor() / unitOptionList.get(i + 1).getBaseFactor();
                                        } else {
                                            unitFactor = (unit.getBaseFactor() / unit.getUnitFactor()) / (unitOptionList.get(i + 1).getBaseFactor() / unitOptionList.get(i + 1).getUnitFactor());
                                        }
                                    } else
                                        unitFactor = unit.getBaseFactor() / unit.getUnitFactor();
                                } else {
                                    unitFactor = unitOptionList.get(i + 1).getUnitFactor() / unitOptionList.get(i + 1).getBaseFactor();
                                }
                            }
                        }

                        unitButton.setText(nextUnit);

                        // One factor scales base price, price value and displayed amount together.
                        // Moving to a unit with ratio 12 turns a base price of 2.00 into 24.00.
                        if (LocationConfig.getFlag531() == 1) {
                            String amount = AppUtils.formatDecimal(orderItem.getBaseQty() * unitFactor);
                            orderItem.setBasePrice(orderItem.getBasePrice() * unitFactor);
                            orderItem.setDisplayPrice(AppUtils.formatDecimal(AppUtils.roundDecimal(orderItem.getQty(), AppStartup.getDecimalPlaces())));
                            orderItem.setDisplayAmount(amount);
                            orderItem.setPriceValue(orderItem.getPriceValue() * unitFactor);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            orderItem.setDisplayPrice(AppUtils.formatDecimal(AppUtils.roundDecimal(orderItem.getBasePrice(), AppStartup.getDecimalPlaces())));
                            orderAdapter.notifyDataSetChanged();
                        }

                        if (value.trim().equals("")) value = "0";
                        displayValue("0");
                        isLocked = true;
                    }
                }

                // This picks the quantity segment whose position matches the new unit. It assumes
                // the unit options are in the same order as the "/"-separated segments and are at
                // least as many. A shorter list throws and is logged below.
                if (orderItem.getBaseUnitCodes().contains("/")) {
                    String[] units = orderItem.getBaseUnitCodes().split("/");
                    ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                    for (int j = 0; j < units.length; j++) {
                        if (uomList.get(j).getUnitCode().equals(unitButton.getText().toString())) {
                            value = units[j];
                        }
                    }
                }
                // In price entry, the selected value is the raw value instead of a unit quantity.
                if (qtyPriceButton.getText().toString().equals(this.getResources().getString(R.string.AdvList_Price))) {
                    value = orderItem.getUnitPriceText();
                }
                validatePriceChange(orderItem, expandedPosition, false);
            } else {
                OrderLines.OrderLine orderItem = itemList.get(expandedPosition);
                if (orderItem.getUnitOptions() == null || orderItem.getUnitOptions().size() == 0) {
                    orderItem.setUnitOptions(UomConverter.getBUOMListByItemCode(this, orderItem.getUomCode(), true));
                }

                ArrayList<OrderLines.UnitOption> unitOptionList = orderItem.getUnitOptions();
                int index = 0;
                if (unitOptionList.size() <= 1) return;
                // v must be the view that contains btnStkKeyPadUnit.
                Button btnUnit = (Button) v.findViewById(R.id.btnStkKeyPadUnit);
                String origUnit = btnUnit.getText().toString();
                for (int i = 0; i < unitOptionList.size(); i++) {
                    OrderLines.UnitOption unit = unitOptionList.get(i);
                    if (origUnit.equals(unit.getUnitCode())) {
                        String nextUnit;
                        if (i == unitOptionList.size() - 1) {
                            nextUnit = unitOptionList.get(0).getUnitCode();
                            index = 0;
                        } else {
                            nextUnit = unitOptionList.get(i + 1).getUnitCode();
                            index = i + 1;
                        }

                        btnUnit.setText(nextUnit);
                        if (value.trim().equals("")) value = "0";
                        displayValue("0");
                        switch (keypadLocation) {
                            case Back:
                                shelfIndex = index;
                                isBusy = true;
                                break;
                            case Shelf:
                                selectedItemIndex = index;
                                isLocked = true;
                                break;
                            case Store:
                                backIndex = index;
                                isQuotaMode = true;
                                break;
                            case EndCap:
                                storeIndex = index;
                                isEditing = true;
                                break;
                        }
                    }
                }

                // This is the same segment lookup as the order keypad, using the codes of the
                // current stock kind.
                switch (keypadLocation) {
                    case Back:
                        if (orderItem.getBackCodes().contains("/")) {
                            String[] units = orderItem.getBackCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    value = units[j];
                                }
                            }
                        }
                        break;
                    case Shelf:
                        if (orderItem.getShelfCodes().contains("/")) {
                            String[] units = orderItem.getShelfCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    value = units[j];
                                }
                            }
                        }
                        break;
                    case Store:
                        if (orderItem.getStoreCodes().contains("/")) {
                            String[] units = orderItem.getStoreCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    value = units[j];
                                }
                            }
                        }
                        break;
                    case EndCap:
                        if (orderItem.getEndCapCodes().contains("/")) {
                            String[] units = orderItem.getEndCapCodes().split("/");
                            ArrayList<OrderLines.UnitOption> uomList = orderItem.getUnitOptions();
                            for (int j = 0; j < units.length; j++) {
                                if (uomList.get(j).getUnitCode().equals(btnUnit.getText().toString())) {
                                    value = units[j];
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("setUnit", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When this check returns true, the activity finishes before its layout or the static
            // order fields are set.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            Intent intent = getIntent();
            // orderType and flag are static, so they hold the values of the most recent launch
            // across all instances.
            orderType = intent.getIntExtra("OrderType", 0);
            preOrder = getIntent().getBooleanExtra("PreOrder", false);
            currentOrder = new PreOrderManager(this);
            // LOAD PRE ORDER
            if (orderType == 4) {
                currentOrder.loadPreOrder(CustomerData.getCustomerId());
            }
            setContentView(R.layout.order_taking_v2);
            String header = getString(R.string.TitleText_Order_Taking);
            if (preOrder) {
                header = getString(R.string.TitleText_PreOrder_Taking);
            }
            // Pre-order launches also take the default locale and buffer size from LocationConfig.
            if (preOrder) {
                selectedUnit = LocationConfig.getDefaultLocale();
                bufferSize = LocationConfig.getBufferSize();
            }
            setupToolbars(true, true, true, true, true,
                    new int[]{301, 103, R.id.item_next},
                    new int[]{135, R.id.item_promotions, R.id.item_filter, 102},
                    header);

            headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            headerToolbar.getMenu().findItem(135).setVisible(false);

            keypadEnabled = true;
            panelBottom = (LinearLayout) findViewById(R.id.linOrderKeyPadMain);
            panelMiddle = (LinearLayout) findViewById(R.id.linStockKeypadMain);

            // The caller sees a cancel unless a later step sets another
            // result.
            setResult(RESULT_CANCELED);
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");

            initKeypad(FlagHolder.defaultMode);

            initializeScreen();
            attachKeyListeners();

            // the Filter's product levels: TransactionBaseV2's loader, which this screen's loadAdvanceSpinner hides
            super.loadAdvanceSpinner();

            if (LocationConfig.getSortOrder() == 1) {
                loadAdvanceSpinner();
            }
            loadViewInThread();
            AppUtils.applyScreenSettings(this);
            // onStart dereferences this adapter. getDefaultAdapter returns null on devices without
            // Bluetooth, and the resulting failure in onStart is only logged.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (LocationConfig.getCashFlag() == 1) showBalanceCapacityAlert(OrderTransaction.getDiscountRate());
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, OrderTakingV2.class.getSimpleName());
        }


    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "OrderTaking - onDestroy");
        super.onDestroy();

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        // The field is cleared after the call, so a second pass skips it.
        if (bi300Service != null) {
            bi300Service.c();
            bi300Service = null;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. The two must stay symmetric, because
        // unregistering a receiver that is not registered throws.
        unregisterReceiver(filterChangedReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // Only request code 2 leads to takePicture. An empty result array, as from a cancelled
            // request, is ignored.
            if (grantResults.length > 0 && requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, OrderTakingV2.class.getName());
        }
    }

    @Override
    public void onResume() {
        AppUtils.setLanguage(this);
        IntentFilter filter = new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
        // Only broadcasts from senders holding this permission reach filterChangedReceiver.
        registerReceiver(filterChangedReceiver, filter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The scanner is used only when an address is configured and Bluetooth mode is 1. If
            // Bluetooth is off, the user is asked to enable it under BT_REQUEST_ENABLE, and the
            // service is not started here.
            if (AppConfig.btScannerAddress.length() > 0 && RouteSettings.getBluetoothMode() == 1) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, BT_REQUEST_ENABLE);
                } else {
                    enableBI300Service();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onStart", ex, OrderTakingV2.class.getSimpleName());
        }
    }

    /** Set to {@code true} to exit directly (bypasses the hold/cancel dialog on back press). */
    public static boolean bExitDirectly;

    public int iTotalItems;

    public Button btnTitleMode;

    /** Transaction key saved before switching to an edit/hold-order mode. */
    public int iPrevTransactionKey = -1;

    public String selectedItemCode = "";

    public String selectedOrderMode = "";

    public boolean bIsFilterByCategory = false;

    public BluetoothAdapter mBluetoothAdapter = null;
    public BI300Service mBI300Service = null;

    public String externalName = "Barcode Scanner";

    public String promoSelectedCode = "";

    public int iPromotionID = 0;
    public int iOrderStatus = 0;

    /**
     * Called when the user leaves this screen.
     * If a new order holds quantities, offers to hold or cancel it;
     * otherwise finishes or returns to the operation menu.
     */
    @Override
    public void onGoBackConfirmed()
    {

        try
        {
            // The stock-taken notice shows when the customer's stock was saved in this visit, and
            // is skipped whenever bExitDirectly is set.
            if ((PricingSettings.getStockTakenValue() == 1)
                    && (!bExitDirectly)
                    && CustomerInventory.getCustomerInventorySaved())
            {
                String msgStockTakingSuccess = this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_StockTakenSuccess);
                Toast.makeText(this, msgStockTakingSuccess, Toast.LENGTH_SHORT).show();
            }

            boolean isOrderTakenWithQty = hasOrderTaken();

            // The hold/cancel prompt appears only for a new order: iPrevTransactionKey still -1
            // (no key saved for an edit or hold mode), at least one quantity entered, and no
            // direct exit requested.
            if ((prevTransactionKey == -1) && (isOrderTakenWithQty) && (!bExitDirectly))
            {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Order))
                        .setMessage(this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_HoldOrCancelOrder))
                        .setPositiveButton(this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_Hold), new DebouncedDialogClickListener()
                        {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which)
                            {
                                // The button is disabled before any work, so a second tap that
                                // gets past the debounce cannot save the held order twice.
                                AppLogger.writeTaggedLog("Hold the order - Hold clicked",
                                        getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                // Existing held orders for ORDER_TAKING are deleted before saving,
                                // so the newly saved order replaces any earlier one for that mode.
                                HeldOrderDao.deleteHeldOrders(OrderTakingV2.this, OrderMode.ORDER_TAKING);
                                HeldOrderDao.saveHeldData(OrderTakingV2.this, OrderTaking.orderLines, OrderMode.ORDER_TAKING);
                                exitToNavigation(false);
                                AppLogger.writeTaggedLog("setBackView - HeldOrder yes",
                                        getClass().getSimpleName(), 4, "NAV");
                            }
                        }).setNegativeButton(this.getString(com.evdenor.xnappsales.ulca.R.string.Msg_Cancel), new DebouncedDialogClickListener()
                {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which)
                    {
                        AppLogger.writeTaggedLog("Cancel the order - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        // Cancel also deletes any previously held ORDER_TAKING order, not just the
                        // current one.
                        HeldOrderDao.deleteHeldOrders(OrderTakingV2.this, OrderMode.ORDER_TAKING);
                        exitToNavigation(false);
                        AppLogger.writeTaggedLog("setBackView - HeldOrder no",
                                getClass().getSimpleName(), 4, "NAV");
                    }
                }).show();
            }
            else
            {
                // With bExitDirectly the activity only finishes; otherwise the operation menu is
                // opened instead.
                if (bExitDirectly)
                    finish();
                else
                    exitToNavigation(false);

                AppLogger.writeTaggedLog("setBackView - startOperationMenu",
                        getClass().getSimpleName(), 4, "NAV");
            }

            // The dialog does not block, so the history is saved on every path, including before
            // the user has chosen hold or cancel.
            AppUtils.saveHistoryToFile(this);
        }
        catch (Exception e)
        {
            // Exceptions are logged and swallowed, so a failure here can leave the user on this
            // screen.
            AppLogger.logException("setBackView", e, OrderTakingV2.class.getSimpleName());
        }

    }

    /**
     * Holds the child views of one list row.
     */
    public static class RowViewHolder
    {
        // The views the row adapter binds, under the names it uses.
        public LinearLayout avgSaleBorder, avgSalesLayout, bottomLineLayout, capQuotaLayout, custStockLayout, custStockSeparator, fullFillBorder, fullFillLayout, inclTaxLayout, lagLayout, lagSeparator, loQtyBorder, loQtyLayout, mainLayout, middleSeparator, preOrderBorder, preOrderLayout, quotaBorder, remTargetBorder, remTargetLayout, rspBorder, rspLayout, taxBorder, topRowLayout, unserviceQtyBorder, unserviceQtyLayout;
        public TextView avgSalesText, custStockText, displayLocationText, endCapLocationText, endCapLocationTitle, fullFillTitleText, fullFillValueText, itemCodeText, itemDescText, lagText, lagTitleText, orderQtyText, orderSoText, orderValueText, remTargetText, remTargetTitle, rspText, rspTitleText, shelfLocationText, shelfLocationTitle, storeLocationText, storeLocationTitle, unitPriceText, unservicedQtyText, unservicedQtyTitle, whStockText;
        public ImageView b2bProductImage, orderTakenImage, promoImage, soAchievedImage, trendImage, unitPriceImage;
        public RelativeLayout row2Container;
        public TextView labelTextA;
        public LinearLayout rowLayoutA0;

        public TextView labelTextB;
        public LinearLayout rowLayoutB0;

        public TextView labelTextC;
        public RelativeLayout rowRelativeC0;

        public TextView labelTextD;
        public LinearLayout rowLayoutD0;

        public TextView labelTextE;
        public LinearLayout rowLayoutE0;

        public ImageView iconImageF;
        public LinearLayout rowLayoutF0;

        public TextView labelTextG;
        public LinearLayout rowLayoutG0;

        public TextView labelTextH;
        public LinearLayout rowLayoutH0;

        public ImageView iconImageI;
        public LinearLayout rowLayoutI0;

        public ImageView iconImageJ;
        public LinearLayout rowLayoutJ0;

        public ImageView iconImageK;
        public LinearLayout rowLayoutK0;

        public TextView labelTextL,valueTextL0;
        public TextView labelTextM,valueTextM0;
        public TextView labelTextN,valueTextN0;
        public TextView labelTextO,valueTextO0;
        public TextView labelTextP;
        public ImageView iconImageP0;
        public TextView labelTextQ;
        public ImageView iconImageQ0;
        public TextView valueTextR;
        public TextView valueTextS;
        public TextView valueTextT;
        public TextView valueTextU;
        public TextView valueTextV;
        public TextView valueTextW;
        public TextView valueTextX;
        public TextView valueTextY;
        public TextView valueTextZ;

        public TextView weekTitleText;
        public ImageView weekIconImage;
        public TextView weekLabelText;
        public TextView weekDateText;
        public TextView weekStatusText;

        public TextView weekQtyText;
        public TextView weekAmountText;
        public TextView weekTotalText;
        public TextView weekNoteText;
        public TextView weekCountText;

        public LinearLayout rowLayoutK;
        public LinearLayout rowLayoutL;
        public LinearLayout rowLayoutM;
        public LinearLayout rowLayoutN;
        public LinearLayout rowLayoutO;
        public LinearLayout rowLayoutP;
        public LinearLayout rowLayoutQ;
        public LinearLayout rowLayoutR;
        public LinearLayout rowLayoutS;
        public LinearLayout rowLayoutT;
        public LinearLayout rowLayoutU;
        public LinearLayout rowLayoutV;
        public LinearLayout rowLayoutW;
        public LinearLayout rowLayoutX;
        public LinearLayout rowLayoutY;
        public LinearLayout rowLayoutZ;

    }

    /**
     * Builds each order line's group row. What it shows depends on the app and route settings, the
     * expansion state and fast-entry mode.
     */
    public class OrderListAdapter extends BaseExpandableAdapter
    {
        /**
         * The adapter writes its list and count into the outer activity, so building a new adapter
         * replaces the list the activity reads.
         */
        public OrderListAdapter(ArrayList<OrderLines.OrderLine> menuList)
        {
            // Each order line becomes one group, so a null menuList throws here before anything is
            // assigned.
            super(menuList.size(), 1);
            OrderTakingV2.this.itemList = menuList;
            OrderTakingV2.setItemCount(OrderTakingV2.this, menuList.size());
        }

        @Override
        public long getChildId(int groupInnerPosition, int childGroupInnerPosition)
        {
            // Ids are plain positions, so they are not stable if the list is reordered or
            // filtered.
            return childGroupInnerPosition;
        }

        @Override
        public View getChildView(int indexPosition, int indexChild,            //SIMILAR TO GROUPVIEW BUT HERE WE SET THE LevelChild GROUP
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            View v = null;

            try
            {

                // A fresh row is inflated on every call and convertView is never reused.
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(com.evdenor.xnappsales.ulca.R.layout.week_summary_v2, null);
                if (v != null)
                {
                    // Drawing a child also records the expanded group and scrolls the list to it,
                    // so each redraw repeats the scroll.
                    OrderTakingV2.setExpandedPosition(OrderTakingV2.this, indexPosition); // SET THE INDEXPOSITION OF THE ITEM IN ORDERLIST
                    OrderTakingV2.getOrderListView(OrderTakingV2.this).smoothScrollToPosition(indexPosition);
                    // The item comes from the activity's itemList by group index, so that list
                    // must still match the adapter's group count.
                    final OrderLines.OrderLine currentItem = OrderTakingV2.this.itemList.get(indexPosition); //CURRENT POSITION ITEM'S INFO

                    // FOR THE CHANGE OF MINI LINE MARGIN FROM EXTREMEST LEFT TO NICER VIEW
                    View linWeekSummaryMain = v.findViewById(com.evdenor.xnappsales.ulca.R.id.linWeekSummaryMain);
                    // This cast holds only while the parent of linWeekSummaryMain in
                    // week_summary_v2 is a LinearLayout.
                    LinearLayout.LayoutParams lpView = (LinearLayout.LayoutParams) linWeekSummaryMain.getLayoutParams();
                    int adjustMargin = (int) getResources().getDimension(com.evdenor.xnappsales.ulca.R.dimen.list_view_main_row_divider_margin_v2);
                    lpView.setMargins(adjustMargin, 0, adjustMargin, 0);

                    // SET THE WEEK VALUE
                    setWeekSales(currentItem, currentItem.getItemCode());

                    // Each week has two fields: tvWeekN shows getWeekN and tvWeekNN shows
                    // getWeekNN.
                    TextView tvWeek1 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek1);
                    TextView tvWeek11 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek11);

                    TextView tvWeek2 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek2);
                    TextView tvWeek22 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek22);

                    TextView tvWeek3 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek3);
                    TextView tvWeek33 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek33);

                    TextView tvWeek4 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek4);
                    TextView tvWeek44 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek44);

                    TextView tvWeek5 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek5);
                    TextView tvWeek55 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek55);

                    TextView tvWeek6 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek6);
                    TextView tvWeek66 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek66);

                    TextView tvWeek7 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek7);
                    TextView tvWeek77 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek77);

                    TextView tvWeek8 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek8);
                    TextView tvWeek88 = (TextView) v.findViewById(com.evdenor.xnappsales.ulca.R.id.tvWeek88);

                    tvWeek11.setText(String.valueOf(currentItem.getWeek11()));
                    tvWeek22.setText(String.valueOf(currentItem.getWeek22()));
                    tvWeek33.setText(String.valueOf(currentItem.getWeek33()));
                    tvWeek44.setText(String.valueOf(currentItem.getWeek44()));
                    tvWeek55.setText(String.valueOf(currentItem.getWeek55()));
                    tvWeek66.setText(String.valueOf(currentItem.getWeek66()));
                    tvWeek77.setText(String.valueOf(currentItem.getWeek77()));
                    tvWeek88.setText(String.valueOf(currentItem.getWeek88()));

                    tvWeek1.setText(String.valueOf(currentItem.getWeek1()));
                    tvWeek2.setText(String.valueOf(currentItem.getWeek2()));
                    tvWeek3.setText(String.valueOf(currentItem.getWeek3()));
                    tvWeek4.setText(String.valueOf(currentItem.getWeek4()));
                    tvWeek5.setText(String.valueOf(currentItem.getWeek5()));
                    tvWeek6.setText(String.valueOf(currentItem.getWeek6()));
                    tvWeek7.setText(String.valueOf(currentItem.getWeek7()));
                    tvWeek8.setText(String.valueOf(currentItem.getWeek8()));

                }

            }
            catch (Exception ex)
            {
                // On failure the partly filled row is returned, or null if inflation itself
                // failed.
                AppLogger.logException("getChildView", ex, OrderListAdapter.class.getSimpleName());
            }
            return v;
        }

        /**
         * Returns {days since the first row's SalesDate, average SalesQty per history row}, both
         * as strings. Both are "0" when there is no cursor or no rows. If an exception is thrown
         * first, unset entries stay null.
         */
        public final String[] getSalesAvgQtyAndSalesLag(String itemCode)
        {
            Cursor c = null;
            String[] stringArray = new String[2];
            try
            {
                c = DbCommon.getSalesHistory(OrderTakingV2.this, itemCode);
                if (c == null)
                {
                    stringArray[0] = "0";
                    stringArray[1] = "0";

                }
                else
                {
                    if (c.moveToFirst())
                    {
                        // GET SALES LAG
                        String previousDate = c.getString(c.getColumnIndex("SalesDate"));
                        int daysLag = (int) AppUtils.getDateDifference(previousDate);
                        // The sign is dropped, so a date before or after today gives the same lag.
                        stringArray[0] = String.valueOf(Math.abs(daysLag));

                        // GET RECENT SALES DATE AVERAGE PER DAY, SUM THE RECENT SALES QUANTITIES
                        String historyQty = "0";
                        int historyRows = 0;
                        do
                        {
                            // The running total is kept as a string and parsed again on each row.
                            historyQty = String.valueOf(AppUtils.parseDoubleSafe(historyQty)
                                    + AppUtils.parseDoubleSafe(String.valueOf(c.getString(c.getColumnIndex("SalesQty")))));
                            historyRows += 1;
                        } while (c.moveToNext());

                        if (historyRows <= 0)
                            stringArray[1] = "0";
                        else
                        {
                            // AVERAGE EACH DAY BY SUMMING UP ALL QTY DIVIDE BY THE ROWS
                            Double averagePerDay = AppUtils.parseDoubleSafe(historyQty) / Double.valueOf(historyRows);
                            // Example: quantities 4, 6 and 5 over 3 rows give 15 / 3 and the
                            // string "5.0". String.valueOf on a Double always keeps the decimal
                            // part.
                            stringArray[1] = String.valueOf(averagePerDay);
                        }
                    }
                    else
                    {
                        // IF NO ENTRY, RETURN ZEROS
                        stringArray[0] = "0";
                        stringArray[1] = "0";
                    }
                    // CLOSE THE CURSOR
                    c.close();
                }

            }
            catch (Exception ex)
            {
                AppLogger.logException("getSalesAvgQtyAndSalesLag", ex, OrderListAdapter.class.getSimpleName());
            }
            return stringArray;
        }


        @Override
        public int getChildrenCount(int groupInnerPosition)
        {
            // The week summary child appears only when the location sequence is 1; otherwise
            // groups have no children and do not expand.
            return (AppSettings.getLocationSeq() == 1) ? 1 : 0;
        }

        @Override
        public long getGroupId(int groupInnerPosition) {
            return groupInnerPosition;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            RowViewHolder rowViewHolder = null;
            try {
                // Views are inflated once and their lookups are cached in the holder tag. Recycled
                // rows reuse the holder and are fully rebound below.
                if (convertView == null) {
                    rowViewHolder = new RowViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a null parent means the root's layout_* attributes from the
                    // XML are not applied.
                    convertView = inflater.inflate(R.layout.order_taking_main_v2, null);

                    rowViewHolder.orderTakenImage = convertView.findViewById(R.id.imgOrderTaken);
                    rowViewHolder.trendImage = convertView.findViewById(R.id.imgTrend);
                    rowViewHolder.soAchievedImage = convertView.findViewById(R.id.imgSOAchieved);

                    rowViewHolder.whStockText = convertView.findViewById(R.id.tvWHStock);
                    rowViewHolder.custStockText = convertView.findViewById(R.id.tvCustStock);
                    rowViewHolder.custStockLayout = convertView.findViewById(R.id.llCustStock);
                    rowViewHolder.custStockSeparator = convertView.findViewById(R.id.llCustStockSeparator);

                    rowViewHolder.lagText = convertView.findViewById(R.id.tvLag);
                    rowViewHolder.lagLayout = convertView.findViewById(R.id.llLag);
                    rowViewHolder.lagSeparator = convertView.findViewById(R.id.llLagSeparator);
                    rowViewHolder.lagTitleText = convertView
                            .findViewById(R.id.tvLagTitle);

                    rowViewHolder.unitPriceText = convertView.findViewById(R.id.tvUnitPrice);
                    rowViewHolder.rspText = convertView.findViewById(R.id.tvRSP);
                    rowViewHolder.rspTitleText = convertView.findViewById(R.id.tvRSPTitle);
                    rowViewHolder.rspBorder = convertView.findViewById(R.id.llRSPBoarder);

                    rowViewHolder.avgSalesText = convertView.findViewById(R.id.tvAvgSales);

                    rowViewHolder.shelfLocationText = convertView.findViewById(R.id.tvShelfLocation);
                    rowViewHolder.endCapLocationText = convertView.findViewById(R.id.tvEndCapLocation);
                    rowViewHolder.displayLocationText = convertView.findViewById(R.id.tvDisplayLocation);
                    rowViewHolder.storeLocationText = convertView.findViewById(R.id.tvStoreLocation);

                    rowViewHolder.shelfLocationTitle = convertView.findViewById(R.id.tvShelfLocationTitle);
                    rowViewHolder.endCapLocationTitle = convertView
                            .findViewById(R.id.tvEndCapLocationTitle);
                    rowViewHolder.weekTitleText = convertView
                            .findViewById(R.id.tvDisplayLocationTitle);
                    rowViewHolder.storeLocationTitle = convertView
                            .findViewById(R.id.tvStoreLocationTitle);

                    rowViewHolder.weekIconImage = convertView
                            .findViewById(R.id.imgStockStatus);
                    rowViewHolder.fullFillLayout = convertView.findViewById(R.id.llFullFill);

                    rowViewHolder.avgSalesLayout = convertView.findViewById(R.id.llAvgSales);
                    rowViewHolder.inclTaxLayout = convertView.findViewById(R.id.llInclvTaxLPAT);

                    rowViewHolder.fullFillValueText = convertView.findViewById(R.id.tvFullFillValue);
                    rowViewHolder.fullFillTitleText = convertView.findViewById(R.id.tvFullFillTitle);

                    rowViewHolder.fullFillBorder = convertView.findViewById(R.id.llFullFillBoarder);

                    rowViewHolder.itemDescText = convertView.findViewById(R.id.tvItemDesc);
                    rowViewHolder.itemCodeText = convertView.findViewById(R.id.tvItemCode);
                    rowViewHolder.orderSoText = convertView.findViewById(R.id.tvOrderSO);
                    rowViewHolder.orderQtyText = convertView.findViewById(R.id.tvOrderQty);
                    rowViewHolder.orderValueText = convertView.findViewById(R.id.tvOrderValue);
                    rowViewHolder.promoImage = convertView.findViewById(R.id.imgPromo);
                    //------------------------NOTE INCL TAX------------------------

                    rowViewHolder.taxBorder = convertView.findViewById(R.id.llTaxLPATBoarder);
                    rowViewHolder.weekLabelText = convertView.findViewById(R.id.tvInclvTaxLPAT);
                    rowViewHolder.inclTaxLayout = convertView.findViewById(R.id.llInclvTaxLPAT);
                    rowViewHolder.weekDateText = convertView
                            .findViewById(R.id.tvInclvTaxLPATTitle);

                    //------------------------QUOTA DETAILS------------------------
                    rowViewHolder.weekStatusText = convertView.findViewById(R.id.tvAvailableQuota);
                    rowViewHolder.weekTotalText = convertView
                            .findViewById(R.id.tvAvailableQuotaTitle);
                    rowViewHolder.quotaBorder = convertView
                            .findViewById(R.id.llAvailableQuotaBoarder);

                    rowViewHolder.rspLayout = convertView.findViewById(R.id.llRSP);

                    LinearLayout moreLayout = convertView.findViewById(R.id.linMore);
                    LinearLayout row2Layout = convertView.findViewById(R.id.linRow2);
                    LinearLayout rightSlideLayout = convertView.findViewById(R.id.linRightSlideRow);

                    rowViewHolder.mainLayout = convertView.findViewById(R.id.linMainLayout);

                    LinearLayout borderLayout = convertView.findViewById(R.id.border3);

                    rowViewHolder.preOrderLayout = convertView.findViewById(R.id.llPreOrder);
                    rowViewHolder.weekAmountText = convertView.findViewById(R.id.tvPreOrderValue);
                    rowViewHolder.weekQtyText = convertView.findViewById(R.id.tvPreOrderTitle);

                    rowViewHolder.preOrderBorder = convertView.findViewById(R.id.llPreOrderBoarder);
                    rowViewHolder.capQuotaLayout = convertView.findViewById(R.id.llCapQuota);
                    rowViewHolder.weekCountText = convertView.findViewById(R.id.tvLOQty);
                    rowViewHolder.weekNoteText = convertView.findViewById(R.id.tvTHB);
                    rowViewHolder.loQtyBorder = convertView.findViewById(R.id.llLOQBoarder);
                    rowViewHolder.loQtyLayout = convertView.findViewById(R.id.llLOQty);

                    rowViewHolder.row2Container = convertView.findViewById(R.id.relRow2);
                    rowViewHolder.bottomLineLayout = convertView.findViewById(R.id.linBottomLine);
                    rowViewHolder.topRowLayout = convertView.findViewById(R.id.linTopRow);
                    rowViewHolder.middleSeparator = convertView.findViewById(R.id.linMiddleSeparator);

                    rowViewHolder.avgSaleBorder = convertView.findViewById(R.id.llAvgSaleBoarder);
                    rowViewHolder.remTargetBorder = convertView
                            .findViewById(R.id.llRemTargetBoarder);
                    rowViewHolder.unserviceQtyBorder = convertView
                            .findViewById(R.id.llUnserviceQtyBoarder);
                    rowViewHolder.remTargetLayout = convertView.findViewById(R.id.llRemTarget);
                    rowViewHolder.unserviceQtyLayout = convertView.findViewById(R.id.llUnserviceQty);
                    rowViewHolder.remTargetText = convertView.findViewById(R.id.tvRemTarget);
                    rowViewHolder.unservicedQtyText = convertView.findViewById(R.id.tvUnservicedQty);
                    rowViewHolder.remTargetTitle = convertView.findViewById(R.id.tvRemTargetTitle);
                    rowViewHolder.unservicedQtyTitle = convertView
                            .findViewById(R.id.tvUnservicedQtyTitle);

                    rowViewHolder.b2bProductImage = convertView.findViewById(R.id.imgB2BProduct);
                    rowViewHolder.unitPriceImage = convertView.findViewById(R.id.imgUnitPrice);

                    convertView.setTag(rowViewHolder);
                } else {
                    rowViewHolder = (RowViewHolder) convertView.getTag();
                }
                if (rowViewHolder != null) {
                    // Expanded-row mode 1 always shows the second row, whether or not the group is
                    // expanded.
                    if (RouteSettings.getExpandedRowMode() == 1) {
                        rowViewHolder.row2Container.setVisibility(View.VISIBLE);
                        rowViewHolder.bottomLineLayout.setVisibility(View.GONE);
                        rowViewHolder.topRowLayout.setBackgroundResource(0);
                        rowViewHolder.middleSeparator.setVisibility(View.VISIBLE);
                    } else if (isExpanded) {
                        rowViewHolder.row2Container.setVisibility(View.VISIBLE);
                        rowViewHolder.bottomLineLayout.setVisibility(View.GONE);
                        rowViewHolder.topRowLayout.setBackgroundResource(0);
                        rowViewHolder.middleSeparator.setVisibility(View.VISIBLE);
                    } else {
                        rowViewHolder.row2Container.setVisibility(View.GONE);
                        rowViewHolder.middleSeparator.setVisibility(View.GONE);
                        rowViewHolder.topRowLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                    }
                    OrderLines.OrderLine orderLineItem = itemList.get(groupPosition);
                    if (AppSettings.getGrossMode() == 1) {
                        rowViewHolder.itemCodeText.setText(orderLineItem.getAltItemCode());
                    } else {
                        rowViewHolder.itemCodeText.setText(orderLineItem.getItemCode());
                    }
                    // The quantity view's id is the group position, so the row can be found again
                    // by position. The value view's id adds an offset so it stays distinct from
                    // the quantity ids, provided the offset exceeds the row count.
                    rowViewHolder.orderQtyText.setId(groupPosition);
                    rowViewHolder.itemDescText.setText(orderLineItem.getDescription());
                    rowViewHolder.orderQtyText.setText(
                            OrderTakingV2.isAltQtyMode() ? orderLineItem.getAltQtyText() : orderLineItem.getQtyText());
                    rowViewHolder.orderValueText.setId(OrderTakingV2.getValueIdOffset(OrderTakingV2.this) + groupPosition);

                    // A non-zero location sequence shows customer stock in place of the lag
                    // column. The other branch handles LO quantity, full fill, lag and quota.
                    if (AppSettings.getLocationSeq() != 0) {

                        rowViewHolder.custStockLayout.setVisibility(View.VISIBLE);
                        rowViewHolder.custStockSeparator.setVisibility(View.VISIBLE);
                        rowViewHolder.lagLayout.setVisibility(View.GONE);
                        rowViewHolder.lagSeparator.setVisibility(View.GONE);

                    }
                    else {
                        rowViewHolder.loQtyBorder.setVisibility(View.GONE);
                        rowViewHolder.loQtyLayout.setVisibility(View.GONE);
                        if (OrderTakingV2.isFullFillEnabled(OrderTakingV2.this)) {
                            rowViewHolder.fullFillLayout.setVisibility(View.VISIBLE);
                            rowViewHolder.fullFillBorder.setVisibility(View.VISIBLE);
                            rowViewHolder.fullFillValueText.setVisibility(View.VISIBLE);
                            rowViewHolder.fullFillTitleText.setVisibility(View.VISIBLE);
                            rowViewHolder.fullFillValueText.setText(orderLineItem.getFullFillText());
                        } else {
                            rowViewHolder.fullFillLayout.setVisibility(View.GONE);
                            rowViewHolder.fullFillBorder.setVisibility(View.GONE);
                            rowViewHolder.fullFillValueText.setVisibility(View.GONE);
                            rowViewHolder.fullFillTitleText.setVisibility(View.GONE);
                        }
                        // CSQ mode shows the line's CSQ value. Otherwise only the first lag value
                        // is displayed.
                        if (FlagHolder.csqMode == 1) {
                            rowViewHolder.lagText.setText(VansUtils.formatDecimal(orderLineItem.getCsq()));
                            rowViewHolder.lagTitleText.setText(getString(R.string.LblText_CSQ));
                        } else {
                            String[] lagValues = getSalesAvgQtyAndSalesLag(orderLineItem.getItemId());
                            rowViewHolder.lagText.setText(lagValues[0]);
                            rowViewHolder.lagTitleText.setText(getString(R.string.LblText_Lag));
                        }
                        if (RouteSettings.getShowQuota() != 0) {
                            // Available quota is the quota minus the quota already used, for
                            // example 50 - 20 = 30. Nothing stops it going below zero when used
                            // exceeds quota.
                            double availableQuota = orderLineItem.getQuota() - orderLineItem.getCapQuotaUsed();
                            rowViewHolder.weekStatusText.setVisibility(View.VISIBLE);
                            rowViewHolder.weekTotalText.setVisibility(View.VISIBLE);
                            rowViewHolder.capQuotaLayout.setVisibility(View.VISIBLE);
                            rowViewHolder.quotaBorder.setVisibility(View.VISIBLE);
                            rowViewHolder.weekStatusText.setText(UomConverter
                                    .setAutoSOWithFlag(OrderTakingV2.this,
                                            orderLineItem.getItemCode(),
                                            availableQuota, true));
                            if (orderLineItem.getQuotaCode() == null
                                    || orderLineItem.getQuotaCode().length() == 0) {
                                String quotaText = rowViewHolder.weekStatusText.getText().toString()
                                        .replace("0", "-");
                                rowViewHolder.weekStatusText.setText(quotaText);
                            }
                        } else {
                            rowViewHolder.weekStatusText.setVisibility(View.GONE);
                            rowViewHolder.weekTotalText.setVisibility(View.GONE);
                            rowViewHolder.capQuotaLayout.setVisibility(View.GONE);
                            rowViewHolder.quotaBorder.setVisibility(View.GONE);
                        }
                        rowViewHolder.custStockLayout.setVisibility(View.GONE);
                        rowViewHolder.custStockSeparator.setVisibility(View.GONE);
                        rowViewHolder.lagLayout.setVisibility(View.VISIBLE);
                        rowViewHolder.lagSeparator.setVisibility(View.VISIBLE);
                    }

                    if (AppSettings.getNoteInclTax() != 1) {
                        rowViewHolder.inclTaxLayout.setVisibility(View.GONE);
                        rowViewHolder.taxBorder.setVisibility(View.GONE);
                        rowViewHolder.weekLabelText.setVisibility(View.GONE);
                        rowViewHolder.weekDateText.setVisibility(View.GONE);
                    } else {
                        rowViewHolder.taxBorder.setVisibility(View.VISIBLE);
                        rowViewHolder.weekLabelText.setVisibility(View.VISIBLE);
                        rowViewHolder.weekDateText.setVisibility(View.VISIBLE);
                        rowViewHolder.inclTaxLayout.setVisibility(View.VISIBLE);

                        if (AppSettings.getLineWiseTax() == 1) {
                            // Tax is worked out lazily, only while the stored line tax is still 0.
                            // A line whose tax really is 0 is therefore recalculated on every
                            // bind.
                            if (orderLineItem.getLineTax() == 0) {
                                if (AppSettings.getPrinterLines() == 1) {
                                    new TaxCalculator(OrderTakingV2.this)
                                            .applyHeaderTax(orderLineItem, OrderTakingV2.this);
                                } else {
                                    TransactionBase.calculateTax(orderLineItem, OrderTakingV2.this);
                                }
                            }
                            rowViewHolder.weekLabelText.setText(VansUtils
                                    .formatDecimal(VansUtils.roundDecimal(
                                            orderLineItem.getLineTax(),
                                            ((AppStartup) null).getDecimalPlaces())));
                        } else {
                            // Same lazy rule for header-level tax: tax is computed only when the
                            // stored tax amount is 0.
                            if (orderLineItem.getTaxAmount() == 0) {
                                if (AppSettings.getPrinterLines() == 1) {
                                    new TaxCalculator(OrderTakingV2.this)
                                            .applyHeaderTax(orderLineItem, OrderTakingV2.this);
                                } else {
                                    TransactionBase.calculateTax(orderLineItem, OrderTakingV2.this);
                                }
                            }
                            rowViewHolder.weekLabelText.setText(VansUtils
                                    .formatDecimal(VansUtils.roundDecimal(
                                            orderLineItem.getTaxAmount(),
                                            ((AppStartup) null).getDecimalPlaces())));
                        }
                    }

                    // The item id is parsed to an int for the warehouse stock lookup. The result
                    // is shown in converted units.
                    rowViewHolder.whStockText.setText(UomConverter
                            .setAutoSOWithFlag(OrderTakingV2.this,
                                    orderLineItem.getItemCode(),
                                    Double.valueOf(DbCommon
                                            .getWarehouseStock(OrderTakingV2.this,
                                                    VansUtils.parseIntSafe(orderLineItem
                                                            .getItemId()))), true));

                    rowViewHolder.avgSalesLayout.setVisibility(View.GONE);

                    // Average sales and its border appear only when getMaxTender() is 1. The
                    // layout is hidden first so other values leave it hidden.
                    if (AppSettings.getMaxTender() != 1) {
                        rowViewHolder.avgSaleBorder.setVisibility(View.GONE);
                    } else {

                        rowViewHolder.avgSaleBorder.setVisibility(View.VISIBLE);
                        rowViewHolder.avgSalesLayout.setVisibility(View.VISIBLE);
                        rowViewHolder.avgSalesText.setText(UomConverter
                                .setAutoSOWithFlag(OrderTakingV2.this,
                                        orderLineItem.getItemCode(),
                                        orderLineItem.getAvgSales(), true));
                    }

                    // RSP is shown on expanded rows, and on collapsed rows only when collapsed
                    // prices are enabled.
                    if (AppSettings.getShowRsp() == 1
                            && (isExpanded || AppSettings.getShowCollapsedPrices() != 0 && !isExpanded)) {
                        rowViewHolder.rspTitleText.setVisibility(View.VISIBLE);
                        rowViewHolder.rspText.setVisibility(View.VISIBLE);
                        rowViewHolder.rspBorder.setVisibility(View.VISIBLE);
                        rowViewHolder.rspLayout.setVisibility(View.VISIBLE);
                        if (AppSettings.getPriceLabelType().equals(AppConstants.PRICE_TYPE_MRP)) {
                            rowViewHolder.rspTitleText.setText(getString(R.string.LblText_MRP));
                        } else {
                            rowViewHolder.rspTitleText.setText(getString(R.string.LblText_RSP));
                        }
                    } else {
                        rowViewHolder.rspTitleText.setVisibility(View.GONE);
                        rowViewHolder.rspText.setVisibility(View.GONE);
                        rowViewHolder.rspBorder.setVisibility(View.GONE);
                        rowViewHolder.rspLayout.setVisibility(View.GONE);
                    }

                    // Without line-wise tax the RSP number is formatted here. With it, the line's
                    // prepared RSP text is used as is.
                    if (AppSettings.getLineWiseTax() != 1) {
                        rowViewHolder.rspText.setText(VansUtils.formatDecimal(orderLineItem.getRsp()));
                    } else {
                        rowViewHolder.rspText.setText(orderLineItem.getRspText());
                    }

                    // Price info and price text are filled once per line. The flag is set before
                    // the line amount is updated, so later binds skip this block.
                    if (!orderLineItem.isPriceCalculated()) {
                        orderLineItem.setPriceInfo(DbCommon.getPriceInfo(OrderTakingV2.this,
                                orderLineItem.getItemId(), orderLineItem.getPrice()));
                        orderLineItem.setPriceText(VansUtils.formatDecimal(VansUtils.roundDecimal(
                                orderLineItem.getPrice(), ((AppStartup) null).getDecimalPlaces())));
                        orderLineItem.setPriceCalculated(true);
                        // The amount is recomputed with the current order quantity once the price
                        // is known, so the value column reflects the looked-up price.
                        OrderTakingV2.updateLineAmount(OrderTakingV2.this, orderLineItem.getOrderQty(), orderLineItem);
                    }

                    if (AppSettings.getShowRsp() != 1) {
                        rowViewHolder.rspTitleText.setVisibility(View.GONE);
                        rowViewHolder.rspText.setVisibility(View.GONE);
                        rowViewHolder.rspBorder.setVisibility(View.GONE);
                        rowViewHolder.rspLayout.setVisibility(View.GONE);
                    } else {
                        rowViewHolder.rspTitleText.setVisibility(View.VISIBLE);
                        rowViewHolder.rspText.setVisibility(View.VISIBLE);
                        rowViewHolder.rspBorder.setVisibility(View.VISIBLE);
                        rowViewHolder.rspLayout.setVisibility(View.VISIBLE);
                        if (AppSettings.getPriceLabelType().equals(AppConstants.PRICE_TYPE_MRP)) {
                            rowViewHolder.rspTitleText.setText(getString(R.string.LblText_MRP));
                        } else {
                            rowViewHolder.rspTitleText.setText(getString(R.string.LblText_RSP));
                        }
                    }

                    if (AppSettings.getLineWiseTax() != 1) {
                        rowViewHolder.rspText.setText(VansUtils.formatDecimal(orderLineItem.getRsp()));
                    } else {
                        rowViewHolder.rspText.setText(orderLineItem.getRspText());
                    }

                    if (!orderLineItem.isPriceCalculated()) {
                        orderLineItem.setPriceInfo(DbCommon.getPriceInfo(OrderTakingV2.this,
                                orderLineItem.getItemId(), orderLineItem.getPrice()));
                        orderLineItem.setPriceText(VansUtils.formatDecimal(VansUtils.roundDecimal(
                                orderLineItem.getPrice(), ((AppStartup) null).getDecimalPlaces())));
                        orderLineItem.setPriceCalculated(true);
                        OrderTakingV2.updateLineAmount(OrderTakingV2.this, orderLineItem.getOrderQty(), orderLineItem);
                    }

                    // This reduces to "collapsed and collapsed prices switched off". Only then is
                    // the unit price hidden. Expanded rows always show it, and collapsed rows show
                    // it when getShowCollapsedPrices() is non-zero.
                    if (!isExpanded && (AppSettings.getShowCollapsedPrices() == 0 || isExpanded)) {
                        rowViewHolder.unitPriceText.setVisibility(View.GONE);
                        rowViewHolder.unitPriceImage.setVisibility(View.GONE);
                    } else {
                        rowViewHolder.unitPriceText.setVisibility(View.VISIBLE);
                        rowViewHolder.unitPriceImage.setVisibility(View.VISIBLE);
                    }

                    rowViewHolder.unitPriceText.setText(orderLineItem.getUnitPriceText());
                    rowViewHolder.weekCountText.setText(UomConverter
                            .setAutoSOWithFlag(OrderTakingV2.this,
                                    orderLineItem.getItemCode(),
                                    orderLineItem.getLoQty(), true));

                    // Trend indicator
                    if (orderLineItem.getTrend() == 1) {
                        rowViewHolder.trendImage.setImageDrawable(getResources()
                                .getDrawable(R.drawable.trend_up));
                    } else if (orderLineItem.getTrend() == 2) {
                        rowViewHolder.trendImage.setImageDrawable(getResources()
                                .getDrawable(R.drawable.trend_down));
                    } else if (orderLineItem.getTrend() == 3) {
                        rowViewHolder.trendImage.setImageDrawable(getResources()
                                .getDrawable(R.drawable.trend_neutral));
                    } else if (orderLineItem.getTrend() == 4) {
                        rowViewHolder.trendImage.setImageDrawable(getResources()
                                .getDrawable(R.drawable.trend_unstable));
                    } else {
                        rowViewHolder.trendImage.setImageDrawable(null);
                    }

                    // An order quantity of zero or less shows the gray marker. Any positive
                    // quantity shows the green one.
                    if (orderLineItem.getOrderQty() <= 0) {
                        rowViewHolder.orderTakenImage.setBackgroundResource(R.drawable.lv_circle);//gray
                    } else {
                        rowViewHolder.orderTakenImage.setBackgroundResource(R.drawable.lv_circle_1);//green
                    }
                    // SOQ star
                    final int value = OrderTakingV2.this.getSoqIconState(orderLineItem, SoqType.DEFAULT);
                    if (value == 0) {
                        rowViewHolder.soAchievedImage.setImageDrawable(getResources()
                                .getDrawable(R.drawable.star_disabled));
                    } else if (value == 1) {
                        rowViewHolder.soAchievedImage.setImageDrawable(getResources()
                                .getDrawable(R.drawable.star));
                    } else {
                        rowViewHolder.soAchievedImage.setImageDrawable(null);
                    }
                    // Custom location titles apply only when at least four labels exist. Otherwise
                    // the titles from the layout or an earlier bind remain.
                    if (keypadLabels != null) {
                        if (keypadLabels.size() >= 4) {

                            rowViewHolder.shelfLocationTitle.setText(keypadLabels.get(0));
                            rowViewHolder.weekTitleText.setText(keypadLabels.get(1));
                            rowViewHolder.storeLocationTitle.setText(keypadLabels.get(2));
                            rowViewHolder.endCapLocationTitle.setText(keypadLabels.get(3));

                        }
                    }
                    // Customer stock is the sum of the four location stocks, for example 2 + 1 + 0
                    // + 3 = 6. It is written back to the line on every bind, so it always matches
                    // the location values shown below.
                    double cStockW = orderLineItem.getShelfStock() + orderLineItem.getDisplayStock()
                            + orderLineItem.getStoreStock() + orderLineItem.getEndCapStock();
                    orderLineItem.setCustomerStock(cStockW);
                    rowViewHolder.shelfLocationText.setText(orderLineItem.getShelfStockText());
                    rowViewHolder.displayLocationText.setText(orderLineItem.getDisplayStockText());
                    rowViewHolder.storeLocationText.setText(orderLineItem.getStoreStockText());
                    rowViewHolder.endCapLocationText.setText(orderLineItem.getEndCapStockText());

                    int oStock = orderLineItem.getStockStatus();
                    rowViewHolder.custStockText.setText(UomConverter
                            .setAutoSOWithFlag(OrderTakingV2.this, orderLineItem.getItemCode(),
                                    cStockW, true));

                    if ((rowViewHolder.weekIconImage != null)) {
                        // Stock status mapping: 0 is out of stock, 1 and 2 are available, -1 hides
                        // the icon, and 3 picks an icon by whether customer stock is 0. Any other
                        // value leaves the icon as it was.
                        if (oStock == 0) {

                            rowViewHolder.weekIconImage.setVisibility(View.VISIBLE);
                            rowViewHolder.weekIconImage
                                    .setBackgroundResource(R.drawable.lv_oos);

                        } else if (oStock == 2) {

                            rowViewHolder.weekIconImage.setVisibility(View.VISIBLE);
                            rowViewHolder.weekIconImage
                                    .setBackgroundResource(R.drawable.lv_available);

                        } else if (oStock == -1) {
                            rowViewHolder.weekIconImage.setVisibility(View.GONE);

                        } else if (oStock == 1) {

                            rowViewHolder.weekIconImage.setVisibility(View.VISIBLE);
                            rowViewHolder.weekIconImage
                                    .setBackgroundResource(R.drawable.lv_available);
                        } else if (oStock == 3) {
                            rowViewHolder.weekIconImage.setVisibility(View.VISIBLE);
                            // cStockW is the four-location sum computed above, so status 3 depends
                            // on the stock shown in this row.
                            if (cStockW == 0) {
                                rowViewHolder.weekIconImage
                                        .setBackgroundResource(R.drawable.oos_download);
                            } else {
                                rowViewHolder.weekIconImage
                                        .setBackgroundResource(R.drawable.downloaded);
                            }

                        }
                    }
                    if (orderLineItem.getPromoFlag().equals("1")) {
                        // Only promotions of type 0 get an icon. The filled variant means at least
                        // one promotion has been counted. Visibility is set further down with the
                        // same condition.
                        if (orderLineItem.getPromoType() == 0) {
                            if (orderLineItem.getPromoCount() > 0) {
                                rowViewHolder.promoImage
                                        .setBackgroundResource(R.drawable.lv_promotion_icon_1);
                            } else {
                                rowViewHolder.promoImage
                                        .setBackgroundResource(R.drawable.lv_promotion_icon);
                            }
                        }
                    }

                    // When the tax-inclusive note is on, the value column shows the tax-inclusive
                    // order value instead of the plain one.
                    if (AppSettings.getNoteInclTax() != 1) {
                        String orderValue = VansUtils.formatDecimal(VansUtils.roundDecimal(
                                orderLineItem.getOrderValue(), ((AppStartup) null).getDecimalPlaces()));
                        // Only the exact string "0.0" is shortened to "0". Other zero renderings
                        // are shown as formatted.
                        rowViewHolder.orderValueText.setText(orderValue.equals("0.0") ? "0" : orderValue);
                    } else {
                        String orderValue = VansUtils.formatDecimal(VansUtils.roundDecimal(
                                orderLineItem.getOrderValueInclTax(), ((AppStartup) null).getDecimalPlaces()));
                        rowViewHolder.orderValueText.setText(orderValue.equals("0.0") ? "0" : orderValue);
                    }

                    // An SO text of exactly "0" is replaced by the remaining target in converted
                    // units. The result is stored on the line, so this runs only until the text
                    // changes.
                    if (orderLineItem.getSoText().equals("0")) {
                        orderLineItem.setSoText(UomConverter.setAutoSO(OrderTakingV2.this,
                                orderLineItem.getItemCode(), orderLineItem.getRemainingTarget()));
                    }
                    rowViewHolder.orderSoText.setText(orderLineItem.getSoText());
                    //CURRENCY
                    rowViewHolder.weekNoteText
                            .setText(AppSettings.getCurrencyCode());
                    // The pre-order quantity appears only when the pre-order flag is set and the
                    // stock check is not skipped.
                    if (OrderTakingV2.getPreOrderFlag() != 0 && !OrderTakingV2.isStockCheckSkipped()) {
                        rowViewHolder.preOrderLayout.setVisibility(View.VISIBLE);
                        rowViewHolder.weekQtyText.setVisibility(View.VISIBLE);
                        rowViewHolder.weekAmountText.setVisibility(View.VISIBLE);
                        rowViewHolder.preOrderBorder.setVisibility(View.VISIBLE);
                        rowViewHolder.weekAmountText.setText(UomConverter.setAutoSOWithFlag(
                                OrderTakingV2.this,
                                orderLineItem.getItemCode(),
                                orderLineItem.getPreOrderQty(), true));
                    }

                    // Remaining target is shown only when getPrintWidth() is 1.
                    if (AppSettings.getPrintWidth() == 1) {
                        rowViewHolder.remTargetLayout.setVisibility(View.VISIBLE);
                        rowViewHolder.remTargetText.setVisibility(View.VISIBLE);
                        rowViewHolder.remTargetTitle.setVisibility(View.VISIBLE);
                        rowViewHolder.remTargetBorder.setVisibility(View.VISIBLE);

                        rowViewHolder.remTargetText.setText(UomConverter
                                .setAutoSOWithFlag(OrderTakingV2.this,
                                        orderLineItem.getItemCode(),
                                        orderLineItem.getRemainingTarget(), true));
                    }
                    // Unserviced quantity is shown only when getRetryDelay() is 1.
                    if (AppSettings.getRetryDelay() == 1) {
                        rowViewHolder.unserviceQtyLayout.setVisibility(View.VISIBLE);
                        rowViewHolder.unservicedQtyText.setVisibility(View.VISIBLE);
                        rowViewHolder.unservicedQtyTitle.setVisibility(View.VISIBLE);
                        rowViewHolder.unserviceQtyBorder.setVisibility(View.VISIBLE);

                        rowViewHolder.unservicedQtyText.setText(UomConverter
                                .setAutoSOWithFlag(OrderTakingV2.this,
                                        orderLineItem.getItemCode(),
                                        orderLineItem.getUnservicedQty(), true));

                    }
                    boolean hasChildPending = false;
                    // The flag is true only for a collapsed row that has children. It is captured
                    // into the touch listeners and copied into hasPendingCount when a row is
                    // touched.
                    if (getChildrenCount(groupPosition) > 0 && !isExpanded) {
                        hasChildPending = true;
                    }

                    //----------------------FAST ENTRY---------------------------------------------
                    LinearLayout moreLayout = convertView.findViewById(R.id.linMore);
                    LinearLayout row2Layout = convertView.findViewById(R.id.linRow2);
                    LinearLayout rightSlideLayout = convertView.findViewById(R.id.linRightSlideRow);
                    // The tag carries the pending-children flag on the row view itself.
                    row2Layout.setTag(hasChildPending);
                    if (RouteSettings.getFastEntry() == 1) {
                        // Copies into finals because the anonymous listeners can only capture
                        // effectively final values. They are captured fresh on each bind, since
                        // the view is recycled across positions.
                        final boolean flag = hasChildPending, expanded = isExpanded;
                        final View view = convertView;
                        final OrderLines.OrderLine lineItem = orderLineItem;
                        final RowViewHolder holder = rowViewHolder;
                        row2Layout.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View view4, MotionEvent event) {
                                Log.e("XnappUI", "linSecondRow1.setOnTouchListener " + event.getAction());
                                // Touches on collapsed rows do nothing here. Either way the method
                                // returns false, so the event still reaches normal list handling.
                                if (expanded) {
                                    scrollHandled = false;
                                    swipeEnabled = false;
                                    // Each new touch starts the held keypad number again from "0".
                                    OrderTakingV2.setHoldingNumber(OrderTakingV2.this, "0");
                                    if (lineItem.getStockEntryFlag() > 0 || OrderTakingV2.isStockCheckSkipped()) {
                                        // previousRow is taken only the first time, while it is
                                        // still null. Later touches only move currentRow.
                                        if (previousRow == null) {
                                            previousRow = currentRow;
                                        }
                                        // The shared panel and icon fields are pointed at this
                                        // row's views, so later keypad entry writes into the row
                                        // that was touched.
                                        panelLeft = (LinearLayout) view
                                                .findViewById(R.id
                                                        .linRow2);
                                        panelRight = (LinearLayout) view
                                                .findViewById(R.id
                                                        .linRightSlideRow);
                                        panelTop = (LinearLayout) view
                                                .findViewById(R.id.linMore);
                                        iconView = (ImageView) view
                                                .findViewById(R.id
                                                        .imgStockStatus);
                                        isFiltering = true;
                                        hasPendingCount = flag;
                                        // The labels are reloaded on each touch. The keypad button
                                        // shows the first label, or the shelf text when fewer than
                                        // four labels exist.
                                        keypadLabels = getTopDescriptions();
                                        Button keypadButton
                                                = (Button) findViewById(R.id.btnKeyPadLocation);
                                        keypadButton.setText(keypadLabels != null && keypadLabels.size() >= 4
                                                ? keypadLabels.get(0) : getString(R.string.LblText_shelf));
                                        keypadButton.setBackgroundResource(R.drawable.keypad_keys_green);
                                        if(keypadLabels!=null && keypadLabels.size() >= 4) {

                                            holder.shelfLocationTitle.setText(keypadLabels.get(0));
                                            holder.weekTitleText.setText(keypadLabels.get(1));
                                            holder.storeLocationTitle.setText(keypadLabels.get(2));
                                            holder.endCapLocationTitle.setText(keypadLabels.get(3));
                                        }
                                        currentRow = panelLeft;
                                        // A negative quantity is reset to zero together with its
                                        // stock, before the display texts are rebuilt. This way
                                        // the row never shows a negative location count.
                                        if (lineItem.getShelfQty() < 0) {
                                            lineItem.setShelfQty(0);
                                            lineItem.setShelfStock(0);
                                        }
                                        if (lineItem.getBackQty() < 0) {
                                            lineItem.setBackQty(0);
                                            lineItem.setDisplayStock(0);
                                        }
                                        if (lineItem.getStoreQty() < 0) {
                                            lineItem.setStoreQty(0);
                                            lineItem.setStoreStock(0);
                                        }
                                        if (lineItem.getEndCapQty() < 0) {
                                            lineItem.setEndCapQty(0);
                                            lineItem.setEndCapStock(0);
                                        }
                                        lineItem.setShelfStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        lineItem.getItemCode(),
                                                        lineItem.getShelfStock(),
                                                        true));
                                        lineItem.setDisplayStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        lineItem.getItemCode(),
                                                        lineItem.getDisplayStock(),
                                                        true));
                                        lineItem.setStoreStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        lineItem.getItemCode(),
                                                        lineItem.getStoreStock(),
                                                        true));
                                        lineItem.setEndCapStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        lineItem.getItemCode(),
                                                        lineItem.getEndCapStock(),
                                                        true));

                                        holder.shelfLocationText.setText(lineItem.getShelfStockText());
                                        holder.displayLocationText.setText(lineItem.getDisplayStockText());
                                        holder.storeLocationText.setText(lineItem.getStoreStockText());
                                        holder.endCapLocationText.setText(lineItem.getEndCapStockText());
                                    } else {
                                        // When stock entry is not allowed for this line, the touch
                                        // is marked as handled for scrolling and only a toast is
                                        // shown.
                                        scrollHandled = true;
                                        Toast
                                                .makeText(OrderTakingV2.this,
                                                        getString(R.string.LblText_Stock_Entry_Disabled),
                                                        Toast.LENGTH_SHORT).show();
                                    }
                                }
                                return false;
                            }
                        });
                        rightSlideLayout.setTag(hasChildPending);
                        final boolean flag2 = hasChildPending, expanded2 = isExpanded;
                        final View view2 = convertView;
                        final OrderLines.OrderLine slideLineItem = orderLineItem;
                        rightSlideLayout.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View view3, MotionEvent event) {
                                if (expanded2) {
                                    scrollHandled = false;
                                    // The right panel clears the current entry focus and enables
                                    // swiping. The left panel disables swiping.
                                    OrderTakingV2.this.clearEntryFocus();
                                    if (slideLineItem.getStockEntryFlag() > 0 || OrderTakingV2.isStockCheckSkipped()) {
                                        Log.e("XnappUI", "linRightSlideRow1.setOnTouchListener " + event.getAction());
                                        if (previousRow == null) {
                                            previousRow = currentRow;
                                        }
                                        swipeEnabled = true;
                                        panelLeft = (LinearLayout) view2
                                                .findViewById(R.id.linRow2);
                                        panelRight = (LinearLayout) view2
                                                .findViewById(R.id.linRightSlideRow);
                                        panelTop = (LinearLayout) view2
                                                .findViewById(R.id.linMore);
                                        iconView = (ImageView) view2
                                                .findViewById(R.id.imgStockStatus);
                                        hasPendingCount = flag2;
                                        isFiltering = true;
                                        currentRow = panelLeft;
                                        keypadLabels = getTopDescriptions();
                                        Button keypadButton
                                                = (Button) findViewById(R.id.btnKeyPadLocation);
                                        keypadButton.setText(keypadLabels != null && keypadLabels.size() >= 4 ? keypadLabels.get(0) : getString(R.string.LblText_shelf));
                                        keypadButton.setBackgroundResource(R.drawable.keypad_keys_green);
                                        // Same clamping as the left-row listener: a negative
                                        // location quantity zeroes both the quantity and the
                                        // stock.
                                        if (slideLineItem.getShelfQty() < 0) {
                                            slideLineItem.setShelfQty(0);
                                            slideLineItem.setShelfStock(0);
                                        }
                                        if (slideLineItem.getBackQty() < 0) {
                                            slideLineItem.setBackQty(0);
                                            slideLineItem.setDisplayStock(0);
                                        }
                                        if (slideLineItem.getStoreQty() < 0) {
                                            slideLineItem.setStoreQty(0);
                                            slideLineItem.setStoreStock(0);
                                        }
                                        if (slideLineItem.getEndCapQty() < 0) {
                                            slideLineItem.setEndCapQty(0);
                                            slideLineItem.setEndCapStock(0);
                                        }
                                        slideLineItem.setShelfStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        slideLineItem.getItemCode(),
                                                        slideLineItem.getShelfStock(),
                                                        true));
                                        slideLineItem.setDisplayStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        slideLineItem.getItemCode(),
                                                        slideLineItem.getDisplayStock(),
                                                        true));
                                        slideLineItem.setStoreStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        slideLineItem.getItemCode(),
                                                        slideLineItem.getStoreStock(),
                                                        true));
                                        slideLineItem.setEndCapStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        slideLineItem.getItemCode(),
                                                        slideLineItem.getEndCapStock(),
                                                        true));
                                        // This total is built from the entered location
                                        // quantities, not the location stocks used at bind time.
                                        // The four quantities were already clamped to zero or more
                                        // just above.
                                        double cStockRecd = 0;
                                        cStockRecd += slideLineItem.getShelfQty();
                                        cStockRecd += slideLineItem.getBackQty();
                                        cStockRecd += slideLineItem.getStoreQty();
                                        cStockRecd += slideLineItem.getEndCapQty();

                                        slideLineItem.setCustomerStock(cStockRecd);
                                        // Any positive total marks stock as available (1). Zero
                                        // marks it as -1, which the bind code treats as "hide the
                                        // stock icon".
                                        if (cStockRecd > 0) {
                                            slideLineItem.setStockAvailability(1);
                                        } else {
                                            slideLineItem.setStockAvailability(-1);
                                        }
                                        slideLineItem.setTotalStockText(UomConverter
                                                .setAutoSOWithFlag(OrderTakingV2.this,
                                                        slideLineItem.getItemCode(),
                                                        slideLineItem.getTotalStock(), true));
                                    } else {
                                        Toast
                                                .makeText(OrderTakingV2.this,
                                                        getString(R.string.LblText_Stock_Entry_Disabled),
                                                        Toast.LENGTH_SHORT).show();
                                    }
                                }
                                return false;
                            }
                        });
                    }

                    // An expanded row with children gets the selected background and hides the
                    // "more" marker. Its stock icon also becomes the shared iconView.
                    if (getChildrenCount(groupPosition) > 0 && isExpanded) {
                        rowViewHolder.mainLayout
                                .setBackgroundResource(R.drawable.lv_bg_sel_v2);
                        row2Layout
                                .setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
                        moreLayout.setVisibility(View.INVISIBLE);
                        iconView = rowViewHolder.weekIconImage;
                    } else {
                        rowViewHolder.mainLayout
                                .setBackgroundResource(R.drawable.lv_bg_v2);
                        row2Layout
                                .setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
                        // A collapsed row with children shows the "more" marker and raises it
                        // above its siblings so it is drawn on top.
                        if (getChildrenCount(groupPosition) > 0) {
                            moreLayout.setVisibility(View.VISIBLE);
                            moreLayout.bringToFront();
                        } else {
                            moreLayout.setVisibility(View.INVISIBLE);
                        }
                    }


                    if (orderLineItem.getPromoFlag().equals(
                            "1") && orderLineItem.getPromoType() == 0) {
                        rowViewHolder.promoImage.setVisibility(View.VISIBLE);
                    } else {
                        rowViewHolder.promoImage.setVisibility(View.GONE);
                    }
                    // Per-line colours are used only when the string contains a comma. A colour id
                    // of 0 from any branch falls back to black.
                    if (orderLineItem.getFontColors() != null && orderLineItem.getFontColors()
                            .length() > 0 && (
                            orderLineItem.getFontColors()
                                    .contains(","))) {
                        final int fontColor = VansUtils
                                .getColorId(orderLineItem.getFontColors().split(","));
                        if (fontColor != 0) {
                            rowViewHolder.itemDescText.setTextColor(fontColor);
                        } else {
                            rowViewHolder.itemDescText.setTextColor(Color.BLACK);
                        }
                    } else if (OrderTakingV2.getColorMode(OrderTakingV2.this) == 0) {
                        final int fontColor = VansUtils.getColorId(
                                new String[]{OrderTakingV2.getDefaultItemColor(OrderTakingV2.this)});
                        if (fontColor != 0) {
                            rowViewHolder.itemDescText.setTextColor(fontColor);
                        } else {
                            rowViewHolder.itemDescText.setTextColor(Color.BLACK);
                        }
                    } else {
                        final int fontColor = VansUtils.getColorId(
                                new String[]{OrderTakingV2.getAltItemColor(OrderTakingV2.this)});
                        if (fontColor != 0) {
                            rowViewHolder.itemDescText.setTextColor(fontColor);
                        } else {
                            rowViewHolder.itemDescText.setTextColor(Color.BLACK);
                        }
                    }
                    // Index of the row above. Row 0 is compared with itself.
                    int gPosition = (groupPosition > 0) ? groupPosition - 1 : 0;


                    if (orderLineItem.getItemType() == 1) {
                        rowViewHolder.itemDescText
                                .setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        rowViewHolder.itemDescText
                                .setTypeface(Typeface.DEFAULT);
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowViewHolder.mainLayout
                            .getLayoutParams();
                    int topbottomMargin = (int) getResources().getDimension(
                            R.dimen.list_view_main_row_divider_margin_v2);
                    int actualHeight = (int) getResources().getDimension(
                            R.dimen.list_view_main_row_divider_height_v2);
                    // Rows of the same group overlap their divider
                    if (itemList.get(gPosition).getGroupKey() != null
                            && orderLineItem.getGroupKey() != null) {
                        if (orderLineItem.getGroupKey().equals(
                                itemList.get(gPosition).getGroupKey())) {
                            // A negative top margin equal to the divider height pulls the row up
                            // over its divider, so rows sharing a group key appear joined.
                            layoutParams.setMargins(topbottomMargin,
                                    -actualHeight, topbottomMargin, 0);
                        } else {
                            layoutParams.setMargins(topbottomMargin,
                                    topbottomMargin, topbottomMargin, 0);
                        }
                    }

                    rowViewHolder.mainLayout
                            .setLayoutParams(layoutParams);
                    // An expanded row without children overrides the backgrounds set above with
                    // the selected style and a beige second row. The slide row gets its listeners
                    // and panels only when expanded.
                    if (isExpanded) {
                        if (getChildrenCount(groupPosition) == 0) {
                            rowViewHolder.mainLayout
                                    .setBackgroundResource(R.drawable.lv_bg_sel_v2);
                            row2Layout
                                    .setBackgroundColor(getResources()
                                            .getColor(R.color.beige_v2));
                        }
                        CommonMethodsV2
                                .resetVerticalSwipe(row2Layout, rightSlideLayout,
                                        isReloading, null, true,
                                        OrderTakingV2.getSubPanel(OrderTakingV2.this), panelBottom,
                                        panelMiddle, OrderTakingV2.isStockCheckSkipped(), false,
                                        orderLineItem.getRowState());
                    } else {
                        CommonMethodsV2
                                .resetVerticalSwipe(row2Layout, rightSlideLayout,
                                        false, null, false,
                                        null, null, null, OrderTakingV2.isStockCheckSkipped(), false,
                                        orderLineItem.getRowState());
                    }
                    // This runs after the other background choices, so the full-fill highlight
                    // wins whenever the ordered quantity exceeds the full-fill quantity on an
                    // applicable line.
                    if (OrderTakingV2.isFullFillEnabled(OrderTakingV2.this)
                            && orderLineItem.getOrderQty() > orderLineItem.getFullFillQty()
                            && orderLineItem.isFullFillApplicable()) {
                        rowViewHolder.mainLayout.setBackgroundResource(
                                R.drawable.lstrow_full_fill_qty_large);
                    }

                    // The B2B icon needs both the route flag and a non-empty B2B code.
                    if (RouteSettings.getShowB2b() == 1 && !(orderLineItem.getB2bCode().isEmpty())) {
                        rowViewHolder.b2bProductImage.setVisibility(View.VISIBLE);
                    } else {
                        rowViewHolder.b2bProductImage.setVisibility(View.GONE);
                    }
                }
                return convertView;
            }
            catch (Exception ex){
                FileLogger.logException("getGroupView", ex, OrderListAdapter.class.getSimpleName());
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }




    /** The document number of the order being replaced, noted on the new header. */
    public final String getPrevOrderNumber(int transactionKey) {
        return String.valueOf(database.getDocumentNumber(transactionKey));
    }

    /** Sets every order line's quantity back to zero before the held rows are copied on. */
    public final void clearHeldData() {
        for (OrderLines.OrderLine line : OrderTaking.orderLines)
            updateOrderQuantities(this, 0, line);
    }

    /** Builds the list from the order lines, before the categories and filters are applied. */
    public void loadViews() {
        onFilteredListReady(OrderTaking.orderLines);
    }

    /** Loads the line's units of measure from its unit code when they are not loaded yet. */
    public final void loadLineUom(OrderLines.OrderLine line) {
        if (line.getUnitOptions() == null || line.getUnitOptions().size() == 0) {
            line.setUnitOptions(UomConverter.getBUOMListByItemCode(this, line.getUomCode(), true));
        }
    }

    // ===========================================
    // STATIC ACCESSORS
    // ===========================================
    // The screen's pieces reach its state through these helpers, each named for the part it
    // serves. The category being shown is selectedCategoryId (its type), selectedKind (number),
    // selectedTitle (description) and selectedLabel (parent); the open row is activeFilterIndex
    // and the row whose keypad is shown expandedPosition; the quota download result is lastQuery.

    public static int getOrderType() { return orderType; }
    public static boolean isPreOrder() { return preOrder; }
    public static int getPreOrderFlag() { return preOrder ? 1 : 0; }
    public static DbCategoryBase getCategory(OrderTakingV2 a, int index) { return a.getCategoryAt(index); }
    public static DbCategoryBase getCategoryAt(OrderTakingV2 a, int index) { return a.getCategoryAt(index); }
    public static DbCategoryBase getEditCategoryAt(OrderTakingV2 a, int index) { return a.getCategoryAt(index); }
    public static DbCategoryBase getViewCategoryAt(OrderTakingV2 a, int index) { return a.getCategoryAt(index); }
    public static void setSelectedType(OrderTakingV2 a, int type) { a.selectedCategoryId = type; }
    public static void setFilterType(OrderTakingV2 a, int type) { a.selectedCategoryId = type; }
    public static void setEditCategoryType(OrderTakingV2 a, int type) { a.selectedCategoryId = type; }
    public static void setViewCategoryType(OrderTakingV2 a, int type) { a.selectedCategoryId = type; }
    public static void setSelectedNumber(OrderTakingV2 a, String number) { a.selectedKind = number; }
    public static void setFilterNumber(OrderTakingV2 a, String number) { a.selectedKind = number; }
    public static void setEditCategoryNumber(OrderTakingV2 a, String number) { a.selectedKind = number; }
    public static void setViewCategoryNumber(OrderTakingV2 a, String number) { a.selectedKind = number; }
    public static void setSelectedDescription(OrderTakingV2 a, String text) { a.selectedTitle = text; }
    public static void setFilterDescription(OrderTakingV2 a, String text) { a.selectedTitle = text; }
    public static void setEditCategoryDescription(OrderTakingV2 a, String text) { a.selectedTitle = text; }
    public static void setViewCategoryDescription(OrderTakingV2 a, String text) { a.selectedTitle = text; }
    public static void setSelectedParent(OrderTakingV2 a, String parent) { a.selectedLabel = parent; }
    public static void setFilterParent(OrderTakingV2 a, String parent) { a.selectedLabel = parent; }
    public static void setEditCategoryParent(OrderTakingV2 a, String parent) { a.selectedLabel = parent; }
    public static void setViewCategoryParent(OrderTakingV2 a, String parent) { a.selectedLabel = parent; }
    public static int getSelectedCount(OrderTakingV2 a) { return a.selectedCategoryId; }
    public static int getFilterCount(OrderTakingV2 a) { return a.selectedCategoryId; }
    public static int getEditCategoryType(OrderTakingV2 a) { return a.selectedCategoryId; }
    public static int getViewCategoryType(OrderTakingV2 a) { return a.selectedCategoryId; }
    public static String getSelectedLabel(OrderTakingV2 a) { return a.selectedTitle; }
    public static String getFilterLabel(OrderTakingV2 a) { return a.selectedTitle; }
    public static String getEditCategoryDescription(OrderTakingV2 a) { return a.selectedTitle; }
    public static String getViewCategoryDescription(OrderTakingV2 a) { return a.selectedTitle; }

    public static ExpandableListView getGroupList(OrderTakingV2 a) { return a.groupList; }
    public static ExpandableListView getExpandableList(OrderTakingV2 a) { return a.groupList; }
    public static ExpandableListView getSubGroupList(OrderTakingV2 a) { return a.groupList; }
    public static ExpandableListView getItemListView(OrderTakingV2 a) { return a.groupList; }
    public static ExpandableListView getOrderListView(OrderTakingV2 a) { return a.groupList; }
    public static LinearLayout getPanelMiddle(OrderTakingV2 a) { return a.keypadLayout; }
    public static LinearLayout getPanelBottom(OrderTakingV2 a) { return a.keypadLayout; }
    public static LinearLayout getSubPanel(OrderTakingV2 a) { return a.keypadLayout; }
    public static LinearLayout getHeaderView(OrderTakingV2 a) { return a.keypadLayout; }
    public static LinearLayout getOverlayView(OrderTakingV2 a) { return a.keypadLayout; }
    public static Button getActionButton(OrderTakingV2 a) { return a.actionButton; }

    public static int getExpandedPosition(OrderTakingV2 a) { return a.expandedPosition; }
    public static void setExpandedPosition(OrderTakingV2 a, int position) { a.expandedPosition = position; }
    public static void setFocusedPosition(OrderTakingV2 a, int position) { a.expandedPosition = position; }
    public static int getSelectedIndex(OrderTakingV2 a) { return a.activeFilterIndex; }
    public static int getSelectedGroup(OrderTakingV2 a) { return a.activeFilterIndex; }
    public static int getLastExpandedIndex(OrderTakingV2 a) { return a.activeFilterIndex; }
    public static void setSelectedGroup(OrderTakingV2 a, int group) { a.activeFilterIndex = group; }
    public static void setLastExpandedIndex(OrderTakingV2 a, int group) { a.activeFilterIndex = group; }
    public static void setLastExpandedPosition(OrderTakingV2 a, int group) { a.activeFilterIndex = group; }
    public static void setExpandedSubIndex(OrderTakingV2 a, int group) { a.activeFilterIndex = group; }
    public static void setCurrentGroup(OrderTakingV2 a, int group) { a.activeFilterIndex = group; }
    public static void setCollapsedIndex(OrderTakingV2 a, int group) { a.activeFilterIndex = group; }
    public static void setItemCount(OrderTakingV2 a, int count) { a.iTotalItems = count; }
    public static int getValueIdOffset(OrderTakingV2 a) { return a.iTotalItems; }

    public static ProgressDialog getLoadDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getLoadDialogToCheck(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getLoadDialogToDismiss(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getEditDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getEditDialogToCheck(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getEditDialogToDismiss(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getViewDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getViewDialogToCheck(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getViewDialogToDismiss(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getQuotaDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getQuotaDialogToCheck(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getQuotaDialogToDismiss(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getQuotaHolder(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getQuotaProgress(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getQuotaProgressDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getBusyDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getLoadingDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getSavingDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getFailureHolder(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getFailureDialog(OrderTakingV2 a) { return a.progressDialog; }
    public static ProgressDialog getFailureProgress(OrderTakingV2 a) { return a.progressDialog; }
    public static void setProgressDialog(OrderTakingV2 a, ProgressDialog dialog) { a.progressDialog = dialog; }
    public static void setQuotaDialog(OrderTakingV2 a, ProgressDialog dialog) { a.progressDialog = dialog; }
    public static void setOrderDialog(OrderTakingV2 a, DialogInterface dialog) { a.activeDialog = dialog; }

    public static Handler getLoadHandler(OrderTakingV2 a) { return a.handler; }
    public static Handler getEditHandler(OrderTakingV2 a) { return a.handler; }
    public static Handler getViewHandler(OrderTakingV2 a) { return a.handler; }
    public static Handler getHandler(OrderTakingV2 a) { return a.handler; }
    public static Handler getSuccessHandler(OrderTakingV2 a) { return a.handler; }
    public static Handler getFailureHandler(OrderTakingV2 a) { return a.handler; }
    /** Quota refresh results go to quotaHandler, which reports them and moves on. */
    public static Handler getMessageHandler(OrderTakingV2 a) { return a.quotaHandler; }
    public static Handler getUiHandler(OrderTakingV2 a) { return a.quotaHandler; }

    public static void setLocationQuota(OrderTakingV2 a, String quota) { a.lastQuery = quota; }
    public static String getLocationQuota(OrderTakingV2 a) { return a.lastQuery; }
    public static String getLocationQuotaToCheck(OrderTakingV2 a) { return a.lastQuery; }
    public static String getLocationQuotaToSave(OrderTakingV2 a) { return a.lastQuery; }
    public static void setDownloadErrorResult(OrderTakingV2 a, String result) { a.lastQuery = result; }
    public static void setNetworkErrorResult(OrderTakingV2 a, String result) { a.lastQuery = result; }
    public static void resetFilterText(OrderTakingV2 a, String text) { a.lastQuery = text; }

    public static int getPrevTransactionKey(OrderTakingV2 a) { return a.prevTransactionKey; }
    public static void setPrevTransactionKey(OrderTakingV2 a, int key) { a.prevTransactionKey = key; }
    public static boolean isFullFill(OrderTakingV2 a) { return a.fullFill; }
    public static boolean isFullFillEnabled(OrderTakingV2 a) { return a.fullFill; }
    public static void setFullFill(OrderTakingV2 a, boolean fullFill) { a.fullFill = fullFill; }

    /** Each of these applies a quantity to a line through updateOrderQuantities. */
    public static void applyCopiedQuantity(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void applyQuantityChange(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void applyQuantityToLine(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void applyOrderQty(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void applyQty(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void applyQtyToLine(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void applyLinePrice(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    public static void updateLineAmount(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }

    /** The pre-order quantity dialog: the unit cycles through the units of measure. */
    public static void nextUnit(OrderTakingV2 a) { a.advanceCycle(); }
    public static String getCurrentUnit(OrderTakingV2 a) { return a.currentCycleValue; }
    public static void setPreOrderQuantity(OrderTakingV2 a, int qty) { a.totalBQty = qty; }
    public static void applyPreOrderQuantity(OrderTakingV2 a) {
        a.selectedCycle = a.currentCycleValue;
        a.confirmPreOrderQtySet();
    }
    public static void applyPreOrderQuantity(OrderTakingV2 a, double qty, OrderLines.OrderLine line) { updateOrderQuantities(a, qty, line); }
    /** Loading steps of the three order types: new order lines, a saved order, the list. */
    public static void processDB(OrderTakingV2 a) { a.loadOrderData(); }
    public static void loadPreviousOrder(OrderTakingV2 a, int transactionKey, boolean fullFill, boolean freeGoods) { a.loadPreviousData(transactionKey, fullFill, freeGoods); }
    public static void refreshOrderView(OrderTakingV2 a) { a.refreshList(); }
    public static void setOriginalTransactionKey(OrderTakingV2 a, int key) { a.prevTnKey = key; }
    public static void setHoldingNumber(OrderTakingV2 a, String number) { a.value = number; }
    public static void clearOrderState(OrderTakingV2 a) { OrderTransaction.clearOrderState(); }
    /** After the pre-order quantities are set: the shown list, the summary of all order lines and the title. */
    public static void applyItems(OrderTakingV2 a, ArrayList<OrderLines.OrderLine> items) { a.itemList = items; }
    public static ArrayList<OrderLines.OrderLine> getOrderItems(OrderTakingV2 a) { return OrderTaking.orderLines; }
    public static void setOrderSummaryItems(OrderTakingV2 a, ArrayList<OrderLines.OrderLine> items) { a.setOrderSummaryData(items); }
    public static String getSelectionText(OrderTakingV2 a) { return a.selectedTitle; }
    public static void setSelectionText(OrderTakingV2 a, String text) { a.selectedTitle = text; }
    public static void runUpdate(OrderTakingV2 a) { a.setValueForPreOrderSetQty(); }

    public static void startSignatureCapture(OrderTakingV2 a) { a.startCapturePOD(); }
    public static void startPictureCapture(OrderTakingV2 a) { a.requestCameraPermission(); }
    public static void openCamera(OrderTakingV2 a) { a.requestCameraPermission(); }
    public static void exitScreen(OrderTakingV2 a, boolean isBeatReview) { a.exitToNavigation(isBeatReview); }
    public static void leaveToNavigation(OrderTakingV2 a, boolean isBeatReview) { a.exitToNavigation(isBeatReview); }
    public static boolean isOrderTaken(OrderTakingV2 a) { return a.saveOrder(); }
    public static void runVoidOrder(OrderTakingV2 a) { a.voidOrder(); }
    public static void finishOrderFlow(OrderTakingV2 a) { a.promptSignatureOrPicture(); }
    public static void continueOrderTracking(OrderTakingV2 a) { a.proceedOrderTracking(); }
    public static void proceedAfterStockCheck(OrderTakingV2 a) { a.proceedOrderTracking(); }
    public static String getScreenTitle(OrderTakingV2 a) { return String.valueOf(a.getTitle()); }
    /** Row text colours: the shown category's label, or the sub category's once one is chosen. */
    public static int getColorMode(OrderTakingV2 a) { return a.selectedSubId; }
    public static String getDefaultItemColor(OrderTakingV2 a) { return a.selectedLabel; }
    public static String getAltItemColor(OrderTakingV2 a) { return a.subLabel; }

    /** Rows show the alternate quantity when the location's gift flag is on, as the invoice screen does. */
    public static boolean isAltQtyMode() { return LocationConfig.getGiftFlag() == 1; }
    /** True once the mandatory stock check has been passed for this visit. */
    public static boolean isStockCheckSkipped() { return CustomerInventory.mandatoryStockChecked; }
    /** Set while an existing order is being edited. */
    public static boolean deleteMode = false;
    public static void setDeleteMode(boolean mode) { deleteMode = mode; }
    /** The edited order's document number is the key its print log is voided under. */
    public static void setDocumentNumber(OrderTakingV2 a, String documentNo) { a.curFilter = documentNo; }
    public static void openQuotationScreen(OrderTakingV2 a) { a.openingQuotationScreen(); }

    /** The list starts with the keypad closed and the footer bar shown. */
    public void initLayout() {
        keypadLayout.setVisibility(View.GONE);
        footerToolbar.setVisibility(View.VISIBLE);
    }

    /** The list takes the focus on first display, so the search box keeps its keyboard closed. */
    public void showInitialMessage() {
        groupList.requestFocus();
        hideKeyboard();
    }

    /** The app has no screen of its own for quotations, so a quotation goes on as an order. */
    public final void openingQuotationScreen() {
        proceedOrderTracking();
    }

    /** Stock capture opens the stock-take screen. */
    public final void openStockActivity() {
        startActivity(new Intent(this, StockTakeV2.class));
    }

    public void clearEntryFocus() {
        hideKeyboard();
    }

}
