/*
 * Shows one of four van stock lists, held in static lists on VanStock_MainV1, lets the user narrow
 * it with a text filter, and prints it or saves it as a PDF. onCreate reads the tab index from the
 * arguments and creates a Bluetooth printer. onCreateView then finds the views, builds the footer
 * menu and binds the full list for that tab. setFilter stores the search text and rebuilds the
 * list through refreshList, applyFilter and matchesFilter. Footer menu clicks go to print, which
 * builds and sends the report on a worker thread, or to createPdf; the license note and location
 * settings in LocationConfig and RouteSettings decide which report and printer are used.
 */
package app.reports.order;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BluetoothPrinterConnector;
import app.adapter.DebouncedMenuItemClickListener;
import app.adapter.StockBatchAdapter;
import app.model.StockItem;
import app.printing.BluetoothPrinter;
import app.printing.BluetoothPrinter2;
import app.printing.CopyPrinter;
import app.printing.LabelPrinter;
import app.sales.report.DefaultVanStockReport;
import app.sales.report.VanStockBluetoothPrinter;
import app.sales.report.VanStockPrinter;
import app.sales.report.VanStockReport;
import app.sales.report.VanStockReport2;
import app.sales.report.VanStockReport3;
import app.sales.report.VanStockReport5;
import app.sales.report.VanStockTypeReport;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Locale;

public class VanStockTabFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_TITLE_STRING = "param2";
    /**
     * Tab index read from the arguments in onCreate; initialize copies it into tab.
     */
    public Integer position;
    public TextView countText;
    public TextView totalText;
    public ListView listView;
    /**
     * Picks the stock list: 0 is tabOneStock, 1 tabTwoStock, 2 tabThreeStock, 3 tabFourStock.
     * bindList, refreshList, print and createPdf all branch on it, and none of them picks a list
     * for any other value.
     */
    public int tab = 0;
    public View rootView;
    /**
     * Search text split on spaces; the empty string means the whole list is shown through
     * bindList.
     */
    public CharSequence filter = "";
    public StockBatchAdapter myAdapter;
    /**
     * Written only in print's copy-printer branch, from the report builder's current Y, and then
     * passed to CopyPrinter on the same thread.
     */
    public int mode = 0;
    /**
     * Created in onCreate and disconnected in onDestroy, and also before a print under the
     * reconnect license.
     */
    public BluetoothPrinter printer;
    public ProgressDialog progressDialog = null;

    public VanStockTabFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is unboxed by putInt, so passing null throws here; onCreate reads it back as the tab
     * index.
     */
    public static VanStockTabFragment newInstance(Integer param1, String param2) {
        VanStockTabFragment fragment = new VanStockTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_TITLE_STRING, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
            String mTitle = getArguments().getString(ARG_TITLE_STRING);
        }
        // A new printer object is made each time the fragment is created, before any view exists.
        printer = new BluetoothPrinter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_vanstock_tab_layout, container, false);
        // initialize has to run first, because bindList writes to the list and text views that it
        // looks up.
        initialize();
        bindList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnect the bluetooth printer
        try {
            // Any failure while disconnecting is logged, so teardown still completes.
            if (printer != null)
                printer.disconnect();

        } catch (Exception ex) {
            FileLogger.logException("onDestroy", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    /**
     * Initialize filter
     *
     * @param filter text for filtering
     *               sets the adapter with list of data's and execute the filter
     */

    public void setFilter(String filter) {
        // Assigned before refreshList, which reads this.filter to choose between the full and the
        // filtered list.
        this.filter = filter;
        refreshList();
        // save history
        AppUtils.saveHistory(getActivity(), filter);
    }

    /**
     * Finds the views, sets up the footer toolbar menu
     * and makes the window fullscreen
     */
    public final void initialize() {
        try {
            // Every later list choice uses tab, so it is copied here from the argument value
            // before any binding happens.
            tab = position;
            listView = (ListView) rootView.findViewById(R.id.listVanstock);
            countText = (TextView) rootView.findViewById(R.id.tvCount);
            totalText = (TextView) rootView.findViewById(R.id.tvTotalQty);
            TextView t3 = (TextView) rootView.findViewById(R.id.tvItems3);
            ImageView iv3 = (ImageView) rootView.findViewById(R.id.imageView3);
            // The third item label and its icon in this layout are always hidden for this screen.
            t3.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);

            Toolbar footerToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
            footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
            Menu footerMenu = footerToolbar.getMenu();
            MenuItem printSubMenu = footerMenu.findItem(R.id.item_one_click);
            // The print and PDF entries go into the submenu of the one-click item, not the
            // top-level footer menu.
            prepareFooterMenu(printSubMenu.getSubMenu());
            // With 103 in the array, the one-click item is made visible.
            showOneClickMenuItem(footerMenu, new int[]{103});
            // Clicks are routed to onMenuItemSelected, whose ids 1 and 2 match the entries built
            // in prepareFooterMenu.
            footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean onSafeMenuItemClick(MenuItem item) {
                    return onMenuItemSelected(item);
                }
            });
            // The host window is set to fullscreen, and the flag forcing it out of fullscreen is
            // cleared.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        } catch (Exception e) {
            FileLogger.logException("initialize", e, VanStockTabFragment.class.getSimpleName());
        }
    }

    public void prepareFooterMenu(Menu menu) {
        try {
            // Clearing first means calling this again rebuilds the entries instead of adding
            // duplicates.
            menu.clear();
            menu.add(1, 1, 0, R.string.TitleText_Print);
            menu.findItem(1).setIcon(R.drawable.action_print);

            // The PDF entry is added only when the license note contains the PDF report marker and
            // the minimum tender setting is exactly 1; createPdf checks the same two conditions
            // again.
            if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_PDF_REPORT)) {
                if (LocationConfig.getMinTender() == 1) {
                    menu.add(2, 2, 2, R.string.MenuBtnText_SaveAsPDF);
                    menu.findItem(2).setIcon(R.drawable.action_pdf);
                }
            }

        } catch (Exception ex) {
            FileLogger.logException("prepareToolbarFooterOptionsMenu", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    /**
     * Handles the respective function on footer menu options clicks
     *
     * @param item MenuItem
     * @return boolean
     */
    public boolean onMenuItemSelected(MenuItem item) {
        try {
            int menuItemId = item.getItemId();
            // Id 1 is Print and id 2 is Save as PDF, as added in prepareFooterMenu. Any other id
            // returns false so the click is not consumed.
            switch (menuItemId) {
                case 1:
                    // printing
                    print();
                    return true;
                case 2:
                    // save as PDF
                    createPdf();
                    return true;
                default:
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, VanStockTabFragment.class.getSimpleName());
        }
        // Reached only after an exception, in which case the click still counts as handled.
        return true;
    }

    public void showOneClickMenuItem(final Menu menu, int[] currMenuGroupItems) {
        try {
            for (int groupItemId : currMenuGroupItems) {
                // The loop stops at the first 103; other ids in the array are ignored.
                if (groupItemId == 103) {
                    MenuItem item = menu.findItem(R.id.item_one_click);
                    if (item != null) {
                        item.setVisible(true);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onPrepareOptionsMenu", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    /**
     * Checks that every search term is found in the item's code, description or UPC
     *
     * @param data StockItem
     * @return boolean
     */
    public final boolean matchesFilter(StockItem data) {
        boolean matched = false;
        try {
            String[] terms;

            // For example, "cola 500" gives the terms "cola" and "500". With two spaces in a row,
            // split returns an empty term, and an empty term matches any non-null code.
            if (String.valueOf(this.filter).contains(" ")) {
                terms = String.valueOf(this.filter).split(" ");
            } else {
                terms = new String[1];
                terms[0] = String.valueOf(this.filter);
            }

            // Every term has to match (logical AND). The first term that matches nothing returns
            // false, so an item coded "CL500" with the description "Cola Can" passes "cola 500",
            // but "Fanta 500" fails on "cola".
            for (String term : terms) {
                String upc = data.getUpc();
                // Case is ignored by upper-casing both sides with the default locale. The UPC is
                // null-checked, but the item code and description are read directly.
                if (data.getItemCode().toUpperCase(Locale.getDefault()).contains(term.toUpperCase(Locale.getDefault()))
                        || data.getDescription().toUpperCase(Locale.getDefault()).contains(term.toUpperCase(Locale.getDefault()))
                        || (upc != null && upc.toUpperCase(Locale.getDefault()).contains(term.toUpperCase(Locale.getDefault()))))
                    matched = true;
                else
                    return false;
            }
            return matched;
        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, VanStockTabFragment.class.getSimpleName());
        }
        return matched;
    }

    public final void applyFilter(ArrayList<StockItem> dataCollection) {
        try {
            if (dataCollection != null) {
                ArrayList<StockItem> filteredCollection = new ArrayList<StockItem>();
                for (StockItem s : dataCollection) {
                    if (matchesFilter(s)) {
                        filteredCollection.add(s);
                    }
                }

                // A new adapter is built for each filter pass rather than the current one being
                // updated.
                myAdapter = new StockBatchAdapter(getActivity(), filteredCollection, true, false);
                listView.setAdapter(myAdapter);
                countText.setText(getString(R.string.LblText_Count) + " : " + filteredCollection.size());
                // The total-lines figure comes from the last item's own getTotalLines value, not
                // from the filtered count; an empty result shows 0.
                if (filteredCollection.size() > 0)
                    totalText.setText(getString(R.string.FooterText_TotalLines) + filteredCollection.get(filteredCollection.size() - 1).getTotalLines());
                else
                    totalText.setText(getString(R.string.FooterText_TotalLines) + " 0");
            }
        } catch (Exception ex) {
            FileLogger.logException("filteredData2", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    public final void refreshList() {
        try {
            // An empty filter restores the full list through bindList instead of filtering it.
            if (this.filter.equals("")) {
                bindList();
            } else {
                ArrayList<StockItem> dataCollection = null;

                if (tab == 0) {
                    dataCollection = VanStock_MainV1.tabOneStock;
                } else if (tab == 1) {
                    dataCollection = VanStock_MainV1.tabTwoStock;
                } else if (tab == 2) {
                    dataCollection = VanStock_MainV1.tabThreeStock;
                } else if (tab == 3) {
                    dataCollection = VanStock_MainV1.tabFourStock;
                }

                // For a tab outside 0 to 3 the collection stays null and applyFilter leaves the
                // list unchanged.
                applyFilter(dataCollection);
            }
        } catch (Exception ex) {
            FileLogger.logException("filteredData", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    public final void print() {
        try {
            // disconnect printer
            if (printer != null && printer.connected)
                if (LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_RECONNECT_PRINTER))
                    printer.disconnect();
            // progress dialog
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.LblText_Printing), true, false);
            // start thread for generating and printing report
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // thread started
                    Looper.prepare();
                    ArrayList<StockItem> vanstockList = new ArrayList<>();

                    // Starts as an empty list, which is what gets printed if tab is outside 0 to
                    // 3.
                    if (tab == 0)
                        vanstockList = VanStock_MainV1.tabOneStock;
                    else if (tab == 1)
                        vanstockList = VanStock_MainV1.tabTwoStock;
                    else if (tab == 2)
                        vanstockList = VanStock_MainV1.tabThreeStock;
                    else if (tab == 3)
                        vanstockList = VanStock_MainV1.tabFourStock;

                    // reports
                    String report = null;
                    // Stays empty in every branch; it is passed as the name argument to each
                    // printer call.
                    String reportName = "";

                    // The first matching condition chooses the report builder, so a copy-printer
                    // license never reaches the location-code check.
                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_COPY_PRINTER)) {
                        VanStockBluetoothPrinter vanStockBluetoothPrinter = new VanStockBluetoothPrinter(getActivity());
                        report = vanStockBluetoothPrinter.printVanStock(tab, vanstockList);
                        // The copy printer needs the builder's final vertical position, so it is
                        // captured right after the report is built.
                        mode = vanStockBluetoothPrinter.getCurrentY();
                    } else if ((LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_RECONNECT_PRINTER) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SHARED_PRINTER)) && RouteSettings.getPrintMode() == 15) {
                        VanStockTypeReport typeWise = new VanStockTypeReport();
                        report = typeWise.generate(tab, vanstockList);
                    } else if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_PDF_REPORT)) {
                        VanStockReport vanStockReport = new VanStockReport();
                        report = vanStockReport.writeVanStockReport(getActivity(), vanstockList);
                    } else if (LocationConfig.getLocationCode().equals("RSDN") || LocationConfig.getLocationCode().equals("07") || LocationConfig.getLocationCode().equals("14") || LocationConfig.getLocationCode().equals("01") || LocationConfig.getLocationCode().equals("19") || LocationConfig.getLocationCode().equals("17") || LocationConfig.getLocationCode().equals("AFIA")) {
                        VanStockReport2 vanStockReport2 = new VanStockReport2();
                        report = vanStockReport2.saveVanStock(tab, vanstockList);
                    } else {
                        // For tenant ORC this extra report is saved, and the report to print is
                        // still built by the DITRA or default branch below.
                        if (LocationConfig.getTenantCode().equals("ORC")) {
                            VanStockReport3 vanStockReport = new VanStockReport3();
                            vanStockReport.saveReport(tab, vanstockList);
                        }
                        if (LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")) {
                            VanStockReport5 vanStockReport5 = new VanStockReport5();
                            report = vanStockReport5.generate(tab, vanstockList);
                        } else {
                            DefaultVanStockReport defaultReport = new DefaultVanStockReport();
                            report = defaultReport.generate(tab, vanstockList);
                        }
                    }

                    // This delivery choice is made separately from the report choice. ABBAR uses
                    // the connector unless print mode is 7, and every other case goes through the
                    // license checks below.
                    if (RouteSettings.getPrintMode() != 7 && LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR")) {
                        BluetoothPrinterConnector connectPrinter = new BluetoothPrinterConnector(getActivity());
                        connectPrinter.startConnection(report, "");
                    } else {
                        if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_RECONNECT_PRINTER)
                                || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_SHARED_PRINTER)) {
                            // Print mode 15 sends the report as a label; otherwise it goes to the
                            // fragment's own Bluetooth printer, which the reconnect license may
                            // have disconnected above.
                            if (RouteSettings.getPrintMode() == 15) {
                                LabelPrinter ll = new LabelPrinter(getActivity());
                                ll.printLabel(report, "", reportName);
                            } else
                                printer.print("", report, reportName);
                        } else {
                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_COPY_PRINTER)) {
                                CopyPrinter copyPrinter = new CopyPrinter(getActivity(), mode);
                                copyPrinter.printText(report, reportName, "");
                            } else {
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR")) {
                                    // For AUJAN_JOR, print mode 7 sends to the label printer and
                                    // any other mode to BluetoothPrinter2.
                                    if (RouteSettings.getPrintMode() == 7) {
                                        LabelPrinter ll = new LabelPrinter(getActivity());
                                        ll.printLabel(report, "", reportName);
                                    } else {
                                        BluetoothPrinter2 bluetoothPrinter2 = new BluetoothPrinter2(getActivity());
                                        bluetoothPrinter2.printLabel("", report, reportName);
                                    }
                                } else {
                                    LabelPrinter ll = new LabelPrinter(getActivity());
                                    ll.printLabel(report, "", reportName);
                                }
                            }
                        }
                    }

                    // The dialog is dismissed only after the report has been sent to the printer.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // thread ended
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Looper.myLooper().quit();
                        }
                    });
                    Looper.loop();
                }
            }).start();
        } catch (Exception ex) {
            FileLogger.logException("btnPrint", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    public final void createPdf() {
        try {
            // PDF Report
            if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_PDF_REPORT) && LocationConfig.getMinTender() == 1) {
                // print pdf
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // generate pdf
                    ArrayList<StockItem> vanstockList = new ArrayList<>();
                    if (tab == 0)
                        vanstockList = VanStock_MainV1.tabOneStock;
                    else if (tab == 1)
                        vanstockList = VanStock_MainV1.tabTwoStock;
                    else if (tab == 2)
                        vanstockList = VanStock_MainV1.tabThreeStock;
                    else if (tab == 3)
                        vanstockList = VanStock_MainV1.tabFourStock;
                    // The whole list for the tab is used, whatever filter is active.
                    VanStockPrinter vanStockPrinter = new VanStockPrinter();
                    vanStockPrinter.printVanStock(getActivity(), vanstockList);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("createPDF", ex, VanStockTabFragment.class.getSimpleName());
        }
    }

    public final void bindList() {
        try {
            // Each branch shows the whole static list for its tab and resets the count and total;
            // the text filter is not applied here.
            if (tab == 0) {
                myAdapter = new StockBatchAdapter(getActivity(), VanStock_MainV1.tabOneStock, true, false);
                listView.setAdapter(myAdapter);
                countText.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.tabOneStock.size());
                // The total again comes from the last item's getTotalLines, with 0 shown for an
                // empty list.
                if (VanStock_MainV1.tabOneStock != null && VanStock_MainV1.tabOneStock.size() > 0)
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines)
                            + VanStock_MainV1.tabOneStock.get(VanStock_MainV1.tabOneStock.size() - 1).getTotalLines());
                else
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + " 0");

            } else if (tab == 1) {
                myAdapter = new StockBatchAdapter(getActivity(), VanStock_MainV1.tabTwoStock, true, false);
                listView.setAdapter(myAdapter);
                countText.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.tabTwoStock.size());
                if (VanStock_MainV1.tabTwoStock != null && VanStock_MainV1.tabTwoStock.size() > 0)
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + VanStock_MainV1.tabTwoStock.get(VanStock_MainV1.tabTwoStock.size() - 1).getTotalLines());
                else
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + " 0");
            } else if (tab == 2) {
                myAdapter = new StockBatchAdapter(getActivity(), VanStock_MainV1.tabThreeStock, true, false);
                listView.setAdapter(myAdapter);
                countText.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.tabThreeStock.size());
                if (VanStock_MainV1.tabThreeStock != null && VanStock_MainV1.tabThreeStock.size() > 0)
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + VanStock_MainV1.tabThreeStock.get(VanStock_MainV1.tabThreeStock.size() - 1).getTotalLines());
                else
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + " 0");
            } else if (tab == 3) {
                myAdapter = new StockBatchAdapter(getActivity(), VanStock_MainV1.tabFourStock, true, false);
                listView.setAdapter(myAdapter);
                countText.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.tabFourStock.size());
                if (VanStock_MainV1.tabFourStock != null && VanStock_MainV1.tabFourStock.size() > 0)
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + VanStock_MainV1.tabFourStock.get(VanStock_MainV1.tabFourStock.size() - 1).getTotalLines());
                else
                    totalText.setText("  " + getString(R.string.FooterText_TotalLines) + " 0");
            }
        } catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, VanStockTabFragment.class.getSimpleName());
        }
    }
}
