/*
 * Shows a customer's open documents for payment collection on an Android screen. The user picks
 * invoices or types amounts on a keypad, and the payment entry itself is handed to separate cash,
 * cheque, MMT and MQR screens. onCreate must run setupToolbars, initialize and loadInvoiceData in
 * that order: initialize builds the lists and queries PaymentCollector, and loadInvoiceData turns
 * the cursor into Invoice objects in allInvoices and binds CollectionsListAdapter. When a payment
 * screen started with request code 1 or 2 returns, the entries in paymentEntries are spread over
 * the invoices, either across checked rows or in FIFO order; request code 3 opens the summary and
 * closes this screen on success. The static fields (mode flags, invoice and entry lists,
 * denomination arrays) outlive each activity instance until exitCollections or initialize replaces
 * them.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BluetoothPrinterConnector;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.data.RouteSettings;
import app.report.CustomerBalanceReport;
import app.report.OpenItemListFormatter;
import app.report.TextOrderReport;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CenterToast;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keypad state and views that this screen uses without declaring them, such as keypadLayout,
 * headerToolbar, footerToolbar, freshInput, maxLength, setKeypadText and setupToolbars, come from
 * CustomKeypad. The keypad and menu hooks btnKeyPadOk, btnKeyPadBackSpace, onValueChanged,
 * prepareSubMenu and handleCustomMenuItem are overridden here.
 */
public class CollectionsV2 extends CustomKeypad {
    /**
     * Chosen by the payment-start methods. Under collection types 0 and 2 it becomes true exactly
     * when no invoice is checked; under type 1 it is set by the on-account button of the
     * FIFO-or-on-account dialog. While it is true, toggleSelectAll refuses to run and
     * applyCollectionsOnInvoices stops after the paid footer. onActivityResult resets it once no
     * unfinished payment entry remains.
     */
    public static boolean isOnAccount;
    /**
     * When a payment screen returns, this flag makes onActivityResult use applyFifoCollections
     * instead of applyCollectionsOnInvoices. It is set by the FIFO dialog button or forced for
     * collection type 1 in startPaymentFlow, and it is reset together with isOnAccount when no
     * unfinished entry remains.
     */
    public static boolean isFifo;
    /**
     * Denomination list taken from LocationConfig. setDenomination sizes denominationCounts and
     * denominationValues to its length and fills them from the AppConstants defaults index by
     * index; clearPaymentEntryOnDeselect nulls and rebuilds all three.
     */
    public static double[] denominations;
    public static int[] denominationCounts;
    public static double[] denominationValues;
    /**
     * Read from the ALLOCATION intent extra in onCreate. Together with allocation mode 1, it
     * switches the list query, the submenu, the tap flow and the continue checks to allocation,
     * where the typed amounts must net to zero.
     */
    public static boolean isAllocation;
    /**
     * Master list of every loaded Invoice. filteredInvoices holds the same objects, not copies,
     * because filterInvoices adds them straight from here. exitCollections sets this list to null,
     * which is why filterInvoices checks for null before reading it.
     */
    public static ArrayList<Invoice> allInvoices;
    /**
     * Payments entered on the payment screens; this class only reads, counts and clears the list.
     * Any keypad edit, and any confirmed deselect, clears it, so payments already spread over
     * invoices are discarded when the typed amounts change.
     */
    public static ArrayList<PaymentEntry> paymentEntries;
    public static int scrollPosition = -1;
    /**
     * Read by the collection summary (cheque tab) and the cash summary (cash deducted from the
     * balance); the summary clears collectionDone when a collection is saved.
     */
    public static boolean collectionDone, deductCash, keepPaidAmounts; // keepPaidAmounts (PaymentCollector): PaidAmount becomes the newly paid part; off, as the receipts subtract AlreadyPaid themselves
    /**
     * Intent extra keys. paymentTypeExtra carries 5 for credit notes and 1 for payments to
     * CollectionCreditNotesV2. allocationExtra is read in onCreate. paymentTypeCodeExtra carries 4
     * when MQR collection reuses MMTCollection.
     */
    public static String paymentTypeExtra = "PAYMENT_TYPE";
    public static String allocationExtra = "ALLOCATION";
    public static String paymentTypeCodeExtra = "PAYMENT_TYPE_CODE";
    /**
     * Balance footer. Its text is rebuilt after each calculation, and it is hidden when a payment
     * screen returns while on-account mode is still active.
     */
    public TextView tvBalance;
    /**
     * Paid footer. In collection type 2 and in allocation it shows the allocated sum of typed
     * amounts; otherwise it shows the sum of entered payments, with an on-account label when
     * isOnAccount is set.
     */
    public TextView tvPaidFooter;
    /**
     * Gate for toggleSelectAll. The methods that reset checked rows set it false while they loop
     * and set it back to true at their end.
     */
    public boolean selectAllEnabled;
    public CollectionsListAdapter adapter;
    public ListView invoiceListView;
    public Cursor cursor;
    /**
     * Search results built by filterInvoices. A non-empty list is how the rest of the class tells
     * that a search is active. Taps, checkbox changes and payment spreading then index and update
     * this list, and they mirror each change into allInvoices by matching invoice number and
     * prefix.
     */
    public ArrayList<Invoice> filteredInvoices;
    public CharSequence searchText = "";
    /**
     * Sent as the CCDId extra to the cash, MMT and MQR screens; nothing in this class changes it
     * from 0.
     */
    public int ccdId = 0;
    /**
     * Row whose typed amount still has to be applied. Tapping another row, moving with the keypad
     * arrows or pressing back runs setBalCalculation on it first. A value of -1 means no row.
     */
    public int previousSelected = -1;
    /**
     * Row the keypad edits, or -1 when there is none. In the v2 layout getView gives each row's
     * paid-amount TextView its position as view id, so findViewById(selectedPosition) returns that
     * row's text view while the row is on screen.
     */
    public int selectedPosition = -1;
    /**
     * The list the adapter draws and the list that selectedPosition and previousSelected index
     * into. Each new CollectionsListAdapter replaces it with the list passed to setAdapter, so
     * after a search it is filteredInvoices rather than allInvoices.
     */
    public ArrayList<Invoice> displayedInvoices = new ArrayList<>();
    /**
     * Set by the keypad arrow handlers and cleared by selectInvoiceRow once it has rebound the
     * list.
     */
    public boolean movingDown = false;
    public boolean movingUp = false;
    /**
     * Mirrors the select-all header icon: true after toggleSelectAll checks every row. Several
     * reset methods clear it together with the icon.
     */
    public boolean selectAllChecked = false;
    /** Set when an amount is typed on the keypad. */
    public boolean valueEdited = false;

    /**
     * Caches the child views of one inflated row in the view tag, so a recycled row skips the
     * findViewById lookups. The v2 layout fills the paid-amount text, selection circle, row
     * layout, due date, document type, order status and phone icons. The older layout fills only
     * the checkbox besides the shared text views and the phone icon, so the other fields stay null
     * there.
     */
    public class RowHolder {
        public TextView tvInvoiceNumber;
        public TextView tvAmount;
        public TextView tvOverDue;
        public TextView tvBalance;
        public TextView tvInvoiceDate;
        public TextView tvDocumentTypeName;
        public TextView tvPaidAmount;
        public ImageView imgSelectInvoice;
        public LinearLayout layout;
        public ImageView imgInvoiceType;
        public ImageView imgOrderStatus;
        public ImageView img_Phone_Row;
        public TextView tvDueDate;
        public CheckBox chkBox;
    }
    /**
     * Draws the activity's own displayedInvoices rather than a private copy, so the count and the
     * rows always follow whichever list setAdapter last passed in.
     */
    public class CollectionsListAdapter extends BaseAdapter {

        /**
         * Assigning objects to the activity's displayedInvoices is what makes this new adapter
         * show that list, and it also changes the list that the keypad handlers index.
         */
        public CollectionsListAdapter(Context context, int i, ArrayList<Invoice> objects) {
            try {
                displayedInvoices = objects;
            } catch (Exception ex) {
                FileLogger.logException("CollectionsListViewAdapter", ex, CollectionsListAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {

            return displayedInvoices.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }


        /**
         * Inflates the row layout chosen by the collection layout mode on first use; later calls
         * reuse convertView and its RowHolder tag. It then fills the row from displayedInvoices at
         * position. Both try blocks log failures and still return the view, so a bad row is drawn
         * partly filled instead of stopping the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder = null;
            try {
                if (convertView == null) {
                    holder = new RowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (RouteSettings.getCollectionLayoutMode() != 0) {
                        convertView = inflater.inflate(R.layout.collection_mainv2, null);
                        holder.tvInvoiceNumber = (TextView) convertView.findViewById(R.id.tvInvNo);
                        holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmountRow);
                        holder.tvBalance = convertView.findViewById(R.id.tvBalRow);
                        holder.tvOverDue = (TextView) convertView.findViewById(R.id.tvPaidRow);
                        holder.tvInvoiceDate = (TextView) convertView.findViewById(R.id.tvInvDate);
                        holder.tvDocumentTypeName = (TextView) convertView.findViewById(R.id.tvTypeRow);
                        holder.imgSelectInvoice = (ImageView) convertView.findViewById(R.id.imgSelectInvoice);
                        holder.tvPaidAmount = (TextView) convertView.findViewById(R.id.tvCollRow);
                        holder.layout = (LinearLayout) convertView.findViewById(R.id.linCollectionMainV2);
                        holder.tvDueDate = (TextView) convertView.findViewById(R.id.tvDueDate);
                        holder.imgInvoiceType = (ImageView) convertView.findViewById(R.id.imgInvoiceType);
                        holder.imgOrderStatus = convertView.findViewById(R.id.imgOrderStatus);
                        holder.img_Phone_Row = (ImageView) convertView.findViewById(R.id.img_phone);
                    } else {
                        convertView = inflater.inflate(R.layout.collection_main, null);
                        holder.tvInvoiceNumber = (TextView) convertView.findViewById(R.id.tvInvNo);
                        holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmountRow);
                        holder.tvOverDue = (TextView) convertView.findViewById(R.id.tvPaidRow);
                        holder.tvBalance = convertView.findViewById(R.id.tvBalRow);
                        holder.tvInvoiceDate = (TextView) convertView.findViewById(R.id.tvInvDate);
                        holder.tvDocumentTypeName = (TextView) convertView.findViewById(R.id.tvTypeRow);
                        holder.chkBox = (CheckBox) convertView.findViewById(R.id.ChkIcon);
                        holder.img_Phone_Row = (ImageView) convertView.findViewById(R.id.img_phone);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (RowHolder) convertView.getTag();
                }
                if (holder == null) {
                    return convertView;
                }
            /*To show the Invoice Details* */
            try {
                int invoiceNo;
                final Invoice item = displayedInvoices.get(position);
                if (RouteSettings.getCollectionLayoutMode() != 0) {
                    // Using the position as the view id lets the keypad handlers find this row's
                    // amount with findViewById(selectedPosition). A recycled view takes the id of
                    // the row it now shows.
                    holder.tvPaidAmount.setId(position);
                    invoiceNo = item.getInvoiceNumber();
                    holder.tvInvoiceNumber.setText(item.getInvoicePrefix() + "-" + invoiceNo);
                    // The total is rounded to the configured decimal places before formatting; the
                    // balance and paid columns use formatDecimal alone.
                    holder.tvAmount.setText(AppUtils.formatDecimal(AppUtils.roundValue(item.getTotalInvoiceAmount(), AppStartup.getDecimalPlaces())));
                    // This column shows paidAmountSnapshot, the PaidAmount value as loaded, so it
                    // does not move while amounts are typed. The older layout in the else branch
                    // shows the live paidAmount instead.
                    holder.tvOverDue.setText(AppUtils.formatDecimal(item.getPaidAmountSnapshot()));
                    holder.tvBalance.setText(AppUtils.formatDecimal(item.getBalanceAmount()));
                    holder.tvDocumentTypeName.setText(item.getDocumentTypeName());
                    // The amount column shows amountText parsed and re-formatted, so the raw
                    // keypad string appears in the same number format as the other columns.
                    holder.tvPaidAmount.setText(AppUtils.formatDecimal(AppUtils.parseDoubleSafe(item.getAmountText())));
                    holder.tvPaidAmount.setTypeface(null, item.getCalcStatus());
                    try {
                        // The English locale keeps the dd/MM/yyyy pattern independent of the
                        // device language. A new formatter is built for every bound row.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                        String invoiceDate = AppUtils.formatDateWithYearFlag(item.getInvoiceDate(), simpleDateFormat, true);
                        holder.tvInvoiceDate.setText(invoiceDate);
                        String duedate = "";
                        // loadInvoiceData stores an empty string when the query has no DueDate
                        // column, and an empty due date leaves the column blank.
                        if (!item.getDueDate().equals("")) {
                            duedate = AppUtils.formatDateWithYearFlag(item.getDueDate(), simpleDateFormat, true);
                        }
                        holder.tvDueDate.setText(duedate);
                    } catch (Exception ex) {
                        FileLogger.logException("getView: format date", ex, getClass().getSimpleName());
                    }
                    // The tag records the row position for the selection circle. The circle is
                    // filled for rows marked selected, which setBalCalculation does when a
                    // non-zero amount is applied, and empty otherwise.
                    holder.imgSelectInvoice.setTag(position);

                /*setSelectInvoiceImage to indicate Invoices selected for payment */
                    if (item.selected) {
                        holder.imgSelectInvoice.setBackgroundResource(R.drawable.lv_circle_1);
                    } else {
                        holder.imgSelectInvoice.setBackgroundResource(R.drawable.lv_circle_untickv1);
                    }

                    // The keypad's current row is drawn bold on a highlighted background. This
                    // overrides the typeface set from calcStatus just above.
                    if (position == selectedPosition) {
                        holder.tvPaidAmount.setTypeface(null, Typeface.BOLD);
                        holder.layout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    } else {
                        holder.tvPaidAmount.setTypeface(null, Typeface.NORMAL);
                        holder.layout.setBackgroundResource(R.drawable.lv_bg_v2);
                    }

                    // An OrderStatus of "1", ignoring surrounding spaces, shows the green icon,
                    // any other value shows the red one, and null shows the default icon.
                    if (item.getOrderStatus() != null) {
                        if (item.getOrderStatus().trim().equals("1")) {
                            holder.imgOrderStatus.setBackgroundResource(R.drawable.icon_perfect_green);
                        } else {
                            holder.imgOrderStatus.setBackgroundResource(R.drawable.icon_perfect_red);
                        }

                    } else {
                        holder.imgOrderStatus.setBackgroundResource(R.drawable.icon_perfect_default);
                    }
                    // Document type codes 1 to 5 each get an icon. Code 0, which loadInvoiceData
                    // labels as an invoice, and unknown codes hide the icon with INVISIBLE, which
                    // keeps the column width.
                    int DocumentType = item.getDocumentType();
                    holder.imgInvoiceType.setVisibility(View.VISIBLE);
                    switch (DocumentType) {
                        case 1://Payment
                            holder.imgInvoiceType.setBackgroundResource(R.drawable.lv_icon_payment);
                            break;
                        case 2://Pending Invoice
                            holder.imgInvoiceType.setBackgroundResource(R.drawable.lv_icon_pending_invoice);
                            break;
                        case 3://Sales return
                            holder.imgInvoiceType.setBackgroundResource(R.drawable.lv_icon_sales_return);
                            break;
                        case 4://Debit notes
                            holder.imgInvoiceType.setBackgroundResource(R.drawable.lv_icon_debit_note);
                            break;
                        case 5://Credit Notes
                            holder.imgInvoiceType.setBackgroundResource(R.drawable.lv_icon_credit_note);
                            break;
                        default:
                            holder.imgInvoiceType.setVisibility(View.INVISIBLE);
                    }
                    // The phone icon appears only when the route's phone icon mode is 1 and the
                    // document source is 1; otherwise GONE also removes its space.
                    if (RouteSettings.getPhoneIconMode() == 1 && item.getDocumentSource() == 1) {
                        holder.img_Phone_Row.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_Phone_Row.setVisibility(View.GONE);
                    }
                } else {
                    // Older layout: there is no keypad column, and the checkbox shows the
                    // selection.
                    invoiceNo = item.getInvoiceNumber();
                    holder.tvInvoiceNumber.setText(item.getInvoicePrefix() + "-" + invoiceNo);
                    holder.tvAmount.setText(AppUtils.formatDecimal(item.getTotalInvoiceAmount()));
                    holder.tvOverDue.setText(AppUtils.formatDecimal(item.getPaidAmount()));
                    holder.tvBalance.setText(AppUtils.formatDecimal(item.getBalanceAmount()));
                    holder.tvDocumentTypeName.setText(item.getDocumentTypeName());

                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                        String invoiceDate = AppUtils.formatDateWithYearFlag(item.getInvoiceDate(), simpleDateFormat, true);
                        holder.tvInvoiceDate.setText(invoiceDate);

                    } catch (Exception ex) {
                        FileLogger.logException("getView: format date", ex, getClass().getSimpleName());
                    }

                    if (RouteSettings.getPhoneIconMode() == 1 && item.getDocumentSource() == 1) {
                        holder.img_Phone_Row.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_Phone_Row.setVisibility(View.GONE);
                    }
                    // The checkbox mirrors isSelected and cannot take focus, which keeps ListView
                    // row clicks reaching onItemClick. Its tag records the row position.
                    holder.chkBox.setTag(position);
                    holder.chkBox.setChecked(item.isSelected());
                    holder.chkBox.setFocusable(false);
                    holder.chkBox.setFocusableInTouchMode(false);
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, CollectionsListAdapter.class.getSimpleName());
            }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, CollectionsListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * One payment line entered on a payment screen. This class reads paymentType in
     * isPaymentTypeUsed and sums paidAmount when spreading entries over invoices.
     * hasUnfinishedPayments compares paidAmount with totalAmount.
     */
    public class PaymentEntry {
        public int code;
        public int paymentType;
        public String reference;
        public String name;
        public String description;
        public String note;
        public double paidAmount;
        public char status;
        public int sequence;
        public String method;
        public double totalAmount;

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setStatus(char value) {
            this.status = value;
        }

        public void setPaidAmount(double value) {
            this.paidAmount = value;
        }

        public void setPaymentType(int value) {
            this.paymentType = value;
        }

        public void setDescription(String value) {
            this.description = value;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        public void setSequence(int value) {
            this.sequence = value;
        }

        public void setNote(String value) {
            this.note = value;
        }

        public String getDescription() {
            return description;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getNote() {
            return note;
        }

        public void setReference(String value) {
            this.reference = value;
        }

        public int getCode() {
            return code;
        }

        public void setMethod(String value) {
            this.method = value;
        }

        public String getName() {
            return name;
        }

        public String getReference() {
            return reference;
        }

        public String getMethod() {
            return method;
        }

        public char getStatus() {
            return status;
        }

        public int getPaymentType() {
            return paymentType;
        }

        public int getSequence() {
            return sequence;
        }
    }

    /**
     * One open document from the pending list, plus the working amounts of the current collection.
     * The loaded balance is kept in three places. balanceAmount changes as amounts are applied.
     * collectionAmount stays as loaded and is the cap and reset value for keypad amounts.
     * amountBalance, from the AmountBal column, is the starting point whenever entered payments
     * are spread.
     */
    public class Invoice {
        public int invoiceNumber;
        public String invoicePrefix;
        public String invoiceDate;
        public double totalInvoiceAmount;
        public double balanceAmount;
        /**
         * Earlier payments plus the amount applied in this collection. It is recalculated by
         * setBalCalculation, onValueChanged and the spreading methods, and it returns to
         * alreadyPaid on every reset.
         */
        public double paidAmount;
        /**
         * Amount paid before this collection, from the AlreadyPaid column. It is the base to which
         * each applied amount is added.
         */
        public double alreadyPaid;
        /**
         * Only the share applied in this collection by the spreading methods; it is zero after a
         * reset.
         */
        public double amountPaid;
        public String sapNo;
        public int loyaltyPoints;
        public double amountBalance;
        /**
         * Marks a row as checked or paid in this collection. getTotalPaid and getCheckedBalance
         * always count only selected rows, and getTotalBalance counts only selected rows outside
         * on-account and FIFO mode.
         */
        public boolean selected;
        public String documentTypeName;
        /**
         * Amount as text. It starts at "0", the keypad edits it, and the spreading methods write
         * the applied share into it without grouping commas.
         */
        public String amountText;
        /**
         * Amount typed on the keypad or filled in full. In allocation, documents with a negative
         * total carry a negative amount here.
         */
        public double paymentAmount;
        public double collectionAmount;
        public double paidAmountSnapshot;
        /**
         * Set to 1 when a row is tapped for editing in the allocation flow, and back to 0 by
         * setBalCalculation and at load.
         */
        public int calcStatus;
        public String orderStatus;
        public int documentSource;
        /**
         * Empty, never null, when the query has no DueDate column.
         */
        public String dueDate;
        /**
         * Document type code from the optional DocumentType column: 1 payment, 0 or 2 invoice, 3
         * sales return, 4 debit note, 5 credit note.
         */
        public int documentType;

        public double getAlreadyPaid() {
            return alreadyPaid;
        }

        public void setAlreadyPaid(double value) {
            this.alreadyPaid = value;
        }

        public void setCustomerId(int value) {
        }

        public void setAmountText(String value) {
            this.amountText = value;
        }

        public void setSelected(boolean isSelected) {
            this.selected = isSelected;
        }

        public double getAmountBalance() {
            return amountBalance;
        }

        public void setAmountBalance(double amt) {
            this.amountBalance = amt;
        }

        public void setDivisionId(int id) {
        }

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }

        public double getAmountPaid() {
            return amountPaid;
        }

        public void setAmountPaid(double value) {
            this.amountPaid = value;
        }

        public void setDocumentSource(int value) {
            this.documentSource = value;
        }

        public void setInvoiceDate(String value) {
            this.invoiceDate = value;
        }

        public double getBalanceAmount() {
            return balanceAmount;
        }

        public void setBalanceAmount(double value) {
            this.balanceAmount = value;
        }

        public void setInvoiceNumber(int value) {
            this.invoiceNumber = value;
        }

        public void setInvoicePrefix(String value) {
            this.invoicePrefix = value;
        }

        public double getPaymentAmount() {
            return paymentAmount;
        }

        public void setPaymentAmount(double value) {
            this.paymentAmount = value;
        }

        public void setDocumentType(int value) {
            this.documentType = value;
        }

        public void setOrderStatus(String value) {
            this.orderStatus = value;
        }

        public double getPaidAmountSnapshot() {
            return paidAmountSnapshot;
        }

        public void setPaidAmountSnapshot(double value) {
            this.paidAmountSnapshot = value;
        }

        public void setLoyaltyPoints(int loyaltyPoints) {
            this.loyaltyPoints = loyaltyPoints;
        }

        public void setSapNo(String value) {
            this.sapNo = value;
        }

        public String getAmountText() {
            return amountText;
        }

        public void setPaidAmount(double value) {
            this.paidAmount = value;
        }

        public void setCalcStatus(int value) {
            this.calcStatus = value;
        }

        public void setDocumentTypeName(String value) {
            this.documentTypeName = value;
        }

        public int getDocumentSource() {
            return documentSource;
        }

        public void setCollectionAmount(double value) {
            this.collectionAmount = value;
        }

        public String getDueDate() {
            return dueDate;
        }

        public void setTotalInvoiceAmount(double value) {
            this.totalInvoiceAmount = value;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public int getInvoiceNumber() {
            return invoiceNumber;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public int getDocumentType() {
            return documentType;
        }

        public int getLoyaltyPoints() {
            return loyaltyPoints;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        public double getCollectionAmount() {
            return collectionAmount;
        }

        public String getSapNo() {
            return sapNo;
        }

        public double getTotalInvoiceAmount() {
            return totalInvoiceAmount;
        }

        public String getDocumentTypeName() {
            return documentTypeName;
        }

        public int getCalcStatus() {
            return calcStatus;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Sums amountBalance, the loaded AmountBal, over checked invoices in allInvoices, so amounts
     * typed or applied in this session do not lower it. For example, checked rows of 100 and 50.25
     * give 150.25. If allInvoices is null, the exception is logged and 0 is returned.
     */
    public double getCheckedBalance() {
        double count = 0.00;
        try {
            for (int i = 0; i < allInvoices.size(); i++) {
                Invoice invoice = allInvoices.get(i);
                if (invoice.isSelected()) {
                     count = count + invoice.getAmountBalance();
                }
            }
            return count;
        } catch (Exception ex) {
            FileLogger.logException("getCheckedBalanceAmt", ex, CollectionsV2.class.getSimpleName());
        }
        return count;
    }

    /**
     * In on-account or FIFO mode every invoice's live balanceAmount counts, checked or not;
     * otherwise only checked invoices count. For example, balances 60, 30 and 10 with only the
     * first checked give 100 in FIFO mode and 60 otherwise. This is the total the payment screens
     * receive as TotalBalanceAmount.
     */
    public double getTotalBalance() {
        double count = 0.00;
        try {
            if (isOnAccount || isFifo) {
                for (int i = 0; i < allInvoices.size(); i++) {
                    Invoice inv = allInvoices.get(i);
                    count = count + inv.getBalanceAmount();
                }
            } else {
                for (int i = 0; i < allInvoices.size(); i++) {
                    Invoice invoice = allInvoices.get(i);
                    if (invoice.isSelected()) {
                        count = count + invoice.getBalanceAmount();
                    }
                }
            }
            return count;
        } catch (Exception ex) {
            FileLogger.logException("getTotalBalanceAmt", ex, CollectionsV2.class.getSimpleName());
        }
        return count;
    }

    /**
     * Sums paymentAmount, the keypad amounts, over checked invoices. Amounts spread from payment
     * entries go into amountPaid and do not count here.
     */
    public double getTotalPaid() {
        double count = 0.00;
        try {
            for (int i = 0; i < allInvoices.size(); i++) {
                Invoice invoice = allInvoices.get(i);
                if (invoice.isSelected()) {
                    count = count + invoice.getPaymentAmount();
                }
            }
            return count;
        } catch (Exception ex) {
            FileLogger.logException("getTotalPaidAmt", ex, CollectionsV2.class.getSimpleName());
        }
        return count;
    }

    /**
     * Runs from onCreate after the content view and the toolbars exist, because it looks up the
     * footer views and header menu item 131. It resets both payment modes and creates new static
     * lists, which drops data from an earlier visit. In the v2 layout it hides the keypad until a
     * row is tapped, and it shows select-all only for collection type 0. An exception at any step
     * is logged and the later steps are skipped, which leaves cursor null and the list empty.
     */
    public final void initialize() {
        try {
            isFifo = false;
            isOnAccount = false;
            selectAllEnabled = true;
            allInvoices = new ArrayList<>();
            paymentEntries = new ArrayList<>();
            filteredInvoices = new ArrayList<>();
            tvBalance = findViewById(R.id.tvBalance);
            tvPaidFooter = findViewById(R.id.tvPaidFooter);
            if (RouteSettings.getCollectionLayoutMode() != 0) {
                keypadLayout = findViewById(R.id.linKeypad);
                keypadLayout.setVisibility(View.GONE);
            }

            if (RouteSettings.getCollectionType() == 0) {
                headerToolbar.getMenu().findItem(131).setVisible(true);
            } else {
                headerToolbar.getMenu().findItem(131).setVisible(false);
            }
            invoiceListView = findViewById(R.id.list);
            PaymentCollector paymentCollector = new PaymentCollector(this);
            // Allocation mode 1 lists positive invoices for normal collection and the allocation
            // set when the screen is opened for allocation; other modes list all invoices. The
            // list type is set on PaymentCollector before each getPendingInvoices call.
            if (RouteSettings.getAllocationMode() == 1) {
                if (!isAllocation) {
                    PaymentCollector.setListType(PaymentCollector.InvoiceListType.PositiveInvoices);
                    cursor = paymentCollector.getPendingInvoices();
                } else {
                    PaymentCollector.setListType(PaymentCollector.InvoiceListType.Allocation);
                    cursor = paymentCollector.getPendingInvoices();
                }
            } else {
                PaymentCollector.setListType(PaymentCollector.InvoiceListType.AllInvoices);
                cursor = paymentCollector.getPendingInvoices();
            }
            setDenomination();
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Replaces the contents of allInvoices with one Invoice per cursor row, then binds the list.
     * BalanceAmount fills both the live balance and collectionAmount, PaidAmount fills both
     * paidAmount and the snapshot, and each row starts unselected with a typed amount of zero.
     * Only DueDate and DocumentType are checked for absence with getColumnIndex. The cursor is
     * closed after reading, so this method can read it only once.
     */
    public final void loadInvoiceData() {
        try {
            allInvoices.clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Invoice objInvoice = new Invoice();
                        objInvoice.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        objInvoice.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("InvoiceNumber")));
                        objInvoice.setInvoicePrefix(cursor.getString(cursor.getColumnIndex("InvoicePrefix")));
                        objInvoice.setInvoiceDate(cursor.getString(cursor.getColumnIndex("InvoiceDate")));
                        objInvoice.setTotalInvoiceAmount(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount")));//TotalInvoiceAmount
                        objInvoice.setBalanceAmount(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        objInvoice.setCollectionAmount(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        objInvoice.setPaidAmount(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        objInvoice.setPaidAmountSnapshot(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        objInvoice.setAlreadyPaid(cursor.getDouble(cursor.getColumnIndex("AlreadyPaid")));
                        objInvoice.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));
                        objInvoice.setSapNo(cursor.getString(cursor.getColumnIndex("SAPNo")));
                        objInvoice.setDivisionId(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                        objInvoice.setLoyaltyPoints(cursor.getInt(cursor.getColumnIndex("LoyaltyPoints")));
                        objInvoice.setAmountBalance(cursor.getDouble(cursor.getColumnIndex("AmountBal")));
                        objInvoice.setAmountText("0");
                        objInvoice.setPaymentAmount(0.0);
                        objInvoice.setCalcStatus(0);
                        objInvoice.setOrderStatus(cursor.getString(cursor.getColumnIndex("OrderStatus")));
                        objInvoice.setDocumentSource(cursor.getInt(cursor.getColumnIndex("DocumentSource")));

                        // When the query has no DueDate column, the due date becomes empty rather
                        // than null, and getView relies on that.
                        int index = cursor.getColumnIndex("DueDate");
                        if (index != -1) {
                            objInvoice.setDueDate(cursor.getString(index));
                        } else {
                            objInvoice.setDueDate("");
                        }
                        //Set InvoiceType
                        final int docType = cursor.getColumnIndex("DocumentType");
                        // Codes 0 and 2 share the invoice label, and unknown codes get an empty
                        // name. Without the DocumentType column the type stays 0 and the name
                        // stays null.
                        if (docType != -1) {
                            int document = cursor.getInt(docType);
                            objInvoice.setDocumentType(document);

                            if (document == 1)/*Payment*/ {
                                objInvoice.setDocumentTypeName(getString(R.string.LblText_DocType_Payment));//Cash Collection
                            } else if (document == 2 || document == 0) {
                                //Pending invoice,Invoice
                                objInvoice.setDocumentTypeName(getString(R.string.LblText_DocType_Invoice));//Invoice
                            } else if (document == 3)/*sales return*/ {
                                objInvoice.setDocumentTypeName(getString(R.string.LblText_DocType_SalesReturn));//Sales Return
                            } else if (document == 5) {
                                objInvoice.setDocumentTypeName(getString(R.string.LblText_DocType_CreditNotes));//Credit Notes
                            } else if (document == 4) {
                                objInvoice.setDocumentTypeName(getString(R.string.LblText_DocType_DebitNotes));//Debit Notes
                            } else {
                                objInvoice.setDocumentTypeName("");
                            }
                        }
                        objInvoice.setSelected(false);//Not selected
                        allInvoices.add(objInvoice);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed only when it exists; a null cursor still reaches
                // setAdapter, which then binds an empty list.
                cursor.close();
            }
            // Binding allInvoices itself makes displayedInvoices the same list object, so any
            // change to allInvoices shows directly.
            setAdapter(allInvoices);
        } catch (Exception ex) {
            FileLogger.logException("loadInvoiceData", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Opens MMTCollection with request code 1 after three checks. An existing entry of payment
     * type 2 stops it when AppConfig.retryDelay is 1. Under collection types 0 and 2, the mode is
     * on-account exactly when no invoice is checked. On-account mode 1 then only adds a toast
     * before launching.
     */
    public final void startMMTCollection() {
        if (isPaymentTypeUsed(2)) return;
        if (RouteSettings.getCollectionType() == 0 || RouteSettings.getCollectionType() == 2) {
            previousSelected = -1;
            isOnAccount = getCheckedCount() <= 0;
        }
        if (isOnAccount && RouteSettings.getOnAccountMode() == 1) {
            CenterToast.create(this, getString(R.string.Msg_OnAccount), CenterToast.sharedCounter).show();
        }

        Intent intent = new Intent(this, MMTCollection.class);
        // Reads as (on-account mode 1 and isOnAccount) or not isOnAccount. For example, with
        // nothing checked and on-account mode 0, isOnAccount is true and the mode is not 1, so the
        // else branch shows a select-invoice toast and clears isOnAccount instead of launching.
        if (RouteSettings.getOnAccountMode() == 1 && isOnAccount || !isOnAccount) {
            intent.putExtra("TotalBalanceAmount", getTotalBalance());
            intent.putExtra("CCDId", ccdId);
            startActivityForResult(intent, 1);
        } else if (RouteSettings.getOnAccountMode() == 0) {
            CenterToast.create(this, getString(R.string.Msg_SelectInvoiceForCash), CenterToast.sharedCounter).show();
            isOnAccount = false;
        }
    }

    /**
     * Non-cancelable confirmation: OK runs exitCollections and Cancel only closes the dialog. The
     * method always returns true, so onKeyDown reports the back key as handled.
     */
    public final boolean showExitDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.LblText_Exit));
        adb.setMessage(getString(R.string.Msg_DoUWantGoBack))
                .setCancelable(false);
        adb.setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener(){
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                // The positive button is disabled before the dialog is dismissed, so a second tap
                // cannot run exitCollections again.
                FileLogger.writeTaggedLog("Do you want to go back - Yes clicked",getClass().getSimpleName(), 3,"NAV");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                dialog.dismiss();
                exitCollections();
            }
        });
        adb.setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog("Do you want to go back - No clicked",getClass().getSimpleName(), 3,"NAV");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
        return true;
    }

    /**
     * Clears the static allocation flag and drops both static lists before finishing, so
     * filterInvoices returns early afterwards and the next visit starts from initialize.
     * isOnAccount and isFifo are left as they are; initialize resets them.
     */
    public final void exitCollections() {
        isAllocation = false;
        allInvoices = null;
        paymentEntries = null;
        finish();
        AppUtils.afterActivityFinish(this);
    }
    /**
     * For each denomination index, copies the default count and value from AppConstants. If the
     * defaults have fewer entries, the copy stops at the exception, which is logged, and the
     * remaining slots stay 0.
     */
    public final void setDenomination() {
        try {
            denominations = LocationConfig.getDenominations();
            denominationCounts = new int[denominations.length];
            denominationValues = new double[denominations.length];

            for (int i = 0; i < denominations.length; i++) {
                denominationCounts[i] = AppConstants.defaultDenominationCounts[i];
                denominationValues[i] = AppConstants.defaultDenominationValues[i];
            }
        } catch (Exception ex) {
            FileLogger.logException("setDenomination", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * While a search is active, index counts into filteredInvoices; otherwise it counts into
     * allInvoices. In the search case the matching allInvoices entry is found by invoice number
     * and prefix, and it is normally the very same object. If no row matches, the method returns
     * after only the filtered entry changed.
     */
    public final void setCheckBoxData(int index, boolean isSelected, CompoundButton buttonView) {
        try {
            Invoice inv = null;
            if (filteredInvoices.size() > 0) {
                filteredInvoices.get(index).setSelected(isSelected);
                for (int i = 0; i < allInvoices.size(); i++) {
                    if (filteredInvoices.get(index).getInvoiceNumber() == allInvoices.get(i).getInvoiceNumber() &&
                            filteredInvoices.get(index).getInvoicePrefix().equals(allInvoices.get(i).getInvoicePrefix())) {
                        inv = allInvoices.get(i);
                        break;
                    }
                }
                if (inv == null) {
                    return;
                }
            } else inv = allInvoices.get(index);
            inv.setSelected(isSelected);
        } catch (Exception ex) {
            FileLogger.logException("setCheckBoxData", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Rebuilds the footer submenu from scratch, clearing it first so repeated calls do not stack
     * items. The item ids are Menu.FIRST plus 0 to 7, and they must match the cases in
     * handleCustomMenuItem. In allocation only Print remains, plus the balance report when the
     * outlet balance license is present.
     */
    @Override
    public void prepareSubMenu(final Menu menu) {
        try {
            menu.clear();

            if (!isAllocation)
                menu.add(Menu.FIRST, Menu.FIRST + 0, 0, R.string.TitleText_CashCollection);
            menu.add(Menu.FIRST, Menu.FIRST + 1, 1, R.string.TitleText_Print);

            if (!isAllocation)
                menu.findItem(Menu.FIRST).setIcon(R.drawable.action_cash);
            menu.findItem(Menu.FIRST + 1).setIcon(R.drawable.action_print);

            if (!isAllocation) {
                // Cheque collection appears only for customers whose payment type is not 0. MMT
                // needs exchangeRateScale 1 in either branch.
                if (CustomerData.getPaymentType() != 0) {
                    MenuItem item;
                    menu.add(Menu.FIRST, Menu.FIRST + 2, 2, R.string.TitleText_ChequeCollection);
                    menu.findItem(Menu.FIRST + 2).setIcon(R.drawable.action_cheque);
                    if (AppConfig.exchangeRateScale == 1) {
                        menu.add(Menu.FIRST, Menu.FIRST + 3, 3, R.string.TitleText_MMTCollection);
                        item = menu.findItem(Menu.FIRST + 3);
                        item.setIcon(R.drawable.action_cash);
                    }
                } else if (AppConfig.exchangeRateScale == 1) {
                    MenuItem item;
                    menu.add(Menu.FIRST, Menu.FIRST + 3, 3, R.string.TitleText_MMTCollection);
                    item = menu.findItem(Menu.FIRST + 3);
                    item.setIcon(R.drawable.action_cash);
                }
            }

            if (!isAllocation) {
                menu.add(Menu.FIRST, Menu.FIRST + 4, 4, R.string.LblText_CreditNotes);
                menu.findItem(Menu.FIRST + 4).setIcon(R.drawable.btn_icon_edit);

                menu.add(Menu.FIRST, Menu.FIRST + 5, 5, R.string.LblText_Payments);
                menu.findItem(Menu.FIRST + 5).setIcon(R.drawable.btn_icon_edit);
            }
            // The outlet balance report item depends only on the license note containing the
            // configured key; allocation does not affect it.
            if (LocationConfig.getLicenseNote().contains(AppConstants.outletBalanceLicense)) {
                menu.add(Menu.FIRST, Menu.FIRST + 6, 6, R.string.TitleText_OutletBalanceReport);
                menu.findItem(Menu.FIRST + 6).setIcon(R.drawable.action_print);
            }

            // MQR needs bank credit enabled for the customer and is hidden in allocation.
            if (!isAllocation && CustomerSalesInfo.getBankCreditEnabled() == 1) {
                menu.add(Menu.FIRST, Menu.FIRST + 7, 7, R.string.TitleText_MQRCollection);
                menu.findItem(Menu.FIRST + 7).setIcon(R.drawable.action_cash);
            }
        } catch (Exception ex) {
            FileLogger.logException("prepareToolbarFooterOptionsMenu", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Applies the row's keypad amount to its balance after rounding both to the configured decimal
     * places. Take collectionAmount 100 and alreadyPaid 20. Typing 30 gives paidAmount 50,
     * balanceAmount 70 and text "30", and selects the row. Typing 120 fails the check and leaves
     * the amounts and selection as they were. Typing 0 deselects the row and restores 100 and 20.
     * For a negative document with collectionAmount -50, typing -50 gives balance 0.
     */
    public final void setBalCalculation(Invoice invoice) {
        try {
            double amountPaid = AppUtils.roundValue(invoice.getPaymentAmount(), AppStartup.getDecimalPlaces());
            double balance = AppUtils.roundValue(invoice.getCollectionAmount(), AppStartup.getDecimalPlaces());
            if (amountPaid != 0) {
                if (amountPaid <= balance) {
                    invoice.setPaidAmount(invoice.getAlreadyPaid() + amountPaid);
                    invoice.setBalanceAmount(balance - amountPaid);
                    invoice.setAmountText(AppUtils.formatDoubleUnbounded(amountPaid));
                    invoice.setSelected(true);
                }
            } else {
                invoice.setSelected(false);
                invoice.setBalanceAmount(invoice.getCollectionAmount());
                invoice.setAmountText("0");
                invoice.setPaidAmount(invoice.getAlreadyPaid());
            }
            // Every call clears the edit mark from calcStatus and redraws the list.
            invoice.setCalcStatus(0);
            adapter.notifyDataSetChanged();
            double sumOfAmtPaid = 0;
            // Reads as collection type 2 or (allocation mode 1 and isAllocation). Only then does
            // the footer show the allocated total, which is the rounded keypad amounts of checked
            // invoices added with BigDecimal, together with the balance from getTotalBalance.
            if (RouteSettings.getCollectionType() == 2 || RouteSettings.getAllocationMode() == 1 && isAllocation) {
                for (int i = 0; i < allInvoices.size(); i++) {
                    Invoice inv = allInvoices.get(i);
                    if (inv.isSelected()) {
                        sumOfAmtPaid = sumTwoDoubleValues(sumOfAmtPaid,AppUtils.roundValue(inv.getPaymentAmount(), AppStartup.getDecimalPlaces()));
                    }
                }
                tvPaidFooter.setText(getString(R.string.LblText_Alloc));
                tvPaidFooter.append(": " + AppUtils.formatDecimal(sumOfAmtPaid));
                tvBalance.setText(getString(R.string.LblText_Bal) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            }
        } catch (Exception ex) {
            FileLogger.logException("setBalCalculation", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Builds a new adapter instead of notifying the old one, so the ListView redraws the given
     * list from the top. The layout mode decides which row layout id is passed along.
     */
    public final void setAdapter(ArrayList<Invoice> objects) {
        try {
            int layout;
            if (RouteSettings.getCollectionLayoutMode() != 0) {
                layout = R.layout.collection_mainv2;
            } else {
                layout = R.layout.collection_main;
            }
            adapter = new CollectionsListAdapter(this, layout, objects);
            invoiceListView.setAdapter(adapter);
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Called when a checked row is tapped. When payment entries exist, it asks first. Yes clears
     * all entries, deselects and resets every checked invoice rather than only the tapped one, and
     * rebinds the current list; No keeps everything. Without entries, only the tapped row is
     * unchecked.
     */
    public final void setOnCheckboxClick(final boolean isChecked, final int position) {
        try {
            if (paymentEntries.size() > 0) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.TitleText_Collections))
                        .setMessage(getString(R.string.Msg_DeselectResetData))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Reset data - Yes clicked", getClass().getSimpleName(), 3,"NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                clearPaymentEntryOnDeselect(position);
                                if (filteredInvoices.size() > 0) {
                                    setAdapter(filteredInvoices);
                                } else {
                                    setAdapter(allInvoices);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener(){
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Reset data - No clicked", getClass().getSimpleName(), 3,"NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                            }
                        })
                        .show();
            } else {
                setCheckBoxData(position, false, null);
            }
        } catch (Exception ex) {
            FileLogger.logException("setOnCheckboxClick", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * BigDecimal.valueOf goes through the shortest decimal string of each double, so 0.1 plus 0.2
     * returns 0.3 rather than 0.30000000000000004. A NaN or infinite input makes valueOf throw;
     * the exception is logged and 0 is returned.
     */
    public final double sumTwoDoubleValues(final double val1, final double val2) {
        try {
            final BigDecimal bd = BigDecimal.valueOf(val1), bdTwo = BigDecimal.valueOf(val2);
            return bd.add(bdTwo).doubleValue();
        } catch (final Exception ex) {
            FileLogger.logException("sumTwoDoubleValues", ex, CollectionsV2.class.getSimpleName());
        }
        return 0;
    }
    /**
     * Fills the typed amount with the whole collectionAmount, rounded to 2 places regardless of
     * the configured decimal places. The value is formatted and parsed back so that paymentAmount
     * equals the text shown. The row text is updated only when a bound row carries the
     * selectedPosition id.
     */
    public final void fillFullPayment(Invoice invoice) {
        double balAmount = AppUtils.roundValue(invoice.getCollectionAmount(), 2);
        String balanceAmt = AppUtils.formatDoubleUnbounded(balAmount);
        invoice.setPaymentAmount(AppUtils.parseDoubleSafe(balanceAmt));
        TextView textView = findViewById(selectedPosition);
        if (textView != null)
            textView.setText(balanceAmt);
        setBalCalculation(invoice);
    }
    /**
     * Each change of the query refilters and rebinds the list at once and records the query in the
     * search history.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        filterInvoices();
        AppUtils.saveHistory(this, query);
    }
    /**
     * OK opens CollectionSummaryV1 with request code 3 and passes the allocation flag given here;
     * this parameter shadows the static field. A RESULT_OK from the summary makes onActivityResult
     * finish this screen.
     */
    public final void showContinueDialog(final boolean isAllocation) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.LblText_Exit));
        adb.setMessage(getString(R.string.Msg_DoUWantToContinue))
                .setCancelable(false);
        adb.setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener(){
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog("Do you want to continue - Yes clicked",getClass().getSimpleName(), 3,"NAV");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                Intent intent = new Intent(CollectionsV2.this, CollectionSummaryV1.class);
                intent.putExtra(CollectionSummaryV1.INVOICE_EXTRA, false);
                intent.putExtra(CollectionSummaryV1.ALLOCATION_EXTRA, isAllocation);
                startActivityForResult(intent, 3);
                dialog.dismiss();
            }
        });
        adb.setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLogger.writeTaggedLog("Do you want to continue - No clicked",getClass().getSimpleName(), 3,"NAV");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }
    /**
     * Enforced only when AppConfig.retryDelay is 1. Then any entry with the given payment type
     * blocks the start, and the one-mode toast is shown once per matching entry. The cash, MMT and
     * MQR starts check type 2, and the cheque start checks type 1.
     */
    public final boolean isPaymentTypeUsed(final int payType) {
        boolean paymentTypeUsed = false;
        if (AppConfig.retryDelay == 1) {
            for (int i = 0; i < paymentEntries.size(); i++) {
                PaymentEntry payEntry = paymentEntries.get(i);
                if (payEntry.getPaymentType() == payType) {
                    CenterToast.create(this, getString(R.string.Msg_OneModeOfPayment), CenterToast.sharedCounter).show();
                    paymentTypeUsed = true;
                }
            }
        }
        return paymentTypeUsed;
    }
    /**
     * Routes footer and header menu ids. item_next continues to the summary, 131 toggles
     * select-all, and Menu.FIRST plus 0 to 7 match the submenu built in prepareSubMenu. Unknown
     * ids return false and are left unhandled here.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            onAddClicked();
            return true;
        }
        switch (item.getItemId()) {
            case 131:
                toggleSelectAll();
                return true;
            case Menu.FIRST:
                onCashClicked();
                return true;
            case Menu.FIRST + 1:
                printInvoices();
                return true;
            case Menu.FIRST + 2: // Cheque collection, otherwise falls through to MMT
                if (CustomerData.getPaymentType() != 0) {
                    onChequeClicked();
                    return true;
                }
            case Menu.FIRST + 3:
                onMmtClicked();
                return true;
            case Menu.FIRST + 4: // Proceed Credit Note
                Intent intentCreditNote = new Intent(this, CollectionCreditNotesV2.class).putExtra(paymentTypeExtra, 5);
                startActivity(intentCreditNote);
                return true;
            case Menu.FIRST + 5: // payments
                Intent intentPayments = new Intent(this, CollectionCreditNotesV2.class).putExtra(paymentTypeExtra, 1);
                startActivity(intentPayments);
                return true;
            case Menu.FIRST + 6: // print report
                // In the report dialog, Print is the positive button and Save as PDF the negative
                // one. Printing formats allInvoices with TextOrderReport and sends the text to
                // LabelPrinter.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoUWantToContinue))

                        .setPositiveButton(getString(R.string.TitleText_Print), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextOrderReport objOrder = new TextOrderReport();
                                String strBillData = objOrder.generateOrderReport(CollectionsV2.this, allInvoices);
                                LabelPrinter cBTHPrinter = new LabelPrinter(CollectionsV2.this);
                                cBTHPrinter.printLabel(strBillData, "", "");

                            }
                        });
                builder.setNegativeButton(getString(R.string.MenuBtnText_SaveAsPDF), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // PDF export needs the outlet balance license, PDF export mode 1 and
                        // Android KitKat or later; otherwise the button only closes the dialog.
                        if (LocationConfig.getLicenseNote().contains(AppConstants.outletBalanceLicense)
                                && LocationConfig.getPdfExportMode() == 1) {
                            int sdk = Build.VERSION.SDK_INT;
                            if (sdk >= Build.VERSION_CODES.KITKAT) {
                                CustomerBalanceReport objBalanceReport = new CustomerBalanceReport();
                                objBalanceReport.generatePdf(CollectionsV2.this, allInvoices);
                            }
                        }
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            case Menu.FIRST + 7: // MQR collection
                onMqrClicked();
                return true;
        }
        return false;
    }
    /**
     * Drops the last character of the selected row's amountText and writes the result to the row
     * text, the model and the keypad; removing the last digit leaves "0". Payment entries are
     * cleared first, because the typed amounts have changed. Balances are not recalculated here;
     * that waits for OK, another row or back. With no row selected, the index -1 throws and the
     * exception is logged.
     */
    @Override
    public void btnKeyPadBackSpace(View v) {
        try {
            paymentEntries.clear();
            Invoice invoice = displayedInvoices.get(selectedPosition);
            String value = invoice.getAmountText();
            value = value.substring(0, value.length() - 1);
            if (value.length() == 0) {
                value = "0";
            }
            TextView textView = findViewById(selectedPosition);
            textView.setText(value);
            invoice.setAmountText(value);
            invoice.setPaymentAmount(AppUtils.parseDoubleSafe(value));
            setKeypadText(invoice.getAmountText());
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadBackSpace", ex, CollectionsV2.class.getSimpleName());

        }
    }

    /**
     * CustomKeypad handles OK first. Then the selected row's amount is applied with
     * setBalCalculation, and the selection is cleared so no row stays highlighted.
     */
    @Override
    public void btnKeyPadOk(View v) {
        try {
            super.btnKeyPadOk(v);
            if (selectedPosition >= 0) {
                Invoice invoice = displayedInvoices.get(selectedPosition);
                setBalCalculation(invoice);
                selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            FileLogger.logException("btnKeyPadOk", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Rebinds the list so the highlighted row is redrawn, clears the arrow flags, and scrolls the
     * row to the top. In collection type 2, in allocation, or with allocation mode 0, landing on a
     * document with a negative total toggles its amount: a negative amount is reset to 0, and
     * otherwise the full balance is filled through validateInvoiceSelection. Row taps call this
     * only for positive totals, so the toggle applies when the keypad arrows reach a negative
     * document.
     */
    public void selectInvoiceRow(int position) {
        scrollPosition = invoiceListView.getFirstVisiblePosition();
        View v = invoiceListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        //Scroll Up
        if (movingUp) {
            if (scrollPosition != 0)
                scrollPosition = scrollPosition - 1;
        }
        //Scroll Down
        if (movingDown) {
            if (scrollPosition < adapter.getCount() - 1)
                scrollPosition = scrollPosition + 1;
        }
        setAdapter(displayedInvoices);
        movingDown = false;
        movingUp = false;
        invoiceListView.setSelectionFromTop(position, -1);
        if (RouteSettings.getCollectionType() == 2 || (RouteSettings.getAllocationMode() == 1 && isAllocation) || RouteSettings.getAllocationMode() == 0) {
            Invoice invoice = displayedInvoices.get(position);
            if (invoice.getTotalInvoiceAmount() < 0) {
                if (invoice.getPaymentAmount() < 0) {
                    resetPaymentAmount(invoice);
                } else {
                    validateInvoiceSelection(invoice);
                }
            }
        }
    }
    /**
     * Sets the keypad amount to 0, so setBalCalculation takes its zero branch: the row is
     * deselected, the balance goes back to collectionAmount and the paid amount back to
     * alreadyPaid. The row text is updated only if that row is on screen.
     */
    public final void resetPaymentAmount(Invoice invoice) {
        /*Reset entered amount to zero*/
        invoice.setPaymentAmount(AppUtils.parseDoubleSafe("0"));
        TextView textView = findViewById(selectedPosition);
        if (textView != null)
            textView.setText("0");
        setBalCalculation(invoice);
    }

    /**
     * Checking selects every row in the current view, filtered or all, with no prompt. Unchecking
     * in on-account or FIFO mode, or when no payment entries exist, clears only the selection
     * flags. When entries exist it asks first, and Yes also clears the entries and resets the
     * amounts.
     */
    public final void setCheckBoxOnHeaderClick(final boolean isChecked) {
        try {
            if (isChecked) {
                if (filteredInvoices.size() > 0) {
                    for (int i = 0; i < filteredInvoices.size(); i++) {
                        filteredInvoices.get(i).setSelected(isChecked);
                        for (int j = 0; j < allInvoices.size(); j++) {
                            if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                    filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                allInvoices.get(j).setSelected(isChecked);
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < allInvoices.size(); i++) {
                        allInvoices.get(i).setSelected(isChecked);
                    }
                }
            } else {
                if (isOnAccount || isFifo) {
                    if (filteredInvoices.size() > 0) {
                        for (int i = 0; i < filteredInvoices.size(); i++) {
                            filteredInvoices.get(i).setSelected(isChecked);
                            for (int j = 0; j < allInvoices.size(); j++) {
                                if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                        filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                    allInvoices.get(j).setSelected(isChecked);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < allInvoices.size(); i++) {
                            allInvoices.get(i).setSelected(isChecked);
                        }
                    }
                } else {
                    if (paymentEntries.size() > 0) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.TitleText_Collections))
                                .setMessage(getString(R.string.Msg_DeselectResetData))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("Reset Data - Yes clicked",getClass().getSimpleName(), 3,"NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        clearPaymentEntryOnHeaderDeselect();
                                        if (filteredInvoices.size() > 0) {
                                            setAdapter(filteredInvoices);
                                        } else {
                                            setAdapter(allInvoices);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener(){
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("Reset Data - No clicked",getClass().getSimpleName(), 3,"NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                        // toggleSelectAll has already flipped the state to
                                        // unchecked before calling here, so No puts the checked
                                        // icon and flag back.
                                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);
                                        selectAllChecked = true;
                                    }
                                })
                                .show();
                    } else {
                        if (filteredInvoices.size() > 0) {
                            for (int i = 0; i < filteredInvoices.size(); i++) {
                                filteredInvoices.get(i).setSelected(isChecked);
                                for (int j = 0; j < allInvoices.size(); j++) {
                                    if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                            filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                        allInvoices.get(j).setSelected(isChecked);
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < allInvoices.size(); i++) {
                                allInvoices.get(i).setSelected(isChecked);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("setCheckBoxOnCheckkBoxHeaderClick", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Dispatches payment type codes 1 cash, 2 cheque, 3 MMT and 4 MQR; any other code starts
     * nothing. Under collection type 1 with on-account mode 1 and no mode chosen yet, the user
     * first picks FIFO or on-account. The choice stays in the static flags until onActivityResult
     * finds no unfinished entry. Collection type 1 without that prompt always runs as FIFO.
     */
    public final void startPaymentFlow(final int paymentType) {
        if (RouteSettings.getCollectionType() == 1 && RouteSettings.getOnAccountMode() == 1 && !isOnAccount && !isFifo) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.TitleText_Collections))
                    .setMessage(getString(R.string.Msg_FIFOOrOnAccountPayment))
                    .setPositiveButton(getString(R.string.Msg_FIFO), new DebouncedDialogClickListener(){
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Account payment - FIFO clicked",getClass().getSimpleName(), 3,"NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            isFifo = true;
                            if (paymentType == 1)
                                startCashCollection();
                            else if (paymentType == 2)
                                startChequeCollection();
                            else if (paymentType == 3)
                                startMMTCollection();
                            else if (paymentType == 4)
                                startMqrCollection();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_OnAccount), new DebouncedDialogClickListener(){
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Account payment - OnAccount clicked",getClass().getSimpleName(), 3,"NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                            isOnAccount = true;
                            if (paymentType == 1)
                                startCashCollection();
                            else if (paymentType == 2)
                                startChequeCollection();
                            else if (paymentType == 3)
                                startMMTCollection();
                            else if (paymentType == 4)
                                startMqrCollection();
                        }
                    })
                    .show();
        } else {
            if (RouteSettings.getCollectionType() == 1) {
                isFifo = true;
            }
            if (paymentType == 1)
                startCashCollection();
            else if (paymentType == 2)
                startChequeCollection();
            else if (paymentType == 3)
                startMMTCollection();
            else if (paymentType == 4)
                startMqrCollection();
        }
    }
    /**
     * Another invoice blocks the fill when its typed amount is negative and its prefix or its
     * number differs (or both numbers are 0). Outside allocation the fill always happens.
     */
    public final void validateInvoiceSelection(Invoice invoice) {
        // In allocation mode only one negative invoice may carry an amount
        boolean hasMoreThanANegInv = false;

        if (RouteSettings.getAllocationMode() == 1 && isAllocation) {
            for (Invoice inv : allInvoices) {
                // For example, tapping invoice 5 with prefix A while invoice 7 holds -20 blocks
                // the fill. Invoice 5 itself holding -20 does not block it, because its number and
                // prefix match.
                if (inv.getPaymentAmount() < 0 &&
                        (invoice.getInvoiceNumber() != inv.getInvoiceNumber() || (invoice.getInvoiceNumber() == 0 && inv.getInvoiceNumber() == 0)
                        || !invoice.getInvoicePrefix().equals(inv.getInvoicePrefix()))) {
                    hasMoreThanANegInv = true;
                    break;
                }
            }
            if (hasMoreThanANegInv) {
                CenterToast.create(this, getString(R.string.Msg_One_NegativeInvoice_Allocation), CenterToast.sharedCounter).show();
            } else {
                fillFullPayment(invoice);
            }
        } else {
            fillFullPayment(invoice);
        }
    }

    /**
     * The toolbar back button asks the same exit question as the hardware back key.
     */
    public void onNavigationBack() {
        showExitDialog();
    }

    /**
     * Discards all entered payments and rebuilds the denomination arrays from the defaults. It
     * then deselects every checked invoice and resets its amounts, and resets the footers with the
     * paid total at 0. The arrays are nulled first, so they stay null if setDenomination fails
     * before assigning them.
     */
    public final void clearPaymentEntryOnDeselect(int position) {
        try {
            paymentEntries.clear();
            denominations = null;
            denominationCounts = null;
            denominationValues = null;
            setDenomination();
            clearPaymentEntryForPendingInvoice();
            tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            tvPaidFooter.setText(getString(R.string.LblText_Paid) + " : 0");
        } catch (Exception ex) {
            FileLogger.logException("clearPaymentEntryOnDeselect", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Takes each keypad value for the selected row and caps it at collectionAmount rounded to 2
     * places, with a toast when the cap applies. For example, with collectionAmount 80 a typed 95
     * is replaced by 80 formatted. For a negative document with collectionAmount -50, any positive
     * typed value exceeds the cap and becomes -50. Entries are cleared because the typed amount
     * changed; the balance is applied later by setBalCalculation.
     */
    @Override
    public void onValueChanged(String value) {
        try {
            FileLogger.writeTaggedLog("setValue - " + value,getClass().getSimpleName(), 2,"NAV");
            Invoice invoice = displayedInvoices.get(selectedPosition);
            if (value != null) {
                double dblValue = AppUtils.parseDoubleSafe(value);
                double balanceAmount = AppUtils.roundValue(invoice.getCollectionAmount(), 2);
                if (dblValue > balanceAmount) {
                    CenterToast.create(this, getString(R.string.Msg_GreaterThanCollectionAmount), CenterToast.sharedCounter).show();
                    value = AppUtils.formatDoubleUnbounded(balanceAmount);
                }
                invoice.setAmountText(value);
                invoice.setPaymentAmount(AppUtils.parseDoubleSafe(value));
                invoice.setPaidAmount(invoice.getAlreadyPaid() + dblValue);
                setKeypadText(invoice.getAmountText());
                freshInput = false;
                valueEdited = true;
                TextView textView = findViewById(selectedPosition);
                textView.setText(value);
                paymentEntries.clear();
            }
        } catch (Exception ex) {
            FileLogger.logException("setValue", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Follows the same on-account checks as the cash start, but it blocks on an existing type-1
     * entry. It opens ChequeCollection with request code 2, passing edit state 0 and the balance,
     * typed and checked totals.
     */
    public final void startChequeCollection() {
        if (isPaymentTypeUsed(1)) return;
        if (RouteSettings.getCollectionType() == 0 || RouteSettings.getCollectionType() == 2) {
            previousSelected = -1;
            isOnAccount = getCheckedCount() <= 0;
        }
        if (isOnAccount && RouteSettings.getOnAccountMode() == 1) {
            CenterToast.create(this, getString(R.string.Msg_OnAccount), CenterToast.sharedCounter).show();
        }
        Intent intent = new Intent(this, ChequeCollection.class);

        if (RouteSettings.getOnAccountMode() == 1 && isOnAccount || !isOnAccount) {
            intent.putExtra("ChequeEditState", 0);
            intent.putExtra("TotalBalanceAmount", getTotalBalance());
            intent.putExtra("TotalPaidAmount", getTotalPaid());
            intent.putExtra("TotalCheckedAmount", getCheckedBalance());
            startActivityForResult(intent, 2);

        } else if (RouteSettings.getOnAccountMode() == 0) {
            CenterToast.create(this, getString(R.string.Msg_SelectInvoiceForChq), CenterToast.sharedCounter).show();
            isOnAccount = false;
        }
    }
    /**
     * Reuses MMTCollection with payment type code 4 and request code 1, so its result is handled
     * like cash and MMT.
     */
    public final void startMqrCollection() {
        if (isPaymentTypeUsed(2)) return;
        if (RouteSettings.getCollectionType() == 0 || RouteSettings.getCollectionType() == 2) {
            previousSelected = -1;
            isOnAccount = getCheckedCount() <= 0;
        }
        if (isOnAccount && RouteSettings.getOnAccountMode() == 1) {
            CenterToast.create(this, getString(R.string.Msg_OnAccount), CenterToast.sharedCounter).show();
        }

        Intent intent = new Intent(this, MMTCollection.class);
        intent.putExtra(paymentTypeCodeExtra, 4);

        if (RouteSettings.getOnAccountMode() == 1 && isOnAccount || !isOnAccount) {
            intent.putExtra("TotalBalanceAmount", getTotalBalance());
            intent.putExtra("CCDId", ccdId);
            startActivityForResult(intent, 1);
        } else if (RouteSettings.getOnAccountMode() == 0) {
            CenterToast.create(this, getString(R.string.Msg_SelectInvoiceForCash), CenterToast.sharedCounter).show();
            isOnAccount = false;
        }
    }

    /**
     * Collection type 2 only refreshes the footers: paid is the sum of the typed amounts, and
     * balance is the checked AmountBal total minus that sum, so 150 minus 60 shows 90. Otherwise
     * the entered payments are summed and spread over checked invoices in list order, each
     * starting from its loaded amountBalance, so each call recomputes from scratch. For example,
     * payments of 100 over checked balances 60 then 70 give the first 60 with balance 0 and the
     * second 40 with balance 30.
     */
    public final void applyCollectionsOnInvoices() {
        try {
            if (RouteSettings.getCollectionType() == 2) {
                double totalAmt = AppUtils.roundValue(getTotalPaid(), AppStartup.getDecimalPlaces());
                double checkedTotalBal = AppUtils.roundValue(getCheckedBalance(), AppStartup.getDecimalPlaces());
                tvPaidFooter.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(getTotalPaid()));
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(checkedTotalBal - totalAmt));
            } else {
                double enteredCollectionbalance = 0.0;
                for (int i = 0; i < paymentEntries.size(); i++) {
                    PaymentEntry payEntry = paymentEntries.get(i);
                    if (!AppUtils.nullToEmpty(String.valueOf(payEntry.getPaidAmount())).equals("")) {
                        enteredCollectionbalance = enteredCollectionbalance + payEntry.getPaidAmount();
                        payEntry.getPaymentType();
                        payEntry.getPaidAmount();
                    }
                }

                if (isOnAccount) {
                    tvPaidFooter.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatDecimal(enteredCollectionbalance));
                } else {
                    tvPaidFooter.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(enteredCollectionbalance));
                }

                // On-account payments stop here, after the footer, and no invoice is changed.
                if (isOnAccount) {
                    return;
                }
                if (filteredInvoices.size() > 0) {
                    for (int i = 0; i < filteredInvoices.size(); i++) {
                        Invoice invoice = filteredInvoices.get(i);
                        boolean isChecked = invoice.isSelected();
                        if (isChecked && enteredCollectionbalance > 0) {
                            double balance = invoice.getAmountBalance();
                            double appliedAmount = 0.0, remainingAmount = 0.0;
                            if (balance <= enteredCollectionbalance) {
                                remainingAmount = enteredCollectionbalance - balance;
                                appliedAmount = balance;
                                balance = 0.0;
                            } else {
                                remainingAmount = 0.0;
                                appliedAmount = enteredCollectionbalance;
                                balance = balance - enteredCollectionbalance;
                            }

                            filteredInvoices.get(i).setBalanceAmount((float) AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces()));
                            // Removing the grouping commas keeps amountText parseable, so 1,234.50
                            // is stored as 1234.50.
                            filteredInvoices.get(i).setAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(appliedAmount, AppStartup.getDecimalPlaces())).replace(",", ""));
                            // paidAmount becomes the earlier payments plus this share, while
                            // amountPaid keeps only this share.
                            if (invoice.getAlreadyPaid() != 0.0) {
                                filteredInvoices.get(i).setPaidAmount((float) (invoice.getAlreadyPaid() + appliedAmount));
                                filteredInvoices.get(i).setAmountPaid((float) appliedAmount);
                            } else {
                                filteredInvoices.get(i).setPaidAmount((float) AppUtils.roundDecimal(appliedAmount, AppStartup.getDecimalPlaces()));
                                filteredInvoices.get(i).setAmountPaid((float) appliedAmount);
                            }

                            // Mirror the change on the main list
                            for (int j = 0; j < allInvoices.size(); j++) {
                                if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                        filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                    allInvoices.get(j)
                                            .setBalanceAmount((float) AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces()));
                                    allInvoices.get(j).setAmountText(AppUtils.formatDecimal(
                                            AppUtils.roundDecimal(appliedAmount, AppStartup.getDecimalPlaces())).replace(",", ""));
                                    if (invoice.getAlreadyPaid() != 0.0) {
                                        allInvoices.get(j).setPaidAmount((float) (invoice.getAlreadyPaid() + appliedAmount));
                                        allInvoices.get(j).setAmountPaid((float) appliedAmount);
                                    } else {
                                        allInvoices.get(j)
                                                .setPaidAmount((float) AppUtils.roundDecimal(appliedAmount, AppStartup.getDecimalPlaces()));
                                        allInvoices.get(j).setAmountPaid((float) appliedAmount);
                                    }
                                    break;
                                }
                            }

                            enteredCollectionbalance = remainingAmount;
                        } else if (isChecked && enteredCollectionbalance == 0) {
                            // When exactly zero is left, this checked row gets nothing: it is
                            // reset and unchecked, and the select-all icon returns to its
                            // unchecked state. Unchecked rows are never touched.
                            filteredInvoices.get(i).setBalanceAmount(invoice.getAmountBalance());
                            filteredInvoices.get(i).setAmountPaid(0);
                            filteredInvoices.get(i).setPaidAmount(invoice.getAlreadyPaid());
                            filteredInvoices.get(i).setAmountText("0");
                            filteredInvoices.get(i).setSelected(false);
                            selectAllChecked = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                            for (int j = 0; j < allInvoices.size(); j++) {
                                if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                        filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                    allInvoices.get(j).setBalanceAmount(invoice.getAmountBalance());
                                    allInvoices.get(j).setAmountPaid(0);
                                    allInvoices.get(j).setAmountText("0");
                                    allInvoices.get(j).setPaidAmount(invoice.getAlreadyPaid());
                                    allInvoices.get(j).setSelected(false);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < allInvoices.size(); i++) {
                        Invoice invoice = allInvoices.get(i);
                        boolean isChecked = invoice.isSelected();
                        if (isChecked && enteredCollectionbalance > 0) {
                            double balance = invoice.getAmountBalance();
                            double appliedAmount = 0.0, remainingAmount = 0.0;
                            if (balance <= enteredCollectionbalance) {
                                remainingAmount = enteredCollectionbalance - balance;
                                appliedAmount = balance;
                                balance = 0.0;
                            } else {
                                remainingAmount = 0.0;
                                appliedAmount = enteredCollectionbalance;
                                balance = balance - enteredCollectionbalance;
                            }

                            allInvoices.get(i)
                                    .setBalanceAmount((float) AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces()));
                            allInvoices.get(i).setAmountText(AppUtils
                                    .formatDecimal(AppUtils.roundDecimal(appliedAmount, AppStartup.getDecimalPlaces())).replace(",", ""));
                            if (invoice.getAlreadyPaid() != 0.0) {
                                allInvoices.get(i).setPaidAmount((float) (invoice.getAlreadyPaid() + appliedAmount));
                                allInvoices.get(i).setAmountPaid((float) appliedAmount);
                            } else {
                                allInvoices.get(i).setPaidAmount((float) AppUtils.roundDecimal(appliedAmount, AppStartup.getDecimalPlaces()));
                                allInvoices.get(i).setAmountPaid((float) appliedAmount);
                            }
                            enteredCollectionbalance = remainingAmount;
                        } else if (isChecked && enteredCollectionbalance == 0) {
                            allInvoices.get(i).setBalanceAmount(invoice.getAmountBalance());
                            allInvoices.get(i).setAmountPaid(0);
                            allInvoices.get(i).setPaidAmount(invoice.getAlreadyPaid());
                            allInvoices.get(i).setAmountText("0");
                            allInvoices.get(i).setSelected(false);
                            selectAllEnabled = false;
                            selectAllChecked = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        }
                    }
                }
                selectAllEnabled = true;
                // Balance footer from getTotalBalance, which in on-account or FIFO mode counts all
                // invoices.
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            }
        } catch (Exception ex) {
            FileLogger.logException("applyCollectionsOnInvoices", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Deducts the entered payments from the invoices in FIFO order.
     */
    public final void applyFifoCollections() {
        // Collection types 0 and 2 only refresh the footers, from the typed amounts and the
        // checked AmountBal total. Otherwise the entered payments are spread over every invoice in
        // list order, checked or not, each starting from its loaded amountBalance. For example,
        // payments of 100 over balances 60, 70 and 50 give 60, then 40 leaving 30, and the third
        // invoice is reset and unchecked. Invoices that receive money are not marked checked here.
        try {
            if (RouteSettings.getCollectionType() == 0 || RouteSettings.getCollectionType() == 2) {
                tvPaidFooter.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(getTotalPaid()));
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getCheckedBalance()));
            } else {
                double enteredFifoCollectionAmt = 0.0;
                for (int i = 0; i < paymentEntries.size(); i++) {
                    PaymentEntry payEntry = paymentEntries.get(i);
                    if (!AppUtils.nullToEmpty(String.valueOf(payEntry.getPaidAmount())).equals("")) {
                        enteredFifoCollectionAmt = enteredFifoCollectionAmt + payEntry.getPaidAmount();
                        payEntry.getPaymentType();
                        payEntry.getPaidAmount();
                    }
                }
                // Unlike applyCollectionsOnInvoices, this method keeps spreading the payments
                // under on-account mode; only the footer label changes.
                if (isOnAccount) {
                    tvPaidFooter.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatDecimal(enteredFifoCollectionAmt));
                } else {
                    tvPaidFooter.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatDecimal(enteredFifoCollectionAmt));
                }

                if (filteredInvoices.size() > 0) {
                    for (int i = 0; i < filteredInvoices.size(); i++) {
                        Invoice invoice = filteredInvoices.get(i);
                        if (enteredFifoCollectionAmt > 0) {

                            double balance = invoice.getAmountBalance();
                            double totalBalanceAmt = 0.0, remainingAmount = 0.0;
                            if (balance <= enteredFifoCollectionAmt) {
                                remainingAmount = enteredFifoCollectionAmt - balance;
                                totalBalanceAmt = balance;
                                balance = 0.0;
                            } else {
                                remainingAmount = 0.0;
                                totalBalanceAmt = enteredFifoCollectionAmt;
                                balance = balance - enteredFifoCollectionAmt;
                            }

                            filteredInvoices.get(i)
                                    .setBalanceAmount((float) AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces()));
                            filteredInvoices.get(i).setAmountText(AppUtils.formatDecimal(
                                    AppUtils.roundDecimal(totalBalanceAmt, AppStartup.getDecimalPlaces())).replace(",", ""));
                            if (invoice.getAlreadyPaid() != 0.0) {
                                filteredInvoices.get(i).setPaidAmount((float) (invoice.getAlreadyPaid() + totalBalanceAmt));
                                filteredInvoices.get(i).setAmountPaid((float) totalBalanceAmt);
                            } else {
                                filteredInvoices.get(i)
                                        .setPaidAmount((float) AppUtils.roundDecimal(totalBalanceAmt, AppStartup.getDecimalPlaces()));
                                filteredInvoices.get(i).setAmountPaid((float) totalBalanceAmt);
                            }
                            for (int j = 0; j < allInvoices.size(); j++) {
                                if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                        filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                    allInvoices.get(j)
                                            .setBalanceAmount((float) AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces()));
                                    allInvoices.get(j).setAmountText(AppUtils.formatDecimal(
                                            AppUtils.roundDecimal(totalBalanceAmt, AppStartup.getDecimalPlaces())).replace(",", ""));
                                    if (invoice.getAlreadyPaid() != 0.0) {
                                        allInvoices.get(j).setPaidAmount((float) (invoice.getAlreadyPaid() + totalBalanceAmt));
                                        allInvoices.get(j).setAmountPaid((float) totalBalanceAmt);
                                    } else {
                                        allInvoices.get(j)
                                                .setPaidAmount((float) AppUtils.roundDecimal(totalBalanceAmt, AppStartup.getDecimalPlaces()));
                                        allInvoices.get(j).setAmountPaid((float) totalBalanceAmt);
                                    }
                                    break;
                                }
                            }
                            enteredFifoCollectionAmt = remainingAmount;
                        } else if (enteredFifoCollectionAmt == 0) {
                            // Once the total is used up, each later invoice is reset to its loaded
                            // balance and alreadyPaid and unchecked.
                            filteredInvoices.get(i).setBalanceAmount(invoice.getAmountBalance());
                            filteredInvoices.get(i).setAmountPaid(0);
                            filteredInvoices.get(i).setAmountText("0");
                            filteredInvoices.get(i).setPaidAmount(invoice.getAlreadyPaid());
                            filteredInvoices.get(i).setSelected(false);
                            selectAllEnabled = false;
                            selectAllChecked = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                            for (int j = 0; j < allInvoices.size(); j++) {
                                if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                        filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                    allInvoices.get(j).setBalanceAmount(invoice.getAmountBalance());
                                    allInvoices.get(j).setAmountPaid(0);
                                    allInvoices.get(j).setAmountText("0");
                                    allInvoices.get(j).setPaidAmount(invoice.getAlreadyPaid());
                                    allInvoices.get(j).setSelected(false);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < allInvoices.size(); i++) {
                        Invoice invoice = allInvoices.get(i);
                        if (enteredFifoCollectionAmt > 0) {
                            double balance = invoice.getAmountBalance();
                            double totalBalanceAmt = 0.0, remainingAmount = 0.0;
                            if (balance <= enteredFifoCollectionAmt) {
                                remainingAmount = enteredFifoCollectionAmt - balance;
                                totalBalanceAmt = balance;
                                balance = 0.0;
                            } else {
                                remainingAmount = 0.0;
                                totalBalanceAmt = enteredFifoCollectionAmt;
                                balance = balance - enteredFifoCollectionAmt;
                            }

                            allInvoices.get(i)
                                    .setBalanceAmount((float) AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces()));
                            allInvoices.get(i).setAmountText(AppUtils.formatDecimal(
                                    AppUtils.roundDecimal(totalBalanceAmt, AppStartup.getDecimalPlaces())).replace(",", ""));
                            if (invoice.getAlreadyPaid() != 0.0) {
                                allInvoices.get(i).setPaidAmount((float) (invoice.getAlreadyPaid() + totalBalanceAmt));
                                allInvoices.get(i).setAmountPaid((float) totalBalanceAmt);
                            } else {
                                allInvoices.get(i).setPaidAmount((float) AppUtils.roundDecimal(totalBalanceAmt, AppStartup.getDecimalPlaces()));
                                allInvoices.get(i).setAmountPaid((float) totalBalanceAmt);
                            }
                            enteredFifoCollectionAmt = remainingAmount;
                        } else if (enteredFifoCollectionAmt == 0) {
                            allInvoices.get(i).setBalanceAmount(invoice.getAmountBalance());
                            allInvoices.get(i).setAmountPaid(0);
                            allInvoices.get(i).setAmountText("0");
                            allInvoices.get(i).setPaidAmount(invoice.getAlreadyPaid());
                            allInvoices.get(i).setSelected(false);
                            selectAllEnabled = false;
                        }
                    }
                }
                selectAllEnabled = true;
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            }
        } catch (Exception ex) {
            FileLogger.logException("applyCollectionsOnInvoices", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * onAddClicked() to proceed payment for all entered transactions.
     */
    public void onAddClicked() {
        try {
            // In allocation, each typed amount is rounded and added with BigDecimal. Continuing
            // needs at least one input, a net total of exactly zero, and exactly one negative
            // amount. For example, 30, 20 and -50 pass and open the continue dialog. 30 and -50
            // total -20 and show the zero-total toast. 30, -10 and -20 net zero but have two
            // negatives, so they are refused.
            if (RouteSettings.getAllocationMode() == 1 && isAllocation) {
                int NegInvCount = 0;
                double inputAmount = 0, totalAmount = 0;
                for (Invoice inv : allInvoices) {
                    if (inv.getPaymentAmount() < 0) {
                        NegInvCount++;
                    }
                    if (inv.getPaidAmount() != 0 && inv.getPaymentAmount() != 0)
                        inputAmount = 1;
                    double amt = AppUtils.roundValue(inv.getPaymentAmount(), AppStartup.getDecimalPlaces());
                    totalAmount = sumTwoDoubleValues(totalAmount, amt);
                }

                // inputAmount works as a flag. It is set when any invoice has both a non-zero
                // paidAmount and a non-zero typed amount.
                if (inputAmount != 0) {
                    if (totalAmount != 0.00) {
                        CenterToast.create(this, getString(R.string.Msg_Amount_Zero_For_Allocation), CenterToast.sharedCounter).show();
                    } else if (NegInvCount != 1) {
                        CenterToast.create(this, getString(R.string.Msg_One_NegativeInvoice_Allocation), CenterToast.sharedCounter).show();
                    } else
                        showContinueDialog(true);
                } else {
                    CenterToast.create(this, getString(R.string.Msg_No_Allocation_Entry), CenterToast.sharedCounter).show();
                }
            } else {
                // Normal collection continues only once at least one payment entry exists.
                if (paymentEntries.size() != 0) {
                    showContinueDialog(false);
                } else {
                    CenterToast.create(this, getString(R.string.Msg_No_Collection_entry), CenterToast.sharedCounter).show();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("btnAdd", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Starts the MMT payment collection.
     */
    public void onMmtClicked() {
        try {
            startPaymentFlow(3);
        } catch (Exception ex) {
            FileLogger.logException("btnMMT", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Starts the MQR payment collection.
     */
    public void onMqrClicked() {
        try {
            startPaymentFlow(4);
        } catch (Exception ex) {
            FileLogger.logException("btnMQR", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Request codes 1 (cash, MMT, MQR) and 2 (cheque) are handled alike. The entered payments are
     * spread in FIFO or checked mode, the current list is rebound, and both modes are cleared when
     * no entry is left unfinished. If on-account mode survives, the balance footer is hidden. Code
     * 3 with RESULT_OK closes this screen after the summary. Any other result only clears the
     * modes when nothing is unfinished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (isFifo)
                    applyFifoCollections();
                else
                    applyCollectionsOnInvoices();
                setAdapter(filteredInvoices.size() > 0 ? filteredInvoices : allInvoices);
                boolean hasEnteredPayments = hasUnfinishedPayments();
                if (!hasEnteredPayments) {
                    isOnAccount = false;
                    isFifo = false;
                }
                if (!isOnAccount) {
                    return;
                }
                tvBalance.setVisibility(View.GONE);
            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                if (isFifo)
                    applyFifoCollections();
                else
                    applyCollectionsOnInvoices();
                setAdapter(filteredInvoices.size() > 0 ? filteredInvoices : allInvoices);
                boolean hasEnteredPayments = hasUnfinishedPayments();
                if (!hasEnteredPayments) {
                    isOnAccount = false;
                    isFifo = false;
                }
                if (!isOnAccount) {
                    return;
                }
                tvBalance.setVisibility(View.GONE);
            } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                finish();
            } else {
                boolean hasEnteredPayments = hasUnfinishedPayments();
                if (!hasEnteredPayments) {
                    isOnAccount = false;
                    isFifo = false;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onActivityResult", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Moves the keypad to the next row, stopping at the last one, after applying the amount of the
     * row being left. previousSelected follows along only once a row has been tapped; until then
     * it stays -1 and nothing is applied.
     */
    public void onBtnKeyPadDown(View v) {
        try {
            if (selectedPosition < adapter.getCount() - 1) {
                selectedPosition++;
            }
            movingDown = true;
            setKeypadText("0");
            if (previousSelected != -1) {
                Invoice invoice = displayedInvoices.get(previousSelected);
                setBalCalculation(invoice);
                adapter.notifyDataSetChanged();
                previousSelected = selectedPosition;
            }
            selectInvoiceRow(selectedPosition);
        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadDown", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Same as moving down, in the other direction, and it stops at row 0.
     */
    public void onBtnKeyPadUp(View v) {
        try {
            if (selectedPosition > 0) {
                selectedPosition--;
            }
            movingUp = true;
            setKeypadText("0");
            if (previousSelected != -1) {
                Invoice invoice = displayedInvoices.get(previousSelected);
                setBalCalculation(invoice);
                adapter.notifyDataSetChanged();
                previousSelected = selectedPosition;
            }
            selectInvoiceRow(selectedPosition);
        } catch (Exception ex) {
            FileLogger.logException("onBtnKeyPadUp", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Finishes at once when checkActivityLoaded reports the screen as already loaded. isAllocation
     * is read from the intent before initialize, because the list query depends on it. Header item
     * 131 is the select-all toggle, and footer item item_next continues to the summary.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }
            if (RouteSettings.getCollectionLayoutMode() != 0) {
                setContentView(R.layout.collectionsv1);
            } else {
                setContentView(R.layout.collections);
            }

            isAllocation = getIntent().getBooleanExtra(allocationExtra, false);
            int[] footerMenuItems = {103, R.id.item_next};
            int[] headerMenuItems = {131, 102};
            setupToolbars(true, true, true, true, true, footerMenuItems, headerMenuItems, getString(R.string.LblText_Collection));
            initialize();
            loadInvoiceData();
            maxLength = 10.0;
            tvBalance.setText(getString(R.string.LblText_Bal) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            // The footer label matches the one used by setBalCalculation: allocated in collection
            // type 2 or allocation, paid otherwise.
            if (RouteSettings.getCollectionType() == 2 || (RouteSettings.getAllocationMode() == 1 && isAllocation)) {
                tvPaidFooter.setText(getString(R.string.LblText_Alloc));
            } else {
                tvPaidFooter.setText(getString(R.string.LblText_Paid));
            }
            tvPaidFooter.append(": 0");

            // A row tap follows one of two flows: keypad amounts for collection type 2 and
            // allocation, or checkbox selection for the other cases.
            invoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> l, View v, final int position, long id) {
                    // A positive total shows the keypad and hides the footer, and a negative total
                    // hides the keypad; the previous row's amount is applied first. In the v2
                    // layout a positive invoice is filled at once with its whole collectionAmount
                    // and applied, so a balance of 75.5 shows 75.5 and drops to 0. The row then
                    // becomes the selected and previous row with calcStatus 1. Positive totals go
                    // on to selectInvoiceRow, while zero or negative totals toggle their amount.
                    if (RouteSettings.getCollectionType() == 2 || (RouteSettings.getAllocationMode() == 1 && isAllocation)) {
                        Invoice invoice = displayedInvoices.get(position);
                        if (keypadLayout != null && invoice.getTotalInvoiceAmount() > 0) {
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerToolbar.setVisibility(View.GONE);
                        } else if (keypadLayout != null && invoice.getTotalInvoiceAmount() < 0) {
                            keypadLayout.setVisibility(View.GONE);
                            footerToolbar.setVisibility(View.VISIBLE);
                        }

                /*SetValue for previous selected invoice*/
                        if (previousSelected != -1) {
                            Invoice invoiceTemp = displayedInvoices.get(previousSelected);
                            setBalCalculation(invoiceTemp);
                        }
                        if (RouteSettings.getCollectionLayoutMode() != 0) {
                            if (invoice.getTotalInvoiceAmount() > 0) {
                                setKeypadText("0");
                                Double balAmount = invoice.getCollectionAmount();
                                invoice.setPaymentAmount(balAmount);
                                TextView amountTextView = findViewById(position);
                                amountTextView.setText(AppUtils.formatDoubleUnbounded(balAmount));
                                setBalCalculation(invoice);
                            }
                        }
                        selectedPosition = position;
                        previousSelected = position;
                        displayedInvoices.get(position).setCalcStatus(1);
                        if (invoice.getTotalInvoiceAmount() > 0) {
                            selectInvoiceRow(position);
                        } else {
                            double amountPaid = invoice.getPaymentAmount();
                            if (amountPaid < 0) {
                                resetPaymentAmount(invoice);
                            } else {
                                validateInvoiceSelection(invoice);
                            }
                        }

                    } else {
                        // Tapping can check a row only in collection type 0, when on-account mode
                        // is 0 or the screen is not on-account. While a search is active, the
                        // position counts in filteredInvoices. Tapping a checked row goes through
                        // setOnCheckboxClick, which may ask before deselecting.
                        if ((RouteSettings.getOnAccountMode() == 0 && RouteSettings.getCollectionType() == 0)
                                || (isOnAccount == false && RouteSettings.getCollectionType() == 0)) {
                            ArrayList<Invoice> list;
                            if (filteredInvoices.size() > 0) {
                                list = filteredInvoices;
                            } else {
                                list = allInvoices;
                            }
                            if (list.get(position).isSelected() == true) {
                                setOnCheckboxClick(false, position);
                            } else {
                                setCheckBoxData(position, true, null);
                            }
                        } else {
                            // Otherwise the tapped row is forced unchecked, and a toast explains
                            // the on-account or FIFO mode. Both paths return before the redraw
                            // below.
                            setCheckBoxData(position, false, null);
                            String message;
                            if (isOnAccount) {
                                message = getString(R.string.Msg_OnAccount);
                            } else if (RouteSettings.getCollectionType() == 1) {
                                message = getString(R.string.Msg_FIFO);
                            } else
                                return;
                            CenterToast.create(CollectionsV2.this, message, CenterToast.sharedCounter).show();
                            return;
                        }
                    }
                    // The redraw is needed because the row's selection changed in the model only.
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * The activity is cleared from AppUtils' tracking before the framework teardown.
     */
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "Collections - onDestroy");
        super.onDestroy();
    }
    /**
     * Builds one string map per invoice; the key names, including InvocieNo as written, are passed
     * unchanged to OpenItemListFormatter. The text goes to BluetoothPrinterConnector only when the
     * print mode is neither 7 nor 10 and the license note equals a fixed value, ignoring case;
     * otherwise it goes to LabelPrinter. A failure while building the list is logged, and the rows
     * built so far are still printed.
     */
    public final void printInvoices() {
        ArrayList<HashMap<String, String>> invoiceList = new ArrayList<>();
        try {
            for (Invoice inv : allInvoices) {

                HashMap<String, String> listItem = new HashMap<>();
                listItem.put("Amount", String.valueOf(inv.getTotalInvoiceAmount()));
                listItem.put("Balance", String.valueOf(inv.getBalanceAmount()));
                listItem.put("InvoicePrefix", AppUtils.nullToEmpty(inv.getInvoicePrefix()));
                listItem.put("InvocieNo", String.valueOf(inv.getInvoiceNumber()));
                listItem.put("Date", String.valueOf(inv.getInvoiceDate()));
                listItem.put("DueDate", String.valueOf(inv.getDueDate()));
                invoiceList.add(listItem);
            }
        } catch (Exception ex) {
            FileLogger.logException("btnPrint", ex, CollectionsV2.class.getSimpleName());
        }
        String labelWidth = "";
        OpenItemListFormatter objOpenItemsList = new OpenItemListFormatter();
        String strBillData = objOpenItemsList.exportOpenItemList(invoiceList);
        if (RouteSettings.getPrintMode() != 7 && RouteSettings.getPrintMode() != 10
              && LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR")) {
            BluetoothPrinterConnector objPrint = new BluetoothPrinterConnector(this);
            objPrint.startConnection(strBillData, "");
        } else {
            LabelPrinter cBTHPrinter = new LabelPrinter(this);
            cBTHPrinter.printLabel(strBillData, labelWidth, "");
        }
    }
    /**
     * Only the first back press is handled, not auto-repeats. An open keypad is closed first: the
     * current row's amount is applied, the selection is cleared, the footer is shown again and
     * fullscreen is requested again. Next, an expanded search view is collapsed and searchText
     * cleared. Both checks sit inside the keypadLayout null check, so with no keypadLayout the
     * back key goes straight to the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (keypadLayout != null) {
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    FileLogger.writeTaggedLog("onKeyDown - keyPadLayout hide", CollectionsV2.class.getSimpleName(), 4,"NAV");
                    keypadLayout.setVisibility(View.GONE);
                    footerToolbar.setVisibility(View.VISIBLE);
                    if (previousSelected != -1) {
                        Invoice invoice = displayedInvoices.get(previousSelected);
                        setBalCalculation(invoice);
                        previousSelected = -1;
                        selectedPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    return true;
                }
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
                if (toolbar != null && toolbar.hasExpandedActionView()) {
                    toolbar.collapseActionView();
                    searchText = "";
                    return true;
                }
            }
            return showExitDialog();
        }
        return false;
    }

    /**
     * Counts checked rows in allInvoices, whether or not a search is active. Under collection
     * types 0 and 2, zero means the payment starts on-account.
     */
    public final int getCheckedCount() {
        int numRow = 0;
        for (int i = 0; i < allInvoices.size(); i++) {
            if (allInvoices.get(i).isSelected() == true) {
                numRow++;
            }
        }
        return numRow;
    }

    /**
     * An entry counts as unfinished when its paid amount is positive and differs from its total.
     * For example, total 100 with 40 paid is unfinished and keeps the mode, while 100 paid or 0
     * paid is not.
     */
    public final boolean hasUnfinishedPayments() {
        boolean hasEnteredPayments = false;
        for (int i = 0; i < paymentEntries.size(); i++) {
            PaymentEntry payEntry = paymentEntries.get(i);
            if (payEntry.getTotalAmount() != payEntry.getPaidAmount() && payEntry.getPaidAmount() > 0) {
                hasEnteredPayments = true;
            }
        }
        return hasEnteredPayments;
    }

    /**
     * Refused with a toast in on-account mode. Otherwise it acts only for collection type 0 while
     * selectAllEnabled is set: it flips the flag and the icon, applies the new state to the rows,
     * and rebinds the current list.
     */
    public final void toggleSelectAll() {
        if (isOnAccount) {
            String msg = getString(R.string.Msg_OnAccount);
            CenterToast.create(this, msg, CenterToast.sharedCounter).show();
            return;
        }

        if (RouteSettings.getCollectionType() == 0 && selectAllEnabled) {//select all items when collection type is fraction
            if (selectAllChecked == true) {
                selectAllChecked = false;
                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
            } else {
                selectAllChecked = true;
                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);
            }
            setCheckBoxOnHeaderClick(selectAllChecked);
            if (filteredInvoices.size() > 0) {
                setAdapter(filteredInvoices);
            } else
                setAdapter(allInvoices);
        }
    }

    /**
     * Cash button entry point; startPaymentFlow may ask for FIFO or on-account first.
     */
    public void onCashClicked() {
        try {
            startPaymentFlow(1);
        } catch (Exception ex) {
            FileLogger.logException("btncash", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Cheque button entry point, also reached through the submenu only for customers with a
     * payment type other than 0.
     */
    public void onChequeClicked() {
        try {
            startPaymentFlow(2);
        } catch (Exception ex) {
            FileLogger.logException("btncheque", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * The app language is applied again each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }
    /**
     * Opens CashCollection with request code 1, passing the balance, typed and checked totals and
     * CCDId. It first makes the same payment-type and on-account checks as the MMT start and
     * blocks on an existing type-2 entry.
     */
    public final void startCashCollection() {
        if (isPaymentTypeUsed(2)) return;
        if (RouteSettings.getCollectionType() == 0 || RouteSettings.getCollectionType() == 2) {
            previousSelected = -1;
            isOnAccount = getCheckedCount() <= 0;
        }
        if (isOnAccount && RouteSettings.getOnAccountMode() == 1) {
            CenterToast.create(this, getString(R.string.Msg_OnAccount), CenterToast.sharedCounter).show();
        }
        Intent intent = new Intent(this, CashCollection.class);
        if (RouteSettings.getOnAccountMode() == 1 && isOnAccount || !isOnAccount) {
            intent.putExtra("TotalBalanceAmount", getTotalBalance());
            intent.putExtra("TotalPaidAmount", getTotalPaid());
            intent.putExtra("TotalCheckedAmount", getCheckedBalance());
            intent.putExtra("CCDId", ccdId);
            startActivityForResult(intent, 1);
        } else if (RouteSettings.getOnAccountMode() == 0) {
            CenterToast.create(this, getString(R.string.Msg_SelectInvoiceForCash), CenterToast.sharedCounter).show();
            isOnAccount = false;
        }
    }
    /**
     * Clears entered payments from the selected invoices and deselects them.
     */
    public final void clearPaymentEntryForPendingInvoice() {
        try {
            // Checked rows go back to their loaded amountBalance and alreadyPaid with no applied
            // amount. The select-all icon is reset as soon as one checked row is found. While a
            // search is active, only the filtered rows are reset, along with their matching
            // entries in allInvoices.
            if (filteredInvoices.size() > 0) {
                for (int i = 0; i < filteredInvoices.size(); i++) {
                    if (filteredInvoices.get(i).isSelected() == true) {
                        selectAllEnabled = false;
                        selectAllChecked = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        filteredInvoices.get(i).setSelected(false);
                        filteredInvoices.get(i).setBalanceAmount(filteredInvoices.get(i).getAmountBalance());
                        filteredInvoices.get(i).setPaidAmount(filteredInvoices.get(i).getAlreadyPaid());
                        filteredInvoices.get(i).setAmountPaid(0);
                        filteredInvoices.get(i).setAmountText("0");
                        for (int j = 0; j < allInvoices.size(); j++) {
                            if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                    filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                allInvoices.get(j).setSelected(false);
                                allInvoices.get(j).setBalanceAmount(allInvoices.get(j).getAmountBalance());
                                allInvoices.get(j).setPaidAmount(allInvoices.get(j).getAlreadyPaid());
                                allInvoices.get(j).setAmountText("0");
                                allInvoices.get(j).setAmountPaid(0);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < allInvoices.size(); i++) {
                    Invoice invoice = allInvoices.get(i);
                    if (invoice.isSelected() == true) {
                        selectAllEnabled = false;
                        selectAllChecked = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        allInvoices.get(i).setSelected(false);
                        allInvoices.get(i).setBalanceAmount(invoice.getAmountBalance());
                        allInvoices.get(i).setPaidAmount(invoice.getAlreadyPaid());
                        allInvoices.get(i).setAmountText("0");
                        allInvoices.get(i).setAmountPaid(0);
                    }
                }
            }
            selectAllEnabled = true;
        } catch (Exception ex) {
            FileLogger.logException("clearPaymentEntryForPendingInvoice", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Resets checked rows the same way as clearPaymentEntryForPendingInvoice, but it leaves the
     * select-all flags and icon to the header caller.
     */
    public final void clearPaymentEntryOnHeaderCheckbox() {
        try {
            if (filteredInvoices.size() > 0) {
                for (int i = 0; i < filteredInvoices.size(); i++) {
                    if (filteredInvoices.get(i).isSelected() == true) {
                        filteredInvoices.get(i).setSelected(false);
                        filteredInvoices.get(i).setBalanceAmount(filteredInvoices.get(i).getAmountBalance());
                        filteredInvoices.get(i).setPaidAmount(filteredInvoices.get(i).getAlreadyPaid());
                        filteredInvoices.get(i).setAmountPaid(0);
                        filteredInvoices.get(i).setAmountText("0");
                        for (int j = 0; j < allInvoices.size(); j++) {
                            if (filteredInvoices.get(i).getInvoiceNumber() == allInvoices.get(j).getInvoiceNumber() &&
                                    filteredInvoices.get(i).getInvoicePrefix().equals(allInvoices.get(j).getInvoicePrefix())) {
                                allInvoices.get(j).setSelected(false);
                                allInvoices.get(j).setBalanceAmount(allInvoices.get(j).getAmountBalance());
                                allInvoices.get(j).setPaidAmount(allInvoices.get(j).getAlreadyPaid());
                                allInvoices.get(j).setAmountPaid(0);
                                allInvoices.get(j).setAmountText("0");
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < allInvoices.size(); i++) {

                    Invoice invoice = allInvoices.get(i);
                    if (invoice.isSelected() == true) {
                        allInvoices.get(i).setSelected(false);
                        allInvoices.get(i).setBalanceAmount(invoice.getAmountBalance());
                        allInvoices.get(i).setPaidAmount(invoice.getAlreadyPaid());
                        allInvoices.get(i).setAmountPaid(0);
                        allInvoices.get(i).setAmountText("0");
                    }
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("clearPaymentEntryForPendingInvoiceOnHeaderChkBox", ex, CollectionsV2.class.getSimpleName());
        }
    }

    /**
     * Confirmed header deselect: drops all entries, resets the checked rows, and shows the balance
     * again with the paid total at 0.
     */
    public final void clearPaymentEntryOnHeaderDeselect() {
        try {
            paymentEntries.clear();
            clearPaymentEntryOnHeaderCheckbox();
            tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatDecimal(getTotalBalance()));
            tvPaidFooter.setText(getString(R.string.LblText_Paid) + " : 0");
        } catch (Exception ex) {
            FileLogger.logException("clearPaymentEntryOnHeaderDeselect", ex, CollectionsV2.class.getSimpleName());
        }
    }
    /**
     * Clears the previous results first. A row matches when the search equals its number exactly,
     * or when prefix and number joined, such as INV1023, contain the search ignoring case, so
     * "v10" matches. An empty search binds allInvoices and leaves filteredInvoices empty, which
     * the rest of the class reads as no search.
     */
    public final void filterInvoices() {
        try {
            filteredInvoices.clear();
            if (allInvoices == null)
                return;
            try {
                for (int i = 0; i < allInvoices.size(); i++) {
                    Invoice invoice = allInvoices.get(i);
                    String invoiceNo = invoice.getInvoicePrefix() + invoice.getInvoiceNumber();
                    if (!searchText.equals("")) {
                        if (String.valueOf(invoice.getInvoiceNumber()).equals(searchText) ||
                                (invoiceNo.toUpperCase().contains(searchText.toString().toUpperCase()))) {
                            filteredInvoices.add(invoice);
                        }
                    }
                }
                ArrayList<Invoice> displayed = !searchText.equals("") ? filteredInvoices : allInvoices;
                setAdapter(displayed);
            } catch (Exception ex) {
                FileLogger.logException("filterdData", ex, getClass().getSimpleName());
            }
        } catch (Exception ex) {
            FileLogger.logException("filteredData", ex, CollectionsV2.class.getSimpleName());
        }
    }
}
