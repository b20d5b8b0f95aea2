package com.evdenor.xnapppresales.forms.invoice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.AppStartup;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PresoldOrderLine;
import app.common.lib.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.common.lib.util.EditState;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    /**
     * Adapter for the invoice item list, where each group row is one order line from itemList.
     */
    public class RowAdapter
        extends BaseExpandableAdapter {

      @Override
      public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        RowViewHolder holder = null;

        try {
          if (view == null) {
            holder = new RowViewHolder();
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.invoice_sale_main_v2, null);

            holder.imgOrderTaken = (ImageView)view.findViewById(R.id.imgOrderTaken);
            holder.imgTrend = (ImageView)view.findViewById(R.id.imgTrend);
            holder.imgSOAchieved = (ImageView)view.findViewById(R.id.imgSOAchieved);
            holder.tvWHStock = (TextView)view.findViewById(R.id.tvWHStock);
            holder.tvCustStock = (TextView)view.findViewById(R.id.tvCustStock);
            holder.llCustStock = (LinearLayout)view.findViewById(R.id.llCustStock);
            holder.llCustStockSeparator = (LinearLayout)view.findViewById(R.id.llCustStockSeparator);
            holder.tvLag = (TextView)view.findViewById(R.id.tvLag);
            holder.llLag = (LinearLayout)view.findViewById(R.id.llLag);
            holder.llInclvTaxLPAT = (LinearLayout)view.findViewById(R.id.llInclvTaxLPAT);
            holder.llLagSeparator = (LinearLayout)view.findViewById(R.id.llLagSeparator);
            holder.tvLagTitle = (TextView)view.findViewById(R.id.tvLagTitle);
            holder.tvUnitPrice = (TextView)view.findViewById(R.id.tvUnitPrice);
            holder.tvRSP = (TextView)view.findViewById(R.id.tvRSP);
            holder.tvRSPTitle = (TextView)view.findViewById(R.id.tvRSPTitle);
            holder.llRSPBoarder = (LinearLayout)view.findViewById(R.id.llRSPBoarder);
            holder.tvShelfLocation = (TextView)view.findViewById(R.id.tvShelfLocation);
            holder.tvEndCapLocation = (TextView)view.findViewById(R.id.tvEndCapLocation);
            holder.tvDisplayLocation = (TextView)view.findViewById(R.id.tvDisplayLocation);
            holder.tvStoreLocation = (TextView)view.findViewById(R.id.tvStoreLocation);
            holder.tvShelfLocationTitle = (TextView)view.findViewById(R.id.tvShelfLocationTitle);
            holder.tvEndCapLocationTitle = (TextView)view.findViewById(R.id.tvEndCapLocationTitle);
            holder.tvDisplayLocationTitle = (TextView)view.findViewById(R.id.tvDisplayLocationTitle);
            holder.tvStoreLocationTitle = (TextView)view.findViewById(R.id.tvStoreLocationTitle);
            holder.imgStockStatus = (ImageView)view.findViewById(R.id.imgStockStatus);
            holder.tvItemDesc = (TextView)view.findViewById(R.id.tvItemDesc);
            holder.tvItemCode = (TextView)view.findViewById(R.id.tvItemCode);
            holder.tvOrderSO = (TextView)view.findViewById(R.id.tvOrderSO);
            holder.tvOrderQty = (TextView)view.findViewById(R.id.tvOrderQty);
            holder.tvOrderValue = (TextView)view.findViewById(R.id.tvOrderValue);
            holder.imgPromo = (ImageView)view.findViewById(R.id.imgPromo);
            holder.llTaxLPATBoarder = (LinearLayout)view.findViewById(R.id.llTaxLPATBoarder);
            holder.tvInclvTaxLPAT = (TextView)view.findViewById(R.id.tvInclvTaxLPAT);
            holder.tvInclvTaxLPATTitle = (TextView)view.findViewById(R.id.tvInclvTaxLPATTitle);
            TextView tvAvailQty = view.findViewById(R.id.tvAvailableQuota);
            TextView tvAvailQtyTitle = view.findViewById(R.id.tvAvailableQuotaTitle);
            LinearLayout llAvailQty = view.findViewById(R.id.llAvailableQuotaBoarder);
            holder.llRSP = (LinearLayout)view.findViewById(R.id.llRSP);
            LinearLayout linMore = view.findViewById(R.id.linMore);
            LinearLayout linRow2 = view.findViewById(R.id.linRow2);
            LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);
            holder.linMainLayout = (LinearLayout)view.findViewById(R.id.linMainLayout);
            LinearLayout border3 = view.findViewById(R.id.border3);
            holder.llActOrd = (LinearLayout)view.findViewById(R.id.lltvActOrd);
            holder.tvActOrdValue = (TextView)view.findViewById(R.id.tvtvActOrdValue);
            holder.tvActOrdTitle = (TextView)view.findViewById(R.id.tvtvActOrdTitle);
            TextView tvCurrency = view.findViewById(R.id.tvTHB);
            holder.llLOQBoarder = (LinearLayout)view.findViewById(R.id.llLOQBoarder);
            holder.llLOQty = (LinearLayout)view.findViewById(R.id.llLOQty);
            holder.tvLOQty = (TextView)view.findViewById(R.id.tvLOQty);
            holder.llWeightBoarder = (LinearLayout)view.findViewById(R.id.llWeightBoarder);
            holder.llWeight = (LinearLayout)view.findViewById(R.id.llWeight);
            holder.tvWeight = (TextView)view.findViewById(R.id.tvWeight);
            holder.relRow2 = (RelativeLayout)view.findViewById(R.id.relRow2);
            holder.linBottomLine = (LinearLayout)view.findViewById(R.id.linBottomLine);
            holder.linTopRow = (LinearLayout)view.findViewById(R.id.linTopRow);
            holder.linMiddleSeparator = (LinearLayout)view.findViewById(R.id.linMiddleSeparator);
            holder.tvGiftCount = (TextView)view.findViewById(R.id.tvGiftCount);
            holder.imgQtyAsStock = (ImageView)view.findViewById(R.id.imgQtyAsStock);
            holder.llPreOrder = (LinearLayout)view.findViewById(R.id.llPreOrder);
            holder.tvPreOrderValue = (TextView)view.findViewById(R.id.tvPreOrderValue);
            holder.tvPreOrderTitle = (TextView)view.findViewById(R.id.tvPreOrderTitle);
            holder.llPreOrderBoarder = (LinearLayout)view.findViewById(R.id.llPreOrderBoarder);

            view.setTag(holder);
          } else {
            holder = (RowViewHolder)view.getTag();
          }

          // A recycled view that carries no holder is returned without binding any row data.
          if (holder == null) {
            return view;
          }

          // In touch mode 1 the second row is always shown, whether the group is expanded or not.
          if(RouteSettings.getTouchMode()== 1){
            holder.relRow2.setVisibility(View.VISIBLE);
            holder.linBottomLine.setVisibility(View.GONE);
            holder.linTopRow.setBackgroundResource(0);
            holder.linMiddleSeparator.setVisibility(View.VISIBLE);
          } else {

            if(!isExpanded){
              holder.relRow2.setVisibility(View.GONE);
              holder.linMiddleSeparator.setVisibility(View.GONE);
              holder.linTopRow.setBackgroundResource(R.drawable.lv_bg_v2);
            } else {
              holder.relRow2.setVisibility(View.VISIBLE);
              holder.linBottomLine.setVisibility(View.GONE);
              holder.linTopRow.setBackgroundResource(0);
              holder.linMiddleSeparator.setVisibility(View.VISIBLE);
            }
          }

          OrderLines.OrderLine row = itemList.get(groupPosition);

          // With the broken-case flag on, the broken-case item code is shown instead of the item
          // code.
          if(LocationConfig.getBrokenCaseFlag() == 1){
            holder.tvItemCode.setText(row.getBrokenCaseItemCode());
          }
          else {
            holder.tvItemCode.setText(row.getItemCode());
          }

          // The quantity cell's view id is the group position, so a handler holding the view can
          // map it back to its row.
          holder.tvOrderQty.setId(groupPosition);
          holder.tvItemDesc.setText(row.getItemDesc());
          // While editing, the edit form of the quantity is shown.
          holder.tvOrderQty.setText(InvoiceSalesV2.isQtyForEdit() ? row.getOrderQtyForEdit() : row.getOrderQty());
          // The value cell gets the summarizer base id plus the position, for example base 5000
          // and position 3 give 5003; setItemPosition below receives this id.
          holder.tvOrderValue.setId(InvoiceSalesV2.getSummaryzerId(InvoiceSalesV2.this) + groupPosition);

          // Flag 0 shows the lag cell in place of customer stock and hides the last order
          // quantity.
          if(LocationConfig.getCustStockFlag() == 0){
            holder.llLOQBoarder.setVisibility(View.GONE);
            holder.llLOQty.setVisibility(View.GONE);
            holder.llCustStock.setVisibility(View.GONE);
            holder.llCustStockSeparator.setVisibility(View.GONE);
            holder.llLag.setVisibility(View.VISIBLE);
            holder.llLagSeparator.setVisibility(View.VISIBLE);
          }else {
            holder.llCustStock.setVisibility(View.VISIBLE);
            holder.llCustStockSeparator.setVisibility(View.VISIBLE);
            holder.llLag.setVisibility(View.GONE);
            holder.llLagSeparator.setVisibility(View.GONE);
          }
		  // Without the taxed LPAT column, the order value is the net value without tax.
		  if(LocationConfig.getShowInclTaxLpat() != 1){
            holder.llInclvTaxLPAT.setVisibility(View.GONE);
            holder.llTaxLPATBoarder.setVisibility(View.GONE);
            holder.tvInclvTaxLPAT.setVisibility(View.GONE);
            holder.tvInclvTaxLPATTitle.setVisibility(View.GONE);
            String roNetVal = AppUtils.formatDecimal(AppUtils.roundDecimal(row.getNetValue(),AppStartup.getDecimalPlaces()));
            // Only the exact text "0.0" is shortened to "0"; other formatted zeros are shown as
            // they come.
            if(roNetVal.equals("0.0"))
              roNetVal = "0";
            holder.tvOrderValue.setText(roNetVal);
          }
          else{
            holder.llInclvTaxLPAT.setVisibility(View.VISIBLE);
            holder.llTaxLPATBoarder.setVisibility(View.VISIBLE);
            holder.tvInclvTaxLPAT.setVisibility(View.VISIBLE);
            holder.tvInclvTaxLPATTitle.setVisibility(View.VISIBLE);
            // Tax is calculated on demand for lines that have none yet
            if(LocationConfig.getRoundingFlag() == 1) {
              // A stored value of 0 is treated as not yet calculated, so a line whose taxed value
              // really is 0 is recalculated on every bind.
              if (row.getInclTaxLpatRounded() == 0) {
                // The header-tax flag decides between the header calculator and the per-line
                // calculation; both fill the row before it is read below.
                if (LocationConfig.getHeaderTaxFlag() == 1) {
                  TaxCalculator taxCalculator = new TaxCalculator(InvoiceSalesV2.this);
                  taxCalculator.applyHeaderTax(row, InvoiceSalesV2.this);
                } else
                  TransactionBase.calculateTax(row, InvoiceSalesV2.this);
              }
              holder.tvInclvTaxLPAT.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(row.getInclTaxLpatRounded(), AppStartup.getDecimalPlaces())));
            }
            else {
              if(row.getInclTaxLpat() == 0){
                if(LocationConfig.getHeaderTaxFlag() == 1) {
                  TaxCalculator taxCalculator = new TaxCalculator(InvoiceSalesV2.this);
                  taxCalculator.applyHeaderTax(row, InvoiceSalesV2.this);
                }
                else
                  TransactionBase.calculateTax(row, InvoiceSalesV2.this);
              }
              holder.tvInclvTaxLPAT.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(row.getInclTaxLpat(),AppStartup.getDecimalPlaces())));
            }

            String roNetVal = AppUtils.formatDecimal(AppUtils.roundDecimal(row.getNetValueInclTax(),AppStartup.getDecimalPlaces()));
            // Zero is again shortened to "0" for the value including tax.
            if(roNetVal.equals("0.0"))
              roNetVal = "0";
            holder.tvOrderValue.setText(roNetVal);
          }

          if(LocationConfig.getShowRsp() != 1) {
            holder.tvRSPTitle.setVisibility(View.GONE);
            holder.tvRSP.setVisibility(View.GONE);
            holder.llRSP.setVisibility(View.GONE);
            holder.llRSPBoarder.setVisibility(View.GONE);
          }
          else {
            holder.tvRSPTitle.setVisibility(View.VISIBLE);
            holder.tvRSP.setVisibility(View.VISIBLE);
            holder.llRSP.setVisibility(View.VISIBLE);
            holder.llRSPBoarder.setVisibility(View.VISIBLE);
          }

          if(LocationConfig.getShowWeight() != 1){
            holder.llWeight.setVisibility(View.GONE);
            holder.tvWeight.setVisibility(View.GONE);
            holder.llWeightBoarder.setVisibility(View.GONE);
          }
          else {
            holder.llWeight.setVisibility(View.VISIBLE);
            holder.tvWeight.setVisibility(View.VISIBLE);
            holder.llWeightBoarder.setVisibility(View.VISIBLE);
            String luomWeight = String.valueOf(AppUtils.roundDecimal(row.getWeight(),AppStartup.getDecimalPlaces()));
            // String.valueOf prints a whole double as "2.0", which is cut to "2"; a value such as
            // "2.5" is kept.
            if(luomWeight.endsWith(".0"))
              luomWeight = luomWeight.substring(0,luomWeight.length()-2);
            holder.tvWeight.setText(luomWeight);
          }

          // Any page count other than 1 shows the first lag count; a page count of 1 shows the CSQ
          // with its own title.
          if(AppConfig.pageCount != 1){
            String[] saLagCount = getLagCounts(row.getItemId());
            holder.tvLag.setText(saLagCount[0]);
            holder.tvLagTitle.setText(getString(R.string.LblText_Lag));
          }
          else{
            holder.tvLag.setText(String.valueOf(row.getCsq()));
            holder.tvLagTitle.setText(getString(R.string.LblText_CSQ));
          }

          // For weighable items the warehouse stock is shown in all base units of the item.
          if(RouteSettings.getWeighableFlag()== 1){
            String uomRes = UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),row.getWarehouseStock(),true);
            holder.tvWHStock.setText(uomRes);
          }
          else {
            holder.tvWHStock.setText(UomConverter.getAutoUOMWithFlag(InvoiceSalesV2.this,row.getItemCode(),0,AppStartup.getDecimalPlaces(),true));
          }

          // With rounding on, RSP is rounded to nearest from the exact value; otherwise the stored
          // RSP is formatted as is.
          if(LocationConfig.getRoundingFlag() == 1)
          {
            holder.tvRSP.setText(AppUtils.formatDecimal(AppUtils.roundToNearest(row.getRspExact())));
          }
          else {
            holder.tvRSP.setText(AppUtils.formatDecimal(row.getRsp()));
          }

          // Route type 6 shows the pre-order quantity in item units.
          if(RouteControlDao.getRouteType() == 6){
            holder.llPreOrder.setVisibility(View.VISIBLE);
            holder.tvPreOrderTitle.setVisibility(View.VISIBLE);
            holder.tvPreOrderValue.setVisibility(View.VISIBLE);
            holder.llPreOrderBoarder.setVisibility(View.VISIBLE);
            holder.tvPreOrderValue.setText(UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),row.getPreOrderQty(),true));
          }

          // Delivery date and max quantity are loaded from the database once per line
          if(!row.isDeliveryInfoLoaded()) {
            String delDate = DbCommon.getDeliveryDate(InvoiceSalesV2.this, row.getItemId(), row.getMaxQty());
            row.setDeliveryDate(delDate);
            row.setMaxQtyText(AppUtils.formatDecimal(AppUtils.roundDecimal(row.getMaxQty(),AppStartup.getDecimalPlaces())));
            row.setDeliveryInfoLoaded(true);

            // updateItemLine runs only on this first bind, after the loaded flag is set, with the
            // line's ordered quantity.
            InvoiceSalesV2.updateItemLine(InvoiceSalesV2.this, row.getOrderedQty(), row);
          }

          holder.tvUnitPrice.setText(row.getUnitPrice());
          holder.tvLOQty.setText(UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),row.getLastOrderQty(),true));
          // Trend codes 1 to 4 choose an icon; any other value clears it.
          if(row.getTrend() == 1)
            holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_up));
          else if(row.getTrend() == 2)
            holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_down));
          else if(row.getTrend() == 3)
            holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_neutral));
          else if(row.getTrend() == 4)
            holder.imgTrend.setImageDrawable(getResources().getDrawable(R.drawable.trend_unstable));
          else
            holder.imgTrend.setImageDrawable(null);

          // The filled circle marks a line with a positive ordered quantity.
          if(row.getOrderedQty() > 0)
            holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle_1);
          else
            holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle);

          // Actual order is shown only when the setting is on and the route type is not 6.
          if(LocationConfig.getShowActualOrder()==1 && RouteControlDao.getRouteType() != 6){
            holder.llActOrd.setVisibility(View.VISIBLE);
            holder.tvActOrdValue.setVisibility(View.VISIBLE);
            holder.tvActOrdTitle.setVisibility(View.VISIBLE);
            holder.tvActOrdValue.setText(InvoiceSalesV2.isActOrdForEdit() ? row.getActualOrderQtyForEdit() : row.getActualOrderQty());
            holder.tvActOrdTitle.setText(getString(R.string.LblText_Act_Ord));
          }else {
            // With actual order hidden, the border of whichever of RSP and weight is the last one
            // shown is dropped.
            if (LocationConfig.getShowRsp() == 1) {
              if (LocationConfig.getShowWeight() != 1)
                holder.llRSPBoarder.setVisibility(View.GONE);
            }
            if (LocationConfig.getShowWeight() == 1) {
              holder.llWeightBoarder.setVisibility(View.GONE);
            }
            holder.llActOrd.setVisibility(View.GONE);
            holder.tvActOrdValue.setVisibility(View.GONE);
            holder.tvActOrdTitle.setVisibility(View.GONE);
          }

          // A suggested order of "0" is rebuilt from the base quantity and stored on the row, so
          // the conversion repeats only while it yields "0".
          if(row.getSuggestedOrder().equals("0")) {
            String so = UomConverter.setAutoSO(InvoiceSalesV2.this,row.getItemCode(),row.getSuggestedOrderBase());
            row.setSuggestedOrder(so);
          }

          holder.tvOrderSO.setText(row.getSuggestedOrder());

          // Location titles need at least four entries, in the order shelf, display, store, end
          // cap; otherwise the titles are not changed.
          if(locationTitles !=null && locationTitles.size()>= 4) {
            holder.tvShelfLocationTitle.setText(locationTitles.get(0));
            holder.tvDisplayLocationTitle.setText(locationTitles.get(1));
            holder.tvStoreLocationTitle.setText(locationTitles.get(2));
            holder.tvEndCapLocationTitle.setText(locationTitles.get(3));
          }

          // Total stock is the sum of the four locations, for example 2 + 1 + 0 + 3 gives 6, and
          // is stored on the row as well as shown.
          double totalSOH = row.getShelfStock() + row.getDisplayStock() + row.getStoreStock() + row.getEndCapStock();
          row.setTotalStock(totalSOH);
          holder.tvShelfLocation.setText(row.getShelfLocation());
          holder.tvDisplayLocation.setText(row.getDisplayLocation());
          holder.tvStoreLocation.setText(row.getStoreLocation());
          holder.tvEndCapLocation.setText(row.getEndCapLocation());

          int osType = row.getStockStatus();
          holder.tvCustStock.setText(UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),totalSOH, true));
          // Status 0 shows out of stock, 1 and 2 both show available, -1 hides the icon but keeps
          // its space, and any other value leaves the icon as it was.
          if(holder.imgStockStatus != null)
            if(osType == 0) {
              holder.imgStockStatus.setVisibility(View.VISIBLE);
              holder.imgStockStatus.setBackgroundResource(R.drawable.lv_oos);
            }
            else if(osType == 2) {
                holder.imgStockStatus.setVisibility(View.VISIBLE);
                    holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
            }
            else if(osType == 1) {
              holder.imgStockStatus.setVisibility(View.VISIBLE);
                holder.imgStockStatus.setBackgroundResource(R.drawable.lv_available);
            }
            else if(osType == -1)
              holder.imgStockStatus.setVisibility(View.INVISIBLE);
            else if(osType == 3){
              holder.imgStockStatus.setVisibility(View.VISIBLE);
              // For status 3 a total of zero picks the out-of-stock download icon; any other total
              // picks the plain download icon.
              if(totalSOH ==0 )
                holder.imgStockStatus.setBackgroundResource(R.drawable.oos_download);
              else
                holder.imgStockStatus.setBackgroundResource(R.drawable.downloaded);
            }

          boolean isPromo = row.getPromoFlag().equals("1") ? true : false;

          // A promotion line whose icon is not hidden uses the alternate icon once at least one
          // promotion has been applied.
          if(isPromo && row.getPromoIconHidden() == 0) {
            if(row.getPromoAppliedCount() > 0)
              holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon_1);
            else
              holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon);
          }

          // The quantity-as-stock icon can appear only on route type 6, and there only when the
          // line's flag is 1.
          if(RouteControlDao.getRouteType() != 6)
              holder.imgQtyAsStock.setVisibility(View.GONE);
          else
              holder.imgQtyAsStock.setVisibility(row.getQtyAsStockFlag() == 1 ? View.VISIBLE : View.GONE);

          int childCount = getChildrenCount(groupPosition);
          // True when the group has children but is collapsed; it is stored on the second row's
          // tag for the swipe handling.
          final boolean previewExpanded = (childCount > 0) && !isExpanded;

          LinearLayout linMore = view.findViewById(R.id.linMore);
          LinearLayout linRow2 = view.findViewById(R.id.linRow2);
          LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);
          linRow2.setTag(previewExpanded);

          if(childCount > 0 && isExpanded){
              holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
              linRow2.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
              linMore.setVisibility(View.INVISIBLE);
              // Only an expanded group with children records its stock icon as the current icon
              // view.
              iconView = holder.imgStockStatus;
          }else {
              holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
              linRow2.setBackgroundResource(R.drawable.lv_bg_main_row2_v2);
              if(getChildrenCount(groupPosition)>0) {
                  linMore.setVisibility(View.VISIBLE);
                  linMore.bringToFront();
              }
              else
                  linMore.setVisibility(View.INVISIBLE);
          }

            // State 0 shows a disabled star, 1 a full star, and any other state clears the image.
            int soFlag = getSoqIconState(row,EditState.forEdit);
            Drawable starImage = null;
            if(soFlag == 0)
                holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star_disabled));
            else if(soFlag == 1) {
                holder.imgSOAchieved.setImageDrawable(getResources().getDrawable(R.drawable.star));
            }
            else
                holder.imgSOAchieved.setImageDrawable(starImage);

              // The gift count comes from the first promotion that matches the line's item
              boolean isPromotionAdded = row.getPromoFlag().equals("1") ? true : false ;
              // The count is looked up only while the gift text is empty; afterwards the text
              // holds either the count or "0", so this view does not query again.
              if(isPromotionAdded && (holder.tvGiftCount.getText().toString()== null  || holder.tvGiftCount.getText().toString().length()==0))
              {
                long giftCount = 0;
                  // The loop stops at the first promotion for this item even when its promotion id
                  // is not positive, which leaves the count at 0.
                  for(int i=0;i<TransactionBaseV2.promotions.size();i++)
                  {
                      PresoldOrderLine ipr = TransactionBaseV2.promotions.get(i);
                      if(!row.getItemId().equals(ipr.getItemId()))
                          continue;
                      if(ipr.getPromotionId()> 0)
                      {
                          PromotionQueries pd = new PromotionQueries(InvoiceSalesV2.this);
                          giftCount = pd.getFreeGiftCount(ipr.getPromotionId());
                      }
                      break;
                  }

                  if(giftCount > 0){
                      holder.tvGiftCount.setVisibility(View.VISIBLE);
                      holder.tvGiftCount.setText(String.valueOf(giftCount));
                  }else
                  {
                      holder.tvGiftCount.setText("0");
                      holder.tvGiftCount.setVisibility(View.GONE);
                  }
              }
              // The promotion icon is shown only for promotion lines whose icon is not hidden.
              holder.imgPromo.setVisibility(row.getPromoFlag().equals("1") && row.getPromoIconHidden() == 0 ? View.VISIBLE : View.GONE);

            // Either setting equal to "red lines", ignoring case and surrounding spaces, forces
            // the four text cells to red.
            if(!InvoiceSalesV2.getStartPresalesRedLines(InvoiceSalesV2.this).toLowerCase().trim().equals("red lines") && !InvoiceSalesV2.getLineLevelAddItem(InvoiceSalesV2.this).toLowerCase().trim().equals("red lines")){
                int textColor = 0;
                String inHouseColorRestrict = row.getItemColors();

                // A comma-separated item colour list takes priority; otherwise the brand setting
                // chooses between the item font colour and the brand font colour.
                if(inHouseColorRestrict!=null && inHouseColorRestrict.length() > 0 && inHouseColorRestrict.contains(",")){
                    textColor = AppUtils.getColorId(inHouseColorRestrict.split(","));
                }
                else {
                    if(InvoiceSalesV2.getBrandNamePresales(InvoiceSalesV2.this) == 0)
                        textColor = AppUtils.getColorId(new String[]{InvoiceSalesV2.getItemFontColor(InvoiceSalesV2.this)});
                    else
                        textColor = AppUtils.getColorId(new String[]{InvoiceSalesV2.getBrandFontColor(InvoiceSalesV2.this)});
                }

                // A colour of 0 leaves the text cells with the colour they already have.
                if (textColor != 0) {
                    holder.tvItemDesc.setTextColor(textColor);
                    holder.tvOrderSO.setTextColor(textColor);
                    holder.tvOrderQty.setTextColor(textColor);
                    holder.tvItemCode.setTextColor(textColor);
                }
            }
            else{
                holder.tvItemDesc.setTextColor(Color.RED);
                holder.tvOrderSO.setTextColor(Color.RED);
                holder.tvOrderQty.setTextColor(Color.RED);
                holder.tvItemCode.setTextColor(Color.RED);
            }

            // The first row has no predecessor, so it is compared with itself; with a non-null
            // group key it always takes the overlapping negative top margin.
            int b4Position = groupPosition > 0 ? groupPosition - 1 : 0;

            // Lines with bold flag 1 show their description in bold.
            if(row.getBoldFlag() == 1)
                holder.tvItemDesc.setTypeface(Typeface.DEFAULT_BOLD);

            // Rows of the same group overlap the divider; a new group starts with a full margin
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linMainLayout.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
            int padding = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);
            // When either group key is null the margins are not set here, so a recycled view keeps
            // the margins of the row it showed before.
            if(InvoiceSalesV2.this.itemList.get(b4Position).getGroupKey() != null && row.getGroupKey() != null) {
                if (row.getGroupKey().equals(InvoiceSalesV2.this.itemList.get(b4Position).getGroupKey()))
                    params.setMargins(margin, -padding, margin, 0);
                else
                    params.setMargins(margin, margin, margin, 0);
            }
            holder.linMainLayout.setLayoutParams(params);

            boolean verticalSwipe = false;
            LinearLayout linLeftSlideRow = null;
            LinearLayout linBottomLine = null;
            LinearLayout linItem = null;
            int action = row.getSwipeAction();
            // Only an expanded row passes the left action row and the bottom and middle panels; a
            // collapsed row passes nulls and no vertical swipe.
            if(isExpanded){

                // An expanded group without children gets the selected background and a beige
                // second row.
                if(getChildrenCount(groupPosition) == 0){
                    holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    linRow2.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                }

                // Vertical swipe follows the reload state only for the expanded row.
                verticalSwipe = isReloading;
                linLeftSlideRow = InvoiceSalesV2.getLinItemAction(InvoiceSalesV2.this);
                linItem = panelBottom;
                linBottomLine = panelMiddle;
            }


            CommonMethodsV2.resetVerticalSwipe(linRow2,linRightSlideRow,verticalSwipe,null,isExpanded,linLeftSlideRow,linBottomLine,linItem,false,false,action);

            InvoiceSalesV2.setItemPosition(InvoiceSalesV2.this, holder.tvOrderValue.getId());
            holder.tvUnitPrice.getId();
            holder.tvRSP.getId();
            holder.tvInclvTaxLPAT.getId();
          } catch (Exception e) {
            FileLogger.logException("getGroupView", e, RowAdapter.class.getSimpleName());
          }
        return view;
      }

    }

    public double maxQty;
    public static int auto_auth;

    public Button  clearCopyButton;
    public Button  copyButton;
    public int heldOrderId = -1;
    public String searchText = "";

}
