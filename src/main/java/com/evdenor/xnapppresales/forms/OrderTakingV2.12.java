package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.data.AppSettings;
import app.data.AppStartup;
import app.data.DbCommon;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.data.VoidTransaction;
import app.core.model.OrderLines;
import app.util.AppConstants;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.SoqType;
import app.util.UomConverter;
import app.util.VansUtils;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {

    /**
     * Static, so the list is shared by every instance of this screen.
     */
    public static ArrayList<OrderLines.CapQuota> capQuotaList;
    public String currentFilter = "";
    public VoidTransaction itemAdapter = null;
    public int selectedIndex = 0;
    public String photoFileName = "";
    public boolean fullFill = false;
    public Button unitButton = null;
    public BI300Service bi300Service = null;
    public int cycleIndex = 0;

    /**
     * Builds each order line's group row. What it shows depends on the app and route settings, the
     * expansion state and fast-entry mode.
     */
    public class OrderListAdapter extends BaseExpandableAdapter {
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
                            String[] lagValues = getLagValues(orderLineItem.getItemId());
                            rowViewHolder.lagText.setText(lagValues[0]);
                            rowViewHolder.lagTitleText.setText(getString(R.string.LblText_Lag));
                        }
                        if (RouteSettings.getShowQuota() != 0) {
                            // Available quota is the quota minus the quota already used, for
                            // example 50 - 20 = 30. Nothing stops it going below zero when used
                            // exceeds quota.
                            double availableQuota = orderLineItem.getQuota() - orderLineItem.getUsedQuota();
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
                                        if (lineItem.getDisplayQty() < 0) {
                                            lineItem.setDisplayQty(0);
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
                                        if (slideLineItem.getDisplayQty() < 0) {
                                            slideLineItem.setDisplayQty(0);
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
                                        cStockRecd += slideLineItem.getDisplayQty();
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
                        ((CommonMethodsV2) null)
                                .setupSlideRow(row2Layout, rightSlideLayout,
                                        isReloading, null, true,
                                        OrderTakingV2.getSlideListener(OrderTakingV2.this), panelBottom,
                                        panelMiddle, OrderTakingV2.isStockCheckSkipped(), false,
                                        orderLineItem.getRowState());
                    } else {
                        ((CommonMethodsV2) null)
                                .setupSlideRow(row2Layout, rightSlideLayout,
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
}
