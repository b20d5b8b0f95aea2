/*
 * Shows the current customer's previous transactions in a list and lets the user void one after a
 * Yes/No prompt. Each onResume rebuilds the visits maps from
 * VoidTransaction.getPreviousTransaction, binds them to a ReadOnlyListAdapter and reattaches the
 * click handler; a confirmed click runs deletePrevVisit and then reloads. Voiding branches on the
 * transaction type, updates the promotion quota and, when LocationConfig.getMaxRetries() is 1,
 * resets the location quota on a worker thread whose result Message comes back to handler. After a
 * void, deleteConfirmed makes back, home and swipe-right lead to OperationMenu. initViews, called
 * from onCreate, must set listView and prevTrnRepo before any load.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PromotionQueries;
import app.data.VoidTransaction;
import app.core.model.OrderLines;
import app.report.PrintLogRepository;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviousVisit extends XnappBaseActivity{
	public ListView listView;
	public VoidTransaction prevTrnRepo = null;
	public ArrayList<HashMap<String, String>> visits = new ArrayList<>();
	/**
	 * Four weights against eight keys in columnKeys.
	 */
	public float[] columnWeights = { 7.0f, 1.0f, 4.0f, 2.0f}; // adjust size of columns
	/**
	 * Index 3 (TransactionType) picks the void path, indexes 4 to 6 feed the AR void and the void
	 * indicator, and index 1 holds the prefixed document number used to delete the print log.
	 */
	public String[] columnKeys = {"Sr", "DocumentNo", "TrnDate", "TransactionType", "TransactionKey", "DivisionId", "LoyalityPoints", "DocNoandPrefix"};

	public ProgressDialog loadingDialog ;
	public boolean deleteConfirmed = false;

	/**
	 * Created along with the activity, so it handles messages on the UI thread. msg.what is a sync
	 * result code: it always dismisses the progress dialog, toasts any error text, and for code 1
	 * with no error resets the promotion quota and reports the update; other codes with no error
	 * text only close the dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			AppLogger.writeTaggedLog("messageHandler :  " + msg.what,getClass().getSimpleName(),5,"TRACE");
			String errorMessage = AppUtils.getSyncErrorMessage(msg.what);
			if (loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}if (!errorMessage.isEmpty()){
				Toast.makeText(PreviousVisit.this, errorMessage, Toast.LENGTH_LONG).show();
			}else{
				if (errorMessage.isEmpty() && msg.what == 1) {
					PromotionQueries.resetPromotionQuota(PreviousVisit.this);
					AppLogger.writeTaggedLog("messageHandler resetPromotionQuota", getClass().getSimpleName(), 5,"TRACE");
					errorMessage = PreviousVisit.this.getString(R.string.LblText_Location_QuotaUpdated);
					Toast.makeText(PreviousVisit.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				
			}
		}
	};
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		try {
			XnappPreSalesMain globalVariable = ( ( XnappPreSalesMain ) getApplicationContext() );
			// When AppUtils reports this activity already loaded, this instance closes before any
			// layout is set.
			final boolean activityFound = AppUtils.checkActivityLoaded(this);
			if( activityFound )
			{
				finish();
				return;
			}			
			setContentView(R.layout.previous_transaction);
			setupToolbars(true, true, true, false, false, new int[]{
					R.id.item_next}, null, getString( R.string.LblText_PreviousVisit ) );
			( ( TextView ) findViewById( R.id.tvOutletName)).setText( CustomerData.getCustomerName() );
			initViews();
		} catch( Exception ex ) {
			AppLogger.logException("onCreate", ex, PreviousVisit.class.getSimpleName());
		}
	}

	/**
	 * pos is a list position and indexes visits directly, because both come from the same list.
	 * Type 1 does no repository void and runs only the shared steps below. Type 2 voids the
	 * invoice but leaves isALctx false, so it skips the void indicator and print-log steps. Type 3
	 * runs those steps only if voidARTransaction returns true. Any other type does nothing. A
	 * non-numeric or missing key makes Integer.valueOf throw; the exception is logged and any
	 * steps already taken stay done.
	 */
	public final void deletePrevVisit( int pos ) {
		try{
			int transactionType = Integer.valueOf(this.visits.get(pos).get(columnKeys[3]));
			boolean isALctx= false;
			switch (transactionType){
				case 1:
					isALctx= true;
					break;
				case 2:
					OrderLines ordline=new OrderLines();
					// InvoiceVoidRequest is an inner class, so it needs an OrderLines instance to
					// be created.
					OrderLines.InvoiceVoidRequest invoiceRequest = ordline.new InvoiceVoidRequest();
					// These read the raw keys that loadVisitsFromDb stores next to the display
					// keys, such as the unprefixed DocumentNumber and the unformatted
					// TransactionDateTime.
					invoiceRequest.setDocumentNumber(AppUtils.parseIntSafe(this.visits.get(pos).get("DocumentNumber")));
					invoiceRequest.setDocumentPrefix(this.visits.get(pos).get("DocumentPrefix"));
					invoiceRequest.setTransactionDateTime(this.visits.get(pos).get("TransactionDateTime"));
					invoiceRequest.setTransactionType(AppUtils.parseIntSafe(this.visits.get(pos).get("TransactionType")));
					invoiceRequest.setTransactionKey(AppUtils.parseIntSafe(this.visits.get(pos).get("TransactionKey")));
					invoiceRequest.setDivisionId(AppUtils.parseIntSafe(this.visits.get(pos).get("DivisionID")));
					invoiceRequest.setLoyaltyPoints(AppUtils.parseIntSafe(this.visits.get(pos).get("LoyaltyPoints")));
					invoiceRequest.setBalanceDueAmount(AppUtils.parseDoubleSafe(this.visits.get(pos).get("BalanceDueAmount")));
					invoiceRequest.setPaymentType(AppUtils.parseIntSafe(this.visits.get(pos).get("PaymentType")));
					// Update the promotion quota for this customer before voiding the invoice
					PromotionQueries.updatePromotionQuota(this, invoiceRequest.getTransactionId(), CustomerData.getCustomerId());
					prevTrnRepo.voidInvoice(invoiceRequest);
					// With max retries of 1, a progress dialog blocks the screen while the reset
					// runs off the UI thread; handler dismisses it when the result Message
					// arrives.
					if(LocationConfig.getMaxRetries() == 1){
						loadingDialog = ProgressDialog.show(PreviousVisit.this, "", getString(R.string.LblText_Location_QuotaLoading));
						new Thread(new Runnable() {
							@Override
							public void run() {
								handler.sendMessage(DbCommon.resetPreviousLocationQuota(PreviousVisit.this, CustomerData.getCustomerId()));
							}
						}).start();
					}

					break;
				case 3:
					isALctx = prevTrnRepo.voidARTransaction(
							Integer.valueOf(this.visits.get(pos).get(columnKeys[4])), Integer.valueOf(this.visits.get(pos).get(columnKeys[5])),
							Integer.valueOf(this.visits.get(pos).get(columnKeys[6])), CustomerData.getCustomerId());
					break;
				default:
					break;
			}			
			if(isALctx){
				PromotionQueries.updatePromotionQuota(this, AppUtils.parseIntSafe(this.visits.get(pos).get("TransactionKey")), CustomerData.getCustomerId());
				prevTrnRepo.updateVoidIndicator(Integer.valueOf(this.visits.get(pos).get(columnKeys[4])));
				if(LocationConfig.getMaxRetries() == 1){
					loadingDialog = ProgressDialog.show(PreviousVisit.this, "", getString(R.string.LblText_Location_QuotaLoading));
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendMessage(DbCommon.resetPreviousLocationQuota(PreviousVisit.this, CustomerData.getCustomerId()));
						}
					}).start();
				}

			}
			if(isALctx){
				// The print log is keyed by the displayed "prefix-number" string, not by the raw
				// document number.
				new PrintLogRepository(this).deletePrintLog(this.visits.get(pos).get(columnKeys[1]));
			}
		}
		catch( Exception ex ) {
			AppLogger.logException("deletePrevVisitData", ex, PreviousVisit.class.getSimpleName());
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {
			int itemId = item.getItemId();
			if (itemId == R.id.item_next) {
				btnNext(null);
			} else {
				return false;
			}
		} catch( Exception ex) {
			AppLogger.logException("onToolBarMenuItemSelected", ex, PreviousVisit.class.getSimpleName());
		}
		return true;
	}

	/**
	 * Opens OperationMenu and closes this screen, so back from there does not return here.
	 */
	public void btnNext(View v)
	{
		try {
			Intent i = new Intent(PreviousVisit.this, OperationMenu.class);
			startActivity(i);
			finish();
		} catch (Exception ex) {
			AppLogger.logException("btnNext", ex, PreviousVisit.class.getSimpleName());
		}
	}
	
	@Override
	public void onSwipeRight() {
		btnNext(null);
	}
	
	@Override
	public void onSwipeLeft() {
		finish();
	}
	
	public final void initViews() {
		try {
			listView = ( ListView ) findViewById( R.id.listView_PrevTrn );
			prevTrnRepo = new VoidTransaction(this);
		} catch( Exception ex ) {
			AppLogger.logException("initialize", ex, PreviousVisit.class.getSimpleName());
		}
	}

	/**
	 * Rebuilds visits from scratch on every call. Sr counts from 1 in cursor order. A null cursor
	 * leaves an empty list bound to the view.
	 */
	public final void loadVisitsFromDb(){
		try {
			visits.clear();

			Cursor cur = prevTrnRepo.getPreviousTransaction();
			if(cur != null) {
				if (cur.moveToFirst()) {
					int counter = 1;
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						String docNo = cur.getString(cur.getColumnIndex("DocumentNumber"));
						String trnDate = cur.getString(cur.getColumnIndex("TransactionDateTime"));
						String trnType = cur.getString(cur.getColumnIndex("TransactionType"));
						String trnKey = cur.getString(cur.getColumnIndex("TransactionKey"));
						String divisionId = cur.getString(cur.getColumnIndex("DivisionID"));
						String loyalityPoint = cur.getString(cur.getColumnIndex("LoyaltyPoints"));
						String docPrefix = cur.getString(cur.getColumnIndex("DocumentPrefix"));
						// For example, prefix "A" and number "12" display as "A-12"; the raw "12"
						// is stored again under DocumentNumber.
						docNo = docPrefix + "-" + docNo;
						String balanceDueAmt = cur.getString(cur.getColumnIndex("BalanceDueAmount"));
						String paymentType = cur.getString(cur.getColumnIndex("PaymentType"));
						
						map.put(columnKeys[0], String.valueOf(counter));
						map.put(columnKeys[1], docNo);
						// The display date uses the app date format, while the unformatted value
						// goes under TransactionDateTime for the void request.
						map.put(columnKeys[2], AppUtils.formatSimpleDate(trnDate, AppStartup.getDateFormat()));
						map.put(columnKeys[3], trnType);
						map.put(columnKeys[4], trnKey);
						map.put(columnKeys[5], divisionId);
						map.put(columnKeys[6], loyalityPoint);
						map.put("BalanceDueAmount", balanceDueAmt);
						map.put("PaymentType", paymentType);						
						map.put("DocumentNumber", cur.getString(cur.getColumnIndex("DocumentNumber")));
						map.put("DocumentPrefix", docPrefix);
						map.put("TransactionDateTime", trnDate);
						map.put("DivisionID", divisionId);
						map.put("LoyaltyPoints", loyalityPoint);
												
						visits.add(map);
						counter++;
					} while (cur.moveToNext());
				}

				cur.close();
			}

			ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(this,
					R.layout.common_listview, columnKeys, visits, columnWeights, 3, -1);
			listView.setAdapter(adapter);

			// A new adapter is set on each load, and the click listener is attached to the rebuilt
			// list.
			setItemClickHandler();
		} catch( Exception ex ) {
			AppLogger.logException("loadPreviousVisitData", ex, PreviousVisit.class.getSimpleName());
		}
	}



	public final void setItemClickHandler() {
		try {
			listView.setOnItemClickListener(new DebouncedItemClickListener() {
				@Override
				public void onSafeItemClick(final AdapterView<?> o, View v,
											final int pos, long id) {
					new AlertDialog.Builder(PreviousVisit.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_DelPrevVisit)).setMessage(getString(R.string.Msg_DelPrevVisitMSG))
							.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppLogger.writeTaggedLog(" you want to void this transaction - Yes clicked", getClass().getSimpleName(), 3,"NAV");
									// Turns off Yes, voids the tapped row, reloads the list, then
									// sets deleteConfirmed so that leaving goes forward to
									// OperationMenu.
									Button c = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
									c.setEnabled(false);
									deletePrevVisit(pos);
									loadVisitsFromDb();
									deleteConfirmed = true;

								}
							})
							.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppLogger.writeTaggedLog("you want to void this transaction - No clicked", getClass().getSimpleName(), 3,"NAV");
									Button b = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
									b.setEnabled(false);
									if(dialog != null)
									{
										dialog.dismiss();
									}
								}
							})
							.show();
				}
			});
		} catch( Exception ex ) {
			AppLogger.logException("setOnClickProperty", ex, PreviousVisit.class.getSimpleName());
		}
	}
	
	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "PreviousVisit - onDestroy");
		super.onDestroy();
	}

	/**
	 * Every path returns false. Back acts only on its first press (repeat count 0) and home acts
	 * on every press; each goes to OperationMenu after a confirmed void and closes the screen
	 * otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // back key to go prev menu
				if (event.getRepeatCount() == 0) {
					if(deleteConfirmed){
						btnNext(null);
						return false;
					}else {
						finish();
					}

				}
				return false;
			case KeyEvent.KEYCODE_HOME: // home key
			{
				if(deleteConfirmed){
					btnNext(null);
					return false;
				}
				finish();
			}
			break;
		}
		return false;
	}

	@Override
	public void onResume()
	{
		// The language is applied before the reload, so formatted dates and labels follow the
		// current setting each time the screen returns.
		AppUtils.setLanguage( this );
		loadVisitsFromDb();
		super.onResume();
	}
}
