/*
 * Lets a user review the items on a load sheet, change each item's adjusted quantity with an
 * on-screen keypad, pick a reason for the change, and then print or save the sheet. loadItems
 * reads the rows from LoadSheetAdjustment into LoadSheetItem objects and sums the adjusted and
 * load price totals. LoadSheetAdapter shows each item as an expandable group with a child row that
 * holds the quantity and a reason spinner. Building a child row stores its position and view ids
 * in shared fields, and the keypad callback onValueChanged reads them to update the item and the
 * adjusted total. Saving needs a non-empty invoice number and an adjusted total no larger than the
 * load total.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.UomConverter;
import app.util.FileLogger;
import app.sales.report.LoadSheetAdjustment;
import lib.shared.core.data.inventory.LoadSheetPrinter;
import app.data.DbCommon;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity screen built on CustomKeypad, whose keypadLayout, setKeypadText and onValueChanged hook
 * drive the quantity entry.
 */
public class LoadSheetAdj extends CustomKeypad
{
	public ExpandableListView expandableList;
	public XnappPreSalesMain app;
	
	/**
	 * Holds one entry per cursor row. The adapter's items field refers to this same list, so edits
	 * made here show in the list view and go to the save step.
	 */
	public ArrayList<LoadSheetItem> loadSheetItems;
	/**
	 * Index of the item the keypad is editing, or -1 for none. It is static, so every instance
	 * shares it and it keeps its value between launches. Nothing in this class resets it at start.
	 */
	public static int currentPosition=-1;
	/**
	 * selectedGroup is the group opened by a click, or -1. qtyViewId and amountViewId are view ids
	 * taken from the last child and group rows built; onValueChanged looks them up across the
	 * whole activity.
	 */
	public int selectedGroup=-1, qtyViewId=-1, amountViewId=-1;
	public String selectedItemNumber="";
	
	public ArrayAdapter<String> reasonAdapter;
	public ArrayList<DbCategoryBase> reasonCategories;
	public EditText invoiceNoInput;
	
	public LoadSheetAdjustment loadSheetDb;
	public boolean movingDown = false, movingUp = false;
	/**
	 * Running sums of the AdjustedPrice and LoadPrice columns. adjustedPriceTotal is then kept up
	 * to date as quantities change, and validateAndFinish compares the two.
	 */
	public double adjustedPriceTotal, loadPriceTotal;
	
	
	/***************************************************************************************************************************/
	/*************************************************		Events 		********************************************************/
    /***************************************************************************************************************************/	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The order matters: initViews creates the list, the item list and loadSheetDb, and
		// loadItems needs all three. Child rows use the reason adapter from loadReasons, and they
		// are inflated only when a group expands, which is after onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadsheet_adj);
		
		//Set standard toolbar properties
		setupToolbars(true,true,true,false,false,
				new int[]{107,R.id.item_done},
				new int[]{},
				getString(R.string.TitleText_Load_Sheet));
		
		initViews();
		loadItems();
		loadReasons();
	}//onCreate
	
	@Override
	public boolean handleCustomMenuItem(MenuItem item)
	{
		// 107 is the print action. item_done runs the same checks as a left swipe.
		switch(item.getItemId())
		{
			case 107:
				printLoadSheet();
				return true;
				
			case R.id.item_done:
				validateAndFinish();
				return true;
		}
		
		return false;
	}
	
	/*****************************************************************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event counts; key repeats fall through and return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			try
			{
				// The first back press closes the keypad and its group. A back press with the
				// keypad hidden leaves the screen without saving.
				if (keypadLayout.getVisibility() == View.VISIBLE)
				{
					keypadLayout.setVisibility(View.GONE);
					expandableList.collapseGroup(currentPosition);
				}
				else
				{
					finish();
				}
				// Returning true consumes the back key. If an exception is thrown, control falls
				// to return false and the system handles the key.
				return true;
			}
			catch(Exception ex)
			{
				FileLogger.logException("onKeyDown", ex, LoadSheetAdj.class.getSimpleName());
			}
		}
		return false;
	}
	
	/*****************************************************************************************************************************/
	public void onBtnKeyPadDown(View v)
	{
		try
		{
			// Moves down but stops at the last index. With 5 items, position 4 stays 4. From -1 it
			// moves to 0, and the collapse below is then skipped.
			if(currentPosition < loadSheetItems.size()-1)
				currentPosition ++;
			
			if(currentPosition > 0)
				expandableList.collapseGroup(currentPosition-1);
			
			expandableList.expandGroup(currentPosition);
			showItemKeypad(currentPosition);
		}
		catch(Exception e)
		{
			FileLogger.logException("onBtnKeyPadDown", e, LoadSheetAdj.class.getSimpleName());
		}
	}//onBtnKeyPadDown

	/*****************************************************************************************************************************/
	public void onBtnKeyPadUp(View v)
	{
		try
		{
			if(currentPosition > 0)
				currentPosition --;
			
			// Collapses the row just left below. At the last index no row exists below it, so the
			// collapse is skipped.
			if(currentPosition < loadSheetItems.size()-1)
				expandableList.collapseGroup(currentPosition+1);
			
			expandableList.expandGroup(currentPosition);
			showItemKeypad(currentPosition);
		}
		catch(Exception e)
		{
			FileLogger.logException("onBtnKeyPadUp", e, LoadSheetAdj.class.getSimpleName());
		}
	}//onBtnKeyPadUp
	
	/*****************************************************************************************************************************/
	@Override
	public void onSwipeRight() {
		finish();
	}
	
	/*****************************************************************************************************************************/
	@Override
	public void onSwipeLeft() {
		validateAndFinish();
	}
	
	/***************************************************************************************************************************/
	/*************************************************		Methods 	********************************************************/
    /***************************************************************************************************************************/	
	@Override
	public void onValueChanged(String value) {
		try
		{
			// Both the quantity in the child row and the adjusted value in the group row get the
			// same formatted text. selectedItemNumber, which holds the item code, picks the unit
			// formatting.
			TextView tv = (TextView)findViewById(qtyViewId);
			int newValue = AppUtils.parseIntSafe(value);
			String valueStr = UomConverter.setAutoSOWithFlag(this,selectedItemNumber,AppUtils.parseDoubleSafe(value),false);
			tv.setText(valueStr);
			
			TextView amountTxt = (TextView)findViewById(amountViewId);
			amountTxt.setText(valueStr);
			
			if(currentPosition > -1)
			{
				// Changes the total by the difference in quantity times the unit price instead of
				// summing everything again. For example, old 10, new 12 and price 2.5 give +5.0.
				// It must run before setAdjustedQty, which overwrites the old quantity.
				adjustedPriceTotal += (newValue - loadSheetItems.get(currentPosition).getAdjustedQty()) * loadSheetItems.get(currentPosition).getDefaultDebitPrice();
				loadSheetItems.get(currentPosition).setAdjustedQty(newValue);
			}
		}
		catch(Exception e) 
		{
			FileLogger.logException("setValue", e, LoadSheetAdj.class.getSimpleName());	
		}
	}//setValue
	
	/*****************************************************************************************************************************/
	public void showItemKeypad(int groupPosition)
	{
		try
		{
			currentPosition = expandableList.getFirstVisiblePosition();
			
			if(movingUp && currentPosition != 0)
				currentPosition = currentPosition-1;
			
			if(movingDown && currentPosition < loadSheetItems.size()-1)
				currentPosition = currentPosition+1;
			
			movingDown = false;
			movingUp = false;
			
			// Scrolls the list so the chosen row sits at the top, just above the keypad.
			expandableList.setSelectionFromTop(groupPosition, -1);
			
			// Whatever was computed above, the keypad always edits the group passed in. The
			// movement flags are cleared so they apply to one move only.
			currentPosition = groupPosition;
		
			LoadSheetItem item = loadSheetItems.get(currentPosition);
			
			// Seeds the keypad with the item's current quantity, trimmed to at most 2 decimals.
			setKeypadText(AppUtils.trimTrailingZeros(item.getAdjustedQty(),2));
			
			keypadLayout.setVisibility(View.VISIBLE);
			// Raises the keypad above the list so that expanded rows don't cover it.
			keypadLayout.bringToFront();
		}
		catch(Exception e)
		{
			FileLogger.logException("ProcessGroupExpand", e, LoadSheetAdj.class.getSimpleName());	
		}
	}//showItemKeypad
	
	/*****************************************************************************************************************************/
	
	
	/*****************************************************************************************************************************/
	public void printLoadSheet()
	{
		try
		{
			invoiceNoInput = (EditText) findViewById(R.id.etInvoiceNo);
			LoadSheetPrinter p = new LoadSheetPrinter();
			// Prints whatever invoice text is entered, including none. Only validateAndFinish
			// checks it.
			p.printAdjustedLoadSheet(invoiceNoInput.getText().toString(), loadSheetItems);
		}
		catch (Exception ex)
		{
			FileLogger.logException("btnPrint", ex, LoadSheetAdj.class.getSimpleName());
		}
		
	}//printLoadSheet
	
	/*****************************************************************************************************************************/
	public void validateAndFinish()
	{
		try
		{
			AlertDialog alert;
			invoiceNoInput = (EditText) findViewById(R.id.etInvoiceNo);

			// An empty invoice number shows the second dialog and puts focus back on the field.
			// Otherwise the price check decides between blocking and saving.
			if (!invoiceNoInput.getText().toString().equals(""))
			{
				// A strictly greater total blocks saving. For example, a load total of 500 and an
				// adjusted total of 520 show this dialog, while 500 against 500 saves.
				if(adjustedPriceTotal > loadPriceTotal)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.TitleText_AppName));
					builder.setMessage(getString(R.string.Msg_LoadSheetValue_greaterThan_ApprovedValue)).setCancelable(false)
					.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							FileLogger.writeTaggedLog("Current Load Sheet Value is greater then the approved Load Sheet Value  clicked", this.getClass().getSimpleName(), Log.DEBUG, "NAV");
							AlertDialog a = (AlertDialog)dialog;
							Button posButton = a.getButton(AlertDialog.BUTTON_POSITIVE);
							// Disables OK before dismissing, so a second tap can't run the handler
							// again.
							posButton.setEnabled(false);
							
							if (dialog != null)
							{
								dialog.dismiss();
							}
						}
					});
					alert = builder.create();
					alert.show();
				}
				else
				{
					// Saves first and then closes, so the screen stays open if saving throws and
					// the outer catch logs it.
					saveLoadSheet(invoiceNoInput.getText().toString());
					finish ();
				}
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.TitleText_AppName));
				builder.setMessage(getString(R.string.Msg_InvalidInvoiceNo)).setCancelable(false)
				.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						
						FileLogger.writeTaggedLog("Enter invoice number clicked", this.getClass().getSimpleName(), Log.DEBUG, "NAV");
						AlertDialog a = (AlertDialog)dialog;
						Button posButton = a.getButton(AlertDialog.BUTTON_POSITIVE);
						posButton.setEnabled(false);
						
						if (dialog != null)
						{
							dialog.dismiss();
						}
						invoiceNoInput.requestFocus();
					}
				});
				
				alert = builder.create();
				alert.show();
			}
		}
		catch (Exception ex)
		{
			FileLogger.logException("btnDone", ex, LoadSheetAdj.class.getSimpleName());
		}
		
	}//validateAndFinish
	
	/*************************************************************************************************************************/
	public final void saveLoadSheet(String invoiceNo)
	{
		// Writes the control record with the invoice number before the transaction starts, so it
		// is not part of the item updates below.
		loadSheetDb.saveTransactionControlWithReason(invoiceNo);
			
		app.database.beginTransaction();
		
		try
		{
			// Sends one update per item with its six fields as strings. The reason code goes as -1
			// when no reason was chosen.
			for(LoadSheetItem lsi : loadSheetItems)
			{
				HashMap<String,String> values = new HashMap<String,String>();
				values.put("ItemNumber", String.valueOf(lsi.getItemNumber()));
				values.put("AdjustedQty", String.valueOf(lsi.getAdjustedQty()));
				values.put("AlternativeQty", String.valueOf(lsi.getAlternativeQty()));
				values.put("ReasonCode", String.valueOf(lsi.getReasonCode()));
				values.put("LoadQuantity", String.valueOf(lsi.getLoadQuantity()));
				values.put("ItemCode", lsi.getItemCode());
				loadSheetDb.updateRouteAdjInventory(values);
				
				values.clear();
			}//for
		}
		catch (Exception ex)
		{
			FileLogger.logException("saveData", ex, this.getClass().getSimpleName());
		}
		finally
		{
			// Runs in finally, so the transaction is marked successful even after an exception.
			// Rows updated before the failure are committed, not rolled back.
			app.database.setTransactionSuccessful();
			app.database.endTransaction();
		}

	}//saveLoadSheet
	
	/*****************************************************************************************************************************/
	public final void initViews() 
	{
		try
		{
			// The application object holds the shared database used by saveLoadSheet.
			app = (XnappPreSalesMain) getApplicationContext();
			expandableList = (ExpandableListView) findViewById(R.id.expandableList_loadSheetAdj);
			loadSheetItems = new ArrayList<LoadSheetAdj.LoadSheetItem>();
			
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			// The keypad starts hidden and only appears through showItemKeypad.
			keypadLayout.setVisibility(View.GONE);
			
			loadSheetDb = new LoadSheetAdjustment(this);
			
			//ExpandableList group item click handler
			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
			{
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
				{
					boolean status = false;
					
					// Only one group stays open: the one opened before is collapsed first.
					if (selectedGroup != -1)
					{
						expandableList.collapseGroup(selectedGroup);
					}

					//Hide the Soft keyboard
					EditText searchEditText = (EditTextBackEvent) findViewById(R.id.etSearchText);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

					// A click on a new group expands it and records it. A click on the open group
					// (already collapsed above) clears the selection and hides the keypad.
					if (selectedGroup != groupPosition)
					{
						expandableList.expandGroup(groupPosition);
						selectedGroup = groupPosition;
					}
					else
					{
						selectedGroup = -1;
						keypadLayout.setVisibility(View.GONE);
					}
					
					showItemKeypad(groupPosition);

					// Returning true marks the click as handled, so ExpandableListView does not
					// also run its own expand or collapse.
					status = true;
					
					return status;
				}

			});//onGroupClickListener

			
		}
		catch (Exception ex)
		{
			FileLogger.logException("initialize", ex, LoadSheetAdj.class.getSimpleName());
		}
	}//initViews
	
	/*****************************************************************************************************************************/
	public final void loadReasons()
	{
		try
		{
			reasonCategories = new ArrayList<DbCategoryBase>();
		
			//Bind Reason child spinner
			reasonAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item);
			reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The blank first entry means "no reason". Because of it, spinner position i+1 matches
			// reasonCategories index i, and the adapter code relies on this offset.
			reasonAdapter.add("");
					
			// Reads reason list 33 and copies the ListIDCode and Description of each row into a
			// DbCategoryBase.
			Cursor categoryGroupCursor = DbCommon.getReasonList(this, 33);
			if (categoryGroupCursor != null)
			{
				if(categoryGroupCursor.moveToFirst())
				{
					do
					{
						DbCategoryBase r = new DbCategoryBase();
						r.setCategoryNumber(categoryGroupCursor.getString(categoryGroupCursor.getColumnIndex("ListIDCode")));
						r.setCategoryDescription(categoryGroupCursor.getString(categoryGroupCursor.getColumnIndex("Description")));
					
						reasonCategories.add(r);
						reasonAdapter.add(r.getCategoryDescription());
					}while(categoryGroupCursor.moveToNext());
				}
				
				categoryGroupCursor.close();
			}
		}
		catch (Exception ex)
		{
			FileLogger.logException("loadReasonList",  ex, LoadSheetAdj.class.getSimpleName());
		}
	}//loadReasons
	
	/*****************************************************************************************************************************/
	public final void loadItems()
	{
		Cursor cursor;
		String nameColumn1 = "ItemDescriptionA";
		String nameColumn2 = "ItemDescription";
		
		try
		{
			String lang = AppConfig.language;
			
			// With no language set or English chosen, the English description is tried first and
			// the other description is the fallback. For any other language the order is reversed.
			if (lang == null || lang.length() == 0  || lang.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				nameColumn1 = "ItemDescription";
				nameColumn2 = "ItemDescriptionA";
			}
			
			// The totals are reset here because they are sums over the rows read below, and a
			// second call would otherwise add them twice.
			adjustedPriceTotal = 0;
			loadPriceTotal = 0;
		
			cursor = loadSheetDb.getNewLoadSheetWithAdjustment();
			
			// Clears the list in place instead of making a new one, so anything holding a
			// reference to it sees the new contents.
			loadSheetItems.clear();
			
			if(cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						LoadSheetItem item = new LoadSheetItem();
						
						item.setItemNumber(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("ItemNumber"))));
						item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
						// Uses the fallback description column when the preferred one is null or
						// empty.
						item.setDescription((cursor.getString(cursor.getColumnIndex(nameColumn1)) == null || cursor.getString(cursor.getColumnIndex(nameColumn1)).length()==0?
										cursor.getString(cursor.getColumnIndex(nameColumn2)):cursor.getString(cursor.getColumnIndex(nameColumn1))));
						item.setLoadQuantity(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("LoadQuantity"))));
						item.setAdjustedQty(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("AdjustedQty"))));
						item.setAlternativeQty(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("AlternativeQty"))));
						item.setReasonCode(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("ReasonCode"))));
						item.setDefaultDebitPrice(AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("DefaultDebitPrice"))));
						item.setReasonDesc(cursor.getString(cursor.getColumnIndex("ReasonDesc")));
						
						adjustedPriceTotal += AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("AdjustedPrice")));
						loadPriceTotal += AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("LoadPrice")));
						loadSheetItems.add(item);
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			// The adapter is built after the loop, so the item count it reads in its constructor
			// matches the full list.
			expandableList.setAdapter(new LoadSheetAdapter(loadSheetItems));
		}
		catch (Exception ex)
		{
			FileLogger.logException("getLoadSheetAdjData", ex,
					LoadSheetAdj.class.getSimpleName());
		}
	}//loadItems

	/*****************************************************************************************************************************/	
	public class LoadSheetAdapter extends BaseExpandableAdapter
	{
		public ArrayList<LoadSheetItem> items = new ArrayList<LoadSheetAdj.LoadSheetItem>();
		public LoadSheetAdapter(ArrayList<LoadSheetItem> items)
		{
			// items.size() is read only once here. Items added later are not counted unless a new
			// adapter is made.
			super(items.size(), 1);
			
			// Keeps the caller's list by reference; the empty list created at the field
			// declaration is discarded.
			this.items = items;
		}
		
		/*****************************************************************************************************************************/
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			
			View view = null;
			try
			{
				LayoutInflater inft = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// Inflates a new child row each time and ignores convertView.
				view = inft.inflate(R.layout.loadsheet_adj_child, null);
				
				if(view != null)
				{
					// Building a child row makes it the keypad's target. currentPosition,
					// qtyViewId and selectedItemNumber are what onValueChanged later reads.
					currentPosition = groupPosition;
					
					TextView qtyText = (TextView)view.findViewById(R.id.tvQty);
					qtyText.requestFocus();
					qtyViewId = qtyText.getId();
					final LoadSheetItem item = items.get(groupPosition);
					
					selectedItemNumber = String.valueOf(item.getItemCode());
					qtyText.setText(UomConverter.setAutoSOWithFlag(LoadSheetAdj.this,String.valueOf(item.getItemCode()),item.getAdjustedQty(),false));
					
					final Spinner reasonSpinner = (Spinner) view.findViewById(R.id.spinnerReason);
					reasonSpinner.setAdapter(reasonAdapter);
					
					final Button spinnerButton = (Button)view.findViewById(R.id.btnSpinnerReason);
					spinnerButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The button stands in for the spinner: a tap opens the spinner's
							// dropdown, and the listener below copies the chosen label back onto
							// the button.
							reasonSpinner.performClick();
						}
					});
					
					String reasonCode = String.valueOf(item.getReasonCode());
					// A code of -1 means no reason and selects the blank entry. For other codes
					// the loop finds the matching category and adds one for the blank. If nothing
					// matches, the spinner's default selection is kept.
					if(reasonCode == null || reasonCode.equals("-1"))
					{
						reasonSpinner.setSelection(0);
					}
					else
					{
						for(int i=0; i<reasonCategories.size(); i++)
						{
							if(reasonCategories.get(i).getCategoryNumber().equals(reasonCode))
								reasonSpinner.setSelection(i+1);
						}
					}
					
					reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent,View v, int spinnerPosition, long id) 
						{
							// Picking the blank entry leaves the item's reason code as it was;
							// only a real entry changes it.
							if (spinnerPosition != 0)
							{
								DbCategoryBase r = reasonCategories.get(spinnerPosition-1);
								item.setReasonCode(AppUtils.parseIntSafe(r.getCategoryNumber()));
							}
							
							spinnerButton.setText(reasonSpinner.getItemAtPosition(spinnerPosition).toString());
						}
	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
			}
			catch(Exception ex)
			{
				FileLogger.logException("getChildView", ex, LoadSheetAdapter.class.getSimpleName());
			}
			
			return view;
		}

		/*****************************************************************************************************************************/
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			try
			{
				GroupViewHolder holder;

				// Rows are recycled. The holder stores the four text views on first inflation, so
				// later calls skip the findViewById lookups.
				if (convertView == null)
				{
					LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = infalInflater.inflate(R.layout.loadsheetadj_groupview, null);
					
					holder = new GroupViewHolder();
					holder.itemNumberText = (TextView) convertView.findViewById(R.id.tv1);
					holder.descriptionText = (TextView) convertView.findViewById(R.id.tv2);
					holder.loadQtyText = (TextView) convertView.findViewById(R.id.tv3);
					holder.adjustedValueText = (TextView) convertView.findViewById(R.id.tv4);

					convertView.setTag(holder);
				}
				else
				{
					holder = (GroupViewHolder) convertView.getTag();
				}

				if (holder != null)
				{
					LoadSheetItem item = items.get(groupPosition);
					holder.itemNumberText.setText(String.valueOf(item.getItemCode()));
					holder.descriptionText.setText(item.getDescription());
					holder.loadQtyText.setText(UomConverter.setAutoSOWithFlag(LoadSheetAdj.this, String.valueOf(item.getItemCode()),item.getLoadQuantity(), false));
					holder.adjustedValueText.setText(UomConverter.setAutoSOWithFlag(LoadSheetAdj.this,String.valueOf(item.getItemCode()),item.getAdjustedQty(),false));
					
					// Every group row uses the same tv4 id, so this only records which id
					// onValueChanged should look up.
					amountViewId = holder.adjustedValueText.getId();
				}
			}
			catch(Exception ex)
			{
				FileLogger.logException("getGroupView", ex, LoadSheetAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}//LoadSheetAdapter
	
	/**
	 * Holds the four text views of a group row, saved as the row view's tag.
	 */
	public class GroupViewHolder {
		public TextView itemNumberText;
		public TextView descriptionText;
		public TextView loadQtyText;
		public TextView adjustedValueText;
	}
	
	/***************************************************************************************************************************/
	/*************************************************		Inner Classes 	********************************************************/
    /***************************************************************************************************************************/	
	public class LoadSheetItem
	{
		public int itemNumber;
		public String itemCode;
		public String description = "";
		public int loadQuantity; 
		public int adjustedQty;
		public int alternativeQty;
		public int reasonCode;
		public double defaultDebitPrice;
		public String reasonDesc = "";

		public int getAdjustedQty() {
			return adjustedQty;
		}

		public double getDefaultDebitPrice() {
			return defaultDebitPrice;
		}

		public void setDefaultDebitPrice(double defaultDebitPrice) {
			this.defaultDebitPrice = defaultDebitPrice;
		}

		public void setAdjustedQty(int adjustedQty) {
			this.adjustedQty = adjustedQty;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getAlternativeQty() {
			return alternativeQty;
		}

		public void setAlternativeQty(int alternativeQty) {
			this.alternativeQty = alternativeQty;
		}

		public void setReasonDesc(String reasonDesc) {
			this.reasonDesc = reasonDesc;
		}

		public String getItemCode() {
			return itemCode;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public String getDescription() {
			return description;
		}

		public int getItemNumber() {
			return itemNumber;
		}

		public void setItemNumber(int itemNumber) {
			this.itemNumber = itemNumber;
		}

		public int getLoadQuantity() {
			return loadQuantity;
		}

		public void setLoadQuantity(int loadQuantity) {
			this.loadQuantity = loadQuantity;
		}

		public int getReasonCode() {
			return reasonCode;
		}

		public void setReasonCode(int reasonCode) {
			this.reasonCode = reasonCode;
		}

		public String getReasonDesc() {
			return reasonDesc;
		}
	}//LoadSheetItem

}//LoadSheetAdj
