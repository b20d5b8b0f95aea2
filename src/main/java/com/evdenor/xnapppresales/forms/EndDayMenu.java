/*
 * Offers the end-of-day actions for a route, or closes the sales day straight away when only one
 * print copy is set and the route type is not 4. Closing the day means saving end-day totals,
 * updating the call summary, setting and writing application state 5, then finishing. That
 * sequence runs from onCreate, from the Yes button of the call summary dialog, and at the end of
 * the load-in chain that checkLoadIn starts and onActivityResult carries on with request codes 1,
 * 2 and 3. When the menu is shown, buildMenu fills menuItems and setupListView binds it, so each
 * tap is dispatched by the tapped item's menuId. The credit summary joins four daily cursors by
 * customer ID into one row per customer and prints it.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.BluetoothPrinterConnector;
import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuAdapter;
import app.data.CallSummaryDao;
import app.data.LocationConfig;
import app.data.OrderDeliveryRepository;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SessionControlStore;
import app.data.SettlementRepository;
import app.data.StartDayManager;
import app.data.UnservicedCustomers;
import app.sales.report.LoadInProcessor;
import app.sales.report.ReportUtil;
import app.core.shared.data.report.BluetoothEodReport;
import app.report.DailySummaryReport;
import app.core.shared.data.report.DefaultEodReport;
import app.core.shared.data.report.DetailedEodReport;
import app.core.shared.data.report.ItemizedEodReport;
import app.core.shared.data.report.SummaryEodReport;
import app.model.MenuItem3;
import app.printing.BluetoothPrinter2;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.inventory.Checker;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;
import com.evdenor.xnapppresales.forms.invoice.UnDeliveredOrder;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnappsales.ulca.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * End-of-day menu. Depending on print copies and route type it either closes the day after the
 * load-in without showing a menu, or lists the end-of-day actions for the route.
 */
public class EndDayMenu extends XnappBaseActivity
{
    /**
     * Filled by buildMenu and read both by the MenuAdapter and by the click handler, which looks
     * up the tapped position in this same list.
     */
    private ArrayList<MenuItem3> menuItems;


    public static boolean sessionClosed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // When this returns true the activity finishes at once without building anything;
            // onDestroy calls AppUtils.releaseActivity on every exit, including that one.
            if(!AppUtils.checkActivityLoaded(this))
            {
                // With one print copy on any route type other than 4, no menu is shown. The day is
                // closed with the same steps as the Yes button in the call summary dialog, after
                // the load-in check. When that check starts the Checker, the day is closed at the
                // end of the load-in chain in onActivityResult instead.
                if(AppConfig.printCopies == 1 && RouteControlDao.getRouteType() != 4)
                {
                    // True only when the Checker has been started, so the close steps below must
                    // not run yet; false covers both the already-loaded and the auto load-in
                    // cases.
                    if(checkLoadIn())
                        return;

                    // The close steps run in the same order as in the dialog and in
                    // onActivityResult: totals, then call summary, then state 5 set and written,
                    // then finish.
                    StartDayManager manager = new StartDayManager(this);
                    manager.saveEndDayTotals();

                    CallSummaryDao cDao = new CallSummaryDao(this);
                    cDao.updateCallSummaryDetails();

                    SessionControlStore app = new SessionControlStore(this);
                    // The static state is set first and the instance call after it, the same
                    // pairing used on every close path in this class.
                    SessionControlStore.setApplicationState((byte) 5);
                    app.updateApplicationState();

                    finish();
                }
                else
                {
                    // Menu path: the layout must be set before setupListView looks up the list
                    // view by id.
                    setContentView(R.layout.main);

                    setupToolbars(false, false,
                            true,false,false,
                            new int[0],new int[0],"");

                    // buildMenu must run before setupListView, since the adapter and the click
                    // handler both take menuItems as it stands then.
                    buildMenu();

                    setupListView();
                }
            }
            else 
            {
                finish();
            }
        }
        catch(Exception e)
        {
            // Any exception is only logged, so the screen stays with whatever part of the setup
            // was done before it.
            FileLogger.logException("onCreate", e, EndDayMenu.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy()
    {
        AppUtils.releaseActivity(this, "EndDayMenu - onDestroy");
        super.onDestroy();
    }

    /**
     * A nonzero load status only initialises ReportUtil. Otherwise a load-in status of 1 loads in
     * automatically. Any other value starts the Checker screen with request code 1, and
     * onActivityResult continues from there; only then is true returned.
     */
    private boolean checkLoadIn()
    {
        try
        {
            // Any nonzero load status skips the load-in entirely and the method returns false, so
            // onCreate goes straight on to close the day.
            if(RouteSettings.getLoadStatus() != 0)
            {
                ReportUtil.init();
            }
            else
            {
                LoadInProcessor loadInProcessor = new LoadInProcessor(this);

                // After autoLoadIn and the toast the method still returns false, so the day is
                // closed in onCreate without any further screen.
                if(RouteSettings.getLoadInStatus() == 1)
                {
                    loadInProcessor.autoLoadIn();

                    Toast.makeText(this, getString(R.string.Msg_Inload_Success), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Checker checker = new Checker();
                    checker.setUserType((byte) 1);

                    // Request code 1 is the first step that onActivityResult checks for; from here
                    // on the close is done there, not in onCreate.
                    startActivityForResult(new Intent(this, Checker.class), 1);
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            // On an exception the method falls through to false, so onCreate goes on with the
            // close steps.
            FileLogger.logException("loadLipiCheck", e, EndDayMenu.class.getSimpleName());
        }
        return false;
    }

    private void buildMenu()
    {
        try
        {
            // A fresh list on each call, so calling buildMenu again replaces the items rather than
            // adding duplicates.
            menuItems = new ArrayList<>();

            // Route type 4 gets only denomination (2) and the end-day report (3); every other type
            // gets ids 0 to 4 in order, and type 6 adds 5 at the end. Ids are what the click
            // handler switches on, so they need not match positions: on type 4, position 0 is id
            // 2.
            if(RouteControlDao.getRouteType() == 4)
            {
                MenuItem3 xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_icon_denomination;
                xMenuItem.title = getString(R.string.MenuBtnText_Denomination);
                xMenuItem.menuId = 2;
                menuItems.add(xMenuItem);

                xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_icon_eod_reports;
                xMenuItem.title = getString(R.string.MenuBtnText_Endday_Report);
                xMenuItem.menuId = 3;
                menuItems.add(xMenuItem);
            }
            else
            {
                MenuItem3 xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_icon_unserviced_all;
                xMenuItem.title = getString(R.string.MenuBtnText_Unserviced);
                xMenuItem.menuId = 0;
                menuItems.add(xMenuItem);

                xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_icon_settlement;
                xMenuItem.title = getString(R.string.MenuBtnText_Settlement);
                xMenuItem.menuId = 1;
                menuItems.add(xMenuItem);

                xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_icon_denomination;
                xMenuItem.title = getString(R.string.MenuBtnText_Denomination);
                xMenuItem.menuId = 2;
                menuItems.add(xMenuItem);

                xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_icon_eod_reports;
                xMenuItem.title = getString(R.string.MenuBtnText_Endday_Report);
                xMenuItem.menuId = 3;
                menuItems.add(xMenuItem);

                xMenuItem = new MenuItem3();
                xMenuItem.iconResId = R.drawable.menu_credit_summary_reports;
                xMenuItem.title = getString(R.string.MenuBtnText_CreditSummary_Report);
                xMenuItem.menuId = 4;
                menuItems.add(xMenuItem);

                // The route type is read again here rather than kept from the first test, so only
                // type 6 gets the undelivered order item.
                if(RouteControlDao.getRouteType() == 6)
                {
                    xMenuItem = new MenuItem3();
                    xMenuItem.iconResId = R.drawable.menu_icon_unserviced_all;
                    xMenuItem.title = getString(R.string.TitleText_UnDelivered_Order);
                    xMenuItem.menuId = 5;
                    menuItems.add(xMenuItem);
                }
            }
        }
        catch(Exception e)
        {
            FileLogger.logException("loadMenu", e, EndDayMenu.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight()
    {
        // A right swipe opens the same dialog as the back key on routes whose type isn't 4.
        showCallSummaryDialog();
    }

    private void showCallSummaryDialog()
    {
        // Created before the dialog so the anonymous listeners can use them; they are final
        // because the inner classes capture them.
        final StartDayManager startDayManager = new StartDayManager(this);
        final CallSummaryDao cDao = new CallSummaryDao(this);
        final SessionControlStore app = new SessionControlStore(this);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_CallSummary))
                .setMessage(getString(R.string.Msg_UpdateCallSummary))
                .setPositiveButton(getString(R.string.Msg_Yes),
                new DialogInterface.OnClickListener()
                {
                    // Yes runs the full close sequence and then finishes this screen.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FileLogger.writeTaggedLog("Update call summary" +
                                " - Yes clicked", getClass().getSimpleName(),
                                3, "NAV");

                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                        startDayManager.saveEndDayTotals();

                        cDao.updateCallSummaryDetails();

                        SessionControlStore.setApplicationState((byte) 5);
                        app.updateApplicationState();

                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No),
                new DialogInterface.OnClickListener()
                {
                    // No finishes this screen without saving totals or changing the application
                    // state, so the day remains open.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FileLogger.writeTaggedLog("Update call summary" +
                                " - No clicked", getClass().getSimpleName(),
                                3, "NAV");

                        ((AlertDialog)dialog)
                                .getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setEnabled(false);

                        finish();
                    }
                }).show();
    }

    private void setupListView()
    {
        try
        {
            // One repository for the list's lifetime, reused by every tap on the settlement and
            // denomination items.
            final SettlementRepository cDao = new SettlementRepository(this);

            ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
            MenuAdapter adapter = new MenuAdapter(this, menuItems);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new DebouncedItemClickListener()
            {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position indexes menuItems, the list the adapter shows, so the id comes
                    // from the tapped item and not from its position.
                    int  menuId = menuItems.get(position).menuId;

                    // Taps are handled through DebouncedItemClickListener's onSafeItemClick; an id
                    // with no case does nothing.
                    switch(menuId)
                    {
                        case 0:
                        {
                            startUnserviced();
                            break;
                        }
                        case 1:
                        {
                            // Settlement opens only for a cash settlement amount above zero; zero
                            // or less shows the no-collection message.
                            if(cDao.getCashSettlementAmount() > 0)
                            {
                                startSettlement();
                            }
                            else
                            {
                                Toast.makeText(EndDayMenu.this, getString(R.string.Msg_NoCollection), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 2:
                        {
                            // Denomination uses the same above-zero test on the same cash
                            // settlement amount.
                            if(cDao.getCashSettlementAmount() > 0)
                            {
                                startDenomination();
                            }
                            else
                            {
                                Toast.makeText(EndDayMenu.this, getString(R.string.Msg_NoCollection), Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        case 3:
                        {
                            DefaultEodReport reportBuilder;
                            LabelPrinter labelPrinter;

                            // The licence note picks both the report builder and the printer; any
                            // note not listed uses DefaultEodReport on the LabelPrinter.
                            switch (LocationConfig.getLicenseNote())
                            {
                                case "AUJAN_JOR":
                                    // text is declared in this case and stays in scope for the
                                    // later cases, which assign it before use, so this declaration
                                    // cannot simply be removed or moved.
                                    String text = new DefaultEodReport().buildReport(EndDayMenu.this);

                                    // Route mode 7 prints on the label printer
                                    if (RouteSettings.getRouteMode() == 7)
                                    {
                                        labelPrinter = new LabelPrinter(EndDayMenu.this);
                                        labelPrinter.printLabel(text, "", "");
                                    }
                                    else
                                    {
                                        // BluetoothPrinter2 takes the report as its second
                                        // argument, whereas LabelPrinter takes it as its first.
                                        new BluetoothPrinter2(EndDayMenu.this).printLabel("", text, "");
                                    }
                                    break;
                                case "ABBAR":
                                    // This case builds its own text and prints through
                                    // BluetoothPrinterConnector instead of a label printer.
                                    String connectorText = new BluetoothEodReport().buildReport(EndDayMenu.this);
                                    new BluetoothPrinterConnector(EndDayMenu.this).startConnection(connectorText, "");
                                    break;
                                case "DITRA":
                                    SummaryEodReport summaryEodReport = new SummaryEodReport();
                                    text = summaryEodReport.buildReport(EndDayMenu.this);
                                    labelPrinter = new LabelPrinter(EndDayMenu.this);
                                    labelPrinter.printLabel(text, "", "");
                                    break;
                                case "GULF_INTERNATIONAL":
                                    text = new DetailedEodReport().buildReport(EndDayMenu.this);
                                    labelPrinter = new LabelPrinter(EndDayMenu.this);
                                    labelPrinter.printLabel(text, "", "");
                                    break;
                                case "IBFI":
                                    text = new ItemizedEodReport().buildReport(EndDayMenu.this);
                                    labelPrinter = new LabelPrinter(EndDayMenu.this);
                                    labelPrinter.printLabel(text, "", "");
                                    break;
                                default:
                                    reportBuilder = new DefaultEodReport();
                                    text = reportBuilder.buildReport(EndDayMenu.this);
                                    labelPrinter = new LabelPrinter(EndDayMenu.this);
                                    labelPrinter.printLabel(text, "", "");
                                    break;

                            }
                            break;
                        }
                        case 4:
                        {
                            // The credit summary is built and printed in one step; nothing is
                            // shown on screen before printing.
                            showCreditSummary();
                            break;
                        }
                        case 5:
                        {
                            startUnDelivered();
                            break;
                        }
                    }
                }
            });
        }
        catch(Exception e)
        {
            FileLogger.logException("setListViewData", e, EndDayMenu.class.getSimpleName());
        }
    }

    private void startDenomination()
    {
        try
        {
            startActivity(new Intent(this, Denomination.class));
        }
        catch(Exception e)
        {
            FileLogger.logException("startDenomination", e, EndDayMenu.class.getSimpleName());
        }
    }

    private void startSettlement()
    {
        try
        {
            // Settlement opens only while the settlement is still empty; otherwise the
            // already-closed message is shown.
            if(new SettlementRepository(EndDayMenu.this).isSettlementEmpty())
            {
                startActivity(new Intent(this, EndDaySettlement.class));
            }
            else
            {
                Toast.makeText(this, getString(R.string.Msg_AlreadyClosed), Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            FileLogger.logException("startSettlement", e, EndDayMenu.class.getSimpleName());
        }
    }

    private void startUnserviced()
    {
        try
        {
            // The unserviced list opens only when there is at least one unserviced customer,
            // otherwise a toast says none remain.
            if(new UnservicedCustomers(this).hasUnservicedCustomers())
            {
                startActivity(new Intent(this, UnservicedCustomer.class));
            }
            else
            {
                Toast.makeText(this, getString(R.string.Msg_NoUnservicedCustomer), Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            FileLogger.logException("startUnserviced", e, EndDayMenu.class.getSimpleName());
        }
    }

    private void startUnDelivered()
    {
        try
        {
            // The undelivered order screen opens only when this check finds an order; otherwise a
            // toast is shown instead.
            if(new OrderDeliveryRepository(this).isUnDeliveredOrderExist(0))
            {
                startActivity(new Intent(this, UnDeliveredOrder.class));
            }
            else
            {
                Toast.makeText(this, getString(R.string.Msg_NoUndeliveredOrder), Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            FileLogger.logException("startUnDelivered", e, EndDayMenu.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press counts, so holding the key does not open the dialog over and
        // over. Route type 4 leaves without asking about the call summary.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if(RouteControlDao.getRouteType() == 4)
            {
                finish();
            }
            else
            {
                showCallSummaryDialog();
            }
        }
        
        // True is returned for every key, back or not, so no key press reaches the default
        // handling.
        return true;
    }

    /**
     * Load-in chain: Checker (1) is followed by odometer entry (2), then Load_PI_Check in load-in
     * mode (3). A result other than RESULT_OK at the first two steps ends the chain and closes this
     * screen. When Load_PI_Check returns with the load-in done (state 4), the day is closed with
     * the steps onCreate takes, and this screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each request code is handled only once, and each step starts the next with the next
        // code.
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                // The odometer mode must be set before the activity starts, since setMode is
                // static and read from outside this intent.
                OdometerActivity.setMode((byte) 3); // the load-in reading is taken at the depot, as the load-out's
                startActivityForResult(new Intent(this, OdometerActivity.class), 2);
            }
            else
                finish();
        }
        else if(requestCode == 2)
        {
            if(resultCode == RESULT_OK)
            {
                Intent intent = new Intent(this, Load_PI_Check.class);
                // The extra tells Load_PI_Check to run in load-in mode rather than its default.
                intent.putExtra("PI_CHECK", Load_PI_Check.LOAD_IN_MODE);
                startActivityForResult(intent, 3);
            }
            else
                finish();
        }
        else if(requestCode == 3)
        {
            // A result code is not checked here; whether the load-in completed is read from the
            // application state instead.
            if(SessionControlStore.getApplicationState() == 4)
            {
                new StartDayManager(this).saveEndDayTotals();
                new CallSummaryDao(this).updateCallSummaryDetails();
                SessionControlStore.setApplicationState((byte) 5);
                new SessionControlStore(this).updateApplicationState();
            }
            // This screen finishes after request 3 in all cases, so when the state is not 4 it
            // closes without closing the day.
            finish();
        }
    }

    private void showCreditSummary()
    {
        // One format for every amount: 90 prints as 90.00 and 12.345 as 12.35 or 12.34, depending
        // on DecimalFormat's default half-even rounding.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        HashMap<String, String> rowData;

        ArrayList<HashMap<String, String>> customerList;
        ArrayList<HashMap<String, String>> billedList;
        ArrayList<HashMap<String, String>> collectedList;
        ArrayList<HashMap<String, String>> allBalanceList;
        ArrayList<HashMap<String, String>> reportList;

        // The four lists hold the rows of the four cursors as maps keyed by column name, so the
        // cursors can be closed before the join below.
        customerList = new ArrayList<>();
        billedList = new ArrayList<>();
        collectedList = new ArrayList<>();
        allBalanceList = new ArrayList<>();

        double billedTotal = 0;
        double collectedTotal = 0;
        double balanceTotal = 0;
        double prevTotal = 0;

        DailySummaryReport cDao = new DailySummaryReport(this);

        // Add customer details
        Cursor custCursor = cDao.getTodayCustomer();

        // A null cursor leaves its list empty, which makes that column zero for every customer
        // rather than failing.
        if (custCursor != null)
        {
            if (custCursor.moveToFirst())
            {
                do
                {
                    rowData = new HashMap<>();

                    rowData.put("CustomerID", custCursor.getString(custCursor.getColumnIndex("CustomerID")));
                    rowData.put("CustomerCode", custCursor.getString(custCursor.getColumnIndex("CustomerCode")));
                    rowData.put("CustomerName", custCursor.getString(custCursor.getColumnIndex("CustomerName")));

                    customerList.add(rowData);

                } while (custCursor.moveToNext());
            }
            // The cursor is closed as soon as its rows are copied out.
            custCursor.close();
        }

        // Add Invoice details
        Cursor saleCursor = cDao.getTodaySale();

        if (saleCursor != null)
        {
            if (saleCursor.moveToFirst())
            {
                do
                {
                    rowData = new HashMap<>();

                    rowData.put("CustomerID", saleCursor.getString(saleCursor.getColumnIndex("CustomerID")));
                    rowData.put("balanceamount", saleCursor.getString(saleCursor.getColumnIndex("balanceamount")));

                    billedList.add(rowData);

                } while (saleCursor.moveToNext());
            }
            saleCursor.close();
        }

        // Add Collection data
        Cursor collectionCursor = cDao.getTodayCollection();

        if (collectionCursor != null)
        {
            if (collectionCursor.moveToFirst())
            {
                do
                {
                    rowData = new HashMap<>();

                    rowData.put("CustomerID", collectionCursor.getString(collectionCursor.getColumnIndex("CustomerID")));
                    rowData.put("balanceamount", collectionCursor.getString(collectionCursor.getColumnIndex("balanceamount")));

                    collectedList.add(rowData);

                } while (collectionCursor.moveToNext());
            }
            collectionCursor.close();
        }

        // Add customer balance due details
        Cursor allBalanceCursor = cDao.getTodayCreditBalance();

        if (allBalanceCursor != null)
        {
            if (allBalanceCursor.moveToFirst())
            {
                do
                {
                    rowData = new HashMap<>();

                    rowData.put("CustomerID", allBalanceCursor.getString(allBalanceCursor.getColumnIndex("CustomerID")));
                    // The due balance is stored under the key balanceamount so all three amount
                    // lists can be read with the same key in the join.
                    rowData.put("balanceamount", allBalanceCursor.getString(allBalanceCursor.getColumnIndex("CustomerBalanceDue")));

                    allBalanceList.add(rowData);

                } while (allBalanceCursor.moveToNext());
            }
            allBalanceCursor.close();
        }

        //Create new list for report
        reportList = new ArrayList<>();

        try
        {
            double balance;
            double collected;
            double billed;

            String custID;

            // For each customer, each of the three lists is scanned in full and every row with a
            // matching ID is added, so a customer with several invoices gets their sum, and one
            // with none gets 0.00.
            for (int i = 0; i < customerList.size(); i++)
            {
                rowData = customerList.get(i);

                HashMap<String, String> reportRow = new HashMap<>();

                billed = 0.00d;
                collected = 0.00d;
                balance = 0.00d;

                custID = rowData.get("CustomerID");

                for (int j = 0; j < billedList.size(); j++)
                {
                    HashMap<String, String> entry = billedList.get(j);

                    if (custID.equals(entry.get("CustomerID")))
                    {
                        // Double.valueOf throws on a null or non-numeric amount; the catch below
                        // then stops the join, keeping the rows already added, and printing still
                        // goes ahead.
                        billed = billed + Double.valueOf(entry.get("balanceamount"));
                    }
                }

                // Totals are added per customer after that customer's sum, so they always equal
                // the sum of the printed rows.
                billedTotal += billed;

                for (int j = 0; j < collectedList.size(); j++)
                {
                    HashMap<String, String> entry = collectedList.get(j);

                    if (custID.equals(entry.get("CustomerID")))
                    {
                        collected = collected + Double.valueOf(entry.get("balanceamount"));
                    }
                }

                collectedTotal += collected;

                for (int j = 0; j < allBalanceList.size(); j++)
                {
                    HashMap<String, String> entry = allBalanceList.get(j);

                    if (rowData.get("CustomerID").equals(entry.get("CustomerID")))
                    {
                        balance = balance + Double.valueOf(entry.get("balanceamount"));
                    }
                }

                balanceTotal += balance;

                //Calculate Prev Balance
                double prevBal = balance + collected - billed;

                prevTotal += prevBal;

                reportRow.put("CustomerCode", String.valueOf(rowData.get("CustomerCode")));
                reportRow.put("CustomerID", String.valueOf(rowData.get("CustomerID")));
                // The name is passed through AppUtils.nullToEmpty, while code and ID use
                // String.valueOf as they are.
                reportRow.put("CustomerName", AppUtils.nullToEmpty(rowData.get("CustomerName")));
                reportRow.put("PrevBal", decimalFormat.format(prevBal));
                reportRow.put("Billed", decimalFormat.format(billed));
                reportRow.put("Collected", decimalFormat.format(collected));
                reportRow.put("Balance", decimalFormat.format(balance));

                reportList.add(reportRow);
            }
        }
        catch(Exception e)
        {
            FileLogger.logException("setCreditSummaryData", e, EndDayMenu.class.getSimpleName());
        }

        // The report text is built from the rows and the four totals formatted the same way as the
        // rows.
        String printText = cDao.createCreditSummary(reportList, decimalFormat.format(billedTotal), decimalFormat.format(collectedTotal), decimalFormat.format(balanceTotal), decimalFormat.format(prevTotal));


        // Only one licence note, outside route mode 7, prints through the connector; the two notes
        // excluded here and every other note fall through to the label printer.
        if (!LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR")
                && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LABEL_PRINTER_LICENSE))
        {
            // Outside route mode 7 this licence prints through the connector
            if (RouteSettings.getRouteMode() != 7 && LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR"))
            {
                BluetoothPrinterConnector bluetoothPrinterConnector = new BluetoothPrinterConnector(this);
                bluetoothPrinterConnector.startConnection(printText, "");
                // Returning here keeps the same text from being printed a second time on the label
                // printer below.
                return;
            }
        }

        // Every case not caught above prints the credit summary on the label printer.
        LabelPrinter printer = new LabelPrinter(EndDayMenu.this);
        printer.printLabel(printText, "", "");

    }
}
