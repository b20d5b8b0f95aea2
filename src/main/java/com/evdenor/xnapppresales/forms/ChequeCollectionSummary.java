/*
 * Lists the cheque payments (payment type 2) from the shared static CollectionsV2.paymentEntries
 * list and totals them. Unless the route type is 4, the total is pushed into
 * CollectionSummary.chequeAmountView and PayInvoice.chequeAmount. Tapping a row opens a cheque
 * editor with request code 1: ChequeCollection for a normal collection, or ChequeCollectionInvoice
 * when the intent asked for invoice collection. An OK result rebuilds the list. For route type 4
 * it first spreads all collected amounts over the selected invoices in CollectionsV2.allInvoices.
 * isClickEnabled stops a second editor from opening until the first one returns.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.RouteSession;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.invoice.ChequeCollectionInvoice;
import com.evdenor.xnapppresales.forms.invoice.PayInvoice;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ChequeCollectionSummary: Shows Cheque Collection Summary
 */
public class ChequeCollectionSummary extends XnappBaseActivity {

	/**
	 * One map per cheque row, keyed by saColNames. The adapter holds this same list object, so
	 * loadChequeData clears and refills it in place.
	 */
	public ArrayList<HashMap<String, String>> alChequeMols;
	
	/**
	 * Keys for each row map. The cheque number stored under index 1 is parsed back to a long when
	 * a row is tapped, so it must stay numeric.
	 */
	public	String[] saColNames = {"Sr.","ChequeNo","Date","Amount"};
	
	public ListView lv;
	
	/**
	 * Set true once an editor has been launched, and reset in onActivityResult for request code 1.
	 * While it is true, row taps are ignored.
	 */
	public boolean isClickEnabled = false;
	
	/**
	 * Taken from the CollectionSummaryV1.INVOICE_EXTRA intent extra, default false. It picks which
	 * editor a tap opens and which balance is passed to it.
	 */
	public boolean isInvoiceCollection = false;
	
	/**
	 * Holds the latest status bar timer so onDestroy can cancel a pending fullscreen restore.
	 */
	private Timer statusBarTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If the helper reports this activity is already loaded, this instance closes before
			// any layout is set.
			if(AppUtils.checkActivityLoaded(this)){
				finish();
				return;
			}
			setContentView(R.layout.cheque_collection_summary);
			setupToolbars(false, false, true, false,false,null,null,getString(R.string.TitleText_ChequeCollectionSummary));
			// initViews must run first, because loadChequeData uses the list it creates and the
			// ListView it finds.
			initViews();
			loadChequeData();
		} catch (Exception e) {
			AppLogger.logException("onCreate", e,ChequeCollectionSummary.class.getSimpleName());
		}
	}
	
	public final void initViews() {
		try {
			isInvoiceCollection = getIntent().getBooleanExtra(CollectionSummaryV1.INVOICE_EXTRA, false);
			lv = (ListView) findViewById(R.id.listView_cheque);
			alChequeMols = new ArrayList<HashMap<String, String>>();
		} catch (Exception e) {
			AppLogger.logException("initialize", e,ChequeCollectionSummary.class.getSimpleName());
		}
	}
	
	
	public final void loadChequeData() {
		try {
			// Cleared because this also runs after each successful edit. Serial numbers restart at
			// 1 each time.
			alChequeMols.clear();
			int iSrNo =1;
			double dblCollectAmt=0;
			for(int i=0;i<CollectionsV2.paymentEntries.size();i++){
				CollectionsV2.PaymentEntry paymentEntry = CollectionsV2.paymentEntries.get(i);
				// Only type 2 entries become rows, and serial numbers count just those. For
				// example, entries of types 1, 2, 2 give rows "1" and "2", and cheques of 100.0
				// and 50.5 give a total of 150.5.
				if(paymentEntry.getPaymentType()== 2){
					HashMap<String, String> hm = new HashMap<String, String>();
					String srNo =String.valueOf(iSrNo);
					String chequeNo = String.valueOf(paymentEntry.getReference());
					// The cheque date is read from the entry's name field.
					String chequeDate = String.valueOf(paymentEntry.getName());
					String amount= String.valueOf(paymentEntry.getPaidAmount());
					hm.put(saColNames[0], srNo);
					hm.put(saColNames[1], chequeNo);
					hm.put(saColNames[2], chequeDate);
					hm.put(saColNames[3], amount);
					dblCollectAmt = dblCollectAmt+paymentEntry.getPaidAmount();
					alChequeMols.add(hm);
					iSrNo++;
				}
			}
			ChequeListAdapter lvAdapter = new ChequeListAdapter(this, R.layout.cheque_collection_main, alChequeMols);
			lv.setAdapter(lvAdapter);
			
			// For any route type other than 4, the total is published to the collection summary
			// view and PayInvoice. For route type 4, onActivityResult applies amounts to invoices
			// instead.
			if(RouteSession.getRouteType()!= 4){
				CollectionSummary.chequeAmountView.setText(String.valueOf(dblCollectAmt));
				PayInvoice.chequeAmount = dblCollectAmt;
			}
			
		} catch (Exception e) {
			AppLogger.logException("loadChequeData", e,ChequeCollectionSummary.class.getSimpleName());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}
	
	/**
	 * Binds rows straight from arrNewCollections by position. getItem returns null and getItemId
	 * returns 0, so callers cannot rely on either.
	 */
	public class ChequeListAdapter extends  BaseAdapter{

		public int iRowLayout;
		public ArrayList<HashMap<String, String>> arrNewCollections;
		public ChequeListAdapter(Context context, int iTableRow, ArrayList<HashMap<String, String>> arrMols) {
			try {
				arrNewCollections = arrMols;
				iRowLayout = iTableRow;
			} catch (Exception e) {
				AppLogger.logException("CollectionsListViewAdapter", e,ChequeListAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getCount() {
			return arrNewCollections.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				 
				 ChequeRowHolder rh=null;
				  
				  // A new row is inflated only when there is no recycled view. Its views are
				  // cached in a ChequeRowHolder tag, so recycled rows skip findViewById.
				  if(convertView==null){
					  rh = new ChequeRowHolder();
					  convertView=LayoutInflater.from(ChequeCollectionSummary.this).inflate(iRowLayout, null,true);
					  rh.tvSrNo = (TextView)convertView.findViewById(R.id.tvSrNo);
					  rh.tvChqNo = (TextView)convertView.findViewById(R.id.tvChqNo);
					  rh.tvChkDate = (TextView)convertView.findViewById(R.id.tvChkDate);
					  rh.tvChqAmount = (TextView)convertView.findViewById(R.id.tvChqAmount);
					  rh.lstRow = (LinearLayout) convertView.findViewById(R.id.lstRow1);
					 
					  convertView.setTag(rh);
				  }else{
					  rh = (ChequeRowHolder) convertView.getTag();
				  }	 
				  if(rh!=null){
					  
					  final HashMap<String, String> hm = arrNewCollections.get(position);
					  // The listener is set again on every bind, so a recycled row captures the
					  // map for its current position.
					  rh.lstRow.setOnTouchListener(new View.OnTouchListener(){
							@SuppressLint("ClickableViewAccessibility")
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								try {	
									// Every event other than ACTION_UP is consumed, so only a
									// finished tap acts. While an editor is open the method
									// returns false.
									if (event.getAction() != MotionEvent.ACTION_UP) return true;
									if (isClickEnabled) return false;
									
									// Throws NumberFormatException for a non-numeric cheque
									// number. The catch below logs it, and no editor opens.
									final long chequeNo = Long.valueOf(hm.get(saColNames[1]));
									Intent i;
									if (!isInvoiceCollection) {

										CollectionsV2 col = new CollectionsV2();
										// Both balances are read from a new CollectionsV2 instance
										// and passed as extras with the cheque number in edit
										// state 1.
										final double totalBalance = col.getTotalBalance();
										final double totalChecked = col.getCheckedBalance();

										i = new Intent(ChequeCollectionSummary.this, ChequeCollection.class);
										i.putExtra("ChequeEditState", 1);
										i.putExtra("ChequeNumber", chequeNo);
										i.putExtra("TotalBalanceAmount", totalBalance);
										i.putExtra("TotalCheckedAmount", totalChecked);
										startActivityForResult(i, 1);

									} else {

										// Remaining invoice balance, computed from PayInvoice's
										// static totals. For example, 500 - (200 + 150) = 150.
										final double dInvoiceBalanceAmount = PayInvoice.TotalInvAmount - (PayInvoice.cashAmount + PayInvoice.chequeAmount);
										i = new Intent(ChequeCollectionSummary.this, ChequeCollectionInvoice.class);
										i.putExtra("ChequeEditState", 1);
										i.putExtra("ChequeNumber", chequeNo);
										i.putExtra("TotalBalanceAmount", dInvoiceBalanceAmount);
										startActivityForResult(i, 1);

									}
									// Set only after the activity starts. If an exception is
									// thrown earlier, taps stay enabled.
									isClickEnabled = true;
	
								} catch (Exception e) {
									AppLogger.logException("getView - onTouch", e, getClass().getSimpleName());
								}
								return true;
							}
							
						});
					  
					  rh.tvSrNo.setText(String.valueOf(hm.get(saColNames[0])));
					  rh.tvChqNo.setText(String.valueOf(hm.get(saColNames[1])));
					  // The stored raw date is reformatted with the app's configured date format.
					  rh.tvChkDate.setText(AppUtils.formatDateWithYearFlag(hm.get(saColNames[2]), AppStartup.getDateFormat(), false));
					  // The stored string amount is parsed back to a double and then formatted for
					  // display.
					  rh.tvChqAmount.setText(AppUtils.formatDecimal(AppUtils.parseDoubleSafe(hm.get(saColNames[3])))); 
				  }
			} catch (Exception e) {
				AppLogger.logException("getView", e,ChequeListAdapter.class.getSimpleName());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's views. It is stored as the row view's tag.
	 */
	public class ChequeRowHolder{
		public LinearLayout lstRow;
		public TextView tvSrNo;
		public TextView tvChqNo;
		public TextView tvChkDate;
		public TextView tvChqAmount;
	}

	/**
	 * Shows the status bar by swapping the fullscreen flags. It then schedules a timer to restore
	 * fullscreen after AppConstants.STATUS_BAR_TIMEOUT. Each call creates a new Timer and stores
	 * it in statusBarTimer.
	 */
	public void onToggleStatusbar(View view) {
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			final Timer timer = new Timer();
			statusBarTimer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer cancels itself after its single run.
					timer.cancel();
					// The TimerTask runs on the timer's own thread, so the window flags are
					// changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});
	
				}
			}, AppConstants.STATUS_BAR_TIMEOUT);
		} catch (Exception e) {
			AppLogger.logException("onToggleStatusbar", e,ChequeCollectionSummary.class.getSimpleName());
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels a pending restore so it does not touch the window after this activity is
		// destroyed.
		if (statusBarTimer != null) statusBarTimer.cancel();
		AppUtils.clearDestroyedActivity(this, "ChequeCollectionSummary - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the editor reloads the list. For route type 4, amounts are first
		// reallocated to invoices.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if(RouteSession.getRouteType()== 4){
				applyChequesToInvoices();
			}
			loadChequeData();
		}
		// Any result for request code 1, including a cancel, re-enables row taps.
		if (requestCode == 1) {
			isClickEnabled = false;
		}
	}
	//applyCollectionsOnInvoicesOnChkEdit
	 public final void applyChequesToInvoices() {
     	try {
         	// First sums the paid amount of every payment entry, of all payment types, into the
         	// unallocated total.
         	double dblUnAllocatedAmount=0;
     		for(int i=0;i<CollectionsV2.paymentEntries.size();i++){
     			CollectionsV2.PaymentEntry paymentEntry = CollectionsV2.paymentEntries.get(i);
     			if( AppUtils.nullToEmpty(String.valueOf(paymentEntry.getPaidAmount()))!=""){
     				double dblCollectedAmount = paymentEntry.getPaidAmount();
     				dblUnAllocatedAmount += dblCollectedAmount;
     				int paymentType = paymentEntry.getPaymentType();
    			    double paidAmount = paymentEntry.getPaidAmount();
     			}
     		} 
	    		// When not on account, walks allInvoices in list order. Each selected invoice
	    		// takes as much of the remaining amount as it can until the amount reaches zero.
	    		if(!CollectionsV2.isOnAccount){
	             for(int invoiceCount =0;invoiceCount<CollectionsV2.allInvoices.size();invoiceCount++){
	          		 CollectionsV2.Invoice objInvoice = CollectionsV2.allInvoices.get(invoiceCount);
	          		  if(objInvoice.isSelected() && dblUnAllocatedAmount >0 ){
	          			 double dblBalanceAmount = objInvoice.getAmountBalance();
	          			 double dblAlreadyPaid = objInvoice.getAmountPaid();
	          			 // The remaining amount covers the whole balance. The balance is set to a
	          			 // rounded zero, and the amount paid becomes the balance. The paid amount
	          			 // becomes the already-paid amount plus the balance, or the rounded
	          			 // balance when nothing was already paid. For example, with 300
	          			 // unallocated and a balance of 120, the paid amount is 120 and 180
	          			 // remains.
	          			 if(dblBalanceAmount <= dblUnAllocatedAmount){
	          				CollectionsV2.allInvoices.get(invoiceCount).setBalanceAmount(
	          						(float)(AppUtils.roundDecimal(0, AppStartup.getDecimalPlaces()))); 
	          				if(objInvoice.getAlreadyPaid()!=0){
	          				 CollectionsV2.allInvoices.get(invoiceCount).setPaidAmount((float) (objInvoice.getAlreadyPaid() 
	          				 +dblBalanceAmount));
	          				 CollectionsV2.allInvoices.get(invoiceCount).setAmountPaid((float)dblBalanceAmount);
	          					
	          				}else{
	          						CollectionsV2.allInvoices.get(invoiceCount).setPaidAmount(
		          					(float)AppUtils.roundDecimal(dblBalanceAmount, AppStartup.getDecimalPlaces()));
		          					CollectionsV2.allInvoices.get(invoiceCount).setAmountPaid((float)dblBalanceAmount);
	          					}
	          				 dblUnAllocatedAmount = dblUnAllocatedAmount - dblBalanceAmount;
	          			 }else{
	          				CollectionsV2.allInvoices.get(invoiceCount).setBalanceAmount((
	          						float)AppUtils.roundDecimal((dblBalanceAmount-dblUnAllocatedAmount),AppStartup.getDecimalPlaces()));
	          				if(objInvoice.getAlreadyPaid()!=0){
		          				 CollectionsV2.allInvoices.get(invoiceCount).setPaidAmount((float) (objInvoice.getAlreadyPaid() 
		          				 +dblUnAllocatedAmount));
		          				 
		          			}else{
		          				CollectionsV2.allInvoices.get(invoiceCount).setPaidAmount(
			          					(float)AppUtils.roundDecimal(dblUnAllocatedAmount, AppStartup.getDecimalPlaces()));
		          			 
	          				}
	          				CollectionsV2.allInvoices.get(invoiceCount).setAmountPaid((float)dblUnAllocatedAmount);
	          				// Zero remaining makes the loop condition skip every later invoice.
	          				dblUnAllocatedAmount =0;
	          			 }
	          		  }
	               }
	             }
     	} catch (Exception e) {
     		AppLogger.logException("applyCollectionsOnInvoicesOnChkEdit", e,ChequeCollectionSummary.class.getSimpleName());
     	}
     }
}
