package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import app.adapter.DebouncedDialogClickListener;
import app.background.HttpConnections;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.OrderDeliveryRepository;
import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.KeyPadLocation;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.PastSalesOrder;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public InvoiceItemAdapter adapter;
    public InvoiceWriter demandSaver;
    public int heldOrderId = -1;
    public Button priceButton;
    public Button unitButton = null;

    public boolean needsRefresh = false;
    public String currentFilter = "";

    public final void loadViewInThread() {
        try {
            final int orderType = getIntent().getIntExtra("OrderType", 0);
            FileLogger.writeTaggedLog("InvoiceSalev2 - LoadViewInThread with order type:" + orderType, this.getClass().getSimpleName(), 4, "NAV");
            // Show wait progress
            progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.Msg_Loading), true, false);

            // Data preparation runs off the UI thread, and every view change is posted back
            // through a handler. Each branch dismisses the loading dialog only after its list is
            // filled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An OrderType other than 0, 1 or 2 runs no branch, and nothing here
                        // dismisses the non-cancelable dialog.
                        if (orderType == 0) {
                            // New order
                            OrderTransaction.setPresoldOrderDate("");
                            OrderTransaction.setPresoldOrderPrefix("");
                            prepareOrderData(InvoiceSalesV2.this);
                            getUiHandler(InvoiceSalesV2.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                    onFilterChanged();
                                    loadStockData();
                                    onListRefreshed();
                                    // Dismiss the wait dialog
                                    if (getProgressDialog(InvoiceSalesV2.this) != null) {
                                        if (getProgressDialogB(InvoiceSalesV2.this).isShowing())
                                            getProgressDialogC(InvoiceSalesV2.this).dismiss();
                                    }
                                }
                            });
                        } else if (orderType == 1) {
                            //This is for SO delivery
                            prepareHeldOrder(InvoiceSalesV2.this);
                            getUiHandlerB(InvoiceSalesV2.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                    // This takes the last loaded category.
                                    int index = TransactionBase.categories.size() - 1;
                                    DbCategoryBase category = getCategoryAt(InvoiceSalesV2.this, index);
                                    setCategoryId(InvoiceSalesV2.this, category.getType());
                                    setCategoryName(InvoiceSalesV2.this, category.getCategoryDescription());
                                    setCategoryCode(InvoiceSalesV2.this, category.getCategoryNumber());
                                    setCategoryLabel(InvoiceSalesV2.this, category.getParentName());
                                    onFilterChanged();
                                    loadStockData();
                                    onListRefreshed();
                                    // Dismiss the wait dialog
                                    if (getProgressDialogD(InvoiceSalesV2.this) != null) {
                                        if (getBusyDialog(InvoiceSalesV2.this).isShowing())
                                            getLoadingDialog(InvoiceSalesV2.this).dismiss();
                                    }
                                    // The shortage alert is raised only after the loading dialog
                                    // is gone, and only for a non-empty message.
                                    if (getStockShortageMessage(InvoiceSalesV2.this).length() > 0) {
                                        new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Stock_Shortage)).setMessage(getStockShortageMessage(InvoiceSalesV2.this)).setNeutralButton(getString(R.string.Msg_Ok), null).show();
                                    }
                                }
                            });
                        } else if (orderType == 2) {
                            setExpectedLines(InvoiceSalesV2.this, 0);
                            setSelectedIndex(InvoiceSalesV2.this, 0);
                            // The payment type defaults to 1 when the extra is absent.
                            setPaymentType(InvoiceSalesV2.this, getIntent().getIntExtra("PreOrderPaymentType", 1));
                            resetPreSoldState(InvoiceSalesV2.this);

                            getUiHandlerC(InvoiceSalesV2.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                    // This takes the second-to-last category, so at least two
                                    // categories must be loaded.
                                    int categoryIndex = TransactionBase.categories.size() - 2;
                                    setCategoryIdAlt(InvoiceSalesV2.this, TransactionBase.categories.get(categoryIndex).getType());
                                    setCategoryNameAlt(InvoiceSalesV2.this, TransactionBase.categories.get(categoryIndex).getCategoryDescription());
                                    setCategoryLabelAlt(InvoiceSalesV2.this, TransactionBase.categories.get(categoryIndex).getParentName());
                                    setCategoryCodeAlt(InvoiceSalesV2.this, TransactionBase.categories.get(categoryIndex).getCategoryNumber());
                                    // Four filter buttons are appended in the order of types 0, 1,
                                    // 3, then 2 with the default category, after whatever
                                    // filterList already holds.
                                    filterList.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                                    filterList.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                                    filterList.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                                    filterList.add(new FilterResponse(2, Integer.toString(getDefaultCategoryId(InvoiceSalesV2.this)), getDefaultCategoryName(InvoiceSalesV2.this)));
                                    CommonMethodsV2.buildFilterButtons(InvoiceSalesV2.this, filterContainer, filterList);
                                    // The first category numbered "ALL" sets the filter. If there
                                    // is none, selectedCategoryFilter keeps its previous value.
                                    for (DbCategoryBase category : TransactionBase.categories) {
                                        if (category.getCategoryNumber().equals("ALL")) {
                                            selectedCategoryFilter = Integer.toString(category.getType());
                                            break;
                                        }
                                    }
                                    onFilterChanged();
                                    loadStockData();
                                    onListRefreshed();
                                    // Dismiss the wait dialog
                                    if (getProgressDialogE(InvoiceSalesV2.this) != null) {
                                        if (getProgressDialogF(InvoiceSalesV2.this).isShowing())
                                            getProgressDialogG(InvoiceSalesV2.this).dismiss();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Only exceptions thrown on the worker thread land here. The posted
                        // Runnables run later on the UI thread, outside this try.
                        FileLogger.logException("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            }).start();
        } catch (Exception e) {
            FileLogger.logException("loadViewInThread", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public void handleDone() {
        try {
            // Collapse the search view
            if (headerToolbar.hasExpandedActionView()) {
                headerToolbar.collapseActionView();
                this.searchText = "";
            }

            // Fetch the location quota online before going on
            if (LocationConfig.getMaxRetries() == 1) {
                progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.LblText_Location_QuotaLoading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String isInternetAvailable = HttpConnections.checkConnection(AppConfig.webServiceUrl, InvoiceSalesV2.this);
                        Message msg = Message.obtain();
                        int msg_id;
                        // Connectivity is judged by comparing the returned text with the
                        // LblText_InternetPassed resource string.
                        if (isInternetAvailable.equals(getString(R.string.LblText_InternetPassed))) {
                            SyncManager synmgr = new SyncManager(InvoiceSalesV2.this, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
                            setLocationPromotionQuota(InvoiceSalesV2.this, synmgr.getLocationPromotionQuota());
                            // msg.what carries the outcome: 1 when promotions came back and the
                            // customer value is not the text "Null" in any case, and -1 otherwise.
                            // 31 marks a failed connectivity check. This path never calls
                            // proceedDone itself, and the message handler decides what follows.
                            msg_id = (!getLocationPromotionList(InvoiceSalesV2.this).isEmpty() && !getCustomerPromotionValue(InvoiceSalesV2.this).equalsIgnoreCase("Null")) ? 1 : -1;
                        } else {
                            msg_id = 31;
                        }

                        msg.what = msg_id;
                        getMessageHandler(InvoiceSalesV2.this).sendMessage(msg);
                        getHandler(InvoiceSalesV2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismiss the wait dialog
                                if (getProgressDialogH(InvoiceSalesV2.this) != null) {
                                    if (getProgressDialogI(InvoiceSalesV2.this).isShowing())
                                        getProgressDialogJ(InvoiceSalesV2.this).dismiss();
                                }
                                // Stock is refreshed on the UI thread after the quota fetch,
                                // whatever its outcome.
                                refreshStockData(InvoiceSalesV2.this);
                            }
                        });
                    }
                }).start();
            } else {
                proceedDone();
            }
        } catch (Exception e) {
            FileLogger.logException("btnDone", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public final void proceedDone() {
        headerPanel.setVisibility(View.GONE);
        selectedItemIndex = 0;

        // Check whether any line was ordered
        boolean isOrderTaken = checkOrderTaken();

        FileLogger.writeTaggedLog("btnDone Prev Transaction Key:" + heldOrderId + "  isOrderTaken:" + isOrderTaken, InvoiceSalesV2.class.getSimpleName(), 3, "NAV");

        // A held order (heldOrderId other than -1) cannot leave through Done with no lines. The
        // default of -1 means no held order.
        if (heldOrderId != -1 && !isOrderTaken) {
            FileLogger.writeTaggedLog("Invoice Cancel Not Allowed", InvoiceSalesV2.class.getSimpleName(), 3, "TRACE");
            // Coming from SO with no line added so we should show the error message
            new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Invoice)).setMessage(getString(R.string.Msg_InvoiceCancelNotAllow)).setNeutralButton(getString(R.string.Msg_Ok), null).show();
            return;
        }
        if (isOrderTaken) {
            // Tax-included new orders go through applyPromotion instead. The next button stays
            // enabled and the summary is not opened here.
            if (LocationConfig.getTaxIncluded() == 1 && heldOrderId == -1) {
                applyPromotion();
            } else {
                Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_footer);
                Menu menu = toolbar.getMenu();
                MenuItem item = menu.findItem(R.id.item_next);
                // Next is disabled before the check or the summary starts, so a second tap cannot
                // start it again. Nothing in this method re-enables it.
                item.setEnabled(false);
                if (RouteSettings.getInvoiceMode() == 1) {
                    checkMinLinesRules();
                } else {
                    startInvoiceSummary();
                }
            }
        } else {
            new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Invoice)).setMessage(getString(R.string.Msg_InvoiceNotTaken)).setNeutralButton(getString(R.string.Msg_Ok), null).show();
        }
    }

    public final void showPastSales() {
        try {
            FileLogger.writeLevelLog("showPastSales", this.getClass().getSimpleName(), 4);
            Intent i = new Intent(InvoiceSalesV2.this, PastSalesOrder.class);
            // The cast makes this a byte extra, so the receiver must read it with getByteExtra.
            // Request code 2 keeps this result apart from the summary's request code 1.
            i.putExtra("TransactionType", (byte) 2);
            startActivityForResult(i, 2);
        } catch (Exception e) {
            FileLogger.logException("showPastSales", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public final void showReturnsDamages() {
        // This is set before leaving so it already reads true when this screen comes back. The
        // activity is started without a request code.
        needsRefresh = true;
        Intent intent = new Intent(InvoiceSalesV2.this, ReturnsDamages.class);
        intent.putExtra("isInvoice", true);
        startActivity(intent);
    }

    public final void finishOperation() {
        try {
            // Each static list is null-checked and any exception is only printed, so the state
            // reset and finish always run.
            if(ReturnsDamages.returnsItems != null)
                ReturnsDamages.returnsItems.clear();
            if(InvoiceSales.mainOrderList != null)
                InvoiceSales.mainOrderList.clear();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        FileLogger.writeTaggedLog("startOperationMenu InvoiceSalesV2 - Finish OK",InvoiceSalesV2.class.getSimpleName(),4,"NAV");
        resetOperationState();
        finish();
    }

    public final void startInvoiceSummary() {
        try {
            FileLogger.writeTaggedLog("startInvoiceSummary", this.getClass().getSimpleName(), 4, "NAV");

            // Header properties are set before the summary opens so it sees the current header.
            demandSaver.setHeaderProperties();

            if (RouteSettings.getSummaryMode() == 0)
                startActivityForResult(new Intent(InvoiceSalesV2.this, InvoiceSummary.class), 1);
            else
                startActivityForResult(new Intent(InvoiceSalesV2.this, InvoiceSummaryV2.class), 1);
        } catch (Exception e) {
            FileLogger.logException("startOrderSummary", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Reject Delivery confirmation
     */
    public final void confirmRejectDelivery() {
        new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_DelPrevVisit)).setMessage(getString(R.string.Msg_RejectDeliveryMSG)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog(" Do you want to reject this delivery - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                OrderDeliveryRepository mDeliveryRepository = new OrderDeliveryRepository(InvoiceSalesV2.this);
                // Status 3 is written to both the delivery and the route control before the result
                // is set and the screen closes.
                mDeliveryRepository.updateOrderDeliveryStatus(3);
                mDeliveryRepository.updateRtCstOrderControl(3);

                Toast.makeText(InvoiceSalesV2.this, getString(R.string.Msg_Cancel_Delivery_Success), Toast.LENGTH_SHORT).show();
                FileLogger.writeTaggedLog("InvoiceSales - Finish: OK - Delivery Cancelled", getClass().getSimpleName(), 4, "NAV");

                setResult(RESULT_OK);
                closeAfterReject(InvoiceSalesV2.this);
            }
        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog(" Do you want to reject this delivery - No clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    @Override
    public void prepareSubMenu(Menu mSubMenu) {
        try {
            // The menu is cleared first because this runs each time it is prepared. Item ids 1 to
            // 5 must match the findItem calls below.
            mSubMenu.clear();
            mSubMenu.add(1, 1, 0, R.string.TitleText_Filter);
            mSubMenu.add(1, 2, 1, R.string.TitleText_Copy_SO);
            mSubMenu.add(1, 3, 2, R.string.TitleText_Past_Sales);
            mSubMenu.add(1, 4, 3, R.string.scan_barcode);
            mSubMenu.add(1, 5, 4, R.string.MenuBtnText_Config);

            mSubMenu.findItem(1).setIcon(R.drawable.action_filter);
            mSubMenu.findItem(2).setIcon(R.drawable.action_copy);
            mSubMenu.findItem(3).setIcon(R.drawable.action_sales_history);
            mSubMenu.findItem(4).setIcon(R.drawable.action_barcode);
            mSubMenu.findItem(5).setIcon(R.drawable.action_config);

            // The void delivery item (id 7) appears only for route type 6.
            if (RouteControlDao.getRouteType() == 6) {
                mSubMenu.add(1, 7, 5, R.string.LblText_VOID_Delivery);
                mSubMenu.findItem(7).setIcon(R.drawable.action_order_void);
            }
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public void validatePriceChange(OrderLines.OrderLine line, int tGroupPosition, boolean isMinUnit) {
        double priceToleranceValue = AppUtils.roundDecimal(line.getPriceTolerance(), AppStartup.getDecimalPlaces());
        // Only price-change type 1 is validated here. Other types leave the line untouched.
        if (line.getPriceChangeType() == 1) {
            String baseCode = "";
            String tempUnitCode = line.getUnitCode();
            double basePrice = 0.0;
            OrderLines.UnitOption mCurrentUom = null;
            ArrayList<OrderLines.UnitOption> unitOptions = line.getUnitOptions();
            for (OrderLines.UnitOption unitOption : unitOptions) {
                if (unitOption.getOptionType().equals("1"))
                    baseCode = unitOption.getUnitName();
                if (tempUnitCode.equalsIgnoreCase(unitOption.getUnitName()) || tempUnitCode.equalsIgnoreCase(unitOption.getUnitAlias())) {
                    mCurrentUom = unitOption;
                    // The last option whose name or alias matches the line's unit code wins, and
                    // with no match basePrice stays 0. For example, a base quantity of 4.5 on a
                    // unit with numerator 6 and denominator 2 gives 4.5 × 3 = 13.5.
                    basePrice = line.getBaseQuantity() * (mCurrentUom.getNumerator() / mCurrentUom.getDenominator());
                }
            }
            // A negative base quantity skips the tolerance rules and restores the original price.
            if (line.getBaseQuantity() < 0) {
                resetOriginalPrice(unitButton.getText().toString(), line);
                updateOrderQuantities(this, line.getLineAmount(), line);
            } else {
                // Only values 1, 3 and 4 update the line. Any other value passes through the
                // switch with no change.
                switch (CustomerData.getParameter118Value()) {
                    case 1:
                    case 4:
                        //free increase/decrease
                        if (priceToleranceValue > 0) {
                            // This rejects a price outside the original plus or minus the
                            // tolerance, with both sides rounded to the configured decimal places.
                            // For example, an original of 10.00 and a tolerance of 0.50 accept
                            // 9.50 to 10.50, so 10.60 or 9.40 is refused.
                            if (((AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) + priceToleranceValue) < AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) || ((AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) - priceToleranceValue) > AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces()))) {
                                Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                                resetOriginalPrice(unitButton.getText().toString(), line);
                                updateOrderQuantities(this, line.getLineAmount(), line);
                                if (!isMinUnit)
                                    adapter.notifyDataSetChanged();
                                else {//Call this to retain the selected UOM cursor
                                    groupList.setSelectedGroup(tGroupPosition);
                                    View selectedView = groupList.getSelectedView();
                                    groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                                }
                                // This break leaves the switch, so a rejected price never reaches
                                // the setters below.
                                break;
                            }
                        }
                        // An accepted price is stored against the base unit (option type "1"). If
                        // no option has that type, the unit code becomes empty.
                        line.setUnitCode(baseCode);
                        line.setPriceAmount(basePrice);
                        line.setChanged(true);
                        updateOrderQuantities(this, line.getLineAmount(), line);
                        break;
                    case 3:
                        //increase only
                        if (priceToleranceValue > 0) {
                            if ((AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) + priceToleranceValue) < AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) {
                                Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                                resetOriginalPrice(unitButton.getText().toString(), line);
                                updateOrderQuantities(this, line.getLineAmount(), line);
                                if (!isMinUnit)
                                    adapter.notifyDataSetChanged();
                                else {//Call this to retain the selected UOM cursor
                                    groupList.setSelectedGroup(tGroupPosition);
                                    View selectedView = groupList.getSelectedView();
                                    groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                                }
                                break;
                            } else if (AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) > AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) {
                                Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                                resetOriginalPrice(unitButton.getText().toString(), line);
                                updateOrderQuantities(this, line.getLineAmount(), line);
                                if (!isMinUnit)
                                    adapter.notifyDataSetChanged();
                                else {//Call this to retain the selected UOM cursor
                                    groupList.setSelectedGroup(tGroupPosition);
                                    View selectedView = groupList.getSelectedView();
                                    groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                                }
                                break;
                            }
                        } else if (AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) > AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) {
                            Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                            resetOriginalPrice(unitButton.getText().toString(), line);
                            updateOrderQuantities(this, line.getLineAmount(), line);
                            if (!isMinUnit)
                                adapter.notifyDataSetChanged();
                            else {//Call this to retain the selected UOM cursor
                                groupList.setSelectedGroup(tGroupPosition);
                                View selectedView = groupList.getSelectedView();
                                groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                priceButton.setText(getResources().getString(R.string.AdvList_Price));
                            }
                            break;
                        }
                        line.setUnitCode(baseCode);
                        line.setPriceAmount(basePrice);
                        line.setChanged(true);
                        updateOrderQuantities(this, line.getLineAmount(), line);
                        break;
                }
            }
        }
    }

    // Whether the difference, converted to the item's UOM, has any positive part
    public final boolean hasStockBetween(double qtyVal, double minstk, String itemCode) {
        // For example, minstk 30 and qtyVal 6 convert a difference of 24. A qtyVal above minstk
        // passes a negative amount.
        double BigNumberValue = minstk - qtyVal;
        String stockForSkuUomResponse = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, itemCode, BigNumberValue, true);
        // Each "/"-separated part must be a plain integer, or parseInt throws out of this method.
        // "0/3" returns true and "0/0" returns false.
        String[] array = stockForSkuUomResponse.split("/");
        for (String anArray : array) {
            if (Integer.parseInt(anArray) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent e) {
        try {
            // A position out of range throws here and lands in the catch, so the touch is not
            // consumed.
            final OrderLines.OrderLine line = itemList.get(expandedPosition);
            if (panelLeft != null && panelRight != null) {
                int action = e.getAction();
                // ACTION_UP is always consumed here, and every other action goes to the gesture
                // detector.
                if (action == MotionEvent.ACTION_UP) {
                    if (scrolled) {
                        hideKeyboard();
                        groupList.setSelectionFromTop(expandedPosition, -1);
                        // The swipe result is captured before resetVerticalSwipe, which takes it
                        // as an argument.
                        isPriceEdited = swipeConsumed;

                        if (interceptTouch)
                            CommonMethodsV2.resetVerticalSwipe(panelLeft, panelRight, isPriceEdited, panelTop, hasPendingCount, headerPanel, panelBottom, panelMiddle, false, false, line.getShelfFlag());

                        if (isPriceEdited) {
                            isReloading = true;
                            // Change the keypad location
                            keypadLocation = KeyPadLocation.Shelf;

                            Button btnStkKeyPadUnit = (Button) findViewById(R.id.btnStkKeyPadUnit);

                            // An empty selectedLabel falls back to the upper-cased default unit.
                            applyUomSelection(line, !selectedLabel.equals("") ? selectedLabel : AppConfig.defaultUom.toUpperCase(), btnStkKeyPadUnit);

                            // An empty keypad value is normalised to "0".
                            if (value.equals(""))
                                value = "0";

                            // Reset the keypad and qty
                            displayValue("0");
                            // Split codes and unit options are paired by position, so unitOptions
                            // needs at least as many entries as there are codes. The last name
                            // match wins.
                            if (line.getUnitSplitCodes().contains("/")) {
                                String[] atomCode = line.getUnitSplitCodes().split("/");
                                ArrayList<OrderLines.UnitOption> tempUnitOption = line.getUnitOptions();
                                for (int index = 0; index < atomCode.length; index++) {
                                    if (tempUnitOption.get(index).getUnitName().equals(btnStkKeyPadUnit.getText().toString())) {
                                        selectedUnitCode = atomCode[index];
                                    }
                                }
                            }
                            setCurrentSelection(-1);
                        } else {
                            applyUomSelection(line, AppConfig.defaultUom.toUpperCase(), unitButton);
                            panelMiddle.setVisibility(View.GONE);
                            headerPanel.setVisibility(View.VISIBLE);
                            panelBottom.setVisibility(View.VISIBLE);
                            isReloading = false;
                            resetPanels();
                            displayValue("0");
                        }
                        // The panels and scrolled are cleared so the next gesture starts with no
                        // swipe in progress.
                        panelRight = null;
                        panelLeft = null;
                        scrolled = false;
                    }
                    isFiltering = false;
                    // The shelf error appears on every ACTION_UP for a shelf-flagged line, whether
                    // or not it scrolled.
                    if (line.getShelfFlag() == 1) {
                        showStockEditError();
                    }
                    return true;
                } else {
                    return gestureDetector.onTouchEvent(e);
                }
            } else if (panelRight != null && panelLeft != null && scrolled) {
                isPriceEdited = swipeConsumed;

                if (interceptTouch)
                    CommonMethodsV2.resetVerticalSwipe(panelLeft, panelRight, isPriceEdited, panelTop, hasPendingCount, headerPanel, panelBottom, panelMiddle, false, false, line.getShelfFlag());

                panelRight = null;
                panelLeft = null;
                scrolled = false;
            }
            return false;
        } catch (Exception e2) {
            FileLogger.logException("onDispatchTouchEvent", e2, InvoiceSalesV2.class.getSimpleName());
            return false;
        }
    }

}
