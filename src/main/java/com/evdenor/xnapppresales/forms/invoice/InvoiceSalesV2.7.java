package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.GRNEntry;
import com.evdenor.xnapppresales.forms.PromotionReview;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public RowAdapter adapter;

    public InvoiceWriter demandSaver;
    public Button priceButton;
    public Button clearCopyButton;
    /**
     * Sent as the payment type extra to PayInvoice on route type 6.
     */
    public int pageSize = 1;
    /**
     * When set, the next filter pass resets the selection to the first category, once.
     */
    public boolean needsRefresh = false;
    public Button unitButton = null;
    public String currentFilter = "";
    /**
     * Request code whose result, of any kind, closes the screen.
     */
    public int itemRequestCode = 5;

    /**
     * Marks the expanded line out of stock by zeroing all of its quantities and amounts.
     * Edit-locked lines are refused.
     */
    public void onBtnKeyPadOOS(View v){
        try {
            FileLogger.log("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine orderLine = this.itemList.get(this.expandedPosition);

            if (orderLine.getEditLockFlag()==1){

                showStockEditError();
            }
            else
            {

                // Clear all quantities of the selected item
                orderLine.setRowState(0);
                orderLine.setInvoiceQty(0.0);
                orderLine.setCaseQty(0.0);
                orderLine.setPieceQty(0.0);
                orderLine.setDozenQty(0.0);
                orderLine.setFreeQty(0.0);
                orderLine.setOrderedQty(0.0);
                orderLine.setConfirmedQty(0.0);
                orderLine.setDeliveredQty(0.0);
                orderLine.setLineAmount(0.0);
                orderLine.setCaseQtyText(UomConverter.setAutoSOWithFlag(this,orderLine.getUomFactors(),0d,true));
                orderLine.setPieceQtyText(UomConverter.setAutoSOWithFlag(this,orderLine.getUomFactors(),0d,true));
                orderLine.setDozenQtyText(UomConverter.setAutoSOWithFlag(this,orderLine.getUomFactors(),0d,true));
                orderLine.setFreeQtyText(UomConverter.setAutoSOWithFlag(this,orderLine.getUomFactors(),0d,true));
                orderLine.setAmountText("0");
                iconView.setBackgroundResource(com.evdenor.xnappsales.ulca.R.drawable.lv_oos); // Change the image to OOS option

                this.itemList.set(this.expandedPosition, orderLine);

                // Group balance is recomputed only when the group has a positive suggested
                // quantity. Non-grouped lines update just themselves.
                if (orderLine.isGroupBuffered()) {
                    if (orderLine.getGroupSuggestedQty() > 0.0) {
                        double dbuffeqty = 0.0;
                        double dsuggestedqty = 0.0;
                        for (OrderLines.OrderLine oLine : itemList) {
                            // A null group code on either side never matches, so such lines are
                            // left out of the sum.
                            if (oLine.getGroupCode() != null && orderLine.getGroupCode() != null) {
                                if (oLine.getGroupCode().equals(orderLine.getGroupCode())) {
                                    dbuffeqty = dbuffeqty + oLine.getBufferQty();
                                }
                            }
                        }
                        // The balance is the group's suggested quantity minus every group member's
                        // buffer quantity, floored at zero. For example, 10 - (4 + 3) = 3, and 10
                        // - (8 + 5) gives 0.
                        dsuggestedqty = orderLine.getGroupSuggestedQty() - dbuffeqty;
                        if (dsuggestedqty < 0) {
                            dsuggestedqty = 0.0;
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine oLine = itemList.get(i);
                            if (oLine.getGroupCode() != null && orderLine.getGroupCode() != null) {
                                if (oLine.getGroupCode().equals(orderLine.getGroupCode())) {
                                    oLine.setBalanceSuggestedQty(dsuggestedqty);
                                    // Every group member's text is formatted with the expanded
                                    // line's UOM factors, not its own.
                                    oLine.setBalanceSuggestedText(UomConverter.setAutoSOWithFlag(this,orderLine.getUomFactors(),dsuggestedqty,true));
                                    itemList.set(i, oLine);
                                    updateMainOrderDetails(oLine);
                                }
                            }
                        }
                    }
                } else {

                    updateMainOrderDetails(orderLine);
                }

                // Here we collapse the selected item
                this.emptyView.setVisibility(View.GONE);
                this.footerToolbar.setVisibility(View.VISIBLE);
                this.panelMiddle.setVisibility(View.GONE);
                this.panelBottom.setVisibility(View.GONE);
                // Collapse only when a row index is set.
                if (this.expandedPosition >= 0) {
                    this.groupList.collapseGroup(this.expandedPosition);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onBtnKeyPadOOS", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Toggles the label. Any text other than the Dozen label becomes Dozen.
     */
    public void onBtnKeyPadDozen(View v)
    {
        dozenButton.setText(dozenButton.getText().toString().equalsIgnoreCase(getResources (). getString (com.evdenor.xnappsales.ulca.R.string.LblText_Dozen)) ? getResources ().getString (com.evdenor.xnappsales.ulca.R.string.LblText_Unit) : getResources ().getString (com.evdenor.xnappsales.ulca.R.string.LblText_Dozen));
    }
    /**
     * In quantity mode this toggles between copying the suggested quantity into the line and
     * clearing it. In price mode it restores the original price for the current unit.
     */
    public void onBtnKeyPadCopy(View v)
    {
        try
        {
            FileLogger.log("onBtnKeyPadCopy", getClass().getSimpleName(), 2, "NAV");
            boolean zRefresh = false;
            int i;
            OrderLines.OrderLine orderLine      = this.itemList.get(this.expandedPosition);
            if (this.priceButton.getText().toString().equals(getResources().getString(com.evdenor.xnappsales.ulca.R.string.AdvList_Qty)))
            {
                this.resetDisplayQty(orderLine);
                // The cast truncates toward zero, so a suggested quantity of 4.7 copies as 4.
                int quantity = (int) orderLine.getSuggestedQty();
                orderLine.setOriginalSuggestedQty(orderLine.getSuggestedQty()); // Here we retain the original SOq

                if(clearCopyButton != null && clearCopyButton.getText().toString().trim().equalsIgnoreCase(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Clear)))
                {
                    quantity = 0;

                    this.resetQuantityInput("0");

                    ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();
                    // One "0" per unit option, joined by "/". Three options give "0/0/0", and zero
                    // or one option gives "0".
                    String displayQty = "0";
                    for (i = 0; i < unitOptions.size(); i++) {
                        if (i > 0) {
                            displayQty = displayQty + "/0";
                        }
                    }
                    orderLine.setOrderQtyText(displayQty);
                    orderLine.setDisplayQtyText(displayQty);

                    if (LocationConfig.getGiftFlag() == 1) {

                        orderLine.setGiftQty(0.0);
                        orderLine.setGiftAmount(0.0);

                        orderLine.setGiftQtyText(displayQty);
                        orderLine.setGiftDisplayText(displayQty);
                    }
                    this.itemList.set(this.expandedPosition, orderLine);
                    updateMainOrderDetails(orderLine);
                    zRefresh = true;
                    clearCopyButton.setText(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Copy));
                    // Weight is zeroed only for order type 1, weight-based lines and the weight
                    // view.
                    if (LocationConfig.getOrderType() == 1 && orderLine.getWeightBasedFlag().equals("1")) {
                        if (priceButton.getText().toString().equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_Weight))) {
                            orderLine.setWeight(0d);
                        }
                    }
                }
                else {
                    // With no clear/copy button the suggested quantity is still applied below, but
                    // no texts are rewritten.
                    if (clearCopyButton != null) {
                        if (LocationConfig.getOrderType() == 1 && orderLine.getWeightBasedFlag().equals("1")) {
                            if (priceButton.getText().toString().equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_Weight))) {
                                // Return before any state changes, so the line, the button label
                                // and the list stay as they were.
                                return; // not allowed for weight based number of cases on copy
                            }
                        }

                        // The button switches to Clear only if something was copied. A zero
                        // suggestion leaves it on Copy.
                        if (quantity > 0) {
                            clearCopyButton.setText(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Clear));
                        }


                        if ((quantity > 0)) {

                            // Capped at stock only when the force-GPS-off flag is 1. For example,
                            // suggested 12 with stock 7.9 gives 7.
                            if ((quantity > orderLine.getStockQty()) && (RouteSettings.getForceGpsOffFlagValue() == 1)) {
                                quantity = (int) orderLine.getStockQty();
                            }
                        }


                        // A "/" in the UOM text marks a multi-unit item. The conversion sets the
                        // order quantity, which is read back truncated to an int.
                        if (orderLine.getUomText().contains("/")){
                            TransactionBase.applyUomConversion(orderLine, quantity, this);
                            quantity = (int)orderLine.getOrderQty();
                            this.resetQuantityInput("0");
                        }else {
                            String SO= String.valueOf(quantity);
                            orderLine.setOrderQtyText(SO);
                            orderLine.setDisplayQtyText(SO);

                        }
                        // The gift quantity mirrors the copied quantity.
                        if (LocationConfig.getGiftFlag() == 1) {
                            orderLine.setGiftQty(quantity);
                        }




                    }
                }

                // Runs for both Clear (quantity 0) and Copy.
                updateOrderQuantities(this, (double) quantity, orderLine);

                this.itemList.set(this.expandedPosition, orderLine);
                updateMainOrderDetails(orderLine);


                // The list is refiltered only after a Clear.
                if (zRefresh) {

                    onFilterChanged();

                }
                // Re-expand the selected group. If the list has shrunk to exactly that index, the
                // previous row is expanded instead. For example, a selected group of 5 with 5 rows
                // expands row 4.
                if (this.itemList.size() > this.selectedGroup) {
                    processGroupExpand(this.selectedGroup);
                    this.groupList.expandGroup(this.selectedGroup);
                } else if (this.itemList.size() > 0) {
                    processGroupExpand(this.selectedGroup - 1);
                    this.groupList.expandGroup(this.selectedGroup - 1);
                } else {
                    this.emptyView.setVisibility(View.GONE);
                    this.footerToolbar.setVisibility(View.VISIBLE);
                }
            }
             else if (this.priceButton.getText().toString().equals(getResources().getString(com.evdenor.xnappsales.ulca.R.string.AdvList_Price)))
            {
                resetOriginalPrice(this.unitButton.getText().toString(), orderLine);
                this.adapter.notifyDataSetChanged();
                this.groupList.setSelection(this.expandedPosition);
            }
        }
        catch (Exception e)
        {
            FileLogger.logException("btnCopy - onClick", e, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * Rebuilds allItems for one category. With flag 55 at 0 it keeps lines that have stock and no
     * order quantity yet. Otherwise a group counts as complete when the order quantities of its
     * in-stock lines in the main order list reach the line's suggested quantity. Lines of complete
     * groups are left out, and so are lines with no group code.
     */
    public final void loadItemsForCategory(int nCategoryID)
    {
        try {
            allItems.clear();
            double dbuffQty = 0.0;
            String comaSeperatredValues = "";
            ArrayList<OrderLines.OrderLine> tempnorms = TransactionBase.getNormsDataList(this, nCategoryID, true, InvoiceSales.mainOrderList, true);
            if (LocationConfig.getFlag55() == 0) {

                for (OrderLines.OrderLine orderLine : tempnorms) {
                    if (orderLine.getStockQty() > 0.0 && orderLine.getOrderQty() == 0.0) {
                        allItems.add(orderLine);
                    }
                }
            }else{
                for (OrderLines.OrderLine orderLine : tempnorms) {
                    dbuffQty = 0;
                    for (OrderLines.OrderLine mainLine : InvoiceSales.mainOrderList) {
                        if(mainLine.getStockQty() > 0.0 && orderLine.getGroupCode() != null && mainLine.getGroupCode() != null)
                            if (orderLine.getGroupCode().equals(mainLine.getGroupCode()))
                                dbuffQty += mainLine.getOrderQty();
                    }
                    // First pass: collect the group codes already met. For example, with a
                    // suggested quantity of 10 and in-stock group lines ordered at 6 and 5, the
                    // sum of 11 marks the group as complete.
                    if (orderLine.getGroupCode() != null && !comaSeperatredValues.contains(orderLine.getGroupCode()) && dbuffQty >= orderLine.getSuggestedQty())
                        comaSeperatredValues += "," + orderLine.getGroupCode();

                }


                // Second pass: keep a line only if its group was not collected above and its group
                // sum is still below the suggested quantity.
                for (OrderLines.OrderLine orderLine : tempnorms) {
                    dbuffQty = 0;
                    for (OrderLines.OrderLine mainLine : InvoiceSales.mainOrderList) {
                        if(mainLine.getStockQty() > 0.0 && orderLine.getGroupCode() != null && mainLine.getGroupCode() != null)
                        if (orderLine.getGroupCode().equals(mainLine.getGroupCode()))
                            dbuffQty += mainLine.getOrderQty();
                    }
                    if (orderLine.getGroupCode() != null && !comaSeperatredValues.contains(orderLine.getGroupCode()) && (dbuffQty == 0 || dbuffQty < orderLine.getSuggestedQty()))
                        allItems.add(orderLine);

                }

            }
            onFilterChanged();
        } catch (Exception e) {
            FileLogger.logException("setOrderSummaryCategoryData", e, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * When useAllItems is set, allItems is shown as is and applyFilters is skipped. Otherwise,
     * with the force-GPS-off flag at 1 and a category other than the exempt titles, only lines
     * with stock are listed.
     */
    @Override
    public void onFilterChanged()
    {
        ArrayList<OrderLines.OrderLine> filteredData;
        if (useAllItems){
            setOrderSummaryData(allItems);
        }
        else {
            if (this.needsRefresh) {
                // Cleared before the lookup, so a failing lookup does not repeat on every pass and
                // leaves the previous selection in place.
                this.needsRefresh = false;
                try {
                    DbCategoryBase category = getCategoryAt(0);
                    this.selectedCategoryId = category.getId();
                    this.selectedTitle = category.getTitle();
                    this.selectedLabel = category.getLabel();
                    this.selectedKind = category.getKind();
                } catch (Exception e) {
                    FileLogger.logException("filteredData3", e, InvoiceSalesV2.class.getSimpleName());
                }
                ArrayList data3 = new ArrayList();
                if (RouteSettings.getForceGpsOffFlagValue() != 1 || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_NoStock)) || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_InvoiceTaken))) {
                    // The main order list itself is passed, not a copy.
                    filteredData = InvoiceSales.mainOrderList;
                } else {
                    Iterator<OrderLines.OrderLine> it = InvoiceSales.mainOrderList.iterator();
                    while (it.hasNext()) {
                        OrderLines.OrderLine order = it.next();
                        if (order.getStockQty() > 0.0) {
                            data3.add(order);
                        }
                    }
                    filteredData = data3;
                }
            } else {
                ArrayList data;
                ArrayList data2 = new ArrayList();
                if (RouteSettings.getForceGpsOffFlagValue() != 1 || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_NoStock)) || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_InvoiceTaken)) || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_PreOrderTaken))) {
                    // Route type 6 lists only lines with a booked quantity. The refresh branch
                    // above applies no such check.
                    if (RouteControlDao.getRouteType() == 6) {
                        Iterator<OrderLines.OrderLine> it2 = InvoiceSales.mainOrderList.iterator();
                        while (it2.hasNext()) {
                            OrderLines.OrderLine order2 = it2.next();
                            if (order2.getBookedQty() > 0) {
                                data2.add(order2);
                            }
                        }
                        data = data2;
                    } else {
                        data = InvoiceSales.mainOrderList;
                    }
                    filteredData = data;
                }
                else
                {
                    Iterator<OrderLines.OrderLine> it3 = InvoiceSales.mainOrderList.iterator();
                    while (it3.hasNext()) {
                        OrderLines.OrderLine order3 = it3.next();
                        if (order3.getStockQty() > 0.0) {
                            data2.add(order3);
                        }
                    }
                    filteredData = data2;
                }
            }
            applyFilters(filteredData);
        }
    }
    /**
     * Result codes -1, 0 and 1 are the platform's RESULT_OK, RESULT_CANCELED and
     * RESULT_FIRST_USER.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The language is reapplied before any string lookups below.
        AppUtils.setLanguage(this);
        FileLogger.log("OnActivityResult-req:" + requestCode + ",res:" + resultCode, InvoiceSalesV2.class.getSimpleName(), 4, "NAV");
        // Quantities are recomputed for ordered main lines of line type 0, and those lines are
        // counted.
        if (requestCode == 1) {
            int noofselecteditem = 0;
            for (int i2 = 0; i2 < InvoiceSales.mainOrderList.size(); i2++) {
                OrderLines.OrderLine orderLine2 = InvoiceSales.mainOrderList.get(i2);
                if (orderLine2.getOrderQty() > 0.0 && orderLine2.getLineType() == 0) {
                    noofselecteditem++;
                    updateOrderQuantities(this, orderLine2.getOrderQty(), orderLine2);
                    InvoiceSales.mainOrderList.set(i2, orderLine2);
                }
            }
            // Every OK path ends the screen. The loyalty path finishes inside its try, so a save
            // failure leaves the screen open.
            if (resultCode == -1) {
                if (LocationConfig.getLocationSeq() == 2) {
                    // Invoice and order keys from the returned data are forwarded to the GRN
                    // entry.
                    Intent grnSummary = new Intent(this, GRNEntry.class).putExtra(InvoiceSummaryV2.GRN_EXTRA_INVOICE, data.getStringExtra(InvoiceSummaryV2.GRN_EXTRA_INVOICE)).putExtra(InvoiceSummaryV2.GRN_EXTRA_ORDER, data.getStringExtra(InvoiceSummaryV2.GRN_EXTRA_ORDER));
                    startActivity(grnSummary);
                } else if (LocationConfig.getGiftFlag() == 1) {
                    if (noofselecteditem > 0) {
                        if (RouteControlDao.getRouteType() == 6) {
                            Intent intentInvoiceSummary=new Intent(this, PayInvoice.class);
                            // On route type 6 the page size is sent as the payment type.
                            intentInvoiceSummary.putExtra(CollectionSummaryV1.PAYMENT_TYPE_EXTRA, pageSize);
                            startActivity(intentInvoiceSummary);
                        } else {
                            startActivity(new Intent(this, PayInvoice.class));
                        }
                    } else {
                        try {
                            demandSaver.saveLoyaltyInvoice();
                            Toast.makeText(this, getString(com.evdenor.xnappsales.ulca.R.string.LblText_Market_Demand_Saved), Toast.LENGTH_SHORT).show();
                            finishInvoiceSales();
                        } catch (Exception e) {
                            FileLogger.logException("REQUEST_CODE_ORD_SUM onActivityResult", e, InvoiceSalesV2.class.getSimpleName());
                        }
                        return;
                    }
                } else if (RouteControlDao.getRouteType() == 6) {
                    Intent intentInvoiceSummary2=new Intent(this, PayInvoice.class);
                    intentInvoiceSummary2.putExtra(CollectionSummaryV1.PAYMENT_TYPE_EXTRA, pageSize);
                    startActivity(intentInvoiceSummary2);
                } else {
                    startActivity(new Intent(this, PayInvoice.class));
                }
                finishInvoiceSales();
                return;
            }
            // Selects the category or subcategory whose id equals normID. If none matches, the
            // previous selection stays, including selectedSubId.
            if (resultCode == 2 || resultCode == 3) {
                resetSubNormsFilter();
                int normID = data.getIntExtra("normID", 0);
                boolean bNormFound = false;
                int i3 = 0;
                while (true) {
                    if (i3 >= TransactionBase.categories.size()) {
                        break;
                    }
                    DbCategoryBase category = TransactionBase.categories.get(i3);
                    if (category.getId() == normID) {
                        this.selectedCategoryId = category.getId();
                        this.selectedKind = category.getKind();
                        this.selectedTitle = category.getTitle();
                        this.selectedLabel = category.getLabel();
                        this.selectedSubId = 0;
                        break;
                    }
                    if (category.getSubCategories() != null) {
                        int j = 0;
                        while (true) {
                            if (j >= category.getSubCategories().size()) {
                                break;
                            }
                            DbCategoryBase subCategory = (DbCategoryBase) category.getSubCategories().get(j);
                            if (subCategory.getId() == normID) {
                                this.selectedCategoryId = category.getId();
                                this.selectedKind = category.getKind();
                                this.selectedTitle = category.getTitle();
                                this.selectedLabel = category.getLabel();
                                this.selectedSubId = subCategory.getId();
                                this.subTitle = subCategory.getTitle();
                                this.subLabel = subCategory.getLabel();
                                bNormFound = true;
                                break;
                            }
                            j++;
                        }
                    }
                    if (bNormFound) {
                        break;
                    }
                    i3++;
                }
                // The list is emptied first, so all four entries below are always added: "All" for
                // levels 0 to 2 and the selection for level 3.
                this.filterResponses.clear();
                if (!this.filterResponses.contains(new FilterResponse(0, "-1"))) {
                    this.filterResponses.add(new FilterResponse(0, "ALL", getString(com.evdenor.xnappsales.ulca.R.string.Msg_All)));
                }
                if (!this.filterResponses.contains(new FilterResponse(1, "-1"))) {
                    this.filterResponses.add(new FilterResponse(1, "ALL", getString(com.evdenor.xnappsales.ulca.R.string.Msg_All)));
                }
                if (!this.filterResponses.contains(new FilterResponse(2, "-1"))) {
                    this.filterResponses.add(new FilterResponse(2, this.allNormId, getString(com.evdenor.xnappsales.ulca.R.string.Msg_All)));
                }
                if (!this.filterResponses.contains(new FilterResponse(3, "-1"))) {
                    if (this.selectedSubId == 0) {
                        this.filterResponses.add(new FilterResponse(3, Integer.toString(this.selectedCategoryId), this.selectedTitle));
                    } else {
                        this.filterResponses.add(new FilterResponse(3, Integer.toString(this.selectedSubId), this.subTitle));
                    }
                }
                CommonMethodsV2.buildFilterButtons(this, this.filterContainer, this.filterResponses);
                // Set before loading so that the onFilterChanged call at the end of loading shows
                // the new allItems.
                useAllItems = true;
                loadItemsForCategory(this.selectedSubId == 0 ? this.selectedCategoryId : this.selectedSubId);
                this.footerToolbar.getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            } else if (resultCode == 0) {
                ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            }
            return;
        } else if (requestCode == 2) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            // Selects the last category and replaces the first level-2 filter entry.
            DbCategoryBase category = getCategoryAt(TransactionBase.categories.size() - 1);
            this.selectedCategoryId = category.getId();
            this.selectedKind = category.getKind();
            this.selectedTitle = category.getTitle();
            this.selectedLabel = category.getLabel();
            for (FilterResponse response : this.filterResponses) {
                if (response.getLevel().intValue() == 2) {
                    // Breaking right after the removal ends the for-each before its iterator
                    // advances past a modified list.
                    this.filterResponses.remove(response);
                    break;
                }
            }
            this.filterResponses.add(new FilterResponse(2, Integer.toString(this.selectedCategoryId), this.selectedTitle));
            CommonMethodsV2.buildFilterButtons(this, this.filterContainer, this.filterResponses);
            onFilterChanged();
            return;
        } else if (requestCode == 3 && resultCode == -1) {
            // A nonzero parameter 109 routes through promotion review, request 4, before the
            // summary.
            if (CustomerData.getParameter109Value() != 0) {
                Intent intent = new Intent(this, PromotionReview.class);
                intent.putExtra("TransactionType", 2);
                startActivityForResult(intent, 4);
                return;
            }
            startInvoiceSummary();
            return;
        } else if (requestCode == 3 && resultCode == 0) {
            // Unlike request 1, every ordered line is recomputed here, whatever its line type.
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine3 = InvoiceSales.mainOrderList.get(i);
                if (orderLine3.getOrderQty() > 0.0) {
                    updateOrderQuantities(this, orderLine3.getOrderQty(), orderLine3);
                    InvoiceSales.mainOrderList.set(i, orderLine3);
                }
            }
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            return;
        } else if ((requestCode == 3 && resultCode == 1) || (requestCode == 4 && resultCode == -1)) {
            startInvoiceSummary();
            return;
        } else if (requestCode == 4 && resultCode == 0) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            return;
        } else if (requestCode == this.filterRequestCode && resultCode == -1) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            // The returned list replaces the current filter responses entirely.
            this.filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            processFilterResponse();
            CommonMethodsV2.buildFilterButtons(this, this.filterContainer, this.filterResponses);
            return;
        } else if (requestCode == this.scanRequestCode) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            if (resultCode == -1) {
                String barCode = data.getStringExtra("SCAN_RESULT");
                filterScannedResult(barCode, false);
                return;
            } else if (resultCode == 0) {
                Toast.makeText(this, getString(com.evdenor.xnappsales.ulca.R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        } else if (requestCode == 6 && resultCode == -1) {
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                // Lines are matched by comparing the item number as a string. A missing quantity
                // extra applies 0.
                int itemNo = data.getIntExtra("ItemNo", 0);
                double newQty = data.getDoubleExtra("qty", 0.0d);
                if (orderLine.getItemNo().equals(String.valueOf(itemNo))) {
                    updateOrderQuantities(this, newQty, orderLine);

                    String displayQty= UomConverter.setAutoSOWithFlag(this, orderLine.getUomFactors(),newQty,true);
                    orderLine.setOrderQtyText(displayQty);
                    orderLine.setDisplayQtyText(displayQty);

                    InvoiceSales.mainOrderList.set(i, orderLine);
                    resetQuantityInput("0");
                    adapter.notifyDataSetChanged();
                }
            }
            return;
        } else if (requestCode != this.itemRequestCode) {
            return;
        }
        finishInvoiceSales();
    }
}
