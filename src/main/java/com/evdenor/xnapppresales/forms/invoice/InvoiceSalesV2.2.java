package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.PromotionCalculator;
import app.data.PromotionQuery;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines.OrderLine;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public static int invoiceFlag;
    public int dataMode = 0;
    public InvoiceWriter demandSaver;

    public Button clearCopyButton;
    public Button priceButton;

    public Button dotButton;
    public Button unitButton = null;

    public String currentFilter = "";

    /**
     * Asks for confirmation and, on Yes, copies each qualifying line's suggested quantity into its
     * order quantity. It then refreshes the list, the category taken from the last entry in
     * categories, and the filter buttons. If no line has a quantity of at least 1, only an OK
     * notice is shown. Exceptions are logged and not rethrown.
     */
    public final void copySuggestedInvoices() {
        try {
            FileLogger.writeLevelLog("copyAllSo", this.getClass().getSimpleName(), Log.INFO);
            final ArrayList<OrderLine> orderList = itemList;
            boolean isOrderAvlbl = false;

            // Check if orders are available
            for (int count = 0; count < orderList.size(); count++) {
                OrderLine objArrival = orderList.get(count);
                // The cast truncates toward zero, so a quantity of 0.5 counts as no order here. At
                // least one line needs a quantity of 1 or more before the copy is offered.
                if ((int) objArrival.getQuantity() > 0) {
                    isOrderAvlbl = true;
                    break;
                }
            }
            AlertDialog.Builder builder;

            if (isOrderAvlbl) {
                builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_CopySI))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                FileLogger.writeTaggedLog("Copy Suggested Invoice - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                // Disable the Yes button
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                                boolean isValid;
                                for (int count = 0; count < itemList.size(); count++) {
                                    OrderLine objInvoice = itemList.get(count);
                                    // When route parameter N0 is 1, only lines with status 0, 1 or
                                    // 3 are copied and all others are left as they are. With any
                                    // other value, every line qualifies.
                                    if (RouteSettings.getRouteParamN0() == 1 && (objInvoice.getStatus() != 1 && objInvoice.getStatus() != 0 && objInvoice.getStatus() != 3)) {
                                        isValid = false;
                                    } else {
                                        isValid = true;
                                    }

                                    if (isValid) {
                                        int quantity = (int) objInvoice.getQuantity();

                                        if (quantity > 0) {
                                            resetDisplayQty(objInvoice);

                                            // For a unit of measure containing "/", the conversion
                                            // sets the split quantity, and that split quantity
                                            // replaces the suggested one. Otherwise the integer
                                            // quantity is written as text to both the amount and
                                            // total fields.
                                            if (objInvoice.getUom().contains("/")) {
                                                applyUomConversion(objInvoice, quantity, InvoiceSalesV2.this);
                                                quantity = (int) objInvoice.getSplitQty();
                                                setQuantityText("0");
                                            } else {
                                                String stockQty = String.valueOf(quantity);
                                                objInvoice.setAmountDisplay(stockQty);
                                                objInvoice.setAmountValue(stockQty);
                                                objInvoice.setTotalDisplay(stockQty);
                                                objInvoice.setTotalValue(stockQty);
                                            }

                                            // With the gift flag on, the demand keeps the full
                                            // suggested quantity, but the applied quantity is
                                            // capped at the line's maximum. For example, suggested
                                            // 12 with a maximum of 8 gives demand 12 and order 8.
                                            if (LocationConfig.getGiftFlag() == 1) {
                                                objInvoice.setDemandQty((double) quantity);
                                                if ((double) quantity > objInvoice.getMaxQty())
                                                    quantity = (int) objInvoice.getMaxQty();
                                            }

                                            updateOrderQuantities(InvoiceSalesV2.this, quantity, objInvoice);
                                            orderList.set(count, objInvoice);
                                        }
                                    }
                                }
                                itemList = orderList;
                                onFilteredListReady(itemList);
                                setDisplayOrders(InvoiceSalesV2.this, orderList);
                                int index = categories.size() - 1;
                                DbCategoryBase category = getCategoryAtIndex(InvoiceSalesV2.this, index);
                                setCategoryType(InvoiceSalesV2.this, category.getType());
                                setCategoryCode(InvoiceSalesV2.this, category.getCategoryNumber());
                                setCategoryLabel(InvoiceSalesV2.this, category.getCategoryDescription());
                                setCategoryParent(InvoiceSalesV2.this, category.getParentName());

                                // Removing during a for-each over the list is only allowed here
                                // because of the break that follows. Without it, the next
                                // iteration of an ArrayList iterator throws
                                // ConcurrentModificationException. Only the first entry with code
                                // 2 is dropped.
                                for (FilterResponse filterResponse : filterResponses) {
                                    if (filterResponse.getCode() == 2) {
                                        filterResponses.remove(filterResponse);
                                        break;
                                    }
                                }

                                // Re-adds the code-2 filter entry with the order count as it
                                // stands after the copy. Together with the removal above, this
                                // keeps one up-to-date count entry instead of a stale one beside a
                                // new one.
                                filterResponses.add(new FilterResponse(2, Integer.toString(InvoiceSalesV2.this.getOrderCount(InvoiceSalesV2.this)), getFilterLabel(InvoiceSalesV2.this)));
                                CommonMethodsV2.buildFilterButtons(InvoiceSalesV2.this, filterContainer, filterResponses);
                                onFilterChanged();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), null);
            } else {
                builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_SINotFound))
                        .setNeutralButton(getString(R.string.Msg_Ok), null);
            }
            builder.show();
        } catch (Exception e) {
            FileLogger.logException("copyAllSo", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public final void finishInvoiceSales() {
        try {
            FileLogger.writeTaggedLog("InvoiceSales Finish", this.getClass().getSimpleName(), Log.INFO, "NAV");
            // The sub-norms filter is reset before finish() so that no filter state from this
            // screen is left behind.
            resetSubNormsFilter();
            finish();
        } catch (Exception e) {
            FileLogger.logException("finishActivity", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public final void initialize() {
        try {
            invoiceFlag = 0;
            filterResponses = new ArrayList<>();
            subCategories = new ArrayList<>();
            resetSubNormsFilter();
            filterRequestCode = 5;
            scanRequestCode = 7;
            selectedTitle = getString(R.string.Msg_All);
            setEnabledFlag(false);

            // mainOrderList is static on InvoiceSales and may not exist yet. It is emptied here so
            // data from an earlier screen is not reused.
            if (InvoiceSales.mainOrderList != null) {
                InvoiceSales.mainOrderList.clear();
            }

            TransactionBase.achievementStore = new NormRepository(InvoiceSalesV2.this);

            ((XnappPreSalesMain) getApplicationContext()).selectedRow = -1;
            dataMode = AppConfig.isMultiDistributor;
            demandSaver = new InvoiceWriter(InvoiceSalesV2.this);
            promotionDao = new PromotionQuery(InvoiceSalesV2.this);

            panelBottom = (LinearLayout) findViewById(R.id.linInvoiceKeyPadMain);
            panelMiddle = (LinearLayout) findViewById(R.id.linStockKeypadMain);
            groupList = (ExpandableListView) findViewById(R.id.expandableList);

            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);

            clearCopyButton = (Button) findViewById(R.id.btnKeyPadCopy);
            priceButton = qtyPriceButton;
            dotButton = (Button) findViewById(R.id.btnKeyPadDot);
            unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
            dozenButton = (Button) findViewById(R.id.btnKeyPadDozen);

            // With order type 1 or parameter 118 set to 1, 3 or 4, the small copy and OK buttons
            // replace the large ones. clearCopyButton is repointed to the small button, so later
            // uses of it act on the visible one.
            if (LocationConfig.getOrderType() == 1 || CustomerData.getParameter118Value() == 1 || CustomerData.getParameter118Value() == 3 || CustomerData.getParameter118Value() == 4) {
                clearCopyButton = (Button) findViewById(R.id.btnKeyPadCopySmall);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                dotButton.setVisibility(View.VISIBLE);
                priceButton.setVisibility(View.VISIBLE);
                clearCopyButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadCopy).setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
            }

            // In unit or dozen mode, the small unit button replaces the large one and the dozen
            // button shows. Its label reads Unit when flag 532 is 0 and Dozen otherwise. Outside
            // these modes, dozen entry is disabled and the large unit button is kept.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.unitMode) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.dozenMode)) {
                findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                unitButton = (Button) findViewById(R.id.btnKeyPadUnitSmall);
                unitButton.setVisibility(View.VISIBLE);
                dozenButton.setVisibility(View.VISIBLE);

                if (LocationConfig.getFlag532() == 0) {
                    dozenButton.setText(getResources().getString(R.string.LblText_Unit));
                } else {
                    dozenButton.setText(getResources().getString(R.string.LblText_Dozen));
                }
            } else {
                dozenDisabled = true;
                unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
            }

            groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                    try {
                        // When the group is already open and not locked, a pending scrollHandled
                        // flag swallows this one click and is cleared, so only the next click
                        // acts.
                        if (!isGroupLocked() && expandableListView.isGroupExpanded(groupPosition)) {
                            if (scrollHandled) {
                                scrollHandled = false;
                                return true;
                            }
                        }

                        // A click on the group that is already selected closes it. It clears the
                        // selection, hides the keypad, shows the footer and commits through the OK
                        // handler.
                        if (getSelectedGroupPosition(InvoiceSalesV2.this) == groupPosition) {
                            setSelectedIndex(InvoiceSalesV2.this, -1);
                            getKeyPadPanel(InvoiceSalesV2.this).setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                            btnKeyPadOk(null);
                            return true;
                        }

                        if (getActiveGroupIndex(InvoiceSalesV2.this) != -1) {
                            getExpandableListView(InvoiceSalesV2.this).collapseGroup(getCollapsedGroupIndex(InvoiceSalesV2.this));
                            setCollapsedGroupIndex(InvoiceSalesV2.this, -1);
                        }

                        hideKeyboard();

                        // The top panel's visibility is read before any panel is shown or hidden
                        // below. The branch further down depends on the state at the time of the
                        // click, not on the state after this handler has changed it.
                        int filterVisibility = getTopPanel(InvoiceSalesV2.this).getVisibility();
                        getGroupListView(InvoiceSalesV2.this).setSelectionFromTop(groupPosition, -1);
                        setExpandedPosition(InvoiceSalesV2.this, groupPosition);

                        getStockPanel(InvoiceSalesV2.this).setVisibility(View.VISIBLE);

                        footerToolbar.setVisibility(View.GONE);
                        panelMiddle.setVisibility(View.GONE);
                        panelBottom.setVisibility(View.VISIBLE);

                        InvoiceSalesV2.this.isReloading = false;

                        InvoiceSalesV2.this.refreshFilters();
                        getInvoicePanel(InvoiceSalesV2.this).bringToFront();
                        InvoiceSalesV2.this.processGroupExpand(groupPosition);

                        if (getExpandedGroupIndex(InvoiceSalesV2.this) != groupPosition) {
                            getChildListView(InvoiceSalesV2.this).expandGroup(groupPosition);
                            setActiveGroup(InvoiceSalesV2.this, groupPosition);
                        } else if (filterVisibility == View.GONE) {
                            getOrderListView(InvoiceSalesV2.this).expandGroup(groupPosition);
                            setVisibleGroup(InvoiceSalesV2.this, groupPosition);
                        } else {
                            clearActiveGroup(InvoiceSalesV2.this, -1);
                            getFilterPanel(InvoiceSalesV2.this).setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                        }

                        setSearchMode(false);
                    } catch (Exception e) {
                        FileLogger.logException("initialize - setOnGroupClickListener", e, this.getClass().getSimpleName());
                    }
                    // Always returns true, so the list's own expand and collapse on group click is
                    // suppressed. Every expansion goes through the explicit expandGroup calls
                    // above.
                    return true;
                }
            });

            groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Long clicks are ignored while filtering. Returning false after an
                        // exception leaves the event unconsumed.
                        if (!isFiltering) {
                            onPromotionItemClick(position);
                        }
                    } catch (Exception e) {
                        FileLogger.logException("initialize - onItemLongClick", e, this.getClass().getSimpleName());
                        return false;
                    }
                    return true;
                }
            });

            groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    try {
                        setSelectedGroupIndex(InvoiceSalesV2.this, i);
                        // The copy button reads Clear when the line already has a positive split
                        // quantity, and Copy otherwise.
                        OrderLine objUomList = itemList.get(i);
                        if (objUomList.getSplitQty() > 0) {
                            getCopyButton(InvoiceSalesV2.this).setText(InvoiceSalesV2.this.getString(R.string.MenuBtnText_Clear));
                        } else {
                            getCopyButton(InvoiceSalesV2.this).setText(InvoiceSalesV2.this.getString(R.string.MenuBtnText_Copy));
                        }
                    } catch (Exception e) {
                        FileLogger.logException("onGroupExpand", e, this.getClass().getSimpleName());
                    }
                }
            });

            groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        hasUomPopupBeenShown = false;
                        headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                        headerToolbar.getMenu().findItem(136).setVisible(false);

                        if (groupPosition != -1) {
                            OrderLine orderLineObject = itemList.get(groupPosition);

                            // A negative split quantity is reset to 0 before the amount text is
                            // built, so it is never displayed.
                            if (orderLineObject.getSplitQty() < 0.0) {
                                updateOrderQuantities(InvoiceSalesV2.this, 0.0, orderLineObject);
                            }

                            String invoiceQty = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLineObject.getItemCode(), orderLineObject.getSplitQty(), true);
                            orderLineObject.setAmountDisplay(invoiceQty);
                            orderLineObject.setAmountValue(invoiceQty);
                            invoiceQty = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLineObject.getItemCode(), orderLineObject.getRoundedQty(), true);
                            orderLineObject.setTotalDisplay(invoiceQty);
                            orderLineObject.setTotalValue(invoiceQty);
                            invoiceQty = AppUtils.lookupSyncError(AppUtils.wrapLines(orderLineObject.getUnitPriceText(), AppStartup.getDecimalPlaces()));
                            orderLineObject.setFormattedValue(invoiceQty);
                            orderLineObject.setBaseUnit(orderLineObject.getBaseUnit());
                            orderLineObject.setDisplayPrice(AppUtils.formatDecimal(orderLineObject.getPriceValue()));

                            PromotionCalculator promotionCalculator = new PromotionCalculator(InvoiceSalesV2.this);
                            new CustPromotionList().showPromotions(InvoiceSalesV2.this, false, 2);

                            // A promotion quantity is kept only for lines with flag value "1" and
                            // a positive split quantity. In every other case, including a
                            // non-positive result from the calculator, it is stored as 0.
                            if (orderLineObject.getFlagValue().equals("1") && orderLineObject.getSplitQty() > 0) {
                                int promoQty = promotionCalculator.getPromotionData(2, orderLineObject);
                                if (promoQty > 0) {
                                    orderLineObject.setPromotionQty(promoQty);
                                } else {
                                    orderLineObject.setPromotionQty(0);
                                }
                            } else {
                                orderLineObject.setPromotionQty(0);
                            }
                            // Price validation runs last, after the quantities, texts and
                            // promotion quantity for this line have been updated.
                            validatePriceChange(orderLineObject, groupPosition, true);
                        }
                        // Cleared on every collapse, including the case where the position is -1.
                        scannedSubCode = "";
                    } catch (Exception e) {
                        FileLogger.logException("setOnGroupCollapseListener", e, this.getClass().getSimpleName());
                    }
                }
            });

            filterContainer = (LinearLayout) findViewById(R.id.linFilterLayout);
        } catch (Exception e) {
            FileLogger.logException("initialize", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public void loadFilterCategories() {
        try {
            subCategories.clear();

            DbCategoryBase categoryAll = new DbCategoryBase();
            categoryAll.setLabel("ALL");
            categoryAll.setType(0);
            categoryAll.setCategoryDescription(getString(R.string.Msg_All));
            subCategories.add(categoryAll);

            DbCategoryBase categoryInvoiceTaken = new DbCategoryBase();
            categoryInvoiceTaken.setType(1);
            categoryInvoiceTaken.setLabel(getString(R.string.LblText_InvoiceTaken));
            categoryInvoiceTaken.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
            subCategories.add(categoryInvoiceTaken);

            // The stock entry is added only when pageCount is 1. Otherwise the promotion entry
            // (type 3) sits at list position 2, so entries must be matched by type, not by
            // position.
            if (AppConfig.pageCount == 1) {
                DbCategoryBase categoryStock = new DbCategoryBase();
                categoryStock.setType(2);
                categoryStock.setLabel("StkTakeOrder");
                categoryStock.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                subCategories.add(categoryStock);
            }

            DbCategoryBase categoryPromo = new DbCategoryBase();
            categoryPromo.setType(3);
            categoryPromo.setLabel("PromoProducts");
            categoryPromo.setCategoryDescription(getString(R.string.LblText_PromoProducts));
            subCategories.add(categoryPromo);
        } catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinner5", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Order data is loaded first so that held rows can be matched against mainOrderList by item
     * number. Only the first matching line takes a row, and rows with no matching item are
     * skipped.
     */
    public final void loadHeldData() {
        try {
            loadOrderData();
            Cursor cursor = HeldOrderDao.getHeldOrderData(InvoiceSalesV2.this, 2);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        for (int iCount1 = 0; iCount1 < InvoiceSales.mainOrderList.size(); iCount1++) {
                            OrderLine orderLine = InvoiceSales.mainOrderList.get(iCount1);
                            String strSkuCode = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (orderLine.getItemNumber().equals(strSkuCode)) {
                                double productQty = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                                double demandQty = 0.0;
                                String orderQty;

                                if (LocationConfig.getGiftFlag() == 1) {
                                    demandQty = cursor.getDouble(cursor.getColumnIndex("DemandQuantity"));
                                }

                                if (LocationConfig.getTillFlag() != 0) {
                                    orderQty = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity"));
                                } else {
                                    // Concatenation gives the double's text form, so a held
                                    // quantity of 5 becomes "5.0". With the till flag set, the
                                    // stored display text is used instead.
                                    orderQty = productQty + "";
                                }

                                // Reduce the held quantity to the available maximum and note the reduction
                                String orderQty1 = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getItemCode(), orderLine.getMaxQty(), true);
                                if (orderLine.getMaxQty() == 0) {
                                    currentFilter = currentFilter + (orderLine.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + orderQty + " " + getString(R.string.Msg_Red_To) + " " + orderQty1 + "\n");
                                    orderQty = "0";
                                    demandQty = productQty;
                                    productQty = 0;
                                } else if (orderLine.getMaxQty() < productQty) {
                                    currentFilter = currentFilter + (orderLine.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + orderQty + " " + getString(R.string.Msg_Red_To) + " " + orderQty1 + "\n");

                                    if (demandQty < productQty) {
                                        demandQty = productQty;
                                    }

                                    productQty = orderLine.getMaxQty();
                                    orderQty = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getItemCode(), productQty, true);
                                }

                                // With the gift flag on, the difference is reset to 0 and the
                                // total shows the demand rather than the order.
                                if (LocationConfig.getGiftFlag() == 1) {
                                    orderLine.setDemandQty(demandQty);
                                    orderLine.setDifferenceQty(0.0);
                                    String demandQtyText = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getItemCode(), demandQty, true);
                                    orderLine.setTotalDisplay(demandQtyText);
                                    orderLine.setTotalValue(demandQtyText);
                                }

                                orderLine.setAmountDisplay(orderQty);
                                orderLine.setAmountValue(orderQty);
                                orderLine.setTransactionType(cursor.getString(cursor.getColumnIndex("ItemTransactionType")));
                                orderLine.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                                orderLine.setFormattedValue(AppUtils.lookupSyncError(AppUtils.wrapLines(orderLine.getUnitPriceText(), AppStartup.getDecimalPlaces())));
                                orderLine.setProcessed(true);
                                updateOrderQuantities(InvoiceSalesV2.this, productQty, orderLine);
                                InvoiceSales.mainOrderList.set(iCount1, orderLine);
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            FileLogger.logException("loadHeldData", e, InvoiceSalesV2.class.getSimpleName());
        }
    }
}
