package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.core.data.CustomerSession;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.report.PrintLogRepository;
import app.printing.BluetoothPrinter;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.FlagHolder;

import com.evdenor.xnappsales.ulca.R;
import java.util.ArrayList;
import java.util.HashMap;

public class PrintTransaction extends XnappBaseActivity {

    public ArrayList<HashMap<String, String>> pendingDocuments = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> documents;
    /**
     * Code elsewhere reads these keys by index (1, 2, 3, 6, 7), so their order must not change.
     */
    public String[] documentKeys = new String[]{"RouteKey", "DocumentNumber", "DocumentType", "NoofCopies", "DocumentTypeDesc", "Availability", "IsChecked", "SavedDocument", "DocumentPrefix"};
    public String lastKey = "";
    public ListView listView;
    public CheckBox selectAllBox;
    public BluetoothPrinter printerHelper;
    public PrintLogRepository dataSource;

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
                            // Re-arm at once so only the single programmatic change is ignored and
                            // the next user tap runs the loop again.
                            PrintTransaction.setEnabled(PrintTransaction.this, true);
                            return;
                        } else {
                            for (int i = 0; i < PrintTransaction.getDocumentList(PrintTransaction.this).size(); i++) {
                                HashMap<String, String> order = (HashMap<String, String>) PrintTransaction.getDocumentList(PrintTransaction.this).get(i);
                                if (b) {
                                    order.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "1");
                                    PrintTransaction.getDocumentList(PrintTransaction.this).set(i, order);
                                    PrintTransaction.updateMainListDetails(PrintTransaction.this, order);
                                } else {
                                    order.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "0");
                                    PrintTransaction.getDocumentList(PrintTransaction.this).set(i, order);
                                    PrintTransaction.updateMainListDetails(PrintTransaction.this, order);
                                }
                            }
                            // A new adapter is built because its constructor also stores this list
                            // as the activity's document list, keeping both on the same instance.
                            PrintTransaction.getListView(PrintTransaction.this).setAdapter(new PrintTransactionAdapter(PrintTransaction.this, R.layout.print_transaction_main, PrintTransaction.getDocumentList(PrintTransaction.this)));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("initialize - onCheckedChanged", ex, getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, PrintTransaction.class.getSimpleName());
        }
    }

    public final int countSelected(){
        int selCnt = 0;
        for (int i = 0; i < documents.size(); i++) {
            HashMap<String, String> doc = documents.get(i);
            // Every map must hold an IsChecked value; a missing one throws NullPointerException
            // here.
            if (doc.get(documentKeys[6]).equals("1")) {
                selCnt++;
            }
        }
        return selCnt;
    }

    public class ItemHolder {
        public TextView tvDocNumber;
        public TextView tvNoofCopies;
        public CheckBox chkbox;
    }

    public class PrintTransactionAdapter extends BaseAdapter {

        public int resource;

        public PrintTransactionAdapter(Context context1, int resource1, ArrayList<HashMap<String, String>> datalist) {
            // This replaces the activity's document list, so the adapter and the activity always
            // share one list.
            PrintTransaction.setDocumentList(PrintTransaction.this, datalist);
            this.resource = resource1;
        }

        @Override
        public int getCount() {
            return PrintTransaction.getDocumentList(PrintTransaction.this).size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read the shared list by position, so getItem and getItemId are not used for
            // binding.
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
                    holder.tvDocNumber.setText(((HashMap<String, String>) PrintTransaction.getDocumentList(PrintTransaction.this).get(position)).get(PrintTransaction.getDocumentKeys(PrintTransaction.this)[1]));
                    holder.tvNoofCopies.setText(((HashMap<String, String>) PrintTransaction.getDocumentList(PrintTransaction.this).get(position)).get(PrintTransaction.getDocumentKeys(PrintTransaction.this)[3]));
                    final HashMap<String, String> item = (HashMap<String, String>) PrintTransaction.getDocumentList(PrintTransaction.this).get(position);
                    if (item.get(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6]).equals("1")) {
                        holder.chkbox.setChecked(true);
                    } else {
                        holder.chkbox.setChecked(false);
                    }

                    // The listener is replaced on every bind so that it writes to this row's
                    // current map and position.
                    holder.chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                item.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "1");
                                PrintTransaction.getDocumentList(PrintTransaction.this).set(position, item);
                                PrintTransaction.updateMainListDetails(PrintTransaction.this, item);
                            } else {
                                item.put(PrintTransaction.getDocumentKeys(PrintTransaction.this)[6], "0");
                                PrintTransaction.getDocumentList(PrintTransaction.this).set(position, item);
                                PrintTransaction.updateMainListDetails(PrintTransaction.this, item);
                                // Clearing the flag before unchecking the header makes the header
                                // listener skip its loop, so unticking one row does not untick
                                // every other row.
                                PrintTransaction.setEnabled(PrintTransaction.this, false);
                                PrintTransaction.getSelectAllCheckBox(PrintTransaction.this).setChecked(false);
                                // Re-enable here as well, because setChecked(false) fires no
                                // change event when the header is already unchecked, and the flag
                                // would otherwise stay cleared.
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

    public final String shareDocument() {
        String fileText = "";
        try {
            AppLogger.writeTaggedLog("shareDocument", this.getClass().getSimpleName(), 2, "NAV");

            boolean selFound = false;
            // Each selected document of a matching type overwrites fileText, so only the last one
            // is shared. Selected documents of other types still count as a selection.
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
            if (!selFound) {
                Toast.makeText(this, getString(R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            } else if (fileText != null) {
                // If no selected document has a matching type, fileText stays empty, and neither a
                // mail nor a toast appears.
                if(!fileText.trim().equals("")){
                    String[] attachFiles = null;

                    // KITKAT and later attach a PDF, with the spreadsheet added for one license
                    // note. Older versions get a text file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_EXTRA_ATTACHMENT)) {
                            attachFiles = new String[]{"OrderDocument.pdf", AppConstants.ORDER_REPORT_XLSX};
                        } else {
                            attachFiles = new String[]{"OrderDocument.pdf"};
                        }
                    } else {
                        attachFiles = new String[]{"OrderDocument.txt"};
                    }
                    AppUtils.sendMail(CustomerSession.getCustomerStatus(), 1, getString(R.string.LblText_OrderReport), attachFiles);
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
                // -1 is Activity.RESULT_OK; printing runs only when request 1 succeeds.
                if (resultCode == -1) {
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

        // Finish before the layout is set and return so that no views, printer or receiver are
        // created for a second instance.
        if (AppUtils.checkActivityLoaded(this) == true) {
            finish();
            return;
        }
        setContentView(R.layout.print_transaction);

        try {
            printerHelper = new BluetoothPrinter(this);
            dataSource = new PrintLogRepository(this);
            initViews();

            // The route type decides which mode is passed: 4 uses defaultMode, 6 uses 10, and any
            // other uses 2.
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
            // Only senders holding the named permission can deliver to this receiver. It is
            // unregistered in onDestroy.
            registerReceiver(printResultReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
            // Items 137 and 138 need both the extra-menu license note and their own config value
            // of 1.
            footerToolbar.getMenu().findItem(137).setVisible((LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_EXTRA_MENU) && LocationConfig.getMinTender() == 1));
            footerToolbar.getMenu().findItem(138).setVisible((LocationConfig.getLicenseNote().contains(AppConstants.LICENSE_EXTRA_MENU) && LocationConfig.getMaxLineItems() == 1));
            // getDefaultQty must have at least two characters. A shorter value throws, the catch
            // below takes it, and the rest of this setup is skipped.
            footerToolbar.getMenu().findItem(107).setVisible(LocationConfig.getDefaultQty().charAt(0) == '1');
            footerToolbar.getMenu().findItem(139).setVisible(LocationConfig.getDefaultQty().charAt(1) == '1');
            AppLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, PrintTransaction.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "PrintTransaction - onDestroy");
        try {
            if (printerHelper != null) {
                printerHelper.disconnect();
            }
            // This throws if onCreate finished or failed before registering, so the catch keeps
            // that from stopping super.onDestroy.
            unregisterReceiver(printResultReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
