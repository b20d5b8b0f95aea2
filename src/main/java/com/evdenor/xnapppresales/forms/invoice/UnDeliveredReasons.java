/*
 * Lets the user record why an order was not delivered. A dialog switches between salesman and
 * customer reasons, and the list below shows the reasons of that type read through
 * DbCommon.getReasonList. Intent extras supply the starting reason type and code, the order
 * prefix, number and customer, and optionally a bundle holding several orders. Tapping a reason
 * stores its id and type against the single order, or against each order in the bundle, through
 * OrderDeliveryRepository, then returns the type and id as the activity result and finishes.
 * initViews must run before any list load, because it creates the list, the button and the reason
 * names those steps use.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedDialogClickListener;
import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.DbCommon;
import app.data.OrderDeliveryRepository;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.structures.UnDeliveredOrderData;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/********************************************************************************
Class: UnDeliveredReasons
Description : This activity performs click events for Undelivered process
*********************************************************************************/
public class UnDeliveredReasons extends XnappBaseActivity {

    //Fields:

    public static String EXTRA_ORDER_DATA = "ORDER_DATA";

    /**
     * Shows the reasons of the current type; a tap on a row saves that reason at once.
     */
    public ListView reasonListView;
    public Button reasonButton;

    /**
     * "1" for salesman reasons, "2" for customer reasons; stays "0" when the incoming Reason_Type
     * matches neither, which leaves the list empty.
     */
    public String reasonType = "0";
    /**
     * Reason_Code from the intent; it is only used to preselect a row, and it is compared with the
     * reason's description, not its id.
     */
    public String reasonCode = "";

    /**
     * The two dialog entries, salesman first and customer second; initViews relies on this order
     * when setting the button.
     */
    public String[] reasonNames;
    /**
     * Id of the tapped reason, read from the Id column just before persistReasons runs.
     */
    public int selectedReasonId = 0;

    /**
     * Stays 0 when the CustomerId extra is absent, which hides the customer name row.
     */
    public int customerId = 0;
    public String orderPrefix = "", orderNo = "";

    public ArrayList<HashMap<String, String>> reasonItems;
    /**
     * Each reason row maps Desc to cursor column 3 and Id to cursor column 0.
     */
    public String[] columnKeys = new String[] {"Desc","Id"};
    public float[] columnWeights = new float[] {3, 3};

    //Methods:

    /********************************************************************
     MethodName: loadReasonList
     Input Parameters: String, String
     Output Parameters: none
     Description : Loads up reason list based on the type of reason
     (Salesman, Customer)
     *********************************************************************/
    public final void loadReasonList(final String reasonType, final String reasonCode)
    {
        Cursor cursor = null;
        // Stays -1, meaning no preselected row, unless a description equals reasonCode; if several
        // match, the last one wins.
        int selPos = -1;
        HashMap<String, String> mapDistance;

        try
        {
            // List types 52 and 53 select salesman and customer reasons; any other reasonType
            // leaves the cursor null, so the list is cleared and shown empty.
            reasonItems.clear();

            if (reasonType.equals("1")) {
                //Salesman Reason
                cursor = DbCommon.getReasonList(this, 52);
            }
            else if (reasonType.equals("2")) {
                //Customer Reason
                cursor = DbCommon.getReasonList(this, 53);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        mapDistance = new HashMap<String, String>();

                        mapDistance.put(columnKeys[0], cursor.getString(3));
                        mapDistance.put(columnKeys[1], cursor.getString(0));

                        reasonItems.add(mapDistance);

                        if (reasonCode != null && !reasonCode.equals("") && reasonCode.equals(cursor.getString(3))) {
                            selPos = reasonItems.size() - 1;
                        }
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(this,
                    R.layout.common_listview,
                    columnKeys,
                    reasonItems,
                    columnWeights,
                    columnKeys.length - 1,
                    selPos);

            reasonListView.setAdapter(adapter);
            // There is no confirm step: the first tap saves the reason and finishes the activity.
            reasonListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    selectedReasonId = Integer.valueOf(reasonItems.get(position).get(columnKeys[1]));
                    persistReasons();
                }
            });
        }
        catch (Exception ex)
        {
            AppLogger.logException("loadReasonSpinnerData", ex, UnDeliveredReasons.class.getSimpleName());
        }
    }

    /********************************************************************
     MethodName: btnSpinnerReasonClick
     Input Parameters: View
     Output Parameters: none
     Description : This Method is called on the click button which shows
     the available Reason's to choose
     *********************************************************************/
    public void btnSpinnerReasonClick(View view)
    {
        int selectedPos = 0;

        try
        {
            // Does nothing if the names array has not been built yet.
            if (reasonNames == null)
                return;

            // Preselects the dialog entry whose text equals the button's caption, defaulting to
            // index 0, the salesman entry, when none match.
            for(int index=0; index< reasonNames.length; index++) {

                if(reasonNames[index].equals(reasonButton.getText().toString())) {
                    selectedPos = index;
                }
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(getString(R.string.LblText_Title_Select_ReasonType));
            alertDialog.setSingleChoiceItems(reasonNames, selectedPos, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialogInterface, int itemId) {

                    reasonButton.setText(reasonNames[itemId]);
                    reasonButton.setTag(reasonNames[itemId]);

                    // The type follows the chosen caption. The list is reloaded with the original
                    // Reason_Code, so a preselection carries over only if that description exists
                    // in the new list.
                    if (reasonButton.getText().toString().equals(getString(R.string.LblText_SalesmanReason))) {
                        reasonType = "1";
                    } else if (reasonButton.getText().toString().equals(getString(R.string.LblText_CustomerReason))) {
                        reasonType = "2";
                    }

                    loadReasonList(reasonType, reasonCode);
                    // The dialog closes after each choice.
                    dialogInterface.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
        catch(Exception e)
        {
            AppLogger.logException("btnSpinnerReasonClick", e, UnDeliveredReasons.class.getSimpleName());
        }
    }

    /********************************************************************
     MethodName: initViews
     Input Parameters: none
     Output Parameters: none
     Description : This method is used to initialise views, widgets
     used in this page
     *********************************************************************/
    public final void initViews()
    {
        try
        {
            reasonNames = new String[] {
                    getString(R.string.LblText_SalesmanReason),
                    getString(R.string.LblText_CustomerReason)
            };

            reasonItems = new ArrayList<HashMap<String, String>>();

            reasonListView = findViewById(R.id.listView_UnDeliveredReason);

            orderPrefix = getIntent().getStringExtra("Order_Prefx");
            orderNo = getIntent().getStringExtra("Order_No");

            String reasonTypeVal = getIntent().getStringExtra("Reason_Type");
            reasonCode = getIntent().getStringExtra("Reason_Code");

            if(getIntent().getStringExtra("CustomerId") != null) {
                // Integer.valueOf throws on a non-numeric CustomerId, which skips the rest of
                // setup into the catch.
                customerId = Integer.valueOf(getIntent().getStringExtra("CustomerId"));
            }

            // A known customer shows their name; with no customer the whole search row is hidden.
            if(customerId != 0) {
                ((TextView) findViewById(R.id.txtCustomerName)).setText(getIntent().getStringExtra("CustomerName"));
            }
            else if(customerId == 0) {
                findViewById(R.id.linSearch).setVisibility(View.GONE);
            }

            reasonButton = findViewById(R.id.btnSpinnerReasonType);

            // A null, NA or salesman Reason_Type selects salesman reasons, and a customer value
            // selects customer reasons. Any other value keeps type "0" and the button's layout
            // text, so the list loads empty.
            if (reasonTypeVal != null && !reasonTypeVal.equals(getString(R.string.LblText_NA)) &&
                    !reasonTypeVal.equals(getString(R.string.LblText_SalesmanReason))) {
                //Customer Reason
                if (reasonTypeVal.equals(getString(R.string.LblText_CustomerReason))) {
                    reasonType = "2";
                    reasonButton.setText(reasonNames[1]);
                    reasonButton.setTag(reasonNames[1]);
                }
            }
            else {
                //Salesman Reason
                reasonType = "1";
                reasonButton.setText(reasonNames[0]);
                reasonButton.setTag(reasonNames[0]);
            }

            loadReasonList(reasonType, reasonCode);
        }
        catch (Exception ex)
        {
            AppLogger.logException("initialise", ex, UnDeliveredReasons.class.getSimpleName());
        }
    }

    /********************************************************************
     MethodName: persistReasons
     Input Parameters: none
     Output Parameters: none
     Description : This method saves the selected reason for the undelivered
     order(s) in the Database and returns the reason type and code to the caller.
     *********************************************************************/
    public final void persistReasons()
    {
        try
        {
            OrderDeliveryRepository orderDeliveryRepository = new OrderDeliveryRepository(this);
            ArrayList<UnDeliveredOrderData> unDeliveredOrderData = null;
            Intent data;
            Bundle orderData;

            // The bundle extra and the order list inside it are both stored under the
            // EXTRA_ORDER_DATA key.
            orderData = getIntent().getBundleExtra(EXTRA_ORDER_DATA);

            if (orderData != null) {

                // A bundle of orders updates each order with the same type and reason id; an empty
                // bundle updates none, yet a result is still returned below.
                if (orderData.size() > 0) {
                    unDeliveredOrderData = orderData.getParcelableArrayList(EXTRA_ORDER_DATA);

                    for (int index = 0; index < unDeliveredOrderData.size(); index++) {
                        // Each order's customer id is held as a string and parsed here for the
                        // update.
                        orderDeliveryRepository.updateOrderDeliveryStatusReason(
                                0,
                                Integer.valueOf(reasonType),
                                selectedReasonId,
                                unDeliveredOrderData.get(index).getOrderPrefix(),
                                unDeliveredOrderData.get(index).getOrderNo(),
                                Integer.valueOf(unDeliveredOrderData.get(index).getCustomerId()));
                    }
                }
            }
            else {

                // Without a bundle, only the single order named by the Order_Prefx, Order_No and
                // CustomerId extras is updated.
                orderDeliveryRepository.updateOrderDeliveryStatusReason(
                        0,
                        Integer.valueOf(reasonType),
                        selectedReasonId,
                        orderPrefix,
                        orderNo,
                        customerId);
            }

            data = new Intent();

            // Reason_Type goes back as the type string, and Reason_Code goes back as the int
            // reason id, not the description text that came in under that key.
            data.putExtra("Reason_Type", reasonType);
            data.putExtra("Reason_Code", selectedReasonId);

            setResult(RESULT_OK, data);
            finish();
        }
        catch (Exception ex)
        {
            AppLogger.logException("btnDone", ex, UnDeliveredReasons.class.getSimpleName());
        }
    }

    /********************************************************************
     MethodName: onCreate
     Input Parameters: Bundle
     Output Parameters: none
     Description : This method is called when the activity is first created.
     This is where you should do all of your normal static set up: create views.
     *********************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            AppLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");

            // Finishes at once, before any layout is set, when AppUtils reports this activity as
            // already loaded.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            // The layout must be set before initViews looks up the list, the button and the
            // customer views.
            setContentView(R.layout.activity_un_delivered_reasons);

            setupToolbars(false, false, true, false, false, new int[]{}, new int[]{}, getString(R.string.TitleText_UnDelivered_Reasons));

            initViews();

            AppLogger.writeTaggedLog("UnDeliveredReasons - onCreate", this.getClass().getSimpleName(), 2, "NAV");
        }
        catch (Exception ex)
        {
            AppLogger.logException("onCreate", ex, UnDeliveredReasons.class.getSimpleName());
        }
    }

    /********************************************************************
     MethodName: onDestroy
     Input Parameters: none
     Output Parameters: none
     Description : Perform any final cleanup before an activity is destroyed
     *********************************************************************/
    @Override
    public void onDestroy()
    {
        // Runs before super.onDestroy, while the activity is still alive.
        AppUtils.clearDestroyedActivity(this, "UnDeliveredOrder - onDestroy");

        super.onDestroy();
    }

    /********************************************************************
     MethodName: onResume
     Input Parameters: none
     Output Parameters: none
     Description : Called when the current activity is being displayed on the screen to the user
     *********************************************************************/
    @Override
    public void onResume()
    {
        super.onResume();

        // Reapplies the app's language setting each time the activity returns to the foreground.
        AppUtils.setLanguage(this);
    }
}
