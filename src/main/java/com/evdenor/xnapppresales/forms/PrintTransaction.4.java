package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.print.PrintManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BluetoothPrinterConnector;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.report.PrintLogRepository;
import app.printing.BluetoothPinPrinter;
import app.printing.BluetoothPrinter;
import app.printing.BluetoothPrinter2;
import app.printing.BluetoothPrinter3;
import app.printing.CopyPrinter;
import app.printing.CustomProfilePrinter;
import app.printing.FilePrintAdapter;
import app.printing.FiscalPrinterLink;
import app.printing.LabelPrinter;
import app.printing.OrderPrinter;
import app.printing.PrintJob;
import app.printing.PrinterConnection;
import app.printing.ReceiptPrinter;
import app.printing.ZwdBluetoothPrinter;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// Excerpt: part 5 of 6 of the PrintTransaction activity, which lists stored documents and sends the
// selected ones to the matching printer or report path. This part holds its fields, the nested
// holder class and the printing routine.
// Used here, declared in other parts:
//   public final String buildReportFromXml(String s1, int i, int i2, boolean z2)
//   public final String createCollectionReport(String s1, String s2, boolean z2)
//   public final String getOrderReport(String s1, int i)
//   public final void requestBluetoothEnable()
public class PrintTransaction extends XnappBaseActivity {

    public CheckBox selectAllBox;
    public ArrayList<HashMap<String, String>> pendingDocuments = new ArrayList<HashMap<String, String>>();

    /**
     * Holds the views of one document row in the list.
     */
    public class ItemHolder {
        public TextView docNoView, copiesView;
        public CheckBox checkBox;
    }
    public BluetoothPrinter printerHelper;

    public PrintLogRepository dataSource;

    public int pageCount;


    public ArrayList<HashMap<String, String>> documents;

    /**
     * Positions are fixed: 1 document number, 2 type, 3 copies, 6 checked flag, 7 saved document,
     * 8 prefix. Reordering this array changes which value every lookup below reads.
     */
    public String[] documentKeys = {"RouteKey", "DocumentNumber", "DocumentType", "NoofCopies", "DocumentTypeDesc", "Availability", "IsChecked", "SavedDocument", "DocumentPrefix"};


    /**
     * Despite its name this holds report output. It is either the last built report or, for
     * accumulating profiles, all reports joined in order.
     */
    public String documentType = "";
    /**
     * Static, so the last parsed copy count is shared by every instance of this activity and
     * outlives it.
     */
    public static int activeInstances;
    public boolean isBusy = false;

    /**
     * Together with printAll, this chooses CopyPrinter over LabelPrinter for the combined-print
     * profiles after the loop.
     */
    public boolean autoPrint = true;
    public boolean printAll = false;
    /**
     * Passed to every CopyPrinter created here.
     */
    public int lastPosition = 0;
    public String pendingText = "";


    /**
     * Walks the document list and sends each checked document to the printer chosen by the
     * license-note profile and the route's printer model. The report is printed as many times as
     * the matching copy setting says. Some profiles collect the reports and print them together
     * after the loop.
     */
    @SuppressLint("NewApi")
    public void printSelectedDocuments() {
        // The page count restarts at zero for every print request.
        pageCount = 0;
        try {
            // Only the receipt and fiscal-link profiles need Bluetooth before anything is built.
            // Other profiles skip this check.
            if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_PROFILE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FISCAL_LINK_PROFILE)) {

                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null) {
                    Toast.makeText(this, R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!bluetooth.isEnabled()) {
                    // Nothing is retried after asking to enable Bluetooth. The user has to start
                    // printing again once it is on.
                    requestBluetoothEnable();
                    return;
                }
            }
            String transactionKeys = "";
            boolean writeLog = false;
            for (int i = 0; i < documents.size(); i++) {
                // For the shared-printer profile, the held connection is dropped before each
                // document. The comparison is case-sensitive, unlike most profile checks in this
                // method.
                if (printerHelper != null) {
                    if (printerHelper.connected) {
                        if (LocationConfig.getLicenseNote().equals(AppConstants.SHARED_PRINTER_PROFILE)) {
                            printerHelper.disconnect();
                        }
                    }
                }
                HashMap<String, String> dataMap = documents.get(i);
                // Only rows whose IsChecked value is exactly "1" are printed. A map without that
                // key throws, and the catch below logs it and ends the run.
                if (dataMap.get(documentKeys[6]).equals("1")) {
                    // The static field takes the document's NoofCopies. Going over the route's
                    // duplicate limit stops the whole run at this document, but documents earlier
                    // in the list have already been sent.
                    activeInstances = AppUtils.parseIntSafe(dataMap.get(documentKeys[3]));
                    if (activeInstances > RouteSettings.getDuplicateCopyLimit()) {
                        Toast.makeText(this, "Duplicate Copies Exceeded", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Holds the license note just before each accumulate check.
                    String prefixText;
                    int docType = AppUtils.parseIntSafe(dataMap.get(documentKeys[2]));
                    int prefixNumber = AppUtils.parseIntSafe(dataMap.get(documentKeys[8]));
                    String docNumber = dataMap.get(documentKeys[1]);
                    // Every selected document appends its number and a bar, so later printer calls
                    // get the keys of all documents so far. With documents A then B, A's copies
                    // get "A|" and B's copies get "A|B|".
                    transactionKeys += docNumber + "|";

                    if (docType == FlagHolder.defaultMode) {
                        int copyIndex = 1;
                        // The copy count comes from the route setting, not from the document's
                        // NoofCopies. A value of zero or less prints nothing, yet the document
                        // still counts as printed below.
                        while (copyIndex <= RouteSettings.getInvoiceCopies()) {
                            String reportName = buildReportFromXml(dataMap.get(documentKeys[7]), docType,
                                    prefixNumber, false);
                            AppUtils.writeTextFile(reportName, "OrderPrint.txt");
                            prefixText = LocationConfig.getLicenseNote();
                            // Profiles whose license note contains the multi-document tag send
                            // nothing per copy. Each copy's report is appended to documentType and
                            // printed once after the loop.
                            if (prefixText.contains(AppConstants.MULTI_DOCUMENT_TAG)) {
                                documentType += reportName;
                            } else {
                                // For all other profiles documentType holds only the latest
                                // report. Later calls in this copy that pass documentType send
                                // that same report.
                                documentType = reportName;
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_PROFILE)) {
                                    new ReceiptPrinter(this).printReceipt(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FISCAL_LINK_PROFILE)) {
                                    new FiscalPrinterLink(this).connect(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else {
                                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ORDER_PROFILE)) {
                                        new OrderPrinter(this).printOrder(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DIRECT_PROFILE)) {
                                        new PrinterConnection(this).printReport(reportName, transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE) ||
                                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_B) ||
                                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SHARED_PRINTER_PROFILE_C)) {

                                        // On the shared profiles, printer model 15 prints through
                                        // LabelPrinter with a logo chosen by license note and
                                        // location code. Other models use the held printerHelper
                                        // connection.
                                        if (RouteSettings.getPrinterModel() == 15) {
                                            String logoPath;
                                            // The two location codes only change the logo under
                                            // SHARED_PRINTER_PROFILE. PROFILE_C always gets its
                                            // own logo, and everything else falls back to the
                                            // default logo.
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
                                            new BluetoothPrinter2(this).printDocument("", reportName, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.PIN_PROFILE)) {
                                            if (RouteSettings.getPrinterModel() == 24) {
                                                new BluetoothPinPrinter().printText(this, reportName, transactionKeys);
                                            } else {
                                                new BluetoothPrinter2(this).printDocument("", reportName, transactionKeys);
                                            }
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_ALT_PROFILE)) {
                                            new BluetoothPrinter2(this).printDocument("", reportName, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                        .equalsIgnoreCase(AppConstants.SPECIAL_PROFILE)
                                        ) {
                                            new BluetoothPrinter2(this).printDocument("", reportName, transactionKeys);
                                        } else {
                                            if ((LocationConfig.getLicenseNote()
                                                    .equalsIgnoreCase(AppConstants.LABEL_PROFILE)) && (RouteSettings.getPrinterModel() == 11 || RouteSettings.getPrinterModel() == 12)) {
                                                new LabelPrinter(this).printLabel(reportName, "", transactionKeys);
                                            } else if ((RouteSettings.getPrinterModel() == 13) && (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LABEL_PROFILE))) {
                                                new LabelPrinter(this).printLabel(reportName, "", transactionKeys);
                                            } else {

                                                // The "AUJAN_JOR" literal is routed the same way as
                                                // COPY_PRINTER_PROFILE.
                                                if (LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR") || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COPY_PRINTER_PROFILE)) {
                                                    if (RouteSettings.getPrinterModel() == 7) {
                                                        // Printer model 7 prints through LabelPrinter. Other
                                                        // models print through CopyPrinter.
                                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                                    } else {
                                                        new CopyPrinter(this, lastPosition).printCopies(reportName, transactionKeys, "");
                                                    }
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) {
                                                    LabelPrinter labelPrinter = new LabelPrinter(this);
                                                    labelPrinter.printLabel(reportName, "ibfi_logo.bmp", transactionKeys);
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SYSTEM_PRINT_PROFILE)) {
                                                    if (RouteSettings.getPrinterModel() == 22) {
                                                        // Model 22 hands the file at reportName to the
                                                        // Android print framework as a job named "Document".
                                                        // Passing null attributes leaves the page setup to
                                                        // the framework's defaults.
                                                        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                                        File file = new File(reportName);
                                                        printManager.print("Document", new FilePrintAdapter(file), null);
                                                    } else {
                                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                                    }
                                                } else {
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
                            copyIndex++;
                        }

                    } else if (docType == 3) {
                        // Collection documents use the collection copy count, and each copy
                        // rebuilds the report from the saved document and its number.
                        for (int j = 1; j <= RouteSettings.getCollectionCopies(); j++) {
                            String reportName = createCollectionReport(dataMap.get(documentKeys[7]), docNumber, false);
                            AppUtils.writeTextFile(reportName, "CollectionPrint.txt");
                            // The shared-printer connection is dropped before every collection
                            // copy as well as before the document.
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

                                    // Printer model 7 prints through LabelPrinter. Other models
                                    // print through CopyPrinter.
                                    if (RouteSettings.getPrinterModel() == 7) {
                                        new LabelPrinter(this).printLabel(reportName, "", transactionKeys);
                                    } else {
                                        new CopyPrinter(this, lastPosition).printCopies(reportName, transactionKeys, "");
                                    }
                                } else if(LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL")){

                                    // documentType was just set to reportName, so this sends the
                                    // current copy's report.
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
                                                Thread.sleep(30000);
                                            }
                                        }
                                    } else {
                                        LabelPrinter labelPrinter = new LabelPrinter(this);
                                        labelPrinter.printLabel(reportName, "", transactionKeys);
                                    }
                                }
                            }

                        }
                        // A collection document ends the scan of the remaining documents
                        break;
                    } else if (docType == 2 || docType == 10) {

                        // Document types 2 and 10 share the invoice copy count. Any type other
                        // than these, 3 and FlagHolder.defaultMode prints nothing but is still
                        // marked as printed.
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
                            // For invoices the NAV profile accumulates as well, in addition to the
                            // multi-document profiles.
                            if (prefixText.equalsIgnoreCase(AppConstants.NAV_PROFILE) || LocationConfig.getLicenseNote().contains(AppConstants.MULTI_DOCUMENT_TAG)) {
                                documentType += reportName;
                            } else {
                                documentType = reportName;
                                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_PROFILE)) {
                                    new ReceiptPrinter(this).printReceipt(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FISCAL_LINK_PROFILE)) {
                                    new FiscalPrinterLink(this).connect(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                } else {
                                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ORDER_PROFILE)) {
                                        new OrderPrinter(this).printOrder(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.CASH_PROFILE)) {
                                        new BluetoothPrinter3(this).connect(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ZWD_PROFILE)) {
                                        new ZwdBluetoothPrinter(this).connect(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);
                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.DIRECT_PROFILE)) {
                                        // Here documentType equals reportName, set just above.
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
                                            Thread.sleep(30000);
                                        }
                                    } else {
                                        if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_PROFILE)) {
                                            new BluetoothPrinter2(this).printDocument("", documentType, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.PIN_PROFILE)) {
                                            if (RouteSettings.getPrinterModel() == 24) {
                                                new BluetoothPinPrinter().printText(this, documentType, transactionKeys);
                                            } else {
                                                new BluetoothPrinter2(this).printDocument("", documentType, transactionKeys);
                                            }
                                        } else if (LocationConfig.getLicenseNote()
                                                .equalsIgnoreCase(AppConstants.BLUETOOTH2_ALT_PROFILE)) {
                                            new BluetoothPrinter2(this).printDocument("", documentType, transactionKeys);
                                        } else if (LocationConfig.getLicenseNote()
                                                        .equalsIgnoreCase(AppConstants.SPECIAL_PROFILE)
                                        ) {
                                            new BluetoothPrinter2(this).printDocument("", documentType, transactionKeys);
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
                                                        new CopyPrinter(this, lastPosition).printCopies(documentType, transactionKeys, "");
                                                    }
                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.CUSTOM_PROFILE)) {

                                                    new CustomProfilePrinter(this).printReport(getOrderReport(dataMap.get(documentKeys[7]), docType), transactionKeys);

                                                } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_E) ||
                                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_F) ||
                                                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_G)) {
                                                    // Printer model 23 prints through LabelPrinter.
                                                    // Other models go through PrintJob.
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
                                                    // EXCLUDED_K sends nothing per copy. It also has no
                                                    // branch after the loop, so its documents are never
                                                    // printed by this method.
                                                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_K)) {
                                                        //Do Nothing
                                                    } else if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SYSTEM_PRINT_PROFILE)) {
                                                        // Model 22 uses the Android print framework. Other
                                                        // models use LabelPrinter.
                                                        if (RouteSettings.getPrinterModel() == 22) {
                                                            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                                                            File file = new File(documentType);
                                                            printManager.print("Document", new FilePrintAdapter(file), null);
                                                        } else {
                                                            LabelPrinter labelPrinter = new LabelPrinter(this);
                                                            labelPrinter.printLabel(documentType, "", transactionKeys);
                                                        }
                                                    } else {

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
                    // This flag is set for each selected document that reaches the end of its
                    // branch. It decides between printing afterwards and showing the "no document
                    // selected" message.
                    writeLog = true;
                }
            }

            // After the loop only the combined-print profiles and the NAV or multi-document
            // profiles print the collected documentType. Every other profile returns here, and
            // documentType keeps the last report until the next run overwrites it.
            if (writeLog) {
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COMBINED_PRINT_PROFILE_A) ||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.COMBINED_PRINT_PROFILE_B)) {
                    // autoPrint or printAll sends the collected reports through CopyPrinter with a
                    // fixed logo. Otherwise they go to LabelPrinter without a logo.
                    if (autoPrint || printAll) {
                        CopyPrinter copy = new CopyPrinter(this,lastPosition);
                        copy.printCopies(documentType, transactionKeys, "logo_iffco_ksa_reverse.png");
                    } else {
                        LabelPrinter labelPrinter = new LabelPrinter(this);
                        labelPrinter.printLabel(documentType, "", transactionKeys);
                    }
                }
                else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.NAV_PROFILE)||
                        LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MULTI_DOCUMENT_TAG)) {
                    // A tagged log line is written before the NAV-style batch print.
                    FileLogger.writeTaggedLog("btnPrint", getClass().getSimpleName(), 2, "NAV");
                    LabelPrinter labelPrinter = new LabelPrinter(this);
                    labelPrinter.printLabel(documentType, "", transactionKeys);
                } else {
                    return;
                }
                // Clearing here makes the next print request start from an empty buffer. Without
                // it, accumulating profiles would reprint the previous run's reports.
                documentType = "";

            } else {
                Toast.makeText(this, getString(R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Any exception, including a missing map value or a printer call that throws, is
            // logged and ends the run. Documents sent before the failure stay sent.
            FileLogger.logException("generateReportforPrint", ex, PrintTransaction.class.getSimpleName());
        }
    }


}
