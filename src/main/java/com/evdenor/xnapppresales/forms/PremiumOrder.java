/*
 * Shows a list of premium items that are in stock and lets the user type an order quantity for
 * each one on a custom keypad, in one or more units per item. onCreate builds the category list
 * and then fills mainOrderDetails from the database on a worker thread; the list is drawn once
 * that work is posted back to the UI thread. Tapping a row runs selectGroup, which rebinds the
 * adapter through filterData and opens the keypad. The keypad callbacks then edit the line at
 * selectedIndex in detailList and copy it into mainOrderDetails by item number. Saving merges
 * lines with a quantity into OrderTaking.orderLines or InvoiceSales.mainOrderList, chosen by
 * transactionType, and removes lines set to zero. The static lists existingDetails,
 * mainOrderDetails and detailList are shared with other screens and outlive any one instance.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.util.ArrayList;
import java.util.Locale;

/**
 * keypadLayout, footerToolbar, headerToolbar, freshInput, currentValue and setKeypadText are not
 * declared here, so they come from CustomKeypad or its parents, which also call the overridden
 * keypad, search and swipe hooks below.
 */
@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public class PremiumOrder extends CustomKeypad {

	// Full, unfiltered list of loaded lines. initialize replaces it and loadPremiumData refills
	// it, and saveData reads only this list, so every edit must reach it.
	public static ArrayList<OrderLines.OrderLine> mainOrderDetails;
	// Position in detailList of the row being edited, -1 until a row is selected; every keypad
	// handler indexes detailList with it.
	public int selectedIndex = -1;
	// Set from the list's first visible position on each selectGroup call, then moved by one row
	// in the direction of an up or down button press.
	public static int firstVisibleGroup = -1;
	public CharSequence searchText = "";
	// Created when the activity object is constructed, so it is bound to the main thread; worker
	// threads post their UI work through it.
	public Handler handler = new Handler();
	public ExpandableListView expandableList;
	public GroupAdapter adapter;
	// expandedGroup is -1 when no row is expanded; selectedGroup is the row the up and down
	// buttons move from.
	public int selectedGroup = 0, expandedGroup = -1;
	// The list the current adapter draws. The GroupAdapter constructor assigns it, so after
	// filtering it is the filtered list and selectedIndex refers into that list, not into
	// mainOrderDetails.
	public static ArrayList<OrderLines.OrderLine> detailList;
	public ProgressDialog progressDialog;
	// Set by the up or down button for one selectGroup call, which reads and then clears them.
	public boolean movingDown = false, movingUp = false;
	// Lines already on the order, matched by item number in loadPremiumData to preload quantities
	// or hide items; starts empty when nothing has filled it.
	public static ArrayList<OrderLines.OrderLine> existingDetails = new ArrayList<OrderLines.OrderLine>();

	// Which slash-separated segment of a line's display text, and which entry of its unit options,
	// the keypad edits.
	public int unitIndex = 0;
	// Set when a row is selected, a unit is switched or plus or minus is pressed; onValueChanged
	// clears it after writing a segment.
	public boolean valueChanged = false;
	// FlagHolder.defaultMode saves into OrderTaking.orderLines; 2 saves into
	// InvoiceSales.mainOrderList and checks van stock on every quantity change.
	public int transactionType = 0;
	public ArrayList<DbCategoryBase> categoryList;
	// "0", or the Msg_All text, means no category filter; "6" shows only lines with a quantity;
	// any other number must equal the line's item type.
	public String categoryCode = "0";
	public TextView categoryView;
	// Set when a loaded item matches an existing detail whose line status is not 1; it makes the
	// first view open on category 6.
	public boolean hasPendingChanges = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// When AppUtils.checkActivityLoaded reports true, the activity closes at once and none of
		// the setup below runs.
		if (AppUtils.checkActivityLoaded(this)) {			
			finish();
		}
		else {
			
			FileLogger.writeTaggedLog("OnCreate", PremiumOrder.class.getSimpleName(), 4, "NAV");
			
			// The layout must be set before initialize looks up its views.
			setContentView(R.layout.premium_order);
			
			// The item_filter and item_next menu ids passed here are the ones handleCustomMenuItem
			// handles.
			setupToolbars(true, false, true, true, true, new int[]{R.id.item_filter, R.id.item_next}, new int[]{102}, getString(R.string.TitleText_PremiumItems));
			
			// initialize creates mainOrderDetails, which loadPremiumData fills, and
			// loadItemTypeCodes must build categoryList before the load's UI step searches it for
			// category 6.
			initialize();
			
			loadItemTypeCodes();
			
			loadViewInThread();
		}
	}

	@Override
	public void onDestroy() {
		
		// Clears the loaded-activity record before the framework teardown runs.
		AppUtils.clearDestroyedActivity(this, "PremiumOrder - onDestroy");
		
		super.onDestroy();
	}

	public final void initialize() {

		try {
			
			// When the extra is missing, the transaction type is FlagHolder.defaultMode, which
			// makes saveData write to OrderTaking.orderLines.
			transactionType = getIntent().getIntExtra("TransactionType", FlagHolder.defaultMode);
			
			categoryView = (TextView) findViewById(R.id.tvSpnCategory1);

			// Only the label changes here; categoryCode stays "0", so with refund flag 2 the list
			// still opens unfiltered.
			if (LocationConfig.getRefundFlag() == 2) {
				categoryView.setText(getString(R.string.Fltr_text_POSM));
			}
			else {				
				categoryView.setText(getString(R.string.Msg_All));
			}
			
			((TextView) findViewById(R.id.btnKeyPadCopy)).setText(getString(R.string.MenuBtnText_Clear));

			expandableList = (ExpandableListView) findViewById(R.id.expandableList_LoadRequest);
			// Replaces the static list, so a new instance never sees lines left by an earlier one.
			mainOrderDetails = new ArrayList<OrderLines.OrderLine>();

			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad1);
			// The keypad stays hidden until a row is tapped.
			keypadLayout.setVisibility(View.GONE);

			// Tapping the open row again closes it and hides the keypad; tapping another row
			// closes the open one and opens the tapped one. For example, with row 1 open, tapping
			// row 3 collapses 1, expands 3 and sets expandedGroup to 3. Returning true tells
			// ExpandableListView the click is already handled.
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View clickedView, int position, long id) {

					PremiumOrder.this.hideSoftInput();

					if (expandedGroup != -1) {
						expandableList.collapseGroup(expandedGroup);
					}

					// selectGroup rebuilds the adapter through filterData, so it runs before the
					// row is expanded.
					selectGroup(position);
					selectedGroup = position;

					if (expandedGroup != position) {
						expandableList.expandGroup(position);
						expandedGroup = position;
					} else {
						expandedGroup = -1;
						keypadLayout.setVisibility(View.GONE);
						footerToolbar.setVisibility(View.VISIBLE);
					}
					return true;
				}
			});

		
		} catch (Exception e) {
			FileLogger.logException("initialize", e, this.getClass().getSimpleName());
		}
	}
	
	public final void loadItemTypeCodes() {
		try {
			// The entries depend on the refund flag. Flag 1 gives All, 4, 3, 5 and 6; flag 3 gives
			// All, 3, 5 and 6; any other flag gives only 5 and 6. The first entry is what
			// openFilterScreen preselects when no category is chosen.
			categoryList = new ArrayList<DbCategoryBase>();

			DbCategoryBase model1,model3,model4,model5;

			if (LocationConfig.getRefundFlag() == 1) {

				model1 = new DbCategoryBase();
				// The All entry uses the Msg_All text as its number, and filterData maps that text
				// back to "0".
				model1.setCategoryNumber(getString(R.string.Msg_All));
				model1.setCategoryDescription(getString(R.string.Msg_All));
				
				categoryList.add(model1);
				
				model5 = new DbCategoryBase();
				model5.setCategoryNumber(String.valueOf(4));
				model5.setCategoryDescription(getString(R.string.Fltr_text_PromotionalItem));
				categoryList.add(model5);
				
				model5 = new DbCategoryBase();
				model5.setCategoryNumber(String.valueOf(3));
				model5.setCategoryDescription(getString(R.string.Fltr_text_OtherItem));
				categoryList.add(model5);

			} else if (LocationConfig.getRefundFlag() == 3) {

				model1 = new DbCategoryBase();
				model1.setCategoryNumber(getString(R.string.Msg_All));
				model1.setCategoryDescription(getString(R.string.Msg_All));
				
				categoryList.add(model1);
				
				model3 = new DbCategoryBase();
				model3.setCategoryNumber(String.valueOf(3));
				model3.setCategoryDescription(getString(R.string.Fltr_text_OtherItem));
				
				categoryList.add(model3);
			}
			
			// Category 5 is added for every refund flag.
			model4 = new DbCategoryBase();
			model4.setCategoryNumber(String.valueOf(5));
			model4.setCategoryDescription(getString(R.string.Fltr_text_POSM));
			
			categoryList.add(model4);
			
			model4 = new DbCategoryBase();
			model4.setCategoryNumber(String.valueOf(6));
			// Category 6 is not an item type; filterData reads it as "only lines with a quantity
			// above zero".
			model4.setCategoryDescription(getString(R.string.LblText_OrderTaken));
			
			categoryList.add(model4);			

		} catch (Exception e) {
			FileLogger.logException("loadItemTypeCodeInformation", e, this.getClass().getSimpleName());
		}
	}

	public final void loadViewInThread() {

		try {
			// Indeterminate and not cancelable, so the user cannot act on the list while it loads.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);

			new Thread(new Runnable() {
				public void run() {
					try {
						// Runs on the worker thread; the adapter is built only in the posted
						// runnable, so the list view first reads mainOrderDetails after loading
						// ends.
						loadPremiumData();
						handler.post(new Runnable() {
							public void run() {

								// When existing details carry unsaved quantities, the screen opens
								// filtered to category 6 with its label, so those lines show
								// first.
								if (hasPendingChanges) {
									categoryCode = String.valueOf(6);
									for (DbCategoryBase categoryItem : categoryList) {
										if (categoryItem.getCategoryNumber().equals(categoryCode)) {
											categoryView.setText(categoryItem.getCategoryDescription());
											break;
										}
									}
									filterData();
								}
								else {
									showDetails(mainOrderDetails);
								}

								// loadPremiumData catches its own exceptions, so the post is still
								// reached and the dialog is dismissed even when the query fails.
								progressDialog.dismiss();
							}
						});
					} catch (Exception e) {
						FileLogger.logException("onCreate - run", e, this.getClass().getSimpleName());
					}
				}
			}).start();

		} catch (Exception e) {
			FileLogger.logException("loadViewInThread", e, this.getClass().getSimpleName());
		}

	}

	public final void loadPremiumData() {
		try {

			String itemDescriptionCode = "ItemDescription";
			String itemDescriptionAltCode = "ItemDescriptionA";

			// When a language is set and it is not English, the two description columns swap, so
			// the primary description comes from ItemDescriptionA.
			if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				itemDescriptionCode = "ItemDescriptionA";
				itemDescriptionAltCode = "ItemDescription";
			}

			Cursor cursor = DbCommon.getPremiumItemsWithStock(PremiumOrder.this, transactionType);

			// Cleared before filling so a repeat load does not add duplicate lines.
			mainOrderDetails.clear();
			
			boolean exDetails = false;

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					OrderLines orderLines = new OrderLines();
					do {
						
						// OrderLine is an inner class, so each line needs an enclosing OrderLines
						// instance.
						OrderLine orderLine = orderLines.new OrderLine();
						
						orderLine.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));

						orderLine.setDescription(cursor.getString(cursor.getColumnIndex(itemDescriptionCode)));
						orderLine.setDescriptionAlt(cursor.getString(cursor.getColumnIndex(itemDescriptionAltCode)));
						orderLine.setQuantity(0d);
						orderLine.setDisplayText("0");
						orderLine.setLineIndex(0);
						orderLine.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
						orderLine.setNote("");

						// Every premium line gets group code "5"; this is the code shown in the
						// second column and matched by the search filter.
						orderLine.setGroupCode(String.valueOf(5));
						orderLine.setItemType(cursor.getInt(cursor.getColumnIndex("ItemTypeCode")));
						orderLine.setLineTotal(0d);
						orderLine.setRowStatus(0);
						orderLine.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						orderLine.setOrderValue(0d);
						orderLine.setDefaultQuantity("1");
						orderLine.setSequenceNumber(String.valueOf(cursor.getInt(cursor.getColumnIndex("SequenceNumber"))));
						
						// If any of these three columns fails, the rest of the line keeps its
						// defaults and the line is still added.
						try {
							orderLine.setNumerator(cursor.getDouble(cursor.getColumnIndex("Numerator")));
							orderLine.setDenominator(cursor.getDouble(cursor.getColumnIndex("Denominator")));
							orderLine.setStockQuantity(cursor.getDouble(cursor.getColumnIndex("Quantity")));
						}
						catch(Exception e) {
							// ignored
						}

						if (orderLine.getUnitOfMeasure() == null) {
							orderLine.setDescriptionAlt("");
						}

						if (orderLine.getGroupCode() == null || orderLine.getGroupCode().length() == 0) {
							orderLine.setDescription(orderLine.getUnitOfMeasure());
						}

						orderLine.setActive(true);
						
						// Reset for each row so a match on one item does not hide the next.
						exDetails = false;
						
						// Looks for the first existing detail with the same item number. Line
						// status 1 hides the item from this screen, and any other status marks
						// pending changes. In both cases the existing quantity and its unit text
						// are copied onto the line.
						for (int i = 0; i < existingDetails.size(); i++) {
							OrderLine tempLine = existingDetails.get(i);

							if (tempLine.getItemNumber().equals(orderLine.getItemNumber())) {
								if (tempLine.getLineStatus() == 1) {
									exDetails = true;
								}
								else {
									hasPendingChanges = true;
								}
								
								orderLine.setQuantity(tempLine.getOrderQuantity());
								orderLine.setDisplayText(UomConverter.getAutoUOMWithFlag(this, tempLine.getItemCode(), tempLine.getItemType(), tempLine.getOrderQuantity(), true));
								break;
							}
						}
						
						// Items of type 5 are listed only when their available quantity is above
						// zero; other types are listed whenever no status-1 detail hides them. For
						// example, a type 5 item with zero available is left out even with no
						// existing detail.
						if (orderLine.getItemType() == 5) {
							
							if (orderLine.getAvailableQty() > 0 && exDetails == false) {

								mainOrderDetails.add(orderLine);
							}
						}
						else if (exDetails == false) {
							
							mainOrderDetails.add(orderLine);
						}

					} while (cursor.moveToNext());
				}

				// The cursor is closed only on the non-null path, after every row is read.
				cursor.close();
			}

		} catch (Exception e) {
			FileLogger.logException("getPremiumData", e, this.getClass().getSimpleName());
		}
	}

	// Loads unit options on first use and gives an empty or "0" display text one zero segment per
	// unit. For example, 3 units give "0/0/0", so the slash handling in the keypad methods
	// applies. A non-zero display text is kept, and the same object is returned.
	public OrderLine resetDisplayQty(OrderLines.OrderLine orderLine) {
		
		try {
			if (orderLine.getUnitOptions() == null || orderLine.getUnitOptions().size() == 0) {
				orderLine.setUnitOptions(UomConverter.getAllBUOMByItemCodeWithFlag(this, orderLine.getItemCode(), orderLine.getItemType(), true));
			}
			
			String sQtyValue = "0";
			
			for (int i = 0; i < orderLine.getUnitOptions().size(); i++) {
				if (i > 0) {
					sQtyValue += "/0";
				}
			}
			
			if (orderLine.getDisplayText() == null || orderLine.getDisplayText().length() == 0 || orderLine.getDisplayText().equals("0")) {
				orderLine.setDisplayText(sQtyValue);
			}
		} catch (Exception ex) {
			FileLogger.logException("resetDisplayQty", ex, this.getClass().getSimpleName());
		}
		
		return orderLine;
	}

	// Each call makes a new adapter whose constructor rebinds the static detailList, so every
	// refilter changes which line selectedIndex points to.
	public final void showDetails(ArrayList<OrderLines.OrderLine> detailList) {

		adapter = new GroupAdapter(detailList);

		expandableList.setAdapter(adapter);
	}

	// Each row is one OrderLine from detailList, drawn as a group view; getChildView supplies no
	// view.
	public class GroupAdapter extends BaseExpandableAdapter {
		public GroupAdapter(ArrayList<OrderLines.OrderLine> arrayList) {
			super(arrayList.size(), 0);
			// Writes the shared static field rather than a field of the adapter, so the keypad
			// handlers see the list last bound.
			detailList = arrayList;
		}

		@Override
		public View getChildView(int groupId, int childId, boolean isLast, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public View getGroupView(int groupId, boolean isLast, View convertView, ViewGroup parent) {

			View row = convertView;

			try {
				
				GroupViewHolder holder = null;

				// Standard view-holder reuse: inflate and cache the row's views once, and on
				// recycled rows take them from the tag.
				if (row == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					row = inflater.inflate(R.layout.premiumorder_groupview, null);
					holder = new GroupViewHolder();
					holder.nameView = (TextView) row.findViewById(R.id.tv1);
					holder.codeView = (TextView) row.findViewById(R.id.tv2);
					holder.qtyView = (TextView) row.findViewById(R.id.tv3);
					holder.totalView = (TextView) row.findViewById(R.id.tv4);
					
					holder.row1Layout = (LinearLayout) row.findViewById(R.id.lstRow1);
					holder.row2Layout = (LinearLayout) row.findViewById(R.id.lstRow2);
					row.setTag(holder);
				} else {
					holder = (GroupViewHolder) row.getTag();
				}

				if (holder != null) {
					OrderLines.OrderLine detail = detailList.get(groupId);
					// The first column shows the item code and the second the group code.
					holder.nameView.setText(detail.getItemCode());
					holder.codeView.setText(detail.getGroupCode());
					holder.qtyView.setText(String.valueOf(detail.getDisplayText()));

					// The last column shows the available quantity, converted to unit text by
					// UomConverter.
					holder.totalView.setText(UomConverter.getAutoUOMWithFlag(PremiumOrder.this, detail.getItemCode(), detail.getItemType(), detail.getAvailableQty(), true));
					
					// The quantity TextView's id is set to the row position, so keypad handlers
					// can find it with findViewById(selectedIndex) and update the shown quantity
					// without rebuilding the adapter.
					holder.qtyView.setId(groupId);
					// The last row gets the expanded background; other rows are highlighted when
					// they have an order quantity above zero.
					if (isLast) {
						holder.row1Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
						holder.row2Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
					}
					else {
						if (detail.getOrderQuantity() > 0) {
							holder.row1Layout.setBackgroundResource(R.drawable.lstrow_qty_row1);
							holder.row2Layout.setBackgroundResource(R.drawable.lstrow_qty_row1);
						}
						else {
							holder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1);
							holder.row2Layout.setBackgroundResource(R.drawable.lstrow_row1);
						}
						
					}
				}
			} catch (Exception ex) {
				FileLogger.logException("getGroupView", ex, this.getClass().getSimpleName());
			}

			return row;
		}
		

	}

	// Refilters and rebinds the list, scrolls to the row, loads its quantity into the keypad and
	// picks the unit button. The first unit whose name or alternate name equals
	// AppConfig.defaultUom, ignoring case, is picked; otherwise the last unit is. For example,
	// with units PCS and BOX and a default of "box", unitIndex becomes 1; with a default of "ctn"
	// the last unit, BOX, is still chosen.
	public void selectGroup(int position) {

		firstVisibleGroup = expandableList.getFirstVisiblePosition();

		if (movingUp && firstVisibleGroup != 0) {
			firstVisibleGroup -= 1;
		}

		if (movingDown && firstVisibleGroup < adapter.getGroupCount() - 1) {
			firstVisibleGroup += 1;
		}

		// The move flags apply to this one call only.
		movingDown = false;
		movingUp = false;

		filterData();

		expandableList.setSelectionFromTop(position, -1);

		selectedIndex = position;

		// Guards against a position beyond the list that filterData just bound.
		if (position < detailList.size()) {
			
			OrderLine od = detailList.get(position);
			String strValue = AppUtils.trimTrailingZeros(od.getOrderQuantity(), 2);
			
			setKeypadText(strValue);
			
			od.setOrderQuantity(od.getOrderQuantity());
			
			// Makes sure the unit options exist and the display text has one segment per unit
			// before the unit check below.
			resetDisplayQty(od);
			
			// An item with no unit options cannot be edited: the keypad stays hidden and a short
			// notice is shown.
			if (od.getUnitOptions().size() == 0) {

				keypadLayout.setVisibility(View.GONE);
				footerToolbar.setVisibility(View.VISIBLE);
				Toast.makeText(PremiumOrder.this, "UOM is disable", Toast.LENGTH_SHORT).show();
				
			}
			else {
				keypadLayout.setVisibility(View.VISIBLE);
				footerToolbar.setVisibility(View.GONE);					
			}


			boolean defaultUOMMatched = false;

			keypadLayout.bringToFront();

			// Marks the keypad state as just reset for the new row.
			valueChanged = true;
			Button btnKeyPadUnit = ((Button) findViewById(R.id.btnKeyPadUnit));
			String defaultUom = AppConfig.defaultUom.toUpperCase();
			
			if (od.getUnitOptions() == null || od.getUnitOptions().size() == 0) {
				od.setUnitOptions(UomConverter.getAllBUOMByItemCodeWithFlag(this, od.getItemCode(), od.getItemType(), true));
			}
			
			ArrayList<UnitOption> unitOptionList = od.getUnitOptions();

			for (int i = 0; i < unitOptionList.size(); i++) {
				UnitOption unitOptionRcs = unitOptionList.get(i);

				if ((unitOptionRcs.getUnitName() != null && defaultUom.equals(unitOptionRcs.getUnitName().toUpperCase())) || (unitOptionRcs.getAltUnitName() != null && defaultUom.equals(unitOptionRcs.getAltUnitName().toUpperCase()))) {
					unitIndex = i;
					defaultUOMMatched = true;
					btnKeyPadUnit.setText(od.getUnitOptions().get(i).getUnitName());
					break;
				}
			}

			if (defaultUOMMatched == false) {

				if (od.getUnitOptions() != null && od.getUnitOptions().size() > 0) {
					btnKeyPadUnit.setText(od.getUnitOptions().get(od.getUnitOptions().size() - 1).getUnitName());
					unitIndex = od.getUnitOptions().size() - 1;
				} else {
					btnKeyPadUnit.setText(od.getUnitText());
				}
			}
		}
	}

	// Moves the selection one row up, stopping at row 0; it then collapses the open row, reselects
	// and expands the new row.
	public void onBtnKeyPadUp(View view) {

		try {

			if (selectedGroup > 0) {
				selectedGroup -= 1;
			}

			movingUp = true;

			if (expandedGroup != -1) {
				expandableList.collapseGroup(expandedGroup);
			}

			selectGroup(selectedGroup);

			expandableList.expandGroup(selectedGroup);
		} catch (Exception e) {
			FileLogger.logException("onBtnKeyPadUp", e, PremiumOrder.this.getClass().getSimpleName());
		}
	}

	// Moves the selection one row down, stopping at the last row of the current adapter.
	public void onBtnKeyPadDown(View view) {

		try {

			if (selectedGroup < adapter.getGroupCount() - 1) {
				selectedGroup += 1;
			}

			movingDown = true;

			if (expandedGroup != -1) {
				expandableList.collapseGroup(expandedGroup);
			}

			selectGroup(selectedGroup);

			expandableList.expandGroup(selectedGroup);

		} catch (Exception e) {
			FileLogger.logException("onBtnKeyPadDown", e, this.getClass().getSimpleName());
		}
	}

	// Hides the on-screen keyboard only when some view has focus, because the window token is
	// taken from that view.
	public final void hideSoftInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	// Bound to the keypad copy button, which initialize labels Clear. It sets the selected line to
	// zero in every unit, so with two units the text becomes "0/0" and the quantity 0. The change
	// is copied into mainOrderDetails and the row's TextView.
	public void onBtnKeyPadCopy(View view) {

		try {
			OrderLines.OrderLine orderLine = detailList.get(selectedIndex);
			
			orderLine.setQuantity(orderLine.getDefaultQuantity());
			
			resetDisplayQty(orderLine);

			double quantity = orderLine.getDefaultQuantity();

			Button btnKeyPadCopy = ((Button) findViewById(R.id.btnKeyPadCopy));
			setKeypadText("0");
			
			ArrayList<UnitOption> unitOptionList = orderLine.getUnitOptions();

			String sQtyValue = "0";

			for (int i = 0; i < unitOptionList.size(); i++) {
				if (i > 0) {
					sQtyValue += "/0";
				}
			}
			
			orderLine.setDisplayText(sQtyValue);
			orderLine.setQuantity(0);
			detailList.set(selectedIndex, orderLine);
			
			updateMainOrderDetails(orderLine);
			
			((TextView) findViewById(selectedIndex)).setText(sQtyValue);

		} catch (Exception e) {
			FileLogger.logException("btnCopy - onClick", e, this.getClass().getSimpleName());
		}

	}

	// Moves the unit button to the next unit, wrapping from last to first, and resets the keypad
	// to "0". For example, with PCS, BOX and CTN and the button on CTN, it shows PCS and unitIndex
	// becomes 0. Items with one unit or none are left as they are.
	public void onBtnKeyPadUnit(View view) {

		try {

			OrderLines.OrderLine od = detailList.get(selectedIndex);

			ArrayList<OrderLines.UnitOption> unitOptions = new ArrayList<OrderLines.UnitOption>();

			if (od.getUnitOptions() == null || od.getUnitOptions().size() == 0) {
				od.setUnitOptions(UomConverter.getAllBUOMByItemCodeWithFlag(this, od.getItemCode(), od.getItemType(), true));
			}

			unitOptions = od.getUnitOptions();

			if (unitOptions.size() <= 1) {
				return;
			}

			// A View's findViewById also matches the view itself, so this finds the unit button
			// when the clicked view is that button.
			Button btnMainUnit = (Button) view.findViewById(R.id.btnKeyPadUnit);

			// Read once before the loop, so setting the button text inside the loop cannot cause a
			// second match.
			String sCurrentUnitText = btnMainUnit.getText().toString();

			for (int i = 0; i < unitOptions.size(); i++) {
				if (sCurrentUnitText.equals(unitOptions.get(i).getUnitName())) {
					if (i == unitOptions.size() - 1) {
						btnMainUnit.setText(unitOptions.get(0).getUnitName());
						unitIndex = 0;
					} else {
						btnMainUnit.setText(unitOptions.get(i + 1).getUnitName());
						unitIndex = i + 1;
					}
					
					if (currentValue == "") {
						currentValue = "0";
					}

					setKeypadText("0");
					valueChanged = true;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("setUnit", ex, this.getClass().getSimpleName());
		}
	}

	// Copies mainOrderDetails into the target list by item number. A line above zero replaces the
	// first match or is appended; a line at zero removes the first match; a negative line is left
	// as it is. The method returns true only when something was appended, not when a line was
	// replaced or removed. Transaction types other than the default mode and 2 write nothing.
	public final boolean saveData() {
		
		boolean changeRegistered = false;
		
		try {

			OrderLines.OrderLine orderLine;
			boolean isSavedInPO = false, isSavedInInvoice = false;

			for (int i = 0; i < mainOrderDetails.size(); i++) {
				orderLine = mainOrderDetails.get(i);

				if (orderLine.getOrderQuantity() > 0) {
					if (transactionType == FlagHolder.defaultMode) {

						isSavedInPO = false;

						for (int j = 0; j < OrderTaking.orderLines.size(); j++) {
							if (OrderTaking.orderLines.get(j).getItemNumber().equals(orderLine.getItemNumber())) {
								OrderTaking.orderLines.set(j, orderLine);
								isSavedInPO = true;
								break;
							}
						}

						if (isSavedInPO == false) {
							OrderTaking.orderLines.add(orderLine);
							changeRegistered = true;
						}
					} else if (transactionType == 2) {

						isSavedInInvoice = false;

						for (int j = 0; j < InvoiceSales.mainOrderList.size(); j++) {
							if (InvoiceSales.mainOrderList.get(j).getItemNumber().equals(orderLine.getItemNumber())) {
								InvoiceSales.mainOrderList.set(j, orderLine);
								isSavedInInvoice = true;
								break;
							}
						}

						if (isSavedInInvoice == false) {
							
							InvoiceSales.mainOrderList.add(orderLine);
							
							changeRegistered = true;
						}
					}
				} else if (orderLine.getOrderQuantity() == 0) {
					if (transactionType == FlagHolder.defaultMode) {
						for (int j = 0; j < OrderTaking.orderLines.size(); j++) {
							if (OrderTaking.orderLines.get(j).getItemNumber().equals(orderLine.getItemNumber())) {
								OrderTaking.orderLines.remove(j);
								break;
							}
						}
					} else if (transactionType == 2) {
						for (int j = 0; j < InvoiceSales.mainOrderList.size(); j++) {
							if (InvoiceSales.mainOrderList.get(j).getItemNumber().equals(orderLine.getItemNumber())) {
								InvoiceSales.mainOrderList.remove(j);
								break;
							}
						}
					}
				}

			}

		} catch (Exception ex) {
			FileLogger.logException("saveData", ex, PremiumOrder.class.getSimpleName());
		}
		
		return changeRegistered;
	}

	// Caches the row views of one list row so getGroupView does not look them up on every redraw.
	public class GroupViewHolder {
		public TextView nameView;
		public TextView codeView;
		public TextView totalView;
		public TextView qtyView;
		public LinearLayout row1Layout;
		public LinearLayout row2Layout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, not its key repeats. The press closes, in this
		// order, the open keypad, the expanded search view, and finally asks before leaving.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			try {
				if (keypadLayout.getVisibility() == View.VISIBLE) {

					keypadLayout.setVisibility(View.GONE);
					selectedGroup = 0;
					if (expandedGroup != -1) {
						expandableList.collapseGroup(expandedGroup);
					}
					expandedGroup = -1;
					// The search text is kept while the search view is still open, so the current
					// filter stays in force.
					if (!headerToolbar.hasExpandedActionView()) {
						searchText = "";
					}
					footerToolbar.setVisibility(View.VISIBLE);
				} else if (headerToolbar.hasExpandedActionView()) {
					headerToolbar.collapseActionView();
					searchText = "";
				} else {

					// Leaving this way does not save; only saveOrder writes lines to the target
					// list.
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_DoUWantGoBack))
							.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									FileLogger.writeTaggedLog(" Do you want to go back - Yes clicked", this.getClass().getSimpleName(), 3, "NAV");
									((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
									finish();
								}
							}).setNegativeButton(getString(R.string.Msg_No), null).show();
				}
				return true;
			} catch (Exception e) {
				FileLogger.logException("onKeyDown", e, PremiumOrder.this.getClass().getSimpleName());
				return false;
			}
		}

		return false;
	}

	// Builds the list to show from mainOrderDetails. Category 6 keeps lines with a quantity above
	// zero that match the search, if there is one. A numbered category with search text keeps
	// matching lines of that item type, and with no search text keeps lines of that type, with
	// type 5 also needing available stock. With no category, search text keeps any matching line;
	// with neither search nor category, the whole list is shown. For example, category "4" and
	// empty search show only item type 4.
	public final void filterData() {

		if (mainOrderDetails != null) {

			ArrayList<OrderLines.OrderLine> filteredDetails = new ArrayList<OrderLines.OrderLine>();

			OrderLines.OrderLine orderLine;

			String categoryCodeValue;
			try {

				// The All entry stores the Msg_All text as its number; this turns it into "0" for
				// the checks below.
				if (categoryCode.equals(getString(R.string.Msg_All))) {
					categoryCodeValue = "0";
				}
				else {
					categoryCodeValue = categoryCode;
				}


				for (int i = 0; i < mainOrderDetails.size(); i++) {
					orderLine = mainOrderDetails.get(i);

					if (AppUtils.parseIntSafe(categoryCodeValue) == 6) {
						if ((!searchText.equals("") && wildCardFilter(orderLine) && orderLine.getOrderQuantity() > 0) || (searchText.equals("") && orderLine.getOrderQuantity() > 0)) {
							filteredDetails.add(orderLine);
						}
					}
					else if (!searchText.equals("") && wildCardFilter(orderLine) && !categoryCodeValue.equalsIgnoreCase("0")) {
						if (orderLine.getItemType() == AppUtils.parseIntSafe(categoryCodeValue)) {
							filteredDetails.add(orderLine);
						}
					}
					else if (!searchText.equals("") && wildCardFilter(orderLine) && categoryCodeValue.equalsIgnoreCase("0")) {						
						filteredDetails.add(orderLine);
					}
					else if (searchText.equals("") && !categoryCodeValue.equalsIgnoreCase("0") && orderLine.getItemType() == AppUtils.parseIntSafe(categoryCodeValue) && ((AppUtils.parseIntSafe(categoryCodeValue) == 5 && orderLine.getAvailableQty() > 0) || (AppUtils.parseIntSafe(categoryCodeValue) != 5)) ) {
						filteredDetails.add(orderLine);
					}

				}

				if (searchText.equals("") && categoryCodeValue.equalsIgnoreCase("0")) {
					showDetails(mainOrderDetails);
				} else {
					showDetails(filteredDetails);
				}

			}

			catch (Exception e) {
				FileLogger.logException("filterdData", e, this.getClass().getSimpleName());
			}
		}
	}

	// Splits the search text on spaces; every word must appear, ignoring case with US rules, in
	// the group code, item code or unit of measure. For example, "ab 12" matches item code
	// "AB-12X". The first word that appears nowhere ends the check with false.
	public final boolean wildCardFilter(OrderLine od) {
		boolean returnFlag = false;

		try {

			String strings[];

			if (String.valueOf(searchText).contains(" ")) {
				strings = String.valueOf(searchText).split(" ");
			} else {
				strings = new String[1];
				strings[0] = String.valueOf(searchText);
			}

			for (String str : strings) {
				String category = "";
				// A null field raises an exception caught here, which leaves that field as "" and
				// logs it instead of failing the whole check.
				try {
					category = od.getGroupCode().toUpperCase(Locale.US);
				} catch (Exception ex) {
					FileLogger.logException("wildCardFilter Str1", ex, this.getClass().getSimpleName());
				}

				String name = "";
				try {
					name = od.getItemCode().toUpperCase(Locale.US);
				} catch (Exception ex) {
					FileLogger.logException("wildCardFilter Str2", ex, this.getClass().getSimpleName());
				}

				String scode = "";

				try {
					scode = od.getUnitOfMeasure().toUpperCase(Locale.US);
				} catch (Exception ex) {
					FileLogger.logException("wildCardFilter Str3", ex, this.getClass().getSimpleName());
				}

				// An empty word, as from a double space, is contained in any string, so it never
				// excludes a line.
				if (((category).contains((str).toUpperCase(Locale.US)) || (name).contains((str).toUpperCase(Locale.US)) || (scode).contains((str).toUpperCase(Locale.US)))) {
					returnFlag = true;
				} else {
					returnFlag = false;
					break;
				}
			}

		} catch (Exception ex) {
			FileLogger.logException("wildCardFilter", ex, PremiumOrder.class.getSimpleName());
		}

		return returnFlag;
	}

	@Override
	public void onSearchQueryChanged(String val) {
		
		// The list is rebuilt below and selectedIndex may then point to another row, so the keypad
		// is closed first.
		if (keypadLayout.getVisibility() == View.VISIBLE) {

			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);
		}
		
		searchText = val;
		filterData();
	}


	// Swiping left saves in the same way as the next menu item.
	@Override
	public void onSwipeLeft() {
		saveOrder();
	}

	// Swiping right leaves without saving, after the same confirmation as the back key.
	@Override
	public void onSwipeRight() {

		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_DoUWantGoBack))
				.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FileLogger.writeTaggedLog(" Do you want to go back - Yes clicked", this.getClass().getSimpleName(), 3, "NAV");
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						finish();
					}
				}).setNegativeButton(getString(R.string.Msg_No), null).show();
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {

		try {

			// Returns true for the two handled items, and false for any other id so it can be
			// handled elsewhere.
			switch (item.getItemId()) {
				case R.id.item_next:
					saveOrder();
					break;

				case R.id.item_filter:

					openFilterScreen(1);
					break;

				default:
					return false;
			}

		} catch (Exception ex) {
			FileLogger.logException("onToolBarMenuItemSelected", ex, this.getClass().getSimpleName());
		}

		return true;
	}
	
	// Runs saveData on a worker thread behind a modal dialog, then on the UI thread closes the
	// screen with RESULT_OK. RESULT_OK is sent whether or not anything was added.
	public void saveOrder() {
		
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.Msg_saving), true, false);
			new Thread(new Runnable() {
				public void run() {

					try {

						PremiumOrder.this.saveData();
	
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								PremiumOrder.this.setResult(RESULT_OK);
								PremiumOrder.this.finish();
							}
						});

					} catch (Exception e) {
						FileLogger.logException("onCreate - run", e, this.getClass().getSimpleName());
					}
				}
			}).start();
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex, PremiumOrder.class.getSimpleName());
		}
	}

	// Applies keypad input to the selected line. With several units the input replaces the segment
	// at unitIndex, and the quantity is the sum of each segment times its unit's numerator over
	// its denominator. For example, with units of 12/1 and 1/1, display "0/0", unitIndex 0 and
	// input "2", the text becomes "2/0" and the quantity 2×12 + 0 = 24. With one unit, a
	// numerator-to-denominator ratio above 1 scales the input, so a ratio of 6 turns "3" into 18.
	@Override
	public void onValueChanged(String val) {
		
		try {
			OrderLines.OrderLine od = null;
			double quantity = 0;

			// Typing a point on an empty entry arrives as "0."; turning it into "." lets the
			// zero-segment case below store it as "0.".
			if (val.equals("0.")) {
				val = ".";
			}

			od = detailList.get(selectedIndex);

			if (val != null) {

				if (od.getDisplayText().contains("/")) {
					String displayValues[] = od.getDisplayText().split("/");

					ArrayList<OrderLines.UnitOption> unitOptionList = od.getUnitOptions();

					if (unitIndex <= (displayValues.length - 1)) {

						if (AppUtils.parseDoubleSafe(displayValues[unitIndex]) == 0 && val.equals(".")) {
							displayValues[unitIndex] = "0.";
						} else if (AppUtils.parseDoubleSafe(displayValues[unitIndex]) == 0) {
							displayValues[unitIndex] = val;
						} else if (valueChanged) {
							displayValues[unitIndex] = val;
						} else {
							displayValues[unitIndex] = val;
						}

						valueChanged = false;
					}

					String sQtyValue = "";

					for (int i = 0; i < displayValues.length; i++) {
						OrderLines.UnitOption unitOption = unitOptionList.get(i);

						quantity += (((AppUtils.parseDoubleSafe(displayValues[i])) * unitOption.getNumerator()) / unitOption.getDenominator());

						if (i == 0) {
							sQtyValue = displayValues[i];
						} else {
							sQtyValue += "/" + displayValues[i];
						}
					}

					val = sQtyValue;

				} else {

					ArrayList<OrderLines.UnitOption> unitOptionList = od.getUnitOptions();

					quantity = AppUtils.parseDoubleSafe(val);
					setKeypadText(AppUtils.trimTrailingZeros(quantity, 2));
					
					if (unitOptionList != null && unitOptionList.size() == 1) {
						UnitOption uo = unitOptionList.get(0);
						if (((uo.getNumerator()) / (uo.getDenominator())) > 1) {							
							quantity = AppUtils.parseDoubleSafe(val) * uo.getNumerator() / uo.getDenominator();
						}						
					}
					freshInput = false;
				}
			}

			// For invoices, the new quantity in stock units is quantity × stockQuantity ÷
			// denominator, floored. Added to the amount text of other open invoice lines for the
			// item, it must not exceed van stock. For example, 24 × 1 ÷ 1 = 24 with 10 already
			// invoiced and 30 in stock gives 34 > 30, so the change is refused with a notice and
			// nothing is updated.
			if (transactionType == 2) {

				double newtotalQty = ((quantity * od.getStockQuantity()) / (od.getDenominator()));
				newtotalQty = AppUtils.roundValue(Math.floor(newtotalQty), 3);

				double availableQty = DbCommon.getVanStockByItemNumber(PremiumOrder.this, od.getItemNumber());

				double existingTotalQty = 0.0;

				for (int i = 0; i < InvoiceSales.mainOrderList.size(); i++) {
					OrderLine orderline = InvoiceSales.mainOrderList.get(i);
					if (orderline.getOrderQuantity() > 0.0 && orderline.getItemNumber().equals(od.getItemNumber()) && orderline.getLineStatus() == 0) {

						existingTotalQty = existingTotalQty + AppUtils.parseDoubleSafe(orderline.getAmountText());
					}
				}
				if (availableQty >= (existingTotalQty + newtotalQty)) {
					
					od.setDisplayText(val);
					od.setQuantity(quantity);
					
					((TextView) findViewById(selectedIndex)).setText(val);
					
					detailList.set(selectedIndex, od);
				} else {

					Toast.makeText(PremiumOrder.this, getString(R.string.LblText_NoStock) + " - " + od.getItemCode(), Toast.LENGTH_LONG).show();

					return;
				}

			} else {
				
				od.setDisplayText(val);
				od.setQuantity(quantity);
				
				((TextView) findViewById(selectedIndex)).setText(val);
				
				detailList.set(selectedIndex, od);
			}
			
			// detailList may be a filtered list, so the line is written back to mainOrderDetails,
			// which saveData reads.
			updateMainOrderDetails(od);
			
		} catch (Exception e) {
			FileLogger.logException("setValue", e, PremiumOrder.class.getSimpleName());
		}
	}

	// Replaces the first line in mainOrderDetails with the same item number; when none matches,
	// nothing changes.
	public final void updateMainOrderDetails(OrderLines.OrderLine od) {
		
		try {
			for (int i = 0; i < mainOrderDetails.size(); i++) {
				if (mainOrderDetails.get(i).getItemNumber().equals(od.getItemNumber())) {
					mainOrderDetails.set(i, od);
					return;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("updateMainOrderDetails", ex, this.getClass().getSimpleName());
		}
	}

	// Lowers the active unit segment, or the keypad value for a single unit, by one, stopping at
	// 0. It then sends the result through onValueChanged so totals and the invoice stock check
	// apply as for typed input.
	@Override
	public void btnKeyPadMinus(View view) {

		try {
			OrderLines.OrderLine od = detailList.get(selectedIndex);

			resetDisplayQty(od);

			double quantity = 0d;
			boolean invalidVal = false;

			if (od.getDisplayText().contains("/")) {
				String valArr[] = od.getDisplayText().split("/");

				// The segment for the currently selected unit is the one decremented; other unit
				// segments stay as they are.
				quantity = AppUtils.parseDoubleSafe(valArr[unitIndex]);

				quantity = quantity - 1;

				if (quantity < 0) {
					invalidVal = true;
				}
			} else {
				EditText edt = (EditText) findViewById(R.id.edtKeypadValue);

				if (edt != null) {
					
					freshInput = true;

					quantity = AppUtils.parseFloatSafe(edt.getText().toString()) - 1.0F;

					if (quantity < 0) {
						invalidVal = true;
					}
				}
			}

			if (invalidVal) {
				quantity = 0d;
			}
			
			valueChanged = true;
			
			// String.valueOf on a double gives "3.0" for 3; the ".0" is removed so onValueChanged
			// gets "3", while "2.5" passes through unchanged.
			String s = String.valueOf(quantity);
			
			if (s.endsWith(".0")) {
				s= s.substring(0, s.length() - 2);
			}
			
			onValueChanged(s);
			
		} catch (Exception e) {
			FileLogger.logException("btnKeyPadMinus", e, this.getClass().getSimpleName());
		}
	}

	// Raises the active segment or keypad value by one with no upper limit here; for invoices,
	// onValueChanged can still refuse the result for lack of stock.
	@Override
	public void btnKeyPadPlus(View view) {

		try {
			OrderLines.OrderLine od = detailList.get(selectedIndex);

			resetDisplayQty(od);

			double quantity = 0;
			
			if (od.getDisplayText().contains("/")) {
				String valArr[] = od.getDisplayText().split("/");

				// The segment for the currently selected unit is the one incremented; other unit
				// segments stay as they are.
				quantity = AppUtils.parseDoubleSafe(valArr[unitIndex]);

				quantity = quantity + 1;
				
			} else {

				EditText edt = (EditText) findViewById(R.id.edtKeypadValue);

				if (edt != null) {
					
					freshInput = true;
					
					quantity = AppUtils.parseFloatSafe(edt.getText().toString()) + 1.0F;
				}
			}
			
			valueChanged = true;
			
			String s = String.valueOf(quantity);
			
			if (s.endsWith(".0")) {
				s= s.substring(0, s.length() - 2);
			}
			
			onValueChanged(s);
			
		} catch (Exception e) {
			FileLogger.logException("btnKeyPadPlus", e, this.getClass().getSimpleName());
		}
	}

	// Removes the last character of the active unit segment, or of the whole text for a single
	// unit. An emptied value becomes "0" and a trailing point is dropped, so "12" becomes "1",
	// "1.5" becomes "1", and "0" stays "0". The quantity is then recomputed in the same way as in
	// onValueChanged and stored directly.
	@Override
	public void btnKeyPadBackSpace(View view) {
		try {
			
			OrderLines.OrderLine od = detailList.get(selectedIndex);
			
			resetDisplayQty(od);

			String val;
			double value = 0;
			
			if (od.getDisplayText().contains("/")) {
				String displayValues[] = od.getDisplayText().split("/");

				if (unitIndex <= (displayValues.length - 1)) {
					val = displayValues[unitIndex];
					val = val.substring(0, val.length() - 1);

					if (val.length() != 0) {

						if (val.endsWith(".")) {
							// Replacing the point with a space and trimming removes a trailing
							// point; a point in the middle of the value cannot remain here because
							// only the last character was cut.
							val = (val.replace(".", " ")).trim();
						}
					}
					else {
						val = "0";
					}

					displayValues[unitIndex] = val;
				}

				ArrayList<OrderLines.UnitOption> unitOptionList = od.getUnitOptions();

				String sQtyValue = "";
				value = 0;

				for (int i = 0; i < displayValues.length; i++) {
					OrderLines.UnitOption unitOption = unitOptionList.get(i);

					value += (((AppUtils.parseDoubleSafe(displayValues[i])) * unitOption.getNumerator()) / unitOption.getDenominator());

					if (i == 0) {
						sQtyValue = displayValues[i];
					} else {
						sQtyValue += "/" + displayValues[i];
					}
				}

				// Splitting the joined text again gives one entry per unit, in the same order as
				// the unit options.
				String joinedValues[] = sQtyValue.split("/");

				unitOptionList = od.getUnitOptions();

				Button btnMainUnit = (Button) findViewById(R.id.btnKeyPadUnit);

				// The keypad shows the segment of the unit named on the unit button, so the entry
				// matches the unit being edited.
				for (int i = 0; i < joinedValues.length; i++) {
					if (unitOptionList.get(i).getUnitName().equals(btnMainUnit.getText().toString())) {
						setKeypadText(displayValues[i]);
						freshInput = false;
					}
				}

				val = sQtyValue;

			} else {
				
				val = od.getDisplayText();

				val = val.substring(0, val.length() - 1);

				if (val.length() != 0) {
					if (val.endsWith(".")) {
						val = (val.replace(".", " ")).trim();
					}
				}
				else {
					val = "0";
				}
				
				value = AppUtils.parseDoubleSafe(val);

				ArrayList<OrderLines.UnitOption> unitOptionList = od.getUnitOptions();

				if (unitOptionList != null && unitOptionList.size() == 1) {
					UnitOption uo = unitOptionList.get(0);
					if (((uo.getNumerator()) / (uo.getDenominator())) > 1) {
						value = value * uo.getNumerator() / uo.getDenominator();
					}
				}

				setKeypadText(val);
				freshInput = false;
			}			

			od.setDisplayText(val);
			od.setQuantity(value);

			((TextView) findViewById(selectedIndex)).setText(val);
			
			detailList.set(selectedIndex, od);
			
			updateMainOrderDetails(od);
			
		} catch (Exception e) {
			FileLogger.logException("btnKeyPadBackSpace", e, this.getClass().getSimpleName());
		}
	}

	// Closes the keypad before filtering, because the rebuilt list can move the selected row.
	public void ontvSpnCategoryClick(View view) {

		if (keypadLayout.getVisibility() == View.VISIBLE)  {
			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);
		}

		openFilterScreen(1);

	}

	// Opens the filter screen with categoryList as its single level, preselecting the current
	// category, or the first entry when none is chosen. Its result comes back as request code 1 to
	// onActivityResult.
	public final void openFilterScreen(int selectedTab) {
		try {

			ArrayList<String> stringResult = new ArrayList<String>();

			if (!categoryCode.equals("0") && !categoryCode.equals(getString(R.string.Msg_All))) {
				stringResult.add(categoryCode);
			}
			else {
				stringResult.add(categoryList.get(0).getCategoryNumber());
			}

	   		Intent filterIntent = new Intent(this, FilterHierarchy.class);
			
			// The levels go through a static field on FilterHierarchy rather than the intent, so
			// they must be set before the activity starts.
			FilterHierarchy.hierarchyLevels = new ArrayList<>();
			FilterHierarchy.hierarchyLevels.add(categoryList);
			
			filterIntent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size()); 
			filterIntent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode()); 
			filterIntent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, stringResult);			
			
			filterIntent.putExtra(FilterHierarchy.selectedFilterKey, selectedTab);
			filterIntent.putExtra(FilterHierarchy.screenTypeKey, -1);
			
			startActivityForResult(filterIntent, 1);

		} catch (Exception e) {
			FileLogger.logException("btnCollapseExpandInfo", e, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a filter result, the entry with key 0 gives the new category code, and the label
		// shows that code's description from categoryList. The list is then refiltered; a
		// cancelled filter changes nothing.
		if (requestCode == 1) {// Filter Response
			if (resultCode == RESULT_OK) {
				ArrayList<FilterHierarchy.FilterResponse> responseData = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

				for (FilterHierarchy.FilterResponse item : responseData) {
					if (item.getKey().intValue() == 0) {
						categoryCode = item.getValue();
						for (DbCategoryBase dbCategoryModel : categoryList) {
							if (dbCategoryModel.getCategoryNumber().equals(categoryCode)) {
								categoryView.setText(dbCategoryModel.getCategoryDescription());
								break;
							}
						}
					}
				}

				filterData();
			}
		}

	}
}
