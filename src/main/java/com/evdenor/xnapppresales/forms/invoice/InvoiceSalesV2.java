package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import com.evdenor.xnapppresales.forms.CustPromotionList;

import java.util.ArrayList;
import java.util.List;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public boolean needsRefresh = false;
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errorMessage;
            switch (msg.what)
            {
                case 31:
                    errorMessage=getResources().getString(R.string.Msg_Quota_Update_Network_Error);
                    break;
                default:
                    errorMessage= AppUtils.getSyncErrorMessage(msg.what);
                    break;
            }

            // An empty text means no error; any other text closes the progress dialog before
            // showing the toast.
            if(!errorMessage.isEmpty())
            {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(InvoiceSalesV2.this,errorMessage,Toast.LENGTH_LONG).show();
            }
            else if(errorMessage.isEmpty()&&msg.what==1)
            {
                // Runs only when message 1 maps to no error text; lastQuery is cleared afterwards
                // so a later success message does not resend the same quota query.
                InvoiceSalesV2 temp= InvoiceSalesV2.this;
                PromotionQueries.updateLocationPromotionQuota(temp,lastQuery);
                lastQuery="";
            }

        }
    };
    public int pageSize = 1, dataMode = 0;
    public InvoiceWriter demandSaver;
    public double orderValue;
    public Button unitButton = null;
    public Button priceButton;
    public Button clearCopyButton;
    public Button dotButton;
    public String lastItemId = "";
    public int itemRequestCode = 5;
    public int invoiceSearchType = 0;
    public int expectedLines = 0, expectedQuantity = 0;
    public RowAdapter adapter;
    public static int invoiceFlag; //Order matched the expected lines and quantity (1) or not (2)
    public int heldOrderId = -1;

    @Override
    public void onListRefreshed() {

        try {

            double totalValue = 0, qty, totalQty = 0;
            int lineCount = 0;
            boolean lineFound;

            // Return-only lines (gift flag 1) add to the line count but not to value or quantity;
            // ordered lines of 3 and 2 plus one return-only line give 3 lines and a quantity of 5.
            for (OrderLines.OrderLine orderLine : InvoiceSales.mainOrderList) {

                lineFound = false;
                if (orderLine.getOrderedQty() > 0.0) {
                    // Flag519 set to 1 totals net values, otherwise gross values.
                    qty = LocationConfig.getFlag519() == 1 ? orderLine.getNetValue() : orderLine.getGrossValue();
                    totalValue += qty;
                    totalQty += orderLine.getOrderedQty();
                    lineFound = true;
                } else if (LocationConfig.getGiftFlag() == 1 && orderLine.getReturnQty() > 0.0) {

                    lineFound = true;
                }


                if (lineFound) {
                    lineCount++;
                }

            }


            totalValue=AppUtils.roundDecimal(totalValue,AppStartup.getDecimalPlaces());

            totalQty=AppUtils.roundDecimal(totalQty,AppStartup.getDecimalPlaces());

            // A sync interval of 1 shows the line count in the footer, any other value shows the
            // total quantity.
            if (AppConfig.syncIntervalMinutes == 1) {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalLines)+"\n"+lineCount);
            } else {
                ((TextView) findViewById(R.id.tvOrdersTaken)).setText(getString(R.string.FooterText_TotalCount)+"\n"+totalQty);
            }

            ((TextView) findViewById(R.id.tvTotalValue)).setText(getString(R.string.FooterText_TotalValue)+"\n"+ AppUtils.formatDecimal(totalValue));

        } catch (Exception e) {
            FileLogger.logException("setFooter", e, InvoiceSalesV2.class.getSimpleName());
        }

    }


    public final void applyPromotion() {

        FileLogger.writeLevelLog("applyPromotion - CustPromotionList", InvoiceSalesV2.class.getSimpleName(), Log.INFO);

        Intent promotionIntent = new Intent(this, CustPromotionList.class);

        promotionIntent.putExtra("TransactionType", 2);
        promotionIntent.putExtra("ItemTransactionType", (byte) 1);

        // Request code 3 identifies this result when the promotion list returns.
        startActivityForResult(promotionIntent, 3);
    }

    public final void checkMinLinesRules() {

        try {

            Cursor cursor = achievementStore.getNormsSubCategoryData(CustomerData.getCustomerId());

            List<String> minLinesList = new ArrayList<String>();

            List<OrderLines.OrderLine> sellingOrderList = null;
            int totalApplicableLines, totalOrderedLines;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        int normId = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minValue = cursor.getInt(cursor.getColumnIndex("MinLines"));

                        String normDescription = achievementStore.getNormById(String.valueOf(normId)).getDescription();

                        sellingOrderList = TransactionBase.getNormsDataList(this, normId, false, InvoiceSales.mainOrderList, false);


                        totalOrderedLines = 0;
                        totalApplicableLines = 0;
                        for (OrderLines.OrderLine record : sellingOrderList) {

                            if (record.getPromoFlag().equals("1") &&
                                    record.getQuotaFlag().equals("1") &&
                                    record.getOrderedQty() > 0 &&
                                    record.getNormId().equals(String.valueOf(normId))) {

                                totalOrderedLines++;
                            }

                            if (record.getPromoFlag().equals("1") &&
                                    record.getQuotaFlag().equals("1") &&
                                    record.getNormId().equals(String.valueOf(normId))) {
                                totalApplicableLines++;
                            }
                        }

                        // A norm is reported only when it has at least one applicable line; with
                        // MinLines 3, five applicable lines and two ordered, it is listed, while a
                        // norm with no applicable lines is never listed.
                        if (minValue > totalOrderedLines && totalApplicableLines != 0) {

                            // Every entry ends in " and" so the entries join into one sentence;
                            // the last one is trimmed after joining.
                            minLinesList.add(normDescription + " is " + minValue + " and");
                        }

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            if (minLinesList.size() > 0) {


                String qtyErrorMessage = getString(R.string.Msg_MinLineToSold);

                for (String message : minLinesList) {
                    qtyErrorMessage += " " + message;
                }

                // Drops the trailing " and" of the last entry
                qtyErrorMessage = qtyErrorMessage.substring(0, qtyErrorMessage.length() - 4) + ". " + getString(R.string.Msg_WishToBookMore);

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(qtyErrorMessage)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Invoice- Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                onFilterChanged();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Invoice- No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);


                                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);

                                startInvoiceSummary();

                            }
                        })
                        .show();


            } else {

                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);

                // With no shortfall, promotion flag 1 sends the order through the promotion list
                // before the summary.
                if (RouteSettings.getPromotionFlag() == 1)
                    applyPromotion();
                else
                    startInvoiceSummary();

            }


        } catch (Exception ex) {

            FileLogger.logException("checkMinLinesRules", ex, InvoiceSalesV2.class.getSimpleName());
        }


    }


    /**
     * Returns true as soon as one line has an ordered quantity, or a return quantity when the gift
     * flag is 1. On route type 6 the loop keeps going over ordered lines so it can total them,
     * then sets invoiceFlag to 1 only when both totals match the expected values, else 2.
     */
    public final boolean checkOrderTaken() {

        boolean isOrderTaken = false;

        try {


            int totalOrderedLines = 0, totalOrderedQty = 0;

            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {

                OrderLines.OrderLine aOrderLine = InvoiceSales.mainOrderList.get(i);

                if (aOrderLine.getOrderedQty() > 0) {
                    isOrderTaken = true;

                    // Check Type 6 Routes
                    if (RouteControlDao.getRouteType() == 6) {
                        totalOrderedLines++;
                        // Each line's quantity is truncated before summing, so 2.7 counts as 2;
                        // lines of 3 and 2 against expectedLines 2 and expectedQuantity 5 give
                        // invoiceFlag 1.
                        totalOrderedQty += (int) aOrderLine.getOrderedQty();
                        continue;
                    }

                    break;
                } else if (LocationConfig.getGiftFlag() == 1 && aOrderLine.getReturnQty() > 0) {

                    isOrderTaken = true;
                    break;
                }
            }

            // Check Type 6 Routes
            if (RouteControlDao.getRouteType() == 6) {

                if (expectedLines == totalOrderedLines && totalOrderedQty == expectedQuantity) {
                    invoiceFlag = 1;
                } else {
                    invoiceFlag = 2;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("checkOrderTaken", e, InvoiceSalesV2.class.getSimpleName());
        }

        return isOrderTaken;
    }


    /**
     * Changes the line in place and returns the same object; after an exception the line may be
     * only partly updated.
     */
    public static OrderLines.OrderLine updateOrderQuantities(Context context, double qty, OrderLines.OrderLine aOrderLine) {

        try {

            aOrderLine.setQuantity(qty);


            // Order type 1 with price UOM flag "1" shows the converted quantity instead of the
            // entered one.
            if (LocationConfig.getOrderType() == 1
                    && aOrderLine.getPriceUomFlag() != null
                    && aOrderLine.getPriceUomFlag().equals("1"))
                aOrderLine.setDisplayQty(aOrderLine.getConvertedQty());
            else
                aOrderLine.setDisplayQty(qty);

            double numerator = aOrderLine.getNumerator();
            double denominator = aOrderLine.getDenominator();

            // With qty 2, numerator 12 and denominator 1 this is 24; a zero denominator yields
            // Infinity or NaN rather than an exception.
            double convertedQty=qty * (numerator / denominator);
            double value = convertedQty * 1000.0;
            double result = value / 1000.0;

            aOrderLine.setQtyText(String.valueOf(result));
            // Extended amount uses price plus tax only; the taxable amount also subtracts the
            // discount and adds the charge. Price 10, tax 1, discount 2, charge 0.5 and multiplier
            // 3 give 33 and 28.5.
            double unitPrice = aOrderLine.getUnitPrice() + aOrderLine.getUnitTax();
            double extended_amount = unitPrice * aOrderLine.getQtyMultiplier();
            double amount = aOrderLine.getUnitPrice() + aOrderLine.getUnitTax() - aOrderLine.getUnitDiscount() + aOrderLine.getUnitCharge();

            double taxable_amount = amount * aOrderLine.getQtyMultiplier();

            aOrderLine.setExtendedAmount(extended_amount);
            aOrderLine.setTaxableAmount(taxable_amount);

            // Tax is recalculated only when flag519 is 1; printer lines set to 1 selects the
            // header-level tax path.
            if(LocationConfig.getFlag519()==1)
            {
                if(LocationConfig.getPrinterLines()==1)
                {
                    TaxCalculator calculator=new TaxCalculator(context);
                    calculator.applyHeaderTax(aOrderLine,context);
                }
                else
                {
                    TransactionBase.calculateTax(aOrderLine, context);
                }
            }

            // The conversion factor is refreshed only for lines with an ordered quantity.
            if (aOrderLine.getOrderedQty() > 0) {
                aOrderLine.setConversionFactor(UomConverter.getConversionFactor(context, aOrderLine.getUomCode()));
            }


            // Built from the base amount after the tax step, so it must stay after the tax
            // calculation.
            double amountText = aOrderLine.getBaseAmount() * aOrderLine.getQtyMultiplier();
            amountText = AppUtils.roundDecimal(amountText, AppStartup.getDecimalPlaces());
            aOrderLine.setAmountText(amountText);


        } catch (Exception ex) {

            FileLogger.logException("updateOrderQuantities", ex, context.getClass().getSimpleName());

        }

        return aOrderLine;
    }

}
