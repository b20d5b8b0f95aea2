/*
 * Lists per-customer quota rows for the promotion selected through PromotionDetailsMain's static
 * promoLines and promoPosition, inside a PromotionDetailsMain parent. Each onResume resets the
 * quotas list, switches to fullscreen and refills the list from
 * PromotionQueries2.getCustPromoQuota. Remaining is computed as quota minus achieved, and only
 * rows with a positive quota are kept. A long press stores the row's plan number and title in
 * PromotionDetailsMain statics and asks the parent to reselect its current tab. onToggleStatusbar
 * shows the status bar for AppConstants.statusBarDelayMs and then hides it again.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.data.PromotionQueries2;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PromotionCustQuota extends Activity {
	
	/**
	 * The same list is handed to the adapter, so a list position indexes it directly in the
	 * long-press handler.
	 */
	public ArrayList<HashMap<String, String>> quotas;
	 
	
	/**
	 * The language is applied again after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration pNewConfig)
	{
		super.onConfigurationChanged(pNewConfig);
		AppUtils.setLanguage( this );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final boolean activityFound = AppUtils.checkActivityLoaded(this);
		if( activityFound )
		{
			finish();
			return;
		}		
		setContentView(R.layout.promotion_customer_quota);				
	}
	

	/**
	 * Must run before loadQuotaList, which adds to quotas without creating it; onResume keeps that
	 * order.
	 */
	public final void initQuotaList() {
		this.quotas = new ArrayList<>();					
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);			
	}

	/**
	 * Reads the plan number with parseIntSafe under the promoPlanNumber key. getParent must be a
	 * PromotionDetailsMain; otherwise the cast or the null parent throws, and the exception is
	 * only logged.
	 */
	public final void loadQuotaDetails( HashMap< String, String > pItem ) {

		try {
			PromotionDetailsMain.title = getString( R.string.LblText_Cust_Quota );
			String[] columnKeys = new String[] { "CustomerCodeQuota", "PromotionQuota", "PromotionAchieved", "Remain", "Desc" ,"promoPlanNumber"};
			PromotionDetailsMain.promoPlanNumber = AppUtils.parseIntSafe(pItem.get(columnKeys[5]));
			PromotionDetailsMain parentActivity = ( PromotionDetailsMain )getParent();
			parentActivity.selectTab( PromotionDetailsMain.currentTab );
		} catch( Exception ex ) {
			AppLogger.logException("loadAssignment", ex, PromotionCustQuota.class.getSimpleName());
		}
	}

	public final void loadQuotaList() {
		
		ListView quotaList = ( ListView ) findViewById( R.id.listView_promotionQuota );
		// The listener is attached before the query, so a long press works on whatever rows are
		// present even if the query throws partway.
		quotaList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick( AdapterView<?> pAdapter, View pArg1,
					int pPosition, long pArg3 ) {
				
				HashMap<String, String> item = quotas.get( pPosition );
				loadQuotaDetails( item );
				return true;
			}
			
			
		} );
		
		try {
			
			// Get the Quota master data from Database
			String[] columnKeys = new String[] { "CustomerCodeQuota", "PromotionQuota", "PromotionAchieved", "Remain", "Desc" ,"promoPlanNumber"};
			PromotionQueries2 store = new PromotionQueries2(this);
			// Promotion id, quota code and quota type all come from the promoLines entry at
			// promoPosition.
			Cursor getCustPromoQuota = store.getCustPromoQuota(PromotionDetailsMain.promoLines.get(PromotionDetailsMain.promoPosition).getPromotionId(),
					PromotionDetailsMain.promoLines.get( PromotionDetailsMain.promoPosition ) .getQuotaCode(),PromotionDetailsMain.promoLines.get( PromotionDetailsMain.promoPosition ).getQuotaType());
			double promotionQuota;
			double promotionAchieved;
			double promotionRemaining;
			String custName;
			String promoPalnNumber;
			if( getCustPromoQuota != null ) {
				if( getCustPromoQuota.moveToFirst() ) {
				
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						
						// The database Type column is stored under the CustomerCodeQuota key.
						String custCode = getCustPromoQuota.getString( getCustPromoQuota
								.getColumnIndex( "Type" ) );
						
						promotionQuota = getCustPromoQuota.getDouble( getCustPromoQuota
								.getColumnIndex( "PromotionQuota" ) );
						
						promotionAchieved = getCustPromoQuota.getDouble( getCustPromoQuota
								.getColumnIndex( "PromotionAchieved" ) );
						
						custName = getCustPromoQuota.getString( getCustPromoQuota
								.getColumnIndex( "CustomerName" ) );
						
						promoPalnNumber = getCustPromoQuota.getString( getCustPromoQuota
								.getColumnIndex( "PromotionPlanNumber" ) );
						
						// For example, quota 100 and achieved 30 give 70. All three figures are
						// formatted with formatDecimal.
						promotionRemaining = promotionQuota - promotionAchieved;
						
						map.put( columnKeys[0], custCode );
						map.put( columnKeys[1], AppUtils.formatDecimal( promotionQuota ) );
						map.put( columnKeys[2], AppUtils.formatDecimal( promotionAchieved ) );
						map.put( columnKeys[3], AppUtils.formatDecimal( promotionRemaining ) );
						map.put( columnKeys[4], custName );
						map.put( columnKeys[5], promoPalnNumber );
						
						// Rows with a zero or negative quota are dropped, so positions count only
						// the kept rows.
						if(promotionQuota > 0)
						quotas.add( map );		
					} while( getCustPromoQuota.moveToNext() );
				}
				
				getCustPromoQuota.close();

				// Five weights against six keys; the sixth key, promoPlanNumber, carries the value
				// read on long press.
				float[] columnWeights = new float[] {8f,2f,2f,2f, 2f};
				ReadOnlyListAdapter adapter = new ReadOnlyListAdapter( this,
						R.layout.common_listview, columnKeys, quotas, columnWeights, 4, -1);
				// The adapter is set only when the cursor is non-null; with a null cursor the list
				// keeps its previous adapter.
				quotaList.setAdapter( adapter );
			}
			
		
			
		} catch( Exception e ) {
			AppLogger.logException("loadPromotionQuotaData", e, PromotionCustQuota.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		
		AppUtils.clearDestroyedActivity(this, "PromotionCustQuota - onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			AppUtils.setLanguage( this );
			initQuotaList();
			loadQuotaList();			
		} catch( Exception e ) {
			AppLogger.logException("onResume", e, PromotionCustQuota.class.getSimpleName());
		}		
	}
	
	/**
	 * Shows the status bar at once. The Timer fires once after the delay, cancels itself and posts
	 * the switch back to fullscreen to the UI thread through runOnUiThread.
	 */
	public void onToggleStatusbar(View view) {
    	try {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	final Timer statusBarTimer = new Timer();
        	statusBarTimer.schedule(new TimerTask() {
        	    @Override
        	    public void run() {
        	    	statusBarTimer.cancel();
        	    	runOnUiThread(new Runnable() {
        	            @Override
        	            public void run() {        	            
        	            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );	                    
        	            }
        	        });    	        	
        	    }
        	}, AppConstants.statusBarDelayMs);
    	} catch( Exception e ) {
    		AppLogger.logException("onToggleStatusbar", e, PromotionCustQuota.class.getSimpleName());
    	}
    }

}
