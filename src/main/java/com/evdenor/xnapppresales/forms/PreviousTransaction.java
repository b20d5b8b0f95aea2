/*
 * Shows the current customer's earlier transactions and routes the user into editing one of them,
 * starting a new or held order, or opening returns and damages. The intent extra EDIT_TRANSACTION
 * sets editMode, which decides the data source, the footer buttons and where a row tap leads. Mode
 * 1 reads headers through OrderTransaction and offers held-order and new-order buttons (114, 115).
 * Other modes read the static ReturnsDamages.invoiceCursor and show only the returns button (116).
 * Before any order or returns screen starts, the route sequence, delivery date and customer code
 * are written into the static OrderTransaction state.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.HeldOrderDao;
import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviousTransaction extends XnappBaseActivity {

    public ListView listView;
    /**
     * One map per listed row, keyed by the column names built in loadTransactions. Row positions
     * in the list view index straight into this list.
     */
    public ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
    /**
     * Passed as-is to ReadOnlyListAdapter together with the column names.
     */
    public float[] columnWeights = {7, 1, 4, 2};
    /**
     * Defaults to 1 when the intent has no EDIT_TRANSACTION extra. Rows open the order screen in
     * mode 1 and ReturnsDamages in mode 2.
     */
    public int editMode = 1;
    /**
     * Copied from the application's debugMode. It selects the header query and, when rows exist,
     * hides the held-order button.
     */
    public boolean preOrderMode;
    /**
     * Overwritten for every row loaded, so it ends up holding the last row's delivery date, or ""
     * when nothing was loaded. New and held orders use it as their delivery date.
     */
    public String deliveryDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If AppUtils.checkActivityLoaded reports true, the activity finishes before any layout is
        // set. onDestroy later clears that record.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.previous_transaction);
        try {
            // footer buttons: 114 held order, 115 new order, 116 returns/damages
            setupToolbars(true, true, true, false, false, new int[]{114,
                            115, 116}, null,
                    getString(R.string.TitleText_PreviousTransaction));
            preOrderMode = ((XnappPreSalesMain) getApplicationContext()).debugMode;

            TextView tvOutletName = (TextView) findViewById(R.id.tvOutletName);
            tvOutletName.setText(CustomerData.getCustomerName());

            listView = (ListView) findViewById(R.id.listView_PrevTrn);
            // checkForHeldOrder runs after loadTransactions, so in mode 1 the held-order count
            // sets item 114's final visibility.
            editMode = getIntent().getIntExtra("EDIT_TRANSACTION", 1);
            loadTransactions();
            setItemClickListener();
            if (editMode == 1) {
                checkForHeldOrder();
                footerToolbar.getMenu().findItem(116).setVisible(false);
            } else {
                footerToolbar.getMenu().findItem(114).setVisible(false);
                footerToolbar.getMenu().findItem(115).setVisible(false);
                footerToolbar.getMenu().findItem(116).setVisible(true);
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, PreviousTransaction.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "PreviousTransaction - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes the screen. Repeats and every other key return false
        // and are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Maps the footer items: 114 asks about the held order, 115 starts a new order (type 0) and
     * 116 opens returns and damages. Unknown ids return false; handled ones return true even if
     * the action threw and was logged.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 114:
                    showHeldOrderDialog();
                    break;
                case 115:
                    startOrderTaking(0);
                    break;
                case 116:
                    // The transaction is seeded only when no order has been saved yet, so a saved
                    // one keeps its values on the way to returns.
                    if (!OrderTransaction.isOrderSaved()) {
                        OrderTransaction.ignoreShort((short) RouteControlDao.getRouteSequence());
                        OrderTransaction.setPriceTierText(RouteControlDao.getDefaultDelDate());
                        OrderTransaction.ignoreString(CustomerData.getCustomerCode());
                    }
                    startActivity(new Intent(this, ReturnsDamages.class));
                    finish();
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            AppLogger.logException("onToolBarMenuItemSelected", e, PreviousTransaction.class.getSimpleName());
        }
        return true;
    }

    public void btnCollapseExpand(View view) {
        try {
            LinearLayout linOutletName = (LinearLayout) findViewById(R.id.linOutletName);
            if (linOutletName.getVisibility() == View.GONE)
                linOutletName.setVisibility(View.VISIBLE);
            else
                linOutletName.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException("btnCollapseExpand", e, PreviousTransaction.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    public void showHeldOrderDialog() {
        try {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.MenuBtnText_Order))
                    .setMessage(getString(R.string.Msg_AcceptOrDiscardHeldOrder)).setPositiveButton(getString(R.string.Msg_Accept), new AcceptHeldOrderListener())
                    .setNegativeButton(getString(R.string.Msg_Discard), new DiscardHeldOrderListener()).show();
        } catch (Exception e) {
            AppLogger.logException("btnHeldOrder", e, PreviousTransaction.class.getSimpleName());
        }
    }

    /**
     * Unlike the pre-order screen, this seeds OrderTransaction without resetting it and uses the
     * delivery date left by loadTransactions. The screen closes once the order activity starts.
     */
    public final void startOrderTaking(int orderType) {
        try {
            OrderTransaction.ignoreShort((short) RouteControlDao.getRouteSequence());
            OrderTransaction.setPriceTierText(deliveryDate);
            OrderTransaction.ignoreString(CustomerData.getCustomerCode());
            Intent intent;
            if (RouteSettings.getOrderScreenVersion() != 0)
                intent = new Intent(this, OrderTakingV2.class);
            else
                intent = new Intent(this, OrderTaking.class);
            intent.putExtra("OrderType", orderType);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            AppLogger.logException("startOrderTakingActivity", e, PreviousTransaction.class.getSimpleName());
        }
    }

    /**
     * The table-creation call comes before the count, so the count has a table to read. Item 114
     * is shown only when at least one held order exists for the default mode.
     */
    public final void checkForHeldOrder() {
        try {
            HeldOrderDao.createHeldOrderTable(this);
            long heldOrderCount = HeldOrderDao.getHeldOrderCount(this, (byte) FlagHolder.defaultMode);
            if (heldOrderCount > 0) {
                footerToolbar.getMenu().findItem(114).setVisible(true);
            } else
                footerToolbar.getMenu().findItem(114).setVisible(false);
        } catch (Exception e) {
            AppLogger.logException("checkForHeldOrder", e, PreviousTransaction.class.getSimpleName());
        }
    }

    /**
     * Turns each cursor row into a map for the list. It numbers rows from 1, joins the prefix and
     * number with "-", and formats the date with the app's date format.
     */
    public final void loadTransactions() {
        try {
            String[] columns = new String[]{"Sr", "DocumentNo",
                    "TrnDate", "TransactionKey", "DeliveryDate"};
            HashMap<String, String> item;

            int serialNumber = 1;

            OrderTransaction orderTransaction = new OrderTransaction(this);
            Cursor previousTrnCursor = null;
            // Mode 1 queries headers; any other mode reuses the cursor already held in
            // ReturnsDamages.invoiceCursor, which may be null. A null cursor leaves the list
            // without an adapter.
            if (editMode == 1)
                previousTrnCursor = orderTransaction.getPreviousTrnHeader(preOrderMode);
            else previousTrnCursor = ReturnsDamages.invoiceCursor;

            if (previousTrnCursor != null) {
                if (previousTrnCursor.moveToFirst()) {
                    do {
                        item = new HashMap<>();
                        String documentNo = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("DocumentPrefix"))
                                + "-" + previousTrnCursor.getString(previousTrnCursor.getColumnIndex("DocumentNumber"));
                        String transactionDate = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("TransactionDateTime"));
                        // Written once per row, so after the loop it holds the last row's value.
                        // With three rows, serials run 1 to 3 and the third row's delivery date
                        // remains.
                        deliveryDate = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("OrderDeliveryDate"));
                        String prefix = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("PresoldOrderPrefix"));
                        String date = previousTrnCursor.getString(previousTrnCursor.getColumnIndex("PresoldOrderDate"));
                        // The presold prefix and date are also overwritten for every row, so the
                        // static OrderTransaction keeps the last row's values.
                        OrderTransaction.setPresoldOrderPrefix(prefix);
                        OrderTransaction.setPresoldOrderDate(date);
                        item.put(columns[0], String.valueOf(serialNumber));
                        item.put(columns[1], documentNo);
                        item.put(columns[2], AppUtils.formatSimpleDate(transactionDate, AppStartup.getDateFormat()));
                        item.put(columns[3], previousTrnCursor.getString(previousTrnCursor.getColumnIndex("TransactionKey")));
                        item.put(columns[4], previousTrnCursor.getString(previousTrnCursor.getColumnIndex("OrderDeliveryDate")));
                        transactions.add(item);
                        ++serialNumber;
                    } while (previousTrnCursor.moveToNext());
                }
                // The cursor is closed whether or not it had rows; an empty cursor still gets an
                // empty adapter.
                previousTrnCursor.close();
                ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview,
                        columns, transactions, columnWeights, 3, -1);
                listView.setAdapter(adapter);
                // In pre-order mode any listed transaction hides the held-order button.
                if (preOrderMode) {
                    if (transactions.size() > 0)
                        footerToolbar.getMenu().findItem(114).setVisible(false);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadPreviousTransactionData", e, PreviousTransaction.class.getSimpleName());
        }
    }

    /**
     * Discard deletes the held orders for the default mode and starts a fresh order of type 0. Its
     * button is disabled first, so a second tap cannot repeat the delete.
     */
    class DiscardHeldOrderListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppLogger.writeTaggedLog(" Accept or discard held order - Discard clicked",
                    DiscardHeldOrderListener.class.getSimpleName(), 3, "NAV");
            ((AlertDialog) dialog)
                    .getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            HeldOrderDao.deleteHeldOrders(PreviousTransaction.this, (byte) FlagHolder.defaultMode);
            startOrderTaking(0);
        }
    }

    /**
     * Accept starts order taking with type 1. The button is disabled first, so a repeated tap does
     * not start the screen twice.
     */
    class AcceptHeldOrderListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppLogger.writeTaggedLog(" Accept or discard held order - Accept clicked",
                    AcceptHeldOrderListener.class.getSimpleName(), 3, "NAV");
            ((AlertDialog) dialog)
                    .getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            startOrderTaking(1);
        }
    }

    public final void setItemClickListener() {
        try {
            listView.setOnItemClickListener(new TransactionItemClickListener());
        } catch (Exception e) {
            AppLogger.logException("setPreviousTransactionListener", e,
                    PreviousTransaction.class.getSimpleName());
        }
    }

    /**
     * Handles row taps through onSafeItemClick of DebouncedItemClickListener. The delivery date
     * comes from the tapped row rather than from the deliveryDate field.
     */
    class TransactionItemClickListener extends DebouncedItemClickListener {
        @Override
        public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                OrderTransaction.ignoreShort((short) RouteControlDao.getRouteSequence());
                OrderTransaction.setPriceTierText(transactions.get(position).get("DeliveryDate"));
                OrderTransaction.ignoreString(CustomerData.getCustomerCode());
                Intent intent;
                // parseIntSafe turns the stored TransactionKey string into the integer the next
                // screen receives as PrevTransactionKey.
                int prevTrnKey = AppUtils.parseIntSafe(transactions.get(position).get("TransactionKey"));
                String documentNo = transactions.get(position).get("DocumentNo");
                if (editMode == 1) {
                    if (RouteSettings.getOrderScreenVersion() != 0)
                        intent = new Intent(PreviousTransaction.this, OrderTakingV2.class);
                    else
                        intent = new Intent(PreviousTransaction.this, OrderTaking.class);
                    // Mode 1 opens the order screen chosen by the screen version with OrderType 2.
                    // Mode 2 opens ReturnsDamages with OrderType 1.
                    intent.putExtra("OrderType", 2);
                    intent.putExtra("PrevTransactionKey", prevTrnKey);
                    intent.putExtra("DocumentNo", documentNo);
                    startActivity(intent);
                } else if (editMode == 2) {
                    intent = new Intent(PreviousTransaction.this, ReturnsDamages.class);
                    intent.putExtra("OrderType", 1);
                    intent.putExtra("PrevTransactionKey", prevTrnKey);
                    intent.putExtra("DocumentNo", documentNo);
                    startActivity(intent);
                }
                // The screen closes after a tap in every mode, including a mode other than 1 or 2,
                // where no activity is started.
                finish();
            } catch (Exception e) {
                AppLogger.logException("setPreviousTransactionListener", e,
                        TransactionItemClickListener.class.getSimpleName());
            }
        }
    }
}
