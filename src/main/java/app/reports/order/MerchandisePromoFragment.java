/*
 * Shows the getCmpPromotion text of the category row selected in MerchandiseStockDetailsMain in a
 * single edit field. initialise stores the row position and the field in static members here and
 * hands both to MerchandiseStockDetailsCmpPromo. It then fills the field from the replenish or
 * stock-check category list, depending on MerchandiseStockDetails.screenType. Screen type 2 shows
 * the text read-only.
 */
package app.reports.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.MerchandiseReplenish;
import com.evdenor.xnapppresales.forms.MerchandiseStockCheck;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetails;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsCmpPromo;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMain;
import com.evdenor.xnappsales.ulca.R;

public class MerchandisePromoFragment extends Fragment {
	/**
	 * Static, so other classes see the row and the field of the instance initialised last.
	 */
	public static int selectedIndex=-1;
	public static EditText promoEditText;
	public View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("param1");
			getArguments().getString("param2");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_merchandise_stockdetails_cmp_promo,container, false);
		initialise();			
		return rootView;
	}
	
	//make control read only
	public final void makeReadOnly(){		
		// Disables the field and applies the read-only background; nothing in this class enables
		// it again.
		promoEditText.setEnabled(false);
		promoEditText.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edit_readonly_bg));
	}
	
	
   
	/**
	 * Needs rootView already inflated, so onCreateView calls it after inflation. Any failure, such
	 * as a position outside the list, is logged and leaves the field as it is.
	 */
	public final void initialise(){
	
		try{
		selectedIndex=MerchandiseStockDetailsMain.itemPosition;
		promoEditText=(EditText) rootView.findViewById(R.id.etCmpPromo);
		// The host's save (MerchandiseStockDetailsCmpPromo.saveValue) writes this field to this row.
		MerchandiseStockDetailsCmpPromo.cmpPromoEdit = promoEditText; MerchandiseStockDetailsCmpPromo.itemPosition = selectedIndex;
		// Screen type 2 reads MerchandiseReplenish.categoryStockRows and locks the field, and type
		// 1 reads MerchandiseStockCheck.categoryStockList and leaves it editable. Any other value
		// leaves the field empty but still registered with the host.
		if(MerchandiseStockDetails.screenType==2)
		{
			promoEditText.setText(MerchandiseReplenish.categoryStockRows.get(selectedIndex).getCmpPromotion());
			makeReadOnly();			
		}else if(MerchandiseStockDetails.screenType==1){
			promoEditText.setText(MerchandiseStockCheck.categoryStockList.get(selectedIndex).getCmpPromotion());
		}
		}catch(Exception e){
		    AppLogger.logException("initialise",e,MerchandisePromoFragment.class.getSimpleName());
		}
	}
	
}
