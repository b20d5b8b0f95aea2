/*
 * Screen for collecting payment against the invoice being finalised. It shows the net invoice
 * amount, the customer and salesman credit balances and a running total per payment method. Each
 * payment menu item opens a collection screen with the still-unpaid balance, under request code 1.
 * Those screens work on the shared CollectionsV2.paymentEntries list, which initializeViews
 * empties, and on return refreshPaymentAmounts re-sums the list into the static per-method totals.
 * The done item opens the collection summary under request code 3, and this screen closes once
 * that summary returns RESULT_OK.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.presales.finalise.InvoiceWriter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnapppresales.forms.MMTCollection;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class PayInvoice extends XnappBaseActivity {
	/**
	 * Static totals stay from one instance of this screen to the next, so initializeViews must
	 * recompute TotalInvAmount and zero the per-method amounts before a new invoice is paid.
	 */
	public static double TotalInvAmount;
	public static double cashAmount;
	public static double chequeAmount;
	public static double mmtAmount;
	public static double mqrAmount;
	
	/**
	 * Labels kept as fields so refreshPaymentAmounts can rewrite them after each collection screen
	 * returns.
	 */
	public TextView txtCash;
	public TextView txtMMT;
	public TextView txtCheque;
	public TextView txtMQR;
	
	//////////////////////////////////////////////////////////////////////////
	/* Menu related */
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void prepareSubMenu(Menu menu)
	{
		try{
			menu.clear();
	
			try{
				menu.add(Menu.FIRST, Menu.FIRST, 0, R.string.TitleText_CashCollection);
				menu.add(Menu.FIRST, Menu.FIRST+1, 1, R.string.TitleText_ChequeCollection);
				menu.add(Menu.FIRST, Menu.FIRST+2, 2, R.string.TitleText_MMTCollection);
				
				menu.findItem(Menu.FIRST).setIcon(R.drawable.action_cash);
				menu.findItem(Menu.FIRST+1).setIcon(R.drawable.action_cheque);
				menu.findItem(Menu.FIRST+2).setIcon(R.drawable.action_mmt_collection);
	
	
				//Check Parameter...if 0 then hide cheque button
				if(CustomerData.getPaymentType() == 0){
					menu.removeItem(Menu.FIRST+1);
				}
				
				// In sales mode 1 with parameter 131 set, both cash and cheque are dropped,
				// leaving at most MMT and MQR.
				if(CustomerData.getSalesMode() == 1){
					if(CustomerData.getParameter131Value() == 1){
						menu.removeItem(Menu.FIRST + 1);
						menu.removeItem(Menu.FIRST);
					}
				}
				
				// MMT is offered only when exchangeRateScale is nonzero; initializeViews shows the
				// MMT row only when the value is exactly 1.
				if(AppConfig.exchangeRateScale==0){
					menu.removeItem(Menu.FIRST+2);
				}
				
				if (CustomerSalesInfo.getBankCreditEnabled() == 1) {
					menu.add(Menu.FIRST, Menu.FIRST+3, 3, R.string.TitleText_MQRCollection);
					menu.findItem(Menu.FIRST+3).setIcon(R.drawable.action_mmt_collection);
				}

				// With every payment item pruned, the footer's one-click item is also removed.
				if (!menu.hasVisibleItems()) {
					this.footerToolbar.getMenu().removeItem(R.id.item_one_click);
				}
				
			}catch(Exception ex){
				FileLogger.logException("onPrepareOptionsMenu", ex, getClass().getSimpleName());
			}
		}
		catch(Exception ex){
			FileLogger.logException("onPrepareOptionsMenu", ex, PayInvoice.class.getSimpleName());
		}
	}
	
	/**
	 * Returns false for ids it does not own so the base activity can handle them; a caught
	 * exception is logged and still reported as handled.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {

		try{
			switch(item.getItemId()){
				
			case Menu.FIRST:
				this.onCashButtonClicked();
				break;
				
			case Menu.FIRST+1:
				this.onChequeButtonClicked();
				break;
			
			case Menu.FIRST+2:
				this.openMMTCollection();
				break;
			
			case Menu.FIRST+3:
				this.openMQRCollection();
				break;
							
			case R.id.item_done:
				this.openCollectionSummary();
				break;
			default:
				return false;
			}
		}catch(Exception ex){
			FileLogger.logException("onOptionsItemSelected2", ex, PayInvoice.class.getSimpleName());
		}
		
		return true;
	}
	
	@Override
	public void onSwipeRight() {
		this.confirmCancelInvoice();
	}
	//////////////////////////////////////////////////////////////////////////
	/* END: Menu related */
	//////////////////////////////////////////////////////////////////////////
	
	
	public final boolean isModeAlreadyUsed(int LocalPrintAddressTag){
		// Only enforced when AppConfig.retryDelay is 1; otherwise any mode may be added
		// repeatedly. A toast is shown once for every matching entry, so two earlier entries of
		// the same type give two toasts.
		boolean BlnRet = false;
		if (AppConfig.retryDelay == 1) {
			for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++) {
				if (CollectionsV2.paymentEntries.get(i).getPaymentType() == LocalPrintAddressTag) {
					Toast.makeText(this, getString(R.string.Msg_OneModeOfPayment), Toast.LENGTH_SHORT).show();
					BlnRet = true;
				}
			}
		}
		return BlnRet;
	}
	
	/**
	 * The type value 1 is checked here; openCashCollection checks 2.
	 */
	public final void openChequeCollection() {

		if (!isModeAlreadyUsed(1)) {
			Intent switchActivityIntent = new Intent(this, ChequeCollectionInvoice.class);
			switchActivityIntent.putExtra("ChequeEditState", 0);
			// Passes the unpaid balance, e.g. total 100 with cash 30 and cheque 20 gives 50; the
			// value is not clamped here, so it can be negative if collections exceed the total.
			switchActivityIntent.putExtra("TotalBalanceAmount", TotalInvAmount - cashAmount - chequeAmount - mmtAmount - mqrAmount);
			startActivityForResult(switchActivityIntent, 1);
		}
	}
	
	public final void openMMTCollection() {
		
		Intent switchActivityIntent = new Intent(this, MMTCollection.class);
		switchActivityIntent.putExtra("TotalBalanceAmount", TotalInvAmount - cashAmount - chequeAmount - mmtAmount - mqrAmount);
		startActivityForResult(switchActivityIntent, 1);

	}
	
	public final void openMQRCollection() {
		
		Intent switchActivityIntent = new Intent(this, MMTCollection.class);
		// MQR reuses the MMT collection screen, told apart only by payment type code 4 in the
		// extra.
		switchActivityIntent.putExtra(CollectionsV2.paymentTypeCodeExtra, 4);
		switchActivityIntent.putExtra("TotalBalanceAmount", TotalInvAmount - cashAmount - chequeAmount - mmtAmount - mqrAmount);
		startActivityForResult(switchActivityIntent, 1);

	}

	public void openCollectionSummary(){

		try{
			// The payment type this screen was started with is passed through unchanged,
			// defaulting to 0 when absent.
			int paymentType = getIntent().getIntExtra(CollectionSummaryV1.PAYMENT_TYPE_EXTRA, 0);
			Intent intent = new Intent(this, CollectionSummaryV1.class);
			intent.putExtra(CollectionSummaryV1.INVOICE_EXTRA, true);
			intent.putExtra(CollectionSummaryV1.INVOICE_AMOUNT_EXTRA, TotalInvAmount);
			intent.putExtra(CollectionSummaryV1.PAYMENT_TYPE_EXTRA, paymentType);
			// Request code 3 is what onActivityResult uses to close this screen after the summary
			// finishes.
			startActivityForResult(intent, 3);
		}catch(Exception ex){
			FileLogger.logException("btnAdd", ex, PayInvoice.class.getSimpleName());
		}
	}

	public void onCashButtonClicked(){
		try{
			openCashCollection();
		}catch(Exception ex){
			FileLogger.logException("btncash", ex, PayInvoice.class.getSimpleName());
		}
	}

	public void onChequeButtonClicked(){
		try{
			openChequeCollection();
		}catch(Exception ex){
			FileLogger.logException("btncheque", ex, PayInvoice.class.getSimpleName());
		}
	}

	public final void openCashCollection() {

		// Cash starts a new entry, so CCDId 0 is sent instead of an existing entry id.
		if (!isModeAlreadyUsed(2)){
			Intent switchActivityIntent = new Intent(this, CashCollectionInvoice.class);
			switchActivityIntent.putExtra("TotalBalanceAmount", TotalInvAmount - cashAmount - chequeAmount - mmtAmount - mqrAmount);
			switchActivityIntent.putExtra("CCDId", 0);
			startActivityForResult(switchActivityIntent, 1);
		}
	}

	public final void initializeViews() {

		try{

			TextView txtDocumentNo;
			TextView txtInvAmount;
			TextView txtCrBalanceCust, txtCrBalanceSalesman;

			// Zeroes the totals and replaces the shared entry list, so payments from an earlier
			// invoice are never counted toward this one.
			cashAmount = 0;
			chequeAmount = 0;
			mmtAmount = 0;
			mqrAmount = 0;
			CollectionsV2.paymentEntries = new ArrayList<>();

			txtDocumentNo = (TextView)findViewById(R.id.txtDocumentNo);
			txtInvAmount = (TextView) findViewById(R.id.txtInvAmount);
			txtCash = (TextView) findViewById(R.id.txtCashPayment);
			txtMMT = (TextView) findViewById(R.id.txtMMTPayment);
			txtMQR = (TextView) findViewById(R.id.txtMQRPayment);
			txtCheque = (TextView) findViewById(R.id.txtChequePayment);
			txtCrBalanceCust=(TextView)findViewById(R.id.txtCustomerCrBalance);
			txtCrBalanceSalesman=(TextView)findViewById(R.id.txtSalesManCrBalance);


			// Shows the next number without reserving it, e.g. prefix INV with last number 41
			// displays INV-42.
			txtDocumentNo.setText(RtDocumentDb.getInvoicePrefix() + "-" + (RtDocumentDb.getInvoiceNumber() + 1));
			// Rounded to the configured decimal places, so balances sent to collection screens
			// start from the displayed total.
			TotalInvAmount = AppUtils.roundDecimal(InvoiceWriter.getNetAmount(), AppStartup.getDecimalPlaces());
			txtInvAmount.setText(String.valueOf(TotalInvAmount));
			txtCash.setText("0");
			txtCheque.setText("0");
			txtMMT.setText("0");
			txtMQR.setText("0");
			if(AppConfig.exchangeRateScale==1) {
				findViewById(R.id.llMMT).setVisibility(View.VISIBLE);
			}
			if (CustomerSalesInfo.getBankCreditEnabled() == 1) {
				findViewById(R.id.llMQR).setVisibility(View.VISIBLE);
			}

			double customerCreditBal = 0;
			// Remaining customer credit is limit minus balance due, floored at zero: limit 500
			// with 200 due gives 300, with 620 due gives 0.
			customerCreditBal = (CreditControl.getCustomerBalanceDue() > CreditControl.getCreditLimit())?0:(CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue());
			customerCreditBal = AppUtils.roundDecimal(customerCreditBal, AppStartup.getDecimalPlaces());
			txtCrBalanceCust.setText(AppUtils.formatDecimal(customerCreditBal));

			// Salesman route credit is not floored, so overuse appears as a negative balance.
			double creditLimitValue = RouteSettings.getCreditLimit() - RouteSettings.getUsedRouteCredit();
			creditLimitValue = AppUtils.roundDecimal(creditLimitValue, AppStartup.getDecimalPlaces());
			txtCrBalanceSalesman.setText(AppUtils.formatDecimal(creditLimitValue));

			// Denominations are reset for every new invoice so the cash screen starts from the
			// configured defaults.
			setDenominations();

		}catch(Exception ex){
			FileLogger.logException("initialize", ex, PayInvoice.class.getSimpleName());
		}
	}	

	/**
	 * Used for both back and swipe-right, so leaving always needs confirmation and always discards
	 * the invoice state.
	 */
	public final void confirmCancelInvoice() {

		try{
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PayInvoice.this);    
			dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
			dlgAlert.setTitle(getString(R.string.Msg_Prompt));
			dlgAlert.setMessage(getString(R.string.Msg_DoUWantCancelInvoice));
			String yes = getString(R.string.Msg_Yes);
			String no = getString(R.string.Msg_No);
			dlgAlert.setPositiveButton(yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					// Disabling the positive button stops a second tap from resetting the invoice
					// and finishing twice before the dialog closes.
					FileLogger.writeTaggedLog("Cancel Invoice - Yes clicked", this.getClass().getSimpleName(), 3, "NAV");
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					InvoiceWriter.resetInvoiceState();
					finish();
				}
			});
			// A null listener means No just dismisses the dialog and the payments so far are kept.
			dlgAlert.setNegativeButton(no,null);
			dlgAlert.show();
		}catch(Exception ex){
			FileLogger.logException("setBackView", ex, PayInvoice.class.getSimpleName());
		}
	}

	/**
	 * Totals are rebuilt from the shared entry list rather than adjusted, so edits or deletions
	 * made in a collection screen are picked up.
	 */
	public final void refreshPaymentAmounts() {
		
		try{
			
			cashAmount = 0;
			chequeAmount = 0;
			mmtAmount = 0;
			mqrAmount = 0;
			
			// Types 1 to 4 feed cash, cheque, MMT and MQR in that order; entries of any other type
			// are ignored.
			for(int i=0; i<CollectionsV2.paymentEntries.size(); i++){

				CollectionsV2.PaymentEntry ccEntry = CollectionsV2.paymentEntries.get(i);
				
				//Refresh collections entry values;
				if(ccEntry.getPaymentType() == 1){
					cashAmount += ccEntry.getPaidAmount();
				}
				if(ccEntry.getPaymentType()==2){
					chequeAmount += ccEntry.getPaidAmount();
				}
				if(ccEntry.getPaymentType()==3){
					mmtAmount += ccEntry.getPaidAmount();
				}
				if(ccEntry.getPaymentType() == 4){
					mqrAmount += ccEntry.getPaidAmount();
				}
			}
			
			// Cash and cheque are rounded then formatted, while MMT and MQR use the localized
			// formatter with the same decimal places.
			txtCash.setText(AppUtils.formatDecimal(AppUtils.roundValue(cashAmount, AppStartup.getDecimalPlaces())));
			txtCheque.setText(AppUtils.formatDecimal(AppUtils.roundValue(chequeAmount, AppStartup.getDecimalPlaces())));
			txtMMT.setText(AppUtils.formatDoubleLocalized(mmtAmount, AppStartup.getDecimalPlaces()));
			txtMQR.setText(AppUtils.formatDoubleLocalized(mqrAmount, AppStartup.getDecimalPlaces()));
			
		}catch(Exception ex){
			FileLogger.logException("setCashChqAmount", ex, PayInvoice.class.getSimpleName());
		}		
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Results that are not RESULT_OK are ignored, so cancelling a collection screen leaves
			// the totals unchanged.
			if (requestCode == 3 && resultCode==RESULT_OK) {
				finish();
			}else if (requestCode == 1 && resultCode==RESULT_OK) {
				// Cash/Cheque collection activity
				refreshPaymentAmounts();
			}
		} catch (Exception ex) {
			FileLogger.logException("onActivityResult", ex, PayInvoice.class.getSimpleName());
		}
	}

	//////////////////////////////////////////////////////////////////////////
	/* Android Activity life-cycle methods */
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.collections_invoice);
		FileLogger.writeTaggedLog("PayInvoice", PayInvoice.class.getSimpleName(), 4, "NAV");


		// Footer is given item 103 and the done item, which handleCustomMenuItem maps to the
		// collection summary.
		setupToolbars(true, true, true, false, false,
				new int[]{ 103,  R.id.item_done},
				new int[]{},
				getString(R.string.LblText_PayInvoice));

		try{
			// Exceptions inside initializeViews are already logged there; this outer catch covers
			// anything else it throws.
			this.initializeViews();
		}catch (Exception ex){
			FileLogger.logException("onCreate", ex, PayInvoice.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is intercepted; other keys return false without calling the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.confirmCancelInvoice();
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}
	
	/**
	 * Copies defaults into fresh arrays sized by the configured denomination list. The defaults
	 * must be at least that long, otherwise the index exception is logged and later slots keep
	 * zero.
	 */
	public final void setDenominations() {
		try {
			CollectionsV2.denominations = LocationConfig.getDenominations();
			CollectionsV2.denominationCounts = new int[CollectionsV2.denominations.length];
			CollectionsV2.denominationValues = new double[CollectionsV2.denominations.length];
			for (int i = 0; i < CollectionsV2.denominations.length; i++) {
				CollectionsV2.denominationCounts[i] = AppConstants.defaultDenominationCounts[i];
				CollectionsV2.denominationValues[i] = AppConstants.defaultDenominationValues[i];
			} //for
		} catch (Exception ex) {
			FileLogger.logException("setDenomination", ex, PayInvoice.class.getSimpleName());
		}
	}


	//////////////////////////////////////////////////////////////////////////
	/* END: Android Activity life-cycle methods */
	//////////////////////////////////////////////////////////////////////////
}
