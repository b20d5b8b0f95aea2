/*
 * Shows a tabbed summary of the payment entries held in the static CollectionsV2 lists and turns
 * them into string maps that are posted as a collection or used to finalise an invoice. Tapping
 * Next asks for confirmation and then calls submitPayment. submitPayment first has mapRtccd
 * rebuild the numbered entry map and the per-type totals. Without the INVOICE extra it also builds
 * the AR and pending-invoice maps and hands everything to PaymentCollector. With that extra it
 * runs amount, route and credit checks; an over-limit result either stops with a toast or, under
 * credit check mode 2, asks the user before the next check runs. The checks end in
 * finalizeInvoice, either directly or after a dynamic password screen returns OK. A successful
 * post nulls the shared lists, sets RESULT_OK and finishes; the activity starts with
 * RESULT_CANCELED, so leaving by back, swipe or failure reports cancellation.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedClickListener;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.presales.finalise.TransactionFinaliser;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnappsales.ulca.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Form to summarise the collection on Receive payments screen
 *
 */
public class CollectionSummary extends TabActivity implements OnGestureListener {

    /**
     * Intent extra keys. INVOICE carries the boolean read into isInvoiceMode and is passed on to
     * the cash tab and to the invoice-mode cheque tab. INVOICE_AMOUNT carries the double that
     * paymentEntryForInvoice compares totals against; it defaults to 0 when absent.
     */
    public static String invoiceExtraKey = "INVOICE",
            invoiceAmountExtraKey = "INVOICE_AMOUNT";

    /**
     * These are static, so they outlive any one instance. updateTotals looks them up again from
     * the current layout each time it runs.
     */
    public static TextView cashAmountView,
                            chequeAmountView;

    // True when the summary is opened for an invoice
    public boolean isInvoiceMode = false;
    /**
     * Both maps are keyed by the invoice prefix and number joined with a dash, so prefix "A" and
     * number 12 give "A-12". Each inner map holds column names to stringified values.
     * mapPendingInvoice fills invoiceDetailsMap and mapArDetails fills arDetailsMap.
     */
    public HashMap<String, HashMap<String, String>> invoiceDetailsMap, arDetailsMap;
    /**
     * Keyed 1..n in the order mapRtccd visits the mapped entries, with one inner map per mapped
     * payment entry.
     */
    public HashMap<Integer, HashMap<String, String>> paymentEntriesMap;
    /**
     * mapRtccd resets the four type totals to zero and recomputes them. totalPaid is their rounded
     * sum, and invoiceAmount comes from the intent. initialize sets availableCredit and
     * intraDayCreditAvailable only in invoice mode; otherwise they stay 0.
     */
    public double invoiceAmount, cashTotal = 0, paidChequeTotal = 0, clearedChequeTotal = 0,
                    totalPaid, mmtTotal = 0,
                    availableCredit = 0,
                    intraDayCreditAvailable = 0;
    /**
     * Set to true whenever the user accepts an over-limit prompt. If it is set, checkCreditDays
     * sends the user to the password screen instead of finalising directly. Nothing in this class
     * sets it back to false.
     */
    public boolean creditOverrideConfirmed = false;
    /**
     * If this is non-null, onConfigurationChanged closes and empties it.
     */
    public Menu optionsMenu;
    /**
     * Created in initialize with this activity as the listener. Every touch reaches it through
     * dispatchTouchEvent, and onFling is the only callback that acts.
     */
    public GestureDetector gestureDetector;
    /**
     * Shown by finalizeInvoice while the quota reset thread runs. The handler dismisses it, or
     * onDestroy does if it is still showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the SQL-quoted method text of the last entry that mapRtccd visited. It is passed to
     * TransactionFinaliser as the comment.
     */
    public String lastComment = "";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. A result
     * posted from the worker thread in finalizeInvoice is therefore handled on the UI thread.
     */
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what is the result code returned by DbCommon.resetPreviousLocationQuota.
            // AppUtils turns it into error text, and empty text means the code is not an error.
            String errorMessage = AppUtils.getSyncErrorMessage(msg.what);
            // On error the dialog is dismissed only if it is still showing. Control then falls
            // through to the toast below with the error text.
            if(!errorMessage.isEmpty()) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            else {
                // Only code 1 counts as success. It resets the promotion quota and replaces the
                // empty message with the quota-updated text, which the toast below then shows.
                if (errorMessage.isEmpty() && msg.what == 1) {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    PromotionQueries.resetPromotionQuota(CollectionSummary.this);
                    errorMessage = getString(R.string.LblText_Location_QuotaUpdated);
                }
                else {
                    // Any other code with no error text dismisses the dialog and ends without a
                    // toast.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    return;
                }
            }
            Toast.makeText(CollectionSummary.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Confirms before showing the prompt
     */
    private void btnDone(View v) {

        FileLogger.logWithTag("Collection summary done button clicked", CollectionSummary.class.getName());
        // Each button disables itself on tap. A second tap on Yes in the same dialog therefore
        // cannot start a second submit while the first is running.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(getString(R.string.Msg_DoUWantToContinue))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(final DialogInterface dialog, int whichButton)
                    {
                        FileLogger.writeTaggedLog("Do you want to continue - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");

                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                        // submitPayment can return without finishing, for example when there are
                        // no entries or a check fails. The user then stays on the summary and can
                        // tap Next again.
                        submitPayment();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("Do you want to continue - No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
                    }
                }).show();
    }

    /**
     * Submit Payment
     */
    public final void submitPayment() {
        // mapRtccd must run first, because it rebuilds paymentEntriesMap and the type totals that
        // both posting paths read. It also clears the map, so a repeated submit does not double
        // the entries.
        try {
            // Mapping the rtccd details
            mapRtccd();

            if (!isInvoiceMode) {
                // Only normal collection mode rejects an empty entry list. Invoice mode goes on
                // with zero totals, and that case is handled by the credit checks in
                // paymentEntryForInvoice.
                if(CollectionsV2.paymentEntries.size() == 0) {
                    Toast.makeText(CollectionSummary.this, (getString(R.string.Msg_Failed) + ". No collection entry."), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Mapping AR Details
                mapArDetails();

                // Mapping pending invoice
                mapPendingInvoice();

                // payment entry
                paymentEntry();
            }
            else
                paymentEntryForInvoice();

        } catch (Exception e) {
            // Any exception from mapping or posting is logged under the "btnDone" tag and
            // swallowed. The activity stays open and the shared lists stay as they were.
            FileLogger.logException("btnDone", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Confirms before returning to the previous screen
     */
    public final void confirmGoBack() {
        FileLogger.logWithTag("Collection summary btnBack clicked", CollectionSummary.class.getName());
        // The dialog is not cancelable, so a tap outside it or the back key cannot dismiss it.
        // Only OK or Cancel closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
        alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog(" go back - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                        // The result is set before finish so the caller receives RESULT_CANCELED.
                        setResult(RESULT_CANCELED);
                        CollectionSummary.this.finish();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_Cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        FileLogger.writeTaggedLog("go back - Cancel clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * clear contents
     */
    public final void clearCollections() {
        // Nulls the lists shared with CollectionsV2, so they must be rebuilt before the next
        // session. It is called only after a successful post, just before finish.
        try {
            // clear the contents
            CollectionsV2.allInvoices = null;
            CollectionsV2.paymentEntries = null;
        } catch (Exception e) {
            FileLogger.logException("destroyObjects", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Collect payment logic
     */
    public final void finalizeInvoice() {
        try {
            // When maxRetries returns 1, a worker thread resets the previous location quota and
            // posts the result code to handler. The rest of this method does not wait for it, and
            // finish below can run while the dialog is still up; onDestroy then dismisses it.
            if (LocationConfig.maxRetries() == 1) {
                progressDialog = ProgressDialog.show(CollectionSummary.this, "", getString(R.string.LblText_Location_QuotaLoading));
                Thread thread_startDownload = new Thread(new Runnable() {
                    public void run() {
                        handler.sendMessage(DbCommon.resetPreviousLocationQuota(CollectionSummary.this, CustomerData.getCustomerId()));
                    }
                });
                thread_startDownload.start();
            }

            // Total Paid Amount
            totalPaid = AppUtils.roundDecimal(cashTotal + paidChequeTotal + clearedChequeTotal + mmtTotal, AppStartup.getDecimalPlaces());

            // Finalise transactions
            new TransactionFinaliser(CollectionSummary.this).finaliseTransactions(cashTotal,
                                            lastComment,
                                            invoiceDetailsMap,
                                            paymentEntriesMap,
                                            totalPaid);

            // Toast the success message and finish
            (totalPaid != 0
                    ? Toast.makeText(CollectionSummary.this, getString(R.string.Msg_PaymentCollectSuccess), Toast.LENGTH_SHORT)
                    : Toast.makeText(CollectionSummary.this, getString(R.string.Msg_InvoiceTakenSuccess), Toast.LENGTH_SHORT)).show();

            // This runs after TransactionFinaliser and the result toast. The toast shows the
            // payment message when totalPaid is non-zero and the invoice-taken message when it is
            // zero; for example, 100 + 50.25 + 0 + 0 gives 150.25 and the payment message.
            TransactionBase.updateAchievements(CollectionSummary.this, InvoiceSales.mainOrderList, -1);

            // This is reached only if finalisation did not throw. An exception earlier in the try
            // skips deleting held orders and clearing the shared lists.
            HeldOrderDao.deleteHeldOrders(CollectionSummary.this, 2);// clear held invoices

            // Static flag left set on OperationMenu for it to read after this activity closes.
            OperationMenu.pendingAutoPrint = true;

            // clear the contents
            clearCollections();

            // Replaces the RESULT_CANCELED set in onCreate, and passes an empty non-null Intent as
            // the result data.
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (Exception e) {
            FileLogger.logException("finalizeInvoiceCall", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * super dispatches the event to the views first, so tabs and buttons still receive it, but its
     * return value is ignored. The method then reports the event as consumed only when the gesture
     * detector claims it, for example a fling that onFling accepts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // TouchEvent dispatcher.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Requests the dynamic password
     */
    public final void requestDynamicPassword() {
        // Request code 1 is the code onActivityResult matches to call finalizeInvoice on
        // RESULT_OK. Any other outcome leaves the summary open and unfinalised.
        Intent pwd=new Intent(this, DynamicPassword.class);
        pwd.putExtra(DynamicPassword.EXTRA_PASSWORD_TYPE, 5);	//Input password
        startActivityForResult(pwd, 1);
    }

    /**
     * Updates the totals for tabs
     */
    public final void updateTotals() {
        // The MMT label and total are made visible only when exchangeRateScale is 1, the same
        // condition under which initTabs adds the MMT tab.
        cashAmountView = (TextView) findViewById(R.id.txt_TotalCashAmount);
        chequeAmountView = (TextView) findViewById(R.id.txt_TotalChequeAmount);
        TextView mmtTotalAmountView = (TextView) findViewById(R.id.txt_TotalMMTAmount);

        if (AppConfig.exchangeRateScale == 1) {
            findViewById(R.id.txt_TotalMMT_labl).setVisibility(View.VISIBLE);
            mmtTotalAmountView.setVisibility(View.VISIBLE);
        }

        // Example: entries cash 100, type-2 40 and type-3 25 show cash 100, cheque 40 and MMT 25.
        // Unlike mapRtccd, any type other than 1 or 2 counts as MMT here, and type-2 entries count
        // whatever their status.
        double tChequeAmt = 0,
                tCashAmt = 0,
                tMmtAmt = 0;

        try {
            // If the entry list is null, the loop throws; the exception is logged and the labels
            // keep their previous text.
            for(int i=0;i<CollectionsV2.paymentEntries.size();i++) {
                if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 1) {
                    tCashAmt += CollectionsV2.paymentEntries.get(i).getPaidAmount();
                } else if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 2) {
                    tChequeAmt += CollectionsV2.paymentEntries.get(i).getPaidAmount();
                } else {
                    tMmtAmt += CollectionsV2.paymentEntries.get(i).getPaidAmount();
                }
            }

            chequeAmountView.setText(AppUtils.formatDecimal(tChequeAmt));
            cashAmountView.setText(AppUtils.formatDecimal(tCashAmt));
            mmtTotalAmountView.setText(AppUtils.formatDecimal(tMmtAmt));

        } catch (Exception e) {
            FileLogger.logException("getTotalAmount", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Initialise the objects
     */
    public final void initialize() {
        try {

            // When the extra is absent this defaults to false, which is normal collection mode.
            isInvoiceMode = this.getIntent().getBooleanExtra(invoiceExtraKey, false);

            // store as Key Value pair
            invoiceDetailsMap = new HashMap<String, HashMap<String, String>>();
            arDetailsMap = new HashMap<String, HashMap<String, String>>();
            paymentEntriesMap = new HashMap<Integer, HashMap<String, String>>();

            // The customer figure is clamped at zero: with limit 1000 and balance 1200 it is 0,
            // and with balance 300 it is 700. The route figure is not clamped, so limit 500 and
            // used 650 give -150, which lowers the sum used in checkCreditLimit.
            if(isInvoiceMode) {
                // available credit as per customer credit
                intraDayCreditAvailable = (CreditControl.getCustomerBalanceDue() > CreditControl.getCreditLimit()
                                            ? 0
                                            : (CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue()));
                // available credit as per route credit
                availableCredit = RouteSettings.getCreditLimit() - RouteSettings.getUsedRouteCredit();
            }

            // Navigation and button controls
            Button btnNext = (Button) findViewById(R.id.btnRightArrow);
            // The debounced listener blocks rapid repeat taps. The click goes through the static
            // onNextButtonClick to btnDone's confirmation dialog.
            btnNext.setOnClickListener(new DebouncedClickListener() {

                /**
                 * Next Button Click
                 */
                @Override
                public void onSafeClick(View v)
                {
                    onNextButtonClick(CollectionSummary.this,v);
                    FileLogger.writeTaggedLog("Next - ButtonClick", getClass().getSimpleName(), Log.DEBUG, "NAV");
                }
            });

            // Set the feature full screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Starts in fullscreen. onToggleStatusbar swaps these two flags for a short time and
            // then restores them.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // Swipe detector
            gestureDetector = new GestureDetector(this);
        }
        catch (Exception e) {
            FileLogger.logException("initialize", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Click of Next Payment
     */
    public static void onNextButtonClick(CollectionSummary collectionSummary,View v) {
        // Lets the anonymous Next listener reach the private btnDone, and passes the view through
        // unchanged.
        collectionSummary.btnDone(v);
    }

    /**
     * Map the AR Details
     * AR Transfer could be indicated if following details are present
     * AlreadyPaid
     * BalanceAmount
     * PaidAmount
     * InvoicePrefix
     * InvoiceNumber
     * TotalInvoiceAmount
     * InvoiceDate
     * SAPNo
     */
    public final void mapArDetails() {
        // Outside on-account mode, one row is added per invoice whose paid amount exceeds its
        // already-paid amount. For example, paid 300 with 200 already paid gives 100 and the
        // invoice is mapped; paid 200 with 200 already paid is skipped.
        try {

            String currentDate;
            double totalReceipt = 0;
            // AR Transfer
            if (!CollectionsV2.isOnAccount) {
                for (CollectionsV2.Invoice aInvoice : CollectionsV2.allInvoices) {
                    final HashMap<String, String> aARData = new HashMap<String, String>();
                    double aMaxAmount = aInvoice.getPaidAmount() - aInvoice.getAlreadyPaid();
                    if (aMaxAmount > 0) {

                        aARData.put("AlreadyPaid", String.valueOf(aInvoice.getAlreadyPaid()));
                        aARData.put("BalanceAmount", String.valueOf(aInvoice.getBalanceAmount()));
                        aARData.put("PaidAmount", String.valueOf(aInvoice.getPaidAmount()));
                        aARData.put("InvoicePrefix", AppUtils.nullToEmpty(aInvoice.getInvoicePrefix()));
                        aARData.put("InvoiceNumber", String.valueOf(aInvoice.getInvoiceNumber()));
                        aARData.put("TotalInvoiceAmount", String.valueOf(aInvoice.getTotalInvoiceAmount()));
                        aARData.put("InvoiceDate", AppUtils.nullToEmpty(aInvoice.getInvoiceDate()));
                        aARData.put("SAPNo", AppUtils.nullToEmpty(aInvoice.getSapNo()));

                        // The key uses the raw prefix, so a null prefix gives a key such as
                        // "null-7", while the stored InvoicePrefix value becomes "". Two invoices
                        // with the same key keep only the later row.
                        final String key = aInvoice.getInvoicePrefix() + "-" + aInvoice.getInvoiceNumber();
                        arDetailsMap.put(key, aARData);
                    }
                }
                // On Account
            } else {
                // On account, one row holds the sum of all entries under the fixed key
                // "OnAccount-0". For example, entries of 100 and 50.5 give "150.5". The sum is
                // kept in a double.
                final HashMap<String, String> aARData = new HashMap<String, String>();
                // Sums every entry whatever its payment type or status, unlike the separate
                // per-type totals in mapRtccd.
                for (CollectionsV2.PaymentEntry aCollection : CollectionsV2.paymentEntries) {
                    totalReceipt += aCollection.getPaidAmount();
                }
                aARData.put("PaidAmount", String.valueOf(totalReceipt));

                // The date is today's device date in yyyy-MM-dd form. The empty prefix and number
                // "0" match the fixed key used below.
                currentDate = AppUtils.formatCurrentDate("yyyy-MM-dd");
                aARData.put("InvoiceDate", currentDate);
                aARData.put("InvoicePrefix", "");
                aARData.put("InvoiceNumber", "0");
                arDetailsMap.put("OnAccount" + '-' + "0", aARData);
            }
        } catch (Exception e) {
            FileLogger.logException("mapArDetails", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Pending Invoice
     * Pending invoice would be indicated if following details are present
     * AmountBal
     * BalanceAmount
     * PaidAmount
     * InvoicePrefix
     * InvoiceNumber
     * AmountPaid
     * LoyaltyPoints
     * InvoiceDate
     */
    public final void mapPendingInvoice() {
        // An invoice is mapped when its two balance getters differ, compared exactly as doubles:
        // 500 against 350 is mapped, 350 against 350 is not. InvoiceDate goes through
        // String.valueOf, so a null date is stored as "null", whereas mapArDetails stores "".
        try {
            for (final CollectionsV2.Invoice aInvoice : CollectionsV2.allInvoices) {
                if (aInvoice.getBalanceAmount() != aInvoice.getAmountBalance()) {
                    final HashMap<String, String> aPendingData = new HashMap<String, String>();
                    aPendingData.put("AmountBal", String.valueOf(aInvoice.getAmountBalance()));
                    aPendingData.put("BalanceAmount", String.valueOf(aInvoice.getBalanceAmount()));
                    aPendingData.put("PaidAmount", String.valueOf(aInvoice.getPaidAmount()));
                    aPendingData.put("InvoicePrefix", AppUtils.nullToEmpty(aInvoice.getInvoicePrefix()));
                    aPendingData.put("InvoiceNumber", String.valueOf(aInvoice.getInvoiceNumber()));
                    aPendingData.put("AmountPaid", String.valueOf(aInvoice.getAmountPaid()));
                    aPendingData.put("LoyaltyPoints", String.valueOf(aInvoice.getLoyaltyPoints()));
                    aPendingData.put("InvoiceDate", String.valueOf(aInvoice.getInvoiceDate()));

                    final String key = aInvoice.getInvoicePrefix() + "-" + aInvoice.getInvoiceNumber();
                    invoiceDetailsMap.put(key, aPendingData);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("mapPendingInvoice", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Map
     * CCDID
     * TypeCode
     * CheckNumber
     * CheckDate
     * BankDetails
     * BranchDetails
     * Amount
     * PaymentIndicator
     * UpdateIndicator
     * Comment
     */
    public final void mapRtccd() {
        // These resets run before the try, so they take effect even if the loop then throws. A
        // repeated submit therefore recounts from zero instead of adding to the previous run.
        cashTotal = 0;
        paidChequeTotal = 0;
        clearedChequeTotal = 0;
        mmtTotal = 0;

        lastComment = "";
        paymentEntriesMap.clear();

        try {
            int i=1;
            for (final CollectionsV2.PaymentEntry aPaymentEntry : CollectionsV2.paymentEntries) {
                final HashMap<String, String> aRTCCDData = new HashMap<String, String>();

                // In invoice mode cash entries are not mapped
                final boolean isUpdateRequired = isInvoiceMode && (aPaymentEntry.getPaymentType() == 1) ? false : true;

                if (isUpdateRequired) {
                    // Text fields pass through sqlQuoteOrNull, and numeric or code fields through
                    // String.valueOf. The map keys are the column names that the later posting
                    // calls read.
                    aRTCCDData.put("CCDID", String.valueOf(aPaymentEntry.getCode()));
                    aRTCCDData.put("TypeCode", String.valueOf(aPaymentEntry.getPaymentType()));
                    aRTCCDData.put("CheckNumber", String.valueOf(aPaymentEntry.getReference()));
                    aRTCCDData.put("CheckDate", AppUtils.sqlQuoteOrNull(aPaymentEntry.getName()));
                    aRTCCDData.put("BankDetails", AppUtils.sqlQuoteOrNull(aPaymentEntry.getDescription()));
                    aRTCCDData.put("BranchDetails", AppUtils.sqlQuoteOrNull(aPaymentEntry.getNote()));
                    aRTCCDData.put("Amount", String.valueOf(aPaymentEntry.getPaidAmount()));
                    aRTCCDData.put("PaymentIndicator", String.valueOf(aPaymentEntry.getStatus()));
                    aRTCCDData.put("UpdateIndicator", String.valueOf(aPaymentEntry.getSequence()));
                    aRTCCDData.put("Comment", AppUtils.sqlQuoteOrNull(aPaymentEntry.getMethod()));
                    // Keys start at 1 and rise only for mapped entries, so they run 1..n with no
                    // gaps. A repeat call starts again from an emptied map.
                    paymentEntriesMap.put(i, aRTCCDData);           // Save the mapped data
                    i++;
                }
                // Total Cash and Cheques
                if (aPaymentEntry.getPaymentType() == 1) {
                    // Example: cash 100, type-2 "P" 50, type-2 "C" 30, type-3 20 and a type-2
                    // entry with another status of 10 give cash 100, paid cheque 50, cleared 30
                    // and MMT 20. The 10 counts toward no total, so totalPaid is 200.
                    cashTotal += aPaymentEntry.getPaidAmount();
                } else if (aPaymentEntry.getPaymentType() == 2
                        && String.valueOf(aPaymentEntry.getStatus()).equals("P")) {
                    paidChequeTotal += aPaymentEntry.getPaidAmount();
                } else if (aPaymentEntry.getPaymentType() == 3) {
                    mmtTotal += aPaymentEntry.getPaidAmount();
                }

                // This is a separate test because a "C" cheque fails the "P" branch above. A
                // type-2 entry with neither status adds to no total.
                if (aPaymentEntry.getPaymentType() == 2
                        && String.valueOf(aPaymentEntry.getStatus()).equals("C")) {
                    clearedChequeTotal += aPaymentEntry.getPaidAmount();
                }

                // Overwritten on every pass, so only the last entry's method is kept. An empty
                // list leaves it as "".
                lastComment = AppUtils.sqlQuoteOrNull(aPaymentEntry.getMethod());
            }
        } catch (Exception e) {
            FileLogger.logException("mapRTCCD", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Make Payment
     * Collect Payment
     */
    public final void paymentEntry() {
        try {
            // Both collector calls return the file name that is emailed when autoEmailFlag is 1.
            // The map argument order differs between them: collectPayments takes invoice, AR then
            // entries, while collectOnAccountPayments takes invoice, entries then AR.
            final PaymentCollector aPaymentEntry = new PaymentCollector(CollectionSummary.this);
            String currentFile;
            if (!CollectionsV2.isOnAccount) {

                currentFile = aPaymentEntry.collectPayments(CollectionSummary.this,
                                                            invoiceDetailsMap,
                                                            arDetailsMap,
                                                            paymentEntriesMap,
                                                            "MANUAL");
                if (AppConfig.autoEmailFlag == 1) {
                    String sendtoAddress = AppConfig.reportEmailID;
                    AppUtils.sendMail(sendtoAddress, 2, currentFile,null);
                }
            } else {
                currentFile = aPaymentEntry.collectOnAccountPayments(CollectionSummary.this,
                                                                        invoiceDetailsMap,
                                                                        paymentEntriesMap,
                                                                        arDetailsMap,
                                                                        "MANUAL");
                if (AppConfig.autoEmailFlag == 1) {
                    String sendtoAddress = AppConfig.reportEmailID;
                    AppUtils.sendMail(sendtoAddress, 2, currentFile,null);
                }
            }

            // Reached only if collection did not throw. On an exception the activity stays open
            // with the shared lists intact.
            Toast.makeText(CollectionSummary.this, getString(R.string.Msg_PaymentCollectSuccess), Toast.LENGTH_SHORT).show();

            // clear the contents
            clearCollections();

            setResult(RESULT_OK, new Intent());
            finish();
        } catch (Exception e) {
            FileLogger.logException("paymentEntry", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Collect Payment Entry Logic
     */
    public final void paymentEntryForInvoice() {
        try {
            // If the extra is absent the amount is 0, so any non-zero payment fails the
            // full-amount check below unless partial collection is on.
            invoiceAmount = getIntent().getDoubleExtra(invoiceAmountExtraKey, 0);
            // Example: with partialInvoiceCollection not 1, invoice 500 and paid 300, the user
            // sees a toast and nothing is posted. Paid 500 or paid 0 passes. The comparison is
            // exact after rounding totalPaid.
            totalPaid = AppUtils.roundDecimal(cashTotal + paidChequeTotal + clearedChequeTotal + mmtTotal, AppStartup.getDecimalPlaces());

            // Invoice Credit Check
            if (AppConfig.partialInvoiceCollection != 1
                    && totalPaid != invoiceAmount
                    && totalPaid != 0) {
                Toast.makeText(CollectionSummary.this, getString(R.string.Msg_AmountFullyAdjusted), Toast.LENGTH_LONG).show();
                return;
            }

            // Route type 2 rejects an invoice with nothing paid, and route type 1 rejects one with
            // anything paid. Each stops with its own toast.
            if (RouteControlDao.getRouteType() == 2) {
                if (totalPaid == 0) {
                    Toast.makeText(CollectionSummary.this, getString(R.string.Msg_CashInvoiceAllowedForRoute), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (RouteControlDao.getRouteType() == 1) {
                if (totalPaid > 0) {
                    Toast.makeText(CollectionSummary.this, getString(R.string.Msg_CreditInvoiceAllowedForRoute), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (totalPaid == 0) {               // Nothing collected: credit checks apply

                // The price level stays 1 for the credit path. It is set back to 0 only by the
                // paid branch, or by sales mode 0 when the amount is negative.
                InvoiceWriter.setPriceLevel((byte) 1);

                // A credit check mode outside 0 to 3 returns silently, with no toast and no
                // finalisation.
                if (RouteSettings.getCreditCheckMode() != 0
                        && RouteSettings.getCreditCheckMode() != 1
                        && RouteSettings.getCreditCheckMode() != 2
                        && RouteSettings.getCreditCheckMode() != 3)
                    return;

                // In sales mode 0, the only check is the invoice amount against route
                // availableCredit, and this branch returns in every case without finalising. For
                // example, invoice 400 against credit 300 shows a toast, and 200 shows nothing.
                if (CustomerData.getSalesMode() == 0) {
                    if (invoiceAmount > availableCredit) {
                        Toast toast = Toast.makeText(CollectionSummary.this, getString(R.string.Msg_NoEnoughCredit), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        if (invoiceAmount < 0)
                            InvoiceWriter.setPriceLevel((byte) 0);
                    }
                    return;
                }


                // Route type 6 skips the invoice limit check. Mode 2 asks before continuing the
                // checks, mode 3 finalises at once and skips the remaining checks, and any other
                // mode shows a toast and stops.
                if (invoiceAmount > CreditControl.getInvoiceCreditLimit()
                         && RouteControlDao.getRouteType() != 6) {

                    if (RouteSettings.getCreditCheckMode() == 2) {

                        Builder alert = new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_Prompt))
                                .setMessage(getString(R.string.Msg_InvoiceCreditExceed) + " " + getString(R.string.Msg_DoUWantToContinue))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("Credit limit exceeded - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                                        creditOverrideConfirmed = true;
                                        // Accepting the prompt records the override and moves on
                                        // to the intra-day check.
                                        checkIntraDayCredit();
                                    }
                                })
                                .setNegativeButton(getString(R.string.Msg_No), null);

                        alert.show();
                    } else if(RouteSettings.getCreditCheckMode() == 3) {
                        finalizeInvoice();
                    } else {
                        Toast toast = Toast.makeText(CollectionSummary.this, getString(R.string.Msg_InvoiceCreditExceed), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    checkIntraDayCredit();
                }
            } else {        // Amount collected
                // When anything was paid, all credit checks are skipped and the invoice finalises
                // at price level 0.
                InvoiceWriter.setPriceLevel((byte) 0);
                finalizeInvoice();
            }
        }
        catch (Exception e) {
            FileLogger.logException("paymentEntryForInvoice", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Checks and validates intra day credit utilization
     */
    public final void checkIntraDayCredit() {
        // Example: today's invoices of 800 plus an invoice of 300 make 1100, which exceeds a limit
        // of 1000. Here only mode 2 prompts; every other mode, including 3, shows a toast and
        // stops.
        if (CustomerData.getTodaysInvoiceTotal(this) + invoiceAmount > CreditControl.getIntradayCreditLimit()
                && RouteControlDao.getRouteType() != 6) {

            if (RouteSettings.getCreditCheckMode() == 2) {
                Builder alert = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_IntraDayCreditExceed) + " " + getString(R.string.Msg_DoUWantToContinue))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){

                            public void onSafeDialogClick(DialogInterface dialog, int which) {

                                FileLogger.writeTaggedLog("Intra day credit limit exceeded - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                                creditOverrideConfirmed = true;
                                checkCreditLimit();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), null);

                alert.show();
            } else {
                Toast toast = Toast.makeText(CollectionSummary.this,
                                            getString(R.string.Msg_IntraDayCreditExceed), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            checkCreditLimit();
        }
    }

    /**
     * Checks and validates credit limit utilization
     */
    public final void checkCreditLimit() {
        // With the flag at 1, the limit is route plus customer credit: 300 + 200 = 500, so an
        // invoice of 600 exceeds it. Otherwise only the customer's intraDayCreditAvailable is
        // used. Route type 6 skips both tests.
        if (RouteSettings.getIntradayCreditFlag() == 1) {
            if (invoiceAmount > availableCredit + intraDayCreditAvailable
                    && RouteControlDao.getRouteType() != 6) {
                if (RouteSettings.getCreditCheckMode() == 2) {
                    Builder alert = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_CreditLimit_Exceeded) + " " + getString(R.string.Msg_DoUWantToContinue))
                            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){

                                public void onSafeDialogClick(DialogInterface dialog, int which) {

                                    FileLogger.writeTaggedLog("Credit limit exceeded - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                    ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                                    creditOverrideConfirmed = true;
                                    checkCreditDays();
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_No), null);

                            alert.show();
                } else {
                    Toast toast = Toast.makeText(CollectionSummary.this, getString(R.string.Msg_CreditLimit_Exceeded), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                checkCreditDays();
            }
        } else {
            if (invoiceAmount > intraDayCreditAvailable
                    && RouteControlDao.getRouteType() != 6) {
                if (RouteSettings.getCreditCheckMode() == 2) {
                    Builder alert = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_CreditLimit_Exceeded) + " " + getString(R.string.Msg_DoUWantToContinue))
                            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                public void onSafeDialogClick(DialogInterface dialog, int which) {

                                    FileLogger.writeTaggedLog("Credit Limit Exceeded - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                    ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                                    creditOverrideConfirmed = true;
                                    checkCreditDays();
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_No), null);

                    alert.show();
                } else {
                    Toast toast = Toast.makeText(CollectionSummary.this, getString(R.string.Msg_CreditLimit_Exceeded), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                checkCreditDays();
            }
        }
    }

    /**
     * Checks and validates credit days
     */
    public final void checkCreditDays() {
        // The credit-days test applies only when the flag is 1 and the invoice is positive. If an
        // aged invoice exists, mode 2 prompts and then asks for the password, and other modes show
        // a toast. If none exists, the invoice finalises only when the license note contains the
        // tag; otherwise nothing happens, even if an override was confirmed.
        if (RouteSettings.getCreditDaysFlag() == 1
                && invoiceAmount > 0) {
            if (CreditControl.isAgedInvoicePresent()) {

                if (RouteSettings.getCreditCheckMode() == 2) {
                    Builder alert = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_CreditDays_Exceeded) + " " + getString(R.string.Msg_DoUWantToContinue))
                            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                public void onSafeDialogClick(DialogInterface dialog, int which) {

                                    FileLogger.writeTaggedLog("Credit Days Exceeded - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                    ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
                                    creditOverrideConfirmed = true;
                                    requestDynamicPassword();
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_No), null);

                    alert.show();
                } else {
                    Toast toast = Toast.makeText(CollectionSummary.this, getString(R.string.Msg_CreditDays_Exceeded), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TAG)) {
                finalizeInvoice();
            }
        } else if (creditOverrideConfirmed) {           //// override credit flag is set for any credit exceeded check
            requestDynamicPassword();
        } else {
            finalizeInvoice();
        }
    }

    /**
     * Initialize the tab objects
     */
    public final void initTabs() {
        try {
            // Tabs are added in this order: cash if enabled; cheque always in invoice mode,
            // otherwise only when the customer payment type is non-zero; MMT when
            // exchangeRateScale is 1; ageing outside invoice mode. setCurrentTab(0) selects
            // whichever tab was added first.
            final Resources res = getResources();	// Resource object to get Drawables
            final TabHost tabHost = getTabHost();	// The activity TabHost
            final TabHost.TabSpec cashSpec, chequeSpec, mmtSpec;				// Reusable TabSpec for each tab
            Intent intent;	// Reusable Intent for each tab

            if(AppConfig.cashCollectionFlag == 1){
                // Create an intent to launch an Activity for the tab (to be reused)
                intent = new Intent().setClass(this, CashCollectionSummary.class);
                intent.putExtra(invoiceExtraKey, isInvoiceMode);
                // Initialize a TabSpec for each tab and add it to the TabHost
                cashSpec = tabHost.newTabSpec(getString(R.string.LblText_Cash)).setIndicator(getString(R.string.LblText_Cash),
                        res.getDrawable(R.drawable.tab_icon_cash)).setContent(intent);
                tabHost.addTab(cashSpec);
            }

            if(!isInvoiceMode){
                if(CustomerData.getPaymentType() != 0){
                    intent = new Intent().setClass(this, ChequeCollectionSummary.class);
                    chequeSpec = tabHost.newTabSpec(getString(R.string.LblText_Cheque)).setIndicator(getString(R.string.LblText_Cheque),
                            res.getDrawable(R.drawable.tab_icon_cheque)).setContent(intent);
                    tabHost.addTab(chequeSpec);
                }
            }else{
                intent = new Intent().setClass(this, ChequeCollectionSummary.class);
                // Only the cash tab and the invoice-mode cheque tab receive the INVOICE extra; the
                // other tabs start without it.
                intent.putExtra(invoiceExtraKey, isInvoiceMode);
                chequeSpec = tabHost.newTabSpec(getString(R.string.LblText_Cheque)).setIndicator(getString(R.string.LblText_Cheque),
                        res.getDrawable(R.drawable.tab_icon_cheque)).setContent(intent);
                tabHost.addTab(chequeSpec);
            }

            if (AppConfig.exchangeRateScale == 1) {
                intent = new Intent().setClass(this, MMTCollectionSummary.class);
                mmtSpec = tabHost.newTabSpec(getString(R.string.LblText_MMT)).setIndicator(getString(R.string.LblText_MMT),
                        res.getDrawable(R.drawable.tab_icon_cash)).setContent(intent);
                tabHost.addTab(mmtSpec);
            }

            if (!isInvoiceMode) {
                intent = new Intent().setClass(this, AgingCollectionSummary.class);
                TabHost.TabSpec ageSpec = tabHost.newTabSpec(getString(R.string.LblText_Ageing)).setIndicator(getString(R.string.LblText_Ageing),
                        res.getDrawable(R.drawable.tab_icon_aging_invoice)).setContent(intent);
                tabHost.addTab(ageSpec);
            }
            tabHost.setCurrentTab(0);
            // Fills the total labels from the shared entries as they stand once the tabs are
            // built.
            updateTotals();
        } catch (Exception e) {
            FileLogger.logException("tabInitialise", e, CollectionSummary.class.getSimpleName());
        }
    }

    /**
     * Only request code 1 with RESULT_OK, which comes from requestDynamicPassword, finalises the
     * invoice. Every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Password accepted
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finalizeInvoice();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // refresh
        AppUtils.setLanguage(this);
        if(optionsMenu!=null) {
            optionsMenu.close();
            optionsMenu.clear();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the framework throws if it is
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the activity is already loaded it finishes at once. It then has no layout, no maps
        // and no gesture detector.
        if (AppUtils.checkActivityLoaded((Context) this)) {
            this.finish();
        }
        else {
            setContentView(R.layout.collection_summary_main);
            try {
                FileLogger.logWithTag("Collection summary oncreate", getClass().getName());
                // Setting the default result first means any exit other than a successful post
                // reports RESULT_CANCELED.
                setResult(RESULT_CANCELED, new Intent());
                // initialize
                initialize();
                // initialize tabs
                initTabs();
            } catch (Exception e) {
                FileLogger.logException("onCreate", e, CollectionSummary.class.getSimpleName());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the activity's window goes away. It can still be
        // showing if the quota thread has not reported yet.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        AppUtils.clearDestroyedActivity(this,"CollectionSummary - onDestroy");
        super.onDestroy();
    }

    /**
     * This and the other empty gesture callbacks below do nothing and return false, so onFling is
     * the only gesture this activity acts on.
     */
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Track the swipe movement
        try {

            float deltaX = e2.getX() - e1.getX();
            float deltaY = e1.getY() - e2.getY();

            // Example of a horizontal fling: dx 150, dy 30 and x-velocity 400 pass all three
            // thresholds. A rightward fling (dx positive) cancels and finishes; a leftward one is
            // consumed with no action.
            if (Math.abs(deltaY) < 250.0F
                    && Math.abs(velocityX) >= 200.0F
                    && Math.abs(deltaX) >= 120.0F) {
                if (deltaX > 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return true;
            } else if (Math.abs(deltaX) < 250.0F
                    && Math.abs(velocityY) >= 200.0F
                    && Math.abs(deltaY) >= 120.0F) {
                return true;
            }
        } catch (Exception e) {
            FileLogger.logException("onFling", e, CollectionSummary.class.getSimpleName());
        }
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press, with repeat count 0, shows the confirmation. Every key
        // returns false and super.onKeyDown is never called.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            try {
                FileLogger.logWithTag("Collection summary onKeyDown clicked", getClass().getName());
                confirmGoBack();
            } catch (Exception e) {
                FileLogger.logException("onKeyDown", e, CollectionSummary.class.getSimpleName());
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language is applied again on each resume so screens reached from here use the
        // current locale.
        AppUtils.setLanguage(this);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Shows the status bar for a while, then hides it again
     */
    public void onToggleStatusbar(View view) {
        try {
            // Swapping the flags shows the status bar. The timer fires once after TOGGLE_DELAY_MS
            // on its own thread and cancels itself, then posts the flag change to the UI thread,
            // where window flags must be changed. Each call starts its own timer.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   							//SHOWING the Status Bar
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer statusBarTimer = new Timer();
            statusBarTimer.schedule(new TimerTask(){
                public void run() {
                    statusBarTimer.cancel();
                    runOnUiThread(new Runnable(){
                        public void run(){
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 							//HIDING the Status Bar
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.TOGGLE_DELAY_MS);
        } catch (Exception e) {
            FileLogger.logException("onToggleStatusbar", e, CollectionSummary.class.getSimpleName());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself go to the gesture detector and are always
        // reported as consumed.
        gestureDetector.onTouchEvent(event);
        return true;
    }

}
