/*
 * Lists order documents as an expandable list. Each group row is one order (customer, line count
 * or quantity, amount) and its children are that order's item lines, with a grand total below.
 * onCreateView builds the footer toolbar. Then initViews and loadOrderReport fill reportRows from
 * SalesReportRepository, and the adapter fetches item lines on demand through getOrderDesc. In
 * selection mode the user ticks orders into selectedRows, and the next action writes them to a PDF
 * whose path goes back to the calling activity. The print and save-as-PDF actions open a dialog
 * that prints or exports a sales summary or daily sales report from data loaded when the view is
 * created.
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
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.SalesReportRepository;
import app.data.TaxCalculator;
import app.core.model.OrderLines.DailySalesRow;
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
 * Expects to be created through newInstance so that onCreate can read the selection flag from its
 * arguments.
 */
public class ReportsOrderFragment extends Fragment {
    private static final int MENU_PRINT = 1;
    private static final int MENU_SAVE_AS_PDF = 2;
    /**
     * Set in onCreate from the "param1" argument. When true, the next action and the row
     * checkboxes are shown. Because it is static, every instance of the fragment shares the last
     * value set.
     */
    private static boolean selectionMode;
    /**
     * Keys of each report row map, by index: 0 customer name, 1 line count or total quantity, 2
     * formatted amount, 3 internal document number (parsed to an int and used as the document id
     * for item lookups), 4 discount.
     */
    private final String[] columnKeys = new String[]{"customerName", "TSLD",
            "amount", "transKey", "discount"};
    private ExpandableListView reportList;
    /**
     * One map per order, filled by loadOrderReport and shared by reference with the adapter's rows
     * list.
     */
    private ArrayList<HashMap<String, String>> reportRows;
    private TextView totalText;
    /**
     * Holds the same map objects as reportRows. contains and remove compare HashMaps by content,
     * so two rows with identical values count as one.
     */
    private ArrayList<HashMap<String, String>> selectedRows = new ArrayList<HashMap<String, String>>();
    /**
     * Overwritten by getOrderDesc only when printer lines is 1. Otherwise it keeps whatever value
     * it last held.
     */
    private double discountPercent = 0;
    private OrderExpandableAdapter adapter;
    /**
     * Read from the activity intent's CALLING_FROM_REPAIR extra in initViews. It is passed to
     * every repository query, and when true the repository's database is closed after each load.
     */
    private boolean fromRepair = false;
    private View rootView;
    /**
     * Holds the dialog choice between the list click and the OK click, and is reset to empty each
     * time the dialog opens.
     */
    private String reportType;
    /**
     * Both lists start empty in initViews and are replaced with repository data at the end of
     * onCreateView.
     */
    private ArrayList<HashMap<String, String>> summaryRows;
    private ArrayList<DailySalesRow> dailyRows;

    public ReportsOrderFragment() {
    }

    /**
     * Wraps the selection flag in the arguments bundle under "param1" so that it is restored when
     * the system recreates the fragment.
     */
    public static ReportsOrderFragment newInstance(boolean param1) {
        ReportsOrderFragment fragment = new ReportsOrderFragment();
        Bundle args = new Bundle();
        args.putBoolean("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, selectionMode keeps its previous static value rather than
            // resetting to false.
            selectionMode = getArguments().getBoolean("param1");
        }
    }

    /**
     * Builds a cell in 12 pt black Helvetica with the given style (Font.BOLD or Font.NORMAL);
     * addStyle adds the grey order-row look from styleCell.
     */
    private PdfPCell newCell(String text, int style, boolean addStyle) {
        Font headerFont = new Font(Font.FontFamily.HELVETICA, 12, style, BaseColor.BLACK);
        PdfPCell cell = new PdfPCell(new Phrase(text, headerFont));
        if (addStyle) {
            styleCell(cell);
        }
        return cell;
    }

    /**
     * Writes the given order rows to an A4 PDF named after file and returns the full path. For
     * each order it looks up the item lines again through getOrderDesc, so the PDF reflects the
     * current database rather than what the list shows.
     */
    private String createReportPDF(ArrayList<HashMap<String, String>> rows,
                                   String file) {
        String outPath = "";
        FileOutputStream out = null;
        // The folder is created by handleMenuItem before this is called. If writing fails, the
        // error is logged and passed on to the caller, so no path is returned.
        try {
            //fill the PDF
            outPath = AppConstants.appFolder + "/Chat//Report/" + file + ".pdf";
            // The path depends only on file, so a second call with the same name overwrites the
            // earlier PDF.
            File pdfOut = new File(outPath);
            out = new FileOutputStream(pdfOut);
            Document document = new Document(PageSize.A4);

            // All order and item content goes into this single three-column table, in order: a
            // grey row for the order, a bold item header, then one row per item.
            PdfPTable itemsTable = new PdfPTable(3);
            itemsTable.setWidthPercentage(100);

            // Holds only the column titles and is added to the document before itemsTable, so the
            // titles appear once at the top rather than above every order.
            PdfPTable orderRowsTable = new PdfPTable(3);
            orderRowsTable.setWidthPercentage(100);

            // Matches the choice in loadOrderReport: when the same setting is 1, column 1 of each
            // row holds a line count, otherwise a quantity.
            String strTotalQty = AppConfig.syncIntervalMinutes == 1 ? "Total Lines" : "Total Qty";

            orderRowsTable.addCell(newCell("Customer Name", Font.BOLD, false));
            orderRowsTable.addCell(newCell(strTotalQty, Font.BOLD, false));
            orderRowsTable.addCell(newCell("Amount", Font.BOLD, false));

            // The writer must be attached before document.open, otherwise the document has nowhere
            // to write its content.
            PdfWriter.getInstance(document, out);

            for (int i = 0; i < rows.size(); i++) {
                itemsTable.addCell(newCell(rows.get(i).get(columnKeys[0]), Font.NORMAL, true));
                itemsTable.addCell(newCell(rows.get(i).get(columnKeys[1]), Font.NORMAL, true));
                itemsTable.addCell(newCell(rows.get(i).get(columnKeys[2]), Font.NORMAL, true));

                // Key 3 holds the internal document number; Integer.valueOf throws on a
                // non-numeric value, which reaches the catch below and aborts the whole PDF.
                ArrayList<OrderItem> items = getOrderDesc(Integer.valueOf(rows
                        .get(i).get(columnKeys[3])));

                // The item header is written even for an order with no items, which then shows
                // only its grey row and this header.
                itemsTable.addCell(newCell("Code/Desc", Font.BOLD, false));
                itemsTable.addCell(newCell("Qty", Font.BOLD, false));
                itemsTable.addCell(newCell("Value", Font.BOLD, false));

                if (items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        // Plain-string cells take iText's default font and no grey background,
                        // which sets item lines apart from the styled order rows.
                        itemsTable.addCell(items.get(j).getItemCode() + ",\n" + items.get(j).getDescription());
                        itemsTable.addCell(items.get(j).getQty());
                        // Values are rounded to the configured decimal places before formatting;
                        // for example, 12.345 with 2 places prints as 12.35 under half-up
                        // rounding.
                        itemsTable.addCell(AppUtils.formatDecimal(AppUtils.roundDecimal(items.get(j).getTotalValue(), AppStartup.getDecimalPlaces())));
                    }
                }
                items.clear();
            }

            // The document is opened only after both tables are fully built, so a failure inside
            // the loop leaves no open document to close.
            document.open();
            document.add(orderRowsTable);
            document.add(itemsTable);
            document.close();
        } catch (Exception e) {
            FileLogger.logException("createReportPDF", e, ReportsOrderFragment.class.getSimpleName());
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return outPath;
    }

    /**
     * Gives order rows in the PDF a light grey background, left and middle alignment, 3 pt left
     * padding, no top padding and a minimum height of 18 pt.
     */
    private void styleCell(PdfPCell cell) {
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingLeft(3f);
        cell.setPaddingTop(0f);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        cell.setMinimumHeight(18f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);

        Toolbar toolbarFooter = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
        toolbarFooter.inflateMenu(R.menu.menu_toolbar_footer);
        // Passes the ids in the order they should appear. MENU_PRINT and MENU_SAVE_AS_PDF are
        // added only if their conditions hold, while item_next already exists in the inflated menu
        // and is only made visible.
        addMenuItems(toolbarFooter.getMenu(), new int[]{R.id.item_next, MENU_PRINT, MENU_SAVE_AS_PDF});
        // Clicks are routed through the debounced listener, so rapid repeated taps do not run
        // handleMenuItem twice.
        toolbarFooter.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean onSafeMenuItemClick(MenuItem menuItem) {
                return handleMenuItem(menuItem);
            }
        });

        // initViews must run first: it sets fromRepair, the list view and the empty reportRows
        // that loadOrderReport fills and hands to the adapter.
        initViews();
        loadOrderReport();
        // Summary and daily data are loaded once here, so a report printed later from the dialog
        // reflects the database as it was when the view was created.
        SalesReportRepository repository = new SalesReportRepository(getActivity());
        summaryRows = repository.loadSalesSummaryData();
        dailyRows = repository.loadDailySalesReport();

        return rootView;
    }


    /**
     * Any exception while building or showing the dialog is logged and swallowed, so the menu
     * click still counts as handled.
     */
    private void printReport(boolean saveAsPdf) {
        try {
            showReportDialog(saveAsPdf);
        } catch (Exception e) {
            FileLogger.logException("btnPrint", e, ReportsOrderFragment.class.getSimpleName());
        }
    }

    /**
     * Returns true for the three known ids and false otherwise, so unknown items fall through to
     * other handlers.
     */
    public boolean handleMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_next:
                try {
                    // The checks run in order: an empty report shows the no-report message first,
                    // even in selection mode with nothing ticked.
                    if (reportRows.size() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoReport),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    } else if (selectedRows.size() > 0) {
                        File f = new File(AppConstants.appFolder
                                + "/Chat//Report");
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        // The timestamped name keeps repeated exports from overwriting each other,
                        // unless two run within the same second.
                        String fName = createReportPDF(selectedRows, "Order_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss"));
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", fName);
                        resultIntent.putExtras(bundle);
                        // The PDF path is returned to the starting activity under "filePath", and
                        // the activity closes. If createReportPDF throws, the catch below logs it
                        // and the activity stays open with no result set.
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoSelectedReport),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } catch (Exception ex) {
                    FileLogger.logException("onToolBarMenuItemSelected", ex,
                            ReportsOrderFragment.class.getSimpleName());
                }
                return true;
            case MENU_PRINT:
                printReport(false);
                return true;
            case MENU_SAVE_AS_PDF:
                printReport(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the item lines of one document into OrderItem objects, choosing description columns by
     * language and merging repeated free-good lines of the same item. It returns an empty list
     * when the cursor is empty or any step throws. The adapter calls it for every group count and
     * child view, so each call queries the repository again.
     */
    private ArrayList<OrderItem> getOrderDesc(int docId) {
        ArrayList<OrderItem> items = new ArrayList<OrderItem>();
        SalesReportRepository repository = null;
        Cursor cursor = null;
        try {
            OrderItem ordItem;
            repository = new SalesReportRepository(getActivity());
            // With printer lines at 1, the customer of the document is looked up and its cascade
            // header tax percentage is applied to each line total below.
            if (LocationConfig.getPrinterLines() == 1) {
                int customerId = repository.getCustomerIdByDocumentNo(docId, fromRepair);
                TaxCalculator taxCalculator = new TaxCalculator(getActivity());
                discountPercent = taxCalculator.getCascadeHeaderTax(customerId);
            }
            cursor = repository.getB2BItemsForDocument(docId, fromRepair);
            // English, or no language set, reads ItemDescription first; any other language swaps
            // the primary and fallback columns.
            String descCol = "ItemDescription";
            String altCol = "ItemDescriptionA";
            if (AppConfig.language != null
                    && AppConfig.language.length() != 0
                    && !AppConfig.language
                    .equalsIgnoreCase(getString(R.string.LblText_English))) {
                descCol = "ItemDescriptionA";
                altCol = "ItemDescription";
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ordItem = new OrderItem();
                    boolean itemExists = false;
                    ordItem.setItemCode(cursor.getString(cursor
                            .getColumnIndex("ItemCode")));
                    ordItem.setDescription(cursor.getString(cursor
                            .getColumnIndex(descCol)));
                    ordItem.setAltDescription(cursor.getString(cursor
                            .getColumnIndex(altCol)));
                    ordItem.setQty(cursor.getString(cursor
                            .getColumnIndex("Qty")));
                    double ordItemTotalValue = cursor.getDouble(cursor
                            .getColumnIndex("TotalValue"));
                    if (LocationConfig.getPrinterLines() == 1) {
                        // Adds the percentage on top of the stored value; for example, a total
                        // value of 200 with discountPercent 15 becomes 200 + 15 * 200 / 100 = 230.
                        ordItem.setTotalValue(ordItemTotalValue + discountPercent * ordItemTotalValue / 100);
                    } else {
                        ordItem.setTotalValue(ordItemTotalValue);
                    }
                    ordItem.setShortDescription(cursor.getString(cursor
                            .getColumnIndex("ShortDescription")));

                    ordItem.setDiscount(cursor.getString(cursor
                            .getColumnIndex("Discount")));

                    ordItem.setFreeGood(cursor.getString(cursor
                            .getColumnIndex("IsFreeGood")));
                    // Stays 0 when reading the column throws, so such lines are treated as
                    // non-promotion.
                    int tranType = 0;
                    // handle in case that db does not have TransactionType
                    // column
                    try {
                        tranType = cursor.getInt(cursor
                                .getColumnIndex("TransactionType"));
                    } catch (Exception ex) {
                    }
                    // transaction type 5 marks a promotion line
                    if (tranType == 5) {
                        ordItem.setPromoFlag("1");
                    } else {
                        ordItem.setPromoFlag("0");
                    }

                    // Normalising the alternate description to empty guarantees that the fallback
                    // below never sets a null description.
                    if (ordItem.getAltDescription() == null) {
                        ordItem.setAltDescription("");
                    }

                    if (ordItem.getDescription() == null
                            || ordItem.getDescription().length() == 0) {
                        ordItem.setDescription(ordItem.getAltDescription());
                    }

                    try {
                        // A free-good line whose item code matches an earlier free-good line is
                        // folded into it instead of being added. Only the first match is updated,
                        // and a paid line with the same code is left separate.
                        if (ordItem.getFreeGood().equals("1")) {
                            for (int i = 0; i < items.size(); i++) {
                                OrderItem tempItem = items.get(i);
                                if (tempItem.getItemCode()
                                        .equals(cursor.getString(cursor.getColumnIndex("ItemCode")))
                                        && tempItem.getFreeGood().equals("1")) {
                                    itemExists = true;
                                    // The stored quantity string is parsed back to an int. For
                                    // example, an existing 2 plus an incoming Qty of 3.0 (cast to
                                    // 3) gives 5, which UomConverter formats again using the row's
                                    // ItemTypeCode.
                                    int currentQty = AppUtils.parseIntSafe(tempItem.getQty());
                                    int appendingValue = (int) cursor
                                            .getDouble(cursor.getColumnIndex("Qty"));
                                    tempItem.setQty(UomConverter.setUnitDisplay(getActivity(),
                                            tempItem.getItemCode(), "", cursor.getInt(cursor.
                                                    getColumnIndex("ItemTypeCode")), currentQty + appendingValue, false));
                                    items.set(i, tempItem);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex2) {
                        FileLogger.logException("getOrderDesc-itemExists", ex2,
                                getClass().getSimpleName());
                    }

                    // Only unmatched lines are added, so merged free goods keep the position of
                    // their first occurrence.
                    if (!itemExists) {
                        items.add(ordItem);
                    }

                } while (cursor.moveToNext());
            }
            // The database is closed only for repair calls; in the other path the repository's
            // connection is left as it is.
            if (cursor != null) {
                cursor.close();
            }
            // close database connection
            if (fromRepair) {
                repository.localDatabase.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getOrderDesc", e, ReportsOrderFragment.class.getSimpleName());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (fromRepair && repository != null) {
                repository.localDatabase.close();
            }
        }
        return items;
    }

    /**
     * Resets reportRows, summaryRows and dailyRows to new empty lists, so calling it again drops
     * any loaded data and selections no longer match the new maps.
     */
    private void initViews() {
        fromRepair = getActivity().getIntent().getBooleanExtra(
                "CALLING_FROM_REPAIR", false);
        reportList = (ExpandableListView) rootView
                .findViewById(R.id.expandableListView_ReportsOrder);
        reportRows = new ArrayList<HashMap<String, String>>();

        totalText = (TextView) rootView.findViewById(R.id.txt_TotalCount);
        summaryRows = new ArrayList<>();
        dailyRows = new ArrayList<>();
    }

    @SuppressLint("AlwaysShowAction")
    public void addMenuItems(Menu menu, int[] pItems) {
        try {
            // Counts only the items actually added and uses that as their order, so the PDF item
            // follows the print item when both appear.
            int pos = 0;
            for (int ite : pItems) {
                switch (ite) {
                    case R.id.item_next:
                        // item_next must already exist in the inflated footer menu; outside
                        // selection mode its visibility is left as the layout defines it.
                        if (selectionMode)
                            menu.findItem(R.id.item_next).setVisible(true);
                        break;
                    case MENU_PRINT:
                        // Printing is offered only when the location's license note contains the
                        // app code.
                        if (LocationConfig.getLicenseNote().contains(AppConstants.appCode)) {
                            MenuItem item_print = menu.add(MENU_PRINT, MENU_PRINT, pos, R.string.TitleText_Print);
                            item_print.setIcon(R.drawable.action_print);
                            MenuItemCompat.setShowAsAction(item_print, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                            pos++;
                        }
                        break;
                    case MENU_SAVE_AS_PDF:
                        // Saving as PDF needs the same license check as printing, and also a min
                        // tender setting of 1.
                        if (LocationConfig.getLicenseNote().contains(AppConstants.appCode)
                                && LocationConfig.getMinTender() == 1) {
                            MenuItem item_pdf = menu.add(MENU_SAVE_AS_PDF, MENU_SAVE_AS_PDF, pos, R.string.MenuBtnText_SaveAsPDF);
                            item_pdf.setIcon(R.drawable.action_pdf);
                            MenuItemCompat.setShowAsAction(item_pdf, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                            pos++;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu",
                    e, ReportsOrderFragment.class.getSimpleName());
        }
    }

    /**
     * Builds one row map per order from the order-report cursor, sums the amounts into the footer
     * total and attaches the adapter. A null cursor leaves the list without an adapter and the
     * total text untouched.
     */
    private void loadOrderReport() {
        SalesReportRepository repository = null;
        Cursor cursor = null;
        try {
            double orderTotal = 0.00;
            int totalLines = 0;
            repository = new SalesReportRepository(getActivity());
            cursor = repository.getB2BOrderReport(fromRepair);

            String custCol = "CustomerName";
            String altCustCol = "CustomerNameA";
            // Same language rule as getOrderDesc: English or an unset language reads CustomerName
            // first, and other languages read CustomerNameA first.
            if (AppConfig.language != null
                    && AppConfig.language.length() != 0
                    && !AppConfig.language
                    .equalsIgnoreCase(getString(R.string.LblText_English))) {
                custCol = "CustomerNameA";
                altCustCol = "CustomerName";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> rowMap = new HashMap<String, String>();
                        String customerName = null;
                        String tLSD = null;
                        String totalQty = null;
                        double totalAmount = 0.00;
                        customerName = cursor.getString(cursor
                                .getColumnIndex(custCol));
                        // A null or empty name in the preferred language falls back to the other
                        // column, which may itself be null.
                        if (customerName == null || customerName.length() == 0) {
                            customerName = cursor.getString(cursor
                                    .getColumnIndex(altCustCol));
                        }
                        tLSD = cursor
                                .getString(cursor.getColumnIndex("TLSD"));
                        totalQty = cursor.getString(cursor
                                .getColumnIndex("TotalQty"));
                        totalAmount = cursor.getDouble(cursor
                                .getColumnIndex("Amount"));
                        String description = cursor
                                .getString(cursor
                                        .getColumnIndex("InternalDocumentNo"));
                        orderTotal += totalAmount;
                        rowMap.put(columnKeys[0], customerName);
                        // When this setting is 1, column 1 shows the line count (TLSD) and the
                        // total counts lines; otherwise it shows TotalQty and no line count is
                        // kept.
                        if (AppConfig.syncIntervalMinutes == 1) {
                            rowMap.put(columnKeys[1], tLSD);
                            // A non-numeric TLSD throws here, and the catch below then skips the
                            // adapter and the total for the whole report, losing every row read so
                            // far.
                            totalLines += Integer.parseInt(tLSD);
                        } else {
                            rowMap.put(columnKeys[1], totalQty);
                        }
                        // The amount is stored already rounded and formatted as text, so the list
                        // and the PDF display it without further formatting.
                        rowMap.put(columnKeys[2], AppUtils.formatDecimal(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces())));
                        rowMap.put(columnKeys[3], description);
                        reportRows.add(rowMap);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // The adapter receives the same list object, so rows added later to reportRows
                // would show without creating a new adapter.
                adapter = new OrderExpandableAdapter(reportRows.size(), reportRows, 1);
                reportList.setAdapter(adapter);
                // In line-count mode the quantity header becomes "#" and the footer shows the
                // amount, the total line count and the number of orders. For example, three orders
                // with 4, 2 and 6 lines show 12 as the line count and 3 as the size.
                if (AppConfig.syncIntervalMinutes == 1) {
                    TextView tvQty = (TextView) rootView.findViewById(R.id.lstTitleTextQty);
                    tvQty.setText("#");
                    totalText.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(orderTotal, AppStartup.getDecimalPlaces())) + "     " + getString(R.string.LblText_sku) + totalLines + "     " + getString(R.string.LblText_Size) + reportRows.size());
                } else {
                    totalText.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(orderTotal, AppStartup.getDecimalPlaces())));
                }

                // The cursor is already closed above, so only the database remains to close for
                // repair calls.
                if (fromRepair) {
                    repository.localDatabase.close();
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadReportsOrderData",
                    e, ReportsOrderFragment.class.getSimpleName());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (fromRepair && repository != null) {
                repository.localDatabase.close();
            }
        }
    }

    /**
     * Maps each report row to a group whose children are that order's item lines, fetched from the
     * database each time they are needed.
     */
    public class OrderExpandableAdapter extends BaseExpandableAdapter {
        public ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        /**
         * The rows list is kept by reference, not copied, so it stays in step with reportRows.
         */
        public OrderExpandableAdapter(int grpDataSize,
                                      final ArrayList<HashMap<String, String>> mGroupCollection, int pID) {
            super(grpDataSize, pID);
            try {
                this.rows = mGroupCollection;
            } catch (Exception ex) {
                FileLogger.logException("OrderExpandableAdapter", ex, OrderExpandableAdapter.class.getSimpleName());
            }
        }

        /**
         * Child 0 is a header row: tv1 and lstRow3 are hidden and the other text is bold. Child n
         * shows item n - 1. A new view is inflated for every call, and the items are read again
         * for each one.
         */
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View orderView = null;

            try {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                orderView = inflater.inflate(
                        R.layout.reports_order_expandable_childview, null);
                if (orderView != null) {
                    ArrayList<OrderItem> items = new ArrayList<>();
                    TextView tv1, tv2, tv3, tvCode;
                    tvCode = (TextView) orderView.findViewById(R.id.tvCode);
                    tv1 = (TextView) orderView.findViewById(R.id.tv1);
                    tv2 = (TextView) orderView.findViewById(R.id.tv2);
                    tv3 = (TextView) orderView.findViewById(R.id.tv3);
                    tv3.requestFocus();
                    items = getOrderItems(Integer.valueOf(rows.get(
                            groupPosition).get(getColumnKeys()[3])));

                    if (items.size() > 0) {
                        LinearLayout lstRow1 = (LinearLayout) orderView.findViewById(R.id.lstRow1),
                                lstRow2 = (LinearLayout) orderView.findViewById(R.id.lstRow2),
                                lstRow3 = (LinearLayout) orderView.findViewById(R.id.lstRow3);
                        // With gross mode 1 the code column shows the short description, otherwise
                        // the item code.
                        if (childPosition > 0) {
                            tvCode.setText(LocationConfig.getGrossMode() == 1 ? items.get(
                                    (childPosition - 1)).getShortDescription() : items.get(
                                    (childPosition - 1)).getItemCode());
                            tv1.setText(items.get(childPosition - 1)
                                    .getDescription());
                            tv2.setText(items.get(childPosition - 1).getQty());
                            String strTotalValue = AppUtils.formatDecimal(AppUtils.roundDecimal(items.get(childPosition - 1).getTotalValue(), AppStartup.getDecimalPlaces()));
                            if (items.get(childPosition - 1).getFreeGood()
                                    .equals("1")) {
                                strTotalValue += "("
                                        + getString(R.string.LblText_OrdSummaryF)
                                        + ")";
                            } else if (items.get(childPosition - 1)
                                    .getPromoFlag().equals("1")) {
                                strTotalValue += "(P)";
                            } else {
                                // The suffix is chosen in order: a free good gets the free label,
                                // a promotion line "(P)", and any other line shows its discount on
                                // a new line when it is above 0. For example, 50.00 with discount
                                // 5 displays as "50.00" and then "(5.00)" below.
                                double strDiscount = AppUtils.parseDoubleSafe(items.get(childPosition - 1).getDiscount());
                                String discountVal = AppUtils.formatDecimal(strDiscount);
                                if (strDiscount > 0) {
                                    strTotalValue += "\n(" + discountVal + ")";
                                } else {
                                    // line total value
                                    tv3.setText(strTotalValue);
                                    return orderView;
                                }
                            }
                            tv3.setText(strTotalValue);
                        } else {
                            // The header child keeps the layout's default texts and uses bold type
                            // to mark it as column titles.
                            lstRow3.setVisibility(View.GONE);
                            tv1.setVisibility(View.GONE);
                            tvCode.setTypeface(null, Typeface.BOLD);
                            tv2.setTypeface(null, Typeface.BOLD);
                            tv3.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getChildView", ex, OrderExpandableAdapter.class.getSimpleName());
            }
            return orderView;
        }

        /**
         * Returns the item count plus one for the header child, or 0 when the order has no items,
         * so empty orders cannot expand and show no header row.
         */
        public int getChildrenCount(int groupPosition) {
            int arrSize = getOrderItems(
                    Integer.valueOf(rows.get(groupPosition).get(getColumnKeys()[3])))
                    .size();
            if (arrSize > 0) {
                return arrSize + 1;
            } else {
                return 0;
            }
        }

        /**
         * Reuses group views through ItemViewHolder, and in selection mode ties each row's
         * checkbox to membership in selectedRows.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            try {
                // The holder's views are looked up only when a new view is inflated; recycled
                // views get them from the tag.
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(
                            R.layout.reports_order_expandablelist_layout, null);
                    holder.descriptionView = (TextView) convertView
                            .findViewById(R.id.tv1);
                    holder.qtyView = (TextView) convertView
                            .findViewById(R.id.tv2);
                    holder.valueView = (TextView) convertView
                            .findViewById(R.id.tv3);
                    holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cbSelection);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                if (isSelectionMode()) {
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                    // The listener is replaced before setChecked below, so the check state set for
                    // this row updates this row's entry, not the entry of the row the recycled
                    // view last showed. Adding checks contains first, so a row is never added
                    // twice.
                    holder.selectCheckBox
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    ArrayList<HashMap<String, String>> selectedItems = getSelectedRows();
                                    if (isChecked) {
                                        if (!selectedItems.contains(rows.get(groupPosition))) {
                                            selectedItems.add(rows.get(groupPosition));
                                        }
                                    } else {
                                        selectedItems.remove(rows.get(groupPosition));
                                    }
                                }
                            });
                    // The checkbox state is restored from selectedRows on every bind, so it
                    // survives scrolling and view recycling.
                    if (getSelectedRows().contains(rows.get(groupPosition)))
                        holder.selectCheckBox.setChecked(true);
                    else
                        holder.selectCheckBox.setChecked(false);
                }
                if (holder != null) {
                    holder.descriptionView.setText(rows
                            .get(groupPosition)
                            .get(getColumnKeys()[0]));
                    holder.qtyView.setText(rows.get(groupPosition).get(
                            getColumnKeys()[1]));
                    holder.valueView.setText(rows.get(groupPosition).get(
                            getColumnKeys()[2]));
                    // When the discount parses above 0 it is shown below the amount in brackets;
                    // otherwise only the amount is shown.
                    double strDiscount = AppUtils.parseDoubleSafe(rows.get(groupPosition).get(
                            getColumnKeys()[4]));
                    if (strDiscount > 0) {
                        String discountVal = AppUtils.formatDecimal(strDiscount);
                        holder.valueView.setText(rows
                                .get(groupPosition)
                                .get(getColumnKeys()[2])
                                + "\n("
                                + discountVal + ")");
                    } else {
                        holder.valueView.setText(rows
                                .get(groupPosition)
                                .get(getColumnKeys()[2]));
                    }
                }
            } catch (Exception ex) {
                FileLogger.logException("getGroupView", ex, OrderExpandableAdapter.class.getSimpleName());
            }
            return convertView;

        }

    }

    /**
     * One item line of an order as read by getOrderDesc. Strings start empty except qty and
     * shortDescription, which stay null until set.
     */
    public class OrderItem {
        public String description = "";
        public String altDescription = "";
        public String itemCode = "";
        public double totalValue;
        public String qty;
        public String shortDescription;
        public String discount = "";
        public String freeGood = "";
        public String promoFlag = "";

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public void setTotalValue(double totalValue) {
            this.totalValue = totalValue;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAltDescription() {
            return altDescription;
        }

        public void setAltDescription(String altDescription) {
            this.altDescription = altDescription;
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

        public String getPromoFlag() {
            return promoFlag;
        }

        public void setPromoFlag(String promoFlag) {
            this.promoFlag = promoFlag;
        }

        public double getTotalValue() {
            return totalValue;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public String getQty() {
            return qty;
        }

        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }

        public String getShortDescription() {
            return shortDescription;
        }
    }

    /**
     * Caches the group row's views in the view tag so recycled views skip findViewById.
     */
    public class ItemViewHolder {
        public TextView descriptionView;
        public TextView qtyView;
        public TextView valueView;
        public CheckBox selectCheckBox;
    }


    /**
     * Each call goes to the database through getOrderDesc; nothing is cached between adapter
     * calls.
     */
    private ArrayList<OrderItem> getOrderItems(int docId) {
        return getOrderDesc(docId);
    }

    private String[] getColumnKeys() {
        return columnKeys;
    }

    private ArrayList<HashMap<String, String>> getSelectedRows() {
        return selectedRows;
    }

    /**
     * Static because it reads the static selectionMode flag.
     */
    private static boolean isSelectionMode() {
        return selectionMode;
    }


    /**
     * Offers the two report types as a single-choice list. On OK it prints or exports the chosen
     * report from summaryRows or dailyRows, and does nothing when that list is empty.
     */
    private void showReportDialog(final boolean saveAsPdf) {
        String[] reportTypes = new String[]{"Sales Summary Report", "Daily Sales Report"};
        // Clearing the field means that pressing OK without picking an entry does nothing except
        // close the dialog.
        reportType = "";
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.Msg_Select_Report))
                .setSingleChoiceItems(reportTypes, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the choice; the report is built when OK is pressed.
                        reportType = reportTypes[which].toString();
                    }
                })
                .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!reportType.isEmpty() && reportType != null) {
                            if (reportType.equals(reportTypes[0])) {
                                if (summaryRows.size() > 0) {
                                    if (saveAsPdf) {
                                        // A PDF is produced only when the license and min tender
                                        // checks pass and the device runs API level 19 or higher;
                                        // otherwise OK just closes the dialog.
                                        if (LocationConfig.getLicenseNote().contains(AppConstants.appCode)
                                                && LocationConfig.getMinTender() == 1
                                                && Build.VERSION.SDK_INT >= 19) {
                                            new SalesSummaryPdf().generateSummaryReport(getActivity(), summaryRows);
                                        }
                                    } else {
                                        // The print path writes the report text to a file and then
                                        // sends the same text to the label printer.
                                        String report = new SalesSummaryReport().buildSummaryReport(getActivity(), summaryRows);
                                        AppUtils.writeTextFile(report, "SummaryReport" + ".txt");
                                        LabelPrinter summaryPrinter = new LabelPrinter(getActivity());
                                        summaryPrinter.printLabel(report, "", "");
                                    }
                                }
                            } else if (reportType.equals(reportTypes[1])) {
                                if (dailyRows.size() > 0) {
                                    if (saveAsPdf) {
                                        if (LocationConfig.getLicenseNote().contains(AppConstants.appCode)
                                                && LocationConfig.getMinTender() == 1
                                                && Build.VERSION.SDK_INT >= 19) {
                                            new SalesReportPdf().generatePdf(getActivity(), dailyRows);
                                        }
                                    } else {
                                        String report = new DailySalesReport().generateReport(getActivity(), dailyRows);
                                        AppUtils.writeTextFile(report, "DailySalesReport" + ".txt");
                                        LabelPrinter reportPrinter = new LabelPrinter(getActivity());
                                        reportPrinter.printLabel(report, "", "");
                                    }
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                        // The dialog is closed after OK in every case, whether or not a report was
                        // produced.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
