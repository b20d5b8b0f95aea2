/*
 * Lets the user split each promotion plan's free-good quantity across the items of its product
 * group, then writes the result back into the shared static promotion lists. onCreate reads the
 * intent modes. loadZaldaLix picks the plans to offer from PromotionCalculator.promoLines,
 * dropping lines without enough van stock in one mode, and loadListView shows the first plan's
 * items as rows. Touching a row's quantity opens the keypad, and onValueChanged stores the typed
 * value on that row; btnSpinnerClick saves and checks the shown plan before another can be chosen.
 * goNext checks each offered plan, stores the entered quantities in each promo line's unit price
 * and passes them to applyZaldaLix before closing with RESULT_OK; back with the keypad hidden runs
 * cancelPreviousPromotions, which resets order amounts and clears the shared lists.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.OrderTransaction;
import app.data.PromotionCalculator;
import app.data.PromotionCalculator.ProductGroupItem;
import app.data.PromotionCalculator.PromoLine;
import app.data.RouteSettings;
import app.presales.finalise.InvoiceWriter;
import app.model.PromotionPlan;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CenterToast;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Inherits keypadLayout, footerToolbar, setupToolbars and setKeypadValue from CustomKeypad, and
 * overrides its onValueChanged and handleCustomMenuItem hooks to take keypad input and the
 * toolbar's next item.
 */
public class FreeGoodAdjustment extends CustomKeypad {

	/**
	 * Distinct plan numbers from PromotionCalculator.promoLines, in first-seen order; only the
	 * stock-checking branch of loadZaldaLix reads them.
	 */
	ArrayList<Integer> selectedGroupIds = new ArrayList<Integer>();
	/**
	 * Each entry is {plan number as text, note + "-" + description}; position 0 labels the button
	 * at start and positions match the choices in the plan dialog.
	 */
	ArrayList<String[]> spinnerItems = new ArrayList<String[]>();
	/**
	 * Every row built for any plan shown so far, keyed by item code plus rowId (plan number), so
	 * quantities survive switching plans because loadListView reuses existing rows instead of
	 * recreating them.
	 */
	ArrayList<FreeGoodLine> adjustmentItems = new ArrayList<FreeGoodLine>();
	/**
	 * Without the stock check this holds the first promo line of each plan, aligned with
	 * spinnerItems; with it, every line that passed, so one plan can appear several times.
	 */
	ArrayList<PromoLine> freeGoodItems = new ArrayList<PromoLine>();

	XnappPreSalesMain _appMain;
	/**
	 * Position in visibleItems of the row being edited; stays -1 until a quantity field is
	 * touched, and onValueChanged ignores keypad input while it is -1.
	 */
	int _selectedIndex = -1;
	/** Id of the quantity view of the row being edited; the keypad writes into it. */
	int selectedViewId = -1;
	/**
	 * Rows of the plan now shown, rebuilt by loadListView; they are the same objects held in
	 * adjustmentItems, not copies, so a quantity set here is seen there too.
	 */
	ArrayList<FreeGoodLine> visibleItems = new ArrayList<FreeGoodLine>();
	/**
	 * Stays empty unless the stock branch runs; that branch starts it with the no-stock message
	 * and appends each failing item code followed by a comma.
	 */
	private String errMsg = "";
	/**
	 * Read from the intent; a value of 2 here together with itemTxnMode 1 and the route's
	 * force-GPS-off flag turns on the stock checks in loadZaldaLix.
	 */
	int txnMode = -1;
	byte itemTxnMode = -1;

	Button spinnerButton;
	TextView freeGoodLabel;
	ExpandableListView freeGoodList;
	Spinner promotionSpinner;
	/**
	 * Plan number, as text, last picked in the plan dialog; while empty, the dialog preselects
	 * position 0 and btnSpinnerClick validates freeGoodItems position 0.
	 */
	String selectedGroupCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes the screen at once when AppUtils.checkActivityLoaded reports true, before any
		// layout or lists are built.
		if (AppUtils.checkActivityLoaded(this)) {
			this.finish();
			return;
		}
		setContentView(R.layout.freegood_adjustment_layout);
		setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_FreeGoodAdjust));
		FileLogger.writeTaggedLog("onCreate", FreeGoodAdjustment.class.getSimpleName(), 4, "NAV");

		// Defaults to item transaction type 1 and the FlagHolder default mode when the caller
		// sends no extras.
		itemTxnMode = getIntent().getByteExtra("ItemTransactionType", (byte) 1);
		txnMode = getIntent().getIntExtra("TransactionType", FlagHolder.defaultMode);

		// Order matters: initViews sets _appMain and the views, loadZaldaLix fills the lists, and
		// only then can loadFreeGoodDataSpinner show the first plan.
		initViews();
		loadZaldaLix();
		loadFreeGoodDataSpinner();

		if (txnMode == 2) {
			// With no hyphen in errMsg, indexOf gives -1 and the whole text is tested; an empty
			// errMsg (stock branch not run) shows no alert.
			if (errMsg.substring(errMsg.indexOf("-") + 1).length() > 0) {
				// Drops the comma left after the last appended item code before showing the list.
				if (errMsg.charAt(errMsg.length() - 1) == ',') {
					errMsg = errMsg.substring(0, errMsg.length() - 1);
				}
				new AlertDialog.Builder(FreeGoodAdjustment.this).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.LblText_NoStock)).setMessage(errMsg)
						.setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// OK closes the screen with RESULT_OK only when no line passed the
								// stock check; otherwise the user stays to adjust the lines that
								// did.
								if (freeGoodItems.size() == 0) {
									setResult(RESULT_OK);
									FreeGoodAdjustment.this.finish();
								}
							}
						}).show();
			}
		}

		// _appMain.appVersion is the field applyZaldaLix appends _appMain.region to, and goNext
		// empties it before each apply.
		if (!_appMain.appVersion.isEmpty() || !_appMain.mode.isEmpty())
			AppUtils.showQuotaAlert(this, _appMain.appVersion, _appMain.mode);
	}

	/*** INITIALISE THE CONTROL REFERNCES **/
	private void initViews() {
		try {
			// Exceptions are only logged here, so a failed lookup leaves later view fields null
			// and the calls that use them fail in their own catch blocks.
			_appMain = (XnappPreSalesMain) getApplicationContext();
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			// The keypad starts hidden and the footer shown; touching a quantity swaps them, and
			// back or a valid plan change swaps them back.
			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);
			spinnerButton = (Button) findViewById(R.id.btnSpinnerPromotion);
			freeGoodLabel = (TextView) findViewById(R.id.textViewFreeGood);
			freeGoodList = (ExpandableListView) findViewById(R.id.listView_freeGoodAdjustment);
			promotionSpinner = (Spinner) findViewById(R.id.spinnerPromotion);
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}

	private void loadZaldaLix() {
		selectedGroupIds.clear();
		spinnerItems.clear();
		String PrmItemCode = "";
		//check where forcegpsoff activated,if yes get stk balance
		if (txnMode == 2 && ((RouteSettings.getForceGpsOffFlagValue() == 1) && (itemTxnMode == 1))) {
			// Collects each plan number once so every plan's lines are checked together, plan by
			// plan.
			for (PromoLine prmLs : PromotionCalculator.promoLines) {
				if (!selectedGroupIds.contains(prmLs.getPlanNumber()))//populate spinner item
					selectedGroupIds.add(prmLs.getPlanNumber());
			}
			errMsg = getString(R.string.Msg_NoStock_FreeGood);
			for (int i = 0; i < selectedGroupIds.size(); i++) {
				for (int m = 0; m < PromotionCalculator.promoLines.size(); m++) {
					PromoLine promoLine = PromotionCalculator.promoLines.get(m);
					if (promoLine.getPlanNumber() == selectedGroupIds.get(i)) {
						PrmItemCode = promoLine.getReason();
						// These promo line fields are read as stock on hand (ratio), conversion
						// units (status, comment) and the plan's total free quantity (discount
						// amount).
						double stocqty = promoLine.getRatio();
						double fromQty = AppUtils.parseDoubleSafe(promoLine.getStatus());
						double ttlFreeQty = promoLine.getDiscountAmount();
						double toQty = AppUtils.parseDoubleSafe(promoLine.getComment());
						// Converts the free quantity to stock units, e.g. 6 free with units 1 and
						// 12 needs 6*1/12 = 0.5; a toQty of 0 makes a positive total Infinity, so
						// the item is reported as out of stock.
						double Qty2StockAdjust = ttlFreeQty * fromQty / toQty;

						int promoLevel = promoLine.getType();
						// Collects order lines of type 1, category "1", positive quantity, status
						// 0 and the same level as the promotion.
						ArrayList<OrderLines.OrderLine> committedLines = new ArrayList<OrderLines.OrderLine>();
						for (OrderLines.OrderLine olLine : InvoiceSales.mainOrderList) {
							if (olLine.getLineType() == 1
									&& olLine.getCategoryFlag().trim().equals("1") && olLine.getQty() > 0
									&& (olLine.getStatusFlag() == 0) && (olLine.getLevel() == promoLevel))
								committedLines.add(olLine);
						}
						double orderLineQty = 0;
						// Adds the amount text of committed lines for this promo item, so stock
						// must cover what is already ordered as well.
						for (OrderLines.OrderLine olLine : committedLines) {
							if (olLine.getItemCode().equals(PrmItemCode) && (olLine.getStatusFlag() == 0)
									&& (olLine.getLineType() == promoLine.getType()
									|| olLine.getLineType() == 4
									|| olLine.getLineType() == 5))
								orderLineQty += AppUtils.parseDoubleSafe(olLine.getAmountText());
						}
						if (orderLineQty > 0)
							Qty2StockAdjust += orderLineQty;
						// Example: stock 10, free need 0.5 and 9.8 already ordered gives 10.3,
						// more than 10, so the item goes into errMsg instead of the offered lists.
						if (stocqty < Qty2StockAdjust) {
							errMsg += promoLine.getReason() + ",";
						} else {
							// The first passing line seeds the list; the loop below then finds its
							// plan already present and skips a second entry for it.
							if (spinnerItems.size() == 0)
								spinnerItems.add(new String[]{String.valueOf(promoLine.getPlanNumber()), promoLine.getNote() + "-" + promoLine.getDescription()});
							boolean flg = false;
							for (int v = 0; v < spinnerItems.size(); v++) {
								if (spinnerItems.get(v)[0].equals(String.valueOf(promoLine.getPlanNumber())))//choose the unique plan number alone
									flg = true;
							}
							if (!flg)//populate spinner item
								spinnerItems.add(new String[]{String.valueOf(promoLine.getPlanNumber()), promoLine.getNote() + "-" + promoLine.getDescription()});
							// Every passing line is kept, even when its plan is already in
							// spinnerItems, which is why one plan can occur several times in
							// freeGoodItems.
							freeGoodItems.add(promoLine);
						}
					}
				}
			}
		} else {
			// Only the first line of each plan is taken, so spinnerItems and freeGoodItems stay
			// index-aligned in this branch.
			for (PromoLine prmLs : PromotionCalculator.promoLines) {
				if (!selectedGroupIds.contains(prmLs.getPlanNumber())) {
					selectedGroupIds.add(prmLs.getPlanNumber());
					spinnerItems.add(new String[]{String.valueOf(prmLs.getPlanNumber()), prmLs.getNote() + "-" + prmLs.getDescription()});
					freeGoodItems.add(prmLs);
				}
			}
		}
	}

	private void loadFreeGoodDataSpinner() {
		try {

			/*** LOAD FOR THE FIRST PLAN NUMBER **/
			PromoLine selGroup = freeGoodItems.get(0);
			// FREE GOODS ORDER LINE LIST **/
			loadListView(selGroup);
			// LOAD ROUNDING AND TOTAL FREE GOOD DETAILS**/
			freeGoodLabel.setText(getString(R.string.LblText_ZaldaLix) + ":" + selGroup.getDiscountAmount());
			// Matches the shown plan because the first entries of spinnerItems and freeGoodItems
			// are added from the same promo line in both branches.
			spinnerButton.setText(spinnerItems.get(0)[1]);

		} catch (Exception ex) {
			FileLogger.logException("loadFreeGoodDataSpinner", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}

	// BIND ITEM DATA TO THE GROUP ROWS AND CHILD ROWS USING PROMO PLAN NUMBER**/
	void loadListView(PromoLine group) {
		try {
			int groupNumber = group.getGroupNo();

			/*** ADD PRODUCT ITEMS TO THE FREE GOOD LINES FOR ADJUSTMENT **/
			for (ProductGroupItem Gp : PromotionCalculator.productGroups) {
				boolean alreadyAdded = false;
				for (FreeGoodLine fgLine : adjustmentItems) {
					if (fgLine.itemCode.equals(Gp.getItemCode()) && fgLine.rowId == group.getPlanNumber()) {
						alreadyAdded = true;
						break;
					}
				}
				if (!alreadyAdded) {
					if (Gp.getGroupNumber() == groupNumber) {
						FreeGoodLine fgLine = new FreeGoodLine();
						fgLine.itemCode = Gp.getItemCode();
						fgLine.itemName = Gp.getItemDescription();
						fgLine.qty = 0;
						// minQty is the per-row minimum checked in saveQty, requiredQty the plan's
						// total free quantity that the rows of the shown plan must add up to.
						fgLine.minQty = group.getTotalAmount();
						fgLine.groupCode = Gp.getItemNumber();
						fgLine.requiredQty = group.getDiscountAmount();
						fgLine.promoType = group.getSequence();
						fgLine.promoKind = group.getType();
						fgLine.rowId = group.getPlanNumber();
						fgLine.fromUnit = Gp.getNumerator();
						fgLine.toUnit = Gp.getDenominator();
						fgLine.baseQty = Gp.getItemTypeCode();
						adjustmentItems.add(fgLine);
					}
				}
			}

			/** POPULATE THE VISIBLE ITEM LINES FOR ADJUSTMENT **/
			visibleItems.clear();
			// Fills the visible rows in productGroups order by picking, for each matching group
			// item, its existing row for this plan.
			for (ProductGroupItem Gp : PromotionCalculator.productGroups) {
				if (Gp.getGroupNumber() == groupNumber) {
					for (FreeGoodLine fgLine : adjustmentItems) {
						if (Gp.getItemCode().equals(fgLine.itemCode) && fgLine.rowId == group.getPlanNumber())
							visibleItems.add(fgLine);

					}
				}
			}

			/*** POPULATE THE LIST VIEW ON THE FREE GOOD ADJUST SCREEN **/
			FreeGoodAdapter fgAdpapter = new FreeGoodAdapter(visibleItems.size(), 0);
			freeGoodList.setAdapter(fgAdpapter);
		} catch (Exception ex) {
			FileLogger.logException("loadListView", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}

	private boolean validateItems(int selPos) {
		try {
			// selPos indexes freeGoodItems, whose line gives the plan number, sequence, level and
			// required free quantity.
			PromoLine selectedGroup = freeGoodItems.get(selPos);
			int promoPlanNumber = selectedGroup.getPlanNumber();
			int promoType = selectedGroup.getSequence();
			int promoLevel = selectedGroup.getType();
			double promoFeeGoodQty = selectedGroup.getDiscountAmount();
			ArrayList<PromoLine> promoLines = new ArrayList<>();
			for (PromoLine prmLn : PromotionCalculator.promoLines)
				if (prmLn.getPlanNumber() == promoPlanNumber)
					promoLines.add(prmLn);

			// Fails when any line of the same plan, sequence and level has an entered quantity
			// (unit price) below its minimum (total amount), including lines left at 0.
			for (PromoLine prln : PromotionCalculator.promoLines) {
				if ((promoPlanNumber == prln.getPlanNumber()) && (promoType == prln.getSequence())
						&& (promoLevel == prln.getType()) && (prln.getUnitPrice() < prln.getTotalAmount())) {
					CenterToast.create(this, getString(R.string.Msg_Min_Qty), CenterToast.sharedCounter).show();
					return false;
				}
			}
			boolean flag = true;
			// The exact-total rule is applied only when the customer setting is 0: parameter 108
			// for level-1 promotions, the extra flag for others.
			if (promoLevel == 1) {
				if (CustomerData.getParameter108Value() == 0)
					flag = true;
				else
					flag = false;
			} else if (CustomerData.getExtraFlag() == 0)
				flag = true;
			else
				flag = false;
			// Example: with 6 free, entries 4 and 2 sum to 6 and pass, while 4 and 1 give 5 and
			// show the message; the double comparison is exact.
			if ((sumQuantities(promoLines) != promoFeeGoodQty) && flag) {
				CenterToast toast;
				// In Vietnamese the second message part is left out, so the text ends with the
				// quantity.
				if (AppConfig.language.equals(getString(R.string.LblText_Vietnamese)))
					toast = CenterToast.create(this, getString(R.string.Msg_ZaldaLixItemQty_1) + " " + promoFeeGoodQty, CenterToast.sharedCounter);
				else
					toast = CenterToast.create(this, getString(R.string.Msg_ZaldaLixItemQty_1) + " " + promoFeeGoodQty + " " + getString(R.string.Msg_ZaldaLixItemQty_2), CenterToast.sharedCounter);
				toast.show();
				return false;
			}

		} catch (Exception ex) {
			// An exception here is logged and the method falls through to true.
			FileLogger.logException("validateItems", ex, FreeGoodAdjustment.class.getSimpleName());
		}
		return true;
	}

	/*** LIST ADAPTER FOR THE FREE GOOD LINES **/
	private class FreeGoodAdapter extends BaseExpandableAdapter {

		FreeGoodAdapter(int groupCount, int childCount) {
			super(groupCount, childCount);
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public View getGroupView(final int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = null;
			final ChildViewHolder holder;
			try {
				// Reuses a recycled row and its holder from the tag, inflating a new row only when
				// none is passed in.
				if (convertView == null) {
					holder = new ChildViewHolder();
					LayoutInflater inflater = (LayoutInflater) FreeGoodAdjustment.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.freegood_adjustment_child, null);
					holder.tv1 = (TextView) v.findViewById(R.id.tv1);
					holder.tv2 = (TextView) v.findViewById(R.id.tv2);
					holder.edtQty = (EditText) v.findViewById(R.id.edtQty);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ChildViewHolder) v.getTag();
				}

				if (holder != null) {
					holder.tv1.setText(visibleItems.get(childPosition).itemCode);
					holder.tv2.setText(visibleItems.get(childPosition).itemName);

					holder.edtQty.setText(AppUtils.trimTrailingZeros(visibleItems.get(childPosition).qty, AppStartup.getDecimalPlaces()));
					// A new listener is set on every bind so it holds this row's position and
					// holder, not those of the row the view was recycled from.
					holder.edtQty.setOnTouchListener(new View.OnTouchListener() {

						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View view, MotionEvent event) {

							EditText edtKeypadValue = (EditText) findViewById(R.id.edtKeypadValue);
							// Resets the keypad display so the next keypad value replaces the row
							// quantity instead of extending the previous entry.
							edtKeypadValue.setText("0");

							_selectedIndex = childPosition;
							freeGoodList.setSelectionFromTop(childPosition, -1);

							holder.edtQty.requestFocus();
							// onValueChanged finds the target field again through this id.
							selectedViewId = holder.edtQty.getId();
							
							keypadLayout.setVisibility(View.VISIBLE);
							footerToolbar.setVisibility(View.GONE);
							// Returning false lets the EditText handle the touch as usual,
							// including focus and cursor placement.
							return false;
						}
					});
				}
			} catch (Exception ex) {
				FileLogger.logException("getGroupView", ex, FreeGoodAdapter.class.getSimpleName());
			}
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// No child rows are built; the adapter is created with a child count of 0.
			return null;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the activity's registration with AppUtils before the framework teardown in
		// super.onDestroy.
		AppUtils.clearDestroyedActivity(this, "FreeGoodAdjustment - onDestroy");
		super.onDestroy();
	}

	/*** APPLY THE KEYPAD VALUE TO THE SELECTED FREE GOOD LINE **/
	@Override
	public void onValueChanged(String value) {
		try {
			TextView edtTarget = (TextView) findViewById(selectedViewId);

			// Keypad input is dropped until a row has been touched and its field can be found.
			if (edtTarget == null || _selectedIndex == -1)
				return;

			// Shows the value trimmed to the configured decimal places and stores the parsed
			// number on the row being edited.
			double result = AppUtils.parseDoubleSafe(value);
			edtTarget.setText(AppUtils.trimTrailingZeros(result, AppStartup.getDecimalPlaces()));
			visibleItems.get(_selectedIndex).qty = result;

			// Mirrors the value into adjustmentItems by item code and plan so it is kept when
			// another plan is shown.
			for (int p = 0; p < adjustmentItems.size(); p++) {
				if (adjustmentItems.get(p).itemCode.equals(visibleItems.get(_selectedIndex).itemCode) && adjustmentItems.get(p).rowId == visibleItems.get(_selectedIndex).rowId) {
					adjustmentItems.get(p).qty = visibleItems.get(_selectedIndex).qty;
					break;
				}
			}

			// A new adapter redraws every row with the stored quantities, then the edited row is
			// selected again.
			FreeGoodAdapter fgAdapter = new FreeGoodAdapter(visibleItems.size(), 0);
			freeGoodList.setAdapter(fgAdapter);
			freeGoodList.setSelectedGroup(_selectedIndex);
		} catch (Exception ex) {
			FileLogger.logException("setValue", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}

	/*** ON CLICK EVENT FOR THE SPINNER BUTTON TO SELECT THE FREE GOODS **/
	public void btnSpinnerClick(View v) {
		boolean bValid = true;


		/** BIND THE DATA FOR THE SPINNER CONTROL **/
		final String[] groupDescription = new String[spinnerItems.size()];
		int index = 0;
		// Marks the dialog choice for the plan now shown; with no plan picked yet, index stays 0.
		for (int x = 0; x < spinnerItems.size(); x++) {

			groupDescription[x] = spinnerItems.get(x)[1];
			if (spinnerItems.get(x)[0].equals(selectedGroupCode)) {
				index = x;
			}
		}

		for(int r=0;r<visibleItems.size();r++){
			FreeGoodLine item = visibleItems.get(r);
			if (item.qty > 0) {
				// A row that fails saveQty is reset to 0 along with the keypad and redrawn; rows
				// at 0 skip saveQty but are still copied below.
				if (!saveQty(item)) {
					bValid = false;
					setKeypadValue("0");
					item.qty = 0;
					visibleItems.set(r, item);
					FreeGoodAdapter fgAdpapter = new FreeGoodAdapter(visibleItems.size(), 0);
					freeGoodList.setAdapter(fgAdpapter);
				}
			}

			//LOOP THROUGH TO BIND THE CHANGES TO THE ORIGNAL LIST
			for(int k=0;k<adjustmentItems.size();k++) {
				if (adjustmentItems.get(k).itemCode.equals(visibleItems.get(r).itemCode) && adjustmentItems.get(k).rowId == visibleItems.get(r).rowId) {
					adjustmentItems.get(k).qty = visibleItems.get(r).qty;
					break;
				}
			}


			//LOOP THROUGH TO BIND THE CHANGES TO THE ORIGNAL LIST
			for(int k=0;k<freeGoodItems.size();k++) {
				// Stores the row quantity as the unit price of the first freeGoodItems line with
				// the same item code (reason) and plan, which validateItems and applyZaldaLix
				// read.
				if (freeGoodItems.get(k).getReason().equals(visibleItems.get(r).itemCode) && freeGoodItems.get(k).getPlanNumber() == visibleItems.get(r).rowId) {
					freeGoodItems.get(k).setUnitPrice( visibleItems.get(r).qty);
					break;
				}
			}
		}

		// Validation uses the position in freeGoodItems of the plan shown, found by selectedGroupCode.
		int shownPos = 0;
		for (int k = 0; k < freeGoodItems.size(); k++) {
			if (String.valueOf(freeGoodItems.get(k).getPlanNumber()).equals(selectedGroupCode)) {
				shownPos = k;
				break;
			}
		}
		if (!validateItems(shownPos))
				bValid = false; //FREE GOOD QUANTITY VALIDATE

		if (bValid) {

			keypadLayout.setVisibility(View.GONE);
			footerToolbar.setVisibility(View.VISIBLE);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FreeGoodAdjustment.this);

			DebouncedDialogClickListener listener = new DebouncedDialogClickListener() {
				@Override
				public void onSafeDialogClick(DialogInterface dialog, int which) {
					// which indexes spinnerItems; each freeGoodItems line of that plan reloads the
					// list, so when several share the plan the last one decides the rows and label
					// shown.
					selectedGroupCode = spinnerItems.get(which)[0];
					for (int i = 0; i < freeGoodItems.size(); i++) {
						if (String.valueOf(freeGoodItems.get(i).getPlanNumber()).equals(selectedGroupCode)) {
							PromoLine selectedPrmLine = freeGoodItems.get(i);
							// FREE GOODS ORDER LINE LIST **/
							loadListView(selectedPrmLine);
							// LOAD ROUNDING AND TOTAL FREE GOOD DETAILS**/
							freeGoodLabel.setText(getString(R.string.LblText_ZaldaLix) + ":" + selectedPrmLine.getDiscountAmount());
						}
					}
					spinnerButton.setText(groupDescription[which]);
					dialog.cancel();
				}
			};
			builder.setSingleChoiceItems(groupDescription, index, listener);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * VIEW HOLDER FOR A FREE GOOD ROW
	 **/
	private class ChildViewHolder {
		TextView tv1;
		TextView tv2;
		EditText edtQty;
	}

	/**
	 * Checks run in order: row minimum, shown plan's total too high, total too low, then van
	 * stock; the first failure shows its message and returns false.
	 */
	private boolean saveQty(FreeGoodLine fgLine) {
		try {
			if(fgLine.qty<fgLine.minQty) {

				CenterToast.create(this, getString(R.string.Msg_ZaldaLixItemQty_1), CenterToast.sharedCounter) .show();
				return false;
			}
			else if(totalSelectedQty()>fgLine.requiredQty){
				CenterToast.create(this, getString(R.string.Msg_ZaldaLixItemQty_3), CenterToast.sharedCounter) .show();
				return false;
			}
			else if(totalSelectedQty()<fgLine.requiredQty){

				CenterToast.create(this, getString(R.string.Msg_ZaldaLixItemQty_1) + " " + fgLine.requiredQty + " " + getString(R.string.Msg_ZaldaLixItemQty_2), CenterToast.sharedCounter) .show();
				return false;
			}
			//check where forcegpsoff activated,if yes get stk balance
			else if((fgLine.promoType == 2) && (RouteSettings.getForceGpsOffFlagValue() == 1) && (fgLine.promoKind == 1)) {
				double quantity =  fgLine.qty;
				double fromQty =  AppUtils.parseDoubleSafe(fgLine.fromUnit);
				double toQty =  AppUtils.parseDoubleSafe(fgLine.toUnit);
				// Converts the row quantity to stock units, rounded to 3 decimals, e.g. 6*1/12 =
				// 0.5.
				double Qty2StockAdjust = AppUtils.roundValue(quantity * fromQty / toQty, 3);
				double stocbalance = DbCommon.getVanStockByItemCode(this, fgLine.itemCode, fgLine.baseQty);
				ArrayList<OrderLines.OrderLine> committedLines = new ArrayList<OrderLines.OrderLine>();
				// Unlike the check in loadZaldaLix, committed lines are not filtered by level and
				// are matched by group code instead of item code.
				for (OrderLines.OrderLine olLine : InvoiceSales.mainOrderList) {
					if (olLine.getLineType() == 1 && olLine.getCategoryFlag().trim().equals("1") && olLine.getQty() > 0 && (olLine.getStatusFlag() == 0))
						committedLines.add(olLine);
				}
				double orderLineQty = 0;
				for (OrderLines.OrderLine olLine : committedLines) {
					if (olLine.getGroupCode().equals(fgLine.groupCode) && (olLine.getStatusFlag() == 0) && (olLine.getLineType() == fgLine.promoKind || olLine.getLineType() == 4 || olLine.getLineType() == 5))
						orderLineQty += AppUtils.parseDoubleSafe(olLine.getAmountText());
				}
				if (orderLineQty > 0)
					Qty2StockAdjust += orderLineQty;
				if (stocbalance < Qty2StockAdjust) {
					CenterToast.create(this, getString(R.string.Msg_NoStock_FreeGood) + fgLine.itemCode, CenterToast.sharedDefault) .show();
					return false;
				}
			}
			// Writes the quantity to the first matching promo line's unit price; the method
			// returns true whether or not a line matches.
			if(fgLine.promoType == 1 || fgLine.promoType == 2 ) {// assign the adjusted qty to the matching promo line
				PromoLine matchedLine = null;
				for (PromoLine prmln : PromotionCalculator.promoLines) {
					if (prmln.getReason().equals(fgLine.itemCode) && prmln.getPlanNumber() == fgLine.rowId) {
						matchedLine = prmln;
						matchedLine.setUnitPrice(fgLine.qty);
						return true;
					}
				}
			}
			return true;
		} catch (Exception e1) {
			// Any exception counts as a failed save, so callers reset the row to 0.
			FileLogger.logException("saveQty", e1, FreeGoodAdjustment.class.getSimpleName());
			return false;
		}
	}

	/**
	 * Sums the shown plan's rows only; saveQty compares this with the plan's requiredQty.
	 */
	private double totalSelectedQty() {
		double ret = 0;
		try {
			for (int i = 0; i < visibleItems.size(); i++) {
				ret += visibleItems.get(i).qty;
			}
		} catch (Exception e1) {
			FileLogger.logException("calculateTotalQty", e1, FreeGoodAdjustment.class.getSimpleName());
		}
		return ret;
	}

	/**
	 * Sums the unit prices, which hold the entered quantities, of the given promo lines.
	 */
	private double sumQuantities(ArrayList<PromoLine> promoLines) {
		double Qty = 0.0;
		try {
			for (int i = 0; i < promoLines.size(); i++)
				Qty = Qty + promoLines.get(i).getUnitPrice();

		} catch (Exception e1) {
			FileLogger.logException("calculateTotalQty 1", e1, FreeGoodAdjustment.class.getSimpleName());
		}
		return Qty;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		try {
			FileLogger.writeTaggedLog("onKeyDown", this.getClass().getSimpleName(), 4, "NAV");
			// Back first closes the keypad; only a second back with the keypad hidden drops the
			// promotions and closes with RESULT_CANCELED.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(keypadLayout.getVisibility() == View.VISIBLE) {
					keypadLayout.setVisibility(View.GONE);
					footerToolbar.setVisibility(View.VISIBLE);
				}
				else {
					cancelPreviousPromotions();
					setResult(RESULT_CANCELED);
					FreeGoodAdjustment.this.finish();
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("onKeyDown", ex, FreeGoodAdjustment.class.getSimpleName());
		}
		// Returns true for every key, so no key reaches the default handling, including back.
		return true;
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		try {
			// Any other menu item returns false so the base class can handle it.
			if (item.getItemId() != R.id.item_next) {
				return false;
			}
			goNext();
		} catch (Exception ex) {
			FileLogger.logException("onOptionsItemSelected2", ex, FreeGoodAdjustment.class.getSimpleName());
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}

	public void goNext(){
		try {
			FileLogger.writeTaggedLog("btnNext", this.getClass().getSimpleName(), 4, "NAV");
			// Cleared before applying, so the values appended in applyZaldaLix come from this run
			// only.
			_appMain.appVersion = "";


			boolean bFreeGood = true;
			// Saves the shown plan's rows as btnSpinnerClick does; any failure resets that row and
			// stops here, leaving the screen open.
			for(int r=0;r<visibleItems.size();r++){

				FreeGoodLine item = visibleItems.get(r);
				if (item.qty > 0 && !saveQty(item)) {
					bFreeGood = false;
					setKeypadValue("0");
					item.qty = 0;
					visibleItems.set(r, item);
					FreeGoodAdapter fgAdpapter = new FreeGoodAdapter(visibleItems.size(), 0);
					freeGoodList.setAdapter(fgAdpapter);
					bFreeGood = false;
				}

				//LOOP THROUGH TO BIND THE CHANGES TO THE ORIGNAL LIST
				for(int k=0;k<adjustmentItems.size();k++) {
					if (adjustmentItems.get(k).itemCode.equals(visibleItems.get(r).itemCode) && adjustmentItems.get(k).rowId == visibleItems.get(r).rowId) {
						adjustmentItems.get(k).qty = visibleItems.get(r).qty;
						break;
					}
				}
			}
			if (bFreeGood == false) {
				return;
			}

			// Checks each offered plan against the shared promo lines the same way validateItems
			// does, stopping at the first plan that fails.
			for(int r=0;r<freeGoodItems.size();r++){
				PromoLine prm = freeGoodItems.get(r);

				int promoPlanNumber = prm.getPlanNumber();
				int promoType = prm.getSequence();

				int promoLevel = prm.getType();
				double promoFeeGoodQty = prm.getDiscountAmount();
				ArrayList<PromoLine> promoLines = new ArrayList<>();
				for (PromoLine prmLn : PromotionCalculator.promoLines)
					if (prmLn.getPlanNumber() == promoPlanNumber)
						promoLines.add(prmLn);

				for (PromoLine prln : PromotionCalculator.promoLines) {
					if ((promoPlanNumber == prln.getPlanNumber()) && (promoType == prln.getSequence())
							&& (promoLevel == prln.getType()) && (prln.getUnitPrice() < prln.getTotalAmount())) {
						CenterToast.create(this, getString(R.string.Msg_Min_Qty), CenterToast.sharedCounter) .show();
						return;
					}
				}
				boolean flag = true;
				if (promoLevel == 1) {
					if (CustomerData.getParameter108Value() == 0)
						flag = true;
					else
						flag = false;
				} else if (CustomerData.getExtraFlag() == 0)
					flag = true;
				else
					flag = false;

				double sumQty = sumQuantities(promoLines);
				if ((sumQty != promoFeeGoodQty) && flag) {
					CenterToast toast;
					if (AppConfig.language.equals(getString(R.string.LblText_Vietnamese)))
						toast = CenterToast.create(this,  getString(R.string.Msg_ZaldaLixItemQty_1) + " " + promoFeeGoodQty, CenterToast.sharedCounter) ;
					else
						toast = CenterToast.create(this,  getString(R.string.Msg_ZaldaLixItemQty_1) + " " + promoFeeGoodQty + " " + getString(R.string.Msg_ZaldaLixItemQty_2), CenterToast.sharedCounter) ;
					toast.show();
					return;
				}
			}

			// Apply runs only when every plan passed, then the caller gets RESULT_OK.
			applyZaldaLix();
			setResult(RESULT_OK);
			FreeGoodAdjustment.this.finish();
		} catch (Exception ex) {
			FileLogger.logException("btnNext", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}
	private void applyZaldaLix(){
		try{
			// For each promo line with a positive entered quantity and each group item whose item
			// number and group match it, builds a promotion plan of type 4 and line id -1 and
			// applies it.
			PromotionCalculator ccLocalCal = new PromotionCalculator(this);

			for (PromoLine prln : PromotionCalculator.promoLines) {
				if (prln.getUnitPrice() > 0) {
					for (ProductGroupItem Gp : PromotionCalculator.productGroups) {
						if (Gp.getItemNumber().equals(prln.getItemName()) && Gp.getGroupNumber() == prln.getGroupNo()) {
							PromotionPlan prmPl = new PromotionPlan();
							prmPl.setLineId(-1);
							prmPl.setPlanNumber(prln.getPlanNumber());
							prmPl.setPromoType(4);
							prmPl.setItemCode(prln.getItemCode());
							prmPl.setCurrency(prln.getCurrency());
							prmPl.setUom(prln.getUom());
							prmPl.setNote(prln.getNote());
							prmPl.setDescription(prln.getDescription());
							prmPl.setCount(prln.getCount());
							prmPl.setMinQty(prln.getMinQty());
							prmPl.setMaxQty(prln.getMaxQty());
							prmPl.setFlags(prln.getFlags());

							// With a non-zero count the quantity goes through
							// AppUtils.calculateAmount and is applied only when the result is
							// non-zero; the region is appended either way.
							if (prln.getCount() != 0) {
								double freeGoodBottle = AppUtils.calculateAmount(this, prln.getSequence(), 1, prln.getCount(), prln.getUnitPrice(), prln.getPlanNumber(), prln.getDescription(), prln.getLevel(), prln.getCurrency(), Gp.getItemCode(), prln.getNote(), prln.getFlags(), "", 0, prln.getMinQty(), prln.getMaxQty());
								if (freeGoodBottle != 0) {
									ccLocalCal.applyZaldaLix(prln.getSequence(), prln.getType(), Gp, freeGoodBottle, prmPl);
								}
								_appMain.appVersion += _appMain.region;
							} else {
								// With a count of 0 the entered quantity is applied as it is.
								ccLocalCal.applyZaldaLix(prln.getSequence(), prln.getType(), Gp, prln.getUnitPrice(), prmPl);
							}
						}
					}
				}
			}

		} catch (Exception ex) {
			FileLogger.logException("freeGoodAdjustment", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}
	//Resets the discount amounts and clears the promotion lists when leaving without applying them
	private void cancelPreviousPromotions() {
		// Iterator.remove is used so status-1 lines can be dropped while iterating without a
		// ConcurrentModificationException.
		try {
			//RESET THE DISCOUNT AMOUNTS OF THE ORDER LINES
			if (OrderTaking.orderLines != null && OrderTaking.orderLines.size() > 0) {
				Iterator<OrderLines.OrderLine> iterator = OrderTaking.orderLines.iterator();
				while (iterator.hasNext()) {
					OrderLines.OrderLine ts = iterator.next();
					// Only positive-quantity type-1 lines have their gross, discount, tax and net
					// amounts zeroed; status-1 lines among them are removed.
					if (ts.getLineType() == 1 && ts.getQty() > 0) {
						ts.setGrossAmount(0);
						ts.setDiscountAmount(0);
						ts.setTaxAmount(0);
						ts.setNetAmount(0);
						if (ts.getStatusFlag() == 1 ) {
							iterator.remove();
						}
					}
				}
			}

			//CLEARE THE RETURN DISCOUNT LINE FOR RETURN
			if (ReturnsDamages.returnsItems != null && ReturnsDamages.returnsItems.size() > 0) {
				Iterator<OrderLines.OrderLine> iterator = ReturnsDamages.returnsItems.iterator();
				while (iterator.hasNext()) {
					OrderLines.OrderLine orderLine = iterator.next();
					// Return lines are matched on positive quantity alone, whatever their line
					// type.
					if (orderLine.getQty() > 0) {
						orderLine.setGrossAmount(0);
						orderLine.setDiscountAmount(0);
						orderLine.setTaxAmount(0);
						orderLine.setNetAmount(0);
						if (orderLine.getStatusFlag() == 1 ) {
							iterator.remove();
						}
					}
				}
			}

			if (InvoiceSales.mainOrderList != null && InvoiceSales.mainOrderList.size() > 0) {
				Iterator<OrderLines.OrderLine> iterator = InvoiceSales.mainOrderList.iterator();
				while (iterator.hasNext()) {
					OrderLines.OrderLine orderLine = iterator.next();
					if (orderLine.getLineType() == 1 && orderLine.getQty() > 0) {
						orderLine.setGrossAmount(0);
						orderLine.setDiscountAmount(0);
						orderLine.setTaxAmount(0);
						orderLine.setNetAmount(0);
						if (orderLine.getStatusFlag() == 1 ) {
							iterator.remove();
						}
					}
				}
			}
			// The shared promotion lists are emptied only after the order lines are reset, so no
			// computed promotion stays for the next calculation.
			PromotionCalculator.promoLines.clear();
			OrderTransaction.orderLines.clear();
			InvoiceWriter.promotionLines.clear();

			PromotionCalculator.selectedGroups.clear();
			PromotionCalculator.productGroups.clear();

		} catch (Exception ex) {
			FileLogger.logException("cancelPreviousPromotions", ex, FreeGoodAdjustment.class.getSimpleName());
		}
	}

	/**
	 * One editable row: an item of a plan's product group with the quantity entered for it and the
	 * plan limits it is checked against.
	 */
	public class FreeGoodLine {
		public String itemCode = "";
		public String itemName = "";
		/**
		 * Entered free quantity; starts at 0 and is reset to 0 when a save fails.
		 */
		public double qty;

		/**
		 * Group code matched against order line group codes in the stock check.
		 */
		public String groupCode = "";
		public double requiredQty;
		public int promoType;
		public int promoKind;
		/**
		 * Plan number of the promo line the row was built from; with itemCode it is the row's key.
		 */
		public int rowId;
		public double minQty;
		/**
		 * Unit texts parsed in saveQty to convert the quantity into stock units.
		 */
		public String fromUnit;
		public String toUnit;
		/**
		 * Item type code passed with the item code to the van stock lookup.
		 */
		public int baseQty;
	}
}
