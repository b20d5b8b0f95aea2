/*
 * Shows a read-only summary of the current invoice order before it is confirmed: header totals,
 * tax and discount figures, norm or perfect-store targets, and one list row per ordered item.
 * onCreate picks a header layout from the license note and binds views in initialize. When any
 * order line total or the net amount is negative, it shows a blocking dialog that cancels
 * promotions and closes the screen. Each onResume calls loadViewInThread, which queues
 * loadHeaderData, loadHighlightedHeaderData and loadInvoiceSummaryData on the main thread in that
 * order; the first refills the shared lineItems list that the third and the search filter read.
 * Leaving sets a result for the caller: RESULT_OK after confirmation, RESULT_CANCELED on going
 * back, or 2 or 3 with a normID extra when an unmet target is tapped.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.presales.finalise.InvoiceWriter;
import app.presales.finalise.TransactionFinaliser;
import app.core.model.OrderLines;
import app.core.model.ReportData;
import app.report.OrderInvoiceReport;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.PoReferenceDialog;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.PremiumOrder;
import com.evdenor.xnapppresales.forms.PromotionSummary;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Results seen by the caller are RESULT_CANCELED (the default set in onCreate), RESULT_OK on
 * confirmation, and 2 or 3 with an int "normID" extra when a red norm entry or header value is
 * tapped.
 */
public class InvoiceSummaryV2 extends XnappBaseActivity {
    private ListView listView;
    /**
     * Refers to InvoiceSales.mainOrderList itself, set in initialize, so it holds every order line
     * including those with zero quantity; loadHeaderData picks the visible ones out of it.
     */
    private ArrayList<OrderLines.OrderLine> salesLines;
    private TextView totalValueView;
    private TextView lineCountView;
    /**
     * An empty value means no filter. It is set by the search box and cleared when the back key
     * collapses the search view.
     */
    private CharSequence searchText = "";
    /**
     * orderTotal is compared with the credit headroom in saveInvoice. totalDiscount is summed from
     * per-line tax in loadInvoiceSummaryData and, when zero, hides every row's tax text in the
     * adapter. totalAvailableQty and marketDemandQty drive the no-stock prompt in setResultOk.
     */
    private double orderTotal = 0, totalDiscount = 0, totalAvailableQty = 0, marketDemandQty = 0;
    private TextView custBalView;
    private XnappPreSalesMain app;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the loader thread run on the main thread.
     */
    public android.os.Handler uiHandler = new android.os.Handler();
    private TextView taxTitleView;
    private double subtotal = 0;
    private int lineCount = 0;
    private double taxTotal = 0;
    private double discountTotal = 0;
    /**
     * Norm lines of the first and second compliance categories. They keep their previous contents
     * when fewer than two categories exist.
     */
    private ArrayList<OrderLines.OrderLine> demandLines = new ArrayList<>();
    private ArrayList<OrderLines.OrderLine> freeLines = new ArrayList<>();
    private TextView headerValue1View;
    private TextView headerValue2View;
    /**
     * Per-load counts of achieved entries for the two compliance categories; reset at the start of
     * each highlighted-header load.
     */
    private int promoCount = 0;
    private int freeCount = 0;
    /**
     * Order lines with a positive order quantity, or a positive demand quantity when market demand
     * is on. The list object is created once in initialize, then cleared and refilled by
     * loadHeaderData. filterData, PremiumOrder and the summary list read it.
     */
    private ArrayList<OrderLines.OrderLine> lineItems;
    private LinearLayout headerRow2;
    /**
     * Original text colours of the two header values, captured in initialize so a value whose
     * target is met can be restored from red.
     */
    private ColorStateList headerValue1Colors, headerValue2Colors;
    /**
     * Static, so one list is shared by every instance of this activity and outlives it.
     * loadInvoiceSummaryData clears and rebuilds it on each load.
     */
    public static ArrayList<SummaryItem> invoiceItems = new ArrayList<SummaryItem>();
    private TextView custCodeView;
    private double amountWithVat = 0.0;
    private TextView volDiscountView;
    /**
     * sumPrice and sumQty are accumulated by bindNormView across the custom-norm grid. They are
     * zeroed only in onResume, not when the grid is rebuilt.
     */
    private double sumPrice = 0.0;
    private int sumQty = 0;
    private TextView totalQtyTitleView;
    /**
     * Holds only the perfect-store "items left" alert so onPause can dismiss it.
     */
    private AlertDialog activeDialog;
    private TextView netAmtView;
    private TextView totalQtyView;
    /**
     * Set to false before opening PremiumOrder or PromotionSummary so the perfect-store alert is
     * not raised again on return. It is set back to true in onCreate and when that alert's Yes is
     * chosen.
     */
    private boolean shouldRefresh = true;
    /**
     * Empty until prepareSubMenu runs; then holds the PO Reference, PO Number or MI number label
     * used for the menu item and the mandatory prompt.
     */
    private String poLabel="";
    /**
     * Extra keys of the result intent built when printer lines mode is 2.
     */
    public static String poReferenceExtra = "POREFERENCE", commentsExtra = "COMMENTS";
    private String documentNumber = "";
    /**
     * 1 for print, 2 for email, 3 for a print-or-email choice, chosen by printer port in
     * showPrintEmailPrompt.
     */
    private int documentType = 0;
    public ProgressDialog progressDialog;
    private TextView schemeValView;
    /**
     * Assigned by the SummaryAdapter constructor; the adapter reads this outer field rather than a
     * field of its own.
     */
    private ArrayList<SummaryItem> summaryItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_summary_v2);
        FileLogger.writeTaggedLog("onCreate", InvoiceSummaryV2.class.getSimpleName(), android.util.Log.INFO, "NAV");
        setupToolbars(true, true, true, true, true, new int[]{103, R.id.item_next}, new int[]{102}, getString(R.string.TitleText_InvoiceSummary));
        ViewStub stub = (ViewStub) findViewById(R.id.headerStub);
        // The Vietnamese-style header is used when the license note equals any one of eleven
        // license constants; otherwise the Thai-style header is used. initialize, loadHeaderData
        // and the row builder test the same list, so their view lookups and formats follow
        // whichever header was inflated here. A change to the list needs the same change in each
        // place.
        stub.setLayoutResource(!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE_2) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE_2) ? R.layout.order_summary_header_th_v1 : R.layout.order_summary_header_vn_v1);
        // Inflation must precede initialize, which looks up views that live in the stub's header
        // layout.
        stub.inflate();
        try {
            shouldRefresh = true;
            // Starts with a cancelled result so that leaving by a path that sets no result, such
            // as the system finishing the activity, reports a cancel.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);

            initialize();
            // isPromotionValueLow returns true when it has shown its closing dialog. The app's
            // minimum-SKU and quota alerts are then skipped, so they never stack above a screen
            // that is about to close.
            if (!isPromotionValueLow()) {
                // A non-empty currentScreen string from the application object is shown as the
                // message of a minimum-SKU alert.
                if (!app.currentScreen.isEmpty())
                    AppUtils.showAlertDialog(this, getString(R.string.LblText_MinSKU), app.currentScreen);
                // The quota alert is shown when either of the two application strings is
                // non-empty; both are passed through to AppUtils.showQuotaAlert.
                if (!app.appVersion.isEmpty() || !app.mode.isEmpty()) {
                    AppUtils.showQuotaAlert(this, app.appVersion, app.mode);
                }
            }
            FileLogger.writeTaggedLog("OnCreate:End", this.getClass().getSimpleName(), android.util.Log.INFO, "NAV");
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The norm sums must be zeroed before each reload because bindNormView adds to them
            // every time the grid is built. For example, two norms with totals 10 and 6 give
            // sumPrice 16; without this reset a second resume would make it 32 and skew the
            // items-left alert.
            sumPrice = 0.0;
            sumQty = 0;
            // The language is applied before the reload so labels built from string resources use
            // the current locale.
            AppUtils.setLanguage(this);
            // Reloads the header, targets and list on every resume, including the return from
            // PremiumOrder or PromotionSummary, so edits made there appear.
            loadViewInThread();
        } catch (Exception ex) {
            FileLogger.logException("onResume", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only the perfect-store alert is tracked. Dismissing it here keeps the dialog from
            // outliving a paused or finishing window.
            if (activeDialog != null)
                activeDialog.dismiss();
        } catch (Exception ex) {
            FileLogger.logException("onPause", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(int id) {
        try {
            // The date is formatted as dd/MM/yyyy with an English locale, so fixed substrings can
            // be cut: characters 0-1 are the day, 3-4 the month and 6 onward the year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
            String date = AppUtils.formatDateWithYearFlag(RouteControlDao.getCurrentDate(), simpleDateFormat, true);
            int year = Integer.valueOf(date.substring(6));
            // DatePickerDialog takes zero-based months, so the one-based month from the string is
            // reduced by one; for example "03" becomes 2.
            int month = Integer.valueOf(date.substring(3, 5)) - 1;
            int day = Integer.valueOf(date.substring(0, 2));
            return new DatePickerDialog(this, mDateSetListener, year, month, day);
        } catch (Exception ex) {
            FileLogger.logException("onCreateDialog", ex, InvoiceSummaryV2.class.getSimpleName());
            // Returning null after a failure means no dialog is created for the request.
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, not auto-repeats. Returning true consumes it, so
        // the activity is never closed directly by the back key; it either collapses the search
        // view or asks for confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
            if (toolbar.hasExpandedActionView()) {
                // Collapsing the search view clears the stored search text.
                toolbar.collapseActionView();
                searchText = "";
            } else
                showBackDialog();
            return true;
        }
        // Other keys are reported as not handled.
        return false;
    }

    @Override
    public void onSearchQueryChanged(String searchText) {
        FileLogger.writeTaggedLog("OnSearch:" + searchText, InvoiceSummaryV2.class.getSimpleName(), android.util.Log.INFO, "NAV");
        // The new text replaces the filter, the list is refiltered, and the query is saved to the
        // search history.
        this.searchText = searchText;
        filterData();
        AppUtils.saveHistory(this, searchText);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // R.id.item_next comes from the footer toolbar; ids 0 to 5 are the overflow items created
        // in prepareSubMenu.
        switch (item.getItemId()) {
            case R.id.item_next:
                // With PO reference mode 2 the order cannot be confirmed while the sales order
                // type is null or blank. That value is what the result intent carries as the PO
                // reference, so the user is sent to enter it first.
                if (LocationConfig.getPoReferenceMode() == 2 && (InvoiceWriter.getSalesOrderType() == null || InvoiceWriter.getSalesOrderType().trim().equals(""))) {
                    FileLogger.writeTaggedLog("Alert:POReference Mandatory", InvoiceSummaryV2.class.getSimpleName(), android.util.Log.DEBUG, "NAV");
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.Msg_Prompt));
                    // poLabel is filled in prepareSubMenu, so the prompt names the field with the
                    // same wording as the menu item.
                    alert.setMessage(poLabel + " " + getString(R.string.Msg_PoPrompt));
                    alert.setCancelable(true);
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else
                    showDoneDialog();
                return true;
            case 0:
                FileLogger.writeTaggedLog("Invoice Comments", InvoiceSummaryV2.class.getSimpleName(), android.util.Log.INFO, "NAV");
                // Opens the note editor, which writes every change straight into InvoiceWriter.
                CommentDialog commentDialog = new CommentDialog(this);
                commentDialog.show();
                return true;
            case 3:
                FileLogger.writeTaggedLog("POReference", InvoiceSummaryV2.class.getSimpleName(), android.util.Log.INFO, "NAV");
                PoReferenceDialog poReferenceDialog = new PoReferenceDialog(this, 2, poLabel);
                poReferenceDialog.show();
                return true;
            case 2:
                try {
                    // Stops the perfect-store alert from reappearing when this screen resumes
                    // after PremiumOrder.
                    shouldRefresh = false;
                    Intent intent = new Intent(this, PremiumOrder.class);

                    intent.putExtra("TransactionType", 2);
                    // Hands PremiumOrder the same list object as this screen's visible lines, not
                    // a copy, so both screens see the same ArrayList.
                    PremiumOrder.existingDetails = lineItems;
                    startActivity(intent);
                } catch (Exception ex) {
                    FileLogger.logException("Other Item Click : ", ex, InvoiceSummaryV2.class.getSimpleName());
                }
                return true;
            case 4:
            case 5:
                // Items 4 and 5 share the print or email prompt; the item id decides which draft
                // is produced.
                showPrintEmailPrompt(item.getItemId());
                return true;
            case 1:
                shouldRefresh = false;
                // Like the premium order path, clears shouldRefresh so returning from the
                // promotion summary does not raise the items-left alert.
                startActivity(new Intent(this, PromotionSummary.class));
                return true;
        }
        return false;
    }

    @Override
    public void onSwipeRight() {
        // Swiping right asks the same back question as the back key.
        showBackDialog();
    }

    @Override
    public void onSwipeLeft() {
        // Swiping left asks the same confirmation as the footer Next item, but skips the mandatory
        // PO reference check done there.
        showDoneDialog();
    }

    @Override
    public void toggleStatusBar() {
        try {
            LinearLayout statusPanel = (LinearLayout) this.findViewById(R.id.linOrderHeader);
            // Toggles the order header panel between shown and gone.
            if (statusPanel.isShown())
                statusPanel.setVisibility(View.GONE);
            else
                statusPanel.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    @Override
    public void prepareSubMenu(Menu menu) {
        // The menu is rebuilt from scratch each time, so items removed earlier reappear whenever
        // their conditions change. Each item is added with group id + 1, item id and order equal
        // to its id, 0 to 5.
        menu.clear();
        // The first item is titled Invoice Note when the license note is the MI number license or
        // one of the five invoice-note licenses, and Comment otherwise.
        menu.add(1, 0, 0, (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) ? getString(R.string.TitleText_Invoice_Note) : getString(R.string.TitleText_Comment)));
        menu.findItem(0).setIcon(R.drawable.action_notes);
        menu.add(2, 1, 1, R.string.TitleText_OdrPromoSummary);
        menu.findItem(1).setIcon(R.drawable.action_promotion_summary);
        menu.add(3, 2, 2, R.string.MenuText_Other);
        menu.findItem(2).setIcon(R.drawable.action_other_items);
        // The label is PO Number for either PO number license, the MI number title for the MI
        // number license, and PO Reference for all other license notes.
        poLabel=getString(!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PO_NUMBER_LICENSE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PO_NUMBER_LICENSE_2) ? LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) ? R.string.TextTitle_MInumberInvoice : R.string.TitleText_PO_Reference : R.string.TitleText_PO_Number);
        menu.add(4, 3, 3, poLabel);
        menu.findItem(3).setIcon(R.drawable.action_mi_number);
        menu.add(5, 4, 4, R.string.LblText_DraftInvoiceDocument);
        menu.findItem(4).setIcon(R.drawable.action_share);
        menu.add(6, 5, 5, R.string.LblText_DraftInvoicePriceList);
        menu.findItem(5).setIcon(R.drawable.action_share);
        // Draft items are kept only when at least one draft flag is 1 and a printer port is set.
        // Then the item whose own flag is 0 is removed. For example, document flag 1 and price
        // list flag 0 removes item 5 and keeps item 4. When both flags are 1, both stay.
        if ((RouteSettings.getDraftDocumentFlag() == 1 || RouteSettings.getDraftPriceListFlag() == 1) && LocationConfig.getPrinterPort() != 0) {
            if (RouteSettings.getDraftDocumentFlag() == 0)
                menu.removeItem(4);
            else if (RouteSettings.getDraftPriceListFlag() == 0)
                menu.removeItem(5);
        } else {
            menu.removeItem(4);
            menu.removeItem(5);
        }

        // The PO reference item is hidden when PO reference mode is 0 or the default precision is
        // 1.
        if (LocationConfig.getPoReferenceMode() == 0 || AppConfig.defaultPrecision == 1)
            menu.removeItem(3);
        // The Other item, which opens PremiumOrder, is hidden when the refund flag is 0.
        if (LocationConfig.getRefundFlag() == 0)
            menu.removeItem(2);
    }

    private void showPrintEmailPrompt(int itemId) {
        try {
            final int action = itemId;
            String message, btn1, btn2;

            // The prompt follows the printer port. Port 1 asks a yes/no print question, port 2
            // asks a yes/no email question, and any other port offers Print and Email as the two
            // buttons. documentType records which of these was asked.
            if (LocationConfig.getPrinterPort() == 1) {
                message = getString(R.string.Msg_DoyouwantPrint);
                btn1 = getString(R.string.Msg_Yes);
                btn2 = getString(R.string.Msg_No);
                documentType = 1;
            } else if (LocationConfig.getPrinterPort() == 2) {
                message = getString(R.string.Msg_DoyouwantEmail);
                btn1 = getString(R.string.Msg_Yes);
                btn2 = getString(R.string.Msg_No);
                this.documentType = 2;
            } else {
                message = getString(R.string.Msg_DoyouwantPrintEmail);
                btn1 = getString(R.string.TitleText_Print);
                btn2 = getString(R.string.LblText_email);
                documentType = 3;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(btn1, new DebouncedDialogClickListener() {
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            // The draft document is built only when the draft document flag is 1
                            // and the license note contains the print tag; otherwise a toast says
                            // printing is unavailable. generateOrderReport returns the document
                            // number that is then printed.
                            if (action == 4) {
                                if (RouteSettings.getDraftDocumentFlag() == 1) {
                                    if (LocationConfig.getLicenseNote().contains(AppConstants.PRINT_LICENSE_TAG)) {
                                        OrderInvoiceReport invoice = new OrderInvoiceReport();
                                        documentNumber = invoice.generateOrderReport(InvoiceSummaryV2.this, lineItems, 2);
                                        // A print-or-email prompt answered with its first button,
                                        // Print, is sent on as a print request, type 1.
                                        if (documentType == 3)
                                            documentType = 1;
                                        shareDocument(documentNumber, documentType);
                                    } else {
                                        Toast.makeText(InvoiceSummaryV2.this, getString(R.string.Msg_PrintNotAvailable), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else if (action == 5) {
                                RouteSettings.getDraftPriceListFlag();
                            }
                        }
                    })
                    .setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception ex) {
            FileLogger.logException("showDraftDocumentCustomerDialog", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Prints the order document when the document type is print.
     */
    public void shareDocument(String documentNumber, int documentType) {
        try {

            // Only type 1 with the print license tag does anything. Types 2 and 3 pass through
            // without action, which is why the caller turns 3 into 1 first.
            if (documentType == 1 && LocationConfig.getLicenseNote().contains(AppConstants.PRINT_LICENSE_TAG)) {
                new LabelPrinter(this).printLabel(documentNumber, "", "");
            }

        } catch (Exception ex) {
            FileLogger.logException("shareDocument", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }


    private void customNormsViews(ArrayList<ReportData.ReportSummary> customReportResults) {
        try {
            // An empty result hides the custom norm container instead of leaving an empty block.
            if (customReportResults.size() > 0) {
                LinearLayout customNorm = (LinearLayout) findViewById(R.id.llCustom);
                // Old rows are removed first so a reload does not append a second copy of the
                // grid.
                customNorm.removeAllViews();
                // Two norms are laid out per row, so the row count is the size divided by two,
                // rounded up. For 5 norms this gives 2 + 1 = 3 rows.
                int rows = (customReportResults.size() / 2) + customReportResults.size() % 2, sno = 0;
                LinearLayout custom;
                for (int i = 1; i <= rows; i++) {
                    custom = new LinearLayout(this);
                    // Each row has a weight sum of 2; the two columns from createRowLayout take
                    // weight 1 each, and a 2 px divider sits between them.
                    custom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                    custom.setWeightSum(2);
                    int col1 = 0;
                    int col2 = 0;
                    LinearLayout col1Layout = createRowLayout();
                    LinearLayout dvBar = new LinearLayout(this);
                    LinearLayout.LayoutParams dispBarParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    dvBar.setLayoutParams(dispBarParams);
                    dvBar.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    LinearLayout hzBar = new LinearLayout(this);
                    LinearLayout.LayoutParams hzLineBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2, 0);
                    hzBar.setLayoutParams(hzLineBarParams);
                    hzBar.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    LinearLayout col2Layout = createRowLayout();

                    // sno is the index of the left cell: 0 in the first row, then 0, 2, 4 in later
                    // rows. The right cell uses sno + 1.
                    if (i == 1)
                        sno = 0;
                    else
                        sno = sno + 2;
                    for (int j = 1; j <= 2; j++) {
                        if (j == 1) {
                            col1 = sno;
                            TextView codelbl = new TextView(this, null, R.style.linInfo_text);
                            bindNormView(customReportResults, col1, codelbl, col1Layout);
                        } else {
                            col2 = sno + 1;
                            // When the list has an odd size, the last row's right index is past
                            // the end, so its column is left empty. With 5 norms, row 3 has index
                            // 4 on the left and stops at index 5.
                            if (customReportResults.size() <= col2)
                                break;
                            TextView codelbl = new TextView(this, null, R.style.linInfo_text);
                            bindNormView(customReportResults, col2, codelbl, col2Layout);
                        }
                    }
                    // The left column, divider and right column are added even when the right one
                    // is empty, which keeps every row the same width split.
                    custom.addView(col1Layout);
                    custom.addView(dvBar);
                    custom.addView(col2Layout);
                    customNorm.addView(custom);
                    // A 2 px horizontal bar follows each row as a separator.
                    customNorm.addView(hzBar);
                }
            } else
                findViewById(R.id.llCustom).setVisibility(View.GONE);
        } catch (Exception ex) {
            FileLogger.logException("customNormsViews", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }


    private void bindNormView(ArrayList<ReportData.ReportSummary> customReportResults, int count, TextView codelbl, LinearLayout col) {
        codelbl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        codelbl.setPadding(2, 0, 0, 0);
        codelbl.setTextColor(Color.BLACK);
        // Reads the code, base count, norm id and total of one custom norm result entry.
        String normItemCode = customReportResults.get(count).getCode();
        int normQty = customReportResults.get(count).getCount();
        int normID = customReportResults.get(count).getIndex();
        // The total is rounded to zero decimals as text; an empty result is treated as 0 before
        // parsing.
        String normTotal = AppUtils.roundDecimalUp(customReportResults.get(count).getTotal(), 0);
        double normPrice = Double.valueOf(normTotal.length() <= 0 ? "0" : normTotal);
        // The achieved count adds the order lines that TransactionBase counts for this norm id to
        // the stored count.
        normQty = normQty + TransactionBase.countAchievedNorms(this, salesLines, normID);
        // These running sums feed the items-left check in loadHighlightedHeaderData.
        sumPrice = sumPrice + normPrice;
        sumQty = sumQty + normQty;
        codelbl.setText(Html.fromHtml(normItemCode + "<b>" + normQty + "(" + AppUtils.roundDecimalUp(normPrice, 0) + ")</b>"));
        // An entry counts as met when its count reaches the rounded total and is shown green.
        // Otherwise it is red and underlined. For example, stored count 9 plus 2 from the order
        // gives 11, which against a total of 12 shows red.
        if (normQty >= normPrice)
            codelbl.setTextColor(Color.GREEN);
        else if (normQty < normPrice) {
            codelbl.setTextColor(Color.RED);
            codelbl.setText(Html.fromHtml(normItemCode + "<u><b>" + normQty + "(" + AppUtils.roundDecimalUp(normPrice, 0) + ")</u></b>"));
            // Only unmet entries are clickable, and the listener sits on the whole column. A tap
            // cancels the applied promotion, returns result code 2 with this norm id and closes
            // the screen.
            col.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new PromotionCalculator(InvoiceSummaryV2.this)).cancelPreviousPromotion();
                    FileLogger.writeTaggedLog("Norm Clicked Finish - Category1", getClass().getSimpleName(), android.util.Log.INFO, "NAV");
                    Intent intent = new Intent();
                    intent.putExtra("normID", normID);
                    setResult(2, intent);
                    finish();
                }
            });
        } else
            codelbl.setTextColor(Color.BLACK);
        col.addView(codelbl);
    }

    private boolean isPromotionValueLow() {
        boolean status = false;
        try {
            // Any single line with a negative line total is enough to trigger the warning.
            for (OrderLines.OrderLine line : InvoiceSales.mainOrderList) {
                if (line.getLineTotal() < 0) {
                    status = true;
                    break;
                }
            }
            // A negative net amount triggers the same warning even when every line total is zero
            // or more.
            if (status || InvoiceWriter.getNetAmount() < 0) {
                String message = getString(R.string.Msg_OrderValueLessPromotion) + "\n";
                // The message lists each promotion line except kinds 4 and 7. Kinds 1 to 3 show
                // value times quantity; for example value 5 and quantity 3 show 15. Other kinds
                // show the value alone.
                for (OrderTransaction.OrderLine item : InvoiceWriter.promotionLines) {
                    if (item.getLineKind() == 4 || item.getLineKind() == 7) continue;
                    if (item.getLineKind() == 1 || item.getLineKind() == 2 || item.getLineKind() == 3) {
                        String amt = AppUtils.formatDoubleLocalized(item.getLineValue() * item.getLineQuantity(), AppStartup.getDecimalPlaces());
                        message += item.getLineLabel() + " : " + item.getLineDetail() + " : " + amt + ".\n";
                    } else {
                        String amt = AppUtils.formatDoubleLocalized(item.getLineValue(), AppStartup.getDecimalPlaces());
                        message += item.getLineLabel() + " : " + item.getLineDetail() + " : " + amt + ".\n";
                    }
                }
                message += getString(R.string.Msg2_OrderValueLessPromotionInvoice);
                status = true;
                // The dialog cannot be cancelled; its only button cancels the applied promotion,
                // sets RESULT_CANCELED and closes the screen.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("value lesser than Promotion Amount clicked Finish-Canceled", getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

                                new PromotionCalculator(InvoiceSummaryV2.this).cancelPreviousPromotion();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        })
                        .show();
            }
        } catch (Exception ex) {
            FileLogger.logException("checkOrderValueLessPromotion", ex, InvoiceSummaryV2.class.getSimpleName());
        }
        // True only when the warning dialog was shown; false also covers an exception while
        // checking.
        return status;
    }

    public void showDoneDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                public void onSafeDialogClick(DialogInterface dialog, int id) {
                    FileLogger.writeTaggedLog("InvoiceSummaryV2 Done- Yes clicked Finish-Ok", getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    // With printer lines mode 2, confirmation finalises a transfer order and
                    // returns the PO reference and the note text, held as the loyalty code, in the
                    // result. Any other mode goes through the credit and stock checks in
                    // saveInvoice.
                    if (LocationConfig.getPrinterLines() == 2) {
                        Intent intent = new Intent();
                        // The PO reference and the note are read before finaliseTransferOrder
                        // runs, so the result carries the values as they were at confirmation.
                        intent.putExtra(poReferenceExtra, InvoiceWriter.getSalesOrderType());
                        intent.putExtra(commentsExtra, InvoiceWriter.getLoyaltyCode());
                        new TransactionFinaliser(InvoiceSummaryV2.this).finaliseTransferOrder();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        saveInvoice();
                    }
                    // The dialog is dismissed after the branch has run, including after finish has
                    // been requested.
                    dialog.dismiss();
                }
            }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    FileLogger.writeTaggedLog("InvoiceSummaryV2 Done- No clicked", getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    private void saveInvoice() {
        try {
            FileLogger.writeTaggedLog("btnSave", getClass().getSimpleName(), android.util.Log.INFO, "NAV");

            // The headroom is the credit limit less the outstanding balance plus the order amount
            // held by CreditControl. For example, limit 1000, outstanding 800 and order amount 300
            // give 500.
            double creditLimit = CreditControl.getCreditLimit() - CreditControl.getOutstandingBalance() + CreditControl.getOrderAmount();
            // Only sales mode 1 is checked. An orderTotal of 600 against 500 headroom marks the
            // transaction status as 1, shows the exceeded alert and still continues to setResultOk
            // once OK is tapped.
            if (orderTotal > creditLimit && CustomerData.getSalesMode() == 1) {
                InvoiceWriter.setTransactionStatus((byte) 1);
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_CreditLimit_Exceeded)).setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        FileLogger.writeTaggedLog("InvoiceSummaryV2 Credit Limit Exceeded clicked", getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

                        setResultOk();
                    }
                }).show();
            } else {
                setResultOk();
            }

            // Runs as soon as the alert is shown or setResultOk returns, because the dialog does
            // not block this method.
            AppUtils.saveHistoryToFile(this);

        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    private void setResultOk() {
        try {
            if (LocationConfig.getMarketDemandFlag() == 1) {
                // With market demand on, an order that has no available quantity but some demand
                // needs confirmation. Yes returns RESULT_OK and No returns RESULT_CANCELED; both
                // close the screen.
                if ((totalAvailableQty == 0.0 && marketDemandQty > 0.0)) {
                    new AlertDialog.Builder(InvoiceSummaryV2.this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.LblText_Market_Demand))
                            .setMessage(getString(R.string.Msg_Save_NoStock)).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("No stock - Yes clicked Finish-Ok", getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("No stock - No clicked Finish-Canceled", getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }).show();
                    // The early return keeps the finish below from closing the screen before the
                    // user answers.
                    return;
                } else {
                    Intent intent = new Intent();
                    FileLogger.writeTaggedLog("SetResultOk MarketDemandEnabled Finish-Ok", this.getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                    setResult(RESULT_OK, intent);
                }
            } else {
                FileLogger.writeTaggedLog("SetResultOk Finish-Ok", this.getClass().getSimpleName(), android.util.Log.DEBUG, "NAV");
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next).setEnabled(false);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }

            // Reached on both RESULT_OK paths that need no answer, closing the screen with the
            // result just set.
            finish();
        } catch (Exception ex) {
            FileLogger.logException("setResultOk", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    private void filterData() {
        // An empty search shows all visible lines again.
        if (searchText.equals("")) {
            loadInvoiceSummaryData(lineItems);
        } else if (lineItems != null) {
            ArrayList<OrderLines.OrderLine> orderLineList = new ArrayList<>();
            OrderLines.OrderLine line;
            boolean searchStatus = false;
            try {
                for (int i = 0; i < lineItems.size(); i++) {
                    line = lineItems.get(i);
                    // The code matched is the alternative item code when that flag is 1, and the
                    // item code otherwise.
                    if (LocationConfig.getAltItemCodeFlag() == 1)
                        searchStatus = line.getAltItemCode().toUpperCase().contains(searchText.toString().toUpperCase());
                    else
                        searchStatus = line.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase());
                    // A line is kept when the search text appears, ignoring case, in its
                    // description, its short description or the chosen code. For example, "cola"
                    // matches a description "Diet COLA".
                    if (line.getItemDesc().toUpperCase().contains(searchText.toString().toUpperCase()) || line.getItemShortDesc().toUpperCase().contains(searchText.toString().toUpperCase()) || searchStatus)
                        orderLineList.add(line);
                }
                // The filtered list is drawn through the same builder as the full list; lineItems
                // itself is not changed.
                loadInvoiceSummaryData(orderLineList);
            } catch (Exception ex) {
                FileLogger.logException("filterdData", ex, InvoiceSummaryV2.class.getSimpleName());
            }
        }
    }

    /**
     * Initialization of objects and variables.
     */
    private void initialize() {
        try {
            // The application object supplies the message strings checked in onCreate and the
            // header percentages shown in loadHeaderData.
            app = (XnappPreSalesMain) getApplicationContext();

            // This is a reference to the shared order list, not a copy, so changes other screens
            // make to mainOrderList show up on the next reload.
            salesLines = InvoiceSales.mainOrderList;
            lineItems = new ArrayList<>();

            // The delivery date field and its title start invisible; only the Thai-style header
            // branch below reuses the title.
            findViewById(R.id.editTextDeliveryDate).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.INVISIBLE);
            // With VAT on, the total title reads as the net invoice amount.
            if (LocationConfig.getVatFlag() == 1) {
                ((TextView) findViewById(R.id.txtTotalValTitle)).setText(getString(R.string.LblText_Net_invoice_Amt));
            } else {
                ((TextView) findViewById(R.id.txtTotalValTitle)).setText(getString(R.string.LblText_Total_Val_Title));
            }
            // This is the same eleven-license test used for the header layout. Here no scheme
            // value view is bound, and the tax line is hidden when tax is not applied at header
            // level.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE_2)) {
                custBalView = ((TextView) findViewById(R.id.txtCustBal));
                custCodeView = ((TextView) findViewById(R.id.txtCustCode));
                taxTitleView = (TextView) findViewById(R.id.txtTaxTitle);
                volDiscountView = (TextView) findViewById(R.id.txtVolDiscount);
                if (LocationConfig.getApplyTaxFlag() == 0) {
                    taxTitleView.setVisibility(View.INVISIBLE);
                }
            } else {
                // In the Thai-style header the delivery date title is made visible and reused to
                // show the payment type, Cash for sales mode 0 and Credit otherwise.
                findViewById(R.id.editTextDeliveryDate).setVisibility(View.GONE);
                findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.VISIBLE);
                custBalView = ((TextView) findViewById(R.id.txtCustBal));
                schemeValView = ((TextView) findViewById(R.id.txtSchVal));
                taxTitleView = (TextView) findViewById(R.id.txtTaxTitle);
                custCodeView = ((TextView) findViewById(R.id.txtCustCode));
                volDiscountView = (TextView) findViewById(R.id.txtVolDiscount);
                netAmtView = (TextView) findViewById(R.id.txtNetAmt);
                TextView txtDeliveryDate = (TextView) findViewById(R.id.txtDeliveryDateTitle);
                if (CustomerData.getSalesMode() == 0) {
                    txtDeliveryDate.setText(getString(R.string.LblText_Payment_Type));
                    txtDeliveryDate.append(Html.fromHtml("<b>" + getString(R.string.LblText_Cash) + "</b>"));
                } else {
                    txtDeliveryDate.setText(getString(R.string.LblText_Payment_Type));
                    txtDeliveryDate.append(Html.fromHtml("<b>" + getString(R.string.LblText_Credit) + "</b>"));
                }
            }
            headerToolbar.setTitle(getString(R.string.LblText_InvoiceSummary) + "-" + CustomerData.getCustomerName());
            listView = (ListView) findViewById(R.id.listView_OrderSummary);
            totalValueView = (TextView) findViewById(R.id.txtTotalVal);
            lineCountView = (TextView) findViewById(R.id.txtNoOfLinesTitle);
            // Route type 6 hides the second header row and leaves both header value views unbound.
            // Later code checks the route type before using them.
            if (RouteControlDao.getRouteType() == 6) {
                headerRow2 = (LinearLayout) findViewById(R.id.tableRow2);
                headerRow2.setVisibility(View.GONE);
            } else {
                headerValue1View = ((TextView) findViewById(R.id.txtHeader1Val));
                headerValue2View = (TextView) findViewById(R.id.txtHeader2Val);
                // Captured before any red colouring is applied, so they hold the layout's own
                // colours.
                headerValue1Colors = headerValue1View.getTextColors();
                headerValue2Colors = headerValue2View.getTextColors();
            }
            totalQtyTitleView = (TextView) findViewById(R.id.txtTotalQtyTitle);
            // Bound again outside the license branch, so the net amount view is set for both
            // header layouts.
            netAmtView = (TextView) findViewById(R.id.txtNetAmt);
            totalQtyView = (TextView) findViewById(R.id.txtTotDQty);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Loads all order details in the list
     */
    private void loadInvoiceSummaryData(final ArrayList<OrderLines.OrderLine> lineItems) {
        try {
            // All work is posted to the main thread because it changes the static invoiceItems
            // list and the ListView, and the method is called from the loader thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        totalDiscount = 0.0;
                        // Rebuilding from empty keeps rows from a previous load or search out of
                        // the list. The loop reads the parameter, which hides the lineItems field
                        // of the same name.
                        invoiceItems.clear();
                        for (OrderLines.OrderLine data : lineItems) {
                            SummaryItem item = new SummaryItem();
                            item.setItemCode(data.getItemCode());
                            item.setItemDesc(data.getItemDesc());
                            item.setOrderQtyText(data.getOrderQtyText());
                            item.setPriceSummary(data.getPriceSummary());
                            item.setAchievedQty(data.getOrderQty());
                            item.setSoValue(data.getSuggestedQty());
                            item.setCategoryIds(data.getCategoryIds());
                            // The display order text is parsed as the row's sort quantity, with
                            // null as 0. Non-numeric text throws, and the catch below then leaves
                            // the list without a new adapter.
                            if (data.getDisplayOrder() != null)
                                item.setQuantity(Integer.parseInt(data.getDisplayOrder()));
                            else
                                item.setQuantity(0);

                            // An auto suggested-order value of "0" is replaced on the order line
                            // itself by one computed from the suggested quantity.
                            if (data.getAutoSo() != null && data.getAutoSo().equals("0"))
                                data.setAutoSo(UomConverter.setAutoSO(InvoiceSummaryV2.this, data.getItemCode(), data.getSuggestedQty()));

                            item.resetDemandQty(data.getAutoSo());
                            item.setUnitPriceText(AppUtils.formatDoubleLocalized(data.getUnitPrice(), AppStartup.getDecimalPlaces()));
                            item.setRawPrice(data.getRawPrice());

                            // The stock shown is the sum of stock, van stock, transit stock and
                            // reserved stock, converted to unit text.
                            double stockQty = data.getStockQty() + data.getVanStockQty() + data.getTransitStockQty() + data.getReservedStockQty();
                            String stockText = UomConverter.setAutoSOWithFlag(InvoiceSummaryV2.this, data.getItemCode(), stockQty, true);
                            item.setStockText(stockText);

                            // The two gross-amount licenses show the line's gross amount.
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE_2))
                                item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(data.getGrossAmount(), AppStartup.getDecimalPlaces())));
                            else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE_2)) {
                                // With VAT on, the displayed amounts include tax.
                                if (LocationConfig.getVatFlag() == 1) {

                                    double promoAmount = 0, taxValue = 0, totalLineAmt = 0;
                                    // When tax is applied at header level, the last tax percentage
                                    // is added to the line total; for example 200 at 7 percent
                                    // shows 214. Otherwise the line total is shown as is, and the
                                    // line's own tax percent is used only for the promotion
                                    // figure.
                                    if (LocationConfig.getApplyTaxFlag() == 1) {
                                        taxValue = TaxCalculator.lastTaxPercentage;
                                        totalLineAmt = data.getLineTotal() + data.getLineTotal() * taxValue / 100;
                                    } else {
                                        taxValue = data.getTaxPercent();
                                        totalLineAmt = data.getLineTotal();
                                    }
                                    // A zero invoice quantity is defaulted on the order line to
                                    // the order quantity before it is used.
                                    if (data.getInvoiceQty() == 0) data.setInvoiceQty(data.getOrderQty());
                                    // The promotion is the unit discount plus its tax, times the
                                    // invoice quantity when decimal count is 1 or the order
                                    // quantity otherwise. Discount 10, tax 7 and quantity 3 give
                                    // 10.7 x 3 = 32.1.
                                    promoAmount = (data.getUnitDiscount() + (data.getUnitDiscount() * taxValue / 100)) * (LocationConfig.getDecimalCount() == 1 ? data.getInvoiceQty() : data.getOrderQty());
                                    if (promoAmount > 0) {
                                        item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(totalLineAmt, AppStartup.getDecimalPlaces())));
                                        item.setPromoAmount(AppUtils.formatDecimal(AppUtils.roundDecimal(promoAmount, AppStartup.getDecimalPlaces())));
                                    } else {
                                        item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(totalLineAmt, AppStartup.getDecimalPlaces())));
                                        // A promotion of zero or less is formatted by
                                        // truncateDecimals instead of rounding; the row hides the
                                        // promotion only when its text is exactly "0.0".
                                        item.setPromoAmount(AppUtils.truncateDecimals(promoAmount));
                                    }
                                } else {
                                    // Without VAT, the promotion is the plain unit discount times
                                    // the same quantity choice.
                                    double promoAmount = data.getUnitDiscount() * (LocationConfig.getDecimalCount() == 1 ? data.getInvoiceQty() : data.getOrderQty());
                                    if (promoAmount > 0) {
                                        item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(data.getLineTotal(), AppStartup.getDecimalPlaces())));
                                        item.setPromoAmount(AppUtils.formatDecimal(AppUtils.roundDecimal(promoAmount, AppStartup.getDecimalPlaces())));
                                    } else {
                                        item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(data.getLineTotal(), AppStartup.getDecimalPlaces())));
                                        item.setPromoAmount(AppUtils.truncateDecimals(promoAmount));
                                    }
                                }
                            } else {
                                // All other licenses use the plain line total and unit discount,
                                // as in the no-VAT case above.
                                double promoAmount = data.getUnitDiscount() * (LocationConfig.getDecimalCount() == 1 ? data.getInvoiceQty() : data.getOrderQty());
                                if (promoAmount > 0) {
                                    item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(data.getLineTotal(), AppStartup.getDecimalPlaces())));
                                    item.setPromoAmount(AppUtils.formatDecimal(AppUtils.roundDecimal(promoAmount, AppStartup.getDecimalPlaces())));
                                } else {
                                    item.setTotalLineAmt(AppUtils.formatDecimal(AppUtils.roundDecimal(data.getLineTotal(), AppStartup.getDecimalPlaces())));
                                    item.setPromoAmount(AppUtils.truncateDecimals(promoAmount));
                                }
                            }
                            // The line tax is the unit tax times the order quantity. It is stored
                            // on the row and also added to totalDiscount, which gates tax display
                            // for every row.
                            final double lineTax = data.getUnitTax() * data.getOrderQty();
                            item.setTaxValue(AppUtils.roundDecimal(lineTax, AppStartup.getDecimalPlaces()));
                            item.setDemandQtyText(UomConverter.setAutoSOWithFlag(InvoiceSummaryV2.this, data.getItemCode(), data.getDemandQty(), true));
                            boolean found = false;
                            item.setAchievedQty(data.getOrderQty());
                            item.setLineType(data.getLineType());
                            item.setPremium(data.isPremium());
                            item.setAltItemCode(data.getAltItemCode());
                            item.setDiscountAmount(data.getUnitDiscount());
                            // The weight is rounded, and a trailing ".0" is dropped, so "12.0"
                            // shows as "12" while "12.5" stays.
                            String weightMeasure = String.valueOf(AppUtils.roundDecimal(data.getWeight(), AppStartup.getDecimalPlaces()));
                            item.setWeightText(weightMeasure.endsWith(".0") ? weightMeasure.substring(0, weightMeasure.length() - 2) : weightMeasure);
                            if (data.getLineType() == 1) {
                                // A free good line is merged into an existing free good row for the same item
                                for (int i = 0; i < invoiceItems.size(); i++) {
                                    SummaryItem comboItem = invoiceItems.get(i);
                                    if ((comboItem.getItemCode().equals(data.getItemCode())) && comboItem.getLineType() == 1) {
                                        double comboQty = comboItem.getAchievedQty() + data.getOrderQty();
                                        comboItem.setAchievedQty(comboQty);
                                        comboItem.setOrderQtyText(UomConverter.getAutoUOMWithFlag(InvoiceSummaryV2.this, comboItem.getItemCode(), data.getUomCode(), comboQty, true));
                                        invoiceItems.set(i, comboItem);
                                        found = true;
                                        break;
                                    }
                                }
                                // Free good amounts carry the free-goods suffix label. The gross
                                // amount is used for the eleven licenses and the line total
                                // otherwise.
                                item.setTotalLineAmt(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE_2) ? AppUtils.formatDecimal(AppUtils.roundDecimal(data.getGrossAmount(), AppStartup.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")" : AppUtils.formatDecimal(AppUtils.roundDecimal(data.getLineTotal(), AppStartup.getDecimalPlaces())) + "(" + getString(R.string.LblText_OrdSummaryF) + ")");
                            }
                            if (data.isPremium()) {
                                // Premium lines show the same amount without the suffix, replacing
                                // any text set above.
                                item.setTotalLineAmt(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE_2) ? AppUtils.formatDecimal(AppUtils.roundDecimal(data.getGrossAmount(), AppStartup.getDecimalPlaces())) : AppUtils.formatDecimal(AppUtils.roundDecimal(data.getLineTotal(), AppStartup.getDecimalPlaces())));
                            }
                            totalDiscount = totalDiscount + lineTax;
                            // A merged free line is not added, so each item has at most one free
                            // good row.
                            if (!found)
                                invoiceItems.add(item);
                        }
                        if (LocationConfig.getDayCloseHour() == 1) {
                            // The comparator puts larger quantities first, and the reverse then
                            // yields smallest first. Because the sort is stable, the reverse also
                            // flips the original order of rows with equal quantities.
                            Collections.sort(invoiceItems, new ItemQtyComparator());
                            Collections.reverse(invoiceItems);
                        }
                        // A new adapter is attached on each load; it points the outer summaryItems
                        // field at invoiceItems.
                        listView.setAdapter(new SummaryAdapter(InvoiceSummaryV2.this, R.layout.invoicesummary_listview_readonly_v2, invoiceItems));
                    } catch (Exception ex) {
                        FileLogger.logException("loadInvoiceSummaryData->runOnUiThread", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadInvoiceSummaryData", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            try {
                String deliveryDate;
                // The month is made one-based and the month and day are zero-padded to give
                // year-MM-dd. For example, month index 2 and day 5 become "03" and "05".
                deliveryDate = year + "-" + (++monthOfYear <= 9 ? "0" + monthOfYear : String.valueOf(monthOfYear)) + "-" + (dayOfMonth <= 9 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
                // The picked date is stored as the delivery note of the invoice.
                InvoiceWriter.setDeliveryNote(deliveryDate);
            } catch (Exception ex) {
                FileLogger.logException("mDateSetListener", ex, getClass().getSimpleName());
            }
        }
    };

    /**
     * Loads data in the header section like total value and no of lines
     */
    private void loadHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // All totals restart from zero because this runs on every resume.
                        subtotal = 0;
                        // lineItems is cleared and refilled here and then read by
                        // loadInvoiceSummaryData. This runnable is queued before that one, so the
                        // list is complete when the rows are built.
                        lineItems.clear();
                        totalAvailableQty = 0;
                        marketDemandQty = 0;
                        lineCount = 0;
                        taxTotal = 0;
                        discountTotal = 0;
                        amountWithVat = 0;
                        double grossTotal = 0;
                        double taxPercent = 0;
                        for (OrderLines.OrderLine line : salesLines) {
                            // A line is shown when it has an order quantity, or when market demand
                            // is on and it has demand quantity.
                            if (line.getOrderQty() > 0 || (LocationConfig.getMarketDemandFlag() == 1 && line.getDemandQty() > 0)) {
                                // Plain numeric quantity text is parsed and summed. Text
                                // containing "/" falls back to the numeric order quantity: "5"
                                // adds 5, while "1/6" adds getOrderQty. Other non-numeric text
                                // throws and stops this header update.
                                if (!line.getOrderQtyText().contains("/")) {
                                    totalAvailableQty = totalAvailableQty + Double.valueOf(line.getOrderQtyText());
                                } else {
                                    totalAvailableQty = totalAvailableQty + line.getOrderQty();
                                }
                                if (LocationConfig.getMarketDemandFlag() == 1) {
                                    if (!line.getOrderQtyText().contains("/")) {
                                        // The same text rule applies to demand quantity; null
                                        // demand text adds nothing.
                                        if (line.getDemandQtyText() != null)
                                            marketDemandQty = marketDemandQty + Double.valueOf(line.getDemandQtyText());
                                    } else {
                                        marketDemandQty = marketDemandQty + line.getDemandQty();
                                    }
                                }

                                // Only line type 0 counts toward the line count and the money
                                // totals. Other types, such as free goods, are still listed.
                                if (line.getLineType() == 0) {
                                    lineCount++;
                                    grossTotal = grossTotal + line.getGrossAmount();
                                    subtotal += line.getLineTotal();
                                    // For a tax-inclusive setup, the tax percent of the last
                                    // positive-tax line is kept for the tax calculation further
                                    // down.
                                    if ((LocationConfig.getAutoLogoutMin() == 4 && line.getTaxPercent() > 0) && LocationConfig.getLicenseNote().equals(AppConstants.TAX_INCLUSIVE_LICENSE)) {
                                        taxPercent = line.getTaxPercent();
                                    }
                                    taxTotal = taxTotal + (line.getUnitTax() * line.getOrderQty());
                                    // The discount quantity follows the same rule as the rows:
                                    // invoice quantity when decimal count is 1, order quantity
                                    // otherwise.
                                    discountTotal = discountTotal + (line.getUnitDiscount() * (LocationConfig.getDecimalCount() == 1 ? line.getInvoiceQty() : line.getOrderQty()));
                                    amountWithVat += line.getAmountWithVat();
                                }
                                lineItems.add(line);
                            }
                        }

                        if (LocationConfig.getApplyTaxFlag() == 1) {
                            // With header-level tax, the amount with VAT is the gross total plus
                            // the last tax percentage; for example 1000 gross at 7 percent gives
                            // 1070.
                            amountWithVat = TaxCalculator.lastTaxPercentage * grossTotal / 100 + grossTotal;
                        }
                        // The net amount comes from InvoiceWriter, not from the line sums. Format
                        // 1 rounds down to scale, format 2 uses the cents format, and any other
                        // value uses the configured decimal places.
                        if (LocationConfig.getAmountFormat() == 1)
                            totalValueView.setText(AppUtils.roundDownToScale(InvoiceWriter.getNetAmount()));
                        else if (LocationConfig.getAmountFormat() == 2)
                            totalValueView.setText(CommonMethodsV2.formatCentsValue(InvoiceWriter.getNetAmount()));
                        else
                            totalValueView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), AppStartup.getDecimalPlaces())));

                        lineCountView.setText(getString(R.string.FooterText_TotalLines) + "\n" + lineCount);
                        totalQtyTitleView.setText(getString(R.string.FooterText_TotalCount) + "\n" + AppUtils.formatDecimal(AppUtils.roundDecimal(totalAvailableQty, AppStartup.getDecimalPlaces())));
                        custBalView.setText(AppUtils.formatDecimal(CreditControl.getOutstandingBalance()));
                        custCodeView.setText(CustomerData.getCustomerCode());
                        // A positive max line item setting passes the subtotal through
                        // AppUtils.roundUpToNearest50. This orderTotal is the figure checked
                        // against credit in saveInvoice.
                        orderTotal = LocationConfig.getMaxLineItems() > 0 ? AppUtils.roundUpToNearest50(subtotal) : subtotal;
                        // The basket promotion is added after the line discounts so the discount
                        // figure includes it.
                        discountTotal = discountTotal + InvoiceWriter.getBasketPromotion();
                        String licensePrecentages = AppUtils.formatDecimal(app.totalAmount);
                        String delPrecentages = AppUtils.formatDecimal(app.taxRate);
                        String oniPrecentages = AppUtils.formatDecimal(app.discount);
                        String taxLabel = LocationConfig.getVatFlag() == 1 ? getString(R.string.LblText_VAT_Amt) : (LocationConfig.getSequenceFlag() == 1 ? getString(R.string.LblText_TotalSalesTax) : getString(R.string.LblText_TotalTax));
                        String taxAmtText = "";
                        // For tax-inclusive pricing the tax is the part of the net amount N above
                        // N x 100 / (p + 100). With N = 107 and p = 7 this gives 107 - 100 = 7.
                        if ((LocationConfig.getAutoLogoutMin() == 4) && LocationConfig.getLicenseNote().equals(AppConstants.TAX_INCLUSIVE_LICENSE)) {
                            // Tax contained in the tax-inclusive net amount
                            taxTotal = AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), 2) - (AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), 2) * (100 / (taxPercent + 100)));
                            taxAmtText = AppUtils.formatDecimal(AppUtils.roundDecimal(taxTotal, AppStartup.getDecimalPlaces()));
                        } else {
                            // With a positive scale factor, the promotion amount is taken off the
                            // summed tax and the result is rounded to two decimals.
                            if (LocationConfig.getScaleFactor() > 0) {
                                taxTotal = taxTotal - InvoiceWriter.getPromotionAmount();
                                taxTotal = AppUtils.roundDecimal(taxTotal, 2);
                                taxAmtText = AppUtils.formatDecimal(AppUtils.roundDecimal(taxTotal, AppStartup.getDecimalPlaces()));
                            } else {
                                // The volume discount appears in the tax text. Tax 50 and volume
                                // 20 show "70(20)". Volume only shows the volume, with the last
                                // tax percentage added to the label. Tax only shows "50(0)".
                                // Neither shows "0".
                                if (taxTotal > 0 && InvoiceWriter.getVolumeDiscount() > 0) {
                                    taxTotal = taxTotal + InvoiceWriter.getVolumeDiscount();
                                    taxAmtText = AppUtils.formatDecimal(AppUtils.roundDecimal(taxTotal, AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getVolumeDiscount(), AppStartup.getDecimalPlaces())) + ")";
                                } else if (InvoiceWriter.getVolumeDiscount() > 0) {
                                    taxAmtText = AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getVolumeDiscount(), AppStartup.getDecimalPlaces()));
                                    taxLabel = LocationConfig.getVatFlag() == 1 ? getString(R.string.LblText_VAT_Amt) + "(" + AppUtils.formatDecimal(TaxCalculator.lastTaxPercentage, 0) + "%)" : (LocationConfig.getSequenceFlag() == 1 ? getString(R.string.LblText_TotalSalesTax) : getString(R.string.LblText_TotalTax)) + "(" + AppUtils.formatDecimal(TaxCalculator.lastTaxPercentage, 0) + "%)";
                                } else if (taxTotal > 0) {
                                    taxAmtText = AppUtils.formatDecimal(AppUtils.roundDecimal(taxTotal, AppStartup.getDecimalPlaces())) + "(0)";
                                } else {
                                    taxAmtText = "0";
                                }
                            }
                        }
                        // Same eleven-license test as the layout choice. The Vietnamese-style
                        // header shows three percentages taken from the application object and has
                        // no discount or net amount lines.
                        if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_NUMBER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_3) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_4) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.INVOICE_NOTE_LICENSE_5) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.GROSS_AMOUNT_LICENSE_2) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.VN_HEADER_LICENSE_2)) {
                            ((TextView) findViewById(R.id.txtLPTitle)).setText(Html.fromHtml(getString(R.string.LblText_LP) + "<b>" + licensePrecentages + "</b>"));
                            ((TextView) findViewById(R.id.txtDTTitle)).setText(Html.fromHtml(getString(R.string.LblText_DT) + "<b>" + delPrecentages + "</b>"));
                            ((TextView) findViewById(R.id.txtONITitle)).setText(Html.fromHtml(getString(R.string.LblText_ONI) + "<b>" + oniPrecentages + "</b>"));
                            custBalView.setText(Html.fromHtml(getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatDecimal(CreditControl.getOutstandingBalance()) + "</b>"));
                            custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            taxTitleView.setText(Html.fromHtml(taxLabel + ": <b>" + taxAmtText + "</b>"));
                            // The third figure is the basket promotion when the yield threshold is
                            // 1, the amount with VAT when VAT is on, and the gross total
                            // otherwise.
                            if (AppConfig.yieldThreshold == 1) {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getBasketPromotion(), AppStartup.getDecimalPlaces())) + "</b>"));
                            } else if (LocationConfig.getVatFlag() == 1) {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces())) + "</b>"));
                            } else {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(grossTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        } else {
                            // The Thai-style header also shows the discount total and the rounded
                            // orderTotal.
                            custBalView.setText(Html.fromHtml(getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatDecimal(CreditControl.getOutstandingBalance()) + "</b>"));
                            custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            schemeValView.setText(Html.fromHtml(getString(R.string.LblText_Discount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(discountTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            netAmtView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(orderTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            taxTitleView.setText(Html.fromHtml(taxLabel + ": <b>" + taxAmtText + "</b>"));
                            if (AppConfig.yieldThreshold == 1) {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getBasketPromotion(), AppStartup.getDecimalPlaces())) + "</b>"));
                            } else if (LocationConfig.getVatFlag() == 1) {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces())) + "</b>"));
                            } else {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(grossTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        }
                        // Total demand quantity is shown only with market demand on; otherwise its
                        // view is removed from the layout.
                        if (LocationConfig.getMarketDemandFlag() == 1) {
                            totalQtyView.setText(getString(R.string.LblText_Tot_DQty) + "\n");
                            totalQtyView.append(Html.fromHtml("<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(marketDemandQty, AppStartup.getDecimalPlaces())) + "</b>"));
                        } else {
                            totalQtyView.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        FileLogger.logException("loadHeaderData->runOnUiThread", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHeaderData", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    /**
     * Loads data in the highlighted header section by comparing currently achieved value with target
     */
    private void loadHighlightedHeaderData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The repository is created inside the runnable, so its queries run on the
                    // main thread.
                    NormRepository normRepo = new NormRepository(InvoiceSummaryV2.this);
                    // Without the perfect-store target, the two header values track the first two
                    // compliance display norms.
                    if (LocationConfig.getTargetPerfectStoreFlag() != 1) {
                        final ArrayList<DbCategoryBase> categories = normRepo.getComplianceDisplayNorms(2);
                        FileLogger.writeTaggedLog("LoadHighlightedHeaderData:DisabledTargetPerfectStore", getClass().getSimpleName(), android.util.Log.INFO, "NAV");
                        promoCount = 0;
                        freeCount = 0;
                        // Both header values need at least two categories; with fewer, the values
                        // or the whole row are hidden.
                        if (categories.size() >= 2) {
                            demandLines = TransactionBase.getNormsDataList(InvoiceSummaryV2.this, categories.get(0).getNormId(), true, salesLines, false);
                            freeLines = TransactionBase.getNormsDataList(InvoiceSummaryV2.this, categories.get(1).getNormId(), true, salesLines, false);

                        } else if (RouteControlDao.getRouteType() != 6) {
                            headerValue1View.setVisibility(View.GONE);
                            headerValue2View.setVisibility(View.GONE);
                            findViewById(R.id.tableRow2).setVisibility(View.GONE);
                        } else {
                            headerRow2.setVisibility(View.GONE);
                        }
                        // Gross mode 0 counts each norm line that has an order quantity.
                        if (LocationConfig.getGrossMode() == 0) {
                            for (OrderLines.OrderLine data : demandLines) {
                                if (data.getOrderQty() > 0) promoCount++;
                            }
                            for (OrderLines.OrderLine data : freeLines) {
                                if (data.getOrderQty() > 0) freeCount++;
                            }
                        } else {
                            // Otherwise, achievement is judged per group code. A norm line's group
                            // counts once when the order quantities of all sales lines in that
                            // group reach the line's suggested quantity. Lines with a null group
                            // code are never counted.
                            String promoIds = "";
                            for (OrderLines.OrderLine demand : demandLines) {
                                double achievedQty = 0;
                                for (OrderLines.OrderLine sales : salesLines) {
                                    if (demand.getGroupCode() != null && sales.getGroupCode() != null) {
                                        if (demand.getGroupCode().equals(sales.getGroupCode())) {
                                            achievedQty += sales.getOrderQty();
                                        }
                                    }
                                }
                                // Seen groups are kept as ",A,B". Adding a trailing comma and
                                // searching for ",A," avoids false hits on codes that share a
                                // prefix, such as A and AB.
                                if ((demand.getGroupCode() != null && !(promoIds + ",").contains("," + demand.getGroupCode() + ",")) && achievedQty >= demand.getSuggestedQty()) {
                                    promoCount++;
                                    promoIds += "," + demand.getGroupCode();
                                }
                            }
                            String freeIds = "";
                            for (OrderLines.OrderLine free : freeLines) {
                                double achievedQty = 0;
                                for (OrderLines.OrderLine sales : salesLines) {
                                    if (free.getGroupCode() != null && sales.getGroupCode() != null) {
                                        if (free.getGroupCode().equals(sales.getGroupCode())) {
                                            achievedQty += sales.getOrderQty();
                                        }
                                    }
                                }
                                if (free.getGroupCode() != null && !(freeIds + ",").contains("," + free.getGroupCode() + ",") && achievedQty >= free.getSuggestedQty()) {
                                    freeCount++;
                                    freeIds += "," + free.getGroupCode();
                                }
                            }
                        }
                        if (RouteControlDao.getRouteType() != 6 && categories.size() >= 2) {
                            // Each value is shown as "achieved(target)", for example "3(5)".
                            String strTextHeader1 = promoCount + "(" + categories.get(0).getTargetCount() + ")";
                            headerValue1View.setText(categories.get(0).getDescription() != null ? Html.fromHtml(categories.get(0).getDescription() + ": <u><b>" + strTextHeader1 + "</b></u>") : "");
                            String strTextHeader2 = freeCount + "(" + categories.get(1).getTargetCount() + ")";
                            headerValue2View.setText(categories.get(1).getDescription() != null ? Html.fromHtml(categories.get(1).getDescription() + ": <u><b>" + strTextHeader2 + "</b></u>") : "");

                            // A value is shown as met, with no underline, restored colour and no
                            // click action, only when the count equals the target exactly.
                            if (categories.get(0).getTargetCount() == promoCount) {
                                headerValue1View.setText(categories.get(0).getDescription() != null ? Html.fromHtml(categories.get(0).getDescription() + ": <b>" + strTextHeader1 + "</b>") : "");
                                headerValue1View.setTextColor(headerValue1Colors);
                                headerValue1View.setOnClickListener(null);
                            } else {
                                headerValue1View.setTextColor(getResources().getColor(R.color.red));
                                if (RouteControlDao.getRouteType() != 6) {
                                    // Tapping an unmet first value cancels the applied promotion,
                                    // returns result code 2 with that category's norm id and
                                    // closes the screen.
                                    headerValue1View.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            (new PromotionCalculator(InvoiceSummaryV2.this)).cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog("TextHeaderValue1 Clicked Finish-Category1", getClass().getSimpleName(), android.util.Log.INFO, "NAV");
                                            Intent intent = new Intent();
                                            intent.putExtra("normID", categories.get(0).getNormId());
                                            setResult(2, intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                            if (categories.get(1).getTargetCount() == freeCount) {
                                headerValue2View.setText(categories.get(1).getDescription() != null ? Html.fromHtml(categories.get(1).getDescription() + ": <b>" + strTextHeader2 + "</b>") : "");
                                headerValue2View.setTextColor(headerValue2Colors);
                                headerValue2View.setOnClickListener(null);
                            } else {
                                headerValue2View.setTextColor(getResources().getColor(R.color.red));
                                if (RouteControlDao.getRouteType() != 6) {
                                    // The second category works the same way but returns result
                                    // code 3.
                                    headerValue2View.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            (new PromotionCalculator(InvoiceSummaryV2.this)).cancelPreviousPromotion();
                                            FileLogger.writeTaggedLog("TextHeaderValue2 Clicked Finish-Category2", getClass().getSimpleName(), android.util.Log.INFO, "NAV");
                                            Intent intent = new Intent();
                                            intent.putExtra("normID", categories.get(1).getNormId());
                                            setResult(3, intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        }
                    } else { // TargetPerfectStore
                        try {
                            FileLogger.writeTaggedLog("LoadHighlightedHeaderData:EnableTargerPerfectStore", getClass().getSimpleName(), android.util.Log.INFO, "NAV");
                            // The custom norm grid is built first because it fills sumPrice and
                            // sumQty, which the alert below reads.
                            customNormsViews(normRepo.getCustomNorms(CustomerData.getCustomerId()));
                            findViewById(R.id.tableRow2).setVisibility(View.GONE);
                            // After a return from PremiumOrder or PromotionSummary the grid is
                            // still rebuilt, but the alert is skipped.
                            if (!shouldRefresh)
                                return;
                            // The remaining count is sumPrice minus sumQty. The alert appears when
                            // this is positive and at most the customer's threshold; sums of 20
                            // and 17 with a threshold of 5 show "only 3 items left".
                            if ((sumPrice - sumQty) > 0) {
                                if ((sumPrice - sumQty) <= normRepo.getNormAlertThreshold(CustomerData.getCustomerId())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceSummaryV2.this);
                                    builder.setMessage(getString(R.string.Msg_Only) + " " + AppUtils.roundDecimalUp((sumPrice - sumQty), 0) + " " + getString(R.string.Msg_ItemsLeft))
                                            .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                                public void onSafeDialogClick(DialogInterface dialog, int id) {
                                                    // Yes sets shouldRefresh back to true and offers to
                                                    // leave this screen.
                                                    shouldRefresh = true;
                                                    showBackDialog();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // Kept so onPause can dismiss it.
                                    activeDialog = builder.show();
                                }
                            }
                        } catch (Exception ex) {
                            FileLogger.logException("loadHighlightedHeaderData->runOnUiThread", ex, InvoiceSummaryV2.class.getSimpleName());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHighlightedHeaderData", ex, InvoiceSummaryV2.class.getSimpleName());
        }
    }

    private void loadViewInThread() {
        try {
            // The progress dialog cannot be cancelled, so the user waits for the load to finish.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread only queues work. Each loader posts its runnable to the main
                    // thread, so header totals, targets and rows run there in this order.
                    loadHeaderData();
                    loadHighlightedHeaderData();
                    loadInvoiceSummaryData(lineItems);
                    try {
                        // The dismissal is posted to the main thread's queue after the three
                        // loader runnables, so the progress dialog closes once they have run.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, getClass().getSimpleName());
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, InvoiceSummaryV2.class.getSimpleName());
        }

    }

    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                        (new PromotionCalculator(InvoiceSummaryV2.this)).cancelPreviousPromotion();
                        FileLogger.writeTaggedLog("setBackView: Finish - Cancelled", getClass().getSimpleName(), android.util.Log.INFO, "NAV");
                        setResult(RESULT_CANCELED);
                        finish();
                        AppUtils.saveHistoryToFile(InvoiceSummaryV2.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private LinearLayout createRowLayout() {
        LinearLayout dynamicRow = new LinearLayout(this, null, R.style.linSubHeader);
        dynamicRow.setGravity(Gravity.CENTER_VERTICAL);
        // A width of 0 with weight 1 gives each column half of a row whose weight sum is 2. The
        // minimum height is 68 pixels.
        dynamicRow.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dynamicRow.setPadding(0, 1, 0, 1);
        dynamicRow.setWeightSum(1);
        dynamicRow.setMinimumHeight(68);
        return dynamicRow;
    }

    public class SummaryAdapter extends BaseAdapter {
        private int layoutResourceId;

        public SummaryAdapter(Context context, int layoutResourceId, ArrayList<SummaryItem> listItems) {
            // The constructor stores the list in the outer summaryItems field. The context
            // argument is not kept.
            summaryItems = listItems;
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public int getCount() {
            return summaryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder objHolder = null;
            try {
                // Each row view is inflated once and its child views are cached in a holder stored
                // as the view tag. Recycled rows reuse the holder, so every visibility below is
                // set for each row.
                if (convertView == null) {
                    convertView = ((LayoutInflater) InvoiceSummaryV2.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResourceId, null);
                    objHolder = new ItemViewHolder();

                    objHolder.demandQtyView = (TextView) convertView.findViewById(R.id.tvDemandQty);
                    objHolder.weightView = (TextView) convertView.findViewById(R.id.tvWeight);
                    objHolder.itemCodeView = (TextView) convertView.findViewById(R.id.tvItemCode);
                    objHolder.promoView = (TextView) convertView.findViewById(R.id.tvPromoAmt);
                    objHolder.itemDescView = (TextView) convertView.findViewById(R.id.tvItemDesc);
                    objHolder.orderView = (TextView) convertView.findViewById(R.id.tvOrder);
                    objHolder.totalLineView = (TextView) convertView.findViewById(R.id.tvTotalLineAmt);
                    objHolder.soValView = (TextView) convertView.findViewById(R.id.tvSOVal);
                    objHolder.taxView = (TextView) convertView.findViewById(R.id.tvLineLevelTax);
                    objHolder.stockView = (TextView) convertView.findViewById(R.id.tvCstStock);
                    objHolder.unitPriceView = (TextView) convertView.findViewById(R.id.tvUnitPrice);
                    objHolder.thbView = (TextView) convertView.findViewById(R.id.tvTHB);
                    objHolder.promoImage = (ImageView) convertView.findViewById(R.id.imgPromotion);
                    objHolder.soImage = (ImageView) convertView.findViewById(R.id.imgSOAchieved);
                    ImageView taxImage = (ImageView) convertView.findViewById(R.id.imgLineLevelTax);
                    objHolder.unitPriceImage = (ImageView) convertView.findViewById(R.id.imgUnitPrice);
                    objHolder.row3Layout = (LinearLayout) convertView.findViewById(R.id.lstRow3);
                    objHolder.freeGoodImage = (ImageView) convertView.findViewById(R.id.imgFreegood);
                    objHolder.tableLayout = (LinearLayout) convertView.findViewById(R.id.thblayout);
                    objHolder.lineTaxLayout = (RelativeLayout) convertView.findViewById(R.id.lin_LineLevelTax);
                    objHolder.demandLayout = (RelativeLayout) convertView.findViewById(R.id.linDemandQty);
                    objHolder.weightLayout = (LinearLayout) convertView.findViewById(R.id.linWeight);

                    convertView.setTag(objHolder);
                } else {
                    objHolder = (ItemViewHolder) convertView.getTag();
                }
                if (objHolder != null) {
                    SummaryItem data = summaryItems.get(position);
                    // Rows show the alternative item code when that flag is on, matching the code
                    // used by the search.
                    if (LocationConfig.getAltItemCodeFlag() == 1)
                        objHolder.itemCodeView.setText(data.getAltItemCode());
                    else
                        objHolder.itemCodeView.setText(data.getItemCode());
                    objHolder.itemDescView.setText(data.getItemDesc());
                    objHolder.orderView.setText(data.getOrderQtyText());
                    objHolder.totalLineView.setText(data.getTotalLineAmt());
                    objHolder.soValView.setText(String.valueOf(data.getSoValue()));

                    // With the net price flag, a row with a discount shows the unit price text
                    // parsed as a number minus the discount. For example, "10.50" with 1.5 off
                    // shows 9.0.
                    if (LocationConfig.getShowNetPriceFlag() == 1) {
                        if (data.getDiscountAmount() > 0) {
                            double price = Double.parseDouble(data.getUnitPriceText()) - data.getDiscountAmount();
                            objHolder.unitPriceView.setText(String.valueOf(AppUtils.roundDecimal(price, AppStartup.getDecimalPlaces())));
                        } else {
                            objHolder.unitPriceView.setText(data.getUnitPriceText());
                        }
                        objHolder.unitPriceImage.setBackgroundResource(R.drawable.lv_icon_unit_price_green);
                    } else {
                        objHolder.unitPriceView.setText(data.getUnitPriceText());
                        objHolder.unitPriceImage.setBackgroundResource(R.drawable.lv_icon_unit_price);
                    }

                    objHolder.stockView.setText(data.getStockText());
                    objHolder.thbView.setText(LocationConfig.getCurrencyCode());

                    // totalDiscount sums line tax over the whole load. When it is zero, or the
                    // license is the no-line-tax one, every row's tax text is made invisible.
                    // Weight is shown only for order type 1 in either case.
                    if (totalDiscount == 0 || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NO_LINE_TAX_LICENSE)) {
                        objHolder.taxView.setVisibility(View.INVISIBLE);
                        if (LocationConfig.getOrderType() != 1) {
                            objHolder.weightLayout.setVisibility(View.INVISIBLE);
                        } else {
                            objHolder.weightLayout.setVisibility(View.VISIBLE);
                            objHolder.weightView.setText(data.getWeightText());
                        }
                    } else {
                        objHolder.taxView.setText(AppUtils.formatDecimal(data.getTaxValue()));
                        if (LocationConfig.getOrderType() != 1) {
                            objHolder.weightLayout.setVisibility(View.INVISIBLE);
                        } else {
                            objHolder.weightLayout.setVisibility(View.VISIBLE);
                            objHolder.weightView.setText(data.getWeightText());
                        }
                    }
                    // The demand column appears only with market demand on and a route type other
                    // than 6.
                    if (LocationConfig.getMarketDemandFlag() == 1 && RouteControlDao.getRouteType() != 6) {
                        objHolder.demandLayout.setVisibility(View.VISIBLE);
                        objHolder.demandQtyView.setText(data.getDemandQtyText());
                    } else {
                        objHolder.demandLayout.setVisibility(View.GONE);
                    }

                    // The line tax block depends on this row's own tax value, separately from the
                    // list-wide check above.
                    if (data.getTaxValue() == 0) {
                        objHolder.lineTaxLayout.setVisibility(View.INVISIBLE);
                    } else {
                        objHolder.lineTaxLayout.setVisibility(View.VISIBLE);
                        objHolder.taxView.setText(AppUtils.formatDecimal(data.getTaxValue()));
                    }
                    // The star is lit when the row has a suggested quantity and the achieved
                    // quantity reaches it.
                    if (data.getSoValue() > 0 && data.getAchievedQty() >= data.getSoValue()) {
                        objHolder.soImage.setBackgroundResource(R.drawable.star);
                    } else {
                        objHolder.soImage.setBackgroundResource(R.drawable.star_disabled);
                    }
                    String promoAmt = data.getPromoAmount();
                    // Only the exact text "0.0" hides the promotion amount and its icon.
                    if (promoAmt.equals("0.0")) {
                        objHolder.promoView.setVisibility(View.INVISIBLE);
                        objHolder.promoImage.setVisibility(View.INVISIBLE);
                    } else {
                        objHolder.promoView.setVisibility(View.VISIBLE);
                        objHolder.promoImage.setVisibility(View.VISIBLE);
                        objHolder.promoView.setText(promoAmt);
                    }
                    int backgroundColor = 0;
                    // Free good and premium rows hide the amount, the promotion and the extra
                    // rows, and show a premium or free good icon instead.
                    if (data.getLineType() == 1 || data.isPremium()) {
                        objHolder.row3Layout.setVisibility(View.GONE);
                        objHolder.tableLayout.setVisibility(View.GONE);
                        objHolder.totalLineView.setVisibility(View.GONE);
                        objHolder.promoView.setVisibility(View.INVISIBLE);
                        objHolder.promoImage.setVisibility(View.INVISIBLE);
                        objHolder.freeGoodImage.setVisibility(View.VISIBLE);
                        if (data.isPremium()) {
                            objHolder.freeGoodImage.setBackgroundResource(R.drawable.lv_icon_premium);
                        } else {
                            objHolder.freeGoodImage.setBackgroundResource(R.drawable.lv_icon_freegood);
                        }
                    } else {
                        objHolder.tableLayout.setVisibility(View.VISIBLE);
                        objHolder.totalLineView.setVisibility(View.VISIBLE);
                        objHolder.freeGoodImage.setVisibility(View.GONE);
                        // The extra row is shown only when the route setting asks for it, and the
                        // stock text in it is made invisible.
                        if (RouteSettings.getExtraRowFlag() == 1) {
                            objHolder.row3Layout.setVisibility(View.VISIBLE);
                            objHolder.stockView.setVisibility(View.INVISIBLE);
                        } else {
                            objHolder.row3Layout.setVisibility(View.GONE);
                        }
                    }

                    // Only category ids containing a comma give a text colour from
                    // AppUtils.getColorId; a single id or no id keeps black text.
                    if (data.getCategoryIds() != null && data.getCategoryIds().length() > 0 && data.getCategoryIds().contains(",")) {
                        backgroundColor = AppUtils.getColorId(data.getCategoryIds().split(","));
                    }
                    if (backgroundColor != 0) {
                        objHolder.itemDescView.setTextColor(backgroundColor);
                    } else {
                        objHolder.itemDescView.setTextColor(Color.BLACK);
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, SummaryAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one list row so getView avoids repeated lookups.
     */
    public class ItemViewHolder {
        public ImageView promoImage, soImage, unitPriceImage, freeGoodImage;
        public TextView itemCodeView, itemDescView, orderView, totalLineView, soValView, promoView, thbView, stockView, unitPriceView, taxView, demandQtyView, weightView;
        public LinearLayout row3Layout, tableLayout, weightLayout;
        public RelativeLayout lineTaxLayout, demandLayout;

    }

    public class CommentDialog extends Dialog {

        public CommentDialog(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(getResources().getString(R.string.TitleText_Invoice_Note));
            setContentView(R.layout.order_comment_popup);
            // The done button is hidden; the text is saved on every change, and the dialog is
            // closed with the back key.
            findViewById(R.id.btnDone).setVisibility(View.GONE);
            try {
                final EditTextBackEvent editText = (EditTextBackEvent) findViewById(R.id.etCommentText);

                editText.requestFocus();

                // After 500 ms a synthetic touch down and up is sent to the text field so it takes
                // focus as if tapped by the user.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                            }
                        },
                        500);


                editText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
                    @Override
                    public void onKeyBack(EditTextBackEvent mEditText, String text) {
                        InputMethodManager imm = (InputMethodManager) InvoiceSummaryV2.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // The back key from the keyboard hides it and closes the dialog only while
                        // the input method is accepting text.
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dismiss();

                        }
                    }
                });

                // The editor opens with the note already stored in InvoiceWriter as the loyalty
                // code.
                editText.setText(InvoiceWriter.getLoyaltyCode());
                // The counter shows characters left out of 100; a 30-character note shows
                // "70/100".
                final int cnth = 100 - (InvoiceWriter.getLoyaltyCode().length());
                ((TextView) findViewById(R.id.tvRemainChr)).setText(String.valueOf(cnth + "/100"));
                editText.addTextChangedListener(new TextWatcher(){
                    public void afterTextChanged(Editable s) {
                        String strCmt = s.toString();
                        int cnt = 100 - (strCmt.length());
                        ((TextView) findViewById(R.id.tvRemainChr)).setText(String.valueOf(cnt + "/100"));
                        // The stored note has delimiters removed, while the counter counts the raw
                        // typed text.
                        InvoiceWriter.setLoyaltyCode(AppUtils.removeDelimiters(strCmt));
                    }
                    public void beforeTextChanged(CharSequence s, int start,int count, int after){
                    }
                    public void onTextChanged(CharSequence s, int start,int before, int count){
                    }
                });
            } catch (Exception ex) {
                FileLogger.logException("Dialog onCreate: ", ex, CommentDialog.class.getSimpleName());
            }
        }

    }

    /**
     * Display values for one summary row. Amounts and quantities that are shown are kept as
     * preformatted text, while the numbers used for comparisons stay as doubles.
     */
    public class SummaryItem {
        private String itemCode;
        private String categoryIds;
        private String itemDesc;
        private boolean premium;
        private double rawPrice;
        private int lineType;
        private String stockText;
        private String demandQtyText;
        /**
         * Parsed from the order line's display order, with null as 0. It is the key used by
         * ItemQtyComparator.
         */
        private int quantity;
        /**
         * achievedQty starts as the order quantity and grows when free lines of the same item are
         * merged. soValue is the suggested quantity the star compares against.
         */
        private double discountAmount, achievedQty, soValue;
        private String priceSummary, orderQtyText, totalLineAmt, promoAmount, unitPriceText, weightText, altItemCode;
        private double taxValue = 0;

        public String getCategoryIds() {
            return categoryIds;
        }

        public void setCategoryIds(String categoryIds) {
            this.categoryIds = categoryIds;
        }

        public boolean isPremium() {
            return premium;
        }

        public void setPremium(boolean premium) {
            this.premium = premium;
        }

        public double getRawPrice() {
            return rawPrice;
        }

        public void setRawPrice(double rawPrice) {
            this.rawPrice = rawPrice;
        }

        public void setLineType(int lineType) {
            this.lineType = lineType;
        }

        public int getLineType() {
            return lineType;
        }

        public void setStockText(String stockText) {
            this.stockText = stockText;
        }

        public String getStockText() {
            return stockText;
        }

        public void resetDemandQty(String autoSO) {
        }

        public String getDemandQtyText() {
            return demandQtyText;
        }

        public void setDemandQtyText(String demandQtyText) {
            this.demandQtyText = demandQtyText;
        }

        public void setAchievedQty(double achievedQty) {
            this.achievedQty = achievedQty;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getItemDesc() {
            return itemDesc;
        }

        public void setItemDesc(String itemDesc) {
            this.itemDesc = itemDesc;
        }

        public double getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(double discountAmount) {
            this.discountAmount = discountAmount;
        }

        public String getOrderQtyText() {
            return orderQtyText;
        }

        public void setOrderQtyText(String orderQtyText) {
            this.orderQtyText = orderQtyText;
        }

        public String getPriceSummary() {
            return priceSummary;
        }

        public void setPriceSummary(String priceSummary) {
            this.priceSummary = priceSummary;
        }

        public void setTotalLineAmt(String totalLineAmt) {
            this.totalLineAmt = totalLineAmt;
        }

        public String getTotalLineAmt() {
            return totalLineAmt;
        }

        public void setAltItemCode(String altItemCode) {
            this.altItemCode = altItemCode;
        }

        public String getPromoAmount() {
            return promoAmount;
        }

        public void setPromoAmount(String promoAmount) {
            this.promoAmount = promoAmount;
        }

        public void setSoValue(double soValue) {
            this.soValue = soValue;
        }

        public double getAchievedQty() {
            return achievedQty;
        }

        public String getWeightText() {
            return weightText;
        }

        public void setWeightText(String weightText) {
            this.weightText = weightText;
        }

        public String getAltItemCode() {
            return altItemCode;
        }

        public double getSoValue() {
            return soValue;
        }

        public double getTaxValue() {
            return taxValue;
        }

        public void setTaxValue(double taxValue) {
            this.taxValue = taxValue;
        }

        public String getUnitPriceText() {
            return unitPriceText;
        }

        public void setUnitPriceText(String unitPriceText) {
            this.unitPriceText = unitPriceText;
        }
    }

    /**
     * Orders larger quantity first. Equal quantities compare as 0.
     */
    public class ItemQtyComparator implements Comparator<SummaryItem> {
        @Override
        public int compare(SummaryItem o1, SummaryItem o2) {
            // The arguments are passed in swapped order to give descending order, and
            // Integer.compare avoids the overflow that subtracting two quantities could cause.
            return Integer.compare(o2.getQuantity(), o1.getQuantity());

        }
    }
}
