/*
 * Presents the current invoice's lines and totals read-only and ends the activity with a result:
 * RESULT_OK after confirmation, RESULT_CANCELED on backing out, or 2 or 3 with a normID extra when
 * an unmet norm is tapped. onCreate inflates a header layout chosen by the license note, binds
 * views in initialize and checks promotions against the order value. Each onResume runs
 * loadDataInBackground, whose worker thread queues loadHeaderData, loadHighlightedHeaderData and
 * loadLines onto the UI thread in that order. loadHeaderData rebuilds filteredInvoiceLines and the
 * totals from InvoiceSales.mainOrderList; loadLines and filterData turn those lines into
 * SummaryLine rows.
 */
package com.evdenor.xnapppresales.forms.invoice;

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
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.TextView;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.NormRepository;
import app.data.PromotionCalculator;
import app.data.ReceiptBase;
import app.data.RouteControlDao;
import app.data.TaxCalculator;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.core.model.ReportData;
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
import com.evdenor.xnapppresales.forms.OrderSummary;
import com.evdenor.xnapppresales.forms.PremiumOrder;
import com.evdenor.xnapppresales.forms.PromotionSummary;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Most state lives in public fields written by the UI-thread runnables of loadHeaderData,
 * loadLines and loadHighlightedHeaderData and read later by saveInvoice and setResultOk, so the
 * loaders must have run before a confirmation is acted on.
 */
public class InvoiceSummary extends XnappBaseActivity {

    /**
     * Created while the activity object is constructed on the main thread, so runnables posted
     * here run on the UI thread after any runOnUiThread work queued earlier from the same worker.
     */
    public Handler handler = new Handler();
    /**
     * Shown by loadDataInBackground and dismissed through handler once the worker has queued the
     * three loaders.
     */
    public ProgressDialog progressDialog;
    public ListView listView;
    /**
     * Rows currently shown; loadLines clears and refills this same list object each time, and the
     * adapter reads it through summaryLines.
     */
    public ArrayList<SummaryLine> lines = new ArrayList<>();
    /**
     * Set by the SummaryLineAdapter constructor to the list it receives, which loadLines always
     * passes as lines, so both fields name one list.
     */
    public ArrayList<SummaryLine> summaryLines;
    public TextView header1ValView, header2ValView;
    private ColorStateList header1ValColors, header2ValColors;
    /**
     * Current search filter; an empty value makes filterData show every qualifying line. The back
     * key clears it when it collapses the search view.
     */
    public CharSequence searchText = "";
    /**
     * Set in loadHeaderData from grossTotal and compared with the allowed credit in saveInvoice.
     */
    public double netTotal = 0;
    /**
     * Unrounded sum of grossPrice times quantity over the rows built by the latest loadLines; when
     * it is zero the value column is hidden in both the list header and each row.
     */
    public double lineValueSum = 0;
    /**
     * Quantity totals from loadHeaderData; setResultOk uses them to spot an invoice that has
     * demand but no quantity.
     */
    public double totalQty = 0;
    public double totalDemandQty = 0;
    /**
     * Same list object as InvoiceSales.mainOrderList, so changes other screens make to that list
     * appear on the next reload.
     */
    public ArrayList<OrderLines.OrderLine> allInvoiceLines;
    /**
     * Lines with a positive quantity, or a positive demand quantity when the gift flag is 1;
     * rebuilt in place by loadHeaderData and used as the source for filterData, loadLines and the
     * other-items screen.
     */
    public ArrayList<OrderLines.OrderLine> filteredInvoiceLines;
    public XnappPreSalesMain app;
    public TextView totalQtyTitleView;
    public TextView totalValView;
    public TextView noOfLinesView;
    public TextView netAmtView;
    public TextView custCodeView;
    public TextView custBalView;
    public TextView schValView;
    public TextView volDiscountView;
    public TextView taxTitleView;
    public TextView totDQtyView;
    /**
     * Items-left prompt raised by loadHighlightedHeaderData, kept so onPause can dismiss it.
     */
    public AlertDialog activeDialog;
    public double grossTotal = 0;
    public int lineCount = 0;
    public double grossValue = 0;
    public double discountValue = 0;
    /**
     * Norm lists for the first two compliance categories; they are only replaced when at least two
     * categories exist.
     */
    public ArrayList<OrderLines.OrderLine> primaryItems = new ArrayList<>();
    public ArrayList<OrderLines.OrderLine> secondaryItems = new ArrayList<>();
    public int primaryCount = 0;
    public int secondaryCount = 0;
    public double amountWithVat = 0;
    /**
     * Running totals over every norm drawn by addNormItem; onResume zeroes them before each
     * reload, since addNormItem only adds.
     */
    public double targetValueSum = 0;
    public int achievedValueSum = 0;
    /**
     * When false, loadHighlightedHeaderData draws the norms but skips the items-left prompt; it is
     * set false before opening the promotion summary or other-items screen so returning from them
     * does not raise the prompt again.
     */
    public boolean shouldReloadHeader = true;
    /**
     * Chosen in prepareSubMenu and reused as the menu title, the PoReferenceDialog title and the
     * text of the mandatory-reference prompt.
     */
    public String poReferenceTitle = "";

    @Override
    public void prepareSubMenu(Menu menu) {

        // Cleared first so repeated calls rebuild the menu instead of adding duplicate items.
        menu.clear();
        // Item id 0 opens the CommentDialog; only its label differs between the two license-note
        // groups.
        if (!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) &&
                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) &&
                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) &&
                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) &&
                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) &&
                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG)) {
            menu.add(1, 0, 0, getString(R.string.TitleText_Comment));
            menu.findItem(0).setIcon(R.drawable.action_notes);
        } else {
            menu.add(1, 0, 0, getString(R.string.TitleText_Invoice_Note));
            menu.findItem(0).setIcon(R.drawable.action_notes);
        }
        // Ids 1, 2 and 3 here must match the cases in handleCustomMenuItem; group and order values
        // follow the same sequence.
        menu.add(2, 1, 1, R.string.TitleText_OdrPromoSummary);
        menu.findItem(1).setIcon(R.drawable.action_promotion_summary);
        menu.add(3, 2, 2, R.string.MenuText_Other);
        menu.findItem(2).setIcon(R.drawable.action_other_items);
        if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeH) ||
                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeI)) {
            poReferenceTitle = getString(R.string.TitleText_PO_Number);
        } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP)) {
            poReferenceTitle = getString(R.string.TextTitle_MInumberInvoice);
        } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) ||
                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG)) {
            poReferenceTitle = getString(R.string.TitleText_PO_Reference);
        } else {
            poReferenceTitle = getString(R.string.TitleText_PO_Reference);
        }
        menu.add(4, 3, 3, poReferenceTitle);
        menu.findItem(3).setIcon(R.drawable.action_mi_number);

        // The reference item is built first and removed afterwards, so poReferenceTitle is set
        // even when the item is not offered.
        if (LocationConfig.getAppVersionCode() == 0 || AppConfig.defaultPrecision == 1) {
            menu.removeItem(3);
        }
        // With refund flag 0 the other-items entry, id 2, is removed.
        if (LocationConfig.getRefundFlag() == 0) {
            menu.removeItem(2);
        }
    }

    /**
     * Draws the norm list into the llCustom container, two cells per row, and through addNormItem
     * adds each norm's target and achieved count to targetValueSum and achievedValueSum.
     */
    public final void addCustomNorms(ArrayList<ReportData.ReportSummary> normsList) {

        try {
            // An empty list hides the container and leaves both sums at zero, so no items-left
            // prompt can follow.
            if (normsList.size() > 0) {
                LinearLayout rootView = findViewById(R.id.llCustom);
                // Old rows are removed because this runs on every onResume reload.
                rootView.removeAllViews();

                // two norms per row
                int renderCount = normsList.size() / 2 + normsList.size() % 2;
                // iterator is the list index of the left cell in the current row; it starts at 0
                // and grows by 2 per row.
                int iterator = 0;

                // With 5 norms renderCount is 2 + 1 = 3, giving rows at indexes 0 and 1, 2 and 3,
                // and 4 alone, where the last right cell stays empty.
                for (int viewId = 1; viewId <= renderCount; viewId++) {
                    LinearLayout container = new LinearLayout(this);
                    container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                    container.setWeightSum(2f);
                    LinearLayout container1 = createSummaryRow();
                    // Two-pixel grey separators: one vertical between the two cells, one
                    // horizontal under each row.
                    LinearLayout verticalLine = new LinearLayout(this);
                    verticalLine.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    verticalLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    LinearLayout horizontalLine = new LinearLayout(this);
                    horizontalLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2, 0));
                    horizontalLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    LinearLayout container2 = createSummaryRow();

                    if (viewId == 1) {
                        iterator = 0;
                    } else {
                        iterator = iterator + 2;
                    }

                    // The first pass always fills the left cell; the second fills the right cell
                    // only when index iterator + 1 exists, otherwise the loop stops.
                    for (int m = 1; m <= 2; m++) {
                        if (m == 1) {
                            addNormItem(normsList, iterator, new TextView(this, null, R.style.linInfo_text), container1);
                        } else if (normsList.size() > iterator + 1) {
                            addNormItem(normsList, iterator + 1, new TextView(this, null, R.style.linInfo_text), container2);
                        } else {
                            break;
                        }
                    }
                    // Each row is added as left cell, divider, right cell, and its horizontal line
                    // goes straight into rootView beneath it.
                    container.addView(container1);
                    container.addView(verticalLine);
                    container.addView(container2);
                    rootView.addView(container);
                    rootView.addView(horizontalLine);
                }
            } else {
                findViewById(R.id.llCustom).setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            FileLogger.logException("customNormsViews", ex, OrderSummary.class.getSimpleName());
        }
    }

    /**
     * Builds one norm cell in viewGroup, adds its target and achieved values to the activity sums,
     * and makes the whole cell a shortcut back to that norm when it is not yet met.
     */
    public final void addNormItem(ArrayList<ReportData.ReportSummary> normsList, int iterator, TextView normText,
                             LinearLayout viewGroup) {

        normText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        normText.setPadding(2, 0, 0, 0);
        normText.setTextColor(Color.BLACK);

        String normName = normsList.get(iterator).getDescription();
        int updateCount = normsList.get(iterator).getCount();
        int normID = normsList.get(iterator).getIndex();
        // The target is rounded up to a whole number as text; an empty result is read as 0.
        String normValue = AppUtils.roundDecimalUp(normsList.get(iterator).getTotal(), 0);

        double totalCount = Double.valueOf(normValue.length() > 0 ? normValue : "0");
        // Achieved is the stored count plus what TransactionBase.countAchievedNorms finds for this
        // norm id among allInvoiceLines.
        int achievedCount = updateCount + TransactionBase.countAchievedNorms(this, allInvoiceLines, normID);
        // The sums cover every norm drawn in this pass; loadHighlightedHeaderData compares them
        // after addCustomNorms returns.
        targetValueSum += totalCount;
        achievedValueSum += achievedCount;

        // Text is the name followed by achieved(target) in bold; a norm named X with 3 achieved of
        // 5 reads X3(5).
        normText.setText(Html.fromHtml(normName + "<b>" + achievedCount + "(" + AppUtils.roundDecimalUp(totalCount, 0) + ")</b>"));
        // Met norms turn green; unmet ones turn red, get underlined numbers and a click handler.
        if (achievedCount >= totalCount) {
            normText.setTextColor(Color.GREEN);
        } else if (achievedCount < totalCount) {
            normText.setTextColor(Color.RED);
            normText.setText(Html.fromHtml(normName + "<u><b>" + achievedCount + "(" + AppUtils.roundDecimalUp(totalCount, 0) + ")</u></b>"));
            // The listener is attached to viewGroup, so the whole cell reacts, not only the text.
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping cancels the promotion already applied, then finishes with result
                    // code 2 and the norm id so the caller can open that norm.
                    new PromotionCalculator(InvoiceSummary.this).cancelPreviousPromotion();
                    FileLogger.writeTaggedLog("Norm Clicked Finish - Category1", getClass().getSimpleName(), Log.INFO, "NAV");
                    Intent intent = new Intent();
                    intent.putExtra("normID", normID);
                    setResult(2, intent);
                    finish();
                }
            });
        } else {
            normText.setTextColor(Color.BLACK);
        }

        viewGroup.addView(normText);
    }

    @Override
    public void onSearchQueryChanged(String query) {

        FileLogger.writeTaggedLog("OnSearch:" + query, InvoiceSummary.class.getSimpleName(), Log.INFO, "NAV");
        searchText = query;
        // Filtering happens before the query is saved to the search history.
        filterData();
        AppUtils.saveHistory(this, query);
    }

    /**
     * Display-ready values for one list row; price, pack size, demand and weight are stored as
     * already formatted text.
     */
    public class SummaryLine {

        /**
         * flagValue holds the order line's type as text; "1" marks a free-item row that later free
         * lines of the same item merge into.
         */
        public String itemCode, description, packSize, demandQty, flagValue, altName, weight, priceText;
        /**
         * lineValue is rounded to the configured decimal places; totalQty grows when free lines
         * are merged into the row.
         */
        public double lineValue, totalQty;
        /**
         * Parsed from the order line's sort key, 0 when it has none; used only when loadLines
         * sorts the rows.
         */
        public int sortOrder;

        public String getDemandQty() {
            return demandQty;
        }

        public void setTotalQty(double totalQty) {
            this.totalQty = totalQty;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public void setDemandQty(String demandQty) {
            this.demandQty = demandQty;
        }

        public String getFlagValue() {
            return flagValue;
        }

        public void setLineValue(double lineValue) {
            this.lineValue = lineValue;
        }

        public void setFlagValue(String flagValue) {
            this.flagValue = flagValue;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPackSize() {
            return packSize;
        }

        public void setPackSize(String packSize) {
            this.packSize = packSize;
        }

        public String getPriceText() {
            return priceText;
        }

        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }

        public double getTotalQty() {
            return totalQty;
        }

        public void setWeight(String weight) {

            this.weight = weight;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setAltName(String altName) {
            this.altName = altName;
        }

        public String getWeight() {
            return weight;
        }

        public double getLineValue() {
            return lineValue;
        }

        public String getAltName() {
            return altName;
        }
    }

    /**
     * Binds summaryLines to rows of the layout id passed as al_count; getItem and getItemId are
     * not used and return null and 0.
     */
    public class SummaryLineAdapter extends BaseAdapter {

        public int alCount;

        /**
         * The context and list are not kept by the adapter; the list goes into the activity's
         * summaryLines field, which getCount and getView read.
         */
        public SummaryLineAdapter(Context context, int al_count, ArrayList<SummaryLine> lines) {

            summaryLines = lines;
            this.alCount = al_count;
        }

        @Override
        public int getCount() {

            return summaryLines.size();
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

            try {
                LineViewHolder holder;
                // Holder pattern: a new row view is inflated and its child views cached in a
                // LineViewHolder tag; recycled views reuse that tag.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(alCount, null);
                    holder = new LineViewHolder();
                    holder.itemCodeView = convertView.findViewById(R.id.tv1);
                    holder.descriptionView = convertView.findViewById(R.id.tv2);
                    holder.packSizeView = convertView.findViewById(R.id.tv3);
                    holder.priceView = convertView.findViewById(R.id.tv4);
                    holder.lineValueView = convertView.findViewById(R.id.tv5);
                    holder.titleLayout = convertView.findViewById(R.id.linTitle);
                    holder.taxIconView = convertView.findViewById(R.id.imageView2);
                    holder.demandQtyView = convertView.findViewById(R.id.tvDemandQty);
                    holder.demandIconView = convertView.findViewById(R.id.imgDemandQty);
                    holder.weightIconView = convertView.findViewById(R.id.imageView4);
                    holder.weightView = convertView.findViewById(R.id.tv6);
                    convertView.setTag(holder);
                } else {
                    holder = (LineViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    SummaryLine line = summaryLines.get(position);
                    // Gross mode 1 shows the alternate name in the code column, the same field
                    // filterData searches in that mode.
                    if (LocationConfig.getGrossMode() == 1) {
                        holder.itemCodeView.setText(line.getAltName());
                    } else {
                        holder.itemCodeView.setText(line.getItemCode());
                    }
                    holder.descriptionView.setText(line.getDescription());
                    holder.packSizeView.setText(line.getPackSize());
                    holder.priceView.setText(line.getPriceText());
                    // lineValueSum is a whole-list total, so every row in one load takes the same
                    // branch; the weight sums 9, 5.5 and 7.5 mirror the list header set in
                    // loadLines.
                    if (lineValueSum != 0 && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ)) {
                        holder.lineValueView.setText(AppUtils.truncateDecimals(line.getLineValue()));
                        if (LocationConfig.getOrderType() == 1) {
                            holder.titleLayout.setWeightSum(9);
                            holder.weightIconView.setVisibility(View.VISIBLE);
                            holder.weightView.setVisibility(View.VISIBLE);
                            holder.weightView.setText(line.getWeight());
                        }
                    } else {
                        holder.lineValueView.setVisibility(View.GONE);
                        holder.titleLayout.setWeightSum(5.5f);
                        holder.taxIconView.setVisibility(View.GONE);
                        if (LocationConfig.getOrderType() == 1) {
                            holder.titleLayout.setWeightSum(7.5f);
                            holder.weightIconView.setVisibility(View.VISIBLE);
                            holder.weightView.setVisibility(View.VISIBLE);
                            holder.weightView.setText(line.getWeight());
                        }
                    }
                    // With the gift flag on, the demand column is shown and the weight sum widened
                    // to 7 without values or 8.5 with them, again matching the header.
                    if (LocationConfig.getGiftFlag() == 1) {
                        if (lineValueSum == 0) {
                            holder.titleLayout.setWeightSum(7);
                        } else {
                            holder.titleLayout.setWeightSum(8.5f);
                        }
                        holder.demandQtyView.setVisibility(View.VISIBLE);
                        holder.demandIconView.setVisibility(View.VISIBLE);
                        holder.demandQtyView.setText(line.getDemandQty());
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, SummaryLineAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public class LineViewHolder {

        public TextView itemCodeView, descriptionView, packSizeView, priceView, lineValueView, demandQtyView, weightView;
        public LinearLayout titleLayout;
        public ImageView taxIconView, demandIconView, weightIconView;
    }

    /**
     * Reloads the list with filteredInvoiceLines narrowed by searchText; it never reads
     * allInvoiceLines, so lines without quantity or demand cannot appear in results.
     */
    public final void filterData() {

        // An empty query shows the full qualifying list.
        if (searchText.equals("")) {
            loadLines(filteredInvoiceLines);
        } else {
            if (filteredInvoiceLines != null) {
                ArrayList<OrderLines.OrderLine> filterdOrderLines = new ArrayList<>();
                try {
                    // Case-insensitive substring match on description, alternate description, and
                    // either the alternate name in gross mode 1 or the item code; query ab matches
                    // item code XAB1.
                    for (int i = 0; i < filteredInvoiceLines.size(); i++) {
                        OrderLines.OrderLine line = filteredInvoiceLines.get(i);
                        boolean matchesAltCode;
                        if (LocationConfig.getGrossMode() == 1) {
                            matchesAltCode = line.getAltName().toUpperCase().contains(searchText.toString().toUpperCase());
                        } else {
                            matchesAltCode = line.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase());
                        }
                        boolean matchesItemCode = matchesAltCode;

                        if (line.getDescription().toUpperCase().contains(searchText.toString().toUpperCase())
                                || line.getAltDescription().toUpperCase().contains(searchText.toString().toUpperCase())
                                || matchesItemCode) {
                            filterdOrderLines.add(line);
                        }
                    }
                    // Only reached once every line was checked; a failure on any line is logged
                    // and the shown list stays as it was.
                    loadLines(filterdOrderLines);
                } catch (Exception ex) {
                    FileLogger.logException("filterdData", ex, InvoiceSummary.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Binds the views and the shared line list; it must run after onCreate inflates the header
     * stub because several of these views live in that header.
     */
    public final void initialize() {

        try {
            app = (XnappPreSalesMain) getApplicationContext();
            // Takes the shared list by reference; filteredInvoiceLines starts empty until
            // loadHeaderData fills it.
            allInvoiceLines = InvoiceSales.mainOrderList;
            filteredInvoiceLines = new ArrayList<>();
            // The delivery-date field and title start invisible; the second branch below removes
            // the field and reuses its title for the payment type.
            findViewById(R.id.editTextDeliveryDate).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.INVISIBLE);

            // Flag519 1 labels the total as a net invoice amount.
            if (LocationConfig.getFlag519() == 1) {
                ((TextView) findViewById(R.id.txtTotalValTitle)).setText(getString(R.string.LblText_Net_invoice_Amt));
            } else {
                ((TextView) findViewById(R.id.txtTotalValTitle)).setText(getString(R.string.LblText_Total_Val_Title));
            }

            // This license-note list must stay identical to the ones in onCreate and
            // loadHeaderData: it matches the header layout inflated there, and schValView is bound
            // only in the else branch, which is also the only branch in loadHeaderData that uses
            // it.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeO) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeV) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeK) ||
                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeM)) {
                custBalView = findViewById(R.id.txtCustBal);
                custCodeView = findViewById(R.id.txtCustCode);
                taxTitleView = findViewById(R.id.txtTaxTitle);
                volDiscountView = findViewById(R.id.txtVolDiscount);
                if (LocationConfig.getPrinterLines() == 0) {
                    findViewById(R.id.tableRow4).setVisibility(View.GONE);
                    taxTitleView.setVisibility(View.INVISIBLE);
                }
            } else {
                findViewById(R.id.editTextDeliveryDate).setVisibility(View.GONE);
                findViewById(R.id.txtDeliveryDateTitle).setVisibility(View.VISIBLE);
                custBalView = findViewById(R.id.txtCustBal);
                schValView = findViewById(R.id.txtSchVal);
                taxTitleView = findViewById(R.id.txtTaxTitle);
                custCodeView = findViewById(R.id.txtCustCode);
                volDiscountView = findViewById(R.id.txtVolDiscount);
                netAmtView = findViewById(R.id.txtNetAmt);
                TextView payTypeText = findViewById(R.id.txtDeliveryDateTitle);
                Spanned payType = null;
                // Sales mode 0 shows Cash and any other mode Credit, in bold after the
                // payment-type label.
                if (CustomerData.getSalesMode() == 0) {
                    payTypeText.setText(getString(R.string.LblText_Payment_Type));
                    payType = Html.fromHtml("<b>" + getString(R.string.LblText_Cash) + "</b>");
                } else {
                    payTypeText.setText(getString(R.string.LblText_Payment_Type));
                    payType = Html.fromHtml("<b>" + getString(R.string.LblText_Credit) + "</b>");
                }
                payTypeText.append(payType);
            }

            headerToolbar.setTitle(getString(R.string.LblText_InvoiceSummary) + "-" + CustomerData.getCustomerName());

            listView = findViewById(R.id.listView_OrderSummary);
            totalValView = findViewById(R.id.txtTotalVal);
            noOfLinesView = findViewById(R.id.txtNoOfLinesTitle);
            header1ValView = findViewById(R.id.txtHeader1Val);
            header2ValView = findViewById(R.id.txtHeader2Val);
            // Default text colours are saved so loadHighlightedHeaderData can restore them after
            // turning a header value red.
            header1ValColors = header1ValView.getTextColors();
            header2ValColors = header2ValView.getTextColors();
            totalQtyTitleView = findViewById(R.id.txtTotalQtyTitle);
            netAmtView = findViewById(R.id.txtNetAmt);
            totDQtyView = findViewById(R.id.txtTotDQty);

            // Gift flag 1 shows the demand-quantity column header.
            if (LocationConfig.getGiftFlag() == 1) {
                findViewById(R.id.tvDemandQty).setVisibility(View.VISIBLE);
                findViewById(R.id.imgDemandQty).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Recomputes the invoice totals and fills the summary header on the UI thread; it also
     * rebuilds filteredInvoiceLines, which loadLines reads next.
     */
    public final void loadHeaderData() {

        try {
            // Called from the loader thread, so all work, view updates included, is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every total is reset first because this runs again on each resume;
                        // salesTax and discountPercent are local to one pass.
                        grossTotal = 0;
                        filteredInvoiceLines.clear();
                        totalQty = 0;
                        totalDemandQty = 0;
                        lineCount = 0;
                        grossValue = 0;
                        discountValue = 0;
                        amountWithVat = 0;
                        double salesTax = 0;
                        double discountPercent = 0;
                        for (OrderLines.OrderLine line : allInvoiceLines) {
                            // A line counts when it has quantity, or, with gift flag 1, when it
                            // only has demand; other lines are skipped entirely.
                            if (line.getQuantity() > 0 || (LocationConfig.getGiftFlag() == 1 && line.getDemandQty() > 0)) {
                                // A pack size without "/" is parsed as the quantity itself, while
                                // one containing "/" adds getQuantity(); a value without "/" that
                                // is not a number throws and the rest of this pass is skipped.
                                if (!line.getPackSize().contains("/")) {
                                    totalQty += Double.valueOf(line.getPackSize());
                                } else {
                                    totalQty += line.getQuantity();
                                }
                                // Demand follows the same rule using the demand text or
                                // getDemandQty; a null demand text adds nothing.
                                if (LocationConfig.getGiftFlag() == 1) {
                                    if (!line.getPackSize().contains("/")) {
                                        if (line.getDemandText() != null) {
                                            totalDemandQty += Double.valueOf(line.getDemandText());
                                        }
                                    } else {
                                        totalDemandQty += line.getDemandQty();
                                    }
                                }
                                // Only line type 0 feeds the line count and money totals, while
                                // every qualifying line, whatever its type, is kept in
                                // filteredInvoiceLines.
                                if (line.getLineType() == 0) {
                                    lineCount += 1;
                                    // salesTax collects each line's net amount; it later becomes
                                    // the base for amountWithVat and the gross-amount label.
                                    salesTax += line.getNetAmount();
                                    grossTotal += line.getLineAmount();
                                    // For flag527 4 with license typeU, the discount percent of
                                    // the last qualifying line with a positive percent is kept for
                                    // the tax extraction below.
                                    if (LocationConfig.getFlag527() == 4 && line.getDiscountPercent() > 0 && LocationConfig.getLicenseNote().equals(AppConstants.typeU)) {
                                        discountPercent = line.getDiscountPercent();
                                    }
                                    // Gross value and discount are per-unit figures times
                                    // quantity, summed over type-0 lines.
                                    grossValue += (line.getGrossPrice() * line.getQuantity());
                                    discountValue += line.getUnitDiscount() * line.getQuantity();
                                    amountWithVat +=  line.getAmountWithTax();
                                }
                                filteredInvoiceLines.add(line);
                            }
                        }
                        if (LocationConfig.getPrinterLines() == 1) {
                            amountWithVat =  TaxCalculator.lastTaxPercentage * salesTax/100 + salesTax;
                        }
                        // Flag523 picks the format: 1 rounds down to scale, 2 formats as cents,
                        // anything else rounds to the startup decimal places. All three show
                        // InvoiceWriter's net amount, not grossTotal.
                        if (LocationConfig.getFlag523() == 1) {
                            totalValView.setText(AppUtils.roundDownToScale(InvoiceWriter.getNetAmount()));
                        } else if (LocationConfig.getFlag523() == 2) {
                            totalValView.setText(CommonMethodsV2.formatCentsValue(InvoiceWriter.getNetAmount()));
                        } else {
                            totalValView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), AppStartup.getDecimalPlaces())));
                        }

                        noOfLinesView.setText(getString(R.string.FooterText_TotalLines) + "\n" + lineCount);
                        totalQtyTitleView.setText(getString(R.string.FooterText_TotalCount) + "\n" +
                                AppUtils.formatDecimal(AppUtils.roundDecimal(totalQty, AppStartup.getDecimalPlaces())));

                        // These plain values are overwritten below with labelled HTML in both
                        // header branches.
                        custBalView.setText(AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue()));
                        custCodeView.setText(CustomerData.getCustomerCode());
                        // With an order count above 0, netTotal goes through
                        // AppUtils.roundUpToNearest50; otherwise it equals grossTotal.
                        if (LocationConfig.getOrderCount() > 0)
                            netTotal = AppUtils.roundUpToNearest50(grossTotal);
                        else
                            netTotal = grossTotal;

                        // Formatted application totals, shown only in the LP, DT and ONI rows of
                        // the second header branch.
                        String totalAmount = AppUtils.formatDecimal(app.totalAmount);
                        String taxRate = AppUtils.formatDecimal(app.taxRate);
                        String discount = AppUtils.formatDecimal(app.discount);
                        String title = "";
                        // The basket promotion is folded into the discount shown by the first
                        // header branch.
                        discountValue += InvoiceWriter.getBasketPromotion();
                        // Tax label: flag519 1 gives VAT amount; otherwise total tax, or total
                        // sales tax when order sequence is 1.
                        if (LocationConfig.getFlag519() == 1) {
                            title = getString(R.string.LblText_VAT_Amt);
                        } else {
                            title = getString(R.string.LblText_TotalTax);
                            if (LocationConfig.getOrderSeq() == 1) {
                                title = getString(R.string.LblText_TotalSalesTax);
                            }
                        }
                        double roundingAmount = 0.0;
                        String value = "0";
                        // For flag527 4 with typeU the tax is extracted from the net amount as net
                        // minus net * 100 / (percent + 100); net 110 at 10% gives 110 - 100 = 10.
                        if (LocationConfig.getFlag527() == 4 && LocationConfig.getLicenseNote().equals(AppConstants.typeU)) {
                            grossValue = (AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), 2) - AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), 2) * (100 / (discountPercent + 100)));
                            roundingAmount = AppUtils.roundDecimal(grossValue, AppStartup.getDecimalPlaces());
                            value = AppUtils.formatDecimal(roundingAmount);

                        } else if (LocationConfig.getScaleFactor() > 0) {
                            // With a positive scale factor the promotion amount is subtracted from
                            // the gross value before rounding.
                            grossValue = AppUtils.roundDecimal(grossValue - InvoiceWriter.getPromotionAmount(), 2);
                            roundingAmount = AppUtils.roundDecimal(grossValue, AppStartup.getDecimalPlaces());
                            value = AppUtils.formatDecimal(roundingAmount);
                        }
                        else {
                            // Otherwise the text depends on which of gross value and tax amount
                            // are positive: both give gross plus tax followed by the tax in
                            // brackets, so 100 and 7 show 107(7); tax alone shows the tax; gross
                            // alone shows gross(0); neither shows 0.
                            if (grossValue > 0 && InvoiceWriter.getTaxAmount() > 0) {
                                grossValue += InvoiceWriter.getTaxAmount();
                                value = AppUtils.formatDecimal(AppUtils.roundDecimal(grossValue, AppStartup.getDecimalPlaces()))
                                        + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getTaxAmount(), AppStartup.getDecimalPlaces())) + ")";
                            } else if (InvoiceWriter.getTaxAmount() > 0) {
                                value = AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getTaxAmount(), AppStartup.getDecimalPlaces()));
                                // altFlag 1 labels the tax-only value as VAT with its percent;
                                // otherwise the total-tax label, or sales tax for order sequence
                                // 1, gets the percent appended.
                                if (LocationConfig.altFlag == 1) {
                                    title = getString(R.string.LblText_VAT_Amt) + "(" +
                                            AppUtils.trimTrailingZeros(TaxCalculator.lastTaxPercentage, 0) + "%)";
                                } else {
                                    title = getString(R.string.LblText_TotalTax);
                                    if (LocationConfig.getOrderSeq() == 1) {
                                        title = getString(R.string.LblText_TotalSalesTax);
                                    }
                                    title += ("(" + AppUtils.trimTrailingZeros(TaxCalculator.lastTaxPercentage, 0) + "%)");
                                }
                            } else if (grossValue > 0) {
                                value = AppUtils.formatDecimal(AppUtils.roundDecimal(grossValue, AppStartup.getDecimalPlaces())) + "(0)";

                            } else
                                value = "0";
                        }
                        // Negation of the license list in initialize; these notes use the header
                        // that has discount and net-amount rows.
                        if (!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeO) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeV) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeK) &&
                                !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeM)) {
                            custBalView.setText(Html.fromHtml(getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue()) + "</b>"));
                            custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            schValView.setText(Html.fromHtml(getString(R.string.LblText_Discount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(discountValue, AppStartup.getDecimalPlaces())) + "</b>"));
                            netAmtView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(netTotal, AppStartup.getDecimalPlaces())) + "</b>"));
                            taxTitleView.setText(Html.fromHtml(title + ": <b>" + value + "</b>"));
                            // yieldThreshold 1 shows the basket promotion in the volume-discount
                            // view; otherwise it shows the amount with VAT when flag519 is 1, or
                            // salesTax as the gross amount.
                            if(AppConfig.yieldThreshold == 1){
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getBasketPromotion(), AppStartup.getDecimalPlaces())) + "</b>"));
                             }
                            else {
                                if (LocationConfig.getFlag519() == 1)
                                    volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces())) + "</b>"));
                                else
                                    volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(salesTax, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        } else {
                            ((TextView) findViewById(R.id.txtLPTitle)).setText(Html.fromHtml(getString(R.string.LblText_LP) + "<b>" + totalAmount + "</b>"));
                            ((TextView) findViewById(R.id.txtDTTitle)).setText(Html.fromHtml(getString(R.string.LblText_DT) + "<b>" + taxRate + "</b>"));
                            ((TextView) findViewById(R.id.txtONITitle)).setText(Html.fromHtml(getString(R.string.LblText_ONI) + "<b>" + discount + "</b>"));
                            // This header has LP, DT and ONI rows filled from the application
                            // totals and no discount or net-amount rows.
                            custBalView.setText(Html.fromHtml(getString(R.string.LblText_CustBal) + "<b>" + AppUtils.formatDecimal(CreditControl.getCustomerBalanceDue()) + "</b>"));
                            custCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));
                            taxTitleView.setText(Html.fromHtml(title + ": <b>" + value + "</b>"));
                            if (AppConfig.yieldThreshold == 1) {
                                volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_VolDisc) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(InvoiceWriter.getBasketPromotion(), AppStartup.getDecimalPlaces())) + "</b>"));
                            } else {
                                if (LocationConfig.getFlag519() == 1)
                                    volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_Amt_with_vat) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(amountWithVat, AppStartup.getDecimalPlaces())) + "</b>"));
                                else
                                    volDiscountView.setText(Html.fromHtml(getString(R.string.LblText_GrossAmt) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(salesTax, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        }
                        // Gift flag 1 shows total demand under its label; otherwise that view is
                        // removed.
                        if (LocationConfig.getGiftFlag() == 1) {
                            totDQtyView.setText(getString(R.string.LblText_Tot_DQty) + "\n");
                            totDQtyView.append(Html.fromHtml("<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(totalDemandQty, AppStartup.getDecimalPlaces())) + "</b>"));
                        } else {
                            totDQtyView.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        FileLogger.logException("loadHeaderData->runOnUiThread", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHeaderData", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Orders rows by sortOrder from highest to lowest; loadLines reverses the sorted list
     * afterwards.
     */
    public class ItemOrderComparator implements Comparator<SummaryLine> {

        @Override
        public int compare(SummaryLine lhs, SummaryLine rhs) {

            // The arguments are swapped, right before left, which gives the descending order.
            return Integer.compare(rhs.getSortOrder(), lhs.getSortOrder());
        }
    }

    /**
     * Rebuilds the list rows from the given lines and sets a fresh adapter on the UI thread,
     * adjusting the list header's columns to match the row layout.
     */
    public final void loadLines(final ArrayList<OrderLines.OrderLine> invoiceLines) {

        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // lineValueSum and lines restart from empty so repeated loads, such as one
                        // per search change, do not add up.
                        lineValueSum = 0;
                        lines.clear();
                        for (OrderLines.OrderLine line : invoiceLines) {
                            SummaryLine summaryLine = new SummaryLine();
                            summaryLine.setItemCode(line.getItemCode());
                            summaryLine.setDescription(line.getDescription());
                            summaryLine.setPackSize(line.getPackSize());

                            // A sort key that is not a plain integer makes parseInt throw, and the
                            // catch below skips the rest of the load, adapter included.
                            if (line.getSortKey() != null) {
                                summaryLine.setSortOrder(Integer.parseInt(line.getSortKey()));
                            } else {
                                summaryLine.setSortOrder(0);
                            }

                            String priceText = "";
                            // Price text by license note: O and K show the net amount alone; the
                            // group listed next shows a total with a gross value in brackets;
                            // every other note shows the line amount with unit price times
                            // quantity in brackets.
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeO) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeK)) {
                                priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(line.getNetAmount(), AppStartup.getDecimalPlaces()));
                                summaryLine.setPriceText(priceText);
                            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeV) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG) ||
                                    LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeM)) {
                                double grossValue = 0;

                                if (LocationConfig.getFlag519() == 1) {
                                    double taxPercent = 0;
                                    double totalIncTax = 0;

                                    if (LocationConfig.getPrinterLines() == 1) {
                                        taxPercent = TaxCalculator.lastTaxPercentage;
                                        totalIncTax = line.getLineAmount() + ((line.getLineAmount() * taxPercent) / 100);
                                    } else {
                                        taxPercent = line.getDiscountPercent();
                                        totalIncTax = line.getLineAmount();
                                    }

                                    // Unit price 10, quantity 3 and percent 5 give a unit price of
                                    // 10.5 and a bracketed value of 31.5.
                                    double unitPriceTax = line.getUnitPrice() + ((line.getUnitPrice() * taxPercent) / 100);
                                    grossValue = unitPriceTax * line.getQuantity();

                                    // When the bracketed value would be 0 or negative only the
                                    // first amount is shown.
                                    if (grossValue > 0) {
                                        priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(totalIncTax,
                                                AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(grossValue,
                                                AppStartup.getDecimalPlaces())) + ")";
                                    } else {
                                        priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(totalIncTax, AppStartup.getDecimalPlaces()));
                                    }
                                } else {
                                    grossValue = line.getUnitPrice() * line.getQuantity();
                                    if (grossValue > 0) {
                                        priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(line.getLineAmount(),
                                                AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(grossValue,
                                                AppStartup.getDecimalPlaces())) + ")";
                                    } else {
                                        priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(line.getLineAmount(), AppStartup.getDecimalPlaces()));
                                    }
                                }
                                summaryLine.setPriceText(priceText);
                            } else {
                                // Line amount 27 with unit price 10 and quantity 3 shows 27 and 30
                                // in the form 27(30), each formatted by AppUtils.
                                double grossValue = line.getUnitPrice() * line.getQuantity();
                                if (grossValue > 0) {
                                    priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(line.getLineAmount(), AppStartup.getDecimalPlaces())) + "(" +
                                            AppUtils.formatDecimal(AppUtils.roundDecimal(grossValue, AppStartup.getDecimalPlaces())) + ")";
                                    summaryLine.setPriceText(priceText);
                                } else {
                                    priceText = AppUtils.formatDecimal(AppUtils.roundDecimal(line.getLineAmount(), AppStartup.getDecimalPlaces()));
                                    summaryLine.setPriceText(priceText);
                                }
                            }

                            // The value column uses grossPrice times quantity while the price text
                            // uses unitPrice; the rounded value is stored on the row and the
                            // unrounded one goes into lineValueSum.
                            double lineValue = line.getGrossPrice() * line.getQuantity();
                            summaryLine.setLineValue(AppUtils.roundDecimal(lineValue, AppStartup.getDecimalPlaces()));
                            // Demand text comes from UomConverter.setAutoSOWithFlag for the item
                            // code and demand quantity.
                            summaryLine.setDemandQty(UomConverter.setAutoSOWithFlag(InvoiceSummary.this, line.getItemCode(), line.getDemandQty(), true));
                            summaryLine.setTotalQty(line.getQuantity());
                            summaryLine.setFlagValue(String.valueOf(line.getLineType()));
                            summaryLine.setAltName(line.getAltName());
                            // Weight is rounded and a trailing .0 dropped, so 2.0 shows as 2 while
                            // 2.5 stays.
                            String weightValue = String.valueOf(AppUtils.roundDecimal(line.getWeight(), AppStartup.getDecimalPlaces()));
                            if (weightValue.endsWith(".0"))
                                weightValue = weightValue.substring(0, weightValue.length() - 2);
                            summaryLine.setWeight(weightValue);
                            boolean isAdded = false;
                            // For type-1 lines the loop below adds the quantity to the existing
                            // free row and rebuilds its pack size with
                            // UomConverter.setUnitDisplay; free quantities 2 and 3 of one item
                            // give a single row of 5.
                            if (line.getLineType() == 1) {
                                // free items of the same product are merged into one row
                                for (int i = 0; i < lines.size(); i++) {
                                    SummaryLine freeRow = lines.get(i);
                                    // Only rows whose flagValue is "1" qualify, so a paid row of
                                    // the same item never absorbs free quantity.
                                    if (freeRow.getItemCode().equals(line.getItemCode()) && freeRow.getFlagValue().equals("1")) {
                                        double totQty = freeRow.getTotalQty() + line.getQuantity();
                                        freeRow.setTotalQty(totQty);
                                        freeRow.setPackSize(UomConverter.setUnitDisplay(InvoiceSummary.this, freeRow.getItemCode(), "", line.getUomId(), totQty, true));
                                        // isAdded stops the new row from being appended; the
                                        // merged row keeps its own price text.
                                        lines.set(i, freeRow);
                                        isAdded = true;
                                        break;
                                    }
                                }
                                // Free lines get the free marker after the amount: line amount for
                                // notes outside the list, net amount for listed notes. This also
                                // runs for merged lines, whose summaryLine is then discarded.
                                if (!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeO) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeV) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeK) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeM)) {
                                    summaryLine.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(line.getLineAmount(), AppStartup.getDecimalPlaces())) +
                                            "(" + getString(R.string.LblText_OrdSummaryF) + ")");
                                } else {
                                    summaryLine.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(line.getNetAmount(), AppStartup.getDecimalPlaces())) +
                                            "(" + getString(R.string.LblText_OrdSummaryF) + ")");
                                }
                            }

                            // Promotion lines get a (P) suffix with the same amount choice; it
                            // runs after the free marker, so it replaces it on a line that is
                            // both.
                            if (line.isPromo()) {
                                if (!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeO) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeV) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeK) &&
                                        !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeM)) {
                                    summaryLine.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(line.getLineAmount(), AppStartup.getDecimalPlaces())) + "(P)");
                                } else {
                                    summaryLine.setPriceText(AppUtils.formatDecimal(AppUtils.roundDecimal(line.getNetAmount(), AppStartup.getDecimalPlaces())) + "(P)");
                                }
                            }
                            // Every line adds to lineValueSum, merged free lines included.
                            lineValueSum += lineValue;
                            if (!isAdded) {
                                lines.add(summaryLine);
                            }
                        }
                        // Header columns mirror the row logic in SummaryLineAdapter.getView:
                        // weight sum 9 with a weight column, 5.5 without value and tax columns,
                        // 7.5 with weight but no value.
                        if (lineValueSum != 0 && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ)) {
                            if (LocationConfig.getOrderType() == 1) {
                                findViewById(R.id.tvWeight).setVisibility(View.VISIBLE);
                                LinearLayout linTitle = findViewById(R.id.linTitle);
                                linTitle.setWeightSum(9);
                                View view = findViewById(R.id.imageView4);
                                view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.tvTax).setVisibility(View.GONE);
                            LinearLayout linTitle = findViewById(R.id.linTitle);
                            linTitle.setWeightSum(5.5f);
                            View view = findViewById(R.id.imageView3);
                            view.setVisibility(View.GONE);
                            if (LocationConfig.getOrderType() == 1) {
                                findViewById(R.id.tvWeight).setVisibility(View.VISIBLE);
                                linTitle = findViewById(R.id.linTitle);
                                linTitle.setWeightSum(7.5f);
                                view = findViewById(R.id.imageView4);
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                        // Gift flag 1 then sets the weight sum to 7 without values or 8.5 with
                        // them and shows the demand header.
                        if (LocationConfig.getGiftFlag() == 1) {
                            if (lineValueSum == 0) {
                                LinearLayout linTitle = findViewById(R.id.linTitle);
                                linTitle.setWeightSum(7);
                            } else {
                                LinearLayout linTitle = findViewById(R.id.linTitle);
                                linTitle.setWeightSum(8.5f);
                            }
                            findViewById(R.id.tvDemandQty).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgDemandQty).setVisibility(View.VISIBLE);
                        }
                        // Day close hour 1 sorts by descending sortOrder and then reverses, ending
                        // in ascending order, with equal keys in reverse of their load order; keys
                        // 3, 1, 2 become 1, 2, 3.
                        if (LocationConfig.getDayCloseHour() == 1) {
                            Collections.sort(lines, new InvoiceSummary.ItemOrderComparator());
                            Collections.reverse(lines);
                        }
                        if (LocationConfig.getOrderSeq() == 1) {
                            TextView taxHeaderView = findViewById(R.id.tvTax);
                            taxHeaderView.setText(getString(R.string.LblText_SalesTax));
                        }
                        // A new adapter on each load; its constructor points summaryLines at
                        // lines.
                        listView.setAdapter(new InvoiceSummary.SummaryLineAdapter(InvoiceSummary.this, R.layout.ordersummary_listview_readonly, lines));
                    } catch (Exception ex) {
                        FileLogger.logException("loadInvoiceSummaryData->runOnUiThread", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadInvoiceSummaryData", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Ids 0 to 3 come from prepareSubMenu; R.id.item_next is the footer toolbar's next action.
        switch (item.getItemId()) {
            case 0:
                FileLogger.writeTaggedLog("Invoice Comments", InvoiceSummary.class.getSimpleName(), Log.INFO, "NAV");
                CommentDialog commentDialog = new CommentDialog(InvoiceSummary.this);
                commentDialog.show();
                return true;
            case 1:
                // shouldReloadHeader false keeps the onResume reload from raising the items-left
                // prompt again when the promotion summary closes.
                shouldReloadHeader = false;
                Intent promotionsummary = new Intent(this, PromotionSummary.class);
                startActivity(promotionsummary);
                return true;
            case 3:
                FileLogger.writeTaggedLog("POReference", InvoiceSummary.class.getSimpleName(), Log.INFO, "NAV");
                PoReferenceDialog poReferenceDialog = new PoReferenceDialog(this, Menu.FIRST + 1, poReferenceTitle);
                poReferenceDialog.show();
                return true;
            case 2:
                try {
                    shouldReloadHeader = false;
                    Intent intentOther = new Intent(this, PremiumOrder.class);
                    // The other-items screen receives the qualifying lines through the static
                    // PremiumOrder.existingDetails and transaction type 2.
                    PremiumOrder.existingDetails = filteredInvoiceLines;
                    intentOther.putExtra("TransactionType", 2);
                    startActivity(intentOther);
                    return true;
                } catch (Exception ex) {
                    FileLogger.logException("Other Item Click : ", ex, InvoiceSummary.class.getSimpleName());
                    return true;
                }
            case R.id.item_next:
                // App version code 2 makes the PO reference mandatory: with no sales order type
                // set, a prompt is shown and the done flow does not start.
                if (LocationConfig.getAppVersionCode() == 2 &&
                        (InvoiceWriter.getSalesOrderType() == null || "".equals(InvoiceWriter.getSalesOrderType()))) {
                    FileLogger.writeTaggedLog("Alert:POReference Mandatory", InvoiceSummary.class.getSimpleName(), Log.DEBUG, "NAV");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(InvoiceSummary.this);
                    dialog.setTitle(getString(R.string.Msg_Prompt));
                    dialog.setMessage(poReferenceTitle + " " + getString(R.string.Msg_PoPrompt));
                    dialog.setCancelable(true);
                    dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.create().show();
                    return true;
                } else {
                    this.confirmDone();
                    return true;
                }
            default:
                return false;
        }
    }

    @Override
    public void onSwipeRight() {

        // Swiping right asks to go back and swiping left asks to finish, the same dialogs as the
        // back key and the next action.
        confirmGoBack();
    }

    @Override
    public void onSwipeLeft() {

        confirmDone();
    }

    @Override
    public void toggleStatusBar() {

        try {
            LinearLayout linOrderHeader = findViewById(R.id.linOrderHeader);
            // isShown also reports false when an ancestor is hidden, in which case this makes the
            // header visible.
            if (linOrderHeader.isShown()) {
                linOrderHeader.setVisibility(View.GONE);
            } else {
                linOrderHeader.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Asks for confirmation before saving; the dialog cannot be cancelled by tapping outside.
     */
    public void confirmDone() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_DoUWantToContinue))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            // The Yes button is disabled before saveInvoice runs, so a second tap
                            // cannot start another save.
                            FileLogger.writeTaggedLog("InvoiceSummary Done- Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            saveInvoice();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.Msg_No),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // No disables its button and closes the dialog, leaving the screen
                            // open.
                            FileLogger.writeTaggedLog("InvoiceSummary Done- No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Checks credit for credit sales, then hands over to setResultOk, either directly or from the
     * credit warning's button.
     */
    public final void saveInvoice() {

        try {
            FileLogger.writeTaggedLog("btnSave", getClass().getSimpleName(), Log.INFO, "NAV");
            // Allowed credit is limit minus balance due plus the current order amount; limit 1000,
            // due 700 and order amount 200 give 500.
            double allowableCreditBalance = CreditControl.getCreditLimit() -
                    CreditControl.getCustomerBalanceDue() +
                    CreditControl.getOrderAmount();

            // Only sales mode 1 is checked; a netTotal of 600 against 500 sets transaction status
            // 1 and shows a warning whose OK still continues to setResultOk.
            if (netTotal > allowableCreditBalance && CustomerData.getSalesMode() == 1) {
                InvoiceWriter.setTransactionStatus((byte) 1);
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_CreditLimit_Exceeded))
                        .setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                                        FileLogger.writeTaggedLog("InvoiceSummary Credit Limit Exceeded clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                                        setResultOk();
                                    }
                                }).show();
            } else {
                setResultOk();
            }
            // The search history is written right away, even while the credit warning is still
            // open.
            AppUtils.saveHistoryToFile(InvoiceSummary.this);
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Returns true when any line amount is negative or the invoice's net amount is below zero,
     * after showing a dialog that lists the promotions and closes the screen.
     */
    public final boolean checkOrderValueLessPromotion() {

        boolean isLesser = false;
        try {
            // Scans the shared list directly, before loadHeaderData has run, so every line counts
            // regardless of quantity.
            for (OrderLines.OrderLine invoiceLine : InvoiceSales.mainOrderList) {
                if (invoiceLine.getLineAmount() < 0) {
                    isLesser = true;
                    break;
                }
            }

            if (isLesser || InvoiceWriter.getNetAmount() < 0) {
                String promotionText = getString(R.string.Msg_OrderValueLessPromotion) + "\n";
                // Promotion lines of kind 4 and 7 are left out; kinds 1 to 3 show value times
                // quantity and others the value alone, so kind 2 with value 5 and quantity 3 shows
                // 15.
                for (ReceiptBase.OrderLine line : InvoiceWriter.promotionLines) {
                    if (line.getLineKind() != 4 &&
                            line.getLineKind() != 7)
                        if (line.getLineKind() == 1 ||
                                line.getLineKind() == 2 ||
                                line.getLineKind() == 3) {
                            promotionText += (line.getLineLabel() + " : " + line.getLineDetail() + " : " +
                                    AppUtils.formatDoubleLocalized(line.getLineValue() * line.getLineQuantity(), AppStartup.getDecimalPlaces()) + ".\n");
                        } else {
                            promotionText += (line.getLineLabel() + " : " + line.getLineDetail() + " : " +
                                    AppUtils.formatDoubleLocalized(line.getLineValue(), AppStartup.getDecimalPlaces()) + ".\n");
                        }

                }
                promotionText = promotionText + getString(R.string.Msg2_OrderValueLessPromotionInvoice);
                isLesser = true;
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Order))
                        .setMessage(promotionText)
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                                        FileLogger.writeTaggedLog("value lesser than Promotion Amount clicked Finish-Canceled", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                                        // OK cancels the applied promotion and finishes with
                                        // RESULT_CANCELED; the dialog cannot be dismissed any
                                        // other way.
                                        new PromotionCalculator(InvoiceSummary.this).cancelPreviousPromotion();
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                }).show();
            }
        } catch (Exception ex) {
            FileLogger.logException("checkOrderValueLessPromotion", ex, InvoiceSummary.class.getSimpleName());
        }
        return isLesser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_summary);

        FileLogger.writeTaggedLog("onCreate", InvoiceSummary.class.getSimpleName(), Log.INFO, "NAV");
        // Sets up both toolbars, passing the next action and the other ids as given.
        setupToolbars(true, true,
                true, true, true,
                new int[]{103, R.id.item_next},
                new int[]{102}, getString(R.string.TitleText_InvoiceSummary));
        // The header layout depends on the license note; the same note list decides which views
        // initialize binds and which branch loadHeaderData fills.
        ViewStub stub = findViewById(R.id.headerStub);
        stub.setLayoutResource(
                LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeO) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeP) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeV) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeQ) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeY) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeA) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeZ) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeF) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeG) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeK) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.typeM) ?
                        R.layout.order_summary_header_vn : R.layout.order_summary_header_th);
        // Inflated before initialize, which looks up views inside this header.
        stub.inflate();
        try {
            shouldReloadHeader = true;
            // RESULT_CANCELED is the default result until a later step sets another one.
            setResult(RESULT_CANCELED, new Intent());
            initialize();
            // When promotions exceed the order value the minimum-SKU and quota alerts are skipped,
            // since the screen is about to close.
            if (!checkOrderValueLessPromotion()) {
                // A non-empty app.currentScreen is shown as the message of a minimum-SKU alert.
                if (!app.currentScreen.isEmpty()) {
                    AppUtils.showAlertDialog(this,
                            (getString(R.string.LblText_MinSKU)),
                            app.currentScreen);
                }
                if (!app.appVersion.isEmpty() || !app.mode.isEmpty()) {
                    AppUtils.showQuotaAlert(InvoiceSummary.this, app.appVersion, app.mode);
                }
            }
            FileLogger.writeTaggedLog("OnCreate:End", getClass().getSimpleName(), Log.INFO, "NAV");
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Builds a date picker set to the route's default delivery date; a chosen date goes to
     * dateSetListener.
     */
    @Override
    public Dialog onCreateDialog(int id) {

        try {
            int mYear;
            int mMonth;
            int mDay;
            // The date is formatted as dd/MM/yyyy with an English locale so fixed character
            // offsets can be cut out.
            String today = AppUtils.formatDateWithYearFlag(RouteControlDao.getDefaultDelDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);

            // Characters from 6 on are the year, 3 to 5 the month and 0 to 2 the day; the month is
            // reduced by 1 because DatePickerDialog months start at 0.
            mYear = Integer.valueOf(today.substring(6));
            mMonth = Integer.valueOf(today.substring(3, 5)) - 1;
            mDay = Integer.valueOf(today.substring(0, 2));
            return new DatePickerDialog(this,
                    dateSetListener,
                    mYear, mMonth, mDay);
        } catch (Exception ex) {
            FileLogger.logException("onCreateDialog", ex, InvoiceSummary.class.getSimpleName());
            // Returning null means no dialog is created.
            return null;
        }
    }

    /**
     * Stores the picked date in InvoiceWriter as yyyy-MM-dd.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            try {
                String dayOfMonthString;
                String monthString;
                // The month is made 1-based, then day and month are padded to two digits, so day 5
                // becomes 05.
                monthOfYear = monthOfYear + 1;
                if (dayOfMonth <= 9) {
                    dayOfMonthString = "0" + dayOfMonth;
                } else {
                    dayOfMonthString = String.valueOf(dayOfMonth);
                }
                if (monthOfYear <= 9) {
                    monthString = "0" + monthOfYear;
                } else {
                    monthString = String.valueOf(monthOfYear);
                }
                InvoiceWriter.setDeliveryNote(year + "-" + monthString + "-" + dayOfMonthString);
            } catch (Exception ex) {
                FileLogger.logException("mDateSetListener", ex, getClass().getSimpleName());
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event is handled; held-key repeats fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            final Toolbar toolbarHeader = findViewById(R.id.toolbar_header);
            // An open search view is collapsed first and the filter text cleared; otherwise the
            // go-back confirmation is shown.
            if (toolbarHeader.hasExpandedActionView()) {
                toolbarHeader.collapseActionView();
                searchText = "";
            } else {
                confirmGoBack();
            }
            return true;
        }
        // Other keys return false without calling the superclass.
        return false;
    }

    @Override
    public void onPause() {

        super.onPause();
        try {
            // Dismisses the items-left prompt so no dialog stays attached while the activity is
            // paused; the next resume may show it again.
            if (activeDialog != null)
                activeDialog.dismiss();
        } catch (Exception ex) {
            FileLogger.logException("onPause", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // The norm sums are zeroed before the reload because addNormItem only adds to them;
            // without this each resume would double the counts.
            targetValueSum = 0;
            achievedValueSum = 0;
            AppUtils.setLanguage(this);
            // Reloading on every resume picks up changes made in screens opened from here.
            loadDataInBackground();
        } catch (Exception ex) {
            FileLogger.logException("onResume", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Yes cancels the applied promotion, finishes with RESULT_CANCELED and writes the search
     * history; No only closes the dialog.
     */
    public final void confirmGoBack() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
            @Override
            public void onSafeDialogClick(DialogInterface dialog, int id) {
                new PromotionCalculator(InvoiceSummary.this).cancelPreviousPromotion();
                FileLogger.writeTaggedLog("setBackView: Finish - Cancelled", getClass().getSimpleName(), Log.INFO, "NAV");
                setResult(RESULT_CANCELED);
                finish();
                AppUtils.saveHistoryToFile(InvoiceSummary.this);
            }
        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Edits the invoice note, kept in InvoiceWriter's loyalty-code field, with a 100-character
     * counter; the text is stored on every change, so the done button is hidden.
     */
    public class CommentDialog extends Dialog {

        public CommentDialog(Context context) {

            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setTitle(getResources().getString(R.string.TitleText_Invoice_Note));
            setContentView(R.layout.order_comment_popup);
            findViewById(R.id.btnDone).setVisibility(View.GONE);
            try {
                final EditTextBackEvent commentText = findViewById(R.id.etCommentText);
                commentText.requestFocus();
                final Handler handler = new Handler();
                // simulated tap so the soft keyboard opens
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        commentText.dispatchTouchEvent(MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0.f, 0.f, 0));
                        commentText.dispatchTouchEvent(MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0.f, 0.f, 0));
                    }
                }, 500);
                // Back on the keyboard hides it and closes the dialog, but only while the input
                // method is accepting text.
                commentText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener() {
                    @Override
                    public void onKeyBack(EditTextBackEvent ctrl, String text) {

                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager.isAcceptingText()) {
                            inputMethodManager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                            CommentDialog.this.dismiss();
                        }
                    }
                });
                commentText.setText(InvoiceWriter.getLoyaltyCode());
                TextView remainingChars = findViewById(R.id.tvRemainChr);
                // The counter shows 100 minus the current length, so 30 characters show 70/100.
                remainingChars.setText((100 - InvoiceWriter.getLoyaltyCode().length()) + "/100");
                commentText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        TextView remainingChars = findViewById(R.id.tvRemainChr);
                        remainingChars.setText((100 - s.length()) + "/100");
                        // The stored value has delimiters removed by AppUtils.removeDelimiters,
                        // while the counter counts the raw text.
                        InvoiceWriter.setLoyaltyCode(AppUtils.removeDelimiters(s.toString()));
                    }
                });

            } catch (Exception ex) {
                FileLogger.logException("Dialog onCreate: ", ex, CommentDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Fills the norm or compliance area of the header on the UI thread and may prompt when few
     * norm items remain.
     */
    public final void loadHighlightedHeaderData() {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NormRepository normRepository = new NormRepository(InvoiceSummary.this);
                    // Flag525 1 draws the customer's norms and hides tableRow2; any other value
                    // shows counts for the first two compliance categories in the two header
                    // values.
                    if (LocationConfig.getFlag525() == 1) {
                        try {
                            FileLogger.writeTaggedLog("LoadHighlightedHeaderData:EnableTargerPerfectStore", getClass().getSimpleName(), Log.INFO, "NAV");
                            // The customer's target norms are drawn into the header; their targets
                            // and achieved counts feed the items-left prompt below.
                            addCustomNorms(normRepository.getNormDatas(CustomerData.getCustomerId()));
                            findViewById(R.id.tableRow2).setVisibility(View.GONE);

                            // Returning here skips only the prompt; the norms are already drawn.
                            if (!shouldReloadHeader)
                                return;

                            // The prompt appears when items are left and their number is within
                            // the customer's threshold; target 10, achieved 8 and threshold 3 give
                            // 2 left and a prompt.
                            if ((targetValueSum - achievedValueSum) > 0d) {
                                if ((targetValueSum - achievedValueSum) <= normRepository.getPerfectStoreThresholdCount(CustomerData.getCustomerId())) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(InvoiceSummary.this);
                                    alert.setMessage(getString(R.string.Msg_Only) + " " + AppUtils.roundDecimalUp(targetValueSum - achievedValueSum, 0) + " " + getString(R.string.Msg_ItemsLeft));
                                    alert.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                                            // Yes re-enables the prompt for later reloads and
                                            // opens the go-back confirmation.
                                            shouldReloadHeader = true;
                                            confirmGoBack();
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Kept in activeDialog so onPause can dismiss it.
                                    activeDialog = alert.show();
                                }
                            }

                        } catch (Exception ex) {
                            FileLogger.logException("loadHighlightedHeaderData->runOnUiThread", ex, InvoiceSummary.class.getSimpleName());
                        }
                    } else {
                        // Called with argument 2 as given; only the first two returned categories
                        // are used.
                        ArrayList<DbCategoryBase> compliances = normRepository.getComplianceDisplayNorms(2);
                        FileLogger.writeTaggedLog("LoadHighlightedHeaderData:DisabledTargetPerfectStore", getClass().getSimpleName(), Log.INFO, "NAV");

                        primaryCount = 0;
                        secondaryCount = 0;
                        // With fewer than two categories both header values are hidden and the
                        // counts below run over whatever primaryItems and secondaryItems already
                        // hold.
                        if (compliances.size() >= 2) {
                            primaryItems = TransactionBase.getNormsDataList(InvoiceSummary.this, compliances.get(0).getType(), true, allInvoiceLines, false);
                            secondaryItems = TransactionBase.getNormsDataList(InvoiceSummary.this, compliances.get(1).getType(), true, allInvoiceLines, false);
                        } else {
                            header1ValView.setVisibility(View.GONE);
                            header2ValView.setVisibility(View.GONE);
                        }
                        // Flag55 0 counts norm items that have quantity; otherwise items are
                        // counted per group code, once per group, when the group's total quantity
                        // across allInvoiceLines reaches the item's minimum.
                        if (LocationConfig.getFlag55() == 0) {
                            for (OrderLines.OrderLine lineItem1 : primaryItems) {
                                if (lineItem1.getQuantity() > 0)
                                    primaryCount += 1;
                            }
                            for (OrderLines.OrderLine lineItem1 : secondaryItems) {
                                if (lineItem1.getQuantity() > 0)
                                    secondaryCount += 1;
                            }
                        } else {
                            String primaryString = "";
                            for (OrderLines.OrderLine lineItem1 : primaryItems) {
                                double primaryCnt = 0;
                                for (OrderLines.OrderLine lineItem2 : allInvoiceLines) {
                                    if (lineItem1.getGroupCode() != null && lineItem2.getGroupCode() != null)
                                        if (lineItem1.getGroupCode().equals(lineItem2.getGroupCode())) {
                                            primaryCnt += lineItem2.getQuantity();
                                        }
                                }
                                // primaryString is a comma-led list of counted groups, and
                                // wrapping in commas stops G1 matching G12; two G1 items with
                                // minimum 5 and lines of 3 and 4 count once, since 7 >= 5 and the
                                // second finds ,G1, already listed.
                                if (lineItem1.getGroupCode() != null && !(primaryString + ",").contains("," + lineItem1.getGroupCode() + ",") && primaryCnt >= lineItem1.getMinValue()) {
                                    primaryCount += 1;
                                    primaryString += ("," + lineItem1.getGroupCode());
                                }
                            }
                            String secondaryString = "";
                            for (OrderLines.OrderLine lineItem1 : secondaryItems) {
                                double secondaryCnt = 0;
                                for (OrderLines.OrderLine lineItem2 : allInvoiceLines) {
                                    if (lineItem1.getGroupCode() != null && lineItem2.getGroupCode() != null)
                                        if (lineItem1.getGroupCode().equals(lineItem2.getGroupCode())) {
                                            secondaryCnt += lineItem2.getQuantity();
                                        }
                                }
                                if (lineItem1.getGroupCode() != null && !(secondaryString + ",").contains("," + lineItem1.getGroupCode() + ",") && secondaryCnt >= lineItem1.getMinValue()) {
                                    secondaryCount += 1;
                                    secondaryString += ("," + lineItem1.getGroupCode());
                                }
                            }
                        }
                        // Text is description: count(depth), underlined while the count differs
                        // from the depth; a null description shows nothing.
                        if (compliances.size() >= 2) {
                            final String primaryText = primaryCount + "(" + compliances.get(0).getDepth() + ")";
                            final String secondaryText = secondaryCount + "(" + compliances.get(1).getDepth() + ")";
                            header1ValView.setText(compliances.get(0).getCategoryDescription() != null ? Html.fromHtml(compliances.get(0).getCategoryDescription() + ": <u><b>" + primaryText + "</b></u>") : "");
                            header2ValView.setText(compliances.get(1).getCategoryDescription() != null ? Html.fromHtml(compliances.get(1).getCategoryDescription() + ": <u><b>" + secondaryText + "</b></u>") : "");
                            // Reaching the depth restores the saved colours and removes any
                            // earlier click handler, since the same view is reused across reloads.
                            if (compliances.get(0).getDepth() == primaryCount) {
                                header1ValView.setText(compliances.get(0).getCategoryDescription() != null ? Html.fromHtml(compliances.get(0).getCategoryDescription() + ": <b>" + primaryText + "</b>") : "");
                                header1ValView.setTextColor(header1ValColors);
                                header1ValView.setOnClickListener(null);
                            } else {
                                DbCategoryBase category1 = compliances.get(0);
                                // Below the depth the value turns red and a tap cancels the
                                // promotion and finishes with result 2 and the category type as
                                // normID; the second header does the same with result 3.
                                header1ValView.setTextColor(getResources().getColor(R.color.red));
                                header1ValView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new PromotionCalculator(InvoiceSummary.this).cancelPreviousPromotion();
                                        FileLogger.writeTaggedLog("TextHeaderValue1 Clicked Finish-Category1", getClass().getSimpleName(), Log.INFO, "NAV");
                                        Intent intent = new Intent();
                                        intent.putExtra("normID", category1.getType());
                                        setResult(2, intent);
                                        finish();
                                    }
                                });
                            }
                            if (compliances.get(1).getDepth() == secondaryCount) {
                                header2ValView.setText(compliances.get(1).getCategoryDescription() != null ? Html.fromHtml(compliances.get(1).getCategoryDescription() + ": <b>" + secondaryText + "</b>") : "");
                                header2ValView.setTextColor(header2ValColors);
                                header2ValView.setOnClickListener(null);
                            } else {
                                DbCategoryBase category2 = compliances.get(1);
                                header2ValView.setTextColor(getResources().getColor(R.color.red));
                                header2ValView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new PromotionCalculator(InvoiceSummary.this).cancelPreviousPromotion();
                                        FileLogger.writeTaggedLog("TextHeaderValue2 Clicked Finish-Category2", getClass().getSimpleName(), Log.INFO, "NAV");
                                        Intent intent = new Intent();
                                        intent.putExtra("normID", category2.getType());
                                        setResult(3, intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadHighlightedHeaderData", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Shows a non-cancelable progress dialog and starts a worker thread that queues the three
     * loaders onto the UI thread.
     */
    public final void loadDataInBackground() {

        try {
            progressDialog = ProgressDialog.show(InvoiceSummary.this, "", getString(R.string.Msg_Loading), true, false);
            Thread thread = new Thread((new Runnable() {
                @Override
                public void run() {
                    // Each loader posts its work with runOnUiThread, so they run in this order on
                    // the UI thread and loadLines sees filteredInvoiceLines after loadHeaderData
                    // has refilled it.
                    loadHeaderData();
                    loadHighlightedHeaderData();
                    loadLines(filteredInvoiceLines);
                    try {
                        // Posted after the loaders, so the dialog closes once their runnables have
                        // run.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, getClass().getSimpleName());
                    }
                }
            }));
            thread.start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, InvoiceSummary.class.getSimpleName());
        }
    }

    /**
     * Creates one half-width cell for addCustomNorms: width 0 and weight 1 inside a row with
     * weight sum 2, at least 68 pixels tall.
     */
    public final LinearLayout createSummaryRow(){
        LinearLayout layout = new LinearLayout(this, null, R.style.linSubHeader);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1));
        layout.setPadding(0, 1, 0, 1);
        layout.setWeightSum(1f);
        layout.setMinimumHeight(68);
        return layout;
    }

    /**
     * Finishes with RESULT_OK, except that a gift-flag invoice with demand but no quantity first
     * asks whether to save without stock.
     */
    public final void setResultOk() {
        try {
            if (LocationConfig.getGiftFlag() == 1) {
                // totalQty 0 with totalDemandQty 4 asks; Yes finishes with RESULT_OK and No with
                // RESULT_CANCELED.
                if (totalQty == 0 && totalDemandQty > 0) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.LblText_Market_Demand)).setMessage(getString(R.string.Msg_Save_NoStock))
                            .setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                                            FileLogger.writeTaggedLog("No stock - Yes clicked Finish-Ok", getClass().getSimpleName(), Log.DEBUG, "NAV");
                                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                            // The next action is disabled before finishing so it
                                            // cannot be triggered again.
                                            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_footer);
                                            Menu menu = toolbar.getMenu();
                                            MenuItem menuItem = menu.findItem(R.id.item_next);
                                            menuItem.setEnabled(false);
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int id) {
                            FileLogger.writeTaggedLog("No stock - No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }).show();

                } else {
                    // Gift flag on with quantity present finishes at once.
                    FileLogger.writeTaggedLog("SetResultOk MarketDemandEnabled Finish-Ok", getClass().getSimpleName(), Log.DEBUG, "NAV");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                FileLogger.writeTaggedLog("SetResultOk Finish-Ok", getClass().getSimpleName(), Log.DEBUG, "NAV");
                // Without the gift flag the next action is disabled and the screen finishes with
                // RESULT_OK.
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_footer);
                Menu menu = toolbar.getMenu();
                MenuItem menuItem = menu.findItem(R.id.item_next);
                menuItem.setEnabled(false);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex) {
            FileLogger.logException("setResultOk", ex, InvoiceSummary.class.getSimpleName());
        }
    }
}
