/*
 * Lists the collection entries returned by SalesReportRepository, each showing customer, mode and
 * amount, and totals them per payment mode. A long press on an entry can void it. onCreate runs
 * initViews, loadCollectionData and setItemListeners in that order: loading fills the views that
 * initViews looks up, and the long-press handler reads rows that loading put into collectionRows.
 * collectionRows is the shared state: the adapter displays it and deletePreviousData reads it by
 * list position, so a list position must equal the index into collectionRows. After a void the
 * whole list is rebuilt. A worker thread may reset the location quota and post its result code to
 * messageHandler on the main thread.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ReadOnlyListAdapter;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.SalesReportRepository;
import app.data.VoidTransaction;
import app.report.PrintLogRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ReportsCollection extends Activity {
    public ListView listView;
    public ArrayList<HashMap<String, String>> collectionRows;
    public TextView cashCountView, chequeCountView, totalCountView, mmtCountView, totalCountMmtView;
    public boolean callingFromRepair;
    public ProgressDialog progressDialog;
    /**
     * Passed unchanged to ReadOnlyListAdapter together with displayColumns each time the list is
     * rebuilt.
     */
    public float columnWeights[] = new float[]{7, 4, 1, 2};
    /**
     * Created in initViews. deletePreviousData uses it to void a transaction and then mark it
     * void.
     */
    public VoidTransaction visitHelper = null;

    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after a configuration change so that strings loaded later use
        // it.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When checkActivityLoaded returns true, the activity finishes before any layout is set.
        // The return keeps initViews and the data load from running on an activity that is
        // closing.
        if (AppUtils.checkActivityLoaded(this)) {
            this.finish();
            return;
        }
        setContentView(R.layout.reports_colln_layout);
        this.initViews();
        this.loadCollectionData();
        this.setItemListeners();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ReportsCollection - onDestroy");
        super.onDestroy();
    }

    public final void initViews() {
        // This flag also decides whether loadCollectionData closes the repository's database once
        // the load is done.
        callingFromRepair = getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        listView = (ListView) findViewById(R.id.listView_ReportsColln);
        collectionRows = new ArrayList<HashMap<String, String>>();
        cashCountView = (TextView) findViewById(R.id.txt_cashCount);
        chequeCountView = (TextView) findViewById(R.id.txt_ChequeCount);
        totalCountView = (TextView) findViewById(R.id.txt_TotalCount);
        visitHelper = new VoidTransaction(this);
        mmtCountView = (TextView) findViewById(R.id.txt_MMTCount);
        TextView totalView = (TextView) this.findViewById(R.id.txt_Total);
        LinearLayout mmtLayout = (LinearLayout) this.findViewById(R.id.layputMMT);
        totalCountMmtView = (TextView) findViewById(R.id.txt_TotalCountMMT);

        // A scale of 1 shows the MMT row, and the grand total goes to totalCountMmtView. Any other
        // value hides that row and shows the plain total views instead. loadCollectionData writes
        // the total to the matching view on the same test.
        if (AppConfig.exchangeRateScale == 1) {

            mmtLayout.setVisibility(View.VISIBLE);//if applicable set the visibility as visible
        } else {

            mmtLayout.setVisibility(View.GONE);//if not applicable set the visibility as gone
            totalView.setVisibility(View.VISIBLE);
            totalCountView.setVisibility(View.VISIBLE);
        }
        // The screen starts full screen. onToggleStatusbar swaps these two flags for a while and
        // then restores them.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    }

    public final void loadCollectionData() {
        try {
            // Clearing first stops rows from doubling when this runs again after a void.
            collectionRows.clear();

            String displayColumns[] = new String[]{"customerName", "mode", "amount"};

            String customerNameColumn = "CustomerNameA";
            String customerNameColumnA = "CustomerName";

            // With no language set, or the English label, the name is read from CustomerName and
            // falls back to CustomerNameA. Any other language reads CustomerNameA first and falls
            // back to CustomerName. For example, in English an empty CustomerName shows the
            // CustomerNameA value.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                customerNameColumn = "CustomerName";
                customerNameColumnA = "CustomerNameA";
            }

            // Totals add up the raw Amount doubles. Only the final sums are formatted, so per-row
            // rounding in the displayed amounts does not enter the totals.
            double cashAmount = 0;
            double chequeAmount = 0;
            double mmtAmount = 0;
            SalesReportRepository salesReportRepository = new SalesReportRepository(this);
            Cursor collCursor = salesReportRepository.getCollectionReport(callingFromRepair);
            if (collCursor != null) {
                if (collCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> rowData = new HashMap<String, String>();

                        String customerName = collCursor.getString(collCursor.getColumnIndex(customerNameColumn));
                        if (customerName == null || customerName.length() == 0)
                            customerName = collCursor.getString(collCursor.getColumnIndex(customerNameColumnA));
                        String mode = collCursor.getString(collCursor.getColumnIndex("Mode"));
                        String amount = AppUtils.formatDecimal(collCursor.getDouble(collCursor.getColumnIndex("Amount")));
                        // A row with a null Mode is skipped completely: it is not listed and not
                        // counted in any total.
                        if (mode != null) {
                            rowData.put(displayColumns[0], customerName);
                            rowData.put(displayColumns[1], mode);
                            rowData.put(displayColumns[2], amount);
                            rowData.put("DocumentNumber", collCursor.getString(collCursor.getColumnIndex("DocumentNumber")));
                            rowData.put("TransactionKey", collCursor.getString(collCursor.getColumnIndex("TransactionKey")));
                            rowData.put("DivisionID", collCursor.getString(collCursor.getColumnIndex("DivisionID")));
                            rowData.put("LoyaltyPoints", collCursor.getString(collCursor.getColumnIndex("LoyaltyPoints")));
                            rowData.put("CustomerID", collCursor.getString(collCursor.getColumnIndex("CustomerID")));
                            // Modes are compared ignoring case, so "CASH" counts as cash. Any mode
                            // other than Cash or Chq adds to the MMT total only when the scale is
                            // 1; otherwise it is listed but counted nowhere. Example: Cash 10, chq
                            // 5 and a third mode 3 give a total of 18 with scale 1, and 15
                            // otherwise.
                            if (mode.compareToIgnoreCase("Cash") == 0) {
                                cashAmount += collCursor.getDouble(collCursor.getColumnIndex("Amount"));
                            } else if (mode.compareToIgnoreCase("Chq") == 0) {
                                chequeAmount += collCursor.getDouble(collCursor.getColumnIndex("Amount"));
                            } else if (AppConfig.exchangeRateScale == 1) {
                                mmtAmount += collCursor.getDouble(collCursor.getColumnIndex("Amount"));
                            }


                            // deletePreviousData later reads DocumentNumber, TransactionKey,
                            // DivisionID, LoyaltyPoints and CustomerID from this map.
                            collectionRows.add(rowData);
                        }
                    }
                    while (collCursor.moveToNext());
                }
                // Each row is already copied into its own map, so the cursor can be closed before
                // the adapter is built.
                collCursor.close();
                //Generate custom list and display on screen
                ListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview,
                        displayColumns, collectionRows, columnWeights, 3, -1);

                // A new adapter is set on every load, so the list shows the freshly rebuilt
                // collectionRows.
                listView.setAdapter(adapter);

                cashCountView.setText(AppUtils.formatDecimal(cashAmount));
                chequeCountView.setText(AppUtils.formatDecimal(chequeAmount));

                // The MMT text is set even when its layout is hidden.
                this.mmtCountView.setText(AppUtils.formatDecimal(mmtAmount));

                // With scale 1 the grand total includes MMT and goes to the MMT row. Otherwise it
                // is cash plus cheque and goes to the plain total view.
                if (AppConfig.exchangeRateScale == 1) {
                    totalCountMmtView.setText(AppUtils.formatDecimal(cashAmount + chequeAmount + mmtAmount));
                } else {
                    totalCountView.setText(AppUtils.formatDecimal(cashAmount + chequeAmount));
                }

            }
            // The repository's database is closed here only on the repair path; this method does
            // not close it otherwise.
            if (callingFromRepair) {
                salesReportRepository.localDatabase.close();
            }

        } catch (Exception ex) {
            // Any exception is logged and swallowed; views set before the failure keep their new
            // values.
            FileLogger.logException("loadReportsCollnData", ex, ReportsCollection.class.getSimpleName());
        }
    }

    public final void setItemListeners() {
        try {
            // A long press asks for confirmation. Yes voids the row at the captured position and
            // reloads the list; No only dismisses the dialog.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               final int position, long id) {
                    new AlertDialog.Builder(ReportsCollection.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_DelPrevVisit))
                            .setMessage(getString(R.string.Msg_DelPrevVisitMSG))
                            .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete must come before the reload. deletePreviousData
                                    // reads collectionRows by position, and loadCollectionData
                                    // clears and rebuilds that list.
                                    ReportsCollection.this.deletePreviousData(position);
                                    ReportsCollection.this.listView.invalidate();
                                    loadCollectionData();
                                }

                            })
                            .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) dialog.dismiss();
                                }
                            }).show();
                    // Returning false leaves the long click marked as not consumed.
                    return false;
                }
            });

        } catch (Exception ex) {
            FileLogger.logException("setOnClickProperty", ex, ReportsCollection.class.getSimpleName());
        }
    }

    public final void deletePreviousData(int position) {
        try {
            // Voiding comes first. The promotion update, void flag, location quota reset and
            // print-log delete run only when voidARTransaction returns true. Integer.valueOf
            // throws on a null or non-numeric value, which skips all of them through the catch;
            // the promotion call uses parseIntSafe instead.
            if (visitHelper.voidARTransaction(Integer.valueOf(collectionRows.get(position).get("TransactionKey")),
                    Integer.valueOf(collectionRows.get(position).get("DivisionID")),
                    Integer.valueOf(collectionRows.get(position).get("LoyaltyPoints")), Integer.valueOf(collectionRows.get(position).get("CustomerID")))) {
                // The quota is updated for the row's CustomerID.
                PromotionQueries.updatePromotionQuota(this, AppUtils.parseIntSafe(collectionRows.get(position).get("TransactionKey")), AppUtils.parseIntSafe(collectionRows.get(position).get("CustomerID")));
                // Marks the voided transaction by its TransactionKey.
                visitHelper.updateVoidIndicator(Integer.valueOf(collectionRows.get(position).get("TransactionKey")));

                // The location quota reset runs only when getMaxRetries returns 1. It runs on a
                // worker thread behind a progress dialog, which messageHandler dismisses.
                if (LocationConfig.getMaxRetries() == 1) {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.LblText_Location_QuotaLoading));
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The returned Message is posted to messageHandler. The customer id
                            // here comes from CustomerData, not from the selected row.
                            messageHandler.sendMessage(DbCommon.resetPreviousLocationQuota(ReportsCollection.this, CustomerData.getCustomerId()));
                        }
                    }).start();
                }

                //Delete the print entry
                PrintLogRepository printLogRepository = new PrintLogRepository(this);
                // Removes the print entry by the row's DocumentNumber. This runs straight after
                // the worker thread starts, without waiting for it.
                printLogRepository.deletePrintLog(collectionRows.get(position).get("DocumentNumber"));
            }
        } catch (Exception ex) {
            FileLogger.logException("deletePreviousData", ex, ReportsCollection.class.getSimpleName());
        }
    }


    /**
     * Dismisses the progress dialog, then turns msg.what into an error text. A non-empty text is
     * logged and shown. An empty text with what equal to 1 resets the promotion quota and shows a
     * success toast. An empty text with any other code only dismisses the dialog.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String syncCommErrorMessage = AppUtils.getSyncErrorMessage(msg.what);

            // getSyncErrorMessage has to return a non-null string, or isEmpty throws here.
            if (!syncCommErrorMessage.isEmpty()) {
                FileLogger.writeTaggedLog("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(ReportsCollection.this, syncCommErrorMessage, Toast.LENGTH_LONG).show();
            } else if (syncCommErrorMessage.isEmpty() && msg.what == 1) {
                PromotionQueries.resetPromotionQuota(ReportsCollection.this);
                FileLogger.writeTaggedLog("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5, "TRACE");
                Toast.makeText(ReportsCollection.this, ReportsCollection.this.getString(R.string.LblText_Location_QuotaUpdated), Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Shows the status bar, then restores full screen after AppConstants.statusBarTimeout
     * milliseconds. The Timer fires on its own thread, so the window changes go through
     * runOnUiThread. cancel ends that Timer after its single run, and each call creates a new
     * Timer.
     */
    public void onToggleStatusbar(View v) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Timer statusbarTimer = new Timer();
            statusbarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    statusbarTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarTimeout);
        } catch (Exception ex) {
            FileLogger.logException("onToggleStatusbar", ex, ReportsCollection.class.getSimpleName());
        }
    }
}
