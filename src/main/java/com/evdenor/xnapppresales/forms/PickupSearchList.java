/*
 * Shows a searchable list of rows held in the static allItems and returns the tapped row's
 * position to the caller as the "PositionName" result. onCreate builds displayKeys from the first
 * row's keys, and showAllItems then binds every row. Each change to the search query stores
 * filterText, and applyFilter rebinds either all rows or only those that pass wildCardFilter. The
 * static itemPicked records whether the tap came from the filtered list (true) or the full list
 * (false), so the caller can tell which list the returned position indexes. onCreate reads
 * allItems.size(), so the caller fills allItems before this screen starts.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ReadOnlyListAdapter;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PickupSearchList extends XnappBaseActivity
{
	public ListView resultListView;
	public static ArrayList<HashMap<String, String>> allItems;
	/**
	 * Rebuilt on every non-empty query; a position returned after filtering indexes this list, not
	 * allItems.
	 */
	public static ArrayList<HashMap<String, String>> filteredItems;

	public static boolean itemPicked = false;
	public String[] displayKeys;
	/**
	 * Column weights handed to ReadOnlyListAdapter along with displayKeys.length as the column
	 * count.
	 */
	public float[] columnWeights = { 2, 1, 1 };

	/**
	 * Comes from the "FieldValueFormat" extra. "1" shows every key and searches the first two
	 * columns; any other value shows one column and searches only that one.
	 */
	public String filterMode;
	public CharSequence filterText = "";

	@Override
	public void onDestroy()
	{
		AppUtils.clearDestroyedActivity(this,"DistrictSelection - onDestroy");
		super.onDestroy();
	}


	/*
	 *  Builds the displayed columns from the first item and shows all items.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			if (AppUtils.checkActivityLoaded(this)) {
				this.finish();
				return;
			}

			setContentView(R.layout.distrct_layout);
			String screenTitle = getIntent().getExtras().getString("TitleText");
			filterMode = getIntent().getExtras().getString("FieldValueFormat");
			TextView myProfile = (TextView) findViewById(R.id.tvCode);
			ImageView searchClose = (ImageView) findViewById(R.id.imageView2);
			if (allItems.size() > 0) {
				HashMap<String, String> item = allItems.get(0);
				// In mode "1" every key of the first row gets a column, "Id" included; otherwise
				// there is room for a single non-Id key and the search-related views are hidden.
				if (filterMode.equals("1"))
					displayKeys = new String[item.size()];
				else {
					displayKeys = new String[1];
					myProfile.setVisibility(View.GONE);
					searchClose.setVisibility(View.GONE);
				}
				// Key order follows HashMap iteration order rather than insertion order, so the
				// map decides which key lands in column 0.
				Iterator<String> keySetIterator = item.keySet().iterator();
				int i = 0;
				while (keySetIterator.hasNext()) {
					String key = keySetIterator.next();
					if (filterMode.equals("1") || !key.equals("Id")) {
						displayKeys[i] = key;
						i++;
					}
				}
			}
			final int[] toolbarMenuResourceIds = null;

			final int[] overflowMenuResourceIds = new int[] {
					102
			};
			setupToolbars(
					false,
					false,
					true,
					true,
					true,
					toolbarMenuResourceIds,
					overflowMenuResourceIds,
					screenTitle);

			resultListView = (ListView) findViewById(R.id.listView_district);
			showAllItems();
		}
		catch (Exception e)
		{
			AppLogger.logException("onCreate", e, PickupSearchList.class.getSimpleName());	
		}
	}

	// An item matches when every space-separated filter word is found in its displayed columns.
	public final boolean wildCardFilter(HashMap<String, String> item) {
		// Set true only after a word passes, so a word that fails returns false before this point.
		boolean matched = false;
		try
		{
			String[] filterStrings;
			if (String.valueOf(filterText).contains(" "))
				filterStrings = String.valueOf(filterText).split(" ");
			else
			{
				filterStrings = new String[1];
				filterStrings[0] = String.valueOf(filterText);
			}
			for (String filter : filterStrings) {
				// For each word, a hit in either column 1 or column 0 is enough. For example, "ab
				// cd" matches a row whose column 0 holds "XAB" and whose column 1 holds "CDY",
				// since matching ignores case.
				if (filterMode.equals("1")) {
					if (!item.get(displayKeys[1]).toUpperCase().contains(filter.toUpperCase()) &&
							!item.get(displayKeys[0]).toUpperCase().contains(filter.toUpperCase()))
						return false;
				} else {
					if (!item.get(displayKeys[0]).toUpperCase().contains(filter.toUpperCase()))
						return false;
				}
				matched = true;
			}
		}
		catch (Exception e)
		{
			AppLogger.logException("wildCardFilter", e, PickupSearchList.class.getSimpleName());
		}
		return matched;
	}

	/*
	 * Override Event when seach query is changed.
	 */
	@Override
	public void onSearchQueryChanged(String newFilterText) {
		filterText = newFilterText;
		applyFilter();
		AppUtils.storeSearchText(this, newFilterText);
	}

	public final void applyFilter() {
		// An empty query rebinds the full list, which also restores the listener that reports
		// itemPicked as false.
		if (filterText.equals("")) {
			showAllItems();
		} else {
			if(allItems != null) {
				filteredItems = new ArrayList<>();
				try {
					for (int i = 0; i < allItems.size(); i++) {
						HashMap<String, String> item = allItems.get(i);
						if(wildCardFilter(item)) {
							filteredItems.add(item);
						}
					}
					resultListView.setAdapter(new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, displayKeys, filteredItems, columnWeights, displayKeys.length, -1));

					// The listener is replaced along with the adapter, so the reported position
					// always refers to the list that is currently shown.
					resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> a, View view, int position, long id) {
							itemPicked = true;
							Intent iDistrict = new Intent();
							iDistrict.putExtra("PositionName", position);
							setResult(RESULT_OK, iDistrict);
							finish();
						}
					});
				} catch (Exception e) {
					AppLogger.logException("filterdData", e, PickupSearchList.class.getSimpleName());
				}
			}
		}
	}
	/*
	 * Shows all items in the list.
	 */
	public final void showAllItems()
	{
		try
		{
			resultListView.setAdapter(new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, displayKeys, allItems, columnWeights, displayKeys.length, -1));

			resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View view, int position, long id) {
					// False tells the caller that the position indexes allItems.
					itemPicked = false;
					Intent iDistrict = new Intent();
					iDistrict.putExtra("PositionName", position);
					setResult(RESULT_OK, iDistrict);
					finish();
				}
			});
		}
		catch (Exception e)
		{
			AppLogger.logException("loadDistrictData", e, PickupSearchList.class.getSimpleName());	
		}
	}

	public final void goBack()
	{
		try
		{
			Toolbar header = (Toolbar) findViewById(R.id.toolbar_header);
			if (header != null && header.hasExpandedActionView()) {
				header.collapseActionView();
				// Collapsing the search view also clears the query.
				filterText = "";
			}

			finish();
			// finish() does not end this method, so the history save still runs after it.
			AppUtils.saveHistoryToFile(this);
		}
		catch (Exception e)
		{
			AppLogger.logException("setBackView", e, PickupSearchList.class.getSimpleName());	
		}

	}
	
	/*
	 * Handles the hardware back button by closing the current screen.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes through goBack; any other key returns false, so it is not consumed
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return false;
	}
}
