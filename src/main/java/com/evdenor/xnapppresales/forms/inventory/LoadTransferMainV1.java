/*
 * Runs the load transfer screen: a pager of four tabs (Off Load, Add On, Damages, Van Spoils), a
 * custom keypad that sends values to the visible tab fragment, and a Done and print flow. Entered
 * quantities and batch rows are kept in static lists that outlive this screen. Done first compares
 * van stock plus the Add On load with the route's maximum load, then checks each tab's batch
 * quantities, then asks before committing through the repository. After a commit, the screen
 * closes only once the report has been printed, and the report includes the over-limit amount
 * found during the load check.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.LoadTransferPagerAdapter;
import app.adapter.RowActionListener;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.sales.report.LoadTransferPrinter;
import app.sales.report.LoadTransferReceipt;
import app.sales.report.LoadTransferRepository;
import app.reports.order.LoadTransferTabFragment;
import app.printing.LabelPrinter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.CustomKeypadFragment;
import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overrides the keypad callbacks of its base and listener types (onLoad, onSelect, onValueChanged,
 * onBack, onCancel, onDone), and its keypad button methods send typed values to the tab fragment
 * currently shown.
 */
public class LoadTransferMainV1 extends CustomKeypadFragment implements RowActionListener {
	///Tabs
	/**
	 * Index of Off Load tab
	 */
	public static int offLoadTabIndex;
	/**
	 * Index of Add On tab
	 */
	public static int addOnTabIndex;
	/**
	 * Index of Damages tab
	 */
	public static int damagesTabIndex;
	/**
	 * Index of Van Spoils tab
	 */
	public static int vanSpoilsTabIndex;
	/**
	 * List of Off Load Items
	 */
	public static ArrayList<HashMap<String, String>> offLoadItems = new ArrayList<>();
	/**
	 * List of Add On Items
	 */
	public static ArrayList<HashMap<String, String>> addOnItems = new ArrayList<>();
	/**
	 * List of Damages Items
	 */
	public static ArrayList<HashMap<String, String>> damagesItems = new ArrayList<>();
	/**
	 * List of Van Spoils Items
	 */
	public static ArrayList<HashMap<String, String>> vanSpoilsItems = new ArrayList<>();
	/**
	 * List of Batch records
	 */
	public static ArrayList<HashMap<String, String>> batchRecords = new ArrayList<>();
	/**
	 *  is Selected item number
	 */
	public static String selectedItemNumber = "";
	/**
	 *  is Selected item batch code
	 */
	public static String selectedBatchCode = "";
	/**
	 *  is Selected item code
	 */
	public static String selectedItemCode = "";
	/**
	 *  is Selected item description
	 */
	public static String selectedItemDescription = "";
	/**
	 * Created in onCreate; the batch check, the batch load and the commit all go through it, so
	 * they can only run after onCreate has set it.
	 */
	public LoadTransferRepository database = null;
	public SlidingTabLayout tabLayout;
	public ViewPager pager;
	/**
	 * Set to 4 by initTabPositions and passed to the pager adapter as the page count.
	 */
	public int tabCount = 0;
	/**
	 * Amount by which van stock plus the Add On load went over the route limit in the last
	 * checkMaxLoadLimit call, or 0 when it stayed within it; btnPrint puts it on the report.
	 */
	public double overLimitAmount;
	/**
	 * Location ID
	 */
	public int locationId;
	/**
	 * Location Type
	 */
	public byte locationType;
	/**
	 * Transaction Type Code
	 */
	public int transactionTypeCode;
	/**
	 * Set once a print attempt finishes without an exception; onDoneClicked will not close a
	 * committed transfer until this is true.
	 */
	public boolean printed = false;
	/**
	 * Save changes if any pending changes
	 */
	public boolean savePending = true;
	/**
	 * Define Linear Layout for custom KeyPad 1
	 */
	public LinearLayout keypadLayout = null;

	/**
	 * Returns 1 as soon as one row has a positive EnteredQty and 0 otherwise, so it flags a list
	 * rather than counting its rows; zero and negative quantities are ignored. Example: rows with
	 * 0, -2 and 3 give 1.
	 */
	public final int getQtyCount(ArrayList<HashMap<String, String>> items) {
		try {
			for (int i = 0; i < items.size(); i++) {
				if (AppUtils.parseDoubleSafe(items.get(i).get("EnteredQty")) > 0)
					return 1;
			}
		} catch (Exception ex) {
			FileLogger.logException("getQtyCount", ex, LoadTransferMainV1.class.getSimpleName());
		}
		return 0;
	}


	@Override
	public void onLoad() {
		 keypadLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSelect(String text) {
		setKeypadText(text);
	}

	/** Checks if the Batch Codes are correctly adjusted for the Quantity Entered against an item or not.
	 * @param itemsList items of one transaction type
	 * @param transactionKey transaction type code of the items
	 * @param transactionDescription transaction name shown in the message
	 * @return false if everything OK
	 */
	public final boolean isItemBatchQuantitiesAdjusted(ArrayList<HashMap<String, String>> itemsList, byte transactionKey, String transactionDescription) {
		// Looks only at items with a non-zero EnteredQty that the repository reports batch codes
		// for, and sums EnteredQty over batchRecords rows with the same TransactionTypeCode and
		// ItemNumber. Example: item 5 entered as 10 with batch rows of 4 and 6 passes; rows of 4
		// and 5 sum to 9, so the alert shows and true is returned. An item with no matching batch
		// row gets the same alert. An exception is logged and the method returns false.
		try {
			for (int i = 0; i < itemsList.size(); i++) {
				HashMap<String, String> itemRow = itemsList.get(i);
				double enteredQty = AppUtils.parseDoubleSafe(itemRow.get("EnteredQty"));

				if (enteredQty != 0) {
					int itemNumber = AppUtils.parseIntSafe(itemRow.get("ItemNumber"));
					String itemCode = itemRow.get("ItemCode");
					double enteredQty_forItem = AppUtils.parseDoubleSafe(itemRow.get("EnteredQty"));
					int batchCount = database.isBatchCodeExists(itemNumber);
					if (batchCount != 0) {
						double enteredQty_forBatch = 0;
						boolean batchFound = false;

						// Rows as loaded by loadItemBatchDetails carry type 0 and quantity 0, so
						// they match none of the keys 2, 3, 4 or 12 that saveData passes.
						for (int k = 0; k < batchRecords.size(); k++) {
							HashMap<String, String> batchRow = batchRecords.get(k);

							int type = AppUtils.parseIntSafe(batchRow.get("TransactionTypeCode"));

							int batchItemNumber = AppUtils.parseIntSafe(batchRow.get("ItemNumber"));

							if (type == transactionKey && batchItemNumber == itemNumber) {
								enteredQty_forBatch = AppUtils.parseDoubleSafe(batchRow.get("EnteredQty")) + enteredQty_forBatch;
								batchFound = true;
							}
						}

						if (!batchFound) {
							new AlertDialog.Builder(LoadTransferMainV1.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getString(R.string.Msg_Prompt))
									.setMessage(getString(R.string.Msg_LoadTransfer_Batch1) + " " + itemCode + " " + getString(R.string.Msg_LoadTransfer_Batch2) + " " + transactionDescription + getString(R.string.Msg_LoadTransfer_Batch3))
									.setNeutralButton(getString(R.string.Msg_Ok), null)
									.show();
							return true;
						} else if (enteredQty_forItem != enteredQty_forBatch) {
							new AlertDialog.Builder(LoadTransferMainV1.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getString(R.string.Msg_Prompt))
									.setMessage(getString(R.string.Msg_LoadTransfer_Batch1) + " " + itemCode + " " + getString(R.string.Msg_LoadTransfer_Batch2) + " " + transactionDescription + getString(R.string.Msg_LoadTransfer_Batch3))
									.setNeutralButton(getString(R.string.Msg_Ok), null)
									.show();
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("isItemBatchQuantitiesAdjusted", ex, LoadTransferMainV1.class.getSimpleName());
		}

		return false;
	}

	@Override
	public void onBack() {
		keypadLayout.setVisibility(View.VISIBLE);
		keypadLayout.bringToFront();
	}

	@Override
	public boolean onHeaderMenuItemClicked(MenuItem item) {
		try {
			// Ids 136 and 107 are the ones registered with configureToolbars in onCreate, together
			// with item_next. An unhandled id returns false; a handled id returns true even if its
			// action threw.
			switch (item.getItemId()) {
				case R.id.item_next:
					onDoneClicked();
					break;
				case 136:
					openBatchCodes();
					break;
				case 107:
					btnPrint(null);
					break;
				default:
					return false;
			}
		} catch (Exception exc) {
			FileLogger.logException("onOptionsItemSelected2", exc, LoadTransferMainV1.class.getSimpleName());
		}
		return true;
	}

	@Override
	public void btnKeyPadMinus(View view) {
		try {
			EditText edtValue = (EditText) findViewById(R.id.edtKeypadValue);
			// Subtracts 1 from the keypad text and strips a trailing .0, so 3 becomes 2, 2.5
			// becomes 1.5 and 0 becomes -1; without a keypad field the value is 0. The result goes
			// to the keypad and, through onValueChanged, to the visible tab.
			double result = (edtValue != null) ? AppUtils.parseFloatSafe(edtValue.getText().toString()) - 1 : 0;
			String resultText = String.valueOf(result);
			if (resultText.endsWith(".0"))
				resultText = resultText.substring(0, resultText.length() - 2);
			setKeypadText(resultText);
			onValueChanged(resultText);
		} catch (Exception exc) {
			FileLogger.logException("btnKeyPadMinus", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	@Override
	public void btnKeyPadOk(View view) {
		try {
			showPanel();
			// The panel is shown and the keypad is then hidden before returning to full screen.
			onLoad();
			getWindow().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} catch (Exception exc) {
			FileLogger.logException("btnKeyPadOk", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	@Override
	public void btnKeyPadPlus(View view) {
		try {
			EditText edtValue = (EditText) findViewById(R.id.edtKeypadValue);
			// Works like btnKeyPadMinus but adds 1: 4 becomes 5, and a missing keypad field gives
			// 0.
			double result = (edtValue != null) ? AppUtils.parseFloatSafe(edtValue.getText().toString()) + 1 : 0;
			String strAns = String.valueOf(result);
			if (strAns.endsWith(".0"))
				strAns = strAns.substring(0, strAns.length() - 2);
			setKeypadText(strAns);
			onValueChanged(strAns);
		} catch (Exception exc) {
			FileLogger.logException("btnKeyPadPlus", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	public void btnPrint(View view) {
		try {
			String strZebraPrintCommands = "";
			// These location codes get the LoadTransferReceipt layout, and every other code gets
			// LoadTransferPrinter. Both receive the route limit, overLimitAmount (still 0 if
			// checkMaxLoadLimit has not run) and the current van stock valuation.
			if (LocationConfig.getLocationCode().equals( "RSDN") || LocationConfig.getLocationCode().equals( "07") || LocationConfig.getLocationCode().equals( "14") || LocationConfig.getLocationCode().equals( "01")
			|| LocationConfig.getLocationCode().equals( "19") || LocationConfig.getLocationCode().equals( "17") || LocationConfig.getLocationCode().equals("AFIA")) {
				LoadTransferReceipt receipt = new LoadTransferReceipt();
				receipt.setMaxLoad(RouteSettings.getMaxLoadLimit());
				receipt.setLoadLimitExceededBy(overLimitAmount);
				receipt.setDamages(DbCommon.getVanStockValuation(this, false));
				strZebraPrintCommands = receipt.getPrintableReport();
			} else {
				LoadTransferPrinter printer = new LoadTransferPrinter();
				printer.setMaxLoad(RouteSettings.getMaxLoadLimit());
				printer.setExcessLoad(overLimitAmount);
				printer.setOffLoadValue(DbCommon.getVanStockValuation(this, false));
				strZebraPrintCommands = printer.getReport();
			}
			// The same command text is saved to LoadTransfer.txt and sent to the label printer;
			// printed is set only when both calls return without an exception.
			AppUtils.writeTextFile(strZebraPrintCommands, "LoadTransfer.txt");
			LabelPrinter label = new LabelPrinter(this);
			label.printLabel(strZebraPrintCommands, "", "");
			printed = true;
		} catch (Exception exc) {
			FileLogger.logException("btnPrint", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	@Override
	public void onCancel() {
		keypadLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDone() {
		setAllowDecimal(false);
	}

	@Override
	public void onValueChanged(String text) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// Finds the visible tab's fragment by the tag format FragmentPagerAdapter gives its
			// pages; if no fragment has that tag, the value is dropped.
			Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + pager.getCurrentItem());
			if (fragment != null) {
				((LoadTransferTabFragment) fragment).setEnteredValue(text);
			}
		} catch (Exception ex) {
			FileLogger.logException("setValue", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}


	public void openBatchCodes() {
		try {
			// An empty selectedItemNumber means no row is selected, so only a toast is shown.
			// Otherwise the batch screen receives the current tab's transaction type code and the
			// selected item's values.
			if (selectedItemNumber.equals("")) {
				Toast.makeText(this, R.string.Msg_SelectItem, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, LTItemBatchCodes.class);
				intent.putExtra(LTItemBatchCodes.transactionKeyExtra, transactionTypeCode);
				intent.putExtra(LTItemBatchCodes.itemNumberExtra, selectedItemNumber);
				intent.putExtra(LTItemBatchCodes.selectedQtyExtra, selectedBatchCode);
				intent.putExtra("ItemCode", selectedItemCode);
				intent.putExtra("ItemDescription", selectedItemDescription);
				startActivity(intent);
			}
		} catch (Exception exc) {
			FileLogger.logException("btnBatchCode", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	public void onDoneClicked() {
		try {
			// While savePending is true, entered values start the load check, which can lead to
			// saveData and the commit; with nothing entered the screen closes. Once a commit
			// clears savePending, Done closes the screen only after a print.
			if (savePending) {
				if (hasEnteredValues()) {
					checkMaxLoadLimit();
					return;
				}
			} else {
				if (!printed) {
					Toast.makeText(this, getString(R.string.Msg_LoadTransfer_Print), Toast.LENGTH_LONG).show();
					return;
				}
			}
			finish();
		} catch (Exception ex) {
			FileLogger.logException("btnDone", ex, LoadTransferMainV1.class.getSimpleName());
		}

	}

	/**
	 * Checks if trans has any values entered.
	 *
	 * @return true if any tab has an entered quantity
	 */
	public final boolean hasEnteredValues() {
		// If getQtyCount flags any of the four lists, the sum is positive; an exception returns
		// false.
		try {
			int count = 0;
			count += getQtyCount(offLoadItems);
			count += getQtyCount(addOnItems);
			count += getQtyCount(damagesItems);
			count += getQtyCount(vanSpoilsItems);
			if (count > 0)
				return true;
		} catch (Exception ex) {
			FileLogger.logException("checkValueExists", ex, LoadTransferMainV1.class.getSimpleName());
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		try {
			// With the keypad showing, Back hides it (showPanel then onLoad leaves it GONE)
			// instead of closing the screen. Otherwise the screen finishes without the save check
			// that onDoneClicked runs.
			if (keypadLayout.getVisibility() == View.VISIBLE) {
				showPanel();
				onLoad();
			} else {
				finish();
			}
		} catch (Exception exc) {
			FileLogger.logException("onBackPressed", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	public void onBtnKeyPadDown(View v) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// Uses the same fragment lookup as onValueChanged and calls moveDown on the visible
			// tab fragment.
			Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + pager.getCurrentItem());
			if (fragment != null) {
				((LoadTransferTabFragment) fragment).moveDown();
			}
		} catch (Exception ex) {
			FileLogger.logException("onBtnKeyPadDown", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}

	public void onBtnKeyPadUp(View v) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// Uses the same fragment lookup as onValueChanged and calls moveUp on the visible tab
			// fragment.
			Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + pager.getCurrentItem());
			if (fragment != null) {
				((LoadTransferTabFragment) fragment).moveUp();
			}
		} catch (Exception ex) {
			FileLogger.logException("onBtnKeyPadUp", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}

	/**
	 * Returns the total load of all items in Add On,
	 * measured by price, weight or volume
	 *
	 * @return Add On total loaded value
	 */
	public final double getAddOnLoadQty() {
		double totalValue = 0;
		try {

			// Picks the per-unit column from the tax calc mode: 0 uses DefaultDebitPrice, 1 uses
			// Weight and 2 uses Volume; any other mode keeps the key A.DefaultDebitPrice. The
			// total sums EnteredQty times that column, so mode 1 with rows of 3 × 2.5 and 2 × 1
			// gives 9.5.
			String columnName = "A.DefaultDebitPrice";
			byte taxCalcMode = LocationConfig.getTaxCalcMode();
			switch (taxCalcMode) {
				case 0: {
					columnName = "DefaultDebitPrice";
					break;
				}
				case 1: {
					columnName = "Weight";
					break;
				}
				case 2: {
					columnName = "Volume";
					break;
				}
			}
			for (int i = 0; i < addOnItems.size(); i++) {
				HashMap<String, String> itemRow = addOnItems.get(i);
				totalValue += AppUtils.parseDoubleSafe(itemRow.get("EnteredQty")) * AppUtils.parseDoubleSafe(itemRow.get(columnName));
			}
		} catch (Exception ex) {
			FileLogger.logException("getAddOnLoadQty", ex, LoadTransferMainV1.class.getSimpleName());
		}
		return totalValue;
	}

	/**
	 * Loads the items with
	 * Batch Codes
	 */
	public final void loadItemBatchDetails() {
		try {
			// Adds one entry per cursor row, each with TransactionTypeCode 0 and EnteredQty 0. It
			// appends to the list, so initTabPositions clears batchRecords first.
			Cursor cur = database.loadWarehouseStockBatchCodes();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> item = new HashMap<>();
						item.put("ItemNumber", cur.getString(cur.getColumnIndex("ItemNumber")));
						item.put("TransactionTypeCode", "0");
						item.put("Availability", "0");
						item.put("BatchCode", cur.getString(cur.getColumnIndex("BatchCode")));
						item.put("EnteredQty", "0");
						batchRecords.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception ex) {
			FileLogger.logException("loadItemBatchDetails", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}

	/**
	 * Initialize the tab positions
	 */
	public final void initTabPositions() {
		try {
			// Clearing before the load stops a repeated creation of this screen from doubling the
			// static batch list.
			batchRecords.clear();
			loadItemBatchDetails();
			offLoadTabIndex = -1;
			addOnTabIndex = -1;
			damagesTabIndex = -1;
			vanSpoilsTabIndex = -1;
			tabCount = 0;
			// The four tabs take indices 0 to 3 in this order and tabCount ends at 4, which
			// matches the positions that onPageSelected maps to type codes.
			offLoadTabIndex = tabCount++;
			addOnTabIndex = tabCount++;
			damagesTabIndex = tabCount++;
			vanSpoilsTabIndex = tabCount++;
		} catch (Exception ex) {
			FileLogger.logException("loadTab", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}

	/**
	 * Checks for maximum load limit
	 */
	public final void checkMaxLoadLimit() {
		// The load is the current van stock value plus the Add On load. Example: limit 1000, van
		// stock 800, Add On 300 gives a load of 1100, so overLimitAmount becomes 100 and is
		// printed later. When the load is within the limit, overLimitAmount is reset to 0.
		try {
			double maxLimit = RouteSettings.getMaxLoadLimit();
			double valuation = DbCommon.getVanStockValuation(this, false);
			double load = getAddOnLoadQty();
			valuation = valuation + load;
			if (valuation > maxLimit) {
				overLimitAmount = valuation - maxLimit;
				// Over the limit, the user must confirm. No leaves overLimitAmount set but saves
				// nothing, so savePending stays true.
				new android.app.AlertDialog.Builder(LoadTransferMainV1.this).
						setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setTitle(getString(R.string.TitleText_StockCheck))
						.setMessage(getString(R.string.Msg_AddOn_Check) + "\r\n" + getString(R.string.Msg_AddOn_proceed))
						.setPositiveButton(getString(R.string.Msg_Yes), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								FileLogger.writeTaggedLog("Maximum load limit check - Yes clicked", getClass().getSimpleName(), 3, "NAV");
								AlertDialog alertDialog = (AlertDialog) dialog;
								// Disabling Yes before saveData stops a repeated tap from starting
								// a second save.
								alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								saveData();
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), null).show();
			} else {
				overLimitAmount = 0;
				saveData();
			}
		} catch (Exception exc) {
			FileLogger.logException("maxLoadLimitCheck", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_transfer_mainlayout_v1);
		// 136 and 107 are the ids that onHeaderMenuItemClicked maps to openBatchCodes and
		// btnPrint.
		configureToolbars(true, true, true, false, false,
				new int[]{136, 107, R.id.item_next}, null,
				getString(R.string.TitleText_Load_Transfer));

		try {
			database = new LoadTransferRepository(this);
			// keypadLayout must be found before onLoad hides it, and initTabPositions must run
			// before the adapter is built because it sets tabCount.
			keypadLayout = (LinearLayout) findViewById(R.id.linKeypad1);
			onLoad();
			initTabPositions();
			// Reads the location from the starting intent's extras, which must be present: without
			// them getExtras returns null and the catch skips the rest of this block.
			locationId = this.getIntent().getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_ID", 0);
			locationType = this.getIntent().getExtras().getByte("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_TYPE", (byte) 0);
			pager = (ViewPager) findViewById(R.id.pager_loadtransfer);
			tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_loadtransfer);
			pager.setAdapter(new LoadTransferPagerAdapter(getSupportFragmentManager(), this, tabCount));
			tabLayout.setViewPager(pager);
			tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageSelected(int position) {
					// Maps the tab position to its transaction type code
					switch (position) {
						case 0: {
							transactionTypeCode = 2;
							break;
						}
						case 1: {
							transactionTypeCode = 3;
							break;
						}
						case 2: {
							transactionTypeCode = 4;
							break;
						}
						case 3: {
							transactionTypeCode = 12;
							break;
						}
					}
				}
			});
			// Selecting page 0 on a new pager does not call onPageSelected, so the Off Load code
			// is set here and replaced if another page gets selected.
			transactionTypeCode = 2;
			setCurrentTab();
		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}

	/**
	 * Checks the batch quantities, then confirms if to save changes or not
	 */
	public final void saveData() {
		try {
			// Checks run in the order Add On, Off Load, Damages, then Van Spoils, each with the
			// type code its tab maps to in onPageSelected; the first mismatch shows its alert and
			// stops the save.
			if (isItemBatchQuantitiesAdjusted(addOnItems, (byte) 3, " Add On "))
				return;

			if (isItemBatchQuantitiesAdjusted(offLoadItems, (byte) 2, " Off Load "))
				return;

			if (isItemBatchQuantitiesAdjusted(damagesItems, (byte) 4, " Damages "))
				return;

			if (isItemBatchQuantitiesAdjusted(vanSpoilsItems, (byte) 12, " Van Spoils "))
				return;

			new android.app.AlertDialog.Builder(LoadTransferMainV1.this).
					setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setTitle(getString(R.string.TitleText_AddItem))
					.setMessage(getString(R.string.Msg_SaveChangesConfirmation))
					.setPositiveButton(getString(R.string.Msg_Yes), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							FileLogger.writeTaggedLog("save data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
							AlertDialog alertDialog = (AlertDialog) dialog;
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							// Commits for the location from the intent; clearing savePending means
							// later Done presses require a print instead of saving again.
							database.commitTransfer(locationId, locationType);
							savePending = false;
							Toast.makeText(LoadTransferMainV1.this, getString(R.string.Msg_LoadTransferSuccessfully), Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton(getString(R.string.Msg_No), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							FileLogger.writeTaggedLog("save data - No clicked", getClass().getSimpleName(), 3, "NAV");
							// No only disables its button; savePending stays true, so the next
							// Done runs the checks again.
							AlertDialog alertDialog = (AlertDialog) dialog;
							alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
						}
					}).show();
		} catch (Exception exc) {
			FileLogger.logException("saveData", exc, LoadTransferMainV1.class.getSimpleName());
		}
	}

	/**
	 * Selects the first tab
	 * that has a position
	 */
	public final void setCurrentTab() {
		try {
			// After initTabPositions every index is 0 or higher, so this selects the Off Load tab;
			// the later branches apply only when the earlier tabs have index -1.
			if (offLoadTabIndex != -1) {
				pager.setCurrentItem(offLoadTabIndex);
			} else if (addOnTabIndex != -1) {
				pager.setCurrentItem(addOnTabIndex);
			} else if (damagesTabIndex != -1) {
				pager.setCurrentItem(damagesTabIndex);
			} else if (vanSpoilsTabIndex != -1) {
				pager.setCurrentItem(vanSpoilsTabIndex);
			}
		} catch (Exception ex) {
			FileLogger.logException("setCurrentTab", ex, LoadTransferMainV1.class.getSimpleName());
		}
	}

	public void showPanel() {
		keypadLayout.setVisibility(View.VISIBLE);
	}
}
