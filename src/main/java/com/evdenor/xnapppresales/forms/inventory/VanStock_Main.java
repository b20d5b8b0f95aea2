/*
 * Shows a van's stock in four tabbed lists: regular stock, damages, spoils and free gifts, each
 * tab hosting a VanStock activity started with a TabType extra. onCreate picks the description
 * columns for the current language and calls loadViewInThread, which reads the lists from
 * VanStockRepository on a worker thread into static fields and then builds the tabs on the UI
 * thread through the shared handler. The footer shows the item count and quantity total of the
 * selected tab. currentTab, set on each tab change, also tells btnPrint which list to format and
 * send to a printer. Right swipes close the screen, and back presses and the search toggle go to
 * the VanStock in the current tab.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BluetoothPrinterConnector;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import app.sales.report.VanStockReport2;
import app.sales.report.VanStockReport3;
import app.sales.report.VanStockReport4;
import app.sales.report.VanStockTextPrinter;
import app.sales.report.VanStockRepository;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.printing.BluetoothPrinter2;
import app.printing.LabelPrinter;
import app.model.StockItem;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class VanStock_Main extends TabActivity implements GestureDetector.OnGestureListener {
	/**
	 * Index of the list on screen: 0 stock, 1 damages, 2 spoils, 3 gifts. It is set from the tab
	 * id, not the tab position, so spoils stays 2 even when that tab is left out.
	 */
	public int currentTab = 0;
	/**
	 * Static, so the lists outlive this instance; loadData replaces each list whole rather than
	 * appending to it.
	 */
	public static ArrayList<StockItem> vanStockItems = new ArrayList<>();
	public static ArrayList<StockItem> damageItems = new ArrayList<>();
	public static ArrayList<StockItem> spoilItems = new ArrayList<>();
	public static ArrayList<StockItem> giftItems = new ArrayList<>();
	/**
	 * The first column is read for an item's description, and the second is the fallback and the
	 * alt description; onCreate swaps them for non-English languages.
	 */
	public String descriptionColumn = "ItemDescription", descriptionAltColumn = "ItemDescriptionA";
	public ProgressDialog pd;
	public Menu mOptionsMenu;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * worker threads run on the UI thread.
	 */
	public Handler handler = new Handler();
	public TextView countView, totalQtyView;
	public GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.vanstock_main_layout);

			countView = (TextView) findViewById(R.id.tvCount);
			totalQtyView = (TextView) findViewById(R.id.tvTotalQty);
			currentTab = 0;

			// A null, empty or English language keeps ItemDescription first; any other language
			// reads ItemDescriptionA first.
			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				descriptionColumn = "ItemDescription";
				descriptionAltColumn = "ItemDescriptionA";
			} else {
				descriptionColumn = "ItemDescriptionA";
				descriptionAltColumn = "ItemDescription";
			}

			// Returns at once; the tabs and footer are filled later, when the worker thread posts
			// back.
			loadViewInThread();
			setFullScreen();

			// The detector calls this activity's listener methods, so onFling sees the touches
			// passed in by dispatchTouchEvent and onTouchEvent.
			gestureDetector = new GestureDetector(this);
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, VanStock_Main.class.getSimpleName());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app language after the change, and closes and clears the options menu so
		// it is rebuilt with the new strings.
		AppUtils.setLanguage(this);

		if (mOptionsMenu != null) {
			mOptionsMenu.close();
			mOptionsMenu.clear();
		}
	}

	/**
	 * Splits each quantity text on "/" and sums column by column, right-aligning shorter rows by
	 * padding zeros on the left. For example, "2/5" and "3" become ["2","5"] and ["0","3"], giving
	 * "2/8". An empty list returns "", and an exception returns whatever part of qty was built
	 * before it.
	 */
	public final String calculateStockTotalQty(ArrayList<String> rows) {
		String qty = "";
		try {
			int maxColumns = 0;
			ArrayList<String[]> totals = new ArrayList<String[]>();

			// First, find the maximum column length
			for (int row = 0; row < rows.size(); row++) {
				final String[] rowSplitArr = rows.get(row).split("/");
				if (rowSplitArr.length > maxColumns)
					maxColumns = rowSplitArr.length;
			}

			// Ensure that all rows fill up all columns
			for (int row = 0; row < rows.size(); row++) {
				final String[] allColumns = new String[maxColumns];
				int displacement = 0;

				final String[] rowSplitArr = rows.get(row).split("/");
				// Missing parts are filled at the start so the last parts line up; "3" against a
				// width of 2 becomes "0","3".
				if (rowSplitArr.length < maxColumns) {
					for (int col = 0; col < maxColumns - rowSplitArr.length; col++) {
						allColumns[col + displacement] = "0";
					}
					// displacement now points at the first slot for the row's own parts.
					displacement = maxColumns - rowSplitArr.length;
				}

				for (String s : rowSplitArr) {
					allColumns[displacement++] = s;
				}

				totals.add(allColumns);
			}

			// Loop through each column and sum all value before moving to the next
			for (int col = 0; col < maxColumns; col++) {
				int colSum = 0;
				for (int row = 0; row < totals.size(); row++) {
					colSum += AppUtils.parseIntSafe(totals.get(row)[col]);
				}

				// Column sums are joined with "/" in column order.
				if (col == 0)
					qty = String.valueOf(colSum);
				else
					qty = qty + "/" + colSum;
			}
		} catch (final Exception e) {
			FileLogger.logException("calculateStockTotalQty", e, VanStock_Main.class.getSimpleName());
		}

		return qty;
	}

	public final void loadViewInThread() {
		try {
			// A modal dialog that can't be cancelled; it is dismissed only in the runnable posted
			// below.
			pd = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
			new Thread(new Runnable() {
				public void run() {
					try {
						// Load the data first
						loadData(0);
						loadData(1);
						loadData(2);
						loadData(3);

						// Send to UI thread
						handler.post(new Runnable() {
							public void run() {
								Resources res = getResources(); // Resource object to get Drawables
								TabHost tabHost = getTabHost(); // The activity TabHost
								TabHost.TabSpec spec; // Reusable TabSpec for each tab
								Intent intent; // Reusable Intent for each tab

								// VanStock
								intent = new Intent(VanStock_Main.this, VanStock.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("TabType", 0);
								// The tab id is the localized title, and onTabChanged matches
								// these same strings, so the id and the comparison must use the
								// same resource.
								spec = tabHost.newTabSpec(getString(R.string.TitleText_VanStock))
										.setIndicator(getString(R.string.TitleText_VanStock),
												res.getDrawable(R.drawable.tab_icon_order))
										.setContent(intent);
								tabHost.addTab(spec);

								// Van Damages
								intent = new Intent(VanStock_Main.this, VanStock.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("TabType", 1);
								spec = tabHost.newTabSpec(getString(R.string.TitleText_VanDamages))
										.setIndicator(getString(R.string.TitleText_VanDamages),
												res.getDrawable(R.drawable.tab_icon_collections))
										.setContent(intent);
								tabHost.addTab(spec);

								// Van Spoils
								intent = new Intent(VanStock_Main.this, VanStock.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("TabType", 2);
								// The spoils tab is added only when showVanSpoils is 1, although
								// its intent is built either way.
								if (AppConfig.showVanSpoils == 1) {
									spec = tabHost.newTabSpec(getString(R.string.TitleText_VanSpoils))
											.setIndicator(getString(R.string.TitleText_VanSpoils),
													res.getDrawable(R.drawable.tab_icon_returns))
											.setContent(intent);
									tabHost.addTab(spec);
								}

								// Van Free Gift
								intent = new Intent(VanStock_Main.this, VanStock.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("TabType", 3);
								spec = tabHost.newTabSpec(getString(R.string.TitleText_VanGift))
										.setIndicator(getString(R.string.TitleText_VanGift),
												res.getDrawable(R.drawable.tab_icon_promotions))
										.setContent(intent);
								tabHost.addTab(spec);

								// The listener is set after the tabs are added, so the first
								// footer is filled directly below instead of through it.
								tabHost.setCurrentTab(0);
								tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

									public void onTabChanged(String tabId) {
										if (tabId.equals(getString(R.string.TitleText_VanStock))) {
											currentTab = 0;
											countView.setText(getString(R.string.LblText_Count) + " : " + vanStockItems.size());

											// The last item's total holds the whole list's total,
											// because loadData gives each item a running total.
											if (vanStockItems != null && vanStockItems.size() > 0)
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + vanStockItems.get(vanStockItems.size() - 1).getTotalQty());
											else
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + " 0");
										} else if (tabId.equals(getString(R.string.TitleText_VanDamages))) {
											currentTab = 1;
											countView.setText(getString(R.string.LblText_Count) + " : " + damageItems.size());

											if (damageItems != null && damageItems.size() > 0)
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + damageItems.get(damageItems.size() - 1).getTotalQty());
											else
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + " 0");
										} else if (tabId.equals(getString(R.string.TitleText_VanSpoils))) {
											currentTab = 2;
											countView.setText(getString(R.string.LblText_Count) + " : " + spoilItems.size());

											if (spoilItems != null && spoilItems.size() > 0)
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + spoilItems.get(spoilItems.size() - 1).getTotalQty());
											else
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + " 0");
										} else if (tabId.equals(getString(R.string.TitleText_VanGift))) {
											currentTab = 3;
											countView.setText(getString(R.string.LblText_Count) + " : " + giftItems.size());

											if (giftItems != null && giftItems.size() > 0)
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + giftItems.get(giftItems.size() - 1).getTotalQty());
											else
												totalQtyView.setText(getString(R.string.FooterText_TotalLines) + " 0");
										}
									}
								});

								// Fills the footer for tab 0, which is shown first.
								countView.setText(getString(R.string.LblText_Count) + " : " + vanStockItems.size());

								if (vanStockItems != null && vanStockItems.size() > 0)
									totalQtyView.setText(getString(R.string.FooterText_TotalLines) + vanStockItems.get(vanStockItems.size() - 1).getTotalQty());
								else
									totalQtyView.setText(getString(R.string.FooterText_TotalLines) + " 0");

								// Closes the loading dialog once the tabs are built.
								if (pd != null && pd.isShowing())
									pd.dismiss();
							}
						});
					} catch (Exception e) {
						FileLogger.logException("onCreate - run", e, getClass().getSimpleName());
					}
				}
			}).start();
		} catch (final Exception e) {
			FileLogger.logException("loadViewInThread", e, VanStock_Main.class.getSimpleName());
		}
	}

	/**
	 * Reads one list: 0 stock, 1 damages, 2 spoils, 3 gifts; any other value leaves the cursor
	 * null and stores an empty list nowhere. Each row becomes a StockItem. The static list is
	 * assigned only after every row is read, so an exception keeps the earlier list.
	 */
	public final void loadData(int tab) {
		try {
			String itemCode;
			double quantity;
			String qtyText;
			ArrayList<StockItem> stockItems = new ArrayList<>();
			ArrayList<String> qtyArray = new ArrayList<>();
			Cursor cursor = null;
			VanStockRepository vanStockRepository = new VanStockRepository(this);

			if (tab == 0)
				cursor = vanStockRepository.getVanStockList();
			else if (tab == 1)
				cursor = vanStockRepository.getVanStockListCurrentDamages();
			else if (tab == 2)
				cursor = vanStockRepository.getVanStockListCurrentVanSpoils();
			else if (tab == 3)
				cursor = vanStockRepository.getVanGiftList();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						StockItem item = new StockItem();

						item.setItemNumber(cursor.getInt(cursor.getColumnIndex("ItemNumber")));
						itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
						item.setItemCode(itemCode);
						// The description falls back to the alt column when the primary column is
						// null or empty.
						item.setDescription((cursor.getString(cursor.getColumnIndex(descriptionColumn)) != null && cursor.getString(cursor.getColumnIndex(descriptionColumn)).length() != 0) ? cursor.getString(cursor.getColumnIndex(descriptionColumn)) : cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setAltDescription(cursor.getString(cursor.getColumnIndex(descriptionAltColumn)));
						item.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						item.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));

						quantity = cursor.getDouble(cursor.getColumnIndex("Qty"));
						item.setQty(quantity);
						int itemTypeCode = 0;
						// ItemTypeCode is read separately; if that read fails, the code stays 0
						// and the row still loads.
						try {
							itemTypeCode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode"));
						} catch (Exception e){
							e.printStackTrace();
						}
						// The quantity is turned into unit text by UomConverter, and that same
						// text is collected for summing.
						qtyText = UomConverter.getAutoUOMWithFlag(VanStock_Main.this, itemCode, itemTypeCode, quantity, false);
						item.setQtyDisplay(qtyText);
						qtyArray.add(qtyText);
						// Each item gets the total of all rows read so far, so the last item holds
						// the total for the whole list.
						item.setTotalQty(calculateStockTotalQty(qtyArray));
						stockItems.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			if (tab == 0)
				vanStockItems = stockItems;
			else if (tab == 1)
				damageItems = stockItems;
			else if (tab == 2)
				spoilItems = stockItems;
			else if (tab == 3)
				giftItems = stockItems;
		} catch (Exception e) {
			FileLogger.logException("loadData", e, VanStock_Main.class.getSimpleName());
		}
	}

	/**
	 * Shows the footer and hides the status bar; setNormalScreen reverses both.
	 */
	public void setFullScreen() {
		try {
			findViewById(R.id.linFooter1).setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} catch (Exception e) {
			FileLogger.logException("setFullScreen", e, VanStock_Main.class.getSimpleName());
		}
	}

	public void setNormalScreen() {
		try {
			findViewById(R.id.linFooter1).setVisibility(View.GONE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			FileLogger.logException("setNormalScreen", e, VanStock_Main.class.getSimpleName());
		}
	}

	// e1: initial pressed, e2: last pressed
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// deltaX is positive for a rightward move, and deltaY is positive for an upward one,
			// because it is computed start minus end.
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e1.getY() - e2.getY();

			// Horizontal swipe: for example, moving from x=100 to x=300 with a y shift of 40 and
			// velocityX 500 gives deltaX 200 ≥ 120 and |deltaY| 40 < 250, so the screen finishes.
			// A leftward swipe is consumed with no action.
			if (Math.abs(deltaY) < 250 && Math.abs(velocityX) >= 200 && Math.abs(deltaX) >= 120) {
				if (deltaX > 0) {
					finish();
				}
				return true;
			} else if (Math.abs(deltaX) < 250 && Math.abs(velocityY) >= 200 && Math.abs(deltaY) >= 120) {
				return true;
			} else
				return false;
		} catch (Exception ex) {
			FileLogger.logException("onFling", ex, VanStock_Main.class.getSimpleName());
			return false;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Returns true whatever the detector reports.
		this.gestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so the tabs and child views still receive the event; its result is
		// dropped and the detector's result is returned instead.
		super.dispatchTouchEvent(ev);

		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; repeats fall through to false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Activity currentbaseActivity = this.getCurrentActivity();

			if (currentbaseActivity instanceof VanStock) {
				((VanStock)currentbaseActivity).handleBack();
			}
			// Returns true even when the current tab isn't a VanStock, so the default back action
			// never runs here.
			return true;
		}

		// Other keys return false without going to super.
		return false;
	}

	/**
	 * Takes a View, as a layout click handler does, and forwards the search toggle to the VanStock
	 * in the current tab.
	 */
	public void btnCollapseExpandSearch(View v) {
		try {
			Activity currentbaseActivity = this.getCurrentActivity();

			if (currentbaseActivity instanceof VanStock) {
				((VanStock)currentbaseActivity).toggleSearch();
			}
		} catch (final Exception e) {
			FileLogger.logException("btnCollapseExpandSearch", e, VanStock_Main.class.getSimpleName());
		}
	}

	public void btnPrint(View v) {
		try {
			// The printing dialog is dismissed on the UI thread once printing returns.
			pd = ProgressDialog.show(this, "", getString(R.string.LblText_Printing), true, false);
			new Thread(new Runnable() {
				public void run() {
					// Needed by the new Handler() below, which binds to this thread's looper.
					Looper.prepare();
					String printText;
					// This local list hides the static field, which is why the stock list is named
					// through the class.
					ArrayList<StockItem> vanStockItems = new ArrayList<StockItem>();

					if (currentTab == 0)
						vanStockItems = VanStock_Main.vanStockItems;
					else if (currentTab == 1)
						vanStockItems = damageItems;
					else if (currentTab == 2)
						vanStockItems = spoilItems;
					else if (currentTab == 3)
						vanStockItems = giftItems;

					// Picks the report formatter by document prefix, then by a list of location
					// codes, then by tenant code, and otherwise uses the default text printer;
					// each returns the text passed to the printer.
					if (LocationConfig.getDocPrefix().equals("CONTOSO"))
						printText = new VanStockReport4(VanStock_Main.this).printVanStock(currentTab, vanStockItems);
					else if (LocationConfig.getLocationCode().equals("RSDN") || LocationConfig.getLocationCode().equals("07") ||
							LocationConfig.getLocationCode().equals("14") || LocationConfig.getLocationCode().equals("01") ||
							LocationConfig.getLocationCode().equals("19") || LocationConfig.getLocationCode().equals("17") ||
							LocationConfig.getLocationCode().equals("TAILSPIN")) {
						printText = new VanStockReport2().saveVanStock(currentTab, vanStockItems);
					} else if (LocationConfig.getTenantCode().equals("ORC"))
						printText = new VanStockReport3().saveReport(currentTab, vanStockItems);
					else
						printText = new VanStockTextPrinter().printVanStock(currentTab, vanStockItems);

					// Picks the printer path: BluetoothPrinter2 for two license notes,
					// LabelPrinter when the vendor code is 7 or the note differs from one value,
					// and BluetoothPrinterConnector otherwise.
					if (LocationConfig.getLicenseNote().equalsIgnoreCase("NORTHWIND_JOR")
							|| LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.ALT_PRINTER_LICENSE_NOTE)) {
						BluetoothPrinter2 bp2 = new BluetoothPrinter2(VanStock_Main.this);
						bp2.printLabel("", printText, "");
					} else if (RouteSettings.getPrinterVendorCode() == 7 || !LocationConfig.getLicenseNote().equalsIgnoreCase("FABRIKAM")) {
						LabelPrinter prn = new LabelPrinter(VanStock_Main.this);
						prn.printLabel(printText, "", "");
					} else {
						BluetoothPrinterConnector bluetoothPrinterConnector = new BluetoothPrinterConnector(VanStock_Main.this);
						bluetoothPrinterConnector.startConnection(printText, "");
					}

					// The dismissal and toast go to the UI handler, because this worker thread
					// can't touch views.
					handler.post(new Runnable() {
						public void run() {
							if (pd != null && pd.isShowing())
								pd.dismiss();

							Toast.makeText(VanStock_Main.this, getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
						}
					});
					// Runs this thread's message queue so that work posted to it is handled.
					// quit once the work posted so far has run, so the thread ends
					new Handler().post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}).start();
		} catch (final Exception e) {
			FileLogger.logException("btnPrint", e, VanStock_Main.class.getSimpleName());
		}
	}

	public void onToggleStatusbar(View v) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// This local handler hides the field; both are bound to the main thread here.
		Handler handler = new Handler();
		// The status bar is shown now, and fullscreen is restored after STATUSBAR_DELAY
		// milliseconds.
		handler.postDelayed(new Runnable() {
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}, AppConstants.STATUSBAR_DELAY);
	}
}
