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

public class PrintTransaction extends XnappBaseActivity {
    public static int activeInstances = 0;
    public ListView listView;
    public CheckBox selectAllBox;
    public BluetoothPrinter printerHelper;
    public String lastKey;
    public int lastPosition;
    public PrintLogRepository dataSource;
    public ArrayList<HashMap<String, String>> documents;
    public String[] documentKeys;
    public ArrayList<HashMap<String, String>> pendingDocuments;
    public int pageCount;
    public String documentType;
    public boolean enabled, isBusy, autoPrint;
    public boolean printAll;

    public PrintTransaction() {
        pendingDocuments = new ArrayList<>();
        enabled = true;
        // Order matters because fields are read by index: 1 is the document number, 3 the copy
        // count and 6 the checked flag, so inserting or reordering keys changes what those reads
        // see.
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

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT")) {
                // An empty document number ends handling before the status is read, so even
                // failure statuses show no message in that case.
                if (intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase(""))
                    return;
                int status = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
                String docNumbers = intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");
                // Status 2 is the only success path; 0, 1 and 3 to 7 only show a message and leave
                // the list unchanged.
                if (status == 0) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG).show();
                } else if (status == 1) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_PrintError), Toast.LENGTH_LONG).show();
                } else if (status == 3) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG).show();
                } else if (status == 2) {
                    if (docNumbers != null) {
                        // split takes a regex, so the pipe is escaped; "A1|A2" gives two document
                        // numbers.
                        String[] docs = docNumbers.split("\\|");
                        for (String docNo : docs) {
                            if (!docNo.equals("") && docNo.length() > 0) {
                                // There is no break, so every row carrying this document number is
                                // updated, not just the first.
                                for (int i = 0; i < PrintTransaction.this.documents.size(); i++) {
                                    HashMap<String, String> hMap = PrintTransaction.this.documents.get(i);
                                    if (hMap.get(PrintTransaction.this.documentKeys[1]).equals(docNo)) {
                                        // Each successful print adds one copy, e.g. "2" becomes
                                        // "3".
                                        int count = AppUtils.parseIntSafe(hMap.get(PrintTransaction.this.documentKeys[3]));
                                        hMap.put(PrintTransaction.this.documentKeys[3], String.valueOf(count + 1));
                                        // Clearing the checked flag unselects the printed document
                                        // so it is not sent again with the next selection.
                                        hMap.put(PrintTransaction.this.documentKeys[6], "0");
                                        PrintTransaction.this.documents.set(i, hMap);
                                        PrintTransaction.this.updateMainListDetails(hMap);
                                    }
                                }
                                // The print log is updated for every non-empty document number,
                                // whether or not a list row matched it.
                                PrintTransaction.this.dataSource.updatePrintLog(docNo);
                            }
                            // When the license note equals the XML print mode, the output was an
                            // XML file, so the message says so instead of reporting a completed
                            // print.
                            Toast.makeText(PrintTransaction.this, LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.PRINT_MODE_XML) ? "XML Created" : PrintTransaction.this.getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Select-all is cleared and the adapter rebuilt so the list shows the new copy
                    // counts and the cleared checks.
                    PrintTransaction.this.selectAllBox.setChecked(false);
                    PrintTransaction.this.listView.setAdapter(new PrintTransactionAdapter(PrintTransaction.this, R.layout.print_transaction_main, PrintTransaction.this.documents));
                } else if (status == 4) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG).show();
                } else if (status == 5) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG).show();
                } else if (status == 6) {
                    // The configured printer address is put in front of the message so the user
                    // sees which printer is not paired.
                    Toast.makeText(PrintTransaction.this, AppConfig.btPrinterAddress  + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG).show();
                } else if (status == 7) {
                    Toast.makeText(PrintTransaction.this, getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * These static helpers read or write one instance's fields; the setters return the value they
     * assigned.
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
        return transaction.countSelected();
    }

    public static int getPageCount(PrintTransaction transaction) {
        return transaction.pageCount;
    }
}
