/*
 * Shows a read-only summary of the order being taken and gates the step that completes it. The
 * order lines come from the shared OrderTaking.orderLines list. onCreate inflates one of two
 * header layouts based on the license note, binds views in initializeViews, and then calls
 * loadViewInThread. That runs four loaders on a background thread; each one posts its work to the
 * UI thread, filling header totals, norm headers, the delivery date and the item list. Moving
 * forward passes through a chain of dialogs (PO reference, sales mode, minimum quantity and value,
 * volume capacity, confirmation, scratch card) before processDoneClick finishes with RESULT_OK.
 * Going back cancels the previous promotion and finishes with RESULT_CANCELED. Results 2 and 3
 * carry a normID extra back to the caller.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerQuery;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.core.model.OrderLines;
import app.core.model.ReportData;
import app.adapter.DebouncedDialogClickListener;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.PoReferenceDialog;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.scratchcard.ScratchCardGame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class OrderSummary extends XnappBaseActivity {
    /**
     * Balance due as formatted by loadHeaderData, using one of three styles chosen by Flag523.
     * isMinQuantityAndValueSatisfied parses this text back with Double.valueOf. If the text cannot
     * be parsed, that check throws, the exception is logged, and the method returns false without
     * showing a dialog.
     */
    public String orderValueText;

    public TextView balanceView;
    public TextView customerCodeView;
    public TextView taxTitleView;
    public TextView netAmountView;
    /**
     * Bound only when the header layout from the other license branch is inflated, together with
     * netAmountView. For the licenses listed in onCreate these stay null, so the code that uses
     * them runs only in the matching else branch of loadHeaderData.
     */
    public TextView schemeValueView;
    public TextView volumeDiscountView;
    /**
     * secondDateField is bound only in the license branch of initializeViews.
     * loadTransactionDetails touches it only under the same license list, so the two lists must
     * stay in step or the field will be null when used.
     */
    public EditText deliveryDateField, secondDateField;
    public TextView totalValueView, lineCountView, totalQtyView;
    public ListView orderListView;

    /**
     * Set by the SummaryAdapter constructor. getCount and getView read this outer field rather
     * than a copy held by the adapter, so every adapter instance reads whichever list was passed
     * to the newest one.
     */
    public ArrayList<SummaryLine> adapterItems;
    /**
     * One list instance reused for the whole screen: loadOrderSummaryData clears it and refills it
     * on every load, then hands the same object to a new adapter.
     */
    public ArrayList<SummaryLine> summaryItems = new ArrayList();
    /**
     * allItems is the same list object as OrderTaking.orderLines, not a copy, so edits made
     * elsewhere show up here. displayedItems is rebuilt by loadHeaderData from the lines whose
     * quantity is above zero, and it feeds the list and the search filter.
     */
    public ArrayList<OrderLines.OrderLine> allItems, displayedItems;

    /**
     * Current search query. An empty value means the list shows all of displayedItems. Otherwise
     * the query is split on single spaces, and every part must match the line.
     */
    public CharSequence searchText = "";

    /**
     * Sum of line net amounts, rounded up when RoundCash is above zero. processDoneClick compares
     * it with the customer's available credit.
     */
    public double orderNetValue = 0;
    /**
     * Sum of unit tax times quantity over the rows that reach the list; merged free rows are not
     * counted. When it is zero, the tax column is hidden both in the list header and in each row.
     */
    public double orderGrossValue = 0;
    /**
     * Added up from each displayed line's scratch card amount in loadHeaderData. When it is
     * positive, startScratchCard launches the game before the order can finish.
     */
    public double scratchCardAmount = 0;

    //1 : Started, 2 : Returned from the game
    public int scratchCardState = 0;

    /**
     * The application object, cast from getApplicationContext. It supplies currentScreen,
     * appVersion, mode, selectedRow and the header amounts shown in one header variant.
     */
    public XnappPreSalesMain presalesApp;
    public NormRepository normHelper;
    /**
     * Zero-based index into the High, Medium and Low choices. The order stores index plus one, so
     * High is 1, Medium 2 and Low 3.
     */
    public int priorityIndex = 0;
    /**
     * Created when the activity object is constructed on the main thread, so it posts to the main
     * looper. It is used to dismiss the loading dialog from the background loader thread.
     */
    public Handler uiHandler = new Handler();
    /**
     * Holds only the perfect-store reminder dialog, so that onPause can dismiss it and it does not
     * outlive the window.
     */
    public AlertDialog activeDialog;
    public ProgressDialog loadingDialog;
    /**
     * lineValueSum, totalQuantity, lineCount, salesTaxTotal and netValueTotal are all reset at the
     * start of loadHeaderData and then summed over allItems.
     */
    public double lineValueSum = 0;
    public double totalQuantity = 0;
    public int lineCount = 0;
    public double salesTaxTotal = 0;
    public double netValueTotal = 0;
    /**
     * Count of order lines that meet the first compliance norm list. Reset on each
     * loadHighlightedHeaderData pass, then shown as count(depth).
     */
    public int selectedItemCount = 0;
    /**
     * Same as selectedItemCount, but for the second compliance norm list.
     */
    public int selectedTargetCount = 0;
    /**
     * Norm lists for the first two compliance records. They start empty, so if fewer than two
     * records exist the counting loops find nothing.
     */
    public ArrayList<OrderLines.OrderLine> primaryItems = new ArrayList();
    public ArrayList<OrderLines.OrderLine> secondaryItems = new ArrayList();
    /**
     * Read from the PrevTransactionKey intent extra, with -1 when absent. Passed to
     * TransactionBase.updateAchievements when the order finishes.
     */
    public int prevTransactionKey = -1;
    /**
     * Sum of line amounts with VAT. When PrinterLines is 1, it is replaced by subtotal plus
     * subtotal times TaxCalculator.taxRate over 100.
     */
    public double amountWithVat = 0.0;
    /**
     * Sum of unit volume times quantity over every summarised line, including free lines that were
     * merged, when CashFlag is 1. checkVolumeCapacity subtracts it from the allowed amount.
     */
    public double adjustedVolume = 0;
    /**
     * Dialog id passed to showDialog. Android caches a managed dialog per id, so onCreateDialog
     * runs only once for each id. Adding one after a rejected past date makes the next tap build a
     * new picker.
     */
    public int datePickerId = 1;
    /**
     * Target and achieved norm totals. loadViewInThread resets them to zero and fillNormCell adds
     * to them. The reminder in loadHighlightedHeaderData uses the gap between them.
     */
    public double targetValueSum = 0;
    public int achievedValueSum = 0;
    /**
     * Set to false before opening PromotionSummary or PremiumOrder. A reload after returning then
     * skips the "items left" reminder. It is set back to true when the user accepts that reminder.
     */
    public boolean shouldReloadHeader = true;
    /**
     * Set in prepareSubMenu to the PO number or PO reference label. It is reused as the menu
     * title, as the dialog label, and in the mandatory-prefix alert.
     */
    public String poReferenceLabel = "";
    /**
     * Index into salesModeOptions: 0 means cash, 1 means credit, and -1 means nothing chosen yet.
     * processDoneClick falls back to the customer's own sales mode when it is -1.
     */
    public int selectedSalesMode = -1;
    /**
     * Display list for the sales mode popup. The credit entry is removed for cash customers, so
     * index 0 means cash in both cases.
     */
    public ArrayList<String> salesModeOptions;
    /**
     * An int, but it is increased by double quantities. The compound += casts the sum back to int,
     * so adding 2.5 then 1.5 gives 2 and then 3. Compared with the minimum order quantity.
     */
    public int totalQuantityCount = 0;
    /**
     * Handles the picked delivery date. Both dates are built as zero-padded yyyy-MM-dd strings so
     * one SimpleDateFormat can parse and compare them. A date before today is replaced by today.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            try {
                String monthTxt, dayTxt, tDay, tMonth;
                String selectedDate, deliveryDate, todayDate;
                SimpleDateFormat df;
                // DatePicker months are zero-based, so values below 9 become single-digit months
                // that need a leading zero: 8 becomes "09" and 9 becomes "10".
                if (month < 9) {
                    monthTxt = "0" + (month + 1);
                } else {
                    monthTxt = String.valueOf(month + 1);
                }
                if (day <= 9) {
                    dayTxt = "0" + day;
                } else {
                    dayTxt = String.valueOf(day);
                }
                //today's date
                Calendar calendar = Calendar.getInstance();
                int tYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is also zero-based, so one is added before padding to match the
                // picker's text.
                int todayMonth = calendar.get(Calendar.MONTH) + 1;
                int todayDay = calendar.get(Calendar.DATE);

                if (todayMonth < 10) {
                    tMonth = "0" + todayMonth;
                } else {
                    tMonth = String.valueOf(todayMonth);
                }
                if (todayDay < 10) {
                    tDay = "0" + todayDay;
                } else {
                    tDay = String.valueOf(todayDay);
                }

                // Both strings use the same pattern so the parsed dates compare by calendar day,
                // with no time of day involved.
                selectedDate = year + "-" + monthTxt + "-" + dayTxt;
                todayDate = tYear + "-" + tMonth + "-" + tDay;
                df = new SimpleDateFormat("yyyy-MM-dd");
                deliveryDate = todayDate;
                // A positive compare result means today is after the selected date. The choice is
                // refused: the price tier text and the field are reset to today, and an alert is
                // shown.
                if (df.parse(deliveryDate).compareTo(df.parse(selectedDate)) > 0) {
                    OrderTransaction.setPriceTierText(todayDate);
                    SimpleDateFormat dateFormatter = AppStartup.getDateFormat();
                    // Formats the yyyy-MM-dd text with the app's configured date format for
                    // display; the false argument is passed through to the formatter.
                    String todayDateTxt = AppUtils.formatDateWithYearFlag(todayDate, dateFormatter, false);

                    deliveryDateField.setText(todayDateTxt);
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(OrderSummary.this);
                    alertbox.setMessage(R.string.Msg_Past_Date_Not_Allowed);
                    alertbox.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    // Moves to a fresh dialog id so the next tap does not reopen the cached picker
                    // that still holds the refused date.
                    datePickerId += 1;
                } else {
                    // Today or a later date is accepted: it is stored in OrderTransaction and
                    // shown in the field in display format.
                    OrderTransaction.setPriceTierText(selectedDate);
                    SimpleDateFormat dateFormatter = AppStartup.getDateFormat();
                    String todayDateTxt = AppUtils.formatDateWithYearFlag(selectedDate, dateFormatter, false);
                    deliveryDateField.setText(todayDateTxt);
                }
            } catch (Exception e) {
                // A parse failure lands here. It is logged and the field keeps its previous text.
                FileLogger.logException("mDateSetListener", e, getClass().getSimpleName());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already recorded as loaded, this instance closes at once and returns
        // before any layout is set.
        if (AppUtils.checkActivityLoaded(OrderSummary.this)) {
            finish();
            return;
        }
        try {
            shouldReloadHeader = true;
            FileLogger.writeTaggedLog("onCreate", getClass().getSimpleName(), 4, "NAV");
            setContentView(R.layout.order_summary);
            setupToolbars(true, true, true, true, true, new int[]{R.id.item_next, 103}, new int[]{102}, getString(R.string.TitleText_OrderSummary));
            ViewStub stub = findViewById(R.id.headerStub);
            // Picks one of two header layouts based on the license note. initializeViews and
            // loadHeaderData branch on the same list, so the views they look up exist in whichever
            // header is inflated.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2) ||
                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                stub.setLayoutResource(R.layout.order_summary_header_vn);
            } else {
                stub.setLayoutResource(R.layout.order_summary_header_th);
            }
            // Must run before initializeViews, because the totals, dates and balance views live
            // inside the inflated header.
            stub.inflate();

            // Sets a default result so that leaving by any path without an explicit result reports
            // cancellation to the caller.
            setResult(RESULT_CANCELED, new Intent());
            presalesApp = (XnappPreSalesMain) getApplicationContext();
            initializeViews();
            // checkPromotionValue returns true when it has already shown the blocking
            // negative-value dialog. The minimum-SKU and quota alerts are shown only when that
            // dialog is not showing.
            if (!checkPromotionValue()) {
                if (!presalesApp.currentScreen.isEmpty()) {
                    AppUtils.showAlertDialog(OrderSummary.this, getString(R.string.LblText_MinSKU), presalesApp.currentScreen);
                }
                if (!presalesApp.appVersion.isEmpty() || !presalesApp.mode.isEmpty()) {
                    AppUtils.showQuotaAlert(OrderSummary.this, presalesApp.appVersion, presalesApp.mode);
                }
            }

            //set controls data in threads so we can handle the UI
            loadViewInThread();
            FileLogger.writeTaggedLog("OnCreate:End", getClass().getSimpleName(), 4, "NAV");
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, OrderSummary.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reapplies the app language on each resume so text set afterwards uses the chosen
            // locale.
            AppUtils.setLanguage(OrderSummary.this);
        } catch (Exception e) {
            FileLogger.logException("onResume", e, OrderSummary.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            FileLogger.writeTaggedLog("OnActivityResult req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV");
            // Request 1 comes from startScratchCard. The state becomes 2 whatever the result, so
            // the game is not launched again and going back stays blocked.
            if (requestCode == 1) {
                scratchCardState = 2;
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(OrderSummary.this, "Scratch card not found", Toast.LENGTH_LONG).show();
                } else if (resultCode == RESULT_OK) {
                    // Only card type 5 shows its value in the header, by revealing the scratch
                    // card rows and setting the bold value text.
                    if (ScratchCardGame.selectedCard.getCardType() == 5) {
                        findViewById(R.id.linRow8).setVisibility(View.VISIBLE);
                        findViewById(R.id.tableRow8).setVisibility(View.VISIBLE);
                        TextView txtScratchCardValue = findViewById(R.id.txtScratchCardValue);
                        txtScratchCardValue.setText(Html.fromHtml(getString(R.string.LblText_ScratchCardValue) + "<b>" + ScratchCardGame.selectedCard.getCardValue() + "</b>"));
                    }
                    // Reloads everything so the totals reflect the applied card.
                    loadViewInThread();
                    Toast.makeText(OrderSummary.this, "Scratch Card updated successfully", Toast.LENGTH_LONG).show();
                }
            } else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
                loadViewInThread();
            }
        } catch (Exception e) {
            FileLogger.logException("onActivityResult", e, OrderSummary.class.getSimpleName());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id) {
        String dateString;
        int yr;
        int mth;
        int dys;

        try {
            // The transaction date is formatted as dd/MM/yyyy, then split by position. Characters
            // 0-1 are the day, 3-4 the month (minus one, because DatePickerDialog counts months
            // from zero), and 6 onward the year.
            String getDate = OrderTransaction.getTransactionDateText();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
            dateString = AppUtils.formatDateWithYearFlag(getDate, dateFormat, true);
            yr = Integer.valueOf(dateString.substring(6));
            mth = Integer.valueOf(dateString.substring(3, 5)) - 1;
            dys = Integer.valueOf(dateString.substring(0, 2));
            return new DatePickerDialog(this, dateSetListener, yr, mth, dys);
        } catch (Exception e) {
            FileLogger.logException("onCreateDialog", e, OrderSummary.class.getSimpleName());
            // Returning null leaves showDialog with no dialog, so a bad transaction date means the
            // picker does not open.
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the app's record of this activity before the framework teardown runs.
        AppUtils.clearDestroyedActivity(OrderSummary.this, "OrderSummary - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press of Back; repeats from a held key fall through and return
        // false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // While the search view is expanded, Back collapses it and clears the stored query
            // instead of asking to leave.
            if (headerToolbar.hasExpandedActionView()) {
                headerToolbar.collapseActionView();
                searchText = "";
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                        FileLogger.writeTaggedLog("OrderSummary Go Back - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        setBackView();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        FileLogger.writeTaggedLog("OrderSummary Go Back - No clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }

            // The back press is consumed here, so the default finish does not happen; leaving goes
            // through setBackView.
            return true;
        }
        return false;
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            // When the app version code is 2, a PO prefix must be set before continuing; a null or
            // empty prefix shows a prompt and stops.
            if (LocationConfig.getAppVersionCode() == 2 && (OrderTransaction.getPresoldOrderPrefix() == null || OrderTransaction.getPresoldOrderPrefix().isEmpty())) {
                FileLogger.writeTaggedLog("Alert:POReference Mandatory", OrderSummary.class.getSimpleName(), 3, "NAV");
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(poReferenceLabel + " " + getString(R.string.Msg_PoPrompt));
                builder.setCancelable(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            } else {
                // Starts the forward chain: sales mode, minimum checks, capacity, confirmation,
                // then the scratch card and finish.
                showContinueConfirmOrProceed();
            }
            return true;
        }

        // The ids match those added in prepareSubMenu: 1 note, 2 priority, 3 promotion summary, 4
        // other items, 5 sales mode, 6 PO reference.
        switch (item.getItemId()) {
            case 1:
                FileLogger.writeTaggedLog("Order Comments", OrderSummary.class.getSimpleName(), 4, "NAV");
                OrderNoteDialog dialog = new OrderNoteDialog(OrderSummary.this, "OrderComments");
                dialog.show();
                break;
            case 2:
                showPriorityDialog();
                break;
            case 3:
                // Skips the perfect-store reminder on a later reload; PromotionSummary is started
                // without asking for a result.
                shouldReloadHeader = false;
                Intent i = new Intent(OrderSummary.this, PromotionSummary.class);
                startActivity(i);
                break;
            case 6:
                FileLogger.writeTaggedLog("POReference", OrderSummary.class.getSimpleName(), 4, "NAV");
                PoReferenceDialog poreferenceDialog = new PoReferenceDialog(OrderSummary.this, FlagHolder.defaultMode, poReferenceLabel);
                poreferenceDialog.show();
                break;
            case 4:
                try {
                    shouldReloadHeader = false;
                    Intent it = new Intent(OrderSummary.this, PremiumOrder.class);
                    // Passes the current displayed list to PremiumOrder through a static field. It
                    // is the same object, so changes made there are visible here.
                    PremiumOrder.existingDetails = displayedItems;
                    it.putExtra("TransactionType", FlagHolder.defaultMode);
                    // Request code 2 makes onActivityResult reload the screen on RESULT_OK.
                    startActivityForResult(it, 2);
                } catch (Exception ex) {
                    FileLogger.logException("Other Item Click : ", ex, OrderSummary.class.getSimpleName());
                }
                break;
            case 5:
                showSalesModePopup(false);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            // The menu is rebuilt from scratch each time, so the removals below apply afresh on
            // each preparation.
            menu.clear();
            // The note item's title is Order Note for the ORDER_NOTE licenses and Comment for all
            // others; both open the same OrderNoteDialog.
            menu.add(1, 1, 0, (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6)) ? getString(R.string.TitleText_Order_Note) : getString(R.string.TitleText_Comment));
            menu.findItem(1).setIcon(R.drawable.action_message);

            menu.add(2, 2, 1, R.string.TitleText_OdrPriority);
            menu.findItem(2).setIcon(R.drawable.action_delivery_priority);

            menu.add(3, 3, 2, R.string.TitleText_OdrPromoSummary);
            menu.findItem(3).setIcon(R.drawable.action_promotion_summary);

            menu.add(4, 4, 3, R.string.MenuText_Other);
            menu.findItem(4).setIcon(R.drawable.action_other_items);

            menu.add(5, 5, 4, R.string.TitleText_SalesMode);
            menu.findItem(5).setIcon(R.drawable.action_trans_type);

            poReferenceLabel = (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_PO_NUMBER_1) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_PO_NUMBER_2)) ? getString(R.string.TitleText_PO_Number) : getString(R.string.TitleText_PO_Reference);
            menu.add(6, 6, 5, poReferenceLabel);
            menu.findItem(6).setIcon(R.drawable.action_po_reference);

            // The other items entry is removed when the refund flag is 0.
            if (LocationConfig.getRefundFlag() == 0) {
                menu.removeItem(4);
            }
            // The sales mode entry is removed when bank credit is disabled, when Flag527 is 0, or
            // when the license condition in the first part holds.
            if ((!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) || !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2)) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_INCLUSIVE_TAX)
                || CustomerSalesInfo.getBankCreditEnabled() == 0 || LocationConfig.getFlag527() == 0) {
                menu.removeItem(5);
            }
            // The PO reference entry is removed when the app version code is 0.
            if (LocationConfig.getAppVersionCode() == 0) {
                menu.removeItem(6);
            }
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, OrderSummary.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeLeft() {
        // A left swipe goes straight to the scratch card check and processDoneClick. It skips the
        // PO, sales mode, minimum and capacity steps that the next menu item runs.
        if (startScratchCard()) {
            processDoneClick();
        }
    }

    @Override
    public void onSwipeRight() {
        setBackView();
    }

    @SuppressLint("InflateParams")
    @Override
    public void toggleStatusBar() {
        try {
            LinearLayout headerLayout = findViewById(R.id.linOrderHeader);
            // Toggles the order header between shown and gone.
            if (headerLayout.isShown()) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FileLogger.logException("onToggleStatusbar", e, OrderSummary.class.getSimpleName());
        }
    }

    public final void showPriorityDialog() {
        FileLogger.writeTaggedLog("Order Priority", OrderSummary.class.getSimpleName(), 4, "NAV");
        // Three fixed choices. priorityIndex preselects one of them, and the stored order priority
        // is the chosen index plus one.
        CharSequence[] items = new CharSequence[3];
        items[0] = getString(R.string.LblText_High);
        items[1] = getString(R.string.LblText_Medium);
        items[2] = getString(R.string.LblText_Low);
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
        builder.setTitle(getResources().getString(R.string.TitleText_OdrPriority));
        builder.setSingleChoiceItems(items, priorityIndex, new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int item) {
                FileLogger.writeTaggedLog(" Order Priority list - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                priorityIndex = item;
                OrderTransaction.setOrderPriority(item + 1);
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void processDoneClick() {

        try {
            FileLogger.writeTaggedLog("btnDone", getClass().getSimpleName(), 4, "NAV");
            // Uses the sales mode picked in the popup, or the customer's own mode when none was
            // picked.
            OrderTransaction.setOrderTypeFlagValue(selectedSalesMode == -1 ? CustomerData.getSalesMode() : (byte) selectedSalesMode);

            // Credit still available: limit minus balance due plus this order's amount. For
            // example, a limit of 1000, balance 700 and order amount 200 leave 500, so a net value
            // of 600 exceeds it.
            double availableAmt = CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue() + CreditControl.getOrderAmount();
            // The credit check applies only to customers whose sales mode is 1; all others finish
            // directly.
            if (orderNetValue > availableAmt && CustomerData.getSalesMode() == 1) {
                // Without bank credit, the order type flag is forced to 1 and the screen finishes
                // only after the credit-limit alert is acknowledged.
                if (CustomerSalesInfo.getBankCreditEnabled() == 0) {
                    OrderTransaction.setOrderTypeFlag((byte) 1);
                    new AlertDialog.Builder(OrderSummary.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order)).setMessage(
                        getString(R.string.Msg_CreditLimit_Exceeded)).setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog(" Credit limit exceeded - Ok clicked Finish OK", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            TransactionBase.updateAchievements(OrderSummary.this, allItems, prevTransactionKey);
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).show();
                } else {
                    FileLogger.writeTaggedLog(" Order Summary - Finish OK", getClass().getSimpleName(), 3, "NAV");
                    TransactionBase.updateAchievements(OrderSummary.this, allItems, prevTransactionKey);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                FileLogger.writeTaggedLog(" Order Summary - Finish OK", getClass().getSimpleName(), 3, "NAV");
                TransactionBase.updateAchievements(OrderSummary.this, allItems, prevTransactionKey);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
            // finish() only requests closing, so execution continues and history is saved here. In
            // the alert case this happens before the user presses OK.
            AppUtils.saveHistoryToFile(OrderSummary.this);
        } catch (Exception e) {
            FileLogger.logException("ProcessDoneClick", e, OrderSummary.class.getSimpleName());
        }
    }

    /**
     * Returns false when it launches the scratch card game, so callers must not finish yet;
     * onActivityResult handles the return. Returns true when there is no amount, when the game was
     * already played, or when an exception occurs.
     */
    public final boolean startScratchCard() {
        try {
            if (scratchCardAmount > 0 && scratchCardState != 2) {
                scratchCardState = 1;
                Intent sintent = new Intent(OrderSummary.this, ScratchCardGame.class);
                sintent.putExtra("Intent_TransactionType", FlagHolder.defaultMode);
                startActivityForResult(sintent, 1);
                return false;
            }
        } catch (Exception e) {
            FileLogger.logException("startScratchCard", e, OrderSummary.class.getSimpleName());
        }

        return true;
    }

    /**
     * Looks for any shared order line with a negative net amount, or a negative balance due.
     * Either one means promotions exceed the order value.
     */
    public final boolean checkPromotionValue() {
        boolean isAvailable = false;
        try {
            for (OrderLines.OrderLine ol : OrderTaking.orderLines) {
                if (ol.getNetAmount() < 0) {
                    isAvailable = true;
                    break;
                }
            }
            if (isAvailable || (OrderTransaction.getBalanceDue() < 0)) {
                String msg = getString(R.string.Msg_OrderValueLessPromotion) + "\n";

                // Builds the message from OrderTransaction.orderLines, leaving out kinds 4 and 7.
                // Kinds 1 to 3 show value times quantity, so value 1.5 with quantity 4 shows 6.
                // Other kinds show the value alone.
                for (OrderTransaction.OrderLine pl : OrderTransaction.orderLines) {
                    String amount = "";
                    if (pl.getLineKind() != 4 && pl.getLineKind() != 7) {
                        if (pl.getLineKind() == 1 || pl.getLineKind() == 2 || pl.getLineKind() == 3) {
                            amount = AppUtils.formatDoubleLocalized(pl.getLineValue() * pl.getLineQuantity(), AppStartup.getDecimalPlaces());
                        } else {
                            amount = AppUtils.formatDoubleLocalized(pl.getLineValue(), AppStartup.getDecimalPlaces());
                        }
                        msg += (pl.getLineLabel() + " : " + pl.getLineDetail() + " : " + amount + ".\n");
                    }
                }

                msg += getString(R.string.Msg2_OrderValueLessPromotionOrder);

                // Returns true while the dialog is open. Its only button cancels the previous
                // promotion and finishes with RESULT_CANCELED, so the order cannot go on from
                // here.
                isAvailable = true;
                new AlertDialog.Builder(OrderSummary.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order)).setMessage(msg).setCancelable(false)
                    .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Order value lesser than Promotion Amount - Ok clicked Finish-Cancelled", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            new PromotionCalculator(OrderSummary.this).cancelPreviousPromotion();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).show();
                return true;
            }
        } catch (Exception e) {
            FileLogger.logException("checkOrderValueLessPromotion", e, OrderSummary.class.getSimpleName());
        }

        // False when nothing is negative, or when an exception is thrown before the dialog is
        // built.
        return isAvailable;
    }

    public final boolean matchesSearchFilter(OrderLines.OrderLine orderLine) {
        boolean isWildCard = false;

        try {
            String[] wildCardArray;
            // Splits the query on single spaces. Two spaces in a row produce an empty part, which
            // contains() matches on any line.
            if (String.valueOf(searchText).contains(" ")) {
                wildCardArray = String.valueOf(searchText).split(" ");
            } else {
                wildCardArray = new String[1];
                wildCardArray[0] = String.valueOf(searchText);
            }

            // Every part must match: the loop stops at the first part that matches none of the
            // fields. "cola 12" keeps only lines where both "cola" and "12" appear somewhere,
            // ignoring case.
            for (String searchTxt : wildCardArray) {
                boolean isItemName = false;

                // The third field searched is the item description when GrossMode is 1, otherwise
                // the item code, matching what the list's first column shows.
                if (LocationConfig.getGrossMode() == 1) {
                    isItemName = orderLine.getItemDescription().toUpperCase().contains(searchTxt.toUpperCase());
                } else {
                    isItemName = orderLine.getItemCode().toUpperCase().contains(searchTxt.toUpperCase());
                }

                isWildCard = (orderLine.getItemName().toUpperCase().contains(searchTxt.toUpperCase()) || orderLine.getAlternateName().toUpperCase().contains(searchTxt.toUpperCase()) || isItemName);

                if (!isWildCard)
                    break;
            }
        } catch (Exception e) {
            FileLogger.logException("wildCardFilter", e, OrderSummary.class.getSimpleName());
        }
        // False when any part fails to match, or when an exception is thrown, for example from a
        // null name.
        return isWildCard;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        FileLogger.writeTaggedLog("OnSearch:" + query, OrderSummary.class.getSimpleName(), 4, "NAV");
        // Stores the query, refilters the list at once, and saves the query to search history.
        searchText = query;
        applySearchFilter();
        AppUtils.saveHistory(OrderSummary.this, query);
    }

    public final void initializeViews() {
        try {
            normHelper = new NormRepository(this);
            // Same list object as OrderTaking.orderLines, not a copy; the header totals and norm
            // counts read the live order lines.
            allItems = OrderTaking.orderLines;
            displayedItems = new ArrayList<>();

            orderListView = findViewById(R.id.listView_OrderSummary);

            totalValueView = findViewById(R.id.txtTotalVal);
            TextView totalValueLabel = findViewById(R.id.txtTotalValTitle);
            lineCountView = findViewById(R.id.txtNoOfLines);
            totalQtyView = findViewById(R.id.txtTotalQty);
            // Flag519 switches the total label from total value to net invoice amount.
            totalValueLabel.setText(LocationConfig.getFlag519() == 1 ? getString(R.string.LblText_Net_invoice_Amt) : getString(R.string.LblText_Total_Val_Title));

            // Must match the license list used in onCreate to pick the header layout; otherwise
            // findViewById returns null for views that are not in the inflated header.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2) ||
                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {

                balanceView = findViewById(R.id.txtCustBal);
                customerCodeView = findViewById(R.id.txtCustCode);
                taxTitleView = findViewById(R.id.txtTaxTitle);
                volumeDiscountView = findViewById(R.id.txtVolDiscount);

                deliveryDateField = findViewById(R.id.editTextDeliveryDate);
                secondDateField = findViewById(R.id.EditText02);
                // When PrinterLines is 0, the tax title is hidden for this smaller set of
                // licenses, which leaves out the two GROSS_PRICE licenses.
                if (LocationConfig.getPrinterLines() == 0 && (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2))) {
                    taxTitleView.setVisibility(View.INVISIBLE);
                }
            } else {
                balanceView = findViewById(R.id.txtCustBal);

                schemeValueView = findViewById(R.id.txtSchVal);
                taxTitleView = findViewById(R.id.txtTaxTitle);
                customerCodeView = findViewById(R.id.txtCustCode);

                volumeDiscountView = findViewById(R.id.txtVolDiscount);
                netAmountView = findViewById(R.id.txtNetAmt);

                deliveryDateField = findViewById(R.id.editTextDeliveryDate);
                // The payment type row is shown only when Flag527 is 1. It shows Cash for sales
                // mode 0 and Credit for sales mode 1.
                if (LocationConfig.getFlag527() == 1) {
                    findViewById(R.id.linPaymentType).setVisibility(View.VISIBLE);
                    TextView txtPaymentType = findViewById(R.id.txtPaymentType);
                    if (CustomerData.getSalesMode() == 0) {
                        Spanned productHTML = Html.fromHtml(" : <b>" + getString(R.string.LblText_Cash) + "</b>");
                        txtPaymentType.setText(productHTML);
                    } else if (CustomerData.getSalesMode() == 1) {
                        Spanned productHTML = Html.fromHtml(" : <b>" + getString(R.string.LblText_Credit) + "</b>");
                        txtPaymentType.setText(productHTML);
                    }
                } else {
                    findViewById(R.id.linPaymentType).setVisibility(View.INVISIBLE);
                }
            }

            salesModeOptions = new ArrayList<String>();
            salesModeOptions.add(getString(R.string.LblText_Cash));
            salesModeOptions.add(getString(R.string.LblText_Credit));

            // A cash customer loses the Credit option. The sales mode is preselected from the
            // customer unless both bank credit and Flag527 are on; in that case it stays -1 and
            // the popup asks for it.
            if (CustomerData.getSalesMode() == 0) {
                if (CustomerSalesInfo.getBankCreditEnabled() != 1 || LocationConfig.getFlag527() != 1)
                    selectedSalesMode = 0;
                salesModeOptions.remove(1);
            } else {
                if (CustomerSalesInfo.getBankCreditEnabled() != 1 || LocationConfig.getFlag527() != 1)
                    selectedSalesMode = 1;
            }

            headerToolbar.setTitle(getString(R.string.TitleText_OrderSummary) + "-" + CustomerData.getCustomerName());

            CustomerQuery customerQuery = new CustomerQuery(this);
            int prevTransHeader = customerQuery.getPreviousTrnHeader();
            // When an existing row is being edited and a previous header exists, its value is
            // reused. Otherwise the customer's order priority is used. Both are stored one-based,
            // hence minus one.
            if (presalesApp.selectedRow != -1 && prevTransHeader != -1) {
                priorityIndex = prevTransHeader - 1;
            } else {
                priorityIndex = customerQuery.getOrderPriority() - 1;
            }


            // Stores the priority right away, so the order has one even if the priority dialog is
            // never opened.
            OrderTransaction.setOrderPriority(priorityIndex + 1);

            prevTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, OrderSummary.class.getSimpleName());
        }
    }

    public final void applySearchFilter() {
        // An empty query reloads the full displayed list. A non-empty query with a null list does
        // nothing.
        if (searchText.equals("")) {
            loadOrderSummaryData(displayedItems);
        } else if (displayedItems != null) {
            // Builds a new filtered list each time, so displayedItems itself is never narrowed and
            // clearing the query restores every row.
            ArrayList<OrderLines.OrderLine> filterdData = new ArrayList<>();
            try {
                for (int i = 0; i < displayedItems.size(); ++i) {
                    OrderLines.OrderLine orderLine = displayedItems.get(i);
                    if (matchesSearchFilter(orderLine)) {
                        filterdData.add(orderLine);
                    }
                }
                loadOrderSummaryData(filterdData);
            } catch (Exception ex) {
                FileLogger.logException("filterdData", ex, OrderSummary.class.getSimpleName());
            }
        }
    }

    public void showContinueConfirmOrProceed() {
        // With bank credit and Flag527 both on, the sales mode popup comes first and runs the
        // minimum checks itself after OK.
        if (CustomerSalesInfo.getBankCreditEnabled() == 1 && LocationConfig.getFlag527() == 1)
            showSalesModePopup(true);
        else if (isMinQuantityAndValueSatisfied()) {
            // CashFlag 1 adds the volume capacity check before the final confirmation.
            if (LocationConfig.getCashFlag() == 1) {
                checkVolumeCapacity(CustomerData.getCustomerId());
            } else {
                showContinueConfirm();
            }
        }
    }

    public final void showContinueConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int id) {
                // Yes either starts the scratch card game, in which case finishing waits for its
                // result, or finishes at once through processDoneClick.
                if (startScratchCard()) {
                    processDoneClick();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Text entry dialog with two modes. "OrderComments" edits the order note, which is saved on
     * each keystroke, and has no Done button. Any other mode collects variance remarks; its Done
     * button requires text and then continues to the confirmation.
     */
    public class OrderNoteDialog extends Dialog {
        public String dialogMode = "";

        public OrderNoteDialog(Context context, String dialogMode) {
            super(context);
            this.dialogMode = dialogMode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(dialogMode.equalsIgnoreCase("OrderComments") ? getResources().getString(R.string.TitleText_Order_Note) : getResources().getString(R.string.Msg_Title_VarianceRemarks));
            setContentView(R.layout.order_comment_popup);
            try {
                final EditTextBackEvent etCommentText = findViewById(R.id.etCommentText);
                etCommentText.requestFocus();
                // After 500 ms, a touch down and up is sent at the field's origin so the field
                // behaves as if tapped once the dialog is laid out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etCommentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                        etCommentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 500);

                // The IME back key hides the keyboard and closes the dialog, but only while the
                // input method is accepting text.
                etCommentText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
                    @Override
                    public void onKeyBack(EditTextBackEvent editTextBackEvent, String text) {
                        //This is handled inside dialog hence need to hide the keyboard and dismiss the dialog
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(etCommentText.getWindowToken(), 0);
                            OrderNoteDialog.this.dismiss();
                        }
                    }
                });

                // Note mode preloads the stored note and shows the remaining characters out of
                // 100. A 30-character note shows "70/100".
                if (dialogMode.equalsIgnoreCase("OrderComments")) {
                    findViewById(R.id.btnDone).setVisibility(View.GONE);
                    etCommentText.setText(OrderTransaction.getTransactionDateTime());
                    findViewById(R.id.tvRemainChr).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvRemainChr)).setText((100 - OrderTransaction.getTransactionDateTime().length()) + "/100");
                }

                // Each change is written straight to OrderTransaction, so there is no cancel:
                // closing the dialog keeps whatever was typed.
                etCommentText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if (dialogMode.equalsIgnoreCase("OrderComments")) {
                            ((TextView) findViewById(R.id.tvRemainChr)).setText((100 - s.length()) + "/100");
                            OrderTransaction.setTransactionDate(s.toString());
                        } else {
                            OrderTransaction.setTransactionKeyText(s.toString());
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Empty remarks show a toast and keep the dialog open. Any text closes
                            // the dialog and moves to the continue confirmation.
                            if (etCommentText.getText().toString().length() > 0) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(etCommentText.getWindowToken(), 0);
                                OrderNoteDialog.this.dismiss();
                                showContinueConfirm();
                            } else {
                                Toast.makeText(OrderSummary.this.getApplicationContext(), getResources().getString(R.string.Msg_VarianceRemarks_Mandatory), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            FileLogger.logException("onClick Done: ", e, OrderSummary.class.getSimpleName());
                        }
                    }
                });
            } catch (Exception e) {
                FileLogger.logException("Dialog onCreate: ", e, OrderNoteDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    public class LineViewHolder {
        public TextView textOne;
        public TextView textTwo;
        public TextView textThree;
        public TextView textFour;
        public TextView textFive;
        public ImageView iconView;
    }

    /**
     * Read-only list adapter over SummaryLine rows. The constructor writes the list into the outer
     * adapterItems field and ignores the context. getItem returns null and getItemId returns 0.
     */
    public class SummaryAdapter extends BaseAdapter {
        public int layoutId;

        public SummaryAdapter(Context context, int layout, ArrayList<SummaryLine> objects) {
            adapterItems = objects;
            layoutId = layout;
        }

        public int getCount() {
            return adapterItems.size();
        }

        public Object getItem(int item) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                LineViewHolder holder;
                // A new row is inflated only when there is no view to recycle; recycled rows get
                // their holder back from the tag.
                if (convertView == null) {
                    holder = new LineViewHolder();

                    LayoutInflater inflater = (LayoutInflater) OrderSummary.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutId, null);

                    holder.textOne = convertView.findViewById(R.id.tv1);
                    holder.textTwo = convertView.findViewById(R.id.tv2);
                    holder.textThree = convertView.findViewById(R.id.tv3);
                    holder.textFour = convertView.findViewById(R.id.tv4);
                    holder.textFive = convertView.findViewById(R.id.tv5);

                    LinearLayout layout = convertView.findViewById(R.id.linTitle);
                    holder.iconView = convertView.findViewById(R.id.imageView2);
                    convertView.setTag(holder);
                } else {
                    holder = (LineViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    SummaryLine row = adapterItems.get(position);
                    // Shows the description when GrossMode is 1, otherwise the code, matching the
                    // field the search filter checks.
                    if (LocationConfig.getGrossMode() == 1) {
                        holder.textOne.setText(row.getDescription());
                    } else {
                        holder.textOne.setText(row.getCode());
                    }
                    holder.textTwo.setText(row.getName());
                    holder.textThree.setText(row.getCategory());
                    holder.textFour.setText(row.getPriceText());
                    // With no tax total, or the no-tax license, the fifth column and icon are
                    // hidden and the other columns are reweighted 3, 2 and 2, matching the list
                    // header set up in loadOrderSummaryData.
                    if (orderGrossValue == 0 || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN)) {
                        holder.textFive.setVisibility(View.GONE);
                        holder.textOne.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
                        holder.textThree.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                        holder.textFour.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                        holder.iconView.setVisibility(View.GONE);
                    } else {
                        holder.textFive.setText(row.getTotalText());
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, SummaryAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * One display row. The flag holds the free flag as text, and "1" marks free rows that later
     * free lines of the same code merge into. normId drives the optional sort.
     */
    public class SummaryLine {
        public String code;
        public String name;
        public String category, flag;
        public String priceText;
        public String totalText;
        public double quantity;
        public int normId;
        public String description;

        public String getFlag() {
            return flag;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public void setNormId(int normId) {
            this.normId = normId;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPriceText() {
            return priceText;
        }

        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getNormId() {
            return normId;
        }

        public void setTotalText(String totalText) {
            this.totalText = totalText;
        }

        public String getDescription() {
            return description;
        }

        public String getTotalText() {
            return totalText;
        }
    }

    public final void loadOrderSummaryData(final ArrayList<OrderLines.OrderLine> lines) {
        try {

            // The build runs on the UI thread. From the loader thread it is queued after the
            // earlier loaders' work; from a search it runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Resets the tax total and the row list before rebuilding from the given
                        // lines.
                        orderGrossValue = 0D;
                        summaryItems.clear();
                        for (OrderLines.OrderLine ol : lines) {
                            SummaryLine line = new SummaryLine();
                            line.setCode(ol.getItemCode());
                            line.setName(ol.getItemName());
                            line.setCategory(ol.getUomText());
                            line.setDescription(ol.getItemDescription());
                            // A null norm id becomes 0. Non-numeric text makes parseInt throw; the
                            // catch below logs it and leaves the list as it was.
                            if (ol.getNormIdText() != null) {
                                line.setNormId(Integer.parseInt(ol.getNormIdText()));
                            } else {
                                line.setNormId(0);
                            }

                            String priceText;
                            // The price column depends on the license. The GROSS_PRICE licenses
                            // show the rounded gross amount. The note and net licenses use Flag519
                            // rules. All other licenses show the net amount with the line discount
                            // in parentheses when it is positive.
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2)) {
                                priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getGrossAmount(), AppStartup.getDecimalPlaces()));
                                line.setPriceText(priceText);
                            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                                if (LocationConfig.getFlag519() == 1) {
                                    double tax, unitPrice;
                                    // When PrinterLines is 1, the shown unit price adds the header
                                    // tax rate to the net amount, so 100 at 7 percent shows 107.
                                    // Otherwise the net amount is shown and the line's own rate is
                                    // used.
                                    if (LocationConfig.getPrinterLines() == 1) {
                                        tax = TaxCalculator.taxRate;
                                        unitPrice = ol.getNetAmount() + ol.getNetAmount() * tax / 100;
                                    } else {
                                        tax = ol.getTaxRate();
                                        unitPrice = ol.getNetAmount();
                                    }
                                    // Discount total plus its tax goes in parentheses when
                                    // positive. A unit discount of 2 times quantity 5 is 10; at 7
                                    // percent that adds 0.7, giving "107(10.7)" after rounding.
                                    double grossAmount = ol.getUnitDiscount() * ol.getQuantity();
                                    double taxAmount = grossAmount * tax / 100;

                                    priceText = (grossAmount + taxAmount) > 0 ? AppUtils.formatDecimal(AppUtils.roundDecimal(unitPrice, AppStartup.getDecimalPlaces())) + "(" +
                                        AppUtils.formatDecimal(AppUtils.roundDecimal((grossAmount + taxAmount), AppStartup.getDecimalPlaces())) + ")" : AppUtils.formatDecimal(AppUtils.roundDecimal(unitPrice, AppStartup.getDecimalPlaces()));
                                    line.setPriceText(priceText);
                                } else {
                                    double grossAmount = ol.getUnitDiscount() * ol.getQuantity();

                                    priceText = grossAmount > 0 ? AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getNetAmount(), AppStartup.getDecimalPlaces())) + "(" +
                                        AppUtils.formatDecimal(AppUtils.roundDecimal(grossAmount, AppStartup.getDecimalPlaces())) + ")" : AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getNetAmount(), AppStartup.getDecimalPlaces()));
                                    line.setPriceText(priceText);
                                }
                            } else {
                                double grossAmount = ol.getUnitDiscount() * ol.getQuantity();
                                priceText = grossAmount > 0 ? AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getNetAmount(), AppStartup.getDecimalPlaces())) + "(" +
                                    AppUtils.formatDecimal(AppUtils.roundDecimal(grossAmount, AppStartup.getDecimalPlaces())) + ")" : AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getNetAmount(), AppStartup.getDecimalPlaces()));
                                line.setPriceText(priceText);
                            }

                            // The fifth column shows unit tax times quantity. The same value feeds
                            // orderGrossValue.
                            double totalValue = ol.getUnitTax() * ol.getQuantity();
                            line.setTotalText(AppUtils.formatDecimal(AppUtils.roundDecimal(totalValue, AppStartup.getDecimalPlaces())));

                            line.setQuantity(ol.getQuantity());
                            line.setFlag(String.valueOf(ol.getFreeFlag()));
                            boolean isFree = false;
                            // A free line merges into an earlier free row with the same code.
                            // Quantities are added and the unit text is recomputed, so free rows
                            // of 2 and 3 become one row of 5. The merged line is dropped.
                            if (ol.getFreeFlag() == 1) {
                                // merge free quantity into an existing free line of the same item
                                for (int i = 0; i < summaryItems.size(); ++i) {
                                    SummaryLine sl = summaryItems.get(i);
                                    if (sl.getCode().equals(ol.getItemCode()) && sl.getFlag().equals("1")) {
                                        double quantity = sl.getQuantity() + ol.getQuantity();
                                        sl.setQuantity(quantity);
                                        sl.setCategory(UomConverter.getAutoUOMWithFlag(OrderSummary.this, sl.getCode(), ol.getUomCode(), quantity, true));
                                        summaryItems.set(i, sl);
                                        isFree = true;
                                        break;
                                    }
                                }
                                // Free lines show gross for the listed licenses and net otherwise,
                                // followed by the free marker in parentheses.
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                                    line.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getGrossAmount(), AppStartup.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
                                } else {
                                    line.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getNetAmount(), AppStartup.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
                                }
                                line.setCategory(UomConverter.getAutoUOMWithFlag(OrderSummary.this, line.getCode(), ol.getUomCode(), line.getQuantity(), true));

                            }
                            // Promotion items replace the price text with a "(P)" suffix. This
                            // runs after the free handling, so a free promotion line shows "(P)".
                            if (ol.isPromotionItem() == true) {
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2) ||
                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                                    line.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getGrossAmount(), AppStartup.getDecimalPlaces())) + "(P)");
                                } else {
                                    line.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(ol.getNetAmount(), AppStartup.getDecimalPlaces())) + "(P)");
                                }
                            }
                            // Only rows actually added count toward the tax total and the quantity
                            // count, so quantity merged into an earlier free row is not counted
                            // again.
                            if (!isFree) {
                                orderGrossValue += (totalValue);
                                totalQuantityCount += line.getQuantity();
                                summaryItems.add(line);
                            }

                            // Volume is added for every line, merged free lines included, when
                            // CashFlag is 1.
                            if (LocationConfig.getCashFlag() == 1)
                                adjustedVolume += (ol.getUnitVolume() * ol.getQuantity());
                        }

                        // Hides the tax header column under the same condition getView uses for
                        // each row, so the header and rows keep the same columns.
                        if (orderGrossValue == 0 || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN)) {
                            findViewById(R.id.tvTax).setVisibility(View.GONE);
                            findViewById(R.id.tvItemCode).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
                            findViewById(R.id.tvOrder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                            findViewById(R.id.tvValue).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
                            findViewById(R.id.imageView3).setVisibility(View.GONE);
                        }

                        // NormIdComparator puts larger norm ids first; reversing then leaves the
                        // rows ordered from smallest norm id to largest.
                        if (LocationConfig.getDayCloseHour() == 1) {
                            Collections.sort(summaryItems, new NormIdComparator());
                            Collections.reverse(summaryItems);
                        }
                        if (LocationConfig.getOrderSeq() == 1) {
                            TextView tvTax = findViewById(R.id.tvTax);
                            tvTax.setText(getString(R.string.LblText_SalesTax));
                        }
                        // A new adapter is set on each load, which also points adapterItems at
                        // summaryItems.
                        orderListView.setAdapter(new SummaryAdapter(OrderSummary.this, R.layout.ordersummary_listview_readonly, summaryItems));
                    } catch (Exception e) {
                        FileLogger.logException("loadOrderSummaryData->runOnUiThread", e, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadOrderSummaryData", ex, OrderSummary.class.getSimpleName());
        }
    }

    public final void loadHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        lineValueSum = 0D;
                        displayedItems.clear();

                        totalQuantity = 0;
                        lineCount = 0;

                        salesTaxTotal = 0;
                        netValueTotal = 0;
                        amountWithVat = 0;
                        double subTotal = 0;
                        double taxRate = 0;
                        // Only lines with quantity above zero count. Free lines add to total
                        // quantity and to the displayed list, but not to the line count or any
                        // money total.
                        for (OrderLines.OrderLine ol : allItems) {
                            if (ol.getQuantity() > 0) {

                                totalQuantity += ol.getQuantity();

                                if (ol.getFreeFlag() == 0) {
                                    lineCount += 1;
                                    // With round mode 4 and the inclusive tax license, the rate of
                                    // the last taxed line is kept for extracting tax from the
                                    // balance below.
                                    if (LocationConfig.getRoundMode() == 4 && ol.getTaxRate() > 0 && LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_INCLUSIVE_TAX)) {
                                        taxRate = ol.getTaxRate();
                                    }
                                    subTotal = subTotal + ol.getValue();
                                    lineValueSum += ol.getNetAmount();
                                    salesTaxTotal += (ol.getUnitTax() * ol.getQuantity());
                                    netValueTotal += (ol.getUnitDiscount() * ol.getQuantity());
                                    amountWithVat += ol.getAmountWithVat();
                                }
                                displayedItems.add(ol);
                                scratchCardAmount += ol.getScratchCardAmount();    //used for ScratchCardGame

                            }
                        }
                        // When PrinterLines is 1, amount with VAT is recomputed from the subtotal
                        // and the header rate: a subtotal of 200 at 10 percent gives 220.
                        if (LocationConfig.getPrinterLines() == 1)
                            amountWithVat = (subTotal + ((subTotal * TaxCalculator.taxRate) / 100));

                        // Flag523 picks the format of the balance due: 1 rounds down to scale, 2
                        // uses the cents formatter, and any other value rounds to the configured
                        // decimal places.
                        if (LocationConfig.getFlag523() == 1) {
                            orderValueText = AppUtils.roundDownToScale(OrderTransaction.getBalanceDue());
                        } else if (LocationConfig.getFlag523() == 2) {
                            orderValueText = CommonMethodsV2.formatCentsValue(OrderTransaction.getBalanceDue());
                        } else {
                            orderValueText = AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getBalanceDue(), AppStartup.getDecimalPlaces()));
                        }

                        totalValueView.setText(orderValueText);
                        lineCountView.setText(Integer.toString(lineCount));
                        totalQtyView.setText(AppUtils.formatDoubleLocalized(totalQuantity, AppStartup.getDecimalPlaces()));

                        // When RoundCash is above zero, the net value is rounded up;
                        // processDoneClick compares this value with credit.
                        orderNetValue = (LocationConfig.getRoundCash() > 0) ? AppUtils.roundUp(lineValueSum) : lineValueSum;
                        // The promotion discount total is added after the line discounts, so the
                        // discount shown includes both.
                        netValueTotal += OrderTransaction.getPromoDiscountTotal();

                        String lp = AppUtils.formatDecimal(presalesApp.totalAmount);
                        String dt = AppUtils.formatDecimal(presalesApp.taxRate);
                        String oni = AppUtils.formatDecimal(presalesApp.discount);

                        String tax;
                        if (LocationConfig.getFlag519() == 1) {
                            tax = getString(R.string.LblText_VAT_Amt);
                        } else {
                            tax = getString(R.string.LblText_TotalTax);
                            if (LocationConfig.getOrderSeq() == 1) {
                                tax = getString(R.string.LblText_TotalSalesTax);
                            }
                        }

                        String valueTotal;
                        // For inclusive tax in round mode 4, tax is taken out of the rounded
                        // balance: B minus B times 100/(rate+100). A balance of 107 at 7 percent
                        // gives 107 - 100 = 7.
                        if (LocationConfig.getRoundMode() == 4 && LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_INCLUSIVE_TAX)) {
                            salesTaxTotal = (AppUtils.roundDecimal(OrderTransaction.getBalanceDue(), 2)) - (AppUtils.roundDecimal(OrderTransaction.getBalanceDue(), 2) * (100 / (taxRate + 100)));
                            valueTotal = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces()));
                        } else if (LocationConfig.getScaleFactor() > 0) {
                            salesTaxTotal = (AppUtils.roundDecimal((salesTaxTotal - OrderTransaction.getHeaderDiscountTax()), 2));
                            valueTotal = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces()));
                        } else {
                            // Otherwise there are four cases. Line tax 5 and header tax 2 give
                            // "7(2)". Header tax alone shows its value and adds the rate to the
                            // label. Line tax alone gets "(0)". Neither gives "0".
                            if (salesTaxTotal > 0 && OrderTransaction.getTaxTotal() > 0) {
                                salesTaxTotal += OrderTransaction.getTaxTotal();
                                valueTotal = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getTaxTotal(), AppStartup.getDecimalPlaces())) + ")";
                            } else if (OrderTransaction.getTaxTotal() > 0) {
                                valueTotal = AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getTaxTotal(), AppStartup.getDecimalPlaces()));
                                if (LocationConfig.getFlag519() == 1) {
                                    tax = getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.trimTrailingZeros(TaxCalculator.taxRate, 0) + "%)";
                                } else {
                                    tax = getString(R.string.LblText_TotalTax);
                                    if (LocationConfig.getOrderSeq() == 1) {
                                        tax = getString(R.string.LblText_TotalSalesTax);
                                    }
                                    tax += "(" + AppUtils.trimTrailingZeros(TaxCalculator.taxRate, 0) + "%)";
                                }
                            } else if (salesTaxTotal > 0) {
                                valueTotal = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces())) + "(0)";
                            } else {
                                valueTotal = "0";
                            }
                        }

                        // The first header variant shows the three app-level amounts, customer
                        // balance, code, tax and one extra amount. The other variant also shows
                        // discount and net amount.
                        if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                            ((TextView) findViewById(R.id.txtLPTitle)).setText(Html.fromHtml(getString(R.string.LblText_LP) + "<b>" + lp + "</b>"));
                            ((TextView) findViewById(R.id.txtDTTitle)).setText(Html.fromHtml(getString(R.string.LblText_DT) + "<b>" + dt + "</b>"));
                            ((TextView) findViewById(R.id.txtONITitle)).setText(Html.fromHtml(getString(R.string.LblText_ONI) + "<b>" + oni + "</b>"));
                            balanceView.setText(Html.fromHtml(getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue()) + "</b>"));

                            customerCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));

                            taxTitleView.setText(Html.fromHtml(tax + ": <b>" + valueTotal + "</b>"));

                            // The extra amount is the volume discount when yieldThreshold is 1,
                            // the amount with VAT when Flag519 is 1, and the gross subtotal
                            // otherwise.
                            if (AppConfig.yieldThreshold == 1) {
                                volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getPromoDiscountTotal(), AppStartup.getDecimalPlaces())) + "</b>"));
                            } else if (LocationConfig.getFlag519() == 1) {
                                volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces())) + "</b>"));
                            } else {
                                volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(subTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        } else {
                            balanceView.setText(Html.fromHtml(getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue()) + "</b>"));

                            customerCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            schemeValueView.setText(Html.fromHtml(getString(R.string.LblText_Discount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(netValueTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            netAmountView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(orderNetValue, AppStartup.getDecimalPlaces())) + "</b>"));
                            taxTitleView.setText(Html.fromHtml(tax + ": <b>" + valueTotal + "</b>"));

                            if (AppConfig.yieldThreshold == 1) {
                                volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getPromoDiscountTotal(), AppStartup.getDecimalPlaces())) + "</b>"));
                            } else if (LocationConfig.getFlag519() == 1) {
                                volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces())) + "</b>"));
                            } else {
                                volumeDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(subTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        }

                    } catch (Exception e) {
                        FileLogger.logException("loadHeaderData->runOnUiThread", e, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHeaderData", ex, OrderSummary.class.getSimpleName());
        }
    }

    public final void loadHighlightedHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Flag532 chooses between the custom norm grid and the two compliance
                        // headers; each path hides the other's views.
                        if (LocationConfig.getFlag532() == 1) {
                            FileLogger.writeTaggedLog("LoadHighlightedHeaderData:EnableTargerPerfectStore", getClass().getSimpleName(), 4, "NAV");
                            // Building the grid calls fillNormCell per record, which adds to
                            // targetValueSum and achievedValueSum before the reminder check below
                            // reads them.
                            buildCustomNormsViews(normHelper.getNormDatas(CustomerData.getCustomerId()));
                            findViewById(R.id.tableRow2).setVisibility(View.GONE);

                            if (shouldReloadHeader) {
                                // The reminder appears only when some target remains and the gap
                                // is within the customer's threshold. Target 10, achieved 8 and
                                // threshold 3 give "2 items left"; Yes goes back to take more.
                                if ((targetValueSum - achievedValueSum) > 0) {
                                    if ((targetValueSum - achievedValueSum) <= normHelper.getPerfectStoreThresholdCount(CustomerData.getCustomerId())) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
                                        builder.setMessage(getString(R.string.Msg_Only) + " " + AppUtils.roundDecimalUp((targetValueSum - achievedValueSum), 0) + " " + getString(R.string.Msg_ItemsLeft));
                                        builder.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                            @Override
                                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                                // Re-enables the reminder for later loads before
                                                // leaving through setBackView.
                                                shouldReloadHeader = true;
                                                setBackView();
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // Kept so onPause can dismiss it.
                                        activeDialog = builder.show();
                                    }
                                }
                            }
                        } else {
                            final ArrayList<DbCategoryBase> records = normHelper.getComplianceDisplayNorms(FlagHolder.defaultMode);
                            FileLogger.writeTaggedLog("LoadHighlightedHeaderData:DisabledTargetPerfectStore", getClass().getSimpleName(), 4, "NAV");
                            findViewById(R.id.llCustom).setVisibility(View.GONE);

                            TextView normHeader = findViewById(R.id.txtHeader1Val);
                            TextView itemHeader = findViewById(R.id.txtHeader2Val);

                            selectedItemCount = 0;
                            selectedTargetCount = 0;

                            // The first two compliance records define the two headers; with fewer
                            // than two, both headers are hidden.
                            if (records.size() >= 2) {
                                primaryItems = TransactionBase.getNormsDataList(OrderSummary.this, records.get(0).getType(), true, allItems, false);
                                secondaryItems = TransactionBase.getNormsDataList(OrderSummary.this, records.get(1).getType(), true, allItems, false);
                            } else {
                                normHeader.setVisibility(View.GONE);
                                itemHeader.setVisibility(View.GONE);
                            }

                            // When TaxIncluded is 0, a norm line counts when its quantity is above
                            // zero. Otherwise the quantities of all order lines with the norm's
                            // product id are added, and the product counts once if the sum reaches
                            // its norm quantity.
                            if (LocationConfig.getTaxIncluded() == 0) {
                                for (OrderLines.OrderLine ol : primaryItems) {
                                    if (ol.getQuantity() > 0) {
                                        selectedItemCount++;
                                    }
                                }
                                for (OrderLines.OrderLine ol : secondaryItems) {
                                    if (ol.getQuantity() > 0) {
                                        selectedTargetCount++;
                                    }
                                }
                            } else {
                                String prodIds = "";
                                for (OrderLines.OrderLine pol : primaryItems) {
                                    double qtyTotal = 0;
                                    for (OrderLines.OrderLine ol : allItems) {
                                        if (pol.getProductId() != null && ol.getProductId() != null && pol.getProductId().equals(ol.getProductId()))
                                            qtyTotal += ol.getQuantity();
                                    }
                                    // prodIds records products already counted, so a product
                                    // listed twice in a norm list is counted once. For example,
                                    // lines of 4 and 3 against a norm of 6 count one product.
                                    if (pol.getProductId() != null && !prodIds.contains(pol.getProductId()) && qtyTotal >= pol.getNormQuantity()) {
                                        selectedItemCount++;
                                        prodIds += "," + pol.getProductId();
                                    }
                                }

                                prodIds = "";
                                for (OrderLines.OrderLine pol : secondaryItems) {
                                    double qtyTotal = 0;
                                    for (OrderLines.OrderLine ol : allItems) {
                                        if (pol.getProductId() != null && ol.getProductId() != null && pol.getProductId().equals(ol.getProductId()))
                                            qtyTotal += ol.getQuantity();
                                    }
                                    if (pol.getProductId() != null && !prodIds.contains(pol.getProductId()) && qtyTotal >= pol.getNormQuantity()) {
                                        selectedTargetCount++;
                                        prodIds += "," + pol.getProductId();
                                    }
                                }
                            }

                            // Headers show count(depth). A header that has not reached its depth
                            // turns red and becomes clickable. The click cancels the previous
                            // promotion and finishes with result 2 (first) or 3 (second) plus the
                            // normID extra.
                            if (records.size() >= 2) {
                                String normHeaderText = selectedItemCount + "(" + records.get(0).getDepth() + ")";
                                normHeader.setText(records.get(0).getCategoryDescription() != null ? Html.fromHtml(records.get(0).getCategoryDescription() + ": <u><b>" + normHeaderText + "</b></u>") : "");
                                String normTargetText = selectedTargetCount + "(" + records.get(1).getDepth() + ")";
                                itemHeader.setText(records.get(1).getCategoryDescription() != null ? Html.fromHtml(records.get(1).getCategoryDescription() + ": <u><b>" + normTargetText + "</b></u>") : "");
                                if (records.get(0).getDepth() == selectedItemCount) {
                                    normHeader.setText(records.get(0).getCategoryDescription() != null ? Html.fromHtml(records.get(0).getCategoryDescription() + ": <b>" + normHeaderText + "</b>") : "");
                                } else {
                                    normHeader.setTextColor(getResources().getColor(R.color.red));
                                    normHeader.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            new PromotionCalculator(OrderSummary.this).cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog("TextHeaderValue1 Clicked Finish-Category1", getClass().getSimpleName(), 4, "NAV");
                                            Intent intent = new Intent();
                                            intent.putExtra("normID", records.get(0).getType());
                                            setResult(2, intent);
                                            finish();
                                        }
                                    });
                                }

                                if (records.get(1).getDepth() == selectedTargetCount) {
                                    itemHeader.setText(records.get(1).getCategoryDescription() != null ? Html.fromHtml(records.get(1).getCategoryDescription() + ": <b>" + normTargetText + "</b>") : "");
                                } else {
                                    itemHeader.setTextColor(getResources().getColor(R.color.red));
                                    itemHeader.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            new PromotionCalculator(OrderSummary.this).cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog("TextHeaderValue2 Clicked Finish-Category2", getClass().getSimpleName(), 4, "NAV");
                                            Intent intent = new Intent();
                                            intent.putExtra("normID", records.get(1).getType());
                                            setResult(3, intent);
                                            finish();
                                        }
                                    });
                                }
                            }

                            // A null category description leaves the text empty, and that header
                            // and its separators are then hidden.
                            if (normHeader.getText().toString() == null || normHeader.getText().toString().equals("")) {
                                normHeader.setVisibility(View.GONE);
                                findViewById(R.id.linHeader1).setVisibility(View.GONE);
                                findViewById(R.id.linHeaderSep).setVisibility(View.GONE);
                            }

                            if (itemHeader.getText().toString() == null || itemHeader.getText().toString().equals("")) {
                                itemHeader.setVisibility(View.GONE);
                                findViewById(R.id.linHeader2).setVisibility(View.GONE);
                                findViewById(R.id.linHeaderSep).setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        FileLogger.logException("loadHighlightedHeaderData->runOnUiThread", e, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHighlightedHeaderData", ex, OrderSummary.class.getSimpleName());
        }
    }

    public final void loadTransactionDetails() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // today's date as dd/MM/yy for the delivery date lookup
                        final Calendar c = Calendar.getInstance();
                        // Today's date in dd/MM/yy is the key for looking up the customer's
                        // delivery date.
                        String currentDate = new SimpleDateFormat("dd/MM/yy").format(c.getTime());
                        DbCommon dbCommon = new DbCommon();
                        String deliveryDate = dbCommon.getDeliveryDate(OrderSummary.this, currentDate, CustomerData.getCustomerId());
                        deliveryDateField.setText(deliveryDate);
                        if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2) ||
                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                            // The second date field exists only in the header for the listed
                            // licenses and shows the same date.
                            secondDateField.setText(deliveryDate);
                        }
                        // When delivery date editing is allowed, tapping the field opens the
                        // picker through showDialog, onCreateDialog and dateSetListener. Otherwise
                        // both fields are disabled.
                        if (RouteSettings.getDeliveryDateEditFlag() == 1) {
                            deliveryDateField.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View date) {
                                    showDialog(datePickerId);
                                }
                            });

                        } else {
                            deliveryDateField.setEnabled(false);
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_1) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_1) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_1) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NO_TAX_COLUMN) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_2) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_3) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_4) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_5) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_ORDER_NOTE_6) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_GROSS_PRICE_2)||
                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NET_PRICE_2)) {
                                secondDateField.setEnabled(false);
                            }

                        }
                    } catch (Exception e) {
                        FileLogger.logException("loadTransactionDetails->runOnUiThread", e, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadTransactionDetails", ex, OrderSummary.class.getSimpleName());
        }
    }

    public final void loadViewInThread() {
        try {
            // The norm sums are reset here, not in the loaders, because fillNormCell adds to them
            // during loadHighlightedHeaderData.
            targetValueSum = 0;
            achievedValueSum = 0;
            // The progress dialog cannot be cancelled, which blocks input until the loaders'
            // posted work has run.
            loadingDialog = ProgressDialog.show(OrderSummary.this, "", getString(R.string.Msg_Loading), true, false);
            new Thread(new Runnable() {
                public void run() {

                    // Each loader posts its work to the main thread, and the posts run in this
                    // order. The header load fills displayedItems before the list load reads it;
                    // both refer to the same list object.
                    loadHeaderData();
                    loadHighlightedHeaderData();
                    loadTransactionDetails();
                    loadOrderSummaryData(displayedItems);
                    try {
                        // uiHandler posts to the same main queue, so the dismissal runs after the
                        // four loaders' work.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        FileLogger.logException("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            }).start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, OrderSummary.class.getSimpleName());
        }
    }

    public final void setBackView() {
        try {
            // Once the scratch card game has started, leaving is refused with a toast, so the
            // order cannot be abandoned after a card was drawn.
            if (scratchCardState != 0) {
                Toast.makeText(OrderSummary.this, getString(R.string.Msg_backAfterScratch), Toast.LENGTH_LONG).show();
                FileLogger.writeTaggedLog("setBackView:scratchCardStarted", getClass().getSimpleName(), 4, "NAV");
            } else {

                // Cancels the previous promotion before returning RESULT_CANCELED, as the other
                // exits from this screen that cancel the order also do.
                new PromotionCalculator(OrderSummary.this).cancelPreviousPromotion();

                FileLogger.writeTaggedLog("setBackView: Finish - Cancelled", getClass().getSimpleName(), 4, "NAV");
                setResult(RESULT_CANCELED);
                finish();
                AppUtils.saveHistoryToFile(OrderSummary.this);
            }
        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, OrderSummary.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismisses only the stored perfect-store reminder; the other dialogs are not tracked.
            if (activeDialog != null) {
                activeDialog.dismiss();
            }
        } catch (Exception ex) {
            FileLogger.logException("onPause", ex, OrderSummary.class.getSimpleName());
        }
    }

    @SuppressLint("InflateParams")
    public final LinearLayout createSubHeaderLayout() {
        // One half-width cell of a norm grid row: weight 1 out of the row's weight sum of 2, with
        // a minimum height in pixels.
        LinearLayout headerLayout = new LinearLayout(this, null, R.style.linSubHeader);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        headerLayout.setPadding(0, 1, 0, 1);
        headerLayout.setWeightSum(1);
        headerLayout.setMinimumHeight(68);
        return headerLayout;
    }

    public final void fillNormCell(final ArrayList<ReportData.ReportSummary> records, final int index, TextView normText, final LinearLayout headerLayout) {
        normText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        normText.setPadding(2, 0, 0, 0);
        normText.setTextColor(Color.BLACK);

        // Field mapping from the record: code becomes the label, description becomes the norm code
        // extra, index becomes the norm id, and count is a base achieved amount.
        final String description = records.get(index).getCode();
        final int count = records.get(index).getCount();

        final int normID = records.get(index).getIndex();
        final String normCode = records.get(index).getDescription();
        // The target is rounded up to a whole number as text and parsed back; empty text becomes
        // 0.
        String normValue = AppUtils.roundDecimalUp(records.get(index).getTotal(), 0);
        double total = Double.valueOf(normValue.length() > 0 ? normValue : "0");
        int achieved = 0;

        // A norm id of 0 with description ASSORTMENT adds up the achieved counts of every
        // assortment norm id. Other records count their own norm id.
        if (normID == 0 && records.get(index).getDescription().equalsIgnoreCase("ASSORTMENT")) {
            for (int assID : normHelper.getAssortmentNormID()) {
                achieved += TransactionBase.countAchievedNorms(OrderSummary.this, allItems, assID);
            }
        } else {
            achieved = TransactionBase.countAchievedNorms(OrderSummary.this, allItems, normID);
        }

        // A count of 1, 2 achieved in the order and a target of 5 give 3 against 5, so the cell
        // shows "3(5)" in red.
        achieved = count + achieved;
        targetValueSum += total;

        achievedValueSum += achieved;

        normText.setText(Html.fromHtml(description + "<b>" + achieved + "(" + AppUtils.roundDecimalUp(total, 0) + ")</b>"));
        // Cells that reach the target turn green. Cells below it are red and underlined, and
        // clicking them cancels the previous promotion and finishes with result 2 plus the normID
        // and normCode extras.
        if (achieved >= total) {
            normText.setTextColor(Color.GREEN);
        } else if (achieved < total) {
            normText.setTextColor(Color.RED);
            normText.setText(Html.fromHtml(description + "<u><b>" + achieved + "(" + AppUtils.roundDecimalUp(total, 0) + ")</u></b>"));

            headerLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new PromotionCalculator(OrderSummary.this).cancelPreviousPromotion();

                    FileLogger.writeTaggedLog("Norm Clicked Finish - Category1", getClass().getSimpleName(), 4, "NAV");
                    Intent intent = new Intent();
                    intent.putExtra("normID", normID);
                    intent.putExtra("normCode", normCode);
                    setResult(2, intent);
                    finish();
                }
            });
        } else {
            normText.setTextColor(Color.BLACK);
        }
        headerLayout.addView(normText);
    }

    public final void buildCustomNormsViews(final ArrayList<ReportData.ReportSummary> records) {
        try {
            if (records.size() > 0) {
                LinearLayout mainLayout = findViewById(R.id.llCustom);
                mainLayout.removeAllViews();

                //get max rows to display
                int maxRows = (records.size() / 2) + (records.size() % 2);

                //initialize temporary datas
                int counter = 0;

                for (int i = 1; i <= maxRows; i++) {
                    LinearLayout wrapLayout = new LinearLayout(OrderSummary.this);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
                    wrapLayout.setLayoutParams(layoutParams);
                    wrapLayout.setWeightSum(2);

                    //create main subheader layout
                    LinearLayout leftLayout = createSubHeaderLayout();

                    //separators
                    LinearLayout verticalSeparator = new LinearLayout(OrderSummary.this);
                    verticalSeparator.setLayoutParams(new LayoutParams(2, LayoutParams.MATCH_PARENT, 0));
                    verticalSeparator.setBackgroundColor(Color.parseColor("#e5e5e5"));

                    LinearLayout horizontalSeparator = new LinearLayout(OrderSummary.this);
                    horizontalSeparator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2, 0));
                    horizontalSeparator.setBackgroundColor(Color.parseColor("#e5e5e5"));

                    //accumulation of records index
                    counter = i == 1 ? 0 : counter + 2;

                    LinearLayout rightLayout = createSubHeaderLayout();

                    for (int j = 1; j <= 2; j++) {
                        if (j == 1) {
                            TextView txtView = new TextView(OrderSummary.this, null, R.style.linInfo_text);
                            fillNormCell(records, counter, txtView, leftLayout);
                        } else if (records.size() > counter + 1) {
                            TextView txtView = new TextView(OrderSummary.this, null, R.style.linInfo_text);
                            fillNormCell(records, counter + 1, txtView, rightLayout);
                        } else {
                            break;
                        }
                    }

                    wrapLayout.addView(leftLayout);
                    wrapLayout.addView(verticalSeparator);
                    wrapLayout.addView(rightLayout);
                    mainLayout.addView(wrapLayout);
                    mainLayout.addView(horizontalSeparator);
                }
            } else {
                // With no records the custom grid is hidden and the sums stay at zero, so no
                // reminder appears.
                findViewById(R.id.llCustom).setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            FileLogger.logException("customNormsViews", ex, OrderSummary.class.getSimpleName());
        }
    }

    public class NormIdComparator implements Comparator<SummaryLine> {
        public int compare(SummaryLine s1, SummaryLine s2) {
            // Returns 1 when the first id is smaller, which sorts larger norm ids first.
            if (s1.getNormId() < s2.getNormId()) {
                return 1;
            } else
                return -1;
        }
    }

    public boolean isMinQuantityAndValueSatisfied() {
        try {
            // Minimum quantity is checked first, then minimum value; a limit of zero or less skips
            // that check. A minimum of 10 with 7 ordered asks about 3 more.
            if ((CustomerSalesInfo.getMinimumOrderQuantity() > 0) && (totalQuantityCount < CustomerSalesInfo.getMinimumOrderQuantity())) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(OrderSummary.this);
                alertbox.setTitle(getString(R.string.Msg_Prompt));
                alertbox.setMessage(getString(R.string.Msg_MinorderQunatity1) + " " + (CustomerSalesInfo.getMinimumOrderQuantity() - totalQuantityCount) + " " + getString(R.string.Msg_MinorderQunatity2))
                    .setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        if (LocationConfig.getCashFlag() == 1) {
                            checkVolumeCapacity(CustomerData.getCustomerId());
                        } else {
                            showContinueConfirm();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = alertbox.create();
                alert.show();
            } else if ((CustomerSalesInfo.getMinimumOrderValue() > 0) && (Double.valueOf(orderValueText) < CustomerSalesInfo.getMinimumOrderValue())) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(OrderSummary.this);
                alertbox.setTitle(getString(R.string.Msg_Prompt));
                alertbox.setMessage(getString(R.string.Msg_MinorderValue1) + " " + (CustomerSalesInfo.getMinimumOrderValue() - Double.valueOf(orderValueText)) + " " + getString(R.string.Msg_MinorderValue2))
                    .setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        if (LocationConfig.getCashFlag() == 1) {
                            checkVolumeCapacity(CustomerData.getCustomerId());
                        } else {
                            showContinueConfirm();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = alertbox.create();
                alert.show();
            } else {
                // True only when both minimums are met or not set; the caller then moves to the
                // next step itself.
                return true;
            }
        } catch (Exception e) {
            FileLogger.logException("isMinQuantityAndValueSatisfied", e, OrderSummary.class.getSimpleName());
        }
        return false;
    }

    public void showSalesModePopup(final boolean chkminqty) {
        try {

            // Shown with the current selection checked, or none when it is -1.
            String[] items = new String[salesModeOptions.size()];
            items = salesModeOptions.toArray(items);

            AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
            builder.setTitle(getString(R.string.TitleText_SalesMode));
            builder.setCancelable(false);
            builder.setSingleChoiceItems(items, selectedSalesMode, new DebouncedDialogClickListener() {
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    // With Flag527 on, a first pick is simply stored. A later change is stored and
                    // also raises the sales mode alert, but only for customers whose mode is not
                    // cash. With Flag527 off, picks change nothing.
                    if (LocationConfig.getFlag527() == 1) {
                        if (selectedSalesMode != -1) {
                            if (CustomerData.getSalesMode() != 0 && selectedSalesMode != which) {
                                selectedSalesMode = which;
                                showSalesModeAlert();
                            }
                        } else {
                            selectedSalesMode = which;
                        }
                    }
                }
            });
            builder.setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is read before dismissal. When opened from the forward chain, a
                    // choice runs the minimum checks, then capacity or confirmation.
                    int paymentType = selectedSalesMode;
                    dialog.dismiss();
                    if (paymentType != -1) {
                        if (chkminqty) {
                            if (isMinQuantityAndValueSatisfied()) {
                                if (LocationConfig.getCashFlag() == 1) {
                                    checkVolumeCapacity(CustomerData.getCustomerId());
                                } else {
                                    showContinueConfirm();
                                }
                            }
                        }
                    } else if (chkminqty) {
                        Toast toast = Toast.makeText(OrderSummary.this, "Please select Salesmode", Toast.LENGTH_LONG);
                        toast.show();
                        showSalesModePopup(true);
                    }


                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            FileLogger.logException("SalesModePopUp", e, OrderSummary.class.getSimpleName());
        }
    }

    public final void showSalesModeAlert() {
        try {


            new AlertDialog.Builder(OrderSummary.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(
                getString(R.string.Msg_AlertSalesMode)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    // The popup has already stored the new mode. Yes only updates the payment type
                    // label, and No leaves the new mode in place.
                    if (LocationConfig.getFlag527() == 1) {

                        TextView txtPaymentType = findViewById(R.id.txtPaymentType);
                        if (selectedSalesMode == 0) {
                            FileLogger.writeTaggedLog("Alert:Sales Mode changes from Credit to Cash", getClass().getSimpleName(), 3, "TRACE");
                            Spanned productHTML = Html.fromHtml(" : <b>" + getString(R.string.LblText_Cash) + "</b>");
                            txtPaymentType.setText(productHTML);

                        } else if (selectedSalesMode == 1) {
                            FileLogger.writeTaggedLog("Alert:Sales Mode changes from Cash to Credit", getClass().getSimpleName(), 3, "TRACE");
                            Spanned productHTML = Html.fromHtml(" : <b>" + getString(R.string.LblText_Credit) + "</b>");
                            txtPaymentType.setText(productHTML);
                        }
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            FileLogger.logException("SalesModeAlert", e, OrderSummary.class.getSimpleName());
        }
    }

    /**
     * Check Volume and Capacity before order
     */
    @SuppressLint("InflateParams")
    public final void checkVolumeCapacity(int customerId) {
        try {
            FileLogger.writeTaggedLog("setVolumeCalculation:" + customerId, getClass().getSimpleName(), 3, "NAV");
            // Capacity is checked only when the asset ownership status is "C"; all other statuses
            // go straight to confirmation.
            if (CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("C")) {

                // Remaining capacity is the discount rate value minus the order's adjusted volume,
                // plus ChequeFlag percent of the customer's total volume. For example, 50 - 60 +
                // 10% of 30 = -7.
                double difference = OrderTransaction.getDiscountRate() - adjustedVolume;
                String msg = DbCommon.getTotalVolume(CustomerData.getCustomerId(), this);

                double value = 0.0;
                // A null total volume counts as 0.
                if (msg != null) {
                    value = AppUtils.parseDoubleSafe(msg);
                }

                difference += (LocationConfig.getChequeFlag() * value) / 100;

                // A negative remainder is overbooking. Its size is stored through setDiscountBase
                // and shown. Yes goes back to revise the order; No asks for variance remarks,
                // whose Done continues to confirmation.
                if (difference < 0) {
                    double exceedingVolume = Math.abs(difference);
                    difference = Math.abs(difference);
                    OrderTransaction.setDiscountBase(difference);

                    FileLogger.writeTaggedLog("Alert:Capacity - Over booking by " + AppUtils.formatDecimal(AppUtils.roundDecimal(exceedingVolume, AppStartup.getDecimalPlaces())), getClass().getSimpleName(), 3, "NAV");
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(OrderSummary.this);
                    alertbox.setIcon(android.R.drawable.ic_dialog_alert);
                    alertbox.setTitle(getString(R.string.Msg_Prompt));

                    double roundExceedingVolume = AppUtils.roundDecimal(exceedingVolume, AppStartup.getDecimalPlaces());
                    String formattedVolume = AppUtils.formatDecimal(roundExceedingVolume);

                    alertbox.setMessage(getString(R.string.MsgTxt_Overbooking) + " " + formattedVolume + " " + getString(R.string.MsgTxt_Revise_Order));

                    alertbox.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            setBackView();
                        }
                    });
                    alertbox.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            OrderNoteDialog noteDialog = new OrderNoteDialog(OrderSummary.this, "VarianceRemaks");
                            noteDialog.show();
                        }
                    });

                    alertbox.show();
                } else {
                    showContinueConfirm();
                }
            } else {
                showContinueConfirm();
            }
        } catch (Exception e) {
            FileLogger.logException("setVolumeCalculation", e, OrderSummary.class.getSimpleName());
        }
    }
}
