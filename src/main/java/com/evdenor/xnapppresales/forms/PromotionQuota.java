/*
 * Shows the quota, achieved amount and remainder for the promotion currently selected in
 * PromotionDetailsMain, read through PromotionQueries2 into a read-only list. It relies on static
 * state set by PromotionDetailsMain: callingClass decides whether promoPlans or promoLines is
 * indexed by promoPosition and which customer id is passed for the quota. On each onResume,
 * setFullScreen resets the row list, then the product group and the quota are queried again, so
 * the data is reloaded whenever the screen returns to the front.
 */
package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.data.CustomerSession;
import app.data.PromotionQueries2;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PromotionQuota extends XnappBaseActivity {
	/**
	 * Rows for the quota list. setFullScreen replaces it with an empty list on every resume and
	 * LoadPromotionQuotaData appends to it, so rows do not pile up across resumes.
	 */
	public ArrayList<HashMap<String, String>> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this check returns true, the activity closes at once and skips layout and toolbar
		// setup.
		if(AppUtils.checkActivityLoaded(this)){
			finish();
			return;
		}
		setContentView(R.layout.promotion_quota);
		setupToolbars(false, false, true, false, false, new int[] {},new int[] {},getString(R.string.TitleText_PromotionQuota));
	}
	
	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "PromotionQuota - onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			AppUtils.setLanguage(this);
			setFullScreen();
			// setFullScreen must run before LoadPromotionQuotaData because it replaces the list
			// that the quota rows are appended to.
			loadPromotionAssignmentData();
			LoadPromotionQuotaData();
		}
		catch(Exception ex)
		{
			// Any failure in language, window or data setup is logged rather than rethrown, which
			// leaves whatever was already displayed.
			FileLogger.logException("onResume", ex, PromotionQuota.class.getSimpleName());
		}
	}
		
	public final void setFullScreen(){
		list = new ArrayList<HashMap<String,String>>();
		//Remove notification bar
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	public void onToggleStatusbar(View view) 
	{
		try
		{
			// The Timer runs its task on a background thread, so the task cancels the timer after
			// its single run and posts the flag change through runOnUiThread. This re-hides the
			// status bar after AppConstants.statusBarDelay milliseconds.
			final Timer mTimer=new Timer();
			mTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					mTimer.cancel();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							PromotionQuota.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							PromotionQuota.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});
				}
			},AppConstants.statusBarDelay);
		}
		catch(Exception e)
		{
			FileLogger.logException("onToggleStatusbar", e, PromotionQuota.class.getSimpleName());
		}

	}
	
	
	public final void loadPromotionAssignmentData(){
		try
		{		        	 
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
			String [] column = {"code","items","qty"};
			
    		// The promotion code comes from promoPlans when the caller was CustPromoList or
    		// PromotionSummary, and from promoLines otherwise; both lists are indexed by
    		// promoPosition.
    		Cursor mCursor1 = new PromotionQueries2(PromotionQuota.this).getPromoProductGroup(!PromotionDetailsMain.callingClass.equals("CustPromoList") && !PromotionDetailsMain.callingClass.equals("PromotionSummary") ?
    					 PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getPromotionCode() : PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getPromotionCode(),false);
        	String prodDesc = "";
        	String prodDescColumn = "";
        	String prodDescAColumn = "";
        	// With no language set or English, ItemDescription is read first and ItemDescriptionA
        	// is the fallback; any other language reverses the two. The fallback is used when the
        	// first column is null or empty.
        	if(AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))){
        		prodDescColumn = "ItemDescription";
        		prodDescAColumn = "ItemDescriptionA";
        	}
        	else{
        		prodDescColumn = "ItemDescriptionA";
        		prodDescAColumn = "ItemDescription";
        	}

			if (mCursor1 != null){
				if (mCursor1.moveToFirst()){
					do {
							HashMap<String, String> listData = new HashMap<String, String>();
							
							prodDesc = mCursor1.getString(mCursor1.getColumnIndex(prodDescColumn));
							if(prodDesc == null || prodDesc.length() == 0){
								prodDesc = mCursor1.getString(mCursor1.getColumnIndex(prodDescAColumn));
							}
							// Code and quantity are read by position, index 2 and index 6, so they
							// depend on the column order returned by getPromoProductGroup.
							String getCode = mCursor1.getString(2);
							String getQty = mCursor1.getString(6);
							
							listData.put(column[0], getCode);
							listData.put(column[1], prodDesc);
							listData.put(column[2], getQty);

							list.add(listData);
						} while (mCursor1.moveToNext());
					}
				mCursor1.close();
			}	
		}catch(Exception ex){
			FileLogger.logException("loadPromotionAssignmentData", ex, PromotionQuota.class.getSimpleName());
		}
	}
	
	public final void LoadPromotionQuotaData(){
		ListView lstPromotionQuota = (ListView)findViewById(R.id.listView_promotionQuota);
		try
		{		        	 
	    	String [] column = {"Type","PromotionQuota","PromotionAchieved","Remain"};
	    	
            PromotionQueries2 objPromotionQueries = new PromotionQueries2(this);
            Cursor mCursor; 
            
            // CustPromoList and PromotionSummary use promoPlans with the session customer id and a
            // quota type parsed from text. OrderTaking uses promoLines with the customer id, and
            // any other caller uses promoLines with customer id 0.
            if(PromotionDetailsMain.callingClass.equals("CustPromoList") || PromotionDetailsMain.callingClass.equals("PromotionSummary")){
            	mCursor = objPromotionQueries.getPromoQuota(PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getPromotionId(),
           				PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getQuotaCode(), CustomerSession.getCustomerId(),
           				Integer.valueOf(PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getQuotaType()),
           				PromotionDetailsMain.promoPlans.get(PromotionDetailsMain.promoPosition).getDisplayType());
            }
            else{
	            if(!PromotionDetailsMain.callingClass.equals("OrderTaking")){
	            	mCursor = objPromotionQueries.getPromoQuota(PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getPromotionId(),
	           				PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaCode(), 0,
	           				PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaType(),
	           				PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getDisplayType());
	            }
	            else{
	            	mCursor = objPromotionQueries.getPromoQuota(PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getPromotionId(),
	           				PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaCode(), CustomerSession.getCustomerId(),
	           				PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getQuotaType(),
	           				PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getDisplayType());
	            }
            }

			if (mCursor != null){
				if (mCursor.moveToFirst()){
					do {
							HashMap<String, String> listData = new HashMap<String, String>();
							
							String getType = mCursor.getString(mCursor.getColumnIndex("Type"));
							double getPromoQuota = mCursor.getDouble(mCursor.getColumnIndex("PromotionQuota"));
							double getPromoAchieve = mCursor.getDouble(mCursor.getColumnIndex("PromotionAchieved"));
							// Remain can go negative: a quota of 100 with 35 achieved gives 65,
							// and with 120 achieved gives -20. All three values are formatted by
							// AppUtils.formatDecimal.
							double getRemain = getPromoQuota - getPromoAchieve;
							
							listData.put(column[0], getType);
							listData.put(column[1], AppUtils.formatDecimal(getPromoQuota));
							listData.put(column[2], AppUtils.formatDecimal(getPromoAchieve));
							listData.put(column[3], AppUtils.formatDecimal(getRemain));

							
							list.add(listData);
						} while (mCursor.moveToNext());
					}
				mCursor.close();
				// The adapter is only set inside the non-null cursor branch, so a null cursor
				// leaves the list view without an adapter.
				float[] width = new float[] {8, 2, 2, 2, 2};
				ReadOnlyListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview, column, list, width, 4, Color.WHITE);
				lstPromotionQuota.setAdapter(adapter);
			}	
		
		}catch(Exception ex){
			FileLogger.logException("loadPromotionQuotaData", ex, PromotionQuota.class.getSimpleName());
		}
	}
	
}
