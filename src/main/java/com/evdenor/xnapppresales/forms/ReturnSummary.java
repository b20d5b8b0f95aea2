/*
 * Shows a read-only summary of a return before it is confirmed: header totals, one row per item, a
 * delivery date and a free-text comment. onResume calls loadViewInThread, whose background thread
 * queues loadHeaderData, loadTransactionDetails and loadReturnSummaryData onto the UI thread in
 * that order. Because of that order, the header pass fills sourceItems from returnItems before the
 * list pass turns that same list object into summaryData rows for SummaryAdapter. A search
 * rebuilds only the list, through applyFilter and matchesFilter, and leaves the totals unchanged.
 * Route type 4 sends every date and comment read and write to OrderTransaction, and any other
 * route type sends them to InvoiceWriter.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.TaxCalculator;
import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Activity for the return summary screen; the menu ids, view lookups and totals below all assume
 * the return_summary layout with the return_summary_header stub inflated in onCreate.
 */
public class ReturnSummary extends XnappBaseActivity {

    /**
     * Row list read by SummaryAdapter; each new adapter's constructor overwrites it, so it always
     * points at the list given to the newest adapter, which in practice is summaryData.
     */
    public ArrayList<HashMap<String,String>> adapterRows;
    /**
     * Display rows keyed by columnKeys; loadReturnSummaryData clears and refills this same list
     * object instead of replacing it.
     */
    public ArrayList<HashMap<String,String>> summaryData;
    public ListView summaryListView;
    /**
     * Current search text; an empty value means no filter. It is held as a CharSequence but set
     * from String values, which the equals("") test in applyFilter relies on.
     */
    public CharSequence filterText;
    /**
     * Delivery or transaction date as last formatted for deliveryDateEdit by
     * loadTransactionDetails.
     */
    public String transactionDetails;
    public TextView totalValueView,lineCountView,totalQtyView,schemeValueView,taxTitleView,totalTaxView,customerCodeView,netAmountView;
    /**
     * Same list object as ReturnsDamages.returnsItems, assigned in initializeViews and read on
     * every header load, so changes made on that screen show up here after the next resume.
     */
    public ArrayList<OrderLines.OrderLine> returnItems;
    public ProgressDialog loadingDialog;
    /**
     * Static, so it is shared by every instance of this screen; loadHeaderData zeroes it before
     * summing, which keeps a new load from adding onto an old total.
     */
    public static double totalQuantity;
    public double netAmount;
    /**
     * Lines from returnItems with a positive quantity, free goods included; this is the unfiltered
     * source that applyFilter searches.
     */
    public ArrayList<OrderLines.OrderLine> sourceItems;
    /**
     * Index meaning used across the class: 0 item code, 1 description, 2 order sequence or
     * converted unit text, 3 formatted value text, 5 quantity, 6 free-good flag as "0"/"1", 7
     * short description.
     */
    public final String[] columnKeys = {"Code", "Item Desc", "Ord", "Value", "Tax", "Qty", "IsFreeGood", "ShortDescription"};
    /**
     * Created with the activity on the main thread, so posts through it run on the UI queue after
     * anything that runOnUiThread queued earlier from the worker thread.
     */
    public final Handler uiHandler = new Handler();
    public double totalAmount = 0;
    public int lineCount = 0;
    public EditText deliveryDateEdit;
    /**
     * Id passed to showDialog for the date picker; it is bumped after a rejected past date so the
     * next tap builds a fresh picker through onCreateDialog instead of reusing the cached one.
     */
    public int dialogId = 1;
    /**
     * Reused by loadHeaderData for different figures: first the summed line tax, later the tax
     * amount that is shown.
     */
    public double grossAmount=0;
    /**
     * Starts as the sum of unit price times quantity and then has the promotion or basket discount
     * added; it is shown under the discount label.
     */
    public double discountAmount=0;

    /**
     * Gives the search and list code non-null starting values before any load has run.
     */
    public ReturnSummary() {
        summaryData = new ArrayList<>();
        filterText = "";
        netAmount = 0;
    }

    /**
     * Rebuilds the extra menu: id 1 opens the comment panel, and id 2 (promotion summary) is added
     * only in promotion mode 1; handleCustomMenuItem relies on these same ids.
     */
    @Override
    public void prepareSubMenu(Menu pMenu){
        pMenu.clear();
        pMenu.add(1, 1, 0, R.string.TitleText_Comment);
        pMenu.findItem(1).setIcon(R.drawable.menu_icon_message);
        if (RouteSettings.getPromotionMode() == 1) {
            pMenu.add(2, 2, 1, R.string.TitleText_OdrPromoSummary);
            pMenu.findItem(2).setIcon(R.drawable.action_promotion_summary);
        }
    }

    /**
     * Turns a list of order lines into display rows and installs a new adapter. Free-good lines of
     * the same item merge into one row, and the value column text depends on the license note, the
     * VAT flag and the promotional and free-good state of each line.
     */
    public final void loadReturnSummaryData(final ArrayList<OrderLines.OrderLine> result) {

        try {
            // All work is posted to the UI thread because it touches summaryData and the ListView;
            // a failure inside is logged by the inner catch, and the outer catch only covers the
            // posting itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clearing first means a filtered call replaces the rows rather than
                        // adding to them.
                        summaryData.clear();

                        // A null list throws here; the inner catch logs it and the previous rows
                        // stay on screen.
                        for (OrderLines.OrderLine orderLine : result) {
                            boolean isDuplicate;
                            HashMap<String, String> itemdet = new HashMap<>();
                            itemdet.put(columnKeys[0], orderLine.getItemCode());
                            itemdet.put(columnKeys[1], orderLine.getItemDesc());
                            // Holds the order sequence until a later free-good line of the same
                            // item replaces it with a converted unit text.
                            itemdet.put(columnKeys[2], String.valueOf(orderLine.getOrderSeq()));
                            itemdet.put(columnKeys[6], String.valueOf(orderLine.getFreeGoodFlag()));
                            itemdet.put(columnKeys[7], orderLine.getShortDescription());

                            // License notes O and K show the scheme value alone; a promotional or
                            // free-good line later overwrites this text with a suffixed version.
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_O) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_K))
                                itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getSchemeValue(), AppStartup.getDecimalPlaces())));

                            else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_P) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_V)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Q) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Y)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_A) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Z)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_F) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_G)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_M)) {
                                // VAT mode: the value column shows a VAT-inclusive amount followed
                                // by the unit-price total with VAT added.
                                if (LocationConfig.getFlag519() == 1) {
                                    double vatPercent, vatAmt, totalAmt; // vatPercent is the VAT rate in %
                                    // Printer-lines mode 1 grosses up the base value by the global
                                    // tax percent; otherwise the line's discount percent serves as
                                    // the rate and the base value is shown as it is.
                                    if (LocationConfig.getPrinterLines() == 1) {
                                        vatPercent = TaxCalculator.taxPercent;
                                        vatAmt = orderLine.getBaseValue() + (orderLine.getBaseValue() * vatPercent / 100);
                                        totalAmt = orderLine.getUnitPrice() * orderLine.getQuantity();
                                    } else {
                                        vatPercent = orderLine.getDiscountPercent();
                                        vatAmt = orderLine.getBaseValue();
                                        totalAmt = orderLine.getUnitPrice() * orderLine.getQuantity();
                                    }
                                    totalAmt = totalAmt + (orderLine.getUnitPrice() * orderLine.getQuantity()) * vatPercent / 100;
                                    // The bracketed unit-price total appears only when it is
                                    // positive, so zero-priced lines show just the first amount.
                                    if (totalAmt > 0)
                                        itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(vatAmt, AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(totalAmt, AppStartup.getDecimalPlaces())) + ")");
                                    else
                                        itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(vatAmt, AppStartup.getDecimalPlaces())));
                                } else {
                                    // Without VAT the text is the base value followed by the plain
                                    // unit-price total, so base 48 with unit price 10 and quantity
                                    // 5 reads as 48 then 50 in parentheses.
                                    double totalAmt = orderLine.getUnitPrice() * orderLine.getQuantity();// value w.r.t unit price

                                    if (totalAmt > 0) {
                                        itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBaseValue(), AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(totalAmt, AppStartup.getDecimalPlaces())) + ")");
                                    } else {
                                        itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBaseValue(), AppStartup.getDecimalPlaces())));
                                    }
                                }
                            } else {
                                // License notes outside both lists use the same base-value and
                                // unit-price format as the non-VAT branch.
                                double totalAmt = orderLine.getUnitPrice() * orderLine.getQuantity();// value w.r.t unit price
                                if (totalAmt > 0)
                                    itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBaseValue(), AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(totalAmt, AppStartup.getDecimalPlaces())) + ")");
                                else
                                    itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBaseValue(), AppStartup.getDecimalPlaces())));
                            }
                            // Promotional lines replace any earlier value text with a "(P)"
                            // suffix; scheme value is used for the listed license notes and base
                            // value for the rest.
                            if (orderLine.isPromotional())
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_O) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_P) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_V) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Q)
                                        || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Y) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_A) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Z)
                                        || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_F) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_G) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_K)
                                        || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_M))
                                    itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getSchemeValue(), AppStartup.getDecimalPlaces())) + "(P)");
                                else
                                    itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBaseValue(), AppStartup.getDecimalPlaces())) + "(P)");
                            // Stored as the text of a double, which the free-good merge below
                            // parses back with Double.parseDouble.
                            itemdet.put(columnKeys[5], String.valueOf(orderLine.getQuantity()));

                            isDuplicate = false;
                            // Free-good lines fold into an existing free-good row for the same
                            // item code, so two free lines of quantities 2 and 3 end up as one row
                            // with quantity 5.0.
                            if (orderLine.getFreeGoodFlag() == 1) {
                                for (HashMap<String, String> s : summaryData) {
                                    // Compares against "1" because the flag was stored with
                                    // String.valueOf of an int; paid rows of the same code are
                                    // never merged with free ones.
                                    if (s.get(columnKeys[0]).equals(orderLine.getItemCode()) && s.get(columnKeys[6]).equals("1")) {
                                        double changeQty = Double.parseDouble(s.get(columnKeys[5])) + orderLine.getQuantity();
                                        s.put(columnKeys[5], String.valueOf(changeQty));
                                        // The Ord column is rebuilt from the combined quantity,
                                        // while the value text kept on the merged row is the one
                                        // from the first free-good line.
                                        s.put(columnKeys[2], UomConverter.getAutoUOMWithFlag(ReturnSummary.this, s.get(columnKeys[0]), orderLine.getUomCode(), changeQty,true));
                                        isDuplicate = true;
                                        break;
                                    }
                                }
                                // Runs after the promotional branch, so a line that is both
                                // promotional and free is labelled with the free-good suffix.
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_O) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_P) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_V) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Q)
                                        || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Y) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_A) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Z)
                                        || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_F) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_G) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_K)
                                        || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_M))
                                    itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getSchemeValue(), AppStartup.getDecimalPlaces())) + "("+getString(R.string.LblText_OrdSummaryF)+")");
                                else
                                    itemdet.put(columnKeys[3], AppUtils.formatDecimal(AppUtils.roundDecimal(orderLine.getBaseValue(), AppStartup.getDecimalPlaces())) + "("+getString(R.string.LblText_OrdSummaryF)+")");
                            }
                            // Only lines that did not merge into an existing row add a new one.
                            if (!isDuplicate) {
                                summaryData.add(itemdet);
                            }
                        }

                        // A new adapter is created on each call over the same summaryData list,
                        // which also resets adapterRows.
                        summaryListView.setAdapter(new SummaryAdapter(R.layout.returnsummary_listview_readonly, summaryData));
                    } catch (Exception ex) {
                        FileLogger.logException("loadReturnSummaryData->runOnUiThread", ex, this.getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadReturnSummaryData", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }

    /**
     * Returns true only when every space-separated word in filterText occurs, case-insensitively,
     * in the line's code (or short description in gross mode) or in either of its descriptions.
     * The words combine with AND, so "abc 12" needs both.
     */
    public final boolean matchesFilter(OrderLines.OrderLine orderLine) {
        boolean allMatched = false;
        try {
            // Splitting on single spaces means doubled spaces give empty words, and an empty word
            // is contained in any text, so it matches.
            String[] filterWords = filterText.toString().contains(" ") ? filterText.toString().split(" ") : new String[]{filterText.toString()};

            for (String filterWord : filterWords) {
                boolean itemDescContains;
                boolean itemCodeContains;

                // Gross mode swaps the item code for the short description, matching the code
                // column that SummaryAdapter shows in that mode.
                if (LocationConfig.getGrossMode() == 1) {
                    // Check based on the item short description
                    itemCodeContains = orderLine.getShortDescription().toUpperCase().contains(filterWord.toUpperCase());
                } else {
                    // Check based on the item code
                    itemCodeContains = orderLine.getItemCode().toUpperCase().contains(filterWord.toUpperCase());
                }
                // Check based on the item description
                itemDescContains = orderLine.getItemDesc().toUpperCase().contains(filterWord.toUpperCase())
                        || orderLine.getSecondaryDesc().toUpperCase().contains(filterWord.toUpperCase());

                // One word that is found nowhere rejects the line at once, without checking the
                // words after it.
                if (!itemDescContains && !itemCodeContains) {
                    return false; // Return false if any filter word doesn't match
                }
                // Set after each passing word, so a loop that completes means every word matched.
                allMatched = true;
            }
            return allMatched; // True only if there was at least one word and all of them matched
        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, this.getClass().getSimpleName());
            // If a getter throws, for example on a null description, the result is false when it
            // fails on the first word and true when earlier words had already matched.
            return allMatched;
        }
    }


    /**
     * Each search change filters the list again at once and records the query in the search
     * history.
     */
    @Override
    public void onSearchQueryChanged(String searchQuery) {
        filterText = searchQuery;
        applyFilter();
        AppUtils.saveHistory(this, searchQuery);
    }

    /**
     * Ids 1 and 2 come from prepareSubMenu and item_next from the footer toolbar; unknown ids
     * return false, and handled ids also pass through super.onOptionsItemSelected, whose result is
     * returned.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                toggleCommentPanel();
                break;
            case 2:
                Intent i = new Intent(this, PromotionSummary.class);
                startActivity(i);
                break;
            case R.id.item_next:
                confirmDone();
                break;
            default:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A right swipe leaves the screen directly through setBackView, skipping the confirmation that
     * the back key shows.
     */
    @Override
    public void onSwipeRight() {
            setBackView();
    }

    /**
     * Shows or hides the return header block; isShown is also false when a parent is hidden, in
     * which case this sets it visible.
     */
    @Override
    public void toggleStatusBar() {
        try {
            LinearLayout linStatusContainer = this.findViewById(R.id.linReturnHeader);
            if (linStatusContainer.isShown())
                linStatusContainer.setVisibility(View.GONE);
            else
                linStatusContainer.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Read-only list adapter over the row maps; rows are looked up by position in the outer
     * adapterRows field, so getItem and getItemId carry no data.
     */
    public class SummaryAdapter extends BaseAdapter {

        public int layoutResourceId;

        public SummaryAdapter(int layoutResourceId, ArrayList<HashMap<String, String>> adapterData) {
            // Writes the outer field rather than a field of the adapter, which is why adapterRows
            // always reflects the latest adapter.
            adapterRows=adapterData;
            this.layoutResourceId = layoutResourceId;
        }

        public int getCount() {
            return adapterRows.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through a ViewHolder stored in the view tag, then fills code,
         * description, Ord and value from the row map.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            try {
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the root layout's parameters from XML are not
                    // applied; the weights set below size the columns.
                    convertView = inflater.inflate(layoutResourceId, null);

                    holder.codeView = convertView.findViewById(R.id.tv1);
                    holder.descView = convertView.findViewById(R.id.tv2);
                    holder.ordView = convertView.findViewById(R.id.tv3);
                    holder.valueView= convertView.findViewById(R.id.tv4);
                    LinearLayout linTitle =  convertView.findViewById(R.id.linTitle);
                    holder.iconView= convertView.findViewById(R.id.imageView2);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A recycled view whose tag is not a holder would give null here, and such a row
                // is returned unfilled.
                if (holder != null) {
                if(LocationConfig.getGrossMode()==1)
                {
                    holder.codeView.setText(adapterRows.get(position).get(columnKeys[7]));
                }else {
                    holder.codeView.setText(adapterRows.get(position).get(columnKeys[0]));
                }
                    holder.descView.setText(adapterRows.get(position).get(columnKeys[1]));
                    holder.ordView.setText(adapterRows.get(position).get(columnKeys[2]));
                    holder.valueView.setText(adapterRows.get(position).get(columnKeys[3]));

                    // Weights of 3, 2 and 2 with zero width split the row so the code column gets
                    // three sevenths and Ord and value two sevenths each.
                    holder.codeView.setLayoutParams(new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
                    holder.ordView.setLayoutParams(new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
                    holder.valueView.setLayoutParams(new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
                    // The row icon is hidden on every row of this read-only summary.
                    holder.iconView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, this.getClass().getSimpleName());
            }
            return convertView;
        }

    }

    /**
     * Caches the row's child views so that getView avoids repeated findViewById calls on recycled
     * rows.
     */
    public class ViewHolder {
        public TextView codeView,descView,ordView,valueView;
        public ImageView iconView;
    }

    /**
     * Final step of a confirmed done: disables the next button so a second tap cannot repeat it,
     * reports RESULT_OK to the caller, then finishes and saves the search history.
     */
    public void onDoneClicked() {
        try {
            FileLogger.writeTraceLog("btnDone", this.getClass().getSimpleName());
            Toolbar bottomToolbar = findViewById(R.id.toolbar_footer);
            Menu menu = bottomToolbar.getMenu();
            final MenuItem menuItem1 = menu.findItem(R.id.item_next);
            menuItem1.setEnabled(false);
            setResult(RESULT_OK, new Intent());
            finish();
            AppUtils.saveHistoryToFile(this);
        } catch (Exception ex) {
            FileLogger.logException("ProcessDoneClick", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Opens or closes the comment panel; opening focuses the editor and, after one second, sends
     * it a synthetic down and up touch so it reacts as if tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void toggleCommentPanel() {
        try {
            FileLogger.writeTraceLog("btnCollapseExpandComments", this.getClass().getSimpleName());

            final LinearLayout commentPanel = this.findViewById(R.id.linComment);

            if (commentPanel.getVisibility() == View.GONE) {
                commentPanel.setVisibility(View.VISIBLE);
                commentPanel.bringToFront();
                final EditTextBackEvent editText = this.findViewById(R.id.etCommentText);
                editText.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both events use coordinates 0,0 and the current uptime; they also fire
                        // the touch listener set below, which hides the headers.
                        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 1000);
                // Installed on every open; returning false lets the editor still handle the touch
                // itself, and onKeyDown or the IME back listener in setupCommentEditor restore the
                // headers and fullscreen mode.
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public boolean onTouch(View arg0, MotionEvent event) {
                        findViewById(R.id.linTitle).setVisibility(View.GONE);
                        findViewById(R.id.linOrderHeader).setVisibility(View.GONE);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        return false;
                    }
                });
            } else {
                commentPanel.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            FileLogger.logException("onBtnComment", ex, this.getClass().getSimpleName());
        }
    }


    /**
     * Non-cancelable yes/no prompt; only Yes leads to onDoneClicked, through a debounced listener
     * that guards against repeated taps.
     */
    public void confirmDone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                        onDoneClicked();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * An empty filter shows all of sourceItems; otherwise the matching lines are collected on the
     * calling thread and only the display work is posted to the UI thread.
     */
    public final void applyFilter()
    {
        if(filterText.equals(""))
        {
            loadReturnSummaryData(sourceItems);
        }
        else
        {
            // With no source list yet, a non-empty filter leaves the current rows unchanged.
            if(sourceItems !=null) {
                ArrayList<OrderLines.OrderLine> filteredOrderLines = new ArrayList<OrderLines.OrderLine>();

                try {
                    for (int index = 0; index < sourceItems.size(); index++) {
                        OrderLines.OrderLine orderLine = sourceItems.get(index);

                        if (matchesFilter(orderLine)) {
                            filteredOrderLines.add(orderLine);
                        }
                    }
                    loadReturnSummaryData(filteredOrderLines);
                } catch (Exception ex) {
                    FileLogger.logException("filterdData", ex, this.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Must run before any load: it binds returnItems, gives sourceItems a fresh list and looks up
     * the views that the loaders write to.
     */
    public final void initializeViews() {
        try {

            // Assigns a reference, not a copy, so edits on the returns screen show up in later
            // header loads.
            returnItems=ReturnsDamages.returnsItems;
            sourceItems = new ArrayList<OrderLines.OrderLine>();
            summaryListView = findViewById(R.id.listView_ReturnSummary);
            totalValueView = findViewById(R.id.txtTotalVal);
            lineCountView = findViewById(R.id.txtNoOfLines);
            totalQtyView = findViewById(R.id.txtTotalQty);
            schemeValueView =findViewById(R.id.txtSchVal);
            taxTitleView = findViewById(R.id.txtTaxTitle);
            totalTaxView = findViewById(R.id.txtTotalTax);
            customerCodeView = findViewById(R.id.txtCustCode);
            netAmountView = findViewById(R.id.txtNetAmt);
            deliveryDateEdit = findViewById(R.id.editTextDeliveryDate);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }

    //region Load Header data
    public final void loadHeaderData() {
        // Recomputes every header total from returnItems on the UI thread and rebuilds sourceItems
        // along the way; it resets each accumulator first because it runs on every resume.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        double invoiceDiscount = 0;
                        totalAmount=0;
                        sourceItems.clear();
                        totalQuantity = 0;
                        lineCount = 0;
                        double itemDiscount =0;
                        grossAmount=0;
                        discountAmount=0;
                        for (OrderLines.OrderLine orderLine : returnItems) {
                            // Lines with zero or negative quantity are left out of both the totals
                            // and sourceItems, so they never appear in the list.
                            if(orderLine.getQuantity()>0) {
                                totalQuantity += orderLine.getQuantity();

                                // Free goods count toward total quantity and the listed items but
                                // not toward line count or any money totals.
                                if (orderLine.getFreeGoodFlag() == 0) {
                                    lineCount++;
                                    // Keeps the discount percent of the last qualifying line only,
                                    // so with several such lines the final one decides the tax
                                    // split used later.
                                    if (LocationConfig.getFlag527() == 4 && orderLine.getDiscountPercent() > 0 && LocationConfig.getLicenseNote().equals(AppConstants.TYPE_U))
                                        itemDiscount = orderLine.getDiscountPercent();

                                    totalAmount += orderLine.getBaseValue();
                                    grossAmount += orderLine.getUnitTaxAmount() * orderLine.getQuantity();
                                    discountAmount = discountAmount + (orderLine.getUnitPrice() * orderLine.getQuantity());
                                }
                                // Free goods are added too, so the list can show and merge them.
                                sourceItems.add(orderLine);
                            }
                        }
                        double tranHeaderAmount = 0;
                        double totalTax=0;
                        double promoAmount=0;
                        // Route type 4 takes promotion, balance, tax and header discount from
                        // OrderTransaction, and other routes take the matching figures from
                        // InvoiceWriter; absolute values are used because the return figures may
                        // be held with a sign.
                        if(RouteControlDao.getRouteType() == 4) {
                            discountAmount += Math.abs(OrderTransaction.getPromoDiscountTotal());
                            tranHeaderAmount = Math.abs(OrderTransaction.getBalanceDue());
                            totalTax = Math.abs(OrderTransaction.getTaxTotal());
                            invoiceDiscount = OrderTransaction.getHeaderDiscountTax();
                        }
                        else {
                            discountAmount += Math.abs(InvoiceWriter.getBasketPromotion());
                            tranHeaderAmount = Math.abs(InvoiceWriter.getNetAmount());
                            totalTax = Math.abs(InvoiceWriter.getTaxTotal());
                            invoiceDiscount = InvoiceWriter.getPromotionAmount();
                        }
                        promoAmount = Math.abs(invoiceDiscount);
                        // Net amount is the sum of base values of the paid lines, before header
                        // discounts.
                        netAmount = totalAmount ;
                        String taxTitle;
                        if(LocationConfig.getFlag519()==1) {
                            taxTitle = getString(R.string.LblText_VAT_Amt);
                        }
                        else {
                            taxTitle = getString(R.string.LblText_TotalTax);
                        }
                        String displayTotalTax;
                        // In this mode the tax is split out of the rounded header amount by its
                        // percent: amount 115 at 15 percent gives 115 - 115 × 100/115 = 15.
                        if (LocationConfig.getFlag527() == 4 && LocationConfig.getLicenseNote().equals(AppConstants.TYPE_U)) {

                            double taxamt=AppUtils.roundDecimal(tranHeaderAmount, 2);
                            double headBar =( 100d / (itemDiscount + 100d));
                            grossAmount = taxamt - (taxamt * headBar);

                            double totalTaxAmt = AppUtils.roundDecimal(grossAmount, AppStartup.getDecimalPlaces());
                            displayTotalTax = AppUtils.formatDecimal(totalTaxAmt);
                        }
                        else if(LocationConfig.getScaleFactor()>0)
                        {
                            grossAmount = grossAmount - promoAmount;
                            grossAmount = AppUtils.roundDecimal(grossAmount, 2);

                            double totalTaxAmt = AppUtils.roundDecimal(grossAmount, AppStartup.getDecimalPlaces());
                            displayTotalTax = AppUtils.formatDecimal(totalTaxAmt);
                        }
                        else
                        {
                            // When either figure is zero: a nonzero header tax is shown with its
                            // rate added to the title, otherwise a positive line tax is shown with
                            // "(0)", and anything else shows "0".
                            if(grossAmount==0||totalTax==0) {
                                if (totalTax != 0) {
                                    displayTotalTax = AppUtils.formatDecimal(AppUtils.roundDecimal(totalTax, AppStartup.getDecimalPlaces()));

                                    if (LocationConfig.getFlag519() == 1)
                                        taxTitle = getString(R.string.LblText_VAT_Amt)+"("+AppUtils.trimTrailingZeros(TaxCalculator.taxPercent,0)+"%)";
                                    else
                                        taxTitle = getString(R.string.LblText_TotalTax)+"("+AppUtils.trimTrailingZeros(TaxCalculator.taxPercent,0)+"%)";
                                } else {
                                    if (grossAmount > 0)
                                        displayTotalTax = AppUtils.formatDecimal(AppUtils.roundDecimal(grossAmount, AppStartup.getDecimalPlaces())) + "(0)";
                                    else
                                        displayTotalTax = "0";
                                }
                            }
                            else {
                                // When both are nonzero the display is their sum followed by the
                                // header tax, so 20 and 5 read as 25 then 5 in parentheses.
                                grossAmount+=totalTax;
                                displayTotalTax = AppUtils.formatDecimal(AppUtils.roundDecimal(grossAmount, AppStartup.getDecimalPlaces())) + "(" + AppUtils.formatDecimal(AppUtils.roundDecimal(totalTax, AppStartup.getDecimalPlaces())) + ")";
                            }
                        }
                        String totalTranAmount;
                        // Every branch prefixes a minus sign, marking the total as money going
                        // back; flag values 1 and 2 choose the cents-style formatters.
                        if(LocationConfig.getFlag523()==1) {
                            totalTranAmount = "-" + AppUtils.formatCentsValueHelper(tranHeaderAmount);
                        }
                        //Cents Value flag
                        else if(LocationConfig.getFlag523()==2) {
                            totalTranAmount = "-" + CommonMethodsV2.formatCentsValue(tranHeaderAmount);
                        }
                        //Default Option
                        else
                            totalTranAmount = "-" + AppUtils.formatDecimal(AppUtils.roundDecimal(tranHeaderAmount, AppStartup.getDecimalPlaces()));
                            // These statements run for every flag value; only the assignment above
                            // belongs to the final else.
                            totalValueView.setText(totalTranAmount);
                            lineCountView.setText(Integer.toString(lineCount));
                            totalQtyView.setText(AppUtils.formatDoubleLocalized(totalQuantity, AppStartup.getDecimalPlaces()));
                            netAmount = totalAmount;
                            customerCodeView.setText(Html.fromHtml(getString(R.string.LblText_CustCode) + "<b>" + CustomerData.getCustomerCode() + "</b>"));

                            // For the listed license notes the title and tax share one view and
                            // the discount and net views are left unset; other notes get a
                            // separate title plus discount and net amount.
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_O) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_P) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_V) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Q)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Y) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_A) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_Z)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_F) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_G) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_K)
                                    || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TYPE_M))
                                totalTaxView.setText(Html.fromHtml(taxTitle + ": <b>" + displayTotalTax + "</b>"));
                            else {
                                taxTitleView.setText(taxTitle);
                                totalTaxView.setText(Html.fromHtml(": <b>" + displayTotalTax + "</b>"));
                                schemeValueView.setText(Html.fromHtml(getString(R.string.LblText_Discount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(discountAmount, AppStartup.getDecimalPlaces())) + "</b>"));
                                netAmountView.setText(Html.fromHtml(getString(R.string.LblText_NetAmount) + "<b>" + AppUtils.formatDecimal(AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces())) + "</b>"));
                            }
                        } catch (Exception ex) {
                        FileLogger.logException("loadHeaderData->runOnUiThread", ex, this.getClass().getSimpleName());
                    }
                }
            });
        }catch (Exception ex)
        {
            FileLogger.logException("loadHeaderData", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }
    //endregion

    public final void loadTransactionDetails() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads the stored transaction date for route type 4 or the delivery note
                        // otherwise, and reformats it with the app date format.
                        transactionDetails = (RouteControlDao.getRouteType() == 4) ? AppUtils.formatDateWithYearFlag(OrderTransaction.getTransactionDateText(), AppStartup.getDateFormat(),false) : AppUtils.formatDateWithYearFlag(InvoiceWriter.getDeliveryNote(),AppStartup.getDateFormat(),false);
                        deliveryDateEdit.setText(transactionDetails);
                        // The date is editable only when the route key value is "1" on route type
                        // 4; in every other case the field is disabled and no picker is attached.
                        if("1".equals(RouteSettings.getRouteKeyValue()) && RouteControlDao.getRouteType() == 4){

                            deliveryDateEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(dialogId);
                                }
                            });
                        }
                        else
                            deliveryDateEdit.setEnabled(false);
                    } catch (Exception ex) {
                        FileLogger.logException("loadTransactionDetails->runOnUiThread", ex, this.getClass().getSimpleName());
                    }
                }
            });
        }catch (Exception ex)
        {
            FileLogger.logException("loadTransactionDetails", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }
    /**
     * Shows a non-cancelable loading dialog and runs the loaders from a worker thread. Each loader
     * only posts to the UI queue, so the dismiss posted last through uiHandler runs after all
     * three have finished.
     */
    public final void loadViewInThread() {
        try {
            loadingDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadHeaderData();
                    loadTransactionDetails();
                    // Passes the sourceItems object itself, which the header runnable queued just
                    // before fills first, so the list shows the freshly loaded lines.
                    loadReturnSummaryData(sourceItems);

                    try {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, this.getClass().getSimpleName());
                    }
                }
            }).start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that is already loaded finishes immediately, before any layout or state is set
        // up.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        try {
            FileLogger.writeTraceLog("onCreate", this.getClass().getSimpleName());
            setContentView(R.layout.return_summary);

            setupToolbars(true,true,true,true,true,
                    new int[] {103, R.id.item_next},
                    new int[] {102},
                    getString(R.string.TitleText_ReturnSummary));

            // The header stub is inflated before initializeViews so that views defined in the
            // header layout can be found by it.
            ViewStub stub = findViewById(R.id.headerStub);
            stub.setLayoutResource(R.layout.return_summary_header);
            stub.inflate();

            // Sets canceled as the default result, so only onDoneClicked reports success to the
            // caller.
            setResult(RESULT_CANCELED, new Intent());
            initializeViews();
            // Clears the stored comment value on every create, so a comment from an earlier screen
            // is not carried over.
            setupCommentEditor();
            // Without promotions, the scheme rows and their divider are hidden.
            if (RouteSettings.getPromotionMode() == 0) {
                findViewById(R.id.row2).setVisibility(View.GONE);
                findViewById(R.id.row3).setVisibility(View.GONE);
                findViewById(R.id.llLine).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }

    /**
     * Stores the picked date as yyyy-MM-dd for route type 4 or as the delivery note otherwise, and
     * shows it formatted; a date before today is replaced by today's date and an alert is shown.
     */
    public final DatePickerDialog.OnDateSetListener
            mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {

                //------------------------------------------------check for date----------------------------
                int  month = monthOfYear + 1;
                String cur_month = (month < 10) ? "0" + month : String.valueOf(month);
                String cur_day = (dayOfMonth <= 9) ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                Calendar cal = Calendar.getInstance();
                int cyear = cal.get(Calendar.YEAR);
                int cmonth = cal.get(Calendar.MONTH);
                cmonth+=1;
                int cday = cal.get(Calendar.DAY_OF_MONTH);
                String cur_cMonth = (cmonth < 10) ? "0" + cmonth : String.valueOf(cmonth);
                String cur_cDay = (cday <10) ? "0" + cday : String.valueOf(cday);
                String selectedDate = year+ "-" + cur_month+ "-" +cur_day;
                String currentDate = cyear+ "-" + cur_cMonth+ "-" +cur_cDay;
                // Both strings are parsed with the same day-only pattern, so the comparison
                // ignores the time of day and picking today counts as allowed.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Date d1 = sdf.parse(currentDate);

                Date d2 = sdf.parse(selectedDate);

                if (d1.compareTo(d2) > 0)
                {
                    // Date dialog in the past, current date is after the date picker
                    if(RouteControlDao.getRouteType()==4)
                    {
                        OrderTransaction.setPriceTierText(currentDate);
                    }
                    else {
                        InvoiceWriter.setDeliveryNote(currentDate);
                    }
                    deliveryDateEdit.setText(AppUtils.formatDateWithYearFlag(currentDate,AppStartup.getDateFormat(),false));
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReturnSummary.this);
                    builder.setMessage(R.string.Msg_Past_Date_Not_Allowed).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                    // Moves to a new dialog id so the next tap creates a picker starting from
                    // today's stored date instead of reopening the cached one.
                    dialogId += 1;
                }
                else
                {
                    if(RouteControlDao.getRouteType()==4)
                    {
                        OrderTransaction.setPriceTierText(selectedDate);
                    }
                    else {
                        InvoiceWriter.setDeliveryNote(selectedDate);
                    }
                    deliveryDateEdit.setText(AppUtils.formatDateWithYearFlag(selectedDate,AppStartup.getDateFormat(),false));
                }

            }
            catch (Exception ex)
            {
                FileLogger.logException("mDateSetListener", ex, this.getClass().getSimpleName());
            }
        }
    };

    /**
     * Creates a date picker for any id, preset to the stored date; the value is reformatted to
     * dd/MM/yyyy with an English locale so the fixed substring positions below can read it.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        try {


            String dateValue ;
            // Route type 4 takes the date from the order transaction
            if(RouteControlDao.getRouteType()==4)
            {
                dateValue = OrderTransaction.getTransactionDateText();
                SimpleDateFormat fetchSDF = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                dateValue =AppUtils.formatDateWithYearFlag(dateValue, fetchSDF, true);
            }
            else {
                dateValue = InvoiceWriter.getDeliveryNote();
                SimpleDateFormat fetchSDF = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                dateValue =AppUtils.formatDateWithYearFlag(dateValue, fetchSDF, true);

            }
            // Year is read from position 6 onward, month from 3 to 5 (less one for the picker) and
            // day from 0 to 2; a value in any other layout throws, is logged, and the method
            // returns null.
            int year = Integer.valueOf(dateValue.substring(6));
            int month = Integer.valueOf(dateValue.substring(3, 5)) - 1;
            int day = Integer.valueOf(dateValue.substring(0, 2));


            return new DatePickerDialog(this, mDateSetListener, year, month, day);


        } catch (Exception ex) {
            FileLogger.logException("onCreateDialog", ex, this.getClass().getSimpleName());
        }
        return null;
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ReturnSummary - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment panel and restores the headers and fullscreen mode;
        // otherwise it asks before leaving through setBackView. Back is always consumed, and other
        // keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final LinearLayout commentPanel = this.findViewById(R.id.linComment);
            if(commentPanel.getVisibility()==View.VISIBLE)
            {
                commentPanel.setVisibility(View.GONE);
                findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
                findViewById(R.id.linOrderHeader).setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            public void onSafeDialogClick(DialogInterface dialog, int id) {
                                setBackView();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            return true;
        }
        return false;
    }



    @Override
    public void onResume() {
        // Reloading on every resume keeps the totals and list in step with any changes made on
        // other screens since the last load.
        loadViewInThread();
        super.onResume();
    }

    /**
     * Leaves without saving: it collapses an open search and clears its filter, cancels the
     * promotion run when promotions are on, and then reports canceled.
     */
    public final void setBackView() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_header);
            if (toolbar != null && toolbar.hasExpandedActionView()) {
                toolbar.collapseActionView(); // Collapse the search bar
                filterText = "";
            }
            if (RouteSettings.getPromotionMode() == 1) {
                PromotionCalculator promotionCalculator = new PromotionCalculator(this);
                promotionCalculator.cancelPreviousPromotion();
            }
            setResult(RESULT_CANCELED);
            finish();
            AppUtils.saveHistoryToFile(this);
        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, ReturnSummary.this.getClass().getSimpleName());
        }
    }

    /**
     * Links the comment editor to the stored comment field, OrderTransaction.setTransactionDate on
     * route type 4 and InvoiceWriter.setLoyaltyCode otherwise, starting it empty.
     */
    public final void setupCommentEditor() {
        if(RouteControlDao.getRouteType() ==4 ) {
            OrderTransaction.setTransactionDate("");
        }
        else {
            InvoiceWriter.setLoyaltyCode("");

        }
        EditTextBackEvent editText = findViewById(R.id.etCommentText);
        // The keyboard back key closes the panel and undoes the header and fullscreen changes made
        // by the touch listener in toggleCommentPanel.
        editText.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener()
        {
            @Override
            public void onKeyBack(EditTextBackEvent editArg, String value) {
                ((LinearLayout) findViewById(R.id.linComment)).setVisibility(View.GONE);
                findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
                findViewById(R.id.linOrderHeader).setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            // Every edit overwrites the stored comment with the full current text after
            // removeDelimiters, so the stored value always matches the editor.
            public void afterTextChanged(Editable s) {
                if(RouteControlDao.getRouteType() ==4 ) {
                    OrderTransaction.setTransactionDate(AppUtils.removeDelimiters(s.toString()));
                }
                else {
                    InvoiceWriter.setLoyaltyCode(AppUtils.removeDelimiters(s.toString()));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }


    /**
     * Switches the button label between credit and cash; only the label text changes, and any
     * label other than credit becomes credit.
     */
    public void toggleTrancTypeClick(View vw) {
        try {
            Button toggleTranType = findViewById(R.id.btnToggleTrancType);
            if (toggleTranType.getText().equals(getString(R.string.LblText_Credit))) {
                toggleTranType.setText(getString(R.string.LblText_Cash));
            } else
                toggleTranType.setText(getString(R.string.LblText_Credit));
        } catch (Exception ex) {
            FileLogger.logException("toggleTrancTypeClick", ex, this.getClass().getSimpleName());
        }
    }
}
