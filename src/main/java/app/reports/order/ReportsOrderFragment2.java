/*
 * Shows order transactions as an expandable list, with one group row per order (customer name, a
 * count column and the amount) and, as children, that order's item lines. The item lines are
 * queried from the repository each time they are needed. onCreateView builds the footer toolbar,
 * binds the views, fills reportRows from the order cursor and loads the summary and daily report
 * data. The print and save-PDF toolbar items open a chooser that either prints a text report on
 * the label printer or saves it as a PDF. In selection mode, checked rows are collected in
 * selectedRows and the next item writes them to a PDF whose path is returned to the calling
 * activity. selectionMode is static, so every instance reads the value written by the most recent
 * onCreate that had arguments.
 */
package app.reports.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedMenuItemClickListener;
import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.SalesReportRepository;
import app.data.TaxCalculator;
import app.printing.LabelPrinter;
import app.report.DailySalesReport;
import app.report.SalesReportPdf;
import app.report.SalesSummaryPdf;
import app.report.SalesSummaryReport;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that holds the order list state. It should be created through newInstance so that the
 * selection flag arrives in its arguments.
 */
public class ReportsOrderFragment2 extends Fragment {
    public ExpandableListView expandableList;
    /**
     * Written in onCreate and read by addToolbarItems and by getGroupView. Because the field is
     * static, the value is shared by all instances of this fragment.
     */
    public static boolean selectionMode;
    /**
     * Holds one map per order, keyed by columnKeys. This same list object becomes the adapter's
     * rows, so the adapter sees anything added to it.
     */
    public ArrayList<HashMap<String,String>> reportRows;
    public ArrayList<HashMap<String,String>> summaryRows;
    public ArrayList<OrderLines.DailySalesRow> dailyRows;
    /**
     * Holds references to maps taken from the adapter's rows. contains and remove use HashMap
     * equality, so rows are matched by their content rather than by identity.
     */
    public ArrayList<HashMap<String,String>> selectedRows = new ArrayList<>();
    /**
     * Readers use these keys by position. Index 0 is the customer name and index 1 is the count
     * column (TLSD or total quantity). Index 2 is the formatted amount, index 3 is the transaction
     * key parsed as an int, and index 4 is the discount. Reordering the array changes the meaning
     * for every reader.
     */
    public final String[] columnKeys = new String[]{"customerName", "TSLD", "amount", "transKey","discount"};
    /**
     * Read from the activity intent in initViews. It is passed to every repository query, and it
     * decides whether the repository's local database is closed after each load.
     */
    public boolean fromRepair;
    public View rootView;
    public TextView totalCountView;
    /**
     * Percentage rate that loadOrderLines overwrites for each order, and only when the
     * printer-lines setting is 1.
     */
    public double taxRate=0.00;
    /**
     * The label picked in the report dialog. It is compared by exact string against the dialog's
     * item labels.
     */
    public String selectedReport;
    public OrderExpandableAdapter adapter;
    /**
     * Factory method for creating "ReportsOrderFragment2" with parameters
     *
     * @param param1 whether the order rows can be selected
     * @return A new instance of fragment ReportsOrderFragment2.
     */
    public static ReportsOrderFragment2 newInstance(boolean param1) {
        // The argument key "param1" must match the key read back in onCreate.
        ReportsOrderFragment2 fragment = new ReportsOrderFragment2();
        Bundle args = new Bundle();
        args.putBoolean("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor
     */
    public ReportsOrderFragment2() {
    }

    /**
     * Reads the selection mode flag from the fragment arguments.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get the arguments passed to this fragment and set the values
        //to instance variables
        if (getArguments() != null) {
            // Only written when arguments exist. A fragment created without newInstance therefore
            // keeps whatever value the static field already holds.
            selectionMode = getArguments().getBoolean("param1");
        }
    }

    /**
     * The call order here matters. initViews must run before loadReportRows, which reads
     * fromRepair, expandableList and reportRows. summaryRows and dailyRows are reset to empty
     * lists by initViews and are only then replaced by the repository results.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);
        Toolbar footerToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
        footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
        // The item_next id makes the already inflated item visible. The ids 1 and 2 are the print
        // and save-PDF ids created by addToolbarItems and switched on in handleMenuItem, so these
        // numbers must agree across all three places.
        addToolbarItems(footerToolbar.getMenu(), new int[]{R.id.item_next, 1, 2});

        // Each item click reaches handleMenuItem through onSafeMenuItemClick, and the return value
        // reports whether the item was handled.
        footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean onSafeMenuItemClick(MenuItem item) {
                return handleMenuItem(item);
            }
        });

        initViews();
        loadReportRows();
        // Load the rows for the summary and daily sales reports
        app.data.SalesReportRepository reportRepository = new app.data.SalesReportRepository(getActivity());
        summaryRows = reportRepository.loadSalesSummaryData();
        dailyRows =  reportRepository.loadDailySalesReport();

        return rootView;
    }

    /**
     * Binds the views and resets all three data lists. It must run before loadReportRows, because
     * that method fills reportRows and uses expandableList.
     */
    public final void initViews(){
        fromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        expandableList = rootView.findViewById(R.id.expandableListView_ReportsOrder);
        reportRows = new ArrayList<>();
        totalCountView = rootView.findViewById(R.id.txt_TotalCount);
        summaryRows = new ArrayList<>();
        dailyRows = new ArrayList<>();
    }

    /**
     * Walks menuIds in array order and adds each item whose gate passes, incrementing order each
     * time so that the added items keep their array order. For example, with {item_next, 1, 2} and
     * both gates passing, print gets order 0 and save-PDF gets order 1. The print item needs the
     * licence note to contain the marker, while save-PDF also needs getMinTender() to equal 1.
     * Unknown ids are ignored, and an exception is logged, leaving the menu as far as it got.
     */
    @SuppressLint("AlwaysShowAction")
    public void addToolbarItems(final Menu menu, final int[] menuIds) {
        try {
            int order = 0;
            // These local constants must stay equal to the case values 1 and 2 in handleMenuItem.
            final int PRINT_MENU = 1;
            final int SAVE_PDF_MENU = 2;

            for (int id : menuIds) {
                switch (id) {
                    case PRINT_MENU:
                        if (LocationConfig.getLicenseNote().contains(AppConstants.licenseMarker)) {
                            MenuItem printItem = menu.add(1 /*group ID */, id, order, R.string.TitleText_Print);
                            printItem.setIcon(R.drawable.action_print);
                            MenuItemCompat.setShowAsAction( printItem ,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                            order++;
                        }
                        break;
                    case SAVE_PDF_MENU:
                        if (LocationConfig.getLicenseNote().contains(AppConstants.licenseMarker) && LocationConfig.getMinTender() == 1) {
                            MenuItem saveAsPdf = menu.add(2 /*group ID */, id, order, R.string.MenuBtnText_SaveAsPDF);
                            saveAsPdf.setIcon(R.drawable.action_pdf);
                            MenuItemCompat.setShowAsAction( saveAsPdf ,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                            order++;
                        }
                        break;
                    case R.id.item_next:
                        if (selectionMode) {
                            // item_next comes from the inflated footer menu, so this only shows
                            // it. Outside selection mode it keeps the visibility set by the menu
                            // resource.
                            menu.findItem(R.id.item_next).setVisible(true);
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onPrepareOptionsMenu", ex, ReportsOrderFragment2.class.getSimpleName());
        }
    }

    /**
     * One block per selected row: a gray summary row, a bold Code/Desc/Qty/Value row, then one row
     * per order line. The bold header row is written even when the order has no lines. An empty
     * path is returned if writing fails.
     */
    public final String createReportPdf(ArrayList<HashMap<String, String>> rowsData, String fileName) {
        // Callers treat a zero-length result as failure, so every failure path must leave this
        // empty.
        String fullPath = "";
        FileOutputStream fileOutputStream = null;
        try {
            // The file is written into the report directory that handleMenuItem creates first. If
            // that directory is missing, FileOutputStream throws and the catch below returns an
            // empty path.
            fullPath =AppConstants.storagePath+"/Chat//Report"+"/"+fileName+".pdf";
            File pdfFile = new File(fullPath);
            fileOutputStream = new FileOutputStream(pdfFile);
            Document document = new Document(PageSize.A4);
            // Main content table (customer rows + merged item rows)
            PdfPTable table = new PdfPTable(3);
            table.setWidthPercentage(100f);

            // Header table
            PdfPTable tableHeader = new PdfPTable(3);
            tableHeader.setWidthPercentage(100f);
            int prox = 0;
            // Uses the same setting that makes loadReportRows store TLSD instead of total quantity
            // under columnKeys[1], so the header title matches the data in that column.
            if (AppConfig.syncIntervalMinutes == 1) {
                prox = 1;
            }
            String thirdColHdrTitile = prox == 1 ? "Total Lines" : "Total Qty";
            tableHeader.addCell(createCell("Customer Name", Font.BOLD, false));
            tableHeader.addCell(createCell(thirdColHdrTitile, Font.BOLD, false));
            tableHeader.addCell(createCell("Amount", Font.BOLD, false));
            // The writer must be attached before document.open(). All tables are built first and
            // added only after the document is open.
            PdfWriter.getInstance(document, fileOutputStream); //Write the Document to a specific File.

            for (int iCount = 0; iCount < rowsData.size(); iCount++) {
                table.addCell(createCell(rowsData.get(iCount).get(columnKeys[0]), Font.NORMAL, true));
                table.addCell(createCell(rowsData.get(iCount).get(columnKeys[1]), Font.NORMAL, true));
                table.addCell(createCell(rowsData.get(iCount).get(columnKeys[2]), Font.NORMAL, true));

                // The transaction key is parsed with Integer.valueOf. A null or non-numeric key
                // throws, which is caught below and makes the whole file fail with an empty path.
                // Each selected row also runs its own item-line queries here.
                ArrayList<ReportsOrderFragment2.OrderLine> orderLines =  loadOrderLines(Integer.valueOf(rowsData.get(iCount).get(columnKeys[3])));
                table.addCell(createCell("Code/Desc", Font.BOLD, false));
                table.addCell(createCell("Qty", Font.BOLD, false));
                table.addCell(createCell("Value", Font.BOLD, false));

                if (orderLines.size() > 0) {
                    for (int iCounter = 0; iCounter < orderLines.size(); iCounter++) {
                        // Cells added as plain strings use the table's default cell and font, not
                        // createCell's Helvetica styling. The item code and description are
                        // separated by a comma and a line break.
                        table.addCell(orderLines.get(iCounter).getItemCode() + ",\n" + orderLines.get(iCounter).getDescription());
                        table.addCell(orderLines.get(iCounter).getQty());
                        // The value is rounded to the configured decimal places before formatting.
                        // It already includes tax when loadOrderLines applied the cascade rate.
                        table.addCell(AppUtils.formatDecimal(AppUtils.roundDecimal(orderLines.get(iCounter).getTotalValue(), AppStartup.getDecimalPlaces())));
                    }
                }
                orderLines.clear();
            }
            //Now open the document
            document.open();

            //Add the Header Table
            document.add(tableHeader);
            //Add the main Table
            document.add(table);

            // Closing the document finishes the PDF. The stream is closed again in finally, and
            // any error from that second close is ignored.
            document.close(); //Close the Document.
        } catch (Exception e) {
            FileLogger.logException("createReportPDF", e, ReportsOrderFragment2.class.getSimpleName());
            // Clears the path so that a partly written file is not reported as a result.
            fullPath = "";
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return fullPath;
    }
// end - createReportPdf

    public final PdfPCell createCell(String content, int FontStyle, boolean isApplyBackColor) {
        Font cellFont = new Font(Font.FontFamily.HELVETICA, 12, FontStyle, BaseColor.BLACK);
        PdfPCell cell = new PdfPCell(new Phrase(content, cellFont));
        if (isApplyBackColor) {
            styleCell(cell);
        }
        return cell;
    }
// end - createCell

    public final void styleCell(PdfPCell cell) {
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingLeft(3);
        cell.setPaddingTop(0);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        cell.setMinimumHeight(18f);
    }
// end - styleCell

    public final void printReport(boolean isPdf) {
        try {
            showReportDialog(isPdf);
        } catch (Exception ex) {
            FileLogger.logException("btnPrint", ex, ReportsOrderFragment2.class.getSimpleName());
        }
    }

    /**
     * Ids 1 and 2 open the report dialog. item_next turns the selected rows into a PDF and returns
     * its path. Every handled id returns true, even when an error was logged, and unknown ids
     * return false.
     */
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                printReport(false);
                return true;
            case 2:
                printReport(true);
                return true;
            case R.id.item_next:
                try {

                    // An empty report and an empty selection each show a toast and leave the
                    // activity open.
                    if (reportRows.size() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoReport), Toast.LENGTH_SHORT).show();
                    } else {
                        if (selectedRows.size() > 0) {
                            String reportTitle = "";
                            // mkdir creates only the last path level. If the parent does not
                            // exist, the directory stays missing and createReportPdf returns an
                            // empty path.
                            File dir = new File(AppConstants.storagePath+"/Chat//Report");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            // Convert selected lines into PDF and return report path
                            reportTitle = "Order_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss");
                            String reportPdfFilePath = createReportPdf(selectedRows, reportTitle);
                            // An empty path means createReportPdf already logged a failure, so the
                            // activity stays open and no result is set.
                            if (reportPdfFilePath.length() == 0) {
                                return true;
                            }
                            Intent fileNames = new Intent();
                            Bundle filePath = new Bundle();
                            filePath.putString("filePath", reportPdfFilePath);
                            fileNames.putExtras(filePath);
                            // The PDF path travels under the key "filePath". It reaches the
                            // previous activity only if that activity started this one for a
                            // result.
                            getActivity().setResult(getActivity().RESULT_OK, fileNames);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(),getString(R.string.Chat_Msg_NoSelectedReport), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    FileLogger.logException("onToolBarMenuItemSelected", ex, ReportsOrderFragment2.class.getSimpleName());
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns each cursor row into a map for one order while summing the raw amounts and, when
     * syncIntervalMinutes is 1, the TLSD counts. It then attaches the adapter and writes the
     * footer totals. A failure while reading the rows stops at that row, and the adapter is never
     * attached.
     */
    public final void loadReportRows() {
        SalesReportRepository repo = null;
        Cursor cursor = null;
        try {
            String customerName = "";
            double customerNameTotal = 0;
            repo = new SalesReportRepository(getActivity());
            cursor = repo.getOrderReport(fromRepair);
            // For English or an unset language, CustomerName is read first and CustomerNameA is
            // the fallback when that is empty. For any other language the two columns are swapped.
            String arabicCustomerNameColI = "CustomerName";
            String customerNameColI = "CustomerNameA";
            if (AppConfig.language == null || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                arabicCustomerNameColI = "CustomerNameA";
                customerNameColI = "CustomerName";
            }
            int totalTSLDCount = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<>();
                        customerName = cursor.getString(cursor.getColumnIndex(customerNameColI));
                        if (customerName == null || customerName.length() == 0) {
                            customerName = cursor.getString(cursor.getColumnIndex(arabicCustomerNameColI));
                        }
                        // The cursor column is "TLSD", while the map stores the value under the
                        // key "TSLD".
                        String tsld = cursor.getString(cursor.getColumnIndex("TLSD"));
                        String totalQty = cursor.getString(cursor.getColumnIndex("TotalQty"));
                        double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                        String transKey = cursor.getString(cursor.getColumnIndex("TransactionKey"));
                         String discountAmt = cursor.getString(cursor.getColumnIndex("NetOffAmount"));
                        // The total is summed from unrounded amounts and rounded only once when
                        // shown. The footer can therefore differ from the sum of the rounded row
                        // amounts.
                        customerNameTotal += amount;
                        map.put(columnKeys[0], customerName);
                        if (AppConfig.syncIntervalMinutes == 1) {
                            map.put(columnKeys[1], tsld);
                            // parseInt throws on a null or non-numeric TLSD value. The catch below
                            // then ends loading with the rows read so far and no adapter set.
                            totalTSLDCount += Integer.parseInt(tsld);
                        } else {
                            map.put(columnKeys[1], totalQty);
                        }
                        // The amount is stored as an already rounded and formatted string, and
                        // both the group rows and the PDF show it as is.
                        map.put(columnKeys[2], AppUtils.formatDecimal(AppUtils.roundDecimal(amount, AppStartup.getDecimalPlaces())));
                        map.put(columnKeys[3], transKey);
                        map.put(columnKeys[4], discountAmt);

                        reportRows.add(map);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // The adapter receives the row count and the reportRows list object itself.
                adapter = new OrderExpandableAdapter(reportRows.size(), reportRows, 1);
                expandableList.setAdapter(adapter);
                // The footer becomes the total, then the sku label with the TLSD sum, then the
                // size label with the order count. For example, three orders with TLSD values 2, 5
                // and 1 show sku 8 and size 3.
                if (AppConfig.syncIntervalMinutes == 1) {
                    ((TextView) rootView.findViewById(R.id.lstTitleTextQty)).setText("#");
                    totalCountView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(customerNameTotal, AppStartup.getDecimalPlaces())) +
                            "     "+ getString(R.string.LblText_sku)+"" + totalTSLDCount +"     "+ getString(R.string.LblText_Size)+"" + reportRows.size());
                } else {
                    totalCountView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(customerNameTotal, AppStartup.getDecimalPlaces())));
                }

                // The repository's database is closed only for the repair flow, matching the same
                // rule in loadOrderLines.
                if (fromRepair) {
                    repo.localDatabase.close();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadReportsOrderData", ex, ReportsOrderFragment2.class.getSimpleName());
            // On failure the cursor is closed only if it was opened and is still open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (fromRepair && repo != null) {
                repo.localDatabase.close();
            }
        }
    }

    /**
     * Shows a single-choice list with no preselected item. selectedReport is reset to an empty
     * string each time, so pressing OK without a choice only dismisses the dialog. When the chosen
     * report's data list is empty, nothing is produced.
     */
    public final void showReportDialog(final  boolean isSavePdf) {
        final CharSequence[] items = {"Sales Summary Report", "Daily Sales Report"};
        selectedReport="";
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.Msg_Select_Report))
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        selectedReport=items[item].toString();
                    }
                })
                .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no choice made, control goes straight to the final dismiss.
                        if(!selectedReport.isEmpty() && selectedReport!=null) {
                            String reportText ="";
                            if (selectedReport.equals("Sales Summary Report")) {
                                if(summaryRows.size() >0) {
                                    if(isSavePdf) {
                                        if (LocationConfig.getLicenseNote().contains(AppConstants.licenseMarker) && LocationConfig.getMinTender() == 1) {
                                            // PDF generation runs only on API 19 or newer. On
                                            // older versions the OK press produces nothing.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                                new SalesSummaryPdf().generateSummaryReport(getActivity(),summaryRows);
                                        }
                                    } else {
                                        // The text is built from summaryRows and saved as
                                        // SummaryReport.txt. The same text is then sent to the
                                        // label printer with empty extra arguments.
                                        reportText = new SalesSummaryReport().buildSummaryReport(getActivity(), summaryRows);
                                        // Write the report text to a file
                                        AppUtils.writeTextFile(reportText, "SummaryReport.txt");
                                        // Print the report
                                        LabelPrinter lp = new LabelPrinter(getActivity());
                                        lp.printLabel(reportText, "", "");
                                    }
                                }
                            } else if (selectedReport.equals("Daily Sales Report")) {
                                if(dailyRows.size() >0) {
                                    if(isSavePdf) {
                                        if (LocationConfig.getLicenseNote().contains(AppConstants.licenseMarker) && LocationConfig.getMinTender() == 1) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                                new SalesReportPdf().generatePdf(getActivity(),dailyRows);
                                        }
                                    } else {
                                        // This is the daily counterpart of the summary branch: the
                                        // text is saved as DailySalesReport.txt and then printed.
                                        reportText = new DailySalesReport().generateReport(getActivity(), dailyRows);

                                        // Write the report text to a file
                                        AppUtils.writeTextFile(reportText, "DailySalesReport.txt");
                                        // Print the report
                                        LabelPrinter lp = new LabelPrinter(getActivity());
                                        lp.printLabel(reportText, "", "");
                                    }
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }

                        // Runs on every path, including after the dismiss in the unmatched-label
                        // branch.
                        dialog.dismiss();
                    }
                }).create().show();
    }
    // ── Order line item class ──
    public class OrderLine {
        public String itemCode = "";
        public double totalValue;
        public String description = "";
        public String descriptionAlt = "";
        /**
         * Holds the cursor's quantity text, or, after a free-good merge, the unit display string
         * built by UomConverter.
         */
        public String qty;
        public String discount = "";
        public String freeGood = "";
        public String promo = "";
        public String shortDescription;

        public String getItemCode() { return itemCode; }
        public void setItemCode(String itemCode) { this.itemCode = itemCode; }
        public double getTotalValue() { return totalValue; }
        public void setTotalValue(double totalValue) { this.totalValue = totalValue; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getDescriptionAlt() { return descriptionAlt; }
        public void setDescriptionAlt(String descriptionAlt) { this.descriptionAlt = descriptionAlt; }
        public String getDiscount() { return discount; }
        public void setDiscount(String discount) { this.discount = discount; }
        public String getFreeGood() { return freeGood; }
        public void setFreeGood(String freeGood) { this.freeGood = freeGood; }
        public String isPromo() { return promo; }
        public void setPromo(String promo) { this.promo = promo; }
        public void setQty(String qty) { this.qty = qty; }
        public String getQty() { return qty; }
        public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
        public String getShortDescription() { return shortDescription; }
    }

    /**
     * Reads a transaction's item lines into OrderLine objects, applying the optional tax and
     * merging repeated free-good lines. On failure it returns the lines collected so far, possibly
     * none, and never null. It is called for each PDF row and for each child count and child view,
     * so every call runs fresh queries.
     */
    public final ArrayList<OrderLine> loadOrderLines(int transKey) {
        ArrayList<OrderLine> orderLines = new ArrayList<>();
        try {

            SalesReportRepository salesReportRepository = new SalesReportRepository(getActivity());
            // When the printer-lines setting is 1, the cascade header tax of the order's customer
            // is fetched once per call and added to each line value below.
            if (LocationConfig.getPrinterLines() == 1) {
                int customerId = salesReportRepository.getCustomerIdByTransaction(transKey, fromRepair);
                TaxCalculator taxCalculator =new TaxCalculator(getActivity());
                taxRate = taxCalculator.getCascadeHeaderTax(customerId);
            }
            // get the item lines of the transaction
            Cursor cursor = salesReportRepository.getItemAmountsForTransaction(transKey,fromRepair);
            String desColI = "ItemDescription";
            String descriptionAlt = "ItemDescriptionA";
            // For English or an unset language, ItemDescription is the main column. For any other
            // language ItemDescriptionA is the main column. An empty main description falls back
            // to the other one further down.
            if (AppConfig.language != null && AppConfig.language.length() > 0) {
                if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    desColI = "ItemDescriptionA";
                    descriptionAlt = "ItemDescription";
                }
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderLine orderLine = new OrderLine();
                        orderLine.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        orderLine.setDescription(cursor.getString(cursor.getColumnIndex(desColI)));
                        orderLine.setDescriptionAlt(cursor.getString(cursor.getColumnIndex(descriptionAlt)));
                        orderLine.setQty(cursor.getString(cursor.getColumnIndex("Qty")));
                        double value = cursor.getDouble(cursor.getColumnIndex("TotalValue"));
                        if (LocationConfig.getPrinterLines() == 1) {
                            // The line value is increased by the rate as a percentage. For
                            // example, a value of 200 at a rate of 5 gives a VAT amount of 10 and
                            // a stored value of 210.
                            double vatAmount = (value * taxRate) / 100;
                            value += vatAmount;
                        }
                        orderLine.setTotalValue(value);
                        orderLine.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));
                        orderLine.setDiscount(cursor.getString(cursor.getColumnIndex("Discount")));
                        orderLine.setFreeGood(cursor.getString(cursor.getColumnIndex("IsFreeGood")));
                        int TransType = 0;
                        boolean itemExists = false;
                        try {
                           TransType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        } catch (Exception ex) {
                            // the transaction type stays 0 when it cannot be read
                        }
                        try {
                            // Transaction type 5 marks the line as a promo. getChildView shows
                            // promo lines with a "(P)" suffix.
                            if (TransType == 5) {
                                orderLine.setPromo("1");
                            } else {
                                orderLine.setPromo("0");
                            }
                            // Ensure the alternate description is never null
                            if (orderLine.getDescriptionAlt() == null) {
                                orderLine.setDescriptionAlt("");
                            }
                            // If the description is empty, fall back to the alternate one
                            if (orderLine.getDescription() == null || orderLine.getDescription().length() == 0) {
                                orderLine.setDescription(orderLine.getDescriptionAlt());
                            }
                            // A free-good line whose item code matches an earlier free-good line
                            // is folded into that earlier line and not added. Quantities are
                            // summed and replaced by UomConverter's display text, and the value of
                            // the later line is dropped. For example, free lines for the same item
                            // with quantities 2 and 3 become one line showing 5. A null IsFreeGood
                            // makes equals throw, which is logged, and the line is then added
                            // unmerged.
                            if (orderLine.getFreeGood().equals("1")) {
                                for (int j = 0; j < orderLines.size(); j++) {
                                    OrderLine line = orderLines.get(j);
                                    if (line.getItemCode().equals(cursor.getString(cursor.getColumnIndex("ItemCode")))) {
                                        if (line.getFreeGood().equals("1")) {
                                            // merge into the first free good line of the same item
                                            itemExists = true;
                                            // The earlier quantity is read back with parseIntSafe,
                                            // because after a previous merge it may already hold
                                            // display text instead of a plain number.
                                            int existingQty = AppUtils.parseIntSafe(line.getQty());
                                            // The cursor quantity is read as a double and
                                            // truncated toward zero by the int cast before it is
                                            // added.
                                            int newQty = (int) cursor.getDouble(cursor.getColumnIndex("Qty")) + existingQty;
                                            line.setQty(UomConverter.setUnitDisplay(getActivity(), line.getItemCode(), "", cursor.getInt(cursor.getColumnIndex("ItemTypeCode")), newQty, false));
                                            orderLines.set(j, line);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            FileLogger.logException("getOrderDesc-itemExists", ex, this.getClass().getSimpleName());
                        }
                        // Only lines that were not merged are appended, so order lines keep their
                        // cursor order.
                        if (!itemExists) {
                            orderLines.add(orderLine);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Closes the repository's database only for the repair flow, matching loadReportRows.
            if (fromRepair) {
                salesReportRepository.localDatabase.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getOrderDesc", ex, ReportsOrderFragment2.class.getSimpleName());
        }
        return orderLines;
    }

    // ── Row holder for group views ──
    public class OrderRowHolder {
        public TextView nameView;
        public TextView qtyView;
        public TextView amountView;
        public CheckBox selectionBox;
    }
    /**
     * Each group is one map from rows. A group's children are a header row followed by one row per
     * item line, all loaded through loadOrderLines.
     */
    public class OrderExpandableAdapter extends BaseExpandableAdapter {
        public ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        public  OrderExpandableAdapter(int previewSize, ArrayList<HashMap<String, String>> rowsData, int actionType){
            super(previewSize,actionType);
            try{
                    // rows refers to the list passed in, which is reportRows in this fragment, not
                    // to a copy.
                    rows = rowsData;
            } catch (Exception ex) {
                FileLogger.logException("OrderExpandableAdapter", ex, OrderExpandableAdapter.class.getSimpleName());
            }
        }
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.reports_order_expandable_childview, null);
                if (view != null) {
                    ArrayList<OrderLine> orderLines = new ArrayList<>();
                    final LinearLayout row_1 = view.findViewById(R.id.lstRow1);
                    final LinearLayout row_2 = view.findViewById(R.id.lstRow2);
                    final LinearLayout row_3 = view.findViewById(R.id.lstRow3);
                    final TextView codeView = view.findViewById(R.id.tvCode);
                    final TextView descriptionTextView = view.findViewById(R.id.tv1);
                    final TextView qtyTextView = view.findViewById(R.id.tv2);
                    final TextView amountTextView = view.findViewById(R.id.tv3);
                    amountTextView.requestFocus();
                    orderLines = loadOrderLines(Integer.valueOf(rows.get(groupPosition).get(columnKeys[3])));
                    if (orderLines.size() > 0) {
                        if (childPosition > 0) {
                            // When gross mode is 1, the short description replaces the item code
                            // in the code column.
                            if (LocationConfig.getGrossMode() == 1)
                                codeView.setText(orderLines.get(childPosition - 1).getShortDescription());
                            else
                                codeView.setText(orderLines.get(childPosition - 1).getItemCode());
                            descriptionTextView.setText(orderLines.get(childPosition - 1).getDescription());
                            String qty = orderLines.get(childPosition - 1).getQty();
                            qtyTextView.setText(qty);
                            String amount = AppUtils.formatDecimal(AppUtils.roundDecimal(orderLines.get(childPosition - 1).getTotalValue(), AppStartup.getDecimalPlaces()));
                            // The suffixes are checked in order: the free-good label first, then
                            // "(P)" for promo, then the discount on a new line in parentheses when
                            // it is above zero. A free line that is also a promo therefore shows
                            // only the free-good label.
                            if (orderLines.get(childPosition - 1).getFreeGood().equals("1")) {
                                amount = amount + "(" + getString(R.string.LblText_OrdSummaryF) + ")";
                            } else if (orderLines.get(childPosition - 1).isPromo().equals("1")) {
                                amount = amount + "(P)";
                            } else {
                                double discount = AppUtils.parseDoubleSafe(orderLines.get(childPosition - 1).getDiscount());
                                String discountFormat = AppUtils.formatDecimal(discount);
                                if (discount > 0.00) {
                                    amount = amount + "\n(" + discountFormat + ")";
                                } else {
                                    amountTextView.setText(amount);
                                    // With no discount the plain amount is shown. Returning here
                                    // gives the same result as falling through.
                                    return view;
                                }
                            }
                            amountTextView.setText(amount);
                        } else {
                            row_3.setVisibility(View.GONE);
                            descriptionTextView.setVisibility(View.GONE);
                            codeView.setTypeface(null, Typeface.BOLD);
                            qtyTextView.setTypeface(null, Typeface.BOLD);
                            amountTextView.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getChildView", ex, OrderExpandableAdapter.class.getSimpleName());
            }
            return view;
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            ArrayList<OrderLine> orderLines = loadOrderLines(Integer.valueOf(rows.get(groupPosition).get(columnKeys[3])));
            if (orderLines.size() > 0)
                count = orderLines.size() + 1; //+1 to add header
            return count;
        }
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,  ViewGroup parent){
            try{
                OrderRowHolder holder;
                if (convertView == null) {
                    holder = new OrderRowHolder();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);
                    holder.nameView = convertView.findViewById(R.id.tv1);
                    holder.qtyView = convertView.findViewById(R.id.tv2);
                    holder.amountView = convertView.findViewById(R.id.tv3);
                    holder.selectionBox = convertView.findViewById(R.id.cbSelection);
                    convertView.setTag(holder);
                } else {
                    holder = (OrderRowHolder) convertView.getTag();
                }
                if (selectionMode) {
                    holder.selectionBox.setVisibility(View.VISIBLE);
                    // The listener is set again on each bind so it points at the group now shown.
                    // It is set before setChecked, so setChecked fires it with the row's current
                    // state. That leaves selectedRows unchanged, because adding is skipped for
                    // present rows and removing an absent row does nothing.
                    holder.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ArrayList<HashMap<String, String>> selectedRows = ReportsOrderFragment2.this.selectedRows;
                            if (isChecked) {
                                // a recycled row view may re-check an already selected row
                                if (!selectedRows.contains(rows.get(groupPosition))) {
                                    selectedRows.add(rows.get(groupPosition));
                                }
                            } else {
                                selectedRows.remove(rows.get(groupPosition));
                            }
                        }
                    });
                    // Restores the check mark from selectedRows, because a recycled view may still
                    // show another row's state.
                    if (selectedRows.contains(rows.get(groupPosition))) {
                        holder.selectionBox.setChecked(true);
                    } else {
                        holder.selectionBox.setChecked(false);
                    }
                }
                if (holder != null) {
                    holder.nameView.setText(rows.get(groupPosition).get(columnKeys[0]));
                    holder.qtyView.setText(rows.get(groupPosition).get(columnKeys[1]));
                    holder.amountView.setText(rows.get(groupPosition).get(columnKeys[2]));

                    // A positive discount adds a new line with the formatted discount in
                    // parentheses under the amount. Otherwise only the stored amount is shown.
                    double discount = AppUtils.parseDoubleSafe(rows.get(groupPosition).get(columnKeys[4]));
                    if (discount > 0.00) {
                        holder.amountView.setText(rows.get(groupPosition).get(columnKeys[2]) + "\n" + "(" + AppUtils.formatDecimal(discount) + ")");
                    } else {
                        holder.amountView.setText(rows.get(groupPosition).get(columnKeys[2]));
                    }
                }
                return convertView;
            } catch (Exception ex) {
                FileLogger.logException("getGroupView", ex, OrderExpandableAdapter.class.getSimpleName());
                // On error the view is returned as it stands, which is null if inflation itself
                // failed.
                return convertView;
            }
        }
    }
}
