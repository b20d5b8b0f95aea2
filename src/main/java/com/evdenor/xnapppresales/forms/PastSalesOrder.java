package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppSettings;
import app.data.CategoryLimits;
import app.data.CustomerSession;
import app.data.PricingSettings;
import app.data.SalesHistoryRepository;
import app.core.model.OrderLines.OrderLine;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.OrderMode;
import app.util.QuantityFormatter;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Shows past sales lines one sales date at a time. Rows checked on any date are applied to the
 * current order list when the user moves on, by menu or by swiping left.
 */
public class PastSalesOrder  extends XnappBaseActivity {
	public int transactionType;
	public ArrayList<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();
	public ArrayList<String> salesDates =  new ArrayList<String>();
	/**
	 * Keys are read by position everywhere: 0 description, 1 quantity, 2 item number, 3 sales
	 * date, 4 checked flag ("1" or "0"). Reordering this array changes what every index means.
	 */
	public String[] itemKeys = {"Items","Ord","ItemNumber","SalesDate","IsChecked"};
	/**
	 * Index of the next date to show. It is advanced after each display and wraps to 0, so with 3
	 * dates successive calls show 0, 1, 2, 0.
	 */
	public int salesDateIndex = 0;
	public ArrayList<HashMap<String, String>> currentList;
	/**
	 * When this is false, the header checkbox listener ignores one change and sets the flag back
	 * to true. showItemsForSalesDate uses this to set the header without rewriting every row.
	 */
	public boolean suppressCheckEvents = true;
	public ListView itemListView;
	public TextView totalItemsText;
	public CheckBox headerCheckBox;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// A second instance of this screen closes itself at once.
		if (AppUtils.checkActivityLoaded(this)) {
			this.finish();
			return;
		}
		setContentView(R.layout.past_sales_order);	
		try
		{
			// 301 is the menu id that handleCustomMenuItem maps to showItemsForSalesDate.
			final int[] toolbarMenuResourceIds = new int[] {
					301,
					R.id.item_next
			};

			final int[] overflowMenuResourceIds = new int[] {};
			setupToolbars(
					true,
					false,
					true,
					false,
					false,
					toolbarMenuResourceIds,
					overflowMenuResourceIds,
					getString(R.string.TitleText_PastOrder));

			// Must run before loading, because showItemsForSalesDate uses the list view, count
			// label and header checkbox that initialize looks up.
			initialize();	
			loadPastSalesData();
		}
		catch(Exception e)
		{
			AppLogger.logException("onCreate", e, PastSalesOrder.class.getSimpleName());	
		}
	}


	/**
	 * Initializes various UI components and sets up event listeners for the Past Sales Order screen.
	 * <p>
	 * This method performs the following actions:
	 * - Retrieves the {@code transactionType} from the intent.
	 * - Sets the screen title to include "Past Order" and the customer's name.
	 * - Retrieves references to the {@code ListView}, {@code TextView}, and {@code CheckBox} components.
	 * - Sets up a change listener for the {@code CheckBox} to handle checking/unchecking of all items in the list.
	 *   - When checked, all items are marked as selected, and the list is updated.
	 *   - When unchecked, all items are marked as unselected, and the list is updated.
	 * - Updates the total item count displayed on the screen.
	 * <p>
	 * Exceptions during initialization are logged with the corresponding error message and class name.
	 */
	public final void initialize() {
		try
		{
			// Falls back to the default order mode when the caller passes no type.
			transactionType = getIntent().getIntExtra("TransactionType", OrderMode.defaultMode);
			headerToolbar.setTitle(getString(R.string.TitleText_PastOrder) + "-" + CustomerSession.getCustomerName());
			itemListView = (ListView)findViewById(R.id.listView_PastOrder);
			totalItemsText = (TextView) findViewById(R.id.tvTotalItems);
			headerCheckBox = (CheckBox) findViewById(R.id.chkboxHeader);
			headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (!suppressCheckEvents) {
							suppressCheckEvents = true;
							return;
						}
						// Applies the header state to every row of the date on screen. updateItem
						// copies each flag into allItems, so the selection survives switching
						// dates.
						for (int i = 0; i < currentList.size(); i++) {
							HashMap<String, String> item = currentList.get(i);
							if (isChecked) {
								item.put(itemKeys[4], "1");
								currentList.set(i, item);
								updateItem(item);
								itemListView.setAdapter(new PastSalesAdapter(PastSalesOrder.this, R.layout.past_sales_order_main, currentList));
								totalItemsText.setText(getString(R.string.LblText_Items_Title) + currentList.size());
							} else {
								item.put(itemKeys[4], "0");
								currentList.set(i, item);
								updateItem(item);
								itemListView.setAdapter(new PastSalesAdapter(PastSalesOrder.this, R.layout.past_sales_order_main, currentList));
								totalItemsText.setText(getString(R.string.LblText_Items_Title) + currentList.size());
							}
						}
					} catch (Exception e) {
						AppLogger.logException("initialize - onCheckedChanged", e, getClass().getSimpleName());
					}
				}
			});
		}
		catch(Exception e)
		{
			AppLogger.logException("initialize", e, PastSalesOrder.class.getSimpleName());	
		}
	}

	/**
	 * Loads past sales data from the sales history repository and updates the UI.
	 * <p>
	 * This method performs the following actions:
	 * - Retrieves sales history details from the {@code SalesHistoryRepository}.
	 * - Populates the {@code allItems} list with sales data, including item descriptions, quantities, numbers, and dates.
	 * - Adds unique sales dates to the {@code salesDates} list.
	 * - Sorts the sales dates in descending order and updates the UI with the sorted data.
	 * <p>
	 * Exceptions during data loading are logged with the corresponding error message and class name.
	 */
	public final void loadPastSalesData()
	{
		try
		{
			SalesHistoryRepository salesHistoryRepo = new SalesHistoryRepository(this);
			Cursor cursor = salesHistoryRepo.getSalesHistoryItemDetail(2);
			if (cursor != null)
			{
				// An empty cursor leaves allItems and salesDates empty. The cursor is still
				// closed, and showItemsForSalesDate then shows nothing.
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> itemData = new HashMap<String, String>();
						String productDescription = cursor.getString(cursor.getColumnIndex("ItemDescription"));
						String salesQuantity = cursor.getString(cursor.getColumnIndex("SalesQty"));
						String itemNumber = cursor.getString(cursor.getColumnIndex("ItemNumber"));
						String salesDate = cursor.getString(cursor.getColumnIndex("SalesDate"));

						itemData.put(itemKeys[0], productDescription);
						itemData.put(itemKeys[1], salesQuantity);
						itemData.put(itemKeys[2], itemNumber);
						itemData.put(itemKeys[3], salesDate);
						itemData.put(itemKeys[4],"0");

						allItems.add(itemData);
						// Keeps one entry per distinct date string, in first-seen order until the
						// sort below.
						if (!salesDates.contains(salesDate)) {
							salesDates.add(salesDate);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();

				// Sorts by string comparison, so dates come newest first only when their stored
				// text sorts that way.
				Collections.sort(salesDates, Collections.<String> reverseOrder());
				// The first call shows the first date after sorting and leaves salesDateIndex at
				// 1.
				showItemsForSalesDate();
			}
		}
		catch(Exception e)
		{
			AppLogger.logException("loadPastSalesData", e, PastSalesOrder.class.getSimpleName());
		}
	}

	/*
	 * Displays the items of the next sales date, cycling through the sales dates.
	 */


	public void showItemsForSalesDate(){
		try {
			// With no dates the list, count and header are left as they are.
			if (salesDates.size() > 0) {
				if (salesDates.size() <= salesDateIndex)
					salesDateIndex = 0;
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				String targetSalesDate = salesDates.get(salesDateIndex);
				// Every date came from at least one item, so this ends true only when all rows of
				// the date are checked.
				boolean allChecked = true;
				for (HashMap<String, String> items : allItems) {
					// Dates match by exact string, the same form that was collected into
					// salesDates.
					if (items.get(itemKeys[3]).equals(targetSalesDate)) {
						list.add(items);
						if (items.get(itemKeys[4]).equals("0")) {
							allChecked = false;
						}
					}
				}
				((TextView) findViewById(R.id.tvSalesDate)).setText(AppUtils.formatSimpleDate(targetSalesDate, CategoryLimits.getDateFormat()));
				++salesDateIndex;


				// Building the adapter also makes list the activity's currentList. The header
				// listener and row listeners then work on this date's rows.
				itemListView.setAdapter(new PastSalesAdapter(this, R.layout.past_sales_order_main, list));
				totalItemsText.setText(getString(R.string.LblText_Items_Title) + list.size());
				// Lets the header listener swallow this programmatic change instead of rewriting
				// the rows.
				suppressCheckEvents = false;
				headerCheckBox.setChecked(allChecked);
				// Re-arms the flag even when setChecked did not change the state and so fired no
				// callback.
				suppressCheckEvents = true;
			}
		}
		catch(Exception e){
			AppLogger.logException("btnSalesDate", e, PastSalesOrder.class.getSimpleName());
		}
	}

	/**
	 * Handles custom menu item selection for the Past Sales Order screen.
	 * <p>
	 * This method performs the following actions based on the selected menu item:
	 * - If the sales date item (id 301) is selected, it calls {@code showItemsForSalesDate()} to display items for the next sales date.
	 * - If the {@code nextItem} is selected, it calls {@code saveSelectedItems()} to save the selected items.
	 * <p>
	 * Exceptions during menu item handling are logged with the corresponding error message and class name.
	 *
	 * @param pMenuBtnItem The menu item selected by the user.
	 * @return {@code true} if the menu item is handled, {@code false} otherwise.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem pMenuBtnItem){
		try
		{
			switch (pMenuBtnItem.getItemId())
			{
				case 301:
					showItemsForSalesDate();
					return true;
				case R.id.item_next:
					saveSelectedItems();
					return true;
				default:
					return false;
			}
		}
		catch(Exception e)
		{
			AppLogger.logException("onOptionsItemSelected2", e, PastSalesOrder.class.getSimpleName());	
		}

		// Reached only after a logged exception; the event is still reported as handled.
		return true;
	}

	/**
	 * Handles swipe-to-right gesture for the Past Sales Order screen.
	 * <p>
	 * This method finishes the current activity, effectively closing the screen and returning to the previous screen.
	 */
	@Override
	public void onSwipeRight()
	{
		finish();
	}

	/**
	 * Handles swipe-to-left gesture for the Past Sales Order screen.
	 * <p>
	 * This method calls the {@code saveSelectedItems()} method to save the selected items in the list.
	 */
	@Override
	public void onSwipeLeft()
	{
		saveSelectedItems();
	}

	/**
	 * Saves the selected items from the past sales list to the appropriate order list based on the transaction type.
	 * <p>
	 * This method performs the following actions:
	 * - Retrieves the appropriate order list (e.g., {@code orderLines} for {@code OrderMode.defaultMode} or {@code mainOrderList} for {@code InvoiceSales}).
	 * - Iterates through the {@code allItems} list and checks for selected items (marked with "1" in the {@code IsChecked} key).
	 * - Matches the selected items with items in the order list and updates their quantities.
	 * - Handles different quantity formats and UOM (Unit of Measure) conversions.
	 * - Displays an error message if the item's quantity exceeds its capped quota.
	 * <p>
	 * In case of exceptions, the error is logged with the corresponding message and class name.
	 */
	public void saveSelectedItems()
	{
		try
		{
			// For any type other than the default mode or 2, the list stays empty, so nothing is
			// updated and the screen just closes.
			ArrayList<OrderLine> orderLineList = new ArrayList<>();
			if (transactionType == OrderMode.defaultMode)
			{
				// This refers to the shared static list itself, so changes to its OrderLine
				// objects are seen by the order screen.
				orderLineList = OrderTaking.orderLines;
			} else if (transactionType == 2)
			{
				orderLineList = InvoiceSales.mainOrderList;
			}
			String nameList = "";
			// Walks allItems, so checked rows from every sales date are applied, not only the date
			// on screen. If one item is checked on several dates, each is applied in turn and the
			// last one's quantity stays.
			for(int i = 0; i < allItems.size(); i++)
			{
				HashMap<String, String> itemDetails = allItems.get(i);
				if(itemDetails.get(itemKeys[4]).equals("1")) {
					for (int j = 0; j < orderLineList.size(); j++) {
						OrderLine order = orderLineList.get(j);
						// Matches by item number. A past item absent from the order list is
						// skipped without notice.
						if (itemDetails.get(itemKeys[2]).equals(order.getItemNumber())) {
							double orderQty = AppUtils.parseDoubleSafe(itemDetails.get(itemKeys[1]));
							// The cap is checked only in default mode when a quota is set.
							// Example: quota 10, used 4, past quantity 8 leaves 6 free, so the
							// item is listed with excess 2.0 and its quantity is not applied.
							if (transactionType == OrderMode.defaultMode && order.getCapQuota() > 0 && orderQty > (order.getCapQuota()-order.getCapUsed())) {
								if (nameList.length() == 0)
									nameList = "" + order.getItemDescription() + " - " + (orderQty - (order.getCapQuota()-order.getCapUsed())) + "\n";
								else
									nameList += ", " + order.getItemDescription() + " - " + (orderQty - (order.getCapQuota()-order.getCapUsed())) + "\n";
							} else {
								// The UOM list must be loaded before the zero string below can be
								// sized from it.
								if(order.getUomList() == null || order.getUomList().size() == 0)
									order.setUomList(QuantityFormatter.getBUOMListByItemCode(this, order.getItemDescription(), true));
								// An empty or zero quantity string becomes one "0" per UOM joined
								// by "/". Example: 3 UOMs give "0/0/0" and 1 UOM gives "0", which
								// takes the single-unit branch below.
								if(order.getQtyString() == null || order.getQtyString().length() == 0 || order.getQtyString().equals("0"))
								{
									String qtyString = "0";
									for (int k = 0; k < order.getUomList().size(); k++) {
										if(k > 0)
											qtyString = qtyString+"/0";
									}
									order.setQtyString(qtyString);
								}
								// With the gift flag on in mode 2, the full past quantity is
								// stored on the line, but only up to maxQty is passed on. Example:
								// past 8, max 5 stores 8 and passes 5.
								if (transactionType == 2 && AppSettings.getGiftFlag() == 1) {
									order.setQty(orderQty);
									if (orderQty > order.getMaxQty()) {
										orderQty = order.getMaxQty();
									}
								}
								// Multi-UOM lines go through conversion, and the quantity passed
								// on is re-read from the line afterwards.
								if (order.getQtyString().contains("/")) {
									TransactionBase.applyUomConversion(order, orderQty,this);
									orderQty = order.getQty();
								} else {
									String orderQtyString = String.valueOf(orderQty);
									if(orderQtyString.endsWith(".0"))
									{
										// Whole numbers lose their ".0", so 5.0 becomes "5".
										orderQtyString = orderQtyString.replace(".0", "");
									}
									order.setQtyString(orderQtyString);
								}
								// The display text is built from the line's stored quantity, not
								// from the possibly clamped orderQty.
								String orderQuantityText = QuantityFormatter.setAutoSOWithFlag(this, order.getItemDescription(), order.getQty(), true);
								order.setQtyString(orderQuantityText);
								order.setDisplayQty(orderQuantityText);
								// A non-zero pricing mode routes the update through OrderTakingV2
								// instead of OrderTaking.
								if (transactionType == OrderMode.defaultMode) {
									if(PricingSettings.getPricingMode() != 0) {
										OrderTakingV2.updateOrderQuantities(this, orderQty, order);
									}
									else {
										OrderTaking.updateOrderQuantities(this, orderQty, order);
									}
									// Writes back at the same index j that the line was read from.
									OrderTaking.orderLines.set(j, order);
								} else if (transactionType == 2) {
									InvoiceSales.updateOrderQuantities(this, orderQty, order);
									InvoiceSales.mainOrderList.set(j, order);
								} else {
									continue;
								}
								// Tells the order screen its filtered view must be rebuilt.
								OrderTakingV2.filterRefreshPending = true;
							}
						}
					}
				}
			}

			// One toast lists every capped item together.
			if(nameList.length() > 0) {
				Toast.makeText(PastSalesOrder.this, getString(R.string.LblText_Items_Cap_Quota_Exceeded) + " " + nameList, Toast.LENGTH_LONG).show();
			}
			// Closes even when some items were skipped for their cap.
			finish();
		}
		catch(Exception e)
		{
			AppLogger.logException("btnDone", e, PastSalesOrder.class.getSimpleName());	
		}
	}

	@Override
	public void onDestroy() {
		// Deregisters the screen before the base class tears it down.
		AppUtils.clearDestroyedActivity(this, "PastSalesOrder - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}

	/*
	 * This method call the Adapter for displaying the view
	 */
	public class PastSalesAdapter extends BaseAdapter
	{
		public int layoutResourceId;
		/**
		 * Besides storing the layout, this constructor replaces the activity's currentList with
		 * the given list.
		 */
		public PastSalesAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> list)
		{
			currentList = list;
			this.layoutResourceId = layoutResourceId;
		}

		@Override
		public int getCount() {
			return currentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try
			{
				ItemViewHolder holder;
				// A new row is inflated only when no view is offered for reuse; recycled rows keep
				// their holder in the tag.
				if (convertView == null)
				{
					holder = new ItemViewHolder();
					LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
					view = inflater.inflate(layoutResourceId, null, true);
					holder.itemNameView = (TextView) view.findViewById(R.id.tvItem);
					holder.orderQtyView = (TextView) view.findViewById(R.id.tvOrder);
					holder.checkBox = (CheckBox) view.findViewById(R.id.chkbox);
					view.setTag(holder);
				}
				else
				{
					holder = (ItemViewHolder) view.getTag();
				}
				if (!(holder == null))
				{
					holder.itemNameView.setText((CharSequence) currentList.get(position).get(itemKeys[0]));
					holder.orderQtyView.setText((CharSequence) currentList.get(position).get(itemKeys[1]));
					final HashMap<String, String> getItemList = currentList.get(position);
					// The listener is replaced before setChecked below. A reused row's old
					// listener would otherwise write this row's state into the map of the row it
					// last showed.
					holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								getItemList.put(itemKeys[4], "1");
								currentList.set(position, getItemList);
								updateItem(getItemList);
								return;
							} else {
								getItemList.put(itemKeys[4], "0");
								currentList.set(position, getItemList);
								updateItem(getItemList);
								// Any unchecked row also clears the header checkbox.
								suppressCheckEvents = false;
								headerCheckBox.setChecked(false);
								suppressCheckEvents = true;
								return;
							}
						}
					});

					if(getItemList.get(itemKeys[4]).equals("1"))
					{
						holder.checkBox.setChecked(true);
					}
					else {
						holder.checkBox.setChecked(false);
					}
				}
			}
			catch(Exception e)
			{
				AppLogger.logException("getView", e, PastSalesAdapter.class.getSimpleName());
			}
			return view;
		}

	}

	/**
	 * Replaces an existing item in the {@code allItems} list.
	 * <p>
	 * This method performs the following actions:
	 * - Iterates through the {@code allItems} list to find an item with the same {@code ItemNumber} and {@code SalesDate}.
	 * - If the item is found, it updates the item's data in the list.
	 * <p>
	 * If the item is not found, no changes are made; an exception is logged if an error occurs.
	 *
	 * @param item A {@code HashMap<String, String>} containing the details of the item to be updated.
	 *             The keys used should match the ones in the {@code itemKeys} array.
	 */
	public final void updateItem(HashMap<String, String> item) {
		try {
			// Matches on ItemNumber and SalesDate and replaces just the first match.
			for (int i = 0; i < allItems.size(); i++) {
				HashMap<String, String> items = allItems.get(i);
				if(items.get(itemKeys[2]).equals(item.get(itemKeys[2])) && items.get(itemKeys[3]).equals(item.get(itemKeys[3]))) {
					allItems.set(i,item);
					break;
				}
			}
		} catch (Exception e) {
			AppLogger.logException("updateMainListDetails", e, PastSalesOrder.class.getSimpleName());

		}
	}

	/**
	 * Represents the view holder for individual items in the list view.
	 * <p>
	 * This class holds the views for displaying an item's name, quantity, and selection checkbox.
	 */
	public class ItemViewHolder {
		/**
		 * Cached in the row's tag so reused rows skip the view lookups.
		 */
		public TextView itemNameView;
		public TextView orderQtyView;
		public CheckBox checkBox;
	}

}
