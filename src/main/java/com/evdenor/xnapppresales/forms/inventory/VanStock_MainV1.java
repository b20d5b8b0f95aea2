package com.evdenor.xnapppresales.forms.inventory;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.adapter.VanStockPagerAdapter;
import app.model.StockItem;
import app.reports.order.VanStockTabFragment;
import app.sales.report.VanStockRepository;
import app.util.AppConfig;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Pager-based van stock screen: stock, damages, spoils (only when showVanSpoils is 1) and free
 * gifts, one VanStockTabFragment each. The four lists are static so the tabs read them in place;
 * loadData replaces each one whole. The static indexes give each list's page position, or -1 when
 * that tab is absent. The header search filters the visible tab.
 */
public class VanStock_MainV1 extends XnappBaseFragmentActivity {
	public static ArrayList<StockItem> tabOneStock = new ArrayList<StockItem>();
	public static ArrayList<StockItem> tabTwoStock = new ArrayList<StockItem>();
	public static ArrayList<StockItem> tabThreeStock = new ArrayList<StockItem>();
	public static ArrayList<StockItem> tabFourStock = new ArrayList<StockItem>();
	public static int stockTabIndex;
	public static int damageTabIndex;
	public static int spoilTabIndex;
	public static int giftTabIndex;
	public SlidingTabLayout tabs;
	public ViewPager pager;
	public VanStockPagerAdapter pagerAdapter;
	public int tabCount = 0;
	public String descriptionColumn = "ItemDescription";
	public String descriptionAltColumn = "ItemDescriptionA";

	/**
	 * tabType 0 is stock, 1 damages, 2 spoils and 3 free gifts. Each item's total lines is its
	 * line number, so the last item holds the list's line count. On an exception the previous
	 * list is kept.
	 */
	public final void loadData(int tabType) {
		try {
			ArrayList<StockItem> items = new ArrayList<StockItem>();
			VanStockRepository repository = new VanStockRepository(this);
			Cursor cursor = null;

			if (tabType == 0)
				cursor = repository.getVanStockList();
			else if (tabType == 1)
				cursor = repository.getVanStockListCurrentDamages();
			else if (tabType == 2)
				cursor = repository.getVanStockListCurrentVanSpoils();
			else if (tabType == 3)
				cursor = repository.getVanGiftList();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						StockItem item = new StockItem();
						item.setItemNumber(cursor.getInt(cursor.getColumnIndex("ItemNumber")));
						String itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
						item.setItemCode(itemCode);
						String description = cursor.getString(cursor.getColumnIndex(descriptionColumn));
						item.setDescription(description != null && description.length() != 0 ? description : cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setItemDescription(item.getDescription());
						item.setAltDescription(cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						String uom = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
						item.setUnitsOfMeasure(uom);
						item.setUom(uom);
						item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
						double qty = cursor.getDouble(cursor.getColumnIndex("Qty"));
						item.setQty(qty);
						int itemTypeCode = 0;
						// If ItemTypeCode cannot be read from this result, the type code stays 0.
						try { itemTypeCode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode")); } catch (Exception ex) { }
						String qtyText = UomConverter.getAutoUOMWithFlag(this, itemCode, itemTypeCode, qty, false);
						item.setQtyDisplay(qtyText);
						item.setDisplayQuantity(qtyText);
						items.add(item);
						item.setTotalLines(items.size());
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			if (tabType == 0)
				tabOneStock = items;
			else if (tabType == 1)
				tabTwoStock = items;
			else if (tabType == 2)
				tabThreeStock = items;
			else if (tabType == 3)
				tabFourStock = items;
		} catch (Exception ex) {
			FileLogger.logException("loadData", ex, VanStock_MainV1.class.getSimpleName());
		}
	}

	/**
	 * Loads the four lists, then numbers the tabs in order: stock, damages, spoils (when shown),
	 * gifts. tabCount ends as the number of tabs.
	 */
	public final void initTabIndexes() {
		loadData(0);
		loadData(1);
		loadData(2);
		loadData(3);

		tabCount = 0;
		stockTabIndex = tabCount++;
		damageTabIndex = tabCount++;
		spoilTabIndex = -1;
		if (AppConfig.showVanSpoils == 1)
			spoilTabIndex = tabCount++;
		giftTabIndex = tabCount++;
	}

	/**
	 * The header search filters the tab on screen.
	 */
	@Override
	public void onQueryChanged(String query) {
		try {
			if (pager != null && pagerAdapter != null) {
				Fragment fragment = (Fragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
				if (fragment instanceof VanStockTabFragment)
					((VanStockTabFragment) fragment).setFilter(query);
			}
		} catch (Exception ex) {
			FileLogger.logException("onQueryChanged", ex, VanStock_MainV1.class.getSimpleName());
		}
	}

	/**
	 * The layout's print button prints the tab on screen.
	 */
	public void btnPrint(View view) {
		try {
			Fragment fragment = (Fragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
			if (fragment instanceof VanStockTabFragment)
				((VanStockTabFragment) fragment).print();
		} catch (Exception ex) {
			FileLogger.logException("btnPrint", ex, VanStock_MainV1.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.vanstock_main_layout_v1);
			configureToolbars(false, false, true, true, true, null, null, getString(R.string.TitleText_VanStock));

			if (AppConfig.language != null && AppConfig.language.length() != 0
					&& !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				descriptionColumn = "ItemDescriptionA";
				descriptionAltColumn = "ItemDescription";
			}

			// Must run before the adapter is built, because tabCount sets the number of pages.
			initTabIndexes();
			pager = (ViewPager) findViewById(R.id.pager_vanstock);
			tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs_vanstock);
			pagerAdapter = new VanStockPagerAdapter(getSupportFragmentManager(), this, tabCount);
			pager.setAdapter(pagerAdapter);
			tabs.setViewPager(pager);
			pager.setCurrentItem(stockTabIndex);
		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, VanStock_MainV1.class.getSimpleName());
		}
	}
}
