/*
 * Lets the user enter an amount and a reference for one collection of payment type 3 or 4, then
 * writes it into the shared static list CollectionsV2.paymentEntries and closes with RESULT_OK.
 * onCreate reads the mode from the intent and builds the views. initializeViews reads the balance
 * extra, calls loadRtccdData to find an existing type-3 or type-4 entry (which sets selectedIndex
 * and isNewEntry), and then calls setTotalAmount to seed the amount and reference fields. Amounts
 * are typed on the CustomKeypad, whose onValueChanged copies its text into amountInput.
 * addCollection validates the input and calls updateRtccd, which either appends a new PaymentEntry
 * or overwrites the one at selectedIndex.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.PaymentCollector;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.text.NumberFormat;
import java.util.Locale;

public class MMTCollection extends CustomKeypad {
	//Widgets
	public EditText amountInput;
	public EditText referenceInput;
	
	//Data members
	public int selectedIndex;
	/**
	 * Outstanding balance from the TotalBalanceAmount extra, rounded to the app's decimal places;
	 * added to previousAmount, it caps what addCollection accepts.
	 */
	public double balanceAmount = 0;
	/**
	 * Becomes false when loadRtccdData finds a type-3 or type-4 entry; it decides whether
	 * updateRtccd appends or overwrites, and which duplicate-reference check addCollection runs.
	 */
	public boolean isNewEntry = true;
	/**
	 * Amount to save; setTotalAmount seeds it, and updateRtccd parses it again from amountInput
	 * just before saving.
	 */
	public double currentAmount = 0;
	/**
	 * Amount the edited entry already holds, so editing can reuse that money: with a balance of 40
	 * and a previous amount of 60, up to 100 passes the check in addCollection.
	 */
	public double previousAmount = 0;
	/**
	 * Makes the first setTotalAmount call seed from the stored entry or the balance; later calls
	 * read the widgets instead.
	 */
	public boolean isFirstRun = true;
	/**
	 * Reference of the edited entry, restored into referenceInput unless the collection is on
	 * account.
	 */
	public String savedReference = "";
	//Payment type: 3 = MMT, 4 = MQR.
	public int collectionMode = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			//Check if Activity is already loaded.
			if (AppUtils.checkActivityLoaded(this)) {
				// An instance already reported as loaded closes at once, and nothing else is set
				// up.
				finish();
				return;
			}

			//Load User Interface
			setContentView(R.layout.mmt_collection);

			//Get current mode.
			collectionMode = getIntent().getExtras().getInt(CollectionsV2.paymentTypeCodeExtra, 3);

			// The two modes differ here only in the toolbar title; any mode other than 3 gets the
			// MQR title.
			if(collectionMode == 3) {
				setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_MMTCollection));
			} else {
				setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_MQRCollection));
			}

			//Initialize Views
			initializeViews();
		}
		catch(Exception e) {
			// Errors are logged, not rethrown, so a failure part way through leaves the later
			// setup steps undone.
			FileLogger.logException("onCreate", e, MMTCollection.class.getSimpleName());
		}		
	}

	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "MMTCollection - onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem mnuSubScreen) {
		try {
			int id = mnuSubScreen.getItemId();

			// Only the next item saves; any other item returns false, while next returns true even
			// if addCollection threw.
			if (id == R.id.item_next) {
				addCollection();
			} else {
				return false;
			}
		} catch (Exception e) {
			FileLogger.logException("onToolBarMenuItemSelected", e, MMTCollection.class.getSimpleName());
		}
		return true;
	}

	@Override
	public void onSwipeRight() {
		// Closes without saving and without setting a result.
		finish();
	}

	@Override
	public void onSwipeLeft() {
		addCollection();
	}

	@Override
	public void onValueChanged(final String valueText) {
		try {
			// The keypad text is copied as is; it is parsed only when the user saves.
			amountInput.setText(valueText);
		} catch (Exception e) {
			FileLogger.logException("setValue", e, MMTCollection.class.getSimpleName());
		}
	}	

	/**
	 * Returns true when another type-4 entry in the shared list has the same reference, ignoring
	 * case. With selectedIndex -1 every type-4 entry is compared; otherwise the entry at
	 * selectedIndex is skipped, and because the test requires selectedIndex > 0, nothing is
	 * compared when selectedIndex is 0.
	 */
	public final boolean isRefNoExists(String refNo) {
		//Check the MQR entries other than the one being edited.
		try {
			for (int i = 0; i < CollectionsV2.paymentEntries.size(); i++) {
				final CollectionsV2.PaymentEntry customEntry = CollectionsV2.paymentEntries.get(i);
				if(customEntry.getPaymentType() == 4) {
					if(selectedIndex == -1 || (selectedIndex > 0 && selectedIndex != i)) {
						if (customEntry.getReference().equalsIgnoreCase(refNo)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logException("mqrRefNoExists", e, MMTCollection.class.getSimpleName());
		}

		// Reached when no match is found, or after an exception, which is also reported as no
		// duplicate.
		return false;
	}

	/**
	 * Checks, in order, that the amount parses, that it does not exceed balanceAmount +
	 * previousAmount, that the reference is not empty and, in mode 4, that the reference is
	 * unique; the first failure shows a toast and keeps the screen open.
	 */
	public void addCollection() {
		try{
			//Format the edittext values.
			NumberFormat format = NumberFormat.getInstance(new Locale(LocationConfig.getMapDataUrl()));

			// Text that cannot be parsed in this locale is rejected before the limit check below.
			Double amount = 0D;

			try {
				// NumberFormat.parse reads the longest leading number, so "12abc" gives 12, and
				// text with no leading number throws into the catch below.
				Number number = format.parse(amountInput.getText().toString());
				amount = number.doubleValue();
			}
			catch(Exception e) {
				FileLogger.logException("btnAdd - parse amount", e, this.getClass().getSimpleName());
				Toast.makeText(this,  getString(R.string.Msg_AmtNotEmpty), Toast.LENGTH_SHORT).show();
				return;
			}

			// Entered amount greater then total balance amount.
			if (amount > (balanceAmount + previousAmount)) {
				// Example: with a balance of 50 and a previous amount of 0, an entry of 60 is
				// rejected here.
				Toast.makeText(this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
				return;
			}
			else if (referenceInput.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this,  getString(R.string.Msg_MMTReferenceNo), Toast.LENGTH_SHORT).show();
				return;
			}
			else if (amountInput.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this,  getString(R.string.Msg_AmtNotEmpty), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(collectionMode == 4) {
				//Check if duplicate entry for reference no.
				PaymentCollector payCollector = new PaymentCollector(this);

				// A new entry is checked against stored records through PaymentCollector; an
				// edited entry is checked only against the in-memory list, excluding itself.
				if ((isNewEntry && payCollector.checkRefNoExists(referenceInput
						.getText().toString()))
						|| (!isNewEntry && isRefNoExists(referenceInput.getText().toString()))) {
					Toast.makeText(this, getString(R.string.Msg_MQRRefNoExists),
							Toast.LENGTH_SHORT).show();

					return;

				}
			}

			//Save current collection.
			updateRtccd();

			// updateRtccd parses the same amount text, which was already parsed above.
			Intent intent = new Intent();
			// The empty Intent only signals success; the saved data reaches the caller through the
			// static CollectionsV2.paymentEntries list.
			setResult(RESULT_OK, intent);

			finish();
		}
		catch(Exception e) {
			FileLogger.logException("btnAdd", e, MMTCollection.class.getSimpleName());
		}			
	}

	/**
	 * Scans the whole list, so when several type-3 or type-4 entries exist, selectedIndex ends at
	 * the last one; the entry is not matched against collectionMode. With no match, selectedIndex
	 * keeps the -1 set in initializeViews and isNewEntry stays true.
	 */
	public final void loadRtccdData() {
		try {
			for(int index = 0; index < CollectionsV2.paymentEntries.size(); index++) {
				CollectionsV2.PaymentEntry collectionItem = CollectionsV2.paymentEntries.get(index);
				if (collectionItem.getPaymentType() == 3 || collectionItem.getPaymentType() == 4) {
					isNewEntry = false;
					if (CollectionsV2.isOnAccount) {
						collectionItem.getTotalAmount();
					}

					selectedIndex = index;
				}
			}
		} catch (Exception e) {
			FileLogger.logException("getRTCCDData", e, MMTCollection.class.getSimpleName());
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void initializeViews() {
		try {
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			// The keypad stays hidden until the amount field is touched.
			keypadLayout.setVisibility(View.GONE);
			
			currentAmount = 0;
			
			amountInput = (EditText) findViewById(R.id.etAmountData);
			referenceInput = (EditText) findViewById(R.id.etMMTReferenceNo);
			final TextView balText = (TextView) findViewById(R.id.tvBalAmount);
			
			// -1 marks no existing entry; this reset must come before loadRtccdData, which may
			// overwrite it.
			selectedIndex = -1;
			
			//Fetch values from intent
			balanceAmount = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
			balanceAmount = AppUtils.roundDecimal(balanceAmount, AppStartup.getDecimalPlaces());

			// Provisional value; setTotalAmount, called next with isFirstRun still true, decides
			// the real starting amount.
			currentAmount = balanceAmount;

			loadRtccdData();
			setTotalAmount();

			// On account, the balance label and the amount start blank and the saved reference is
			// not restored, so the user types both.
			if(CollectionsV2.isOnAccount) {
				balText.setText("");
				amountInput.setText("");
			}
			else {
				// The label shows everything that may be collected: the balance plus what the
				// edited entry already holds.
				balText.setText(AppUtils.formatDecimal(balanceAmount + previousAmount));
				amountInput.setText(AppUtils.formatDoubleLocalized(currentAmount, AppStartup.getDecimalPlaces()));
				referenceInput.setText(savedReference);
			}
			
			// Touching the amount resets both the keypad value and the field to "0", shows the
			// keypad and hides the soft keyboard; returning true consumes the touch, so the
			// EditText does not handle it itself.
			amountInput.setOnTouchListener(new View.OnTouchListener() { 
		        @SuppressLint("ClickableViewAccessibility")
				@Override
		        public boolean onTouch(View v, MotionEvent event) { 
		        	EditText keypadText;
		        	keypadText = (EditText) findViewById(R.id.edtKeypadValue);
		        	keypadText.setText("0");
		        	
		        	amountInput.setText("0");

					keypadLayout.setVisibility(View.VISIBLE);

		        	amountInput.requestFocus();

		        	InputMethodManager imm;
		        	imm = (InputMethodManager) getSystemService(
		        			Context.INPUT_METHOD_SERVICE
		        			);

		        	imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0); 
		            return true; 
		        } 
		    }); 

			
			// Leaving the amount field hides the keypad again.
			amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (!hasFocus) {
						keypadLayout.setVisibility(View.GONE);
		            }
		        }
		    });
			
			
			// Returns false, so the EditText still handles the touch as usual, after the keypad is
			// hidden and the soft keyboard is requested.
			referenceInput.setOnTouchListener(new View.OnTouchListener() { 
		        @SuppressLint("ClickableViewAccessibility")
				@Override
		        public boolean onTouch(View v, MotionEvent event) {					
					keypadLayout.setVisibility(View.GONE);

		        	referenceInput.requestFocus();

		        	InputMethodManager imm;
		        	imm = (InputMethodManager) getSystemService(
		        			Context.INPUT_METHOD_SERVICE
		        			);

		        	imm.showSoftInput(referenceInput, InputMethodManager.SHOW_IMPLICIT);
	
		            return false; 
		        } 
		    }); 		
		} //try
		catch(Exception e) {
			FileLogger.logException("initialize", e, MMTCollection.class.getSimpleName());
		}			
	}	

	/**
	 * Changes only the paid amount and reference of the entry at selectedIndex; its type and
	 * status stay. With selectedIndex -1, get throws and the error is only logged.
	 */
	public final void updateExistingEntry() {
		//Update the paid amount and reference.
		try {
			CollectionsV2.paymentEntries.get(selectedIndex).setPaidAmount(currentAmount);
			CollectionsV2.paymentEntries.get(selectedIndex).setReference(referenceInput.getText().toString());
		}
		catch(Exception e) {
			FileLogger.logException("setEditCustomerData", e, MMTCollection.class.getSimpleName());
		}
	}

	public final void addNewEntry() {
		//Create a new payment entry and add it to the list.
		try {
			// An amount of zero or less adds nothing, yet addCollection still closes with
			// RESULT_OK.
			if (currentAmount > 0) {
				CollectionsV2 collectionObj = new CollectionsV2();
				// PaymentEntry is an inner class, so it needs an enclosing CollectionsV2 instance;
				// a new one is made just for that.
				CollectionsV2.PaymentEntry customEntry = collectionObj.new PaymentEntry();
				
				customEntry.setPaymentType(collectionMode);

				customEntry.setReference(referenceInput.getText().toString());
				customEntry.setName("");
				customEntry.setDescription("");
				customEntry.setNote("");


				// The status letter follows the mode; a mode other than 3 or 4 leaves the status
				// unset.
				if(collectionMode == 3) {
					customEntry.setStatus('M');
				}
				else if(collectionMode == 4) {
					customEntry.setStatus('Q');
				}

				customEntry.setSequence(0);
				
				customEntry.setPaidAmount(currentAmount);
				customEntry.setMethod("");
				
				CollectionsV2.paymentEntries.add(customEntry);
			}
		}
		catch(Exception e) {
			FileLogger.logException("setNewRTCCDData", e, MMTCollection.class.getSimpleName());
		}
	}

	/**
	 * On the first run: an existing entry with a paid amount above 0 supplies currentAmount,
	 * savedReference and previousAmount; otherwise the balance is used. Example: with a balance of
	 * 30 and an entry holding 20, the amount starts at 20 and the cap is 50. Later runs parse the
	 * widgets.
	 */
	public void setTotalAmount() {	
		//Get the aggregate payment value.
		try {
			// Reset first, so a parse failure further down leaves 0.
			currentAmount = 0;
			
			if(isFirstRun) {
				isFirstRun = false;
				
				if(CollectionsV2.paymentEntries.size() > 0) {
					if(selectedIndex >= 0 ) {
						if(CollectionsV2.paymentEntries.get(selectedIndex).getPaidAmount() > 0) {
							currentAmount = CollectionsV2.paymentEntries.get(selectedIndex).getPaidAmount();
							savedReference = CollectionsV2.paymentEntries.get(selectedIndex).getReference();
							previousAmount = currentAmount;
						}
						else {
							currentAmount = balanceAmount;	
						}							
					}
					else {
						currentAmount = balanceAmount;	
					}
				}
				else {
					// previousAmount is reset only when the list is empty; in the other fallback
					// branches it keeps its current value.
					previousAmount = 0;
					
					currentAmount = balanceAmount;
				}
			}
			else {
				//Get the payment amount
				NumberFormat format = NumberFormat.getInstance(new Locale(LocationConfig.getMapDataUrl()));
				// Uses the same locale construction as addCollection and updateRtccd, so all three
				// read the text alike.
				Number number = format.parse(amountInput.getText().toString());
				currentAmount = number.doubleValue();
				
				//Get the reference number
				savedReference = referenceInput.getText().toString();
			}	
		}
		catch(Exception e) {
			FileLogger.logException("setTotalAmount", e, MMTCollection.class.getSimpleName());
		}			
	}

	/**
	 * addCollection has already parsed the same text, so this parse normally succeeds; if it
	 * throws, nothing is saved and the error is only logged.
	 */
	public final void updateRtccd() {
		//Call either add or edit function.
		try {
			//Get the current collection amount.
			NumberFormat format = NumberFormat.getInstance(new Locale(LocationConfig.getMapDataUrl()));
			Number number = format.parse(amountInput.getText().toString());
			currentAmount = number.doubleValue();

			if (isNewEntry) {
				addNewEntry();
			} else {
				updateExistingEntry();
			}
		}
		catch(Exception e) {
			FileLogger.logException("updateRTCCD", e, MMTCollection.class.getSimpleName());
		}
	}
}
