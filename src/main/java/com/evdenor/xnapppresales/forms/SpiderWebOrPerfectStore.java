/*
 * Lists the customer categories of one type, taken from the intent's TypeCode, and lets the user
 * pick one, confirm it, and save it for the customer before finishing with RESULT_OK. onCreate
 * sets the layout and calls initialize. initialize reads the intent, sets the title and opens a
 * category cursor, then hands it to loadItems. loadItems fills items, preselects the saved
 * category through findSelectedRow and sends row clicks to confirmDone. For type 6, onCreate then
 * checks eligibility and status, and either shows a toast or starts a survey whose result (request
 * code 1) finishes this screen.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.adapter.ReadOnlyListAdapter;
import app.util.AppUtils;
import app.util.FileLogger;
import app.data.CustomerEditor;
import app.data.DbCommon;
import app.data.SurveyDao;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpiderWebOrPerfectStore extends XnappBaseActivity {

	public ListView listView;
	public ArrayList<HashMap<String, String>> items;
	/**
	 * selectedNumber holds a category number, where 0 means none is saved; typeCode is copied from
	 * the intent in initialize and used both to read and to save the category.
	 */
	public int selectedNumber = 0, typeCode = 0;
	/**
	 * loadItems stores each row under these keys, and "Number" (keys[3]) is the value that
	 * findSelectedRow and the click handler compare against selectedNumber.
	 */
	public String[] keys = {"Desc", "Code", "Type", "Number"} ;
	public float[] columnWeights = {3,3} ;
	/**
	 * -1 means no row is preselected; it stays -1 when findSelectedRow finds no match.
	 */
	public int selectedIndex = -1 ;

	/**
	 * Walks every row but keeps only the last row's value, so several rows yield the final one. It
	 * returns null for a null or empty cursor, and it always closes a non-null cursor.
	 */
	public final String readFilterCode(Cursor cursor) {
		String categoryCode4Filter = null ;
        if(cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	categoryCode4Filter = cursor.getString(cursor.getColumnIndex("CategoryCode4Filter"));
	            } while (cursor.moveToNext());
	        }            	            			
	        cursor.close();
        }
        return categoryCode4Filter;
	}

	/**
	 * Rows are appended to items, which initialize creates fresh. A null cursor throws on
	 * moveToFirst, and the exception is caught and logged, so the list stays empty.
	 */
	public final void loadItems(Cursor cursor) {
		try {
			// The cursor is closed in the finally block below, whether or not it returned rows.
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> contact = new HashMap<String, String>();
					contact.put(keys[0], cursor.getString(cursor.getColumnIndex("CategoryDescription")));
					contact.put(keys[1], cursor.getString(cursor.getColumnIndex("CategoryCode")));
					contact.put(keys[2], cursor.getString(cursor.getColumnIndex("CategoryType")));
					contact.put(keys[3], cursor.getString(cursor.getColumnIndex("CategoryNumber")));
					items.add(contact);
				} while (cursor.moveToNext()) ;
			}

			// Preselect the row of the customer's saved category
			CustomerEditor customerEditor = new CustomerEditor(this);
			// A stored value of 0 means nothing to preselect, so findSelectedRow is skipped.
			selectedNumber = customerEditor.getCategoryCode(typeCode);
			if (selectedNumber != 0) {
				findSelectedRow() ;
			}
			else {
				selectedIndex = -1 ;
			}
			// selectedIndex is passed so the adapter receives the preselected row, which is -1
			// when there is none.
			ListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview, keys, items, columnWeights, keys.length - 1, selectedIndex) ;
			// Adding items to listview
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new DebouncedItemClickListener() {
				@Override
				public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped row's "Number" string becomes the candidate, but nothing is saved
					// until the dialog's Yes.
					selectedNumber = Integer.valueOf(items.get(position).get(keys[3]));
					confirmDone();
				}}
			);

		} catch (Exception e) {
			FileLogger.logException("loadItemsSpinnerData", e, SpiderWebOrPerfectStore.class.getSimpleName()) ;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void showToast(String message){
		try{
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}catch (Exception e) {
			e.printStackTrace();
	    }	
	}

    @Override
    public void onSwipeRight() {
		// Swiping right leaves without saving and reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
    }

	/**
	 * Yes saves selectedNumber under typeCode, returns RESULT_OK with an empty intent, toasts and
	 * finishes. No only dismisses, so another row can be tapped and selectedNumber overwritten.
	 */
	@SuppressLint("NewApi") public final void confirmDone() {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Msg_Title_Alert));
			builder.setMessage(getString(R.string.Msg_Confirmatory));
			
			builder.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					CustomerEditor customerEditor = new CustomerEditor(SpiderWebOrPerfectStore.this);
					customerEditor.saveCustomerCategory(selectedNumber, typeCode) ;
					int resultCode = RESULT_OK ;
					Intent intent = new Intent();
					setResult(resultCode, intent);
					Toast.makeText(SpiderWebOrPerfectStore.this, getString(R.string.Msg_EnrollmentSuccess), Toast.LENGTH_LONG).show();		
					finish();
				}}
			);
			builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}}
			);
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			FileLogger.logException("btnDone", e, SpiderWebOrPerfectStore.class.getSimpleName()) ;
		}
	}

	public final void initialize() {
		try {
			items = new ArrayList<HashMap<String, String>>();
			listView = (ListView) findViewById(R.id.listView_NoSales);
			int customerId = getIntent().getIntExtra("CustomerId", 0) ;
			typeCode = getIntent().getIntExtra("TypeCode", 0) ;
			// Only types 6 and 4 set up the toolbar with a title here.
			if (typeCode == 6) {
				String titleText = getString(R.string.TitleText_PerfectStore);
				setupToolbars(false, false, true, false, false, null, null, titleText);
			}
			else if (typeCode == 4) {
				String titleText = getString(R.string.TitleText_SpiderWeb);
				setupToolbars(false, false, true, false, false, null, null, titleText);
			}

			TextView textView = (TextView) findViewById(R.id.txtCustomerName);
			textView.setText(CustomerData.getCustomerName());
			
			Cursor cursor = null ;
			// The filter cursor is closed inside readFilterCode, and a null or empty result falls
			// back to listing all categories of typeCode.
			String categoryCode4Filter = readFilterCode(DbCommon.getCategoryCode4Filter(this)) ;
			if (categoryCode4Filter == null || categoryCode4Filter.length() <= 0)	{
				cursor = DbCommon.getCustomerCategoryDetails(this, typeCode);
			}
			else {
				// Commas become quote-comma-quote, so a filter such as A,B reaches the query as
				// A','B.
				cursor = DbCommon.getCustomerCategoryByCode(this, categoryCode4Filter.replace(",", "','"));

			}
			loadItems(cursor);
		} catch (Exception e) {
			FileLogger.logException("initialize", e, SpiderWebOrPerfectStore.class.getSimpleName()) ;
		}
	}

    /**
     * Linear scan where the first row whose "Number" equals selectedNumber as text wins; for
     * example, 12 matches the string "12".
     */
    public final void findSelectedRow() {
		for (int i = 0; i < items.size(); i++) {
			HashMap<String, String> map = items.get(i) ;
			if (map.get("Number").equals(String.valueOf(selectedNumber))) {
				selectedIndex = i ;
				break ;
			}
		}
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1 is the survey started in onCreate, and any result from it, including a
    	// cancel, finishes this screen with RESULT_OK.
    	if(requestCode == 1) {
    		try {

    			Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
    		} catch (Exception e) {
    			FileLogger.logException("onActivityResult", e, SpiderWebOrPerfectStore.class.getSimpleName()) ;
    		}
    	}
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
			// When AppUtils reports the activity as already loaded, it finishes before any layout
			// or data is set up.
			if (AppUtils.checkActivityLoaded(this)) {
				finish();
				return;
			}

			setContentView(R.layout.no_sales);
			initialize();

			// This local shadows the field but reads the same extra that initialize stored in
			// typeCode.
			int typeCode = getIntent().getExtras().getInt("TypeCode", 0);
			if(typeCode == 6 /*Perfect Store*/){
				String msg = null;
				// Only eligibility 1 reaches the status checks; any other value shows the
				// not-eligible toast.
				if(1 == CustomerSalesInfo.getPerfectStoreEligibility()) {
					if(CustomerSalesInfo.getPerfectStoreStatus() == 1) {
						msg = getString(R.string.Msg_AlreadyEnrollerd);
					}else if(CustomerSalesInfo.getPerfectStoreStatus() == 0) {
						SurveyDao surveyDao = new SurveyDao(this);
						int surveyId = surveyDao.findSurveyIdByType(6);

						Intent intent = new Intent(SpiderWebOrPerfectStore.this, Survey.class);
						intent.putExtra(Survey.surveyIdExtra, surveyId);
						intent.putExtra(Survey.callingClassExtra, "PerfectStore");
						// The survey is told to prefill when responses for this survey id already
						// exist.
						if(surveyDao.hasSurveyResponses(surveyId)) {
							intent.putExtra(Survey.prefillExtra, true);
						}else {
							intent.putExtra(Survey.prefillExtra, false);
						}

						startActivityForResult(intent, 1);
						// Returning here skips the toast, so the survey replaces any message.
						return;
					} else if (CustomerSalesInfo.getPerfectStoreStatus() == 2) {
						msg = getString(R.string.Msg_Approved);						
					} else if (CustomerSalesInfo.getPerfectStoreStatus() == 3) {
						msg = getString(R.string.Msg_Rejected);
					} else {
						// An unrecognised status ends without a toast.
						return;
					}
				}else {
					msg = getString(R.string.Msg_NotEligible);
				}
				// Every path that reaches this line has set msg.
				showToast(msg);
			}
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, SpiderWebOrPerfectStore.class.getSimpleName()) ;
		}
	}

    @Override
    public void onDestroy() {
    	AppUtils.clearDestroyedActivity(this, "SpiderWebOrPerfectStore - onDestroy");
    	super.onDestroy();
	}

    @Override
    @SuppressLint("NewApi") public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A repeat count of 0 ignores auto-repeat events from a held key, so only one dialog
    	// opens.
    	if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setIcon(android.R.drawable.ic_dialog_alert);
    		builder.setTitle(getString(R.string.Msg_Prompt));
    		builder.setMessage(getString(R.string.Msg_DoUWantGoBack));
    		
    		builder.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
    			@Override public void onClick(DialogInterface dialog, int which) {
					// Finishing without setResult leaves the default RESULT_CANCELED for the
					// caller.
					finish();
				}}
    		);
    		builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
    			@Override public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}}
    		);
    		AlertDialog dialog = builder.create();
    		dialog.show();    		
    		return true ;
    	}

    	else
    		if(keyCode == KeyEvent.KEYCODE_HOME){
    			// The activity finishes on Home, but false is still returned so the key is not
    			// marked as handled.
    			finish();
    		}
    	return false ;
    }
    
    @Override
	public void onResume() {   	
    	super.onResume();
		// The app language is reapplied on every resume.
		AppUtils.setLanguage(this);
	}
}
