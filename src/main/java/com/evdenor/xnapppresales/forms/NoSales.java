/*
 * Lists no-sale reasons and records the reason the user taps. For a normal visit, submitReason
 * writes a transaction header with order type 4 and the reason code for the current customer, sets
 * the customer's status from a geofence distance check, then may open proof-of-delivery capture
 * depending on route type and AppConfig.rowHeight. For unserviced customers it instead records the
 * reason against one customer, or against every customer in UnservicedCustomer's static
 * unservicedList. Intent extras read in initViews choose the path, and the back key is refused
 * when the calling screen is ORDER_REQUEST_STATUS.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.TransactionRecord;
import app.data.UnservicedCustomers;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NoSales extends XnappBaseActivity {

    public ListView reasonList;
    public ArrayList<HashMap<String, String>> reasonItems;
    /**
     * Set from the tapped row just before submitReason runs; 0 is only the initial value.
     */
    public int selectedReasonId = 0;
    /**
     * Keys of each row map: index 0 holds the description and index 1 the id. The adapter receives
     * reasonColumns.length - 1, which is 1.
     */
    public String[] reasonColumns = {"Desc", "Id"};
    public float[] reasonWeights = new float[]{3, 3};
    public boolean isUnservicedCustomer;
    public int customerId;
    /**
     * Stays null unless the CallingScreen extra is present; onKeyDown compares it ignoring case.
     */
    public String callingScreen = null;
    public static String callingScreenKey = "CallingScreen";

    /**
     * METHOD TO LOAD REASON LIST
     */
    public final void loadReasonList(Cursor cursor) {

        try {
            // Cursor column 3 becomes the description and column 0 the id. Rows are appended to
            // reasonItems, and an empty cursor still gets an adapter with no rows.
            if (cursor.moveToFirst()){
                do{
                    HashMap<String, String> row = new HashMap<>();
                    row.put(reasonColumns[0], cursor.getString(3));
                    row.put(reasonColumns[1], cursor.getString(0));

                    reasonItems.add(row);
                }while(cursor.moveToNext());
            }

            ReadOnlyListAdapter reasonAdapter = new ReadOnlyListAdapter(NoSales.this, R.layout.common_listview, reasonColumns, reasonItems, reasonWeights, reasonColumns.length - 1, -1);
            reasonList.setAdapter(reasonAdapter);
            // A tap submits at once: the row's id string is parsed with Integer.valueOf into
            // selectedReasonId, then submitReason runs.
            reasonList.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedReasonId = Integer.valueOf(reasonItems.get(position).get(reasonColumns[1]));
                    submitReason();
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("loadReasonSpinnerData", ex, NoSales.class.getSimpleName());
        } finally {
            // The cursor is closed whether loading succeeded or not; a null cursor throws at
            // moveToFirst, that exception is logged, and close is skipped.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onSwipeRight()
    {
        // A right swipe returns RESULT_CANCELED and records nothing.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * METHOD TO CALL ON DONE
     */
    public final void submitReason() {
        FileLogger.writeTaggedLog("btnDone", NoSales.class.getSimpleName(), 2, "NAV");
        try
        {
            if(isUnservicedCustomer)
            {
                UnservicedCustomers unservicedCustomers = new UnservicedCustomers(NoSales.this);

                // A nonzero CustomerId extra updates only that customer; 0 updates every customer
                // whose CustomerID appears in UnservicedCustomer.unservicedList.
                if(customerId!=0){
                    unservicedCustomers.updateUnservicedByCustomer(customerId,selectedReasonId);
                }
                else
                {
                    ArrayList<Integer> customeridlist = new ArrayList<Integer>();
                    HashMap<String, String> cusmap = new HashMap<>();
                    for (int i=0;i<UnservicedCustomer.unservicedList.size();i++)
                    {
                        cusmap= new HashMap<>();

                        cusmap=UnservicedCustomer.unservicedList.get(i);

                        // Each CustomerID string is parsed with Integer.valueOf; a missing or
                        // non-numeric value throws and is logged by the outer catch before any
                        // update runs.
                        customeridlist.add(Integer.valueOf(cusmap.get("CustomerID")));

                    }


                    unservicedCustomers.updateUnservicedAll(customeridlist,selectedReasonId);
                }
                setResult(RESULT_OK, new Intent());

                finish();
            }
            else
            {
                TransactionRecord transactionRecord = new TransactionRecord(NoSales.this);
                // Order type 4 marks the header as a no-sale record; the reason id is stored as a
                // string reason code.
                transactionRecord.setOrderType(4);
                transactionRecord.setDivisionId(CreditControl.getDivisionId());
                transactionRecord.setNoSaleReasonCode(String.valueOf(selectedReasonId));
                transactionRecord.insertTransactionHeader(CustomerData.getCustomerId());

                //To update the customer status if geofencing is enabled
                checkGeofenceStatus();

                Toast.makeText(NoSales.this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();
                // The result is set before any dialog or capture screen opens, so a later finish
                // still returns RESULT_OK.
                setResult(RESULT_OK, new Intent());

                // Only route type 4 offers proof-of-delivery capture: rowHeight 1 asks first, 2
                // opens capture directly, and any other value finishes.
                if(RouteControlDao.getRouteType() == 4)
                {
                    if(AppConfig.rowHeight == 1)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NoSales.this);
                        builder.setTitle(getString(R.string.Msg_Prompt));
                        // setCancelable(false) forces an explicit Yes or No; No dismisses the
                        // dialog and finishes.
                        builder.setMessage(getString(R.string.Msg_DoYouWantTakeSignature)).setCancelable(
                                false).setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                                        startCapturePod();
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else if(AppConfig.rowHeight == 2)
                    {
                        startCapturePod();
                    }
                    else
                        finish();
                }
                else
                    finish();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("btnDone", ex, NoSales.class.getSimpleName());
        }
    }

    /**
     * METHOD TO INITIALIZE VIEWS AND DATA
     */
    public final void initViews() {
        try
        {
            // The list is created before loadReasonList appends rows to it.
            reasonItems = new ArrayList<>();
            reasonList = (ListView)findViewById(R.id.listView_NoSales);
            customerId = getIntent().getIntExtra("CustomerId", 0);
            isUnservicedCustomer = getIntent().getBooleanExtra("Unserviced", false);
            if(getIntent().getStringExtra(callingScreenKey) != null)
                callingScreen = getIntent().getStringExtra(callingScreenKey);

            TextView customerName = (TextView)findViewById(R.id.txtCustomerName);

            if(!isUnservicedCustomer)
            {
                customerName.setText(CustomerData.getCustomerName());
            }
            else
            {
                // For the all-customers unserviced case there is no single name, so the label is
                // hidden.
                if(customerId==0){
                    customerName.setVisibility(View.GONE);
                }
                else
                {
                    customerName.setText(getIntent().getStringExtra("CustomerName"));
                }
            }

            // The returned cursor is consumed and closed by loadReasonList.
            loadReasonList(DbCommon.getReasonList(NoSales.this, 6));
        }
        catch (Exception ex)
        {
            FileLogger.logException("initialize", ex, NoSales.class.getSimpleName());
        }
    }

    public final void checkGeofenceStatus()
    {
        // The start coordinates stay 0 when the customer has no geocode row.
        double startGeoCodeX = 0, startGeoCodeY = 0;
        CustomerOperations customerOperations = new CustomerOperations(this);
        Cursor cursor = customerOperations.getCustomerGeoCode(CustomerData.getCustomerId());
        if(cursor!=null)
        {
            if(cursor.moveToFirst())
            {
                startGeoCodeX = cursor.getDouble(cursor.getColumnIndex("StartGeoCodeX"));
                startGeoCodeY = cursor.getDouble(cursor.getColumnIndex("StartGeoCodeY"));
            }
            cursor.close();
        }
        // The distance check runs only when AppConfig.numberOfRows is 1 and both customer
        // coordinates are nonzero; otherwise the status is set to 2.
        if (AppConfig.numberOfRows == 1 && CustomerData.getGeoCodeY() != 0 && CustomerData.getGeoCodeX() != 0) {

            float[] results = new float[3];
            // Location.distanceBetween takes latitude before longitude, so GeoCodeY is used as
            // latitude and GeoCodeX as longitude; results[0] receives the distance in meters.
            Location.distanceBetween(CustomerData.getGeoCodeY(), CustomerData.getGeoCodeX(), startGeoCodeY, startGeoCodeX, results);

            // Within the allowed distance of the start location
            if (results[0] == 0.0 || !(results[0] > LocationConfig.getMinRate())) {
                customerOperations.updateCustomerStatus(CustomerData.getCustomerId(), 4);
                return;
            }
        }

        customerOperations.updateCustomerStatus(CustomerData.getCustomerId(), 2);
    }

    public final void startCapturePod() {
        try{
            Intent intent=new Intent(this, CapturePOD.class);
            intent.putExtra(CapturePOD.callingScreenKey, "NoSales");
            intent.putExtra("com.evdenor.xnapppresales.intentdata.transactionkey", TransactionRecord.getTransactionKey());
            // Request code 1 is the one onActivityResult checks; the transaction key lets the
            // capture screen attach to the header just inserted.
            startActivityForResult(intent, 1);
        }
        catch(Exception ex){
            FileLogger.logException("startCapturePOD", ex, NoSales.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because && binds tighter than ||, this finishes on RESULT_OK for request 1, or on
        // RESULT_CANCELED from any request.
        if(requestCode==1 && resultCode== RESULT_OK || resultCode==RESULT_CANCELED){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");

            // An already loaded instance finishes before the layout is set.
            if(AppUtils.checkActivityLoaded(this))
            {
                finish();
                return;
            }

            setContentView(R.layout.no_sales);

            setupToolbars(false, false, true, false, false, new int[]{}, new int[]{}, getString(R.string.TitleText_NoSales));

            initViews();
            FileLogger.writeTaggedLog("NoSales - onCreate", this.getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, NoSales.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "Nosales - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FileLogger.writeTaggedLog("onKeyDown", NoSales.class.getSimpleName(), 2, "NAV");
        // Only the first back press is handled, since repeats are ignored. When the calling screen
        // is ORDER_REQUEST_STATUS, an alert is shown and the screen stays open; otherwise it
        // finishes without setting a result.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if(callingScreen != null && callingScreen.equalsIgnoreCase("ORDER_REQUEST_STATUS"))
            {
                AppUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_NoSalesReasonMandatory));
                return true;
            }
            finish();
            return true;
        }

        // Other keys return false, leaving them to default handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the app language on every resume.
        AppUtils.setLanguage(this);
    }
}
