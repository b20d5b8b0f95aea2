/*
 * Shows and edits the cmp promotion text for the category row selected in
 * MerchandiseStockDetailsMain. initialise fills the field from the replenish rows and makes it
 * read-only when screenType is 2, or fills it from the stock-check rows when screenType is 1. The
 * field and the row index are static so that the parent tab activity can later call saveValue
 * without holding this instance.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.EditText;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

public class MerchandiseStockDetailsCmpPromo extends XnappBaseActivity
{
	/**
	 * Static so that the static saveValue can read it; it points at a view of a live instance, so
	 * onDestroy nulls it.
	 */
	public static EditText cmpPromoEdit;
	public static int itemPosition = -1;

	// <editor-fold defaultstate="collapsed" desc="OverRide Section">
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (AppUtils.checkActivityLoaded(this))
		{
			finish();
			return;
		}
		setContentView(R.layout.merchandise_stockdetails_cmp_promo);
		setupToolbars(false, false, true, false, false, new int[] {}, new int[] {},
				getString(R.string.TxtTitle_MerchandizeStockPromo));

		initialise();
	}

	@Override
	public void onDestroy()
	{
		AppUtils.clearDestroyedActivity(this, "MerchandiseStockDetailsCmpPromo - onDestroy");
		// The context check stops a newer instance's field from being cleared when an older
		// instance is destroyed after it.
		if (cmpPromoEdit != null && cmpPromoEdit.getContext() == this)
		{
			cmpPromoEdit = null;
			itemPosition = -1;
		}
		super.onDestroy();
	}
	// </editor-fold>

	public final void initialise()
	{
		try
		{
			itemPosition = MerchandiseStockDetailsMain.itemPosition;

			cmpPromoEdit = (EditText) findViewById(R.id.etCmpPromo);

			if (MerchandiseStockDetails.screenType == 2)
			{
				cmpPromoEdit.setText((MerchandiseReplenish.categoryStockRows.get(itemPosition).getCmpPromotion()));
				disableInput();
			} else if (MerchandiseStockDetails.screenType == 1)
				cmpPromoEdit.setText((MerchandiseStockCheck.categoryStockList.get(itemPosition).getCmpPromotion()));

		} catch (Exception ex)
		{
			AppLogger.logException("initialise", ex, MerchandiseStockDetailsCmpPromo.class.getSimpleName());
		}
	}

	public static void saveValue()
	{
		try
		{
			// -1 is both the value onDestroy leaves and the value MerchandiseStockDetailsMain
			// leaves when no row matched.
			if (itemPosition != -1)
			{
				// This always writes to the stock-check list; the parent calls it only when
				// screenType is 1.
				MerchandiseStockCheck.categoryStockList.get(itemPosition).setCmpPromotion(cmpPromoEdit.getText()
						.toString());
			}
		} catch (Exception ex)
		{
			AppLogger.logException("setValuesCmpPromo", ex, "MerchandiseStockDetails");
		}
	}

	public final void disableInput()
	{
		cmpPromoEdit.setEnabled(false);
		cmpPromoEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
	}
}
