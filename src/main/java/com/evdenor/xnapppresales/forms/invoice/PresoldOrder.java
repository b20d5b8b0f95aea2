/*
 * Entry screen listing earlier presold orders and leading to the invoice screen. onCreate sets up
 * the toolbar by route type, fills the list from PresoldOrderQueries, attaches the tap handler and
 * shows the held-order item only when held orders exist. Every path opens InvoiceSalesV2 or
 * InvoiceSales, depending on invoice mode, and then finishes this screen. Each path passes an
 * OrderType: 0 for a new order, 1 to resume a held order and 2 for a tapped presold order.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ReadOnlyListAdapter;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.HeldOrderDao;
import app.data.PresoldOrderQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PresoldOrder extends XnappBaseActivity {

	public ListView previousTransactionList;
	/**
	 * Rows are appended, never cleared, so loadPreviousTransactionData is only safe to call once
	 * per instance.
	 */
	public ArrayList<HashMap<String, String>> transactionRows = new ArrayList<>();
	/**
	 * Relative column weights handed unchanged to ReadOnlyListAdapter.
	 */
	public float columnWeights[] = new float[]{7.0f, 1.0f, 4.0f, 2.0f};

	/**
	 * The delivery note is set to today's date as yyyy-MM-dd and the order number to the customer
	 * code before the invoice screen starts. This screen then finishes, so back from the invoice
	 * screen does not return here.
	 */
	public final void startOrderTakingActivity(int OrderType) {

		try{

			InvoiceWriter.setDeliveryNote(AppUtils.formatCurrentDate("yyyy-MM-dd"));
			InvoiceWriter.setOrderNumber(CustomerData.getCustomerCode());

			Intent myActivity;

			if(RouteSettings.getInvoiceMode()==1){
				myActivity = new Intent(this, InvoiceSalesV2.class);
			}else{
				myActivity = new Intent(this, InvoiceSales.class);
			}
			myActivity.putExtra("OrderType", OrderType);
			startActivity(myActivity);
			finish();

		}catch(Exception ex){
			FileLogger.logException("startOrderTakingActivity", ex, PresoldOrder.class.getSimpleName());
		}
	}

	//////////////////////////////////////////////////////////////////////////
	/* Presold order related */
	//////////////////////////////////////////////////////////////////////////
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {

		try{
			switch (item.getItemId()) {
			case 117:
				this.showHeldOrderDialog();
				break;
			case 129:
				this.onOrderClicked();
				break;
			default:
				return false;
			}
		} catch (Exception ex) {
			FileLogger.logException("onToolBarMenuItemSelected", ex, PresoldOrder.class.getSimpleName());
		}

		return true;
	}

	/**
	 * Toggles only between GONE and VISIBLE; an INVISIBLE header becomes GONE on the first tap.
	 */
	public void btnCollapseExpand(View v){

		try{
			FileLogger.writeTaggedLog("btnCollapseExpand", this.getClass().getSimpleName(), 2, "NAV");
			LinearLayout llCollapse = (LinearLayout)findViewById(R.id.linOutletName);
			if(llCollapse.getVisibility()== View.GONE){
				llCollapse.setVisibility(View.VISIBLE);
			} else {
				llCollapse.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			FileLogger.logException("btnCollapseExpand", ex, PresoldOrder.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeRight() {
		this.finish();
	}

	/**
	 * Accept resumes the held order with OrderType 1. Discard deletes held orders of kind 2 and
	 * starts a fresh order with OrderType 0. Both buttons disable themselves first so a quick
	 * second tap cannot start the invoice screen twice.
	 */
	public void showHeldOrderDialog(){

		try {

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PresoldOrder.this);    
			dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dlgAlert.setTitle(getString(R.string.MenuBtnText_Invoice));
			dlgAlert.setMessage(getString(R.string.Msg_AcceptOrDiscardHeldInvoice));
			String yes = getString(R.string.Msg_Accept);
			String no = getString(R.string.Msg_Discard);
			dlgAlert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FileLogger.writeTaggedLog("Accept held Invoice clicked", this.getClass().getSimpleName(), 3, "NAV");
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

					FileLogger.writeTaggedLog("btnHeldOrder", this.getClass().getSimpleName(), 2, "NAV");
					startOrderTakingActivity(1);
				}// end onClick
			});

			dlgAlert.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FileLogger.writeTaggedLog("Discard held Invoice clicked", this.getClass().getSimpleName(), 3, "NAV");
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

					HeldOrderDao.deleteHeldOrders(PresoldOrder.this, 2);
					startOrderTakingActivity(0);
				} 
			} );
			dlgAlert.show();
		}catch (Exception ex) {
			FileLogger.logException("btnHeldOrder", ex, PresoldOrder.class.getSimpleName());
		}

	}

	public void onOrderClicked(){

		try{
			FileLogger.writeTaggedLog("btnOrder", this.getClass().getSimpleName(), 2, "NAV");
			startOrderTakingActivity(0);
		}catch(Exception ex){
			FileLogger.logException("btnOrder", ex, PresoldOrder.class.getSimpleName());
		}
	}

	/**
	 * Creates the held-order table before counting so the count query has a table to read. Item
	 * 117 must already exist in the footer, which both toolbar setups in onCreate provide.
	 */
	public final void checkForHeldOrder(){

		try{
			HeldOrderDao.createHeldOrderTable(PresoldOrder.this);

			if (HeldOrderDao.getHeldOrderCount(PresoldOrder.this, 2)>0) {
				Toolbar toolbarFooter = (Toolbar) findViewById(R.id.toolbar_footer);
				toolbarFooter.getMenu().findItem(117).setVisible(true);
			} else {
				Toolbar toolbarFooter = (Toolbar) findViewById(R.id.toolbar_footer);
				toolbarFooter.getMenu().findItem(117).setVisible(false);
			}
		}catch(Exception ex){
			FileLogger.logException("checkForHeldOrder", ex, PresoldOrder.class.getSimpleName());
		}
	}

	@SuppressWarnings("unchecked")
	public final void loadPreviousTransactionData(){

		try{

			// Keys double as adapter column keys and as lookup keys in the click handler, which
			// reads DocumentNo, PreSoldOrderNumber, PreSoldOrderPrefix and PaymentType.
			String bundleKeys[] = {"Sr", "DocumentNo", "TrnDate", "PreSoldOrderNumber", "PreSoldOrderPrefix", "PaymentType"};
			Cursor presoldOrderCursor = PresoldOrderQueries.queryPresoldOrders(this);

			// A null cursor leaves the list without an adapter; an empty cursor still gets an
			// adapter over an empty list.
			if(presoldOrderCursor != null){

				if(presoldOrderCursor.moveToFirst()){
					// Serial numbers start at 1 and follow cursor order, e.g. the third row shows
					// 3.
					int serialNumber = 1;
					do{
						HashMap<String, String> map = new HashMap<>();

						String preSoldOrderPrefix = presoldOrderCursor.getString(presoldOrderCursor.getColumnIndex("PreSoldOrderPrefix"));
						String preSoldOrderNumber = presoldOrderCursor.getString(presoldOrderCursor.getColumnIndex("PreSoldOrderNumber"));
						String orderDate = presoldOrderCursor.getString(presoldOrderCursor.getColumnIndex("OrderDate"));

						// Display key joins prefix and number, e.g. prefix P and number 17 give
						// P-17; the same string is sent as PrevTransactionKey.
						String documentNo = preSoldOrderPrefix + "-" + preSoldOrderNumber;

						map.put(bundleKeys[0], String.valueOf(serialNumber));
						map.put(bundleKeys[1], documentNo);
						map.put(bundleKeys[2], AppUtils.formatSimpleDate(orderDate, AppStartup.getDateFormat()));
						map.put(bundleKeys[3], presoldOrderCursor.getString(presoldOrderCursor.getColumnIndex("PreSoldOrderNumber")));
						map.put(bundleKeys[4], presoldOrderCursor.getString(presoldOrderCursor.getColumnIndex("PreSoldOrderPrefix")));
						map.put(bundleKeys[5], presoldOrderCursor.getString(presoldOrderCursor.getColumnIndex("PaymentType")));
						this.transactionRows.add(map);
						serialNumber++;
					}while(presoldOrderCursor.moveToNext());
				} //if

				presoldOrderCursor.close();
				ReadOnlyListAdapter myAdapter = new ReadOnlyListAdapter(this,
						R.layout.common_listview,
						bundleKeys,
						this.transactionRows,
						this.columnWeights,
						4,
						-1
				);
				previousTransactionList.setAdapter(myAdapter);
			}

		}catch(Exception ex){
			FileLogger.logException("loadPreviousTransactionData", ex, PresoldOrder.class.getSimpleName());
		}
	}

	public final void setPreviousTransactionListener(){

		try{

			previousTransactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {

						// The row's order number is parsed into the customer class and its prefix
						// becomes the salesman code before the invoice screen opens.
						InvoiceWriter.setCustomerClass(AppUtils.parseIntSafe(transactionRows.get(position).get("PreSoldOrderNumber")));
						InvoiceWriter.setSalesmanCode(transactionRows.get(position).get("PreSoldOrderPrefix"));

						String transactionKey = PresoldOrder.this.transactionRows.get(position).get("DocumentNo");
						String paymentType = PresoldOrder.this.transactionRows.get(position).get("PaymentType");

						Intent intent;

						if(RouteSettings.getInvoiceMode()==1){
							intent = new Intent(PresoldOrder.this,
									InvoiceSalesV2.class);
						}else{
							intent = new Intent(PresoldOrder.this,
									InvoiceSales.class);
						}
						intent.putExtra("OrderType", 2);
						intent.putExtra("PrevTransactionKey", transactionKey);
						// Integer.valueOf throws on a null or non-numeric payment type; the catch
						// below logs it and no screen is opened.
						intent.putExtra("PreOrderPaymentType", Integer.valueOf(paymentType));
						startActivity(intent);
						finish();
					}catch(Exception ex){
						FileLogger.logException("setPreviousTransactionListener", ex, this.getClass().getSimpleName());
					}
				}
			});


		}catch(Exception ex){
			FileLogger.logException("setPreviousTransactionListener", ex, PresoldOrder.class.getSimpleName());
		}
	}
	//////////////////////////////////////////////////////////////////////////
	/* END: Presold order related */
	//////////////////////////////////////////////////////////////////////////


	//////////////////////////////////////////////////////////////////////////
	/* Activity life-cycle callbacks */
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.previous_transaction);
		try{

			// Route type 6 shows only the held-order item and the presold order title; other
			// routes also get item 129 for a new order.
			if(RouteControlDao.getRouteType() == 6){
				setupToolbars(true, false, true, false, false,
						new int[]{ 117},
						null,
						getString(R.string.TitleText_PreSoldOrder));
			}else {
				setupToolbars(true, false, true, false, false,
						new int[]{ 117, 129},
						null,
						getString(R.string.TitleText_PreviousTransaction));
			}

			FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");
			boolean debugMode = ((XnappPreSalesMain)getApplicationContext()).debugMode;
			TextView tvOutletName = (TextView)findViewById(R.id.tvOutletName);
			tvOutletName.setText(CustomerData.getCustomerName());
			previousTransactionList = (ListView)findViewById(R.id.listView_PrevTrn);

			// Order matters: the list view must be found before loading and attaching the
			// listener, and the toolbar must be set up before checkForHeldOrder looks up item 117.
			this.loadPreviousTransactionData();
			this.setPreviousTransactionListener();
			this.checkForHeldOrder();


			HeldOrderDao.createHeldOrderTable(PresoldOrder.this);

		}catch(Exception ex) {
			FileLogger.logException("onCreate", ex, PresoldOrder.class.getSimpleName());
		}
	} //onCreate

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		FileLogger.writeTaggedLog("onKeyDown", PresoldOrder.class.getSimpleName(), 2,"NAV");

		// Every key press is logged, but only the first back event closes the screen; other keys
		// are reported as unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();

			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}
	//////////////////////////////////////////////////////////////////////////
	/* END: Activity life-cycle callbacks */
	//////////////////////////////////////////////////////////////////////////
}
