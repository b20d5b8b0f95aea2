package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.model.OrderLines;
import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.data.RtDocumentDb;
import app.presales.finalise.InvoiceWriter;
import app.presales.finalise.TransactionFinaliser;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.ReturnReasonDialog;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Customer returns and damages. Lists the products that can be taken back (the order
 * transaction's return and damage item list); a row takes the quantity returned, and its return
 * type (2 return, 3 damage) and reason come from ReturnReasonDialog. Next shows ReturnSummary;
 * when that confirms, an invoice route ("isInvoice") goes back to the invoice, which saves the
 * returns with it; opened from the visit menu, a van route saves them as an invoice document
 * through InvoiceWriter and TransactionFinaliser, and an order route as their own transaction (a
 * new one, or the one given as "PrevTransactionKey" when a previous return is edited).
 * OperationMenu hands over the customer's previous returns through invoiceCursor and
 * returnsCursor.
 */
public class ReturnsDamages extends XnappBaseActivity {

    /** Headers and details of the customer's earlier returns, set by the starter. */
    public static Cursor invoiceCursor, returnsCursor;
    /** The return lines of the transaction in progress; the invoice and order writers read them. */
    public static final ArrayList<OrderLines.OrderLine> returnsItems = new ArrayList<>();
    /** The same list under the name the order transaction reads. */
    public static final ArrayList<OrderLines.OrderLine> returnItems = returnsItems;
    /** The last return type and reason chosen in ReturnReasonDialog; "-1" for none. */
    public static String lastReasonCode = "-1", lastTransactionType = "-1";

    public static final int SUMMARY_REQUEST = 1;

    public ReturnsAdapter listAdapter;
    public ListView listView;
    public boolean isInvoice = false;
    public int orderType = 0;
    public int prevTransactionKey = -1;
    public String documentNo = "";
    /** The line whose quantity was entered last; the reason dialog's choice is applied to it. */
    public OrderLines.OrderLine selectedLine;
    /** Return and damage price of each item number. */
    public HashMap<String, double[]> prices = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        try {
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            setContentView(R.layout.returns_damages);
            setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, new int[]{},
                    getString(R.string.Text_ReturnsDamagesTitle));

            isInvoice = getIntent().getBooleanExtra("isInvoice", false);
            orderType = getIntent().getIntExtra("OrderType", 0);
            prevTransactionKey = getIntent().getIntExtra("PrevTransactionKey", -1);
            String docNo = getIntent().getStringExtra("DocumentNo");
            documentNo = docNo != null ? docNo : "";

            loadItems();
            if (prevTransactionKey != -1)
                loadPreviousReturn(prevTransactionKey);

            listView = (ListView) findViewById(R.id.listReturnsDamages);
            listAdapter = new ReturnsAdapter(this, returnsItems);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    askQuantity(returnsItems.get(position));
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedLine = returnsItems.get(position);
                    showReasonDialog();
                    return true;
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, ReturnsDamages.class.getSimpleName());
        }
    }

    /** Fills returnsItems from the return and damage item list unless it already holds lines. */
    public final void loadItems() {
        Cursor cursor = null;
        try {
            if (returnsItems.size() > 0) {
                for (OrderLines.OrderLine line : returnsItems)
                    prices.put(line.getItemNumber(), new double[]{line.getPrice2(), line.getPrice3()});
                return;
            }
            String descColumn = "ItemDescription";
            if (AppConfig.language != null && AppConfig.language.length() > 0
                    && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                descColumn = "ItemDescriptionA";
            cursor = new OrderTransaction(this).getReturnDamagesDetails();
            if (cursor == null)
                return;
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                OrderLines.OrderLine line = new OrderLines().new OrderLine();
                line.setTransactionType("2");
                line.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
                line.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                String description = cursor.getString(cursor.getColumnIndex(descColumn));
                if (description == null || description.length() == 0)
                    description = cursor.getString(cursor.getColumnIndex("ItemDescription"));
                line.setItemDescription(description != null ? description : "");
                line.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                line.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                line.setIsFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                double returnPrice = cursor.getDouble(cursor.getColumnIndex("ItemReturnsPrice"));
                double damagePrice = cursor.getDouble(cursor.getColumnIndex("ItemDamagePrice"));
                prices.put(line.getItemNumber(), new double[]{returnPrice, damagePrice});
                line.setPrice2(returnPrice);
                line.setPrice3(damagePrice);
                line.setItemPrice(returnPrice);
                line.setQuantity(0);
                line.setItemQuantity(0);
                returnsItems.add(line);
            }
        } catch (Exception ex) {
            FileLogger.logException("loadItems", ex, ReturnsDamages.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Puts the quantities, types and reasons of an earlier return back on the lines. */
    public final void loadPreviousReturn(int transactionKey) {
        try {
            if (returnsCursor == null || returnsCursor.isClosed())
                return;
            for (boolean b = returnsCursor.moveToFirst(); b; b = returnsCursor.moveToNext()) {
                if (returnsCursor.getInt(returnsCursor.getColumnIndex("TransactionKey")) != transactionKey)
                    continue;
                String itemNumber = returnsCursor.getString(returnsCursor.getColumnIndex("ItemNumber"));
                for (OrderLines.OrderLine line : returnsItems) {
                    if (line.getItemNumber() != null && line.getItemNumber().equals(itemNumber)) {
                        String type = returnsCursor.getString(returnsCursor.getColumnIndex("TransactionType"));
                        setLineType(line, type);
                        line.setReasonId(returnsCursor.getString(returnsCursor.getColumnIndex("ReasonCode")));
                        setLineQuantity(line, returnsCursor.getDouble(returnsCursor.getColumnIndex("ItemQuantity")));
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadPreviousReturn", ex, ReturnsDamages.class.getSimpleName());
        }
    }

    public final void setLineType(OrderLines.OrderLine line, String type) {
        if (type == null || type.equals("-1"))
            return;
        line.setTransactionType(type);
        line.setReturnType(type);
        double[] price = prices.get(line.getItemNumber());
        if (price != null) {
            double unitPrice = type.equals("3") ? price[1] : price[0];
            line.setItemPrice(unitPrice);
        }
        line.setNetAmount(line.getItemPrice() * line.getItemQuantity());
    }

    public final void setLineQuantity(OrderLines.OrderLine line, double quantity) {
        line.setQuantity(quantity);
        line.setItemQuantity(quantity);
        line.setNetAmount(line.getItemPrice() * quantity);
    }

    public void askQuantity(final OrderLines.OrderLine line) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(AppUtils.formatDecimal(line.getItemQuantity()));
        new AlertDialog.Builder(this)
                .setTitle(line.getItemDescription())
                .setMessage(getString(R.string.Text_ReturnQuantity))
                .setView(input)
                .setPositiveButton(getString(R.string.LblText_Done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double quantity = AppUtils.parseDoubleSafe(input.getText().toString().trim());
                        setLineQuantity(line, quantity < 0 ? 0 : quantity);
                        selectedLine = line;
                        if (quantity > 0)
                            showReasonDialog();
                        else
                            refreshView();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_Cancel), null)
                .show();
    }

    public void showReasonDialog() {
        new ReturnReasonDialog(this).show();
    }

    /** Applies the last chosen type and reason to the line just edited and redraws the list. */
    public void refreshView() {
        if (selectedLine != null && selectedLine.getItemQuantity() > 0) {
            setLineType(selectedLine, lastTransactionType);
            if (!lastReasonCode.equals("-1"))
                selectedLine.setReasonId(lastReasonCode);
        }
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    public final boolean hasReturnLines() {
        for (OrderLines.OrderLine line : returnsItems) {
            if (line.getItemQuantity() > 0)
                return true;
        }
        return false;
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            if (!hasReturnLines()) {
                Toast.makeText(this, getString(R.string.Text_ReturnQuantity), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (isInvoiceRoute()) // the summary shows the invoice writer's totals, as the invoice's does
                new InvoiceWriter(this).setHeaderProperties();
            startActivityForResult(new Intent(this, ReturnSummary.class), SUMMARY_REQUEST);
            return true;
        }
        return super.handleCustomMenuItem(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SUMMARY_REQUEST || resultCode != RESULT_OK)
            return;
        if (isInvoice || !saveReturns())
            setResult(isInvoice ? RESULT_OK : RESULT_CANCELED);
        else
            setResult(RESULT_OK);
        finish();
    }

    /** Routes other than the order routes (3, 4) keep returns in the invoice writer, as OperationMenu starts them. */
    public static boolean isInvoiceRoute() {
        return RouteControlDao.getRouteType() != 3 && RouteControlDao.getRouteType() != 4;
    }

    /** Saves the return lines as their own transaction. */
    public final boolean saveReturns() {
        XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
        ArrayList<OrderLines.OrderLine> lines = new ArrayList<>();
        for (OrderLines.OrderLine line : returnsItems) {
            if (line.getItemQuantity() > 0)
                lines.add(line);
        }
        try {
            OrderTransaction orderDb = new OrderTransaction(this);
            app.database.beginTransaction();
            int transactionKey;
            if (isInvoiceRoute()) {
                // a van route's return is an invoice document, numbered and finalised as the invoice is
                InvoiceWriter writer = new InvoiceWriter(this);
                writer.saveInvoiceHeader(2);
                writer.saveCstTrnDetailForReturn(lines);
                writer.saveReturnExchange(lines);
                RtDocumentDb.setInvoiceNumber(RtDocumentDb.getInvoiceNumber() + 1);
                RtDocumentDb.setRtDocumentDetails(this, "InvoicePrefix");
                new TransactionFinaliser(this).finaliseReturnInvoice();
            } else {
                if (prevTransactionKey != -1) {
                    transactionKey = prevTransactionKey;
                    orderDb.updateOrder(transactionKey, lines);
                } else {
                    orderDb.createOrder();
                    transactionKey = orderDb.getTransactionKey();
                    orderDb.saveOrderDetails(transactionKey, lines);
                }
                orderDb.insertReturnExchange(transactionKey, lines);
            }
            app.database.setTransactionSuccessful();
            app.database.endTransaction();
            returnsItems.clear();
            return true;
        } catch (Exception ex) {
            app.database.endTransaction();
            FileLogger.logException("saveReturns", ex, ReturnsDamages.class.getSimpleName());
            return false;
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ReturnsDamages - onDestroy");
        super.onDestroy();
    }

    /** Two-line rows: the description, then code, quantity, return type and reason. */
    public class ReturnsAdapter extends ArrayAdapter<OrderLines.OrderLine> {

        public ReturnsAdapter(Context context, ArrayList<OrderLines.OrderLine> lines) {
            super(context, android.R.layout.simple_list_item_2, lines);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null)
                row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            OrderLines.OrderLine line = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(line.getItemDescription());
            String type = "3".equals(line.getTransactionType())
                    ? getString(R.string.TitleText_Damage_Return) : getString(R.string.TitleText_Good_Return);
            ((TextView) row.findViewById(android.R.id.text2)).setText(line.getItemCode() + "  "
                    + AppUtils.formatDecimal(line.getItemQuantity())
                    + (line.getItemQuantity() > 0 ? "  " + type : ""));
            return row;
        }
    }
}
