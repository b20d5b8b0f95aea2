/*
 * Lets the user split one item's order quantity across the stock batches of that item, typing a
 * count for each unit of measure on an inherited keypad. onCreate reads the item from the
 * launching intent and loads each batch with its stock, unit list and formatted quantities. It
 * then merges earlier choices from the shared InvoiceWriter.batchSelections list and binds the
 * list view. Tapping a row makes it the keypad target through selectedPosition, and the keypad
 * callbacks rewrite that batch's slash-separated display, its base-unit selected quantity and the
 * header total. The next menu action writes positive selections back to the shared list and
 * returns the total as the activity result.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.core.model.OrderLines;
import app.core.model.OrderLines.UnitOption;
import app.presales.finalise.InvoiceWriter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypadV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keypad state such as keypadLayout, footerToolbar, value, savedValue and replaceValue is
 * inherited from CustomKeypadV2. This class supplies the batch list, the unit handling and the
 * value, backspace and OK callbacks.
 */
public class BatchSelection extends CustomKeypadV2 {

	public ListView itemListView;

	/**
	 * Index into batchList of the row the keypad edits. It stays -1 until a row is tapped, and
	 * every keypad handler reads batchList at this index inside its try block.
	 */
	public int selectedPosition = -1;
	public String itemCode;
	public int itemNumber;
	/**
	 * Static, so one list is shared by all instances; initialize replaces it with a new empty list
	 * on every onCreate, before any batches are loaded.
	 */
	public static ArrayList<BatchItem> batchList;
	public Button unitButton = null;

	public BatchAdapter batchAdapter;

	/**
	 * clickedPosition is the row the adapter highlights. activePosition is set by getView when
	 * that row is drawn, so a second tap on the same row finds the two equal and closes the
	 * keypad. Both go back to -1 whenever the keypad is closed.
	 */
	public int clickedPosition = -1;
	public int activePosition = -1;

	/**
	 * Index of the unit shown on unitButton, used both into the batch's uomList and into the
	 * slash-separated segments of its display quantity.
	 */
	public int unitIndex = 0;
	public Button copyButton;

	/**
	 * Binds each BatchItem to a row showing its batch number, stock text and display quantity, and
	 * marks the row at clickedPosition.
	 */
	public class BatchAdapter extends ArrayAdapter<BatchItem> {

		public class ViewHolder {
			public TextView batchNoText;
			public TextView stockText;
			public TextView orderQtyText;
			public RelativeLayout mainLayout;
		}

		public final Activity activity;
		public final List<BatchItem> batchlist;

		public BatchAdapter(Activity activity, List<BatchItem> list) {
			super(activity, R.layout.batch_selection_list, list);
			this.activity = activity;
			this.batchlist = list;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View rowView = v;
			ViewHolder viewHolder;

			// ListView reuses rows; the ViewHolder stored as the row's tag avoids repeated
			// findViewById calls on recycled rows.
			if (rowView == null) {
				LayoutInflater inflater = this.activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.batch_selection_list, null);
				viewHolder = new ViewHolder();
				viewHolder.batchNoText = (TextView) rowView
						.findViewById(R.id.tvBatchNo);

				viewHolder.stockText = (TextView) rowView
						.findViewById(R.id.tvStock);

				viewHolder.orderQtyText = (TextView) rowView
						.findViewById(R.id.tvOrderQty);

				viewHolder.mainLayout = (RelativeLayout) rowView
						.findViewById(R.id.linMainLayout);

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			BatchItem item = batchlist.get(position);
			viewHolder.batchNoText.setText(item.getBatchNumber());
			viewHolder.stockText.setText(item.getStockText());
			viewHolder.orderQtyText.setText(item.getDisplayQty());

			// Drawing the highlighted row also records activePosition, which the row tap handler
			// compares against to toggle the keypad. Every other row is set back to white because
			// a recycled row may still carry the highlight.
			if (position == clickedPosition) {
				activePosition = position;
				viewHolder.mainLayout
						.setBackgroundResource(R.drawable.lv_bg_sel_v2);
			} else {
				viewHolder.mainLayout.setBackgroundColor(getResources()
						.getColor(R.color.white));
			}

			return rowView;
		}

	}

	/**
	 * One batch of the item. availableQty and selectedQty are in base units, while displayQty
	 * holds one count per unit joined by "/" in uomList order; for example, "2/5" means two of the
	 * first unit and five of the second.
	 */
	public class BatchItem {
		public int itemNumber;
		public String batchNumber;
		public double availableQty;
		public double selectedQty;
		public String displayQty; // Need to differentiate string display
									// format and numerical count
		public String stockText;
		/**
		 * Filled lazily by loadUomList whenever it is null or empty; its length sets how many
		 * segments displayQty should have.
		 */
		public ArrayList<UnitOption> uomList;

		public BatchItem() {
		}

		public int getItemNumber() {
			return itemNumber;
		}

		public String getBatchNumber() {
			return batchNumber;
		}

		public void setItemNumber(int value) {
			itemNumber = value;
		}

		public void setBatchNumber(String value) {
			batchNumber = value;
		}

		public double getSelectedQty() {
			return selectedQty;
		}

		public void setSelectedQty(double value) {
			selectedQty = value;
		}

		public double getAvailableQty() {
			return availableQty;
		}

		public void setAvailableQty(double value) {
			availableQty = value;
		}

		public String getDisplayQty() {
			return displayQty;
		}

		public void setDisplayQty(String value) {
			displayQty = value;
		}

		public String getStockText() {
			return stockText;
		}

		public void setStockText(String value) {
			stockText = value;
		}

		public void setPlaceholderQty(double value) {
		}

		public void setUomList(ArrayList<UnitOption> uomList) {
			this.uomList = uomList;
		}

		public ArrayList<UnitOption> getUomList() {
			return uomList;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.batch_selection);

		int[] actions = { R.id.item_next };

		// Order matters here. initialize sets itemNumber and itemCode and creates batchList,
		// loadBatchDetails fills that list, loadPrevBatchDetails overwrites quantities in it, and
		// only then is the adapter bound. An exception in any step is logged and the steps after
		// it are skipped.
		try {
			setupToolbars(true, true, false, false, false, actions, null,
					getString(R.string.BatchSelection));

			initialize();
			loadBatchDetails();
			loadPrevBatchDetails(); // Load details selected before
			setupAdapter();

			initKeypad(2);
		} catch (Exception e) {
			FileLogger.logException("onCreate", e,
					BatchSelection.class.getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open keypad: it goes through btnKeyPadOk and clears the row
		// selection and highlight. Only when the keypad is already hidden does Back finish the
		// screen, and then no result is set. Other keys are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keypadLayout.getVisibility() == View.VISIBLE) {
				FileLogger.writeTaggedLog("onKeyDown - keyPadLayout hide",
						BatchSelection.class.getSimpleName(), Log.INFO, "NAV");
				keypadLayout.setVisibility(View.GONE);
				footerToolbar.setVisibility(View.VISIBLE);
				btnKeyPadOk(null);
				unitIndex = 0;
				clickedPosition = -1;
				activePosition = -1;
				batchAdapter.notifyDataSetChanged();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	public final void initialize() {
		try {
			calculatorMode = true;

			Intent intent = getIntent();
			// ItemNumber arrives as a string extra; a missing or non-numeric value throws here,
			// and the rest of initialize is skipped and logged.
			itemNumber = Integer.valueOf((intent.getExtras()
					.getString("ItemNumber")));
			itemCode = intent.getExtras().getString("ItemCode");
			intent.getExtras().getDouble("ItemQty");
			String displayQty = intent.getExtras().getString("ItemDisplayQty");

			// A fresh list on each create, so batches left in the static list by an earlier
			// instance are dropped.
			batchList = new ArrayList<BatchItem>();

			itemListView = (ListView) findViewById(R.id.lvDetails);

			((TextView) findViewById(R.id.tvItemCode)).setText(itemCode);
			((TextView) findViewById(R.id.tvItemDesc)).setText(intent
					.getExtras().getString("ItemDesc"));
			((TextView) findViewById(R.id.tvItemQty)).setText(displayQty);

			unitButton = (Button) findViewById(R.id.btnKeyPadUnit);

			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);

			copyButton = (Button) findViewById(R.id.btnKeyPadCopy);
			// The copy key is relabelled Clear, and onBtnKeyPadCopy only clears while the label
			// still matches this text.
			copyButton.setText(getString(R.string.MenuBtnText_Clear));

			itemListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								selectedPosition = position;

								initKeypad(FlagHolder.defaultMode);
								resetCalculator();

								keypadLayout.bringToFront();

								BatchItem currentItem = batchList
										.get(selectedPosition);

								// resetDisplayQty runs first so that a blank or "0" display
								// becomes one "0" per unit, which gives the segment lookup below a
								// segment for each unit.
								resetDisplayQty(currentItem);

								if (AppConfig.defaultUom.length() > 0) {
									unitButton.setText(AppConfig.defaultUom
											.toUpperCase());
								}
								// AppConfig.defaultUom is upper-cased to match selectUnit's
								// upper-cased comparison; when no unit matches, selectUnit falls
								// back to the last unit.
								selectUnit(currentItem, AppConfig.defaultUom
										.toUpperCase(), unitButton);
								// Enter 0 as soon as keypad appear
								if (value != null && value.equals("")) {
									value = "0";
								}

								displayValue("0");

								// With no units the keypad is hidden and a toast is shown. The
								// toggle check below then decides the visibility again.
								if (currentItem.getUomList().size() == 0) {
									keypadLayout.setVisibility(View.GONE);
									footerToolbar.setVisibility(View.VISIBLE);
									Toast.makeText(BatchSelection.this,
											"UOM is disable",
											Toast.LENGTH_SHORT).show();
								} else {
									keypadLayout.setVisibility(View.VISIBLE);
									footerToolbar.setVisibility(View.GONE);
								}

								// Loads the current unit's existing count into savedValue; for
								// example, display "2/5" with units CTN and PCS and PCS on the
								// button gives "5". The loop reads uList at each segment index, so
								// the display must not have more segments than there are units.
								if (currentItem.getDisplayQty().contains("/")) {
									String[] displayVal = currentItem
											.getDisplayQty().split("\\/");
									ArrayList<UnitOption> uList = currentItem
											.getUomList();

									for (int i = 0; i < displayVal.length; i++) {
										UnitOption u = uList.get(i);
										if (u.getDisplayName().equals(
												unitButton.getText().toString())) {
											savedValue = displayVal[i];
										}
									}
								}

								clickedPosition = position;

								// Tapping the already selected row closes the keypad
								if (activePosition == clickedPosition) {
									// activePosition was set by getView on the last refresh, so
									// equality means this row was already open. Setting both
									// positions to -1 leaves no row matching the highlight test.
									clickedPosition = -1;
									activePosition = -1;
									keypadLayout.setVisibility(View.GONE);
									footerToolbar.setVisibility(View.VISIBLE);

									// On closing, the display is rebuilt from selectedQty through
									// getAutoUom, which regroups typed counts. For example, with
									// the lock flag set and unit numerators 12 and 1 (denominator
									// 1), "1/17" is 29 base units and becomes "2/5".
									currentItem.setDisplayQty(formatQtyForBatch(
											BatchSelection.this, BatchSelection.this,
											currentItem, currentItem.getSelectedQty()));
								} else {
									keypadLayout.setVisibility(View.VISIBLE);
									footerToolbar.setVisibility(View.GONE);
								}
								batchAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								FileLogger
										.logException(
												"initialize : onItemClick", e,
												getClass()
														.getSimpleName());
							}
						}
					});

		} catch (Exception e) {
			FileLogger.logException("initialize", e,
					BatchSelection.class.getSimpleName());
		}
	}

	/**
	 * Gives a batch a zero display with one "0" per unit, such as "0/0/0" for three units, but
	 * only when its display is null, empty or exactly "0". Any other text, including a formatted
	 * "0.0", is left alone. The unit list is loaded first if it is missing, and the same item is
	 * returned.
	 */
	public BatchItem resetDisplayQty(BatchItem currentItem) {
		try {
			if (currentItem.getUomList() == null
					|| currentItem.getUomList().size() == 0) {
				loadUomList(currentItem, this);
			}

			String display = "0";
			for (int i = 0; i < currentItem.getUomList().size(); i++) {
				if (i > 0) {
					display += "/" + "0";
				}
			}

			if (currentItem.getDisplayQty() == null
					|| currentItem.getDisplayQty().length() == 0
					|| currentItem.getDisplayQty().equals("0")) {
				currentItem.setDisplayQty(display);
			}
		} catch (Exception e) {
			FileLogger.logException("resetDisplayQty", e,
					BatchSelection.class.getSimpleName());
		}
		return currentItem;
	}

	/**
	 * Clears the tapped batch: while the button reads Clear, the keypad shows 0, the display
	 * becomes one "0" per unit and selectedQty drops to 0.
	 */
	public void onBtnKeyPadCopy(View view) {
		try {

			BatchItem currentItem = batchList.get(selectedPosition);
			// Reset display qty
			resetDisplayQty(currentItem);

			if (copyButton != null
					&& copyButton
							.getText()
							.toString()
							.trim()
							.equalsIgnoreCase(
									getString(R.string.MenuBtnText_Clear))) {
				displayValue("0");
				ArrayList<UnitOption> uList = currentItem.getUomList();

				String display = "0";
				for (int i = 0; i < uList.size(); i++) {
					if (i > 0) {
						display += "/" + "0";
					}
				}

				currentItem.setDisplayQty(display);
				currentItem.setSelectedQty(0);
			}

			batchAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			FileLogger.logException("btnCopy - onClick", e,
					BatchSelection.class.getSimpleName());
		}
	}

	public void onBtnKeyPadUnit(View view) {
		try {
			calculatorDone();

			BatchItem currentItem = batchList.get(selectedPosition);
			FileLogger.writeTaggedLog("onBtnKeyPadUnit", getClass()
					.getSimpleName(), Log.VERBOSE, "NAV");
			ArrayList<UnitOption> uList = currentItem.getUomList();
			// With one unit or none there is nothing to cycle through, so the method returns right
			// after calculatorDone.
			if (uList.size() <= 1)
				return;
			String currentUnit = unitButton.getText().toString();

			// Each entry whose name matches the button text, ignoring case, moves the button to
			// the following entry, wrapping from the last entry to the first. unitIndex is set to
			// match, and the keypad then shows 0.
			for (int i = 0; i < uList.size(); i++) {
				UnitOption u = uList.get(i);

				if (currentUnit.equalsIgnoreCase(u.getDisplayName())) {
					if (i == uList.size() - 1) {
						unitButton.setText(uList.get(0).getDisplayName());
						unitIndex = 0;
					} else {
						unitButton.setText(uList.get(i + 1).getDisplayName());
						unitIndex = (i + 1);
					}
					// Enter 0 as soon as keypad appear
					if (value == "") {
						value = "0";
					}

					displayValue("0");
				}

			}
			// Once the button text is settled, savedValue takes the display segment that belongs
			// to that unit, as in the row tap handler.
			if (currentItem.getDisplayQty().contains("/")) {
				String[] displayVal = currentItem.getDisplayQty()
						.split("\\/");
				ArrayList<UnitOption> uList1 = currentItem.getUomList();

				for (int i = 0; i < displayVal.length; i++) {
					UnitOption u = uList1.get(i);
					if (u.getDisplayName().equals(unitButton.getText().toString())) {
						savedValue = displayVal[i];
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logException("setUnit", e,
					BatchSelection.class.getSimpleName());
		}
	}

	/**
	 * Matches buom against each unit's display name and unit name, both upper-cased, so callers
	 * pass buom upper-cased; "CTN" matches a unit named "Ctn". The first match sets unitIndex and
	 * the button text. With no match the last unit is chosen, and with an empty list nothing
	 * changes.
	 */
	public final void selectUnit(BatchItem currentItem, String buom, Button unitBtn) {
		boolean getBuom = false;

		if (currentItem.getUomList() == null
				|| currentItem.getUomList().size() == 0) {
			loadUomList(currentItem, this);
		}

		int i;
		ArrayList<UnitOption> uList = currentItem.getUomList();

		for (i = 0; i < uList.size(); i++) {
			UnitOption u = uList.get(i);
			if (buom.equals(u.getDisplayName().toUpperCase())
					|| buom.equals(u.getUnitName().toUpperCase())) {
				unitIndex = i;
				unitBtn.setText(uList.get(i).getDisplayName());
				getBuom = true;
				break;
			}
		}

		if (!getBuom) {
			if (currentItem.getUomList() != null
					&& currentItem.getUomList().size() > 0) {
				unitBtn.setText(currentItem.getUomList()
						.get(currentItem.getUomList().size() - 1).getDisplayName());
				unitIndex = currentItem.getUomList().size() - 1;
			}
		}
	}

	/**
	 * Ends keypad input, hides the keypad, restores the footer toolbar and returns the window to
	 * full screen. onKeyDown also calls it, with a null view.
	 */
	@Override
	public void btnKeyPadOk(View view) {
		try {
			calculatorDone();

			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} catch (Exception e) {
			FileLogger.logException("btnKeyPadOk", e,
					BatchSelection.class.getSimpleName());
		}
	}

	@Override
	public void btnKeyPadBackSpace(View view) {
		try {
			// This local value is separate from the inherited value field that the row tap handler
			// sets.
			String value = "0";
			double itemQty = 0;
			savedValue = "0";
			resetCalculator();

			BatchItem currentItem = batchList.get(selectedPosition);

			resetDisplayQty(currentItem);

			if (currentItem.getDisplayQty().contains("/")) {
				String[] displayVal = currentItem.getDisplayQty().split("\\/");
				// If unitIndex points past the last segment, the display is not edited, but the
				// total below is still recomputed.
				if (unitIndex <= displayVal.length - 1) {
					value = displayVal[unitIndex].substring(0,
							displayVal[unitIndex].length() - 1);

					if (value.length() == 0) {
						value = "0";
					} else if (value.endsWith(".")) {
						value = value.replace(".", " ").trim();
					}
					displayVal[unitIndex] = value;
				}

				ArrayList<UnitOption> uList = currentItem.getUomList();
				itemQty = 0;
				// The base quantity is the sum of each segment times numerator over denominator;
				// with units 12/1 and 1/1, "2/1" gives 25.
				for (int i = 0; i < displayVal.length; i++) {
					UnitOption u = uList.get(i);
					itemQty += AppUtils.parseDoubleSafe(displayVal[i])
							* u.getNumerator() / u.getDenominator();

					if (i == 0) {
						value = displayVal[i];
					} else {
						value += "/" + displayVal[i];
					}
				}

				String[] displayVal1 = value.split("\\/");
				ArrayList<UnitOption> uList1 = currentItem.getUomList();

				for (int i = 0; i < displayVal1.length; i++) {
					UnitOption u = uList1.get(i);
					if (u.getDisplayName().equals(unitButton.getText().toString())) {
						displayValue(displayVal[i]);

						if (!displayVal[i].equals("0")) {
							replaceValue = false;
						}
					}
				}

			} else {
				// Without "/" the display is one number. Dropping the last character turns "12"
				// into "1", and turns "5" into an empty string, which becomes "0".
				value = currentItem
						.getDisplayQty();
				value = value.substring(0, value.length() - 1);

				if (value.length() == 0) {
					value = "0";
				} else if (value.endsWith(".")) {
					value = value.replace(".", " ").trim();
				}

				itemQty = AppUtils.parseDoubleSafe(value);
				displayValue(AppUtils.trimTrailingZeros(itemQty, 2));

				ArrayList<UnitOption> uList = currentItem.getUomList();
				if (uList != null && uList.size() == 1) {
					UnitOption u = uList.get(0);

					// A single unit scales by its numerator when the numerator is above 1, as
					// typing does. Otherwise the entered number is taken as the base quantity.
					if (u.getNumerator() > 1) {
						itemQty = AppUtils.parseDoubleSafe(value) * u.getNumerator()
								/ u.getDenominator();
					}
				}
			}

			// The stock check compares this batch's base quantity with its availableQty. If the
			// quantity is too large, the toast shows the stock and the return leaves selectedQty
			// and displayQty unchanged.
			if (currentItem.getAvailableQty() < itemQty) {
				Toast.makeText(
						this,
						getString(R.string.Msg_ShouldNtBeGrtThanVan) + " "
								+ currentItem.getStockText(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			currentItem.setSelectedQty(itemQty);

			// The header total sums the positive selectedQty over all batches and is formatted
			// with the current batch's units. loadUomList queries by itemCode, so every batch gets
			// the same unit set.
			double totalQty = 0;
			for (int i = 0; i < batchList.size(); i++) {
				BatchItem item = batchList.get(i);
				if (item.getSelectedQty() > 0) {
					totalQty += item.getSelectedQty();
				}

			}

			TextView txtItemQty = (TextView) findViewById(R.id.tvItemQty);
			txtItemQty.setText(getAutoUom(BatchSelection.this, currentItem,
					totalQty));

			currentItem.setPlaceholderQty(itemQty);
			currentItem.setDisplayQty(value);
			batchAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			FileLogger.logException("btnKeyPadBackSpace", e,
					BatchSelection.class.getSimpleName());
		}
	}

	/**
	 * The item_next action saves and closes; any other menu item returns false and is left to the
	 * caller.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		if (item.getItemId() == R.id.item_next) {
			saveBatchDetails();
			return true;
		}

		return false;
	}

	/**
	 * The adapter wraps batchList itself, so edits to its items appear after notifyDataSetChanged.
	 */
	public final void setupAdapter() {
		batchAdapter = new BatchAdapter(this, batchList);
		itemListView.setAdapter(batchAdapter);
	}

	/**
	 * Creates one BatchItem per row of the batch query for itemNumber, reading ItemNumber,
	 * BatchNumber and StockValue. Each selection starts at zero, and both the zero display and the
	 * stock text are formatted by getAutoUom with the batch's units. With no rows the list stays
	 * empty.
	 */
	public final void loadBatchDetails() {
		try {

			Cursor batchCursor = new InvoiceWriter(this)
					.queryBatchDetails(itemNumber);

			if (batchCursor != null && batchCursor.moveToFirst()) {
				do {

					BatchItem batchItem = new BatchItem();
					batchItem
							.setItemNumber(batchCursor.getInt(batchCursor
									.getColumnIndex("ItemNumber")));
					batchItem.setBatchNumber(batchCursor.getString(batchCursor
							.getColumnIndex("BatchNumber")));
					batchItem.setAvailableQty(batchCursor
							.getDouble(batchCursor
									.getColumnIndex("StockValue")));
					batchItem.setSelectedQty(0);
					batchItem.setPlaceholderQty(0);
					loadUomList(batchItem, this);

					String displayQty = getAutoUom(this, batchItem, 0);
					batchItem.setDisplayQty(displayQty);
					String stockValue = getAutoUom(this, batchItem,
							batchItem.getAvailableQty());
					batchItem.setStockText(stockValue);

					batchList.add(batchItem);

				} while (batchCursor.moveToNext());
			}
			if (batchCursor != null) {
				batchCursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("loadBatchDetails", e,
					BatchSelection.class.getSimpleName());
		}
	}

	/**
	 * Restores earlier choices from the shared InvoiceWriter.batchSelections. A batch takes the
	 * selected and display quantity of a saved entry with the same itemNumber, the same batch
	 * number and a positive quantity; if several entries match, the last one wins.
	 */
	public final void loadPrevBatchDetails() {
		try {

			if (InvoiceWriter.batchSelections != null
					&& InvoiceWriter.batchSelections.size() > 0) {

				for (int i = 0; i < batchList.size(); i++) {
					BatchItem b = batchList.get(i);
					for (int k = 0; k < InvoiceWriter.batchSelections.size(); k++) {
						BatchItem prevItem = InvoiceWriter.batchSelections
								.get(k);

						if (prevItem.getItemNumber() == itemNumber
								&& b.batchNumber.equals(prevItem
										.getBatchNumber())
								&& prevItem.getSelectedQty() > 0) {
							b.setSelectedQty(prevItem.getSelectedQty());
							b.setDisplayQty(prevItem.getDisplayQty());
							b.setPlaceholderQty(prevItem.getSelectedQty());
						}
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logException("loadPrevBatchDetails", e,
					BatchSelection.class.getSimpleName());
		}
	}

	/**
	 * Replaces this item's entries in the shared list. Every entry with this itemNumber is removed
	 * first, then each batch with a positive selectedQty is added as the BatchItem object itself.
	 * Entries for other items stay in place.
	 */
	public final void persistSelections() {

		// Remove all items with current item number
		for (int i = 0; i < InvoiceWriter.batchSelections.size(); i++) {
			BatchItem selection = InvoiceWriter.batchSelections.get(i);
			if (selection.getItemNumber() == itemNumber) {
				InvoiceWriter.batchSelections.remove(i);
				// Stepping i back after a removal keeps the entry that shifted into slot i from
				// being skipped.
				i--;
			}
		}

		// Add items with non-zero selected qty
		for (int i = 0; i < batchList.size(); i++) {
			BatchItem b = batchList.get(i);
			if (b.getSelectedQty() > 0) {
				InvoiceWriter.batchSelections.add(b);
			}
		}
	}

	/**
	 * The result carries ItemNo and qty, where qty is the sum of positive selectedQty in base
	 * units, and is sent with RESULT_OK. persistSelections runs before finish, and an exception
	 * skips both the result and finish.
	 */
	public final void saveBatchDetails() {
		try {

			double totalQty = 0;
			for (int i = 0; i < batchList.size(); i++) {
				BatchItem b = batchList.get(i);
				if (b.getSelectedQty() > 0) {
					totalQty += b.getSelectedQty();
				}
			}

			persistSelections();

			Intent intent = new Intent();
			intent.putExtra("ItemNo", itemNumber);
			intent.putExtra("qty", totalQty);
			setResult(RESULT_OK, intent);
			finish();

		} catch (Exception e) {
			FileLogger.logException("saveBatchDetails", e,
					BatchSelection.class.getSimpleName());
		}
	}

	@Override
	public void onValueChanged(String displayQty) {
		try {
			FileLogger.writeTaggedLog("setValue - " + displayQty, getClass()
					.getSimpleName(), Log.VERBOSE, "NAV");

			// A bare "0." becomes "."; when the unit's segment is still zero, the branch below
			// writes it back as "0.".
			if (displayQty.equals("0.")) {
				displayQty = ".";
			}

			String value = "0";
			BatchItem currentItem = batchList.get(selectedPosition);
			double itemQty = 0;

			if (displayQty != null) {
				if (currentItem.getDisplayQty().contains("/")) {
					String[] displayVal = currentItem.getDisplayQty().split(
							"\\/");
					if (unitIndex <= displayVal.length - 1) {
						if (AppUtils.parseDoubleSafe((displayVal[unitIndex])) == 0
								&& displayQty.equals(".")) {
							displayVal[unitIndex] = "0" + displayQty;
						} else if (AppUtils.parseDoubleSafe((displayVal[unitIndex])) == 0) {
							displayVal[unitIndex] = displayQty;
						} else {
							displayVal[unitIndex] = displayQty;
						}
					}

					// displayQty is emptied at this point, so in the multi-unit case the log below
					// shows an empty value.
					displayQty = "";
					ArrayList<UnitOption> uList = currentItem.getUomList();

					itemQty = 0;
					for (int i = 0; i < displayVal.length; i++) {
						UnitOption u = uList.get(i);
						itemQty += AppUtils.parseDoubleSafe(displayVal[i]) * u.getNumerator()
								/ u.getDenominator();

						if (i == 0) {
							value = displayVal[i];
						} else {
							value += "/" + displayVal[i];
						}
					}
				} else {

					// With a single segment the typed number is the quantity. It is scaled by
					// numerator over denominator only when there is exactly one unit and its
					// numerator is above 1; numerator 6, denominator 1 and a typed 2 give 12.
					ArrayList<UnitOption> uList = currentItem.getUomList();

					itemQty = AppUtils.parseDoubleSafe(displayQty);
					displayValue(AppUtils.trimTrailingZeros(AppUtils.parseDoubleSafe(displayQty), 2));
					value = displayQty;

					if (uList != null && uList.size() == 1) {
						UnitOption u = uList.get(0);

						if (u.getNumerator() > 1) {
							itemQty = AppUtils.parseDoubleSafe(displayQty) * u.getNumerator()
									/ u.getDenominator();
						}
					}

					replaceValue = false;
				}

				FileLogger.writeTaggedLog("DisplayQty - " + displayQty + ":"
						+ currentItem.getItemNumber(), getClass()
						.getSimpleName(), Log.VERBOSE, "NAV");

				FileLogger.writeTaggedLog("ItemQty - " + itemQty, getClass()
						.getSimpleName(), Log.VERBOSE, "NAV");
			}

			// Same stock check as backspace: a quantity above the batch's stock shows the toast
			// and stores nothing.
			if (currentItem.getAvailableQty() < itemQty) {
				Toast.makeText(
						this,
						getString(R.string.Msg_ShouldNtBeGrtThanVan) + " "
								+ currentItem.getStockText(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			currentItem.setSelectedQty(itemQty);

			double totalQty = 0;
			for (int i = 0; i < batchList.size(); i++) {
				BatchItem item = batchList.get(i);
				if (item.getSelectedQty() > 0) {
					totalQty += item.getSelectedQty();
				}

			}

			TextView txtItemQty = (TextView) findViewById(R.id.tvItemQty);
			txtItemQty.setText(getAutoUom(BatchSelection.this, currentItem,
					totalQty));

			currentItem.setPlaceholderQty(itemQty);
			currentItem.setDisplayQty(value);

			batchAdapter.notifyDataSetChanged();
			// Keeps the edited row in view after the refresh.
			itemListView.setSelection(selectedPosition);
		} catch (Exception e) {
			FileLogger.logException("setValue", e,
					BatchSelection.class.getSimpleName());
		}

	}

	/**
	 * Builds the unit list from itemCode rather than the batch, so every batch of the item gets
	 * the same units in cursor order. Numerator and denominator are parsed from strings, and units
	 * whose MobileVisible is neither null nor "1" are dropped. If an exception occurs, the item's
	 * existing list is left unchanged.
	 */
	public final void loadUomList(BatchItem batchItem, Context context) {
		ArrayList<UnitOption> loadedUnits = new ArrayList<UnitOption>();

		try {
			Cursor uomCursor = DbCommon.getAllUOMByItemCode(context, itemCode,
					0, LocationConfig.getLocationSeq(), CustomerSalesInfo.getOutletOwnerType(),
					CustomerData.getAuthorizedItemListKey());

			if (uomCursor != null) {
				if (uomCursor.moveToFirst()) {
					do {

						OrderLines o = new OrderLines();
						UnitOption uomItem = o.new UnitOption();
						uomItem.setItemNumber(uomCursor.getString(uomCursor
								.getColumnIndex("ItemNumber")));
						uomItem.setIsBuom(uomCursor.getString(uomCursor
								.getColumnIndex("IsBUOM")));
						uomItem.setNumerator(AppUtils.parseDoubleSafe(uomCursor.getString(uomCursor
								.getColumnIndex("Numerator"))));
						uomItem.setDenominator(AppUtils.parseDoubleSafe(uomCursor.getString(uomCursor
								.getColumnIndex("Denominator"))));
						String uomName = uomCursor.getString(uomCursor
								.getColumnIndex("UnitsOfMeasure"));
						String mobileVisible = uomCursor.getString(uomCursor
								.getColumnIndex("MobileVisible"));
						uomItem.setMobileVisible(mobileVisible);

						// For a language other than English, the display name is looked up by unit
						// name in the UnitsOfMeasureA column of the full UOM table, falling back
						// to the unit name when no translation is found. unitName always keeps the
						// untranslated name, which selectUnit also matches.
						if (AppConfig.language != null
								&& AppConfig.language.length() != 0
								&& !AppConfig.language
										.equalsIgnoreCase(context
												.getString(R.string.LblText_English))) {
							String uomLangName = "";
							Cursor uomLangCursor = DbCommon.getAllUOM(context);
							if (uomLangCursor != null) {
								if (uomLangCursor.moveToFirst()) {

									do {
										if (uomName.equals(uomLangCursor
												.getString(uomLangCursor
														.getColumnIndex("UnitsOfMeasure")))) {
											uomLangName = uomLangCursor
													.getString(uomLangCursor
															.getColumnIndex("UnitsOfMeasureA"));
											break;
										}
									} while (uomLangCursor.moveToNext());
								}
								uomLangCursor.close();
							}

							if (uomLangName != null && uomLangName.length() > 0) {
								uomItem.setDisplayName(uomLangName);

							} else {
								uomItem.setDisplayName(uomName);
							}
						} else {
							uomItem.setDisplayName(uomName);
						}
						uomItem.setUnitName(uomName);

						if (mobileVisible == null || mobileVisible.equals("1"))
							loadedUnits.add(uomItem);

					} while (uomCursor.moveToNext());
				}
				uomCursor.close();
			}

			ArrayList<UnitOption> uomList = new ArrayList<UnitOption>();

			if (loadedUnits.size() != 0) {
				for (UnitOption uom : loadedUnits) {
					// With lock flag 0, only units whose getBuomFlag is "0" are kept; with any
					// other flag, every loaded unit is kept.
					if (LocationConfig.getLockFlag() == 0) {
						if (!(uom.getBuomFlag().equals("0"))) {
							continue;
						}
					}
					uomList.add(uom);
				}

			}

			batchItem.setUomList(uomList);
		} catch (Exception e) {
			FileLogger.logException("getAllBUOMByItemCode1", e,
					context.getClass().getSimpleName());
		}
	}

	/**
	 * Turns a base quantity into display text. With a non-zero lock flag and several units, it
	 * gives each unit in list order the whole count of its numerator and carries the remainder on,
	 * so 29 with numerators 12 and 1 gives "2/5"; denominators are not used. A single unit gives
	 * 14 with numerator 6 as "2" and 4 as "4". Lock flag 0 prints the double, so 29 becomes
	 * "29.0".
	 */
	public final String getAutoUom(Context context, BatchItem batchItem,
			double itemQty) {
		String quantity = "";
		try {

			if (batchItem.getUomList() == null
					|| batchItem.getUomList().size() == 0) {
				loadUomList(batchItem, context);
			}

			if (LocationConfig.getLockFlag() != 0) {
				ArrayList<UnitOption> uList = batchItem.getUomList();
				String[] displayVal = new String[uList.size()];

				if (uList != null && uList.size() > 1) {
					for (int i = 0; i < uList.size(); i++) {
						UnitOption u = uList.get(i);

						if (itemQty == 0) {
							displayVal[i] = "0";
						} else if (itemQty >= u.getNumerator()) {
							displayVal[i] = String
									.valueOf((int) (itemQty / u.getNumerator()));
							itemQty = itemQty % u.getNumerator();
						} else {
							displayVal[i] = "0";
						}

						if (i == 0) {
							quantity = displayVal[i];
						} else {
							quantity += "/" + displayVal[i];
						}

					}
				} else if (uList != null && uList.size() == 1) {
					UnitOption u = uList.get(0);

					if (itemQty == 0) {
						quantity = "0";
					} else if (itemQty >= u.getNumerator()) {
						quantity = String.valueOf((int) (itemQty / u.getNumerator()));
					} else {
						quantity = String.valueOf((int) itemQty);
					}
				}
			} else {
				quantity = String.valueOf(itemQty);
			}
		} catch (Exception e) {
			FileLogger.logException("getAutoUOM", e, context.getClass()
					.getSimpleName());
		}
		return quantity;
	}
	
	/**
	 * Static route to getAutoUom on the given instance.
	 */
	public static String formatQtyForBatch(BatchSelection batchSelection,
			Context context, BatchItem batchItem, double itemQty) {
		return batchSelection.getAutoUom(context, batchItem, itemQty);
	}
	
	//For getting access to parent class variables
	public static String setDisplayQty(BatchSelection batchSelection, String item) {
		// Sets the instance's savedValue, not any BatchItem's display, and returns item unchanged.
		batchSelection.savedValue = item;
		return item;
	}
	
	/**
	 * Static route to the instance selectUnit, with the same upper-case matching and last-unit
	 * fallback.
	 */
	public static void selectUnit(BatchSelection batchSelection,BatchItem currentItem, String item, Button unitBtn)
	{
		batchSelection.selectUnit(currentItem,item,unitBtn);
	}
	
	public static int setClickedPosition(BatchSelection batchSelection, int item) {
		batchSelection.clickedPosition = item;
		return item;
	}
	
	/**
	 * getKeypadLayout through getKeypadLayout5 all return the same inherited keypadLayout of the
	 * given instance.
	 */
	public static LinearLayout getKeypadLayout(BatchSelection batchSelection) {
		LinearLayout k = batchSelection.keypadLayout;
		return k;
	}
	
	/**
	 * Like the other static setters here, it returns the value it stored.
	 */
	public static int setActivePosition(BatchSelection batchSelection, int item) {
		batchSelection.activePosition = item;
		return item;
	}
	
	public static LinearLayout getKeypadLayout2(BatchSelection batchSelection) {
		LinearLayout k = batchSelection.keypadLayout;
		return k;
	}
	
	public static BatchAdapter getBatchAdapter(BatchSelection batchSelection) {
		BatchAdapter b = batchSelection.batchAdapter;
		return b;
	}
	
	public static Button getUnitButton(BatchSelection batchSelection) {
		Button btn = batchSelection.unitButton;
		return btn;
	}
	
	public static LinearLayout getKeypadLayout3(BatchSelection batchSelection) {
		LinearLayout k = batchSelection.keypadLayout;
		return k;
	}
	
	public static LinearLayout getKeypadLayout4(BatchSelection batchSelection) {
		LinearLayout k = batchSelection.keypadLayout;
		return k;
	}
	
	public static int getClickedPosition(BatchSelection batchSelection) {
		int c = batchSelection.clickedPosition;
		return c;
	}
	
	public static int getActivePosition(BatchSelection batchSelection) {
		int c = batchSelection.activePosition;
		return c;
	}

	public static LinearLayout getKeypadLayout5(BatchSelection batchSelection) {
		LinearLayout k = batchSelection.keypadLayout;
		return k;
	}
	
	public static int getSelectedPosition(BatchSelection batchSelection) {
		int s = batchSelection.selectedPosition;
		return s;
	}
	
	public static int setSelectedPosition(BatchSelection batchSelection, int item) {
		batchSelection.selectedPosition = item;
		return item;
	}
}
