package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.PromotionQuery;
import app.data.RouteSettings;
import app.data.VoidTransaction;
import app.core.model.OrderLines;
import app.core.shared.util.AppConfig;
import app.core.shared.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order-taking screen. preOrder and capQuotaList are static and shared by every instance.
 */
public class OrderTakingV2 extends TransactionBaseV2
{
    public boolean contextFlag = false;
    public static boolean preOrder;
    public int categoryId = 0;
    public OrderTransaction database;
    public static ArrayList<OrderLines.CapQuota> capQuotaList;
    public VoidTransaction itemAdapter = null;
    public ArrayList<String> categoryNames;
    public int orderStatus = 0;
    public Button unitButton = null;
    public Button actionButton;
    public Button btnPriceOkSmall;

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
            database = new OrderTransaction(this);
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
                            if (groupList.isGroupExpanded(groupPosition) && skipNextGroupClick) {
                                skipNextGroupClick = false;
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
                            resetSelection();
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
                        collapsedInfoLayout.setVisibility(View.GONE);
                        expandedInfoLayout.setVisibility(View.VISIBLE);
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
                        setScanMatched(false);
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
                                quantityDisplay = UomConverter.setAutoSOWithFlag(OrderTakingV2.this, item.getUom(), item.getQuantity(), true);
                                item.setDisplayText(quantityDisplay);
                                item.setDisplayQtyText(quantityDisplay);

                                calc = new PromotionCalculator(OrderTakingV2.this);
                                CustPromotionList cpl = new CustPromotionList();
                                cpl.loadPromotions(OrderTakingV2.this, false, FlagHolder.defaultMode);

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
                            applyPriceChange(item, groupPosition, true);
                            item.setQtyText(AppUtils.lookupSyncError(AppUtils.wrapLines(item.getPriceText(),
                                    AppStartup.getDecimalPlaces())));
                            item.setGrossText(item.getDisplayAmount());
                            item.setDisplayQty(AppUtils.lookupSyncError(item.getDisplayQty()));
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
                                order.setQtyText(AppUtils.lookupSyncError(AppUtils.wrapLines(order.getPriceText(),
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

}
