/*
 * Holds the order-line list state for a keypad-driven product transaction screen and narrows it in
 * two stages before publishing. applyFilters first narrows sourceItems by the selected norm
 * category or sub-norm, then by the primary and secondary hierarchy selections and the per-title
 * status rules in filterByStatus. refreshList then applies the search text, stores the result in
 * filteredItems, calls the onDataChanged and onListUpdated hooks, and writes a count into
 * filterTitle. Static helpers price a line with tax, split a base quantity across unit options
 * into a slash-separated display string, and count norm achievements from the static categories,
 * normEntries, colorCodes and achievementStore, which this class reads but never fills. The
 * previous/next buttons, swipes, the keypad, the back key, barcode scanning and the
 * FilterHierarchy screen all drive the same fields.
 */
package com.evdenor.xnapppresales.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.OrderTransaction;
import app.data.PresoldOrderLine;
import app.data.PromotionQuery;
import app.data.TaxCalculator2;
import app.core.model.OrderLines;
import app.core.model.ReportData;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Subclasses react through the empty hooks onDataChanged, onListUpdated, onFilterChanged,
 * onKeyPadSelect and onGoBack. filterTitle, listView, primaryFilterText, secondaryFilterText and
 * dozenButton are never assigned here, yet the filter, count and dozen methods dereference them,
 * so a subclass has to set them first.
 */
public class TransactionBase extends CustomKeypad {

    /**
     * Norm categories in spinner order. getType of an entry is the value stored in normsLevel, and
     * prev/next navigation, getNormsDetails and getNormsDataList all index into this static list.
     */
    public static ArrayList<DbCategoryBase> categories;
    public static ArrayList<PresoldOrderLine> presoldLines = new ArrayList<>();
    /**
     * Used only when getNormsDataList runs in custom-norm mode, to look up a single sub-category
     * by its code.
     */
    public static NormRepository achievementStore;
    /**
     * Per-item norm data shared by every instance. getCode is matched against a line's item code,
     * and getName is a string of '0'/'1' flags that category labels index into.
     */
    public static ArrayList<ReportData.ReportDetail> normEntries = new ArrayList<>();
    public static int selectedGroupIndex = -1;
    public static int selectedChildIndex = -1;
    /**
     * Set to true after filterScannedResult clicks a matching row. Nothing in this class resets
     * it.
     */
    public static boolean scannedHit = false;
    /**
     * Searched in place of sourceItems while showingCachedItems is true.
     */
    public static ArrayList<OrderLines.OrderLine> cachedItems = new ArrayList<>();
    /**
     * When true, dozenCalculation leaves quantities unmultiplied even if the dozen button shows
     * the dozen label.
     */
    public static boolean dozenDisabled = false;
    /**
     * Categories whose label is a position in a norm flag string. getNormsColorCodes takes the
     * parent name and level from the first one whose flag is set.
     */
    public static ArrayList<DbCategoryBase> colorCodes = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult when FilterHierarchy is opened.
     */
    public int requestCode = -1;
    public int scanRequestCode = -1;
    public TextView filterTitle;
    public ExpandableListView listView;
    /**
     * An empty value disables search filtering. wildCardMatch splits it on spaces into terms that
     * must all match.
     */
    public CharSequence searchText = "";
    public Button dozenButton = null;
    /**
     * The list most recently published to the hooks. It stays null until the first publish, and
     * filterScannedResult maps a scanned item to a position inside it.
     */
    public ArrayList<OrderLines.OrderLine> filteredItems = null;
    /**
     * Output of the norm and hierarchy narrowing in applyFilters, before search is applied.
     * refreshList reads it.
     */
    public ArrayList<OrderLines.OrderLine> sourceItems = new ArrayList<>();
    public ArrayList<DbCategoryBase> primaryCategories;
    public ArrayList<DbCategoryBase> secondaryCategories;
    public ArrayList<DbCategoryBase> allCategories;
    /**
     * getType of the selected category. 0 means no norm narrowing in applyFilters, and that case
     * also gets special handling when openFilterHierarchy picks ids.
     */
    public int normsLevel = 0;
    /**
     * Non-zero when a sub-norm is selected. applyFilters then routes through getFilteredSubNorms,
     * and setOrderSummary titles the list with subNormsCode.
     */
    public int subNormsLevel = 0;
    /**
     * Description of the selected category. It is compared with string resources to choose the
     * status rule in filterByStatus and applyFilters.
     */
    public String normsTitle = "ALL";
    /**
     * Category number of the selected norm. It is compared with fixed codes such as
     * "PromoProducts", "StkTake" and "Regular", and resetSubNormsFilter clears it.
     */
    public String normsType = "0";
    public String subNormsCode = "";
    public String normsDescription = "";
    /**
     * Second comma-separated field of the EAN lookup result, stored by filterScannedResult.
     */
    public String scannedCode = "";
    public TextView secondaryFilterText;
    public TextView primaryFilterText;
    /**
     * Primary hierarchy selection. "0" and "ALL" both mean no restriction, and applyFilters maps
     * "ALL" to "0".
     */
    public String primarySelection = "0";
    public String secondarySelection = "0";
    /**
     * Row currently expanded for entry, or -1 when none. collapseExpandedGroup only acts when it
     * is set.
     */
    public int expandedGroupIndex = -1;
    /**
     * Row the keypad is editing. onBtnKeyPadUp moves it up but never below 0.
     */
    public int keyPadGroupIndex = 0;
    /**
     * Row to collapse when the keypad moves on or closes. -1 means none.
     */
    public int collapsedGroupIndex = -1;
    public Handler handler = new Handler();
    public boolean keyPadReset = false;
    public boolean keyPadOpened = false;
    public PromotionQuery promotionQuery;
    /**
     * Keypad quantity fields. onBtnKeyPadUp and the back key reset all four to zero.
     */
    public int qtyOne = 0;
    public boolean qtyOneChanged = false;
    public int qtyTwo = 0;
    public boolean qtyTwoChanged = false;
    public int qtyThree = 0;
    public boolean qtyThreeChanged = false;
    public int qtyFour = 0;
    public boolean qtyFourChanged = false;
    public boolean searchActive = false;
    public boolean filterActive = false;
    /**
     * When true, refreshList searches cachedItems instead of sourceItems. Filter navigation and
     * the RB category spinner clear it.
     */
    public boolean showingCachedItems = false;
    public ProgressDialog progressDialog;
    /**
     * Chooses the stock-take wording for the go-back confirmation.
     */
    public boolean stockTakeMode = false;
    public int pendingCount;
    public String currentFilterKey = "";

    /**
     * Sets both the line total and the adjusted price to the base price plus tax. A tax id of 0
     * means no tax. The tax master row is read for its apply-on mode, and its rates are copied
     * only while the line carries neither a percentage nor a fixed amount, so rates already on the
     * line are reused.
     */
    public static void calculateTax(OrderLines.OrderLine orderLine, Context context) {
        // Stays 0 when the tax id is 0 or the tax percentage and fixed amount are both 0, so the
        // line total then equals the base price.
        double finalAmount = 0;
        int taxId = orderLine.getTaxId();
        double lineAmount = orderLine.getBasePrice();
        // Defaults to 0, meaning discount and promo are deducted, when the tax master cursor is
        // null or empty.
        int taxApplyOn = 0;
        TaxCalculator2 taxCalculator = TaxCalculator2.getInstance(context);
        if (taxId != 0) {
            Cursor cur = taxCalculator.getTaxMaster(taxId, orderLine.getTaxCategory());
            if (cur != null) {
                if (cur.moveToFirst()) {
                    if (orderLine.getTaxPercentage() == 0 && orderLine.getFixedAmount() == 0) {
                        orderLine.setTaxPercentage(cur.getDouble(cur.getColumnIndex("TaxPercentage")));
                        orderLine.setFixedAmount(cur.getDouble(cur.getColumnIndex("FixedAmount")));
                    }
                    taxApplyOn = cur.getInt(cur.getColumnIndex("ApplyTaxOn"));
                }
                cur.close();
            }
            if (orderLine.getTaxPercentage() > 0) {
                // The base price is saved here because lineAmount is overwritten with the taxable
                // base below and has to be restored before the tax is added.
                double basePrice = lineAmount;
                // Apply-on modes: 0 is base minus discount and promo, 1 is the MRP for the item
                // code, 2 is the alternate price, 3 is the base price unchanged, and any other
                // value gives a taxable base of 0, so no tax. The item code has to parse as an
                // integer for mode 1, or Integer.valueOf throws.
                switch (taxApplyOn) {
                    case 0:
                        lineAmount = lineAmount - orderLine.getDiscountAmount() - orderLine.getPromoAmount();
                        break;
                    case 1:
                        lineAmount = taxCalculator.getMRP(Integer.valueOf(orderLine.getItemCode()));
                        break;
                    case 2:
                        lineAmount = orderLine.getAlternatePrice();
                        break;
                    case 3:
                        break;
                    default:
                        lineAmount = 0;
                }
                // Example: base 100, discount 10, promo 0, mode 0 and 5% gives a taxable base of
                // 90, tax 4.5 and a total of 104.5.
                finalAmount = lineAmount * (orderLine.getTaxPercentage() / 100);
                lineAmount = basePrice;
            } else if (orderLine.getFixedAmount() > 0) {
                finalAmount = orderLine.getFixedAmount();
            }
        }
        // The same figure goes into both the line total and the adjusted price, so neither field
        // holds a tax-free value afterwards.
        lineAmount = lineAmount + finalAmount;
        orderLine.setLineTotal(lineAmount);
        orderLine.setAdjustedPrice(lineAmount);
    }

    /**
     * For each real-time norm id, records a count for both the customer and the IQ tallies. When
     * position is not -1, the previous transaction of that order type is counted and recorded with
     * the flag true. When orderLines is given, the current lines are counted and recorded with the
     * flag false. Any failure is logged, and the norms after it are skipped.
     */
    public static void updateAchievements(Context mContext, ArrayList<OrderLines.OrderLine> orderLines, int position) {
        try {
            NormRepository normsStore = new NormRepository(mContext);
            ArrayList<Integer> normCategories = normsStore.getRealTimeTargetNorms();
            int iqCount;
            for (int s = 0; s < normCategories.size(); s++) {
                int normId = normCategories.get(s);
                if (position != -1) {
                    // Previous lines are reloaded from the database for every norm id instead of
                    // once, and each load builds a fresh list.
                    ArrayList<OrderLines.OrderLine> previousLines = loadPreviousData(position, mContext);
                    iqCount = countAchievedNorms(mContext, previousLines, normId);
                    int customerId = CustomerData.getCustomerId();
                    normsStore.updateCustomerDailyAchievement(normId, iqCount, true, customerId);
                    normsStore.updateIQDailyAchievement(normId, iqCount, true);
                }
                if (orderLines != null) {
                    iqCount = countAchievedNorms(mContext, orderLines, normId);
                    int customerId = CustomerData.getCustomerId();
                    normsStore.updateCustomerDailyAchievement(normId, iqCount, false, customerId);
                    normsStore.updateIQDailyAchievement(normId, iqCount, false);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("updateIQAchievement", e, mContext.getClass().getSimpleName());
        }
    }

    /**
     * Counts how many norm targets the lines meet. It goes through getNormsDataList in custom-norm
     * mode, which also copies norm fields onto the passed lines. An exception is logged and the
     * count reached so far is returned.
     */
    public static int countAchievedNorms(Context context, ArrayList<OrderLines.OrderLine> orderLines, int normId) {
        int achieveCount = 0;
        try {
            ArrayList<OrderLines.OrderLine> normItems = getNormsDataList(context, normId, true, orderLines, false);
            // Group count mode 0 counts each norm item that has a positive quantity, one per line.
            if (LocationConfig.getGroupCountMode() == 0) {
                for (OrderLines.OrderLine item : normItems) {
                    if (item.getQuantity() > 0) achieveCount++;
                }
            } else {
                // Comma-prefixed list of group codes already counted. Appending a comma before the
                // contains check stops a partial code from matching, e.g. with ",G1,G12" the test
                // for "G1" searches ",G1,G12," for ",G1,".
                String processedGroups = "";
                for (OrderLines.OrderLine item : normItems) {
                    double groupTotal = 0;
                    // Sums the quantities of all passed lines in the same group, not only the norm
                    // items. Example: target 10 with two lines of group G at 4 and 7 gives 11, so
                    // G counts once and the second G item is skipped.
                    for (OrderLines.OrderLine groupItem : orderLines) {
                        if (item.getGroupCode() != null && groupItem.getGroupCode() != null) {
                            if (item.getGroupCode().equals(groupItem.getGroupCode())) {
                                groupTotal += groupItem.getQuantity();
                            }
                        }
                    }
                    if (item.getGroupCode() != null) {
                        // A target of 0 or less never counts, even when the group total is 0.
                        if (!(processedGroups + ",").contains("," + item.getGroupCode() + ",") && groupTotal >= item.getTargetQty() && item.getTargetQty() > 0) {
                            achieveCount++;
                            processedGroups = processedGroups + "," + item.getGroupCode();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getIQAchievements", e, context.getClass().getSimpleName());
        }
        return achieveCount;
    }

    /**
     * Rebuilds the previous transaction of the given order type as lines carrying only item
     * number, hierarchy code and quantity. A null cursor or any exception yields the lines read so
     * far, possibly an empty list.
     */
    public static ArrayList<OrderLines.OrderLine> loadPreviousData(int orderType, Context context) {
        ArrayList<OrderLines.OrderLine> orderItems = new ArrayList<>();
        try {
            OrderTransaction orderTxn = new OrderTransaction(context);
            Cursor dataCursor = orderTxn.getPreviousTrn(orderType);
            OrderLines orderLineObj = new OrderLines();
            if (dataCursor != null) {
                if (dataCursor.moveToFirst()) {
                    do {
                        OrderLines.OrderLine orderItem = orderLineObj.new OrderLine();
                        String itemCode = dataCursor.getString(dataCursor.getColumnIndex("ItemNumber"));
                        orderItem.setItemNumber(itemCode);
                        orderItem.setHierarchyCode(dataCursor.getString(dataCursor.getColumnIndex("HierarchyCode")));
                        double qtyTotal = 0;
                        // A quantity that will not parse is handled by AppUtils.parseDoubleSafe
                        // rather than by throwing here.
                        qtyTotal = AppUtils.parseDoubleSafe(dataCursor.getString(dataCursor.getColumnIndex("ItemQuantity")));
                        orderItem.setQuantity(qtyTotal);
                        orderItems.add(orderItem);
                    } while (dataCursor.moveToNext());
                }
                dataCursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("loadPreviousData", e, context.getClass().getSimpleName());
        }
        return orderItems;
    }

    /**
     * Splits a base-unit quantity across the item's unit options in list order and writes the
     * slash-separated counts into display fields 1 to 4, e.g. "2/0/2". Each unit's factor is
     * getConvertedQty divided by getBaseQty. With lock flag 0, a positive quantity is first raised
     * to the smallest factor among units with code "0". The returned object is the same one passed
     * in, now updated, and an exception leaves whatever was set so far.
     */
    public static OrderLines.OrderLine applyUomConversion(OrderLines.OrderLine orderItem, double qty, Context context) {
        String qtyStr = "";
        try {
            // Unit options are loaded lazily and cached on the line, so later calls reuse them.
            if (orderItem.getUnitOptions() == null || orderItem.getUnitOptions().size() == 0) {
                orderItem.setUnitOptions(UomConverter.getBUOMListByItemCode(context, orderItem.getItemCode(), true));
            }
            ArrayList<OrderLines.UnitOption> unitList = orderItem.getUnitOptions();
            String[] qtyValues = new String[unitList.size()];
            double qtyRemaining;
            if (qty > 0 && LocationConfig.getLockFlag() == 0) {
                // Seeded with the first unit's converted quantity before division, then lowered by
                // the factor of any unit with code "0".
                double minOuterQty = unitList.get(0).getConvertedQty();
                for (int mU = 0; mU < unitList.size(); mU++) {
                    OrderLines.UnitOption unit = unitList.get(mU);
                    if (unit.getUomCode().equals("0")) {
                        if (unit.getConvertedQty() / unit.getBaseQty() < minOuterQty) {
                            minOuterQty = unit.getConvertedQty() / unit.getBaseQty();
                        }
                    }
                }
                // a quantity below the smallest selling unit is raised to that unit
                if (qty < minOuterQty) {
                    qtyRemaining = minOuterQty;
                } else {
                    qtyRemaining = qty;
                }
            } else {
                qtyRemaining = qty;
            }
            orderItem.setQuantity(qtyRemaining);
            // Greedy decomposition. With lock flag 1 and factors 24, 6 and 1, a quantity of 50
            // gives 2 (remainder 2), then 0, then 2, so the display is "2/0/2".
            for (int step = 0; step < unitList.size(); step++) {
                OrderLines.UnitOption unit = unitList.get(step);
                if (qtyRemaining == 0) {
                    qtyValues[step] = "0";
                } else {
                    if (qtyRemaining >= unit.getConvertedQty() / unit.getBaseQty()) {
                        if (LocationConfig.getLockFlag() == 1) {
                            // Lock flag 1 truncates the count. Otherwise the count goes through
                            // AppUtils.roundDecimalUp with zero decimals.
                            qtyValues[step] = String.valueOf((int) (qtyRemaining / (unit.getConvertedQty() / unit.getBaseQty())));
                        } else {
                            qtyValues[step] = AppUtils.roundDecimalUp(qtyRemaining / (unit.getConvertedQty() / unit.getBaseQty()), 0);
                        }
                        // Only the remainder carries to the next, smaller unit, so each unit
                        // consumes what it can express.
                        qtyRemaining = (qtyRemaining % (unit.getConvertedQty() / unit.getBaseQty()));
                    } else {
                        qtyValues[step] = "0";
                    }
                }
                // With lock flag 0 only units with code "0" appear in the display string. With
                // lock flag 1 every unit appears.
                if (LocationConfig.getLockFlag() == 0) {
                    if (unit.getUomCode().equals("0")) {
                        if (step == 0) qtyStr = qtyValues[step];
                        else qtyStr = qtyStr + "/" + qtyValues[step];
                    }
                } else {
                    if (step == 0) qtyStr = qtyValues[step];
                    else qtyStr = qtyStr + "/" + qtyValues[step];
                }
            }
            orderItem.setDisplayQty1(qtyStr);
            orderItem.setDisplayQty2(qtyStr);
            orderItem.setDisplayQty3(qtyStr);
            orderItem.setDisplayQty4(qtyStr);
            // When the display has several parts, the quantity is recomputed from them. With
            // "2/0/2" and factors 24, 6 and 1, that is 48 + 0 + 2 = 50. The i-th part is paired
            // with the i-th unit option.
            if (orderItem.getDisplayQty1().contains("/")) {
                double totalConverted = 0;
                String[] outerQty = orderItem.getDisplayQty1().split("/");
                for (int oQ = 0; oQ < outerQty.length; oQ++) {
                    OrderLines.UnitOption unit = unitList.get(oQ);
                    totalConverted += (AppUtils.parseDoubleSafe(outerQty[oQ]) * unit.getConvertedQty() / unit.getBaseQty());
                }
                orderItem.setQuantity(totalConverted);
            }
        } catch (Exception e) {
            FileLogger.logException("getUOMForSellingBUOM", e, context.getClass().getSimpleName());
        }
        return orderItem;
    }

    /**
     * Returns the lines that carry the given norm and stamps norm fields onto the passed lines in
     * place. Without customNorms, filterCode is matched against getType in categories and the
     * first match's children, or the match itself, become the norm types. With customNorms, one
     * sub-category is fetched from achievementStore. A category numbered "ALL" returns the input
     * list itself. With reduceList, the result is rebuilt in input order from the input lines.
     */
    public static ArrayList<OrderLines.OrderLine> getNormsDataList(Context context, int filterCode, boolean customNorms, ArrayList<OrderLines.OrderLine> orderLines, boolean reduceList) {
        ArrayList<OrderLines.OrderLine> filteredResults = new ArrayList<>();
        try {
            ArrayList<DbCategoryBase> normsTypes = new ArrayList<>();
            String normName = "";
            ArrayList<String> matchedItems = new ArrayList<>();
            if (!customNorms) {
                // Stops at the first category with this type. A childless "ALL" category returns
                // the input list immediately, with no fields stamped.
                for (int c = 0; c < categories.size(); c++) {
                    DbCategoryBase catItem = categories.get(c);
                    if (catItem.getType() == filterCode) {
                        normName = catItem.getCategoryNumber();
                        if (catItem.getChildren() != null && catItem.getChildren().size() != 0) {
                            normsTypes = catItem.getChildren();
                            break;
                        } else {
                            if (normName.equalsIgnoreCase("ALL")) return orderLines;
                            normsTypes.add(catItem);
                            break;
                        }
                    }
                }
            } else {
                // In custom-norm mode normName stays empty, so the "ALL" handling below never
                // applies and matched lines are collected.
                DbCategoryBase catItem = achievementStore.getNormsSubCategoryData(String.valueOf(filterCode));
                normsTypes.add(catItem);
            }
            for (int cat = 0; cat < normsTypes.size(); cat++) {
                DbCategoryBase catItem = normsTypes.get(cat);
                if (catItem == null) continue;
                String normLabel = catItem.getLabel();
                // A null label or "-1" marks a category with no flag position, so it is skipped.
                if (normLabel == null || normLabel.equals("-1")) continue;
                for (int en = 0; en < normEntries.size(); en++) {
                    ReportData.ReportDetail normEntry = normEntries.get(en);
                    if (normEntry.getName() == null) continue;
                    // the label is the position of this norm's flag in the entry's flag string
                    if (normEntry.getName().charAt(AppUtils.parseIntSafe(normLabel)) != '1') continue;
                    for (int i = 0; i < orderLines.size(); i++) {
                        OrderLines.OrderLine lineItem = orderLines.get(i);
                        // Several norm entries can match one line. Each match overwrites zone,
                        // price, branch, area, day count and rate, so the last matching entry wins
                        // for these fields.
                        if (lineItem.getItemCode().equals(normEntry.getCode())) {
                            lineItem.setZone(normEntry.getZone());
                            lineItem.setHasNorm(true);
                            lineItem.setUnitPrice(normEntry.getUnitPrice());
                            lineItem.setBranch(normEntry.getBranch());
                            lineItem.setArea(normEntry.getArea());
                            lineItem.setDayCount(normEntry.getDayCount());
                            lineItem.setRate(normEntry.getRate());
                            ArrayList<String> colorNorms = getNormsColorCodes(normEntry.getName(), context);
                            // A colorCodes hit sets parent name and color level on every match.
                            // Otherwise the category's values apply only on the first match of the
                            // item, so an earlier category keeps its color.
                            if (colorNorms.size() > 0) {
                                lineItem.setParentName(colorNorms.get(0));
                                // getNormsColorCodes returns either nothing or exactly two
                                // entries, the parent name and the level as text, so index 1 is
                                // safe once size is positive.
                                lineItem.setColorLevel(Integer.valueOf(colorNorms.get(1)));
                            } else {
                                if (!matchedItems.contains(lineItem.getItemCode())) {
                                    lineItem.setParentName(catItem.getParentName());
                                    lineItem.setColorLevel(catItem.getLevel());
                                    if (normName.equalsIgnoreCase("ALL")) {
                                        matchedItems.add(lineItem.getItemCode());
                                    }
                                }
                            }
                            if (normName.equalsIgnoreCase("ALL")) {
                                orderLines.set(i, lineItem);
                            } else {
                                // Each item code is added to the result once, on its first match,
                                // even if it matches under several categories.
                                if (!matchedItems.contains(lineItem.getItemCode())) {
                                    matchedItems.add(lineItem.getItemCode());
                                    filteredResults.add(lineItem);
                                }
                            }
                        }
                    }
                }
            }
            if (!normName.equalsIgnoreCase("ALL")) {
                if (reduceList) {
                    // Keeps input order and input objects. Every input line whose code is among
                    // the matches is kept, including repeated codes.
                    ArrayList<OrderLines.OrderLine> tempList = new ArrayList<>();
                    for (int i = 0; i < orderLines.size(); i++) {
                        OrderLines.OrderLine original = orderLines.get(i);
                        for (int j = 0; j < filteredResults.size(); j++) {
                            OrderLines.OrderLine matched = filteredResults.get(j);
                            if (original.getItemCode().equals(matched.getItemCode())) {
                                tempList.add(original);
                            }
                        }
                    }
                    filteredResults = tempList;
                }
            } else filteredResults = orderLines;
        } catch (Exception e) {
            FileLogger.logException("getNormsDataList", e, context.getClass().getSimpleName());
        }
        return filteredResults;
    }

    /**
     * Returns the parent name and level of the first color category whose label position is '1' in
     * the flag string, or an empty list when the string is null or nothing matches. A label past
     * the end of the string throws, and the exception is logged with the list still empty.
     */
    public static ArrayList<String> getNormsColorCodes(String currentZone, Context context) {
        ArrayList<String> result = new ArrayList<>();
        try {
            for (int cc = 0; cc < colorCodes.size(); cc++) {
                DbCategoryBase catItem = colorCodes.get(cc);
                String normName = catItem.getLabel();
                if (currentZone == null) continue;
                if (currentZone.charAt(AppUtils.parseIntSafe(normName)) == '1') {
                    result.add(catItem.getParentName());
                    result.add(String.valueOf(catItem.getLevel()));
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getNormsColorCode", e, context.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Returns the line when it passes the status rule for the current norms title or type, and
     * null when it fails. Titles and types outside the checked set pass unchanged. Order taken,
     * returns/damage and invoice taken are tested first and need a positive quantity. For invoice
     * taken, a positive invoice quantity also passes when the cash flag is 1. An exception is
     * logged and null is returned, so the line is dropped.
     */
    public OrderLines.OrderLine filterByStatus(OrderLines.OrderLine orderItem) {
        try {
            if (normsTitle.equals(getString(R.string.LblText_OrderTaken)) || normsType.equals("PromoProducts") || normsType.equals("SpecialItems") || normsTitle.equals(getString(R.string.TitleText_Ret_Dam)) || normsType.equals("StkTake") || normsTitle.equals(getString(R.string.Msg_StockHistory)) || normsTitle.equals(getString(R.string.Lbl_StockMandatory)) || normsTitle.equals(getString(R.string.LblText_InvoiceTaken)) || normsTitle.equals(getString(R.string.LblText_NoStock)) || normsTitle.equals(getString(R.string.LblText_MSTCK)) || normsType.equals("Regular") || normsType.equals("StkTakeOrder")) {
                if (normsTitle.equals(getString(R.string.LblText_OrderTaken)) || normsTitle.equals(getString(R.string.TitleText_Ret_Dam)) || normsTitle.equals(getString(R.string.LblText_InvoiceTaken))) {
                    if (orderItem.getQuantity() > 0) return orderItem;
                    if (LocationConfig.getCashFlag() == 1) {
                        if (normsTitle.equals(getString(R.string.LblText_InvoiceTaken)) && orderItem.getInvoiceQty() > 0)
                            return orderItem;
                    }
                } else {
                    if (normsType.equals("PromoProducts")) {
                        if (orderItem.getIsPromoEnabled() != null && orderItem.getIsPromoEnabled().equals("1"))
                            return orderItem;
                    } else if (normsType.equals("SpecialItems")) {
                        return orderItem;
                    } else if (normsType.equals("StkTakeOrder")) {
                        if (LocationConfig.getRefundFlag() == 1) {
                            if (orderItem.getStockQty() > 0 || orderItem.getStockFlag() == 1)
                                return orderItem;
                        } else if (orderItem.getOnHandQty() > 0) return orderItem;
                    } else if (normsType.equals("StkTake")) {
                        // Stock take shows counted lines whose status is neither -1 nor 3. Status
                        // 3 lines belong to the stock-history view handled next.
                        int status = orderItem.getCountStatus();
                        if (orderItem.getCountedQty() >= 0 && status != -1 && status != 3)
                            return orderItem;
                    } else if (normsTitle.equals(getString(R.string.Msg_StockHistory))) {
                        int status = orderItem.getCountStatus();
                        if (orderItem.getCountedQty() >= 0 && status == 3) return orderItem;
                    } else if (normsTitle.equals(getString(R.string.Lbl_StockMandatory))) {
                        if (orderItem.getMandatoryFlag() == 2) return orderItem;
                    } else if (normsTitle.equals(getString(R.string.LblText_NoStock))) {
                        if (orderItem.getNoStockQty() == 0) return orderItem;
                    } else if (normsTitle.equals(getString(R.string.LblText_MSTCK))) {
                        if (orderItem.getMstckFlag() == 1) return orderItem;
                    } else if (normsType.equals("Regular")) {
                        if (!orderItem.getPromoFlag().equals("1")) return orderItem;
                    }
                }
            } else return orderItem;
        } catch (Exception e) {
            FileLogger.logException("filterStatusData", e, this.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Looks the scanned code up by EAN and expects "first,second" back. The first part is compared
     * with each filtered line's item name, and the second is kept in scannedCode. The position
     * found in filteredItems is used directly as the list's group position, so the list has to
     * show filteredItems in the same order. No match, an empty lookup result or a null
     * filteredItems shows the no-match toast.
     */
    public void filterScannedResult(String scannedCode, boolean forTxt) {
        try {
            String result = DbCommon.getItemCodeByEAN(this, scannedCode, forTxt);
            int matchIndex = -1;
            if (result.trim().length() > 0) {
                String[] dataItems = result.split(",");
                String itemCodeFound = dataItems[0];
                this.scannedCode = dataItems[1];
                if (filteredItems != null) {
                    int index = -1;
                    for (OrderLines.OrderLine record : filteredItems) {
                        ++index;
                        if (record.getItemName() != null) {
                            if (record.getItemName().equals(itemCodeFound)) {
                                matchIndex = index;
                                break;
                            }
                        }
                    }
                }
            }
            if (matchIndex > -1) {
                // The row is selected first so that getSelectedView can return it for the
                // simulated click.
                listView.setSelectedGroup(matchIndex);
                View listItem = listView.getSelectedView();
                listView.performItemClick(listItem, matchIndex, matchIndex);
                scannedHit = true;
            } else {
                Toast.makeText(this, getString(R.string.Msg_EanNoMatch), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FileLogger.logException("filterScannedResult", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Narrows the given lines in two stages, then hands off to refreshList for search. Stage one
     * picks the sub-norm, norm-enrich or norm-reduce path. Stage two applies the hierarchy keys
     * and status rules. A null list does nothing.
     */
    public void applyFilters(ArrayList<OrderLines.OrderLine> orderLines) {
        if (orderLines != null) {
            try {
                // A selected sub-norm takes precedence over the norm level.
                if (subNormsLevel != 0) {
                    orderLines = getFilteredSubNorms(orderLines);
                } else {
                    // With no norm level, or with a status-style title or type, no lines are
                    // removed here. Instead, lines are enriched from matching norm entries so that
                    // prices and colors show.
                    if (normsLevel == 0 || normsTitle.equals(getString(R.string.LblText_OrderTaken)) || normsType.equals("PromoProducts") || normsType.equals("SpecialItems") || normsTitle.equals(getString(R.string.TitleText_Ret_Dam)) || normsType.equals("StkTake") || normsTitle.equals(getString(R.string.Msg_StockHistory)) || normsTitle.equals(getString(R.string.Lbl_StockMandatory)) || normsTitle.equals(getString(R.string.LblText_InvoiceTaken)) || normsTitle.equals(getString(R.string.LblText_NoStock)) || normsTitle.equals(getString(R.string.LblText_MSTCK)) || normsType.equals("Regular") || normsType.equals("StkTakeOrder")) {
                        for (int lineIndex = 0; lineIndex < orderLines.size(); lineIndex++) {
                            OrderLines.OrderLine lineData = orderLines.get(lineIndex);
                            for (int normIdx = 0; normIdx < normEntries.size(); normIdx++) {
                                ReportData.ReportDetail reportEntry = normEntries.get(normIdx);
                                String comparedCode = reportEntry.getCode();
                                if (lineData.getItemCode().equals(comparedCode)) {
                                    lineData.setUnitPrice(reportEntry.getUnitPrice());
                                    lineData.setBranch(reportEntry.getBranch());
                                    lineData.setArea(reportEntry.getArea());
                                    lineData.setDayCount(reportEntry.getDayCount());
                                    lineData.setZone(reportEntry.getZone());
                                    lineData.setRate(reportEntry.getRate());
                                    // Only entries with a non-empty flag string mark the line as
                                    // having a norm and look up a color. Zone, price and the other
                                    // fields are copied either way.
                                    if (reportEntry.getName() != null && reportEntry.getName().length() > 0) {
                                        lineData.setHasNorm(true);
                                        ArrayList<String> colorData = getNormsColorCodes(reportEntry.getName(), this);
                                        if (colorData.size() > 0) {
                                            lineData.setParentName(colorData.get(0));
                                            lineData.setColorLevel(Integer.valueOf(colorData.get(1)));
                                        }
                                    }
                                    orderLines.set(lineIndex, lineData);
                                }
                            }
                        }
                    } else {
                        // Other norm levels keep only lines carrying that norm, in input order.
                        orderLines = getNormsDataList(this, normsLevel, false, orderLines, true);
                    }
                }
                ArrayList<OrderLines.OrderLine> resultList = new ArrayList<>();
                // "ALL" and "0" both become "0", meaning the key is not applied below.
                String priKey = primarySelection.equals("ALL") ? "0" : primarySelection;
                String secKey = secondarySelection.equals("ALL") ? "0" : secondarySelection;
                for (int i = 0; i < orderLines.size(); i++) {
                    OrderLines.OrderLine currentLine = orderLines.get(i);
                    String priVal = "";
                    String secVal = "";
                    String groupVal = "";
                    // Round mode 0 matches exact primary/secondary keys with apostrophes removed.
                    // Other modes test whether the group code starts with the key.
                    if (LocationConfig.getRoundMode() == 0) {
                        priVal = currentLine.getPrimaryKey() != null ? currentLine.getPrimaryKey().replace("'", "") : "";
                        secVal = currentLine.getSecondaryKey() != null ? currentLine.getSecondaryKey().replace("'", "") : "";
                    } else {
                        groupVal = currentLine.getGroupCode() != null ? currentLine.getGroupCode().replace("'", "") : "";
                    }
                    if (priKey.length() > 0 || secKey.length() > 0 || normsLevel != 0 || subNormsLevel != 0 || groupVal.length() > 0) {
                        // With both keys set, a line must match both. Example: keys "A" and "B"
                        // keep a line with primary "A" and secondary "B" and drop one with "A" and
                        // "C". Survivors then pass through filterByStatus.
                        if (!priKey.equals("0") && !secKey.equals("0")) {
                            if ((priVal.equals(priKey) && secVal.equals(secKey)) || groupVal.startsWith(secKey) && groupVal.startsWith(priKey)) {
                                currentLine = filterByStatus(currentLine);
                                if (currentLine == null) continue;
                            } else continue;
                        } else if (!priKey.equals("0")) {
                            if (priVal.equals(priKey) || groupVal.startsWith(priKey)) {
                                currentLine = filterByStatus(currentLine);
                                if (currentLine == null) continue;
                            } else continue;
                        } else if (!secKey.equals("0")) {
                            if (secVal.equals(secKey) || groupVal.startsWith(secKey)) {
                                currentLine = filterByStatus(currentLine);
                                if (currentLine == null) continue;
                            } else continue;
                        } else if (!priKey.equals("0") && !secKey.equals("0")) {
                            if (!((priVal.equals(String.valueOf(priKey)) && secVal.equals(String.valueOf(secKey))) || groupVal.startsWith(secKey) && groupVal.startsWith(String.valueOf(priKey))))
                                continue;
                        } else {
                            wildCardMatch(currentLine);
                            // This branch means neither key is set. The nested ifs drop every line
                            // when no norm or sub-norm is selected either, and that case then
                            // publishes the whole list below instead of resultList. With a norm or
                            // sub-norm selected, lines are kept only if filterByStatus passes
                            // them.
                            if (priKey.equals("0") || !priVal.equals(String.valueOf(priKey)))
                                if (secKey.equals("0") || !secVal.equals(String.valueOf(secKey)))
                                    if (normsLevel == 0 && subNormsLevel == 0)
                                        if (priKey.equals("0") || !groupVal.startsWith(String.valueOf(priKey)))
                                            if (secKey.equals("0") || !groupVal.startsWith(String.valueOf(secKey)))
                                                continue;
                            if (normsLevel != 0) {
                                currentLine = filterByStatus(currentLine);
                                if (currentLine == null) continue;
                            } else if (subNormsLevel != 0) {
                                currentLine = filterByStatus(currentLine);
                                if (currentLine == null) continue;
                            }
                        }
                        resultList.add(currentLine);
                    }
                }
                // resultList is used only when a key, norm or sub-norm is active. Otherwise the
                // narrowed input list is published unchanged.
                if (!priKey.equals("0") || !secKey.equals("0") || normsLevel != 0 || subNormsLevel != 0) {
                    sourceItems = resultList;
                } else sourceItems = orderLines;
                onDataChanged(sourceItems);
                filteredItems = new ArrayList<>();
                filteredItems = sourceItems;
                onListUpdated();
                String headerText = filterTitle.getText().toString();
                // Strips a previous " (n)" suffix, including the space before it, so the count is
                // not appended twice, e.g. "Promo (12)" becomes "Promo".
                if (headerText.contains("(")) {
                    headerText = headerText.substring(0, headerText.indexOf("(") - 1);
                }
                ArrayList<String> groupCodes;
                // Mode 0 counts lines. Other modes count distinct non-null group codes, so four
                // lines in two groups show 2.
                if (LocationConfig.getGroupCountMode() == 0) {
                    filterTitle.setText(headerText + " (" + sourceItems.size() + ")");
                } else {
                    groupCodes = new ArrayList<>();
                    for (OrderLines.OrderLine item : sourceItems) {
                        if (item.getGroupCode() != null && !groupCodes.contains(item.getGroupCode()))
                            groupCodes.add(item.getGroupCode());
                    }
                    filterTitle.setText(headerText + " (" + groupCodes.size() + ")");
                }
                // A filter label still showing the "All" text is relabelled with its hierarchy
                // level name, e.g. "Brand (All)". It is left alone if the name is empty.
                if (primaryFilterText.getText().toString().contains(getString(R.string.Msg_All))) {
                    String labelText = "";
                    if (LocationConfig.getRoundMode() == 0)
                        labelText = LocationConfig.getCurrencyLabel(LocationConfig.getPrintStyle());
                    else
                        labelText = DbCommon.getHierarchyLevelName(TransactionBase.this, "PRODUCT", LocationConfig.getPrintStyle());
                    if (labelText != null && labelText.length() > 0)
                        primaryFilterText.setText(labelText + " (" + getString(R.string.Msg_All) + ")");
                }
                if (secondaryFilterText.getText().toString().contains(getString(R.string.Msg_All))) {
                    String labelText = "";
                    if (LocationConfig.getRoundMode() == 0) {
                        labelText = LocationConfig.getCurrencyLabel(LocationConfig.getSecondaryHierarchyLevel());
                    } else
                        labelText = DbCommon.getHierarchyLevelName(TransactionBase.this, "PRODUCT", LocationConfig.getSecondaryHierarchyLevel());
                    if (labelText != null && labelText.length() > 0)
                        secondaryFilterText.setText(labelText + " (" + getString(R.string.Msg_All) + ")");
                }
                // Reapplies the search text to the new sourceItems and republishes, overwriting
                // filteredItems and the count set above.
                refreshList();
            } catch (Exception e) {
                FileLogger.logException("filterdData", e, this.getClass().getSimpleName());
            }
        }
    }

    /**
     * Builds a zero display string with one part per unit option, e.g. "0/0/0" for three units. It
     * fills each display field only when that field is null, empty or "0", so entered values are
     * kept. displayQty1 and displayQty2 are reset together, as are displayQuantity and
     * convertedQuantity.
     */
    public OrderLines.OrderLine resetDisplayQty(OrderLines.OrderLine orderItem) {
        try {
            if (orderItem.getUnitOptions() == null || orderItem.getUnitOptions().size() == 0) {
                orderItem.setUnitOptions(UomConverter.getBUOMListByItemCode(TransactionBase.this, orderItem.getItemCode(), true));
            }
            String resetQty = "0";
            for (int loop = 0; loop < orderItem.getUnitOptions().size(); loop++) {
                if (loop > 0) {
                    resetQty = resetQty + "/0";
                }
            }
            if (orderItem.getDisplayQty1() == null || orderItem.getDisplayQty1().length() == 0 || orderItem.getDisplayQty1().equals("0")) {
                orderItem.setDisplayQty1(resetQty);
                orderItem.setDisplayQty2(resetQty);
            }
            if (orderItem.getDisplayQuantity() == null || orderItem.getDisplayQuantity().length() == 0 || orderItem.getDisplayQuantity().equals("0")) {
                orderItem.setDisplayQuantity(resetQty);
                orderItem.setConvertedQuantity(resetQty);
            }
            if (orderItem.getDisplayQty5() == null || orderItem.getDisplayQty5().length() == 0 || orderItem.getDisplayQty5().equals("0")) {
                orderItem.setDisplayQty5(resetQty);
            }
            if (orderItem.getDisplayQty6() == null || orderItem.getDisplayQty6().length() == 0 || orderItem.getDisplayQty6().equals("0")) {
                orderItem.setDisplayQty6(resetQty);
            }
            if (orderItem.getDisplayQty4() == null || orderItem.getDisplayQty4().length() == 0 || orderItem.getDisplayQty4().equals("0")) {
                orderItem.setDisplayQty4(resetQty);
            }
            if (orderItem.getDisplayQty7() == null || orderItem.getDisplayQty7().length() == 0 || orderItem.getDisplayQty7().equals("0")) {
                orderItem.setDisplayQty7(resetQty);
            }
        } catch (Exception e) {
            FileLogger.logException("resetDisplayQty", e, this.getClass().getSimpleName());
        }
        return orderItem;
    }

    /**
     * Hook called by onBtnKeyPadUp with the new keypad row. It has no body here.
     */
    public void onKeyPadSelect(int position) {
    }

    @Override
    public void onSearchQueryChanged(String query) {
        FileLogger.writeTaggedLog("OnBtnSearch:" + query, this.getClass().getSimpleName(), Log.INFO, "NAV");
        searchText = query;
        refreshList();
        AppUtils.saveHistory(this, query);
    }

    /**
     * Publishes the lines matching every search term, or the given list itself when the search
     * text is empty. It then rewrites the count suffix on filterTitle the same way applyFilters
     * does.
     */
    public void filterForSearch(ArrayList<OrderLines.OrderLine> orderLines) {
        try {
            ArrayList<OrderLines.OrderLine> resultList = new ArrayList<>();
            if (searchText != null && searchText.length() != 0) {
                for (int i = 0; i < orderLines.size(); i++) {
                    OrderLines.OrderLine currentLine = orderLines.get(i);
                    boolean matchFound = wildCardMatch(currentLine);
                    if (matchFound) resultList.add(currentLine);
                }
            } else
                resultList = orderLines;
            onDataChanged(resultList);
            filteredItems = new ArrayList<>();
            filteredItems = resultList;
            onListUpdated();
            String headerText = filterTitle.getText().toString();
            if (headerText.contains("(")) {
                headerText = headerText.substring(0, headerText.indexOf("(") - 1);
            }
            ArrayList<String> groupCodes;
            if (LocationConfig.getGroupCountMode() == 0) {
                filterTitle.setText(headerText + " (" + resultList.size() + ")");
            } else {
                groupCodes = new ArrayList<>();
                for (OrderLines.OrderLine item : resultList) {
                    if (item.getGroupCode() != null && !groupCodes.contains(item.getGroupCode()))
                        groupCodes.add(item.getGroupCode());
                }
                filterTitle.setText(headerText + " (" + groupCodes.size() + ")");
            }
        } catch (Exception e) {
            FileLogger.logException("filteredDataForSearch", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Overridden with an empty body, so this keypad button does nothing unless a subclass
     * overrides it again.
     */
    @Override
    public void btnKeyPadMinus(View v) {

    }

    @Override
    public void btnKeyPadOk(View v) {
        try {
            // The inherited OK handling runs first. Only then is the edited row collapsed and the
            // pending collapse cleared.
            super.btnKeyPadOk(v);
            if (keyPadGroupIndex >= 0) {
                collapsedGroupIndex = -1;
                listView.collapseGroup(keyPadGroupIndex);
            }
        } catch (Exception e) {
            FileLogger.logException("btnKeyPadOk", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Overridden with an empty body, so this keypad button does nothing unless a subclass
     * overrides it again.
     */
    @Override
    public void btnKeyPadPlus(View v) {

    }

    /**
     * Narrowing for a selected sub-norm. A non-empty subNormsCode with type "PromoProducts" keeps
     * lines with promo flag "1". Any other non-empty code keeps lines carrying the sub-norm
     * through getNormsDataList in custom-norm, reduce mode. An empty code keeps every line. An
     * exception is logged and an empty list is returned.
     */
    public ArrayList<OrderLines.OrderLine> getFilteredSubNorms(ArrayList<OrderLines.OrderLine> orderLines) {
        ArrayList<OrderLines.OrderLine> filteredResults = new ArrayList<>();
        try {
            if (subNormsCode != null && !subNormsCode.equals("")) {
                if (normsType.equals("PromoProducts")) {
                    int level = 0;
                    for (DbCategoryBase catItem : categories) {
                        // Color level 1 is used only when a "PromoProducts" category has level 1.
                        // Otherwise promo lines get 0.
                        if (catItem.getCategoryNumber().equals("PromoProducts") && catItem.getLevel() == 1) {
                            level = 1;
                            break;
                        }
                    }
                    for (int i = 0; i < orderLines.size(); i++) {
                        OrderLines.OrderLine currentLine = orderLines.get(i);
                        if (currentLine.getPromoFlag() != null && currentLine.getPromoFlag().equals("1")) {
                            currentLine.setColorLevel(level);
                            filteredResults.add(currentLine);
                        }
                    }
                } else {
                    filteredResults = getNormsDataList(this, subNormsLevel, true, orderLines, true);
                }
            } else {
                filteredResults = orderLines;
                // Every line gets color level 1 when a level-1 category is described by the "All"
                // text. Otherwise color levels are left as they were.
                for (DbCategoryBase catItem : categories) {
                    if (catItem.getCategoryDescription().equals(getString(R.string.Msg_All)) && catItem.getLevel() == 1) {
                        for (int i = 0; i < orderLines.size(); i++) {
                            OrderLines.OrderLine currentLine = orderLines.get(i);
                            currentLine.setColorLevel(catItem.getLevel());
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getFilteredSubNormsList", e, this.getClass().getSimpleName());
        }
        return filteredResults;
    }

    /**
     * Makes the category at the index the current norm and fires onFilterChanged. getNormsDetails
     * returns a blank category for an out-of-range index instead of throwing.
     */
    public void selectAdvanceSpinner(int index) {
        try {
            DbCategoryBase category = getNormsDetails(index);
            normsLevel = category.getType();
            normsType = category.getCategoryNumber();
            normsTitle = category.getCategoryDescription();
            normsDescription = category.getParentName();
            filterTitle.setText(normsTitle);
            onFilterChanged();
        } catch (Exception e) {
            FileLogger.logException("setAdvanceSpinner3 - onItemSelected", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Splits the search text on single spaces. Every term must appear, ignoring case, in the name,
     * the description or the category name, so "cola 330" matches "COLA CAN 330ML". Gross mode 1
     * matches the alternate name instead of the item name. An empty term, as from a double space,
     * matches anything.
     */
    public boolean wildCardMatch(OrderLines.OrderLine orderItem) {
        boolean matchFound = false;
        try {
            String[] searchTerms = null;
            if (String.valueOf(searchText).contains(" ")) {
                searchTerms = String.valueOf(searchText).split(" ");
            } else {
                searchTerms = new String[1];
                searchTerms[0] = String.valueOf(searchText);
            }
            for (String term : searchTerms) {
                String nameText;
                if (LocationConfig.getGrossMode() == 1) {
                    nameText = orderItem.getAltItemName().toUpperCase();
                } else {
                    nameText = orderItem.getItemName().toUpperCase();
                }
                boolean nameMatch = nameText.contains(term.toUpperCase());
                if (orderItem.getDescriptionText().toUpperCase().contains(term.toUpperCase()) || orderItem.getCategoryName().toUpperCase().contains(term.toUpperCase()) || nameMatch) {
                    matchFound = true;
                } else {
                    matchFound = false;
                    break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("wildCardFilter", e, this.getClass().getSimpleName());
        }
        return matchFound;
    }

    /**
     * Largest getType in the list. Returns 0 for an empty list or when no type exceeds 0.
     */
    public int getMaxId(ArrayList<DbCategoryBase> categories_arg) {
        int maxValue = 0;
        try {
            for (DbCategoryBase category : categories_arg) {
                if (maxValue < category.getType()) {
                    maxValue = category.getType();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getmaxId", e, this.getClass().getSimpleName());
        }
        return maxValue;
    }

    /**
     * Opens FilterHierarchy with the current selections. The ids passed are the primary, the
     * secondary when one is known, the norm level and the sub-norm level. Unset values fall back
     * to the first entry of each list, and a sub-norm falls back to 0. The category lists travel
     * through static fields on FilterHierarchy rather than the intent. requestId tells that screen
     * which selector was tapped, with -1 for a refresh.
     */
    public void openFilterHierarchy(int requestId) {
        try {
            ArrayList<String> hierarchyLevels = new ArrayList<>();
            // Throws when no primary is selected and primaryCategories is empty. The exception is
            // logged and the screen does not open.
            hierarchyLevels.add(!primarySelection.equals("0") && !primarySelection.equals("ALL") ? primarySelection : primaryCategories.get(0).getCategoryNumber());
            if (!secondarySelection.equals("0") && !secondarySelection.equals("ALL")) {
                hierarchyLevels.add(secondarySelection);
            } else {
                // With no secondary chosen, the primary fallback is stored as the selection. In
                // round mode 1 the secondary list is then rebuilt under that primary before its
                // first entry is taken.
                primarySelection = hierarchyLevels.get(0);
                if (LocationConfig.getRoundMode() == 1) showSubHierarchy();
                // If secondaryCategories is null only three ids are sent, so the positions of the
                // norm and sub-norm ids shift by one.
                if (secondaryCategories != null) {
                    hierarchyLevels.add(secondaryCategories.get(0).getCategoryNumber());
                }
            }
            if (normsLevel == 0) {
                hierarchyLevels.add("" + categories.get(0).getType());
            } else {
                hierarchyLevels.add("" + normsLevel);
            }
            if (subNormsLevel == 0) {
                hierarchyLevels.add("" + 0);
            } else {
                hierarchyLevels.add("" + subNormsLevel);
            }
            Intent intentHierarchy = new Intent(this, FilterHierarchy.class);
            FilterHierarchy.hierarchyLevels = new ArrayList<>();
            FilterHierarchy.productCategories = allCategories;
            FilterHierarchy.hierarchyLevels.add(primaryCategories);
            FilterHierarchy.hierarchyLevels.add(secondaryCategories);
            FilterHierarchy.hierarchyLevels.add(categories);
            // Three hierarchy lists are sent, so the size extra is 4.
            intentHierarchy.putExtra(FilterHierarchy.filterSizeKey, (FilterHierarchy.hierarchyLevels.size() + 1));
            intentHierarchy.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
            intentHierarchy.putStringArrayListExtra(FilterHierarchy.selectedIdKey, hierarchyLevels);
            intentHierarchy.putExtra(FilterHierarchy.screenTypeKey, requestId);
            intentHierarchy.putExtra(FilterHierarchy.selectedFilterKey, 0);
            startActivityForResult(intentHierarchy, requestCode);
        } catch (Exception e) {
            FileLogger.logException("btnCollapseExpandInfo", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Returns the category at the index, or an empty DbCategoryBase when the index is out of range
     * or categories is null.
     */
    public DbCategoryBase getNormsDetails(int index) {
        DbCategoryBase category = new DbCategoryBase();
        try {
            category = categories.get(index);
        } catch (Exception e) {
            FileLogger.logException("getNormsDetails", e, this.getClass().getSimpleName());
        }
        return category;
    }

    @Override
    public void onSwipeRight() {
        // A right swipe moves to the previous norm filter and a left swipe to the next.
        onBtnPrevFilter(null);
    }

    /**
     * Hook receiving each list just before it becomes filteredItems. It has no body here.
     */
    public void onDataChanged(ArrayList<OrderLines.OrderLine> filteredResults) {

    }

    @Override
    public void onSwipeLeft() {
        showNextFilter();
    }

    /**
     * Publishes the given lines, or only the search matches when search text is set. Unlike
     * refreshList, the title is rebuilt from normsTitle, or from subNormsCode when a sub-norm is
     * active. The count in the title is taken from the full list, not the search matches.
     */
    public void setOrderSummary(ArrayList<OrderLines.OrderLine> orderLines) {
        if (orderLines != null) {
            try {
                ArrayList<String> groupCodes;
                ArrayList<OrderLines.OrderLine> searchResults = new ArrayList<>();
                for (int i = 0; i < orderLines.size(); i++) {
                    OrderLines.OrderLine currentLine = orderLines.get(i);
                    if (!searchText.equals("") && wildCardMatch(currentLine))
                        searchResults.add(currentLine);
                }
                filteredItems = new ArrayList<>();
                if (!searchText.equals("")) {
                    onDataChanged(searchResults);
                    filteredItems = searchResults;
                } else {
                    onDataChanged(orderLines);
                    filteredItems = orderLines;
                }
                String headerText = "";
                if (LocationConfig.getGroupCountMode() == 0) {
                    if (subNormsLevel == 0) {
                        headerText = normsTitle + " (" + orderLines.size() + ")";
                    } else {
                        headerText = subNormsCode + " (" + orderLines.size() + ")";
                    }
                    filterTitle.setText(headerText);
                } else {
                    groupCodes = new ArrayList<>();
                    for (OrderLines.OrderLine item : orderLines) {
                        if (item.getGroupCode() != null && !groupCodes.contains(item.getGroupCode()))
                            groupCodes.add(item.getGroupCode());
                    }
                    if (subNormsLevel == 0) {
                        headerText = normsTitle + " (" + groupCodes.size() + ")";
                    } else {
                        headerText = subNormsCode + " (" + groupCodes.size() + ")";
                    }
                    filterTitle.setText(headerText);
                }
                onListUpdated();
            } catch (Exception e) {
                FileLogger.logException("setDataOrderSummary", e, this.getClass().getSimpleName());
            }
        }
    }

    /**
     * Hook called after filteredItems is replaced. It has no body here.
     */
    public void onListUpdated() {
    }

    /**
     * Returns the quantity times 12 when the dozen button shows the dozen label and dozens are not
     * disabled, e.g. "5" becomes "60". Otherwise the text is returned unchanged. A non-integer
     * quantity or a null button is logged and returns an empty string.
     */
    public String dozenCalculation(String qty) {
        String result = "";
        try {
            if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !dozenDisabled) {
                result = String.valueOf((Integer.parseInt(qty) * 12));
            } else {
                result = qty;
            }
        } catch (Exception e) {
            FileLogger.logException("dozenCalculation", e, this.getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Reopens the hierarchy screen with request id -1.
     */
    public void refreshFilters() {
        openFilterHierarchy(-1);
    }

    /**
     * Hook called after selectAdvanceSpinner changes the norm. It has no body here.
     */
    public void onFilterChanged() {
    }

    /**
     * Applies the search text to sourceItems, or to cachedItems through filterForSearch, and
     * publishes the result with an updated count. An empty search publishes sourceItems itself.
     */
    public void refreshList() {
        try {
            if (showingCachedItems) {
                filterForSearch(cachedItems);
            } else {
                ArrayList<OrderLines.OrderLine> resultList = new ArrayList<>();
                int totalSize = 0;
                if (sourceItems != null) totalSize = sourceItems.size();
                if (searchText != null && searchText.length() != 0) {
                    for (int k = 0; k < sourceItems.size(); k++) {
                        OrderLines.OrderLine currentLine = sourceItems.get(k);
                        boolean matchFound = wildCardMatch(currentLine);
                        if (matchFound) resultList.add(currentLine);
                    }
                } else
                    resultList = sourceItems;
                onDataChanged(resultList);
                filteredItems = new ArrayList<>();
                filteredItems = resultList;
                onListUpdated();
                String headerText = filterTitle.getText().toString();
                if (headerText.contains("(")) {
                    headerText = headerText.substring(0, headerText.indexOf("(") - 1);
                }
                ArrayList<String> groupCodes;
                if (LocationConfig.getGroupCountMode() == 0) {
                    filterTitle.setText(headerText + " (" + resultList.size() + ")");
                } else {
                    groupCodes = new ArrayList<>();
                    for (OrderLines.OrderLine item : resultList) {
                        if (item.getGroupCode() != null && !groupCodes.contains(item.getGroupCode()))
                            groupCodes.add(item.getGroupCode());
                    }
                    filterTitle.setText(headerText + " (" + groupCodes.size() + ")");
                }
            }
        } catch (Exception e) {
            FileLogger.logException("filteredDataForSearch", e, this.getClass().getSimpleName());
        }
    }

    public void confirmGoBack() {
        FileLogger.writeTaggedLog("Alert:Go Back?", this.getClass().getSimpleName(), Log.INFO, "NAV");
        // Stock-take mode swaps in a different confirmation message. Both messages share the same
        // dialog.
        String confirmText = getString(stockTakeMode ? R.string.Msg_Stock_Take_DoUWantGoBack : R.string.Msg_DoUWantGoBack);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.LblText_Exit));
        // The dialog is not cancelable, so only OK or Cancel closes it. OK goes through the
        // debounced listener and calls onGoBack before dismissing.
        alert.setMessage(confirmText).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog("Yes Pressed on Go Back", getClass().getSimpleName(), Log.INFO, "NAV");
                onGoBack();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Hook run when the user confirms leaving. It has no body here.
     */
    public void onGoBack() {
    }

    /**
     * Hides the info header. A layout without that view throws, and the exception is logged.
     */
    public void hideHeaders() {
        try {
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.linInfo);
            headerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            FileLogger.logException("hideHeaders", e, this.getClass().getSimpleName());
        }
    }

    public void hideKeyboard() {
        // Does nothing when no view has focus. Otherwise it also clears focus from the search
        // view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            searchView.clearFocus();
        }
    }

    /**
     * Round mode 0 loads primary and secondary categories for the configured hierarchy levels,
     * selects the first of each and shows their descriptions. Other modes build the lists from the
     * product hierarchy instead. An empty list throws at get(0), and the exception is logged with
     * the selections unchanged.
     */
    public void loadAdvanceSpinner() {
        try {
            if (LocationConfig.getRoundMode() == 0) {
                allCategories = new ArrayList<>();
                primaryCategories = DbCategoryBase.loadCategories(TransactionBase.this, LocationConfig.getPrintStyle());
                secondaryCategories = DbCategoryBase.loadCategories(TransactionBase.this, LocationConfig.getSecondaryHierarchyLevel());
                allCategories.addAll(primaryCategories);
                allCategories.addAll(secondaryCategories);
                primarySelection = primaryCategories.get(0).getCategoryNumber();
                secondarySelection = secondaryCategories.get(0).getCategoryNumber();
                primaryFilterText.setText(primaryCategories.get(0).getCategoryDescription());
                secondaryFilterText.setText(secondaryCategories.get(0).getCategoryDescription());
            } else {
                loadHierarchyFilter();
            }
        } catch (Exception e) {
            FileLogger.logException("loadAdvanceSpinner", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Moves keypad entry to the row above and stops at row 0. The previously tracked row is
     * collapsed, and the new row is recorded only when a collapse was pending. The entered
     * quantities are cleared before the hook runs and the row expands.
     */
    public void onBtnKeyPadUp(View v) {
        try {
            if (keyPadGroupIndex > 0) {
                keyPadGroupIndex--;
            }
            keyPadOpened = true;
            if (collapsedGroupIndex != -1) {
                listView.collapseGroup(collapsedGroupIndex);
                collapsedGroupIndex = keyPadGroupIndex;
            }
            qtyOne = 0;
            qtyTwo = 0;
            qtyThree = 0;
            qtyFour = 0;
            onKeyPadSelect(keyPadGroupIndex);
            listView.expandGroup(keyPadGroupIndex);
        } catch (Exception e) {
            FileLogger.logException("onBtnKeyPadUp", e, this.getClass().getSimpleName());
        }
    }

    public void onBtnPrevFilter(View v) {
        try {
            //Go to Previous Filter
            FileLogger.writeTaggedLog("onBtnPrevFilter", this.getClass().getSimpleName(), Log.INFO, "NAV");
            showingCachedItems = false;
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            // Sub-norm state is cleared before moving, so the new norm is not narrowed by an old
            // sub-norm.
            resetSubNormsFilter();
            int idx = -1;
            // Takes the last category whose type equals normsLevel. idx stays -1 when none
            // matches.
            for (int n = 0; n < categories.size(); n++) {
                DbCategoryBase category = categories.get(n);
                if (category.getType() == normsLevel) idx = n;
            }
            // Wraps around. At the first category, or when the current one is not found, the last
            // category is selected, e.g. index 0 of 4 goes to index 3.
            if (idx > 0) {
                idx--;
                selectAdvanceSpinner(idx);
            } else {
                selectAdvanceSpinner(categories.size() - 1);
            }
        } catch (Exception e) {
            FileLogger.logException("onBtnPrevFilter", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The progress dialog is dismissed before super.onDestroy so it does not outlive its
            // window.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            FileLogger.writeTaggedLog("TransactionBase-OnDestroy", this.getClass().getSimpleName(), Log.INFO, "NAV");
        } catch (Exception e) {
            FileLogger.logException("onDestroy", e, this.getClass().getSimpleName());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the keypad first when it is open. Otherwise it collapses an expanded search
        // view and clears the search text, without refreshing the list. Only when neither applies
        // does it ask to go back. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                FileLogger.writeTaggedLog("onKeyDown - keyPadLayout hide", this.getClass().getSimpleName(), Log.INFO, "NAV");
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);
                if (collapsedGroupIndex != -1) {
                    listView.collapseGroup(collapsedGroupIndex);
                    collapsedGroupIndex = -1;
                    keyPadGroupIndex = 0;
                }
                qtyOne = 0;
                qtyTwo = 0;
                qtyThree = 0;
                qtyFour = 0;
                // Closing the keypad puts the window back into full-screen mode.
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
                if (mToolbar.hasExpandedActionView()) {
                    mToolbar.collapseActionView();
                    searchText = "";
                } else {
                    confirmGoBack();
                }

            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            confirmGoBack();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            scanBarcode();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The app language is applied again on every resume, after super.onResume.
        AppUtils.setLanguage(this);
    }

    /**
     * Keypad layout click handler with an empty body.
     */
    public void onlinKeypad(View v) {

    }

    /**
     * Maps the tapped selector to a request id for FilterHierarchy: 1 for the first, 2 for the
     * second and 3 for the RB selector. The RB selector also leaves cached-item mode. Taps from
     * any other view are ignored.
     */
    public void ontvSpnCategoryClick(View view) {
        int requestId;
        switch (view.getId()) {
            case R.id.tvSpnCategory1:
                requestId = 1;
                break;
            case R.id.tvSpnCategory2:
                requestId = 2;
                break;
            case R.id.tvSpnCategoryRB:
                showingCachedItems = false;
                requestId = 3;
                break;
            default:
                return;
        }
        openFilterHierarchy(requestId);
    }

    /**
     * Builds the category lists from the product hierarchy. The primary list starts with an "ALL"
     * entry, and each hierarchy row is kept only if some product hierarchy code starts with its
     * number. Kept rows go into allCategories, and into primaryCategories when their level equals
     * the print-style level. Both selections are then reset to "ALL", and both filter labels show
     * its description.
     */
    public void loadHierarchyFilter() {
        try {
            ArrayList<String> prodCodes = DbCommon.getProductHierarchyCodes(this);
            allCategories = new ArrayList<>();
            primaryCategories = new ArrayList<>();
            Cursor hierarchy = DbCommon.getProductHierarchyAll(this);
            DbCategoryBase catBase = new DbCategoryBase();
            catBase.setCategoryNumber("ALL");
            catBase.setCategoryDescription(getString(R.string.Msg_All));
            primaryCategories.add(catBase);
            allCategories.add(catBase);
            String colCat = "Hierarchy_NameA";
            String fallbackCol = "Hierarchy_Name";
            // English or no language reads Hierarchy_Name and falls back to Hierarchy_NameA. Any
            // other language reverses the two.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                colCat = "Hierarchy_Name";
                fallbackCol = "Hierarchy_NameA";
            }
            if (hierarchy != null) {
                if (hierarchy.moveToFirst()) {
                    do {
                        DbCategoryBase newValue = new DbCategoryBase();
                        String catNum = hierarchy.getString(hierarchy.getColumnIndex("Parent_Hierarchy"));
                        newValue.setCategoryNumber(catNum);
                        newValue.setCategoryDescription(hierarchy.getString(hierarchy.getColumnIndex(colCat)));
                        int level = hierarchy.getInt(hierarchy.getColumnIndex("Hierarchy_Level"));
                        // The hierarchy level is stored through setChildCount. showSubHierarchy
                        // later compares that value with the secondary level.
                        newValue.setChildCount(level);
                        if (newValue.getCategoryDescription() == null || newValue.getCategoryDescription().length() == 0) {
                            newValue.setCategoryDescription(hierarchy.getString(hierarchy.getColumnIndex(fallbackCol)));
                        }
                        for (int i = 0; i < prodCodes.size(); i++) {
                            String prodCode = prodCodes.get(i);
                            if (prodCode.trim().startsWith(catNum.trim())) {
                                if (level == LocationConfig.getPrintStyle()) primaryCategories.add(newValue);
                                allCategories.add(newValue);
                                break;
                            }
                        }
                    } while (hierarchy.moveToNext());
                }
                hierarchy.close();
            }
            // Both selections end up as "ALL", the first primary entry, and the secondary label
            // shows the primary entry's description.
            secondarySelection = primarySelection = primaryCategories.get(0).getCategoryNumber();
            primaryFilterText.setText(primaryCategories.get(0).getCategoryDescription());
            secondaryFilterText.setText(primaryCategories.get(0).getCategoryDescription());
        } catch (Exception e) {
            FileLogger.logException("loadHierarchyMasterFilterData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds secondaryCategories from allCategories. It starts with an "ALL" entry labelled with
     * the secondary level name, then adds categories at the secondary level. When a primary is
     * chosen, only numbers starting with it are kept, e.g. primary "10" keeps "1020" but not
     * "2010". An "ALL" or "0" primary keeps every category at that level.
     */
    public void showSubHierarchy() {
        try {
            secondaryCategories = new ArrayList<>();
            DbCategoryBase catBase = new DbCategoryBase();
            catBase.setCategoryNumber("ALL");
            String defaultCat = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getSecondaryHierarchyLevel());
            if (defaultCat != null && defaultCat.length() > 0) {
                catBase.setCategoryDescription(defaultCat + " (" + getString(R.string.Msg_All) + ")");
            } else catBase.setCategoryDescription(getString(R.string.Msg_All));
            secondaryCategories.add(catBase);
            String pSel = primarySelection;
            if (primarySelection.equals("0") || primarySelection.equals("ALL")) pSel = null;
            for (int i = 0; i < allCategories.size(); i++) {
                DbCategoryBase category = allCategories.get(i);
                if (pSel == null) {
                    if (category.getChildCount() == LocationConfig.getSecondaryHierarchyLevel())
                        secondaryCategories.add(category);
                } else {
                    if (category.getChildCount() == LocationConfig.getSecondaryHierarchyLevel() && category.getCategoryNumber().startsWith(pSel)) {
                        secondaryCategories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadSubHierarchyMasterFilterData", e, this.getClass().getSimpleName());
        }
    }

    public void showNextFilter() {
        try {
            FileLogger.writeTaggedLog("OnBtnNextFilter", this.getClass().getSimpleName(), Log.INFO, "NAV");
            showingCachedItems = false;
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            resetSubNormsFilter();
            int idx = -1;
            for (int n = 0; n < categories.size(); n++) {
                DbCategoryBase category = categories.get(n);
                if (category.getType() == normsLevel) idx = n;
            }
            // Wraps to the first category after the last. A normsLevel not found in the list (idx
            // -1) also goes to index 0.
            if (idx < categories.size() - 1) {
                idx++;
                selectAdvanceSpinner(idx);
            } else {
                selectAdvanceSpinner(0);
            }
        } catch (Exception e) {
            FileLogger.logException("onBtnNextFilter", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Does nothing when no row is expanded. Otherwise it collapses the row, hides the keypad and
     * clears both row indexes.
     */
    public void collapseExpandedGroup() {
        if (expandedGroupIndex != -1) {
            listView.collapseGroup(expandedGroupIndex);
            keypadLayout.setVisibility(View.GONE);
            footerToolbar.setVisibility(View.VISIBLE);
            collapsedGroupIndex = -1;
            expandedGroupIndex = -1;
        }
    }

    public void resetSubNormsFilter() {
        try {
            subNormsLevel = 0;
            subNormsCode = "";
            // normsType is cleared too, so a following selectAdvanceSpinner sets it again from the
            // chosen category.
            normsType = "";
        } catch (Exception e) {
            FileLogger.logException("resetSubNormsFilter", e, this.getClass().getSimpleName());
        }
    }

    public void scanBarcode() {
        FileLogger.writeTaggedLog("ScanBarcode", this.getClass().getSimpleName(), Log.INFO, "NAV");
        // Any open row and the keypad are closed before the scanner starts. The scan result is
        // expected back under scanRequestCode.
        collapseExpandedGroup();
        Intent intent = new Intent(this, ContinuousCaptureActivity.class);
        intent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        startActivityForResult(intent, scanRequestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same field setup as selectAdvanceSpinner for index 0, but it does not call onFilterChanged,
     * so no hook runs.
     */
    public void setAdvanceSpinnerDefault() {
        try {
            DbCategoryBase category = getNormsDetails(0);
            normsLevel = category.getType();
            normsType = category.getCategoryNumber();
            normsTitle = category.getCategoryDescription();
            normsDescription = category.getParentName();
            filterTitle.setText(normsTitle);
        } catch (Exception e) {
            FileLogger.logException("setAdvanceSpinner3", e, this.getClass().getSimpleName());
        }
    }

}
