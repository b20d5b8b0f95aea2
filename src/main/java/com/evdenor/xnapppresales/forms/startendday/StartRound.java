/*
 * Drives the start-of-round screen. It shows the location, route, vehicle and salesman and lets
 * the user change the journey and delivery dates. On Next it may start a GPS check against a
 * target position, saves any changed dates and shows a confirmation alert. That alert's OK button
 * starts the load-out: the shared Load_PI_Check.allItems list is built from the load-out query and
 * the new load sheet, and onActivityResult moves through Checker, OdometerActivity, Load_PI_Check,
 * a second Checker, LoadOutFinal and Quota by request code. GPS polling runs on a Timer thread
 * that writes latitude and longitude and signals gpsHandler, which reports the result on the main
 * thread.
 */
package com.evdenor.xnapppresales.forms.startendday;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ReadOnlyListAdapter;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteReports;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.SessionControlStore;
import app.data.VehicleDetails;
import app.sales.report.LoadOutManager;
import app.sales.report.LoadSheet2;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.GeocodeTask;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.DynamicPassword;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.info.Quota;
import com.evdenor.xnapppresales.forms.inventory.Checker;
import com.evdenor.xnapppresales.forms.inventory.LoadOutFinal;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state lives in public fields shared between the UI thread, the GPS Timer thread and the
 * callbacks, and views must be bound by bindViews before any other method uses them.
 */
public class StartRound extends XnappBaseActivity {

	// Controls which are used globally
	public TextView locationView;

	public TextView routeView;

	public TextView vehicleView;

	public TextView salesmanView;

	public EditText journeyDateField;

	public EditText deliveryDateField;

	public Button routePrinterButton;

	public Spinner routePrinterSpinner;

	public String yearText;

	public String monthText;

	public String dayText;

	public LinearLayout messagesLayout;

	public ScrollView messagesScrollView;

	/**
	 * Says which date field the picker writes to: 0 for delivery, 1 for journey, -1 before any
	 * touch; the touch listeners also set this value as the field's view id, so updateDisplay can
	 * find that field with findViewById.
	 */
	public int dialogTarget = -1;
	/**
	 * These hold dates in the stored form read from RouteControlDao or as "yyyy-MM-dd" built by
	 * updateDisplay, unlike the text shown in the fields; proceedToNext compares them with the
	 * stored values.
	 */
	public String journeyDate = "";
	public String deliveryDate = "";

	public GeocodeTask gpsTracker;

	public Timer gpsTimer;

	/**
	 * Deadline for GPS acquisition, set five minutes ahead by startTimer and checked on each tick
	 * of GpsTimerTask.
	 */
	public Calendar timeoutCalendar = null;

	/**
	 * Written by GpsTimerTask on the Timer thread and read by gpsHandler after a message arrives.
	 */
	public double latitude;

	public double longitude;

	/**
	 * Reference point for the distance check in gpsHandler; startGps skips acquisition when both
	 * target coordinates are non-zero.
	 */
	public double targetLatitude;

	public double targetLongitude;

	public ProgressDialog gpsDialog;

	/**
	 * Counts GPS mismatches; once it reaches three, proceedToNext asks for a password instead of
	 * GPS, and a RESULT_OK from that screen resets it to zero.
	 */
	public int retryCount = 0;

	// Loading dialog
	public ProgressDialog loadingDialog;

	// Handler to UI thread
	public Handler uiHandler = new Handler();

	/**
	 * Forwards a tap on the printer button to the spinner so its drop-down opens; the spinner's
	 * selection listener then copies the chosen name back onto the button.
	 */
	public void SpinnerRoutePrinterClick(View v) {
		routePrinterSpinner.performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_round_layout);

		// Initialize toolbars
		setupToolbars(true, true, true, false, false, new int[] { R.id.item_messages, R.id.item_notebook, R.id.item_next }, new int[] {}, getString(R.string.TitleText_StartRound));

		try {
			// Allocate loading dialog
			loadingDialog = ProgressDialog.show(StartRound.this, "", getString(R.string.Msg_Loading), true, false);

			// Bind the controls on the UI thread, posted from a background thread
			new Thread(new Runnable() {
				public void run() {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							bindViews();
							setDateListeners();
							setData();
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					});
				}
			}).start();

		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, StartRound.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		// Stops the GPS poll and the tracker so no timer tick or tracker update runs after the
		// activity is gone.
		if (gpsTimer != null)
			gpsTimer.cancel();
		if (gpsTracker != null)
			gpsTracker.stop();
		super.onDestroy();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only id 0 is used, for both date fields; the picker always opens on today's date, and
		// dateSetListener decides which field gets the result through dialogTarget.
		if (id == 0) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, dateSetListener, year, month, day);
		} else {
			return null;
		}
	}

	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Android months are zero-based, so one is added before padding; for example month
			// index 2 and day 7 give monthText "03" and dayText "07".
			yearText = String.valueOf(year);
			monthText = (month < 9 ? "0" + (month + 1) : String.valueOf(month + 1));
			if (day <= 9)
				dayText = "0" + day;
			else
				dayText = String.valueOf(day);
			updateDisplay();
		}
	};

	@Override
	public boolean handleCustomMenuItem(MenuItem pItem) {
		// True means the item was handled here. Next and unknown ids return false, Next only after
		// running proceedToNext. If an exception is thrown the value stays true.
		boolean result = true;
		try {
			switch (pItem.getItemId()) {
			case R.id.item_messages:
				toggleMessages();
				break;
			case R.id.item_notebook:
				openRouteNoteBook();
				break;
			case R.id.item_next:
				proceedToNext();
				result = false;
				break;
			default:
				result = false;
				break;
			}
		} catch (Exception ex) {
			FileLogger.logException("onToolBarMenuItemSelected", ex, StartRound.class.getSimpleName());
		}
		return result;
	}

	/*
	 * Moves to the next step.
	 */
	@Override
	public void onSwipeRight() {
		proceedToNext();
	}

	public final void proceedToNext() {
		try {
			// Next is disabled while this step runs. It is enabled again straight away when
			// getForceGpsOff is not 1, or in onActivityResult when the password screen returns
			// without RESULT_OK.
			MenuItem nextMenuItem = footerToolbar.getMenu().findItem(R.id.item_next);
			nextMenuItem.setEnabled(false);
			// When getForceGpsOff returns 1 a GPS reading is started, or after three mismatches
			// the password screen opens with type 6 under request code 8.
			if (RouteSettings.getForceGpsOff() == 1) {
				/*
				 * After three failed GPS checks, ask for a password instead of
				 * trying GPS again.
				 */
				if (retryCount >= 3) {
					Intent passIntent = new Intent(this, DynamicPassword.class);
					passIntent.putExtra(DynamicPassword.EXTRA_PASSWORD_TYPE, 6);
					startActivityForResult(passIntent, 8);
				} else {
					startGps();
				}
			} else {
				footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
			}

			// The stored and chosen dates are compared only when both are non-empty, and the sign
			// of getDateDifference decides whether a change counts. A journey change also marks
			// the delivery date as changed whenever a stored delivery date exists, so both are
			// written back together.
			boolean journeyDateChanged = false, defaultDeliveryDateChanged = false;
			if (RouteControlDao.getJourneyDate() != null && RouteControlDao.getJourneyDate().length() > 0 && journeyDate != null && journeyDate.length() > 0) {
				long diff = AppUtils.getDateDifference(RouteControlDao.getJourneyDate(), journeyDate);
				if (diff < 0) {
					journeyDateChanged = true;
				}
			}
			if (RouteControlDao.getDefaultDelDate() != null && RouteControlDao.getDefaultDelDate().length() > 0 && deliveryDate != null && deliveryDate.length() > 0) {
				if (!journeyDateChanged) {
					long diff = AppUtils.getDateDifference(RouteControlDao.getDefaultDelDate(), deliveryDate);
					if (diff < 0) {
						defaultDeliveryDateChanged = true;
					}
				} else {
					defaultDeliveryDateChanged = true;
				}
			}

			if (journeyDateChanged || defaultDeliveryDateChanged) {
				RouteControlDao objRouteControlDao = new RouteControlDao(this);
				// When calculateWeekDay returns true a warning is shown and the journey field gets
				// focus, but the save below still runs.
				if (objRouteControlDao.calculateWeekDay(journeyDate)) {
					showGpsAlert(getString(R.string.LblText_RouteDate), getString(R.string.msg_not_working_date));
					journeyDateField.requestFocus();
				}
				// update data to database
				RouteControlDao.setDefaultDelDate(deliveryDate);
				// The week and day numbers are set to their current values and written by
				// saveRouteControlDetails along with the new dates; the fiscal date follows the
				// journey date.
				RouteControlDao.setRouteWeekNumber(RouteControlDao.getRouteWeekNumber());
				RouteControlDao.setRouteDayNumber(RouteControlDao.getRouteDayNumber());
				RouteControlDao.setJourneyDate(journeyDate);
				RouteControlDao.setFiscalDate(journeyDate);
				objRouteControlDao.saveRouteControlDetails();
			}

			// Shown on every pass that doesn't throw; its OK button in showGpsAlert either
			// continues into the load-out or closes the screen.
			showGpsAlert(getString(R.string.LblText_Xnapp), getString(R.string.msg_start_round_performed));
		} catch (Exception ex) {
			FileLogger.logException("btnExitClick", ex, StartRound.class.getSimpleName());
		}
	}

	public void toggleMessages() {
		try {
			// Switches between the main form and the message list and updates the header label to
			// match; messages are read from the database again each time the list opens.
			if (messagesLayout.getVisibility() == View.GONE) {
				messagesScrollView.setVisibility(View.GONE);
				messagesLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView1)).setText(getString(R.string.LblText_RouteMessages));
				loadRouteMessages();
			} else {
				messagesLayout.setVisibility(View.GONE);
				messagesScrollView.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView1)).setText(getString(R.string.TitleText_StartRound));
			}
		} catch (Exception ex) {
			FileLogger.logException("btnMesage", ex, StartRound.class.getSimpleName());
		}
	}

	public void openRouteNoteBook() {
		// Launch Route notebook screen
		startActivity(new Intent(StartRound.this, RouteNoteBookTabV1.class));
	}

	/**
	 * Method used to bind views.
	 **/
	public final void bindViews() {
		try {
			// Get objects to views
			messagesLayout = (LinearLayout) findViewById(R.id.linBodyMessages);
			messagesScrollView = (ScrollView) findViewById(R.id.scrollView1);
			locationView = (TextView) findViewById(R.id.tvLocation);
			routeView = (TextView) findViewById(R.id.tvRoute);
			vehicleView = (TextView) findViewById(R.id.tvVehicle);
			salesmanView = (TextView) findViewById(R.id.tvSalesman);
			journeyDateField = (EditText) findViewById(R.id.etJourneyDate);
			deliveryDateField = (EditText) findViewById(R.id.etDeliveryDate);
			routePrinterButton = (Button) findViewById(R.id.btnSpinnerRoutePrinter);
			routePrinterSpinner = (Spinner) findViewById(R.id.spinnerRoutePrinter);

			// Fixed list of printer names; picking one copies its text onto routePrinterButton.
			ArrayAdapter<String> printerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "ONeilPrintPAD", "ONeilRP1000", "Intermec6820", "WirelessMF8i", "TallyGenicom", "RP2000Cradle", "BlueToothPrinter", "ZebraRW420", "IntermecPB42" });
			printerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			routePrinterSpinner.setAdapter(printerAdapter);
			routePrinterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					routePrinterButton.setText(routePrinterSpinner.getItemAtPosition(position).toString());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, StartRound.class.getSimpleName());
		}
	}

	public final void loadRouteMessages() {
		try {
			// Column widths passed to ReadOnlyListAdapter with the single "Message" key; each
			// cursor row becomes one map holding its message text.
			float[] colWidths = new float[] { 1.0f, 1.0f, 0f, 0f };
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> item;
			RouteReports routeReports = new RouteReports(StartRound.this);
			String[] from = new String[] { "Message" };

			ListView messagesListView = (ListView) findViewById(R.id.listView_RouteReviewMessages);

			Cursor cursor = routeReports.getRouteMessages();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						item = new HashMap<String, String>();
						String message = cursor.getString(cursor.getColumnIndex("Message"));
						item.put(from[0], message);
						data.add(item);
					} while (cursor.moveToNext());
				}
				// The cursor is closed once read; a null cursor leaves the list empty.
				cursor.close();
			}

			messagesListView.setAdapter(new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, from, data, colWidths, 1, -1));
		} catch (Exception ex) {
			FileLogger.logException("loadRouteMessages", ex, StartRound.class.getSimpleName());
		}
	}

	public final void setData() {
		try {
			locationView.setText(LocationConfig.getLocationCode());
			routeView.setText(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName());
			vehicleView.setText(VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle());
			salesmanView.setText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName());

			// The fields show dates reformatted with the app's date format, while journeyDate and
			// deliveryDate keep the stored strings for the later comparison.
			deliveryDateField.setText(AppUtils.formatSimpleDate(RouteControlDao.getDefaultDelDate(), AppStartup.getDateFormat()));
			journeyDateField.setText(AppUtils.formatSimpleDate(RouteControlDao.getJourneyDate(), AppStartup.getDateFormat()));
			journeyDate = RouteControlDao.getJourneyDate();
			deliveryDate = RouteControlDao.getDefaultDelDate();
		} catch (Exception ex) {
			FileLogger.logException("setData", ex, StartRound.class.getSimpleName());
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void setDateListeners() {
		try {
			// Journey date is editable only when its mode allows it.
			if (RouteSettings.getJourneyDateMode() != 1) {
				journeyDateField.setEnabled(false);
			}

			// Delivery date editing depends on the route type and delivery date mode.
			if (RouteControlDao.getRouteType() == 0 || RouteControlDao.getRouteType() == 1)
				deliveryDateField.setEnabled((RouteSettings.getDeliveryDateMode() == 1));
			else if (RouteControlDao.getRouteType() == 2 || RouteControlDao.getRouteType() == 3)
				deliveryDateField.setEnabled(false);

			// Printer selection is locked on this screen, and the notebook menu item is turned off
			// when getCurrencyRoundMode returns 1.
			routePrinterSpinner.setEnabled(false);
			if (LocationConfig.getCurrencyRoundMode() == 1)
				((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_notebook).setEnabled(false);

			// Android calls a touch listener only for an enabled view, so a field disabled above
			// never opens the picker. The field's view id is replaced by dialogTarget so
			// updateDisplay can find it, and returning true consumes the touch.
			deliveryDateField.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialogTarget = 0;
					deliveryDateField.setId(dialogTarget);
					showDialog(0);
					return true;
				}
			});

			journeyDateField.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialogTarget = 1;
					journeyDateField.setId(dialogTarget);
					showDialog(0);
					return true;
				}
			});
		} catch (Exception ex) {
			FileLogger.logException("setDateListeners", ex, StartRound.class.getSimpleName());
		}
	}

	public final void exitOrCheck() {
		try {
			// The warehouse Checker, with user type 2 under request code 5, opens only when the
			// warehouse is active and the stored application state is 2; otherwise the screen
			// closes.
			if (RouteSettings.getWarehouseIsActive() == 1 && SessionControlStore.getApplicationState() == 2) {
				Intent intent = new Intent(StartRound.this, Checker.class);
				intent.putExtra(Checker.userTypeExtra, (byte) 2);
				startActivityForResult(intent, 5);
			} else {
				finish();
			}
		} catch (Exception ex) {
			FileLogger.logException("startExitFunction", ex, StartRound.class.getSimpleName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results follow a fixed chain: code 1 Checker (type 1), then 2 odometer, then 3
			// Load_PI_Check, then exitOrCheck, which may lead to 5 warehouse Checker, then 6
			// LoadOutFinal, then Quota. A cancel at 1 or 2 jumps straight to exitOrCheck and
			// empties the shared item list.
			if (requestCode == 8) {
				if (resultCode == RESULT_OK) {
					retryCount = 0;
				} else {
					footerToolbar.getMenu().findItem(R.id.item_next).setEnabled(true);
				}
			} else if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					Intent OdometerActivityIntent = new Intent(this, OdometerActivity.class);
					// The odometer mode is set statically before launch, so it must be set before
					// startActivityForResult.
					OdometerActivity.setMode((byte) 3);
					startActivityForResult(OdometerActivityIntent, 2);
				} else {
					exitOrCheck();
					Load_PI_Check.allItems.clear();
				}
			} else if (requestCode == 2) {
				if (resultCode == RESULT_OK) {
					Intent piIntent = new Intent(this, Load_PI_Check.class);
					piIntent.putExtra("PI_CHECK", Load_PI_Check.LOAD_OUT_MODE);
					// totalQty is the sum of load quantities that startOutLoadActivity computed
					// from the load-out query.
					piIntent.putExtra("TotalQty", totalQty);
					startActivityForResult(piIntent, 3);
				} else {
					exitOrCheck();
					Load_PI_Check.allItems.clear();
				}
			} else if (requestCode == 3) {
				exitOrCheck();
				Load_PI_Check.allItems.clear();
			} else if (requestCode == 5) {
				if (resultCode == RESULT_OK) {
					// If load-out status is InComplete show the below screen
					if (RouteSettings.getLoadOutStatus() == 0) {
						// In count mode loadInventoryFromCursor returns how many items differ
						// between load quantity and end stock. Only a positive count opens
						// LoadOutFinal, and the early return keeps this screen open for its
						// result.
						LoadOutManager objLoadOut = new LoadOutManager(this);
						Cursor cursor = objLoadOut.queryLoadOutInfo();
						if (loadInventoryFromCursor(cursor, false) > 0) {
							Intent intent = new Intent(this, LoadOutFinal.class);
							startActivityForResult(intent, 6);
							return;
						}
					}
				}
				finish();
			} else if (requestCode == 6) {
				// Application state 3 is saved before moving on to Quota, whatever LoadOutFinal
				// returned.
				SessionControlStore.setApplicationState((byte) 3);
				new SessionControlStore(StartRound.this).updateApplicationState();
				Intent intent = new Intent(this, Quota.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception ex) {
			FileLogger.logException("onActivityResult", ex, StartRound.class.getSimpleName());
		}
	}

	/**
	 * Total load quantity from the last startOutLoadActivity run; null until then.
	 */
	public Double totalQty;

	/**
	 * Rebuilds Load_PI_Check.allItems from the cursor. With isLoadOut true it returns the sum of
	 * LoadQty, so two rows with 5 and 3 give 8.0; otherwise it counts rows where getLoadQty() !=
	 * getEndStockQty(). The cursor is always closed, and a null cursor leaves the list empty and
	 * returns 0.
	 */
	public final Double loadInventoryFromCursor(Cursor cursor, boolean isLoadOut) {
		Double result = (double) 0;
		try {
			boolean getDescriptionFromItemDescriptionA = false;
			// ItemDescriptionA becomes the main description when AppConfig.language is non-empty
			// and differs from the English label text; otherwise ItemDescription is main and the
			// other column becomes the fallback.
			String languageFromAPI = AppConfig.language;
			if (languageFromAPI != null && languageFromAPI.length() != 0)
				getDescriptionFromItemDescriptionA = !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English));
			String descriptionField = (getDescriptionFromItemDescriptionA ? "ItemDescriptionA" : "ItemDescription");
			String descriptionAltField = (!getDescriptionFromItemDescriptionA ? "ItemDescriptionA" : "ItemDescription");

			// Cleared first so the list holds only this cursor's rows, even when the cursor is
			// null or empty.
			Load_PI_Check.allItems.clear();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						StockItem item = new StockItem();
						item.setItemNumber(cursor.getInt(cursor.getColumnIndex("ItemNumber")));
						item.setDescription(cursor.getString(cursor.getColumnIndex(descriptionField)));
						item.setDescriptionAlt(cursor.getString(cursor.getColumnIndex(descriptionAltField)));
						item.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						item.setLoadQty(cursor.getDouble(cursor.getColumnIndex("LoadQty")));
						item.setEndStockQty(cursor.getDouble(cursor.getColumnIndex("EndStockQty")));
						item.setPrevStockQty(cursor.getDouble(cursor.getColumnIndex("PrevStockQty")));
						item.setLoadWeight(cursor.getDouble(cursor.getColumnIndex("LoadWeight")));
						item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCodeINV")));
						item.setLopiCount(cursor.getDouble(cursor.getColumnIndex("LOPICount")));
						// The converted quantity is worked out from the unit of measure and the
						// load quantity through UomConverter.
						item.setConvertedQty(UomConverter.setAutoSOWithFlag(this, item.getUnitOfMeasure(), item.getLoadQty(), false));

						if (isLoadOut) {
							result += item.getLoadQty();
						} else {
							if (item.getLoadQty() != item.getEndStockQty()) {
								result += 1;
							}
						}

						// Fall back to the alternate description when the main
						// one is empty
						if (item.getDescriptionAlt() == null)
							item.setDescriptionAlt("");
						if (item.getDescription() == null || item.getDescription().length() == 0)
							item.setDescription(item.getDescriptionAlt());

						Load_PI_Check.allItems.add(item);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("setRouteInventoryArrayList", ex, getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Method to update Route Inventory with values from the new load sheet. Items
	 * not yet present in the inventory list are added.
	 * @param pCursor cursor over the new load sheet
	 */
	public final void updateInventoryFromLoadSheet(Cursor pCursor) {
		try {

			Cursor cursor = pCursor;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int itemNumber = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
						boolean _exists = false;
						StockItem item;
						// Every item with the same ItemNumber gets the row's LoadQuantity added to
						// its load quantity and AlternativeQty added to its load weight; an item
						// holding 4 and a row with 6 ends at 10. The loop does not stop at the
						// first match.
						for (int i = 0; i < Load_PI_Check.allItems.size(); i++) {
							item = Load_PI_Check.allItems.get(i);
							if (item.getItemNumber() == itemNumber) {
								Double loadQty = item.getLoadQty();
								Double loadQuantity = cursor.getDouble(cursor.getColumnIndex("LoadQuantity"));
								Double loadWeight = item.getLoadWeight();
								Double loadWgt = cursor.getDouble(cursor.getColumnIndex("AlternativeQty"));
								item.setLoadQty(loadQty + loadQuantity);
								item.setLoadWeight(loadWeight + loadWgt);
								_exists = true;
							}
						}

						// A row with no match becomes a new item with zero end stock, previous
						// stock and LOPI count. This cursor's code column is ItemCode rather than
						// ItemCodeINV, and its descriptions are not swapped by language.
						if (!_exists) {
							item = new StockItem();
							item.setItemNumber(itemNumber);
							item.setDescription(cursor.getString(cursor.getColumnIndex("ItemDescription")));
							item.setDescriptionAlt(cursor.getString(cursor.getColumnIndex("ItemDescriptionA")));
							item.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
							item.setLoadQty(cursor.getDouble(cursor.getColumnIndex("LoadQuantity")));
							item.setEndStockQty((double) 0);
							item.setPrevStockQty((double) 0);
							item.setLoadWeight(cursor.getDouble(cursor.getColumnIndex("AlternativeQty")));
							item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
							item.setLopiCount((double) 0);
							item.setConvertedQty(UomConverter.setAutoSOWithFlag(this, item.getUnitOfMeasure(), item.getLoadQty(), false));
							Load_PI_Check.allItems.add(item);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			FileLogger.logException("updateRouteInventoryWithLoadSheet", e, getClass().getSimpleName());
		} finally {
			// The caller's cursor is closed here, so it can't be used after this call returns.
			if (pCursor != null) {
				pCursor.close();
			}
		}
	}

	/**
	 * All alerts on this screen go through here. Only the start-round message triggers the
	 * follow-up on OK, and it is recognised by comparing the message text with that string
	 * resource.
	 */
	public final void showGpsAlert(String title, final String message) {
		try {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					// The positive button is disabled before the dialog is dismissed, which blocks
					// a repeated tap from running the follow-up twice.
					FileLogger.writeTaggedLog("Show Gps clicked", getClass().getSimpleName(), 3, "NAV");
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

					if (dialog != null) {
						dialog.dismiss();
					}

					if (getString(R.string.msg_start_round_performed).equals(message)) {
						// When printCopies is 1 the load-out flow starts, and the screen finishes
						// below only if the shared list ended up empty. Otherwise application
						// state 1 is saved before finishing.
						if (AppConfig.printCopies == 1) {
							startOutLoadActivity();
							// the checker's result carries the load-out on here, so the screen stays
							if (!Load_PI_Check.allItems.isEmpty()) return;
						} else {
							SessionControlStore objSessionControl = new SessionControlStore(StartRound.this);
							SessionControlStore.setApplicationState((byte) 1);
							objSessionControl.updateApplicationState();
						}
						finish();
					}
				}
			}).show();
		} catch (Exception ex) {
			FileLogger.logException("showGPSFailedMessage", ex, StartRound.class.getSimpleName());
		}
	}

	public final void startGps() {
		try {
			// Acquisition starts only when the target is not already set and the battery check
			// passes; otherwise a toast or a low-battery alert is shown instead.
			if (targetLatitude != 0 && targetLongitude != 0) {
				Toast.makeText(this, getString(R.string.Msg_GeoCodedAlready), Toast.LENGTH_LONG).show();
			} else if (AppUtils.checkBatteryThreshold()) {
				gpsTracker = new GeocodeTask(this);
				gpsDialog = ProgressDialog.show(StartRound.this, getResources().getString(R.string.TitleText_AppName), getString(R.string.LblText_AcquiringGps), true, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						// A cancel is reported as message 1, the same path as a timeout, and
						// polling stops.
						gpsHandler.sendEmptyMessage(1);
						gpsTimer.cancel();
						if (gpsDialog != null && gpsDialog.isShowing())
							gpsDialog.dismiss();
					}
				});
				startTimer();
			} else {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.TitleText_AppName).setMessage(R.string.battery_low).setNeutralButton(R.string.LblText_Ok, null).show();
			}
		} catch (Exception ex) {
			FileLogger.logException("startGPS", ex, StartRound.class.getSimpleName());
		}
	}

	public final void startOutLoadActivity() {
		// Application state 1 is saved before either branch runs.
		SessionControlStore objSessionControl = new SessionControlStore(StartRound.this);
		SessionControlStore.setApplicationState((byte) 1);
		objSessionControl.updateApplicationState();

		LoadOutManager objLoadOut = new LoadOutManager(this);
		LoadSheet2 objLoadSheet = new LoadSheet2(this);
		try {
			if (RouteSettings.getLoadOutStatus() == 1) {
				// Load-out already done: finish it
				objLoadOut.finishLoadOut();
				Toast.makeText(this, getString(R.string.Msg_OutLoad_Successfull), Toast.LENGTH_SHORT).show();
				Load_PI_Check.allItems.clear();
			} else {
				// Here the list is built from the load-out query and the new load sheet is merged
				// on top. totalQty covers only the query, not the merged quantities, and the
				// Checker opens only if some item is left.
				Cursor cursorLoadOut = objLoadOut.queryLoadOutWithLoadSheet();
				totalQty = loadInventoryFromCursor(cursorLoadOut, true);
				updateInventoryFromLoadSheet(objLoadSheet.getNewLoadSheet());
				if (Load_PI_Check.allItems.size() == 0)
					Toast.makeText(this, getString(R.string.Msg_NoLoad_Available), Toast.LENGTH_SHORT).show();
				else {
					Intent intent = new Intent(this, com.evdenor.xnapppresales.forms.inventory.Checker.class);
					intent.putExtra(Checker.userTypeExtra, (byte) 1);
					startActivityForResult(intent, 1);
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("startOutLoadActivity", ex, StartRound.class.getSimpleName());
		}
	}

	public final void startTimer() {
		try {
			// The deadline is five minutes from now; the task starts after 100 ms and runs every
			// second until it cancels the timer.
			timeoutCalendar = Calendar.getInstance();
			timeoutCalendar.add(Calendar.MINUTE, 5);

			gpsTimer = new Timer();
			gpsTimer.schedule(new GpsTimerTask(), 100, 1000);
		} catch (Exception ex) {
			FileLogger.logException("startTimer", ex, StartRound.class.getSimpleName());
		}
	}

	/**
	 * Polls the tracker on the Timer's background thread. It never touches views and only posts
	 * message 0 (fix found) or 1 (deadline passed or read failed past it) to gpsHandler.
	 */
	public class GpsTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				latitude = gpsTracker.getLatitude();
				longitude = gpsTracker.getLongitude();
			} catch (Exception ex) {
				FileLogger.logException("TimerTask", ex, GpsTimerTask.class.getSimpleName());
			}

			try {
				// A fix counts only when both coordinates are non-zero; until then each tick
				// checks the deadline.
				if (latitude != 0 && longitude != 0) {
					gpsHandler.sendEmptyMessage(0);
					gpsTimer.cancel();
				} else {
					Calendar currentCalendar = Calendar.getInstance();
					if (timeoutCalendar != null && currentCalendar.after(timeoutCalendar)) {
						gpsHandler.sendEmptyMessage(1);
						gpsTimer.cancel();
					}
				}
			} catch (Exception ex) {
				FileLogger.logException("TimerTask1", ex, GpsTimerTask.class.getSimpleName());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Always returns false and does not call super.onKeyDown, so the base Activity key
		// handling doesn't run for any key here.
		boolean isKeyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		return isKeyHandled;
	}

	/**
	 * Writes the picked date to the field found by dialogTarget as day-month-year with a trailing
	 * space, and stores it as year-month-day in deliveryDate for 0 or journeyDate for 1; day "07"
	 * and month "03" show as "07-03-" followed by the year.
	 */
	public final void updateDisplay() {
		try {
			((EditText) findViewById(dialogTarget)).setText(new StringBuilder().append(dayText).append("-").append(monthText).append("-").append(yearText).append(" "));
			if (dialogTarget == 0)
				deliveryDate = yearText + "-" + monthText + "-" + dayText;
			else if (dialogTarget == 1)
				journeyDate = yearText + "-" + monthText + "-" + dayText;
		} catch (Exception e) {
			FileLogger.logException("updateDisplay", e, StartRound.class.getSimpleName());
		}
	}

	// Handling Gps error and Success Message

	public final Handler gpsHandler = new Handler() {
		// The handler is created along with the activity on the main thread, so messages posted by
		// GpsTimerTask are handled here, where dialogs can be shown.
		@Override
		public void handleMessage(Message msg) {

			try {
				if (msg.what == 0) {
					// distanceBetween writes the distance in meters to element 0. A distance above
					// LocationConfig.getMinRate() counts as a mismatch and raises retryCount, so
					// with a limit of 100 a reading 250 meters away fails, while exactly 0 always
					// passes.
					float distanceMeters[] = new float[3];
					Location.distanceBetween(latitude, longitude, targetLatitude, targetLongitude, distanceMeters);
					if (distanceMeters[0] != 0 && distanceMeters[0] > LocationConfig.getMinRate()) {
						showGpsAlert(getString(R.string.Msg_GpsError), getString(R.string.LblText_GpsMismatch));
						if (gpsDialog != null && gpsDialog.isShowing())
							gpsDialog.dismiss();
						retryCount++;
					} else {
						showGpsAlert(getString(R.string.LblText_GPSReading), getString(R.string.Msg_GPS_Device_works_fine));
						if (gpsDialog != null && gpsDialog.isShowing())
							gpsDialog.dismiss();
					}

				} else {
					showGpsAlert(getString(R.string.Msg_GpsError), getString(R.string.LblText_GpsTimeOut));
					if (gpsDialog != null && gpsDialog.isShowing())
						gpsDialog.dismiss();
				}
				// The tracker is stopped after every outcome, and the exception path below stops
				// it too.
				if (gpsTracker != null)
					gpsTracker.stop();
			} catch (Exception ex) {
				showGpsAlert(getString(R.string.Msg_GpsError), getString(R.string.LblText_GpsExceptionOccured));
				if (gpsDialog != null && gpsDialog.isShowing())
					gpsDialog.dismiss();
				if (gpsTracker != null)
					gpsTracker.stop();
				FileLogger.logException("Timerhandler", ex, getClass().getSimpleName());
			}
		}
	};
}
