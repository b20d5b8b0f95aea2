package com.evdenor.xnapppresales.forms;
import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.core.model.OrderLines;
import app.core.model.PreOrderManager;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {
    public static int defaultMode;

    public int orderStatus = 0;
    public DialogInterface activeDialog;

    public static boolean preOrder;

    public Button unitButton = null;

    public PreOrderManager currentOrder;

    public BluetoothAdapter bluetoothAdapter = null;
    public BI300Service bi300Service = null;

    public static ArrayList<OrderLines.CapQuota> capQuotaList;

    @Override
    public void onListRefreshed() {
        String formattedValue;
        String formattedTotalQty;

        try {
            double totalValueSum = 0;
            double totalQtySum = 0;
            int totalLinesCount = 0;

            // Only lines with a positive order quantity count toward the footer totals.
            for (OrderLines.OrderLine obj : OrderTaking.orderLines) {
                OrderLines.OrderLine item = obj;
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

                                onFilterChanged();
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
                        OrderTakingV2.this.onFilterChanged();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("Minimum lines to sold - No clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                        // On No, Next is disabled and the order lines are reset instead of
                        // continuing.
                        OrderTakingV2.this.footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(false);
                        OrderTakingV2.resetOrderLines(OrderTakingV2.this);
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
                                    OrderLines.OrderLine tempOrder = (OrderLines.OrderLine) items.get(i);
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
                                                    if (item.getNormId() == Integer.valueOf(tempOrder.getNormId())) {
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
                                                if (item.getItemCode() != null && item.getItemCode().equals(tempOrder.getItemCode()) && item.getNormId() == Integer.valueOf(tempOrder.getNormId())) {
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
                                                resetQuantity("0");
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
                                refreshCopiedOrder(OrderTakingV2.this, items);



                                // The category filter is reset and the list refiltered only when
                                // at least one item was actually copied.
                                if (index > 0) {
                                    int categoryIndex;
                                    // When not in standard mode and the location sequence is 1,
                                    // the second-to-last category is chosen instead of the last.
                                    if (!isStandardMode() && LocationConfig.getLocationSeq() == 1) {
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

                                    onFilterChanged();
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
                bi300Service = new BI300Service(OrderTakingV2.this, bi300Handler);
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
}
