/*
 * An Android activity that lists the current customer's saved documents from the print log
 * repository and lets the user tick rows. It turns each ticked document's stored XML into a report
 * and sends it to a printer class chosen from the license note and the printer-model setting. The
 * shared list of string maps in `documents` is the central state. Row checkboxes and the
 * select-all box write "1" or "0" into its IsChecked key, the print, PDF and share actions read
 * that key, and `printResultReceiver` raises NoofCopies and clears the tick when a print-result
 * broadcast reports success. Menu items pick which document type is loaded, and footer items
 * print, build PDFs or share by mail. `onCreate` loads the first list and registers the receiver;
 * `onDestroy` disconnects the printer helper and unregisters the receiver.
 */
package com.evdenor.xnapppresales.forms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.data.LocationConfig;
import app.report.PrintLogRepository;
import app.printing.BluetoothPrinter;

import com.evdenor.xnappsales.ulca.R;
import java.util.ArrayList;
import java.util.HashMap;
import android.database.Cursor;
import android.os.Build;
import android.widget.TextView;
import app.data.CustomerSession;
import app.data.RouteSettings;
import app.report.CollectionReceiptReport;
import app.report.CollectionReport;
import app.report.CollectionReport2;
import app.report.DocumentFilter;
import app.report.DocumentIndex;
import app.report.DocumentParser;
import app.report.DocumentSorter;
import app.report.QuantityFormatter;
import app.report.ReceiptReport;
import app.util.FileLogger;
import java.io.StringReader;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import app.util.FlagHolder;
import app.util.UomConverter;
import app.data.RouteControlDao;
import app.data.CustomerSalesInfo;
import app.report.VoucherXmlWriter;
import app.report.OrderPdfWriter;
import app.sales.core.data.report.TextOrderReport;
import app.report.PodCsvExporter;
import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import android.annotation.SuppressLint;
import android.print.PrintManager;
import app.adapter.BluetoothPrinterConnector;
import app.printing.BluetoothPinPrinter;
import app.printing.BluetoothPrinter2;
import app.printing.BluetoothPrinter3;
import app.printing.CopyPrinter;
import app.printing.CustomProfilePrinter;
import app.printing.FilePrintAdapter;
import app.report.OrderTextReport;
import app.printing.FiscalPrinterLink;
import app.printing.LabelPrinter;
import app.printing.OrderPrinter;
import app.printing.PrintJob;
import app.printing.PrinterConnection;
import app.printing.ReceiptPrinter;
import app.printing.ZwdBluetoothPrinter;
import java.io.File;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import app.util.AppLogger;

public class PrintTransaction extends XnappBaseActivity {
    /**
     * Static, so one value is shared by every instance. `printSelectedDocuments` overwrites it
     * with each ticked document's copy count just before comparing that count with the route's
     * duplicate-copy limit.
     */
    public static int activeInstances = 0;
    /**
     * Bound in `initViews`. Every document list shown on screen is installed by giving this view a
     * new `PrintTransactionAdapter`.
     */
    public ListView listView;
    /**
     * Header checkbox that ticks or unticks every row. Its listener honours the `enabled` flag so
     * that a row-level untick can clear it without clearing all rows.
     */
    public CheckBox selectAllBox;
    /**
     * Created in `onCreate`. For the shared-printer profile it is disconnected before each
     * document while connected, and it prints when the printer model is not 15.
     */
    public BluetoothPrinter printerHelper;
    public String lastKey;
    /**
     * Starts at 0. It is handed to every `CopyPrinter` and, through `getCurrentPosition`, to the
     * voucher writer.
     */
    public int lastPosition;
    /**
     * Supplies the cursor of printable documents and records each successfully printed document
     * number through `updatePrintLog`.
     */
    public PrintLogRepository dataSource;
    /**
     * The list the adapter displays and every action reads. Each `PrintTransactionAdapter`
     * constructor replaces it with the list it is given. After `loadTransactionDetails` it is
     * therefore the very same object as `pendingDocuments`, and it stays null until the first
     * adapter is built.
     */
    public ArrayList<HashMap<String, String>> documents;
    /**
     * Index positions are relied on everywhere: 1 document number, 2 type, 3 copies printed, 6
     * ticked flag, 7 saved XML, and 8 the value read from the TransactionKey column, parsed as the
     * report prefix. Reordering this array would change what every `documentKeys[n]` lookup reads.
     */
    public String[] documentKeys;
    /**
     * Rebuilt from the cursor by `loadTransactionDetails`. `updateMainListDetails` replaces
     * entries in it by matching document number.
     */
    public ArrayList<HashMap<String, String>> pendingDocuments;
    /**
     * Reset to 0 at the start of every print run and readable through `getPageCount`.
     */
    public int pageCount;
    /**
     * Holds report text rather than a type. Deferring profiles append each document's report to it
     * for one combined print at the end of the run; the others overwrite it with the current
     * report. It is cleared only after a combined print.
     */
    public String documentType;
    /**
     * `enabled` guards the select-all listener. `autoPrint` is set by the menu handler and picks
     * the copy printer over the label printer in the combined print step.
     */
    public boolean enabled, isBusy, autoPrint;
    /**
     * Assigned only by the constructor (false) and by menu item 4 for one license profile with
     * print format 1. It is read only by the combined print step.
     */
    public boolean printAll;

    /**
     * Sets the default state; `documents` is not created here. Every method that walks the
     * selection therefore depends on `onCreate` having already loaded a list through an adapter.
     */
    public PrintTransaction() {
        pendingDocuments = new ArrayList<>();
        enabled = true;
        // Column keys in the order the `documentKeys[n]` indices expect. Index 8 is named
        // DocumentPrefix but is filled from the cursor's TransactionKey column.
        documentKeys = new String[]{"RouteKey", "DocumentNumber", "DocumentType", "NoofCopies", "DocumentTypeDesc", "Availability", "IsChecked", "SavedDocument", "DocumentPrefix"};
        documentType = "";
        isBusy = false;
        autoPrint = true;
        printAll = false;
        lastPosition = 0;
        lastKey = "";
    }

    // Receives the outcome of a print job and updates the copy counts of the printed documents.
    public BroadcastReceiver printResultReceiver = new BroadcastReceiver() {

        // Runs on the main thread for each broadcast that passes the filter and permission given
        // at registration in `onCreate`.
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared case-insensitively. A broadcast whose document-number extra
            // is empty is dropped before its status is read, so even its error toast is not shown.
            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT")) {
                if (intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase(""))
                    return;
                // Statuses 0, 1, 3, 4, 5, 6 and 7 only show a toast. Status 2 is the only one that
                // changes the list, the print log or the checkboxes.
                int status = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
                String docNumbers = intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");
                if (status == 0) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG).show();
                } else if (status == 1) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_PrintError), Toast.LENGTH_LONG).show();
                } else if (status == 3) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG).show();
                } else if (status == 2) {
                    // The numbers arrive pipe-separated, as `printSelectedDocuments` builds them
                    // with a trailing "|". For example, "1001|1002|" splits into ["1001", "1002"],
                    // because `split` drops trailing empty strings.
                    if (docNumbers != null) {
                        String[] docs = docNumbers.split("\\|");
                        for (String docNo : docs) {
                            // For each number, every row in `documents` with that number gets its
                            // copy count raised by one and its tick cleared. The same map is
                            // written back into `pendingDocuments`, so both lists agree.
                            if (!docNo.equals("") && docNo.length() > 0) {
                                for (int i = 0; i < PrintTransaction.this.documents.size(); i++) {
                                    HashMap<String, String> hMap = PrintTransaction.this.documents.get(i);
                                    if (hMap.get(PrintTransaction.this.documentKeys[1]).equals(docNo)) {
                                        // A missing or non-numeric count parses to whatever
                                        // `parseIntSafe` returns, and the stored value becomes
                                        // that plus one.
                                        int count = AppUtils.parseIntSafe(hMap.get(PrintTransaction.this.documentKeys[3]));
                                        hMap.put(PrintTransaction.this.documentKeys[3], String.valueOf(count + 1));
                                        hMap.put(PrintTransaction.this.documentKeys[6], "0");
                                        PrintTransaction.this.documents.set(i, hMap);
                                        PrintTransaction.this.updateMainListDetails(hMap);
                                    }
                                }
                                // The print log is updated once per non-empty number, even when no
                                // row in the current list carries it.
                                PrintTransaction.this.dataSource.updatePrintLog(docNo);
                            }
                            // Shown once per split entry, including empty ones. Its text depends
                            // on whether the license note equals the XML print-mode constant.
                            Toast.makeText(PrintTransaction.this, LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PRINT_MODE_XML) ? "XML Created" : PrintTransaction.this.getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
                        }
                    }
                    // If the header box was ticked, unchecking it fires its listener with
                    // `enabled` true, which unticks every row and rebuilds the adapter. The next
                    // line then rebuilds the adapter again so the new copy counts appear.
                    PrintTransaction.this.selectAllBox.setChecked(false);
                    PrintTransaction.this.listView.setAdapter(new PrintTransactionAdapter(PrintTransaction.this, R.layout.print_transaction_main, PrintTransaction.this.documents));
                } else if (status == 4) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG).show();
                } else if (status == 5) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG).show();
                } else if (status == 6) {
                    // The configured printer address is prepended to the not-paired message.
                    Toast.makeText(PrintTransaction.this, AppConfig.btPrinterAddress  + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG).show();
                } else if (status == 7) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * The static accessors below take the activity explicitly. The select-all listener and the
     * adapter reach the activity's fields through them.
     */
    public static String setLastKey(PrintTransaction transaction, String value) {
        transaction.lastKey = value;
        return value;
    }

    public static ArrayList setDocuments(PrintTransaction transaction, ArrayList documents) {
        transaction.documents = documents;
        return documents;
    }

    public static void refreshMainListDetails(PrintTransaction transaction, HashMap map) {
        transaction.updateMainListDetails(map);
    }

    public static boolean isEnabled(PrintTransaction transaction) {
        return transaction.enabled;
    }

    public static boolean setEnabled(PrintTransaction transaction, boolean enabled) {
        transaction.enabled = enabled;
        return enabled;
    }

    public static ArrayList getDocuments(PrintTransaction transaction) {
        return transaction.documents;
    }

    public static String[] getDocumentKeys(PrintTransaction transaction) {
        return transaction.documentKeys;
    }

    public static ListView getListView(PrintTransaction transaction) {
        return transaction.listView;
    }

    /** The TIN chosen in the TIN dialog, kept in pendingText until the voucher is written. */
    public static String setPrinterAddress(PrintTransaction transaction, String value) {
        // Stores the chosen value in `pendingText`, the same field `getPrinterAddress` reads back
        // and passes to the voucher writer.
        transaction.pendingText = value;
        return value;
    }

    public static String getPrinterAddress(PrintTransaction transaction) {
        return transaction.pendingText;
    }

    /** The voucher's position, and the position at which the writer reports the print result. */
    public static int getCurrentPosition(PrintTransaction transaction) {
        // Returns `lastPosition` unchanged.
        return transaction.lastPosition;
    }

    /**
     * Returns the number of ticked rows, not a position. The TIN dialog passes this count as the
     * voucher writer's fifth argument.
     */
    public static int getSelectedPosition(PrintTransaction transaction) {
        return transaction.countSelected();
    }

    public static CheckBox getSelectAllBox(PrintTransaction transaction) {
        return transaction.selectAllBox;
    }

    public static PrintLogRepository getDataSource(PrintTransaction transaction) {
        return transaction.dataSource;
    }

    public static String getLastKey(PrintTransaction transaction) {
        return transaction.lastKey;
    }

    public static int getSelectedCount(PrintTransaction transaction) {
        // Same result as `getSelectedPosition`: the count of rows whose flag is "1".
        return transaction.countSelected();
    }

    public static int getPageCount(PrintTransaction transaction) {
        return transaction.pageCount;
    }

    /**
     * Holds the views of one list row.
     *
     * Holds the views of one document row in the list.
     */
    public class ItemHolder {
        public TextView docNoView;
        public TextView copiesView;
        public CheckBox checkBox;

        /**
         * `getView` fills these three views once per inflated row and finds them again through the
         * row's tag when the row is recycled.
         */
        public TextView tvDocNumber;
        public TextView tvNoofCopies;
        public CheckBox chkbox;
    }

    /**
     * Parses a saved collection document and builds its printable report. Header fields go into
     * `collTransList`, each ARDetails block into `collInvDetails` under a "prefix-number" key, and
     * each RTCCD block into `collTransDetails` under its invoice number. When `isPdfOnly` is
     * false, the first generator whose license and report-format condition matches builds and
     * returns the report. When it is true, only the receipt PDF is written and "" is returned.
     */
    public final String createCollectionReport(String xmlData, String documentName, boolean isPdfOnly) {
        HashMap<String, String> collTransList = new HashMap<>();
        HashMap<String, String> collInvList = new HashMap<>();
        HashMap<String, String> collItemDetails = new HashMap<>();
        HashMap<String, HashMap<String, String>> collInvDetails = new HashMap<>();
        HashMap<Integer, HashMap<String, String>> collTransDetails = new HashMap<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlData));
            // ARDetails rows are keyed by "prefix-number", RTCCD rows by their invoice number
            String invoiceKey = "1";
            int eventType = parser.getEventType();
            String[] headerFields = {"DocumentPrefix", "DocumentNumber", "TransactionDateTime", "DivisionID"};
            String[] invoiceFields = {"AlreadyPaid", "BalanceAmount", "PaidAmount", "InvoicePrefix",
                    "TotalInvoiceAmount", "InvoiceDate", "InvoiceNumber", "SAPNo"};
            String[] collectionFields = {"CCDID", "TypeCode", "CheckNumber", "CheckDate", "BankDetails", "BranchDetails",
                    "Amount", "PaymentIndicator", "UpdateIndicator", "Comment", "InvoiceNumber"};
            String currentTag = "";
            String currentSection = "";
            // Starts at 1 and is replaced whenever an RTCCD block carries an InvoiceNumber. Two
            // RTCCD blocks with the same number leave only the later block's map, because `put`
            // overwrites.
            int invoiceNumber = 1;
            // The numbers are XmlPullParser's event constants: 1 END_DOCUMENT, 2 START_TAG, 3
            // END_TAG, 4 TEXT. The loop ends at 1.
            for (; eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    // The latest start tag names the field for the text that follows. The section
                    // changes only on the three container tags, so it carries over to every field
                    // inside that container.
                    currentTag = parser.getName().trim();
                    if (currentTag.equals("RTCCD")) {
                        currentSection = "RTCCD";
                    } else if (currentTag.equals("ARDetails")) {
                        currentSection = "ARDetails";
                    } else if (currentTag.equals("RtCstTrnHeader")) {
                        currentSection = "RtCstTrnHeader";
                    }
                } else if (eventType == 4) {
                    // Whitespace-only text, such as indentation between tags, is skipped so it
                    // cannot overwrite a field value.
                    if (parser.getText() != null && parser.getText().trim().length() > 0) {
                        if (currentSection.equals("RTCCD")) {
                            for (int index = 0; index < collectionFields.length; index++) {
                                String field = collectionFields[index];
                                // InvoiceNumber is tested before any field match. Inside RTCCD it
                                // therefore only sets the map key and is never stored in the item
                                // map, even though it appears in `collectionFields`.
                                if (currentTag.equals("InvoiceNumber")) {
                                    invoiceNumber = AppUtils.parseIntSafe(parser.getText().trim());
                                    break;
                                }
                                if (currentTag.equals(field)) {
                                    collItemDetails.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        } else if (currentSection.equals("ARDetails")) {
                            for (int index = 0; index < invoiceFields.length; index++) {
                                String field = invoiceFields[index];
                                // InvoicePrefix and InvoiceNumber are both stored in the invoice
                                // map and also build that block's map key.
                                if (currentTag.equals("InvoicePrefix")) {
                                    collInvList.put("InvoicePrefix", parser.getText().trim());
                                    invoiceKey = parser.getText().trim();
                                    break;
                                }
                                if (currentTag.equals("InvoiceNumber")) {
                                    collInvList.put("InvoiceNumber", parser.getText().trim());
                                    invoiceKey = invoiceKey + "-" + parser.getText().trim();
                                    break;
                                }
                                if (currentTag.equals(field)) {
                                    collInvList.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        } else if (currentSection.equals("RtCstTrnHeader")) {
                            for (int index = 0; index < headerFields.length; index++) {
                                String field = headerFields[index];
                                if (currentTag.equals(field)) {
                                    collTransList.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                } else if (eventType == 3) {
                    // At the end of each block its map is filed and a fresh map is started, so
                    // later blocks do not write into one already stored.
                    currentTag = parser.getName().trim();
                    if (currentTag.equals("RTCCD")) {
                        collTransDetails.put(invoiceNumber, collItemDetails);
                        collItemDetails = new HashMap<>();
                    } else if (currentTag.equals("ARDetails")) {
                        collInvDetails.put(invoiceKey, collInvList);
                        collInvList = new HashMap<>();
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is logged, and whatever was collected before it still goes to the
            // report generators below.
            FileLogger.logException("createCollectionReport", e, PrintTransaction.class.getSimpleName());
        }
        // Generators are tried in order and the first match returns. Report format 7 is skipped
        // for the licenses listed in its condition, and the two receipt licensees fall through to
        // their own branch. That branch uses format 15 for one report and another generator for
        // any other format.
        if (!isPdfOnly) {
            try {
                if (LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                    return new DocumentIndex().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA") || LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) {
                    return new QuantityFormatter().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (RouteSettings.getReportFormat() == 7 && !LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR") && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_FORMAT7_LICENSEE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_LICENSEE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SECOND_RECEIPT_LICENSEE)) {
                    return new DocumentSorter().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (RouteSettings.getReportFormat() == 10 && LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FORMAT10_LICENSEE)) {
                    return new DocumentFilter().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_LICENSEE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SECOND_RECEIPT_LICENSEE)) {
                    if (RouteSettings.getReportFormat() == 15) {
                        return new ReceiptReport().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                    }
                    return new DocumentParser().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                } else if (LocationConfig.getLicenseNote().contains(AppConstants.PDF_RECEIPT_LICENSEE)) {
                    // `contains` is used here, so any license note that includes this constant's
                    // text takes this branch.
                    return new CollectionReport2().generateReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                } else {
                    return new CollectionReport().buildCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
            } catch (Exception e3) {
                FileLogger.logException("createCollectionReport1", e3, PrintTransaction.class.getSimpleName());
            }
        } else {
            try {
                // The receipt PDF is written only on API level 19 or above. Other licenses or
                // older devices write nothing and still get "".
                if (LocationConfig.getLicenseNote().contains(AppConstants.PDF_RECEIPT_LICENSEE) && Build.VERSION.SDK_INT >= 19) {
                    new CollectionReceiptReport().createReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                return "";
            } catch (Exception e3) {
                FileLogger.logException("createCollectionReport1", e3, PrintTransaction.class.getSimpleName());
            }
        }
        // Reached when a generator throws; callers receive an empty report.
        return "";
    }

    /**
     * The report of a saved order or invoice document: its XML is read by getOrderReport (the
     * header fields, then one row per detail line) and laid out as the text order report, which
     * is returned. In PDF-only mode the order PDF is written instead and "" is returned, as
     * createCollectionReport does.
     */
    public final String buildReportFromXml(String xmlData, int docType, int docPrefix, boolean isPdfOnly) {
        try {
            // Rows without an ItemNumber are header rows. `getOrderReport` adds the same header
            // map once per header field, so repeated `putAll` calls merge identical data.
            ArrayList<Map<String, String>> rows = getOrderReport(xmlData, docType);
            Map<String, String> header = new HashMap<>();
            ArrayList<OrderLines.OrderLine> items = new ArrayList<>();
            for (Map<String, String> row : rows) {
                if (!row.containsKey("ItemNumber")) {
                    header.putAll(row);
                    continue;
                }
                // `OrderLine` is an inner class, so each line needs a fresh `OrderLines` outer
                // instance.
                OrderLines.OrderLine line = new OrderLines().new OrderLine();
                line.setItemNumber(row.get("ItemNumber"));
                line.setItemCode(row.get("ItemCode"));
                line.setItemDescription(row.get("ItemDescription"));
                line.setUom(row.get("UnitsOfMeasure"));
                line.setTransactionType(row.get("TransactionType"));
                // Missing numeric fields go through `parseDoubleSafe`, so a detail without a price
                // or net amount still produces a line.
                line.setItemQuantity(AppUtils.parseDoubleSafe(row.get("ItemQuantity")));
                line.setUnitPrice(AppUtils.parseDoubleSafe(row.get("ItemPrice")));
                line.setNetAmount(AppUtils.parseDoubleSafe(row.get("NetAmount")));
                items.add(line);
            }
            // In PDF mode the lines built above are not used. `buildOrderReport` parses the XML
            // again with its own, wider column list.
            if (isPdfOnly) {
                buildOrderReport(xmlData); // the saved document's PDF, as sharing it writes it
                return "";
            }
            OrderTextReport report = new OrderTextReport();
            // `docPrefix` is the number parsed from the TransactionKey column that
            // `loadTransactionDetails` stores at index 8.
            report.documentPrefix = String.valueOf(docPrefix);
            report.totalVat = AppUtils.parseDoubleSafe(header.get("TotalTaxes")); // the invoice's tax, charged on its header
            return report.generateOrderText(this, items, header, docType);
        } catch (Exception e) {
            FileLogger.logException("buildReportFromXml", e, PrintTransaction.class.getSimpleName());
            return "";
        }
    }

    /**
     * Parses a saved order or invoice XML into rows. Each header field's text adds the one shared
     * header map to the list again, and each RtCstTrnDetail end tag adds that detail's map. For
     * example, 3 header fields and 2 details give 5 entries, the first 3 being the same object.
     * Receipt, fiscal, order and custom printers get this list directly, and `buildReportFromXml`
     * merges it.
     */
    public final ArrayList<Map<String, String>> getOrderReport(String xmlData, int reportType) {
        Map headerMap = new HashMap<>();
        Map detailMap = new HashMap<>();
        ArrayList<Map<String, String>> reportRows = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlData));
            int eventType = parser.getEventType();
            String[] headerFields = {"LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber",
                    "DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix",
                    "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
                    "TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
                    "TotalTaxes", "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged",
                    "VoidIndicator", "TransmitIndicator", "NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID",
                    "ProfitCenterID", "NetOffAmountWithTax"};
            String[] detailFields = {"LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber",
                    "ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit",
                    "ItemTotalPromotion", "ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription",
                    "NetAmount", "UnitsOfMeasure", "ItemWeight", "DisplayItemQuantity", "PromotionType",
                    "PromotionPercent", "TaxPercentage"};
            String tagName = "";
            String section = "";
            for (; eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    tagName = parser.getName().trim();
                    if (tagName.equals("RtCstTrnHeader")) {
                        section = "RtCstTrnHeader";
                    } else if (tagName.equals("RtCstTrnDetail")) {
                        section = "RtCstTrnDetail";
                    }
                } else if (eventType == 4) {
                    if (parser.getText() != null && parser.getText().trim().length() > 0) {
                        if (section.equals("RtCstTrnHeader")) {
                            for (int index = 0; index < headerFields.length; index++) {
                                String field = headerFields[index];
                                if (tagName.equals(field)) {
                                    headerMap.put(field, parser.getText().trim());
                                    // The header map is added once per matched field, not once per
                                    // header. Consumers must treat non-detail entries as one
                                    // merged header.
                                    reportRows.add(headerMap);
                                    break;
                                }
                            }
                            // `continue` still advances the parser, because `parser.next()` is the
                            // for loop's update step.
                            continue;
                        }
                        if (section.equals("RtCstTrnDetail")) {
                            for (int index = 0; index < detailFields.length; index++) {
                                String field = detailFields[index];
                                if (tagName.equals(field)) {
                                    detailMap.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                } else if (eventType == 3) {
                    tagName = parser.getName().trim();
                    // A detail map is filed at its end tag even when it holds no recognised
                    // fields, which gives an empty row.
                    if (tagName.equals("RtCstTrnDetail")) {
                        reportRows.add(detailMap);
                        detailMap = new HashMap<>();
                    }
                }
            }
        } catch (Exception e) {
            // On a parse error the rows gathered so far are returned rather than an empty list.
            FileLogger.logException("getOrderReport", e, PrintTransaction.class.getSimpleName());
        }
        return reportRows;
    }

    /**
     * Rebuilds the list for one document type and shows it. The cursor is asked for the route key
     * or type plus the current customer's id; the boolean selects multi-document mode.
     */
    public final void loadTransactionDetails(int routeKey, boolean isMultidocEnabled) {
        try {
            // The list is cleared in place. Since `documents` normally points to this same list,
            // the old rows disappear from every reader at once.
            this.pendingDocuments.clear();
            Cursor cursor = this.dataSource.getPrintableDocuments(routeKey, CustomerSession.getCustomerId(), isMultidocEnabled);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> transactionRecord = new HashMap<String, String>();
                        transactionRecord.put(this.documentKeys[0], cursor.getString(cursor.getColumnIndex("RouteKey")));
                        transactionRecord.put(this.documentKeys[1], cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                        transactionRecord.put(this.documentKeys[2], cursor.getString(cursor.getColumnIndex("DocumentType")));
                        transactionRecord.put(this.documentKeys[3], cursor.getString(cursor.getColumnIndex("NoofCopies")));
                        transactionRecord.put(this.documentKeys[4], cursor.getString(cursor.getColumnIndex("DocumentTypeDesc")));
                        transactionRecord.put(this.documentKeys[5], cursor.getString(cursor.getColumnIndex("Availability")));
                        transactionRecord.put(this.documentKeys[6], cursor.getString(cursor.getColumnIndex("IsChecked")));
                        transactionRecord.put(this.documentKeys[7], cursor.getString(cursor.getColumnIndex("SavedDocument")));
                        // The TransactionKey column is stored under the DocumentPrefix key (index
                        // 8). `buildReportFromXml` later receives it as the prefix number.
                        transactionRecord.put(this.documentKeys[8], cursor.getString(cursor.getColumnIndex("TransactionKey")));
                        this.pendingDocuments.add(transactionRecord);
                    } while (cursor.moveToNext());
                }
                // A null cursor skips loading and leaves an empty list, which the adapter still
                // shows.
                cursor.close();
            }
            // Building the adapter also makes `documents` point to `pendingDocuments`. A column
            // lookup failure above logs the error and skips this step.
            this.listView.setAdapter(new PrintTransactionAdapter(this, R.layout.print_transaction_main, this.pendingDocuments));
        } catch (Exception e) {
            FileLogger.logException("loadTransactionDetails", e, PrintTransaction.class.getSimpleName());
        }
    }

	/**
	 * Asks whether to use the customer's stored TIN or a typed one, then hands the order lines,
	 * header map, `lastPosition`, the ticked-row count and the chosen TIN to the voucher writer.
	 * Leaving the typed field empty shows a toast and keeps the dialog open.
	 */
	public void showTinNumberDialog(final Activity activity, final VoucherXmlWriter writer, final ArrayList<OrderLine> lines, final Map<String, String> map) {
		final Dialog dialog = new Dialog(
				activity);
		// This call sizes the activity's own window, not the dialog's.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		dialog.setTitle("SELECT TIN NUMBER");
		// With cancel disabled, Back does not close the dialog; only a successful OK press
		// dismisses it.
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.custom_dialoffor_print_ethiopia);
		final RadioButton rbDefault = (RadioButton) dialog.findViewById(R.id.rbDefaultTinNumber);
		final RadioButton rbEntered = (RadioButton) dialog.findViewById(R.id.rbEnteredTinNumber);

		final EditText etTin = (EditText) dialog.findViewById(R.id.etEnterTinNo);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		// The stored-TIN option starts selected, with the text field disabled and the keyboard
		// hidden.
		rbDefault.setChecked(true);
		etTin.setEnabled(false);
		rbDefault.setText("Include TIN Number");
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Each radio listener unchecks the other button and swaps the two text colours, so only
		// one option is chosen at a time.
		rbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etTin.setEnabled(false);
					rbDefault.setChecked(true);
					rbEntered.setChecked(false);
					rbDefault.setTextColor(getResources().getColor(R.color.white));
					rbEntered.setTextColor(getResources().getColor(R.color.keypad_key_selected));
				}
			}
		});

		rbEntered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etTin.setEnabled(true);
					// Choosing manual entry enables the field and forces the keyboard visible.
					// Switching back disables the field but does not change the keyboard mode
					// again.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					rbEntered.setChecked(true);
					rbDefault.setChecked(false);
					rbEntered.setTextColor(getResources().getColor(R.color.white));
					rbDefault.setTextColor(getResources().getColor(R.color.keypad_key_selected));
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rbDefault.isChecked()) {
					// The stored TIN is written to `pendingText` without an emptiness check; only
					// the typed value is checked.
					PrintTransaction.setPrinterAddress(PrintTransaction.this, CustomerSalesInfo.getTinNumber());
				} else if (rbEntered.isChecked()) {
					PrintTransaction.setPrinterAddress(PrintTransaction.this, etTin.getText().toString());
				}
				if (rbEntered.isChecked() && PrintTransaction.getPrinterAddress(PrintTransaction.this).isEmpty()) {
					Toast.makeText(PrintTransaction.this, "Please Enter TIN Number", Toast.LENGTH_SHORT).show();
				} else {
					// The position and count are read at the moment OK is pressed, so ticks
					// changed while the dialog is open affect what is written.
					writer.writeVoucherXml(PrintTransaction.this, lines, map,
							PrintTransaction.getCurrentPosition(PrintTransaction.this),
							PrintTransaction.getSelectedPosition(PrintTransaction.this),
							PrintTransaction.getPrinterAddress(PrintTransaction.this));
					dialog.dismiss();
				}
			}
		});
		dialog.show();

	}//showTinNumberDialog()

    @Override
    public void prepareSubMenu(Menu menu) {
        try {
            menu.clear();
            menu.add(1, 2, 0, R.string.MenuBtnText_Invoice);
            menu.add(1, 1, 1, R.string.MenuBtnText_Order);
            menu.add(1, 3, 2, R.string.TitleText_Collections);
            menu.add(1, 5, 0, R.string.MenuBtnText_Delivery);
            menu.findItem(2).setIcon(R.drawable.action_invoice);
            menu.findItem(1).setIcon(R.drawable.action_order);
            menu.findItem(3).setIcon(R.drawable.action_collection);
            menu.findItem(5).setIcon(R.drawable.action_invoice);
            // `contains` matches any license note that includes the main token's text; the other
            // two values must match case-insensitively as a whole.
            if (LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TOKEN_MAIN)
                    || LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")
                    || LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")) {
                menu.add(1, 4, 2, R.string.TitleText_Returns);
                menu.findItem(4).setIcon(R.drawable.action_order);
            }
            if (RouteControlDao
                    .getRouteType() == 4)
                menu.removeItem(2);
            else if (RouteControlDao
                    .getRouteType() == 6) {
                menu.removeItem(2);
                menu.removeItem(1);
                // Returning early keeps id 5, which the other two paths remove at the last step
                // below.
                return;
            } else
                menu.removeItem(1);
            menu.removeItem(5);
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, PrintTransaction.class.getSimpleName());
        }
    }

    /**
     * Replaces the first entry in `pendingDocuments` whose document number matches the given map.
     * When `documents` and `pendingDocuments` are the same list this is a write of the same map
     * back into its slot. With no match nothing changes.
     */
    public final void updateMainListDetails(HashMap<String, String> updateItem) {
        try {
            for (int i = 0; i < pendingDocuments.size(); i++) {
                if (pendingDocuments.get(i).get(documentKeys[1])
                        .equals(updateItem.get(documentKeys[1]))) {
                    pendingDocuments.set(i, updateItem);
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("updateMainListDetails", ex, PrintTransaction.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
		FileLogger.writeTaggedLog("onOptionsItemSelected Case " + item.getItemId(), PrintTransaction.class.getSimpleName(), 2, "NAV");
		switch (item.getItemId()) {
			case 1:
				// Footer item 138 (print without auto-copy) is shown for the first two load cases
				// only when the license note contains the main token and the maximum line item
				// setting is 1. Cases 3 and 4 hide it.
				footerToolbar.getMenu().findItem(138).setVisible(LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TOKEN_MAIN)
                        && LocationConfig.getMaxLineItems() == 1);
				autoPrint = true;
				loadTransactionDetails(FlagHolder.defaultMode, false);
				break;
			case 2:
				footerToolbar.getMenu().findItem(138).setVisible(LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_TOKEN_MAIN)
                        && LocationConfig.getMaxLineItems() == 1);
				autoPrint = true;
				loadTransactionDetails(2, false);
				break;
            case 3:
                footerToolbar.getMenu().findItem(138).setVisible(false);
                // Collections are loaded with `autoPrint` cleared, which makes the combined print
                // step choose the label printer over the copy printer.
                autoPrint = false;
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 1", PrintTransaction.class.getSimpleName(), 2, "NAV");
                loadTransactionDetails(3, false);
                break;
            case 4:
                footerToolbar.getMenu().findItem(138).setVisible(false);
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_TOKEN_EXTRA) && CustomerSalesInfo.getPrintFormat() == 1)
                    printAll = true;
                autoPrint = false;
                FileLogger.writeTaggedLog("onOptionsItemSelected Case 1", PrintTransaction.class.getSimpleName(), 2, "NAV");
                // Multi-document loading follows the route type, in the same way as `onCreate`'s
                // initial load: 4 loads the default-mode type, 6 loads type 10, and any other
                // route loads type 2.
                if (RouteControlDao.getRouteType() == 4)
                    loadTransactionDetails(FlagHolder.defaultMode, true);
                else
                    if (RouteControlDao.getRouteType() == 6)
						loadTransactionDetails(10, true);
					else
						loadTransactionDetails(2, true);
                break;
            case 5:
                loadTransactionDetails(10, false);
                break;
            case 107:
                // Plain print clears `isBusy`. Item 138 sets it and also clears `autoPrint`, so
                // the combined print step chooses the label printer.
                isBusy = false;
                printTransaction();
                break;
            case 137:
                createPdf();
                break;
            case 138:
                isBusy = true;
                autoPrint = false;
                printTransaction();
                break;
            case 139:
				shareDocument();
				break;
			default:
				return false;
		}
		return true;
	}

    /**
     * Builds the order document used for sharing and for PDF mode. The XML is parsed into a header
     * map and one map per detail, with more columns than `getOrderReport` reads; each detail
     * becomes an `OrderLine`. The writer is a PDF on API 19 or above and a text report below that.
     * One license also exports a POD CSV of the lines. The writer's result is returned, or "" when
     * any step throws.
     */
    public final String buildOrderReport(String orderXml) {
        String orderReport = "";
        XmlPullParser xmlPullParser = null;
        Map<String, String> orderHeader = new HashMap<String, String>();
        Map<String, String> orderDetail = new HashMap<String, String>();
        ArrayList<Map<String, String>> orderDetailList = new ArrayList<Map<String, String>>();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(orderXml));
            int eventType = xmlPullParser.getEventType();
            java.lang.String name = "";
            java.lang.String tempName = "";
            java.lang.String headerName = "";
            String[] orderHeaderCol = {"LocationID", "RouteKey", "VisitKey",
                    "TransactionType", "DocumentPrefix", "DocumentNumber",
                    "DivisionID", "RouteNumber", "CustomerID", "FiscalDate",
                    "DSDNumber", "PresoldOrderPrefix", "PresoldOrderNumber",
                    "OrderDeliveryDate", "OrderDeliveryRoute",
                    "NoSaleReasonCode", "TotalQuantity", "TotalDebitSales",
                    "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
                    "TotalTaxes", "BalanceDueAmount", "PaymentType",
                    "CreditLimitExceeded", "PriceChanged", "VoidIndicator",
                    "TransmitIndicator", "NetOffAmount", "Purpose",
                    "LoyaltyPoints", "CostCenterID", "ProfitCenterID",
                    "NetOffAmountWithTax", "Comments", "PONumber",
                    "DTPromotionAmount", "HeaderLevelTax"};
            String[] orderDetailCol = {"LocationID", "RouteKey", "VisitKey",
                    "TransactionKey", "TransactionType", "ItemNumber", "ItemCode",
                    "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice",
                    "ItemDeposit", "ItemTotalPromotion", "ItemExciseTax",
                    "PriceChgIndicator", "IsFreeGood", "ItemDescription",
                    "NetAmount", "UnitsOfMeasure", "ItemWeight",
                    "DisplayItemQuantity", "ExtendedAmount", "PromotionType",
                    "PromotionPercent", "TaxPercentage", "ConversionFactor",
                    "EANNumber", "SequenceNumber", "ItemTransactionType",
                    "HeaderPromotionComponent", "ItemTaxAmount1", "TaxID"};
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        name = name.trim();
                        // The section name persists until the next container tag, so every field
                        // tag inside a header or detail is read against that section.
                        if (name.equals("RtCstTrnHeader")) {
                            headerName = name;
                        } else if (name.equals("RtCstTrnDetail")) {
                            headerName = name;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (xmlPullParser.getText() != null &&
                                xmlPullParser.getText().trim().length() > 0) {
                            if (headerName.equals("RtCstTrnHeader")) {

                                for (int j = 0; j < orderHeaderCol.length; j++) {
                                    tempName = orderHeaderCol[j];
                                    if (name.equals(tempName)) {
                                        orderHeader.put(tempName, xmlPullParser.getText()
                                                .trim());
                                        break;
                                    }
                                }


                            } else if (headerName.equals("RtCstTrnDetail")) {
                                for (int j = 0; j < orderDetailCol.length; j++) {
                                    tempName = orderDetailCol[j];

                                    if (name.equals(tempName)) {
                                        orderDetail.put(tempName, xmlPullParser.getText()
                                                .trim());
                                        break;
                                    }
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        name = name.trim();

                        // Each detail's map is filed at its end tag and replaced by a new map, so
                        // the lines stay separate.
                        if (name.equals("RtCstTrnDetail")) {
                            orderDetailList.add(orderDetail);
                            orderDetail = new HashMap<String, String>();
                        }


                        break;
                    default:
                        break;

                }
                eventType = xmlPullParser.next();

            }

            ArrayList<OrderLine> orderLines = new ArrayList<OrderLine>();
            for (Map<String, String> objitem : orderDetailList) {
                OrderLines pojo = new OrderLines();
                OrderLine orderItem = pojo.new OrderLine();
                orderItem.setFreeGood(AppUtils.parseIntSafe(objitem.get("IsFreeGood")));
                orderItem.setItemCode(objitem.get("ItemCode"));
                orderItem.setItemDeposit(AppUtils.parseDoubleSafe(objitem.get("ItemDeposit")));
                orderItem.setItemDescription(objitem.get("ItemDescription"));
                // ItemPrice feeds both the item price and the unit price of the line.
                orderItem.setItemPrice(AppUtils.parseDoubleSafe(objitem.get("ItemPrice")));
                orderItem.setUnitPrice(AppUtils.parseDoubleSafe(objitem.get("ItemPrice")));
                orderItem.setItemQuantity(AppUtils.parseDoubleSafe(objitem.get("ItemQuantity")));
                // This call must come after the item code and quantity are set, because it reads
                // them back through the getters to build the display text.
                orderItem.setDisplayText(UomConverter.setAutoSOWithFlag(PrintTransaction.this, orderItem.getItemCode(), orderItem.getQuantity(), true));
                orderItem.setItemTotalPromotion(AppUtils.parseDoubleSafe(objitem.get("ItemTotalPromotion")));
                orderItem.setNetAmount(AppUtils.parseDoubleSafe(objitem.get("NetAmount")));
                orderItem.setTransactionType(objitem.get("TransactionType"));
                orderItem.setUnitsOfMeasure(objitem.get("UnitsOfMeasure"));
                orderItem.setDisplayItemQuantity(objitem.get("DisplayItemQuantity"));
                orderItem.setAlternativeQty(AppUtils.parseDoubleSafe(objitem.get("AlternativeQty")));
                orderItem.setTaxPercentage(AppUtils.parseDoubleSafe(objitem.get("TaxPercentage")));
                orderItem.setEanNumber(objitem.get("EANNumber"));


                orderLines.add(orderItem);
            }


            // The API-19 split matches `shareDocument`, which attaches a .pdf on KitKat and above
            // and a .txt below.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                OrderPdfWriter pdfWriter = new OrderPdfWriter();
                orderReport = pdfWriter.generatePdf(PrintTransaction.this, orderLines, orderHeader);
            } else {
				TextOrderReport textReport = new TextOrderReport();
				orderReport = textReport.generateTextReport(PrintTransaction.this, orderLines, orderHeader);
            }
            // This is an exact, case-sensitive match, unlike most license checks in this activity.
            if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_TOKEN_FULL)){
                PodCsvExporter csvExporter = new PodCsvExporter();
                csvExporter.exportPod(PrintTransaction.this, orderLines);
            }
        } catch (Exception e) {
            FileLogger.logException("createOrderReportForPDF", e, PrintTransaction.class.getSimpleName());
        }


        return orderReport;
    }

    @Override
	public void onSwipeRight() {
		finish();
	}

    /**
     * Logs the action and delegates to `printSelectedDocuments`. Any exception that escapes is
     * logged, so a menu press never crashes the activity.
     */
    public void printTransaction() {
        try {
            FileLogger.writeTaggedLog("btnPrint", getClass().getSimpleName(), 2, "NAV");
            printSelectedDocuments();
        }catch (Exception ex){
            FileLogger.logException("btnPrint", ex, PrintTransaction.class.getSimpleName());
        }
    }

    /**
     * For every ticked row, writes the PDF form of its saved XML. Default-mode and type-2
     * documents go through `buildReportFromXml`, and type 3 through `createCollectionReport`, both
     * in PDF-only mode. Ticked rows of other types count as selected but produce nothing. The
     * toast appears only when no row is ticked.
     */
    public final void createPdf(){
        try{
            FileLogger.writeTaggedLog("createPDF", getClass().getSimpleName(), 2, "NAV");
            String savedDoc;
            int docType = FlagHolder.defaultMode;
            HashMap<String, String> document;
            int docPrefix=0;
            boolean isSelected = false;
            for (int i = 0; i < documents.size(); i++) {
                document = documents.get(i);
                if (document.get(documentKeys[6]).equals("1")) {
                    docType = AppUtils.parseIntSafe(document.get(documentKeys[2]));
                    docPrefix = AppUtils.parseIntSafe(document.get(documentKeys[8]));
                    // `docType` and `docPrefix` are re-read for each ticked row, so the initial
                    // values only matter if nothing is ticked.
                    if (docType == FlagHolder.defaultMode || docType == 2) {
                        savedDoc = document.get(documentKeys[7]);
                        buildReportFromXml(savedDoc, docType, docPrefix, true);
                    } else if (docType == 3) {
                        createCollectionReport(document.get(documentKeys[7]), document.get(documentKeys[1]), true);

                    }

                    isSelected = true;
                }
            }
            if(!isSelected) {
                Toast.makeText(PrintTransaction.this, getString(R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            FileLogger.logException("createPDF", ex, PrintTransaction.class.getSimpleName());
        }
    }
    public final void requestBluetoothEnable() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 is the one `onActivityResult` watches. When the user turns Bluetooth on,
        // printing restarts from the beginning.
        startActivityForResult(enableIntent, 1);
    }
    /**
     * Holds the TIN chosen in the TIN dialog until it is passed to the voucher writer.
     */
    public String pendingText = "";


    @SuppressLint("NewApi")
    public void printSelectedDocuments() {
        pageCount = 0;
        try {
            // For the receipt and fiscal-link profiles, a device with no Bluetooth adapter shows a
            // toast and stops. A disabled adapter triggers the enable request, and printing
            // resumes from `onActivityResult` if the user agrees.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_PROFILE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FISCAL_LINK_PROFILE)) {

                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null) {
                    Toast.makeText(this, R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!bluetooth.isEnabled()) {
                    requestBluetoothEnable();
                    return;
                }
            }
            // Grows with each ticked document. After documents 1001 and 1002 it is "1001|1002|",
            // which `printResultReceiver` later splits back into numbers.
            String transactionKeys = "";
            // Set after any ticked document that does not take the collection branch, and required
            // for the combined print step after the loop.
            boolean writeLog = false;
            for (int i = 0; i < documents.size(); i++) {
                // For the shared-printer profile, an open helper connection is closed before each
                // document is examined.
                if (printerHelper != null) {
                    if (printerHelper.connected) {
                        if (LocationConfig.getLicenseNote().equals(AppConstants.SHARED_PRINTER_PROFILE)) {
                            printerHelper.disconnect();
                        }
                    }
                }
                HashMap<String, String> dataMap = documents.get(i);
                if (dataMap.get(documentKeys[6]).equals("1")) {
                    // If a document already has more copies than the route's limit, the whole run
                    // stops there. Earlier documents may already have been sent, and the combined
                    // print step is skipped. For example, a limit of 2 and a count of 3 returns at
                    // once.
                    activeInstances = AppUtils.parseIntSafe(dataMap.get(documentKeys[3]));
                    if (activeInstances > RouteSettings.getDuplicateCopyLimit()) {
                        Toast.makeText(this, "Duplicate Copies Exceeded", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String prefixText;
                    int docType = AppUtils.parseIntSafe(dataMap.get(documentKeys[2]));
                    int prefixNumber = AppUtils.parseIntSafe(dataMap.get(documentKeys[8]));
                    String docNumber = dataMap.get(documentKeys[1]);
                    // The number is added before printing, so every printer call for this document
                    // also carries the numbers of earlier documents.
                    transactionKeys += docNumber + "|";

                    if (docType == FlagHolder.defaultMode) {
                        int copyIndex = 1;
                        // One full build-and-print pass is made per invoice copy. For example, 2
                        // copies give two reports, each written to OrderPrint.txt and printed.
                        while (copyIndex <= RouteSettings.getInvoiceCopies()) {
                            String reportName = buildReportFromXml(dataMap.get(documentKeys[7]), docType,
                                    prefixNumber, false);
                            AppUtils.writeTextFile(reportName, "OrderPrint.txt");
                            prefixText = LocationConfig.getLicenseNote();
                            // A license note containing the multi-document tag appends this report
                            // and prints nothing now. Any other note replaces `documentType` and
                            // prints immediately below.
                            if (prefixText.contains(AppConstants.MULTI_DOCUMENT_TAG)) {
                                documentType += reportName;
                            } else {
                                documentType = reportName;
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_PROFILE)) {
                                    // The receipt, fiscal-link and order printers take the parsed
                                    // XML rows from `getOrderReport` rather than the formatted
                                    // report text.
                                    new ReceiptPrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FISCAL_LINK_PROFILE)) {
                                    new FiscalPrinterLink(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else {
                                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ORDER_PROFILE)) {
                                        new OrderPrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DIRECT_PROFILE)) {
                                        new PrinterConnection(this).printReport(reportName, transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE) ||
                                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_B) ||
                                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_C)) {

                                        // Printer model 15 uses the label printer with a logo file
                                        // chosen from the profile and location code. Any other
                                        // model prints through the shared Bluetooth helper.
                                        if (RouteSettings.getPrinterModel() == 15) {
                                            String logoPath;
                                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE)
                                                    && LocationConfig.getLocationCode().equalsIgnoreCase("7107")) {
                                                logoPath = "algurg_logo.bmp";
                                            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE)
                                                    && LocationConfig.getLocationCode().equalsIgnoreCase("3211")) {
                                                logoPath = "thani_logo.bmp";
                                            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_C)) {
                                                logoPath = "unilever_oman_logo.jpg";
                                            } else {
                                                logoPath = "unileverlogo.bmp";
                                            }
                                            new LabelPrinter(this).printLabel(reportName, logoPath, transactionKeys);

                                        } else {
                                            printerHelper.print("unileverlogo.bmp", reportName, transactionKeys);
                                        }
                                    } else {
                                        if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_PROFILE)) {
                                            new BluetoothPrinter2(this).printLabel("", reportName, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.PIN_PROFILE)) {
                                            if (RouteSettings.getPrinterModel() == 24) {
                                                new BluetoothPinPrinter().printText(this, reportName, transactionKeys);
                                            } else {
                                                new BluetoothPrinter2(this).printLabel("", reportName, transactionKeys);
                                            }
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_ALT_PROFILE)) {
                                            new BluetoothPrinter2(this).printLabel("", reportName, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                        .equalsIgnoreCase(AppConstants.SPECIAL_PROFILE)
                                        ) {
                                            new BluetoothPrinter2(this).printLabel("", reportName, transactionKeys);
                                        } else {
                                            if ((LocationConfig.getLicenseNote()
                                                    .equalsIgnoreCase(AppConstants.LABEL_PROFILE)) && (RouteSettings.getPrinterModel() == 11 || RouteSettings.getPrinterModel() == 12)) {
                                                new LabelPrinter(this).printLabel(reportName, "", transactionKeys);
                                            } else if ((RouteSettings.getPrinterModel() == 13) && (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LABEL_PROFILE))) {
                                                new LabelPrinter(this).printLabel(reportName, "", transactionKeys);
                                            } else {

                                                if (LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR") || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COPY_PRINTER_PROFILE)) {
                                                    if (RouteSettings.getPrinterModel() == 7) {
                                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                                    } else {
                                                        // The copy printer receives `lastPosition`, which
                                                        // nothing in this activity changes from 0.
                                                        new CopyPrinter(this, lastPosition).printText(reportName, transactionKeys, "");
                                                    }
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) {
                                                    LabelPrinter labelPrinter = new LabelPrinter(this);
                                                    labelPrinter.printLabel(reportName, "ibfi_logo.bmp", transactionKeys);
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SYSTEM_PRINT_PROFILE)) {
                                                    if (RouteSettings.getPrinterModel() == 22) {
                                                        // Printer model 22 sends the report to Android's
                                                        // print framework, which opens the report string as
                                                        // a file path. The report builder must therefore
                                                        // return a path for this profile.
                                                        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                                        File file = new File(reportName);
                                                        printManager.print("Document", new FilePrintAdapter(file), null);
                                                    } else {
                                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                                    }
                                                } else {
                                                    // The third test is true for every license note
                                                    // except the literal "ABBAR", so those all print
                                                    // through the label printer. With "ABBAR", models 7
                                                    // and 10 use the label printer, and any other model
                                                    // uses `BluetoothPrinterConnector` unless one of the
                                                    // listed constants equals that note.
                                                    if (RouteSettings.getPrinterModel() == 7 || RouteSettings.getPrinterModel() == 10 ||
                                                            (!LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR"))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_A))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_B))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_C))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_D))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_E))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_F))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_G))
                                                            || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_H))) {
                                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                                    } else {
                                                        new BluetoothPrinterConnector(this).startConnection(reportName, transactionKeys);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The copy counter advances only here, after the print attempt for
                            // this copy.
                            copyIndex++;
                        }

                    } else if (docType == 3) {
                        // Each collection copy rebuilds the report, writes CollectionPrint.txt and
                        // prints it unless the license note defers printing.
                        for (int j = 1; j <= RouteSettings.getCollectionCopies(); j++) {
                            String reportName = createCollectionReport(dataMap.get(documentKeys[7]), docNumber, false);
                            AppUtils.writeTextFile(reportName, "CollectionPrint.txt");
                            if (printerHelper != null) {
                                if (printerHelper.connected) {
                                    if (LocationConfig.getLicenseNote().equals(AppConstants.SHARED_PRINTER_PROFILE)) {
                                        printerHelper.disconnect();
                                    }
                                }


                            }

                            if (LocationConfig.getLicenseNote().contains(AppConstants.MULTI_DOCUMENT_TAG)) {
                                documentType += reportName;
                            } else {
                                documentType = reportName;
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR") || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COPY_PRINTER_PROFILE)) {

                                    if (RouteSettings.getPrinterModel() == 7) {
                                        new LabelPrinter(this).printLabel(reportName, "", transactionKeys);
                                    } else {
                                        new CopyPrinter(this, lastPosition).printText(reportName, transactionKeys, "");
                                    }
                                } else if(LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL")){

                                    // `documentType` was set to this report one line earlier, so
                                    // these label prints send the current report with the
                                    // license's logo file.
                                    new LabelPrinter(this).printLabel(documentType, "gulfinternational_logo.jpg", transactionKeys);
                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) {
                                    LabelPrinter labelPrinter = new LabelPrinter(this);
                                    labelPrinter.printLabel(documentType, "ibfi_logo.bmp", transactionKeys);

                                }else if (LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")) {
                                    LabelPrinter labelPrinter = new LabelPrinter(this);
                                    labelPrinter.printLabel(documentType, "ditra.png", transactionKeys);

                                }
                                else {
                                    if (RouteSettings.getPrinterModel() != 7 && RouteSettings.getPrinterModel() != 10 && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SYSTEM_PRINT_PROFILE) &&
                                            ((LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR") || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE))
                                                    && (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_B) && LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_C))
                                            )) {
                                        if (!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_B)) {
                                            new BluetoothPrinterConnector(this).startConnection(reportName, transactionKeys);
                                        } else {
                                            if (RouteSettings.getPrinterModel() == 15) {
                                                String logoPath;
                                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE)
                                                        && LocationConfig.getLocationCode().equalsIgnoreCase("7107")) {
                                                    logoPath = "algurg_logo.bmp";
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE)
                                                        && LocationConfig.getLocationCode().equalsIgnoreCase("3211")) {
                                                    logoPath = "thani_logo.bmp";
                                                } else {
                                                    logoPath = "unileverlogo.bmp";
                                                }
                                                new LabelPrinter(this).printLabel(reportName, logoPath, transactionKeys);
                                            } else {
                                                printerHelper.print("unileverlogo.bmp", reportName, transactionKeys);
                                                // The 30-second pause runs on the calling thread
                                                // after each shared-helper print, before the next
                                                // copy starts.
                                                Thread.sleep(30000);
                                            }
                                        }
                                    } else {
                                        // When the condition above does not hold, the collection
                                        // report goes to the label printer without a logo.
                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                    }
                                }
                            }

                        }
                        // A collection document ends the scan of the remaining documents
                        break;
                    } else if (docType == 2 || docType == 10) {

                        // Invoice-type documents (2 and 10) repeat once per invoice copy. For the
                        // shared profile they also drop an open helper connection before each
                        // copy, then rebuild the report and write it to InvoicePrint.txt.
                        for (int j = 1; j <= RouteSettings.getInvoiceCopies(); j++) {
                            if (printerHelper != null) {
                                if (printerHelper.connected) {
                                    if (LocationConfig.getLicenseNote().equals(AppConstants.SHARED_PRINTER_PROFILE)) {
                                        printerHelper.disconnect();
                                    }
                                }
                            }
                            String reportName = buildReportFromXml(dataMap.get(documentKeys[7]), docType, prefixNumber, false);
                            AppUtils.writeTextFile(reportName, "InvoicePrint.txt");

                            prefixText = LocationConfig.getLicenseNote();
                            // The NAV profile defers printing here as well, on top of the
                            // multi-document tag. Its accumulated text is printed by the NAV
                            // branch after the loop.
                            if (prefixText.equalsIgnoreCase(AppConstants.NAV_PROFILE) || LocationConfig.getLicenseNote().contains(AppConstants.MULTI_DOCUMENT_TAG)) {
                                documentType += reportName;
                            } else {
                                documentType = reportName;
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_PROFILE)) {
                                    new ReceiptPrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FISCAL_LINK_PROFILE)) {
                                    new FiscalPrinterLink(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else {
                                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ORDER_PROFILE)) {
                                        new OrderPrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.CASH_PROFILE)) {
                                        // The cash-profile and ZWD printers, like the receipt,
                                        // fiscal and order ones, take the parsed rows instead of
                                        // the formatted text.
                                        new BluetoothPrinter3(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ZWD_PROFILE)) {
                                        new ZwdBluetoothPrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DIRECT_PROFILE)) {
                                        // Printers in this branch receive `documentType`, which
                                        // holds the same text as `reportName` because it was just
                                        // assigned.
                                        new PrinterConnection(this).printReport(documentType, transactionKeys);

                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE) ||
                                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_B) ||
                                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_C)) {
                                        if (RouteSettings.getPrinterModel() == 15) {
                                            String logoPath;
                                            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE)
                                                    && LocationConfig.getLocationCode().equalsIgnoreCase("7107")) {
                                                logoPath = "algurg_logo.bmp";
                                            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE)
                                                    && LocationConfig.getLocationCode().equalsIgnoreCase("3211")) {
                                                logoPath = "thani_logo.bmp";
                                            } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_C)) {
                                                logoPath = "unilever_oman_logo.jpg";
                                            } else {
                                                logoPath = "unileverlogo.bmp";
                                            }
                                            new LabelPrinter(this).printLabel(documentType, logoPath, transactionKeys);
                                        } else {
                                            printerHelper.print("unileverlogo.bmp", documentType, transactionKeys);
                                            // After each shared-helper print the thread waits 30
                                            // seconds before the next copy.
                                            Thread.sleep(30000);
                                        }
                                    } else {
                                        if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_PROFILE)) {
                                            new BluetoothPrinter2(this).printLabel("", documentType, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.PIN_PROFILE)) {
                                            if (RouteSettings.getPrinterModel() == 24) {
                                                new BluetoothPinPrinter().printText(this, documentType, transactionKeys);
                                            } else {
                                                new BluetoothPrinter2(this).printLabel("", documentType, transactionKeys);
                                            }
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_ALT_PROFILE)) {
                                            new BluetoothPrinter2(this).printLabel("", documentType, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                        .equalsIgnoreCase(AppConstants.SPECIAL_PROFILE)
                                        ) {
                                            new BluetoothPrinter2(this).printLabel("", documentType, transactionKeys);
                                        } else {
                                            if ((LocationConfig.getLicenseNote()
                                                    .equalsIgnoreCase(AppConstants.LABEL_PROFILE))
                                                    && (RouteSettings.getPrinterModel() == 11 || RouteSettings.getPrinterModel() == 12)) {
                                                LabelPrinter labelPrinter = new LabelPrinter(this);
                                                labelPrinter.printLabel(documentType, "", transactionKeys);
                                            } else if ((RouteSettings.getPrinterModel() == 13)
                                                    && (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LABEL_PROFILE))
                                            ) {

                                                new LabelPrinter(this).printLabel(documentType, "", transactionKeys);

                                            } else {
                                                if (LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR") || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COPY_PRINTER_PROFILE)) {

                                                    if (RouteSettings.getPrinterModel() == 7) {
                                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                                        labelPrinter.printLabel(documentType, "", transactionKeys);
                                                    } else {
                                                        new CopyPrinter(this, lastPosition).printText(documentType, transactionKeys, "");
                                                    }
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.CUSTOM_PROFILE)) {

                                                    // The custom-profile printer takes the parsed rows
                                                    // of the saved XML.
                                                    new CustomProfilePrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);

                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_E) ||
                                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_F) ||
                                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_G)) {
                                                    // For these three profiles, model 23 prints labels
                                                    // and any other model goes through `PrintJob`. The
                                                    // break below then leaves the copy loop after the
                                                    // first copy.
                                                    if (RouteSettings.getPrinterModel() == 23) {
                                                        new LabelPrinter(this).printLabel(documentType, "", transactionKeys);
                                                    } else {
                                                        new PrintJob(this).print(documentType, transactionKeys);
                                                    }
                                                    // These profiles print a single copy
                                                    break;
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) {

                                                    new LabelPrinter(this).printLabel(documentType, "ibfi_logo.bmp", transactionKeys);

                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL")) {

                                                    new LabelPrinter(this).printLabel(documentType, "gulfinternational_logo.jpg", transactionKeys);

                                                }
                                                else if (LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA")) {

                                                    new LabelPrinter(this).printLabel(documentType, "ditra.png", transactionKeys);

                                                }


                                                else {
                                                    // This profile sends nothing to a printer in this
                                                    // branch, though the document still counts for
                                                    // `writeLog`.
                                                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_K)) {
                                                        //Do Nothing
                                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SYSTEM_PRINT_PROFILE)) {
                                                        if (RouteSettings.getPrinterModel() == 22) {
                                                            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                                            File file = new File(documentType);
                                                            printManager.print("Document", new FilePrintAdapter(file), null);
                                                        } else {
                                                            LabelPrinter labelPrinter = new LabelPrinter(this);
                                                            labelPrinter.printLabel(documentType, "", transactionKeys);
                                                        }
                                                    } else {

                                                        // As in the order branch, every license note other
                                                        // than the literal "ABBAR" prints labels. "ABBAR"
                                                        // uses the label printer only for models 7 and 10 or
                                                        // when a listed constant matches it.
                                                        if (RouteSettings.getPrinterModel() == 7 || RouteSettings.getPrinterModel() == 10 ||
                                                                (!LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR"))
                                                                || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_A))
                                                                || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_B))
                                                                || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_C))
                                                                || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_D))
                                                                || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_I))
                                                                || (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_J))


                                                        ) {
                                                            LabelPrinter labelPrinter = new LabelPrinter(this);
                                                            labelPrinter.printLabel(documentType, "", transactionKeys);
                                                        } else {
                                                            new BluetoothPrinterConnector(this).startConnection(documentType, transactionKeys);
                                                        }
                                                    }

                                                }

                                            }

                                        }

                                    }

                                }
                            }
                        }
                    }
                    // Reached for every ticked document that did not leave the loop through the
                    // collection break or a return.
                    writeLog = true;
                }
            }

            // The combined print step after all documents. The two combined profiles print the
            // accumulated text once, with the copy printer and a logo when `autoPrint` or
            // `printAll` is set, and with the label printer otherwise. The NAV or multi-document
            // profiles print it once with the label printer. Every other profile has already
            // printed inline and returns.
            if (writeLog) {
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COMBINED_PRINT_PROFILE_A) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COMBINED_PRINT_PROFILE_B)) {
                    if (autoPrint || printAll) {
                        CopyPrinter copy = new CopyPrinter(this,lastPosition);
                        copy.printText(documentType, transactionKeys, "logo_iffco_ksa_reverse.png");
                    } else {
                        LabelPrinter labelPrinter = new LabelPrinter(this);
                        labelPrinter.printLabel(documentType, "", transactionKeys);
                    }
                }
                else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NAV_PROFILE)||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MULTI_DOCUMENT_TAG)) {
                    FileLogger.writeTaggedLog("btnPrint", getClass().getSimpleName(), 2, "NAV");
                    LabelPrinter labelPrinter = new LabelPrinter(this);
                    labelPrinter.printLabel(documentType, "", transactionKeys);
                } else {
                    return;
                }
                // Cleared so the next run does not print this run's reports again.
                documentType = "";

            } else {
                // Shown when no document reached the `writeLog` step, which includes runs where
                // nothing was ticked.
                Toast.makeText(this, getString(R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // An exception stops the run at the current document. Earlier documents may already
            // have been sent and are not rolled back.
            FileLogger.logException("generateReportforPrint", ex, PrintTransaction.class.getSimpleName());
        }
    }

    /**
     * Binds the list and the header checkbox. The header's listener copies its new state into
     * every row's flag, keeps `pendingDocuments` in step, then rebuilds the adapter so each row
     * checkbox redraws.
     */
    public final void initViews() {
        try {
            listView = (ListView) findViewById(R.id.listView_PrintTrans);
            selectAllBox = (CheckBox) findViewById(R.id.chkboxHeader);
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        // Skip one change event while the flag is cleared
                        if (!PrintTransaction.isEnabled(PrintTransaction.this)) {
                            // When the flag was off, the listener turns it back on and ignores
                            // this one event, so unticking a single row (see the adapter) does not
                            // untick every row.
                            PrintTransaction.setEnabled(PrintTransaction.this, true);
                            return;
                        } else {
                            for (int i = 0; i < PrintTransaction.getDocuments(PrintTransaction.this).size(); i++) {
                                HashMap<String, String> order = (HashMap<String, String>) PrintTransaction.getDocuments(PrintTransaction.this).get(i);
                                if (b) {
                                    order.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "1");
                                    PrintTransaction.getDocuments(PrintTransaction.this).set(i, order);
                                    PrintTransaction.refreshMainListDetails(PrintTransaction.this, order);
                                } else {
                                    order.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "0");
                                    PrintTransaction.getDocuments(PrintTransaction.this).set(i, order);
                                    PrintTransaction.refreshMainListDetails(PrintTransaction.this, order);
                                }
                            }
                            // A new adapter is built instead of notifying the old one, which also
                            // resets `documents` to this same list.
                            PrintTransaction.getListView(PrintTransaction.this).setAdapter(new PrintTransactionAdapter(PrintTransaction.this, R.layout.print_transaction_main, PrintTransaction.getDocuments(PrintTransaction.this)));
                        }
                    } catch (Exception ex) {
                        // Errors inside the listener are logged, and the list may be left partly
                        // updated.
                        AppLogger.logException("initialize - onCheckedChanged", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, PrintTransaction.class.getSimpleName());
        }
    }

    /**
     * Counts the rows whose flag is exactly "1". It is the count passed to the voucher writer. A
     * row with a null flag throws.
     */
    public final int countSelected(){
        int selCnt = 0;
        for (int i = 0; i < documents.size(); i++) {
            HashMap<String, String> doc = documents.get(i);
            if (doc.get(documentKeys[6]).equals("1")) {
                selCnt++;
            }
        }
        return selCnt;
    }

    /**
     * Draws one row per entry of the activity's `documents`: document number, copies printed and a
     * tick box. The constructor makes the given list the activity's `documents`, so building an
     * adapter also switches the list every action uses.
     */
    public class PrintTransactionAdapter extends BaseAdapter {

        public int resource;

        public PrintTransactionAdapter(Context context1, int resource1, ArrayList<HashMap<String, String>> datalist) {
            PrintTransaction.setDocuments(PrintTransaction.this, datalist);
            this.resource = resource1;
        }

        @Override
        public int getCount() {
            return PrintTransaction.getDocuments(PrintTransaction.this).size();
        }

        @Override
        public Object getItem(int position) {
            // `getItem` gives null and `getItemId` gives 0. Row data is reached only by position
            // in `documents`.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                ItemHolder holder = null;
                // New rows are inflated and their views cached in an `ItemHolder` tag. Recycled
                // rows reuse that holder.
                if (convertView == null) {
                    holder = new ItemHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(resource, null);
                    holder.tvDocNumber = (TextView) row.findViewById(R.id.tvDocNo);
                    holder.tvNoofCopies = (TextView) row.findViewById(R.id.tvCopies);
                    holder.chkbox = (CheckBox) row.findViewById(R.id.chkbox);
                    row.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.tvDocNumber.setText(((HashMap<String, String>) PrintTransaction.getDocuments(PrintTransaction.this).get(position)).get(PrintTransaction.getDocumentKeys(PrintTransaction.this)[1]));
                    holder.tvNoofCopies.setText(((HashMap<String, String>) PrintTransaction.getDocuments(PrintTransaction.this).get(position)).get(PrintTransaction.getDocumentKeys(PrintTransaction.this)[3]));
                    final HashMap<String, String> item = (HashMap<String, String>) PrintTransaction.getDocuments(PrintTransaction.this).get(position);
                    // The tick is read from the row's IsChecked value, so a value other than "1"
                    // shows unticked.
                    if (item.get(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6]).equals("1")) {
                        holder.chkbox.setChecked(true);
                    } else {
                        holder.chkbox.setChecked(false);
                    }

                    // A new listener is attached on every bind, tied to this row's map and
                    // position.
                    holder.chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Ticking stores "1" in both lists. It does not tick the header
                                // box, even when every row ends up ticked.
                                item.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "1");
                                PrintTransaction.getDocuments(PrintTransaction.this).set(position, item);
                                PrintTransaction.refreshMainListDetails(PrintTransaction.this, item);
                            } else {
                                item.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "0");
                                PrintTransaction.getDocuments(PrintTransaction.this).set(position, item);
                                PrintTransaction.refreshMainListDetails(PrintTransaction.this, item);
                                // The `enabled` flag is dropped around the header uncheck, so the
                                // header listener skips that one event instead of unticking every
                                // row. It is then set back to true whether or not the event fired.
                                PrintTransaction.setEnabled(PrintTransaction.this, false);
                                PrintTransaction.getSelectAllBox(PrintTransaction.this).setChecked(false);
                                PrintTransaction.setEnabled(PrintTransaction.this, true);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, PrintTransactionAdapter.class.getSimpleName());
            }
            return row;
        }
    }

    /**
     * Builds the order document for every ticked default-mode or type-2 row and mails it to the
     * current customer's address. Only the last built text is returned. Other ticked types count
     * as selected but build nothing, and then no mail is sent.
     */
    public final String shareDocument() {
        String fileText = "";
        try {
            AppLogger.writeTaggedLog("shareDocument", this.getClass().getSimpleName(), 2, "NAV");

            boolean selFound = false;
            for (int i = 0; i < documents.size(); i++) {
                HashMap<String, String> doc = documents.get(i);
                if (doc.get(documentKeys[6]).equals("1")) {
                    int docType = AppUtils.parseIntSafe(doc.get(documentKeys[2]));
                    if (docType == FlagHolder.defaultMode || docType == 2) {
                        fileText = buildOrderReport(doc.get(documentKeys[7]));
                    }
                    selFound = true;
                }
            }
            // With no ticked row a toast is shown. With ticked rows but an empty result, nothing
            // is mailed and no message appears.
            if (!selFound) {
                Toast.makeText(this, getString(R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            } else if (fileText != null) {
                if(!fileText.trim().equals("")){
                    String[] attachFiles = null;

                    // Attachment names follow `buildOrderReport`'s API split: a PDF from KitKat on
                    // (plus the XLSX report for one license), a text file before it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_EXTRA_ATTACHMENT)) {
                            attachFiles = new String[]{"OrderDocument.pdf", AppConstants.ORDER_REPORT_XLSX};
                        } else {
                            attachFiles = new String[]{"OrderDocument.pdf"};
                        }
                    } else {
                        attachFiles = new String[]{"OrderDocument.txt"};
                    }
                    AppUtils.sendMail(CustomerSession.getEmail(), 1, getString(R.string.LblText_OrderReport), attachFiles);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("shareDocument", e, PrintTransaction.class.getSimpleName());
        }
        return fileText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Printing runs only when request 1 succeeds.
                if (resultCode == RESULT_OK) {
                    // Restarts the whole print run, including the Bluetooth checks.
                    printTransaction();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When `AppUtils.checkActivityLoaded` reports true, the activity finishes before its
        // layout is set.
        if (AppUtils.checkActivityLoaded(this) == true) {
            finish();
            return;
        }
        setContentView(R.layout.print_transaction);

        try {
            // The printer helper and repository must exist before the list loads, because
            // `loadTransactionDetails` queries `dataSource` and fills the list view bound by
            // `initViews`.
            printerHelper = new BluetoothPrinter(this);
            dataSource = new PrintLogRepository(this);
            initViews();

            // The initial document type follows the route type in the same way as menu item 4 and
            // the submenu: 4 loads the default mode, 6 loads type 10, and anything else loads type
            // 2.
            if (RouteControlDao.getRouteType() == 4) {
                loadTransactionDetails(FlagHolder.defaultMode, false);
            } else if (RouteControlDao.getRouteType() == 6) {
                loadTransactionDetails(10, false);
            } else {
                loadTransactionDetails(2, false);
            }
            setupToolbars(true, true, true, false, false,
                    new int[]{103, 137, 138, 139, 107},
                    null, getString(R.string.TitleText_PrintTransaction));
            // Only senders holding the named permission can deliver print results. The receiver
            // stays registered until `onDestroy`.
            registerReceiver(printResultReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
            // Footer items 137 (PDF) and 138 show only when the license note contains the
            // extra-menu token and the minimum-tender or maximum-line-item setting is 1.
            footerToolbar.getMenu().findItem(137).setVisible((LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_EXTRA_MENU) && LocationConfig.getMinTender() == 1));
            footerToolbar.getMenu().findItem(138).setVisible((LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_EXTRA_MENU) && LocationConfig.getMaxLineItems() == 1));
            // The first two characters of the default-quantity setting switch print (107) and
            // share (139). A string shorter than two characters throws, and the error is logged.
            footerToolbar.getMenu().findItem(107).setVisible(LocationConfig.getDefaultQty().charAt(0) == '1');
            footerToolbar.getMenu().findItem(139).setVisible(LocationConfig.getDefaultQty().charAt(1) == '1');
            AppLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, PrintTransaction.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Clean-up runs before the base call. A receiver that was never registered, as when
        // `onCreate` finished early, makes `unregisterReceiver` throw; that is caught here.
        AppUtils.clearDestroyedActivity(this, "PrintTransaction - onDestroy");
        try {
            if (printerHelper != null) {
                printerHelper.disconnect();
            }
            unregisterReceiver(printResultReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
