/*
 * Shows and edits a stock load request for the van's items, then saves, prints or exports it.
 * initialize prepares views and an empty static orderDetails, loadAdvanceSpinner fills the three
 * filter lists, and loadViewInThread loads items from LoadRequestStore off the UI thread and binds
 * them. filterData builds the filtered list, and bindAdapter makes it the live displayItems. The
 * keypad handlers edit the row at selectedGroup, in the unit at selectedUnitIndex, and write the
 * item back into orderDetails. Saving goes through saveData and maxLoadLimitCheck. Printing picks
 * a report builder and a printer from LocationConfig and RouteSettings, and printCount is kept in
 * preferences.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BaseExpandableAdapter;
import app.adapter.BluetoothPrinterConnector;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.WeekDayCalculator;
import app.core.model.OrderLines;
import app.sales.report.LoadRequestPdf;
import app.sales.report.LoadRequestPrinter;
import app.sales.report.LoadRequestPrinter2;
import app.sales.report.LoadRequestReport;
import app.sales.report.LoadRequestReport2;
import app.sales.report.LoadRequestReport3;
import app.sales.report.LoadRequestReport4;
import app.data.report.LoadRequestShiftReport;
import app.sales.report.LoadRequestStore;
import app.printing.BluetoothPrinter2;
import app.printing.LabelPrinter;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import app.util.ViewUtils;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Inherits the keypad screen; the btnKeyPad*, onValueChanged, onSearchQueryChanged and menu hooks
 * below override its callbacks, and keypadLayout, footerToolbar, headerToolbar, currentValue and
 * freshInput come from it.
 */
public class LoadRequest extends CustomKeypad {
	/**
	 * Intent extra keys read in initialize, with defaults of 1 carry day, request mode 0 and
	 * transfer location 0 when the caller passes nothing.
	 */
	public static String CARRY_DAYS_KEY = "carryDays";
	public static String IMMEDIATE_LOAD_KEY = "immediateLoad";
	public static String TRANSFER_LOCATION_KEY = "transferLocationID";
	public static String LOAD_ITEM_NUMBER_KEY = "loadItemNumber";
    public double multiplier;
	public int transferLocationId;
	public ExpandableListView listView;
	/**
	 * Index into displayItems of the row the keypad edits, or -1 when none is chosen; getGroupView
	 * also sets each quantity TextView's id to its group position, so findViewById(selectedGroup)
	 * finds that row's quantity label.
	 */
	public int selectedGroup = -1;
	/**
	 * Set by the expand listener; onBtnKeyPadCopy uses it to find the quantity label and to
	 * re-expand the same row after refiltering.
	 */
	public int lastExpandedGroup = -1;
	/**
	 * An empty value means no text filter; wildCardFilter splits it on spaces and requires every
	 * word to match.
	 */
	public CharSequence searchText = "";
	/**
	 * "0" means no category filter and filterData also treats "ALL" as "0"; selectedCategory3
	 * holds the third filter type as text, "1", "2" or "3".
	 */
	public String selectedCategory1 = "0";
	public String selectedCategory2 = "0";
	public String selectedCategory3 = "0";
	/**
	 * Filled only by loadCategoryAllAdvanceSpinner and used to rebuild the second level for a
	 * chosen first-level code.
	 */
	public ArrayList<DbCategoryBase> allHierarchy;
	public byte requestMode;
	public ArrayList<StockItem> displayItems;
	/**
	 * Static list holding every loaded item, whatever the filters; initialize replaces it with a
	 * new empty list, loadItems fills it, and the keypad handlers write edited items back into it.
	 */
	public static ArrayList<StockItem> orderDetails;
    public ArrayList<DbCategoryBase> categoriesLevel1;
	public ArrayList<DbCategoryBase> categoriesLevel2;
	/**
	 * Three fixed entries of types 1, 2 and 3 built by loadThirdFilter; filterData reads the
	 * chosen type from selectedCategory3.
	 */
	public ArrayList<DbCategoryBase> thirdFilterOptions;
	public ProgressDialog loadingDialog;
	public LoadRequestAdapter listAdapter;
	/**
	 * Group currently expanded by a click or an arrow, or -1; the click listener compares against
	 * it to toggle a row closed.
	 */
	public int expandedPosition = -1;
	/**
	 * Set by the down and up keypad arrows just before selectGroup, which clears both flags.
	 */
	public boolean movingDown = false;
	public boolean movingUp = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from the loader thread run
	 * where views may be touched.
	 */
	public Handler handler = new Handler();
	public LoadRequestStore dataHelper;
    public TextView categoryLabel1;
    public TextView categoryLabel2;
    public TextView categoryLabelRB;
	/**
	 * Shared by the keypad handlers as the index both into the item's unit options and into the
	 * slash-separated display quantity, e.g. index 1 of "2/5/0" is "5".
	 */
	public int selectedUnitIndex = 0;
	/**
	 * Read from LoadRequestStore in loadItems; when non-zero, saved display quantities are loaded
	 * and the third filter starts at type "2", otherwise at "3".
	 */
	public int loadTypeId = 0;
	/**
	 * Restored from and saved to the "LoadRequestCopyPrinted" preference; printOrder compares it
	 * with the route's maximum, and in route mode 0 any value above zero blocks editing and
	 * exiting with a save.
	 */
	public int printCount = 0;

	/**
	 * Loads the item's unit options if they are missing, then builds a zero per unit joined by
	 * "/", e.g. three units give "0/0/0". The display quantity is replaced only when it is null,
	 * empty or exactly "0", so typed values survive. With no unit options the default stays "0".
	 * The same item object is returned.
	 */
	public StockItem resetDisplayQty(StockItem pSelectedItem){
		try{
			if(pSelectedItem.getUnitOptions() == null || pSelectedItem.getUnitOptions().size() == 0){
				pSelectedItem.setUnitOptions(UomConverter.getBUOMListByItemCode(this, pSelectedItem.getItemCode(), false ));
			}
			String vDefaultDisplayQuantity = "0";
			for(int loop=0;loop<pSelectedItem.getUnitOptions().size();loop++){
				if(loop == 0){
					vDefaultDisplayQuantity = "0";
				}else{
					vDefaultDisplayQuantity += "/0";
				}
			}
			if(pSelectedItem.getDisplayQuantity() == null || pSelectedItem.getDisplayQuantity().length() == 0 || pSelectedItem.getDisplayQuantity().equals("0") ){
				pSelectedItem.setDisplayQuantity(vDefaultDisplayQuantity);
			}
		}catch(Exception vException){
			FileLogger.logException("resetDisplayQty", vException,LoadRequest.class.getSimpleName());
		}
		return pSelectedItem;
	}

	public void setRequestMode(byte requestMode) {
		this.requestMode = requestMode;
	}
    /**
     * Fills one category level from the database. Type 0 reads plain category details; type 1
     * reads hierarchy rows only when the level equals the print style level. Either type starts
     * the list with an "ALL" entry, and the result goes to categoriesLevel1 when the level equals
     * the print style level, otherwise to categoriesLevel2 for type 0. Any other type changes
     * nothing.
     */
    public final void loadCategoryAdvanceSpinner(int categoryLevelNo, int type) {
        try{
            ArrayList<DbCategoryBase> reportFilterProductCategoryArrayList = new ArrayList<>();
            Cursor cursorCategories = null;
            if(type == 0){
                cursorCategories = DbCommon.getProductCategoryDetails(this, categoryLevelNo);
            }else if(type == 1 && categoryLevelNo == LocationConfig.getPrintStyle()){
                cursorCategories = DbCommon.getProductHierarchy(this, categoryLevelNo,null);
            }
            if(type == 0 || type == 1){
                DbCategoryBase firstItem = new DbCategoryBase();
                firstItem.setCategoryNumber("ALL");
                firstItem.setCategoryDescription(getString(R.string.Msg_All));
                reportFilterProductCategoryArrayList.add(firstItem);
            }

            String HierarchyNameTag = "Hierarchy_NameA";
            String HierarchyNameATag = "Hierarchy_Name";

            // With English or no language set, the English name column is tried first and the
            // alternate column is the fallback; otherwise the two swap.
            if((AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))){
                HierarchyNameTag = "Hierarchy_Name";
                HierarchyNameATag = "Hierarchy_NameA";
            }
            if(cursorCategories!=null){
                if(cursorCategories.moveToFirst()){
                    do{
                        DbCategoryBase dbCategoryBase = new DbCategoryBase();
                        if(type == 0){
                            dbCategoryBase.setCategoryNumber(cursorCategories.getString(cursorCategories.getColumnIndex("CategoryNumber")));
                            dbCategoryBase.setCategoryDescription(cursorCategories.getString(cursorCategories.getColumnIndex("CategoryDescription")));
                        }else if(type == 1){
                            dbCategoryBase.setCategoryNumber(cursorCategories.getString(cursorCategories.getColumnIndex("Parent_Hierarchy")));
                            dbCategoryBase.setCategoryDescription(cursorCategories.getString(cursorCategories.getColumnIndex(HierarchyNameTag)));
                            if((dbCategoryBase.getCategoryDescription() == null || dbCategoryBase.getCategoryDescription().length() == 0)){
                                dbCategoryBase.setCategoryDescription(cursorCategories.getString(cursorCategories.getColumnIndex(HierarchyNameATag)));
                            }
                        }
                        reportFilterProductCategoryArrayList.add(dbCategoryBase);
                    }while(cursorCategories.moveToNext());
                }
                // The cursor is closed once all rows are read; a null cursor leaves the list with
                // only the "ALL" entry.
                cursorCategories.close();
            }
            if(type == 0 && categoryLevelNo != LocationConfig.getPrintStyle()){
                categoriesLevel2 = reportFilterProductCategoryArrayList;
            } else if((type == 0|| type == 1) && categoryLevelNo == LocationConfig.getPrintStyle())  {
                categoriesLevel1 = reportFilterProductCategoryArrayList;
            }
        }catch (Exception ex){
            FileLogger.logException("loadCategoryAdvanceSpinner", ex,LoadRequest.class.getSimpleName());
        }
    }
	/**
	 * Menu ids 0, 1 and 2 match the cases in handleCustomMenuItem; the PDF item appears only when
	 * the license note contains TAG_MAIN and the minimum tender setting is 1.
	 */
	@Override
	public void prepareSubMenu(Menu menu) {
		try{
			menu.clear();
			menu.add(1,0,0,R.string.TitleText_Filter);
			menu.findItem(0).setIcon(R.drawable.action_filter);
			menu.add(1,1,1,R.string.TitleText_Print);
			menu.findItem(1).setIcon(R.drawable.action_print);
			if(LocationConfig.getLicenseNote().contains(AppConstants.TAG_MAIN) && LocationConfig.getMinTender()==1){
				menu.add(2, 2, 2, R.string.MenuBtnText_SaveAsPDF);
				menu.findItem(2).setIcon(R.drawable.action_pdf);
			}
		}catch(Exception vException){
			FileLogger.logException("onPrepareOptionsMenu", vException,LoadRequest.class.getSimpleName());
		}
	}
	/**
	 * Creates a new adapter for each list, and its constructor points displayItems at that list,
	 * so after every call the keypad handlers index the list just shown.
	 */
	public final void bindAdapter(ArrayList<StockItem> items) {
		listAdapter = new LoadRequestAdapter(items);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Returns true when it showed the over-limit dialog, which then takes over the save toast and
	 * the finish, so saveData and confirmExit skip their own. The requested load from
	 * computeRequestedQty plus the van stock valuation is compared with the route's maximum load
	 * limit, e.g. 40 requested plus 70 in stock against a limit of 100 gives 110 and shows the
	 * dialog. A request of 0 skips the check.
	 */
	public final boolean maxLoadLimitCheck(final boolean pFinishAfterConfirm, final boolean pShowSaveMessage){
		boolean vExitActivity = false;
		try{
			double vRequestAmount = computeRequestedQty();
			if(vRequestAmount > 0){
				double vMaxAmount = RouteSettings.getMaxLoadLimit();
				// The check runs only when something is requested, and it adds the van's current
				// stock valuation to the new request.
				if ((vRequestAmount + ((DbCommon) null).getVanStockValuation(this, false)) > vMaxAmount) {
					AlertDialog.Builder vAM = new AlertDialog.Builder(this);
					vAM.setTitle(getString(R.string.TitleText_AppName));
					vAM.setMessage(getString(R.string.Msg_loadLimitMax)).setCancelable(false)
							.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									FileLogger.writeTaggedLog("Maximum load limt check - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
									AlertDialog clickedDialog = (AlertDialog) dialog;
									// The Ok button is disabled on the first tap so the save toast
									// and finish cannot run twice.
									clickedDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
									if (dialog != null)
										dialog.dismiss();
									if(pShowSaveMessage)Toast.makeText(LoadRequest.this, getString(R.string.LblText_StockRequest_Saved), Toast.LENGTH_LONG).show();
									if(pFinishAfterConfirm) {
										setResult(Activity.RESULT_OK);
										finish();
									}
								}
							});
					AlertDialog alert = vAM.create();
					alert.show();
					vExitActivity = true;
				}
			}
		}catch(Exception vException){
			FileLogger.logException("maxLoadLimitCheck", vException,LoadRequest.class.getSimpleName());
		}
		return vExitActivity;
	}

	/**
	 * Caches the group row's views and is stored as the row's tag, so recycled rows skip the
	 * lookups.
	 */
	public class GroupViewHolder {
		public TextView codeText;
		public TextView descriptionText;
		public TextView valueText;
		public TextView amountText;
		public TextView quantityText;
		public ImageView freeGiftImage;
		public ImageView valueImage;
		public LinearLayout row1Layout;
		public LinearLayout row2Layout;
	}

	/**
	 * Renders each item as a group row with one detail child; the adapter reads the outer
	 * displayItems rather than a list of its own.
	 */
	public class LoadRequestAdapter extends BaseExpandableAdapter {

		public LoadRequestAdapter(ArrayList<StockItem> orderDetails) {
			super(orderDetails.size(), 1);
			// Repoints the activity's displayItems, which every keypad handler and listener
			// indexes by group position.
			displayItems = orderDetails;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// The child layout is inflated fresh on every call instead of reusing convertView.
			View vChildView = null;
			try{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vChildView = inflater.inflate(R.layout.load_request_child, null);

				if (vChildView != null) {
					// Drawing a child also makes that group the one the keypad edits.
					selectedGroup = groupPosition;
					TextView todayGoalText = (TextView) vChildView.findViewById(R.id.tvTodayGoal);
					TextView avgSalesText = (TextView) vChildView.findViewById(R.id.tvAvgSales);
					TextView buildQtyText = (TextView) vChildView.findViewById(R.id.tvBuildQty);
					TextView suggestedText = (TextView) vChildView.findViewById(R.id.tvSuggested);
					StockItem item = displayItems.get(groupPosition);
					buildQtyText.setText(AppUtils.formatDecimal(item.getBuildQty()));
					avgSalesText.setText(AppUtils.formatDecimal(item.getAvgSales()));
					// The suggested value is average sales times the location's max rate, e.g. 12
					// average with a rate of 1.5 shows 18.
					suggestedText.setText(AppUtils.formatDecimal(item.getAvgSales() * LocationConfig.getMaxRate()));
					todayGoalText.setText(item.getUnfulfilledTarget());
				}
			}catch(Exception vException){
				FileLogger.logException("getChildView", vException,LoadRequestAdapter.class.getSimpleName());
			}
			return vChildView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			try{
				GroupViewHolder holder;
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.loadrequest_groupview, null);
					holder = new GroupViewHolder();
					holder.codeText = (TextView) convertView.findViewById(R.id.tv1);
					holder.descriptionText = (TextView) convertView.findViewById(R.id.tv2);
					holder.valueText = (TextView) convertView.findViewById(R.id.tv3);
					holder.amountText = (TextView) convertView.findViewById(R.id.tv4);
					holder.quantityText = (TextView) convertView.findViewById(R.id.tv5);
					holder.freeGiftImage = (ImageView) convertView.findViewById(R.id.imgFreeGift);
					holder.valueImage = (ImageView) convertView.findViewById(R.id.imageViewValue1);
					holder.row1Layout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
					holder.row2Layout = (LinearLayout) convertView.findViewById(R.id.lstRow2);

					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}
				if (holder != null) {
					StockItem item = displayItems.get(groupPosition);
					holder.codeText.setText(item.getItemCode());
					holder.descriptionText.setText(item.getDescription());
					holder.valueText.setText(UomConverter.setAutoSOWithFlag(LoadRequest.this, item.getItemCode(), item.getQty(),false));
					// The amount column converts the load quantity text to units through the same
					// converter used for the value column.
					holder.amountText.setText(UomConverter.setAutoSOWithFlag(LoadRequest.this, item.getItemCode(), AppUtils.parseDoubleSafe(item.getLoadQtyText()),false));
					
					// An empty display quantity becomes "0", while a null one is left as it is and
					// shown blank.
					if(item.getDisplayQuantity() != null && item.getDisplayQuantity().length() == 0)item.setDisplayQuantity("0");
										
					holder.quantityText.setText(item.getDisplayQuantity());
					// Gives the quantity label an id equal to its group position, which is how
					// onValueChanged, btnKeyPadBackSpace and onBtnKeyPadCopy find it again.
					holder.quantityText.setId(groupPosition);

					if (item.getFreeGiftFlag().equals("4")) {
						holder.freeGiftImage.setVisibility(View.VISIBLE);
						holder.valueImage.setVisibility(View.VISIBLE);
					} else {
						holder.freeGiftImage.setVisibility(View.GONE);
						holder.valueImage.setVisibility(View.GONE);
					}
					// Min and max stock start at -1 from loadItems and are queried from the store
					// the first time the row is drawn, then cached on the item.
					if (item.getMinStock() == -1) {
						item.setMinStock(dataHelper.getItemQty(item.getItemNumber(),8));
					}
					if(item.getMaxStock() == -1) {
						item.setMaxStock(dataHelper.getItemQty(item.getItemNumber(),2));
					}
					// Expanded rows get the expanded background; a collapsed row whose min stock
					// exceeds its max stock gets the quantity highlight.
					if (isExpanded) {
						holder.row1Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
						holder.row2Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
					} else if(item.getMinStock() > item.getMaxStock()){
						holder.row1Layout.setBackgroundResource(R.drawable.lstrow_qty_row1);
						holder.row2Layout.setBackgroundResource(R.drawable.lstrow_qty_row1);
				    } else {
						holder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1);
						holder.row2Layout.setBackgroundResource(R.drawable.lstrow_row1);
					}
				}
			}catch(Exception vException){
				FileLogger.logException("getGroupView", vException,LoadRequestAdapter.class.getSimpleName());
			}
			return convertView;
		}

	}

	/**
	 * Refilters, which rebinds the adapter, scrolls to the position and makes it the edited row.
	 * It then shows the keypad when the item has units, or hides it with a toast when it has none,
	 * and picks the unit button's starting unit. There is no try block, so exceptions reach the
	 * caller's handler.
	 */
	public void selectGroup(int groupPosition) {
		int vCurrentFirstVisibleItem = listView.getFirstVisiblePosition();
		View vFirstChild = listView.getChildAt(0);
		int vLastItem = 0;
		int vFirstItem = 0;
		if(movingUp && vCurrentFirstVisibleItem != vFirstItem) {
			vFirstItem = vCurrentFirstVisibleItem - 1;
		}
		if(movingDown) {
			vLastItem = listAdapter.getGroupCount() - 1;
		}
		// Both arrow flags are cleared on every call, so each arrow press affects only its own
		// selection.
		movingUp = movingDown = false;
		// Filtering runs before the item is read, so groupPosition indexes the re-filtered
		// displayItems.
		filterData();
		listView.setSelectionFromTop(groupPosition, -1);
		selectedGroup = groupPosition;
		if(groupPosition < displayItems.size() ) {
			StockItem vSelectedItem = displayItems.get(groupPosition);
			setKeypadText("0");
			
			// Makes sure unit options exist and that the display quantity has one segment per unit
			// before the keypad edits it.
			vSelectedItem = resetDisplayQty(vSelectedItem);
			
			if(vSelectedItem.getUnitOptions().size() == 0){
				keypadLayout.setVisibility ( View.GONE );
				footerToolbar.setVisibility ( View.VISIBLE );
				Toast.makeText ( this, "UOM is disable", Toast.LENGTH_SHORT ).show();
			}else{
				keypadLayout.setVisibility ( View.VISIBLE );
				footerToolbar.setVisibility ( View.GONE );
					
			}
			keypadLayout.bringToFront();
			Button btnUnit = (Button) findViewById(R.id.btnKeyPadUnit);
			// AppConfig.defaultUom must be non-null; it is matched case-insensitively against each
			// unit's name and alternate name.
			String vDefaultUom = AppConfig.defaultUom.toUpperCase();
			boolean isDefaultUomFound = false;

			if(vSelectedItem.getUnitOptions() == null || vSelectedItem.getUnitOptions().size() == 0)
				vSelectedItem.setUnitOptions(UomConverter.getBUOMListByItemCode(LoadRequest.this,vSelectedItem.getItemCode(),false));

			ArrayList<OrderLines.UnitOption> vUnitOptions = vSelectedItem.getUnitOptions();

			// The first unit whose name or alternate name matches the default becomes
			// selectedUnitIndex, e.g. options [PCS, CTN] with default "ctn" select index 1.
			for(int i=0;i<vUnitOptions.size();i++){
				OrderLines.UnitOption vUnitOption = vUnitOptions.get(i);

				if (((vUnitOption.getUnitName()!= null && vDefaultUom.equals(vUnitOption.getUnitName().toUpperCase()))) ||
						((vUnitOption.getUnitNameAlt() != null && vDefaultUom.equals(vUnitOption.getUnitNameAlt().toUpperCase())))){
					isDefaultUomFound = true;
					selectedUnitIndex = i;
					btnUnit.setText(vUnitOptions.get(i).getUnitName());
					break;
				}
			}

			// Without a match the last unit option is chosen; with no options the button shows the
			// item's selected unit.
			if(!isDefaultUomFound){
				if(vSelectedItem.getUnitOptions() != null && vSelectedItem.getUnitOptions().size() > 0){
					btnUnit.setText(vSelectedItem.getUnitOptions().get(vSelectedItem.getUnitOptions().size()-1).getUnitName());
					selectedUnitIndex = vSelectedItem.getUnitOptions().size()-1;
				}else{
					btnUnit.setText(vSelectedItem.getSelectedUnit());
				}
			}
		}
	}
	// update the main order details list
	public final void updateMainOrderDetails(StockItem pItem){
		// Replaces the first orderDetails entry whose item number equals the edited item's;
		// nothing changes when none matches. Filtered lists hold the same item objects as
		// orderDetails, so this mostly re-stores the same reference.
		try{
			for(int i =0;i<orderDetails.size();i++){
				StockItem vItem = orderDetails.get(i);
				if(vItem.getItemNumber() == pItem.getItemNumber()){
					orderDetails.set(i, pItem);
					break;
				}
			}
		}catch(Exception vException){
			FileLogger.logException("updateMainOrderDetails", vException,LoadRequest.class.getSimpleName());
		}
	}
	/**
	 * Each query change refilters at once and is also added to the search history.
	 */
	@Override
	public void onSearchQueryChanged(String pQuery) {
		searchText = pQuery;
		filterData();
		AppUtils.saveHistory(this,pQuery);
	}
	
	/**
	 * Builds print text with one of several report builders chosen by shift mode, location code
	 * and license note, sends it to a label, Bluetooth or connector printer, then increments and
	 * persists printCount. Nothing is printed once printCount reaches the route's maximum.
	 */
	public void printOrder(boolean pShowSaveMessage)
	{
		try{
			if(printCount < RouteSettings.getMaxPrintCount())
			{
				
				// From the Print menu item this also shows the over-limit dialog, asking it
				// neither to finish nor to toast.
				if( pShowSaveMessage == true)
					maxLoadLimitCheck(false,false);

				String vPrintData = null;
				// The branches are tried in order and the first match chooses the report; most
				// builders receive the multiplier and the route's maximum load limit through their
				// own setters.
				if (LocationConfig.getShiftMode() > 0) {
					final LoadRequestShiftReport shiftReport = new LoadRequestShiftReport();
					shiftReport.setAllowance(getMultiplier());
					shiftReport.setLoadLimit(RouteSettings.getMaxLoadLimit());
					vPrintData = shiftReport.buildReport(orderDetails);
				}else if(LocationConfig.getLocationCode().equals("07")  || LocationConfig.getLocationCode().equals("14")||
						LocationConfig.getLocationCode().equals("01") || LocationConfig.getLocationCode().equals("19") ||
						LocationConfig.getLocationCode().equals("17") ||LocationConfig.getLicenseNote().equals(AppConstants.TAG_SALES)
						 		|| LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR")||LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TAG_UPPER)||
						 		LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TAG_SHORT)){
					final LoadRequestReport3 report3 = new LoadRequestReport3();
					report3.setTotal(RouteSettings.getMaxLoadLimit());
					vPrintData = report3.printLoadRequest(LoadRequest.this, orderDetails);
				}else if(LocationConfig.getLocationCode().equals("RSDN")||LocationConfig.getLocationCode().equals("AFIA")){
                    LoadRequestPrinter2 vPrinter = new LoadRequestPrinter2();
                    vPrinter.setStockAllowance(getMultiplier());
                    vPrinter.setLoadedAmount(RouteSettings.getMaxLoadLimit());
                    vPrintData = vPrinter.exportLoadRequest(orderDetails);
                }
                else if((!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TAG_VAN) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TAG_MOBILE))
                		|| RouteSettings.getRouteModeFlag() != 15) {
					if(LocationConfig.getLicenseNote().contains(AppConstants.TAG_MAIN)){

						LoadRequestReport2 vPrinter = new LoadRequestReport2();

						vPrintData = vPrinter.exportLoadRequest(LoadRequest.this,orderDetails);
					}else if(LocationConfig.getLicenseNote().contains("DITRA")){
						LoadRequestPrinter vPrinter = new LoadRequestPrinter();
						vPrinter.setRequestTotal(getMultiplier());
						vPrinter.setRequestValue(RouteSettings.getMaxLoadLimit());
						vPrintData = vPrinter.saveRequest(orderDetails);
					}
					else
					{
						final LoadRequestReport4 report4 = new LoadRequestReport4();
						report4.setOutstandingBalance(getMultiplier());
						report4.setCreditLimit(RouteSettings.getMaxLoadLimit());
						vPrintData = report4.saveLoadRequest(orderDetails);
					}
				}
				else
				{
					final LoadRequestReport report1 = new LoadRequestReport();
					report1.setLoadLimit(getMultiplier());
					report1.setCurrentLoad(RouteSettings.getMaxLoadLimit());
					vPrintData = report1.saveLoadRequest(orderDetails);
				}

				// For the AUJAN_JOR and TAG_UPPER license notes, route mode flag 7 prints through
				// LabelPrinter and any other flag through BluetoothPrinter2.
				if(LocationConfig.getLicenseNote().equalsIgnoreCase("AUJAN_JOR")||LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.TAG_UPPER)){
					if(RouteSettings.getRouteModeFlag() !=7){
						BluetoothPrinter2 vLabelPrinter;
						vLabelPrinter = new BluetoothPrinter2(LoadRequest.this);
						vLabelPrinter.printLabel("",vPrintData, "");

					}else{
						LabelPrinter vLabelPrinter;
						vLabelPrinter = new LabelPrinter(LoadRequest.this);
						vLabelPrinter.printLabel(vPrintData, "", "");
					}
				}
				else if(RouteSettings.getRouteModeFlag() == 7 || RouteSettings.getRouteModeFlag() ==10 ||
						!LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR")||LocationConfig.getLicenseNote().contains(AppConstants.TAG_MAIN)){

					LabelPrinter vLabelPrinter;
					vLabelPrinter = new LabelPrinter(LoadRequest.this);
					vLabelPrinter.printLabel(vPrintData, "", "");

				}
				else {
					BluetoothPrinterConnector bluetoothPrinter = new BluetoothPrinterConnector(this);
					bluetoothPrinter.startConnection(vPrintData, "");
				}

				// printCount is pre-incremented before it is saved, so the stored value counts
				// this print.
				AppUtils.saveStringPref("LoadRequestCopyPrinted",String.valueOf(++printCount),this);
			}
			else{
				Toast.makeText(this, getString(R.string.Msg_ExceedMaxPrintLimit), Toast.LENGTH_LONG).show();
			}
		}catch(Exception vException){
			FileLogger.logException("btnPrint", vException,LoadRequest.class.getSimpleName());
		}
	}
	/**
	 * Returns true when the id is one of the handled items and false otherwise; print,
	 * save-and-quit and PDF all require at least one item with a requested quantity.
	 */
	@Override
	public boolean handleCustomMenuItem(MenuItem pMenuItem) {
		int vItemId = pMenuItem.getItemId();
		switch (vItemId) {
			case 0: {//Filter
				openFilter();
				break;
			}
			case 1: {//Print
				boolean vStockRequestTaken = isStockRequestTaken();
				if(vStockRequestTaken)
				{
					printOrder(true);
				}
				else
					Toast.makeText(this, getString(R.string.LblText_StockRequest_NotSaved), Toast.LENGTH_LONG).show();
				break;
			}
			// item_next is a toolbar resource id rather than one of the numeric ids added in
			// prepareSubMenu.
			case R.id.item_next:{//save & Quit
				if(isStockRequestTaken())
					confirmExit();
				else
					Toast.makeText(this, getString(R.string.LblText_StockRequest_NotSaved), Toast.LENGTH_LONG).show();
				break;
			}
			case 2:{//save as pdf
				if(isStockRequestTaken()){
					// The PDF is built only for the TAG_MAIN license with minimum tender 1 on API
					// 19 or later; otherwise the item does nothing.
					if(LocationConfig.getLicenseNote().contains(AppConstants.TAG_MAIN)&& LocationConfig.getMinTender()==1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						LoadRequestPdf vLoadRequest = new LoadRequestPdf();
						vLoadRequest.createPdf(LoadRequest.this, orderDetails);
					}
				}		 else
					Toast.makeText(this, getString(R.string.LblText_StockRequest_NotSaved), Toast.LENGTH_LONG).show();
				break;
			}
			default:
				return false;

		}
		return true;
	}
	/**
	 * Writes the request to the store first, then runs the load limit check. The saved toast
	 * appears here only when no over-limit dialog was shown, because that dialog shows its own.
	 * Returns true when the dialog will handle finishing.
	 */
	public final boolean saveData(boolean pFinishAfterConfirm, boolean pShowSaveMessage){
		 boolean vExitActivity = false;
		try{
			dataHelper.updateLoadRequest(transferLocationId, requestMode, orderDetails,loadTypeId);
			vExitActivity = maxLoadLimitCheck(pFinishAfterConfirm, pShowSaveMessage);
			if(vExitActivity == false)Toast.makeText(this, getString(R.string.LblText_StockRequest_Saved), Toast.LENGTH_LONG).show();
		}catch(Exception vException){
			FileLogger.logException("saveData", vException,LoadRequest.class.getSimpleName());
		}
		return vExitActivity;
	}
	/**
	 * Deletes the last character of the quantity being typed, in the segment for the selected unit
	 * when the item has several units, and recomputes the base quantity. Then updates the row
	 * label, displayItems and orderDetails, and relabels the copy button.
	 */
	@Override
	public void btnKeyPadBackSpace(View pView) {
		try{
			StockItem vSelectedItem = displayItems.get(selectedGroup);
			
			vSelectedItem = resetDisplayQty(vSelectedItem);
			String vDisplayQuantity = "0";
			double vActualQty = 0.0;
			
			
			// With several units the display is like "2/15/0". Backspace on unit index 1 gives
			// "2/1/0", and the quantity is the sum of each segment times numerator over
			// denominator.
			if(vSelectedItem.getDisplayQuantity().contains("/")){
				
				String vDisplayTexts [] = vSelectedItem.getDisplayQuantity().split("/");
				if(selectedUnitIndex <= vDisplayTexts.length - 1){
	
					vDisplayQuantity = vDisplayTexts[selectedUnitIndex];
					vDisplayQuantity = vDisplayQuantity.substring(0, vDisplayQuantity.length()-1);
					
					// An emptied segment falls back to "0", and a trailing decimal point left
					// behind is removed, e.g. "3.5" becomes "3." and then "3".
					if(vDisplayQuantity.length() == 0 ) vDisplayQuantity = "0";
					else if(vDisplayQuantity.endsWith(".")){
						vDisplayQuantity = vDisplayQuantity.replace(".", " ").trim();						
					}
					vDisplayTexts[selectedUnitIndex] = vDisplayQuantity;
				}
				
				ArrayList<OrderLines.UnitOption> vUomOption = vSelectedItem.getUnitOptions();
				for(int i=0;i<vDisplayTexts.length;i++){
					OrderLines.UnitOption uomOption = vUomOption.get(i);
					// Worked example: units CTN 12/1 and PCS 1/1 with "2/1" give 2×12 + 1 = 25
					// base units.
					vActualQty += (AppUtils.parseDoubleSafe(vDisplayTexts[i]) * uomOption.getNumerator())/uomOption.getDenominator();
					if(i == 0){
						vDisplayQuantity = vDisplayTexts[i];
					}else{
						vDisplayQuantity += "/"+vDisplayTexts[i];
					}
				}
				// The keypad display resets to "0" so the next digit starts a new value in the
				// segment.
				setKeypadText("0");
			}else{
				
			
				vDisplayQuantity = vSelectedItem.getDisplayQuantity();
				
				vDisplayQuantity = vDisplayQuantity.substring(0, vDisplayQuantity.length() - 1);
				if(vDisplayQuantity.length() == 0 )vDisplayQuantity = "0";
				else if(vDisplayQuantity.endsWith(".")){
					vDisplayQuantity = vDisplayQuantity.replace(".", " ").trim();
				}
				
				vActualQty = AppUtils.parseDoubleSafe(vDisplayQuantity);			
				setKeypadText(AppUtils.trimTrailingZeros(vActualQty,2));
				
				
				ArrayList<OrderLines.UnitOption> vUnitOption = vSelectedItem.getUnitOptions();
				if(vUnitOption != null){
					// A single unit bigger than one base unit scales the typed value, e.g. "4"
					// with 6/1 stores 24; otherwise the typed number is the quantity.
					if(vUnitOption.size() == 1){
						OrderLines.UnitOption uomOption = vUnitOption.get(0);
						if((uomOption.getNumerator()/uomOption.getDenominator()) > 1.0d)
						vActualQty = (AppUtils.parseDoubleSafe(vDisplayQuantity) * uomOption.getNumerator())/uomOption.getDenominator();
					}
				}
			}

			vSelectedItem.setDisplayQuantity(vDisplayQuantity);
			vSelectedItem.setQty(vActualQty);
			
			TextView dispQtyEText = (TextView)this.findViewById(this.selectedGroup);
			dispQtyEText.setText(vDisplayQuantity);
			
			displayItems.set(selectedGroup, vSelectedItem);
			
			updateMainOrderDetails(vSelectedItem);
			
			Button vKeypadCopyButton = (Button)findViewById(R.id.btnKeyPadCopy);
			// The copy button reads "Clear" while the item has a requested quantity and "Copy"
			// otherwise; onBtnKeyPadCopy decides its action from this label.
			String vCopyText = vSelectedItem.getRequestQty() > 0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy);
			vKeypadCopyButton.setText(vCopyText);
			
		}catch(Exception vException){
			FileLogger.logException("btnKeyPadBackSpace", vException,LoadRequest.class.getSimpleName());
		}
	}

	

	/**
	 * Decreases the current value by one and sends it through onValueChanged, which stores it.
	 * With several units the selected segment is decremented; otherwise the keypad's edit box is.
	 */
	@Override
	public void btnKeyPadMinus(View pView) {
		try{
			StockItem vSelectedItem = displayItems.get(selectedGroup);
			vSelectedItem = resetDisplayQty(vSelectedItem);
			double vValue = 0;
			String vDisplayText = "";
			if(vSelectedItem.getDisplayQuantity().contains("/")){
				String vDisplayTexts [] = vSelectedItem.getDisplayQuantity().split("/");
				vDisplayText = vDisplayTexts[selectedUnitIndex];
				vValue = AppUtils.parseDoubleSafe(vDisplayText) - 1;
			}else{
				EditText vTextBox = (EditText) findViewById(R.id.edtKeypadValue);
				if (vTextBox != null) {
					freshInput = true;
					vValue = AppUtils.parseFloatSafe(vTextBox.getText().toString()) - 1.0f;
				}
			}
			// Values are clamped at zero, and a whole result drops its ".0", e.g. 1.0 shows "1"
			// while 2.5 − 1 shows "1.5".
			vValue = (vValue < 0 ? 0 : vValue);
			String vValueText = String.valueOf(vValue);
			vDisplayText = vValueText;
			if(vValueText.endsWith(".0")){
				
				vDisplayText = vDisplayText.substring(0, vDisplayText.length() - 2);
			}
			onValueChanged(vDisplayText);
			
		}catch(Exception vException){
			FileLogger.logException("btnKeyPadMinus", vException,LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Closes the keypad and collapses the edited row; the collapse listener then rewrites the
	 * row's display quantity from its requested quantity.
	 */
	@Override
	public void btnKeyPadOk(View pView) {
		try{
			keypadLayout.setVisibility ( View.GONE );
			footerToolbar.setVisibility ( View.VISIBLE );
			findViewById(R.id.linHeader).setVisibility(View.VISIBLE);
			if(selectedGroup >= 0)
			{
				expandedPosition = -1;
				listView.collapseGroup(selectedGroup);
			}
			// Returns the window to fullscreen after the keypad session.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}catch (Exception vException){
			FileLogger.logException("btnKeyPadOk", vException,LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Same path as btnKeyPadMinus but adds one and has no upper clamp, e.g. "4" becomes "5".
	 */
	@Override
	public void btnKeyPadPlus(View pView) {
		double vValue = 0;
		try{
			StockItem vSelectedItem = displayItems.get(selectedGroup);
			vSelectedItem = resetDisplayQty(vSelectedItem);
			
			String vDisplayText = "";
			

			
			if(vSelectedItem.getDisplayQuantity().contains("/")){
				String vDisplayTexts [] = vSelectedItem.getDisplayQuantity().split("/");
				vDisplayText = vDisplayTexts[selectedUnitIndex];
				vValue = AppUtils.parseDoubleSafe(vDisplayText) + 1;
			}else{

				EditText vTextBox = (EditText) findViewById(R.id.edtKeypadValue);
				if (vTextBox != null) {
					freshInput = true;
					vValue = AppUtils.parseFloatSafe(vTextBox.getText().toString()) + 1.0f;
				}
			}
			String vTemp = String.valueOf(vValue);
			vDisplayText = vTemp;
			if(vTemp.endsWith(".0")){
				
				vDisplayText = vDisplayText.substring(0, vDisplayText.length() - 2);
			}
			onValueChanged(vDisplayText);
			
		}catch(Exception vException){
			FileLogger.logException("btnKeyPadPlus", vException,LoadRequest.class.getSimpleName());
		}
	}
	
	/**
	 * Opens the filter screen with the current choices. Any open row and the keypad are closed
	 * first. FilterHierarchy receives the three option lists through its static fields, while the
	 * selected ids and the tapped position go in the intent. Its result comes back to
	 * onActivityResult with request code 1.
	 */
	public void showFilterActivity(int pPosition){
		try{
			if(expandedPosition != -1){
				if(listView.getChildCount() > 0){ //non empty list
					listView.collapseGroup(expandedPosition);
				}
				expandedPosition = -1;
				keypadLayout.setVisibility ( View.GONE );
				footerToolbar.setVisibility ( View.VISIBLE );
			}
			ArrayList<String> vData = new ArrayList<String>();

            // An unset choice sends the first entry of its list, which is "ALL" for categories and
            // type 1 for the third filter.
            if(selectedCategory1.equals("0") || selectedCategory1.equals(getString(R.string.Msg_All)))
			vData.add(categoriesLevel1.get(0).getCategoryNumber());
			else
				vData.add(selectedCategory1);
			if(selectedCategory2.equals("0") || selectedCategory2.equals(getString(R.string.Msg_All))){
                // When the second level has not been built, the first level resets to "ALL" and,
                // in round mode 1, the second level is rebuilt from allHierarchy.
                if(categoriesLevel2 == null){
                    selectedCategory1 = categoriesLevel1.get(0).getCategoryNumber();
                    if(LocationConfig.getRoundMode() == 1){
                        loadAdvanceSpinnerForHierarchy();
                    }
                }
				vData.add(categoriesLevel2.get(0).getCategoryNumber());
			}else
				vData.add(selectedCategory2);
			if(selectedCategory3.equals("0") || selectedCategory3.equals(getString(R.string.Msg_All)))
			vData.add(String.valueOf(thirdFilterOptions.get(0).getType()));
			else
				vData.add(selectedCategory3);

			Intent vFilterScreen = new Intent(this, FilterHierarchy.class);
			// The order of hierarchyLevels, first level, second level then third filter, matches
			// the response keys 0, 1 and 2 handled in onActivityResult.
			FilterHierarchy.hierarchyLevels = new ArrayList<ArrayList<DbCategoryBase>>();
			FilterHierarchy.productCategories = allHierarchy;

            FilterHierarchy.hierarchyLevels.add(categoriesLevel1);
            FilterHierarchy.hierarchyLevels.add(categoriesLevel2);
			FilterHierarchy.hierarchyLevels.add(thirdFilterOptions);

			vFilterScreen.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
			vFilterScreen.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
			vFilterScreen.putStringArrayListExtra(FilterHierarchy.selectedIdKey, vData);
			// pPosition is -1 from the menu, or 1 to 3 from the category labels.
			vFilterScreen.putExtra(FilterHierarchy.selectedFilterKey, pPosition);
			vFilterScreen.putExtra(FilterHierarchy.screenTypeKey, 0);
			startActivityForResult(vFilterScreen, 1);
		}catch(Exception vException){
			FileLogger.logException("btnCollapseExpandInfo", vException,LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Returns true only when every space-separated word of searchText appears, ignoring case, in
	 * the item's description, code or display name. "cola 1l" matches an item described "COLA 1L
	 * CAN". A null field counts as empty text and its exception is logged. An empty search is one
	 * empty word, which every item contains.
	 */
	public final boolean wildCardFilter(StockItem pItem){
		 boolean vResult = false;
		try{
			String Filters[];
			if(String.valueOf(searchText).contains(" ")) {
				Filters = String.valueOf(searchText).split(" ");
			}
			else{
				Filters = new String[1];
				Filters[0] = String.valueOf(searchText);
			}

			for (String filter : Filters) {
				String vDescription = "";
				try {
					vDescription = pItem.getDescription().toUpperCase(Locale.US);
				} catch (Exception ex) {
					FileLogger.logException("wildCardFilter Str1", ex, getClass().getSimpleName());
				}

				String vItemCode = "";
				try {
					vItemCode = pItem.getItemCode().toUpperCase(Locale.US);
				} catch (Exception ex) {
					FileLogger.logException("wildCardFilter Str2", ex, getClass().getSimpleName());
				}

				String vDisplayName = "";
				try {
					vDisplayName = pItem.getDisplayName().toUpperCase(Locale.US);
				} catch (Exception ex) {
					FileLogger.logException("wildCardFilter Str3", ex, getClass().getSimpleName());
				}
				if (
					   vDescription.contains(filter.toUpperCase(Locale.US))
					|| vItemCode.contains(filter.toUpperCase(Locale.US))
					|| vDisplayName.contains(filter.toUpperCase(Locale.US))){
					vResult = true;
					} else {
						vResult = false;
						// The first word that matches no field stops the loop, since all words
						// must match.
						break;
					}
			}

			return vResult;
		}catch (Exception vException){
			FileLogger.logException("wildCardFilter", vException,LoadRequest.class.getSimpleName());
		}return vResult;
	}
	/**
	 * Rebuilds the visible list from orderDetails using the search text, the two category choices
	 * and the third filter, then binds it. The branches are tried in order and the first whose set
	 * of active criteria matches decides for each item. Example: no search, category 1 "10",
	 * category 2 "0" and third filter "2" reach the category 1 + third filter branch, which keeps
	 * items in category 10 with a requested quantity.
	 */
	public final void filterData(){
		try{
			if(orderDetails==null)return;
			ArrayList<StockItem> filteredOrderLines = new ArrayList<StockItem>();
			String recvCategory1 = selectedCategory1;
			String recvCategory2 = selectedCategory2;
            String recvCategory3 = selectedCategory3;
			// "ALL" from the filter screen counts the same as "0", meaning no filter on that
			// level.
			if(recvCategory1.equals("ALL"))recvCategory1="0";
			if(recvCategory2.equals("ALL"))recvCategory2="0";
			if(recvCategory3.equals("ALL")) recvCategory3 ="0";
			for(int index = 0; index < orderDetails.size(); index++) {
				StockItem item = orderDetails.get(index);
				String recvItemCategory1 = "0";
				String recvItemCategory2 = "0";
				String recvItemCategory3 = "0";
				// Round mode 0 compares the item's category 1 and 2 texts for equality; other
				// modes compare its hierarchy code by prefix against the chosen codes. Single
				// quotes are stripped first.
				if(LocationConfig.getRoundMode() == 0){
					if(item != null && String.valueOf(item.getCategory1Text()) != null)
                    recvItemCategory1 = String.valueOf(item.getCategory1Text()).replace("'", "");
					if(item != null && String.valueOf(item.getCategory2Text()) != null)
                    recvItemCategory2 = String.valueOf(item.getCategory2Text()).replace("'", "");
				}else{
					if(item != null && String.valueOf(item.getHierarchyCodeText()) != null)
						recvItemCategory3 = String.valueOf(item.getHierarchyCodeText()).replace("'", "");
				}
                if(searchText.equals("") && recvCategory1.equals("0") && recvCategory2.equals("0") && recvCategory3.equals("0")) {
                    filteredOrderLines.add(item);
				}else if(!searchText.equals("") && !recvCategory1.equals("0") && !recvCategory2.equals("0") && !recvCategory3.equals("0")){
					 if((wildCardFilter(item) && recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0") && recvItemCategory2.equals(recvCategory2) && !recvItemCategory2.equals("0"))
							 || (wildCardFilter(item) && recvItemCategory3.startsWith(recvCategory1) && recvItemCategory3.startsWith(recvCategory2) && !recvItemCategory3.equals("0"))) {
						// Third filter rule used in every branch: "1" keeps all items, "2" only
						// those with a requested quantity, "3" those with stock quantity or a
						// positive load quantity.
						if (recvCategory3.equals("1")
							 || recvCategory3.equals("2") && item.getRequestQty() > 0
							 || recvCategory3.equals("3") && (item.getQty() >0 || AppUtils.parseIntSafe(item.getLoadQtyText())>0)) {
						 filteredOrderLines.add(item);
					}
				}
				}else if(!searchText.equals("") && !recvCategory1.equals("0") && !recvCategory2.equals("0")){
                    if((wildCardFilter(item) && recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0") && recvItemCategory2.equals(recvCategory2) && !recvItemCategory2.equals("0"))
                            || (wildCardFilter(item) && recvItemCategory3.startsWith(recvCategory1) && recvItemCategory3.startsWith(recvCategory2) && !recvItemCategory3.equals("0"))) {
                            filteredOrderLines.add(item);
						}
				}else if(!searchText.equals("") && !recvCategory1.equals("0") && !recvCategory3.equals("0")){
					if((wildCardFilter(item) && (recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0") || recvItemCategory3.startsWith(recvCategory1) && !recvItemCategory3.equals("0")) )){
						if (recvCategory3.equals("1")
								|| recvCategory3.equals("2") && item.getRequestQty() > 0
								|| recvCategory3.equals("3") && (item.getQty() >0 || AppUtils.parseIntSafe(item.getLoadQtyText())>0)) {
								filteredOrderLines.add(item);
							}
				} }else if(!searchText.equals("") && !recvCategory2.equals("0") && !recvCategory3.equals("0")){
					if((wildCardFilter(item) && ((recvItemCategory2.equals(recvCategory2)  && !recvItemCategory2.equals("0")) || (recvItemCategory3.startsWith(recvCategory2) && !recvItemCategory3.equals("0"))))){
						if (recvCategory3.equals("1")
								|| recvCategory3.equals("2") && item.getRequestQty() > 0
								|| recvCategory3.equals("3") && (item.getQty() >0 || AppUtils.parseIntSafe(item.getLoadQtyText())>0)) {
								filteredOrderLines.add(item);
							}

				}}else if(!recvCategory1.equals("0") && !recvCategory2.equals("0") && !recvCategory3.equals("0")) {
						if (    ((recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0") && recvItemCategory2.equals(recvCategory2) && !recvItemCategory2.equals("0"))
								|| (recvItemCategory3.startsWith(recvCategory1) && !recvItemCategory3.equals("0") && recvItemCategory3.startsWith(recvCategory2))) )
							{
						if (recvCategory3.equals("1")
								|| recvCategory3.equals("2") && item.getRequestQty() > 0
								|| recvCategory3.equals("3") && (item.getQty() >0 || AppUtils.parseIntSafe(item.getLoadQtyText())>0)) {
							filteredOrderLines.add(item);
						}
					}
				}else if(!searchText.equals("") && !recvCategory1.equals("0")){
					if((wildCardFilter(item) && (recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0") || recvItemCategory3.startsWith(recvCategory1) && !recvItemCategory3.equals("0")))){
									filteredOrderLines.add(item);
					}
				}else if(!searchText.equals("") && !recvCategory2.equals("0")){
					if((wildCardFilter(item) && (recvItemCategory2.equals(recvCategory2)  && !recvItemCategory2.equals("0") || recvItemCategory3.startsWith(recvCategory2) && !recvItemCategory3.equals("0")))){
									filteredOrderLines.add(item);
					}
				}else if(!searchText.equals("") && !recvCategory3.equals("0")){
					if((wildCardFilter(item))) {
						if (recvCategory3.equals("1")
								|| recvCategory3.equals("2") && item.getRequestQty() > 0
								|| recvCategory3.equals("3") && (item.getQty() > 0 || AppUtils.parseIntSafe(item.getLoadQtyText()) > 0))
						filteredOrderLines.add(item);
					}
				}else if(!recvCategory1.equals("0") && !recvCategory2.equals("0")){
					if(((recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0") && recvItemCategory2.equals(recvCategory2) && !recvItemCategory2.equals("0")
							))
						|| (recvItemCategory3.startsWith(recvCategory1) && !recvItemCategory3.equals("0") &&recvItemCategory3.startsWith(recvCategory2))){
						filteredOrderLines.add(item);
					}
				}else if(!recvCategory1.equals("0") && !recvCategory3.equals("0")){
					if(((recvItemCategory1.equals(recvCategory1)  && !recvItemCategory1.equals("0")) || (recvItemCategory3.startsWith(recvCategory1) && !recvItemCategory3.equals("0")))){
						if (recvCategory3.equals("1")
								|| recvCategory3.equals("2") && item.getRequestQty() > 0
								|| recvCategory3.equals("3") && (item.getQty() > 0 || AppUtils.parseIntSafe(item.getLoadQtyText()) > 0))
							filteredOrderLines.add(item);
					}
				}else if(!recvCategory2.equals("0") && !recvCategory3.equals("0")){
					if(((recvItemCategory2.equals(recvCategory2)  && !recvItemCategory2.equals("0")) || (!recvItemCategory3.equals("0") && recvItemCategory3.startsWith(recvCategory2)))){
						if (recvCategory3.equals("1")
								|| recvCategory3.equals("2") && item.getRequestQty() > 0
								|| recvCategory3.equals("3") && (item.getQty() > 0 || AppUtils.parseIntSafe(item.getLoadQtyText()) > 0))
							filteredOrderLines.add(item);
					}
				}
				else{
                    if(recvCategory3.equals("1")){
						filteredOrderLines.add(item);
					}else if(recvCategory3.equals("2")){
						if(item.getRequestQty() > 0)
						filteredOrderLines.add(item);
						}else if(recvCategory3.equals("3")){
						if(item.getQty() > 0 || AppUtils.parseIntSafe(item.getLoadQtyText()) > 0)
						filteredOrderLines.add(item);
					}else{
						if ((wildCardFilter(item) && !searchText.equals(""))
								|| (recvItemCategory1.equals(String.valueOf(recvCategory1))  && !recvItemCategory1.equals("0")) || (!recvCategory1.equals("0") && recvItemCategory3.startsWith(String.valueOf(recvCategory1)) && !recvItemCategory3.equals("0"))
								|| (recvItemCategory2.equals(String.valueOf(recvCategory2))  && !recvItemCategory2.equals("0")) || (!recvCategory2.equals("0") && recvItemCategory3.startsWith(String.valueOf(recvCategory2)) && !recvItemCategory3.equals("0")))
							filteredOrderLines.add(item);

					}
				}
			}
			ArrayList<StockItem> displayList = filteredOrderLines;
			// With no filters the bound list is orderDetails itself rather than a copy, so edits
			// to displayItems then change orderDetails directly.
			if(searchText.equals("") && recvCategory1.equals("0") && recvCategory2.equals("0") && recvCategory3.equals("0")) displayList = orderDetails;
			bindAdapter(displayList);

			// A label still showing "All" is expanded to the hierarchy level name, e.g. "Brand
			// (All)", when the database has a name for that level.
			if(categoryLabel1.getText().toString().contains(getString(R.string.Msg_All))){
				String name = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getPrintStyle());
				if(name != null && name.length() > 0)
				categoryLabel1.setText(name  + " (" + getString(R.string.Msg_All) + ")");
			}
			if(categoryLabel2.getText().toString().contains(getString(R.string.Msg_All))){
				String name = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());
				if(name != null && name.length() > 0)
				categoryLabel2.setText(name  + " (" + getString(R.string.Msg_All) + ")");
			}

		}catch(Exception vException){
			FileLogger.logException("filterdData", vException,LoadRequest.class.getSimpleName());
		}
	}

	// sums the requested quantity weighted by the configured load limit type
	public final double computeRequestedQty() {
		double vTotal = 0.0;
		try {
			Iterator<StockItem> vIterator = orderDetails.iterator();
			vTotal = 0.0;
			while (vIterator.hasNext()) {
				StockItem vItem = vIterator.next();
				// Only items with a requested quantity count. Example with weight limits: 10
				// requested at 0.5 plus 4 at 2 gives 5 + 8 = 13.
				if (vItem.getRequestQty() > 0) {
					byte vLoadLimitType = LocationConfig.getLoadLimitType();
					double vFactor;
					if (vLoadLimitType == 1) {
						vFactor = vItem.getWeightLoadValue();
					} else if (vLoadLimitType == 2) {
						vFactor = vItem.getVolumeLoadValue();
					} else {
						vFactor = vItem.getDefaultLoadValue();
					}
					vTotal += vItem.getRequestQty() * vFactor;
				}
			}
		} catch (Exception vException) {
			FileLogger.logException("getRequestedLoadQty", vException, LoadRequest.class.getSimpleName());
		}
		return vTotal;
	}

	/**
	 * Read by printOrder for each report builder; no method shown here assigns multiplier, so it
	 * is 0.0 unless set from outside.
	 */
	public double getMultiplier() {
		return multiplier;
	}
	
	/**
	 * Stores the value in the static AppConfig.visibleRowCount instead of this activity, so it
	 * applies globally.
	 */
	public void setCarryDays(int pCarryDays) {
		AppConfig.visibleRowCount = pCarryDays; // the days ahead whose load plan the request reads (LoadRequestStore)
	}

	public void setTransferLocationId(int pTransferLocationId) {
		transferLocationId = pTransferLocationId;
	}

	/**
	 * Hides the soft keyboard only when some view has focus.
	 */
	public final void hideKeyboard() {
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
	
	/**
	 * Request code 1 returns the filter screen's choices keyed 0, 1 and 2 for first level, second
	 * level and third filter; each updates its selection and label, and the list is refiltered
	 * once after all responses. Request code 2 rebinds the full list and refilters.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent pData) {
		
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			ArrayList<FilterHierarchy.FilterResponse> responses = pData.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);			
			for (FilterHierarchy.FilterResponse  response : responses ) {
				int filter = response.getKey();	
				switch(filter) {
					case 0:
                        selectedCategory1 = response.getValue();
                        for(DbCategoryBase category: categoriesLevel1) {
                            if(category.getCategoryNumber().equals(selectedCategory1)) {
                                categoryLabel1.setText(category.getCategoryDescription());
                                break;
                            }
                        }
                        // In round mode 1 a new first-level choice rebuilds the second level to
                        // show only its children.
                        if(LocationConfig.getRoundMode() == 1){
                            loadAdvanceSpinnerForHierarchy();
                        }
					    break;
					case 1:
						selectedCategory2 = response.getValue();
                        // The rebuild happens before the label lookup, so the second-level label
                        // is found in the list just built from the first-level choice.
                        if(LocationConfig.getRoundMode() == 1){
                            loadAdvanceSpinnerForHierarchy();
                        }
                        for(DbCategoryBase category: categoriesLevel2) {
                            if(category.getCategoryNumber().equals(selectedCategory2)) {
                                categoryLabel2.setText(category.getCategoryDescription());
                                break;
                            }
                        }
						break;
					case 2:
						selectedCategory3 = response.getValue();
						for(DbCategoryBase category: thirdFilterOptions ) {
							// The third filter value is compared as a number with each option's
							// type, e.g. "3" selects the third option's label.
							if(category.getType() == Integer.valueOf(response.getValue())) {
								categoryLabelRB.setText(category.getCategoryDescription());
								break;
							}
						}
						break;
					}
			  }
			
			  filterData();
			  
			  	}
		else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
			bindAdapter(orderDetails);
			filterData();
		}
	}

	/**
	 * Toggles between copying and clearing the row's quantity, chosen by the copy button's current
	 * label. Copy writes the stock quantity truncated to a whole number, e.g. 7.6 becomes 7, into
	 * the segment of the unit named by getSelectedUnit, or as the whole display with one unit.
	 * Clear sets the quantity to zero. The list is then refiltered and the same row reselected and
	 * expanded.
	 */
	public void onBtnKeyPadCopy(View pView) {
	try{
		StockItem vSelectedItem = displayItems.get(selectedGroup);

		double vQty = vSelectedItem.getQty();
		
		vSelectedItem.setQty(vQty);
		
		ArrayList<OrderLines.UnitOption> vUnitOption = vSelectedItem.getUnitOptions();

		String vTempDisplayQuantity = "0";
		// Resets the display to zeros with one segment per unit before the copy fills a segment,
		// e.g. "0/0" for two units.
		for(int i =0;i<vUnitOption.size();i++){
			if(i > 0)vTempDisplayQuantity += "/0";
		}
		vSelectedItem.setDisplayQuantity(vTempDisplayQuantity);
	
		int vQuantity = (int)(vSelectedItem.getQty());
		String vDisplay = "";
		Button vKeypadCopyButton = (Button)findViewById(R.id.btnKeyPadCopy);
		if(vKeypadCopyButton != null && vKeypadCopyButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.MenuBtnText_Clear))){

			setKeypadText(""+0);
			vSelectedItem.setQty(0);
			vKeypadCopyButton.setText(getString(R.string.MenuBtnText_Copy));
		}else if(vKeypadCopyButton != null){
			if(vQuantity > 0){
				vKeypadCopyButton.setText(getString(R.string.MenuBtnText_Clear));
			}

			if(vSelectedItem.getDisplayQuantity().contains("/")){
				String vDisplayTexts [] = vSelectedItem.getDisplayQuantity().split("/");

				ArrayList<OrderLines.UnitOption> vUomOption = vSelectedItem.getUnitOptions();
				for(int i =0;i<vDisplayTexts.length;i++){
					OrderLines.UnitOption vUnitOption1 = vUomOption.get(i);
					if(vSelectedItem.getSelectedUnit().equals(vUnitOption1.getUnitName())){

						vDisplayTexts[i] = String.valueOf(vQuantity);
					}
					if(i == 0){
						vDisplay = vDisplayTexts[i];
					}else{
						vDisplay += "/"+vDisplayTexts[i];
					}
				}
				setKeypadText("0");
			}else{
				vDisplay = String.valueOf(vQuantity);
			}
			vSelectedItem.setQty(vQuantity);
			vSelectedItem.setDisplayQuantity(vDisplay);
			
		}
		displayItems.set(selectedGroup, vSelectedItem);

		updateMainOrderDetails(vSelectedItem);

		// Updates the row label before refiltering, using the id getGroupView gave that row.
		TextView dispQtyEText = (TextView)this.findViewById(this.lastExpandedGroup);
		dispQtyEText.setText(vSelectedItem.getDisplayQuantity());
		filterData();

		// If refiltering shortened the list so the row index is now past the end, the previous row
		// is selected instead. For example, clearing the last of five rows under the "requested"
		// filter leaves four rows, so index 3 is selected.
		if(displayItems.size() > lastExpandedGroup) {
			selectGroup(lastExpandedGroup);
			listView.expandGroup(lastExpandedGroup);
			expandedPosition = lastExpandedGroup;
		}
		else {
			selectGroup(lastExpandedGroup - 1);
			listView.expandGroup(lastExpandedGroup - 1);
			expandedPosition = lastExpandedGroup - 1;
		}
	}catch(Exception vException){
		FileLogger.logException("btnCopy - onClick", vException,LoadRequest.class.getSimpleName());
	}
	}
    /**
     * Builds both category levels and allHierarchy from the full product hierarchy, all three
     * starting with the same "ALL" entry. A hierarchy row is kept only if some product hierarchy
     * code starts with its code, e.g. "10" is kept when "1002" exists. Kept rows go to level 1 at
     * the print style level, to level 2 at the Flag54 level, and always to allHierarchy.
     */
    public void loadCategoryAllAdvanceSpinner() {
        try{
            categoriesLevel1 = new ArrayList<DbCategoryBase>();
            categoriesLevel2 = new ArrayList<DbCategoryBase>();
            ArrayList<String> vProductHierarchyCodes = DbCommon.getProductHierarchyCodes(this);
            allHierarchy = new ArrayList<DbCategoryBase>();
            Cursor cursorCategories = DbCommon.getProductHierarchyAll(this);
            DbCategoryBase firstItem = new DbCategoryBase();
            firstItem.setCategoryNumber("ALL");
            firstItem.setCategoryDescription(getString(R.string.Msg_All));
            categoriesLevel1.add(firstItem);
            categoriesLevel2.add(firstItem);
            allHierarchy.add(firstItem);
            String HierarchyNameTag = "Hierarchy_NameA";
            String HierarchyNameATag = "Hierarchy_Name";

            if((AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))){
                HierarchyNameTag = "Hierarchy_Name";
                HierarchyNameATag = "Hierarchy_NameA";
            }
            if(cursorCategories != null){
                if(cursorCategories.moveToFirst()){
                do {
                    DbCategoryBase hierarchyItem = new DbCategoryBase();
                    String vCode = cursorCategories.getString(cursorCategories.getColumnIndex("Parent_Hierarchy"));
                    hierarchyItem.setCategoryNumber(vCode);

                    hierarchyItem.setCategoryDescription(cursorCategories.getString(cursorCategories.getColumnIndex(HierarchyNameTag)));

                    int vHirarchyLevel = cursorCategories.getInt(cursorCategories.getColumnIndex("Hierarchy_Level"));
                    hierarchyItem.setHierarchyLevel(vHirarchyLevel);
                    // The level is stored both as the hierarchy level and as the child count, and
                    // loadAdvanceSpinnerForHierarchy matches levels through the child count.
                    hierarchyItem.setChildCount(vHirarchyLevel);

                    if((hierarchyItem.getCategoryDescription() == null || hierarchyItem.getCategoryDescription().length() == 0)){
                        hierarchyItem.setCategoryDescription(cursorCategories.getString(cursorCategories.getColumnIndex(HierarchyNameATag)));
                    }
                    for(int j=0;j<vProductHierarchyCodes.size();j++){
                        if(vProductHierarchyCodes.get(j).startsWith(vCode)){
                            if(vHirarchyLevel == LocationConfig.getPrintStyle() ){
                            categoriesLevel1.add(hierarchyItem);
                            }else if(vHirarchyLevel == LocationConfig.getFlag54() ){
                                categoriesLevel2.add(hierarchyItem);
                            }
                            allHierarchy.add(hierarchyItem);
                            break;
                }}
                } while (cursorCategories.moveToNext());
                }
                cursorCategories.close();
            }
        }catch (Exception ex){
            FileLogger.logException("loadCategoryAllAdvanceSpinner", ex,LoadRequest.class.getSimpleName());
        }
    }
    /**
     * Rebuilds categoriesLevel2 from allHierarchy with entries at the Flag54 level whose code
     * starts with selectedCategory1, e.g. "10" keeps "1001" and "1002". When the first level is
     * "0" or the "All" text, every entry at that level is kept. The new first entry is "ALL"
     * labelled with the level name when one exists.
     */
    public void loadAdvanceSpinnerForHierarchy() {
        try {
            categoriesLevel2 = new ArrayList<DbCategoryBase>();
            DbCategoryBase allEntry = new DbCategoryBase();
            allEntry.setCategoryNumber("ALL");
            String name = DbCommon.getHierarchyLevelName(this, "PRODUCT", LocationConfig.getFlag54());
            if(name != null && name.length() > 0)
            allEntry.setCategoryDescription(name  + " (" + getString(R.string.Msg_All) + ")");
            else
                allEntry.setCategoryDescription(getString(R.string.Msg_All));
            categoriesLevel2.add(allEntry);
            String parentCode = selectedCategory1;
            if (selectedCategory1.equals("0") || selectedCategory1.equals(getString(R.string.Msg_All))) {
                parentCode = null;
            }
            for (int i = 0; i < allHierarchy.size(); i++) {
                DbCategoryBase category = allHierarchy.get(i);
                if (parentCode == null) {
                    if (category.getChildCount() == LocationConfig.getFlag54()) {
                        categoriesLevel2.add(category);
                    }
                } else {
                    if (category.getChildCount() == LocationConfig.getFlag54()
                            && category.getCategoryNumber().startsWith(parentCode)) {
                        categoriesLevel2.add(category);
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", ex, LoadRequest.class.getSimpleName());
        }
    }

	/**
	 * Moves the keypad to the next row, stopping at the last. The open row collapses, selectGroup
	 * refilters and rebinds, and then the new row is expanded.
	 */
	public void onBtnKeyPadDown(View pView) {
	try{
		if(selectedGroup < listAdapter.getGroupCount() - 1) selectedGroup++;
		movingDown = true;
		if(expandedPosition != -1)listView.collapseGroup(expandedPosition);
		selectGroup(selectedGroup);		
		listView.expandGroup(selectedGroup);
	}catch(Exception vException){
		FileLogger.logException("onBtnKeyPadDown", vException,LoadRequest.class.getSimpleName());
	}
	}

	/**
	 * Cycles the unit button to the next unit option and wraps from the last to the first, e.g.
	 * [PCS, CTN, PAL] on PAL goes to PCS. It also updates selectedUnitIndex and resets the keypad
	 * display to "0" so typing starts in the new segment. Items with one unit or none keep their
	 * unit.
	 */
	public void onBtnKeyPadUnit(View pView) {
		try{
			StockItem vSelectedItem = displayItems.get(selectedGroup);
			if(vSelectedItem.getUnitOptions() == null || vSelectedItem.getUnitOptions().size() == 0)
				vSelectedItem.setUnitOptions(UomConverter.getBUOMListByItemCode(this, vSelectedItem.getItemCode(), false));
			ArrayList<OrderLines.UnitOption> vUnitOptions = vSelectedItem.getUnitOptions();
			if(vUnitOptions.size() <= 1) return;
			// pView is the unit button itself, and findViewById on a view returns that view when
			// its own id matches.
			Button btnUnit = (Button) pView.findViewById(R.id.btnKeyPadUnit);
			String vCurrentUnit = btnUnit.getText().toString();
			for(int i=0;i<vUnitOptions.size();i++){
				if(vCurrentUnit.equals(vUnitOptions.get(i).getUnitName())){
					String vNextUnit;
					if(i == vUnitOptions.size() - 1){
						vNextUnit = vUnitOptions.get(0).getUnitName();
						selectedUnitIndex = 0;
					}else{
						vNextUnit = vUnitOptions.get(i + 1).getUnitName();
						selectedUnitIndex = i + 1;
					}
					btnUnit.setText(vNextUnit);
					if(currentValue.equals("")) currentValue = "0";
					setKeypadText("0");
				}
			}
		}catch(Exception vException){
			FileLogger.logException("setUnit", vException,LoadRequest.class.getSimpleName());
		}
	}
	
	/**
	 * Moves the keypad to the previous row, stopping at the first, in the same order as
	 * onBtnKeyPadDown.
	 */
	public void onBtnKeyPadUp(View pView) {
		try{
		if(selectedGroup > 0) selectedGroup--;
		movingUp = true;
		if(expandedPosition != -1)listView.collapseGroup(expandedPosition);
		selectGroup(selectedGroup);		
		listView.expandGroup(selectedGroup);
		}catch(Exception vException){
			FileLogger.logException("onBtnKeyPadUp", vException,LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Stores the keypad text as the row's quantity, in the selected unit's segment with several
	 * units or as the whole value with one. Recomputes the base quantity, e.g. "1/0" with CTN 24/1
	 * and PCS 1/1 and text "5" on index 1 gives "1/5" and 29. Then updates the label,
	 * displayItems, orderDetails and the copy button.
	 */
	@Override
	public void onValueChanged(String pText) {
		try{
			// A typed "0." is treated as a lone decimal point; a zero segment then stores "0." so
			// the point stays visible while the next digit is typed.
			if(pText.equals("0.")){
				pText = ".";
			}
			StockItem item = displayItems.get(selectedGroup);
			String vDisplayText = "";
			double vActualQty = 0.0d;	
			if(pText != null) {
				if(item.getDisplayQuantity().contains("/")){
					String vDisplayTexts [] = item.getDisplayQuantity().split("/");
					if(selectedUnitIndex <= vDisplayTexts.length - 1){
						if(AppUtils.parseDoubleSafe(vDisplayTexts[selectedUnitIndex]) == 0 && pText.equals(".")){
							vDisplayTexts[selectedUnitIndex] = "0.";						
						}else{
							vDisplayTexts[selectedUnitIndex] = pText;
						}
					}
					vDisplayText = "";
					ArrayList<OrderLines.UnitOption> vUomOption = item.getUnitOptions();
					for(int i=0;i<vDisplayTexts.length;i++){
						OrderLines.UnitOption uomOption = vUomOption.get(i);
						vActualQty += (AppUtils.parseDoubleSafe(vDisplayTexts[i]) * uomOption.getNumerator())/uomOption.getDenominator();
						if(i == 0){
							vDisplayText = vDisplayTexts[i];
						}else{
							vDisplayText += "/"+vDisplayTexts[i];
						}
					}				
					
				}else{
					ArrayList<OrderLines.UnitOption> vUnitOption = item.getUnitOptions();
					
					vActualQty = AppUtils.parseDoubleSafe(pText);			
					setKeypadText(AppUtils.trimTrailingZeros(vActualQty,2));
					vDisplayText = pText;
					
					
					if(vUnitOption != null && vUnitOption.size() == 1){
						OrderLines.UnitOption uomOption = vUnitOption.get(0);
						// As in backspace, a single unit bigger than one base unit scales the
						// typed value, e.g. "4" at 6/1 stores 24.
						if((uomOption.getNumerator()/uomOption.getDenominator()) > 1.0d)
						vActualQty = (AppUtils.parseDoubleSafe(pText) * uomOption.getNumerator())/uomOption.getDenominator();						
					}
					freshInput = false;
				}
			}
			item.setDisplayQuantity(vDisplayText);
			item.setQty(vActualQty);
			
			TextView dispQtyEText = (TextView)this.findViewById(this.selectedGroup);
			dispQtyEText.setText(vDisplayText);
								
			displayItems.set(selectedGroup, item);
			
			updateMainOrderDetails(item);
			
			Button vKeypadCopyButton = (Button)findViewById(R.id.btnKeyPadCopy);
			String vCopyText = item.getRequestQty() > 0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy);
			vKeypadCopyButton.setText(vCopyText);
		}catch(Exception vException){
			FileLogger.logException("setValue", vException,LoadRequest.class.getSimpleName());
		}
		
	}

	/**
	 * A left swipe offers save-and-exit only when something is requested; otherwise a toast says
	 * the request is not saved.
	 */
	@Override
	public void onSwipeLeft() {
		if(isStockRequestTaken())
		{
			confirmExit();
		}
		else
			Toast.makeText(this, getString(R.string.LblText_StockRequest_NotSaved), Toast.LENGTH_LONG).show();
	}

	/**
	 * A right swipe finishes the screen without saving or confirming.
	 */
	@Override
	public void onSwipeRight() {
		finish();
	}

	public void openFilter() {
		showFilterActivity(-1);
	}

	/**
	 * Shows the exit dialog. In route mode 0 it is refused after any print, otherwise it offers
	 * save-and-print or save. Other modes offer save or cancel. The activity finishes with
	 * RESULT_OK unless saveData returned true, in which case the over-limit dialog finishes it.
	 */
	public void confirmExit() {
	try{
		AlertDialog.Builder alertDialogBuilder ;
		AlertDialog alertDialog ;
		if(RouteSettings.routeMode==0) {
			if(printCount>0){
				Toast.makeText(this, getString(R.string.Msg_LoadRequestEditNotAllowed), Toast.LENGTH_LONG).show();
				return;
			}
				alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
				alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantToContinue))//set positive button
						.setPositiveButton(getString(R.string.LblText_SAVEAndPRINT), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int whichButton) {
								// Prints even when the over-limit dialog was shown, and without a
								// second limit check, since printOrder(false) skips it.
								boolean vExitActivity = saveData(true,true);

								printOrder(false);
								if(vExitActivity == false){
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						}).setNegativeButton(getString(R.string.LblText_SAVE), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int whichButton) {
						boolean vExitActivity = saveData(true, true);
						if (vExitActivity == false) {
							setResult(Activity.RESULT_OK);
							finish();
						}
						if (dialog != null)
							dialog.dismiss();
					}
				});
				alertDialog = alertDialogBuilder.create();
		}else{
				alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
				alertDialogBuilder.setMessage(getString(R.string.Msg_SaveChangesConfirmation)).setCancelable(false)//set positive button
						.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int whichButton) {
								FileLogger.writeTaggedLog("Quit - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
								AlertDialog clickedDialog = (AlertDialog) dialog;
								// The Ok button is disabled before saving so a second tap cannot
								// save twice.
								clickedDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								boolean vExitActivity = saveData(true, true);
								if (vExitActivity == false) {
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						}).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int whichButton) {
						FileLogger.writeTaggedLog("Quit - Cancel clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
						AlertDialog clickedDialog = (AlertDialog) dialog;
						clickedDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
						if (dialog != null)
							dialog.dismiss();
					}
				});
				alertDialog = alertDialogBuilder.create();
		
		}
		alertDialog.show();
	}catch(Exception vException){
		FileLogger.logException("btnDone", vException,LoadRequest.class.getSimpleName());
	}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		try {
			// The order matters: initialize finds the views and creates orderDetails and
			// dataHelper, loadAdvanceSpinner builds the filter lists, and only then does
			// loadViewInThread load and bind items using all of them.
			setContentView(R.layout.load_request);		
			int[] rmIDs = { 103, R.id.item_next };
			int[] custmIds = { 102 };
			setupToolbars(true, true,true, true, true, rmIDs, custmIds, getString(R.string.LblText_LoadRequest));			
			initialize();
			loadAdvanceSpinner();
			loadViewInThread();
			FileLogger.writeTaggedLog("LoadRequest - onCreate", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
		} catch (Exception vException) {
			FileLogger.logException("onCreate", vException,LoadRequest.class.getSimpleName());
		}
	}
	
	/**
	 * When the list was unfiltered, displayItems is the same list as orderDetails, so clearing it
	 * also empties the static orderDetails.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ViewUtils.clearViewReferences(listView);
		if(listView != null) listView = null;
		if (displayItems!=null)
			displayItems.clear();
		listView = null;
		displayItems=null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is routed to handleBack and consumed; repeats and all other keys
		// return false without calling the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBack();
			return true;
		}
		return false;
	}

	/**
	 * Maps each category label to the filter screen position it opens: 1, 2 or 3; other views do
	 * nothing.
	 */
	public void ontvSpnCategoryClick(View pView) {
		int vPosition;
		switch (pView.getId()) {
			case R.id.tvSpnCategory1:
				vPosition = 1;
				break;
			case R.id.tvSpnCategory2:
				vPosition = 2;
				break;
			case R.id.tvSpnCategoryRB:
				vPosition = 3;
				break;
			default:
				return;
		}
		showFilterActivity(vPosition);
	}

	/**
	 * Reads the intent extras, finds the views, starts orderDetails empty, sets the labels to
	 * "All", attaches the list listeners and restores printCount. The three listeners keep
	 * expandedPosition, lastExpandedGroup and the row texts consistent with the keypad.
	 */
	public final void initialize(){
		try{
			 Intent intent = getIntent();						
			 setCarryDays(intent.getIntExtra(CARRY_DAYS_KEY, 1));
			 setRequestMode((byte)intent.getIntExtra(IMMEDIATE_LOAD_KEY, 0));
			 setTransferLocationId(intent.getIntExtra(TRANSFER_LOCATION_KEY, 0));
				
			  listView = (ExpandableListView) this.findViewById(R.id.expandableList_LoadRequest);				
			  orderDetails = new ArrayList<StockItem>();
			  keypadLayout = (LinearLayout) this.findViewById(R.id.linKeypad1);
			  keypadLayout.setVisibility(View.GONE);
			  dataHelper = new LoadRequestStore(this);
              categoryLabel1 = (TextView)this.findViewById(R.id.tvSpnCategory1);
              categoryLabel2 = (TextView)this.findViewById(R.id.tvSpnCategory2);
              categoryLabelRB = (TextView)this.findViewById(R.id.tvSpnCategoryRB);
              categoryLabel1.setText(getString(R.string.Msg_All));
              categoryLabel2.setText(getString(R.string.Msg_All));
              categoryLabelRB.setText(getString(R.string.Msg_All));
			  listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				  @Override
				  public boolean onGroupClick(ExpandableListView parent, View itemView, int groupPosition, long id) {
						// In route mode 0 a printed request cannot be edited, so row taps are
						// refused once printCount is above zero.
						if(RouteSettings.routeMode==0 && printCount>0){
							Toast.makeText(LoadRequest.this, getString(R.string.Msg_LoadRequestEditNotAllowed), Toast.LENGTH_LONG).show();
							return true;
						}
					 hideKeyboard();
					 // A tap on the expanded row collapses it and hides the keypad; a tap on
					 // another row selects and expands it.
					 if(expandedPosition == groupPosition) {
						  listView.collapseGroup(groupPosition);
						  expandedPosition = -1;
						  keypadLayout.setVisibility(View.GONE);
					 	  footerToolbar.setVisibility(View.VISIBLE);
						  return true;
					 } else {
						 selectGroup(groupPosition);
						if(expandedPosition != groupPosition) {
							listView.expandGroup(groupPosition);
							expandedPosition = groupPosition;
						}
						else {
							expandedPosition = -1;
							keypadLayout.setVisibility(View.GONE);
							footerToolbar.setVisibility(View.VISIBLE);
						}
					 }
					updateMainOrderDetails(displayItems.get(groupPosition));
					// Returning true consumes the click, so the list does not also toggle the
					// group on its own.
					return true;
				}
			  });
			  	  	    
			   listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					
					@Override
					public void onGroupExpand(int pGroupPosition) {						
					try{
						lastExpandedGroup = pGroupPosition;	
						
						StockItem vSelectedItem = displayItems.get(pGroupPosition);
						
						Button vKeypadCopyButton = (Button)findViewById(R.id.btnKeyPadCopy);
						String vCopyText = vSelectedItem.getRequestQty() > 0 ? getString(R.string.MenuBtnText_Clear) : getString(R.string.MenuBtnText_Copy);
						vKeypadCopyButton.setText(vCopyText);
						// Last month's sales are read from the store each time a row expands and
						// stored as the item's base quantity.
						displayItems.get(pGroupPosition).setBaseQty(dataHelper.getLastMonthSales(String.valueOf(displayItems.get(pGroupPosition).getItemNumber())));
					}catch(Exception vException){
						FileLogger.logException("onGroupExpand", vException,getClass().getSimpleName());
					}
					}
				});
			  
			  listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					
					@Override
					public void onGroupCollapse(int pGroupPosition) {
						StockItem vCollapsedItem = displayItems.get(pGroupPosition);
						// On collapse the typed slash text is replaced by the converter's
						// formatting of the requested quantity.
						vCollapsedItem.setDisplayQuantity(UomConverter.setAutoSOWithFlag(LoadRequest.this, vCollapsedItem.getItemCode(),vCollapsedItem.getRequestQty(),false));						
					}				
			});
			  
			 // A missing preference is initialised with the current count of 0; otherwise the
			 // stored count is parsed, so the print limit and edit lock persist across screens.
			 if(AppUtils.getConfigValue("LoadRequestCopyPrinted",this).equals("")) 
			  AppUtils.saveStringPref("LoadRequestCopyPrinted",String.valueOf(printCount),this);
			 else
			  printCount = Integer.parseInt(AppUtils.getConfigValue("LoadRequestCopyPrinted",this));
			  
			  
		}catch(Exception vException){
			FileLogger.logException("initialize", vException,LoadRequest.class.getSimpleName());
		}
	}
	/**
	 * Returns true as soon as any item has a requested quantity; an empty list gives false.
	 */
	public final boolean isStockRequestTaken(){
		try{
			for(StockItem vItem: orderDetails){
				if(vItem.getRequestQty() > 0)
				return true;
			}
		}catch(Exception vException){
			FileLogger.logException("isStockRequestTaken", vException,LoadRequest.class.getSimpleName());
		}
		return false;
	}

	/**
	 * Round mode 0 loads the two category levels separately, at the print style level and at the
	 * Flag54 level; other modes build both, plus allHierarchy, from the full hierarchy. The third
	 * filter is built either way.
	 */
	public final void loadAdvanceSpinner() {
		try{
			if(LocationConfig.getRoundMode() == 0) {
                loadCategoryAdvanceSpinner(LocationConfig.getPrintStyle(), 0);
                loadCategoryAdvanceSpinner(LocationConfig.getFlag54(),0);
            } else {/* Load as a full list*/
                loadCategoryAllAdvanceSpinner();
            }
            loadThirdFilter();
		}

		catch (Exception vException) {
			FileLogger.logException("loadAdvanceSpinner", vException,LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Builds the three fixed third-filter options, typed 1, 2 and 3, each labelled with its text.
	 * showFilterActivity sends the type, not the category number, as the default choice.
	 */
	public void loadThirdFilter(){
		 try {
			 thirdFilterOptions = new ArrayList<DbCategoryBase>();
			 DbCategoryBase basicFilter = new DbCategoryBase();
			 basicFilter.setType(1);
			 basicFilter.setCategoryNumber(getString(R.string.Msg_All));
			 basicFilter.setCategoryDescription(getString(R.string.Msg_All));
			 thirdFilterOptions.add(basicFilter);
			 basicFilter = new DbCategoryBase();
			 basicFilter.setType(2);
			 basicFilter.setCategoryNumber(getString(R.string.MenuBtnText_StockRequest));
			 basicFilter.setCategoryDescription(getString(R.string.MenuBtnText_StockRequest));
			 thirdFilterOptions.add(basicFilter);

			 basicFilter = new DbCategoryBase();
			 basicFilter.setType(3);
			 basicFilter.setCategoryNumber(getString(R.string.Fltr_text_MaxStock));
			 basicFilter.setCategoryDescription(getString(R.string.Fltr_text_MaxStock));
			 thirdFilterOptions.add(basicFilter);

		 }catch (Exception ex) {
		FileLogger.logException("loadThirdFilter", ex, LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Calculates the week day for today first, then shows a non-cancelable progress dialog while a
	 * worker thread runs loadItems. Binding, the default third filter and filtering are posted
	 * back to the handler because views must be changed on the main thread. loadItems catches its
	 * own exceptions, so the posted step still runs and dismisses the dialog.
	 */
	public final void loadViewInThread() {
		try {
			WeekDayCalculator helper = new WeekDayCalculator(this);
			 helper.calculateWeekDay(AppUtils.formatCurrentDate("yyyy-MM-dd"));
			 loadingDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
			
			Thread vLoadView = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						loadItems();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								bindAdapter(orderDetails);
								// A request type found in the store starts on the "requested"
								// filter, otherwise on the "stock" filter, and the label is set to
								// match.
								selectedCategory3 = loadTypeId != 0 ? "2" : "3";
								for(DbCategoryBase category: thirdFilterOptions ) {
									if(category.getType() == AppUtils.parseIntSafe(selectedCategory3)) {
										categoryLabelRB.setText(category.getCategoryDescription());
										break;
									}
								}
								filterData();
								if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
								
							}
						});
					} catch (Exception vException) {
						FileLogger.logException("onCreate - run", vException,getClass().getSimpleName());
					}
				}
			});
			vLoadView.start();
		} catch (Exception vException) {
			FileLogger.logException("loadViewInThread", vException,LoadRequest.class.getSimpleName());
		}
	}

	/**
	 * Reads loadTypeId and then the items for it, clearing orderDetails and refilling it with one
	 * StockItem per cursor row. Names follow the same language rule as the categories. Saved
	 * display quantities are read only for a non-zero loadTypeId. Min and max stock are set to -1
	 * so getGroupView loads them lazily.
	 */
	public final void loadItems() {
		 try {
				loadTypeId = dataHelper.getDetailKey(4);
                
                String HierarchyNameTag = "ItemDescriptionA";
                String HierarchyNameATag = "ItemDescription";

                if((AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))){
                    HierarchyNameTag = "ItemDescription";
                    HierarchyNameATag = "ItemDescriptionA";
                }
				Cursor cr = dataHelper.getLoadRequestItems(loadTypeId);
				 
				orderDetails.clear();

				if (cr != null) {
			        if (cr.moveToFirst()) {
			            do { 
							StockItem item = new StockItem();
							item.setItemNumber(cr.getInt(cr.getColumnIndex("ItemNumber")));
							item.setItemCode(cr.getString(cr.getColumnIndex("ItemCode")));
							// The display name uses the preferred-language column and falls back
							// to the other one; the description always takes the second-choice
							// column.
							item.setDisplayName(cr.getString(cr.getColumnIndex(HierarchyNameTag)) == null || cr.getString(cr.getColumnIndex(HierarchyNameTag)).length() == 0? cr.getString(cr.getColumnIndex(HierarchyNameATag)) : cr.getString(cr.getColumnIndex(HierarchyNameTag)));
                            item.setDescription(cr.getString(cr.getColumnIndex(HierarchyNameATag)));
							item.setUom(cr.getString(cr.getColumnIndex("UnitsOfMeasure")));
							item.setEanNumber(cr.getString(cr.getColumnIndex("EANNumber")));
							item.setUnitPrice(cr.getDouble(cr.getColumnIndex("DefaultDebitPrice")));
							item.setWeight(cr.getDouble(cr.getColumnIndex("Weight")));
							item.setVolume(cr.getDouble(cr.getColumnIndex("Volume")));
							item.setQty(cr.getDouble(cr.getColumnIndex("Qty")));
							item.setUnfulfilledTarget(cr.getString(cr.getColumnIndex("UnfulFilledTarget")));
							item.setBuildToQty(cr.getDouble(cr.getColumnIndex("BuildToQty")));
							item.setCategoryCode1(cr.getInt(cr.getColumnIndex("CategoryCode1")));
							item.setCategoryCode2(cr.getInt(cr.getColumnIndex("CategoryCode2")));
							item.setCategoryCode3(cr.getInt(cr.getColumnIndex("CategoryCode3")));
							item.setCategoryCode4(cr.getInt(cr.getColumnIndex("CategoryCode4")));
							item.setCategoryCode5(cr.getInt(cr.getColumnIndex("CategoryCode5")));
							item.setCategoryCode6(cr.getInt(cr.getColumnIndex("CategoryCode6")));
							item.setCategoryCode7(cr.getInt(cr.getColumnIndex("CategoryCode7")));
							item.setCategoryCode8(cr.getInt(cr.getColumnIndex("CategoryCode8")));
							item.setCategoryCode9(cr.getInt(cr.getColumnIndex("CategoryCode9")));

							item.setHierarchyCode(cr.getString(cr.getColumnIndex("HierarchyCode")));
							item.setItemTypeCode(cr.getString(cr.getColumnIndex("ItemTypeCode")));

							item.setLoadQty(cr.getDouble(cr.getColumnIndex("LoadQty")));
							if(loadTypeId != 0){
							item.setDisplayQuantity(cr.getString(cr.getColumnIndex("DisplayQuantity")));
							}
                            if(item.getDisplayName() == null)item.setDescription("");
							item.setBaseQty(0);//Last month sales		
							item.setAvgSalesText(String.valueOf(DbCommon.getVanStockByItemNumber(this, String.valueOf(item.getItemNumber()))));
							item.setMinStock(-1);
							item.setMaxStock(-1);
						    // With the secondary limit set to 1, each item code is listed once. A
						    // later row with a display quantity replaces the earlier one, with its
						    // quantity converted from that text, and is appended at the end. A
						    // later row without one is dropped.
						    if(LocationConfig.getSecondaryLimit() == 1) {
							    if (orderDetails.size() != 0) {
								    // an item code already listed is not added again
								    boolean itemFlag = false;
								    for (StockItem Items : orderDetails) {
									    if (Items.getItemCode().equals(item.getItemCode())) {
										    if(item.getDisplayQuantity() != null && item.getDisplayQuantity().length() > 0) {
											    item.setQty(UomConverter.setAutoSO(this, item.getDisplayQuantity(), item.getItemCode()));
											    orderDetails.remove(Items);
											    orderDetails.add(item);
											    itemFlag = true;
											    // The loop breaks right after removing and adding,
											    // so the for-each iterator is never advanced over
											    // the changed list.
											    break;
										    } else {
											    itemFlag = true;
										    }
									    }
								    }
								    if(itemFlag){
									    continue;
								    }
							    }
						    }
						    orderDetails.add(item);
						} while (cr.moveToNext());
			        }
			        cr.close();
			    }

		} catch (Exception vException) {
			FileLogger.logException("getLoadRequestData", vException,LoadRequest.class.getSimpleName());
		}		
	}
	
	/**
	 * Back first closes an open keypad, collapsing its row and clearing the selection and search
	 * text. Next it collapses an open search view. Only then does it ask to leave. The search
	 * history is saved in every case, and clearing searchText here does not refilter the list.
	 */
	public final void handleBack() {
		try{
			if(keypadLayout.getVisibility() == View.VISIBLE){
				keypadLayout.setVisibility(View.GONE);
				footerToolbar.setVisibility(View.VISIBLE);
				if(expandedPosition != -1){
					listView.collapseGroup(expandedPosition);
					expandedPosition = -1;
					selectedGroup = -1;
				}
				searchText = "";
			}else{
				if(!headerToolbar.hasExpandedActionView()){		
						confirmBack();
				}else{
					headerToolbar.collapseActionView();
					searchText = "";
				}
			}
			AppUtils.saveHistoryToFile(this);
		}catch (Exception vException){
			FileLogger.logException("setBackView", vException,LoadRequest.class.getSimpleName());
		}
	}
	
	/**
	 * Confirms leaving without saving; Ok finishes with RESULT_CANCELED and Cancel only dismisses,
	 * with each button disabled on its first tap.
	 */
	public final void confirmBack(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);  
	    alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));  
	    alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false)//set positive button
	    .setPositiveButton(getString(R.string.LblText_Ok),new DialogInterface.OnClickListener() {  
	        public void onClick(final DialogInterface dialog,int whichButton){ 
	        	FileLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
				AlertDialog clickedDialog = (AlertDialog) dialog;
				(clickedDialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		    	setResult(RESULT_CANCELED);	        	
	            finish();  
	        }
	    }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {  
	        public void onClick(final DialogInterface dialog,int whichButton){
				FileLogger.writeTaggedLog("Quit - Cancel clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
				AlertDialog clickedDialog = (AlertDialog) dialog;
				(clickedDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
	             dialog.dismiss();  
	        }
	    });
	    AlertDialog alertDialog = alertDialogBuilder.create();  
	    alertDialog.show();
	}
}
