/*
 * Shows a read-only table of cash denominations from the static arrays in CollectionsV2 and works
 * out a cash balance from its payment entries. onCreate runs initViews, then
 * loadCashDenominations, which builds the rows and sets balance from the first cash entry. Unless
 * the screen is view-only, onCreate then subtracts that entry's paid amount when
 * CollectionsV2.deductCash is set.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CashCollectionSummary extends XnappBaseActivity{
    public ListView listView;
    public ArrayList<HashMap<String, String>> denominationRows;
    public float[] columnWeights = new float[]{7.0f,2.0f,2.0f,3.0f};
    public double balance = 0.0;
    public boolean viewOnly = false;
    
    /**
     * Scans the payment entries in order and returns the paid amount of the first entry whose
     * payment type is 1, or 0 when none matches; later type-1 entries are ignored.
     */
    public final double getDeductedCash(){
    	double deductAmount = 0;
    	
    	for(int i = 0; i< CollectionsV2.paymentEntries.size();i++){
    		if(CollectionsV2.paymentEntries.get(i).getPaymentType() == 1){
    			deductAmount = CollectionsV2.paymentEntries.get(i).getPaidAmount();
    			break;
    		}
    	}
    	
    	return deductAmount;
    }
    
    /**
     * Same scan as getDeductedCash but returns the total amount. For a first type-1 entry with
     * total 500 and paid 120, onCreate ends with balance 500 - 120 = 380 when the deduction
     * applies.
     */
    public final double getCashBalance(){
    	double balance = 0;
    	
    	for(int i = 0; i < CollectionsV2.paymentEntries.size(); i++){
    		if(CollectionsV2.paymentEntries.get(i).getPaymentType() == 1){
    			balance = CollectionsV2.paymentEntries.get(i).getTotalAmount();
    			break;
    		}
    	}
    	
    	return balance;
    }


    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // If the helper reports this activity as already loaded, the new instance closes
            // before inflating anything.
            if(AppUtils.checkActivityLoaded(this)){
                finish();
                return;
            }

            setContentView(R.layout.cash_collection_summary);

            setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_CashCollectionSummary));

            initViews();

            loadCashDenominations();

            if(!viewOnly) {
                if(CollectionsV2.deductCash)
                    balance -= getDeductedCash();
            }
        }
        catch (Exception e) {
            AppLogger.logException("onCreate", e, CashCollectionSummary.class.getSimpleName());
        }
	}

    public final void initViews(){
    	
    	try
    	{
    		// A missing extra leaves viewOnly false, so the deduction in onCreate runs.
    		viewOnly = getIntent().getBooleanExtra(CollectionSummary.invoiceExtraKey, false);
    		
    		listView = (ListView)findViewById(R.id.listView_cash);
    		
    		denominationRows = new ArrayList<>();
    	}
    	catch(Exception e)
    	{
    		AppLogger.logException("initialize", e, CashCollectionSummary.class.getSimpleName());
    	}
    }
    
    public final void loadCashDenominations(){
    	try
		{
    		HashMap<String, String> columnValues;
    		String header[] = {"Denomination", "Count", "Amount"};
    		
    		String denomination;
    		String quantity;
    		String amount;
    		
    		// Reads exactly nine entries from each of the three denomination arrays. A shorter
    		// array throws, the exception is logged below and the adapter is never set.
    		for(int i=0; i < 9; i++)
    		{
    			columnValues = new HashMap<>();
    			
    			denomination = AppUtils.formatDecimal(CollectionsV2.denominations[i]);
    			quantity = AppUtils.formatDecimal((double) CollectionsV2.denominationCounts[i]);
    			amount = AppUtils.formatDecimal(CollectionsV2.denominationValues[i]);
    			
    			columnValues.put(header[0], denomination);
    			columnValues.put(header[1], quantity);
    			columnValues.put(header[2], amount);
    			
    			denominationRows.add(columnValues);
    		}

            // balance is set here and reduced afterwards in onCreate, so this call must come
            // before that deduction.
            balance = getCashBalance();

    		listView.setAdapter(new ReadOnlyListAdapter(CashCollectionSummary.this, R.layout.common_listview_readonly, header, denominationRows, columnWeights, 3, -1));
		}
		catch(Exception e)
		{
			AppLogger.logException("loadCashDenominationData", e, CashCollectionSummary.class.getSimpleName());
		}
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppUtils.setLanguage(this);
    }
}
