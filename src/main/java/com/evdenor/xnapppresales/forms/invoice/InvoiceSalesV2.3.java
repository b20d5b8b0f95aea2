package com.evdenor.xnapppresales.forms.invoice;

import android.database.Cursor;
import android.widget.Button;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.UomConverter;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.LocationConfig;
import app.data.DbCommon;
import app.data.AppStartup;
import app.data.PresoldOrderLine;
import app.core.model.OrderLines;
import app.core.model.ReportData;
import app.presales.finalise.InvoiceWriter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.Map;

public class InvoiceSalesV2 extends TransactionBaseV2 {
    public InvoiceWriter demandSaver;
    public RowAdapter adapter;

    /**
     * dataMode is passed unchanged to createSuggestSalesCursor when order lines are loaded.
     */
    public int dataMode = 0;
    public Button actionButton = null;
    public int expectedLines = 0;
    public int expectedQuantity = 0;
    public String currentFilter = "";

    public void loadCategories() {
        try {
            // The old list is cleared before it is replaced, so anything still holding the
            // previous reference sees it empty.
            if (TransactionBase.categories != null)
                TransactionBase.categories.clear();

            if (RouteControlDao.getRouteType() == 6)
                TransactionBase.categories = TransactionBase.achievementStore.loadCategories("DELIVERY");
            else
                TransactionBase.categories = TransactionBase.achievementStore.loadCategories("INVOICE");
            TransactionBase.achievementStore.refresh();
            DbCategoryBase dbCategoryBase = new DbCategoryBase();
            // When the store gives no categories, fixed values are used instead. For a non-6 route
            // with the gift flag and pageCount 1, the entries get 2, 3, 4, 5 and 6, then
            // InvoiceTaken gets 1. Without the gift flag, StockTakenShort takes 5. A route of type
            // 6 gets only 1 and 2.
            if (TransactionBase.categories == null || TransactionBase.categories.size() == 0) {
                if (RouteControlDao.getRouteType() != 6) {
                    dbCategoryBase.d(2);
                    dbCategoryBase.b("ALL");
                    dbCategoryBase.d(getString(R.string.Msg_All));
                    TransactionBase.categories.add(dbCategoryBase);

                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.d(3);
                    dbCategoryBase.b("PromoProducts");
                    dbCategoryBase.d(getString(R.string.LblText_PromoProducts));
                    TransactionBase.categories.add(dbCategoryBase);

                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.d(4);
                    dbCategoryBase.b("SpecialItems");
                    dbCategoryBase.d(getString(R.string.LblText_SpecialItems));
                    TransactionBase.categories.add(dbCategoryBase);

                    if (LocationConfig.getGiftFlag() == 1) {
                        dbCategoryBase = new DbCategoryBase();
                        dbCategoryBase.d(5);
                        // For NoStock and StockTakenShort, both b and d receive the localized
                        // text. Only "ALL", "PromoProducts", "SpecialItems" and "PreOrderTaken"
                        // pass a fixed string to b.
                        dbCategoryBase.b(getString(R.string.LblText_NoStock));
                        dbCategoryBase.d(getString(R.string.LblText_NoStock));
                        TransactionBase.categories.add(dbCategoryBase);

                        if (AppConfig.pageCount == 1) {
                            dbCategoryBase = new DbCategoryBase();
                            dbCategoryBase.d(6);
                            dbCategoryBase.b(getString(R.string.LblText_StockTakenShort));
                            dbCategoryBase.d(getString(R.string.LblText_StockTakenShort));
                            TransactionBase.categories.add(dbCategoryBase);
                        }
                    } else if (AppConfig.pageCount == 1) {
                        dbCategoryBase = new DbCategoryBase();
                        dbCategoryBase.d(5);
                        dbCategoryBase.b(getString(R.string.LblText_StockTakenShort));
                        dbCategoryBase.d(getString(R.string.LblText_StockTakenShort));
                        TransactionBase.categories.add(dbCategoryBase);
                    }
                }

                dbCategoryBase = new DbCategoryBase();
                dbCategoryBase.d(1);
                dbCategoryBase.b(getString(R.string.LblText_InvoiceTaken));
                dbCategoryBase.d(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.categories.add(dbCategoryBase);

                if (RouteControlDao.getRouteType() == 6) {
                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.d(2);
                    dbCategoryBase.b("PreOrderTaken");
                    dbCategoryBase.d(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categories.add(dbCategoryBase);
                }
            } else {
                if (RouteControlDao.getRouteType() != 6) {
                    if (LocationConfig.getGiftFlag() == 1) {
                        // Unlike the fallback branch, NoStock is added here only when the force
                        // GPS off flag is also 1.
                        if (RouteSettings.getForceGpsOffFlagValue() == 1) {
                            dbCategoryBase = new DbCategoryBase();
                            // This entry uses getMaxCategoryId plus 2, while every later entry
                            // uses plus 1. Each call is made after the previous add, so reordering
                            // these blocks changes the values that follow. If getMaxCategoryId
                            // returns 7 here, NoStock gets 9.
                            dbCategoryBase.d(getMaxCategoryId(TransactionBase.categories) + 2);
                            dbCategoryBase.b(getString(R.string.LblText_NoStock));
                            dbCategoryBase.d(getString(R.string.LblText_NoStock));
                            TransactionBase.categories.add(dbCategoryBase);
                        }
                    }

                    if (AppConfig.pageCount == 1) {
                        dbCategoryBase = new DbCategoryBase();
                        dbCategoryBase.d(getMaxCategoryId(TransactionBase.categories) + 1);
                        dbCategoryBase.b(getString(R.string.LblText_StockTakenShort));
                        dbCategoryBase.d(getString(R.string.LblText_StockTakenShort));
                        TransactionBase.categories.add(dbCategoryBase);
                    }
                }

                dbCategoryBase = new DbCategoryBase();
                dbCategoryBase.d(getMaxCategoryId(TransactionBase.categories) + 1);
                dbCategoryBase.b(getString(R.string.LblText_InvoiceTaken));
                dbCategoryBase.d(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.categories.add(dbCategoryBase);

                if (RouteControlDao.getRouteType() == 6) {
                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.d(getMaxCategoryId(TransactionBase.categories) + 1);
                    dbCategoryBase.b("PreOrderTaken");
                    dbCategoryBase.d(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categories.add(dbCategoryBase);
                }
            }

            if (RouteControlDao.getRouteType() != 6) {
                applyFirstCategory();
                filterResponses.clear();
                filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                // The fourth filter takes selectedCategoryId and selectedTitle as they stand after
                // applyFirstCategory. Moving that call changes what this filter shows.
                filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle));
                CommonMethodsV2.buildFilterButtons(this, filterContainer, filterResponses);
            }

            // allNormId comes from the first category whose c() equals "ALL". If there is none, as
            // in the route 6 fallback, it keeps its previous value.
            for (DbCategoryBase cat : TransactionBase.categories) {
                if (cat.c().equals("ALL")) {
                    allNormId = Integer.toString(cat.i());
                    break;
                }

            }
        } catch (Exception ex) {
            FileLogger.logException("loadNormsCategory", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Lines are appended to InvoiceSales.mainOrderList and nothing here clears it first, so
     * calling this twice duplicates every line. An exception is logged and swallowed, which can
     * leave the list partly filled.
     */
    public final void loadOrderData() {
        try {
            loadPromotions(2);

            Map<String, Double> vanStock = null;

            // The van stock map stays null unless the flag is 1. The same flag guards its use
            // further down.
            if (RouteSettings.getForceGpsOffFlagValue() == 1)
                vanStock = DbCommon.getAllVanStock(this);

            String language = "ItemDescriptionA";
            String salesDesc = "ItemDescription";

            // With no language set or with English, the column used for D is ItemDescription and
            // the one used for E is ItemDescriptionA. Any other language swaps the two.
            if (AppConfig.language == null || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                salesDesc = "ItemDescriptionA";
                language = "ItemDescription";
            }

            Cursor cursor = demandSaver.createSuggestSalesCursor(dataMode);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // Rows where IsBUOM is not 1 are skipped entirely.
                        if (cursor.getInt(cursor.getColumnIndex("IsBUOM")) == 1) {
                            OrderLines orderLines = new OrderLines();
                            OrderLines.OrderLine orderLine = orderLines.new OrderLine();

                            orderLine.b0(cursor.getString(cursor.getColumnIndex("TransactionType")));
                            orderLine.F(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                            orderLine.C(cursor.getString(cursor.getColumnIndex("ItemCode")));
                            orderLine.v(cursor.getString(cursor.getColumnIndex("EANNumber")));
                            orderLine.D(cursor.getString(cursor.getColumnIndex(language)));
                            orderLine.E(cursor.getString(cursor.getColumnIndex(salesDesc)));

                            // These column names come from settings; for example, print style 2
                            // reads "CategoryCode2". If a column is absent, getColumnIndex returns
                            // -1 and the read throws. The later reads in this block are then
                            // skipped, but the line is still built.
                            try {
                                orderLine.d(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                                orderLine.e(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                                orderLine.w(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            orderLine.z(cursor.getString(cursor.getColumnIndex("IsBUOM")));

                            orderLine.c0(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));

                            orderLine.I(cursor.getDouble(cursor.getColumnIndex("Numerator")));
                            orderLine.l(cursor.getDouble(cursor.getColumnIndex("Denominator")));
                            orderLine.p(cursor.getInt(cursor.getColumnIndex("TaxID")));
                            orderLine.Z(cursor.getDouble(cursor.getColumnIndex("UnitCost")));

                            orderLine.z(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")));
                            orderLine.W(cursor.getDouble(cursor.getColumnIndex("SuggestedOrder")));
                            orderLine.a(cursor.getDouble(cursor.getColumnIndex("AlternativeQty")));

                            orderLine.y(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                            orderLine.m(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));

                            orderLine.v(cursor.getDouble(cursor.getColumnIndex("ItemDeposit")));

                            orderLine.d0(cursor.getString(cursor.getColumnIndex("UseAlternativeUOM")));

                            orderLine.d(cursor.getDouble(cursor.getColumnIndex("ChangeLimit")));

                            orderLine.K(cursor.getDouble(cursor.getColumnIndex("OriginalPrice")));
                            orderLine.O(cursor.getString(cursor.getColumnIndex("PriceLevel1")));
                            orderLine.P(cursor.getString(cursor.getColumnIndex("PriceLevel2")));
                            orderLine.Q(cursor.getString(cursor.getColumnIndex("PriceLevel3")));
                            orderLine.R(cursor.getString(cursor.getColumnIndex("PriceLevel4")));
                            orderLine.S(cursor.getString(cursor.getColumnIndex("PriceLevel5")));

                            orderLine.I(cursor.getString(cursor.getColumnIndex("ItemWeight")));

                            orderLine.e0(cursor.getString(cursor.getColumnIndex("UseFixedConversion")));

                            orderLine.w(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));

                            orderLine.C(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));

                            orderLine.j(cursor.getInt(cursor.getColumnIndex("PriceChgIndicator")));

                            //Qty Available
                            orderLine.x(cursor.getString(cursor.getColumnIndex("Inventory")));

                            orderLine.M(cursor.getString(cursor.getColumnIndex("OrderPoint")));

                            orderLine.K(cursor.getString(cursor.getColumnIndex("RBCategoryID")));

                            orderLine.g(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));

                            // The column name depends on the route day, so day 3 reads
                            // "BuildToQtyDay3". This read has no local catch: if the column is
                            // absent, the outer catch ends the whole load.
                            orderLine.b(cursor.getString(cursor.getColumnIndex("BuildToQtyDay" + RouteControlDao.getRouteDayNumber())));

                            orderLine.D(cursor.getDouble(cursor.getColumnIndex("ldtcQtywrtUOM")));

                            orderLine.a(cursor.getString(cursor.getColumnIndex("BaseUnitQty")));

                            orderLine.q(cursor.getDouble(cursor.getColumnIndex("ExtendedAmount")));

                            orderLine.H(cursor.getDouble(cursor.getColumnIndex("NetAmount")));

                            orderLine.A(cursor.getString(cursor.getColumnIndex("IsChanged")));

                            orderLine.B(cursor.getString(cursor.getColumnIndex("IsPromoEnabled")));

                            orderLine.Z(cursor.getString(cursor.getColumnIndex("SequenceNumber")));

                            orderLine.k(0);
                            orderLine.b(-1);
                            orderLine.l(AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.h0(), AppStartup.getDecimalPlaces())));
                            orderLine.a0(cursor.getString(cursor.getColumnIndex("ShortDescription")));
                            orderLine.o(cursor.getInt(cursor.getColumnIndex("TaxID1")));
                            orderLine.E(cursor.getDouble(cursor.getColumnIndex("MRP")));

                            // The same i0() above zero rule is applied again after presold
                            // quantities are loaded. Both places should stay in step.
                            if (orderLine.i0() > 0.0)
                                orderLine.b(true);
                            else
                                orderLine.b(false);

                            orderLine.l(0);

                            // The first applicable promotion for the line's category marks it
                            for (int i = 0; i < TransactionBaseV2.promotions.size(); i++) {
                                PresoldOrderLine presoldLine = TransactionBaseV2.promotions.get(i);
                                if (orderLine.Y().equals(presoldLine.getCategory())) {
                                    // Priority 5 and 6 promotions only apply when their product
                                    // group is present. Otherwise the search moves on to the next
                                    // promotion for the same category.
                                    if (presoldLine.getPriority() == 5 || presoldLine.getPriority() == 6) {
                                        boolean groupPresent = DbCommon.isProductGroupPresent(this, presoldLine.getStatus());
                                        if (groupPresent) {
                                            orderLine.B("1");
                                            orderLine.c(presoldLine.getFlagB());
                                            break;
                                        }
                                    } else {
                                        orderLine.B("1");
                                        orderLine.c(presoldLine.getFlagB());
                                        break;
                                    }
                                }
                            }

                            if (orderLine.c0() == null)
                                orderLine.E("");

                            if (orderLine.b0() == null || orderLine.b0().length() == 0)
                                orderLine.D(orderLine.c0());

                            orderLine.n("0");
                            orderLine.k("0");
                            orderLine.i("0");
                            orderLine.j("0");
                            orderLine.g("0,0,0");

                            if (RouteSettings.getForceGpsOffFlagValue() == 1) {

                                double vanQty = 0;
                                try {
                                    // A missing item, or a failing lookup, leaves the van quantity
                                    // at 0 rather than dropping the line.
                                    if (vanStock != null && vanStock.containsKey(orderLine.f0()))
                                        vanQty = vanStock.get(orderLine.f0());
                                } catch (Exception ex) {
                                    FileLogger.logException("loadOrderData - VanStock", ex, getClass().getSimpleName());
                                }
                                orderLine.V(vanQty);
                            }

                            orderLine.c(false);
                            orderLine.s("0");

                            if (AppConfig.pageCount == 1) {

                                // Per item stock is only looked up when pageCount is 1.
                                // loadStockData applies the same rule.
                                orderLine.f(DbCommon.getCurrentStockByItemNumber(this, orderLine.f0()));
                            } else {
                                orderLine.f(0.0);
                            }

                            orderLine.U(0.0);

                            // With receipt lines 0, every row is kept. With 1, only rows where
                            // h0() is above zero are kept. Any other value adds nothing to the
                            // list.
                            if (LocationConfig.getReceiptLines() == 0)
                                InvoiceSales.mainOrderList.add(orderLine);
                            else if (LocationConfig.getReceiptLines() == 1 && orderLine.h0() > 0)
                                InvoiceSales.mainOrderList.add(orderLine);
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("loadOrderData", e, InvoiceSalesV2.class.getSimpleName());
        }
    }


    /**
     * The order list is built first, because presold rows only update lines already in it. A
     * presold row whose item number matches no line is ignored.
     */
    public final void loadPreSoldOrderData() {
        try {


            loadOrderData();

            Cursor cursor = demandSaver.createPresoldOrderCursor();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Only the first list line with a matching item number is updated. If two
                        // presold rows carry the same item, both update that line, and the later
                        // row's quantity wins.
                        for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                            OrderLines.OrderLine mOrderLine = InvoiceSales.mainOrderList.get(i);
                            String itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (mOrderLine.f0().equals(itemNumber)) {
                                //Get ItemQty
                                double qty = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                                mOrderLine.y(DbCommon.getDiscountedItemPrice(this, mOrderLine.f0(), mOrderLine.h0()));

                                mOrderLine.l(AppUtils.formatDecimal(AppUtils.roundDecimal(mOrderLine.h0(), AppStartup.getDecimalPlaces())));

                                mOrderLine.c(true);

                                // expectedLines and expectedQuantity are only ever added to here,
                                // so a second call keeps counting on top of the first unless the
                                // caller resets them.
                                if (RouteControlDao.getRouteType() == 6 && (qty > 0)) {
                                    expectedLines += 1;
                                    // The cast to int drops the fraction, so a presold quantity of
                                    // 2.7 adds 2 to expectedQuantity while the line itself keeps
                                    // 2.7.
                                    expectedQuantity += (int) qty;
                                    mOrderLine.M(qty);
                                    // M receives the requested quantity before any cap, and
                                    // expectedQuantity also counts the uncapped amount. With qty
                                    // 10, W0() at 4 and the flag set, M gets 10, expectedQuantity
                                    // grows by 10, and the line continues with 4 and l(1).
                                    if (mOrderLine.W0() < qty
                                            && (RouteSettings.getForceGpsOffFlagValue() == 1)) {
                                        qty = mOrderLine.W0();
                                        mOrderLine.l(1);
                                    } else {
                                        mOrderLine.l(0);
                                    }


                                }

                                String formattedQty = UomConverter.setAutoSOWithFlag(this, mOrderLine.Y(), qty, true);

                                mOrderLine.n(formattedQty);
                                mOrderLine.k(formattedQty);

                                // The check below runs after recalculateLine, so it sees whatever
                                // that call updates.
                                recalculateLine(this, qty, mOrderLine);

                                if (mOrderLine.i0() > 0)
                                    mOrderLine.b(true);
                                else
                                    mOrderLine.b(false);

                                InvoiceSales.mainOrderList.set(i, mOrderLine);
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("loadPreSoldOrderData", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * There is no break after a match, so when several norm entries share an item code, the last
     * one wins. An exception ends the pass, leaving earlier lines updated and later ones
     * untouched.
     */
    public void loadStockData() {
        try {
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                for (int j = 0; j < TransactionBase.normEntries.size(); j++) {
                    ReportData.ReportDetail reportDetail = TransactionBase.normEntries.get(j);
                    String itemCode = reportDetail.k();
                    if (orderLine.f0().equals(itemCode)) {
                        orderLine.b(reportDetail.b());
                        orderLine.r(reportDetail.u());
                        orderLine.U(reportDetail.r());
                        orderLine.i(reportDetail.m());
                        orderLine.O(reportDetail.n());
                        orderLine.P(reportDetail.o());
                        orderLine.Q(reportDetail.p());
                        orderLine.T(reportDetail.q());
                        orderLine.a(reportDetail.a());
                        orderLine.f(reportDetail.j());
                        orderLine.d0(reportDetail.l());
                        orderLine.c(reportDetail.d());
                        orderLine.N(reportDetail.r());

                        orderLine.k((double) reportDetail.q());
                        orderLine.h((double) reportDetail.n());
                        orderLine.i((double) reportDetail.o());
                        orderLine.j((double) reportDetail.p());
                        orderLine.b(reportDetail.a());
                        orderLine.W(reportDetail.s());
                        orderLine.q(reportDetail.t());

                        // This only ever sets d(true). A line that already had it set is not reset
                        // when c() is empty.
                        if (reportDetail.c() != null && reportDetail.c().length() > 0)
                            orderLine.d(true);

                        // This call to f replaces the value set from j() above. With pageCount
                        // other than 1, the line ends with 0.0.
                        if (AppConfig.pageCount == 1) {
                            orderLine.f(reportDetail.r());
                        } else {
                            orderLine.f(0.0);
                        }

                        InvoiceSales.mainOrderList.set(i, orderLine);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadStockData", e, InvoiceSalesV2.class.getSimpleName());
        }

    }

}
