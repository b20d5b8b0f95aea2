/*
 * Shows one stock row, either an item or a category, and lets the user edit its quantities and
 * competitor entries. The row comes from static lists at the index
 * MerchandiseStockDetailsMain.itemPosition: MerchandiseStockCheck for screen type 1, or
 * MerchandiseReplenish for screen type 2. initViews binds every field to a static reference and
 * picks the item or category layout from the BRAND_OR_ITEM extra. It then loads the row into the
 * fields and, for screen type 2, makes all but one quantity field read-only. Numeric fields are
 * typed through the inherited keypad: touching a field stores its id in keypadFlags, and
 * onValueChanged writes each keypad value into that field. The static save methods copy the same
 * static fields back into the row, so they depend on a bound instance.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.model.OrderLines;
import app.core.model.OrderLines.UnitOption;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * keypadLayout, keypadFlags and the onValueChanged callback are not declared in this class; they
 * come from the CustomKeypad superclass and tie the on-screen keypad to whichever field was
 * touched last.
 */
public class MerchandiseStockDetails extends CustomKeypad {

	/**
	 * Position of the edited row in the chosen source list. A value of -1 means there is no row,
	 * and it turns the category load, both saves and the OOS button into no-ops. It is static so
	 * the static save methods can read it.
	 */
	public static int itemIndex = -1;
	/**
	 * The view references are static so that saveItemValues and saveCategoryValues can read the
	 * fields without an instance. onDestroy nulls them only when they still belong to the closing
	 * instance.
	 */
	public static EditText totalQtyEdit;
	public static EditText pickQtyEdit;
	/**
	 * Holds the MRP in item mode and the total facing in category mode. The show methods switch
	 * the txtFacingOrMRP label to match.
	 */
	public static EditText mrpFacingEdit;

	/**
	 * Three competitor slots, each a free-text name plus a numeric value that is an MRP for items
	 * and a total facing for categories.
	 */
	public static EditText cmp1NameEdit;
	public static EditText cmp1MrpFacingEdit;
	public static EditText cmp2NameEdit;
	public static EditText cmp2MrpFacingEdit;
	public static EditText cmpOtherNameEdit;
	public static EditText cmpOtherMrpFacingEdit;

	public ImageButton oosButton;
	public ImageButton unitButton;
	/**
	 * Static because saveItemValues reads the displayed unit name and stores it on the row.
	 */
	public static TextView unitText;
	/**
	 * Unit choices for the current item, filled only by loadItemValues. It stays null in category
	 * mode, which makes btnUnit return at once.
	 */
	public ArrayList<UnitOption> units = null;
	/**
	 * Index into units of the unit last picked by btnUnit. It starts at 0, so the first click
	 * moves to the second entry.
	 */
	public int unitIndex = 0;

	/**
	 * True selects the category layout and category lists; false selects the item layout and item
	 * lists.
	 */
	public boolean brandOrItem;
	/**
	 * 1 reads and writes the MerchandiseStockCheck lists; 2 reads the MerchandiseReplenish rows,
	 * shows them mostly read-only and saves only one quantity.
	 */
	public static int screenType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppUtils.checkActivityLoaded returns true, the activity finishes before any layout
		// is set, so no static view is bound by this instance.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}

		setContentView(R.layout.merchandise_stockdetails);
		setupToolbars(false, false, true, false, false, new int[]{}, new int[]{}, this.getString(R.string.TxtTitle_MerchandizeStockDetails));

		// Must run after setContentView, because every findViewById in initViews looks inside
		// merchandise_stockdetails.
		initViews();

	}

	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "MerchandiseStockDetails - onDestroy");
		// Drops the static view references only when they still belong to this instance.
		if (totalQtyEdit == findViewById(R.id.etTotalQty)) {
			totalQtyEdit = null;
			pickQtyEdit = null;
			mrpFacingEdit = null;
			cmp1NameEdit = null;
			cmp1MrpFacingEdit = null;
			cmp2NameEdit = null;
			cmp2MrpFacingEdit = null;
			cmpOtherNameEdit = null;
			cmpOtherMrpFacingEdit = null;
			unitText = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Returns true for every key, so no key event reaches the default Activity handling.
			// Only a first Back press acts: it closes the keypad if it is showing, otherwise it
			// finishes. Held-key repeats are ignored.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				if (keypadLayout.getVisibility() == View.VISIBLE)
					keypadLayout.setVisibility(View.GONE);
				else
					finish();
			}
		} catch (Exception ex) {
			AppLogger.logException("onKeyDown", ex, MerchandiseStockDetails.class.getSimpleName());
		}
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void initViews() {
		try {
			// Bound first because every touch and focus listener below shows or hides it.
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);

			// Missing extras fall back to category mode (BRAND_OR_ITEM true) and screen type 1.
			brandOrItem = getIntent().getBooleanExtra("BRAND_OR_ITEM", true);
			int categoryType = getIntent().getIntExtra("CATEGORY_TYPE", 0);
			screenType = getIntent().getIntExtra("SCREEN_TYPE", 1);
			int idNumber = getIntent().getIntExtra("ID_NUMBER", 0);
			// Copied once here, so a later change to MerchandiseStockDetailsMain.itemPosition does
			// not move this screen to another row.
			itemIndex = MerchandiseStockDetailsMain.itemPosition;

			totalQtyEdit = (EditText) findViewById(R.id.etTotalQty);
			// Resets the keypad display to "0", records this field's id in keypadFlags so
			// onValueChanged knows where to write, shows the keypad and focuses the field.
			// Returning true consumes the touch, so the EditText's own touch handling does not
			// run. The other numeric fields below repeat this pattern with their own ids.
			totalQtyEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
					keypadFlags = totalQtyEdit.getId();
					keypadLayout.setVisibility(View.VISIBLE);
					totalQtyEdit.requestFocus();
					return true;
				}
			});
			// Hides the keypad on every focus change, gained or lost, so moving focus away from a
			// numeric field closes the keypad.
			totalQtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					keypadLayout.setVisibility(View.GONE);
				}
			});

			pickQtyEdit = (EditText) findViewById(R.id.etPickQty);
			pickQtyEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
					keypadFlags = pickQtyEdit.getId();
					keypadLayout.setVisibility(View.VISIBLE);
					pickQtyEdit.requestFocus();
					return true;
				}
			});
			pickQtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					keypadLayout.setVisibility(View.GONE);
				}
			});

			mrpFacingEdit = (EditText) findViewById(R.id.etMRPFacing);
			mrpFacingEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
					keypadFlags = mrpFacingEdit.getId();
					keypadLayout.setVisibility(View.VISIBLE);
					mrpFacingEdit.requestFocus();
					return true;
				}
			});
			mrpFacingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					keypadLayout.setVisibility(View.GONE);
				}
			});

			cmp1NameEdit = (EditText) findViewById(R.id.etCmp1Name);
			// The name fields take text from the soft keyboard rather than the keypad. Any focus
			// change on them, in or out, asks the InputMethodManager to hide the soft keyboard for
			// this field's window.
			cmp1NameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cmp1NameEdit.getWindowToken(), 0);
				}
			});

			cmp1MrpFacingEdit = (EditText) findViewById(R.id.etCmp1MRPFacing);
			cmp1MrpFacingEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
					keypadFlags = cmp1MrpFacingEdit.getId();
					keypadLayout.setVisibility(View.VISIBLE);
					cmp1MrpFacingEdit.requestFocus();
					return true;
				}
			});
			cmp1MrpFacingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					keypadLayout.setVisibility(View.GONE);
				}
			});

			cmp2NameEdit = (EditText) findViewById(R.id.etCmp2Name);
			cmp2NameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cmp2NameEdit.getWindowToken(), 0);
				}
			});

			cmp2MrpFacingEdit = (EditText) findViewById(R.id.etCmp2MRPFacing);
			cmp2MrpFacingEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
					keypadFlags = cmp2MrpFacingEdit.getId();
					keypadLayout.setVisibility(View.VISIBLE);
					cmp2MrpFacingEdit.requestFocus();
					return true;
				}
			});
			cmp2MrpFacingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					keypadLayout.setVisibility(View.GONE);
				}
			});

			cmpOtherNameEdit = (EditText) findViewById(R.id.etCmpOtherName);
			cmpOtherNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(cmpOtherNameEdit.getWindowToken(), 0);
				}
			});

			cmpOtherMrpFacingEdit = (EditText) findViewById(R.id.etCmpOtherMRPFacing);
			cmpOtherMrpFacingEdit.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					((EditText) findViewById(R.id.edtKeypadValue)).setText("0");
					keypadFlags = cmpOtherMrpFacingEdit.getId();
					keypadLayout.setVisibility(View.VISIBLE);
					cmpOtherMrpFacingEdit.requestFocus();
					return true;
				}
			});
			cmpOtherMrpFacingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					keypadLayout.setVisibility(View.GONE);
				}
			});

			// Looked up after all text fields, because the show methods called below change the
			// visibility of these buttons and of unitText.
			oosButton = (ImageButton) findViewById(R.id.imageButtonOOS);
			unitButton = (ImageButton) findViewById(R.id.imageButtonUNIT);
			unitText = (TextView) findViewById(R.id.txtUnit);

			// The show method must run before the load method, and both need every field above
			// already bound; a field left null here would stop the load with an exception caught
			// below.
			if (brandOrItem) {
				showCategoryControls();
				loadCategoryValues();
			} else {
				showItemControls();
				loadItemValues();
			}

			// Runs after the show methods, so the buttons it hides stay hidden.
			if (screenType == 2) setFieldsReadOnly();
		} catch (Exception ex) {
			// Any exception is logged and the remaining steps are skipped, so the screen can open
			// partly set up.
			AppLogger.logException("initialise", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Disables every field except the one that saves write back in replenish mode. totalQtyEdit
	 * stays editable in item mode, and mrpFacingEdit stays editable in category mode.
	 */
	public final void setFieldsReadOnly() {
		pickQtyEdit.setEnabled(false);
		pickQtyEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		cmp1NameEdit.setEnabled(false);
		cmp1NameEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		cmp1MrpFacingEdit.setEnabled(false);
		cmp1MrpFacingEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		cmp2NameEdit.setEnabled(false);
		cmp2NameEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		cmp2MrpFacingEdit.setEnabled(false);
		cmp2MrpFacingEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		cmpOtherNameEdit.setEnabled(false);
		cmpOtherNameEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		cmpOtherMrpFacingEdit.setEnabled(false);
		cmpOtherMrpFacingEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		if (!brandOrItem) {
			mrpFacingEdit.setEnabled(false);
			mrpFacingEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
		}
		// INVISIBLE rather than GONE keeps the buttons' space in the layout, so the other controls
		// do not shift.
		oosButton.setVisibility(View.INVISIBLE);
		unitButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Item layout: everything is shown, including the total quantity field, its label, the OOS and
	 * unit buttons and the unit text, and the shared value column is labelled "MRP".
	 */
	public final void showItemControls() {
		try {
			totalQtyEdit.setVisibility(View.VISIBLE);
			pickQtyEdit.setVisibility(View.VISIBLE);
			mrpFacingEdit.setVisibility(View.VISIBLE);
			cmp1NameEdit.setVisibility(View.VISIBLE);
			cmp1MrpFacingEdit.setVisibility(View.VISIBLE);
			cmp2NameEdit.setVisibility(View.VISIBLE);
			cmp2MrpFacingEdit.setVisibility(View.VISIBLE);
			cmpOtherNameEdit.setVisibility(View.VISIBLE);
			cmpOtherMrpFacingEdit.setVisibility(View.VISIBLE);
			oosButton.setVisibility(View.VISIBLE);
			unitButton.setVisibility(View.VISIBLE);
			unitText.setVisibility(View.VISIBLE);

			// The shared column caption is set in code, so the same layout serves both modes.
			TextView textView = (TextView) findViewById(R.id.txtFacingOrMRP);
			textView.setText("MRP");
			textView = (TextView) findViewById(R.id.txtQty);
			textView.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			AppLogger.logException("visibleControlByItem", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Category layout: the quantity field, its label, the unit text and both buttons become
	 * INVISIBLE, and the shared column is labelled "Facing", since categories carry no unit or
	 * stock count.
	 */
	public final void showCategoryControls() {
		try {
			totalQtyEdit.setVisibility(View.INVISIBLE);
			pickQtyEdit.setVisibility(View.VISIBLE);
			mrpFacingEdit.setVisibility(View.VISIBLE);
			cmp1NameEdit.setVisibility(View.VISIBLE);
			cmp1MrpFacingEdit.setVisibility(View.VISIBLE);
			cmp2NameEdit.setVisibility(View.VISIBLE);
			cmp2MrpFacingEdit.setVisibility(View.VISIBLE);
			cmpOtherNameEdit.setVisibility(View.VISIBLE);
			cmpOtherMrpFacingEdit.setVisibility(View.VISIBLE);
			oosButton.setVisibility(View.INVISIBLE);
			unitButton.setVisibility(View.INVISIBLE);

			TextView textView = (TextView) findViewById(R.id.txtFacingOrMRP);
			textView.setText("Facing");
			textView = (TextView) findViewById(R.id.txtQty);
			textView.setVisibility(View.INVISIBLE);
			unitText.setVisibility(View.INVISIBLE);
		} catch (Exception ex) {
			AppLogger.logException("visibleControlByCategory", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Fills the item fields from the row at itemIndex, passing each numeric value through
	 * AppUtils.truncateToPrecision with 2. For screen type 1 the quantity field shows the total
	 * quantity before the visit; for screen type 2 it shows the row's extra quantity A instead. It
	 * also builds the unit list for btnUnit.
	 */
	public final void loadItemValues() {
		try {
			if (screenType == 1) {
				units = UomConverter.getBUOMListByItemCode(this, MerchandiseStockCheck.itemStockList.get(itemIndex).getItemCode(), true);
				// Runs after units is assigned, because addDefaultUnits appends to that list. The
				// two fixed options therefore come last in the btnUnit cycle.
				addDefaultUnits();
				// Shows the unit already stored on the row, not units[0], so unitIndex and the
				// displayed unit can differ until the first btnUnit click.
				unitText.setText(MerchandiseStockCheck.itemStockList.get(itemIndex).getUnitsOfMeasure());

				if (itemIndex == -1) return;
				totalQtyEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.itemStockList.get(itemIndex).getTotalQtyBefore(), 2));
				mrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.itemStockList.get(itemIndex).getMrp(), 2));
				pickQtyEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.itemStockList.get(itemIndex).getPickQty(), 2));
				cmp1NameEdit.setText(MerchandiseStockCheck.itemStockList.get(itemIndex).getCmp1Name());
				cmp1MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.itemStockList.get(itemIndex).getCmp1Mrp(), 2));
				cmp2NameEdit.setText(MerchandiseStockCheck.itemStockList.get(itemIndex).getCmp2Name());
				cmp2MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.itemStockList.get(itemIndex).getCmp2Mrp(), 2));
				cmpOtherNameEdit.setText(MerchandiseStockCheck.itemStockList.get(itemIndex).getCmpOtherName());
				cmpOtherMrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.itemStockList.get(itemIndex).getCmpOtherMrp(), 2));
			} else if (screenType == 2) {
				units = UomConverter.getBUOMListByItemCode(this, MerchandiseReplenish.itemStockRows.get(itemIndex).getItemCode(), true);
				addDefaultUnits();
				unitText.setText(MerchandiseReplenish.itemStockRows.get(itemIndex).getUnitsOfMeasure());

				if (itemIndex == -1) return;
				// In replenish mode the quantity field carries extra quantity A, the only value
				// saveItemValues writes back for screen type 2.
				totalQtyEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.itemStockRows.get(itemIndex).getExtraQtyA(), 2));
				mrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.itemStockRows.get(itemIndex).getMrp(), 2));
				pickQtyEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.itemStockRows.get(itemIndex).getPickQty(), 2));
				cmp1NameEdit.setText(MerchandiseReplenish.itemStockRows.get(itemIndex).getCmp1Name());
				cmp1MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.itemStockRows.get(itemIndex).getCmp1Mrp(), 2));
				cmp2NameEdit.setText(MerchandiseReplenish.itemStockRows.get(itemIndex).getCmp2Name());
				cmp2MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.itemStockRows.get(itemIndex).getCmp2Mrp(), 2));
				cmpOtherNameEdit.setText(MerchandiseReplenish.itemStockRows.get(itemIndex).getCmpOtherName());
				cmpOtherMrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.itemStockRows.get(itemIndex).getCmpOtherMrp(), 2));
			}
		} catch (Exception ex) {
			AppLogger.logException("getControlValuesByItem", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Category counterpart of loadItemValues. The facing total goes into mrpFacingEdit and
	 * competitor facings into the competitor value fields. For screen type 2, mrpFacingEdit shows
	 * the row's extra quantity A instead.
	 */
	public final void loadCategoryValues() {
		try {
			if (itemIndex != -1) {
				if (screenType == 1) {
					mrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.categoryStockList.get(itemIndex).getTotalFacingBefore(), 2));
					pickQtyEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.categoryStockList.get(itemIndex).getPickQty(), 2));
					cmp1NameEdit.setText(MerchandiseStockCheck.categoryStockList.get(itemIndex).getCmp1Name());
					cmp1MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.categoryStockList.get(itemIndex).getCmp1TotalFacing(), 2));
					cmp2NameEdit.setText(MerchandiseStockCheck.categoryStockList.get(itemIndex).getCmp2Name());
					cmp2MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.categoryStockList.get(itemIndex).getCmp2TotalFacing(), 2));
					cmpOtherNameEdit.setText(MerchandiseStockCheck.categoryStockList.get(itemIndex).getCmpOther());
					cmpOtherMrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseStockCheck.categoryStockList.get(itemIndex).getCmpOtherTotalFacing(), 2));
				} else if (screenType == 2) {
					mrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.categoryStockRows.get(itemIndex).getExtraQtyA(), 2));
					pickQtyEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.categoryStockRows.get(itemIndex).getPickQty(), 2));
					cmp1NameEdit.setText(MerchandiseReplenish.categoryStockRows.get(itemIndex).getCmp1Name());
					cmp1MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.categoryStockRows.get(itemIndex).getCmp1TotalFacing(), 2));
					cmp2NameEdit.setText(MerchandiseReplenish.categoryStockRows.get(itemIndex).getCmp2Name());
					cmp2MrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.categoryStockRows.get(itemIndex).getCmp2TotalFacing(), 2));
					cmpOtherNameEdit.setText(MerchandiseReplenish.categoryStockRows.get(itemIndex).getCmpOther());
					cmpOtherMrpFacingEdit.setText(AppUtils.truncateToPrecision(MerchandiseReplenish.categoryStockRows.get(itemIndex).getCmpOtherTotalFacing(), 2));
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("getControlValuesByCategory", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Copies the item fields back into the row at itemIndex; being static, it reads only static
	 * state. For screen type 1 it stores the location id from
	 * MerchandiseStockDetailsMain.merchLocationId as text, parses each numeric field with
	 * AppUtils.parseDoubleSafe and marks the row selected. For screen type 2 it stores only extra
	 * quantity A.
	 */
	public static void saveItemValues   () {
		try {
			if (itemIndex != -1) {
				if (screenType == 1) {
					MerchandiseStockCheck.itemStockList.get(itemIndex).setMerchLocationId(String.valueOf(MerchandiseStockDetailsMain.merchLocationId));
					// Worked cases for the out-of-stock flag below. "0" stores 0 and sets "1". "5"
					// sets "0". A negative entry changes neither branch. Empty text skips the
					// first branch and leaves the flag as it was, unless parseDoubleSafe returns
					// more than zero.
					MerchandiseStockCheck.itemStockList.get(itemIndex).setTotalQtyBefore(AppUtils.parseDoubleSafe(totalQtyEdit.getText().toString()));
					// an entered quantity of zero marks the item as out of stock
					if (!totalQtyEdit.getText().toString().equals("") && MerchandiseStockCheck.itemStockList.get(itemIndex).getTotalQtyBefore() == 0)
						MerchandiseStockCheck.itemStockList.get(itemIndex).setOutOfStock("1");
					else if (MerchandiseStockCheck.itemStockList.get(itemIndex).getTotalQtyBefore() > 0)
						MerchandiseStockCheck.itemStockList.get(itemIndex).setOutOfStock("0");
					// Saves whatever unit text is on screen, so a unit picked with btnUnit is kept
					// even if the user changes nothing else.
					MerchandiseStockCheck.itemStockList.get(itemIndex).setUnitsOfMeasure(unitText.getText().toString());
					MerchandiseStockCheck.itemStockList.get(itemIndex).setMrp(AppUtils.parseDoubleSafe(mrpFacingEdit.getText().toString()));
					MerchandiseStockCheck.itemStockList.get(itemIndex).setPickQty(AppUtils.parseDoubleSafe(pickQtyEdit.getText().toString()));

					MerchandiseStockCheck.itemStockList.get(itemIndex).setCmp1Name(cmp1NameEdit.getText().toString());
					MerchandiseStockCheck.itemStockList.get(itemIndex).setCmp1Mrp(AppUtils.parseDoubleSafe(cmp1MrpFacingEdit.getText().toString()));
					MerchandiseStockCheck.itemStockList.get(itemIndex).setCmp2Name(cmp2NameEdit.getText().toString());
					MerchandiseStockCheck.itemStockList.get(itemIndex).setCmp2Mrp(AppUtils.parseDoubleSafe(cmp2MrpFacingEdit.getText().toString()));
					MerchandiseStockCheck.itemStockList.get(itemIndex).setCmpOtherName(cmpOtherNameEdit.getText().toString());
					MerchandiseStockCheck.itemStockList.get(itemIndex).setCmpOtherMrp(AppUtils.parseDoubleSafe(cmpOtherMrpFacingEdit.getText().toString()));

					// Marks the row as edited on this screen; only the screen type 1 branch sets
					// it.
					MerchandiseStockCheck.itemStockList.get(itemIndex).setSelected(true);
				} else if (screenType == 2) {
					// Replenish mode saves just the quantity field, which is the one item field
					// setFieldsReadOnly leaves enabled.
					MerchandiseReplenish.itemStockRows.get(itemIndex).setExtraQtyA(AppUtils.parseDoubleSafe(totalQtyEdit.getText().toString()));
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("setValuesByItem", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Category counterpart of saveItemValues. The value typed in mrpFacingEdit becomes the total
	 * facing for screen type 1, or extra quantity A for screen type 2. Competitor names and
	 * facings are saved only for screen type 1.
	 */
	public static void saveCategoryValues() {
		try {
			if (itemIndex != -1) {
				if (screenType == 1) {
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setMerchLocationId(String.valueOf(MerchandiseStockDetailsMain.merchLocationId));
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setTotalFacingBefore(AppUtils.parseDoubleSafe(mrpFacingEdit.getText().toString()));
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setPickQty(AppUtils.parseDoubleSafe(pickQtyEdit.getText().toString()));

					MerchandiseStockCheck.categoryStockList.get(itemIndex).setCmp1Name(cmp1NameEdit.getText().toString());
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setCmp1TotalFacing(AppUtils.parseDoubleSafe(cmp1MrpFacingEdit.getText().toString()));
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setCmp2Name(cmp2NameEdit.getText().toString());
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setCmp2TotalFacing(AppUtils.parseDoubleSafe(cmp2MrpFacingEdit.getText().toString()));
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setCmpOther(cmpOtherNameEdit.getText().toString());
					MerchandiseStockCheck.categoryStockList.get(itemIndex).setCmpOtherTotalFacing(AppUtils.parseDoubleSafe(cmpOtherMrpFacingEdit.getText().toString()));

					MerchandiseStockCheck.categoryStockList.get(itemIndex).setSelected(true);
				} else if (screenType == 2) {
					MerchandiseReplenish.categoryStockRows.get(itemIndex).setExtraQtyA(AppUtils.parseDoubleSafe(mrpFacingEdit.getText().toString()));
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("setValuesByCategory", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Takes the clicked View, the signature Android's XML onClick attribute requires. For screen
	 * type 1 it first stores the quantity currently typed, then shows "0". Trace: with "7" in the
	 * field, the row gets 7 and the field shows 0; a later saveItemValues then stores 0 and, since
	 * the text is not empty, sets out-of-stock to "1".
	 */
	public void btnOOS(View view) {
		try {
			if (itemIndex != -1) {
				if (screenType == 1) {
					MerchandiseStockCheck.itemStockList.get(itemIndex).setMerchLocationId(String.valueOf(MerchandiseStockDetailsMain.merchLocationId));
					MerchandiseStockCheck.itemStockList.get(itemIndex).setTotalQtyBefore(AppUtils.parseDoubleSafe(totalQtyEdit.getText().toString()));
					totalQtyEdit.setText("0");
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("btnOOS", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Steps to the next unit in units and wraps to the start. With three entries, unitIndex goes 0
	 * → 1 → 2 → 0 over three clicks.
	 */
	public void btnUnit(View view) {
		try {
			if (units == null) return;

			// cycle to the next unit, wrapping around at the end of the list
			if (units.size() > unitIndex) {
				unitIndex++;

				if (units.size() == unitIndex) unitIndex = 0;
			}

			unitText.setText(units.get(unitIndex).getUnitName());
			// Writes the chosen unit name straight into MerchandiseStockCheck.itemStockList at
			// once, without waiting for saveItemValues.
			MerchandiseStockCheck.itemStockList.get(itemIndex).setUnitsOfMeasure(units.get(unitIndex).getUnitName());
		} catch (Exception ex) {
			AppLogger.logException("btnUnit", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Called with the keypad's current text. It resolves keypadFlags, the id saved by the last
	 * touched numeric field, back to a view and puts the text there.
	 */
	@Override
	public void onValueChanged(String value) {
		try {
			TextView textView = (TextView) findViewById(keypadFlags);
			// findViewById returns null when keypadFlags matches no view in this layout, for
			// example before any field was touched; in that case the value is dropped.
			if (textView != null) textView.setText(value);
		} catch (Exception ex) {
			AppLogger.logException("setValue", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

	/**
	 * Appends two fixed unit options with codes "KGS" and "LTS", each with level "1", conversion
	 * and base quantity factors of 1 and base flag "1". It adds to the existing units list, so
	 * loadItemValues must assign units first.
	 */
	public final void addDefaultUnits() {
		try {
			OrderLines orderLines = new OrderLines();
			UnitOption unitOption = orderLines.new UnitOption();
			unitOption.setUomLevel("1");
			unitOption.setConversionFactor(1);
			unitOption.setBaseQtyFactor(1);
			unitOption.setBaseUomFlag("1");
			unitOption.setUomCode("KGS");
			// A fresh UnitOption is made for the second entry so the two list items do not share
			// one object.
			units.add(unitOption);

			unitOption = orderLines.new UnitOption();
			unitOption.setUomLevel("1");
			unitOption.setConversionFactor(1);
			unitOption.setBaseQtyFactor(1);
			unitOption.setBaseUomFlag("1");
			unitOption.setUomCode("LTS");
			units.add(unitOption);
		} catch (Exception ex) {
			AppLogger.logException("adddNewUnits", ex, MerchandiseStockDetails.class.getSimpleName());
		}
	}

}
