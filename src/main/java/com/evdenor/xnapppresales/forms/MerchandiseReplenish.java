/*
 * Shows the stock-check values recorded for one merchandising location of the current customer,
 * either grouped by brand or line or as single items, and saves them before moving on to the next
 * location. loadStockCheckData fills two static row lists from ReplenishDb. filterBrandRows or
 * filterItemRows then narrows them by search text, category, sub category and status and hands the
 * result to ReplenishListAdapter. The level field decides which list is filtered, shown and opened
 * on a row tap, so every level change sets the level before the adapter is rebound. confirmAndSave
 * writes both lists back through mapCategoryRows and mapItemRows, and advanceLocation either
 * reloads for the next location or opens StockReview after the last one.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.GroupType;
import app.util.ItemLevel;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.ReplenishDb;
import app.data.RouteSettings;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.common.XnappCamera;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * keypadLayout, footerToolbar and setupToolbars are not declared in this class and come from the
 * CustomKeypad hierarchy, as do the swipe, search and menu callbacks overridden here.
 */
public class MerchandiseReplenish extends CustomKeypad {
	/**
	 * Reads the stock-check rows and the captured image for a location and writes edits back. It
	 * is created in initializeViews, so every other method assumes onCreate has already run.
	 */
	public ReplenishDb replenishStore;

	/**
	 * The spinners are mostly opened through btnSpinnerDropDown. Their selections set
	 * selectedCategoryId, selectedSubCategoryId and selectedStatusId.
	 */
	public Spinner firstSpinner;
	public Spinner secondSpinner;
	public Spinner thirdSpinner;

	/**
	 * Entries behind the first and second spinners, index-aligned with the adapter strings so that
	 * a spinner position picks the matching category. Entry 0 is always the All entry, whose
	 * number and description are both the Msg_All text.
	 */
	public ArrayList<DbCategoryBase> firstCategories;
	public ArrayList<DbCategoryBase> secondCategories;
	/**
	 * Built in the same order as the status spinner strings, so processStatusItemSelected can
	 * index it by spinner position.
	 */
	public ArrayList<DbCategoryBase> statusCategories;

	/**
	 * The value "0" means no filter. Choosing an All entry stores the Msg_All text instead, which
	 * the filter methods map back to "0".
	 */
	public String selectedCategoryId = "0";
	public String selectedSubCategoryId = "0";
	public String selectedStatusId = "0";

	public LinearLayout titleLayout;
	public LinearLayout headerLayout;
	public ListView replenishList;
	public ImageView replenishImage;

	/**
	 * These lists are static, so the loaded rows belong to the class and are shared by every
	 * instance; loadStockCheckData and advanceLocation clear them before reloading.
	 */
	public static ArrayList<MerchandiseStockCheck.CategoryStock> categoryStockRows = new ArrayList<MerchandiseStockCheck.CategoryStock>();
	public static ArrayList<MerchandiseStockCheck.ItemStock> itemStockRows = new ArrayList<MerchandiseStockCheck.ItemStock>();

	/**
	 * Reassigned by loadCategorySpinner and loadHierarchySpinner each time a spinner is rebuilt,
	 * so it only refers to the most recently built adapter.
	 */
	public ArrayAdapter<String> spinnerAdapter;
	/**
	 * Current view mode: Brand or Line shows categoryStockRows, and Item shows itemStockRows.
	 * setToggleLevel sets it first, and setHeaderForBrand and setHeaderForItem switch it.
	 */
	public ItemLevel level;
	public TextView categoryText1;
	public TextView categoryText2;
	public TextView statusText;
	/**
	 * Brand or Line, taken from RouteSettings. It decides which level the grouped view returns to
	 * and the category type code sent to the database and to the details screen.
	 */
	public GroupType categoryType;

	/**
	 * Filled by mapCategoryRows and mapItemRows just before saving. Each maps the numeric row
	 * number to its TotalQtyAfter, TotalFacingAfter and MerchLocationID values as strings.
	 */
	public HashMap<Integer, HashMap<String, String>> categoryMap;
	public HashMap<Integer, HashMap<String, String>> itemMap;
	/**
	 * Id of the location being edited. locationIndex is its position in
	 * MerchandiseLocation.locations, and advanceLocation moves both forward together.
	 */
	public int merchLocationId;
	public int locationIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppUtils.checkActivityLoaded reports true, the activity finishes before any layout
		// is set.
		if (AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}

		setContentView(R.layout.merchandise_replenish);

		// The footer ids include 125, 126, 128 and item_done, which handleCustomMenuItem handles.
		setupToolbars(true, true, true, true, true, new int[] { 125, 126, 128, 103, R.id.item_done }, new int[] { 102 }, getString(R.string.MenuBtnText_StockTake));
		initializeViews();
		// The level must be set before the spinners and status list are built, because both add
		// their extra entries only at Item level. The screen starts at Brand or Line level, so at
		// first the category spinners hold just the All entry.
		setToggleLevel();
		hideHeaders();
		loadAdvanceSpinners();
		loadStatusSpinner();
		loadStockCheckData();
		setHeaderForBrand();
	}

	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "MerchandiseReplenish - onDestroy");
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				if (keypadLayout.getVisibility() == View.VISIBLE) {
					keypadLayout.setVisibility(View.GONE);
				} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
					if (toolbar != null && toolbar.hasExpandedActionView()) {
						toolbar.collapseActionView();
						searchText = "";
					}
				}

				return true;
			}
		} catch (Exception ex) {
			FileLogger.logException("onKeyDown", ex, MerchandiseReplenish.class.getSimpleName());
		}
		return false;
	}

	@Override
	public void onSearchQueryChanged(String searchQuery) {
		searchText = searchQuery;

		if (level == ItemLevel.Brand || level == ItemLevel.Line) {
			filterBrandRows();
		} else if (level == ItemLevel.Item) {
			filterItemRows();
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			if (replenishImage.getVisibility() == View.GONE) {
				openFilter();
			}
			return true;
		case 2:
			try {
				if (replenishImage.getVisibility() == View.GONE) {
					Intent planogram = new Intent(MerchandiseReplenish.this, MerchandisePlanogram.class);
					startActivity(planogram);
				}
			} catch (Exception ex) {
				FileLogger.logException("onOptionsItemSelected", ex, MerchandiseReplenish.class.getSimpleName());
			}

			return true;
		case 3:
			if (replenishImage.getVisibility() == View.GONE) {
				// Request code 2 is the one onRequestPermissionsResult checks before launching
				// this same camera intent after the user grants the permission.
				if (CommonMethodsV2.isPermissionGranted(MerchandiseReplenish.this, new String[] { Manifest.permission.CAMERA }, 2)) {
					Intent replenishImage = new Intent(MerchandiseReplenish.this, XnappCamera.class);
					// The camera screen gets a file name, and onActivityResult for request 100
					// reads that same name from getFilesDir().
					replenishImage.putExtra(XnappCamera.imagePathExtra, "cameraScren.png");
					startActivityForResult(replenishImage, 100);
				}
			}

			return true;
		case 128:
			// show/hide (toggle) replenish image
			toggleImageView();
			return true;
		case 125:
			onBrandsButton();
			return true;
		case 126:
			onItemsButton();
			return true;
		case R.id.item_done:
			confirmAndSave();
			return true;
		case 4:
			if (replenishImage.getVisibility() == View.GONE) {
				startActivity(new Intent(this, CheckListMainV1.class));
			}

			return true;
		}

		return false;
	}

	@Override
	public void onSwipeLeft() {
		confirmAndSave();
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	/**
	 * Switches to the grouped view and resets every filter. The header is set first because
	 * loadStatusSpinner and loadAdvanceSpinners read the new level. The category lists are cleared
	 * before they are rebuilt; in round mode 1 secondCategories stays null until
	 * loadHierarchySpinner runs, either from a category selection or from showFilterHierarchy.
	 */
	public void onBrandsButton() {
		try {
			if (replenishImage.getVisibility() == View.GONE) {
				setHeaderForBrand();
				loadStatusSpinner();
				selectedCategoryId = "0";
				selectedSubCategoryId = "0";
				selectedStatusId = "0";
				firstCategories = null;
				secondCategories = null;
				loadAdvanceSpinners();
				filterBrandRows();
			}
		} catch (Exception ex) {
			FileLogger.logException("onBtnBrands", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Same reset as onBrandsButton, but for Item level, where the category spinners get their
	 * database rows and the status list gets the Inv Check and Others entries.
	 */
	public void onItemsButton() {
		try {
			if (replenishImage.getVisibility() == View.GONE) {
				setHeaderForItem();
				loadStatusSpinner();
				selectedCategoryId = "0";
				selectedSubCategoryId = "0";
				selectedStatusId = "0";
				firstCategories = null;
				secondCategories = null;
				loadAdvanceSpinners();
				filterItemRows();
			}
		} catch (Exception ex) {
			FileLogger.logException("onBtnItems", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Each dropdown button opens its spinner's list; the spinner's own selection listener then
	 * applies the choice.
	 */
	public void btnSpinnerDropDown(View v) {
		try {
			if (v.getId() == R.id.btnSpinner1) {
				firstSpinner.performClick();
			} else if (v.getId() == R.id.btnSpinner2) {
				secondSpinner.performClick();
			} else if (v.getId() == R.id.btnSpinner3) {
				thirdSpinner.performClick();
			}
		} catch (Exception ex) {
			FileLogger.logException("btnSpinnerDropDown", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Tapping a spinner label opens FilterHierarchy at that level: 1 for category, 2 for sub
	 * category, 3 for status. openFilter passes -1 instead.
	 */
	public void ontvSpnCategoryClick(View v) {
		int filter;
		switch (v.getId()) {
		case R.id.tvSpnCategory1:
			filter = 1;
			break;
		case R.id.tvSpnCategory2:
			filter = 2;
			break;
		case R.id.tvSpnStatus:
			filter = 3;
			break;
		default:
			return;
		}
		showFilterHierarchy(filter);
	}

	/**
	 * Must run first in onCreate, because every later method reads these views and replenishStore.
	 */
	public final void initializeViews() {
		try {
			replenishStore = new ReplenishDb(this);
			replenishList = (ListView) findViewById(R.id.lvReplenish);
			headerLayout = (LinearLayout) findViewById(R.id.linHeader);
			titleLayout = (LinearLayout) findViewById(R.id.linTitle);
			replenishImage = (ImageView) findViewById(R.id.ivReplenishImage);
			firstSpinner = (Spinner) findViewById(R.id.spinner1);
			secondSpinner = (Spinner) findViewById(R.id.spinner2);
			thirdSpinner = (Spinner) findViewById(R.id.spinner3);

			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
			keypadLayout.setVisibility(View.GONE);

			categoryText1 = (TextView) findViewById(R.id.tvSpnCategory1);
			categoryText2 = (TextView) findViewById(R.id.tvSpnCategory2);
			statusText = (TextView) findViewById(R.id.tvSpnStatus);
			Button advanceSpinnerBtn1 = (Button) findViewById(R.id.btnSpinner1);
			Button advanceSpinnerBtn2 = (Button) findViewById(R.id.btnSpinner2);
			Button advanceSpinnerBtn3 = (Button) findViewById(R.id.btnSpinner3);
			statusCategories = new ArrayList<DbCategoryBase>();
			categoryMap = new HashMap<Integer, HashMap<String, String>>();
			itemMap = new HashMap<Integer, HashMap<String, String>>();
			new HashMap<Integer, HashMap<String, String>>();
			Intent intent = getIntent();
			// The location index comes from the launching intent, defaulting to 0, and picks the
			// entry in the static MerchandiseLocation.locations list. An index outside that list
			// throws and is logged, which leaves currentLocation null and merchLocationId at 0.
			this.locationIndex = intent.getIntExtra(MerchandiseStockCheck.selectedLocationPositionKey, 0);
			this.currentLocation = MerchandiseLocation.locations.get(this.locationIndex);
			this.merchLocationId = this.currentLocation.getLocationId();
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Converts categoryStockRows into categoryMap, keyed by the numeric category number, for
	 * updateStockCheck. ExtraQtyB goes out as TotalQtyAfter and ExtraQtyA as TotalFacingAfter,
	 * matching how loadStockCheckData filled them. A repeated number keeps the later row. A number
	 * that Integer.valueOf cannot parse throws and is logged, leaving the map with only the rows
	 * before it.
	 */
	public final void mapCategoryRows() {
		try {
			String categoryNumber = "";
			categoryMap.clear();
			for (MerchandiseStockCheck.CategoryStock row : MerchandiseReplenish.categoryStockRows) {
				HashMap<String, String> valueMap = new HashMap<String, String>();
				categoryNumber = row.getCategoryNumber();
				valueMap.put("TotalQtyAfter", String.valueOf(row.getExtraQtyB()));
				valueMap.put("TotalFacingAfter", String.valueOf(row.getExtraQtyA()));
				valueMap.put("MerchLocationID", row.getMerchLocationId());
				this.categoryMap.put(Integer.valueOf(categoryNumber), valueMap);
			}
		} catch (Exception ex) {
			FileLogger.logException("mapReplenishCategory", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Same keying as mapCategoryRows, but by item number. TotalQtyAfter comes from ExtraQtyA and
	 * TotalFacingAfter from ExtraQtyB.
	 */
	public final void mapItemRows() {
		try {
			String itemNumber = "";
			itemMap.clear();
			for (MerchandiseStockCheck.ItemStock stockRow : MerchandiseReplenish.itemStockRows) {
				HashMap<String, String> rowMap = new HashMap<String, String>();
				itemNumber = stockRow.getItemNumber();
				rowMap.put("TotalQtyAfter", String.valueOf(stockRow.getExtraQtyA()));
				rowMap.put("TotalFacingAfter", String.valueOf(stockRow.getExtraQtyB()));
				rowMap.put("MerchLocationID", stockRow.getMerchLocationId());
				// An unparsable item number stops the loop the same way, leaving only the earlier
				// rows mapped.
				this.itemMap.put(Integer.valueOf(itemNumber), rowMap);
			}
		} catch (Exception ex) {
			FileLogger.logException("mapReplenishItem", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Returns from Item level to the group level named by categoryType and lays out the grouped
	 * header. The header uses 11 weight units, hides the quantity column and labels the last
	 * column Facing, since grouped rows show facings there. The footer then offers the items
	 * button (126) instead of the brands button (125).
	 */
	public final void setHeaderForBrand() {
		try {
			if (this.level == ItemLevel.Item) {
				if (this.categoryType == GroupType.Brand) {
					this.level = ItemLevel.Brand;
				} else if (this.categoryType == GroupType.Line) {
					this.level = ItemLevel.Line;
				}
			}
			LinearLayout layout = (LinearLayout) findViewById(R.id.linTitle);
			layout.setWeightSum(11.0F);

			TextView qtyText = (TextView) findViewById(R.id.txtQty);
			qtyText.setVisibility(View.GONE);
			TextView brandText = (TextView) findViewById(R.id.txtBrand);

			if (this.level == ItemLevel.Brand) {
				brandText.setText(getString(R.string.LblText_Brand));
			} else if (this.level == ItemLevel.Line) {
				brandText.setText(getString(R.string.LblText_Line));
			}

			TextView fclText = (TextView) findViewById(R.id.txtFacingOrMrp);
			fclText.setText(getString(R.string.AdvList_Facing));
			ImageView replenishImage = (ImageView) findViewById(R.id.imageView2);
			replenishImage.setVisibility(View.GONE);

			footerToolbar.getMenu().findItem(125).setVisible(false);
			footerToolbar.getMenu().findItem(126).setVisible(true);

			// Only Brand and Item levels refilter here. At Line level the caller does the
			// refiltering, as onBrandsButton does.
			if (this.level == ItemLevel.Brand) {
				filterBrandRows();
			} else if (this.level == ItemLevel.Item) {
				filterItemRows();
			}

		} catch (Exception ex) {
			FileLogger.logException("setHeaderTextForBrand", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Switches to Item level with a 14-unit header that shows the quantity column and labels the
	 * last column RSP. It also swaps the footer buttons the other way, showing brands and hiding
	 * items.
	 */
	public final void setHeaderForItem() {
		try {
			if ((this.level == ItemLevel.Brand) || (this.level == ItemLevel.Line)) {
				this.level = ItemLevel.Item;
			}
			LinearLayout layout = (LinearLayout) findViewById(R.id.linTitle);
			layout.setWeightSum(14.0F);
			TextView qtyText = (TextView) findViewById(R.id.txtQty);
			qtyText.setVisibility(View.VISIBLE);
			TextView brandText = (TextView) findViewById(R.id.txtBrand);
			brandText.setText(getString(R.string.LblText_Items));
			TextView mrpText = (TextView) findViewById(R.id.txtFacingOrMrp);
			mrpText.setText(getString(R.string.LblText_RSP));
			ImageView replenishImage = (ImageView) findViewById(R.id.imageView2);
			replenishImage.setVisibility(View.VISIBLE);

			footerToolbar.getMenu().findItem(125).setVisible(true);
			footerToolbar.getMenu().findItem(126).setVisible(false);

			// After the switch above, the level is Item whenever it was Brand or Line, so this
			// normally reaches filterItemRows.
			if (this.level == ItemLevel.Brand) {
				filterBrandRows();
			} else if (this.level == ItemLevel.Item) {
				filterItemRows();
			}
		} catch (Exception ex) {
			FileLogger.logException("setHeaderTextForItem", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	// menu item ids 1-4 are handled in handleCustomMenuItem
	@Override
	public void prepareSubMenu(Menu menu) {
		// Clearing first stops repeated preparation from adding the four entries again under the
		// same ids.
		menu.clear();
		menu.add(1, 1, 1, R.string.TitleText_Filter);
		menu.add(1, 2, 1, R.string.TitleText_Pog);
		menu.add(1, 3, 1, R.string.LblText_Cam);
		menu.add(1, 4, 1, R.string.TitleText_CheckList);
		menu.findItem(1).setIcon(R.drawable.action_filter);
		menu.findItem(2).setIcon(R.drawable.action_plannogram);
		menu.findItem(3).setIcon(R.drawable.action_camera);
		menu.findItem(4).setIcon(R.drawable.action_checklist);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if (grantResults.length > 0) {
				if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent replenishImage = new Intent(MerchandiseReplenish.this, XnappCamera.class);
					replenishImage.putExtra(XnappCamera.imagePathExtra, "cameraScren.png");
					startActivityForResult(replenishImage, 100);
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("onRequestPermissionsResult", ex, MerchandiseReplenish.class.getName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
		try {
			if (requestCode == 100 && resultCode == RESULT_OK) {
				// Reads the file written by XnappCamera, recompresses it to JPEG at quality 60 and
				// stores it for this location. If the file cannot be decoded, BitmapFactory
				// returns null, compress throws, and the error is logged with nothing stored.
				File file = new File(getFilesDir(), "cameraScren.png");
				if (file.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream);
					byte[] imageBytes = stream.toByteArray();

					if (imageBytes.length > 1) {
						this.replenishStore.commitCapturedImage(this.merchLocationId, imageBytes);
					}
				}
			} else if (requestCode == 1 && resultCode == RESULT_OK) {
				// Returning from the details screen only refilters the rows already in memory;
				// nothing is reloaded from the database.
				if (this.level == ItemLevel.Brand || this.level == ItemLevel.Line) {
					filterBrandRows();
				} else if (this.level == ItemLevel.Item) {
					filterItemRows();
				}
			} else if (requestCode == 2 && resultCode == RESULT_OK) {
				// Each response carries a key for its level (0 category, 1 sub category, 2 status)
				// and the chosen entry number. The matching label is updated by finding that
				// number in the level's list; if the number is not found, the old label stays
				// while the id still changes.
				ArrayList<FilterHierarchy.FilterResponse> selectedFilterList = requestData.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

				for (FilterHierarchy.FilterResponse filter : selectedFilterList) {
					switch (filter.getKey()) {
					case 0:
						selectedCategoryId = filter.getValue();

						for (DbCategoryBase categoryData : firstCategories) {
							if (categoryData.getCategoryNumber().equals(selectedCategoryId)) {
								categoryText1.setText(categoryData.getCategoryDescription());
								break;
							}
						}

						// In round mode 1 the sub category list depends on the category, so it is
						// rebuilt for the new parent. A sub category response later in the same
						// list is then looked up in the rebuilt list.
						if (LocationConfig.getRoundMode() == 1) {
							loadHierarchySpinner();
						}
						break;
					case 1:
						selectedSubCategoryId = filter.getValue();

						for (DbCategoryBase categoryData : secondCategories) {
							if (categoryData.getCategoryNumber().equals(selectedSubCategoryId)) {
								categoryText2.setText(categoryData.getCategoryDescription());
								break;
							}
						}
						break;
					case 2:
						selectedStatusId = filter.getValue();

						for (DbCategoryBase categoryData : statusCategories) {
							if (categoryData.getCategoryNumber().equals(selectedStatusId)) {
								statusText.setText(categoryData.getCategoryDescription());
								this.selectedStatusName = categoryData.getCategoryDescription();
								categoryData.getParentName();
								break;
							}
						}

						// Status changes rebuild statusFilter from the name, which filterItemStock
						// and filterCategoryStock read.
						this.statusFilter = buildStatusFilter();
						break;
					}

				}

				// The spinners keep their own selections; only the ids and labels change before
				// the list is refiltered.
				if (this.level == ItemLevel.Brand || this.level == ItemLevel.Line) {
					filterBrandRows();
				} else if (this.level == ItemLevel.Item) {
					filterItemRows();
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("onActivityResult", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	// replenish start

	public final void loadAdvanceSpinners() {
		try {
			if (LocationConfig.getRoundMode() == 0) {
				loadCategorySpinner(1, 0);
				loadCategorySpinner(2, 0);
			} else {
				loadCategorySpinner(LocationConfig.getPrintStyle(), 1);
			}
		} catch (Exception ex) {
			FileLogger.logException("loadAdvanceSpinner", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Builds the list and adapter for one category spinner: filterType 0 reads product categories
	 * for categoryIndex, and 1 reads the product hierarchy at that level. Entry 0 is always All.
	 * Database rows are added only at Item level, so at Brand or Line level the spinner holds All
	 * alone.
	 */
	public final void loadCategorySpinner(final int categoryIndex, final int filterType) {
		try {
			Cursor data = null;
			ArrayList<DbCategoryBase> categoryList = new ArrayList<DbCategoryBase>();

			if (filterType == 0) {
				data = DbCommon.getProductCategoryDetails(this, categoryIndex);
			} else if (filterType == 1) {
				data = DbCommon.getProductHierarchy(this, categoryIndex, null);
			}

			spinnerAdapter = new ArrayAdapter<String>(MerchandiseReplenish.this, android.R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if (filterType == 0 || filterType == 1) {
				DbCategoryBase category = new DbCategoryBase();
				category.setCategoryNumber(getString(R.string.Msg_All));
				category.setCategoryDescription(getString(R.string.Msg_All));
				spinnerAdapter.add(getString(R.string.Msg_All));
				categoryList.add(category);
			}

			if (this.level == ItemLevel.Item) {
				String descriptionColumnExtra = "Hierarchy_NameA";
				String descriptionColumn = "Hierarchy_Name";

				// With no language, an empty one or English, Hierarchy_Name is tried first and
				// Hierarchy_NameA is the fallback; any other language reverses the two.
				if (AppConfig.language == null || (AppConfig.language.length() == 0) || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
					descriptionColumnExtra = "Hierarchy_Name";
					descriptionColumn = "Hierarchy_NameA";
				}

				if (data != null) {
					if (data.moveToFirst()) {
						do {
							DbCategoryBase category = new DbCategoryBase();

							if (filterType == 0) {
								category.setCategoryNumber(data.getString(data.getColumnIndex("CategoryNumber")));
								category.setCategoryDescription(data.getString(data.getColumnIndex("CategoryDescription")));
							} else if (filterType == 1) {
								category.setCategoryNumber(data.getString(data.getColumnIndex("Parent_Hierarchy")));
								category.setCategoryDescription(data.getString(data.getColumnIndex(descriptionColumnExtra)));

								// A null or empty name in the preferred column falls back to the
								// other column.
								if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
									category.setCategoryDescription(data.getString(data.getColumnIndex(descriptionColumn)));
								}
							}

							spinnerAdapter.add(category.getCategoryDescription());
							categoryList.add(category);
						} while (data.moveToNext());
					}
				}
			}
			// The cursor is closed whether or not rows were read, because rows are only read at
			// Item level.
			if (data != null) {
				data.close();
			}
			if (filterType == 0) {
				if (categoryIndex == LocationConfig.getPrintStyle()) {
					this.firstCategories = categoryList;
					setFirstSpinner(spinnerAdapter);
				} else {
					this.secondCategories = categoryList;
					setSecondSpinner(spinnerAdapter);
				}
			} else if (filterType == 1) {
				if (categoryIndex == LocationConfig.getPrintStyle()) {
					this.firstCategories = categoryList;
					setFirstSpinner(spinnerAdapter);
					// Only the first spinner is set in hierarchy mode, and categoryText2 is given
					// the description of the first spinner's current entry.
					categoryText2.setText(this.firstCategories.get(firstSpinner.getSelectedItemPosition()).getCategoryDescription());
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("loadCategoryAdvanceSpinner", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Attaches the adapter, shows the current entry in the label and installs the listener. The
	 * listener sets selectedCategoryId from the position and, in round mode 1, rebuilds the sub
	 * category list. It refilters only once firstSpinnerChanged is true, which skips the selection
	 * Android reports right after an adapter is set. The flag is never set back to false, so only
	 * the first callback in this activity is skipped.
	 */
	public final void setFirstSpinner(final ArrayAdapter<String> data) {
		try {

			firstSpinner.setAdapter(data);

			// firstCategories must already hold the list behind this adapter, because the label is
			// read from it at the current position.
			if (this.firstCategories.get(firstSpinner.getSelectedItemPosition()) != null)
				categoryText1.setText(this.firstCategories.get(firstSpinner.getSelectedItemPosition()).getCategoryDescription());

			firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> spinnerView, View selectedView, int selectedIndex, long id) {
					try {
						Button advanceSpinnerBtn1 = (Button) findViewById(R.id.btnSpinner1);
						advanceSpinnerBtn1.setText(firstSpinner.getItemAtPosition(selectedIndex).toString());
						selectedCategoryId = firstCategories.get(selectedIndex).getCategoryNumber();

						if (LocationConfig.getRoundMode() == 1) {
							loadHierarchySpinner();
						}

						if (firstSpinnerChanged) {
							if (level == ItemLevel.Brand) {
								filterBrandRows();
							} else if (level == ItemLevel.Item) {
								filterItemRows();
							}
						}

						firstSpinnerChanged = true;
					} catch (Exception ex) {
						FileLogger.logException("setAdvanceSpinner1 - onItemSelected", ex, getClass().getSimpleName());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} catch (Exception ex) {
			FileLogger.logException("setAdvanceSpinner1", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Same as setFirstSpinner, but for the sub category list. It sets selectedSubCategoryId and
	 * uses secondSpinnerChanged to skip the first reported selection, and it triggers no further
	 * list rebuild.
	 */
	public final void setSecondSpinner(final ArrayAdapter<String> data) {
		try {

			secondSpinner.setAdapter(data);

			if (this.secondCategories.get(secondSpinner.getSelectedItemPosition()) != null)
				categoryText2.setText(this.secondCategories.get(secondSpinner.getSelectedItemPosition()).getCategoryDescription());

			secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> spinnerView, View selectedView, int selectedIndex, long id) {
					try {
						Button advanceSpinnerBtn2 = (Button) findViewById(R.id.btnSpinner2);
						advanceSpinnerBtn2.setText(secondSpinner.getItemAtPosition(selectedIndex).toString());
						selectedSubCategoryId = secondCategories.get(selectedIndex).getCategoryNumber();

						if (secondSpinnerChanged) {
							if (level == ItemLevel.Brand) {
								filterBrandRows();
							} else if (level == ItemLevel.Item) {
								filterItemRows();
							}
						}

						secondSpinnerChanged = true;
					} catch (Exception ex) {
						FileLogger.logException("setAdvanceSpinner2 - onItemSelected", ex, getClass().getSimpleName());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} catch (Exception ex) {
			FileLogger.logException("setAdvanceSpinner2", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Rebuilds the sub category entries as children of selectedCategoryId at hierarchy level
	 * LocationConfig.getFlag54(). With selectedCategoryId "0" only All is listed; any other value,
	 * including the All text, is passed to the query as the parent.
	 */
	public final void loadHierarchySpinner() {
		try {
			ArrayList<DbCategoryBase> categoryList = new ArrayList<DbCategoryBase>();
			// spinnerAdapter is replaced with a new adapter, filled and then attached to the
			// second spinner.
			spinnerAdapter = new ArrayAdapter<String>(MerchandiseReplenish.this, android.R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			DbCategoryBase category = new DbCategoryBase();
			category.setCategoryNumber(getString(R.string.Msg_All));
			category.setCategoryDescription(getString(R.string.Msg_All));
			spinnerAdapter.add(getString(R.string.Msg_All));
			categoryList.add(category);

			String descriptionColumnExtra = "Hierarchy_NameA";
			String descriptionColumn = "Hierarchy_Name";

			if (AppConfig.language == null || (AppConfig.language.length() == 0) || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				descriptionColumnExtra = "Hierarchy_Name";
				descriptionColumn = "Hierarchy_NameA";
			}

			if (!selectedCategoryId.equals("0")) {
				Cursor data = DbCommon.getProductHierarchy(this, LocationConfig.getFlag54(), selectedCategoryId);

				if (data != null) {
					if (data.moveToFirst()) {
						do {
							category = new DbCategoryBase();
							category.setCategoryNumber(data.getString(data.getColumnIndex("Parent_Hierarchy")));
							category.setCategoryDescription(data.getString(data.getColumnIndex(descriptionColumnExtra)));

							if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
								category.setCategoryDescription(data.getString(data.getColumnIndex(descriptionColumn)));
							}

							spinnerAdapter.add(category.getCategoryDescription());
							categoryList.add(category);
						} while (data.moveToNext());
					}
					data.close();
				}
			}

			// The adapter and secondCategories are replaced together so the two stay aligned. No
			// listener is set here, so the second spinner keeps whatever listener it already had.
			this.secondSpinner.setAdapter(spinnerAdapter);
			this.secondCategories = categoryList;
		} catch (Exception ex) {
			FileLogger.logException("loadAdvanceSpinnerForHierarchy", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * RouteSettings mode 0 gives Brand grouping and any other value gives Line, and the starting
	 * level follows it.
	 */
	public final void setToggleLevel() {
		try {
			this.categoryType = RouteSettings.getCategoryGroupMode() == 0 ? GroupType.Brand : GroupType.Line;

			if (this.categoryType == GroupType.Brand) {
				this.level = ItemLevel.Brand;
			} else if (this.categoryType == GroupType.Line) {
				this.level = ItemLevel.Line;
			}
		} catch (Exception ex) {
			FileLogger.logException("setToggleLevel", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Hides the linInfo panel; nothing in this class shows it again.
	 */
	public final void hideHeaders() {
		try {
			LinearLayout header = (LinearLayout) findViewById(R.id.linInfo);
			header.setVisibility(View.GONE);
		} catch (Exception ex) {
			FileLogger.logException("hideHeaders", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Switches between the list and the stored image for the current location, using titleLayout's
	 * visibility as the state. When no image is stored, the list is hidden but the image stays
	 * hidden too, and the next toggle restores the list because titleLayout is then gone. In that
	 * case the menu actions gated on the image's visibility still work.
	 */
	public void toggleImageView() {
		try {
			if (titleLayout.getVisibility() == View.VISIBLE) {
				headerLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.GONE);
				replenishList.setVisibility(View.GONE);

				byte[] replenishImage = this.replenishStore.getReplenishImage(this.merchLocationId);
				if (replenishImage != null) {
					Bitmap replenishImageBitmap = BitmapFactory.decodeByteArray(replenishImage, 0, replenishImage.length);
					this.replenishImage.setImageBitmap(replenishImageBitmap);
					this.replenishImage.setVisibility(View.VISIBLE);
				}
			} else {
				this.replenishImage.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				replenishList.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			FileLogger.logException("loadImage", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Reloads both static row lists for the current customer and merchLocationId, then refilters.
	 * Category rows are queried with a type code of 1 for Brand, 2 for Line and 0 otherwise.
	 */
	public final void loadStockCheckData() {
		try {
			MerchandiseReplenish.categoryStockRows.clear();
			MerchandiseReplenish.itemStockRows.clear();

			String descriptionColumnExtra = "ItemDescriptionA";
			String descriptionColumn = "ItemDescription";

			if (AppConfig.language == null || (AppConfig.language.length() == 0) || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				descriptionColumnExtra = "ItemDescription";
				descriptionColumn = "ItemDescriptionA";
			}

			int categoryType = 0;

			categoryType = this.categoryType == GroupType.Brand ? 1 : this.categoryType == GroupType.Line ? 2 : 0;

			Cursor categoryData = this.replenishStore.getStockCheckByCategory(categoryType, CustomerData.getCustomerId(), this.merchLocationId);
			Cursor itemData = this.replenishStore.getStockCheckByItem(CustomerData.getCustomerId(), this.merchLocationId);

			// CategoryStock and ItemStock are inner classes, so each row needs an enclosing
			// MerchandiseStockCheck instance; mainObj is used here only to create them.
			MerchandiseStockCheck mainObj = new MerchandiseStockCheck();

			if (categoryData != null) {
				if (categoryData.moveToFirst()) {
					MerchandiseStockCheck.CategoryStock categoryRow;

					do {
						categoryRow = mainObj.new CategoryStock();
						categoryRow.setCategoryNumber(categoryData.getString(categoryData.getColumnIndex("CategoryNumber")));
						categoryRow.setCategoryCode(categoryData.getString(categoryData.getColumnIndex("CategoryCode")));
						categoryRow.setCategoryDescription(categoryData.getString(categoryData.getColumnIndex("CategoryDescription")));
						categoryRow.setMerchLocationId(categoryData.getString(categoryData.getColumnIndex("MerchLocationID")));
						// Category rows keep TotalQtyAfter in ExtraQtyB and TotalFacingAfter in
						// ExtraQtyA. Item rows below use the opposite pairing, and mapCategoryRows
						// and mapItemRows follow each pairing when saving.
						categoryRow.setExtraQtyB(categoryData.getDouble(categoryData.getColumnIndex("TotalQtyAfter")));
						categoryRow.setExtraQtyA(categoryData.getDouble(categoryData.getColumnIndex("TotalFacingAfter")));
						categoryRow.setMrp(categoryData.getDouble(categoryData.getColumnIndex("MRP")));
						categoryRow.setTotalExpiryQty(categoryData.getDouble(categoryData.getColumnIndex("TotalExpiryQty")));
						categoryRow.setCmp1Name(categoryData.getString(categoryData.getColumnIndex("Cmp1Name")));
						categoryRow.setCmp1TotalFacing(categoryData.getDouble(categoryData.getColumnIndex("Cmp1TotalFacing")));
						categoryRow.setCmp1Mrp(categoryData.getDouble(categoryData.getColumnIndex("Cmp1MRP")));
						categoryRow.setCmp2Name(categoryData.getString(categoryData.getColumnIndex("Cmp2Name")));
						categoryRow.setCmp2TotalFacing(categoryData.getDouble(categoryData.getColumnIndex("Cmp2TotalFacing")));
						categoryRow.setCmp2Mrp(categoryData.getDouble(categoryData.getColumnIndex("Cmp2MRP")));
						categoryRow.setCmpOther(categoryData.getString(categoryData.getColumnIndex("CmpOther")));
						categoryRow.setCmpOtherTotalFacing(categoryData.getDouble(categoryData.getColumnIndex("CmpOtherTotalFacing")));
						categoryRow.setCmpOtherMrp(categoryData.getDouble(categoryData.getColumnIndex("CmpOtherMRP")));
						categoryRow.setCmpPromotion(categoryData.getString(categoryData.getColumnIndex("CmpPromotion")));
						// PickQty is read as text and parsed through AppUtils, while most of the
						// other category numbers are read with getDouble.
						categoryRow.setPickQty(AppUtils.parseDoubleSafe(categoryData.getString(categoryData.getColumnIndex("PickQty"))));
						categoryRow.setInvCheckFlag(categoryData.getString(categoryData.getColumnIndex("InvCheckFlag")));
						categoryRow.setStockChkOtherItems(categoryData.getString(categoryData.getColumnIndex("StockChkOtherItems")));
						categoryRow.setSelected(false);
						MerchandiseReplenish.categoryStockRows.add(categoryRow);
					} while (categoryData.moveToNext());
				}
				categoryData.close();
			}

			if (itemData != null) {
				if (itemData.moveToFirst()) {
					MerchandiseStockCheck.ItemStock stockRow;
					do {
						stockRow = mainObj.new ItemStock();
						stockRow.setItemNumber(itemData.getString(itemData.getColumnIndex("ItemNumber")));
						stockRow.setItemCode(itemData.getString(itemData.getColumnIndex("ItemCode")));

						// The preferred description column falls back to the other one when null
						// or empty. ItemDescriptionPlain always takes the second column, and the
						// search also matches against it.
						if (itemData.getString(itemData.getColumnIndex(descriptionColumnExtra)) == null || itemData.getString(itemData.getColumnIndex(descriptionColumnExtra)).length() == 0) {
							stockRow.setItemDescription(itemData.getString(itemData.getColumnIndex(descriptionColumn)));
						} else {
							stockRow.setItemDescription(itemData.getString(itemData.getColumnIndex(descriptionColumnExtra)));
						}

						stockRow.setItemDescriptionPlain(itemData.getString(itemData.getColumnIndex(descriptionColumn)));
						// The category code columns are chosen by number, so print style 1 reads
						// CategoryCode1, and the second code uses the column numbered by
						// getFlag54. In round mode 0, filterItemRows compares these codes with the
						// first and second spinner ids.
						stockRow.setCategoryCode1(itemData.getString(itemData.getColumnIndex("CategoryCode" + LocationConfig.getPrintStyle())));
						stockRow.setCategoryCode2(itemData.getString(itemData.getColumnIndex("CategoryCode" + LocationConfig.getFlag54())));
						stockRow.setHierarchyId1(itemData.getString(itemData.getColumnIndex("HierarchyID1")));
						stockRow.setHierarchyId2(itemData.getString(itemData.getColumnIndex("HierarchyID2")));
						stockRow.setHierarchyCode(itemData.getString(itemData.getColumnIndex("HierarchyCode")));
						stockRow.setMerchLocationId(itemData.getString(itemData.getColumnIndex("MerchLocationID")));
						stockRow.setExtraQtyA(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("TotalQtyAfter"))));
						stockRow.setExtraQtyB(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("TotalFacingAfter"))));
						stockRow.setUnitsOfMeasure(itemData.getString(itemData.getColumnIndex("UnitsOfMeasure")));
						stockRow.setMrp(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("MRP"))));
						stockRow.setTotalExpiryQty(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("TotalExpiryQty"))));
						stockRow.setCmp1Name(itemData.getString(itemData.getColumnIndex("Cmp1Name")));
						stockRow.setCmp1TotalFacing(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("Cmp1TotalFacing"))));
						stockRow.setCmp1Mrp(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("Cmp1MRP"))));
						stockRow.setCmp2Name(itemData.getString(itemData.getColumnIndex("Cmp2Name")));
						stockRow.setCmp2TotalFacing(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("Cmp2TotalFacing"))));
						stockRow.setCmp2Mrp(AppUtils.parseDoubleSafe(itemData.getString(itemData.getColumnIndex("Cmp2MRP"))));
						stockRow.setCmpOtherName(itemData.getString(itemData.getColumnIndex("CmpOther")));
						stockRow.setCmpOtherTotalFacing(itemData.getDouble(itemData.getColumnIndex("CmpOtherTotalFacing")));
						stockRow.setCmpOtherMrp(itemData.getDouble(itemData.getColumnIndex("CmpOtherMRP")));
						stockRow.setCmpPromotion(itemData.getString(itemData.getColumnIndex("CmpPromotion")));
						stockRow.setPickQty(itemData.getDouble(itemData.getColumnIndex("PickQty")));
						stockRow.setInvCheckFlag(itemData.getString(itemData.getColumnIndex("InvCheckFlag")));
						stockRow.setStockChkOtherItems(itemData.getString(itemData.getColumnIndex("StockChkOtherItems")));
						stockRow.setSelected(false);
						MerchandiseReplenish.itemStockRows.add(stockRow);
					} while (itemData.moveToNext());
				}
				itemData.close();
			}

			// The list is bound here, so any caller that reloads, such as advanceLocation, also
			// refreshes the screen.
			if (this.level == ItemLevel.Brand || this.level == ItemLevel.Line) {
				filterBrandRows();
			} else if (this.level == ItemLevel.Item) {
				filterItemRows();
			}
		} catch (Exception ex) {
			FileLogger.logException("loadStockCheckData", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Filters categoryStockRows by searchText and the status, then binds the result. With neither
	 * set, the loop keeps nothing and the whole list is bound. With both set, a row must contain
	 * the text in its description or code, ignoring case, and pass filterCategoryStock. With only
	 * the search set, matching rows are kept without a status check. With only the status set,
	 * every row goes through filterCategoryStock.
	 */
	public final void filterBrandRows() {
		if (MerchandiseReplenish.categoryStockRows != null) {
			ArrayList<MerchandiseStockCheck.CategoryStock> filteredDataCategory = new ArrayList<MerchandiseStockCheck.CategoryStock>();

			try {
				filteredDataCategory = new ArrayList<MerchandiseStockCheck.CategoryStock>();
				ArrayList<MerchandiseStockCheck.CategoryStock> catList = MerchandiseReplenish.categoryStockRows;
				String statusId = selectedStatusId;

				// Choosing the All status entry stores the Msg_All text as the id. It is turned
				// back into "0" here and in the field, so later checks see no status filter.
				if (selectedStatusId.equals(getString(R.string.Msg_All))) {
					statusId = "0";
					selectedStatusId = "0";
				}

				for (int i = 0; i < catList.size(); i++) {
					MerchandiseStockCheck.CategoryStock row = catList.get(i);

					if (!searchText.equals("") || !statusId.equals("0")) {
						if (!searchText.equals("") && !statusId.equals("0")) {
							if (row.getCategoryDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getCategoryCode().toUpperCase().contains(searchText.toString().toUpperCase())) {
								row = filterCategoryStock(row);

								if (row != null) {
									filteredDataCategory.add(row);
								}
							}
						} else if ((row.getCategoryDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getCategoryCode().toUpperCase().contains(searchText.toString().toUpperCase()) && (!searchText.equals("")) || (!statusId.equals("0")))) {
							if (!statusId.equals("0")) {
								row = filterCategoryStock(row);

								if (row != null) {
									filteredDataCategory.add(row);
								}
							} else {
								filteredDataCategory.add(row);
							}
						}
					}
				}

				if (searchText.equals("") && statusId.equals("0")) {
					filteredDataCategory = MerchandiseReplenish.categoryStockRows;
					bindListAdapter(filteredDataCategory, MerchandiseReplenish.itemStockRows);
				} else {
					bindListAdapter(filteredDataCategory, MerchandiseReplenish.itemStockRows);
				}
			} catch (Exception ex) {
				FileLogger.logException("filteredDataCategory", ex, MerchandiseReplenish.class.getSimpleName());
			}
		}
	}

	/**
	 * Filters itemStockRows by up to four conditions: search text against the description, code or
	 * plain description ignoring case, category, sub category and status. Each combination of set
	 * conditions has its own branch, and a row must satisfy every condition that is set. Where a
	 * status is set, a row is kept only if filterItemStock returns it.
	 */
	public final void filterItemRows() {
		if (MerchandiseReplenish.itemStockRows != null) {
			ArrayList<MerchandiseStockCheck.ItemStock> filteredDataItem = new ArrayList<MerchandiseStockCheck.ItemStock>();

			try {
				filteredDataItem = new ArrayList<MerchandiseStockCheck.ItemStock>();
				String categoryId = selectedCategoryId;
				String subCategoryId = selectedSubCategoryId;
				String statusId = selectedStatusId;

				if (selectedCategoryId.equals(getString(R.string.Msg_All))) {
					categoryId = "0";
				}

				if (selectedSubCategoryId.equals(getString(R.string.Msg_All))) {
					subCategoryId = "0";
				}

				if (selectedStatusId.equals(getString(R.string.Msg_All))) {
					statusId = "0";
					selectedStatusId = "0";
				}

				ArrayList<MerchandiseStockCheck.ItemStock> itemList = MerchandiseReplenish.itemStockRows;
				String categoryCode1 = "";
				String categoryCode2 = "";
				String hierarchyCode = "";

				for (int i = 0; i < itemList.size(); i++) {
					MerchandiseStockCheck.ItemStock row = itemList.get(i);

					// Round mode 0 matches the two category codes exactly after removing single
					// quotes. Round mode 1 matches when the hierarchy code starts with the chosen
					// id; for example, category id 12 matches hierarchy code 1203. The other pair
					// stays as empty strings, so its tests fail for any non-empty id.
					if (LocationConfig.getRoundMode() == 0) {
						categoryCode1 = row.getCategoryCode1() != null ? row.getCategoryCode1().replace("'", "") : "";
						categoryCode2 = row.getCategoryCode2() != null ? row.getCategoryCode2().replace("'", "") : "";
					} else {
						hierarchyCode = row.getHierarchyCode() != null ? row.getHierarchyCode().replace("'", "") : "";
					}

					if (searchText.equals("") && categoryId.equals("0") && subCategoryId.equals("0") && statusId.equals("0")) {
						filteredDataItem.add(row);
					} else if (!searchText.equals("") && !categoryId.equals("0") && !subCategoryId.equals("0") && !statusId.equals("0")) {
						if ((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && (((categoryCode1.equals(categoryId)) && (categoryCode2.equals(subCategoryId))) || (hierarchyCode.startsWith(categoryId)) && (hierarchyCode.startsWith(subCategoryId)))) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else if (!searchText.equals("") && !subCategoryId.equals("0") && !categoryId.equals("0")) {
						if ((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && (((categoryCode1.equals(categoryId)) && (categoryCode2.equals(subCategoryId))) || (hierarchyCode.startsWith(categoryId)) && (hierarchyCode.startsWith(subCategoryId)))) {
							filteredDataItem.add(row);
						}
					} else if (!searchText.equals("") && !categoryId.equals("0") && !statusId.equals("0")) {
						if ((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && ((categoryCode1.equals(categoryId)) || (hierarchyCode.startsWith(categoryId)))) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else if (!searchText.equals("") && !subCategoryId.equals("0") && !statusId.equals("0")) {
						if ((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && ((categoryCode2.equals(subCategoryId)) || (hierarchyCode.startsWith(subCategoryId)))) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else if (!categoryId.equals("0") && !subCategoryId.equals("0") && !statusId.equals("0")) {
						if (((categoryCode1.equals(categoryId)) || (hierarchyCode.startsWith(categoryId))) && ((categoryCode2.equals(subCategoryId)) || (hierarchyCode.startsWith(subCategoryId)))) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else if (!searchText.equals("") && !categoryId.equals("0")) {
						if ((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && ((categoryCode1.equals(categoryId)) || (hierarchyCode.startsWith(categoryId)))) {
							filteredDataItem.add(row);
						}
					} else if (!searchText.equals("") && !subCategoryId.equals("0")) {
						if ((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && ((categoryCode2.equals(subCategoryId)) || (hierarchyCode.startsWith(subCategoryId)))) {
							filteredDataItem.add(row);
						}
					} else if (!searchText.equals("") && !statusId.equals("0")) {
						if (row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else if (!categoryId.equals("0") && !subCategoryId.equals("0")) {
						if (((categoryCode1.equals(categoryId)) && (categoryCode2.equals(subCategoryId))) || ((hierarchyCode.startsWith(categoryId)) && (hierarchyCode.startsWith(subCategoryId)))) {
							filteredDataItem.add(row);
						}
					} else if (!categoryId.equals("0") && !statusId.equals("0")) {
						if ((categoryCode1.equals(categoryId)) || (hierarchyCode.startsWith(categoryId))) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else if (!subCategoryId.equals("0") && !statusId.equals("0")) {
						if ((categoryCode2.equals(subCategoryId)) || (hierarchyCode.startsWith(subCategoryId))) {
							row = filterItemStock(row);

							if (row != null) {
								filteredDataItem.add(row);
							}
						}
					} else {
						// exactly one of search, category, sub category or status is set here
						if (((row.getItemDescription().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemCode().toUpperCase().contains(searchText.toString().toUpperCase()) || row.getItemDescriptionPlain().toUpperCase().contains(searchText.toString().toUpperCase())) && !searchText.equals("")) || (!categoryId.equals("0") && ((categoryCode1.equals(categoryId)) || (hierarchyCode.startsWith(categoryId)))) || (!subCategoryId.equals("0") && ((categoryCode2.equals(subCategoryId)) || (hierarchyCode.startsWith(subCategoryId)))) || !selectedStatusId.equals("0")) {
							if (!statusId.equals("0")) {
								row = filterItemStock(row);

								if (row != null) {
									filteredDataItem.add(row);
								}
							} else {
								filteredDataItem.add(row);
							}
						}
					}
				}

				// The category rows are passed unfiltered because at this level the adapter only
				// shows items.
				if (searchText.equals("") && categoryId.equals("0") && subCategoryId.equals("0") && statusId.equals("0")) {
					bindListAdapter(MerchandiseReplenish.categoryStockRows, MerchandiseReplenish.itemStockRows);
				} else {
					bindListAdapter(MerchandiseReplenish.categoryStockRows, filteredDataItem);
				}
			} catch (Exception ex) {
				FileLogger.logException("filteredDataItem", ex, MerchandiseReplenish.class.getSimpleName());
			}
		}
	}

	/**
	 * A new adapter is created on every filter pass, and it keeps only the list that matches the
	 * level at the moment it is built.
	 */
	public final void bindListAdapter(ArrayList<MerchandiseStockCheck.CategoryStock> categoryList, ArrayList<MerchandiseStockCheck.ItemStock> itemList) {
		try {
			ReplenishListAdapter adapter = new ReplenishListAdapter(this, R.layout.merchandise_stock_chk_list, categoryList, itemList);
			replenishList.setAdapter(adapter);
		} catch (Exception ex) {
			FileLogger.logException("setAdapter", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Current search text, empty for none. onSearchQueryChanged sets it, and it is cleared when
	 * back collapses the search view.
	 */
	public CharSequence searchText = "";
	public String selectedStatusName = "";
	public MerchandiseLocation.StockDetails currentLocation;

	/**
	 * These flags let the first selection callback of each category spinner pass without
	 * refiltering; see setFirstSpinner.
	 */
	public boolean firstSpinnerChanged = false;
	public boolean secondSpinnerChanged = false;
	/**
	 * Pair of column name and value from buildStatusFilter, null until the first status selection
	 * or filter response.
	 */
	public String[] statusFilter = null;

	/**
	 * Maps the status name to a column and a value: Inv Check gives InvCheckFlag 1, Others gives
	 * InvCheckFlag 0, and Stock Taken gives MerchLocationID -1. Any other name leaves both slots
	 * null.
	 */
	public final String[] buildStatusFilter() {
		String[] data = new String[2];
		try {
			switch (this.selectedStatusName) {
			case "Inv Check":
				data[0] = "InvCheckFlag";
				data[1] = "1";
				break;
			case "Others":
				data[0] = "InvCheckFlag";
				data[1] = "0";
				break;
			case "Stock Taken":
				data[0] = "MerchLocationID";
				data[1] = "-1";
				break;
			}
		} catch (Exception ex) {
			FileLogger.logException("filterStatus", ex, MerchandiseReplenish.class.getSimpleName());
		}

		return data;
	}

	/**
	 * statusCategories and the adapter strings are built in the same order, so a spinner position
	 * indexes the list. The order is All, then Inv Check (id 2) and Others (id 3) at Item level
	 * only, then Stock Taken (id 1). For example, at Item level position 2 is Others with id 3,
	 * and at Brand or Line level position 1 is Stock Taken with id 1.
	 */
	public final void loadStatusSpinner() {
		try {
			this.statusCategories = new ArrayList<DbCategoryBase>();
			ArrayAdapter<String> data = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			DbCategoryBase category = new DbCategoryBase();
			category.setCategoryNumber(getString(R.string.Msg_All));
			category.setCategoryDescription(getString(R.string.Msg_All));
			this.statusCategories.add(category);

			if (this.level == ItemLevel.Item) {
				category = new DbCategoryBase();
				category.setCategoryNumber("2");
				category.setCategoryDescription("Inv Check");
				this.statusCategories.add(category);

				category = new DbCategoryBase();
				category.setCategoryNumber("3");
				category.setCategoryDescription("Others");
				this.statusCategories.add(category);
			}

			category = new DbCategoryBase();
			category.setCategoryNumber("1");
			category.setCategoryDescription(getString(R.string.Msg_StockTaken));
			this.statusCategories.add(category);

			data.add(getString(R.string.Msg_All));
			if (this.level == ItemLevel.Item) {
				data.add("Inv Check");
				data.add("Others");
			}
			data.add(getString(R.string.Msg_StockTaken));
			setThirdSpinner(data);
		} catch (Exception ex) {
			FileLogger.logException("loadStatus", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Android reports an initial selection after an adapter is set, which runs
	 * processStatusItemSelected and refilters; this spinner has no skip flag.
	 */
	public final void setThirdSpinner(ArrayAdapter<String> data) {
		try {
			this.thirdSpinner.setAdapter(data);

			if (this.statusCategories.get(this.thirdSpinner.getSelectedItemPosition()) != null)
				this.statusText.setText(this.statusCategories.get(this.thirdSpinner.getSelectedItemPosition()).getCategoryDescription());

			this.thirdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						processStatusItemSelected(position);
					} catch (Exception ex) {
						FileLogger.logException("setAdvanceSpinner3 - onItemSelected", ex, getClass().getSimpleName());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} catch (Exception ex) {
			FileLogger.logException("setAdvanceSpinner3", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Applies the status at the given position: it stores the id and name, shows the name,
	 * rebuilds statusFilter and refilters for the current level.
	 */
	public void processStatusItemSelected(int position) {
		try {
			this.selectedStatusId = this.statusCategories.get(position).getCategoryNumber();
			this.selectedStatusName = this.statusCategories.get(position).getCategoryDescription();
			this.statusCategories.get(position).getParentName();
			statusText.setText(this.selectedStatusName);
			this.statusFilter = buildStatusFilter();

			if (this.level == ItemLevel.Brand || this.level == ItemLevel.Line) {
				filterBrandRows();
			} else if (this.level == ItemLevel.Item) {
				filterItemRows();
			}
		} catch (Exception ex) {
			FileLogger.logException("ProcessStatusItemSelected - onItemSelected", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	public void openFilter() {
		showFilterHierarchy(-1);
	}

	/**
	 * Opens FilterHierarchy with the three level lists and the currently selected id for each,
	 * falling back to entry 0 (All) when a level has no selection. The lists travel through the
	 * static FilterHierarchy.hierarchyLevels rather than the intent. The answer comes back in
	 * onActivityResult with request code 2.
	 */
	public final void showFilterHierarchy(int screenToShow) {
		try {
			ArrayList<String> selectedFilterIds = new ArrayList<String>();
			selectedFilterIds.add(selectedCategoryId.equals("0") || selectedCategoryId.equals(getString(R.string.Msg_All)) ? this.firstCategories.get(0).getCategoryNumber() : selectedCategoryId);
			String subCategoryFilterId;
			if (!selectedSubCategoryId.equals("0") && !selectedSubCategoryId.equals(getString(R.string.Msg_All))) {
				subCategoryFilterId = selectedSubCategoryId;
			} else {
				// When the sub category list has not been built, the category is reset to entry 0
				// and, in round mode 1, the list is built for it.
				if (this.secondCategories == null) {
					this.selectedCategoryId = this.firstCategories.get(0).getCategoryNumber();
					if (LocationConfig.getRoundMode() == 1) {
						this.loadHierarchySpinner();
					}
				}
				subCategoryFilterId = this.secondCategories.get(0).getCategoryNumber();
			}
			selectedFilterIds.add(subCategoryFilterId);
			// The status falls back to entry 0 of statusCategories the same way, so the ids always
			// go in category, sub category, status order.
			selectedFilterIds.add(selectedStatusId.equals("0") || selectedStatusId.equals(getString(R.string.Msg_All)) ? this.statusCategories.get(0).getCategoryNumber() : selectedStatusId);
			Intent showFilter = new Intent(MerchandiseReplenish.this, FilterHierarchy.class);
			FilterHierarchy.hierarchyLevels = new ArrayList<ArrayList<DbCategoryBase>>();
			FilterHierarchy.hierarchyLevels.add(this.firstCategories);
			FilterHierarchy.hierarchyLevels.add(this.secondCategories);
			FilterHierarchy.hierarchyLevels.add(this.statusCategories);
			// The extras carry the level count, the round mode, the preselected ids and the level
			// to open first, which is -1 when called from openFilter.
			showFilter.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
			showFilter.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getRoundMode());
			showFilter.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedFilterIds);
			showFilter.putExtra(FilterHierarchy.selectedFilterKey, screenToShow);
			startActivityForResult(showFilter, 2);
		} catch (Exception ex) {
			FileLogger.logException("btnCollapseExpandInfo", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	// replenish end

	public class ReplenishRowHolder {
		public TextView descriptionText;
		public TextView quantityText;
		public TextView facingOrMrpText;
		public TextView pickText;
		public ImageView icon;
		public LinearLayout rowLayout;
	}

	/**
	 * Lists one row per category at Brand or Line level, or one row per item at Item level. The
	 * level is read on construction and again in getCount and getView, so the adapter must be
	 * rebuilt after a level change; an old adapter would count the other list, which stays empty.
	 * For example, an adapter built at Brand level with 10 categories reports 0 rows once the
	 * level becomes Item.
	 */
	public class ReplenishListAdapter extends BaseAdapter {
		public ArrayList<MerchandiseStockCheck.CategoryStock> categoryRows = new ArrayList<MerchandiseStockCheck.CategoryStock>();
		public ArrayList<MerchandiseStockCheck.ItemStock> itemRows = new ArrayList<MerchandiseStockCheck.ItemStock>();
		public int layoutId;

		public ReplenishListAdapter(Context context, int layoutId, ArrayList<MerchandiseStockCheck.CategoryStock> categoryStockRows, ArrayList<MerchandiseStockCheck.ItemStock> itemStockRows) {
			try {
				this.layoutId = layoutId;

				if ((MerchandiseReplenish.this.level == ItemLevel.Brand) || (MerchandiseReplenish.this.level == ItemLevel.Line)) {
					this.categoryRows = categoryStockRows;
				} else if (MerchandiseReplenish.this.level == ItemLevel.Item) {
					this.itemRows = itemStockRows;
				}
			} catch (Exception ex) {
				FileLogger.logException("MerchReplenishListViewAdapter", ex, ReplenishListAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getCount() {
			if ((MerchandiseReplenish.this.level == ItemLevel.Brand) || (MerchandiseReplenish.this.level == ItemLevel.Line))
				return this.categoryRows.size();
			else if (MerchandiseReplenish.this.level == ItemLevel.Item) {
				return this.itemRows.size();
			}
			return 0;
		}

		/**
		 * getItem and getItemId return fixed values; rows are reached by position through
		 * categoryRows and itemRows instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0L;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ReplenishRowHolder holder = null;

				if (convertView == null) {
					holder = new ReplenishRowHolder();
					LayoutInflater inflater = (LayoutInflater) MerchandiseReplenish.this.getSystemService("layout_inflater");
					convertView = inflater.inflate(this.layoutId, null);
					holder.descriptionText = ((TextView) convertView.findViewById(R.id.tvDesc));
					holder.quantityText = ((TextView) convertView.findViewById(R.id.tvQty));
					holder.facingOrMrpText = ((TextView) convertView.findViewById(R.id.tvFacingOrMrp));
					holder.pickText = ((TextView) convertView.findViewById(R.id.tvPick));
					holder.icon = ((ImageView) convertView.findViewById(R.id.imageView2));
					holder.rowLayout = ((LinearLayout) convertView.findViewById(R.id.lstRow1));
					convertView.setTag(holder);
				} else {
					holder = (ReplenishRowHolder) convertView.getTag();
				}

				if (holder != null) {
					// Grouped rows hide the icon and quantity column and put facings (ExtraQtyA,
					// read from TotalFacingAfter) in the last column. Item rows show the quantity
					// (ExtraQtyA, read from TotalQtyAfter) and the MRP.
					if ((MerchandiseReplenish.this.level == ItemLevel.Brand) || (MerchandiseReplenish.this.level == ItemLevel.Line)) {
						holder.icon.setVisibility(View.GONE);
						holder.quantityText.setVisibility(View.GONE);
						holder.descriptionText.setText(String.valueOf(this.categoryRows.get(position).getCategoryDescription()));
						holder.facingOrMrpText.setText(String.valueOf(this.categoryRows.get(position).getExtraQtyA()));
						holder.pickText.setText(String.valueOf(this.categoryRows.get(position).getPickQty()));
						holder.icon.setVisibility(View.GONE);
					} else if (MerchandiseReplenish.this.level == ItemLevel.Item) {
						holder.icon.setVisibility(View.VISIBLE);
						holder.quantityText.setVisibility(View.VISIBLE);
						holder.descriptionText.setText(String.valueOf(this.itemRows.get(position).getItemDescription()));
						holder.quantityText.setText(String.valueOf(this.itemRows.get(position).getExtraQtyA()));
						holder.facingOrMrpText.setText(String.valueOf(this.itemRows.get(position).getMrp()));
						holder.pickText.setText(String.valueOf(this.itemRows.get(position).getPickQty()));
					}

					// A new click listener is set on each bind, so a recycled row opens its
					// current position. The details screen gets BRAND_OR_ITEM true for grouped
					// rows, CATEGORY_TYPE 1 for Brand and 2 for Line, SCREEN_TYPE 2, the row
					// number as ID_NUMBER and the location id. It returns with request code 1.
					holder.rowLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean brandOrItem = MerchandiseReplenish.this.level != ItemLevel.Item;

							Intent details = new Intent(MerchandiseReplenish.this, MerchandiseStockDetailsMainV1.class);
							details.putExtra("BRAND_OR_ITEM", brandOrItem);
							int categoryType = 0;

							categoryType = MerchandiseReplenish.this.categoryType == GroupType.Brand ? 1 : MerchandiseReplenish.this.categoryType == GroupType.Line ? 2 : 0;

							details.putExtra("CATEGORY_TYPE", categoryType);
							details.putExtra("SCREEN_TYPE", 2);
							String number = "";

							if ((MerchandiseReplenish.this.level == ItemLevel.Brand) || (MerchandiseReplenish.this.level == ItemLevel.Line)) {
								number = MerchandiseReplenish.ReplenishListAdapter.this.categoryRows.get(position).getCategoryNumber();
								details.putExtra("ID_NUMBER", Integer.valueOf(number).intValue());
							} else if (MerchandiseReplenish.this.level == ItemLevel.Item) {
								number = MerchandiseReplenish.ReplenishListAdapter.this.itemRows.get(position).getItemNumber();
								details.putExtra("ID_NUMBER", Integer.valueOf(number).intValue());
							}

							details.putExtra("MERCH_LOCATION_ID", MerchandiseReplenish.this.merchLocationId);
							MerchandiseReplenish.this.startActivityForResult(details, 1);
						}
					});
				}
			} catch (Exception ex) {
				FileLogger.logException("getView", ex, MerchandiseReplenish.ReplenishListAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	/**
	 * When both lists are empty there is nothing to save, and the screen moves straight to the
	 * next location. Otherwise a dialog names the location. Yes disables its own button (-1 is the
	 * positive button) so a second tap cannot save twice, maps both lists, writes them with
	 * updateStockCheck and advances. No leaves everything as it is.
	 */
	public void confirmAndSave() {
		try {
			if ((categoryStockRows.size() <= 0) && (itemStockRows.size() <= 0)) {
				advanceLocation();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Changes)).setMessage(getString(R.string.Msg_UpdateReplenish) + " - " + currentLocation.getLocationName())
						.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FileLogger.writeTaggedLog("Update replenish - Yes clicked", this.getClass().getSimpleName(), 3, "NAV");
								((AlertDialog) dialog).getButton(-1).setEnabled(false);
								mapCategoryRows();
								mapItemRows();
								replenishStore.updateStockCheck(MerchandiseReplenish.this, categoryMap, itemMap, merchLocationId);
								advanceLocation();
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), null).show();
			}
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex, MerchandiseReplenish.class.getSimpleName());
		}
	}

	/**
	 * Moves to the next entry of MerchandiseLocation.locations and reloads its rows, keeping the
	 * level and the selected filters. For example, with three locations and locationIndex 1, index
	 * 2 is loaded; at index 2 the screen opens StockReview and finishes. The expiry records of
	 * MerchandiseStockDetailsExpiry are also cleared before the reload.
	 */
	public final void advanceLocation() {
		if (this.locationIndex < MerchandiseLocation.locations.size() - 1) {
			this.currentLocation = MerchandiseLocation.locations.get(++this.locationIndex);
			this.merchLocationId = this.currentLocation.getLocationId();
			MerchandiseReplenish.categoryStockRows.clear();
			MerchandiseReplenish.itemStockRows.clear();
			MerchandiseStockDetailsExpiry.expiryRecords.clear();
			loadStockCheckData();
		} else {
			startActivity(new Intent(MerchandiseReplenish.this, StockReview.class));
			finish();
		}
	}

	/**
	 * Returns the row if it passes statusFilter, otherwise null. For InvCheckFlag, the row's flag
	 * is compared with 1 or 0 as text. For MerchLocationID, a row is kept only if its own location
	 * id is not -1 and at least one of its ten quantity, facing, price and expiry values is
	 * nonzero; for example, a row with location 5 and only an MRP of 2.5 is kept.
	 */
	public final MerchandiseStockCheck.ItemStock filterItemStock(MerchandiseStockCheck.ItemStock row) {
		try {
			if (this.statusFilter[0].equals("InvCheckFlag")) {
				if (this.statusFilter[1].equals("1")) {
					if (row.getInvCheckFlag().equals("1")) {
						return row;
					}
				} else if (this.statusFilter[1].equals("0")) {
					if (row.getInvCheckFlag().equals("0")) {
						return row;
					}
				}
			} else if (this.statusFilter[0].equals("MerchLocationID") && !row.getMerchLocationId().equals("-1")) {
				if ((row.getExtraQtyA() != 0) || (row.getExtraQtyB() != 0) || (row.getMrp() != 0.0D) || (row.getCmp1TotalFacing() != 0.0D) || (row.getCmp1Mrp() != 0.0D) || (row.getCmp2TotalFacing() != 0.0D) || (row.getCmp2Mrp() != 0.0D) || (row.getCmpOtherTotalFacing() != 0.0D) || (row.getCmpOtherMrp() != 0.0D) || (row.getTotalExpiryQty() != 0.0D)) {
					return row;
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("filterStatusDataItem", ex, MerchandiseReplenish.class.getSimpleName());
		}
		return null;
	}

	/**
	 * Applies the same status test to grouped rows, except that the stock-taken case ignores the
	 * row's location id and drops a row only when all ten values are zero. Any exception, such as
	 * a null flag, is logged and drops the row.
	 */
	public final MerchandiseStockCheck.CategoryStock filterCategoryStock(MerchandiseStockCheck.CategoryStock row) {
		try {
			if (this.statusFilter[0].equals("InvCheckFlag")) {
				if (this.statusFilter[1].equals("1")) {
					if (row.getInvCheckFlag().equals("1")) {
						return row;
					}
				} else if (this.statusFilter[1].equals("0")) {
					if (row.getInvCheckFlag().equals("0")) {
						return row;
					}
				}
			} else if (this.statusFilter[0].equals("MerchLocationID")) {
				if ((row.getExtraQtyB() == 0) && (row.getExtraQtyA() == 0) && (row.getMrp() == 0) && (row.getCmp1TotalFacing() == 0) && (row.getCmp1Mrp() == 0) && (row.getCmp2TotalFacing() == 0) && (row.getCmp2Mrp() == 0) &&
						(row.getCmpOtherTotalFacing() == 0) && (row.getCmpOtherMrp() == 0) && (row.getTotalExpiryQty() == 0)) {
					return null;
				}

				return row;
			}
		} catch (Exception ex) {
			FileLogger.logException("filterStatusDataCategory", ex, MerchandiseReplenish.class.getSimpleName());
		}
		return null;
	}
}
