package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSession;
import app.data.CustomerQuery;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.FeatureSettings;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.TaxCalculator;
import app.core.model.ReportData;
import app.core.model.OrderLines;
import app.core.model.PreOrderManager;
import app.data.report.DraftDocumentWriter;
import app.report.OrderInvoiceReport;
import app.report.OrderPdfWriter;
import app.data.report.OrderTextWriter;
import app.report.PreOrderPdfWriter;
import app.report.PriceListCsvExporter;
import app.report.PriceListPdfWriter;
import app.data.report.PriceListTextWriter;
import app.printing.LabelPrinter;
import app.util.AppConfig;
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
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;
import com.evdenor.xnapppresales.scratchcard.ScratchCardGame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import static app.util.AppConstants.*;

/**
 * Order summary V2
 * Shows the items and value of the transaction
 */

public class OrderSummaryV2 extends XnappBaseActivity {
    /**
     * Same list object as OrderTaking.orderLines, assigned in initialize and never copied. Header
     * totals and norm counts read it, and the document dialogs change some of its lines in place
     * by setting their order quantity to zero before adding them to a document.
     */
    public ArrayList<OrderLines.OrderLine> trackedItems;
    /**
     * Display rows rebuilt from scratch by each loadOrderSummaryData call. getSoqStatus sums
     * quantities across it by group key, and processDoneClick saves a pre-order from it, so it
     * must reflect the latest load when the user presses next.
     */
    public ArrayList<OrderLine> orderLines = new ArrayList<OrderLine>();
    /**
     * Set by the OrderLineAdapter constructor to the list it was given, which here is always
     * orderLines. The adapter reads rows from this outer field rather than keeping its own list.
     */
    public ArrayList<OrderLine> adapterItems;
    public XnappPreSalesMain app;
    /**
     * Created in initialize and used to read compliance categories, custom norms, assortment norm
     * ids and the norm alert threshold for the header.
     */
    public NormRepository helper;
    /**
     * Created in initialize; processDoneClick uses it only for pre-orders, to save the displayed
     * rows.
     */
    public PreOrderManager dbHelper;
    /**
     * Current search query. An empty value makes filterData show every line in allItems; otherwise
     * wildCardFilter uses it for matching.
     */
    public CharSequence searchText = "";
    /**
     * orderTotal is the header's line value sum, rounded when currency rounding is on, and
     * processDoneClick compares it with the available credit. discountAmount is reset and summed
     * from line tax in each list load. scratchCardAmount is summed in loadHeaderData, and any
     * positive value lets startScratchCard launch the game.
     */
    public double orderTotal = 0, discountAmount = 0, scratchCardAmount = 0;
    /**
     * 0 means no scratch card was started, 1 means startScratchCard launched it, and 2 means
     * onActivityResult received its result. Any nonzero value stops setBackView from leaving the
     * screen, and 2 stops the card from being launched again.
     */
    public int scratchCardState = 0;
    /**
     * Zero-based index into the High, Medium and Low choices of showPriorityDialog.
     * OrderTransaction stores the same priority one-based, so index 0 is stored as 1.
     */
    public int priorityIndex = 0;
    /**
     * Built during construction on the main thread, so runnables posted from the loader thread in
     * loadViewInThread run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Shown by loadViewInThread while the header and list load, and dismissed once the last queued
     * loader has run.
     */
    public ProgressDialog progressDialog;
    /**
     * Totals recomputed by loadHeaderData: lineValueSum sums net values of normal lines, and
     * totalQuantity sums quantities of every line with a positive quantity.
     */
    public double lineValueSum = 0.0, totalQuantity = 0.0;
    /**
     * Number of lines of type 0 with a positive quantity; free goods and other line types are not
     * counted.
     */
    public int lineCount = 0;
    /**
     * Line tax total from loadHeaderData; depending on settings it is later replaced or added to
     * before being shown in the tax title.
     */
    public double salesTaxTotal = 0.0;
    /**
     * Sum of per-unit discount times quantity over normal lines, plus the transaction's promotion
     * discount total; it is shown as the discount in one header layout.
     */
    public double netValueTotal = 0.0;
    /**
     * Lines with a positive quantity, collected from trackedItems by loadHeaderData. It feeds the
     * list, search filtering, the premium screen and the generated documents.
     */
    public ArrayList<OrderLines.OrderLine> allItems;
    /**
     * Achieved counts for the first and second compliance categories, recalculated by each
     * loadHighlightedHeaderData run.
     */
    public int selectedItemCount = 0, selectedTargetCount = 0;
    /**
     * Read in loadHighlightedHeaderData to add to the category counts; no method in this class
     * adds to either list.
     */
    public ArrayList<OrderLines.OrderLine> primaryItems = new ArrayList<>();
    public ArrayList<OrderLines.OrderLine> secondaryItems = new ArrayList<>();
    /**
     * Balance due formatted for the header. isMinQuantityAndValueSatisfied parses it back as a
     * number after removing commas, so any format used here must survive that parse.
     */
    public String orderValueText;
    /**
     * Transaction key from the intent extra, -1 when absent; passed to
     * TransactionBase.updateAchievements when the order finishes.
     */
    public int prevTransactionKey = -1;
    /**
     * Header views found in initialize and filled by loadHeaderData.
     */
    public TextView lineCountView, totalQtyView, totalValueView;
    /**
     * Customer balance and code views, found in both header layouts.
     */
    public TextView custBalanceView, custCodeView;
    /**
     * Found only for the header that is inflated when the license note is not in the common list,
     * and written only in that case.
     */
    public TextView schemeValueView;
    public TextView taxTitleView;
    /**
     * Shows volume discount, amount with VAT, or gross amount, depending on configuration.
     */
    public TextView volumeDiscountView;
    /**
     * Exists only in the header inflated when the license note is not in the common list.
     */
    public TextView netAmountView;
    public ListView orderListView;
    /**
     * custCodeField exists only in the header for license notes in the common list, and receives
     * the same delivery date text as deliveryDateField.
     */
    public EditText custCodeField, deliveryDateField;
    /**
     * adjustedVolume grows by volume factor times quantity for each source line while the volume
     * check is on, and updateVolumeCalculation subtracts it from the order's volume target.
     */
    public double amountWithVat = 0.0, adjustedVolume = 0.0;
    /**
     * Id passed to showDialog for the delivery date picker. Activity.showDialog caches one dialog
     * per id, so the date listener increments it after rejecting a past date and the next tap
     * builds a fresh picker.
     */
    public int datePickerId = 1;
    /**
     * Choices for the sales mode dialog: Cash, and Credit unless the customer's sales mode is
     * cash.
     */
    public ArrayList<String> salesModeLabels;
    /**
     * -1 means no sales mode chosen yet, 0 is cash and 1 is credit. processDoneClick writes it as
     * the order type flag, or the customer's own sales mode while it is -1.
     */
    public int salesModeIndex = -1;
    /**
     * Holds the items-left prompt from loadHighlightedHeaderData so onPause can dismiss it.
     */
    public AlertDialog alertDialog;
    /**
     * Targets and achieved totals summed by addNormView over every custom norm shown.
     * loadViewInThread resets both, and the items-left prompt uses their difference.
     */
    public double targetValueSum = 0, achievedValueSum = 0;
    /**
     * Label for the PO reference, set in prepareSubMenu. Until that runs it keeps its initial
     * empty value, which the PO prompt in handleCustomMenuItem also reads.
     */
    public String poReferenceLabel = "";
    /**
     * True when the intent extra marks this as a pre-order. This changes the title, menu, document
     * writers and how processDoneClick saves.
     */
    public boolean isPreOrder = false;
    /**
     * Set by showCodeSelection when barcode is picked, and reset after each PreOrderPdfWriter
     * document is created.
     */
    public boolean barcodeEnabled = false;
    /**
     * Set only for pre-orders, from intent extras, and passed unchanged to the price list writers;
     * -1 when the extra is missing.
     */
    public int selectedSetQty = -1;
    public String selectedSetQtyUom = "";
    /**
     * Running quantity compared with the customer's minimum order quantity. It is an int, so each
     * compound addition of a double quantity is cast back to int.
     */
    public int totalQuantityCount = 0;

    /**
     * While true, loadHighlightedHeaderData may show the items-left prompt. It is cleared before
     * opening the promotion summary or premium screens, and set again when the user answers yes to
     * that prompt.
     */
    public boolean shouldReloadHeader = true;

    /**
     * One row of the order summary list. loadOrderSummaryData copies each row from an
     * OrderLines.OrderLine, and getView renders it.
     */
    public class OrderLine {
        public String itemCode;
        public String itemDesc;
        /**
         * Quantity text shown in the row; for merged free goods it is rebuilt from the combined
         * quantity.
         */
        public String orderText;
        /**
         * Amount column text: a formatted value for normal lines, or a price followed by a marker
         * in parentheses for free goods and premium lines.
         */
        public String lineAmountText;
        /**
         * Rounded product of unit factor and quantity; the row hides its tax area when this is
         * exactly zero.
         */
        public double lineTax;
        public double quantity;
        public int lineType;
        public String uomLabel;
        /**
         * Copied from the source line's source code; getView shows it as the SO value.
         */
        public String soValue;
        /**
         * Formatted unit price from getDefaultUomUnitPrice. With max items set to 1, getView
         * parses it as a number to subtract the discount.
         */
        public String unitPriceText;
        /**
         * The same price as plain String.valueOf text, without decimal formatting.
         */
        public String unitPriceValue;
        /**
         * Comma-separated colour codes; getView maps them to a text colour only when the text
         * contains a comma.
         */
        public String colorCodes;
        /**
         * Holds the unit display text built from the source line's four discount totals; it is
         * shown in the row's stock field.
         */
        public String stockText;
        /**
         * Promotion amount text; getView hides the promotion area when it is null or exactly
         * "0.0".
         */
        public String promoAmount;
        /**
         * Target quantity copied from the source line; getSoqStatus compares quantities against
         * it.
         */
        public double maxQty;
        public boolean premium;
        /**
         * Parsed from the source line's sequence text, 0 when that text is null;
         * PriorityComparator orders rows by it.
         */
        public int sequence;
        /**
         * Shown instead of the item code, and searched instead of it, when gross mode is 1.
         */
        public String lineKey;
        public double discount;
        public double netAmount;
        /**
         * Rows with equal non-null group keys have their quantities summed in getSoqStatus.
         */
        public String groupKey;

        /**
         * Copied from the source line; when grid columns are nonzero, unselected rows get status
         * -1 and no star icon.
         */
        public boolean selected = false;

        public double getNetAmount() {
            return netAmount;
        }

        public void setNetAmount(double net) {
            this.netAmount = net;
        }

        // Sets the line type, 1 is a free good
        public void setLineType(int typeValue) {
            lineType = typeValue;
        }

        public void setSelected(boolean isSelected) {
            selected = isSelected;
        }

        // Gets item colour codes
        public String getColorCodes() {
            return colorCodes;
        }

        // Sets item colour codes
        public void setColorCodes(String colorCodes) {
            this.colorCodes = colorCodes;
        }

        public void setStockText(String qohString) {
            stockText = qohString;
        }

        public void setSoValue(String soValueString) {
            soValue = soValueString;
        }

        // Sets the discount amount for the line
        public void setDiscount(double value) {
            discount = value;
        }

        //Sets the premium flag
        public void setPremium(boolean prem) {
            premium = prem;
        }

        public void setQuantity(double value) {
            quantity = value;
        }

        public void setMaxQty(double value) {
            maxQty = value;
        }

        // Sets the line level tax value
        public void setLineTax(double lineLevelTax) {
            lineTax = lineLevelTax;
        }

        // Sets the sequence number for the line
        public void setSequence(int value) {
            sequence = value;
        }

        public String getStockText() {
            return stockText;
        }

        public String getSoValue() {
            return soValue;
        }

        public String getGroupKey() {
            return this.groupKey;
        }

        public void setGroupKey(String value) {
            this.groupKey = value;
        }

        // Gets the transaction line type
        public int getLineType() {
            return lineType;
        }

        // Gets the item code of the line.
        public String getItemCode() {
            return itemCode;
        }

        // Sets the item code of the line
        public void setItemCode(String value) {
            itemCode = value;
        }

        // Gets the item description of the line
        public String getItemDesc() {
            return itemDesc;
        }

        // Sets the item description for the line
        public void setItemDesc(String value) {
            itemDesc = value;
        }

        /*  Get Unit of measure label */
        public String getUomLabel() {
            return uomLabel;
        }

        /*  Set Unit of measure label */
        public void setUomLabel(String value) {
            uomLabel = value;
        }

        // Gets the Order text
        public String getOrderText() {
            return orderText;
        }

        // Sets the order text
        public void setOrderText(String value) {
            orderText = value;
        }

        // Gets the line amount text
        public String getLineAmountText() {
            return lineAmountText;
        }

        // Sets the line amount text
        public void setLineAmountText(String value) {
            lineAmountText = value;
        }

        // Gets the Unit price text
        public String getUnitPriceText() {
            return unitPriceText;
        }

        // Sets the unit price text
        public void setUnitPriceText(String value) {
            unitPriceText = value;
        }

        // Gets the Unit price value (without formatting)
        public String getUnitPriceValue() {
            return unitPriceValue;
        }

        // Sets the Unit price value (without formatting)
        public void setUnitPriceValue(String value) {
            unitPriceValue = value;
        }

        // Gets the promotion amount for the item
        public String getPromoAmount() {
            return promoAmount;
        }

        // Sets the promotion amount for the line
        public void setPromoAmount(String value) {
            promoAmount = value;
        }

        // Gets the quantity of the line
        public double getQuantity() {
            return quantity;
        }

        // Gets the sequence number for the line
        public int getSequence() {
            return sequence;
        }

        // Gets the unique key of the item
        public String getLineKey() {
            return lineKey;
        }

        // Sets the unique key of the item
        public void setLineKey(String value) {
            lineKey = value;
        }

        public double getMaxQty() {
            return maxQty;
        }

        // Gets the line level tax value
        public double getLineTax() {
            return lineTax;
        }

        // Gets the discount amount for the line
        public double getDiscount() {
            return discount;
        }

        public boolean isSelected() {
            return selected;
        }

        // Gets the premium flag
        public boolean isPremium() {
            return premium;
        }
    }

    /**
     * Keeps the found child views of one list row in the row's tag, so a recycled row is refilled
     * without searching its layout again.
     */
    public class ItemViewHolder {
        public TextView itemCodeText;
        public TextView itemDescText;
        public TextView orderText;
        public TextView lineAmountText;
        public TextView promoAmountText;
        public LinearLayout stockRow;
        public LinearLayout currencyLayout;
        public LinearLayout lineTaxLayout;
        public TextView soValueText;
        public TextView lineTaxText;
        public TextView custStockText;
        public TextView unitPriceText;
        public TextView currencyText;
        public ImageView promotionIcon;
        public ImageView soAchievedIcon;
        public ImageView unitPriceIcon;
        public ImageView freeGoodIcon;
    }

    /**
     * Orders rows by descending sequence: compare returns 1 when a's sequence is smaller,
     * otherwise -1.
     */
    public class PriorityComparator implements Comparator<OrderLine> {
        @Override
        public int compare(OrderLine a, OrderLine b) {
            // loadOrderSummaryData reverses the list after sorting with this, so the final order
            // is ascending. Example: sequences 3, 1, 2 sort to 3, 2, 1 and the reverse shows 1, 2,
            // 3.
            return a.getSequence() < b.getSequence() ? 1 : -1;
        }
    }

    /**
     * Sets up the screen and starts loading. Any exception is logged, and the activity stays open
     * with whatever was set up before the failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When AppUtils.checkActivityLoaded reports true, the activity finishes at once and none
        // of the setup below runs.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        try {
            shouldReloadHeader = true;
            // The set quantity extras are read only for pre-orders; for other orders they keep -1
            // and an empty string.
            isPreOrder = getIntent().getBooleanExtra("PreOrder", false);
            if (isPreOrder) {
                selectedSetQty = getIntent().getIntExtra("SELECTED_SET_QTY", -1);
                selectedSetQtyUom = getIntent().getStringExtra("SELECTED_SET_QTY_UOM");
            }
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4,
                "NAV");
            setContentView(R.layout.order_summary_v2);

            // The toolbar title differs only for pre-orders; initialize later replaces the header
            // title with one that includes the customer name.
            String title = !isPreOrder ? getString(R.string.TitleText_Order_Taking) : getString(
                R.string.TitleText_PreOrder_Taking);

            // Configures the toolbars with item_next and item_history as actions and menuMenu as
            // the menu; handleCustomMenuItem handles their clicks.
            setupToolbars(true,
                true,
                true,
                true,
                true,
                new int[]{R.id.item_next, R.id.item_history},
                new int[]{R.id.menuMenu},
                title);

            // The header layout depends on the license note. initialize, loadHeaderData and
            // loadTransactionDetails test the same list of license notes to decide which view ids
            // exist, so the lists must stay in step or findViewById will return null.
            ViewStub stub_top = findViewById(R.id.headerStub);
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10)) {
                stub_top.setLayoutResource(R.layout.order_summary_header_vn_v1);
            } else {
                stub_top.setLayoutResource(R.layout.order_summary_header_th_v1);
            }
            stub_top.inflate();
            // The result defaults to cancelled, so leaving by any path other than processDoneClick
            // reports a cancel to the caller.
            setResult(RESULT_CANCELED, new Intent());
            // The application object supplies the alert strings and the totals shown in one header
            // layout.
            app = (XnappPreSalesMain) getApplicationContext();


            // Must run before the loaders, because it creates helper, trackedItems and allItems
            // and binds the views they write to.
            initialize(); // Initialize the order summary screen

            // A true result means a blocking dialog is already shown that will finish the screen,
            // so the minimum-SKU and quota alerts are skipped. Otherwise each alert appears only
            // when its application string is not empty.
            if (!checkOrderValueLessPromotion()) {
                if (!app.currentScreen.isEmpty()) {
                    AppUtils.showAlertDialog(this,
                        getString(R.string.LblText_MinSKU),
                        app.currentScreen); // Show alert if set
                }
                if (!app.appVersion.isEmpty() || !app.mode.isEmpty()) {
                    AppUtils.showQuotaAlert(this, app.appVersion, app.mode);
                }
            }
            FileLogger.writeTaggedLog("OnCreate:End", this.getClass().getSimpleName(), 4,
                "NAV");

            // Loading starts even when the blocking dialog is up, so the header and list fill in
            // behind it.
            loadViewInThread();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Handles custom menu item clicks
     *
     * @param item The menu item clicked by user
     * @return boolean whether the event is handled or not
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Menu ids 1 to 9 match the items added in prepareSubMenu; item_next comes from the
        // toolbar.
        switch (item.getItemId()) {
            case R.id.item_next:
                // With app version code 2, a regular order cannot proceed until a presold order
                // prefix is set; the prompt uses poReferenceLabel to name the field.
                if (LocationConfig.getAppVersionCode() == 2
                    && !isPreOrder
                    && (OrderTransaction.getPresoldOrderPrefix().trim() == null
                    || OrderTransaction.getPresoldOrderPrefix().trim().equals(""))) {
                    FileLogger.writeTaggedLog("Alert:POReference Mandatory",
                        OrderSummaryV2.class.getSimpleName(), 3, "NAV");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderSummaryV2.this);
                    alertDialog.setTitle(getString(R.string.Msg_Prompt));
                    alertDialog.setMessage(poReferenceLabel + " " + getString(R.string.Msg_PoPrompt));
                    alertDialog.setCancelable(true);
                    alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    // Starts the chain of checks that ends in processDoneClick.
                    onDoneAction(); // Process next action
                }

                return true;

            // Opens the sales mode choice with isDone false, so pressing OK only records the mode
            // and does not continue the order.
            case 7:
                showSalesModeDialog(false);
                return true;
            // Opens the comment dialog in order comment mode; its text is written to
            // OrderTransaction as the user types.
            case 1:
                FileLogger.writeTaggedLog("Order Comments",
                    OrderSummaryV2.class.getSimpleName(), 4, "NAV");
                CommentDialog commentDialog = new CommentDialog(OrderSummaryV2.this, "OrderComments");
                commentDialog.show();
                return true;
            // For the PRE_ORDER_TYPE license, the user first picks code or barcode in
            // showCodeSelection, which then opens the document dialog for index 8.
            case 8:
                if (LocationConfig.getLicenseNote().equals(PRE_ORDER_TYPE)) {
                    showCodeSelection();
                } else {
                    showDraftDocumentDialog(8);
                }
                return true;
            case 9:
                showDraftDocumentDialog(9);
                return true;
            // The chosen priority takes effect as soon as an item is picked; the dialog has no
            // confirm step.
            case 2:
                showPriorityDialog();
                return true;
            // Clearing shouldReloadHeader keeps later header loads from showing the items-left
            // prompt again.
            case 3:
                shouldReloadHeader = false;
                startActivity(new Intent(OrderSummaryV2.this, PromotionSummary.class));
                return true;
            case 4:
                /* Move to Premium Order Screen */
                try {
                    // allItems is handed to PremiumOrder as a shared reference. Request code 2
                    // makes onActivityResult reload the screen when the premium screen returns
                    // RESULT_OK.
                    shouldReloadHeader = false;
                    Intent premiumIntent = new Intent(OrderSummaryV2.this, PremiumOrder.class);
                    PremiumOrder.existingDetails = allItems;
                    premiumIntent.putExtra("TransactionType", FlagHolder.defaultMode);
                    startActivityForResult(premiumIntent, 2);
                    return true;
                } catch (Exception e) {
                    FileLogger.logException("Other Item Click : ", e, OrderSummary.class.getSimpleName());
                }
                return true;
            // Only flips the toggle button's label between Credit and Cash.
            case 5:
                toggleTrancTypeClick(null);
                return true;
            // The PO reference dialog gets the current transaction type and the label chosen in
            // prepareSubMenu.
            case 6:
                FileLogger.writeTaggedLog("POReference",
                    OrderSummaryV2.class.getSimpleName(), 4, "NAV");
                PoReferenceDialog poReferenceDialog = new PoReferenceDialog(
                    OrderSummaryV2.this,
                    FlagHolder.defaultMode,
                    this.poReferenceLabel);
                poReferenceDialog.show();
                return true;
            default:
                return false;
        }
    }

    /**
     * Handles custom options menu display to user
     *
     * @param menu The menu object to be displayed
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        // Rebuilds the whole options menu on every call: the menu is cleared, every item is added,
        // and items are removed by settings. Each item uses the same number for its group id and
        // item id.
        try {
            menu.clear();
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)) {
                menu.add(1, 1, 0, getString(R.string.TitleText_Order_Note));
            } else {
                menu.add(1, 1, 0, getString(R.string.TitleText_Comment));
            }
            menu.findItem(1).setIcon(R.drawable.action_message);

            menu.add(2, 2, 1, R.string.TitleText_OdrPriority);
            menu.findItem(2).setIcon(R.drawable.action_delivery_priority);

            menu.add(3, 3, 2, R.string.TitleText_OdrPromoSummary);
            menu.findItem(3).setIcon(R.drawable.action_promotion_summary);

            menu.add(4, 4, 3, R.string.MenuText_Other);
            menu.findItem(4).setIcon(R.drawable.action_other_items);

            menu.add(5, 5, 4, R.string.LblText_Credit);
            menu.findItem(5).setIcon(R.drawable.action_trans_type);

            // The label chosen here is also kept for the PO prompt and PoReferenceDialog in
            // handleCustomMenuItem.
            this.poReferenceLabel = (LocationConfig.getLicenseNote().equalsIgnoreCase(
                PO_NUMBER_TYPE_1)
                || LocationConfig.getLicenseNote().equalsIgnoreCase(PO_NUMBER_TYPE_2)) ?
                getString(R.string.TitleText_PO_Number) :
                getString(R.string.TitleText_PO_Reference);
            menu.add(6, 6, 5, poReferenceLabel);
            menu.findItem(6).setIcon(R.drawable.action_po_reference);

            menu.add(7, 7, 6, R.string.TitleText_SalesMode);
            menu.findItem(7).setIcon(R.drawable.action_po_reference);

            // Items 8 and 9 are always added with titles for pre-order or draft; the block below
            // removes them as settings require.
            String printTitle, csvTitle;
            if (isPreOrder) {
                printTitle = getString(R.string.LblText_PreOrderDocument); //Print
                csvTitle = getString(R.string.LblText_PreOrderPriceList); //CSV
            } else {
                printTitle = getString(R.string.LblText_DraftOrderDocument); //Print
                csvTitle = getString(R.string.LblText_DraftOrderPriceList); //CSV
            }
            menu.add(8, 8, 7, printTitle);
            menu.findItem(8).setIcon(R.drawable.action_share);

            menu.add(9, 9, 8, csvTitle);
            menu.findItem(9).setIcon(R.drawable.action_share);

            // Document items stay only when barcode mode is nonzero and at least one of the
            // matching document or price list flags is 1. Each flag then decides its own item.
            // Example: a pre-order with document flag 1 and price list flag 0 keeps item 8 and
            // loses item 9.
            if (
                isPreOrder
                    && (FeatureSettings.getPreOrderDocumentFlag() == 1 || FeatureSettings.getPreOrderPriceListFlag() == 1)
                    && LocationConfig.getBarcodeMode() != 0
            ) {
                if (FeatureSettings.getPreOrderDocumentFlag() == 0) {
                    menu.removeItem(8);
                }
                if (FeatureSettings.getPreOrderPriceListFlag() == 0) {
                    menu.removeItem(9);
                }
            } else if (
                (FeatureSettings.getDraftDocumentFlag() == 1 || FeatureSettings.getDraftPriceListFlag() == 1)
                    && LocationConfig.getBarcodeMode() != 0
            ) {
                if (FeatureSettings.getDraftDocumentFlag() == 0) {
                    menu.removeItem(8);
                }
                if (FeatureSettings.getDraftPriceListFlag() == 0) {
                    menu.removeItem(9);
                }
            } else {
                menu.removeItem(8);
                menu.removeItem(9);
            }
            // The other items entry is shown only when the refund flag is nonzero.
            if (LocationConfig.getRefundFlag() == 0)
                menu.removeItem(4);
            if (!LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                || !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                || CustomerSalesInfo.getBankCreditEnabled() == 0
                || LocationConfig.getSalesModeFlag() == 0) {
                menu.removeItem(5);
            }

            // Pre-orders keep only the promotion summary and, subject to the rules above, the two
            // document items. Removing an item already gone has no effect.
            if (isPreOrder) {
                menu.removeItem(1);
                menu.removeItem(2);
                menu.removeItem(4);
                menu.removeItem(5);
                menu.removeItem(6);
                menu.removeItem(7);
            }

            // App version code 0 hides the PO reference item.
            if (LocationConfig.getAppVersionCode() == 0)
                menu.removeItem(6);

            // Sales mode flag 0 hides the sales mode item.
            if (LocationConfig.getSalesModeFlag() == 0)
                menu.removeItem(7);

        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Displays the confirm exit prompt to the user
     *
     * @param keyCode The pressed key combination
     * @param event   The KeyEvent object that describes the key events
     * @return Indicates whether the key event has been handled
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores auto-repeat events from a held back key. Both back
        // branches return true, so the system never handles back on its own here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // The first back press closes an open search view and clears the query instead of
            // asking to leave.
            if (headerToolbar.hasExpandedActionView()) {
                headerToolbar.collapseActionView();
                searchText = "";
            } else {
                // Confirm the cancel of the order and go back
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderSummaryV2.this);
                // Leaving asks for confirmation. On yes, setBackView cancels the promotion and
                // finishes, unless a scratch card was started.
                alertDialog.setTitle(getString(R.string.Msg_Prompt));
                alertDialog.setMessage(getString(R.string.Msg_DoUWantGoBack))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            FileLogger.writeTaggedLog(
                                "OrderSummaryV2 Go Back - Yes " + "clicked",
                                getClass().getSimpleName(),
                                3,
                                "NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(false);
                            // The positive button is disabled first, so a second tap cannot run
                            // setBackView twice.
                            setBackView();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                FileLogger.writeTaggedLog(
                                    "OrderSummaryV2 Go Back - No clicked",
                                    getClass().getSimpleName(),
                                    3,
                                    "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setEnabled(false);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Goes back from the screen on swipe right
     */
    @Override
    public void onSwipeRight() {
        // Leaves by the same path as a confirmed back press, but without asking.
        setBackView();
    }

    /**
     * Starts scratchcard on swipe left
     */
    @Override
    public void onSwipeLeft() {
        // Show scratch card if exists
        if (startScratchCard()) processDoneClick();
    }

    /**
     * Toggles the status bar visibility
     */
    @Override
    public void toggleStatusBar() {
        // Shows or hides the order header strip, using the strip's current visibility.
        try {
            LinearLayout linHeader = findViewById(R.id.linOrderHeader);
            if (linHeader.isShown())
                linHeader.setVisibility(View.GONE);
            else
                linHeader.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Handles the response when responding to the search keywords
     * entered by user.
     *
     * @param newText The new text to search for
     */
    @Override
    public void onSearchQueryChanged(String newText) {
        // Every query change is logged, applied to the list and saved to search history.
        FileLogger.writeTaggedLog("OnSearch:" + newText,
            OrderSummaryV2.class.getSimpleName(), 4, "NAV");
        // Must be stored before filterData, because filterData and wildCardFilter read the field,
        // not a parameter.
        searchText = newText;
        filterData(); // Filter the data as per search text
        AppUtils.saveHistory(this, newText);
    }

    // Adapter to display the items added as part of this order in a listview
    public class OrderLineAdapter extends BaseAdapter {
        /**
         * Layout resource inflated for each new row.
         */
        public int layoutId;

        /**
         * The context parameter is not used; the rows come from the outer adapterItems field.
         */
        public OrderLineAdapter(Context context, int resource, ArrayList<OrderLine> items) {
            // Replaces the outer field, so every adapter created by this activity reads whichever
            // list was passed last.
            adapterItems = items;
            layoutId = resource;
        }

        @Override
        public int getCount() {
            // Row count follows the outer list; it changes when loadOrderSummaryData rebuilds
            // orderLines.
            return adapterItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Position lookups return null and id 0; rows are rendered only through getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Any exception is logged and the row is returned as far as it was filled, or null
            // when inflation failed.
            try {
                ItemViewHolder holder;
                // Inflate the view if required else reuse the view
                if (convertView == null) {
                    // New rows find their child views once and keep them in the tag for reuse.
                    holder = new ItemViewHolder(); // Create the item view holder
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutId, null);

                    holder.itemCodeText = convertView.findViewById(R.id.tvItemCode);
                    holder.promoAmountText = convertView.findViewById(R.id.tvPromoAmt);
                    holder.itemDescText = convertView.findViewById(R.id.tvItemDesc);
                    holder.orderText = convertView.findViewById(R.id.tvOrder);
                    holder.lineAmountText = convertView.findViewById(R.id.tvTotalLineAmt);
                    holder.soValueText = convertView.findViewById(R.id.tvSOVal);
                    holder.lineTaxText = convertView.findViewById(R.id.tvLineLevelTax);
                    holder.custStockText = convertView.findViewById(R.id.tvCstStock);
                    holder.unitPriceText = convertView.findViewById(R.id.tvUnitPrice);
                    holder.currencyText = convertView.findViewById(R.id.tvTHB);
                    holder.promotionIcon = convertView.findViewById(R.id.imgPromotion);
                    holder.soAchievedIcon = convertView.findViewById(R.id.imgSOAchieved);
                    ImageView imgLLTax = convertView.findViewById(R.id.imgLineLevelTax);
                    holder.unitPriceIcon = convertView.findViewById(R.id.imgUnitPrice);
                    holder.stockRow = convertView.findViewById(R.id.lstRow3);
                    holder.freeGoodIcon = convertView.findViewById(R.id.imgFreegood);
                    holder.currencyLayout = convertView.findViewById(R.id.thblayout);
                    holder.lineTaxLayout = convertView.findViewById(R.id.lin_LineLevelTax);

                    // The holder is stored in the view tag, and the reuse branch casts it back
                    // from there.
                    convertView.setTag(holder);
                } else
                    holder = (ItemViewHolder) convertView.getTag(); // Reuse existing holder

                // If the view is valid then set the data to the holder
                if (holder != null) {

                    // Rows are taken from adapterItems by position, so the list must not change
                    // between getCount and this call.
                    OrderLine itm = adapterItems.get(position); // Get the item data as per position

                    // Gross mode 1 shows the line key in place of the item code.
                    if (LocationConfig.getGrossMode() == 1) {
                        holder.itemCodeText.setText(itm.getLineKey());
                    } else {
                        holder.itemCodeText.setText(itm.getItemCode());
                    }
                    holder.itemDescText.setText(itm.getItemDesc());
                    holder.orderText.setText(itm.getOrderText());
                    holder.lineAmountText.setText(itm.getLineAmountText());
                    holder.soValueText.setText(itm.getSoValue());
                    // With max items set to 1, the shown unit price has the per-unit discount
                    // taken off and the icon turns green. Example: unit price text "10.00" and
                    // discount 1.5 give 8.5, rounded to the configured decimal places.
                    if (LocationConfig.getMaxItems() == 1) {
                        if (itm.getDiscount() > 0) {
                            double discountedAmt = Double.parseDouble(itm.getUnitPriceText()) - itm.getDiscount();
                            holder.unitPriceText.setText(String.valueOf(AppUtils.roundDecimal(discountedAmt, AppStartup.getDecimalPlaces())));
                        } else {
                            holder.unitPriceText.setText(itm.getUnitPriceText());
                        }
                        holder.unitPriceIcon.setBackgroundResource(R.drawable.lv_icon_unit_price_green);
                    } else {
                        holder.unitPriceText.setText(itm.getUnitPriceText());
                        holder.unitPriceIcon.setBackgroundResource(R.drawable.lv_icon_unit_price);
                    }
                    holder.custStockText.setText(itm.getStockText());
                    holder.currencyText.setText(LocationConfig.getCurrencyCode());

                    itm.getQuantity();
                    // 0 shows a grey star, 1 a filled star, and -1 hides the icon.
                    int status = getSoqStatus(itm);

                    // The drawable is cleared and the icon made visible before the status sets it,
                    // because recycled rows may carry an earlier row's state.
                    holder.soAchievedIcon.setImageDrawable(null);
                    holder.soAchievedIcon.setVisibility(View.VISIBLE);
                    if (status == 0) {
                        holder.soAchievedIcon.setImageDrawable(getResources().
                            getDrawable(R.drawable.star_disabled));
                    } else if (status == 1) {
                        holder.soAchievedIcon.setImageDrawable(getResources().
                            getDrawable(R.drawable.star));
                    } else {
                        holder.soAchievedIcon.setVisibility(View.GONE);
                    }

                    String promotionAmt = itm.getPromoAmount();
                    // The promotion area is hidden only when the text is null or exactly "0.0".
                    if (promotionAmt != null && !promotionAmt.equals("0.0")) {
                        holder.promoAmountText.setVisibility(View.VISIBLE);
                        holder.promotionIcon.setVisibility(View.VISIBLE);
                        holder.promoAmountText.setText(itm.getPromoAmount());
                    } else {
                        holder.promoAmountText.setVisibility(View.INVISIBLE);
                        holder.promotionIcon.setVisibility(View.INVISIBLE);
                    }
                    // A line tax of exactly zero hides the tax area but keeps its space.
                    if (itm.getLineTax() == 0) {
                        holder.lineTaxLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.lineTaxLayout.setVisibility(View.VISIBLE);
                        holder.lineTaxText.setText(AppUtils.formatDecimal(itm.getLineTax()));
                    }

                    boolean isPremium = itm.isPremium();

                    // Free goods (type 1) and premium lines hide the stock, currency, amount and
                    // promotion parts and show a marker icon instead; premium takes precedence
                    // over the free good icon.
                    if ((itm.getLineType() == 1) || isPremium) { // Free good or premium
                        holder.stockRow.setVisibility(View.GONE);
                        holder.currencyLayout.setVisibility(View.INVISIBLE);
                        holder.lineAmountText.setVisibility(View.INVISIBLE);
                        holder.promoAmountText.setVisibility(View.INVISIBLE);
                        holder.promotionIcon.setVisibility(View.INVISIBLE);
                        holder.freeGoodIcon.setVisibility(View.VISIBLE);
                        if (isPremium) {
                            holder.freeGoodIcon.setBackgroundResource(R.drawable.lv_icon_premium);
                        } else {
                            holder.freeGoodIcon.setBackgroundResource(R.drawable.lv_icon_freegood);
                        }

                    } else {
                        // Normal lines restore the parts a recycled free good row may have hidden;
                        // the promotion parts keep the visibility set above.
                        holder.stockRow.setVisibility(View.VISIBLE);
                        holder.currencyLayout.setVisibility(View.VISIBLE);
                        holder.lineAmountText.setVisibility(View.VISIBLE);
                        holder.freeGoodIcon.setVisibility(View.GONE);
                    }

                    // Runs after the free good branch, so the stock row flag decides the stock
                    // row's final visibility for every line, including free goods.
                    if (FeatureSettings.getStockRowFlag() == 1) {
                        holder.stockRow.setVisibility(View.VISIBLE);
                        if (FeatureSettings.getCustomerStockFlag() == 1) {
                            holder.custStockText.setVisibility(View.VISIBLE);
                        } else {
                            holder.custStockText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.stockRow.setVisibility(View.GONE);
                    }
                    // Colour codes are used only when the text contains a comma. A resolved colour
                    // id of zero falls back to black.
                    int colorId = 0;
                    if (itm.getColorCodes() != null && itm.getColorCodes().length() > 0 && itm.getColorCodes().contains(",")) {
                        String[] codes = itm.getColorCodes().split(",");
                        colorId = AppUtils.getColorId(codes);
                    }
                    if (colorId != 0)
                        holder.itemDescText.setTextColor(colorId);
                    else
                        holder.itemDescText.setTextColor(Color.BLACK);

                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, OrderLineAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    /**
     * Gets the soq status of the line
     *
     * @param itm OrderLine current order line
     * @return int - 0: not achieved, 1: achieved, -1 : Inactive
     */
    public int getSoqStatus(OrderLine itm) {
        try {
            // Grid columns 0 rates lines on their own quantity. The line needs a positive
            // quantity, and either a positive target it has reached or, with tax percent rounding
            // on, a positive net amount no larger than its quantity. Example: target 10 and
            // quantity 12 give 1; target 0 and quantity 5 with rounding off give 0.
            if (AppConfig.gridColumns == 0) {
                return ((itm.getQuantity() > 0) && ((LocationConfig.getTaxPercentRounding() == 0)
                    ? ((itm.getMaxQty() > 0) && (itm.getQuantity() >= itm.getMaxQty()))
                    : (((itm.getMaxQty() > 0) && (itm.getQuantity() >= itm.getMaxQty()))
                    || ((itm.getNetAmount() > 0)
                    && ((itm.getNetAmount() - itm.getQuantity()) <= 0))))) ? 1 : 0;
            } else {
                // Otherwise only selected lines are rated, and quantities of every row sharing the
                // line's group key count together. Example: rows of 3 and 4 in one group with
                // target 6 sum to 7, so each gets status 1.
                if (itm.isSelected()) {
                    // orderLines includes the row being rated, so its own quantity is part of the
                    // group sum.
                    double sumQuantity = 0.0;
                    for (OrderLine discountedOL : orderLines) {
                        if (discountedOL.getGroupKey() != null && itm.getGroupKey() != null &&
                            discountedOL.getGroupKey().equals(itm.getGroupKey())) {
                            sumQuantity += discountedOL.getQuantity();
                        }
                    }
                    // When tax percent rounding is on, a net amount no larger than the quantity
                    // also counts as achieved; unlike the other branch, it does not require a
                    // positive net amount.
                    return ((LocationConfig.getTaxPercentRounding() == 0) ?
                        ((itm.getQuantity() >= itm.getMaxQty()) || (sumQuantity >= itm.getMaxQty())) :
                        ((itm.getQuantity() >= itm.getMaxQty()) || (sumQuantity >= itm.getMaxQty()))
                            || ((itm.getNetAmount() - itm.getQuantity()) <= 0)) ? 1 : 0;
                } else {//Inactive
                    // Unselected lines return -1, which hides the icon.
                    return -1;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("setSOQIcon", ex, OrderSummaryV2.class.getSimpleName());
        }
        // Reached only after an exception, so a failing line shows no icon.
        return -1;
    }

    /**
     * Handles the result obtained from the called activity
     *
     * @param requestCode The requested code of the action performed
     * @param resultCode  The result code of the action performed at the called activity
     * @param data        The Intent object from the called activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {
            FileLogger.writeTaggedLog("OnActivityResult req:" + requestCode + ",res:" + resultCode,
                this.getClass().getSimpleName(), 4, "NAV");
            // Request code 1 is the scratch card game started in startScratchCard.
            if (requestCode == 1) {
                // Set to 2 before checking the result, so a cancelled game is not offered again
                // and setBackView still refuses to leave.
                scratchCardState = 2;

                // Only RESULT_CANCELED and RESULT_OK are handled; any other result code changes
                // nothing but the state.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Scratch card not found", Toast.LENGTH_LONG).show();
                } else if (resultCode == RESULT_OK) {
                    // Card type 5 reveals the scratch card value rows in the header and shows the
                    // card's value.
                    if (ScratchCardGame.selectedCard.getCardType() == 5) {
                        findViewById(R.id.linRow8).setVisibility(View.VISIBLE);
                        findViewById(R.id.tableRow8).setVisibility(View.VISIBLE);
                        TextView cardValueText = findViewById(R.id.txtScratchCardValue);

                        cardValueText.setText(Html.fromHtml(
                            getString(R.string.LblText_ScratchCardValue)
                                + "<b>" + ScratchCardGame.selectedCard.getCardValue()
                                + "</b>"));
                    }

                    // The full reload recomputes the totals after the card is applied; the next
                    // step is not started here.
                    loadViewInThread(); // Load the view again

                    Toast.makeText(this,
                        "Scratch Card updated successfully",
                        Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                // Request code 2 is the premium order screen; the lines are reloaded only when it
                // returns RESULT_OK.
                if (resultCode == RESULT_OK) {
                    loadViewInThread();
                }
            }


        } catch (Exception ex) {
            FileLogger.logException("onActivityResult", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Loads the contents of the activity header
     */
    public final void initialize() {
        try {
            // The repositories are created before the loaders, which call helper.
            helper = new NormRepository(this);
            dbHelper = new PreOrderManager(this);
            // Takes the shared order line list itself, not a copy, so changes made on other
            // screens appear here on reload.
            trackedItems = OrderTaking.orderLines;
            // Starts empty; loadHeaderData fills it.
            allItems = new ArrayList<>();
            orderListView = findViewById(R.id.listView_OrderSummary);
            totalValueView = findViewById(R.id.txtTotalVal);
            TextView totalValueTitleView = findViewById(R.id.txtTotalValTitle);
            lineCountView = findViewById(R.id.txtNoOfLines);
            totalQtyView = findViewById(R.id.txtTotalQty);

            // Flag519 set to 1 titles the total as net invoice amount; any other value uses the
            // total value title.
            totalValueTitleView.setText(LocationConfig.getFlag519() == 1 ? getString(R.string.LblText_Net_invoice_Amt) : getString(R.string.LblText_Total_Val_Title));
            // Not in the common license note list means the header inflated in onCreate has scheme
            // value, net amount and payment type views, which this branch binds.
            if (!LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10)) {
                // schemeValueView and netAmountView are bound only in this branch, and
                // loadHeaderData writes them only under the same condition.
                custBalanceView = findViewById(R.id.txtCustBal);
                schemeValueView = findViewById(R.id.txtSchVal);
                taxTitleView = findViewById(R.id.txtTaxTitle);
                custCodeView = findViewById(R.id.txtCustCode);
                volumeDiscountView = findViewById(R.id.txtVolDiscount);
                netAmountView = findViewById(R.id.txtNetAmt);
                deliveryDateField = findViewById(R.id.editTextDeliveryDate);
                LinearLayout linPaymentType = findViewById(R.id.linPaymentType);

                // The payment type row shows Cash or Credit from the customer's sales mode when
                // the sales mode flag is 1; other sales mode values leave its text unchanged.
                if (LocationConfig.getSalesModeFlag() == 1) {
                    linPaymentType.setVisibility(View.VISIBLE);
                    TextView paymentType = findViewById(R.id.txtPaymentType);

                    if (CustomerData.getSalesMode() == 0) {
                        Spanned paymentVal = Html.fromHtml(" : <b>" + getString(R.string.LblText_Cash)
                            + "</b>");
                        paymentType.setText(paymentVal);
                    } else if (CustomerData.getSalesMode() == 1) {
                        Spanned paymentVal = Html.fromHtml(" : <b>" + getString(R.string.LblText_Credit)
                            + "</b>");
                        paymentType.setText(paymentVal);
                    }
                } else {
                    linPaymentType.setVisibility(View.INVISIBLE);
                }
            } else {
                // The common-list header has the second EditText that loadTransactionDetails also
                // fills with the delivery date.
                custBalanceView = findViewById(R.id.txtCustBal);
                custCodeView = findViewById(R.id.txtCustCode);
                taxTitleView = findViewById(R.id.txtTaxTitle);
                volumeDiscountView = findViewById(R.id.txtVolDiscount);
                deliveryDateField = findViewById(R.id.editTextDeliveryDate);
                custCodeField = findViewById(R.id.EditText02);

                // With cash rounding off, the tax title is hidden for these license notes.
                // SALES_TYPE_1 and SALES_TYPE_9 are not in this check.
                if (LocationConfig.getRoundCash() == 0
                    && (LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10))) {
                    taxTitleView.setVisibility(View.INVISIBLE);
                }
            }

            // The title appends the customer name to the order or pre-order summary title.
            String title;
            if (!isPreOrder)
                title = getString(R.string.TitleText_OrderSummary) + "-" + CustomerData.getCustomerName();
            else
                title = getString(R.string.TitleText_PreOrderSummary) + "-" + CustomerData.getCustomerName();
            headerToolbar.setTitle(title);

            // Priority comes from the previous transaction header when a row is selected in the
            // app and a previous priority exists; otherwise it comes from the customer's order
            // priority. Both are one-based, so a previous priority of 2 gives index 1, Medium.
            CustomerQuery query = new CustomerQuery(this);
            int prevOrderPriority = query.getPreviousTrnHeader();
            if ((!(app.selectedRow == -1)) && (!(prevOrderPriority == -1))) {
                priorityIndex = (prevOrderPriority - 1);
            } else {
                priorityIndex = (query.getOrderPriority() - 1);
            }

            // Stores the priority one-based, even if the user never opens the priority dialog.
            OrderTransaction.setOrderPriority(priorityIndex + 1);

            // If previous transaction key was sent then take it
            prevTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);

            // Populate data for sales mode
            salesModeLabels = new ArrayList<>();
            // Cash is index 0 and Credit index 1, matching the values of salesModeIndex.
            salesModeLabels.add(getString(R.string.LblText_Cash));
            salesModeLabels.add(getString(R.string.LblText_Credit));

            // When bank credit and the sales mode flag are both on, salesModeIndex stays -1, so
            // the sales mode dialog opened by the next action insists on a choice. Otherwise it
            // starts at the customer's own mode.
            if (CustomerData.getSalesMode() == 0) {
                if (!(CustomerSalesInfo.getBankCreditEnabled() == 1
                    && LocationConfig.getSalesModeFlag() == 1)) {
                    salesModeIndex = 0;
                }
                // A cash customer is offered Cash only.
                salesModeLabels.remove(1);
            } else {
                if (!(CustomerSalesInfo.getBankCreditEnabled() == 1
                    && LocationConfig.getSalesModeFlag() == 1)) {
                    salesModeIndex = 1;
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Gets the default uom unit price
     *
     * @param currentItem OrderLine
     * @return double
     */
    public final double getDefaultUomUnitPrice(OrderLines.OrderLine currentItem) {
        try {
            // The default unit is matched case-insensitively against both the unit code and the
            // unit name.
            String defaultUOM = AppConfig.defaultUom.toUpperCase();

            boolean isDefaultUomAvailable = false;
            // The item's base unit list is loaded from its item code; a failure here falls through
            // to the base price.
            ArrayList<OrderLines.UnitOption> uomDetails =
                UomConverter.getBUOMListByItemCode(this, currentItem.getItemCode(), true);
            for (int i = 0; i < uomDetails.size(); i++) {
                OrderLines.UnitOption tempUom = uomDetails.get(i);
                if (defaultUOM.equals(tempUom.getUomCode().toUpperCase())
                    || defaultUOM.equals(tempUom.getUomName().toUpperCase())) {
                    // With default unit pricing on, the first matching unit scales the base price
                    // by numerator over denominator. Example: base price 2.5 and numerator 12 over
                    // denominator 1 give 30.
                    if (LocationConfig.getDefaultUomPricingFlag() == 1) {
                        double factor = uomDetails.get(i).getNumerator() / uomDetails.get(i).getDenominator();
                        return currentItem.getBaseUnitPrice() * factor;
                    }
                    // Reached when a match is found but default unit pricing is off; it only stops
                    // the fallbacks below.
                    isDefaultUomAvailable = true;
                }
            }

            // With no matching unit and pricing on, the last entry of the item's own unit options
            // supplies the factor; without unit options, total value over total quantity does.
            if (!isDefaultUomAvailable) {
                if (currentItem.getUnitOptions() != null
                    && currentItem.getUnitOptions().size() > 0) {
                    if (LocationConfig.getDefaultUomPricingFlag() == 1) {
                        double factor = currentItem.getUnitOptions().get(currentItem.getUnitOptions().size() - 1).getNumerator()
                            / currentItem.getUnitOptions().get(currentItem.getUnitOptions().size() - 1).getDenominator();
                        return currentItem.getBaseUnitPrice() * factor;
                    }
                } else {
                    if (LocationConfig.getDefaultUomPricingFlag() == 1) {
                        // Example: total value 60 and total quantity 20 give a factor of 3, so a
                        // base price of 2 becomes 6.
                        double factor = currentItem.getTotalValue() / currentItem.getTotalQty();
                        return currentItem.getBaseUnitPrice() * factor;
                    }
                }
            }

        } catch (Exception e) {
            FileLogger.logException("getDefaultUOMUnitPrice", e, OrderSummaryV2.class.getSimpleName());
        }
        // Used whenever pricing is off, no rule matched, or an exception was caught.
        return currentItem.getBaseUnitPrice();
    }

    /**
     * Shows the priority dialog box to user
     */
    public final void showPriorityDialog() {
        FileLogger.writeTaggedLog("Order Priority", OrderSummaryV2.class.getSimpleName(),
            4, "NAV");
        // The order of these labels fixes the index meaning: 0 High, 1 Medium, 2 Low.
        final CharSequence[] orderPriorityItems = {getString(R.string.LblText_High),
            getString(R.string.LblText_Medium),
            getString(R.string.LblText_Low)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.TitleText_OdrPriority));
        // The dialog opens with the current priorityIndex checked.
        builder.setSingleChoiceItems(orderPriorityItems,
            priorityIndex,
            new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int item) {
                    FileLogger.writeTaggedLog(" Order Priority list - Ok " + "clicked",
                        getClass().getSimpleName(),
                        3,
                        "NAV");
                    (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).setEnabled(false);
                    // Both the field and OrderTransaction are updated at once; OrderTransaction
                    // keeps the value one-based.
                    priorityIndex = item;
                    OrderTransaction.setOrderPriority(item + 1);
                    dialog.cancel();
                }
            });
        AlertDialog orderPriorityListDialog = builder.create();
        orderPriorityListDialog.show();
    }

    /**
     * Action to be taken on touching next button
     */
    public void onDoneAction() {
        // With bank credit and the sales mode flag both on, the next action goes through the sales
        // mode dialog first, which runs the same checks after OK.
        if (CustomerSalesInfo.getBankCreditEnabled() == 1 && LocationConfig.getSalesModeFlag() == 1) {
            showSalesModeDialog(true);
        } else {
            // A false result means a minimum prompt is showing; its yes button continues the
            // order.
            if (isMinQuantityAndValueSatisfied()) {
                // The volume check decides between the overbooking prompt and the plain
                // confirmation.
                if (LocationConfig.getVolumeCheckFlag() == 1)
                    updateVolumeCalculation(CustomerData.getCustomerId());
                else
                    confirmContinue();
            }
        }
    }

    /**
     * Check order value lesser than promotion discount amount
     *
     * @return boolean
     */
    public final boolean checkOrderValueLessPromotion() {
        // Check whether value is less than zero
        boolean isZeroValue = false;

        // Returns true when a negative line or balance was found and the blocking dialog is shown;
        // the caller then skips its other alerts.
        try {
            // Scans the shared order lines and stops at the first negative net value.
            Iterator<OrderLines.OrderLine> iterator = OrderTaking.orderLines.iterator();

            while (iterator.hasNext()) {
                OrderLines.OrderLine orderLine = iterator.next();
                if (orderLine.getNetValue() < 0) {
                    isZeroValue = true;
                    break;
                }
            }
            // A negative balance due alone also triggers the dialog, even when every line's net
            // value is zero or positive.
            if (isZeroValue || OrderTransaction.getBalanceDue() < 0) {
                String alertMsg = getString(R.string.Msg_OrderValueLessPromotion) + "\n";
                // The message lists the transaction's lines, skipping kinds 4 and 7.
                for (OrderTransaction.OrderLine currentLine : OrderTransaction.orderLines) {
                    if (currentLine.getLineKind() == 4 || (currentLine.getLineKind() == 7))
                        continue;

                    // Kinds 1 to 3 show value times quantity, and the other kinds show the value
                    // as is. Example: a kind 2 line with value 5 and quantity 3 shows 15.
                    if ((currentLine.getLineKind() == 1) || (currentLine.getLineKind() == 2) || (
                        currentLine.getLineKind() == 3)) {
                        String lineValue = AppUtils.formatAmount(currentLine.getLineValue() * currentLine.getLineQuantity(), AppStartup.getDecimalPlaces());
                        alertMsg += currentLine.getLineLabel() + " : " + currentLine.getLineDetail() + " : " + lineValue + ".\n";
                    } else {
                        String lineValue = AppUtils.formatAmount(currentLine.getLineValue(),
                            AppStartup.getDecimalPlaces());
                        alertMsg += currentLine.getLineLabel() + " : " + currentLine.getLineDetail()
                            + " : " + lineValue + ".\n";
                    }
                }
                alertMsg += getString((R.string.Msg2_OrderValueLessPromotionOrder));
                isZeroValue = true;

                // The dialog cannot be cancelled, so the only exit is OK, which drops the previous
                // promotion and finishes with RESULT_CANCELED.
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummaryV2.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.MenuBtnText_Order))
                    .setMessage(alertMsg)
                    .setCancelable(false)
                    .setNeutralButton(getString(R.string.Msg_Ok),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                FileLogger.writeTaggedLog(
                                    "Order value lesser than Promotion Amount - Ok clicked " +
                                        "Finish" + "-Cancelled",
                                    getClass().getSimpleName(),
                                    3,
                                    "NAV");
                                (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).setEnabled(false);
                                new PromotionCalculator(OrderSummaryV2.this).cancelPreviousPromotion();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).show();
                // Returns right after showing, without waiting for the user, because the dialog
                // does not block.
                return true;
            }
        } catch (Exception ex) {
            FileLogger.logException("checkOrderValueLessPromotion", ex, OrderSummaryV2.class.getSimpleName());
        }

        // False here means the scan found nothing negative, or an exception was logged before any
        // dialog was shown.
        return isZeroValue;
    }

    /**
     * Filters the data from orderLines as per the search query
     */
    public final void filterData() {
        // An empty query shows every line in allItems.
        if (searchText.equals("")) {
            loadOrderSummaryData(allItems);
        } else {
            // A null allItems leaves the list as it was.
            if (allItems != null) {
                ArrayList<OrderLines.OrderLine> filteredLines = new ArrayList<>();
                try {
                    for (int index = 0; index < allItems.size(); index++) {
                        OrderLines.OrderLine item = allItems.get(index);
                        // Keeps the original order of allItems for lines that match.
                        if (wildCardFilter(item)) {
                            filteredLines.add(item);
                        }
                    }
                    loadOrderSummaryData(filteredLines);
                } catch (Exception ex) {
                    FileLogger.logException("filterdData", ex, OrderSummaryV2.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Gets whether the string contains the searchText query
     *
     * @param item_row the OrderLines.OrderLine object to be searched
     * @return true : whether the item_row has the search query
     */
    public final boolean wildCardFilter(OrderLines.OrderLine item_row) {
        // Starts false, so a line matches only if the loop runs and every term matches.
        boolean retval = false;

        try {
            String[] splitSearchTerm = null;
            // A query with spaces is split into terms; splitting on single spaces means repeated
            // spaces give empty terms, and an empty term is contained in any text.
            if (String.valueOf(searchText).contains(" ")) {
                splitSearchTerm = String.valueOf(searchText).split(" ");
            } else {
                splitSearchTerm = new String[]{String.valueOf(searchText)};
            }
            // Every term must match one of the description, the alternate description, or the
            // code. Example: "cola 500" keeps a line only when both "cola" and "500" appear in one
            // of those fields.
            for (String term : splitSearchTerm) {
                boolean codeMatch;
                // The code field searched follows the gross mode rule used for display: line key
                // when it is 1, item code otherwise.
                if (LocationConfig.getGrossMode() == 1) {
                    codeMatch = item_row.getLineKey().toUpperCase()
                        .contains(term.toUpperCase());
                } else {
                    codeMatch = item_row.getItemCode().toUpperCase()
                        .contains(term.toUpperCase());
                }
                if (item_row.getItemDesc().toUpperCase()
                    .contains(term.toUpperCase()) || item_row.getAltDesc().toUpperCase()
                    .contains(term.toUpperCase()) || codeMatch) {
                    retval = true;
                } else {
                    // The first term that matches nothing rejects the line at once.
                    retval = false;
                    break;
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, OrderSummaryV2.class.getSimpleName());
        }

        // When an exception is caught the result is whatever the loop had reached, after logging.
        return retval;
    }

    /**
     * Gets whether the item code is part of the order
     *
     * @return boolean
     */
    public final boolean containsItemCode(String normCode) {
        // Exact, case-sensitive match of the item code against every line in allItems.
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getItemCode().equals(normCode))
                return true;
        }
        return false;
    }

    /**
     * Loads the order line data to the view
     *
     * @param orderSummaryItems Item list to be displayed
     */
    public final void loadOrderSummaryData(final ArrayList<OrderLines.OrderLine> orderSummaryItems) {
        try {

            // Builds the rows on the UI thread because it replaces the list's adapter. Both the
            // loader thread and filterData call it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Resets discountAmount and the row list so repeated loads do not add to
                        // earlier results.
                        discountAmount = 0;
                        orderLines.clear();

                        // Each source line becomes one row, except free goods that are merged into
                        // an earlier free good row of the same item.
                        for (OrderLines.OrderLine itm : orderSummaryItems) {

                            OrderLine tmpitem = new OrderLine();
                            tmpitem.setItemCode(itm.getItemCode());
                            tmpitem.setItemDesc(itm.getItemDesc());
                            tmpitem.setUomLabel(itm.getUomLabel());
                            tmpitem.setQuantity(itm.getQuantity());
                            // The row's maximum quantity is the source line's target quantity,
                            // used for the star status.
                            tmpitem.setMaxQty(itm.getTargetQty());
                            tmpitem.setOrderText(itm.getOrderText());
                            tmpitem.setLineKey(itm.getLineKey());
                            tmpitem.setDiscount(itm.getUnitDiscount());
                            // Set to true when this free good was merged into an existing row,
                            // which stops a separate row from being added below.
                            boolean isNewItem = false;
                            // Sequence text must hold an integer; a parse failure stops this load
                            // and is caught below.
                            if (itm.getSeqNoText() != null) {
                                tmpitem.setSequence(Integer.parseInt(itm.getSeqNoText()));
                            } else {
                                tmpitem.setSequence(0);
                            }

                            // Set the SO data
                            if (itm.getSourceCode() != null && itm.getSourceCode().equals("0")) {
                                // Lines with source code "0" get an SO string built from their
                                // target quantity, stored back on the source line's conversion
                                // factor.
                                String soString = UomConverter.setAutoSO(OrderSummaryV2.this, itm.getItemCode(), itm.getTargetQty());
                                itm.setConversionFactor(soString);
                            }
                            // Shows the source code itself, not the computed SO string.
                            tmpitem.setSoValue(itm.getSourceCode());
                            // The unit price follows the default unit rules of
                            // getDefaultUomUnitPrice.
                            double unitPriceNew = getDefaultUomUnitPrice(itm);
                            tmpitem.setUnitPriceText(AppUtils.formatAmount(unitPriceNew, AppStartup.getDecimalPlaces()));
                            tmpitem.setUnitPriceValue(String.valueOf(unitPriceNew));
                            tmpitem.setColorCodes(itm.getColorCodes());
                            // The four discount totals are added and turned into a unit display
                            // string for the stock field.
                            double discountT = (itm.getDiscountTotalA()
                                + itm.getDiscountTotalB()
                                + itm.getDiscountTotalC()
                                + itm.getDiscountTotalD());

                            String DiscountString = UomConverter.setAutoSOWithFlag(OrderSummaryV2.this, itm.getItemCode(), discountT, true);
                            tmpitem.setStockText(DiscountString);

                            // Set the Line amount
                            if ((LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9))) {
                                // SALES_TYPE_1 and SALES_TYPE_9 show the rounded gross value and
                                // leave the promotion amount unset, so the promotion area stays
                                // hidden.
                                tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getGrossValue(), AppStartup.getDecimalPlaces())));

                            } else if ((LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10))) {
                                // Flag519 set to 1 adds tax to the promotion amount.
                                if (LocationConfig.getFlag519() == 1) {
                                    double taxPercentI;
                                    double tempV30_1;

                                    // With cash rounding on, the shown line amount includes tax at
                                    // the last calculated tax percentage. Example: a line of 100 at 7
                                    // percent shows 107. Otherwise the line net value is shown
                                    // unchanged, and the line's own tax percent applies only to
                                    // the promotion amount.
                                    if (LocationConfig.getRoundCash() == 1) {
                                        // TaxCalculator.lastTaxPercentage is shared across lines,
                                        // so every line in this branch uses the same rate.
                                        taxPercentI = TaxCalculator.lastTaxPercentage;
                                        tempV30_1 = itm.getNetValue() + (itm.getNetValue() * taxPercentI / 100);
                                    } else {
                                        taxPercentI = itm.getTaxPercent();
                                        tempV30_1 = itm.getNetValue();
                                    }
                                    // A zero discount quantity on the source line is replaced by
                                    // its quantity, so the discount below is never multiplied by
                                    // zero.
                                    if (itm.getDiscountQty() == 0) {
                                        itm.setDiscountQty(itm.getQuantity());
                                    }

                                    // The promotion amount is per-unit discount times quantity,
                                    // plus tax at the chosen rate. Decimal count 1 uses the
                                    // discount quantity. Example: discount 2, quantity 5, rate 7
                                    // give 10 + 0.7 = 10.7.
                                    double TT = (itm.getUnitDiscount()
                                        * (LocationConfig.getDecimalCount() == 1 ?
                                        itm.getDiscountQty() : itm.getQuantity()))
                                        + (itm.getUnitDiscount()
                                        * (LocationConfig.getDecimalCount() == 1 ?
                                        itm.getDiscountQty() : itm.getQuantity()) * taxPercentI / 100);

                                    // Both branches set the same line amount. Positive amounts are
                                    // rounded and formatted; zero or negative ones use unbounded
                                    // formatting.
                                    if (TT > 0) {
                                        tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(tempV30_1, AppStartup.getDecimalPlaces())));
                                        tmpitem.setPromoAmount(AppUtils.formatDecimal(AppUtils.roundDecimal(TT, AppStartup.getDecimalPlaces())));
                                    } else {
                                        tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(tempV30_1, AppStartup.getDecimalPlaces())));
                                        tmpitem.setPromoAmount(AppUtils.formatDoubleUnbounded(TT));
                                    }
                                } else {
                                    // Without Flag519 the promotion amount is the plain discount
                                    // product, with no tax.
                                    double amt = (itm.getUnitDiscount()
                                        * (LocationConfig.getDecimalCount() == 1 ?
                                        itm.getDiscountQty() : itm.getQuantity()));
                                    if (amt > 0) {
                                        tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getNetValue(), AppStartup.getDecimalPlaces())));
                                        tmpitem.setPromoAmount(AppUtils.formatDecimal(AppUtils.roundDecimal(amt, AppStartup.getDecimalPlaces())));
                                    } else {
                                        tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getNetValue(), AppStartup.getDecimalPlaces())));
                                        tmpitem.setPromoAmount(AppUtils.formatDoubleUnbounded(amt));
                                    }
                                }

                            } else {
                                // License notes outside both lists show the net value and the
                                // plain discount product.
                                double amt = (itm.getUnitDiscount() * (LocationConfig.getDecimalCount() == 1 ? itm.getDiscountQty() : itm.getQuantity()));
                                if (amt > 0) {
                                    tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getNetValue(), AppStartup.getDecimalPlaces())));
                                    tmpitem.setPromoAmount(AppUtils.formatDecimal(AppUtils.roundDecimal(amt, AppStartup.getDecimalPlaces())));
                                } else {
                                    tmpitem.setLineAmountText(AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getNetValue(), AppStartup.getDecimalPlaces())));
                                    tmpitem.setPromoAmount(AppUtils.formatDoubleUnbounded(amt));
                                }
                            }
                            // Line tax is unit factor times quantity, and the same product is
                            // added to discountAmount for rows that are added.
                            double taxValue = itm.getUnitFactor() * itm.getQuantity();
                            tmpitem.setLineTax(AppUtils.roundDecimal(taxValue, AppStartup.getDecimalPlaces()));
                            tmpitem.setQuantity(itm.getQuantity());
                            tmpitem.setLineType(itm.getLineType());
                            tmpitem.setPremium(itm.isPremium());
                            // Free good rows merge with an earlier free good row of the same item
                            // code.
                            if (itm.getLineType() == 1) {
                                // Merge free good lines of the same item
                                for (int i = 0; i < orderLines.size(); i++) {
                                    // Only rows already built in this load are searched, so
                                    // merging depends on the order of the source lines.
                                    OrderLine pline = orderLines.get(i);
                                    if (pline.getItemCode().equals(itm.getItemCode()) && pline.getLineType() == 1) {
                                        // Example: free good lines of 2 and 3 for one item give a
                                        // single row of 5, whose quantity text is rebuilt from the
                                        // sum.
                                        double finalValue = pline.getQuantity() + itm.getQuantity();
                                        pline.setQuantity(finalValue);
                                        String qoh = UomConverter.setUnitDisplay(OrderSummaryV2.this, pline.getItemCode(), itm.getDefaultQtyValue(), finalValue, true);
                                        pline.setOrderText(qoh); // Default UOM value
                                        orderLines.set(i, pline);
                                        // Marks the line as merged, so the new row below is
                                        // dropped and not counted in totals.
                                        isNewItem = true;
                                        break;
                                    }
                                }
                                // Free goods show a price and a free marker instead of an amount:
                                // list price for the listed license notes, base price for others.
                                tmpitem.setLineAmountText(LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10) ?
                                    AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getListPrice(),
                                        AppStartup.getDecimalPlaces())) + "("
                                        + getString(R.string.LblText_OrdSummaryF) + ")" :
                                    AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getBasePrice(),
                                        AppStartup.getDecimalPlaces())) + "(" +
                                        getString(R.string.LblText_OrdSummaryF) + ")");
                                // The quantity text is rebuilt from the row's own quantity in the
                                // default unit.
                                String qoh = UomConverter.setUnitDisplay(OrderSummaryV2.this, tmpitem.getItemCode(), itm.getDefaultQtyValue(), tmpitem.getQuantity(), true);
                                tmpitem.setOrderText(qoh);
                            }

                            // Premium lines show a price followed by "(P)", overwriting any free
                            // good text set above.
                            if (itm.isPremium()) {
                                tmpitem.setLineAmountText(LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10) ?
                                    AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getListPrice(),
                                        AppStartup.getDecimalPlaces())) + "(P)" :
                                    AppUtils.formatDecimal(AppUtils.roundDecimal(itm.getBasePrice(),
                                        AppStartup.getDecimalPlaces())) + "(P)");
                            }
                            // The net amount is taken from the source line and used by
                            // getSoqStatus.
                            tmpitem.setNetAmount(itm.getNetValue());
                            tmpitem.setSelected(itm.isSelected());
                            tmpitem.setGroupKey(itm.getGroupKey());
                            // Only rows that were not merged add to discountAmount and
                            // totalQuantityCount and appear in the list.
                            if (!isNewItem) {
                                // totalQuantityCount is never reset in this method, so every load
                                // adds to it again.
                                discountAmount += taxValue;
                                totalQuantityCount += tmpitem.getQuantity();
                                orderLines.add(tmpitem); // Display the item in listview
                            }
                            // Volume is added for every source line, merged or not. adjustedVolume
                            // is also never reset here, so it grows with each load.
                            if (LocationConfig.getVolumeCheckFlag() == 1) {
                                adjustedVolume += (itm.getVolumeFactor() * itm.getQuantity());
                            }
                        }

                        // The standard sort flag orders rows by sequence ascending, through the
                        // descending comparator followed by a reverse.
                        if (LocationConfig.getStandardSortFlag() == 1) {
                            Collections.sort(orderLines, new PriorityComparator());
                            Collections.reverse(orderLines);
                        }
                        // Display the items in listview
                        orderListView.setAdapter(
                            new OrderLineAdapter(
                                OrderSummaryV2.this,
                                R.layout.ordersummary_listview_readonly_v2,
                                orderLines));

                    } catch (Exception ex) {
                        FileLogger.logException("loadOrderSummaryData->runOnUiThread", ex, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadOrderSummaryData", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Loads the order summary header on the UI thread
     */
    public final void loadHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Every total is reset before the loop, because this runs again on each
                        // reload.
                        lineValueSum = 0;
                        allItems.clear();
                        totalQuantity = 0;
                        lineCount = 0;
                        salesTaxTotal = 0;
                        netValueTotal = 0;
                        amountWithVat = 0;
                        // amount collects gross values for the gross and VAT displays; TaxPrcI
                        // keeps the tax percent used by one tax branch below.
                        double amount = 0, TaxPrcI = 0;
                        // Lines with zero or negative quantity are skipped completely and are left
                        // out of allItems.
                        for (OrderLines.OrderLine itm : trackedItems) {
                            if (itm.getQuantity() > 0) {
                                totalQuantity = totalQuantity + itm.getQuantity();
                                // Only type 0 lines count toward the line count and money totals.
                                // Example: a type 0 line of quantity 2, a type 1 line of 1, and a
                                // line of 0 give lineCount 1, totalQuantity 3, and two entries in
                                // allItems.
                                if (itm.getLineType() == 0) {
                                    lineCount++;

                                    // With cash flag 4 and SALES_TYPE_11, the last positive tax
                                    // percent seen is kept for extracting tax below.
                                    if (LocationConfig.getCashFlag() == 4 &&
                                        itm.getTaxPercent() > 0 &&
                                        LocationConfig.getLicenseNote().equals(SALES_TYPE_11))
                                        TaxPrcI = itm.getTaxPercent();
                                    // Gross value, net value, unit factor tax, discount and amount
                                    // with VAT are summed per normal line.
                                    amount += itm.getGrossValue();
                                    lineValueSum += itm.getNetValue();
                                    salesTaxTotal = salesTaxTotal + itm.getUnitFactor() * itm.getQuantity();
                                    // Decimal count 1 multiplies the discount by the discount
                                    // quantity, otherwise by the quantity, matching the list's
                                    // promotion amount.
                                    netValueTotal = netValueTotal + itm.getUnitDiscount() * (LocationConfig.getDecimalCount() == 1 ? itm.getDiscountQty() : itm.getQuantity());
                                    amountWithVat += itm.getAmountWithVat();
                                }
                                // Free goods and other positive-quantity lines are kept for
                                // display even though they add nothing to the money totals.
                                allItems.add(itm);
                                // scratchCardAmount is not reset above, so repeated loads add each
                                // line's scratch amount again.
                                scratchCardAmount += itm.getScratchAmount();
                            }
                        }

                        // With cash rounding on, the VAT amount is recalculated from the gross sum
                        // at the last tax percentage. Example: gross 200 at 7 percent gives 214.
                        if (LocationConfig.getRoundCash() == 1) {
                            amountWithVat = (amount) + ((amount) * TaxCalculator.lastTaxPercentage / 100);
                        }

                        // Print copies 1 uses currency formatting and 2 cents formatting; other
                        // values round to the configured decimal places.
                        if (LocationConfig.getPrintCopies() == 1) {
                            orderValueText = AppUtils.formatCurrency(OrderTransaction.getBalanceDue());
                        } else if (LocationConfig.getPrintCopies() == 2) {
                            orderValueText = CommonMethodsV2.formatCentsValue(OrderTransaction.getBalanceDue());
                        } else {
                            orderValueText = AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getBalanceDue(), AppStartup.getDecimalPlaces()));
                        }
                        totalValueView.setText(orderValueText);
                        lineCountView.setText(Integer.toString(lineCount));
                        totalQtyView.setText(AppUtils.formatAmount(totalQuantity, AppStartup.getDecimalPlaces()));
                        // When the currency round mode is positive, the header total goes through
                        // AppUtils.roundUpToNearest50; otherwise it is the plain line value sum.
                        if (LocationConfig.getCurrencyRoundMode() > 0) {
                            orderTotal = AppUtils.roundUpToNearest50(lineValueSum);
                        } else {
                            orderTotal = lineValueSum;
                        }

                        // The transaction promotion discount is added to the line discounts for
                        // the discount display.
                        netValueTotal += OrderTransaction.getPromoDiscountTotal();

                        // These three values come from the application object, not from the lines,
                        // and appear only in the common-list header.
                        String TT = AppUtils.formatDecimal(app.totalAmount);
                        String Dtax = AppUtils.formatDecimal(app.taxRate);
                        String Disc = AppUtils.formatDecimal(app.discount);
                        String taxType;
                        // Flag519 set to 1 labels tax as VAT; otherwise the sales tax label flag
                        // chooses between the total tax and total sales tax labels.
                        if (LocationConfig.getFlag519() == 1) {
                            taxType = getString(R.string.LblText_VAT_Amt);
                        } else {
                            taxType = getString(R.string.LblText_TotalTax);
                            if (LocationConfig.getSalesTaxLabelFlag() == 1) {
                                taxType = getString(R.string.LblText_TotalSalesTax);
                            }
                        }
                        String tempDisc;
                        // With cash flag 4 and SALES_TYPE_11, tax is taken back out of the
                        // tax-inclusive balance as B minus B times 100 over (p + 100). Example: B
                        // 107 and p 7 give 107 - 100 = 7.
                        if (LocationConfig.getCashFlag() == 4 &&
                            LocationConfig.getLicenseNote().equals(SALES_TYPE_11)) {
                            salesTaxTotal = AppUtils.roundDecimal(OrderTransaction.getBalanceDue(), 2) -
                                (AppUtils.roundDecimal(OrderTransaction.getBalanceDue(), 2) *
                                    (100.00 / (TaxPrcI + 100)));
                            tempDisc = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces()));
                        } else if (LocationConfig.getTaxDiscountRate() > 0) {
                            // With a tax discount rate, the header discount tax is subtracted from
                            // the line tax and the result rounded to two places.
                            salesTaxTotal = AppUtils.roundDecimal(salesTaxTotal - OrderTransaction.getHeaderDiscountTax(), 2);
                            tempDisc = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces()));
                        } else if ((salesTaxTotal > 0) && (OrderTransaction.getTaxTotal() > 0)) {
                            // When both line tax and transaction tax exist, they are added and the
                            // transaction part is shown in parentheses. Example: line tax 5 and
                            // transaction tax 2 show "7(2)".
                            salesTaxTotal += OrderTransaction.getTaxTotal();
                            tempDisc = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces()))
                                + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getTaxTotal(), AppStartup.getDecimalPlaces())) + ")" ;
                        } else if (OrderTransaction.getTaxTotal() > 0) {
                            // With only transaction tax, its amount is shown and the label gains
                            // the last tax percentage with no decimals.
                            tempDisc = AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getTaxTotal(), AppStartup.getDecimalPlaces()));
                            if (LocationConfig.getFlag519() == 1) {
                                taxType = getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.formatDecimalPlaces(TaxCalculator.lastTaxPercentage, 0) + "%)";
                            } else {
                                taxType = getString(R.string.LblText_TotalTax);
                                taxType = (LocationConfig.getSalesTaxLabelFlag() == 1 ? getString(R.string.LblText_TotalSalesTax) : taxType) + "(" + AppUtils.formatDecimalPlaces(TaxCalculator.lastTaxPercentage, 0) + "%)";
                            }
                        } else if (salesTaxTotal > 0) {
                            // With only line tax, the amount is shown with "(0)" for the
                            // transaction part.
                            tempDisc = AppUtils.formatDecimal(AppUtils.roundDecimal(salesTaxTotal, AppStartup.getDecimalPlaces())) + "(" + 0 + ")" ;
                        } else {
                            // With no tax at all, the value shows "0".
                            tempDisc = "0";
                        }

                        // Same license note test as initialize, so the views written here are the
                        // ones bound there for this header.
                        if (!LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                            && !LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10)) {

                            // The customer balance comes from CreditControl, not from this order.
                            custBalanceView.setText(Html.fromHtml(
                                getString(R.string.LblText_CustBal)
                                    + "<b>" + AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue())
                                    + "</b>"));
                            custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode)
                                + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            // Shows netValueTotal, which includes the transaction promotion
                            // discount added above.
                            schemeValueView.setText(Html.fromHtml(getString(R.string.LblText_Discount)
                                + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(netValueTotal, AppStartup.getDecimalPlaces()))
                                + "</b>"));
                            // Shows orderTotal, which may be rounded up.
                            netAmountView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount)
                                + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(orderTotal, AppStartup.getDecimalPlaces()))
                                + "</b>"));
                            // The tax label and value chosen above are combined as "label: value".
                            taxTitleView.setText(Html.fromHtml(taxType + ": <b>" + tempDisc + "</b>"));
                            // yieldThreshold 1 shows the volume discount; otherwise Flag519 set to
                            // 1 shows the amount with VAT, and any other value shows the gross
                            // amount.
                            volumeDiscountView.setText((AppConfig.yieldThreshold == 1) ?
                                Html.fromHtml(getString(R.string.LblText_VolDisc)
                                    + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getPromoDiscountTotal(), AppStartup.getDecimalPlaces()))
                                    + "</b>") :
                                (LocationConfig.getFlag519() == 1) ?
                                    Html.fromHtml(getString(R.string.LblText_Amt_with_vat)
                                        + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces()))
                                        + "</b>") :
                                    Html.fromHtml(getString(R.string.LblText_GrossAmt)
                                        + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amount, AppStartup.getDecimalPlaces()))
                                        + "</b>"));
                        } else {
                            // The common-list header shows the application's total, tax and
                            // discount figures, and has no scheme or net amount views.
                            TextView promoView = findViewById(R.id.txtLPTitle);
                            promoView.setText(Html.fromHtml(
                                getString(R.string.LblText_LP)
                                    + "<b>" + TT + "</b>"));

                            TextView distTaxView = findViewById(R.id.txtDTTitle);
                            distTaxView.setText(Html.fromHtml(
                                getString(R.string.LblText_DT)
                                    + "<b>" + Dtax + "</b>"));

                            TextView onInterestView = findViewById(R.id.txtONITitle);
                            onInterestView.setText(Html.fromHtml(
                                getString(R.string.LblText_ONI)
                                    + "<b>" + Disc + "</b>"));

                            custBalanceView.setText(Html.fromHtml(
                                getString(R.string.LblText_CustBal)
                                    + "<b>" + AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue())
                                    + "</b>"));
                            custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode)
                                + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            taxTitleView.setText(Html.fromHtml(taxType + ": <b>" + tempDisc + "</b>"));
                            // Same three-way choice as in the other header layout.
                            volumeDiscountView.setText((AppConfig.yieldThreshold == 1) ?
                                Html.fromHtml(getString(R.string.LblText_VolDisc)
                                    + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(OrderTransaction.getPromoDiscountTotal(), AppStartup.getDecimalPlaces()))
                                    + "</b>") :
                                (LocationConfig.getFlag519() == 1) ?
                                    Html.fromHtml(getString(R.string.LblText_Amt_with_vat)
                                        + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces()))
                                        + "</b>") :
                                    Html.fromHtml(getString(R.string.LblText_GrossAmt)
                                        + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amount, AppStartup.getDecimalPlaces()))
                                        + "</b>"));
                        }
                    } catch (Exception ex) {
                        FileLogger.logException("loadHeaderData->runOnUiThread", ex, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHeaderData", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Loads the main header on the UI thread
     */
    public final void loadHighlightedHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without the target perfect store flag, the two counters come from the
                        // first two compliance display categories.
                        if (!(LocationConfig.getTargetPerfectStoreFlag() == 1)) {
                            // Final so the click handlers created below can read the categories
                            // after this method returns.
                            final ArrayList<DbCategoryBase> categories =
                                helper.getComplianceDisplayNorms(FlagHolder.defaultMode);
                            FileLogger.writeTaggedLog("LoadHighlightedHeaderData:" +
                                "DisabledTargetPerfectStore", getClass().getSimpleName(), 4, "NAV");
                            findViewById(R.id.llCustom).setVisibility(View.GONE);
                            TextView txtPrimary = findViewById(R.id.txtHeader1Val);
                            TextView txtSecondary = findViewById(R.id.txtHeader2Val);

                            // Counters are reset on every run, because the rules below add to
                            // them.
                            selectedItemCount = 0;
                            selectedTargetCount = 0;
                            // With at least two categories, each counter starts as the size of the
                            // norm list for its category type; with fewer, both counter views and
                            // their row are hidden.
                            if (categories.size() >= 2) {
                                selectedItemCount = TransactionBase
                                    .getNormsDataList(OrderSummaryV2.this,
                                        categories.get(0).getType(),
                                        true,
                                        trackedItems,
                                        false).size();
                                selectedTargetCount = TransactionBase
                                    .getNormsDataList(OrderSummaryV2.this,
                                        categories.get(1).getType(),
                                        true,
                                        trackedItems,
                                        false).size();
                            } else {
                                txtPrimary.setVisibility(View.GONE);
                                txtSecondary.setVisibility(View.GONE);
                                findViewById(R.id.tableRow2).setVisibility(View.GONE);
                            }
                            // Cashier rounding 0 adds one for each item in primaryItems and
                            // secondaryItems that has a positive quantity.
                            if (LocationConfig.getCashierRounding() == 0) {

                                for (OrderLines.OrderLine itm : primaryItems) {
                                    if (itm.getQuantity() > 0) {
                                        selectedItemCount += 1;
                                    }
                                }
                                for (OrderLines.OrderLine itm : secondaryItems) {
                                    if (itm.getQuantity() > 0) {
                                        selectedTargetCount += 1;
                                    }
                                }

                            } else {

                                // Otherwise a group counts once, and only when the quantities of
                                // all tracked lines with that group key reach the item's target.
                                // Example: group G with target 5 and tracked quantities 3 and 4
                                // sums to 7, so it counts 1.
                                String selectedGroupKeys = "";
                                for (OrderLines.OrderLine primaryItem : primaryItems) {
                                    double itemInventory = 0.0;
                                    for (OrderLines.OrderLine discountedOL : trackedItems) {
                                        if (primaryItem.getGroupKey() != null
                                            && discountedOL.getGroupKey() != null && primaryItem.getGroupKey().equals(discountedOL.getGroupKey()))
                                            itemInventory += discountedOL.getQuantity();
                                    }
                                    if (primaryItem.getGroupKey() != null &&
                                        !selectedGroupKeys.contains(primaryItem.getGroupKey()) &&
                                        (itemInventory >= primaryItem.getTargetQty())) {
                                        selectedItemCount += 1;
                                        // Counted group keys are joined with commas, and a later
                                        // item is skipped when its key already appears in this
                                        // text.
                                        selectedGroupKeys = selectedGroupKeys + "," + primaryItem.getGroupKey();
                                    }
                                }
                                // The counted-key text is cleared so secondary groups are counted
                                // on their own.
                                selectedGroupKeys = "";
                                for (OrderLines.OrderLine secondaryItem : secondaryItems) {
                                    double itemInventory = 0.0;
                                    for (OrderLines.OrderLine discountedOL : trackedItems) {
                                        if (secondaryItem.getGroupKey() != null
                                            && discountedOL.getGroupKey() != null && secondaryItem.getGroupKey().equals(discountedOL.getGroupKey()))
                                            itemInventory += discountedOL.getQuantity();
                                    }
                                    if (secondaryItem.getGroupKey() != null
                                        && !selectedGroupKeys.contains(secondaryItem.getGroupKey()) &&
                                        (itemInventory >= secondaryItem.getTargetQty())) {
                                        selectedTargetCount += 1;
                                        selectedGroupKeys = selectedGroupKeys + "," + secondaryItem.getGroupKey();
                                    }
                                }
                            }
                            // Header texts take the form count(depth), where the category depth is
                            // the target.
                            String txtHeader1;
                            String txtHeader2;
                            if (categories.size() >= 2) {
                                // Underlined while the target may be unmet; rewritten in bold
                                // below when it is met.
                                txtHeader1 = selectedItemCount + "(" + categories.get(0)
                                    .getDepth() + ")"; // Norm Achieved
                                if (categories.get(0).getCategoryDescription() != null) {
                                    txtPrimary.setText(Html.fromHtml(
                                        categories.get(0).getCategoryDescription() + ": "
                                            + "<u><b>" + txtHeader1 + "</b></u>"));
                                } else {
                                    txtPrimary.setText("");
                                }
                                txtHeader2 = selectedTargetCount + "(" + categories.get(1)
                                    .getDepth() + ")"; // Norm Target
                                if (categories.get(1).getCategoryDescription() != null) {
                                    txtSecondary.setText(Html.fromHtml(
                                        categories.get(1).getCategoryDescription() + ": "
                                            + "<u><b>" + txtHeader2 + "</b></u>"));
                                } else {
                                    txtSecondary.setText("");
                                }
                                // Only an exact match of count and depth counts as met; any other
                                // count turns the text red and clickable.
                                if (categories.get(0).getDepth() == selectedItemCount) {
                                    if (categories.get(0).getCategoryDescription() != null) {
                                        txtPrimary.setText(Html.fromHtml(
                                            categories.get(0).getCategoryDescription() + ": "
                                                + "<b>" + txtHeader1 + "</b>"));
                                    } else {
                                        txtPrimary.setText("");
                                    }
                                } else {
                                    // The red text becomes a shortcut back to order taking for
                                    // this category.
                                    txtPrimary.setTextColor(getResources()
                                        .getColor(R.color.red));
                                    txtPrimary.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clicking cancels the previous promotion, then
                                            // finishes with result code 2 and the category type as
                                            // normID, so the caller can open that category.
                                            new PromotionCalculator(OrderSummaryV2.this)
                                                .cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog(
                                                "TextHeaderValue1 Clicked " +
                                                    "Finish-Category1",
                                                getClass().getSimpleName(),
                                                4,
                                                "NAV");
                                            Intent intent = new Intent();
                                            intent.putExtra("normID", categories.get(0).getType());
                                            // Result code 2 marks the first category; the second
                                            // category uses 3.
                                            setResult(2, intent);
                                            finish();
                                        }
                                    });
                                }

                                // The second category follows the same rule, finishing with result
                                // code 3.
                                if (categories.get(1).getDepth() == selectedTargetCount) {
                                    if (categories.get(1).getCategoryDescription() != null) {
                                        txtSecondary.setText(Html.fromHtml(
                                            categories.get(1).getCategoryDescription() + ": "
                                                + "<b>" + txtHeader2 + "</b>"));
                                    } else {
                                        txtSecondary.setText("");
                                    }
                                } else {
                                    txtSecondary.setTextColor(getResources().getColor(R.color.red));
                                    txtSecondary.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new PromotionCalculator(OrderSummaryV2.this)
                                                .cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog(
                                                "TextHeaderValue2 Clicked " +
                                                    "Finish-Category2",
                                                getClass().getSimpleName(),
                                                4,
                                                "NAV");
                                            Intent intent = new Intent();
                                            intent.putExtra("normID", categories.get(1).getType());
                                            setResult(3, intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        } else {// Load Target perfect store data
                            // With the target perfect store flag on, custom norm cells replace the
                            // two counters; building them fills targetValueSum and
                            // achievedValueSum.
                            FileLogger.writeTaggedLog(
                                "LoadHighlightedHeaderData:EnableTargerPerfectStore",
                                getClass().getSimpleName(), 4, "NAV");

                            // Must run before the checks below, because addNormView adds to the
                            // two sums they read.
                            customNormsViews(helper.getCustomNorms(CustomerData.getCustomerId()));
                            findViewById(R.id.tableRow2).setVisibility(View.GONE);

                            // The prompt appears only while shouldReloadHeader is true and some
                            // target is still unmet.
                            if (shouldReloadHeader && !((targetValueSum - achievedValueSum) > 0)) {
                                return;
                            }

                            // Shows the remaining item count when it is within the alert count
                            if (shouldReloadHeader && (targetValueSum - achievedValueSum) > 0) {
                                // The prompt appears only when the gap is within the customer's
                                // alert threshold. Example: target 20, achieved 17, threshold 5
                                // shows "Only 3 items left".
                                if ((targetValueSum - achievedValueSum <= helper
                                    .getNormAlertThreshold(CustomerData
                                        .getCustomerId()))) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummaryV2.this);
                                    builder.setMessage(getString(
                                        R.string.Msg_Only) + " " +
                                        AppUtils.roundDecimalUp(
                                            (targetValueSum
                                                - achievedValueSum),
                                            0) +
                                        " " + getString(
                                        R.string.Msg_ItemsLeft));

                                    builder.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                                            // Yes leaves the screen so more items can be added;
                                            // setBackView still refuses while a scratch card is
                                            // active.
                                            shouldReloadHeader = true;
                                            setBackView();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Kept in alertDialog so onPause can dismiss it.
                                    alertDialog = builder.show();
                                }
                            }


                        }
                    } catch (Exception ex) {
                        FileLogger.logException("loadHighlightedHeaderData->runOnUiThread", ex, OrderSummary.class.getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHighlightedHeaderData", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Shows the custom norms in rows of two
     *
     * @param norms The norms to be displayed
     */
    public final void customNormsViews(ArrayList<ReportData.ReportSummary> norms) {
        try {
            // With no norms, the container is hidden and no cells are built.
            if (norms.size() > 0) {
                LinearLayout llCustom = findViewById(R.id.llCustom);
                llCustom.removeAllViews();
                // Two norms per row, rounding up. Example: 5 norms give 3 rows, using indexes 0
                // and 1, 2 and 3, and 4 with an empty right cell.
                int rowCount = norms.size() / 2 + norms.size() % 2;
                int index = 0;
                // Each row is a horizontal layout with a left cell, a 2-pixel divider and a right
                // cell, followed by a 2-pixel separator.
                for (int row = 1; row <= rowCount; row++) {
                    LinearLayout rowLayout = new LinearLayout(this);
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F));
                    // A weight sum of 2 with cells of weight 1 gives each cell half the row width.
                    rowLayout.setWeightSum(2.0F);
                    LinearLayout leftCell = createNormLayout();
                    LinearLayout divider = new LinearLayout(this);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
                    divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    LinearLayout separator = new LinearLayout(this);
                    separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2, 0.0F));
                    separator.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    LinearLayout rightCell = createNormLayout();
                    // The index starts at 0 and moves by 2 per row, so the left cell takes index
                    // and the right cell index + 1.
                    if (row == 1) {
                        index = 0;
                    } else {
                        index += 2;
                    }
                    for (int column = 1; column <= 2; column++) {
                        if (column == 1) {
                            addNormView(norms, index, new TextView(this, null, R.style.linInfo_text),
                                leftCell);
                        } else {
                            // When the norm count is odd, the last row's right cell stays empty.
                            if (norms.size() <= index + 1) {
                                break;
                            }
                            addNormView(norms, index + 1, new TextView(this, null, R.style.linInfo_text),
                                rightCell);
                        }
                    }
                    rowLayout.addView(leftCell);
                    rowLayout.addView(divider);
                    rowLayout.addView(rightCell);
                    llCustom.addView(rowLayout);
                    llCustom.addView(separator);
                }
            } else {
                // Hides the custom norm area when there are no norms.
                findViewById(R.id.llCustom).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            FileLogger.logException("customNormsViews", ex, OrderSummary.class.getSimpleName());
        }
    }

    /**
     * Adds the norm achievement text to the layout
     */
    public final void addNormView(ArrayList<ReportData.ReportSummary> norms, int index, TextView normView, LinearLayout layout) {
        normView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F));
        normView.setPadding(2, 0, 0, 0);
        normView.setTextColor(Color.BLACK);
        // Each norm supplies a label, an achieved count, an id, a code and a target total.
        String label = norms.get(index).getDescription();
        int achievedCount = norms.get(index).getCount();
        final int normId = norms.get(index).getIndex();
        final String normCode = norms.get(index).getCode();
        // The target is rounded up to a whole number and parsed back; empty text counts as a
        // target of 0.
        String targetText = AppUtils.roundDecimalUp(norms.get(index).getTotal(), 0);
        double target = Double.valueOf(targetText.length() <= 0 ? "0" : targetText);
        int orderedCount;
        // Norm id 0 with code ASSORTMENT counts achievements in this order across every assortment
        // norm id; other norms count only their own id.
        if (normId == 0 && norms.get(index).getCode().equalsIgnoreCase("ASSORTMENT")) {
            orderedCount = 0;
            for (Integer assortmentId : helper.getAssortmentNormIds()) {
                int id = assortmentId;
                orderedCount += TransactionBase.countAchievedNorms(this, trackedItems, id);
            }
        } else {
            orderedCount = TransactionBase.countAchievedNorms(this, trackedItems, normId);
        }
        // The shown total is the achieved count plus what this order achieves.
        int total = achievedCount + orderedCount;
        // Adds to the sums behind the items-left prompt, which is why loadViewInThread resets them
        // before each load.
        targetValueSum += target;
        achievedValueSum += total;
        // The text shows total(target) in bold.
        normView.setText(Html.fromHtml(label + "<b>" + total + "(" + AppUtils.roundDecimalUp(target, 0) + ")</b>"));
        double totalValue = total;
        // A met target turns green. An unmet one turns red, is underlined, and makes the whole
        // cell clickable.
        if (totalValue >= target) {
            normView.setTextColor(Color.GREEN);
        } else if (totalValue < target) {
            normView.setTextColor(Color.RED);
            normView.setText(Html.fromHtml(label + "<u><b>" + total + "(" + AppUtils.roundDecimalUp(target, 0) + ")</u></b>"));
            // Clicking cancels the previous promotion and finishes with result code 2, passing
            // both normID and normCode to the caller.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PromotionCalculator(OrderSummaryV2.this).cancelPreviousPromotion();
                    FileLogger.writeTaggedLog("Norm Clicked Finish - Category1", getClass().getSimpleName(), 4, "NAV");
                    Intent intent = new Intent();
                    intent.putExtra("normID", normId);
                    intent.putExtra("normCode", normCode);
                    setResult(2, intent);
                    finish();
                }
            });
        } else {
            normView.setTextColor(Color.BLACK);
        }
        layout.addView(normView);
    }

    /**
     * Loads the transaction details on the UI thread
     */
    public final void loadTransactionDetails() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DbCommon custHierarchy;
                        // Today's date is formatted in the device's default locale before being
                        // passed to the delivery date lookup.
                        Calendar cal = Calendar.getInstance();
                        // Today's date in dd/MM/yy is passed to getDeliveryDate,
                        // and its result is shown as the delivery date.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                        String todayDate = sdf.format(cal.getTime());
                        custHierarchy = new DbCommon();

                        // The delivery date lookup uses today's date and the customer id, and its
                        // result is shown as returned.
                        String result = custHierarchy
                            .getDeliveryDate(OrderSummaryV2.this,
                                todayDate,
                                CustomerData.getCustomerId());
                        deliveryDateField.setText(result);

                        // Headers for the common license notes also show the same date in the
                        // second text field.
                        if (LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                            || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10)) {
                            custCodeField.setText(result);
                        }
                        // Check whether delivery date field is editable or not
                        if (FeatureSettings.getDeliveryDateEditable() == 1) {

                            // When the delivery date is editable, tapping it opens the date picker
                            // with the current dialog id.
                            deliveryDateField
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showDialog(datePickerId);
                                    }
                                });
                        } else {
                            // When it is not editable, the field is disabled, and so is the second
                            // field in the common-list headers.
                            deliveryDateField.setEnabled(false);
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_1)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(PRE_ORDER_TYPE)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_2)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_3)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_4)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_5)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_6)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_7)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_8)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_9)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(SALES_TYPE_10))
                                custCodeField.setEnabled(false);


                        }
                    } catch (Exception ex) {
                        FileLogger.logException("loadTransactionDetails->runOnUiThread", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadTransactionDetails", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    // Loads the view from a background thread
    public final void loadViewInThread() {
        try {
            // Sums are reset before the loaders run, because addNormView only adds to them.
            targetValueSum = 0;
            achievedValueSum = 0;
            // The progress dialog cannot be cancelled, so the screen is blocked until the dismiss
            // posted below runs.
            progressDialog = ProgressDialog
                .show(this, "", getString(R.string.Msg_Loading), true, false);

            // The worker thread does no loading itself; each loader queues its work on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread from this thread queues each loader on the main thread in call
                    // order, so the header fills allItems before the list is built from it.
                    loadHeaderData();
                    loadHighlightedHeaderData();
                    loadTransactionDetails();
                    loadOrderSummaryData(allItems);

                    try {
                        // The dismiss is queued after the four loaders on the same main thread, so
                        // it runs only after they have all finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked in case the dialog was already dismissed or never shown.
                                if ((progressDialog != null) && (progressDialog.isShowing())) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, getClass().getSimpleName());
                    }
                }
            }).start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Checks the volume capacity and alerts the user on over booking
     */
    public final void updateVolumeCalculation(int customerId) {
        try {
            FileLogger.writeTaggedLog("setVolumeCalculation:" + customerId,
                this.getClass().getSimpleName(), 3, "NAV");
            // Only asset ownership status "C" runs the capacity check; any other status goes
            // straight to confirmation.
            if (CustomerSalesInfo.getAssetOwnershipStatus().equalsIgnoreCase("C")) {
                // The remaining volume is the order's discount rate minus the volume added by the
                // displayed lines.
                double volTarget = OrderTransaction.getDiscountRate() - adjustedVolume;
                String tempData = DbCommon.getTotalVolume(CustomerData.getCustomerId(),
                    OrderSummaryV2.this);

                // Null volume text counts as 0; other text is converted by
                // AppUtils.parseDoubleSafe.
                double tempCyclePENumber =
                    tempData != null ?
                        AppUtils.parseDoubleSafe(tempData) : 0;

                // A percentage, set by the cheque flag, of the customer's total volume is added as
                // headroom. Example: target 100, adjusted 130, flag 10, total 200 give -30 + 20 =
                // -10, an overbooking of 10.
                double volBalTarget = (volTarget
                    + (LocationConfig.getChequeFlag()
                    * (tempCyclePENumber)) / 100);

                // A negative balance means overbooking. The variance is stored as the discount
                // base and shown in the prompt.
                if (volBalTarget < 0) {

                    double variance = Math.abs(volBalTarget);
                    OrderTransaction.setDiscountBase(variance);

                    FileLogger.writeTaggedLog("Alert:Capacity - Over booking by "
                            + AppUtils.formatDecimal(
                        AppUtils.roundDecimal(variance, AppStartup.getDecimalPlaces())),
                        this.getClass().getSimpleName(),
                        3,
                        "NAV");
                    new AlertDialog.Builder(this).setIcon(
                        android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.MsgTxt_Overbooking)
                            + " " + AppUtils.formatDecimal(AppUtils.roundDecimal(variance, AppStartup.getDecimalPlaces()))
                            + " " + getString(R.string.MsgTxt_Revise_Order))
                        .setPositiveButton(getString(R.string.Msg_Yes),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int id) {
                                    // Yes leaves the screen so the order can be revised.
                                    setBackView();
                                }
                            })
                        .setNegativeButton(getString(R.string.Msg_No),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int id) {
                                    // No asks for variance remarks; that dialog's Done button
                                    // continues to the confirmation.
                                    new CommentDialog(OrderSummaryV2.this,
                                        "VarianceRemaks").show();
                                }
                            }).show();
                } else {
                    // Within capacity, the order goes to the plain confirmation.
                    confirmContinue();
                }
            } else {
                confirmContinue();
            }

        } catch (Exception ex) {
            FileLogger.logException("setVolumeCalculation", ex, OrderSummary.class.getSimpleName());
        }
    }

    /**
     * Text dialog with two modes: "OrderComments" edits the order note, and any other type
     * collects variance remarks that must be filled before continuing.
     */
    public class CommentDialog extends Dialog {

        /**
         * Compared case-insensitively with "OrderComments" to choose the title, the Done button
         * visibility and where the text is saved.
         */
        public String dialogType = "";

        public CommentDialog(Context context, String type) {
            super(context);
            dialogType = type;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title is the order note text for comments, otherwise the variance remarks title.
            setTitle(dialogType.equalsIgnoreCase("OrderComments")? OrderSummaryV2.this.getResources().getString(R.string.TitleText_Order_Note) : OrderSummaryV2.this.getResources().getString(R.string.Msg_Title_VarianceRemarks));
            setContentView(R.layout.order_comment_popup);

            try {
                // EditTextBackEvent reports the soft keyboard back key, which is used below to
                // close the dialog.
                final EditTextBackEvent etCommentText = findViewById(R.id.etCommentText);

                // Simulate a tap on the text field after a short delay
                etCommentText.requestFocus();
                final EditTextBackEvent finalEtCommentText = etCommentText;
                // Half a second after opening, a tap is simulated on the field, so it behaves as
                // if the user had touched it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalEtCommentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                        finalEtCommentText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 500);

                // Pressing back on the keyboard closes the whole dialog; for remarks this skips
                // the continuation.
                etCommentText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
                    @Override
                    public void onKeyBack(EditTextBackEvent ctrl, String text) {
                        CommentDialog.this.dismiss();
                    }

                });
                // Comment mode hides Done and fills the field with the value from
                // OrderTransaction.getTransactionDateTime, showing characters remaining out of
                // 100.
                if (dialogType.equalsIgnoreCase("OrderComments")) {
                    findViewById(R.id.btnDone).setVisibility(View.GONE);
                    etCommentText.setText(OrderTransaction.getTransactionDateTime());
                    findViewById(R.id.tvRemainChr).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvRemainChr)).setText((100 - (OrderTransaction.getTransactionDateTime().length())) + "/100");
                }

                // Saves on each change, so closing the dialog keeps whatever was typed.
                etCommentText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Comment mode updates the remaining count and stores the text with
                        // OrderTransaction.setTransactionDate. Example: 30 characters show
                        // "70/100". The count is not enforced as a limit here.
                        if (dialogType.equalsIgnoreCase("OrderComments")) {
                            ((TextView) findViewById(R.id.tvRemainChr)).setText((100 - s.length()) + "/100");
                            OrderTransaction.setTransactionDate(s.toString());
                        } else {
                            // Remarks mode stores the text with
                            // OrderTransaction.setTransactionKeyText.
                            OrderTransaction.setTransactionKeyText(s.toString());
                        }
                    }
                });

                // Done is visible only in remarks mode, and continues only when the text is not
                // empty.
                findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Empty remarks show a toast and keep the dialog open.
                            if (etCommentText.getText().toString().length() > 0) {
                                InputMethodManager inputManager = (InputMethodManager) OrderSummaryV2.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null)
                                    inputManager.hideSoftInputFromWindow(etCommentText.getWindowToken(),0);
                                CommentDialog.this.dismiss();
                                // Dismisses the dialog, then opens the continue confirmation.
                                confirmContinue();
                            } else {
                                Toast.makeText(OrderSummaryV2.this.getApplicationContext(),
                                    OrderSummaryV2.this.getResources().getString(R.string.Msg_VarianceRemarks_Mandatory),
                                    Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            FileLogger.logException("onClick Done: "
                                , ex, OrderSummary.class.getSimpleName());

                        }
                    }
                });

            } catch (Exception ex) {
                FileLogger.logException("Dialog onCreate: "
                    , ex, CommentDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Get sales mode alert dialog
     */
    public final void showSalesModeAlert() {
        try {
            // Confirms a sales mode change that showSalesModeDialog has already written to
            // salesModeIndex. Either answer leaves salesModeIndex at the new value.
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))

                .setMessage(getString(R.string.Msg_AlertSalesMode)) // Set Message
                .setPositiveButton(getString(R.string.Msg_Yes),
                    new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            // With the sales mode flag on, Yes updates the payment type text to
                            // match salesModeIndex.
                            if (LocationConfig.getSalesModeFlag() == 1) {
                                TextView paymentType = findViewById(R.id.txtPaymentType);

                                if (salesModeIndex == 0) {
                                    FileLogger.writeTaggedLog(
                                        "Alert:Sales Mode changes from Credit to Cash",
                                        getClass().getSimpleName(),
                                        3,
                                        "TRACE");
                                    paymentType.setText(Html.fromHtml(" : <b>"
                                        + getString(R.string.LblText_Cash)
                                        + "</b>"));
                                } else if (salesModeIndex == 1) {
                                    FileLogger.writeTaggedLog(
                                        "Alert:Sales Mode changes from Cash " + "to Credit",
                                        getClass().getSimpleName(),
                                        3,
                                        "TRACE");
                                    paymentType.setText(Html.fromHtml(" : <b>"
                                        + getString(R.string.LblText_Credit) + "</b>"));
                                }
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.Msg_No),
                    new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception ex) {
            FileLogger.logException("SalesModeAlert", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Show salesmode selection dialog
     *
     * @param isDone Specifies whether the dialog was opened from the next button or from the menu
     */
    public final void showSalesModeDialog(final boolean isDone) {
        // Items come from salesModeLabels, so a cash customer sees only Cash.
        CharSequence[] items = salesModeLabels.toArray(new String[salesModeLabels.size()]);
        // Get sales mode selection dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummaryV2.this);
        builder.setTitle(getString(R.string.TitleText_SalesMode));
        // The dialog cannot be cancelled, so it closes only through OK.
        builder.setCancelable(false);
        // The current salesModeIndex is checked, or nothing when it is -1.
        builder.setSingleChoiceItems(items, salesModeIndex, new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int which) {
                (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).setEnabled(true);

                // Selections change salesModeIndex only when the sales mode flag is 1.
                if (LocationConfig.getSalesModeFlag() == 1) {
                    if (salesModeIndex != -1) {
                        // Once a mode is set, a different choice is accepted only for customers
                        // whose sales mode is not cash, and it is followed by the change alert.
                        // Example: credit customer, index 1, picking 0 sets index 0 and asks for
                        // confirmation.
                        if ((!(CustomerData.getSalesMode() == 0)) && (!(salesModeIndex == which))) {
                            salesModeIndex = which;
                            showSalesModeAlert();
                        }
                    } else {
                        // With no mode chosen yet, the choice is taken directly.
                        salesModeIndex = which;
                    }
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read before dismissing, so the checks below use the choice made in the dialog.
                int chosenSalesModeIndex = salesModeIndex;
                dialog.dismiss();
                // With no choice made, opening from the next action shows a toast and reopens the
                // dialog; opening from the menu just closes it.
                if (chosenSalesModeIndex == -1) {
                    if (isDone) {
                        Toast.makeText(OrderSummaryV2.this,
                            "Please select Salesmode",
                            Toast.LENGTH_LONG).show();
                        showSalesModeDialog(true);
                    }
                } else {
                    if (isDone) {
                        // From the next action, the same minimum and volume checks as onDoneAction
                        // follow.
                        if (isMinQuantityAndValueSatisfied()) {

                            if (LocationConfig.getVolumeCheckFlag() == 1)
                                updateVolumeCalculation(CustomerData.getCustomerId());
                            else
                                confirmContinue();
                        }
                    }
                }
            }
        });

        AlertDialog SalesModeAlert = builder.create();
        SalesModeAlert.show();
    }

    /**
     * Leaves the screen unless a scratch card was started
     */
    public final void setBackView() {
        try {
            // Any started scratch card blocks leaving and shows a message instead.
            if (scratchCardState != 0) {
                Toast.makeText(this,
                    getString(R.string.Msg_backAfterScratch),
                    Toast.LENGTH_LONG).show();
            } else {
                // The promotion applied for this summary is cancelled before finishing, so the
                // caller gets the order without it.
                new PromotionCalculator(this).cancelPreviousPromotion();
                FileLogger.writeTaggedLog("setBackView: Finish - Cancelled",
                    this.getClass().getSimpleName(), 4, "NAV");
                // RESULT_CANCELED tells the caller the order was not completed.
                setResult(RESULT_CANCELED);
                finish();
                // Search history is written after finish is requested; finish does not stop the
                // rest of this method.
                AppUtils.saveHistoryToFile(this);
            }
        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Prints or mails the document based on option
     *
     * @param documentPath  String
     * @param documentOrder int 1: print, 2: email
     * @param docIndex      int 8: order document, otherwise price list
     */
    public void shareDocument(String documentPath, int documentOrder, int docIndex) {
        // Remains empty when the alternate language setting is null or matches none of the rules
        // below.
        String emailAddr = "";
        try {
            // Option 1 prints, and only when the license note contains LABEL_PRINT_TYPE; otherwise
            // nothing is sent.
            if (documentOrder == 1) {
                if (LocationConfig.getLicenseNote().contains(LABEL_PRINT_TYPE)) {
                    LabelPrinter labelPrinter = new LabelPrinter(OrderSummaryV2.this);
                    labelPrinter.printLabel(documentPath, "", "");
                }
            } else if (documentOrder == 2) {
                // AppUtils.busy is cleared before the mail is prepared.
                AppUtils.busy = false;
                // The alternate language setting picks the address: "0" or blank uses the report
                // address, "1" the customer's address, and a valid email address is used directly.
                if (LocationConfig.getAltLanguage() != null) {
                    if (LocationConfig.getAltLanguage().equalsIgnoreCase("0") ||
                        (LocationConfig.getAltLanguage().trim().equalsIgnoreCase(""))) {
                        emailAddr = AppUtils.getReportEmail();
                    } else if (LocationConfig.getAltLanguage().equalsIgnoreCase("1")) {
                        emailAddr = CustomerSession.getEmail();
                    } else if (LocationConfig.getAltLanguage().length() > 0
                        && CommonMethodsV2.isValidEmail(
                        LocationConfig.getAltLanguage())) {
                        emailAddr = LocationConfig.getAltLanguage();
                    }
                }
                // Attachments are named by file name, and the name depends on the platform level.
                String[] filePath;
                // Document 8 attaches a PDF on API 19 or higher, with the document number in its
                // name for PRE_ORDER_TYPE; below API 19 it attaches a text file.
                if (docIndex == 8) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        if (LocationConfig.getLicenseNote().equals(PRE_ORDER_TYPE)) {
                            filePath = new String[]{"PreOrderDocument" + FeatureSettings.getDocumentNumber() + ".pdf"};
                        } else {
                            filePath = new String[]{"PreOrderDocument.pdf"};
                        }
                    } else {
                        filePath = new String[]{"PreOrderDocument.txt"};
                    }
                    // Mail type 6 is used for the order document and 9 for the price list.
                    AppUtils.sendMail(emailAddr,
                        6,
                        getString(R.string.LblText_PreOrderDocument),
                        filePath);
                } else {
                    // The price list attaches both PDF and CSV on API 19 or higher, otherwise a
                    // text file.
                    if (Build.VERSION.SDK_INT >= 19) {
                        filePath = new String[]{"PriceListDocument" + ".pdf", "PriceListDocument" + ".csv"};
                    } else {
                        filePath = new String[]{"PriceListDocument" + ".txt"};
                    }
                    AppUtils.sendMail(emailAddr,
                        9,
                        getString(R.string.LblText_PreOrderPriceList),
                        filePath);
                }
            }
        } catch (Exception ex) {
            FileLogger
                .logException("shareDocument", ex, InvoiceSummaryV2.class.getSimpleName());
        }

    }

    /**
     * Asks the user whether to print or email the document and creates it
     *
     * @param docIndex int 8: order document, 9: price list
     */
    public final void showDraftDocumentDialog(final int docIndex) {
        try {
            // When promotions are not kept, lines of kinds 5 and 6 are spread over the tracked
            // items the first time a document is requested; isPrinted stops this from running
            // again.
            if (LocationConfig.getKeepPromotionsFlag() == 0 && !isPrinted) {
                for (OrderTransaction.OrderLine promoLine : OrderTransaction.orderLines) {
                    if (promoLine.getLineKind() != 6 && promoLine.getLineKind() != 5) {
                        continue;
                    }
                    // Changes trackedItems, the shared order line list, in place.
                    OrderTransaction.distributeLineDiscount(trackedItems, promoLine, 2);
                }
                isPrinted = true;
            }
            String message;
            String positiveText;
            String negativeText;
            // Barcode mode 1 offers print only and 2 email only; any other value offers both, with
            // print as the positive button and email as the negative.
            if (LocationConfig.getBarcodeMode() == 1) {
                message = getString(R.string.Msg_DoyouwantPrint);
                positiveText = getString(R.string.Msg_Yes);
                negativeText = getString(R.string.Msg_No);
                // documentOption 1 means print, 2 email and 3 both; shareDocument receives it,
                // after 3 is changed to 1 in the print path.
                documentOption = 1;
            } else if (LocationConfig.getBarcodeMode() == 2) {
                message = getString(R.string.Msg_DoyouwantEmail);
                positiveText = getString(R.string.Msg_Yes);
                negativeText = getString(R.string.Msg_No);
                documentOption = 2;
            } else {
                message = getString(R.string.Msg_DoyouwantPrintEmail);
                positiveText = getString(R.string.TitleText_Print);
                negativeText = getString(R.string.LblText_email);
                documentOption = 3;
            }
            // A copy of allItems, so unordered items added for the document do not reach the list
            // on screen.
            final ArrayList<OrderLines.OrderLine> documentItems = new ArrayList<>(allItems);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            // The positive button creates the chosen document and shares it using documentOption.
            builder.setMessage(message).setCancelable(true).setPositiveButton(positiveText, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    String toastText;
                    // Pre-order documents need their feature flag, and a license note that has a
                    // writer.
                    if (isPreOrder) {
                        if (docIndex == 8) {
                            // With the pre-order document flag off, the button does nothing.
                            if (FeatureSettings.getPreOrderDocumentFlag() != 1) {
                                return;
                            }
                            // Only these three license notes have a pre-order document writer;
                            // others get a not-available toast.
                            if (LocationConfig.getLicenseNote().equals(DOCUMENT_TYPE)
                                || LocationConfig.getLicenseNote().equals(PRE_ORDER_TYPE)
                                || LocationConfig.getLicenseNote().equals(PO_NUMBER_TYPE_1)) {
                                // With the flag on, tracked items not in the order are added with
                                // quantity 0 and display "0/0", but only when in stock or with
                                // item status 0 or 3. Status -1 items are never added.
                                if (LocationConfig.getAddUnorderedItemsFlag() == 1) {
                                    for (int i = 0; i < trackedItems.size(); i++) {
                                        OrderLines.OrderLine line = trackedItems.get(i);
                                        if (line.getItemStatus() != -1 && !containsItemCode(line.getItemCode())
                                            && (line.getStockQty() > 0.0 || line.getItemStatus() == 0 || line.getItemStatus() == 3)) {
                                            line.setOrderQty(0.0);
                                            line.setOrderDisplay("0/0");
                                            documentItems.add(line);
                                        }
                                    }
                                }
                                // API 19 or higher writes a PDF chosen by license note; lower
                                // levels write a text document.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    if (LocationConfig.getLicenseNote().equals(DOCUMENT_TYPE)) {
                                        documentPath = new OrderPdfWriter().create(OrderSummaryV2.this, documentItems);
                                        // When both options were offered, the positive button
                                        // means print.
                                        if (documentOption == 3) {
                                            documentOption = 1;
                                        }
                                    } else if (LocationConfig.getLicenseNote().equals(PRE_ORDER_TYPE)) {
                                        documentPath = new PreOrderPdfWriter().create(OrderSummaryV2.this, documentItems, barcodeEnabled);
                                        if (documentOption == 3) {
                                            documentOption = 1;
                                        }
                                        // The barcode choice applies to one document only.
                                        barcodeEnabled = false;
                                    } else if (LocationConfig.getLicenseNote().equals(PO_NUMBER_TYPE_1)) {
                                        // For PO_NUMBER_TYPE_1, documentOption is left as it is.
                                        documentPath = new OrderInvoiceReport().create(OrderSummaryV2.this, documentItems, null);
                                    }
                                } else {
                                    documentPath = new OrderTextWriter().create(OrderSummaryV2.this, documentItems);
                                    if (documentOption == 3) {
                                        documentOption = 1;
                                    }
                                }
                                // Returns straight after sharing, so the toast at the end is
                                // skipped.
                                shareDocument(documentPath, documentOption, docIndex);
                                return;
                            }
                            toastText = getString(R.string.Msg_EmailNotAvailable);
                        } else {
                            // The price list needs index 9, the pre-order price list flag, and the
                            // DOCUMENT_TYPE license note.
                            if (docIndex != 9 || FeatureSettings.getPreOrderPriceListFlag() != 1) {
                                return;
                            }
                            if (LocationConfig.getLicenseNote().equals(DOCUMENT_TYPE)) {
                                // On API 19 or higher a CSV is also written next to the PDF, and
                                // shareDocument attaches both when emailing.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    documentPath = new PriceListPdfWriter().create(OrderSummaryV2.this, allItems,
                                        selectedSetQty, selectedSetQtyUom);
                                    new PriceListCsvExporter().create(OrderSummaryV2.this, allItems,
                                        selectedSetQty, selectedSetQtyUom);
                                } else {
                                    documentPath = new PriceListTextWriter().create(OrderSummaryV2.this, allItems,
                                        selectedSetQty, selectedSetQtyUom);
                                }
                                if (documentOption == 3) {
                                    documentOption = 1;
                                }
                                shareDocument(documentPath, documentOption, docIndex);
                                return;
                            }
                            toastText = getString(R.string.Msg_EmailNotAvailable);
                        }
                    } else {
                        // Regular orders produce only the draft order document; index 9 does
                        // nothing here.
                        if (docIndex != 8) {
                            if (docIndex == 9) {
                                FeatureSettings.getDraftPriceListFlag();
                            }
                            return;
                        }
                        if (FeatureSettings.getDraftDocumentFlag() != 1) {
                            return;
                        }
                        // The draft document needs a license note containing LABEL_PRINT_TYPE;
                        // others get a print-not-available toast.
                        if (LocationConfig.getLicenseNote().contains(LABEL_PRINT_TYPE)) {
                            documentPath = new DraftDocumentWriter().create(OrderSummaryV2.this, allItems, FlagHolder.defaultMode);
                            if (documentOption == 3) {
                                documentOption = 1;
                            }
                            shareDocument(documentPath, documentOption, docIndex);
                            return;
                        }
                        toastText = getString(R.string.Msg_PrintNotAvailable);
                    }
                    // Reached only when no document was produced for this license note.
                    Toast.makeText(OrderSummaryV2.this, toastText, Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button emails only when both options were offered; otherwise it
                    // just closes the dialog.
                    if (documentOption == 3 && docIndex == 8) {
                        // Here unordered items are added whatever their stock, as long as their
                        // status is not -1.
                        if (LocationConfig.getAddUnorderedItemsFlag() == 1) {
                            for (int i = 0; i < trackedItems.size(); i++) {
                                OrderLines.OrderLine line = trackedItems.get(i);
                                if (line.getItemStatus() != -1 && !containsItemCode(line.getItemCode())) {
                                    line.setOrderQty(0.0);
                                    line.setOrderDisplay("0/0");
                                    documentItems.add(line);
                                }
                            }
                        }
                        // On API 19 or higher, DOCUMENT_TYPE and PRE_ORDER_TYPE get a PDF. Other
                        // license notes create none, so the last documentPath is shared again.
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (!LocationConfig.getLicenseNote().equals(DOCUMENT_TYPE)) {
                                if (LocationConfig.getLicenseNote().equals(PRE_ORDER_TYPE)) {
                                    documentPath = new PreOrderPdfWriter().create(OrderSummaryV2.this, documentItems, barcodeEnabled);
                                    barcodeEnabled = false;
                                }
                            } else {
                                documentPath = new OrderPdfWriter().create(OrderSummaryV2.this, documentItems);
                            }
                            // Always shared as email, whatever documentOption holds.
                            shareDocument(documentPath, 2, docIndex);
                        } else if (!LocationConfig.getLicenseNote().equals(DOCUMENT_TYPE)
                            && !LocationConfig.getLicenseNote().equals(PRE_ORDER_TYPE)) {
                            Toast.makeText(OrderSummaryV2.this,
                                getString(R.string.Msg_EmailNotAvailable), Toast.LENGTH_SHORT).show();
                        } else {
                            documentPath = new OrderTextWriter().create(OrderSummaryV2.this, documentItems);
                            shareDocument(documentPath, 2, docIndex);
                        }
                    } else if (documentOption == 3 && docIndex == 9) {
                        // The price list email is available only for DOCUMENT_TYPE.
                        if (!LocationConfig.getLicenseNote().equals(DOCUMENT_TYPE)) {
                            Toast.makeText(OrderSummaryV2.this,
                                getString(R.string.Msg_EmailNotAvailable), Toast.LENGTH_SHORT).show();
                        } else {
                            if (Build.VERSION.SDK_INT >= 19) {
                                documentPath = new PriceListPdfWriter().create(OrderSummaryV2.this, allItems,
                                    selectedSetQty, selectedSetQtyUom);
                                new PriceListCsvExporter().create(OrderSummaryV2.this, allItems,
                                    selectedSetQty, selectedSetQtyUom);
                            } else {
                                documentPath = new PriceListTextWriter().create(OrderSummaryV2.this, allItems,
                                    selectedSetQty, selectedSetQtyUom);
                            }
                            shareDocument(documentPath, 2, docIndex);
                        }
                    }
                    // Closing the dialog does not wait for the document to be created or shared.
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception ex) {
            FileLogger.logException("showDraftDocumentCustomerDialog", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Shows the code selection dialog
     */
    public final void showCodeSelection() {
        // The item labels are also compared with the selection below, so they must match the
        // resource strings exactly.
        final CharSequence[] items = {getString(R.string.LblText_SAPCode), getString(R.string.LblText_BarCode)};
        // Cleared each time, so a new dialog starts with no choice.
        selectedCodeType = "";

        try {
            // No item is checked at first; OK with no choice continues without barcodes.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderSummaryV2.this)
                .setTitle(getString(R.string.LblText_SelectCode))
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Stores the label text, not the index.
                        selectedCodeType = items[item].toString();
                    }
                })
                .setPositiveButton(getString(R.string.Msg_Ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the barcode label sets barcodeEnabled; it is not cleared here
                            // if already set.
                            if (selectedCodeType.equals(getString(R.string.LblText_BarCode))) {
                                barcodeEnabled = true;
                            }
                            // Either choice continues to the document dialog for index 8.
                            showDraftDocumentDialog(8);
                            dialog.dismiss();
                        }
                    });

            AlertDialog collectionAlert = alertDialog.create();
            collectionAlert.show();

        } catch (Exception ex) {
            FileLogger
                .logException("showCodeSelection", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Label of the code picked in showCodeSelection.
     */
    public String selectedCodeType;
    /**
     * Set by showDraftDocumentDialog before its dialog opens, and changed from 3 to 1 in the print
     * path.
     */
    public int documentOption = 0;

    /**
     * Gets confirmation to go further
     */
    public final void confirmContinue() {
        // Last confirmation before finishing; it cannot be cancelled by tapping outside.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderSummaryV2.this);
        alertDialog.setTitle(getString(R.string.Msg_Prompt));
        alertDialog.setMessage(getString(R.string.Msg_DoUWantToContinue))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.Msg_Yes),
                new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                        // When startScratchCard launches the game it returns false, and finishing
                        // waits for the result to return.
                        if (startScratchCard()) processDoneClick();
                        dialog.dismiss();
                    }
                })
            .setNegativeButton(getString(R.string.Msg_No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Changes only the button label; no order state is touched.
     */
    public void toggleTrancTypeClick(View view) {
        try {
            // Looked up on each call; the button's presence depends on the inflated layout.
            Button btnToggleTrancType = findViewById(R.id.btnToggleTrancType);
            btnToggleTrancType.setText(btnToggleTrancType.getText()
                .equals(getString(R.string.LblText_Credit)) ?
                getString(R.string.LblText_Cash) :
                getString(R.string.LblText_Credit));
        } catch (Exception e) {
            FileLogger.logException("toggleTrancTypeClick", e, OrderSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Creates a cell layout for a custom norm
     *
     * @return LinearLayout
     */
    public final LinearLayout createNormLayout() {
        // Each cell takes weight 1 of its row's weight sum of 2, so two cells share the width
        // evenly.
        LinearLayout layout = new LinearLayout(this, null, R.style.linSubHeader);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        layout.setPadding(0, 1, 0, 1);
        layout.setWeightSum(1.0F);
        // Minimum cell height in pixels.
        layout.setMinimumHeight(68);
        return layout;
    }

    /**
     * Set once norm promotions have been spread over the order lines, so later documents do not
     * spread them again.
     */
    public boolean isPrinted = false;
    /**
     * Path of the last created document, shared by both dialog buttons.
     */
    public String documentPath = "";

    /**
     * Gets whether minimum quantity and value is satisfied
     *
     * @return boolean
     */
    public boolean isMinQuantityAndValueSatisfied() {
        try {
            // A positive minimum order quantity is checked against totalQuantityCount, with the
            // shortfall shown. Example: minimum 50 and count 42 show 8.
            if ((CustomerSalesInfo.getMinimumOrderQuantity() > 0)
                && (totalQuantityCount < CustomerSalesInfo.getMinimumOrderQuantity())) {
                // Yes continues despite the shortfall, through the volume check or straight to the
                // scratch card and finish, without the usual confirmation.
                AlertDialog.Builder minquantmsg = new AlertDialog.Builder(this);
                minquantmsg.setTitle(getString(R.string.Msg_Prompt));
                minquantmsg.setMessage(
                    getString(R.string.Msg_MinorderQunatity1) + " " +
                        AppUtils.roundDecimal(CustomerSalesInfo.getMinimumOrderQuantity()
                            - totalQuantityCount, AppStartup.getDecimalPlaces()) +
                        " " + getString(R.string.Msg_MinorderQunatity2))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                if (LocationConfig.getVolumeCheckFlag() == 1) {
                                    updateVolumeCalculation(CustomerData.getCustomerId());
                                } else {
                                    if (startScratchCard()) processDoneClick();
                                }
                                dialog.dismiss();
                            }
                        })
                    .setNegativeButton(getString(R.string.Msg_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = minquantmsg.create();
                alert.show();
                // False means a prompt is showing and the caller must not continue on its own.
                return false;
            }
            // The minimum value check parses the header's formatted total after removing commas.
            // Example: minimum 500 and total 420 show 80 missing.
            if ((CustomerSalesInfo.getMinimumOrderValue() > 0)
                && (Double.parseDouble(orderValueText.replace(",", "")) < CustomerSalesInfo.getMinimumOrderValue())) {
                AlertDialog.Builder minmsg = new AlertDialog.Builder(this);
                minmsg.setTitle(getString(R.string.Msg_Prompt));
                minmsg.setMessage(
                    getString(R.string.Msg_MinorderValue1) + " " +
                        AppUtils.roundDecimal(CustomerSalesInfo.getMinimumOrderValue() -
                                Double.parseDouble(orderValueText.replace(",", "")),
                            AppStartup.getDecimalPlaces()) +
                        " " + getString(R.string.Msg_MinorderValue2))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                if (LocationConfig.getVolumeCheckFlag() == 1) {
                                    updateVolumeCalculation(CustomerData.getCustomerId());
                                } else {
                                    if (startScratchCard()) processDoneClick();
                                }
                                dialog.dismiss();
                            }
                        })
                    .setNegativeButton(getString(R.string.Msg_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = minmsg.create();
                alert.show();
                return false;
            }

            // True only when both checks pass, or when neither minimum is set.
            return true;

        } catch (Exception ex) {
            FileLogger.logException("isMinQuantityAndValueSatisfied", ex, OrderSummaryV2.class
                .getSimpleName());
        }

        // False after an exception, so a failed check stops the caller.
        return false;
    }

    /**
     * Starts the scratch screen if exists
     *
     * @return boolean
     */
    public final boolean startScratchCard() {
        try {
            // The game is launched only when the order earned a scratch amount and no result has
            // come back yet.
            if (scratchCardAmount > 0 && scratchCardState != 2) {
                // State 1 marks the game as started, which blocks setBackView.
                scratchCardState = 1;
                Intent scratchIntent = new Intent(OrderSummaryV2.this, ScratchCardGame.class);
                scratchIntent.putExtra("Intent_TransactionType", FlagHolder.defaultMode);
                // Request code 1 sends the result to the scratch card branch of onActivityResult.
                startActivityForResult(scratchIntent, 1);
                // False tells callers not to finish yet; onActivityResult reloads the screen after
                // the game.
                return false;
            }
        } catch (Exception ex) {
            FileLogger
                .logException("startScratchCard", ex, OrderSummaryV2.class.getSimpleName());
        }

        // True means there is no game to play, so the caller may finish.
        return true;
    }

    /**
     * Contains logic to be performed on clicking next button
     */
    public void processDoneClick() {
        try {
            FileLogger.writeTaggedLog("btnDone", this.getClass().getSimpleName(),
                4, "NAV");

            // Use the selected sales mode, else the customer's sales mode
            OrderTransaction
                .setOrderTypeFlagValue(
                    (salesModeIndex == -1) ? CustomerData.getSalesMode()
                        : (byte) salesModeIndex);
            // Available credit is the limit minus the balance due plus the order amount. Example:
            // limit 1000, balance 700, order amount 100 give 400, so an orderTotal of 450 for a
            // credit customer exceeds it.
            double custBal = CreditControl.getCreditLimit()
                - CreditControl.getCustomerBalanceDue()
                + CreditControl.getOrderAmount();

            // Over-limit handling applies only to customers whose own sales mode is credit.
            if (orderTotal > custBal && CustomerData.getSalesMode() == 1) {
                // Without bank credit, an over-limit order has its order type flag set to 1.
                if (CustomerSalesInfo.getBankCreditEnabled() == 0)
                    OrderTransaction
                        .setOrderTypeFlag((byte) 1);

                // Pre-orders are saved from the displayed rows and finish with RESULT_OK even over
                // the limit.
                if (isPreOrder) {
                    dbHelper.savePreOrder(orderLines);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    // Without bank credit, a warning is shown, and achievements are updated and
                    // the screen finished only after OK.
                    if (CustomerSalesInfo.getBankCreditEnabled() == 0) {

                        new AlertDialog.Builder(OrderSummaryV2.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.MenuBtnText_Order))
                            .setMessage(getString(R.string.Msg_CreditLimit_Exceeded))
                            .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog(
                                        " Credit limit exceeded - " +
                                            "Ok clicked Finish OK", getClass().getSimpleName(),
                                        3, "NAV");
                                    (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).setEnabled(false);
                                    // Achievements are updated from the tracked lines and the
                                    // previous transaction key before finishing.
                                    TransactionBase.updateAchievements(OrderSummaryV2.this,
                                        trackedItems,
                                        prevTransactionKey);
                                    setResult(RESULT_OK,
                                        new Intent());
                                    finish();

                                }
                            }).show();
                    } else {
                        // With bank credit, the over-limit order finishes at once.
                        FileLogger.writeTaggedLog(" Order Summary - " +
                            "Finish OK", this.getClass().getSimpleName(), 3, "NAV");
                        TransactionBase.updateAchievements(this, trackedItems, prevTransactionKey);
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
            } else {
                FileLogger.writeTaggedLog(" Order Summary - " +
                    "Finish OK", this.getClass().getSimpleName(), 3, "NAV");
                // Pre-orders save their rows; regular orders update achievements.
                if (isPreOrder) {
                    dbHelper.savePreOrder(orderLines);
                } else {
                    TransactionBase.updateAchievements(this, trackedItems, prevTransactionKey);
                }
                setResult(RESULT_OK, new Intent());
                finish();
            }

            // Runs as soon as the method reaches it, even while the over-limit warning is still
            // open.
            AppUtils.saveHistoryToFile(this);

        } catch (Exception ex) {
            FileLogger.logException("ProcessDoneClick", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Stays null if building the picker fails, which leaves the dialog not created.
        Dialog retVal = null;
        try {
            // An English locale keeps the digits that the substrings below parse.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
            // The transaction date text is reformatted as dd/MM/yyyy, so characters 0 to 1 hold
            // the day, 3 to 4 the month, and 6 onward the year.
            String tempDate = AppUtils.formatDateWithYearFlag(
                OrderTransaction.getTransactionDateText(),
                formatter,
                true);
            int year = Integer.valueOf(tempDate.substring(6));
            // DatePickerDialog months start at 0, so one is subtracted from the parsed month.
            int month = Integer.valueOf(tempDate.substring(3, 5)) - 1;
            int day = Integer.valueOf(tempDate.substring(0, 2));
            // Every dialog id gets the same picker, which is why changing datePickerId forces a
            // fresh one.
            return new DatePickerDialog(this, dateSetListener, year, month, day);
        } catch (Exception e) {
            FileLogger.logException("onCreateDialog", e, OrderSummaryV2.class.getSimpleName());
        }
        return retVal;
    }

    /**
     * Accepts today or later as the delivery date. Earlier dates are replaced by today and an
     * alert is shown.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {

                // Month and day are zero-padded to two digits. Example: monthOfYear 2 gives "03",
                // and day 7 gives "07".
                String month = monthOfYear < 9 ? "0" + (monthOfYear + 1) : String.valueOf(
                    (monthOfYear + 1));
                String day = dayOfMonth <= 9 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                //To get Current Date
                Calendar mCalendar = Calendar.getInstance();
                // Today's date is built in the same padded year-month-day form, so both values
                // parse with one formatter.
                int mYear = mCalendar.get(Calendar.YEAR);
                int mMonth = mCalendar.get(Calendar.MONTH);
                mMonth = mMonth + 1;
                int mDay = mCalendar.get(Calendar.DATE);
                String cMonth = mMonth < 10 ? "0" + mMonth : String.valueOf(mMonth);
                String cDay = mDay < 10 ? "0" + mDay : String.valueOf(mDay);
                // Both strings use yyyy-MM-dd, which the formatter below parses into comparable
                // dates.
                String selected = year + "-" + month + "-" + day;
                String current = mYear + "-" + cMonth + "-" + cDay;

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date dateCompareOne = formatter.parse(current);
                Date dateCompareTwo = formatter.parse(selected);

                // A selected date before today is replaced by today, stored with
                // OrderTransaction.setPriceTierText, and shown in the app's date format.
                if (dateCompareOne.compareTo(dateCompareTwo) > 0) {
                    OrderTransaction.setPriceTierText(current);
                    deliveryDateField.setText(AppUtils.formatDateWithYearFlag(current,
                        AppStartup.getDateFormat(),
                        false));
                    new AlertDialog.Builder(OrderSummaryV2.this)
                        .setMessage(R.string.Msg_Past_Date_Not_Allowed)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    // Moves to a new dialog id, so the next tap builds a picker rather than
                    // reusing the cached one.
                    datePickerId++;
                } else {
                    // The chosen date is stored in yyyy-MM-dd form and shown in the app's date
                    // format.
                    OrderTransaction.setPriceTierText(selected);
                    deliveryDateField.setText(AppUtils.formatDateWithYearFlag(selected,
                        AppStartup.getDateFormat(),
                        false));
                }
            } catch (Exception e) {
                FileLogger.logException("mDateSetListener", e, getClass().getSimpleName());
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Closes the items-left prompt when the screen is paused.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        } catch (Exception ex) {
            FileLogger
                .logException("onPause", ex, OrderSummaryV2.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The app language is applied again on every resume.
            AppUtils.setLanguage(this);
        } catch (Exception e) {
            FileLogger.logException("onResume", e, OrderSummaryV2.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // The activity is reported as destroyed before the superclass tears it down.
        AppUtils.clearDestroyedActivity(this, "OrderSummary - onDestroy");
        super.onDestroy();
    }

}
