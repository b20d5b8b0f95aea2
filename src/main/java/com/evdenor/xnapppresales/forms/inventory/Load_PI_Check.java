/*
 * Lets the user count stock item by item for a load-in or load-out check, chosen by the PI_CHECK
 * intent extra, and then submit or print the result. In load-in mode the rows are read from a
 * cursor into the shared static allItems; in load-out mode allItems is bound as it already stands.
 * Tapping a row selects it and opens the keypad. Keypad handlers edit the selected item's entered
 * value, convert it to a base count, copy that count into allItems and refresh the running total.
 * Done opens a confirmation dialog that saves, opens the variance view or raises a shortage
 * invoice.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BluetoothPrinterConnector;
import app.core.model.OrderLines;
import app.data.CustomerOperations;
import app.data.LicenseInfo;
import app.data.RouteSettings;
import app.model.StockItem;
import app.printing.LabelPrinter;
import app.report.LoadOutReport;
import app.sales.report.LoadInProcessor;
import app.sales.report.LoadInReport;
import app.sales.report.LoadOutManager;
import app.sales.report.LoadOutReport2;
import app.sales.report.TransactionWriter;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * keypadLayout, footerToolbar, headerToolbar, searchView, currentValue and freshInput are used
 * here but not declared here, so they are inherited from CustomKeypad or its ancestors.
 */
public class Load_PI_Check extends CustomKeypad {
	private TextView itemCountView;
	private TextView totalView;
	private Button unitButton;
	private ListView listView;
	private ItemAdapter adapter;
	/**
	 * The list the adapter currently shows, either allItems or a filtered subset. Each ItemAdapter
	 * constructor replaces it, so selectedIndex always refers to positions in this list, not in
	 * allItems.
	 */
	private ArrayList<StockItem> items;
	private CharSequence filterText;
	/**
	 * Position of the selected row in items, or -1 when no row is selected. Keypad handlers read
	 * items.get(selectedIndex), so they depend on a row having been selected first.
	 */
	private int selectedIndex;
	/**
	 * Set true only by a row tap and cleared on back; selectItem shows the keypad only while it is
	 * true.
	 */
	private boolean keypadActive;

	/**
	 * Static, so the counted list outlives this screen and is shared with other code that reads or
	 * fills it. loadPage clears and refills it in load-in mode, and a successful shortage invoice
	 * clears it.
	 */
	public static ArrayList<StockItem> allItems = new ArrayList<>();
	public static int LOAD_IN_MODE = 0;
	public static int LOAD_OUT_MODE = 1;
	/**
	 * Holds LOAD_IN_MODE or LOAD_OUT_MODE, read from the PI_CHECK extra in onCreate; print, done
	 * and variance handling branch on it.
	 */
	private int mode;
	private Double totalQty;
	/**
	 * Filled by mapRouteInventory just before a load-out save, keyed by item number as text.
	 */
	private HashMap<String,HashMap<String,String>> inventoryMap;
	private LoadInProcessor loadInProcessor;

	/**
	 * Which slash-separated segment of a multi-unit entered value the keypad edits. It follows the
	 * unit shown on unitButton: selectItem sets it from the default unit and onBtnKeyPadUnit
	 * cycles it.
	 */
	private int unitIndex;



	public Load_PI_Check()
	{
		items = new ArrayList<>();

		filterText = "";
		selectedIndex = -1;
		keypadActive=false;
		totalQty=0.0;
		unitIndex=0;

	}

	/**
	 * Sums each item's counted quantity. If an element throws, the error is logged and the sum
	 * gathered so far is returned.
	 */
	private double calculateTotal(final ArrayList<StockItem> data) {
        double result = 0;
        try {
            for (int i = 0; i < data.size(); i++)
                result += data.get(i).getLopiCount();
		} catch (Exception ex) {
			FileLogger.logException("getTotalLOPICount", ex,
                    Load_PI_Check.class.getSimpleName());
		}
        return result;
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	class ViewHolder {
		TextView itemCodeView;
		TextView descView;
		TextView uomView;
		TextView qtyView;
		LinearLayout row;

	}

	/**
	 * Moves the selection to position and prepares the keypad and unit button for that item.
	 * Before the selection moves, the previous item's entered value is rebuilt from its stored
	 * count, which normalises whatever partial text the keypad left in it.
	 */
	public void selectItem(int position) {
		try {
			if (selectedIndex != -1 && selectedIndex != position) {
				StockItem item = items.get(selectedIndex);
				item.setEnteredValue(UomConverter.setAutoSOWithFlag(this,
						item.getItemCode(), item.getLopiCount(), false));
			}
			selectedIndex = position;
			// The default unit is matched case-insensitively against both the name and the
			// alternate name of each unit option.
			String sBuom = AppConfig.defaultUom.toUpperCase();
			boolean boofuomFound=false;
			listView.setSelectionFromTop(position, -1);
			hideKeyboard();
			listView.smoothScrollToPosition(position);
			final StockItem selectedItem = items.get(position);
			// Every new selection starts the keypad at 0, not at the item's current count.
			setKeypadText("0");

			if (keypadActive) {
				// Decimal entry is turned off here, and initViews hides the decimal key.
				setAllowDecimal(false);
				keypadLayout.setVisibility(View.VISIBLE);
				keypadLayout.bringToFront();
				footerToolbar.setVisibility(View.GONE);

			}
			final ArrayList<OrderLines.UnitOption> uomOptions = selectedItem
					.getUnitOptions();
			// Unit options are loaded lazily, on first selection of the item, and then kept on the
			// item.
			if (uomOptions == null || uomOptions.size() == 0) {
				selectedItem.setUnitOptions(UomConverter
						.getBUOMListByItemCode(this, selectedItem.getItemCode(), false));
				selectedItem.getUnitOptions();
			}
			ArrayList<OrderLines.UnitOption> uomlist = selectedItem.getUnitOptions();
			for (int j=0;j<uomlist.size();j++){
				final OrderLines.UnitOption item =uomlist.get(j);
				if(sBuom.equals(item.getName().toUpperCase()) || sBuom.equals(item.getAltName().toUpperCase()))
				{
					boofuomFound=true;
					unitIndex=j;

					unitButton.setText(uomlist.get(j).getName());
					break;
				}

			}
			// When the default unit is not among the options, the last option is picked. For
			// example, with options [BOX, PCS] and a default unit that matches neither, unitIndex
			// becomes 1 and the button shows PCS. With no options at all, the button shows the
			// item's own unit and unitIndex keeps its previous value.
			if(!boofuomFound){
				if (selectedItem.getUnitOptions() != null && selectedItem.getUnitOptions().size() > 0) {
					unitButton.setText(selectedItem
							.getUnitOptions()
							.get(selectedItem.getUnitOptions().size() - 1)
							.getName());
					unitIndex=selectedItem.getUnitOptions().size() - 1;
				} else {
					unitButton.setText(selectedItem.getUom());
				}
			}

			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			FileLogger.logException("ProcessGroupExpand", ex,
                    Load_PI_Check.class.getSimpleName());
		}
	}

	@Override
	public void onSearchQueryChanged(String query) {
		selectedIndex = -1;
		keypadLayout.setVisibility(View.GONE);
		footerToolbar.setVisibility(View.VISIBLE);
		filterText = query;
		applyFilter();
		setKeypadText("0");
		AppUtils.saveHistory(this, query);
	}

	/**
	 * An empty query shows allItems. Any other query keeps the items whose description, code or
	 * alternate description contains it, ignoring case; for example "ab" matches code "XAB12".
	 */
	private void applyFilter() {
		if (filterText.equals(""))
			bindAdapter(allItems);
		else {
			if (allItems != null) {
				ArrayList<StockItem> filteredItems = new ArrayList<>();
				try {
					for (int i = 0; i < allItems.size(); i++) {
						StockItem item = allItems.get(i);

						if ((item.getItemDescription() != null && item
								.getItemDescription().toUpperCase()
								.contains(filterText.toString().toUpperCase()))
								|| (item.getItemCode() != null && item
										.getItemCode().toUpperCase()
										.contains(filterText.toString().toUpperCase()))
								|| (item.getItemDescriptionAlt() != null && item
										.getItemDescriptionAlt().toUpperCase()
										.contains(filterText.toString().toUpperCase()))) {
							filteredItems.add(item);
						}
					}
					bindAdapter(filteredItems);
				} catch (Exception ex) {
					FileLogger.logException("filterdData", ex,
                            Load_PI_Check.class.getSimpleName());
				}

			}
		}
	}

	/**
	 * Building a new ItemAdapter also replaces items, so the item count shown is the size of the
	 * list just bound.
	 */
	private void bindAdapter(ArrayList<StockItem> list) {
		adapter = new ItemAdapter(list);
		listView.setAdapter(adapter);
		itemCountView
				.setText(String.valueOf(list.size()));
	}

	/**
	 * Rebuilds allItems from the load-in cursor. Only rows whose expected quantity is not zero are
	 * added.
	 */
	private void loadPage() {
		try {
			String itemName = "ItemDescriptionA";
			String itemDescOrdA = "ItemDescription";
			Cursor cursor = loadInProcessor.getInLoadCursor();
		

			allItems.clear();
			String languageName = AppConfig.language;
			// With no language set, or with English, ItemDescription is the main description and
			// ItemDescriptionA the alternate. For any other language the two columns swap.
			if (languageName == null
					|| AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(Load_PI_Check.this
							.getString(R.string.LblText_English))) {
				itemName = "ItemDescription";
				itemDescOrdA = "ItemDescriptionA";
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						StockItem item = new StockItem();
						item.setItemNumber(cursor.getInt(cursor
								.getColumnIndex("ItemNumber")));
						item.setItemCode(cursor.getString(cursor
								.getColumnIndex("ItemCode")));

						// When the main description column is null or empty, the alternate column
						// is used instead.
						item.setItemDescription(cursor.getString(cursor
								.getColumnIndex(itemName)) != null
								&& cursor.getString(
										cursor.getColumnIndex(itemName))
										.length() != 0 ? cursor
								.getString(cursor.getColumnIndex(itemName))
								: cursor.getString(cursor
										.getColumnIndex(itemDescOrdA)));
						item.setItemDescriptionAlt(cursor.getString(cursor
								.getColumnIndex(itemDescOrdA)));
						item.setDescription(item.getItemDescription()); // the variance view's description column

						item.setUom(cursor.getString(cursor
								.getColumnIndex("UnitsOfMeasure")));
						item.setTotalStock(cursor.getDouble(cursor
								.getColumnIndex("TotalStock")));
						item.setLopiQty(cursor.getFloat(cursor
								.getColumnIndex("LIPICount")));
						item.setUnloadQty(cursor.getFloat(cursor
								.getColumnIndex("UnloadQty")));
						item.setDamagedQty(cursor.getFloat(cursor
								.getColumnIndex("DamagedUnloadQty")));
						item.setVanSpoilQty(cursor.getFloat(cursor
								.getColumnIndex("VanSpoilReturnsQty")));
						// The display text is derived from the counted quantity, so the list opens
						// showing each item's existing count.
						item.setEnteredValue(UomConverter.setAutoSOWithFlag(this,
								item.getItemCode(), item.getLopiCount(), false));

						if ((item.getExpectedQty() != 0))
							allItems.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("loadPage", ex,
                    Load_PI_Check.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, and it is consumed whether the keypad closes, the
		// search view collapses or the screen finishes; key repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (keypadLayout.getVisibility() == View.VISIBLE) {
				// Closing the keypad commits the selected row through btnKeyPadOk, as the OK key
				// does.
				btnKeyPadOk(null);
				filterText = "";
				keypadActive = false;
			} else {
				if (headerToolbar != null
						&& headerToolbar.hasExpandedActionView())
					headerToolbar.collapseActionView();
				else
					// Activity is finished only if no search view expanded
					this.finish();
			}
			// Search history is saved to file on every handled back press.
			AppUtils.saveHistoryToFile(this);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pi_check_layout);
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle would throw here, before the try block.
		mode = extras.getInt("PI_CHECK");
		int titleResId = mode == LOAD_IN_MODE ? R.string.TitleText_Load_In_PI_Check: R.string.TitleText_LoadOut_PICheck;
		String title = getString(titleResId);
		// 107 is the print item id, used again in handleCustomMenuItem and in the load-out branch
		// below.
		setupToolbars(true, true, true, true, true,
        new int[]{107, R.id.item_done},
        new int[]{102}, title);
		try {
			initViews();
			
			// Only load-in reads data here. Load-out binds allItems as it stands and shows the
			// TotalQty extra as the starting total.
			if(mode == LOAD_IN_MODE)
			{
				loadInProcessor = new LoadInProcessor(this);
				loadPage();
			}
			else if(mode == LOAD_OUT_MODE)
			{
				totalQty = getIntent().getDoubleExtra("TotalQty" , 0.0);
				inventoryMap = new HashMap<String,HashMap<String,String>>();
				totalView.setText(String.valueOf(totalQty));
				//Prtint Option for Load out is restricted if print label is switched off
				if (RouteSettings.getPrintLabelFlag()==0)
				{
					footerToolbar.getMenu().findItem(107).setVisible(false);
				}
			}

			bindAdapter(allItems);

		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, Load_PI_Check.class.getSimpleName());
		}

	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {

            switch (item.getItemId()) {
                // print
                case 107:

                    handlePrint();

                    break;

                case R.id.item_done:

                    handleDone();

                    break;

                default:
                    return false;
            }


		} catch (Exception ex) {
			FileLogger.logException("onOptionsItemSelected2", ex,
                    Load_PI_Check.class.getSimpleName());
		}
        return true;
	}

	@Override
	public void onValueChanged(String value) {
		try {
			
		
			final StockItem item = items.get(selectedIndex);
			double convertedQty = 0;

			if (item.getEnteredValue().contains("/")) {
				String[] itemValArr = item.getEnteredValue().split("/");
				int arrLen=itemValArr.length-1;
				// A unitIndex past the last segment leaves every segment unchanged.
				if(unitIndex<=arrLen)
				{
				// Typing "." onto a zero segment stores "0." so the decimal point is kept.
				if(AppUtils.parseDoubleSafe(itemValArr[unitIndex])==0.0 && value.equals("."))
				{
					itemValArr[unitIndex]="0.";
				}
				else
				{
					itemValArr[unitIndex]=value;
				}
				}
				
				ArrayList<OrderLines.UnitOption> uomList = item.getUnitOptions();

				String joinedValue = "0";
				// Each segment uses the unit option at the same index, so the entered value must
				// not have more segments than the item has unit options.
				for (int i = 0; i < itemValArr.length; i++) {
					final OrderLines.UnitOption selectedUom = uomList.get(i);

					convertedQty += (AppUtils.parseDoubleSafe(itemValArr[i])
							* selectedUom.getNumerator() / selectedUom
							.getDenominator());
					if (i == 0)
						joinedValue = itemValArr[i];
					else
						joinedValue += "/" + itemValArr[i];
				}
				value = joinedValue;

			} else {
				// A single value is counted as it is, unless the item has exactly one unit option;
				// then that option's ratio is applied.
				ArrayList<OrderLines.UnitOption> uomList = item.getUnitOptions();

				convertedQty = AppUtils.parseDoubleSafe(value);
				setKeypadText(AppUtils.trimTrailingZeros(
						AppUtils.parseDoubleSafe(value), 2));
				if (uomList != null && uomList.size() == 1) {
					final OrderLines.UnitOption selectedUom = uomList.get(0);

					convertedQty = (AppUtils.parseDoubleSafe(value)
							* selectedUom.getNumerator() / selectedUom
							.getDenominator());
				}
				this.freshInput = false;

			}
			item.setEnteredValue(value);

			if (selectedIndex > -1) {
				item.setLopiQty(convertedQty);

				// The count is also written to the matching item in allItems, found by item code.
				// The total and any save read allItems, so this keeps them in step when items is a
				// filtered list.
				for (int i = 0; i < allItems.size(); i++) {
					StockItem stockItem = allItems.get(i);
					if (items.get(selectedIndex).getItemCode()
							.equals(stockItem.getItemCode())) {
						stockItem.setLopiQty(convertedQty);
						break;
					}
				}
			}
			 totalQty = calculateTotal(allItems);
			totalView.setText(String.valueOf(totalQty));
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			FileLogger.logException("setValue", ex, Load_PI_Check.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeLeft() {
		handleDone();
	}

	@Override
	public void onSwipeRight() {
		this.finish();
	}

	@Override
	public void btnKeyPadOk(View view) {
		try {
			final StockItem item = items.get(selectedIndex);
			item.setEnteredValue(UomConverter.setAutoSOWithFlag(this,
					item.getItemCode(), item.getLopiCount(), false));

			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);
			selectedIndex = -1;
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			FileLogger.logException("btnKeyPadOk", ex, Load_PI_Check.class.getSimpleName());
		}
	}

	@Override
	public void btnKeyPadMinus(View view) {
		try {
			StockItem item = items.get(selectedIndex);
			double value = 0;
			Float floatValue = 0.0f;
			if (item.getEnteredValue().contains("/")) {
				String[] itemValArr = item.getEnteredValue().split("/");
				value = AppUtils.parseDoubleSafe(itemValArr[unitIndex]) - 1;
			} else {

				// The single-value path changes the value only when the keypad field exists in the
				// layout; otherwise the value stays 0.
				EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
				if (editText != null) {
					this.freshInput = true;
					floatValue = AppUtils.parseFloatSafe(item
							.getEnteredValue())
							- 1;
					value = floatValue;
				}
			}
			if (value < 0)
				value = 0;
			String newVal = String.valueOf(value);
			if (newVal.endsWith(".0"))
				newVal = newVal.substring(0, newVal.length() - 2);
			setKeypadText(newVal);
			onValueChanged(newVal);
		} catch (Exception ex) {
			FileLogger.logException("btnKeyPadMinus", ex,
                    Load_PI_Check.class.getSimpleName());
		}
	}

	@Override
	public void btnKeyPadBackSpace(View view) {
		try {
			final StockItem item = items.get(selectedIndex);
			double convertedQty = 0;

			String newValue = "0";
			if (item.getEnteredValue().contains("/")) {
				String[] itemValArr = item.getEnteredValue().split("/");

				if(unitIndex<=(itemValArr.length-1))
				{
				newValue = itemValArr[unitIndex];
				newValue = newValue.substring(0, newValue.length() - 1);
				if (newValue.length() == 0)
					newValue = "0";
				else if (newValue.endsWith(".")) {
					newValue = newValue.replace(".", " ").trim();
				}
				itemValArr[unitIndex] = newValue;
				}
				
				ArrayList<OrderLines.UnitOption> uomList = item.getUnitOptions();

				for (int i = 0; i < itemValArr.length; i++) {
					final OrderLines.UnitOption selectedUom = uomList.get(i);

					convertedQty += (AppUtils.parseDoubleSafe(itemValArr[i])
							* selectedUom.getNumerator() / selectedUom
							.getDenominator());
					if (i == 0)
						newValue = itemValArr[i];
					else
						newValue += "/" + itemValArr[i];
				}

				// After the segments are rejoined, the keypad is shown the segment whose unit name
				// matches unitButton.
				String[] itemValArray = newValue.split("/");
				ArrayList<OrderLines.UnitOption> orUomList = item.getUnitOptions();

				for (int j = 0; j < itemValArray.length; j++) {

					final OrderLines.UnitOption ordUom = orUomList.get(j);

					if (ordUom.getName()
							.equals(unitButton.getText().toString())) {
						setKeypadText(itemValArr[j]);
						if (!itemValArr[j].equals("0"))
							this.freshInput = false;
					}

				}

			} else {
				String enteredVal = item.getEnteredValue();
				newValue = enteredVal.substring(0, enteredVal.length() - 1);

				if (newValue.length() == 0) {
					newValue = "0";
				} else if (newValue.endsWith(".")) {
					newValue = newValue.replace(".", " ").trim();
				}

				convertedQty = AppUtils.parseDoubleSafe(newValue);
				setKeypadText(AppUtils
						.trimTrailingZeros(convertedQty, 2));
				ArrayList<OrderLines.UnitOption> uomList = item.getUnitOptions();

				if (uomList != null && (uomList.size() == 1)) {
					final OrderLines.UnitOption selectedUom = uomList.get(0);
					convertedQty = (AppUtils.parseDoubleSafe(newValue)
							* selectedUom.getNumerator() / selectedUom
							.getDenominator());
				}

			}

			item.setEnteredValue(newValue);
			// This handler stores the count only on the selected item and does not recompute
			// totalQty.
			item.setLopiQty(convertedQty);

			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			FileLogger.logException("btnKeyPadBackSpace", ex,
                    Load_PI_Check.class.getSimpleName());
		}
	}

	@Override
	public void btnKeyPadPlus(View view) {
		try {
			StockItem item = items.get(selectedIndex);
			double value = 0;
			Float floatValue = 0.0f;
			if (item.getEnteredValue().contains("/")) {
				String[] itemValArr = item.getEnteredValue().split("/");
				value = AppUtils.parseDoubleSafe(itemValArr[unitIndex]) + 1;
			} else {
				EditText editText = (EditText) findViewById(R.id.edtKeypadValue);
				if (editText != null) {
					this.freshInput = true;
					floatValue = AppUtils.parseFloatSafe(item
							.getEnteredValue()) + 1;
					value = floatValue;
				}
			}
			String newVal = String.valueOf(value);
			if (newVal.endsWith(".0"))
				newVal = newVal.substring(0, newVal.length() - 2);
			setKeypadText(newVal);
			onValueChanged(newVal);
		} catch (Exception ex) {
			FileLogger.logException("btnKeyPadPlus", ex, Load_PI_Check.class.getSimpleName());
		}
	}

	/**
	 * Moves the selection to the next row. The current row is committed only when it is not the
	 * last; selection is then reapplied for any index above 0.
	 */
	public void onBtnKeyPadDown(View view) {
		try {

			if (selectedIndex < items.size() - 1) {
				StockItem item = items.get(selectedIndex);

				item.setEnteredValue(UomConverter.setAutoSOWithFlag(this,
						item.getItemCode(), item.getLopiCount(), false));
				selectedIndex++;
			}

			if (selectedIndex > 0) {
				listView.setSelectionFromTop(selectedIndex, 0);
				listView.smoothScrollToPosition(selectedIndex);
				selectItemAt(selectedIndex);

			}
		} catch (Exception ex) {
			FileLogger.logException("onBtnKeyPadDown", ex,
                    Load_PI_Check.class.getSimpleName());
		}
	}

	/**
	 * Moves the selection to the previous row, committing the current row first when it is not the
	 * first row.
	 */
	public void onBtnKeyPadUp(View view) {
		try {
			if (selectedIndex > 0) {
				StockItem item = items.get(selectedIndex);
				item.setEnteredValue(UomConverter.setAutoSOWithFlag(this,
						item.getItemCode(), item.getLopiCount(), false));
				selectedIndex--;
			}
			if (selectedIndex < items.size() - 1) {

				if (selectedIndex > -1) {
					listView.setSelectionFromTop(selectedIndex, 0);
					listView.smoothScrollToPosition(selectedIndex);
				}
				selectItemAt(selectedIndex);

			}
		} catch (Exception ex) {
			FileLogger.logException("onBtnKeyPadUp", ex,
                    Load_PI_Check.class.getSimpleName());
		}
	}

	/**
	 * Cycles the unit button to the next unit option, wrapping from the last option to the first,
	 * and moves unitIndex with it. Items with one unit option or none are left unchanged. The
	 * keypad resets to 0 whenever the unit changes.
	 */
	public void onBtnKeyPadUnit(View view) {
		try {

			final StockItem selectedItem = items.get(selectedIndex);
			if (selectedItem.getUnitOptions() == null
					|| selectedItem.getUnitOptions().size() == 0)
				selectedItem.setUnitOptions(UomConverter
						.getBUOMListByItemCode(this,
								selectedItem.getItemCode(), false));
			final ArrayList<OrderLines.UnitOption> uomOptions = selectedItem
					.getUnitOptions();
			if (uomOptions.size() <= 1)
				return;

			final String currentUnit = unitButton.getText().toString();

			for (int i = 0; i < uomOptions.size(); i++) {
				if (currentUnit.equals(uomOptions.get(i).getName())) {

					final String sUnit;
					if (i == uomOptions.size() - 1) {
						sUnit = uomOptions.get(0).getName();
						unitIndex = 0;
					} else {
						sUnit = uomOptions.get(i + 1).getName();
						unitIndex = i + 1;
					}
					unitButton.setText(sUnit);
					if (currentValue.trim().equals(""))
						currentValue = "0";
					setKeypadText("0");
				}
			}

		} catch (Exception ex) {
			FileLogger.logException("setUnit", ex, Load_PI_Check.class.getSimpleName());
		}
	}


	private void selectItemAt(final int position) {
	    selectItem(position);
    }

	/**
	 * Builds and shows the confirmation dialog for the current mode. In both modes the Yes button
	 * is disabled as soon as it is pressed, so a second press cannot submit again.
	 */
	private void handleDone() {
		try {
			
			AlertDialog.Builder dialog ;

			if (mode == LOAD_OUT_MODE) {
				final LoadOutManager loadOutManager = new LoadOutManager(this);
				dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.LblText_Stock_Check))
                    .setMessage(getString(R.string.Msg_DoUWantToContinue))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
                            FileLogger.writeTaggedLog("Done - Yes clicked", getClass().getSimpleName(), 3, "NAV");
					    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);
					
					    // With the load-out variance check on and any pending items, the variance
					    // view opens and this screen stays open. Otherwise the inventory map is
					    // built and saved, and the screen finishes.
					    if (RouteSettings.getLoadOutVarianceCheck()!=0 && countPendingItems()>0) {
								Load_PI_Check.this.openVarianceView();
							} else {
							mapRouteInventory();
							loadOutManager.saveFinalLoadOut(inventoryMap);
									Toast.makeText(Load_PI_Check.this, getString(R.string.Msg_OutLoad_Successfull), Toast.LENGTH_SHORT).show();
							Load_PI_Check.this.finish();
							}
					
				}
			}).setNegativeButton(getString(R.string.Msg_No), null);
		
			} else {
				// The load-in dialog cannot be dismissed by back or an outside tap, only by its
				// buttons.
				dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setTitle(getString(R.string.TitleText_StockCheck))
                    .setMessage(getString(R.string.Msg_Proceed_LipiCheck))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    FileLogger.writeTaggedLog("Do you want to proceed - Yes clicked", getClass().getSimpleName(), 3, "NAV");
					
					((AlertDialog) dialog).getButton(
							AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					String msg = "";
					// With the variance check off or shortage invoicing on, the load is submitted
					// at once, without any variance check.
					if (RouteSettings.getLoadInVarianceCheck() == 0 || RouteSettings.getShortageInvoiceFlag() == 1) 
					{
						
					loadInProcessor.submitCheckerLoad();
						if (RouteSettings.getShortageInvoiceFlag() == 1) { // ShortageInvoice
                            int shortageCustomerNumber = new CustomerOperations(
                                    Load_PI_Check.this)
														.getDefaultCashCustomer();
							// A default cash customer number of 0 means the shortage invoice
							// cannot be made. By then the load has already been submitted, and the
							// screen still finishes with the refusal message.
							if (shortageCustomerNumber == 0)
									msg = Load_PI_Check.this
                                        .getString(R.string.Msg_Inload_ShortageInvoiceNotAllowed);
							else {
                                TransactionWriter transactionWriter = new TransactionWriter(
                                        Load_PI_Check.this);
														
                                if (!transactionWriter.getInventoryShortages(shortageCustomerNumber,allItems)) {
									Toast.makeText(
											Load_PI_Check.this,
                                            Load_PI_Check.this.getString(R.string.Msg_Inload_ShortageInvoiceError),
													Toast.LENGTH_LONG).show();
									// When the shortage invoice fails, the error toast is shown
									// and the screen stays open.
									return;
								}
								allItems.clear();
									msg = Load_PI_Check.this.getString(R.string.Msg_Inload_Success);

							}

						} else
								msg = Load_PI_Check.this.getString(R.string.Msg_Inload_Success);
						Toast.makeText(Load_PI_Check.this, msg,
								Toast.LENGTH_LONG).show();
						Load_PI_Check.this.finish();
					} else {
						// Check for Variance in Load In
						int variant = 0;
						for (int i = 0; i < allItems.size(); i++) {
							StockItem stockItem = allItems.get(i);
							// An item counts as a variance when its count differs from its
							// expected quantity in any way.
							if (stockItem.getLopiCount() != stockItem.getExpectedQty()) {
								variant++;
							}
						}

						if (variant > 0) {
							openVarianceView();
							Load_PI_Check.this.finish();
						} else {
							loadInProcessor.submitCheckerLoad();
								msg = Load_PI_Check.this.getString(R.string.Msg_Inload_Success);
							Toast.makeText(Load_PI_Check.this,
									msg, Toast.LENGTH_LONG).show();
							Load_PI_Check.this.finish();
						}
					}
				}
			}).setNegativeButton(getString(R.string.Msg_No), null);
		
			}
			dialog.show();
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex, Load_PI_Check.class.getSimpleName());
		}
	}

	/**
	 * In load-out mode with a print format other than 7 and a particular license note, an exported
	 * report is sent to a Bluetooth printer and the method returns. All other cases save a
	 * load-out or load-in report and print it through LabelPrinter.
	 */
	private void handlePrint() {
		try {

			String sLoadData="";
			if (mode == LOAD_OUT_MODE) {
				if(RouteSettings.getPrintFormat()!=7 && LicenseInfo.getLicenseNote().equalsIgnoreCase("ABBAR")) {
					sLoadData = new LoadOutReport().exportReport(allItems);
					new BluetoothPrinterConnector(this).startConnection(sLoadData, "");
					return;
				}
				else
					sLoadData = new LoadOutReport2().saveReport(allItems);
			}

			else
				sLoadData = new LoadInReport().saveReport(allItems);

            LabelPrinter printer = new LabelPrinter(Load_PI_Check.this);
			printer.printLabel(sLoadData, "", "");

		} catch (Exception ex) {
			FileLogger.logException("btnPrint", ex, Load_PI_Check.class.getSimpleName());
		}
	}

	/**
	 * Binds the views and sets the starting visibility: list and footer shown, keypad hidden,
	 * decimal key hidden, unit button shown.
	 */
	private void initViews() {
		try {
			footerToolbar = (Toolbar) findViewById(R.id.toolbar_footer);
			itemCountView = (TextView) findViewById(R.id.tvItemCount);
			totalView = (TextView) findViewById(R.id.tvTotal);
			unitButton = (Button) findViewById(R.id.btnKeyPadUnit);
			totalView.setText(String.valueOf(totalQty));

			listView = (ListView) findViewById(R.id.listLipiCheck);
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad1);
			footerToolbar.setVisibility(View.VISIBLE);
			keypadLayout.setVisibility(View.GONE);
			findViewById(R.id.btnKeyPadDecimal).setVisibility(View.GONE);
			unitButton.setVisibility(View.VISIBLE);

		} catch (Exception ex) {
			FileLogger.logException("initialize", ex,
					Load_PI_Check.class.getSimpleName());
		}
	}

	/**
	 * Counts the items whose count differs from load quantity plus previous stock. Load-out uses
	 * this to choose between the variance view and saving.
	 */
	private int countPendingItems() {
		int result = 0;
		try {
			for (int i = 0; i < allItems.size(); i++) {
				StockItem stockItem = allItems.get(i);
				if (stockItem.getLopiCount() != (stockItem.getLoadQty() + stockItem.getPrevStockQty()))
					result += 1;
			}
		} catch (Exception ex) {
			FileLogger.logException("getItemCount", ex, Load_PI_Check.class.getSimpleName());
		}
		return result;
	}

	class ItemAdapter extends BaseAdapter {

		/**
		 * Sets the outer items field, so binding an adapter also changes what selectedIndex and
		 * the keypad handlers refer to.
		 */
		public ItemAdapter(ArrayList<StockItem> list) {

			items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {

			try {

				ViewHolder holder = null;

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.lipi_check_list_main, null);

					holder = new ViewHolder();
					holder.itemCodeView = (TextView) convertView
							.findViewById(R.id.tvItemCode);
					holder.uomView = (TextView) convertView
							.findViewById(R.id.tvUom);
					holder.descView = (TextView) convertView
							.findViewById(R.id.tvItemDesc);
					holder.qtyView = (TextView) convertView
							.findViewById(R.id.tvQty);

					holder.row = (LinearLayout) convertView
							.findViewById(R.id.linLipiCheckList);

					convertView.setTag(holder);
				} else
					holder = (ViewHolder) convertView.getTag();

				if (holder != null) {
					StockItem item = items.get(position);

					holder.itemCodeView.setText(item.getItemCode());

					holder.descView.setText(item.getItemDescription());
					holder.uomView.setText(item.getUom());
					holder.uomView.setVisibility(View.GONE);
					holder.qtyView.setText(item.getEnteredValue());
					// Each quantity view gets the id position + 1.
					holder.qtyView.setId(position + 1);

					// A tap marks the keypad active before selecting, so selectItem shows the
					// keypad.
					holder.row.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							keypadActive = true;
							selectItemAt(position);

						}
					});

					// Only the selected row gets the green background; every other row gets the
					// read-only background.
					if (selectedIndex == position)
						holder.row.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.lstrow_dullgreen));
					else
						holder.row.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.lstrow_readonly));

				}
			} catch (Exception ex) {
				FileLogger.logException("getView", ex,
						ItemAdapter.class.getSimpleName());
			}

			return convertView;
		}
	}

	/**
	 * Does nothing when no view has focus. Otherwise it hides the soft keyboard and clears focus
	 * from searchView.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			searchView.clearFocus();
		}
	}

	private void openVarianceView() {
		// The view shows the load-out's load + carried stock (add-on) less the count, and the
		// load-in's expected stock less the count; the load-in's print reads the stock and the count.
		for (StockItem item : allItems) {
			item.setVarianceQty(mode == LOAD_OUT_MODE ? item.getLopiCount() : item.getExpectedQty() - item.getLopiCount());
			// The expected quantity and the count are also copied into the system and counted
			// fields for the variance view to read.
			item.setSystemQty(item.getExpectedQty());
			item.setCountedQty(item.getLopiCount());
		}
		Intent varianceIntent = new Intent(this, LoadVarianceView.class);
		// The mode is passed on so the variance view can tell load-in from load-out.
		varianceIntent.putExtra("PI_CHECK", mode );
		startActivity(varianceIntent);
	}
	
	/**
	 * Builds one string map per item in allItems and puts it into inventoryMap under the item
	 * number. Items with the same item number overwrite one another, so the last one wins.
	 */
	private void mapRouteInventory() {
		try {
			for(StockItem item : allItems)
			{
				HashMap<String,String> dataMap = new HashMap<String,String>();
				dataMap.put("ItemNumber", String.valueOf(item.getItemNumber()));
				dataMap.put("UnitsOfMeasure",item.getUom());
				dataMap.put("LoadQty" , String.valueOf(item.getLoadQty()));
				dataMap.put("EndStockQty" , String.valueOf(item.getEndStockQty()));
				dataMap.put("PrevStockQty", String.valueOf(item.getPrevStockQty()));
				dataMap.put("LoadWeight", String.valueOf(item.getLoadWeight()));
				dataMap.put("ItemCodeINV", String.valueOf(item.getItemCode()));
				dataMap.put("LOPICount", String.valueOf(item.getLopiCount()));
				
				String key = String.valueOf(item.getItemNumber());
				inventoryMap.put(key, dataMap);
			}
			
		} catch (Exception ex) {
			FileLogger.logException("mapRouteInventory", ex,
					Load_PI_Check.class.getSimpleName());
		}
		
	
	}

}
