/*
 * Loads a physical-inventory stock list into PhysicalStockItem objects, shows each item's code,
 * description, unit and counted quantity, and lets the user change the counted quantity with the
 * inherited keypad. Touching a row goes through highlightRow and then selectPosition, which record
 * the chosen row in previousPosition, currentViewId, currentItemCode and the static selectedIndex.
 * onValueChanged then writes each keypad value into that item and into the row's quantity view,
 * found again by a runtime id. Leaving by back or swipe asks whether to save, and saving sends
 * every item with checkType to updatePhysicalInventory. Menu item 107 prints the list on a worker
 * thread.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.printing.LabelPrinter;
import app.data.LocationConfig;
import app.sales.report.InventoryCheckPrinter;
import app.sales.report.PhysicalInventoryUpdater;
import app.sales.report.PhysicalInventoryUpdater.PhysicalStockItem;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.QuantityFormatter;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class InventoryCheck extends CustomKeypad {

	public PhysicalInventoryUpdater inventoryDao;
	public ArrayList<PhysicalStockItem> items;
	public ListView listView;
	public String descriptionField;
	public String alternateDescriptionField;
	/**
	 * Id of the highlighted row's quantity TextView, which getView sets to position + 1. It stays
	 * -1 until a row is chosen.
	 */
	public int currentViewId= -1;
	/**
	 * Index of the last highlighted row, so that highlightRow can restore its plain background. -1
	 * means no row has been highlighted yet.
	 */
	public int previousPosition= -1;
	public String currentItemCode= "";
	/**
	 * Static, so it is shared by every instance of this activity. It is the index whose physical
	 * quantity the keypad edits, and onValueChanged ignores input while it is -1.
	 */
	public static int selectedIndex= -1;
	public int checkType= -1; // ==6 PI Adjustment, == 7 PI Count
	public ProgressDialog progressDialog;
	public Handler handler;
	public boolean keypadVisible= false;
	
	
	/**
	 * Offset for row-layout ids, keeping them apart from quantity-view ids. For row 3, the
	 * quantity view gets id 4 and the row layout gets 10000 + 3 + 2 = 10005.
	 */
	public int rowIdBase= 10000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_check_layout);
		// Toolbar id 107 is the one handleCustomMenuItem turns into printReport.
		setupToolbars(true, true, true, false, false, new int[]{107},new int[]{}, getString(R.string.TitleText_InventoryCheck));
		// initViews must run first: loadItems relies on inventoryDao, items, listView and the
		// description column names that it sets.
		initViews();
		loadItems();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}

	public final void initViews(){
		try {
			this.descriptionField = "ItemDescription";
			this.alternateDescriptionField = "ItemDescriptionA";
			// For an unset, empty or English language, ItemDescription is the primary description
			// column and ItemDescriptionA the fallback; any other language swaps the two.
			if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				this.descriptionField = "ItemDescription";
				this.alternateDescriptionField = "ItemDescriptionA";
			} else {
				this.descriptionField = "ItemDescriptionA";
				this.alternateDescriptionField = "ItemDescription";
			}
			
			final Spinner spinnerCheckType= (Spinner)findViewById(R.id.spinnerCheckType);
			listView= (ListView)findViewById(R.id.listInventoryCheck);
			keypadLayout=(LinearLayout)findViewById(R.id.linKeypad);
			items= new ArrayList<PhysicalStockItem>();
			inventoryDao = new PhysicalInventoryUpdater(this);
			keypadLayout.setVisibility(View.GONE);
			// The order of the entries matters, because the listener maps position 0 to checkType
			// 6 and position 1 to checkType 7.
			ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_dropdown_item_1line);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.add("PI Adjustment");
			dataAdapter.add("PI Count");
			spinnerCheckType.setAdapter(dataAdapter);
			spinnerCheckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(position == 0){
						checkType=6;
					}
					if(position == 1){
						checkType=7;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			// Selects "PI Count", so the listener sets checkType to 7; until the listener runs,
			// checkType keeps -1.
			spinnerCheckType.setSelection(1);
		} catch (Exception e) {
			AppLogger.logException("initialize", e, InventoryCheck.class.getSimpleName());
		}
	}
	
	public final void loadItems() {
		try {
			// Each cursor row becomes one PhysicalStockItem. A null cursor leaves the list empty,
			// but an adapter is still attached.
			Cursor cursorItems = inventoryDao.getPIStockList();
			items.clear();
			if(cursorItems != null) {
				if (cursorItems.moveToFirst()) {
					do {
						final PhysicalStockItem stockItem = inventoryDao.new PhysicalStockItem();
						stockItem.setItemNumber(cursorItems.getInt(cursorItems.getColumnIndex("ItemNumber")));
						stockItem.setItemCode(cursorItems.getString(cursorItems.getColumnIndex("ItemCode")));
						// Uses the primary description column unless it is null or empty, and
						// otherwise falls back to the alternate column.
						stockItem.setDescription((cursorItems.getString(cursorItems.getColumnIndex(this.descriptionField))!= null && cursorItems.getString(cursorItems.getColumnIndex(this.descriptionField)).length() != 0)?cursorItems.getString(cursorItems.getColumnIndex(this.descriptionField)): cursorItems.getString(cursorItems.getColumnIndex(this.alternateDescriptionField)));
						stockItem.setNotes(cursorItems.getString(cursorItems.getColumnIndex(this.alternateDescriptionField)));
						stockItem.setUnit(cursorItems.getString(cursorItems.getColumnIndex("EANNumber")));
						// getView shows getRemark in the unit column, so the remark carries
						// UnitsOfMeasure, while the unit holds EANNumber.
						stockItem.setRemark(cursorItems.getString(cursorItems.getColumnIndex("UnitsOfMeasure")));
						stockItem.setWeight(cursorItems.getDouble(cursorItems.getColumnIndex("DefaultDebitPrice")));
						stockItem.setSystemQty(cursorItems.getDouble(cursorItems.getColumnIndex("EndStockQty")));
						// PICheckQty becomes the physical quantity, which is the value that the
						// keypad edits and that is saved; EndStockQty is kept as the system
						// quantity.
						stockItem.setPhysicalQty(cursorItems.getDouble(cursorItems.getColumnIndex("PICheckQty")));
						items.add(stockItem);
					} while (cursorItems.moveToNext());
				}
				cursorItems.close();
			}
			// The adapter holds the same list object as items, so quantities changed later are
			// shown when rows are drawn again.
			ItemAdapter adapter= new ItemAdapter(items);
			listView.setAdapter(adapter);
		}catch (Exception ex){
			AppLogger.logException("getInventoryDetails", ex, InventoryCheck.class.getSimpleName());
		}
	}

	public class ItemViewHolder {
		public TextView itemCodeView;
		public TextView descriptionView;
		public TextView amountView;
		public TextView uomView;
		public LinearLayout rowLayout;
	}

	public class ItemAdapter extends BaseAdapter  {
		
		public ArrayList<PhysicalStockItem> items= new ArrayList<PhysicalStockItem>();
		
		public ItemAdapter(ArrayList<PhysicalStockItem> items){
			this.items= items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
                ItemViewHolder holder = null;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate( R.layout.inventorycheck_child_layout, null, true);
                    holder = new ItemViewHolder();
                    holder.itemCodeView = (TextView)convertView.findViewById(R.id.tv1);
                    holder.descriptionView = (TextView)convertView.findViewById(R.id.tv2);
                    holder.amountView = (TextView)convertView.findViewById(R.id.tv3);
                    holder.uomView = (TextView)convertView.findViewById(R.id.tv4);
										holder.rowLayout= (LinearLayout)convertView.findViewById(R.id.llBase);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ItemViewHolder)convertView.getTag();
                }
                
                if(holder != null) {
                    final PhysicalStockItem item = items.get(position);
                    holder.itemCodeView.setText(item.getItemCode());
                    holder.descriptionView.setText(item.getDescription());
										holder.uomView.setText(item.getRemark());
									holder.amountView.setText(QuantityFormatter.setAutoSOWithFlag(InventoryCheck.this,item.getItemCode(),item.getPhysicalQty(),false));
									// Ids are assigned again on every bind, so a recycled view
									// takes the ids of the position it now shows. onValueChanged
									// and highlightRow depend on this to find rows with
									// findViewById.
									holder.amountView.setId(position + 1);
									holder.rowLayout.setId(rowIdBase + position + 2);
									// Every bind resets the background to read-only, so a row
									// highlighted earlier loses its green background once it is
									// drawn again.
									holder.rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_readonly));

									// The listener returns true, consuming the touch, and it runs
									// for every touch event on the row. Each event re-highlights
									// the row and marks the keypad to be shown.
									holder.rowLayout.setOnTouchListener(new View.OnTouchListener() {
                    	@SuppressLint("ClickableViewAccessibility")
											@Override
										public boolean onTouch(View v, MotionEvent event) {
												keypadVisible = true;
												highlightRow(position);
												return true;
											}
										});
                }
            }
            catch(Exception ex) {
                AppLogger.logException("getGroupView", ex, ItemAdapter.class.getSimpleName());
            }
            return convertView;
		}
	}


	/**
	 * findViewById returns null for a row that is not on screen. The empty catches then skip the
	 * background change, but the selection state is still updated.
	 */
	public final void highlightRow(int rowIndex){
		if(previousPosition !=-1) {
			try {

				findViewById(previousPosition + rowIdBase + 2).setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_readonly));
			}catch (Exception ex) { }
		}
		try {
			findViewById(rowIndex + rowIdBase + 2).setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_dullgreen));
		} catch (Exception e) {
		}
		previousPosition= rowIndex;
		// Matches the quantity-view id that getView assigns, so onValueChanged can find the view.
		currentViewId= rowIndex + 1;
		currentItemCode= items.get(rowIndex).getItemCode();
		selectPosition(rowIndex);
	}

	public void selectPosition(int position){
		try {
			selectedIndex= position;
			listView.smoothScrollToPosition(position);
			// Fills the keypad with the row's stored physical quantity, so editing starts from the
			// current count.
			setKeypadText(AppUtils.trimTrailingZeros(items.get(position).getPhysicalQty(), 2));
			// The keypad is shown only after a row touch has set keypadVisible. Moving with the
			// arrow buttons while the keypad is hidden does not reopen it.
			if(keypadVisible) {
				keypadLayout.setVisibility(View.VISIBLE);
				keypadLayout.bringToFront();
			}

		} catch (Exception ex) {
			AppLogger.logException("ProcessGroupExpand", ex,InventoryCheck.class.getSimpleName());
		}
	}
	
	@Override
	public void onValueChanged(String value) {
		try {
			final TextView quantityView= (TextView)findViewById(currentViewId);
			double quantity= AppUtils.parseDoubleSafe(value);
			if(selectedIndex >-1){
				items.get(selectedIndex).setPhysicalQty(quantity);
				if(quantityView != null)
					quantityView.setText(QuantityFormatter.setAutoSOWithFlag(InventoryCheck.this,currentItemCode,quantity,false));
			}

		} catch (Exception ex) {
			AppLogger.logException("setValue", ex, InventoryCheck.class.getSimpleName());
		}
	}

	@Override
	public void onSwipeRight() {
		// A right swipe brings up the same save prompt as back does when the keypad is hidden.
		showQuitDialog();
	}
	
	public void saveInventoryCheck() {
		try {
			// checkType is narrowed to a byte, 6 or 7. If the update throws, the exception is
			// logged and the activity stays open.
			inventoryDao.updatePhysicalInventory(items,(byte)checkType);
			finish();
		} catch (Exception ex) {
			AppLogger.logException("btnDone", ex, InventoryCheck.class.getSimpleName());
		}
	}
	
	public void printReport() {
		try {
			progressDialog = ProgressDialog.show(this, getString(R.string.TitleText_Print), getString(R.string.LblText_Printing));
			// Created on the calling thread, so the runnable posted from the print thread
			// dismisses the dialog and shows the alert on that thread.
			handler = new Handler();
			Thread printThread = new Thread() {
				public void run() {
					// Gives the worker thread a looper, which the new Handler() below needs.
					// Looper.loop runs whatever is queued on this thread until the posted quit.
					Looper.prepare();
					
					InventoryCheckPrinter pi= new InventoryCheckPrinter();
					String output="";
					if(LocationConfig.getLocationCode().equals("RSDN") || LocationConfig.getLocationCode().equals("07") || LocationConfig.getLocationCode().equals("14") || LocationConfig.getLocationCode().equals("01") || LocationConfig.getLocationCode().equals("19") || LocationConfig.getLocationCode().equals("17")){
						output= pi.exportInventoryCheck(items);
					}else if(LocationConfig.getLocationCode().equals("AFIA")){
						output= pi.exportInventoryCheck(items);
					}else{
						output= pi.exportInventoryCheck(items);
					}					
					new LabelPrinter(InventoryCheck.this).printLabel(output, "", "");
					
					handler.post(new Runnable() {
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							new AlertDialog.Builder(InventoryCheck.this).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setTitle(getString(R.string.TitleText_InventoryCheck)).setMessage(getString(R.string.Msg_PrintCompleted))
									.setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											AppLogger.writeTaggedLog("Printing completed clicked", getClass().getSimpleName(), 3, "NAV");
											((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
											if(dialog != null)
												dialog.dismiss();
										}
									}).show();
						}
					});
					// quit once the work posted so far has run, so the thread ends
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			};
			printThread.start();
		} catch (Exception ex) {
			AppLogger.logException("btnPrint", ex, InventoryCheck.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With repeat count 0, a held back key acts only once. The first press hides a visible
		// keypad, and a press with the keypad hidden opens the save prompt.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			try {
				if(keypadLayout.getVisibility()==View.VISIBLE){
					keypadLayout.setVisibility(View.GONE);
					keypadVisible= false;
				}else{
					showQuitDialog();
				}
				return true;
			} catch (Exception ex) {
				AppLogger.logException("onKeyDown", ex, InventoryCheck.class.getSimpleName());
				return false;
			}
        }
		return false;
	}
	/**
	 * Yes saves through saveInventoryCheck, which also finishes; No finishes without saving.
	 */
	public final void showQuitDialog(){
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(getString(R.string.LblText_PICheck))
        .setMessage(getString(R.string.Msg_DoUWantSavePI))
        .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		AppLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), 3, "NAV");
        		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				saveInventoryCheck();
        	}
        })
        .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
			AppLogger.writeTaggedLog("Quit - No clicked", getClass().getSimpleName(), 3, "NAV");
        	  ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        	  finish();
          }
        })
        .show();
	}
	
	  /**
	   * Moves the selection down one row unless it is already on the last row. Example: with
	   * selectedIndex at -1, it becomes 0, but the > 0 test fails and nothing is highlighted.
	   */
	  public void onBtnKeyPadDown(View v) {
		try {
			if(selectedIndex < items.size()-1)
				selectedIndex++;
			
			if(selectedIndex >0){
				listView.setSelectionFromTop(selectedIndex, 0);
				listView.smoothScrollToPosition(selectedIndex);
				highlightRow(selectedIndex);
			}
		} catch (Exception ex) {
			AppLogger.logException("onBtnKeyPadDown", ex, InventoryCheck.class.getSimpleName());
		}
	}

	/**
	 * Moves the selection up one row, stopping at 0, and highlights only while the index is below
	 * the last position. Example: with 5 items and index 4, the index becomes 3 and row 3 is
	 * highlighted.
	 */
	public void onBtnKeyPadUp(View v) {
		try {
			if(selectedIndex > 0)
				selectedIndex--;
			if(selectedIndex < items.size()-1){
				if(selectedIndex >-1){
					listView.setSelectionFromTop(selectedIndex, 0);
					listView.smoothScrollToPosition(selectedIndex);
				}
				highlightRow(selectedIndex);
			}
		} catch (Exception ex) {
			AppLogger.logException("onBtnKeyPadUp", ex, InventoryCheck.class.getSimpleName());
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem menuItem) {
		if(menuItem.getItemId() ==107){
			printReport();
			return true;
		}
		return false;
	}
}
