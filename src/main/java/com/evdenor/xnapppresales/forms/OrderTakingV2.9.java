package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.VoidTransaction;
import app.zaldalix.OrderConfirmChecker;
import app.core.model.OrderLines;
import app.core.model.PreOrderManager;
import app.report.PrintLogRepository;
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

import java.io.File;
import java.util.ArrayList;

/**
 * Order-taking screen. It cancels an earlier order, loads cap quotas and order comments for a
 * customer, and routes the results of the screens it opens by request code.
 */
public class OrderTakingV2 extends TransactionBaseV2
{
    public OrderTransaction database;
    public PreOrderManager currentOrder;
    public int customerId;
    public int prevTnKey = -1;
    public String curFilter = "";
    public VoidTransaction itemAdapter = null;
    /**
     * Static, so this flag and the cap quota list are shared by every instance and outlive the
     * activity.
     */
    public static boolean preOrder;
    public static ArrayList<OrderLines.CapQuota> capQuotaList;
    public static boolean filterRefresh = false;
    public String fileName = "";
    public boolean getFullFill = false;
    public int orderStatus = 0;

    public BI300Service bi300Service = null;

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
                    OrderTransaction.setOrderComment(text);
                }
                else
                    OrderTransaction.setOrderComment(text);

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
    public void onFilterChanged()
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
                                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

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
                            selectedSubCategoryId = 0;
                            break;
                        }

                        if (category.getSubCategories() != null)
                        {
                            for (int subIndex = 0; subIndex < category.getSubCategories().size(); subIndex++)
                            {
                                DbCategoryBase subCategory = (DbCategoryBase) category.getSubCategories().get(subIndex);
                                if (subCategory.getType() == normId)
                                {
                                    selectedCategoryId = category.getType();
                                    selectedKind = category.getCategoryNumber();
                                    selectedTitle = category.getCategoryDescription();
                                    selectedLabel = category.getParentName();
                                    selectedSubCategoryId = subCategory.getType();
                                    selectedSubTitle = subCategory.getCategoryDescription();
                                    selectedSubLabel = subCategory.getParentName();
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
                        filterResponses.add(new FilterResponse(2, allCategoryCode, getString(R.string.Msg_All)));
                    if (!filterResponses.contains(new FilterResponse(3, "-1")))
                    {
                        if (selectedSubCategoryId == 0)
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedCategoryId), selectedTitle));
                        else
                            filterResponses.add(new FilterResponse(3, Integer.toString(selectedSubCategoryId), selectedSubTitle));
                    }
                    if (!filterResponses.contains(new FilterResponse(4, "-1")))
                        filterResponses.add(new FilterResponse(4, "Selected", getString(R.string.Msg_MultiSelected)));

                    CommonMethodsV2.buildFilterButtons(OrderTakingV2.this, filterContainer, filterResponses);
                    useAllItems = true;

                    // Items load by sub category ID when one was matched, otherwise by category
                    // ID.
                    if (selectedSubCategoryId == 0)
                        loadCategoryItems(selectedCategoryId, selectedKind);
                    else
                        loadCategoryItems(selectedSubCategoryId, selectedKind);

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
                if (filterRefresh)
                {
                    nextItemMenu = footerToolbar.getMenu().findItem(R.id.item_next);
                    nextItemMenu.setEnabled(true);
                    //Broad Cotegory items
                    int categoryIndex;
                    if (!preOrder)
                    {
                        // Picks the last category, or the second to last when this is not a
                        // pre-order and the location sequence is 1. With 6 categories that is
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
                    onFilterChanged();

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
                    OrderLines.OrderLine d = OrderTaking.orderLines.get(i);
                    if (d.getQuantity() > 0)
                    {
                        //Apply the new price to the item
                        applyLinePrice(this, d.getQuantity(), d);

                        //Re-set the values to the item
                        OrderTaking.orderLines.set(i, d);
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

}
