/*
 * Runs the invoice entry screen, which on route type 6 serves a delivery. loadViewInThread fills
 * the shared static InvoiceSales.mainOrderList on a worker thread from the suggested-sales cursor,
 * overlays held or presold quantities, and posts category, list and footer setup back to the UI
 * thread. Every keypad handler ends by recomputing the touched line through the static
 * updateOrderQuantities, and RowAdapter re-points itemList at whatever list it binds. Next runs
 * handleDone, proceedDone, the minimum-lines check, promotions and the summary, whose results
 * onActivityResult routes by request code; going back offers to hold or discard the order.
 */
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
import app.data.PromotionQueries2;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import app.data.HeldOrderDao;
import app.data.NormRepository;
import app.data.PromotionCalculator;
import app.data.PromotionQuery;
import app.core.model.OrderLines.OrderLine;
import app.util.AppConstants;
import app.util.CommonMethodsV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import app.data.DbCommon;
import app.data.PresoldOrderLine;
import app.core.model.ReportData;
import java.util.Map;
import android.app.ProgressDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import app.background.HttpConnections;
import app.data.OrderDeliveryRepository;
import app.data.OrderTransaction;
import app.presales.sync.SyncManager;
import app.util.KeyPadLocation;
import com.evdenor.xnapppresales.forms.PastSalesOrder;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.ConfigV1;
import com.evdenor.xnapppresales.forms.OrderTaking;
import app.data.PricingSettings;
import app.data.RouteSession;
import app.core.model.OrderLines.UnitOption;
import app.util.QuantityFormatter;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.GRNEntry;
import com.evdenor.xnapppresales.forms.PromotionReview;
import java.util.Iterator;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.adapter.BaseExpandableAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import app.util.EditState;

/**
 * Invoice entry screen. It handles its own menu items and the keypad's backspace, OK and
 * qty/weight/price toggle for the expanded line. The text on priceButton is the keypad mode, so
 * mode checks compare it with string resources.
 *
 * Keypad-driven order entry over an expandable list. Edits apply to the row at expandedPosition
 * and are mirrored into the shared InvoiceSales.mainOrderList.
 */
public class InvoiceSalesV2 extends TransactionBaseV2 {

    /**
     * Set by showReturnsDamages before the returns screen opens. onResume reloads the categories
     * while it is true, and the next refreshList clears it, selects the first category and
     * rebuilds the list from mainOrderList, so the screen starts over at its first category after
     * returns are entered.
     */
    public boolean needsRefresh = false;
    /**
     * Receives the outcome of the quota fetch started in handleDone. It is created as a field
     * initializer without a Looper, so it is bound to the thread that builds the activity, and
     * handleMessage runs on the UI thread, where it may touch views and show toasts. Code 31 maps
     * to the network error text. Any other code is turned into text by
     * AppUtils.getSyncErrorMessage. A non-empty text closes the wait dialog and is shown as a long
     * toast.
     */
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

            // An empty text means no error. Only then can the code-1 branch below run. For any
            // other code with empty text nothing happens here, and the wait dialog is left to the
            // runnable that handleDone posts.
            if(!errorMessage.isEmpty())
            {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(InvoiceSalesV2.this,errorMessage,Toast.LENGTH_LONG).show();
            }
            else if(errorMessage.isEmpty()&&msg.what==1)
            {
                // Code 1 is what handleDone sends when the fetched quota text is neither empty nor
                // "Null". The quota is stored from lastQuery, and lastQuery is emptied afterwards.
                PromotionQueries.updateLocationPromotionQuota(InvoiceSalesV2.this,lastQuery);
                lastQuery="";
            }

        }
    };
    /**
     * pageSize holds the PreOrderPaymentType extra (default 1) for presold orders and is passed on
     * as the payment type to PayInvoice on route type 6. dataMode is copied from
     * AppConfig.isMultiDistributor in initialize and selects the variant of the suggested-sales
     * cursor in loadOrderData.
     */
    public int pageSize = 1, dataMode = 0;
    /**
     * Created in initialize. It supplies the suggested-sales and presold cursors and writes the
     * header before the summary opens. It also saves the loyalty invoice when a gift-mode summary
     * returns with no line ordered.
     */
    public InvoiceWriter demandSaver;
    public double orderValue;
    public Button priceButton;
    public Button clearCopyButton;
    public Button dotButton;
    public String lastItemId = "";
    /**
     * onActivityResult compares this request code last: a result for this code that no earlier
     * branch handled finishes the screen. initialize also sets filterRequestCode to 5, so a filter
     * screen result other than RESULT_OK reaches that branch.
     */
    public int itemRequestCode = 5;
    public int invoiceSearchType = 0;
    /**
     * Counted only in loadPreSoldOrderData on route type 6: one line and the truncated presold
     * quantity for each presold row with a positive quantity. checkOrderTaken compares both with
     * what was actually ordered.
     */
    public int expectedLines = 0, expectedQuantity = 0;
    public RowAdapter adapter;
    /**
     * Static, so the value outlives this activity instance. initialize resets it to 0, and only
     * checkOrderTaken on route type 6 sets 1 or 2.
     */
    public static int invoiceFlag; //Order matched the expected lines and quantity (1) or not (2)
    /**
     * -1 stands for no held order. proceedDone refuses to go on with a held order that has no
     * lines, and onGoBackConfirmed only offers hold or cancel when the value is -1.
     */
    public int heldOrderId = -1;
    /**
     * Keypad state of the expanded line: the unit picked for a split quantity, the unit code and
     * quantity behind the unit button, the value being typed, and for each stock location whether
     * a "0." is being typed into an empty slot.
     */
    public String selectedUnit = "", selectedUnitCode = "", selectedUomCode = "", selectedUnitQty = "", enteredValue = "", quantityText = "";
    /**
     * processGroupExpand sets the shelf flag to true whenever a row is opened, and onValueChanged
     * clears it after writing a split slot. In stock mode each flag is read for its keypad
     * location and written back only when that location's text is split by "/".
     */
    public boolean zeroDecimalPointAppended = false, backZeroDecimalPointAppended = false,
            storeZeroDecimalPointAppended = false, endCapZeroDecimalPointAppended = false;
    public boolean hasOrderStarted = false;
    public Button dozenButton;
    /** Stock icon of the expanded row, kept by the adapter. */
    public ImageView iconView;
    /** Shown in place of the unit key when a line has no units. */
    public View noUnitView;

    /**
     * Refreshes the two footer totals from the whole of InvoiceSales.mainOrderList, not just the
     * lines now shown. A line with an ordered quantity above zero adds its value and quantity and
     * counts as a line. In gift mode a line with only a return quantity counts as a line but adds
     * nothing. For example, ordered lines of 2 and 3 units worth 10.5 and 4.25 plus one
     * return-only line give 3 lines, quantity 5 and value 14.75. Failures are logged under
     * setFooter and leave the footer as it was.
     */
    @Override
    public void onVisibleItemsUpdated() {

        try {

            double totalValue = 0, qty, totalQty = 0;
            int lineCount = 0;
            boolean lineFound;

            for (OrderLines.OrderLine orderLine : InvoiceSales.mainOrderList) {

                lineFound = false;
                if (orderLine.getOrderedQty() > 0.0) {
                    // The variable holds a value, not a quantity. Flag 519 picks the source: net
                    // value when it is 1, extended amount otherwise. This matches
                    // updateOrderQuantities, which applies tax to the line only when flag 519 is
                    // 1.
                    qty = LocationConfig.getFlag519() == 1 ? orderLine.getNetValue() : orderLine.getExtendedAmount();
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


            // Rounding happens once on the sums, not on each line. With two places, three lines of
            // 0.333 sum to 0.999 and show 1.0, where rounding each line first would give 0.99.
            totalValue=AppUtils.roundDecimal(totalValue,AppStartup.getDecimalPlaces());

            totalQty=AppUtils.roundDecimal(totalQty,AppStartup.getDecimalPlaces());

            // A syncIntervalMinutes of 1 switches the first footer cell to the line count. Any
            // other value shows the summed quantity.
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


    /**
     * Opens the customer promotion list with request code 3. onActivityResult goes on to the
     * promotion review or the summary on RESULT_OK or result 1. On RESULT_CANCELED it recomputes
     * the ordered lines and re-enables Next.
     */
    public final void applyPromotion() {

        FileLogger.writeLevelLog("applyPromotion - CustPromotionList", InvoiceSalesV2.class.getSimpleName(), Log.INFO);

        Intent promotionIntent = new Intent(this, CustPromotionList.class);

        promotionIntent.putExtra("TransactionType", 2);
        promotionIntent.putExtra("ItemTransactionType", (byte) 1);

        startActivityForResult(promotionIntent, 3);
    }

    /**
     * Checks, before the summary, that each norm category with a minimum line count for this
     * customer has enough ordered lines. A record is applicable when its norm-line and quota flags
     * are "1" and its norm id matches, and ordered when its quantity is also above zero. A norm
     * fails when its minimum exceeds the ordered count and it has at least one applicable line. On
     * failure a Yes/No dialog lets the user go back or carry on. Otherwise Next is disabled and
     * promotions or the summary follow. Errors are only logged.
     */
    public final void checkMinLinesRules() {

        try {

            Cursor cursor = TransactionBase.achievementStore.getNormsCategoryMinLines(CustomerData.getCustomerId());

            List<String> minLinesList = new ArrayList<String>();

            List<OrderLines.OrderLine> sellingOrderList = null;
            int totalApplicableLines, totalOrderedLines;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        int normId = cursor.getInt(cursor.getColumnIndex("NormID"));
                        int minValue = cursor.getInt(cursor.getColumnIndex("MinLines"));

                        String normDescription = TransactionBase.achievementStore.getNormsSubCategoryData(String.valueOf(normId)).getDescription();

                        // The loop below still tests each returned record's flags and norm id, so
                        // only records passing those tests are counted for this norm.
                        sellingOrderList = TransactionBase.getNormsDataList(this, normId, false, InvoiceSales.mainOrderList, false);


                        totalOrderedLines = 0;
                        totalApplicableLines = 0;
                        for (OrderLines.OrderLine record : sellingOrderList) {

                            if (record.getNormLineFlag().equals("1") &&
                                    record.getQuotaFlag().equals("1") &&
                                    record.getOrderedQty() > 0 &&
                                    record.getNormId().equals(String.valueOf(normId))) {

                                totalOrderedLines++;
                            }

                            if (record.getNormLineFlag().equals("1") &&
                                    record.getQuotaFlag().equals("1") &&
                                    record.getNormId().equals(String.valueOf(normId))) {
                                totalApplicableLines++;
                            }
                        }

                        // Example: a minimum of 3 with 5 applicable lines and 2 ordered is a
                        // failure. A norm with no applicable lines is never reported, whatever its
                        // minimum.
                        if (minValue > totalOrderedLines && totalApplicableLines != 0) {

                            // Two failing norms build "<intro> A is 3 and B is 2 and". After the
                            // loop the last four characters are cut and the question appended,
                            // giving "<intro> A is 3 and B is 2. <question>".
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
                                // Yes only refreshes the list. The dialog closes and the user
                                // stays on the entry screen to add lines.
                                refreshList();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Invoice- No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);


                                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);

                                // No goes straight to the summary. Unlike the path with no
                                // failures, the promotion flag is not consulted here.
                                startInvoiceSummary();

                            }
                        })
                        .show();


            } else {

                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);

                // A flag value of 1 sends the order through CustPromotionList with request 3
                // first. Any other value opens the summary directly.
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
     * Reports whether any line of mainOrderList has an ordered quantity above zero, or in gift
     * mode a return quantity above zero. Off route type 6 it stops at the first such line. On
     * route type 6 it scans every line, summing the count and the integer part of each ordered
     * quantity, then sets invoiceFlag to 1 when both match expectedLines and expectedQuantity, and
     * to 2 otherwise. Example: with 2 lines and 10 units expected, orders of 4 and 6.5 count as 2
     * lines and 4 + 6 = 10, so the flag is 1. Errors are logged and the value found so far is
     * returned.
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
                        // The cast truncates each line before summing, so orders of 2.9 and 3.9
                        // add up to 5, not 6.8.
                        totalOrderedQty += (int) aOrderLine.getOrderedQty();
                        continue;
                    }

                    break;
                } else if (LocationConfig.getGiftFlag() == 1 && aOrderLine.getReturnQty() > 0) {

                    // Gift-mode return lines mark the order as taken, but on route type 6 they are
                    // not counted toward the expected lines or quantity.
                    isOrderTaken = true;
                    if (RouteControlDao.getRouteType() != 6)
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
     * Stores qty on the line and recomputes its derived fields in place: the quantity text in the
     * line's units, the extended and taxable amounts, tax, conversion factor and the rounded
     * amount text. It is static and needs only the line and a context, so loaders, keypad handlers
     * and the adapter all call it after any quantity, price or unit change. The same object is
     * returned. An exception is logged and may leave the line partly updated.
     */
    public static OrderLines.OrderLine updateOrderQuantities(Context context, double qty, OrderLines.OrderLine aOrderLine) {

        try {

            aOrderLine.setQuantity(qty);


            // Under order type 1, a line priced by UOM (flag "1") takes its display quantity from
            // its converted quantity.
            if (LocationConfig.getOrderType() == 1
                    && aOrderLine.getPriceUomFlag() != null
                    && aOrderLine.getPriceUomFlag().equals("1"))
                aOrderLine.setDisplayQty(aOrderLine.getConvertedQty());

            double numerator = aOrderLine.getNumerator();
            double denominator = aOrderLine.getDenominator();

            // The quantity is scaled by numerator/denominator and rounded to three decimals for
            // qtyText. Example: 5 with numerator 1 and denominator 12 gives 0.41666…; times 1000
            // this is 416.67, which rounds to 417, so the text is "0.417".
            double convertedQty=qty * (numerator / denominator);
            double value = Math.round(convertedQty * 1000.0);
            double result = value / 1000.0;

            aOrderLine.setQtyText(String.valueOf(result));
            // The extended amount uses price plus tax only. The taxable amount also subtracts the
            // unit discount and adds the unit charge. Both are multiplied by the line's quantity
            // multiplier. Example: price 10, tax 1, discount 2, charge 0.5 and multiplier 3 give
            // 33 and 28.5.
            double unitPrice = aOrderLine.getUnitPrice() + aOrderLine.getUnitTax();
            double extended_amount = unitPrice * aOrderLine.getQtyMultiplier();
            double amount = aOrderLine.getUnitPrice() + aOrderLine.getUnitTax() - aOrderLine.getUnitDiscount() + aOrderLine.getUnitCharge();

            double taxable_amount = amount * aOrderLine.getQtyMultiplier();

            aOrderLine.setExtendedAmount(extended_amount);
            aOrderLine.setTaxableAmount(taxable_amount);

            // Tax is applied only when flag 519 is 1. With printer lines at 1 it goes through
            // TaxCalculator's header tax, otherwise through TransactionBase.calculateTax.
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

            // The conversion factor is refreshed only for lines that end up ordered. A line
            // cleared to zero keeps its last factor.
            if (aOrderLine.getOrderedQty() > 0) {
                aOrderLine.setConversionFactor(UomConverter.getConversionFactor(context, aOrderLine.getUomCode()));
            }


            // The amount text is base amount times multiplier, rounded to the startup decimal
            // places. Base amount 2.345 and multiplier 2 with two places give 4.69.
            double amountText = aOrderLine.getBaseAmount() * aOrderLine.getQtyMultiplier();
            amountText = AppUtils.roundDecimal(amountText, AppStartup.getDecimalPlaces());
            aOrderLine.setAmountText(amountText);


        } catch (Exception ex) {

            FileLogger.logException("updateOrderQuantities", ex, context.getClass().getSimpleName());

        }

        return aOrderLine;
    }

    /**
     * Collects one line of text per held item whose quantity loadHeldData cut down to the
     * available maximum. loadViewInThread shows the text in a stock-shortage dialog when it is not
     * empty. Nothing shown here empties it again.
     */
    public String currentFilter = "";

    /**
     * Offers to copy every line's suggested quantity into its order. The question appears only
     * when some line in itemList has a whole-number suggestion of at least 1; otherwise a
     * not-found notice is shown. On Yes each eligible line gets its truncated suggestion as the
     * ordered quantity. The list is then re-bound, the last category selected, the code-2 filter
     * entry replaced and the list refreshed.
     */
    public final void copySuggestedInvoices() {
        try {
            FileLogger.writeLevelLog("copyAllSo", this.getClass().getSimpleName(), Log.INFO);
            // orderList is the same list object as itemList at the time the dialog is built, so
            // writes through either name reach that list.
            final ArrayList<OrderLine> orderList = itemList;
            boolean isOrderAvlbl = false;

            // Check if orders are available
            for (int count = 0; count < orderList.size(); count++) {
                OrderLine objArrival = orderList.get(count);
                // Because of the int cast, a suggestion below 1, such as 0.8, counts as no
                // suggestion.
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
                                    // With route parameter N0 equal to 1, only lines with status
                                    // 0, 1 or 3 are copied. With any other value every line is.
                                    if (RouteSettings.getRouteParamN0() == 1 && (objInvoice.getStatus() != 1 && objInvoice.getStatus() != 0 && objInvoice.getStatus() != 3)) {
                                        isValid = false;
                                    } else {
                                        isValid = true;
                                    }

                                    if (isValid) {
                                        // The suggestion is truncated, so 12.7 is copied as 12.
                                        int quantity = (int) objInvoice.getQuantity();

                                        if (quantity > 0) {
                                            resetDisplayQty(objInvoice);

                                            // A "/" in the unit text marks a multi-unit line:
                                            // applyUomConversion splits the quantity over the
                                            // units, and the split quantity replaces the whole
                                            // one. Single-unit lines get the number written
                                            // straight into their four display fields.
                                            if (objInvoice.getUom().contains("/")) {
                                                TransactionBase.applyUomConversion(objInvoice, quantity, InvoiceSalesV2.this);
                                                quantity = (int) objInvoice.getSplitQty();
                                                displayValue("0");
                                            } else {
                                                String stockQty = String.valueOf(quantity);
                                                objInvoice.setAmountDisplay(stockQty);
                                                objInvoice.setAmountValue(stockQty);
                                                objInvoice.setTotalDisplay(stockQty);
                                                objInvoice.setTotalValue(stockQty);
                                            }

                                            // In gift mode the full suggestion becomes the demand
                                            // quantity and the ordered quantity is capped at the
                                            // line's maximum. Suggestion 12 with maximum 8 gives
                                            // demand 12 and order 8.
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
                                visibleItems = orderList;
                                // Off route type 6 loadCategories always appends the invoice-taken
                                // category last, so this selects it and the copied lines are
                                // shown. On route type 6 the last entry is pre-order taken.
                                int index = TransactionBase.categories.size() - 1;
                                DbCategoryBase category = getCategoryAt(index);
                                selectedCategoryId = category.getType();
                                selectedKind = category.getCategoryNumber();
                                selectedTitle = category.getCategoryDescription();
                                selectedLabel = category.getParentName();

                                // The loop breaks right after remove, so the for-each iterator
                                // never advances over the changed list and no
                                // ConcurrentModificationException arises.
                                for (FilterResponse filterResponse : filterResponses) {
                                    if (filterResponse.getCode() == 2) {
                                        filterResponses.remove(filterResponse);
                                        break;
                                    }
                                }

                                // Re-adds the code-2 filter entry with the category selected after
                                // the copy. Together with the removal above, this keeps one
                                // up-to-date category entry instead of a stale one beside a new
                                // one.
                                filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle));
                                CommonMethodsV2.buildFilterButtons(InvoiceSalesV2.this, filterContainer, filterResponses);
                                refreshList();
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

    /**
     * Clears the sub-norm filter before finishing. If either step throws, the exception is logged
     * and the activity is not finished.
     */
    public final void finishInvoiceSales() {
        try {
            FileLogger.writeTaggedLog("InvoiceSales Finish", this.getClass().getSimpleName(), Log.INFO, "NAV");
            resetSubNormsFilter();
            finish();
        } catch (Exception e) {
            FileLogger.logException("finishActivity", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Resets the per-screen state and wires the list and keypad. onCreate calls it after the
     * keypad is set up and before anything is loaded. It empties the shared
     * InvoiceSales.mainOrderList, so every line loaded afterwards comes from this screen. It sets
     * filter request code 5 and scan request code 7. It chooses between the small and large keypad
     * buttons from order type, parameter 118 and the license note, and installs the group click,
     * long-click, expand and collapse listeners.
     */
    public final void initialize() {
        try {
            invoiceFlag = 0;
            filterResponses = new ArrayList<>();
            subCategories = new ArrayList<>();
            resetSubNormsFilter();
            filterRequestCode = 5;
            scanRequestCode = 7;
            selectedTitle = getString(R.string.Msg_All);
            isLocked = false;

            if (InvoiceSales.mainOrderList != null) {
                InvoiceSales.mainOrderList.clear();
            }

            // A new NormRepository replaces the static TransactionBase.achievementStore, which
            // checkMinLinesRules and loadCategories query.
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
            // priceButton is another name for the base class's qtyPriceButton, so text set through
            // either name is the same.
            priceButton = qtyPriceButton;
            dotButton = (Button) findViewById(R.id.btnKeyPadDot);
            unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
            dozenButton = (Button) findViewById(R.id.btnKeyPadDozen);
            noUnitView = findViewById(R.id.tvNoUnit);

            // Order type 1, or parameter 118 equal to 1, 3 or 4, needs the dot and price keys. The
            // small copy and OK buttons then replace the large ones, and clearCopyButton is
            // re-pointed at the small copy button.
            if (LocationConfig.getOrderType() == 1 || CustomerData.getParameter118Value() == 1 || CustomerData.getParameter118Value() == 3 || CustomerData.getParameter118Value() == 4) {
                clearCopyButton = (Button) findViewById(R.id.btnKeyPadCopySmall);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                dotButton.setVisibility(View.VISIBLE);
                priceButton.setVisibility(View.VISIBLE);
                clearCopyButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadCopy).setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
            }

            // Unit or dozen license mode swaps in the small unit button and shows the dozen key,
            // labelled Unit when flag 532 is 0 and Dozen otherwise. Any other mode sets
            // dozenDisabled, which the backspace handler checks before reading dozen text.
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

            // Handles a tap on a row. When the list is not locked, a tap on an expanded row right
            // after a handled scroll is swallowed. A tap on the row whose keypad is open closes
            // the keypad and calls btnKeyPadOk, which collapses it. Otherwise the previous row is
            // collapsed, the keypad opens, processGroupExpand loads the row's state and the row is
            // expanded. The exception is a second tap on the selected row while its keypad shows,
            // which closes the keypad again. It always returns true, so the list never toggles the
            // group on its own.
            groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                    try {
                        if (!isLocked && expandableListView.isGroupExpanded(groupPosition)) {
                            if (scrollHandled) {
                                scrollHandled = false;
                                return true;
                            }
                        }

                        if (activeFilterIndex == groupPosition) {
                            activeFilterIndex = -1;
                            keypadLayout.setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                            btnKeyPadOk(null);
                            return true;
                        }

                        // Only one row is open at a time. Collapsing the previous row also runs
                        // the collapse listener's refresh on it.
                        if (selectedGroup != -1) {
                            groupList.collapseGroup(selectedGroup);
                            selectedGroup = -1;
                        }

                        hideKeyboard();

                        // The keypad's visibility is read before it is forced visible below. The
                        // branch at the end uses it to tell a second tap on an open row from a
                        // reopening.
                        int filterVisibility = keypadLayout.getVisibility();
                        groupList.setSelectionFromTop(groupPosition, -1);
                        expandedPosition = groupPosition;

                        keypadLayout.setVisibility(View.VISIBLE);

                        // While the keypad shows, the footer toolbar and the stock panel are
                        // hidden and the order keypad panel is shown.
                        footerToolbar.setVisibility(View.GONE);
                        panelMiddle.setVisibility(View.GONE);
                        panelBottom.setVisibility(View.VISIBLE);

                        // isReloading false puts the keypad in order mode. interceptTouchEvent
                        // sets it to true for the stock keypad.
                        InvoiceSalesV2.this.isReloading = false;

                        InvoiceSalesV2.this.refreshSearch();
                        keypadLayout.bringToFront();
                        InvoiceSalesV2.this.processGroupExpand(groupPosition);

                        if (selectedGroup != groupPosition) {
                            groupList.expandGroup(groupPosition);
                            selectedGroup = groupPosition;
                        } else if (filterVisibility == View.GONE) {
                            groupList.expandGroup(groupPosition);
                            selectedGroup = groupPosition;
                        } else {
                            activeFilterIndex = -1;
                            keypadLayout.setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                        }

                        scanMatched = false;
                    } catch (Exception e) {
                        FileLogger.logException("initialize - setOnGroupClickListener", e, this.getClass().getSimpleName());
                    }
                    return true;
                }
            });

            // A long press opens the promotion for the pressed position unless isFiltering is set.
            // The position passed is the flat list position that AdapterView reports.
            groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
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

            // Records the expanded row as the active one. The copy key is labelled Clear when the
            // line already has a split quantity above zero and Copy otherwise; onBtnKeyPadCopy
            // decides by that label.
            groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    try {
                        activeFilterIndex = i;
                        OrderLine objUomList = itemList.get(i);
                        if (objUomList.getSplitQty() > 0) {
                            clearCopyButton.setText(InvoiceSalesV2.this.getString(R.string.MenuBtnText_Clear));
                        } else {
                            clearCopyButton.setText(InvoiceSalesV2.this.getString(R.string.MenuBtnText_Copy));
                        }
                    } catch (Exception e) {
                        FileLogger.logException("onGroupExpand", e, this.getClass().getSimpleName());
                    }
                }
            });

            // Refreshes the display fields of the row being collapsed. A negative split quantity
            // is reset to zero first. The amount and total texts are rebuilt from the split and
            // rounded quantities and the price texts reformatted. For promotion-flagged lines with
            // a positive split quantity the promotion quantity is recomputed; for all others it is
            // 0. The price change is then validated with isMinUnit true, which re-selects the row
            // if a price is rejected.
            groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    try {
                        interceptTouch = false;
                        // The promotions and batch (136) items belong to the open row, so they are
                        // hidden whenever a row collapses. processGroupExpand shows them again for
                        // the next row as they apply.
                        headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                        headerToolbar.getMenu().findItem(136).setVisible(false);

                        if (groupPosition != -1) {
                            OrderLine orderLineObject = itemList.get(groupPosition);

                            if (orderLineObject.getSplitQty() < 0.0) {
                                updateOrderQuantities(InvoiceSalesV2.this, 0.0, orderLineObject);
                            }

                            String invoiceQty = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLineObject.getItemCode(), orderLineObject.getSplitQty(), true);
                            orderLineObject.setAmountDisplay(invoiceQty);
                            orderLineObject.setAmountValue(invoiceQty);
                            invoiceQty = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLineObject.getItemCode(), orderLineObject.getRoundedQty(), true);
                            orderLineObject.setTotalDisplay(invoiceQty);
                            orderLineObject.setTotalValue(invoiceQty);
                            invoiceQty = AppUtils.formatDecimal(AppUtils.roundDecimal(orderLineObject.getUnitPrice(), AppStartup.getDecimalPlaces()));
                            orderLineObject.setFormattedValue(invoiceQty);
                            orderLineObject.setBaseUnit(orderLineObject.getBaseUnit());
                            orderLineObject.setDisplayPrice(AppUtils.formatDecimal(orderLineObject.getPriceValue()));

                            PromotionCalculator promotionCalculator = new PromotionCalculator(InvoiceSalesV2.this);
                            new CustPromotionList().loadPromotionList(InvoiceSalesV2.this, false, 2);

                            if (orderLineObject.getFlagValue().equals("1") && orderLineObject.getSplitQty() > 0) {
                                // A non-positive result from getPromotionData is stored as 0, so
                                // the promotion quantity is never negative.
                                int promoQty = promotionCalculator.getPromotionData(2, orderLineObject);
                                if (promoQty > 0) {
                                    orderLineObject.setPromotionQty(promoQty);
                                } else {
                                    orderLineObject.setPromotionQty(0);
                                }
                            } else {
                                orderLineObject.setPromotionQty(0);
                            }
                            validatePriceChange(orderLineObject, groupPosition, true);
                        }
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

    /**
     * Builds the fixed sub-category list used when sort order is 1: All (type 0), invoice taken
     * (type 1, whose description is the not-taken text), stock not taken (type 2, only when
     * pageCount is 1) and promotion products (type 3). subCategories must already exist, which
     * initialize ensures.
     */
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
     * Loads the base lines, then overlays the held order of type 2. Each held row updates the
     * first line with the same item number. The held quantity is cut to the line's maximum and the
     * cut is noted in currentFilter. Held 10 with maximum 6 orders 6 and, in gift mode, keeps 10
     * as demand. Maximum 0 orders nothing and moves the whole held quantity to demand. Price,
     * transaction type and texts come from the held row, and the line is recomputed.
     */
    public final void loadHeldData() {
        try {
            loadOrderData();
            Cursor cursor = HeldOrderDao.getHeldOrderData(InvoiceSalesV2.this, 2);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                            OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                            String strSkuCode = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (orderLine.getItemNumber().equals(strSkuCode)) {
                                double productQty = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                                double demandQty = 0.0;
                                String orderQty;

                                if (LocationConfig.getGiftFlag() == 1) {
                                    demandQty = cursor.getDouble(cursor.getColumnIndex("DemandQuantity"));
                                }

                                // With the till flag set, the held display text is used as is.
                                // Otherwise the number itself, such as "4.0", becomes the display
                                // text.
                                if (LocationConfig.getTillFlag() != 0) {
                                    orderQty = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity"));
                                } else {
                                    orderQty = productQty + "";
                                }

                                // Reduce the held quantity to the available maximum and note the reduction
                                String maxQtyText = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getItemCode(), orderLine.getMaxQty(), true);
                                if (orderLine.getMaxQty() == 0) {
                                    currentFilter = currentFilter + (orderLine.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + orderQty + " " + getString(R.string.Msg_Red_To) + " " + maxQtyText + "\n");
                                    orderQty = "0";
                                    demandQty = productQty;
                                    productQty = 0;
                                } else if (orderLine.getMaxQty() < productQty) {
                                    currentFilter = currentFilter + (orderLine.getItemCode() + " " + getString(R.string.Msg_Invoice_Qty_Reduced) + " " + orderQty + " " + getString(R.string.Msg_Red_To) + " " + maxQtyText + "\n");

                                    // Demand is raised to the held quantity only if it is lower,
                                    // so a larger held demand survives the cut.
                                    if (demandQty < productQty) {
                                        demandQty = productQty;
                                    }

                                    productQty = orderLine.getMaxQty();
                                    orderQty = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getItemCode(), productQty, true);
                                }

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
                                orderLine.setFormattedValue(AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getUnitPrice(), AppStartup.getDecimalPlaces())));
                                // The line is marked as processed and then recomputed with the
                                // possibly reduced quantity.
                                orderLine.setProcessed(true);
                                updateOrderQuantities(InvoiceSalesV2.this, productQty, orderLine);
                                InvoiceSales.mainOrderList.set(i, orderLine);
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
    public Button actionButton = null;

    /**
     * Rebuilds the static TransactionBase.categories from the norm store: DELIVERY categories on
     * route type 6, INVOICE otherwise. If none are stored, a built-in set is used. Off route type
     * 6 that is All, promotion products, special items and the stock entries, then invoice taken;
     * on route type 6 it is invoice taken and pre-order taken. With stored categories the extra
     * entries take types from getMaxCategoryId over the list as it stands, so each later entry
     * depends on those added before it. Off route type 6 the filter bar is reset to four entries.
     * allNormId is then set.
     */
    public void loadCategories() {
        try {
            // clear() empties the old list object for any other holder of it before the field is
            // pointed at the new list.
            if (TransactionBase.categories != null)
                TransactionBase.categories.clear();

            if (RouteControlDao.getRouteType() == 6)
                TransactionBase.categories = TransactionBase.achievementStore.getNormsCategory("DELIVERY");
            else
                TransactionBase.categories = TransactionBase.achievementStore.getNormsCategory("INVOICE");
            TransactionBase.achievementStore.getAllNormsSubCategoryItems();
            DbCategoryBase dbCategoryBase = new DbCategoryBase();
            if (TransactionBase.categories == null || TransactionBase.categories.size() == 0) {
                if (RouteControlDao.getRouteType() != 6) {
                    dbCategoryBase.setType(2);
                    dbCategoryBase.setCategoryNumber("ALL");
                    dbCategoryBase.setCategoryDescription(getString(R.string.Msg_All));
                    TransactionBase.categories.add(dbCategoryBase);

                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.setType(3);
                    dbCategoryBase.setCategoryNumber("PromoProducts");
                    dbCategoryBase.setCategoryDescription(getString(R.string.LblText_PromoProducts));
                    TransactionBase.categories.add(dbCategoryBase);

                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.setType(4);
                    dbCategoryBase.setCategoryNumber("SpecialItems");
                    dbCategoryBase.setCategoryDescription(getString(R.string.LblText_SpecialItems));
                    TransactionBase.categories.add(dbCategoryBase);

                    // In gift mode the no-stock entry takes type 5 and stock-taken-short moves to
                    // 6. Without gift mode, stock-taken-short takes 5.
                    if (LocationConfig.getGiftFlag() == 1) {
                        dbCategoryBase = new DbCategoryBase();
                        dbCategoryBase.setType(5);
                        // For NoStock and StockTakenShort, both the number and the description
                        // receive the localized text. Only "ALL", "PromoProducts", "SpecialItems"
                        // and "PreOrderTaken" use a fixed string as the number.
                        dbCategoryBase.setCategoryNumber(getString(R.string.LblText_NoStock));
                        dbCategoryBase.setCategoryDescription(getString(R.string.LblText_NoStock));
                        TransactionBase.categories.add(dbCategoryBase);

                        if (AppConfig.pageCount == 1) {
                            dbCategoryBase = new DbCategoryBase();
                            dbCategoryBase.setType(6);
                            dbCategoryBase.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                            dbCategoryBase.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                            TransactionBase.categories.add(dbCategoryBase);
                        }
                    } else if (AppConfig.pageCount == 1) {
                        dbCategoryBase = new DbCategoryBase();
                        dbCategoryBase.setType(5);
                        dbCategoryBase.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                        dbCategoryBase.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                        TransactionBase.categories.add(dbCategoryBase);
                    }
                }

                dbCategoryBase = new DbCategoryBase();
                dbCategoryBase.setType(1);
                dbCategoryBase.setCategoryNumber(getString(R.string.LblText_InvoiceTaken));
                dbCategoryBase.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.categories.add(dbCategoryBase);

                if (RouteControlDao.getRouteType() == 6) {
                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.setType(2);
                    dbCategoryBase.setCategoryNumber("PreOrderTaken");
                    dbCategoryBase.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categories.add(dbCategoryBase);
                }
            } else {
                // Appended types come from getMaxCategoryId over the current list. The no-stock
                // entry adds 2, while the others add 1.
                if (RouteControlDao.getRouteType() != 6) {
                    if (LocationConfig.getGiftFlag() == 1) {
                        if (RouteSettings.getForceGpsOffFlagValue() == 1) {
                            dbCategoryBase = new DbCategoryBase();
                            dbCategoryBase.setType(getMaxCategoryId(TransactionBase.categories) + 2);
                            dbCategoryBase.setCategoryNumber(getString(R.string.LblText_NoStock));
                            dbCategoryBase.setCategoryDescription(getString(R.string.LblText_NoStock));
                            TransactionBase.categories.add(dbCategoryBase);
                        }
                    }

                    if (AppConfig.pageCount == 1) {
                        dbCategoryBase = new DbCategoryBase();
                        dbCategoryBase.setType(getMaxCategoryId(TransactionBase.categories) + 1);
                        dbCategoryBase.setCategoryNumber(getString(R.string.LblText_StockTakenShort));
                        dbCategoryBase.setCategoryDescription(getString(R.string.LblText_StockTakenShort));
                        TransactionBase.categories.add(dbCategoryBase);
                    }
                }

                dbCategoryBase = new DbCategoryBase();
                dbCategoryBase.setType(getMaxCategoryId(TransactionBase.categories) + 1);
                dbCategoryBase.setCategoryNumber(getString(R.string.LblText_InvoiceTaken));
                dbCategoryBase.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                TransactionBase.categories.add(dbCategoryBase);

                if (RouteControlDao.getRouteType() == 6) {
                    dbCategoryBase = new DbCategoryBase();
                    dbCategoryBase.setType(getMaxCategoryId(TransactionBase.categories) + 1);
                    dbCategoryBase.setCategoryNumber("PreOrderTaken");
                    dbCategoryBase.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                    TransactionBase.categories.add(dbCategoryBase);
                }
            }

            // On route type 6 the filter bar is left untouched here. Off it, codes 0, 1 and 3 show
            // All and code 2 shows the selected category.
            if (RouteControlDao.getRouteType() != 6) {
                setThirdFilter();
                filterResponses.clear();
                filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle));
                CommonMethodsV2.buildFilterButtons(this, filterContainer, filterResponses);
            }

            // allNormId comes from the first category whose number equals "ALL". If there is none, as
            // in the route 6 fallback, it keeps its previous value.
            for (DbCategoryBase cat : TransactionBase.categories) {
                if (cat.getCategoryNumber().equals("ALL")) {
                    allNormId = Integer.toString(cat.getType());
                    break;
                }

            }
        } catch (Exception ex) {
            FileLogger.logException("loadNormsCategory", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    public final void loadOrderData() {
        Cursor cursor = null;
        try {
            loadPromotions(2);

            Map<String, Double> vanStock = null;

            if (RouteSettings.getForceGpsOffFlagValue() == 1)
                vanStock = DbCommon.getAllVanStock(this);

            // The two description columns swap by language. For an empty or English setting the
            // main description comes from ItemDescription and the secondary one from
            // ItemDescriptionA. For any other language it is the other way round.
            String language = "ItemDescriptionA";
            String salesDesc = "ItemDescription";

            if (AppConfig.language == null || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                salesDesc = "ItemDescriptionA";
                language = "ItemDescription";
            }

            cursor = demandSaver.createSuggestSalesCursor(dataMode);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // Only base-unit rows become lines. Rows for other units of the same item
                        // are skipped.
                        if (cursor.getInt(cursor.getColumnIndex("IsBUOM")) == 1) {
                            OrderLines orderLines = new OrderLines();
                            OrderLines.OrderLine orderLine = orderLines.new OrderLine();

                            orderLine.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                            orderLine.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                            orderLine.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                            orderLine.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                            orderLine.setDescription(cursor.getString(cursor.getColumnIndex(language)));
                            orderLine.setSecondaryDescription(cursor.getString(cursor.getColumnIndex(salesDesc)));

                            // The category columns are named from print style and flag 54. A
                            // failure while reading them is printed and the line is still built,
                            // keeping whatever codes were set before the failure.
                            try {
                                orderLine.setCategoryCodeA(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
                                orderLine.setCategoryCodeB(cursor.getString(cursor.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
                                orderLine.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            orderLine.setIsBuom(cursor.getString(cursor.getColumnIndex("IsBUOM")));

                            orderLine.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));

                            orderLine.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
                            orderLine.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
                            orderLine.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                            orderLine.setUnitCost(cursor.getDouble(cursor.getColumnIndex("UnitCost")));

                            orderLine.setQuantity(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")));
                            orderLine.setSuggestedOrder(cursor.getDouble(cursor.getColumnIndex("SuggestedOrder")));
                            orderLine.setAlternativeQty(cursor.getDouble(cursor.getColumnIndex("AlternativeQty")));

                            orderLine.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                            orderLine.setPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));

                            orderLine.setItemDeposit(cursor.getDouble(cursor.getColumnIndex("ItemDeposit")));

                            orderLine.setUseAlternativeUom(cursor.getString(cursor.getColumnIndex("UseAlternativeUOM")));

                            orderLine.setChangeLimit(cursor.getDouble(cursor.getColumnIndex("ChangeLimit")));

                            orderLine.setOriginalPrice(cursor.getDouble(cursor.getColumnIndex("OriginalPrice")));
                            orderLine.setPriceA(cursor.getDouble(cursor.getColumnIndex("PriceLevel1")));
                            orderLine.setPriceB(cursor.getDouble(cursor.getColumnIndex("PriceLevel2")));
                            orderLine.setPriceC(cursor.getDouble(cursor.getColumnIndex("PriceLevel3")));
                            orderLine.setPriceD(cursor.getDouble(cursor.getColumnIndex("PriceLevel4")));
                            orderLine.setPriceE(cursor.getDouble(cursor.getColumnIndex("PriceLevel5")));

                            orderLine.setItemWeight(cursor.getString(cursor.getColumnIndex("ItemWeight")));

                            orderLine.setUseFixedConversion(cursor.getString(cursor.getColumnIndex("UseFixedConversion")));

                            orderLine.setExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));

                            orderLine.setTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));

                            orderLine.setPriceChgIndicator(cursor.getInt(cursor.getColumnIndex("PriceChgIndicator")));

                            //Qty Available
                            orderLine.setAvailableQty(cursor.getDouble(cursor.getColumnIndex("Inventory")));

                            orderLine.setMinQty(cursor.getDouble(cursor.getColumnIndex("OrderPoint")));

                            orderLine.setCategory(cursor.getString(cursor.getColumnIndex("RBCategoryID")));

                            orderLine.setFreeGoodFlag(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));

                            // The build-to quantity comes from the column for the route's day
                            // number, such as BuildToQtyDay3 when that number is 3.
                            orderLine.setBuildToQty(cursor.getDouble(cursor.getColumnIndex("BuildToQtyDay" + RouteControlDao.getRouteDayNumber())));

                            orderLine.setQtyWrtUom(cursor.getDouble(cursor.getColumnIndex("ldtcQtywrtUOM")));

                            orderLine.setBaseUnitQty(cursor.getString(cursor.getColumnIndex("BaseUnitQty")));

                            orderLine.setExtendedAmount(cursor.getDouble(cursor.getColumnIndex("ExtendedAmount")));

                            orderLine.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));

                            orderLine.setIsChanged(cursor.getString(cursor.getColumnIndex("IsChanged")));

                            orderLine.setIsPromoEnabled(cursor.getString(cursor.getColumnIndex("IsPromoEnabled")));

                            orderLine.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));

                            orderLine.setStockStatus(0);
                            orderLine.setIndex(-1);
                            // Net total starts as the rounded suggested quantity.
                            // loadPreSoldOrderData sets it the same way again.
                            orderLine.setNetTotal(AppUtils.roundDecimal(orderLine.getQuantity(), AppStartup.getDecimalPlaces()));
                            orderLine.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));
                            orderLine.setTaxId1(cursor.getInt(cursor.getColumnIndex("TaxID1")));
                            orderLine.setMrp(cursor.getDouble(cursor.getColumnIndex("MRP")));

                            // A line starts selected only when its retail price is above zero.
                            if (orderLine.getRetailPrice() > 0.0)
                                orderLine.setSelected(true);
                            else
                                orderLine.setSelected(false);

                            orderLine.setStockAvailability(0);

                            // The first applicable promotion for the line's item marks it
                            for (int i = 0; i < TransactionBaseV2.promotions.size(); i++) {
                                PresoldOrderLine presoldLine = TransactionBaseV2.promotions.get(i);
                                if (orderLine.getItemKey().equals(presoldLine.getItemNumber())) {
                                    // Priority 5 and 6 promotions only apply when their product
                                    // group is present. Otherwise the search moves on to the next
                                    // promotion for the same item.
                                    if (presoldLine.getPriority() == 5 || presoldLine.getPriority() == 6) {
                                        boolean groupPresent = DbCommon.isProductGroupPresent(this, presoldLine.getStatus());
                                        if (groupPresent) {
                                            orderLine.setIsPromoEnabled("1");
                                            orderLine.setPromoFlag(presoldLine.getFlagB());
                                            break;
                                        }
                                    } else {
                                        orderLine.setIsPromoEnabled("1");
                                        orderLine.setPromoFlag(presoldLine.getFlagB());
                                        break;
                                    }
                                }
                            }

                            // Without units, the secondary description is blanked. A line without
                            // a transaction type shows its unit text as the description.
                            if (orderLine.getUnitsOfMeasure() == null)
                                orderLine.setSecondaryDescription("");

                            if (orderLine.getTransactionType() == null || orderLine.getTransactionType().length() == 0)
                                orderLine.setDescription(orderLine.getUnitsOfMeasure());

                            // Tax code, batch number and the quantity texts start as "0" and the
                            // group code as "0,0,0". loadPreSoldOrderData later writes the
                            // formatted presold quantity into the tax code and batch number
                            // fields.
                            orderLine.setTaxCode("0");
                            orderLine.setBatchNo("0");
                            orderLine.setDisplayQuantity("0");
                            orderLine.setConvertedQuantity("0");
                            orderLine.setGroupCode("0,0,0");

                            if (RouteSettings.getForceGpsOffFlagValue() == 1) {

                                // A missing entry or a lookup error leaves van stock at 0. Under
                                // the force-GPS-off flag, refreshList then hides such a line
                                // outside the exempt categories.
                                double vanQty = 0;
                                try {
                                    if (vanStock != null && vanStock.containsKey(orderLine.getItemNumber()))
                                        vanQty = vanStock.get(orderLine.getItemNumber());
                                } catch (Exception ex) {
                                    FileLogger.logException("loadOrderData - VanStock", ex, getClass().getSimpleName());
                                }
                                orderLine.setVanStockQty(vanQty);
                            }

                            orderLine.setSelectable(false);
                            orderLine.setPricingCode("0");

                            // Current stock is looked up per item only when pageCount is 1.
                            // Otherwise it is 0.
                            if (AppConfig.pageCount == 1) {

                                orderLine.setStockQty(DbCommon.getCurrentStockByItemNumber(this, orderLine.getItemNumber()));
                            } else {
                                orderLine.setStockQty(0.0);
                            }

                            orderLine.setDiscountAmt(0.0);

                            if (LocationConfig.getReceiptLines() == 0)
                                InvoiceSales.mainOrderList.add(orderLine);
                            else if (LocationConfig.getReceiptLines() == 1 && orderLine.getQuantity() > 0)
                                InvoiceSales.mainOrderList.add(orderLine);
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("loadOrderData", e, InvoiceSalesV2.class.getSimpleName());
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }


    /**
     * Loads the base lines and then applies the presold order; each cursor row updates the first
     * line with the same item number. The price is replaced by the discounted item price, and the
     * line becomes selectable. On route type 6 a positive quantity also counts toward
     * expectedLines and expectedQuantity and is kept as the pre-order quantity. Under the
     * force-GPS-off flag it is cut to van stock. Example: presold 10 with van stock 6 adds 10 to
     * the expected quantity, orders 6 and sets availability to 1.
     */
    public final void loadPreSoldOrderData() {
        try {


            loadOrderData();

            Cursor cursor = demandSaver.createPresoldOrderCursor();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                            OrderLines.OrderLine mOrderLine = InvoiceSales.mainOrderList.get(i);
                            String itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
                            if (mOrderLine.getItemNumber().equals(itemNumber)) {
                                //Get ItemQty
                                double qty = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                                mOrderLine.setPrice(DbCommon.getDiscountedItemPrice(this, mOrderLine.getItemNumber(), mOrderLine.getItemPrice()));

                                mOrderLine.setNetTotal(AppUtils.roundDecimal(mOrderLine.getQuantity(), AppStartup.getDecimalPlaces()));

                                mOrderLine.setSelectable(true);

                                // The expected totals are taken before the van-stock cut below.
                                if (RouteControlDao.getRouteType() == 6 && (qty > 0)) {
                                    expectedLines += 1;
                                    expectedQuantity += (int) qty;
                                    mOrderLine.setPreOrderQty(qty);
                                    if (mOrderLine.getVanStockQty() < qty
                                            && (RouteSettings.getForceGpsOffFlagValue() == 1)) {
                                        qty = mOrderLine.getVanStockQty();
                                        mOrderLine.setStockAvailability(1);
                                    } else {
                                        mOrderLine.setStockAvailability(0);
                                    }


                                }

                                // The formatted presold quantity goes into the tax code and batch
                                // number fields before the line is recomputed.
                                String formattedQty = UomConverter.setAutoSOWithFlag(this, mOrderLine.getItemKey(), qty, true);

                                mOrderLine.setTaxCode(formattedQty);
                                mOrderLine.setBatchNo(formattedQty);

                                // The check below runs after updateOrderQuantities, so it sees whatever
                                // that call updates.
                                updateOrderQuantities(this, qty, mOrderLine);

                                if (mOrderLine.getRetailPrice() > 0)
                                    mOrderLine.setSelected(true);
                                else
                                    mOrderLine.setSelected(false);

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
     * Copies per-item report figures from TransactionBase.normEntries onto the lines of
     * mainOrderList whose item number matches the entry's code. These include prices, discount,
     * the day, week, month and year counts, status and amounts. Every matching entry is applied in
     * turn, so if one item has two entries the later one wins. It runs on the UI thread after
     * refreshList in loadViewInThread.
     */
    public void loadStockData() {
        try {
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                for (int j = 0; j < TransactionBase.normEntries.size(); j++) {
                    ReportData.ReportDetail reportDetail = TransactionBase.normEntries.get(j);
                    String itemCode = reportDetail.getCode();
                    if (orderLine.getItemNumber().equals(itemCode)) {
                        orderLine.setUnitPrice(reportDetail.getUnitPrice());
                        orderLine.setSequence(reportDetail.getSequence());
                        orderLine.setDiscountAmt(reportDetail.getDiscount());
                        orderLine.setDayCount(reportDetail.getDayCount());
                        orderLine.setWeekCount(reportDetail.getWeekCount());
                        orderLine.setMonthCount(reportDetail.getMonthCount());
                        orderLine.setYearCount(reportDetail.getYearCount());
                        orderLine.setBatchSize(reportDetail.getBatchSize());
                        orderLine.setStatus(reportDetail.getStatus());
                        orderLine.setVisitCount(reportDetail.getVisitCount());
                        orderLine.setNetAmount(reportDetail.getNetAmount());
                        orderLine.setGrossAmount(reportDetail.getGrossAmount());
                        orderLine.setDiscountValue(reportDetail.getDiscount());

                        // Several figures are written twice under other names: batch size is also
                        // the minimum quantity, the counts are also the sales figures, status is
                        // also the index, and unit cost becomes the suggested order.
                        orderLine.setMinQty((double) reportDetail.getBatchSize());
                        orderLine.setWeekSales((double) reportDetail.getWeekCount());
                        orderLine.setMonthSales((double) reportDetail.getMonthCount());
                        orderLine.setYearSales((double) reportDetail.getYearCount());
                        orderLine.setIndex(reportDetail.getStatus());
                        orderLine.setSuggestedOrder(reportDetail.getUnitCost());
                        orderLine.setLineCount(reportDetail.getLineCount());

                        // This only ever sets the in-category flag. A line that already had it set
                        // is not reset when the entry's name is empty.
                        if (reportDetail.getName() != null && reportDetail.getName().length() > 0)
                            orderLine.setInCategory(true);

                        // The discount rate is carried over only when pageCount is 1; otherwise
                        // the line ends with 0.0.
                        if (AppConfig.pageCount == 1) {
                            orderLine.setDiscountRate(reportDetail.getDiscount());
                        } else {
                            orderLine.setDiscountRate(0.0);
                        }

                        InvoiceSales.mainOrderList.set(i, orderLine);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadStockData", e, InvoiceSalesV2.class.getSimpleName());
        }

    }

    /**
     * Shows a non-cancelable wait dialog and loads the lines on a worker thread according to the
     * OrderType extra: 0 for a new order, 1 for a held order, 2 for a presold order. Each branch
     * then posts category loading, list refresh, stock figures and the footer update to the UI
     * thread through handler, and closes the dialog there. Held orders select the last category
     * and presold orders the second to last. Held orders also show the stock-shortage notes.
     */
    public final void loadViewInThread() {
        try {
            final int orderType = getIntent().getIntExtra("OrderType", 0);
            FileLogger.writeTaggedLog("InvoiceSalev2 - LoadViewInThread with order type:" + orderType, this.getClass().getSimpleName(), 4, "NAV");
            // Show wait progress
            progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.Msg_Loading), true, false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Order type 0, a new order, starts with an empty presold date and prefix.
                        if (orderType == 0) {
                            // New order
                            OrderTransaction.setPresoldOrderDate("");
                            OrderTransaction.setPresoldOrderPrefix("");
                            loadOrderData();
                            // Views and the adapter are touched only inside the posted runnable,
                            // because the loading above ran off the UI thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                    refreshList();
                                    loadStockData();
                                    onVisibleItemsUpdated();
                                    // Dismiss the wait dialog
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }
                                }
                            });
                        } else if (orderType == 1) {
                            //This is for SO delivery
                            loadHeldData();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                    // Off route type 6 the last category is invoice taken, so a
                                    // held order opens showing the lines it already holds.
                                    int index = TransactionBase.categories.size() - 1;
                                    DbCategoryBase category = getCategoryAt(index);
                                    selectedCategoryId = category.getType();
                                    selectedTitle = category.getCategoryDescription();
                                    selectedKind = category.getCategoryNumber();
                                    selectedLabel = category.getParentName();
                                    refreshList();
                                    loadStockData();
                                    onVisibleItemsUpdated();
                                    // Dismiss the wait dialog
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }
                                    if (currentFilter.length() > 0) {
                                        new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Stock_Shortage)).setMessage(currentFilter).setNeutralButton(getString(R.string.Msg_Ok), null).show();
                                    }
                                }
                            });
                        } else if (orderType == 2) {
                            expectedLines = 0;
                            expectedQuantity = 0;
                            // The payment type passed in is kept in pageSize for PayInvoice on
                            // route type 6. It defaults to 1.
                            pageSize = getIntent().getIntExtra("PreOrderPaymentType", 1);
                            loadPreSoldOrderData();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                    // Second to last: on route type 6 this is invoice taken,
                                    // because pre-order taken is always appended last there.
                                    int categoryIndex = TransactionBase.categories.size() - 2;
                                    selectedCategoryId = TransactionBase.categories.get(categoryIndex).getType();
                                    selectedTitle = TransactionBase.categories.get(categoryIndex).getCategoryDescription();
                                    selectedLabel = TransactionBase.categories.get(categoryIndex).getParentName();
                                    selectedKind = TransactionBase.categories.get(categoryIndex).getCategoryNumber();
                                    // loadCategories only fills filterResponses off route type 6.
                                    // These four entries are added after it in either case.
                                    filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                                    filterResponses.add(new FilterResponse(2, Integer.toString(selectedCategoryId), selectedTitle));
                                    CommonMethodsV2.buildFilterButtons(InvoiceSalesV2.this, filterContainer, filterResponses);
                                    // The first category numbered "ALL" sets the filter. If there
                                    // is none, allNormId keeps its previous value.
                                    for (DbCategoryBase category : TransactionBase.categories) {
                                        if (category.getCategoryNumber().equals("ALL")) {
                                            allNormId = Integer.toString(category.getType());
                                            break;
                                        }
                                    }
                                    refreshList();
                                    loadStockData();
                                    onVisibleItemsUpdated();
                                    // Dismiss the wait dialog
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        FileLogger.logException("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            }).start();
        } catch (Exception e) {
            FileLogger.logException("loadViewInThread", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Runs when Next is pressed. An open search field is collapsed and the search text cleared.
     * When max retries is 1, the location quota is fetched on a worker thread behind a wait
     * dialog, and proceedDone runs on the UI thread once the fetch ends, whatever its result.
     * Otherwise proceedDone runs at once.
     */
    public void handleDone() {
        try {
            // Collapse the search view
            if (headerToolbar.hasExpandedActionView()) {
                headerToolbar.collapseActionView();
                this.searchText = "";
            }

            // Fetch the location quota online before going on
            if (LocationConfig.getMaxRetries() == 1) {
                // The dialog is closed either by messageHandler when the result carries an error
                // text, or by the runnable posted after the fetch.
                progressDialog = ProgressDialog.show(InvoiceSalesV2.this, "", getString(R.string.LblText_Location_QuotaLoading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The connectivity result is compared with the localized internet-passed
                        // text, so only that exact text counts as online.
                        String isInternetAvailable = HttpConnections.checkConnection(AppConfig.webServiceUrl, InvoiceSalesV2.this);
                        Message msg = Message.obtain();
                        int msg_id;
                        if (isInternetAvailable.equals(getString(R.string.LblText_InternetPassed))) {
                            SyncManager synmgr = new SyncManager(InvoiceSalesV2.this, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
                            lastQuery = synmgr.getLocationPromotionQuota();
                            // msg.what carries the outcome: 1 when promotions came back and the
                            // customer value is not the text "Null" in any case, and -1 otherwise.
                            // 31 marks a failed connectivity check. The message handler saves the
                            // quota; proceedDone runs once the dialog is closed.
                            msg_id = (!lastQuery.isEmpty() && !lastQuery.equalsIgnoreCase("Null")) ? 1 : -1;
                        } else {
                            msg_id = 31;
                        }

                        msg.what = msg_id;
                        messageHandler.sendMessage(msg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismiss the wait dialog
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }
                                // The invoice goes on to its summary on the UI thread after the
                                // quota fetch, whatever its outcome.
                                proceedDone();
                            }
                        });
                    }
                }).start();
            } else {
                proceedDone();
            }
        } catch (Exception e) {
            FileLogger.logException("btnDone", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Closes the keypad and decides where Next leads. A held order with nothing ordered cannot be
     * cancelled this way and only shows a notice. Ordered orders that do not go to promotions
     * first have Next disabled, then go to the minimum-lines check when invoice mode is 1, or else
     * to the summary. onActivityResult re-enables Next for several results, such as a cancelled
     * summary or promotion. With nothing ordered a not-taken notice is shown.
     */
    public final void proceedDone() {
        keypadLayout.setVisibility(View.GONE);
        selectedItemIndex = 0;

        // Check whether any line was ordered
        boolean isOrderTaken = checkOrderTaken();

        FileLogger.writeTaggedLog("btnDone Prev Transaction Key:" + heldOrderId + "  isOrderTaken:" + isOrderTaken, InvoiceSalesV2.class.getSimpleName(), 3, "NAV");

        if (heldOrderId != -1 && !isOrderTaken) {
            FileLogger.writeTaggedLog("Invoice Cancel Not Allowed", InvoiceSalesV2.class.getSimpleName(), 3, "TRACE");
            // Coming from SO with no line added so we should show the error message
            new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Invoice)).setMessage(getString(R.string.Msg_InvoiceCancelNotAllow)).setNeutralButton(getString(R.string.Msg_Ok), null).show();
            return;
        }
        if (isOrderTaken) {
            // A tax-included value of 1 sends a new order to promotions first. Held orders never
            // take that path.
            if (LocationConfig.getTaxIncluded() == 1 && heldOrderId == -1) {
                applyPromotion();
            } else {
                Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_footer);
                Menu menu = toolbar.getMenu();
                MenuItem item = menu.findItem(R.id.item_next);
                item.setEnabled(false);
                if (RouteSettings.getInvoiceMode() == 1) {
                    checkMinLinesRules();
                } else {
                    startInvoiceSummary();
                }
            }
        } else {
            new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Invoice)).setMessage(getString(R.string.Msg_InvoiceNotTaken)).setNeutralButton(getString(R.string.Msg_Ok), null).show();
        }
    }

    /**
     * Opens past sales with request code 2. On return onActivityResult selects the last category,
     * replaces the code-2 filter entry and refreshes the list.
     */
    public final void showPastSales() {
        try {
            FileLogger.writeLevelLog("showPastSales", this.getClass().getSimpleName(), 4);
            Intent i = new Intent(InvoiceSalesV2.this, PastSalesOrder.class);
            i.putExtra("TransactionType", (byte) 2);
            startActivityForResult(i, 2);
        } catch (Exception e) {
            FileLogger.logException("showPastSales", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * needsRefresh is set before returns open, so the categories are rebuilt on resume and the
     * next refresh starts at the first category.
     */
    public final void showReturnsDamages() {
        needsRefresh = true;
        Intent intent = new Intent(InvoiceSalesV2.this, ReturnsDamages.class);
        intent.putExtra("isInvoice", true);
        startActivity(intent);
    }

    /**
     * Empties the shared returns and invoice lists before finishing, so the next screen using them
     * starts without this order's lines. A failure while clearing is printed, and the screen still
     * finishes.
     */
    public final void finishOperation() {
        try {
            if(ReturnsDamages.returnsItems != null)
                ReturnsDamages.returnsItems.clear();
            if(InvoiceSales.mainOrderList != null)
                InvoiceSales.mainOrderList.clear();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        FileLogger.writeTaggedLog("startOperationMenu InvoiceSalesV2 - Finish OK",InvoiceSalesV2.class.getSimpleName(),4,"NAV");
        resetSubNormsFilter();
        finish();
    }

    /**
     * Writes the invoice header and opens the summary with request code 1. Summary mode 0 picks
     * InvoiceSummary; any other value picks InvoiceSummaryV2.
     */
    public final void startInvoiceSummary() {
        try {
            FileLogger.writeTaggedLog("startInvoiceSummary", this.getClass().getSimpleName(), 4, "NAV");

            demandSaver.setHeaderProperties();

            if (RouteSettings.getSummaryMode() == 0)
                startActivityForResult(new Intent(InvoiceSalesV2.this, InvoiceSummary.class), 1);
            else
                startActivityForResult(new Intent(InvoiceSalesV2.this, InvoiceSummaryV2.class), 1);
        } catch (Exception e) {
            FileLogger.logException("startOrderSummary", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Reject Delivery confirmation
     */
    public final void confirmRejectDelivery() {
        // Yes marks both the delivery and the route customer order control with status 3, reports
        // RESULT_OK and finishes. No only closes the dialog.
        new AlertDialog.Builder(InvoiceSalesV2.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_DelPrevVisit)).setMessage(getString(R.string.Msg_RejectDeliveryMSG)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog(" Do you want to reject this delivery - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                OrderDeliveryRepository mDeliveryRepository = new OrderDeliveryRepository(InvoiceSalesV2.this);
                mDeliveryRepository.updateOrderDeliveryStatus(3);
                mDeliveryRepository.updateRtCstOrderControl(3);

                Toast.makeText(InvoiceSalesV2.this, getString(R.string.Msg_Cancel_Delivery_Success), Toast.LENGTH_SHORT).show();
                FileLogger.writeTaggedLog("InvoiceSales - Finish: OK - Delivery Cancelled", getClass().getSimpleName(), 4, "NAV");

                setResult(RESULT_OK);
                finishInvoiceSales();
            }
        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog(" Do you want to reject this delivery - No clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    @Override
    public void prepareSubMenu(Menu mSubMenu) {
        try {
            mSubMenu.clear();
            mSubMenu.add(1, 1, 0, R.string.TitleText_Filter);
            mSubMenu.add(1, 2, 1, R.string.TitleText_Copy_SO);
            mSubMenu.add(1, 3, 2, R.string.TitleText_Past_Sales);
            mSubMenu.add(1, 4, 3, R.string.scan_barcode);
            mSubMenu.add(1, 5, 4, R.string.MenuBtnText_Config);

            mSubMenu.findItem(1).setIcon(R.drawable.action_filter);
            mSubMenu.findItem(2).setIcon(R.drawable.action_copy);
            mSubMenu.findItem(3).setIcon(R.drawable.action_sales_history);
            mSubMenu.findItem(4).setIcon(R.drawable.action_barcode);
            mSubMenu.findItem(5).setIcon(R.drawable.action_config);

            if (RouteControlDao.getRouteType() == 6) {
                mSubMenu.add(1, 7, 5, R.string.LblText_VOID_Delivery);
                mSubMenu.findItem(7).setIcon(R.drawable.action_order_void);
            }
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Checks a keyed price against the allowed change when the line's price change type is 1;
     * other types are left alone. basePrice is the line's base quantity scaled by the
     * numerator/denominator of its current unit, found by name or alias. A negative base quantity
     * resets the price. Parameter 118 at 1 or 4 allows moves either way within the tolerance; at 3
     * it allows increases only. A rejected price is reset and the line recomputed. An accepted one
     * is stored with the base unit code. Other parameter values change nothing.
     */
    public void validatePriceChange(OrderLines.OrderLine line, int tGroupPosition, boolean isMinUnit) {
        double priceToleranceValue = AppUtils.roundDecimal(line.getPriceTolerance(), AppStartup.getDecimalPlaces());
        if (line.getPriceChangeType() == 1) {
            String baseCode = "";
            String lineUnitCode = line.getUnitCode();
            double basePrice = 0.0;
            OrderLines.UnitOption mCurrentUom = null;
            ArrayList<OrderLines.UnitOption> unitOptions = line.getUnitOptions();
            for (OrderLines.UnitOption unitOption : unitOptions) {
                if (unitOption.getOptionType().equals("1"))
                    baseCode = unitOption.getUnitName();
                // If several options match by name or alias, the last one sets basePrice. baseCode
                // is likewise taken from the last option of type "1".
                if (lineUnitCode.equalsIgnoreCase(unitOption.getUnitName()) || lineUnitCode.equalsIgnoreCase(unitOption.getUnitAlias())) {
                    mCurrentUom = unitOption;
                    basePrice = line.getBaseQuantity() * (mCurrentUom.getNumerator() / mCurrentUom.getDenominator());
                }
            }
            // A negative base quantity always restores the original price for the unit on the unit
            // key, before any tolerance check.
            if (line.getBaseQuantity() < 0) {
                resetOriginalPrice(unitButton.getText().toString(), line);
                updateOrderQuantities(this, line.getLineAmount(), line);
            } else {
                switch (CustomerData.getParameter118Value()) {
                    case 1:
                    case 4:
                        //free increase/decrease
                        if (priceToleranceValue > 0) {
                            // The price is rejected when it leaves original ± tolerance after
                            // rounding. Example: original 10.00 with tolerance 0.50 accepts 9.50
                            // to 10.50 and rejects 10.60.
                            if (((AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) + priceToleranceValue) < AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) || ((AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) - priceToleranceValue) > AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces()))) {
                                Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                                resetOriginalPrice(unitButton.getText().toString(), line);
                                updateOrderQuantities(this, line.getLineAmount(), line);
                                // With isMinUnit true, as from the collapse listener, the row is
                                // re-selected and clicked so it keeps its unit, and the mode key
                                // reads Price. Otherwise the adapter is just refreshed.
                                if (!isMinUnit)
                                    adapter.notifyDataSetChanged();
                                else {//Call this to retain the selected UOM cursor
                                    groupList.setSelectedGroup(tGroupPosition);
                                    View selectedView = groupList.getSelectedView();
                                    groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                                }
                                // This break leaves the switch, so a rejected price skips the
                                // acceptance steps after the tolerance block.
                                break;
                            }
                        }
                        // An accepted price is stored as the price amount, the unit code moves to
                        // the base unit, and the line is marked changed before it is recomputed.
                        line.setUnitCode(baseCode);
                        line.setPriceAmount(basePrice);
                        line.setChanged(true);
                        updateOrderQuantities(this, line.getLineAmount(), line);
                        break;
                    case 3:
                        //increase only
                        if (priceToleranceValue > 0) {
                            // For increase-only with a tolerance, anything above original +
                            // tolerance is rejected as too high, and anything below the original
                            // as a decrease. Example: original 10 with tolerance 1 accepts 10 to
                            // 11 and rejects 11.5 and 9.9.
                            if ((AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) + priceToleranceValue) < AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) {
                                Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceChange_LimitExceeded), Toast.LENGTH_SHORT).show();
                                resetOriginalPrice(unitButton.getText().toString(), line);
                                updateOrderQuantities(this, line.getLineAmount(), line);
                                if (!isMinUnit)
                                    adapter.notifyDataSetChanged();
                                else {//Call this to retain the selected UOM cursor
                                    groupList.setSelectedGroup(tGroupPosition);
                                    View selectedView = groupList.getSelectedView();
                                    groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                                }
                                break;
                            } else if (AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) > AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) {
                                Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                                resetOriginalPrice(unitButton.getText().toString(), line);
                                updateOrderQuantities(this, line.getLineAmount(), line);
                                if (!isMinUnit)
                                    adapter.notifyDataSetChanged();
                                else {//Call this to retain the selected UOM cursor
                                    groupList.setSelectedGroup(tGroupPosition);
                                    View selectedView = groupList.getSelectedView();
                                    groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                                }
                                break;
                            }
                        } else if (AppUtils.roundDecimal(line.getOriginalPrice(), AppStartup.getDecimalPlaces()) > AppUtils.roundDecimal(basePrice, AppStartup.getDecimalPlaces())) {
                            // Without a tolerance, any increase is accepted and only a decrease is
                            // rejected.
                            Toast.makeText(InvoiceSalesV2.this, getResources().getString(R.string.Msg_PriceCantLower), Toast.LENGTH_SHORT).show();
                            resetOriginalPrice(unitButton.getText().toString(), line);
                            updateOrderQuantities(this, line.getLineAmount(), line);
                            if (!isMinUnit)
                                adapter.notifyDataSetChanged();
                            else {//Call this to retain the selected UOM cursor
                                groupList.setSelectedGroup(tGroupPosition);
                                View selectedView = groupList.getSelectedView();
                                groupList.performItemClick(selectedView, tGroupPosition, tGroupPosition);
                                priceButton.setText(getResources().getString(R.string.AdvList_Price));
                            }
                            break;
                        }
                        line.setUnitCode(baseCode);
                        line.setPriceAmount(basePrice);
                        line.setChanged(true);
                        updateOrderQuantities(this, line.getLineAmount(), line);
                        break;
                }
            }
        }
    }

    // Whether the difference, converted to the item's UOM, has any positive part
    public final boolean hasStockBetween(double qtyVal, double minstk, String itemCode) {
        // Example: min stock 15 and quantity 12 give 3, which may format as "0/3" and then returns
        // true. A part that is not a whole number makes parseInt throw, and nothing in this method
        // catches it.
        double BigNumberValue = minstk - qtyVal;
        String stockForSkuUomResponse = UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, itemCode, BigNumberValue, true);
        String[] array = stockForSkuUomResponse.split("/");
        for (String anArray : array) {
            if (Integer.parseInt(anArray) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes a swipe on the open row, and only when both slide panels are set. On finger up
     * after a scroll, the swipe layout is reset. If the swipe was consumed, the stock keypad opens
     * at the shelf location with its unit preselected; otherwise the order keypad comes back.
     * Other events go to the gesture detector. Returns true when the up event was handled here. An
     * exception, such as no row being open, is logged and returns false.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent e) {
        try {
            final OrderLines.OrderLine line = itemList.get(expandedPosition);
            if (panelLeft != null && panelRight != null) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    if (scrolled) {
                        hideKeyboard();
                        groupList.setSelectionFromTop(expandedPosition, -1);
                        isPriceEdited = swipeConsumed;

                        // Only rows set up for touch interception have their swipe layout reset.
                        // processGroupExpand sets the flag, and the collapse listener clears it.
                        if (interceptTouch)
                            CommonMethodsV2.resetVerticalSwipe(panelLeft, panelRight, isPriceEdited, panelTop, hasPendingCount, keypadLayout, panelBottom, panelMiddle, false, false, line.getShelfFlag());

                        if (isPriceEdited) {
                            isReloading = true;
                            // Change the keypad location
                            keypadLocation = KeyPadLocation.Shelf;

                            Button btnStkKeyPadUnit = (Button) findViewById(R.id.btnStkKeyPadUnit);

                            // The stock unit defaults to selectedLabel, or to the upper-cased
                            // default unit when that is empty.
                            applyUomSelection(line, !selectedLabel.equals("") ? selectedLabel : AppConfig.defaultUom.toUpperCase(), btnStkKeyPadUnit);

                            if (value.equals(""))
                                value = "0";

                            // Reset the keypad and qty
                            displayValue("0");
                            // Unit split codes and unit options are paired by position. The code
                            // at the index of the option named on the stock unit key becomes
                            // selectedUnitCode.
                            if (line.getUnitSplitCodes().contains("/")) {
                                String[] atomCode = line.getUnitSplitCodes().split("/");
                                ArrayList<OrderLines.UnitOption> unitOptions = line.getUnitOptions();
                                for (int index = 0; index < atomCode.length; index++) {
                                    if (unitOptions.get(index).getUnitName().equals(btnStkKeyPadUnit.getText().toString())) {
                                        selectedUnitCode = atomCode[index];
                                    }
                                }
                            }
                            activeFilterIndex = -1;
                        } else {
                            applyUomSelection(line, AppConfig.defaultUom.toUpperCase(), unitButton);
                            panelMiddle.setVisibility(View.GONE);
                            keypadLayout.setVisibility(View.VISIBLE);
                            panelBottom.setVisibility(View.VISIBLE);
                            isReloading = false;
                            resetCalculator();
                            displayValue("0");
                        }
                        panelRight = null;
                        panelLeft = null;
                        scrolled = false;
                    }
                    isFiltering = false;
                    // A line with shelf flag 1 still has the swipe handled, and then the
                    // cannot-edit alert is shown.
                    if (line.getShelfFlag() == 1) {
                        showStockCannotEditAlert();
                    }
                    return true;
                } else {
                    return gestureDetector.onTouchEvent(e);
                }
            } else if (panelRight != null && panelLeft != null && scrolled) {
                isPriceEdited = swipeConsumed;

                if (interceptTouch)
                    CommonMethodsV2.resetVerticalSwipe(panelLeft, panelRight, isPriceEdited, panelTop, hasPendingCount, keypadLayout, panelBottom, panelMiddle, false, false, line.getShelfFlag());

                panelRight = null;
                panelLeft = null;
                scrolled = false;
            }
            return false;
        } catch (Exception ex) {
            FileLogger.logException("onDispatchTouchEvent", ex, InvoiceSalesV2.class.getSimpleName());
            return false;
        }
    }
    /**
     * Upper limit for the open row. processGroupExpand sets it to the line's van stock when the
     * max-quantity check is 1; otherwise it keeps its previous value. onValueChanged compares
     * entries with it, and backspace uses it to choose the gift-mode first and second quantities.
     */
    public double maxQty;
    /**
     * Maps toolbar and overflow ids to actions: filter, batch selection (136), Next, promotions,
     * next filter (301), then overflow ids 1 to 7 from prepareSubMenu. Most actions first clear
     * useAllItems, so the next refreshList filters mainOrderList rather than showing allItems.
     * Returns false for ids it does not know, leaving them to the caller.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == com.evdenor.xnappsales.ulca.R.id.item_filter) {
            // Swaps the filter bar for the search field and opens the filter screen.
            useAllItems = false;
            filterContainer.setVisibility(View.GONE);
            findViewById(R.id.etSearchText).setVisibility(View.VISIBLE);

            openFilterScreen();
            return true;
        }

        // Id 136 is the batch item, shown by processGroupExpand when batch mode is above 0.
        if (id == 136) {
            onBatchSelectionItemClick(expandedPosition);
            return true;

        }
        if (id == R.id.item_next) {
            handleDone();
            return true;
        }
        if (id == R.id.item_promotions) {
            onPromotionItemClick(expandedPosition);
            return true;
        }
        // Id 301 steps both the filter and its sub-filter forward.
        if (id == 301) {
            onBtnNextFilter();
            onBtnNextFilterSub();
            return true;
        }
        switch (id) {
            case 1: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 0",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                openFilterScreen();
                return true;
            }

            case 2: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 1",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                copySuggestedInvoices();
                return true;
            }

            case 3: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 2",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                showPastSales();
                return true;
            }

            case 4: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 3",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                scanBarcode();
                return true;
            }

            case 5: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 4",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                Intent intent = new Intent(this, ConfigV1.class);
                intent.putExtra("CallingActivity", "invoiceSales");
                startActivity(intent);
                return true;
            }

            // prepareSubMenu does not add id 6; it is handled here if another menu supplies it.
            case 6: {
                FileLogger.writeTaggedLog(
                        "onOptionsItemSelected Case 5",
                        InvoiceSalesV2.class.getSimpleName(),
                        Log.VERBOSE,
                        "NAV"
                );
                useAllItems = false;
                showReturnsDamages();
                return true;
            }
            case 7:
                confirmRejectDelivery();
                return true;

        }


        return false;
    }
    /**
     * Removes the last typed character from the open row's active entry and recomputes the line.
     * Weight mode trims the weight, price mode the price text, and quantity mode the slot of the
     * current unit, rebuilding the total across units. Gift mode also trims the alternative
     * quantity. Stock mode (isReloading) trims the slot of the current keypad location and
     * rebuilds that location's totals. Each trim follows one rule: drop the last character, turn
     * an empty result into "0", and remove a trailing dot, so "12.5" becomes "12".
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            value = "0";
            resetCalculator();

            FileLogger.writeTaggedLog(
                    "btnKeyPadBackSpace",
                    getClass().getSimpleName(),
                    Log.VERBOSE,
                    "NAV"
            );

            OrderLines.OrderLine orderLine = itemList.get(expandedPosition);
            double altQty;
            String altQtyTxt, invoice_qtyTxt;
            double amount;
            // True when the line's invoice quantity sits exactly at a positive maxQty. Gift mode
            // then sets both the first and second quantities from the invoice quantity.
            boolean isMaxQtyValue = (maxQty > 0 && maxQty == orderLine.getInvoiceQty());

            if (!isReloading) {

                if (LocationConfig.getOrderType() == 1 && orderLine.getWeightFlag() != null && orderLine.getWeightFlag().equals("1")
                        && priceButton.getText().toString().equals(getString(R.string.LblText_Weight))) {

                    // The weight is formatted with two decimals and any trailing ".0" is dropped
                    // before trimming, so "3.25" becomes "3.2".
                    String orderQty = AppUtils.trimTrailingZeros(orderLine.getQty(), 2);

                    if (orderQty.endsWith(".0")) {
                        orderQty = orderQty.substring(0, orderQty.length() - 2);
                    }

                    String trimmedQty = orderQty.substring(0, orderQty.length() - 1);

                    if (trimmedQty.length() == 0) {
                        trimmedQty = "0";
                    } else if (trimmedQty.endsWith(".")) {
                        // Replacing the dot with a space and trimming removes the trailing dot. A
                        // number has only one dot, so no other character is lost.
                        trimmedQty = trimmedQty.replace(".", " ").trim();
                    }

                    orderLine.setQty(AppUtils.parseDoubleSafe(trimmedQty));

                    displayValue(trimmedQty);

                    replaceValue = false;

                    // If the weight is trimmed to zero, the line is cleared: its display text is
                    // removed, its quantities reset and recomputed at 0, it is mirrored into
                    // mainOrderList, and the copy key is relabelled Copy.
                    if (orderLine.getQty() == 0) {

                        orderLine.setDisplayText(null);
                        resetDisplayQty(orderLine);
                        updateOrderQuantities(InvoiceSalesV2.this, 0, orderLine);

                        itemList.set(expandedPosition, orderLine);
                        updateMainOrderDetails(orderLine);

                        // For clearing qty
                        displayValue("0");

                        clearCopyButton.setText(getString(R.string.MenuBtnText_Copy));
                    }

                } else if (!priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {

                    // Any mode other than Qty that the weight branch did not take is price entry.
                    // The trimmed text becomes the new amount, and the line is recomputed with its
                    // current invoice quantity.
                    invoice_qtyTxt = orderLine.getQtyText();
                    invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1); //Fetch Entered Amount

                    if (invoice_qtyTxt.length() == 0) {
                        invoice_qtyTxt = "0";
                    } else if (invoice_qtyTxt.endsWith(".")) {
                        invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                    }

                    amount = AppUtils.parseDoubleSafe(invoice_qtyTxt);
                    orderLine.setAmount(amount);

                    displayValue(invoice_qtyTxt);
                    orderLine.setQtyText(invoice_qtyTxt);

                    updateOrderQuantities(InvoiceSalesV2.this, orderLine.getInvoiceQty(), orderLine);

                } else {

                    resetDisplayQty(orderLine);

                    // A "/" in the display text means one slot per unit. The dozen text is used
                    // instead when the dozen key reads Dozen and dozen handling is enabled.
                    if (orderLine.getQtyDisplayText().contains("/")) {

                        if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !dozenDisabled) {
                            invoice_qtyTxt = orderLine.getDozenText();
                        } else {
                            invoice_qtyTxt = orderLine.getQtyDisplayText();
                        }

                        String qtyArray[] = invoice_qtyTxt.split("/");

                        // selectedItemIndex picks the slot. An index past the last slot trims
                        // nothing, and the total is just recomputed from the untouched slots.
                        if (selectedItemIndex <= (qtyArray.length - 1)) {

                            invoice_qtyTxt = qtyArray[selectedItemIndex];
                            //Fetch Entered Amount

                            invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1);

                            if (invoice_qtyTxt.length() == 0) {
                                invoice_qtyTxt = "0";
                            } else if (invoice_qtyTxt.endsWith(".")) {
                                invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                            }

                            qtyArray[selectedItemIndex] = invoice_qtyTxt;

                        } else {
                            invoice_qtyTxt = "0";
                        }

                        amount = 0;

                        ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();

                        // The total is each slot times its unit's numerator/denominator, with
                        // slots and unit options paired by position. Example: "2/35" at index 1
                        // becomes "2/3"; with units of 12/1 and 1/1 that is 2 × 12 + 3 = 27.
                        for(int i = 0; i<qtyArray.length; i++) {

                            OrderLines.UnitOption unitOption = unitOptions.get(i);
                            amount += AppUtils.parseDoubleSafe(qtyArray[i]) * unitOption.getNumerator() / unitOption.getDenominator();

                            if(i==0)
                                invoice_qtyTxt = qtyArray[i];
                            else
                                invoice_qtyTxt = invoice_qtyTxt + "/" + qtyArray[i];
                        }


                        // Only the slot of the unit shown on the unit key goes to the display.
                        qtyArray = invoice_qtyTxt.split("/");

                        ArrayList<OrderLines.UnitOption> units = orderLine.getUnitOptions();

                        for (int i = 0; i < qtyArray.length; i++) {

                            OrderLines.UnitOption byOption = units.get(i);

                            if (byOption.getUomName().equals(unitButton.getText().toString())) {
                                displayValue(qtyArray[i]);
                            }
                        }

                    } else {
                        // For single-slot text, unit types A and B read the dozen text and other
                        // types the display text.
                        if (LocationConfig.getUnitType().equalsIgnoreCase(AppConstants.unitTypeA) ||
                                LocationConfig.getUnitType().equalsIgnoreCase(AppConstants.unitTypeB)) {
                            invoice_qtyTxt = orderLine.getDozenText() + "";
                        } else {
                            invoice_qtyTxt = orderLine.getQtyDisplayText();
                        }

                        invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1); //Fetch Entered Amount

                        if (invoice_qtyTxt.length() == 0) {
                            invoice_qtyTxt = "0";
                        } else if (invoice_qtyTxt.endsWith(".")) {
                            invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                        }

                        amount = AppUtils.parseDoubleSafe(invoice_qtyTxt);
                        displayValue(AppUtils.trimTrailingZeros(amount, 2));

                        ArrayList<OrderLines.UnitOption> unitOption_s = orderLine.getUnitOptions();

                        // With exactly one unit whose numerator/denominator is above 1, the amount
                        // is converted to base units whatever flag 531 holds, so "3" with 12/1
                        // becomes 36.
                        if (unitOption_s != null && unitOption_s.size() == 1) {

                            OrderLines.UnitOption unitOption = unitOption_s.get(0);

                            if (LocationConfig.getFlag531() != 1 && unitOption.getNumerator() / unitOption.getDenominator() > 1) {
                                amount = AppUtils.parseDoubleSafe(invoice_qtyTxt)
                                        * unitOption.getNumerator() / unitOption.getDenominator();
                            } else if (LocationConfig.getFlag531() == 1 && unitOption.getNumerator() / unitOption.getDenominator() > 1) {
                                amount = AppUtils.parseDoubleSafe(invoice_qtyTxt)
                                        * unitOption.getNumerator() / unitOption.getDenominator();
                            }
                        }
                    }

                    // The trimmed text becomes both display fields before the recompute.
                    orderLine.setDisplayText(invoice_qtyTxt);
                    orderLine.setDisplayQty(invoice_qtyTxt);

                    updateOrderQuantities(InvoiceSalesV2.this, amount, orderLine);

                    // Gift mode also trims the alternative quantity when it is above zero, using
                    // the same slot rules.
                    if (LocationConfig.getGiftFlag() == 1) {
                        if (orderLine.getAltQty() > 0) {

                            altQtyTxt = String.valueOf(orderLine.getAltQty());

                            if (orderLine.getAltQtyText().contains("/")) {

                                if (dozenButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)) && !dozenDisabled) {
                                    altQtyTxt = orderLine.getAltDozenText();
                                } else {
                                    altQtyTxt = orderLine.getAltQtyText();

                                }
                                String qtyArray[] = altQtyTxt.split("/");

                                if (selectedItemIndex <= (qtyArray.length - 1)) {

                                    altQtyTxt = qtyArray[selectedItemIndex];
                                    //Fetch Entered Amount

                                    altQtyTxt = altQtyTxt.substring(0, altQtyTxt.length() - 1);

                                    if (altQtyTxt.length() == 0) {
                                        altQtyTxt = "0";
                                    } else if (altQtyTxt.endsWith(".")) {
                                        altQtyTxt = altQtyTxt.replace(".", " ").trim();
                                    }

                                    qtyArray[selectedItemIndex] = altQtyTxt;

                                } else {
                                    altQtyTxt = "0";
                                }

                                altQty = 0;

                                ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();

                                for(int i = 0; i<qtyArray.length; i++) {

                                    OrderLines.UnitOption unitOption = unitOptions.get(i);
                                    altQty += AppUtils.parseDoubleSafe(qtyArray[i]) * unitOption.getNumerator() / unitOption.getDenominator();

                                    if(i==0)
                                        altQtyTxt = qtyArray[i];
                                    else
                                        altQtyTxt = altQtyTxt + "/" + qtyArray[i];
                                }


                                qtyArray = altQtyTxt.split("/");

                                ArrayList<OrderLines.UnitOption> units = orderLine.getUnitOptions();

                                for (int i = 0; i < qtyArray.length; i++) {

                                    OrderLines.UnitOption byOption = units.get(i);

                                    if (byOption.getUomName().equals(unitButton.getText().toString())) {
                                        displayValue(qtyArray[i]);
                                    }
                                }

                            } else {
                                // In the single-slot case altQty stays 0, and the trimmed text
                                // matters only when the invoice quantity is zero. For example,
                                // "15.0" becomes "15" and then "1".
                                altQty = 0;
                                if (altQtyTxt.endsWith(".0")) {
                                    altQtyTxt = altQtyTxt.substring(0, altQtyTxt.length() - 2);
                                }

                                altQtyTxt = altQtyTxt.substring(0, altQtyTxt.length() - 1);

                                if (altQtyTxt.length() == 0) {
                                    altQtyTxt = "0";
                                } else if (altQtyTxt.endsWith(".")) {
                                    altQtyTxt = altQtyTxt.replace(".", " ").trim();
                                }
                            }

                            // Unless the line sits at maxQty, an alternative quantity of 0
                            // together with an invoice quantity above 0 copies the invoice
                            // quantity into first and second. Otherwise the alternative values are
                            // used.
                            if (!isMaxQtyValue) {
                                if (orderLine.getInvoiceQty() > 0 && altQty == 0) {
                                    orderLine.setFirstQty(orderLine.getInvoiceQty());
                                    orderLine.setSecondQty(orderLine.getInvoiceQty());
                                    orderLine.setFirstQtyText(invoice_qtyTxt);
                                    orderLine.setSecondQtyText(invoice_qtyTxt);
                                } else {
                                    orderLine.setFirstQty(altQty);
                                    orderLine.setSecondQty(altQty);
                                    orderLine.setFirstQtyText(altQtyTxt);
                                    orderLine.setSecondQtyText(altQtyTxt);
                                }
                            } else {
                                orderLine.setFirstQty(orderLine.getInvoiceQty());
                                orderLine.setSecondQty(orderLine.getInvoiceQty());
                                orderLine.setFirstQtyText(invoice_qtyTxt);
                                orderLine.setSecondQtyText(invoice_qtyTxt);
                            }
                        }
                    }
                    itemList.set(expandedPosition, orderLine);
                    updateMainOrderDetails(orderLine);

                    // The copy key reads Clear while something is ordered. Once the quantity is
                    // zero it reads Copy, and under the invoice-taken category the list is
                    // refreshed.
                    if (orderLine.getInvoiceQty() > 0) {
                        clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                    } else {

                        if (selectedTitle.equalsIgnoreCase(getString(R.string.LblText_InvoiceTaken))) {
                            refreshList();
                        }
                        clearCopyButton.setText(getString(R.string.MenuBtnText_Copy));
                    }
                }

            } else {
                // In stock mode the unit key is the stock keypad's own, and a line with stock-take
                // flag 1 only raises the cannot-edit alert.
                Button stockUnitButton = (Button) findViewById(R.id.btnStkKeyPadUnit);

                adapter.notifyDataSetChanged();

                if (orderLine.getStockTakeFlag() == 1) {
                    showStockCannotEditAlert();
                    return;
                }

                resetDisplayQty(orderLine);
                invoice_qtyTxt = "";

                switch (keypadLocation) {
                    case Shelf:
                        invoice_qtyTxt = orderLine.getShelfQtyText(); //Fetch Entered Amount
                        break;
                    case Back:
                        invoice_qtyTxt = orderLine.getBackQtyText(); //Fetch Entered Amount
                        break;
                    case Store:
                        invoice_qtyTxt = orderLine.getStoreQtyText(); //Fetch Entered Amount
                        break;
                    case EndCap:
                        invoice_qtyTxt = orderLine.getEndCapQtyText(); //Fetch Entered Amount
                        break;
                    default:
                        break;
                }
                if (invoice_qtyTxt.contains("/")) {

                    String qtyArray[] = invoice_qtyTxt.split("/");

                    // Location indexes are shifted by one field: Back uses shelfIndex, Store
                    // backIndex and EndCap storeIndex. onBtnKeyPadUnit writes them with this
                    // mapping, and onValueChanged reads them the same way.
                    int selectedIndex = 0;

                    switch (keypadLocation) {
                        case Shelf:
                            selectedIndex = selectedItemIndex;
                            break;
                        case Back:
                            selectedIndex = shelfIndex;
                            break;
                        case Store:
                            selectedIndex = backIndex;
                            break;
                        case EndCap:
                            selectedIndex = storeIndex;
                            break;
                        default:
                            break;
                    }


                    if (selectedIndex <= (qtyArray.length - 1)) {

                        invoice_qtyTxt = qtyArray[selectedIndex];
                        //Fetch Entered Amount

                        invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1);
                        if (invoice_qtyTxt.length() == 0) {
                            invoice_qtyTxt = "0";
                        } else if (invoice_qtyTxt.endsWith(".")) {
                            invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                        }

                        qtyArray[selectedIndex] = invoice_qtyTxt;
                    }

                    amount = 0;

                    ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();

                    for(int i = 0; i<qtyArray.length; i++) {

                        OrderLines.UnitOption unitOption = unitOptions.get(i);
                        amount += AppUtils.parseDoubleSafe(qtyArray[i]) * unitOption.getNumerator() / unitOption.getDenominator();

                        if(i==0)
                            invoice_qtyTxt = qtyArray[i];
                        else
                            invoice_qtyTxt = invoice_qtyTxt + "/" + qtyArray[i];
                    }

                    qtyArray = invoice_qtyTxt.split("/");

                    ArrayList<OrderLines.UnitOption> units = orderLine.getUnitOptions();

                    for (int i = 0; i < qtyArray.length; i++) {

                        OrderLines.UnitOption byOption = units.get(i);

                        if (byOption.getUomName().equals(stockUnitButton.getText().toString())) {
                            displayValue(qtyArray[i]);
                        }
                    }

                } else {
                    invoice_qtyTxt = invoice_qtyTxt.substring(0, invoice_qtyTxt.length() - 1); //Fetch Entered Amount
                    if (invoice_qtyTxt.length() == 0) {
                        invoice_qtyTxt = "0";
                    } else if (invoice_qtyTxt.endsWith(".")) {
                        invoice_qtyTxt = invoice_qtyTxt.replace(".", " ").trim();
                    }

                    amount = AppUtils.parseDoubleSafe(invoice_qtyTxt);
                }

                switch (keypadLocation) {
                    case Shelf:
                        orderLine.setShelfQty(amount);
                        orderLine.setShelfQtyText(invoice_qtyTxt);
                        orderLine.setShelfAmount(amount);
                        break;
                    case Back:
                        orderLine.setBackQty(amount);
                        orderLine.setBackQtyText(invoice_qtyTxt);
                        orderLine.setBackAmount(amount);
                        break;
                    case Store:
                        orderLine.setStoreQty(amount);
                        orderLine.setStoreQtyText(invoice_qtyTxt);
                        orderLine.setStoreAmount(amount);
                        break;
                    case EndCap:
                        orderLine.setEndCapQty(amount);
                        orderLine.setEndCapQtyText(invoice_qtyTxt);
                        orderLine.setEndCapAmount(amount);
                        break;
                    default:
                        break;
                }
                String total = "";

                // The line total is return + stock + damage + adjust quantities; the location
                // quantities set just above are not part of it. Status becomes 1 for a positive
                // total and -1 otherwise.
                double totalQty = orderLine.getReturnQty() + 0.0 +
                        orderLine.getStockQty() + orderLine.getDamageQty() + orderLine.getAdjustQty();

                orderLine.setTotal(totalQty);

                if (totalQty > 0) {
                    orderLine.setStatus(1);
                } else {
                    orderLine.setStatus(-1);
                }
                // For split text the total text is built per unit by adding the four locations'
                // slots and trimming ".0". For example, shelf "1/2", back "0/1", store "0/0" and
                // end cap "1/0" give "2/3". If the four texts have different slot counts, the
                // total text is empty.
                if (invoice_qtyTxt.contains("/")) {

                    String shelf_qtyArray[] = orderLine.getShelfQtyText().split("/");
                    String back_qtyArray[] = orderLine.getBackQtyText().split("/");
                    String store_qtyArray[] = orderLine.getStoreQtyText().split("/");
                    String end_cap_qtyArray[] = orderLine.getEndCapQtyText().split("/");


                    if (shelf_qtyArray != null && back_qtyArray != null && store_qtyArray != null && end_cap_qtyArray != null && shelf_qtyArray.length == back_qtyArray.length
                            && back_qtyArray.length == store_qtyArray.length && store_qtyArray.length == end_cap_qtyArray.length) {


                        for(int i=0; i<shelf_qtyArray.length; i++){

                            total = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(shelf_qtyArray[i]) +  AppUtils.parseDoubleSafe(back_qtyArray[i]) +
                                    AppUtils.parseDoubleSafe(store_qtyArray[i]) +  AppUtils.parseDoubleSafe(end_cap_qtyArray[i]), AppStartup.getDecimalPlaces()));

                            if (total.endsWith(".0")) {
                                total = total.substring(0, total.length() - 2);
                            }

                            if(i==0)
                                invoice_qtyTxt = total;
                            else
                                invoice_qtyTxt = invoice_qtyTxt + "/" + total;
                        }

                    }else{
                        invoice_qtyTxt = "";
                    }

                }else {
                    // For single-slot text the total text is the number itself, such as "5.0".
                    total = String.valueOf(totalQty);
                    invoice_qtyTxt = total;
                }
                orderLine.setTotalText(invoice_qtyTxt);
                itemList.set(expandedPosition, orderLine);

                // For a promotion line with available quantity, the remaining quantity is the
                // available quantity minus this line's order and the orders of other items in the
                // same sales group from OrderTaking.orderLines, floored at 0. It is written to
                // every group member in both lists. Example: 50 available, 10 here and 25
                // elsewhere leave 15. A promotion line is not copied into mainOrderList here;
                // other lines are.
                if(orderLine.isPromotionApplied()){
                    if(orderLine.getAvailableQty() > 0){

                        double totalSO = orderLine.getOrderedQty();

                        // Other items' orders come from OrderTaking.orderLines, not from this
                        // screen's list. The line's own item code is skipped there so it is not
                        // counted twice.
                        for (OrderLines.OrderLine ol : OrderTaking.orderLines) {

                            if (!ol.getItemCode().equals(orderLine.getItemCode())) {

                                if(ol.getSalesGroup() != null && orderLine.getSalesGroup() != null){
                                    if (ol.getSalesGroup().equals(orderLine.getSalesGroup())){
                                        totalSO = totalSO + ol.getOrderedQty();
                                    }
                                }
                            }
                        }

                        for(int i=0; i<itemList.size();i++){

                            OrderLines.OrderLine ol = itemList.get(i);

                            if (ol.getSalesGroup() != null && orderLine.getSalesGroup() != null) {
                                if(ol.getSalesGroup().equals(orderLine.getSalesGroup())){
                                    double remainingQty = orderLine.getAvailableQty() - totalSO;
                                    if(remainingQty < 0){
                                        remainingQty = 0;
                                    }
                                    ol.setRemainingQty(remainingQty);
                                    ol.setAutoSoQty(UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getUomCode(), remainingQty, true));
                                    itemList.set(i,ol);
                                }
                            }
                        }

                        for(int i=0; i<OrderTaking.orderLines.size();i++){

                            OrderLines.OrderLine ol = OrderTaking.orderLines.get(i);

                            if (ol.getSalesGroup() != null && orderLine.getSalesGroup() != null) {
                                if(ol.getSalesGroup().equals(orderLine.getSalesGroup())){
                                    double remainingQty = orderLine.getAvailableQty() - totalSO;
                                    if(remainingQty < 0){
                                        remainingQty = 0;
                                    }
                                    ol.setRemainingQty(remainingQty);
                                    ol.setAutoSoQty(UomConverter.setAutoSOWithFlag(InvoiceSalesV2.this, orderLine.getUomCode(), remainingQty, true));
                                    OrderTaking.orderLines.set(i, ol);
                                }
                            }
                        }
                    }
                }
                else{

                    updateMainOrderDetails(orderLine);

                }
            }

            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadBackSpace", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * Confirms the open row. After the base class has handled it, a stock-mode row's status
     * becomes 1 when ordered, 0 when nothing is ordered and its order status is 0 or 3, and -1
     * otherwise. The row is then collapsed, which runs the collapse listener's refresh and price
     * check.
     */
    @Override
    public void btnKeyPadOk(View view) {
        try {
            super.btnKeyPadOk(view);

            if (isReloading) {
                OrderLines.OrderLine orderLine = itemList.get(expandedPosition);

                if (orderLine.getOrderedQty() > 0) {
                    orderLine.setStatus(1);
                } else if ((orderLine.getOrderStatus() == 3 || orderLine.getOrderStatus() == 0) && orderLine.getOrderedQty() == 0) {
                    orderLine.setStatus(0);
                } else {
                    orderLine.setStatus(-1);
                }
            }
            if (expandedPosition >= 0) {
                groupList.collapseGroup(expandedPosition);
            }
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadOk", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * Cycles the keypad mode shown on priceButton for the open row. A weight line under order type
     * 1 with parameter 118 at 1, 3 or 4 goes Qty → Weight → Price → Qty. Other weight lines under
     * order type 1 toggle Qty and Weight. All other lines toggle Qty and Price. Weight and Price
     * allow decimals and show the dot and small OK keys. Leaving Price validates the price and
     * reapplies the unit. Max input is 10 in Price and 5 elsewhere, but the plain Qty/Weight
     * toggle leaves it unchanged.
     */
    public void btnKeyPadQtyWeight(View view) {

        try {
            resetCalculator();

            OrderLines.OrderLine orderLine = itemList.get(expandedPosition);

            if (LocationConfig.getOrderType() == 1  && orderLine.getWeightFlag().equals("1") &&
                    (CustomerData.getParameter118Value() == 1 || CustomerData.getParameter118Value() == 3 || CustomerData.getParameter118Value() == 4)) {

                if (priceButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {

                    priceButton.setText(getString(R.string.LblText_Weight));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxLength(5);

                } else if (priceButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                    clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxLength(10);

                } else if (priceButton.getText().toString().equals(getString(R.string.AdvList_Price))) {
                    validatePriceChange(orderLine, expandedPosition, false);
                    priceButton.setText(getResources().getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);

                    applyUomSelection(orderLine, unitButton.getText().toString(), unitButton);
                } else {
                    // Any other text on the key resets it to Qty.
                    priceButton.setText(getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);
                }
            } else if (LocationConfig.getOrderType() == 1 && orderLine.getWeightFlag().equals("1")) {

                if (priceButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {

                    priceButton.setText(getString(R.string.LblText_Weight));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                } else {
                    priceButton.setText(getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                }
            } else {

                if (!priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                    validatePriceChange(orderLine, expandedPosition, false);
                    priceButton.setText(getResources().getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                    dotButton.setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
                    setMaxLength(5);

                    applyUomSelection(orderLine, unitButton.getText().toString(), unitButton);
                } else {
                    priceButton.setText(getResources().getString(R.string.AdvList_Price));
                    clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                    setDecimalAllowed(true);
                    findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                    dotButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
                    setMaxLength(10);
                }
            }


            adapter.notifyDataSetChanged();
            displayValue("0");

        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadAvailable", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Replaces the first line in InvoiceSales.mainOrderList with the same item number, then stops.
     * Later duplicates are untouched, and with no match nothing changes. Errors are only logged.
     */
    public final void updateMainOrderDetails(OrderLine orderLine) {
        try {

            for (int id = 0; id < InvoiceSales.mainOrderList.size(); id++) {
                if (InvoiceSales.mainOrderList.get(id).getItemNumber().equals(orderLine.getItemNumber())) {
                    InvoiceSales.mainOrderList.set(id, orderLine);
                    return;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateMainOrderDetails", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Applies the keypad's current number to the open row. In order mode the text goes, according
     * to priceButton, to the weight, to the current unit's slot in a split quantity, to a single
     * quantity, or to the price. The base-unit total is checked against maxQty and, in order mode
     * 6, the PO quantity. The line is then recomputed, mirrored into mainOrderList and the footer
     * updated. In stock mode the text goes to the current location's slot, and the location totals
     * and availability are rebuilt.
     */
    @Override
    public void onValueChanged(String value) {
        try {
            String ptQ = value;
            String mtQ = "1";
            OrderLine item = itemList.get(expandedPosition);
            String joined = "";

            if (!isReloading) {
                FileLogger.writeTaggedLog("setValue - " + value, getClass().getSimpleName(), Log.VERBOSE, "NAV");
                // A lone "0." is turned into "." so the slot logic can store "0." while a decimal
                // is being typed.
                if (value.equals("0.")) {
                    ptQ = ".";
                }
                String mt2 = item.getQtyStr();
                if (ptQ != null) {
                    double mtNew = 1.0;
                    double totQty;
                    if (LocationConfig.getWeightEnabled() == 1 && item.getWeightFlag() != null
                            && item.getWeightFlag().equals("1")
                            && priceButton.getText().toString().equals(getString(R.string.LblText_Weight))) {
                        // Weight mode stores the weight. With both item quantity and weight
                        // nonzero, the quantity stays as it is and only the limits are checked.
                        // Otherwise a positive weight sets the current slot to "1" and the
                        // quantity to 1, and a zero weight sets "0" and 0.
                        double q = AppUtils.toDouble(ptQ);
                        item.setWeight(q);
                        displayValue(ptQ);
                        replaceValue = false;
                        if (item.getItemQty() != 0 && q != 0) {
                            mtNew = item.getItemQty();
                            ptQ = item.getDisplayQty();
                            if (PricingSettings.getMaxQtyCheck() == 1 && maxQty < mtNew) {
                                Toast.makeText(this, getString(R.string.Msg_ShouldNtBeGrtThan)
                                        + " " + maxQty, Toast.LENGTH_SHORT).show();
                            }
                            // Order mode 6 rejects any total above the PO quantity: a toast
                            // appears, the display resets to 0 and the quantities stay unchanged.
                            if (RouteSession.getOrderMode() == 6 && item.getPoQty() < mtNew) {

                                Toast.makeText(this,
                                        getString(R.string.Msg_ShouldNtBeGrtThanPOQ)
                                                + " " + item.getPoQty(), Toast.LENGTH_SHORT).show();
                                displayValue("0");
                                return;
                            }
                        } else {

                            if (!(q > 0)) {
                                mtQ = "0";
                                mtNew = 0;
                            }

                            // Only the slot at selectedItemIndex is replaced. For example, "2/3/0" with
                            // selectedItemIndex 1 and weight 0 becomes "2/0/0". An out-of-range
                            // position rebuilds the string unchanged.
                            if (item.getDisplayQty().contains("/")) {
                                String[] arr = item.getDisplayQty().split("/");

                                if (selectedItemIndex <= arr.length - 1)
                                    arr[selectedItemIndex] = mtQ;

                                for (int k = 0; k < arr.length; k++) {
                                    joined = (k == 0) ? arr[k] : joined + "/" + arr[k];
                                }
                                mtQ = joined;
                            }

                            if (PricingSettings.getMaxQtyCheck() == 1 && maxQty < mtNew) {
                                Toast.makeText(this, getString(R.string.Msg_ShouldNtBeGrtThan)
                                        + " " + maxQty, Toast.LENGTH_SHORT).show();
                            }
                            if (RouteSession.getOrderMode() == 6 && item.getPoQty() < mtNew) {

                                Toast.makeText(this,
                                        getString(R.string.Msg_ShouldNtBeGrtThanPOQ)
                                                + " " + item.getPoQty(), Toast.LENGTH_SHORT).show();
                                displayValue("0");
                                return;
                            }
                            item.setDisplayQty(mtQ);
                            item.setQtyStr(mtQ);
                            ptQ = mtQ;
                        }
                        updateOrderQuantities(this, mtNew, item);
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        totQty = 0;
                    } else if (priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Qty))) {
                        String mt;
                        if (item.getDisplayQty().contains("/")) {
                            String[] arr;
                            String[] array;
                            // In cap mode 1, a line already at a positive maxQty is edited from
                            // its capped texts instead of its normal ones.
                            if (LocationConfig.getQtyCapMode() == 1 && maxQty > 0
                                    && maxQty == item.getItemQty()) {
                                array = item.getCappedQtyStr().split("/");
                                arr = item.getCappedDisplayQty().split("/");
                            } else {
                                arr = item.getDisplayQty().split("/");
                                array = item.getQtyStr().split("/");

                            }


                            // set entered quantity to particular position
                            if (selectedItemIndex <= arr.length - 1) {

                                // arr is the display text and array the value text. A zero slot
                                // given "." shows "0." and leaves the value slot untouched.
                                // Otherwise both take the typed text, the value slot through
                                // formatQtyInput so that "5." counts as 5. Example: "2/0" at index
                                // 1 with "5" typed becomes "2/5".
                                if (AppUtils.toDouble(arr[selectedItemIndex]) == 0 && ptQ.equals(".")) {
                                    arr[selectedItemIndex] = "0.";
                                } else if (AppUtils.toDouble(arr[selectedItemIndex]) == 0) {
                                    arr[selectedItemIndex] = ptQ;
                                    array[selectedItemIndex] = formatQtyInput(ptQ);
                                } else if (zeroDecimalPointAppended) {
                                    arr[selectedItemIndex] = ptQ;
                                    array[selectedItemIndex] = formatQtyInput(ptQ);
                                } else {
                                    arr[selectedItemIndex] = ptQ;
                                    array[selectedItemIndex] = formatQtyInput(arr[selectedItemIndex]);
                                }
                                zeroDecimalPointAppended = false;
                            }
                            ArrayList<UnitOption> unit = item.getUnits();
                            mt = "";
                            mtNew = 0;
                            totQty = 0;

                            // mtNew is the total in base units: each slot times
                            // numerator/denominator, so "2/5" with 12/1 and 1/1 is 29. totQty ends
                            // up holding the last slot's number, not a sum.
                            for (int i = 0; i < arr.length; i++) {
                                UnitOption u = unit.get(i);

                                totQty = AppUtils.toDouble(arr[i]);
                                mtNew += (AppUtils.toDouble(array[i]) * u.getNumerator() / u.getDenominator());
                                if (i == 0) {
                                    mt2 = arr[i];
                                    mt = array[i];
                                } else {
                                    mt2 += "/" + arr[i];
                                    mt += "/" + array[i];
                                }
                            }

                            // In cap mode 1, a total over a positive maxQty replaces both texts
                            // with maxQty formatted per unit. The numeric total is limited later.
                            if (LocationConfig.getQtyCapMode() == 1 && maxQty > 0
                                    && maxQty < mtNew) {
                                String cappedQtyText = String.valueOf(maxQty);
                                if (cappedQtyText.endsWith(".0")) {
                                    cappedQtyText = cappedQtyText.substring(0, cappedQtyText.length() - 2);
                                }
                                for (int i = 0; i < arr.length; i++) {
                                    if (i == 0 && arr.length == 1) {
                                        joined = cappedQtyText;
                                    } else if (i == 0) {
                                        joined = "0";
                                    } else if (i == arr.length - 1) {
                                        joined += "/" + cappedQtyText;
                                    } else {
                                        joined += "/0";
                                    }

                                }

                                mt2 = QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true);
                                mt = mt2;
                            }
                        } else {
                            // For a single slot, the value text drops a trailing dot and the
                            // display shows the number with two decimals.
                            mt = formatQtyInput(ptQ);
                            ArrayList<UnitOption> UnitOptions1 = item.getUnits();

                            mtNew = AppUtils.toDouble(mt);
                            displayValue(AppUtils.formatDecimal(AppUtils.toDouble(ptQ), 2));

                            /**
                             * This function is used to divide the qty if multi
                             * UOM in a single position
                             */
                            if (UnitOptions1 != null) {
                                // One unit with numerator/denominator above 1 converts the entry
                                // to base units whatever the split mode, so 2 with 24/1 gives 48.
                                if (UnitOptions1.size() == 1) {
                                    UnitOption u = UnitOptions1.get(0);
                                    if (LocationConfig.getUomSplitMode() != 1
                                            && (u.getNumerator() / u.getDenominator()) > 1) {
                                        mtNew = AppUtils.toDouble(mt) * u.getNumerator() / u.getDenominator();
                                    } else if (LocationConfig.getUomSplitMode() == 1
                                            && (u.getNumerator() / u.getDenominator()) > 1) {
                                        mtNew = AppUtils.toDouble(mt) * u.getNumerator() / u.getDenominator();
                                    }
                                }
                            }

                            // Cap mode 1 over maxQty replaces the texts with maxQty formatted per
                            // unit, while mtNew keeps the typed total.
                            if (LocationConfig.getQtyCapMode() == 1
                                    && maxQty > 0 && maxQty < mtNew) {
                                ptQ = QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true);
                                mt = ptQ;
                            }
                            replaceValue = false;
                            mt2 = ptQ;
                            totQty = 0;

                        }

                        // Cap mode 0 rejects an entry above maxQty, once both are rounded, with a
                        // toast and a reset display. Any other cap mode only warns and continues.
                        // Example: maxQty 10 and an entry of 10.004 round equal with two decimals,
                        // so the entry passes.
                        if (LocationConfig.getQtyCapMode() == 0) {
                            if (PricingSettings.getMaxQtyCheck() == 1
                                    && maxQty < mtNew) {
                                if (isQtyExceeded(maxQty, mtNew, item.getItemCode())) {
                                    Toast.makeText(this,
                                            getString(R.string.Msg_ShouldNtBeGrtThan) + " "
                                                    + QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true),
                                            Toast.LENGTH_SHORT).show();

                                    displayValue("0");
                                    return;
                                }
                            }
                        } else {
                            if (PricingSettings.getMaxQtyCheck() == 1 && maxQty < mtNew) {
                                if (isQtyExceeded(maxQty, mtNew,
                                        item.getItemCode())) {
                                    Toast.makeText(this,
                                            getString(R.string.Msg_ShouldNtBeGrtThan) + " "
                                                    + QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), maxQty, true),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        if (RouteSession.getOrderMode() == 6 && item.getPoQty() < mtNew) {

                            Toast.makeText(this,
                                    getString(R.string.Msg_ShouldNtBeGrtThanPOQ)
                                            + " " + item.getPoQty(), Toast.LENGTH_SHORT).show();
                            displayValue("0");
                            return;
                        }

                        // The line is recomputed with the base-unit total, then both texts are
                        // stored and the row is mirrored.
                        updateOrderQuantities(this, mtNew, item);
                        item.setDisplayQty(mt2);
                        item.setQtyStr(mt);
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        ptQ = mt;

                    } else {
                        // Price mode stores the typed price, its text and the current unit, flags
                        // the price as edited and returns without recomputing the line or the
                        // footer. validatePriceChange runs when the mode is left.
                        if (priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {

                            item.setPrice(Double.valueOf(ptQ));
                            item.setPriceStr(ptQ);
                            item.setPriceUom(unitButton.getText().toString());
                            item.setPriceEdited(1);
                            adapter.notifyDataSetChanged();
                            groupList.setSelection(expandedPosition);

                            return;
                        }
                        // Any other mode stores nothing here, and the totals stay zero for the cap
                        // step below.
                        totQty = 0;
                        mtNew = 0;
                    }
                    // Cap mode 1 stores the unit and total quantities and the capped texts. Over a
                    // positive maxQty the texts become mtNew formatted per unit, and the display
                    // shows the part for the unit on the key.
                    if (LocationConfig.getQtyCapMode() == 1) {
                        item.setQtyStr(ptQ);
                        item.setDisplayQty(mt2);
                        item.setUnitQty(totQty);
                        item.setTotalQty(mtNew);

                        if (maxQty > 0 && maxQty < mtNew) {
                            ptQ = QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), mtNew, true);
                            String[] arr = ptQ.split("/");
                            ArrayList<UnitOption> UnitOptions = item.getUnits();
                            for (int l = 0; l < arr.length; l++) {
                                UnitOption u = UnitOptions.get(l);
                                if (u.getUomCode().equals(unitButton.getText().toString())) {
                                    displayValue(arr[l]);
                                }
                            }
                            mt2 = ptQ;
                        }

                        item.setCappedDisplayQty(mt2);
                        item.setCappedQtyStr(ptQ);

                        // With the max-quantity check on, the ordered quantity is limited to
                        // maxQty, while the texts keep what was typed.
                        if (maxQty < mtNew && PricingSettings.getMaxQtyCheck() == 1) {
                            updateOrderQuantities(this, maxQty, item);
                        } else {
                            updateOrderQuantities(this, mtNew, item);
                        }
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        if (item.getItemQty() > 0) {
                            clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                        } else
                            clearCopyButton.setText(getString(R.string.MenuBtnText_Copy));

                    }
                    // This runs in cap mode 0 within maxQty, or whenever the max-quantity check is
                    // 0. With cap mode 1 and the check off, the line is therefore recomputed a
                    // second time here with the same total.
                    if ((LocationConfig.getQtyCapMode() == 0 && maxQty >= mtNew)
                            || PricingSettings.getMaxQtyCheck() == 0) {
                        item.setDisplayQty(mt2);
                        item.setQtyStr(ptQ);

                        updateOrderQuantities(this, mtNew, item);
                        itemList.set(expandedPosition, item);
                        updateMainOrderDetails(item);
                        FileLogger.writeTaggedLog("DisplayQty - " + item.getDisplayQty() + ":" + item.getItemNumber(),
                                getClass().getSimpleName(), Log.VERBOSE, "NAV");
                        FileLogger.writeTaggedLog("ItemQty - " + item.getItemQty(), getClass().getSimpleName(),
                                Log.VERBOSE, "NAV");

                        if (item.getItemQty() > 0) {
                            clearCopyButton.setText(getString(R.string.MenuBtnText_Clear));
                        } else
                            clearCopyButton.setText(getString(R.string.MenuBtnText_Copy));

                    }
                }

                // A dozen setting of DOZEN_RESET re-enables dozen handling after each entry.
                if (LocationConfig.getDozenSetting().equalsIgnoreCase(AppConstants.DOZEN_RESET)) {
                    dozenDisabled = false;
                }

                onVisibleItemsUpdated();
            } else {
                // In stock mode a locked line only shows the cannot-edit alert.
                if (item.getLockFlag() == 1) {
                    showStockCannotEditAlert();
                    return;
                }

                String itemQuantityArr = "";
                int pos = 0;
                boolean zeroDecimalPointAppend = false;

                // As in backspace, each location reads the index field one step behind it: Back
                // uses shelfIndex, Store backIndex and EndCap storeIndex.
                switch (keypadLocation) {
                    case Shelf:
                        itemQuantityArr = item.getShelfQtyStr();
                        pos = selectedItemIndex;
                        zeroDecimalPointAppend = zeroDecimalPointAppended;
                        break;
                    case Back:
                        itemQuantityArr = item.getBackQtyStr();
                        pos = shelfIndex;
                        zeroDecimalPointAppend = backZeroDecimalPointAppended;
                        break;
                    case Store:
                        itemQuantityArr = item.getStoreQtyStr();
                        pos = backIndex;
                        zeroDecimalPointAppend = storeZeroDecimalPointAppended;
                        break;
                    case EndCap:
                        itemQuantityArr = item.getEndCapQtyStr();
                        pos = storeIndex;
                        zeroDecimalPointAppend = endCapZeroDecimalPointAppended;
                        break;
                }
                double enteredQty = 0;
                if (itemQuantityArr.contains("/")) {
                    String[] arr = itemQuantityArr.split("/");

                    if (pos <= arr.length - 1) {
                        // A zero slot given "." becomes "0."; in every other case the slot takes
                        // the typed text.
                        if (AppUtils.toDouble(arr[pos]) == 0 && value.equals(".")) {
                            arr[pos] = "0.";
                        } else if (AppUtils.toDouble(arr[pos]) == 0) {
                            arr[pos] = value;
                        } else if (zeroDecimalPointAppend) {
                            arr[pos] = value;
                        } else {
                            arr[pos] = value;
                        }
                        // The local flag is cleared here and copied back to the location's field
                        // below, only for split text.
                        zeroDecimalPointAppend = false;
                    }

                    ArrayList<UnitOption> unit = item.getUnits();
                    for (int i = 0; i < arr.length; i++) {
                        UnitOption u = unit.get(i);
                        enteredQty += (AppUtils.toDouble(arr[i]) * u.getNumerator() / u.getDenominator());
                        if (i == 0) {
                            joined = arr[i];
                        } else
                            joined += "/" + arr[i];

                    }
                    ptQ = joined;
                } else {
                    enteredQty = AppUtils.toDouble(value);
                    displayValue(AppUtils.formatDecimal(enteredQty, 2));
                    replaceValue = false;

                }

                double OrdQty = 0.0;

                switch (keypadLocation) {
                    case Shelf:
                        item.setShelfQty(enteredQty);
                        item.setShelfQtyStr(ptQ);
                        item.setShelfStock(enteredQty);
                        if (itemQuantityArr.contains("/"))
                            zeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                    case Back:
                        item.setBackQty(enteredQty);
                        item.setBackQtyStr(ptQ);
                        item.setBackStock(enteredQty);
                        if (itemQuantityArr.contains("/"))
                            backZeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                    case Store:
                        item.setStoreQty(enteredQty);
                        item.setStoreQtyStr(ptQ);
                        item.setStoreStock(enteredQty);
                        if (itemQuantityArr.contains("/"))
                            storeZeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                    case EndCap:
                        item.setEndCapQty(enteredQty);
                        item.setEndCapQtyStr(ptQ);
                        item.setEndCapStock(enteredQty);
                        if (itemQuantityArr.contains("/"))
                            endCapZeroDecimalPointAppended = zeroDecimalPointAppend;
                        break;
                }

                // Total stock is the sum of the four location stocks. A positive total marks the
                // line available with the available icon. Zero marks it out of stock, unless
                // availability is -1, which is kept.
                OrdQty = 0.0 + item.getShelfStock() + item.getBackStock() + item.getStoreStock() + item.getEndCapStock();
                item.setTotalStock(OrdQty);
                if (OrdQty > 0) {
                    if (iconView != null)
                        iconView.setBackgroundResource(R.drawable.lv_available);
                    item.setAvailability(1);
                } else {
                    if (item.getAvailability() != -1) {
                        item.setAvailability(0);
                        if (iconView != null)
                            iconView.setBackgroundResource(R.drawable.lv_oos);
                    }
                }

                itemList.set(expandedPosition, item);

                // Remaining shared limit = group limit − this item's ordered qty − ordered qty of
                // the other group members in OrderTaking.orderLines, floored at 0. For example,
                // limit 100, this item 30 and others 50 leave 20. The result is written to every
                // group member in both itemList and OrderTaking.orderLines. A limit of 0 or less
                // changes nothing. Lines with a shared limit are not copied into
                // InvoiceSales.mainOrderList here.
                if (item.hasSharedLimit()) {
                    if (item.getSharedLimit() > 0) {
                        // Remaining limit of the shared group, after what all items of the group have ordered
                        double totordQty = item.getOrderedQty();

                        for (OrderLine o : OrderTaking.orderLines) {
                            if (!o.getItemNumber().equals(item.getItemNumber())) {
                                if (o.getSharedGroup() != null && item.getSharedGroup() != null
                                        && o.getSharedGroup().equals(item.getSharedGroup()))
                                    totordQty += o.getOrderedQty();
                            }
                        }

                        for (int j = 0; j < itemList.size(); j++) {

                            OrderLine o = itemList.get(j);
                            if (o.getSharedGroup() != null && item.getSharedGroup() != null
                                    && o.getSharedGroup().equals(item.getSharedGroup())) {
                                double qty = item.getSharedLimit() - totordQty;
                                if (qty < 0)
                                    qty = 0;
                                o.setRemainingLimit(qty);
                                o.setRemainingLimitStr(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), qty, true));

                                itemList.set(j, o);
                            }
                        }

                        for (int j = 0; j < OrderTaking.orderLines.size(); j++) {

                            OrderLine o = OrderTaking.orderLines.get(j);
                            if (o.getSharedGroup() != null && item.getSharedGroup() != null
                                    && o.getSharedGroup().equals(item.getSharedGroup())) {
                                double qty = item.getSharedLimit() - totordQty;
                                if (qty < 0)
                                    qty = 0;
                                o.setRemainingLimit(qty);
                                o.setRemainingLimitStr(QuantityFormatter.setAutoSOWithFlag(this, item.getItemCode(), qty, true));

                                OrderTaking.orderLines.set(j, o);
                            }
                        }
                    }
                } else {
                    updateMainOrderDetails(item);
                }
            }
            adapter.notifyDataSetChanged();
            groupList.setSelection(expandedPosition);

        } catch (Exception ex) {
            FileLogger.logException("setValue", ex, InvoiceSalesV2.class.getSimpleName());
        }

    }

    /**
     * Binds a new RowAdapter to the list. The adapter's constructor points itemList at the given
     * list, so from then on every handler that reads itemList works on this list.
     */
    @Override
    public void onFilteredListReady(ArrayList<OrderLine> result) {
        try {
            adapter = new RowAdapter(result);
            groupList.setAdapter(adapter);
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Prepares the keypad for the row at position. It re-binds the adapter and sets maxQty from
     * van stock under the max-quantity check. It shows or hides the unit key and preselects the
     * unit. It loads the discounted price once per line and starts in Weight or Qty mode. It shows
     * the promotions and batch items as they apply, and lays out the OK and dot keys for the mode.
     * A position past the end of the list only gets the re-bind and the key layout.
     */
    public void processGroupExpand(int position) {

        try {

            interceptTouch = true;
            unitFactor = 0;
            onFilteredListReady(itemList);

            groupList.setSelectionFromTop(position, 0);
            expandedPosition = position;
            if (position < itemList.size()) {
                OrderLine c = itemList.get(position);

                // With the max-quantity check on, the line's van stock becomes the limit. With it
                // off, maxQty keeps the value from the last row that set it.
                if (PricingSettings.getMaxQtyCheck() == 1) {
                    c.getItemCode();
                    maxQty = c.getVanStockQty();
                }

                resetDisplayQty(c);

                // A line with no units hides the unit key behind noUnitView. Batch mode above 0
                // does the same and also shows the batch item.
                if (c.getUnits().size() == 0) {
                    unitButton.setVisibility(View.GONE);
                    noUnitView.setVisibility(View.VISIBLE);
                    Toast.makeText(InvoiceSalesV2.this, "UOM is disable", Toast.LENGTH_SHORT).show();
                } else {
                    unitButton.setVisibility(View.VISIBLE);
                    noUnitView.setVisibility(View.GONE);
                }

                unitButton.bringToFront();
                // Opening a row sets the shelf decimal flag; onValueChanged clears it after the
                // first split entry.
                zeroDecimalPointAppended = true;
                // The preselected unit is selectedUomCode, or the upper-cased default unit when
                // that is empty.
                String uomId = selectedUomCode.equals("") ? AppConfig.defaultUom.toUpperCase()
                        : selectedUomCode;
                applyUomSelection(c, uomId, unitButton);

                if (enteredValue.equals("")) {
                    enteredValue = "0";
                }

                displayValue("0");

                // For split quantities, the slot of the unit shown on the key is kept in
                // selectedUnitQty.
                if (c.getDisplayQty().contains("/")) {
                    String[] quantityArr = c.getDisplayQty().split("/");
                    ArrayList<UnitOption> UnitOptions = c.getUnits();
                    for (int i = 0; i < quantityArr.length; i++) {
                        UnitOption o = UnitOptions.get(i);
                        if (o.getUomCode().equals(unitButton.getText().toString())) {
                            selectedUnitQty = quantityArr[i];
                        }
                    }
                }

                // The quantity at opening is kept as the original. The price is looked up only the
                // first time a line is opened, after which the line is recomputed with it.
                c.setOriginalQty(c.getItemQty());
                if (!c.isPriceLoaded()) {
                    c.setPrice(DbCommon
                            .getDiscountedItemPrice(this, c.getItemNumber(), c.getBasePrice()));
                    c.setPriceStr(AppUtils.formatDecimal(AppUtils.roundDecimal(c.getBasePrice(), AppStartup.getDecimalPlaces())));
                    c.setPriceLoaded(true);
                    updateOrderQuantities(this, c.getItemQty(), c);
                }
                if (LocationConfig.getWeightEnabled() == 1 && c.getWeightFlag() != null && c.getWeightFlag().equals("1")) {
                    priceButton.setText(getString(R.string.LblText_Weight));
                    setDecimalAllowed(true);
                } else {
                    priceButton.setText(getString(R.string.AdvList_Qty));
                    setDecimalAllowed(false);
                }

                // The promotions item is shown only for a promotion line whose promotion has not
                // yet been applied.
                if (c.getIsPromoEnabled().equals("1") && c.getPromoApplied() == 0) {
                    headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(true);
                } else {
                    headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
                }

                if (LocationConfig.getBatchMode() > 0) {
                    headerToolbar.getMenu().findItem(136).setVisible(true);
                    unitButton.setVisibility(View.GONE);
                    noUnitView.setVisibility(View.VISIBLE);
                }
            }

            if (priceButton.getText().toString().equals(getString(R.string.AdvList_Qty))) {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.VISIBLE);
                dotButton.setVisibility(View.GONE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnKeyPadOk).setVisibility(View.GONE);
                dotButton.setVisibility(View.VISIBLE);
                findViewById(R.id.btnKeyPadOkSmall).setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            FileLogger.logException("ProcessGroupExpand", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }


    /**
     * Opens batch selection for a row with request code 6. onActivityResult applies the returned
     * quantity to each line whose ItemNo matches.
     */
    public void onBatchSelectionItemClick(int position) {
        try {
            OrderLine li = itemList.get(position);

            Intent batchSelectionIntent = new Intent(this, BatchSelection.class);
            batchSelectionIntent.putExtra("ItemNumber", li.getItemNumber());
            batchSelectionIntent.putExtra("ItemCode", li.getItemCode());
            batchSelectionIntent.putExtra("ItemDesc", li.getItemDesc());
            batchSelectionIntent.putExtra("ItemDisplayQty", li.getDisplayQty());
            batchSelectionIntent.putExtra("ItemQty", li.getItemQty());
            startActivityForResult(batchSelectionIntent, 6);
        } catch (Exception ex) {
            FileLogger.logException("onBatchSelectionItemClick", ex, InvoiceSalesV2.class.getSimpleName());
        }

    }


    /**
     * Replaces each line of mainOrderList with every line of itemLines that has the same item
     * number. If itemLines holds the item twice, the later one remains. Errors are logged.
     */
    public final void updateMainOrderArray(ArrayList<OrderLine> itemLines) {
        try {
            for (int id = 0; id < InvoiceSales.mainOrderList.size(); id++) {

                for (OrderLine orderLineEntity : itemLines) {
                    if (InvoiceSales.mainOrderList.get(id).getItemNumber()
                            .equals(orderLineEntity.getItemNumber())) {
                        InvoiceSales.mainOrderList.set(id, orderLineEntity);

                    }
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("updateMainOrderArray", ex, InvoiceSalesV2.class.getSimpleName());
        }

    }

    /**
     * Marks the open row out of stock. A line with edit lock 1 only raises the cannot-edit alert.
     * Otherwise the order, case, piece, dozen, free, confirmed and delivered quantities, the
     * amount and their texts are zeroed, and the stock icon switches to out of stock. For a
     * group-buffered line with a positive group suggestion, the balance is that suggestion minus
     * all buffer quantities in the group, floored at 0, written to every member: 24 with buffers
     * 10 and 8 leaves 6. The keypad then closes and the row collapses.
     */
    public void onBtnKeyPadOOS(View v){
        try {
            FileLogger.log("onBtnKeyPadOOS", getClass().getSimpleName(), 2, "NAV");
            OrderLines.OrderLine orderLine = this.itemList.get(this.expandedPosition);

            if (orderLine.getEditLockFlag()==1){

                showStockCannotEditAlert();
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
                if (iconView != null)
                    iconView.setBackgroundResource(com.evdenor.xnappsales.ulca.R.drawable.lv_oos); // Change the image to OOS option

                this.itemList.set(this.expandedPosition, orderLine);

                if (orderLine.isGroupBuffered()) {
                    if (orderLine.getGroupSuggestedQty() > 0.0) {
                        double dbuffeqty = 0.0;
                        double dsuggestedqty = 0.0;
                        for (OrderLines.OrderLine oLine : itemList) {
                            if (oLine.getGroupCode() != null && orderLine.getGroupCode() != null) {
                                if (oLine.getGroupCode().equals(orderLine.getGroupCode())) {
                                    dbuffeqty = dbuffeqty + oLine.getBufferQty();
                                }
                            }
                        }
                        dsuggestedqty = orderLine.getGroupSuggestedQty() - dbuffeqty;
                        if (dsuggestedqty < 0) {
                            dsuggestedqty = 0.0;
                        }

                        for (int i = 0; i < itemList.size(); i++) {
                            OrderLines.OrderLine oLine = itemList.get(i);
                            if (oLine.getGroupCode() != null && orderLine.getGroupCode() != null) {
                                if (oLine.getGroupCode().equals(orderLine.getGroupCode())) {
                                    oLine.setBalanceSuggestedQty(dsuggestedqty);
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
                this.keypadLayout.setVisibility(View.GONE);
                this.footerToolbar.setVisibility(View.VISIBLE);
                this.panelMiddle.setVisibility(View.GONE);
                this.panelBottom.setVisibility(View.GONE);
                if (this.expandedPosition >= 0) {
                    this.groupList.collapseGroup(this.expandedPosition);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onBtnKeyPadOOS", e, InvoiceSalesV2.class.getSimpleName());
        }
    }

    /**
     * Toggles the dozen key between Dozen and Unit. Nothing is recalculated until the next entry
     * or backspace reads the label.
     */
    public void onBtnKeyPadDozen(View v)
    {
        dozenButton.setText(dozenButton.getText().toString().equalsIgnoreCase(getResources (). getString (com.evdenor.xnappsales.ulca.R.string.LblText_Dozen)) ? getResources ().getString (com.evdenor.xnappsales.ulca.R.string.LblText_Unit) : getResources ().getString (com.evdenor.xnappsales.ulca.R.string.LblText_Dozen));
    }
    /**
     * In Qty mode the copy key either clears the open row or copies its suggested quantity,
     * according to its Clear or Copy label. Clear zeroes the order texts with one "0" per unit
     * joined by "/", so three units give "0/0/0". Copy truncates the suggestion, caps it at van
     * stock under the force-GPS-off flag and splits it over units when needed. The line is then
     * recomputed and mirrored, the list refreshed after a clear, and the selected row re-opened.
     * In Price mode the key restores the original price.
     */
    public void onBtnKeyPadCopy(View v)
    {
        try
        {
            FileLogger.log("onBtnKeyPadCopy", getClass().getSimpleName(), 2, "NAV");
            boolean cleared = false;
            int i;
            OrderLines.OrderLine orderLine      = this.itemList.get(this.expandedPosition);
            if (this.priceButton.getText().toString().equals(getResources().getString(com.evdenor.xnappsales.ulca.R.string.AdvList_Qty)))
            {
                this.resetDisplayQty(orderLine);
                // The suggestion is truncated to a whole number, while the untruncated value is
                // kept as the original suggestion.
                int quantity = (int) orderLine.getSuggestedQty();
                orderLine.setOriginalSuggestedQty(orderLine.getSuggestedQty()); // Here we retain the original SOq

                if(clearCopyButton != null && clearCopyButton.getText().toString().trim().equalsIgnoreCase(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Clear)))
                {
                    quantity = 0;

                    this.displayValue("0");

                    ArrayList<OrderLines.UnitOption> unitOptions = orderLine.getUnitOptions();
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
                    cleared = true;
                    clearCopyButton.setText(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Copy));
                    if (LocationConfig.getOrderType() == 1 && orderLine.getWeightBasedFlag().equals("1")) {
                        if (priceButton.getText().toString().equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_Weight))) {
                            orderLine.setWeight(0d);
                        }
                    }
                }
                else {
                    if (clearCopyButton != null) {
                        if (LocationConfig.getOrderType() == 1 && orderLine.getWeightBasedFlag().equals("1")) {
                            if (priceButton.getText().toString().equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_Weight))) {
                                return; // not allowed for weight based number of cases on copy
                            }
                        }

                        if (quantity > 0) {
                            clearCopyButton.setText(getString(com.evdenor.xnappsales.ulca.R.string.MenuBtnText_Clear));
                        }


                        if ((quantity > 0)) {

                            // Capped at the van's stock only when the force-GPS-off flag is 1. For example,
                            // suggested 12 with stock 7.9 gives 7.
                            if ((quantity > orderLine.getVanStockQty()) && (RouteSettings.getForceGpsOffFlagValue() == 1)) {
                                quantity = (int) orderLine.getVanStockQty();
                            }
                        }


                        // For a multi-unit line, applyUomConversion splits the copied quantity and
                        // the split order quantity replaces it. A single-unit line gets the number
                        // as its texts.
                        if (orderLine.getUomText().contains("/")){
                            TransactionBase.applyUomConversion(orderLine, quantity, this);
                            quantity = (int)orderLine.getOrderQty();
                            this.displayValue("0");
                        }else {
                            String SO= String.valueOf(quantity);
                            orderLine.setOrderQtyText(SO);
                            orderLine.setDisplayQtyText(SO);

                        }
                        if (LocationConfig.getGiftFlag() == 1) {
                            orderLine.setGiftQty(quantity);
                        }




                    }
                }

                updateOrderQuantities(this, (double) quantity, orderLine);

                this.itemList.set(this.expandedPosition, orderLine);
                updateMainOrderDetails(orderLine);


                // Only a clear refreshes the list, since a cleared row may no longer belong to the
                // selected category.
                if (cleared) {

                    refreshList();

                }
                // The selected row is re-opened if it still exists in itemList. If the list has
                // shrunk past it, the row before it is opened. An empty list just closes the
                // keypad.
                if (this.itemList.size() > this.selectedGroup) {
                    processGroupExpand(this.selectedGroup);
                    this.groupList.expandGroup(this.selectedGroup);
                } else if (this.itemList.size() > 0) {
                    processGroupExpand(this.selectedGroup - 1);
                    this.groupList.expandGroup(this.selectedGroup - 1);
                } else {
                    this.keypadLayout.setVisibility(View.GONE);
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
     * Fills allItems with the lines of a norm category that still need ordering, then refreshes.
     * With flag 55 at 0 these are lines with stock above zero and nothing ordered. Otherwise lines
     * are judged by group: a group whose ordered total, over lines with stock, reaches a member's
     * suggested quantity is left out, and lines of other groups are kept. Example: group G with
     * suggestion 12 and 12 ordered is left out, but with 5 ordered it stays. Lines without a group
     * code are never added in that mode.
     */
    public final void loadItemsForCategory(int nCategoryID)
    {
        try {
            allItems.clear();
            double dbuffQty = 0.0;
            String comaSeperatredValues = "";
            ArrayList<OrderLines.OrderLine> normLines = TransactionBase.getNormsDataList(this, nCategoryID, true, InvoiceSales.mainOrderList, true);
            if (LocationConfig.getFlag55() == 0) {

                for (OrderLines.OrderLine orderLine : normLines) {
                    if (orderLine.getStockQty() > 0.0 && orderLine.getOrderQty() == 0.0) {
                        allItems.add(orderLine);
                    }
                }
            }else{
                for (OrderLines.OrderLine orderLine : normLines) {
                    dbuffQty = 0;
                    for (OrderLines.OrderLine mainLine : InvoiceSales.mainOrderList) {
                        if(mainLine.getStockQty() > 0.0 && orderLine.getGroupCode() != null && mainLine.getGroupCode() != null)
                            if (orderLine.getGroupCode().equals(mainLine.getGroupCode()))
                                dbuffQty += mainLine.getOrderQty();
                    }
                    // The first pass lists, comma-separated, the groups that are already
                    // satisfied.
                    if (orderLine.getGroupCode() != null && !comaSeperatredValues.contains(orderLine.getGroupCode()) && dbuffQty >= orderLine.getSuggestedQty())
                        comaSeperatredValues += "," + orderLine.getGroupCode();

                }


                for (OrderLines.OrderLine orderLine : normLines) {
                    dbuffQty = 0;
                    for (OrderLines.OrderLine mainLine : InvoiceSales.mainOrderList) {
                        if(mainLine.getStockQty() > 0.0 && orderLine.getGroupCode() != null && mainLine.getGroupCode() != null)
                        if (orderLine.getGroupCode().equals(mainLine.getGroupCode()))
                            dbuffQty += mainLine.getOrderQty();
                    }
                    // The second pass adds lines of unlisted groups whose total is zero or still
                    // below the suggestion.
                    if (orderLine.getGroupCode() != null && !comaSeperatredValues.contains(orderLine.getGroupCode()) && (dbuffQty == 0 || dbuffQty < orderLine.getSuggestedQty()))
                        allItems.add(orderLine);

                }

            }
            refreshList();
        } catch (Exception e) {
            FileLogger.logException("setOrderSummaryCategoryData", e, InvoiceSalesV2.class.getSimpleName());
        }
    }
    /**
     * Chooses the lines to show and hands them to applyFilters, except that useAllItems shows
     * allItems instead. After needsRefresh the first category is selected. Under the force-GPS-off
     * flag only lines with van stock above zero are shown, except in the no-stock and
     * invoice-taken categories, and outside the needsRefresh path also pre-order taken. Where that
     * filter does not apply, route type 6 shows only lines with a booked quantity, unless
     * needsRefresh was set.
     */
    @Override
    public void refreshList()
    {
        ArrayList<OrderLines.OrderLine> filteredData;
        if (useAllItems){
            setOrderSummaryData(allItems);
        }
        else {
            if (this.needsRefresh) {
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
                ArrayList inStockLines = new ArrayList();
                if (RouteSettings.getForceGpsOffFlagValue() != 1 || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_NoStock)) || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_InvoiceTaken))) {
                    filteredData = InvoiceSales.mainOrderList;
                } else {
                    Iterator<OrderLines.OrderLine> it = InvoiceSales.mainOrderList.iterator();
                    while (it.hasNext()) {
                        OrderLines.OrderLine order = it.next();
                        if (order.getVanStockQty() > 0.0) {
                            inStockLines.add(order);
                        }
                    }
                    filteredData = inStockLines;
                }
            } else {
                ArrayList data;
                ArrayList shownLines = new ArrayList();
                if (RouteSettings.getForceGpsOffFlagValue() != 1 || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_NoStock)) || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_InvoiceTaken)) || this.selectedTitle.equals(getString(com.evdenor.xnappsales.ulca.R.string.LblText_PreOrderTaken))) {
                    if (RouteControlDao.getRouteType() == 6) {
                        Iterator<OrderLines.OrderLine> it = InvoiceSales.mainOrderList.iterator();
                        while (it.hasNext()) {
                            OrderLines.OrderLine order = it.next();
                            if (order.getBookedQty() > 0) {
                                shownLines.add(order);
                            }
                        }
                        data = shownLines;
                    } else {
                        data = InvoiceSales.mainOrderList;
                    }
                    filteredData = data;
                }
                else
                {
                    Iterator<OrderLines.OrderLine> it = InvoiceSales.mainOrderList.iterator();
                    while (it.hasNext()) {
                        OrderLines.OrderLine order = it.next();
                        if (order.getVanStockQty() > 0.0) {
                            shownLines.add(order);
                        }
                    }
                    filteredData = shownLines;
                }
            }
            applyFilters(filteredData);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppUtils.setLanguage(this);
        FileLogger.log("OnActivityResult-req:" + requestCode + ",res:" + resultCode, InvoiceSalesV2.class.getSimpleName(), 4, "NAV");
        // Summary result (request 1). Whatever the result, every line of type 0 with an order
        // quantity is first recomputed and counted. On RESULT_OK the order goes to goods receipt
        // when location sequence is 2, or otherwise to payment. In gift mode with nothing counted,
        // the loyalty invoice is saved instead. The screen then finishes.
        if (requestCode == 1) {
            int noofselecteditem = 0;
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                if (orderLine.getOrderQty() > 0.0 && orderLine.getLineType() == 0) {
                    noofselecteditem++;
                    updateOrderQuantities(this, orderLine.getOrderQty(), orderLine);
                    InvoiceSales.mainOrderList.set(i, orderLine);
                }
            }
            if (resultCode == RESULT_OK) {
                if (LocationConfig.getLocationSeq() == 2) {
                    Intent grnSummary = new Intent(this, GRNEntry.class).putExtra(InvoiceSummaryV2.commentsExtra, data.getStringExtra(InvoiceSummaryV2.commentsExtra)).putExtra(InvoiceSummaryV2.poReferenceExtra, data.getStringExtra(InvoiceSummaryV2.poReferenceExtra));
                    startActivity(grnSummary);
                } else if (LocationConfig.getGiftFlag() == 1) {
                    if (noofselecteditem > 0) {
                        if (RouteControlDao.getRouteType() == 6) {
                            Intent payInvoiceIntent=new Intent(this, PayInvoice.class);
                            payInvoiceIntent.putExtra(CollectionSummaryV1.PAYMENT_TYPE_EXTRA, pageSize);
                            startActivity(payInvoiceIntent);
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
                    Intent payInvoiceIntent=new Intent(this, PayInvoice.class);
                    payInvoiceIntent.putExtra(CollectionSummaryV1.PAYMENT_TYPE_EXTRA, pageSize);
                    startActivity(payInvoiceIntent);
                } else {
                    startActivity(new Intent(this, PayInvoice.class));
                }
                finishInvoiceSales();
                return;
            }
            // Results 2 and 3 carry a norm id. The category or sub-category with that id is
            // selected, the filter bar is rebuilt with the All entries and the selection, and the
            // category's lines are loaded into allItems. Next is then enabled again.
            if (resultCode == 2 || resultCode == 3) {
                resetSubNormsFilter();
                int normID = data.getIntExtra("normID", 0);
                boolean bNormFound = false;
                int i = 0;
                // Top-level categories are tested before their sub-categories. A top-level match
                // clears selectedSubId. A sub-category match keeps both ids along with its title
                // and label. An id found nowhere keeps the previous selection.
                while (true) {
                    if (i >= TransactionBase.categories.size()) {
                        break;
                    }
                    DbCategoryBase category = TransactionBase.categories.get(i);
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
                            DbCategoryBase subCategory = category.getSubCategories().get(j);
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
                    i++;
                }
                // The bar is rebuilt as codes 0 and 1 for All, code 2 for allNormId, and code 3
                // for the chosen category or sub-category.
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
                // Set before loading so that the refreshList call at the end of loading shows
                // the new allItems.
                useAllItems = true;
                loadItemsForCategory(this.selectedSubId == 0 ? this.selectedCategoryId : this.selectedSubId);
                this.footerToolbar.getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            } else if (resultCode == RESULT_CANCELED) {
                ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            }
            return;
        } else if (requestCode == 2) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            // Back from past sales, the last category is selected and the code-2 filter entry
            // replaced before the refresh.
            DbCategoryBase category = getCategoryAt(TransactionBase.categories.size() - 1);
            this.selectedCategoryId = category.getId();
            this.selectedKind = category.getKind();
            this.selectedTitle = category.getTitle();
            this.selectedLabel = category.getLabel();
            for (FilterResponse response : this.filterResponses) {
                if (response.getCode().intValue() == 2) {
                    this.filterResponses.remove(response);
                    break;
                }
            }
            this.filterResponses.add(new FilterResponse(2, Integer.toString(this.selectedCategoryId), this.selectedTitle));
            CommonMethodsV2.buildFilterButtons(this, this.filterContainer, this.filterResponses);
            refreshList();
            return;
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Promotions accepted. A parameter 109 other than 0 adds a promotion review (request
            // 4) before the summary.
            if (CustomerData.getParameter109Value() != 0) {
                Intent intent = new Intent(this, PromotionReview.class);
                intent.putExtra("TransactionType", 2);
                startActivityForResult(intent, 4);
                return;
            }
            startInvoiceSummary();
            return;
        } else if (requestCode == 3 && resultCode == RESULT_CANCELED) {
            // Promotions cancelled. Lines with an order quantity are recomputed, and Next is
            // enabled again.
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                if (orderLine.getOrderQty() > 0.0) {
                    updateOrderQuantities(this, orderLine.getOrderQty(), orderLine);
                    InvoiceSales.mainOrderList.set(i, orderLine);
                }
            }
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            return;
        } else if ((requestCode == 3 && resultCode == 1) || (requestCode == 4 && resultCode == RESULT_OK)) {
            // Result 1 from promotions and an accepted review both open the summary.
            startInvoiceSummary();
            return;
        } else if (requestCode == 4 && resultCode == RESULT_CANCELED) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            return;
        } else if (requestCode == this.filterRequestCode && resultCode == RESULT_OK) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            // The filter screen returns the whole list of filter entries, and it replaces the
            // current one.
            this.filterResponses = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);
            processFilterResponse();
            CommonMethodsV2.buildFilterButtons(this, this.filterContainer, this.filterResponses);
            return;
        } else if (requestCode == this.scanRequestCode) {
            ((Toolbar) findViewById(com.evdenor.xnappsales.ulca.R.id.toolbar_footer)).getMenu().findItem(com.evdenor.xnappsales.ulca.R.id.item_next).setEnabled(true);
            if (resultCode == RESULT_OK) {
                // A scanned code is matched against the list. A cancelled scan shows a failure
                // toast, and any other result does nothing.
                String barCode = data.getStringExtra("SCAN_RESULT");
                filterScannedResult(barCode, false);
                return;
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(com.evdenor.xnappsales.ulca.R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            // Batch result. Every line whose ItemNo equals the returned number as text, such as
            // "1234" for 1234, takes the returned quantity and its texts, and the adapter is
            // refreshed.
            for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
                OrderLines.OrderLine orderLine = InvoiceSales.mainOrderList.get(i);
                int itemNo = data.getIntExtra("ItemNo", 0);
                double newQty = data.getDoubleExtra("qty", 0.0d);
                if (orderLine.getItemNo().equals(String.valueOf(itemNo))) {
                    updateOrderQuantities(this, newQty, orderLine);

                    String displayQty= UomConverter.setAutoSOWithFlag(this, orderLine.getUomFactors(),newQty,true);
                    orderLine.setOrderQtyText(displayQty);
                    orderLine.setDisplayQtyText(displayQty);

                    InvoiceSales.mainOrderList.set(i, orderLine);
                    displayValue("0");
                    adapter.notifyDataSetChanged();
                }
            }
            return;
        } else if (requestCode != this.itemRequestCode) {
            // Any other request code ends here, except itemRequestCode. For itemRequestCode, which
            // equals filterRequestCode, a result other than RESULT_OK reaches the finish below.
            return;
        }
        finishInvoiceSales();
    }
    public int minLineCount = 0;
    public String pendingText = "";
    public int rowCount = 0;
    public int itemCount = 0;

    /**
     * Handles leaving the screen. For a new order (no held id) with lines taken, off route type 6,
     * the user is asked whether to hold it. Hold replaces the saved held order of type 2 with
     * mainOrderList, while Cancel deletes it. Both then clear the shared lists and finish. In
     * every other case the screen finishes without asking. The history file is saved right after
     * the dialog is shown, before the user answers.
     */
    @Override
    public void onGoBackConfirmed() {

        try {
            FileLogger.writeTaggedLog("setBackView", getClass().getSimpleName(), 2, "NAV");
            boolean isOrderTaken = checkOrderTaken();
            if (heldOrderId == -1 && isOrderTaken && RouteControlDao.getRouteType() != 6) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_HoldOrCancelInvoice))
                        .setPositiveButton(getString(R.string.Msg_Hold),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        // Old held data is deleted before saving, so only this
                                        // order remains held.
                                        HeldOrderDao.deleteHeldOrders(InvoiceSalesV2.this, 2);
                                        HeldOrderDao.saveHeldData(InvoiceSalesV2.this, InvoiceSales.mainOrderList, 2);
                                        finishOperation();
                                        FileLogger.writeTaggedLog("setBackView - HeldOrder yes", getClass().getSimpleName(), 4, "NAV");
                                    }
                                }).setNegativeButton(getString(R.string.Msg_Cancel), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Quit - cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                HeldOrderDao.deleteHeldOrders(InvoiceSalesV2.this, 2);
                                finishOperation();
                                FileLogger.writeTraceLog("setBackView - HeldOrder no", getClass().getSimpleName());
                            }
                        }).show();
            } else {
                finishOperation();
                FileLogger.writeTraceLog("setBackView - startOperationMenu", getClass().getSimpleName());

            }
            AppUtils.saveHistoryToFile(InvoiceSalesV2.this);
        } catch (Exception e) {
            FileLogger.logException("setBackView", e, InvoiceSalesV2.class.getSimpleName());
        }
    }


/**
 * Caches the views of one group row. getGroupView stores it as the row's tag and reuses it when
 * the list recycles the row, so the view lookups run once per inflated row.
 */
public static class RowViewHolder {

    public ImageView imgOrderTaken;
    public ImageView imgTrend;
    public ImageView imgSOAchieved;
    public TextView tvWHStock;
    public TextView tvCustStock;
    public TextView tvLag;
    public TextView tvLagTitle;
    public TextView tvUnitPrice;
    public TextView tvRSP;
    public LinearLayout llCustStock;
    public LinearLayout llCustStockSeparator;
    public LinearLayout llLag;
    public LinearLayout llInclvTaxLPAT;
    public LinearLayout llLagSeparator;
    public LinearLayout llRSPBoarder;
    public LinearLayout llTaxLPATBoarder;
    public LinearLayout llRSP;
    public LinearLayout linMainLayout;
    public LinearLayout llActOrd;
    public LinearLayout llLOQBoarder;
    public LinearLayout llLOQty;
    public RelativeLayout relRow2;
    public LinearLayout llWeightBoarder;
    public LinearLayout llWeight;
    public LinearLayout linBottomLine;
    public LinearLayout linTopRow;
    public TextView tvRSPTitle;
    public TextView tvShelfLocation;
    public TextView tvEndCapLocation;
    public TextView tvDisplayLocation;
    public TextView tvStoreLocation;
    public TextView tvShelfLocationTitle;
    public TextView tvEndCapLocationTitle;
    public TextView tvDisplayLocationTitle;
    public TextView tvStoreLocationTitle;
    public TextView tvItemDesc;
    public LinearLayout linMiddleSeparator;
    public TextView tvItemCode;
    public TextView tvOrderSO;
    public TextView tvOrderQty;
    public TextView tvOrderValue;
    public LinearLayout llPreOrder;
    public TextView tvInclvTaxLPAT;
    public TextView tvInclvTaxLPATTitle;
    public TextView tvActOrdValue;
    public TextView tvActOrdTitle;
    public TextView tvLOQty;
    public TextView tvWeight;
    public LinearLayout llPreOrderBoarder;
    public TextView tvGiftCount;
    public TextView tvPreOrderValue;
    public TextView tvPreOrderTitle;
    public ImageView imgStockStatus;
    public ImageView imgPromo;
    public ImageView imgQtyAsStock;
}


    /**
     * Expandable list adapter over the order lines. Each line is a group whose single optional
     * child is an eight-week sales and quantity summary.
     *
     * Adapter for the invoice item list, where each group row is one order line from itemList.
     */
    public class RowAdapter extends BaseExpandableAdapter {

        /**
         * Passes the row count and 1 to the base class. It also points itemList and itemCount at
         * this list, so the activity's handlers read the rows this adapter shows.
         */
        public RowAdapter(ArrayList<OrderLine> listArray) {
            super(listArray.size(),1);
            InvoiceSalesV2.this.itemList = listArray;
            InvoiceSalesV2.this.itemCount = listArray.size();
        }

        /**
         * Builds the weekly summary row under an expanded line, with eight weeks of quantities and
         * sales. A new view is inflated on every call. Building it also sets expandedPosition to
         * this group and scrolls the list to it.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View  weekDetailRow = null;
            try {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                weekDetailRow = inflater.inflate(R.layout.week_summary_v2, null);
                if (weekDetailRow != null) {
                    expandedPosition = groupPosition;
                    groupList.smoothScrollToPosition(groupPosition);

                    OrderLine orderLine = itemList.get(groupPosition);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) weekDetailRow.findViewById(R.id.linWeekSummaryMain).getLayoutParams();
                    int dimen_10dp = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    layoutParams.setMargins(dimen_10dp, 0, dimen_10dp, 0);

                    getSoqIconState(orderLine, orderLine.getSoqQty());
                    final TextView txtWeek1 = weekDetailRow.findViewById(R.id.tvWeek1);
                    final TextView txtWeek11 = weekDetailRow.findViewById(R.id.tvWeek11);

                    final TextView txtWeek2 = weekDetailRow.findViewById(R.id.tvWeek2);
                    final TextView txtWeek22 = weekDetailRow.findViewById(R.id.tvWeek22);

                    final TextView txtWeek3 = weekDetailRow.findViewById(R.id.tvWeek3);
                    final TextView txtWeek33 = weekDetailRow.findViewById(R.id.tvWeek33);

                    final TextView txtWeek4 = weekDetailRow.findViewById(R.id.tvWeek4);
                    final TextView txtWeek44 = weekDetailRow.findViewById(R.id.tvWeek44);

                    final TextView txtWeek5 = weekDetailRow.findViewById(R.id.tvWeek5);
                    final TextView txtWeek55 = weekDetailRow.findViewById(R.id.tvWeek55);

                    final TextView txtWeek6 = weekDetailRow.findViewById(R.id.tvWeek6);
                    final TextView txtWeek66 = weekDetailRow.findViewById(R.id.tvWeek66);

                    final TextView txtWeek7 = weekDetailRow.findViewById(R.id.tvWeek7);
                    final TextView txtWeek77 = weekDetailRow.findViewById(R.id.tvWeek77);

                    final TextView txtWeek8 = weekDetailRow.findViewById(R.id.tvWeek8);
                    final TextView txtWeek88 = weekDetailRow.findViewById(R.id.tvWeek88);


                    txtWeek11.setText(String.valueOf(orderLine.getWeek1Qty()));
                    txtWeek22.setText(String.valueOf(orderLine.getWeek2Qty()));
                    txtWeek33.setText(String.valueOf(orderLine.getWeek3Qty()));
                    txtWeek44.setText(String.valueOf(orderLine.getWeek4Qty()));
                    txtWeek55.setText(String.valueOf(orderLine.getWeek5Qty()));
                    txtWeek66.setText(String.valueOf(orderLine.getWeek6Qty()));
                    txtWeek77.setText(String.valueOf(orderLine.getWeek7Qty()));
                    txtWeek88.setText(String.valueOf(orderLine.getWeek8Qty()));

                    txtWeek1.setText(String.valueOf(orderLine.getWeek1Sales()));
                    txtWeek2.setText(String.valueOf(orderLine.getWeek2Sales()));
                    txtWeek3.setText(String.valueOf(orderLine.getWeek3Sales()));
                    txtWeek4.setText(String.valueOf(orderLine.getWeek4Sales()));
                    txtWeek5.setText(String.valueOf(orderLine.getWeek5Sales()));
                    txtWeek6.setText(String.valueOf(orderLine.getWeek6Sales()));
                    txtWeek7.setText(String.valueOf(orderLine.getWeek7Sales()));
                    txtWeek8.setText(String.valueOf(orderLine.getWeek8Sales()));
                }
            } catch (Exception ex) {
                FileLogger.logException("getChildView", ex, RowAdapter.class.getSimpleName());
            }
            return weekDetailRow;
        }


        /**
         * A group has one child only when the week-summary flag is 1. With 0 children the summary
         * never shows, and getGroupView hides the more marker.
         */
        @Override
        public int getChildrenCount(int i) {
            if (LocationConfig.getWeekSummaryFlag() == 1) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Returns two texts from the item's sales history. [0] is the absolute day difference for
         * the first row's sales date, and [1] is the average of SalesQty over all rows; rows of 4,
         * 6 and 5 give "5.0". A null or empty cursor gives "0" for both.
         */
        public final String[] getSalesAvgQtyAndSalesLag(String itemCode) {
            Cursor salesHistoryCursor = null;
            String[] result = new String[2];
            int fetchCount = 0;
            try {
                salesHistoryCursor = DbCommon.getSalesHistory(InvoiceSalesV2.this, itemCode);

                if (salesHistoryCursor == null) {
                    result[0] = "0";
                    result[1] = "0";
                    return result;
                }
                if (salesHistoryCursor.moveToFirst()) {
                    result[0] = String.valueOf(Math.abs(AppUtils.getDateDifference(salesHistoryCursor.getString(salesHistoryCursor.getColumnIndex("SalesDate")))));
                    double sumQty = 0;
                    do {
                        String salesQty = salesHistoryCursor.getString(salesHistoryCursor.getColumnIndex("SalesQty"));
                        sumQty += AppUtils.parseDouble(salesQty);
                        fetchCount++;
                    } while (salesHistoryCursor.moveToNext());
                    if (fetchCount > 0)
                        try {
                            result[1] = String.valueOf(sumQty / fetchCount);
                        } catch (Exception e) {
                            FileLogger.logException("getSalesAvgQtyAndSalesLag",e,RowAdapter.class.getSimpleName());
                            return result;
                        }
                    else result[1] = "0";
                } else {
                    result[0] = "0";
                    result[1] = "0";
                }
                salesHistoryCursor.close();
            } catch (Exception e) {
                FileLogger.logException("getSalesAvgQtyAndSalesLag",e,RowAdapter.class.getSimpleName());
            }
            return result;
        }


      /**
       * Binds one order line to its row. Views come from the cached holder. Visibility of the
       * optional columns follows location and route settings, and the stock, promotion, star and
       * trend icons follow the line's fields. Some values are computed during binding and stored
       * on the line: tax when it is missing, delivery date and max quantity once, the
       * suggested-order text, and total stock. An expanded row passes the keypad panels to the
       * swipe layout, and its stock icon becomes the one that onValueChanged updates.
       */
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

          if (holder == null) {
            return view;
          }

          // Touch mode 1 always shows the second row. Otherwise the second row shows only while
          // the row is expanded.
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

          if(LocationConfig.getBrokenCaseFlag() == 1){
            holder.tvItemCode.setText(row.getBrokenCaseItemCode());
          }
          else {
            holder.tvItemCode.setText(row.getItemCode());
          }

          // Views get ids from the row. Quantity ids run from 0 to itemCount − 1 and value ids
          // start at itemCount, so the two never clash. Example: itemCount 50 and row 3 give 3 and
          // 53.
          holder.tvOrderQty.setId(groupPosition);
          holder.tvItemDesc.setText(row.getItemDesc());
          holder.tvOrderQty.setText(isEditing ? AppUtils.formatDecimal(row.getOrderQtyForEdit()) : row.getOrderQtyText());
          holder.tvOrderValue.setId(itemCount + groupPosition);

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
		  // Without the incl.-tax column, the row value is the net value. A formatted "0.0" is
		  // shown as "0".
		  if(LocationConfig.getShowInclTaxLpat() != 1){
            holder.llInclvTaxLPAT.setVisibility(View.GONE);
            holder.llTaxLPATBoarder.setVisibility(View.GONE);
            holder.tvInclvTaxLPAT.setVisibility(View.GONE);
            holder.tvInclvTaxLPATTitle.setVisibility(View.GONE);
            String roNetVal = AppUtils.formatDecimal(AppUtils.roundDecimal(row.getNetValue(),AppStartup.getDecimalPlaces()));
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
              // The rounding flag picks which figure is tested and shown: the rounded incl.-tax
              // value when it is 1, the exact one otherwise. When the figure is zero, header-based
              // tax is used if the header tax flag is 1.
              if (row.getInclTaxLpatRounded() == 0) {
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

          // Weight is shown rounded, with a trailing ".0" removed, so 2.0 shows as "2".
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
            if(luomWeight.endsWith(".0"))
              luomWeight = luomWeight.substring(0,luomWeight.length()-2);
            holder.tvWeight.setText(luomWeight);
          }

          // When pageCount is not 1, the lag column shows days from the sales history, with one
          // query per bind. When it is 1, it shows the line's CSQ.
          if(AppConfig.pageCount != 1){
            String[] saLagCount = getSalesAvgQtyAndSalesLag(row.getItemId());
            holder.tvLag.setText(saLagCount[0]);
            holder.tvLagTitle.setText(getString(R.string.LblText_Lag));
          }
          else{
            holder.tvLag.setText(String.valueOf(row.getCsq()));
            holder.tvLagTitle.setText(getString(R.string.LblText_CSQ));
          }

          // Weighable routes show the warehouse stock by unit. Otherwise the column shows the
          // converter's text for 0.
          if(RouteSettings.getWeighableFlag()== 1){
            String uomRes = UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),(double) row.getWarehouseStock(),true);
            holder.tvWHStock.setText(uomRes);
          }
          else {
            holder.tvWHStock.setText(UomConverter.getAutoUOMWithFlag(InvoiceSalesV2.this,row.getItemCode(),0,AppStartup.getDecimalPlaces(),true));
          }

          if(LocationConfig.getRoundingFlag() == 1)
          {
            holder.tvRSP.setText(AppUtils.roundToNearest(row.getRspExact()));
          }
          else {
            holder.tvRSP.setText(AppUtils.formatDecimal(row.getRsp()));
          }

          // Route type 6 shows the pre-order quantity by unit.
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

            // Once the delivery info is loaded, the line is recomputed with its ordered quantity.
            updateOrderQuantities(InvoiceSalesV2.this, row.getOrderedQty(), row);
          }

          holder.tvUnitPrice.setText(AppUtils.formatDecimal(row.getUnitPrice()));
          holder.tvLOQty.setText(UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),(double) row.getLastOrderQty(),true));
          // Trend values 1 to 4 each pick their own trend drawable. Any other value clears the
          // image.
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

          if(row.getOrderedQty() > 0)
            holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle_1);
          else
            holder.imgOrderTaken.setBackgroundResource(R.drawable.lv_circle);

          // The actual order column shows only off route type 6 with the flag on. When it is
          // hidden, the border before it is hidden too.
          if(LocationConfig.getShowActualOrder()==1 && RouteControlDao.getRouteType() != 6){
            holder.llActOrd.setVisibility(View.VISIBLE);
            holder.tvActOrdValue.setVisibility(View.VISIBLE);
            holder.tvActOrdTitle.setVisibility(View.VISIBLE);
            holder.tvActOrdValue.setText(AppUtils.formatDecimal(isEditing ? row.getActualOrderQtyForEdit() : row.getActualOrderQty()));
            holder.tvActOrdTitle.setText(getString(R.string.LblText_Act_Ord));
          }else {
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

          // A suggested order text that is empty or "0" is rebuilt from the base quantity and stored on the row, so
          // the conversion repeats only while it yields "0".
          if(row.getSuggestedOrderText().length() == 0 || row.getSuggestedOrderText().equals("0")) {
            String so = UomConverter.setAutoSO(InvoiceSalesV2.this,row.getItemCode(),row.getSuggestedOrderBase());
            row.setSuggestedOrderText(so);
          }

          holder.tvOrderSO.setText(row.getSuggestedOrderText());

          // Location titles are set only when at least four keypad labels exist, taken in shelf,
          // display, store and end-cap order.
          if(keypadLabels !=null && keypadLabels.size()>= 4) {
            holder.tvShelfLocationTitle.setText(keypadLabels.get(0));
            holder.tvDisplayLocationTitle.setText(keypadLabels.get(1));
            holder.tvStoreLocationTitle.setText(keypadLabels.get(2));
            holder.tvEndCapLocationTitle.setText(keypadLabels.get(3));
          }

          // Total stock is recomputed from the shelf, display, store and end-cap stocks on every
          // bind and stored on the line. The customer-stock column shows it by unit.
          double totalSOH = row.getShelfStock() + row.getDisplayStock() + row.getStoreStock() + row.getEndCapStock();
          row.setTotalStock(totalSOH);
          holder.tvShelfLocation.setText(row.getShelfLocation());
          holder.tvDisplayLocation.setText(row.getDisplayLocation());
          holder.tvStoreLocation.setText(row.getStoreLocation());
          holder.tvEndCapLocation.setText(row.getEndCapLocation());

          // Stock status 0 shows the out-of-stock icon, 1 and 2 the available icon, and -1 hides
          // it. Status 3 shows one of two download icons depending on whether total stock is zero.
          // Any other value leaves the icon as it was.
          int osType = row.getStockStatus();
          holder.tvCustStock.setText(UomConverter.getAllBUOMByItemCodeWithFlag(InvoiceSalesV2.this,row.getItemCode(),totalSOH, true));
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
              if(totalSOH ==0 )
                holder.imgStockStatus.setBackgroundResource(R.drawable.oos_download);
              else
                holder.imgStockStatus.setBackgroundResource(R.drawable.downloaded);
            }

          boolean isPromo = row.getIsPromoEnabled().equals("1") ? true : false;

          // The promotion icon switches to its applied variant once any promotion has been applied
          // to the line.
          if(isPromo && row.getPromoIconHidden() == 0) {
            if(row.getPromoAppliedCount() > 0)
              holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon_1);
            else
              holder.imgPromo.setBackgroundResource(R.drawable.lv_promotion_icon);
          }

          if(RouteControlDao.getRouteType() != 6)
              holder.imgQtyAsStock.setVisibility(View.GONE);
          else
              holder.imgQtyAsStock.setVisibility(row.getQtyAsStockFlag() == 1 ? View.VISIBLE : View.GONE);

          int childCount = getChildrenCount(groupPosition);
          // The flag, true for a collapsed row that has a summary child, is stored as the second
          // row's tag.
          final boolean previewExpanded = (childCount > 0) && !isExpanded;

          LinearLayout linMore = view.findViewById(R.id.linMore);
          LinearLayout linRow2 = view.findViewById(R.id.linRow2);
          LinearLayout linRightSlideRow = view.findViewById(R.id.linRightSlideRow);
          linRow2.setTag(previewExpanded);

          // The expanded row's stock icon becomes iconView, which onValueChanged and
          // onBtnKeyPadOOS recolour.
          if(childCount > 0 && isExpanded){
              holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
              linRow2.setBackgroundResource(R.drawable.lv_bg_sel_main_row2_v2);
              linMore.setVisibility(View.INVISIBLE);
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

            // Star: flag 0 shows it disabled, 1 shows it achieved, and any other value shows no
            // image.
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
              boolean isPromotionAdded = row.getIsPromoEnabled().equals("1") ? true : false ;
              // The count is looked up on every bind of a promotion line, so a recycled view
              // never keeps the count of the item it showed before.
              if(isPromotionAdded)
              {
                // Only the first promotion for the item's id is looked at. A positive promotion id
                // triggers a gift-count query on each bind.
                long giftCount = 0;
                  for(int i=0;i<TransactionBaseV2.promotions.size();i++)
                  {
                      PresoldOrderLine ipr = TransactionBaseV2.promotions.get(i);
                      if(!row.getItemId().equals(ipr.getItemId()))
                          continue;
                      if(ipr.getPromotionId()> 0)
                      {
                          PromotionQueries2 pd = new PromotionQueries2(InvoiceSalesV2.this);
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
              holder.imgPromo.setVisibility(row.getIsPromoEnabled().equals("1") && row.getPromoIconHidden() == 0 ? View.VISIBLE : View.GONE);

            // Red is forced when the selected category or sub-category title is "red lines", in
            // any letter case. Otherwise colours come from the line's comma-separated item
            // colours, or from the selected label or sub-label. A colour of 0 leaves the text
            // colours as they are.
            if(!selectedTitle.toLowerCase().trim().equals("red lines") && !subTitle.toLowerCase().trim().equals("red lines")){
                int textColor = 0;
                String inHouseColorRestrict = row.getItemColors();

                if(inHouseColorRestrict!=null && inHouseColorRestrict.length() > 0 && inHouseColorRestrict.contains(",")){
                    textColor = AppUtils.getColorId(inHouseColorRestrict.split(","));
                }
                else {
                    if(selectedSubId == 0)
                        textColor = AppUtils.getColorId(new String[]{selectedLabel});
                    else
                        textColor = AppUtils.getColorId(new String[]{subLabel});
                }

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

            // Row 0 is compared with itself, so when it has a group key it gets the overlapping
            // top margin.
            int previousPosition = groupPosition > 0 ? groupPosition - 1 : 0;

            if(row.getBoldFlag() == 1)
                holder.tvItemDesc.setTypeface(Typeface.DEFAULT_BOLD);
            else
                holder.tvItemDesc.setTypeface(Typeface.DEFAULT);

            // Rows of the same group overlap the divider; a new group starts with a full margin
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linMainLayout.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
            int padding = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_height_v2);
            if(InvoiceSalesV2.this.itemList.get(previousPosition).getGroupKey() != null && row.getGroupKey() != null) {
                if (row.getGroupKey().equals(InvoiceSalesV2.this.itemList.get(previousPosition).getGroupKey()))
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
            // An expanded row hands the keypad and panels to the swipe layout, vertical when the
            // stock keypad is showing. Collapsed rows pass none.
            if(isExpanded){

                if(getChildrenCount(groupPosition) == 0){
                    holder.linMainLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    linRow2.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                }

                verticalSwipe = isReloading;
                linLeftSlideRow = keypadLayout;
                linItem = panelBottom;
                linBottomLine = panelMiddle;
            }


            CommonMethodsV2.resetVerticalSwipe(linRow2,linRightSlideRow,verticalSwipe,null,isExpanded,linLeftSlideRow,linBottomLine,linItem,false,false,action);

            // rowCount keeps the value-view id of the last row bound, which is itemCount plus its
            // position.
            rowCount = holder.tvOrderValue.getId();
            holder.tvUnitPrice.getId();
            holder.tvRSP.getId();
            holder.tvInclvTaxLPAT.getId();
          } catch (Exception e) {
            FileLogger.logException("getGroupView", e, RowAdapter.class.getSimpleName());
          }
        return view;
      }
    }

    /**
     * Moves the unit key to the next unit of the open row, wrapping after the last. In order mode
     * it also sets selectedItemIndex and, under flag 531, a price conversion factor by which
     * price, quantity text and tax are rescaled. It then picks selectedUnit and validates the
     * price. In stock mode it loads the units if missing, advances the stock unit key and stores
     * the new index in the field for the current location. Lines with one unit or none are left
     * alone.
     */
    public void onBtnKeyPadUnit(View view) {
        try {
            // The soft keyboard is hidden before anything else, even when the item has one unit
            // and the method returns early.
            hideKeyboard();

            OrderLine orderLine = itemList.get(expandedPosition);
            if (!isReloading) {
                FileLogger.writeTaggedLog("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
                ArrayList<UnitOption> unitOptionArrayList = orderLine.getUnitOptions();
                int numUnits = unitOptionArrayList.size();
                if (numUnits <= 1) return;
                unitFactor = 0.0;
                // oldIndex is read before the loop, so relabelling the key inside the loop does
                // not make a later option match as well.
                String oldIndex = unitButton.getText().toString();
                // Cycle to the next unit and recompute the price conversion factor
                for (int i = 0; i < unitOptionArrayList.size(); i++) {
                    UnitOption unitOption = unitOptionArrayList.get(i);
                    String unitCode = unitOption.getUnitCode();

                    if (oldIndex.equals(unitCode)) {
                        if (i == unitOptionArrayList.size() - 1) {
                            unitCode = unitOptionArrayList.get(0).getUnitCode();
                            selectedItemIndex = 0;
                            if (LocationConfig.getFlag531() == 1) {
                                if (orderLine.getPriceMode() == 1) {
                                    if (unitOption.getBaseFlag().equals("1") && orderLine.getDefaultUnit().equalsIgnoreCase(unitOption.getUnitCode()))
                                        unitFactor = unitOptionArrayList.get(0).getUnitQty() / unitOptionArrayList.get(0).getBaseQty();
                                    else if (unitOptionArrayList.get(0).getBaseFlag().equals("1") && orderLine.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(0).getUnitCode()))
                                        unitFactor = unitOptionArrayList.get(0).getBaseQty() / unitOptionArrayList.get(0).getUnitQty();
                                    else
                                        unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty();
                                } else
                                    unitFactor = unitOptionArrayList.get(0).getUnitQty() / unitOptionArrayList.get(0).getBaseQty();
                            }
                        } else {
                            unitCode = unitOptionArrayList.get(i + 1).getUnitCode();
                            selectedItemIndex = i + 1;
                            if (LocationConfig.getFlag531() == 1) {
                                if (orderLine.getPriceMode() == 1) {
                                    if (unitOption.getBaseFlag().equals("1") && orderLine.getDefaultUnit().equals(unitOption.getUnitCode())) {

                                        unitFactor = unitOptionArrayList.get(i + 1).getUnitQty() / unitOptionArrayList.get(i + 1).getBaseQty();
                                    } else if (unitOptionArrayList.get(i + 1).getBaseFlag().equals("1") && orderLine.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(i + 1).getUnitCode())) {
                                        unitFactor = unitOptionArrayList.get(i + 1).getBaseQty() / unitOptionArrayList.get(i + 1).getUnitQty();
                                    } else if (unitOptionArrayList.get(i + 1).getBaseFlag().equals("1") && !orderLine.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(i + 1).getUnitCode())) {
                                        unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty();
                                    } else if (!orderLine.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(i + 1).getUnitCode())) {
                                        if (orderLine.isFactorBased())
                                            unitFactor = unitOptionArrayList.get(i + 1).getUnitQty() / unitOptionArrayList.get(i + 1).getBaseQty();
                                        else
                                            unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty() / (unitOptionArrayList.get(i + 1).getBaseQty() / unitOptionArrayList.get(i + 1).getUnitQty());
                                    } else
                                        unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty();
                                } else
                                    unitFactor = unitOptionArrayList.get(i + 1).getUnitQty() / unitOptionArrayList.get(i + 1).getBaseQty();
                            }
                        }

                        unitButton.setText(unitCode);


                        if (LocationConfig.getFlag531() == 1) {
                            // Example with flag 531 and a price mode other than 1: moving to a
                            // unit with unit qty 12 and base qty 1 gives a factor of 12, so a base
                            // price of 2.5 becomes 30.
                            String Qty = AppUtils.formatDecimal(orderLine.getQtyValue() * unitFactor);
                            double price = orderLine.getBasePrice() * unitFactor;
                            orderLine.setPriceValue(price);
                            orderLine.setMrpText(AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getMrp(), AppStartup.getDecimalPlaces())));
                            orderLine.setAmountText(Qty);
                            orderLine.setTaxValue(orderLine.getTaxRate() * unitFactor);
                            adapter.notifyDataSetChanged();
                        } else {

                            orderLine.setMrpText(AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBasePrice(), AppStartup.getDecimalPlaces())));
                            adapter.notifyDataSetChanged();
                        }
                        if (quantityText.equals(""))
                            quantityText = "0";

                        displayValue("0");

                        isLocked = true;
                    }
                }
                if (orderLine.getUnitCodes().contains("/")) {
                    String[] uomArray = orderLine.getUnitCodes().split("/");
                    ArrayList<UnitOption> uomList = orderLine.getUnitOptions();
                    for (int i = 0; i < uomArray.length; i++) {
                        if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                            selectedUnit = uomArray[i];
                        }
                    }
                }
                if (priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price)))
                    selectedUnit = orderLine.getPriceUnit();

                validatePriceChange(orderLine, expandedPosition, false);
            } else {
                if (orderLine.getUnitOptions() == null || orderLine.getUnitOptions().size() == 0)
                    orderLine.setUnitOptions(UomConverter.getBUOMListByItemCode(this, orderLine.getItemCode(), true));
                ArrayList<UnitOption> unitOptionArrayList = orderLine.getUnitOptions();

                int numUnits = unitOptionArrayList.size();
                if (numUnits <= 1) return;
                // The stock keypad's unit key is found under the clicked view, and in this branch
                // it shadows the order keypad's unitButton.
                Button unitButton = view.findViewById(R.id.btnStkKeyPadUnit);
                String oldIndex = unitButton.getText().toString();
                for (int i = 0; i < unitOptionArrayList.size(); i++) {
                    String uomCode = unitOptionArrayList.get(i).getUnitCode();

                    if (oldIndex.equals(uomCode)) {
                        int nextIndex = i;
                        if (i == unitOptionArrayList.size() - 1) {
                            uomCode = unitOptionArrayList.get(0).getUnitCode();
                            nextIndex = 0;
                        } else {
                            uomCode = unitOptionArrayList.get(i + 1).getUnitCode();
                            nextIndex = i + 1;
                        }
                        unitButton.setText(uomCode);


                        if (quantityText.equals(""))
                            quantityText = "0";

                        displayValue("0");

                        // Each location stores the index in the field one step behind it (Back in
                        // shelfIndex, Store in backIndex, EndCap in storeIndex) and sets a flag of
                        // its own.
                        switch (keypadLocation) {
                            case Shelf:
                                selectedItemIndex = nextIndex;
                                isLocked = true;
                                break;
                            case Back:
                                shelfIndex = nextIndex;
                                isBusy = true;
                                break;
                            case Store:
                                backIndex = nextIndex;
                                isQuotaMode = true;
                                break;
                            case EndCap:
                                storeIndex = nextIndex;
                                isEditing = true;
                                break;
                        }
                    }
                }
                switch (keypadLocation) {
                    case Shelf:
                        if (orderLine.getShelfUnitCodes().contains("/")) {
                            String[] uomArray = orderLine.getShelfUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = orderLine.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                    case Back:
                        if (orderLine.getBackUnitCodes().contains("/")) {
                            String[] uomArray = orderLine.getBackUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = orderLine.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                    case Store:
                        if (orderLine.getStoreUnitCodes().contains("/")) {
                            String[] uomArray = orderLine.getStoreUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = orderLine.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                    case EndCap:
                        if (orderLine.getEndCapUnitCodes().contains("/")) {
                            String[] uomArray = orderLine.getEndCapUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = orderLine.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("setUnit", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }


    /**
     * Builds the screen in a fixed order: layout, toolbars, keypad, initialize (which needs the
     * views), key listeners, product filter levels, then the background load. The filter
     * sub-categories follow when sort order is 1. The promotion and batch items start hidden until
     * a row opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.invoice_sales_v2);

        try {
            //setting toolbar
            setupToolbars(true, true, true, true, true
                    , new int[]{301, 103, R.id.item_next},
                    new int[]{136, R.id.item_promotions, R.id.item_filter, 102},
                    getString(R.string.MenuBtnText_Delivery));

            // On route type 6 the screen is titled as a delivery.
            String title = RouteControlDao.getRouteType() == 6 ?
                    getString(R.string.MenuBtnText_Delivery) : getString(R.string.TitleText_Invoice_Sales);


            headerToolbar.setTitle(title);
            headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            headerToolbar.getMenu().findItem(136).setVisible(false);

            hasOrderStarted = true;
            FileLogger.writeTaggedLog("onCreate", getClass().getSimpleName(), 4, "NAV");

            initKeypad(2);

            initialize();

            attachKeyListeners();

            // the Filter's product levels (TransactionBaseV2's topCategories and secondaryCategories)
            loadAdvanceSpinner();

            loadViewInThread();

            if (LocationConfig.getSortOrder() == 1)
                loadFilterCategories();

            AppUtils.applyScreenSettings(this);
            FileLogger.writeTaggedLog("onCreate:End", getClass().getSimpleName(), 4, "NAV");


        } catch (Exception e) {
            FileLogger.logException("onCreate", e, InvoiceSalesV2.class.getSimpleName());
        }
    }




    /**
     * The filter receiver is registered in onResume and removed here. An exception, such as the
     * receiver not being registered, is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(filterChangedReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Categories are reloaded when returning from the returns screen. The filter receiver only
     * accepts broadcasts from senders holding the app's broadcast permission.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            AppUtils.setLanguage(this);
            loadCategories();
        }

        registerReceiver(filterChangedReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"),
                "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

        AppUtils.setLanguage(this);
    }
    /**
     * Keypad text as a quantity string: empty text or a lone "." is 0, and a trailing dot is
     * dropped, so "5." gives "5".
     */
    public final String formatQtyInput(String input) {
        // A null input is treated as empty and gives "0".
        String text = input == null ? "" : input.trim();
        if (text.endsWith("."))
            text = text.substring(0, text.length() - 1);
        return text.length() == 0 ? "0" : text;
    }

    /**
     * True when the entered quantity is above the line's maximum once both are rounded to the
     * configured decimal places, so a difference in the last decimals does not count.
     */
    public final boolean isQtyExceeded(double maxQuantity, double enteredQuantity, String itemCode) {
        // Example with two decimals: a maximum of 5 and an entry of 5.004 both round to 5.0, so
        // the entry is not over. An entry of 5.006 rounds to 5.01 and is over.
        return AppUtils.roundDecimal(enteredQuantity, AppStartup.getDecimalPlaces())
                > AppUtils.roundDecimal(maxQuantity, AppStartup.getDecimalPlaces());
    }

    public static int auto_auth;
    public Button  copyButton;
    /**
     * Cleared by handleDone when it collapses the search view.
     */
    public String searchText = "";

}
