/*
 * Lists the day's collections from the sales report repository, one row per payment with customer
 * name, payment mode and amount. Amounts are totalled by mode into cash, cheque and, when the
 * exchange-rate scale is 1, a bucket for every other mode. onCreateView runs initViews, then
 * loadData, then registers long-press voiding only for pricing mode 1 or 2 with the reset flag at
 * 1. The footer toolbar's print and PDF actions go through handleMenuItem to printReport, which
 * builds a separate, sorted row set with more columns. The callingFromRepair flag picks the query
 * variant and makes each load close the repository's database afterwards.
 */
package app.reports.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedMenuItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.AppSettings;
import app.data.CustomerData;
import app.data.PricingSettings;
import app.data.PromotionQueries;
import app.data.SalesReportRepository;
import app.data.VoidTransaction;
import app.printing.LabelPrinter;
import app.report.CollectionReport3;
import app.report.PrintLogRepository;
import app.report.ReportPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the daily collection report with cash, cheque and other payment totals.
 */
public class ReportsCollnFragment extends Fragment
{
    public ListView listView;
    /**
     * One map per listed row, in the same order as the list, so a list position is also an index
     * here. The long-press handler and deletePreviousData read transaction keys from it by
     * position.
     */
    public ArrayList<HashMap<String, String>> rows;
    public TextView txtCashCount, txtChequeCount,txtTotalCount, txtMmtCount,txtTotalCountMmt;
    /**
     * Null until printReport assigns it; buildPrintRows clears and refills this same list, so it
     * must be non-null before that call.
     */
    public ArrayList<HashMap<String, String>> printRows;
    /**
     * Read from the activity's intent and false when the extra is absent. It is passed to both
     * report queries and, when true, each load closes the repository's database once done.
     */
    public boolean callingFromRepair;
    public View rootView;
    /**
     * Stays null until initViews creates it; deletePreviousData relies on it.
     */
    public VoidTransaction transactionDao = null;

    public float [] dashPattern = {7, 3.5f,1.5f,2};

    public ReadOnlyListAdapter reportAdapter;


    public final void initViews()
    {
        callingFromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);

        listView = (ListView) rootView.findViewById(R.id.listView_ReportsColln);
        rows = new ArrayList<HashMap<String, String>>();
        txtCashCount = (TextView) rootView.findViewById(R.id.txt_cashCount);
        txtChequeCount = (TextView) rootView.findViewById(R.id.txt_ChequeCount);
        txtTotalCount = (TextView) rootView.findViewById(R.id.txt_TotalCount);
        transactionDao=new VoidTransaction(getActivity());
        txtMmtCount = (TextView) rootView.findViewById(R.id.txt_MMTCount);
        TextView txttotal = (TextView) rootView.findViewById(R.id.txt_Total);
        LinearLayout mmtlayout=(LinearLayout) rootView.findViewById(R.id.layputMMT);
        txtTotalCountMmt=(TextView)rootView.findViewById(R.id.txt_TotalCountMMT);
        // With scale 1 the extra-mode block and its combined total are shown. Otherwise that block
        // is hidden and the plain cash-plus-cheque total is shown instead, matching the view
        // loadData writes the total into.
        if (AppConfig.exchangeRateScale==1)
        {
            mmtlayout.setVisibility(View.VISIBLE);

        }
        else
        {
            mmtlayout.setVisibility(View.GONE);
            txttotal.setVisibility(View.VISIBLE);
            txtTotalCount.setVisibility(View.VISIBLE);
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
        toolbar.inflateMenu(R.menu.menu_toolbar_footer);
        // Both ids are offered, but addMenuItems adds only those whose license and settings checks
        // pass.
        addMenuItems(toolbar.getMenu(), new int[]{ORDERPRINT, ORDEREXPORT});
        toolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean onSafeMenuItemClick(MenuItem item) {
                // Item clicks reach handleMenuItem through this override.
                return handleMenuItem(item);
            }
        });

    }

    /**
     * Voids the transaction at a list position, using the keys stored in rows. Integer.valueOf
     * throws on a null or non-numeric value, which lands in the catch below, so such a row is not
     * voided.
     */
    public final void deletePreviousData(final int position)
    {
        try {

            if(transactionDao.voidARTransaction(Integer.valueOf(rows.get(position).get("TransactionKey")), Integer.valueOf(rows.get(position).get("DivisionID")), Integer.valueOf(rows.get(position).get("LoyaltyPoints")), Integer.valueOf(rows.get(position).get("customerID"))))
            {
                // These follow-up steps run only when the void succeeds: the promotion quota is
                // updated, the void indicator is set, and then the print log for the document
                // number is removed.
                PromotionQueries.updatePromotionQuota(getActivity(),AppUtils.parseIntSafe(rows.get(position).get("TransactionKey")), AppUtils.parseIntSafe(rows.get(position).get("customerID")));
                transactionDao.updateVoidIndicator(Integer.valueOf(rows.get(position).get("TransactionKey")));
                PrintLogRepository logDao = new PrintLogRepository(getActivity());
                logDao.deletePrintLog(rows.get(position).get("DocumentNumber"));
            }

        }catch (Exception ex)
        {
            AppLogger.logException("deletePreviousData",ex,ReportsCollnFragment.class.getSimpleName());
        }
    }

    /**
     * Used both as menu item ids and as the switch cases in addMenuItems and handleMenuItem, so
     * the two must stay in step.
     */
    private static final int ORDERPRINT = 1;
    private static final int ORDEREXPORT = 2;

    @SuppressLint("AlwaysShowAction")
    public void addMenuItems(Menu menu, int[] menuItemIds)
    {
        try {
            // position of the next item that is actually added
            int order = 0;
            for(int i=0; i<menuItemIds.length; i++) {
                MenuItem mi=null;
                switch (menuItemIds[i]) {
                    case ORDERPRINT:
                        // Print requires only the license feature string in the license note.
                        if (AppSettings.getLicenseNote().contains(AppConstants.licenseFeature)) {
                            mi = menu.add(1, menuItemIds[i], order, R.string.TitleText_Print);
                            mi.setIcon(R.drawable.action_print);
                            MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                            // Incremented only for an added item. With both added, print is 0 and
                            // export is 1; when getMinTender() is not 1, export is skipped and
                            // print alone holds 0.
                            order++;
                        }
                        break;
                    case ORDEREXPORT:
                        if (AppSettings.getLicenseNote().contains(AppConstants.licenseFeature)) {
                        // Export needs the license feature and getMinTender() equal to 1, the same
                        // pair printReport checks before taking the PDF path.
                        if (AppSettings.getMinTender() == 1) {
                            mi = menu.add(2, menuItemIds[i], order, R.string.MenuBtnText_SaveAsPDF);
                            mi.setIcon(R.drawable.action_pdf);
                            MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                            order++;
                        }
                        }
                        break;
                }
            }
        }catch (Exception ex)
        {
            AppLogger.logException("onPrepareOptionsMenu",ex,ReportsCollnFragment.class.getSimpleName());
        }

    }
    /**
     * isPDFNeeded alone is not enough: the PDF route also needs getMinTender() at 1 and API level
     * 19 or higher. Otherwise even an export request takes the text route, writing
     * DailyCollectionReport.txt and sending the text to the label printer. Without the license
     * feature nothing happens.
     */
    public final void printReport(boolean isPDFNeeded) {
        try {
            if (AppSettings.getLicenseNote().contains(AppConstants.licenseFeature))
            {
                String orderBill="";
                // A fresh list is needed because buildPrintRows clears printRows before filling
                // it; the list it returns is this same object.
                printRows = new ArrayList<>();
                printRows=buildPrintRows();
                AppLogger.writeTaggedLog("btnPrint",getClass().getSimpleName(), 2, "NAV");
                if (isPDFNeeded && AppSettings.getMinTender() == 1 && Build.VERSION.SDK_INT >= 19) {
                    ReportPrinter reportPrinter = new ReportPrinter();
                    reportPrinter.print(getActivity(), printRows);
                } else {
                    CollectionReport3 print = new CollectionReport3();
                    orderBill = print.generateOrderReport(getActivity(),printRows);
                    // The text is saved to a file before printing, so the copy exists even if the
                    // label print then fails.
                    AppUtils.writeTextFile(orderBill, "DailyCollectionReport.txt");

                    LabelPrinter labelPrinter = new LabelPrinter(getActivity());
                    labelPrinter.printLabel(orderBill, "", "");
                }
            }
        }catch (Exception ex)
        {
            AppLogger.logException("btnPrint",ex,ReportsCollnFragment.class.getSimpleName());
        }
    }

    /**
     * Returns true for the two known ids even when printing failed, since printReport catches its
     * own exceptions, and false for any other id.
     */
    public boolean handleMenuItem(MenuItem item) {
        try {
            int itemId = item.getItemId();
            switch (itemId) {
                case ORDERPRINT:
                    printReport(false);
                    break;
                case ORDEREXPORT: {
                    printReport(true);
                    break;
                }
                default:
                    return false;
            }
        }catch (Exception ex)
        {
            AppLogger.logException("onOptionsItemSelected2",ex,ReportsCollnFragment.class.getSimpleName());
        }
        return true;
    }



    public final void loadData() {
        Cursor cursor;
        try {
            // Cleared first so a reload after a void replaces the rows; the adapter is also
            // rebuilt on each call.
            rows.clear();


            final String[] from = new String[] {"customerName","mode", "amount"};
            String custnamefield="";
            String alternateCustnamefield="";
            // A null, empty or English language setting prefers CustomerName with CustomerNameA as
            // fallback; any other language swaps the two.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                alternateCustnamefield = "CustomerNameA";
                custnamefield = "CustomerName";
            } else {
                alternateCustnamefield = "CustomerName";
                custnamefield = "CustomerNameA";
            }
            double totalCash = 0.00;
            double totalCheque = 0.00;
            double totalMMT=0.00;
            SalesReportRepository ordersReportRepository = new SalesReportRepository(getActivity());
            cursor = ordersReportRepository.getCollectionReport(callingFromRepair);

            if(cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        final HashMap<String, String> row = new HashMap<String, String>();
                        String strCustName = cursor.getString(cursor.getColumnIndex(custnamefield));
                        if (strCustName == null || strCustName.length() == 0)
                            strCustName = cursor.getString(cursor.getColumnIndex(alternateCustnamefield));
                        String mode = (cursor.getString(cursor.getColumnIndex("Mode")));
                        // Formatted only for display; the totals add the raw double from the
                        // cursor again, so display rounding does not build up in them.
                        String amount = AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("Amount")));
                        // A row whose Mode is null is dropped entirely: it is not listed and not
                        // counted in any total.
                        if (mode != null) {
                            row.put(from[0], strCustName);
                            row.put(from[1], mode);
                            row.put(from[2], amount);
                            row.put("DocumentNumber", cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                            row.put("TransactionKey", cursor.getString(cursor.getColumnIndex("TransactionKey")));
                            row.put("DivisionID", cursor.getString(cursor.getColumnIndex("DivisionID")));
                            row.put("LoyaltyPoints", cursor.getString(cursor.getColumnIndex("LoyaltyPoints")));
                            row.put("customerID", cursor.getString(cursor.getColumnIndex("CustomerID")));
                            row.put("TransmitIndicator", cursor.getString(cursor.getColumnIndex("TransmitIndicator")));

                            // Modes match case-insensitively. Example with Cash 10, Chq 5 and one
                            // other mode at 2: with scale 1 the total shows 17. With any other
                            // scale the other row still appears in the list but only 15 is
                            // totalled, since its amount is added nowhere.
                            if (mode.compareToIgnoreCase("Cash") == 0)
                                totalCash = totalCash + cursor.getDouble(cursor.getColumnIndex("Amount"));
                            else if (mode.compareToIgnoreCase("Chq") == 0)
                                totalCheque = totalCheque + cursor.getDouble(cursor.getColumnIndex("Amount"));
                            else {
                                if (AppConfig.exchangeRateScale==1)
                                totalMMT=totalMMT+ cursor.getDouble(cursor.getColumnIndex("Amount"));
                            }
                            rows.add(row);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The adapter and totals are set only when the query returned a cursor; with a
                // null cursor the adapter and total views are left as they were.
                reportAdapter = new ReadOnlyListAdapter(getActivity(), R.layout.common_listview, from, rows, dashPattern, 3, -1);
                listView.setAdapter(reportAdapter);

                txtCashCount.setText(AppUtils.formatDecimal(totalCash));
                txtChequeCount.setText(AppUtils.formatDecimal(totalCheque));

                // Set on every load, even when its block is hidden.
                txtMmtCount.setText(AppUtils.formatDecimal(totalMMT));
                if (AppConfig.exchangeRateScale==1)
                {
                    txtTotalCountMmt.setText(AppUtils.formatDecimal(totalCash+totalCheque+totalMMT));
                }else
                txtTotalCount.setText(AppUtils.formatDecimal(totalCash + totalCheque));

            }
            // Runs even when the query returned null, so in repair mode the database is closed
            // after every load.
            if(callingFromRepair)
                ordersReportRepository.localDatabase.close();
        } catch (Exception ex) {
            AppLogger.logException("loadReportsCollnData",ex,ReportsCollnFragment.class.getSimpleName());
        }
    }

    /**
     * Mirrors loadData but reads the sorted query and computes no totals. Amounts are left as raw
     * strings under AmountPaid and BalanceDueAmount, and invoice, bank and cheque columns are
     * added for the printed report. Rows with a null Mode are skipped here too.
     */
    public final ArrayList<HashMap<String, String>> buildPrintRows()
    {
        Cursor cursorPrint;
        try {
            printRows.clear();
            final String[] from = new String[] {"customerName","mode"};
            String custnamefield="";
            String alternateCustnamefield="";
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                alternateCustnamefield = "CustomerNameA";
                custnamefield = "CustomerName";
            } else {
                alternateCustnamefield = "CustomerName";
                custnamefield = "CustomerNameA";
            }
            SalesReportRepository ordersReportRepository = new SalesReportRepository(getActivity());
            cursorPrint = ordersReportRepository.getCollectionReportSorted( callingFromRepair);
            if(cursorPrint != null) {

                if (cursorPrint.moveToFirst()) {
                    do {
                        final HashMap<String, String> row = new HashMap<String, String>();
                        String strCustName = cursorPrint.getString(cursorPrint.getColumnIndex(custnamefield));
                        if (strCustName == null || strCustName.length() == 0)
                            strCustName = cursorPrint.getString(cursorPrint.getColumnIndex(alternateCustnamefield));
                        String mode = (cursorPrint.getString(cursorPrint.getColumnIndex("Mode")));
                        if (mode != null) {
                            row.put(from[0], strCustName);
                            row.put(from[1], mode);
                            row.put("DocumentNumber", cursorPrint.getString(cursorPrint.getColumnIndex("DocumentNumber")));
                            row.put("TransactionKey", cursorPrint.getString(cursorPrint.getColumnIndex("TransactionKey")));
                            row.put("DivisionID", cursorPrint.getString(cursorPrint.getColumnIndex("DivisionID")));
                            row.put("LoyaltyPoints", cursorPrint.getString(cursorPrint.getColumnIndex("LoyaltyPoints")));
                            row.put("customerID", cursorPrint.getString(cursorPrint.getColumnIndex("CustomerID")));
                            row.put("TransmitIndicator", cursorPrint.getString(cursorPrint.getColumnIndex("TransmitIndicator")));
                            row.put("DocumentPrefix", cursorPrint.getString(cursorPrint.getColumnIndex("DocumentPrefix")));
                            row.put("InvoicePrefix", cursorPrint.getString(cursorPrint.getColumnIndex("InvoicePrefix")));
                            row.put("InvoiceNumber", cursorPrint.getString(cursorPrint.getColumnIndex("InvoiceNumber")));
                            row.put("BankDetails", cursorPrint.getString(cursorPrint.getColumnIndex("BankDetails")));
                            row.put("CheckNumber", cursorPrint.getString(cursorPrint.getColumnIndex("CheckNumber")));
                            row.put("CheckDate", cursorPrint.getString(cursorPrint.getColumnIndex("CheckDate")));
                            row.put("BalanceDueAmount", cursorPrint.getString(cursorPrint.getColumnIndex("BalanceDueAmount")));
                            row.put("AmountPaid", cursorPrint.getString(cursorPrint.getColumnIndex("AmountPaid")));
                            printRows.add(row);
                        }
                    } while (cursorPrint.moveToNext());
                }
                cursorPrint.close();
            }
            if(callingFromRepair)
                ordersReportRepository.localDatabase.close();

        } catch (Exception ex) {
            AppLogger.logException("loadReportsCollnDataPrint",ex,ReportsCollnFragment.class.getSimpleName());
        }
        // Returns printRows itself, possibly only partly filled if a column lookup failed.
        return printRows;
    }

    public final void setupLongClick() {
        try {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                               long id) {
                    // Only rows whose TransmitIndicator is 0 offer the void prompt; other rows
                    // ignore the long press.
                    if((Integer.valueOf(rows.get(position).get("TransmitIndicator")))==0) {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());

                        dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
                        dlgAlert.setTitle(getString(R.string.Msg_DelPrevVisit));
                        dlgAlert.setMessage(getString(R.string.Msg_DelPrevVisitMSG));
                        dlgAlert.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The void comes first, and then the list and totals are rebuilt
                                // from the database.
                                deletePreviousData(position);
                                listView.invalidate();
                                loadData();

                            }
                        }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // No only dismisses the dialog; nothing is voided.
                                if (dialog != null)
                                    dialog.dismiss();
                            }

                        }).show();

                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("setOnClickProperty",ex,ReportsCollnFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_reports_colln_layout, container, false);
        initViews();
        loadData();
        // Registered after initViews has set listView; voiding by long press exists only for
        // pricing mode 1 or 2 with the reset flag at 1.
        if ((PricingSettings.getPricingMode()==1 || PricingSettings.getPricingMode()==2) && (AppSettings.getResetFlag()==1))
            setupLongClick();
        return rootView;
    }
}
