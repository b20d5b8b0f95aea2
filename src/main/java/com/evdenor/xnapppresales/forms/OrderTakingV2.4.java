package com.evdenor.xnapppresales.forms;
import android.database.Cursor;
import android.widget.Button;

import app.core.base.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.data.AppStartup;
import app.data.RouteSettings;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PresoldOrderLine;
import app.core.base.data.model.NormReports;
import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.core.model.PreOrderManager;
import app.core.model.PreOrderManager.PreOrderItem;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import java.util.ArrayList;

/**
 * Order-taking screen that builds the category list, loads order lines into the shared
 * OrderTaking.orderLines, and overlays pre-order and stock-report values on them.
 */
public class OrderTakingV2 extends TransactionBaseV2 {

    /**
     * These are static, so the pre-order items and the preOrder flag are shared by every instance
     * of this screen.
     */
    public static ArrayList<PreOrderManager.PreOrderItem> preOrderItems = new ArrayList<>();
    public static boolean preOrder = false;
    public OrderTransaction database;
    public int categoryId = 0;
    public ArrayList<String> categoryNames;
    public int orderStatus = 0;

    public Button unitButton = null;
    public String selectedUnit = "";


    public void loadCategories() {
        try {
            // clear() empties the previous list object in place before the field is replaced, so
            // any other holder of that old list sees it empty.
            if (categories != null)//Refresh
                categories.clear();

            categories = achievementStore.getNormsCategory("ORDER");
            colorCodes = achievementStore.getColorPriorityNorms();
            achievementStore.getAllNormsSubCategoryItems();
            DbCategoryBase categoryBase = new DbCategoryBase();
            // When norm categories exist, each added entry's type is an offset from
            // getMaxCategoryId(categories), which is called again after every add, so each id
            // depends on which entries were added before it.
            if (categories != null && categories.size() != 0) {
                if (AppConfig.pageCount == 1 || LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase categoryBase1 = new DbCategoryBase();
                    categoryBase1.setType(getMaxCategoryId(categories) + 1);
                    categoryBase1.setCategoryNumber("StkTakeOrder");
                    categoryBase1.setCategoryDescription(this.getString(R.string.LblText_StockTakenShort));
                    categories.add(categoryBase1);
                }

                if (LocationConfig.getCashFlag() == 1) {
                    if (achievementStore.hasStockTakeItems()) {
                        DbCategoryBase prmProd = new DbCategoryBase();
                        prmProd.setType(getMaxCategoryId(categories) + 2);
                        prmProd.setCategoryNumber(this.getString(R.string.LblText_MSTCK));
                        prmProd.setCategoryDescription(this.getString(R.string.LblText_MSTCK));
                        categories.add(prmProd);
                    }
                }

                if (RouteSettings.getStockHistoryFlag() == 1) {
                    DbCategoryBase stockHistory = new DbCategoryBase();
                    stockHistory.setType(getMaxCategoryId(categories) + 3);
                    stockHistory.setCategoryNumber(this.getString(R.string.Msg_StockHistory));
                    stockHistory.setCategoryDescription(this.getString(R.string.Msg_StockHistory));
                    categories.add(stockHistory);

                    DbCategoryBase stockMandatory = new DbCategoryBase();
                    stockMandatory.setType(getMaxCategoryId(categories) + 4);
                    stockMandatory.setCategoryNumber(this.getString(R.string.Lbl_StockMandatory));
                    stockMandatory.setCategoryDescription(this.getString(R.string.Lbl_StockMandatory));
                    categories.add(stockMandatory);
                }

                if (RouteSettings.getCapQuotaFlag() != 0) {
                    DbCategoryBase capQuota = new DbCategoryBase();
                    capQuota.setType(getMaxCategoryId(categories) + 7);
                    capQuota.setCategoryNumber("CapQuota");
                    capQuota.setCategoryDescription(this.getString(R.string.TitleText_CapQuota));
                    categories.add(capQuota);

                }

                //Assortment
                ArrayList<DbCategoryBase> assortmentCategories = achievementStore.getAssortmentNorms();
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortment = new DbCategoryBase();
                    assortment.setType(getMaxCategoryId(categories) + 8);
                    assortment.setCategoryNumber("ASSORTMENT");
                    assortment.setCategoryDescription(this.getString(R.string.Text_Assortment));
                    assortment.setChildren(assortmentCategories);
                    categories.add(assortment);
                }


                // The order-taken entry is left out while the static preOrder flag is set.
                if (!preOrder) {
                    DbCategoryBase orderTaken = new DbCategoryBase();
                    orderTaken.setType(getMaxCategoryId(categories) + 5);
                    orderTaken.setCategoryNumber(this.getString(R.string.LblText_OrderTaken));
                    orderTaken.setCategoryDescription(this.getString(R.string.LblText_OrderTaken));
                    categories.add(orderTaken);
                }

                // The pre-order-taken entry is added only when the location sequence is 1.
                if (LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase preOrderTaken = new DbCategoryBase();
                    preOrderTaken.setType(getMaxCategoryId(categories) + 6);
                    preOrderTaken.setCategoryNumber("PreOrderTaken");
                    preOrderTaken.setCategoryDescription(this.getString(R.string.LblText_PreOrderTaken));
                    categories.add(preOrderTaken);
                }

            } else {
                categoryBase.setType(2);
                categoryBase.setCategoryNumber("ALL");
                categoryBase.setCategoryDescription(this.getString(R.string.Msg_All));
                categories.add(categoryBase);


                DbCategoryBase prmProd = new DbCategoryBase();
                prmProd.setType(3);
                prmProd.setCategoryNumber("PromoProducts");
                prmProd.setCategoryDescription(this.getString(R.string.LblText_PromoProducts));
                categories.add(prmProd);

                DbCategoryBase specialProd = new DbCategoryBase();
                specialProd.setType(4);
                specialProd.setCategoryNumber("SpecialItems");
                specialProd.setCategoryDescription(this.getString(R.string.LblText_SpecialItems));
                categories.add(specialProd);

                if (AppConfig.pageCount == 1 || LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase categoryBase1 = new DbCategoryBase();
                    categoryBase1.setType(5);
                    categoryBase1.setCategoryNumber("StkTakeOrder");
                    categoryBase1.setCategoryDescription(this.getString(R.string.LblText_StockTakenShort));
                    categories.add(categoryBase1);
                }

                if (LocationConfig.getCashFlag() == 1) {
                    if (achievementStore.hasStockTakeItems()) {
                        DbCategoryBase mstckProd = new DbCategoryBase();
                        mstckProd.setType(6);
                        mstckProd.setCategoryNumber(this.getString(R.string.LblText_MSTCK));
                        mstckProd.setCategoryDescription(this.getString(R.string.LblText_MSTCK));
                        categories.add(mstckProd);
                    }
                }

                if (RouteSettings.getStockHistoryFlag() == 1) {
                    DbCategoryBase stockHistory = new DbCategoryBase();
                    stockHistory.setType(7);
                    stockHistory.setCategoryNumber(this.getString(R.string.Msg_StockHistory));
                    stockHistory.setCategoryDescription(this.getString(R.string.Msg_StockHistory));
                    categories.add(stockHistory);

                    DbCategoryBase stockMandatory = new DbCategoryBase();
                    stockMandatory.setType(8);
                    stockMandatory.setCategoryNumber(this.getString(R.string.Lbl_StockMandatory));
                    stockMandatory.setCategoryDescription(this.getString(R.string.Lbl_StockMandatory));
                    categories.add(stockMandatory);
                }


                if (RouteSettings.getCapQuotaFlag() != 0) {
                    DbCategoryBase capQuota = new DbCategoryBase();
                    capQuota.setType(11);
                    capQuota.setCategoryNumber("CapQuota");
                    capQuota.setCategoryDescription(this.getString(R.string.TitleText_CapQuota));
                    categories.add(capQuota);

                }


                //Assortment
                ArrayList<DbCategoryBase> assortmentCategories = achievementStore.getAssortmentNorms();
                if (assortmentCategories != null && assortmentCategories.size() > 0) {
                    DbCategoryBase assortment = new DbCategoryBase();
                    assortment.setType(12);
                    assortment.setCategoryNumber("ASSORTMENT");
                    assortment.setCategoryDescription(this.getString(R.string.Text_Assortment));
                    assortment.setChildren(assortmentCategories);
                    categories.add(assortment);
                }

                if (!preOrder) {
                    DbCategoryBase orderTaken = new DbCategoryBase();
                    orderTaken.setType(9);
                    orderTaken.setCategoryNumber(this.getString(R.string.LblText_OrderTaken));
                    orderTaken.setCategoryDescription(this.getString(R.string.LblText_OrderTaken));
                    categories.add(orderTaken);
                }

                if (LocationConfig.getLocationSeq() == 1) {
                    DbCategoryBase preOrderTaken = new DbCategoryBase();
                    preOrderTaken.setType(10);
                    preOrderTaken.setCategoryNumber("PreOrderTaken");
                    preOrderTaken.setCategoryDescription(this.getString(R.string.LblText_PreOrderTaken));
                    categories.add(preOrderTaken);
                }
            }
            // This must run before the filter list is built, because the last filter entry reads
            // selectedCategoryId and selectedTitle.
            applyFirstCategory();

            //Apply the default filter option to the categories.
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
            for (DbCategoryBase category : categories) {
                if (category.getCategoryNumber().equals("ALL")) {
                    allNormId = Integer.toString(category.getType());
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so categories may be left partly built.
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
                            currentOL.setNetTotal(AppUtils.formatDecimal(AppUtils.roundDecimal(currentOL.getQuantity(), AppStartup.getDecimalPlaces())));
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
                                if (currentOL.getItemKey().equals(ol.getCategory())) {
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
                for (int n = 0; n < normEntries.size(); n++) {
                    NormReports.ReportDetail nt = normEntries.get(n);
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
                        po.setStatusCode(nt.getStatus());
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
                        po.setRateValue(nt.getRate());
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
                //Mark items of the collected categories that have no stock status yet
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


}
