/*
 * Summarises the payments held in CollectionsV2 across pager tabs and, once the user confirms,
 * either finalises an invoice or records a stand-alone collection. Confirmation runs
 * validateCollection, which first calls mapRtccdDetails to turn the shared static payment entries
 * into paymentDetails rows and per-type totals. The invoice path then runs paymentEntryForInvoice,
 * a chain of credit checks, an optional dynamic password, saveFinalizeInvoice and optional
 * printing or signature capture. The collection path builds arDetails and pendingInvoices for
 * PaymentCollector. Both paths null the CollectionsV2 lists after saving; the back prompt sets
 * RESULT_CANCELED, while completed paths set RESULT_OK.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.CollectionPagerAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.data.PromotionCalculator;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.presales.finalise.TransactionFinaliser;
import app.core.model.OrderLines;
import app.report.PrintLogRepository;
import app.report.VoucherXmlWriter;
import app.reports.order.ChequeSummaryFragment;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CollectionSummaryV1 extends XnappBaseFragmentActivity {
    /**
     * Static, so every instance shares these labels; loadTotals reassigns them from the current
     * layout each time it runs.
     */
    public static TextView mTxtVw_ccash;
    public static TextView mTxtVw_cCheque;
    /**
     * Pager positions of the optional tabs, or -1 when a tab is not shown; initTabs hands them out
     * from a running counter, so their values depend on which tabs come before them.
     */
    public static int tab_cash;
    public static int tab_cheque;
    public static int tab_type_2;
    public static int tab_mmt;
    public static int tab_mqr;

    /**
     * Intent extra keys: initialize reads the invoice and allocation flags, and
     * paymentEntryForInvoice reads the invoice amount and payment type.
     */
    public static String PAYMENT_TYPE_EXTRA = "PAYMENT_TYPE";
    public static String ALLOCATION_EXTRA = "ALLOCATION";
    public static String INVOICE_EXTRA = "INVOICE";
    public static String INVOICE_AMOUNT_EXTRA = "INVOICE_AMOUNT";
    public SlidingTabLayout mSlidingTabLayout;
    public ViewPager mPager;
    /**
     * isInvoice selects the invoice-finalising path in validateCollection, and isAllocation
     * selects allocation mode for stand-alone collections.
     */
    public boolean isInvoice = false;
    public boolean isAllocation = false;
    /**
     * The per-type totals are rebuilt by mapRtccdDetails on each confirmation; finalAmount is
     * their rounded sum, recomputed in paymentEntryForInvoice and again in saveFinalizeInvoice.
     */
    public double cashTotal = 0, chequeTotal = 0, creditTotal = 0, finalAmount = 0, typeThreeTotal = 0, typeFourTotal = 0;
    /**
     * creditAvailable and remainingCreditLimit are set in initialize only when isInvoice is true;
     * invoiceTotal comes from the intent in paymentEntryForInvoice.
     */
    public double invoiceTotal, creditAvailable = 0, remainingCreditLimit = 0;
    /**
     * Sum of type-4 entries; loadTotals recomputes it, and initTabs uses it to choose between the
     * type-3 tab and the type-4 tab.
     */
    public double mmtAmount;
    /**
     * Set when the user accepts any over-limit prompt; checkCreditDays then routes to the dynamic
     * password screen instead of finalising directly.
     */
    public boolean userConfirmed = false;
    /**
     * Both maps are keyed by "prefix-number" strings such as "INV-42"; each value is a field-name
     * to string map that is passed to PaymentCollector or TransactionFinaliser.
     */
    public HashMap<String, HashMap<String, String>> pendingInvoices, arDetails;
    /**
     * Keyed by row numbers that start at 1 and rise by one for each payment entry that
     * mapRtccdDetails keeps.
     */
    public HashMap<Integer, HashMap<String, String>> paymentDetails;
    public int mTabCount = 0;
    public String comment = "";
    public ProgressDialog mProgress;
    /**
     * Request code for the signature capture screen; the code also uses 1 for the dynamic password
     * screen and 2 for the cheque edit return.
     */
    public int mCaptureRequestCode = 5;
    public String tinNumber = "";

    /**
     * Handles print-result broadcasts. It is registered in initialize with a broadcast permission,
     * so only senders holding that permission reach it, and it is unregistered in onDestroy.
     */
    public BroadcastReceiver printInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            String strAction = pIntent.getAction();
            if (!strAction.equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT")) {
                return;
            } else if (pIntent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase("")) {
                return;
            } else {
                int iPrintStatus = pIntent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
                String strDocumentNo = pIntent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");

                FileLogger.logWithTag("printInfoReceiver- iPrintStatus->" + iPrintStatus + "::strDocumentNo->" + strDocumentNo, getClass().getName());

                // Status 2 is the only status that records print logs and closes the screen; every
                // other listed status only shows a toast, and unlisted values do nothing.
                switch (iPrintStatus) {
                    case 0:
                        Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_PrintError), Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        if (strDocumentNo != null) {
                            // The document number may carry several numbers joined by '|', for
                            // example "A1|A2" gives two entries, and each non-empty entry gets its
                            // print log updated.
                            String[] strDocNoList = strDocumentNo.split("\\|");
                            for (String strDocNo : strDocNoList) {
                                if (!strDocNo.equals("") && strDocNo.length() > 0) {
                                    PrintLogRepository printLogRepository = new PrintLogRepository(CollectionSummaryV1.this);
                                    printLogRepository.updatePrintLog(strDocNo);
                                }
                                // The toast text depends on the licence note: a match with the XML
                                // licence code reports XML creation, and any other value reports a
                                // completed print.
                                String message = LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.XML_LICENSE_CODE) ? "XML Created" : CollectionSummaryV1.this.getString(R.string.Msg_PrintCompleted);
                                Toast.makeText(CollectionSummaryV1.this, message, Toast.LENGTH_LONG).show();
                                // Sets RESULT_OK and finishes the activity from inside the loop
                                // over document numbers.
                                finishWithResult();
                            }
                        }
                        break;
                    case 3:
                        Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        // Prefixes the configured printer address to the not-paired message.
                        Toast.makeText(CollectionSummaryV1.this, AppConfig.btPrinterAddress + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG).show();
                        break;
                    case 7:
                        Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppUtils.checkActivityLoaded returns true, the activity finishes before any layout,
        // toolbar or receiver is set up.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.collection_summary_main_v1);
        // The toolbar shows a single menu item, item_next, which onHeaderMenuItemClicked routes to
        // btnDone.
        configureToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_CollectionSummary));
        try {
            FileLogger.logWithTag("Collection summary oncreate", this.getClass().getName());
            // Defaults the result to cancelled, so any exit that never sets RESULT_OK reports a
            // cancel to the caller.
            setResult(RESULT_CANCELED, new Intent());
            initialize();
        } catch (Exception ew) {
            FileLogger.logException("onCreate", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CollectionSummary - onDestroy");
        unregisterReceiver(printInfoReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press of a repeat sequence and asks for confirmation before
        // leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            try {
                FileLogger.logWithTag("Collection summary onKeyDown clicked", CollectionSummaryV1.this.getClass().getName());
                confirmGoBack();
            } catch (Exception ew) {
                FileLogger.logException("onKeyDown", ew, CollectionSummaryV1.class.getSimpleName());
            }
        }
        return false;
    }

    @Override
    public boolean onHeaderMenuItemClicked(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    // The next menu item starts the same confirmation flow as a done button, with
                    // no view passed in.
                    btnDone(null);
                    break;
                default:
                    return false;
            }
        } catch (Exception ew) {
            FileLogger.logException("onOptionsItemSelected2", ew, CollectionSummaryV1.class.getSimpleName());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns from the dynamic password screen; only RESULT_OK moves on to
        // finalizeInvoice, and any other result leaves the invoice unsaved on this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finalizeInvoice();
        } else if (requestCode == 2) {
            // This is the tag FragmentPagerAdapter gives its fragments
            // ("android:switcher:<pagerId>:<position>"). The cast assumes the current page is the
            // cheque summary whenever code 2 returns. Any return from the edit screen lets rows be
            // tapped again.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_collection + ":" + mPager.getCurrentItem());
            if (currentFragment != null) {
                ChequeSummaryFragment.setPendingEdit((ChequeSummaryFragment) currentFragment, false);
                // The cheque list reloads only when the edit screen returned RESULT_OK.
                if (resultCode == RESULT_OK)
                    ((ChequeSummaryFragment) currentFragment).refreshData();
            }
        } else if (requestCode == mCaptureRequestCode) {
            // Any result from the signature capture screen ends this screen with RESULT_OK.
            finishWithResult();
        }
    }

    /**
     * Hands out pager positions in a fixed order: cash, cheque, type 3, type 4, then type 2. For
     * example, with headerHeight 1, no invoice, a non-zero customer payment type, no finished
     * collection, exchangeRateScale 0 and bank credit off, the positions are cash 0, cheque 1 and
     * type_2 2, and mTabCount ends at 3.
     */
    public final void initTabs() {

        try {
            // loadTotals must run first, because the mmtAmount it computes decides below whether
            // the type-3 tab or the type-4 tab is added.
            loadTotals();
            // Every position is reset to -1 and the counter to zero, so a second call does not
            // keep positions from an earlier layout.
            tab_cash = -1;
            tab_cheque = -1;
            tab_type_2 = -1;
            tab_mmt = -1;
            tab_mqr = -1;
            mTabCount = 0;
            if (AppConfig.headerHeight == 1) {
                tab_cash = mTabCount++;
            }

            // Outside invoices, the cheque tab needs a non-zero customer payment type and an
            // unfinished collection; for invoices it needs only the unfinished collection.
            if (isInvoice == false) {//spot sales/collection
                if (CustomerData.getPaymentType() != 0 && !CollectionsV2.collectionDone)// not cash customer
                {
                    tab_cheque = mTabCount++;
                }
            } else //invoice
            {
                if (!CollectionsV2.collectionDone)
                {
                    tab_cheque = mTabCount++;
                }
            }

            // The type-3 and type-4 tabs exclude each other through mmtAmount: the first needs it
            // to be zero, the second needs it to be positive. Either tab can also be absent when
            // its own flag is off.
            if (AppConfig.exchangeRateScale == 1 && mmtAmount == 0) {
                tab_mmt = mTabCount++;
            }
            if (CustomerSalesInfo.getBankCreditEnabled() == 1 && mmtAmount > 0) {
                tab_mqr = mTabCount++;
            }
            // The type-2 tab exists only outside invoices and always takes the last position.
            if (isInvoice == false) {
                tab_type_2 = mTabCount++;
            }
        } catch (Exception ew) {
            FileLogger.logException("tabInitialise", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Sums the shared payment entries by payment type and writes the cash, cheque and type-3
     * totals to the summary labels; the type-4 sum goes to the mmtAmount field.
     */
    public final void loadTotals() {
        mTxtVw_cCheque = findViewById(R.id.txt_TotalChequeAmount);
        mTxtVw_ccash = findViewById(R.id.txt_TotalCashAmount);
        TextView mTxtVw_cTwo = findViewById(R.id.txt_TotalMMTAmount);
        // The type-3 label and value are made visible only when exchangeRateScale is 1; otherwise
        // they keep their layout visibility.
        if (AppConfig.exchangeRateScale == 1) {
            findViewById(R.id.txt_TotalMMT_labl).setVisibility(View.VISIBLE);
            mTxtVw_cTwo.setVisibility(View.VISIBLE);
        }
        double cCheque = 0;
        double cash = 0;
        double cTwo = 0;
        // Zeroed before summing, so repeated calls do not add onto an earlier total.
        mmtAmount = 0;
        try {
            // Cash, cheque, type 3 and type 4 amounts are each summed across all entries.
            for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++) {
                if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 1)//cash(Bill) denom to bill
                    cash += CollectionsV2.paymentEntries.get(i).getPaidAmount();
                else if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 2)//cheque
                    cCheque = cCheque + CollectionsV2.paymentEntries.get(i).getPaidAmount();
                else if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 3)//mmt
                    cTwo += CollectionsV2.paymentEntries.get(i).getPaidAmount();
                else if (CollectionsV2.paymentEntries.get(i).getPaymentType() == 4)//mqr
                    mmtAmount += CollectionsV2.paymentEntries.get(i).getPaidAmount();
            }
            // Entries with any type other than 1 to 4 are skipped in the sums above.
            mTxtVw_cCheque.setText(AppUtils.formatDecimal(cCheque));
            mTxtVw_ccash.setText(AppUtils.formatDecimal(cash));
            mTxtVw_cTwo.setText(AppUtils.formatDecimal(cTwo));
            // With bank credit on and a positive type-4 sum, the shared label is renamed and shows
            // the type-4 total instead; for example, type 3 at 50 and type 4 at 20 display 20.
            if (CustomerSalesInfo.getBankCreditEnabled() == 1 && mmtAmount > 0) {
                ((TextView) findViewById(R.id.txt_TotalMMT_labl)).setText(R.string.LblText_MQR);
                mTxtVw_cTwo.setText(AppUtils.formatDecimal(mmtAmount));
            }
        } catch (Exception ew) {
            FileLogger.logException("getTotalAmount", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Loads required values to views
     */
    public final void initialize() {
        try {
            // Registered before the remaining setup, so the receiver is live even if a later step
            // throws into the catch below.
            registerReceiver(printInfoReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
            mmtAmount = 0;

            // Both flags default to false when the caller leaves the extra out.
            isInvoice = getIntent().getBooleanExtra(INVOICE_EXTRA, false);
            isAllocation = getIntent().getBooleanExtra(ALLOCATION_EXTRA, false);
            pendingInvoices = new HashMap<>();
            arDetails = new HashMap<>();
            paymentDetails = new HashMap<>();
            // remainingCreditLimit is clamped at zero. A limit of 1000 with 1200 due gives 0,
            // while 300 due gives 700; creditAvailable is the route limit minus the route credit
            // already used and is not clamped.
            if (isInvoice) {
                if ((CreditControl.getCustomerBalanceDue()) > (CreditControl.getCreditLimit())) {
                    remainingCreditLimit = 0;
                } else {
                    remainingCreditLimit = CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue();
                }
                creditAvailable = RouteSettings.getCreditLimit() - RouteSettings.getUsedRouteCredit();
            }
            // initTabs must run before the adapter is built, because the adapter receives
            // mTabCount.
            initTabs();

            mPager = findViewById(R.id.pager_collection);
            mSlidingTabLayout = findViewById(R.id.sliding_tabs_collection);

            CollectionPagerAdapter mPagerAdapterTwo = new CollectionPagerAdapter(getSupportFragmentManager(), this, mTabCount);
            mPager.setAdapter(mPagerAdapterTwo);
            mSlidingTabLayout.setViewPager(mPager);
            // Moves the pager to the first existing tab once the tabs are attached.
            selectInitialTab();
        } catch (Exception ew) {
            FileLogger.logException("initialize", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Fills arDetails for stand-alone collections. Against invoices it keeps only those whose paid
     * amount differs from the amount already paid, for example already paid 100 and paid 150;
     * invoices left unchanged are skipped.
     */
    public final void mapArDetails() {
        String invoiceId;
        try {
            if (!CollectionsV2.isOnAccount) {
                for (CollectionsV2.Invoice inv : CollectionsV2.allInvoices) {
                    HashMap<String, String> set = new HashMap<>();
                    if ((inv.getPaidAmount() - inv.getAlreadyPaid()) != 0) {
                        set.put("AlreadyPaid", String.valueOf(inv.getAlreadyPaid()));
                        set.put("BalanceAmount", String.valueOf(inv.getBalanceAmount()));
                        set.put("PaidAmount", String.valueOf(inv.getPaidAmount()));
                        set.put("InvoicePrefix", AppUtils.nullToEmpty(inv.getInvoicePrefix()));
                        set.put("InvoiceNumber", String.valueOf(inv.getInvoiceNumber()));
                        set.put("TotalInvoiceAmount", String.valueOf(inv.getTotalInvoiceAmount()));
                        set.put("InvoiceDate", AppUtils.nullToEmpty(inv.getInvoiceDate()));
                        set.put("SAPNo", AppUtils.nullToEmpty(inv.getSapNo()));
                        // The key concatenates the raw prefix, while the stored InvoicePrefix
                        // value goes through nullToEmpty, so the two can differ when the prefix is
                        // null.
                        invoiceId = inv.getInvoicePrefix() + "-" + inv.getInvoiceNumber();
                        arDetails.put(invoiceId, set);
                    }
                }
            } else {
                // On account, all entries are summed into a single "OnAccount-0" row. The sum is
                // kept as a double.
                double invoiceAmount = 0;
                HashMap<String, String> set = new HashMap<>();
                for (CollectionsV2.PaymentEntry entry : CollectionsV2.paymentEntries) {
                    invoiceAmount = invoiceAmount + (entry.getPaidAmount());
                }

                set.put("PaidAmount", String.valueOf(invoiceAmount));
                // The on-account row takes today's date in yyyy-MM-dd form and an empty prefix
                // with invoice number 0.
                set.put("InvoiceDate", AppUtils.formatCurrentDate("yyyy-MM-dd"));
                set.put("InvoicePrefix", "");
                set.put("InvoiceNumber", "0");
                arDetails.put("OnAccount" + "-" + "0", set);
            }
        } catch (Exception ew) {
            FileLogger.logException("mapArDetails", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Keeps only invoices whose BalanceAmount differs from AmountBalance and stores them in
     * pendingInvoices under the same "prefix-number" key that arDetails uses.
     */
    public final void mapPendingInvoice() {
        try {
            for (CollectionsV2.Invoice inv : CollectionsV2.allInvoices) {
                if (inv.getBalanceAmount() != inv.getAmountBalance()) {
                    HashMap<String, String> set = new HashMap<>();
                    set.put("AmountBal", String.valueOf(inv.getAmountBalance()));
                    set.put("BalanceAmount", String.valueOf(inv.getBalanceAmount()));
                    set.put("PaidAmount", String.valueOf(inv.getPaidAmount()));
                    set.put("InvoicePrefix", AppUtils.nullToEmpty(inv.getInvoicePrefix()));
                    set.put("InvoiceNumber", String.valueOf(inv.getInvoiceNumber()));
                    set.put("AmountPaid", String.valueOf(inv.getAmountPaid()));
                    set.put("LoyaltyPoints", String.valueOf(inv.getLoyaltyPoints()));
                    // InvoiceDate is run through String.valueOf rather than nullToEmpty, unlike in
                    // mapArDetails.
                    set.put("InvoiceDate", String.valueOf(inv.getInvoiceDate()));
                    String invoiceId = inv.getInvoicePrefix() + "-" + inv.getInvoiceNumber();
                    pendingInvoices.put(invoiceId, set);
                }
            }
        } catch (Exception ew) {
            FileLogger.logException("mapPendingInvoice", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Rebuilds paymentDetails rows and the cash, cheque and credit totals from the shared entries;
     * the comment field ends up holding the method of the last entry.
     */
    public final void mapRtccdDetails() {
        int row = 1;
        cashTotal = 0;
        chequeTotal = 0;
        creditTotal = 0;
        comment = "";

        try {
            // In allocation mode a zero-amount cash entry is appended to the shared list first, so
            // it becomes one of the rows built below.
            if (isAllocation) {
                setNewRtccdData();
            }
            for (CollectionsV2.PaymentEntry entry : CollectionsV2.paymentEntries) {
                HashMap<String, String> set = new HashMap<>();
                boolean cashDenomination = true;
                // For invoices, cash entries (type 1) are left out of paymentDetails but still
                // added to cashTotal. For example, cash 100 and cheque 50 give one row (the
                // cheque) and a cashTotal of 100.
                if (isInvoice) {
                    if (entry.getPaymentType() == 1) {//bill denomination for cash payment
                        cashDenomination = false;
                    }
                }

                if (cashDenomination) {
                    set.put("CCDID", String.valueOf(entry.getCode()));
                    set.put("TypeCode", String.valueOf(entry.getPaymentType()));
                    set.put("CheckNumber", String.valueOf(entry.getReference()));
                    // Free-text fields go through AppUtils.sqlQuoteOrNull before they are stored,
                    // while numeric and code fields go through String.valueOf.
                    set.put("CheckDate", AppUtils.sqlQuoteOrNull(entry.getName()));
                    set.put("BankDetails", AppUtils.sqlQuoteOrNull(entry.getDescription()));
                    set.put("BranchDetails", AppUtils.sqlQuoteOrNull(entry.getNote()));
                    set.put("Amount", String.valueOf(entry.getPaidAmount()));
                    set.put("PaymentIndicator", String.valueOf(entry.getStatus()));
                    set.put("UpdateIndicator", String.valueOf(entry.getSequence()));
                    set.put("Comment", AppUtils.sqlQuoteOrNull(entry.getMethod()));
                    // The post-increment numbers rows 1, 2, 3 in the order the entries were kept.
                    paymentDetails.put(row++, set);
                }
                if (entry.getPaymentType() == 1)//cash(bill and Denomination)
                {
                    cashTotal = cashTotal + (entry.getPaidAmount());
                } else if (entry.getPaymentType() == 2) {

                    // A cheque counts toward chequeTotal only with status 'P'; the check further
                    // down sends status 'C' cheques to creditTotal, and cheques with any other
                    // status count toward neither.
                    if (String.valueOf(entry.getStatus()).equals("P")) {
                        chequeTotal = chequeTotal + (entry.getPaidAmount());
                    }
                } else if (entry.getPaymentType() == 3)//mmt
                {
                    typeThreeTotal = typeThreeTotal + (entry.getPaidAmount());
                } else if (entry.getPaymentType() == 4)//mqr
                {
                    typeFourTotal = typeFourTotal + (entry.getPaidAmount());
                }
                if (entry.getPaymentType() == 2)
                    if (String.valueOf(entry.getStatus()).equals("C")) {
                        creditTotal = creditTotal + (entry.getPaidAmount());
                    }
                // Overwritten on every pass, so only the last entry's method reaches
                // saveFinalizeInvoice.
                comment = AppUtils.sqlQuoteOrNull(entry.getMethod());
            }
        } catch (Exception ew) {
            FileLogger.logException("mapRTCCD", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Shows a non-cancelable prompt: OK finishes with RESULT_CANCELED, and Cancel only closes the
     * prompt.
     */
    public final void confirmGoBack() {
        FileLogger.logWithTag("Collection summary btnBack clicked", CollectionSummaryV1.class.getName());
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionSummaryV1.this);
        alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
        alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FileLogger.writeTaggedLog(" go back - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                setResult(RESULT_CANCELED);
                finish();
            }
        }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FileLogger.writeTaggedLog("go back - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks the user to confirm, then runs validateCollection; when validation fails, a failure
     * dialog follows.
     */
    private void btnDone(View v) {
        FileLogger.logWithTag("Collection summary done button clicked", CollectionSummaryV1.class.getName());

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionSummaryV1.this);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));
        alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantToContinue))
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                        FileLogger.writeTaggedLog("Do you want to continue - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        // validateCollection returns false when every invoice quantity is zero,
                        // when a collection has no entries, or when it throws.
                        if (!validateCollection()) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionSummaryV1.this);
                            alertDialogBuilder.setIcon(R.drawable.alert);
                            alertDialogBuilder.setTitle(R.string.Msg_Title_Alert);
                            alertDialogBuilder.setMessage(CollectionSummaryV1.this.getString(R.string.Msg_Invoice_taking_failed)).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancels the earlier promotion, then closes the
                                            // screen with RESULT_OK.
                                            new PromotionCalculator(CollectionSummaryV1.this).cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog("CollectionSummaryV1 - Finish: InvoiceSales Failed", getClass().getSimpleName(), 4, "NAV");
                                            setResult(RESULT_OK);
                                            finish();

                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FileLogger.writeTaggedLog("Do you want to continue - No clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

                    }
                }).show();

    }

    /**
     * mapRtccdDetails always runs first, because both paths below read the totals and rows it
     * builds. The invoice path needs at least one line with a positive order quantity. It returns
     * true as soon as paymentEntryForInvoice has been called, even if that method stopped on a
     * validation toast.
     */
    public final boolean validateCollection() {
        boolean isAllQtyZero = true;
        boolean isSuccess = false;
        try {
            mapRtccdDetails();
            if (isInvoice) {
                for (OrderLines.OrderLine line : InvoiceSales.mainOrderList) {
                    if (line.getOrderQuantity() > 0) {
                        isAllQtyZero = false;
                        break;
                    }
                }
                if (isAllQtyZero) {
                    // quantity all zero don't perform invoice finalize
                } else {
                    paymentEntryForInvoice();
                    isSuccess = true;
                }
            } else {
                // A stand-alone collection with no entries is refused unless it is an allocation;
                // in allocation mode the placeholder from setNewRtccdData already makes the list
                // non-empty.
                if (CollectionsV2.paymentEntries.size() == 0 && !isAllocation) {
                    Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_Failed) + ". No collection entry.", Toast.LENGTH_SHORT).show();
                } else {
                    mapArDetails();
                    mapPendingInvoice();
                    submitPaymentEntry();
                    isSuccess = true;
                }
            }
            return isSuccess;
        } catch (Exception ew) {
            FileLogger.logException("btnDone", ew, CollectionSummaryV1.class.getSimpleName());
            return false;
        }
    }

    /**
     * First link of the credit chain: checkIntraDayCredit, then checkCreditLimit, then
     * checkCreditDays. Today's invoice total plus this invoice is compared with the intraday
     * limit; for example, 800 plus 300 against 1000 exceeds it. Route type 6 skips the check.
     * Credit mode 2 asks for confirmation, and any other mode shows a toast and stops.
     */
    public final void checkIntraDayCredit() {
        if (((CustomerData.getTodaysInvoiceTotal(this)) + invoiceTotal) > (CreditControl.getIntradayCreditLimit()) && RouteControlDao.getRouteType() != 6) {
            if (RouteSettings.getCreditMode() == 2) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_IntraDayCreditExceed) + " " + getString(R.string.Msg_DoUWantToContinue)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("Intra day credit limit exceeded - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        userConfirmed = true;
                        checkCreditLimit();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), null).show();
            } else {
                Toast.makeText(this, getString(R.string.Msg_IntraDayCreditExceed), Toast.LENGTH_LONG).show();
            }
        } else {
            checkCreditLimit();
        }
    }

    /**
     * With credit check mode 1, the invoice is compared with the route credit plus the customer's
     * remaining limit; for example, 500 against 200 plus 250 exceeds it. Any other check mode
     * compares it with the remaining limit alone. An accepted prompt sets userConfirmed and moves
     * on to checkCreditDays.
     */
    public final void checkCreditLimit() {
        if (RouteSettings.getCreditCheckMode() == 1) {
            if ((invoiceTotal) > (creditAvailable + remainingCreditLimit) && RouteControlDao.getRouteType() != 6) {
                if (RouteSettings.getCreditMode() == 2) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_CreditLimit_Exceeded) + " " + getString(R.string.Msg_DoUWantToContinue)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Credit limit exceeded - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            userConfirmed = true;
                            checkCreditDays();
                        }
                    }).setNegativeButton(getString(R.string.Msg_No), null).show();
                } else {
                    Toast.makeText(this, getString(R.string.Msg_CreditLimit_Exceeded), Toast.LENGTH_LONG).show();
                }
            } else {
                checkCreditDays();
            }
        } else {
            if ((invoiceTotal) > (remainingCreditLimit) && RouteControlDao.getRouteType() != 6) {
                if (RouteSettings.getCreditMode() == 2) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_CreditLimit_Exceeded) + " " + getString(R.string.Msg_DoUWantToContinue)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Credit Limit Exceeded - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            userConfirmed = true;
                            checkCreditDays();
                        }
                    }).setNegativeButton(getString(R.string.Msg_No), null).show();

                } else {
                    Toast.makeText(this, getString(R.string.Msg_CreditLimit_Exceeded), Toast.LENGTH_LONG).show();
                }
            } else {
                checkCreditDays();
            }
        }
    }

    /**
     * With credit-days mode 1 and a positive invoice, an aged invoice ends this step: mode 2
     * offers to continue through the password screen, and other modes show an advisory whose OK
     * leads nowhere. With no aged invoice, a licence note without the credit code plus a prior
     * confirmation also goes to the password screen.
     */
    public final void checkCreditDays() {
        if (RouteSettings.getCreditDaysMode() == 1 && invoiceTotal > 0) {
            if (CreditControl.isAgedInvoicePresent()) {
                if (RouteSettings.getCreditMode() == 2) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_CreditDays_Exceeded) + " " + getString(R.string.Msg_DoUWantToContinue)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Credit Days Exceeded - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            userConfirmed = true;
                            startDynamicPassword();
                        }
                    }).setNegativeButton(getString(R.string.Msg_No), null).show();
                } else {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_ClearPendingInvoice)).setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Please Clear the Pending Invoice - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }).show();
                }
                return;
            } else if (!(LocationConfig.getLicenseNote().contains(AppConstants.CREDIT_LICENSE_CODE)) && userConfirmed) {
                startDynamicPassword();
                return;
            }
        } else if (userConfirmed) {
            startDynamicPassword();
            return;
        }

        // Reached only when no confirmation forces a password. For example, credit-days mode 1, no
        // aged invoice, a licence note containing the credit code and userConfirmed true all end
        // here.
        finalizeInvoice();
    }

    /**
     * Opens the dynamic password screen with request code 1; onActivityResult calls
     * finalizeInvoice only when it returns RESULT_OK.
     */
    public final void startDynamicPassword() {
        Intent intent = new Intent(this, DynamicPassword.class);
        intent.putExtra(DynamicPassword.EXTRA_PASSWORD_TYPE, 5);
        startActivityForResult(intent, 1);
    }

    /**
     * When the last sync flag is 1 on an invoice, the user chooses whether to print: Yes saves and
     * then parses the invoice XML for the TIN dialog, and No finishes with RESULT_OK without
     * calling saveFinalizeInvoice. In every other case the invoice is saved directly.
     */
    public final void finalizeInvoice() {
        try {
            if (LocationConfig.getLastSyncFlag() == 1 && isInvoice) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_DoUWantToPrintTheInvoice)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.logWithTag("EnablePrintOnInvoiceConfirm - Yes", getClass().getName());
                        saveFinalizeInvoice();
                        parseInvoiceXml();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FileLogger.logWithTag("EnablePrintOnInvoiceConfirm - No", getClass().getName());
                        finishWithResult();
                    }
                }).show();
            } else {
                saveFinalizeInvoice();
            }
        } catch (Exception ew) {
            FileLogger.logException("finalizeInvoiceCall", ew, CollectionSummaryV1.class.getSimpleName());
        }

    }

    /**
     * Sets RESULT_OK with an empty intent and closes the screen; this is the shared success exit.
     */
    public final void finishWithResult() {
        try {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } catch (Exception ew) {
            FileLogger.logException("finishActivity", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Called only from mMessageHandler in this class. It shows a toast chosen by finalAmount,
     * where a non-zero amount means a payment was collected. For invoices on route type 6 or under
     * the signature licence, warningLevel 1 asks about a signature, 2 captures one at once, and
     * any other value finishes.
     */
    public final void finalizeAndFinish() {
        try {
            FileLogger.logWithTag("finalizeAndFinishActivity", this.getClass().getName());
            String paidMsg = finalAmount != 0 ? getString(R.string.Msg_PaymentCollectSuccess) : getString(R.string.Msg_InvoiceTakenSuccess);
            Toast.makeText(CollectionSummaryV1.this, paidMsg, Toast.LENGTH_SHORT).show();
            if (isInvoice && (RouteControlDao.getRouteType() == 6 || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SIGNATURE_LICENSE_CODE))) {
                if (AppConfig.warningLevel == 1) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionSummaryV1.this);
                    alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));
                    alertDialogBuilder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature)).setCancelable(false)
                            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int id) {
                                    startCapturePod();
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finishWithResult();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (AppConfig.warningLevel == 2) {
                    startCapturePod();
                } else {
                    finishWithResult();
                }
            } else {
                finishWithResult();
            }
        } catch (Exception ew) {
            FileLogger.logException("finalizeAndFinishActivity", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * The result returns through onActivityResult under mCaptureRequestCode and always finishes
     * the screen.
     */
    public final void startCapturePod() {
        try {
            startActivityForResult(new Intent(this, CapturePOD.class), mCaptureRequestCode);
        } catch (Exception error) {
            FileLogger.logException("startCapturePOD", error, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * With max retries 1, a progress dialog appears and a background thread resets the location
     * quota, posting its result message to mMessageHandler. The rest of this method carries on at
     * the same time on the calling thread.
     */
    public final void saveFinalizeInvoice() {
        try {
            if (LocationConfig.getMaxRetries() == 1) {
                mProgress = ProgressDialog.show(this, "", this.getString(R.string.LblText_Location_QuotaLoading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mMessageHandler.sendMessage(DbCommon.resetPreviousLocationQuota(CollectionSummaryV1.this, CustomerData.getCustomerId()));
                    }
                }).start();
            }
            FileLogger.logWithTag("SaveFinalizeInvoiceCall", this.getClass().getName());
            // Recomputed here because finalizeInvoice can be reached from the password screen; the
            // sum is rounded to AppStartup.getDecimalPlaces() places by AppUtils.roundDecimal.
            finalAmount = AppUtils.roundDecimal(cashTotal + chequeTotal + typeThreeTotal + typeFourTotal + creditTotal, AppStartup.getDecimalPlaces());
            TransactionBase.updateAchievements(CollectionSummaryV1.this, InvoiceSales.mainOrderList, -1);

            TransactionFinaliser transactionFinaliser = new TransactionFinaliser(this);
            // TransactionFinaliser receives the cash total, the last entry's comment, the pending
            // invoices, the payment rows and the rounded final amount.
            transactionFinaliser.finaliseTransactions(cashTotal, comment, pendingInvoices, paymentDetails, finalAmount);
            HeldOrderDao.deleteHeldOrders(this, 2);
            // Sets the static pendingAutoPrint flag on OperationMenu.
            OperationMenu.pendingAutoPrint = true;
            // Must stay last, because the mapping methods in this class read the shared lists it
            // nulls.
            clearCollectionCache();

        } catch (Exception ew) {
            FileLogger.logException("SaveFinalizeInvoiceCall", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Nulls the shared static invoice and payment lists, which ends this collection session for
     * every screen that reads them.
     */
    public final void clearCollectionCache() {
        try {
            CollectionsV2.allInvoices = null;
            CollectionsV2.paymentEntries = null;
        } catch (Exception ew) {
            FileLogger.logException("destroyObjects", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Validates the payment against the invoice amount and route rules, picks the price level, and
     * then either runs the credit chain, finalises, or stops with a toast.
     */
    public final void paymentEntryForInvoice() {
        try {
            invoiceTotal = getIntent().getDoubleExtra(INVOICE_AMOUNT_EXTRA, 0);

            finalAmount = AppUtils.roundDecimal(cashTotal + chequeTotal + creditTotal + typeThreeTotal + typeFourTotal, AppStartup.getDecimalPlaces());

            // For route types 5 and 6, payment type 0 needs some payment and payment type 1
            // forbids one.
            if (RouteControlDao.getRouteType() == 6 || RouteControlDao.getRouteType() == 5) {
                int paymentType = getIntent().getIntExtra(PAYMENT_TYPE_EXTRA, 0);
                if (paymentType == 0 && (finalAmount == 0)) {
                    Toast.makeText(this, getString(R.string.Msg_CashInvoiceAllowForCashOnDelivery), Toast.LENGTH_LONG).show();
                    return;
                } else if (paymentType == 1 && finalAmount > 0) {
                    Toast.makeText(this, getString(R.string.Msg_CreitInvoiceAllowForCreditOnDelivery), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Unless frameCount is 1, a partial payment is refused: the rounded finalAmount must
            // be zero or exactly equal to invoiceTotal. For example, 200 paid on a 250 invoice is
            // rejected.
            if (AppConfig.frameCount != 1 && finalAmount != invoiceTotal && finalAmount != 0) {
                Toast.makeText(this, getString(R.string.Msg_AmountFullyAdjusted), Toast.LENGTH_LONG).show();
                return;
            }
            // Route type 2 requires a payment and route type 1 forbids one; other route types
            // pass.
            if (RouteControlDao.getRouteType() == 2 && finalAmount == 0) {
                Toast.makeText(this, getString(R.string.Msg_CashInvoiceAllowedForRoute), Toast.LENGTH_LONG).show();
                return;
            } else if (RouteControlDao.getRouteType() == 1 && finalAmount > 0) {
                Toast.makeText(this, getString(R.string.Msg_CreditInvoiceAllowedForRoute), Toast.LENGTH_LONG).show();
                return;
            }

            // Price level 0 is used when anything was paid, and level 1 for an invoice with no
            // payment.
            if (finalAmount != 0) {
                InvoiceWriter.setPriceLevel((byte) 0);
            } else {
                InvoiceWriter.setPriceLevel((byte) 1);
                // Credit modes 0 to 3 continue the credit checks; any other mode returns here
                // without finalising.
                if (RouteSettings.getCreditMode() == 0 || RouteSettings.getCreditMode() == 1 || RouteSettings.getCreditMode() == 2 || RouteSettings.getCreditMode() == 3) {
                    // Sales mode 0 ends here. An invoice above creditAvailable shows a toast, a
                    // negative invoice total puts the price level back to 0, and finalizeInvoice
                    // is not called from this branch.
                    if (CustomerData.getSalesMode() == 0) {
                        if (invoiceTotal > creditAvailable) {
                            Toast.makeText(this, getString(R.string.Msg_NoEnoughCredit), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (invoiceTotal < 0) {
                            InvoiceWriter.setPriceLevel((byte) 0);
                        }
                        return;
                    } else {
                        // Route type 6 skips this limit and moves to the intraday check. Credit
                        // mode 2 asks for confirmation, modes 0 and 1 stop with a toast, and mode
                        // 3 falls through to finalizeInvoice without the intraday and credit-limit
                        // checks.
                        if (invoiceTotal > (CreditControl.getInvoiceCreditLimit()) && RouteControlDao.getRouteType() != 6) {
                            if (RouteSettings.getCreditMode() == 2) {
                                new AlertDialog.Builder(CollectionSummaryV1.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_InvoiceCreditExceed) + " " + getString(R.string.Msg_DoUWantToContinue)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("Credit limit exceeded - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                        userConfirmed = true;
                                        checkIntraDayCredit();
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), null).show();
                                return;
                            } else if (RouteSettings.getCreditMode() != 3) {
                                Toast.makeText(CollectionSummaryV1.this, getString(R.string.Msg_InvoiceCreditExceed), Toast.LENGTH_LONG).show();

                                return;
                            }
                        } else {
                            checkIntraDayCredit();
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
            // Reached when a payment was made, or when credit mode 3 let an over-limit invoice
            // through.
            finalizeInvoice();
        } catch (Exception ew) {
            FileLogger.logException("paymentEntryForInvoice", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Records a stand-alone collection or allocation through PaymentCollector, optionally mails
     * the collector's result, then clears the shared lists and finishes with RESULT_OK. If
     * anything throws, the screen stays open.
     */
    public final void submitPaymentEntry() {
        String strAllocationType = "MANUAL";
        String result = "";
        if (isAllocation) {
            strAllocationType = "ALLOCATION";
        }
        try {
            PaymentCollector paymentCollector = new PaymentCollector(this);
            if (CollectionsV2.isOnAccount) {
                // The two collector calls take arDetails and paymentDetails in opposite argument
                // orders, so any change to either signature must keep that order.
                result = paymentCollector.collectOnAccountPayments(this, pendingInvoices, paymentDetails, arDetails, strAllocationType);
                // With autoEmail 1, the string returned by the collector is mailed to the
                // configured report address.
                if (AppConfig.autoEmail == 1) {
                    String to = AppConfig.reportEmailId;
                    AppUtils.sendMail(to, 2, result, null);
                }
            } else {
                result = paymentCollector.collectPayments(this, pendingInvoices, arDetails, paymentDetails, strAllocationType);
                if (AppConfig.autoEmail == 1) {
                    String to = AppConfig.reportEmailId;
                    AppUtils.sendMail(to, 2, result, null);
                }
            }
            String invoiceMsg = isAllocation ? getString(R.string.Msg_AllocationSuccess) : getString(R.string.Msg_PaymentCollectSuccess);
            Toast.makeText(CollectionSummaryV1.this, invoiceMsg, Toast.LENGTH_SHORT).show();

            clearCollectionCache();
            setResult(RESULT_OK, new Intent());
            // Reset so that initTabs shows the cheque tab again the next time a collection opens.
            CollectionsV2.collectionDone = false;
            finish();
        } catch (Exception ew) {
            FileLogger.logException("paymentEntry", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Pull-parses InvoiceWriter.getReportContent(): header fields go into one map, and each detail
     * element becomes its own map, closed at its end tag. The detail maps are then turned into
     * OrderLine objects and handed to the TIN dialog.
     */
    public final void parseInvoiceXml() {
        Map<String, String> Hmap;
        ArrayList<Map<String, String>> dlist;
        try {
            FileLogger.logWithTag("printInvoiceForUL_ET -start", this.getClass().getName());
            Hmap = new HashMap<>();
            Map<String, String> Dmap = new HashMap<>();
            dlist = new ArrayList<>();

            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                XmlPullParser parser = parserFactory.newPullParser();
                parser.setInput(new StringReader(InvoiceWriter.getReportContent()));

                int eventType = parser.getEventType();

                // Whitelists of element names; text under any other element is ignored.
                String[] rt_cddheader = {"LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber", "DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix", "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode", "TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns", "TotalTaxes", "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged", "VoidIndicator", "TransmitIndicator", "NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID", "ProfitCenterID", "NetOffAmountWithTax", "Comments", "PONumber", "HeaderDiscountTaxOffset", "ONIPromotionAmount", "DTPromotionAmount", "HeaderLevelTax"};
                String[] rt_cdddetail = {"LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber", "ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit", "ItemTotalPromotion", "ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription", "NetAmount", "UnitsOfMeasure", "ItemWeight", "DisplayItemQuantity", "ExtendedAmount", "PromotionType", "PromotionPercent", "TaxPercentage", "ConversionFactor", "EANNumber", "SequenceNumber", "ItemTransactionType", "HeaderPromotionComponent", "ItemTaxAmount1", "TaxID", "Category"};

                String currentTag = "", parentTag = "";
                // parentTag stays set after its element ends until the other section starts. Only
                // non-blank text is kept, and only when the name of the element holding it appears
                // in the whitelist for the current section.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = parser.getName().trim();
                        if (currentTag.equals("RtCstTrnHeader")) {
                            // In RTCSTRX header node
                            parentTag = "RtCstTrnHeader";
                        } else if (currentTag.equals("RtCstTrnDetail")) {
                            // In RTCSTRX detail node
                            parentTag = "RtCstTrnDetail";
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (parser.getText() != null && parser.getText().trim().length() > 0) {
                            if (parentTag.equals("RtCstTrnHeader")) {
                                for (int iCount = 0; iCount < rt_cddheader.length; iCount++) {
                                    if (currentTag.equals(rt_cddheader[iCount])) {
                                        Hmap.put(rt_cddheader[iCount], parser.getText().trim());
                                        break;
                                    }
                                }
                            } else if (parentTag.equals("RtCstTrnDetail")) {
                                for (int iCount = 0; iCount < rt_cdddetail.length; iCount++) {
                                    if (currentTag.equals(rt_cdddetail[iCount])) {
                                        Dmap.put(rt_cdddetail[iCount], parser.getText().trim());
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        currentTag = parser.getName().trim();
                        // For example, a detail element holding just ItemCode X adds the map
                        // {ItemCode=X} to dlist, and a new map is started for the next detail.
                        if (currentTag.equals("RtCstTrnDetail")) {
                            // add all details
                            dlist.add(Dmap);
                            Dmap = new HashMap<>();
                        }
                    }
                    eventType = parser.next();
                }
            } catch (Exception e1) {
                FileLogger.logException("printInvoiceForUL_ET-XmlPullParser ", e1, this.getClass().getSimpleName());
            }
        } catch (Exception ew) {
            FileLogger.logException("printInvoiceForUL_ET", ew, CollectionSummaryV1.class.getSimpleName());
            return;
        }
        try {
            // Map To OrderLine
            ArrayList<OrderLines.OrderLine> orderLines = new ArrayList<>();
            VoucherXmlWriter voucherXmlWriter = new VoucherXmlWriter();
            for (Map<String, String> m : dlist) {
                OrderLines lineOwner = new OrderLines();
                // OrderLine is an inner class, so a fresh OrderLines instance serves as the outer
                // object for each line.
                OrderLines.OrderLine line = lineOwner.new OrderLine();
                // Integer.valueOf throws on a missing or non-numeric IsFreeGood, which lands in
                // the catch below and skips the TIN dialog; the other numeric fields use
                // AppUtils.parseDoubleSafe.
                line.setFreeGood(Integer.valueOf(m.get("IsFreeGood")));
                line.setItemCode(m.get("ItemCode"));
                line.setItemDeposit(AppUtils.parseDoubleSafe(m.get("ItemDeposit")));
                line.setItemDescription(m.get("ItemDescription"));
                line.setItemPrice(AppUtils.parseDoubleSafe(m.get("ItemPrice")));
                line.setItemQuantity(AppUtils.parseDoubleSafe(m.get("ItemQuantity")));
                line.setItemPromotion(AppUtils.parseDoubleSafe(m.get("ItemTotalPromotion")));
                line.setNetAmount(AppUtils.parseDoubleSafe(m.get("NetAmount")));
                line.setTransactionType(m.get("TransactionType"));
                line.setUnitsOfMeasure(m.get("UnitsOfMeasure"));
                line.setItemExciseTax(AppUtils.parseDoubleSafe(m.get("ItemExciseTax")));
                line.setItemWeight(m.get("ItemWeight"));
                line.setAlternativeQty(AppUtils.parseDoubleSafe(m.get("AlternativeQty")));
                line.setDisplayItemQuantity(m.get("DisplayItemQuantity"));
                line.setItemTaxAmount(AppUtils.parseDoubleSafe(m.get("ItemTaxAmount1")));
                line.setCategory(m.get("Category"));

                orderLines.add(line);
            }
            // The voucher XML is written only when the user presses OK in this dialog.
            showTinNumberDialog(this, voucherXmlWriter, orderLines, Hmap);

            FileLogger.logWithTag("printInvoiceForUL_ET -Ends", this.getClass().getName());


        } catch (Exception e2) {
            FileLogger.logException("printInvoiceForUL_ET", e2, CollectionSummaryV1.class.getSimpleName());
        }
    }


    /**
     * Picks the starting tab in the order cash, cheque, type 2, type 3, type 4, which differs from
     * the order in which initTabs places them; if no tab exists, the pager stays on its default
     * page.
     */
    public final void selectInitialTab() {
        if (tab_cash != -1) {
            mPager.setCurrentItem(tab_cash);
        } else if (tab_cheque != -1) {
            mPager.setCurrentItem(tab_cheque);
        } else if (tab_type_2 != -1) {
            mPager.setCurrentItem(tab_type_2);
        } else if (tab_mmt != -1) {
            mPager.setCurrentItem(tab_mmt);
        } else if (tab_mqr != -1) {
            mPager.setCurrentItem(tab_mqr);
        }
    }

    /**
     * Appends a placeholder cash entry with status 'D', sequence 0 and amount 0 to the shared
     * list; a CollectionsV2 instance is created only because PaymentEntry is an inner class.
     */
    public final void setNewRtccdData() {
        try {
            CollectionsV2 col = new CollectionsV2();
            CollectionsV2.PaymentEntry newRtCdd = col.new PaymentEntry();
            newRtCdd.setPaymentType(1);// Cash(Bill&Denom)
            newRtCdd.setReference("");
            newRtCdd.setName("");
            newRtCdd.setDescription("");
            newRtCdd.setNote("");
            newRtCdd.setStatus('D');
            newRtCdd.setSequence(0);
            newRtCdd.setPaidAmount(0.0);
            newRtCdd.setMethod("");
            CollectionsV2.paymentEntries.add(newRtCdd);
        } catch (Exception ew) {
            FileLogger.logException("setNewRTCCDData", ew, CollectionSummaryV1.class.getSimpleName());
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, and messages from the quota thread are handled there.
     */
    public Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String m;
            try {
                // Code 31 uses its own network-error text; other codes are mapped by
                // AppUtils.getSyncErrorMessage, and an empty result means no error.
                if (msg.what == 31) {
                    m = getResources().getString(R.string.Msg_Quota_Update_Network_Error);
                } else {
                    m = AppUtils.getSyncErrorMessage(msg.what);
                }
                if (!m.isEmpty()) {
                    if (mProgress != null) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                    Toast.makeText(CollectionSummaryV1.this, m, Toast.LENGTH_LONG).show();
                } else {
                    // Code 1 with no error message counts as success: the promotion quota is reset
                    // and a confirmation toast is shown.
                    if (m.isEmpty() && msg.what == 1) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        PromotionQueries.resetPromotionQuota(CollectionSummaryV1.this);
                        m = getString(R.string.LblText_Location_QuotaUpdated);
                        Toast.makeText(CollectionSummaryV1.this, m, Toast.LENGTH_LONG).show();
                    } else {
                        if (mProgress != null) {
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();

                            }
                        }
                    }
                }
                // Runs after every message, error or not, so the screen moves on to the finishing
                // step whatever the quota reset returned.
                finalizeAndFinish();
            } catch (Exception ew) {
                FileLogger.logException("handleMessage", ew, getClass().getSimpleName());
            }
        }
    };

    /**
     * A non-cancelable dialog offers the customer's stored TIN or a typed one. OK writes the
     * voucher XML with the chosen value and closes the dialog, so OK is the only way out.
     */
    public void showTinNumberDialog(final Activity context, final VoucherXmlWriter voucherXmlWriter, final ArrayList<OrderLines.OrderLine> orderLineList, final Map<String, String> headerdetails) {
        Dialog dialog = new Dialog(context);
        try {
            FileLogger.logWithTag("showDialogForEthiopia -starts", this.getClass().getName());

            // Resizes this activity's window, not the dialog's, to fill the screen.
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setTitle("SELECT TIN NUMBER");
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialoffor_print_ethiopia);

            final RadioButton rbDefaultTinNumber = (RadioButton) dialog.findViewById(R.id.rbDefaultTinNumber);
            final RadioButton rbEnteredTinNumber = (RadioButton) dialog.findViewById(R.id.rbEnteredTinNumber);
            final EditText etEnterTinNumber = (EditText) dialog.findViewById(R.id.etEnterTinNo);
            final Button btnok = (Button) dialog.findViewById(R.id.btnOk);

            rbDefaultTinNumber.setChecked(true);
            etEnterTinNumber.setEnabled(false);
            rbDefaultTinNumber.setText("Include TIN Number");
            // The keyboard starts hidden and is shown only after the typed-TIN option is chosen.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            rbDefaultTinNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Each listener unchecks the other button and swaps the text colours, so the
                    // two options behave as one exclusive pair.
                    if (isChecked) {
                        etEnterTinNumber.setEnabled(false);
                        rbDefaultTinNumber.setChecked(true);
                        rbEnteredTinNumber.setChecked(false);
                        rbDefaultTinNumber.setTextColor(getResources().getColor(R.color.white));
                        rbEnteredTinNumber.setTextColor(getResources().getColor(R.color.keypad_key_selected));
                    }
                }
            });
            rbEnteredTinNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        etEnterTinNumber.setEnabled(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        rbEnteredTinNumber.setChecked(true);
                        rbDefaultTinNumber.setChecked(false);
                        rbEnteredTinNumber.setTextColor(getResources().getColor(R.color.white));
                        rbDefaultTinNumber.setTextColor(getResources().getColor(R.color.keypad_key_selected));
                    }
                }
            });
            btnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rbDefaultTinNumber.isChecked()) {
                        // tinNumber is a field, so it keeps the last chosen value between presses
                        // of OK.
                        tinNumber = CustomerSalesInfo.getTinNumber();
                    } else if (rbEnteredTinNumber.isChecked()) {
                        tinNumber = etEnterTinNumber.getText().toString();
                    }
                    // A typed TIN must not be empty; the stored TIN is accepted as it is.
                    if (rbEnteredTinNumber.isChecked() && tinNumber.isEmpty()) {
                        Toast.makeText(CollectionSummaryV1.this, "Please Enter TIN Number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    voucherXmlWriter.writeVoucherXml(CollectionSummaryV1.this, orderLineList, headerdetails, 1, 1, tinNumber);
                    dialog.dismiss();
                }
            });
            dialog.show();
            FileLogger.logWithTag("showDialogForEthiopia -Ends", this.getClass().getName());
        } catch (Exception e) {
            FileLogger.logException("showDialogForEthiopia", e, CollectionSummaryV1.class.getSimpleName());
        }
    }

}
