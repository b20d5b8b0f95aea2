/*
 * Lists a customer's open documents from a PaymentCollector cursor. The user can select rows or
 * key in an amount per row, open the cash, cheque or MMT entry screens, and have the returned
 * payments spread over the rows. loadInvoices builds the static allInvoices list. filterInvoices
 * copies matching references into filteredInvoices, and whichever list is non-empty is bound to
 * InvoiceListAdapter through activeInvoices. RouteSettings.getRouteFlagJ selects the behaviour: 0
 * uses checkboxes and select-all, 1 asks for FIFO or on-account allocation, and 2 edits amounts
 * row by row on the keypad. onActivityResult reruns allocation and refreshes the paid and balance
 * labels.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BluetoothPrinterConnector;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.data.RouteSettings;
import app.report.OpenItemListFormatter;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CenterToast;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Extends CustomKeypad, whose keypad callbacks (onValueChanged, btnKeyPadOk, btnKeyPadBackSpace)
 * this class overrides, and whose inherited fields keypadLayout, headerToolbar, footerToolbar and
 * freshInput are used here. The static lists and mode flags below are shared by every instance of
 * the activity. initViews resets them on each start and closeCollection nulls the lists when
 * leaving.
 */
@SuppressLint("Registered")
public class Collections extends CustomKeypad {

    public ListView listView;
    public TextView balanceView, paidView;
    public InvoiceListAdapter listAdapter;
    /**
     * Pending-invoice cursor opened in initViews. loadInvoices reads it in a single pass and then
     * closes it, so reading the rows again needs a new cursor from initViews.
     */
    public Cursor cursor;
    /**
     * Current search text from the toolbar search. An empty value means no filter, and
     * filterInvoices then binds allInvoices instead of the filtered list.
     */
    public CharSequence searchText = "";
    /**
     * Invoices matching searchText, holding the same Invoice objects that allInvoices holds. Most
     * methods treat a non-empty filtered list as the list on screen and index it by row position;
     * when it is empty, row positions index allInvoices.
     */
    public ArrayList<Invoice> filteredInvoices;
    /**
     * Sent as the CCDId extra to the cash and MMT screens; nothing in this class changes it from
     * its starting value of 0.
     */
    public int ccdId = 0;

    //denomination
    public static double[] denominations;
    /**
     * Parallel to denominations: loadDenominations sizes both arrays to the denomination count and
     * fills each slot from the AppConstants default at the same index.
     */
    public static int[] denomCounts;
    public static double[] denomAmounts;

    /**
     * Gate for toggleSelectAllHeader, which does nothing while it is false. The clearing and
     * allocation passes set it false while they deselect rows and set it back to true when they
     * finish.
     */
    public boolean selectable;
    /**
     * Static flag, true when the current collection is taken on account rather than against chosen
     * invoices. The open*Collection methods set it when no invoice is checked in route modes 0 and
     * 2. startPaymentFlow sets it when the user picks on-account. onActivityResult clears it
     * unless some payment is only partly allocated.
     */
    public static boolean onAccount;
    /**
     * Static flag for FIFO allocation. When it is set, onActivityResult uses
     * applyCollectionsOnSave, which fills the listed invoices in order whether or not they are
     * selected, and getTotalBalance sums every row.
     */
    public static boolean fifoPayment;
    /**
     * Row whose keypad entry is still pending, or -1 for none. calculateBalance commits that row
     * when the keypad moves to another row, is confirmed, or closes with the back key.
     */
    public int selectedIndex = -1;
    /**
     * Row currently edited on the keypad, or -1. getView sets each row's amount TextView id to the
     * row position, so findViewById(keypadIndex) reaches this row's view, and getView draws this
     * row bold with the selected background.
     */
    public int keypadIndex = -1;
    /**
     * The list currently bound to the adapter. InvoiceListAdapter's constructor replaces this
     * reference, so it matches the list last passed to setListAdapter, and every keypad and tap
     * index refers to it.
     */
    public ArrayList<Invoice> activeInvoices = new ArrayList<>();
    /**
     * Static; scrollToRow records the first visible row here and moves it by one when scrollUp or
     * scrollDown is set.
     */
    public static int scrollPosition = -1;
    /**
     * One-shot flags set by the keypad arrow buttons and cleared by scrollToRow after it has used
     * them.
     */
    public boolean scrollDown = false;
    public boolean scrollUp = false;
    /**
     * Mirrors the select-all toolbar icon (item 131): true shows the done icon. The clearing and
     * allocation passes reset it to false together with the icon.
     */
    public boolean selectAll = false;

    /**
     * Static, so the list outlives this instance. initViews recreates it and closeCollection sets
     * it to null, after which filterInvoices returns without doing anything.
     */
    public static ArrayList<Invoice> allInvoices;
    /**
     * Payment entries of the current collection. Their count decides whether deselecting asks for
     * confirmation, and onAddClicked refuses to continue while the list is empty. Both allocation
     * passes sum their amounts before spreading them.
     */
    public static ArrayList<PaymentEntry> payments;

    /**
     * One open document row. dueAmount keeps the outstanding amount read from BalanceAmount and is
     * the ceiling for keypad entries. balance starts equal to it and goes down as payments are
     * applied. amountBal, from its own column, is the base that allocation and resets start from.
     */
    public class Invoice {

        public int invoiceNumber;
        public String invoicePrefix;
        public String invoiceDate;
        public double totalAmount;
        public double paidAmount;
        public double dueAmount;
        public double balance;
        /**
         * Read from the PaidAmount column and shown in the row's paid column; allocation and
         * keypad entry do not change it.
         */
        public double collectedAmount;
        public double alreadyPaid;
        public double amountBal;
        /**
         * Typeface style for the collection cell. A row opened on the keypad is set BOLD, and
         * calculateBalance resets it to NORMAL.
         */
        public int boldStyle;
        /**
         * enteredAmount is the text shown in the collection cell and edited on the keypad. dueDate
         * is empty when the cursor has no DueDate column.
         */
        public String enteredAmount, dueDate;
        public boolean selected;
        /**
         * Document type code. loadInvoices maps it to docTypeName and getView picks the row icon
         * from it.
         */
        public int docType;
        public String docTypeName;

        public void setCustomerId(int customerId) {

        }

        public void setInvoiceNumber(int invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public int getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoicePrefix(String prefix) {
            this.invoicePrefix = prefix;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public double getBalance() {
            return balance;
        }

        public void setDueAmount(double dueAmount) {
            this.dueAmount = dueAmount;
        }

        public double getDueAmount() {
            return dueAmount;
        }

        public void setAlreadyPaid(double alreadyPaid) {
            this.alreadyPaid = alreadyPaid;
        }

        public double getAlreadyPaid() {
            return alreadyPaid;
        }

        public void setAmountBal(double amountBal) {
            this.amountBal = amountBal;
        }

        public double getAmountBal() {
            return amountBal;
        }

        public void setAmountPaid(double amountPaid) {

        }

        public void setPaidAmount(double paidAmount) {
            this.paidAmount = paidAmount;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmountRaw(double paidAmount) {

        }

        public void setSapNo(String sapNo) {

        }

        public void setDivisionId(int divisionID) {

        }

        public void setLoyaltyPoints(int loyaltyPoints) {

        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setEnteredAmount(String enteredAmount) {
            this.enteredAmount = enteredAmount;
        }

        public String getEnteredAmount() {
            return enteredAmount;
        }

        public void setCollectedAmount(double collectedAmount) {
            this.collectedAmount = collectedAmount;
        }

        public double getCollectedAmount() {
            return collectedAmount;
        }

        public int getBoldStyle() {
            return boldStyle;
        }

        public void setBoldStyle(int boldStyle) {
            this.boldStyle = boldStyle;
        }

        public void setDocType(int docType) {
            this.docType = docType;
        }

        public int getDocType() {
            return docType;
        }

        public void setDocTypeName(String docTypeName) {
            this.docTypeName = docTypeName;
        }

        public String getDocTypeName() {
            return docTypeName;
        }

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }

        public String getDueDate() {
            return dueDate;
        }
    }

    /**
     * One payment line of the collection. hasPaymentOfType compares type, the allocation passes
     * sum amount, and hasPartialPayment compares allocated with amount.
     */
    public class PaymentEntry {

        public int type;
        public double amount;
        public double allocated;

        public double getAllocated() {
            return allocated;
        }

        public double getAmount() {
            return amount;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Initialize variables on page load
     */
    public void initViews() {

        // Sets up each visit from scratch. The mode flags and lists are static and would otherwise
        // carry over from a previous instance of this screen.
        try {

            onAccount = false;
            fifoPayment = false;
            selectable = true;
            allInvoices = new ArrayList<>();
            payments = new ArrayList<>();
            filteredInvoices = new ArrayList<>();
            // balanceView and paidView are the footer labels that every clearing and allocation
            // pass rewrites.
            balanceView = (TextView) findViewById(R.id.tvBalance);
            paidView = (TextView) findViewById(R.id.tvPaidFooter);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            // The keypad starts hidden; in route mode 2 a row tap shows it.
            keypadLayout.setVisibility(View.GONE);

            // The select-all item (id 131) is shown only in route mode 0, which is the only mode
            // in which toggleSelectAllHeader acts on rows.
            if (RouteSettings.getRouteFlagJ() == 0)
                headerToolbar.getMenu().findItem(131).setVisible(true);
            else
                headerToolbar.getMenu().findItem(131).setVisible(false);

            listView = (ListView) findViewById(R.id.list);
            // The static list type is set to AllInvoices before the query is made, and the
            // resulting cursor is kept for loadInvoices.
            PaymentCollector paymentCollector = new PaymentCollector(Collections.this);
            PaymentCollector.setListType(PaymentCollector.InvoiceListType.AllInvoices);
            cursor = paymentCollector.getPendingInvoices();
            // Denomination arrays are rebuilt here, so each visit starts from the default counts
            // and amounts.
            loadDenominations();

        } catch (Exception ex) {

            FileLogger.logException("initialize", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Load invoice data
     */
    public void loadInvoices() {

        try {

            // Cleared first, so a reload does not duplicate rows already in the static list.
            allInvoices.clear();

            // A null cursor leaves the list empty, but an adapter is still bound below so the list
            // view shows no rows.
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {

                        // Each cursor row becomes a fresh Invoice. balance and dueAmount both
                        // start from BalanceAmount, so the keypad ceiling stays fixed while
                        // balance moves with payments.
                        Invoice invoice = new Invoice();
                        invoice.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        invoice.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("InvoiceNumber")));
                        invoice.setInvoicePrefix(cursor.getString(cursor.getColumnIndex("InvoicePrefix")));
                        invoice.setInvoiceDate(cursor.getString(cursor.getColumnIndex("InvoiceDate")));
                        invoice.setTotalAmount(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount")));
                        invoice.setBalance(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        invoice.setDueAmount(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        invoice.setPaidAmountRaw(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        invoice.setCollectedAmount(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        invoice.setAlreadyPaid(cursor.getDouble(cursor.getColumnIndex("AlreadyPaid")));
                        invoice.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));
                        invoice.setSapNo(cursor.getString(cursor.getColumnIndex("SAPNo")));
                        invoice.setDivisionId(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                        invoice.setLoyaltyPoints(cursor.getInt(cursor.getColumnIndex("LoyaltyPoints")));
                        invoice.setAmountBal(cursor.getDouble(cursor.getColumnIndex("AmountBal")));
                        // Every invoice starts unselected, with "0" entered, a paid amount of 0
                        // and NORMAL style.
                        invoice.setEnteredAmount("0");
                        invoice.setPaidAmount(0);
                        invoice.setBoldStyle(Typeface.NORMAL);

                        // getColumnIndex returns -1 for a missing column, so due date and document
                        // type are optional in the query result.
                        int dueDateIndex = cursor.getColumnIndex("DueDate");

                        if (dueDateIndex != -1)
                            invoice.setDueDate(cursor.getString(dueDateIndex));
                        else
                            invoice.setDueDate("");

                        // Without a DocumentType column, docType keeps its default 0 and
                        // docTypeName stays null.
                        int documentTypeIndex = cursor.getColumnIndex("DocumentType");

                        if (documentTypeIndex != -1) {

                            int documentType = cursor.getInt(documentTypeIndex);
                            invoice.setDocType(documentType);

                            // Type codes map to labels: 1 payment, 0 or 2 invoice, 3 sales return,
                            // 5 credit note, 4 debit note, and any other code gets an empty label.
                            // getView uses the same codes for icons but shows no icon for 0.
                            if (documentType == 1) {

                                String typeName = getString(R.string.LblText_DocType_Payment);
                                invoice.setDocTypeName(typeName);

                            } else if (documentType == 2 || documentType == 0) {

                                String typeName = getString(R.string.LblText_DocType_Invoice);
                                invoice.setDocTypeName(typeName);

                            } else if (documentType == 3) {

                                String typeName = getString(R.string.LblText_DocType_SalesReturn);
                                invoice.setDocTypeName(typeName);

                            } else if (documentType == 5) {

                                String typeName = getString(R.string.LblText_DocType_CreditNotes);
                                invoice.setDocTypeName(typeName);

                            } else if (documentType == 4) {

                                String typeName = getString(R.string.LblText_DocType_DebitNotes);
                                invoice.setDocTypeName(typeName);

                            } else {

                                invoice.setDocTypeName("");

                            }

                        }

                        invoice.setSelected(false);
                        allInvoices.add(invoice);

                    } while (cursor.moveToNext());

                }

                // Closed after the single pass; reading again needs a new cursor from initViews.
                cursor.close();
            }

            // Binds the full list, which also points activeInvoices at allInvoices.
            setListAdapter(allInvoices);

        } catch (Exception ex) {

            FileLogger.logException("loadInvoiceData", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Opens MMT Collection page
     */
    public void openMmtCollection() {

        // When hasPaymentOfType enforces a single mode, an existing type-2 payment stops here;
        // that check shows its own toast.
        if (!hasPaymentOfType(2)) {

            // In route modes 0 and 2 the collection counts as on account exactly when no invoice
            // is checked. Route mode 1 keeps whatever startPaymentFlow set.
            if (RouteSettings.getRouteFlagJ() == 0 || RouteSettings.getRouteFlagJ() == 2) {

                selectedIndex = -1;
                onAccount = countCheckedInvoices() <= 0;

            }

            // Collection mode 1 allows on-account collection, so the user is only told about it.
            if (onAccount && RouteSettings.getCollectionMode() == 1) {

                String message = getString(R.string.Msg_OnAccount);
                CenterToast.create(Collections.this, message, CenterToast.LENGTH_LONG).show();

            }

            Intent mmtIntent = new Intent(Collections.this, MMTCollection.class);

            // Proceeds unless the collection is on account while collection mode is not 1.
            // Example: with no invoice checked in collection mode 0, onAccount becomes true, the
            // toast below asks for a selection, and onAccount is reset.
            if ((RouteSettings.getCollectionMode() == 1 && onAccount) || !onAccount) {

                // The MMT screen uses request code 1, the same code as cash, so onActivityResult
                // handles both the same way.
                mmtIntent.putExtra("TotalBalanceAmount", getTotalBalance());
                mmtIntent.putExtra("CCDId", ccdId);
                startActivityForResult(mmtIntent, 1);

            } else if (RouteSettings.getCollectionMode() == 0) {

                CenterToast.create(Collections.this, getString(R.string.Msg_SelectInvoiceForCash), CenterToast.LENGTH_LONG).show();
                onAccount = false;

            }

        }

    }

    /**
     * Opens cheque collection page
     */
    public void openChequeCollection() {

        // When a single mode is enforced, an existing type-1 payment stops the cheque screen from
        // opening.
        if (!hasPaymentOfType(1)) {

            // Same on-account rule as the other entry screens: no checked invoice in route modes 0
            // and 2 means on account.
            if (RouteSettings.getRouteFlagJ() == 0 || RouteSettings.getRouteFlagJ() == 2) {

                selectedIndex = -1;
                onAccount = countCheckedInvoices() <= 0;

            }

            if (onAccount && RouteSettings.getCollectionMode() == 1) {

                String message = getString(R.string.Msg_OnAccount);
                CenterToast.create(Collections.this, message, CenterToast.LENGTH_LONG).show();

            }

            // Besides the total balance and the total of keyed paid amounts, the cheque screen
            // gets the checked invoices' amountBal sum and ChequeEditState 0.
            Intent cashIntent = new Intent(Collections.this, ChequeCollection.class);

            if ((RouteSettings.getCollectionMode() == 1 && onAccount) || !onAccount) {

                cashIntent.putExtra("ChequeEditState", 0);
                cashIntent.putExtra("TotalBalanceAmount", getTotalBalance());
                cashIntent.putExtra("TotalPaidAmount", getTotalPaid());
                cashIntent.putExtra("TotalCheckedAmount", getCheckedBalance());
                // Request code 2 sends the result to onActivityResult's cheque branch.
                startActivityForResult(cashIntent, 2);

            } else if (RouteSettings.getCollectionMode() == 0) {

                CenterToast.create(Collections.this, getString(R.string.Msg_SelectInvoiceForChq), CenterToast.LENGTH_LONG).show();
                onAccount = false;

            }

        }

    }

    /**
     * Open cash collection page
     */
    public void openCashCollection() {

        // Same gate as MMT: when a single mode is enforced, an existing type-2 payment stops the
        // cash screen from opening.
        if (!hasPaymentOfType(2)) {

            if (RouteSettings.getRouteFlagJ() == 0 || RouteSettings.getRouteFlagJ() == 2) {

                selectedIndex = -1;
                onAccount = countCheckedInvoices() <= 0;

            }

            if (onAccount && RouteSettings.getCollectionMode() == 1) {

                String message = getString(R.string.Msg_OnAccount);
                CenterToast.create(Collections.this, message, CenterToast.LENGTH_LONG).show();

            }

            Intent cashIntent = new Intent(Collections.this, CashCollection.class);

            // As in the other entry screens, only on-account collection under collection mode 0 is
            // turned back.
            if ((RouteSettings.getCollectionMode() == 1 && onAccount) || !onAccount) {

                cashIntent.putExtra("TotalBalanceAmount", getTotalBalance());
                cashIntent.putExtra("TotalPaidAmount", getTotalPaid());
                cashIntent.putExtra("TotalCheckedAmount", getCheckedBalance());
                cashIntent.putExtra("CCDId", ccdId);
                // Request code 1; on success onActivityResult reallocates the payments and rebinds
                // the list.
                startActivityForResult(cashIntent, 1);

            } else if (RouteSettings.getCollectionMode() == 0) {

                CenterToast.create(Collections.this, getString(R.string.Msg_SelectInvoiceForCash), CenterToast.LENGTH_LONG).show();
                onAccount = false;

            }

        }

    }

    /**
     * Process pressing back button
     *
     * @return always <code>true</code>, the back press is consumed
     */
    public boolean confirmExit() {

        // The dialog is non-cancelable, so only its two buttons close it; OK runs closeCollection.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.LblText_Exit));
        builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int id) {

                FileLogger.writeTaggedLog("Do you want to go back - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                AlertDialog alert = (AlertDialog) dialog;
                // The pressed button is disabled before dismiss, so a second tap while the dialog
                // closes cannot repeat the action.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                dialog.dismiss();
                closeCollection();

            }
        }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                FileLogger.writeTaggedLog("Do you want to go back - No clicked", getClass().getSimpleName(), 3, "NAV");
                AlertDialog alert = (AlertDialog) dialog;
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        return true;

    }

    /**
     * Close collection activity
     */
    public void closeCollection() {

        // Dropping the static lists makes the next instance start clean and makes filterInvoices
        // stop early. finish only schedules the close, so saving history afterwards still runs in
        // this call.
        allInvoices = null;
        payments = null;
        finish();
        AppUtils.saveHistoryToFile(Collections.this);

    }

    /**
     * Load the denomination tables
     */
    public void loadDenominations() {

        try {

            // The arrays are sized from the configured denominations but filled from the
            // AppConstants defaults by the same index, so those defaults must be at least as long.
            // A shorter default array throws; the exception is logged and the remaining slots stay
            // zero.
            denominations = LocationConfig.getDenominations();

            denomCounts = new int[denominations.length];
            denomAmounts = new double[denominations.length];

            for (int index = 0; index < denominations.length; index++) {

                denomCounts[index] = AppConstants.defaultDenomCounts[index];
                denomAmounts[index] = AppConstants.defaultDenomAmounts[index];

            }

        } catch (Exception ex) {

            FileLogger.logException("setDenomination", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Set invoice selected|deselected updates
     *
     * @param position Position of the invoice in list
     * @param isChkd   <code>true</code> or <code>false</code> as check state
     * @param view     the toggled checkbox, may be null
     */
    public void setCheckBoxData(int position, boolean isChkd, CompoundButton view) {

        try {

            Invoice invoice;

            // position refers to the list on screen: filteredInvoices when it is non-empty,
            // otherwise allInvoices.
            if (filteredInvoices.size() > 0) {

                filteredInvoices.get(position).setSelected(isChkd);

                // The allInvoices entry with the same invoice number and prefix gets the same
                // check state; the loop stops at the first match.
                for (int index = 0; index < allInvoices.size(); index++) {

                    Invoice candidate = allInvoices.get(index);

                    if (filteredInvoices.get(position).getInvoiceNumber() == candidate.getInvoiceNumber() && filteredInvoices.get(position).getInvoicePrefix().equals(candidate.getInvoicePrefix())) {

                        invoice = allInvoices.get(index);
                        invoice.setSelected(isChkd);
                        break;

                    }

                }

            } else {

                invoice = allInvoices.get(position);
                invoice.setSelected(isChkd);

            }

        } catch (Exception ex) {

            FileLogger.logException("setCheckBoxData", ex, Collections.class.getSimpleName());

        }

    }

    @Override
    public void prepareSubMenu(Menu menu) {

        try {

            // Rebuilds the footer menu each time with ids 1 cash, 2 print, 3 cheque and 4 MMT;
            // handleCustomMenuItem dispatches on the same ids.
            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_CashCollection);
            menu.add(1, 2, 1, R.string.TitleText_Print);
            menu.findItem(1).setIcon(R.drawable.action_cash);
            menu.findItem(2).setIcon(R.drawable.action_print);

            // Cheque collection is offered only when the customer's payment type is non-zero.
            if (CustomerData.getPaymentType() != 0) {

                menu.add(1, 3, 2, R.string.TitleText_ChequeCollection);
                menu.findItem(3).setIcon(R.drawable.action_cheque);

                // MMT is added only when AppConfig.exchangeRateScale is 1; otherwise the method
                // returns with cash, print and, where allowed, cheque.
                if (AppConfig.exchangeRateScale != 1)
                    return;

                menu.add(1, 4, 3, R.string.TitleText_MMTCollection);
                menu.findItem(4).setIcon(R.drawable.action_cash);

            } else {

                if (AppConfig.exchangeRateScale != 1)
                    return;

                menu.add(1, 4, 3, R.string.TitleText_MMTCollection);
                menu.findItem(4).setIcon(R.drawable.action_cash);

            }

        } catch (Exception ex) {

            FileLogger.logException("prepareToolbarFooterOptionsMenu", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Calculate balance on the invoice
     *
     * @param invoice the invoice object
     */
    public void calculateBalance(Invoice invoice) {

        try {

            // Both the keyed paid amount and the due amount are rounded to the app's decimal
            // places before they are compared.
            double currentPayment = invoice.getPaidAmount();
            double currentPaymentRounded = AppUtils.roundValue(currentPayment, AppStartup.getDecimalPlaces());
            double invAmount = invoice.getDueAmount();
            double balAmt = AppUtils.roundValue(invAmount, AppStartup.getDecimalPlaces());

            // A non-zero entry within the due amount sets balance to the due amount minus the
            // entry and selects the row. Example: due 100.00 with 40 entered gives balance 60.00,
            // the truncated form of 40 as text, and selected true. An entry above the due amount
            // changes nothing here; onValueChanged already clamps entries to the due amount.
            if (currentPaymentRounded != 0) {

                if (currentPaymentRounded <= balAmt) {

                    invoice.setPaidAmountRaw(invoice.getAlreadyPaid() + currentPaymentRounded);
                    double remainder = balAmt - currentPaymentRounded;
                    invoice.setBalance(remainder);
                    String formatted = AppUtils.truncateDecimals(currentPaymentRounded);
                    invoice.setEnteredAmount(formatted);
                    invoice.setSelected(true);

                }

            } else {

                // A zero entry undoes the row: it is unselected, balance goes back to the due
                // amount, and the text becomes "0".
                invoice.setSelected(false);
                invoice.setBalance(invoice.getDueAmount());
                invoice.setEnteredAmount("0");

            }

            // Style is reset in every case, which ends the bold keypad highlight; notify redraws
            // the rows.
            invoice.setBoldStyle(Typeface.NORMAL);
            listAdapter.notifyDataSetChanged();

        } catch (Exception ex) {

            FileLogger.logException("setBalCalculation", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Set list view adapter
     *
     * @param activeInvoices Active invoice data source
     */
    public void setListAdapter(ArrayList<Invoice> activeInvoices) {

        try {

            // A new adapter is made each time. Its constructor points activeInvoices at the given
            // list, so later keypad and tap indexes refer to that list.
            listAdapter = new InvoiceListAdapter(Collections.this, R.layout.collection_mainv2, activeInvoices);
            listView.setAdapter(listAdapter);

        } catch (Exception ex) {

            FileLogger.logException("setAdapter", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Process invoice checkbox click
     */
    public void handleCheckboxClick(final boolean isChecked, final int position) {

        try {

            // With payments already entered, the user must confirm. Yes empties payments, reloads
            // the denominations and clears the entry of every selected row, not only this one,
            // then rebinds the list on screen.
            if (payments.size() > 0) {

                new AlertDialog.Builder(Collections.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.TitleText_Collections)).setMessage(getString(R.string.Msg_DeselectResetData)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int whichButton) {

                        FileLogger.writeTaggedLog("Reset data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        AlertDialog alert = (AlertDialog) dialog;
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        clearPaymentEntryOnDeselect(position);

                        if (filteredInvoices.size() > 0) {

                            setListAdapter(filteredInvoices);

                        } else {

                            setListAdapter(allInvoices);

                        }

                    }

                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {

                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {

                        FileLogger.writeTaggedLog("Reset data - No clicked", getClass().getSimpleName(), 3, "NAV");
                        AlertDialog alert = (AlertDialog) dialog;
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        // No applies the requested check state to this row only.
                        setCheckBoxData(position, isChecked, null);

                    }

                }).show();

            } else {

                // With no payments, the row is simply unchecked.
                setCheckBoxData(position, false, null);

            }

        } catch (Exception ex) {

            FileLogger.logException("setOnCheckboxClick", ex, Collections.class.getSimpleName());

        }

    }

    @Override
    public void onSearchQueryChanged(String query) {

        // Stored before filtering, because filterInvoices reads searchText.
        searchText = query;
        filterInvoices();
        AppUtils.handleSearchText(this, query);

    }

    /**
     * Handle header checkbox click
     *
     * @param isChecked <code>true</code> or <code>false</code> as check state
     */
    public void onHeaderCheckboxClick(boolean isChecked) {

        try {

            // Selecting applies to the rows on screen: the filtered rows and their matches in
            // allInvoices, or every row when the filtered list is empty.
            if (isChecked) {

                if (filteredInvoices.size() > 0) {

                    for (int invoiceIndex = 0; invoiceIndex < filteredInvoices.size(); invoiceIndex++) {

                        Invoice filteredInvoice = filteredInvoices.get(invoiceIndex);
                        filteredInvoice.setSelected(true);

                        for (int index = 0; index < allInvoices.size(); index++) {

                            Invoice data = allInvoices.get(index);

                            if (filteredInvoices.get(invoiceIndex).getInvoiceNumber() == data.getInvoiceNumber() && filteredInvoices.get(invoiceIndex).getInvoicePrefix().equals(data.getInvoicePrefix())) {

                                data.setSelected(true);
                                break;

                            }

                        }

                    }

                } else {

                    for (int invoiceIndex = 0; invoiceIndex < allInvoices.size(); invoiceIndex++) {

                        allInvoices.get(invoiceIndex).setSelected(true);

                    }

                }

            } else {

                // In FIFO or on-account collection, rows are deselected without a prompt.
                // applyCollectionsOnSave ignores selection, and an on-account collection is not
                // spread over rows.
                if (onAccount || fifoPayment) {

                    if (filteredInvoices.size() > 0) {

                        for (int invoiceIndex = 0; invoiceIndex < filteredInvoices.size(); invoiceIndex++) {

                            Invoice filteredInvoice = filteredInvoices.get(invoiceIndex);
                            filteredInvoice.setSelected(false);

                            for (int index = 0; index < allInvoices.size(); index++) {

                                Invoice data = allInvoices.get(index);

                                if (filteredInvoices.get(invoiceIndex).getInvoiceNumber() == data.getInvoiceNumber() && filteredInvoices.get(invoiceIndex).getInvoicePrefix().equals(data.getInvoicePrefix())) {

                                    data.setSelected(false);
                                    break;

                                }

                            }

                        }

                    } else {

                        for (int index = 0; index < allInvoices.size(); index++) {

                            allInvoices.get(index).setSelected(false);

                        }

                    }

                } else {

                    // Otherwise, existing payments need confirmation before the selection and the
                    // keyed entries are cleared.
                    if (payments.size() > 0) {

                        new AlertDialog.Builder(Collections.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.TitleText_Collections)).setMessage(getString(R.string.Msg_DeselectResetData)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int whichButton) {

                                FileLogger.writeTaggedLog("Reset Data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                AlertDialog alert = (AlertDialog) dialog;
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                clearSelectionOnHeaderDeselect();

                                if (filteredInvoices.size() > 0) {

                                    setListAdapter(filteredInvoices);

                                } else {

                                    setListAdapter(allInvoices);

                                }

                            }

                        }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {

                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {

                                FileLogger.writeTaggedLog("Reset Data - No clicked", getClass().getSimpleName(), 3, "NAV");
                                AlertDialog alert = (AlertDialog) dialog;
                                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                // Cancelling restores the select-all state that
                                // toggleSelectAllHeader had just turned off, so the icon and flag
                                // again match the rows, which stay selected.
                                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);
                                selectAll = true;

                            }

                        }).show();

                    } else {

                        // With no payments, the rows on screen are deselected directly.
                        if (filteredInvoices.size() > 0) {

                            for (int invoiceIndex = 0; invoiceIndex < filteredInvoices.size(); invoiceIndex++) {

                                Invoice filteredInvoice = filteredInvoices.get(invoiceIndex);
                                filteredInvoice.setSelected(false);

                                for (int index = 0; index < allInvoices.size(); index++) {

                                    Invoice data = allInvoices.get(index);

                                    if (filteredInvoices.get(invoiceIndex).getInvoiceNumber() == data.getInvoiceNumber() && filteredInvoices.get(invoiceIndex).getInvoicePrefix().equals(data.getInvoicePrefix())) {

                                        data.setSelected(false);
                                        break;

                                    }

                                }

                            }

                        } else {

                            for (int invoiceIndex = 0; invoiceIndex < allInvoices.size(); invoiceIndex++) {

                                allInvoices.get(invoiceIndex).setSelected(false);

                            }

                        }

                    }

                }

            }

        } catch (Exception ex) {

            FileLogger.logException("setCheckBoxOnCheckkBoxHeaderClick", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Check if collection has payment entry of given type
     *
     * @param paymentType The type of payment to match
     * @return <code>true</code> or <code>false</code>
     */
    public boolean hasPaymentOfType(int paymentType) {

        boolean hasType = false;

        // The check runs only when AppConfig.retryDelay is 1; otherwise it returns false and any
        // mix of payment types is allowed. A toast is shown for each matching entry.
        if (AppConfig.retryDelay == 1) {

            for (int index = 0; index < payments.size(); index++) {

                if (payments.get(index).getType() == paymentType) {

                    hasType = true;
                    String message = getString(R.string.Msg_OneModeOfPayment);
                    CenterToast.create(Collections.this, message, CenterToast.LENGTH_LONG).show();

                }

            }

        }

        return hasType;

    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {

        switch (item.getItemId()) {

            case 1:
                onCashClicked();
                return true;

            case 2:
                printInvoices();
                return true;

            // Item 3 opens cheque collection when the customer's payment type allows it; otherwise
            // it goes to MMT.
            case 3:
                if (CustomerData.getPaymentType() != 0) {
                    onChequeClicked();
                    return true;
                }
                onMmtClicked();
                return true;

            case 4:
                onMmtClicked();
                return true;

            // 131 is the header select-all item; item_next continues to the collection summary.
            case 131:
                toggleSelectAllHeader();
                return true;

            case R.id.item_next:
                onAddClicked();
                return true;

            default:
                return false;

        }

    }

    @Override
    public void btnKeyPadBackSpace(View view) {

        try {

            // Drops the last character of the row's entered text and shows "0" when nothing
            // remains. Example: "7" becomes "0". paidAmount is then parsed from the new text.
            Invoice invoice = activeInvoices.get(keypadIndex);
            String data = invoice.getEnteredAmount();
            data = data.substring(0, (data.length() - 1));

            if (data.length() == 0)
                data = "0";

            // The row's amount view has the row position as its id, set in getView.
            TextView tv = (TextView) findViewById(keypadIndex);
            tv.setText(data);
            invoice.setEnteredAmount(data);

            invoice.setPaidAmount(AppUtils.parseDoubleSafe(data));

            setKeypadText(invoice.getEnteredAmount());

        } catch (Exception ex) {

            FileLogger.logException("btnKeyPadBackSpace", ex, Collections.class.getSimpleName());

        }
    }

    @Override
    public void btnKeyPadOk(View view) {

        try {

            // After the keypad's own handling, the edited row is committed through
            // calculateBalance and the highlight is cleared; selectedIndex is not reset here.
            super.btnKeyPadOk(view);

            if (keypadIndex >= 0) {

                Invoice invoice = activeInvoices.get(keypadIndex);
                calculateBalance(invoice);
                keypadIndex = -1;
                listAdapter.notifyDataSetChanged();

            }

        } catch (Exception ex) {

            FileLogger.logException("btnKeyPadOk", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Sum of amountBal over the checked invoices in allInvoices, whatever the filter. It is sent
     * to the entry screens and used for the balance label in route mode 2.
     */
    public double getCheckedBalance() {

        double checkedBalanceTotal = 0d;

        try {

            for (int index = 0; index < allInvoices.size(); index++) {

                Invoice data = allInvoices.get(index);

                if (data.isSelected())
                    checkedBalanceTotal += data.getAmountBal();

            }

        } catch (Exception ex) {

            FileLogger.logException("getCheckedBalanceAmt", ex, Collections.class.getSimpleName());

        }

        return checkedBalanceTotal;

    }

    /**
     * Sums current balances: over every invoice in on-account or FIFO collection, otherwise over
     * checked invoices only. Example: a checked row with balance 60 and an unchecked row with 30
     * give 60 normally and 90 on account.
     */
    public double getTotalBalance() {

        double totalBalance = 0d;

        try {

            if (onAccount || fifoPayment) {

                for (int index = 0; index < allInvoices.size(); index++) {

                    Invoice data = allInvoices.get(index);
                    totalBalance += data.getBalance();

                }

            } else {

                for (int index = 0; index < allInvoices.size(); index++) {

                    Invoice data = allInvoices.get(index);

                    if (data.isSelected())
                        totalBalance += data.getBalance();

                }

            }

        } catch (Exception ex) {

            FileLogger.logException("getTotalBalanceAmt", ex, Collections.class.getSimpleName());

        }

        return totalBalance;

    }

    /**
     * Sums paidAmount, the keypad entries, over the checked invoices in allInvoices.
     */
    public double getTotalPaid() {

        double totalPaid = 0d;

        try {

            for (int index = 0; index < allInvoices.size(); index++) {

                Invoice data = allInvoices.get(index);

                if (data.isSelected())
                    totalPaid += data.getPaidAmount();

            }

        } catch (Exception ex) {

            FileLogger.logException("getTotalPaidAmt", ex, Collections.class.getSimpleName());

        }

        return totalPaid;

    }

    /**
     * Rebinds activeInvoices so the highlight and bold style are redrawn, clears both arrow flags,
     * then positions the list with the given row at the top, offset by -1 pixel.
     */
    public void scrollToRow(int onBtnClickIndex) {

        Invoice invoice = activeInvoices.get(onBtnClickIndex);
        scrollPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // scrollPosition is kept within the list: it is not lowered below 0 and not raised past
        // the last row of the adapter.
        if (scrollUp) {

            if (scrollPosition != 0)
                --scrollPosition;


        }

        if (scrollDown) {

            if (scrollPosition < listAdapter.getCount() - 1)
                ++scrollPosition;

        }

        setListAdapter(activeInvoices);
        scrollDown = false;
        scrollUp = false;
        listView.setSelectionFromTop(onBtnClickIndex, -1);

    }

    /**
     * Undoes the entry on every selected row of the list on screen: the row is deselected, balance
     * goes back to amountBal, and the entered text becomes zero. The select-all flag and icon are
     * cleared when a selected row is met.
     */
    public void clearPendingPaymentEntry() {

        try {

            if (filteredInvoices.size() > 0) {

                for (int index = 0; index < filteredInvoices.size(); index++) {

                    Invoice data = filteredInvoices.get(index);

                    if (data.isSelected()) {

                        selectable = false;
                        selectAll = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);

                        filteredInvoices.get(index).setSelected(false);
                        filteredInvoices.get(index).setBalance(filteredInvoices.get(index).getAmountBal());
                        filteredInvoices.get(index).setPaidAmountRaw(filteredInvoices.get(index).getAlreadyPaid());
                        filteredInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));
                        filteredInvoices.get(index).setAmountPaid(0);

                        for (int fiListIndex = 0; fiListIndex < allInvoices.size(); fiListIndex++) {

                            // The matching allInvoices entry by number and prefix is reset the
                            // same way; the loop stops at the first match.
                            if (filteredInvoices.get(index).getInvoiceNumber() == allInvoices.get(fiListIndex).getInvoiceNumber() && filteredInvoices.get(index).getInvoicePrefix().equals(allInvoices.get(fiListIndex).getInvoicePrefix())) {

                                allInvoices.get(fiListIndex).setSelected(false);
                                allInvoices.get(fiListIndex).setBalance(allInvoices.get(fiListIndex).getAmountBal());
                                allInvoices.get(fiListIndex).setPaidAmountRaw(allInvoices.get(fiListIndex).getAlreadyPaid());
                                allInvoices.get(fiListIndex).setEnteredAmount(AppUtils.truncateDecimals(0));
                                allInvoices.get(fiListIndex).setAmountPaid(0);
                                break;

                            }

                        }

                    }

                }

            } else {

                for (int index = 0; index < allInvoices.size(); index++) {

                    Invoice data = allInvoices.get(index);

                    if (data.isSelected()) {

                        selectable = false;
                        selectAll = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);

                        allInvoices.get(index).setSelected(false);
                        allInvoices.get(index).setBalance(data.getAmountBal());
                        allInvoices.get(index).setPaidAmountRaw(data.getAlreadyPaid());
                        allInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));
                        allInvoices.get(index).setAmountPaid(0);

                    }

                }

            }

            // The header toggle is enabled again once the pass ends, including when no row was
            // selected.
            selectable = true;

        } catch (Exception ex) {

            FileLogger.logException("clearPaymentEntryForPendingInvoice", ex, Collections.class.getSimpleName());

        }
    }

    /**
     * Same reset as clearPendingPaymentEntry, but it leaves selectable and the select-all state
     * alone; the header toggle that leads here manages those itself.
     */
    public void clearPaymentOnHeaderCheck() {

        try {

            // When filtered list has data
            if (filteredInvoices.size() > 0) {

                for (int filteredListIndex = 0; filteredListIndex < filteredInvoices.size(); filteredListIndex++) {

                    Invoice data = filteredInvoices.get(filteredListIndex);

                    if (data.isSelected()) {

                        filteredInvoices.get(filteredListIndex).setSelected(false);
                        filteredInvoices.get(filteredListIndex).setBalance(filteredInvoices.get(filteredListIndex).getAmountBal());
                        filteredInvoices.get(filteredListIndex).setPaidAmountRaw(filteredInvoices.get(filteredListIndex).getAlreadyPaid());
                        filteredInvoices.get(filteredListIndex).setAmountPaid(0);
                        filteredInvoices.get(filteredListIndex).setEnteredAmount(AppUtils.truncateDecimals(0));

                        for (int allListIndex = 0; allListIndex < allInvoices.size(); allListIndex++) {

                            if (filteredInvoices.get(filteredListIndex).getInvoiceNumber() == allInvoices.get(allListIndex).getInvoiceNumber() && filteredInvoices.get(filteredListIndex).getInvoicePrefix().equals(allInvoices.get(allListIndex).getInvoicePrefix())) {

                                allInvoices.get(allListIndex).setSelected(false);
                                allInvoices.get(allListIndex).setBalance(allInvoices.get(allListIndex).getAmountBal());
                                allInvoices.get(allListIndex).setPaidAmountRaw(allInvoices.get(allListIndex).getAlreadyPaid());
                                allInvoices.get(allListIndex).setAmountPaid(0);
                                allInvoices.get(allListIndex).setEnteredAmount(AppUtils.truncateDecimals(0));
                                break;

                            }

                        }

                    }

                }

            } else {

                for (int index = 0; index < allInvoices.size(); index++) {

                    Invoice data = allInvoices.get(index);

                    if (data.isSelected()) {

                        allInvoices.get(index).setSelected(false);
                        allInvoices.get(index).setBalance(data.getAmountBal());
                        allInvoices.get(index).setPaidAmountRaw(data.getAlreadyPaid());
                        allInvoices.get(index).setAmountPaid(0);
                        allInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));

                    }

                }

            }

        } catch (Exception ex) {

            FileLogger.logException("clearPaymentEntryForPendingInvoiceOnHeaderChkBox", ex, Collections.class.getSimpleName());

        }

    }

    public void clearSelectionOnHeaderDeselect() {

        try {

            // Payments are emptied before the rows are reset. The balance label is then recomputed
            // from the reset rows, and paid is shown as 0. The denomination tables are kept,
            // unlike in clearPaymentEntryOnDeselect.
            payments.clear();
            clearPaymentOnHeaderCheck();

            balanceView.setText(getString(R.string.AdvList_Balance) + " : "
                    + AppUtils.formatDecimal(getTotalBalance()));
            paidView.setText(getString(R.string.LblText_Paid) + " : " + 0);

        } catch (Exception ex) {

            FileLogger.logException("clearPaymentEntryOnHeaderDeselect", ex, Collections.class.getSimpleName());

        }

    }

    public void clearPaymentEntryOnDeselect(int position) {

        try {

            // Besides emptying payments, the denomination tables are nulled and rebuilt from the
            // defaults, so any counts kept in them start over.
            payments.clear();

            denominations = null;
            denomCounts = null;
            denomAmounts = null;
            loadDenominations();

            clearPendingPaymentEntry();

            balanceView.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            paidView.setText(getString(R.string.LblText_Paid) + " : " + 0);

        } catch (Exception ex) {

            FileLogger.logException("clearPaymentEntryOnDeselect", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Spreads the entered payments over the selected invoices
     */
    public void applyCollectionsOnInvoices() {

        double availablebalance = 0;

        try {

            // In route mode 2 the amounts were keyed per row, so nothing is spread. Paid is the
            // checked rows' keyed total, and balance is their amountBal sum minus it, both
            // rounded. Example: checked rows with amountBal 100 and 50 and keyed 40 and 50 give
            // paid 90 and balance 60.
            if (RouteSettings.getRouteFlagJ() == 2) {

                double totalAmt = AppUtils.roundValue(getTotalPaid(), AppStartup.getDecimalPlaces());
                double checkedBal = AppUtils.roundValue(getCheckedBalance(), AppStartup.getDecimalPlaces());

                paidView.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(getTotalPaid()));
                balanceView.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(checkedBal - totalAmt));

            } else {

                // Adds the amount of each payment entry into availablebalance before anything is
                // spread.
                for (int index = 0; index < payments.size(); index++) {

                    PaymentEntry payment = payments.get(index);

                    if (!AppUtils.nullToEmpty((String.valueOf(payment.getAmount()))).equals("")) {

                        availablebalance = availablebalance + payment.getAmount();

                        payment.getType();

                        double amount = payment.getAmount();

                    }

                }

                // On account, only the paid label changes and no row receives a share.
                if (onAccount) {

                    paidView.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatDecimal(availablebalance));

                } else {

                    paidView.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(availablebalance));

                }

                if (!onAccount) {

                    // Spreads the total over the checked rows in list order. Example: with 150
                    // available and checked rows of amountBal 100 and 80, the first gets 100 and
                    // balance 0, the second gets 50 and balance 30, and a third checked row finds
                    // nothing left, so it is reset and unchecked.
                    if (filteredInvoices.size() > 0) {

                        for (int index = 0; index < (filteredInvoices.size()); index++) {

                            Invoice invoice = filteredInvoices.get(index);
                            boolean isChecked = invoice.isSelected();

                            if (isChecked && (availablebalance > 0)) {

                                double invAmt = invoice.getAmountBal();
                                double payRcvd = 0;

                                // Each row takes the smaller of its amountBal and what remains.
                                // The new balance is rounded to the decimal places and stored
                                // through a float cast.
                                if (invAmt <= availablebalance) {

                                    payRcvd = invAmt;
                                    availablebalance = availablebalance - invAmt;
                                    invAmt = 0;

                                } else {

                                    payRcvd = availablebalance;
                                    double remaining = invAmt - payRcvd;
                                    availablebalance = 0;
                                    invAmt = remaining;

                                }

                                double invoiceAmount = AppUtils.roundDecimal(invAmt, AppStartup.getDecimalPlaces());
                                invoice.setBalance((float) invoiceAmount);
                                invoice.setEnteredAmount(AppUtils.truncateDecimals(AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces())));

                                if (invoice.getAlreadyPaid() != 0) {

                                    invoice.setPaidAmountRaw((float) (invoice.getAlreadyPaid() + payRcvd));

                                } else {

                                    double finalpayRcvd = AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces());
                                    filteredInvoices.get(index).setPaidAmountRaw((float) finalpayRcvd);

                                }

                                invoice.setAmountPaid((float) payRcvd);

                                // The allInvoices entry with the same number and prefix receives
                                // the same balance and entered text.
                                for (int i = 0; i < allInvoices.size(); i++) {

                                    if (filteredInvoices.get(index).getInvoiceNumber() == allInvoices.get(i).getInvoiceNumber() && filteredInvoices.get(index).getInvoicePrefix().equals(allInvoices.get(i).getInvoicePrefix())) {

                                        double invoiceAmt = AppUtils.roundDecimal(invAmt, AppStartup.getDecimalPlaces());

                                        allInvoices.get(i).setBalance((float) invoiceAmt);
                                        allInvoices.get(i).setEnteredAmount(AppUtils.truncateDecimals(AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces())));

                                        if (invoice.getAlreadyPaid() != 0) {

                                            allInvoices.get(i).setPaidAmountRaw((float) (invoice.getAlreadyPaid() + (payRcvd)));

                                        } else {

                                            double finalpayRcvd = AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces());
                                            allInvoices.get(i).setPaidAmountRaw((float) finalpayRcvd);

                                        }

                                        allInvoices.get(i).setAmountPaid((float) payRcvd);
                                        break;

                                    }

                                }

                            } else if (isChecked && (availablebalance == 0)) {

                                // Checked rows reached after the money has run out are reset and
                                // unchecked, and select-all is turned off. The test is an exact
                                // comparison with zero, so a negative total leaves such rows as
                                // they are.
                                filteredInvoices.get(index).setBalance(invoice.getAmountBal());
                                filteredInvoices.get(index).setAmountPaid(0);
                                filteredInvoices.get(index).setPaidAmountRaw(invoice.getAlreadyPaid());
                                filteredInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));
                                filteredInvoices.get(index).setSelected(false);
                                selectAll = false;
                                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);

                                for (int i = 0; i < allInvoices.size(); i++) {

                                    if (filteredInvoices.get(index).getInvoiceNumber() == allInvoices.get(i).getInvoiceNumber() && filteredInvoices.get(index).getInvoicePrefix().equals(allInvoices.get(i).getInvoicePrefix())) {

                                        allInvoices.get(i).setBalance(invoice.getAmountBal());
                                        allInvoices.get(i).setAmountPaid(0);
                                        allInvoices.get(i).setEnteredAmount(AppUtils.truncateDecimals(0));
                                        allInvoices.get(i).setPaidAmountRaw(invoice.getAlreadyPaid());
                                        allInvoices.get(i).setSelected(false);
                                    }

                                }

                            }

                        }

                    } else {

                        // Without a filter, the same spreading runs directly over allInvoices.
                        for (int index = 0; index < (allInvoices.size()); index++) {

                            Invoice invoice = allInvoices.get(index);
                            boolean isChecked = invoice.isSelected();

                            if (isChecked && (availablebalance > 0)) {

                                double invAmt = invoice.getAmountBal();
                                double payRcvd = 0;

                                if (invAmt <= availablebalance) {

                                    payRcvd = invAmt;
                                    availablebalance = availablebalance - invAmt;
                                    invAmt = 0;

                                } else {

                                    payRcvd = availablebalance;
                                    double remaining = invAmt - payRcvd;
                                    availablebalance = 0;
                                    invAmt = remaining;

                                }

                                double invoiceAmount = AppUtils.roundDecimal(invAmt, AppStartup.getDecimalPlaces());
                                allInvoices.get(index).setBalance((float) invoiceAmount);
                                allInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces())));

                                if (invoice.getAlreadyPaid() != 0) {

                                    allInvoices.get(index).setPaidAmountRaw((float) (invoice.getAlreadyPaid() + payRcvd));

                                } else {

                                    double finalpayRcvd = AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces());
                                    allInvoices.get(index).setPaidAmountRaw((float) finalpayRcvd);

                                }

                                invoice.setAmountPaid((float) payRcvd);

                            } else if (isChecked && (availablebalance == 0)) {

                                allInvoices.get(index).setBalance(invoice.getAmountBal());
                                allInvoices.get(index).setAmountPaid(0);
                                allInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));
                                allInvoices.get(index).setPaidAmountRaw(invoice.getAlreadyPaid());
                                allInvoices.get(index).setSelected(false);
                                selectable = false;
                                selectAll = false;
                                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);

                            }

                        }

                    }

                    // After the pass the header toggle works again, and the balance label is
                    // recomputed from the checked rows' updated balances.
                    selectable = true;

                    balanceView.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));

                }

            }

        } catch (Exception ex) {

            FileLogger.logException("applyCollectionsOnInvoices", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Spreads the entered payments over the listed invoices in order (FIFO)
     */
    public void applyCollectionsOnSave() {

        try {

            double availablebalance = 0;

            // In route modes 0 and 2 only the labels change: paid is the checked rows' keyed
            // total, and balance is the checked rows' amountBal sum.
            if (RouteSettings.getRouteFlagJ() == 0 || RouteSettings.getRouteFlagJ() == 2) {

                paidView.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(getTotalPaid()));
                balanceView.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getCheckedBalance()));

            } else {

                // Adds the amount of each payment entry into availablebalance.
                for (int index = 0; index < payments.size(); index++) {

                    PaymentEntry payment = payments.get(index);

                    if (!AppUtils.nullToEmpty((String.valueOf(payment.getAmount()))).equals("")) {

                        availablebalance = availablebalance + payment.getAmount();

                        payment.getType();

                        double amount = payment.getAmount();

                    }

                }

                if (onAccount) {

                    paidView.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatDecimal(availablebalance));

                } else {

                    paidView.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(availablebalance));

                }

                // FIFO spreads the total over every listed row in order, selected or not. Example:
                // 120 available over rows with amountBal 50, 50 and 40 gives 50, 50 and 20,
                // leaving the third row with balance 20; any later row is reset and unchecked.
                if (filteredInvoices.size() > 0) {

                    for (int index = 0; index < (filteredInvoices.size()); index++) {

                        Invoice invoice = filteredInvoices.get(index);

                        if (availablebalance > 0) {

                            double invAmt = invoice.getAmountBal();
                            double payRcvd = 0;

                            if (invAmt <= availablebalance) {

                                payRcvd = invAmt;
                                availablebalance = availablebalance - invAmt;
                                invAmt = 0;

                            } else {

                                payRcvd = availablebalance;
                                double remaining = invAmt - payRcvd;
                                availablebalance = 0;
                                invAmt = remaining;

                            }

                            double invoiceAmount = AppUtils.roundDecimal(invAmt, AppStartup.getDecimalPlaces());
                            invoice.setBalance((float) invoiceAmount);
                            invoice.setEnteredAmount(AppUtils.truncateDecimals(AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces())));

                            if (invoice.getAlreadyPaid() != 0) {

                                invoice.setPaidAmountRaw((float) (invoice.getAlreadyPaid() + payRcvd));

                            } else {

                                double finalpayRcvd = AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces());
                                filteredInvoices.get(index).setPaidAmountRaw((float) finalpayRcvd);

                            }

                            invoice.setAmountPaid((float) payRcvd);

                            for (int i = 0; i < allInvoices.size(); i++) {

                                if (filteredInvoices.get(index).getInvoiceNumber() == allInvoices.get(i).getInvoiceNumber() && filteredInvoices.get(index).getInvoicePrefix().equals(allInvoices.get(i).getInvoicePrefix())) {

                                    double invoiceAmt = AppUtils.roundDecimal(invAmt, AppStartup.getDecimalPlaces());

                                    allInvoices.get(i).setBalance((float) invoiceAmt);
                                    allInvoices.get(i).setEnteredAmount(AppUtils.truncateDecimals(AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces())));

                                    if (invoice.getAlreadyPaid() != 0) {

                                        allInvoices.get(i).setPaidAmountRaw((float) (invoice.getAlreadyPaid() + (payRcvd)));

                                    } else {

                                        double finalpayRcvd = AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces());
                                        allInvoices.get(i).setPaidAmountRaw((float) finalpayRcvd);

                                    }

                                    allInvoices.get(i).setAmountPaid((float) payRcvd);
                                    break;

                                }

                            }

                        } else if (availablebalance == 0) {

                            // Rows beyond the money are reset, unchecked and the select-all state
                            // is cleared; the header toggle is disabled until the pass ends.
                            filteredInvoices.get(index).setBalance(invoice.getAmountBal());
                            filteredInvoices.get(index).setAmountPaid(0);
                            filteredInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));
                            filteredInvoices.get(index).setPaidAmountRaw(invoice.getAlreadyPaid());
                            filteredInvoices.get(index).setSelected(false);
                            selectable = false;
                            selectAll = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);

                            for (int i = 0; i < allInvoices.size(); i++) {

                                if (filteredInvoices.get(index).getInvoiceNumber() == allInvoices.get(i).getInvoiceNumber() && filteredInvoices.get(index).getInvoicePrefix().equals(allInvoices.get(i).getInvoicePrefix())) {

                                    allInvoices.get(i).setBalance(invoice.getAmountBal());
                                    allInvoices.get(i).setAmountPaid(0);
                                    allInvoices.get(i).setEnteredAmount(AppUtils.truncateDecimals(0));
                                    allInvoices.get(i).setPaidAmountRaw(invoice.getAlreadyPaid());
                                    allInvoices.get(i).setSelected(false);
                                }

                            }

                        }

                    }

                } else {

                    for (int index = 0; index < (allInvoices.size()); index++) {

                        Invoice invoice = allInvoices.get(index);

                        if (availablebalance > 0) {

                            double invAmt = invoice.getAmountBal();
                            double payRcvd = 0;

                            if (invAmt <= availablebalance) {

                                payRcvd = invAmt;
                                availablebalance = availablebalance - invAmt;
                                invAmt = 0;

                            } else {

                                payRcvd = availablebalance;
                                double remaining = invAmt - payRcvd;
                                availablebalance = 0;
                                invAmt = remaining;

                            }

                            double invoiceAmount = AppUtils.roundDecimal(invAmt, AppStartup.getDecimalPlaces());
                            allInvoices.get(index).setBalance((float) invoiceAmount);
                            allInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces())));

                            if (invoice.getAlreadyPaid() != 0) {

                                allInvoices.get(index).setPaidAmountRaw((float) (invoice.getAlreadyPaid() + payRcvd));

                            } else {

                                double finalpayRcvd = AppUtils.roundDecimal(payRcvd, AppStartup.getDecimalPlaces());
                                allInvoices.get(index).setPaidAmountRaw((float) finalpayRcvd);

                            }

                            invoice.setAmountPaid((float) payRcvd);

                        } else if (availablebalance == 0) {

                            allInvoices.get(index).setBalance(invoice.getAmountBal());
                            allInvoices.get(index).setAmountPaid(0);
                            allInvoices.get(index).setEnteredAmount(AppUtils.truncateDecimals(0));
                            allInvoices.get(index).setPaidAmountRaw(invoice.getAlreadyPaid());
                            allInvoices.get(index).setSelected(false);
                            selectable = false;

                        }

                    }

                }

                // Re-enabled after the pass. When called from onActivityResult, fifoPayment is
                // set, so the balance label sums the balances of every row.
                selectable = true;

                balanceView.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));

            }

        } catch (Exception ex) {

            FileLogger.logException("applyCollectionsOnInvoices", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * True when any positive payment has an allocated amount different from its amount. Example:
     * an amount of 100 with 60 allocated counts, while an entry of 0 does not. While this is true,
     * onActivityResult keeps the FIFO and on-account flags.
     */
    public boolean hasPartialPayment() {

        boolean isPartial = false;

        for (int index = 0; index < payments.size(); index++) {

            PaymentEntry app = payments.get(index);

            if (app.getAllocated() != app.getAmount() && app.getAmount() > 0)
                isPartial = true;

        }

        return isPartial;

    }

    public void printInvoices() {

        ArrayList<HashMap<String, String>> printableInvoices = new ArrayList<>();

        try {

            // Every invoice is exported, regardless of filter or selection, with its current
            // balance, which may already reflect allocated payments.
            for (Invoice invoice : allInvoices) {

                HashMap<String, String> listData = new HashMap<>();
                listData.put("Amount", String.valueOf(invoice.getTotalAmount()));
                listData.put("Balance", String.valueOf(invoice.getBalance()));
                listData.put("InvoicePrefix", AppUtils.nullToEmpty(invoice.getInvoicePrefix()));
                listData.put("InvocieNo", String.valueOf(invoice.getInvoiceNumber()));
                listData.put("Date", String.valueOf(invoice.getInvoiceDate()));

                printableInvoices.add(listData);

            }

        } catch (Exception ex) {

            FileLogger.logException("btnPrint", ex, Collections.class.getSimpleName());

        }

        // A failure while building the rows is logged, and the rows built so far are still
        // formatted and printed.
        OpenItemListFormatter printFormatter = new OpenItemListFormatter();
        String printContent = printFormatter.exportOpenItemList(printableInvoices);

        // Entry types 7 and 10, or any license note other than the literal compared here ignoring
        // case, print through LabelPrinter. Only that note combined with other entry types uses
        // the Bluetooth connector.
        if (RouteSettings.getEntryType() == 7 || RouteSettings.getEntryType() == 10 || !LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR")) {

            LabelPrinter labelPrinter = new LabelPrinter(Collections.this);
            labelPrinter.printLabel(printContent, "", "");

        } else {

            BluetoothPrinterConnector collectionsPrinter = new BluetoothPrinterConnector(Collections.this);
            collectionsPrinter.startConnection(printContent, "");

        }

    }

    public void toggleSelectAllHeader() {

        // In on-account collection only a toast is shown. Otherwise the toggle acts only in route
        // mode 0 while selectable is true: it flips selectAll and its icon, then applies the new
        // state to the rows.
        if (onAccount)
            CenterToast.create(Collections.this, getString(R.string.Msg_OnAccount), CenterToast.LENGTH_LONG).show();
        else
            if (RouteSettings.getRouteFlagJ() == 0)
                if (selectable) {

                    if (selectAll) {

                        selectAll = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);

                    } else {

                        selectAll = true;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);

                    }

                    // The new state is applied after the flag flips; a cancelled deselect dialog
                    // in onHeaderCheckboxClick flips it back.
                    onHeaderCheckboxClick(selectAll);

                    // Rebinding redraws every row's selection icon.
                    if (filteredInvoices.size() > 0)
                        setListAdapter(filteredInvoices);
                    else
                        setListAdapter(allInvoices);

                }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // Codes 1 (cash and MMT) and 2 (cheque) both reallocate: FIFO uses
            // applyCollectionsOnSave, otherwise applyCollectionsOnInvoices runs, and then the list
            // on screen is rebound.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

                if(fifoPayment)
                    applyCollectionsOnSave();
                else
                    applyCollectionsOnInvoices();

                if (filteredInvoices.size() > 0)
                    setListAdapter(filteredInvoices);
                else
                    setListAdapter(allInvoices);

                // The mode flags are reset once no payment is partly allocated, so the next entry
                // starts by choosing again; a partial allocation keeps the current mode.
                if (!hasPartialPayment()) {

                    onAccount = false;
                    fifoPayment = false;

                }

                // An on-account collection hides the balance label, since no row balance was
                // changed by it.
                if(onAccount)
                    balanceView.setVisibility(View.GONE);

            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

                if(fifoPayment)
                    applyCollectionsOnSave();
                else
                    applyCollectionsOnInvoices();

                if (filteredInvoices.size() > 0)
                    setListAdapter(filteredInvoices);
                else
                    setListAdapter(allInvoices);

                if (!hasPartialPayment()) {

                    onAccount = false;
                    fifoPayment = false;

                }

                if(onAccount)
                    balanceView.setVisibility(View.GONE);

            } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

                // Code 3 is the collection summary; its success closes this screen as well.
                finish();

            } else {

                // Cancelled or failed results only reset the mode flags, and only when nothing is
                // partly allocated.
                if (!hasPartialPayment()) {

                    onAccount = false;
                    fifoPayment = false;

                }

            }

        } catch (Exception ex) {

            FileLogger.logException("onActivityResult", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Adapter over activeInvoices. The constructor repoints that field and does not keep the
     * context or layout id. getItem returns null and getItemId returns 0, so rows are read from
     * activeInvoices by position.
     */
    public class InvoiceListAdapter extends BaseAdapter {

        public InvoiceListAdapter(Context context, int textViewResourceId, ArrayList<Invoice> objects) {

            try {

                activeInvoices = objects;

            } catch (Exception ex) {

                FileLogger.logException("CollectionsListViewAdapter", ex, InvoiceListAdapter.class.getSimpleName());

            }

        }

        @Override
        public int getCount() {

            return activeInvoices.size();

        }

        @Override
        public Object getItem(int arg0) {

            return null;

        }

        @Override
        public long getItemId(int position) {

            return 0;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            InvoiceRowHolder holder;

            try {

                // A row view is inflated only when there is none to recycle; its child views are
                // cached in a holder stored as the view's tag.
                if (convertView == null) {

                    holder = new InvoiceRowHolder();

                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.collection_mainv2, null);

                    holder.invoiceNoView = (TextView) convertView.findViewById(R.id.tvInvNo);
                    holder.amountView = (TextView) convertView.findViewById(R.id.tvAmountRow);
                    holder.paidView = (TextView) convertView.findViewById(R.id.tvPaidRow);
                    holder.balanceView = (TextView) convertView.findViewById(R.id.tvBalRow);
                    holder.dateView = (TextView) convertView.findViewById(R.id.tvInvDate);
                    holder.typeView = (TextView) convertView.findViewById(R.id.tvTypeRow);
                    holder.selectIcon = (ImageView) convertView.findViewById(R.id.imgSelectInvoice);
                    holder.collectionView = (TextView) convertView.findViewById(R.id.tvCollRow);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.linCollectionMainV2);
                    holder.dueDateView = (TextView) convertView.findViewById(R.id.tvDueDate);
                    holder.typeIcon = (ImageView) convertView.findViewById(R.id.imgInvoiceType);

                    convertView.setTag(holder);

                } else {

                    holder = (InvoiceRowHolder) convertView.getTag();

                }

                if (holder != null) {

                    Invoice rowInvoice = activeInvoices.get(position);

                    // The amount view's id becomes the row position, so findViewById(keypadIndex)
                    // in the keypad handlers can reach it; recycled views get their new position
                    // on each bind.
                    holder.collectionView.setId(position);
                    holder.invoiceNoView.setText(rowInvoice.getInvoicePrefix() + "-" + rowInvoice.getInvoiceNumber());
                    holder.amountView.setText(AppUtils.formatDecimal(AppUtils.roundValue(rowInvoice.getTotalAmount(), AppStartup.getDecimalPlaces())));
                    holder.paidView.setText(AppUtils.formatDecimal(rowInvoice.getCollectedAmount()));
                    holder.balanceView.setText(AppUtils.formatDecimal(rowInvoice.getBalance()));

                    holder.typeView.setText(rowInvoice.getDocTypeName());
                    holder.collectionView.setText(rowInvoice.getEnteredAmount());

                    // This style is replaced just below by the keypad-row check.
                    holder.collectionView.setTypeface(null, rowInvoice.getBoldStyle());

                    try {

                        // Dates are shown as dd/MM/yyyy in English. A formatting failure is logged
                        // and leaves the date views with the text they had before.
                        SimpleDateFormat dPlain = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                        String provDate = AppUtils.formatDateWithYearFlag(rowInvoice.getInvoiceDate(), dPlain, true);
                        holder.dateView.setText(provDate);

                        String provDueDate = "";

                        // The due date stays blank when none was loaded.
                        if (!rowInvoice.getDueDate().equals(""))
                            provDueDate = AppUtils.formatDateWithYearFlag(rowInvoice.getDueDate(), dPlain, true);

                        holder.dueDateView.setText(provDueDate);

                    } catch (Exception ex) {

                        FileLogger.logException("getView: format date", ex, getClass().getSimpleName());

                    }

                    holder.selectIcon.setTag(position);

                    if (rowInvoice.selected)
                        holder.selectIcon.setBackgroundResource(R.drawable.lv_circle_1);
                    else
                        holder.selectIcon.setBackgroundResource(R.drawable.lv_circle_untickv1);

                    // The keypad row is drawn bold with the selected background, and every other
                    // row is drawn normal.
                    if (position == keypadIndex) {

                        holder.collectionView.setTypeface(null, Typeface.BOLD);
                        holder.rowLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);

                    } else {

                        holder.collectionView.setTypeface(null, Typeface.NORMAL);
                        holder.rowLayout.setBackgroundResource(R.drawable.lv_bg_v2);

                    }

                    int docType = rowInvoice.getDocType();
                    holder.typeIcon.setVisibility(View.VISIBLE);

                    // Icon per document type; code 0 and unknown codes hide the icon but keep its
                    // space in the layout.
                    switch (docType) {

                        case 2:
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_pending_invoice);
                            break;

                        case 1:
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_payment);
                            break;

                        case 3:
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_sales_return);
                            break;

                        case 5:
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_credit_note);
                            break;

                        case 4:
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_debit_note);
                            break;

                        default:
                            holder.typeIcon.setVisibility(View.INVISIBLE);
                            break;

                    }

                }

            } catch (Exception ex) {

                FileLogger.logException("getView", ex, InvoiceListAdapter.class.getSimpleName());

            }

            return convertView;

        }

    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    public class InvoiceRowHolder {

        public TextView invoiceNoView;
        public TextView amountView;
        public TextView paidView;
        public TextView balanceView;
        public TextView dateView;
        public TextView typeView;
        public ImageView selectIcon;
        public TextView collectionView;
        public LinearLayout rowLayout;
        public TextView dueDateView;
        public ImageView typeIcon;

    }

    @Override
    public void onSwipeRight() {

        // A right swipe leaves without the confirmation dialog that the back key shows.
        closeCollection();

    }

    @Override
    public void onValueChanged(String value) {

        try {

            FileLogger.writeTaggedLog("setValue - " + value, this.getClass().getSimpleName(), 2, "NAV");

            // Takes the keypad text for the current row. A value above the due amount rounded to
            // two places is replaced with that amount. Example: due 75.456 rounds to 75.46, so
            // typing 80 shows a toast and sets the truncated form of 75.46.
            Invoice invoice = activeInvoices.get(keypadIndex);

            if (value != null) {

                double data = AppUtils.parseDoubleSafe(value);
                double balAmt = AppUtils.roundValue(invoice.getDueAmount(), 2);

                if (data > balAmt) {

                    String message = getString(R.string.Msg_GreaterThanCollectionAmount);
                    CenterToast.create(Collections.this, message, CenterToast.LENGTH_LONG).show();
                    value = AppUtils.truncateDecimals(balAmt);

                }

                // paidAmount follows the text; calculateBalance commits it when the row is left or
                // confirmed.
                invoice.setEnteredAmount(value);
                invoice.setPaidAmount(AppUtils.parseDoubleSafe(value));
                setKeypadText(invoice.getEnteredAmount());

                freshInput = false;

                // Updates the row's amount view directly, found through its position id.
                TextView view = (TextView) findViewById(keypadIndex);
                view.setText(value);
                // Payments are emptied, so earlier entries no longer count for hasPartialPayment
                // or onAddClicked until new ones exist.
                payments.clear();

            }

        } catch (Exception ex) {

            FileLogger.logException("setValue", ex, Collections.class.getSimpleName());

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // Finishes at once if checkActivityLoaded reports that this screen is already loaded.
            if (AppUtils.checkActivityLoaded(Collections.this)) {

                finish();
                return;

            }

            setContentView(R.layout.collectionsv1);

            // Hidden item ids: 103 and item_next in the footer, 131 and 102 in the header;
            // initViews then shows 131 in route mode 0.
            int[] hideFooterMenuItems = new int[]{103, R.id.item_next};
            int[] hideHeaderMenuItems = new int[]{131, 102};
            setupToolbars(true, true, true, true, true, hideFooterMenuItems, hideHeaderMenuItems, getString(R.string.LblText_Collection));

            // Order matters: initViews creates the lists and the cursor that loadInvoices reads,
            // and the label totals need the loaded invoices.
            initViews();
            loadInvoices();
            maxLength = 10.0;
            balanceView.setText(getString(R.string.LblText_Bal) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            paidView.setText(getString(R.string.LblText_Paid));
            paidView.append(": 0");

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // Route mode 2: the tap opens the keypad on this row and commits any
                    // previously pending row first. The footer is hidden while the keypad is open.
                    if (RouteSettings.getRouteFlagJ() == 2) {

                        keypadLayout.setVisibility(View.VISIBLE);
                        footerToolbar.setVisibility(View.GONE);

                        if (selectedIndex != -1) {

                            Invoice selectedInvoice = activeInvoices.get(selectedIndex);
                            calculateBalance(selectedInvoice);

                        }

                        // The keypad starts at "0" for each row it opens, and the tapped row
                        // becomes both the keypad row and the pending row.
                        setKeypadText("0");
                        keypadIndex = position;
                        selectedIndex = keypadIndex;

                        Invoice selectedInvoice = activeInvoices.get(position);
                        selectedInvoice.setBoldStyle(Typeface.BOLD);
                        scrollToRow(position);

                    } else {

                        // Route mode 0 toggles the row when collection mode is 0 or the collection
                        // is not on account. Unchecking goes through handleCheckboxClick, so
                        // existing payments must be confirmed first.
                        if ((RouteSettings.getCollectionMode() == 0 && RouteSettings.getRouteFlagJ() == 0) || (!onAccount && RouteSettings.getRouteFlagJ() == 0)) {

                            Invoice invoice;

                            if (filteredInvoices.size() > 0)
                                invoice = filteredInvoices.get(position);
                            else
                                invoice = allInvoices.get(position);

                            boolean isChecked = invoice.isSelected();

                            if (isChecked)
                                handleCheckboxClick(false, position);
                            else
                                setCheckBoxData(position, true, null);

                        } else {

                            // Otherwise the row is forced unchecked. On-account collection or
                            // route mode 1 explains why with a toast; other cases return silently.
                            String message;
                            setCheckBoxData(position, false, null);

                            if (onAccount)
                                message = getString(R.string.Msg_OnAccount);
                            else {

                                if (RouteSettings.getRouteFlagJ() == 1)
                                    message = getString(R.string.Msg_FIFO);
                                else
                                    return;

                            }

                            CenterToast.create(Collections.this, message, CenterToast.LENGTH_LONG).show();
                            return;

                        }

                    }

                    // Redraws the rows after a toggle or a keypad change.
                    listAdapter.notifyDataSetChanged();

                }

            });

        } catch (Exception ex) {

            FileLogger.logException("onCreate", ex, Collections.class.getSimpleName());

        }

    }

    public void filterInvoices() {

        try {

            filteredInvoices.clear();

            // There is nothing to filter after closeCollection has nulled the list.
            if (allInvoices == null)
                return;

            try {

                for (int index = 0; index < allInvoices.size(); index++) {

                    String invoiceValue = "";
                    Invoice invoice = allInvoices.get(index);

                    invoiceValue = invoice.getInvoicePrefix() + invoice.getInvoiceNumber();

                    // A row matches when its number equals the search text, or when prefix plus
                    // number contains it, ignoring case. Example: prefix "INV" with number 42
                    // gives "INV42", which "42", "v4" and "inv42" all match.
                    if (!searchText.equals(""))
                        if (String.valueOf(invoice.getInvoiceNumber()).equals(searchText) || invoiceValue.toUpperCase().contains((this.searchText.toString().toUpperCase())))
                            filteredInvoices.add(invoice);

                }

                // An empty search shows every invoice; a search with no matches binds the empty
                // filtered list.
                if (!searchText.equals(""))
                    setListAdapter(filteredInvoices);
                else
                    setListAdapter(allInvoices);

            } catch (Exception ex) {

                FileLogger.logException("filterdData", ex, getClass().getSimpleName());

            }

        } catch (Exception ex) {

            FileLogger.logException("filteredData", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Counts the checked invoices in allInvoices, ignoring the filter. Zero means the collection
     * is taken on account in route modes 0 and 2.
     */
    public int countCheckedInvoices() {

        int invoices = 0;

        for (int index = 0; index < allInvoices.size(); index++) {

            Invoice invoice = allInvoices.get(index);
            boolean isChecked = invoice.isSelected();

            if (isChecked)
                invoices++;

        }

        return invoices;

    }

    @Override
    public void onResume() {

        super.onResume();
        // Reapplies the app language each time the screen comes back to the front.
        AppUtils.setLanguage(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event is handled; repeats and other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            // Back first closes an open keypad, committing the pending row and restoring
            // fullscreen. Next it collapses an expanded search and clears searchText. Only after
            // that does it ask whether to leave.
            if (keypadLayout.getVisibility() == View.VISIBLE) {

                FileLogger.writeTaggedLog("onKeyDown - keyPadLayout hide", Collections.class.getSimpleName(), 4, "NAV");
                keypadLayout.setVisibility(View.GONE);
                footerToolbar.setVisibility(View.VISIBLE);

                if (selectedIndex != -1) {

                    calculateBalance(activeInvoices.get(selectedIndex));
                    selectedIndex = -1;
                    keypadIndex = -1;
                    listAdapter.notifyDataSetChanged();

                }

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                return true;

            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);

            if ((toolbar != null) && toolbar.hasExpandedActionView()) {

                toolbar.collapseActionView();
                searchText = "";
                return true;

            }

            return confirmExit();

        } else
            return false;

    }

    @Override
    public void onDestroy() {

        // Clears this activity's registration in AppUtils before the platform teardown.
        AppUtils.clearDestroyedActivity(this, "Collections - onDestroy");
        super.onDestroy();

    }

    public void onAddClicked() {

        try {

            // Continuing needs at least one payment. OK opens CollectionSummaryV1 with request
            // code 3, and its success closes this screen.
            if (payments.size() == 0)
                CenterToast.create(Collections.this, getString(R.string.Msg_No_Collection_entry), CenterToast.LENGTH_LONG).show();
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.LblText_Exit));
                builder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int id) {

                        FileLogger.writeTaggedLog("Do you want to continue - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        AlertDialog alert = (AlertDialog) dialog;
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        Intent cashIntent = new Intent(Collections.this, CollectionSummaryV1.class);
                        cashIntent.putExtra(CollectionSummaryV1.INVOICE_EXTRA, false);
                        startActivityForResult(cashIntent, 3);
                        dialog.dismiss();

                    }
                }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        FileLogger.writeTaggedLog("Do you want to continue - No clicked", getClass().getSimpleName(), 3, "NAV");
                        AlertDialog alert = (AlertDialog) dialog;
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        dialog.dismiss();

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }

        } catch (Exception ex) {

            FileLogger.logException("btnAdd", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * The menu handlers map to payment types for startPaymentFlow: 1 cash, 2 cheque, 3 MMT.
     */
    public void onCashClicked() {

        try {

            startPaymentFlow(1);

        } catch (Exception ex) {

            FileLogger.logException("btncash", ex, Collections.class.getSimpleName());

        }

    }

    public void onChequeClicked() {

        try {

            startPaymentFlow(2);

        } catch (Exception ex) {

            FileLogger.logException("btncheque", ex, Collections.class.getSimpleName());

        }

    }

    public void onMmtClicked() {

        try {

            startPaymentFlow(3);

        } catch (Exception ex) {

            FileLogger.logException("btnMMT", ex, Collections.class.getSimpleName());

        }

    }

    public void onBtnKeyPadUp(View view) {

        try {

            // Moves the keypad up one row, stopping at row 0.
            if (keypadIndex > 0) {

                --keypadIndex;

            }

            scrollUp = true;
            setKeypadText("0");

            // The previously pending row is committed before selectedIndex moves to the new row;
            // nothing moves when no row was pending.
            if (selectedIndex != -1) {

                calculateBalance(activeInvoices.get(selectedIndex));
                listAdapter.notifyDataSetChanged();
                selectedIndex = keypadIndex;

            }

            scrollToRow(keypadIndex);

        } catch (Exception ex) {

            FileLogger.logException("onBtnKeyPadUp", ex, Collections.class.getSimpleName());

        }

    }

    public void onBtnKeyPadDown(View view) {

        try {

            // Moves the keypad down one row, stopping at the adapter's last row, then commits and
            // moves the pending row as the up button does.
            if (keypadIndex < listAdapter.getCount() - 1) {

                ++keypadIndex;

            }

            scrollDown = true;
            setKeypadText("0");

            if (selectedIndex != -1) {

                calculateBalance(activeInvoices.get(selectedIndex));
                listAdapter.notifyDataSetChanged();
                selectedIndex = keypadIndex;

            }

            scrollToRow(keypadIndex);

        } catch (Exception ex) {

            FileLogger.logException("onBtnKeyPadDown", ex, Collections.class.getSimpleName());

        }

    }

    /**
     * Starts the collection page for the given payment type: 1 cash, 2 cheque, otherwise MMT
     */
    public void startPaymentFlow(final int paymentType) {

        // Route mode 1 with collection mode 1 asks whether to allocate FIFO or on account, unless
        // a mode is already set. The chosen flag stays until onActivityResult clears it.
        if (RouteSettings.getRouteFlagJ() == 1 && RouteSettings.getCollectionMode() == 1 && !onAccount && !fifoPayment) {

            new AlertDialog.Builder(Collections.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.TitleText_Collections)).setMessage(getString(R.string.Msg_FIFOOrOnAccountPayment))
                    .setPositiveButton(getString(R.string.Msg_FIFO), new DebouncedDialogClickListener() {

                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {

                    FileLogger.writeTaggedLog("Account payment - FIFO clicked", getClass().getSimpleName(), 3, "NAV");
                    AlertDialog alert = (AlertDialog) dialog;
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    fifoPayment = true;

                    if (paymentType == 1)
                        openCashCollection();
                    else if (paymentType == 2)
                        openChequeCollection();
                    else
                        openMmtCollection();

                }

            }).setNegativeButton(getString(R.string.Msg_OnAccount), new DebouncedDialogClickListener() {

                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {

                    FileLogger.writeTaggedLog("Account payment - OnAccount clicked", getClass().getSimpleName(), 3, "NAV");
                    AlertDialog alert = (AlertDialog) dialog;
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                    onAccount = true;

                    if (paymentType == 1)
                        openCashCollection();
                    else if (paymentType == 2)
                        openChequeCollection();
                    else
                        openMmtCollection();

                }

            }).show();

        } else {

            // Route mode 1 without that prompt sets fifoPayment before the entry screen opens.
            if (RouteSettings.getRouteFlagJ() == 1)
                fifoPayment = true;

            // paymentType 1 opens cash, 2 opens cheque, and any other value opens MMT.
            if (paymentType == 1)
                openCashCollection();
            else if (paymentType == 2)
                openChequeCollection();
            else
                openMmtCollection();

        }

    }

}
