/*
 * Shows the stored invoices as an expandable list, one group per order with its item lines as
 * children, and offers printing, PDF export and a selection mode. The selection mode is on when
 * the fragment was created with its flag set, and it turns the checked orders into an invoice PDF
 * whose path goes back to the host activity. onCreateView inflates the footer toolbar, binds the
 * views, loads the order rows through SalesReportRepository and then loads the summary and daily
 * rows used by the export dialog. Orders are held as string maps keyed by columnKeys, and the
 * adapter, the PDF builder and the selection list all read those same maps. Item lines are not
 * cached: each call to getOrderItems runs a fresh query for one transaction key.
 */
package app.reports.order;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * Holds the list, footer toolbar and export dialog; its state lives in instance fields filled
 * during onCreateView, except the static next-button flag.
 */
public class OrderReportFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Static, so the value set by the latest onCreate with arguments is seen by every instance and
     * by isShowNextButton; it decides whether the Next item and the row checkboxes appear.
     */
    private static boolean showNextButton;
    /**
     * Keys of each order map, read by index elsewhere: 0 name, 1 the quantity column (TLSD or
     * TotalQty depending on syncIntervalMinutes), 2 formatted amount, 3 transaction key, 4
     * formatted discount, 5 customer ID. Values at 3 and 5 go through Integer.valueOf for item
     * lookups, so they must be integer text.
     */
    private final String[] columnKeys = {"customerName", "TSLD", "amount", "transKey", "discount", "CustomerID"};
    View rootView;
    ExpandableListView orderList;
    OrderExpandableAdapter orderAdapter;
    ArrayList<HashMap<String, String>> orders;
    TextView totalView;
    /**
     * References to maps from orders that the user has checked; contains and remove use HashMap
     * equality, so two orders with identical values would count as one entry.
     */
    private ArrayList<HashMap<String, String>> selectedOrders = new ArrayList<>();
    /**
     * Label picked in the export dialog; it is reset to empty each time the dialog opens so an
     * earlier choice is not reused.
     */
    private String selectedReport;
    /**
     * initViews sets these to empty lists and onCreateView fills them after loadReportData, so the
     * export dialog's size checks never meet null.
     */
    ArrayList<HashMap<String, String>> summaryRows;
    ArrayList<OrderLines.DailySalesRow> dailyRows;

    /**
     * Read from the host activity's intent and passed to both repository queries; when true, each
     * load also closes the repository's localDatabase after reading.
     */
    private boolean callingFromRepair = false;

    public OrderReportFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the flag in the arguments bundle so it survives fragment recreation; onCreate copies it
     * into the static showNextButton.
     */
    public static OrderReportFragment newInstance(boolean param1) {
        OrderReportFragment fragment = new OrderReportFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only set when arguments exist, so a fragment created without arguments keeps
            // whatever value the static field already held.
            showNextButton = getArguments().getBoolean(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        Toolbar footerToolbar;

        rootView = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);

        // Toolbar
        footerToolbar = rootView.findViewById(R.id.toolbar_footer);
        footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
        Menu footerMenu = footerToolbar.getMenu();
        // Items to handle in order: the Next resource id and the literal ids 1 and 2 that
        // onFooterMenuItemClicked switches on; the array order fixes the order values of the added
        // items.
        int[] nOrdr = {R.id.item_next, 1, 2};
        addToolbarItems(footerMenu, nOrdr);

        // Clicks pass through DebouncedMenuItemClickListener to onFooterMenuItemClicked, whose
        // return value reports whether the item was handled.
        footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean onSafeMenuItemClick(MenuItem item) {
                return onFooterMenuItemClicked(item);
            }
        });

        // Initialize variables
        initViews();

        // Must follow initViews, since it writes into orders, orderList and totalView, which
        // initViews creates or looks up.
        loadReportData();

        //Load Standard Report Data
        SalesReportRepository dbHelper = new SalesReportRepository(getActivity());
        // These rows feed only the export dialog and replace the empty lists set in initViews.
        summaryRows = dbHelper.loadSalesSummaryData();
        dailyRows = dbHelper.loadDailySalesReport();

        return rootView;
    }

    /**
     * Walks nOrdr in order, revealing or adding each item. nItemCount gives added items
     * consecutive order values from 0, so if only the PDF item qualifies it gets order 0. Any
     * exception is logged and leaves the menu with whatever was added before it.
     */
    @SuppressLint("AlwaysShowAction")
    public void addToolbarItems(Menu menu, int[] nOrdr) {
        try {
            int nItemCount = 0;
            for (int order : nOrdr) {
                switch (order) {
                    // The Next item comes from the inflated menu resource and is only made visible
                    // here, never added.
                    case R.id.item_next:
                        if (showNextButton) {
                            menu.findItem(R.id.item_next).setVisible(true);
                        }
                        break;
                    case 1:
                        // Print (group 1, id 1) is added only when the license note contains the
                        // feature key.
                        if (LocationConfig.getLicenseNote().contains(AppConstants.featureKey)) {   //Print
                            MenuItem item_PrintReadings = menu.add(1, 1, nItemCount++, R.string.TitleText_Print);
                            item_PrintReadings.setIcon(R.drawable.action_print);
                            MenuItemCompat.setShowAsAction(item_PrintReadings, MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        break;
                    case 2:
                        // PDF (group 2, id 2) needs the same license check plus getMinTender()
                        // equal to 1; the export dialog repeats both checks before writing a PDF.
                        if ((LocationConfig.getLicenseNote().contains(AppConstants.featureKey)) &&
                                (LocationConfig.getMinTender() == 1)) {
                            MenuItem item_PrintPDF = menu.add(2, 2, nItemCount++, R.string.MenuBtnText_SaveAsPDF);
                            item_PrintPDF.setIcon(R.drawable.action_pdf);
                            MenuItemCompat.setShowAsAction(item_PrintPDF, MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, OrderReportFragment.class.getSimpleName());
        }
    }

    private void initViews() {
        // The flag comes from the activity's intent extra CALLING_FROM_REPAIR and defaults to
        // false when the extra is absent.
        callingFromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        orderList = rootView.findViewById(R.id.expandableListView_ReportsOrder);
        orders = new ArrayList<>();
        totalView = rootView.findViewById(R.id.txt_TotalCount);

        summaryRows = new ArrayList<>();
        dailyRows = new ArrayList<>();
    }

    /**
     * Item 1 prints and item 2 exports, both through the same report dialog; Next builds an
     * invoice PDF from the checked orders. Returns true for these three, including their early
     * exits, and false for any other id.
     */
    public boolean onFooterMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                printReport(false);
                break;
            case 2:
                printReport(true);
                break;
            case R.id.item_next:
                try {
                    String fileName;
                    Toast toast;
                    // With no orders loaded there is nothing to select, so the user gets a toast
                    // and the click is still reported as handled.
                    if (orders.size() == 0) {
                        toast = Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoReport), Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // Only checked orders go into the PDF; with none checked a toast is shown
                    // instead of producing an empty document.
                    if (selectedOrders.size() > 0) {
                        //Create Report PDF
                        File oFile = new File(AppConstants.storageRoot + "/Chat//Report");
                        if (!oFile.exists())
                            oFile.mkdir();

                        // The suffix is the current date and time formatted by AppUtils;
                        // createReportPdf adds the folder and the .pdf extension.
                        fileName = "Invoice_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss");
                        // A failure while building the PDF is thrown on to the catch below, so
                        // no path is returned and the activity stays open.
                        String filePath = createReportPdf(selectedOrders, fileName);

                        // The path goes back under the "filePath" extra and the activity finishes
                        // at once, so RESULT_OK is set only when createReportPdf returned without
                        // throwing.
                        Intent returnIntent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("filePath", filePath);
                        returnIntent.putExtras(b);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    } else {
                        toast = Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoSelectedReport), Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }
                } catch (Exception e) {
                    FileLogger.logException("onToolBarMenuItemSelected", e, OrderReportFragment.class.getSimpleName());
                }
                break;
            default:
                // Unknown ids return false so other handlers may still take the click.
                return false;
        }

        return true;
    }

    /**
     * Print and PDF open the same report chooser; isPdfReq only decides which output the OK button
     * produces. Errors while opening the dialog are logged, not shown.
     */
    private void printReport(final boolean isPdfReq) {
        try {
            showExportDialog(isPdfReq);
        } catch (Exception e) {
            FileLogger.logException("btnPrint", e, OrderReportFragment.class.getSimpleName());
        }
    }

    /**
     * Look of the per-order summary cells: light gray background, left and vertically centred
     * text, 3pt left padding and an 18pt minimum height.
     */
    private void styleCell(PdfPCell cell) {
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingLeft(3);
        cell.setPaddingTop(0);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        cell.setMinimumHeight(18);
    }

    /**
     * Builds a single-phrase cell in 12pt black Helvetica with the given style; header true adds
     * the gray styling, false keeps the library defaults.
     */
    private PdfPCell createCell(String text, int style, boolean header) {
        Font font = new Font(Font.FontFamily.HELVETICA, 12, style, BaseColor.BLACK);
        PdfPCell cell = new PdfPCell(new Phrase(text, font));

        if (header) {
            styleCell(cell);
        }
        return cell;
    }

    /**
     * Writes an A4 PDF at storageRoot/Chat//Report/<fileName>.pdf and returns that path. Both
     * tables have three full-width columns: contentTB holds only the column titles and is added
     * first, and itemDetailsTB follows with, per order, a gray summary row, a bold Code/Desc, Qty,
     * Value row and one row per item. Any failure is logged and rethrown as RuntimeException, so
     * the caller never receives a path; the stream is closed in finally either way.
     */
    private String createReportPdf(ArrayList<HashMap<String, String>> items, String fileName) {
        String dest = "";
        Document document;
        FileOutputStream oStream = null;
        PdfPTable itemDetailsTB, contentTB;
        String colText;

        try {
            // Initialize the document and assign the tables
            dest = AppConstants.storageRoot + "/Chat//Report/" + fileName + ".pdf";
            File outputFile = new File(dest);
            oStream = new FileOutputStream(outputFile);

            document = new Document(PageSize.A4);
            itemDetailsTB = new PdfPTable(3);
            itemDetailsTB.setWidthPercentage(100);

            contentTB = new PdfPTable(3);
            contentTB.setWidthPercentage(100);

            // Table Header view.
            if (AppConfig.syncIntervalMinutes == 1) {
                colText = "Total Lines";
            } else {
                colText = "Total Qty";
            }

            // The middle title follows the same syncIntervalMinutes test that loadReportData uses
            // to choose what it stored under columnKeys[1], so the title matches the values.
            contentTB.addCell(createCell("Customer Name", Font.BOLD, false));
            contentTB.addCell(createCell(colText, Font.BOLD, false));
            contentTB.addCell(createCell("Amount", Font.BOLD, false));

            // The writer is bound before document.open so that the opened document sends its
            // content to oStream.
            PdfWriter.getInstance(document, oStream);

            // ItemDetails cells styling
            for (int i = 0; i < items.size(); ++i) {
                // Each order and each item adds exactly three cells, which keeps rows aligned in
                // the 3-column table. Example: two orders with 2 and 0 items add 3+3+6 and 3+3
                // cells, 18 cells or 6 rows.
                itemDetailsTB.addCell(createCell(items.get(i).get(columnKeys[0]), Font.NORMAL, true));
                itemDetailsTB.addCell(createCell(items.get(i).get(columnKeys[1]), Font.NORMAL, true));
                itemDetailsTB.addCell(createCell(items.get(i).get(columnKeys[2]), Font.NORMAL, true));
                // Items are fetched per order by transaction key, with the order's CustomerID
                // passed as the taxCode argument; if either value fails to parse, the exception
                // reaches the catch and no PDF path is returned.
                ArrayList<OrderItem> itemDetails = getOrderItems(Integer.valueOf(items.get(i).get(columnKeys[3])), Integer.valueOf(items.get(i).get(columnKeys[5])));

                itemDetailsTB.addCell(createCell("Code/Desc", Font.BOLD, false));
                itemDetailsTB.addCell(createCell("Qty", Font.BOLD, false));
                itemDetailsTB.addCell(createCell("Value", Font.BOLD, false));
                // The Code/Desc title row is written even for an order without items, so such an
                // order shows its summary row and an empty title row.
                if (itemDetails.size() > 0) {
                    for (int j = 0; j < itemDetails.size(); ++j) {
                        itemDetailsTB.addCell(itemDetails.get(j).getItemCode() + ",\n" + itemDetails.get(j).getDescription());
                        itemDetailsTB.addCell(itemDetails.get(j).getQty());
                        // The total, which may include header tax, is rounded to AppStartup's
                        // decimal places before formatting.
                        itemDetailsTB.addCell(AppUtils.formatDecimal(AppUtils.roundDecimal(itemDetails.get(j).getTotalValue(), AppStartup.getDecimalPlaces())));
                    }
                }

                itemDetails.clear();
            }

            // Opening, adding and closing happen only after all cells are built, so an exception
            // during the loop skips them and goes straight to the catch.
            document.open();
            document.add(contentTB);
            document.add(itemDetailsTB);
            document.close();
        } catch (Exception e) {
            FileLogger.logException("createReportPDF", e, OrderReportFragment.class.getSimpleName());
            // Rethrowing lets the catch in onFooterMenuItemClicked stop the Next flow before the
            // activity is given a result and finished.
            throw new RuntimeException(e);
        } finally {
            // Also covers the failure path, where document.close was never reached.
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return dest;
    }

    /**
     * Reads the invoice list, turns each row into an order map in orders, attaches the adapter and
     * writes the totals line. Exceptions are logged, and the finally closes the cursor if the
     * normal path did not.
     */
    void loadReportData() {
        Cursor cursor = null;
        try {
            double nTotalSalesQty = 0;
            int nTotalSKU = 0;
            SalesReportRepository dbHelper = new SalesReportRepository(getActivity());
            cursor = dbHelper.getInvoiceReport(callingFromRepair);

            // The column pair depends on the app language: null, empty or English reads
            // CustomerName first with CustomerNameA as fallback, and any other language reverses
            // the pair.
            String columnName = "CustomerNameA";
            String fallbackColumnName = "CustomerName";
            if ((AppConfig.language == null) || (AppConfig.language.length() == 0)
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnName = "CustomerName";
                fallbackColumnName = "CustomerNameA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> order = new HashMap<>();
                        String customerName = cursor.getString(cursor.getColumnIndex(columnName));
                        // A null or empty name in the preferred column falls back to the other
                        // column for that row only.
                        if (customerName == null || customerName.length() == 0) {
                            customerName = cursor.getString(cursor.getColumnIndex(fallbackColumnName));
                        }
                        String tsl = cursor.getString(cursor.getColumnIndex("TLSD"));
                        String totalQty = cursor.getString(cursor.getColumnIndex("TotalQty"));
                        double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                        String transKey = cursor.getString(cursor.getColumnIndex("TransactionKey"));
                        String discount = AppUtils.formatDoubleLocalized(cursor.getDouble(cursor.getColumnIndex("NetOffAmount")), AppStartup.getDecimalPlaces());
                        String customerId = cursor.getString(cursor.getColumnIndex("CustomerID"));

                        // nTotalSalesQty accumulates Amount, not a quantity; for example, amounts
                        // 10.5 and 4.5 give 15.0 for the totals line.
                        nTotalSalesQty += amount;
                        order.put(columnKeys[0], customerName);
                        // When syncIntervalMinutes is 1 the row stores TLSD and adds it to
                        // nTotalSKU; otherwise it stores TotalQty and nTotalSKU stays 0.
                        if (AppConfig.syncIntervalMinutes == 1) {
                            order.put(columnKeys[1], tsl);
                            // parseInt throws on null or non-numeric TLSD, which moves control to
                            // the catch before the adapter is attached, so the list stays empty on
                            // screen.
                            nTotalSKU = nTotalSKU + Integer.parseInt(tsl);
                        } else {
                            order.put(columnKeys[1], totalQty);
                        }
                        order.put(columnKeys[2], AppUtils.formatDoubleLocalized(amount, AppStartup.getDecimalPlaces()));
                        order.put(columnKeys[3], transKey);
                        order.put(columnKeys[4], discount);
                        order.put(columnKeys[5], customerId);
                        orders.add(order);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The group count is fixed to the orders loaded at this point, and mode 1 is
                // passed unchanged to BaseExpandableAdapter.
                orderAdapter = new OrderExpandableAdapter(orders.size(), orders, 1);
                orderList.setAdapter(orderAdapter);

                //Set Total Sum
                if (AppConfig.syncIntervalMinutes == 1) {
                    // In this mode the quantity header becomes "#" and the totals line adds the
                    // summed TLSD and the order count after the sku and size labels; two orders
                    // with TLSD 3 and 2 show 5 and 2.
                    TextView txtheaderQty = rootView.findViewById(R.id.lstTitleTextQty);
                    txtheaderQty.setText("#");
                    totalView.setText(AppUtils.formatDecimal(nTotalSalesQty) + "     " + getString(R.string.LblText_sku) +
                            nTotalSKU + "     " + getString(R.string.LblText_Size) + orders.size());
                } else {
                    totalView.setText(AppUtils.formatDecimal(nTotalSalesQty));
                }

                // The repository's database is closed only for the repair caller; in other cases
                // it is left as the repository keeps it.
                if (callingFromRepair) {
                    dbHelper.localDatabase.close();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadReportsOrderData", e, OrderReportFragment.class.getSimpleName());
        } finally {
            // Covers the paths where an exception skipped the close above; an already closed
            // cursor is left alone.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the item lines of one transaction, or an empty list when the cursor is null, has no
     * rows or the read fails at the first row. taxCode is only used when getFlag519() is 1;
     * callers in this class pass the order's CustomerID there.
     */
    ArrayList<OrderItem> getOrderItems(int transKey, int taxCode) {
        ArrayList<OrderItem> orderItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            SalesReportRepository dbHelper = new SalesReportRepository(getActivity());
            cursor = dbHelper.getInvoiceDetails(transKey, callingFromRepair);

            // Same language rule as for the customer name: null, empty or English reads
            // ItemDescription first, other languages ItemDescriptionA, and the other column
            // becomes the alternate description.
            String columnName_Desc = "ItemDescriptionA";
            String columnName_DescA = "ItemDescription";
            if ((AppConfig.language == null) || (AppConfig.language.length() == 0)
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnName_Desc = "ItemDescription";
                columnName_DescA = "ItemDescriptionA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderItem orderItem = new OrderItem();
                        orderItem.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        orderItem.setDescription(cursor.getString(cursor.getColumnIndex(columnName_Desc)));
                        orderItem.setAlternateDescription(cursor.getString(cursor.getColumnIndex(columnName_DescA)));
                        orderItem.setQty(cursor.getString(cursor.getColumnIndex("Qty")));
                        orderItem.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));
                        // Double.valueOf throws on null or non-numeric TotalValue, which ends the
                        // read in the catch; items added before that row are still returned.
                        double tval = Double.valueOf(cursor.getString(cursor.getColumnIndex("TotalValue")));
                        // With getFlag519() equal to 1 the header tax percentage is added on top:
                        // a value of 200 with tax 5 becomes 200 + 200*5/100 = 210. A new
                        // TaxCalculator is built and queried for every row.
                        if (LocationConfig.getFlag519() == 1) {
                            TaxCalculator taxCal = new TaxCalculator(getActivity());
                            double hdrTax = taxCal.getHeaderTax(taxCode);
                            double calTax = tval * hdrTax / 100;
                            orderItem.setTotalValue(tval + calTax);
                        } else {
                            orderItem.setTotalValue(tval);
                        }
                        orderItem.setDiscount(cursor.getString(cursor.getColumnIndex("Discount")));
                        orderItem.setFreeGood(cursor.getString(cursor.getColumnIndex("IsFreeGood")));

                        // A read of TransactionType that throws is treated as type 0 instead of
                        // aborting the item list.
                        int transType;
                        try {
                            transType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        } catch (Exception ex) {
                            transType = 0;
                        }

                        // Type 5 sets the flag to "1", which the child row shows as a "(P)"
                        // suffix; every other type gives "0".
                        if (transType == 5) {
                            orderItem.setTransactionFlag("1");
                        } else {
                            orderItem.setTransactionFlag("0");
                        }

                        // Set to empty when null so the description fallback below never copies
                        // null into the description.
                        if (orderItem.getAlternateDescription() == null) {
                            orderItem.setAlternateDescription("");
                        }

                        // An empty preferred description takes the alternate one, mirroring the
                        // customer name fallback.
                        if ((orderItem.getDescription() == null) || (orderItem.getDescription().length() == 0)) {
                            orderItem.setDescription(orderItem.getAlternateDescription());
                        }

                        orderItems.add(orderItem);
                    } while (cursor.moveToNext());
                }
                // As in loadReportData, the repair caller also has the repository's database
                // closed after the read.
                cursor.close();
                if (callingFromRepair) {
                    dbHelper.localDatabase.close();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getOrderDesc", e, OrderReportFragment.class.getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return orderItems;
    }

    /**
     * Static accessor for the shared flag; the adapter uses it to decide whether group rows get a
     * checkbox.
     */
    public static boolean isShowNextButton() {
        return showNextButton;
    }

    /**
     * Offers the two fixed report names and acts on OK. A report is produced only when a name was
     * picked and its preloaded rows are not empty. PDF output also needs the license feature key,
     * getMinTender() equal to 1 and Android KitKat or later, else nothing happens; print output
     * builds a text report, saves it to a text file and sends it to the label printer.
     */
    private void showExportDialog(final boolean isPdfReq) {
        final CharSequence[] reportList = { "Sales Summary Report", "Daily Sales Report" };
        selectedReport = "";
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.Msg_Select_Report))
                .setSingleChoiceItems(reportList, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the label, not the index; the OK handler compares it with the
                        // same literal strings, so renaming an entry here means changing those
                        // comparisons too.
                        selectedReport = reportList[which].toString();
                    }
                })
                .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String printString;
                        LabelPrinter labelPrinter;

                        // With no choice made, selectedReport is still the empty string, so OK
                        // only closes the dialog.
                        if (selectedReport.isEmpty() || selectedReport == null) {
                            //Do nothing
                        } else if (selectedReport.equals("Sales Summary Report")) {
                            if (summaryRows.size() > 0) {
                                if (isPdfReq) {
                                    //PDF
                                    if ((LocationConfig.getLicenseNote().contains(AppConstants.featureKey)) && (LocationConfig.getMinTender() == 1)) {
                                        // PDF generation is skipped on Android versions below
                                        // KitKat even when the license checks pass.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            SalesSummaryPdf summaryPdf = new SalesSummaryPdf();
                                            summaryPdf.generateSummaryReport(getActivity(), summaryRows);
                                        }
                                    }
                                } else {
                                    //Print
                                    SalesSummaryReport salesSummaryReport = new SalesSummaryReport();
                                    // The report text is written to SummaryReport.txt before
                                    // printing and is sent to printLabel with empty second and
                                    // third arguments.
                                    printString = salesSummaryReport.buildSummaryReport(getActivity(), summaryRows);
                                    AppUtils.writeTextFile(printString, "SummaryReport.txt");
                                    labelPrinter = new LabelPrinter(getActivity());
                                    labelPrinter.printLabel(printString, "", "");
                                }
                            }
                        } else if (selectedReport.equals("Daily Sales Report")) {
                            if (dailyRows.size() > 0) {
                                if (isPdfReq) {
                                    //PDF
                                    if ((LocationConfig.getLicenseNote().contains(AppConstants.featureKey)) && (LocationConfig.getMinTender() == 1)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            SalesReportPdf reportPdf = new SalesReportPdf();
                                            reportPdf.generatePdf(getActivity(), dailyRows);
                                        }
                                    }
                                } else {
                                    //Print
                                    DailySalesReport s = new DailySalesReport();
                                    printString = s.generateReport(getActivity(), dailyRows);
                                    AppUtils.writeTextFile(printString, "DailySalesReport.txt");
                                    labelPrinter = new LabelPrinter(getActivity());
                                    labelPrinter.printLabel(printString, "", "");
                                }
                            }
                        } else {
                            dialog.dismiss();
                        }
                        // Runs on every path, so the dialog always closes after OK; the dismiss in
                        // the else branch above adds nothing to this.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Binds orders as groups and each order's item lines as children; the item lines are queried
     * again for each count and each child view request.
     */
    public class OrderExpandableAdapter extends BaseExpandableAdapter {
        private ArrayList<HashMap<String, String>> orders = new ArrayList<>();

        /**
         * Keeps a reference to the fragment's own orders list, not a copy; numOfGroup goes to the
         * base class and is not recomputed from the list.
         */
        public OrderExpandableAdapter(int numOfGroup, ArrayList<HashMap<String, String>> order, int mode) {
            super(numOfGroup, mode);
            try {
                this.orders = order;
            } catch (Exception e) {
                FileLogger.logException("OrderExpandableAdapter", e, OrderExpandableAdapter.class.getSimpleName());
            }
        }

        /**
         * Child 0 is a title row and child n shows item n-1. A new view is inflated on each call;
         * convertView is not reused. Exceptions are logged and the view built so far, or null, is
         * returned.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View childView = null;
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                childView = inflater.inflate(R.layout.reports_order_expandable_childview, null);

                if (childView != null) {
                    ArrayList<OrderItem> orderItems = new ArrayList<>();

                    //Get Item Row
                    LinearLayout layoutRow1 = childView.findViewById(R.id.lstRow1);
                    LinearLayout layoutRow2 = childView.findViewById(R.id.lstRow2);
                    LinearLayout layoutRow3 = childView.findViewById(R.id.lstRow3);

                    TextView textView_ItemCode = childView.findViewById(R.id.tvCode);
                    TextView textView_ItemDesc = childView.findViewById(R.id.tv1);
                    TextView textView_Qty = childView.findViewById(R.id.tv2);
                    TextView textView_TotalValue = childView.findViewById(R.id.tv3);
                    textView_TotalValue.requestFocus();

                    // Each child view runs getOrderItems for the whole transaction and then uses
                    // only one entry of the result.
                    orderItems = getOrderItems(Integer.valueOf(orders.get(groupPosition).get(columnKeys[3])), Integer.valueOf(orders.get(groupPosition).get(columnKeys[5])));

                    if (orderItems.size() > 0) {
                        //Only if item count found.
                        if (childPosition > 0) {
                            // When getGrossMode() is 1, the code column shows the short
                            // description instead of the item code.
                            if (LocationConfig.getGrossMode() == 1)
                                textView_ItemCode.setText(orderItems.get(childPosition - 1).getShortDescription());
                            else
                                textView_ItemCode.setText(orderItems.get(childPosition - 1).getItemCode());
                            textView_ItemDesc.setText(orderItems.get(childPosition - 1).getDescription());
                            textView_Qty.setText(orderItems.get(childPosition - 1).getQty());

                            // Only one suffix is added, in this priority: the free-good label when
                            // freeGood is "1", else "(P)" when the transaction flag is "1", else
                            // the formatted discount in brackets when it is above zero.
                            String totalValueText = AppUtils.formatDecimal(orderItems.get(childPosition - 1).getTotalValue());
                            if (orderItems.get(childPosition - 1).getFreeGood().equals("1")) {
                                totalValueText = totalValueText + "(" + getString(R.string.LblText_OrdSummaryF) + ")";
                            } else {
                                if (orderItems.get(childPosition - 1).getTransactionFlag().equals("1")) {
                                    totalValueText = totalValueText + "(P)";
                                } else {
                                    double nDiscount = AppUtils.parseDoubleSafe(orderItems.get(childPosition - 1).getDiscount());
                                    String discount = AppUtils.formatDecimal(nDiscount);
                                    if (nDiscount > 0) {
                                        totalValueText = totalValueText + "(" + discount + ")";
                                    }
                                }
                            }
                            textView_TotalValue.setText(totalValueText);
                        } else {
                            // The title row keeps the layout's own texts, hides row 3 and the
                            // description, and bolds the code, quantity and value columns.
                            layoutRow3.setVisibility(View.GONE);
                            textView_ItemDesc.setVisibility(View.GONE);
                            textView_ItemCode.setTypeface(null, Typeface.BOLD);
                            textView_Qty.setTypeface(null, Typeface.BOLD);
                            textView_TotalValue.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getChildView", e, OrderExpandableAdapter.class.getSimpleName());
            }
            return childView;
        }

        /**
         * Adds one child for the title row when items exist: 3 items give 4 children, while 0
         * items give 0, so a group never shows a lone title row. Each call runs a query.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int nChildCount = getOrderItems(Integer.valueOf(orders.get(groupPosition).get(columnKeys[3])), Integer.valueOf(orders.get(groupPosition).get(columnKeys[5]))).size();

            if (nChildCount > 0) {
                nChildCount = nChildCount + 1;  //Show Title Row
            }
            return nChildCount;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                GroupViewHolder holder;
                // New views get a GroupViewHolder stored as their tag; recycled views reuse the
                // tagged holder, so every widget is set again below for the current position.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);
                    holder = new GroupViewHolder();
                    holder.nameView = convertView.findViewById(R.id.tv1);
                    holder.tslView = convertView.findViewById(R.id.tv2);
                    holder.amountView = convertView.findViewById(R.id.tv3);
                    holder.selectBox = convertView.findViewById(R.id.cbSelection);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                // The checkbox is shown only in selection mode; otherwise its visibility and
                // listener are left as the layout or an earlier bind set them.
                if (isShowNextButton()) {
                    holder.selectBox.setVisibility(View.VISIBLE);
                    // The listener is replaced before setChecked below, so when setChecked fires
                    // it, it already refers to this position. Adding skips an order already
                    // present and removing an absent one does nothing, so rebinding leaves the
                    // selection unchanged.
                    holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            ArrayList<HashMap<String, String>> selectedOrd = selectedOrders;
                            if (b) {
                                //Checked
                                if (!selectedOrd.contains(orders.get(groupPosition))) {
                                    selectedOrd.add(orders.get(groupPosition));
                                }
                            } else {
                                //Not checked
                                selectedOrd.remove(orders.get(groupPosition));
                            }
                        }
                    });

                    // Restores the checkbox from selectedOrders, since a recycled view may still
                    // show another order's state.
                    if (selectedOrders.contains(orders.get(groupPosition))) {
                        holder.selectBox.setChecked(true);
                    } else {
                        holder.selectBox.setChecked(false);
                    }
                }

                if (holder != null) {
                    holder.nameView.setText(orders.get(groupPosition).get(columnKeys[0]));
                    holder.tslView.setText(orders.get(groupPosition).get(columnKeys[1]));
                    String amount = orders.get(groupPosition).get(columnKeys[2]);
                    holder.amountView.setText(amount);

                    // A discount above zero goes in brackets on a second line of the amount cell;
                    // otherwise the amount is shown alone.
                    double nDiscount = AppUtils.parseDoubleSafe(orders.get(groupPosition).get(columnKeys[4]));
                    String discount = AppUtils.formatDecimal(nDiscount);
                    if (nDiscount > 0) {
                        holder.amountView.setText(amount + "\n" + "(" + discount + ")");
                    } else {
                        holder.amountView.setText(amount);
                    }
                }
            } catch (Exception e) {
                FileLogger.logException("getGroupView", e, OrderExpandableAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Caches the four widgets of a group row so recycled rows skip findViewById.
     */
    public class GroupViewHolder {
        TextView nameView;
        TextView tslView;
        TextView amountView;
        CheckBox selectBox;
    }

    /**
     * One invoice line. String fields start empty except shortDescription and qty, which stay null
     * until set; totalValue may already include header tax, as computed in getOrderItems.
     */
    public class OrderItem {
        private String description = "";
        private String alternateDescription = "";
        private double totalValue;

        private String itemCode = "";
        private String discount = "";
        private String freeGood = "";
        private String transactionFlag = "";
        private String shortDescription;
        private String qty;

        public String getItemCode() {
            return this.itemCode;
        }

        public void setTotalValue(double tot) {this.totalValue = tot;}

        public void setItemCode(String code) {
            this.itemCode = code;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String desc) {
            this.description = desc;
        }

        public String getAlternateDescription() {
            return this.alternateDescription;
        }

        public void setAlternateDescription(String desc) {
            this.alternateDescription = desc;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getFreeGood() {
            return freeGood;
        }

        public void setFreeGood(String freeGood) {
            this.freeGood = freeGood;
        }

        public String getTransactionFlag() {
            return transactionFlag;
        }

        public void setTransactionFlag(String tranFlag) {
            this.transactionFlag = tranFlag;
        }

        public double getTotalValue() {
            return this.totalValue;
        }

        public void setQty(String q) {
            this.qty = q;
        }

        public String getQty() {
            return this.qty;
        }

        public void setShortDescription(String sd) {
            this.shortDescription = sd;
        }

        public String getShortDescription() {
            return this.shortDescription;
        }
    }
}
